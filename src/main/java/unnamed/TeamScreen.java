/*
 * Drives the team panel, whose MapRenderer layout calls back into drawItem, drawItemExt and
 * drawTextBlock with tagged info arrays; those callbacks lazily build the member list, the action
 * buttons and the close button at the positions the layout hands over. currentState picks the
 * mode: 0 shows the member list, 1 overlays a popup menu whose entries depend on who leads the
 * team and which map each player is on, and 2 shows the loot quality dialog. Touches, button
 * actions, list events and dialog results all come back to this object, which mostly turns them
 * into NetSender requests followed by a waiting indicator. Server packets close or rebuild the
 * menu and raise roll prompts.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Registers itself as listener on every widget it builds, so the byte ids given to ImageButton,
 * CloseButton and ReviveMenu are the keys that onAction and onResult switch on.
 */
public final class TeamScreen extends MenuScreen implements SelectListener, ItemRenderer, ActionListener, DialogCallback {
    /**
     * Fetched once in the constructor; several draw paths treat null as no team at all.
     */
    private TeamRoster team;  // team data

    private PlayerListView memberList;  // member list widget
    private ChoiceList optionMenu;  // popup option menu
    private ScrollTextList infoBox;  // info text display
    private WrappedOptionList qualityChooser;  // quality selector for distribution

    private ImageButton summonAllButton;  // summon all button
    private ImageButton distributeButton;  // distribute settings button
    private ImageButton copyResetButton;  // reset instance button
    private ImageButton confirmButton;  // confirm button
    private ImageButton cancelButton;  // cancel button
    /**
     * CloseButton with id 30, which onAction maps to reconnect; onPointer offers each touch to it
     * before any other widget.
     */
    private CloseButton itemPanel;  // close button

    private StatValues renderHelper;

    /**
     * showTeamMenu builds menus by picking entries by index, and the list handler matches the
     * chosen text back with equals, so order and distinct strings both matter: two equal labels
     * would make the later branch unreachable.
     */
    private String[] optionLabels = {
        "悄悄话", "升为队长", "踢出队伍", "发起投票",
        "加为好友", "交易", "查看", "退出队伍",
        "重置副本", "取消", "召唤玩家", "跟随"
    };

    private MapRenderer uiLayer;

    /**
     * Filled by packet 20489 and read back in onResult when the roll prompt with dialog id 2 is
     * confirmed.
     */
    private byte rollType;  // roll type, sent back with the choice
    private byte rollLevel;  // roll level
    private int rollValue;   // roll value
    private String rollItemName;  // text shown in the roll dialog

    public TeamScreen() {
        String[] memberOptions = new String[]{this.optionLabels[0], this.optionLabels[4], this.optionLabels[5], this.optionLabels[6], this.optionLabels[7]};
        // Layout resource drawn at the start of every paint; its callbacks are what create most
        // widgets.
        this.uiLayer = new MapRenderer("mf", "110.mf");
        this.renderHelper = new StatValues();
        this.team = GameContext.getInstance().getTeam();
        // Set before reload so its switch takes the default branch and does nothing on
        // construction.
        this.currentState = 0;
        this.reload();
    }

    public final void tick() {
        super.tick();
        if (this.team == null) {
            return;
        }

    }

    /**
     * Only state 2 does work: it resyncs the chooser row to the team's getTeamId value minus 2, so
     * a value of 4 selects row 2; it is skipped while the chooser has not been built yet.
     */
    public final void reload() {
        switch (this.currentState) {
            case 2:
                if (this.qualityChooser != null) {
                    this.qualityChooser.setSelectedRow((short)(GameContext.getInstance().getTeam().getTeamId() - 2));
                }
                break;
            default:
                break;
        }

    }

