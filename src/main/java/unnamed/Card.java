package unnamed;

import javax.microedition.lcdui.Graphics;

/** A player character on the map (id kind 3; the hero, GameContext, is kind 17): its equipment layers, guild and titles. */
public class Card extends MonsterSprite {
	private int playerId;
	public String guildName;
	public String guildTitle;
	public String honorTitle;
	public byte profession;
	public byte professionIndex;
	public byte gender;
	public byte camp;
	public int campColor;
	public boolean isVip;
	public boolean inTeam;
	/** 2: drawn on a screen at posX, posY (role list, player card); otherwise on the map. */
	public byte displayMode;
	/** A team member's state (0x2410 roster, 0x2411 update) and the star byte the roster sends with it. */
	public short status;
	public byte star;
	/** Shown on the player card (8715): online, face picture and experience. */
	public boolean online;
	public short faceId;
	public int exp;
	private boolean member;
	private EquipSprites avatar;
	private Animation levelUp;

	public Card(ObjectId key) {
		super(key);
		this.avatar = new EquipSprites(this);
		this.campColor = 0xFFFFFF;
	}

	public final int getId() {
		return this.playerId;
	}

	public final void setId(int playerId) {
		this.playerId = playerId;
	}

	public final void setLevel(int level) {
		this.level = (short) level;
	}

	public final void setGender(byte gender) {
		this.gender = gender;
		this.avatar.setBranch(gender);
	}

	public final void setCamp(byte camp) {
		this.camp = camp;
	}

	public final boolean isMember() {
		return this.member;
	}

	public final void setMember(boolean member) {
		this.member = member;
	}

	/** Bit 4 of the sprite flags: the player is under PK protection. */
	public final boolean isPkProtected() {
		return (this.flags >> 4 & 1) == 1;
	}

	/** Plays the level-up animation over the player once (0x900A level change). */
	public final void setLevelChanged(boolean changed) {
		this.levelUp = changed ? new Animation(false) : null;
	}

	public final EquipSprites getAvatar() {
		return this.avatar;
	}

	public byte getFrameLimit() {
		FrameData body = AnimCache.getBodySprite(this.gender == 0 ? 0 : 1);
		if (body == null || body.getFrameParts() == null || body.getFrameParts().length <= this.facingState) {
			return 0;
		}
		return (byte) (body.getPartCount(this.facingState) - 1);
	}

	/** Draws one equipment layer at the card's place on the map, in its current action and frame. */
	public final void drawLayer(Graphics g, ImageHolder image, ResourceLoader2 frames) {
		if (image != null && frames != null) {
			this.drawSprite(g, image.getImage(), frames.getResource(), this.facingState, this.frameTick, this.getScreenX(),
					this.getScreenY());
		}
	}

	/** Draws one equipment layer at a screen position, facing dir, in action actionId (a multiple of 4). */
	public final void drawLayerAt(Graphics g, ImageHolder image, ResourceLoader2 frames, int x, int y, byte dir,
			byte actionId) {
		if (image != null && frames != null) {
			this.drawSprite(g, image.getImage(), frames.getResource(), (byte) (actionId + dir), this.frameTick, x, y);
		}
	}

	private int getScreenX() {
		return this.displayMode == 2 ? this.posX : this.posX - Camera.getOffsetX();
	}

	private int getScreenY() {
		return this.displayMode == 2 ? this.posY : this.posY - Camera.getOffsetY();
	}

	public void paint(Graphics g) {
		this.drawTargetMark(g);
		this.draw(g, this.getScreenX(), this.getScreenY(), this.facingState, this.frameTick);
		this.measure();
		this.drawEffects(g);
		if (this.levelUp != null) {
			this.levelUp.draw(g, ImageBank.getUpImage(), AnimCache.getAura(), this.getScreenX(), this.getScreenY());
			if (this.levelUp.isLastFrame()) {
				this.levelUp = null;
			}
		}
	}

	/** Takes the player's size from the body frame it is drawn in (FrameData's hit box: width, height over the feet), as a monster
	 *  takes its size from its sprite (MonsterSprite.onTick): the map places the player and picks it on a tap by this box. */
	private void measure() {
		FrameData body = AnimCache.getBodySprite(this.gender == 0 ? 0 : 1);
		short[] box = body.getHitBoxes()[body.getFrameParts()[this.facingState][this.frameTick]];
		this.width = box[0];
		this.height = box[1];
	}

	/** Draws body, equipment and weapon at a screen point; pose is action + direction, as facingState. */
	public final void draw(Graphics g, int x, int y, byte pose, byte frame) {
		byte branch = (byte) (this.gender == 0 ? 0 : 1);
		this.drawSprite(g, ImageBank.getBodyImage(branch), AnimCache.getBodySprite(branch), pose, frame, x, y);
		this.avatar.drawEquipLayersAt(g, x, y, (byte) (pose & 3), (byte) (pose & ~3));
		this.avatar.drawWeaponAt(g, x, y, (byte) (pose & 3), (byte) (pose & ~3), false);
	}

	public void drawOverlay(Graphics g) {
		if (this.name == null) {
			return;
		}
		int x = this.getScreenX();
		int y = this.getScreenY() - this.height;
		UiHelper.drawShadowText(g, this.name, x, y, this.campColor, 0, 33);
		if (this.guildName != null && this.guildName.length() > 0) {
			y -= TextUtil.font.getHeight();
			UiHelper.drawShadowText(g, this.guildName, x, y, 0x00FF00, 0, 33);
		}
		if (this.honorTitle != null && this.honorTitle.length() > 0) {
			y -= TextUtil.font.getHeight();
			UiHelper.drawShadowText(g, this.honorTitle, x, y, 0xFFCC00, 0, 33);
		}
	}
}
