/*
 * Builds a fixed help form of account-recovery text with a single command; getView returns null
 * until initView has run, and choosing the command calls back() to leave the screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class HelpScreen extends BaseScreen implements CommandListener {
	private Form form;
	private Command backCommand;

	public HelpScreen(final Display display, final Displayable prev) {
		super(display, prev);
	}

	protected final void onShow() {
	}

	/**
	 * Each call builds a new form and command, replacing the previous ones.
	 */
	protected final void initView() {
		this.form = new Form("UC帐号密码找回方式");
		this.form.append("1.通过绑定手机找回：\n 移动用户：\n 发送 04 到 1065000000001；\n");
		this.form.append("联通/电信用户：\n 发送 04 到 106900000002；\n\n ");
		this.form.append("2.联系UC客服找回:\n方式1：请进入九游论坛，联系“九游社区客服”（UC号00000001)\n ");
		this.form.append("方式2：联系客服QQ：000000\n");
		// Type 3 is Command.CANCEL in MIDP; commandAction treats it as the way back.
		this.backCommand = new Command("返回", 3, 1);
		this.form.addCommand(this.backCommand);
		this.form.setCommandListener(this);
	}

	public final Displayable getView() {
		return this.form;
	}

	public final void commandAction(final Command cmd, final Displayable d) {
		if (cmd == this.backCommand) {
			this.back();
		}
	}
}
