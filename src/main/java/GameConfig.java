import javax.microedition.lcdui.Image;

/**
 * Game B's art, fonts, strings, speeds and level tables. The sizes are for a 176x220 portrait
 * screen: a 7x10 board of 16-pixel cells between a 36-pixel header and a 16-pixel HUD.
 */
public final class GameConfig {

   public static int screenWidth = 176;
   public static int screenHeight = 220;
   public static int cellSize = 16;
   // The board: lanes by rows. Mid's saved boards hold gridCols * gridRows cells.
   public static int gridCols = 7;
   public static int gridRows = 10;
   // The header: its bottom overlapRows rows lie in the play viewport; the counters and the piece
   // preview stand counterY down, the counters at x scoreX and timerX.
   public static int overlapRows = 4;
   public static int counterY = 12;
   public static int scoreX = 6;
   public static int timerX = 121;

   // Pixels per tick: the fast fall, the slow fall, one sideways move.
   public static int distanceValue = 8;
   public static int maxStepValue = 2;
   public static int stepValue = 4;
   // The board's ticks per animation step and pixels per tick of falling cells.
   public static int periodValue = 2;
   public static int fallSpeed = 4;
   public static int durationFactor = 20;

   public static int languageIndex = 0;
   // Each "*#" takes two line slots: a heading and five score rows need 11.
   public static int maxLines = 12;

   // Play screen: the header (ReelFrame's image), its preview squares (frames 0-10 stacked), the
   // shade under it, the drop marker and the backdrops, one per ten levels.
   public static Image headerImage;
   public static Image headerFrame;
   public static Image frameShade;
   public static Image markerImage;
   public static Image[] bgImages;
   public static int bgCount = 4;
   // Frames 1-5 bursting, 1-5 at rest, 6 the explosion, 7-10; laid out as Particle's tables say.
   public static Image burstImage;
   public static Image cellsImage;
   public static Image blastImage;
   public static Image specialImage;
   public static Image hudCapsImage;
   public static Image hudFillImage;
   public static Image hudKnobImage;
   // Info panel and menu.
   public static Image boardImage;
   public static Image moreImage;
   public static Image iconImage;
   public static Image cursorImage;
   public static Image frameImage;
   public static Image arrowImage;

   // Fonts, in Label's order.
   private static String glyphs = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789.,:;!?'-()/%+&";
   // Per glyph: 0 x-height, 1 descender, 2 ascender, 3 full height.
   private static String shapes = "2222222222222222222222222202020212232200011002000010222222222201012220333202";
   public static int[] glyphShapes;
   public static Image fontImage;
   public static int[] fontCharWidths;
   public static int[] fontCharOffsets;
   public static int fontLineHeight = 10;
   public static int fontBaselineOffset = 2;
   public static int fontSpaceWidth = 4;
   public static int fontSectionGap = 4;
   public static Image altFontImage;
   public static int[] altCharWidths;
   public static int[] altCharOffsets;
   public static int altLineHeight = 12;
   public static int altBaselineOffset = 2;
   public static int altSpaceWidth = 5;
   public static int altSectionGap = 4;
   // The message box uses the alt font with this gap between lines.
   public static int lineSpacing = 2;

   // [lang][page - 1]; "*" breaks a line, "*#" also leaves a gap.
   public static String[][] labelTexts = new String[][]{{
      "Blocks fall in*threes onto*the board.",
      "Press left and*right to move*the falling blocks.",
      "Hold down to*drop them faster.",
      "If the blocks stack*up to the top,*the game is over.",
      "A bomb explodes*and clears. The*colours next to it*burst into sparks.",
      "Sparks stay where*the colours were.",
      "A spark next to*a star turns into*a star.",
      "A star next to*a gem turns into*a gem.",
      "Gems sink away*and leave room*for more blocks.",
      "Every gem that*sinks fills the bar*at the bottom.",
      "Fill the bar to*finish the level.",
      "Now try it*yourself!",
      "Levels: fill the*bar to reach the*next level.",
      "Endless: play as*long as the board*has room.",
      "Tutorial: learn*the blocks step*by step.",
      "A bomb comes every*few pieces. Place*it well.",
      "Chains clear more*than a single*burst.",
      "Keep the middle*of the board low.",
      "Your game is*saved. Choose*Continue to go on.",
      "Each level brings*more speed and*more colours.",
      "Well done!*Level complete.",
      "Keys:*Left, right: move*Down: drop faster*Right soft key: menu",
      "About*#Version 1.0*#A falling blocks*game for MIDP 2.0"}};
   // [row][lang]; rows 3 and 4 head the two score tables.
   public static String[][] labelStrings = new String[][]{{"Help"}, {"Scores"}, {"Options"}, {"Top scores"}, {"Best times"}};
   // [0] the level word, followed by " N"; [1] the start of the other modes.
   public static String[][] messages = new String[][]{{"Level"}, {"Get ready!"}};
   public static String[] prefixes = new String[]{"Round "};
   public static String[] alertTexts = new String[]{"Game over"};

