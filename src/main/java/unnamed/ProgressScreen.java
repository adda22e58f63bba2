/*
 * Shows a form holding one indefinite, continuously running gauge as a busy indicator, with an
 * optional cancel command. The four-argument constructor attaches the cancel command and listener
 * at once; the three-argument one leaves both off so reset can set label, listener and cancel
 * choice later. Cancelling switches the display back to the parent screen and then calls
 * clearLoading on the listener.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public final class ProgressScreen extends BaseScreen implements CommandListener {
	private Form form;
	private Gauge gauge;
	private Command cancelCommand;
	private LoadingCallback listener;

	public ProgressScreen(final Display display, final Displayable parent, final String label, final LoadingCallback listener) {
		super(display, parent);
		this.listener = listener;
		this.form = new Form("");
		// -1 and 2 are Gauge.INDEFINITE and Gauge.CONTINUOUS_RUNNING, so no progress value ever
		// needs updating.
		this.gauge = new Gauge(label, false, -1, 2);
		this.cancelCommand = new Command("取消", 3, 1);
		this.form.append(this.gauge);
		this.form.addCommand(this.cancelCommand);
		this.form.setCommandListener(this);
	}

	public ProgressScreen(final Display display, final Displayable parent, final String label) {
		super(display, parent);
		this.form = new Form("");
		this.gauge = new Gauge(label, false, -1, 2);
		this.form.append(this.gauge);
		this.cancelCommand = new Command("取消", 3, 1); // made, not added: reset removes it (MicroEmulator's removeCommand(null) throws)
	}

	public final void reset(final String label, final LoadingCallback listener, final boolean showCancel) {
		this.gauge.setLabel(label);
		this.listener = listener;
		// Removing first keeps at most one cancel command on the form whether or not an earlier
		// call added it.
		this.form.removeCommand(this.cancelCommand);
		if (showCancel) {
			if (this.cancelCommand == null) {
				this.cancelCommand = new Command("取消", 3, 1);
			}
			this.form.addCommand(this.cancelCommand);
			// The listener is set only when the command is shown, since cancel is the only command
			// this screen handles.
			this.form.setCommandListener(this);
		}
	}

	public final Displayable getView() {
		return this.form;
	}

	protected final void onShow() {
	}

	public final void initView() {
	}

	/**
	 * The display is switched back before clearLoading runs, so the callback sees the parent
	 * screen already current.
	 */
	public final void commandAction(final Command cmd, final Displayable displayable) {
		if (cmd == this.cancelCommand) {
			super.display.setCurrent(super.parentScreen);
			this.listener.clearLoading();
		}
	}
}
