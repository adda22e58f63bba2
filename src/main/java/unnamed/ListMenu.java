/*
 * Scrollable list of strings inside a Region frame, showing a window of visibleRows rows that
 * starts at topIndex. open sizes the frame from the item count and the longest string and moves it
 * on screen if needed. openAt does the same sizing but keeps the current layout position, so it
 * needs a prior open. Touch and key input move the selection through select, which also scrolls
 * the window. A finished tap reports the accumulated event flags to the SelectListener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ListMenu extends Position implements TouchHandler {

    public Region layout;
    public int topIndex;
    public int visibleRows;
    public int itemCount;
    public int selected = 0;
    public String[] items;
    public boolean autoSized;
    public boolean titleShown = true;
    private SelectListener listener;
    private byte pressCode;
    private boolean active;
    private byte eventFlags;

    private void init(String[] strs, int x, int y, int w, int h) {
        items = strs;
        layout = new Region((short) x, (short) y, (short) w, (short) h);
    }

    public final void open(String[] strs, int x, int y, int unused) {
        autoSized = true;
        itemCount = strs.length;
        visibleRows = itemCount;

        // Rows are capped at 10 and then at what fits the screen. For example, a 160 px screen
        // with 10 rows gives 10*16+16 = 176 > 160, so rows become 160/16-1 = 9.
        if (visibleRows > 10) visibleRows = 10;
        if (visibleRows * 16 + 16 > GameConfig.screenHeight)
            visibleRows = GameConfig.screenHeight / 16 - 1;

        // Each row takes 16 px plus 8 px of padding, so 5 rows give a height of 88.
        short height = (short) (visibleRows * 16 + 8);
        int len = UiHelper.longestString(strs).length();
        if (len <= 1) len = 2;
        // Width allows 12 px per character plus 12: "Hello" gives 72. Strings of one character or
        // less count as 2, which gives 36.
        short width = (short) (len * 12 + 12);

        selected = 0;
        titleShown = false;
        // If the menu plus a 124 px margin overflows, x is moved so the menu's right edge meets
        // the screen edge; y does the same with an 82 px margin.
        if (width + 124 > GameConfig.screenWidth)
            x = GameConfig.screenWidth - width;
        if (height + 82 > GameConfig.screenHeight)
            y = GameConfig.screenHeight - height;

        init(strs, x, y, width, height);
    }

    public final void openAt(String[] strs, int startIndex) {
        autoSized = true;
        itemCount = strs.length;
        visibleRows = itemCount;

        if (visibleRows > 10) visibleRows = 10;
        if (visibleRows * 16 + 16 > GameConfig.screenHeight)
            visibleRows = GameConfig.screenHeight / 16 - 1;

        short height = (short) (visibleRows * 16 + 8);
        int len = UiHelper.longestString(strs).length();
        if (len <= 1) len = 2;
        short width = (short) (len * 12 + 12);

        selected = 0;
        topIndex = 0;
        titleShown = false;

        // layout must already exist, because its position is reused here.
        init(strs, layout.posX, layout.posY, width, height);
    }

    /**
     * Scrolls so the selection stays one row above the bottom of the window. With 5 visible rows
     * and 20 items, selecting 7 gives topIndex 4 (rows 4 to 8). Selecting the last item gives
     * topIndex 15.
     */
    private void select(int index) {
        selected = index;
        if (selected < visibleRows - 1)
            topIndex = 0;
        else if (selected < itemCount - 1)
            topIndex = selected - visibleRows + 2;
        else
            topIndex = itemCount - visibleRows;
    }

    public final boolean handleTouch(PointerState input) {
        int item;
        if (input.pressed) {
            // A new press clears earlier flags; only a press that lands on a row makes the list
            // active for the rest of the gesture.
            eventFlags = 0;
            active = false;
            if ((item = hitTest(input.startPos[0], input.startPos[1])) != -1) {
                active = true;
                if (item != selected) {
                    // Flag 8 marks a press on a different row and flag 4 a press on the row
                    // already selected.
                    eventFlags |= 8;
                } else {
                    eventFlags |= 4;
                }
                select(item);
            }
        }
        // Gestures that did not start on a row are not consumed, so other handlers can take them.
        if (!active) return false;

        // Flags build up over the gesture: 0x10 hold, 0x20 drag, 0x40 release-tap. The listener
        // receives them all at the tap, and then the state resets.
        if (input.holdFired) eventFlags |= 0x10;
        if (input.moved) {
            eventFlags |= 0x20;
            if ((item = hitTest(input.currentPos[0], input.currentPos[1])) != -1) {
                select(item);
            }
        }
        if (input.tapped) {
            eventFlags |= 0x40;
            if (listener != null) listener.onAction(input, pressCode, eventFlags);
            eventFlags = 0;
            active = false;
        }
        return true;
    }

    /**
     * Maps a point to an item index, or -1. The content area is inset 3 px on the left and 4 px at
     * the top. For example, with 14 px rows a point 30 px below contentY gives row 2, plus
     * topIndex.
     */
    private int hitTest(int x, int y) {
        int contentX = layout.posX + 3;
        int contentY = layout.posY + 4;
        int contentW = layout.width - 6;
        int rowHeight;
        // Auto-sized menus use a fixed 14 px row; others use the font height, and paint uses the
        // same rule so hits match the drawn rows.
        if (autoSized) rowHeight = 14;
        else rowHeight = TextUtil.font.getHeight();

        if (x >= contentX && x <= contentX + contentW
                && y >= contentY && y <= contentY + visibleRows * rowHeight) {
            int row = (y - contentY) / rowHeight;
            return row + topIndex;
        }
        return -1;
    }

    public final void setPressCode(byte code) {pressCode = 5;}

    public final void setListener(SelectListener listener) {this.listener = listener;}
    public final void setLayout(int x, int y) {
        layout.posX = (short) x;
        layout.posY = (short) y;
    }

    /**
     * Key 0 moves the selection up and key 2 moves it down; both stop at the ends of the list.
     */
    public final void handleKey(int key) {
        if (key == 0 && selected > 0) {
            select(selected - 1);
        } else if (key == 2 && selected < itemCount - 1) {
            select(selected + 1);
        }
    }

    public final void paint(Graphics g) {
        layout.paint(g);
        int rowHeight = autoSized ? 14 : TextUtil.font.getHeight();
        int x = layout.posX + 3;
        int y = layout.posY + 4;
        g.setClip(x, y, layout.width - 6, visibleRows * rowHeight);
        for (int i = topIndex; i < topIndex + visibleRows && i < itemCount; i++) {
            if (i == selected) {
                // The selected row gets a tiled highlight and palette colour 0; other rows use
                // colour 1.
                UiHelper.clipAndDrawTiles(g, x, y, layout.width - 6, rowHeight);
                g.setColor(GameConfig.colorPaletteC[0]);
            } else {
                g.setColor(GameConfig.colorPaletteC[1]);
            }
            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            g.drawString(items[i], x + 3, y, 20);
            y += rowHeight;
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }
}
