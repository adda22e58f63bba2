/*
 * Holds a mutable pair of short offsets, read and written through plain getters and setters with
 * no range checks.
 */
package unnamed;

public final class ShortPoint {
	
	private short offsetX;
	private short offsetY;
	
	public final short getOffsetX() {
		return this.offsetX;
	}

	/**
	 * @param offsetX 要设置的 offsetX
	 */
	public final void setOffsetX(short offsetX) {
		this.offsetX = offsetX;
	}

	public final short getOffsetY() {
		return this.offsetY;
	}

	/**
	 * @param offsetY 要设置的 offsetY
	 */
	public final void setOffsetY(short offsetY) {
		this.offsetY = offsetY;
	}
}
