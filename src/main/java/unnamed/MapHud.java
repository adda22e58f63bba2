/*
 * Draws the map-screen HUD each frame and turns pointer input on the map into targeting, walking
 * and navigation. paint draws the player portrait and bars, a right-hand panel chosen by the
 * static mode and pendingAction, effect icons, cast progress, the walk-destination marker and the
 * bottom level/experience strip. handleEvent handles a press by checking the portrait zones, then
 * tapping a sprite, then a hotspot, and otherwise queues a walk; hold and drag send direction
 * commands from pathFinder, and release starts the action. The two sides share state: touchPoint
 * is set on release and drawn and cleared by paint, slotActive/slotTicks drive the portrait
 * highlight, and panelBounds is written by paint for target icons. getInstance must run before
 * paint or handleEvent, because it is the only place the static player is assigned.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.GameControl;
import com.evrabex.king.Control.GameLoop;
import com.evrabex.king.Control.MapScene;

/**
 * 地图HUD系统
 * 管理游戏内地图界面的UI显示、玩家控制和自动寻路交互
 */
public final class MapHud implements ItemRenderer {

    // ==================== 单例实例 ====================
    private static MapHud instance;

    /**
     * 当前玩家引用
     */
    private static GameContext player;

    // ==================== 图像资源精灵 ====================
    private Image portrait;         // 玩家/目标头像框
    private Image barEdge;          // 状态栏边缘装饰
    private Image barFill;          // 状态栏填充纹理
    private Image hpBar;            // HP条
    private Image mpBar;            // MP条
    private Image buffIcon;         // 头像按下时的高亮图标
    private Image mapImage;         // 寻路目标标记图像
    private FrameData mapLayer;     // 寻路目标标记动画帧
    private Animation scroller;     // 寻路目标标记动画播放器

    // ==================== 数据管理器 ====================
    private HitRegionMap pathFinder; // 拖动方向判定
    private StatValues mapSettings;  // 方向判定参数
    private MapRenderer mapData;     // 方向判定所用资源

    // ==================== UI布局常量 ====================
    private final int panelX = 5 + (GameConfig.screenWidth - 150) / 2;
    private final int rightX = panelX + 82 + 2;
    private final int leftX = panelX - 86 - 2;

    // ==================== 界面状态变量 ====================
    private boolean[] slotActive;   // 头像按下状态 [左, 右]
    private int[] slotTicks;        // 头像高亮计时器
    private int[] panelBounds;      // 目标状态图标位置 [x1, y1, x2, y2]

    // ==================== 交互区域检测 ====================
    private Rect leftZone;        // 玩家头像区域（左侧）
    private Rect targetZone;      // 目标区域（右侧）

    // ==================== 触摸状态控制 ====================
    private int[] touchPoint;       // 寻路目标点的地图坐标 [x, y]

    // ==================== 输入事件跟踪 ====================
    private int sceneState = -1;        // 触摸阶段 0:头像 1:地图 2:长按 3:拖动
    /**
     * Once true, every hold or drag event sends a direction command; it is cleared only on a
     * release outside the portrait and map-press cases.
     */
    private boolean routing;       // 拖动控制中

    // ==================== 路径规划核心 ====================
    private byte lockedEvent = -1;    // 锁定的触摸事件 -1:无锁定
    /**
     * Set only when the press missed every sprite and hotspot and the player's first restriction
     * flag is false; hold, drag and release act on the walk only when this is set.
     */
    private boolean moveQueued;    // 按下位置可发起寻路
    private boolean walking;       // 自动行走标志
    /**
     * Compared against a second hit test at release, so hotspot navigation happens only when press
     * and release land on the same hotspot.
     */
    private byte pathSlot; // 按下时命中的热点索引

    // ==================== 移动控制 ====================
    private int startX;       // 按下时的X坐标
    private int startY;        // 按下时的Y坐标
    private int targetX;            // 当前触摸X坐标
    private int targetY;            // 当前触摸Y坐标

    // ==================== 目标检测系统 ====================
    /**
     * 清除悬停目标的计数器
     */
    private int blinkCount = 1;
    /**
     * 悬停目标参考
     */
    private Actor hoverTarget;

    // ==================== 扩展功能 ====================
    /**
     * 卡牌列表索引，99 表示显示当前目标
     */
    public static int pendingAction;
    /**
     * 角色点选结果 (-1:未命中, 0:已选中, 1:可攻击)
     */
    private int pendingResult;
    /**
     * 右侧目标面板模式
     */
    static int mode = 0;


