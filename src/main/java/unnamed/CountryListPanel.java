/*
 * Shows one page of a country's corps as a scrollable list and reports the picked entry to a
 * CorpsScreen. The constructor runs a layout pass through loader.render with no Graphics, in which
 * drawItemExt builds the PagedSlider, and only then sends the first page request sized by the
 * slider's rows per page. Each onPacket reply refills the four parallel row arrays and tells the
 * slider the row count, and draw paints each row from them. Picking a row through confirm or
 * onAction sends items[cursor] to callback.onRoleChosen, while the close button hands the panel
 * back through callback.accept.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CountryListPanel implements SelectListener, ItemRenderer, DrawCallback, ActionListener, Scrollable {
    /**
     * items, names, levels and values are parallel arrays indexed by the row on the current page,
     * and onPacket replaces them together.
     */
    private ObjectId[] items;
    private String[] names;
    private byte[] levels;
    private short[] values;
    private MapRenderer loader;
    private StatValues renderState;
    private ObjectId country;
    private CorpsScreen callback;
    private PagedSlider list;
    private CloseButton button;
    /**
     * Scroll state of the highlighted name label: drawScrollingLabel returns it, and it is passed
     * back on the next paint.
     */
    private int width;

    public CountryListPanel(MapRenderer loader, ObjectId country, CorpsScreen callback) {
        this.loader = loader;
        this.country = country;
        this.callback = callback;
        this.renderState = new StatValues();
        // the layout pass with no Graphics creates the list used below
        loader.render(null, this, this.renderState);
        // The short slot gets 0 and the byte slot gets the slider's rows per page; requestPage
        // sends its own values in the same two slots.
        Navigator.requestCorpsList(country, (short) 0, (byte) this.list.getRowsPerPage());
    }

    public final void paint(Graphics g) {
        this.loader.render(g, this, this.renderState);
    }

    public final void reload() {
        // Resetting to 0 restarts the scrolling name label from its start before the layout pass
        // reruns.
        this.width = 0;
        this.loader.render(null, this, this.renderState);
    }

    public final void onTabSelected(int key) {
        // Keys 0 to 3 go to the slider and every other key is ignored.
        switch (key) {
            case 0:
            case 1:
            case 2:
            case 3:
                this.list.handleKey(key);
                break;
            default:
                break;
        }
    }

    public final void onPacket(PacketReader reader) {
        byte status = reader.getStatus();
        // Only status 0 is parsed; any other status leaves the previous page and its arrays in
        // place.
        if (status == 0) {
            // The total is read before the page's row count and is passed together with that count
            // to list.rowAt.
            short total = reader.readShort();
            byte c = reader.readByte();
            this.items = new ObjectId[c];
            this.names = new String[c];
            this.levels = new byte[c];
            this.values = new short[c];
            for (int i = 0; i < c; i++) {
                // Each row arrives as an id block, a name, a short value and then a byte level, so
                // values is read before levels.
                this.items[i] = PacketDecoder.readBlock8(reader);
                this.names[i] = reader.readString();
                this.values[i] = reader.readShort();
                this.levels[i] = reader.readByte();
            }
            // With zero rows the arrays are empty and the slider is not updated; a message is
            // shown instead.
            if (c > 0) {
                this.list.rowAt(c, total);
                return;
            }
            PanelRegistry.getCanvas().showMessage("本国暂无军团");
            return;
        }
    }

    public final void drawItem(Graphics g, short x, short y, short width, short height, int[] itemInfo) {
        // A null Graphics marks the layout pass, and nothing here needs building, so it returns at
        // once.
        if (g == null) {
            return;
        }
        switch (itemInfo[0]) {
            case 1:
                if (itemInfo[1] == 0) {
                    UiHelper.drawIcon(g, x + width, y + height);
                    return;
                }
                return;
            case 2:
                g.drawImage(ImageBank.getXianImage(), x + width, y + height, 17);
                return;
            default:
                return;
        }
    }

    public final void drawTextBlock(Graphics g, String[] s, short x, short y, short width, short height, short itemH, short itemW, int line, int index, int totalLines, int itemIndex, int[] info) {
        if (g == null) {
            return;
        }
        switch (info[0]) {
            case 1:
                UiHelper.drawTextWithAlign(g, s[0], x + width, y + height, 4, 0);
                return;
            case 2:
                UiHelper.drawTextWithAlign(g, s[0], x + width, y + height, 4, 0);
                break;
            default:
                break;
        }
    }

    public final void drawItemExt(Graphics g, short x, short y, short width, short height, short itemH, short itemW, int[] info) {
        if (g == null) {
            // Slot 3 builds the slider once, during the first layout pass, with row height taken
            // from the font; the slider reports page requests and touches back to this panel.
            if (info[0] == 3 && this.list == null) {
                this.list = new PagedSlider(x + width, y + height, itemH, itemW, 0, TextUtil.font.getHeight(), 0, 1, this);
                this.list.setPageListener((Scrollable) this);
                this.list.setTouchListener((SelectListener) this);
            }
        } else {
            if (info[0] == 1) {
                if (info[1] == 0) {
                    UiHelper.drawFrame(g, x + width, y + height, itemH, itemW, 0);
                    return;
                } else if (info[1] == 1) {
                    UiHelper.drawFrame(g, x + width, y + height, itemH, itemW, 1);
                    return;
                } else {
                    return;
                }
            } else if (info[0] == 2) {
                UiHelper.drawHorizontalTrack(g, x + width, y + height, itemH);
                return;
            } else if (info[0] == 3) {
                // With no rows loaded the slider is not painted, so an empty page shows only its
                // frame.
                if (this.items == null || this.items.length == 0) {
                    return;
                }
                this.list.paint(g);
                return;
            } else if (info[0] == 30) {
                // The close button is made on first paint with action id 30, so before that
                // handlePointer skips it.
                if (this.button == null) {
                    this.button = new CloseButton(x + width, y + height, (byte) 30);
                    this.button.setListener(this);
                }
                this.button.paint(g);
            }
        }
    }

    public final boolean handlePointer(PointerState pt) {
        // The close button gets the touch first and the slider second; true means one of them used
        // it.
        if (this.button != null
                && this.button.handleTouch(pt)) {
            return true;
        }
        if (this.list.handleTouch(pt)) {
            return true;
        }
        return false;
    }

    public final void confirm() {
        // The slider cursor indexes the current page's arrays, so a page must have been loaded.
        this.callback.onRoleChosen(this.items[this.list.getCursor()]);
    }

    public final void draw(Graphics g, int itemIndex, int x, int y, int w, int h, boolean highlight) {
        // The clip is widened to the whole screen because drawing the highlight tiles narrows it.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (highlight) {
            // The highlight bar is w - 16 pixels wide and one font line high.
            UiHelper.clipAndDrawTiles(g, x, y, w - 16, TextUtil.font.getHeight());
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(0xDE00);
        } else {
            g.setColor(16777215);
        }
        String name = this.names[itemIndex];
        // For example a level byte of 5 gives "Lv5".
        String level = new StringBuffer("Lv").append(this.levels[itemIndex]).toString();
        String value = new StringBuffer().append(this.values[itemIndex]).toString();
        if (highlight) {
            // The highlighted name scrolls inside a 50-pixel field in 0xDE00 (56832); the returned
            // value is kept in width for the next frame.
            this.width = UiHelper.drawScrollingLabel(g, name, (x + 11) - 6, y, 50, 56832, this.width, true, false);
        } else {
            // long names are cut to two characters
            if (name.length() > 2) {
                // For example a four-character name is drawn as its first two characters followed
                // by "..".
                name = new StringBuffer(String.valueOf(name.substring(0, 2))).append("..").toString();
            }
            g.drawString(name, (x + 11) - 6, y, 0);
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Anchor 17 (HCENTER|TOP) centres the level on the row, and anchor 24 (RIGHT|TOP)
        // right-aligns the value 28 pixels in from the right edge.
        g.drawString(level, x + (w / 2), y, 17);
        g.drawString(value, (x + w) - 28, y, 24);
    }

    public final void onAction(PointerState ts, byte z, int sel) {
        // items is null between requestPage and the next reply, and touches in that time are
        // ignored.
        if (this.items == null) {
            return;
        }
        this.callback.onRoleChosen(this.items[this.list.getCursor()]);
    }

    public final void requestPage(int opType, int resultCode, int requestData) {
        // The page is cleared at once so that onAction ignores touches until the new reply refills
        // it.
        this.items = null;
        this.names = null;
        this.levels = null;
        Navigator.requestCorpsList(this.country, (short) requestData, (byte) opType);
    }

    public final void itemSelected(int step) {
    }

    public final void onAction(byte action) {
        // Action 30 is the id given to the close button in drawItemExt.
        if (action == 30) {
            this.callback.accept(this);
        }
    }
}
