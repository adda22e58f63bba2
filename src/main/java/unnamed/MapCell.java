package unnamed;

/** A map tile position (x, y in tiles of 16 px) and a facing direction 0-3, as read by PacketDecoder.readSignature. */
public final class MapCell {
	private ShortPoint point;
	private byte direction;

	public final ShortPoint getPoint() {
		return this.point;
	}

	public final void setPoint(ShortPoint point) {
		this.point = point;
	}

	public final short getX() {
		return this.point.getOffsetX();
	}

	public final short getY() {
		return this.point.getOffsetY();
	}

	public final byte getDirection() {
		return this.direction;
	}

	public final void setDirection(byte direction) {
		this.direction = direction;
	}
}
