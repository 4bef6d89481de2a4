/*
 * These tests build a four-by-four board from a short string and load it into a ReelStrip. They
 * land items the way the game does, call settle until it reports rest, and read the board back
 * through setTarget. board() and setTarget use the same layout, so a whole board can be compared
 * with one array. The strip's timing fields are set before setValues, so each test starts from a
 * fully loaded board.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

/** Game B's board: the rules that resolve a landed piece, gravity, the counts, and a saved board. */
public class BoardTest {

   /**
    * Board geometry: LANES lanes of ROWS cells, each CELL pixels, with the top-left corner at (X,
    * Y). A laneLimit is the pixel y of a lane's top cell: Y + ROWS * CELL = 104 when the lane is
    * empty, and Y = 40 when it is full.
    */
   private static final int LANES = 4, ROWS = 4, CELL = 16, X = 8, Y = 40;

   /** Lanes separated by spaces, each from the top row down; A is frame 10. */
   private static int[] board(String lanes) {
      int[] b = new int[LANES * ROWS];
      // Index i is lane i / ROWS, row i % ROWS counted from the top. So "0031 ..." puts 3 at lane
      // 0 row 2 and 1 at lane 0 row 3, the bottom. The string needs exactly LANES * ROWS non-space
      // characters.
      String s = lanes.replace(" ", "");
      for (int i = 0; i < b.length; i++) {
         // Digits give frames 0 to 9 and 'A' gives frame 10; 0 is an empty cell.
         b[i] = s.charAt(i) == 'A' ? 10 : s.charAt(i) - '0';
      }
      return b;
   }

   private static ReelStrip strip(String lanes, Image a, Image b) throws Exception {
      // The paint test shows that frame 2 is drawn from the sheet passed as a and frame 9 from the
      // one passed as b.
      ReelStrip s = new ReelStrip(a, b, a, a, X, Y, LANES, ROWS, CELL, new Mid());
      s.period = 1;
      s.fallSpeed = 5;
      s.ringDelay = 3;
      s.setValues(board(lanes));
      return s;
   }

   private static ReelStrip strip(String lanes) throws Exception {
      // Image.createImage needs a running MIDP host, so a fresh one is started for each strip.
      Emu.start("");
      Image img = Image.createImage(96, 96);
      return strip(lanes, img, img);
   }

   /** Lands one item the way SlotScreen.tryStopReel does. */
   private static void land(ReelStrip s, int lane, int frame) {
      // Takes the free cell directly above the lane's stack, then raises the stack by one
      // cellStep.
      int row = s.rowFor(s.laneLimit[lane] - s.cellStep);
      s.cellGrid[lane][row].frame = frame;
      s.laneLimit[lane] -= s.cellStep;
      // Only gems (frame 10) are counted per lane; the saved-board test expects the same counts
      // after setValues.
      if (frame == 10) {
         s.counts[lane]++;
      }
   }

   private static void settle(ReelStrip s) {
      int ticks = 0;
      while (s.settle()) {
         // settle returns true while anything is still moving; the cap turns a board that never
         // rests into a failure instead of a hang.
         assertTrue("board never comes to rest", ++ticks < 500);
      }
   }

   private static void assertBoard(String lanes, ReelStrip s) {
      int[] out = new int[LANES * ROWS];
      s.setTarget(out);
      assertArrayEquals(board(lanes), out);
   }

   @Test
   public void bombBurstsTheColourGroupsItTouchesAndTheGapCloses() throws Exception {
      ReelStrip s = strip("0031 0001 0000 0012");
      land(s, 2, 8);
      land(s, 2, 5);
      land(s, 2, 5);
      settle(s);
      // The 1s and the 2 touching the bomb burst, the 1 behind them by colour; the 3 and the 1 on
      // the 2 do not. The 5s burst and fall into the bomb's place.
      assertBoard("0037 0007 0077 0017", s);
      // Both lanes end two cells high, so their limits are 40 + 2 * 16 = 72.
      assertEquals(Y + 2 * CELL, s.laneLimit[2]);
      assertEquals(Y + 2 * CELL, s.laneLimit[3]);
      assertEquals(0, s.clearedCells);
      assertEquals(0, s.points);
   }

