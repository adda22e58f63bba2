/*
 * A dropdown selector. Closed, it shows the selected string in a framed box with an arrow. A press
 * while active opens it into a list of rows, and a tap on a row selects that row, closes the list
 * and reports the index with the slot byte to the SelectListener. layout() sizes the open list to
 * fit the screen, opening upward when space below is short and the box sits in the lower half. The
 * caller's host rectangle is shared: it takes the open list's area while open and the box's area
 * otherwise. ScrollBar callbacks slide a window of visible rows over the items.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PopupMenu extends PageCell implements Listener, ProgressListener {
    /**
     * Caller-owned hit area; the constructor widens it by 10 pixels, and later code copies bounds
     * or dropArea into it.
     */
    private RectHitArea host;
    /**
     * Geometry of the closed box, copied from the widened host; the open-state geometry lives in
     * dropArea.
     */
    private RectHitArea bounds;
    private RectHitArea dropArea;
    /**
     * One rectangle per visible row; its length is the window size that scrollOffset moves over
     * items.
     */
    private RectHitArea[] itemRects;
    private String[] items;
    /**
     * selected is the committed choice shown in the box; focused is the highlighted row while the
     * list is open.
     */
    private int selected = 0;
    private boolean expanded;
    private int focused = 0;
    private int scrollOffset = 0;
    private SelectListener listener3;
    private byte slot;
    /**
     * 1 opens the list downward from the box; 2 opens it upward, ending at the box's bottom edge.
     */
    private byte mode = (byte) 1;
    private byte fontIndex;
    private ScrollBar scrollBar;

    public final RectHitArea getHost() {
        return this.host;
    }

    public final void setListener(SelectListener listener) {
        this.listener3 = listener;
    }

    public final void setSlot(byte b) {
        this.slot = b;
    }

    public PopupMenu(String[] strArr, RectHitArea rectHitArea, byte b) {
        // Widens the caller's own rectangle, so the caller sees the extra 10 pixels too.
        rectHitArea.setW((short) (rectHitArea.getW() + 10));
        this.items = strArr;
        this.bounds = new RectHitArea(rectHitArea.getX(), rectHitArea.getY(), rectHitArea.getW(),
                rectHitArea.getH());
        this.host = rectHitArea;
        this.fontIndex = (byte) -1;
        layout();
        // A scroll bar is made only when layout left fewer rows than items.
        if (this.items.length > this.itemRects.length) {
            this.scrollBar = new ScrollBar(this);
        }
    }

    public final void setItems(String[] strArr) {
        this.items = strArr;
        // Selection and focus restart at the first item, and the scroll bar is rebuilt for the new
        // item count.
        this.selected = 0;
        this.focused = 0;
        layout();
        this.scrollBar = null;
        if (this.items.length > this.itemRects.length) {
            this.scrollBar = new ScrollBar(this);
        }
    }

    public final int getSelected() {
        return this.selected;
    }

    public final void setSelected(int i) {
        this.selected = i;
    }

    private void layout() {
        int lineHeight = TextUtil.font.getHeight();
        if (this.fontIndex != -1) {
            lineHeight = UiHelper.getCellHeight(this.fontIndex);
        }
        // One extra line is reserved for the box row, plus 5 pixels of padding: 6 items at 20
        // pixels need (6 + 1) * 20 + 5 = 145.
        int fullHeight = (((this.items.length + 1) * lineHeight) + 5);
        int maxHeight = fullHeight;
        int y = this.bounds.getY();
        // Tests whether the full list fits between the box top and the screen bottom.
        if (fullHeight > GameConfig.screenHeight - (this.bounds.getY() - 5)) {
            // Not enough room below: open upwards when the host sits in the lower half
            if (this.bounds.getY() + (this.bounds.getH() / 2) > GameConfig.screenHeight / 2) {
                this.mode = (byte) 2;
                y = 0;
                // An upward list may use everything from the screen top down to the box's bottom
                // edge.
                maxHeight = this.bounds.getY() + this.bounds.getH();
            } else {
                // A downward list without room is cut off at the screen bottom.
                maxHeight = GameConfig.screenHeight - this.bounds.getY();
            }
        }
        int i = Math.min(maxHeight, fullHeight);
        // Trims the height to whole lines plus the 5-pixel padding: a limit of 130 with 20-pixel
        // lines gives (130 - 5) % 20 = 5, so 125.
        i -= (i - 5) % lineHeight;
        if (this.mode == 2) {
            // An upward list ends exactly at the box's bottom edge.
            y = (this.bounds.getY() + this.bounds.getH()) - i;
        }
        // Visible rows leave out the box line: 125 pixels of 20-pixel lines give (120 / 20) - 1 =
        // 5 rows.
        int length = ((i - 5) / lineHeight) - 1;
        int width = this.bounds.getW();
        // The list is as wide as the box or the widest item plus 10, whichever is larger; with a
        // cell font, text width is the cell width times the character count.
        for (int i2 = 0; i2 < this.items.length; i2++) {
            if (this.fontIndex == -1) {
                if (width <= TextUtil.font.stringWidth(this.items[i2]) + 10) {
                    width = TextUtil.font.stringWidth(this.items[i2]) + 10;
                }
            } else if (width <= (UiHelper.getCellWidth(this.fontIndex) * this.items[i2].length()) + 10) {
                width = (UiHelper.getCellWidth(this.fontIndex) * this.items[i2].length()) + 10;
            }
        }
        // Right-aligned with the box, so a wider list grows to the left.
        this.dropArea = new RectHitArea((this.bounds.getX() + this.bounds.getW()) - width, y, width, i);
        this.itemRects = new RectHitArea[length];
        // Upward rows start 5 pixels below the list top; downward rows start half a box height
        // plus half a line below the box top.
        int x = y + 5;
        if (this.mode == (byte) 1) {
            x = ((y + (this.bounds.getH() / 2)) + (lineHeight / 2));
        }
        for (int i3 = 0; i3 < length; i3++) {
            // Rows are 10 pixels narrower than the list, so the rightmost 10 pixels take no row
            // hits.
            this.itemRects[i3] = new RectHitArea(
                    (this.bounds.getX() + this.bounds.getW()) - width, x + (i3 * lineHeight), width - 10,
                    lineHeight);
        }
    }

    public final void paintPage(Graphics graphics, Rect rect) {
        if (this.items == null) {
            return;
        }
        if (this.items.length == 0) {
            return;
        }
        // Until isReady() holds, only the closed box is drawn, without the corner markers of the
        // collapsed state below.
        if (!isReady()) {
            paintClosed(graphics);
            return;
        }
        if (this.expanded) {
            UiHelper.drawFrame(graphics, this.dropArea.getX(), this.dropArea.getY(), this.dropArea.getW(),
                    this.dropArea.getH(), 1);
            // The box row stays drawn next to the open list, showing the current choice and the
            // arrow.
            if (this.selected >= 0 && this.selected < this.items.length) {
                paintSelected(graphics, this.bounds);
            }
            graphics.drawImage(ImageBank.getBlackArrowImage(),
                    ((this.bounds.getX() + this.bounds.getW()) - ImageBank.getBlackArrowImage().getWidth()) - 5,
                    (this.bounds.getY() + (this.bounds.getH() / 2)) - (ImageBank.getBlackArrowImage().getHeight() / 2),
                    20);
            // Unfocused visible rows are drawn first and the focused row last, so nothing paints
            // over its highlight background.
            for (int i = 0; i < this.itemRects.length; i++) {
                if (this.items[this.scrollOffset + i] != null && this.scrollOffset + i != this.focused) {
                    paintEntry(this.scrollOffset + i, graphics, this.itemRects[i]);
                }
            }
            if (this.focused >= 0 && this.focused < this.items.length) {
                // Indexes itemRects by focused - scrollOffset, so focused must lie inside the
                // visible window; the scroll callbacks below move it along with scrollOffset.
                paintEntry(this.focused, graphics, this.itemRects[this.focused - this.scrollOffset]);
            }
            if (this.scrollBar != null) {
                // The bar starts below the box row when the list opens downward and at the area's
                // top when it opens upward; the box height is taken off its length.
                int y = rect.getY() + this.bounds.getH();
                if (this.mode == 2) {
                    y = rect.getY();
                }
                this.scrollBar.setup(graphics, (rect.getX() + rect.getW()) - 10, y,
                        rect.getH() - this.bounds.getH(), this.scrollOffset, this.items.length,
                        this.itemRects.length);
                return;
            }
            return;
        }
        paintClosed(graphics);
        // Collapsed: the closed box plus selection corners around it.
        UiHelper.drawSelectionCornersSized(graphics, this.bounds.getX(), this.bounds.getY(), this.bounds.getW(),
                this.bounds.getH());
    }

    private void paintClosed(Graphics graphics) {
        UiHelper.drawFrame(graphics, this.bounds.getX(), this.bounds.getY(), this.bounds.getW(), this.bounds.getH(),
                1);
        // Leaves the text out when selected is out of range or its entry is null, so -1 shows an
        // empty box.
        if (this.selected >= 0 && this.selected < this.items.length && this.items[this.selected] != null) {
            paintSelected(graphics, this.bounds);
        }
        graphics.drawImage(ImageBank.getBlackArrowImage(),
                ((this.bounds.getX() + this.bounds.getW()) - ImageBank.getBlackArrowImage().getWidth()) - 5,
                (this.bounds.getY() + (this.bounds.getH() / 2)) - (ImageBank.getBlackArrowImage().getHeight() / 2),
                20);
    }

    private void paintSelected(Graphics graphics, Rect rect) {
        UiHelper.drawFrame(graphics, rect.getX(), rect.getY(), rect.getW(), rect.getH(), 1);
        // 16777215 is 0xFFFFFF, white; anchor 20 is Graphics.TOP | Graphics.LEFT.
        graphics.setColor(16777215);
        // Centres the text within the box width minus the 10 pixels on the right.
        graphics.drawString(this.items[this.selected],
                (rect.getX() + ((rect.getW() - 10) / 2))
                        - (graphics.getFont().stringWidth(this.items[this.selected]) / 2),
                (rect.getY() + (rect.getH() / 2))
                        - (graphics.getFont().getHeight() / 2),
                20);
    }

    private void paintEntry(int i, Graphics graphics, Rect rect) {
        if (i == this.focused) {
            UiHelper.clipAndDrawTiles(graphics, rect.getX(), rect.getY(), rect.getW(), rect.getH());
            // Restores the full-screen clip after the tile background, so the text and later
            // drawing are not confined to the row.
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.setColor(GameConfig.colorPaletteC[0]);
        } else {
            graphics.setColor(GameConfig.colorPaletteC[1]);
        }
        graphics.drawString(this.items[i], rect.getX() + 5,
                (rect.getY() + (rect.getH() / 2))
                        - (graphics.getFont().getHeight() / 2),
                20);
    }

    /**
     * Maps one pointer event onto the row at index selectionMode. A press inside moves focus; a
     * tap release inside commits the row, closes the list and notifies; a drag inside moves focus.
     * Each phase tests its own stored position: startPos, holdPos or currentPos. Returns whether
     * the row consumed the event.
     */
    private boolean hitEntry(int selectionMode, PointerState pointerState, RectHitArea rectHitArea) {
        if (pointerState.pressed) {
            if (rectHitArea.contains(pointerState.startPos[0], pointerState.startPos[1])) {
                this.focused = selectionMode;
                return true;
            }
        } else if (pointerState.tapped) {
            if (rectHitArea.contains(pointerState.holdPos[0], pointerState.holdPos[1])) {
                this.selected = selectionMode;
                this.expanded = false;
                // Shrinks the shared host back to the box before the listener runs, so the
                // listener sees the closed area.
                this.host.copyFrom(this.bounds);
                if (this.listener3 != null) {
                    this.listener3.onAction(pointerState, this.slot, this.selected);
                }
                return true;
            }
        } else if (pointerState.moved
                && rectHitArea.contains(pointerState.currentPos[0], pointerState.currentPos[1])) {
            this.focused = selectionMode;
            return true;
        }
        return false;
    }

    private boolean handleKeys(PointerState pointerState, PageScreen page) {
        // The focused row is tested first, then the other visible rows, each at most once.
        if (this.focused >= 0 && this.focused < this.items.length) {
            if (hitEntry(this.focused, pointerState,
                    this.itemRects[this.focused - this.scrollOffset])) {
                return true;
            }
        }
        for (int i = 0; i < this.itemRects.length; i++) {
            if (this.items[this.scrollOffset + i] != null && this.scrollOffset + i != this.focused) {
                if (hitEntry(this.scrollOffset + i, pointerState, this.itemRects[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true when the event was consumed. The scroll bar gets the first chance; after that a
     * press must start inside rectHitArea, a drag must be inside it and a tap must end inside it.
     */
    public final boolean handleEvent(PointerState pointerState, RectHitArea rectHitArea, PageScreen page) {
        if (this.items == null) {
            return false;
        }
        if (this.items.length == 0) {
            return false;
        }
        if (this.scrollBar != null && this.scrollBar.handleInput(pointerState)) {
            return true;
        }
        if (pointerState.pressed) {
            if (!rectHitArea.contains(pointerState.startPos[0], pointerState.startPos[1])) {
                return false;
            }
            // The first press on an active, closed menu only opens it and grows the host to the
            // list area; later presses go to the rows.
            if (this.active) {
                if (!this.expanded) {
                    this.expanded = true;
                    this.host.copyFrom(this.dropArea);
                    return true;
                }
                return handleKeys(pointerState, page);
            }
            // When not active, the press calls notifyListener() and reaches the active check
            // below, so the rows consume it only if that call made the menu active.
            notifyListener();
        } else if (pointerState.moved) {
            if (!rectHitArea.contains(pointerState.currentPos[0], pointerState.currentPos[1])) {
                return false;
            }
        } else if (pointerState.tapped && !rectHitArea.contains(pointerState.holdPos[0], pointerState.holdPos[1])) {
            return false;
        }
        if (!this.active) {
            return false;
        }
        return handleKeys(pointerState, page);
    }

    public final void handle(PageScreen page) {
    }

    /**
     * Deactivates and closes the menu, returning the host to the box geometry.
     */
    public final void update() {
        this.active = false;
        this.expanded = false;
        this.host.copyFrom(this.bounds);
    }

    /**
     * Scrolls by i rows, keeps scrollOffset within 0 to items - rows, and rewrites i as the amount
     * actually moved; focus moves by that amount if it fell outside the window. With 10 items, 5
     * rows, offset 4 and i = 3, offset 7 is clamped to 5 and i becomes 10 - 5 - 4 = 1.
     */
    public final void onStep(int i) {
        this.scrollOffset += i;
        if (this.scrollOffset < 0) {
            // From offset 1 with i = -3 the offset is -2, so i becomes -(-2 + 3) = -1 and the
            // offset becomes 0.
            i = 0 - (this.scrollOffset - i);
            this.scrollOffset = 0;
        } else if (this.itemRects.length + this.scrollOffset >= this.items.length) {
            int previous = this.scrollOffset - i;
            i = this.items.length - this.itemRects.length - previous;
            this.scrollOffset = (short) (this.items.length - this.itemRects.length);
        }
        if (this.focused < this.scrollOffset || this.focused > (this.scrollOffset + this.itemRects.length) - 1) {
            this.focused = (short) (this.focused + i);
        }
    }

    public final void onFail() {
        // Scrolls down one row only while rows remain below, pulling focus to the new first
        // visible row if it was left above.
        if (this.scrollOffset + this.itemRects.length < this.items.length) {
            this.scrollOffset++;
            if (this.focused < this.scrollOffset) {
                this.focused++;
            }
        }
    }

    /**
     * Scrolls up one row when possible, and pulls focus back to the last visible row if it fell
     * below the window.
     */
    public final void onComplete() {
        if (this.scrollOffset > 0) {
            this.scrollOffset--;
        }
        if (this.focused > (this.scrollOffset + this.itemRects.length) - 1) {
            this.focused--;
        }
    }
}
