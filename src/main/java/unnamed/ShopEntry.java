package unnamed;

/** One item of a shop package: its id, name and how many are in it (ShopItem). */
public final class ShopEntry {
	public int id;
	public String name;
	public short count;
}
