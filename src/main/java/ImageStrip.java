import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The backdrop behind the board: one image at x, y, repainted piece by piece each frame and whole
 * once after every layout.
 */
public final class ImageStrip extends Widget {

   /**
    * 20 is Graphics.TOP | Graphics.LEFT, so x, y is the image's top-left corner.
    */
   public int index;
   public Image image;
   private boolean fullRedraw;


   public ImageStrip(Image image) {
      this.image = image;
   }

   public final void layout(int x, int y, int width, int height) {
      super.layout(x, y, width, height);
      // The next render paints the whole image once.
      this.fullRedraw = true;
   }

   /**
    * Repaints the backdrop inside the rectangle (cut to the viewport).
    */
   public final void drawSegment(int x, int y, int width, int height, Graphics graphics) {
      // Only the clip limits the drawing: the whole image goes down at its own origin, so the
      // segment shows the matching part of the backdrop.
      graphics.setClip(clipX(x), clipY(y), clipWidth(x, width), clipHeight(y, height));
      graphics.drawImage(this.image, this.x, this.y, 20);
   }

   /**
    * Paints the whole backdrop only when a layout asked for it.
    */
   public final void render(Graphics graphics) {
      if(this.fullRedraw) {
         this.drawSegment(this.x, this.y, this.image.getWidth(), this.image.getHeight(), graphics);
         this.fullRedraw = false;
      }

   }
}
