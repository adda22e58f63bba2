/*
 * Holds one instance entry decoded from a packet: an id, a sprite made from a short code, a name,
 * a level and two lists of strings, each paired with a byte flag. readFrom must run before any
 * field is filled.
 */
package unnamed;

public final class InstanceInfo {
    public int id;
    private ImageHolder type;
    public String name;
    public byte level;
    public String[] subNames;
    public byte[] subFlags;
    public String[] tags;
    public byte[] tagFlags;

    public final void readFrom(PacketReader reader) {
        this.id = reader.readInt();
        // The short read here is turned straight into a sprite, and only the sprite is kept.
        this.type = ImageBank.createBItemSprite(reader.readShort());
        this.name = reader.readString();
        this.level = reader.readByte();
        // Each list count is a signed byte read just before its entries, so a list holds at most
        // 127 pairs.
        byte count = reader.readByte();
        this.subNames = new String[count];
        this.subFlags = new byte[count];
        for (byte i = 0; i < count; i++) {
            this.subNames[i] = reader.readString();
            this.subFlags[i] = reader.readByte();
        }
        byte tagCount = reader.readByte();
        this.tags = new String[tagCount];
        this.tagFlags = new byte[tagCount];
        for (byte i = 0; i < tagCount; i++) {
            this.tags[i] = reader.readString();
            this.tagFlags[i] = reader.readByte();
        }
    }

    public final ImageHolder getType() {
        return this.type;
    }
}
