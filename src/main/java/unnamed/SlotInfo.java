/*
 * Data for one slot: item, value, count, state, label, quality and kind.
 */
package unnamed;

public final class SlotInfo {

    public ObjectId item;
    public int value;
    public int count;
    public byte state;
    public String label;
    public byte quality;
    public byte kind;

    public boolean isComplete() {
        // State 3 is the only one treated as complete.
        if (state == 3) {
            return true;
        }
        return false;
    }
}
