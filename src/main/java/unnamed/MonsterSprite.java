package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MonsterSprite extends BattleSprite {
    public byte tier2;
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

    public final Image getTierIcon() {
        return this.tier2 == 2 ? ImageCache.getEliteIcon() : (this.tier2 == 3 ? ImageCache
                .getBossIcon() : (this.tier2 == 4 ? ImageCache.getBigBossIcon() : null));
    }

    public MonsterSprite(GameContext2 key) {
        super(key);
    }

    public final void onReady() {
        if (this.animState == 4) {
            this.setActionState(this.spawnResidualIndex(this.animIndex));
        }

        this.setTarget((BattleSprite) null);
        this.setBusy(true);
        if (this.element == 0) {
            this.onTurn((byte) 16);
        } else if (this.element == 1) {
            this.onTurn((byte) 16);
        } else if (this.element == 2) {
            this.onTurn((byte) 8);
        }

        if (this.hitAnim2 != null) {
            SpriteManager.getInstance().update(this);
        }

        this.setSkillId(-1);
    }

    public final boolean loadSkill(Actor actor, int skill, GameContext2 source) {
        super.loadSkill(actor, skill, source);
        if (actor.hitType != 2 && this.delay > 0) {
            if (actor.hitType == 1) {
                this.onTurn((byte) 12);
            } else if (actor.hitType == 0) {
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
            this.tickCount = this.actionState;
        }

    }

    public void checkLandBased() {
        try {
            if (this.inputQueue.size() <= 0) {
                this.onIdle();
                return;
            }

            BattleSpriteCommand command;
            byte type;
            if ((type = (command = (BattleSpriteCommand) this.inputQueue.elementAt(0)).type) == 5) {
                // reset command
                this.onTurn((byte) 0);
                this.inputQueue.removeElementAt(0);
                this.delay = 0;
                this.delayMax = 0;
                this.onAction(0);
                this.animLength = 0;
                this.animFrame = 0;
                this.setSkillId(-1);
                this.onTurn((byte) 0);
                this.clearPendingEvents();
                return;
            }

            MapCell cell = command.cell;
            short speed = 0;
            int skill = 0;
            Actor actor = null;
            if (type != 4) {
                speed = command.speed;
            } else {
                skill = command.skill;
                actor = command.actor;
            }

            switch (type) {
            case 1: {
                this.launched = true;
                this.onAction(cell.getDirection());
                this.moveSpeed = speed;
                this.stepTo(cell);
                if (this.inputQueue.size() > 6) {
                    // too far behind: jump straight to the cell
                    this.posX = (short) (cell.getX() << 4);
                    this.posY = (short) (cell.getY() << 4);
                    SpriteManager.getInstance().update((Actor) this);
                    this.direction = cell.getDirection();
                    this.handleAction(type, cell.getDirection());
                    SpriteManager.getInstance().update((Actor) this);
                    return;
                }

                if (this.inputQueue.size() > 5) {
                    this.moveSpeed += this.moveSpeed;
                } else if (this.inputQueue.size() > 4) {
                    this.moveSpeed += this.moveSpeed >> 1;
                }

                BattleSpriteCommand next;
                if (this.inputQueue.size() >= 2
                        && ((next = (BattleSpriteCommand) this.inputQueue.elementAt(1)).type == 1 || next.type == 2)) {
                    if (this.isOnLine(next.cell, this.direction)) {
                        this.inputQueue.removeElementAt(0);
                        this.checkLandBased();
                        return;
                    }

                    if (this.alignTo(next.cell, this.direction)) {
                        return;
                    }

                    this.moveSprite(next.cell);
                    break;
                }

                if (type == 1 && this.inputQueue.size() < 2) {
                    return;
                }
                break;
            }
            case 2: {
                this.launched = false;
                this.onAction(cell.getDirection());
                if (this.inputQueue.size() <= 1) {
                    this.moveSprite(cell);
                    break;
                }

                BattleSpriteCommand next;
                if ((next = (BattleSpriteCommand) this.inputQueue.elementAt(1)).type != 1) {
                    this.moveSprite(cell);
                }
                break;
            }
            case 3:
                this.posX = (short) ((cell.getX() << 4) + 8);
                this.posY = (short) ((cell.getY() << 4) + 8);
                if (GameContext.getInstance().map.sameAs(this.actorId)) {
                    GameContext.getInstance().centerOn(cell);
                }

                this.direction = cell.getDirection();
                SpriteManager.getInstance().update((Actor) this);
                break;
            case 4: {
                this.direction = cell.getDirection();
                GameContext2 targetKey = command.targetKey;
                Actor target = SpriteManager.getInstance().find(targetKey);
                this.faceTowards(cell);
                if (target != null && target.isTargetable()) {
                    this.setTarget((BattleSprite) target);
                }

                if (skill == 250) {
                    this.onVisibilityChange();
                } else {
                    this.animState = command.animState;
                    this.animIndex = command.animIndex;
                    this.loadSkill(actor, skill, targetKey);
                }

                if (this.inputQueue.size() <= 1) {
                    this.launched = false;
                    break;
                }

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
        if (this.getPhase() != 24 && this.getPhase() != 12) {
            if (this.pendingDelay > 0) {
                return;
            }

            super.onIdle();
            return;
        }
    }

    public void paint(Graphics g) {
        try {
            if (GameContext.getInstance().getRestrictions()[6]) {
                return;
            }

            super.paint(g);
            if (this.isBusy() && this.skillAnim != null
                    && this.direction == 0 && GameOptions.isEffectsOn()) {
                Image image = this.skillImage.getImage();
                Sprite sprite = this.skillAnim.getSprite();
                this.drawAt(g, image, sprite, this.direction, this.animFrame,
                        (short) 0, (short) 0, (short) 0);
            }

            if (this.direction == 0) {
                this.drawOverlayEffects(g);
            }

            if (this.monsterImage.getImage() != null
                    && this.monsterData != null
                    && this.monsterData.getSprite() != null
                    && this.monsterData.getSprite().getSequences() != null
                    && this.monsterData.getSprite().getModules() != null
                    && this.monsterData.getSprite().getParts() != null) {
                this.drawBody(g, this.monsterImage.getImage(),
                        this.monsterData.getSprite(), (short) 0, this.shiftY);
                if (this.frameLimit <= 0) {
                    this.frameLimit = (byte) (this.monsterData
                            .getSprite().getFrameCount(this.dirState) - 1);
                }
            } else {
                this.drawBody(g, ImageCache.getDefaultMonster(), AnimCache.getDefault(),
                        (short) 0, this.shiftY);
            }

            this.drawFrameEffects(g);
            if (this.isBusy() && this.skillAnim != null
                    && this.direction != 0 && GameOptions.isEffectsOn()) {
                Image image = this.skillImage.getImage();
                Sprite sprite = this.skillAnim.getSprite();
                this.drawAt(g, image, sprite, this.direction, this.animFrame,
                        (short) 0, (short) 0, (short) 0);
            }

            if (this.effectPlaying && GameOptions.isEffectsOn() && this.hitImage != null
                    && this.hitAnim != null) {
                this.drawAt(g, this.hitImage.getImage(), this.hitAnim.getSprite(),
                        (byte) this.effectDirection, this.effectFrame,
                        (short) 0, (short) 0, (short) (this.getHeight2() >> 1));
            }

            if (this.direction != 0) {
                this.drawOverlayEffects(g);
            }

            this.drawEffects(g);
            if (this.showAura) {
                if (this.auraPending && Scene.getState() == 0) {
                    if (GameContext.getInstance().isAutoFighting()) {
                        Navigator.report(this.actorId, (byte) 1);
                        this.auraPending = false;
                    } else if (SpriteManager.isNear(this.posX >> 4,
                            this.posY >> 4, GameContext.getInstance().getCell()
                                    .getCol(), GameContext.getInstance().getCell()
                                    .getRow(), 2)) {
                        Navigator.report(this.actorId, (byte) 1);
                        this.auraPending = false;
                    }
                }

                this.auraEffect.draw(g, ImageCache.getAuraImage(),
                        AnimCache.getAura(), this.x + (this.getWidth2() >> 1), this.y
                                + this.getHeight2());
            }

            return;
        } catch (RuntimeException e) {
            Log.write((new StringBuffer(String.valueOf(this.name)))
                    .append("render:").append(e.toString()).toString());
            return;
        }

    }

    public final void drawNameplate(Graphics g) {
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        if (this.isOnScreen() && this.name != null) {
            short frameHeight = 0;
            if (this.monsterData.getSprite() != null
                    && this.monsterData.getSprite().getFrameSizes() != null) {
                frameHeight = this.monsterData
                        .getSprite().getFrameSizes()[this.monsterData.getSprite()
                        .getSequences()[0][0]][1];
            }

            int centerX = this.x + (this.width >> 1);
            int nameY = this.y + this.height
                    - (frameHeight == 0 ? 50 : frameHeight + 6);
            if ((this.mode == 0 && GameOptions.showOwnHp() ? true
                    : this.mode == 1 && GameOptions.showOtherHp() ? true : GameOptions.showAllHp())
                    || this.selectedIndex >= 0) {
                if (GameOptions.isDetailOn()) {
                    nameY -= 5;
                    UiHelper.drawProgressBar(g, centerX - 25, nameY, 50,
                            this.hpValue, this.maxHpValue, 16711680,
                            16711680);
                }

                g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            }

            if (GameOptions.showNames() || this.selectedIndex >= 0) {
                StringBuffer buffer = new StringBuffer(this.name);
                String tierName;
                if ((tierName = this.getTierName()) != null) {
                    buffer.append(" ");
                    buffer.append(tierName);
                }

                UiHelper.drawOutlinedText(g, buffer.toString(), centerX, nameY, 16711680,
                        0, 33);
                if (this.selectedIndex >= 0 && GameOptions.isDetailOn()) {
                    StringBuffer levelText;
                    (levelText = new StringBuffer("Lv: ")).append(this.level);
                    UiHelper.drawOutlinedText(g, levelText.toString(), centerX, nameY - g.getFont().getHeight(),
                            16711680, 0, 33);
                }

                if (this.title != null && this.title.length() > 0 && GameOptions.isDetailOn()) {
                    UiHelper.drawOutlinedText(g, this.title, this.x + (this.width - Fonts.font.stringWidth(this.title) >> 1),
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
        if (this.getPhase() == 12 && this.effectDrawer != null
                && this.delay < this.delayMax) {
            this.effectDrawer.draw(g, this.direction,
                    this.posX - DisplayConfig.getCameraX(), this.posY - DisplayConfig.getCameraY());
        }

        if (this.getPhase() == 16 && this.auraDrawer != null && this.pendingDelay > 0) {
            this.auraDrawer.draw(g, this.direction,
                    this.posX - DisplayConfig.getCameraX(), this.posY - DisplayConfig.getCameraY());
        }

    }

    public final void onTick() {
        if (this.monsterData.getSprite().getFrameSizes() != null && this.isOnScreen()) {
            this.width = this.monsterData
                    .getSprite().getFrameSizes()[this.monsterData.getSprite()
                    .getSequences()[this.getFacingState()][this.frameTick]][0];
            this.height = this.monsterData
                    .getSprite().getFrameSizes()[this.monsterData.getSprite()
                    .getSequences()[this.getFacingState()][this.frameTick]][1];
        }

    }

    /**
     * 设置怪物的图片资源
     * 
     * @param monsterId     怪物ID
     * @param layer         怪物动画数据编号
     */
    public final void setSprites(short monsterId, short layer) {
        this.monsterId = monsterId;
        this.layer = layer;
        /* 图片资源路径 */
        String srcPath = new StringBuffer("sprite/img/monster/").append(monsterId).append(".png").toString();
        /* 怪物的图片资源 */
        this.monsterImage = new ImageSprite(srcPath, false, (byte) 4);
        /* 动画数据路径 */
        String layElementPath = new StringBuffer("sprite/bin/monster/").append(layer).append(".bin").toString();
        /* 怪物的动画数据 */
        this.monsterData = new ResourceLoader2(layElementPath, false, (byte) 4);
    }

    public final void onTurn(byte action) {
        if (!this.isAutoRepeat() || action == 24) {
            this.actionState = action;
            byte newDirState;
            if (this.dirState != (newDirState = (byte) (action + this.direction))) {
                this.dirState = newDirState;
                this.frameTick = 0;
                this.dirState = (byte) (action + this.direction);
                Sprite sprite = this.monsterData.getSprite() != null && this.monsterImage.getImage() != null
                        ? this.monsterData.getSprite() : AnimCache.getDefault();
                if (this.actorId.getType() == 1) {
                    this.frameLimit = (byte) (sprite.getFrameCount(this.dirState) - 1);
                } else {
                    this.frameLimit = (byte) (AnimCache.get(this.layer).getFrameCount(this.dirState) - 1);
                }

                if (action == 0) {
                    this.canAct = true;
                    if (GameContext.getInstance().map.sameAs(this.actorId)) {
                        GameContext.getInstance().delay = 0;
                    }
                } else if (action == 4) {
                    this.canAct = true;
                    if (GameContext.getInstance().map.sameAs(this.actorId)) {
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
        this.flagHistory = (byte) (this.flagHistory | 2);
        this.launched = false;
        this.onTurn((byte) 24);
    }

    public void updateEffects() {
        try {
            super.updateEffects();
            if (this.frameTick < this.frameLimit) {
                ++this.frameTick;
                if (this.getPhase() != 16
                        && this.getPhase() != 8
                        || this.frameTick != this.autoRepeat
                                && this.frameTick < this.frameLimit
                        || this.getSkillId() < 0) {
                }
            } else if (this.getPhase() != 24) {
                if (this.isBusy() && this.pendingDelay > 0) {
                    this.canAct = true;
                } else {
                    this.frameTick = 0;
                    if ((this.getPhase() == 16
                            || this.getPhase() == 8 || this.getPhase() == 20)
                            && this.animFrame >= this.animLength) {
                        this.canAct = true;
                        if (this.getPhase() == 20
                                && this.getPendingState() == 4) {
                            this.launched = true;
                            this.onTurn((byte) 4);
                        } else {
                            this.onIdle();
                        }
                    }
                }
            }

            if (this.animFrame >= this.animLength
                    && this.pendingDelay <= 0) {
                this.setBusy(false);
                this.animFrame = 0;
                this.skillAnim = null;
                this.skillImage = null;
                this.animLength = 0;
            } else if (this.isBusy()) {
                if (this.pendingDelay > 0) {
                    this.pendingDelay -= Fonts.frameTime;
                }

                if (this.animFrame < this.animLength) {
                    ++this.animFrame;
                } else {
                    this.animFrame = 0;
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

    public final boolean getEffectCount() {
        return !this.canAct ? false : true;
    }

    public void startDying() {
        if (this.getPhase() == 4 || this.getPhase() == 0) {
            this.onTurn((byte) 20);
        }

    }

    public final void onEnd() {
        this.onTurn((byte) 0);
    }

    public byte getFrameLimit() {
        try {
            return (byte) (this.monsterData.getSprite()
                    .getFrameCount(this.dirState) - 1);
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

    public void setAura(boolean show) {
        this.showAura = show;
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
