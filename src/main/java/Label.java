import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text from a bitmap font and can run it as a sliding message. setText measures each line
 * into lineWidths and sets width and height, treating glyph codes from GameConfig.glyphIndex as
 * glyphs (0 and up), spaces (-1), line breaks (-2) or section breaks; paint walks the text again,
 * aligning each line with those widths and clipping each glyph out of the font image. start, move
 * and step drive the message states, and prepare places the text in the area given to setArea,
 * shifted by the current offset.
 */
public final class Label extends Widget {

   private Image fontImage;
   /**
    * Advance width of each glyph; charOffsets gives each glyph's x position in the font image.
    */
   private int[] charWidths;
   private int[] charOffsets;
   public int lineHeight;
   /**
    * Trims clip top and height for glyphs whose shape code is 0 or 1, and the height for shape 2.
    */
   private int baselineOffset;
   private int charSpacing;
   private int spaceWidth;
   public int wordGap;
   public int sectionGap;
   /**
    * 1 starts lines at x, 2 (the default) centres them within width, 3 ends them at x.
    */
   public int alignment;
   private int penX;
   private int penY;
   private int lineIndex;
   private int[] lineWidths;
   private int lineCount = 0;
   /**
    * Glyph code being drawn; shared by paint and getBaselineY.
    */
   private int charCode = 0;
   public String text;
   // Message box: state 0 slides in, 1 shows the text until the owner hides it, 2 stays for a
   // while, 3 slides out, 4 hidden.
   public int state = 4;
   public int scrollX;
   public int scrollY;
   public int velocity;
   private int areaX;
   private int areaY;
   private int areaWidth;
   private int areaHeight;
   private int offsetX;
   private int offsetY;
   private int holdTicks;
   private float slideIn;
   private float slideOut;
   private int exitX;
   private int exitY;
   private int travelled;


   public Label(Image fontImage, int[] charWidths, int[] charOffsets, int lineHeight, int baselineOffset, int charSpacing, int spaceWidth, int wordGap, int sectionGap) {
      this.fontImage = fontImage;
      this.charWidths = charWidths;
      this.charOffsets = charOffsets;
      this.lineHeight = lineHeight;
      this.baselineOffset = baselineOffset;
      this.charSpacing = charSpacing;
      this.spaceWidth = spaceWidth;
      this.wordGap = wordGap;
      this.sectionGap = sectionGap;
      this.lineWidths = new int[GameConfig.maxLines];
      this.alignment = 2;
   }

   /**
    * Must be called before paint, which relies on width and lineWidths. Example: glyph widths 5,
    * 6, 4, spacing 1 and spaceWidth 3 make "AB C" 6 + 7 + 2 + 5 = 20 wide.
    */
   public final void setText(String text) {
      this.text = text;

      int i;
      for(i = 0; i < this.lineWidths.length; ++i) {
         this.lineWidths[i] = 0;
      }

      this.lineCount = 0;
      this.width = 0;
      this.height = this.lineHeight;

      for(i = 0; i < text.length(); ++i) {
         this.charCode = GameConfig.glyphIndex(text, i);
         if(this.charCode >= 0) {
            this.lineWidths[this.lineCount] += this.charWidths[this.charCode] + this.charSpacing;
         } else if(this.charCode == -1) {
            // The space takes back the spacing already added after the previous glyph.
            this.lineWidths[this.lineCount] += this.spaceWidth - this.charSpacing;
         } else if(this.charCode == -2) {
            if(this.width < this.lineWidths[this.lineCount]) {
               this.width = this.lineWidths[this.lineCount];
            }

            ++this.lineCount;
            this.height += this.lineHeight + this.wordGap;
         } else {
            if(this.width < this.lineWidths[this.lineCount]) {
               this.width = this.lineWidths[this.lineCount];
            }

            ++this.lineCount;
            this.height += this.sectionGap;
         }
      }

      // The last line has no break after it, so it is compared here.
      if(this.width < this.lineWidths[this.lineCount]) {
         this.width = this.lineWidths[this.lineCount];
      }

   }

   /**
    * Single-line width; breaks add nothing, and the label's state is left untouched.
    */
   public final int measureWidth(String text) {
      int lastCode = 0;
      int width = 0;

      for(int i = 0; i < text.length(); ++i) {
         if((lastCode = GameConfig.glyphIndex(text, i)) >= 0) {
            width += this.charWidths[lastCode] + this.charSpacing;
         } else if(lastCode == -1) {
            width += this.spaceWidth - this.charSpacing;
         }
      }

      return width;
   }

