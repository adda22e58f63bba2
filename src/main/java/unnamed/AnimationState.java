/*
 * Holds a set of decoded entries, one per slot, with per-slot maximum and current values, per-slot
 * flag bytes, a count/index progress pair and two further entries, all filled from packets.
 * readFrom decodes a single-slot record, builds one-element value and flag arrays and stores its
 * entry in slot 0. readFlags reads one flag for every slot. The query methods then scan these
 * arrays by slot position.
 */
package unnamed;

public final class AnimationState {
    private ItemInfo2[] slots;
    private int[] maxValues;
    private int[] values;
    private byte[] flags;
    private ItemInfo2 extra;
    private short count;
    private short index;
    private ItemInfo2 last;

    /**
     * The slot array length is fixed here from the byte argument, and readFlags and the scans all
     * use that length; a negative size throws NegativeArraySizeException.
     */
    public AnimationState(byte size) {
        slots = new ItemInfo2[size];
    }

    public final void setSlot(byte index, ItemInfo2 info) {
        // An index at or past the array length is dropped without an error, so the slot keeps its
        // previous entry.
        if (index < slots.length) {
            slots[index] = info;
        }
    }

    public final ItemInfo2[] getSlots() {
        return slots;
    }

    public final ItemInfo2 getSlot(byte index) {
        return slots[index];
    }

    public final int[] getMaxValues() {
        return maxValues;
    }

    public final int getMaxValue(byte index) {
        return maxValues[index];
    }

    public final int getValue(byte index) {
        return values[index];
    }

    public final ItemInfo2 getExtra() {
        return extra;
    }

    public final short getCount() {
        return count;
    }

    public final short getIndex() {
        return index;
    }

    public final ItemInfo2 getLast() {
        return last;
    }

    /**
     * Fields must be read in exactly this wire order: entry, max int, value int, flag byte, last
     * entry, count byte, index short, extra entry; reading them in another order would shift every
     * later field.
     */
    public final void readFrom(PacketReader packet) {
        ItemInfo2 slot = PacketDecoder.readSpriteEntry(packet);
        int max = packet.readInt();
        int value = packet.readInt();
        byte flag = packet.readByte();
        setSlot((byte) 0, slot);
        maxValues = new int[] { max };
        values = new int[] { value };
        flags = new byte[] { flag };
        last = PacketDecoder.readSpriteEntry(packet);
        // The byte is sign-extended when widened, so a wire value of 0xFF becomes -1 rather than
        // 255.
        count = (short) packet.readByte();
        index = packet.readShort();
        extra = PacketDecoder.readSpriteEntry(packet);
    }

    /**
     * Reads exactly slots.length flag bytes before the shared count/index/extra tail, so the
     * constructor's size must match the sender's slot count or the tail is misread.
     */
    public final void readFlags(PacketReader packet) {
        flags = new byte[slots.length];
        for (int i = 0; i < slots.length; i++) {
            flags[i] = packet.readByte();
        }
        count = (short) packet.readByte();
        index = packet.readShort();
        extra = PacketDecoder.readSpriteEntry(packet);
    }

    public final boolean isFull() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reaches true once index has caught up with count, for example count 5 with index 5 or 6;
     * with count 0 it is true at once for any index of 0 or more.
     */
    public final boolean isComplete() {
        return index >= count;
    }

    /**
     * Returns the first slot whose current value is below its maximum, or -1 when every value has
     * reached its maximum or when no values have been read yet.
     */
    public final int findUnderfilled() {
        if (values == null) {
            return -1;
        }
        for (int i = 0; i < slots.length; i++) {
            if (values[i] < maxValues[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first slot with a nonzero flag, or -1 when all flags are zero or none have been
     * read.
     */
    public final int findFlagged() {
        if (flags == null) {
            return -1;
        }
        for (int i = 0; i < slots.length; i++) {
            if (flags[i] != 0) {
                return i;
            }
        }
        return -1;
    }
}