    public final void paint(Graphics graphics) {
        // The layout is drawn first so the menu and dialog of states 1 and 2 overlay it.
        this.uiLayer.render(graphics, this, this.renderHelper);
        switch (this.currentState) {
            case 0:
                // In state 0 the channel is set to 410 on every frame.
                SessionState.getInstance().setChannel(410);
                return;
            case 1:
                this.optionMenu.paint(graphics);
                return;
            case 2:
                // The first frame in state 2 only builds the text list and chooser and returns, so
                // the dialog appears from the next frame on.
                if (this.infoBox == null) {
                    String[] lines = TextUtil.wrapText("此品质以上物品，掷骰决定谁获得；此品质以下，轮流分配到背包内。", TextUtil.font, 340);
                    this.infoBox = new ScrollTextList(lines, (short)70, (short)70, 15198183);
                    // The chooser sits under the wrapped text; for 3 lines at a font height of 20,
                    // textHeight is 60, giving y = 60 + 80 = 140 and height 200 - 60 = 140 inside
                    // the 200-high frame.
                    int textHeight = lines.length * TextUtil.font.getHeight();
                    this.qualityChooser = new WrappedOptionList(
                        (short)90, (short)(60 + (textHeight + 20)), (short)350, (short)(200 - textHeight),
                        new String[]{"优秀", "精良", "史诗"},
                        false,
                        (byte)1
                    );
                    this.qualityChooser.setSelectedRow((short)(GameContext.getInstance().getTeam().getTeamId() - 2));
                    return;
                }

                UiHelper.drawFrame(graphics, 60, 60, 360, 200, 2);
                this.infoBox.paint(graphics);
                this.qualityChooser.paint(graphics);
                // Each button is created on one frame and painted on later ones; the confirm
                // button is painted only when this player is the leader, so others can only
                // cancel.
                if (this.confirmButton == null) {
                    this.confirmButton = new ImageButton("确定", 75, 225, (byte)3);
                    this.confirmButton.setListener(this);
                } else {
                    NamedRef leader = this.team.getLeader();
                    if (leader.entry.getId() == GameContext.getInstance().getId()) {
                        this.confirmButton.paint(graphics);
                    }
                }

                if (this.cancelButton == null) {
                    this.cancelButton = new ImageButton("取消", 340, 225, (byte)4);
                    this.cancelButton.setListener(this);
                } else {
                    this.cancelButton.paint(graphics);
                }
            default:
                return;
        }
    }

    public final void onKey(int keyCode) {
        // Key code -22 does the same as the close button's action 30.
        if (keyCode == -22) {
            this.reconnect();
        }

    }

    /**
     * If the selected entry's getFlags() returns 1, the menu offers indexes 2 and 4 when this
     * player is on the leader's map, else only 4. Otherwise, on the leader's map, a selected
     * member on this player's map gets 8 and 7 and any other gets seven entries; off the leader's
     * map, the same map gives only 7, else 0, 10, 4, 5 and 6.
     */
    private void showTeamMenu() {
        this.currentState = 1;
        this.optionMenu = new ChoiceList();
        this.optionMenu.setListener((SelectListener) this);
        this.optionMenu.setMode((byte)2);
        ChoiceList menu = this.optionMenu;
        String[] items;
        if (this.memberList.getSelectedSkill().getFlags() == 1) {
            if (GameContext.getInstance().map.matches(GameContext.getInstance().getTeam().getLeader().entry.map)) {
                items = new String[]{this.optionLabels[2], this.optionLabels[4]};
            } else {
                items = new String[]{this.optionLabels[4]};
            }

            menu.setItems(items);
        } else if (GameContext.getInstance().map.matches(GameContext.getInstance().getTeam().getLeader().entry.map)) {
            if (this.memberList.getSelectedSkill().entry.map.matches(GameContext.getInstance().map)) {
                items = new String[]{this.optionLabels[8], this.optionLabels[7]};
            } else {
                items = new String[]{this.optionLabels[0], this.optionLabels[10], this.optionLabels[1], this.optionLabels[2], this.optionLabels[4], this.optionLabels[5], this.optionLabels[6]};
            }

            menu.setItems(items);
        } else if (this.memberList.getSelectedSkill().entry.map.matches(GameContext.getInstance().map)) {
            menu.setItems(new String[]{this.optionLabels[7]});
        } else {
            menu.setItems(new String[]{this.optionLabels[0], this.optionLabels[10], this.optionLabels[4], this.optionLabels[5], this.optionLabels[6]});
        }

    }

