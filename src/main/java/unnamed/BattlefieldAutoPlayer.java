/*
 * Runs an automatic battlefield routine from a per-frame update. Every 5000 of frame time it rates
 * a threat level from the two sides' battle values. Each frame it counts down its cooldowns and
 * fires configured shortcuts when HP or MP percent falls to SkillAiLoader thresholds. It then
 * steps a state machine: init leads to running, which waits near a home cell, then to fighting,
 * which enables auto-fighting and picks skills, or to seeking, which routes back home. Timers drop
 * by TextUtil.frameDelta and count as expired once below zero.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.GameControl;

public final class BattlefieldAutoPlayer {
    /**
     * Value 0 is set only when the loader has no instance, and no switch case handles it.
     */
    private byte state;                 // 当前状态机阶段（初始化/运行/战斗/找路）
    /**
     * Only raised through raiseWaitTimer; while it is non-negative update just decrements it, and
     * the state machine runs on frames where it is negative.
     */
    private int waitTimer;              // 统一等待计时器（负数触发状态处理）
    private int recoverTimer;           // 出手冷却计时（负数表示冷却结束）
    private int pendingScore;           // 选中技能后待计入 recoverTimer 的时长

    /**
     * Recomputed in update; it sets how much random delay goes into buff reloads and skill picks.
     */
    private byte threat = 0;
    private byte levelNone = 0;
    private byte levelMid = 1;
    private byte levelHigh = 2;

    /**
     * Reset to 5000 each time the threat is recomputed.
     */
    private int retreatTimer = 0;         // 威胁等级重新评估的计时

    // 按技能/道具分管理的冷却计时器
    private int skillCooldown;          // 主技能补给冷却
    /**
     * Counts down only while positive, so it comes to rest at zero or just below; setState(4)
     * picks a new home spot only once it is negative.
     */
    private int reviveTimer;            // 到期后寻路时重新选择据点
    /**
     * Consecutive fighting ticks with the same action slot; above 5 the slot is cleared.
     */
    private int stuckCounter;           // 卡怪计数
    private int lastTarget;             // 上次怪物目标ID（用于判断长时间不出手）
    /**
     * Each array is allocated in setState(1), parallel to the matching loader list, and an entry
     * counts as ready once it is negative.
     */
    private int[] skillFailCooldowns;   // 技能的冷却时间
    private int[] itemCooldowns;        // 特殊道具A的冷却时间
    private int[] extraCooldowns;       // 特殊道具B的冷却时间

    /**
     * Consecutive processed ticks spent paused; above 10 the action state is reset to 0 on each
     * further tick.
     */
    private byte autoPauseCounter = 0;  // 自动暂停次数统计
    /**
     * Reset to 0 on any processed tick on another map.
     */
    private byte menuWaitCounter = 0;   // 地图 48 停留检查计数

    /**
     * Distance from this cell is measured by isFarFromHome.
     */
    private byte homeX;                 // 寻路目标位置
    private byte homeY;
    private byte searchRadius;          // 搜怪半径
    private int idleTicks;              // 长时间无活动的计数

    private Random random = new Random();

    /**
     * The loader is constructed first and its static instance checked; with an instance,
     * setState(1) allocates the cooldown arrays and schedules the first state tick 4000 to 6000
     * later.
     */
    public BattlefieldAutoPlayer() {
        new SkillAiLoader();
        if (SkillAiLoader.instance != null) {
            setState((byte) 1);
            // 默认的寻路目标位置与搜怪半径
            homeX = (byte) BattlefieldAutoPlayer.this.randomInRange(28, 32);
            homeY = (byte) BattlefieldAutoPlayer.this.randomInRange(18, 22);
            this.searchRadius = 10;
            this.reviveTimer = 90000; // 到期前寻路不重新选择据点
        } else {
            setState((byte) 0);
        }
    }

    /**
     * Buff refresh using the same rule as the reload step in update but without threat jitter:
     * while the cooldown is spent it retries tryLoadSkillSlot on every call, and only a true
     * result restarts it at the loader's capacity.
     */
    public final void updateSkillQueue() {
        if (skillCooldown <= 0) {
            if (tryLoadSkillSlot()) skillCooldown = SkillAiLoader.instance.capacity;
        } else {
            skillCooldown -= TextUtil.frameDelta;
        }
    }

    public final void update() {
        if (retreatTimer <= 0) {
            retreatTimer = 5000;
            // side indexes this player's own battle value and otherSide the opponent's; isMine(0)
            // returning false swaps them.
            int side = 0;
            int otherSide = 1;
            if (!ActionController.getMapScene().eventHandler.isMine((byte) 0)) {
                otherSide = 0;
                side = 1;
            }

            // An own value of 25 or more is high threat whatever the opponent has.
            if ((ActionController.getMapScene().eventHandler.getBattle()).getValueAt((int) side) >= 25) {
                // high threat
                threat = levelHigh;
            } else {
                // Example: own 12, other 5 gives diff 7, medium; own 20, other 3 gives 17, none;
                // own 3, other 9 gives -6, high. Medium therefore covers -4..10 and none only
                // 11..19.
                int diff = ActionController.getMapScene().eventHandler.getBattle().getValueAt((int) side) - ActionController.getMapScene().eventHandler.getBattle().getValueAt(otherSide);
                if (diff <= -5 || diff >= 20) {
                    // high threat
                    threat = levelHigh;
                } else if (diff <= 10) {
                    // medium threat
                    threat = levelMid;
                } else {
                    // no threat
                    threat = 0;
                }
            }
        } else {
            retreatTimer -= TextUtil.frameDelta;
        }

        // Stops decreasing once at or below zero.
        if (reviveTimer > 0) reviveTimer -= TextUtil.frameDelta;
        // Each cooldown drops only while non-negative, so an expired entry sits just below zero
        // until something raises it again.
        if (skillFailCooldowns != null) {
        for (int i = 0; i < skillFailCooldowns.length; i++) {
            if (!isSkillExpired(i)) {
                skillFailCooldowns[i] -= TextUtil.frameDelta;
            }
        }}
        if (itemCooldowns != null) {
        for (int i = 0; i < itemCooldowns.length; i++) {
            if (!isItemExpired(i)) {
                itemCooldowns[i] -= TextUtil.frameDelta;
            }
        }}
        if (extraCooldowns != null) {
        for (int i = 0; i < extraCooldowns.length; i++) {
            if (!isExtraExpired(i)) {
                extraCooldowns[i] -= TextUtil.frameDelta;
            }
        }}

        // Any nonzero action state halts movement every frame, before the item checks.
        if (GameContext.getInstance().getActionState() != 0) {
            GameContext.getInstance().stopMoving();
        }

        if (threat > 0 && SkillAiLoader.instance.chanceValues != null) {
            // Integer percent, e.g. hp 45 of 200 gives 22; getMaxHp must be nonzero.
            int percet = GameContext.getInstance().getHp() * 100 / GameContext.getInstance().getMaxHp();

            // Only the first entry whose cooldown has expired is looked at per frame, and only
            // when HP percent is under baseLimit; the break follows whether or not the shortcut
            // fires.
            if (SkillAiLoader.instance.durations != null)
            for (int i = 0; i < SkillAiLoader.instance.durations.length; i++) {
                if (isSkillExpired(i) && percet < SkillAiLoader.instance.baseLimit) {
                    // lacksTag is false for a null effect list, so with skillNames set nothing
                    // fires then. After a use the entry waits the larger of the slot player's posX
                    // and posY, if that beats its current value.
                    if (isSkillRecharged(SkillAiLoader.instance.durations[i]) && (SkillAiLoader.instance.skillNames == null || lacksTag(
                            GameContext.getInstance().getEffectLists()[1], SkillAiLoader.instance.skillNames[i]))) {
                        tryUseItem(SkillAiLoader.instance.durations[i]);
                        SkillSlot s = (SkillSlot) GameContext.getInstance().getShortcut((int) SkillAiLoader.instance.durations[i]);

                        short cool = s.player.posX > s.player.posY ? s.player.posX : s.player.posY;
                        if (cool > skillFailCooldowns[i]) skillFailCooldowns[i] = cool;
                    }
                    break;
                }
            }


            // Takes the first ready entry whose threshold admits the HP percent. An invisible
            // shortcut delays it by 1000 and a positive getCooldown by that amount; otherwise the
            // item is used with no cooldown set, so the entry is checked again next frame. Every
            // branch breaks, so at most one entry acts per frame.
            for (int i = 0; i < SkillAiLoader.instance.chanceValues.length; i++) {
                if (isItemExpired(i) && (SkillAiLoader.instance.thresholdValues == null || percet
                        <= SkillAiLoader.instance.thresholdValues[i])) {
                    byte skillid = SkillAiLoader.instance.chanceValues[i];
                    if (!((Stats) GameContext.getInstance().getShortcut((int) skillid))
                            .isVisible()) {

                        raiseItemCooldown(i, 1000);
                        break;
                    }
                    int timeout = getCooldown(skillid);

                    if (timeout > 0) {
                        raiseItemCooldown(i, timeout);
                        break;
                    }

                    tryUseItem(skillid);
                    break;
                }
            }
        }
        // Same single-entry scan for MP, gated first by maxExtra and then by each extraValues
        // limit.
        if (SkillAiLoader.instance.cooldownValues != null) {
            // getMaxMp must be nonzero.
            int percet = GameContext.getInstance().getMp() * 100 / GameContext.getInstance().getMaxMp();
            if (percet <= SkillAiLoader.instance.maxExtra) {
                for (int j = 0; j < SkillAiLoader.instance.cooldownValues.length; j++) {
                    if (isExtraExpired(j) && (SkillAiLoader.instance.extraValues == null || percet
                            <= SkillAiLoader.instance.extraValues[j])) {
                        byte skill = SkillAiLoader.instance.cooldownValues[j];
                        if (!(((Stats) GameContext.getInstance().getShortcut((int) skill)).isVisible())) {
                            raiseExtraCooldown(j, 1000);
                            break;
                        }

                        int timeout = getCooldown(skill);
                        if (timeout > 0) {
                            raiseExtraCooldown(j, timeout);
                            break;
                        }

                        tryUseItem(skill);
                        break;
                    }
                }
            }
        }


        // Counts down only while non-negative; isRecoverDone turns true once it drops below zero.
        if (!isRecoverDone()) recoverTimer -= TextUtil.frameDelta;

        // A false tryLoadSkillSlot leaves the cooldown spent, so it retries next frame. Success
        // restarts it at capacity plus jitter: nothing at high threat, 0..1999 at medium, 0..3999
        // otherwise.
        if (skillCooldown <= 0) {
            if (tryLoadSkillSlot()) {
                if (threat == levelHigh) {
                    skillCooldown = SkillAiLoader.instance.capacity;
                } else if (threat == levelMid) {
                    skillCooldown = SkillAiLoader.instance.capacity + randomInRange(0, 2000);
                } else {
                    skillCooldown = SkillAiLoader.instance.capacity + randomInRange(0, 4000);
                }
            }
        } else {
            skillCooldown -= TextUtil.frameDelta;
        }

        // Processing frames return below without decrementing waitTimer. Fighting and seeking
        // never raise it, so they run every frame; running raises it to 1000 at the end of most
        // ticks.
        if (waitTimer < 0) {
            // On map 4 with no auto-route active, home moves to the current cell with radius 20
            // and no state is processed this tick.
            if (SpriteManager.getInstance().getMapId() == 4 && !GameContext.getInstance().isAutoRouting()) {
                homeX = (byte) GameContext.getInstance().getCell().getX();
                homeY = (byte) GameContext.getInstance().getCell().getY();
                this.searchRadius = 20;
            } else {
                if (!(GameContext.getInstance().isPaused())) {
                    autoPauseCounter = 0;
                } else {
                    autoPauseCounter += 1;
                    if (autoPauseCounter > 10) {
                        GameContext.getInstance().setActionState((byte) 0);
                    }
                }
                // True exactly when the map id is 48.
                if (!((SpriteManager.getInstance().getMapId() != 48))) {
                    menuWaitCounter += 1;
                    if (menuWaitCounter > 10) {
                        GameContext.getInstance().setActionState((byte) 0);
                    }
                } else {
                    menuWaitCounter = 0;
                }

                switch (state) {
                    case 1: // Init
                        // Init is passed through on the first processing tick.
                        setState((byte) 2);
                        return;
                    case 2: // Running
                        // Beyond the full radius the routine starts routing home.
                        if (this.isFarFromHome(searchRadius)) {
                            setState((byte) 4);
                            return;
                        }
                        // (short) 0xFFFF is -1, so the action slot is cleared along with target
                        // marks, and sprite manager mode is set to 3.
                        if (GameContext.getInstance().getActionState() != 0) {
                            GameContext.getInstance().setActionSlot((short) 0xFFFF);
                            GameControl.getInstance().spriteManager.clearTargetMarks();
                            GameControl.getInstance().spriteManager.setMode((byte) 3);
                        }

                        if (this.isSafeToAct()) {
                            setState((byte) 3);
                            return;
                        }

                        // Counts party members whose sprite has map kind 3 and is flagged or
                        // carries the protection tag; ids outside the sprite list are skipped.
                        int protectedCount = 0;
                        short spriteId = 0;
                        short index = 0;
                        while (index < GameContext.getInstance().getPartySize()) {
                            if ((spriteId = GameContext.getInstance().getPartyMember((short) index)) >= 0
                                    && spriteId < GameControl.getInstance().spriteManager.getSprites().size()
                                    && GameControl.getInstance().spriteManager.getSprite(spriteId).map.getKind() == 3 && (BattleSprite) GameControl.getInstance().spriteManager.getSprite(spriteId)
                                    != null) {
                                if (((BattleSprite) GameControl.getInstance().spriteManager.getSprite(spriteId)).isFlagSet() || (hasTag(((Card) ((BattleSprite) GameControl.getInstance().spriteManager.getSprite(spriteId))).getEffectLists()[1], "战场复活保护"))) {
                                    ++protectedCount;
                                }
                            }
                            ++index;
                        }
                        // One cancelAction(3) per protected member, stopping once isSafeToAct
                        // holds; the wait below is still raised before returning.
                        if (protectedCount != 0) {
                            index = 0;
                            while (index < protectedCount) {
                                GameControl.getInstance().cancelAction((byte) 3);
                                if (this.isSafeToAct()) {
                                    setState((byte) 3);
                                    break;
                                }
                                ++index;
                            }
                        } else if (this.isFarFromHome((int) this.searchRadius / 2)) {
                            setState((byte) 4);
                            return;
                        } else {
                            // Grows by one frame delta per processed tick, not by the wait between
                            // ticks; past 20000 the player direction is reset to 0.
                            idleTicks += TextUtil.frameDelta;
                            if (idleTicks > 20000) {
                                idleTicks = 0;
                                SpriteManager.getInstance().setPlayerDirection(0);
                            }
                        }

                        this.raiseWaitTimer(1000);
                        return;

                    case 3: // Fighting
                        // Losing safety drops back to running.
                        if (!this.isSafeToAct()) {
                            setState((byte) 2);
                        } else {
                            // Target handling runs only on map ids 0, 8, 20 and 52.
                            if (isInSafeMap()) {
                                if (isInFight()) {
                                    // The same action slot on more than 5 consecutive fighting
                                    // ticks is cleared to -1 so a new target can be taken.
                                    if (lastTarget == GameContext.getInstance().getActionSlot()) {
                                        ++stuckCounter;
                                        if (stuckCounter > 5) {
                                            stuckCounter = 0;
                                            lastTarget = -1;
                                            GameContext.getInstance().setActionSlot((short) -1);
                                        }
                                    } else {
                                        stuckCounter = 0;
                                        lastTarget = GameContext.getInstance().getActionSlot();
                                    }

                                    // The stored pick score becomes the recovery delay: 0 is
                                    // replaced by 1000, -1 keeps recovery finished, and
                                    // pendingScore is cleared to -1 after use.
                                    if (pendingScore == 0) pendingScore = 0x3e8;
                                    int delay = pendingScore;

                                    if (delay > recoverTimer) recoverTimer = delay;

                                    pendingScore = -1;
                                } else stuckCounter = 0;


                                // With recovery done and no fight active, auto-fighting is
                                // switched on and the action slot set to 250 with range 32 and
                                // pending set; isInFight does not count slot 250 as a fight.
                                if (isRecoverDone() && GameContext.getInstance().getActionSlot() != 250) {
                                    if (!isInFight()) {
                                        if (!GameContext.getInstance().isAutoFighting()) {
                                            GameContext.getInstance().setAutoFighting(true);
                                        }
                                        if (GameContext.getInstance().getActionSlot() != 250) {
                                            GameContext.getInstance().setActionSlot((short) 250);
                                            GameContext.getInstance().setAttackRange((short) 32);
                                            GameContext.getInstance().pending = true;
                                        }
                                    }

                                }

                            }

                            // Skill choice waits for recovery plus both cast and action timers at
                            // zero or below.
                            if (isRecoverDone() && GameContext.getInstance().castTimer <= 0 && GameContext.getInstance().actionTimer <= 0) {

                                int count = -1;
                                if (SkillAiLoader.instance.slotOneLevels != null
                                        || SkillAiLoader.instance.primaryCounts != null
                                        || SkillAiLoader.instance.secondaryCounts != null) {
                                    // slotOneLevels, when present, is used alone.
                                    if (SkillAiLoader.instance.slotOneLevels != null) {
                                        count = pickBestTarget(SkillAiLoader.instance.slotOneLevels);
                                    } else {
                                        boolean pickedSecondary = false;
                                        // secondaryCounts is chosen once a second party member
                                        // within Manhattan distance 300 of the player is found;
                                        // the first nearby match only sets nearbyFound.
                                        if (GameContext.getInstance().getPartySize() > 1) {
                                            boolean nearbyFound = false;
                                            for (int i2 = 0; i2 < GameContext.getInstance().getPartySize(); i2 += 1) {
                                                Actor actor;
                                                if ((actor = SpriteManager.getInstance().getSprite(GameContext.getInstance().getPartyMember((short) i2)))
                                                        != null && Math.abs(actor.posX - GameContext.getInstance().posX)
                                                        + Math.abs(actor.posY - GameContext.getInstance().posY) < 300) {
                                                    if (!nearbyFound) {
                                                        nearbyFound = true;
                                                    } else if (SkillAiLoader.instance.secondaryCounts != null) {
                                                        count = pickBestTarget(SkillAiLoader.instance.secondaryCounts);
                                                        pickedSecondary = true;
                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                        // Otherwise primaryCounts is used, if configured.
                                        if (!pickedSecondary && SkillAiLoader.instance.primaryCounts != null) {
                                            count = pickBestTarget(SkillAiLoader.instance.primaryCounts);
                                        }
                                    }
                                }
                                // randomize pick

                                if (threat == levelMid) {
                                    // Jitter is added even to -1: at medium threat -1 plus 300
                                    // gives 299, which the next fighting tick turns into a
                                    // recovery delay; high threat adds nothing.
                                    count += randomInRange(0, 500);
                                } else if (threat == 0) {
                                    count += randomInRange(0, 1000);
                                }

                                // pendingScore keeps the highest score since it was last consumed.
                                if (count > pendingScore) pendingScore = count;

                            }
                        }

                        return;

                    case 4: { // Seeking
                        // Within half the radius the trip home counts as done.
                        if (!this.isFarFromHome(searchRadius / 2)) {
                            setState((byte) 2);
                            return;
                        }

                        // Routing stopped short on a listed map: re-entering seeking reissues the
                        // path request, picking a new home if reviveTimer has gone negative.
                        if (!GameContext.getInstance().isAutoRouting() && isInSafeMap()) {
                            setState((byte) 4);
                        }
                        break;
                    }
                }
            }
            return;
        }

        waitTimer -= TextUtil.frameDelta;
    }

    /**
     * Stores the new state and runs its entry action.
     */
    private void setState(byte nextState) {
        state = nextState;
        switch (state) {
            case 1: // Init
                // Fresh entries are 0, which is not below zero, so each becomes ready only after
                // its first decrement.
                if (SkillAiLoader.instance.durations != null) {
                    skillFailCooldowns = new int[SkillAiLoader.instance.durations.length];
                }
                if (SkillAiLoader.instance.chanceValues != null) {
                    itemCooldowns = new int[SkillAiLoader.instance.chanceValues.length];
                }
                if (SkillAiLoader.instance.cooldownValues != null) {
                    extraCooldowns = new int[SkillAiLoader.instance.cooldownValues.length];
                }

                Random nextrand = new Random(); // 等待时长依赖一次 random.nextInt 的绝对值。
                // Entry wait is 4000 plus 0, 1000 or 2000.
                this.raiseWaitTimer((int) (0xFA0 + 1000 * (Math.abs(nextrand.nextInt()) % 3)));

                return;
            case 2: // Running
                this.idleTicks = 0;
                return;
            case 3: // Fighting
                // -1 means no pick score is pending.
                this.pendingScore = -1;
                return;
            case 4: { // Seeking
                // Before reviveTimer goes negative the current home is kept; after, one of the
                // fixed spots is chosen.
                if (this.reviveTimer < 0) {
                    this.chooseHomeSpot();
                }
                AutoRouteController.getInstance()
                        .moveAlongPath(GameContext.getInstance().getCell().getX(), GameContext.getInstance().getCell().getY(), this.homeX, this.homeY, (short) 0);
                return;
            }
        }
    }

    /**
     * Only ever raises the wait; a shorter request leaves a longer pending wait in place.
     */
    private void raiseWaitTimer(int waitTime) {
        if (waitTime > waitTimer) {
            waitTimer = waitTime;
            return;
        }
    }

    private boolean isRecoverDone() {
        if (this.recoverTimer < 0) {
            return true;
        }
        return false;
    }

    private boolean isSkillExpired(int index) {
        if (this.skillFailCooldowns[index] < 0) {
            return true;
        }
        return false;
    }

    private boolean isItemExpired(int index) {
        if (this.itemCooldowns[index] < 0) {
            return true;
        }
        return false;
    }

    private void raiseItemCooldown(int index, int value) {
        if (value > this.itemCooldowns[index]) {
            this.itemCooldowns[index] = value;
        }
    }


    private boolean isExtraExpired(int index) {
        if (this.extraCooldowns[index] < 0) {
            return true;
        }
        return false;
    }

    private void raiseExtraCooldown(int index, int value) {
        if (value > this.extraCooldowns[index]) {
            this.extraCooldowns[index] = value;
        }
    }

    private boolean isSafeToAct() {
        if (GameContext.getInstance().getActionState() != 0) {
            return false;
        }

        Actor self;
        if (((self = GameControl.getInstance().spriteManager.findByKey(GameContext.getInstance().map)) != null)
                && self.map.getKind() == 3) {
            if (((BattleSprite) self).isFlagSet() || (hasTag(((Card) ((BattleSprite) self)).getEffectLists()[1], "战场复活保护"))) {
                GameContext.getInstance().stopMoving();
                return false;
            }
        }
        return true;
    }

    /**
     * Euclidean distance in cells from the current cell to home, compared strictly: home (30,20)
     * and cell (36,28) give sqrt(36+64) = 10, not far for radius 10. Cell coordinates are narrowed
     * to byte.
     */
    private boolean isFarFromHome(int radius) {
        byte aX = (byte) GameContext.getInstance().getCell().getX();
        byte aY = (byte) GameContext.getInstance().getCell().getY();
        double distance =
                Math.sqrt((Math.abs(homeX - aX)) * Math.abs(homeX - aX) + (Math.abs(homeY - aY)) * Math.abs(homeY - aY));

        if (distance > radius) { // not at search center
            return true;
        }
        return false;
    }

    /**
     * Walks skillIds in order and returns the first non-negative score, using that skill as a side
     * effect; ids of -1, empty shortcuts, unusable skills and failed uses are skipped. The score
     * is 100 times the larger of the slot player's posX and posY, so 3 and 5 give 500; -1 means
     * nothing was used.
     */
    private int pickBestTarget(byte[] skillIds) {
        for (int i = 0; i < skillIds.length; i++) {
            byte skillslot = skillIds[i];

            int score;
            if (skillslot != -1) {
                SkillSlot slot;
                if ((slot = ((SkillSlot) GameContext.getInstance().getShortcut((int) skillslot))) == null) {
                    score = -2;
                } else if (GameContext.getInstance().canUseSkill(slot, false)) {
                    int lv = (slot.player.posX > slot.player.posY ? slot.player.posX : slot.player.posY);

                    score = this.tryUseItem(skillslot) ? lv * 100 : -1; // scored only when the use succeeds
                } else {
                    score = -1;
                }
            } else {
                score = -1;
            }

            if (score != -2 && score >= 0) {
                return score;
            }
        }
        return -1;
    }

    private boolean tryUseItem(int slot) { // try use item (by ItemIndex)
        // Its result is the success flag pickBestTarget scores on.
        return GameControl.getInstance().useItemSlot(true, slot);
    }

    private static boolean isInSafeMap() {
        if ((SpriteManager.getInstance().getMapId() == 0) || (SpriteManager.getInstance().getMapId() == 8) || (SpriteManager.getInstance()
                .getMapId() == 20) || (SpriteManager.getInstance().getMapId() == 52)) {
            return true;
        }
        return false;
    }

    private static boolean isInFight() {
        // Any non-negative action slot other than 250 and 251 counts as a fight.
        if (GameContext.getInstance().getActionSlot() >= 0 && GameContext.getInstance().getActionSlot() != 250
                && GameContext.getInstance().getActionSlot() != 251) {
            return true;
        }
        return false;
    }

    /**
     * With no buffNames it reports success, which restarts the caller's cooldown. Otherwise it
     * takes the first buff name missing from effect list 1, or index 0 when effect lists are null,
     * and uses the powerValues shortcut at that index if recharged. false means nothing is missing
     * or the shortcut is not ready; powerValues must be at least as long as buffNames.
     */
    private boolean tryLoadSkillSlot() { // 缺少对应增益时使用补给技能
        if (SkillAiLoader.instance.buffNames == null) {
            return true;
        }

        Vector[] effectList = GameContext.getInstance().getEffectLists();
        int found = -1;
        int index = 0;
        while (index < SkillAiLoader.instance.buffNames.length) {
            if (effectList == null) {
                found = index;
                break;
            }
            if (lacksTag(effectList[1], SkillAiLoader.instance.buffNames[index])) {
                found = index;
                break;
            }
            ++index;
        }
        if (found == -1
                || !isSkillRecharged(SkillAiLoader.instance.powerValues[found])){
            return false;
        }
        tryUseItem(SkillAiLoader.instance.powerValues[found]);
        return true;
    }

    /**
     * True only for a non-null list and tag with no entry of that name; a null list or null tag
     * counts as present.
     */
    private static boolean lacksTag(Vector itemList, String tag) {
        if (itemList != null) {
            if (tag == null) return false;
            int i = 0;
            for(i = 0 ; i < itemList.size() ; i++){
                if (((ItemEntry)itemList.elementAt(i)).name.equals(tag)) {
                        return false;
                }
            }return true;
        }
        return false;
    }

    /**
     * True when some entry's name equals the tag; a null list gives false.
     */
    private static boolean hasTag(Vector itemList, String tag) {
        if (itemList == null) return false;
        int i = 0;
        for(i = 0 ; i < itemList.size() ; i++) {
            if (((ItemEntry)itemList.elementAt(i)).name.equals(tag)) {

                return true;
            }
        }
        return false;
    }

    /**
     * Ready means the shortcut's posX is 0 or below and it is visible.
     */
    private boolean isSkillRecharged(byte skillid) {
        if (GameContext.getInstance().getShortcut(skillid).getPosX() <= 0
                && GameContext.getInstance().getShortcut(skillid).isVisible()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the shortcut's posX, the same field isSkillRecharged compares with zero; callers
     * treat a positive value as a delay.
     */
    private int getCooldown(byte skillid) {
        return ((Stats) GameContext.getInstance().getShortcut(skillid)).getPosX();
    }

    /**
     * Picks the nearest of three fixed spots by Manhattan distance, ties keeping the earlier one.
     * Cell (25,24) is 22 from (39,16), 9 from (30,20) and 6 from (20,25), so the third wins and
     * home lands in 18..21, 23..26. The radius widens to 20.
     */
    private void chooseHomeSpot() { // pick the nearest spot and a random point around it

        byte[][] locations = new byte[][]{{39, 16}, {30, 20}, {20, 25}};
        byte bestidx = 0;
        int distance = (Math.abs((GameContext.getInstance()).getCell().getX() - locations[0][0])
                + Math.abs(GameContext.getInstance().getCell().getY()
                - locations[0][1]));

        int index = 1;
        while (index < locations.length) {
            int dist = (Math.abs((GameContext.getInstance().getCell()).getX() - locations[index][0])
                    + Math.abs(
                    GameContext.getInstance().getCell().getY() - locations[index][1]));
            if (dist < distance) {
                distance = dist;
                bestidx = (byte) index;
            }
            ++index;

        }
        homeX = (byte) randomInRange(
                locations[bestidx][0] - 2,
                locations[bestidx][0] + 2
        );
        homeY = (byte) randomInRange(
                locations[bestidx][1] - 2,
                locations[bestidx][1] + 2
        );
        this.searchRadius = 20;
    }

    /**
     * Returns min..max-1; max must exceed min, since max - min is the modulus.
     */
    private int randomInRange(int min, int max) {
        // exclusive max / inclusive min
        return min + (Math.abs(random.nextInt()) % (max - min));
    }
}
