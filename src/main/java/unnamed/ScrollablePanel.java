/*
 * Wraps a PagedSlider that does the layout, paging, painting and touch handling for a list of
 * rows, passing this panel to it as both draw callback and page listener. The no-argument
 * constructor leaves the slider null; only paint and onPointer check for that, so the other
 * methods expect the four-argument constructor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class ScrollablePanel implements DrawCallback, Scrollable {
	private PagedSlider scroller;
	protected MenuRow[] items;
	/**
	 * Read only by the four-argument constructor, so it fixes the slider's column count at
	 * creation.
	 */
	private byte columns = 3;
	public boolean focused;

	public ScrollablePanel() {
	}

	public ScrollablePanel(int x, int y, int width, int height) {

		scroller = new PagedSlider(x, y, width, height, columns, this);
		scroller.setPageListener(this);
	}

	public final void setScrollRange(int n, int cols, int focus) {
		scroller.layout(n, cols, focus);
	}

	public void setItems(MenuRow[] items, int state) {

		this.items = items;
		scroller.rowAt(items.length, state);
	}

	public void paint(Graphics g) {
		if (scroller != null)
			scroller.paint(g);
	}

	public final void start() {
		scroller.syncPage();
	}

	public void stop() {
		scroller.notifyPage();
	}

	public final int getSelectedIndex() {
		return scroller.getCursor();
	}

	public boolean onPointer(PointerState event) {
		if (scroller == null) {
			return false;
		}
		return scroller.handleTouch(event);
	}

	public final void onEvent(SelectListener listener) {
		scroller.setTouchListener(listener);
	}
}
