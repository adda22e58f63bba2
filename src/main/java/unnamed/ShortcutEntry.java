/*
 * Base type for entries that have an owner, a position, a visibility flag, z-order, priority and a
 * dirty flag. Subclasses supply update(int); the rest is plain field access.
 */
package unnamed;

public abstract class ShortcutEntry {
    public boolean dirty;
    public byte priority;
    private ImageHolder owner;
    private int posX;
    private int posY;
    private boolean visible = true;
    public int zOrder;

    public abstract void update(int i);

    public final ImageHolder getOwner() {
        return this.owner;
    }

    public final void setOwner(ImageHolder owner2) {
        this.owner = owner2;
    }

    public final int getPosX() {
        return this.posX;
    }

    public final void setPosX(int posX2) {
        this.posX = posX2;
    }

    public final int getPosY() {
        return this.posY;
    }

    public final void setPosY(int posY2) {
        this.posY = posY2;
    }

    /**
     * Puts the same value in both coordinates, so 0 moves the entry to the origin.
     */
    public final void setPositionAll(int value) {
        this.posY = value;
        this.posX = value;
    }

    /**
     * Not final, so subclasses may add their own visibility rules.
     */
    public boolean isVisible() {
        return this.visible;
    }

    public final void setVisible(boolean visible2) {
        this.visible = visible2;
    }
}
