import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The board: lanes of stacked cells that SlotScreen lands pieces on. After a landing, settle()
 * resolves it one tick per call by the rules the help pages show: an 8 explodes and bursts the
 * colours next to it into 7s, 7s next to a 9 turn 9, 9s next to a 10 turn 10, 10s sink away, and
 * the cells above every gap fall.
 */
public final class ReelStrip extends Widget {

   private Image gridA;
   private Image gridB;
   private Image stripA;
   private Image stripB;
   private Mid midlet;
   public int originX;
   public int originY;
   private int lanes;
   private int rows;
   public int cellStep;
   /**
    * Indexed [lane][row], row 0 at the top.
    */
   public Particle[][] cellGrid;
   /** The y of the top of each lane's stack; the board bottom for an empty lane. */
   public int[] laneLimit;
   /** Frame-10 cells per lane. */
   public int[] counts;
   /** Lanes whose backdrop SlotScreen repaints down to boardBottom, because something in them moves. */
   public boolean[] moving;
   public int boardBottom;
   /** Ticks per animation step of the cells and effects. */
   public int period;
   /** Pixels per tick that falling cells drop and sinking 10s go down. */
   public int fallSpeed;
   /** Steps between one ring of a chain and the next (the help pages use 3). */
   public int ringDelay;
   public int currentRow;
   public int stopRow;
   /** Cells cleared, the progress the HUD shows. */
   public int clearedCells;
   /** Points earned by resolving; the owner takes them and zeroes this. */
   public int points;
   private int shapeIndex = 0;
   private int wait;
   private Vector effects = new Vector(8);
   private int[][] marks;


   public ReelStrip(Image gridA, Image gridB, Image stripA, Image stripB, int originX, int originY, int lanes, int rows, int cell, Mid midlet) {
      this.gridA = gridA;
      this.gridB = gridB;
      this.stripA = stripA;
      this.stripB = stripB;
      this.midlet = midlet;
      this.originX = originX;
      this.originY = originY;
      this.lanes = lanes;
      this.rows = rows;
      this.cellStep = cell;
      this.x = originX;
      this.y = originY;
      this.width = lanes * cell;
      this.height = rows * cell;
      this.boardBottom = originY + rows * cell;
      this.cellGrid = new Particle[lanes][rows];
      this.marks = new int[lanes][rows];
      this.laneLimit = new int[lanes];
      this.counts = new int[lanes];
      this.moving = new boolean[lanes];

      for(int i = 0; i < lanes; ++i) {
         for(int j = 0; j < rows; ++j) {
            this.cellGrid[i][j] = new Particle(originX + i * cell, originY + j * cell, 0, 6);
         }
      }

      this.measure();
   }

   /**
    * Loads a board of lanes x rows frames: lane 0 from the top row down, then lane 1, and so on.
    */
   public final void setValues(int[] board) {
      for(int i = 0; i < this.lanes; ++i) {
         for(int j = 0; j < this.rows; ++j) {
            // Lane i, row j is at i * rows + j: with 8 rows, lane 2 row 3 is entry 19.
            this.cellGrid[i][j].frame = board[i * this.rows + j];
         }
      }

      this.rewind();
   }

   /**
    * Writes the board into dst in the order setValues reads it.
    */
   public final void setTarget(int[] dst) {
      for(int i = 0; i < this.lanes; ++i) {
         for(int j = 0; j < this.rows; ++j) {
            dst[i * this.rows + j] = this.cellGrid[i][j].frame;
         }
      }

   }

   /**
    * Drops every animation: the cells rest in their places and the effects are gone.
    */
   public final void rewind() {
      for(int i = 0; i < this.lanes; ++i) {
         for(int j = 0; j < this.rows; ++j) {
            Particle cell = this.cellGrid[i][j];
            cell.y = this.originY + j * this.cellStep;
            cell.state = 6;
            cell.tick = 0;
         }

         this.moving[i] = false;
      }

      this.effects.removeAllElements();
      this.wait = 0;
      this.measure();
   }

