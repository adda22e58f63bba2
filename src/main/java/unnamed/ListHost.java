/*
 * Wraps a ScrollList4 over an array of ListCell items and draws the rows through the list's draw
 * callback. Keys and touch actions go either to the list or to the cell under the cursor. An
 * optional SelectListener, when set, takes over all touch actions.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ListHost implements SelectListener, DrawCallback {
    private ScrollList4 listView;
    private ListCell[] items;
    private int currentPage = 1;
    private boolean visible;
    private SelectListener listener;

    public ListHost(ListCell[] itemArr, int page, Region region) {
        this.items = itemArr;
        listView = new ScrollList4(region.posX, region.posY, region.width, region.height, itemArr.length, page, false, true, this);
        listView.setTouchListener(this);
    }

    public final void draw(Graphics graphics) {
        // The row callbacks below draw only while visible is set; each call here turns them back
        // on for one paint.
        visible = true;
        listView.paint(graphics);
    }

    public final void onKey(int keyCode) {
        // Key 5 goes to the cell under the cursor; every other key moves the list.
        int[] keys = {5};
        int code = keyCode;
        int[] keyList = keys;
        int value = code;
        int index = 0;
        int found;
        while (true) {
            if (index >= keyList.length) {
                found = 0;
                break;
            }
            if (value == keyList[index]) {
                found = 1;
                break;
            }
            index++;
        }
        if (found != 0) {
            this.items[(int) this.listView.getCursor()].onKey(code);
        } else {
            this.listView.handleKey(code);
        }
    }

    public final boolean handlePointer(PointerState pointer) {
        return listView.handleTouch(pointer);
    }

    public final void setListener(SelectListener selectListener) {
        this.listener = selectListener;
    }

    /**
     * Returns the cell under the list cursor; the cursor must be a valid index into items.
     */
    public final ListCell currentItem() {
        if (items != null) {
            return items[(int) listView.getCursor()];
        }
        return null;
    }

    public final int getSelectedY() {
        return listView.getCursorY();
    }

    public final int getSelectedIndex() {
        return listView.getCursor();
    }

    public final void setSelectedIndex(int index) {
        listView.setCursor(index);
    }

    public final int getItemCount() {
        return listView.getItemCount();
    }

    public final void setData(Updatable updatable) {
        listView.setCursorListener(updatable);
    }

    public final void draw(Graphics graphics, int index, int x, int y, int width, int height, boolean focused) {
        if (!visible) {
            return;
        }
        items[(int) index].draw(graphics, x, y, focused);
        TransferPanel panel;
        // When the focused row is a TransferPanel whose selected index equals currentPage (1), the
        // remaining row callbacks in this paint are skipped.
        if (focused && (items[(int) index] instanceof TransferPanel) && (panel = (TransferPanel) items[(int) index]).getSelectedIndex() == currentPage) {
            visible = false;
        }
    }

    /**
     * Without a listener, bit 2 of flags acts like pressing key 5 on the current cell.
     */
    public final void onAction(PointerState pointer, byte code, int flags) {
        if (this.listener != null) {
            this.listener.onAction(pointer, code, flags);
        } else if ((flags & 2) != 0) {
            this.items[(int) this.listView.getCursor()].onKey(5);
        }
    }
}
