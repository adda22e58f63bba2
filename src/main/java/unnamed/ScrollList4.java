/*
 * Shows a list of rows inside a fixed rectangle and adds one navigation aid chosen by a mode: a
 * scroll bar beside the rows (2), a page counter with left and right arrows in a 20-pixel strip
 * below them (1), or up and down arrows in 20-pixel strips above and below (3). setEnhancement
 * keeps the outer rectangle and mode, shrinks the row area to make room for the aid, and passes
 * that area to the PagedList layout. paint and handleTouch then use the outer rectangle for the
 * aid and the inherited row area for the rows. Touch input goes to the aid first and reaches the
 * inherited list handling only when the aid does not consume it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollList4
extends PagedList
implements ProgressListener
{
    /**
     * Pointer y at which the last whole-row drag step was applied; used only in mode 2.
     */
    private int dragY;
    private short height;
    /**
     * Navigation mode: 1 paged, 2 scroll bar, 3 arrows; 0 leaves the row area unchanged and has no
     * aid in paint or handleTouch.
     */
    private byte mode2;
    /**
     * True while a mode 3 gesture that began inside one of the arrow strips is in progress.
     */
    private boolean pressedInArrows;
    /**
     * True while a mode 1 gesture that began inside the page-switch strip below the rows is in
     * progress.
     */
    private boolean pressedInside;
    private ScrollBar scrollBar;
    private short width;
    /**
     * Outer bounds as passed in, before any room is taken for the aid; hit tests and rowAt use
     * these.
     */
    private short left;
    private short top;

    public ScrollList4(int x, int y, int w, int h, int rows, int rowH, boolean paged, boolean scrollable, DrawCallback dc)
    {
        // A paged list takes precedence over scrollable; with neither flag set, the arrow mode 3
        // is used.
        setEnhancement(x, y, w, h, rows, rowH, paged ? 1 : scrollable ? 2 : 3, dc);
    }

    public ScrollList4(int x, int y, int w, int h, int rows, DrawCallback dc)
    {
        this.left = (short) x;
        this.top = (short) y;
        this.width = (short) w;
        this.height = (short) h;
        this.mode2 = (byte) 2;
        this.scrollIndicator = dc;
        // the rows argument is not used; the list starts empty with unit row height
        setEnhancement(x, y, w, h, 0, 1, 2, dc);
    }

    /** Lays the list out again with the given row count and row height. */
    public final void rowAt(int rows, int itemH)
    {
        // Rebuilds the layout, including a new ScrollBar, from the stored outer bounds and mode
        // before resetting the inherited list state.
        setEnhancement(left, top, width, height, rows, itemH, mode2, scrollIndicator);
        super.reset();
    }

    /**
     * Stores the outer rectangle and mode, then works out the row area handed to setLayout.
     */
    private void setEnhancement(int x, int y, int w, int h, int rows, int rowH, int mode, DrawCallback dc)
    {
        this.left = (short) x;
        this.top = (short) y;
        this.width = (short) w;
        this.height = (short) h;
        this.mode2 = (byte) mode;
        this.scrollIndicator = dc;
        int ox = x;
        int oy = y;
        int ow = w;
        int oh = h;
        int pad = 0;
        switch (mode)
        {

        case 0:
            pad = 0;
            break;

        case 1: // '\001'
            pad = 1;
            // Leaves a 20-pixel strip under the rows for the page counter and its arrows.
            oh = (short) (h - 20);
            break;

        case 3: // '\003'
            pad = 0;
            // Moves the rows below a 20-pixel top arrow strip and leaves another 20 pixels at the
            // bottom.
            oy = (short) (y + 20);
            oh = (short) (h - 40);
            break;

        case 2: // '\002'
            pad = 0;
            // Narrows the rows by 14 pixels for the scroll bar only when not all rows fit; e.g. h
            // 100 and rowH 20 fit 5 rows, so 8 rows give ow = w - 14 while 5 rows keep the full
            // width. With the second constructor's rows 0 the width is never reduced.
            if (h / rowH >= rows) break;
            ow = (short) (w - 14);
            break;
        }
        scrollBar = new ScrollBar(this);
        super.setLayout(ox, oy, ow, oh, rows, rowH, (byte) pad);
    }


    public final short getLeft()
    { return left;  }
    public final short getTop()
    { return top;  }
    public final short getWidth()
    { return width; }
    public final short getHeight()
    { return height;    }

    public final void paint(Graphics g)
    {
        if (itemCount == 0)
            return;
        // Rows start below the padding and each takes itemHeight; only the visible window from
        // scrollOffset is drawn, and the cursor row is highlighted only while the list is enabled.
        int ry = originY + padding;
        for (int i = scrollOffset; i < scrollOffset + visibleCount; i++)
        {
            scrollIndicator.draw(g, i, originX, ry, viewWidth, itemHeight, enabled & (i == getCursor()));
            ry += itemHeight;
        }
        // Clears any clip left by the row callbacks, since the aids are drawn outside the row
        // area.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        switch (mode2)
        {
        case 2: // '\002'
            // The bar sits in the 14-pixel gap to the right of the rows and appears only when
            // items exceed one page.
            if (itemCount > rowsPerPage)
                scrollBar.setup(g, originX + viewWidth + 2, originY + padding, viewHeight - (padding << 1), scrollOffset, itemCount, rowsPerPage);
            break;

        case 1: // '\001'
        {
            int cx = originX + viewWidth / 2;
            int cy = originY + viewHeight + 10;
            UiHelper.drawStatLine(g, pageIndex + 1, pageCount, cx, cy);
            if (pageCount > 1 && this.enabled)
            {
                // ticks % 3 moves the arrows 0 to 2 pixels outward as a simple animation; anchors
                // 10 and 6 place them by their right and left edges, vertically centred.
                int offs = TextUtil.ticks % 3;
                g.drawImage(ImageBank.getTabImages()[1], cx - 30 - offs, cy - 2, 10);
                g.drawImage(ImageBank.getTabImages()[3], cx + 30 + offs, cy - 2, 6);
            }
            break;
        }

        case 3: // '\003'
        {
            int offs = TextUtil.ticks % 3;
            // The up arrow shows only when rows are hidden above, the down arrow only when rows
            // remain below; anchors 17 and 33 pin them by top centre and bottom centre.
            if (scrollOffset > 0)
                g.drawImage(ImageBank.getTabImages()[0], originX + viewWidth / 2, top + 2 + offs, 17);
            if (scrollOffset + visibleCount < itemCount)
                g.drawImage(ImageBank.getTabImages()[2], originX + viewWidth / 2, top + height - 2 - offs, 33);
            break;
        }
        }
    }

    /** Scrolls by the given number of rows, clamped to the valid range. */
    public final void onStep(int d)
    {
        scrollOffset += d;
        // Clamps to 0 or to the last full window; e.g. 10 items, 4 visible, offset 5 stepped by 3
        // gives 8, which is clamped to 6.
        if (scrollOffset < 0)
            scrollOffset = 0;
        else
        if (scrollOffset + visibleCount >= itemCount)
            scrollOffset = itemCount - visibleCount;
    }

    /** Scrolls one row down if more rows follow. */
    public final void onFail()
    {
        if (scrollOffset + visibleCount < itemCount)
            scrollOffset++;
    }

    /** Scrolls one row up if not at the top. */
    public final void onComplete()
    {
        if (scrollOffset > 0)
            scrollOffset--;
    }

    public final boolean handleTouch(PointerState ps)
    {
        boolean handled = false;
        switch (mode2)
        {
        case 2: // '\002'
            handled = scrollBar.handleInput(ps);
            break;

        case 1: // '\001'
            if (ps.pressed)
            {
                pressedInside = false;
                short x = ps.startPos[0];
                short y = ps.startPos[1];
                // The strip is the area between the bottom of the rows and the bottom of the outer
                // rectangle.
                if (x > left && x < left + width && y > top + viewHeight && y < top + height)
                    pressedInside = true;
            }
            if (pressedInside)
            {
                if (ps.tapped)
                {
                    short x = ps.holdPos[0];
                    short y = ps.holdPos[1];
                    if (x > left && x < left + width && y > top + viewHeight && y < top + height)
                    {
                        // The tap point, not the press point, decides the direction: the left half
                        // goes back a page, the right half forward.
                        if (x < left + width / 2)
                            pageBackward(1);
                        else
                            pageForward(1);
                    } else {
                        pressedInside = false;
                    }
                    // Every event of a gesture that started in the strip is consumed, so the rows
                    // never see it.
                    handled = true;
                } else {
                    handled = true;
                }
            }
            break;

        case 3: // '\003'
            if (ps.pressed)
            {
                pressedInArrows = false;
                short x = ps.startPos[0];
                short y = ps.startPos[1];
                if (x > left && x < left + width)
                {
                    if (y > top && y < top + 20)
                        pressedInArrows = true;
                    else
                    if (y > top + 20 + viewHeight && y < top + height)
                        pressedInArrows = true;
                }
            }
            if (pressedInArrows)
            {
                if (ps.tapped)
                {
                    short x = ps.holdPos[0];
                    short y = ps.holdPos[1];
                    if (x > left && x < left + width)
                    {
                        if (y > top && y < top + 20)
                            scrollBackward(1);
                        else
                        if (y > top + 20 + viewHeight && y < top + height)
                            scrollForward(1);
                    }
                    // Each tap in an arrow strip scrolls one row and ends the gesture.
                    pressedInArrows = false;
                }
                handled = true;
            }
            break;
        }

        if (handled)
            return true;
        // Only input the aid did not take reaches the inherited row handling; drag scrolling is
        // added on top of it in mode 2.
        if (super.handleTouch(ps))
        {
            if (mode2 == 2)
            {
                if (ps.pressed)
                    dragY = ps.startPos[1];
                if (ps.moved && itemCount > visibleCount)
                {
                    // Integer division means a full row of movement is needed; e.g. itemHeight 20
                    // and a 45-pixel downward drag give d 2, scrolling up two rows so the content
                    // follows the finger, and the 5-pixel remainder is dropped when dragY is
                    // reset.
                    int d = (ps.currentPos[1] - dragY) / itemHeight;
                    if (d != 0)
                    {
                        dragY = ps.currentPos[1];
                        pointerHandled = true;
                        onStep(-d);
                    }
                }
            }
            return true;
        }
        return false;
    }
}
