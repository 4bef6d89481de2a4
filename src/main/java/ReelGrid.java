import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Widget that moves three Particle items as one vertical group over a grid of square lanes.
 * nextPattern or setPattern chooses the frames, init stacks the items above baseY with them,
 * scrollLeft and scrollRight shift the items not yet hit, and the compute methods measure the
 * distance from the first item not hit to the next lane boundary relative to endY. paint draws the
 * items with the Particle tables in the order chosen by drawOrder, or only the marker when every
 * item is above the view.
 */
public final class ReelGrid extends Widget {

   private Image sheetLow;
   private Image sheetHigh;
   private Sprite marker;
   /**
    * Used both as the vertical spacing of items and as the horizontal lane width.
    */
   int laneHeight;
   int laneTop;
   private int laneX;
   private int baseY;
   private int areaWidth;
   private int endY;
   int shapeIndex = 0;
   float distance;
   float maxStep;
   float maxDistance;
   boolean paused;
   float step;
   public int phase;
   /**
    * Replaced by reset with 150 * GameConfig.durationFactor.
    */
   int duration = 3500;
   int period;
   private int tick;
   /**
    * Random frames are drawn from 1 to range; range must be positive.
    */
   int range;
   private int cycle;
   /**
    * 1 or 4 draw items 0 to 2; 2 or 3 draw 2 to 0; other values draw nothing.
    */
   int drawOrder;
   private Random random = new Random();
   /**
    * An item marked here is neither moved nor drawn.
    */
   boolean[] hit = new boolean[3];
   Particle[] items = new Particle[3];
   int[] pattern = new int[3];
   public boolean finished;


   public ReelGrid(Image sheetLow, Image sheetHigh, Image markerImage, int laneHeight, int laneTop, int laneX, int baseY, int width, int endOffset) {
      this.sheetLow = sheetLow;
      this.sheetHigh = sheetHigh;
      this.laneHeight = laneHeight;
      this.laneTop = laneTop;
      this.laneX = laneX;
      this.baseY = baseY;
      this.areaWidth = width;
      this.endY = baseY + endOffset;
      this.marker = new Sprite(markerImage, 1, 1, 0, 1);
      // Example: laneTop 40 puts the marker at y 50.
      this.marker.y = laneTop + laneTop / 4;
      this.marker.style = 0;

      for(int i = 0; i < 3; ++i) {
         this.items[i] = new Particle(0.0F, 0.0F, 0, 0);
      }

   }

   public final void layout(int x, int y, int width, int height) {
      super.layout(x, y, width, height);
      this.marker.layout(x, y, width, height);
   }

   /**
    * Setting cycle to 1 makes the first special frame after a reset 9.
    */
   public final void reset(int period, int phase) {
      this.period = period;
      this.phase = phase;
      this.duration = 150 * GameConfig.durationFactor;
      this.tick = 0;
      this.cycle = 1;
      this.distance = this.maxStep;
      this.paused = false;
   }

   public final void init() {
      for(int i = 0; i < 3; ++i) {
         // Example: width 120 with lanes of 20 (6 lanes, even) gives laneX + 40; width 140 (7
         // lanes) gives laneX + 60, the middle lane.
         this.items[i].x = this.areaWidth / this.laneHeight % 2 == 0?this.laneX + this.areaWidth / 2 - this.laneHeight:this.laneX + this.areaWidth / 2 - this.laneHeight / 2;
         // Example: baseY 300, lanes of 20, maxStep 1 give y 240, 220, 200, so item 0 is lowest.
         this.items[i].y = this.baseY - this.laneHeight * (i + 2 + this.maxStep);
         this.items[i].frame = this.pattern[i];
         this.items[i].state = 6;
         this.items[i].tick = 6;
         this.hit[i] = false;
      }

      // The widget box starts at item 0's x and the top item's y.
      this.x = (int)this.items[0].x;
      this.y = (int)this.items[2].y;
      this.drawOrder = 3;
      this.finished = false;
   }

   public final void nextPattern() {
      // Every period-th tick cycles through the special frames 8, 9, 8, 10; otherwise a random frame is picked.
      for(int i = 0; i < 3; ++i) {
         // tick rises once per item, three times per call; period must be non-zero.
         this.pattern[i] = (++this.tick % this.period) == 0?(this.cycle = (this.cycle == 4?1:this.cycle + 1)) == 2?9:(this.cycle == 4?10:(this.cycle == 1 || this.cycle == 3?8:0)):1 + Math.abs(this.random.nextInt()) % (this.range + 1 - 1);
      }

   }

   public final void setPattern(int first, int second, int third) {
      this.pattern[0] = first;
      this.pattern[1] = second;
      this.pattern[2] = third;
   }

   public final float getItemX(int index) {
      return this.items[index].x;
   }

