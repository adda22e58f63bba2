/*
 * Base page component holding a ready flag, which refresh sets and update clears, and one listener
 * that notifyListener calls with this cell; drawing, keys and pointer input default to doing
 * nothing and returning false.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 组件基类，提供就绪标志和事件监听器回调。
 */
public class PageCell implements PageScreen {
	/**
	 * 事件监听器本地引用。
	 */
	protected Listener listener;

	/**
	 * 就绪标志。
	 */
	protected boolean active;

	public final boolean isReady() {
		return this.active;
	}

	/**
	 * 重置组件状态标志。
	 */
	public void update() {
		this.active = false;
	}

	/**
	 * 按键响应通知，默认不处理。
	 */
	public boolean handleKey(int key) {
		return false;
	}

	public final void refresh() {
		this.active = true;
	}

	/**
	 * 通知监听器。
	 */
	public final void notifyListener() {
		// Without a listener, nothing is notified.
		if (this.listener != null)
			this.listener.handle(this);
	}

	public final void handleEvent(Listener listener) {
		this.listener = listener;
	}

	/**
	 * 绘制组件，默认不绘制。
	 */
	public void paintPage(Graphics graphics, Rect region) {
	}

	/**
	 * 触摸事件处理，默认不处理。
	 */
	public boolean handleEvent(PointerState pointer,
			RectHitArea target, PageScreen parent) {
		return false;
	}
}
