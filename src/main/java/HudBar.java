import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws a horizontal progress bar from a start cap, a fill track and either an end cap or a knob,
 * all laid out together. setMaxValue clears the progress, and setProgress only raises it, turning
 * the value into a percentage and a filled width in pixels. paint draws the start cap, then the
 * fill, then the end cap or the knob. The fill is drawn as two halves of the track, each split
 * into a part in fill style 1 and a part in style 0.
 */
public final class HudBar extends Widget {

   private Sprite startCap;
   private Sprite fillBar;
   private Sprite endCap;
   private int startStyle;
   public int capStyle;
   private int endStyle;
   public int fillStyle;
   /**
    * Defaults to 100 until setMaxValue replaces it.
    */
   private int maxValue = 100;
   private int progressValue = 0;
   /**
    * Track width equals the widget width minus both caps: width 100, cap 10 and fill 30 give 30 +
    * (100 - 50) = 80.
    */
   private int trackWidth;
   public int fillHeight;
   public float percent = 0.0F;
   /**
    * Filled pixels of the track, rounded up from trackWidth * percent / 100.
    */
   private int fillWidth = 0;
   /**
    * paintFill draws only while this is set and clears it afterwards.
    */
   private boolean needsRedraw = false;
   private Sprite knob;
   public int knobFrame = 1;
   public boolean knobVisible = false;


   public HudBar(Image startCapImg, Image fillBarImg, Image knobImg, int unused, int width, int unused2, int unused3) {
      this.width = width;
      this.startCap = new Sprite(startCapImg, 6, 2, 0, 1);
      this.endCap = new Sprite(startCapImg, 6, 2, 0, 1);
      // The end cap sits flush with the widget's right edge; the fill bar is bottom-aligned with
      // the start cap.
      this.endCap.x = width - this.endCap.width;
      this.height = this.startCap.height;
      this.fillBar = new Sprite(fillBarImg, 2, 2, 0, 1);
      this.fillBar.x = this.startCap.x + this.startCap.width;
      this.fillBar.y = this.startCap.height - this.fillBar.height;
      this.trackWidth = this.fillBar.width + (width - ((this.startCap.width << 1) + this.fillBar.width));
      this.fillHeight = this.fillBar.height;
      this.knob = new Sprite(knobImg, 10, 2, 0, 2);
      // Centres the knob on the end cap.
      this.knob.x = this.endCap.x + (this.endCap.width - this.knob.width) / 2;
      this.knob.y = (this.endCap.height - this.knob.height) / 2;
   }

   public final void layout(int x, int y, int width, int height) {
      super.layout(x, y, width, height);
      this.startCap.layout(x, y, width, height);
      this.fillBar.layout(x, y, width, height);
      this.endCap.layout(x, y, width, height);
      this.knob.layout(x, y, width, height);
   }

   public final void setStyles(int start, int cap, int end, int fill) {
      this.startStyle = start;
      this.capStyle = cap;
      this.endStyle = end;
      this.fillStyle = fill;
      // Style 7 selects the knob mode; the caps then draw with style 1 at the end and 0 at the
      // start.
      this.endCap.style = this.endStyle == 7?1:this.endStyle;
      this.startCap.style = this.startStyle == 7?0:this.startStyle;
   }

   public final void setMaxValue(int newMaxValue) {
      this.maxValue = newMaxValue;
      this.progressValue = 0;
      this.percent = 0.0F;
      this.fillWidth = 0;
   }

   public final void setProgress(int newProgress) {
      // Values not above the current progress are ignored, so the bar never shrinks without
      // setMaxValue. Because progressValue only rises from 0, the divisor below is never zero.
      if(newProgress > this.progressValue) {
         this.progressValue = newProgress;
         // Example: max 200 and progress 50 give 100 / 4 = 25 percent; with track 80 the fill is
         // ceil(20) = 20 pixels. Progress above max is capped at 100.
         this.percent = 100.0F / ((float)this.maxValue / this.progressValue);
         this.percent = this.percent > 100.0F?100.0F:this.percent;
         this.fillWidth = (int)Math.ceil(this.trackWidth * (this.percent / 100.0F));
         this.needsRedraw = true;
      }

   }

   /**
    * How far the fill reaches into the second half: track 80 and fill 60 give 20; any fill up to
    * 40 gives 0.
    */
   private int getFillOffset() {
      return this.fillWidth > this.trackWidth / 2?this.fillWidth - this.trackWidth / 2:0;
   }

   public final void paint(Graphics graphics) {
      this.paintStartCap(graphics);
      // Forces the fill to be drawn on every full paint.
      this.needsRedraw = true;
      this.paintFill(graphics);
      if(this.endStyle == 7) {
         this.knobVisible = true;
         this.paintKnob(graphics);
      } else {
         this.paintEndCap(graphics);
      }

   }

   public final void paintStartCap(Graphics graphics) {
      this.startCap.drawPart(this.x, this.y, 0, 0, 0, 0, graphics);
   }

   public final void paintEndCap(Graphics graphics) {
      this.endCap.drawPart(this.x, this.y, 0, 0, 0, 0, graphics);
   }

   public final void paintCaps(Graphics graphics) {
      this.startCap.drawPart(this.x, this.y, 0, this.startCap.height - this.fillBar.height, 0, 0, graphics);
      this.endCap.drawPart(this.x, this.y, 0, this.endCap.height - this.fillBar.height, 0, 0, graphics);
   }

   public final void paintFill(Graphics graphics) {
      if(this.needsRedraw) {
         // The track is drawn in two halves, each split into a filled and an empty part.
         if(this.percent > 0.0F) {
            this.fillBar.style = 1;
            this.fillBar.drawPart(this.x, this.y, 0, 0, this.fillWidth > this.trackWidth / 2?this.trackWidth / 2:this.fillWidth, 0, graphics);
         }

         if(this.percent < 50.0F) {
            this.fillBar.style = 0;
            this.fillBar.drawPart(this.x, this.y, this.fillWidth, 0, this.trackWidth / 2 - this.fillWidth, 0, graphics);
         }

         if(this.percent > 50.0F) {
            this.fillBar.style = 1;
            this.fillBar.drawPart(this.x + this.trackWidth - this.fillBar.width, this.y, this.fillBar.width - this.trackWidth / 2, 0, this.getFillOffset(), 0, graphics);
         }

         if(this.percent < 100.0F) {
            this.fillBar.style = 0;
            this.fillBar.drawPart(this.x + this.trackWidth - this.fillBar.width, this.y, this.fillBar.width - this.trackWidth / 2 + this.getFillOffset(), 0, this.trackWidth / 2 - this.getFillOffset(), 0, graphics);
         }

         this.needsRedraw = false;
      }

   }

   public final void paintKnob(Graphics graphics) {
      // Draws once per paint that sets knobVisible; the end cap is repainted first so the new knob
      // frame replaces the old one.
      if(this.knobVisible) {
         this.paintEndCap(graphics);
         this.knob.setFrame(this.knobFrame);
         this.knob.draw(this.x, this.y, graphics);
         this.knobVisible = false;
      }

   }
}
