import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game A's play: the path, the bubble chain (the Effect list), the aim and the shots, the level goals,
 * lives and the screens between levels (GameCanvas.gameMode).
 */
public final class World {

   /**
    * The four base levels, one per goal type (level n uses row n % 4, mirrored every other round of
    * four): path points as x,y pairs, the character standing at the last one.
    */
   private static final short[][] PATHS = {
      {4, 36, 140, 36, 30, 100, 146, 150, 60, 186},
      {172, 40, 40, 40, 40, 120, 150, 120, 150, 186},
      {4, 60, 88, 28, 172, 60, 130, 140, 46, 140, 88, 186},
      {88, 24, 10, 70, 88, 116, 166, 150, 88, 186}};
   /** End times of the lightning, the shake and an unused third effect. */
   static long lightningUntil;
   static long shakeUntil;
   static long lastC;
   static int[] positions;
   /** Cells along the path, 11 a segment; the last one is the character. */
   static int cellCount;
   static Effect effectHead;
   /**
    * Goal type: 0 burst the chain with `shotLimit` shots (shotsFired counts them; frame+3 is the level's icon), 1 burst
    * it within timerMs, 2 burst it, 3 score targetScore points on an endless chain.
    */
   static int goalType;
   static int frame;
   static int shotLimit;
   static int shotsFired;
   static int timerMs;
   static long timerStart;
   static long targetScore;
   static int score;
   static int lives = 3;
   static int level = -1;
   static boolean showBars;
   static int topBar;
   static int bottomBar;
   /** Set while a shot is under way. */
   static boolean shotLocked;
   /** The game was just started or continued from the menu: its progress is already saved. */
   static boolean justStarted;
   static boolean resumeFlag;
   private static World current;
   private static long pausedAt;
   /** Timed pickups (coins): expiry times and x,y pairs. */
   long[] timers = new long[4];
   int timerCount;
   int[] timerPos = new int[8];
   /** The aimed cell. */
   int aimCell;
   /** Next kind (status bar) and the kind loaded at the aim point. */
   int nextKind;
   int loadedKind;
   int focusX;
   int focusY;
   /** Level banner, drawn at x hudX, y hudY, width hudWidth while hudY > 0. */
   String hudLabel;
   int hudY;
   int hudX;
   int hudWidth;
   /** Floating scores at x labelX, y labelY, rising until y reaches 0. */
   StringBuffer[] labels = new StringBuffer[5];
   int[] labelX = new int[5];
   int[] labelY = new int[5];
   private int labelNext;
   StringBuffer summary = new StringBuffer();
   int summaryX;
   int summaryY;
   int[] activeSlots;
   int bonusValue;
   int lineColor;
   /** Shots: paths[p][s] = {x<<10, y<<10, dx, dy, life}; mode 0 bolt (dx,dy in px), 1 line (dx,dy <<10). */
   int[][][] paths = new int[3][11][5];
   int[] pathModes = new int[] {-1, -1, -1};
   private int colours;
   private int supply;
   private int reason;
   private int moveMs;
   private long modeStart;
   private long nextMove;
   private long until;
   private long lockUntil;
   private long lookUntil;


   World() {
      current = this;
      for(int i = 0; i < 5; ++i) {
         this.labels[i] = new StringBuffer();
      }

      this.timerCount = this.timers.length;
      ++level;
      this.startLevel();
   }

