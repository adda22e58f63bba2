/*
 * Shows a ranking screen whose list comes from the server: a tab strip, a row of six text buttons
 * and four image buttons each pick a request that NetSender sends, and onPacket builds or refills
 * the panel for the reply. The MapRenderer layout drives all drawing through the callbacks
 * drawItem, drawTextBlock and drawItemExt, which also create controls and capture regions the
 * first time they see them. The first paint builds the TileGrid over the text buttons and sends
 * the opening request. The message type of the last good reply, kept in tabType, chooses by
 * categoryFromTab whether RankingPanel or RankPanel gets paint, key and pointer input.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CountryRankScreen extends MenuScreen implements SelectListener, ItemRenderer, ActionListener, ResultCallback {
    public MapRenderer loader;
    public StatValues menu;
    /**
     * Screen area handed to both panels when they are built; drawItemExt sets it only once, so it
     * is still null until the layout has reported it.
     */
    private Region layout;
    private boolean initialized;
    private RankingPanel firstPanel;
    private RankPanel secondPanel;
    /**
     * Cursor grid over slots; it is created on the first paint and reports the chosen column
     * through onResult.
     */
    private TileGrid pageController;
    public Rect banner;
    private boolean bannerShown;
    private boolean effectShown;
    private ImageButton[] countryButtons;
    /**
     * 2 means keys move the grid cursor or open a panel popup; 1 means keys go straight to the
     * active panel. Key 0 in mode 2 switches it to 1.
     */
    private byte mode = 2;
    /**
     * Copied into the inherited currentState once a list has loaded; onKey checks for that value
     * before it lets key 6 or key -22 act.
     */
    private byte tabCode = 1;
    /**
     * Message type of the last reply that loaded a panel; categoryFromTab maps it to the panel
     * that gets input and is painted.
     */
    private int tabType;
    private CloseButton overlay;
    /**
     * Sent as the second argument of every list request; drawItemExt sets it from the height of
     * the list region.
     */
    public static byte worldId;
    /**
     * One flag per slot, so each text button is created once and later frames keep the same object
     * and its pressed flag.
     */
    private boolean[] slotFilled = new boolean[6];
    private PanelView[][] slots = new PanelView[1][6];
    private ScrollableMenu tabs;

    public CountryRankScreen() {
        this.loader = new MapRenderer("mf", "125.mf");
        this.menu = new StatValues();
        this.loader.render(null, this, this.menu);
        // Six labels, so tabs.selected runs from 0 to 5 and matches the cases in
        // onAction(PointerState, byte, int).
        this.tabs = new ScrollableMenu(new String[]{"等级", "财富", "英雄", "恶人", "军衔", "军团"});
        this.tabs.selectIndex((short) 0);
        this.tabs.setListener(this);
        // Action id 1 is the depth value that onAction(PointerState, byte, int) checks before
        // sending a request.
        this.tabs.setActionId((byte) 1);
    }

    @Override
    public final void paint(Graphics g) {
        // Sets the StatValues mode to 0 before the render on every frame.
        this.menu.mode = 0;
        this.loader.render(g, this, this.menu);
        // The render above runs first, so by this point drawTextBlock has had a real Graphics and
        // a chance to fill slots before the TileGrid is built over them.
        if (!this.initialized) {
            this.initialized = true;
            this.pageController = new TileGrid(this.slots);
            this.pageController.setListener(this);
            // Opening request, the same code that tab 0 and grid column 0 send.
            NetSender.send((short) 12544, worldId, (byte) 3, (short) 0, new byte[0]);
            PanelRegistry.getCanvas().showWaiting();
            // Marks the first button pressed to match the opening request; the cast assumes slot 0
            // holds a TextButton.
            if (this.slots[0][1] != null) {
                ((TextButton) this.slots[0][0]).pressed = true;
            }
        }
        byte category;
        // Only the panel for the current category is painted, and only once its reply has built
        // it; until then only the grid is drawn.
        if ((category = categoryFromTab(this.tabType)) == 1 && this.firstPanel != null) {
            this.firstPanel.paint(g);
        }
        if (category == 2 && this.secondPanel != null) {
            this.secondPanel.paint(g);
        }
        this.pageController.paint(g);
    }

    @Override
    public final void reload() {
    }

    /**
     * Each request code sent from this class is one less than a code listed here: 12544, 12552,
     * 12558, 12560 and 12562 lead to 12545, 12553, 12559, 12561 and 12563, all category 1
     * (RankingPanel), and 12554 leads to 12555, category 2 (RankPanel). Any other type gives 0,
     * which selects no panel.
     */
    private static byte categoryFromTab(int tabCode) {
        byte category = 0;
        switch (tabCode) {
            case 12545:
            case 12553:
            case 12559:
            case 12561:
            case 12563:
                category = 1;
                break;
            case 12555:
                category = 2;
                break;
        }
        return category;
    }

    @Override
    public final void onKey(int keyCode) {
        // Keys are ignored until the first paint has set up the grid and sent the first request.
        if (!this.initialized) {
            return;
        }
        byte category = categoryFromTab(this.tabType);
        // Key -22 ends the screen only when a list has loaded and the active panel has no popup
        // open; with a popup open the key goes on to the panel instead.
        if (currentState == this.tabCode && keyCode == -22) {
            if (category == 1 && !this.firstPanel.modal) {
                this.finished = true;
                this.reconnect();
                return;
            } else if (category == 2 && !this.secondPanel.opened) {
                this.finished = true;
                this.reconnect();
                return;
            }
        }
        if (this.mode == 1) {
            if (category == 2) {
                this.secondPanel.onKey(keyCode);
            }
            if (category == 1) {
                this.firstPanel.onKey(keyCode);
            }
        } else if (this.mode == 2) {
            if (category == 1 && this.firstPanel.modal) {
                this.firstPanel.onKey(keyCode); // an open popup takes the key
            } else if (category == 2 && this.secondPanel.opened) {
                this.secondPanel.onKey(keyCode); // an open popup takes the key
            } else if (currentState == this.tabCode && keyCode == 6) {
                if (category == 1) {
                    // Key 6 opens the popup flag on the active panel; later keys then reach the
                    // panel through the branch above.
                    this.firstPanel.modal = true;
                }
                if (category == 2) {
                    this.secondPanel.opened = true;
                }
            } else {
                if (keyCode == 0) {
                    // Key 0 moves focus from the grid into the list: the grid cursor goes to (-1,
                    // 0), mode becomes 1 and the panel scrolls to its end. Any other key moves the
                    // grid cursor.
                    this.pageController.resetCursor((short) -1, (short) 0);
                    this.mode = 1;
                    if (category == 1) {
                        this.firstPanel.scrollToEnd();
                    }
                    if (category == 2) {
                        this.secondPanel.scrollToEnd();
                        return;
                    }
                    return;
                }
                this.pageController.moveCursor(keyCode);
            }
        }
    }

    @Override
    public final void onPacket(PacketReader packet) {
        // The message is hidden for every packet, including types categoryFromTab does not know.
        com.evrabex.king.Control.MapScene.hideMessage();
        short tabCode;
        byte category;
        if ((category = categoryFromTab(tabCode = packet.getMsgType())) == 1) {
            PacketReader packet2 = packet;
            byte responseCode;
            // The first byte is a status: 0 means the list data follows; 1 shows an error message;
            // other values are dropped without a message and leave tabType and currentState
            // unchanged.
            if ((responseCode = packet2.readByte()) != 0) {
                switch (responseCode) {
                    case 1:
                        PanelRegistry.getCanvas().showMessage("获取排行榜记录列表失败...错误码1)");
                        break;
                }
            } else {
                // The first reply builds the panel and later ones refill it; clearPanels sets it
                // to null on each new request, so a new selection builds a fresh panel.
                if (this.firstPanel == null) {
                    this.firstPanel = RankingPanel.read(packet2, this, this.layout);
                } else {
                    this.firstPanel.load(packet2);
                }
                // tabType and currentState change only on success, so after a failed reply the
                // previous category still routes input.
                this.tabType = packet2.getMsgType();
                this.currentState = this.tabCode;
            }
        }
        if (category == 2) {
            PacketReader packet2 = packet;
            byte responseCode;
            if ((responseCode = packet2.readByte()) != 0) {
                switch (responseCode) {
                    case 1:
                        PanelRegistry.getCanvas().showMessage("获取排行榜记录列表失败...错误码1)");
                        return;
                }
            } else {
                if (this.secondPanel == null) {
                    this.secondPanel = RankPanel.fromStream(packet2, this, this.layout);
                } else {
                    this.secondPanel.read(packet2);
                }
                this.tabType = packet2.getMsgType();
                this.currentState = this.tabCode;
            }
        }
    }

    /**
     * Called before every new request so that a reply builds a fresh panel rather than reloading
     * the old one.
     */
    public final void clearPanels() {
        this.firstPanel = null;
        this.secondPanel = null;
    }

    @Override
    public final void onPointer(PointerState event) {
        // Touches go to the first control that takes them, in this order: close button, tabs, the
        // four country buttons, then the active panel. The panel is asked only if nothing above
        // took the touch.
        if (this.overlay == null || !this.overlay.handleTouch(event)) {
            if (!this.tabs.handleTouch(event) && !this.countryButtons[0].handleTouch(event) && !this.countryButtons[1].handleTouch(event) && !this.countryButtons[2].handleTouch(event) && !this.countryButtons[3].handleTouch(event)) {
                byte category = categoryFromTab(this.tabType);
                if (category != 1 || this.firstPanel == null || !this.firstPanel.onPointerEvent(event)) {
                    if (categoryFromTab(this.tabType) == 2 && this.secondPanel != null) {
                        this.secondPanel.onPointerEvent(event);
                    }
                }
            }
        }
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void drawItem(Graphics graphics, short drawX, short drawY, short tag, short itemIndex, int[] userData) {
        // A null Graphics is a setup pass: it only creates the four image buttons, once each, at
        // the reported position. They get action ids 2 to 5, which onAction(byte) receives.
        if (graphics == null) {
            if (userData[0] == 4) {
                if (this.countryButtons == null) {
                    this.countryButtons = new ImageButton[4];
                }
                switch (userData[1]) {
                    case 1:
                        if (this.countryButtons[0] == null) {
                            this.countryButtons[0] = new ImageButton("全部国家", drawX + tag, drawY + itemIndex, (byte) 2);
                            this.countryButtons[0].setListener(this);
                        }
                        break;
                    case 2:
                        if (this.countryButtons[1] == null) {
                            this.countryButtons[1] = new ImageButton("神圣帝国", drawX + tag, drawY + itemIndex, (byte) 3);
                            this.countryButtons[1].setListener(this);
                        }
                        break;
                    case 3:
                        if (this.countryButtons[2] == null) {
                            this.countryButtons[2] = new ImageButton("自由同盟", drawX + tag, drawY + itemIndex, (byte) 4);
                            this.countryButtons[2].setListener(this);
                        }
                        break;
                    case 4:
                        if (this.countryButtons[3] == null) {
                            this.countryButtons[3] = new ImageButton("部族联盟", drawX + tag, drawY + itemIndex, (byte) 5);
                            this.countryButtons[3].setListener(this);
                            return;
                        }
                        break;
                }
                return;
            }
            return;
        }
        if (userData[0] == 1) {
            if (userData[1] == 0) {
                // Anchor 17 is Graphics.TOP | Graphics.HCENTER, so the title image is centred on
                // the point given.
                graphics.drawImage(ImageBank.getTitleImage(), drawX + tag, drawY + itemIndex, 17);
            } else if (userData[1] == 1) {
                graphics.drawImage(ImageBank.getTitleImage(), drawX + tag, drawY + itemIndex, 17);
            }
        }
        if (userData[0] == 2) {
            // The map marker is made only on the first drawing of region 2, not on every frame.
            if (!this.effectShown) {
                this.effectShown = true;
                new MapNodePoint((short) (drawX + tag), (short) (drawY + itemIndex));
            }
        } else if (userData[0] == 3) {
            if (userData[1] == 2) {
                this.tabs.draw(graphics, (short) (drawX + tag), (short) (drawY + itemIndex), (short) 1);
            }
        } else if (userData[0] == 4) {
            // userData[1] runs from 1 to 4 here, so subtracting 1 picks buttons 0 to 3.
            this.countryButtons[userData[1] - 1].paint(graphics);
        }
    }

    /**
     * Sets text, x, y and width on a new TextButton; the height argument is not applied.
     */
    private static TextButton createButton(String label, short x, short y, short width, short height) {
        TextButton btn;
        (btn = new TextButton()).setText(label);
        btn.setX(x);
        btn.setY(y);
        btn.setWidth(width);
        return btn;
    }

    @Override
    public final void drawTextBlock(Graphics graphics, String[] userData, short x, short y, short offsetX, short offsetY, short width, short height, int startIndex, int endIndex, int totalWidth, int spacing, int[] userData2) {
        if (graphics == null) {
            return;
        }
        // Kind 1 draws the text; kind 2 instead creates the grid button for index userData2[1] (0
        // to 5) at the first offer only.
        if (userData2[0] == 1) {
            UiHelper.drawTextWithAlign(graphics, userData[0], x + offsetX, y + offsetY, 4, 0);
            return;
        }
        if (userData2[0] == 2) {
            if (userData2[1] == 0) {
                if (!this.slotFilled[0]) {
                    this.slotFilled[0] = true;
                    this.slots[0][0] = createButton(userData[0], (short) (x + offsetX), (short) (y + offsetY), width, height);
                }
            } else if (userData2[1] == 1) {
                if (!this.slotFilled[1]) {
                    this.slotFilled[1] = true;
                    this.slots[0][1] = createButton(userData[0], (short) (x + offsetX), (short) (y + offsetY), width, height);
                }
            } else if (userData2[1] == 2) {
                if (!this.slotFilled[2]) {
                    this.slotFilled[2] = true;
                    this.slots[0][2] = createButton(userData[0], (short) (x + offsetX), (short) (y + offsetY), width, height);
                }
            } else if (userData2[1] == 3) {
                if (!this.slotFilled[3]) {
                    this.slotFilled[3] = true;
                    this.slots[0][3] = createButton(userData[0], (short) (x + offsetX), (short) (y + offsetY), width, height);
                }
            } else if (userData2[1] == 4) {
                if (!this.slotFilled[4]) {
                    this.slotFilled[4] = true;
                    this.slots[0][4] = createButton(userData[0], (short) (x + offsetX), (short) (y + offsetY), width, height);
                }
            } else if (userData2[1] == 5 && !this.slotFilled[5]) {
                this.slotFilled[5] = true;
                this.slots[0][5] = createButton(userData[0], (short) (x + offsetX), (short) (y + offsetY), width, height);
            }
        }
    }

    @Override
    public final void drawItemExt(Graphics graphics, short x, short y, short offsetX, short offsetY, short width, short height, int[] userData) {
        if (graphics == null) {
            return;
        }
        if (userData[0] == 1) {
            if (userData[1] == 0) {
                UiHelper.drawFrame(graphics, x + offsetX, y + offsetY, width, height, 0);
            }
            if (userData[1] == 1) {
                UiHelper.drawFrame(graphics, x + offsetX, y + offsetY, width, height, 1);
            }
            if (userData[1] == 2) {
                UiHelper.drawFrame(graphics, x + offsetX, y + offsetY, width, height, 1);
                return;
            }
        } else if (userData[0] == 2) {
            // The list region is kept only once. worldId is then the number of font lines that fit
            // minus one: a height of 130 with a 13-pixel font gives 130 / 13 - 1 = 9.
            if (userData[1] == 0 && this.layout == null) {
                this.layout = new Region((short) (x + offsetX), (short) (y + offsetY), width, height);
                worldId = (byte) (height / TextUtil.font.getHeight() - 1);
            }
        } else if (userData[0] == 3) {
            if (!this.bannerShown) {
                this.bannerShown = true;
                this.banner = new Rect((short) (x + offsetX), (short) (y + offsetY), width, height);
            }
        } else if (userData[0] == 4) {
            UiHelper.drawHorizontalTrack(graphics, x + offsetX, y + offsetY, width);
        } else if (userData[0] == 30) {
            // The close button is created once with action id 30, which onAction(byte) treats as
            // leaving the screen; it is painted on every frame.
            if (this.overlay == null) {
                this.overlay = new CloseButton(x + offsetX, y + offsetY, (byte) 30);
                this.overlay.setListener(this);
            }
            this.overlay.paint(graphics);
        }
    }

    @Override
    public final void onResult(Object source) {
        // Both panels are dropped first so the reply to the new request builds a new panel.
        this.clearPanels();
        TileGrid grid;
        short[] position = (grid = (TileGrid) source).getCursor();
        PanelView[][] content = grid.getTiles();
        // The grid column picks the request; columns 0 to 4 lead to category 1 replies and column
        // 5 sends 12554, whose 12555 reply goes to RankPanel.
        switch (position[1]) {
            case 0:
                NetSender.send((short) 12544, worldId, (byte) 3, (short) 0, new byte[0]);
                PanelRegistry.getCanvas().showWaiting();
                break;
            case 1:
                NetSender.send((short) 12552, worldId, (byte) 3, (short) 0, new byte[0]);
                PanelRegistry.getCanvas().showWaiting();
                break;
            case 2:
                NetSender.send((short) 12558, worldId, (byte) 3, (short) 0, new byte[0]);
                PanelRegistry.getCanvas().showWaiting();
                break;
            case 3:
                NetSender.send((short) 12560, worldId, (byte) 3, (short) 0, new byte[0]);
                PanelRegistry.getCanvas().showWaiting();
                break;
            case 4:
                NetSender.send((short) 12562, worldId, (byte) 3, (short) 0, new byte[0]);
                PanelRegistry.getCanvas().showWaiting();
                break;
            case 5:
                NetSender.send((short) 12554, worldId, (byte) 3, (short) 0, new byte[0]);
                PanelRegistry.getCanvas().showWaiting();
                break;
        }
        // All buttons in the row are unpressed before the chosen one is pressed, so exactly one
        // shows as selected.
        for (int i = 0; i < content[0].length; i++) {
            ((TextButton) content[0][i]).pressed = false;
        }
        ((TextButton) content[0][position[1]]).pressed = true;
    }

    @Override
    public final void onAction(PointerState event, byte depth, int value) {
        // Depth 1 is the action id the tabs were given; the same codes as in onResult are sent per
        // index, and showWaiting runs once after the switch.
        if (depth == 1) {
            this.clearPanels();
            switch (this.tabs.selected) {
                case 0:
                    NetSender.send((short) 12544, worldId, (byte) 3, (short) 0, new byte[0]);
                    break;
                case 1:
                    NetSender.send((short) 12552, worldId, (byte) 3, (short) 0, new byte[0]);
                    break;
                case 2:
                    NetSender.send((short) 12558, worldId, (byte) 3, (short) 0, new byte[0]);
                    break;
                case 3:
                    NetSender.send((short) 12560, worldId, (byte) 3, (short) 0, new byte[0]);
                    break;
                case 4:
                    NetSender.send((short) 12562, worldId, (byte) 3, (short) 0, new byte[0]);
                    break;
                case 5:
                    NetSender.send((short) 12554, worldId, (byte) 3, (short) 0, new byte[0]);
                    break;
            }
            PanelRegistry.getCanvas().showWaiting();
        }
    }

    @Override
    public final void onAction(byte index) {
        // Id 30 comes from the close button and ends the screen just as key -22 does.
        if (index == 30) {
            this.finished = true;
            this.reconnect();
            return;
        }
        // Ids 2, 3, 4 and 5 come from the four image buttons and pass 0, 1, 2 and 4 to
        // itemSelected on the active panel, which must already exist.
        if (categoryFromTab(this.tabType) == 1) {
            switch (index) {
                case 2:
                    this.firstPanel.itemSelected(0);
                    break;
                case 3:
                    this.firstPanel.itemSelected(1);
                    break;
                case 4:
                    this.firstPanel.itemSelected(2);
                    break;
                case 5:
                    this.firstPanel.itemSelected(4);
                    break;
            }
        } else if (categoryFromTab(this.tabType) == 2) {
            switch (index) {
                case 2:
                    this.secondPanel.itemSelected(0);
                    break;
                case 3:
                    this.secondPanel.itemSelected(1);
                    break;
                case 4:
                    this.secondPanel.itemSelected(2);
                    break;
                case 5:
                    this.secondPanel.itemSelected(4);
                    break;
            }
        }
    }
}
