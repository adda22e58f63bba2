/*
 * Holds a table of entries decoded from message type 22019, stored as parallel arrays that share
 * one index, and offers per-index getters. Each such packet replaces every array, so values read
 * earlier describe only the previous table.
 */
package unnamed;

import com.evrabex.king.Control.MapScene;

public final class EntryTable {
	private int count;
	private int[] ids;
	private int[] levels;
	private boolean[] flags;
	private ObjectId[] items;
	private String[] names;
	private boolean[] enabledFlags;
	private String[] descriptions;

	public final void onPacket(final PacketReader reader) {
		switch (reader.getMsgType()) {
		case 22019: {
			// The count read here sizes every array, and each array is replaced rather than
			// resized.
			this.count = reader.readShort();
			this.ids = new int[this.count];
			this.levels = new int[this.count];
			this.flags = new boolean[this.count];
			this.items = new ObjectId[this.count];
			this.names = new String[this.count];
			this.enabledFlags = new boolean[this.count];
			this.descriptions = new String[this.count];
			for (int i = 0; i < this.count; ++i) {
				// The fields of each entry must be read in the exact packet order: id, level, flag
				// byte, item block, name, description, enabled byte.
				this.ids[i] = reader.readShort();
				this.levels[i] = reader.readShort();
				this.flags[i] = (reader.readByte() != 0);
				this.items[i] = PacketDecoder.readBlock8(reader);
				this.names[i] = reader.readString();
				int index = 0;
				// Removes the two characters after the 'V' of the first "VIP", so "aVIPb" becomes
				// "aVb".
				if ((index = this.names[i].indexOf("VIP")) != -1) {
					this.names[i] = new StringBuffer(String.valueOf(this.names[i].substring(0, index + 1))).append(this.names[i].substring(index + 3)).toString();
				}
				this.descriptions[i] = reader.readString();
				this.enabledFlags[i] = (reader.readByte() != 0);
			}
			// A trailing short and a trailing string are read but not stored, which consumes the
			// rest of the message.
			reader.readShort();
			reader.readString();
			MapScene.hideMessage();
			break;
		}
		}
	}

	public final int getCount() {
		return this.count;
	}

	/**
	 * Before the first packet the arrays are null, and the getters return -1, false or null. After
	 * it, an index outside 0..count-1 throws.
	 */
	public final int getId(final int index) {
		if (this.ids != null) {
			return this.ids[index];
		}
		return -1;
	}

	public final boolean getFlag(final int index) {
		if (this.flags != null) {
			return this.flags[index];
		}
		return false;
	}

	public final ObjectId getItem(final int index) {
		if (this.items != null) {
			return this.items[index];
		}
		return null;
	}

	public final String getName(final int index) {
		if (this.names != null) {
			return this.names[index];
		}
		return null;
	}

	public final boolean isEnabled(final int index) {
		if (this.enabledFlags != null) {
			return this.enabledFlags[index];
		}
		return false;
	}
}
