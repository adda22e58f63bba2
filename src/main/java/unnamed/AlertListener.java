/*
 * Handles button presses on alerts built by BaseScreen.showAlert, restoring the owner screen and
 * then passing the choice to an optional callback.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class AlertListener implements CommandListener{
	private BaseScreen	owner;
	// 回调接口：确定或取消按钮点击后的回调
	private final AlertCallback  callback;
	
	AlertListener(BaseScreen screen, AlertCallback callback) {
		owner = screen;
		this.callback = callback;
	}
	
	public final void commandAction(Command command, Displayable screen) {
		// The owner view is restored before the callback runs, so a callback that shows another
		// screen replaces it.
		owner.display.setCurrent(owner.getView());
		if(callback == null)
			return;
		if(command.getLabel() == "确定" )
			callback.release();
		else if(command.getLabel() == "取消"){
			callback.reset();
		}
	}
}
