package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A monster on the map. Server commands queue in inputQueue and are consumed by checkLandBased.
 * Actions are 0, 4, 8, 12, 16, 20 and 24, and action + direction picks the animation row in
 * facingState.
 */
public class MonsterSprite extends BattleSprite {
    /**
     * 2 is elite, 3 boss and 4 big boss; other values get no name or icon.
     */
    public byte tier2;
    public int templateId;
    public byte baseAction;
    public byte style;
    /** 0: the player's own, 1: another player's (which HP option applies to the name plate). */
    public byte mode;
    private short monsterId;
    /**
     * Value 4 makes onReady spawn a residual effect ahead of the sprite.
     */
    private byte animState;
    private boolean canAct;
    private boolean effectPlaying;
    private short effectFrame;
    private byte effectDirection;
    private byte autoRepeat;
    /** 是否显示特效 */
    private boolean showAura;
    /** 特效动画 */
    private Animation auraEffect;
    /** 开启特效后尚未调用 Navigator.report 时为 true */
    private boolean auraPending;

    public final String getTierName() {
        return this.tier2 == 2 ? "精英" : (this.tier2 == 3 ? "首领"
                : (this.tier2 == 4 ? "大首领" : null));
    }

    /** A boss or big boss (tier 3 or 4). */
    public final boolean isBoss() {
        // Any tier above 4 also counts as a boss, although getTierName gives it no name.
        return this.tier2 >= 3;
    }

    public final Image getTierIcon() {
        return this.tier2 == 2 ? ImageBank.getJyImage() : (this.tier2 == 3 ? ImageBank
                .getBossImage() : (this.tier2 == 4 ? ImageBank.getBigBossImage() : null));
    }

    public MonsterSprite(ObjectId key) {
        super(key);
    }

    public final void onReady() {
        if (this.animState == 4) {
            this.spawnResidual(this.getPositionAhead((byte) this.animIndex));
        }

        this.setTarget((BattleSprite) null);
        this.setBusy(true);
        // The turn depends on element: 0 and 1 go to action 16, 2 goes to action 8, and any other
        // leaves the action as is.
        if (this.element == 0) {
            this.onTurn((byte) 16);
        } else if (this.element == 1) {
            this.onTurn((byte) 16);
        } else if (this.element == 2) {
            this.onTurn((byte) 8);
        }

        if (this.animFrame != null) {
            SpriteManager.getInstance().spawnProjectile(this);
        }

        this.setSkillId(-1);
    }

    /**
     * Always returns true. With flip 2 or no delay the skill fires at once via onReady. Flip 1
     * waits in action 12 and flip 0 in action 8; other flips fire at once.
     */
    public final boolean loadSkill(SkillCastData actor, int skill, ObjectId source) {
        super.loadSkill(actor, skill, source);
        if (actor.flip != 2 && this.delay > 0) {
            if (actor.flip == 1) {
                this.onTurn((byte) 12);
            } else if (actor.flip == 0) {
                this.onTurn((byte) 8);
            } else {
                this.onReady();
            }
        } else {
            this.onReady();
        }

        return true;
    }

    public final void onVisibilityChange() {
        if (this.canAct && this.actionState != 8) {
            this.onTurn((byte) 8);
            // Read after onTurn, so tickCount is 8 unless isFlagSet() blocked the turn. tick later
            // tests it against 4.
            this.tickCount = this.actionState;
        }

    }

