/*
 * Stores a rectangle as four short fields with plain getters and setters; subclasses reach the
 * fields directly.
 */
package unnamed;

public class Rect {
	protected short x;
	protected short y;
	protected short w;
	protected short h;

	public Rect() {
	}

	public Rect(short x, short y, short width, short height) {
		this.x = x;
		this.y = y;
		this.w = width;
		this.h = height;
	}

	/**
	 * Narrows each int to short, so values outside -32768..32767 wrap; 40000 becomes -25536.
	 */
	public Rect(int x, int y, int width, int height) {
		this.x = (short) x;
		this.y = (short) y;
		this.w = (short) width;
		this.h = (short) height;
	}

	public final short getH() {
		return this.h;
	}

	public final void setH(short h) {
		this.h = h;
	}

	public final short getW() {
		return this.w;
	}

	public final void setW(short w) {
		this.w = w;
	}

	public final short getX() {
		return this.x;
	}

	public final void setX(short x) {
		this.x = x;
	}

	public final short getY() {
		return this.y;
	}

	public final void setY(short y) {
		this.y = y;
	}

	/**
	 * Formats the rectangle as, for example, x:10,y:20,w:30,h:40.
	 */
	@Override
	public String toString() {
		return new StringBuffer("x:").append(x).append(",y:").append(y).append(",w:").append(w).append(",h:").append(h)
				.toString();
	}
}
