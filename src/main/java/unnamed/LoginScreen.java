/*
 * Drives a fixed-layout account menu of six image buttons, opening input forms that send requests
 * through NetSender and then running a confirm-dialog and SMS flow driven by server replies. The
 * int state picks which form, dialog or wait step is active: commandAction reads form fields by
 * state, onPacket sets a dialog state from the reply type, and onResult sends the SMS or drops
 * back to state 0. The constructor's render pass with a null Graphics fills buttonBounds through
 * drawItemExt, which findButton then uses for pointer hits. The selection highlight and
 * pending-notice images come from selectedIndex and LoginScreen2.serverNotices.
 */
package unnamed;

import com.evrabex.king.Control.GameLoop;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * 登陆界面
 */
public final class LoginScreen extends MenuScreen implements ItemRenderer, ByteActionListener, CommandListener, DialogCallback {
	/**
	 * Called with setState(2) when the back key is pressed or the sixth button (index 5) is
	 * chosen.
	 */
	private StateBehavior navigator;
	private MapRenderer screenRenderer;

	/** Login 屏幕状态 */
	private StatValues viewport;

	/**
	 * One row per button, image ids 10 to 15; column 0 is normal, 1 is selected and 2 is drawn
	 * when that button has a pending server notice.
	 */
	private Image[][] menuImages = new Image[6][3];
	private Image selectBackground;
	/** Login屏幕上button的边界坐标 */
	private int[][] buttonBounds;

	/**
	 * Keys move it only within 0..4; index 5 can be selected only by pointer.
	 */
	private byte selectedIndex;
	/**
	 * 0 is the idle menu; 1, 2, 4 and 8 mean a form is open; 3, 5, 9 and 11 are confirm dialogs
	 * from server replies; 7 and 10 are message dialogs; 6 means an SMS is being sent.
	 */
	private int state;

	private TextField accountField;// 账号
    private TextField passwordField;// 密码
    private TextField newPasswordField;// 新密码
    private TextField confirmPasswordField;// 重复密码
    private String account;
    private String newPassword;
    /**
     * sessionKey and verifyCode are both read from a status-0 reply and passed unchanged to
     * SmsSender.send when the user confirms.
     */
    private String sessionKey;
    private String verifyCode;
    /**
     * Non-null while a dialog is shown; it receives key and pointer input before the menu does and
     * is cleared in onResult.
     */
    private ReviveMenu dialog;

	/**
	 * Set on a pointer press so that moves and the final tap count only for a gesture that began
	 * on this screen.
	 */
	private boolean tracking;

    public LoginScreen(StateBehavior navigator, MapRenderer renderer, int theme) {
        this.navigator = navigator;
		this.screenRenderer = renderer;

        this.viewport = new StatValues();
        this.viewport.mode = 4;
        // Centers a 480x320 layout; with a 640-pixel-wide screen the offset is (640 - 480) >> 1 =
        // 80.
        viewport.setOffsetX((short) (GameConfig.screenWidth - 480 >> 1));
        viewport.setOffsetY((short) (GameConfig.screenHeight - 320 >> 1));

		buttonBounds = new int[menuImages.length][4];

		int id = 10;
		for (int i = 0; i < menuImages.length; i++, id++) {
			menuImages[i][0] = UiHelper.loadImage("login/menu/" + id + "-0.png");
			menuImages[i][1] = UiHelper.loadImage("login/menu/" + id + "-1.png");
			menuImages[i][2] = UiHelper.loadImage("login/menu/" + id + "-2.png");
		}
		selectBackground = UiHelper.loadImage("login/menu/selectbg.png");

		// This pass uses a null Graphics, so drawItem draws nothing and drawItemExt only records
		// button bounds; findButton depends on it.
		renderer.render(null, this, viewport);
		reload();
    }

    public void reload() {
    }

	//--------------------------------------------------------------------------------

