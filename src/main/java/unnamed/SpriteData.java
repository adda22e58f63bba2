/*
 * Holds one drawable sprite in public fields (position, sizes, layer, frame, visibility) plus an
 * image source picked by kind. setSource must run after kind is set to 0 or 1, since other kinds
 * leave the source unset; getImage returns a placeholder image while the source has none.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SpriteData {
    public ObjectId owner;
    public int index;
    public String name;
    public byte kind;
    private ImageHolder imageSource;
    public short x;
    public short[] offset = new short[2];
    public short anchorY;
    public short[] size = new short[2];
    public short[] clipRect = new short[2];
    public short[] extent = new short[2];
    public byte frameIndex;
    public byte layer;
    public boolean visible;

    public final Image getImage() {
        if (this.imageSource.getImage() == null) {
            return ImageBank.getUnknownBItemImage();
        }
        return this.imageSource.getImage();
    }

    public final void setSource(short n) {
        if (this.kind == 0) {
            this.imageSource = ImageBank.createSSkillSprite(n);
        }
        else if (this.kind == 1) {
            this.imageSource = ImageBank.createBItemSprite(n);
        }
    }
}
