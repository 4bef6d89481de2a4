import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The header above the playfield: its image with the two counters and the piece preview, the
 * shade under it and its bottom band, which lies inside the play viewport and is redrawn every
 * frame over the backdrop.
 */
public final class ReelFrame extends Widget {

   private Image image;
   /** Preview icons: one square per cell frame (0 to 10), stacked from the top. */
   private Image frameImage;
   private Image shadeImage;
   private int spacing;
   private int digits;
   private Label label;
   /** The y of the counters and the preview inside the header. */
   public int counterY;
   /** The x of the score counter. */
   public int scoreX;
   /** The x of the timer counter. */
   public int timerX;
   /** Rows at the bottom of the header that lie inside the play viewport. */
   public int overlapRows;
   public int score;
   public int timer;
   public boolean dirty;
   private int[] values = new int[3];
   /**
    * Score, timer and the three preview frames as last drawn; -1 until the first draw.
    */
   private int[] shown = new int[]{-1, -1, -1, -1, -1};


   public ReelFrame(Image image, Image frameImage, Image shadeImage, int width, int spacing, int digits, Image font, int[] charWidths, int[] charOffsets, int lineHeight) {
      this.image = image;
      this.frameImage = frameImage;
      this.shadeImage = shadeImage;
      this.width = width;
      this.height = image.getHeight();
      this.spacing = spacing;
      this.digits = digits;
      this.label = new Label(font, charWidths, charOffsets, lineHeight, 0, spacing, 0, 0, 0);
      // The label is placed again for each counter in drawCounter.
      this.label.alignment = 1;
   }

   public final void layout(int x, int y, int width, int height) {
      super.layout(x, y, width, height);
      this.label.layout(x, y, width, height);
   }

   /**
    * The piece to show, three frames from the lowest item up.
    */
   public final void setValues(int[] pattern) {
      // Only the first three entries are read, so pattern needs at least three.
      for(int i = 0; i < 3; ++i) {
         this.values[i] = pattern[i];
      }

   }

   public final void render(Graphics graphics) {
      // Layer 1 sets dirty, so every render draws the counters again over the fresh header. The
      // shade and bottom band come last.
      this.drawLayer(1, graphics);
      this.drawLayer(2, graphics);
      this.drawShade(graphics);
      this.drawBottom(graphics);
   }

   /**
    * Layer 1 is the whole header image; layer 2 the counters and the preview, drawn again when
    * they changed, when dirty, or after layer 1.
    */
   public final void drawLayer(int layer, Graphics graphics) {
      if(layer == 1) {
         this.drawBack(this.x, this.y, this.width, this.height, graphics);
         this.dirty = true;
      } else if(layer == 2 && (this.dirty || this.shown[0] != this.score || this.shown[1] != this.timer || this.shown[2] != this.values[0] || this.shown[3] != this.values[1] || this.shown[4] != this.values[2])) {
         this.drawCounter(this.scoreX, this.score, graphics);
         this.drawCounter(this.timerX, this.timer, graphics);
         int size = this.frameImage.getWidth();
         // The preview is centred: width 176, size 16, spacing 2 gives a 52 px block starting at x
         // + 62.
         int left = this.x + (this.width - (size * 3 + this.spacing * 2)) / 2;
         int top = this.y + this.counterY;
         // Clears the old preview with the header before drawing the new frames.
         this.drawBack(left, top, size * 3 + this.spacing * 2, size, graphics);

         for(int i = 0; i < 3; ++i) {
            int px = left + i * (size + this.spacing);
            graphics.setClip(clipX(px), clipY(top), clipWidth(px, size), clipHeight(top, size));
            // Shifting the image up by frame * size brings that frame into the clip: frame 3 at
            // size 16 shows rows 48 to 63.
            graphics.drawImage(this.frameImage, px, top - this.values[i] * size, 20);
         }

         this.shown[0] = this.score;
         this.shown[1] = this.timer;
         this.shown[2] = this.values[0];
         this.shown[3] = this.values[1];
         this.shown[4] = this.values[2];
         this.dirty = false;
      }

   }

   /**
    * The shade just under the header, tiled across the width.
    */
   public final void drawShade(Graphics graphics) {
      int top = this.y + this.height;
      graphics.setClip(clipX(this.x), clipY(top), clipWidth(this.x, this.width), clipHeight(top, this.shadeImage.getHeight()));

      // Tiles until the width is covered; the clip cuts the last tile.
      for(int i = 0; i < this.width; i += this.shadeImage.getWidth()) {
         graphics.drawImage(this.shadeImage, this.x + i, top, 20);
      }

   }

   /**
    * The bottom overlapRows rows of the header, which the backdrop strips paint over.
    */
   public final void drawBottom(Graphics graphics) {
      this.drawBack(this.x, this.y + this.height - this.overlapRows, this.width, this.overlapRows, graphics);
   }

   private void drawBack(int left, int top, int w, int h, Graphics graphics) {
      graphics.setClip(clipX(left), clipY(top), clipWidth(left, w), clipHeight(top, h));
      // The whole header is drawn at its own origin; the clip keeps only the rectangle asked for.
      graphics.drawImage(this.image, this.x, this.y, 20);
   }

   /**
    * A counter, padded with zeros to the digits given, over its own piece of the header.
    */
   private void drawCounter(int left, int value, Graphics graphics) {
      // 42 with 5 digits gives "00042"; longer numbers are not cut.
      StringBuffer text = new StringBuffer().append(value);

      while(text.length() < this.digits) {
         text.insert(0, '0');
      }

      this.label.setText(text.toString());
      // scoreX and timerX are relative to the header's x.
      this.label.x = this.x + left;
      this.label.y = this.y + this.counterY;
      // Erases the old digits with the header first; setText has already run, so the label's size
      // is known here.
      this.drawBack(this.label.x, this.label.y, this.label.width, this.label.height, graphics);
      this.label.paint(graphics);
   }
}
