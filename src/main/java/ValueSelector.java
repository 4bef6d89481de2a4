/*
 * Shows a vertical list of framed rows, each holding a caption and an integer, with an arrow on
 * each side of the active row. Six rows are built up front and spaced to fit the given height.
 * Only the first count rows are drawn and searched, and count stays 0 until the caller sets it.
 * removeRow closes a gap by copying later rows up one slot and shrinks the widget's height.
 */
import javax.microedition.lcdui.Graphics;

public final class ValueSelector extends Widget {
    ValueSprite[] rows;


    int count;

    int activeIndex;


    private Sprite prevArrow;


    private Sprite nextArrow;


    /**
     * Vertical gap between rows, which may be smaller than the one requested.
     */
    int rowGap;

    private int visibleSlots;

    public ValueSelector(int unused, int unused2, int viewTop, int viewWidth, int height, int rowGap) {
        rows = new ValueSprite[6];

        for (int i = 0; i < 6; i++) {
            rows[i] = new ValueSprite(
                    GameConfig.frameImage,
                    2,
                    2,
                    new Label(GameConfig.altFontImage,
                            GameConfig.altCharWidths,
                            GameConfig.altCharOffsets,
                            GameConfig.altLineHeight,
                            GameConfig.altBaselineOffset,
                            0,
                            GameConfig.altSpaceWidth,
                            0,
                            GameConfig.altSectionGap),
                    -1000,
                    -1000);
        }

        visibleSlots = 6;
        activeIndex = 0;
        super.width = rows[0].width;
        prevArrow = new Sprite(GameConfig.arrowImage, 2, 1, 0, 1);
        prevArrow.style = 0;
        // Each arrow sits one eighth of an arrow width outside the row on its side.
        prevArrow.x = 0 - (prevArrow.width + prevArrow.width / 8);
        nextArrow = new Sprite(GameConfig.arrowImage, 2, 1, 0, 1);
        nextArrow.style = 1;
        nextArrow.x = super.width + prevArrow.width / 8;
        super.layout(0, viewTop, viewWidth, height);

        // Shrinks the gap when six rows and seven gaps do not fit; e.g. height 150, rows 20 high
        // and gap 10 need 190, so the gap becomes (150 - 120) / 7 = 4 and the height 6 * 24 - 4 =
        // 140.
        if (height < 6 * rows[0].height + rowGap * 7) {
            this.rowGap = (height - 6 * rows[0].height) / 7;
        } else {
            this.rowGap = rowGap;
        }

        for (int i = 0; i < 6; i++) {
            rows[i].y = i * (rows[0].height + this.rowGap);
        }

        super.height = 6 * (rows[0].height + this.rowGap) - this.rowGap;
        updateArrows();
    }

    public final void layout(int x, int y, int width, int height) {
        for (int i = 0; i < visibleSlots; i++) {
            rows[i].layout(x, y, width, height);
        }

        prevArrow.layout(x, y, width, height);
        nextArrow.layout(x, y, width, height);
    }


    public final void setRowText(int index, String text, int value) {
        rows[index].setItemText(text, value);
    }


    /**
     * Copies the caption, value and style of each later row one slot up, so the slot at count - 1
     * keeps its previous contents but falls outside count; the selection returns to row 0, and
     * nothing changes when count is 0.
     */
    public final void removeRow(int index) {
        if (count > 0) {
            if (index < count - 1) {
                for (int i = index; i < count - 1; i++) {
                    rows[i].setItemText(rows[i + 1].item.text, rows[i + 1].value);
                    rows[i].style = rows[i + 1].style;
                }
            }

            count--;
            resetSelection();
            super.height = count * (rows[0].height + rowGap) - rowGap;
        }
    }

    public final void updateArrows() {
        prevArrow.y = rows[activeIndex].y + (rows[activeIndex].height - prevArrow.height) / 2;

        nextArrow.y = rows[activeIndex].y + (rows[activeIndex].height - nextArrow.height) / 2;
    }


    public final int getActiveValue() {
        return rows[activeIndex].value;
    }


    /**
     * Returns the first counted row that holds value, or -1 if there is none.
     */
    public final int indexOfValue(int value) {
        for (int i = 0; i < count; i++) {
            if (rows[i].value == value) {
                return i;
            }
        }

        return -1;
    }

    public final void resetSelection() {
        activeIndex = 0;
        updateArrows();
    }

    public final void render(Graphics g) {
        for (int i = 0; i < count; i++) {
            rows[i].drawItem(x, y, g);
        }

        prevArrow.drawPart(x, y, 0, 0, 0, 0, g);
        nextArrow.drawPart(x, y, 0, 0, 0, 0, g);
    }
}
