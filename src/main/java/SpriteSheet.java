import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames and animations read from an .ajo sheet, big-endian: u8 image count, then per image u16
 * length and the PNG; u8 frame count, then per frame s16 x, y, w, h (its rectangle in the image),
 * s16 dx, dy (drawn at x+dx, y+dy) and u16 duration in ms; u8 animation count, then per animation
 * u8 step count and one u8 frame index per step. An .aej holds one image per colour variant.
 */
public final class SpriteSheet {

   private Image[] images;
   private short[] rects;
   public int[] frameDurations;
   private byte[][] animations;
   /**
    * Index into images; it must stay below the image count read from the sheet.
    */
   public byte variant;


   public SpriteSheet(byte[] data, int unused) {
      this(data, unused, true);
   }

   public SpriteSheet(byte[] data, int unused, boolean unused2) {
      try {
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
         this.images = new Image[in.readUnsignedByte()];

         for(int i = 0; i < this.images.length; ++i) {
            byte[] png = new byte[in.readUnsignedShort()];
            in.readFully(png);
            this.images[i] = Image.createImage(png, 0, png.length);
         }

         int frames = in.readUnsignedByte();
         // Six shorts per frame, at frame * 6: x, y, w, h, dx, dy.
         this.rects = new short[frames * 6];
         this.frameDurations = new int[frames];

         for(int i = 0; i < frames; ++i) {
            for(int j = 0; j < 6; ++j) {
               this.rects[i * 6 + j] = in.readShort();
            }

            this.frameDurations[i] = in.readUnsignedShort();
         }

         this.animations = new byte[in.readUnsignedByte()][];

         for(int i = 0; i < this.animations.length; ++i) {
            this.animations[i] = new byte[in.readUnsignedByte()];
            in.readFully(this.animations[i]);
         }
      } catch (IOException ex) {
         // A short stream leaves the arrays read so far and the later ones null.
         ex.printStackTrace();
      }

   }

   public final int frameWidth(int frame) {
      return this.rects[frame * 6 + 2];
   }

   public final int frameHeight(int frame) {
      return this.rects[frame * 6 + 3];
   }

   /** flip 1 mirrors the frame about x. */
   public final void drawFrame(Graphics g, int frame, int x, int y, byte flip) {
      int i = frame * 6;
      int w = this.rects[i + 2];
      if(flip == 1) {
         // Transform 2 mirrors the region, and it is placed at x - dx - w: with dx 3 and w 10 at x
         // 50 it covers 37 to 47 instead of 53 to 63.
         g.drawRegion(this.images[this.variant], this.rects[i], this.rects[i + 1], w, this.rects[i + 3], 2, x - this.rects[i + 4] - w, y + this.rects[i + 5], 20);
      } else {
         g.drawRegion(this.images[this.variant], this.rects[i], this.rects[i + 1], w, this.rects[i + 3], 0, x + this.rects[i + 4], y + this.rects[i + 5], 20);
      }

   }

   /** Draws the step shown time ms after the start; unless looping, the last step stays after the end. */
   public final void drawAnimated(Graphics g, int anim, long time, int x, int y, byte flip, boolean loop) {
      byte[] steps = this.animations[anim];
      long total = 0L;

      for(int i = 0; i < steps.length; ++i) {
         // Frame indices are unsigned bytes, 0 to 255.
         total += this.frameDurations[steps[i] & 0xff];
      }

      // When every step lasts 0 ms, no modulo is taken, which avoids dividing by zero.
      if(loop && total > 0L) {
         time %= total;
      }

      int step = 0;
      // Never goes past the last step, so later times keep showing it. With steps of 100 and 100
      // ms, 150 ms shows step 1, and so does 250 ms without looping.
      while(step < steps.length - 1 && time >= this.frameDurations[steps[step] & 0xff]) {
         time -= this.frameDurations[steps[step] & 0xff];
         ++step;
      }

      this.drawFrame(g, steps[step] & 0xff, x, y, flip);
   }

   public final void animate(Graphics g, int anim, long time, int x, int y, boolean loop) {
      this.drawAnimated(g, anim, time, x, y, (byte)0, loop);
   }
}