    /**
     * Allocates the per-side arrays, loads the HUD images by index and builds the direction map
     * from "205.mf", using the offsets of a StatValues in mode 0.
     */
    private MapHud(){
        panelBounds = new int[4];
        slotTicks = new int[2];
        slotActive = new boolean[2];

        // Starts at zero, which paint treats as "no marker" because it only acts on touchPoint[0]
        // > 0.
        touchPoint = new int[2];

        // 加载UI图像资源
        this.portrait = ImageBank.getTouchPointImage(3);    // 头像框
        barEdge = ImageBank.getTouchPointImage(26);         // 状态栏边缘装饰
        barFill = ImageBank.getTouchPointImage(27);         // 状态栏填充纹理
        hpBar = ImageBank.getTouchPointImage(18);           // HP指示条
        mpBar = ImageBank.getTouchPointImage(19);           // MP指示条
        buffIcon = ImageBank.getTouchPointImage(23);        // 头像高亮图标

        // 寻路标记图像和动画初始化
        mapImage = ImageBank.getJtImage();
        mapLayer = AnimCache.getJtSprite();
        scroller = new Animation(true);


        // 方向判定初始化
        mapSettings = new StatValues();
        mapSettings.mode = 0;
        mapData = new MapRenderer("mf", "205.mf");
        pathFinder = new HitRegionMap(mapData, 1, 
                   mapSettings.getOffsetX(), 
                   mapSettings.getOffsetY());

        // 头像交互区域
        leftZone = new Rect(0, 0,
                      this.portrait.getWidth() + 4,
                      this.portrait.getHeight() + 10);
        // The right zone has the same size as the left one (portrait plus 4 wide and plus 10 high)
        // and is placed 2 pixels left of the panel edge.
        targetZone = new Rect(panelX - 2, 0, 
                      this.portrait.getWidth() + 4, 
                      this.portrait.getHeight() + 10);

        // Leaves sceneState and the press coordinates at -1, so the first release without a press
        // matches no state.
        resetSelection();
    }



