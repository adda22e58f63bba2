/*
 * Base for LCDUI screens: subclasses build their Displayable in initView and expose it through
 * getView, while the shared helpers switch the Display between that view, its parent, a reused
 * list picker, a reused progress screen and alerts. The loading flag set by showLoading and
 * cleared by hideLoading or LoadingCallback lets subclasses drop results that arrive after loading
 * has ended.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public abstract class BaseScreen {
    public Display display;
    protected Displayable parentScreen;
    protected boolean loading;
    private ProgressScreen loadingView;
    private LoadingCallback loadingCallback = new LoadingCallback(this);
    private ListScreen listView = null;
			
    public BaseScreen(Display display, Displayable parent) {
        this.display = display;
        this.parentScreen = parent;
        // Runs during construction, before any subclass field initializers, so a subclass field
        // that has an initializer is reset after initView assigns it.
        this.initView();
    }

    protected abstract void initView();

    public final void show() {
        this.display.setCurrent(this.getView());
        this.onShow();
    }

	public final void showList(Vector list, int curIndex, ListSelectCallback callbackFun) {
		// One ListScreen per screen; later calls reload it with the new list, index and callback.
		if(listView == null)
			listView = new ListScreen(display, getView(), list, curIndex, callbackFun);
		else
			listView.refresh(list , curIndex, callbackFun);
		listView.show();
	}
	
    public final void showLoading(String msg, boolean cancelable) {
        if (msg == null) {
            msg = "加载中，请稍候...";
        }
        this.loading = true;
        if (this.loadingView == null) {
            // Only the first call picks the constructor by cancelable; after that, reset receives
            // cancelable each time.
            if (cancelable) {
                this.loadingView = new ProgressScreen(this.display, this.getView(), msg, this.loadingCallback);
            } else {
                this.loadingView = new ProgressScreen(this.display, this.getView(), msg);
            }
        } else {
            loadingView.reset(msg, loadingCallback, cancelable);
        }
        this.loadingView.show();
    }

    protected final void hideLoading() {
        this.loading = false;
        this.display.setCurrent(this.getView());
        // Only a request to the runtime, which may ignore it.
        Runtime.getRuntime().gc();
    }

    public final void back() {
        if (this.parentScreen != null) {
            this.display.setCurrent(this.parentScreen);
        }
    }

    protected abstract void onShow();

    public abstract Displayable getView();

    public final void showAlert(final String title, final String msg, final AlertType type, AlertCallback callbackFun) {
        final Alert alert = new Alert(title, msg, null, type);
		alert.addCommand(new Command("确定", Command.OK, 1));
		// Only INFO alerts get a Cancel command; every other type offers OK alone.
		if(type == AlertType.INFO)
			alert.addCommand(new Command("取消", Command.CANCEL, 1));
		final CommandListener listener = new AlertListener(this, callbackFun);
        alert.setCommandListener(listener);
         this.display.setCurrent(alert);
    }

    public final void showError(final String msg, final String info) {
        // With a null callback the listener only restores this screen.
        showAlert(msg, info, AlertType.ERROR, null);
    }
    
    public final void showErrorWithCallback(String title, String msg, AlertCallback callbackFun) {
        showAlert(title, msg, AlertType.ERROR, callbackFun);
    }
}