    public void paint(Graphics g) {
		screenRenderer.render(g, this, viewport);

		// Form and SMS states draw only the menu; dialog states draw the dialog on top of it.
		switch(state){
		case 0:
		case 12:
		case 2:
		case 4:
		case 6:
			break;
		case 3:
		case 5:
		case 7:
		case 9:
		case 10:
		case 11:
			if (dialog != null) {
				dialog.paint(g);
			}
			break;
		}
    }

    public void onKey(int key) {
    	switch(state){
		// States without a case (0 and the form states 1, 2, 4, 8) get menu navigation.
		default:
			switch (key) {
				case 2:
					if (selectedIndex < 4) {
						selectedIndex++;
					}
					break;
				case 0:
					if (selectedIndex > 0) {
						selectedIndex--;
					}
					break;
				case -21:
				case 5:
					// A pending notice for the chosen button is shown once and then cleared, so
					// the next confirm opens the form instead.
					if(LoginScreen2.serverNotices[selectedIndex] != null && LoginScreen2.serverNotices[selectedIndex].length() > 0){
						showMessage(LoginScreen2.serverNotices[selectedIndex]);
						LoginScreen2.serverNotices[selectedIndex] = null;
					}else{
						showForm(selectedIndex);
					}
					break;
				case -22:
					navigator.setState(2);
					break;
			}
		break;
		case 3:
		case 5:
		case 7:
		case 9:
		case 10:
		case 11:
			if (dialog != null) {
				dialog.onKey(key);
			}
			break;
		// Keys are ignored while an SMS is being sent; onValueChanged moves the screen on.
		case 6:// 短信发送
			break;
		}
    }

    /**
     * Opens the form for button i; each text field takes at most 13 characters and the screen is
     * the command listener, so OK and Cancel come back to commandAction.
     */
    private void showForm(byte i){
    	switch (i) {
		case 0:
			state = 1;
            accountField = new TextField("输入账号：", "", 13,
                TextField.ANY);
            passwordField = new TextField("输入原密码：", "", 13,
               TextField.PASSWORD);
            newPasswordField = new TextField("输入新密码：", "", 13,
                TextField.PASSWORD);
            confirmPasswordField = new TextField("重复新密码：", "", 13,
                TextField.PASSWORD);
            final CommandForm menu1 = GameLoop.createMenu();
            menu1.append(accountField);
            menu1.append(passwordField);
            menu1.append(newPasswordField);
            menu1.append(confirmPasswordField);
            menu1.append("【友情提示】账号：6—13位长度的字母或数字,密码：6—13位长度的字母或数字");
            menu1.setCommandListener(this);
			break;
		case 1:
			state = 2;
            accountField = new TextField("输入账号：", "", 13,
                TextField.ANY);
            passwordField = new TextField("输入密码：", "", 13,
                TextField.PASSWORD);
            final CommandForm menu3 = GameLoop.createMenu();
            menu3.append(accountField);
            menu3.append(passwordField);
            menu3.append("【友情提示】:账号绑定可以提高您账号的安全性，此操作不会收取您的任何费用，账号绑定会以短信的形式发出。一个手机号码只能绑定一个账号。");
            menu3.setCommandListener(this);
			break;
		case 2:
			// Sends a request and shows a wait indicator without changing state or opening a form.
			NetSender.sendReturn();
			LoginScreen2.showWaiting();
			break;
		case 3:
			state = 4;
            accountField = new TextField("输入账号：", "", 13,
                TextField.ANY);
            newPasswordField = new TextField("输入新密码：", "", 13,
                TextField.PASSWORD);
            confirmPasswordField = new TextField("重复新密码：", "", 13,
                TextField.PASSWORD);
            final CommandForm menu5 = GameLoop.createMenu();
            menu5.append(accountField);
            menu5.append(newPasswordField);
            menu5.append(confirmPasswordField);
            menu5.append("【友情提示】密码：6—13位长度的字母或数字" +
                    "如果您的账号已经绑定手机号，可通过该手机号发送短信重置您的密码。短信发送确认可能存在延迟，请您在10分钟后尝试使用新密码登录游戏。更多服务请咨询电话："+ GameConfig.servicePhone);
            menu5.setCommandListener(this);
			break;
		case 4:
			state = 8;
            accountField = new TextField("输入账号：", "", 13,
                TextField.ANY);
            passwordField = new TextField("输入密码：", "", 13,
                TextField.PASSWORD);
            final CommandForm menu7 = GameLoop.createMenu();
            menu7.append(accountField);
            menu7.append(passwordField);
            menu7.append("【友情提示】如果您的账号和您的手机号已经绑定，则通过此操作可以解除绑定，此操作将以短信的形式发出。解除绑定之后，您的账号将不再支持密码找回功能！是否确认解除绑定？");
            menu7.setCommandListener(this);
			break;
		case 5:
			navigator.setState(2);
			break;
		default:
			break;
		}
    }

