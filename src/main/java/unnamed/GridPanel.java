/*
 * Draws a selectable grid of item slots beside a displayed card, using a MapRenderer that calls
 * back drawItem and drawItemExt for each layout region with a kind code in info[0]. drawItem works
 * in two phases: the first kind-1 calls only record cell origins into hitBoxes, and later calls
 * draw the cell backgrounds and item icons and capture the selected cell's position. drawItemExt
 * draws the card, a frame and the overlay, and records the grid's touch area the first time it
 * sees it. handleTouch uses that area and the recorded origins to pick a cell, builds a bit mask
 * of gesture flags, and reports it to the handler on hold and to dragListener on tap. navigate
 * moves the selection from key codes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The selection grid panel - a grid of items with navigation
 */
public final class GridPanel implements ItemRenderer, TouchHandler {
    /**
     * Card returned by UiHelper.cloneUnit in create; drawn in region kind 1.
     */
    private Card card;
    /** slot container backing the grid */
    public SlotGroup slots;
    /** index of currently selected cell */
    byte selected;

    /** per-cell layout data; index 2 of each entry holds the slot index */
    short[][] cellData;
    /**
     * Chooses the action value (1 or 0) that paintSelection passes to owner.drawItem.
     */
    private boolean interactive;

    /**
     * Indexed by cell index: column 0 gives the next index for direction 0 and column 1 for
     * direction 2; its length also sets how many cell origins are recorded.
     */
    private static byte[][] neighbors;
    private ItemDrawer owner;
    private MapRenderer renderer;
    private StatValues viewport;

    /** Height of the region the card was last drawn in. */
    public int frameHeight;
    /**
     * Origin of the selected cell, captured while drawing cells and used by paintSelection.
     */
    private int posX;
    private int posY;
    /** Width of the overlay region. */
    public int frameWidth;

    /**
     * Drawn in region kind 3; its height is set to that region's height before each draw.
     */
    private ScrollingText overlay;

    /** Touch area of the grid: x, y, width, height. */
    private short[] hitArea;
    /** Cell origins, packed as y << 16 | x. */
    private int[] hitBoxes;
    /** Number of cell origins recorded so far. */
    private byte hitCount;
    /**
     * The size of the first element background image serves as the hit size of every cell in
     * indexAt.
     */
    private final short cellWidth = (short) ImageBank.getElementBgImage(0).getWidth();
    private final short cellHeight = (short) ImageBank.getElementBgImage(0).getHeight();

    /**
     * Drag offset of the current gesture (current minus start position); reset to zero on tap.
     */
    private int offsetX;
    private int offsetY;
    /** The item in the currently selected cell. */
    private ItemInfo2 hoverImage;
    /** Whether a cell has been picked by touch. */
    private boolean hovered;

    /**
     * True only while a gesture that began on a cell is in progress; later phases of a touch are
     * ignored otherwise.
     */
    private boolean active;

    /**
     * Gesture bits: 0x1 empty cell, 0x2 filled cell, 0x4 pressed the already selected cell, 0x8
     * pressed another cell, 0x10 hold, 0x20 moved or offset reset, 0x40 tapped.
     */
    private byte flags;
    /**
     * Action id passed to both listeners; 0 until markPressed sets it to 1.
     */
    private byte lastAction;

    /**
     * Notified on hold; dragListener is notified when the gesture ends with a tap.
     */
    private ValueListener2 handler;
    private SelectListener dragListener;

    static {
        byte[][] g = new byte[14][];
        g[0] = new byte[] { (byte) 10, (byte) 4 };
        g[1] = new byte[] { (byte) 11, (byte) 11 };
        g[2] = new byte[] { (byte) 12, (byte) 12 };
        g[3] = new byte[] { (byte) 13, (byte) 5 };
        g[4] = new byte[] { (byte) 0, (byte) 6 };
        g[5] = new byte[] { (byte) 3, (byte) 7 };
        g[6] = new byte[] { (byte) 4, (byte) 8 };
        g[7] = new byte[] { (byte) 5, (byte) 9 };
        g[8] = new byte[] { (byte) 6, (byte) 10 };
        g[9] = new byte[] { (byte) 7, (byte) 13 };
        g[10] = new byte[] { (byte) 8, (byte) 0 };
        g[11] = new byte[] { (byte) 1, (byte) 1 };
        g[12] = new byte[] { (byte) 2, (byte) 2 };
        g[13] = new byte[] { (byte) 9, (byte) 3 };
        neighbors = g;
    }

    /**
     * hitCount starts at 0, so the first render passes only record cell positions (see drawItem);
     * hitBoxes is sized from the neighbors table to hold one origin per table entry.
     */
    public GridPanel(ItemDrawer owner, Card card, SlotGroup slots, short ox, short oy, boolean debug, boolean interactive) {
        this.slots = slots;
        this.owner = owner;
        this.interactive = interactive;
        this.renderer = new MapRenderer("mf", "103.mf");
        this.viewport = new StatValues();
        this.viewport.setOffsetX(ox);
        this.viewport.setOffsetY(oy);
        this.cellData = UiHelper.buildSlotLayout();
        create(card, this);
        this.hitBoxes = new int[neighbors.length];
    }