   private final void startLevel() {
      GameCanvas.resetState();
      if(justStarted) {
         justStarted = false;
      } else {
         saveProgress();
      }

      int n = level;
      short[] path = PATHS[n & 3];
      positions = new int[path.length];
      for(int i = 0; i < path.length; ++i) {
         positions[i] = (i & 1) == 0 && (n & 4) != 0 ? 176 - path[i] : path[i];
      }

      cellCount = 11 * (positions.length / 2 - 1) + 1;
      effectHead = null;
      goalType = n & 3;
      this.colours = Math.min(GameCanvas.paletteCount, 3 + n / 4);
      this.moveMs = Math.max(200, 600 - 20 * n);
      frame = n % 10;
      this.supply = goalType == 3 ? Integer.MAX_VALUE : Math.min(60, 20 + 3 * n);
      shotLimit = this.supply;
      shotsFired = 0;
      timerMs = 2 * this.supply * this.moveMs;
      timerStart = GameCanvas.gameTime;
      targetScore = score + 300 + 50 * n;
      this.bonusValue = 0;
      this.activeSlots = new int[positions.length / 2 - 1];
      for(int i = 0; i < this.activeSlots.length; ++i) {
         this.activeSlots[i] = i * 11 + 5;
      }

      for(int i = 0; i < 5; ++i) {
         this.labelY[i] = 0;
      }

      for(int i = 0; i < this.timerCount; ++i) {
         this.timers[i] = -10000L;
      }

      for(int i = 0; i < this.pathModes.length; ++i) {
         this.pathModes[i] = -1;
      }

      this.summaryY = 0;
      this.aimCell = 0;
      this.loadedKind = this.randomKind();
      this.nextKind = this.randomKind();
      Image background = Image.createImage(176, 205);
      Graphics g = background.getGraphics();
      g.setColor(1058890);
      g.fillRect(0, 0, 176, 205);
      g.setColor(3038346);
      for(int i = 0; i + 3 < positions.length; i += 2) {
         for(int d = -2; d <= 2; ++d) {
            g.drawLine(positions[i] + d, positions[i + 1], positions[i + 2] + d, positions[i + 3]);
            g.drawLine(positions[i], positions[i + 1] + d, positions[i + 2], positions[i + 3] + d);
         }
      }

      GameCanvas.gameBackground = background;
      int goal = goalType == 1 ? timerMs >> 10 : (goalType == 3 ? (int)(targetScore - score) : shotLimit);
      this.hudLabel = GameCanvas.formatLangString(49, n + 1, "") + "\n" + GameCanvas.formatLangString(50 + goalType, goal, "") + "\n" + (this.reason != 0 ? GameCanvas.langStrings[this.reason] + "\n" + GameCanvas.langStrings[44] : GameCanvas.langStrings[41]);
      this.reason = 0;
      this.hudX = 8;
      this.hudWidth = 160;
      this.hudY = 0;
      this.setMode(1);
   }

   private final void setMode(int mode) {
      GameCanvas.gameMode = (byte)mode;
      this.modeStart = GameCanvas.gameTime;
      this.until = 0L;
   }

   final void step() {
      while(GameCanvas.input.hasEvent) {
         char key = GameCanvas.input.nextKey();
         if(GameCanvas.gameMode == 2) {
            switch(key) {
               case '\u0000':
                  suspend();
                  return;
               case '\u0002':
               case '5':
                  this.fire();
                  break;
               case '\u0003':
               case '4':
                  --this.aimCell;
                  break;
               case '\u0004':
               case '6':
                  ++this.aimCell;
                  break;
               case '\u0005':
               case '2':
                  this.aimCell -= 11;
                  break;
               case '\u0006':
               case '8':
                  this.aimCell += 11;
            }

            this.aimCell = Math.max(0, Math.min(cellCount - 2, this.aimCell));
         } else if(GameCanvas.gameMode != 3 && GameCanvas.gameMode != 4 && (key == '\u0002' || key == '5' || key == '\u0000')) {
            // Select skips the level banner and the screens between levels.
            this.modeStart -= 100000L;
         }
      }

   }

