/*
 * A map object drawn from either a static image (imageMode 0) or animated frame parts from a
 * binary resource, with the shared gather image as a fallback. Selecting it creates a pickup
 * effect drawn under it and fires the abstract hooks. The name label shows when it is selected,
 * when a global slot flag is set, or when the timer is positive. loadAssets supplies the image and
 * resource that paint, drawOverlay and checkLandBased read.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite extends Actor {
    public byte kind;
    public short imageMode;
    private boolean selected;
    private Animation effect;
    private int level;
    byte index;
    byte layer;
    /**
     * Counts down by one on each paint where the frame tick is at 0, and stops once it reaches -1.
     */
    byte counter;
    private String name2;
    private int timer;

    public final String getName() {
		return this.name2;
    }

    public final void setName(final String name2) {
		this.name2 = name2;
    }

    public Sprite(final ObjectId g) {
		super(g);
		this.imageMode = 1;
    }

    public void tick() {
    }

    public void paint(final Graphics graphics) {
		super.paint(graphics);
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		// In static mode the whole image is drawn; otherwise the current animation is drawn once
		// the resource and its frame parts are loaded.
		if (this.imageMode == 0 && this.imageHolder.getImage() != null) {
			graphics.drawImage(this.imageHolder.getImage(), this.x, this.y, 20);
		} else if (this.imageHolder.getImage() != null && this.resourceLoader.getResource() != null && this.resourceLoader.getResource().getFrameParts() != null) {
			final int length = this.resourceLoader.getResource().getPartCount((short) this.index);
			// Caps the frame index at the last part of the current animation; for example, 4 parts
			// give a limit of 3.
			this.frameLimit = (byte) (length - 1);
			this.drawSpriteWithOffset(graphics, this.imageHolder.getImage(), this.resourceLoader.getResource(), this.index, this.frameTick, (short) 0, (short) 0, (short) 0);
		} else {
			graphics.drawImage(ImageBank.getGatherAllImage(), this.x, this.y, 20);
		}
		final Graphics graphics2 = graphics;
		if (this.selected) {
			// The effect is anchored at the sprite's horizontal centre and bottom edge.
			this.effect.draw(graphics2, ImageBank.getPickupImage(), AnimCache.getPickupSprite(), this.posX + (this.getWidth2() >> 1), this.posY + this.getHeight2());
		}
		super.tick();
		if (this.frameTick == 0 && this.counter >= 0) {
			this.counter--;
		}
    }

    public final void drawOverlay(final Graphics graphics) {
		// Animated sprites whose current animation has no parts get no label.
		if (this.imageMode != 0 && (this.resourceLoader.getResource() != null && this.resourceLoader.getResource().getFrameParts() != null) && this.resourceLoader.getResource().getFrameParts()[this.index].length <= 0) {
			return;
		}
		if (StateFlags.isSlotZero() || this.selected || this.timer > 0) {
			if (this.name != null) {
				final String name = this.name;
				final int posX = this.x;
				// Centres the name over the sprite: with width 40 and text width 24, it starts 8
				// pixels in.
				final int n = this.width - TextUtil.font.stringWidth(this.name) >> 1;
				final int posY = this.y;
				final int n2 = 16772923;
				final int n3 = 5441030;
				UiHelper.drawShadowText(graphics, name, posX + n, posY, n2, n3, 36);
			}
		}
    }

    /**
     * Sets the size from the static image, from the hit box of the current frame of animation 0,
     * or from the fallback image.
     */
    public final void checkLandBased() {
		if (this.imageMode == 0) {
			if (this.imageHolder.getImage() != null) {
				this.width = (short) this.imageHolder.getImage().getWidth();
				this.height = (short) this.imageHolder.getImage().getHeight();
			} else {
				this.width = (short) ImageBank.getGatherAllImage().getWidth();
				this.height = (short) ImageBank.getGatherAllImage().getHeight();
			}
		} else if (this.resourceLoader.getResource().getHitBoxes() != null) {
			this.width = this.resourceLoader.getResource().getHitBoxes()[this.resourceLoader.getResource().getFrameParts()[0][this.frameTick]][0];
			this.height = this.resourceLoader.getResource().getHitBoxes()[this.resourceLoader.getResource().getFrameParts()[0][this.frameTick]][1];
		} else {
			this.width = (short) ImageBank.getGatherAllImage().getWidth();
			this.height = (short) ImageBank.getGatherAllImage().getHeight();
		}
    }

    public final boolean isSelected() {
		return this.selected;
    }

    /**
     * The hooks fire only on a change. Becoming selected calls onSelected, and deselecting a
     * selected sprite calls onDeselected. Deselecting one that was not selected calls onReset
     * instead. When this sprite is the current target, the target is cleared and timer becomes -1,
     * which alone does not show the name.
     */
    public final void setSelected(final boolean selected) {
		if (selected) {
			this.effect = new Animation(true);
			if (!this.selected) {
				this.onSelected();
				if (GameContext.getInstance().targetId == this.stateIndex) {
					this.timer = -1;
					GameContext.getInstance().clearTarget();
				}
			}
		} else {
			this.effect = null;
			if (this.selected) {
				this.onDeselected();
			} else {
				this.onReset();
			}
		}
		this.selected = selected;
    }

    public final int getLevel() {
		return this.level;
    }

    public final void setLevel(final int level) {
		this.level = level;
    }

    public void setLayer(final byte layer) {
		this.layer = layer;
    }

    public abstract void onSelected();

    public abstract void onDeselected();

    public abstract void onReset();

    /**
     * Image n comes from image/gather and resource n2 from sprite/bin/mtl; both are opened with
     * the same flags.
     */
    public final void loadAssets(final short n, final short n2) {
		final String s = "image/gather/" + n + ".png";
		final Object s2 = null;
		this.imageHolder = new ImageHolder("image/gather/" + n + ".png", false, (byte) 7);
		final String s3 = "sprite/bin/mtl/" + n2 + ".bin";
		this.resourceLoader = new ResourceLoader2(s3, false, (byte) 7);
    }
}
