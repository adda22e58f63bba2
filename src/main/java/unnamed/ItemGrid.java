/*
 * Shows a paged grid of item slots under a tab bar of page titles, and turns key and touch input
 * into selection changes and listener calls. paintAt hands this grid to a MapRenderer as its
 * layout callback. drawItem and drawItemExt then draw each cell and record the cell coordinates,
 * the hit rectangles and the selected cell's position. paintContent and handleTouch rely on those
 * records, so a layout pass must come first. While the tab bar has focus (pager.focusable true),
 * up and down change pages and no item counts as selected. Touches build a flag mask that goes to
 * the select listener on a hold and to the drag listener on release.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemGrid implements ItemRenderer, TouchHandler {
    /**
     * Tab bar. Its selected index is the current page, and its focusable flag means the tabs, not
     * the grid, have key focus.
     */
    ScrollableMenu pager;
    SlotGroup[] pages;
    /**
     * Slot within the current page, counted row by row with gridColumns slots per row.
     */
    private byte selected;
    private boolean selectable;
    private boolean visible;
    /**
     * Set by a press in the secondary rectangle while dragging; paintContent draws nothing while
     * it is set.
     */
    private boolean hovered;
    private boolean dragging;
    private byte style;
    private ItemDrawer renderer;
    private int lastSlot;
    private MapRenderer painter;
    private StatValues cursorPos;
    /**
     * Top-left of the selected cell from the last layout pass; the dragged icon, the selection
     * corners and the detail are all placed from it.
     */
    private int hitX;
    private int hitY;
    /**
     * -1 means unset, and getLevel then returns the game context's gold.
     */
    private int level = -1;
    /**
     * Grid hit rectangle {x, y, width, height}, captured on the first drawItemExt call with
     * context 4, 0 and kept after that.
     */
    private short[] bounds;
    private int[] cellPositions;
    /**
     * Secondary rectangle in the same form, captured on the first call with context 4, 1 while
     * selectable.
     */
    private short[] altBounds;
    /**
     * Next write position in cellPositions. It is never reset, so once the array is full, later
     * layout passes keep the stored positions.
     */
    private byte slotIndex;
    /**
     * Touch cell size, taken from touch-point image 4, which drawItem also draws as each cell's
     * background.
     */
    private final short cellWidth = (short) ImageBank.getTouchPointImage(4).getWidth();
    private final short cellHeight = (short) ImageBank.getTouchPointImage(4).getHeight();
    private int dragDx;
    private int dragDy;
    /**
     * Item of the selected cell from the last layout pass, drawn at that cell plus the drag
     * offset.
     */
    private ItemInfo2 hitItem;
    /**
     * Set once a press selects a cell; a later press on that same cell then reports flag 4 instead
     * of 8.
     */
    private boolean armed;
    /**
     * Set by a press on a cell or the secondary rectangle and held until release; while false,
     * handleTouch ignores the event.
     */
    private boolean hit;
    /**
     * Gesture mask: 1 empty cell, 2 occupied cell, 4 repeated press, 8 other cell press, 0x10
     * hold, 0x20 moved, 0x40 released, 0x80 secondary rectangle.
     */
    private byte eventFlags;
    private byte sourceId;
    private ValueListener2 selectListener;
    private SelectListener dragListener;

    /**
     * The pager starts on page 0 with the grid focused. cellPositions holds tabCount rows of
     * gridColumns cells, which is the shape the touch search walks.
     */
    public ItemGrid(ItemDrawer callback, SlotGroup[] pages, boolean selectable, boolean visible, byte style) {
        this.pages = pages;
        this.selectable = selectable;
        this.style = style;
        this.renderer = callback;
        this.painter = new MapRenderer("mf", "102.mf");
        cursorPos = new StatValues();
        this.visible = false;
        String[] pageNames = new String[pages.length];
        for (int i = 0; i < pageNames.length; i++) {
            pageNames[i] = pages[i].getTitle();
        }
        this.pager = new ScrollableMenu(pageNames);
        selected = 0;
        this.pager.selectIndex((short) 0);
        this.pager.focusable = false;
        applyPaging(true);
        cellPositions = new int[(GameConfig.tabCount * GameConfig.gridColumns)];
    }

    public final void paintAt(Graphics g, short x, short y) {
        cursorPos.setOffsetX(x);
        cursorPos.setOffsetY(y);
        painter.render(g, this, cursorPos);
    }

    public final void paint(Graphics g) {
        if (visible) {
            paintContent(g, true);
        }
    }

    /**
     * Reads hitX, hitY and hitItem from the last layout pass, so it must follow paintAt. The
     * selection corners and the renderer's detail, 35 px right and down, appear only while the
     * grid has focus.
     */
    public final void paintContent(Graphics g, boolean drawSelection) {
        if (hovered) {
            return;
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (hitItem != null) {
            UiHelper.drawItemIcon(g, hitItem, hitX + dragDx + 2, hitY + dragDy + 2);
        }
        if (!pager.focusable) {
            UiHelper.drawSelectionCorners(g, hitX, hitY);
            if (drawSelection) {
                renderer.drawItem(g, getSelectedItem(), style, hitX + 35, hitY + 35, null);
            }
        }
    }

    /**
     * Directions 0 and 2 move one row back or forward, and 1 and 3 move one column left or right,
     * never across a row edge. With the tabs focused, 0 and 2 switch pages instead. Example: with
     * 5 columns and capacity 12, moving down from slot 8 tries 13, which is past the capacity, so
     * slot 8 stays selected.
     */
    public final void moveCursor(int dir) {
        switch (dir) {
            case 0:
                if (pager.focusable) {
                    navigatePage(dir);
                    return;
                } else if (selected >= GameConfig.gridColumns) {
                    selected -= GameConfig.gridColumns;
                    return;
                } else {
                    return;
                }
            case 1:
                if (!pager.focusable && selected % GameConfig.gridColumns != 0) {
                    selected--;
                    return;
                }
                return;
            case 2:
                if (pager.focusable) {
                    navigatePage(dir);
                    return;
                }
                selected += GameConfig.gridColumns;
                if (selected >= pages[pager.selected].getCapacity()) {
                    selected -= GameConfig.gridColumns;
                    return;
                }
                return;
            case 3:
                if (!pager.focusable && (selected + 1) % GameConfig.gridColumns != 0) {
                    selected++;
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void navigatePage(int direction) {
        switch (direction) {
            case 0:
                pager.selectPrevious();
                selected = 0;
                return;
            case 2:
                pager.selectNext();
                selected = 0;
                return;
            default:
                return;
        }
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
        applyPaging(visible);
    }

    public final void applyPaging(boolean enabled) {
        pager.setInteractive(enabled);
    }

    /**
     * Rows rounded up, times cell height: capacity 10 with 4 columns gives (10 + 3) / 4 = 3 rows.
     */
    public final int getContentHeight() {
        return (pages[pager.selected].getCapacity() + GameConfig.gridColumns - 1) / GameConfig.gridColumns * cellHeight;
    }

    /**
     * Sends only the hold flag 0x10, without the cell bits a touch would add.
     */
    public final void activateCurrentItem() {
        if (selectListener != null) {
            selectListener.onValue(sourceId, (byte) 0x10);
        }
    }

    public final void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public final void setSelected(byte selected) {
        this.selected = selected;
    }

    public final byte getSelected() {
        return selected;
    }

    public final ItemInfo2 getSelectedItem() {
        if (!pager.focusable) {
            return pages[pager.selected].getSlot(selected);
        }
        return null;
    }

    public final ItemInfo2 getItem(byte page, byte slot) {
        return pages[page].getSlot(slot);
    }

    public final short getHitX() {
        return (short) hitX;
    }

    public final short getHitY() {
        return (short) hitY;
    }

    public final void setPages(SlotGroup[] pages) {
        this.pages = pages;
    }

    public final SlotGroup[] getPages() {
        return pages;
    }

    public final void setItem(byte page, byte slot, ItemInfo2 item) {
        pages[page].setSlot(slot, item);
    }

    public final byte getPageIndex() {
        return (byte) pager.selected;
    }

    public final boolean isPageReady() {
        return pages[pager.selected].isReady();
    }

    public final void resetPage() {
        pager.selectNext();
    }

    public final boolean isPageEnabled() {
        if (pager.focusable) {
            return false;
        }
        return true;
    }

    public final void setPageEnabled(boolean disabled) {
        pager.focusable = disabled;
    }

    /**
     * context[0] 1 is a slot cell whose slot number is context[1]; 2 is a label shown only when
     * selectable. A cell at x 40, y 100 is stored as 6553640, which handleTouch splits with &
     * 65535 and >> 16, so coordinates must stay within 0 to 65535.
     */
    public final void drawItem(Graphics g, short x, short y, short dx, short dy, int[] context) {
        // 记录格子坐标: 高16位为y, 低16位为x
        if (slotIndex < cellPositions.length && context[0] == 1) {
            cellPositions[slotIndex++] = ((dy + y) << 16) | (dx + x);
        }
        switch (context[0]) {
            case 1: {
                int slot = context[1];
                int cellY = y + dy;
                int cellX = x + dx;
                byte page = (byte) pager.selected;
                if (pages[page].getCapacity() > slot) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    g.drawImage(ImageBank.getTouchPointImage(4), cellX, cellY, 20);
                    ItemInfo2 item = pages[page].getSlot(slot);
                    if (slot == selected) {
                        hitX = cellX;
                        hitY = cellY;
                        hitItem = item;
                    }
                    if (item != null) {
                        UiHelper.drawItemIcon(g, item, cellX + 2, cellY + 2);
                        return;
                    }
                    return;
                }
                return;
            }
            case 2:
                // Label 0 is an icon with its width; label 1 is the getLevel number.
                if (selectable) {
                    if (context[1] == 0) {
                        UiHelper.drawIconAndWidth(g, (byte) 0, x + dx, y + dy);
                        return;
                    } else if (context[1] == 1) {
                        UiHelper.drawNumberWithSeparators(g, getLevel(), x + dx, y + dy);
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            default:
                return;
        }
    }

    public final void drawTextBlock(Graphics g, String[] lines, short x, short y, short width, short height, short offsetX, short offsetY, int font, int align, int maxLinesPerPage, int lineHeight, int[] context) {
    }

    /**
     * Context 1 draws a frame and keeps its height for getLastSlot. Context 4 records the grid (0)
     * or secondary (1) rectangle once. Later 4, 1 calls draw corners around the secondary
     * rectangle while hit is set.
     */
    public final void drawItemExt(Graphics g, short x, short y, short controlWidth, short controlHeight, short width, short height, int[] context) {
        if (context[0] == 1) {
            UiHelper.drawFrame(g, x + controlWidth, y + controlHeight, width, height, 1);
            lastSlot = height;
        } else if (context[0] == 4) {
            if (context[1] == 0) {
                if (bounds == null) {
                    bounds = new short[4];
                    bounds[0] = (short) (x + controlWidth);
                    bounds[1] = (short) (y + controlHeight);
                    bounds[2] = width;
                    bounds[3] = height;
                }
            } else if (context[1] == 1 && selectable) {
                if (altBounds == null) {
                    altBounds = new short[]{(short) (x + controlWidth), (short) (y + controlHeight), width, height};
                } else if (hit && g != null) {
                    UiHelper.drawSelectionCornersSized(g, x + controlWidth, y + controlHeight, width, height);
                }
            }
        }
    }

    public final ScrollableMenu getPager() {
        return pager;
    }

    public final int getLastSlot() {
        return lastSlot;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final int getLevel() {
        if (level == -1) {
            return GameContext.getInstance().getGold();
        }
        return level;
    }

    public final void markDragging(boolean dragging) {
        this.dragging = true;
    }

    /**
     * A press resets the mask and, if inside bounds, finds the touched cell; later calls in the
     * same gesture only add flags while hit stays set. A press on a new occupied cell gives 8 | 2
     * = 10. Pressing the armed, selected, occupied cell and releasing gives 4 | 2 | 0x40 = 70.
     */
    public final boolean handleTouch(PointerState event) {
        if (event.pressed) {
            eventFlags = 0;
            hit = false;
            short x = event.startPos[0];
            short y = event.startPos[1];
            if (hitTest(x, y)) {
                // Columns are matched on the first row's x values, then that column's rows on y.
                // The index is col + row * gridColumns, so row 1, column 2 with 5 columns is 7.
                int found = -1;
                int col = 0;
                while (true) {
                    if (col >= GameConfig.gridColumns) {
                        break;
                    }
                    int cellXY = cellPositions[col] & 65535;
                    if (x >= cellXY && x <= cellXY + cellWidth) {
                        int row = 0;
                        while (true) {
                            if (row >= GameConfig.tabCount) {
                                break;
                            }
                            int index = col + (row * GameConfig.gridColumns);
                            int cellY = (cellPositions[index] >> 16) & 65535;
                            if (y >= cellY && y <= cellY + cellHeight) {
                                found = index;
                                break;
                            }
                            row++;
                        }
                        if (found != -1) {
                            break;
                        }
                    }
                    col++;
                }
                byte cell = (byte) found;
                if (cell != -1) {
                    hit = true;
                    // A press while the tabs have focus moves focus to the grid and counts as a
                    // new selection.
                    if (!pager.focusable) {
                        if (cell != selected) {
                            eventFlags = (byte) (eventFlags | 8);
                        } else if (armed) {
                            eventFlags = (byte) (eventFlags | 4);
                        } else {
                            eventFlags = (byte) (eventFlags | 8);
                        }
                    } else {
                        this.pager.focusable = false;
                        eventFlags = (byte) (eventFlags | 8);
                    }
                    if (getItem((byte) this.pager.selected, cell) != null) {
                        eventFlags = (byte) (eventFlags | 2);
                    } else {
                        eventFlags = (byte) (eventFlags | 1);
                    }
                    selected = cell;
                    hovered = false;
                    armed = true;
                } else if (selectable && dragging && contains(altBounds, x, y)) {
                    hit = true;
                    eventFlags |= 0x80;
                    if (hovered) {
                        eventFlags = (byte) (eventFlags | 4);
                    } else {
                        hovered = true;
                    }
                }
            }
        }
        if (!hit) {
            return false;
        }
        if (event.holdFired) {
            eventFlags |= 0x10;
            if (selectListener != null) {
                selectListener.onValue(sourceId, eventFlags);
            }
        }
        if (event.moved) {
            eventFlags |= 0x20;
            setDragOffset(event.currentPos[0] - event.startPos[0], event.currentPos[1] - event.startPos[1]);
        }
        // Release clears any drag offset and reports the final mask to the drag listener. It then
        // clears the gesture so the next press starts fresh.
        if (event.tapped) {
            eventFlags |= 0x40;
            if ((dragDx | dragDy) != 0) {
                setDragOffset(0, 0);
                eventFlags |= 0x20;
            }
            if (dragListener != null) {
                dragListener.onAction(event, sourceId, eventFlags);
            }
            eventFlags = 0;
            hit = false;
        }
        return true;
    }

    public final void setArmed(boolean armed) {
        this.armed = armed;
    }

    private void setDragOffset(int dx, int dy) {
        dragDx = dx;
        dragDy = dy;
    }

    public final boolean hitTest(int x, int y) {
        return contains(bounds, x, y);
    }

    public final void clearHover(boolean keepCursor) {
        hovered = false;
    }

    private static boolean contains(short[] rect, int x, int y) {
        short rx = rect[0];
        short ry = rect[1];
        short rw = rect[2];
        short rh = rect[3];
        return x >= rx && x <= rx + rw && y >= ry && y <= ry + rh;
    }

    public final void setSourceId(byte sourceId) {
        this.sourceId = sourceId;
    }

    public final void setDragListener(SelectListener listener) {
        this.dragListener = listener;
    }

    public final void setSelectListener(ValueListener2 listener) {
        this.selectListener = listener;
    }
}
