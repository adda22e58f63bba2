package unnamed;

/** A legion or corps the player belongs to (message 14373 and the corps screens): its id, level, funds and the player's place in it. */
public final class LegionInfo {
	public ObjectId id;
	public String name;
	public short level;
	public short memberCount;
	public short memberLimit;
	public int exp;
	public int expMax;
	public String notice;
	public String leaderName;
	public int fundCoins;
	public int fundHonor;
	public int fundJustice;
	public int contribCoins;
	public int contribHonor;
	public int contribJustice;
	/** What the next corps level costs (coins, iron, mithril). */
	public int needGold;
	public int needMetal;
	public int needSecret;
	public byte position;
	public byte permissions;
}
