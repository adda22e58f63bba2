/*
 * Chat log screen whose page is kept in currentState: 0 shows the chat panel and input bar, 1 an
 * action menu for a selected message, 2 an item tooltip, 3 a channel picker and 4 the input
 * history. reload builds the widget each page needs, and paint and onKey read the same page number
 * to draw and route input. While their flags are set, a channel overlay or a mail overlay is
 * painted on top and receives all key and pointer input. Relation, team-invite, profile and
 * item-view requests go out through NetSender with a waiting indicator, and item-view replies
 * return through onPacket.
 */
package unnamed;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.MapScene;

import javax.microedition.lcdui.Graphics;

public final class ChatLogScreen extends MenuScreen implements SelectListener,
        ChangeListener, ActionListener {

    private ChatPanel chatPanel;
    private ChatInputBox inputBox;
    private ChoiceList actionMenu;
    private ChoiceList quickMenu;
    private ChoiceList channelMenu;
    private ChoiceList historyMenu;
    /**
     * Static, so the chosen tab survives across instances and is restored by reload through
     * selectTab.
     */
    private static int selectedTab = 0;
    private ClassInfo itemInfo;
    private RichTextView tooltipView;
    /**
     * 0 means the input bar has focus and 1 the message list; every tab change resets it to 0.
     */
    private int focusArea;
    private String quickOptions[] = {"快捷聊天", "清空屏幕", "输入"};
    /**
     * Labels for page 1; performAction dispatches on the label text, so insertion position only
     * changes display order.
     */
    private String actionOptions[];
    private static int savedScreenId = 0;
    private boolean channelOpen;
    private ChannelScreen channelScreen;
    private boolean mailOpen;
    private MailScreen mailScreen;

    public ChatLogScreen() {
        // State 37 is the one key 6 switches the map scene to; entering while it is current
        // restores the state saved by an earlier entry, otherwise the current state is saved for
        // later.
        if (ActionController.mapScene.currentState != 37) {
            savedScreenId = ActionController.mapScene.currentState;
        } else {
            ActionController.mapScene.currentState = savedScreenId;
        }

        channelMenu = new ChoiceList();
        // Built before reload because key 6 and onAction type 5 read its labels by
        // inputBox.anchorX.
        channelMenu.setItemsAt(new String[]{"地图", "国家", "私聊", "队伍", "军团", "全服"}, 1, 157);
        reload();
        focusArea = 0;
        // inputBox is fetched in reload's page-0 branch, so this line relies on that branch having
        // run.
        inputBox.anchorY = 0;
    }

    /**
     * Pages 1 and 4 get a new menu on each call, and page 2 a new tooltip when itemInfo is set.
     * Page 0 fetches the shared chat panel and input box only once but re-attaches this screen as
     * their listener every time.
     */
    public final void reload() {
        switch (currentState) {
            case 0:
                if (quickMenu == null) {
                    quickMenu = new ChoiceList();
                    quickMenu.setItems(quickOptions);
                }

                ActionController.getMapScene();

                if (chatPanel == null) {
                    chatPanel = ChatPanel.getInstance();
                    chatPanel.setActive(true);
                    chatPanel.setFilter(this);
                }

                if (inputBox == null) {
                    inputBox = ChatInputBox.getInstance();
                    inputBox.setListener(this);
                }

                chatPanel.setListener(this);
                chatPanel.selectTab(selectedTab);
                chatPanel.setCallback(this);
                break;
            case 1:
                // Built from actionOptions, which buildActionMenu or the own-message branch of key
                // 5 must set before page 1 is shown.
                actionMenu = new ChoiceList();
                actionMenu.setListener((SelectListener) this);
                actionMenu.setMode((byte) 2);
                actionMenu.setItemsAt(actionOptions, 0, 0);
                break;
            case 2:
                // itemInfo is filled by the item-view reply in onPacket; until then no tooltip is
                // built here.
                if (itemInfo != null) {
                    tooltipView = UiHelper.buildEquipTooltip(itemInfo, true);
                }
                break;
            case 3:
                break;
            case 4:
                historyMenu = new ChoiceList();
                // Centred horizontally and raised one row per history entry; with screen height
                // 320, font height 16 and 3 entries, y = 320 - 35 - 18 * 3 = 231.
                historyMenu.setItemsAt(ChatInputBox.getHistoryNames(), GameConfig.screenWidth >> 1, GameConfig.screenHeight - 35 - (TextUtil.font.getHeight() + 2) * ChatInputBox.getHistoryCount());
                break;
        }

    }

    public final void paint(Graphics g) {
        // The chat panel is drawn under every page, and an open overlay is drawn last so it covers
        // both.
        chatPanel.drawPanel(g);
        switch (currentState) {
            case 0:
                SessionState.getInstance().setChannel(415);
                break;
            case 1:
                actionMenu.paint(g);
                break;
            case 2:
                tooltipView.paint(g);
                break;
            case 3:
                channelMenu.paint(g);
                break;
            case 4:
                historyMenu.paint(g);
        }

        if (channelOpen) {
            if (null != channelScreen) {
                channelScreen.paint(g);
            }
        } else if (mailOpen && null != mailScreen) {
            mailScreen.paint(g);
        }

    }

    public final void tick() {
        super.tick();
        ChatScreen.getInstance().tick();
    }

    public final void onKey(int key) {
        // An open overlay gets the key first; only an unhandled -22 closes it, and no key reaches
        // the page handling while it is open.
        if (channelOpen) {
            if (channelScreen == null || channelScreen.handleKey(key) || key != -22) {
                return;
            }

            channelScreen = null;
            channelOpen = false;
        } else if (mailOpen) {
            if (mailScreen == null || mailScreen.handleKey(key) || key != -22) {
                return;
            }

            mailScreen = null;
            mailOpen = false;
        } else {
            int code;
            switch (currentState) {
                case 0:
                    switch (key) {
                        case -22:
                            reconnect();
                            break;
                        case 0:
                            // The first press moves focus from the input bar to the last message
                            // and makes the tabs focusable; later presses step back through the
                            // messages.
                            if (focusArea == 1) {
                                chatPanel.selectPrevious();
                            } else {
                                focusArea = 1;
                                inputBox.anchorY = 3;
                                chatPanel.selectLast();
                                chatPanel.tabs.setFocusable(true);
                            }
                            break;
                        case 1:
                            chatPanel.resetTab();
                            selectedTab = chatPanel.getTab();
                            focusArea = 0;
                            inputBox.anchorY = 0;
                            break;
                        case 2:
                            // When selectNext returns false, focus drops back to the input bar.
                            if (focusArea == 1 && !chatPanel.selectNext()) {
                                focusArea = 0;
                                inputBox.anchorY = 0;
                            }
                            break;
                        case 3:
                            chatPanel.cycleTab();
                            selectedTab = chatPanel.getTab();
                            focusArea = 0;
                            inputBox.anchorY = 0;
                            break;
                        case 5:
                            // In the input bar anchorY picks the row: 2 opens the history page, or
                            // insert mode when there is no history, 1 opens the channel picker,
                            // and 0 calls openPrivateChat when channel index anchorX is 2,
                            // otherwise selectChannel with that index.
                            if (focusArea == 0) {
                                if (inputBox.anchorY == 2) {
                                    if (ChatInputBox.hasHistory()) {
                                        setPage(4);
                                    } else {
                                        ChatScreen.getInstance().showInsertMode();
                                    }
                                } else if (inputBox.anchorY == 1) {
                                    setPage(3);
                                } else if (inputBox.anchorY == 0) {
                                    if (inputBox.anchorX == 2) {
                                        ChatScreen.getInstance().openPrivateChat(inputBox.inputId, inputBox.inputText);
                                    } else {
                                        ChatScreen.getInstance().selectChannel(inputBox.anchorX);
                                    }
                                }
                            } else if (focusArea == 1) {
                                MenuEntry message;
                                // startY holds a player id here: a positive id of someone else
                                // gets the full action menu, while the player's own message offers
                                // only the item view, and only when the panel reports a special
                                // id.
                                if ((message = chatPanel.getSelectedMessage()) != null && message.startY > 0 && message.startY != GameContext.getInstance().getId()) {
                                    buildActionMenu();
                                    setPage(1);
                                } else if (message != null && message.startY > 0 && message.startY == GameContext.getInstance().getId()) {
                                    if (chatPanel.hasSpecialId()) {
                                        actionOptions = new String[]{"查看物品"};
                                    } else {
                                        actionOptions = null;
                                    }

                                    if (actionOptions != null) {
                                        setPage(1);
                                    }
                                }
                            }
                            break;
                        case 6:
                            // Maps the chosen channel's label to ChatScreen.channelType before
                            // switching the map scene to state 37.
                            ChatScreen.channelType = UiHelper.getEquipFlagByName(channelMenu.items[inputBox.anchorX]);
                            ActionController.getMapScene().changeTo(37);
                            break;
                        case 7:
                            // Clears the static message list and this panel's visible list, then
                            // rebuilds the panel from the empty lists.
                            ChatPanel.messages.removeAllElements();
                            chatPanel.visible.removeAllElements();
                            chatPanel.rebuild();
                            break;
                        case 8:
                            if (inputBox.anchorX == 2) {
                                ChatScreen.getInstance().openPrivateChat(inputBox.inputId, inputBox.inputText);
                            } else {
                                ChatScreen.getInstance().selectChannel(inputBox.anchorX);
                            }
                    }
                    break;
                case 1:
                    // When syncSelection returns true the key is treated as the confirm code 5;
                    // pages 3 and 4 do the same.
                    code = actionMenu.syncSelection(key) ? 5 : key;
                    switch (code) {
                        case -22:
                            setPage(0);
                            break;
                        case 5:
                            performAction();
                            break;
                    }
                    break;
                case 2:
                    switch (key) {
                        case -22:
                        case 5:
                            setPage(0);
                            break;
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            tooltipView.navigate(key);
                            break;
                        default:
                    }
                    break;
                case 3:
                    code = channelMenu.syncSelection(key) ? 5 : key;
                    switch (code) {
                        case -22:
                            setPage(0);
                            break;
                        case 5:
                            setPage(0);
                            // The confirmed index becomes the channel index that the send paths
                            // read from anchorX.
                            inputBox.anchorX = channelMenu.selectedIndex;
                    }
                    break;
                case 4:
                    code = historyMenu.syncSelection(key) ? 5 : key;
                    switch (code) {
                        case -22:
                            setPage(0);
                            break;
                        case 5:
                            setPage(0);
                            // The last history entry opens insert mode and any other copies its
                            // text into the input box; with 4 items, index 3 opens insert mode and
                            // index 1 copies that entry.
                            if (historyMenu.selectedIndex != historyMenu.items.length - 1) {
                                inputBox.inputText = historyMenu.items[historyMenu.selectedIndex];
                                return;
                            }

                            ChatScreen.getInstance().showInsertMode();
                    }
            }

        }
    }

    private void setPage(int page) {
        setState(page);
    }

    /**
     * Dispatches on the selected option's label; each network request is followed by the waiting
     * indicator, and the target id is startY of the selected message.
     */
    private void performAction() {
        MenuEntry message = chatPanel.getSelectedMessage();
        if (actionOptions[actionMenu.selectedIndex].equals("发送密语")) {
            ChatScreen.getInstance().openPrivateChat(message.startY, message.label);
            return;
        }
        if (actionOptions[actionMenu.selectedIndex].equals("邀请组队")) {
            NetSender.sendTeamInvite(message.startY);
            PanelRegistry.getCanvas().showWaiting();
            return;
        }
        if (actionOptions[actionMenu.selectedIndex].equals("添加屏蔽")) {
            NetSender.sendRelation(message.startY, (byte) 1);
            PanelRegistry.getCanvas().showWaiting();
            return;
        }
        if (actionOptions[actionMenu.selectedIndex].equals("添加好友")) {
            NetSender.sendRelation(message.startY, (byte) 0);
            PanelRegistry.getCanvas().showWaiting();
            return;
        }
        if (actionOptions[actionMenu.selectedIndex].equals("查看资料")) {
            NetSender.sendViewProfile(message.startY);
            PanelRegistry.getCanvas().showWaiting();
            return;
        }
        if (actionOptions[actionMenu.selectedIndex].equals("查看物品")) {
            MenuEntry selected = chatPanel.getSelectedMessage();
            String tooltip = selected.tooltip;
            String id = getAttribute(tooltip, "id");
            // Only a tooltip whose id attribute is 255 leads to a request, with the value after
            // that id turned into an ObjectId through encodeIdPair; any other id shows a message
            // instead.
            if ("255".equals(id)) {
                String attribute = RichTextView.getAttributeAfterId(tooltip, id);
                ObjectId request = new ObjectId(UiHelper.encodeIdPair(attribute));
                NetSender.sendViewItem(selected.startY, request);
                PanelRegistry.getCanvas().showWaiting();
                return;
            }
            PanelRegistry.getCanvas().showMessage("无法查看物品");
            return;
        }
        if (actionOptions[actionMenu.selectedIndex].equals("取消")) {
            setPage(0);
        }
    }

    // Reads the value after "key=" up to a space, '>', full-width space or '|'.
    private static String getAttribute(String text, String key) {
        // The whole text is lower-cased first, so both key matching and the returned value are
        // lower case.
        text = text.toLowerCase();
        int tagIndex = text.indexOf("<");
        if (text.indexOf(key) >= 0) {
            // Returns null when the first '<' lies after the first match of the key, unless that
            // '<' is at index 0.
            if (tagIndex > 0 && tagIndex > text.indexOf(key)) {
                return null;
            } else {
                int equalsIndex = text.indexOf("=", text.indexOf(key));
                String token = "";
                int pos = equalsIndex;
                char ch;

                // Scans forward from the '=', trimming as it goes so leading spaces are skipped;
                // it stops at a delimiter only once some text is collected, and returns null if
                // the text ends first. For "<a id=255 x>" it stops at the space after 255 and
                // returns "255".
                do {
                    ++pos;
                    if (pos > text.length() - 1) {
                        return null;
                    }

                    ch = text.charAt(pos);
                    token = token + ch;
                    token = token.trim();
                } while (ch != 32 && ch != 62 && ch != 12288 && ch != 124 || token.equals(""));

                return text.substring(equalsIndex + 1, pos).trim();
            }
        } else {
            return null;
        }
    }

    public final void onPacket(PacketReader inPacket) {
        switch (inPacket.getMsgType()) {
            // Item-view reply: status 0 decodes the item into itemInfo, queues an info dialog on
            // the map scene and hides the message; status 1 shows a message, and any other status
            // is shown together with its code.
            case 11051:
                byte res = inPacket.getStatus();
                if (res == 0) {
                    itemInfo = PacketDecoder.readClassFile(inPacket);
                    ServerSelectPage equipmentInfoDialog = new ServerSelectPage(itemInfo);
                    ActionController.getMapScene().dialogQueue.push(equipmentInfoDialog);
                    MapScene.hideMessage();
                    return;
                } else if (res == 1) {
                    PanelRegistry.getCanvas().showMessage("您查看的物品已不存在");
                    return;
                } else {
                    PanelRegistry.getCanvas().showMessage("错误" + res);
                    return;
                }
            case 17409:
                // Forwarded only while the channel overlay is open; otherwise this message type is
                // dropped.
                if (channelOpen) {
                    if (channelScreen != null) {
                        channelScreen.onPacket(inPacket);
                    }
                }
                break;
        }

    }

    public final void onPause() {
    }

    private void buildActionMenu() {
        // Starts from four labels and inserts the invite option at index 2 when the player has no
        // team or an empty one, or leads a team of fewer than 5; the item option goes at index 3
        // when the panel reports a special id. Example: no team plus a special id gives six
        // entries, with invite third and item fourth.
        actionOptions = new String[]{"发送密语", "查看资料", "添加好友", "添加屏蔽",};
        if (GameContext.getInstance().getTeam() == null || GameContext.getInstance().getTeam().getCount() == 0) {
            actionOptions = UiHelper.insertString(actionOptions, "邀请组队", 2);
        } else {
            NamedRef leader;
            if (GameContext.getInstance().getId() == (leader = GameContext.getInstance().getTeam().getLeader()).entry.getId() && GameContext.getInstance().getTeam().getCount() < 5) {
                actionOptions = UiHelper.insertString(actionOptions, "邀请组队", 2);
            }
        }

        if (chatPanel.hasSpecialId()) {
            actionOptions = UiHelper.insertString(actionOptions, "查看物品", 3);
        }

    }

    public final void onPointer(PointerState event) {
        if (channelOpen) {
            if (channelScreen != null) {
                channelScreen.onPointer(event);
            }
        } else if (mailOpen) {
            if (mailScreen != null) {
                mailScreen.onPointer(event);
            }
        } else if (2 != currentState) {
            if (currentState == 1) {
                actionMenu.onPointer(event);
            } else {
                // The input box and chat panel get the event first; only an unconsumed press is
                // hit-tested against the tabs.
                if (inputBox.handleTouch(event)) {
                    return;
                }

                if (chatPanel.handleEvent(event)) {
                    return;
                }

                if (!event.pressed) {
                    return;
                }

                int index;
                if ((index = chatPanel.hitIndex(event.startPos[0], event.startPos[1])) < 0) {
                    return;
                }

                // Touching the tab that is already selected changes nothing.
                if (index == chatPanel.getTab()) {
                    return;
                }

                // Same reset as the key-driven tab changes: rebuild, remember the tab and return
                // focus to the input bar.
                chatPanel.tabs.selectIndex((short) index);
                chatPanel.rebuild();
                selectedTab = chatPanel.getTab();
                focusArea = 0;
                inputBox.anchorY = 0;
            }
        }

    }

    /**
     * Kind 1 sends the input as key 8 does, and kind 2 confirms the action menu when bit 2 of i is
     * set or else closes and resets it. Any other kind opens the action menu for another player's
     * message when bit 4 is set and bit 128 is clear.
     */
    public final void onAction(PointerState pointerEvent, byte k, int i) {
        switch (k) {
            case 1:
                focusArea = 0;
                if (inputBox.anchorX == 2) {
                    ChatScreen.getInstance().openPrivateChat(inputBox.inputId, inputBox.inputText);
                } else {
                    ChatScreen.getInstance().selectChannel(inputBox.anchorX);
                }
                break;
            case 2:
                if ((i & 2) != 0) {
                    performAction();
                    break;
                }

                setPage(0);
                actionMenu.reset();
                break;
            default:
                MenuEntry message;
                if ((i & 4) != 0 && (i & 128) == 0 && (message = chatPanel.getSelectedMessage()) != null && message.startY > 0 && message.startY != GameContext.getInstance().getId()) {
                    buildActionMenu();
                    setPage(1);
                }
        }

    }

    /**
     * 1 replies privately, 2 invites to the team, 3 views the profile, 5 opens the mail overlay, 6
     * the channel overlay, and 4 or 30 call reconnect and deactivate the chat panel; other values
     * do nothing. Actions 1 to 3 first check that a message is selected and that its sender id is
     * positive and not the player's own.
     */
    public final void onAction(byte actionType) {
        MenuEntry selectedMessage;
        if (actionType == 1) {
            if ((selectedMessage = chatPanel.getSelectedMessage()) == null) {
                PanelRegistry.getCanvas().showMessage("没有选择聊天记录");
                return;
            }

            if (selectedMessage.startY <= 0) {
                PanelRegistry.getCanvas().showMessage("你不能回复这条消息");
                return;
            }

            if (selectedMessage.startY == GameContext.getInstance().getId()) {
                PanelRegistry.getCanvas().showMessage("你不能和自己聊天");
                return;
            }

            ChatScreen.getInstance().openPrivateChat(selectedMessage.startY, selectedMessage.label);
        } else if (actionType == 2) {
            if ((selectedMessage = chatPanel.getSelectedMessage()) == null) {
                PanelRegistry.getCanvas().showMessage("没有选择聊天记录");
                return;
            }

            if (selectedMessage.startY <= 0) {
                PanelRegistry.getCanvas().showMessage("不能邀请这条聊天消息发布人加入队伍");
                return;
            }

            if (selectedMessage.startY == GameContext.getInstance().getId()) {
                PanelRegistry.getCanvas().showMessage("不能邀请自己加入队伍");
                return;
            }

            // Same team rule as buildActionMenu: anyone without a team may invite, but within a
            // team only the leader, and only below 5 members.
            if (GameContext.getInstance().getTeam() != null && GameContext.getInstance().getTeam().getCount() != 0) {
                NamedRef leader;
                if (GameContext.getInstance().getId() != (leader = GameContext.getInstance().getTeam().getLeader()).entry.getId()) {
                    PanelRegistry.getCanvas().showMessage("你不是队长，无法邀请组队");
                    return;
                } else if (GameContext.getInstance().getTeam().getCount() >= 5) {
                    PanelRegistry.getCanvas().showMessage("队伍已满，无法再加入新的队员");
                    return;
                } else {
                    NetSender.sendTeamInvite(selectedMessage.startY);
                    PanelRegistry.getCanvas().showWaiting();
                    return;
                }
            } else {
                NetSender.sendTeamInvite(selectedMessage.startY);
                PanelRegistry.getCanvas().showWaiting();
            }
        } else if (actionType == 3) {
            if ((selectedMessage = chatPanel.getSelectedMessage()) == null) {
                PanelRegistry.getCanvas().showMessage("没有选择聊天记录");
                return;
            }

            if (selectedMessage.startY == GameContext.getInstance().getId()) {
                PanelRegistry.getCanvas().showMessage("不能查看自己的信息");
                return;
            }

            if (selectedMessage.startY <= 0) {
                PanelRegistry.getCanvas().showMessage("无法查看这条聊天消息发布人的资料");
                return;
            }

            NetSender.sendViewProfile(selectedMessage.startY);
            PanelRegistry.getCanvas().showWaiting();
        } else if (actionType != 4 && actionType != 30) {
            if (actionType == 5) {
                // Sets the channel type from the chosen channel label before opening the mail
                // overlay, as key 6 does before switching scene.
                ChatScreen.channelType = UiHelper.getEquipFlagByName(channelMenu.items[inputBox.anchorX]);
                mailScreen = new MailScreen(this);
                mailScreen.setListener(this);
                mailOpen = true;
            } else if (actionType == 6) {
                channelScreen = new ChannelScreen(this);
                channelScreen.setListener(this);
                channelOpen = true;
            }
        } else {
            reconnect();
            chatPanel.setActive(false);
        }

    }

    /**
     * 1 requests the item view for the selected message's tooltip id, 2 closes the mail overlay
     * and 3 closes the channel overlay.
     */
    public final void onIndexChanged(int i) {
        String id;
        String attribute;
        MenuEntry message;
        switch (i) {
            case 1:
                message = chatPanel.getSelectedMessage();
                id = getAttribute(message.tooltip, "id");
                attribute = RichTextView.getAttributeAfterId(message.tooltip, id);
                NetSender.sendViewItem(message.startY, new ObjectId(UiHelper.encodeIdPair(attribute)));
                PanelRegistry.getCanvas().showWaiting();
                break;
            case 2:
                mailScreen = null;
                mailOpen = false;
                break;
            case 3:
                channelScreen = null;
                channelOpen = false;
        }

    }
}
