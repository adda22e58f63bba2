/*
 * Draws a column of text items in one of two ways. Normally it shows a fixed window of
 * visibleCount rows starting at firstIndex, with the selected row highlighted. When avoid is set
 * and there are more items than fit, it rolls all items upward through a clipped box, one pixel
 * per paint call.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ScrollTextList extends Position {

    public String[] items;

    Font font;

    int color;

    public byte visibleCount;

    public byte firstIndex;

    public short selectedIndex;

    public short width;

    public short height;

    public int itemCount;

    boolean avoid;

    int scrollOffset;

    public ScrollTextList(String[] items, short x, short y, int color) {
        this.items = items;
        super.posX = x;
        super.posY = y;
        this.font = TextUtil.font;
        this.color = color;
        // Shows every item with no selection; itemCount, width and height stay 0, so paint always
        // takes the window path.
        this.visibleCount = (byte) items.length;
        this.selectedIndex = -1;
    }

    public ScrollTextList(String[] items, short x, short y, short width, short height, int color, byte point) {
        this.items = items;
        super.posX = x;
        super.posY = y;
        this.font = TextUtil.font;
        this.color = color;
        this.visibleCount = point;
        // The window size is capped at the item count; selection starts on the first row.
        if (this.visibleCount > items.length) {
            this.visibleCount = (byte) items.length;
        }
        this.width = width;
        this.height = height;
        this.selectedIndex = 0;
        this.itemCount = items.length;
    }

    public void paint(Graphics g) {
        if (this.avoid && this.itemCount > visibleCount) {
            g.setClip(super.posX, super.posY, width, height);
            g.setFont(this.font);
            scrollOffset++;
            // Wraps once the text has scrolled fully past the box: with 12 px rows, 5 items and
            // height 40, the offset resets after 100.
            if (scrollOffset > g.getFont().getHeight() * itemCount + height) {
                scrollOffset = 0;
            }
            for (short i = 0; i < itemCount; i++) {
                // Item i starts at the bottom edge of the box and moves up as the offset grows.
                int roy = this.font.getHeight() * i + super.posY + height - scrollOffset;
                g.setColor(color);
                g.drawString(this.items[i], super.posX, roy, Graphics.LEFT | Graphics.TOP);
            }
            return;
        } else {
            paintItems(g);
        }

    }

    public final void paintItems(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setFont(this.font);
        int posy = super.posY;
        // Indices outside items are skipped without advancing posy, so a window that runs past
        // either end draws fewer rows from the top.
        for (short i = firstIndex; i < visibleCount + firstIndex; i++) {
            if (i >= 0 && i < this.items.length) {
                if (selectedIndex == i) {
                    // The highlight box is one font height tall, starting 1 px above the text.
                    if (selectedIndex >= 0 && selectedIndex < items.length) {
                        g.setColor(GameConfig.colorPaletteC[2]);
                        g.fillRect(super.posX, posy - 1, this.width, TextUtil.font.getHeight());
                    }
                    g.setColor(GameConfig.colorPaletteC[0]);
                } else {
                    g.setColor(color);
                }
                g.drawString(this.items[i], super.posX, posy, Graphics.LEFT | Graphics.TOP);
                posy += font.getHeight();
            }
        }
    }
}
