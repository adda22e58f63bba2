/*
 * Draws an array of screen items clipped to an area and, when their total size exceeds that area,
 * scrolls them upward by one pixel per draw. measureContent sums the size of every other item
 * along the scroll direction and marks the list as full when that total plus a 10-pixel margin
 * does not fit. Each draw passes the item a rectangle shifted by scrollOffset, and the offset
 * returns to 0 once it has moved past the whole content.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollingList {
    private Rect area;
    private DefaultScreen[] items;
    private int scrollOffset  = 0;
    private int contentSize;
    private boolean full;
    /**
     * 1 means vertical and 0 horizontal; this class never changes it, so only the vertical path
     * runs.
     */
    private byte direction  = 1;

    public ScrollingList(Rect area, DefaultScreen[] items) {
        this.area = area;
        this.items = items;
        measureContent();
    }

    private void measureContent() {
        contentSize = 0;
        // Items are counted in pairs, rounding up, and only the even-indexed item of each pair is
        // measured; 5 items give 3 measured items at indices 0, 2 and 4.
        int itemCount = items.length / 2;
        if (items.length % 2 != 0) {
            itemCount++;
        }
        for (int i = 0; i < itemCount; i++) {
            if (direction == 0) {
                contentSize += items[i << 1].getW();
                continue;
            }
            contentSize += items[i << 1].getH();
        }
        if (direction == 1) {
            // The 10-pixel margin means content must be at least 10 pixels shorter than the area
            // to stay still.
            if (contentSize + 10 > area.getH()) {
                full = true;
            }
        } else if (contentSize + 10 > area.getW()) {
            full = true;
        }
    }

    public final void draw(Graphics g) {
        g.setClip(area.getX(), area.getY(), area.getW(), area.getH());
        for (int i = 0; i < items.length; i++) {
            if (direction == 1) {
                // Each item gets a new rectangle at its own position moved by the scroll offset;
                // the item's own coordinates are not changed.
                items[i].draw(
                        g,
                        new Object[] {
                                new Rect(items[i].getX(), items[i].getY() + scrollOffset, items[i].getW(), items[i].getH()) });
            }
        }
        if (!full) {
            return;
        }
        scrollOffset--;
        // With contentSize 100 the offset runs down to -101 over 101 draws and then jumps back to
        // 0.
        if (Math.abs(scrollOffset) > contentSize) {
            scrollOffset = 0;
        }
    }
}
