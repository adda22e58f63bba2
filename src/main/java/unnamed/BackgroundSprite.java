/*
 * Widget that paints the login arrow image with its top-left at posX, posY. Mode 1 draws the image
 * with transform 0 and mode 3 with transform 2; any other mode draws nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BackgroundSprite extends Widget {

	private byte mode;

	public BackgroundSprite(short x, short y, byte id, byte mode) {
		this.posX = x;
		this.posY = y;
		this.actionCode = id;
		// Bounds come from the arrow image, so hit tests match what paint draws.
		this.width = (short)ImageBank.getLoginArrowImage().getWidth();
		this.height = (short)ImageBank.getLoginArrowImage().getHeight();
		this.mode = mode;
	}

	public final void paint(Graphics g) {
		if (this.mode == 1) {
			TextUtil.drawRegion(g, ImageBank.getLoginArrowImage(), 0, 0, ImageBank.getLoginArrowImage().getWidth(), ImageBank.getLoginArrowImage().getHeight(), 0, this.posX, this.posY, 20);
		} else if (this.mode == 3) {
			TextUtil.drawRegion(g, ImageBank.getLoginArrowImage(), 0, 0, ImageBank.getLoginArrowImage().getWidth(), ImageBank.getLoginArrowImage().getHeight(), 2, this.posX, this.posY, 20);
		}
	}
}
