/*
 * Draws an inventory item as its icon, a tier-coloured frame around it and a "label*slot" caption
 * to its right. The constructor copies the anchor bounds into the inherited fields, while draw
 * positions everything from the Rect passed in objects[0].
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CountIcon extends DefaultScreen {
    private ItemInfo2 item;

    public CountIcon(ItemInfo2 item, Rect anchor) {
        this.item = item;
        x = anchor.getX();
        y = anchor.getY();
        w = anchor.getW();
        h = anchor.getH();
    }

    /**
     * Tier picks the frame from index tier - 1 but the colour from index tier, so tier must be at
     * least 1. The caption is centred beside the icon: a 24-pixel icon with a 12-pixel font puts
     * it 6 pixels lower. Always returns false.
     */
    public final boolean draw(Graphics g, Object[] objects) {
        Rect anchor = (Rect) (objects[0]);
        Image image = ImageBank.getIcon(item.getIcon());
        g.drawImage(image, anchor.getX(), anchor.getY(), 20);
        g.drawImage((ImageBank.getBagColorBigImages())[item.tier - 1],
                anchor.getX() - 2, anchor.getY() - 2, 20);
        g.setColor((GameConfig.colorPaletteA)[item.tier]);
        g.drawString(new StringBuffer(String.valueOf(item.label)).append("*").append(
                item.slot).toString(), anchor.getX() + image.getWidth() + 2,
                anchor.getY()
                        + (image.getHeight() - g.getFont().getHeight()) / 2,
                20);
        return false;
    }

}