    /**
     * Handles the head of inputQueue. An empty queue goes idle, and any exception empties the
     * whole queue.
     */
    public void checkLandBased() {
        try {
            if (this.inputQueue.size() <= 0) {
                this.onIdle();
                return;
            }

            SpriteAction command;
            byte type;
            if ((type = (command = (SpriteAction) this.inputQueue.elementAt(0)).type) == 5) {
                // reset command
                this.onTurn((byte) 0);
                this.inputQueue.removeElementAt(0);
                this.delay = 0;
                this.delayMax = 0;
                this.turn((byte) 0);
                this.animLength = 0;
                this.skillFrame = 0;
                this.setSkillId(-1);
                this.onTurn((byte) 0);
                this.commandQueue.removeAllElements();
                return;
            }

            MapCell cell = command.cell;
            short speed = 0;
            int skill = 0;
            SkillCastData actor = null;
            // Type 4 carries a skill; every other type carries a speed in value.
            if (type != 4) {
                speed = command.value;
            } else {
                skill = command.skillId;
                actor = command.skillData;
            }

            switch (type) {
            case 1: {
                this.launched = true;
                this.flagged = true;    // what SpriteManager.updateSprites moves a sprite by this frame (launched is read nowhere)
                this.turn(cell.getDirection());
                this.speed = speed;
                this.clampToBounds(cell);
                // With more than 6 commands queued, the sprite is placed on the cell's corner
                // (cell << 4, without the +8 of type 3). For example, cell (3, 5) gives (48, 80).
                if (this.inputQueue.size() > 6) {
                    // too far behind: jump straight to the cell
                    this.posX = (short) (cell.getX() << 4);
                    this.posY = (short) (cell.getY() << 4);
                    SpriteManager.getInstance().linkSprite((Actor) this);
                    this.direction = cell.getDirection();
                    this.handleAction(type, cell.getDirection());
                    SpriteManager.getInstance().linkSprite((Actor) this);
                    return;
                }

                // Catch-up speed: more than 5 queued doubles it, and 5 queued adds half. For
                // example, speed 6 becomes 12 or 9.
                if (this.inputQueue.size() > 5) {
                    this.speed += this.speed;
                } else if (this.inputQueue.size() > 4) {
                    this.speed += this.speed >> 1;
                }

                SpriteAction next;
                // When the next command also moves and the sprite already lies on the line to it,
                // this step is dropped and the next one handled at once, with no handleAction for
                // this one.
                if (this.inputQueue.size() >= 2
                        && ((next = (SpriteAction) this.inputQueue.elementAt(1)).type == 1 || next.type == 2)) {
                    if (this.isOnLine(next.cell, this.direction)) {
                        this.inputQueue.removeElementAt(0);
                        this.checkLandBased();
                        return;
                    }

                    if (this.reachedEdge(next.cell, this.direction)) {
                        return;
                    }

                    this.clampToBoundsAll(next.cell);
                    break;
                }

                // Here type is always 1, so a lone move command returns without handleAction.
                if (type == 1 && this.inputQueue.size() < 2) {
                    return;
                }
                break;
            }
            case 2: {
                this.launched = false;
                this.flagged = false;
                // A stop snaps to its cell unless the next command is a move.
                this.turn(cell.getDirection());
                if (this.inputQueue.size() <= 1) {
                    this.clampToBoundsAll(cell);
                    break;
                }

                SpriteAction next;
                if ((next = (SpriteAction) this.inputQueue.elementAt(1)).type != 1) {
                    this.clampToBoundsAll(cell);
                }
                break;
            }
            case 3:
                // Type 3 places the sprite in the cell's centre: cell (3, 5) gives (56, 88). The
                // camera follows only on the current map.
                this.posX = (short) ((cell.getX() << 4) + 8);
                this.posY = (short) ((cell.getY() << 4) + 8);
                if (GameContext.getInstance().map.matches(this.map)) {
                    GameContext.getInstance().centerOn(cell);
                }

                this.direction = cell.getDirection();
                SpriteManager.getInstance().linkSprite((Actor) this);
                break;
            case 4: {
                this.direction = cell.getDirection();
                ObjectId targetKey = command.targetKey;
                Actor target = SpriteManager.getInstance().findByKey(targetKey);
                this.alignTo(cell);
                if (target != null && target.isMoveable()) {
                    this.setTarget((BattleSprite) target);
                }

                // Skill 250 loads no skill and only turns to action 8 through onVisibilityChange.
                if (skill == 250) {
                    this.onVisibilityChange();
                } else {
                    this.animState = command.effectType;
                    this.animIndex = command.effectLevel;
                    this.loadSkill(actor, skill, targetKey);
                }

                if (this.inputQueue.size() <= 1) {
                    this.launched = false;
                    break;
                }

                // With more commands queued, this one is dropped and the next handled now. After
                // that returns, handleAction still runs for this command's type and cell.
                this.inputQueue.removeElementAt(0);
                this.checkLandBased();
                break;
            }
            default:
                break;
            }

            this.handleAction(type, cell.getDirection());
            return;
        } catch (Exception e) {
            this.inputQueue.removeAllElements();
            return;
        }
    }

