/*
 * Runs the automatic fight loop: update is called every frame and paint draws the status overlay.
 * Each update counts down several millisecond timers by TextUtil.frameDelta, uses the HP and MP
 * recovery shortcuts when a percentage falls below the AutoFightSettings threshold, and casts at
 * most one rotating auto skill. Once the main wait timer is negative, it steps a four-stage
 * machine: init, pick a target, attack, and walk back to the start point. The wait, cooldown, HP,
 * MP and skill timers count as expired only once negative, and they grow only by keeping the
 * larger of old and new value, so the longest pending delay wins. stop only sets a flag that later
 * updates act on.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.evrabex.king.Control.GameControl;

/**
 * 自动战斗
 */
public final class AutoBattle {

    /** 当前自动战斗阶段：1=初始化, 2=选怪, 3=攻击, 4=返回起点 */
    private byte state;
    /** 主循环等待计时器（毫秒） */
    private int waitTimer;
    /** 动作冷却计时器（毫秒），小于 0 时才允许选目标和释放技能 */
    private int cooldown;
    /** 上一轮释放技能得到的延迟（毫秒），-1 表示无 */
    private int targetTimer;
    /** 各自动技能的冷却计时器数组，索引对应技能栏位 */
    private int[] skillCooldowns;
    /** 当前目标 ID 未变化的连续次数，用于卡住检测 */
    private int stuckCount;
    /** 上一个选中目标的 ID，卡住检测时比较 */
    private int lastTargetId;
    /** HP 自动回复的等待时间（毫秒） */
    private int hpTimer;
    /** MP 自动回复的等待时间（毫秒） */
    private int mpTimer;
    /** 暂停后标记，恢复时需要重新调用 loadSlots */
    private boolean needsRestart;
    /** 连续处于移动状态的次数 */
    private byte busyTicks = 0;
    /** 连续处于状态 48 的次数 */
    private byte stallTicks = 0;
    /** 状态显示文本 */
    private String statusText = "自动战斗中";
    /** 状态文本后缀点数 */
    private byte dotCount = 0;
    /** 用户请求停止自动战斗标记 */
    private boolean stopRequested;

/**
 * Entering stage 1 here creates the per-skill timers and a 1000 ms wait, so the first frames only
 * count down before any decision is made.
 */
public AutoBattle() {
    this.setState((byte)1);
}

public final void update() {
    // Everything below runs only while the action state is not 56 and isFlagSet is false.
    // Otherwise the final branch marks needsRestart and keeps the wait timer at 2000 ms or more,
    // so the loop stays frozen in that condition.
    if (GameContext.getInstance().getActionState() != 56 && !GameContext.getInstance().isFlagSet()) {
        // 暂停结束后的第一次更新：重新调用 loadSlots
        if (this.needsRestart) {
            this.needsRestart = false;
            AutoFightSettings.getInstance().loadSlots();
        }

        // 递减 HP 自动回复计时器，到期后才允许再次使用回复道具
        if (!this.isHpTimerExpired()) {
            // The HP and MP timers start at 0, which is not yet expired because the test is < 0.
            // The first frame's delta pushes them below zero and opens the recovery check.
            this.hpTimer -= TextUtil.frameDelta;
        }

        // 递减 MP 自动回复计时器
        if (!this.isMpTimerExpired()) {
            this.mpTimer -= TextUtil.frameDelta;
        }

        // The target is dropped unless the target type is 0 and targetKind reports kind 1, so any
        // other selection is cleared on every frame before the checks below.
        if (GameContext.getInstance().getTargetType() != 0 || GameContext.getInstance().targetKind.getKind() != 1) {
            GameContext.getInstance().clearTarget();
        }

        int value;
        int maxValue;
        int delay;
        Stats stats;
        // HP 自动回复：百分比低于阈值时，使用设置的回复道具
        if (AutoFightSettings.getInstance().getMode() != -1 && this.isHpTimerExpired() && AutoFightSettings.getInstance().getRank() > 0) {
            value = GameContext.getInstance().getHp();
            maxValue = GameContext.getInstance().getMaxHp();
            // The percent uses integer division: HP 45 of 120 gives 4500 / 120 = 37, so with a
            // rank of 40 the item is used. The rank > 0 guard above keeps a threshold of 0 from
            // ever triggering.
            if (value * 100 / maxValue < AutoFightSettings.getInstance().getRank()) {
                stats = (Stats) GameContext.getInstance().getShortcut(AutoFightSettings.getInstance().getMode());
                if (stats == null || !stats.isVisible()) {
                    // A missing or hidden shortcut is retried after at least 1000 ms rather than
                    // on every frame.
                    this.raiseHpTimer(1000);
                } else {
                    delay = this.getSkillCost(AutoFightSettings.getInstance().getMode());
                    // A positive getSkillCost means the item is still waiting, so the HP timer is
                    // raised to that value and the check resumes when it runs out. When the item
                    // is used instead, this path raises no timer.
                    if (delay > 0) {
                        this.raiseHpTimer(delay);
                    } else {
                        this.tryUseSkill(AutoFightSettings.getInstance().getMode());
                    }
                }
            }
        }

        // MP 自动回复：MP 百分比低于阈值时，使用设置的 MP 回复道具
        if (AutoFightSettings.getInstance().getLevel() != -1 && this.isMpTimerExpired() && AutoFightSettings.getInstance().getCount() > 0) {
            // Same flow as the HP block, with getLevel as the shortcut slot and getCount as the
            // percent threshold. For example, MP 30 of 200 gives 15, so the item is used when
            // getCount is 16 or more.
            value = GameContext.getInstance().getMp();
            maxValue = GameContext.getInstance().getMaxMp();
            if (value * 100 / maxValue < AutoFightSettings.getInstance().getCount()) {
                stats = (Stats) GameContext.getInstance().getShortcut(AutoFightSettings.getInstance().getLevel());
                if (stats == null || !stats.isVisible()) {
                    this.raiseMpTimer(1000);
                } else {
                    delay = this.getSkillCost(AutoFightSettings.getInstance().getLevel());
                    if (delay > 0) {
                        this.raiseMpTimer(delay);
                    } else {
                        this.tryUseSkill(AutoFightSettings.getInstance().getLevel());
                    }
                }
            }
        }

        // 递减动作冷却计时器
        if (!this.isCooldownExpired()) {
            this.cooldown -= TextUtil.frameDelta;
        }

        // 自动技能：到期且可用时释放，并推迟其他技能和主循环
        if (this.skillCooldowns != null) {
            // A skill timer keeps falling only while it is non-negative, so it settles just below
            // zero until fired. The first negative slot that passes the checks fires and the loop
            // breaks, so at most one auto skill is cast per frame and lower slots get first
            // chance.
            for(int i = 0; i < this.skillCooldowns.length; ++i) {
                if (this.skillCooldowns[i] >= 0) {
                    this.skillCooldowns[i] -= TextUtil.frameDelta;
                }

                // Order matters here: computeSkillDelay actually casts the skill, so it runs only
                // after GameContext shows no pending or busy delay and the session slot is not -1.
                // A negative result means nothing was cast, and the next slot is tried.
                if (this.skillCooldowns[i] < 0 && GameContext.getInstance().pendingDelay <= 0 && GameContext.getInstance().busyDelay <= 0 && AutoFightSettings.getInstance().getSessionIv()[i] != -1 && (delay = this.computeSkillDelay(AutoFightSettings.getInstance().getSessionIv()[i], true)) >= 0) {
                    if (delay == 0) {
                        // A zero delay becomes 1000 ms, so neither the main wait nor the push
                        // applied to the other slots is ever zero.
                        delay = 1000;
                    }

                    // The fired slot is parked for 60000 ms, while each other slot is pushed back
                    // by the cast's delay from its current value. With delay 1500, a slot at 400
                    // becomes 1900 and a slot at -20 becomes 1480.
                    this.raiseSkillCooldown(i, 60000);

                    for(int other = 0; other < this.skillCooldowns.length; ++other) {
                        if (other != i) {
                            this.raiseSkillCooldown(other, this.skillCooldowns[other] + delay);
                        }
                    }

                    // The main wait grows to the same delay, so the state machine also pauses for
                    // the cast's delay.
                    this.raiseWaitTimer(delay);
                    break;
                }
            }
        }

        // 如果等待计时器未耗尽，递减后直接返回
        if (this.waitTimer >= 0) {
            // The stuck checks, the stop handling and the state machine below run only on frames
            // after the wait timer has gone negative; those frames are the passes the counters
            // below count.
            this.waitTimer -= TextUtil.frameDelta;
            return;
        }

        // 卡住检测：连续移动或处于状态 48 超过 10 次时重置模式
        if (GameContext.getInstance().isMoving()) {
            ++this.busyTicks;
            // The counter rises once per pass, so the eleventh consecutive moving pass resets the
            // action state to 0; a single non-moving pass zeroes the counter.
            if (this.busyTicks > 10) {
                GameContext.getInstance().setActionState((byte)0);
            }
        } else {
            this.busyTicks = 0;
        }

        if (GameContext.getInstance().getActionState() == 48) {
            ++this.stallTicks;
            // Same rule for action state 48: eleven consecutive passes in it reset it to 0.
            if (this.stallTicks > 10) {
                GameContext.getInstance().setActionState((byte)0);
            }
        } else {
            this.stallTicks = 0;
        }

        // 状态为 4 且不在战斗中时，调用 loadSlots 后返回
        if (GameContext.getInstance().getActionState() == 4 && !GameContext.getInstance().isInBattle()) {
            AutoFightSettings.getInstance().loadSlots();
            return;
        }

        // 用户请求停止：调用 loadSlots，状态不为 4 且不在战斗中时清除请求
        if (this.stopRequested) {
            AutoFightSettings.getInstance().loadSlots();
            if (GameContext.getInstance().getActionState() != 4 && !GameContext.getInstance().isInBattle()) {
                this.stopRequested = false;
            }
            // The return also happens on the pass that clears the flag, so the state machine
            // resumes only on the next pass. While the flag stays set, loadSlots runs on every
            // pass.
            return;
        }

        // 主状态机，按当前 state 执行不同逻辑
        switch(this.state) {
            case 1:
                // 状态1（初始化）：直接跳转到选怪
                this.setState((byte)2);
                return;
            // Leaving for home uses the full capacity as the radius, while stage 4 stops walking
            // only within half of it. With capacity 10, a character at distance 7 keeps hunting
            // here, but once returning it walks on until it is 5 or closer.
            case 2:
                // 状态2（选怪）
                if (this.isTooFarFrom(AutoFightSettings.getInstance().getCapacity())) {
                    // 角色距离起点过远，切换到返回起点状态
                    this.setState((byte)4);
                    return;
                }

                // 如果战斗标记设置，重置技能并刷新目标列表
                if (GameContext.getInstance().getTargetType() != 0) {
                    GameContext.getInstance().setSkillId((short)-1);
                    GameControl.getInstance().spriteManager.collectTargets();
                    SpriteManager manager = GameControl.getInstance().spriteManager;
                    manager.selectNextOfKind((byte)1);
                }

                // isIdleAndSafe can clear the current target as a side effect, so a flagged kind-1
                // target is dropped before the party scan below.
                if (this.isIdleAndSafe()) {
                    this.setState((byte)3);
                    return;
                } else {
                    // 统计列表中类型为 1 且标记已设置的精灵数量
                    int count = 0;

                    for(int i = 0; i < GameContext.getInstance().getPartySize(); ++i) {
                        short index;
                        MonsterSprite monster;
                        // The index is bounds-checked against the sprite list before getSprite,
                        // and the MonsterSprite cast happens only after the map kind is found to
                        // be 1; only flagged sprites are counted.
                        if ((index = GameContext.getInstance().getPartyMember((short)i)) >= 0 && index < GameControl.getInstance().spriteManager.getSprites().size() && GameControl.getInstance().spriteManager.getSprite(index).map.getKind() == 1 && (monster = (MonsterSprite)GameControl.getInstance().spriteManager.getSprite(index)) != null && monster.isFlagSet()) {
                            ++count;
                        }
                    }

                    // With nothing flagged among the party entries, the half-capacity radius sends
                    // the character home sooner than the full radius checked at the top of this
                    // stage.
                    if (count == 0) {
                        // 没有这样的精灵，距离过远时返回起点
                        if (this.isTooFarFrom(AutoFightSettings.getInstance().getCapacity() / 2)) {
                            this.setState((byte)4);
                            return;
                        }
                    } else {
                        // 逐个切换选中，直到可以进入攻击状态
                        for(int i = 0; i < count; ++i) {
                            // selectByIndex is called at most once per counted sprite, stopping at
                            // the first selection after which isIdleAndSafe passes. Either way the
                            // wait is then raised to 1000 ms.
                            GameControl.getInstance().selectByIndex((byte)1);
                            if (this.isIdleAndSafe()) {
                                this.setState((byte)3);
                                break;
                            }
                        }
                    }
                }

                // 等待 1000 毫秒后再处理
                this.raiseWaitTimer(1000);
                return;
            case 3:
                // 状态3（攻击）：对目标进行攻击和使用技能
                if (!this.isIdleAndSafe()) {
                    // 目标无效，回到选怪状态
                    this.setState((byte)2);
                    return;
                }

                // 仅在空闲类状态下检测卡住并设置攻击目标
                if (this.isStandingIdle()) {
                    // The action slot serves as the target id here; hasValidTarget excludes
                    // negatives, 250 and 251.
                    if (this.hasValidTarget()) {
                        if (this.lastTargetId == GameContext.getInstance().getActionSlot()) {
                            // 目标 ID 未变化，累加卡住计数
                            ++this.stuckCount;
                            // The first pass that sees a new id only records it. If the id stays
                            // the same, the count reaches 6 on the seventh consecutive idle pass,
                            // which clears lastTargetId and sets the action slot to -1.
                            if (this.stuckCount > 5) {
                                // 连续 5 次无变化，清除当前目标
                                this.stuckCount = 0;
                                this.lastTargetId = -1;
                                GameContext.getInstance().setActionSlot((short)-1);
                            }
                        } else {
                            // 目标 ID 已变化，重置卡住计数
                            this.stuckCount = 0;
                            this.lastTargetId = GameContext.getInstance().getActionSlot();
                        }

                        // 用上一轮技能延迟（默认 1000 毫秒）延长动作冷却
                        if (this.targetTimer == 0) {
                            // A recorded delay of 0 becomes 1000 ms. A value of -1 means nothing
                            // was recorded and can at most set the cooldown to -1, which still
                            // counts as expired.
                            this.targetTimer = 1000;
                        }

                        int pending = this.targetTimer;
                        if (pending > this.cooldown) {
                            this.cooldown = pending;
                        }

                        // Resetting to -1 makes each recorded delay extend the cooldown only once.
                        // For example, a 1500 ms cast recorded on the last pass keeps target
                        // selection and casting off for at least 1500 ms.
                        this.targetTimer = -1;
                    } else {
                        this.stuckCount = 0;
                    }

                    // Runs only when there is no valid target. Routing is switched on; a current
                    // target of kind 1 whose sprite at GameContext.targetId is flagged gets action
                    // slot -5, and anything else gets slot 250 with pending set. Both cases use
                    // attack range 32.
                    if (this.isCooldownExpired() && GameContext.getInstance().getActionSlot() != 250 && !this.hasValidTarget()) {
                        BattleSprite target = (BattleSprite) GameControl.getInstance().spriteManager.getSprite(GameContext.getInstance().targetId);
                        if (!GameContext.getInstance().isAutoRouting()) {
                            GameContext.getInstance().setAutoRouting(true);
                        }

                        if (GameContext.getInstance().targetKind.getKind() == 1 && target.isFlagSet()) {
                            GameContext.getInstance().setActionSlot((short)-5);
                            GameContext.getInstance().setAttackRange((short)32);
                        } else if (GameContext.getInstance().getActionSlot() != 250) {
                            GameContext.getInstance().setActionSlot((short)250);
                            GameContext.getInstance().setAttackRange((short)32);
                            GameContext.getInstance().pending = true;
                        }
                    }
                }

                // Slots from getSessionKey are tried in order, and the first one that casts stops
                // the loop; -1 (unusable or failed) and -2 (empty shortcut) both move on. For
                // slots {3, 5}, where 3 returns -1 and 5 returns 800, the value 800 is recorded
                // and the next idle pass turns it into cooldown.
                if (this.isCooldownExpired() && GameContext.getInstance().pendingDelay <= 0 && GameContext.getInstance().busyDelay <= 0) {
                    int found;
                    if (AutoFightSettings.getInstance().getSessionKey() != null) {
                        byte[] slots = AutoFightSettings.getInstance().getSessionKey();
                        found = -1;

                        for(int i = 0; i < slots.length; ++i) {
                            delay = this.computeSkillDelay(slots[i], false);
                            if (delay != -2 && delay >= 0) {
                                found = delay;
                                break;
                            }
                        }
                    } else {
                        found = -1;
                    }

                    // Only a larger value replaces targetTimer, so a search that finds nothing
                    // (-1) keeps any delay already recorded.
                    if (found > this.targetTimer) {
                        this.targetTimer = found;
                    }

                    return;
                }

                return;
            case 4:
                // 状态4（返回起点）
                if (!this.isTooFarFrom(AutoFightSettings.getInstance().getCapacity() / 2)) {
                    // 已回到起点附近，切换到选怪状态
                    this.setState((byte)2);
                    return;
                }

                // 不在战斗中且处于空闲类状态时，重新发起寻路
                if (!GameContext.getInstance().isInBattle() && this.isStandingIdle() && GameContext.getInstance().isStuck()) {
                    this.setState((byte)4);
                }
                return;
            default:
                return;
        }
    } else {
        // 状态为 56 或已停止：标记恢复时需重新加载，并等待 2000 毫秒
        this.needsRestart = true;
        this.raiseWaitTimer(2000);
    }
}

/**
 * 切换自动战斗阶段。
 *
 * <p>阶段 1 为每个自动技能创建冷却计时器（依次错开 2000 毫秒）并等待 1000 毫秒，
 * 阶段 3 重置技能延迟，阶段 4 自动寻路返回起点。
 *
 * @param newState 目标阶段值（1 初始化、2 选怪、3 攻击、4 返回起点）
 */
private void setState(byte newState) {
    // The new stage is stored before its entry action runs; stage 2 has no entry action.
    this.state = newState;
    switch(this.state) {
        case 1:
            // 初始化：若存在自动技能栏位，创建各自的冷却计时器
            if (AutoFightSettings.getInstance().getSessionIv() != null) {
                // The timer array is sized only here, from the current getSessionIv length, and
                // update reads getSessionIv at the same positions. With no auto skills the array
                // stays null and update skips the skill loop.
                this.skillCooldowns = new int[AutoFightSettings.getInstance().getSessionIv().length];

                for(int i = 0; i < this.skillCooldowns.length; ++i) {
                    // Start times are staggered by slot position: three slots start at 0, 2000 and
                    // 4000 ms, so they become ready one after another.
                    this.raiseSkillCooldown(i, i * 2000);
                }
            }

            this.raiseWaitTimer(1000);
            return;
        case 2:
            return;
        case 3:
            // 重置技能延迟
            this.targetTimer = -1;
            return;
        // getSlotsTotal and getSlotsUsed act as the start point's x and y both here and in
        // isTooFarFrom; the path runs from the character's current cell to that point.
        case 4:
            // 自动寻路返回起点
            AutoRouteController.getInstance().moveAlongPath(GameContext.getInstance().getCell().getX(), GameContext.getInstance().getCell().getY(), AutoFightSettings.getInstance().getSlotsTotal(), AutoFightSettings.getInstance().getSlotsUsed(), (short)0);
            break;
        default:
            break;
    }
}

/**
 * 仅当给定值大于当前值时，将主循环等待计时器更新为较大的值。
 *
 * @param time 新的等待时间（毫秒）
 */
private void raiseWaitTimer(int time) {
    if (time > this.waitTimer) {
        this.waitTimer = time;
    }
}

/**
 * 判断动作冷却是否已结束。
 *
 * @return 冷却是否已结束
 */
private boolean isCooldownExpired() {
    return this.cooldown < 0;
}

/**
 * 仅当给定值大于该技能槽当前计时器时，更新技能冷却。
 *
 * @param index 槽位索引
 * @param time 新的延迟时间（毫秒）
 */
private void raiseSkillCooldown(int index, int time) {
    if (time > this.skillCooldowns[index]) {
        this.skillCooldowns[index] = time;
    }
}

/**
 * 判断 HP 自动回复的等待时间已耗尽，可再次使用。
 *
 * @return 等待时间是否已到期
 */
private boolean isHpTimerExpired() {
    return this.hpTimer < 0;
}

/**
 * 仅当给定值大于当前 HP 计时器时，更新 HP 自动回复等待时间。
 *
 * @param time 新的等待时间（毫秒）
 */
private void raiseHpTimer(int time) {
    if (time > this.hpTimer) {
        this.hpTimer = time;
    }
}

/**
 * 判断 MP 自动回复的等待时间已耗尽，可再次使用。
 *
 * @return 等待时间是否已到期
 */
private boolean isMpTimerExpired() {
    return this.mpTimer < 0;
}

/**
 * 仅当给定值大于当前 MP 计时器时，更新 MP 自动回复等待时间。
 *
 * @param time 新的等待时间（毫秒）
 */
private void raiseMpTimer(int time) {
    if (time > this.mpTimer) {
        this.mpTimer = time;
    }
}

/**
 * 战斗标记为 0 且当前目标不是标记已设置的类型 1 精灵时返回 true。
 * 若当前目标是这样的精灵，清除目标并返回 false。
 *
 * @return 是否可以参与选怪或攻击动作
 */
private static boolean isIdleAndSafe() {
    if (GameContext.getInstance().getTargetType() != 0) {
        return false;
    } else {
        Actor actor;
        if ((actor = GameControl.getInstance().spriteManager.findByKey(GameContext.getInstance().targetKind)) != null && actor.map.getKind() == 1 && ((MonsterSprite)actor).isFlagSet()) {
            GameContext.getInstance().clearTarget();
            return false;
        }

        return true;
    }
}

/**
 * 检查角色当前的 XY 坐标与起点之间的欧氏距离是否大于指定阈值。
 *
 * @param maxDistance 最大允许距离
 * @return 距离是否超过阈值
 */
private static boolean isTooFarFrom(int maxDistance) {
    byte x = (byte)GameContext.getInstance().getCell().getX();
    byte y = (byte)GameContext.getInstance().getCell().getY();
    // The cell coordinates are narrowed to byte first. For example, start (10, 20) and cell (13,
    // 24) give sqrt(9 + 16) = 5, so isTooFarFrom(5) is false and isTooFarFrom(4) is true.
    return Math.sqrt(Math.abs(AutoFightSettings.getInstance().getSlotsTotal() - x) * Math.abs(AutoFightSettings.getInstance().getSlotsTotal() - x) + Math.abs(AutoFightSettings.getInstance().getSlotsUsed() - y) * Math.abs(AutoFightSettings.getInstance().getSlotsUsed() - y)) > maxDistance;
}

/**
 * 尝试释放指定栏位的技能并计算其等待时间。
 *
 * @param slot 技能栏位索引
 * @param clearTarget 是否在释放前清除当前目标
 * @return 技能等待时间（毫秒），-1 表示不可用，-2 表示该槽位为空
 */
private int computeSkillDelay(byte slot, boolean clearTarget) {
    if (slot == -1) {
        return -1;
    } else {
        SkillSlot item;
        // 获取该技能栏位对应的单位信息
        if ((item = (SkillSlot)GameContext.getInstance().getShortcut(slot)) == null) {
            // -2 is returned only for a null shortcut; a -1 slot, an unusable skill and a failed
            // use all give -1.
            return -2;
        } else if (GameContext.getInstance().canUseSkill(item, false)) {
            // 取 primary 与 secondary 中较大者
            short delay = item.player.posX > item.player.posY ? item.player.posX : item.player.posY;
            if (clearTarget) {
                // The target is cleared before the use attempt, even if the use then fails.
                GameContext.getInstance().clearTarget();
            }

            // The delay is counted in 100 ms units: posX 12 and posY 8 give 1200 ms. A delay of 0
            // comes back as 0, which update turns into 1000 ms on both the auto-skill path and the
            // attack path.
            return this.tryUseSkill(slot) ? delay * 100 : -1;
        } else {
            return -1;
        }
    }
}

/**
 * 尝试使用指定栏位。
 *
 * @param slot 槽位索引
 * @return 是否成功使用
 */
private boolean tryUseSkill(int slot) {
    return GameControl.getInstance().useItemSlot(true, slot);
}

/**
 * 判断当前状态是否为 0、8、20 或 52 之一。
 *
 * @return 是否处于这些状态
 */
private static boolean isStandingIdle() {
    return GameContext.getInstance().getActionState() == 0 || GameContext.getInstance().getActionState() == 8 || GameContext.getInstance().getActionState() == 20 || GameContext.getInstance().getActionState() == 52;
}

/**
 * 判断当前是否存在一个有效目标（ID 非负且不为 250、251）。
 *
 * @return 当前目标是否有效
 */
private static boolean hasValidTarget() {
    return GameContext.getInstance().getActionSlot() >= 0 && GameContext.getInstance().getActionSlot() != 250 && GameContext.getInstance().getActionSlot() != 251;
}

/**
 * 获取指定栏位的等待值，大于 0 时尚不可用。
 *
 * @param slot 槽位索引
 * @return 等待值
 */
private int getSkillCost(byte slot) {
    // Both callers check that the shortcut is non-null and visible before asking; the cast expects
    // a Stats object.
    return ((Stats)GameContext.getInstance().getShortcut(slot)).getValueA();
}

/**
 * 显示自动战斗中的系统提示。
 * Shows a system message explaining that the player is in auto-battle.
 */
public static void showAutoBattleWarning() {
    PanelRegistry.getCanvas().showMessage("您在挂机状态下,无法进行该操作.");
}

/**
 * 绘制自动战斗中的状态显示（"自动战斗中"加动画点点）以及停止提示。
 *
 * @param graphics 画笔
 */
public final void paint(Graphics graphics) {
    graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    // 每 3 帧更新一次状态文本动画
    if (TextUtil.ticks % 3 == 0) {
        // On a tick divisible by 3 the text gains one dot, up to three, and the next such tick
        // resets it, so it cycles through four forms.
        if (this.dotCount < 3) {
            this.statusText = new StringBuffer(String.valueOf(this.statusText)).append(".").toString();
            ++this.dotCount;
        } else {
            this.statusText = "自动战斗中";
            this.dotCount = 0;
        }
    }

    // 居中绘制自动战斗状态文本及停止提示
    UiHelper.drawShadowText(graphics, this.statusText, (GameConfig.screenWidth - graphics.getFont().stringWidth("自动战斗中...")) / 2, GameConfig.screenHeight / 2 + 5, 122369, 0, 20);
    // The status line above is placed by the width of its three-dot form, with anchor 20
    // (TOP|LEFT), so its left edge stays put as dots are added. This hint line uses anchor 17
    // (TOP|HCENTER) at the screen centre, one font height lower.
    UiHelper.drawShadowText(graphics, "点击右上方“停止”按钮终止自动战斗", GameConfig.screenWidth / 2, GameConfig.screenHeight / 2 + 5 + graphics.getFont().getHeight(), 122369, 0, 17);
}

/**
 * 请求停止自动战斗。
 * 之后的 update 中调用 loadSlots，直到状态不为 4 且不在战斗中。
 */
public final void stop() {
    this.stopRequested = true;
}
}
