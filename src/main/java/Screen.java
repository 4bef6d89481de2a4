// Modal dialogs of the bubble game: GameCanvas.paint draws the one in GameCanvas.currentScreen,
// while the factory that opened it runs its own input and repaint loop on the caller's thread.
public final class Screen
{
	int type;
	int mode;
	String title;
	BitmapFont font;
	GameCanvas owner;
	int footer;
	int clipX;
	int clipY;
	int clipW;
	int clipH;
	boolean scrolling;
	char[] strip;
	short[][] textLines;
	int scrollPos;
	int visibleLines;
	int inputY;
	StringBuffer input;
	long blinkTimer;
	int markRows;
	int markWidth;
	int markTop;
	int markBottom;
	private int scrollMax;
	private int rowStep;
	private int listDir;
	private int listTicks;

	private Screen(int type, int mode, char[] text, char[] title, BitmapFont font, GameCanvas owner, int footer) {
		this.type = type;
		this.mode = mode;
		this.strip = text;
		this.title = new String(title);
		this.font = font;
		this.owner = owner;
		this.footer = footer;
	}

	// type 0 info, 1 yes/no, 4/5/7 lists, 6 scrolling text, 9 whole-canvas text;
	// returns 1 for the left soft key or select, 2 for the right soft key
	public static int showDialog(int type, int mode, char[] text, char[] title, BitmapFont font, GameCanvas owner,
			int footer) {
		Screen screen = new Screen(type, mode, text, title, font, owner, footer);

		if (type == 4 || type == 5 || type == 7) {
			if (!screen.layoutList()) {
				return 2;
			}
		} else {
			screen.layoutText();
		}

		Screen previous = open(screen);
		int answer = 0;

		while (answer == 0) {
			while (answer == 0 && GameCanvas.input.hasEvent) {
				answer = screen.handleKey(GameCanvas.input.nextKey());
			}

			if (type == 6) {
				// credits: one pixel a tick; once gone at the top they come in again from below
				if (++screen.scrollPos > screen.scrollMax) {
					screen.scrollPos = -screen.clipH;
				}
			} else if (screen.listTicks > 0) {
				screen.listTicks--;
				owner.scrollList(screen.listDir);
			}

			screen.tick();
		}

		close(previous);
		return answer;
	}

	// wait screen: returns once the thread has ended
	public static void showPrompt(char[] text, char[] title, BitmapFont font, Thread thread, GameCanvas owner) {
		Screen screen = new Screen(2, 1, text, title, font, owner, 0);
		screen.layoutText();

		Screen previous = open(screen);

		while (thread.isAlive()) {
			while (GameCanvas.input.hasEvent) {
				GameCanvas.input.nextKey();
			}

			screen.tick();
		}

		close(previous);
	}

	public static String promptText(char[] text, char[] title, BitmapFont font, GameCanvas owner, int minLength,
			int maxLength) {
		return prompt(3, text, title, font, owner, minLength, maxLength);
	}

	// the password: paint shows '*' for all but the newest character
	public static String promptHidden(char[] text, char[] title, BitmapFont font, GameCanvas owner, int minLength,
			int maxLength) {
		return prompt(8, text, title, font, owner, minLength, maxLength);
	}

	// keypad entry through GameCanvas.input; "" when cancelled
	private static String prompt(int type, char[] text, char[] title, BitmapFont font, GameCanvas owner,
			int minLength, int maxLength) {
		Screen screen = new Screen(type, 1, text, title, font, owner, 9);
		screen.layoutPrompt();
		screen.input = new StringBuffer();

		InputHandler keys = GameCanvas.input;
		keys.buffer.setLength(0);
		keys.mode = 1;
		Screen previous = open(screen);
		String result = null;

		while (result == null) {
			while (result == null && keys.hasEvent) {
				switch (keys.nextKey()) {
				case '\0':

				case '\u0002':

					if (keys.buffer.length() >= minLength) {
						result = keys.buffer.toString();
					}
					break;

				case '\u0001':

					if (keys.buffer.length() == 0) {
						result = "";
						break;
					}

				case '\t':

					if (keys.buffer.length() > 0) {
						keys.buffer.setLength(keys.buffer.length() - 1);
					}
					break;

				default:
					break;
				}
			}

			if (keys.buffer.length() > maxLength) {
				keys.buffer.setLength(maxLength);
			}

			// right soft key: "back" (deletes) while there is text, else "cancel"
			screen.footer = keys.buffer.length() > 0 ? 5 : 9;
			screen.tick();
		}

		keys.mode = 0;
		close(previous);
		keys.reset();
		keys.buffer.setLength(0);
		return result;
	}

	// shows the screen with no keys pending; returns the one it covers
	private static Screen open(Screen screen) {
		Screen previous = GameCanvas.currentScreen;
		GameCanvas.input.reset();
		GameCanvas.currentScreen = screen;
		return previous;
	}

