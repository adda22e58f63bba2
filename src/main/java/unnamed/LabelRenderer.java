package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Callback for drawing a label for an item.
 */
public interface LabelRenderer {

    /**
     * Draw a label for an item.
     *
     * @param g graphics context for drawing
     * @param item the item to label
     * @param x screen x-coordinate for text
     * @param y screen y-coordinate for text
     * @param text label text
     */
    void drawLabel(Graphics g, ItemInfo item, int x, int y, String text);
}