   public final float getItemY(int index) {
      return this.items[index].y;
   }

   /**
    * Example: endY 300 and y 255 with lanes of 20 give 45 % 20 = 5; y 260 gives 0, replaced by
    * maxDistance. With every item hit nothing changes, not even paused.
    */
   public final void computeFastStep() {
      for(int i = 0; i < 3; ++i) {
         if(!this.hit[i]) {
            this.distance = this.endY - this.items[i].y;
            this.distance %= this.laneHeight;
            if(this.distance > this.maxDistance) {
               this.distance %= this.maxDistance;
            }

            if(this.distance == 0.0F) {
               this.distance = this.maxDistance;
            }

            this.paused = true;
            return;
         }
      }

   }

   /**
    * Same as computeFastStep but capped by maxStep and leaves the grid unpaused.
    */
   public final void computeSlowStep() {
      // Cleared before the loop, so the grid is unpaused even when every item is hit.
      this.paused = false;

      for(int i = 0; i < 3; ++i) {
         if(!this.hit[i]) {
            this.distance = (this.endY - this.items[i].y) % this.laneHeight;
            if(this.distance > this.maxStep) {
               this.distance %= this.maxStep;
            }

            if(this.distance == 0.0F) {
               this.distance = this.maxStep;
            }

            return;
         }
      }

   }

   public final boolean isAnyLanded() {
      return this.hit[0] || this.hit[1] || this.hit[2];
   }

   public final void scrollLeft() {
      for(int i = 0; i < 3; ++i) {
         if(!this.hit[i]) {
            this.items[i].x -= this.step;
         }
      }

      // The widget x is truncated to an int on each call while items keep float positions.
      this.x = (int)(this.x - this.step);
   }

   public final void scrollRight() {
      for(int i = 0; i < 3; ++i) {
         if(!this.hit[i]) {
            this.items[i].x += this.step;
         }
      }

      this.x = (int)(this.x + this.step);
   }

   /**
    * Example with lanes of 20: an offset of 45 from laneX gives index 2 here and 3 from
    * getLaneCeil; 40 gives 2 from both.
    */
   public final int getLaneIndex(int index) {
      return (int)(this.items[index].x - this.laneX) / this.laneHeight;
   }

   public final int getLaneCeil(int index) {
      return (int)((this.items[index].x - this.laneX) / this.laneHeight) + ((this.items[index].x - this.laneX) % this.laneHeight == 0.0F?0:1);
   }

   public final boolean isAligned() {
      return (this.items[1].x - this.laneX) % this.laneHeight == 0.0F;
   }

   public final void paint(boolean selected, Graphics graphics) {
      int visible = 0;

      for(int i = 0; i < 3; ++i) {
         // An item counts as visible once it is below laneTop - laneHeight.
         if(this.items[i].y > this.laneTop - this.laneHeight) {
            visible = 1;
         }
      }

      if(visible == 0) {
         if(selected) {
            // With every item above the view only the marker is drawn, at the middle item's x and
            // only when selected.
            this.marker.drawPart((int)this.items[1].x, 0, 0, 0, 0, 0, graphics);
         }
      } else if(this.drawOrder == 1 || this.drawOrder == 4) {
         for(int i = 0; i < 3; ++i) {
            this.drawItem(this.items[i], i, selected, graphics);
         }
      } else if(this.drawOrder == 2 || this.drawOrder == 3) {
         // Orders 2 and 3 draw in reverse so item 0 ends up on top.
         for(int i = 2; i >= 0; --i) {
            this.drawItem(this.items[i], i, selected, graphics);
         }
      }

   }

   private void drawItem(Particle item, int index, boolean selected, Graphics graphics) {
      if(!this.hit[index]) {
         // Frames above 7 take the anchor column from shapeIndex, the rest from the item's state.
         int anchor = item.frame > 7?this.shapeIndex:item.state;
         int screenX = round(item.x - Particle.anchorX[item.frame][anchor]);
         int screenY = round(item.y - Particle.anchorY[item.frame][anchor]);
         int clipHeight = Particle.clipHeights[item.frame][anchor];
         // When selected, the clip width shrinks to the anchor's x value.
         int clipWidth = !selected?Particle.clipWidths[item.frame][anchor]:Particle.anchorX[item.frame][anchor];
         graphics.setClip(clipX(screenX), clipY(screenY), clipWidth(screenX, clipWidth), clipHeight(screenY, clipHeight));
         graphics.drawImage(item.frame < 6?this.sheetLow:this.sheetHigh, screenX - Particle.drawOffsetX[item.frame][anchor], screenY - Particle.drawOffsetY[item.frame][anchor], 20);
      }

   }

   /**
    * Rounds halves up: 2.5 gives 3, -2.5 gives -2.
    */
   static int round(float value) {
      return (int)Math.floor(value + 0.5);
   }
}