   public final int laneFor(float x) {
      // Integer division truncates toward zero, so a point up to one cell left of originX still
      // maps to lane 0. The result is not range-checked.
      return (int)(x - this.originX) / this.cellStep;
   }

   public final int rowFor(int y) {
      return (y - this.originY) / this.cellStep;
   }

   /**
    * The top of what is drawn in a lane (a falling cell may still be above laneLimit).
    */
   public final int topFor(int lane) {
      for(int j = 0; j < this.rows; ++j) {
         if(this.cellGrid[lane][j].frame != 0) {
            return (int)this.cellGrid[lane][j].y;
         }
      }

      return this.boardBottom;
   }

   public final int laneX(int lane) {
      return this.originX + lane * this.cellStep;
   }

   /**
    * One tick of resolving; true while cells still burst, fall or sink, false once the board is at
    * rest.
    */
   public final boolean settle() {
      boolean busy = false;
      // A fallSpeed of zero or less still moves cells by 1 px a tick.
      int speed = this.fallSpeed > 0?this.fallSpeed:1;

      for(int i = 0; i < this.lanes; ++i) {
         for(int j = 0; j < this.rows; ++j) {
            Particle cell = this.cellGrid[i][j];
            int top = this.originY + j * this.cellStep;
            if(cell.y < top) {
               // Stops exactly at the slot top, whatever the speed.
               cell.y = Math.min(cell.y + speed, top);
               busy = true;
            }

            // A sinking 10 goes down into its own cell; once it is gone the cell counts as cleared.
            if(cell.frame == 10 && cell.tick > 0) {
               // tick starts at 1 when sinking begins: with cellStep 16 and speed 4 the cell is
               // gone after four ticks.
               cell.tick += speed;
               busy = true;
               if(cell.tick >= this.cellStep) {
                  cell.frame = 0;
                  cell.tick = 0;
                  ++this.clearedCells;
                  this.points += 10;
               }
            }

            // A state below 6 means still animating, including the negative waits set by flood.
            if(cell.frame != 0 && cell.state < 6) {
               busy = true;
            }
         }
      }

      // While anything moves, no rule runs; the animation advances one step every period ticks.
      if(busy || !this.effects.isEmpty()) {
         if(++this.wait >= this.period) {
            this.wait = 0;
            this.step();
         }

         return true;
      }

      // Refreshes counts for the sinking check below.
      this.measure();
      // At rest: gravity first, then the first rule that applies.
      if(this.fall()) {
         return true;
      }

      boolean bomb = false;
      for(int i = 0; i < this.lanes; ++i) {
         for(int j = 0; j < this.rows; ++j) {
            if(this.cellGrid[i][j].frame == 8) {
               // An 8 jumps straight to its change state, so the next step turns it; its frame
               // stays 8, so flood still finds it as a source.
               this.cellGrid[i][j].state = Particle.changeStates[8];
               bomb = true;
            }
         }
      }

      if(bomb) {
         // to 0 bursts colours 1 to 5, each ring spreading only through cells of its own colour.
         this.flood(8, 0);
         this.midlet.playTrack(1);
         return true;
      }

      if(this.flood(9, 7)) {
         this.midlet.playTrack(3);
         return true;
      }

      if(this.flood(10, 9)) {
         this.midlet.playTrack(4);
         return true;
      }

      // Sinking is reached only when nothing fell, burst or turned. Every 10 on the board then
      // sinks together.
      boolean sink = false;
      for(int i = 0; i < this.lanes; ++i) {
         if(this.counts[i] > 0) {
            for(int j = 0; j < this.rows; ++j) {
               if(this.cellGrid[i][j].frame == 10) {
                  this.cellGrid[i][j].tick = 1;
                  sink = true;
               }
            }
         }
      }

      if(sink) {
         this.midlet.playTrack(2);
      }

      // False only when no rule applied, so the board is at rest.
      return sink;
   }