    public final void onIdle() {
        // Phases 24 and 12 never go idle here, nor does any phase while castRemaining is above 0.
        if (this.getPhase() != 24 && this.getPhase() != 12) {
            if (this.castRemaining > 0) {
                return;
            }

            super.onIdle();
            return;
        }
    }

    public void paint(Graphics g) {
        try {
            // Restriction 6 hides every monster.
            if (GameContext.getInstance().getRestrictions()[6]) {
                return;
            }

            super.paint(g);
            // The skill animation and overlay effects draw before the body when direction is 0,
            // and after it otherwise.
            if (this.getBusy() && this.skillAnim != null
                    && this.direction == 0 && GameOptions.isEffectsOn()) {
                Image image = this.skillImage.getImage();
                FrameData sprite = this.skillAnim.getResource();
                this.drawSpriteWithOffset(g, image, sprite, this.direction, this.skillFrame,
                        (short) 0, (short) 0, (short) 0);
            }

            if (this.direction == 0) {
                this.drawOverlayEffects(g);
            }

            // Until both the image and the animation data are loaded, the shared default image and
            // animation are drawn.
            if (this.imageHolder.getImage() != null
                    && this.resourceLoader != null
                    && this.resourceLoader.getResource() != null
                    && this.resourceLoader.getResource().getFrameParts() != null
                    && this.resourceLoader.getResource().getPalette() != null
                    && this.resourceLoader.getResource().getFrameBoxes() != null) {
                this.drawAt(g, this.imageHolder.getImage(),
                        this.resourceLoader.getResource(), (short) 0, this.shiftY);
                this.onTick();
                if (this.frameLimit <= 0) {
                    // frameLimit is the last part index: 6 parts give 5.
                    this.frameLimit = (byte) (this.resourceLoader
                            .getResource().getPartCount(this.facingState) - 1);
                }
            } else {
                this.drawAt(g, ImageBank.getAllMonsterImage(), AnimCache.getDefault(),
                        (short) 0, this.shiftY);
            }

            this.drawFrameEffects(g);
            if (this.getBusy() && this.skillAnim != null
                    && this.direction != 0 && GameOptions.isEffectsOn()) {
                Image image = this.skillImage.getImage();
                FrameData sprite = this.skillAnim.getResource();
                this.drawSpriteWithOffset(g, image, sprite, this.direction, this.skillFrame,
                        (short) 0, (short) 0, (short) 0);
            }

            if (this.effectPlaying && GameOptions.isEffectsOn() && this.hitImage != null
                    && this.hitAnim != null) {
                this.drawSpriteWithOffset(g, this.hitImage.getImage(), this.hitAnim.getResource(),
                        (byte) this.effectDirection, this.effectFrame,
                        (short) 0, (short) 0, (short) (this.getHeight2() >> 1));
            }

            if (this.direction != 0) {
                this.drawOverlayEffects(g);
            }

            this.drawEffects(g);
            if (this.showAura) {
                // The aura report goes out once, when the scene state is 0 and either auto-fight
                // is on or the player's cell is within 2 of the monster's. posX >> 4 is the cell
                // column.
                if (this.auraPending && com.evrabex.king.Control.ActionController.getMapScene().currentState == 0) {
                    if (GameContext.getInstance().isAutoFighting()) {
                        Navigator.report(this.map, (byte) 1);
                        this.auraPending = false;
                    } else if (SpriteManager.withinRadius(this.posX >> 4,
                            this.posY >> 4, GameContext.getInstance().getCell()
                                    .getX(), GameContext.getInstance().getCell()
                                    .getY(), 2)) {
                        Navigator.report(this.map, (byte) 1);
                        this.auraPending = false;
                    }
                }

                this.auraEffect.draw(g, ImageBank.getUpImage(),
                        AnimCache.getAura(), this.x + (this.getWidth2() >> 1), this.y
                                + this.getHeight2());
            }

            return;
        } catch (RuntimeException e) {
            Log.print((new StringBuffer(String.valueOf(this.name)))
                    .append("render:").append(e.toString()).toString());
            return;
        }

    }

