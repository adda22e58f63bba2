/*
 * Registration form with nickname, password and an agreement checkbox that starts checked. The
 * register command validates the input on the device, shows a cancelable progress screen and sends
 * the request through AccountRegistrar, keeping the returned id. onResult accepts only the reply
 * with that id while loading is still set, then shows an error or a RegisterSuccessScreen that is
 * built once and refreshed on later registrations.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class RegisterScreen extends BaseScreen implements CommandListener, LoginCallback {
    private Form form;
    private Command backCommand;
    private Command registerCommand;
    private TextField nicknameField;
    private TextField passwordField;
    private ChoiceGroup agreeGroup;
    private long requestId;
    /**
     * This null initializer runs after the superclass constructor has called initView, so initView
     * must not assign this field.
     */
    private RegisterSuccessScreen accountView = null;

    public RegisterScreen(Display display, Displayable parent) {
        super(display, parent);
    }

    protected final void initView() {
        this.backCommand = new Command("\u8fd4\u56de", Command.CANCEL, 1);
        this.registerCommand = new Command("\u6ce8\u518c", Command.OK, 2);
        // The maximum size of 20 sets the upper bound for both fields; the checks in commandAction
        // enforce only the lower bounds.
        this.nicknameField = new TextField("\u6635\u79f0:", "", 20, TextField.ANY);
        this.passwordField = new TextField("\u5bc6\u7801:", "", 20, TextField.ANY | TextField.PASSWORD);
        this.agreeGroup = new ChoiceGroup("", Choice.MULTIPLE);
        this.agreeGroup.append("\u540c\u610fUC\u5e10\u53f7\u670d\u52a1\u534f\u8bae", null);
        agreeGroup.setSelectedIndex(0, true);
        this.form = new Form("\u6ce8\u518cUC\u5e10\u53f7");
        this.form.append(this.nicknameField);
        this.form.append(this.passwordField);
        this.form.append(this.agreeGroup);
        this.form.addCommand(this.backCommand);
        this.form.addCommand(this.registerCommand);
        this.form.setCommandListener(this);
    }

    protected final void onShow() {
    }

    public final Displayable getView() {
        return this.form;
    }

    public final void commandAction(Command command, Displayable screen) {
        if (command == this.backCommand) {
            back();
            return;
        }
        if (command == this.registerCommand) {
            String account = nicknameField.getString();
			String password = passwordField.getString();
			// Checks run in order and stop at the first failure: empty fields, nickname under 2
			// characters, password under 6, then the agreement box.
			if(StringUtil.isEmpty(account) || StringUtil.isEmpty(password)){
			    showError("\u6ce8\u518c\u8f93\u5165\u51fa\u9519", "\u6635\u79f0\u6216\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
			    return;
			}else if(account.length() < 2){
				showError("\u6ce8\u518c\u8f93\u5165\u51fa\u9519", "\u6635\u79f0\u75312-20\u4f4d\u5b57\u7b26\u3001\u5b57\u6bcd\u6216\u6570\u5b57\u7ec4\u6210\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
				return;
			}else if(password.length() < 6){
				showError("\u6ce8\u518c\u8f93\u5165\u51fa\u9519", "\u5bc6\u7801\u75316-20\u4f4d\u5b57\u6bcd\u6216\u6570\u5b57\u7ec4\u6210\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
				return;
			}else if(!agreeGroup.isSelected(0)){
			    showError("\u6ce8\u518c\u51fa\u9519", "\u8981\u52fe\u9009\"\u540c\u610f\"UC\u5e10\u53f7\u670d\u52a1\u534f\u8bae\uff0c\u624d\u80fd\u6ce8\u518c");
			    // The box is checked again after the error, so the next attempt passes this check.
			    agreeGroup.setSelectedIndex(0, true);
				return;
			}
            showLoading("\u6ce8\u518c\u4e2d\uff0c\u8bf7\u7a0d\u5019...", true);
            // Stored so onResult can ignore replies to other or earlier requests.
            this.requestId = AccountRegistrar.register(account, password, this);
        }
    }

    public final void onResult(final SdkEvent event) {
        // A reply that arrives after loading was cleared, by hideLoading or LoadingCallback, is
        // dropped.
        if (!this.loading || event.eventId != this.requestId) {
            return;
        }
        // Hidden before either branch, so the alert or success screen replaces the progress
        // screen.
        hideLoading();
        if (!event.success) {
            showError("\u6ce8\u518c\u51fa\u9519", event.msg);
            return;
        }
		LoginHistory.historyStore.accountState = 1;
        // Created on the first success; later successes swap in the new account record and redraw
        // it.
        if (accountView == null) {
            accountView = new RegisterSuccessScreen(this.display, this.form, (DataRecord)event.data);
        } else {
			accountView.account = (DataRecord)event.data;
			accountView.showAccountInfo();
		}
        accountView.show();
    }
}
