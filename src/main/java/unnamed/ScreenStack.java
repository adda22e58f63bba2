/*
 * A stack of StateBehavior panels stored in a Vector whose last element is the topmost panel. Key
 * and touch events go only to that top panel, and each key also calls switchView(-1) on the game
 * loop afterwards. pop and closeAll only set finished flags and never remove entries from the
 * vector.
 */
package unnamed;

import java.util.Vector;

import com.evrabex.king.Control.GameLoop;

/**
 * 屏幕栈
 * 
 *
 */
public final class ScreenStack {
    
	/**
	 * The last element is the top panel and the one that receives input.
	 */
	public Vector panels;
    public boolean dirty;
	
	public ScreenStack() {
        panels = new Vector();
	}
	
	/**
	 * 调度按键事件
	 * @param keyType 按键的类型
	 */
	public final void dispatchKey(int keyType) {
		if (panels.size() > 0) {
	        ((StateBehavior) panels.lastElement()).onKey(keyType);
			// Runs after the top panel has handled the key, and only when at least one panel
			// exists.
			GameLoop.getInstance().switchView(-1);
		}
	}
	
	/**
	 * 调度触屏事件
	 * @param event 触屏事件
	 */
	public final void dispatchTouch(PointerState event) {
		if (panels.size() > 0) {
	        ((StateBehavior) panels.lastElement()).onPointer(event);
		}
	}
	
	/**
	 * 压入一个方框
	 * @param dialog 方框
	 */
	public final void push(StateBehavior dialog) {
		// onEnter runs before the panel is added, so it is not yet on top at that point; onShow
		// runs once it is.
		dialog.onEnter();
		panels.addElement(dialog);
		dialog.onShow();
	}
	
	// 将最上面的面板标记为结束
	public final void pop() {
		if (panels.size() > 0) {
			((StateBehavior) panels.lastElement()).finished = true;
		}
	}

	/**
	 * 将所有面板标记为结束
	 */
	public final void closeAll() {
	    // Goes from the top panel down, flagging each one without removing any.
	    for (int i = panels.size() - 1; i >= 0; i--) {
	        ((StateBehavior) panels.elementAt(i)).finished = true;
	    }
	}
}