    public final void onPacket(PacketReader packet) {
        MessageDialog dialog;
        ReviveMenu prompt;
        switch (packet.getMsgType()) {
            // 9234 closes an open menu; 9237 rebuilds it so its entries follow the changed team.
            case 9234:
                if (this.currentState == 1) {
                    this.currentState = 0;
                }

                return;
            case 9237:
                if (this.currentState == 1) {
                    this.showTeamMenu();
                }

                return;
            /**
             * roll点信息
             */
            case 20489:
                com.evrabex.king.Control.MapScene.hideMessage();
                // Status, byte, int and string are read in this order, which must match the packet
                // layout.
                this.rollType = packet.getStatus();
                this.rollLevel = packet.readByte();
                this.rollValue = packet.readInt();
                this.rollItemName = packet.readString();
                dialog = new MessageDialog(this.rollItemName, true, true);
                // Dialog id 2 routes the answer to the roll branch of onResult.
                prompt = new ReviveMenu(this, dialog, (byte)2);
                com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(prompt);
                return;
            /**
             * roll点关闭
             */
            case 20497:
                // The server text is shown in place of the hidden message; the case then falls
                // through to the empty default.
                com.evrabex.king.Control.MapScene.hideMessage();
                PanelRegistry.getCanvas().showMessage(packet.readString());
            default:
                break;
        }

    }

    public final void onPause() {
    }

