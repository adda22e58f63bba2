/*
 * Shows another player's profile screen: avatar, equipment grid, level, two number pairs and a row
 * of action buttons. readScreen decodes the server reply into a Card, a 14-slot SlotGroup, four
 * ints and optional name/level pairs, then calls the private constructor, which places the avatar
 * and builds the GridPanel with this object as its handler. The layout callbacks drawItem,
 * drawItemExt and drawTextBlock pick what to draw from a code in their int array, and create most
 * buttons lazily on the first draw of their cell. Button ids come back through onAction(byte),
 * menu picks through onAction with three arguments, and item lookups through onPacket.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PlayerInfoScreen extends StateBehavior
        implements SelectListener, ItemRenderer, TmCallback, 
                   ValueListener2, ChangeListener, EventHandler, 
                   ActionListener, ItemDrawer {
    /**
     * Region size passed to the Region constructor; width and height below are read back from that
     * region, not from these constants.
     */
    private static final int W = 200;
    private static final int H = 187;

    /**
     * Built by UiHelper.buildSlotLayout; row 12 gives the avatar offset, and column 2 of the row
     * for a menu cell gives that cell's slot index, as used by currentItem.
     */
    private short[][] layoutTable;
    private Region region;
    private int width;
    private int height;
    private Card player;
    private ClassInfo selectedItem;
    private MapRenderer background;
    private StatValues screenFrame;
    private GridPanel menu;
    private ChoiceList choiceDialog;
    private String[] options;
    private boolean pressed;
    private CloseButton overlay;
    /**
     * Four ints from the packet: [0] and [1] are drawn as the H: pair, [2] and [3] as the M: pair.
     */
    private int[] statValues;
    /**
     * Second line of the info text block, built once in the constructor or "***" when no level
     * data came.
     */
    private String infoText;
    private ChoiceList lastState;
    private int lastIndex;
    private ItemTooltip tipPanel;
    /**
     * Width returned by the score label draw; the score number starts 5 pixels after it.
     */
    private int scoreWidth;

    /**
     * Each button is null until its layout cell is first drawn and, for some, until its condition
     * holds; onPointer and drawItem both test for null.
     */
    private ImageButton sendMessagePopup;
    private ImageButton teamInvitePopup;
    private ImageButton tradeInvitePopup;
    private ImageButton addFriendPopup;
    private ImageButton blockPopup;
    private ImageButton armyInvitePopup;
    private ImageButton masterPopup;

    /**
     * Precondition: names and levels are both null or both hold at least three entries, since
     * indices 1 and 2 are read and index 0 is never shown.
     */
    private PlayerInfoScreen(Card card, SlotGroup slots, int[] stats, String[] names, byte[] levels) {
        options = new String[]{ "详情", "比较" };
        // Set while the screen is open; both exit paths (key -22 in state 0 and close button 30)
        // clear it again.
        MainMenuScene.closing = true;
        player = card;
        statValues = stats;
        if (names != null && levels != null) {
            infoText = new StringBuffer(String.valueOf(names[1]))
                    .append(" ").append(levels[1]).append("，")
                    .append(names[2]).append(" ").append(levels[2]).toString();
        } else {
            infoText = "***";
        }
        // profession index to flag bit
        switch (card.profession) {
            // Values outside 0..3 are left as they are.
            case 0:
                card.profession = 1;
                break;
            case 1:
                card.profession = 2;
                break;
            case 2:
                card.profession = 4;
                break;
            case 3:
                card.profession = 8;
                break;
        }
        background = new MapRenderer("mf", "128.mf");
        screenFrame = new StatValues();
        tipPanel = new ItemTooltip(this, null);
        region = new Region((short) W, (short) H);
        // width takes the region's height field and height takes getStyle(); both only feed the
        // avatar position below.
        width = region.height;
        height = region.getStyle();
        layoutTable = UiHelper.buildSlotLayout();
        com.evrabex.king.Control.GameLoop.getContext();
        // Avatar x is camera offset + width + 3 + row-12 x offset; y uses height + 73 + row-12 y
        // offset - 10.
        player.posX = (short) (Camera.getOffsetX() + width + 3 + layoutTable[12][0]);
        com.evrabex.king.Control.GameLoop.getContext();
        player.posY = (short) (Camera.getOffsetY() + height + 73 + layoutTable[12][1] - 10);
        player.displayMode = (byte) 2;
        player.turn((byte) 0);
        // The grid gets this screen as handler and drag listener, so its clicks and drags arrive
        // in onAction and onIndexChanged.
        menu = new GridPanel(this, card, slots, (short) 0, (short) 0, true, false);
        menu.setHandler(this);
        menu.setDragListener(this);
        menu.markPressed((byte) 1);
        // Starts in state 0, where key -22 closes the screen; reload runs after the state is set
        // and active is set last.
        currentState = 0;
        reload();
        active = true;
    }

    /**
     * Applies a requested state: stateValue becomes current, the old current is kept in
     * previousState for onIndexChanged to return to.
     */
    public final void commitState() {
        previousState = currentState;
        currentState = stateValue;
        changed = true;
        resetPending = false;
        dirty = false;
    }

    /**
     * State changes requested elsewhere by setting dirty take effect here on the next tick, not at
     * once.
     */
    public final void tick() {
        if (dirty) {
            commitState();
        }
    }

    public final void reload() {
    }

    /**
     * Only states 0 and 2 react: -22 in state 0 finishes the screen, -22 in state 2 returns to
     * state 0; any other key or state is ignored.
     */
    public final void onKey(int keyCode) {
        switch (currentState) {
            case 0:
                if (keyCode == -22) {
                    finished = true;
                    MainMenuScene.closing = false;
                }
                break;
            case 2:
                if (keyCode == -22) {
                    currentState = 0;
                }
                break;
        }
    }

    public final void paint(Graphics g) {
        // Background goes first; when the choice list is open the menu highlight is turned off and
        // the list is drawn last so it sits on top.
        background.render(g, this, screenFrame);
        boolean popupVisible = false;
        if (choiceDialog != null) {
            popupVisible = true;
        }
        menu.paintSelection(g, !popupVisible);
        if (popupVisible) {
            choiceDialog.paint(g);
        }
    }

    public final void onPacket(PacketReader pkt) {
        switch (pkt.getMsgType()) {
            // Compact item info for the tooltip; a nonzero status is dropped without any message.
            case 11049:
                byte result = pkt.getStatus();
                if (result == 0) {
                    selectedItem = PacketDecoder.readCompactClass(pkt);
                    tipPanel.addEntry(selectedItem);
                    break;
                }
                break;
            case 11051:
                byte code = pkt.getStatus();
                // The waiting message is hidden before the status is checked, so it closes on
                // success and on failure alike.
                com.evrabex.king.Control.MapScene.hideMessage();
                if (code == 0) {
                    selectedItem = PacketDecoder.readClassFile(pkt);
                    // On success the full item is opened as a new panel pushed onto the map
                    // scene's dialog queue.
                    ServerSelectPage panel = new ServerSelectPage(selectedItem);
                    com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(panel);
                } else if (code == 1) {
                    PanelRegistry.getCanvas().showMessage("您查看的物品已不存在");
                } else {
                    PanelRegistry.getCanvas().showMessage(new StringBuffer("错误").append(code).toString());
                }
                break;
        }
    }

    /**
     * An open choice list takes every pointer event. Otherwise events are handled only between a
     * press and the next tap; pressed is cleared after handling, so the tap itself is still
     * delivered.
     */
    public final void onPointer(PointerState ev) {
        if (choiceDialog != null) {
            choiceDialog.onPointer(ev);
            return;
        }
        if (ev.pressed) {
            pressed = true;
        }
        if (pressed) {
            // Priority order: close button, tooltip, grid, then each button in turn; the first
            // handler that returns true stops the chain through short-circuit evaluation.
            if (overlay != null && overlay.handleTouch(ev)) {
                return;
            }
            if (tipPanel.handleInput(ev)) {
                return;
            }
            if (menu.handleTouch(ev)) {
                if (ev.pressed) {
                }
            } else if ((sendMessagePopup == null || !sendMessagePopup.handleTouch(ev))
                    && (teamInvitePopup == null || !teamInvitePopup.handleTouch(ev))
                    && (tradeInvitePopup == null || !tradeInvitePopup.handleTouch(ev))
                    && (addFriendPopup == null || !addFriendPopup.handleTouch(ev))
                    && (blockPopup == null || !blockPopup.handleTouch(ev))
                    && (armyInvitePopup == null || !armyInvitePopup.handleTouch(ev))
                    && masterPopup != null) {
                masterPopup.handleTouch(ev);
            }
        }
        if (ev.tapped) {
            pressed = false;
        }
    }

    /**
     * Both arguments are ignored; it asks for detail on the item in the selected grid cell, if
     * that cell holds one.
     */
    public final void onValue(byte a, int b) {
        if (currentItem() != null) {
            NetSender.requestItemDetail(player.getId(), currentItem().owner);
            PanelRegistry.getCanvas().showWaiting();
        }
    }

    /**
     * Action 1 opens the choice list only when bits 4 and 2 are both set and bit 32 is clear:
     * param 6 opens it, param 38 does nothing because bit 32 is checked first.
     */
    public final void onAction(PointerState ev, byte actionIndex, int param) {
        switch (actionIndex) {
            case 1:
                if ((param & 32) != 0) {
                } else if ((param & 4) != 0 && (param & 2) != 0) {
                    choiceDialog = new ChoiceList();
                    choiceDialog.setListener((SelectListener) this);
                    choiceDialog.setMode((byte) 2);
                    choiceDialog.setItems(options);
                }
                break;
            // Action 2 needs the choice list to be open. With bit 2 set the highlighted label is
            // matched against options: the first asks for item detail, the second sends a player
            // request with the item owner; without bit 2 the list is closed.
            case 2:
                if ((param & 2) != 0) {
                    String selected = choiceDialog.items[choiceDialog.selectedIndex];
                    if (selected.equals(options[0])) {
                        NetSender.requestItemDetail(player.getId(), currentItem().owner);
                        PanelRegistry.getCanvas().showWaiting();
                    } else if (selected.equals(options[1])) {
                        NetSender.sendPlayerRequest(player.getId(), currentItem().owner);
                        PanelRegistry.getCanvas().showWaiting();
                    }
                } else {
                    choiceDialog = null;
                }
                break;
        }
    }

    public final void onPause() {
    }

    /**
     * Maps the grid's selected cell through column 2 of layoutTable to a slot; the result can be
     * null for an empty slot, which onValue checks but onAction does not.
     */
    private ItemInfo2 currentItem() {
        return menu.slots.getSlot(layoutTable[menu.getSelected()][2]);
    }

    /**
     * Pairs with saveSelection: a saved null state with flag 0 counts as nothing saved and resets
     * the pending trade; anything else restores it.
     */
    public final void restoreSelection() {
        if (lastState == null && lastIndex == 0) {
            com.evrabex.king.Control.ActionController.getMapScene().pendingTrade.reset();
        } else {
            com.evrabex.king.Control.ActionController.getMapScene().pendingTrade.restore(lastState);
        }
    }

    public final void saveSelection() {
        lastState = com.evrabex.king.Control.ActionController.getMapScene().pendingTrade.getCurrent();
        lastIndex = com.evrabex.king.Control.ActionController.getMapScene().pendingTrade.flag;
    }

    /**
     * actionIndex is the id given to each ImageButton or the CloseButton when drawItem or
     * drawItemExt created it; 30 is the close button.
     */
    public final void onAction(byte actionIndex) {
        switch (actionIndex) {
            case 0:
                ChatScreen.getInstance().openPrivateChat(player.getId(), player.name);
                break;
            case 1:
                // A team invite goes out when there is no team or it is empty, or when the local
                // player leads a team of fewer than 5; the same rule decides in drawItem whether
                // the button is created.
                if (GameContext.getInstance().getTeam() == null || GameContext.getInstance().getTeam().getCount() == 0) {
                    NetSender.inviteToTeam(player.getId());
                    PanelRegistry.getCanvas().showWaiting();
                    break;
                } else if (GameContext.getInstance().getId() != GameContext.getInstance().getTeam().getLeader().entry.getId()
                        || GameContext.getInstance().getTeam().getCount() >= 5) {
                    break;
                } else {
                    NetSender.inviteToTeam(player.getId());
                    PanelRegistry.getCanvas().showWaiting();
                }
                break;
            case 2:
                // Trade uses the map blocks of both players rather than their ids, and shows a
                // sent message instead of waiting for a reply.
                NetSender.inviteToTrade(player.map, GameContext.getInstance().map);
                PanelRegistry.getCanvas().showMessage("交易邀请已发送");
                break;
            case 3:
                NetSender.addRelation(player.getId(), (byte) 0);
                PanelRegistry.getCanvas().showWaiting();
                break;
            case 4:
                NetSender.addRelation(player.getId(), (byte) 1);
                PanelRegistry.getCanvas().showWaiting();
                break;
            case 5:
                NetSender.sendPlayerRequest(player.getId(), player.name);
                PanelRegistry.getCanvas().showWaiting();
                break;
            case 6:
                NetSender.inviteToLegion(player.getId());
                PanelRegistry.getCanvas().showMessage("邀请已发出，等待对方确认");
                break;
            case 30:
                finished = true;
                MainMenuScene.closing = false;
                break;
        }
    }

    /**
     * Layout callback: draws at x = a + c, y = b + d, and info[0] picks the kind of cell (1
     * decoration, 2 icon frame, 3 grid, 5 buttons, 6 score).
     */
    public final void drawItem(Graphics g, short a, short b, short c, short d, int[] info) {
        int x = a + c;
        int y = b + d;
        if (info[0] == 1) {
            if (info[1] == 0) {
                UiHelper.drawIcon(g, x, y);
            } else if (info[1] == 1) {
                UiHelper.drawPanelCorner(g, x, y, 0);
            } else if (info[1] == 2) {
                UiHelper.drawPanelCorner(g, x, y, 1);
            }
        } else if (info[0] == 2) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // Anchor 3 is HCENTER | VCENTER, so the frame is centred on the point.
            g.drawImage(ImageBank.getIconFrameImage(), x, y, 3);
        } else if (info[0] == 3) {
            menu.paint(g, (short) x, (short) y);
        } else if (info[0] == 5) {
            // The first draw of a button cell only creates the button at that point, so it is
            // painted from the next frame on and keeps that position afterwards.
            if (info[1] == 1) {
                if (sendMessagePopup != null) {
                    sendMessagePopup.paint(g);
                } else {
                    sendMessagePopup = new ImageButton("发送消息", x, y, (byte) 0);
                    sendMessagePopup.setListener(this);
                }
            } else if (info[1] == 2) {
                if (teamInvitePopup != null) {
                    teamInvitePopup.paint(g);
                } else if (GameContext.getInstance().getTeam() == null || GameContext.getInstance().getTeam().getCount() == 0
                        || (GameContext.getInstance().getId() == GameContext.getInstance().getTeam().getLeader().entry.getId()
                        && GameContext.getInstance().getTeam().getCount() < 5)) {
                    teamInvitePopup = new ImageButton("邀请组队", x, y, (byte) 1);
                    teamInvitePopup.setListener(this);
                }
            } else if (info[1] == 3) {
                if (tradeInvitePopup != null) {
                    tradeInvitePopup.paint(g);
                } else {
                    tradeInvitePopup = new ImageButton("邀请交易", x, y, (byte) 2);
                    tradeInvitePopup.setListener(this);
                }
            } else if (info[1] == 4) {
                if (addFriendPopup != null) {
                    addFriendPopup.paint(g);
                } else {
                    addFriendPopup = new ImageButton("添加好友", x, y, (byte) 3);
                    addFriendPopup.setListener(this);
                }
            } else if (info[1] == 5) {
                if (blockPopup != null) {
                    blockPopup.paint(g);
                } else {
                    blockPopup = new ImageButton("添加屏蔽", x, y, (byte) 4);
                    blockPopup.setListener(this);
                }
            } else if (info[1] == 6) {
                if (armyInvitePopup != null) {
                    armyInvitePopup.paint(g);
                } else if (GameContext.getInstance().hasLegion()) {
                    if (MessageData.hasBit(GameContext.getInstance().legion.permissions, (byte) 7)) {
                        armyInvitePopup = new ImageButton("邀请军团", x, y, (byte) 5);
                        armyInvitePopup.setListener(this);
                    }
                }
            } else if (info[1] == 7) {
                if (masterPopup != null) {
                    masterPopup.paint(g);
                } else {
                    // The target's level is read from faceId, the same field drawn with the level
                    // suffix in drawItemExt.
                    short level = player.faceId;
                    short myLevel = GameContext.getInstance().getStats().getLevel();
                    // Two disjoint cases on the level window [minSeekLevel, requiredLevel): with
                    // minSeekLevel 10 and requiredLevel 40, a local player at 15 and a target at
                    // 50 get the first label, a local player at 45 and a target at 20 get the
                    // second, and two players at 50 get no button.
                    if (myLevel >= Owner.minSeekLevel && myLevel < Owner.requiredLevel
                            && level >= Owner.requiredLevel) {
                        masterPopup = new ImageButton("拜师", x, y, (byte) 6);
                        masterPopup.setListener(this);
                    } else if (myLevel >= Owner.requiredLevel && level >= Owner.minSeekLevel
                            && level < Owner.requiredLevel) {
                        masterPopup = new ImageButton("收徒", x, y, (byte) 6);
                        masterPopup.setListener(this);
                    }
                }
            }
        } else if (info[0] == 6) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // The width returned by the label draw is used as the x where the score number starts.
            scoreWidth = UiHelper.drawTextWithAlign(g, "装备总分:", a + c, b + d, 0, 0);
            UiHelper.drawSign(g, player.exp, scoreWidth + 5, b + d, (byte) 5);
        }
    }

    /**
     * meta[0] 1 draws the first text in style 4; meta[0] 2 with meta[1] 0 draws the first text and
     * then infoText 7 pixels past the returned width; other codes draw nothing.
     */
    public final void drawTextBlock(Graphics g, String[] texts, short a, short b, short c, short d,
            short e, short f, int g2, int h, int i, int j, int[] meta) {
        if (meta[0] == 1) {
            UiHelper.drawTextWithStyle(g, texts[0], a + c, b + d, 4);
        } else if (meta[0] == 2 && meta[1] == 0) {
            int textWidth = UiHelper.drawPlainText(g, texts[0], a + c, b + d);
            UiHelper.drawTextWithStyle(g, infoText, textWidth + 7, b + d, 0);
        }
    }

    public final void drawItemExt(Graphics g, short a, short b, short c, short d, short e, short f, int[] meta) {
        int x = a + c;
        int y = b + d;
        if (meta[0] == 1) {
            // meta[1] 0 gets frame style 0, values below 4 (including negatives) get style 1, and
            // 4 or more draw no frame.
            if (meta[1] == 0) {
                UiHelper.drawFrame(g, x, y, e, f, 0);
            } else if (meta[1] < 4) {
                UiHelper.drawFrame(g, x, y, e, f, 1);
            }
        } else if (meta[0] == 2) {
            UiHelper.drawHorizontalTrack(g, x, y, e);
        } else if (meta[0] == 3) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); // the figures drawn below set no clip of their own
            switch (meta[1]) {
                case 0:
                    UiHelper.drawPlainText(g, UiHelper.genderLabel(player.gender), x, y);
                    return;
                case 1:
                    UiHelper.drawPlainText(g, UiHelper.professionLabel(player.profession), x, y);
                    return;
                case 2:
                    int inc = UiHelper.drawSign(g, player.faceId, x - 7, y, (byte) 6);
                    UiHelper.drawPlainText(g, "级", inc + 2, y);
                    return;
                case 3:
                    int fontWidth = UiHelper.drawPlainText(g, "H:", x, y);
                    // Offline players get "***" in place of the numbers, with a clip set just
                    // around the text.
                    if (player.online) {
                        UiHelper.drawPairNumbers(g, statValues[0], statValues[1], fontWidth - 2, y + 2, (byte) 4);
                    } else {
                        g.setClip(fontWidth - 2, y + 2, 100, 30);
                        g.setColor(15198183);
                        g.drawString("***", fontWidth - 2, y + 2, 0);
                    }
                    return;
                case 4:
                    int fontWidth2 = UiHelper.drawPlainText(g, "M:", x, y);
                    if (player.online) {
                        UiHelper.drawPairNumbers(g, statValues[2], statValues[3], fontWidth2 - 2, y + 2, (byte) 4);
                    } else {
                        g.setClip(fontWidth2 - 2, y + 2, 100, 30);
                        g.setColor(15198183);
                        g.drawString("***", fontWidth2 - 2, y + 2, 0);
                    }
                    return;
                case 5:
                    return;
                case 6:
                    g.setColor(65535);
                    g.setClip(x, y, e, f);
                    // Anchor 17 is HCENTER | TOP; the y offset (f - font height) >> 1 centres the
                    // line vertically, e.g. a 30-pixel cell with a 16-pixel font gives y + 7.
                    g.drawString(player.name, x + (e / 2), y + (f - g.getFont().getHeight() >> 1), 17);
                    return;
                case 7:
                    g.setColor(65535);
                    g.setClip(x, y, e, f);
                    g.drawString(new StringBuffer(String.valueOf(player.guildName)).append(player.honorTitle).toString(), x + (e / 2), y + (f - g.getFont().getHeight() >> 1), 17);
                    return;
            }
        } else if (meta[0] == 30) {
            // Unlike the buttons in drawItem, the close button is created and painted in the same
            // call, so it shows on the first frame.
            if (overlay == null) {
                overlay = new CloseButton(a + c, b + d, (byte) 30);
                overlay.setListener(this);
            }
            overlay.paint(g);
        }
    }

    public final void drawItem(Graphics g, ItemInfo2 item, byte b, int i1, int i2, String s) {
        tipPanel.show(g, item, b, i1, i2, s);
    }

    public final void onResult(ObjectId data) {
        NetSender.sendChat(player.getId(), data);
    }

    /**
     * A non-null item fills the grid overlay with its attribute list fitted to the grid's frame
     * width; null clears the overlay.
     */
    public final void accept(ClassInfo item) {
        if (item != null) {
            menu.setOverlay(UiHelper.buildAttributeList(item, (short) menu.frameWidth));
        } else {
            menu.setOverlay((ScrollingText) null);
        }
    }

    /**
     * Only value 0 does anything: it goes back to the state held before the last commitState.
     */
    public final void onIndexChanged(int value) {
        switch (value) {
            case 0:
                setState(previousState);
                break;
        }
    }

    /**
     * Reads the fields in wire order; any change here must keep the same order as the sender or
     * every later field shifts.
     */
    public static PlayerInfoScreen readScreen(PacketReader pkt) {
        ObjectId bs = new ObjectId(new byte[8]);
        Card card = new Card(bs);
        card.online = pkt.readByte() != 0;
        ObjectId d = PacketDecoder.readBlock8(pkt);
        card.map = d;
        card.setId(pkt.readInt());
        card.setCamp(pkt.readByte());
        // The profession byte goes through log2Of here, and the constructor then turns indices
        // 0..3 into flag bits 1, 2, 4 and 8.
        card.profession = UiHelper.log2Of(pkt.readByte());
        card.setGender(pkt.readByte());
        card.faceId = pkt.readShort();
        card.name = pkt.readString();
        card.guildName = pkt.readString();
        card.honorTitle = pkt.readString();
        card.exp = pkt.readInt();
        // Counts are signed bytes, so a count above 127 reads as negative and the loop reads
        // nothing.
        byte propCount = pkt.readByte();
        short[] baseStats = new short[3];
        short[] bonusStats = new short[3];
        for (int i = 0; i < propCount; i++) {
            // Each property starts with a byte that is read and skipped, then a type byte and
            // always four shorts, so unknown types still keep the stream aligned.
            pkt.readByte();
            byte type = pkt.readByte();
            switch (type) {
                case 1:
                    card.getAvatar().loadWeaponImage(pkt.readShort());
                    card.getAvatar().loadWeaponBin(pkt.readShort());
                    card.getAvatar().loadShineImage(pkt.readShort());
                    card.getAvatar().loadShineBin(pkt.readShort());
                    break;
                case 3:
                    // Types 4, 6 and 3 fill indices 0, 1 and 2 of the two arrays from their first
                    // two shorts; any index not sent stays 0.
                    baseStats[2] = pkt.readShort();
                    bonusStats[2] = pkt.readShort();
                    pkt.readShort();
                    pkt.readShort();
                    break;
                case 4:
                    baseStats[0] = pkt.readShort();
                    bonusStats[0] = pkt.readShort();
                    pkt.readShort();
                    pkt.readShort();
                    break;
                case 6:
                    baseStats[1] = pkt.readShort();
                    bonusStats[1] = pkt.readShort();
                    pkt.readShort();
                    pkt.readShort();
                    break;
                default:
                    pkt.readShort();
                    pkt.readShort();
                    pkt.readShort();
                    pkt.readShort();
                    break;
            }
        }
        card.getAvatar().loadEquipImages(baseStats);
        card.getAvatar().loadEquipBins(bonusStats);
        // 14 slots; wire slot numbers are 1-based, so slot 1 is stored at index 0.
        SlotGroup slots = new SlotGroup((byte) 14, (byte) 0, true);
        byte count = pkt.readByte();
        for (int j = 0; j < count; j++) {
            byte slotNo = pkt.readByte();
            slots.setSlot(slotNo - 1, PacketDecoder.readSpriteEntry(pkt));
        }
        int[] combatStats = new int[4];
        for (int i = 0; i < combatStats.length; i++) {
            combatStats[i] = pkt.readInt();
        }
        // Zero means no level lines, and the constructor then shows "***"; a negative count makes
        // the array allocation throw NegativeArraySizeException.
        byte levelCount = pkt.readByte();
        if (levelCount == 0) {
            PlayerInfoScreen result = new PlayerInfoScreen(card, slots, combatStats, null, null);
            return result;
        } else {
            byte[] levels = new byte[levelCount];
            String[] names = new String[levelCount];
            for (int i = 0; i < levels.length; i++) {
                names[i] = pkt.readString();
                levels[i] = pkt.readByte();
            }
            PlayerInfoScreen result = new PlayerInfoScreen(card, slots, combatStats, names, levels);
            return result;
        }
    }
}
