/*
 * Extends PagedList so that only a block of pageSize pages out of totalCount is held at a time,
 * while page and pageStart track the absolute page and the block's first page. Turning past either
 * end of the block asks the Scrollable listener for a new block through requestPage, and stores
 * the wanted block start and page in scrollPos and savedPage. The listener then calls rowAt to
 * apply that block. The bottom 20 pixels of the area are kept for a page counter and arrows, and
 * taps there turn pages.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PagedSlider extends PagedList {

    private short left;
    private short top;
    private short width;
    private short height;
    private short pageStart;
    private short page;
    private short totalCount;
    private byte pageSize;
    private short scrollPos;
    private short savedPage;
    private boolean dragging;
    private Scrollable pageListener2;

    /**
     * pageCount sets pageSize, the number of pages per loaded block; the list view gets height
     * minus 20, leaving the strip for the counter.
     */
    public PagedSlider(int left, int top, int width, int height, int rows, int padding, int splitAt, int pageCount, DrawCallback scrollIndicator_) {
        this.left = (short) left;
        this.top = (short) top;
        this.width = (short) width;
        this.height = (short) height;
        totalCount = 0;
        pageSize = (byte) pageCount;
        scrollIndicator = scrollIndicator_;
        super.setLayout(left, top, width, height - 20, 0, padding, (byte) 1);
    }

    public PagedSlider(int left, int top, int width, int height, int maxItems, DrawCallback drawCallback) {
        this.left = (short) left;
        this.top = (short) top;
        this.width = (short) width;
        this.height = (short) height;
        pageSize = (byte) maxItems;
        scrollIndicator = drawCallback;
    }

    /**
     * Sets the page total, lays the list out above the 20-pixel strip, and resets the underlying
     * list.
     */
    public final void layout(int itemHeight, int rowsPerPage, int totalItems) {
        totalCount = (short) totalItems;
        super.setLayout(left, top, width, height - 20, itemHeight, rowsPerPage, (byte) 1);
        super.reset();
    }

    public final short getLeft() {
        return left;
    }

    public final short getTop() {
        return top;
    }

    public final short getWidth() {
        return width;
    }

    public final short getHeight() {
        return height;
    }

    public final short getPage2() {
        return page;
    }

    public final short getPageStart() {
        return pageStart;
    }

    /**
     * Rows from scrollOffset onward are drawn through the callback, and the cursor row is flagged
     * only while enabled. The counter is centered 10 pixels below the view, in the middle of the
     * strip.
     */
    public final void paint(Graphics g) {
        if (itemCount == 0) {
            return;
        }
        PagedSlider self;
        int centerX;
        int centerY;
        if (scrollIndicator != null) {
            int index = scrollOffset;
            int y = originY + padding;
            while (index < scrollOffset + visibleCount) {
                scrollIndicator.draw(g, index, originX, y, viewWidth, itemHeight, enabled
                        & index == getCursor());
                index++;
                y += itemHeight;
            }
        }
        Graphics graphics = g;

        centerX = originX + (self = this).viewWidth / 2;
        centerY = self.originY + self.viewHeight + 10;
        UiHelper.drawStatLine(graphics, self.page + 1, self.totalCount, centerX, centerY);
        if (self.totalCount > 1 && self.enabled) {
            // Arrows show only when there is more than one page; ticks % 3 shifts them 0 to 2
            // pixels outward to animate them, and the clip is widened to the full screen so they
            // are not cut off.
            int offset = TextUtil.ticks % 3;
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.drawImage(ImageBank.getTabImages()[1], centerX - 30 - offset, centerY - 2, Graphics.VCENTER | Graphics.RIGHT);
            graphics.drawImage(ImageBank.getTabImages()[3], centerX + 30 + offset, centerY - 2, Graphics.VCENTER | Graphics.LEFT);
        }
    }

    /**
     * Keys 0 and 2 scroll by stepSize, and 1 and 3 turn pages; any other key is passed to the
     * select listener together with the cursor.
     */
    public final void handleKey(int key) {
        if (itemCount <= 0) {
            return;
        }
        switch (key) {
            case 0:
                scrollBackward(stepSize);
                return;
            case 1:
                prevPage();
                return;
            case 2:
                scrollForward(stepSize);
                return;
            case 3:
                nextPage();
                return;
            default:
                if (itemSelectListener != null) {
                    itemSelectListener.onResult(getCursor(), key);
                }
                return;
        }
    }

    private void prevPage() {
        // Moving inside the block is local. At the block's first page it asks for the previous
        // block, for example pageStart 5 and pageSize 5 give scrollPos 0 with savedPage 4.
        if (page > pageStart) {
            page--;
            super.pageBackward(1);
            return;
        }
        if (pageStart > 0 && pageListener2 != null) {
            scrollPos = (short) (pageStart - pageSize);
            savedPage = (short) (page - 1);
            pageListener2.requestPage(rowsPerPage, pageSize, scrollPos);
        }
    }

    private void nextPage() {
        // At the block's last page it asks for the next block, but only when pages remain; for
        // example pageStart 5, pageSize 5 and page 9 with totalCount 12 give scrollPos 10 and
        // savedPage 10.
        if (page < pageStart + pageSize - 1) {
            super.pageForward(1);
            page = (short) (pageStart + pageIndex);
            return;
        }
        if (pageStart + pageSize < totalCount && pageListener2 != null) {
            scrollPos = (short) (pageStart + pageSize);
            savedPage = (short) (page + 1);
            pageListener2.requestPage(rowsPerPage, pageSize, scrollPos);
        }
    }

    public final void syncPage() {
        this.scrollPos = this.pageStart;
        short scroll = this.scrollPos;
        // When pageStart equals the last page and the cursor is both 0 and the last item, the
        // reload target moves back one block and to the previous page.
        if (scroll == this.totalCount - 1 && getCursor() == getItemCount() - 1 && getItemCount() >= 1) {
            if (getCursor() == 0) {
                this.scrollPos = (short) (this.scrollPos - this.pageSize);

                this.savedPage = (short) (this.page - 1);
            }
        }
        if (pageListener2 != null) {
            pageListener2.itemSelected(getCursor());
        }
    }

    public final void notifyPage() {
        if (pageListener2 != null) {
            // Asks again for the block at scrollPos, using the current rows per page.
            pageListener2.requestPage(getRowsPerPage(), pageSize, scrollPos);
        }
    }

    /**
     * Picks the current page, then derives its block; for example page 7 with pageSize 5 gives
     * pageStart 5 and in-block page 2. pageSize must not be 0.
     */
    public final void setPageState(int itemTotal, int rowIndex, int pageCount, boolean preserveScroll) {
        totalCount = (short) pageCount;
        if (preserveScroll || itemTotal == 0) {
            page = (short) rowIndex;
        } else if (page > rowIndex) {
            // Coming back from a later page lands on the last page of the new block; for example
            // rowIndex 5, itemTotal 23 and 5 rows per page give 5 + 5 - 1 = 9.
            page = (short) (rowIndex + itemTotal / rowsPerPage + (itemTotal % rowsPerPage != 0 ? 1 : 0) - 1);
        } else {
            page = (short) rowIndex;
        }
        pageStart = (short) (page / pageSize * pageSize);
        super.setLayout(originX, originY, viewWidth, viewHeight, itemTotal, itemHeight, (byte) 1);
        super.setPage(page - pageStart, false);
    }

    /**
     * Applies a block fetched by prevPage, nextPage or syncPage, using the scrollPos and savedPage
     * they stored.
     */
    public final void rowAt(int index, int pageCount) {
        totalCount = (short) pageCount;
        pageStart = scrollPos;
        page = savedPage;
        super.setLayout(originX, originY, viewWidth, viewHeight, index, itemHeight, (byte) 1);
        super.setPage(savedPage - scrollPos, false);
    }

    public final void setPageListener(Scrollable pageListener) {
        pageListener2 = pageListener;
    }

    public final boolean handleTouch(PointerState event) {
        PointerState ev = event;

        // A press strictly inside the bottom strip starts a strip gesture; presses elsewhere leave
        // it to the underlying list.
        if (ev.pressed) {
            this.dragging = false;
            short px = ev.startPos[0];
            short py = ev.startPos[1];
            if (px > this.left && px < this.left + this.width
                    && py > this.top + this.viewHeight && py < this.top + this.height) {
                this.dragging = true;
            }
        }
        boolean confirmed = false;
        if (!this.dragging) {
            confirmed = false;
        } else if (ev.tapped) {
            short px = ev.holdPos[0];
            short py = ev.holdPos[1];
            if (px > this.left && px < this.left + this.width
                    && py > this.top + this.viewHeight && py < this.top + this.height) {
                if (px < this.left + this.width / 2) {
                    this.prevPage();
                } else {
                    this.nextPage();
                }
                confirmed = true;
            } else {
                this.dragging = false;
                confirmed = true;
            }
        } else {
            confirmed = true;
        }
        if (confirmed) {
            return true;
        }
        if (super.handleTouch(event)) {
            return true;
        }
        return false;
    }
}
