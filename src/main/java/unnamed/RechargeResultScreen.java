/*
 * Shows the result of a payment request on a MIDP Form and routes its commands to SdkCore. State
 * 1022 selects one fixed heading and reports payLevel with a fixed method text; any other state
 * selects a different heading and reports payLevel with the caller's payMethod. The continue
 * command is added or removed on each onShow, depending on SdkCore's config flag, while the back
 * command is always present.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class RechargeResultScreen extends BaseScreen implements CommandListener {
    private Form form;
    private Command backCommand;
    private Command continueCommand;

    public RechargeResultScreen(Display display, Displayable parent, int payLevel, String payMethod, int state, String message) {
        super(display, parent);
        // Types 3 and 4 are Command.CANCEL and Command.OK; the priorities 1 and 2 set their order.
        this.backCommand = new Command("\u8fd4\u56de", 3, 1);
        this.continueCommand = new Command("\u7ee7\u7eed\u5145\u503c", 4, 2);
        this.form = new Form("UC\u6e38\u620f\u5145\u503c\u4e2d\u5fc3");
        ((Displayable) this.form).addCommand(this.backCommand);
        ((Displayable) this.form).setCommandListener(this);
        showResult(payLevel, payMethod, state, message);
    }

    final void showResult(int payLevel, String payMethod, int state, String message) {
        // Clearing first lets repeated calls replace the text instead of appending to it.
        this.form.deleteAll();
        if (state == 1022) {
            this.form.append("\u5145\u503c\u6210\u529f!\n");
        } else {
            this.form.append("\u8ba2\u5355\u63d0\u4ea4\u6210\u529f!\n\u8bf7\u57282-3\u5206\u949f\u540e\u67e5\u8be2\u5904\u7406\u7ed3\u679c\u3002\n");
        }
        this.form.append(message);
        this.form.append("\n");
        if (state == 1022) {
            this.form.append(new StringBuffer("\u5145\u503cU\u70b9:").append(payLevel).append("\n").append("\u5145\u503c\u65b9\u5f0f:").append("U\u70b9\u5145\u503c").append("\n").toString());
        } else {
            this.form.append(new StringBuffer("\u5145\u503c\u91d1\u989d:").append(payLevel).append("\u5143\n").append("\u5145\u503c\u65b9\u5f0f:").append(payMethod).append("\n").toString());
        }
    }

    protected void initView() {
    }

    protected void onShow() {
        // MIDP ignores adding a command that is already present and removing one that is absent,
        // so this can run on every show.
        if (SdkCore.getInstance().config.enabled) {
            ((Displayable) this.form).addCommand(this.continueCommand);
        } else {
            ((Displayable) this.form).removeCommand(this.continueCommand);
        }
    }

    public Displayable getView() {
        return (Displayable) this.form;
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == this.backCommand) {
            // Back sends a user-exit event through SdkCore; continue asks SdkCore to go back.
            SdkCore.getInstance().show(SdkEvent.userExit(null));
        } else if (command == this.continueCommand) {
            SdkCore.getInstance().back();
        }
    }
}
