/*
 * Lays out and runs one reel-grid play screen from a ReelFrame header, a ReelGrid of moving items,
 * a ReelStrip of settled cells, a Label, a HudBar and a background ImageStrip. The constructor
 * derives positions from GameConfig sizes; beginRound configures every part by mode and level and
 * picks the starting state. tryStopReel moves an item from the grid into the strip once it reaches
 * its lane's limit. paint draws background only where uncovered, then border, items, cells,
 * message, header and HUD. notifyResult reports the round to the midlet, and settleReels runs it
 * before resetPanels.
 */
import javax.microedition.lcdui.Graphics;

public final class SlotScreen {
    /**
     * Selects round rules: 50, 51 and 52 each have their own start, layout and reporting path;
     * other values make startForMode and notifyResult do nothing.
     */
    public int mode = 0;
    /**
     * Set by beginRound and tryStopReel; paint draws the grid items only in states 1, 17 and 18,
     * and notifyResult treats 33 specially in mode 51.
     */
    public int state;
    public boolean ready;
    public int counter = 0;
    public boolean locked;
    boolean spinDone;
    Mid midlet;
    int width;
    private int height;
    HudBar hud;
    private int footerHeight;
    /**
     * Horizontal gap on each side of the reel block.
     */
    int margin;
    /**
     * The y a landed item must reach to be placed; an item landing above it triggers the alert in
     * tryStopReel.
     */
    private int stopLine;
    int reelCount;
    private int rowCount;
    private ImageStrip backdrop;
    private int scrollOffset;
    /**
     * Header image height less overlapRows, where the reel area starts.
     */
    private int reelTop;
    private int reelWidth;
    /**
     * Height of the backdrop and message areas below reelTop, always reduced by fillHeight
     * whatever the orientation.
     */
    private int bottomY;
    ReelFrame scene;
    ReelGrid columns;
    Label messageBox;
    ReelStrip reelStrip;
    /**
     * Set by redraw and cleared at the end of paint, so the header and HUD are rendered whole once
     * per redraw call.
     */
    private boolean redrawn;
    boolean holdLeft;
    boolean holdRight;
    boolean holdDown;
    boolean holdD;
    /**
     * Reset to -1 at each round start.
     */
    int pendingReel;

    public SlotScreen(Mid midlet, HudBar hud, ImageStrip backdrop) {
        this.midlet = midlet;
        this.hud = hud;
        this.backdrop = backdrop;
        this.width = GameConfig.screenWidth;
        this.height = GameConfig.screenHeight;
        this.footerHeight = hud.height;
        this.reelCount = GameConfig.gridCols;
        this.rowCount = GameConfig.gridRows;
        // Width 240 with 6 reels of 30 gives (240 - 180) / 2 = 30 on each side; a grid wider than
        // the screen gives a negative margin, and paint then skips the side strips.
        this.margin = (this.width - this.reelCount * GameConfig.cellSize) / 2;
        // The row where pieces stop, which sits just above the reel block. In landscape the HUD's
        // fillHeight is subtracted, and in portrait its height is.
        this.stopLine = this.height
            - (this.width > this.height ? hud.fillHeight : hud.height)
            - this.rowCount * GameConfig.cellSize;
        this.scrollOffset = 0;
        this.reelTop = GameConfig.headerImage.getHeight() - GameConfig.overlapRows;
        this.reelWidth = this.width;
        this.bottomY = this.height - (this.reelTop + hud.fillHeight);
        this.scene = new ReelFrame(GameConfig.headerImage, GameConfig.headerFrame, GameConfig.frameShade, this.width, 1, 7,
            GameConfig.fontImage, GameConfig.fontCharWidths, GameConfig.fontCharOffsets, GameConfig.fontLineHeight);
        this.scene.counterY = GameConfig.counterY;
        this.scene.scoreX = GameConfig.scoreX;
        this.scene.timerX = GameConfig.timerX;
        this.scene.overlapRows = GameConfig.overlapRows;
        this.scene.layout(0, 0, this.width, this.height);
        this.columns = new ReelGrid(GameConfig.cellsImage, GameConfig.specialImage, GameConfig.markerImage, GameConfig.cellSize,
            this.reelTop, this.margin, this.stopLine, GameConfig.cellSize * this.reelCount, GameConfig.cellSize * this.rowCount);
        // The grid and strip areas end above the HUD, using fillHeight in landscape and the full
        // HUD height in portrait, like stopLine.
        this.columns.layout(0, this.reelTop, this.reelWidth, this.height - (this.reelTop
            + (this.width > this.height ? hud.fillHeight : hud.height)));
        this.columns.maxDistance = GameConfig.distanceValue;
        this.columns.maxStep = GameConfig.maxStepValue;
        this.columns.distance = GameConfig.distanceValue;
        this.columns.step = GameConfig.stepValue;
        this.reelStrip = new ReelStrip(GameConfig.cellsImage, GameConfig.specialImage, GameConfig.burstImage, GameConfig.blastImage,
            this.margin, this.stopLine, this.reelCount, this.rowCount, GameConfig.cellSize, midlet);
        this.reelStrip.layout(0, this.reelTop, this.reelWidth, this.height - (this.reelTop
            + (this.width > this.height ? hud.fillHeight : hud.height)));
        this.reelStrip.period = GameConfig.periodValue;
        this.reelStrip.fallSpeed = GameConfig.fallSpeed;
        this.messageBox = new Label(GameConfig.altFontImage, GameConfig.altCharWidths, GameConfig.altCharOffsets, GameConfig.altLineHeight,
            0, 0, GameConfig.altSpaceWidth, GameConfig.lineSpacing, GameConfig.altSectionGap);
        this.messageBox.setArea(this.margin, this.stopLine, GameConfig.cellSize * this.reelCount,
            GameConfig.cellSize * this.rowCount);
        this.messageBox.layout(0, this.reelTop, this.reelWidth, this.bottomY);
    }

