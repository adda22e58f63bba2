package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

// The UC SDK's login form: UC number or game account, password; register and password help.
public final class LoginForm2 extends BaseScreen implements CommandListener, LoginCallback {
    private Form form;
    private ChoiceGroup typeChoice;
    private TextField nameField;
    private TextField passwordField;
    private Command backCommand;
    private Command loginCommand;
    private Command registerCommand;
    private Command helpCommand;
    private int type;
    private LoginData currentLogin;
    private long loginId;
    private String account;
    private String password;

    public LoginForm2(Display display, Displayable parent, SdkResultCallback gameLogin, int type, String account) {
        super(display, parent);
        this.currentLogin = LoginHistory.getLastLogin();
        this.type = this.currentLogin == null ? 0 : this.currentLogin.type;
        if (gameLogin == null) {
            this.type = 0;
            this.currentLogin = LoginHistory.getFirstByType(0);
        }
        this.typeChoice.setSelectedIndex(this.type, true);
        this.nameField.setLabel(StringUtil.ensureSuffix(this.typeChoice.getString(this.type), ":"));
        refreshFields(this);
        if (account != null) {
            prefill(type, account);
        }
    }

    protected final void initView() {
        this.form = new Form("UC\u5e10\u53f7\u767b\u5f55");
        this.typeChoice = new ChoiceGroup("\u767b\u5f55\u65b9\u5f0f:", Choice.EXCLUSIVE);
        this.typeChoice.append("UC\u53f7", null);
        this.typeChoice.append("\u6e38\u620f\u5e10\u53f7", null);
        this.nameField = new TextField("UC\u53f7:", "", 20, TextField.ANY);
        this.passwordField = new TextField("\u5bc6\u7801:", "", 20, TextField.ANY | TextField.PASSWORD);
        this.backCommand = new Command("\u8fd4\u56de", Command.BACK, 1);
        this.loginCommand = new Command("\u767b\u5f55", Command.OK, 1);
        this.registerCommand = new Command("\u6ce8\u518cUC\u5e10\u53f7", Command.SCREEN, 2);
        this.helpCommand = new Command("\u5fd8\u8bb0\u5bc6\u7801", Command.SCREEN, 3);
        this.form.append(this.typeChoice);
        this.form.append(this.nameField);
        this.form.append(this.passwordField);
        this.form.addCommand(this.backCommand);
        this.form.addCommand(this.loginCommand);
        this.form.addCommand(this.registerCommand);
        this.form.addCommand(this.helpCommand);
        this.form.setCommandListener(this);
        this.form.setItemStateListener(new LoginFormListener(this));
    }

    protected final void onShow() {
    }

    public final Displayable getView() {
        return this.form;
    }

    final void prefill(int type, String account) {
        this.type = type;
        this.typeChoice.setSelectedIndex(type, true);
        this.currentLogin = LoginHistory.getFirstByType(type);
        refreshFields(this);
        this.nameField.setString(account);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.backCommand) {
            this.loading = false;
            SdkCore.getInstance().show(SdkEvent.userExit(null));
        } else if (command == this.registerCommand) {
            new RegisterScreen(this.display, this.form).show();
        } else if (command == this.helpCommand) {
            new HelpScreen(this.display, this.form).show();
        } else if (command == this.loginCommand) {
            this.account = this.nameField.getString();
            this.password = this.passwordField.getString();
            if (StringUtil.isEmpty(this.account) || StringUtil.isEmpty(this.password)) {
                showError("\u767b\u5f55\u5931\u8d25", "\u5e10\u53f7\u6216\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
                return;
            }
            showLoading("\u767b\u5f55\u4e2d\uff0c\u8bf7\u7a0d\u5019...", true);
            SdkResultCallback gameLogin = SdkCore.getInstance().getGameLogin();
            if (this.type == 1 && gameLogin != null) {
                // the game checks its own account; LoginFormCheckListener then signs in to UC with the game's answer
                gameLogin.onSelected(this.account, this.password, new LoginFormCheckListener(this));
            } else {
                this.loginId = LoginHelper.login(this.account, this.password, this);
            }
        }
    }

    public final void onResult(SdkEvent event) {
        if (!this.loading || event.eventId != this.loginId) {
            return;
        }
        hideLoading();
        if (!event.success) {
            showAlert("\u767b\u5f55\u5931\u8d25", event.msg, AlertType.ERROR, null);
            return;
        }
        LoginHistory.addHistory(new LoginData(this.account, this.password, true, this.type, false));
        this.currentLogin = LoginHistory.getFirstByType(this.type);
        SdkCore.needRelogin = false;
        SdkCore.getInstance().pendingId = this.type;
        SdkCore.getInstance().pendingKey = this.account;
        SdkCore.getInstance().callback.onResult(event);
    }

    static ChoiceGroup getTypeChoice(LoginForm2 form) {
        return form.typeChoice;
    }

    static TextField getNameField(LoginForm2 form) {
        return form.nameField;
    }

    static int getType(LoginForm2 form) {
        return form.type;
    }

    static void setType(LoginForm2 form, int type) {
        form.type = type;
    }

    static void setCurrentLogin(LoginForm2 form, LoginData login) {
        form.currentLogin = login;
    }

    static void setLoginResult(LoginForm2 form, long requestId) {
        form.loginId = requestId;
    }

    static void refreshFields(LoginForm2 form) {
        if (form.currentLogin == null) {
            form.nameField.setString("");
            form.passwordField.setString("");
        } else {
            form.nameField.setString(form.currentLogin.name);
            form.passwordField.setString(form.currentLogin.autoLogin ? form.currentLogin.pwd : "");
        }
    }
}
