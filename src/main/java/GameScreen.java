/*
 * A full-screen canvas that runs its own loop thread: every 50 ms run calls step, which advances
 * play only in view 3, then repaints and waits for the paint to finish. Key events are routed by
 * view to menu navigation, page turning or the game, where they set held-key flags and a one-shot
 * move request that the next stepPlay consumes. The menu, pages, HudBar and SlotScreen are built
 * once in the constructor and shared by every view. step, paint, pauseGame and the key handlers
 * synchronize on this object, so a tick never interleaves with a key event. A game starts through
 * enterGame and resume, and ends through leaveGame, levelDone or endGame, which return control to
 * the menu or the score pages.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Game B's screen: its menus, help and score pages, and the timed loop that drives SlotScreen.
 * view 0 shows the menu (menuId 0 main, 1 play, 2 options, 3 pause), 1 the LevelScene pages,
 * 3 the game.
 */
public final class GameScreen extends Canvas implements Runnable {

   /**
    * Assigned in the constructor, so other code can reach the screen statically.
    */
   static GameScreen instance;
   /** Menu texts (English); a menu row's value is its index here. */
   static final String[] texts = new String[]{"PLAY", "HELP", "HIGH SCORES", "OPTIONS", "MORE GAMES", "EXIT",
      "CONTINUE", "TUTORIAL", "LEVELS", "ENDLESS", "MUSIC", "EFFECTS", "VIBRATION", "BACK", "RESUME", "MENU",
      " ON", " OFF"};
   /**
    * Row sets indexed by menuId; each entry is an index into texts and is also the value that
    * select switches on.
    */
   private static final int[][] menuRows = new int[][]{{0, 1, 2, 3, 4, 5}, {6, 7, 8, 9, 13}, {10, 11, 12, 13},
      {14, 15}};
   /** Milliseconds per tick, and ticks per second of the play timer. */
   private static final int TICK = 50;
   /**
    * 20 ticks of 50 ms make 1000 ms, so stepPlay adds one second to the timer on every 20th tick.
    */
   private static final int TICKS_PER_SECOND = 20;
   Mid midlet;
   int width;
   int height;
   HudBar hud;
   ImageStrip backdrop;
   SlotScreen slot;
   LevelScene pages;
   ValueSelector menu;
   int view;
   int menuId;
   boolean running;
   Thread loop;
   /**
    * Set when the game view must be wiped and fully redrawn on the next paint; paint clears it
    * once it has done so.
    */
   private boolean cleared;
   /**
    * The mode of the game last left through the pause menu, or 0 after a game over; continueGame
    * prefers it when its save still exists.
    */
   private int lastMode;
   /**
    * Reset by enterGame but not by resume, so a pause keeps the part of a second already counted.
    */
   private int ticks;
   private int waitTicks;
   /**
    * -1 or 1 from a left or right press; it makes a short tap move one lane even if the key is
    * released before the next tick.
    */
   private int moveRequest;


   public GameScreen(Mid midlet) {
      instance = this;
      this.midlet = midlet;
      this.setFullScreenMode(true);
      // Must run before the HudBar and backdrop below, which read GameConfig's images.
      GameConfig.load();
      Mid.loadGmgConfig();
      if(Mid.gmgMode != 0) {
         Mid.loadSettingsFile();
      }

      this.width = GameConfig.screenWidth;
      this.height = GameConfig.screenHeight;
      this.hud = new HudBar(GameConfig.hudCapsImage, GameConfig.hudFillImage, GameConfig.hudKnobImage, 0, this.width, 0, 0);
      // End style 7 shows the knob with the level.
      this.hud.setStyles(0, 0, 7, 1);
      // Places the HUD flush with the bottom edge before layout runs.
      this.hud.y = this.height - this.hud.height;
      this.hud.layout(0, 0, this.width, this.height);
      this.backdrop = new ImageStrip(GameConfig.bgImages[0]);
      this.slot = new SlotScreen(midlet, this.hud, this.backdrop);
      this.pages = new LevelScene(0, 0, 0, this.width, this.height);
      this.pages.x = (this.width - this.pages.width) / 2;
      this.pages.y = (this.height - this.pages.height) / 2;
      this.pages.layout(0, 0, this.width, this.height);
      this.menu = new ValueSelector(0, 0, 0, this.width, this.height, 4);
      this.menu.x = (this.width - this.menu.width) / 2;
      this.menu.layout(0, 0, this.width, this.height);
      // The menu is filled and view set to 0 before the loop thread starts, so the first tick and
      // paint find a complete screen.
      this.showMenu(0);
      midlet.playMusic();
      this.running = true;
      (this.loop = new Thread(this)).start();
   }

