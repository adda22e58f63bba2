/*
 * Shows the legion screen. The host MapRenderer draws the layout in mode 2 and calls back into
 * drawItem, drawTextBlock and drawItemExt; these build widgets when handed a null Graphics and
 * paint them otherwise. Tapping a built button shows that button's tip string. onAction switches
 * activePanel to a sub-panel that is created once and reused, and that sub-panel then receives
 * paint, tick, pointer and unhandled packet calls. Notice edits go through a TextField form and
 * commandAction, while leaving the legion goes through one or two confirmation dialogs whose
 * answers return to onResult by code.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class GuildPanel extends MenuScreen implements ItemRenderer, CommandListener, ActionListener, DialogCallback {
    /**
     * Sub-panel shown over this screen. It stays null until onAction picks one, and every
     * forwarding call checks it for null first.
     */
    private MenuScreen activePanel;
    private RichTextView tipPanel;
    private DonateScreen membersPanel;
    private GroupUpgradePanel logPanel;
    private ArmyEventView tasksPanel;
    private PlayerInviteScreen treasuryPanel;
    private MapRenderer host;
    private StatValues state;
    /**
     * Created with six slots the first time drawTextBlock runs its build branch, and indexed by
     * the action code array[1]. onPointer loops over it without a null check, so the build pass
     * must happen before any touch arrives.
     */
    private ImageButton[] memberButtons;
    /**
     * Tip strings from the 14401 reply, indexed by button action code. It stays null until that
     * reply succeeds.
     */
    private String[] choices;
    private TextField noticeField;
    private int personalContribution;
    private int totalContribution;

    /**
     * Rendering once with a null Graphics matches the callback branches below that create the
     * buttons and tip panel instead of painting them.
     */
    public GuildPanel(MapRenderer mapRenderer, int state) {
        this.host = mapRenderer;
        this.state = new StatValues();
        this.state.mode = 2;
        mapRenderer.render(null, this, this.state);
    }

    /**
     * Key 5 is swallowed. Key -22 calls the inherited reconnect. Every other key is ignored.
     */
    public void onKey(int key) {
        switch (key) {
            case 5:
                return;
            case -22:
                this.reconnect();
            default:
                break;
        }

    }

    /**
     * The host layout is drawn first and the active sub-panel after it, so the sub-panel covers
     * the base screen.
     */
    public void paint(Graphics g) {
        this.host.render(g, this, this.state);
        if (this.activePanel != null) {
            this.activePanel.paint(g);
        }

    }

    public void tick() {
        super.tick();
        if (this.activePanel != null) {
            this.activePanel.tick();
        }

    }

    public void reload() {
        NetSender.requestCorpsInfo();
    }

    /**
     * Only two reply types are consumed here, and only when their status is 0. Any other type is
     * passed to the active sub-panel, or dropped when none is open.
     */
    public void onPacket(PacketReader packet) {
        switch (packet.getMsgType()) {
            case 14357:
                if (packet.getStatus() == 0) {
                    // On success the server echoes the notice text, and that text replaces the
                    // shared legion notice.
                    GameContext.getInstance().legion.notice = packet.readString();
                    PanelRegistry.getCanvas().showMessage("公告修改成功!");
                }
                break;
            case 14401:
                if (packet.getStatus() == 0) {
                    this.personalContribution = packet.readInt();
                    this.totalContribution = packet.readInt();
                    // The count is a signed byte. A count of 0 gives an empty array, so every
                    // button then shows an empty tip.
                    byte count = packet.readByte();
                    this.choices = new String[count];

                    for (byte i = 0; i < count; ++i) {
                        this.choices[i] = packet.readString();
                    }
                }
                break;
            default:
                if (this.activePanel != null) {
                    this.activePanel.onPacket(packet);
                }
        }

    }

    public void onPause() {
    }

    /**
     * Layout entry type 1 draws three lines: personal contribution, total contribution and the
     * title looked up by legion.position in corpsTitleNames. The lines start at (index + width,
     * clipY + height) and are spaced one font height apart. For example, a 14-pixel font puts them
     * at y, y + 14 and y + 28.
     */
    public void drawItem(Graphics g, short index, short clipY, short width, short height, int[] array) {
        if (g != null) {
            switch (array[0]) {
                case 1:
                    int x = index + width;
                    int y = clipY + height;
                    int fontHeight = g.getFont().getHeight();
                    // 16777215 is 0xFFFFFF, which is white. The anchor value 20 used below is
                    // Graphics.TOP | Graphics.LEFT.
                    g.setColor(16777215);
                    g.drawString(new StringBuffer("个人贡献值：").append(this.personalContribution).toString(), x, y, 20);
                    g.drawString(new StringBuffer("累计贡献值：").append(this.totalContribution).toString(), x, y + fontHeight, 20);
                    g.drawString(new StringBuffer("军团职位：").append(GameConfig.corpsTitleNames[GameContext.getInstance().legion.position]).toString(), x, y + (fontHeight << 1), 20);
                default:
            }
        }

    }

    /**
     * For entry type 1, array[1] is both the slot index and the button's action code, so it must
     * be 0 to 5. The build pass places the button at (pos + offset, clipY + otherY) with the first
     * line as its label, and the paint pass draws the button already built in that slot.
     */
    public void drawTextBlock(Graphics g, String[] lines, short pos, short clipY, short offset, short otherY, short width, short height, int firstline, int alignment, int scrollPosition, int maxchars, int[] array) {
        if (g != null) {
            switch (array[0]) {
                case 1:
                    this.memberButtons[array[1]].paint(g);
                default:
            }
        } else {
            switch (array[0]) {
                case 1:
                    if (this.memberButtons == null) {
                        this.memberButtons = new ImageButton[6];
                    }

                    this.memberButtons[array[1]] = new ImageButton(lines[0], pos + offset, clipY + otherY, (byte) array[1]);
                    this.memberButtons[array[1]].setListener(this);
                default:
            }
        }

    }

    /**
     * Type 1 draws a frame whose style comes from array[1]. Type 2 owns the tip panel: it is
     * created once during the build pass with a fixed hint text and painted on later passes.
     */
    public void drawItemExt(Graphics g, short x, short y, short width, short height, short w, short h, int[] array) {
        if (g != null) {
            switch (array[0]) {
                case 1:
                    UiHelper.drawFrame(g, x + width, y + height, w, h, array[1]);
                    break;
                case 2:
                    this.tipPanel.paint(g);
            }
        } else {
            switch (array[0]) {
                case 2:
                    if (this.tipPanel == null) {
                        this.tipPanel = new RichTextView(null, (short) (x + width), (short) (y + height), w, h, false, true);
                        this.tipPanel.addText("捐献金币、生铁、秘银，可获取贡献值来学习军团技能！");
                    }
            }
        }

    }

    /**
     * A hit on any button ends the touch there, so the active sub-panel only sees touches that
     * miss every button. A missing choices array or an out-of-range code clears the tip rather
     * than failing.
     */
    public void onPointer(PointerState event) {
        for (int i = 0; i < this.memberButtons.length; ++i) {
            if (this.memberButtons[i] != null && this.memberButtons[i].handleTouch(event)) {
                byte index = this.memberButtons[i].getActionCode();
                if (this.choices != null && index >= 0 && index < this.choices.length) {
                    this.tipPanel.setText(this.choices[index]);
                    return;
                }
                this.tipPanel.setText("");
                return;
            }
        }

        if (this.activePanel != null) {
            this.activePanel.onPointer(event);
        }

    }

    /**
     * Ids 0, 1, 3 and 4 each open a sub-panel that is created on first use, reloaded every time
     * and then made active. Ids 2 and 3 first check legion permission bits 5 and 7; on failure
     * they show a message naming the operation from corpsOperationNames at the same index.
     */
    public void onAction(byte id) {
        switch (id) {
            case 0:
                if (this.membersPanel == null) {
                    this.membersPanel = new DonateScreen(this.host, 5);
                }

                this.membersPanel.reload();
                this.activePanel = this.membersPanel;
                break;
            case 1:
                if (this.logPanel == null) {
                    this.logPanel = new GroupUpgradePanel(this, this.host, 6);
                }

                this.logPanel.reload();
                this.activePanel = this.logPanel;
                break;
            case 2:
                if (MessageData.hasBit(GameContext.getInstance().legion.permissions, (byte) 5)) {
                    // Maximum size 39 with constraint 0, which is TextField.ANY. The field is kept
                    // in noticeField so commandAction can read it when OK is pressed.
                    this.noticeField = new TextField("公告信息", "", 39, 0);
                    CommandForm menu = com.evrabex.king.Control.GameLoop.createMenu();
                    menu.append(this.noticeField);
                    menu.append("提示:请输入您的公告信息");
                    menu.setCommandListener(this);
                } else {
                    PanelRegistry.getCanvas().showMessage(new StringBuffer("您没有").append(GameConfig.corpsOperationNames[5]).append("的权限").toString());
                }
                break;
            case 3:
                if (MessageData.hasBit(GameContext.getInstance().legion.permissions, (byte) 7)) {
                    if (this.treasuryPanel == null) {
                        this.treasuryPanel = new PlayerInviteScreen(this, this.host, 9);
                    }

                    this.treasuryPanel.reload();
                    this.activePanel = this.treasuryPanel;
                } else {
                    PanelRegistry.getCanvas().showMessage(new StringBuffer("您没有").append(GameConfig.corpsOperationNames[7]).append("的权限").toString());
                }
                break;
            case 4:
                if (this.tasksPanel == null) {
                    this.tasksPanel = new ArmyEventView(this, this.host, 7);
                }

                this.tasksPanel.reload();
                this.activePanel = this.tasksPanel;
                break;
            case 5:
                // When this check on the position holds, a warning dialog with code 1 is shown,
                // and only a confirmation there leads on to confirmQuit. Otherwise the quit
                // confirmation opens directly.
                if (MessageData.isZero(GameContext.getInstance().legion.position, (byte) 0)) {
                    MessageDialog messageDialog = new MessageDialog("军团长职位将移交给下一级成员，请谨慎操作！<br>是否继续？", true, true);
                    ReviveMenu dialog = new ReviveMenu(this, messageDialog, (byte) 1);
                    com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(dialog);
                } else {
                    this.confirmQuit();
                }
            default:
        }

    }

    /**
     * Code 1 comes from the warning dialog and opens the second confirmation. Code 2 is the final
     * quit confirmation. A cancel on either does nothing.
     */
    public void onResult(boolean sure, boolean checkbox, byte code) {
        if (code == 1) {
            if (sure) {
                this.confirmQuit();
            }
        } else if (code == 2 && sure) {
            // The quit request is a bare packet with message type 14348 and a zero payload,
            // stamped with the next context sequence. The waiting indicator stays up until a reply
            // arrives.
            PacketReader info = new PacketReader();
            info.setSequence(GameContext.getInstance().getSequence());
            info.setMsgType((short) 14348);
            info.setPayloadSize((short) 0);
            NetworkThread.enqueue(info);
            PanelRegistry.getCanvas().showWaiting();
            com.evrabex.king.Control.ActionController.getMapScene().setState(0);
        }

    }

    /**
     * On OK, a notice that is blank after trimming raises an alert over the current form and
     * leaves it open. Any other notice is sent, and the game scene is restored in full-screen
     * mode. Cancel restores the scene without sending. OK does nothing if noticeField was never
     * set.
     */
    public void commandAction(Command comd, Displayable disp) {
        if (comd == com.evrabex.king.Control.GameLoop.getMenu().okCommand) {
            if (this.noticeField != null) {
                if (this.noticeField.getString() != null && !this.noticeField.getString().trim().equals("")) {
                    NetSender.sendCorpsNotice(this.noticeField.getString());
                    com.evrabex.king.Control.GameLoop.getMidlet().setCurrentDisplayable(com.evrabex.king.Control.GameLoop.getSceneManager());
                    com.evrabex.king.Control.GameLoop.getSceneManager().setFullScreenMode(true);
                } else {
                    Alert alert = new Alert("提示", "公告信息不能为空", null, AlertType.ALARM);
                    com.evrabex.king.Control.GameLoop.getMidlet().showAlert(alert, com.evrabex.king.Control.GameLoop.getMidlet().getCurrentDisplayable());
                }

                return;
            }
        } else if (comd == com.evrabex.king.Control.GameLoop.getMenu().cancelCommand) {
            com.evrabex.king.Control.GameLoop.getMidlet().setCurrentDisplayable(com.evrabex.king.Control.GameLoop.getSceneManager());
            com.evrabex.king.Control.GameLoop.getSceneManager().setFullScreenMode(true);
        }

    }

    public void accept(Object arg0) {
    }

    /**
     * The dialog carries code 2, so a confirmation ends in the quit request built in onResult.
     */
    private void confirmQuit() {
        MessageDialog messageDialog = new MessageDialog("是否确定退出军团?<color=0xff0000|(退出军团24小时后，军团贡献值和累计军团贡献值都会被清除。)>", true, true);
        ReviveMenu dialog = new ReviveMenu(this, messageDialog, (byte) 2);
        com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(dialog);
    }
}
