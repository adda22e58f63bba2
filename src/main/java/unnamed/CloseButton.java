/*
 * Close-button widget that takes its size from the unselected close image and draws the selected
 * or unselected image at its position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CloseButton extends Widget {
	public CloseButton(int x, int y, byte actionCode) {
		this.width = (short) ImageBank.getCloseImage(false).getWidth();
		this.height = (short) ImageBank.getCloseImage(false).getHeight();
		setPosition(x, y);
		this.actionCode = actionCode;
	}

	public final void paint(Graphics g) {
		Image image = ImageBank.getCloseImage(selected);
		// Resets the clip to the full screen, so a narrower clip left by earlier drawing cannot
		// cut the button off.
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.drawImage(image, posX, posY, 20);
	}

	public final int hitTest(int x, int y) {
		// The hit box reaches 10 px left of the image and 6 px below it; with posX 100 and width
		// 20, x from 90 to 120 counts. It returns 0 on a hit and -1 on a miss.
		if (x >= posX - 10 && x <= posX + width && y >= posY && y <= posY + height + 6) {
			return 0;
		}
		return -1;
	}
}
