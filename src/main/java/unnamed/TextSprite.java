/*
 * Button widget that draws its text centred over a button image. The size comes from the
 * unselected image when it is constructed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextSprite extends Widget {
	private String text;

	public TextSprite(final String text, final byte actionCode) {
		this.text = text;
		width = (short) ImageBank.getButtonScImage(false).getWidth();
		height = (short) ImageBank.getButtonScImage(false).getHeight();
		this.actionCode = actionCode;
	}

	public TextSprite(final String text, final int posX, final int posY, final byte actionCode) {
		this(text, actionCode);
		this.setPosition(posX, posY);
	}

	public final void setText(final String text) {
		this.text = text;
	}

	/**
	 * Resets the clip to the full screen, then draws the image at TOP|LEFT and the text at
	 * HCENTER|TOP, vertically centred. For example, height 30 with a 14 px font gives a text
	 * offset of 8.
	 */
	@Override
	public void paint(final Graphics graphics) {
		final Image buttonScImage = ImageBank.getButtonScImage(this.selected);
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		graphics.drawImage(buttonScImage, posX, posY, 0x10 | 0x4);
		graphics.setColor(16777215);
		graphics.drawString(this.text, this.posX + this.width / 2, this.posY + (this.height - graphics.getFont().getHeight() >> 1), 0x1 | 0x10);
	}

	/**
	 * Moves the widget before painting, so the new position remains after the call.
	 */
	public void paintAt(final Graphics g, final int x, final int y) {
		this.setPosition(x, y);
		this.paint(g);
	}
}
