/*
 * Shows a mail list inside a PagedSlider and serves as its row painter, page listener and touch
 * listener. Rows come from the items array, indexed by the slider's cursor. requestPage,
 * itemSelected and onPacket send list, command and read requests through Navigator using the store
 * id. onPacket also sets the selected row's quality to 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MailListView implements SelectListener, DrawCallback, Scrollable {
    private PagedSlider listView;
    private SlotInfo[] items;
    private ObjectId store;
    private byte mode;
    /**
     * Scroll position of the selected row's long title, carried between frames; select resets it
     * to 0.
     */
    private int scrollOffset;

    public MailListView(final int x, final int y, final int width, final int height, final ObjectId store) {
        this.mode = 1;
        this.listView = new PagedSlider(x, y, width, height, this.mode, this);
        this.listView.setPageListener(this);
        this.listView.setTouchListener(this);
        this.store = store;
    }

    public final void setItems(final SlotInfo[] items, final int n, final int n2) {
        // A null array is ignored, keeping the previous rows and layout.
        if (items != null) {
            this.items = items;
            this.listView.layout(items.length, n, n2);
        }
    }

    public final void paint(final Graphics graphics) {
        this.listView.paint(graphics);
    }

    public final SlotInfo getSelectedItem() {
        // A negative cursor means no row is selected.
        if (this.listView.getCursor() < 0) {
            return null;
        }
        return this.items[this.listView.getCursor()];
    }

    public final int getSelectedIndex() {
        return this.listView.getCursor();
    }

    public final void setActive(final boolean active) {
        this.listView.setEnabled(active);
    }

    public final boolean hasMore() {
        return this.listView.isEnabled();
    }

    public final int getPageIndex() {
        return this.listView.getCursorY();
    }

    public final short getRowHeight() {
        return this.listView.getPageStart();
    }

    @Override
    public final void draw(final Graphics g, final int n, final int x, final int y, final int w, final int h, final boolean b) {
        // j centres a 20-pixel icon row and k centres one text line; for h of 30, j is 5.
        final int j = h - 20 >> 1;
        final int k = h - g.getFont().getHeight() >> 1;
        g.setClip(x, y, w, h);
        if (b) {
            UiHelper.clipAndDrawTiles(g, x, y - 1, w, h);
            g.setColor(GameConfig.colorPaletteC[0]);
        }
        else {
            g.setColor(GameConfig.colorPaletteC[1]);
        }
        g.drawImage(ImageBank.getItemImage(this.items[n].count), x + 23, y + j, 20);
        // Quality 0 draws the marker icon. onPacket sets quality to 1, which removes the icon on
        // the next paint.
        if (this.items[n].quality == 0) {
            g.drawImage(ImageBank.getNewIconImage(), x, y + j, 20);
        }
        if (this.items[n].isComplete()) {
            g.drawImage(ImageBank.getCodImage(), x, y + j + 10, 20);
        }
        if (this.items[n].kind != 1) {
            g.drawImage(ImageBank.getSystemSendMailImage(), x, y + j + 10, 20);
        }
        g.setClip(x + 22, y, w - 40, h);
        // The title's right edge is checked against a fixed 190 pixels. Unselected rows are cut
        // short, while the selected row scrolls instead.
        if (x + 22 + 23 + g.getFont().stringWidth(this.items[n].label) > 190) {
            if (!b) {
                // cut the title until it fits and mark it with an ellipsis
                String s = this.items[n].label;
                final int n2 = this.listView.getWidth() - 10 - TextUtil.font.stringWidth("...\u5373\u5c06\u4e0a\u7ebf") - 5 * 5;
                boolean b2 = false;
                // Removes one character per pass until the title fits the budget computed above,
                // which reserves room for a sample suffix and 25 pixels of padding.
                while (TextUtil.font.stringWidth(s) > n2) {
                    s = s.substring(0, s.length() - 1);
                    b2 = true;
                }
                if (b2) {
                    s = String.valueOf(s) + "...";
                }
                g.drawString(s, x + 22 + 23, y + k, 20);
            }
            else {
                // drawScrollingLabel returns the advanced offset, which is stored so the next
                // frame continues from it.
                this.scrollOffset = UiHelper.drawScrollingLabel(g, this.items[n].label, x + 22 + 23, y + k, 110, GameConfig.colorPaletteC[0], this.scrollOffset, true, false);
            }
        }
        else {
            g.drawString(this.items[n].label, x + 22 + 23, y + k, 20);
        }
        g.setClip(x, y, w, h);
        // Anchor 24 is top-right, so the day count ends 5 pixels inside the row.
        g.drawString(new StringBuffer(String.valueOf(this.items[n].value)).toString() + "\u5929", x + w - 5, y + k, 24);
    }

    public final void select(final int n) {
        this.scrollOffset = 0;
        this.listView.handleKey(n);
    }

    public final boolean onKey(final PointerState pointerEvent) {
        return this.listView.handleTouch(pointerEvent);
    }

    public final void setItemList(final SlotInfo[] items, final int n) {
        // items must not be null here, since its length is read without a check.
        this.items = items;
        this.listView.rowAt(items.length, n);
    }

    public final void scrollDown() {
        this.listView.notifyPage();
    }

    public final void commitSelection() {
        this.listView.syncPage();
    }

    public final void requestPage(final int n, final int n2, final int n3) {
        // Arguments are narrowed to byte, byte and short, so larger values wrap.
        Navigator.requestMailList(this.store.toByteArray(), (byte)n, (byte)n2, (short)n3);
    }

    public final void itemSelected(final int n) {
        Navigator.sendMailCommand(this.store.toByteArray(), this.items[n].item.toByteArray());
        PanelRegistry.getCanvas().showWaiting();
    }

    @Override
    public final void onAction(final PointerState pointerEvent, final byte b, final int n) {
        // Only flag 0x02 without 0x20 triggers the read request: 0x02 does, 0x22 does not.
        if ((n & 0x20) == 0x0 && (n & 0x2) != 0x0) {
            this.onPacket();
        }
    }

    public final void onPacket() {
        // Requires a selected row, since a cursor of -1 would index outside items.
        Navigator.sendMailRead(this.store.toByteArray(), this.items[this.listView.getCursor()].item.toByteArray());
        this.items[this.listView.getCursor()].quality = 1;
        PanelRegistry.getCanvas().showWaiting();
    }
}