    /** Create the displayed unit/hero. */
    private static void create(Card card, GridPanel panel) {
        Card sh = UiHelper.cloneUnit(card);
        // For a card whose map type is 17, the constructor's slot group is replaced by the game
        // context's equipment, so the cells show that group instead.
        if (card.getMapType() == 17) {
            panel.slots = GameContext.getInstance().getEquipment();
        }
        panel.card = sh;
        // The displayed card faces direction 2, gets onTurn(0), and has no name before it is
        // drawn.
        panel.card.direction = 2;
        panel.card.onTurn((byte) 0);
        panel.card.name = null;
    }

    /** Draw the grid to the canvas. */
    public final void paint(Graphics g, short ox, short oy) {
        viewport.setOffsetX(ox);
        viewport.setOffsetY(oy);
        renderer.render(g, this, viewport);
    }

    /** Draws selection-box effects for the current index. */
    public final void paintSelection(Graphics g, boolean res) {
        // Clip is widened to the full screen so the icon and corners are not cut by a smaller clip
        // left from earlier drawing.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (hoverImage != null) {
            // The hovered icon is drawn at the cell origin plus the drag offset so it follows the
            // pointer; e.g. posX 40 and offsetX 15 put it at x 57.
            UiHelper.drawItemIcon(g, hoverImage, posX + offsetX + 2, posY + offsetY + 2);
        }
        UiHelper.drawSelectionCorners(g, posX, posY);
        byte action = (byte) (interactive ? 1 : 0);
        if (res) {
            // The cell's slot comes from column 2 of its layout entry, while the label comes from
            // slotNames by the cell index itself.
            short slot = cellData[selected][2];
            ItemInfo2 ii = slots.getSlot(slot);
            GameContext context = GameContext.getInstance();
            String cd = context.slotNames[selected];
            owner.drawItem(g, ii, action, posX + 35, posY + 35, cd);
        }
    }

    /** Get the currently selected index. */
    public final byte getSelected() {
        return selected;
    }

    /** Sets the selected index. */
    public final void setSelected(byte index) {
        this.selected = index;
    }

    /** Moves the selection for direction codes 0 to 3. */
    public final boolean navigate(int key) {
        // Codes 0 and 2 jump through the neighbors table; 1 and 3 step by one within 0 to
        // cellData.length - 1; other codes leave the selection alone. E.g. selected 4 with key 0
        // becomes neighbors[4][0], which is 0.
        switch (key) {
        case 0:
            selected = neighbors[selected][0];
            break;
        case 1:
            if (selected > 0) {
                selected--;
            }
            break;
        case 2:
            selected = neighbors[selected][1];
            break;
        case 3:
            if (selected < cellData.length - 1) {
                selected++;
            }
            break;
        }
        return false;
    }

    /** Gets the X position. */
    public final short getPosX() {
        return (short) this.posX;
    }

    /** Gets the Y position. */
    public final short getPosY() {
        return (short) this.posY;
    }

    /** Records cell origins on the first passes, then draws the cells and their items. */
    public final void drawItem(Graphics g, short ox, short oy, short dx, short dy, int[] info) {
        // Recording phase: until one origin per table entry is stored, each kind-1 call packs its
        // origin and nothing is drawn. E.g. x 30, y 100 gives (100 << 16) | 30, since + binds
        // tighter than << and | looser.
        if (hitCount < this.hitBoxes.length) {
            if (info[0] == 1) {
                hitBoxes[hitCount++] = dy + oy << 16 | dx + ox;
            }
            return;
        }
        if (info[0] == 1) {
            // info[1] is the cell index; it selects both the background image and the layout
            // entry.
            int i = info[1];
            int y = oy + dy;
            int x = ox + dx;
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // Anchor 20 is TOP | LEFT, so x and y are the image's top-left corner.
            g.drawImage(ImageBank.getElementBgImage(i), x, y, 20);
            short slot = cellData[i][2];
            ItemInfo2 ii = slots.getSlot(slot);
            // Only the selected cell updates posX, posY and hoverImage, so paintSelection uses the
            // positions from the latest draw.
            if (i == selected) {
                posX = x;
                posY = y;
                hoverImage = ii;
            }
            if (ii != null) {
                UiHelper.drawItemIcon(g, ii, x + 2, y + 2);
            }
        }
    }

    /**
     * Text blocks in the layout are not drawn by this panel.
     */
    public final void drawTextBlock(Graphics g, String[] lines, short ox, short oy, short width, short yOffset, short maxW, short charHeight, int p7, int align, int x, int y, int[] fl) {
    }

    public final void drawItemExt(Graphics g, short ox, short oy, short dx, short dy, short w, short h, int[] info) {
        if (info[0] == 1) {
            // The card is anchored at the horizontal centre of the region's bottom edge: x = ox +
            // dx + w / 2, y = oy + dy + h.
            this.card.draw(g, ox + dx + (w >> 1), oy + dy + h, this.card.getFacingState(), this.card.frameTick);
            this.frameHeight = h;
        } else {
            if (info[0] == 2) {
                UiHelper.drawFrame(g, ox + dx, oy + dy, w, h, 1);
            } else {
                if (info[0] == 3) {
                    this.frameWidth = w;
                    if (this.overlay != null) {
                        overlay.height = h;
                        overlay.draw(g, ox + dx, oy + dy);
                    }
                } else if (info[0] == 4 && info[1] == 0 && this.hitArea == null) {
                    this.hitArea = new short[4];
                    hitArea[0] = (short) (ox + dx);
                    hitArea[1] = (short) (oy + dy);
                    hitArea[2] = w;
                    hitArea[3] = h;
                }
            }
        }
    }

    /** Returns the viewport's vertical offset. */
    public final short getViewWidth() {
        return this.viewport.getOffsetY();
    }

    /** Sets the overlay drawn in region 3. */
    public final void setOverlay(ScrollingText overlay) {
        this.overlay = overlay;
    }

    private void setOffset(int x, int y) {
        offsetX = x;
        this.offsetY = y;
    }

    /** TouchHandler: process touch input. */
    public final boolean handleTouch(PointerState s) {
        // A new press clears the previous gesture state before testing where it started.
        if (s.pressed) {
            flags = 0x0;
            active = false;
            short sx = s.startPos[0];
            short sy = s.startPos[1];
            if (isInsideHitArea(sx, sy)) {
                // indexAt gives -1 when the start point is on no recorded cell; the press is then
                // not taken.
                byte index = (byte) indexAt(sx, sy);
                if (index != -1) {
                    active = true;
                    // Pressing the cell that is already selected and hovered sets 0x4; any other
                    // cell sets 0x8.
                    if (index == selected && hovered) {
                        flags |= 0x4;
                    } else {
                        flags |= 0x8;
                    }
                    short slot = cellData[index][2];
                    if (this.slots.getSlot(slot) != null) {
                        flags |= 0x2;
                    } else {
                        flags |= 0x1;
                    }
                    selected = index;
                    hovered = true;
                }
            }
        }
        // Returning false lets the caller hand touches that did not start on a cell to other
        // widgets.
        if (active == false) {
            return false;
        }
        if (s.holdFired) {
            flags |= 0x10;
            if (handler != null) {
                handler.onValue(lastAction, flags);
            }
        }
        if (s.moved) {
            flags |= 0x20;
            setOffset(s.currentPos[0] - s.startPos[0], s.currentPos[1] - s.startPos[1]);
        }
        if (s.tapped) {
            flags |= 0x40;
            // The OR is non-zero when either offset is, so 0x20 is added only if the item had been
            // dragged.
            if ((offsetX | offsetY) != 0) {
                setOffset(0, 0);
                flags |= 0x20;
            }
            if (dragListener != null) {
                dragListener.onAction(s, lastAction, flags);
            }
            // Clearing flags and active ends the gesture, so later events are ignored until the
            // next press.
            flags = 0;
            active = false;
        }
        return true;
    }

    /** Returns the index of the cell containing the point, or -1. */
    public final int indexAt(int px, int py) {
        // Linear scan; bounds are inclusive, so a point on an edge shared by two cells goes to the
        // lower index.
        int len = hitBoxes.length;
        for (int i = 0; i < len; i++) {
            int left = hitBoxes[i] & 0xFFFF;
            // Unpacking recovers x and y as recorded, which holds for coordinates from 0 to 65535.
            int top = hitBoxes[i] >> 16 & 0xFFFF;
            if (px >= left && px <= left + this.cellWidth && py >= top && py <= top + cellHeight) {
                return i;
            }
        }
        return -1;
    }

    public final void setHovered(boolean hovered) {
        this.hovered = hovered;
    }

    /** Whether the point lies inside the grid's touch area. */
    public final boolean isInsideHitArea(int x, int y) {
        // Bounds are inclusive; the area is set in drawItemExt during rendering.
        short x1 = hitArea[0];
        short y1 = hitArea[1];
        short w = hitArea[2];
        short h = hitArea[3];
        if (x >= x1 && x <= x1 + w && y >= y1 && y <= y1 + h) {
            return true;
        }
        return false;
    }

    /** Sets the reported action id; the argument is ignored and 1 is always used. */
    public final void markPressed(byte action) {
        this.lastAction = 1;
    }

    public final void setHandler(ValueListener2 handler) {
        this.handler = handler;
    }

    public final void setDragListener(SelectListener dragListener) {
        this.dragListener = dragListener;
    }
}
