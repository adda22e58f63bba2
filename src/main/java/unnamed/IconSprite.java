/*
 * Draws a button whose background image follows the selected state, with the image for kind
 * centred over it; its size comes from the unselected background image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IconSprite extends Widget {
    private byte kind;

    private IconSprite(byte kind, int posX, int posY) {
        this.kind = kind;
        this.width = (short) ImageBank.getButtonNumImage(false).getWidth();
        this.height = (short) ImageBank.getButtonNumImage(false).getHeight();
        setPosition(posX, posY);
    }

    public IconSprite(byte kind, int posX, int posY, byte actionCode) {
        this(kind, posX, posY);
        // Stores the code that this widget carries for its listener.
        this.actionCode = actionCode;
    }

    public final void paint(Graphics canvas) {
        Image buttonBg = ImageBank.getButtonNumImage(selected);
        canvas.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        canvas.drawImage(buttonBg, posX, posY, Graphics.TOP | Graphics.LEFT);
        canvas.drawImage(ImageBank.getButtonInImage(kind), posX + width / 2, posY + height / 2, Graphics.VCENTER | Graphics.HCENTER);
    }
}