   final void update() {
      long now = GameCanvas.gameTime;
      long t = now - this.modeStart;
      for(Effect e = effectHead; e != null; ) {
         Effect older = e.prev;
         e.advanceState();
         e = older;
      }

      for(int p = 0; p < this.paths.length; ++p) {
         if(this.pathModes[p] != -1) {
            boolean alive = false;
            for(int s = 0; s < 11; ++s) {
               if(this.paths[p][s][4] > 0) {
                  alive |= (this.paths[p][s][4] -= 30) > 0;
               }
            }

            if(!alive) {
               this.pathModes[p] = -1;
            }
         }
      }

      for(int i = 0; i < 5; ++i) {
         if(this.labelY[i] > 0) {
            this.labelY[i] -= 2;
         }
      }

      if(shotLocked && now >= this.lockUntil) {
         shotLocked = false;
      }

      this.aimCell = Math.max(0, Math.min(cellCount - 2, this.aimCell));
      this.focusX = point(this.aimCell, 0);
      this.focusY = point(this.aimCell, 1) - 14;
      switch(GameCanvas.gameMode) {
         case 1:
            this.hudY = t < 560L ? (int)(t >> 3) + 1 : 71;
            if(t >= 2500L) {
               this.hudY = 0;
               timerStart = now;
               this.nextMove = now;
               this.setMode(2);
            }
            break;
         case 2:
            this.play(now);
            break;
         case 3:
            // The goal is met: the rest of the chain bursts for the bonus, front first.
            GameCanvas.leftHop = hop(now);
            GameCanvas.middleHop = hop(now + 200L);
            GameCanvas.rightHop = hop(now + 400L);
            GameCanvas.characterHop = hop(now + 300L) >> 1;
            Effect front = this.front();
            if(front != null) {
               if(now >= this.nextMove) {
                  this.nextMove = now + 150L;
                  front.setNextState(5);
                  this.bonusValue += 10 * (level + 1);
                  score += 10 * (level + 1);
                  this.summary.setLength(0);
                  this.summary.append(GameCanvas.formatLangString(60, this.bonusValue, ""));
                  this.summaryX = 88;
                  this.summaryY = 150;
               }
            } else if(effectHead == null) {
               if(this.until == 0L) {
                  this.until = now + 2000L;
               } else if(now >= this.until) {
                  this.summaryY = 0;
                  if(level == 9 || level == 19 || level == 29) {
                     Mid.mainCanvas.loadCharwinAssets(level / 10);
                     this.setMode(7);
                  } else {
                     Mid.mainCanvas.loadWinAssets();
                     this.setMode(5);
                  }
               }
            }
            break;
         case 4:
            // The chain reached the character: a life is lost, the last one ends the game.
            if(t >= 3000L) {
               if(--lives > 0) {
                  this.startLevel();
               } else {
                  this.gameOver();
               }
            }
            break;
         case 5:
         case 7:
            GameCanvas.angleOffset = (GameCanvas.angleOffset + 3) % 360;
            if(t >= 4000L) {
               GameCanvas.unloadWinAssets();
               GameCanvas.unloadCharwinAssets();
               GameCanvas.resultTitle = GameCanvas.langStrings[54];
               GameCanvas.resultText = GameCanvas.formatLangString(59, score, "");
               GameCanvas.resultFrame = 13;
               showBars = true;
               topBar = 102;
               this.setMode(6);
            }
            break;
         case 6:
            // The letterbox opens, and closes again before the next level.
            if(t < 5000L) {
               if(topBar > 0) {
                  topBar -= 6;
               } else {
                  showBars = false;
               }
            } else {
               showBars = true;
               if((topBar += 6) >= 102) {
                  showBars = false;
                  ++level;
                  this.startLevel();
               }
            }

            bottomBar = 205 - topBar;
      }

   }

   private final void play(long now) {
      if(now >= this.nextMove) {
         this.nextMove = now + this.moveMs;
         boolean reached = false;
         for(Effect e = effectHead; e != null; e = e.prev) {
            if(e.state == 0 && ++e.cell >= cellCount - 1) {
               reached = true;
            }
         }

         if(reached) {
            this.fail(58);
            return;
         }

         if(this.supply > 0 && (GameCanvas.random.nextInt() & 3) != 0) {
            int kind = this.randomKind();
            if(level > 0 && (GameCanvas.random.nextInt() & 15) == 0) {
               kind = -1 - Math.abs(GameCanvas.random.nextInt() % Math.min(3, level));
            }

            Effect e = new Effect(0, kind, 0, positions[0], positions[1], kind >= 0 && (GameCanvas.random.nextInt() & 7) == 0 ? 0 : -1);
            if(effectHead != null) {
               effectHead.next = e;
               e.prev = effectHead;
            }

            effectHead = e;
            --this.supply;
         }
      }

      Effect front = this.front();
      if(goalType == 3 ? score >= targetScore : this.supply == 0 && front == null) {
         this.nextMove = now;
         this.setMode(3);
         GameCanvas.setCharacterAnim(5);
      } else if(goalType == 0 && shotsFired >= shotLimit) {
         this.fail(56);
      } else if(goalType == 1 && now - timerStart >= timerMs) {
         this.fail(57);
      } else if(now >= this.lookUntil) {
         int mode = front != null && front.cell >= cellCount - 12 ? 3 : 0;
         if(GameCanvas.characterAnim != mode) {
            GameCanvas.setCharacterAnim(mode);
         }
      }

   }