   public final void run() {
      while(this.running) {
         long start = System.currentTimeMillis();
         this.step();
         this.repaint();
         this.serviceRepaints();
         // Sleeps for what is left of the 50 ms tick: if step and paint took 35 ms, it sleeps 15;
         // if they overran, it sleeps 1 ms so the thread still yields.
         long rest = TICK - (System.currentTimeMillis() - start);

         try {
            Thread.sleep(rest > 0L?rest:1L);
         } catch (InterruptedException e) {
         }
      }

   }

   /** One tick of the loop: only the game moves by itself, the menus and pages wait for keys. */
   final synchronized void step() {
      if(this.view == 3) {
         this.stepGame();
      }

   }

   /**
    * Switches to the pause menu only from the game, but stops the music and players in every view.
    */
   public final synchronized void pauseGame() {
      if(this.view == 3) {
         this.showMenu(3);
      }

      this.midlet.stopMusic();
      this.midlet.stopAllPlayers();
   }

   public final void refresh() {
      this.cleared = true;
      this.repaint();
   }

   protected final synchronized void paint(Graphics g) {
      if(this.view == 3) {
         // The black fill happens only when a redraw was requested; on other frames slot.paint
         // draws over what is already on screen.
         if(this.cleared) {
            g.setClip(0, 0, this.width, this.height);
            g.setColor(0);
            g.fillRect(0, 0, this.width, this.height);
            this.slot.redraw();
            this.cleared = false;
         }

         this.slot.paint(g);
      } else {
         g.setClip(0, 0, this.width, this.height);
         g.setColor(0);
         g.fillRect(0, 0, this.width, this.height);
         // Anchor 20 is TOP | LEFT, so the first backdrop covers the screen from its corner behind
         // the menu or pages.
         g.drawImage(GameConfig.bgImages[0], 0, 0, 20);
         if(this.view == 0) {
            this.menu.render(g);
         } else {
            this.pages.render(g);
         }
      }

   }

   /** Mid.mapKeyToChar's code; the keypad's 2, 4, 6, 8 and 5 work as the arrows and fire. */
   private static int keyFor(int keyCode) {
      int key = Mid.mapKeyToChar(keyCode);
      // When Mid's code is 8, the keypad digits are tried instead: 2 becomes 5 (up), 8 becomes 6
      // (down), 4 becomes 3 (left), 6 becomes 4 (right), 5 becomes 2 (fire); any other key stays
      // 8.
      return key != 8?key:(keyCode == KEY_NUM2?5:(keyCode == KEY_NUM8?6:(keyCode == KEY_NUM4?3:(keyCode == KEY_NUM6?4:(keyCode == KEY_NUM5?2:8)))));
   }

   protected final synchronized void keyPressed(int keyCode) {
      int key = keyFor(keyCode);
      if(this.view == 0) {
         this.menuKey(key);
      } else if(this.view == 1) {
         // Key 1 or a final page (advance returning true) goes back to the main menu.
         if(key == 1 || this.pages.advance()) {
            this.showMenu(0);
         }
      } else {
         this.gameKey(key, true);
      }

   }

   protected final synchronized void keyReleased(int keyCode) {
      if(this.view == 3) {
         this.gameKey(keyFor(keyCode), false);
      }

   }

   private void menuKey(int key) {
      ValueSelector m = this.menu;
      int value = m.getActiveValue();
      if(key != 5 && key != 6) {
         if(key == 1) {
            // Key 1 resumes from the pause menu, returns to the main menu from a submenu, and does
            // nothing on the main menu.
            if(this.menuId == 3) {
               this.resume();
            } else if(this.menuId != 0) {
               this.showMenu(0);
            }
         } else if(key == 0 || key == 2 || value >= 10 && value <= 12 && (key == 3 || key == 4)) {
            this.select(value);
         }
      } else {
         // Up adds count - 1 to wrap backwards: with 5 rows, index 0 goes to (0 + 4) % 5 = 4, the
         // last row.
         m.activeIndex = (m.activeIndex + (key == 5?m.count - 1:1)) % m.count;
         m.updateArrows();
         this.markRow();
      }

   }

