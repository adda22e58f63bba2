/*
 * Runs the hero's automatic play, driven by tick once per frame and toggled by a burst of key 15
 * presses. Each tick counts down the shared cooldown slots. While running it then checks repair,
 * HP and MP potions and buffs through AutoActionChecker. Once the shared skill slot 9 has expired,
 * it advances a state machine: INIT loads the AI data, REFRESH_START waits, TASK revives, picks
 * between moving and idling, MOVE chases and attacks, and FIGHT works on one locked card. setState
 * puts per-state delays in slot 0, which isReady tests; start picks the mode from the loaded AI
 * data.
 */
package unnamed;

import java.util.Random;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.GameControl;

/**
 * 自动游戏逻辑
 */
public final class AutoPlayer extends MenuScreen {
    private final static byte STATE_CLOSE = 0;// 关闭状态
    private final static byte STATE_INIT = 1;// 读取挂机技能
    private final static byte STATE_WALK = 2;// 休闲状态
    private final static byte STATE_REFRESH_START = 3;
    private final static byte STATE_MOVE = 4;// 自动移动
    private final static byte STATE_TASK = 5;
    private final static byte STATE_FIGHT = 6;// 进入战斗


    /**
     * -1 means free roaming in the task state; start sets 0 for AI, 1 for a locked target or 2 for
     * a refresh start, and closing resets it to -1.
     */
    private byte type = -1;// 挂机类型
    private byte mode;
    public byte state;
    private Card target;
    private AutoActionChecker pathFinder;// 行为检测器
    /**
     * timeout is the 2000 ms window for the toggle key, and tick counts presses inside it.
     */
    private int timeout;
    private int tick = 0;
    /**
     * Counted down by frameDelta on every tick; slot 0 holds the state delay, slot 8 the repair
     * check and slot 9 the shared skill cooldown.
     */
    private int[] cooldowns = new int[10];// 定时器
    /**
     * Gates the HP checks: 2000 after a pick from tryAutoPick, 3500 after a potion.
     */
    private int skillCooldown;
    /**
     * Gates the MP check: 3500 after tryUseSkill succeeds.
     */
    private int itemCooldown;
    /**
     * Gates the buff check and is set to SkillAiLoader.instance.capacity.
     */
    private int repairCooldown;
    private byte pick;// 选中的英雄状态
    private boolean forced = false;// 强制锁定
    /**
     * Anchor recorded by rememberSpot, with -1 meaning none; when not forced, chases stay within
     * 400 Manhattan units of it.
     */
    private int targetX = -1;// 移动目标
    private int targetY = -1;
    /**
     * Chases started since the anchor was set; at most 5, or 10 when forced.
     */
    private int attempts;// 尝试次数
    /**
     * Set when tryAutoMove succeeds and cleared by each chase, so a ranged chase needs a fresh
     * successful move first.
     */
    private boolean searched;// 是否启动了范围搜敌
    private boolean resumed;
    private SceneManager task;// 当前任务

    public AutoPlayer() {
        setState(STATE_CLOSE);
    }

    public final void reload() {
        setState(STATE_CLOSE);
    }

    public final void onKey(int key) {
        // The first press opens a 2000 ms window, and each further press in it counts; the sixth
        // extra press (tick > 5) toggles between closed and INIT. If the window lapses, the next
        // press opens a new one.
        if (key == 15) {
            if (timeout <= 0) {
                timeout = 2000;
                tick = 0;
                return;
            }
            else {
                tick++;
                if (tick > 5) {
                    timeout = 0;
                    tick = 0;
                    if (state == STATE_CLOSE)
                        setState(STATE_INIT);// 启动
                    else
                        setState(STATE_CLOSE);// 停止
                    return;
                }
            }
        }
    }

    public final void onPacket(PacketReader packet) {}

    public final void onPause() {
        setState(STATE_CLOSE);
    }

    public final Card getTarget() {
        return target;
    }