    /**
     * 渲染HUD界面的所有元素
     * 负责绘制左侧玩家状态、右侧目标信息、状态图标、状态进度等
     */
    public final void paint(Graphics g) {
        // 设置绘制全区域并绘制玩家头像框（左上角）
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // The clip is reset first because the previous frame ends with the clip narrowed to the
        // experience line.
        g.drawImage(this.portrait, 2, 5, 0);

        // 绘制玩家HP和MP进度条
        drawBar(g, this.hpBar, 13, 8, player.getStats().getHp(), player.getStats().getMaxHp(), true);
        drawBar(g, this.mpBar, 13, 19, player.getStats().getMp(), player.getStats().getMaxMp(), true);

        // 绘制左侧头像按下高亮
        if (slotTicks[0] > 0) {
            drawBuffTick(g, 0, 3, true);
        }

        // ====== 右侧目标信息显示（根据模式） ======
        int startX = panelX;

        // Mode 1 is set by releasing on the player's own portrait and shows the player's own name
        // and bars in the right panel.
        if (mode == 1) {
            if (player.getTargetId() >= 0) {
                UiHelper.drawShadowText(g, player.nickname,
                        startX + this.portrait.getWidth() / 2, 5 + this.portrait.getHeight() +
                        2, 0xDE00, 0x0000, Graphics.TOP | Graphics.HCENTER);
                TextUtil.drawRegion(g, this.portrait, 0, 0,
                        this.portrait.getWidth(), this.portrait.getHeight(), 2, startX, 5, 0);
                drawBar(g, this.hpBar, startX + 11, 8, player.getStats().getHp(),
                        player.getStats().getMaxHp(), false);
                drawBar(g, this.mpBar, startX + 11, 19, player.getStats().getMp(),
                        player.getStats().getMaxMp(), false);
            }
        } else if (mode == 2) {
            // 99 shows the current target; any other non-negative value indexes the team member
            // list, and elementAt throws if it is out of range.
            if (pendingAction == 99) {
                if (player.getTargetId() >= 0) {
                    drawTargetInfo(g, startX, 5);
                    drawTimers(g, startX, 5);
                }
            } else if (pendingAction >= 0) {
                NamedRef ref = (NamedRef) player.getTeam()
                        .getMembers().elementAt(pendingAction);
                Card card = ref.entry;
                if (card != null) {
                    UiHelper.drawShadowText(g, card.name, startX +
                            this.portrait.getWidth() / 2, 5 + this.portrait.getHeight() + 2,
                            0xDE00, 0x0000, Graphics.TOP | Graphics.HCENTER);
                    TextUtil.drawRegion(g, this.portrait, 0, 0,
                            this.portrait.getWidth(),
                            this.portrait.getHeight(), 2, startX, 5, 0);
                    drawBar(g, this.hpBar, startX + 11, 8, card.getHp(),
                            card.getMaxHp(), false);
                    drawBar(g, this.mpBar, startX + 11, 19, card.getMp(),
                            (card.getMaxMp() == 0) ? 100 : card.getMaxMp(), false);
                }
            }
        } else {
            if (player.getTargetId() >= 0) {
                drawTargetInfo(g, startX, 5);
                drawTimers(g, startX, 5);
            }
        }
        // With no target and no pending card, the panel falls back to mode 0.
        if (player.getTargetId() < 0 && pendingAction < 0) {
            mode = 0;
        }

        // 绘制玩家的状态图标
        drawUnitIcons(g, player, 86, 0, (byte) 1);
        panelBounds[0] = this.rightX;
        panelBounds[1] = 0;
        drawUnitIcons(g, player, 86, 20, (byte) 0);
        panelBounds[2] = this.rightX;
        panelBounds[3] = 20;

        int px = 12;
        // Places the buff row below the portrait and one line of text.
        int py = 5 + this.portrait.getHeight() + g.getFont().getHeight() + 4;

        // 绘制地图场景状态
        MapScene.drawBuffBar(g, px, py);

        // 绘制读条进度
        if (player.castLeft > 0) {
            UiHelper.drawShadowText(g, player.buffName, px + 30, py - 2,
                    0xFFEF3B, 0x530606, Graphics.BOTTOM | Graphics.HCENTER);
            // Fill is the elapsed part of the cast: with castTotal 30 and castLeft 10, 20 of 30
            // across 60 pixels gives 40 pixels.
            UiHelper.drawProgressBar(g, px, py, 60, player.castTotal - player.castLeft,
                    player.castTotal, 0x85A1, 0xD2FF);
        }
        // 显示当前目标的施法进度
        int t1x = startX + 10;
        int t1y = 5 + this.portrait.getHeight() + g.getFont().getHeight() + 4;
        short actionSlot = player.getTargetId();
        // Index 0 is excluded, as in the press hit test, and the upper bound check guards the
        // elementAt calls below.
        if (actionSlot > 0
                && actionSlot < GameLoop.getContext().getSprites().size()) {
            Actor ref = (Actor) GameLoop
                    .getContext().getSprites().elementAt(actionSlot);
            if (ref.isMoveable()) {
                BattleSprite unit = (BattleSprite) GameLoop
                        .getContext().getSprites().elementAt(actionSlot);
                // A remaining cast time shows elapsed/total; otherwise a positive delay is drawn
                // directly against delayMax as a channel.
                if (unit.castRemaining > 0) {// 吟唱
                    UiHelper.drawShadowText(g, "施法中", t1x + 30, t1y + 8,
                            0xFFEF3B, 0x530606, Graphics.TOP | Graphics.HCENTER);
                    UiHelper.drawProgressBar(g, t1x, t1y, 60,
                            unit.castTime - unit.castRemaining, unit.castTime,
                            0x85A1, 0xD2FF);
                } else if (unit.delay > 0) {// 持续
                    UiHelper.drawShadowText(g, "施法中", t1x + 30, t1y + 8,
                            0xFFEF3B, 0x530606, Graphics.TOP | Graphics.HCENTER);

                    UiHelper.drawProgressBar(g, t1x, t1y, 60,
                            unit.delay, unit.delayMax, 0x85A1, 0xD2FF);
                }
            }
        }
        // 寻路目标标记和自动寻路提示
        if (touchPoint[0] > 0 && !player.isAutoRouting()) {
            MapScene.pathingText = "自动寻路中";
            MapScene.showHint((String) null);
            touchPoint[0] = -1;
            touchPoint[1] = -1;
            hoverTarget = null;
            if (BubbleHints.getInstance().isInside()) {
                if (!player.isBusy() && walking) {
                    player.setAutoRouting(false);
                    player.stopMoving();
                    GameLoop.getContext().resetNavigator();
                    player.arrived = true;
                }
            }
        }

        // touchPoint holds map coordinates, so the camera offset is subtracted to get the marker's
        // screen position.
        if (touchPoint[0] > 0) {
            player.statusText = "";
            MapScene.pathingText = "";
            scroller.draw(g, mapImage,
                    mapLayer, touchPoint[0] - Camera.getOffsetX(),
                    touchPoint[1] - Camera.getOffsetY());
        }

        // ====== 状态条 ======
        int row2y = 0;
        int row2h = GameConfig.screenHeight;
        int row2w = GameConfig.screenWidth;
        int row2hh = this.barEdge.getHeight() + 2;
        g.setClip(row2y, row2h - row2hh, row2w, row2hh);

        // 经验值转换
        int curExp = player.getStats().getExp();
        int nextExp = player.getStats().getMaxExp();
        // Values are scaled down before the width multiplication: 250,000 gives factor 2 and
        // divides both by 100, while 1,500,000 gives factor 15 and divides both by 1000.
        int factor = curExp / 100000;
        if (factor > 10) {
            curExp /= 1000;
            nextExp /= 1000;
        } else if (factor > 0) {
            curExp /= 100;
            nextExp /= 100;
        }

        int ew = this.barEdge.getWidth();
        int fw = this.barFill.getWidth();
        // Enough fill tiles to reach the right edge: with width 240, edge 40 and tile 16, 200/16 +
        // 1 = 13 tiles end at 248.
        int fillCount = (GameConfig.screenWidth - this.barEdge.getWidth()) / fw + 1;

        // 绘制状态条边
        g.drawImage(this.barEdge, row2y, row2h,
                Graphics.LEFT | Graphics.BOTTOM);

        // 绘制填充纹理
        for (int i = 0; i < fillCount; i++) {
            g.drawImage(this.barFill, ew + i * fw, row2h,
                    Graphics.LEFT | Graphics.BOTTOM);
        }

        // 绘制等级
        int t2x = ew / 2 - 5;
        int t2y = row2h - row2hh + 1;
        short extraIcon = player.getStats().getLevel();
        // A level of zero or less draws no number.
        if (extraIcon > 0) {
            UiHelper.drawSmallNumbers(g, extraIcon,
                    t2x, t2y + 3);
        }

        // 绘制经验条
        if (nextExp > 0) {
            // For example, width 240 with 300 of 1200 gives 60 pixels; the result is capped at
            // full width. The line is 2 pixels high, 5 pixels above the bottom.
            int expBarWidth = row2w * curExp / nextExp;
            if (expBarWidth >= row2w) {
                expBarWidth = row2w;
            }
            row2h -= 5;
            g.setColor(0xF4, 0xCC, 0x29);
            g.setClip(row2y, row2h, expBarWidth, 2);
            g.fillRect(row2y, row2h, expBarWidth, 2);
        }
    }

