/*
 * Draws lines of text clipped to a box and scrolls them up one pixel on each paint, starting again
 * from the bottom edge; text that fits with 12 pixels to spare is drawn still at the top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 滚动文字面板
public final class ScrollingTextPanel extends ScrollTextList {
	private short textY;
	public ScrollingTextPanel(String[] lines, short x, short y, short width, short height, int color) {
		super(lines, x, y, color);

		this.width = width;
		this.height = height;

		// Scrolling starts two font lines below the top of the box.
		textY = (short) (y + ((TextUtil.font.getHeight()) << 1));
	}
	public final void paint(Graphics g) {
		g.setClip(posX, posY, width, height);

		g.setColor(color);
		g.setFont(font);

		short offsetY = textY;

		// 文字能完整显示时不滚动
		if (height >= (((items.length) * (g.getFont().getHeight())) + 12)) {
			offsetY = posY;
		}

		short count = (short) (items.length);
		for (short i = 0; i < count; i++){
			g.drawString(items[i], posX, offsetY, 20);

			offsetY += font.getHeight();
		}

		textY -= 1;

		// Once the whole block has moved above the top edge, it restarts just below the box.
		if (textY < (posY - ((items.length) * (TextUtil.font.getHeight())))) {
			textY = (short) (posY + height);
		}
	}

}