   /**
    * Recounts laneLimit and counts from the cells.
    */
   private void measure() {
      for(int i = 0; i < this.lanes; ++i) {
         this.laneLimit[i] = this.boardBottom;
         this.counts[i] = 0;

         // Bottom-up, so laneLimit ends at the topmost filled cell even with gaps below it.
         for(int j = this.rows - 1; j >= 0; --j) {
            if(this.cellGrid[i][j].frame != 0) {
               this.laneLimit[i] = this.originY + j * this.cellStep;
               if(this.cellGrid[i][j].frame == 10) {
                  ++this.counts[i];
               }
            }
         }
      }

   }

   /**
    * Moves every cell down over the gaps below it; the cells keep their drawn y and settle() lets
    * them fall. laneLimit is right at once.
    */
   private boolean fall() {
      boolean moved = false;

      for(int i = 0; i < this.lanes; ++i) {
         int to = this.rows - 1;

         // to is the lowest free slot: cells move down in their order, and each filled cell takes
         // the next slot up.
         for(int j = this.rows - 1; j >= 0; --j) {
            Particle cell = this.cellGrid[i][j];
            if(cell.frame != 0) {
               if(j != to) {
                  Particle target = this.cellGrid[i][to];
                  target.frame = cell.frame;
                  // The moved cell keeps its drawn y, so it appears to fall from where it was.
                  target.y = cell.y;
                  cell.frame = 0;
                  // The emptied cell goes back to its own slot y.
                  cell.y = this.originY + j * this.cellStep;
                  moved = true;
               }

               --to;
            }
         }
      }

      if(moved) {
         this.measure();
      }

      return moved;
   }

   /**
    * Starts the cells of frame `to` (any colour when 0) that touch a `from` cell, and the same kind
    * touching those, ring by ring, ringDelay steps apart. True when any cell was started.
    */
   private boolean flood(int from, int to) {
      for(int i = 0; i < this.lanes; ++i) {
         for(int j = 0; j < this.rows; ++j) {
            // 0 marks the sources, -1 a cell not reached yet.
            this.marks[i][j] = this.cellGrid[i][j].frame == from?0:-1;
         }
      }

      boolean found = false;
      boolean changed = true;

      // Pass d marks only cells next to a mark of d - 1, so rings are exact distances. The loop
      // ends on the first pass that marks nothing.
      for(int d = 1; changed; ++d) {
         changed = false;

         for(int i = 0; i < this.lanes; ++i) {
            for(int j = 0; j < this.rows; ++j) {
               Particle cell = this.cellGrid[i][j];
               if(this.marks[i][j] == -1 && (to == 0?cell.frame > 0 && cell.frame < 6:cell.frame == to)
                     && (this.touches(i - 1, j, d - 1, from, cell.frame) || this.touches(i + 1, j, d - 1, from, cell.frame)
                     || this.touches(i, j - 1, d - 1, from, cell.frame) || this.touches(i, j + 1, d - 1, from, cell.frame))) {
                  this.marks[i][j] = d;
                  // A negative state is a wait that step counts up: with ringDelay 3, ring 2
                  // starts at -6.
                  cell.state = -this.ringDelay * d;
                  changed = true;
                  found = true;
               }
            }
         }
      }

      return found;
   }

   private boolean touches(int lane, int row, int mark, int from, int frame) {
      return lane >= 0 && lane < this.lanes && row >= 0 && row < this.rows && this.marks[lane][row] == mark
         && (this.cellGrid[lane][row].frame == from || this.cellGrid[lane][row].frame == frame);
   }