   /** Level failed: the reason (a langStrings index) shows on the retry banner. */
   private final void fail(int reason) {
      this.reason = reason;
      this.setMode(4);
      GameCanvas.setCharacterAnim(6);
   }

   private final void fire() {
      if(!shotLocked && (goalType != 0 || shotsFired < shotLimit)) {
         long now = GameCanvas.gameTime;
         shotLocked = true;
         ++shotsFired;
         this.lockUntil = now + 250L;
         int kind = this.loadedKind;
         this.loadedKind = this.nextKind;
         this.nextKind = this.randomKind();
         int x = point(this.aimCell, 0);
         int y = point(this.aimCell, 1);
         int cx = positions[positions.length - 2];
         int cy = positions[positions.length - 1];
         int[] line = this.shot(1)[0];
         line[0] = cx << 10;
         line[1] = cy << 10;
         line[2] = x - cx << 10;
         line[3] = y - cy << 10;
         line[4] = 500;
         for(int i = 0; i < this.timerCount; ++i) {
            if(this.timers[i] >= now && Math.abs(this.timerPos[i << 1] - x) < 9 && Math.abs(this.timerPos[(i << 1) + 1] - y) < 9) {
               this.timers[i] = -10000L;
               this.gain(50 * (level + 1), x, y);
            }
         }

         Effect hit = null;
         for(Effect e = effectHead; e != null; e = e.prev) {
            if(e.state == 0 && Math.abs(e.cell - this.aimCell) <= 1 && (hit == null || Math.abs(e.cell - this.aimCell) < Math.abs(hit.cell - this.aimCell))) {
               hit = e;
            }
         }

         int n = 0;
         if(hit != null) {
            if(hit.kind < 0) {
               n = this.detonate(hit, kind);
            } else if(hit.kind == kind) {
               // The run of this kind on neighbouring cells bursts with it.
               Effect[] at = new Effect[cellCount];
               for(Effect e = effectHead; e != null; e = e.prev) {
                  if(e.state == 0 && e.cell < cellCount) {
                     at[e.cell] = e;
                  }
               }

               int lo = hit.cell;
               int hi = hit.cell;
               while(lo > 0 && at[lo - 1] != null && at[lo - 1].kind == kind) {
                  --lo;
               }

               while(hi < cellCount - 1 && at[hi + 1] != null && at[hi + 1].kind == kind) {
                  ++hi;
               }

               while(lo <= hi) {
                  n += this.burst(at[lo++]);
               }
            }
         }

         if(n > 0) {
            this.gain(10 * n * n, x, y);
         }

         GameCanvas.setCharacterAnim(n > 0 ? 1 : 2);
         this.lookUntil = now + 400L;
      }
   }

   /** Bombs: -1 bursts 3 cells each way and shakes, -2 strikes every bubble of the shot's kind, -3 does both over 11 cells. */
   private final int detonate(Effect bomb, int kind) {
      long now = GameCanvas.gameTime;
      int reach = bomb.kind == -2 ? 0 : (bomb.kind == -1 ? 3 : 11);
      if(bomb.kind != -1) {
         lightningUntil = now + 600L;
         short[] rgb = GameCanvas.paletteTable[kind];
         this.lineColor = bomb.kind == -2 ? rgb[9] << 16 | rgb[10] << 8 | rgb[11] : 16777215;
      }

      if(bomb.kind != -2) {
         shakeUntil = now + 400L;
      }

      int[][] bolt = this.shot(0);
      int bx = point(bomb.cell, 0);
      int by = point(bomb.cell, 1);
      int n = 0;
      for(Effect e = effectHead; e != null; e = e.prev) {
         if(e.state == 0 && (e == bomb || (reach == 0 ? e.kind == kind : Math.abs(e.cell - bomb.cell) <= reach))) {
            if(n < 11) {
               int[] s = bolt[n];
               s[0] = bx << 10;
               s[1] = by << 10;
               s[2] = point(e.cell, 0) - bx;
               s[3] = point(e.cell, 1) - by;
               s[4] = 500;
            }

            n += this.burst(e);
         }
      }

      return n;
   }