    public final void beginRound(int score, int timer, int stopRow, int progress, int level, int[] layout, boolean intro) {
        // Range grows by one every ten levels and is capped at 5: level 23 gives 4 in mode 51 and
        // 5 otherwise, and level 35 gives 5 in either.
        int range = mode == 51 ? (level - level % 10) / 10 + 2 : (level - level % 10) / 10 + 3;
        columns.range = range <= 5 ? range : 5;
        if (mode == 51) {
            // Mode 51 always resets with 4 and 0; other modes use level + 3 and the progress
            // passed in.
            columns.reset(4, 0);
        } else {
            columns.reset(level + 3, progress);
        }
        if (mode == 50) {
            // Mode 50 uses one fixed pattern instead of drawing the next one.
            columns.setPattern(8, 8, 8);
        } else {
            columns.nextPattern();
        }
        reelStrip.ringDelay = 3;
        reelStrip.setValues(layout);
        reelStrip.currentRow = timer;
        reelStrip.stopRow = stopRow;
        reelStrip.clearedCells = progress;
        scene.score = score;
        scene.timer = timer;
        scene.dirty = true;
        // The scene is given the pattern only after setPattern or nextPattern, so it shows the
        // pattern for this round.
        scene.setValues(columns.pattern);
        // Mode 51 takes the limit for the current level; other modes always use entry 41.
        hud.setMaxValue(mode == 51 ? GameConfig.maxValues[level] : GameConfig.maxValues[41]);
        if (mode == 51) {
            hud.setProgress(progress);
        }
        // knobFrame keeps the level, which notifyResult later reports back.
        hud.knobFrame = level;
        // A stopRow above 1 shows the prefix with that number and starts in state 4; otherwise an
        // intro shows the level or a message in state 11 or 12, and without an intro the message
        // box is hidden.
        if (stopRow > 1) {
            messageBox.setText((new StringBuffer()).append(GameConfig.prefixes[GameConfig.languageIndex])
                .append(Integer.toString(stopRow)).toString());
            messageBox.begin();
            messageBox.prepare();
            messageBox.state = 1;
            state = 4;
        } else if (intro) {
            if (mode == 51) {
                showMessage((new StringBuffer()).append(GameConfig.messages[0][GameConfig.languageIndex])
                    .append(" ").append(Integer.toString(level)).toString());
                state = 11;
            } else {
                showMessage(GameConfig.messages[1][GameConfig.languageIndex]);
                state = 12;
            }
        } else {
            messageBox.state = 4;
            state = 4;
        }
        // The background changes every ten levels; setBackground clamps the index.
        setBackground((level - level % 10) / 10);
        backdrop.layout(0, reelTop, reelWidth, bottomY);
        spinDone = false;
        holdLeft = false;
        holdRight = false;
        holdDown = false;
        holdD = false;
        // Input flags and the pending reel start cleared so nothing carries over from the previous
        // round.
        pendingReel = -1;
        reelStrip.rewind();
        ready = true;
        counter = 0;
        locked = false;
        redraw();
    }

    public final void beginRoundDefault(int score, int timer, int stopRow, int progress, int level, int layout[]) {
        beginRound(score, timer, stopRow, progress, level, layout, false);
    }