    public final void onPointer(PointerState event) {
        // Each touch goes to the close button first, and every later widget sees it only if
        // nothing before it consumed it; null checks are needed because widgets are built lazily
        // during paint.
        if (this.itemPanel == null || !this.itemPanel.handleTouch(event)) {
            if (this.currentState == 1) {
                this.optionMenu.onPointer(event);
            } else if (this.currentState == 2) {
                if ((this.confirmButton == null || !this.confirmButton.handleTouch(event)) && (this.cancelButton == null || !this.cancelButton.handleTouch(event))) {
                    this.qualityChooser.onTouch(event);
                }

            } else {
                if (this.memberList == null || !this.memberList.handleInput(event)) {
                    if (this.distributeButton == null || !this.distributeButton.handleTouch(event)) {
                        if (this.copyResetButton == null || !this.copyResetButton.handleTouch(event)) {
                            if (this.summonAllButton != null) {
                                this.summonAllButton.handleTouch(event);
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * info[0] is the element kind and info[1] the slot: kind 2 slot 1 draws an icon, and kind 3
     * slots 5, 6 and 7 host the distribute, reset and summon-all buttons.
     */
    public final void drawItem(Graphics graphics, short x, short y, short dx, short dy, int[] info) {
        if (graphics != null) {
            int drawX = x + dx;
            int drawY = y + dy;
            NamedRef leader;
            if (info[0] == 2) {
                if (info[1] == 1) {
                    UiHelper.drawIcon(graphics, drawX, drawY);
                }
            } else if (info[0] == 3) {
                if (info[1] == 5) {
                    if (this.team != null) {
                        if (this.distributeButton == null) {
                            this.distributeButton = new ImageButton("分配方式", drawX, drawY, (byte)1);
                            this.distributeButton.setListener(this);
                        } else {
                            this.distributeButton.paint(graphics);
                        }
                    }
                } else if (info[1] == 6) {
                    // The reset button shows when there is no team or this player is the leader;
                    // unlike distribute, it is painted on the frame it is created.
                    if (this.team == null || (leader = this.team.getLeader()).entry.getId() == GameContext.getInstance().getId()) {
                        if (this.copyResetButton == null) {
                            this.copyResetButton = new ImageButton("重置副本", drawX, drawY, (byte)2);
                            this.copyResetButton.setListener(this);
                        }

                        this.copyResetButton.paint(graphics);
                    }
                } else if (info[1] == 7) {
                    if (this.team != null) {
                        if (this.summonAllButton == null) {
                            this.summonAllButton = new ImageButton("全体召唤", drawX, drawY, (byte)5);
                            this.summonAllButton.setListener(this);
                        }

                        this.summonAllButton.paint(graphics);
                    }
                }
            }

        }
    }

    public final void drawTextBlock(Graphics graphics, String[] lines, short x, short y, short dx, short dy, short width, short height, int textColor, int shadowColor, int anchor, int spacing, int[] info) {
        if (graphics != null) {
            // Only the element tagged 1/1 is drawn, using the first line alone.
            if (info[0] == 1 && info[1] == 1) {
                UiHelper.drawTextWithStyle(graphics, lines[0], x + dx, y + dy, 4);
            }

        }
    }

    public final void drawItemExt(Graphics graphics, short x, short y, short dx, short dy, short width, short height, int[] info) {
        if (graphics != null) {
            int drawX = x + dx;
            int drawY = y + dy;
            short itemWidth = width;
            short itemHeight = height;
            switch (info[0]) {
                case 1:
                    if (info[1] == 0) {
                        UiHelper.drawFrame(graphics, drawX, drawY, itemWidth, itemHeight, 0);
                    }
                    break;
                case 2:
                    UiHelper.drawHorizontalTrack(graphics, drawX, drawY, itemWidth);
                    break;
                case 3:
                    UiHelper.drawFrame(graphics, drawX, drawY, itemWidth, itemHeight, 1);
                    break;
                case 5:
                    if (info[1] == 0) {
                        // With no team or only one member, a notice replaces the list and no
                        // PlayerListView is created.
                        if (this.team == null || this.team.getCount() <= 1) {
                            graphics.setColor(15198183);
                            graphics.drawString("您还没有队伍", drawX, drawY, 20);
                            return;
                        }

                        if (this.memberList == null) {
                            // The list keeps the team reference, so later roster changes come
                            // through without rebuilding it.
                            this.memberList = new PlayerListView(this.team, drawX, drawY, itemWidth, itemHeight, 1);
                            this.memberList.setListener(this);
                            this.memberList.setState((byte)1);
                        } else {
                            this.memberList.paint(graphics);
                        }
                    }
                    break;
                case 30:
                    if (this.itemPanel == null) {
                        this.itemPanel = new CloseButton(x + dx, y + dy, (byte)30);
                        this.itemPanel.setListener(this);
                    }

                    this.itemPanel.paint(graphics);
            }

        }
    }

    /**
     * Dialog id 1 is the leave-team confirmation: yes sends message 9218 with an empty payload and
     * this player's id as sequence, then switches the map scene to 0; cancel returns to state 0.
     */
    public final void onResult(boolean confirmed, boolean cancelled, byte dialogId) {
        PacketReader packet;
        switch (dialogId) {
            case 1:
                if (confirmed) {
                    packet = new PacketReader();
                    packet.setSequence(GameContext.getInstance().getId());
                    packet.setMsgType((short)9218);
                    packet.setPayloadSize((short)0);
                    NetworkThread.enqueue(packet);
                    com.evrabex.king.Control.ActionController.getMapScene().changeTo(0);
                } else if (cancelled) {
                    this.currentState = 0;
                }
                break;
            case 2:
                if (confirmed) {
                    // Roll types 0 to 2 answer the server directly; type 3 opens a MapScreen4 with
                    // id 1 instead; other types do nothing.
                    if (this.rollType == 0 || this.rollType == 1 || this.rollType == 2) {
                        int targetId = 0;
                        // Levels 0 and 1 send the selected member's id as target; any higher level
                        // sends 0, so level 2 yields target 0.
                        if (this.rollLevel <= 1) {
                            NamedRef selected = this.memberList.getSelectedSkill();
                            targetId = selected.entry.getId();
                        }

                        NetSender.sendRoll(this.rollType, this.rollLevel, this.rollValue, targetId);
                        PanelRegistry.getCanvas().showWaiting();
                    } else if (this.rollType == 3) {
                        MapScreen4 screen = new MapScreen4(this, (byte)1);
                        com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(screen);
                    }
                }
        }

    }

    /**
     * Ids 1 to 5 come from the distribute, reset, confirm, cancel and summon-all buttons, and 30
     * from the close button.
     */
    public final void onAction(byte actionId) {
        int playerId = GameContext.getInstance().getId();
        switch (actionId) {
            case 1:
                this.setState(2);
                return;
            case 2:
                NetSender.sendResetInstance();
                PanelRegistry.getCanvas().showWaiting();
                return;
            case 3:
                NamedRef leader = this.team.getLeader();
                if (leader.entry.getId() == playerId) {
                    // Adds back the offset reload subtracts, so row 1 sends quality 3; only the
                    // leader's choice is sent before returning to state 0.
                    NetSender.sendLootQuality((short)(byte)(this.qualityChooser.getSelectedRow() + 2));
                    PanelRegistry.getCanvas().showWaiting();
                    this.setState(0);
                }
                break;
            case 4:
                this.setState(0);
                break;
            case 5:
                NetSender.sendSummon(2);
                PanelRegistry.getCanvas().showWaiting();
                break;
            case 10:
                PanelRegistry.getCanvas().changeTo(0);
                break;
            case 30:
                this.reconnect();
            default:
                break;
        }

    }

    /**
     * List id 1 is handled as a member list event, id 2 as a popup menu event.
     */
    public final void onAction(PointerState event, byte listId, int flags) {
        int index;
        MessageDialog dialog;
        ReviveMenu prompt;
        NamedRef member;
        switch (listId) {
            case 1:
                // Opens the menu only when bit 4 is set and bit 32 is clear: flags 4 opens it, 36
                // does not.
                if ((flags & 32) == 0 && (flags & 4) != 0) {
                    this.showTeamMenu();
                }
                break;
            case 2:
                if ((flags & 2) != 0) {
                    // The chosen entry is identified by its text, since the menu holds different
                    // subsets of optionLabels.
                    index = this.optionMenu.selectedIndex;
                    String option;
                    if ((option = this.optionMenu.items[index]).equals(this.optionLabels[0])) {
                        this.currentState = 0;
                        // The member is taken from the team's member vector at the list's selected
                        // slot, not from getSelectedSkill.
                        member = (NamedRef)GameContext.getInstance().getTeam().getMembers().elementAt(this.memberList.getSelectedSlot());
                        ChatScreen chat = ChatScreen.getInstance();
                        int memberId = member.entry.getId();
                        chat.openPrivateChat(memberId, member.entry.name);
                    } else if (option.equals(this.optionLabels[1])) {
                        member = (NamedRef)GameContext.getInstance().getTeam().getMembers().elementAt(this.memberList.getSelectedSlot());
                        NetSender.sendPromote(member.entry.getId());
                        this.currentState = 0;
                        PanelRegistry.getCanvas().showWaiting();
                    } else if (option.equals(this.optionLabels[2])) {
                        member = (NamedRef)GameContext.getInstance().getTeam().getMembers().elementAt(this.memberList.getSelectedSlot());
                        NetSender.sendKick(member.entry.getId());
                        PanelRegistry.getCanvas().showWaiting();
                    } else if (option.equals(this.optionLabels[3])) {
                        PanelRegistry.getCanvas().showMessage("此功能尚未开放");
                    } else if (option.equals(this.optionLabels[4])) {
                        member = (NamedRef)GameContext.getInstance().getTeam().getMembers().elementAt(this.memberList.getSelectedSlot());
                        NetSender.sendFriendRequest(member.entry.getId(), (byte)0);
                        PanelRegistry.getCanvas().showWaiting();
                    } else if (option.equals(this.optionLabels[5])) {
                        member = (NamedRef)GameContext.getInstance().getTeam().getMembers().elementAt(this.memberList.getSelectedSlot());
                        Card target = member.entry;
                        GameContext context = GameContext.getInstance();
                        // The trade request is built from the map fields of the member and of this
                        // player, not from ids.
                        NetSender.sendTradeRequest(target.map, context.map);
                        this.currentState = 0;
                        PanelRegistry.getCanvas().showMessage("交易邀请已发送");
                    } else if (option.equals(this.optionLabels[6])) {
                        member = (NamedRef)GameContext.getInstance().getTeam().getMembers().elementAt(this.memberList.getSelectedSlot());
                        NetSender.sendViewPlayer(member.entry.getId());
                        this.currentState = 0;
                        PanelRegistry.getCanvas().showWaiting();
                    } else if (option.equals(this.optionLabels[7])) {
                        // Leaving the team goes through a confirmation prompt with dialog id 1,
                        // answered in onResult.
                        dialog = new MessageDialog("你确定要退出队伍吗?", true, true);
                        prompt = new ReviveMenu(this, dialog, (byte)1);
                        com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(prompt);
                    } else if (option.equals(this.optionLabels[8])) {
                        NetSender.sendResetInstance();
                        this.currentState = 0;
                        PanelRegistry.getCanvas().showWaiting();
                    } else if (option.equals(this.optionLabels[9])) {
                        this.currentState = 0;
                    } else if (option.equals(this.optionLabels[10])) {
                        NetSender.sendSummon(1);
                        PanelRegistry.getCanvas().showWaiting();
                    } else if (option.equals(this.optionLabels[11])) {
                        this.memberList.getSelectedSlot();
                        this.currentState = 0;
                    }
                } else {
                    // Any menu event without bit 2 closes the menu; the switch then falls through
                    // to the empty cases 3 and 4.
                    this.currentState = 0;
                }
            case 3:
            case 4:
        }

    }
}
