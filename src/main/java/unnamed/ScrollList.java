/*
 * A scrollable list of multi-line rows, measured in text lines. scrollOffset is the first visible
 * line, and visibleRows lines fit in the box. paint draws the lines inside the window,
 * bottom-aligned when content is short, and records each visible row's on-screen box. rowAt
 * hit-tests against those boxes, so pointer handling depends on a prior paint. handlePointer turns
 * presses, drags and taps into scrolling, selection and SelectListener calls. The ScrollBar,
 * created on demand, steps the offset back through onStep, onFail and onComplete.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollList extends Position implements ChangeListener, ProgressListener
{
    private short left;
    private short top;
    private short width;
    private short height;
    ChangeListener parent;
    private ScrollBar scrollBar;
    Vector items;
    public int selected;
    public int scrollOffset;
    public int visibleRows;
    private int focusRow;
    public int totalRows;
    private boolean pressed;
    private int lastY;
    private boolean dragging;
    private SelectListener listener;
    private int touchFlags;

    public ScrollList(short left, short top, short width, short height)
    {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        items = new Vector();
        // For example, a height of 170 with a 16-pixel font gives (170 - 10) / 16 = 10 lines.
        visibleRows = (height - 10) / TextUtil.font.getHeight();
    }

    /**
     * Adds a labeled row entry to this scrollable list.
     *
     * @param label      the text label for the row
     * @param lineCount  number of text lines this row spans
     */
    public final void addItem(String label, int lineCount)
    {
        items.addElement(new ListRow(width, label, lineCount));
        // totalRows is re-summed after each add, so the scroll extent stays current.
        recomputeHeight();
    }

    /**
     * totalRows is the sum of the line counts of all rows, the unit used by scrollOffset.
     */
    public final void recomputeHeight()
    {
        totalRows = 0;
        for (int i = 0; i < items.size(); i++)
        {
            totalRows += ((ListRow)items.elementAt(i)).rows;
        }
    }

    public final void paint(Graphics g)
    {
        short localTop = top;
        int rowH = g.getFont().getHeight();
        // Content shorter than the window uses its own line count, and longer content uses
        // visibleRows. With visibleRows 10, totalRows 9 gives 9 and totalRows 10 gives 10.
        int contentRows = totalRows + 1;
        if (contentRows <= visibleRows)
        {
            contentRows = totalRows;
        }
        else
        {
            contentRows = visibleRows;
        }
        // Leftover height goes above the content, so the lines sit at the bottom. For example, 170
        // - 16*4 - 4 = 102 pixels of padding for four lines.
        int pad = height - rowH * contentRows - 4;
        int startY = localTop + pad;
        int rowOffset = 0;
        for (int i = 0; i < items.size(); i++)
        {
            ListRow row = (ListRow)items.elementAt(i);
            Vector cells = row.cells;
            g.setClip(left, top, width, height);
            if (selected == i)
            {
                UiHelper.clipAndDrawTiles(
                    g,
                    left,
                    startY - scrollOffset * g.getFont().getHeight(),
                    width,
                    row.rows * g.getFont().getHeight());
                g.setColor(GameConfig.colorPaletteC[0]);
            }
            else
            {
                g.setColor(GameConfig.colorPaletteC[1]);
            }
            // Row geometry is reset on every paint. Y and height are set only when one of the
            // row's lines is drawn, so off-screen rows keep height 0 and rowAt cannot match them.
            row.setWidth(width);
            row.setHeight(0);
            row.setX(left);
            row.setY(0);
            for (int j = 0; j < cells.size(); j++)
            {
                TextStyle style = (TextStyle)cells.elementAt(j);
                g.setFont(style.font);
                if (style.left == 0 || style.left == 1)
                {
                    int ox = style.gap;
                    int oy = left;
                    // Only the first drawn line of a cell is indented by gap. Later lines, and
                    // lines after hidden ones, start at left.
                    int cellOff = ox + oy;
                    for (int k = 0; k < style.labels.length; k++)
                    {
                        // Converts a line's pixel y to a list-wide line index. For example,
                        // maxWidth 16, a 16-pixel font, k = 1 and rowOffset 3 give lineY 32 and
                        // absLine 5.
                        int lineY = style.maxWidth + g.getFont().getHeight() * k;
                        int absLine = lineY / g.getFont().getHeight() + rowOffset;
                        if (absLine == scrollOffset)
                        {
                            // focusRow remembers the row whose line is at the top of the window.
                            focusRow = i;
                        }
                        if (absLine < scrollOffset)
                        {
                            cellOff = oy;
                        }
                        else if (absLine < scrollOffset + visibleRows)
                        {
                            // For example, scrollOffset 2 moves the line up 32 pixels with a
                            // 16-pixel font.
                            int drawY = lineY - scrollOffset * g.getFont().getHeight() + startY;
                            // The row's top comes from its first cell's first visible line.
                            if (j == 0 && row.getHeight() == 0)
                            {
                                row.setY(drawY);
                            }
                            row.setHeight(row.rows * g.getFont().getHeight());
                            // Outlines the focused cell of the selected row around its label.
                            if (row.cellIndex == j && selected == i && row.focused)
                            {
                                g.setColor(0xFFFF);
                                int labelW = g.getFont().stringWidth(style.labels[k]);
                                int labelH = g.getFont().getHeight();
                                g.drawRect(cellOff, drawY, labelW, labelH);
                            }
                            g.setColor(style.count);
                            g.drawString(style.labels[k], cellOff, drawY, 20);
                            cellOff = oy;
                        }
                    }
                }
                else if (style.left == 4)
                {
                    int ux = left;
                    int uy = style.gap;
                    int tabOff = ux + uy;
                    int tabY = style.maxWidth;
                    // Tabs use only their first line, and tabs below the window end the row's cell
                    // loop.
                    int tabLine = tabY / g.getFont().getHeight() + rowOffset;
                    if (tabLine >= scrollOffset)
                    {
                        if (tabLine >= scrollOffset + visibleRows)
                        {
                            break;
                        }
                        int drawY = tabY - scrollOffset * g.getFont().getHeight() + startY;
                        // The clip is saved and restored around drawTab so later cells keep this
                        // row's clip.
                        int cx = g.getClipX();
                        int cy = g.getClipY();
                        int cw = g.getClipWidth();
                        int ch = g.getClipHeight();
                        PanelRegistry.drawTab(
                            g,
                            style.width,
                            tabOff + (style.offset >> 1),
                            drawY + g.getFont().getHeight());
                        g.setClip(cx, cy, cw, ch);
                    }
                }
            }
            // Each row advances by its line count, so the next row starts below it even when it is
            // hidden.
            startY += row.rows * TextUtil.font.getHeight();
            rowOffset += row.rows;
            g.setFont(TextUtil.font);
        }
        // The scroll bar appears only when the content exceeds the window. It is created once,
        // with this list as its listener.
        if (visibleRows < totalRows)
        {
            if (scrollBar == null)
            {
                scrollBar = new ScrollBar(this);
            }
            scrollBar.setup(
                g,
                left + width,
                top,
                height,
                scrollOffset,
                totalRows,
                visibleRows);
        }
    }

    /**
     * Clamps the offset to 0 through totalRows - visibleRows. For example, with 20 lines and a
     * window of 10, offset 8 plus 5 gives 13, clamped to 10.
     */
    public final void onStep(int stepCount)
    {
        scrollOffset += stepCount;
        if (scrollOffset < 0)
        {
            scrollOffset = 0;
            return;
        }
        if (visibleRows + scrollOffset >= totalRows)
        {
            scrollOffset = totalRows - visibleRows;
        }
    }

    /**
     * Scrolls down one line when more lines remain below the window.
     */
    public final void onFail()
    {
        if (visibleRows + scrollOffset < totalRows)
        {
            scrollOffset++;
        }
    }

    /**
     * Scrolls up one line when not already at the top.
     */
    public final void onComplete()
    {
        if (scrollOffset > 0)
        {
            scrollOffset--;
        }
    }

    public final boolean handlePointer(PointerState event)
    {
        // The scroll bar gets the event first, and if it consumes it the list ignores it.
        if (scrollBar != null && scrollBar.handleInput(event))
        {
            return true;
        }
        // A press resets the gesture. It counts only inside the box, where the row under it is
        // attached, and only an already selected row receives the press.
        if (event.pressed)
        {
            pressed = false;
            dragging = false;
            lastY = event.startPos[1];
            int x = event.startPos[0];
            int y = event.startPos[1];
            if (x > left && y > top && x < left + width && y < top + height)
            {
                int index = rowAt(x, y);
                if (index >= 0)
                {
                    ListRow row = (ListRow)items.elementAt(index);
                    row.attach(this);
                    if (selected == index)
                    {
                        row.onPointer(event);
                    }
                }
                pressed = true;
            }
        }
        if (!pressed)
        {
            return false;
        }
        if (event.moved && totalRows > visibleRows)
        {
            int dy = event.currentPos[1];
            // Dragging scrolls by whole lines in the opposite direction. For example, 40 pixels
            // down with a 16-pixel font gives 2 lines and onStep(-2). lastY moves only when a line
            // is crossed, so small moves accumulate.
            int rows = (dy - lastY) / TextUtil.font.getHeight();
            if (rows != 0)
            {
                lastY = event.currentPos[1];
                dragging = true;
                onStep(-rows);
            }
        }
        if (event.tapped)
        {
            // A tap without dragging either forwards to the already selected row (flag 4, plus
            // 0x80 if the row consumed it) or selects a new row (flag 8). The listener hears every
            // such tap, and the flags are cleared after each tap.
            if (!dragging)
            {
                int x = event.holdPos[0];
                int y = event.holdPos[1];
                if (x > left && y > top && x < left + width && y < top + height)
                {
                    int index = rowAt(x, y);
                    if (index >= 0)
                    {
                        ListRow row = (ListRow)items.elementAt(index);
                        row.attach(this);
                        if (selected == index)
                        {
                            selected = index;
                            if (row.onPointer(event))
                            {
                                touchFlags |= 0x80;
                            }
                            touchFlags |= 4;
                        }
                        else
                        {
                            selected = index;
                            touchFlags |= 8;
                        }
                    }
                }
                if (listener != null)
                {
                    listener.onAction(event, (byte)0, touchFlags);
                }
            }
            touchFlags = 0;
            pressed = false;
        }
        return true;
    }

    /**
     * Edges are exclusive, and -1 means no visible row contains the point.
     */
    private int rowAt(int px, int py)
    {
        for (int i = 0; i < items.size(); i++)
        {
            ListRow row = (ListRow)items.elementAt(i);
            int rx = row.getX();
            int ry = row.getY();
            if (px > rx && py > ry && py < ry + row.getHeight() && px < rx + row.getWidth())
            {
                return i;
            }
        }
        return -1;
    }

    public final void onIndexChanged(int dir)
    {
        ListRow current = (ListRow)items.elementAt(selected);
        int cellIdx = current.cellIndex;
        TextStyle cell = (TextStyle)current.cells.elementAt(cellIdx);
        int cellWidth = cell != null ? cell.width : 0;
        // Only a cell of width 0xFF forwards a step of 1 to the parent. The dir argument is not
        // used.
        if (cellWidth == 0xFF && parent != null)
        {
            parent.onIndexChanged(1);
        }
    }

    public final void setListener(SelectListener listener)
    {
        this.listener = listener;
    }
}
