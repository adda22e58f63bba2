/*
 * A plain record of public fields for one configured entry: identity and texts, byte-sized
 * classification and flags, position and level limits, and string arrays for requirements and
 * rewards. It has no behaviour, so callers fill and read the fields directly.
 */
package unnamed;

public final class ItemConfig {
	
    public int id;
    public String name;
    public String description;
	public boolean enabled;
    public byte type;
    public byte quality;
    public byte level;
	public byte tier;
    public byte group;
    public byte category;
    public byte sortOrder;
    public String title;
    public String tip;
    public short minX;
    public short minY;
    public short maxLevel;
    
    
    public byte flagA;
    public byte flagB;
    public byte flagC;
    public byte flagD;
    public byte flagE;

	public String[] requirementKeys;
	public String[] requirementValues;
	public String[] rewardNames;
	
}