    /**
     * Each case first clears the wait message; the readString calls must follow the server's field
     * order: text first, then the key and the code on success.
     */
    public void onPacket(PacketReader packet) {
        switch(packet.getMsgType()){
		case 4113:
			LoginScreen2.clearMessage();
			String string = packet.readString();
			// A non-zero status shows the text as an alarm over the menu; status 0 shows it as a
			// plain message.
			if(packet.getStatus() != 0){
				Alert alert = new Alert("提示", string, null, AlertType.ALARM);
				GameLoop.getMidlet().showAlert(alert, GameLoop.getMenu());
			}else{
				LoginScreen2.showMessage(string);
			}
			break;
		case 4115:
			LoginScreen2.clearMessage();
			String text = packet.readString();
			if(packet.getStatus() == 0){
				sessionKey = packet.readString();
				verifyCode = packet.readString();

            // The state chosen here decides the listener id in onResult: 11 gives id 3, 3 gives id
            // 4, 5 gives id 1 and 9 gives id 2.
            state = 11;
            MessageDialog messageDialog = new MessageDialog(text, true, true);
            dialog = new ReviveMenu(this, messageDialog);

                // The return skips the plain-message fallback that a non-zero status reaches.
                return;
			}
			LoginScreen2.showMessage(text);
			break;
		case 4118:
			LoginScreen2.clearMessage();
			String text2 = packet.readString();
			if(packet.getStatus() == 0){
				sessionKey = packet.readString();
				verifyCode = packet.readString();

            state = 3;
            MessageDialog messageDialog = new MessageDialog(text2, true, true);
            dialog = new ReviveMenu(this, messageDialog);

                return;
			}
			LoginScreen2.showMessage(text2);
			break;
		case 4121:
			LoginScreen2.clearMessage();
			String text3 = packet.readString();
			if(packet.getStatus() == 0){
				sessionKey = packet.readString();
				verifyCode = packet.readString();

            state = 5;
            MessageDialog messageDialog = new MessageDialog(text3, true, true);
            dialog = new ReviveMenu(this, messageDialog);

                return;
			}
			LoginScreen2.showMessage(text3);
			break;
		case 4124:
			LoginScreen2.clearMessage();
			String text4 = packet.readString();
			if(packet.getStatus() == 0){
				sessionKey = packet.readString();
				verifyCode = packet.readString();

            state = 9;
            MessageDialog messageDialog = new MessageDialog(text4, true, true);
            dialog = new ReviveMenu(this, messageDialog);

                return;
			}
			LoginScreen2.showMessage(text4);
			break;
        }
    }

	public void onPause() {
	}

