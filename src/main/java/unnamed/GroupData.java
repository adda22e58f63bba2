/*
 * Holds group data decoded from packets in three separate parts. readHeader fills parallel name,
 * value and key arrays sized by a count byte. readSchedule reads an alternative sprite entry, kept
 * only when its mode is non-zero, followed by a tier and start and end times. readExtra fills an
 * extra int array and overwrites the leading keys read by readHeader. Getters index the arrays
 * directly, so callers must stay below getCount().
 */
package unnamed;

public final class GroupData {
	private ItemInfo2 target;
	private String[] names;
	private int[] values;
	private int[] keys;
	private byte count;
	private ItemInfo2 altTarget;
	private byte altMode;
	private short altId;
	private byte tier;
	private int startTime;
	private int endTime;
	private int[] extra;

	public final ItemInfo2 getTarget() {
		return this.target;
	}

	public final void setTarget(ItemInfo2 target) {
		this.target = target;
	}

	public final void readHeader(PacketReader in) {
		// A negative count byte makes the array allocations below throw.
		this.count = in.readByte();
		this.values = new int[this.count];
		this.names = new String[this.count];
		this.keys = new int[this.count];

		for (byte i = 0; i < this.count; ++i) {
			this.names[i] = in.readString();
			this.values[i] = in.readInt();
			this.keys[i] = in.readInt();
		}

	}

	public final String getName(int index) {
		return this.names[index];
	}

	public final int getValue(int index) {
		return this.values[index];
	}

	public final int getKey(int index) {
		return this.keys[index];
	}

	public final byte getCount() {
		return this.count;
	}

	public final void readSchedule(PacketReader in) {
		this.altMode = in.readByte();
		// The id and sprite entry are always read, even when discarded, so that later fields stay
		// aligned with the stream.
		short id = in.readShort();
		ItemInfo2 entry = PacketDecoder.readSpriteEntry(in);
		// the alternative entry is only kept when the mode is set
		if (this.altMode != 0) {
			this.altId = id;
			this.altTarget = entry;
		}

		this.tier = in.readByte();
		this.startTime = in.readInt();
		this.endTime = in.readInt();
	}

	public final ItemInfo2 getAltTarget() {
		return this.altTarget;
	}

	public final int getStartTime() {
		return this.startTime;
	}

	public final byte getTier() {
		return this.tier;
	}

	public final int getEndTime() {
		return this.endTime;
	}

	public final byte getAltMode() {
		return this.altMode;
	}

	public final short getAltId() {
		return this.altId;
	}

	public final void readExtra(PacketReader in) {
		byte count = in.readByte();
		// A negative count gives an empty array and the loop does not run. For example, count 3
		// with keys of length 2 overwrites keys[0] and keys[1], reads and drops the third key, and
		// stores three extra values.
		this.extra = new int[count < 0 ? 0 : count];

		for (byte i = 0; i < count; ++i) {
			int key = in.readInt();
			if (this.keys != null && i < this.keys.length) {
				this.keys[i] = key;
			}
			this.extra[i] = in.readInt();
		}

	}

	public final void clearExtra() {
		// After this call, hasExtra returns false until readExtra runs again.
		this.extra = null;
	}

	public final boolean hasExtra() {
		return this.extra != null;
	}

	public final int getExtra(int index) {
		return this.extra[index];
	}
}
