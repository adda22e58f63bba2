/*
 * Drop-down list: a header row shows the active item, and when opened (draw mode 3) up to
 * visibleCount further rows are listed below it, or above it when they would run past the bottom
 * of the screen. setMode moves a highlighted selection with scrolling and commits it as the active
 * item, telling the optional TileGrid listener to leave select mode. The setters rebuild bounds
 * and visibleCount, and draw needs at least one item and an activeIndex within the array.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollListView implements PanelView {
    
    private int visibleCount;
    
    private ListCell[] items;
    
    private short originX;
    
    private short originY;
    
    private Region bounds;
    
    private short itemWidth;
    
    /**
     * Total height, including the header row.
     */
    private short height;
    
    /**
     * Index of the first listed row.
     */
    private int scrollOffset;
    
    private short itemHeight;
    
    /**
     * Highlighted row while the list is open; activeIndex is the committed choice shown in the
     * header.
     */
    private int selectedIndex;
    
    private int activeIndex;
    
    
    private TileGrid listener;
    
    public ScrollListView(ListCell[] items) {
        this.itemWidth = 100;
        this.height = 60;
        this.itemHeight = 20;
        this.items = items;
        this.scrollOffset = 0;
        this.selectedIndex = 0;
        this.activeIndex = 0;
        this.updateLayout();
    }
    
    public final void setHeight(short height) {
        this.height = height;
        this.updateLayout();
    }
    
    public final void setOriginX(short originX) {
        this.originX = originX;
        this.updateLayout();
    }
    
    public final void setOriginY(short originY) {
        this.originY = originY;
        this.updateLayout();
    }
    
    private void updateLayout() {
        this.bounds = new Region(this.originX, this.originY, this.itemWidth, this.height);
        // One row is kept for the header, so the default 60 / 20 - 1 gives 2 listed rows.
        this.visibleCount = this.height / this.itemHeight - 1;
    }
    
    public final void setMode(int key) {
        switch (key) {
            case 0:
            case 1:
                if (this.selectedIndex > 0) {
                    this.selectedIndex--;
                    // Example with offset 1: moving from index 2 to 1 brings the selection to the
                    // offset, so the offset drops to 0.
                    if (this.selectedIndex == this.scrollOffset && this.scrollOffset > 0) {
                        this.scrollOffset--;
                        return;
                    }
                }
                break;
            case 2:
            case 3:
                if (this.selectedIndex < this.items.length - 1) {
                    this.selectedIndex++;
                    // Example with visibleCount 2 and five items at offset 0: moving to index 1
                    // reaches offset + visibleCount - 1, and 1 < 4, so the offset becomes 1.
                    if (this.selectedIndex == this.scrollOffset + this.visibleCount - 1 && this.scrollOffset + this.visibleCount - 1 < this.items.length - 1) {
                        this.scrollOffset++;
                        return;
                    }
                }
                break;
            case -22:
                if (this.listener != null) {
                    this.listener.setSelectMode(false);
                    return;
                }
                break;
            // Key 5 commits: the highlighted item becomes active and receives the key, the
            // listener leaves select mode, and the next opening starts at the top.
            case 5:
                if (this.selectedIndex >= 0 && this.selectedIndex < this.items.length) {
                    this.activeIndex = this.selectedIndex;
                    this.items[this.activeIndex].onKey(key);
                    if (this.listener != null) {
                        this.listener.setSelectMode(false);
                    }
                    this.scrollOffset = 0;
                    this.selectedIndex = 0;
                    return;
                }
                break;
        }
    }
    
    public final void draw(final Graphics g, final byte mode) {
        final short x = this.bounds.posX;
        final short y = this.bounds.posY;
        if (mode == 1) {
            UiHelper.drawTiledBorder(g,x, (y), this.itemWidth, this.itemHeight, 0);
            this.items[this.activeIndex].draw(g, x, y, false);
        }
        if (mode == 2) {
            UiHelper.drawSelectionCornersSized(g,x, (y), this.itemWidth, this.itemHeight);
            UiHelper.drawTiledBorder(g,x, (y), this.itemWidth, this.itemHeight, 0);
            this.items[this.activeIndex].draw(g, x, y, false);
        }
        if (mode == 3) {
            boolean isDraw = true;
            int sy = 0;
            // Open the list upwards when it would run past the bottom of the screen
            if (y + this.itemHeight * (this.visibleCount + 1) > GameConfig.screenHeight) {
                isDraw = false;
                UiHelper.drawFrame(g,x, ((int)y - this.itemHeight * this.visibleCount), this.itemWidth, this.height, 1);
                sy = y - this.itemHeight * this.visibleCount;
            } else {
                UiHelper.drawFrame(g,x + 2, ((int)y + 2), this.itemWidth - 4, this.height - 4, 1);
                this.bounds.paint(g);
            }
            UiHelper.drawTiledBorder(g,x, (y), this.itemWidth, this.itemHeight, 0);
            this.items[this.activeIndex].draw(g, x, y, false);
            // Example with y 300, itemHeight 20, visibleCount 2 and a screen 320 high: 300 + 60 >
            // 320, so the rows start at 300 + 20 - 60 = 260, then 280, above the header.
            int posY = y + this.itemHeight;
            if (!isDraw) {
                posY -= this.itemHeight * (this.visibleCount + 1);
            }
            for (int i = this.scrollOffset; i < this.scrollOffset + this.visibleCount && i < this.items.length; i++) {
                if (i == this.selectedIndex) {
                    this.items[i].draw(g, x, posY, true);
                } else {
                    this.items[i].draw(g, x, posY, false);
                }
                posY += this.itemHeight;
                // The scroll bar appears only when the items outnumber the listed rows, and beside
                // the rows on whichever side they were drawn.
                if (this.items.length > this.visibleCount) {
                    if (isDraw) {
                        ScrollBar.drawScrollBar(g, this.bounds.posX + this.bounds.width - 2,(this.bounds.posY + this.itemHeight), (this.bounds.height - this.itemHeight), this.scrollOffset, this.items.length, this.visibleCount);
                    } else {
                        ScrollBar.drawScrollBar(g, this.bounds.posX + this.bounds.width - 2,sy, (this.bounds.height - this.itemHeight), this.scrollOffset, this.items.length, this.visibleCount);
                    }
                }
            }
        }
        
        // The arrow is drawn in every mode at the header's right edge; anchor 33 is BOTTOM |
        // HCENTER.
        g.drawImage(ImageBank.getTabImages()[2], this.bounds.posX + this.bounds.width - 8,(this.bounds.posY + this.itemHeight / 2 + 5), 33);
    }
    
    public final void setData(final TileGrid listener) {
        this.listener = listener;
    }
    
    /**
     * There is no range check here, and getActiveItem and draw index items with this value.
     */
    public final void setActiveIndex(int index) {
        this.activeIndex = index;
    }
    
    public final ListCell getActiveItem() {
        return this.items[this.activeIndex];
    }
}
