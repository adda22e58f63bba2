package unnamed;

/**
 * The player's soul (pet) and what it can be fed: 11113 soul info, 11115 the kinds that can be fed,
 * 11117 (readFrom) the gems in the bag that can be fed and what each adds to the six attributes.
 */
public final class PetInfo {
	public ObjectId look;
	private short iconId;
	public String name;
	public byte quality;
	public byte level;
	public byte maxLevel;
	public int exp;
	public int maxExp;
	public int[] attrValues;
	public String[] attrNames = new String[6];
	public short feedTimes;
	public String[] gemNames;
	public byte[] gemTypes;
	public int count;
	public int[] gemSlotIds;
	public short[] gemImageIds;
	public byte[] gemLevels;
	public int[] gemKinds;
	public String[] gemDescs;
	public int[][] gemBonus;
	public short[] gemIds;

	public final short getIconId() {
		return this.iconId;
	}

	public final void setIconId(short iconId) {
		this.iconId = iconId;
	}

	/** 11117: byte n; n x (int slot id, short image, byte level, int count, str description, 6 x int bonus); 6 x (short icon, str attribute name). */
	public final void readFrom(PacketReader packet) {
		this.count = packet.readByte();
		if (this.count < 0) {
			this.count = 0;
		}
		this.gemSlotIds = new int[this.count];
		this.gemImageIds = new short[this.count];
		this.gemLevels = new byte[this.count];
		this.gemKinds = new int[this.count];
		this.gemDescs = new String[this.count];
		this.gemBonus = new int[this.count][6];
		for (int i = 0; i < this.count; i++) {
			this.gemSlotIds[i] = packet.readInt();
			this.gemImageIds[i] = packet.readShort();
			this.gemLevels[i] = packet.readByte();
			this.gemKinds[i] = packet.readInt();
			this.gemDescs[i] = packet.readString();
			for (int j = 0; j < 6; j++) {
				this.gemBonus[i][j] = packet.readInt();
			}
		}
		this.gemIds = new short[6];
		for (int j = 0; j < 6; j++) {
			this.gemIds[j] = packet.readShort();
			this.attrNames[j] = packet.readString();
		}
	}
}
