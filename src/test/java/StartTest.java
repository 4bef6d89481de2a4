/*
 * Drives the emulated MIDlet through its start screen, game A's intro and menus, the subscriber-id
 * language choice, and the user and tutorial record stores. Each test first calls Emu.start with a
 * descriptor text, then builds Mid and its canvases. The tests read and reset private and static
 * state through reflection. Static flags such as running, wrongOrientation and introStep are reset
 * afterwards so the next test starts clean.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

/** The start screen, game A's intro and first menus, and game A's records. */
public class StartTest {

   /**
    * getDeclaredField finds only fields declared by c itself, so callers pass the class that
    * declares the field.
    */
   private static Field field(Class c, String name) throws Exception {
      Field f = c.getDeclaredField(name);
      f.setAccessible(true);
      return f;
   }

   /** The start screen Mid made for this descriptor. */
   private static SplashCanvas splash(String descriptor) throws Exception {
      Emu.start(descriptor);
      new Mid();
      return (SplashCanvas)field(Mid.class, "startScreen").get(null);
   }

   /**
    * Paints into an off-screen 176x220 image, the portrait size the first test restores, and masks
    * off the alpha byte so colours compare as 24-bit RGB.
    */
   private static int paintedAt(SplashCanvas s, int x, int y) {
      Image img = Image.createImage(176, 220);
      s.paint(img.getGraphics());
      int[] px = new int[1];
      img.getRGB(px, 0, 1, x, y, 1, 1);
      return px[0] & 0xffffff;
   }

   /**
    * The index in the failure message names the key press after which the selection went wrong.
    */
   private static void keys(SplashCanvas s, int[] codes, int[] expected) {
      for (int i = 0; i < codes.length; i++) {
         s.keyPressed(codes[i]);
         assertEquals("after key " + i, expected[i], s.selected);
      }
   }

   @Test
   public void startScreenMovesWithinItsEntriesAndWantsPortrait() throws Exception {
      SplashCanvas s = splash("gmg_mode: on\n");
      try {
         assertEquals(0x14285a, paintedAt(s, 0, 210));
         // Traced from the expectations, -2 and 56 move the selection down and -1 and 50 move it
         // up; with gmg_mode on it stays within 0..2.
         keys(s, new int[] { -1, -2, 56, -2, 56, 50, -1, -1 }, new int[] { 0, 1, 2, 2, 2, 1, 0, 0 });
         s.keyPressed(-2);
         assertEquals(0xc8781e, paintedAt(s, 0, 100)); // the second entry's taller strip
      } finally {
         field(SplashCanvas.class, "running").setBoolean(s, false);
      }

      s = splash("");
      try {
         // Without gmg_mode the same keys stop at 1, so the start screen has only two entries:
         // down from 0 gives 1, further downs stay 1, up gives 0, a second up stays 0.
         keys(s, new int[] { -2, 56, -2, -1, 50, 56 }, new int[] { 1, 1, 1, 0, 0, 1 });
         // on a landscape screen only the message shows, and keys do nothing
         Rectangle screen = ((J2SEDeviceDisplay)DeviceFactory.getDevice().getDeviceDisplay()).getDisplayRectangle();
         screen.width = 220;
         screen.height = 176;
         SplashCanvas wide = new SplashCanvas(Mid.instance);
         field(SplashCanvas.class, "running").setBoolean(wide, false);
         assertEquals(0, paintedAt(wide, 0, 100));
         wide.keyPressed(-2);
         // The other canvas ignores keys as well, so the landscape state is shared by both
         // canvases rather than held per canvas.
         s.keyPressed(-1);
         assertEquals(0, wide.selected);
         assertEquals(1, s.selected);
         screen.width = 176;
         screen.height = 220;
         // back in portrait the keys work again
         assertEquals(0x14285a, paintedAt(s, 0, 210));
         s.keyPressed(-1);
         assertEquals(0, s.selected);
      } finally {
         field(SplashCanvas.class, "running").setBoolean(s, false);
         // wrongOrientation is static, hence the null target; leaving it set would make later
         // start screens ignore keys.
         field(SplashCanvas.class, "wrongOrientation").setBoolean(null, false);
      }
   }

   private static void press(int code) {
      GameCanvas.input.press(code);
      GameCanvas.input.release(code);
   }

   private static byte menuId() throws Exception {
      return field(GameCanvas.class, "menuId").getByte(null);
   }

   /** Presses the key, then waits for the loop to reach this menu. */
   private static void toMenu(int code, int menu) throws Exception {
      press(code);
      // Polls every 10 ms for up to about 2 s, because the canvas thread reacts to the key on its
      // own schedule.
      for (int i = 0; i < 200 && (GameCanvas.state != 1 || menuId() != menu); i++) Thread.sleep(10);
      assertEquals(1, GameCanvas.state);
      assertEquals(menu, menuId());
   }

