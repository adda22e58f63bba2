/*
 * Draws a list of labels through a MapRenderer layout and handles its keys and touches. The
 * renderer calls back into drawItem for each label cell, which draws the background and the
 * label's glyphs stacked vertically, and into drawItemExt, which records touch rectangles on the
 * first render only. selectPrevious and selectNext move the selection with wrap-around and keep
 * scrollTop in view; handleTouch maps pointer positions to item indices through the recorded
 * rectangles and, on a tap, passes the accumulated touch flags and the action id to the listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollableMenu extends Position implements ItemRenderer, TouchHandler
{
    /**
     * Index of the highlighted label; passed to the layout as its Z offset on every draw.
     */
    public short selected;
    private short width;
    private short scrollTop;
    /**
     * How many rows fit, computed in init from the width at 33 pixels per row.
     */
    private short visibleRows;
    private String[] labels;
    private byte itemCount;
    private byte drawIndex;
    boolean focusable;
    private boolean interactive;
    private MapRenderer renderer;
    private StatValues stats;
    private short viewMode;
    /**
     * Up to six touch rectangles as {x, y, width, height}, filled in callback order during the
     * first render.
     */
    private short[][] hitRects;
    /**
     * Next free row in hitRects; a value of 6 or more stops recording.
     */
    private byte hitCount;
    private boolean touchActive;
    private byte hoverIndex;
    /**
     * Bits collected during one touch: 4 for pressing the already selected item while interactive,
     * 8 for pressing another item, 64 for the tap; cleared after the listener is called.
     */
    private byte touchFlags;
    private byte actionId;
    private SelectListener listener;

    public ScrollableMenu(String[] labels) {
        interactive = true;
        // Centres a 200 by 253 area on screen, for example a 240 by 320 screen gives x 20 and y
        // 33.
        init(labels, (short) (GameConfig.screenWidth - 200 >> 1), (short) (GameConfig.screenHeight - 253 >> 1),
                (short) 200, (short) 253);
    }

    public ScrollableMenu(String[] labels, short x, short y, short width, short height) {
        interactive = true;
        init(labels, x, y, width, height);
    }

    public ScrollableMenu(String[] labels, short x, short y, short viewMode) {
        interactive = true;
        this.viewMode = viewMode;
        // With width 0, visibleRows comes out as (0 - 6) / 33, which truncates to 0.
        init(labels, x, y, (short) 0, (short) 0);
    }

    private void init(String[] labels, short posX, short posY, short width, short height) {
        this.posX = posX;
        this.posY = posY;
        this.width = width;
        this.labels = labels;
        itemCount = (byte) this.labels.length;
        if (labels != null) {
            // For width 200 this is (200 - 6) / 33 = 5 rows.
            visibleRows = (short) ((this.width - 6) / 33);
            if (labels.length > 1) {
                // Only a list with more than one label starts out focusable.
                focusable = true;
            } else {
                focusable = false;
            }
        } else {
            focusable = false;
        }
        renderer = new MapRenderer("mf", "201.mf");
        stats = new StatValues();
        // Six rows allow at most six touch targets whatever the item count.
        hitRects = new short[6][4];
    }

    public final void selectPrevious() {
        selected--;
        // Wrapping to the last item scrolls to show the bottom, for example 8 items and 5 rows
        // select item 7 with scrollTop 3; scrollTop is held at 0 when every item fits.
        if (selected < 0) {
            selected = (short) (itemCount - 1);
            scrollTop = (short) (itemCount - visibleRows);
            if (scrollTop < 0) {
                scrollTop = 0;
                return;
            }
        } else if (selected <= scrollTop && scrollTop > 0) {
            scrollTop--;
        }
    }

    public final void selectNext() {
        selected++;
        // Moving past the last item wraps to the first and scrolls back to the top.
        if (selected >= itemCount) {
            selected = 0;
            scrollTop = 0;
            return;
        }
        // Scrolls by one once the selection reaches the last visible row, except when it lands on
        // the final item; for 8 items and 5 rows, reaching item 4 sets scrollTop to 1.
        if (selected >= visibleRows - 1 && selected < itemCount - 1) {
            scrollTop++;
        }
    }

    public final void selectIndex(short index) {
        selected = index;
        // An index at or past the visible row count becomes the new top row directly; smaller
        // indices leave scrollTop unchanged.
        if (index >= visibleRows) {
            scrollTop = index;
        }
    }

    public final void reset() {
        selected = 0;
        scrollTop = 0;
    }

    public final void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public final boolean isFocusable() {
        return focusable;
    }

    public final void setInteractive(boolean flag) {
        interactive = flag;
    }

    public final void draw(Graphics g) {
        draw(g, posX, posY, viewMode);
    }

    public final void draw(Graphics g, short x, short y, short mode) {
        // drawIndex is reset so the drawItem callbacks walk the labels from the first one during
        // this render.
        drawIndex = 0;
        stats.mode = mode;
        stats.setOffsetZ(selected);
        stats.setOffsetX(x);
        stats.setOffsetY(y);
        renderer.render(g, this, stats);
        // hit areas are only recorded during the first render
        hitCount = 127;
    }

    public final void drawItem(Graphics g, short b1, short b2, short x, short y, int[] ints) {
        // Only layout cells whose first parameter is 1 take a label, and each such cell takes the
        // next one until every label has been drawn.
        if (ints[0] != 1 || drawIndex >= itemCount) {
            return;
        }
        int left = b1 + x;
        int top = b2 + y;
        byte cellHeight = UiHelper.getCellHeight((byte) 2);
        int style;
        // The selected item uses list image 0 and the others image 1; view mode 0 draws the image
        // as is, any other mode with transform 2.
        if (drawIndex == selected) {
            Image image = ImageBank.getListItemImage(0);
            if (stats.mode == 0) {
                TextUtil.drawRegion(g, image, 0, 0, left, top, image.getWidth(), image.getHeight(), 0, 0, 0);
            } else {
                TextUtil.drawRegion(g, image, 0, 0, left, top, image.getWidth(), image.getHeight(), 0, 0, 2);
            }
            // These are reference comparisons against the "P" and "N" literals; other labels that
            // start with either of two specific characters get style 5 when selected and 0
            // otherwise, and all remaining labels get 1 or 2.
            if (labels[selected] != "P" && labels[selected] != "N") {
                if (labels[selected].charAt(0) == '\u80cc' || labels[selected].charAt(0) == '\u4ed3') {
                    style = 5;
                } else {
                    style = 1;
                }
            } else {
                style = 1;
            }
        } else {
            Image image = ImageBank.getListItemImage(1);
            if (stats.mode == 0) {
                TextUtil.drawRegion(g, image, 0, 0, left, top, image.getWidth(), image.getHeight(), 0, 0, 0);
            } else {
                TextUtil.drawRegion(g, image, 0, 0, left, top, image.getWidth(), image.getHeight(), 0, 0, 2);
            }
            if (labels[drawIndex] != "P" && labels[drawIndex] != "N") {
                if (labels[drawIndex].charAt(0) == '\u80cc' || labels[drawIndex].charAt(0) == '\u4ed3') {
                    style = 0;
                } else {
                    style = 2;
                }
            } else {
                style = 2;
            }
        }
        String label = labels[drawIndex];
        // Glyphs are stacked downward, one per cell height, and each is centred on left + 16 using
        // a width of 8 for digits and the font cell width for anything else.
        for (int i = 0; i < label.length(); i++) {
            byte charWidth;
            char ch;
            if ((ch = label.charAt(i)) >= '0' && ch <= '9') {
                charWidth = 8;
            } else {
                charWidth = UiHelper.getCellWidth((byte)2);
            }
            UiHelper.drawGlyph(g, label.charAt(i), left + 16 - (charWidth >> 1), top + 6 + i * cellHeight, style);
        }
        drawIndex++;
    }

    public final void drawTextBlock(Graphics g, String[] lines, short baseX, short baseY, short x, short y,
            short w, short h, int color, int anchor, int spacing, int extra, int[] params) {
    }

    public final void drawItemExt(Graphics g, short b1, short b2, short x, short y, short w, short h, int[] ints) {
        // After the first draw hitCount is 127, so this returns at once and the recorded
        // rectangles stay fixed.
        if (hitCount >= hitRects.length) {
            return;
        }
        // Records a rectangle only for cells whose first parameter is 1 and second is positive,
        // offset by the base position.
        if (ints[0] == 1 && ints[1] > 0) {
            hitRects[hitCount][0] = (short) (x + b1);
            hitRects[hitCount][1] = (short) (y + b2);
            hitRects[hitCount][2] = w;
            hitRects[hitCount][3] = h;
            hitCount++;
        }
    }

    public final boolean handleTouch(PointerState event) {
        // A new press clears any earlier tracking and starts tracking only when it lands on a
        // recorded item; the press also selects that item.
        if (event.pressed) {
            touchActive = false;
            short x = event.startPos[0];
            short y = event.startPos[1];
            if (isInside(x, y)) {
                hoverIndex = (byte) indexAt(x, y);
                if (hoverIndex != -1) {
                    touchActive = true;
                    if (hoverIndex == selected && interactive) {
                        touchFlags = (byte) (touchFlags | 4);
                    } else {
                        touchFlags = (byte) (touchFlags | 8);
                    }
                    selectIndex((short) hoverIndex);
                }
            }
        }
        // Returns false, leaving the event to others, unless the current touch began on an item.
        if (!touchActive) {
            return false;
        }
        if (event.moved) {
            // Dragging moves the selection to whichever item is under the pointer; positions
            // between items leave it unchanged.
            hoverIndex = (byte) indexAt(event.currentPos[0], event.currentPos[1]);
            if (hoverIndex != -1) {
                selectIndex((short) hoverIndex);
            }
        }
        if (event.tapped) {
            // A tap makes the list focusable and interactive again, reports the flags to the
            // listener, then ends tracking for the next press.
            touchFlags = (byte) (touchFlags | 64);
            if (hoverIndex != -1) {
                selectIndex((short) hoverIndex);
                focusable = true;
                interactive = true;
            }
            if (listener != null) {
                listener.onAction(event, actionId, touchFlags);
            }
            touchFlags = 0;
            touchActive = false;
        }
        return true;
    }

    /**
     * Checks the first itemCount rectangles with strict bounds, so a point exactly on an edge is
     * not inside any item.
     */
    public final int indexAt(int x, int y) {
        for (short i = 0; i < itemCount; i++) {
            short left = hitRects[i][0];
            short top = hitRects[i][1];
            short w = hitRects[i][2];
            short h = hitRects[i][3];
            if (x > left && x < left + w && y > top && y < top + h) {
                return i;
            }
        }
        return -1;
    }

    public final boolean isInside(int x, int y) {
        short left = hitRects[0][0];
        short top = hitRects[0][1];
        short w = hitRects[0][2];
        // The height spans from the first item's top to the bottom of the last item's rectangle,
        // for example a first top of 40 and a last top of 140 with height 33 give 133; bounds here
        // are inclusive.
        short h = (short) (hitRects[itemCount - 1][1] + hitRects[itemCount - 1][3] - top);
        return x >= left && x <= left + w && y >= top && y <= top + h;
    }

    public final void setActionId(byte id) {
        actionId = id;
    }

    public final void setListener(SelectListener listener) {
        this.listener = listener;
    }
}
