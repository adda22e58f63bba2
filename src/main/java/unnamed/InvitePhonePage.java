/*
 * Invites a friend by SMS: the player either picks a number from the phone's contacts or types an
 * 11-digit number into a text form. Either route leads to sendInvite, which stores the number and
 * queues a yes/no dialog. A confirm asks the server for the invite text, and the reply to message
 * type 24067 is then sent by SmsSender to the stored number. SmsSender reports its progress
 * through onValueChanged. The page ends by setting finished and handing itself to the parent
 * StateBehavior.
 */
package unnamed;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.GameLoop;
import com.evrabex.king.Control.MapScene;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class InvitePhonePage extends MenuScreen implements SelectListener, ItemRenderer, ByteActionListener, DrawCallback, CommandListener, ActionListener, DialogCallback {
    private StateBehavior parent;
    private MapRenderer canvasView;
    private StatValues painter;
    private ScrollList4 shortMsgMenu;
    private final String[] texts = {"从通讯录中寻找要推荐的好友", "输入您要推荐好友的手机号码"};
    private TextField phoneField;
    private CommandForm inputForm;
    private String phoneNumber;
    private CloseButton dialog;

    public InvitePhonePage(StateBehavior parent, MapRenderer renderer, int painterState) {
        this.parent = parent;
        this.canvasView = renderer;
        this.painter = new StatValues();
        // The mode is set before the null-Graphics render, so the layout pass already sees it.
        this.painter.mode = (short) painterState;
        this.canvasView.render(null, this, this.painter);
        // Builds the phone input form at once, registering this page for its OK and Cancel
        // commands.
        this.initPhoneInput();
    }

    public final void reload() {
    }

    public final void paint(Graphics graphics) {
        if (this.canvasView != null) {
            this.canvasView.render(graphics, this, this.painter);
        }

    }

    public final void onKey(int keyCode) {
        // Key code -22 closes the page the same way close() does; other keys go to the option list
        // once the layout pass has created it.
        if (keyCode == -22) {
            this.finished = true;
            if (this.parent != null) {
                this.parent.accept(this);
            }
        } else {
            if (this.shortMsgMenu != null) {
                this.shortMsgMenu.handleKey(keyCode);
            }

        }
    }

    public final void onPacket(PacketReader packet) {
        MapScene.hideMessage();
        byte status = packet.getStatus();
        switch (packet.getMsgType()) {
            case 24067:
                if (status == 0) {
                    // the server supplies the invite text, sent by SMS to the entered number
                    String sms = packet.readString();
                    SmsSender sender = new SmsSender();
                    sender.setListener(this, (byte) 1);
                    sender.send(sms, this.phoneNumber, 1);
                } else {
                    String errMsg = packet.readString();
                    PanelRegistry.getCanvas().showMessage(errMsg);
                }

                // The page closes after either status, while a started SMS still reports through
                // onValueChanged.
                this.close();
            default:
        }
    }

    public final void onPause() {
    }

    public final void drawItem(Graphics g, short x, short y, short w, short h, int[] extras) {
        if (g == null) {
            return;
        } else {
            switch (extras[0]) {
                case 1:
                    // Anchor 3 is HCENTER | VCENTER, so the icon is centred on x + w, y + h.
                    g.drawImage(ImageBank.getNewIconImage(), x + w, y + h, 3);
                default:
            }
        }
    }

    public final void drawTextBlock(Graphics g, String[] text, short x, short y, short w, short h, short lineHeight, short maxLines, int alignH, int alignV, int startLine, int lineCount, int[] extras) {
        if (g == null) {
            return;
        } else {
            if (extras[0] == 1) {
                UiHelper.drawTextWithAlign(g, text[0], x + w, y + h, 4, 1);
            } else if (extras[0] == 2) {
                UiHelper.drawTextWithAlign(g, text[0], x + w, y + h, 4, 1);
            }

        }
    }

    public final void drawItemExt(Graphics g, short x, short y, short w, short h, short colors, short height, int[] extras) {
        if (g == null) {
            // a null Graphics is the layout pass; the option list is created there once
            if (extras[0] == 4 && this.shortMsgMenu == null) {
                // Two rows, each 8 pixels taller than the font: a 16-pixel font gives 24-pixel
                // rows.
                this.shortMsgMenu = new ScrollList4(x + w, y + h, colors, height, 2, TextUtil.font.getHeight() + 8, false, true, this);
                this.shortMsgMenu.setTouchListener(this);
            }

        } else {
            switch (extras[0]) {
                case 1:
                    switch (extras[1]) {
                        case 0:
                            UiHelper.drawFrame(g, x + w, y + h, colors, height, 0);
                            break;
                        case 1:
                            UiHelper.drawFrame(g, x + w, y + h, colors, height, 1);
                    }
                    break;
                case 2:
                    UiHelper.drawHorizontalTrack(g, x + w, y + h, colors);
                    break;
                case 4:
                    this.shortMsgMenu.paint(g);
                    break;
                case 30:
                    if (this.dialog == null) {
                        this.dialog = new CloseButton(x + w, y + h, (byte) 30);
                        this.dialog.setListener(this);
                    }

                    this.dialog.paint(g);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Paints one option row: the clip is limited to the row, a selected row gets a highlight inset
     * 5 pixels on each side, and the text starts 10 pixels in with anchor TOP | LEFT.
     */
    public final void draw(Graphics g, int index, int x, int y, int w, int h, boolean selected) {
        g.setClip(x, y, w, h);
        if (selected) {
            UiHelper.clipAndDrawTiles(g, x + 5, y, w - 10, h);
        }

        g.setColor(0xffffff);
        g.drawString(this.texts[index], x + 10, y, 20);
    }

    public final void onPointer(PointerState event) {
        // The close button gets first chance at a touch, and the option list gets it only if the
        // button does not take it.
        if ((this.dialog == null || !this.dialog.handleTouch(event)) && this.shortMsgMenu != null) {
            this.shortMsgMenu.handleTouch(event);
        }
    }

    public final void onAction(byte actionId) {
        switch (actionId) {
            case 30:
                this.close();
        }
    }

    public final void onAction(PointerState event, byte actionType, int flags) {
        // The list choice is acted on only when flag bit 4 is set and bit 0x20 is clear. Row 0
        // reads the contacts, and row 1 builds a fresh input form, dropping earlier input.
        if ((flags & 0x20) == 0 && (flags & 4) != 0) {
            int index = this.shortMsgMenu.getCursor();
            if (index == 0) {
                ContactScanner itemScanner = new ContactScanner();
                itemScanner.setListener(this);
                itemScanner.readContacts();
                return;
            }

            if (index == 1) {
                this.initPhoneInput();
                return;
            }
        }

    }

    private void initPhoneInput() {
        String hint = "请输入好友的手机号码";
        this.inputForm = GameLoop.createMenu();
        // The text field holds at most 11 characters and uses constraint 3, TextField.PHONENUMBER.
        this.phoneField = new TextField(hint, "", 11, 3);
        this.inputForm.append(this.phoneField);
        this.inputForm.setCommandListener(this);
    }

    private void sendInvite(String number) {
        this.phoneNumber = number;
        // The number is kept for onResult and onPacket, and the confirm dialog is queued with id
        // 1, which onResult matches.
        MessageDialog dialogBox = new MessageDialog("是否将推荐短信发送到" + number + "?", true, true);
        ReviveMenu reviveMenu = new ReviveMenu(this, dialogBox, (byte) 1);
        ActionController.getMapScene().dialogQueue.push(reviveMenu);
    }

    public final void commandAction(Command command, Displayable displayable) {
        Alert alert;
        if (command == this.inputForm.okCommand) {
            // The length is checked after trimming, so surrounding spaces do not count. A 10-digit
            // entry shows an alarm and leaves the form on screen.
            String number = this.phoneField.getString().trim();
            if (number.length() != 11) {
                alert = new Alert("提示", "必须输入11位手机号码", null, AlertType.ALARM);
                GameLoop.getMidlet().showAlert(alert, GameLoop.getMidlet().getCurrentDisplayable());
                return;
            }

            this.sendInvite(number);
            GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
        } else if (command == this.inputForm.cancelCommand) {
            GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
            this.close();
        }

    }

    public final void onSearchResult(String result) {
        // A null result means no contact number was obtained, and the player is asked to type the
        // number instead.
        if (result == null) {
            PanelRegistry.getCanvas().showMessage("此机型无法获取通讯录数据，请手动输入号码");
        } else {
            this.sendInvite(result);
        }

    }

    public final void onResult(boolean confirmed, boolean cancelled, byte dialogId) {
        switch (dialogId) {
            case 1:
                // Confirm asks the server for the SMS text and shows a waiting state. Cancel
                // closes the page, and a result with neither flag leaves it open.
                if (confirmed) {
                    NetSender.requestInviteSms(this.phoneNumber);
                    PanelRegistry.getCanvas().showWaiting();
                } else if (cancelled) {
                    this.close();
                }
            default:
        }
    }

    private void close() {
        this.finished = true;
        if (this.parent != null) {
            this.parent.accept(this);
        }

    }

    public final void onValueChanged(byte stateId, byte value) {
        // State id 1 is the id given to SmsSender in onPacket. Values 0 and -1 show progress
        // notices, 2 reports failure, and 1 hides the progress text before reporting success.
        switch (stateId) {
            case 1:
                if (value == 0) {
                    PanelRegistry.getCanvas().showNoticeText("开始发送短信");
                } else if (value == -1) {
                    PanelRegistry.getCanvas().showNoticeText("正在发送短信");
                } else if (value == 2) {
                    PanelRegistry.getCanvas().showMessage("短信发送失败");
                } else if (value == 1) {
                    MapScene.hideMessage();
                    PanelRegistry.getCanvas().showMessage("短信已发送");
                }
            default:
        }
    }
}