    public final void startForMode() {
        // Mode 50 starts at level 0 with layout 41, modes 51 and 52 at level 1 with layouts 1 and
        // 0.
        if (mode == 50) {
            beginRound(0, 0, 0, 0, 0, GameConfig.layouts[41], true);
        } else if (mode == 51) {
            beginRound(0, 0, 0, 0, 1, GameConfig.layouts[1], true);
        } else if (mode == 52) {
            beginRound(0, 0, 0, 0, 1, GameConfig.layouts[0], true);
        }
    }

    public final void redraw() {
        backdrop.layout(0, reelTop, reelWidth, bottomY);
        redrawn = true;
    }

    /**
     * notifyResult runs first so it reads the strip and HUD before resetPanels changes them.
     */
    public final void settleReels() {
        notifyResult();
        resetPanels();
    }

    public final void notifyResult() {
        if (mode == 51) {
            // In state 33, score is passed for both the score and the timer, and stopRow and
            // clearedCells are reported as zero.
            if (state == 33) {
                reelStrip.setValues(GameConfig.layouts[hud.knobFrame]);
                reelStrip.setTarget(midlet.grid);
                midlet.setScoreState(scene.score, scene.score, 0, 0, hud.knobFrame);
            } else {
                reelStrip.setTarget(midlet.grid);
                midlet.setScoreState(scene.score, scene.timer, reelStrip.stopRow,
                    reelStrip.clearedCells, hud.knobFrame);
            }
        } else if (mode == 52) {
            // Mode 52 reports into gridAux with the grid's phase instead of score and cleared
            // cells.
            reelStrip.setTarget(midlet.gridAux);
            midlet.setLevelState(scene.timer, reelStrip.stopRow, columns.phase, hud.knobFrame);
        }
    }

    public final void resetPanels() {
        setBackground(0);
        hud.setMaxValue(0);
        reelStrip.rewind();
    }

    private void setBackground(int level) {
        // Levels past the last background reuse it: with 4 backgrounds, level 6 gives index 3.
        int index = level > GameConfig.bgCount - 1 ? GameConfig.bgCount - 1 : level;
        backdrop.index = index;
        backdrop.image = GameConfig.bgImages[index];
    }

    public final int getTimer() {
        return scene.timer;
    }

    public final void showMessage(String s) {
        messageBox.setText(s);
        // The scroll offsets are set from the new text before start and move, which use its
        // measured width and height.
        messageBox.scrollX = width;
        messageBox.scrollY = messageBox.getTextHeight();
        messageBox.start(20, 0.7F, 0.8F);
        messageBox.move(0, messageBox.getTextWidth(), messageBox.getTextHeight(), 8);
    }

    public final void showBonus(int delay) {
        // Reuses the current text; unlike showMessage, the horizontal offset is the text width and
        // the move uses the box's negated velocity after delay.
        messageBox.scrollX = messageBox.getTextWidth();
        messageBox.scrollY = messageBox.getTextHeight();
        messageBox.start(0, 0.0F, 0.0F);
        messageBox.move(delay, -messageBox.velocity, messageBox.getTextHeight(), 8);
    }

    public final boolean tryStopReel(int index) {
        boolean flag = false;
        // Items already placed are skipped, and the method returns false for them.
        if (!columns.hit[index]) {
            // An item lands when its bottom reaches the limit of either lane it overlaps, found by
            // getLaneIndex and getLaneCeil.
            if (columns.getItemY(index) + GameConfig.cellSize >= reelStrip.laneLimit[columns.getLaneIndex(index)]
                || columns.getItemY(index) + GameConfig.cellSize >= reelStrip.laneLimit[columns.getLaneCeil(index)]) {
                // A landing while the grid is not aligned returns true without placing anything.
                if (columns.isAligned()) {
                    if (columns.getItemY(index) >= stopLine) {
                        columns.hit[index] = true;
                        ReelStrip strip = reelStrip;
                        Particle item = columns.items[index];
                        // The item goes into the lane under its x, one cellStep above the lane's
                        // current limit, and the limit then rises by cellStep so the next item
                        // stacks on top.
                        int lane = strip.laneFor(item.x);
                        int row = strip.rowFor(strip.laneLimit[lane] - strip.cellStep);
                        strip.cellGrid[lane][row].frame = item.frame;
                        strip.laneLimit[lane] -= strip.cellStep;
                        // Cells with frame 10 are also counted per lane.
                        if (strip.cellGrid[lane][row].frame == 10) {
                            strip.counts[lane]++;
                        }
                    } else if (columns.getItemY(index) < stopLine) {
                        // Landing above stopLine shows the alert text, moves to state 17 in mode
                        // 51 or 18 otherwise, and clears ready.
                        messageBox.setText(GameConfig.alertTexts[GameConfig.languageIndex]);
                        messageBox.scrollX = messageBox.getTextWidth();
                        messageBox.scrollY = 0;
                        messageBox.start(20, 0.7F, 0.8F);
                        messageBox.move(0, messageBox.getTextWidth(), messageBox.getTextHeight(), 8);
                        state = mode == 51 ? 17 : 18;
                        ready = false;
                        flag = true;
                    }
                } else {
                    flag = true;
                }
            } else if (columns.getItemY(index) + GameConfig.cellSize + columns.distance
                    > reelStrip.laneLimit[columns.getLaneIndex(index)]
                || columns.getItemY(index) + GameConfig.cellSize + columns.distance
                    > reelStrip.laneLimit[columns.getLaneCeil(index)]) {
                // Near a landing, distance is cut to the remainder below the item: height 320, y
                // 250 and cell 30 give 70 % 30 = 10.
                columns.distance = (height - columns.getItemY(index)) % GameConfig.cellSize;
            }
        }
        return flag;
    }

