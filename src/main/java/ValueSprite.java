/*
 * Framed sprite that carries a text label and an integer value and serves as one selectable row.
 * drawItem paints the frame, then the label at a fixed offset or centred. drawFrame paints a
 * horizontal slice of the frame whose start depends on the side given.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ValueSprite extends Sprite {
    public Label item;
    public int value;

    private int offsetX;

    private int offsetY;

    int altSrcW = 0;

    int srcY = 0;

    int srcW = 0;

    int srcH = 0;

    public int mode = 0;

    public ValueSprite(Image image, int frames, int unused, Label item, int offsetX, int offsetY) {
        super(image, frames, 2, 0, 0);
        this.item = item;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public final void layout(int x, int y, int width, int height) {
        super.layout(x, y, width, height);
        item.layout(x, y, width, height);
    }

    public final void setItemText(String text, int value) {
        item.setText(text);
        this.value = value;
    }

    public final void drawItem(int x, int y, Graphics g) {
        super.drawPart(x, y, 0, 0, 0, 0, g);
        // An offset of -1000 centres the label on that axis
        item.x = x + this.x + ((offsetX == -1000) ? ((super.width - item.width) / 2) : offsetX);
        item.y = y + this.y + ((offsetY == -1000) ? ((super.height - item.height) / 2) : offsetY);
        item.paint(g);
    }

    /**
     * Side 1 starts the slice at altSrcW, and any other side starts at super.width - srcW, the
     * rightmost srcW columns; both draw at the origin.
     */
    public final void drawFrame(int unused, int unused2, int side, Graphics g) {
        if (side == 1) {
            super.drawPart(0, 0, altSrcW, srcY, srcW, srcH, g);
        } else {
            super.drawPart(0, 0, super.width - srcW, srcY, srcW, srcH, g);
        }
    }
}
