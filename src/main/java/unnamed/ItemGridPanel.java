/*
 * Shows a 16-slot grid of shortcut icons and moves a cursor over it by keys or touch. On a tap it
 * either sends the chosen slot to the server or returns it to the caller. initLayout renders
 * layout file 302.mf with this object as the callback, so drawItemExt fills the slot draw
 * positions and touch rectangles; it then puts the cursor on the slot chosen by
 * UiHelper.findFreeSlot. paint combines those tables with the game context's shortcuts, and
 * handlePointer hit-tests the rectangles and uses owner or ownerPanel to decide where a tapped
 * slot goes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemGridPanel extends MenuScreen implements ItemRenderer {
    private byte selectedIndex;
    private int cursorX;
    private int cursorY;
    /**
     * Top-left draw point of each of the 16 slots.
     */
    private int[][] cellPositions;
    /**
     * Entry 0 bounds the whole grid; entries 1 to 16 are the slot touch areas, each one above its
     * slot number.
     */
    private short[][] cellRects;
    private StatValues layout;
    private MapRenderer gridMap;
    private Image background = null;
    /**
     * Inset that centres an icon on its slot tile; -1 until the first icon is drawn.
     */
    private int iconOffset = -1;
    private ObjectId owner;
    private GameContext gameData = null;
    private ItemInfo ownerPanel = null;
    /**
     * When set, each slot whose flag is false gets a tiled overlay.
     */
    private boolean[] pickedFlags;

    public ItemGridPanel() {
        initLayout();
    }

    public ItemGridPanel(ObjectId owner) {
        this.owner = owner;
        initLayout();
    }

    public ItemGridPanel(ItemInfo gold) {
        this.ownerPanel = gold;
        initLayout();
    }

    private void initLayout() {
        cellPositions = new int[16][2];
        cellRects = new short[17][4];
        layout = new StatValues();
        gridMap = new MapRenderer("mf", "302.mf");
        gridMap.render(null, this, layout);
        background = ImageBank.getTouchPointImage(4);
        gameData = GameContext.getInstance();
        // The returned slot must be 0 to 15 so it can index cellPositions.
        byte start = (byte) UiHelper.findFreeSlot();
        selectedIndex = start;
        this.cursorX = cellPositions[(int) selectedIndex][0];
        cursorY = cellPositions[(int) selectedIndex][1];
    }

    /**
     * Treats the slots as rows of 8 within one index. 0 goes back a row, and 1 goes back one slot
     * (from 8 this reaches 7, the end of the previous row). 2 goes forward a row only while a
     * further bag row exists, so with 16 bag slots only row 0 can move down. 3 goes forward one
     * slot. Returns whether it moved; cursorX and cursorY are not changed here.
     */
    public final boolean moveSelection(int direction) {
        switch (direction) {
            case 0:
                if (selectedIndex / 8 > 0) {
                    selectedIndex -= 8;
                    return true;
                }
                break;
            case 1:
                if (selectedIndex > 0) {
                    selectedIndex--;
                    return true;
                }
                break;
            case 2:
                if (selectedIndex / 8 < GameContext.getInstance().getBagSlots().length / 8 - 1) {
                    selectedIndex += 8;
                    return true;
                }
                break;
            case 3:
                if (selectedIndex < GameContext.getInstance().getBagSlots().length - 1) {
                    selectedIndex++;
                    return true;
                }
                break;
        }
        return false;
    }

    public final void paint(Graphics graphics) {
        SessionState.getInstance().setChannel(433);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(56832);
        UiHelper.drawFrame(graphics, cellRects[0][0], cellRects[0][1], cellRects[0][2], cellRects[0][3], 1);
        Graphics canvas = graphics;
        canvas.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        for (int i = 0; i < 16; i++) {
            canvas.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            canvas.drawImage(this.background, this.cellPositions[i][0], this.cellPositions[i][1], 20);
            ShortcutEntry cell;
            if ((cell = this.gameData.getShortcut(i)) != null) {
                Image image;
                if ((image = cell.getOwner().getImage()) == null) {
                    image = ImageBank.getUnknownBItemImage();
                }
                if (this.iconOffset == -1) {
                    // Computed once from the first icon drawn and then reused for every slot. A
                    // 40-pixel tile with a 32-pixel icon gives 4, and icons of other sizes keep
                    // that same inset.
                    this.iconOffset = this.background.getWidth() - image.getWidth() >> 1;
                }
                if (!(image == null)) {
                    canvas.drawImage(image, this.cellPositions[i][0] + this.iconOffset, this.cellPositions[i][1] + this.iconOffset, 20);
                }
                // A null flag array leaves every slot without the overlay.
                if (this.pickedFlags != null && !this.pickedFlags[i]) {
                    UiHelper.drawTiledFill(canvas, this.cellPositions[i][0] + this.iconOffset, this.cellPositions[i][1] + this.iconOffset, 35, 37);
                }
            }
        }
        UiHelper.drawSelectionCorners(graphics, cursorX, cursorY);
    }

    public final void drawItemExt(Graphics graphics, short left, short top, short padX, short padY, short width, short height, int[] values) {
        // Kind 2 items give slot positions numbered from 1; kind 1 items give rectangles numbered
        // from 0, so rectangle 0 is the grid frame.
        if (values[0] == 2) {
            int index = values[1] - 1;
            cellPositions[index][0] = left + padX;
            cellPositions[index][1] = top + padY;
        }
        if (values[0] == 1) {
            int index = values[1];
            cellRects[index][0] = (short) (left + padX);
            cellRects[index][1] = (short) (top + padY);
            cellRects[index][2] = width;
            cellRects[index][3] = height;
        }
    }

    public final void drawItem(Graphics graphics, short x, short y, short w, short height, int[] values) {
    }

    public final void drawTextBlock(Graphics graphics, String[] lines, short x, short y, short w,
            short height, short marginX, short marginY, int lineGap, int lineCount, int textColor,
            int shadowColor, int[] values) {
    }

    /**
     * Coordinates come from the last matching field: a tap overrides a move, which overrides a
     * press. Returns the slot hit, or -1.
     */
    public final byte handlePointer(PointerState pointer) {
        short pointerX = 0;
        short pointerY = 0;
        byte hit = (byte) -1;
        if (pointer.pressed) {
            pointerX = pointer.startPos[0];
            pointerY = pointer.startPos[1];
        }
        if (pointer.moved) {
            pointerX = pointer.currentPos[0];
            pointerY = pointer.currentPos[1];
        }
        if (pointer.tapped) {
            pointerX = pointer.holdPos[0];
            pointerY = pointer.holdPos[1];
        }
        // isInside counts the frame's edges, while the slot tests exclude them. A point inside the
        // frame but on no slot returns -1 at once, even on a tap.
        if (isInside(cellRects[0], pointerX, pointerY)) {
            short px = pointerX;
            short py = pointerY;
            int index = 1;
            int found;
            while (true) {
                if (index >= this.cellRects.length) {
                    found = -1;
                    break;
                }
                short cellX = this.cellRects[index][0];
                short cellY = this.cellRects[index][1];
                short cellW = this.cellRects[index][2];
                short cellH = this.cellRects[index][3];
                if (px > cellX && px < cellX + cellW && py > cellY && py < cellY + cellH) {
                    found = index - 1;
                    break;
                }
                index++;
            }
            if ((hit = (byte) found) == -1) {
                return hit;
            }
            // Only the drawn cursor follows the touch; selectedIndex keeps its value.
            this.cursorX = cellPositions[hit][0];
            cursorY = cellPositions[hit][1];
        }
        // A tap closes the panel. With owner set, the slot goes to that target; with ownerPanel
        // set, it goes to that item. With neither, the slot is returned without setting finished.
        // A tap outside the frame closes the panel with -1.
        if (pointer.tapped) {
            if (isInside(cellRects[0], pointerX, pointerY)) {
                if (owner != null) {
                    NetSender.sendSlotToTarget(hit, owner);
                    PanelRegistry.getCanvas().showWaiting();
                } else if (ownerPanel == null) {
                    return hit;
                } else {
                    NetSender.sendSlotToItem(ownerPanel.value, hit);
                    PanelRegistry.getCanvas().showWaiting();
                }
            }
            finished = true;
        }
        return hit;
    }

    public final void onPointer(PointerState pointer) {
        handlePointer(pointer);
    }

    private static boolean isInside(short[] rect, int x, int y) {
        short left = rect[0];
        short top = rect[1];
        short width = rect[2];
        short height = rect[3];
        if (x < left || x > left + width || y < top || y > top + height) {
            return false;
        }
        return true;
    }

    public final byte getSelectedIndex() {
        return selectedIndex;
    }

    public final void reload() {
    }

    public final void onKey(int keyCode) {
    }

    public final void onPacket(PacketReader reader) {
    }

    public final void onPause() {
    }

    public final void setPickedFlags(boolean[] flags) {
        this.pickedFlags = flags;
    }
}