   public final void paint(Graphics graphics) {
      this.lineIndex = 0;
      this.penY = this.y;
      this.alignLine();

      for(int i = 0; i < this.text.length(); ++i) {
         this.charCode = GameConfig.glyphIndex(this.text, i);
         if(this.charCode == -1) {
            this.penX = this.penX - this.charSpacing + this.spaceWidth;
         } else if(this.charCode == -2) {
            ++this.lineIndex;
            this.penY += this.lineHeight + this.wordGap;
            this.alignLine();
         } else if(this.charCode == -3) {
            ++this.lineIndex;
            this.penY += this.sectionGap;
            this.alignLine();
         } else {
            // Example with lineHeight 12 and baselineOffset 2: shape 0 clips from penY + 2 with
            // height 8, shape 1 from penY + 2 with 10, shape 2 from penY with 10, others from penY
            // with 12.
            graphics.setClip(clipX(this.penX), clipY(this.getBaselineY()), clipWidth(this.penX, this.charWidths[this.charCode]), clipHeight(this.getBaselineY(), GameConfig.glyphShapes[this.charCode] == 0?this.lineHeight - (this.baselineOffset << 1):(GameConfig.glyphShapes[this.charCode] < 3?this.lineHeight - this.baselineOffset:this.lineHeight)));
            // Anchor 20 is TOP | LEFT; the font image is shifted left by the glyph's offset so
            // that glyph lands at penX.
            graphics.drawImage(this.fontImage, this.penX - this.charOffsets[this.charCode], this.penY, 20);
            this.penX += this.charWidths[this.charCode] + this.charSpacing;
         }
      }

   }

   private int getBaselineY() {
      return GameConfig.glyphShapes[this.charCode] < 2?this.penY + this.baselineOffset:this.penY;
   }

   /**
    * Uses lineIndex: centring a 30-pixel line in a width of 50 starts it at x + 10.
    */
   private void alignLine() {
      if(this.alignment == 1) {
         this.penX = this.x;
      }

      if(this.alignment == 2) {
         this.penX = this.x + (this.width - this.lineWidths[this.lineIndex]) / 2;
      }

      if(this.alignment == 3) {
         this.penX = this.x - this.lineWidths[this.lineIndex];
      }

   }

   /**
    * The rectangle a message is centred in.
    */
   public final void setArea(int x, int y, int width, int height) {
      this.areaX = x;
      this.areaY = y;
      this.areaWidth = width;
      this.areaHeight = height;
   }

   /**
    * Drops any slide: the text rests in its place, with no stay and no way out.
    */
   public final void begin() {
      this.offsetX = 0;
      this.offsetY = 0;
      this.velocity = 0;
      this.holdTicks = 0;
      this.exitX = 0;
      this.exitY = 0;
      this.travelled = 0;
   }

   /**
    * Places the text centred in the area, shifted by the slide offset.
    */
   public final void prepare() {
      // Example: area width 100 and text width 40 with no offset put x at areaX + 30.
      this.x = this.areaX + (this.areaWidth - this.width) / 2 + this.offsetX;
      this.y = this.areaY + (this.areaHeight - this.height) / 2 + this.offsetY;
   }

   /**
    * Slides the text in from scrollX, scrollY off its place; each tick keeps slideIn of the offset
    * (0 puts it in place at once). It then stays hold ticks. slideOut speeds up the way out.
    */
   public final void start(int hold, float slideIn, float slideOut) {
      this.begin();
      this.offsetX = this.scrollX;
      this.offsetY = this.scrollY;
      this.holdTicks = hold;
      this.slideIn = slideIn;
      this.slideOut = slideOut;
      this.state = 0;
      this.prepare();
   }

   /**
    * After delay more ticks the text leaves by (-dx, -dy), speed pixels in the first tick.
    */
   public final void move(int delay, int dx, int dy, int speed) {
      this.holdTicks += delay;
      this.exitX = dx;
      this.exitY = dy;
      this.velocity = speed;
      this.travelled = 0;
   }

   /**
    * Advances the message one tick; nothing moves in state 1 or 4.
    */
   public final void step() {
      if(this.state == 0) {
         // Truncation toward zero reaches 0 when slideIn lies strictly between -1 and 1: offset
         // 100 at 0.5 goes 50, 25, 12, 6, 3, 1, 0.
         this.offsetX = (int)(this.offsetX * this.slideIn);
         this.offsetY = (int)(this.offsetY * this.slideIn);
         if(this.offsetX == 0 && this.offsetY == 0) {
            this.state = 2;
         }
      } else if(this.state == 2) {
         // holdTicks 2 keeps the text three ticks: 2 to 1, 1 to 0, then state 3.
         if(this.holdTicks > 0) {
            --this.holdTicks;
         } else {
            this.state = 3;
         }
      } else if(this.state == 3) {
         // Progress along the exit is measured against the larger component. Example: exit (40,
         // 20), velocity 10, slideOut 0.5 gives offsets (-10, -5), then (-30, -15), then hides
         // once 70 passes 40.
         int length = Math.max(Math.abs(this.exitX), Math.abs(this.exitY));
         this.travelled += this.velocity;
         if(this.slideOut > 0.0F) {
            this.velocity = (int)(this.velocity / this.slideOut);
         }

         // With no exit set the length is 0, so the label hides at once and never divides by zero;
         // it returns before prepare, leaving x and y where they were.
         if(this.travelled >= length) {
            this.state = 4;
            return;
         }

         this.offsetX = -this.exitX * this.travelled / length;
         this.offsetY = -this.exitY * this.travelled / length;
      }

      this.prepare();
   }

   public final int getTextWidth() {
      return this.width;
   }

   public final int getTextHeight() {
      return this.height;
   }
}
