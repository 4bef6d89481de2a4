/*
 * These tests check InputHandler's key queue and multi-tap typing, BitmapFont's line layout and
 * anchored drawing, and SpriteSheet's timed animation. Each one runs on a fresh host from
 * Emu.start.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class FoundationsTest {

   /**
    * Each queued key comes back as one char, so the whole queue reads as a string.
    */
   private static String drain(InputHandler in) {
      StringBuffer keys = new StringBuffer();
      while (in.hasEvent) keys.append(in.nextKey());
      return keys.toString();
   }

   private static void press(InputHandler in, int code, int times) {
      for (int i = 0; i < times; i++) { in.press(code); in.release(code); }
   }

   @Test
   public void keysQueueAsMenuCodesAndTypeByMultiTapInTextMode() throws Exception {
      Emu.start("");
      InputHandler in = GameCanvas.input;
      in.reset();
      // Mode 0 maps the codes, in order, to \0 \1 \2 \5 \6 \3 \4 \t, then key 53 queues '5' and
      // key 42 queues \b.
      int[] codes = {-6, -7, -5, -1, -2, -3, -4, -8, 53, 42};
      for (int i = 0; i < codes.length; i++) press(in, codes[i], 1);
      assertEquals("\0\1\2\5\6\3\4\t5\b", drain(in));

      in.mode = 1;
      in.buffer.setLength(0);
      press(in, 50, 2);      // ABC2: second tap steps to B
      press(in, 51, 1);      // another key starts a new char
      press(in, 54, 4);      // MNO\u00d16 (the group once read as mojibake)
      press(in, 55, 5);      // PQRS7
      press(in, -7, 1);      // not a typing key: queued
      // A pause this long makes the next press of the same key start a new character instead of
      // stepping the last one.
      Thread.sleep(1100);
      press(in, 55, 1);      // same key after the pause: a new char
      assertEquals("BD\u00d17P", in.buffer.toString());
      assertEquals("\1", drain(in));
      in.mode = 0;
      press(in, 50, 1);
      // reset empties the queue, dropping the key queued by the 50 press in mode 0, but leaves
      // buffer as it was.
      in.reset();
      assertFalse(in.hasEvent);
      assertEquals("BD\u00d17P", in.buffer.toString());
   }

   @Test
   public void fontWrapsAtSpacesLineBreaksAndInsideLongWords() throws Exception {
      Emu.start("");
      BitmapFont font = BitmapFont.load(GameCanvas.readBytes("f1.ajofont"));
      // glyphs 5 px, ' ' 3 px, 1 px between glyphs
      short[][] one = font.layoutText("ab cd".toCharArray(), 176);
      assertEquals(1, one.length);
      // The first glyph counts 5 and each later one adds its width plus 1 px of spacing: b 6,
      // space 4, c 6, d 6, so 27.
      assertEquals(5 + 6 + 4 + 6 + 6, one[0][2]);

      short[][] lines = font.layoutText("ab cd efghij\nk".toCharArray(), 20);
      // Each line is {start, end, width} with end exclusive. "efghij" is 35 px wide, more than 20,
      // so it breaks inside the word as "efg" and "hij" at 17 px each; the newline starts "k".
      short[][] expect = {{0, 2, 11}, {3, 5, 11}, {6, 9, 17}, {9, 12, 17}, {13, 14, 5}};
      assertEquals(expect.length, lines.length);
      for (int i = 0; i < expect.length; i++) {
         for (int j = 0; j < 3; j++) assertEquals("line " + i, expect[i][j], lines[i][j]);
      }
      // Empty text still yields one line.
      assertEquals(1, font.layoutText(new char[0], 176).length);

      // the footer's right soft key: right edge at x, centred on y
      Image img = Image.createImage(40, 20);
      Graphics g = img.getGraphics();
      g.fillRect(0, 0, 40, 20);
      font.setSpacing(0);
      // Anchor 10 is Graphics.RIGHT | VCENTER. With spacing 0 "ab" is 10 px wide, so it covers x
      // 20 to 29 and leaves 19 and 30 dark.
      font.drawText(g, "ab", 30, 10, 10);
      assertEquals(0xFFFFFFFF, pixel(img, 20, 10));
      assertEquals(0xFFFFFFFF, pixel(img, 29, 10));
      assertFalse(pixel(img, 19, 10) == 0xFFFFFFFF || pixel(img, 30, 10) == 0xFFFFFFFF);
   }

   private static int pixel(Image img, int x, int y) {
      int[] rgb = new int[1];
      img.getRGB(rgb, 0, 1, x, y, 1, 1);
      return rgb[0];
   }

   private static int covered(SpriteSheet sheet, int anim, long time, boolean loop) {
      Image img = Image.createImage(40, 40);
      Graphics g = img.getGraphics();
      sheet.drawAnimated(g, anim, time, 20, 20, (byte) 0, loop);
      int[] rgb = new int[1600];
      img.getRGB(rgb, 0, 40, 0, 0, 40, 40);
      int n = 0;
      // Counts pixels of one exact colour, so the count is the area of the frame that was drawn.
      for (int i = 0; i < rgb.length; i++) if (rgb[i] == 0xFFFB3F4E) n++;
      return n;
   }

   @Test
   public void explosionPlaysOnceForItsTimeoutOrLoops() throws Exception {
      Emu.start("");
      SpriteSheet boom = new SpriteSheet(GameCanvas.readBytes("explosions.aej"), 6750, false);
      boom.variant = 3;   // paletteTable row 3, as Effect picks by kind
      // The four cases show that animation 0 starts on a 4x4 frame and is 22x22 just before life.
      // Past life it stays at 22x22 when not looping, and wraps back to 4x4 when looping.
      long life = boom.frameDurations[0] * 10;   // Effect's timeout
      assertEquals(4 * 4, covered(boom, 0, 0, false));
      assertEquals(22 * 22, covered(boom, 0, life - 1, false));
      assertEquals(22 * 22, covered(boom, 0, life + 30, false));
      assertEquals(4 * 4, covered(boom, 0, life + 30, true));
      assertEquals(12 * 12, covered(boom, 1, 100 + 200 * 7, true));
   }
}
