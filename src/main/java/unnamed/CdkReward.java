/*
 * Builds and drives the rows of a reward list. readList decodes a count-prefixed packet into an
 * array whose slot 0 is a fixed, locally built entry. Each row then paints itself inside a page
 * rectangle and reacts to key and pointer input. Every row shares the same RechargeScreen4
 * callback: activating the kind-0 entry calls showReward, and activating a packet entry calls
 * showBanner. The claimed byte decides both whether a suffix is added to the label and which
 * colour the unfocused text uses.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CdkReward extends PageCell {
	private int rewardId;
	private byte kind;
	private String title;
	private RechargeScreen4 callback;
	private String description;
	private byte claimed;
	/**
	 * Offset returned by drawScrollingLabel while the row is active. It is reset to 0 when the row
	 * is inactive, so the label scrolls from its start the next time the row gains focus.
	 */
	private int textScroll;

	private CdkReward() {
	}

	public final String getDescription() {
		return this.description;
	}

	public final String getTitle() {
		return this.title;
	}

	public final int getRewardId() {
		return this.rewardId;
	}

	public static CdkReward[] readList(PacketReader reader, RechargeScreen4 callback) {
		// The count is a signed byte, and the array gets count + 1 slots. A count of 0 yields only
		// the fixed entry, and a count below -1 gives a negative size and throws.
		byte count = reader.readByte();
		// slot 0 is the fixed CDK redeem entry, the rest come from the packet
		CdkReward[] rewards = new CdkReward[count + 1];
		CdkReward reward = new CdkReward();
		reward.kind = 0;
		reward.rewardId = 0;
		reward.title = "CD-K\u5151\u6362";
		reward.description = "\u8F93\u5165\u6B63\u786E\u7684CDK\u53EF\u4EE5\u9886\u53D6\u76F8\u5E94\u7684\u5956\u52B1\uff0C\u60A8\u53EF\u4EE5\u901A\u8FC7\u7EBF\u4E0B\u6D3B\u52A8\u83B7\u5F97CDK\uff0C\u4E00\u4E2ACDK\u53EA\u80FD\u5151\u6362\u4E00\u6B21";
		reward.claimed = 0;
		rewards[0] = reward;
		rewards[0].callback = callback;

		// Starts at 1 because slot 0 is taken. Each packet entry is read as an int id, a title
		// string, a description string and a claimed byte, in that order.
		for (int i = 1; i < rewards.length; ++i) {
			reward = new CdkReward();
			reward.kind = 1;
			reward.rewardId = reader.readInt();
			reward.title = reader.readString();
			reward.description = reader.readString();
			reward.claimed = reader.readByte();
			rewards[i] = reward;
			rewards[i].callback = callback;
		}

		return rewards;
	}

	public final void paintPage(Graphics graphics, Rect rect) {
		short x = rect.getX();
		short y = rect.getY();
		short w = rect.getW();
		short h = rect.getH();
		// When claimed is 0, the title gets a suffix appended. Any other value shows the bare
		// title.
		String label = this.claimed == 0 ? this.title + "(\u53EF\u9886\u5956)" : this.title;
		graphics.setClip(x, y, w, h);
		if (this.active) {
			UiHelper.clipAndDrawTiles(graphics, x, y, w, h);
			// The stored return value lets the next frame continue the scroll. The text starts 5
			// px in and is 10 px narrower, leaving a 5 px margin on each side.
			this.textScroll = UiHelper.drawScrollingLabel(graphics, label, x + 5, y, w - 10,
					GameConfig.colorPaletteC[0], this.textScroll, true, false);
		} else {
			graphics.setColor(this.claimed == 0 ? GameConfig.colorPaletteC[1] : 8947848);
			// Anchor 20 is TOP|LEFT, so the string hangs from (x + 5, y).
			graphics.drawString(label, x + 5, y, 20);
			this.textScroll = 0;
		}

	}

	public final boolean handleKey(int key) {
		// Only key code 5 activates the row. Other keys return false so the caller can handle
		// them.
		if (key == 5) {
			if (this.kind == 0) {
				this.callback.showReward(this);
			} else {
				this.callback.showBanner(this);
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * A press or drag inside the area only notifies the listener, while a tap inside activates the
	 * row. Each check uses its own position: startPos for a press, currentPos for a move and
	 * holdPos for a tap. The flags are tested in order, so only the first one set is handled.
	 */
	public final boolean handleEvent(PointerState pointer, RectHitArea area, PageScreen page) {
		if (pointer.pressed) {
			if (!area.contains(pointer.startPos[0], pointer.startPos[1])) {
				return false;
			} else {
				this.notifyListener();
				return true;
			}
		} else if (pointer.moved) {
			if (area.contains(pointer.currentPos[0], pointer.currentPos[1])) {
				this.notifyListener();
				return true;
			} else {
				return false;
			}
		} else if (pointer.tapped) {
			if (!area.contains(pointer.holdPos[0], pointer.holdPos[1])) {
				return false;
			} else {
				if (this.kind == 0) {
					this.callback.showReward(this);
				} else {
					this.callback.showBanner(this);
				}

				return true;
			}
		} else {
			return false;
		}
	}
}