   /** Fills the menu with one row set; continue needs a saved game, more games the GMG setting. */
   private void showMenu(int id) {
      ValueSelector m = this.menu;
      int[] rows = menuRows[id];
      this.menuId = id;
      m.count = rows.length;

      for(int i = 0; i < rows.length; ++i) {
         m.setRowText(i, this.rowText(rows[i]), rows[i]);
      }

      // Rows are filled first so that indexOfValue can find the continue row, which is dropped
      // when neither kind of saved game exists.
      if(!this.midlet.hasSnapshot && !this.midlet.hasRecord && m.indexOfValue(6) >= 0) {
         m.removeRow(m.indexOfValue(6));
      }

      if(Mid.gmgMode == 0 && m.indexOfValue(4) >= 0) {
         m.removeRow(m.indexOfValue(4));
      }

      m.resetSelection();
      // Centres the rows vertically: 4 rows 20 high with a 4-pixel gap span 4 * 24 - 4 = 92,
      // giving y = (220 - 92) / 2 = 64.
      m.y = (this.height - (m.count * (m.rows[0].height + m.rowGap) - m.rowGap)) / 2;
      this.markRow();
      this.view = 0;
   }

   private void markRow() {
      for(int i = 0; i < this.menu.count; ++i) {
         this.menu.rows[i].style = i == this.menu.activeIndex?1:0;
      }

   }

   private String rowText(int value) {
      if(value >= 10 && value <= 12) {
         // Toggle rows get " ON" or " OFF" appended to their text, for example "MUSIC OFF".
         boolean on = value == 10?this.midlet.musicEnabled:(value == 11?this.midlet.sfxEnabled:this.midlet.vibrateEnabled);
         return (new StringBuffer()).append(texts[value]).append(texts[on?16:17]).toString();
      } else {
         return value == 4 && Mid.menuLabels[1] != null?Mid.menuLabels[1]:texts[value];
      }
   }

   private void select(int value) {
      Mid m = this.midlet;
      switch(value) {
      case 0:
         this.showMenu(1);
         break;
      case 1:
         this.pages.setStage(0);
         this.view = 1;
         break;
      case 2:
         // Passes -1 as the rank, where endGame passes the rank of the newly inserted entry.
         this.pages.setValues(-1, m.highScores, m.highTimes);
         this.pages.setStage(17);
         this.view = 1;
         break;
      case 3:
         this.showMenu(2);
         break;
      case 4:
         Mid.openUrl(Mid.menuUrls[Mid.gmgType == 1?3:0]);
         // The app exits after opening the link only while Mid.appState is 0.
         if(Mid.appState == 0) {
            this.exit();
         }
         break;
      case 5:
         this.exit();
         break;
      case 6:
         this.continueGame();
         break;
      case 7:
      case 8:
      case 9:
         // Rows 7, 8 and 9 start modes 50, 51 and 52.
         this.slot.mode = value + 43;
         this.slot.startForMode();
         this.enterGame();
         break;
      case 10:
         if(m.musicEnabled) {
            m.stopMusic();
            m.musicEnabled = false;
         } else {
            m.musicEnabled = true;
            m.playMusic();
         }
         // The active row is the row that was toggled, so toggled rewrites its own label after
         // saving the settings.
         this.toggled(value);
         break;
      case 11:
         m.sfxEnabled = !m.sfxEnabled;
         this.toggled(value);
         break;
      case 12:
         m.vibrateEnabled = !m.vibrateEnabled;
         this.toggled(value);
         break;
      case 13:
         this.showMenu(0);
         break;
      case 14:
         this.resume();
         break;
      case 15:
         this.leaveGame();
      }

   }

   private void toggled(int value) {
      this.midlet.saveSettings();
      this.menu.setRowText(this.menu.activeIndex, this.rowText(value), value);
   }

   private void exit() {
      this.running = false;
      this.midlet.saveSettings();
      this.midlet.exitApp();
   }

   /** Resumes the mode last left, else the one that has a saved game (51 first). */
   private void continueGame() {
      Mid m = this.midlet;
      int mode = this.lastMode;
      // Keeps lastMode only when it is 51 with a snapshot or 52 with a record; any other value,
      // such as 0 or tutorial mode 50, falls back to 51 if a snapshot exists, else 52.
      if(mode == 51?!m.hasSnapshot:(mode == 52?!m.hasRecord:true)) {
         mode = m.hasSnapshot?51:52;
      }

      this.slot.mode = mode;
      if(mode == 51) {
         this.slot.beginRoundDefault(m.score, m.timer, m.stopRow, m.progress, m.level, m.grid);
      } else {
         // Mode 52 resumes with a score of 0 and its own saved timer, stop row, progress, level
         // and board.
         this.slot.beginRoundDefault(0, m.lastTimer, m.lastStopRow, m.lastProgress, m.lastLevel, m.gridAux);
      }

      this.enterGame();
   }

