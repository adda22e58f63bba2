/*
 * Holds one item's category, level, sort order, name, description, value, flags and amount as
 * public fields.
 */
package unnamed;

public class ItemInfo {
    public byte category;
    public byte level;
    public short sortOrder;
    public String name;
    public String description;
    public int value;
    public boolean visible;
    public boolean enabled;
    public int amount;
}
