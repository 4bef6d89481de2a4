/*
 * Effect objects are nodes of a doubly linked list headed by World.effectHead, each carrying a
 * kind, a cell along the path stored in World.positions, and a small state machine. init counts
 * new objects in static counters, and unlink takes a node out of the list, marks it state 6 and
 * lowers liveCount. setNextState queues a change that advanceState applies later: entering state 5
 * starts a timed explosion, and entering state 6 unlinks the node. render recomputes the draw
 * position from the cell and draws either the explosion or the icon with its overlay.
 */
import javax.microedition.lcdui.Graphics;

public final class Effect {

   /**
    * Raised by init for every effect created in a state other than 6 or 1.
    */
   static int nonIdleCount;
   /**
    * Raised by init for any state other than 6; lowered by unlink when a live effect moves to
    * state 6.
    */
   static int liveCount;
   int kind;
   int drawX;
   int drawY;
   /**
    * Position along the path; every 11 cells span one segment between consecutive points in
    * World.positions.
    */
   int cell;
   int state;
   int nextState;
   int overlayId;
   /**
    * Game time at which a state-5 explosion ends; advanceState compares it with
    * GameCanvas.gameTime.
    */
   long timeout;
   /**
    * Set on entering state 5, so render plays the explosion animation from its start.
    */
   private long startTime;
   Effect prev;
   Effect next;


   Effect(int state, int kind, int cell, int x, int y, int overlayId) {
      this.init(state, kind, cell, x, y, overlayId);
   }

   /**
    * Can be called again to reuse an instance; nextState starts equal to state, so no change is
    * pending.
    */
   final void init(int state, int kind, int cell, int x, int y, int overlayId) {
      this.state = state;
      this.nextState = this.state;
      this.kind = kind;
      this.cell = cell;
      this.drawX = x;
      this.drawY = y;
      this.overlayId = overlayId;
      // State 6 is the unlinked state, so an effect created in it is not counted at all.
      if(this.state != 6) {
         ++liveCount;
         if(this.state != 1) {
            ++nonIdleCount;
         }
      }

   }

   final void updatePosition() {
      // positions holds x,y pairs; at or past the last cell the effect sits on the final pair.
      if(this.cell >= World.cellCount - 1) {
         this.drawX = World.positions[World.positions.length - 2];
         this.drawY = World.positions[World.positions.length - 1];
      } else {
         // Interpolate between two path points; each segment spans 11 cells in 1024 fixed-point steps.
         int fraction = (this.cell % 11 << 10) / 11;
         // Example: cell 25 gives fraction (3 << 10) / 11 = 279 and pointIndex 4, a point between
         // pairs 2 and 3.
         int pointIndex = this.cell / 11 << 1;
         this.drawX = World.interpolate(World.positions[pointIndex], World.positions[pointIndex + 2], 0L, 1024L, fraction);
         this.drawY = World.interpolate(World.positions[pointIndex + 1], World.positions[pointIndex + 3], 0L, 1024L, fraction);
      }

   }

   /**
    * Negative kinds -3 to -1 pick animations or a frame of bomcolosSprite; any other kind indexes
    * bubbleImages, drawn with anchor 3 (HCENTER | VCENTER).
    */
   static final void drawIcon(Graphics graphics, int x, int y, int kind) {
      switch(kind) {
         case -3:
            GameCanvas.bomcolosSprite.drawAnimated(graphics, 2, GameCanvas.gameTime, x, y, (byte)0, true);
            break;
         case -2:
            GameCanvas.bomcolosSprite.drawAnimated(graphics, 1, GameCanvas.gameTime, x, y, (byte)0, true);
            break;
         case -1:
            GameCanvas.bomcolosSprite.drawFrame(graphics, 0, x, y, (byte)0);
            break;
         default:
            graphics.drawImage(GameCanvas.bubbleImages[kind], x, y, 3);
      }

   }

   final void render(Graphics graphics, boolean updatePositions) {
      // A state-1 effect keeps its last drawX and drawY; updatePositions lets the caller skip the
      // recomputation.
      if(this.state != 1 && updatePositions) {
         this.updatePosition();
      }

      long elapsed = GameCanvas.gameTime - this.startTime;
      switch(this.state) {
         case 5:
            // Kinds outside 0 to paletteCount - 2, including negative ones, use explosion variant
            // 6; with paletteCount 5, kind 2 uses variant 2 and kind 4 uses 6.
            byte frame = 6;
            if(this.kind >= 0 && this.kind < GameCanvas.paletteCount - 1) {
               frame = (byte)this.kind;
            }

            GameCanvas.explosionSprite.variant = frame;
            GameCanvas.explosionSprite.drawAnimated(graphics, 0, elapsed, this.drawX, this.drawY, (byte)0, false);
            break;
         default:
            drawIcon(graphics, this.drawX, this.drawY, this.kind);
            // An overlayId of -1 means no overlay is drawn over the icon.
            if(this.overlayId != -1) {
               GameCanvas.bubbleItemsSprite.drawAnimated(graphics, this.overlayId, GameCanvas.gameTime, this.drawX, this.drawY, (byte)0, true);
            }
      }

   }

   /**
    * Only neighbours not already in state 6 are relinked; the head moves to next, else prev, else
    * null. A second call does nothing, so liveCount drops once.
    */
   final void unlink() {
      if(this.state != 6) {
         if(this.next != null && this.next.state != 6) {
            this.next.prev = this.prev;
         }

         if(this.prev != null && this.prev.state != 6) {
            this.prev.next = this.next;
         }

         if(World.effectHead == this) {
            if(this.next != null && this.next.state != 6) {
               World.effectHead = this.next;
            } else if(this.prev != null && this.prev.state != 6) {
               World.effectHead = this.prev;
            } else {
               World.effectHead = null;
            }
         }

         --liveCount;
         this.next = null;
         this.prev = null;
         this.state = 6;
      }
   }

   final void setNextState(int nextState) {
      this.nextState = nextState;
   }

   final void advanceState() {
      // Acts only when a change is pending or the timeout has passed.
      if(this.state != this.nextState || this.timeout <= GameCanvas.gameTime) {
         switch(this.state) {
            case 5:
               // An explosion past its timeout is unlinked here; the fall-through then sets state
               // 6, and the second unlink is a no-op.
               if(this.timeout <= GameCanvas.gameTime) {
                  this.nextState = 6;
                  this.unlink();
               }
               // falls through
            default:
               // While in state 5, only a nextState of 6 is applied, so the explosion plays to its
               // end unless removed.
               if(this.state != 5 || this.nextState == 6) {
                  this.state = this.nextState;
                  switch(this.state) {
                     case 5:
                        // Example: a first frame duration of 50 puts the timeout 500 after the
                        // current game time.
                        this.timeout = GameCanvas.gameTime + GameCanvas.explosionSprite.frameDurations[0] * 10;
                        this.startTime = GameCanvas.gameTime;
                        break;
                     case 6:
                        this.unlink();
                     default:
                  }
               }
         }
      }

   }
}