   /**
    * One animation step, as the help pages step their particles: a cell counts up to its frame's
    * change state, then takes the next frame (an 8 and a colour leave an effect behind).
    */
   private void step() {
      for(int k = this.effects.size() - 1; k >= 0; --k) {
         Particle effect = (Particle)this.effects.elementAt(k);
         // An explosion (frame 6) lasts five steps, other effects three.
         if(++effect.state > (effect.frame == 6?4:2)) {
            this.effects.removeElementAt(k);
         }
      }

      for(int i = 0; i < this.lanes; ++i) {
         for(int j = 0; j < this.rows; ++j) {
            Particle cell = this.cellGrid[i][j];
            if(cell.frame != 0 && cell.state < 6) {
               if(cell.state < Particle.changeStates[cell.frame]) {
                  ++cell.state;
               } else {
                  if(cell.frame < 6 || cell.frame == 8) {
                     Particle effect = new Particle(cell.x, cell.y, 0, 0);
                     // An 8 leaves the explosion frame 6, a colour its own frame.
                     effect.frame = cell.frame == 8?6:cell.frame;
                     this.effects.addElement(effect);
                  }

                  cell.frame = Particle.nextFrames[cell.frame];
                  cell.state = 6;
               }
            }
         }
      }

   }

   public final void paint(Graphics graphics) {
      // Cycles 0 to 5, one per paint; resting cells with frames above 7 animate with it.
      this.shapeIndex = this.shapeIndex != 5?this.shapeIndex + 1:0;

      for(int i = 0; i < this.lanes; ++i) {
         // Recomputed every paint from what is drawn.
         this.moving[i] = false;

         for(int j = 0; j < this.rows; ++j) {
            Particle cell = this.cellGrid[i][j];
            if(cell.frame != 0) {
               this.drawCell(cell, graphics);
               // Moving or animated cells need their lane's backdrop under the next frame.
               if(cell.frame > 7 || cell.state != 6 || cell.tick > 0 || cell.y < this.originY + j * this.cellStep) {
                  this.moving[i] = true;
               }
            }
         }
      }

      for(int k = 0; k < this.effects.size(); ++k) {
         Particle effect = (Particle)this.effects.elementAt(k);
         int left = this.drawCell(effect, graphics);
         // Marks every lane the effect's drawn width covers, clamped to the board.
         int first = Math.max(0, (left - this.originX) / this.cellStep);
         int last = Math.min(this.lanes - 1, (left + Particle.clipWidths[effect.frame][effect.state] - 1 - this.originX) / this.cellStep);

         for(int i = first; i <= last; ++i) {
            this.moving[i] = true;
         }
      }

   }

   /**
    * Draws a cell the way ReelGrid draws items; a sinking 10 slides down into its own bottom edge.
    * Returns the left edge drawn.
    */
   private int drawCell(Particle cell, Graphics graphics) {
      int frame = cell.frame;
      // States 0 to 5 pick their own animation frame. A waiting (negative) or resting cell draws
      // as at rest, except frames above 7 follow shapeIndex.
      int anchor = cell.state >= 0 && cell.state < 6?cell.state:(frame > 7?this.shapeIndex:6);
      int screenX = ReelGrid.round(cell.x - Particle.anchorX[frame][anchor]);
      // tick moves the drawing down and the clip below shortens by the same amount, so a sinking
      // 10 vanishes through its bottom edge.
      int screenY = ReelGrid.round(cell.y - Particle.anchorY[frame][anchor]) + cell.tick;
      graphics.setClip(clipX(screenX), clipY(screenY), clipWidth(screenX, Particle.clipWidths[frame][anchor]), clipHeight(screenY, Particle.clipHeights[frame][anchor] - cell.tick));
      // Colours use gridA at rest and stripA while animating; frame 6 uses stripB, higher frames
      // gridB.
      graphics.drawImage(frame < 6?(anchor == 6?this.gridA:this.stripA):(frame == 6?this.stripB:this.gridB), screenX - Particle.drawOffsetX[frame][anchor], screenY - Particle.drawOffsetY[frame][anchor], 20);
      return screenX;
   }
}
