import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image font read from an .ajofont, big-endian: u8 lineHeight, u8 lineSpacing, u8 spacing (px between
 * glyphs); u16 x, u8 width of the glyph for any char not listed; u16 count, then count entries of
 * u16 char, u16 x, u8 width, sorted by char; u16 length and the PNG. Glyph i is the image columns
 * x..x+width-1, lineHeight rows high. Text may hold '\n' line breaks.
 */
public final class BitmapFont {

   public int lineHeight;
   public int lineSpacing;
   private int spacing;
   private Image image;
   private int defaultX;
   private int defaultWidth;
   private char[] chars;
   private short[] glyphX;
   private byte[] glyphWidth;


   public static BitmapFont load(byte[] data) {
      BitmapFont font = new BitmapFont();

      try {
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
         font.lineHeight = in.readUnsignedByte();
         font.lineSpacing = in.readUnsignedByte();
         font.spacing = in.readUnsignedByte();
         font.defaultX = in.readUnsignedShort();
         font.defaultWidth = in.readUnsignedByte();
         int count = in.readUnsignedShort();
         font.chars = new char[count];
         font.glyphX = new short[count];
         font.glyphWidth = new byte[count];

         for(int i = 0; i < count; ++i) {
            font.chars[i] = in.readChar();
            font.glyphX[i] = in.readShort();
            // Stored as a signed byte; charWidth and drawLine mask it with 0xff, so widths up to
            // 255 come back unchanged.
            font.glyphWidth[i] = in.readByte();
         }

         byte[] png = new byte[in.readUnsignedShort()];
         in.readFully(png);
         // Any IOException before this line leaves the image and possibly the tables unset, yet
         // the font is still returned.
         font.image = Image.createImage(png, 0, png.length);
      } catch (IOException ex) {
         ex.printStackTrace();
      }

      return font;
   }

   public final void setSpacing(int spacing) {
      this.spacing = spacing;
   }

   /**
    * Binary search over chars, which must be sorted ascending as the file promises; -1 means the
    * glyph is absent.
    */
   private int glyph(char c) {
      int low = 0;
      int high = this.chars.length - 1;

      while(low <= high) {
         // Parsed as (low + high) >> 1; indices stay below 65536, so the sum cannot overflow.
         int mid = low + high >> 1;
         if(this.chars[mid] < c) {
            low = mid + 1;
         } else {
            if(this.chars[mid] == c) {
               return mid;
            }

            high = mid - 1;
         }
      }

      return -1;
   }

   private int charWidth(char c) {
      int i = this.glyph(c);
      // A character not in the table takes the default glyph's width, matching what drawLine draws
      // for it.
      return i == -1?this.defaultWidth:this.glyphWidth[i] & 0xff;
   }

   /**
    * Breaks text into lines no wider than width, at '\n', else at the last space, else inside the
    * word. Each line is {first char, end (exclusive), width in px}; there is always one line.
    */
   public final short[][] layoutText(char[] text, int width) {
      Vector lines = new Vector();
      int start = 0;

      while(true) {
         int end = start;
         int lineWidth = 0;
         int breakAt = -1;
         int breakWidth = 0;

         while(end < text.length && text[end] != '\n') {
            // Spacing goes before every glyph but the first on a line: widths 5, 5, 5 with spacing
            // 1 give 5 + 6 + 6 = 17.
            int w = this.charWidth(text[end]) + (end > start?this.spacing:0);
            // The end > start test lets a glyph wider than width sit alone on a line, so every
            // line takes at least one character and the loop always advances.
            if(lineWidth + w > width && end > start) {
               break;
            }

            if(text[end] == ' ') {
               breakAt = end;
               // The width before the space is kept, so a line broken here does not count the
               // space.
               breakWidth = lineWidth;
            }

            lineWidth += w;
            ++end;
         }

         int next;
         if(end >= text.length) {
            next = -1;
         } else if(text[end] == '\n' || text[end] == ' ') {
            next = end + 1;
         } else if(breakAt > start) {
            end = breakAt;
            lineWidth = breakWidth;
            next = breakAt + 1;
         } else {
            // No usable space: the word is split, and the next line starts at the character that
            // did not fit.
            next = end;
         }

         // Offsets and widths are kept as short, so text and widths must stay within 32767. Empty
         // text gives the single line {0, 0, 0}; a trailing '\n' adds an empty last line.
         lines.addElement(new short[]{(short)start, (short)end, (short)lineWidth});
         if(next == -1) {
            short[][] result = new short[lines.size()][];
            lines.copyInto(result);
            return result;
         }

         start = next;
      }
   }

