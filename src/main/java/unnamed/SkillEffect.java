package unnamed;

import javax.microedition.lcdui.Graphics;

/** The animation a skill leaves where it hit (object kind 20); SpriteManager drops it once it has played through. */
public final class SkillEffect extends Actor {
	public short frameIndex;
	public short frameCount;
	private ImageHolder image;
	private ResourceLoader2 anim;
	private byte direction;
	private short offsetY;

	public SkillEffect(ObjectId map, ImageHolder image, ResourceLoader2 anim, byte direction, short offsetY) {
		super(map);
		this.image = image;
		this.anim = anim;
		this.offsetY = offsetY;
		if (anim != null && anim.getResource() != null && anim.getResource().getFrameParts() != null) {
			FrameData frames = anim.getResource();
			this.direction = frames.getFrameParts().length > direction ? direction : 0;
			this.frameCount = (short) frames.getFrameParts()[this.direction].length;
		}
	}

	public final void paint(Graphics g) {
		if (this.image == null || this.anim == null || this.frameIndex >= this.frameCount) {
			return;
		}
		this.drawSpriteWithOffset(g, this.image.getImage(), this.anim.getResource(), this.direction, this.frameIndex,
				(short) 0, (short) 0, this.offsetY);
	}

	public final void tick() {
		if (this.frameIndex < this.frameCount) {
			this.frameIndex++;
		}
	}
}
