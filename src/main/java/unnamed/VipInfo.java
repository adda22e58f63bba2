package unnamed;

/**
 * Item record read from a packet: a type, two shorts and four strings.
 *
 * @see PacketReader (network packet parsing)
 */
public final class VipInfo {

    /** Item type ID. */
    private byte type;

    /** Item level. */
    private short level;

    /** Item count. */
    private short count;

    /** Display name of the item. */
    private String name;

    /** Item info text. */
    private String info;

    /** Tip text. */
    private String tip;

    /** Hint text. */
    private String hint;

    VipInfo() {
    }

    /**
     * Read item data from packet.
     *
     * <p>Packet structure:
     *   1. type: byte
     *   2. level: short
     *   3. count: short
     *   4. one skipped short and five skipped bytes
     *   5. name: string
     *   6. info: string
     *   7. tip: string
     *   8. hint: string
     *
     * @param msg packet reader positioned at item data
     */
    final void read(PacketReader msg) {
        this.type = msg.readByte();
        this.level = msg.readShort();
        this.count = msg.readShort();
        msg.readShort();
        msg.readByte();
        msg.readByte();
        msg.readByte();
        msg.readByte();
        msg.readByte();
        this.name = msg.readString();
        this.info = msg.readString();
        this.tip = msg.readString();
        this.hint = msg.readString();
    }

    /**
     * Get item type ID.
     *
     * @return type
     */
    final byte getType() {
        return this.type;
    }

    /**
     * Get item level.
     *
     * @return level
     */
    final short getLevel() {
        return this.level;
    }

    /**
     * Get item count.
     *
     * @return count
     */
    final short getCount() {
        return this.count;
    }

    /**
     * Get item display name.
     *
     * @return item name string
     */
    final String getName() {
        return this.name;
    }

    /**
     * Get item info text.
     *
     * @return item info string
     */
    final String getInfo() {
        return this.info;
    }

    /**
     * Get item tip text (with each 'V' expanded to 'VIP').
     *
     * @return tip string
     */
    final String getTip() {
        return insertIpAfterV(this.tip);
    }

    /**
     * Get item hint text (with each 'V' expanded to 'VIP').
     *
     * @return hint string
     */
    final String getHint() {
        return insertIpAfterV(this.hint);
    }

    /**
     * Insert "IP" after every 'V' character in the text.
     *
     * @param text input string
     * @return string with 'V' replaced by 'VIP'
     */
    private static String insertIpAfterV(String text) {
        StringBuffer buf = new StringBuffer(text.length() + 10);
        buf.append(text);

        for (int i = 0; i < buf.length(); i++) {
            if (buf.charAt(i) == 'V') {
                buf.insert(i + 1, "IP");
                i += 2;
            }
        }

        return buf.toString();
    }
}