    // ==================== 触摸和事件处理 ====================
    /**
     * 重置选择状态和触摸点
     */
    private void resetSelection() {
        // Clears only press-related state; touchPoint, routing, lockedEvent and walking are kept.
        targetY = targetX = -1;
        pathSlot = -1;
        slotActive[1] = slotActive[0] = false;
        moveQueued = false;
        sceneState = -1;
    }

    /**
     * 处理输入事件。这是地图界面的核心触摸事件处理入口
     */
    public final boolean handleEvents(PointerState[] ev) {
        // Returns true only if every active event was consumed. Phase -1 means the slot is empty
        // and is skipped; a locked event is passed on only if its phase is the one this HUD
        // locked, and it then counts as handled whatever handleEvent returns.
        boolean allHandled = true;
        byte evType;
        for (int i = 0, length = ev.length; i < length; ++i) {
            evType = ev[i].getPhase();
            if (evType != -1) {
                if (!ev[i].isLocked()) {
                    if (this.handleEvent(ev[i])) {
                        continue;
                    }
                } else if (evType == lockedEvent) {
                    this.handleEvent(ev[i]);
                    continue;
                }
                allHandled = false;
            }
        }

        return allHandled;

    }

    /**
     * 处理单个事件
     */
    public final boolean handleEvent(PointerState ev) {
        // This is the only false return, so while one pointer is locked any other phase is
        // rejected.
        if (lockedEvent != -1 && lockedEvent != ev.getPhase()) {
            return false;
        }

        // An event with no new flag replays the previous sceneState, so a hold (2) or drag (3)
        // keeps sending direction commands on every call.
        int oldEvent = -1;
        if (!ev.pressed && !ev.holdFired && !ev.moved && !ev.tapped) {
            oldEvent = sceneState;
        }
        // 处理按下事件
        if (ev.pressed) {
            targetX = ev.startPos[0];
            targetY = ev.startPos[1];
            boolean isDrag = false;
            // zoneAt returns 5 for the player portrait, 6 for the target portrait and -1
            // elsewhere.
            byte zone = zoneAt(this.targetX, this.targetY);
            walking = false;
            // 检查是否点击了左/右头像区域
            if (zone == 5) {
                slotActive[0] = true;
                slotTicks[0] = 1;
                isDrag = true;
            } else if (zone == 6) {
                if (player.getTargetId() >= 0) {
                    slotActive[0] = true;
                    slotTicks[1] = 1;
                    isDrag = true;
                }
            }
            // 进一步检测是否点击了角色。使用循环遍历所有精灵
            if (!isDrag) {
                int trpId = -1;
                Vector vec = GameLoop.getContext().getSprites();
                int hitX_offset = 5;
                int hitY_offset = 5;
                // Index 0 is skipped, and only kinds 0, 1, 2, 3 and 5 can be tapped; the first
                // sprite that accepts the target ends the loop.
                int j = vec.size();
                for (int i = 0; i < j; i++) {
                    Actor trp;
                    if ((trp = (Actor) vec
                            .elementAt(i)) == null) {
                        continue;
                    }
                    byte type = trp.map
                            .getKind();

                    if (i == 0) {
                        continue;
                    }
                    switch (type) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 5:
                            break;
                        default:
                            continue;
                    }
                    // 检查点击坐标是否在角色碰撞盒内（四周各扩展5像素）
                    int left = trp.x - hitX_offset;
                    int top = trp.y - hitY_offset;
                    int ex = trp.width + hitX_offset * 2;
                    int ey = trp.height + hitY_offset * 2;
                    if (ex > 0 && ey > 0
                            && targetX > left && targetX < left + ex
                            && targetY > top && targetY < top + ey) {
                        if (AutoRouteController.getInstance().trySetTarget(trp)) {
                            this.hoverTarget = trp;
                            if (AutoRouteController.getInstance().isTargetReached()) {
                                trpId = 1;
                            } else {
                                trpId = 0;
                            }
                            BattleEventRelay.getInstance().setChecked(false);
                            break;
                        }
                    }
                }

                // -1 means nothing was hit, 0 means a target was selected, and 1 means the target
                // is already reached, in which case an attack is issued at once.
                this.pendingResult = trpId;
                if (pendingResult >= 0) {
                    if (pendingResult == 1) {
                        GameControl.getInstance().attackTarget(false);
                    }
                    // Mode 3 falls into paint's default branch, which shows the current target.
                    MapHud.mode = 3;
                    player.setAutoMove(false);
                } else {
                    // When the press misses every sprite, a hotspot is checked next; with no
                    // hotspot, a walk is queued unless the first restriction forbids it, while
                    // walking is set in either case.
                    pathSlot = BubbleHints.getInstance().hitTest(this.targetX, this.targetY);
                    if (pathSlot < 0) {
                        if (!player.getRestrictions()[0]) {
                            startX = this.targetX;
                            startY = this.targetY;
                            moveQueued = true;
                        }
                        walking = true;
                    }
                    sceneState = 1;
                }
            } else {// 点中头像
                sceneState = 0;
            }
            // The pointer is locked on every press, so later events of other phases are refused
            // until release.
            ev.lock(true);
            lockedEvent = ev.getPhase();
        }
        // 长按事件
        if (ev.holdFired || oldEvent == 2) {
            if (moveQueued) {
                // Gives the screen position of the player's 16-pixel tile: cell (10,5) with camera
                // (64,0) becomes (96,80); the direction is taken from there toward the touch.
                int originX = (player.getCell().getX()) * 16 - Camera.getOffsetX();
                int originY = (player.getCell().getY()) * 16 - Camera.getOffsetY();
                GameControl.getInstance().dispatchCommand(pathFinder.directionOf(originX, originY, this.targetX, this.targetY),false);
                this.routing = true;
                sceneState = 2;
            }
        }