    public void drawOverlay(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (this.isEnabled() && this.name != null) {
            short frameHeight = 0;
            if (this.resourceLoader.getResource() != null
                    && this.resourceLoader.getResource().getHitBoxes() != null) {
                frameHeight = this.resourceLoader
                        .getResource().getHitBoxes()[this.resourceLoader.getResource()
                        .getFrameParts()[0][0]][1];
            }

            int centerX = this.x + (this.width >> 1);
            // The name sits 50 above the bottom without hit box data, otherwise hit box height + 6
            // above it. For example, y 100, height 40 and box 30 give 104.
            int nameY = this.y + this.height
                    - (frameHeight == 0 ? 50 : frameHeight + 6);
            // mode picks which HP option applies, with showAllHp as the fallback. pendingState >=
            // 0 enters this block whatever the options say.
            if ((this.mode == 0 && GameOptions.showOwnHp() ? true
                    : this.mode == 1 && GameOptions.showOtherHp() ? true : GameOptions.showAllHp())
                    || this.pendingState >= 0) {
                if (GameOptions.isDetailOn()) {
                    nameY -= 5;
                    // The bar is 50 wide, centred, and 5 above the name. 16711680 is 0xFF0000,
                    // red.
                    UiHelper.drawProgressBar(g, centerX - 25, nameY, 50,
                            this.hp, this.maxHp, 16711680,
                            16711680);
                }

                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            }

            if (GameOptions.showNames() || this.pendingState >= 0) {
                StringBuffer buffer = new StringBuffer(this.name);
                String tierName;
                if ((tierName = this.getTierName()) != null) {
                    buffer.append(" ");
                    buffer.append(tierName);
                }

                // Anchor 33 is HCENTER | BOTTOM, so nameY is the text's bottom edge.
                UiHelper.drawOutlinedText(g, buffer.toString(), centerX, nameY, 16711680,
                        0, 33);
                if (this.pendingState >= 0 && GameOptions.isDetailOn()) {
                    StringBuffer levelText;
                    (levelText = new StringBuffer("Lv: ")).append(this.level);
                    // The level line sits one font height above the name, and the label two.
                    UiHelper.drawOutlinedText(g, levelText.toString(), centerX, nameY - g.getFont().getHeight(),
                            16711680, 0, 33);
                }

                if (this.label != null && this.label.length() > 0 && GameOptions.isDetailOn()) {
                    // Anchor 36 is LEFT | BOTTOM, so x is centred by hand: width 40 and text width
                    // 30 give x + 5.
                    UiHelper.drawOutlinedText(g, this.label, this.x + (this.width - TextUtil.font.stringWidth(this.label) >> 1),
                            nameY - (g.getFont().getHeight() << 1), 16711680, 0, 36);
                }
            }

            return;
        }

    }

    public final boolean isVisible() {
        return GameOptions.isEffectsOn();
    }

    private void drawOverlayEffects(Graphics g) {
        // The body pack shows during action 12 while delay is below delayMax. The weapon pack
        // shows during action 16 while cast time remains.
        if (this.getPhase() == 12 && this.bodyPack != null
                && this.delay < this.delayMax) {
            this.bodyPack.drawAt(g, this.direction,
                    this.posX - Camera.getOffsetX(), this.posY - Camera.getOffsetY());
        }

        if (this.getPhase() == 16 && this.weaponPack != null && this.castRemaining > 0) {
            this.weaponPack.drawAt(g, this.direction,
                    this.posX - Camera.getOffsetX(), this.posY - Camera.getOffsetY());
        }

    }

