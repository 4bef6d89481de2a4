import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One frame of an image strip. Direction 1 lays the frames side by side, 2 stacks them; style is
 * the frame shown.
 */
public class Sprite extends Widget {

   private Image image;
   private int frames;
   private int direction;
   public int style;


   public Sprite(Image image, int frames, int direction, int unused, int unused2) {
      this.image = image;
      this.frames = frames;
      this.direction = direction;
      // Width and height are those of one frame: a 96-wide strip of 4 frames in direction 1 gives
      // width 24.
      this.width = direction == 1?image.getWidth() / frames:image.getWidth();
      this.height = direction == 2?image.getHeight() / frames:image.getHeight();
   }

   public final void setFrame(int frame) {
      // Wraps around: frame 5 of a 4-frame strip shows frame 1.
      this.style = frame % this.frames;
   }

   public final void draw(int offsetX, int offsetY, Graphics graphics) {
      this.drawPart(offsetX, offsetY, 0, 0, 0, 0, graphics);
   }

   /**
    * Draws the part (srcX, srcY, w, h) of the current frame where it lies in the frame; a zero w or
    * h means the rest of the frame.
    */
   public void drawPart(int offsetX, int offsetY, int srcX, int srcY, int w, int h, Graphics graphics) {
      int left = offsetX + this.x;
      int top = offsetY + this.y;
      // The clip is cut to the viewport, so nothing is drawn outside it.
      graphics.setClip(clipX(left + srcX), clipY(top + srcY), clipWidth(left + srcX, w == 0?this.width - srcX:w), clipHeight(top + srcY, h == 0?this.height - srcY:h));
      // The strip is shifted back by style frames so the wanted frame lands at left; the clip
      // hides the others. Anchor 20 is top-left.
      graphics.drawImage(this.image, left - (this.direction == 1?this.style * this.width:0), top - (this.direction == 2?this.style * this.height:0), 20);
   }
}
