/*
 * Holds one record of public fields, namely an owner, title, rank, size and combat stats, along
 * with two static byte tests.
 */
package unnamed;

public final class MessageData {
    public ObjectId owner;
    public String title;
    public short rank;
    public byte kind;
    public byte flags;
    public short width;
    public short height;
    public int hp;
    public int mp;
    public int attack;
    public int defense;
    public int speed;
    public int critical;
    public int dodge;
    public int hit;
    public String description;

    /**
     * Tests bit number bit counted from the lowest; for example flags 6 with bit 1 gives true.
     */
    public static boolean hasBit(byte flags, byte bit) {
        if ((flags >> bit & 1) == 1) {
            return true;
        }
        return false;
    }

    public static boolean isZero(byte value, byte index) {
        if (value == 0) {
            return true;
        }
        return false;
    }
}