    public final void tick() {
        // 更新定时器
        for (int idx = 0; idx < cooldowns.length; idx++) {
            if (cooldowns[idx] > 0) {
                cooldowns[idx] -= TextUtil.frameDelta;
            }
        }
        if (timeout > 0) {
            timeout -= TextUtil.frameDelta;
        }
        if (state == STATE_CLOSE)
            return;
        // 是否自动修理
        if (isSlotReady(8)) {
            // Any buff level equal to 2 triggers a repair and an equipment refresh; both branches
            // re-arm slot 8, so this runs at most once per minute.
            boolean hasLow = false;
            byte[] rates = ActionController.getMapScene().keyHandler.getBuffLevels();
            if (rates != null) {
                for (short idx = 0; idx < rates.length; idx++) {
                    if (rates[idx] == 2) {
                        hasLow = true;
                        break;
                    }
                }
                cooldowns[8] = 60000;// 1分钟判断一次
            }
            else {
                cooldowns[8] = 60000;// 1分钟判断一次
            }
            if (hasLow) {
                ServicePanel.sendRepair();
                PanelRegistry.getCanvas().showMessage("\u81ea\u52a8\u4fee\u7406\u5b8c\u6bd5");
                ServicePanel.sendItemIndexes((byte) 2);// 刷新装备
            }
        }
        if (GameContext.getInstance().isFlagSet()) {
            // The same flag makes the task state call revive, so movement is stopped while it is
            // set.
            GameContext.getInstance().stopMoving();
        }
        // 技能选择
        if (skillCooldown <= 0) {
            // Integer percent, e.g. 450 of 1000 gives 45; this assumes max HP is nonzero.
            int hpRate = GameContext.getInstance().getHp() * 100 / GameContext.getInstance().getMaxHp();// 当前血量百分比
            if (hpRate < SkillAiLoader.instance.baseLimit) {
                int abnormalId = pathFinder.tryAutoPick();
                if (abnormalId != -1) {
                    // The id returned by the pick is stored as the slot-9 duration, so it sets how
                    // long the state machine pauses.
                    cooldowns[9] = abnormalId;// 设置公共cd
                    skillCooldown = 2000;
                }
            }
            // A potion is tried only when the pick above set no cooldown.
            if (skillCooldown <= 0 && hpRate < SkillAiLoader.instance.maxThreshold) {
                if (pathFinder.tryUseTool(hpRate)) {// 自动使用药剂
                    skillCooldown = 3500;
                }
            }
        }
        else {
            skillCooldown -= TextUtil.frameDelta;
        }
        // 回蓝判断
        if (itemCooldown <= 0) {
            // Same integer percent as HP, so max MP must be nonzero.
            int mpRate = GameContext.getInstance().getMp() * 100 / GameContext.getInstance().getMaxMp();// 当前蓝量百分比
            if (itemCooldown <= 0 && mpRate < SkillAiLoader.instance.maxExtra) {
                if (pathFinder.tryUseSkill(mpRate)) {// 自动使用药剂
                    itemCooldown = 3500;
                }
            }
        }
        else {
            itemCooldown -= TextUtil.frameDelta;
        }
        // 增益判断
        if (repairCooldown <= 0) {
            if (pathFinder.tryAutoStart()) {
                repairCooldown = SkillAiLoader.instance.capacity;
            }
        }
        else {
            repairCooldown -= TextUtil.frameDelta;
        }
        // 自动行为
        if (!isSlotReady(9))
            return;
        switch (state) {
            case STATE_INIT :
                setState(STATE_REFRESH_START);
                break;
            case STATE_REFRESH_START :
                // Waits out the 3000 ms delay set on entry.
                if (isReady())
                    setState(STATE_TASK);
                break;
            case STATE_MOVE :
                if (canAutoRun() == false) {
                    setState(STATE_TASK);
                    break;
                }
                if (GameContext.getInstance().isInCombat() == false && GameContext.getInstance().isCasting() == false && SkillAiLoader.instance.useDefaults) {// 普攻追打
                    if (SkillAiLoader.instance.isRanged) {// 远程追击
                        int distance = distanceToPlayer(targetX, targetY);
                        // Example: not forced, 3 attempts, anchor 300 away and searched set gives
                        // a chase; with the anchor 450 away it does not. An unset anchor skips the
                        // distance test.
                        boolean canChase = attempts <= (forced ? 10 : 5) && !(!forced && targetX != -1 && distance > 400) && searched;
                        if (canChase) {
                            GameContext hero = GameContext.getInstance();
                            if (hero.getAttackRange() > 0) {
                                int tick2 = 0;
                                // Takes the first full-HP monster with tier2 not 4 and, unless
                                // forced, within 400 of the anchor. Each nextTarget call counts
                                // toward the cap of 50, skipped ones included.
                                while (true) {
                                    short targetId = ((GameContext) SpriteManager.getInstance().getSprite(0)).nextTarget();
                                    tick2++;
                                    if (targetId == -1 || tick2 > 50) {// 最多尝试50次
                                        break;
                                    }
                                    Actor sprite = SpriteManager.getInstance().getSprite(targetId);
                                    if (sprite == null)
                                        continue;
                                    MonsterSprite ep = (MonsterSprite) sprite;
                                    if (ep.getHp() == ep.getMaxHp()) {// 满血目标
                                        if (forced == false) {// 未强制锁定
                                            int distance2 = Math.abs(targetX - ep.posX) + Math.abs(targetY - ep.posY);
                                            if (targetX != -1 && distance2 > 400) {
                                                continue;// 范围太大
                                            }
                                        }
                                        if (ep.tier2 != 4) {
                                            ep.targeted = true;
                                            hero.targetKind = ep.map;
                                            hero.targetId = targetId;
                                            hero.pending = true;
                                            hero.setMoving(false);
                                            hero.chasing = true;
                                            rememberSpot();
                                            attempts++;
                                            searched = false;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The basic attack runs whenever the hero is out of combat and not casting and
                    // defaults are on, whether or not a chase started.
                    GameControl.getInstance().autoAttack();
                }
                // For kind-1 targets (the kind that canAutoRun casts to a monster), slot 0 is
                // reset to 1000 after each try, so an auto-move is tried at most once a second.
                if (GameContext.getInstance().targetKind.getKind() == 1) {
                    if (SkillAiLoader.instance.useDefaults == false || SkillAiLoader.instance.useDefaults && GameContext.getInstance().isInCombat() == false) {
                        if (isReady()) {
                            if (pathFinder.tryAutoMove()) {// 自动移动
                                searched = true;
                            }
                            cooldowns[0] = 1000;
                        }
                    }
                }
                if (task != null)
                    task.onRefresh();
                break;
            case STATE_TASK :
                // Entering the task state clears the anchor and chase count before deciding what
                // to do.
                targetX = targetY = -1;
                attempts = 0;
                searched = false;
                if (GameContext.getInstance().isFlagSet()) {
                    GameContext.getInstance().revive((short) -1);// 使用普通复活
                    GameControl.getInstance().spriteManager.clearTargetMarks();
                    GameControl.getInstance().spriteManager.collectTargets();
                    rememberSpot();// 记录复活点
                }
                // The retreat is tried only when the first check fails, and the check is repeated
                // after it.
                if (canAutoRun()) {
                    setState(STATE_MOVE);
                    resumed = true;
                    break;
                }
                GameControl.getInstance().retreat();// 撤退
                if (canAutoRun()) {
                    setState(STATE_MOVE);
                    resumed = true;
                    break;
                }
                // 采集中断
                GameContext.getInstance().setGathering(false);
                // Starting by key leaves type at -1, so only start can select a task-driven mode.
                if (type == -1) {// 自由活动
                    if (isReady()) {
                        // Re-entering the state re-arms the 3000 ms delay, so a new direction is
                        // picked every 3 seconds while it is applied on every tick.
                        setState(STATE_TASK);
                        byte[] states = new byte[]{0, 2, 1, 3};
                        pick = states[Math.abs(new Random().nextInt()) % states.length];
                    }
                    SpriteManager.getInstance().setPlayerDirection(pick);
                }
                else {
                    if (task != null) {
                        task.onFocus(resumed);
                        setState(STATE_WALK);// 等待
                    }
                }
                break;
            case STATE_FIGHT :
                if (target != null) {
                    AutoRouteController.getInstance().beginInteraction(target);// 触发交互
                    boolean found = pathFinder.tryAutoSelect(target);
                    // Mode 0 always uses an item and mode 1 only once the target has lost HP.
                    if (mode == 0 || (mode == 1 && target.getHp() != target.getMaxHp())) {
                        boolean pick = pathFinder.tryUseItem(target);
                        if (found == false && pick == false) {
                            AutoActionChecker checker = pathFinder;
                        }
                    }
                }
                break;
        }
    }

    private void setState(byte value) {
        state = value;
        switch (state) {
            case STATE_CLOSE :
                type = -1;
                cooldowns[0] = 0;
                System.out.println("\u6302\u673aAI\u6682\u505c");
                if (PanelRegistry.getCanvas() != null)
                    PanelRegistry.getCanvas().showMessage("\u6302\u673aAI\u6682\u505c");
                break;
            case STATE_INIT :
                System.out.println("\u6302\u673aAI\u542f\u52a8");
                // Constructing the loader is expected to fill SkillAiLoader.instance; if it stays
                // null, state falls back to closed without the close side effects.
                new SkillAiLoader();
                if (SkillAiLoader.instance != null) {
                    PanelRegistry.getCanvas().showMessage("\u6302\u673aAI\u542f\u52a8");
                    pathFinder = new AutoActionChecker();
                }
                else {
                    PanelRegistry.getCanvas().showMessage("\u7f3a\u5c11\u6302\u673aAI\u6570\u636e");
                    state = STATE_CLOSE;
                }
                break;
            case STATE_WALK :
                GameContext.getInstance().stopMoving();
                break;
            case STATE_REFRESH_START :
                // Slot 0 delays: 3000 ms for refresh start and task, 0 for move.
                cooldowns[0] = 3000;// 延迟接收
                break;
            case STATE_MOVE :
                cooldowns[0] = 0;// 延迟接收
                break;
            case STATE_TASK :
                cooldowns[0] = 3000;// 延迟接收
                break;
        }
    }

    private boolean isReady() {
        if (cooldowns[0] > 0)
            return false;
        return true;
    }

    private boolean isSlotReady(int slot) {
        if (cooldowns[slot] > 0)
            return false;
        return true;
    }

    private static boolean canAutoRun() {
        // Also false for a kind-1 boss target, which stops the hero; with no host found it returns
        // true.
        if (GameContext.getInstance().isFlagSet()) {
            return false;
        }
        Actor host = GameControl.getInstance().spriteManager.findByKey(GameContext.getInstance().targetKind);
        if (host != null && host.map.getKind() == 1) {
            if (((MonsterSprite) host).isBoss()) {
                GameContext.getInstance().stopMoving();
                return false;
            }
        }
        return true;
    }

    private void rememberSpot() {
        // Only sets an anchor if none exists; e.g. hero (100,100) and target (250,200) are 250
        // apart, over 200, so the hero's spot is recorded.
        if (targetX == -1) {
            Actor host = GameControl.getInstance().spriteManager.findByKey(GameContext.getInstance().targetKind);
            if (host != null && distanceToPlayer(host.posX, host.posY) > 200) {// 距离目标较远时记录当前位置
                targetX = GameContext.getInstance().posX;
                targetY = GameContext.getInstance().posY;
                attempts = 0;
                searched = false;
            }
        }
    }

    private final static int distanceToPlayer(int x, int y) {
        // Manhattan distance from the hero, the measure used for every range limit here.
        return Math.abs(GameContext.getInstance().posX - x) + Math.abs(GameContext.getInstance().posY - y);
    }

    /**
     * 启动挂机<br>
     * 需要已经载入技能表
     * 
     * @param isDefault true为使用挂机数据中的模式，否则为使用AI挂机
     * @param card 强制锁定对象
     * @param mode 锁定目标时的物品使用条件（0为总是使用，1为目标未满血时使用）
     */
    public final void start(boolean isDefault, Card card, byte mode) {
        // Needs the AI data loaded through INIT. Type 1 enters FIGHT before target is set, which
        // is fine because the state is acted on only in a later tick. Type 2 clears the delay so
        // the task state follows at once; for any other loaded mode only the fields change.
        if (SkillAiLoader.instance == null)
            return;
        this.mode = mode;
        type = isDefault ? (byte) SkillAiLoader.instance.loadMode : (byte) 0;// 必须设置起始状态
        forced = false;
        resumed = false;
        if (type == 0) {// AI
            setState(STATE_WALK);
            GameContext.getInstance().setFollowing(false);
            GameContext.getInstance().setGathering(false);
            GameContext.getInstance().stopMoving();
            GameContext.getInstance().stopMoving();
        }
        else if (type == 1) {// 锁定目标
            forced = true;
            setState(STATE_FIGHT);
            target = card;
            if (task != null) {
                task.onFocus(false);// 启动任务
            }
        }
        else if (type == 2) {
            setState(STATE_REFRESH_START);
            cooldowns[0] = 0;
        }
    }
}
