/*
 * Keeps the cursor, scroll window and page state of a vertical list of fixed-height rows inside a
 * rectangle, and turns direction keys and pointer gestures into cursor moves; subclasses only
 * paint. setLayout must run first, because it derives rowsPerPage, visibleCount and padding, which
 * every other method relies on. Mode 0 scrolls the window row by row, and mode 1 shows whole pages
 * of rowsPerPage rows. Listeners hear of cursor changes, page changes, backward moves from the
 * first row, activation keys and finished taps.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class PagedList implements TouchHandler {
    protected short originX;
    protected short originY;
    protected short viewWidth;
    protected short viewHeight;
    protected short padding;
    /**
     * Selected item index; setCursor keeps it within 0..itemCount-1.
     */
    private int cursor;
    protected short rowsPerPage;
    /**
     * Rows in the current window: rowsPerPage, or fewer when the list, or in mode 1 its last page,
     * is shorter.
     */
    protected short visibleCount;
    protected int itemCount;
    /**
     * Index of the first item in the window; mode 1 moves it only in whole pages.
     */
    protected int scrollOffset;
    protected byte itemHeight;
    protected short pageIndex;
    protected short pageCount;
    protected boolean enabled;
    /**
     * Rows moved per direction key; setLayout sets it and keyStep, the pages moved per page key,
     * to 1.
     */
    protected short stepSize;
    private short keyStep;
    protected boolean pointerHandled;
    protected DrawCallback scrollIndicator;
    protected ResultListener itemSelectListener;
    private Updatable cursorListener;
    private ArmyEventView pageListener;
    private Refreshable endListener;
    /**
     * 0 scrolls row by row and 1 pages; for other values the move and page methods do nothing and
     * setCursor leaves the window alone.
     */
    private byte mode;
    private SelectListener touchListener;
    private boolean pressed;
    /**
     * Gesture bits passed to touchListener: 2 press landed on a row, 4 that row was already
     * selected, 8 it was not, 32 moved, 64 tapped; cleared when the gesture ends.
     */
    private byte flags;
    private byte style;

    /**
     * The rows argument becomes itemCount and totalItems becomes the row height in pixels.
     * Example: height 100, rows of 30 and 7 items give rowsPerPage 3, visibleCount 3 and padding
     * (100 % 30) / 2 = 5, which centres the rows. In mode 1 they also give pageCount 3, with the
     * last page holding one item; mode 0 leaves pageCount unchanged.
     */
    public final void setLayout(int x, int y, int listWidth, int listHeight,
                                int rows, int totalItems, byte layoutMode) {
        this.originX = (short) x;
        this.originY = (short) y;
        this.viewWidth = (short) listWidth;
        this.viewHeight = (short) listHeight;
        this.itemCount = rows;
        this.itemHeight = (byte) totalItems;
        this.rowsPerPage = (short) (this.viewHeight / totalItems);
        this.visibleCount = (short) (this.itemCount < this.rowsPerPage ? this.itemCount : this.rowsPerPage);
        this.padding = (short) ((this.viewHeight % totalItems) >> 1);
        this.mode = layoutMode;
        if (this.mode == 1) {
            this.pageCount = (short) (this.itemCount % this.rowsPerPage == 0
                ? this.itemCount / this.rowsPerPage
                : this.itemCount / this.rowsPerPage + 1);
        }
        this.enabled = true;
        this.stepSize = 1;
        this.keyStep = 1;
    }

    /**
     * setCursor(0) notifies the cursor listener only if the cursor actually moved. visibleCount is
     * restored because paging onto a short last page reduces it.
     */
    public final void reset() {
        setCursor(0);
        this.pageIndex = 0;
        this.scrollOffset = 0;
        this.visibleCount = (short) (this.itemCount < this.rowsPerPage ? this.itemCount : this.rowsPerPage);
    }

    /**
     * Moves up by step rows; does nothing when disabled or when step is 0.
     */
    protected final void scrollBackward(int step) {
        if (this.enabled && step != 0) {
            if (this.mode == 0) {
                // Mode 0 moves inside the window while the new cursor stays below the top row;
                // otherwise the window scrolls back by step, floored at 0. Example: offset 4,
                // cursor 5, step 1 gives offset 3, cursor 4, keeping one row visible above the
                // cursor.
                if (this.cursor >= this.scrollOffset + 1 + step) {
                    setCursor(this.cursor - step);
                } else {
                    this.scrollOffset = this.scrollOffset > step ? this.scrollOffset - step : 0;
                    if (this.cursor > step) {
                        setCursor(this.cursor - step);
                    } else if (this.cursor == 0 && this.endListener != null) {
                        this.endListener.refresh();
                    } else {
                        setCursor(0);
                    }
                }
            } else if (this.mode == 1) {
                // Mode 1 never leaves the page. From the page's first row it calls endListener or
                // wraps to the last row; otherwise it clamps to the first row. Example: a page
                // starting at 6 with cursor 7 and step 2 lands on 6.
                if (this.cursor > this.scrollOffset + step) {
                    setCursor(this.cursor - step);
                } else if (this.cursor == this.scrollOffset) {
                    if (this.endListener != null) {
                        this.endListener.refresh();
                    } else {
                        setCursor(this.scrollOffset + this.visibleCount - 1);
                    }
                } else {
                    setCursor(this.scrollOffset);
                }
            }
        }
    }

    protected final void scrollForward(int step) {
        if (this.enabled && step != 0) {
            if (this.mode == 0) {
                // Mode 0 moves inside the window while the new cursor stays above the bottom row;
                // otherwise the window advances by step, capped at itemCount - visibleCount.
                // Example: 10 items, 3 visible, offset 0, cursor 1, step 1 gives offset 1, cursor
                // 2.
                if (this.cursor <= this.scrollOffset + this.visibleCount - 1 - 1 - step) {
                    setCursor(this.cursor + step);
                } else {
                    this.scrollOffset = this.scrollOffset + this.visibleCount + step < this.itemCount
                        ? this.scrollOffset + step
                        : this.itemCount - this.visibleCount;
                    if (this.cursor + step < this.itemCount) {
                        setCursor(this.cursor + step);
                    } else {
                        setCursor(this.itemCount - 1);
                    }
                }
            } else if (this.mode == 1) {
                // Mode 1 wraps from the page's last row to its first and otherwise clamps to the
                // last row; moving forward never calls endListener.
                if (this.cursor < this.scrollOffset + this.visibleCount - 1 - step) {
                    setCursor(this.cursor + step);
                } else if (this.cursor == this.scrollOffset + this.visibleCount - 1) {
                    setCursor(this.scrollOffset);
                } else {
                    setCursor(this.scrollOffset + this.visibleCount - 1);
                }
            }
        }
    }

    /**
     * Mode 1 only; the delta is clamped so the page never goes below 0. Every page before the last
     * is full, so visibleCount returns to rowsPerPage. The cursor shifts by the same number of
     * rows, keeping its row within the page. Example: 3 rows a page, page 2, cursor 7, delta 1
     * gives page 1, offset 3, cursor 4.
     */
    protected final void pageBackward(int pageDelta) {
        if (this.mode != 1) {
            return;
        }
        if (this.pageIndex < pageDelta) {
            pageDelta = this.pageIndex;
        }
        if (pageDelta > 0) {
            this.pageIndex -= pageDelta;
            this.scrollOffset -= pageDelta * this.rowsPerPage;
            this.visibleCount = (short) (this.itemCount > this.rowsPerPage ? this.rowsPerPage : this.itemCount);
            setCursor(this.cursor - pageDelta * this.rowsPerPage);
            if (this.pageListener != null) {
                this.pageListener.onSelect(this.pageIndex);
            }
        }
    }

    /**
     * The delta is clamped to the last page, which shows itemCount - pageIndex * rowsPerPage rows,
     * and the cursor is clamped to the last item. Example: 7 items, 3 a page, cursor 4, delta 1
     * gives page 2, visibleCount 1 and cursor 6 instead of 7.
     */
    protected final void pageForward(int pageDelta) {
        if (this.mode != 1) {
            return;
        }
        if (this.pageIndex + pageDelta >= this.pageCount) {
            pageDelta = this.pageCount - this.pageIndex - 1;
        }
        if (pageDelta > 0) {
            this.pageIndex += pageDelta;
            this.scrollOffset += pageDelta * this.rowsPerPage;
            this.visibleCount = (short) (this.pageIndex == this.pageCount - 1
                ? this.itemCount - this.pageIndex * this.rowsPerPage
                : this.rowsPerPage);
            setCursor(this.cursor + pageDelta * this.rowsPerPage < this.itemCount
                ? this.cursor + pageDelta * this.rowsPerPage
                : this.itemCount - 1);
            if (this.pageListener != null) {
                this.pageListener.onSelect(this.pageIndex);
            }
        }
    }

    /**
     * Out-of-range and unchanged values are ignored, so the cursor listener fires only on a real
     * move. A cursor landing outside the window pulls the window along.
     */
    public final void setCursor(int value) {
        if (value >= 0 && value < this.itemCount && value != this.cursor) {
            this.cursor = value;
            if (value < this.scrollOffset || value >= this.scrollOffset + this.visibleCount) {
                if (this.mode == 1) {
                    // Mode 1 jumps to the page holding the cursor: value 7 with 3 rows a page
                    // gives offset 6, page 2.
                    this.scrollOffset = value / this.rowsPerPage * this.rowsPerPage;
                    this.pageIndex = (short) (value / this.rowsPerPage);
                } else if (this.mode == 0) {
                    // Mode 0 starts the window at the cursor, then pulls it back so it ends at the
                    // last item: 10 items, 3 visible and value 9 give offset 7.
                    this.scrollOffset = value;
                    if (this.scrollOffset + this.visibleCount > this.itemCount) {
                        this.scrollOffset = this.itemCount - this.visibleCount > 0
                            ? this.itemCount - this.visibleCount
                            : 0;
                        this.visibleCount = (short) (this.itemCount - this.scrollOffset < this.rowsPerPage
                            ? this.itemCount - this.scrollOffset
                            : this.rowsPerPage);
                    }
                }
            }
            if (this.cursorListener != null) {
                this.cursorListener.update();
            }
        }
    }

    public final int getCursor() {
        return this.cursor;
    }

    public final int getItemCount() {
        return this.itemCount;
    }

    /**
     * Keeps the cursor on the same row of the new page: 3 rows a page, cursor 4 and page 2 give
     * cursor 7. Out-of-range pages and non-paged modes are ignored.
     */
    protected final void setPage(int page, boolean force) {
        if (this.mode != 1) {
            return;
        }
        if (page >= 0 && page < this.pageCount) {
            this.pageIndex = (short) page;
            this.scrollOffset = page * this.rowsPerPage;
            this.visibleCount = (short) (this.pageIndex == this.pageCount - 1
                ? this.itemCount - this.pageIndex * this.rowsPerPage
                : this.rowsPerPage);
            setCursor(this.scrollOffset + this.cursor % this.rowsPerPage);
            if (this.cursor >= this.itemCount) {
                setCursor(this.itemCount - 1);
            }
        }
    }

    public final short getPage() {
        return this.pageIndex;
    }

    public final byte getItemHeight() {
        return this.itemHeight;
    }

    public final short getRowsPerPage() {
        return this.rowsPerPage;
    }

    public final short getVisibleCount() {
        return this.visibleCount;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Top pixel of the selected row: originY 20, padding 5, cursor 4, offset 3 and row height 30
     * give 55.
     */
    public final int getCursorY() {
        return this.originY + this.padding + (this.cursor - this.scrollOffset) * this.itemHeight;
    }

    /**
     * Tests the cursor against multiples of rowsPerPage; these are page starts in mode 1 but have
     * no tie to the window in mode 0.
     */
    public final boolean isAtPageStart() {
        return this.cursor % this.rowsPerPage == 0;
    }

    public final boolean isAtPageEnd() {
        return this.cursor == this.scrollOffset + this.visibleCount - 1;
    }

    /**
     * An empty list ignores every key. Keys 0 and 2 move stepSize rows back and forward, and 1 and
     * 3 move keyStep pages. Any other key goes to itemSelectListener along with the cursor.
     */
    public void handleKey(int key) {
        if (this.itemCount <= 0) {
            return;
        }
        switch (key) {
            case 0:
                scrollBackward(this.stepSize);
                break;
            case 1:
                pageBackward(this.keyStep);
                break;
            case 2:
                scrollForward(this.stepSize);
                break;
            case 3:
                pageForward(this.keyStep);
                break;
            default:
                if (this.itemSelectListener != null) {
                    this.itemSelectListener.onResult(this.cursor, key);
                }
                break;
        }
    }

    public abstract void paint(Graphics graphics);

    public final void setItemSelectListener(ResultListener listener) {
        this.itemSelectListener = listener;
    }

    public final void setCursorListener(Updatable cursorListener) {
        this.cursorListener = cursorListener;
    }

    public final void setEndListener(Refreshable endListener) {
        this.endListener = endListener;
    }

    public final void setPageListener(ArmyEventView listener) {
        this.pageListener = listener;
    }

    /**
     * A gesture is owned only when its press starts inside the inclusive bounds. In that case this
     * returns true until a tap ends the gesture; otherwise it returns false so others can handle
     * the event. A press on a row selects that row at once.
     */
    @Override
    public boolean handleTouch(PointerState pointerState) {
        if (pointerState.pressed) {
            this.pressed = false;
            this.pointerHandled = false;
            short touchX = pointerState.startPos[0];
            short touchY = pointerState.startPos[1];
            boolean inside = touchX >= this.originX
                && touchX <= this.originX + this.viewWidth
                && touchY >= this.originY
                && touchY <= this.originY + this.viewHeight;
            if (inside) {
                this.pressed = true;
                int selected = rowAt(pointerState.startPos[0], pointerState.startPos[1]);
                if (selected != -1) {
                    if (selected == this.cursor) {
                        this.flags = (byte) (this.flags | 4);
                    } else {
                        this.flags = (byte) (this.flags | 8);
                    }
                    this.flags = (byte) (this.flags | 2);
                    setCursor(selected);
                }
            }
        }
        if (!this.pressed) {
            return false;
        }
        if (pointerState.moved) {
            this.flags = (byte) (this.flags | 32);
        }
        if (pointerState.tapped) {
            this.flags = (byte) (this.flags | 64);
            // Unless a subclass set pointerHandled, the row under holdPos is selected on tap.
            if (!this.pointerHandled) {
                int selected = rowAt(pointerState.holdPos[0], pointerState.holdPos[1]);
                if (selected != -1) {
                    setCursor(selected);
                }
            }
            if (this.touchListener != null) {
                this.touchListener.onAction(pointerState, this.style, this.flags);
            }
            this.pressed = false;
            this.flags = 0;
        }
        return true;
    }

    /**
     * Maps a point to an item index, or -1 outside the view or the row band. Example: originY 20,
     * padding 5, row height 30, offset 3 and y 70 give (70 - 25) / 30 + 3 = 4.
     */
    private int rowAt(int x, int y) {
        if (x < this.originX || x > this.originX + this.viewWidth) {
            return -1;
        }
        if (y >= this.originY + this.padding && y <= this.originY + this.padding + this.visibleCount * this.itemHeight) {
            return (y - this.originY - this.padding) / this.itemHeight + this.scrollOffset;
        }
        return -1;
    }

    public final void setTouchListener(SelectListener touchListener) {
        this.touchListener = touchListener;
    }

    public final void setStyle(byte style) {
        this.style = style;
    }
}