	/**
	 * itemData[0] picks the kind (1 is a button, 2 its selection backing) and itemData[1] is the
	 * button index; anchor 20 is Graphics.TOP | Graphics.LEFT.
	 */
	public void drawItem(Graphics g, short x, short y, short w, short h, int[] itemData) {
		if (g == null) {
			return;
		}

		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		// Notice image wins over the selection image, so a button with a pending notice looks the
		// same selected or not.
		if (itemData[0] == 1) { //按钮
			if(LoginScreen2.serverNotices[itemData[1]] != null && LoginScreen2.serverNotices[itemData[1]].length() > 0){
				g.drawImage(menuImages[itemData[1]][2], x + w, y + h, 20);
			}else{
				if (selectedIndex == itemData[1]) {
					g.drawImage(menuImages[itemData[1]][1], x + w, y + h, 20);
				} else {
					g.drawImage(menuImages[itemData[1]][0], x + w, y + h, 20);
				}
			}
		} else if (itemData[0] == 2) {// 背板
			if (selectedIndex == itemData[1]) {
				g.drawImage(selectBackground, x + w, y + h, 20);
			}
		}
	}

	public void drawTextBlock(Graphics g, String[] text, short x, short y,
                              short w, short h, short virtualWidth, short virtualHeight,
                              int lineHeight, int horizontalGap, int offsetX, int offsetY, int[] itemData) {

	}

	/**
	 * Only the null-Graphics layout pass does anything here: it stores x+w, y+h and the virtual
	 * size as the hit box of button itemData[1].
	 */
	public void drawItemExt(Graphics g, short x, short y, short w, short h,
                            short virtualWidth, short virtualHeight, int[] itemData) {
		if (g == null) {
			if (itemData[0] == 1) { // 按钮
				// Guards the row index so layout data for more buttons than menuImages cannot
				// overflow buttonBounds.
				if (itemData[1] < menuImages.length) {
					buttonBounds[itemData[1]][0] = x + w;
					buttonBounds[itemData[1]][1] = y + h;
					buttonBounds[itemData[1]][2] = virtualWidth;
					buttonBounds[itemData[1]][3] = virtualHeight;
				}
			}
			return;
		}
	}

    /**
     * State 7 with a dialog that onResult closes only when its neglect flag is true.
     */
    private void showMessage(String text) {
        state = 7;
        MessageDialog messageDialog = new MessageDialog(text, false, true);
        dialog = new ReviveMenu(this, messageDialog);
    }

