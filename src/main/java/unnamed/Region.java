/*
 * Rectangle built on Position's coordinates, centred on the screen unless an explicit position is
 * given, and painted as a frame in the chosen style.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Region extends Position {

    public Region() {
        width = 200;
        height = 233;
        // With a 240x320 screen, the default 200x233 box sits at (20, 43); the shift applies to
        // the difference.
        posX = (short) (GameConfig.screenWidth - width >> 1);
        posY = (short) (GameConfig.screenHeight - height >> 1);
    }
    public Region(short x, short y, short w, short h) {
        posX = x;
        posY = y;
        width = w;
        height = h;
    }

    /**
     * loadId is used as the width and index as the height, and the box is centred like the default
     * one.
     */
    public Region(short loadId, short index) {
        posX = (short) (GameConfig.screenWidth - loadId >> 1);
        posY = (short) (GameConfig.screenHeight - index >> 1);
        width = loadId;
        height = index;
    }
    public short width;
    public short height;
    private byte style;

    public void paint(Graphics g) {
        drawBox(g);
    }

    public final void drawBox(Graphics g) {
        UiHelper.drawFrame(g, (int) posX, (int) posY, (int) width, (int) height, (int) style);
    }
    public short[] getBounds() {
        // Inner area, inset by 8 px on every side, as {x, y, width, height}.
        short[] rect = new short[4];
        rect[0] = (short) (posX + 8);
        rect[1] = (short) (posY + 8);
        rect[2] = (short) (width - 16);
        rect[3] = (short) (height - 16);
        return rect;
    }
    public final byte getStyle() {
        return style;
    }
    public final void setStyle(byte style) {
        this.style = style;
    }
}
