/*
 * Shows the player's current effects as a list with two expandable branches, laid out by a map
 * resource file. The constructor builds the hit-region grid and the list, then fills each branch
 * from GameContext's two effect lists. On every paint, a branch's rows are rebuilt whenever its
 * effect count differs from its child count. A packet of type -23807 supplies a text that is
 * wrapped into lines and drawn in a framed popup below the selected row. The popup stays until a
 * qualifying tap or a list rebuild. During layout rendering, drawItem records the list origin, so
 * the list is drawn where the layout last placed it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BuffListPanel implements ItemRenderer {
    private String[] lines;
    private HitRegionMap grid;
    private MapRenderer dataFile = new MapRenderer("mf", "207.mf");
    private ScrollList3 style;
    /**
     * The same settings object is passed to the grid and to every render call of the layout.
     */
    private StatValues settings = new StatValues();
    private ScrollableMenu listener;
    private int drawY;
    private int drawX;
    private String selectedText;
    private TreeNode[] tabs = new TreeNode[2];
    private int maxWidth;
    private int charWidth;

    public BuffListPanel() {
        this.settings.mode = 3;
        this.grid = new HitRegionMap(this.dataFile, this.settings, 7, 0, 0);
        // style has no initializer, so this branch runs on every construction.
        if (this.style == null) {
            this.style = new ScrollList3((short) 180, (short) 200, (short) 25);
            initTabs();
        }
        // Width of one CJK glyph, used to convert pixel widths into character counts when wrapping
        // the popup text.
        this.charWidth = TextUtil.font.stringWidth("我");
        this.maxWidth = this.style.width;
    }

    public final void setListener(ScrollableMenu listener2) {
        this.listener = listener2;
    }

    public final void paint(Graphics g) {
        this.dataFile.render(g, this, this.settings);
        this.style.paint(g, this.drawX, this.drawY);
        boolean isChange = false;
        // Effect list 0 feeds tabs[1] and list 1 feeds tabs[0], the same mapping as in initTabs.
        // Rows are rebuilt only when the count differs, so equal counts keep the existing rows.
        if (GameContext.getInstance().getEffectCount((byte) 0) != this.tabs[1].children.length) {
            ExpiryRow[] beanItemRows = new ExpiryRow[GameContext.getInstance().getEffectCount((byte) 0)];
            for (int i = 0; i < beanItemRows.length; i++) {
                beanItemRows[i] = new ExpiryRow(this.style);
                beanItemRows[i].item = (ItemEntry) GameContext.getInstance().getEffectLists()[0].elementAt(i);
            }
            this.tabs[1].setChildren(beanItemRows);
            isChange = true;
        }
        if (GameContext.getInstance().getEffectCount((byte) 1) != this.tabs[0].children.length) {
            ExpiryRow[] beanItemRows = new ExpiryRow[GameContext.getInstance().getEffectCount((byte) 1)];
            for (int i = 0; i < beanItemRows.length; i++) {
                beanItemRows[i] = new ExpiryRow(this.style);
                beanItemRows[i].item = (ItemEntry) GameContext.getInstance().getEffectLists()[1].elementAt(i);
            }
            this.tabs[0].setChildren(beanItemRows);
            isChange = true;
        }
        // setItems runs once even when both branches changed. The popup is dropped because the
        // selected row may now be somewhere else.
        if (isChange) {
            this.style.setItems(this.tabs);
            this.lines = null;
        }
        if (this.lines != null) {
            int x = this.drawX;
            // The popup sits 130 px below the selected row, aligned with the list's left edge.
            int y = this.style.selected.getRowY() + 130;
            int itemHeight = g.getFont().getHeight();
            // Height fits every line plus 5 px of padding; for example, 3 lines with a 16 px font
            // give 53 px.
            g.setClip(x, y, (GameConfig.screenWidth / 2) + 30, (this.lines.length * itemHeight) + 5);
            // The frame width is the first line's length plus one character (the appended "1")
            // times charWidth; an 8-character first line gives 9 * charWidth.
            UiHelper.drawFrame(g, x, y, new StringBuffer(String.valueOf(this.lines[0])).append(1).toString().length() * this.charWidth, (this.lines.length * itemHeight) + 5, 0);
            g.setColor(15198183);
            for (int j = 0; j < this.lines.length; j++) {
                g.drawString(this.lines[j], x + 7, y + 5 + (j * itemHeight), 0);
            }
        }
    }

    /**
     * Returns false only when the press started outside the grid, so any event that starts inside
     * is consumed here.
     */
    public final boolean handleInput(PointerState state) {
        int[] index;
        if (!this.grid.containsPoint(state.startPos[0], state.startPos[1])) {
            return false;
        }
        // Toggling happens only when the press lies in region 1, the list accepts the touch and
        // the event is a tap. Short-circuiting means onTouch runs only for presses in region 1.
        if (!(!((index = this.grid.regionAt(state.startPos[0], state.startPos[1])) != null && index[0] == 1) || !this.style.onTouch(state) || !state.tapped)) {
            this.lines = null;
            this.style.selected.expanded = !this.style.selected.expanded;
            this.style.refresh();
            this.style.selected.onSelect((byte) 0);
        }
        return true;
    }

    public final void onPacket(PacketReader reader) {
        if (reader.getMsgType() == -23807) {
            com.evrabex.king.Control.MapScene.hideMessage();
            // The leading block must be consumed before readString, or the string would be read
            // from the wrong offset.
            PacketDecoder.readBlock8(reader);
            this.selectedText = reader.readString();
            if (!this.selectedText.equals("")) {
                // Characters per line = maxWidth / charWidth; for example, 180 / 12 = 15. An empty
                // string clears the popup instead.
                this.lines = UiHelper.splitLines(this.selectedText, this.maxWidth / this.charWidth);
            } else {
                this.lines = null;
            }
        }
    }

    private void initTabs() {
        this.tabs[0] = new TreeNode(this.style, "有益状态");
        this.tabs[1] = new TreeNode(this.style, "有害状态");
        // Both branches start expanded.
        this.tabs[0].expanded = true;
        this.tabs[1].expanded = true;
        ExpiryRow[] beanItemRows = new ExpiryRow[GameContext.getInstance().getEffectCount((byte) 0)];
        for (int i = 0; i < beanItemRows.length; i++) {
            beanItemRows[i] = new ExpiryRow(this.style);
            beanItemRows[i].item = (ItemEntry) GameContext.getInstance().getEffectLists()[0].elementAt(i);
        }
        this.tabs[1].setChildren(beanItemRows);
        ExpiryRow[] beanItemRows2 = new ExpiryRow[GameContext.getInstance().getEffectCount((byte) 1)];
        for (int i2 = 0; i2 < beanItemRows2.length; i2++) {
            beanItemRows2[i2] = new ExpiryRow(this.style);
            beanItemRows2[i2].item = (ItemEntry) GameContext.getInstance().getEffectLists()[1].elementAt(i2);
        }
        this.tabs[0].setChildren(beanItemRows2);
        this.style.setItems(this.tabs);
    }

    public final void drawTextBlock(Graphics g, String[] lines2, short x, short y, short width, short height, short hAlign, short vAlign, int firstLine, int maxLines, int lineSpacing, int maxExtent, int[] tag) {
        if (tag[0] == 1) {
            UiHelper.drawTextWithStyle(g, lines2[0], x + width, y + height, 6);
        }
    }

    /**
     * The draw point is x + width, y + height. Tag 2 stores the list origin that paint uses. Tag 5
     * draws through listener, so setListener must be called before the layout renders such an
     * element.
     */
    public final void drawItem(Graphics g, short x, short y, short width, short height, int[] tag) {
        int drawX2 = x + width;
        int drawY2 = y + height;
        switch (tag[0]) {
            case 1:
                g.drawImage(ImageBank.getXianImage(), drawX2, drawY2, 3);
                return;
            case 2:
                this.drawX = drawX2;
                this.drawY = drawY2;
                return;
            case 3:
                if (tag[1] == 0) {
                    UiHelper.drawPanelCorner(g, drawX2, drawY2, 0);
                    return;
                } else if (tag[1] == 1) {
                    UiHelper.drawPanelCorner(g, drawX2, drawY2, 1);
                    return;
                } else {
                    return;
                }
            case 5:
                if (tag[1] == 1) {
                    this.listener.draw(g, (short) drawX2, (short) drawY2, (short) 0);
                    return;
                } else if (tag[1] == 2) {
                    this.listener.draw(g, (short) drawX2, (short) drawY2, (short) 1);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    public final void drawItemExt(Graphics g, short x, short y, short width, short height, short vAlign, short hAlign, int[] tag) {
        if (tag[0] == 1) {
            UiHelper.drawFrame(g, x + width, y + height, vAlign, hAlign, 0);
            // The frame width from tag 1 also becomes the wrapping width for the popup text.
            this.maxWidth = vAlign;
        } else if (tag[0] == 3) {
            UiHelper.drawFrame(g, x + width, y + height, vAlign, hAlign, 1);
        }
    }
}
