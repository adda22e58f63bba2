/*
 * Holds a mode and three offsets for a render pass; GemSynthesisPanel sets mode to 0 in mode 1 and
 * to 2 otherwise.
 */
package unnamed;

public final class StatValues {
    public short mode;
    short offsetX;
    short offsetY;
    short offsetZ;

    public final short getOffsetX() {
        return offsetX;
    }

    public final void setOffsetX(short offsetX) {
        this.offsetX = offsetX;
    }

    public final short getOffsetY() {
        return offsetY;
    }

    public final void setOffsetY(short offsetY) {
        this.offsetY = offsetY;
    }

    public final void setOffsetZ(short offsetZ) {
        this.offsetZ = offsetZ;
    }
}