   @Test
   public void sparksTurnStarsThenGemsAndTheGemsSinkAway() throws Exception {
      ReelStrip s = strip("0007 0077 0000 0031");
      land(s, 2, 9);
      settle(s);
      assertBoard("0009 0099 0009 0031", s);
      assertEquals(0, s.clearedCells);

      land(s, 2, 10);
      settle(s);
      // Four stars turn gems, and those and the landed gem sink: five cells cleared.
      assertBoard("0000 0000 0000 0031", s);
      // Here five cleared cells score 50 points.
      assertEquals(5, s.clearedCells);
      assertEquals(50, s.points);
      for (int lane = 0; lane < 3; lane++) {
         assertEquals(Y + ROWS * CELL, s.laneLimit[lane]);
         assertEquals(0, s.counts[lane]);
      }
      assertEquals(Y + 2 * CELL, s.laneLimit[3]);
   }

   @Test
   public void aGemUnderOtherCellsSinksAndTheyFall() throws Exception {
      ReelStrip s = strip("02A1 0000 0000 0000");
      // Starting at 7 shows that settle adds to clearedCells: one sunk gem makes it 8.
      s.clearedCells = 7;
      land(s, 3, 3);
      settle(s);
      assertBoard("0021 0000 0000 0003", s);
      assertEquals(Y + 2 * CELL, s.laneLimit[0]);
      assertEquals(0, s.counts[0]);
      assertEquals(8, s.clearedCells);
   }

   @Test
   public void aSavedBoardLoadsBackWithItsStacks() throws Exception {
      ReelStrip s = strip("00A1 0000 3A9A 0120");
      assertBoard("00A1 0000 3A9A 0120", s);
      assertEquals(Y + 2 * CELL, s.laneLimit[0]);
      assertEquals(Y + ROWS * CELL, s.laneLimit[1]);
      assertEquals(Y, s.laneLimit[2]);
      // Lane 3 is "0120": its limit is the top of the 1 at row 1, Y + CELL = 56, even though the
      // bottom cell is empty.
      assertEquals(Y + CELL, s.laneLimit[3]);
      assertEquals(1, s.counts[0]);
      assertEquals(2, s.counts[2]);
   }

   @Test
   public void cellsAreDrawnFromTheirSheetsInTheirPlaces() throws Exception {
      Emu.start("");
      Image colours = Image.createImage(96, 96);
      Graphics g = colours.getGraphics();
      g.setColor(0xff0000);
      g.fillRect(0, 0, 96, 96);
      Image specials = Image.createImage(96, 96);
      g = specials.getGraphics();
      g.setColor(0x0000ff);
      g.fillRect(0, 0, 96, 96);
      ReelStrip s = strip("0002 0009 0000 0000", colours, specials);
      Image screen = Image.createImage(176, 220);
      s.paint(screen.getGraphics());
      int[] px = new int[1];
      // Middle of the bottom row: 40 + 3 * 16 + 8 = 96. Each sample below is taken at a lane's
      // centre, X + lane * CELL + 8.
      int rowY = Y + 3 * CELL + 8;
      screen.getRGB(px, 0, 1, X + 8, rowY, 1, 1);
      // Masking drops the alpha byte; lane 2 is empty, so its pixel keeps the white of a new
      // mutable image.
      assertEquals(0xff0000, px[0] & 0xffffff);
      screen.getRGB(px, 0, 1, X + CELL + 8, rowY, 1, 1);
      assertEquals(0x0000ff, px[0] & 0xffffff);
      screen.getRGB(px, 0, 1, X + 2 * CELL + 8, rowY, 1, 1);
      assertEquals(0xffffff, px[0] & 0xffffff);
   }
}
