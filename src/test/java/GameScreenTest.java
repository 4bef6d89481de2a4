/*
 * These tests drive Game B's whole screen through its key handlers and its step method. open()
 * builds a Mid, enters the game from the start splash and stops the loop thread, so each test
 * advances the game only by calling step. choose() walks the menu by row value. play() then starts
 * a mode and steps until the slot is in state 1. The tests check piece movement, resuming a left
 * game, kept options and the score tables, using the in-memory record stores that persist between
 * opens within one test.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

public class GameScreenTest {

   /** Takes the start screen's second entry (a restart when run again); the test then steps the loop. */
   private static GameScreen open() throws Exception {
      // A fresh MIDlet context for each open lets a second open in the same test act as a restart.
      MIDletBridge.setThreadMIDletContext(new MIDletContext());
      Mid m = new Mid();
      // startScreen is a private static field, so it is read by reflection.
      Field shown = Mid.class.getDeclaredField("startScreen");
      shown.setAccessible(true);
      SplashCanvas start = (SplashCanvas)shown.get(null);
      // Down (-2) highlights the second entry and fire (-5) selects it.
      start.keyPressed(-2);
      // The host may pause while the second entry is only highlighted.
      m.pauseApp();
      start.keyPressed(-5);
      GameScreen g = GameScreen.instance;
      assertSame(m, g.midlet);
      // Stopping the loop thread and joining it leaves only step() to advance the game, so the
      // tests do not race a second thread.
      g.running = false;
      g.loop.join();
      return g;
   }

   /** Moves down the menu to the row with this value and selects it. */
   private static void choose(GameScreen g, int value) {
      // Fails if the value is not found within six moves down.
      for(int i = 0; g.menu.getActiveValue() != value; ++i) {
         assertTrue("row " + value, i < 6);
         g.keyPressed(-2);
      }
      g.keyPressed(-5);
   }

   private static void play(GameScreen g, int row) {
      choose(g, 0);
      choose(g, row);
      for(int i = 0; i < 500 && g.slot.state != 1; ++i) {
         g.step();
      }
      assertEquals(1, g.slot.state);
   }

   private static boolean landed(ReelGrid c) {
      // The piece has landed once all three of its items report a hit.
      return c.hit[0] && c.hit[1] && c.hit[2];
   }

   /** Drops the piece and lets the board come to rest. */
   private static void drop(GameScreen g) {
      ReelGrid c = g.slot.columns;
      // Holding down (-2) drops the piece; it is released only after the landing has resolved.
      g.keyPressed(-2);
      for(int i = 0; i < 2000 && !landed(c); ++i) {
         g.step();
      }
      assertTrue(landed(c));
      // Steps until the hit flags clear again after the landing.
      for(int i = 0; i < 2000 && landed(c); ++i) {
         g.step();
      }
      g.keyReleased(-2);
      assertFalse(landed(c));
   }

   @Test
   public void pieceFallsMovesAndLands() throws Exception {
      Emu.start("");
      GameScreen g = open();
      play(g, 8);
      assertEquals(51, g.slot.mode);
      ReelGrid c = g.slot.columns;
      ReelStrip b = g.slot.reelStrip;
      int lane = c.getLaneIndex(1);
      float y = c.getItemY(0);
      g.step();
      assertTrue(c.getItemY(0) > y);
      // Left (-3) moves the piece one lane left; the loop waits until it lines up with a lane.
      g.keyPressed(-3);
      g.keyReleased(-3);
      int i = 0;
      do {
         g.step();
      } while(!c.isAligned() && ++i < 100);
      assertEquals(lane - 1, c.getLaneIndex(1));
      g.keyPressed(-2);
      for(i = 0; i < 2000 && !landed(c); ++i) {
         g.step();
      }
      assertTrue(landed(c));
      // Item 2 ends at the top of the stack and item 0 two rows below it.
      assertEquals(c.items[2].frame, b.cellGrid[lane - 1][b.rowFor(b.laneLimit[lane - 1])].frame);
      assertEquals(c.items[0].frame, b.cellGrid[lane - 1][b.rowFor(b.laneLimit[lane - 1]) + 2].frame);
   }

   @Test
   public void leftGameContinuesWithTheSameBoardAfterRestart() throws Exception {
      Emu.start("");
      GameScreen g = open();
      play(g, 8);
      drop(g);
      int[] board = new int[g.midlet.grid.length];
      g.slot.reelStrip.setTarget(board);
      // A pause mid-game leaves view 0 with menu 3 shown; choosing row 15 then leaves the game and
      // keeps a snapshot.
      g.midlet.pauseApp();
      assertEquals(0, g.view);
      assertEquals(3, g.menuId);
      choose(g, 15);
      assertTrue(g.midlet.hasSnapshot);
      GameScreen again = open();
      choose(again, 0);
      // Row 6 resumes in mode 51 with the saved board.
      choose(again, 6);
      assertEquals(51, again.slot.mode);
      int[] resumed = new int[board.length];
      again.slot.reelStrip.setTarget(resumed);
      assertArrayEquals(board, resumed);
   }

   @Test
   public void optionTogglesAreKeptAfterRestart() throws Exception {
      Emu.start("");
      GameScreen g = open();
      choose(g, 3);
      choose(g, 10);
      choose(g, 12);
      assertFalse(g.midlet.musicEnabled);
      assertEquals("VIBRATION OFF", g.menu.rows[g.menu.activeIndex].item.text);
      Mid m = open().midlet;
      assertFalse(m.musicEnabled);
      assertTrue(m.sfxEnabled);
      assertFalse(m.vibrateEnabled);
   }

   /** Holds down until the stack reaches the top and the game ends. */
   private static void lose(GameScreen g) {
      g.keyPressed(-2);
      for(int i = 0; i < 20000 && g.view == 3; ++i) {
         g.step();
      }
      assertEquals(1, g.view);
   }

   @Test
   public void lostGamesEnterTheScoreTables() throws Exception {
      Emu.start("");
      GameScreen g = open();
      play(g, 8);
      // Raising the score ensures the lost game has a non-zero result to enter in the table.
      g.slot.scene.score += 120;
      int score = g.slot.scene.score;
      lose(g);
      Mid m = g.midlet;
      assertEquals(score, m.highScores[0]);
      assertFalse(m.hasSnapshot);
      // After losing in row 8's mode, page 24 is shown; after row 9's mode, page 25 is shown.
      assertEquals(24, g.pages.level);
      g.keyPressed(-5);
      assertEquals(0, g.view);
      play(g, 9);
      lose(g);
      assertTrue(m.highTimes[0] > 0);
      assertEquals(25, g.pages.level);
      // A new open reads the same top score back from the record stores.
      assertEquals(m.highScores[0], open().midlet.highScores[0]);
   }
}