   private final int burst(Effect e) {
      e.setNextState(5);
      // A bubble carrying an item leaves a coin for 10 s.
      if(e.overlayId != -1) {
         for(int i = 0; i < this.timerCount; ++i) {
            if(this.timers[i] < GameCanvas.gameTime) {
               this.timers[i] = GameCanvas.gameTime + 10000L;
               this.timerPos[i << 1] = point(e.cell, 0);
               this.timerPos[(i << 1) + 1] = point(e.cell, 1);
               break;
            }
         }
      }

      return 1;
   }

   private final int[][] shot(int mode) {
      int p = 0;
      while(p < this.pathModes.length - 1 && this.pathModes[p] != -1) {
         ++p;
      }

      this.pathModes[p] = mode;
      for(int s = 0; s < 11; ++s) {
         this.paths[p][s][4] = 0;
      }

      return this.paths[p];
   }

   private final void gain(int points, int x, int y) {
      score += points;
      this.labels[this.labelNext].setLength(0);
      this.labels[this.labelNext].append(GameCanvas.formatLangString(64, points, ""));
      this.labelX[this.labelNext] = x;
      this.labelY[this.labelNext] = y;
      this.labelNext = (this.labelNext + 1) % 5;
   }

   private final Effect front() {
      Effect front = null;
      for(Effect e = effectHead; e != null; e = e.prev) {
         if(e.state == 0 && (front == null || e.cell > front.cell)) {
            front = e;
         }
      }

      return front;
   }

   private final int randomKind() {
      return Math.abs(GameCanvas.random.nextInt() % this.colours);
   }

   private final void gameOver() {
      GameCanvas.skipResume = true;
      int reached = level;
      level = -1;
      saveProgress();
      level = reached;
      shotLocked = false;
      Mid.mainCanvas.unloadGameAssets();
      Mid.mainCanvas.loadMenuAssets();
      GameCanvas.state = 1;
      Mid.mainCanvas.gotoMenu((byte)0, (byte)1);
   }

   private static final int hop(long time) {
      int p = (int)(time % 600L);
      return -(p * (600 - p) / 3000) << 10;
   }

   /** Coordinate (axis 0 x, 1 y) of a cell on the path. */
   private static final int point(int cell, int axis) {
      if(cell >= cellCount - 1) {
         return positions[positions.length - 2 + axis];
      } else {
         int i = cell / 11 << 1;
         return interpolate(positions[i + axis], positions[i + 2 + axis], 0L, 1024L, (cell % 11 << 10) / 11);
      }
   }

   static final int interpolate(int from, int to, long t0, long t1, int t) {
      return from + (int)((to - from) * (t - t0) / (t1 - t0));
   }

   static final long scaleFixed(int value, int shift) {
      return value >> shift;
   }

   static final int sqrt(int value) {
      return (int)Math.sqrt(value);
   }

   /** Opens the pause menu (menu 7). */
   static final void suspend() {
      if(GameCanvas.state == 2) {
         pausedAt = GameCanvas.gameTime;
         GameCanvas.state = 1;
         Mid.mainCanvas.gotoMenu((byte)7, (byte)1);
      }
   }

   /** Resumes from the pause menu; the clocks skip the time spent there. */
   static final void resume() {
      long paused = GameCanvas.gameTime - pausedAt;
      timerStart += paused;
      if(current != null) {
         current.modeStart += paused;
         current.nextMove += paused;
         for(int i = 0; i < current.timerCount; ++i) {
            if(current.timers[i] > 0L) {
               current.timers[i] += paused;
            }
         }
      }

      GameCanvas.state = 2;
   }

   /** Saves the progress (level, score, lives); level -1 means no game to continue. */
   static final void saveProgress() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeInt(level);
         out.writeInt(score);
         out.writeInt(lives);
         Mid.saveRecord("gd", bytes);
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /** Loads the saved progress; level is -1 when there is none. */
   static final void loadProgress() {
      level = -1;
      DataInputStream in = Mid.openRecordStream("gd");
      if(in != null) {
         try {
            level = in.readInt();
            score = in.readInt();
            lives = in.readInt();
         } catch (Exception ex) {
            level = -1;
         }
      }

   }

   static final void clear() {
      level = -1;
      score = 0;
      lives = 3;
   }
}
