/*
 * Contract for list cells: key handling and drawing at a position with a status flag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface ListCell {
	void onKey(int keyCode);

	void draw(Graphics g, int x, int y, boolean status);
}