    public final void onTick() {
        // Size comes from the hit box of the current frame. Frame parts map facing and frameTick
        // to a box id, whose [0] and [1] are width and height. frameTick must stay within the
        // facing's parts.
        if (this.resourceLoader.getResource().getHitBoxes() != null && this.isEnabled()) {
            this.width = this.resourceLoader
                    .getResource().getHitBoxes()[this.resourceLoader.getResource()
                    .getFrameParts()[this.getFacingState()][this.frameTick]][0];
            this.height = this.resourceLoader
                    .getResource().getHitBoxes()[this.resourceLoader.getResource()
                    .getFrameParts()[this.getFacingState()][this.frameTick]][1];
        }

    }

    /**
     * 设置怪物的图片资源
     * 
     * @param monsterId     怪物ID
     * @param layer         怪物动画数据编号
     */
    public final void setSprites(short monsterId, short layer) {
        // For example, monsterId 12 and layer 7 load sprite/img/monster/12.png and
        // sprite/bin/monster/7.bin.
        this.monsterId = monsterId;
        this.layer = layer;
        /* 图片资源路径 */
        String srcPath = new StringBuffer("sprite/img/monster/").append(monsterId).append(".png").toString();
        /* 怪物的图片资源 */
        this.imageHolder = new ImageHolder(srcPath, false, (byte) 4);
        /* 动画数据路径 */
        String layElementPath = new StringBuffer("sprite/bin/monster/").append(layer).append(".bin").toString();
        /* 怪物的动画数据 */
        this.resourceLoader = new ResourceLoader2(layElementPath, false, (byte) 4);
    }

    public final void onTurn(byte action) {
        // Ignored while isFlagSet() unless the action is 24. actionState always updates, but the
        // rest runs only when facingState changes (action 8 with direction 2 gives 10). Repeating
        // the same action keeps the current frame.
        if (!this.isFlagSet() || action == 24) {
            this.actionState = action;
            byte newDirState;
            if (this.facingState != (newDirState = (byte) (action + this.direction))) {
                this.facingState = newDirState;
                this.frameTick = 0;
                this.facingState = (byte) (action + this.direction);
                FrameData sprite = this.map.getKind() == 1 && this.resourceLoader.getResource() != null && this.imageHolder.getImage() != null
                        ? this.resourceLoader.getResource() : AnimCache.getDefault();
                // On map kind 1 the frame count comes from the monster's own data if loaded, else
                // from the default. Elsewhere it comes from the body sprite for layer.
                if (this.map.getKind() == 1) {
                    this.frameLimit = (byte) (sprite.getPartCount(this.facingState) - 1);
                } else {
                    this.frameLimit = (byte) (AnimCache.getBodySprite(this.layer).getPartCount(this.facingState) - 1);
                }

                // Actions 0, 4 and 12 let the sprite act; 8, 16, 20 and 24 do not. On the current
                // map, 0 and 4 also reset GameContext's delay.
                if (action == 0) {
                    this.canAct = true;
                    if (GameContext.getInstance().map.matches(this.map)) {
                        GameContext.getInstance().delay = 0;
                    }
                } else if (action == 4) {
                    this.canAct = true;
                    if (GameContext.getInstance().map.matches(this.map)) {
                        GameContext.getInstance().delay = 0;
                    }
                } else if (action == 8) {
                    this.canAct = false;
                } else if (action == 12) {
                    this.canAct = true;
                } else if (action == 16) {
                    this.canAct = false;
                } else if (action == 24) {
                    this.canAct = false;
                } else if (action == 20) {
                    this.canAct = false;
                }

                this.phase = action;
                this.lastDirection = this.direction;
            }
        }

    }