    public final void paint(Graphics g) {
        // The backdrop is repainted only in the side margins, the footer strip not covered by the
        // HUD fill and the empty part of each lane above its stack; a moving lane is repainted
        // down to boardBottom.
        if (margin > 0) {
            backdrop.drawSegment(0, reelTop, margin, bottomY, g);
            backdrop.drawSegment(width - margin, reelTop, margin, bottomY, g);
        }
        if (footerHeight > 0) {
            backdrop.drawSegment(margin, height - hud.height, width - (margin << 1),
                hud.height - hud.fillHeight, g);
        }
        for (int i = 0; i < reelCount; i++) {
            if (reelStrip.topFor(i) - reelTop > 0) {
                if (reelStrip.moving[i]) {
                    backdrop.drawSegment(reelStrip.laneX(i), reelTop, GameConfig.cellSize,
                        reelStrip.boardBottom - reelTop, g);
                } else {
                    backdrop.drawSegment(reelStrip.laneX(i), reelTop, GameConfig.cellSize,
                        reelStrip.topFor(i) - reelTop, g);
                }
            }
        }
        backdrop.render(g);
        g.setColor(0xffffff);
        g.setStrokeStyle(Graphics.SOLID);
        g.setClip(0, 0, width, height);
        // The four lines outline the grid, gridCols by gridRows cells, with the last pixel at size
        // minus 1.
        g.drawLine(reelStrip.originX, reelStrip.originY, reelStrip.originX,
            reelStrip.originY + GameConfig.gridRows * GameConfig.cellSize - 1);
        g.drawLine(reelStrip.originX, reelStrip.originY,
            reelStrip.originX + GameConfig.gridCols * GameConfig.cellSize - 1, reelStrip.originY);
        g.drawLine(reelStrip.originX, reelStrip.originY + GameConfig.gridRows * GameConfig.cellSize - 1,
            reelStrip.originX + GameConfig.gridCols * GameConfig.cellSize - 1,
            reelStrip.originY + GameConfig.gridRows * GameConfig.cellSize - 1);
        g.drawLine(reelStrip.originX + GameConfig.gridCols * GameConfig.cellSize - 1, reelStrip.originY,
            reelStrip.originX + GameConfig.gridCols * GameConfig.cellSize - 1,
            reelStrip.originY + GameConfig.gridRows * GameConfig.cellSize - 1);
        if (state == 1 || state == 17 || state == 18) {
            // shapeIndex steps from 0 to 5 and wraps on each paint in these states, and the grid
            // is drawn in two passes around the strip.
            columns.shapeIndex = columns.shapeIndex != 5 ? columns.shapeIndex + 1 : 0;
            columns.paint(false, g);
        }
        reelStrip.paint(g);
        if (state == 1 || state == 17 || state == 18) {
            columns.paint(true, g);
        }
        if (messageBox.state != 4) {
            messageBox.paint(g);
        }
        // After redraw the header and HUD are rendered whole; otherwise only their layers are
        // drawn, with layer 1 only in landscape.
        if (redrawn) {
            scene.render(g);
            hud.paint(g);
        } else {
            if (width > height) {
                scene.drawLayer(1, g);
            }
            scene.drawLayer(2, g);
            scene.drawShade(g);
            scene.drawBottom(g);
            hud.paintCaps(g);
            hud.paintFill(g);
            hud.paintKnob(g);
        }
        redrawn = false;
    }
}
