/*
 * Interface for drawing one item at a position with flags and text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface ItemDrawer
{
	void drawItem(Graphics graphics, ItemInfo2 item, byte flags, int x, int y, String text);
}
