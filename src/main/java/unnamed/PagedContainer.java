/*
 * Pages a list of PageCell items through a fixed set of slot areas. The visible window starts at
 * firstIndex and is as long as pageSlots. selectedIndex moves by key (which codes count depends on
 * navMode), by a tapped cell through handle, and by the scroll callbacks onStep, onFail and
 * onComplete; each move deactivates the old cell with update and activates the new one with
 * refresh. The focused flag, set by refresh and cleared by update, decides whether pointer input
 * goes past the activation request and whether the selected cell is drawn on top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PagedContainer implements PageScreen, Listener, ProgressListener {

    /**
     * The constructor hands this container to each cell's handleEvent, the same method this class
     * uses to store its own listener.
     */
    private PageCell[] items;
    /**
     * One hit area per visible row, so its length is the page size. getCurrentPage and
     * getPageCount divide by it, so it must not be empty.
     */
    private RectHitArea[] pageSlots;
    private boolean focused;
    private Listener listener;
    /**
     * Index of the item drawn in the first slot. Scroll steps move it one row at a time, so it
     * need not be a multiple of the page size.
     */
    private int firstIndex;
    private int selectedIndex;
    private RectHitArea bounds;
    private ScrollBar scrollBar;
    private boolean scrollBarVisible;
    /**
     * Mode 1 moves on key codes 0 and 2, and mode 2 on codes 1 and 3.
     */
    private int navMode;

    /**
     * A bar is created only when there are more items than slots. Drawing the bar also needs
     * bounds set through setBounds.
     */
    public final void enableScrollBar(boolean enabled) {
        this.scrollBarVisible = true;
        if (this.items.length > this.pageSlots.length) {
            this.scrollBar = new ScrollBar(this);
        }

    }

    public final boolean isReady() {
        return this.focused;
    }

    public final PageCell[] getItems() {
        return this.items;
    }

    public final void setBounds(RectHitArea area) {
        this.bounds = area;
    }

    public PagedContainer() {
        this.navMode = 1;
        this.scrollBarVisible = false;
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * Pages are counted from 0. For example, firstIndex 7 with 5 slots gives page 1.
     */
    public final int getCurrentPage() {
        return this.firstIndex / this.pageSlots.length;
    }

    /**
     * This is a ceiling division. For example, 12 items in 5 slots gives 2 + 1 = 3 pages, and 10
     * items gives exactly 2.
     */
    public final int getPageCount() {
        return this.items.length / this.pageSlots.length + (this.items.length % this.pageSlots.length == 0 ? 0 : 1);
    }

    /**
     * Moves only while an item lies past the current window, and leaves the selection where it is.
     * For example, with 12 items and 5 slots firstIndex goes 0, 5, 10 and then stays.
     */
    public final void nextPage() {
        if (this.firstIndex + this.pageSlots.length < this.items.length) {
            this.firstIndex += this.pageSlots.length;
        }

    }

    /**
     * Clamps at 0 because the window may sit off a page boundary. For example, firstIndex 3 with 5
     * slots goes to -2 and is reset to 0.
     */
    public final void prevPage() {
        if (this.firstIndex > 0) {
            this.firstIndex -= this.pageSlots.length;
        }

        if (this.firstIndex < 0) {
            this.firstIndex = 0;
        }

    }

    public PagedContainer(PageCell[] items, RectHitArea[] pageSlots) {
        this(items, pageSlots, 1);
    }

    /**
     * items and every entry in it must be non-null, since each cell is registered here.
     */
    public PagedContainer(PageCell[] items, RectHitArea[] pageSlots, int navMode) {
        this.navMode = 1;
        this.scrollBarVisible = false;
        this.items = items;
        this.pageSlots = pageSlots;
        this.navMode = navMode;

        for (int i = 0; i < items.length; ++i) {
            items[i].handleEvent(this);
        }

    }

    public final void update() {
        this.items[this.selectedIndex].update();
        this.focused = false;
    }

    /**
     * Returns false at the top so onKey can report the key as unused. The cell at index 0 is
     * activated again in that case. When the selection rises above the window, the window scrolls
     * up one row.
     */
    private boolean moveUp() {
        this.items[this.selectedIndex].update();
        --this.selectedIndex;
        if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
            this.items[this.selectedIndex].refresh();
            return false;
        } else {
            this.items[this.selectedIndex].refresh();
            if (this.selectedIndex < this.firstIndex && this.firstIndex > 0) {
                --this.firstIndex;
            }

            return true;
        }
    }

    /**
     * Returns false past the last item after activating that item again. The window scrolls one
     * row when the selection would land past the last slot. For example, with 5 slots, firstIndex
     * 0 and selection 5, firstIndex becomes 1.
     */
    private boolean moveDown() {
        this.items[this.selectedIndex].update();
        ++this.selectedIndex;
        if (this.selectedIndex >= this.items.length) {
            this.selectedIndex = this.items.length - 1;
            this.items[this.selectedIndex].refresh();
            return false;
        } else {
            this.items[this.selectedIndex].refresh();
            if (this.selectedIndex - this.firstIndex >= this.pageSlots.length) {
                ++this.firstIndex;
            }

            return true;
        }
    }

    /**
     * The selected cell gets the key first. Only a key it ignores is treated as navigation, and
     * the result is true only when the selection actually moved.
     */
    public final boolean onKey(int keyCode) {
        boolean consumed = this.items[this.selectedIndex].handleKey(keyCode);
        if (consumed) {
            return true;
        } else {
            boolean result = false;
            switch (keyCode) {
                case 0:
                    if (this.navMode == 1) {
                        result = this.moveUp();
                    }
                    break;
                case 1:
                    if (this.navMode == 2) {
                        result = this.moveUp();
                    }
                    break;
                case 2:
                    if (this.navMode == 1) {
                        result = this.moveDown();
                    }
                    break;
                case 3:
                    if (this.navMode == 2) {
                        result = this.moveDown();
                    }
                    break;
                default:
                    result = false;
                    break;
            }

            return result;
        }
    }

    public final void refresh() {
        this.focused = true;
    }

    public final void handleEvent(Listener listener) {
        this.listener = listener;
    }

    /**
     * Visible cells are drawn into slots by their offset from firstIndex. The selected cell, when
     * ready, is left out of the first loop and drawn last, but only while focused and inside the
     * window, so it appears above its neighbours.
     */
    public final void paintPage(Graphics g, Rect area) {
        if (this.items != null) {
            if (this.items.length != 0) {
                int i;
                for (i = this.firstIndex; i < this.firstIndex + this.pageSlots.length && i < this.items.length; ++i) {
                    if (i != this.selectedIndex || !this.items[this.selectedIndex].isReady()) {
                        if (this.items[i] != null) {
                            this.items[i].paintPage(g, this.pageSlots[i - this.firstIndex]);
                        }
                    }
                }

                if (this.focused && this.selectedIndex >= this.firstIndex && this.firstIndex + this.pageSlots.length > this.selectedIndex) {
                    this.items[this.selectedIndex].paintPage(g, this.pageSlots[this.selectedIndex - this.firstIndex]);
                }

                if (this.scrollBarVisible && this.scrollBar != null) {
                    // The scroll bar is drawn along the right edge of bounds, 10 pixels in from
                    // that edge, and is sized from firstIndex, the item count and the page size.
                    this.scrollBar.setup(g, this.bounds.getX() + this.bounds.getW() - 10, this.bounds.getY(), this.bounds.getH(), this.firstIndex, this.items.length, this.pageSlots.length);
                }

            }
        }
    }

    public final int size() {
        return this.items.length;
    }

    /**
     * Returns null unless selectedIndex is in range and its cell reports ready.
     */
    public final PageScreen getSelected() {
        return this.items != null && this.selectedIndex < this.items.length && this.selectedIndex >= 0 && this.items[this.selectedIndex].isReady() ? this.items[this.selectedIndex] : null;
    }

    /**
     * Handling runs in this order: the scroll bar first; then a press that starts inside bounds
     * while unfocused asks the listener to activate this container; an unfocused container then
     * declines. Next come the selected visible cell, then any other visible cell whose slot was
     * hit. A touch left over is swallowed when it falls inside bounds or when bounds is null.
     */
    public final boolean handleEvent(PointerState event, RectHitArea area, PageScreen dialog) {
        if (this.items == null) {
            return false;
        } else if (this.items.length == 0) {
            return false;
        } else if (this.scrollBar != null && this.scrollBarVisible && this.scrollBar.handleInput(event)) {
            return true;
        } else {
            if (event.pressed && this.bounds != null && this.bounds.contains(event.startPos[0], event.startPos[1]) && this.listener != null && !this.focused) {
                this.listener.handle(this);
            }

            if (!this.focused) {
                return false;
            } else {
                PageScreen selected = this.getSelected();
                if (selected != null && this.selectedIndex >= this.firstIndex && this.firstIndex + this.pageSlots.length > this.selectedIndex && selected.handleEvent(event, this.pageSlots[this.selectedIndex - this.firstIndex], selected)) {
                    return true;
                } else {
                    for (int i = this.firstIndex; i < this.firstIndex + this.pageSlots.length && i < this.items.length; ++i) {
                        if (this.items[i] != selected && this.items[i] != null && this.pageSlots[i - this.firstIndex].hitTest(event) && this.items[i].handleEvent(event, this.pageSlots[i - this.firstIndex], this.items[i])) {
                            return true;
                        }
                    }

                    if (this.bounds != null && !this.bounds.hitTest(event)) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        }
    }

    /**
     * Only a cell inside the current window can take the selection. A source outside the window is
     * ignored.
     */
    public final void handle(PageScreen source) {
        if (this.items != null) {
            if (this.items.length != 0) {
                for (int i = this.firstIndex; i < this.firstIndex + this.pageSlots.length && i < this.items.length; ++i) {
                    if (source == this.items[i]) {
                        this.items[this.selectedIndex].update();
                        this.selectedIndex = i;
                        this.items[this.selectedIndex].refresh();
                        break;
                    }
                }

            }
        }
    }

    /**
     * Scrolls by direction and clamps firstIndex to 0 at the top and to items minus slots at the
     * end. direction is recomputed as the shift actually applied. For example, with 10 items, 5
     * slots, firstIndex 4 and direction 3, the shift becomes 1 and firstIndex becomes 5. A
     * selection that falls outside the window moves by that same shift; for example, firstIndex 0
     * with step 2 and selection 0 gives selection 2.
     */
    public final void onStep(int direction) {
        this.firstIndex += direction;
        if (this.firstIndex < 0) {
            direction = 0 - (this.firstIndex - direction);
            this.firstIndex = 0;
        } else if (this.pageSlots.length + this.firstIndex >= this.items.length) {
            int previousIndex = this.firstIndex - direction;
            direction = this.items.length - this.pageSlots.length - previousIndex;
            this.firstIndex = (short) (this.items.length - this.pageSlots.length);
        }

        if (this.selectedIndex < this.firstIndex || this.selectedIndex > this.firstIndex + this.pageSlots.length - 1) {
            this.items[this.selectedIndex].update();
            this.selectedIndex = (short) (this.selectedIndex + direction);
            this.items[this.selectedIndex].refresh();
        }

    }

    /**
     * Scrolls down one row only if items remain below the window, and pulls the selection along
     * when it would fall above the first slot.
     */
    public final void onFail() {
        if (this.firstIndex + this.pageSlots.length < this.items.length) {
            ++this.firstIndex;
            if (this.selectedIndex < this.firstIndex) {
                this.items[this.selectedIndex].update();
                ++this.selectedIndex;
                this.items[this.selectedIndex].refresh();
            }
        }

    }

    /**
     * Scrolls up one row when possible, and pulls the selection up when it would fall below the
     * last slot.
     */
    public final void onComplete() {
        if (this.firstIndex > 0) {
            --this.firstIndex;
        }

        if (this.selectedIndex > this.firstIndex + this.pageSlots.length - 1) {
            this.items[this.selectedIndex].update();
            --this.selectedIndex;
            this.items[this.selectedIndex].refresh();
        }

    }
}
