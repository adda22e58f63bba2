package unnamed;

/** One question or option group an NPC puts to the player (TaskOwner 9995): its options, or a text to answer with up to limit characters. */
public final class Slot {
	public int id;
	public String name;
	public byte type;
	public String[] optionNames;
	public int[] optionValues;
	public int[] optionIds;
	public int count;
	public String text;
	public int limit;
}
