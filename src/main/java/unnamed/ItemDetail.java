/*
 * Plain record of an item's template, instance, count, name, price, level limits, description,
 * kind, duration and quality.
 */
package unnamed;

public final class ItemDetail {
	public ObjectId itemTemplate;
	public ItemInfo2 item;
	public int count;
	public String name;
	public int price;
	public int requiredLevel;
	public int maxLevel;
	public String description;
	public byte kind;
	public int duration;
	public byte quality;
}