   private void enterGame() {
      // Only a new game resets these counters; resume after a pause leaves them.
      this.ticks = 0;
      this.waitTicks = 0;
      this.resume();
   }

   private void resume() {
      this.view = 3;
      this.moveRequest = 0;
      // Held flags are cleared so a key released while the menu was showing does not keep the
      // piece moving.
      this.slot.holdLeft = false;
      this.slot.holdRight = false;
      this.slot.holdDown = false;
      // The menu painted over the game, so the next paint must redraw it in full.
      this.cleared = true;
      this.midlet.playMusic();
   }

   /** Back to the menu from a game in progress: modes 51 and 52 keep the board for continue. */
   private void leaveGame() {
      SlotScreen s = this.slot;
      // States 17 and 18 are the game-over messages, so leaving from them records the result as a
      // finished game.
      if(s.state != 17 && s.state != 18) {
         // A board still resolving is brought to rest first, so continue finds it settled.
         if(s.columns.hit[0] && s.columns.hit[1] && s.columns.hit[2] && s.state == 1) {
            while(s.reelStrip.settle()) {
            }

            this.takePoints();
         }

         // The board is saved and lastMode set so continue can return to this mode.
         s.notifyResult();
         this.lastMode = s.mode;
         s.resetPanels();
         this.midlet.saveSettings();
         this.midlet.playMusic();
         this.showMenu(0);
      } else {
         this.endGame();
      }

   }

   private void gameKey(int key, boolean down) {
      SlotScreen s = this.slot;
      if(key == 3) {
         // Held flags follow both press and release, while moveRequest and pause act only on the
         // press.
         s.holdLeft = down;
      } else if(key == 4) {
         s.holdRight = down;
      } else if(key == 6) {
         s.holdDown = down;
      }

      if(down) {
         if(key == 1) {
            this.pauseGame();
         } else if(s.state != 4 && s.state != 11 && s.state != 12) {
            if(key == 3 || key == 4) {
               this.moveRequest = key == 3?-1:1;
            }
         } else if(key == 0 || key == 2) {
            // Fire ends the intro or the waiting message.
            s.messageBox.state = 4;
         }
      }

   }

   private void stepGame() {
      SlotScreen s = this.slot;
      Label box = s.messageBox;
      switch(s.state) {
      case 1:
         if(s.ready) {
            this.stepPlay();
         }
         break;
      case 4:
         // The static message stays until fire or 40 ticks.
         if(box.state == 4 || ++this.waitTicks >= 40) {
            box.state = 4;
            this.startPiece();
         }
         break;
      case 11:
      case 12:
         // Messages in states 11 and 12 animate through box.step until they reach state 4, and
         // then the first piece starts.
         if(box.state != 4) {
            box.step();
         }

         if(box.state == 4) {
            this.startPiece();
         }
         break;
      case 17:
      case 18:
         // After the game-over message finishes animating, endGame records the result and opens
         // the score page.
         if(box.state != 4) {
            box.step();
         }

         if(box.state == 4) {
            this.endGame();
         }
      }

   }

   /**
    * Puts a fresh piece in the three columns and returns to play state 1 with no lane move
    * pending.
    */
   private void startPiece() {
      this.slot.columns.init();
      this.slot.state = 1;
      this.slot.pendingReel = -1;
      this.waitTicks = 0;
      this.slot.redraw();
   }

