/*
 * Lays out a grid of item cells inside a framed panel, tracks the selected cell and reports touch
 * gestures to a listener. The constructor fits the column count to the panel width, centers the
 * cells, and sizes and possibly moves the panel to its content. drawGrid paints the visible cells
 * and the selection corners, then asks the parent ItemDrawer to draw the selected item beside its
 * cell. items and data are parallel arrays read at selectedIndex by the getters.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EquipSwapGrid extends Position implements TouchHandler {
    private byte[][] data;
    ItemInfo2[] items;
    short offsetX = 5;
    short offsetY = 5;
    byte columns;
    int originX;
    private int panelHeight;
    int originY;
    private int panelWidth;
    private short rowCount;
    /**
     * Rows that fit in the panel; cells past them are neither drawn nor hit by touches.
     */
    byte visibleRows;
    /**
     * Index into items and data; starts at 0 and is moved only by a press on a visible cell.
     */
    short selectedIndex;
    private ItemDrawer parent;
    private SelectListener listener;
    private boolean touched;
    /**
     * Gesture bits collected between press and release: 2 a cell was hit, 8 a different cell, 4
     * the selected cell, 16 hold fired, 64 released.
     */
    private byte touchFlags;
    /**
     * Passed to the listener with each release; resetHideDelay sets it to 100.
     */
    private byte hideDelay;

    public EquipSwapGrid(ItemDrawer parent, byte[][] data, ItemInfo2[] items, int originX, int panelWidth, int originY, int panelHeight, int limitY) {
        this.parent = parent;
        this.data = data;
        this.items = items;
        this.originX = originX;
        // Each cell takes 45 pixels, the last without its 7-pixel gap: panelWidth 200 gives
        // (200-10+7)/45 = 4 columns. With fewer items the panel narrows to fit them, e.g. 3 items
        // give 3*45-7+10 = 138.
        columns = (byte) ((panelWidth - (offsetX << 1) + 7) / 45);
        if (columns > items.length) {
            columns = (byte) items.length;
            panelWidth = columns * 45 - 7 + (offsetX << 1);
        }
        // Splits the spare width evenly on both sides; subtraction binds before the shift, so 200
        // wide with 4 columns gives (200-173)>>1 = 13.
        offsetX = (short) (panelWidth - (columns * 45 - 7) >> 1);
        this.panelWidth = panelWidth;
        // items must be non-empty and the panel wide enough for one column; with zero columns this
        // division throws ArithmeticException.
        rowCount = (byte) ((items.length + columns - 1) / columns);
        int contentHeight;
        // Each row needs 39 pixels plus 10 of padding. Taller content keeps the panel height and
        // shows only the rows that fit. Otherwise the panel shrinks to the content; originY stays
        // when the spare height exceeds originY - limitY, else it becomes limitY + panelHeight -
        // contentHeight, e.g. limitY 100, height 200 and content 88 give 212.
        if ((contentHeight = rowCount * 39 + 10) > panelHeight) {
            this.panelHeight = panelHeight;
        } else if (panelHeight - contentHeight > originY - limitY) {
            this.panelHeight = contentHeight;
        } else {
            originY = limitY + panelHeight - contentHeight;
            this.panelHeight = contentHeight;
        }
        this.originY = originY;
        // A 200-pixel panel fits (200-10)/39 = 4 rows.
        visibleRows = (byte) ((this.panelHeight - 10) / 39);
    }

    public void drawGrid(Graphics graphics) {
        UiHelper.drawFrame(graphics, originX, originY, panelWidth, panelHeight, 3);
        int startX = offsetX + originX;
        int startY = offsetY + originY;
        Graphics graphics1 = graphics;
        if (items != null) {
            int first;
            // Only the first visibleRows rows are drawn, always starting at item 0.
            int last = (first = 0 * this.columns) + this.visibleRows * this.columns;
            for (int index = first; index < this.items.length && index < last; ++index) {
                graphics1.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                int cellX = startX + 45 * (index % this.columns);
                int cellY = startY + 39 * (index / this.columns);
                graphics1.drawImage(ImageBank.getTouchPointImage(4), cellX, cellY, 20);
                // A null item leaves just the empty cell background.
                if (this.items[index] != null) {
                    UiHelper.drawItemIcon(graphics1, this.items[index], cellX + 1, cellY + 1);
                }
            }
        }
        Graphics graphics2 = graphics;
        graphics2.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int column = this.selectedIndex % this.columns;
        int row = this.selectedIndex / this.columns;
        int selX = this.originX + this.offsetX + column * 45;
        int selY = this.originY + this.offsetY + row * 39;
        UiHelper.drawSelectionCorners(graphics2, selX, selY);
        // The selected item is drawn at the cell's lower-right, 35 pixels in; getSelectedItem
        // needs selectedIndex inside items.
        this.parent.drawItem(graphics2, this.getSelectedItem(), (byte) 0, selX + 35, selY + 35, null);
    }

    public ItemInfo2 getSelectedItem() {
        return items[selectedIndex];
    }

    public byte[] getSelectedData() {
        return data[selectedIndex];
    }

    public ObjectId getSelectedTarget() {
        return items[selectedIndex].owner;
    }

    /**
     * Any press, inside the grid or not, makes the grid claim the pointer until its release: later
     * calls return true and collect hold and release bits. A press on a visible cell also moves
     * the selection there. The listener hears the whole gesture once, on release, and the flags
     * then start over.
     */
    public boolean handleTouch(PointerState touch) {
        if (touch.pressed) {
            touched = true;
            short x = touch.startPos[0];
            short y = touch.startPos[1];
            short px = x;
            int gridLeft = this.offsetX + this.originX;
            int gridTop = this.offsetY + this.originY;
            byte hit;
            int col;
            int row;
            int idx;
            // cell under the pointer, or -1 when outside the grid
            if ((hit = (byte) (px >= gridLeft && y >= gridTop ? (col = (px - gridLeft) / 45) >= this.columns ? -1
                    : (row = (y - gridTop) / 39) >= this.visibleRows ? -1
                    : (idx = row * this.columns + col) >= this.items.length ? -1 : idx : -1)) != -1) {
                touchFlags |= 2;
                if (hit != this.selectedIndex) {
                    touchFlags |= 8;
                } else {
                    touchFlags |= 4;
                }
                byte hitIndex = hit;
                selectedIndex = (short) hitIndex;
            }
        }
        if (!touched) {
            return false;
        }
        if (touch.holdFired) {
            touchFlags |= 16;
        }
        if (touch.tapped) {
            touchFlags |= 64;
            if (listener != null) {
                listener.onAction(touch, hideDelay, touchFlags);
            }
            touchFlags = 0;
            touched = false;
        }
        return true;
    }

    public void resetHideDelay(byte delay) {
        hideDelay = 100;
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }
}
