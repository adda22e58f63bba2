/*
 * Sprite that switches its own animation layer: after a countdown, layer 0 goes to 1, 1 back to 0,
 * 2 to 3 and 4 to 0. Each switch resets frameTick and sets frameLimit from the new entry's frame
 * count. The selection callbacks force layers 4, 3 and 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Mover extends Sprite {
	public Mover(ObjectId context) {
		super(context);
	}

	public final void tick() {
		// A layer switch happens only after the inherited counter has gone negative and frameTick
		// is back at 0, which means at the start of a cycle.
		if (this.counter < 0 && this.frameTick <= 0) {
			if (this.index == this.layer) {
				if (this.index == 0) {
					this.setLayer((byte) 1);
				} else if (1 == this.index) {
					this.setLayer((byte) 0);
				} else if (2 == this.index) {
					this.setLayer((byte) 3);
				} else if (4 == this.index) {
					this.setLayer((byte) 0);
				}
			}
		}

		if (this.index != this.layer) {
			this.frameTick = 0;
			this.index = this.layer;
			if (this.imageHolder.getImage() != null && this.resourceLoader.getResource() != null
					&& this.resourceLoader.getResource().getFrameParts() != null) {
				// Layer 1 with 5 frames gives frameLimit 4, so tick in Actor cycles 0 to 4.
				this.frameLimit = (byte) (this.resourceLoader.getResource().getPartCount((short) this.index) - 1);
			}
		}

	}

	public final void paint(Graphics g) {
		super.paint(g);
	}

	public final void setLayer(byte layer) {
		super.setLayer(layer);
		if (layer == 0) {
			// Entering layer 0 starts a random countdown of TextUtil.randomInt(7) plus 2. Other
			// layers set it to 0.
			this.counter = (byte) (TextUtil.randomInt(7) + 2);
		} else {
			this.counter = 0;
		}

	}

	public final void onSelected() {
		this.setLayer((byte) 4);
	}

	public final void onReset() {
		this.setLayer((byte) 3);
	}

	public final void onDeselected() {
		this.setLayer((byte) 2);
	}
}
