/*
 * These tests check Game A's dialogs. Each dialog runs on a Call thread and blocks there, as it
 * would on the game loop, while the test thread presses keys through the canvas. open() waits
 * until GameCanvas.currentScreen is set, key() sends a press and release and then gives the dialog
 * thread time to react, and answer() joins the thread and checks that the screen was cleared. They
 * cover soft keys by footer, scrolling, self-scrolling credits, the wait screen and text prompts.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;

/** Game A's dialogs, answered from another thread through GameCanvas's own key handlers. */
public class ScreenTest {

   private GameCanvas canvas;
   private BitmapFont font;

   /** Runs a dialog on its own thread, as the game loop would. */
   private abstract static class Call extends Thread {
      /**
       * volatile lets the test thread read the value the dialog thread wrote.
       */
      volatile Object result;
      public void run() { result = call(); }
      abstract Object call();
   }

   @Before
   public void setUp() throws Exception {
      Emu.start("");
      canvas = new GameCanvas();
      InputStream in = ScreenTest.class.getResourceAsStream("/f1.ajofont");
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      for (int c = in.read(); c != -1; c = in.read()) out.write(c);
      font = BitmapFont.load(out.toByteArray());
      // currentScreen is static and open() waits for it to become non-null, so it is cleared
      // before each test.
      GameCanvas.currentScreen = null;
   }

   private Screen open(Call call) throws Exception {
      call.start();
      // Polls for up to about two seconds.
      for (int i = 0; i < 200 && GameCanvas.currentScreen == null; i++) Thread.sleep(10);
      assertNotNull("dialog shown", GameCanvas.currentScreen);
      return GameCanvas.currentScreen;
   }

   private void key(int code) throws Exception {
      canvas.keyPressed(code);
      canvas.keyReleased(code);
      // The pause lets the dialog thread handle the key before the test checks its state.
      Thread.sleep(100);
   }

   private Object answer(Call call) throws Exception {
      // A dialog that is still open after two seconds fails the test.
      call.join(2000);
      assertFalse("dialog closed", call.isAlive());
      assertNull(GameCanvas.currentScreen);
      return call.result;
   }

   private Call dialog(final int type, final String text, final int footer) {
      return new Call() {
         Object call() {
            return Integer.valueOf(Screen.showDialog(type, 1, text.toCharArray(), "T".toCharArray(), font, canvas, footer));
         }
      };
   }

   @Test
   public void softKeysAnswerAsTheFooterShowsThem() throws Exception {
      Call exit = dialog(1, "EXIT THE GAME?", 3);
      // With footer 3, right (-7) answers 2 and left (-6) answers 1.
      assertEquals(1, open(exit).type);
      key(-7);
      assertEquals(Integer.valueOf(2), answer(exit));

      exit = dialog(1, "EXIT THE GAME?", 3);
      open(exit);
      key(-6);
      assertEquals(Integer.valueOf(1), answer(exit));

      // a help page shows only "back": the left soft key does nothing, fire and right close it
      Call help = dialog(0, "HOW TO PLAY", 4);
      open(help);
      key(-6);
      assertTrue(help.isAlive());
      key(-5);
      assertEquals(Integer.valueOf(1), answer(help));

      // an error shows only "ok"
      Call error = dialog(0, "CONNECTION ERROR", 1);
      open(error);
      key(-7);
      assertTrue(error.isAlive());
      key(-6);
      assertEquals(Integer.valueOf(1), answer(error));
   }

   @Test
   public void longTextScrollsToItsEndAndNoFurther() throws Exception {
      StringBuffer text = new StringBuffer();
      for (int i = 0; i < 30; i++) text.append("LINE ").append(i).append(" OF A LONG HELP PAGE\n");
      Call page = dialog(0, text.toString(), 4);
      Screen screen = open(page);
      assertTrue(screen.scrolling);
      // One scroll step is one line plus its spacing.
      int step = font.lineHeight + font.lineSpacing;
      int last = -1;
      // Presses down until scrollPos stops changing, at most 100 times.
      for (int i = 0; i < 100 && screen.scrollPos != last; i++) {
         last = screen.scrollPos;
         key(-2);
      }
      int end = screen.scrollPos;
      // The end position shows the last line but falls short of one more full step.
      assertTrue("last line shown", end + screen.clipH >= screen.textLines.length * step);
      assertTrue("no blank page", end + screen.clipH < screen.textLines.length * step + step);
      key(-1);
      // Up (-1) moves back exactly one step.
      assertEquals(end - step, screen.scrollPos);
      key(-7);
      answer(page);

      Call small = dialog(0, "SHORT", 4);
      assertFalse(open(small).scrolling);
      key(-7);
      answer(small);
   }

   @Test
   public void creditsScrollByThemselves() throws Exception {
      Call credits = dialog(6, "GAME DESIGN\nPROGRAMMING\n\nTHANK YOU", 4);
      Screen screen = open(credits);
      int start = screen.scrollPos;
      Thread.sleep(300);
      // Credits advance within 300 ms with no key pressed.
      assertTrue(screen.scrollPos > start);
      key(-7);
      answer(credits);
   }

   @Test
   public void waitScreenLastsAsLongAsItsThread() throws Exception {
      final Thread task = new Thread() {
         public void run() {
            try { Thread.sleep(400); } catch (InterruptedException e) { }
         }
      };
      task.start();
      Call wait = new Call() {
         Object call() {
            Screen.showPrompt("SENDING...".toCharArray(), "T".toCharArray(), font, task, canvas);
            return Boolean.valueOf(task.isAlive());
         }
      };
      assertEquals(2, open(wait).type);
      key(-7);
      // The right soft key does not close the wait screen; it returns only once the task thread
      // has ended, so the result is false.
      assertTrue(wait.isAlive());
      assertEquals(Boolean.FALSE, answer(wait));
   }

   @Test
   public void promptsTakeKeypadTextAndCancelWithEmpty() throws Exception {
      Call name = new Call() {
         Object call() {
            return Screen.promptText("NAME".toCharArray(), "T".toCharArray(), font, canvas, 3, 14);
         }
      };
      assertEquals(3, open(name).type);
      // Character codes '2' and '3' type A and D. Left (-6) does nothing below the minimum of 3
      // characters.
      key('2');
      key('3');
      key(-6);
      assertTrue("too short yet", name.isAlive());
      key('4');
      key('5');
      // After '4' G and '5' J, right (-7) removes the J and left then accepts "ADG"; input goes
      // back to mode 0.
      key(-7);
      key(-6);
      assertEquals("ADG", answer(name));
      assertEquals(0, GameCanvas.input.mode);

      Call password = new Call() {
         Object call() {
            return Screen.promptHidden("PASSWORD".toCharArray(), "T".toCharArray(), font, canvas, 1, 14);
         }
      };
      Screen screen = open(password);
      assertEquals(8, screen.type);
      key('7');
      key(-7);
      // After the single typed character is removed, footer has bits 1 and 8 set, and a further
      // right press ends the prompt with "".
      assertEquals(9, screen.footer & 9);
      key(-7);
      assertEquals("", answer(password));
   }
}