   private void stepPlay() {
      SlotScreen s = this.slot;
      ReelGrid c = s.columns;
      ReelStrip board = s.reelStrip;
      // The timer goes up at ticks 20, 40, 60 and so on.
      if(++this.ticks % TICKS_PER_SECOND == 0) {
         ++s.scene.timer;
         s.scene.dirty = true;
      }

      int i;
      // All three items have landed, so the board resolves instead of the piece moving.
      if(c.hit[0] && c.hit[1] && c.hit[2]) {
         // The piece is down: the board resolves one tick at a time (ReelStrip plays its sounds).
         boolean busy = board.settle();
         this.takePoints();

         // Only level mode 51 shows cleared cells on the progress bar.
         if(s.mode == 51) {
            this.hud.setProgress(board.clearedCells);
         }

         if(!busy) {
            this.nextPiece();
         }

      } else {
         // Left and right slide the piece one lane, within the board and above the stack beside it.
         if(s.pendingReel < 0) {
            // A queued tap wins over held keys, and held left wins over held right; the target
            // lane is the middle item's lane plus the direction.
            int dir = this.moveRequest != 0?this.moveRequest:(s.holdLeft?-1:(s.holdRight?1:0));
            int lane = c.getLaneIndex(1) + dir;
            this.moveRequest = 0;
            // A move starts only when no item has landed, the piece sits exactly in a lane, the
            // lane exists, and the piece's bottom edge is at or above that lane's limit: item 0 at
            // y 100 needs 100 + 16 = 116 <= laneLimit.
            if(dir != 0 && !c.isAnyLanded() && c.isAligned() && lane >= 0 && lane < s.reelCount && c.getItemY(0) + GameConfig.cellSize <= board.laneLimit[lane]) {
               s.pendingReel = lane;
            }
         }

         // The piece scrolls one step per tick until it is aligned again; clearing pendingReel
         // then allows the next move.
         if(s.pendingReel >= 0) {
            if(c.getLaneIndex(1) < s.pendingReel) {
               c.scrollRight();
            } else {
               c.scrollLeft();
            }

            if(c.isAligned()) {
               s.pendingReel = -1;
            }
         }

         // Down held drops the piece at the faster rate.
         if(s.holdDown) {
            c.computeFastStep();
         } else {
            c.computeSlowStep();
         }

         boolean blocked = false;

         // Every item is tested, with no early exit, so each one that touches the stack is stopped
         // on this tick.
         for(i = 0; i < 3; ++i) {
            if(s.tryStopReel(i)) {
               blocked = true;
            }
         }

         // tryStopReel can change the state, so items fall only while play continues, and none
         // fall on a tick when one was stopped.
         if(s.state == 1) {
            if(c.hit[0] && c.hit[1] && c.hit[2]) {
               s.pendingReel = -1;
            } else if(!blocked) {
               for(i = 0; i < 3; ++i) {
                  if(!c.hit[i]) {
                     c.items[i].y += c.distance;
                  }
               }
            }

         }
      }
   }

   /** Moves the points the board earned into the header's score. */
   private void takePoints() {
      ReelStrip board = this.slot.reelStrip;
      if(board.points > 0) {
         this.slot.scene.score += board.points;
         board.points = 0;
         this.slot.scene.dirty = true;
      }
   }

   private void nextPiece() {
      SlotScreen s = this.slot;
      // knobFrame holds the current level, so level 3 ends once 10 + 2 * 3 = 16 cells are cleared.
      if(s.mode == 51 && s.reelStrip.clearedCells >= GameConfig.maxValues[this.hud.knobFrame]) {
         this.levelDone();
      } else {
         s.columns.nextPattern();
         // The header preview is updated to the new pattern before the columns are reset for it.
         s.scene.setValues(s.columns.pattern);
         s.scene.dirty = true;
         s.columns.init();
      }
   }

   /** Mode 51 goal reached: the next level is saved for continue and begins with its intro. */
   private void levelDone() {
      SlotScreen s = this.slot;
      int next = this.hud.knobFrame + 1;
      this.midlet.playTrack(4);
      // Finishing level 40 ends the game, since no level follows it.
      if(next > 40) {
         this.endGame();
      } else {
         s.state = 33;
         this.hud.knobFrame = next;
         s.notifyResult();
         this.midlet.saveSettings();
         // The next round keeps the score and the timer and starts from the level's preset board.
         s.beginRound(s.scene.score, s.scene.timer, 0, 0, next, GameConfig.layouts[next], true);
         this.cleared = true;
      }
   }

   /** Game over: the score goes into its table (mode 51 points, others seconds), shown with its rank. */
   private void endGame() {
      SlotScreen s = this.slot;
      Mid m = this.midlet;
      int rank;
      if(s.mode == 51) {
         rank = m.insertHighScore(s.scene.score);
         // The finished game's save is dropped so continue no longer offers it.
         m.hasSnapshot = false;
      } else {
         rank = m.insertHighTime(s.getTimer());
         if(s.mode == 52) {
            m.hasRecord = false;
         }
      }

      // Resets lastMode so that continueGame later chooses by whichever save exists.
      this.lastMode = 0;
      s.resetPanels();
      m.saveSettings();
      this.pages.setValues(rank, m.highScores, m.highTimes);
      // Page 15 shows the score table and page 16 the time table, with the new entry's rank.
      this.pages.setStage(s.mode == 51?15:16);
      this.view = 1;
   }
}
