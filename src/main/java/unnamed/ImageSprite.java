package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Button drawn from a server background image, sized to that image, with its label centred on top.
public final class ImageSprite extends ImageButton {

    public ImageSprite(String assetNumber, int centerX, int topY, byte mode) {
        super(assetNumber, centerX, topY, mode);
        // Size comes from the unselected image 0 only; the selected image is drawn at its own
        // size.
        setWidth((short) ImageBank.getServerBgImage(0).getWidth());
        setHeight((short) ImageBank.getServerBgImage(0).getHeight());
    }

    public final void paint(Graphics g) {
        Image img = ImageBank.getServerBgImage(this.selected ? 1 : 0);
        // Resets any earlier clip so the image is not cut off.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        g.drawImage(img, posX, posY, Graphics.TOP | Graphics.LEFT);

        UiHelper.drawTextWithAlign(g, label, posX + width / 2, posY + 4 + 2, 0, 1);

    }
}