        // 移动事件
        if (ev.moved || oldEvent == 3) {
            if (moveQueued) {
                targetX = ev.currentPos[0];
                targetY = ev.currentPos[1];
                // Until routing starts, a Y sample is recorded on every fourth tick; once
                // recordSample returns true, routing begins and the sample history is cleared.
                if (!routing
                        && TextUtil.ticks % 4 == 1
                        && pathFinder
                                .recordSample(this.targetY)) {
                    this.routing = true;
                    pathFinder.resetHistory();
                }

                if (routing) {

                    int originX = (player.getCell().getX()) * 16 - Camera.getOffsetX();
                    int originY = (player.getCell().getY()) * 16 - Camera.getOffsetY();
                    GameControl.getInstance().dispatchCommand(pathFinder.directionOf(originX, originY, this.targetX, this.targetY),false);
                }
                sceneState = 3;
            }
        }

        // 点击弹起事件
        if (ev.tapped) {
            // Map press released: the queued walk is started, or a hotspot is entered if press and
            // release hit the same one.
            if (sceneState == 1) {
                if (moveQueued) {
                    // 移动逻辑
                    player.pathNodes.removeAllElements();
                    player.setAutoRouting(false);
                    short startCol = player.getCell().getX();
                    short startRow = player.getCell().getY();
                    // The press position is converted to a map tile: screen (100,50) with camera
                    // (32,16) gives tile (8,4). If the player already stands on that tile, the
                    // marker is cleared instead of moving.
                    short endCol = (short) ((startX + Camera.getOffsetX()) / 16);
                    short endRow = (short) ((startY + Camera.getOffsetY()) / 16);
                    boolean canMove = ((Math.abs(startCol - endCol) < 1 && Math
                            .abs(startRow - endRow) < 1) == false);
                    if (canMove) {
                        if (AutoRouteController.getInstance().moveAlongPath(startCol, startRow, endCol,
                                endRow, (short) 0)) {
                            // The marker is stored in map coordinates only when a path was found,
                            // and any running auto-fight is stopped.
                            touchPoint[0] = startX + Camera.getOffsetX();
                            touchPoint[1] = startY + Camera.getOffsetY();
                            if (ActionController.getMapScene().autoFight != null) {
                                ActionController.getMapScene().autoFight.stop();
                            }
                        }
                    } else {
                        touchPoint[0] = -1;
                        touchPoint[1] = -1;

                    }
                } else if (pathSlot >= 0
                        && pathSlot == BubbleHints.getInstance().hitTest(ev.holdPos[0], ev.holdPos[1])) {
                    // 按下与弹起落在同一热点时，随机选择一个目的地跳转
                    BubbleHints hotspots = BubbleHints.getInstance();
                    Music.getInstance().play(0);
                    ShortPoint[] destinations = hotspots.getTiles()[pathSlot];
                    // One of the hotspot's destinations is picked at random and navigated to, with
                    // the current map id passed negated.
                    ShortPoint dest = destinations[TextUtil.randomInt(destinations.length)];
                    UiHelper.startNavigation((short) -GameLoop.getContext().getMapId(),
                            dest.getOffsetX(), dest.getOffsetY(), hotspots.getNames()[pathSlot], null);
                }
            } else if (sceneState == 0) {
                // The release point is tested again: the player portrait switches to mode 1 and
                // targets sprite 0, and the target portrait attacks if a target exists.
                short x = ev.holdPos[0];
                short y = ev.holdPos[1];
                byte zone = zoneAt(x, y);
                if (zone == 5) {
                    MapHud.mode = 1;
                    AutoRouteController.getInstance().trySetTarget((Actor) GameLoop
                            .getContext().getSprites().elementAt(0));
                } else if (zone == 6) {
                    if (player.getTargetId() >= 0) {
                        GameControl.getInstance().attackTarget(false);
                    }
                }
            } else {
                // After a hold or drag ends, direction routing stops and the sample history is
                // cleared.
                if (routing) {
                    routing = false;

                    pathFinder.resetHistory();
                }
            }
            // Every release unlocks the pointer and clears the press state, whichever branch ran.
            lockedEvent = -1;
            resetSelection();
        }
        return true;
    }

    /**
     * 确定点击区域类型
     */
    private byte zoneAt(int x, int y) {
        // Bounds are exclusive and the left zone is tested first; since it starts at 0, x = 0 is
        // never inside it.
        if (x > leftZone.getX()
                && x < leftZone.getX() + leftZone.getW()) {
            if (y > leftZone
                    .getY()
                    && y < leftZone
                            .getY()
                            + leftZone
                                    .getH()) {
                return 5;
            }
        }
        if (x > targetZone
                .getX()
                && x < targetZone
                        .getX()
                        + targetZone
                                .getW()) {
            if (y > targetZone
                    .getY()
                    && y < targetZone
                            .getY()
                            + targetZone
                                    .getH()) {
                return 6;
            }
        }
        return -1;
    }

    /**
     * 绘制状态图标
     */
    private void drawUnitIcons(Graphics g, BattleSprite trp2, int px, int py, byte flag) {
        int cnt = trp2.getEffectCount(flag);
        int w = 20; // 每个图标宽度
        int spacing = 20; // 图标间距

        // 计算可用空间和最多可显示的图标数量
        int availableSpace = this.leftX - w;
        // Example: with leftX 120, the available space is 100 and the row holds 11 icons. Fifteen
        // effects are cut to 11 at spacing 10; eight effects exceed 120/20 = 6, so the spacing
        // becomes 100/7 = 14.
        int iconsPerRow = availableSpace / 10 + 1;

        // 如果图标太多，使用更紧凑的布局
        if (cnt > iconsPerRow) {
            spacing = 10;
            cnt = iconsPerRow;
        } else if (cnt > this.leftX / 20) {
            spacing = availableSpace / (cnt - 1);
        }

        // 绘制图标
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        int m = 0;
        // Starts at the rightmost slot and steps left, so effect 0 ends up at the original px.
        px += spacing * (cnt - 1); // 从右向左绘制

        for (byte i = (byte) (cnt - 1); i >= 0; i--) {
            ItemEntry eq = trp2.getEffect(i, flag);
            // The effect's level doubles as the image index; null entries and levels of 0 or less
            // leave a gap.
            if (eq != null && eq.level > 0) {
                Image img = ImageBank.getItemImage(eq.level);
                g.drawImage(img, px, py, 0);

                // 数量大于1时显示数量
                if (eq.slot > 1) {
                    m = eq.slot;
                    UiHelper.drawSmallNumbers(g, m, px + 20, py);
                }
                // 显示剩余秒数
                UiHelper.drawCountdown(g, (eq.duration + 999) / 1000,
                        px + 20, py + 19);
            }
            px -= spacing;
        }
    }

    /**
     * 绘制进度条
     */
    private static void drawBar(Graphics g, Image img, int x, int y, int cur, int max, boolean leftSide) {
        // Nothing is drawn when either value is zero or negative.
        if (cur <= 0 || max <= 0) {
            return;
        }
        int w = img.getWidth();
        int h = img.getHeight();

        // 大数值压缩（数值较大时缩小一千倍，否则超过十万时缩小一百倍）
        int largeNumberCheck = cur / 100000;
        if (largeNumberCheck > 10) {
            cur /= 1000;
            max /= 1000;
        } else if (largeNumberCheck > 0) {
            cur /= 100;
            max /= 100;
        }

        // 计算要显示的宽度
        int tw = w * cur / max;

        // 确保不超过最大宽度
        if (tw >= w) {
            tw = w;
        }

        // 根据方向绘制进度条
        if (leftSide) {
            TextUtil.drawRegion(g, img, 0, 0, tw, h, 0, x, y, 0);
            return;
        }
        // The right-side bar is shifted by the unfilled width, so it stays flush with its right
        // edge and shrinks leftward.
        TextUtil.drawRegion(g, img, 0, 0, tw, h, 2, x + (w - tw), y, 0);
    }

    /**
     * 绘制右侧头像高亮，并清理已选中的悬停目标
     */
    private void drawTimers(Graphics g, int x, int y) {
        // 右侧头像按下高亮
        if (slotTicks[1] > 0) {
            // The highlight is drawn 2 pixels left of the panel, matching targetZone's offset.
            drawBuffTick(g, x - 2, 3, false);
        }
        // 计数满一轮后清除悬停目标
        if (this.hoverTarget != null && pendingResult == 0) {
            if (blinkCount % 10 == 0) {
                blinkCount = 1;
            } else {
                blinkCount++;
            }
            if (blinkCount == 1) {
                this.hoverTarget = null;
            }
            pendingAction = -1;
        }

    }

    /**
     * 绘制目标单位的信息控制面板
     */
    private void drawTargetInfo(Graphics g, int px, int py) {
        // Index 0 and out-of-range indexes draw nothing; a moveable sprite is drawn as a battle
        // unit, and other sprites only when their kind is 0 or 5.
        short actionSlot = player.getTargetId();
        if (actionSlot > 0) {
            if (actionSlot >= GameLoop.getContext().getSprites().size()) {
                return;
            }
            Actor trp2 = (Actor) GameLoop
                    .getContext().getSprites().elementAt(actionSlot);
            if (trp2.isMoveable()) {
                BattleSprite unit = (BattleSprite) GameLoop
                        .getContext().getSprites().elementAt(actionSlot);
                String name = unit.name;
                int nameColor = 0xFF0000;
                boolean isMonster = false;
                // Kinds 1 and 2 are treated as monsters: a tier name is appended in parentheses, a
                // "Lv" prefix is added and a 9x9 tier icon is drawn.
                if (unit.map.getKind() == 2
                        || unit.map.getKind() == 1) {
                    isMonster = true;
                    if (((MonsterSprite) unit).getTierName() != null) {
                        name = new StringBuffer(String
                                .valueOf(name)).append("(")
                                .append(((MonsterSprite) unit).getTierName()).append(
                                        ")").toString();
                    }
                }
                // Group 0 names are drawn in red and all others in green.
                if (unit.group == 0) {
                    nameColor = 0xFF0000;
                } else {
                    nameColor = 0xDE00;
                }
                if (isMonster) {
                    name = new StringBuffer("Lv").append(((MonsterSprite) unit).level)
                            .append(" ").append(name).toString();
                    if (((MonsterSprite) unit).getTierIcon() != null) {
                        TextUtil.drawRegion(g, ((MonsterSprite) unit).getTierIcon(),
                                0, 0, 9, 9, 0, px, 5, 36);
                    }
                }
                if (unit.map.getKind() == 3) {
                    name = new StringBuffer("Lv").append(((Card) unit).level).append(
                            " ").append(name).toString();
                }

                // The target's icons use the right-column positions that paint stored in
                // panelBounds.
                drawUnitIcons(g, unit, panelBounds[0], panelBounds[1], (byte) 1);
                drawUnitIcons(g, unit, panelBounds[2], panelBounds[3], (byte) 0);

                UiHelper
                        .drawShadowText(g, name, px + this.portrait
                                .getWidth() / 2,
                                5 + this.portrait.getHeight() + 2, nameColor, 0x0000,
                                Graphics.TOP | Graphics.HCENTER);
                TextUtil.drawRegion(g, this.portrait, 0, 0,
                        this.portrait.getWidth(), this.portrait
                                .getHeight(), 2, px, 5, 0);
                drawBar(g, this.hpBar, px + 11, 8, unit.getHp(),
                        unit.getMaxHp(), false);
                drawBar(g, this.mpBar, px + 11, 19, unit.getMp(),
                        (unit.getMaxMp() == 0) ? 100 : unit.getMaxMp(), false);
            } else {
                if (((Actor) GameLoop
                        .getContext().getSprites().elementAt(
                                actionSlot)).map.getKind() == 0) {
                    NpcSprite npc = (NpcSprite) GameLoop
                            .getContext().getSprites().elementAt(actionSlot);
                    String n = npc.name;

                    UiHelper.drawShadowText(g, n,
                            px + this.portrait.getWidth() / 2,
                            5 + this.portrait.getHeight() + 2,
                            0xFFEF3B, 0x530606,
                            Graphics.TOP | Graphics.HCENTER);
                    TextUtil.drawRegion(g, this.portrait, 0, 0,
                            this.portrait.getWidth(),
                            this.portrait.getHeight(), 2, px, 5, 0);
                    // Passing 1 of 1 draws both bars full, since these sprites have no stat values
                    // here.
                    drawBar(g, this.hpBar, px + 11, 8, 1, 1, false);
                    drawBar(g, this.mpBar, px + 11, 19, 1, 1, false);

                } else if (((Actor) GameLoop
                        .getContext().getSprites().elementAt(
                                actionSlot)).map.getKind() == 5) {

                    Actor petActor = (Actor) GameLoop
                            .getContext().getSprites().elementAt(actionSlot);
                    String n = petActor.name;
                    UiHelper.drawShadowText(g, n,
                            px + this.portrait.getWidth() / 2,
                            5 + this.portrait.getHeight() + 2,
                            0xFFEF3B, 0x530606,
                            Graphics.TOP | Graphics.HCENTER);
                    TextUtil.drawRegion(g, this.portrait, 0, 0,
                            this.portrait.getWidth(),
                            this.portrait.getHeight(), 2, px, 5, 0);
                    drawBar(g, this.hpBar, px + 11, 8, 1, 1, false);
                    drawBar(g, this.mpBar, px + 11, 19, 1, 1, false);
                }
            }
        }
    }

    /**
     * 绘制头像按下高亮
     */
    private void drawBuffTick(Graphics g, int x, int y, boolean leftSide) {
        // Slot 0 is the left portrait and slot 1 the right.
        byte flag = (byte) (leftSide ? 0 : 1);
        if (this.slotActive[flag]) {
            this.slotTicks[flag] = 1;
        } else {
            // After release, the counter advances on frames where TextUtil.ticks is a multiple of
            // 3; the icon shows while it is 1 to 3, then the counter becomes -1 and paint stops
            // calling here.
            if (TextUtil.ticks % 3 == 0) {
                this.slotTicks[flag] += 1;
            }
        }
        if (this.slotTicks[flag] > 0 && this.slotTicks[flag] <= 3) {
            if (leftSide) {
                TextUtil.drawRegion(g, this.buffIcon, 0, 0,
                        this.buffIcon.getWidth(),
                        this.buffIcon.getHeight(), 0, x, y, 0);
            } else {
                TextUtil.drawRegion(g, this.buffIcon, 0, 0,
                        this.buffIcon.getWidth(),
                        this.buffIcon.getHeight(), 2, x, y, 0);
            }
        } else {
            this.slotTicks[flag] = -1;
        }
    }

    // ==================== 单例访问方法 ====================
    /**
     * 获取MapHud单例实例
     * 
     * @return MapHud实例
     */
    public static MapHud getInstance() {
        // The instance is created lazily, but player is refreshed on every call.
        if (instance == null) {
            instance = new MapHud();
        }
        player = GameContext.getInstance();
        return instance;
    }

    // ==================== 空实现的渲染方法 ====================

    /**
     * 项目渲染 (未使用)
     */
    public final void drawItem(Graphics g, short x, short y, short width, short height, int[] colorChanger) {

    }

    /**
     * 扩展项目渲染 (未使用)
     */
    public final void drawItemExt(Graphics g, short x, short y, short width, short height,
                                  short srcX, short srcY, int[] colorChanger) {
    }

    /**
     * 文本项目渲染 (未使用)
     */
    public final void drawTextBlock(Graphics g, String[] strArr, short x,
            short y, short width, short height, short offsetX,
            short offsetY, int color, int borderColor, int i, int sp,
            int[] rootStr) {

    }
}
