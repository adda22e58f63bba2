/*
 * Fixed-size group of item slots with a kind, a readiness flag and an optional title. The slot
 * array is sized once from capacity in the constructor. setSlot and getSlot index it directly, so
 * an index outside 0 to capacity-1 throws ArrayIndexOutOfBoundsException.
 */
package unnamed;

public final class SlotGroup {
    private boolean ready;
    private byte kind;
    private byte capacity;
    ItemInfo2[] slots;
    String title;

    public SlotGroup(byte capacity, byte kind, boolean ready) {
        this.capacity = capacity;
        this.kind = kind;
        this.ready = ready;
        // A negative capacity byte makes this allocation throw NegativeArraySizeException.
        this.slots = new ItemInfo2[this.capacity];
    }

    public final void markReady(boolean ready) {
        this.ready = true;
    }

    public final void setSlot(int index, ItemInfo2 item) {
        this.slots[index] = item;
    }

    public final boolean isReady() {
        return this.ready;
    }

    public final byte getKind() {
        return this.kind;
    }

    public final short getCapacity() {
        return this.capacity;
    }

    /**
     * Returns the internal array itself, so writes through the result change this group's slots.
     */
    public final ItemInfo2[] getSlots() {
        return this.slots;
    }

    public final ItemInfo2 getSlot(int index) {
        return this.slots[index];
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }
}
