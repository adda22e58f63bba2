/*
 * Parses an animation table from a byte array of little-endian shorts into three tables and works
 * out per-group bounds from them. palette rows are image regions of four shorts. Each frameBoxes
 * group lists boxes as region index, x, y and transform. Each frameParts entry lists group
 * indices, one per frame. Each section starts with two skipped shorts and a count.
 * Actor.drawSprite reads these tables to blit frames, and getPartCount gives one entry's frame
 * count.
 */
package unnamed;

public final class FrameData {
	private short tableCount;
	private short groupCount;
	private short actionCount;
	private short[][] palette;
	private short[][] frameParts;
	private short[][][] frameBoxes;
	private short boxCount;
	private short[][] hitBoxes;

	// Reads little-endian shorts: image regions, frame groups, then action sequences
	public final void load(byte[] raw) {
		short[] codec = null;
		codec = new short[raw.length >> 1];

		for (int l = 0; l < raw.length; l += 2) {
			// Low byte first: the bytes 0x34, 0x12 decode to 0x1234.
			codec[l >> 1] = (short) (raw[l] & 255 | (raw[l + 1] & 255) << 8);
		}

		int c = 0;
		// The two shorts before each count are skipped and never stored.
		++c;
		++c;
		this.tableCount = codec[c++];
		short[][] r = new short[this.tableCount][4];

		try {
			for (int i = 0; i < this.tableCount; ++i) {
				for (int j = 0; j < 4; ++j) {
					r[i][j] = codec[c++];
				}
			}
		} catch (Exception ex) {
		}

		this.palette = r;
		++c;
		++c;
		this.groupCount = codec[c++];
		short[][][] bbs = new short[this.groupCount][][];

		try {
			for (int group = 0; group < this.groupCount; ++group) {
				short boxes = codec[c++];
				bbs[group] = new short[boxes][4];

				int box;
				for (box = 0; box < boxes; ++box) {
					for (int i = 0; i < 4; ++i) {
						bbs[group][box][i] = codec[c++];
					}

					// Only drawn boxes (region >= 0) have their transform column converted with
					// TextUtil.toTransform.
					if (bbs[group][box].length >= 4 && bbs[group][box][0] >= 0) {
						bbs[group][box][3] = (short) TextUtil.toTransform(bbs[group][box][3]);
					}
				}
			}
		} catch (Exception ex) {
		}

		this.frameBoxes = bbs;
		c++;
		c++;
		this.actionCount = codec[c++];
		short[][] ai = new short[this.actionCount][];

		try {
			for (int action = 0; action < this.actionCount; ++action) {
				short frames = codec[c++];
				ai[action] = new short[frames];

				for (int frame = 0; frame < frames; ++frame) {
					ai[action][frame] = codec[c++];
				}
			}
		} catch (Exception ex) {
		}

		this.frameParts = ai;
		this.boxCount = this.groupCount;
		if (this.frameBoxes != null && this.palette != null) {
			// Per group: horizontal extent and lowest top offset
			this.hitBoxes = new short[this.boxCount][2];
			short groups = this.boxCount;

			for (short group = 0; group < groups; group++) {
				if (this.frameBoxes[group] != null && this.frameBoxes[group].length > 0) {
					short[] x_l = null;
					short[] x_r = null;
					short[] y_t = null;
					short[] y_b = null;
					x_l = new short[this.frameBoxes[group].length];
					x_r = new short[this.frameBoxes[group].length];
					y_t = new short[this.frameBoxes[group].length];
					y_b = new short[this.frameBoxes[group].length];
					short count = (short) x_l.length;

					for (short box = 0; box < count; box++) {
						if (this.frameBoxes[group][box][0] >= 0) {
							// MIDP transforms 4 to 7 turn the region a quarter turn, so width and
							// height trade places for those boxes.
							if (this.frameBoxes[group][box][3] != 5 && this.frameBoxes[group][box][3] != 6
									&& this.frameBoxes[group][box][3] != 7 && this.frameBoxes[group][box][3] != 4) {
								x_l[box] = (short) (this.frameBoxes[group][box][1]
										+ this.palette[Math.abs(this.frameBoxes[group][box][0])][2]);
								x_r[box] = (short) (this.frameBoxes[group][box][2]
										+ this.palette[Math.abs(this.frameBoxes[group][box][0])][3]);
							} else {
								x_l[box] = (short) (this.frameBoxes[group][box][1]
										+ this.palette[Math.abs(this.frameBoxes[group][box][0])][3]);
								x_r[box] = (short) (this.frameBoxes[group][box][2]
										+ this.palette[Math.abs(this.frameBoxes[group][box][0])][2]);
							}

							y_t[box] = this.frameBoxes[group][box][1];
							y_b[box] = this.frameBoxes[group][box][2];
						}
					}

					// After sorting in ascending order, the last element is the largest and index
					// 0 is the smallest. Boxes with a negative region stay 0 and still take part.
					sortShorts(x_l);
					sortShorts(x_r);
					sortShorts(y_t);
					sortShorts(y_b);
					// Example: x_l values 10 and 30 and y_t values -5 and 2 give 30 - (-5) = 35.
					this.hitBoxes[group][0] = (short) (x_l[x_l.length - 1] - y_t[0]);
					this.hitBoxes[group][1] = (short) Math.abs(y_b[0]);
				}
			}

		}
	}

	/**
	 * Ascending bubble sort done in place. The inner loop moves the smallest remaining value down
	 * to index i.
	 */
	private static void sortShorts(short[] values) {
		for (short i = 0; i < values.length; i++) {
			for (short j = (short) (values.length - 2); j >= i; j--) {
				if (values[(j + 1)] < values[j]) {
					short tmp = values[(j + 1)];
					values[(j + 1)] = values[j];
					values[j] = tmp;
				}
			}
		}

	}

	public final short[][] getFrameParts() {
		return this.frameParts;
	}

	public final short[][][] getFrameBoxes() {
		return this.frameBoxes;
	}

	public final short[][] getHitBoxes() {
		return this.hitBoxes;
	}

	public final short[][] getPalette() {
		return this.palette;
	}

	public final short getPartCount(short actionIndex) {
		if (this.frameParts == null) {
			return 0;
		} else {
			// The index is not range-checked, so an actionIndex past the table throws.
			return this.frameParts.length <= 0 ? 0 : (short) this.frameParts[actionIndex].length;
		}
	}
}
