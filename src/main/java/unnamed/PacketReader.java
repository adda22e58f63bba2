/*
 * Holds one received message: header fields set through setters, plus a byte buffer read in
 * sequence from `position`. Each read returns the value at the cursor and moves it forward by that
 * value's width: 1 for a byte, 2 for a short, 4 for an int. A string moves it by its length prefix
 * plus 3. `msgType` starts at -1 and the other fields at 0.
 */
package unnamed;

public final class PacketReader {

	private short msgType;

	private int sequence;

	private short payloadSize;

	private byte subType;

	private byte status;

	private byte flags;

	protected short position;

	public byte[] data;

	public PacketReader() {
		msgType = -1;
		sequence = 0;
		payloadSize = 0;
		subType = 0;
		status = 0;
		flags = 0;
		position = 0;
	}

	public final short getPayloadSize() {
		return payloadSize;
	}

	public final void setPayloadSize(final short payloadSize) {
		this.payloadSize = payloadSize;
	}

	public final byte getSubType() {
		return subType;
	}

	public final void setSubType(final byte subType) {
		this.subType = subType;
	}

	public final short getMsgType() {
		return msgType;
	}

	public final void setMsgType(final short msgType) {
		this.msgType = msgType;
	}

	public final short getPosition() {
		return position;
	}

	public final void setPosition(final short position) {
		this.position = position;
	}

	public final int getSequence() {
		return sequence;
	}

	public final void setSequence(final int sequence) {
		this.sequence = sequence;
	}

	public final byte readByte() {
		final byte b = this.data[this.position];
		++this.position;
		return b;
	}

	public final short readShort() {
		final short value = ByteCodec.readShort(this.position, this.data);
		this.position += 2;
		return value;
	}

	public final int readInt() {
		final int value = ByteCodec.readInt(this.position, this.data);
		this.position += 4;
		return value;
	}

	/**
	 * Moves the cursor by the two-byte length at `position` plus 3, e.g. a prefix of 5 moves it 8
	 * bytes. The returned text is trimmed.
	 */
	public final String readString() {
		final String string = ByteCodec.readString(this.position, this.data);
		this.position += (short) (ByteCodec.readShort(this.position, this.data) + 3);
		return string.trim();
	}

	public final byte getStatus() {
		return status;
	}

	public final void setStatus(final byte status) {
		this.status = status;
	}

	public final byte getFlags() {
		return flags;
	}

	public final void setFlags(final byte flags) {
		this.flags = flags;
	}

}