	public void commandAction(Command command, Displayable displayable) {
    	// Each branch reads the fields of the form its state opened, validates them and, if they
    	// pass, goes back to the scene and sends one request.
    	if (command == GameLoop.getMenu().okCommand) {
            if (state == 1) {
                account = accountField.getString().trim();
                String password = passwordField.getString().trim();
                newPassword = newPasswordField.getString().trim();
                String newPassword2 = confirmPasswordField.getString().trim();
                boolean isPass = true;
                String _msg = null;
                // The match check comes first, so an empty new password with a non-empty repeat
                // reports a mismatch, not an empty field.
                if (!newPassword.equals(newPassword2)) {
                    isPass = false;
                    _msg = "密码不一致，请重新输入！";
                } else {
                    if (account == null || account.trim().equals("")){
                        isPass = false;
                        _msg = "账号不得为空";
                    }else if (password == null || password.trim().equals("")) {
                        isPass = false;
                        _msg = "原密码不得为空！";
                    } else if (newPassword == null || newPassword.trim().equals("")) {
                        isPass = false;
                        _msg = "新密码不得为空！";
                    }
                }
                if (!isPass) {
        			Alert alert = new Alert("提示", _msg, null, AlertType.ALARM);
        			// The alert returns to the current displayable, leaving the form open with its
        			// input for correction.
        			GameLoop.getMidlet().showAlert(alert, GameLoop.getMidlet().getCurrentDisplayable());
                    return;
                }
                if (account != null) {
    				// Stores the account and new password in GameSession before the request is
    				// sent.
    				GameSession.playerTitle = account.trim();
    				GameSession.playerGuild = newPassword.trim();
    				GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
    				// Waits with a busy message; the reply comes back through onPacket.
    				NetSender.sendChangePassword(account, password, newPassword);
    				LoginScreen2.showBusy("正在请求修改密码...");
                } else {
					GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
					state = 0;
                    return;
                }
            } else if (state == 2) {
                account = accountField.getString().trim();
                String password = passwordField.getString().trim();
                boolean isPass = true;
                String _msg = null;
                if (account == null || account.trim().equals("")){
                    isPass = false;
                    _msg = "账号不得为空";
                }else if (password == null || password.trim().equals("")) {
                    isPass = false;
                    _msg = "密码不得为空！";
                }

                if (!isPass) {
        			Alert alert = new Alert("提示", _msg, null, AlertType.ALARM);
        			GameLoop.getMidlet().showAlert(alert, GameLoop.getMidlet().getCurrentDisplayable());
                    return;
                }
                if (account != null) {
					GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
					NetSender.sendLogin(account, password);
					LoginScreen2.showWaiting();
                } else {
					GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
					state = 0;
                    return;
                }
            }else if (state == 4) {
                account = accountField.getString().trim();
                newPassword = newPasswordField.getString().trim();
                String newPassword2 = confirmPasswordField.getString().trim();
                boolean isPass = true;
                String _msg = null;
                // The same order as state 1: mismatch before the empty checks.
                if (!newPassword.equals(newPassword2)) {
                    isPass = false;
                    _msg = "密码不一致，请重新输入！";
                } else {
                    if (account == null || account.trim().equals("")){
                        isPass = false;
                        _msg = "账号不得为空";
                    }else if (newPassword == null || newPassword.trim().equals("")) {
                        isPass = false;
                        _msg = "密码不得为空！";
                    }
                }
                if (!isPass) {
        			Alert alert = new Alert("提示", _msg, null, AlertType.ALARM);
        			GameLoop.getMidlet().showAlert(alert, GameLoop.getMidlet().getCurrentDisplayable());
                    return;
                }
                if (account != null) {
					GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
					// This form has no old-password field, so the new password is what is sent.
					NetSender.sendUnbind(account, newPassword);
					LoginScreen2.showWaiting();
                } else {
					GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
					state = 0;
                    return;
                }
            }else if (state == 8) {
                account = accountField.getString().trim();
                String password = passwordField.getString().trim();
                boolean isPass = true;
                String _msg = null;
                if (account == null || account.trim().equals("")){
                    isPass = false;
                    _msg = "账号不得为空";
                }else if (password == null || password.trim().equals("")) {
                    isPass = false;
                    _msg = "密码不得为空！";
                }

                if (!isPass) {
        			Alert alert = new Alert("提示", _msg, null, AlertType.ALARM);
        			GameLoop.getMidlet().showAlert(alert, GameLoop.getMidlet().getCurrentDisplayable());
                    return;
                }
                if (account != null) {
					GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
					NetSender.sendRecover(account, password);
					LoginScreen2.showWaiting();
                } else {
					GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
					state = 0;
                    return;
                }
            }
        } else if (command == GameLoop.getMenu().cancelCommand) {
				GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
				state = 0;
        }
    }

	/**
	 * action true on a confirm dialog starts an SMS with a listener id tied to the dialog's state
	 * and enters state 6; false returns to state 0.
	 */
	public void onResult(boolean action, boolean neglect, byte ignored) {

    	if(state == 5){
        	if (action) {
        		SmsSender sender = new SmsSender();
        		sender.setListener(this, (byte) 1);
        		sender.send(verifyCode, sessionKey, 1);
        		state = 6;
    		}else{
    			state = 0;
    		}
    	}else if(state == 11){
        	if (action) {
        		SmsSender sender = new SmsSender();
        		sender.setListener(this, (byte) 3);
        		sender.send(verifyCode, sessionKey, 1);
        		state = 6;
    		}else{
    			state = 0;
    		}
    	}else if(state == 3){
        	if (action) {
        		SmsSender sender = new SmsSender();
        		sender.setListener(this, (byte) 4);
        		sender.send(verifyCode, sessionKey, 1);
        		state = 6;
    		}else{
    			state = 0;
    		}
    	}else if(state == 7 || state == 10){
    		// A message dialog closed without neglect set returns before dialog is cleared, so it
    		// stays on screen.
    		if(neglect == false){
    			return;
    		}
			state = 0;
    	}else if(state == 9){
        	if (action) {
        		SmsSender sender = new SmsSender();
        		sender.setListener(this, (byte) 2);
        		sender.send(verifyCode, sessionKey, 1);
        		state = 6;
    		}else{
    			state = 0;
    		}
    	}

		// Reached after every handled state, so input goes back to the menu; an SMS in progress
		// reports through onValueChanged.
		dialog = null;
	}

