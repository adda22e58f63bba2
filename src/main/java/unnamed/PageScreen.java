/*
 * Page contract covering refresh, readiness, update, clipped painting and event handling, plus
 * click callbacks.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface PageScreen extends ClickListener {
	void refresh();
	boolean isReady();
	void update();
	void paintPage(Graphics g, Rect clipRect);
	void handleEvent(Listener event);
}