   private void drawLine(Graphics g, char[] text, int start, int end, int x, int y) {
      for(int i = start; i < end; ++i) {
         int glyph = this.glyph(text[i]);
         int gx = glyph == -1?this.defaultX:this.glyphX[glyph];
         int gw = glyph == -1?this.defaultWidth:this.glyphWidth[glyph] & 0xff;
         if(gw > 0) {
            // Transform 0 draws the region unrotated; anchor 20 is TOP | LEFT.
            g.drawRegion(this.image, gx, 0, gw, this.lineHeight, 0, x, y, 20);
         }

         // Zero-width glyphs skip drawing but still advance by the spacing.
         x += gw + this.spacing;
      }

   }

   private int blockHeight(int lines) {
      // layoutText always returns at least one line: 3 lines of height 10 with spacing 2 give 30 +
      // 4 = 34.
      return lines * this.lineHeight + (lines - 1) * this.lineSpacing;
   }

   /** Lines split at '\n' only, placed around (x, y) by a Graphics anchor. */
   public final void drawText(Graphics g, String text, int x, int y, int anchor) {
      char[] chars = text.toCharArray();
      // A width of 32767 keeps words unwrapped, so only '\n' breaks lines.
      short[][] lines = this.layoutText(chars, 32767);
      int height = this.blockHeight(lines.length);
      if((anchor & Graphics.VCENTER) != 0) {
         y -= height >> 1;
      } else if((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
         y -= height;
      }

      for(int i = 0; i < lines.length; ++i) {
         int left = x;
         if((anchor & Graphics.HCENTER) != 0) {
            left = x - (lines[i][2] >> 1);
         } else if((anchor & Graphics.RIGHT) != 0) {
            left = x - lines[i][2];
         }

         this.drawLine(g, chars, lines[i][0], lines[i][1], left, y);
         y += this.lineHeight + this.lineSpacing;
      }

   }

   /** Text wrapped to w and placed in the box (x, y, w, h) by a Graphics anchor. */
   public final void drawTextBox(Graphics g, String text, int x, int y, int w, int h, int anchor) {
      this.drawStrip(g, text.toCharArray(), x, y, w, h, anchor);
   }

   public final void drawStrip(Graphics g, char[] text, int x, int y, int w, int h, int anchor) {
      short[][] lines = this.layoutText(text, w);
      int height = this.blockHeight(lines.length);
      if((anchor & Graphics.VCENTER) != 0) {
         // Parsed as (h - height) >> 1; text taller than the box starts above y.
         y += h - height >> 1;
      } else if((anchor & Graphics.BOTTOM) != 0) {
         y += h - height;
      }

      // Only the horizontal anchor bits are passed on, since the vertical placement is already
      // done.
      this.drawStripTiled(g, text, lines, x, y, w, anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT), 0, lines.length);
   }

   /**
    * Draws lineCount lines of a layoutText result from firstLine on, each aligned in the width w
    * by a Graphics horizontal anchor (1 centre, 8 right, else left); lines out of range are blank.
    */
   public final void drawStripTiled(Graphics g, char[] text, short[][] lines, int x, int y, int w, int align, int firstLine, int lineCount) {
      for(int i = firstLine; i < firstLine + lineCount; ++i) {
         // Lines out of range still take their row, so the rows after them keep their places.
         if(i >= 0 && i < lines.length) {
            int left = x;
            if((align & Graphics.HCENTER) != 0) {
               // Parsed as (w - width) >> 1.
               left = x + (w - lines[i][2] >> 1);
            } else if((align & Graphics.RIGHT) != 0) {
               left = x + w - lines[i][2];
            }

            this.drawLine(g, text, lines[i][0], lines[i][1], left, y);
         }

         y += this.lineHeight + this.lineSpacing;
      }

   }

   /** As drawStripTiled, each line lying below its spacing rather than above it. */
   public final void drawStripTiledOffset(Graphics g, char[] text, short[][] lines, int x, int y, int w, int align, int firstLine, int lineCount) {
      this.drawStripTiled(g, text, lines, x, y + this.lineSpacing, w, align, firstLine, lineCount);
   }
}
