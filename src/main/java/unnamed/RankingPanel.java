/*
 * Shows one page of a ranking list read from a server reply packet, plus an optional extra cell, a
 * modal grid of option pickers and a reward list. read() builds the panel from the reply and
 * load() replaces the page's cells. requestPage() and itemSelected() send requests whose message
 * type is one less than the stored reply type. The modal and bonusShown flags decide whether keys
 * reach the list, the grid or the reward list, and what paint() draws on top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RankingPanel extends AbstractListPanel implements ItemRenderer, ResultCallback
{
    /**
     * Message type of the reply that built this panel; it picks the menu mode in paint and gives
     * request types as type - 1.
     */
    private short type;
    /**
     * Extra cell read after the page's cells when the inline flag is 1, drawn at the banner's y
     * position.
     */
    private HoleRecordCell prize;
    /**
     * One row per button group, each with a single column; an entry stays null when its group had
     * no options.
     */
    private ScrollListView[][] buttons;
    private CountryRankScreen screen;
    /**
     * Rows shown at once in the reward list.
     */
    private int visibleRows = 9;
    public boolean modal;
    /**
     * Last initial selection read in read(); requestPage sends it as the payload.
     */
    private byte selectedIndex;
    /**
     * Marks which entries of slots already hold a Rect, so each is recorded only on its first
     * draw.
     */
    private boolean[] slotFilled = new boolean[4];
    public Rect[] slots = new Rect[4];
    public boolean painted;
    private TileGrid grid;
    private ListHost bonus;
    private boolean bonusShown;

    private RankingPanel(int x, int y, int w, int h)
    {
        super(x, y, w, h);
    }

    /**
     * Reads a count, then that many cells, or one fewer when flag is 1 because the caller reads
     * that last cell separately. For example, count 10 with flag 1 gives 9 cells here. Each cell's
     * layout is set to the panel.
     */
    private static HoleRecordCell[] readPrizes(PacketReader r, byte flag, RankingPanel panel)
    {
        HoleRecordCell[] prizes;
        short count = r.readShort();
        if (flag == 1)
        {
            prizes = new HoleRecordCell[count - 1];
        }
        else
        {
            prizes = new HoleRecordCell[count];
        }
        for (int i = 0; i < prizes.length; i++)
        {
            prizes[i] = HoleRecordCell.fromPacket(r);
            prizes[i].layout = panel;
        }
        return prizes;
    }

    /**
     * Returns null after showing a failure message when the reply status is nonzero. Field order
     * in the packet is: podium short, an ignored short, inline flag, page cells, optional extra
     * cell, button groups, then reward cells.
     */
    public static RankingPanel read(PacketReader main, CountryRankScreen screen, Region bounds)
    {
        if (main.getStatus() != 0)
        {
            PanelRegistry.getCanvas().showMessage("请求排行榜记录失败，协议号" + main.getMsgType());
            return null;
        }
        RankingPanel panel = new RankingPanel(bounds.posX, bounds.posY, bounds.width, bounds.height);
        panel.type = main.getMsgType();
        short podium = main.readShort();
        main.readShort();
        byte inlinePrize = main.readByte();
        HoleRecordCell[] prizes = RankingPanel.readPrizes(main, inlinePrize, panel);
        if (inlinePrize == 1)
        {
            panel.prize = HoleRecordCell.fromPacket(main);
            panel.prize.layout = panel;
        }
        panel.setCells(prizes);
        panel.setItem(prizes.length, TextUtil.font.getHeight(), podium);
        byte buttonGroups = main.readByte();
        panel.buttons = new ScrollListView[buttonGroups][1];
        for (int group = 0; group < buttonGroups; group++)
        {
            byte optionCount = main.readByte();
            Answer[] answers = new Answer[optionCount];
            for (int i = 0; i < optionCount; i++)
            {
                answers[i] = Answer.read(main);
                answers[i].listener = panel;
            }
            if (optionCount > 0)
            {
                panel.buttons[group][0] = new ScrollListView(answers);
                // Each group is offset 100 pixels to the right of the previous one.
                panel.buttons[group][0].setOriginX((short)(panel.getSelected() + 5 + group * 100));
                panel.buttons[group][0].setOriginY(
                        (short)(panel.getTop() + panel.getVisible() + panel.getLastIndex()));
                // Height leaves one row per option plus one more, for example 4 rows for 3
                // options.
                panel.buttons[group][0].setHeight((short)(panel.getLastIndex() * (optionCount + 1)));
                // The selection byte is in the packet only for groups that have options, so
                // skipping it for empty groups keeps later reads aligned.
                byte initialSelection = main.readByte();
                panel.selectedIndex = initialSelection;
                for (int i = 0; i < answers.length; i++)
                {
                    // Selects the option whose code matches; if none matches, the view's active
                    // index is left unchanged.
                    if (answers[i].code == initialSelection)
                    {
                        panel.buttons[group][0].setActiveIndex(i);
                        break;
                    }
                }
            }
        }
        byte listBonus = main.readByte();
        ItemListCell[] cells = new ItemListCell[listBonus];
        // Region starts at y 50 and stops 28 pixels plus one text line above the screen bottom.
        Region listRegion = new Region((short)0, (short)50, GameConfig.screenWidth,
                (short)(GameConfig.screenHeight - 28
                        - TextUtil.font.getHeight() - 50));
        for (int i = 0; i < cells.length; i++)
        {
            cells[i] = ItemListCell.fromPacket(main, listRegion);
            // Labels each reward cell with its 1-based rank, for example "第3名" for index 2.
            cells[i].label = "第" + (i + 1) + "名";
        }
        int extra = 0;
        if (listBonus >= 1)
        {
            extra = 1;
            panel.bonus = new ListHost(cells, panel.visibleRows, listRegion);
        }
        // The grid has one row per button group, plus one final row for the reward button when
        // reward cells exist.
        PanelView[][] widgets = new PanelView[buttonGroups + extra][1];
        for (int i = 0; i < buttonGroups; i++)
        {
            widgets[i][0] = panel.buttons[i][0];
        }
        if (listBonus >= 1)
        {
            TextButton prizeButton = new TextButton();
            prizeButton.setText("点击查看排行榜奖励");
            prizeButton.setX((short)(panel.getSelected() + panel.getCount() / 2 - prizeButton.getWidth() / 2));
            prizeButton.setY(
                    (short)(panel.getTop() + panel.getVisible() + panel.getLastIndex()));
            widgets[buttonGroups][0] = prizeButton;
        }
        panel.grid = new TileGrid(widgets);
        panel.grid.setListener(panel);
        panel.screen = screen;
        return panel;
    }

    /**
     * Refreshes the page from a reply with the same layout as the start of read(). Buttons and
     * reward list stay as they are.
     */
    public final void load(PacketReader r)
    {
        short podium = r.readShort();
        r.readShort();
        byte inlinePrize = r.readByte();
        HoleRecordCell[] prizes = RankingPanel.readPrizes(r, inlinePrize, this);
        setCells(prizes);
        if (inlinePrize == 1)
        {
            prize = HoleRecordCell.fromPacket(r);
            prize.layout = this;
        }
        setRange(cells.length, podium);
    }

    public final void onCursorMove(int dir)
    {
    }

    /**
     * The arguments fill the send header and the payload is the stored selection.
     */
    public final void requestPage(int beaconId, int worldId, int flag)
    {
        byte[] payload = ByteCodec.byteToBytes(selectedIndex);
        NetSender.send((short)(type - 1), (byte)beaconId, (byte)worldId, (short)flag, payload);
        PanelRegistry.getCanvas().showWaiting();
    }

    public final void paint(Graphics g)
    {
        // Known reply types set menu modes 1 to 5; any other type leaves the mode as it was.
        switch (type)
        {
        case 12545:
            screen.menu.mode = 1;
            break;
        case 12553:
            screen.menu.mode = 2;
            break;
        case 12559:
            screen.menu.mode = 3;
            break;
        case 12561:
            screen.menu.mode = 4;
            break;
        case 12563:
            screen.menu.mode = 5;
            break;
        }
        screen.loader.render(g, this, screen.menu);
        if (!painted)
        {
            painted = true;
        }
        super.paint(g);
        if (prize != null)
        {
            prize.paintRow(g, screen.banner.getY());
        }
        // The grid is drawn before the reward list, so the reward list appears on top when both
        // are shown.
        if (modal)
        {
            grid.paint(g);
        }
        if (bonusShown)
        {
            bonus.draw(g);
        }
    }

    /**
     * While modal, keys go to the reward list if it is open, otherwise to the grid. Key -22 closes
     * whichever of the two gets it.
     */
    public final void onKey(int key)
    {
        if (modal)
        {
            if (bonusShown)
            {
                bonus.onKey(key);
                bonusShown = key != -22;
            }
            else
            {
                modal = key != -22;
                // Still runs after -22 clears modal, so the grid also receives that key.
                grid.moveCursor(key);
            }
            return;
        }
        switch (key)
        {
        case 0:
        case 1:
        case 2:
        case 3:
        case 5:
            super.onKey(key);
            break;
        // Opens the grid; other keys not listed are ignored.
        case 6:
            modal = true;
            break;
        }
    }

    /**
     * The value sent is the byte given, which onResult fills with an answer code, not a position.
     */
    public final void itemSelected(int groupIndex)
    {
        if (screen != null)
        {
            screen.clearPanels();
        }
        NetSender.send((short)(type - 1), CountryRankScreen.worldId, (byte)3, (short)0,
                ByteCodec.byteToBytes((byte)groupIndex));
        PanelRegistry.getCanvas().showWaiting();
    }

    public final void onResult(Object result)
    {
        if (result instanceof Answer)
        {
            // Collects each group's active answer code in row-major order; only the first is sent.
            byte[] values = new byte[buttons.length * buttons[0].length];
            for (int row = 0; row < buttons.length; row++)
            {
                for (int col = 0; col < buttons[row].length; col++)
                {
                    ScrollListView widget = buttons[row][col];
                    Answer activeItem = (Answer)widget.getActiveItem();
                    values[row * buttons[0].length + col] = activeItem.code;
                }
            }
            itemSelected(values[0]);
        }
        else if (result instanceof TileGrid)
        {
            bonusShown = true;
        }
    }

    public final void drawItem(Graphics g, short left, short top, short item, short offsetX, int[] dx)
    {
    }

    public final void drawTextBlock(Graphics g, String[] lines, short x, short y, short w, short h,
            short offset, short rowIndex, int unused1, int unused2, int unused3, int unused4,
            int[] dx)
    {
        String text = lines[0];
        // Draws only the first line, anchored at the block's far corner.
        UiHelper.drawTextWithAlign(g, text, x + w, y + h, 4, 0);
    }

    public final void drawItemExt(Graphics g, short x, short y, short w, short h, short bgCode,
            short styleCode, int[] dx)
    {
        // Works only when dx[0] is 1; dx[1] from 0 to 3 chooses the slot, and other values record
        // nothing.
        if (dx[0] == 1)
        {
            if (dx[1] == 0 && !slotFilled[0])
            {
                slotFilled[0] = true;
                slots[0] = new Rect((short)(x + w), (short)(y + h), bgCode, styleCode);
            }
            if (dx[1] == 1 && !slotFilled[1])
            {
                slotFilled[1] = true;
                slots[1] = new Rect((short)(x + w), (short)(y + h), bgCode, styleCode);
            }
            if (dx[1] == 2 && !slotFilled[2])
            {
                slotFilled[2] = true;
                slots[2] = new Rect((short)(x + w), (short)(y + h), bgCode, styleCode);
            }
            if (dx[1] == 3 && !slotFilled[3])
            {
                slotFilled[3] = true;
                slots[3] = new Rect((short)(x + w), (short)(y + h), bgCode, styleCode);
            }
        }
    }

    /**
     * Leaves pointer handling to the base list.
     */
    public final boolean onPointerEvent(PointerState r)
    {
        return super.onPointerEvent(r);
    }
}