	/**
	 * SmsSender callback: result 0 and -1 are progress, 2 is failure back to state 0, 1 is
	 * success; other values are ignored.
	 */
	public void onValueChanged(byte id, byte result) {
		if(result == 0){
			LoginScreen2.showBusy("开始发送短信");
			return;
		}else if(result == -1){
			LoginScreen2.showBusy("正在发送短信");
			return;
		}else if(result == 2){
			LoginScreen2.showMessage("短信发送失败");
			state = 0;
			return;
		}
		if(result == 1){
			LoginScreen2.clearMessage();
			// The id is the one set in onResult; id 2 opens a state 10 dialog, which onResult
			// closes like state 7.
			if (id == 1) {
				showMessage("短信已提交，由于短信的发送过程可能存在延迟，敬请耐心等待。当【账号安全】选项前有“！”时，您可以点击进入查看结果。");
			}else if (id == 2) {
				state = 10;
				MessageDialog messageDialog = new MessageDialog("短信已提交，由于短信的发送过程可能存在延迟，敬请耐心等待。当【账号安全】选项前有“！”时，您可以点击进入查看结果。", false, true);
				dialog = new ReviveMenu(this, messageDialog);
			}else if(id == 3){
				showMessage("短信已提交，由于短信的发送过程可能存在延迟，敬请耐心等待。当【账号安全】选项前有“！”时，您可以点击进入查看结果。");
			}else if(id == 4){
				showMessage("取回账号发送短信后提示");
			}
		}
	}

	//-------------------------------------------------------------

	public void onPointer(PointerState pointer) {
		// An open dialog takes all pointer input, so menu buttons cannot change under it.
		if (dialog != null) {
			dialog.onPointer(pointer);
			return;
		}

		if (pointer.pressed) {
			tracking = true;
			int index = findButton(pointer.startPos[0], pointer.startPos[1]);
			// A press outside every button keeps the current selection, because findButton returns
			// -1 there.
			selectedIndex = index >= 0 ? (byte) index : selectedIndex;
		}
		if (tracking) {
			if (pointer.moved) {
				int index = findButton(pointer.currentPos[0], pointer.currentPos[1]);
				selectedIndex = index >= 0 ? (byte) index : selectedIndex;
			}
			if (pointer.tapped) {
				tracking = false;
				int index = findButton(pointer.holdPos[0], pointer.holdPos[1]);
				// Activates only if the tap ends on the selected button: pressing button 2,
				// dragging to 3 and releasing on 3 opens 3, but releasing outside all buttons
				// gives -1 and does nothing.
				if (selectedIndex == index) {
					if(LoginScreen2.serverNotices[selectedIndex] != null && LoginScreen2.serverNotices[selectedIndex].length() > 0){
						showMessage(LoginScreen2.serverNotices[selectedIndex]);
						LoginScreen2.serverNotices[selectedIndex] = null;
					}else{
						showForm(selectedIndex);
					}
				}
			}
		}
	}

	/**
	 * Returns the first button, in index order, whose recorded box holds (x, y), or -1; all boxes
	 * stay zero until the layout pass has run.
	 */
	private int findButton(int x, int y) {
		for (int i = 0; i < buttonBounds.length; i++) {
			if (UiHelper.isPointInRect(x, y, buttonBounds[i][0],
					buttonBounds[i][1], buttonBounds[i][2],
					buttonBounds[i][3])) {
				return i;
			}
		}
		return -1;
	}
}
