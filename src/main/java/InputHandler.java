import java.util.Vector;
import javax.microedition.lcdui.Canvas;

/**
 * Keys for the game loop. Each press is queued as a Mid.mapKeyToChar code ('0'-'9' for the digit
 * keys). While mode is 1 the digit, '*' and '#' keys type into buffer instead: the key table holds
 * one '^'-separated group per key (0-9, *, #), and pressing the same key again soon steps the last
 * character through its group.
 */
public final class InputHandler {

   /**
    * A press of the same key within this many milliseconds of its last press or release steps the
    * character instead of adding one.
    */
   private static final long TAP_TIME = 1000L;
   private String[] keyGroups;
   private char[] queue = new char[16];
   private int head;
   private int count;
   public boolean hasEvent;
   public int mode;
   public StringBuffer buffer = new StringBuffer();
   private int lastKey = -1;
   private int tapIndex;
   private long lastTime;


   public InputHandler(String keyTable) {
      Vector groups = new Vector();

      int start = 0;
      int end;
      // "ab^cd^e" gives three groups. groupOf yields up to 11, so the table needs twelve groups,
      // each with at least one character.
      while((end = keyTable.indexOf('^', start)) != -1) {
         groups.addElement(keyTable.substring(start, end));
         start = end + 1;
      }

      // The text after the last '^' is the final group; a table with no '^' is one group.
      groups.addElement(keyTable.substring(start));
      this.keyGroups = new String[groups.size()];
      groups.copyInto(this.keyGroups);
   }

   private static int groupOf(int keyCode) {
      if(keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
         return keyCode - Canvas.KEY_NUM0;
      } else if(keyCode == Canvas.KEY_STAR) {
         return 10;
      } else {
         return keyCode == Canvas.KEY_POUND?11:-1;
      }
   }

   public final synchronized void press(int keyCode) {
      long now = System.currentTimeMillis();
      int group = groupOf(keyCode);
      if(this.mode == 1 && group != -1) {
         String letters = this.keyGroups[group];
         if(keyCode == this.lastKey && now - this.lastTime < TAP_TIME && this.buffer.length() > 0) {
            // Wraps round: in group "abc" after 'c' comes 'a' again.
            this.tapIndex = (this.tapIndex + 1) % letters.length();
            this.buffer.setCharAt(this.buffer.length() - 1, letters.charAt(this.tapIndex));
         } else {
            this.tapIndex = 0;
            this.buffer.append(letters.charAt(0));
         }
      } else if(this.count < this.queue.length) {
         // Canvas.KEY_NUM0 to KEY_NUM9 are the codes of '0' to '9', so digits queue as themselves.
         this.queue[(this.head + this.count) % this.queue.length] = keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9?(char)keyCode:Mid.mapKeyToChar(keyCode);
         ++this.count;
         this.hasEvent = true;
      }

      this.lastKey = keyCode;
      this.lastTime = now;
   }

   /** The time for another tap of the same key runs from its release. */
   public final synchronized void release(int keyCode) {
      if(keyCode == this.lastKey) {
         this.lastTime = System.currentTimeMillis();
      }

   }

   public final synchronized char nextKey() {
      if(this.count == 0) {
         // '\b' means no key is pending.
         return '\b';
      } else {
         char key = this.queue[this.head];
         this.head = (this.head + 1) % this.queue.length;
         --this.count;
         // hasEvent stays true while keys remain queued.
         this.hasEvent = this.count > 0;
         return key;
      }
   }

   /**
    * mode and buffer are kept; the caller clears them.
    */
   public final synchronized void reset() {
      this.head = 0;
      this.count = 0;
      this.hasEvent = false;
      this.lastKey = -1;
   }
}