   // [level] the level goal, [41] the other modes'; layouts: [0] endless, [1..40] levels, [41]
   // tutorial. A board lists lane 0 top to bottom, then lane 1, and so on.
   public static int[] maxValues;
   public static int[][] layouts;
   private static boolean loaded;


   /**
    * Loads the images and builds the tables, once.
    */
   static void load() {
      // A second call keeps the images and tables from the first.
      if(loaded) {
         return;
      }

      headerImage = image("b_header");
      headerFrame = image("b_frame");
      frameShade = image("b_shade");
      markerImage = image("b_marker");
      bgImages = new Image[bgCount];

      int i;
      for(i = 0; i < bgCount; ++i) {
         bgImages[i] = image("b_bg" + i);
      }

      burstImage = image("b_burst");
      cellsImage = image("b_cells");
      blastImage = image("b_blast");
      specialImage = image("b_special");
      hudCapsImage = image("b_caps");
      hudFillImage = image("b_fill");
      hudKnobImage = image("b_knob");
      boardImage = image("b_panel");
      moreImage = image("b_more");
      iconImage = image("b_icons");
      cursorImage = image("b_cursor");
      frameImage = image("b_row");
      arrowImage = image("b_arrows");
      fontImage = image("b_font");
      altFontImage = image("b_font2");
      // Every glyph is a box of the same width, side by side in the font image.
      glyphShapes = new int[glyphs.length()];
      fontCharWidths = new int[glyphs.length()];
      fontCharOffsets = new int[glyphs.length()];
      altCharWidths = new int[glyphs.length()];
      altCharOffsets = new int[glyphs.length()];

      for(i = 0; i < glyphs.length(); ++i) {
         // Subtracting 48 ('0') turns the digit into its shape code 0 to 3.
         glyphShapes[i] = shapes.charAt(i) - 48;
         // Integer division: an image 380 pixels wide over the 76 glyphs gives 5-pixel boxes at
         // offsets 0, 5, 10 and so on, and columns past the last whole box go unused.
         fontCharWidths[i] = fontImage.getWidth() / glyphs.length();
         fontCharOffsets[i] = i * fontCharWidths[i];
         altCharWidths[i] = altFontImage.getWidth() / glyphs.length();
         altCharOffsets[i] = i * altCharWidths[i];
      }

      // Index 0 is endless, 1 to 40 are the levels and 41 is the tutorial; index 0 is never
      // filled, so the endless board starts empty.
      maxValues = new int[42];
      layouts = new int[42][gridCols * gridRows];

      for(i = 0; i < 42; ++i) {
         // Goals rise by two per level: level 1 needs 12, level 40 needs 90, and [41] holds 92.
         maxValues[i] = 10 + 2 * i;
      }

      // Level n starts with 1 + (n - 1) / 10 bottom rows of the colours it plays with, every fifth
      // cell left empty.
      for(i = 1; i <= 40; ++i) {
         // The colour count is capped at 5: levels 1 to 9 use 2, 10 to 19 use 3, 20 to 29 use 4,
         // and 30 to 40 use 5.
         int colours = i / 10 + 2 > 5?5:i / 10 + 2;

         for(int lane = 0; lane < gridCols; ++lane) {
            // Levels 1 to 10 fill row 9 only, and levels 31 to 40 fill rows 6 to 9.
            for(int row = gridRows - 1 - (i - 1) / 10; row < gridRows; ++row) {
               // Level 1, lane 1, row 9 gives (3 + 9 + 1) % 5 = 3, so that cell is filled.
               if((lane * 3 + row + i) % 5 != 0) {
                  // Colours run 1 to colours, and 0 stays empty; cells are stored lane-major, at
                  // lane * gridRows + row.
                  layouts[i][lane * gridRows + row] = 1 + (lane + row + i) % colours;
               }
            }
         }
      }

      // The tutorial's first piece is three bombs, falling into the middle lane between colours.
      int[] tutorial = new int[]{1, 2, 3, 0, 3, 2, 1};

      for(i = 0; i < gridCols; ++i) {
         // The pattern fills the bottom row of each lane, and lane 3 stays empty.
         layouts[41][i * gridRows + gridRows - 1] = tutorial[i];
      }

      loaded = true;
   }

   /**
    * The glyph of the character at index, -1 for a space (and any character the font lacks), -2
    * for "*" (next line) and -3 for "#" (a section gap).
    */
   static int glyphIndex(String text, int index) {
      char c = text.charAt(index);
      // A space is not in glyphs, so indexOf gives the -1 that stands for a space.
      return c == '*'?-2:(c == '#'?-3:glyphs.indexOf(c));
   }

   private static Image image(String name) {
      return ResourceLoader.loadImage(name + ".png");
   }
}
