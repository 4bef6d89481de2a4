import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** Game B's drawing kit as SlotScreen, LevelScene and the HUD use it. */
public class KitTest {

   private Mid mid;

   @Before
   public void setUp() throws Exception {
      Emu.start("");
      // Images load through the running MIDlet's class.
      this.mid = new Mid();
      GameConfig.load();
   }

   private static HudBar hud() {
      return new HudBar(GameConfig.hudCapsImage, GameConfig.hudFillImage, GameConfig.hudKnobImage, 0, GameConfig.screenWidth, 0, 0);
   }

   @Test
   public void messageSlidesInStaysAndLeaves() {
      SlotScreen slot = new SlotScreen(this.mid, hud(), new ImageStrip(GameConfig.bgImages[0]));
      Label box = slot.messageBox;
      // A new box starts in state 4, the same state it returns to after leaving.
      assertEquals(4, box.state);
      slot.showMessage("Level 3");
      // The rest position centres the text over the grid's width, after the margin.
      int rest = slot.margin + (GameConfig.cellSize * GameConfig.gridCols - box.getTextWidth()) / 2;
      assertTrue(box.x >= GameConfig.screenWidth);
      int ticks = 0;
      int atRest = 0;
      int lastX = box.x;
      while(box.state != 4 && ticks < 200) {
         // x never increases. The box comes in from the right edge, rests, and leaves to the left.
         assertTrue(box.x <= lastX);
         lastX = box.x;
         if(box.x == rest) {
            ++atRest;
         }
         box.step();
         ++ticks;
      }
      assertEquals(4, box.state);
      // The box must hold at its rest position for at least 20 ticks before it leaves.
      assertTrue(atRest >= 20);
      assertTrue(lastX < rest);

      // A static message (beginRound with stopRow > 1) stays until the owner hides it.
      slot.beginRound(0, 0, 3, 0, 1, GameConfig.layouts[1], false);
      assertEquals(1, box.state);
      int x = box.x;
      for(int i = 0; i < 100; ++i) {
         box.step();
      }
      assertEquals(1, box.state);
      assertEquals(x, box.x);
   }

   /** Top and bottom of the n-th run of glyph pixels down column x. */
   private static int[] run(int[] px, int w, int h, int x, int n) {
      int found = -1;
      for(int y = 0; y < h; ++y) {
         // A run starts at a white pixel with no white pixel directly above it, or in the top row.
         // n counts from 0.
         if(px[y * w + x] == 0xffffffff && (y == 0 || px[(y - 1) * w + x] != 0xffffffff) && ++found == n) {
            int end = y;
            while(end + 1 < h && px[(end + 1) * w + x] == 0xffffffff) {
               ++end;
            }
            return new int[]{y, end};
         }
      }
      fail("no run " + n + " at x " + x);
      return null;
   }

   @Test
   public void textBreaksLineUpAsThePanelNeeds() {
      Label text = new Label(GameConfig.fontImage, GameConfig.fontCharWidths, GameConfig.fontCharOffsets, GameConfig.fontLineHeight, GameConfig.fontBaselineOffset, 0, GameConfig.fontSpaceWidth, 0, GameConfig.fontSectionGap);
      // "*" starts a line, "#" only adds the section gap.
      text.setText("1*2*#3");
      assertEquals(3 * text.lineHeight + GameConfig.fontSectionGap, text.height);
      // Every help page fits the panel's five lines and its width.
      for(int i = 0; i < 23; ++i) {
         text.setText(GameConfig.labelTexts[GameConfig.languageIndex][i]);
         assertTrue("page " + (i + 1), text.height <= 5 * text.lineHeight);
         assertTrue("page " + (i + 1), text.width <= GameConfig.boardImage.getWidth() - 8);
      }

      // The score table: each value row sits level with its rank ("*#" in both columns).
      LevelScene scene = new LevelScene(0, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      scene.layout(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      scene.setValues(-1, new int[10], new int[10]);
      scene.setStage(15);
      int w = scene.width;
      int h = scene.height;
      Image image = Image.createImage(w, h);
      scene.render(image.getGraphics());
      int[] px = new int[w * h];
      image.getRGB(px, 0, w, 0, 0, w, h);
      // These columns sit one-seventh of the width in from each side, inside the rank and value
      // columns.
      int rankX = w / 7 + 2;
      int valueX = w - w / 7 - 3;
      for(int row = 0; row < 5; ++row) {
         // The rank column has one more run above its first row, so rank run n + 1 pairs with
         // value run n.
         int[] rank = run(px, w, h, rankX, row + 1);
         int[] value = run(px, w, h, valueX, row);
         // This compares top + bottom, twice the midpoint, within 2, so the midpoints agree to
         // within 1 px.
         assertEquals("row " + row, rank[0] + rank[1], value[0] + value[1], 2);
      }
   }

   /** Pixels of the full fill colour along the middle of the fill bar. */
   private static int filled(HudBar bar) {
      Image image = Image.createImage(GameConfig.screenWidth, bar.height);
      bar.paint(image.getGraphics());
      int[] px = new int[GameConfig.screenWidth];
      // The sampled row is half the fill height up from the bar's bottom edge.
      image.getRGB(px, 0, px.length, 0, bar.height - bar.fillHeight / 2, px.length, 1);
      int n = 0;
      for(int i = 0; i < px.length; ++i) {
         if(px[i] == 0xff50dc50) {
            ++n;
         }
      }
      return n;
   }

   @Test
   public void hudFillsAsProgressRises() {
      HudBar bar = hud();
      bar.setStyles(0, 0, 7, 1);
      bar.layout(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      bar.setMaxValue(10);
      assertEquals(0, filled(bar));
      // The track is the screen width less both caps. At 3 of 10 the fill is track * 3 / 10, give
      // or take 1 px.
      int track = GameConfig.screenWidth - 2 * GameConfig.hudCapsImage.getWidth();
      int[] steps = new int[]{3, 7, 10};
      for(int i = 0; i < steps.length; ++i) {
         bar.setProgress(steps[i]);
         assertEquals(track * steps[i] / 10, filled(bar), 1);
      }
      // Progress never goes back.
      bar.setProgress(4);
      // After reaching 10, a lower value leaves the full track filled.
      assertEquals(track, filled(bar));
   }
}