   @Test
   public void introLeadsToLanguageSoundAndMainMenus() throws Exception {
      Emu.start("");
      Method load = Mid.class.getDeclaredMethod("loadUserData");
      load.setAccessible(true);
      // loadUserData is private, so it is called through reflection; with a fresh store no
      // language is saved and the index stays -1.
      load.invoke(null);
      assertEquals(-1, Mid.languageIndex);
      new Mid();
      field(SplashCanvas.class, "running").setBoolean(field(Mid.class, "startScreen").get(null), false);
      GameCanvas.currentScreen = null;
      final GameCanvas c = new GameCanvas();
      final MIDletContext midlet = MIDletBridge.getMIDletContext();
      Thread loop = new Thread() {
         public void run() {
            // Without this call, MIDlet-bound lookups made from the new thread would not find the
            // running MIDlet.
            MIDletBridge.setThreadMIDletContext(midlet); // as the host gives the MIDlet's own threads
            c.run();
         }
      };
      loop.start();
      try {
         Image img = Image.createImage(176, 220);
         long start = System.currentTimeMillis();
         // the host paints while the logo animation runs
         while (GameCanvas.state != 3 && System.currentTimeMillis() - start < 8000) {
            c.paint(img.getGraphics());
            Thread.sleep(10);
         }
         assertEquals("press-a-key screen", 3, GameCanvas.state);
         toMenu(-5, 3);
         toMenu(-2, 3);
         toMenu(-5, 4);
         assertEquals(1, Mid.languageIndex);
         assertEquals("MENU PRINCIPAL", GameCanvas.langStrings[0]);
         toMenu(-2, 4);
         // Confirming the second entry of menu 4 turns sound off and leads to menu 0.
         toMenu(-5, 0);
         assertFalse(Mid.soundEnabled);
         short[] main = GameCanvas.menuTable[0];
         int options = 0;
         while (main[options] != 11) options++;
         // The main menu's entries are the values in row 0 of menuTable before the value 11; down
         // is pressed once per entry.
         for (int i = 0; i < options; i++) toMenu(-2, 0);
         toMenu(-5, 2);
         toMenu(-2, 2);
         toMenu(-5, 3);
         // -7 backs out one level each time, from menu 3 to 2 and then to 0.
         toMenu(-7, 2);
         toMenu(-7, 0);
      } finally {
         // Clearing the static running flag ends c.run(); the join waits up to 2 s for that
         // thread.
         GameCanvas.running = false;
         loop.join(2000);
      }
   }

   @Test
   public void gameAStartTakesTheLanguageFromTheSubscriberIdPrefix() throws Exception {
      String[] ids = { "33612345678", "4915112345678", "353861234567", "X1" };
      // Expected languageIndex for each id at the same position; an id not starting with a known
      // prefix, like X1, leaves -1.
      int[] languages = { 1, 2, 0, -1 };
      for (int k = 0; k < ids.length; k++) {
         Emu.start("zedid: " + ids[k] + "\n");
         final Mid m = new Mid();
         field(SplashCanvas.class, "running").setBoolean(field(Mid.class, "startScreen").get(null), false);
         // Cleared first so that the wait below only succeeds once m.run() sets it again.
         GameCanvas.running = false;
         final MIDletContext midlet = MIDletBridge.getMIDletContext();
         Thread start = new Thread() {
            public void run() {
               MIDletBridge.setThreadMIDletContext(midlet);
               m.run(); // what entry 0 of the start screen runs
            }
         };
         start.start();
         for (int i = 0; i < 300 && !GameCanvas.running; i++) Thread.sleep(10);
         assertTrue("game A starts with id " + ids[k], GameCanvas.running);
         GameCanvas.running = false;
         start.join(2000);
         // introStep is static, so the next id would otherwise start game A part way through its
         // intro.
         field(GameCanvas.class, "introStep").setInt(null, 0);
         assertEquals(ids[k], languages[k], Mid.languageIndex);
      }
   }

   private static boolean contains(byte[] data, byte[] part) {
      // Stops once fewer than part.length bytes remain, so a part longer than data gives false.
      for (int i = 0; i + part.length <= data.length; i++) {
         int j = 0;
         while (j < part.length && data[i + j] == part[j]) j++;
         if (j == part.length) return true;
      }
      return false;
   }

   @Test
   public void userDataAndTutorialFlagComeBackFromTheirEncryptedStores() throws Exception {
      Emu.start("");
      Mid.userName = "PLAYERONE";
      Mid.userToken = "SECRET42";
      Mid.languageIndex = 3;
      Mid.saveUserData();
      Mid.tutorialDone = true;
      Mid.saveTutorialData();

      RecordStore rs = RecordStore.openRecordStore("ud", false);
      // Reads the first record of the "ud" store; the test requires that neither saved string
      // appears in it byte for byte.
      byte[] raw = rs.enumerateRecords(null, null, false).nextRecord();
      rs.closeRecordStore();
      assertFalse(contains(raw, "PLAYERONE".getBytes()));
      assertFalse(contains(raw, "SECRET42".getBytes()));

      Mid.userName = "";
      Mid.userToken = "";
      Mid.languageIndex = -1;
      Mid.tutorialDone = false;
      Method load = Mid.class.getDeclaredMethod("loadUserData");
      load.setAccessible(true);
      load.invoke(null);
      Mid.loadTutorialData();
      assertEquals("PLAYERONE", Mid.userName);
      assertEquals("SECRET42", Mid.userToken);
      assertEquals(3, Mid.languageIndex);
      assertTrue(Mid.tutorialDone);
   }
}
