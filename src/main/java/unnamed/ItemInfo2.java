/*
 * Holds one item's data in public fields and answers yes/no questions about it. The answers come
 * from the category, flag and sortKey bytes and from single bits of the bits and extraBits masks.
 * setIconId is the only method that writes both the icon id and its sprite, and copy goes through
 * it so the copy builds its own sprite.
 */
package unnamed;

public final class ItemInfo2 {
    public int price;
    public byte category;
    public ObjectId owner;
    public int count;
    public int extra;
    public short slot;
    public String label;
    public byte flag;
    public int bits;
    public byte tier;
    private short iconId;
    /**
     * Built from iconId by setIconId; it stays null until that method is called.
     */
    private ImageHolder icon;
    public int[] attrIds;
    public short[] attrValues;
    /**
     * Holds two elements by default; copy passes this same array to the copy.
     */
    public short[] stats = new short[2];
    public boolean enabled = true;
    public int score;
    public int extraBits;
    public int rank;
    public byte kind;
    public byte sortKey = -1;
    public int time;
    public byte mark;
    public byte state = 0;
    private short fxIndex;

    public final ImageHolder getIcon() {
        return icon;
    }

    public final short getIconId() {
        return iconId;
    }

    public final void setIconId(short iconId) {
        this.iconId = iconId;
        this.icon = ImageBank.createBItemSprite(iconId);
    }

    /**
     * Copies only some fields: price, count, extra, enabled, time, mark and state keep their
     * defaults in the copy. stats, attrIds and attrValues are shared array references, so writing
     * an element through either object changes both.
     */
    public final ItemInfo2 copy() {
        ItemInfo2 result = new ItemInfo2();
        result.owner = this.owner;
        result.slot = this.slot;
        result.label = this.label;
        result.flag = this.flag;
        result.bits = this.bits;
        result.setIconId(this.iconId);
        result.stats = this.stats;
        result.tier = this.tier;
        result.fxIndex = this.fxIndex;
        result.category = this.category;
        result.extraBits = this.extraBits;
        result.score = this.score;
        result.kind = this.kind;
        result.attrIds = this.attrIds;
        result.attrValues = this.attrValues;
        result.sortKey = this.sortKey;
        result.rank = this.rank;
        return result;
    }

    public final boolean hasFlag22() {
        // The shift binds tighter than the mask, so this reads bit 22 alone: bits = 0x00400000
        // gives true and 0x00200000 gives false.
        return (this.bits >> 22 & 0x1) == 1;
    }

    public final boolean hasAttributes() {
        // A null array and an empty array both count as having no attributes.
        if (this.attrValues != null) {
            return this.attrValues.length > 0;
        }
        return false;
    }

    public final boolean hasFlag30() {
        return (this.bits >> 30 & 0x1) == 1;
    }

    public final boolean hasFlag28() {
        return (this.bits >> 28 & 0x1) == 1;
    }

    public final boolean isTypeOne() {
        return this.category == 1;
    }

    public final boolean isTypeTwo() {
        return this.category == 2;
    }

    public final boolean isTypeThree() {
        return this.category == 3;
    }

    public final boolean isNotFlag29() {
        return (this.bits >> 29 & 0x1) == 0;
    }

    public final boolean isNotTypeFive() {
        return this.category != 5;
    }

    public final boolean isHandleOne() {
        return this.flag == 1;
    }

    public final boolean hasFlag28Extra() {
        // Uses the same single-bit test as the others, but on extraBits instead of bits.
        return (this.extraBits >> 28 & 0x1) == 1;
    }

    public final boolean isSlotEleven() {
        // Tests sortKey, not slot.
        return this.sortKey == 11;
    }

    public final boolean hasFlag19() {
        return (this.bits >> 19 & 0x1) == 1;
    }

    public final boolean hasFlag18() {
        return (this.bits >> 18 & 0x1) == 1;
    }

    public final boolean canUnbind() {
        return (this.bits >> 23 & 0x1) == 1;
    }

    public final boolean canUpgrade() {
        return (this.bits >> 21 & 0x1) == 1;
    }
}
