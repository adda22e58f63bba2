/*
 * Public fields describing one item, such as its name, icon path, level requirement, quality,
 * reward and material lists, and option and tag arrays, with no behaviour of their own.
 */
package unnamed;

public final class ItemData {
    public boolean isNew;
    public int count;
    public String name;
    public String description;
    public String iconPath;
    public int requiredLevel;
    public String effect;
    public int quality;
    public ItemInfo2[] rewards;
    public ItemInfo2[] materials;
    public byte category;
    public String extra;
    public String[] options;
    public byte[] optionTypes;
    public String[] tags;
    public byte[] tagTypes;
    public boolean isBound;
    public int minValue;
    public int maxValue;
    public int stackCount;
    public int durability;
    public short weight;
    public byte type;
    public byte subType;
}
