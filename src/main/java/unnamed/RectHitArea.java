/*
 * Rectangle whose hit tests include the edges, so width w covers w+1 pixels: x 10 and w 20 accept
 * 10 through 30.
 */
package unnamed;

public final class RectHitArea extends Rect {

	public RectHitArea(final int x, final int y, final int w, final int h) {
		super(x, y, w, h);
	}

	public final boolean contains(final int px, final int py) {
		return px >= this.x && px <= this.x + this.w && py >= this.y
				&& py <= this.y + this.h;
	}

	public final void copyFrom(final Rect guiComponent) {
		this.x = guiComponent.getX();
		this.y = guiComponent.getY();
		this.w = guiComponent.getW();
		this.h = guiComponent.getH();
	}

	/**
	 * Tests one pointer position, chosen by the first set flag in the order pressed, holdFired,
	 * tapped, moved. The first two use the start position, a tap uses the hold position and a move
	 * uses the current position. If no flag is set the result is false.
	 */
	public final boolean hitTest(final PointerState aButton) {
		int hitX = 0;
		int hitY = 0;
		if (aButton.pressed) {
			final short startX = aButton.startPos[0];
			final short startY = aButton.startPos[1];
			if (startX >= this.x && startX <= this.x + this.w && startY >= this.y
					&& startY <= this.y + this.h) {
				return true;
			}
		}
		else if (aButton.holdFired) {
			final short startX = aButton.startPos[0];
			final short startY = aButton.startPos[1];
			if (startX >= this.x && startX <= this.x + this.w && startY >= this.y
					&& startY <= this.y + this.h) {
				return true;
			}
		}
		else if (aButton.tapped) {
			final short holdX = aButton.holdPos[0];
			final short holdY = aButton.holdPos[1];
			if (holdX >= this.x && holdX <= this.x + this.w && holdY >= this.y
					&& holdY <= this.y + this.h) {
				return true;
			}
		}
		else if (aButton.moved) {
			final short currentX = aButton.currentPos[0];
			final short currentY = aButton.currentPos[1];
			if (currentX >= this.x && currentX <= this.x + this.w && currentY >= this.y
					&& currentY <= this.y + this.h) {
				return true;
			}
		}
		return false;
	}
}
