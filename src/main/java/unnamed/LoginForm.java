/*
 * Collects account credentials for two login modes and sends the matching login request. Mode 11
 * first shows a three-item choice list: name login, numeric-id login and back. Picking one of the
 * first two opens a native form with account and password fields, while mode 323 opens that form
 * straight away with the saved player name. On OK, commandAction checks the fields, stores the
 * password and account in GameSession, sends the mode's login packet, shows a busy message and
 * returns the display to the scene manager. Cancel returns the display the same way and puts the
 * login screen into state 2.
 */
package unnamed;

import com.evrabex.king.Control.GameLoop;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

final class LoginForm extends MenuScreen implements SelectListener, CommandListener
{
    public LoginForm(final int mode, final LoginScreen2 loginScreen) {
        this.loginScreen = loginScreen;
        this.mode = mode;
        this.reload();
    }

    @Override
    public void reload() {
        // Saved account data is loaded first so GameSession.playerName can prefill the form below.
        LoginScreen2.loadSavedAccount();
        if (mode == 11) {
            this.nameMaxLength = 10;
            this.passwordMaxLength = 20;
            this.menuItems = new String[]{"当乐用户名", "当乐乐号", "返回"};
            (this.menu = new ChoiceList()).setListener(this);
            this.menu.setItems(this.menuItems);
        }
        else if (mode == 323) {
            this.nameMaxLength = 20;
            this.passwordMaxLength = 20;
            showInputForm(GameSession.playerName, "");
        }
    }

    @Override
    public void paint(final Graphics graphics) {
        if (this.menu != null) {
            this.menu.paint(graphics);
        }
    }

    private void showInputForm(final String name, final String password) {
        // A MIDP TextField rejects initial text longer than its maximum size, so a saved value
        // that is too long is replaced by an empty field.
        final String accountName = (name != null && name.length() <= this.nameMaxLength) ? name : "";
        final String accountPassword = (password.length() <= this.passwordMaxLength) ? password : "";
        this.accountField = new TextField("输入账号：", accountName, this.nameMaxLength, 0);
        // Constraint 0 is TextField.ANY and 65536 is TextField.PASSWORD, which masks the typed
        // password.
        this.passwordField = new TextField("输入密码：", accountPassword, this.passwordMaxLength, 65536);
        final CommandForm displayable = GameLoop.createMenu();
        displayable.append(this.accountField);
        displayable.append(this.passwordField);
        displayable.setCommandListener(this);
    }

    public void commandAction(final Command command, final Displayable displayable) {
        if (command == GameLoop.getMenu().okCommand) {
            final String account = this.accountField.getString().trim();
            final String password = this.passwordField.getString().trim();
            String error = "";
            String numericText = null;
            // Checks run in order (empty account, then empty password, then digits only in numeric
            // mode), so the first failure is the one reported.
            if (account != null && !account.equals("")) {
                if (password != null && !password.equals("")) {
                    if (this.numericAccount) {
                        numericText = account;
                        final char[] chars = account.toCharArray();
                        int allDigits = 1;
                        // Any character outside 0-9 stops the scan, e.g. "12a3" fails at 'a' and
                        // reports that the id may only contain digits.
                        for (int i = 0; i < chars.length; ++i) {
                            if (chars[i] < '0' || chars[i] > '9') {
                                allDigits = 0;
                                break;
                            }
                        }
                        if (allDigits == 0) {
                            error = "乐号只能输入数字";
                        }
                    }
                }
                else {
                    error = "密码不得为空！";
                }
            }
            else {
                error = "账号不得为空";
            }
            if (error != "") {
                final Alert alert = new Alert("提示", error, null, AlertType.ALARM);
                GameLoop.getMidlet().showAlert(alert, GameLoop.getMidlet().getCurrentDisplayable());
                return;
            }
            // The password is kept in playerGuild and the title is cleared before either login
            // packet is sent.
            GameSession.playerGuild = password;
            GameSession.playerTitle = "";
            if (this.mode == 11) {
                // Numeric login stores the id in playerLevel and clears the name, and name login
                // stores the name with id 0, so only one of the two identifies the account.
                if (this.numericAccount) {
                    GameSession.playerLevel = (int)Long.parseLong(numericText);
                    GameSession.playerName = "";
                }
                else {
                    GameSession.playerLevel = 0;
                    GameSession.playerName = account;
                }
                LoginScreen2.sendLoginType1(GameSession.playerName, GameSession.playerGuild, GameConfig.loginState, GameConfig.serverRegion, GameConfig.clientVersion, GameSession.playerLevel, GameConfig.serverShortN);
            }
            else if (this.mode == 323) {
                GameSession.playerName = account;
                LoginScreen2.sendLoginType2(account, GameSession.playerGuild, GameConfig.loginState, GameConfig.serverRegion, GameConfig.clientVersion, GameConfig.serverShortN);
            }
            LoginScreen2.showBusy("正在登录，请稍候...");
            GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
        }
        else if (command == GameLoop.getMenu().cancelCommand) {
            GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
            this.loginScreen.setState(2);
        }
    }

    @Override
    public void onKey(int n) {
        // When syncSelection returns true the key is treated as 5, the select key, so the selected
        // item runs.
        if (this.menu.syncSelection(n)) {
            n = 5;
        }
        if (n == 5) {
            this.runMenuItem(this.menu.selectedIndex);
        }
    }

    public void onPointer(final PointerState state) {
        if (this.menu != null) {
            this.menu.onPointer(state);
        }
    }

    private void runMenuItem(final int n) {
        if (this.mode == 11) {
            // Items are matched by label text, so the index maps to name login, numeric login or
            // back through menuItems.
            if (this.menuItems[n].equals(this.menuItems[0])) {
                this.numericAccount = false;
                this.showInputForm(GameSession.playerName, "");
            }
            else if (this.menuItems[n].equals(this.menuItems[1])) {
                this.numericAccount = true;
                // The saved numeric id prefills the field unless it is 0, which means no id is
                // stored.
                this.showInputForm((GameSession.playerLevel == 0) ? "" : (new StringBuffer().append(GameSession.playerLevel).toString()), "");
            }
            else if (this.menuItems[n].equals(this.menuItems[2])) {
                this.loginScreen.setState(2);
            }
        }
    }

    @Override
    public void onPacket(final PacketReader packetReader) {
    }

    @Override
    public void onPause() {
        // paint and onPointer skip a null menu, so clearing it here stops drawing and touch
        // handling while paused.
        this.menu = null;
    }

    public void onAction(final PointerState s, final byte b, final int n) {
        // When bit 0x2 of n is set the selected menu item runs, otherwise the login screen goes
        // back to state 2, and either way the menu is dropped.
        if ((n & 0x2) != 0x0) {
            this.runMenuItem(this.menu.selectedIndex);
        }
        else {
            this.loginScreen.setState(2);
        }
        this.menu = null;
    }

    private int mode;
    private LoginScreen2 loginScreen;
    private ChoiceList menu;
    private boolean numericAccount;
    private int nameMaxLength;
    private int passwordMaxLength;
    private String[] menuItems;
    private TextField accountField;
    private TextField passwordField;
}
