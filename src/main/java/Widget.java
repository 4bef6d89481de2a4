/**
 * Base of game B's drawn parts: a position, a size and the viewport (set by layout) that every
 * clip is cut to.
 */
public class Widget {

   public int x;
   public int y;
   public int width;
   public int height;
   private int viewX;
   private int viewY;
   /**
    * Until layout is called, the viewport is 1024 by 1024 from the origin.
    */
   private int viewWidth = 1024;
   private int viewHeight = 1024;


   public void layout(int x, int y, int width, int height) {
      this.viewX = x;
      this.viewY = y;
      this.viewWidth = width;
      this.viewHeight = height;
   }

   public final int clipX(int x) {
      return Math.max(x, this.viewX);
   }

   public final int clipY(int y) {
      return Math.max(y, this.viewY);
   }

   public final int clipWidth(int x, int width) {
      // Never negative: a part wholly outside gives an empty clip. With a view of 0 to 176, x 170
      // and width 20 give 6.
      return Math.max(0, Math.min(x + width, this.viewX + this.viewWidth) - this.clipX(x));
   }

   public final int clipHeight(int y, int height) {
      return Math.max(0, Math.min(y + height, this.viewY + this.viewHeight) - this.clipY(y));
   }
}
