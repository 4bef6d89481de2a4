import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
	public static Screen currentScreen = null;
	public static byte state = 0;
	private static byte menuId = 0;
	public static byte gameMode = 0;
	public static byte subState = 0;
	private int[] circleSize = new int[2];
	private int[] circleSizeB = new int[2];
	private static int glowColor = -16711936;
	private static int[][] glowPixels = new int[2][];
	private static int[] fadePixels;
	private static Image logoImage;
	private static int logoX;
	private static int logoY;
	private static int logoHeight;
	private static int logoWidth = 85;
	private static long introStepTime;
	private static int introStep = 0;
	private static int fadeColor = -16777216;
	private static int ringColor = -6951677;
	private static int ringCenterX = 43;
	private static int ringCenterY = 23;
	private static Image plsImage;
	public static int angleOffset = 0;
	private static int stripeColorA = -256;
	private static int stripeColorB = -806399;
	private static int stripeColorC = 15955237;
	private static int stripeColorD = 16757283;
	private static int stripeColorE = 2487215;
	private static int stripeColorF = 2359280;
	private static int stripeColorG = 12458495;
	private static int stripeColorH = 16458751;
	public static long timestamp;
	public static String[] langStrings;
	// Keypad character table, one group per key separated by '^'
	public static InputHandler input = new InputHandler("0^1^ABC2^DEF3^GHI4^JKL5^MNO\u00d16^PQRS7^TUV8^WXYZ9^*^#");
	private static Image menuBackground;
	private static Image titleImage;
	private static SpriteSheet arrowSprite;
	private static SpriteSheet menuCharacterSprite;
	private static String menuMusicFile = "m_music.mid";
	private static int menuMusicId;
	private static boolean menuMusicLoaded = false;
	private static String gameMusicFile = "g_music.mid";
	private static int gameMusicId;
	private static boolean gameMusicLoaded = false;
	private static String starImageFile = "star.png";
	private static Image starImage;
	private static byte menuFlags = 0;
	public static short[][] menuTable = { { 10, 66, 11, 12, 13, 14, 15, 16 }, { 18, 17 }, { 20, 21 }, Mid.languageMenu,
			{ 22, 23 }, { 26, 27, 9, 76 }, { 24, 25 }, { 32, 20, 33 }, { 22, 23 } };
	private static short[] menuItems;
	private int menuTop = 0;
	private int menuBottom = 0;
	private int menuCursor = 0;
	private byte[] savedMenu = new byte[4];
	private byte[] savedFlags = new byte[4];
	private byte[] savedCursor = new byte[4];
	private int menuDepth = -1;
	private static int headerHeight = 20;
	private static int menuRows;
	private static int contentTop = 0 + headerHeight;
	private static int contentHeight = 205 - contentTop - 16;
	private static int menuStartY;
	private int rowGap = 10;
	private static int arrowHeight;
	public static int loadProgress = 0;
	public static int loadTotal = 0;
	public static boolean loading = false;
	private static World world;
	static int characterAnim;
	static int characterHop;
	static int leftHop;
	static int middleHop;
	static int rightHop;
	private StringBuffer scoreBuffer;
	private int shakeX;
	private int shakeY;
	static long stateStartTime;
	static Random random = new Random(System.currentTimeMillis());
	static Image gameBackground;
	private int lastFocusX;
	private int lastFocusY;
	public static boolean overlayShown;
	public static String resultText;
	public static String resultTitle;
	static boolean started;
	static boolean firstEntry = true;
	private static int bubbleX = 0;
	private static int bubbleY = 0;
	private static int bubbleFrame = 0;
	static StringBuffer tmpBuffer;
	private static long nextBubbleTime = 0L;
	private int[] waveX0;
	private int[] waveX1;
	private int[] waveX2;
	public static BitmapFont font;
	private static BitmapFont fontSmall;
	public static SpriteSheet bubbleItemsSprite;
	private static byte[] blueBubbleData;
	public static Image blueBubbleImage;
	private boolean menuLoaded;
	// RGB triples; row 0 holds the source palette, the other rows the recolouring targets
	static final short[][] paletteTable = { { 0, 0, 0, 1, 69, 180, 35, 108, 225, 63, 135, 251, 100, 159, 255, 109, 164, 255, 208, 226, 255, 238, 238, 238 },
			{ 0, 0, 0, 1, 118, 1, 0, 122, 0, 1, 169, 1, 11, 215, 10, 29, 227, 28, 167, 255, 165, 238, 238, 238 },
			{ 0, 0, 0, 235, 3, 223, 255, 60, 255, 255, 111, 255, 255, 124, 255, 255, 164, 255, 255, 215, 255, 238, 238, 238 },
			{ 0, 0, 0, 180, 1, 15, 221, 27, 44, 251, 63, 78, 255, 100, 112, 255, 109, 120, 255, 159, 167, 238, 238, 238 },
			{ 0, 0, 0, 167, 77, 0, 213, 105, 5, 238, 128, 12, 255, 192, 66, 255, 197, 75, 255, 227, 138, 238, 238, 238 },
			{ 0, 0, 0, 161, 178, 0, 201, 222, 0, 236, 255, 57, 240, 255, 97, 241, 255, 107, 250, 255, 203, 238, 238, 238 },
			{ 0, 0, 0, 110, 110, 110, 131, 131, 131, 168, 168, 168, 186, 186, 186, 190, 190, 190, 234, 234, 234, 238, 238, 238 } };
	private static SpriteSheet characterSprite;
	private static SpriteSheet coinSprite;
	public static SpriteSheet explosionSprite;
	private static SpriteSheet displaySprite;
	public static SpriteSheet bomcolosSprite;
	public static Image[] bubbleImages;
	public static int resultFrame;
	public static int paletteCount = paletteTable.length;
	private static int paletteWidth = paletteTable[0].length;
	private boolean assetsLoaded;
	private static Image offscreenImage = null;
	private static Graphics offscreenGraphics = null;
	private static Image winBackground;
	private static SpriteSheet charwinSprite;
	private static SpriteSheet charwinSprite2;
	private static String[] charwinFiles = { "win10.ajo", "win20.ajo", "win30.ajo" };
	private boolean painted;
	private boolean needsRedraw;
	public static long gameTime = 0L;
	public static long tickTime = 0L;
	private static long transitionDeadline = 0L;
	public static boolean skipResume = false;
	private int cheatIndex;
	public static boolean cheatActive = false;
	private char[] cheatCode;
	public static boolean running = false;
	public static boolean repaintDue = false;
	private static long lastSoundTime = 0L;
	private static long totalElapsed = 0L;
	public static long lastFrameTime;
	public static int accumulator;
	public static boolean spinReady;
	private static int[] crcTable;
	static String[] highScoreStrings;
	public static ScoreEntry[] scoreEntries;
	public static int playerRank;
	public static ScoreEntry[] serverEntries;
	private static int serverRank;
	private int padding;
	private int gap;
	private int rowHeight;
	private int listX;
	private int listY;
	private int listWidth;
	private int listHeight;
	private int[] rowHeights;
	private int contentHeightTotal;
	private int rowSpacing;
	private int scrollMode;
	private int scrollDir;
	private boolean highlightSelected;
	private int selectedRow;
	private int firstVisibleRow;
	private int lastVisibleRow;
	private int scrollOffset;
	public static MenuItem[] serverOptions;
	public static int selectedOption;
	private static boolean eventWindowOpen = true;
	private static Notice[] notices;

	static final void resetState() {
		GameCanvas.leftHop = 0;
		GameCanvas.middleHop = 0;
		GameCanvas.rightHop = 0;
		GameCanvas.characterHop = 0;
		GameCanvas.characterAnim = 0;
		setCharacterAnim(0);
		World.lightningUntil = -10000L;
		World.shakeUntil = -10000L;
		World.lastC = -10000L;

		if (GameCanvas.world != null) {
			if (GameCanvas.world.timers != null) {
				for (int i = 0; i < GameCanvas.world.timerCount; i++) {
					GameCanvas.world.timers[i] = -10000L;
				}
			}

			GameCanvas.world.aimCell = 0;
		}
	}

	static final void setCharacterAnim(int mode) {
		if (mode == 6) {
			GameCanvas.characterAnim = mode;

			if (GameCanvas.firstEntry) {
				GameCanvas.stateStartTime = GameCanvas.gameTime;
				GameCanvas.firstEntry = false;
			}
		} else if (mode == 5) {
			GameCanvas.characterAnim = mode;
		} else {
			if ((GameCanvas.characterAnim != 6) && (GameCanvas.characterAnim != 5)) {
				GameCanvas.characterAnim = mode;

				GameCanvas.stateStartTime = GameCanvas.gameTime;
			}
		}
	}

	static String formatLangString(int langIndex, int number, String text) {

		String result = langStrings[langIndex];
		result = replaceAll(result, "$0", Integer.toString(number));
		return replaceAll(result, "$1", text);
	}

	private static void drawCharacter(Graphics g) {
		int x = World.positions[World.positions.length - 2];
		int y = World.positions[World.positions.length - 1];
		int dir = x > 88 ? 0 : 1;
		switch (characterAnim) {
		case 5:

			characterSprite.drawFrame(g, 31, x - 12, y + (leftHop >> 10), (byte) 0);
			characterSprite.drawFrame(g, 32, x - 5, y + (middleHop >> 10), (byte) 0);
			characterSprite.drawFrame(g, 33, x + 5, y + (rightHop >> 10), (byte) 0);
			characterSprite.drawAnimated(g, 5, GameCanvas.gameTime, x, y + (characterHop >> 10), (byte) dir, true);

			break;

		case 6:

			characterSprite.drawAnimated(g, 6, GameCanvas.gameTime, x, y, (byte) dir, true);

			break;

		default:

			characterSprite.drawAnimated(g, characterAnim, GameCanvas.gameTime, x, y, (byte) dir, true);

			break;
		}

	}

	private static void drawBubbleBackground(Graphics g) {
		if (nextBubbleTime < gameTime) {
			nextBubbleTime = gameTime + 100L;
			if (gameBackground != null) {
				offscreenGraphics.drawImage(gameBackground, 0, 0, 20);
			}
			int frame = bubbleFrame;
			for (int i = World.positions.length - 2; i >= 0; i -= 2) {
				bubbleX = 0 + World.positions[i] - 6;
				bubbleY = 0 + World.positions[i + 1] - 6;
				frame = (frame + 1) % 5;
				coinSprite.drawFrame(offscreenGraphics, frame, bubbleX, bubbleY, (byte) 0);
			}
			bubbleFrame = (bubbleFrame + 1) % 5;
		}
		g.drawImage(offscreenImage, 0, 0, 0);
	}

	// Drawing pipeline
	private void drawStatusBar(Graphics g) {

		g.setClip(0, 0, 176, displaySprite.frameHeight(0));
		switch (World.goalType) {
		default:
			break;
		case 0: {
			displaySprite.drawFrame(g, 0, 0, 0, (byte) 0);
			displaySprite.drawFrame(g, World.frame + 3, 4, 4, (byte) 0);
			String lives = (World.shotLimit - World.shotsFired) > 0 ? Integer.toString(World.shotLimit - World.shotsFired)
					: Integer.toString(0);
			font.drawText(g, lives, 35, 4, 24);
			break;
		}
		case 1: {
			displaySprite.drawFrame(g, 2, 0, 0, (byte) 0);

			String time = null;
			long timeLeft = World.timerMs - (gameTime - World.timerStart);
			time = (0L < timeLeft) ? Integer.toString(World.timerMs - (int) (gameTime - World.timerStart) >> 10)
					: Integer.toString(0);
			font.drawText(g, time, 35, 4, 24);
			break;
		}
		case 2: {
			displaySprite.drawFrame(g, 1, 0, 0, (byte) 0);
			break;
		}
		case 3: {
			displaySprite.drawFrame(g, 0, 0, 0, (byte) 0);
			String count = null;
			count = ((World.targetScore - World.score) > 0L) ? Integer.toString((int) (World.targetScore - World.score))
					: Integer.toString(0);
			font.drawText(g, count, 35, 4, 24);
			break;
		}
		}

		this.scoreBuffer.delete(0, this.scoreBuffer.length());
		int n = 100000;
		if (World.score == 0) {
			this.scoreBuffer.append("000000");
		} else {
			while (World.score / n == 0) {
				n /= 10;
				this.scoreBuffer.append("0");
			}
			this.scoreBuffer.append(World.score);
		}
		font.drawText(g, this.scoreBuffer.toString(), 126, 3, 20);
		Effect.drawIcon(g, 88, 8, world.nextKind);
		this.scoreBuffer.delete(0, this.scoreBuffer.length());
		this.scoreBuffer.append("x");
		this.scoreBuffer.append(World.lives);
		font.drawText(g, this.scoreBuffer.toString(), 61, 3, 20);
		g.setClip(0, 0, 176, 205);
	}

	private static void drawPickups(Graphics g)

	{
		for (int i = 0; i < GameCanvas.world.timerCount; i++) {
			if (GameCanvas.world.timers[i] < GameCanvas.gameTime) {
				continue;
			}

			// blink during the last five seconds
			if (GameCanvas.world.timers[i] - 5000L < GameCanvas.gameTime && (GameCanvas.gameTime / 500L & 1L) != 1L) {
				continue;
			}

			int j = i << 1;
			int x = GameCanvas.world.timerPos[j] - (coinSprite.frameWidth(0) >> 1);

			int y = GameCanvas.world.timerPos[j + 1] - (coinSprite.frameHeight(0) >> 1);
			coinSprite.drawFrame(g, 0, x, y, (byte) 0);
		}
	}

	private static void drawEffects(Graphics g, boolean updatePositions) {
		for (Effect effect = World.effectHead; effect != null; effect = effect.prev) {

			effect.render(g, updatePositions);
		}
	}

	private static void drawTextOverlay(Graphics g) {
		g.setClip(0, 0, 176, 205);

		if (world.hudY > 0) {
			font.drawTextBox(g, world.hudLabel, world.hudX, world.hudY, world.hudWidth, 205, 17);
		}

		for (int i = 0; i < 5; i++) {
			int x = world.labelX[i];
			int y = world.labelY[i];

			if (y <= 0) {
				continue;
			}

			if (y <= 51 && (205 / y & 1) != 1) {
				continue;
			}

			font.drawText(g, world.labels[i].toString(), x, y, 33);
		}

		if (world.summaryY > 0) {
			font.drawText(g, world.summary.toString(), world.summaryX, world.summaryY, 33);
		}
	}

	public GameCanvas()

	{
		this.scoreBuffer = new StringBuffer();
		this.shakeX = 0;
		this.shakeY = 0;
		this.waveX0 = new int[205];
		this.waveX1 = new int[205];
		this.waveX2 = new int[205];
		this.menuLoaded = false;
		this.assetsLoaded = false;
		this.painted = false;
		this.needsRedraw = true;
		this.cheatIndex = 0;
		this.cheatCode = new char[] { '9', '7', '1', '0', '3' };
		this.padding = 8;
		this.gap = 2;
		this.rowHeight = this.padding + (this.gap << 1);
		this.scrollDir = -1;
		this.scrollOffset = -1;

		super.setFullScreenMode(true);
		GameCanvas.gameMode = 0;
		GameCanvas.state = 0;
		GameCanvas.menuId = 0;
	}

	public final void repaintLoading() {
		if (GameCanvas.loading) {
			this.repaint();
			this.serviceRepaints();
			GameCanvas.loadProgress++;
		}
	}

	// Asset loading & unloading routines
	public final void loadMenuAssets() {
		input.reset();

		if (this.menuLoaded) {
			return;
		}

		GameCanvas.loading = true;
		GameCanvas.loadTotal = 6;
		GameCanvas.loadProgress = 0;
		this.repaintLoading();
		ResourceLoader.get();
		this.repaintLoading();
		GameCanvas.menuBackground = loadImage("m_bg.png");
		ResourceLoader.get();
		this.repaintLoading();

		if (!menuMusicLoaded) {
			menuMusicId = SoundPlayer.get().load(menuMusicFile);
		}
		GameCanvas.lastSoundTime = 0L;
		ResourceLoader.get();
		GameCanvas.titleImage = loadImage("m_ti.png");
		ResourceLoader.get();
		this.repaintLoading();
		menuCharacterSprite = new SpriteSheet(readBytes("m_cha.ajo"), 0);
		ResourceLoader.get();
		this.repaintLoading();
		GameCanvas.loadProgress = GameCanvas.loadTotal;
		this.repaintLoading();
		this.menuLoaded = true;
		GameCanvas.loading = false;
	}

	public final void loadGameAssets() {
		input.reset();

		if (this.assetsLoaded) {
			return;
		}

		GameCanvas.loading = true;
		GameCanvas.loadTotal = 10;
		GameCanvas.loadProgress = 0;

		this.repaintLoading();
		ResourceLoader.get();
		this.repaintLoading();
		characterSprite = new SpriteSheet(readBytes("character.ajo"), 0);
		ResourceLoader.get();
		this.repaintLoading();
		coinSprite = new SpriteSheet(readBytes("waycoins.ajo"), 0);
		ResourceLoader.get();
		this.repaintLoading();
		explosionSprite = new SpriteSheet(readBytes("explosions.aej"), 6750, false);
		ResourceLoader.get();
		this.repaintLoading();
		displaySprite = new SpriteSheet(readBytes("display.ajo"), 0);
		ResourceLoader.get();
		this.repaintLoading();
		bomcolosSprite = new SpriteSheet(readBytes("bomcolos.ajo"), 0);
		ResourceLoader.get();
		this.repaintLoading();
		offscreenImage = Image.createImage(176, 205);

		if (offscreenGraphics == null) {
			offscreenGraphics = offscreenImage.getGraphics();
		}

		this.repaintLoading();

		if (!gameMusicLoaded) {
			gameMusicId = SoundPlayer.get().load(gameMusicFile);
		}

		GameCanvas.lastSoundTime = 0L;
		ResourceLoader.get();
		this.repaintLoading();

		GameCanvas.bubbleImages = new Image[paletteCount];
		GameCanvas.bubbleImages[0] = GameCanvas.blueBubbleImage;
		repaintLoading();
		// Each row: palette index in the PNG followed by the new RGB value
		short[][] paletteMap = new short[paletteWidth / 3][4];
		for (int i = 1; i < paletteCount; i++) {
			int j = 0;
			for (int k = 0; k < paletteWidth;) {
				paletteMap[j][0] = findPaletteIndex(GameCanvas.blueBubbleData, new short[] { paletteTable[0][k],
						paletteTable[0][k + 1], paletteTable[0][k + 2] });
				paletteMap[j][1] = paletteTable[i][k];
				paletteMap[j][2] = paletteTable[i][k + 1];
				paletteMap[j][3] = paletteTable[i][k + 2];
				k += 3;
				j++;
			}
			byte[] recolored = recolorPalette(GameCanvas.blueBubbleData, paletteMap);
			if (recolored != null) {
				GameCanvas.bubbleImages[i] = Image.createImage(recolored, 0, recolored.length);
			}
		}
		GameCanvas.loadProgress = GameCanvas.loadTotal;
		this.repaintLoading();
		this.assetsLoaded = true;
		GameCanvas.loading = false;
	}

	// Looks up an RGB triple in the PLTE chunk of a PNG file, -1 if absent
	private static short findPaletteIndex(byte[] png, short[] rgb) {
		int pos = 8;
		while (pos < png.length) {
			int length = (png[pos] << 24) + (png[pos + 1] << 16) + (png[pos + 2] << 8) + (png[pos + 3] & 0xff);
			if (png[pos + 4] == 80 && png[pos + 5] == 76 && png[pos + 6] == 84 && png[pos + 7] == 69) {
				int start = pos + 8;
				int at = 0;
				int offset = 0;
				while (offset + 2 < length) {
					at = start + offset;
					if (png[at] == (byte) rgb[0] && png[at + 1] == (byte) rgb[1] && png[at + 2] == (byte) rgb[2]) {
						return (short) (offset / 3);
					}
					offset += 3;
				}
			}
			pos = pos + 8 + length + 4;
		}
		return -1;
	}

	// Copies a PNG, rewrites palette entries and recomputes the PLTE chunk CRC; null without a PLTE chunk
	private static byte[] recolorPalette(byte[] png, short[][] paletteMap) {
		byte[] copy = new byte[png.length];
		System.arraycopy(png, 0, copy, 0, png.length);
		int pos = 8;
		while (pos < copy.length) {
			int length = (copy[pos] << 24) + (copy[pos + 1] << 16) + (copy[pos + 2] << 8) + (copy[pos + 3] & 0xff);
			if (copy[pos + 4] != 80 || copy[pos + 5] != 76 || copy[pos + 6] != 84 || copy[pos + 7] != 69) {
				pos = pos + 8 + length + 4;
				continue;
			}
			int start = pos + 8;
			for (int k = 0; k < paletteMap.length; k++) {
				int at = start + paletteMap[k][0] * 3;
				copy[at] = (byte) paletteMap[k][1];
				copy[at + 1] = (byte) paletteMap[k][2];
				copy[at + 2] = (byte) paletteMap[k][3];
			}
			int remaining = length + 4;
			int index = pos + 4;
			if (crcTable == null) {
				crcTable = new int[256];
				for (int n = 0; n < 256; n++) {
					int c = n;
					int bit = 8;
					while (--bit >= 0) {
						if ((c & 1) != 0) {
							c = 0xedb88320 ^ c >>> 1;
							continue;
						}
						c >>>= 1;
					}
					crcTable[n] = c;
				}
			}
			int crc = -1;
			while (--remaining >= 0) {
				crc = crcTable[(crc ^ copy[index++]) & 0xff] ^ crc >>> 8;
			}
			long value = ~crc & 0xffffffffL;
			int crcPos = pos + 8 + length;
			copy[crcPos] = (byte) ((value & ~0xffffffL) >> 24);
			copy[crcPos + 1] = (byte) ((value & 0xff0000L) >> 16);
			copy[crcPos + 2] = (byte) ((value & 0xff00L) >> 8);
			copy[crcPos + 3] = (byte) (value & 0xffL);
			return copy;
		}
		return null;
	}

	public final void unloadGameAssets() {
		characterSprite = null;
		coinSprite = null;
		explosionSprite = null;
		displaySprite = null;
		offscreenImage = null;
		offscreenGraphics = null;
		for (int i = 0; i < bubbleImages.length - 1; i++) {
			bubbleImages[i] = null;
		}
		bubbleImages = null;
		System.gc();
		this.assetsLoaded = false;
	}

	public final void loadWinAssets() {
		input.reset();
		GameCanvas.loading = true;
		GameCanvas.loadTotal = 3;
		GameCanvas.loadProgress = 0;
		this.repaintLoading();
		ResourceLoader.get();
		this.repaintLoading();
		GameCanvas.winBackground = loadImage("g_w_pf.png");
		ResourceLoader.get();
		this.repaintLoading();
		GameCanvas.charwinSprite = new SpriteSheet(readBytes("charwin.ajo"), 0);
		ResourceLoader.get();
		this.repaintLoading();
		GameCanvas.loadProgress = GameCanvas.loadTotal;
		this.repaintLoading();
		GameCanvas.loading = false;
	}

	public static void unloadWinAssets() {
		GameCanvas.winBackground = null;
		GameCanvas.charwinSprite = null;
	}

	public final void loadCharwinAssets(int index) {
		GameCanvas.loading = true;
		GameCanvas.loadTotal = 3;
		GameCanvas.loadProgress = 0;
		this.repaintLoading();
		ResourceLoader.get();
		this.repaintLoading();
		GameCanvas.winBackground = loadImage("g_w_pf.png");
		ResourceLoader.get();
		this.repaintLoading();
		GameCanvas.charwinSprite2 = new SpriteSheet(readBytes(GameCanvas.charwinFiles[index]), 0);
		ResourceLoader.get();
		this.repaintLoading();
		GameCanvas.loadProgress = GameCanvas.loadTotal;
		this.repaintLoading();
		GameCanvas.loading = false;
	}

	public static void unloadCharwinAssets() {
		GameCanvas.winBackground = null;
		GameCanvas.charwinSprite2 = null;
	}

	// Internationalization helpers
	private static void loadLanguage(int idx, boolean flag) {
		Mid.languageIndex = idx;
		Mid.saveUserData();
		langStrings = readLines("lang" + Mid.localeCodes[Mid.languageIndex] + ".dat");
		highScoreStrings = readLines("highscores" + Mid.localeCodes[Mid.languageIndex] + ".dat");
	}

	private static String replaceAll(String text, String target, String replacement) {
		if (text.length() == 0) {
			return text;
		}

		int targetLength;

		if ((targetLength = target.length()) == 0) {
			return text;
		}

		StringBuffer result = new StringBuffer();
		int index;

		for (index = text.indexOf(target); index != -1; index = text.indexOf(target)) {
			if (index != 0) {
				result.append(text.substring(0, index - targetLength + target.length()) + replacement);
			} else {
				result.append(replacement);
			}

			text = text.substring(index + targetLength);
		}

		result.append(text);
		return result.toString();
	}

	private static String[] readLines(String path) {
		try {
			byte[] data = ResourceLoader.get().readBytes(path);
			Vector lines = new Vector();
			ByteArrayInputStream in = new ByteArrayInputStream(data);
			ByteArrayOutputStream line = new ByteArrayOutputStream();

			for (int c = in.read(); c != -1; c = in.read()) {
				if (c != 10) {
					line.write(c);
				}

				if (c == 10) {
					lines.addElement(new String(line.toByteArray(), "UTF-8"));
					line.reset();
				}
			}
			if (line.size() > 0) {
				lines.addElement(new String(line.toByteArray(), "UTF-8"));
			}

			String[] result = new String[lines.size()];

			for (int i = 0; i < lines.size(); i++) {
				result[i] = (String) lines.elementAt(i);
				result[i] = replaceAll(result[i], "^", "\n");

				if (result[i].endsWith("\r")) {
					result[i] = result[i].substring(0, result[i].length() - 1);
				}
			}

			return result;
		} catch (Exception ex) {
			return null;
		}
	}

	public static final byte[] readBytes(String path) {
		byte[] out = null;
		int retry = 0;

		while (retry < 10) {
			try {
				out = ResourceLoader.get().readBytes(path);
			} catch (Error err) {
				pauseBriefly();
				++retry;
				continue;
			} catch (Exception ex) {
				pauseBriefly();
				++retry;
				continue;
			}
			break;
		}
		return out;
	}

	static final Image loadImage(String path) {
		Image img = null;
		int retry = 0;

		while (retry < 10) {
			try {
				ResourceLoader.get();
				img = ResourceLoader.loadImage(path);
			} catch (Error err) {
				pauseBriefly();
				++retry;
				continue;
			} catch (Exception ex) {
				pauseBriefly();
				++retry;
				continue;
			}
			break;
		}
		return img;
	}

	private static void pauseBriefly() {
		System.gc();
		try {
			Thread.sleep(50L);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void showNotify() {
		GameCanvas.input.reset();
		if (Mid.mainCanvas != null && GameCanvas.world != null && GameCanvas.gameMode == 2) {
			World.suspend();
		}
	}

	public final void hideNotify() {
		GameCanvas.input.reset();
		if (Mid.mainCanvas != null && GameCanvas.world != null && GameCanvas.gameMode == 2) {
			World.suspend();
		}
	}

	// Paint routine for the canvas
	public final void paint(Graphics g)

	{
		if (!GameCanvas.running) {

			g.setColor(-16777216);
			g.setColor(-16777216);
			g.fillRect(0, 0, 176, 205);

			return;
		}

		if (GameCanvas.loading) {

			SoundPlayer.get().stop();
			g.setColor(-16777216);
			g.fillRect(0, 0, 176, 205);

			g.setColor(-26368);

			g.fillRect(4, 199, 168, 4);

			g.setColor(-16777216);

			g.fillRect(5, 200, 166, 2);
			g.setColor(-26368);

			g.fillRect(5, 200, loadProgress * 166 / loadTotal, 2);

			return;
		}

		if (currentScreen != null) {
			Screen screen = currentScreen;

			g.setClip(0, 0, 176, 205);

			if (screen.mode == 0) {
				g.setColor(-16777216);

				if (screen.type == 9) {
					g.setClip(0, 0, screen.owner.getWidth(), screen.owner.getHeight());
					g.fillRect(0, 0, screen.owner.getWidth(), screen.owner.getHeight());
				} else {
					g.fillRect(0, 0, 176, 205);
				}
			} else {
				drawMenuBackground(g);
			}

			if (screen.title != null && !screen.title.equals("") && screen.type != 9) {
				g.setClip(0, 0, 176, 205);
				g.setColor(-12375033);
				g.fillRect(0, 0, 176, 12);
				g.setColor(-1521393);
				g.drawLine(0, 12, 176, 12);

				screen.font.drawTextBox(g, screen.title, 0, 0, 176, 12, 3);
			}

			g.setClip(screen.clipX, screen.clipY, screen.clipW, screen.clipH);

			switch (screen.type) {
			case 0:

			case 1:

			case 2:

				if (screen.scrolling) {
					screen.font.drawStripTiled(g, screen.strip, screen.textLines, screen.clipX,
							screen.clipY + 2 - screen.scrollPos % (screen.font.lineHeight + screen.font.lineSpacing),
							screen.clipW, 1, screen.scrollPos / (screen.font.lineHeight + screen.font.lineSpacing),
							screen.visibleLines + 2);
					break;
				}

				screen.font.drawStrip(g, screen.strip, screen.clipX, screen.clipY, screen.clipW, screen.clipH, 3);
				break;

			case 3:

			case 8:
				screen.font.drawStrip(g, screen.strip, screen.clipX, screen.clipY + (screen.font.lineSpacing >> 1),
						screen.clipW, screen.clipH, 17);
				break;

			case 4:

			case 5:

			case 7:
				screen.owner.drawList(g);
				break;

			case 6:
				screen.font.drawStripTiledOffset(g, screen.strip, screen.textLines, screen.clipX,
						screen.clipY - screen.scrollPos % (screen.font.lineHeight + screen.font.lineSpacing),
						screen.clipW, 1, screen.scrollPos / (screen.font.lineHeight + screen.font.lineSpacing),
						screen.visibleLines + 2);
				break;

			case 9:
				g.setClip(0, 0, screen.owner.getWidth(), screen.owner.getHeight());
				screen.font.drawStripTiled(g, screen.strip, screen.textLines, screen.clipX,
						screen.clipY + 2 - screen.scrollPos % (screen.font.lineHeight + screen.font.lineSpacing),
						screen.owner.getWidth(), 1,
						screen.scrollPos / (screen.font.lineHeight + screen.font.lineSpacing),
						screen.visibleLines + 2);
				break;

			default:
				break;
			}

			g.setClip(0, 0, 176, 205);

			switch (screen.type) {
			default:
				break;

			case 3:

				g.drawRect(4, screen.inputY, 167, 15);

				if (input.buffer.toString().length() > 0) {
					screen.font.drawTextBox(g, input.buffer.toString(), 4, screen.inputY, screen.clipW, screen.clipH,
							17);
				}

				break;
			case 8:

				g.drawRect(4, screen.inputY, 167, 15);

				{
					// password field: only the most recent character stays visible for a while
					String typed = input.buffer.toString();
					int shown = screen.input.length();
					int typedLength;

					if ((typedLength = typed.length()) < shown) {
						if (screen.input.length() > 0) {
							screen.input.deleteCharAt(shown - 1);
						}
					} else if (shown + 1 == typedLength) {
						if (screen.input.length() > 0) {
							screen.input.deleteCharAt(shown - 1);
							screen.input.insert(shown - 1, '*');
						}

						screen.input.append(typed.charAt(typedLength - 1));
						screen.blinkTimer = 50000L;
					} else if (screen.blinkTimer < 0L) {
						if (screen.input.length() > 0) {
							screen.input.deleteCharAt(shown - 1);
							screen.input.insert(shown - 1, '*');
						}

						screen.blinkTimer = 50000L;
					} else if (screen.input.length() > 0 && screen.input.charAt(shown - 1) != '*') {
						if (screen.input.charAt(shown - 1) != typed.charAt(typedLength - 1)) {
							screen.input.deleteCharAt(shown - 1);
							screen.input.insert(shown - 1, typed.charAt(typedLength - 1));
							screen.blinkTimer = 50000L;
						} else {
							screen.blinkTimer -= 1000L;
						}
					}

					if (screen.input.length() > 0) {
						screen.font.drawTextBox(g, screen.input.toString(), 4, screen.inputY, screen.clipW,
								screen.clipH, 17);
					}
				}

				break;
			}

			if (screen.scrolling) {
				g.setColor(-16777216);

				for (int i = 0; i < screen.markRows; i++) {
					int lineWidth = screen.markWidth - i * 2;
					int x = 176 - lineWidth >> 1;

					g.drawLine(x, screen.markTop + screen.markRows - i - 1, x + lineWidth - 1,
							screen.markTop + screen.markRows - i - 1);
					g.drawLine(x, screen.markBottom - screen.markRows + i, x + lineWidth - 1,
							screen.markBottom - screen.markRows + i);
				}
			}

			if (screen.type != 2 && screen.type != 9) {
				g.setClip(0, 0, 176, 205);
				drawMenuFooter(g, screen.footer);
			}
			return;
		}
		switch (GameCanvas.state) {
		case 0:
			this.painted = false;
			g.setColor(0);
			g.fillRect(0, 0, 176, 205);

			switch (GameCanvas.introStep) {
			case 1:

			case 5:

				g.drawImage(GameCanvas.logoImage, GameCanvas.logoX, GameCanvas.logoY, 20);
				g.drawRGB(GameCanvas.fadePixels, 0, GameCanvas.logoWidth, GameCanvas.logoX, GameCanvas.logoY,
						GameCanvas.logoWidth, GameCanvas.logoHeight, true);
				break;

			case 2:

				g.drawImage(GameCanvas.logoImage, GameCanvas.logoX, GameCanvas.logoY, 20);
				break;

			case 3:

				g.drawImage(GameCanvas.logoImage, GameCanvas.logoX, GameCanvas.logoY, 20);
				drawRing(g, 0, GameCanvas.gameTime, 0);

				if (GameCanvas.gameTime - GameCanvas.introStepTime < 150L) {
					g.drawRGB(glowPixels[0], 0, 70, GameCanvas.logoX + GameCanvas.ringCenterX - 35,
							GameCanvas.logoY + GameCanvas.ringCenterY - 35, 70, 70, true);
				}

				if (GameCanvas.gameTime - GameCanvas.introStepTime > 150L) {
					drawRing(g, 1, GameCanvas.gameTime - 150L, -10);

					if (GameCanvas.gameTime - 150L - GameCanvas.introStepTime < 100L) {
						g.drawRGB(glowPixels[1], 0, 70, GameCanvas.logoX + GameCanvas.ringCenterX - 35,
								GameCanvas.logoY + GameCanvas.ringCenterY - 35, 70, 70, true);
					}
				}

				break;

			case 4:

				g.drawImage(GameCanvas.logoImage, GameCanvas.logoX, GameCanvas.logoY, 20);
				break;

			default:
				break;
			}

			this.painted = true;
			return;

		case 1:
			{
				drawMenuBackground(g);

				if (cheatActive) {
					font.drawTextBox(g, ".", 0, 0 + headerHeight, 176, headerHeight, 3);
				}

				if (GameCanvas.menuId == 0) {
					g.drawImage(GameCanvas.titleImage, 88, headerHeight >> 1, 3);
				} else {
					g.setClip(0, 0, 176, 205);
					g.setColor(-12375033);
					g.fillRect(0, 0, 176, headerHeight);
					g.setColor(-1521393);
					g.drawLine(0, headerHeight, 176, headerHeight);
					font.drawTextBox(g, langStrings[GameCanvas.menuId], 0, 0, 176, headerHeight, 3);
				}

				if (GameCanvas.menuId != 7 && GameCanvas.menuId != 8) {
					g.setClip(0, 0, 176, 205);
					menuCharacterSprite.animate(g, 0, GameCanvas.gameTime, 99, 93, true);
				}

				int itemY = menuStartY;

				for (int item = this.menuTop; item <= this.menuBottom; item++) {
					if (item == this.menuCursor) {
						int highlightWidth;
						if (GameCanvas.menuId == 3) {
							highlightWidth = font.layoutText(Mid.languageNames[item].toCharArray(), 176)[0][2] + 34;
						} else {
							highlightWidth = font.layoutText(langStrings[menuItems[item]].toCharArray(), 176)[0][2] + 34;
						}
						g.setColor(-13081388);
						g.fillRoundRect(-5, itemY - 2, highlightWidth, 15, 10, 10);
					}

					g.setClip(0, 0, 176, 205);

					if (GameCanvas.menuId == 3) {
						font.drawText(g, Mid.languageNames[item], 17, itemY, 20);
					} else if (GameCanvas.menuId == 0 && eventWindowOpen && item != this.menuCursor
							&& langStrings[menuItems[item]].equals(langStrings[66])) {
						if (System.currentTimeMillis() / 500L % 2L == 0L) {
							font.drawText(g, langStrings[menuItems[item]], 17, itemY + 1, 20);
						}
					} else {
						font.drawText(g, langStrings[menuItems[item]], 17, itemY + 1, 20);
					}

					itemY += font.lineHeight + this.rowGap;
				}

				if (this.menuTop > 0) {
					arrowSprite.drawFrame(g, 0, 34, headerHeight + (arrowHeight >> 1), (byte) 0);
				}

				if (this.menuBottom < menuItems.length - 1) {
					arrowSprite.drawFrame(g, 1, 34, 189 - arrowHeight - (arrowHeight >> 2), (byte) 0);
				}

				drawMenuFooter(g, menuFlags);
			}
			return;

		case 2:
			{
				if (g.getTranslateX() != 0 || g.getTranslateY() != 0) {
					g.translate(-shakeX, -shakeY);
				}

				switch (GameCanvas.gameMode) {
				case 3:

					drawBubbleBackground(g);

					drawStatusBar(g);

					drawCharacter(g);

					drawTextOverlay(g);

					drawEffects(g, true);

					if (World.effectHead == null) {
						for (int i = 0; i < world.activeSlots.length; i++) {
							int slot;
							if ((slot = world.activeSlots[i]) < World.cellCount) {
								int progress = (slot % 11 << 10) / 11;

								int pos = slot / 11 << 1;

								int x = 0 + World.interpolate(World.positions[pos], World.positions[pos + 2], 0L,
										1024L, progress);
								int y = 0 + World.interpolate(World.positions[pos + 1], World.positions[pos + 3], 0L,
										1024L, progress);
								explosionSprite.drawAnimated(g, 1, gameTime, x, y, (byte) 0, true);
							}
						}
					}

					if ((System.currentTimeMillis() / 500L & 1L) == 1L) {
						font.drawTextBox(g, langStrings[43], 10, 50, 156, 58, 3);
					}
					return;

				case 4:

					drawBubbleBackground(g);

					drawStatusBar(g);

					drawPickups(g);

					drawCharacter(g);

					drawEffects(g, false);

					if (World.lives <= 1) {
						font.drawTextBox(g, langStrings[42], 10, 50, 156, 58, 3);
					}
					return;

				case 5:

					g.setClip(0, 0, 176, 205);
					g.setColor(-12375033);
					g.fillRect(0, 0, 176, 25);
					g.setColor(-1);
					g.drawLine(0, 25, 176, 25);
					g.setColor(-12375033);
					g.fillRect(0, 180, 176, 25);
					g.setColor(-1);
					g.drawLine(0, 180, 176, 180);
					g.setClip(0, 26, 176, 154);

					for (int angle = 0; angle < 360; angle += 30) {
						if (angle / 30 % 2 == 0) {
							g.setColor(stripeColorA);
						} else {
							g.setColor(stripeColorB);
						}

						g.fillArc(-88, -102, 352, 410, angle + angleOffset, 30);
					}

					g.drawImage(GameCanvas.winBackground, 88, 205 - (GameCanvas.winBackground.getHeight() >> 1) - 25, 3);

					charwinSprite.animate(g, 0, GameCanvas.gameTime, 88,
							205 - (GameCanvas.winBackground.getHeight() >> 1) - 25 - (charwinSprite.frameHeight(0) >> 1),
							true);

					g.setClip(0, 0, 176, 205);

					font.drawText(g, langStrings[47], 88, 12, 3);

					font.drawText(g, langStrings[48], 88, 193, 3);

					return;

				case 6:
					{
						g.drawImage(gameBackground, 0, 0, 20);
						int top = 34 + (font.lineHeight >> 1);
						int titleHeight = (font.lineSpacing << 1) + font.lineHeight;
						int iconY = 205 - top
								- ((displaySprite.frameHeight(resultFrame) >> 1) + (displaySprite.frameHeight(resultFrame) >> 2));
						int textHeight = 205 - ((top + titleHeight << 1) + (displaySprite.frameHeight(resultFrame) >> 2));

						font.drawTextBox(g, resultTitle, 0, top, 176, titleHeight, 3);

						font.drawTextBox(g, resultText, 0, top + titleHeight, 176, textHeight, 3);

						displaySprite.drawFrame(g, resultFrame, 88, iconY, (byte) 0);

						switch (World.goalType) {
						case 0:

							displaySprite.drawFrame(g, World.frame + 3,
									88 - (displaySprite.frameWidth(World.frame + 3) >> 1),
									iconY - displaySprite.frameWidth(World.frame + 3) - 5, (byte) 0);

							break;

						case 3:
							font.drawText(g, Integer.toString(world.bonusValue), 88,
									iconY - (displaySprite.frameHeight(resultFrame) >> 2) - 5, 3);

							break;

						default:
							break;
						}

						if (World.showBars) {
							g.setColor(-16777216);
							g.fillRect(0, 0, 176, World.topBar);
							g.setColor(-1521393);
							g.drawLine(0, World.topBar, 176, World.topBar);

							g.setColor(-16777216);
							g.fillRect(0, World.bottomBar, 176, 205 - World.bottomBar);
							g.setColor(-1521393);
							g.drawLine(0, World.bottomBar, 176, World.bottomBar);
						}

						return;
					}

				case 7:

					g.setClip(0, 0, 176, 205);
					g.setColor(-12375033);
					g.fillRect(0, 0, 176, 25);
					g.setColor(-1);
					g.drawLine(0, 25, 176, 25);
					g.setColor(-12375033);
					g.fillRect(0, 180, 176, 25);
					g.setColor(-1);
					g.drawLine(0, 180, 176, 180);
					g.setClip(0, 26, 176, 154);

					int colorOdd = stripeColorA;
					int colorEven = stripeColorB;

					if (World.level == 9) {
						colorOdd = stripeColorC;
						colorEven = stripeColorD;
					} else if (World.level == 19) {
						colorOdd = stripeColorE;
						colorEven = stripeColorF;
					} else if (World.level == 29) {
						colorOdd = stripeColorG;
						colorEven = stripeColorH;
					}

					for (int angle = 0; angle < 360; angle += 30) {
						if (angle / 30 % 2 == 0) {
							g.setColor(colorEven);
						} else {
							g.setColor(colorOdd);
						}

						g.fillArc(-88, -102, 352, 410, angle + angleOffset, 30);
					}

					g.drawImage(GameCanvas.winBackground, 88, 205 - (GameCanvas.winBackground.getHeight() >> 1) - 25, 3);

					charwinSprite2.animate(g, 0, GameCanvas.gameTime, 88,
							205 - (GameCanvas.winBackground.getHeight() >> 1) - 25
									- (charwinSprite2.frameHeight(0) >> 1) - 6,
							true);

					g.setClip(0, 0, 176, 205);

					font.drawText(g, langStrings[47], 88, 12, 3);

					font.drawText(g, langStrings[48], 88, 193, 3);

					return;

				default:

					if (World.level >= 0) {
						if (World.shakeUntil >= GameCanvas.gameTime) {
							shakeX = random.nextInt() % 3;
							shakeY = random.nextInt() % 3;
							g.translate(shakeX, shakeY);
						}
						drawBubbleBackground(g);

						drawStatusBar(g);

						g.setClip(0, 0, 176, 205);

						drawPickups(g);

						drawCharacter(g);

						if (World.lightningUntil >= GameCanvas.gameTime) {
							// three random lightning strands running down the screen
							waveX0[0] = Math.abs(random.nextInt() % 176);
							waveX1[0] = waveX0[0];
							waveX2[0] = waveX0[0];

							int branch1Start = Math.abs(random.nextInt() % 203) + 2;
							int branch2Start = Math.abs(random.nextInt() % 203) + 2;
							int branch1End = branch1Start + (Math.abs(random.nextInt() % 205) >> 1) + 1;
							int branch2End = branch2Start + (Math.abs(random.nextInt() % 205) >> 1) + 1;

							for (int row = 1; row < 205; row++) {
								waveX0[row] = waveX0[row - 1] + random.nextInt() % 2;
								waveX1[row] = -1;
								waveX2[row] = -1;
							}

							waveX1[branch1Start] = waveX0[branch1Start];
							for (int row = branch1Start + 1; row < 205; row++) {
								waveX1[row] = waveX1[row - 1] + random.nextInt() % 2;
							}

							waveX2[branch2Start] = waveX0[branch2Start];
							for (int row = branch2Start + 1; row < 205; row++) {
								waveX2[row] = waveX2[row - 1] + random.nextInt() % 2;
							}

							for (int row = branch1End; row < 205; row++) {
								waveX1[row] = -1;
							}

							for (int row = branch2End; row < 205; row++) {
								waveX2[row] = -1;
							}

							int lineColor = world.lineColor;

							for (int row = 1; row < 205; row++) {
								if (waveX0[row] >= 2 && waveX0[row] < 174) {
									g.setColor(lineColor);
									g.drawLine(waveX0[row] - 2, row, waveX0[row] - 2, row);
									g.drawLine(waveX0[row] + 2, row, waveX0[row] + 2, row);
									g.setColor(lineColor);
									g.drawLine(waveX0[row] - 1, row, waveX0[row] - 1, row);
									g.drawLine(waveX0[row] + 1, row, waveX0[row] + 1, row);
									g.setColor(-1);
									g.drawLine(waveX0[row], row, waveX0[row], row);
								}

								if (waveX1[row] >= 2 && waveX1[row] < 174) {
									g.setColor(lineColor);
									g.drawLine(waveX1[row] - 2, row, waveX1[row] - 2, row);
									g.drawLine(waveX1[row] + 2, row, waveX1[row] + 2, row);
									g.setColor(lineColor);
									g.drawLine(waveX1[row] - 1, row, waveX1[row] - 1, row);
									g.drawLine(waveX1[row] + 1, row, waveX1[row] + 1, row);
									g.setColor(-1);
									g.drawLine(waveX1[row], row, waveX1[row], row);
								}

								if (waveX2[row] >= 2 && waveX2[row] < 174) {
									g.setColor(lineColor);
									g.drawLine(waveX2[row] - 2, row, waveX2[row] - 2, row);
									g.drawLine(waveX2[row] + 2, row, waveX2[row] + 2, row);
									g.setColor(lineColor);
									g.drawLine(waveX2[row] - 1, row, waveX2[row] - 1, row);
									g.drawLine(waveX2[row] + 1, row, waveX2[row] + 1, row);
									g.setColor(-1);
									g.drawLine(waveX2[row], row, waveX2[row], row);
								}
							}
						}

						drawEffects(g, true);
						arrowSprite.drawFrame(g, 1, 176 - arrowSprite.frameWidth(1) - 5,
								205 - arrowSprite.frameHeight(1) - 5, (byte) 0);
						if (Math.abs(world.focusX - lastFocusX) > 15 || world.focusY - lastFocusY > 15) {
							lastFocusX = world.focusX;
							lastFocusY = world.focusY - 10;
						}

						paths: for (int path = 0; path < world.paths.length; path++) {
							if (world.pathModes[path] == -1) {
								continue;
							}

							if (world.pathModes[path] == 0) {
								World.scaleFixed(world.paths[0][0][0], 10);
								World.scaleFixed(world.paths[0][0][1], 10);
							}

							int[][] segments = world.paths[path];

							for (int seg = 0; seg < segments.length; seg++) {
								int[] segment = segments[seg];
								int life;
								if ((life = segment[4]) <= 0) {
									continue;
								}

								int x = (int) World.scaleFixed(segment[0], 10);
								int y = (int) World.scaleFixed(segment[1], 10);
								if (x <= 0 || x >= 175 || y <= 0 || y >= 204) {
									continue;
								}

								switch (world.pathModes[path]) {
								case 0:
									if (seg > 10) {
										break paths;
									}

									{
										int fromX = x;
										int fromY = y;
										int dx = segment[2];
										int dy = segment[3];
										int length = World.sqrt(dx * dx + dy * dy);
										int step = 0;
										int boltColor = 24831;
										if (length != 0) {
											for (int k = 0; k < 3; k++) {
												if (step != 30) {
													step = Math.abs(random.nextInt() % (30 - step));
												}
												boltColor += 12288;
												g.setColor(boltColor);
												int jitterX;
												while ((jitterX = random.nextInt() % 10) == 0) {
												}
												int jitterY;
												while ((jitterY = random.nextInt() % 10) == 0) {
												}
												int toX = fromX + step * dx / length + jitterX;
												int toY = fromY + step * dy / length + jitterY;
												g.drawLine(fromX, fromY, toX, toY);
												fromX = toX;
												fromY = toY;
											}
										}
									}
									break;

								default:
									g.setColor(World.interpolate(16776960, 16711680, 0L, 500L, 500 - life));
									g.drawLine(x, y, x + (int) World.scaleFixed(segment[2], 10),
											y + (int) World.scaleFixed(segment[3], 10));
									break;
								}
							}
						}

						drawTextOverlay(g);

						Effect.drawIcon(g, world.focusX, world.focusY, world.loadedKind);

					}
					return;
				}
			}

		case 3:
			{
				if (GameCanvas.plsImage != null && this.needsRedraw) {
					g.drawImage(GameCanvas.plsImage, 0, 0, 0);
					this.needsRedraw = false;
				}

			}
			return;

		default:
			break;
		}

	}

	private void drawList(Graphics g) {
		int rowY = this.scrollOffset;
		for (int i = 0; i < this.firstVisibleRow; i++) {
			rowY += this.rowHeights[i] + this.rowSpacing;
		}

		if (currentScreen.type == 7) {
			g.setClip(this.listX, this.listY, this.listWidth, this.listHeight);
			drawDotGrid(g, this.listX, this.listY, this.listX + this.listWidth - 1, this.listHeight - 1);
		}

		for (int row = this.firstVisibleRow; row <= this.lastVisibleRow; row++) {
			if (currentScreen.type == 7) {
				g.setClip(this.listX, this.listY, this.listWidth, this.listHeight);
				drawListRow(g, row, rowY, this.highlightSelected ? row == this.selectedRow : false);
				if (row == this.lastVisibleRow) {
					g.setClip(0, 0, 176, 205);
					int footerY = this.listY + this.listHeight + this.rowSpacing;
					drawListRow(g, -1, footerY, false);
					drawListRow(g, -2, footerY + (10 + this.rowSpacing), false);
				}
				rowY += this.rowHeights[row] + this.rowSpacing;
			} else {
				g.setClip(this.listX, this.listY, this.listWidth, this.listHeight);
				drawListRow(g, row, rowY, this.highlightSelected ? row == this.selectedRow : false);
				rowY += this.rowHeights[row] + this.rowSpacing;
			}
		}

		g.setClip(0, 0, 176, 205);

		if (currentScreen.type == 5) {
			if (this.selectedRow != 0) {
				drawArrowBar(g, this.listX + (this.listWidth >> 1), this.listY - this.padding + (this.gap >> 1),
						this.rowHeight - this.gap * 3, true, -16777216);
			} else {
				g.setColor(-794212);
				g.fillRect(0, this.listY - this.padding + (this.gap >> 1), 176, this.rowHeight - this.gap * 3);
				g.setColor(-794212);
				g.drawLine(0, this.listY - this.padding + (this.gap >> 1) + this.rowHeight - this.gap * 3, 176,
						this.listY - this.padding + (this.gap >> 1) + this.rowHeight - this.gap * 3);
			}

			if (this.selectedRow != 2) {
				drawArrowBar(g, this.listX + (this.listWidth >> 1), this.listY + this.listHeight + (this.gap >> 1),
						this.rowHeight - this.gap * 3, false, -16777216);
			} else {
				g.setColor(-794212);
				g.fillRect(0, this.listY + this.listHeight + (this.gap >> 1), 176, this.rowHeight - this.gap * 3);
				g.setColor(-794212);
				g.drawLine(0, this.listY + this.listHeight + (this.gap >> 1) + this.rowHeight - this.gap * 3, 176,
						this.listY + this.listHeight + (this.gap >> 1) + this.rowHeight - this.gap * 3);
			}
		} else if (currentScreen.type == 7) {
			if (this.firstVisibleRow > 0) {
				drawArrowBar(g, this.listX + (this.listWidth >> 1), this.listY - this.padding - this.gap,
						this.rowHeight - this.gap, true, -16777216);
			} else {
				g.setColor(-794212);
				g.fillRect(0, this.listY - this.padding - this.gap, 176, this.rowHeight - this.gap);
				g.setColor(-794212);
				g.drawLine(0, this.listY - this.padding - (this.gap << 1) + this.rowHeight, 176,
						this.listY - this.padding - (this.gap << 1) + this.rowHeight);
			}

			if (this.lastVisibleRow < this.rowHeights.length - 1) {
				drawArrowBar(g, this.listX + (this.listWidth >> 1),
						this.listY + this.listHeight + 10 + this.rowHeights[0] + this.gap,
						this.rowHeight - (this.gap >> 1), false, -16777216);
			} else {
				g.setColor(-794212);
				g.fillRect(0, this.listY + this.listHeight + 10 + this.rowHeights[0] + this.gap, 176,
						this.rowHeight - (this.gap >> 1));
				g.setColor(-794212);
				g.drawLine(0, this.listY + this.listHeight + 10 + this.rowHeights[0] + this.rowHeight - (this.gap >> 1),
						176,
						this.listY + this.listHeight + 10 + this.rowHeights[0] + this.rowHeight - (this.gap >> 1));
			}
		} else {
			if (this.firstVisibleRow > 0) {
				drawArrowBar(g, this.listX + (this.listWidth >> 1), this.listY - this.padding + this.gap,
						this.rowHeight, true, -16777216);
			}

			if (this.lastVisibleRow < this.rowHeights.length - 1) {
				drawArrowBar(g, this.listX + (this.listWidth >> 1), this.listY + this.listHeight + this.gap,
						this.rowHeight - this.gap, false, -16777216);
			}
		}

		g.setColor(-16777216);
		g.drawRect(this.listX, this.listY, this.listWidth - 1, this.listHeight - 1);
	}

	public static void drawMenuBackground(Graphics g)

	{
		g.setColor(-16777216);
		g.fillRect(0, 0, 176, 205);

		if (GameCanvas.menuId != 7 && GameCanvas.menuId != 8 && GameCanvas.state != 2) {
			g.drawImage(GameCanvas.menuBackground, 0, 0, 20);
			return;
		}
		g.drawImage(gameBackground, 0, 0, 20);
	}

	public static void drawMenuFooter(Graphics g, int flags) {

		g.setColor(-12375033);
		g.fillRect(0, 189, 176, 16);
		g.setColor(-1521393);
		g.drawLine(0, 189, 176, 189);

		font.setSpacing(0);

		if ((flags & 1) == 1) {
			font.drawText(g, langStrings[34], 2, 197, 6);
		}

		if ((flags & 2) == 2) {
			font.drawText(g, langStrings[35], 174, 197, 10);
		} else if ((flags & 4) == 4) {
			font.drawText(g, langStrings[36], 174, 197, 10);
		} else if ((flags & 8) == 8) {
			font.drawText(g, langStrings[37], 174, 197, 10);
		}
	}

	// Utility helpers
	private static void startFlash(int step) {
		GameCanvas.introStepTime = GameCanvas.gameTime;
		GameCanvas.introStep++;
	}

	// Builds the radial glow bitmap shown behind a ring
	private static void buildGlow(int i, long time) {
		int alpha = (int) (150L * (time - GameCanvas.introStepTime) / 150L);
		int radius = (int) (35L * (time - GameCanvas.introStepTime) / 150L);

		if (alpha > 255) {
			alpha = 255;
		}

		int color = blendColor(GameCanvas.glowColor, alpha);
		int fade = 200 - alpha;

		for (int row = 0; row < 70; row++) {
			for (int col = 0; col < 70; col++) {
				int dist;

				if ((dist = (col - 35) * (col - 35) + (row - 35) * (row - 35)) < radius * radius) {
					int level;

					if ((level = (255 - dist * 255 / (radius * radius) + fade) / 2) > 255) {
						level = 255;
					}

					glowPixels[i][row * 70 + col] = level << 24 | color & 0xffffff;
				}
			}
		}
	}

	private static void fillFlashBuffer(int fillColor) {
		for (int i = 0; i < logoWidth; i++) {
			fadePixels[i] = fillColor;
		}

		for (int j = 1; j < logoHeight; j++) {
			System.arraycopy(fadePixels, 0, fadePixels, j * logoWidth, logoWidth);
		}
	}

	// Main screen routing
	private void finishIntro() {
		GameCanvas.plsImage = null;
		GameCanvas.logoImage = null;
		this.loadMenuAssets();

		if (Mid.languageIndex != -1) {
			loadLanguage(Mid.languageIndex, true);
			this.gotoMenu((byte) 4, (byte) 1);
		} else {
			Mid.languageIndex = 0;
			loadLanguage(0, true);
			this.gotoMenu((byte) 3, (byte) 1);
		}

		if (Mid.tutorialEnabled) {
			Mid.loadTutorialData();

			if (!Mid.tutorialDone) {
				int answer;
				if ((answer = Screen.showDialog(1, 1, highScoreStrings[19].toCharArray(),
						highScoreStrings[18].toCharArray(), font, this, 3)) == 2) {
					GameCanvas.running = false;
					return;
				}

				if (answer == 1) {
					Mid.tutorialDone = true;
					Mid.saveTutorialData();
				}
			}
		}

		GameCanvas.input.reset();
		GameCanvas.state = 1;
	}

	private void drawRing(Graphics g, int i, long now, int offset) {
		int shade = (int) (320L * (now - GameCanvas.introStepTime) / 400L) + 10 + offset;
		g.setColor(blendColor(GameCanvas.ringColor, -shade));

		for (int pass = 0; pass <= 0; pass++) {
			g.drawArc(GameCanvas.logoX + GameCanvas.ringCenterX - (this.circleSize[i] >> 1) - 1,
					GameCanvas.logoY + GameCanvas.ringCenterY - (this.circleSize[i] >> 1) - 1, this.circleSize[i] + 2,
					this.circleSize[i] + 2, 0, 360);
		}

		if (this.circleSizeB[i] > 0) {
			int shadeB = (int) (350L * (now - GameCanvas.introStepTime - 150L) / 200L) + 50 + offset;
			g.setColor(blendColor(GameCanvas.ringColor, -shadeB));

			for (int pass = 0; pass <= 0; pass++) {
				g.drawArc(GameCanvas.logoX + GameCanvas.ringCenterX - (this.circleSizeB[i] >> 1) - 1,
						GameCanvas.logoY + GameCanvas.ringCenterY - (this.circleSizeB[i] >> 1) - 1,
						this.circleSizeB[i] + 2, this.circleSizeB[i] + 2, 0, 360);
			}
		}
	}

	private static int blendColor(int color, int shift) {
		int blue = (color & 0xff) + shift;
		int green = ((color & 0xff00) >> 8) + shift;
		int red = ((color & 0xff0000) >> 16) + shift;
		int alpha = (color & 0xff000000) >> 24;
		blue = (blue > 255) ? 255 : ((blue < 0) ? 0 : blue);
		green = (green > 255) ? 255 : ((green < 0) ? 0 : green);
		red = (red > 255) ? 255 : ((red < 0) ? 0 : red);
		return (alpha & 0xff) << 24 | (red & 0xff) << 16 | (green & 0xff) << 8 | (blue & 0xff);
	}

	public final void gotoMenu(byte nextMenu, byte flags) {
		try {
			if ((flags & 4) == 4) {
				this.menuDepth++;
				this.savedMenu[this.menuDepth] = GameCanvas.menuId;

				this.savedFlags[this.menuDepth] = GameCanvas.menuFlags;
				this.savedCursor[this.menuDepth] = (byte) (this.menuTop << 4);
				this.savedCursor[this.menuDepth] = (byte) (this.savedCursor[this.menuDepth]
						| this.menuCursor & 0xf);
			} else {
				this.menuDepth = -1;
			}

			this.menuCursor = 0;
			this.menuTop = 0;
			GameCanvas.menuId = nextMenu;
			GameCanvas.menuItems = GameCanvas.menuTable[nextMenu];
			GameCanvas.menuFlags = flags;
			this.updateMenuLayout();
		} catch (Exception ex) {
			System.out.println("here in gotomenu" + ex);
		}
	}

	private void popMenu() {

		this.menuTop = (this.savedCursor[this.menuDepth] >> 4);
		this.menuCursor = (this.savedCursor[this.menuDepth] & 0xf);

		GameCanvas.menuId = this.savedMenu[this.menuDepth];

		GameCanvas.menuItems = GameCanvas.menuTable[this.savedMenu[this.menuDepth]];

		GameCanvas.menuFlags = this.savedFlags[this.menuDepth];

		this.updateMenuLayout();

		this.menuDepth--;
	}

	private void updateMenuLayout() {
		if (GameCanvas.menuId == 0) {
			GameCanvas.headerHeight = GameCanvas.titleImage.getHeight() + 3;
		} else if (12 < font.lineHeight + 2) {
			GameCanvas.headerHeight = font.lineHeight + 2;
		} else {
			GameCanvas.headerHeight = 12;
		}

		GameCanvas.contentTop = 0 + GameCanvas.headerHeight + GameCanvas.arrowHeight;

		GameCanvas.contentHeight = 205 - GameCanvas.contentTop - 16 - GameCanvas.arrowHeight;
		GameCanvas.menuRows = GameCanvas.contentHeight / (font.lineHeight + this.rowGap);

		if (GameCanvas.menuRows > GameCanvas.menuItems.length) {
			GameCanvas.menuRows = GameCanvas.menuItems.length;
		}

		int usedHeight = GameCanvas.menuRows * (font.lineHeight + this.rowGap) - this.rowGap;

		GameCanvas.menuStartY = GameCanvas.contentTop + (GameCanvas.contentHeight - usedHeight >> 1);

		this.clampMenuRange();
	}

	private void clampMenuRange() {
		this.menuBottom = this.menuTop + GameCanvas.menuRows - 1;

		if (this.menuBottom > GameCanvas.menuItems.length - 1) {
			this.menuBottom = GameCanvas.menuItems.length - 1;
		}
	}

	private static void playSoundIfDue(int soundId, int interval) {
		if (Mid.soundEnabled && (System.currentTimeMillis() - GameCanvas.lastSoundTime) > interval) {
			SoundPlayer.get().stop();
			SoundPlayer.get().play((byte) soundId);
			GameCanvas.lastSoundTime = System.currentTimeMillis();
		}
	}

	public final void keyPressed(int code)
	{
		input.press(code);
	}

	public final void keyReleased(int code)
	{
		input.release(code);
	}

	public final void pointerPressed(int x, int y)
	{ }

	public final void pointerReleased(int x, int y)
	{
		if (GameCanvas.gameMode == 2)
		{
			GameCanvas.world.aimCell = 0;
		}
	}

	public final void pointerDragged(int x, int y)
	{ }

	// Input handling, menus, and interactions
	// Menu command handler
	public final void handleCommand(int cmd)

	{
		if (GameCanvas.menuId == 3)
		{
			GameCanvas.loadLanguage(this.menuCursor, true);

			if (this.menuDepth < 0)
			{
				this.gotoMenu((byte) 4, (byte) 1);
			}
			else
			{
				this.popMenu();
			}

			return;
		}

		switch (cmd)
		{
		case 32:

			World.resume();
			break;

		case 33:

		{
			World.saveProgress();

			World.shotLocked = false;

			this.unloadGameAssets();

			this.loadMenuAssets();
			GameCanvas.state = 1;
			this.menuDepth = -1;
			this.gotoMenu((byte) 0, (byte) 1);
		}

		break;

		case 9:
			Screen.showDialog(6, 1, langStrings[45].toCharArray(), langStrings[26].toCharArray(), font, this, 4);

			break;

		case 10:
			{
				World.loadProgress();

				if (World.level == -1) {
					this.restartGame(true);
				} else {
					this.gotoMenu((byte) 1, (byte) 5);
				}

				break;
			}

		case 11:

			this.gotoMenu((byte) 2, (byte) 5);
			break;

		case 12:

			this.gotoMenu((byte) 6, (byte) 5);
			break;

		case 13:
			if (Mid.webLinkEnabled) {
				try {
					if (Screen.showDialog(1, 1, langStrings[38].toCharArray(), langStrings[13].toCharArray(), font,
							this, 3) != 1) {
						this.gotoMenu((byte) 0, (byte) 1);
						break;
					}

					Mid.instance.platformRequest(Mid.webLinkUrl);
					GameCanvas.running = false;

				} catch (Exception ex) {
					this.gotoMenu((byte) 0, (byte) 1);
				}
			} else {
				Screen.showDialog(0, 1, replaceAll(langStrings[39], "$MGINFOURL", Mid.infoUrl).toUpperCase().toCharArray(),
						langStrings[13].toCharArray(), font, this, 4);
				this.gotoMenu((byte) 0, (byte) 1);
			}
			break;

		case 14:

			this.gotoMenu((byte) 5, (byte) 5);
			break;

		case 15:

			String version = replaceAll(String.valueOf(langStrings[31]), "~", Mid.version);

			Screen.showDialog(0, 1,
					(new StringBuffer().append(String.valueOf(langStrings[30])).append(version).toString())
							.toCharArray(),
					langStrings[15].toCharArray(), font, this, 4);
			break;

		case 16:

			if (Screen.showDialog(1, 1, langStrings[40].toCharArray(), langStrings[16].toCharArray(), font, this,
					3) == 1) {
				GameCanvas.running = false;
			} else {
				this.gotoMenu((byte) 0, (byte) 1);
			}
			break;

		case 17:

			if (World.level != -1) {
				if (Screen.showDialog(1, 1, langStrings[19].toCharArray(), langStrings[18].toCharArray(), font, this,
						3) == 1) {
					this.restartGame(true);
				}
			} else {
				this.restartGame(true);
			}
			break;

		case 18:

			this.restartGame(false);
			break;

		case 20:

			if (GameCanvas.menuId == 7) {
				this.gotoMenu((byte) 8, (byte) 5);
			} else {
				this.gotoMenu((byte) 4, (byte) 5);
			}
			break;

		case 21:

			this.gotoMenu((byte) 3, (byte) 5);
			break;

		case 22:

			Mid.soundEnabled = true;

			if (GameCanvas.state == 2 || GameCanvas.menuId == 8) {
				playSoundIfDue(gameMusicId, 0);
			} else {
				playSoundIfDue(menuMusicId, 0);
			}

			if (this.menuDepth >= 0) {
				this.popMenu();
			} else {
				this.gotoMenu((byte) 0, (byte) 1);
			}
			break;

		case 23:

			Mid.soundEnabled = false;
			SoundPlayer.get().stop();

			if (this.menuDepth >= 0) {
				this.popMenu();
			} else {
				this.gotoMenu((byte) 0, (byte) 1);
			}
			break;

		case 76:

			Screen.showDialog(0, 1, GameCanvas.highScoreStrings[17].toCharArray(), langStrings[26].toCharArray(),
					font, this, 4);
			break;

		case 24:

			startCampaign();
			break;

		case 25:

			startSurvival();
			break;

		case 26:

			Screen.showDialog(0, 1, langStrings[28].toCharArray(), langStrings[26].toCharArray(), font, this, 4);
			break;

		case 27:

			Screen.showDialog(0, 1, langStrings[29].toCharArray(), langStrings[26].toCharArray(), font, this, 4);
			break;

		case 66:

			startChallenge();
			break;

		default:
			break;
		}

	}

	private void startCampaign() {
		if (GameCanvas.skipResume) {
			GameCanvas.skipResume = false;
		} else {
			World.score = 0;
			World.level = 0;
		}

		if (this.ensureSignedIn(0) && this.fetchNotices((byte) 5, false)) {
			if (notices.length > 0) {
				for (int i = 0; i < notices.length; i++) {
					Screen.showDialog(0, 1, notices[i].text.toCharArray(), " ".toCharArray(), font, this, 1);
				}
			}

			if (this.sendScoreRequest((byte) 1, false)) {
				Screen.showDialog(4, 1, " ".toCharArray(), langStrings[24].toCharArray(), font, this, 4);
			}
		}
	}

	private void startSurvival() {
		World.score = 0;
		World.level = 0;
		if (this.ensureSignedIn(0) && this.fetchNotices((byte) 5, false)) {
			if (notices.length > 0) {
				for (int i = 0; i < notices.length; i++) {
					Screen.showDialog(0, 1, notices[i].text.toCharArray(), " ".toCharArray(), font, this, 1);
				}
			}

			if (this.sendScoreRequest((byte) 2, false)) {
				Screen.showDialog(4, 1, " ".toCharArray(), langStrings[25].toCharArray(), font, this, 4);
			}
		}
	}

	private void startChallenge() {
		World.score = 0;
		World.level = 0;
		if (this.ensureSignedIn(1) && this.fetchNotices((byte) 5, true)) {
			if (notices.length > 0) {
				for (int i = 0; i < notices.length; i++) {
					Screen.showDialog(0, 1, notices[i].text.toCharArray(), " ".toCharArray(), font, this, 1);
				}
			}

			if (this.sendScoreRequest((byte) 3, true)) {
				Screen.showDialog(5, 1, " ".toCharArray(), langStrings[66].toCharArray(), font, this, 4);
			}
		}
	}

	public final boolean startServerOption() {
		if (GameCanvas.serverOptions[selectedOption].id != -1 && this.ensureSignedIn(1)
				&& this.fetchNotices((byte) 5, true)) {
			if (notices.length > 0) {
				for (int i = 0; i < notices.length; i++) {
					Screen.showDialog(0, 1, notices[i].text.toCharArray(), " ".toCharArray(), font, this, 1);
				}
			}

			if (this.fetchServerRanking() && GameCanvas.serverEntries != null
					&& GameCanvas.serverEntries.length > 0) {
				Screen.showDialog(7, 1, " ".toCharArray(),
						GameCanvas.serverOptions[selectedOption].title.toCharArray(), font, this, 4);
				return true;
			}
		}

		return false;
	}

	private void restartGame(boolean newGame) {
		GameCanvas.menuBackground = null;
		GameCanvas.titleImage = null;
		GameCanvas.menuCharacterSprite = null;

		System.gc();

		this.menuLoaded = false;
		this.loadGameAssets();

		if (newGame) {
			ServerTask.addStats(0L, 0, 1, 0);

			World.clear();
			World.saveProgress();
		} else {
			World.level--;
		}

		GameCanvas.state = 2;
		GameCanvas.gameMode = 1;
		World.justStarted = true;
		GameCanvas.world = new World();
	}

	// Game loop and lifecycle
	public final void run()

	{
		input.reset();
		GameCanvas.lastFrameTime = System.currentTimeMillis();
		GameCanvas.accumulator = 0;
		GameCanvas.running = true;

		while (GameCanvas.running) {
			GameCanvas.repaintDue = false;
			GameCanvas.accumulator = (int) (GameCanvas.accumulator + elapsedSinceLastFrame());

			// fixed 30 ms logic steps
			while (GameCanvas.accumulator >= 30 && GameCanvas.running) {
				GameCanvas.repaintDue = true;
				GameCanvas.gameTime += 30L;
				GameCanvas.tickTime += 30L;

				if (input != null) {
					switch (GameCanvas.state) {
					case 1:
						while (GameCanvas.input.hasEvent) {
							char key = GameCanvas.input.nextKey();

							if (GameCanvas.input.mode == 1) {
								break;
							}

							if (!GameCanvas.cheatActive && Mid.cheatsEnabled) {
								if (key == this.cheatCode[this.cheatIndex]) {
									this.cheatIndex++;
									if (this.cheatIndex == this.cheatCode.length) {
										GameCanvas.cheatActive = true;
										this.cheatIndex = 0;
									}
								} else {
									this.cheatIndex = 0;
								}
							}

							switch (key) {
							case '\0':

							case '\u0002':

							case '5':

								this.handleCommand(GameCanvas.menuItems[this.menuCursor]);
								continue;

							case '\u0001':

								if (GameCanvas.state == 1 && this.menuDepth >= 0) {
									this.popMenu();
								}
								continue;

							case '\u0005':

							case '2':

								this.menuCursor = this.menuCursor - 1 >= 0 ? this.menuCursor - 1 : 0;

								if (this.menuCursor <= this.menuTop) {
									this.menuTop = this.menuTop - 1 >= 0 ? this.menuTop - 1 : 0;
									this.clampMenuRange();
								}
								continue;

							case '\u0006':

							case '8':

								this.menuCursor = this.menuCursor + 1 < GameCanvas.menuItems.length ? this.menuCursor + 1
										: GameCanvas.menuItems.length - 1;

								if (this.menuCursor >= this.menuBottom
										&& GameCanvas.menuItems.length > this.menuBottom + 1) {
									this.menuTop = this.menuTop + 1 < GameCanvas.menuItems.length - GameCanvas.menuRows
											? this.menuTop + 1
											: GameCanvas.menuItems.length - GameCanvas.menuRows;

									this.clampMenuRange();
								}
								continue;

							default:
								continue;
							}
						}
						break;

					case 2:
						GameCanvas.world.step();
						break;

					case 3:
						{
							char key;
							while (GameCanvas.input.hasEvent && (key = GameCanvas.input.nextKey()) != '\u0001') {
								switch (key) {
								case '\0':

								case '\u0002':

								case '5':

									this.finishIntro();
									continue;

								default:
									continue;
								}
							}
						}
						break;

					default:
						break;
					}
				}

				switch (GameCanvas.state) {
				case 0:

					switch (GameCanvas.introStep) {
					case 0:
						GameCanvas.loading = true;
						GameCanvas.loadTotal = 3;
						GameCanvas.loadProgress = 0;
						this.repaintLoading();
						this.repaintLoading();
						if (Mid.showLogo) {
							ResourceLoader.get();
						}
						GameCanvas.logoImage = ResourceLoader.loadImage("zed.png");
						GameCanvas.logoWidth = GameCanvas.logoImage.getWidth();
						GameCanvas.logoHeight = GameCanvas.logoImage.getHeight();
						GameCanvas.logoX = 88 - (GameCanvas.logoWidth >> 1);
						GameCanvas.logoY = 102 - (GameCanvas.logoHeight >> 1);
						this.repaintLoading();
						GameCanvas.loading = false;
						GameCanvas.fadePixels = new int[GameCanvas.logoHeight * GameCanvas.logoWidth];
						fillFlashBuffer(GameCanvas.fadeColor);
						GameCanvas.glowPixels[0] = new int[4900];
						GameCanvas.glowPixels[1] = new int[4900];
						this.circleSize[0] = 4;
						this.circleSize[1] = 4;
						startFlash(1);
						break;

					case 1:

						if (this.painted && GameCanvas.gameTime - GameCanvas.introStepTime < 1000L) {
							int level;

							if ((level = (int) (255L * (GameCanvas.gameTime - GameCanvas.introStepTime) / 1000L)) > 255) {
								level = 255;
							}

							fillFlashBuffer(255 - level << 24 | GameCanvas.fadeColor & 0xffffff);
							break;
						}

						if (this.painted && GameCanvas.gameTime - GameCanvas.introStepTime > 1000L) {
							startFlash(1);
						}
						break;

					case 2:

						if (this.painted && GameCanvas.gameTime - GameCanvas.introStepTime > 100L) {
							startFlash(1);
						}
						break;

					case 3:

						if (this.painted && GameCanvas.gameTime - GameCanvas.introStepTime < 550L) {
							if (this.painted && GameCanvas.gameTime - GameCanvas.introStepTime < 400L) {
								this.circleSize[0] = 4
										+ (int) (166L * (GameCanvas.gameTime - GameCanvas.introStepTime) / 400L);

								if (GameCanvas.gameTime - GameCanvas.introStepTime > 150L) {
									this.circleSizeB[0] = 4 + (int) (176L
											* (GameCanvas.gameTime - GameCanvas.introStepTime - 150L) / 250L);
								} else {
									buildGlow(0, GameCanvas.gameTime);
								}
							}

							if (this.painted && GameCanvas.gameTime - GameCanvas.introStepTime > 150L) {
								this.circleSize[1] = 4
										+ (int) (166L * (GameCanvas.gameTime - GameCanvas.introStepTime - 150L) / 400L);

								if (GameCanvas.gameTime - 150L - GameCanvas.introStepTime > 150L) {
									this.circleSizeB[1] = 4 + (int) (176L
											* (GameCanvas.gameTime - GameCanvas.introStepTime - 150L - 150L) / 250L);
								} else {
									buildGlow(1, GameCanvas.gameTime - 150L);
								}
							}
							break;
						}

						if (this.painted && GameCanvas.gameTime - GameCanvas.introStepTime > 400L) {
							startFlash(1);
						}
						break;

					case 4:

						if (this.painted && GameCanvas.gameTime - GameCanvas.introStepTime > 1000L) {
							startFlash(1);
						}
						break;

					case 5:

						if (this.painted && GameCanvas.gameTime - GameCanvas.introStepTime < 100L) {
							int level;
							if ((level = (int) (255L * (GameCanvas.gameTime - GameCanvas.introStepTime) / 100L)) > 255) {
								level = 255;
							}

							fillFlashBuffer(level << 24 | GameCanvas.fadeColor & 0xffffff);
							break;
						}

						if (this.painted && GameCanvas.gameTime - GameCanvas.introStepTime > 100L) {
							startFlash(1);
						}
						break;

					case 6:

						if (this.painted && GameCanvas.gameTime - GameCanvas.introStepTime > 1000L) {
							startFlash(1);
						}
						break;

					case 7:

						input.reset();
						GameCanvas.loading = true;
						GameCanvas.loadTotal = 2;
						GameCanvas.loadProgress = 0;
						this.repaintLoading();
						ResourceLoader.get();
						GameCanvas.plsImage = ResourceLoader.loadImage("pls.png");
						this.repaintLoading();
						GameCanvas.loading = false;

						GameCanvas.loading = true;
						GameCanvas.loadTotal = 12;
						GameCanvas.loadProgress = 0;
						this.repaintLoading();

						ResourceLoader.get();
						this.repaintLoading();
						GameCanvas.font = BitmapFont.load(readBytes("f1.ajofont"));

						ResourceLoader.get();
						this.repaintLoading();
						GameCanvas.fontSmall = GameCanvas.font;

						GameCanvas.bubbleItemsSprite = new SpriteSheet(readBytes("bubblesitems.ajo"), 0);
						ResourceLoader.get();
						this.repaintLoading();

						GameCanvas.blueBubbleData = readBytes("blueBubble.png");
						ResourceLoader.get();
						this.repaintLoading();
						GameCanvas.blueBubbleImage = Image.createImage(GameCanvas.blueBubbleData, 0,
								GameCanvas.blueBubbleData.length);
						this.repaintLoading();

						GameCanvas.menuMusicId = SoundPlayer.get().load(menuMusicFile);
						GameCanvas.menuMusicLoaded = true;
						this.repaintLoading();
						GameCanvas.gameMusicId = SoundPlayer.get().load(gameMusicFile);
						GameCanvas.gameMusicLoaded = true;
						this.repaintLoading();

						GameCanvas.arrowSprite = new SpriteSheet(readBytes("m_tri.ajo"), 0);
						ResourceLoader.get();
						this.repaintLoading();
						GameCanvas.arrowHeight = GameCanvas.arrowSprite.frameHeight(0) + 2;
						GameCanvas.starImage = loadImage(starImageFile);
						ResourceLoader.get();
						this.repaintLoading();
						GameCanvas.loadProgress = GameCanvas.loadTotal;
						this.repaintLoading();
						GameCanvas.loading = false;
						GameCanvas.input.reset();
						GameCanvas.state = 3;
						GameCanvas.transitionDeadline = GameCanvas.gameTime + 5000L;
						break;

					default:
						break;
					}

					break;

				case 1:

					if (GameCanvas.menuId != 7 && !loading) {
						playSoundIfDue(menuMusicId, 25000);
						break;
					}

					if (GameCanvas.menuId == 7 && !loading) {
						SoundPlayer.get().stop();
						World.resumeFlag = true;
					}

					break;

				case 2:

					GameCanvas.world.update();

					if (!loading && GameCanvas.gameMode != 6) {
						if (World.resumeFlag) {
							playSoundIfDue(gameMusicId, 0);
							World.resumeFlag = false;
						} else {
							playSoundIfDue(gameMusicId, 75000);
						}
					}

					break;

				case 3:

					if (GameCanvas.gameTime > transitionDeadline) {
						this.finishIntro();
					}

					break;

				default:
					break;
				}

				GameCanvas.accumulator -= 30;
			}

			if (GameCanvas.repaintDue) {
				repaint();
				serviceRepaints();
			}

			try {
				Thread.sleep(5L);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}

		input.reset();

	}

	static long elapsedSinceLastFrame() {
		long now = System.currentTimeMillis();
		long elapsed = now - GameCanvas.lastFrameTime;
		GameCanvas.lastFrameTime = now;
		GameCanvas.totalElapsed += elapsed;

		if (elapsed > 2000L && Mid.mainCanvas != null) {
			Mid.mainCanvas.hideNotify();
		}

		return elapsed < 60L ? elapsed : 60L;
	}

	// Networking & I/O utilities
	public static String[] splitString(String value, char delimiter) {
		Vector result = new Vector();
		int start = 0;
		int pos = value.indexOf('^');

		while (pos >= 0) {
			String segment = value.substring(start, pos);

			result.addElement(segment.equals("") ? null : segment);
			start = 1 + pos;
			pos = value.indexOf('^', start);
		}

		String tail = value.substring(start, value.length());
		result.addElement(tail.equals("") ? null : tail);
		String[] out = new String[result.size()];

		for (int i = 0; i < out.length; i++) {
			out[i] = (String) result.elementAt(i);
		}

		return out;
	}

	private static void writeRequest(byte requestType, DataOutputStream dos, boolean forChallenge) throws IOException {
		dos.writeByte(requestType);
		if (requestType == 5) {
			dos.writeByte(1);
			dos.writeByte(10);
			return;
		}

		if (requestType == 4) {
			dos.writeInt(serverOptions[selectedOption].id);
		}

		ServerTask.loadStats();
		ServerTask.writeStats(dos);

		if (!forChallenge) {
			dos.writeByte(5);
		}
		dos.write(Mid.encodeString(Mid.pwCu));
		dos.write(Mid.encodeString(Mid.version));

		if (!forChallenge) {
			if (World.score <= 999999 && World.score > 0) {
				dos.writeInt(World.score);
				dos.writeInt(World.level);
			} else {
				dos.writeInt(0);
				dos.writeInt(0);
			}
		}
	}

	private boolean readScoreTable(ByteArrayInputStream bais) throws IOException {
		DataInputStream dis = new DataInputStream(bais);
		byte count = dis.readByte();
		if (count == 0) {
			scoreEntries = new ScoreEntry[0];
		}

		if (count != 0) {
			playerRank = dis.readInt();
			scoreEntries = new ScoreEntry[count];
			for (int i = 0; i < scoreEntries.length; i++) {
				scoreEntries[i] = new ScoreEntry(this);
				scoreEntries[i].rank = dis.readInt();
				scoreEntries[i].name = Mid.readString(bais);

				byte[] tag = new byte[3];
				dis.read(tag);
				scoreEntries[i].tag = new String(tag);
				scoreEntries[i].score = dis.readLong();
				dis.readInt();
			}
		}
		return true;
	}

	private boolean readServerTable(ByteArrayInputStream bais) throws IOException {
		DataInputStream dis = new DataInputStream(bais);
		byte count = dis.readByte();
		if (count == 0) {
			return false;
		}

		serverRank = dis.readInt();
		serverEntries = new ScoreEntry[count];
		for (int i = 0; i < serverEntries.length; i++) {
			serverEntries[i] = new ScoreEntry(this);
			serverEntries[i].rank = dis.readInt();
			serverEntries[i].name = Mid.readString(bais);

			byte[] tag = new byte[3];
			dis.read(tag);
			serverEntries[i].tag = new String(tag);
			serverEntries[i].score = dis.readLong();
		}
		return true;
	}

	private int askYesNo(String msg, int mode) {
		return (mode == 0)
				? Screen.showDialog(1, 1, msg.toCharArray(), langStrings[12].toCharArray(), font, this, 3)
				: Screen.showDialog(1, 1, msg.toCharArray(), langStrings[66].toCharArray(), font, this, 3);
	}

	private void showNetworkDialog(String msg, int mode, Thread thread) {
		if (mode == 0) {
			Screen.showPrompt(msg.toCharArray(), langStrings[12].toCharArray(), font, thread, this);
		} else {
			Screen.showPrompt(msg.toCharArray(), langStrings[66].toCharArray(), font, thread, this);
		}
	}

	private void showError(String msg) {
		Screen.showDialog(0, 1, msg.toCharArray(), langStrings[12].toCharArray(), font, this, 1);
	}

	private void showInfo(String msg, int mode) {
		if (mode == 0) {
			Screen.showDialog(0, 1, msg.toCharArray(), langStrings[12].toCharArray(), font, this, 1);
		} else {
			Screen.showDialog(0, 1, msg.toCharArray(), langStrings[66].toCharArray(), font, this, 1);
		}
	}

	private String showInputDialog(String prompt, int maxLen, int charType, boolean isPassword) {
		return !isPassword
				? Screen.promptText(prompt.toCharArray(), langStrings[12].toCharArray(), font, this, maxLen, 14)
				: Screen.promptHidden(prompt.toCharArray(), langStrings[12].toCharArray(), font, this, maxLen, 14);
	}

	private static void closeConnection(ServerTask task) {
		if (task != null && task.reply != null) {
			try {
				task.reply.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (task != null && task.connection != null) {
			try {
				task.connection.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		System.gc();
	}

	private boolean ensureSignedIn(int mode) {
		boolean isNewPlayer = false;
		boolean retried = false;
		boolean success = false;

		if (!Mid.userName.equals("")) {
			return true;
		}

		if (askYesNo(highScoreStrings[2], mode) == 2) {
			return false;
		}

		ServerTask activeTask = null;
		try {
			while (!success) {
				if (Mid.subscriberId == null || Mid.subscriberId.length() == 0) {
					if (Mid.userName.length() == 0) {
						if (Mid.userName.length() == 0) {
							isNewPlayer = true;
							if (!retried && askYesNo(highScoreStrings[20], mode) == 2) {
								return false;
							}

							String name = showInputDialog(highScoreStrings[24], 3, 14, false);
							if (name.equals("")) {
								return false;
							}
							Mid.userName = name;

							String password = showInputDialog(highScoreStrings[25], 1, 14, true);
							if (password.equals("")) {
								return false;
							}
							Mid.userToken = password;
							Mid.subscriberId = "";
						}
					}
				}

				activeTask = new ServerTask(3, new ByteArrayOutputStream());
				Thread netThread = new Thread(activeTask);
				netThread.start();
				showNetworkDialog(highScoreStrings[8], mode, netThread);

				if (activeTask.status == 0) {
					closeConnection(activeTask);
					return fetchRegistrationCode(mode);
				}

				success = handleNetworkResult(activeTask, mode);
				if (isNewPlayer && activeTask.status != 4) {
					Mid.userName = "";
					Mid.userToken = "";
					retried = true;
				}

				closeConnection(activeTask);
				if (!Mid.userName.equals("")) {
					Mid.saveUserData();
					return true;
				}
			}
		} catch (Exception e) {
			showInfo("-1: " + highScoreStrings[7], mode);
			closeConnection(activeTask);
			if (isNewPlayer) {
				Mid.userName = "";
				Mid.userToken = "";
			}
			return false;
		}

		closeConnection(activeTask);
		if (isNewPlayer) {
			Mid.userName = "";
			Mid.userToken = "";
		}
		return false;
	}

	private boolean fetchRegistrationCode(int mode) {
		Mid.registrationCode = Screen.promptText(highScoreStrings[5].toCharArray(), langStrings[12].toCharArray(),
				font, this, 3, 14);
		if (!Mid.registrationCode.equals("")) {
			return this.submitRegistration(mode);
		} else
			return false;
	}

	private boolean submitRegistration(int mode) {
		ServerTask activeTask = null;
		boolean success = false;
		try {
			while (!success) {
				activeTask = new ServerTask(2, new ByteArrayOutputStream());
				Thread thread = new Thread(activeTask);
				activeTask.payload.write(Mid.registrationCode.getBytes());

				thread.start();
				this.showNetworkDialog(highScoreStrings[6], mode, thread);
				if (activeTask.status == 0) {
					Mid.userName = Mid.registrationCode;
					Mid.saveUserData();

					closeConnection(activeTask);
					return true;
				} else {
					success = this.handleNetworkResult(activeTask, mode);
					closeConnection(activeTask);
				}
			}
		} catch (Exception ex) {
			this.showError("-2: " + highScoreStrings[7]);
			closeConnection(activeTask);
			return false;
		}
		closeConnection(activeTask);
		return false;
	}

	private boolean sendScoreRequest(byte type, boolean challenge) {
		boolean done = false;
		ServerTask activeTask = null;
		try {
			while (!done) {
				activeTask = new ServerTask(0, new ByteArrayOutputStream());
				Thread thread = new Thread(activeTask);
				DataOutputStream dos = new DataOutputStream(activeTask.payload);
				if (challenge) {
					GameCanvas.writeRequest(type, dos, true);
					thread.start();
					this.showNetworkDialog(highScoreStrings[6], 1, thread);
				} else {
					GameCanvas.writeRequest(type, dos, false);
					thread.start();
					this.showNetworkDialog(highScoreStrings[6], 0, thread);
				}
				dos.close();

				if (activeTask.status == 0) {
					if (challenge) {
						this.readServerOptions(activeTask.reply);
					} else {
						this.readScoreTable(activeTask.reply);
					}
					closeConnection(activeTask);
					return true;
				} else {
					done = this.handleNetworkResult(activeTask, challenge ? 1 : 0);
					closeConnection(activeTask);
				}
			}
		} catch (Exception e) {
			this.showInfo("-3: " + highScoreStrings[7], challenge ? 1 : 0);
			closeConnection(activeTask);
			return false;
		}

		closeConnection(activeTask);
		return false;
	}

	private boolean handleNetworkResult(ServerTask task, int mode) {
		switch (task.status) {
		case 1:
			this.showInfo(highScoreStrings[9], mode);
			return true;

		case 2:
			this.showInfo(highScoreStrings[10], mode);
			this.fetchRegistrationCode(mode);
			return true;

		case 3:
			Mid.registrationCode = Mid.readString(task.reply).toUpperCase();
			if (this.askYesNo(highScoreStrings[11] + " " + Mid.registrationCode, mode) == 2) {
				this.fetchRegistrationCode(mode);
				return true;
			}
			break;

		case 4:
			Mid.userName = Mid.readString(task.reply).toUpperCase();
			Mid.saveUserData();
			this.showInfo(highScoreStrings[13] + " " + Mid.userName, mode);
			return true;

		case 5:
			this.showInfo(highScoreStrings[12], mode);
			Mid.registrationCode = "";
			return true;

		case 6:
			if (this.askYesNo((byte) task.reply.read() + ": " + highScoreStrings[7] + ". " + highScoreStrings[14],
					mode) == 2) {
				return true;
			}
			break;

		case 13:
			if (this.askYesNo(highScoreStrings[21] + ". " + highScoreStrings[14], mode) == 2) {
				Mid.userName = "";
				Mid.userToken = "";
				return true;
			}
			break;

		default:
			if (this.askYesNo(highScoreStrings[7] + ". " + highScoreStrings[14], mode) == 2) {
				return true;
			}
			break;
		}

		return false;
	}

	private boolean fetchNotices(byte type, boolean challenge) {
		boolean done = false;
		ServerTask activeTask = null;
		try {
			while (!done) {
				activeTask = new ServerTask(4, new ByteArrayOutputStream());
				Thread thread = new Thread(activeTask);
				DataOutputStream dos = new DataOutputStream(activeTask.payload);
				writeRequest((byte) 5, dos, true);

				thread.start();
				this.showNetworkDialog(highScoreStrings[6], challenge ? 1 : 0, thread);
				dos.close();

				if (activeTask.status == 0) {
					this.readNotices(activeTask.reply);

					closeConnection(activeTask);
					return true;
				} else {
					done = this.handleNetworkResult(activeTask, challenge ? 1 : 0);
					closeConnection(activeTask);
				}
			}
		} catch (Exception e) {
			this.showInfo("-3: " + highScoreStrings[7], challenge ? 1 : 0);
			closeConnection(activeTask);
			return false;
		}

		closeConnection(activeTask);
		return false;
	}

	private boolean fetchServerRanking() {
		if (GameCanvas.serverOptions[selectedOption].id == -1) {
			return false;
		}

		boolean failOrSuccess = false;
		ServerTask task = null;
		try {
			while (!failOrSuccess) {
				task = new ServerTask(0, new ByteArrayOutputStream());
				Thread worker = new Thread(task);
				DataOutputStream out = new DataOutputStream(task.payload);
				writeRequest((byte) 4, out, false);
				worker.start();
				showNetworkDialog(highScoreStrings[6], 1, worker);
				out.close();
				if (task.status == 0) {
					boolean ok = this.readServerTable(task.reply);
					closeConnection(task);
					return ok;
				} else {
					failOrSuccess = this.handleNetworkResult(task, 1);
					closeConnection(task);
				}
			}
		} catch (Exception e) {
			this.showError("-3: " + highScoreStrings[7]);
			closeConnection(task);

			return false;
		}

		closeConnection(task);

		return false;
	}

	public final void setupList(int[] bounds, int[] rowHeights, int rowSpacing, boolean useEvenHeight, int scrollMode,
			boolean highlightSelected) {
		setupListLayout(bounds, rowHeights, 0, false, scrollMode, highlightSelected, 0, -1);
	}

	// List layout & scrolling
	public final void setupListLayout(int[] bounds, int[] rowHeights, int rowSpacing, boolean useEvenHeight, int scrollMode,
			boolean highlightSelected, int selectedRow, int initialScroll) {
		this.listX = bounds[0];
		this.listY = (bounds[1] + this.padding);
		this.listWidth = bounds[2];
		this.listHeight = (bounds[3] - (this.padding << 1));
		this.rowHeights = rowHeights;
		this.rowSpacing = rowSpacing;
		this.scrollMode = scrollMode;
		this.highlightSelected = highlightSelected;
		this.selectedRow = selectedRow;
		this.firstVisibleRow = 0;
		this.scrollOffset = -1;
		this.contentHeightTotal = this.contentHeightFor(rowHeights.length - 1, true);

		boolean evenHeights = true;
		int firstHeight = rowHeights[0];
		for (int i = 1; i < rowHeights.length && evenHeights; i++) {
			if (firstHeight != rowHeights[i]) {
				evenHeights = false;
			}
		}

		if (this.contentHeightTotal <= this.listHeight) {

			this.scrollOffset = (this.listY + (this.listHeight - this.contentHeightTotal >> 1));
		} else {
			if (useEvenHeight && evenHeights) {
				int rowsPerPage = this.listHeight / (rowHeights[0] + rowSpacing);
				int exactHeight = rowsPerPage * (rowHeights[0] + rowSpacing);

				if (exactHeight + rowHeights[0] <= this.listHeight) {
					exactHeight += rowHeights[0];
				} else {
					exactHeight -= rowSpacing;
				}

				this.listY += (this.listHeight - exactHeight >> 1);
				this.listHeight = exactHeight;
			}

			if (this.scrollOffset == -1) {
				this.scrollOffset = (this.listY - this.contentHeightFor(this.firstVisibleRow - 1, true));
			}
		}
		updateVisibleRows();
	}

	private void updateVisibleRows() {
		this.firstVisibleRow = -1;
		this.lastVisibleRow = (this.rowHeights.length - 1);
		int rowY = this.scrollOffset;

		for (int i = 0; i < this.rowHeights.length; ++i) {
			if (this.firstVisibleRow == -1 && rowY + this.rowHeights[i] > this.listY) {
				this.firstVisibleRow = i;
			}
			if (rowY >= this.listY + this.listHeight) {
				this.lastVisibleRow = (i - 1);
				return;
			}
			rowY += (this.rowHeights[i] + this.rowSpacing);
		}
	}

	private int contentHeightFor(int upTo, boolean includeSpacing) {
		int totalHeight = 0;
		for (int i = 0; i <= upTo && i < this.rowHeights.length; ++i) {
			totalHeight += this.rowHeights[i];
			if (i < this.rowHeights.length - 1 && (i < upTo || includeSpacing)) {
				totalHeight += this.rowSpacing;
			}
		}
		return totalHeight;
	}

	public final void scrollList(int direction) {
		this.scrollDir = direction;

		if (this.scrollMode == 0) {
			int prevH;
			if (this.scrollDir == 0) {
				if (this.selectedRow < this.rowHeights.length - 1) {
					++this.selectedRow;
				}

				if (this.contentHeightTotal > this.listHeight && this.selectedRow >= this.lastVisibleRow) {
					this.lastVisibleRow = this.selectedRow + 1;
					if (this.lastVisibleRow > this.rowHeights.length - 1) {
						this.lastVisibleRow = this.rowHeights.length - 1;
					}
				} else if (this.selectedRow < this.lastVisibleRow - 1 || this.scrollOffset
						+ this.contentHeightFor(this.lastVisibleRow, false) <= this.listY + this.listHeight) {
					return;
				}

				this.scrollOffset = (this.listY + this.listHeight
						- this.contentHeightFor(this.lastVisibleRow, false));
				prevH = this.contentHeightFor(this.selectedRow - 1, true);
				if (this.scrollOffset + prevH < this.listY) {
					this.scrollOffset = (this.listY - prevH);
				}

				if (this.scrollOffset > this.listY) {
					this.scrollOffset = this.listY;
				}
			} else if (this.scrollDir == 1) {
				if (this.selectedRow > 0) {
					--this.selectedRow;
				}

				if (this.contentHeightTotal > this.listHeight && this.selectedRow <= this.firstVisibleRow) {
					this.firstVisibleRow = this.selectedRow - 1;
					if (this.firstVisibleRow < 0) {
						this.firstVisibleRow = 0;
					}
				} else if (this.selectedRow != this.firstVisibleRow + 1 || this.scrollOffset
						+ this.contentHeightFor(this.firstVisibleRow - 1, false) >= this.listY) {
					return;
				}

				this.scrollOffset = (this.listY - this.contentHeightFor(this.firstVisibleRow - 1, true));
				prevH = this.contentHeightFor(this.selectedRow, false);
				if (this.scrollOffset + prevH > this.listY + this.listHeight) {
					this.scrollOffset = (this.listY + this.listHeight - prevH);
				}

				if (this.scrollOffset + this.contentHeightTotal < this.listY + this.listHeight) {
					this.scrollOffset = this.listY;
				}
			}
		} else if (this.scrollMode == 1) {
			if (this.scrollDir == 0) {
				this.scrollOffset -= 2;
				if (this.scrollOffset + this.contentHeightTotal < this.listY + this.listHeight) {
					this.scrollOffset = (this.listY + this.listHeight
							- this.contentHeightTotal);
				}
			} else if (this.scrollDir == 1) {
				this.scrollOffset += 2;
				if (this.scrollOffset > this.listY) {
					this.scrollOffset = this.listY;
				}
			}
		}
		this.updateVisibleRows();
	}

	private void drawListRow(Graphics g, int index, int y, boolean highlighted) {

		switch (currentScreen.type) {
		case 4:
			{
				if (index == GameCanvas.playerRank - 1) {
					g.setColor(-8100297);
					g.fillRect(this.listX, y, this.listWidth - 1, this.rowHeights[index] - 1);
				}

				BitmapFont rowFont;
				if (this.rowHeights.length == 7) {
					rowFont = GameCanvas.fontSmall;
				} else {
					rowFont = GameCanvas.font;
				}

				if (this.rowHeights.length == 7 && index == 5) {
					g.setColor(-16777216);
					g.drawRect(this.listX, y, this.listWidth - 2, this.rowHeights[index]);
					g.setColor(-1521393);
					g.drawRect(this.listX + 1, y + 1, this.listWidth - 3, this.rowHeights[index] - 2);
					rowFont.drawText(g, "...", 88, y + (font.lineHeight >> 2), 3);
					return;
				}

				if (this.rowHeights.length == 7 && index == 6) {
					g.setColor(-8100297);
					g.fillRect(this.listX, y, this.listWidth - 1, this.rowHeights[index] - 1);
					g.setColor(-16777216);
					g.drawRect(this.listX, y, this.listWidth - 2, this.rowHeights[index]);
					g.setColor(-1521393);
					g.drawRect(this.listX + 1, y + 1, this.listWidth - 3, this.rowHeights[index] - 2);
					index--;
					rowFont.drawText(g, Integer.toString(scoreEntries[index].rank) + ".", 5, y + (font.lineHeight >> 2),
							20);
					rowFont.drawText(g, scoreEntries[index].name, 171, y + (font.lineHeight >> 2), 24);
					rowFont.drawText(g, "(" + scoreEntries[index].tag + ")", 5,
							y + font.lineHeight + (font.lineHeight >> 1), 20);
					rowFont.drawText(g, Integer.toString((int) scoreEntries[index].score), 171,
							y + font.lineHeight + (font.lineHeight >> 1), 24);
					return;
				}

				g.setColor(-16777216);
				g.drawRect(this.listX, y, this.listWidth - 2, this.rowHeights[index]);
				g.setColor(-1521393);
				g.drawRect(this.listX + 1, y + 1, this.listWidth - 3, this.rowHeights[index] - 2);
				rowFont.drawText(g, Integer.toString(scoreEntries[index].rank) + ".", 5, y + (font.lineHeight >> 2), 20);
				rowFont.drawText(g, scoreEntries[index].name, 171, y + (font.lineHeight >> 2), 24);
				rowFont.drawText(g, "(" + scoreEntries[index].tag + ")", 5,
						y + font.lineHeight + (font.lineHeight >> 1), 20);
				rowFont.drawText(g, Integer.toString((int) scoreEntries[index].score), 171,
						y + font.lineHeight + (font.lineHeight >> 1), 24);
				return;
			}

		case 5:
			{
				g.setColor(-16777216);
				g.drawRect(this.listX, y, this.listWidth - 2, this.rowHeights[index]);
				g.setColor(-1521393);
				g.drawRect(this.listX + 1, y + 1, this.listWidth - 3, this.rowHeights[index] - 2);
				int textY = y + font.lineHeight / 2;
				if (highlighted) {
					g.setColor(-13081388);
					g.fillRect(this.listX + 2, y + 2, this.listWidth - 4, this.rowHeights[index] - 3);
					GameCanvas.selectedOption = index;
				} else {
					drawDotGrid(g, this.listX, y, this.listX + this.listWidth, this.rowHeights[index]);
				}

				if (GameCanvas.serverOptions[index].id != -1) {
					int lineY = y + font.lineHeight / 2;
					int step = font.lineHeight + 3;
					font.drawText(g, GameCanvas.serverOptions[index].title, 88, lineY + (font.lineHeight >> 2), 17);

					int infoY = lineY + font.lineHeight;

					fontSmall.drawText(g, GameCanvas.serverOptions[index].summary, 88, infoY + step, 17);

					fontSmall.drawText(g, GameCanvas.serverOptions[index].meta, 88, infoY + (step << 1), 17);

					if (index == 1) {
						g.drawImage(GameCanvas.starImage, this.listX + 3, infoY + step * 3, 36);
					}
					break;
				}

				short[][] lines = font.layoutText(GameCanvas.serverOptions[index].title.toCharArray(), this.listWidth);
				font.drawStripTiled(g, GameCanvas.serverOptions[index].title.toCharArray(), lines, 0, textY,
						this.listWidth, 1, 0, lines.length);
				return;
			}

		case 7:
			if (index == -1) {
				g.setColor(-794212);
				g.fillRect(0, y, this.listWidth, 10);
				g.setColor(-16777216);
				g.drawRect(this.listX, y, this.listWidth - 2, 10);
				g.setColor(-1521393);
				g.drawRect(this.listX + 1, y + 1, this.listWidth - 3, 8);
				g.setColor(-794212);
				fontSmall.drawText(g, "...", 88, y + (fontSmall.lineHeight >> 1), 3);
				return;
			}

			if (index == -2) {
				g.setColor(-16777216);
				g.drawRect(this.listX, y, this.listWidth - 2, this.rowHeights[0]);
				g.setColor(-1521393);
				g.drawRect(this.listX + 1, y + 1, this.listWidth - 3, this.rowHeights[0] - 2);
				g.setColor(-8100297);
				g.setColor(-13081388);
				g.fillRect(this.listX + 2, y + 2, this.listWidth - 4, this.rowHeights[0] - 3);
				if (serverRank != 0) {
					int rank = serverRank - 1;
					if (serverRank > serverEntries.length
							&& Mid.userName.equals(serverEntries[serverEntries.length - 1].name)) {
						rank = serverEntries.length - 1;
					}

					fontSmall.drawText(g, serverRank + ".", 5, y + (font.lineHeight >> 2), 20);

					if (rank < serverEntries.length) {
						fontSmall.drawText(g, serverEntries[rank].name, 171, y + (font.lineHeight >> 2), 24);

						fontSmall.drawText(g, "(" + serverEntries[rank].tag + ")", 5,
								y + font.lineHeight + (font.lineHeight >> 1), 20);

						fontSmall.drawText(g, Integer.toString((int) serverEntries[rank].score), 171,
								y + font.lineHeight + (font.lineHeight >> 1), 24);
						break;
					}

					fontSmall.drawText(g, Mid.userName, 88, y + (font.lineHeight >> 2), 17);
					return;
				}

				short[][] lines = font.layoutText(GameCanvas.highScoreStrings[26].toCharArray(), this.listWidth);
				fontSmall.drawStripTiled(g, GameCanvas.highScoreStrings[26].toCharArray(), lines, 0,
						y + (font.lineHeight >> 1), this.listWidth, 1, 0, lines.length);
				return;
			}

			g.setColor(-16777216);
			g.drawRect(this.listX, y, this.listWidth - 2, this.rowHeights[index]);
			g.setColor(-1521393);
			g.drawRect(this.listX + 1, y + 1, this.listWidth - 3, this.rowHeights[index] - 2);
			if (serverEntries != null && serverEntries[index] != null) {
				fontSmall.drawText(g, serverEntries[index].rank + ".", 5, y + (font.lineHeight >> 2), 20);

				fontSmall.drawText(g, serverEntries[index].name, 171, y + (font.lineHeight >> 2), 24);

				fontSmall.drawText(g, "(" + serverEntries[index].tag + ")", 5,
						y + font.lineHeight + (font.lineHeight >> 1), 20);

				fontSmall.drawText(g, Integer.toString((int) serverEntries[index].score), 171,
						y + font.lineHeight + (font.lineHeight >> 1), 24);
			}
			break;

		default:
			break;
		}

	}

	// Checkerboard of single pixels; the horizontal bound is absolute
	private static void drawDotGrid(Graphics g, int x, int y, int right, int height) {
		g.setColor(-16184048);
		for (int row = y; row < height + y; row += 2) {
			for (int col = x; col < right; col += 2) {
				g.fillRect(col, row, 1, 1);
			}
		}
	}

	private static void drawArrowBar(Graphics gfx, int x, int y, int height, boolean invert, int color) {
		gfx.setColor(-794212);
		gfx.fillRect(0, y, 176, height);
		gfx.setColor(-794212);
		gfx.drawLine(0, y + height, 176, y + height);

		gfx.setColor(-16777216);

		int halfWidth = 0;
		if (!invert) {
			halfWidth = height - 1;
		}

		for (int i = 0; i < height; i++) {
			gfx.drawLine(x - (halfWidth - i), y + i, x + (halfWidth - i),
					y + i);
		}
	}

	private boolean readServerOptions(ByteArrayInputStream bais) throws IOException {
		serverOptions = new MenuItem[3];
		serverOptions[0] = new MenuItem(this);
		serverOptions[0].title = langStrings[67];
		serverOptions[1] = new MenuItem(this);
		serverOptions[1].title = langStrings[68];
		serverOptions[2] = new MenuItem(this);
		serverOptions[2].title = langStrings[69];
		selectedOption = 1;
		String separator = " - ";
		DataInputStream dis = new DataInputStream(bais);

		for (int i = 2; i >= 0; --i) {
			int id = dis.readInt();
			String start = "";
			String end = "";
			if (id != -1) {
				serverOptions[i].id = id;
				long startTime = dis.readLong();
				long endTime = dis.readLong();
				long now = System.currentTimeMillis();
				if (now >= startTime && now <= endTime) {
					eventWindowOpen = true;
				} else {
					eventWindowOpen = false;
				}

				start = Mid.readString(bais);
				end = Mid.readString(bais);
				String desc = Mid.readString(bais);
				int players = dis.readInt();
				if (i == 2) {
					serverOptions[i].meta = "";
				} else {
					serverOptions[i].meta = langStrings[72] + " " + players;
				}
			}

			if ((start == null || start.equals("")) && (end == null || end.equals(""))) {
				if (i == 0) {
					serverOptions[i].title = langStrings[73];
				} else if (i == 1) {
					serverOptions[i].title = langStrings[74];
				} else {
					serverOptions[i].title = langStrings[75];
				}

				serverOptions[i].id = -1;
				serverOptions[i].summary = "";
				serverOptions[i].meta = "";
			} else {
				serverOptions[i].summary = start + separator + end;
			}
		}

		return true;
	}

	private boolean readNotices(ByteArrayInputStream bais) throws IOException {
		DataInputStream dis = new DataInputStream(bais);
		byte count = dis.readByte();
		if (count == 0) {
			notices = new Notice[0];
		}

		if (count != 0) {
			if (count > 10) {
				count = 10;
			}

			notices = new Notice[count];
			for (int i = 0; i < count; ++i) {
				notices[i] = new Notice(this);
				short length = dis.readShort();
				byte[] text = new byte[length];
				for (int j = 0; j < length; ++j) {
					text[j] = dis.readByte();
				}

				notices[i].text = replaceAll(new String(text), "^", "\n");
			}
		}

		return true;
	}

}