	private static void close(Screen previous) {
		GameCanvas.currentScreen = previous;
		// the game loop must not take the time spent here for a suspension
		GameCanvas.lastFrameTime = System.currentTimeMillis();
	}

	private final void tick() {
		this.owner.repaint();
		this.owner.serviceRepaints();

		try {
			Thread.sleep(40L);
		} catch (InterruptedException e) {
		}
	}

	private final int handleKey(char key) {
		switch (key) {
		case '\0':

			if ((this.footer & 1) == 0) {
				return 0;
			}

		case '\u0002':

		case '5':

			if (this.type == 5) {
				this.owner.startServerOption();
				// nested dialogs laid out the owner's list for themselves
				this.layoutList();
				return 0;
			}
			return 1;

		case '\u0001':

			return (this.footer & 14) != 0 ? 2 : 0;

		case '\u0005':

		case '2':

			this.scroll(1);
			return 0;

		case '\u0006':

		case '8':

			this.scroll(0);
			return 0;

		default:
			return 0;
		}
	}

	// direction as GameCanvas.scrollList: 0 down, 1 up
	private final void scroll(int direction) {
		if (this.type == 5) {
			this.owner.scrollList(direction);
		} else if (this.type == 4 || this.type == 7) {
			// the owner's list moves 2 px a call: one row over the next ticks
			this.listDir = direction;
			this.listTicks = this.rowStep >> 1;
		} else if (this.scrolling) {
			int step = this.font.lineHeight + this.font.lineSpacing;

			this.scrollPos += direction == 0 ? step : -step;
			if (this.scrollPos > this.scrollMax) {
				this.scrollPos = this.scrollMax;
			}
			if (this.scrollPos < 0) {
				this.scrollPos = 0;
			}
		}
	}

	private final void layoutText() {
		int step = this.font.lineHeight + this.font.lineSpacing;
		int top = this.title.equals("") ? 2 : 14;
		int bottom = this.type == 2 ? 203 : 187;

		this.clipX = 4;
		this.clipW = 168;

		if (this.type == 9) {
			top = 0;
			bottom = this.owner.getHeight();
			this.clipX = 0;
			this.clipW = this.owner.getWidth();
		}

		this.clipY = top;
		this.clipH = bottom - top;
		this.textLines = this.font.layoutText(this.strip, this.clipW);
		int height = this.textLines.length * step;

		if (this.type == 6) {
			this.visibleLines = this.clipH / step;
			this.scrollMax = height;
			return;
		}

		if (height > this.clipH) {
			// room for the two scroll marks above and below the text
			this.scrolling = true;
			this.markRows = 3;
			this.markWidth = 5;
			this.markTop = top;
			this.markBottom = bottom;
			this.clipY = top + this.markRows + 1;
			this.clipH = bottom - this.markRows - 1 - this.clipY;
			this.visibleLines = this.clipH / step;
			this.scrollMax = height + 2 - this.clipH;
		}
	}

	private final void layoutPrompt() {
		int step = this.font.lineHeight + this.font.lineSpacing;
		int top = this.title.equals("") ? 2 : 14;

		this.clipX = 4;
		this.clipW = 168;
		this.textLines = this.font.layoutText(this.strip, this.clipW);
		this.clipH = this.textLines.length * step + 2;

		// prompt and input box centred between the title and the footer
		int block = this.clipH + 4 + 16;
		this.clipY = block < 187 - top ? top + (187 - top - block >> 1) : top;
		this.inputY = this.clipY + this.clipH + 4;
	}

	// rows for GameCanvas.drawList; false when there is nothing to show
	private final boolean layoutList() {
		int[] rows;

		if (this.type == 5) {
			rows = new int[GameCanvas.serverOptions.length];
			for (int i = 0; i < rows.length; i++) {
				rows[i] = 160 / rows.length;
			}
			this.owner.setupListLayout(new int[] { 0, 13, 176, 176 }, rows, 0, false, 0, true,
					GameCanvas.selectedOption, -1);
			return true;
		}

		int count = this.type == 4 ? GameCanvas.scoreEntries.length : GameCanvas.serverEntries.length;
		if (count == 0) {
			return false;
		}

		this.rowStep = this.font.lineHeight * 11 >> 2;

		if (this.type == 4) {
			// six entries: the top five, a "..." row, then the player's own
			rows = new int[count == 6 ? 7 : count];
			for (int i = 0; i < rows.length; i++) {
				rows[i] = this.rowStep;
			}
			if (rows.length == 7) {
				rows[5] = 10;
			}
			this.owner.setupList(new int[] { 0, 13, 176, 172 }, rows, 0, false, 1, false);
			return true;
		}

		// below the ranking: a "..." bar, the player's row and the down arrow
		rows = new int[count];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = this.rowStep;
		}
		this.owner.setupList(new int[] { 0, 15, 176, 159 - this.rowStep }, rows, 0, false, 1, false);
		return true;
	}
}
