/*
 * Collects a recharge card's serial number and password, requires the terms checkbox, asks for
 * confirmation and submits the charge with the password encoded. Layout elements are created in a
 * setup pass with a null Graphics and painted in later passes. Touch regions from HitRegionMap set
 * mode, which decides which box is highlighted and what a tap opens. Tapping the serial or
 * password box opens a native form whose OK command, handled in commandAction, copies the text
 * into serialNumber or password. The OK button moves rechargeState to 2, onResult moves it to 3
 * and then back to 1, and an open ContractPanel takes over paint, keys and touch until it reports
 * index 1.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class RechargeScreen implements ItemRenderer, CommandListener, ChangeListener, ActionListener, DialogCallback {
    private MapRenderer context;
    private StatValues state;
    /**
     * Receives onIndexChanged(1) to leave this screen. It must be set through setParent before the
     * back button, the help button or key -22 is used.
     */
    private ChangeListener parent;
    /**
     * Terms panel; while non-null it receives all painting, keys and touch.
     */
    private ContractPanel subScreen;

    /**
     * cardIndex picks the card type in cards, and amountIndex picks the amount from that card's
     * getCounts().
     */
    private ListData[] cards;
    private int cardIndex;
    private int amountIndex;
    /**
     * Per-character offset source for the password encoding in onResult.
     */
    private String key;

    /**
     * Focused region code from the touch map: 1 is the serial box, 2 the password box, 3 the terms
     * checkbox and 4 the terms link; it stays 0 until the first touch.
     */
    private byte mode;

    private HitRegionMap touchMap;
    /**
     * Created when the matching form is opened and kept afterwards. The OK button treats both
     * fields being non-null as proof that both forms were opened.
     */
    private TextField serialField;
    private TextField passwordField;
    /**
     * Committed values, copied from the fields only when a form's OK passes validation; both start
     * empty.
     */
    private String serialNumber;
    private String password;
    /**
     * True from a press that lands on a region until the following tap.
     */
    private boolean touched;
    private ImageButton[] buttons;
    private CloseButton helpButton;
    /**
     * 0 until the first confirmation. It is 2 while the confirmation dialog is shown, 3 while the
     * submitted or error dialog is shown, and 1 after either is closed.
     */
    private byte rechargeState;

    public RechargeScreen(MapRenderer mapRenderer, int money, ListData[] cards, int cardIndex, int amountIndex, String key) {
        this.cards = cards;
        this.cardIndex = cardIndex;
        this.amountIndex = amountIndex;
        this.key = key;
        this.context = mapRenderer;
        this.state = new StatValues();
        this.state.mode = 4;
        // Setup pass with a null Graphics. drawItem creates the OK and back buttons during it, and
        // handleTouch relies on that.
        mapRenderer.render(null, this, this.state);
        touchMap = new HitRegionMap(mapRenderer, state, 4, 0, 0);

        // The terms checkbox starts ticked.
        ContractPanel.setEnabled(true);
        serialNumber = "";
        password = "";
    }

    public final void paint(Graphics graphics) {
        // The terms panel replaces this screen entirely while it is open.
        if (subScreen != null) {
            subScreen.paint(graphics);
        } else {
            context.render(graphics, this, state);
        }
    }

    public final void drawItem(Graphics graphics, short a, short b, short c, short d, int[] value) {
        if (graphics == null) {
            // Element 3 holds the buttons. value[1] 1 is OK with action 1 and 2 is back with
            // action 2; each is created once and later painted using value[1] - 1 as index.
            if (value[0] == 3) {
                if (buttons == null) {
                    buttons = new ImageButton[2];
                }
                switch (value[1]) {
                    case 1:
                        if (buttons[0] == null) {
                            buttons[0] = new ImageButton("确定", a + c, b + d, (byte) 1);
                            buttons[0].setListener(this);
                        }
                        break;

                    case 2:
                        if (buttons[1] == null) {
                            buttons[1] = new ImageButton("返回", a + c, b + d, (byte) 2);
                            buttons[1].setListener(this);
                        }
                        break;
                }
            }
        } else {
            switch (value[0]) {
                case 1:
                    // Anchor 3 is HCENTER|VCENTER, centring the image on the element's position.
                    graphics.drawImage(ImageBank.getXianImage(), a + c, b + d, 3);
                    break;

                case 2:
                    break;

                case 3:
                    if (buttons[value[1] - 1] != null) {
                        buttons[value[1] - 1].paint(graphics);
                    }
                    break;

                case 4:
                    // The agreement text and the terms text are drawn side by side, starting from
                    // the element's top-left.
                    graphics.drawImage(ImageBank.getAgreeTxtImage(), a + c, b + d, 20);
                    graphics.drawImage(ImageBank.getContractTxtImage(), a + c + ImageBank.getContractTxtImage().getWidth() - 5, b + d, 20);
                    break;
            }
        }
    }

    public final void drawTextBlock(Graphics graphics, String[] texts, short a, short b, short c, short d, short e, short f, int lineStart, int lineEnd, int lines, int totalLines, int[] value) {
        if (graphics == null) {
            return;
        } else {
            if (value[0] == 1) {
                UiHelper.drawTextWithAlign(graphics, texts[0], a + c, b + d, 4, 0);
            } else if (value[0] == 2) {
                graphics.setColor(0xFFFFFF);
                // Centred over the element width e; for example, an element 200 wide at x is
                // centred at x + 100.
                graphics.drawString(texts[0], a + c + e / 2, b + d, Graphics.HCENTER | Graphics.TOP);
            }
        }

    }

    public final void drawItemExt(Graphics graphics, short a, short b, short c, short d, short e, short f, int[] value) {
        if (graphics == null) {
            return;
        } else {
            // Element 1 holds the input boxes, 2 the terms checkbox and link, 7 a track and 30 the
            // help button.
            switch (value[0]) {
                case 1:
                    if (value[1] == 0) {
                        UiHelper.drawFrame(graphics, a + c, b + d, e, f, 0);
                        return;
                    }
                    // Serial box: it gets the highlight colours only while mode is 1, and the
                    // committed serial is drawn 5 pixels in, anchored LEFT|BOTTOM (4|32) on the
                    // box's bottom edge.
                    if (value[1] == 1) {
                        int fillColor = 0;
                        int borderColor = 7434610;
                        int outerColor = 4539832;
                        if (mode == 1) {
                            fillColor = 16766819;
                            borderColor = 0;
                        }
                        ButtonScreen.drawFrame(graphics, a + c, b + d, e, f, fillColor, borderColor, outerColor);

                        if (serialNumber != null) {
                            graphics.setColor(0xffffff);
                            graphics.drawString(serialNumber, a + c + 5, b + d + f, 4 | 32);
                        }
                        return;
                    }
                    // Password box, highlighted while mode is 2 and showing the committed password
                    // as typed.
                    if (value[1] == 2) {
                        int fillColor = 0;
                        int borderColor = 7434610;
                        int outerColor = 4539832;
                        if (mode == 2) {
                            fillColor = 16766819;
                            borderColor = 0;
                        }
                        ButtonScreen.drawFrame(graphics, a + c, b + d, e, f, fillColor, borderColor, outerColor);

                        if (password != null) {
                            graphics.setColor(0xffffff);
                            graphics.drawString(password, a + c + 5, b + d + f, 4 | 32);
                        }
                        return;
                    }
                    return;

                case 2:
                    if (value[1] == 0) {
                        ContractPanel.drawFrame(graphics, a + c, b + d, e, f);

                        // Selection corners are drawn 2 pixels outside the element on each side,
                        // so they span 4 pixels more in width and height.
                        if (mode == 3) {
                            UiHelper.drawSelectionCornersSized(graphics, a + c - 2, b + d - 2, e + 4, f + 4);
                        }
                        return;
                    }

                    if (value[1] == 1) {
                        if (mode == 4) {
                            UiHelper.drawSelectionCornersSized(graphics, a + c - 2, b + d - 2, e + 4, f + 4);
                        }
                    }
                    return;

                case 7:
                    UiHelper.drawHorizontalTrack(graphics, a + c, b + d, e);
                    return;

                case 30:
                    // The help button is created on its first paint, not in the setup pass, so it
                    // takes no touches until the screen has been painted once. Its action 30
                    // leaves the screen like back.
                    if (helpButton == null) {
                        helpButton = new CloseButton(a + c, b + d, (byte) 30);
                        helpButton.setListener(this);
                    }
                    helpButton.paint(graphics);
                    break;
            }
        }
    }

    public final void onKey(int keyCode) {
        if (subScreen != null) {
            subScreen.onCommand(keyCode);
        } else {
            switch (keyCode) {
                // Key code -22 leaves the screen the same way as the back button.
                case -22:
                    parent.onIndexChanged(1);
                    break;
            }
        }
    }

    public final boolean handleTouch(PointerState pointer) {
        // Order matters: the terms panel, then the help button, then OK and back get the touch
        // before the region map. buttons must already exist from the setup pass.
        if (subScreen != null) {
            return subScreen.handleInput(pointer);
        } else if (helpButton != null && helpButton.handleTouch(pointer)) {
            return true;
        } else if (buttons[0] != null && buttons[0].handleTouch(pointer)) {
            return true;
        } else if (buttons[1] != null && buttons[1].handleTouch(pointer)) {
            return true;
        } else {
            if (pointer.pressed) {
                int[] region;
                // A press that starts on a non-zero region begins a gesture and focuses that
                // region. A press elsewhere leaves touched false, so the method returns false.
                if ((region = touchMap.regionAt(pointer.startPos[0], pointer.startPos[1])) != null && region[0] != 0) {
                    touched = true;
                    mode = (byte) region[0];
                }
            }

            if (touched) {
                int[] region;
                // While dragging, focus follows the finger across regions, so the highlight moves
                // before any action.
                if (pointer.moved && (region = touchMap.regionAt(pointer.currentPos[0], pointer.currentPos[1])) != null && region[0] != 0) {
                    mode = (byte) region[0];
                }

                if (pointer.tapped) {
                    // The action uses the region under holdPos, which may differ from where the
                    // press began.
                    if ((region = touchMap.regionAt(pointer.holdPos[0], pointer.holdPos[1])) != null && region[0] != 0) {
                        switch (region[0]) {
                            case 1: {
                                // Opens a native form limited to 20 characters of any kind,
                                // prefilled with the committed serial; commandAction handles its
                                // OK and cancel.
                                serialField = new TextField(cards[cardIndex].getTitle() + "序列号", serialNumber, 20, TextField.ANY);
                                CommandForm form;
                                (form = com.evrabex.king.Control.GameLoop.createMenu()).append(serialField);
                                form.append("提示:" + cards[cardIndex].getTitle() + "序列号为20个英文字母或数字，不能为空，不能包含空格");
                                form.setCommandListener(this);
                                break;
                            }
                            case 2: {
                                // Password form: up to 30 characters, numeric input only.
                                passwordField = new TextField(cards[cardIndex].getTitle() + "密码：", password, 30, TextField.NUMERIC);
                                CommandForm form;
                                (form = com.evrabex.king.Control.GameLoop.createMenu()).append(passwordField);
                                form.append("提示:" + cards[cardIndex].getTitle() + "密码为30位以内数字，不能为空，不能包含空格");
                                form.setCommandListener(this);
                                break;
                            }
                            case 3:
                                // Region 3 only toggles the shared terms flag, which the OK button
                                // reads.
                                ContractPanel.setEnabled(!ContractPanel.isEnabled());
                                break;
                            case 4:
                                // setNavigator(this) lets the panel reach onIndexChanged, where
                                // index 1 closes it.
                                subScreen = new ContractPanel(context, 1, 1);
                                subScreen.setNavigator(this);
                                break;
                        }
                    }

                    // A tap ends the gesture whether or not it hit a region.
                    touched = false;
                }

                return true;
            }

            return false;
        }
    }

    public final void setParent(ChangeListener listener) {
        this.parent = listener;
    }

    public final void onAction(byte code) {
        // Action 1 checks, in order, the terms flag, that both forms were opened and that both
        // field texts are non-null. Only then does it build the confirmation.
        switch (code) {
            case 1:
                if (ContractPanel.isEnabled()) {
                    if (serialField != null && passwordField != null) {
                        if (serialField.getString() != null && passwordField.getString() != null) {
                            // Entering state 2 makes the dialog's result go to submission in
                            // onResult.
                            rechargeState = 2;
                            // The confirmation text lists card type and amount, the serial and the
                            // password, separated by <br> markers.
                            String str = cards[cardIndex].getTitle() + "充值金额：";
                            str += cards[cardIndex].getCounts()[amountIndex] + "元<br>";
                            str += "充值卡序列号：<br>";
                            str += serialNumber + "<br>";
                            str += "充值卡密码：<br>";
                            str += password;

                            MessageDialog dialog = new MessageDialog(str, true, true);
                            ReviveMenu menu = new ReviveMenu(this, dialog);
                            com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(menu);
                        } else {
                            PanelRegistry.getCanvas().showMessage("卡号和密码不能为空，请注意查询修改");
                        }
                    } else {
                        PanelRegistry.getCanvas().showMessage("卡号和密码不能为空，请注意查询修改");
                    }
                } else {
                    PanelRegistry.getCanvas().showMessage("请阅读君王充值条款后选中勾选框");
                }
                break;

            case 2:
                parent.onIndexChanged(1);
                break;

            case 30:
                parent.onIndexChanged(1);
                break;
        }

    }

    public final void commandAction(Command command, Displayable displayable) {
        // OK is accepted for the form that matches mode, which the tap that opened it set to 1 or
        // 2.
        if (command == com.evrabex.king.Control.GameLoop.getMenu().okCommand) {
            if (serialField != null && mode == 1) {
                // Empty or whitespace-only text is refused, and otherwise text containing a space
                // is refused. Each refusal shows an alert over the form so the player can edit
                // again.
                if (serialField.getString() != null && !serialField.getString().trim().equals("")) {
                    if (TextUtil.containsSpace(serialField.getString())) {
                        Alert alert = new Alert("提示", "序列号不能包含空格", null, AlertType.ALARM);
                        com.evrabex.king.Control.GameLoop.getMidlet().showAlert(alert, com.evrabex.king.Control.GameLoop.getMidlet().getCurrentDisplayable());
                    } else {
                        // Only a valid entry is committed, and control then goes back to the
                        // full-screen game canvas.
                        serialNumber = serialField.getString();
                        com.evrabex.king.Control.GameLoop.getMidlet().setCurrentDisplayable(com.evrabex.king.Control.GameLoop.getSceneManager());
                        com.evrabex.king.Control.GameLoop.getSceneManager().setFullScreenMode(true);
                    }
                } else {
                    Alert alert = new Alert("提示", "序列号不能为空", null, AlertType.ALARM);
                    com.evrabex.king.Control.GameLoop.getMidlet().showAlert(alert, com.evrabex.king.Control.GameLoop.getMidlet().getCurrentDisplayable());
                }
            } else if (passwordField != null && mode == 2) {
                if (passwordField.getString() != null && !passwordField.getString().trim().equals("")) {
                    if (TextUtil.containsSpace(passwordField.getString())) {
                        Alert alert = new Alert("提示", "序列号不能包含空格", null, AlertType.ALARM);
                        com.evrabex.king.Control.GameLoop.getMidlet().showAlert(alert, com.evrabex.king.Control.GameLoop.getMidlet().getCurrentDisplayable());
                    } else {
                        password = passwordField.getString();
                        com.evrabex.king.Control.GameLoop.getMidlet().setCurrentDisplayable(com.evrabex.king.Control.GameLoop.getSceneManager());
                        com.evrabex.king.Control.GameLoop.getSceneManager().setFullScreenMode(true);
                    }
                } else {
                    Alert alert = new Alert("提示", "序列号不能为空", null, AlertType.ALARM);
                    com.evrabex.king.Control.GameLoop.getMidlet().showAlert(alert, com.evrabex.king.Control.GameLoop.getMidlet().getCurrentDisplayable());
                }
            }
        } else if (command == com.evrabex.king.Control.GameLoop.getMenu().cancelCommand) {
            // Cancel returns to the game without committing, so the previous value stays.
            com.evrabex.king.Control.GameLoop.getMidlet().setCurrentDisplayable(com.evrabex.king.Control.GameLoop.getSceneManager());
            com.evrabex.king.Control.GameLoop.getSceneManager().setFullScreenMode(true);
        }
    }

    public final void onResult(boolean result, boolean cancelled, byte b) {
        // Driven by the dialogs pushed from this screen, with rechargeState telling the
        // confirmation dialog apart from the follow-up one.
        if (result) {
            if (rechargeState == 2) {
                if (serialNumber != null && this.password != null) {
                    String pwd = this.password;
                    String salt = key;
                    char[] encoded = new char[pwd.length()];
                    int keyLength = salt.length();
                    // Shift each password digit into a letter, offset by the key
                    for (int n = 0; n < pwd.length(); n++) {
                        // For example, password "12" with key "ab" gives 97 + 1 + 97%15 (7) = 105,
                        // 'i', then 97 + 2 + 98%15 (8) = 107, 'k', so the result is "ik"; the key
                        // repeats when it is shorter than the password.
                        encoded[n] = (char) (97 + pwd.charAt(n) - 48 + salt.charAt(n % keyLength) % 15);
                    }
                    String encodedPassword = new String(encoded);
                    // Submits the card id, the chosen amount, the raw serial and the encoded
                    // password.
                    Navigator.submitCharge(cards[cardIndex].getId(), cards[cardIndex].getCounts()[amountIndex], serialNumber, encodedPassword);
                    ReviveMenu menu = new ReviveMenu(this, new MessageDialog("充值请求已提交，如果您输入的信息正确，充值的结果会在几分钟后生效，请注意查询", true, true));
                    com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(menu);
                    // State 3 means the next accepted result only returns the screen to state 1.
                    rechargeState = 3;
                    return;
                }
                String str = "卡号和密码不能为空<br>" + "请注意查询修改。";
                ReviveMenu menu = new ReviveMenu(this, new MessageDialog(str, true, true));
                com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(menu);
                rechargeState = 3;
            } else if (rechargeState == 3) {
                rechargeState = 1;
            }
        } else if (cancelled && rechargeState == 2) {
            rechargeState = 1;
        }
    }

    public final void onIndexChanged(int index) {
        // Index 1 closes the terms panel, handing paint and input back to this screen.
        switch (index) {
            case 1:
                subScreen = null;
                break;
        }
    }
}
