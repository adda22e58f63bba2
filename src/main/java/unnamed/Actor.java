/*
 * Abstract base for anything placed on a map: it holds world position, size, velocity, animation
 * counters and display flags, and draws sprite frames from FrameData tables relative to the
 * camera. The moveable and land-based flags are worked out from the map's kind, once in the
 * constructor and again in setMap, so both stay in step with the current map. tick advances
 * frameTick, which subclasses use as the animation step. By default paint draws only the target
 * marker. drawSprite walks one group of boxes and blits each image region through
 * TextUtil.drawRegion.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Actor {
	public ObjectId map;
	public short posX;
	public short posY;
	public short baseX;
	public short originX;

	public short originY;
	public short width;
	public short height;
	public short[] velocity = new short[2];
	public short stateIndex;
	public int depth;
	/**
	 * -1 means no target marker. Any other value is used as the marker's frame index in
	 * drawTargetMark, and it is set back to -1 once this actor stops being the selected target.
	 */
	public byte pendingState = -1;
	public byte group;
	public boolean targeted;
	public int waitTicks;
	public short spriteId;
	/** Top-left corner on the screen, set each frame by SpriteManager.updateSpritePositions. */
	public short x;
	public short y;

	public byte subState;

	public byte frameTick;
	public byte frameLimit;
	public byte facing;
	public String name;
	public String label;
	public boolean hidden;
	private boolean enabled;
	private boolean blocked;
	private boolean moveable;
	private boolean landBased;
	ImageHolder imageHolder;
	ResourceLoader2 resourceLoader;

	public final boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enable) {
		this.enabled = enable;
	}

	public Actor(ObjectId map) {
		this.map = map;
		// Both flags are cached from map.getKind() here, so any change of map has to go through
		// setMap, which recomputes them.
		this.moveable = this.checkMoveable();
		this.landBased = this.checkLandBased();
		this.stateIndex = -1;
		this.facing = -1;
	}

	public void paint(Graphics g) {
		this.drawTargetMark(g);
	}

	/** Draws the target marker under this sprite while it is the selected target. */
	protected final void drawTargetMark(Graphics g) {
		if (this.pendingState < 0) {
			return;
		}
		// When the global targetId no longer matches stateIndex, clearing pendingState lets later
		// frames return at the first check.
		if (GameContext.getInstance().targetId != this.stateIndex) {
			this.pendingState = -1;
			return;
		}
		// The marker animates on the global tick counter: with TextUtil.ticks at 14, layer 14 % 6
		// = 2 is drawn.
		this.drawSpriteWithOffset(g, ImageBank.getTargetImage(), AnimCache.getTargetSprite(), this.pendingState,
				(short) (TextUtil.ticks % 6), (short) 0, (short) 0, (short) 0);
	}

	public void tick() {
		// frameTick counts from 0 up to frameLimit and then wraps, so a frameLimit of 3 gives
		// 0,1,2,3,0. A negative frameLimit keeps it at 0.
		if (this.frameTick < this.frameLimit) {
			this.frameTick = (byte) (this.frameTick + 1);
		} else {
			this.frameTick = 0;
		}
	}

	public void drawOverlay(Graphics g) {
	}

	private boolean checkMoveable() {
		// Kinds 1, 2, 3 and 17 count as moveable. Only 3 and 17 also count as land-based.
		return this.map.getKind() == 3 || this.map.getKind() == 1 || this.map.getKind() == 2
				|| this.map.getKind() == 17;
	}

	private boolean checkLandBased() {
		return this.map.getKind() == 3 || this.map.getKind() == 17;
	}

	public final boolean isLandBased() {
		return this.landBased;
	}

	public final boolean isMoveable() {
		return this.moveable;
	}

	public final byte getMapType() {
		return this.map.getKind();
	}

	public final void setMap(ObjectId newMap) {
		this.map = newMap;
		this.moveable = this.checkMoveable();
		this.landBased = this.checkLandBased();
	}

	public short getWidth2() {
		return this.width;
	}

	public short getHeight2() {
		return this.height;
	}

	public final ObjectId getMap() {
		return this.map;
	}

	public final boolean isBlocked() {
		return this.blocked;
	}

	public final void setBlocked(boolean block) {
		this.blocked = block;
	}

	public final void drawSpriteWithOffset(Graphics g, Image img, FrameData fd, byte frameIdx, short layer,
			short reservedOffset, short xOffset, short yOffset) {
		// reservedOffset is not used. The screen point is the world position minus the camera
		// offset minus the extra x/y offsets.
		this.drawSprite(g, img, fd, frameIdx, layer, this.posX - Camera.getOffsetX() - xOffset,
				this.posY - Camera.getOffsetY() - yOffset);
	}

	public final void drawSprite(Graphics g, Image img, FrameData frames, byte frameIdx, short layer, int xPos,
			int yPos) {
		if (img != null && frames != null && frames.getFrameParts() != null && frames.getPalette() != null
				&& frames.getFrameBoxes() != null) {
			if (frames.getFrameParts().length <= 0) {
				return;
			}

			// A table with one entry always draws entry 0, whatever frameIdx is passed.
			if (frames.getFrameParts().length == 1) {
				frameIdx = 0;
			}

			if (frames.getFrameParts().length <= frameIdx) {
				return;
			}

			try {
				if (frames.getFrameParts()[frameIdx] != null && frames.getFrameParts()[frameIdx].length >= 1) {
					// frameParts[frameIdx][layer] picks a box group. Each box row holds region,
					// dx, dy and transform, and rows with a negative region are skipped. Any
					// indexing exception is swallowed, so bad data draws nothing instead of
					// failing.
					short group = frames.getFrameParts()[frameIdx][layer];
					int count = frames.getFrameBoxes()[group].length;

					for (int i = 0; i < count; ++i) {
						short region = frames.getFrameBoxes()[group][i][0];
						int drawX = xPos + frames.getFrameBoxes()[group][i][1];
						int drawY = yPos + frames.getFrameBoxes()[group][i][2];
						if (region >= 0) {
							TextUtil.drawRegion(g, img, frames.getPalette()[region][0], frames.getPalette()[region][1],
									drawX, drawY, frames.getPalette()[region][2], frames.getPalette()[region][3],
									frames.getFrameBoxes()[group][i][3]);
						}
					}

				}
			} catch (Exception e) {
			}
		}
	}
}
