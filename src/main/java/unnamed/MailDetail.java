/*
 * Plain data holder for one item's template id, count, attribute list, quality, kind, price, level
 * and texts.
 */
package unnamed;

public final class MailDetail {
    public ObjectId template;
    public int count;
    public ItemInfo2[] attributes;
    public byte quality;
    public byte kind;
    public int price;
    public String name;
    public int level;
    public String description;
    public String extra;
}
