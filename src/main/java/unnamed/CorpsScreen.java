/*
 * Drives the legion (军团) menu. It asks the server for the player's legion info, then builds a menu
 * whose options depend on membership and position. It moves between numbered states for the main
 * menu, the name-entry form, the legion list and a detail card. User input arrives through onKey,
 * onPointer, commandAction and showText, which sends requests with NetSender behind a waiting
 * indicator. Server replies come back through onPacket, which updates GameContext's legion record
 * and switches state; the navigator receives this screen whenever the user leaves.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class CorpsScreen extends MenuScreen implements CommandListener,
        StringListener, DialogCallback {
    /**
     * Receives this screen when the user exits or when the initial info request fails.
     */
    private Consumer navigator;
    private String corpsName;
    private ButtonList corpsMenu;
    private ChoiceList memberMenu;
    /**
     * List panel shown in state 3; created on demand and reused by later list replies while it is
     * non-null.
     */
    private CountryListPanel joinPanel;
    /**
     * Detail card built on the first detail reply and kept for later ones.
     */
    private ApplyScreen corpsInfoView;

    /**
     * Starts in state 1, so paint draws nothing until the 14341 reply either sets the name and
     * moves to the main menu or hands the screen back to the navigator.
     */
    public CorpsScreen(Consumer callback, final ObjectId request) {
        this.navigator = callback;
        this.session = request;
        this.currentState = 1;
        NetSender.requestCorpsInfo(request);
        PanelRegistry.getCanvas().showWaiting();
        reload();
    }

    /**
     * Without a legion the player may create or join. A member whose position MessageData.isZero
     * reports as zero gets details and disband, and any other member gets only details. An exit
     * row always comes last, so two labels give three rows. The ButtonList is built only while
     * corpsMenu is null, which is why the create and disband replies null it before calling here.
     */
    private void initCorpsMenu() {
        String[] labels;
        if (!GameContext.getInstance().hasLegion()) {
            labels = new String[]{"建立军团", "加入军团"};
        } else if (MessageData.isZero(GameContext.getInstance().legion.position, (byte) 0)) {
            labels = new String[]{"查看详情", "解散军团"};
        } else {
            labels = new String[]{"查看详情"};
        }

        this.menuItems = new MenuRow[labels.length + 1];
        for (int i = 0; i < this.menuItems.length - 1; ++i) {
            this.menuItems[i] = new ChatLine(labels[i], (byte) -1, this);
        }

        this.menuItems[this.menuItems.length - 1] = new ChatLine("退出", (byte) -1, this);

        if (corpsMenu == null) {
            corpsMenu = new ButtonList(corpsName, menuItems, null);
        }
    }

    /**
     * State 1, the initial wait, has no constant; reload does no setup for it.
     */
    private static final int STATE_MAIN = 0;
    private static final int STATE_CREATE = 2;
    private static final int STATE_LIST = 3;
    private static final int STATE_DETAIL = 7;
    private static final int STATE_APPLY = 8;
    private static final int STATE_MEMBERS = 9;

    private short panelWidth = 200;
    private short panelHeight = 250;
    /**
     * Shift binds looser than minus, so this is (posX - 200) / 2: with posX 240 the panel starts
     * at 20. panelY is centred the same way.
     */
    private short panelX = (short) (GameConfig.posX - panelWidth >> 1);
    private short panelY = (short) (GameConfig.posY - panelHeight >> 1);
    private TextField corpsNameField;
    private MapRenderer imageSet;
    private MenuRow[] menuItems;
    private ObjectId session;

    /**
     * Reloads the image set on every call, then prepares whatever the current state needs. The
     * create state builds a fresh name form with this screen as its command listener.
     */
    public final void reload() {
        imageSet = new MapRenderer("mf", "126.mf");
        switch (currentState) {
            case STATE_MAIN:
                initCorpsMenu();
                break;
            case STATE_CREATE: {
                // The field is limited to 12 characters, and commandAction separately limits the
                // name's byte length.
                this.corpsNameField = new TextField("请输入军团名称：", "", 12, 0);
                StringItem item = new StringItem("", "军团名称最多为6个汉字或12个字母");
                CommandForm form = com.evrabex.king.Control.GameLoop.createMenu();
                form.append(this.corpsNameField);
                form.append(item);
                form.setCommandListener(this);
            }
            break;
            case STATE_APPLY:
                break;
            case STATE_LIST: {
                break;
            }
            case STATE_DETAIL:
                break;
            case STATE_MEMBERS: {
                // Members already in a legion are offered only details; others may also apply to
                // join.
                memberMenu = new ChoiceList();
                String[] items;
                if (GameContext.getInstance().hasLegion()) {
                    items = new String[]{"查看详情"};
                } else {
                    items = new String[]{"查看详情", "申请加入"};
                }
                // The row offset is multiplied by zero, so the choices sit 20 below the panel top
                // and are centred horizontally on the panel.
                int y = this.panelY + 0 * TextUtil.font.getHeight() + 20;
                int x = panelX + panelWidth / 2;
                memberMenu.setItemsAt(items, x, y);
                break;
            }
        }
    }

    /**
     * In the main menu, keys 0 and 2 move the selection, 5 activates it and -22 leaves the screen.
     * In the list, -22 returns to the main menu and every other key goes to the list panel.
     */
    public final void onKey(final int keyCode) {
        switch (currentState) {
            case STATE_MAIN:
                switch (keyCode) {
                    case 5:
                        corpsMenu.activateSelected();
                        break;
                    case -22:
                        navigator.accept(this);
                        break;
                    case 0:
                        corpsMenu.selectPrevious();
                        break;
                    case 2:
                        corpsMenu.selectNext();
                        break;
                }
                break;
            case STATE_LIST: {
                if (-22 == keyCode) {
                    setState(0);
                } else {
                    joinPanel.onTabSelected(keyCode);
                }
                break;
            }
            case STATE_DETAIL: {
                RichTextView richTextView = null;
                switch (keyCode) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        richTextView.navigate(keyCode);
                        return;
                    // These keys return to whichever state was active before this one.
                    case 5:
                    case -21:
                    case -22:
                        setState(previousState);
                        return;
                }
                break;
            }
            case STATE_APPLY: {
                switch (keyCode) {
                    case -22:
                    case -21:
                    case 5:
                        setState(previousState);
                        break;
                }
                break;
            }
        }
    }

    /**
     * Replies are dispatched by message type. Each read must follow the packet's field order,
     * because the reader is consumed in sequence.
     */
    public final void onPacket(final PacketReader melt) {
        int msgType = melt.getMsgType();
        byte status = 0;
        switch (msgType) {
            // Create-legion reply: on status 0 the new legion's id, leader name and permission
            // byte are stored and the menu is rebuilt. Other codes map to hints: 1 no permission,
            // 2 already in a legion, 3 not enough funds, 4 level too low, 6 name taken, 7 illegal
            // characters; 5 and any other code show a generic failure.
            case 14337: {
                com.evrabex.king.Control.MapScene.hideMessage();
                switch (status = melt.getStatus()) {
                    case 0:
                        PanelRegistry.getCanvas().showHint("军团建立成功");
                        GameContext.getInstance().legion.id = PacketDecoder.readBlock8(melt);


                        GameContext.getInstance().legion.leaderName = melt.readString();
                        GameContext.getInstance().legion.permissions = melt.readByte();


                        // Dropping the old menu lets initCorpsMenu rebuild it with the member
                        // options.
                        corpsMenu = null;
                        initCorpsMenu();
                        break;
                    default: {
                        if ((status = melt.getStatus()) == 0) {
                            PanelRegistry.getCanvas().showHint("军团建立成功");
                        } else if (status == 1) {
                            PanelRegistry.getCanvas().showHint("不具备创建军团权限");
                        } else if (status == 2) {
                            PanelRegistry.getCanvas().showHint("你已经在一个军团");
                        } else if (status == 3) {
                            PanelRegistry.getCanvas().showHint("资费不足");
                        } else if (status == 4) {
                            PanelRegistry.getCanvas().showHint("等级不够");
                        } else if (status == 5) {
                            PanelRegistry.getCanvas().showHint("创建军团失败");
                        } else if (status == 6) {
                            PanelRegistry.getCanvas().showHint("军团名已被占用");
                        } else if (status == 7) {
                            PanelRegistry.getCanvas().showHint("军团名包含非法字符");
                        } else {
                            PanelRegistry.getCanvas().showHint("创建军团失败");
                        }
                    }
                    break;
                }
                break;
            }
            // Legion list reply: feeds the packet to the list panel, refreshes it and switches to
            // the list state.
            case 14339: {
                com.evrabex.king.Control.MapScene.hideMessage();

                if (this.joinPanel == null) {
                    this.joinPanel = new CountryListPanel(this.imageSet, session, this);
                }
                this.joinPanel.onPacket(melt);
                this.joinPanel.reload();
                setState(3);
                break;
            }
            // Reply to the constructor's info request. The name read here becomes the menu title
            // when the menu is first built.
            case 14341: {
                status = melt.getStatus();
                if (status == 0) {
                    this.corpsName = melt.readString();
                    this.setState(0);
                } else {
                    this.navigator.accept(this);
                }
                com.evrabex.king.Control.MapScene.hideMessage();
                break;
            }
            // Disband reply: status 0 clears the local legion record, so the rebuilt menu falls
            // back to the create and join options. Status 1 means not in a legion, 2 means not the
            // leader, and any other code is shown with its number.
            case 14345: {
                com.evrabex.king.Control.MapScene.hideMessage();
                switch (status = melt.getStatus()) {
                    case 0:
                        PanelRegistry.getCanvas().showHint("解散成功");
                        GameContext.getInstance().legion.id = null;
                        GameContext.getInstance().legion.permissions = 0;
                        GameContext.getInstance().legion.leaderName = null;
                        this.corpsMenu = null;
                        initCorpsMenu();
                        break;
                    case 1:
                        PanelRegistry.getCanvas().showHint("你不在任何军团");
                        break;
                    case 2:
                        PanelRegistry.getCanvas().showHint("你不是军团长");
                        break;
                    default:
                        PanelRegistry.getCanvas().showHint("其它错误" + status);
                        break;
                }

                break;
            }
            // Detail reply: fields are read in the order id, name, level, member count, member
            // limit, description, then placed on the shared card's apply panel. The member id
            // becomes the card's pending target, and a nonzero status leaves the card unchanged.
            case 14375: {
                com.evrabex.king.Control.MapScene.hideMessage();
                if (melt.getStatus() == 0) {
                    final ClanMember member = new ClanMember();
                    member.setId(PacketDecoder.readBlock8(melt));
                    member.setName(melt.readString());
                    member.setLevel(melt.readShort());
                    member.setMemberCount(melt.readShort());
                    member.setMemberLimit(melt.readShort());
                    member.setDescription(melt.readString());
                    final ClanMember builtMember = member;
                    if (this.corpsInfoView == null) {
                        this.corpsInfoView = new ApplyScreen(imageSet, session);
                    }
                    final ApplyScreen screen = this.corpsInfoView;
                    final ClanMember memberRef = builtMember;
                    final ApplyScreen screenRef = screen;
                    final ClanPanel applyMenu = screen.applyMenu;
                    final ClanMember shownMember = memberRef;
                    final ClanPanel panel = applyMenu;
                    panel.member = shownMember;
                    // Any previous text scroller is dropped along with the previous member.
                    panel.textScroller = null;
                    screenRef.pendingTarget = shownMember.getId();
                }
                break;
            }
        }
    }

    /**
     * Painting order matters here: the list is drawn before the card so that the card lies on top
     * of it.
     */
    public final void paint(final Graphics graphics) {
        if (currentState == 1) {
            return;
        }
        switch (currentState) {
            case 3:
                this.joinPanel.paint(graphics);
                if (this.corpsInfoView != null) {
                    final ApplyScreen screen = this.corpsInfoView;
                    final Graphics graphics2 = graphics;
                    final ApplyScreen screenRef = screen;
                    final ScrollableMenu infoPanel;
                    // The card body is drawn only while the card's info panel has entry 0
                    // selected.
                    if ((infoPanel = screen.infoPanel).selected == 0) {
                        final ApplyScreen shownScreen = screenRef;
                        final Graphics graphics3 = graphics2;
                        final ClanPanel applyMenu;
                        (applyMenu = shownScreen.applyMenu).loader.render(graphics3, applyMenu, applyMenu.scriptState);
                    }
                }
                break;
            default:
                break;
        }
        switch (currentState) {
            case 0:
                corpsMenu.paintList(graphics);
                break;
        }
    }

    /**
     * Only the name-entry state reacts to commands. OK validates the trimmed name, sends it and
     * returns to the main menu; Cancel returns without sending anything.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        if (this.currentState == 2) {
            if (command == com.evrabex.king.Control.GameLoop.getMenu().okCommand) {
                if (corpsNameField != null && !corpsNameField.getString().trim().equals("")) {
                    // The limit counts bytes in the platform default encoding, so 12 ASCII letters
                    // pass and 13 do not. The six-character Chinese limit in the message holds
                    // where that encoding uses two bytes per character.
                    if (corpsNameField.getString().trim().getBytes().length > 12) {
                        final Alert alert = new Alert("提示", "最多输入6个汉字或12个英文字母！", null, AlertType.ALARM);
                        com.evrabex.king.Control.GameLoop.getMidlet().showAlert(alert, com.evrabex.king.Control.GameLoop.getMidlet().getCurrentDisplayable());
                    } else {
                        final String s = corpsNameField.getString().trim();
                        // The form is replaced by the game scene before the request goes out, and
                        // the waiting indicator stays up until the reply arrives.
                        com.evrabex.king.Control.GameLoop.getMidlet().setCurrentDisplayable(com.evrabex.king.Control.GameLoop.getSceneManager());
                        NetSender.sendCorpsName(session, s);
                        PanelRegistry.getCanvas().showWaiting();
                        this.setState(0);
                    }
                } else {
                    final Alert alert = new Alert("提示", "军团名不能为空", null, AlertType.ALARM);
                    com.evrabex.king.Control.GameLoop.getMidlet().showAlert(alert, com.evrabex.king.Control.GameLoop.getMidlet().getCurrentDisplayable());
                }
            } else if (command == com.evrabex.king.Control.GameLoop.getMenu().cancelCommand) {
                this.setState(0);
                com.evrabex.king.Control.GameLoop.getMidlet().setCurrentDisplayable(com.evrabex.king.Control.GameLoop.getSceneManager());
            }
        }
    }

    @Override
    public final void onPause() {
    }

    /**
     * Called with the selected menu label. Join and details both create a fresh list panel and
     * show the waiting indicator. Disband only queues a confirmation dialog, whose answer arrives
     * in onResult, and upgrade does nothing.
     */
    public final void showText(final String s) {
        if (s.equals("建立军团")) {
            setState(2);
        } else if (s.equals("升级军团")) {
        } else if (s.equals("加入军团")) {
            joinPanel = new CountryListPanel(imageSet, session, this);

            PanelRegistry.getCanvas().showWaiting();
        } else if (s.equals("查看详情")) {
            joinPanel = new CountryListPanel(imageSet, session, this);

            PanelRegistry.getCanvas().showWaiting();
        } else if (s.equals("解散军团")) {
            final ReviveMenu dialog = new ReviveMenu(this, new MessageDialog("是否确定要解散军团?", true, true));
            com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(dialog);
        } else if (s.equals("退出")) {
            this.navigator.accept(this);
        }
    }

    /**
     * Sends the chosen id for this session and shows the waiting indicator until the server
     * answers.
     */
    public final void onRoleChosen(final ObjectId chosen) {
        PanelRegistry.getCanvas().showWaiting();

        NetSender.sendRoleChosen(session, chosen);

    }

    /**
     * Each handler reports whether it consumed the event, and the first one that does ends the
     * dispatch.
     */
    public final void onPointer(final PointerState event) {
        switch (this.currentState) {
            case 0:
                if (corpsMenu != null) {
                    corpsMenu.handlePointer(event);
                    return;
                }
                break;
            case 3:
                if (this.corpsInfoView != null && this.corpsInfoView.handlePointer(event)) {   // the card lies over the list's pager: 申请加入 first
                    return;
                }
                if (this.joinPanel != null) {
                    if (this.joinPanel.handlePointer(event)) {
                        return;
                    }
                    if (this.corpsInfoView != null && this.corpsInfoView.handlePointer(event)) {
                        return;
                    }
                }
                break;
        }
    }

    /**
     * Any callback from a child panel returns the screen to the main menu.
     */
    public final void accept(final Object o) {
        setState(0);
    }

    /**
     * A request is sent only when the dialog was confirmed and a legion id is known; otherwise
     * nothing happens.
     */
    public void onResult(boolean confirmed, boolean canceled, byte choice) {
        if (confirmed && GameContext.getInstance().legion.id != null) {
            NetSender.openCorps(session, GameContext.getInstance().legion.id);
            PanelRegistry.getCanvas().showWaiting();
        }
    }

}
