/**
 * Holds one item's float position, table row (frame), anchor column (state) and tick, plus static
 * lookup tables. ReelGrid.drawItem reads the tables by frame and anchor column to place each item,
 * clip its cell and offset the sprite sheet; the tables are data only, with no logic here.
 */
public final class Particle {

   /**
    * nextFrames and changeStates are indexed by frame; the other tables by frame, then by anchor,
    * and give pixel values for clipping one cell out of a sprite sheet.
    */
   public static final int[] nextFrames = new int[]{0, 7, 7, 7, 7, 7, 0, 9, 0, 10, 10};
   public static final int[] changeStates = new int[]{0, 0, 0, 0, 0, 0, 4, 5, 0, 0, 0};
   /**
    * Rows 1 to 5 share the same anchors and clip sizes and differ only in drawOffsetY, which moves
    * down 24 per row (17 in the last column).
    */
   public static final int[][] anchorX = new int[][]{{0, 0, 0, 0, 0, 0, 0}, {2, 3, 5, 0, 0, 0, 1}, {2, 3, 5, 0, 0, 0, 1}, {2, 3, 5, 0, 0, 0, 1}, {2, 3, 5, 0, 0, 0, 1}, {2, 3, 5, 0, 0, 0, 1}, {0, 7, 9, 15, 20, 0, 0}, {0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0}};
   public static final int[][] anchorY = new int[][]{{0, 0, 0, 0, 0, 0, 0}, {1, 2, 4, 0, 0, 0, 1}, {1, 2, 4, 0, 0, 0, 1}, {1, 2, 4, 0, 0, 0, 1}, {1, 2, 4, 0, 0, 0, 1}, {1, 2, 4, 0, 0, 0, 1}, {1, 5, 12, 17, 17, 0, 0}, {0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0}};
   public static final int[][] clipWidths = new int[][]{{0, 0, 0, 0, 0, 0, 0}, {20, 22, 26, 0, 0, 0, 17}, {20, 22, 26, 0, 0, 0, 17}, {20, 22, 26, 0, 0, 0, 17}, {20, 22, 26, 0, 0, 0, 17}, {20, 22, 26, 0, 0, 0, 17}, {16, 30, 34, 45, 56, 0, 0}, {16, 16, 16, 16, 16, 16, 16}, {16, 16, 16, 16, 16, 16, 16}, {16, 16, 16, 16, 16, 16, 16}, {16, 16, 16, 16, 16, 16, 16}};
   public static final int[][] clipHeights = new int[][]{{0, 0, 0, 0, 0, 0, 0}, {18, 20, 24, 0, 0, 0, 17}, {18, 20, 24, 0, 0, 0, 17}, {18, 20, 24, 0, 0, 0, 17}, {18, 20, 24, 0, 0, 0, 17}, {18, 20, 24, 0, 0, 0, 17}, {18, 25, 40, 49, 50, 0, 0}, {16, 16, 16, 16, 16, 16, 16}, {16, 16, 16, 16, 16, 16, 16}, {16, 16, 16, 16, 16, 16, 16}, {16, 16, 16, 16, 16, 16, 16}};
   /**
    * Rows 7 to 10 step 16 to the right per column; drawOffsetY steps them down 16 per row from row
    * 8.
    */
   public static final int[][] drawOffsetX = new int[][]{{0, 0, 0, 0, 0, 0, 0}, {0, 20, 42, 0, 0, 0, 0}, {0, 20, 42, 0, 0, 0, 0}, {0, 20, 42, 0, 0, 0, 0}, {0, 20, 42, 0, 0, 0, 0}, {0, 20, 42, 0, 0, 0, 0}, {0, 16, 46, 80, 125, 0, 0}, {0, 16, 32, 48, 64, 80, 0}, {0, 16, 32, 48, 64, 80, 0}, {0, 16, 32, 48, 64, 80, 0}, {0, 16, 32, 48, 64, 80, 0}};
   public static final int[][] drawOffsetY = new int[][]{{0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0}, {24, 24, 24, 0, 0, 0, 17}, {48, 48, 48, 0, 0, 0, 34}, {72, 72, 72, 0, 0, 0, 51}, {96, 96, 96, 0, 0, 0, 68}, {0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0}, {16, 16, 16, 16, 16, 16, 16}, {32, 32, 32, 32, 32, 32, 32}, {48, 48, 48, 48, 48, 48, 48}};
   public float x;
   public float y;
   /**
    * Row into every table; in drawItem frames below 6 use the low sheet and frames above 7 take
    * their column from ReelGrid.shapeIndex instead of state.
    */
   public int frame;
   public int state;
   public int tick;


   public Particle(float x, float y, int frame, int state) {
      this.x = x;
      this.y = y;
      this.frame = 0;
      this.state = state;
      this.tick = 0;
   }
}
