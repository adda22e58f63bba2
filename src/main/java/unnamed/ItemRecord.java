package unnamed;

public final class ItemRecord {
    public byte kind;
    public byte rarity;
    public byte slot;
    public short level;
    public int exp;
    public MapCell monster;
    public FrameData2 buff;
    public ObjectId item;
}
