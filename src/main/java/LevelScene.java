/*
 * Draws a paged screen over a fixed board image, and each level's page takes one of four forms: an
 * icon with a caption, a caption over four animated tiles, a centred caption, or two columns of
 * numbered rows with a selection cursor. setStage looks up a stage's first and last level,
 * applyStage sets up the labels and tiles for one level, and advance moves through the levels,
 * returning true once the last one is done. For levels 5, 7, 8 and 9, advance first starts a
 * 20-frame animation, and render counts it down and calls advance itself when it ends. render also
 * steps each tile through its states and keeps short-lived effect particles in a Vector that
 * applyStage empties.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LevelScene extends Widget {
    private Sprite iconSprite;
    private Sprite boardSprite;

    /**
     * Top of the icon and tile row; captions on kind 1 and 2 pages sit at twice this value plus
     * 16.
     */
    private int rowY;

    private Label mainItem;
    private int labelY;

    /**
     * levelCode is the stage's first level as set by setStage; level is the page shown now and
     * indexes levelKinds.
     */
    int levelCode;
    private int levelLimit;
    int level;

    /**
     * Four tiles placed 16 pixels apart from startX and posed per level on kind 2 pages.
     */
    private Particle[] particles;
    /**
     * Effect particles spawned by stepParticle; render draws each one for a few frames and then
     * removes it.
     */
    private Vector effects;
    private Particle currentParticle;
    private int startX;

    /**
     * Cycles 0 to 5, one step per kind 2 render, and replaces the resting state 6 when drawing
     * tiles whose frame is above 7.
     */
    private int animFrame = 0;

    /**
     * -1 means no animation has started; advance sets it to 20, and render counts it down to 0 and
     * then calls advance.
     */
    private int animCountdown = -1;

    /**
     * Frames left in the level 9 slide; it also serves as each tile's clip height while the slide
     * runs.
     */
    private int burstTimer = 0;
    /**
     * Starting tile states for the animation, four per level from level 5, read at ((level - 5) <<
     * 2) + i; negative values delay a tile, because stepParticle raises the state by one per frame
     * and drawParticle shows negative states as pose 6.
     */
    private int[] delayTable = { -9, -6, -3, 0, 6, 6, 6, 6, -9, -6, -3, 6, -9, -6, -3, 6, 6, 6, 6, 6 };
    /**
     * Tile frames per level, laid out the same way; e.g. level 7 reads entries 8 to 11, which are
     * 7, 7, 7 and 9.
     */
    private int[] spriteIndexTable = { 1, 1, 1, 8, 7, 7, 7, 0, 7, 7, 7, 9, 9, 9, 9, 10, 10, 10, 10, 10 };

    private Label titleItem;
    private int labelX;
    private int itemX;
    private int itemY;
    private int rowHeight;
    private int rowCount;
    private String titleText;
    private String altTitleText;
    private String valuesText;
    private String altValuesText;

    /**
     * Row the cursor marks on kind 5 pages; a value outside 0 to rowCount - 1 hides the cursor.
     */
    private int selectedIndex = 0;
    private Sprite cursorSprite;
    private int cursorStep;


    /**
     * Stage passed to setStage; on a stage's last level, render shows the bottom board sprite only
     * for stages 1 to 4.
     */
    private int stepIndex;
    /**
     * First level of each stage, while levelLimits holds the last level advance reaches; e.g.
     * stage 0 runs levels 1 to 11 and stage 2 runs only level 7.
     */
    private int[] levelCodes = { 1, 1, 7, 8, 9, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 24, 25, 24 };
    private int[] levelLimits = { 11, 6, 7, 8, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 23, 24, 25, 25 };
    /**
     * Page kind for each level from 0 to 25: 1 for levels 1-4, 2 for 5-9, 3 for 10-21, 4 for 22-23
     * and 5 for 24-25; kind 0 draws only the board.
     */
    private int[] levelKinds = {
        0,
        1, 1, 1, 1,
        2, 2, 2, 2, 2,
        3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
        4, 4,
        5, 5
    };

    /**
     * Sizes the scene to the board image, then places the bottom board sprite, the icon and tile
     * row, and the two columns used by kind 5 pages; loadTitles must run before titleItem gets its
     * text.
     */
    public LevelScene(int unused, int unused2, int viewTop, int viewWidth, int height) {
        super.layout(0, viewTop, viewWidth, height);

        // Replaces the size set by super.layout with the board image's size, and every position
        // below is computed from it.
        super.width = GameConfig.boardImage.getWidth();
        super.height = GameConfig.boardImage.getHeight();

        boardSprite = new Sprite(GameConfig.moreImage, 1, 1, 0, 1);
        boardSprite.x = (super.width - boardSprite.width) / 2;
        // The board sprite's bottom edge sits half its height above the bottom of the scene.
        boardSprite.y = super.height - (boardSprite.height + boardSprite.height / 2);
        boardSprite.style = 0;
        mainItem = new Label(
                GameConfig.fontImage,
                GameConfig.fontCharWidths,
                GameConfig.fontCharOffsets,
                GameConfig.fontLineHeight,
                GameConfig.fontBaselineOffset,
                0,
                GameConfig.fontSpaceWidth,
                0,
                GameConfig.fontSectionGap);

        mainItem.setText(GameConfig.labelTexts[GameConfig.languageIndex][0]);
        mainItem.alignment = 1;
        // Splits the height left after a 16-pixel gap, five caption lines and four word gaps into
        // thirds; e.g. height 200, line height 10 and word gap 2 give (200 - 16 - 50 - 8) / 3 =
        // 42.
        rowY = (super.height - 16 - (mainItem.lineHeight * 5) - (mainItem.wordGap << 2)) / 3;
        iconSprite = new Sprite(GameConfig.iconImage, 4, 2, 0, 1);
        iconSprite.x = (super.width - iconSprite.width) / 2;
        iconSprite.y = rowY;
        // Centres the 64-pixel run made by four 16-pixel tile slots.
        startX = (super.width - 64) / 2;
        particles = new Particle[4];

        for (int i = 0; i < 4; i++) {
            particles[i] = new Particle(0.0F, 0.0F, 0, 0);
            particles[i].x = (float) startX + i * 16;
            particles[i].y = rowY;
        }

        effects = new Vector(4);
        rowCount = 5;
        titleItem = new Label(
                GameConfig.altFontImage,
                GameConfig.altCharWidths,
                GameConfig.altCharOffsets,
                GameConfig.altLineHeight,
                GameConfig.altBaselineOffset,
                0,
                GameConfig.altSpaceWidth,
                0,
                GameConfig.altSectionGap);
        loadTitles();
        titleItem.setText(titleText);
        titleItem.alignment = 1;
        labelX = super.width / 7;
        // Centres the title column in the space above the board sprite.
        labelY = (boardSprite.y - titleItem.height) / 2;
        itemX = super.width - super.width / 7;
        // Starts the value column one title line lower, so the values line up with the numbered
        // rows rather than the heading, and centres each value line inside a title line by half
        // the line-height difference.
        itemY = labelY + titleItem.lineHeight + titleItem.wordGap + titleItem.sectionGap
                + (titleItem.lineHeight - mainItem.lineHeight) / 2;
        // Extra space per value row so the value column keeps the title column's row pitch;
        // applyStage sets it as mainItem's section gap on kind 5 pages.
        rowHeight = titleItem.wordGap + titleItem.sectionGap + (titleItem.lineHeight - mainItem.lineHeight);
        cursorSprite = new Sprite(GameConfig.cursorImage, 1, 1, 0, 1);
        // Centres the cursor on the width of one digit at the title column's left edge.
        cursorSprite.x = labelX - (cursorSprite.width - titleItem.measureWidth("4")) / 2;
        cursorSprite.y = itemY - (cursorSprite.height - mainItem.lineHeight) / 2 + 1;
        // Vertical distance between cursor positions; render multiplies it by selectedIndex.
        cursorStep = cursorSprite.height
                + (mainItem.wordGap + rowHeight - (cursorSprite.height - mainItem.lineHeight));
    }

    /**
     * Passes the layout on to every label and sprite drawn here; tiles and effects are placed by
     * their own coordinates at draw time.
     */
    public final void layout(int x, int y, int width, int height) {
        super.layout(x, y, width, height);
        mainItem.layout(x, y, width, height);
        titleItem.layout(x, y, width, height);
        cursorSprite.layout(x, y, width, height);
        boardSprite.layout(x, y, width, height);
        iconSprite.layout(x, y, width, height);
    }


    /**
     * Builds both kind 5 title columns: a heading from labelStrings row 3 or 4, followed by the
     * numbers 1 to rowCount, each joined with "*#"; with rowCount 5 this gives
     * heading*#1*#2*#3*#4*#5.
     */
    public final void loadTitles() {
        titleText = GameConfig.labelStrings[3][GameConfig.languageIndex];
        altTitleText = GameConfig.labelStrings[4][GameConfig.languageIndex];

        for (int i = 0; i < rowCount; i++) {
            titleText = new StringBuffer().append(titleText).append("*#").append(i + 1).toString();
            altTitleText = new StringBuffer().append(altTitleText).append("*#").append(i + 1).toString();
        }
    }


    /**
     * Joins the first rowCount entries of each array in the same "*#" form, so both arrays need at
     * least 5 entries; the text reaches the screen at the next applyStage of level 24 or 25.
     */
    public final void setValues(int selected, int[] values, int[] altValues) {
        valuesText = new StringBuffer().append("").append(values[0]).toString();
        altValuesText = new StringBuffer().append("").append(altValues[0]).toString();

        for (int i = 1; i < rowCount; i++) {
            valuesText = new StringBuffer().append(valuesText).append("*#").append(values[i]).toString();
            altValuesText = new StringBuffer().append(altValuesText).append("*#").append(altValues[i]).toString();
        }

        selectedIndex = selected;
    }


    public final void setStage(int stage) {
        stepIndex = stage;

        // A stage of 18 or more only records stepIndex and keeps the current level.
        if (stage < levelCodes.length) {
            levelCode = levelCodes[stage];
            levelLimit = levelLimits[stage];
            applyStage(levelCodes[stage]);
        }
    }


    /**
     * Cancels any running animation and drops leftover effects before setting up the labels for
     * the new level's kind.
     */
    public final void applyStage(int level) {
        this.level = level;
        animCountdown = -1;

        effects.removeAllElements();

        switch (levelKinds[this.level]) {
            case 1:
                mainItem.setText(GameConfig.labelTexts[GameConfig.languageIndex][this.level - 1]);
                mainItem.alignment = 2;
                mainItem.sectionGap = GameConfig.fontSectionGap;
                // The icon frame follows the level, so levels 1 to 4 show frames 0 to 3.
                iconSprite.style = this.level - 1;

                break;

            case 2:
                mainItem.setText(GameConfig.labelTexts[GameConfig.languageIndex][this.level - 1]);
                mainItem.alignment = 2;
                mainItem.sectionGap = GameConfig.fontSectionGap;

                for (int i = 0; i < 4; i++) {
                    // E.g. level 6 reads spriteIndexTable entries 4 to 7, giving frames 7, 7, 7
                    // and 0; render skips a tile whose frame is 0.
                    particles[i].frame = spriteIndexTable[((this.level - 5) << 2) + i];
                    particles[i].x = (float) startX + i * 16;
                    particles[i].y = rowY;
                    // State 6 is the resting pose, which advance later replaces with delayTable
                    // values.
                    particles[i].state = 6;
                    burstTimer = 16;
                }

                break;

            case 3:
                mainItem.setText(GameConfig.labelTexts[GameConfig.languageIndex][this.level - 1]);
                mainItem.alignment = 2;
                mainItem.sectionGap = GameConfig.fontSectionGap;

                break;

            case 4:
                mainItem.setText(GameConfig.labelTexts[GameConfig.languageIndex][this.level - 1]);
                mainItem.alignment = 1;
                mainItem.sectionGap = GameConfig.fontSectionGap;

                break;

            case 5:
                // Level 24 shows the primary title and value columns, and level 25 shows the
                // alternate ones.
                titleItem.setText((level == 24) ? titleText : altTitleText);
                mainItem.setText((level == 24) ? valuesText : altValuesText);
                mainItem.alignment = 3;
                mainItem.sectionGap = rowHeight;

                break;
        }
    }


    /**
     * Returns true when the stage is finished and false while there is more to show. Levels other
     * than 5, 7, 8 and 9 move on at once; those four first start the animation, then return false
     * while it runs, and move on once render has counted it down to 0.
     */
    public final boolean advance() {
        if (level != 5 && level != 7 && level != 8 && level != 9) {
            if (level < levelLimit) {
                applyStage(level + 1);

                return false;
            }

            return true;
        } else if (animCountdown == -1) {
            animCountdown = 20;

            for (int i = 0; i < 4; i++) {
                particles[i].state = delayTable[((level - 5) << 2) + i];
            }

            return false;
        } else if (animCountdown == 0 && level < levelLimit) {
            applyStage(level + 1);

            return false;
        } else {
            // Still animating, or the countdown has ended on the stage's last level.
            if (animCountdown > 0) {
                return false;
            }

            return true;
        }
    }



    /**
     * Draws the board and then the page for the current level's kind; on kind 2 pages it also
     * advances the animation by one frame, so tile and effect timing is counted in render calls.
     */
    public final void render(Graphics g) {
        g.setClip(clipX(x), clipY(y), clipWidth(x, super.width), clipHeight(y, height));
        // Anchor 20 is TOP | LEFT.
        g.drawImage(GameConfig.boardImage, x, y, 20);

        // On a stage's last level, the bottom board sprite is hidden unless stepIndex is 1 to 4.
        if (level != levelLimit || stepIndex > 0 && stepIndex < 5) {
            boardSprite.drawPart(x, y, 0, 0, 0, 0, g);
        }

        switch (levelKinds[level]) {
            case 1:
                iconSprite.drawPart(x, y, 0, 0, 0, 0, g);
                mainItem.x = x + (super.width - mainItem.width) / 2;
                mainItem.y = y + (rowY << 1) + 16;
                mainItem.paint(g);

                break;

            case 2:
                mainItem.x = x + (super.width - mainItem.width) / 2;
                mainItem.y = y + (rowY << 1) + 16;
                mainItem.paint(g);
                animFrame = (animFrame == 5) ? 0 : animFrame + 1;

                // Level 9 animation: each tile moves down one pixel per frame while its clip
                // height shrinks with burstTimer from 15 to 1, and nothing is drawn once the timer
                // reaches 0.
                if (level == 9 && animCountdown >= 0) {
                    if (burstTimer > 0) {
                        burstTimer--;
                    }

                    for (int i = 0; i < 4; i++) {
                        if (burstTimer > 0) {
                            particles[i].y++;
                            drawParticle(particles[i], burstTimer, g);
                            stepParticle(particles[i]);
                        }
                    }
                } else if (level >= 5 && level <= 9) {
                    // The other animated levels, and level 9 before its animation starts.
                    for (int i = 0; i < 4; i++) {
                        if (particles[i].frame != 0) {
                            drawParticle(particles[i], 0, g);
                            stepParticle(particles[i]);
                        }
                    }

                    if (!effects.isEmpty()) {
                        for (int i = 0; i < effects.size(); i++) {
                            currentParticle = (Particle) effects.elementAt(i);
                            drawParticle(currentParticle, 0, g);

                            // Effects below frame 6 are removed after being drawn at states 0, 1
                            // and 2; frame 6 effects are removed after states 0 to 4; higher
                            // frames are removed after their first draw.
                            if ((currentParticle.frame >= 6 || currentParticle.state >= 2)
                                    && (currentParticle.frame != 6 || currentParticle.state >= 4)) {
                                effects.removeElementAt(i);
                            } else {
                                currentParticle.state++;
                            }
                        }
                    }
                }

                // The countdown only runs here, so an animated level can be left only while render
                // keeps being called.
                if (animCountdown > 0) {
                    animCountdown--;
                } else if (animCountdown == 0) {
                    advance();
                }

                break;

            case 3:
            case 4:
                mainItem.x = x + (super.width - mainItem.width) / 2;
                mainItem.y = y + (height - mainItem.height) / 2;
                mainItem.paint(g);

                break;

            case 5:
                // The cursor is drawn first, so both text columns paint over it.
                if (selectedIndex >= 0 && selectedIndex < rowCount) {
                    cursorSprite.drawPart(x, y + selectedIndex * cursorStep, 0, 0, 0, 0, g);
                }

                mainItem.x = x + itemX;
                mainItem.y = y + itemY;
                mainItem.paint(g);
                titleItem.x = x + labelX;
                titleItem.y = y + labelY;
                titleItem.paint(g);

                break;
        }
    }


    /**
     * Places the tile by subtracting the anchor for its frame and state, clips to the cell size
     * from the Particle tables, and draws the chosen sheet shifted by drawOffsetX and drawOffsetY
     * so only that cell shows.
     */
    private void drawParticle(Particle particle, int heightOverride, Graphics g) {
        // Negative states, meaning delayed tiles, are drawn in the resting pose 6.
        int state = (particle.state < 0) ? 6 : particle.state;

        // Resting tiles with frames above 7 cycle through states 0 to 5 by way of animFrame.
        if (particle.frame > 7 && state == 6) {
            state = animFrame;
        }

        int drawX = (int) (x + particle.x) - Particle.anchorX[particle.frame][state];
        int drawY = (int) (y + particle.y) - Particle.anchorY[particle.frame][state];
        int clipW = Particle.clipWidths[particle.frame][state];
        // A nonzero heightOverride replaces the table height, which is how the level 9 slide crops
        // its tiles.
        int clipH = (heightOverride != 0) ? heightOverride : Particle.clipHeights[particle.frame][state];

        g.setClip(clipX(drawX), clipY(drawY), clipWidth(drawX, clipW), clipHeight(drawY, clipH));
        // Frames 0 to 5 use burstImage when not resting and cellsImage at rest, frame 6 uses
        // blastImage, and all other frames use specialImage.
        g.drawImage(
                (particle.frame < 6 && state != 6) ? GameConfig.burstImage
                        : (particle.frame < 6) ? GameConfig.cellsImage
                                : (particle.frame == 6) ? GameConfig.blastImage : GameConfig.specialImage,
                drawX - Particle.drawOffsetX[particle.frame][state],
                drawY - Particle.drawOffsetY[particle.frame][state],
                20);
    }


    private void stepParticle(Particle particle) {
        // Advances the state until it reaches the frame's change state; at that point it may spawn
        // an effect and switches to the frame in nextFrames, resting at state 6.
        if (particle.state < Particle.changeStates[particle.frame]) {
            particle.state++;

            return;
        }

        if (particle.state == Particle.changeStates[particle.frame]) {
            // Only frames 0 to 5 and 8 spawn an effect, and a frame 8 tile leaves a frame 6 effect
            // that render keeps for five frames.
            if (particle.frame < 6 || particle.frame == 8) {
                Particle spawned;
                (spawned = new Particle(particle.x, particle.y, 0, 0)).frame = (particle.frame == 8) ? 6
                        : particle.frame;

                effects.addElement(spawned);
            }

            particle.frame = Particle.nextFrames[particle.frame];
            particle.state = 6;
        }
    }
}
