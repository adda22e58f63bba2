/*
 * Callbacks through which a layout renderer hands each element's position, offsets and int data
 * codes to a screen. The screens here treat null Graphics as a build pass.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface ItemRenderer {

	void drawItem(Graphics g, short x, short y, short offsetX, short offsetY, int[] data);

	void drawTextBlock(Graphics g, String[] text, short x, short y, short offsetX, short offsetY, short width,
			short height, int color, int outlineColor, int anchor, int flags, int[] data);

	void drawItemExt(Graphics g, short x, short y, short offsetX, short offsetY, short width, short height, int[] data);
}
