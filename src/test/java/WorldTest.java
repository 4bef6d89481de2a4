/*
 * Plays game A's levels by calling World directly on the test thread, with no canvas thread. start
 * builds the state a new game needs, and tick stands in for the game loop: it advances gameTime by
 * 30 ms, then calls step and update. Keys go through GameCanvas.input, and World reads them on its
 * next step. The tests check bubbles and shots, winning and the saved next level, losing lives,
 * and the save and load of progress.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.Test;

public class WorldTest {

   /** A game started as GameCanvas.restartGame does, at the given level. */
   private static World start(int level) throws Exception {
      Emu.start("");
      // Placeholder strings for all 77 text slots; each holds $0, so texts filled with a value
      // still find a marker.
      GameCanvas.langStrings = new String[77];
      for(int i = 0; i < 77; ++i) {
         GameCanvas.langStrings[i] = "L" + i + " $0";
      }
      GameCanvas.explosionSprite = new SpriteSheet(GameCanvas.readBytes("explosions.aej"), 6750, false);
      GameCanvas.bubbleImages = new Image[GameCanvas.paletteCount];
      Mid.mainCanvas = new GameCanvas();
      GameCanvas.state = 2;
      World.clear();
      // Set one below the argument; start(0) gives -1, the value loadProgress reports when no
      // progress is saved.
      World.level = level - 1;
      World.justStarted = true;
      return new World();
   }

   /** Runs 30 ms ticks of the game loop while the game is shown. */
   private static void tick(World w, int n) {
      // Stops early once the state leaves the game screen (2), for example after the last life is
      // lost.
      for(int i = 0; i < n && GameCanvas.state == 2; ++i) {
         GameCanvas.gameTime += 30L;
         w.step();
         w.update();
      }
   }

   private static void until(World w, int gameMode) {
      // Gives up after 3000 ticks, 90 s of game time, then fails on the assertion.
      for(int i = 0; i < 3000 && GameCanvas.gameMode != gameMode; ++i) {
         tick(w, 1);
      }
      assertEquals(gameMode, GameCanvas.gameMode);
   }

   private static void press(int key, int times) {
      for(int i = 0; i < times; ++i) {
         GameCanvas.input.press(key);
         GameCanvas.input.release(key);
      }
   }

   @Test
   public void levelPlaysBubblesAdvanceAndAMatchingShotBursts() throws Exception {
      World w = start(0);
      assertEquals(1, GameCanvas.gameMode);
      assertNotNull(GameCanvas.gameBackground);
      until(w, 2);
      while(World.effectHead == null) {
         tick(w, 1);
      }
      Effect b = World.effectHead;
      int cell = b.cell;
      tick(w, 21);
      assertTrue(b.cell > cell);

      // A shot of another kind bursts nothing but still counts against the shots.
      b.kind = (w.loadedKind + 1) % 3;
      // Each '6' press moves the aim one cell, starting from 0; the assertion after w.step()
      // checks that the aim reached b.cell.
      press('6', b.cell);
      press('5', 1);
      w.step();
      assertEquals(b.cell, w.aimCell);
      tick(w, 1);
      assertEquals(0, b.state);
      assertEquals(0, World.score);
      assertEquals(1, World.shotsFired);

      // Nine ticks pass before the next shot, the same gap the out-of-shots loop uses between
      // shots.
      tick(w, 9);
      b.kind = w.loadedKind;
      press('6', b.cell - w.aimCell);
      press('5', 1);
      w.step();
      tick(w, 1);
      assertEquals(5, b.state);
      assertTrue(World.score >= 10);
      assertEquals(2, World.shotsFired);
   }

   @Test
   public void reachedGoalWinsShowsTheTenthLevelScreensAndSavesTheNextLevel() throws Exception {
      World w = start(19);
      assertEquals(3, World.goalType);
      until(w, 2);
      // Reaching targetScore is enough to win on the next tick, which switches to gameMode 3.
      World.score = (int)World.targetScore;
      tick(w, 1);
      assertEquals(3, GameCanvas.gameMode);
      until(w, 7);
      press('5', 1);
      until(w, 6);
      assertTrue(World.showBars);
      press('5', 1);
      until(w, 1);
      assertEquals(20, World.level);
      World.level = 0;
      // Reloading after setting level to 0 proves that the next level, 20, was saved.
      World.loadProgress();
      assertEquals(20, World.level);
   }

   @Test
   public void lostLivesRestartTheLevelAndTheLastEndsTheGame() throws Exception {
      World w = start(0);
      World.lives = 2;
      // With no input, the game first reaches mode 4, a life is lost, and it returns to mode 1 at
      // the same level.
      until(w, 4);
      until(w, 1);
      assertEquals(1, World.lives);
      assertEquals(0, World.level);

      // Out of shots with bubbles left fails too; it was the last life.
      until(w, 2);
      while(World.shotsFired < World.shotLimit) {
         press('5', 1);
         tick(w, 9);
      }
      assertEquals(4, GameCanvas.gameMode);
      // 101 ticks let the failure play out; with no lives left the state returns to 1, the menus,
      // and the saved progress is reset to -1.
      tick(w, 101);
      assertEquals(0, World.lives);
      assertEquals(1, GameCanvas.state);
      World.loadProgress();
      assertEquals(-1, World.level);
   }

   @Test
   public void progressSurvivesSaveAndLoad() throws Exception {
      Emu.start("");
      World.loadProgress();
      assertEquals(-1, World.level);
      World.level = 4;
      World.score = 1234;
      World.lives = 2;
      World.saveProgress();
      World.clear();
      World.loadProgress();
      assertEquals(4, World.level);
      assertEquals(1234, World.score);
      assertEquals(2, World.lives);

      World.clear();
      // Saving after clear stores the cleared state, so the next load reports level -1 again.
      World.saveProgress();
      World.loadProgress();
      assertEquals(-1, World.level);
   }
}
