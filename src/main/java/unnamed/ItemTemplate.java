/*
 * Plain item template record; the flags byte packs three independent booleans, one per low bit,
 * each read by its own accessor.
 */
package unnamed;

public final class ItemTemplate {
    public String name;
    public short level;
    public byte type;
    public int value;
    public byte flags;

    public final boolean isFirstFlag() {
        // Tests bit 0 only; e.g. flags 6 (binary 110) gives false here but true for the other two
        // accessors.
        if ((this.flags & 1) == 1) {
            return true;
        }
        return false;
    }

    public final boolean isSecondFlag() {
        if ((this.flags >> 1 & 1) == 1) {
            return true;
        }
        return false;
    }

    public final boolean isThirdFlag() {
        if ((this.flags >> 2 & 1) == 1) {
            return true;
        }
        return false;
    }
}
