/*
 * Shows a two-level picker inside a centred 480 by 320 area. On the left is a paged column of
 * entries, four per page. On the right is a paged list of the grid row that belongs to the
 * selected entry. The MapRenderer layout is walked twice through the ItemRenderer callbacks: with
 * a null Graphics in the constructor to create buttons and record hit rectangles, and with a real
 * Graphics in paint to draw. Keys, pointer taps and drags, and button actions all update the
 * shared selection bytes, and confirming calls onSelect on the chosen grid item.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapGridScreen extends StateBehavior implements ItemRenderer, ActionListener {
    private LoginScreen2 controller;
    private MapRenderer layout;
    /**
     * Entries of the left list; their count sets its number of pages.
     */
    private ActionRow[] entries;
    /**
     * Indexed [entry][item]; each entry's row can have its own length, which sets the page count
     * of the right list.
     */
    private AuctionItemRow[][] grid;
    /**
     * Index into entries and the first index of grid; pageCol is the four-entry page that holds
     * it.
     */
    private byte selRow;
    private byte pageCol;
    /**
     * Index into grid[selRow]; pageRow is the four-item page that holds it.
     */
    private byte selCol;
    private byte pageRow;
    /**
     * Hit rectangles of the four visible entry slots, filled in the layout pass as x, y and two
     * extents, in the order setClip and isPointInRect take them.
     */
    private int[][] slotRects = new int[4][4];
    /**
     * Same four-rectangle table for the visible item cells of the right list.
     */
    private int[][] gridRects = new int[4][4];
    /**
     * Previous and next buttons for both lists; indices 0 to 3 send actions 10 to 13.
     */
    private BackgroundSprite[] pageButtons;
    private ImageSprite enterButton;
    private ImageSprite backButton;
    private StatValues viewport;
    /**
     * Set on pointer press and cleared on release or an immediate confirm; pointer moves change
     * the selection only while it is set.
     */
    private boolean dragging;
    /**
     * Scroll offsets returned by drawScrollingLabel for the selected entry label and the selected
     * item label, kept between frames.
     */
    private int scrollA = 0;
    private int scrollB = 0;

    public MapGridScreen(LoginScreen2 controller, ActionRow[] entries, AuctionItemRow[][] grid, MapRenderer layout) {
        this.controller = controller;
        this.layout = layout;
        this.entries = entries;
        this.grid = grid;
        this.pageButtons = new BackgroundSprite[4];
        this.viewport = new StatValues();
        this.viewport.mode = 1;
        // Example: a 640 wide screen gives an X offset of 80, which centres the 480 wide layout.
        this.viewport.setOffsetX((short)(GameConfig.screenWidth - 480 >> 1));
        this.viewport.setOffsetY((short)(GameConfig.screenHeight - 320 >> 1));
        // Layout pass with a null Graphics: drawItem and drawItemExt create the buttons and record
        // hit rectangles here, and onPointer relies on them existing.
        this.layout.render(null, this, this.viewport);

        // Preselects the item whose price equals GameSession.selectedPage. The loop never stops
        // early, so the last match wins, and with no match all four bytes stay 0. Example: a match
        // at [5][6] gives selRow 5, pageCol 1, selCol 6, pageRow 1.
        for(int i = 0; i < this.grid.length; ++i) {
            for(int j = 0; j < this.grid[i].length; ++j) {
                if (this.grid[i][j].price == GameSession.selectedPage) {
                    this.selRow = (byte)i;
                    this.pageCol = (byte)(i / 4);
                    this.selCol = (byte)j;
                    this.pageRow = (byte)(j / 4);
                }
            }
        }

    }

    public final void reload() {
    }

    public final void tick() {
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        this.layout.render(g, this, this.viewport);
        // The two menu images meet at the horizontal centre with a 6 pixel gap and are
        // bottom-anchored 50 pixels below the viewport top; login state picks image 2 or 1 for the
        // right one.
        if (!LoginScreen2.isVersionRange()) {
            g.drawImage(ImageBank.getMenuImage(0), GameConfig.screenWidth / 2 - 3, 50 + this.viewport.getOffsetY(), 40);
            g.drawImage(ImageBank.getMenuImage(GameSession.loggedIn ? 2 : 1), GameConfig.screenWidth / 2 + 3, 50 + this.viewport.getOffsetY(), 36);
        }

        // Black bars over the four margins hide anything the layout drew outside the centred area.
        g.setColor(0);
        g.fillRect(0, 0, this.viewport.getOffsetX(), GameConfig.screenHeight);
        g.fillRect(0, 0, GameConfig.screenWidth, this.viewport.getOffsetY());
        g.fillRect(GameConfig.screenWidth - this.viewport.getOffsetX(), 0, this.viewport.getOffsetX(), GameConfig.screenHeight);
        g.fillRect(0, GameConfig.screenHeight - this.viewport.getOffsetY() + 1, GameConfig.screenWidth, this.viewport.getOffsetY());
    }

    public final void onKey(int key) {
        switch(key) {
            case -22:
                // -22 returns to controller state 2 and also closes the network connection, which
                // the back button in onAction does not do.
                this.controller.serverIndex = -1;
                this.controller.setState(2);
                ConnectionManager.getInstance().closeNet();
                return;
            // -21 and 5 both confirm the current grid item, as the enter button does.
            case -21:
            case 5:
                this.controller.serverIndex = -1;
                this.grid[this.selRow][this.selCol].onSelect((byte)0);
        }

    }

    public final void onPacket(PacketReader r) {
    }

    public final void onPause() {
    }

    public final void drawItem(Graphics g, short x, short y, short w, short h, int[] ids) {
        // Layout pass: ids[0] and ids[1] name the element, each button is placed at x plus w and y
        // plus h, and the page buttons get action codes 10 to 13 to match onAction.
        if (g == null) {
            if (ids[0] == 6) {
                if (ids[1] == 0) {
                    this.enterButton = new ImageSprite("\u8fdb\u5165\u6e38\u620f", x + w, y + h, (byte)0);
                    this.enterButton.setListener(this);
                } else if (ids[1] == 1) {
                    this.backButton = new ImageSprite("\u8fd4\u56de", x + w, y + h, (byte)1);
                    this.backButton.setListener(this);
                }
            }

            if (ids[0] == 3) {
                if (ids[1] == 0) {
                    this.pageButtons[0] = new BackgroundSprite((short)(x + w), (short)(y + h), (byte)10, (byte)1);
                    this.pageButtons[0].setListener(this);
                } else if (ids[1] == 1) {
                    this.pageButtons[1] = new BackgroundSprite((short)(x + w), (short)(y + h), (byte)11, (byte)3);
                    this.pageButtons[1].setListener(this);
                }
            } else if (ids[0] == 4) {
                if (ids[1] == 0) {
                    this.pageButtons[2] = new BackgroundSprite((short)(x + w), (short)(y + h), (byte)12, (byte)1);
                    this.pageButtons[2].setListener(this);
                } else if (ids[1] == 1) {
                    this.pageButtons[3] = new BackgroundSprite((short)(x + w), (short)(y + h), (byte)13, (byte)3);
                    this.pageButtons[3].setListener(this);
                }
            }

        } else {
            // Arrows appear only when a page exists in that direction. The page count is a ceiling
            // division by 4, so 9 entries give 3 pages and the next arrow shows while pageCol is
            // below 2.
            if (ids[0] == 3) {
                if (ids[1] == 0) {
                    if (this.pageCol > 0) {
                        this.pageButtons[0].paint(g);
                    }
                } else if (ids[1] == 1 && this.pageCol < (this.entries.length + 4 - 1) / 4 - 1) {
                    this.pageButtons[1].paint(g);
                }
            } else if (ids[0] == 4) {
                if (ids[1] == 0) {
                    if (this.pageRow > 0) {
                        this.pageButtons[2].paint(g);
                    }
                } else if (ids[1] == 1 && this.pageRow < (this.grid[this.selRow].length + 4 - 1) / 4 - 1) {
                    this.pageButtons[3].paint(g);
                }
            } else if (ids[0] == 5) {
                if (ids[1] == 0) {
                    UiHelper.drawFractionLabel(g, this.pageCol + 1, (this.entries.length + 4 - 1) / 4, x + w, y + h, (byte)0, 1);
                } else if (ids[1] == 1) {
                    UiHelper.drawFractionLabel(g, this.pageRow + 1, (this.grid[this.selRow].length + 4 - 1) / 4, x + w, y + h, (byte)0, 1);
                }
            } else if (ids[0] == 6) {
                if (ids[1] == 0) {
                    this.enterButton.paint(g);
                } else if (ids[1] == 1) {
                    this.backButton.paint(g);
                }
            }

        }
    }

    public final void drawTextBlock(Graphics g, String[] lines, short x, short y, short w, short h, short lineCount, short firstVisible, int lineHeight, int color, int align, int parentSprite, int[] ids) {
        // Text blocks are ignored in both passes.
        if (g == null) {
            return;
        }
    }

    public final void drawItemExt(Graphics g, short x, short y, short w, short h, short barHeight, short id, int[] ids) {
        if (g == null) {
            // Layout pass stores each slot's rectangle; an ids[1] past the fourth slot is dropped,
            // so the tables stay 4 by 4.
            if (ids[0] == 1) {
                if (ids[1] < this.slotRects.length) {
                    this.slotRects[ids[1]][0] = x + w;
                    this.slotRects[ids[1]][1] = y + h;
                    this.slotRects[ids[1]][2] = barHeight;
                    this.slotRects[ids[1]][3] = id;
                }
            } else if (ids[0] == 2) {
                if (ids[1] < this.gridRects.length) {
                    this.gridRects[ids[1]][0] = x + w;
                    this.gridRects[ids[1]][1] = y + h;
                    this.gridRects[ids[1]][2] = barHeight;
                    this.gridRects[ids[1]][3] = id;
                }
            }

        } else {
            // four entries per page; the page index selects the visible block
            if (ids[0] == 5) {
                // Example: with pageCol 1, slot 2 shows entry 6; slots past the end of entries
                // stay blank.
                if (ids[1] + (this.pageCol << 2) < this.entries.length) {
                    boolean selected = this.selRow == ids[1] + (this.pageCol << 2);
                    TreeNode item = this.entries[ids[1] + (this.pageCol << 2)];
                    this.drawSlot(g, x + w, y + h, barHeight, id, selected, item);
                }
            } else if (ids[0] == 6 && ids[1] + (this.pageRow << 2) < this.grid[this.selRow].length) {
                boolean selected = this.selCol == ids[1] + (this.pageRow << 2);
                AuctionItemRow item = this.grid[this.selRow][ids[1] + (this.pageRow << 2)];
                this.drawItemCell(g, x + w, y + h, barHeight, id, selected, item);
            }

        }
    }

    /**
     * The third argument is used as the clip width and label width, and the fourth as the clip
     * height.
     */
    private void drawSlot(Graphics g, int x, int y, int height, int width, boolean selected, TreeNode node) {
        g.setClip(x, y, height, width);
        g.drawImage(ImageBank.getListItemImage(0), x, y, 20);
        if (selected) {
            g.drawImage(ImageBank.getListItemImage(1), x, y, 20);
        }

        g.setColor(15198183);
        // Centres the text vertically: a 30 pixel row with a 16 pixel font gives a top margin of
        // 7.
        int marginTop = ImageBank.getListItemImage(0).getHeight() - g.getFont().getHeight() >> 1;
        // Only the selected label stores the returned offset, so scrollA advances for it alone.
        if (selected) {
            this.scrollA = UiHelper.drawScrollingLabel(g, node.text, x + 5, y + marginTop, height - 10, 15198183, this.scrollA, true, false);
        } else {
            UiHelper.drawScrollingLabel(g, node.text, x + 5, y + marginTop, height - 10, 15198183, this.scrollA, false, false);
        }

    }

    private void drawItemCell(Graphics g, int x, int y, int w, int h, boolean selected, AuctionItemRow item) {
        g.setClip(x, y, w, h);
        g.drawImage(ImageBank.getListItemImage(0), x, y, 20);
        if (selected) {
            g.drawImage(ImageBank.getListItemImage(1), x, y, 20);
        }

        Image atlas = ImageBank.getBqServerImage();
        int atlasRow = 0;
        int textColor = 16777215;
        // Quality 0 to 3 picks an icon row and colour, and 1 and 2 share an icon row but differ in
        // colour. Any other value keeps row 0 and white.
        switch(item.quality) {
            case 0:
                atlasRow = 0;
                textColor = SpriteTable.colors[0];
                break;
            case 1:
                atlasRow = 1;
                textColor = SpriteTable.colors[1];
                break;
            case 2:
                atlasRow = 1;
                textColor = SpriteTable.colors[2];
                break;
            case 3:
                atlasRow = 2;
                textColor = SpriteTable.colors[3];
        }

        // The icon is left-anchored and vertically centred (anchor 6), 5 pixels in from the cell's
        // left edge.
        TextUtil.drawRegion(g, atlas, SpriteTable.iconRects[atlasRow][0], SpriteTable.iconRects[atlasRow][1], SpriteTable.iconRects[atlasRow][2], SpriteTable.iconRects[atlasRow][3], 2, x + 5, y + ImageBank.getListItemImage(0).getHeight() / 2, 6);
        int marginTop = ImageBank.getListItemImage(0).getHeight() - g.getFont().getHeight() >> 1;
        g.setColor(textColor);
        String subText = new StringBuffer().append("(").append(SpriteTable.labels[item.quality]).append(")").toString();
        // The bracketed quality label is right-aligned 5 pixels in from the cell's right edge
        // (anchor 24).
        g.drawString(subText, x + w - 5, y + marginTop, 24);
        // Width left for the name: a 200 wide cell with a 20 pixel icon and a 40 pixel label gives
        // 200 minus 75, or 125.
        int txtWidth = w - (15 + SpriteTable.iconRects[atlasRow][2] + g.getFont().stringWidth(subText));
        // The name starts 2 pixels after the icon; only the selected cell writes back scrollB.
        if (selected) {
            this.scrollB = UiHelper.drawScrollingLabel(g, item.text, x + 5 + SpriteTable.iconRects[atlasRow][2] + 2, y + marginTop, txtWidth, textColor, this.scrollB, true, false);
        } else {
            UiHelper.drawScrollingLabel(g, item.text, x + 5 + SpriteTable.iconRects[atlasRow][2] + 2, y + marginTop, txtWidth, textColor, this.scrollA, false, false);
        }

    }

    /**
     * Offers the event to the four page buttons, then to enter and back, and stops at the first
     * that handles it. Anything left goes to handleDrag.
     */
    public final void onPointer(PointerState ptr) {
        int i;
        for(i = 0; i < this.pageButtons.length; ++i) {
            if (this.pageButtons[i].handleTap(ptr)) {
                return;
            }
        }

        if (this.enterButton.handleTap(ptr)) {
            return;
        } else if (this.backButton.handleTap(ptr)) {
            return;
        } else {
            this.handleDrag(ptr);
        }
    }

    public final boolean handleDrag(PointerState ptr) {
        if (ptr.pressed) {
            this.dragging = true;
            // A press first retargets the entry, which resets selCol to 0 when the entry changes,
            // and only then records selCol before testing the grid.
            this.hitPageSlot(ptr.startPos[0], ptr.startPos[1]);
            byte selCol = this.selCol;
            // A press inside a grid cell that leaves selCol unchanged confirms the current item at
            // once. This covers the already selected cell and also a cell past the end of the row.
            if (this.hitGridCell(ptr.startPos[0], ptr.startPos[1]) && selCol == this.selCol) {
                this.dragging = false;
                this.controller.serverIndex = -1;
                this.grid[this.selRow][this.selCol].onSelect((byte)0);
                return true;
            }
        }

        if (!this.dragging) {
            return false;
        } else {
            // While dragging, the selection follows the pointer across slots and cells.
            if (ptr.moved) {
                this.hitPageSlot(ptr.currentPos[0], ptr.currentPos[1]);
                this.hitGridCell(ptr.currentPos[0], ptr.currentPos[1]);
            }

            // Release ends the drag and reports the event as handled.
            if (ptr.tapped) {
                this.dragging = false;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns true for any point inside a slot rectangle; a blank slot past the last entry changes
     * nothing.
     */
    private boolean hitPageSlot(int x, int y) {
        for(byte i = 0; i < this.slotRects.length; ++i) {
            if (UiHelper.isPointInRect(x, y, this.slotRects[i][0], this.slotRects[i][1], this.slotRects[i][2], this.slotRects[i][3])) {
                if (i + (this.pageCol << 2) < this.entries.length) {
                    byte prev = this.selRow;
                    // Example: pageCol 1 and slot 3 select entry 7.
                    this.selRow = (byte)(i + (this.pageCol << 2));
                    // Re-selecting the same entry keeps the right list's page and item; a new
                    // entry resets both to 0 because its row can be shorter.
                    if (this.selRow == prev) {
                        return true;
                    }

                    this.pageRow = 0;
                    this.selCol = 0;
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Same hit test for the item cells on the current pageRow; selCol moves only onto an existing
     * item.
     */
    private boolean hitGridCell(int x, int y) {
        for(byte i = 0; i < this.gridRects.length; ++i) {
            if (UiHelper.isPointInRect(x, y, this.gridRects[i][0], this.gridRects[i][1], this.gridRects[i][2], this.gridRects[i][3])) {
                if (i + (this.pageRow << 2) < this.grid[this.selRow].length) {
                    this.selCol = (byte)(i + (this.pageRow << 2));
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Action codes come from the buttons built in drawItem: 0 enter, 1 back, 10 and 11 entry
     * pages, 12 and 13 item pages.
     */
    public final void onAction(byte action) {
        if (action == 0) {
            this.controller.serverIndex = -1;
            this.grid[this.selRow][this.selCol].onSelect((byte)0);
        } else if (action == 1) {
            this.controller.serverIndex = -1;
            this.controller.setState(2);
        } else if (action == 10) {
            // Changing the entry page selects the first entry on it and resets the item page and
            // column.
            if (this.pageCol > 0) {
                --this.pageCol;
                this.selRow = (byte)(this.pageCol << 2);
                this.pageRow = 0;
                this.selCol = 0;
            }
        } else if (action == 11) {
            // Example: 9 entries give 3 pages, so next works while pageCol is 0 or 1, and moving
            // to page 2 selects entry 8.
            if (this.pageCol < (this.entries.length + 4 - 1) / 4 - 1) {
                ++this.pageCol;
                this.selRow = (byte)(this.pageCol << 2);
                this.pageRow = 0;
                this.selCol = 0;
            }
        } else if (action == 12) {
            if (this.pageRow > 0) {
                --this.pageRow;
                this.selCol = (byte)(this.pageRow << 2);
            }
        } else if (action == 13) {
            // Item paging moves selCol to the first item on the new page; for example, pageRow 2
            // selects item 8.
            if (this.pageRow < (this.grid[this.selRow].length + 4 - 1) / 4 - 1) {
                ++this.pageRow;
                this.selCol = (byte)(this.pageRow << 2);
            }
        }

    }
}
