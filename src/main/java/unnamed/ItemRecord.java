/*
 * Plain holder for an item's kind, rarity, slot, level, experience and linked records, with no
 * behaviour.
 */
package unnamed;

public final class ItemRecord {
    public byte kind;
    public byte rarity;
    public byte slot;
    public short level;
    public int exp;
    public MapCell monster;
    public SkillCastData buff;
    public ObjectId item;
}