    public final void onAttack() {
        // Sets flag bit 2 and turns to 24, the one action onTurn accepts while flagged.
        this.flags = (short) (this.flags | 2);
        this.launched = false;
        this.onTurn((byte) 24);
    }

    public void tick() {
        try {
            super.updateEffects();
            // Frames advance up to frameLimit. At the end, action 24 holds the last frame, and a
            // busy sprite with cast time left holds too.
            if (this.frameTick < this.frameLimit) {
                ++this.frameTick;
                if (this.getPhase() != 16
                        && this.getPhase() != 8
                        || this.frameTick != this.autoRepeat
                                && this.frameTick < this.frameLimit
                        || this.getSkillId() < 0) {
                }
            } else if (this.getPhase() != 24) {
                if (this.getBusy() && this.castRemaining > 0) {
                    this.canAct = true;
                } else {
                    this.frameTick = 0;
                    // Actions 16, 8 and 20 finish only once the skill animation has run. A dying
                    // sprite (20) with tickCount 4 turns back to action 4 instead of going idle.
                    if ((this.getPhase() == 16
                            || this.getPhase() == 8 || this.getPhase() == 20)
                            && this.skillFrame >= this.animLength) {
                        this.canAct = true;
                        if (this.getPhase() == 20
                                && this.tickCount == 4) {
                            this.launched = true;
                            this.onTurn((byte) 4);
                        } else {
                            this.onIdle();
                        }
                    }
                }
            }

            // Skill state clears once the animation has run and no cast time remains.
            // castRemaining counts down by frameDelta each tick.
            if (this.skillFrame >= this.animLength
                    && this.castRemaining <= 0) {
                this.setBusy(false);
                this.skillFrame = 0;
                this.skillAnim = null;
                this.skillImage = null;
                this.animLength = 0;
            } else if (this.getBusy()) {
                if (this.castRemaining > 0) {
                    this.castRemaining -= TextUtil.frameDelta;
                }

                if (this.skillFrame < this.animLength) {
                    ++this.skillFrame;
                } else {
                    this.skillFrame = 0;
                }
            }

            if (this.getPhase() == 12) {
                this.updateDelay();
            }

            if (this.effectPlaying) {
                if (this.effectFrame < this.animEnd) {
                    ++this.effectFrame;
                } else {
                    this.effectPlaying = false;
                    this.effectFrame = 0;
                }
            }

            this.advanceCommand();
            this.tickEffects();
            this.advanceFrames();
            return;
        } catch (RuntimeException e) {
            return;
        }
    }

    public final void onHit() {
        this.onTurn((byte) 4);
    }

    public final boolean isFinished() {
        // True exactly when canAct.
        return !this.canAct ? false : true;
    }

    public void startDying() {
        // Dying starts only from action 4 or 0; other phases ignore it.
        if (this.getPhase() == 4 || this.getPhase() == 0) {
            this.onTurn((byte) 20);
        }

    }

    public final void onEnd() {
        this.onTurn((byte) 0);
    }

    public byte getFrameLimit() {
        try {
            // Last part index of the current facing. Gives 0 if the call throws.
            return (byte) (this.resourceLoader.getResource()
                    .getPartCount(this.facingState) - 1);
        } catch (Exception e) {
            return 0;
        }
    }

    public final boolean isDying() {
        if (this.getPhase() == 20) {
            return true;
        }

        return false;
    }

    public final boolean isReady() {
        if (this.getPhase() == 8) {
            return true;
        }

        return false;
    }

    public final boolean isAuraActive() {
        return this.showAura;
    }

    public void setAura(boolean show) {
        this.showAura = show;
        // Enabling creates a fresh animation and re-arms the one-time report in paint; disabling
        // drops both.
        if (show) {
            this.auraPending = true;
            this.auraEffect = new Animation(true);
        } else {
            this.auraPending = false;
            this.auraEffect = null;
        }

    }

    public final void onVisibilityChange(boolean visible) {
    }
}
