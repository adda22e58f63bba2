/*
 * Drives the in-game screen. Each frame it advances sprites, eases the camera toward the hero and
 * paints the world with its overlays. It turns key presses and shortcut slots into movement,
 * targeting and skill use, and applies server packets to the game state. Most state lives outside
 * the class: the GameContext singleton, the inherited sprite manager and map scene, and several
 * static panels, so most methods read and write those shared objects rather than fields of their
 * own. Packets enter through onPacket, which handles a first set of message types and passes the
 * rest to onOtherPacket. onOtherPacket in turn hands anything it does not fully consume to the map
 * scene's own onPacket.
 */
package com.evrabex.king.Control;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.Navigator;
import unnamed.NetSender;
import unnamed.BattleSprite;
import unnamed.StatTablePanel;
import unnamed.MailScreen;
import unnamed.SettingFlags;
import unnamed.TaskAcceptPanel;
import unnamed.Log;
import unnamed.SessionState;
import unnamed.AnimationData;
import unnamed.GameConfig;
import unnamed.InfoTabPanel;
import unnamed.ActionData;
import unnamed.Camera;
import unnamed.ChatPanel;
import unnamed.PanelRegistry;
import unnamed.TaskOwner;
import unnamed.SkillSlot;
import unnamed.CardPanel;
import unnamed.ImageBank;
import unnamed.PointerState;
import unnamed.ItemData;
import unnamed.PurchaseScreen;
import unnamed.UiHelper;
import unnamed.BarConfig;
import unnamed.SignUpPanel;
import unnamed.ItemTradeScreen;
import unnamed.SlotGroup;
import unnamed.ItemInfo2;
import unnamed.ReviveView;
import unnamed.ReviveMenu;
import unnamed.Card;
import unnamed.ChatInputBox;
import unnamed.ChatScreen;
import unnamed.PacketReader;
import unnamed.CountdownPanel;
import unnamed.AutoFightSettings;
import unnamed.ClassInfo;
import unnamed.MenuScreen;
import unnamed.Sprite;
import unnamed.ActivityGuideScreen;
import unnamed.TextUtil;
import unnamed.MessageCountdown;
import unnamed.MapCell;
import unnamed.TeamRoster;
import unnamed.SpriteManager;
import unnamed.GameContext;
import unnamed.PacketDecoder;
import unnamed.PlayerTradeScreen;
import unnamed.MessageDialog;
import unnamed.ShortcutEntry;
import unnamed.CountdownPanel;
import unnamed.EquipScreen;
import unnamed.MonsterSprite;
import unnamed.DialogCallback;
import unnamed.SpriteData;
import unnamed.ObjectCache;
import unnamed.ObjectId;
import unnamed.ShopPacket;
import unnamed.LoginScreen2;
import unnamed.TimedHintPanel;
import unnamed.AutoFollow;
import unnamed.Actor;
import unnamed.Stats;
import unnamed.InviteDialog;
import unnamed.NamedRef;
import unnamed.SkillCastData;
import unnamed.BattleEvents;

/**
 * The class keeps a static handle to the most recent instance. It also acts as the DialogCallback
 * given to the ReviveMenu dialogs it pushes, but both callback methods are empty, so those dialogs
 * report nothing back here. spriteManager, mapScene, bubbleHints, currentState and dirty are
 * inherited fields, not declared in this class.
 */
public final class GameControl extends ActionController implements DialogCallback {

    /**
     * Created in reload and drawn just before the battle overlay in paint. Packets 23040 and 23041
     * reach it only when it is non-null, so any that arrive before reload are dropped.
     */
    private CardPanel effects;
    /**
     * Painted on top of every other layer and fed packets 23296 to 23299. Like effects it stays
     * null until reload, and paint returns early while it is null.
     */
    private TimedHintPanel battleOverlay;

    /**
     * Written by the constructor and set back to null by onPause, so getInstance returns null
     * between a pause and the next construction.
     */
    private static GameControl instance;

    public static boolean[] flags = new boolean[10];

    /**
     * Counts ticks that ran with a sprite manager. It is reset to 0 as soon as it passes 200, so
     * its value stays between 0 and 200.
     */
    private int tickCount = 0;
    /**
     * Attack progress taken from packet 14472; -1 hides the bar. paint draws it against a full
     * value of 1000, and the retreat path in attackTarget sets it back to -1.
     */
    private int attackCountdown = -1;
    /**
     * Value from packet 14473, drawn against a full value of 100. It shows only while
     * attackCountdown is negative, because both bars use the same screen spot.
     */
    private int defendCountdown = -1;

    /**
     * Package-private constructor. The map scene's session is reset before the instance is
     * published. Saved auto-fight slots are loaded only when the hero is auto-fighting and the
     * settings object exists.
     */
    GameControl() {
        super();
        getMapScene().resetSession();
        instance = this;
        if (GameContext.getInstance().isAutoFighting() && AutoFightSettings.getInstance() != null) {
            AutoFightSettings.getInstance().loadSlots();
        }
    }

    /**
     * Runs one tick before placing the hero, so sprites and camera reflect current state, then
     * flushes queued sprite events. The effect and battle overlay panels are built here rather
     * than in the constructor, so packets routed to them are ignored until reload has run. The
     * session channel is set to 400 at the same time.
     */
    public final void reload() {
        tick();
        spriteManager.placeHeroOnMap();
        spriteManager.flushPendingEvents();
        effects = new CardPanel();
        SessionState.getInstance().setChannel(400);
        battleOverlay = new TimedHintPanel();
    }

    public static GameControl getInstance() {
        return instance;
    }

    /**
     * Frame update. With a sprite manager present it updates sprites, eases the camera toward the
     * hero and clamps it to the map, ticks sprites, rebuilds the target list on every tenth global
     * tick and refreshes shortcuts. The map scene and any auto-fight helper tick afterwards
     * whether or not a sprite manager exists.
     */
    public final void tick() {
        if (spriteManager != null) {
            spriteManager.updateSprites();
            spriteManager.updateSpritePositions();
            spriteManager.updateTargetHighlight();
            short v2 = GameContext.getInstance().posX;
            GameLoop.getContext();
            int left = Camera.getOffsetX();
            GameLoop.getContext();
            // Horizontal distance from the view centre to the hero. Example: hero x 400, camera
            // offset 100 and view width 240 give 400 - (100 + 120) = 180.
            int i2 = v2 - (left + Camera.getViewWidth() / 2);
            short w2 = GameContext.getInstance().posY;
            GameLoop.getContext();
            int top = Camera.getOffsetY();
            GameLoop.getContext();
            int i3 = w2 - (top + Camera.getViewHeight() / 2);
            SpriteManager manager = spriteManager;
            // Shifting right by 2 moves the camera a quarter of the remaining distance each tick,
            // which gives an easing motion. The shift rounds toward negative infinity, so -5
            // becomes -2; in the example above 180 becomes a step of 45.
            int i4 = i2 >> 2;
            int i5 = i3 >> 2;
            // Map width and height times 16 form the right and bottom limits for the camera. The
            // height limit gets 4 extra.
            int i6 = manager.map.width << 4;
            int i7 = (manager.map.height << 4) + 4;
            // Keeps the view inside the right edge. With map width 20 the limit is 320, and a view
            // of 240 allows a largest offset of 80. Offset 100 plus step 45 would pass that, so
            // the step becomes 80 - 100 = -20.
            if (Camera.getOffsetX() + i4 > i6 - Camera.getViewWidth()) {
                i4 = (i6 - Camera.getViewWidth()) - Camera.getOffsetX();
            } else if (Camera.getOffsetX() + i4 < 0) {
                i4 = (0 - Camera.getOffsetX());
            }
            // Same clamp vertically, using the padded height limit and the view height.
            if (Camera.getOffsetY() + i5 > i7 - Camera.getViewHeight()) {
                i5 = (i7 - Camera.getViewHeight()) - Camera.getOffsetY();
            } else if (Camera.getOffsetY() + i5 < 0) {
                i5 = (0 - Camera.getOffsetY());
            }
            manager.map.moveView(i4, i5);
            spriteManager.tickSprites();
            // Target collection runs only when TextUtil.ticks is a multiple of 10, not on every
            // tick.
            if (TextUtil.ticks % 10 == 0)
                spriteManager.collectTargets();
            tickCount++;
            // Wraps the counter after 201 increments so it cannot grow without bound.
            if (tickCount > 200) {
                tickCount = 0;
            }
            spriteManager.updateShortcuts();
        }
        if (mapScene != null) {
            mapScene.tick();
        }
        // autoFight is read through the static scene getter, separately from the null check on the
        // inherited mapScene above.
        if (ActionController.getMapScene().autoFight != null) {
            ActionController.getMapScene().autoFight.update();
        }
    }

    /**
     * Paints in a fixed order so later layers cover earlier ones: sprites, one countdown bar, the
     * hint text, the auto-fight overlay, the map scene UI, effects, then the battle overlay. An
     * OutOfMemoryError unloads every cached object; any other exception is printed. In both cases
     * the remaining layers of that frame are skipped.
     */
    public final void paint(Graphics g2) {
        try {
            if (spriteManager != null) {
                spriteManager.render(g2);
            }
            // The attack bar wins when both counters are set. The defend bar appears only while
            // attackCountdown is negative.
            if (attackCountdown >= 0) {
                // The clip is widened to the full screen before each overlay so that a clip left
                // by earlier drawing cannot cut it off.
                g2.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                // The bar sits 110 px in from the right edge and 20 px below mid-height, 60 wide.
                // An attackCountdown of 250 out of 1000 fills a quarter of it. The last argument
                // is 0 here and 1 for the defend bar.
                UiHelper.drawRatioBar(g2, GameConfig.screenWidth - 110, GameConfig.screenHeight / 2 + 20, 60, attackCountdown, 1000, 0);
            } else {
                if (defendCountdown >= 0) {
                    g2.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    UiHelper.drawRatioBar(g2, GameConfig.screenWidth - 110, GameConfig.screenHeight / 2 + 20, 60, defendCountdown, 100, 1);
                }
            }
            // Centres the hint name horizontally. A screen width of 240 and a text width of 80
            // give x = (160 >> 1) + 1 = 81, drawn at y 51 with a shadow.
            if (bubbleHints.isInside()) {
                g2.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                UiHelper.drawShadowText(g2, bubbleHints.getName(), ((GameConfig.screenWidth - TextUtil.font.stringWidth(bubbleHints.getName())) >> 1) + 1, 51, 56832, 0, 20);
            }
            if (ActionController.getMapScene().autoFight != null) {
                ActionController.getMapScene().autoFight.paint(g2);
            }
            if (mapScene != null) {
                // BarConfig.state acts as a frame counter: any non-zero action state resets it to
                // 0, and each frame with action state 0 adds one. Unless BarConfig.enabled is set,
                // the map scene UI paints only once the count exceeds 5. That happens on the
                // seventh consecutive frame with action state 0: frames one to six raise it from 0
                // to 6.
                if (GameContext.getInstance().getActionState() != 0) {
                    BarConfig.state = 0;
                }
                if (BarConfig.enabled || BarConfig.state > 5) {
                    mapScene.paint(g2);
                } else if (GameContext.getInstance().getActionState() == 0) {
                    BarConfig.state++;
                }
            }
            if (effects != null) {
                effects.draw(g2);
            }
            if (battleOverlay == null) {
                return;
            }
            battleOverlay.paint(g2);
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
            ObjectCache.getInstance().unloadAll();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Every key except -1 and -1000 goes to the map scene first. World handling then stops if this
     * controller or the scene is not in state 0, a clock text is shown, a dialog panel is queued,
     * the action state is 56, or a transfer is under way. Direction keys are consumed by
     * dispatchCommand, -1 and -1000 stop the hero, and 5 attacks.
     */
    public final void onKey(int keyCode) {
        if ((mapScene != null) && (keyCode != -1) && (keyCode != -1000)) {
            mapScene.onKey(keyCode);
        }
        // Any open state, clock text or queued dialog takes the key for itself. The world only
        // reacts when nothing is on top.
        if ((currentState != 0) || (mapScene.currentState != 0) || (MapScene.getClockText() != null) || (mapScene.dialogQueue.panels.size() > 0)) {
            return;
        }
        // Action state 56 and the transferring flag set by retreat both freeze world input.
        if ((GameContext.getInstance().getActionState() == 56) || GameContext.getInstance().isTransferring()) {
            return;
        }
        // Codes 0 to 3 return true here, so they never reach the switch below.
        if (dispatchCommand(keyCode, true)) {
            return;
        }
        switch (keyCode) {
            case -1000:
            case -1:
                // A stop key is ignored while auto-routing, so it cannot interrupt an automatic
                // path.
                if ((GameContext.getInstance().isAutoRouting())) {
                    return;
                }
                // Sprite 0 is treated as the hero and cast to GameContext. It is told to stop only
                // if it is moving.
                if (((GameContext) spriteManager.getSprite(0)).isMoving()) {
                    ((GameContext) spriteManager.getSprite(0)).stopMoving();
                }
                break;
            case 5:
                // Passing true enables the retreat path in attackTarget when bubbleHints reports
                // isInside.
                attackTarget(true);
                return;
            default:
        }
    }

    /**
     * Clears the target cursor unless auto-targeting keeps it. It then moves to the next target,
     * facing it when one was found, ends chasing and switches the view with -1.
     */
    public final void cancelAction(byte dir) {
        if (!(GameContext.getInstance().autoTarget)) {
            GameContext.getInstance().setTargetCursor((short) -1);
        }
        if (spriteManager.selectNextTarget()) {
            spriteManager.faceTarget();
        }
        GameContext.getInstance().setChasing(false);
        GameLoop.getInstance().switchView(-1);
    }

    /**
     * Resolves what an attack request means for the current target. A call with flag true while
     * bubbleHints is inside and no auto-route is running retreats instead. Otherwise the target
     * type and the target actor's kind decide between routing toward it, selecting it through the
     * scene, and arming the basic attack. With no target but auto-targets available it picks one
     * first; with nothing at all it shows a message.
     */
    public final void attackTarget(boolean flag) {
        // Any attack request ends navigation and unblocks the scene first, so a route toward a map
        // point cannot run alongside the attack.
        if (GameContext.getInstance().isNavigating()) {
            MapScene.setBlocked(false);
            GameContext.getInstance().setNavigating(false);
        }

        // Both countdown bars are cleared before retreat, so they disappear on the next paint.
        if (flag && bubbleHints.isInside() && !GameContext.getInstance().isAutoRouting()) {
            attackCountdown = -1;
            defendCountdown = -1;
            retreat();
        } else if (GameContext.getInstance().getTargetType() == 1) {
            if (spriteManager.getSprite(GameContext.getInstance().targetId).map.getKind() == 0) {
                GameContext.getInstance().setAutoRouting(true);
                GameContext.getInstance().setAttackRange((short) 48);
            } else if (spriteManager.getSprite(GameContext.getInstance().targetId).map.getKind() == 3) {
                mapScene.selectTarget(GameContext.getInstance().targetId);
            } else if (spriteManager.getSprite(GameContext.getInstance().targetId).map.getKind() == 5) {
                if (GameContext.getInstance().gatherTimer <= 0) {
                    GameContext.getInstance().setAutoRouting(true);
                    GameContext.getInstance().setAttackRange((short) 48);
                }
            }
        } else if ((GameContext.getInstance().getTargetType() == 0) && (GameContext.getInstance().targetId >= 0)) {
            BattleSprite s2;
            // A land-based target under PvP protection ends the request with nothing changed.
            if (((s2 = (BattleSprite) spriteManager.getSprite(GameContext.getInstance().targetId)).isLandBased()) && (SpriteManager.isPvpProtected((Card) s2))) {
                return;
            }
            // A blocked target can still be attacked when the target kind is 1 and its flag is
            // set. Otherwise the map info for it is shown instead and the request ends.
            if (spriteManager.getSprite(GameContext.getInstance().targetId).isBlocked()) {
                BattleSprite inv = (BattleSprite) spriteManager.getSprite(GameContext.getInstance().targetId);
                if (GameContext.getInstance().targetKind.getKind() != 1 || !inv.isFlagSet()) {
                    showMapInfoIfBlocked(spriteManager.getSprite(GameContext.getInstance().targetId));
                    return;
                }

            }

            if (!(GameContext.getInstance().isAutoRouting())) {
                GameContext.getInstance().setAutoRouting(true);
            }
            BattleSprite s = (BattleSprite) spriteManager.getSprite(GameContext.getInstance().targetId);
            // The flagged kind-1 case always uses action slot -5 with range 32. Any other target
            // arms slot 250 with range 32 and sets pending, but only when 250 is not already
            // armed, so a repeated request leaves pending as it is.
            if (GameContext.getInstance().targetKind.getKind() == 1 && s.isFlagSet()) {
                GameContext.getInstance().setActionSlot((short) -5);
                GameContext.getInstance().setAttackRange((short) 32);
            } else if (GameContext.getInstance().getActionSlot() != 250) {
                GameContext.getInstance().setActionSlot((short) 250);
                GameContext.getInstance().setAttackRange((short) 32);
                GameContext.getInstance().pending = true;
            }
        } else if ((GameContext.getInstance().getAutoCount() > 0) && (GameContext.getInstance().getTargetType() == -1)) {
            GameContext.getInstance().setTargetCursor((short) -1);
            spriteManager.collectTargets();
            spriteManager.selectNextTarget();
            if (spriteManager.getSprite(GameContext.getInstance().targetId).isBlocked()) {
                showMapInfoIfBlocked(spriteManager.getSprite(GameContext.getInstance().targetId));
                return;
            }
            if (!(GameContext.getInstance().isAutoRouting())) {
                GameContext.getInstance().setAutoRouting(true);
            }
            if (GameContext.getInstance().getActionSlot() != 250) {
                GameContext.getInstance().setActionSlot((short) 250);
                GameContext.getInstance().setAttackRange((short) 32);
                GameContext.getInstance().pending = true;
            }
        } else {
            PanelRegistry.getCanvas().showTopMessage("\u6ca1\u6709\u76ee\u6807");
        }
    }

    /**
     * Stops the hero, starts the sprite manager's auto route, sets the session channel to 501 and
     * marks a transfer. onKey ignores world input while transferring. In this class the flag is
     * cleared only by a non-zero status on packet 17153 or -28667.
     */
    public final void retreat() {
        GameContext.getInstance().stopMoving();
        spriteManager.startAutoRoute();
        SessionState.getInstance().setChannel(501);
        GameContext.getInstance().setTransferring(true);
    }

    /**
     * Handles the four direction codes 0 to 3 and returns true for them, false for anything else,
     * so callers know whether the key was consumed. During action state 56 direction keys are
     * swallowed without effect. Otherwise navigation ends, flag sets fast-forward, the hero turns
     * to the direction and auto-routing is switched off, so manual movement takes over.
     */
    public final boolean dispatchCommand(int keyCode, boolean flag) {
        switch (keyCode) {
            case 0:
            case 1:
            case 2:
            case 3:
                if (GameContext.getInstance().getActionState() == 56) {
                    return true;
                }
                if (GameContext.getInstance().isNavigating()) {
                    MapScene.setBlocked(false);
                    GameContext.getInstance().setNavigating(false);
                }
                GameLoop.setFastForward(flag);
                this.spriteManager.setPlayerDirection(keyCode);
                GameContext.getInstance().setAutoRouting(false);
                return true;
        }
        return false;
    }

    /**
     * Works like the type-0 branch of attackTarget but skips the blocked and PvP checks. If the
     * current target is kind 1 with its flag set, it drops that target and calls itself again.
     * This relies on clearTarget leaving no type-0 target with a non-negative id; otherwise the
     * call would repeat. Without a target it selects the next living one when auto-targets exist.
     */
    public final void autoAttack() {
        if (GameContext.getInstance().isNavigating()) {
            MapScene.setBlocked(false);
            GameContext.getInstance().setNavigating(false);
        }
        if ((GameContext.getInstance().getTargetType() == 0) && (GameContext.getInstance().targetId >= 0)) {
            BattleSprite target = (BattleSprite) spriteManager.getSprite(GameContext.getInstance().targetId);
            if (GameContext.getInstance().targetKind.getKind() == 1 && target.isFlagSet()) {
                target.pendingState = -1;
                GameContext.getInstance().clearTarget();
                autoAttack();
                return;
            }

            if (!(GameContext.getInstance().isAutoRouting())) {
                GameContext.getInstance().setAutoRouting(true);
            }
            // Only the first arming sets pending. A later call while slot 250 is already armed
            // changes nothing here.
            if (GameContext.getInstance().getActionSlot() != 250) {
                GameContext.getInstance().setActionSlot((short) 250);
                GameContext.getInstance().setAttackRange((short) 32);
                GameContext.getInstance().pending = true;
            }
        } else {
            if (GameContext.getInstance().getAutoCount() > 0) {
                selectNextLiving();
            } else {
                PanelRegistry.getCanvas().showTopMessage("\u6ca1\u6709\u76ee\u6807");
            }
        }
    }

    /**
     * Rebuilds the target list, selects the next living target and arms the basic attack in slot
     * 250 with range 32. pending is set only when slot 250 was not armed yet. Unlike attackTarget,
     * it does not check whether the chosen target is blocked.
     */
    public final void selectNextLiving() {
        GameContext.getInstance().setTargetCursor((short) -1);
        spriteManager.collectTargets();
        spriteManager.selectNextLivingTarget();
        if (!(GameContext.getInstance().isAutoRouting())) {
            GameContext.getInstance().setAutoRouting(true);
        }
        if (GameContext.getInstance().getActionSlot() != 250) {
            GameContext.getInstance().setActionSlot((short) 250);
            GameContext.getInstance().setAttackRange((short) 32);
            GameContext.getInstance().pending = true;
        }
    }

    /**
     * Same arming steps as selectNextLiving, but the target is chosen by selectNextOfKind with the
     * given byte.
     */
    public final void selectByIndex(byte skillIndex) {
        GameContext.getInstance().setTargetCursor((short) -1);
        spriteManager.collectTargets();
        spriteManager.selectNextOfKind(skillIndex);
        if (!GameContext.getInstance().isAutoRouting()) {
            GameContext.getInstance().setAutoRouting(true);
        }
        if (GameContext.getInstance().getActionSlot() != 250) {
            GameContext.getInstance().setActionSlot((short) 250);
            GameContext.getInstance().setAttackRange((short) 32);
            GameContext.getInstance().pending = true;
        }
    }

    /**
     * Repeats the isBlocked check itself, so calling it for an unblocked actor shows nothing. Both
     * callers in this class have already checked.
     */
    private static void showMapInfoIfBlocked(Actor actor) {
        if (actor.isBlocked()) {
            Navigator.showMapInfo(actor.map);
        }
    }

    /**
     * Runs the shortcut in slot s and returns true when an action was started or queued. The int
     * is narrowed to a byte, so 300 becomes 44, and an empty slot returns false. Priority-0
     * entries need both timers idle or are queued. Priorities 1 and 2 cast through GameContext.
     * Priority 3 entries are menu commands chosen by zOrder, and other priorities do nothing.
     */
    public final boolean useItemSlot(boolean flag, int s) {
        byte slotId = (byte) s;
        if (GameContext.getInstance().getShortcut(slotId) == null) {
            return false;
        }
        // && binds tighter than ||, so the branch runs when both timers are idle or when the
        // entry's priority is not 0. Only a priority-0 entry with a running timer falls to the
        // queueing code at the end.
        if (GameContext.getInstance().castTimer <= 0 && GameContext.getInstance().actionTimer <= 0 || GameContext.getInstance().getShortcut(slotId).priority != 0) {
            if (GameContext.getInstance().getShortcut(slotId).priority == 0) {
                // Restriction index 2 blocks priority-0 entries and shows status effect name 2.
                if (GameContext.getInstance().getRestrictions()[2]) {
                    PanelRegistry.getCanvas().showTopMessage(GameConfig.statusEffectNames[2]);
                    return false;
                }
                spriteManager.useSkill(slotId);
                return true;
            }
            // Priority 3 maps zOrder to commands. Values 1 to 4 replay direction keys 0, 2, 1 and
            // 3 through onKey, and 5 runs autoAttack. Values 6 to 15 change the scene state, with
            // 12 requiring a team of more than one and 13 a legion id. All of these return false.
            if (GameContext.getInstance().getShortcut(slotId).priority != 1 && GameContext.getInstance().getShortcut(slotId).priority != 2) {
                if (GameContext.getInstance().getShortcut(slotId).priority == 3) {
                    switch (GameContext.getInstance().getShortcut(slotId).zOrder) {
                        case 1:
                            onKey(0);
                            break;
                        case 2:
                            onKey(2);
                            break;
                        case 3:
                            onKey(1);
                            break;
                        case 4:
                            onKey(3);
                            break;
                        case 5:
                            autoAttack();
                            break;
                        case 6:
                            mapScene.changeTo(12);
                            break;
                        case 7:
                            mapScene.changeTo(13);
                            break;
                        case 8:
                            mapScene.changeTo(21);
                            break;
                        case 9:
                            mapScene.changeTo(14);
                            break;
                        case 10:
                            mapScene.changeTo(40);
                            break;
                        case 11:
                            mapScene.changeTo(63);
                            break;
                        case 12:
                            if ((GameContext.getInstance().getTeam() != null) && (GameContext.getInstance().getTeam().getCount() > 1)) {
                                mapScene.changeTo(58);
                            } else {
                                PanelRegistry.getCanvas().showMessage("\u4f60\u8fd8\u6ca1\u6709\u961f\u4f0d");
                            }
                            break;
                        case 13:
                            if (GameContext.getInstance().legion.id == null) {
                                PanelRegistry.getCanvas().showMessage("\u4f60\u6ca1\u6709\u52a0\u5165\u519b\u56e2");
                            } else {
                                mapScene.changeTo(34);
                            }
                            break;
                        case 14:
                            mapScene.changeTo(43);
                            break;
                        case 15:
                            // The scene is paused before it changes to state 5.
                            mapScene.paused = true;
                            mapScene.changeTo(5);
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
            // Priorities 1 and 2 are blocked by restriction index 4 instead.
            if (GameContext.getInstance().getRestrictions()[4]) {
                PanelRegistry.getCanvas().showTopMessage(GameConfig.statusEffectNames[4]);
                return false;
            }
            // The entry, cast to Stats, can be used when its getPosX() is zero or less and it is
            // visible, or whenever it is not visible. A visible entry with a positive value gets
            // the not-ready message.
            if ((((Stats) GameContext.getInstance().getShortcut(slotId)).getPosX() <= 0) && (GameContext.getInstance().getShortcut(slotId).isVisible())) {
                GameContext.getInstance().castSkill(slotId);
                return true;
            } else if (!GameContext.getInstance().getShortcut(slotId).isVisible()) {
                GameContext.getInstance().castSkill(slotId);
                return true;
            }
            PanelRegistry.getCanvas().showTopMessage("\u7269\u54c1\u8fd8\u6ca1\u6709\u51c6\u5907\u597d");
            return false;
        }
        // Busy path for priority 0: if an action slot is set, it becomes the pending skill and
        // this slot takes its place. The method returns true here even when the action slot was -1
        // and nothing was queued.
        if (GameContext.getInstance().getActionSlot() != -1) {
            GameContext.getInstance().setPendingSkill(GameContext.getInstance().getActionSlot());
            GameContext.getInstance().setActionSlot((short) slotId);
        }
        return true;
    }

    /**
     * Commits the superclass state first. When this controller is in state 0 it refreshes mapScene
     * from the static getter, so the field follows the current scene. The scene commits only when
     * marked dirty, and this controller's dirty flag is cleared last.
     */
    public final void commitState() {
        super.commitState();
        switch (currentState) {
            case 0:
                mapScene = ActionController.getMapScene();
                break;
        }
        if ((mapScene != null) && (mapScene.dirty)) {
            mapScene.commitState();
        }
        dirty = false;
    }

    /**
     * Reads a table from the packet: a name, a type byte and an entry count. Each entry is a
     * string, an int and a length-prefixed list of ints. Counts are signed bytes, so a count above
     * 127 comes out negative and the array allocation throws, which the catch in onPacket prints.
     * Example: count 2 with lengths 3 and 0 gives rows of 3 and 0 ints.
     */
    public static ActionData readActionData(PacketReader pr) {
        ActionData data = new ActionData();
        data.name = pr.readString();
        data.type = pr.readByte();
        byte size = pr.readByte();
        data.args = new String[size];
        data.values = new int[size];
        data.table = new int[size][];
        for (int i = 0; i < size; i++) {
            data.args[i] = pr.readString();
            data.values[i] = pr.readInt();
            byte bsize = pr.readByte();
            data.table[i] = new int[bsize];
            for (int j = 0; j < bsize; j++) {
                data.table[i][j] = pr.readInt();
            }
        }
        return data;
    }

    /**
     * Dispatches one server packet on its message type. Most handlers read fields in a fixed order
     * and then update GameContext, the sprite manager or the scene, or show a message chosen by
     * the packet's status byte. Unmatched types go to onOtherPacket. The whole switch sits inside
     * a catch that prints the exception with the message type in hex, so a failing packet is
     * dropped rather than stopping the caller.
     */
    public final void onPacket(PacketReader pr) {
        try {
            switch (pr.getMsgType()) {
                // Private chat result. Status 0 carries sender id, name, text and level. Other
                // statuses each map to a fixed message, and an unknown status shows a generic text
                // followed by its number.
                case -32767: {
                    byte reason = pr.getStatus();
                    if (reason == 0) {
                        int sendCid = pr.readInt();
                        String sendName = pr.readString();
                        String msg = pr.readString();
                        // Messages that AutoFollow flags as debug messages are dropped before
                        // anything is shown or recorded.
                        if (AutoFollow.isDebugMessage(msg)) {
                            return;
                        }
                        // This handler always uses this one channel value. Handler -32764 compares
                        // against the same value to record the sender history.
                        int channel = 67108864;
                        byte level = pr.readByte();
                        // The log line is built from the full channel text with its first <br>
                        // removed. The chat panel gets the raw text with true as the last
                        // argument, while -32764 passes false.
                        String show = stripFirstBr(UiHelper.buildChannelMessageFull(channel, sendCid, sendName, msg, level, true));
                        PanelRegistry.getCanvas().addLogMessage(show, UiHelper.getFlagColor(channel));
                        MapScene.addChatMessage(channel, sendCid, sendName, msg, level, true);
                        // Records the sender so the chat input box can offer them again.
                        ChatInputBox.getInstance().addHistory(sendName, sendCid);
                    } else if (reason == 1) {
                        PanelRegistry.getCanvas().showMessage("\u6ca1\u6709\u8be5\u73a9\u5bb6\u6216\u8be5\u73a9\u5bb6\u5df2\u4e0b\u7ebf");
                    } else if (reason == 2) {
                        PanelRegistry.getCanvas().showMessage("\u5bf9\u65b9\u5df2\u5c06\u4f60\u5217\u5165\u9ed1\u540d\u5355");
                    } else if (reason == 3) {
                        PanelRegistry.getCanvas().showMessage("\u65e0\u6cd5\u4e0e\u81ea\u5df1\u53d1\u8d77\u79c1\u804a");
                    } else if (reason == 4) {
                        PanelRegistry.getCanvas().showMessage("\u5bf9\u65b9\u5df2\u5173\u95ed\u79c1\u804a\u9891\u9053");
                    } else if (reason == 5) {
                        PanelRegistry.getCanvas().showMessage("\u4f60\u6ca1\u6709\u5f00\u542f\u79c1\u804a\u9891\u9053");
                    } else if (reason == 6) {
                        PanelRegistry.getCanvas().showMessage("\u8bf7\u7a0d\u540e\u518d\u53d1");
                    } else {
                        PanelRegistry.getCanvas().showMessage(new StringBuffer("\u79c1\u804a\u9519\u8bef").append(reason).toString());
                    }
                    break;
                }
                // Result of sending a channel message. Status 0 is silent and 8 carries a text
                // from the server. Any unknown status shows a generic text with its number.
                case -32765: {
                    byte reason = pr.getStatus();
                    if (reason == 0) {
                    } else if (reason == 1) {
                        PanelRegistry.getCanvas().showMessage("\u9700\u8981\u7b49\u7ea710\u7ea7\u624d\u80fd\u5728\u8be5\u9891\u9053\u53d1\u8a00");
                    } else if (reason == 2) {
                        PanelRegistry.getCanvas().showMessage("\u7f3a\u5c11\u5fc5\u8981\u7684\u9053\u5177");
                    } else if (reason == 3) {
                        PanelRegistry.getCanvas().showMessage("\u4f60\u76ee\u524d\u8fd8\u6ca1\u6709\u519b\u56e2");
                    } else if (reason == 6) {
                        PanelRegistry.getCanvas().showMessage("\u4f60\u5df2\u7ecf\u88ab\u7981\u8a00");
                    } else if (reason == 5) {
                        PanelRegistry.getCanvas().showMessage("\u4f60\u6ca1\u6709\u5f00\u542f\u8be5\u9891\u9053");
                    } else if (reason == 4) {
                        PanelRegistry.getCanvas().showMessage("\u4f60\u76ee\u524d\u8fd8\u6ca1\u6709\u961f\u4f0d");
                    } else if (reason == 7) {
                        PanelRegistry.getCanvas().showMessage("\u53d1\u9001\u901f\u5ea6\u8fc7\u5feb\uff0c\u8bf7\u7a0d\u5019\u518d\u53d1");
                    } else if (reason == 8) {
                        PanelRegistry.getCanvas().showMessage(pr.readString());
                    } else {
                        PanelRegistry.getCanvas().showMessage(new StringBuffer("\u9519\u8bef").append(reason).toString());
                    }
                    break;
                }
                // Incoming channel message. Field order is channel, sender id, level, name, text,
                // so level comes before the name here, unlike in -32767.
                case -32764: {
                    int channel = pr.readInt();
                    int sendCid = pr.readInt();
                    byte level = pr.readByte();
                    String sendName = pr.readString();
                    String msg = pr.readString();
                    // The first <br> is removed before any use, so the log, the scrolling text and
                    // chat all receive the stripped text.
                    msg = stripFirstBr(msg);
                    // On the same channel that -32767 uses, debug messages are dropped and the
                    // sender is added to history.
                    if (channel == 67108864) {
                        if (AutoFollow.isDebugMessage(msg)) {
                            return;
                        }
                        ChatInputBox.getInstance().addHistory(sendName, sendCid);
                    }
                    // Channel 16777216 scrolls across the screen instead of going to the log.
                    // Every channel still reaches the chat panel.
                    if (channel == 16777216) {
                        MapScene.showScrollingText(new StringBuffer("[").append(UiHelper.getChannelName(channel)).append("]").append(msg).toString());
                    } else {
                        String show = UiHelper.buildChannelMessage(channel, sendCid, sendName, msg, level);
                        PanelRegistry.getCanvas().addLogMessage(show, UiHelper.getFlagColor(channel));
                    }
                    MapScene.addChatMessage(channel, sendCid, sendName, msg, level, false);
                    break;
                }
                // Builds "[clan]sender" and adds it to the progress bar in colour 16711935, which
                // is 0xff00ff in hex. Chat stores the same line wrapped in that colour markup,
                // with the clan name as sender and level -83.
                case -32763: {
                    String clanName = pr.readString();
                    String sendName = pr.readString();
                    String line = new StringBuffer("[").append(clanName).append("]").append(sendName).toString();
                    MapScene.progressBar.addColoredText(line, 16711935);
                    int color = 67108864;
                    MapScene.addChatMessage(color, 0, clanName, new StringBuffer("<color=0xff00ff|").append(line).append(">").toString(), (byte) -83, false);
                    break;
                }
                // The map info is read before initMap builds the map from it. loading is cleared
                // only after both have run.
                case -28671: {
                    onMapInfo(pr);
                    mapScene.initMap();
                    GameConfig.loading = false;
                    break;
                }
                case -28670: {
                    spriteManager.readNpcDef(pr);
                    break;
                }
                case -28669: {
                    spriteManager.readMonsterDef(pr);
                    break;
                }
                // Map transfer result shared by two message types. Status 0 hides the waiting
                // message, 1 to 9 each show a fixed message, and other values show none. Any
                // non-zero status clears the transferring flag set by retreat, so world input
                // resumes.
                case 17153:
                case -28667: {
                    if (pr.getStatus() == 0) {
                        MapScene.hideMessage();
                    } else if (pr.getStatus() == 1) {
                        PanelRegistry.getCanvas().showMessage("\u627e\u4e0d\u5230\u8fde\u63a5\u7684\u5730\u56fe");
                    } else if (pr.getStatus() == 2) {
                        PanelRegistry.getCanvas().showMessage("\u79bb\u5f00\u5730\u56fe\u5931\u8d25");
                    } else if (pr.getStatus() == 3) {
                        PanelRegistry.getCanvas().showMessage("\u8fdb\u5165\u65b0\u5730\u56fe\u5931\u8d25");
                    } else if (pr.getStatus() == 4) {
                        PanelRegistry.getCanvas().showMessage("\u65e0\u6548\u7684\u4f4d\u7f6e");
                    } else if (pr.getStatus() == 5) {
                        PanelRegistry.getCanvas().showMessage("\u8be5\u5730\u56fe\u4ecd\u6709\u654c\u4eba\uff0c\u65e0\u6cd5\u4f20\u9001");
                    } else if (pr.getStatus() == 6) {
                        PanelRegistry.getCanvas().showMessage("\u65b0\u624b\u5f15\u5bfc\uff0c\u5fc5\u987b\u5148\u5b8c\u6210\u524d\u7eed\u5f15\u5bfc");
                    } else if (pr.getStatus() == 7) {
                        PanelRegistry.getCanvas().showMessage("\u5730\u56fe\u5bb9\u7eb3\u5df1\u65b9\u4eba\u6570\u8fbe\u5230\u4e0a\u9650");
                    } else if (pr.getStatus() == 8) {
                        PanelRegistry.getCanvas().showMessage("\u4e0d\u80fd\u8fdb\u5165\u654c\u65b9\u9635\u5730");
                    } else if (pr.getStatus() == 9) {
                        PanelRegistry.getCanvas().showMessage("\u65e0\u9650\u526f\u672c\u672a\u5f00\u653e");
                    }
                    if (pr.getStatus() != 0) {
                        GameContext.getInstance().setTransferring(false);
                    }
                    break;
                }
                // An object enters view. Its id and cell come first, then fields that depend on
                // the id's kind. Kinds 0, 1, 3, 4 and 5 are added through separate sprite manager
                // methods; any other kind reads nothing more.
                case -28666: {
                    ObjectId sid = PacketDecoder.readBlock8(pr);
                    MapCell cell = PacketDecoder.readSignature(pr);
                    switch (sid.getKind()) {
                        case 0: {
                            int bodyId = pr.readInt();
                            byte dir = pr.readByte();
                            spriteManager.addNpc(sid, cell, bodyId, dir);
                            break;
                        }
                        case 1: {
                            int bodyId = pr.readInt();
                            // The title byte is masked to 0 to 255, so a wire value of -1 becomes
                            // 255. Kind 3 reads its title as a short instead.
                            short titleId = (short) (pr.readByte() & 0xff);
                            short heroFlag = pr.readShort();
                            int hp = pr.readInt();
                            int hpMax = pr.readInt();
                            int mp = pr.readInt();
                            int mpMax = pr.readInt();
                            short clanId = pr.readShort();
                            byte dir = pr.readByte();
                            spriteManager.addMonster(sid, cell, bodyId, hp, hpMax, mp, mpMax, dir, titleId, heroFlag, clanId);
                            break;
                        }
                        case 3: {
                            int bodyId = pr.readInt();
                            byte dir = pr.readByte();
                            short titleId = pr.readShort();
                            int hp = pr.readInt();
                            int hpMax = pr.readInt();
                            int mp = pr.readInt();
                            int mpMax = pr.readInt();
                            short clanId = pr.readShort();
                            byte state = pr.readByte();
                            spriteManager.addPlayer(sid, cell, bodyId, hp, hpMax, mp, mpMax, state, dir, titleId, clanId);
                            break;
                        }
                        case 4: {
                            short bodyId = pr.readShort();
                            short type = pr.readShort();
                            spriteManager.addItem(sid, cell, bodyId, type);
                            break;
                        }
                        case 5: {
                            String title = pr.readString();
                            short entityId = pr.readShort();
                            short bodyId = pr.readShort();
                            String name = pr.readString();
                            // One int in the kind-5 data is read and discarded to reach the player
                            // id.
                            pr.readInt();
                            int playerId = pr.readInt();
                            spriteManager.addSign(sid, cell, title, entityId, bodyId, name, playerId);
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                // Object leaves view. The cell is read but not used, and the sprite is removed by
                // id.
                case -28665: {
                    ObjectId sid = PacketDecoder.readBlock8(pr);
                    PacketDecoder.readSignature(pr);
                    spriteManager.removeByKey(sid);
                    break;
                }
                // Only pass value 1 marks the object blocked; any other value unblocks it.
                case -28661: {
                    ObjectId sid = PacketDecoder.readBlock8(pr);
                    short pass = pr.readShort();
                    Actor object = spriteManager.findByKey(sid);
                    object.setBlocked(pass == 1);
                    break;
                }
                case -28659: {
                    spriteManager.readPlayerGuild(pr);
                    break;
                }
                case -28658: {
                    spriteManager.readPlayerDef(pr);
                    break;
                }
                case -28657: {
                    spriteManager.readPlayerTitle(pr);
                    break;
                }
                // Movement is ignored while the hero is not on the map, and none of its fields are
                // read then. The type byte is masked to 0 to 255, and the status byte carries the
                // direction.
                case -28415: {
                    if (!GameContext.getInstance().onMap) {
                        break;
                    }
                    MapCell cell = PacketDecoder.readSignature(pr);
                    int type = pr.readByte() & 0xff;
                    ObjectId sid = PacketDecoder.readBlock8(pr);
                    byte dir = pr.getStatus();
                    spriteManager.queueMove(dir, cell, sid, (short) type);
                    break;
                }
                // Result of a skill request. A positive status stops the hero, clears the action
                // slot and shows the matching skillErrorMessages entry, or null when the status is
                // past the end of that array. Status 8 also ends auto-routing. Status 0 with the
                // basic attack 250 pending triggers attack.
                case -28413: {
                    if (pr.getStatus() > 0) {
                        String msg = null;
                        GameContext.getInstance().stopMoving();
                        if (pr.getStatus() < GameConfig.skillErrorMessages.length) {
                            msg = GameConfig.skillErrorMessages[pr.getStatus()];
                        }
                        switch (pr.getStatus()) {
                            case 8:
                                if ((GameContext.getInstance().isAutoRouting())) {
                                    GameContext.getInstance().setAutoRouting(false);
                                }
                                break;
                            default:
                        }
                        GameContext.getInstance().setActionSlot((short) -1);
                        PanelRegistry.getCanvas().showTopMessage(msg);
                    } else if (GameContext.getInstance().getPendingSkill() == 250) {
                        GameContext.getInstance().attack();
                    }
                    break;
                }
                // Skill cast by an object. For skill 250 only the two ids, the skill id and the
                // cell are sent. Any other skill also carries the geometry fields, a flip byte, a
                // time delta and an animation type, in that order.
                case -28412: {
                    ObjectId caster = PacketDecoder.readBlock8(pr);
                    ObjectId target = PacketDecoder.readBlock8(pr);
                    int skillId = pr.readInt();
                    SkillCastData coord = null;
                    byte deltaTime = 0;
                    byte animationType = 0;
                    if (skillId != 250) {
                        coord = new SkillCastData();
                        coord.value = pr.readShort();
                        coord.slotA[0] = pr.readShort();
                        coord.slotA[1] = pr.readShort();
                        coord.width = pr.readShort();
                        coord.slotB[0] = pr.readShort();
                        coord.slotB[1] = pr.readShort();
                        coord.alpha = pr.readByte();
                        coord.slotC[0] = pr.readShort();
                        coord.slotC[1] = pr.readShort();
                        coord.slotD[0] = pr.readShort();
                        coord.slotD[1] = pr.readShort();
                        coord.flip = pr.readByte();
                        deltaTime = pr.readByte();
                        animationType = pr.readByte();
                    }
                    MapCell cell = PacketDecoder.readSignature(pr);
                    // A cast whose caster id bytes equal the hero's id bytes is not queued, so
                    // only other objects' casts are replayed here.
                    if (!UiHelper.arraysEqual(caster.toByteArray(), GameContext.getInstance().map.toByteArray())) {
                        spriteManager.queueSkillAction((byte) 4, cell, caster, skillId, coord, target, deltaTime, animationType);
                    }
                    break;
                }
                // Death is queued for any object. When it is the hero, the cast and gather timers
                // are zeroed and an interruption message is shown.
                case -28406: {
                    ObjectId sid = PacketDecoder.readBlock8(pr);
                    spriteManager.queueDeath(sid);
                    if (sid.getKind() == GameContext.getInstance().map.getKind() && sid.matches(GameContext.getInstance().map)) {
                        GameContext.getInstance().castLeft = 0;
                        GameContext.getInstance().gatherTimer = 0;
                        PanelRegistry.getCanvas().showTopMessage("\u52a8\u4f5c\u88ab\u6253\u65ad");
                    }
                    break;
                }
                case -28404: {
                    int buff = pr.readInt();
                    GameContext.getInstance().removeEffect(buff);
                    break;
                }
                // Finishes the hero's cast only when the role id is the hero's, the mission id
                // equals the casting skill and the stage has started. The block id between them is
                // read and ignored.
                case -28400: {
                    int roleId = pr.readInt();
                    PacketDecoder.readBlock8(pr);
                    int missionId = pr.readInt();
                    if (roleId == GameContext.getInstance().getId() && missionId == GameContext.getInstance().getCastSkillId() && SettingFlags.isStageStart()) {
                        GameContext.getInstance().finishCast();
                    }
                    break;
                }
                // Path search reply. On status 0 the old path is cleared and rebuilt from pairs of
                // shorts. If the search flag is 1 but no points arrived, the scene is blocked and
                // navigation ends; otherwise the path is marked ready. Other statuses end
                // navigation with a message.
                case -27903: {
                    if (pr.getStatus() == 0) {
                        GameContext.getInstance().pathNodes.removeAllElements();
                        short size = pr.readShort();
                        for (int i = 0; i < size; i++) {
                            short buffId = pr.readShort();
                            short buffLv = pr.readShort();
                            GameContext.getInstance().addPathPoint(buffId, buffLv);
                        }
                        byte searchTarget = pr.readByte();
                        if (searchTarget == 1 && size == 0) {
                            MapScene.setBlocked(true);
                            GameContext.getInstance().setNavigating(false);
                        } else {
                            GameContext.getInstance().pathReady = true;
                        }
                    } else if (pr.getStatus() == 2) {
                        PanelRegistry.getCanvas().showMessage("\u65e0\u6cd5\u4f7f\u7528\u81ea\u52a8\u5bfb\u8def\u529f\u80fd\u524d\u5f80!");
                        GameContext.getInstance().setNavigating(false);
                    } else {
                        PanelRegistry.getCanvas().showMessage("\u4f60\u8981\u53bb\u7684\u5730\u65b9\u592a\u9065\u8fdc\u4e86!");
                        GameContext.getInstance().setNavigating(false);
                    }
                    break;
                }
                // Updates an object's group. Land-based objects carry one more byte for
                // membership. If the object is the current target, pendingState takes the group
                // and the target cursor follows it.
                case -27648: {
                    ObjectId caster = PacketDecoder.readBlock8(pr);
                    Actor object = spriteManager.findByKey(caster);
                    object.group = pr.readByte();
                    if (object.isLandBased()) {
                        ((Card) object).setMember(pr.readByte() == 1);
                        if (GameContext.getInstance().targetId == object.stateIndex) {
                            object.pendingState = object.group;
                            GameContext.getInstance().setTargetCursor((short) object.pendingState);
                        }
                    }
                    break;
                }
                // Status 1 turns the player's aura on; any other status turns it off.
                case -21504: {
                    int roleId = pr.readInt();
                    Card card = spriteManager.findPlayer(roleId);
                    card.setAura(pr.getStatus() == 1);
                    break;
                }
                case -21247: {
                    GameContext.getInstance().readBattleState(pr);
                    break;
                }
                case -21246: {
                    BattleEvents.readUnit(pr);
                    break;
                }
                // Each entry is an id, an int and a cell. The value is read before the call, and
                // Java evaluates arguments left to right, so the wire order is id, value, cell.
                case -21245: {
                    short n = pr.readShort();
                    for (int i = 0; i < n; i++) {
                        ObjectId sid = PacketDecoder.readBlock8(pr);
                        int value = pr.readInt();
                        BattleEvents.placeUnit(sid, PacketDecoder.readSignature(pr), value);
                    }
                    break;
                }
                // Leaves the game and returns to state 0, saving settings afterwards.
                case 4357: {
                    GameLoop.getInstance().exit();
                    GameLoop.getInstance().setState(0);
                    UiHelper.saveSettings();
                    break;
                }
                // Logout result. 0 returns to state 0 and saves settings; 1 and any other value
                // each show a refusal message.
                case 8201: {
                    byte result = pr.getStatus();
                    if (result == 0) {
                        GameLoop.getInstance().setState(0);
                        UiHelper.saveSettings();
                    } else if (result == 1) {
                        PanelRegistry.getCanvas().showMessage("\u4f60\u5904\u4e8e\u6218\u6597\u72b6\u6001\u4e2d,\u6682\u65f6\u65e0\u6cd5\u4e0b\u7ebf");
                    } else {
                        PanelRegistry.getCanvas().showMessage("\u5f53\u524d\u65e0\u6cd5\u4e0b\u7ebf");
                    }
                    break;
                }
                // Like 8201, but on success the loop is paused and the login screen's start mode
                // set to 1 before the state change, and settings are not saved.
                case 8205:
                    if (pr.getStatus() == 0) {
                        GameLoop.getInstance().pause();
                        LoginScreen2.startMode = 1;
                        GameLoop.getInstance().setState(0);
                    } else if (pr.getStatus() == 1) {
                        PanelRegistry.getCanvas().showMessage("\u4f60\u5904\u4e8e\u6218\u6597\u72b6\u6001\u4e2d,\u6682\u65f6\u65e0\u6cd5\u4e0b\u7ebf");
                    } else {
                        PanelRegistry.getCanvas().showMessage("\u5f53\u524d\u65e0\u6cd5\u4e0b\u7ebf");
                    }
                    break;
                // Relation add result. Types 0 and 1 share status codes but have separate
                // messages. On success both relation lists are re-requested only while the scene
                // is in state 33. Codes outside 0 to 5 show nothing.
                case 8705: {
                    byte result = pr.getStatus();
                    byte type = pr.readByte();
                    if (type == 0) {
                        if (result == 0) {
                            if (33 == mapScene.currentState) {
                                NetSender.requestRelationList((byte) 0);
                                NetSender.requestRelationList((byte) 1);
                            }
                            PanelRegistry.getCanvas().showMessage("\u6dfb\u52a0\u597d\u53cb\u6210\u529f");
                        } else if (result == 1) {
                            PanelRegistry.getCanvas().showMessage("\u627e\u4e0d\u5230\u8be5\u73a9\u5bb6");
                        } else if (result == 2) {
                            PanelRegistry.getCanvas().showMessage("\u597d\u53cb\u5217\u8868\u5df2\u6ee1");
                        } else if (result == 3) {
                            PanelRegistry.getCanvas().showMessage("\u8be5\u73a9\u5bb6\u5df2\u7ecf\u5728\u597d\u53cb\u5217\u8868\u4e2d");
                        } else if (result == 5) {
                            PanelRegistry.getCanvas().showMessage("\u8be5\u73a9\u5bb6\u5df2\u7ecf\u5728\u9ed1\u540d\u5355\u4e2d");
                        } else if (result == 4) {
                            PanelRegistry.getCanvas().showMessage("\u4e0d\u80fd\u628a\u81ea\u5df1\u52a0\u4e3a\u597d\u53cb");
                        }
                    } else if (type == 1) {
                        if (result == 0) {
                            if (33 == mapScene.currentState) {
                                NetSender.requestRelationList((byte) 0);
                                NetSender.requestRelationList((byte) 1);
                            }
                            PanelRegistry.getCanvas().showMessage("\u6dfb\u52a0\u5c4f\u853d\u6210\u529f");
                        } else if (result == 1) {
                            PanelRegistry.getCanvas().showMessage("\u627e\u4e0d\u5230\u8be5\u73a9\u5bb6");
                        } else if (result == 2) {
                            PanelRegistry.getCanvas().showMessage("\u5c4f\u853d\u5217\u8868\u5df2\u6ee1");
                        } else if (result == 3) {
                            PanelRegistry.getCanvas().showMessage("\u8be5\u73a9\u5bb6\u5df2\u7ecf\u5728\u5c4f\u853d\u5217\u8868\u4e2d");
                        } else if (result == 5) {
                            PanelRegistry.getCanvas().showMessage("\u8be5\u73a9\u5bb6\u5df2\u7ecf\u5728\u597d\u53cb\u5217\u8868\u4e2d");
                        } else if (result == 4) {
                            PanelRegistry.getCanvas().showMessage("\u4e0d\u80fd\u5c4f\u853d\u81ea\u5df1");
                        }
                    }
                    break;
                }
                // Relation removal result. On success only the list matching the type is
                // re-requested. A type other than 0 or 1 leaves msg null, and it is still passed
                // to showMessage.
                case 8707: {
                    byte result = pr.getStatus();
                    byte type = pr.readByte();
                    String msg = null;
                    if (type == 0) {
                        if (result == 0) {
                            msg = "\u5220\u9664\u597d\u53cb\u6210\u529f";
                            NetSender.requestRelationList((byte) 0);
                        } else if (result == 1) {
                            msg = "\u627e\u4e0d\u5230\u8be5\u73a9\u5bb6";
                        } else {
                            msg = "\u5176\u5b83\u9519\u8bef";
                        }
                    } else if (type == 1) {
                        if (result == 0) {
                            msg = "\u5220\u9664\u5c4f\u853d\u6210\u529f";
                            NetSender.requestRelationList((byte) 1);
                        } else if (result == 1) {
                            msg = "\u627e\u4e0d\u5230\u8be5\u73a9\u5bb6";
                        } else {
                            msg = "\u5176\u5b83\u9519\u8bef";
                        }
                    }
                    PanelRegistry.getCanvas().showMessage(msg);
                    break;
                }
                // Both fields are read and discarded.
                case 8718: {
                    pr.readInt();
                    pr.readString();
                    break;
                }
                // Hides the waiting message; status 1 also adds a notice to the progress bar.
                case 8977: {
                    MapScene.hideMessage();
                    if (pr.getStatus() == 1) {
                        MapScene.progressBar.addColoredText("\u9080\u8bf7\u5df2\u5931\u6548", 15198183);
                    }
                    break;
                }
                // Invitation. The time arrives in seconds and becomes milliseconds, so 30 becomes
                // 30000. Type 2 goes to the pending trade if one exists. Types 1 and 4 are
                // answered automatically with reply 1 when getStyle or getZone, respectively,
                // returns 1. Every other case becomes a queued InviteDialog.
                case 8978: {
                    byte type = pr.readByte();
                    String inviteName = pr.readString();
                    String msg = pr.readString();
                    int time = pr.readInt() * 1000;
                    int flag = pr.readInt();
                    if (type == 2) {
                        if (mapScene.pendingTrade != null) {
                            mapScene.pendingTrade.setInvitation(flag, inviteName);
                        }
                    } else if (type == 1 && SettingFlags.getStyle() == 1) {
                        NetSender.replyInvite(type, (byte) 1, flag);
                    } else if (type == 4 && SettingFlags.getZone() == 1) {
                        NetSender.replyInvite(type, (byte) 1, flag);
                    } else {
                        InviteDialog invT = new InviteDialog(type, inviteName, time, msg, flag);
                        mapScene.dialogQueue.push(invT);
                    }
                    break;
                }
                // The first byte is skipped. Flags 0 and 1 announce the reply with the inviter's
                // name; other flags show nothing.
                case 8979: {
                    pr.readByte();
                    String inviteName = pr.readString();
                    byte flag = pr.readByte();
                    if (flag == 0) {
                        PanelRegistry.getCanvas().showMessage(new StringBuffer(String.valueOf(inviteName)).append("\u63a5\u53d7\u4e86\u9080\u8bf7").toString());
                    } else if (flag == 1) {
                        PanelRegistry.getCanvas().showMessage(new StringBuffer(String.valueOf(inviteName)).append("\u62d2\u7edd\u4e86\u9080\u8bf7").toString());
                    }
                    break;
                }
                case 8980: {
                    String inviteName = pr.readString();
                    PanelRegistry.getCanvas().showMessage(new StringBuffer(String.valueOf(inviteName)).append("\u53d6\u6d88\u4e86\u9080\u8bf7").toString());
                    break;
                }
                // Team invite result. msg starts as a generic text and is replaced for the listed
                // codes, so unknown codes still show something.
                case 9217: {
                    String msg = "\u5176\u5b83\u9519\u8bef";
                    if (pr.getStatus() == 0) {
                        msg = "\u9080\u8bf7\u5df2\u6210\u529f\u53d1\u9001";
                    } else if (pr.getStatus() == 1) {
                        msg = "\u5bf9\u65b9\u4e0d\u5728\u7ebf\uff0c\u6216\u8005\u4e0d\u5728\u540c\u4e00\u7ebf";
                    } else if (pr.getStatus() == 2) {
                        msg = "\u6b63\u5728\u7b49\u5f85\u5bf9\u65b9\u786e\u8ba4\uff0c\u8bf7\u7a0d\u5019";
                    } else if (pr.getStatus() == 3) {
                        msg = "\u4f60\u5904\u4e8e\u5fd9\u788c\u72b6\u6001\uff0c\u65e0\u6cd5\u52a0\u5165\u5bf9\u65b9\u961f\u4f0d";
                    } else if (pr.getStatus() == 4) {
                        msg = "\u5bf9\u65b9\u6b63\u5fd9\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5";
                    } else if (pr.getStatus() == 5) {
                        msg = "\u5bf9\u65b9\u5df2\u5c06\u4f60\u5c4f\u853d";
                    } else if (pr.getStatus() == 6) {
                        msg = "\u4e0d\u80fd\u5411\u81ea\u5df1\u53d1\u51fa\u9080\u8bf7";
                    } else if (pr.getStatus() == 11) {
                        msg = "\u6210\u4e3a\u961f\u957f\u624d\u80fd\u53d1\u51fa\u9080\u8bf7";
                    } else if (pr.getStatus() == 12) {
                        msg = "\u4f60\u7684\u961f\u4f0d\u5df2\u6ee1";
                    } else if (pr.getStatus() == 13) {
                        msg = "\u5bf9\u65b9\u961f\u4f0d\u5df2\u6ee1";
                    } else if (pr.getStatus() == 14) {
                        msg = "\u5bf9\u65b9\u5df2\u6709\u961f\u4f0d\uff0c\u65e0\u6cd5\u52a0\u5165\u4f60\u7684\u961f\u4f0d";
                    } else if (pr.getStatus() == 15) {
                        msg = "\u5bf9\u65b9\u6b63\u5728\u8fdb\u884c\u590d\u4ec7\u901a\u7f09\uff0c\u65e0\u6cd5\u63a5\u53d7\u9080\u8bf7";
                    } else if (pr.getStatus() == 16) {
                        msg = "\u6b63\u5728\u8fdb\u884c\u590d\u4ec7\u901a\u7f09\uff0c\u65e0\u6cd5\u52a0\u5165\u4ed6\u4eba\u961f\u4f0d";
                    } else if (pr.getStatus() == 17) {
                        msg = "\u5bf9\u65b9\u6b63\u5728\u8fdb\u884c\u590d\u4ec7\u901a\u7f09\uff0c\u65e0\u6cd5\u63a5\u53d7\u9080\u8bf7";
                    } else if (pr.getStatus() == 18) {
                        msg = "\u5bf9\u65b9\u5df2\u6709\u961f\u4f0d\uff0c\u5df2\u5411\u5bf9\u65b9\u53d1\u51fa\u5165\u961f\u7533\u8bf7";
                    } else if (pr.getStatus() == 19) {
                        msg = "\u5bf9\u65b9\u6b63\u5728\u8fdb\u884c\u590d\u4ec7\u901a\u7f09\uff0c\u5df2\u5411\u5bf9\u65b9\u53d1\u9001\u5165\u961f\u7533\u8bf7\u3002\uff08\u6b64\u65f6\u52a0\u5165\u5bf9\u65b9\u961f\u4f0d\uff0c\u4f60\u53ef\u80fd\u5728\u6740\u6b7b\u73a9\u5bb6\u65f6\u65e0\u6cd5\u83b7\u5f97\u6218\u5229\u54c1\uff09";
                    } else if (pr.getStatus() == 20) {
                        msg = "\u5bf9\u65b9\u961f\u957f\u4e0d\u5728\u7ebf";
                    } else if (pr.getStatus() == 21) {
                        msg = "\u5df2\u5728\u540c\u4e00\u961f\u4f0d\u4e2d";
                    } else if (pr.getStatus() == 22) {
                        msg = "\u5f02\u56fd\u73a9\u5bb6\u4e0d\u80fd\u7ec4\u961f";
                    } else if (pr.getStatus() == 23) {
                        msg = "\u5bf9\u65b9\u5df2\u62d2\u7edd\u4f60\u7684\u7ec4\u961f\u9080\u8bf7";
                    } else if (pr.getStatus() == 30) {
                        msg = "\u60a8\u5f53\u524d\u65e0\u6cd5\u4f7f\u7528\u8be5\u529f\u80fd";
                    } else if (pr.getStatus() == 31) {
                        msg = "\u5bf9\u65b9\u5f53\u524d\u4e0d\u662f\u540c\u4e00\u9635\u8425\u6216\u540c\u4e00\u7ebf\uff0c\u65e0\u6cd5\u7ec4\u961f";
                    }
                    PanelRegistry.getCanvas().showMessage(msg);
                    break;
                }
                // A fresh roster read from the packet replaces the team as a whole.
                case 9232: {
                    TeamRoster roster = new TeamRoster();
                    roster.readFrom(pr);
                    GameContext.getInstance().setTeam(roster);
                    break;
                }
                // The leading byte is skipped. The groups replace the bag slots and the waiting
                // message is hidden.
                case 9473: {
                    pr.readByte();
                    SlotGroup[] groups = PacketDecoder.readGroups(pr);
                    GameContext.getInstance().setBagSlots(groups);
                    MapScene.hideMessage();
                    break;
                }
                // Bag item changes. Each entry names a bag, a slot and an item whose slot field
                // holds its count. Entries with a positive reason are announced unless the type is
                // 2. Type 0 adds, type 1 removes and type 2 overwrites the slot.
                case 9476: {
                    short reason = pr.readShort();
                    byte type = pr.readByte();
                    byte count = pr.readByte();
                    for (byte k = 0; k < count; k++) {
                        byte bag = pr.readByte();
                        byte slot = pr.readByte();
                        ItemInfo2 item = PacketDecoder.readSpriteEntry(pr);
                        if (reason > 0 && type != 2) {
                            announceItemChange(reason, item);
                        }
                        // Adding to an empty slot stores the item. An item with the same flag is
                        // stacked by summing counts. A different flag prints a notice and requests
                        // a full bag sync.
                        if (type == 0) {
                            EquipScreen.resetState(bag, slot);
                            if (GameContext.getInstance().getBag(bag).getSlot(slot) == null) {
                                GameContext.getInstance().getBag(bag).setSlot(slot, item);
                            } else if (GameContext.getInstance().getBag(bag).getSlot(slot).flag == item.flag) {
                                GameContext.getInstance().getBag(bag).getSlot(slot).slot += item.slot;
                            } else {
                                System.out.println("\u7269\u54c1\u6539\u53d8\u5f02\u5e38");
                                Navigator.requestBagSync();
                            }
                        } else if (type == 1) {
                            // Removal: an equal count empties the slot and a larger count is
                            // reduced, so 5 minus 2 leaves 3. A missing entry or a smaller count,
                            // such as 5 minus 6, requests a sync instead of going negative.
                            if (GameContext.getInstance().getBag(bag).getSlot(slot) != null && GameContext.getInstance().getBag(bag).getSlot(slot).slot >= item.slot) {
                                if (GameContext.getInstance().getBag(bag).getSlot(slot).slot == item.slot) {
                                    GameContext.getInstance().getBag(bag).setSlot(slot, null);
                                } else {
                                    GameContext.getInstance().getBag(bag).getSlot(slot).slot -= item.slot;
                                }
                            } else {
                                Navigator.requestBagSync();
                                System.out.println("\u7269\u54c1\u6539\u53d8\u5f02\u5e38");
                            }
                        } else if (type == 2) {
                            GameContext.getInstance().getBag(bag).setSlot(slot, item);
                        }
                    }
                    break;
                }
                case 10007:
                    break;
                // Equipment change result. The slot is 1-based on the wire and becomes 0-based
                // here, so 1 becomes 0. Types 0 and 2 store the item and 1 clears the slot. The
                // reason short follows the item. The packet is forwarded to the scene afterwards
                // on failure as well.
                case 10242: {
                    byte result = pr.getStatus();
                    if (result == 0) {
                        byte type = pr.readByte();
                        byte slot = (byte) (pr.readByte() - 1);
                        ItemInfo2 item = PacketDecoder.readSpriteEntry(pr);
                        if (type == 0) {
                            GameContext.getInstance().getEquipment().setSlot(slot, item);
                        } else if (type == 1) {
                            GameContext.getInstance().getEquipment().setSlot(slot, null);
                        } else if (type == 2) {
                            GameContext.getInstance().getEquipment().setSlot(slot, item);
                        }
                        UiHelper.buildLinkText(item.tier, item.label, item.owner);
                        short reason = pr.readShort();
                        if (reason > 0) {
                            announceItemChange(reason, item);
                        }
                    }
                    mapScene.onPacket(pr);
                    break;
                }
                // Two pairs of shorts describe another player's equipment look.
                case 10243: {
                    short[] first = new short[2];
                    short[] second = new short[2];
                    int id = pr.readInt();
                    byte b1 = pr.readByte();
                    byte b2 = pr.readByte();
                    first[0] = pr.readShort();
                    first[1] = pr.readShort();
                    second[0] = pr.readShort();
                    second[1] = pr.readShort();
                    spriteManager.updateEquipment(id, b1, b2, first, second);
                    break;
                }
                // Three parallel arrays of one length. Slot ids are shifted from 1-based to
                // 0-based, and each array replaces the old one in GameContext.
                case 10245: {
                    byte size = pr.readByte();
                    byte[] slots = new byte[size];
                    byte[] values = new byte[size];
                    String[] names = new String[size];
                    for (byte k = 0; k < size; k++) {
                        slots[k] = (byte) (pr.readByte() - 1);
                        values[k] = pr.readByte();
                        names[k] = pr.readString();
                    }
                    GameContext.getInstance().slotIds = slots;
                    GameContext.getInstance().slotCounts = values;
                    GameContext.getInstance().slotNames = names;
                    break;
                }
                // Builds a fresh equipment group. Slot 0 entries carry no item data and are
                // skipped. Other slots are stored one lower, so slot 3 fills index 2.
                case 10247: {
                    byte groupId = pr.readByte();
                    byte count = pr.readByte();
                    SlotGroup group = new SlotGroup(groupId, (byte) 0, true);
                    for (byte k = 0; k < count; k++) {
                        byte slot = pr.readByte();
                        if (slot > 0) {
                            group.setSlot((byte) (slot - 1), PacketDecoder.readSpriteEntry(pr));
                        }
                    }
                    GameContext.getInstance().setEquipment(group);
                    break;
                }
                // Only status 0 carries the guild name and title.
                case 10249:
                    if (pr.getStatus() == 0) {
                        GameContext.getInstance().guildName = pr.readString();
                        GameContext.getInstance().guildTitle = pr.readString();
                    }
                    break;
                // Several comparison message types share one handler. Success pushes a table panel
                // and returns; any other status shows a failure message.
                case 11017:
                case 11077:
                case 11079:
                case 11081:
                case 11083:
                case 11085:
                case 11087: {
                    MapScene.hideMessage();
                    if (pr.getStatus() == 0) {
                        ActionData data = readActionData(pr);
                        StatTablePanel panel = new StatTablePanel(data);
                        mapScene.dialogQueue.push(panel);
                        return;
                    }
                    PanelRegistry.getCanvas().showMessage("\u65e0\u6cd5\u6bd4\u8f83");
                    break;
                }
                // Item info reply. If the scene has a pending event, that event receives the info;
                // otherwise a trade screen is pushed.
                case 11037: {
                    MapScene.hideMessage();
                    byte result = pr.getStatus();
                    if (result == 0) {
                        ClassInfo info = PacketDecoder.readClassFile(pr);
                        if (mapScene.peekLastEvent() != null) {
                            mapScene.peekLastEvent().accept(info);
                            return;
                        }
                        ItemTradeScreen screen = new ItemTradeScreen(info);
                        mapScene.dialogQueue.push(screen);
                        return;
                    }
                    PanelRegistry.getCanvas().showMessage(new StringBuffer("\u9519\u8bef").append(result).toString());
                    break;
                }
                // Status 1 shows an item-not-found message; other failures show nothing.
                case 11039:
                    MapScene.hideMessage();
                    if (pr.getStatus() == 0) {
                        ClassInfo info = PacketDecoder.readClassFile(pr);
                        ItemTradeScreen screen = new ItemTradeScreen(info);
                        mapScene.dialogQueue.push(screen);
                    } else if (pr.getStatus() == 1) {
                        PanelRegistry.getCanvas().showMessage("\u65e0\u6cd5\u627e\u5230\u8be5\u7269\u54c1");
                    }
                    break;
                // The info is read only when a pending event can take it.
                case 11047:
                    if (pr.getStatus() == 0 && mapScene.peekLastEvent() != null) {
                        ClassInfo info = PacketDecoder.readClassFile(pr);
                        mapScene.peekLastEvent().accept(info);
                    }
                    break;
                // Team invite result written to the log. The same status numbers map to different
                // messages than in 9217, so the two tables are not interchangeable. Status 0 also
                // hides the waiting message.
                case 11273: {
                    String msg;
                    switch (pr.getStatus()) {
                        case 0:
                            MapScene.hideMessage();
                            msg = "\u9080\u8bf7\u5df2\u6210\u529f\u53d1\u9001";
                            break;
                        case 1:
                            msg = "\u5bf9\u65b9\u4e0d\u5728\u7ebf\uff0c\u6216\u8005\u4e0d\u5728\u540c\u4e00\u7ebf";
                            break;
                        case 2:
                            msg = "\u6b63\u5728\u7b49\u5f85\u5bf9\u65b9\u786e\u8ba4\uff0c\u8bf7\u7a0d\u5019";
                            break;
                        case 3:
                            msg = "\u4f60\u5904\u4e8e\u5fd9\u788c\u72b6\u6001\uff0c\u65e0\u6cd5\u52a0\u5165\u5bf9\u65b9\u961f\u4f0d";
                            break;
                        case 4:
                            msg = "\u5bf9\u65b9\u6b63\u5fd9\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
                            break;
                        case 5:
                            msg = "\u5bf9\u65b9\u5df2\u5c06\u4f60\u5c4f\u853d";
                            break;
                        case 6:
                            msg = "\u4e0d\u80fd\u5411\u81ea\u5df1\u53d1\u51fa\u9080\u8bf7";
                            break;
                        case 11:
                            msg = "\u5bf9\u65b9\u5df2\u6709\u961f\u4f0d\uff0c\u65e0\u6cd5\u52a0\u5165\u4f60\u7684\u961f\u4f0d";
                            break;
                        case 12:
                            msg = "\u6210\u4e3a\u961f\u957f\u624d\u80fd\u53d1\u51fa\u9080\u8bf7";
                            break;
                        case 13:
                            msg = "\u961f\u4f0d\u5df2\u6ee1\uff0c\u65e0\u6cd5\u9080\u8bf7";
                            break;
                        case 15:
                            msg = "\u5bf9\u65b9\u6b63\u5728\u8fdb\u884c\u590d\u4ec7\u901a\u7f09\uff0c\u65e0\u6cd5\u63a5\u53d7\u9080\u8bf7";
                            break;
                        case 16:
                            msg = "\u6b63\u5728\u8fdb\u884c\u590d\u4ec7\u901a\u7f09\uff0c\u65e0\u6cd5\u52a0\u5165\u4ed6\u4eba\u961f\u4f0d";
                            break;
                        case 17:
                            msg = "\u5bf9\u65b9\u6b63\u5728\u8fdb\u884c\u590d\u4ec7\u901a\u7f09\uff0c\u65e0\u6cd5\u63a5\u53d7\u9080\u8bf7";
                            break;
                        case 18:
                            msg = "\u5bf9\u65b9\u961f\u957f\u4e0d\u5728\u7ebf";
                            break;
                        case 19:
                            msg = "\u5bf9\u65b9\u961f\u4f0d\u5df2\u6ee1";
                            break;
                        case 20:
                            msg = "\u5bf9\u65b9\u6b63\u5728\u8fdb\u884c\u590d\u4ec7\u901a\u7f09\uff0c\u5df2\u5411\u5bf9\u65b9\u53d1\u9001\u5165\u961f\u7533\u8bf7\u3002\uff08\u6b64\u65f6\u52a0\u5165\u5bf9\u65b9\u961f\u4f0d\uff0c\u4f60\u53ef\u80fd\u5728\u6740\u6b7b\u73a9\u5bb6\u65f6\u65e0\u6cd5\u83b7\u5f97\u6218\u5229\u54c1\uff09";
                            break;
                        case 21:
                            msg = "\u4f60\u4eec\u5df2\u5728\u540c\u4e00\u961f\u4f0d\u4e2d";
                            break;
                        case 22:
                            msg = "\u5f02\u56fd\u73a9\u5bb6\u4e0d\u80fd\u7ec4\u961f";
                            break;
                        default:
                            msg = new StringBuffer("\u5176\u5b83\u9519\u8bef").append(pr.getStatus()).toString();
                            break;
                    }
                    if (msg != null) {
                        PanelRegistry.getCanvas().addLogMessage(msg, 15198183);
                    }
                    break;
                }
                // A non-zero status shows an error, but the shop data is read either way.
                case 11521:
                    if (pr.getStatus() != 0) {
                        PanelRegistry.getCanvas().showMessage("\u8bbe\u7f6e\u9519\u8bef");
                    }
                    ShopPacket.read(pr);
                    break;
                case 13057:
                    mapScene.onPacket(pr);
                    break;
                case 13318:
                    MapScene.hideMessage();
                    if (pr.getStatus() == 2) {
                        PanelRegistry.getCanvas().showMessage("\u8fd9\u4e2a\u7269\u54c1\u4e0d\u5b58\u5728");
                    } else if (pr.getStatus() == 3) {
                        PanelRegistry.getCanvas().showMessage("\u8fd9\u4e2a\u7269\u54c1\u4e0d\u80fd\u8bbe\u7f6e\u5feb\u6377\u680f");
                    }
                    break;
                // Each entry goes through readSkillCondition, which reads its full record before
                // deciding whether to use it. That keeps the reader positioned for the next entry.
                case 13322: {
                    byte count = pr.readByte();
                    for (byte k = 0; k < count; k++) {
                        readSkillCondition(pr);
                    }
                    break;
                }
                // Currency change. Types 4, 3 and 2 each log a gain or a loss, using the absolute
                // value for losses so -30 shows 30, then read the new total. An amount of 0 logs
                // nothing but the total is still read. Other types read no total. A logged line is
                // also copied to chat tab 5.
                case 13580: {
                    byte type = pr.readByte();
                    int amount = pr.readInt();
                    String msg = null;
                    if (type == 4) {
                        if (amount > 0) {
                            msg = new StringBuffer("\u83b7\u5f97\u91d1\u5e01<color=0xffff00|").append(amount).append(">").toString();
                            PanelRegistry.getCanvas().addLogMessage(msg, 15198183);
                        } else if (amount < 0) {
                            msg = new StringBuffer("\u6263\u9664\u91d1\u5e01<color=0xffff00|").append(Math.abs(amount)).append(">").toString();
                            PanelRegistry.getCanvas().addLogMessage(msg, 15198183);
                        }
                        GameContext.getInstance().setGold(pr.readInt());
                    } else if (type == 3) {
                        if (amount > 0) {
                            msg = new StringBuffer("\u83b7\u5f97\u6c34\u6676\u5e01<color=0xffff00|").append(amount).append(">").toString();
                            PanelRegistry.getCanvas().addLogMessage(msg, 15198183);
                        } else if (amount < 0) {
                            msg = new StringBuffer("\u6263\u9664\u6c34\u6676\u5e01<color=0xffff00|").append(Math.abs(amount)).append(">").toString();
                            PanelRegistry.getCanvas().addLogMessage(msg, 15198183);
                        }
                        GameContext.getInstance().setCrystals(pr.readInt());
                    } else if (type == 2) {
                        if (amount > 0) {
                            msg = new StringBuffer("\u83b7\u5f97\u94bb\u77f3\u5e01<color=0xffff00|").append(amount).append(">").toString();
                            PanelRegistry.getCanvas().addLogMessage(msg, 15198183);
                        } else if (amount < 0) {
                            msg = new StringBuffer("\u6263\u9664\u94bb\u77f3\u5e01<color=0xffff00|").append(Math.abs(amount)).append(">").toString();
                            PanelRegistry.getCanvas().addLogMessage(msg, 15198183);
                        }
                        GameContext.getInstance().setDiamonds(pr.readInt());
                    }
                    if (msg != null) {
                        MapScene.addChatMessage(ChatPanel.tabFlags[5], 0, null, msg, (byte) 0, false);
                    }
                    break;
                }
                // Honor change. The total is stored and the delta logged; a delta of 0 goes to the
                // second branch and is logged with a minus sign.
                case 13581: {
                    int delta = pr.readInt();
                    int total = pr.readInt();
                    GameContext.getInstance().getStats().setHonor(total);
                    if (delta > 0) {
                        PanelRegistry.getCanvas().addLogMessage(new StringBuffer("\u8363\u8a89<color=0xffff00|+").append(Math.abs(delta)).append(">").toString(), 15198183);
                    } else {
                        PanelRegistry.getCanvas().addLogMessage(new StringBuffer("\u8363\u8a89<color=0xffff00|-").append(Math.abs(delta)).append(">").toString(), 15198183);
                    }
                    break;
                }
                // Same layout as 13581, but a delta of 0 gets its own message.
                case 13582: {
                    int delta = pr.readInt();
                    int total = pr.readInt();
                    GameContext.getInstance().getStats().setHonorKills(total);
                    if (delta > 0) {
                        PanelRegistry.getCanvas().addLogMessage(new StringBuffer("\u8363\u8a89\u51fb\u6740<color=0xffff00|+").append(Math.abs(delta)).append(">").toString(), 15198183);
                    } else if (delta == 0) {
                        PanelRegistry.getCanvas().addLogMessage("\u7f6a\u6076\u503c\u5f52\u4e3a0", 15198183);
                    } else {
                        PanelRegistry.getCanvas().addLogMessage(new StringBuffer("\u8363\u8a89\u51fb\u6740<color=0xffff00|-").append(Math.abs(delta)).append(">").toString(), 15198183);
                    }
                    break;
                }
                // Same layout as 13581, storing the total with setEvil.
                case 13583: {
                    int delta = pr.readInt();
                    int total = pr.readInt();
                    GameContext.getInstance().getStats().setEvil(total);
                    if (delta > 0) {
                        PanelRegistry.getCanvas().addLogMessage(new StringBuffer("\u7f6a\u6076\u503c<color=0xffff00|+").append(Math.abs(delta)).append(">").toString(), 15198183);
                    } else {
                        PanelRegistry.getCanvas().addLogMessage(new StringBuffer("\u7f6a\u6076\u503c<color=0xffff00|-").append(Math.abs(delta)).append(">").toString(), 15198183);
                    }
                    break;
                }
                // Stored as sent; paint picks the new value up on its next frame.
                case 14472:
                    attackCountdown = pr.readInt();
                    break;
                case 14473:
                    defendCountdown = pr.readInt();
                    break;
                // Battle end. Side 0 or 1 with outcome 0 or 1 picks one of four texts; any other
                // pair shows nothing. The text is pushed inside a ReviveMenu with this controller
                // as callback.
                case 14474: {
                    int side = pr.readInt();
                    int outcome = pr.readInt();
                    String msg = null;
                    if (side == 0) {
                        if (outcome == 0) {
                            msg = "\u9632\u5b88\u65b9\u80dc\u5229\uff01";
                        } else if (outcome == 1) {
                            msg = "\u9632\u5b88\u65b9\u5931\u8d25\uff01";
                        }
                    } else if (side == 1) {
                        if (outcome == 0) {
                            msg = "\u653b\u6253\u65b9\u5931\u8d25\uff01";
                        } else if (outcome == 1) {
                            msg = "\u653b\u6253\u65b9\u80dc\u5229\uff01";
                        }
                    }
                    if (msg != null) {
                        MessageDialog dialog = new MessageDialog(msg, false, true);
                        ReviveMenu menu = new ReviveMenu(this, dialog, (byte) 0);
                        ActionController.getMapScene().dialogQueue.push(menu);
                    }
                    break;
                }
                // Trade invite result. 0 is silent, and unknown codes show a generic text with the
                // number.
                case 14593: {
                    byte result = pr.getStatus();
                    if (result != 0) {
                        if (result == 1) {
                            PanelRegistry.getCanvas().showMessage("\u8be5\u73a9\u5bb6\u4e0d\u5728\u7ebf\u6216\u8005\u8ddd\u79bb\u592a\u8fdc");
                        } else if (result == 2) {
                            PanelRegistry.getCanvas().showMessage("\u5df2\u7ecf\u6709\u4ea4\u6613\u9080\u8bf7");
                        } else if (result == 3) {
                            PanelRegistry.getCanvas().showMessage("\u9080\u8bf7\u8005\u5fd9");
                        } else if (result == 4) {
                            PanelRegistry.getCanvas().showMessage("\u88ab\u9080\u8bf7\u8005\u5fd9");
                        } else if (result == 5) {
                            PanelRegistry.getCanvas().showMessage("\u4f60\u5728\u88ab\u9080\u8bf7\u8005\u7684\u9ed1\u540d\u5355\u4e2d");
                        } else if (result == 11) {
                            PanelRegistry.getCanvas().showMessage("\u4e0d\u80fd\u9080\u8bf7\u81ea\u5df1");
                        } else if (result == 12) {
                            PanelRegistry.getCanvas().showMessage("ID\u9519\u8bef");
                        } else if (result == 13) {
                            PanelRegistry.getCanvas().showMessage("\u5df2\u7ecf\u9080\u8bf7\u8fc7\u6b64\u73a9\u5bb6");
                        } else if (result == 14) {
                            PanelRegistry.getCanvas().showMessage("\u6218\u573a\u4e0d\u662f\u505a\u751f\u610f\u7684\u5730\u65b9");
                        } else if (result == 10) {
                            PanelRegistry.getCanvas().showMessage("\u88ab\u9080\u8bf7\u8005\u5df2\u7ecf\u5728\u4ea4\u6613\u4e2d");
                        } else if (result == 15) {
                            PanelRegistry.getCanvas().showMessage("\u519b\u56e2\u6218\u573a\u4e0d\u652f\u6301\u654c\u5bf9\u9635\u8425\u4ea4\u6613");
                        } else if (result == 20) {
                            PanelRegistry.getCanvas().showMessage("\u4e0d\u5728\u540c\u4e00\u7ebf\u670d\u6216\u540c\u4e00\u5730\u56fe");
                        } else {
                            PanelRegistry.getCanvas().showMessage(new StringBuffer("\u4e0d\u80fd\u4ea4\u6613").append(result).toString());
                        }
                    }
                    break;
                }
                // Trade opened. The partner is stored, and the current panel and every queued
                // dialog are closed before the trade screen is pushed, so the new screen is not
                // closed with them.
                case 14612: {
                    GameContext.getInstance().tradePartner = pr.readString();
                    mapScene.setPanel((MenuScreen) null);
                    ActionController.getMapScene().dialogQueue.closeAll();
                    PlayerTradeScreen screen = new PlayerTradeScreen();
                    mapScene.dialogQueue.push(screen);
                    break;
                }
                // Kill mode change. With status 0 the next byte is the mode: 0 switches it off
                // only if it was on, also clearing the background colour image, and 1 switches it
                // on. Other statuses log fixed messages.
                case 15873:
                    if (pr.getStatus() == 0) {
                        switch (pr.readByte()) {
                            case 0:
                                if (GameContext.getInstance().killMode) {
                                    GameContext.getInstance().killMode = false;
                                    ImageBank.clearBgColorImage();
                                    PanelRegistry.getCanvas().addLogMessage("\u6062\u590d\u548c\u5e73\u6a21\u5f0f", 15198183);
                                }
                                break;
                            case 1:
                                GameContext.getInstance().killMode = true;
                                PanelRegistry.getCanvas().addLogMessage("\u5f00\u542f\u6740\u622e\u6a21\u5f0f", 15198183);
                                break;
                            default:
                                break;
                        }
                    } else if (pr.getStatus() == 1) {
                        PanelRegistry.getCanvas().addLogMessage("\u5f00\u542f\u5931\u8d25", 15198183);
                    } else if (pr.getStatus() == 2) {
                        PanelRegistry.getCanvas().addLogMessage("\u60a8\u5df2\u5904\u4e8e\u6740\u622e\u6a21\u5f0f", 15198183);
                    } else if (pr.getStatus() == 3) {
                        PanelRegistry.getCanvas().addLogMessage("\u6307\u5b9a\u7684\u72b6\u6001\u672a\u77e5", 15198183);
                    } else if (pr.getStatus() == 4) {
                        PanelRegistry.getCanvas().addLogMessage("\u60a8\u5728\u5b89\u5168\u533a\u4e2d\uff0c\u4e0d\u80fd\u5c06\u72b6\u6001\u6539\u4e3a\u6740\u622e\u6a21\u5f0f", 15198183);
                    } else if (pr.getStatus() == 5) {
                        PanelRegistry.getCanvas().addLogMessage("\u60a8\u7684\u7b49\u7ea7\u5c0f\u4e8e15\u7ea7\uff0c\u65e0\u6cd5\u5f00\u542f\u6740\u622e\u6a21\u5f0f", 15198183);
                    } else if (pr.getStatus() == 6) {
                        PanelRegistry.getCanvas().addLogMessage("\u60a8\u5728\u6218\u573a\u6216\u519b\u56e2\u6218\u573a\u4e2d\uff0c\u65e0\u6cd5\u5f00\u542f\u6740\u622e\u6a21\u5f0f", 15198183);
                    }
                    break;
                // Loot list. A positive count reads that many items and opens scene state 51; 0 or
                // a negative count shows a nothing-to-pick message.
                case 16897: {
                    short total;
                    if ((total = pr.readShort()) > 0) {
                        Vector items = new Vector();
                        for (short k = 0; k < total; k++) {
                            items.addElement(PacketDecoder.readSpriteEntry(pr));
                        }
                        GameContext.getInstance().setLootList(items);
                        mapScene.changeTo(51);
                    } else {
                        PanelRegistry.getCanvas().showMessage("\u6ca1\u6709\u4f60\u53ef\u4ee5\u62fe\u53d6\u7684\u7269\u54c1");
                    }
                    break;
                }
                // Status 0 is passed to the scene; others show messages.
                case 16899: {
                    byte result = pr.getStatus();
                    if (result == 0) {
                        mapScene.onPacket(pr);
                    } else if (result == 1) {
                        PanelRegistry.getCanvas().showMessage("\u8be5\u7269\u54c1\u5df2\u7ecf\u5206\u914d");
                    } else if (result == 2) {
                        PanelRegistry.getCanvas().showMessage("\u65e0\u6743\u5229\u83b7\u5f97\u8be5\u7269\u54c1");
                    } else if (result == 3) {
                        PanelRegistry.getCanvas().showMessage("\u4f60\u80cc\u5305\u5df2\u6ee1\uff0c\u65e0\u6cd5\u62fe\u53d6");
                    } else if (result == 4) {
                        PanelRegistry.getCanvas().showMessage("\u8be5\u7269\u54c1\u6b63\u5728\u5206\u914d\u4e2d");
                    } else if (result == 5) {
                        PanelRegistry.getCanvas().showMessage("\u4f60\u65e0\u6cd5\u62fe\u53d6\u66f4\u591a\u7684\u8be5\u7c7b\u578b\u7269\u54c1");
                    } else {
                        PanelRegistry.getCanvas().showMessage(new StringBuffer("\u5176\u5b83\u9519\u8bef").append(result).toString());
                    }
                    break;
                }
                case 17411:
                    GameContext.getInstance().setChatMask(pr.readInt());
                    break;
                case 17413:
                    MailScreen.readMessages(pr);
                    break;
                // A short is skipped. The type decides where the text appears: progress bar,
                // message, centre, top, or a ReviveMenu dialog for type 4. Other types show
                // nothing.
                case 17416: {
                    byte type = pr.readByte();
                    pr.readShort();
                    String text = pr.readString();
                    if (type == 0) {
                        MapScene.progressBar.addColoredText(text, 15198183);
                    } else if (type == 1) {
                        PanelRegistry.getCanvas().showMessage(text);
                    } else if (type == 2) {
                        PanelRegistry.getCanvas().showCenterMessage(text);
                    } else if (type == 3) {
                        PanelRegistry.getCanvas().showTopMessage(text);
                    } else if (type == 4) {
                        MessageDialog dialog = new MessageDialog(text, false, true);
                        ReviveMenu menu = new ReviveMenu(this, dialog, (byte) 0);
                        ActionController.getMapScene().dialogQueue.push(menu);
                    }
                    break;
                }
                // Status 0 consumes an int and returns without showing anything.
                case 17925:
                    MapScene.hideMessage();
                    if (pr.getStatus() == 0) {
                        pr.readInt();
                        return;
                    }
                    PanelRegistry.getCanvas().showMessage("\u65e0\u6cd5\u627e\u5230\u6b64\u5730\u56fe");
                    break;
                // Interaction list for the current target, applied only on status 0 and when the
                // id matches the selected actor's getMap(). Each entry's owner is set to that id.
                // Kind 0 fills the slots of an open NpcMenuScreen, checked by exact class equality
                // so subclasses do not match. Other kinds store the entries and open scene state
                // 70.
                case 18689:
                    switch (pr.getStatus()) {
                        case 0: {
                            ObjectId sid = PacketDecoder.readBlock8(pr);
                            Actor selected;
                            if ((selected = spriteManager.getSprite(GameContext.getInstance().targetId)) != null && sid.matches(selected.getMap())) {
                                byte count = pr.readByte();
                                SpriteData[] sprites = new SpriteData[count];
                                for (int k = 0; k < count; k++) {
                                    sprites[k] = PacketDecoder.readStats(pr);
                                    sprites[k].owner = sid;
                                }
                                if (sid.getKind() == 0) {
                                    if (mapScene.getPanel().getClass().equals(NpcMenuScreen.class)) {
                                        ((TaskOwner) ((NpcMenuScreen) mapScene.getPanel()).screen).setSlots(sprites);
                                    }
                                    return;
                                }
                                mapScene.units = sprites;
                                mapScene.changeTo(70);
                            }
                            return;
                        }
                        default:
                            return;
                    }
                // Interaction failure. The hero stops only when the id is neither 3003 nor 3004
                // and equals the hero sprite's index. A kind-5 object is reset, and the server
                // text is shown.
                case 18691:
                    if (pr.getStatus() != 0) {
                        ObjectId sid = PacketDecoder.readBlock8(pr);
                        int id;
                        if ((id = pr.readInt()) != 3003 && id != 3004 && GameContext.getInstance().getSprite().index == id) {
                            GameContext.getInstance().stopMoving();
                        }
                        if (sid.getKind() == 5) {
                            ((Sprite) spriteManager.findByKey(sid)).onReset();
                        }
                        PanelRegistry.getCanvas().showMessage(pr.readString());
                    }
                    break;
                case 20498:
                    if (pr.getStatus() != 1) {
                        PanelRegistry.getCanvas().showMessage(pr.readString());
                    }
                    break;
                // Read order is flag, text, time. 19472 reads the same three values as text, flag
                // and a short time.
                case 20736: {
                    int flag = pr.readInt();
                    String text = pr.readString();
                    int time = pr.readInt();
                    new CountdownPanel(text, time, flag);
                    break;
                }
                case 23040:
                case 23041:
                    if (effects != null) {
                        effects.onPacket(pr);
                    }
                    break;
                case 23296:
                case 23297:
                case 23298:
                case 23299:
                    if (this.battleOverlay != null) {
                        this.battleOverlay.onPacket(pr);
                    }
                    break;
                // Status 1 reads one byte, logs a notice only when it is 3, and is not forwarded.
                // Other statuses go to the scene.
                case 23566:
                    if (pr.getStatus() == 1) {
                        if (pr.readByte() == 3) {
                            PanelRegistry.getCanvas().addLogMessage("\u60a8\u7684\u7b49\u7ea7\u8d85\u8fc7\u6218\u573a\u7ec4\u8303\u56f4\uff0c\u5df2\u81ea\u52a8\u79fb\u51fa\u6392\u961f\u961f\u5217\uff0c\u8bf7\u91cd\u65b0\u52a0\u5165\u6218\u573a\u3002", 16777215);
                        }
                        return;
                    }
                    mapScene.onPacket(pr);
                    break;
                case 23820:
                    PanelRegistry.getCanvas().showMessage(pr.readString());
                    break;
                // Status 0 shows the server's text. Non-zero statuses use a fixed table with a
                // fallback text for unknown codes.
                case 23827: {
                    byte result = pr.getStatus();
                    if (result == 0) {
                        String text = pr.readString();
                        PanelRegistry.getCanvas().showMessage(text);
                        return;
                    }
                    String msg;
                    switch (result) {
                        case 1:
                            msg = "\u60a8\u7684\u7b49\u7ea7\u8fc7\u4f4e\uff0c\u65e0\u6cd5\u5efa\u7acb\u5e08\u5f92\u5173\u7cfb";
                            break;
                        case 2:
                            msg = "\u5df2\u6709\u5e08\u5085\uff0c\u65e0\u6cd5\u518d\u62dc\u5e08";
                            break;
                        case 3:
                            msg = "\u5bf9\u65b9\u5f92\u5f1f\u6570\u5df2\u6ee1\uff0c\u65e0\u6cd5\u5efa\u7acb\u5e08\u5f92\u5173\u7cfb";
                            break;
                        case 4:
                            msg = "\u5bf9\u65b9\u5df2\u6709\u5e08\u5085\uff0c\u65e0\u6cd5\u5efa\u7acb\u5e08\u5f92\u5173\u7cfb";
                            break;
                        case 5:
                            msg = "\u60a8\u7684\u5f92\u5f1f\u6570\u5df2\u6ee1\uff0c\u65e0\u6cd5\u6536\u5f92";
                            break;
                        case 6:
                            msg = "\u5bf9\u65b9\u4e0d\u5728\u7ebf\uff0c\u65e0\u6cd5\u5efa\u7acb\u5e08\u5f92\u5173\u7cfb";
                            break;
                        case 7:
                            msg = "\u65e0\u6cd5\u5efa\u7acb\u5e08\u5f92\u5173\u7cfb";
                            break;
                        case 8:
                            msg = "\u56fd\u5bb6\u4e0d\u540c\uff0c\u65e0\u6cd5\u5efa\u7acb\u5e08\u5f92\u5173\u7cfb";
                            break;
                        case 9:
                            msg = "\u5bf9\u65b9\u7b49\u7ea7\u4e0d\u591f\uff0c\u65e0\u6cd5\u5efa\u7acb\u5e08\u5f92\u5173\u7cfb";
                            break;
                        case 10:
                            msg = "\u5bf9\u65b9\u7b49\u7ea7\u8fc7\u9ad8\uff0c\u65e0\u6cd5\u5efa\u7acb\u5e08\u5f92\u5173\u7cfb";
                            break;
                        case 11:
                            msg = "\u5df2\u6709\u9080\u8bf7\u8bf7\u6c42\uff0c\u8bf7\u7a0d\u7b49";
                            break;
                        case 12:
                            msg = "\u5bf9\u65b9\u6b63\u5fd9\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
                            break;
                        default:
                            msg = "\u5efa\u7acb\u5e08\u5f92\u5173\u7cfb\u9080\u8bf7\u53d1\u9001\u5931\u8d25";
                            break;
                    }
                    PanelRegistry.getCanvas().showMessage(msg);
                    break;
                }
                // Incoming mentor invitation. The time in seconds becomes milliseconds and the
                // dialog is queued with type 77. Types other than 1 and 2 leave the question
                // without the relation wording.
                case 23828: {
                    int flag = pr.readInt();
                    String inviteName = pr.readString();
                    byte type = pr.readByte();
                    int time = pr.readShort() * 1000;
                    String msg = new StringBuffer(String.valueOf(inviteName)).append("\u60f3").toString();
                    if (type == 1) {
                        msg = new StringBuffer(String.valueOf(msg)).append("\u62dc\u4f60\u4e3a\u5e08").toString();
                    } else if (type == 2) {
                        msg = new StringBuffer(String.valueOf(msg)).append("\u6536\u4f60\u4e3a\u5f92").toString();
                    }
                    String question = new StringBuffer(String.valueOf(msg)).append("\uff0c\u662f\u5426\u540c\u610f\uff1f").toString();
                    InviteDialog dialog = new InviteDialog((byte) 77, inviteName, time, question, flag);
                    mapScene.dialogQueue.push(dialog);
                    break;
                }
                default:
                    onOtherPacket(pr);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(new StringBuffer("0x").append(Integer.toHexString(pr.getMsgType())).append("-->").append(e.getMessage()).toString());
        }
    }

    /**
     * Second dispatcher. Handlers that return have fully handled the packet. Those that break, and
     * unmatched types, reach the map scene's onPacket at the end.
     */
    private void onOtherPacket(PacketReader pr) {
        switch (pr.getMsgType()) {
            case -28664:
                spriteManager.readPlayerEquipment(pr);
                return;
            // Gather point state for kind-5 objects. A non-zero first value marks it selected, and
            // the level is the second value times 100, so 3 becomes 300. When unselected it drops
            // the hero's target if it was this object and resets pendingState and group to -1;
            // otherwise group becomes 1.
            case -28663: {
                ObjectId sid = PacketDecoder.readBlock8(pr);
                short gone = pr.readShort();
                short state = pr.readShort();
                Actor object;
                if ((object = spriteManager.findByKey(sid)) != null && object.map.getKind() == 5) {
                    ((Sprite) object).setSelected(gone != 0);
                    ((Sprite) object).setLevel(state * 100);
                    if (!((Sprite) object).isSelected()) {
                        if (GameContext.getInstance().targetId == object.stateIndex) {
                            GameContext.getInstance().clearTarget();
                        }
                        ((Sprite) object).pendingState = -1;
                        ((Sprite) object).group = -1;
                        return;
                    }
                    ((Sprite) object).group = 1;
                }
                return;
            }
            case -28660: {
                ObjectId sid = PacketDecoder.readBlock8(pr);
                int dropId = pr.readInt();
                spriteManager.setNpcState(sid, dropId);
                return;
            }
            // Hit report with a typed payload. Types 1 and 3 carry two ints, types 2, 4 and 5
            // carry one, and other types carry none; v1 and v2 default to 0. For type 1 with a
            // positive first value, a second value of 0 spawns the plain effect and any other
            // value the trail effect.
            case -28411: {
                ObjectId sid = PacketDecoder.readBlock8(pr);
                byte type = pr.readByte();
                int v1 = 0, v2 = 0;
                switch (type) {
                    case 1:
                        v1 = pr.readInt();
                        v2 = pr.readInt();
                        if (v1 > 0) {
                            if (v2 == 0) {
                                GameContext.getInstance().spawnEffect();
                            } else {
                                GameContext.getInstance().spawnTrailEffect();
                            }
                        }
                        break;
                    case 2:
                        v1 = pr.readInt();
                        break;
                    case 3:
                        v1 = pr.readInt();
                        v2 = pr.readInt();
                        break;
                    case 4:
                        v1 = pr.readInt();
                        v2 = 0;
                        break;
                    case 5:
                        v1 = pr.readInt();
                        v2 = 0;
                        break;
                    default:
                        break;
                }
                spriteManager.onPlayerAttacked(sid, type, v1, v2);
                return;
            }
            // Same payload layout as -28411 without the effects, passed to onSpriteAttacked.
            case -28410: {
                ObjectId sid = PacketDecoder.readBlock8(pr);
                byte type = pr.readByte();
                int v1 = 0, v2 = 0;
                switch (type) {
                    case 1:
                        v1 = pr.readInt();
                        v2 = pr.readInt();
                        break;
                    case 2:
                        v1 = pr.readInt();
                        break;
                    case 3:
                        v1 = pr.readInt();
                        v2 = pr.readInt();
                        break;
                    case 4:
                        v1 = pr.readInt();
                        v2 = 0;
                        break;
                    case 5:
                        v1 = pr.readInt();
                        v2 = 0;
                        break;
                    default:
                        break;
                }
                spriteManager.onSpriteAttacked(sid, type, v1, v2);
                return;
            }
            case -28409: {
                ObjectId sid = PacketDecoder.readBlock8(pr);
                int mode = pr.readInt();
                spriteManager.setSpriteStat(sid, pr.getStatus(), mode);
                return;
            }
            // Buff on a target. Status 0 carries a full record read in a fixed order; the buff is
            // added only when actionTo is positive, but the fields are read either way. Other
            // statuses carry only hp, used to update the buff timer.
            case -28408: {
                ObjectId caster = PacketDecoder.readBlock8(pr);
                ObjectId target = PacketDecoder.readBlock8(pr);
                byte skillId = pr.readByte();
                if (pr.getStatus() == 0) {
                    int hurt = pr.readInt();
                    int elements = pr.readInt();
                    short count = pr.readShort();
                    String effectId = pr.readString();
                    short actionTo = pr.readShort();
                    short actionCount = pr.readShort();
                    short attackType = pr.readShort();
                    int hp = pr.readInt();
                    if (actionTo > 0) {
                        spriteManager.addBuff(target, caster, hurt, count, effectId, actionTo, actionCount, attackType, hp, elements, skillId);
                    }
                    return;
                }
                int hp = pr.readInt();
                spriteManager.updateBuffTimer(target, caster, hp, skillId);
                return;
            }
            case -28407: {
                ObjectId sid = PacketDecoder.readBlock8(pr);
                int buffId = pr.readInt();
                short type = pr.readShort();
                short hurt = pr.readShort();
                short hp = pr.readShort();
                spriteManager.applyHitEffect(sid, buffId, type, hurt, hp);
                return;
            }
            case -28405:
                spriteManager.setRestrictionFlags(pr.readInt());
                return;
            // Interaction error. Any non-zero status stops gathering. Codes 1 to 6 use fixed
            // texts; others read a server string and fall back to a fixed text when it is blank
            // after trimming.
            case -28401: {
                PacketDecoder.readBlock8(pr);
                if (pr.getStatus() != 0) {
                    GameContext.getInstance().gatherTimer = 0;
                    String msg;
                    switch (pr.getStatus()) {
                        case 1:
                            msg = "\u6ca1\u6709\u76ee\u6807";
                            break;
                        case 2:
                            msg = "\u65e0\u6548\u7684\u76ee\u6807";
                            break;
                        case 3:
                            msg = "\u76ee\u6807\u5728\u88ab\u4f7f\u7528";
                            break;
                        case 4:
                            msg = "\u6682\u65f6\u4e0d\u80fd\u4ea4\u4e92,\u8bf7\u7a0d\u5019";
                            break;
                        case 5:
                            msg = "\u8ddd\u79bb\u592a\u8fdc";
                            break;
                        case 6:
                            msg = "\u53e6\u4e00\u4e2a\u52a8\u4f5c\u6b63\u5728\u8fdb\u884c\u4e2d";
                            break;
                        default:
                            msg = pr.readString();
                            if (msg.trim().equals("")) {
                                msg = "\u5185\u90e8\u9519\u8bef";
                            }
                            break;
                    }
                    PanelRegistry.getCanvas().showMessage(msg);
                }
                return;
            }
            // Equipment batch. Slots are used as sent, without the minus one applied in 10242 and
            // 10245. Type 0 stores items. Any other type still reads and discards the item before
            // clearing the slot, and clearing slot 9 also resets the avatar's equipment set.
            case -27901: {
                if (pr.getStatus() == 0) {
                    byte type = pr.readByte();
                    byte count = pr.readByte();
                    for (int k = 0; k < count; k++) {
                        byte slot = pr.readByte();
                        if (type == 0) {
                            ItemInfo2 item = PacketDecoder.readSpriteEntry(pr);
                            GameContext.getInstance().getEquipment().setSlot(slot, item);
                        } else {
                            PacketDecoder.readSpriteEntry(pr);
                            GameContext.getInstance().getEquipment().setSlot(slot, null);
                            if (slot == 9) {
                                GameContext.getInstance().getAvatar().setEquipSet((byte) 0, (short) 0, (short) 0);
                            }
                        }
                    }
                }
                return;
            }
            // Level update for an equipped item whose owner id matches. Example: bits 1023 and
            // level 5 give 512 + 10 + 1 = 523. Levels 0 to 127 fit the eight bits; the byte is
            // signed, so a negative level would also change the higher bits.
            case -27894: {
                byte slot = pr.readByte();
                byte level = pr.readByte();
                ObjectId sid;
                if ((sid = PacketDecoder.readBlock8(pr)).matches(GameContext.getInstance().getEquipment().getSlot(slot).owner)) {
                    ItemInfo2 item = GameContext.getInstance().getEquipment().getSlot(slot);
                    // keeps the high part and the lowest bit, puts the level in between
                    item.bits = (item.bits >> 9 << 9) + (level << 1) + (byte) (item.bits & 1);
                }
                return;
            }
            // A positive byte shows the nearly-full warning; 0 or less shows the full warning.
            case -27615: {
                if (pr.readByte() > 0) {
                    PanelRegistry.getCanvas().showCenterMessage("\u80cc\u5305\u5c06\u6ee1");
                    return;
                }
                PanelRegistry.getCanvas().showCenterMessage("\u80cc\u5305\u5df2\u6ee1");
                return;
            }
            case -27613:
                return;
            // Item link reply. Status 1 or 2 re-requests the link without an id. Otherwise a chat
            // screen with a pending task gets the packet, or the scene if there is none.
            case -27585: {
                MapScene.hideMessage();
                byte result;
                if ((result = pr.getStatus()) != 1 && result != 2) {
                    if (ChatScreen.getInstance().getPendingTask() != null) {
                        ChatScreen.getInstance().onPacket(pr);
                        return;
                    }
                    mapScene.onPacket(pr);
                    return;
                }
                Navigator.requestItemLinkWithoutId();
                return;
            }
            case -26367: {
                if (pr.getStatus() == 1) {
                    PanelRegistry.getCanvas().showMessage("10\u7ea7\u4ee5\u4e0a\u624d\u80fd\u6539\u53d8PK\u6a21\u5f0f");
                }
                return;
            }
            // PK mode change. Modes 0 to 3 have texts; any other mode passes null to
            // showTopMessage. Then come count pairs of an object id and a group byte. Arguments
            // are read left to right, so the id is read before the group.
            case -26366: {
                byte newMode = pr.readByte();
                GameContext.getInstance();
                String msg = null;
                switch (newMode) {
                    case 0:
                        msg = "\u5f53\u524dPK\u6a21\u5f0f:\u5168\u4f53\u653b\u51fb";
                        break;
                    case 1:
                        msg = "\u5f53\u524dPK\u6a21\u5f0f:\u654c\u56fd\u653b\u51fb";
                        break;
                    case 2:
                        msg = "\u5f53\u524dPK\u6a21\u5f0f:\u519b\u56e2\u5916\u653b\u51fb";
                        break;
                    case 3:
                        msg = "\u5f53\u524dPK\u6a21\u5f0f:\u548c\u5e73";
                        break;
                    default:
                        break;
                }
                PanelRegistry.getCanvas().showTopMessage(msg);
                byte count = pr.readByte();
                for (byte k = 0; k < count; k++) {
                    spriteManager.setSpriteGroup(PacketDecoder.readBlock8(pr), pr.readByte());
                }
                return;
            }
            // Object state reset. When it is the hero and the kind is 3 or 17, navigation, routing
            // and the action slot are cleared and the hero stops. The scene manager is made the
            // current display if it is not already. During auto-fight the scene also returns to
            // state 0.
            case -26365: {
                ObjectId sid = PacketDecoder.readBlock8(pr);
                spriteManager.resetSpriteState(sid);
                if (GameContext.getInstance().map.matches(sid) && ((sid.getKind() == 3) || (sid.getKind() == 17))) {
                    GameContext.getInstance().setNavigating(false);
                    GameContext.getInstance().setAutoRouting(false);
                    GameContext.getInstance().setActionSlot((short) -1);
                    GameContext.getInstance().stopMoving();
                    if (!GameLoop.getMidlet().getCurrentDisplayable().equals(GameLoop.getSceneManager())) {
                        GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
                    }
                    if (GameContext.getInstance().isAutoFighting()) {
                        mapScene.changeTo(0);
                        return;
                    }
                }
                return;
            }
            // Cast cancelled. For the hero, the pending trade is dropped, the scene goes to state
            // 0 and the action state becomes 0. Auto-fight stops if running, and a pending
            // purchase opens state 112.
            case -26364: {
                ObjectId sid = PacketDecoder.readBlock8(pr);
                spriteManager.cancelCast(sid);
                if (GameContext.getInstance().map.matches(sid)) {
                    mapScene.pendingTrade = null;
                    mapScene.changeTo(0);
                    GameContext.getInstance().setActionState((byte) 0);
                    if (GameContext.getInstance().isAutoFighting()) {
                        ActionController.getMapScene().autoFight.stop();
                    }
                    if (PurchaseScreen.getInstance().isPending()) {
                        mapScene.changeTo(112);
                        return;
                    }
                }
                return;
            }
            case 4353:
                return;
            // On success the scene changes before the remaining fields are read and discarded.
            case 4577:
                if (pr.getStatus() == 0) {
                    mapScene.changeTo(61);
                    pr.readByte();
                    pr.readString();
                    pr.readString();
                    pr.readString();
                    pr.readString();
                    return;
                }
                PanelRegistry.getCanvas().showCenterMessage("\u65e0\u6cd5\u5145\u503c");
                return;
            // Player info. Success pushes the screen read from the packet; 1 and 2 show messages
            // and other statuses nothing.
            case 8711: {
                MapScene.hideMessage();
                switch (pr.getStatus()) {
                    case 0: {
                        unnamed.PlayerInfoScreen screen = unnamed.PlayerInfoScreen.readScreen(pr);
                        mapScene.dialogQueue.push(screen);
                        return;
                    }
                    case 1:
                        PanelRegistry.getCanvas().showMessage("\u4e0d\u80fd\u67e5\u770b\u81ea\u5df1\u7684\u4fe1\u606f");
                        return;
                    case 2:
                        PanelRegistry.getCanvas().showMessage("\u73a9\u5bb6\u4e0d\u5728\u7ebf\uff0c\u6216\u8005\u4e0d\u5728\u540c\u4e00\u7ebf");
                        break;
                    default:
                        break;
                }
                return;
            }
            case 8713:
                return;
            // Leaving the team. On success duplicate units among the members are removed before
            // the team is cleared.
            case 9219: {
                MapScene.hideMessage();
                byte type = pr.getStatus();
                if (type == 0) {
                    MapScene.progressBar.addColoredText("\u9000\u961f\u6210\u529f", 15198183);
                    if (GameContext.getInstance().getTeam() != null) {
                        UiHelper.removeDuplicateUnits(GameContext.getInstance().getTeam().getMembers());
                        GameContext.getInstance().setTeam((TeamRoster) null);
                    }
                } else if (type == 1) {
                    PanelRegistry.getCanvas().showMessage("\u961f\u4f0d\u4e0d\u5b58\u5728");
                } else if (pr.getStatus() == 30) {
                    PanelRegistry.getCanvas().showMessage("\u60a8\u5f53\u524d\u65e0\u6cd5\u4f7f\u7528\u8be5\u529f\u80fd");
                }
                return;
            }
            // Kick result. Status 0 is silent, 1 to 3 have messages, and 30 is checked only after
            // those.
            case 9221: {
                byte type = pr.getStatus();
                MapScene.hideMessage();
                if (type != 0) {
                    if (type == 1) {
                        PanelRegistry.getCanvas().showMessage("\u4f60\u6ca1\u6709\u7ec4\u961f");
                    } else if (type == 2) {
                        PanelRegistry.getCanvas().showMessage("\u4f60\u4e0d\u662f\u961f\u957f");
                    } else if (type == 3) {
                        PanelRegistry.getCanvas().showMessage("\u4f60\u8e22\u7684\u4eba\u4e0d\u662f\u961f\u4f0d\u6210\u5458");
                    } else if (pr.getStatus() == 30) {
                        PanelRegistry.getCanvas().showMessage("\u60a8\u5f53\u524d\u65e0\u6cd5\u4f7f\u7528\u8be5\u529f\u80fd");
                    }
                }
                return;
            }
            // Leader change result, with a generic text plus the number for unknown codes.
            case 9223: {
                byte type = pr.getStatus();
                MapScene.hideMessage();
                if (type == 0) {
                    MapScene.progressBar.addColoredText("\u63d0\u5347\u961f\u957f\u6210\u529f", 15198183);
                } else if (type == 1) {
                    PanelRegistry.getCanvas().showMessage("\u4f60\u6ca1\u6709\u7ec4\u961f");
                } else if (type == 2) {
                    PanelRegistry.getCanvas().showMessage("\u4f60\u4e0d\u662f\u961f\u957f");
                } else if (type == 3) {
                    PanelRegistry.getCanvas().showMessage("\u4e0d\u662f\u961f\u4f0d\u6210\u5458");
                } else if (type == 4) {
                    PanelRegistry.getCanvas().showMessage("\u8fd9\u4e2a\u73a9\u5bb6\u5df2\u79bb\u7ebf");
                } else if (pr.getStatus() == 30) {
                    PanelRegistry.getCanvas().showMessage("\u60a8\u5f53\u524d\u65e0\u6cd5\u4f7f\u7528\u8be5\u529f\u80fd");
                } else {
                    PanelRegistry.getCanvas().showMessage(new StringBuffer("\u5176\u5b83\u9519\u8bef").append(type).toString());
                }
                return;
            }
            case 9225: {
                byte type = pr.getStatus();
                if (type == 0) {
                    PanelRegistry.getCanvas().showMessage("\u5206\u914d\u65b9\u5f0f\u5df2\u4fee\u6539");
                } else if (type == 1) {
                    PanelRegistry.getCanvas().showMessage("\u4f60\u6ca1\u6709\u7ec4\u961f");
                } else if (type == 2) {
                    PanelRegistry.getCanvas().showMessage("\u4f60\u4e0d\u662f\u961f\u957f\u65e0\u6743\u9650\u6539\u53d8\u5206\u914d\u65b9\u5f0f");
                } else if (pr.getStatus() == 30) {
                    PanelRegistry.getCanvas().showMessage("\u60a8\u5f53\u524d\u65e0\u6cd5\u4f7f\u7528\u8be5\u529f\u80fd");
                }
                return;
            }
            case 9233:
                if (GameContext.getInstance().getTeam() != null) {
                    GameContext.getInstance().getTeam().updateMember(pr);
                }
                return;
            // Member left, type 1. If it is the hero the whole team is cleared; otherwise only
            // that member is removed. The packet goes to the scene in every case.
            case 9234: {
                byte type = pr.readByte();
                int memberId = pr.readInt();
                if (type == 1) {
                    if (memberId == GameContext.getInstance().getId()) {
                        GameContext.getInstance().getTeam().clearMembers();
                        GameContext.getInstance().setTeam((TeamRoster) null);
                        PanelRegistry.getCanvas().addLogMessage("\u4f60\u79bb\u5f00\u4e86\u961f\u4f0d", 16776960);
                    } else {
                        GameContext.getInstance().getTeam().removeMember(memberId);
                    }
                }
                mapScene.onPacket(pr);
                return;
            }
            // Loot method. The short indexes both the colour palette and the quality name table,
            // so it must lie inside both arrays.
            case 9235: {
                if (pr.getStatus() == 0) {
                    short method = pr.readShort();
                    GameContext.getInstance().getTeam().setTeamId(method);
                    MapScene.progressBar.addColoredText(new StringBuffer("\u5f53\u524d\u5206\u914d\u65b9\u5f0f\u4e3a:<color=").append(GameConfig.colorPaletteA[method]).append("|").append(GameConfig.itemQualityNames[method]).append(">").toString(), 15198183);
                }
                return;
            }
            // Applied only when a team with members exists. The level byte is widened to int
            // before it is stored.
            case 9236:
                if (GameContext.getInstance().getTeam() != null && GameContext.getInstance().getTeam().getCount() > 0) {
                    int id = pr.readInt();
                    NamedRef member = GameContext.getInstance().getTeam().findMember(id);
                    member.entry.setLevel((int) pr.readByte());
                    member.setName(pr.readString());
                }
                return;
            case 9237: {
                if (GameContext.getInstance().getTeam() == null) {
                    return;
                }
                int id = pr.readInt();
                NamedRef member = GameContext.getInstance().getTeam().findMember(id);
                GameContext.getInstance().getTeam().setLeader(member);
                MapScene.progressBar.addColoredText(new StringBuffer(String.valueOf(member.entry.name)).append("\u88ab\u63d0\u5347\u4e3a\u961f\u957f").toString(), 16776960);
                break;
            }
            // Team disbanded. The break lets the scene see the packet as well.
            case 9238:
                GameContext.getInstance().getTeam().clearMembers();
                GameContext.getInstance().setTeam((TeamRoster) null);
                break;
            case 9239:
                GameContext.getInstance().getTeam().readMember(pr);
                return;
            case 9240:
                if (GameContext.getInstance().getTeam() != null) {
                    TeamRoster roster = GameContext.getInstance().getTeam();
                    NamedRef member = roster.findMember(pr.readInt());
                    member.setName(pr.readString());
                    pr.readString();
                    PacketDecoder.readEmptyBlock(pr);
                }
                return;
            // Loot gained by a member. All fields are read first; the linked line is logged only
            // when the member is found in the roster.
            case 9241: {
                int playerId = pr.readInt();
                ObjectId sid = PacketDecoder.readBlock8(pr);
                String name = pr.readString();
                short count = pr.readShort();
                NamedRef member;
                if (GameContext.getInstance().getTeam() != null && (member = GameContext.getInstance().getTeam().findMember(playerId)) != null) {
                    PanelRegistry.getCanvas().addLogMessage(new StringBuffer("<id=254|").append(playerId).append("|").append(member.entry.name).append(">\u83b7\u5f97").append(UiHelper.buildLinkText(count, name, sid)).toString(), 15198183);
                }
                return;
            }
            case 9242: {
                int playerId = pr.readInt();
                int gold = pr.readInt();
                NamedRef member;
                if (GameContext.getInstance().getTeam() != null && (member = GameContext.getInstance().getTeam().findMember(playerId)) != null) {
                    PanelRegistry.getCanvas().addLogMessage(new StringBuffer("<id=254|").append(playerId).append("|").append(member.entry.name).append(">\u83b7\u5f97\u91d1\u5e01").append(gold).toString(), 15198183);
                }
                return;
            }
            // Join reply, with the name wrapped in brackets. Several codes share the same text,
            // and unknown codes show a generic text with the number.
            case 9243: {
                String name = pr.readString();
                String tag = new StringBuffer("\u3010").append(name).append("\u3011").toString();
                switch (pr.getStatus()) {
                    case 0:
                        PanelRegistry.getCanvas().addLogMessage(new StringBuffer(String.valueOf(tag)).append("\u5df2\u63a5\u53d7\uff0c\u7ec4\u961f\u6210\u529f").toString(), 15198183);
                        return;
                    case 1:
                        PanelRegistry.getCanvas().addLogMessage(new StringBuffer(String.valueOf(tag)).append("\u5df2\u62d2\u7edd\u4f60\u7684\u8bf7\u6c42").toString(), 15198183);
                        return;
                    case 2:
                        PanelRegistry.getCanvas().addLogMessage(new StringBuffer(String.valueOf(tag)).append("\u7684\u961f\u4f0d\u5df2\u6ee1\uff0c\u65e0\u6cd5\u52a0\u5165").toString(), 15198183);
                        return;
                    case 3:
                        PanelRegistry.getCanvas().addLogMessage(new StringBuffer(String.valueOf(tag)).append("\u6b63\u5fd9\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5").toString(), 15198183);
                        return;
                    case 4:
                        PanelRegistry.getCanvas().addLogMessage(new StringBuffer(String.valueOf(tag)).append("\u5df2\u52a0\u5165\u5176\u4ed6\u961f\u4f0d").toString(), 15198183);
                        return;
                    case 5:
                        PanelRegistry.getCanvas().addLogMessage(new StringBuffer(String.valueOf(tag)).append("\u5df2\u52a0\u5165\u5176\u4ed6\u961f\u4f0d").toString(), 15198183);
                        return;
                    case 6:
                        PanelRegistry.getCanvas().addLogMessage(new StringBuffer(String.valueOf(tag)).append("\u53d1\u5e03\u4e86\u590d\u4ec7\u901a\u7f09\uff0c\u65e0\u6cd5\u52a0\u5165\u4f60\u7684\u961f\u4f0d").toString(), 15198183);
                        return;
                    case 7:
                        PanelRegistry.getCanvas().addLogMessage(new StringBuffer(String.valueOf(tag)).append("\u53d1\u5e03\u4e86\u590d\u4ec7\u901a\u7f09\uff0c\u65e0\u6cd5\u52a0\u5165\u4f60\u7684\u961f\u4f0d").toString(), 15198183);
                        return;
                    case 8:
                        PanelRegistry.getCanvas().addLogMessage(new StringBuffer(String.valueOf(tag)).append("\u5df2\u52a0\u5165\u5176\u4ed6\u961f\u4f0d").toString(), 15198183);
                        return;
                    case 9:
                        PanelRegistry.getCanvas().addLogMessage(new StringBuffer(String.valueOf(tag)).append("\u5df2\u53d6\u6d88\u4e86\u4e4b\u524d\u53d1\u9001\u7684\u9080\u8bf7").toString(), 15198183);
                        return;
                    case 10:
                        PanelRegistry.getCanvas().addLogMessage(new StringBuffer(String.valueOf(tag)).append("\u7684\u961f\u4f0d\u5df2\u6ee1\uff0c\u65e0\u6cd5\u52a0\u5165").toString(), 15198183);
                        return;
                    case 11:
                        PanelRegistry.getCanvas().addLogMessage(new StringBuffer(String.valueOf(tag)).append("\u7684\u961f\u4f0d\u5df2\u6ee1\uff0c\u65e0\u6cd5\u52a0\u5165").toString(), 15198183);
                        return;
                    case 12:
                        PanelRegistry.getCanvas().addLogMessage(new StringBuffer(String.valueOf(tag)).append("\u5df2\u4e0b\u7ebf").toString(), 15198183);
                        return;
                    case 13:
                        PanelRegistry.getCanvas().addLogMessage(new StringBuffer(String.valueOf(tag)).append("\u5df2\u4e0b\u7ebf").toString(), 15198183);
                        return;
                    case 14:
                        PanelRegistry.getCanvas().addLogMessage(new StringBuffer(String.valueOf(tag)).append("\u5df2\u4e0b\u7ebf").toString(), 15198183);
                        return;
                    case 15:
                        PanelRegistry.getCanvas().addLogMessage(new StringBuffer(String.valueOf(tag)).append("\u5df2\u4e0b\u7ebf").toString(), 15198183);
                        return;
                    default:
                        PanelRegistry.getCanvas().addLogMessage(new StringBuffer("\u9519\u8bef").append(pr.getStatus()).toString(), 15198183);
                        return;
                }
            }
            // Quest offer. During auto-fight nothing is read or shown. Otherwise the panel opens
            // inside the sign-up panel if present, else the activity guide, else the dialog queue.
            case 9993:
            case 10005:
                if (!GameContext.getInstance().isAutoFighting()) {
                    ItemData itemData = UiHelper.readQuest(pr);
                    TaskAcceptPanel taskPanel = new TaskAcceptPanel(itemData);
                    if (SignUpPanel.getInstance() != null) {
                        SignUpPanel.getInstance().openSubScreen(taskPanel);
                        return;
                    }
                    if (ActivityGuideScreen.getInstance() != null) {
                        ActivityGuideScreen.getInstance().setSubScreen(taskPanel);
                        return;
                    }
                    mapScene.dialogQueue.push(taskPanel);
                }
                return;
            case 9996: {
                String msg = pr.readString();
                PanelRegistry.getCanvas().showCenterMessage(msg);
                return;
            }
            // Action result: an int and a short are skipped, then a text. 0 shows the text with a
            // success suffix and 1 the text alone. 2 reads two ids and a prompt and starts a
            // ConnectTask. Other codes stop the hero when a cast is running. The packet goes to
            // the scene afterwards in every case.
            case 10753: {
                MapScene.hideMessage();
                byte result = pr.getStatus();
                String empty = "";
                pr.readInt();
                pr.readShort();
                String msg = pr.readString();
                switch (result) {
                    case 0:
                        PanelRegistry.getCanvas().showMessage(new StringBuffer(String.valueOf(msg)).append("\u6210\u529f").toString());
                        break;
                    case 1:
                        PanelRegistry.getCanvas().showMessage(msg);
                        break;
                    case 2: {
                        ObjectId first = PacketDecoder.readBlock8(pr);
                        ObjectId second = PacketDecoder.readBlock8(pr);
                        String text = pr.readString();
                        ConnectTask prompt = new ConnectTask(first, second, text);
                        prompt.reload();
                        break;
                    }
                    default:
                        if (GameContext.getInstance().castTimer > 0 && GameContext.getInstance().isCasting()) {
                            GameContext.getInstance().stopMoving();
                        }
                        PanelRegistry.getCanvas().showCenterMessage(empty);
                        break;
                }
                mapScene.onPacket(pr);
                return;
            }
            // Stall sale. The first byte of the raw data is checked directly, without moving the
            // reader. When it is 2, a sale notice with price and currency is read, currency 0
            // naming one coin and any other value the second. Other success packets go to the
            // scene.
            case 10774:
                if (pr.getStatus() == 0) {
                    if (pr.data[0] == 2) {
                        pr.readByte();
                        pr.readShort();
                        pr.readByte();
                        byte currency = pr.readByte();
                        int price = pr.readInt();
                        ItemInfo2 item = PacketDecoder.readSpriteEntry(pr).copy();
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(item.label);
                        buffer.append("\u5df2\u88ab\u8d2d\u4e70,");
                        buffer.append("\u83b7\u5f97");
                        buffer.append(price);
                        if (currency == 0) {
                            buffer.append("\u91d1\u5e01");
                        } else {
                            buffer.append("\u9b54\u77f3");
                        }
                        PanelRegistry.getCanvas().showCenterMessage(buffer.toString());
                        return;
                    }
                    mapScene.onPacket(pr);
                }
                return;
            // Stall states 0, 2 and 3 close with a message and return to scene state 0; state 1
            // does nothing.
            case 10775:
                if (pr.getStatus() == 0) {
                    byte state = pr.readByte();
                    pr.readShort();
                    pr.readString();
                    if (state == 0) {
                        PanelRegistry.getCanvas().showCenterMessage("\u644a\u4f4d\u5df2\u5173\u95ed");
                        mapScene.changeTo(0);
                        return;
                    }
                    if (state != 1) {
                        if (state == 2) {
                            PanelRegistry.getCanvas().showCenterMessage("\u60a8\u7684\u644a\u4f4d\u5df2\u5173\u95ed,\u5269\u4f59\u5546\u54c1\u5df2\u5b58\u5165\u4ed3\u5e93");
                            mapScene.changeTo(0);
                            return;
                        }
                        if (state == 3) {
                            PanelRegistry.getCanvas().showCenterMessage("\u60a8\u7684\u644a\u4f4d\u5df2\u5173\u95ed,\u7531\u4e8e\u4ed3\u5e93\u5df2\u6ee1\u90e8\u5206\u5546\u54c1\u5df2\u4e22\u5931");
                            mapScene.changeTo(0);
                        }
                    }
                }
                return;
            // Stored times 10, so 6 becomes 60.
            case 11777:
                GameContext.getInstance().onlineTime = pr.readInt() * 10;
                return;
            case 12042:
                switch (pr.getStatus()) {
                    case 0:
                        pr.readByte();
                        pr.readShort();
                        PanelRegistry.getCanvas().showMessage(new StringBuffer("\u5b66\u4f1a\u65b0\u914d\u65b9\uff1a").append(pr.readString()).toString());
                        return;
                    case 1:
                        PanelRegistry.getCanvas().showMessage("\u8fd8\u672a\u5b66\u4e60\u8be5\u6280\u80fd");
                        return;
                    case 2:
                        PanelRegistry.getCanvas().showMessage("\u914d\u65b9\u6570\u91cf\u5df2\u8fbe\u4e0a\u9650");
                        return;
                    case 3:
                        PanelRegistry.getCanvas().showMessage("\u64cd\u4f5c\u5931\u8d25");
                        return;
                    case 4:
                        PanelRegistry.getCanvas().showMessage("\u5df2\u6709\u8be5\u914d\u65b9\uff0c\u4e0d\u53ef\u91cd\u590d\u5b66\u4e60");
                        break;
                    default:
                        break;
                }
                return;
            // Shortcut assignment. Type 0 reads a frame entry, and types 1 and 2 a layout entry
            // built with the type. Type 3 skips a byte and reads an action entry.
            case 13312: {
                byte type = pr.readByte();
                byte slot = pr.readByte();
                if (type == 0) {
                    GameContext.getInstance().setShortcut(slot, PacketDecoder.readFrame(pr));
                    return;
                }
                if (type != 1 && type != 2) {
                    if (type == 2) {
                        GameContext.getInstance().setShortcut(slot, (ShortcutEntry) null);
                        return;
                    }
                    if (type == 3) {
                        pr.readByte();
                        GameContext.getInstance().setShortcut(slot, PacketDecoder.readAction(pr));
                    }
                    return;
                }
                GameContext.getInstance().setShortcut(slot, PacketDecoder.readLayout(pr, type));
                return;
            }
            case 13313: {
                byte slot = pr.readByte();
                GameContext.getInstance().setShortcut(slot, (ShortcutEntry) null);
                return;
            }
            // Item use failure. 0 is silent, and unknown codes show a generic text with the
            // number.
            case 13315: {
                byte result = pr.getStatus();
                if (result == 0) {
                    return;
                }
                String msg;
                switch (result) {
                    case 1:
                        msg = "\u534f\u8bae\u9519\u8bef";
                        break;
                    case 2:
                        msg = "\u7269\u54c1\u627e\u4e0d\u5230";
                        break;
                    case 3:
                        msg = "\u9053\u5177\u8fd8\u6ca1\u6709\u51c6\u5907\u597d";
                        break;
                    case 4:
                        msg = "\u4f7f\u7528\u7b49\u7ea7\u4e0d\u591f";
                        break;
                    case 5:
                        msg = "\u8be5\u7269\u54c1\u4e0d\u80fd\u591f\u4f7f\u7528";
                        break;
                    case 6:
                        msg = "\u7269\u54c1\u4f7f\u7528\u811a\u672c\u683c\u5f0f\u6709\u8bef";
                        break;
                    case 7:
                        msg = "\u4e0d\u80fd\u5f00\u542f\u6280\u80fd";
                        break;
                    case 8:
                        msg = "\u4e0d\u80fd\u5f00\u542f\u72b6\u6001";
                        break;
                    case 9:
                        msg = "\u4e0d\u80fd\u5f00\u542f\u4efb\u52a1";
                        break;
                    case 10:
                        msg = "\u4e0d\u80fd\u83b7\u5f97\u7269\u54c1";
                        break;
                    case 11:
                        msg = "\u4e0d\u80fd\u6263\u9664\u7269\u54c1";
                        break;
                    case 12:
                        msg = "\u7269\u54c1\u8010\u4e45\u4e0d\u8db3";
                        break;
                    case 13:
                        msg = "\u7269\u54c1\u6570\u91cf\u4e0d\u8db3";
                        break;
                    case 14:
                        msg = "\u8be5\u4f4d\u7f6e\u7684\u7269\u54c1\u4e0d\u80fd\u4f7f\u7528";
                        break;
                    case 15:
                        msg = "\u4e0d\u6ee1\u8db3\u4f7f\u7528\u9650\u5236\u6761\u4ef6";
                        break;
                    default:
                        msg = new StringBuffer("\u672a\u77e5\u9519\u8bef").append(result).toString();
                        break;
                }
                PanelRegistry.getCanvas().showCenterMessage(msg);
                return;
            }
            // Cooldown start: the remaining time is multiplied by 100, so 15 becomes 1500. Zero or
            // negative values start nothing.
            case 13316: {
                byte type = pr.readByte();
                byte sequenceId = pr.readByte();
                int remainNum;
                if ((remainNum = pr.readInt()) > 0) {
                    GameContext.getInstance().startCooldown(type, sequenceId, remainNum * 100);
                }
                return;
            }
            // A non-zero state marks the shortcut dirty, and 0 clears it; an empty slot is left
            // alone.
            case 13319: {
                byte index = pr.readByte();
                byte state = pr.readByte();
                ShortcutEntry slot;
                if ((slot = GameContext.getInstance().getShortcuts()[index]) != null) {
                    slot.dirty = state != 0;
                }
                return;
            }
            // After the stats are replaced, hp and mp are copied into GameContext from the new
            // stats.
            case 13569:
                GameContext.getInstance().setStats(PacketDecoder.readHeader(pr));
                GameContext.getInstance().setMp(GameContext.getInstance().getStats().getMp());
                GameContext.getInstance().setHp(GameContext.getInstance().getStats().getHp());
                return;
            // Level-up. Reads level, max hp, hp, max mp, mp, exp, max exp, a skipped short and
            // skill points, then six attribute gains. Each positive gain is added to one line as
            // name+value, separated by commas. Gains {0,2,0,1,0,0} give attribute 1 with +2 and
            // attribute 3 with +1.
            case 13570: {
                StringBuffer bstr = new StringBuffer("");
                GameContext.getInstance().getStats().setLevel(pr.readByte());
                int hpMax = pr.readInt();
                GameContext.getInstance().setHp(pr.readInt());
                GameContext.getInstance().setMaxHp(hpMax);
                int mpMax = pr.readInt();
                GameContext.getInstance().setMp(pr.readInt());
                GameContext.getInstance().setMaxMp(mpMax);
                GameContext.getInstance().getStats().setExp(pr.readInt());
                GameContext.getInstance().getStats().setMaxExp(pr.readInt());
                GameContext.getInstance().getStats();
                pr.readShort();
                GameContext.getInstance().getStats().setSkillPoints(pr.readShort());
                GameContext.getInstance().needsRefresh = true;
                GameContext.getInstance().levelGains = new short[6];
                boolean appended = false;
                for (int k = 0; k < 6; k++) {
                    GameContext.getInstance().levelGains[k] = pr.readShort();
                    if (GameContext.getInstance().levelGains[k] > 0) {
                        if (appended) {
                            bstr.append(",");
                        }
                        appended = true;
                        bstr.append(GameConfig.attributeNames[k]);
                        bstr.append("+");
                        bstr.append(GameContext.getInstance().levelGains[k]);
                    }
                }
                MapScene.progressBar.addColoredText(bstr.toString(), 16776960);
                return;
            }
            // Experience. A gain of 0 shows nothing and leaves the stored total unchanged.
            case 13573: {
                int gained = pr.readInt();
                int total = pr.readInt();
                if (gained != 0) {
                    String sb = new StringBuffer("\u7ecf\u9a8c").append(gained).toString();
                    MapScene.progressBar.addColoredText(sb, 15198183);
                    GameContext.getInstance().getStats().setExp(total);
                    MapScene.addChatMessage(ChatPanel.tabFlags[5], 0, null, sb, (byte) 0, false);
                }
                return;
            }
            // Attribute reset result. Success also requests fresh stats.
            case 13575:
                MapScene.hideMessage();
                if (pr.getStatus() == 0) {
                    PanelRegistry.getCanvas().showMessage("\u64cd\u4f5c\u6210\u529f");
                    Navigator.requestStats();
                } else if (pr.getStatus() == 1) {
                    PanelRegistry.getCanvas().showMessage("\u7f3a\u5c11\u6d17\u80fd\u9b54\u6c34");
                } else if (pr.getStatus() == 2) {
                    PanelRegistry.getCanvas().showMessage("\u4e0d\u80fd\u5c0f\u4e8e\u521d\u59cb\u70b9\u6570");
                } else if (pr.getStatus() == 3) {
                    PanelRegistry.getCanvas().showMessage("\u6ca1\u6709\u8db3\u591f\u7684\u5c5e\u6027\u70b9");
                }
                return;
            // Type 0 replaces the status text; other types add to the progress bar.
            case 13576: {
                byte count = pr.readByte();
                for (byte k = 0; k < count; k++) {
                    byte type = pr.readByte();
                    String text = pr.readString();
                    if (type == 0) {
                        GameContext.getInstance().statusText = text;
                    } else {
                        MapScene.progressBar.addColoredText(text, 15198183);
                    }
                }
                return;
            }
            case 13577:
                GameContext.getInstance().setStats(PacketDecoder.readHeader(pr));
                return;
            case 13579:
                if (pr.getStatus() >= 1) {
                    Log.print("\u670d\u52a1\u5668\u72b6\u6001\u4e0d\u4e00\u81f4");
                }
                return;
            // Revive info. Arguments are read left to right, so the wire order is type, count,
            // text, int. Input and view are reset before scene state 57 opens.
            case 14080: {
                byte type = pr.readByte();
                int cnt = pr.readInt();
                ReviveView.setReviveInfo(type, pr.readString(), pr.readInt(), cnt);
                GameLoop.getInstance().handleInput(-1);
                GameLoop.getInstance().switchView(-1);
                mapScene.changeTo(57);
                return;
            }
            case 14085:
                ReviveView.updateReviveInfo(pr.readByte(), pr.readString(), pr.readInt());
                return;
            case 14343: {
                byte result = pr.getStatus();
                String msg;
                if (result == 0) {
                    msg = "\u52a0\u5165\u519b\u56e2\u7533\u8bf7\u5df2\u7ecf\u6210\u529f\u63d0\u4ea4";
                } else if (result == 1) {
                    msg = "\u6ca1\u6709\u8fd9\u4e2anpc";
                } else if (result == 2) {
                    msg = "\u65e0\u6b64\u519b\u56e2";
                } else if (result == 3) {
                    msg = "\u60a8\u5df2\u7ecf\u52a0\u5165\u519b\u56e2";
                } else if (result == 4) {
                    msg = "\u60a8\u5df2\u7ecf\u63d0\u4ea4\u8fc7\u52a0\u5165\u7533\u8bf7";
                } else if (result == 5) {
                    msg = "\u4e0d\u5f97\u52a0\u5165\u5176\u5b83\u56fd\u5bb6\u519b\u56e2";
                } else {
                    msg = "\u52a0\u5165\u519b\u56e2\u5931\u8d25";
                }
                PanelRegistry.getCanvas().showMessage(msg);
                return;
            }
            // Leaving the legion. Success resets position, permissions and id.
            case 14349: {
                byte result = pr.getStatus();
                if (result == 0) {
                    GameContext.getInstance().legion.position = 0;
                    GameContext.getInstance().legion.permissions = 0;
                    GameContext.getInstance().legion.id = null;
                } else if (result == 1) {
                    MapScene.progressBar.addColoredText("\u4f60\u4e0d\u5728\u4efb\u4f55\u519b\u56e2", 15198183);
                } else if (result == 2) {
                    MapScene.progressBar.addColoredText("\u519b\u56e2\u957f\u65e0\u6cd5\u9000\u51fa", 15198183);
                } else {
                    MapScene.progressBar.addColoredText("\u5176\u5b83\u9519\u8bef", 15198183);
                }
                return;
            }
            case 14360:
                GameContext.getInstance().legion.id = new ObjectId(new byte[8]);
                GameContext.getInstance().legion.name = null;
                GameContext.getInstance().legion.position = 0;
                GameContext.getInstance().legion.permissions = 0;
                return;
            // The wording depends on comparing the new rank with the old position, so the
            // comparison must run before position is overwritten. An equal rank uses the first
            // wording.
            case 14361: {
                byte rank = pr.readByte();
                String change;
                if (rank <= GameContext.getInstance().legion.position) {
                    change = "\u63d0\u5347";
                } else {
                    change = "\u964d";
                }
                GameContext.getInstance().legion.position = rank;
                GameContext.getInstance().legion.permissions = pr.readByte();
                PanelRegistry.getCanvas().addLogMessage(new StringBuffer("\u4f60\u88ab").append(change).append("\u4e3a").append(GameConfig.corpsTitleNames[GameContext.getInstance().legion.position]).toString(), 16776960);
                return;
            }
            // Kicked from the legion. If an InfoTabPanel is open, it is paused, dialogs are closed
            // and the scene returns to state 0 with a message.
            case 14362:
                GameContext.getInstance().legion.id = new ObjectId(new byte[8]);
                GameContext.getInstance().legion.name = null;
                GameContext.getInstance().legion.position = 0;
                PanelRegistry.getCanvas().addLogMessage("\u4f60\u5df2\u88ab\u8e22\u51fa\u519b\u56e2", 16776960);
                if (mapScene.getPanel() != null && mapScene.getPanel() instanceof InfoTabPanel) {
                    MenuScreen.reconnect();
                    mapScene.getPanel().onPause();
                    if (mapScene.dialogQueue != null) {
                        mapScene.dialogQueue.closeAll();
                    }
                    ActionController.getMapScene().changeTo(0);
                    PanelRegistry.getCanvas().showMessage("\u4f60\u5df2\u88ab\u8e22\u51fa\u519b\u56e2");
                }
                return;
            // Legion invite result. Status 0 leaves msg null, and it is still passed to
            // showMessage.
            case 14366: {
                byte result = pr.getStatus();
                String msg = null;
                switch (result) {
                    case 0:
                        break;
                    case 1:
                        msg = "\u627e\u4e0d\u5230\u9080\u8bf7\u8005";
                        break;
                    case 2:
                        msg = "\u88ab\u9080\u8bf7\u8005\u5df2\u7ecf\u5904\u4e8e\u88ab\u9080\u8bf7\u72b6\u6001";
                        break;
                    case 3:
                        msg = "\u9080\u8bf7\u8005\u6b63\u5fd9";
                        break;
                    case 4:
                        msg = "\u88ab\u9080\u8bf7\u8005\u6b63\u5fd9";
                        break;
                    case 5:
                        msg = "\u60a8\u5728\u88ab\u9080\u8bf7\u8005\u7684\u9ed1\u540d\u5355\u91cc";
                        break;
                    case 6:
                        msg = "\u88ab\u9080\u8bf7\u8005\u662f\u81ea\u5df1";
                        break;
                    case 11:
                        msg = "\u4f60\u4e0d\u662f\u519b\u56e2\u957f\u6216\u8005\u526f\u519b\u56e2\u957f";
                        break;
                    case 13:
                        msg = "\u88ab\u9080\u8bf7\u8005\u5df2\u7ecf\u5728\u4ea4\u6613\u4e2d";
                        break;
                    case 14:
                        msg = "\u88ab\u9080\u8bf7\u8005\u5df2\u7ecf\u5728\u519b\u56e2\u4e2d";
                        break;
                    case 15:
                        msg = "\u9080\u8bf7\u8005\u4e0d\u5728\u519b\u56e2\u4e2d";
                        break;
                    case 16:
                        msg = "\u9080\u8bf7\u8005\u4e0d\u662f\u519b\u56e2\u957f\u6216\u526f\u519b\u56e2\u957f";
                        break;
                    case 17:
                        msg = "\u519b\u56e2\u6210\u5458\u5df2\u6ee1";
                        break;
                    case 18:
                        msg = "\u65e0\u6cd5\u9080\u8bf7\u975e\u672c\u56fd\u73a9\u5bb6\u8fdb\u519b\u56e2";
                        break;
                    case 19:
                        msg = "\u88ab\u9080\u8bf7\u8005\u4e0d\u5b58\u5728";
                        break;
                    case 21:
                        msg = "\u4e0d\u8981\u59a8\u788d\u522b\u4eba\u6218\u6597";
                        break;
                    default:
                        msg = new StringBuffer("\u5176\u5b83\u9519\u8bef").append(result).toString();
                        break;
                }
                PanelRegistry.getCanvas().showMessage(msg);
                return;
            }
            // Legion reply. Type 0 logs a refusal; type 1 stores the legion id, name, rank and
            // permissions.
            case 14371: {
                byte type = pr.readByte();
                ObjectId clanId = PacketDecoder.readBlock8(pr);
                String clanName = pr.readString();
                byte rank = pr.readByte();
                byte value = pr.readByte();
                if (type == 0) {
                    PanelRegistry.getCanvas().addLogMessage(new StringBuffer("\u4f60\u88ab\u62d2\u7edd\u52a0\u5165").append(clanName).toString(), 65535);
                } else if (type == 1) {
                    GameContext.getInstance().legion.id = clanId;
                    GameContext.getInstance().legion.name = clanName;
                    GameContext.getInstance().legion.position = rank;
                    GameContext.getInstance().legion.permissions = value;
                }
                return;
            }
            case 16901: {
                byte result = pr.getStatus();
                if (result == 1) {
                    PanelRegistry.getCanvas().addLogMessage("\u6ca1\u6709\u6743\u9650", 15198183);
                } else if (result == 2) {
                    PanelRegistry.getCanvas().addLogMessage("\u8d85\u65f6", 15198183);
                }
                return;
            }
            // Loot roll offer. The time becomes milliseconds. During auto-fight the offer is
            // answered with reply 0 and no dialog is shown, though the dialog object is still
            // built.
            case 16902: {
                ObjectId caSid = PacketDecoder.readBlock8(pr);
                String name = pr.readString();
                short itemNum = pr.readShort();
                int time = pr.readShort() * 1000;
                String text = new StringBuffer("\u6b63\u5728\u5bf9").append(UiHelper.buildLinkText(itemNum, name, caSid))
                        .append("\u8fdb\u884c\u63b7\u9ab0\u5206\u914d\u7269\u54c1\u6240\u6709\u6743\uff0c\u662f\u5426\u53c2\u4e0e\u8be5\u7269\u54c1\u7684\u63b7\u9ab0\u5206\u914d")
                        .toString();
                InviteDialog dialog = new InviteDialog((byte) 100, null, time, text, 0);
                dialog.setItem(caSid);
                if (GameContext.getInstance().isAutoFighting()) {
                    Navigator.replyLootRoll(caSid, (byte) 0);
                    return;
                }
                mapScene.dialogQueue.push(dialog);
                return;
            }
            // Roll results for members found in the roster: status 1 logs a pass and 0 the points
            // rolled.
            case 16903: {
                int playerId = pr.readInt();
                byte status = pr.readByte();
                short points = pr.readShort();
                NamedRef member;
                if (GameContext.getInstance().getTeam() != null && (member = GameContext.getInstance().getTeam().findMember(playerId)) != null) {
                    if (status == 1) {
                        PanelRegistry.getCanvas().addLogMessage(new StringBuffer("<id=99|").append(playerId).append("|").append(member.entry.name).append(">\u653e\u5f03\u4e86\u6b64\u7269\u54c1").toString(), 15198183);
                    } else if (status == 0) {
                        PanelRegistry.getCanvas().addLogMessage(new StringBuffer("<id=99|").append(playerId).append("|").append(member.entry.name).append(">\u63b7\u51fa").append(points).append("\u70b9").toString(), 15198183);
                    }
                }
                return;
            }
            // Monster entry state. noEntry 1 removes its aura, drops it as target and resets its
            // pendingState and group; any other value turns the aura on.
            case 16907: {
                ObjectId spriteId = PacketDecoder.readBlock8(pr);
                byte noEntry = pr.readByte();
                Actor bs;
                if ((bs = spriteManager.findByKey(spriteId)) != null && bs.map.getKind() == 1) {
                    ((MonsterSprite) bs).setAura(noEntry != 1);
                    if (noEntry == 1) {
                        if (GameContext.getInstance().targetId == bs.stateIndex) {
                            GameContext.getInstance().clearTarget();
                        }
                        ((MonsterSprite) bs).pendingState = -1;
                        ((MonsterSprite) bs).group = -1;
                    }
                }
                if (noEntry == 0) {
                    GameContext.getInstance();
                }
                return;
            }
            case 17155: {
                String msg;
                switch (pr.getStatus()) {
                    case 0:
                        msg = "\u91cd\u7f6e\u6210\u529f";
                        break;
                    case 1:
                        msg = "\u53ea\u6709\u961f\u957f\u624d\u53ef\u91cd\u7f6e\u526f\u672c";
                        break;
                    case 2:
                        msg = "\u6240\u6709\u961f\u5458\u5fc5\u987b\u79bb\u5f00\u526f\u672c\u624d\u53ef\u91cd\u7f6e";
                        break;
                    case 3:
                        msg = "\u5fc5\u987b\u79bb\u5f00\u526f\u672c\u624d\u53ef\u91cd\u7f6e";
                        break;
                    default:
                        msg = new StringBuffer("\u91cd\u7f6e\u9519\u8bef").append(pr.getStatus()).toString();
                        break;
                }
                PanelRegistry.getCanvas().showMessage(msg);
                return;
            }
            // The countdown in seconds becomes milliseconds and is set on the scene. 17157 clears
            // it again.
            case 17156: {
                PacketDecoder.readBlock8(pr);
                short seconds = pr.readShort();
                String msg = pr.readString();
                MessageCountdown countdown = new MessageCountdown(msg, seconds * 1000);
                mapScene.setCountdown(countdown);
                return;
            }
            case 17157: {
                PacketDecoder.readBlock8(pr);
                PanelRegistry.getCanvas().addLogMessage("\u53d6\u6d88\u8e22\u51fa\u526f\u672c", 15198183);
                mapScene.setCountdown((MessageCountdown) null);
                return;
            }
            case 17158: {
                pr.readInt();
                PacketDecoder.readBlock8(pr);
                PanelRegistry.getCanvas().showMessage("\u961f\u957f\u6b63\u5728\u91cd\u7f6e\u8be5\u526f\u672c\uff0c\u8bf7\u7acb\u5373\u79bb\u5f00");
                return;
            }
            case 19472: {
                String text = pr.readString();
                int flag = pr.readInt();
                short time = pr.readShort();
                new CountdownPanel(text, time, flag);
                return;
            }
            case 19712:
                PanelRegistry.getCanvas().addLogMessage(pr.readString(), 15198183);
                return;
            case 22026: {
                String msg = pr.readString();
                PanelRegistry.getCanvas().showCenterMessage(msg);
                break;
            }
            // Purchase prompt. Type 1 only updates the shared purchase screen; other types also
            // push it.
            case 23044: {
                byte type = pr.readByte();
                int value = pr.readInt();
                String text = pr.readString();
                PurchaseScreen screen = PurchaseScreen.getInstance();
                screen.setPurchase(type, value, text);
                if (type != 1) {
                    ActionController.getMapScene().dialogQueue.push(screen);
                }
                return;
            }
            case 24579:
                if (pr.getStatus() == 1) {
                    PanelRegistry.getCanvas().showMessage("\u65e0\u6cd5\u4f7f\u7528\u81ea\u52a8\u5bfb\u8def\u529f\u80fd\u524d\u5f80");
                } else if (pr.getStatus() == 2) {
                    PanelRegistry.getCanvas().showMessage("\u79bb\u5f00\u5730\u56fe\u5931\u8d25");
                } else if (pr.getStatus() == 3) {
                    PanelRegistry.getCanvas().showMessage("\u8fdb\u5165\u5730\u56fe\u5931\u8d25");
                } else if (pr.getStatus() == 4) {
                    PanelRegistry.getCanvas().showMessage("\u91d1\u94b1\u4e0d\u8db3");
                } else if (pr.getStatus() == 5) {
                    PanelRegistry.getCanvas().showMessage("\u7b49\u7ea7\u4e0d\u8db3");
                }
                return;
            default:
                break;
        }
        // Reached only by handlers that break and by unmatched types.
        mapScene.onPacket(pr);
    }

    /**
     * Pointer input goes straight to the scene when one exists.
     */
    public final void processAll(PointerState[] p) {
        if (mapScene != null) {
            mapScene.processAll(p);
        }
    }

    /**
     * Only clears the static instance.
     */
    public final void onPause() {
        instance = null;
    }

    public final void onResult(boolean cancel, boolean recover, byte id) {
    }

    public final void onValue(byte result) {
    }

    /**
     * Builds an item change line: a verb picked by reason, a link for the item, an x-count when
     * above one, and an optional suffix. Reasons without a case produce neither verb nor suffix,
     * so nothing is shown. A shown line always goes to the progress bar, and to chat tab 5 only
     * while isShow stays true.
     */
    public static void announceItemChange(short reason, ItemInfo2 item) {
        StringBuffer sb = new StringBuffer("");
        String showType = "";
        String extString = "";
        boolean isShow = true;
        switch (reason) {
            case 1:
                showType = "\u83b7\u5f97\u7269\u54c1";
                break;
            case 2:
                showType = "\u83b7\u5f97\u5956\u52b1";
                break;
            case 3:
                showType = "\u83b7\u5f97";
                break;
            case 4:
                showType = "\u83b7\u5f97";
                break;
            case 5:
                showType = "\u8d2d\u4e70";
                break;
            case 6:
                showType = "\u6362\u4e0b";
                isShow = false;
                break;
            case 7:
                showType = "\u53d6\u51fa";
                isShow = false;
                break;
            case 8:
                showType = "\u83b7\u5f97";
                break;
            case 9:
                showType = "\u83b7\u5f97";
                break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 15:
            case 17:
            case 18:
                showType = "\u83b7\u5f97";
                break;
            case 14:
                showType = "\u63a0\u593a\u83b7\u5f97";
                break;
            case 100:
                showType = "\u6536\u56de";
                break;
            case 101:
                showType = "\u6263\u9664";
                break;
            case 103:
                showType = "\u4ea4\u6613";
                break;
            case 104:
                showType = "\u88c5\u5907";
                isShow = false;
                break;
            case 105:
                showType = "\u51fa\u552e";
                break;
            case 106:
                showType = "\u6263\u9664";
                break;
            case 107:
                showType = "\u4f7f\u7528";
                break;
            case 108:
                showType = "\u5b58\u5165";
                isShow = false;
                break;
            case 109:
                showType = "\u4e22\u5f03";
                break;
            case 110:
            case 111:
            case 112:
            case 113:
            case 126:
                showType = "\u6263\u9664";
                break;
            case 116:
                extString = "\u65f6\u6548\u5df2\u8fc7";
                isShow = false;
                break;
            case 118:
                showType = "\u4e22\u5931";
                break;
            case 119:
                showType = "\u4e22\u5931";
                break;
            case 120:
            case 122:
                showType = "\u6263\u9664";
                break;
            case 123:
                showType = "\u514d\u9664\u4e00\u6b21\u6b7b\u4ea1\u60e9\u7f5a\uff0c\u6263\u9664";
                break;
            case 200:
                showType = "\u4ed3\u5e93\u4e22\u5f03";
                break;
            case 203:
                extString = "\u65f6\u6548\u5df2\u8fc7";
                isShow = false;
                break;
            case 300:
                extString = "\u65f6\u6548\u5df2\u8fc7";
                isShow = false;
                break;
            case 301:
            case 305:
                showType = "\u4e22\u5931";
                break;
            default:
                break;
        }
        sb.append(showType);
        sb.append(UiHelper.buildLinkText(item.tier, item.label, item.owner));
        // Counts of 1 or less are not written; a count of 3 gives "x3".
        if (item.slot > 1) {
            sb.append("x");
            sb.append(item.slot);
        }
        sb.append(extString);
        if ((!showType.equals("")) || (!extString.equals(""))) {
            MapScene.progressBar.addColoredText(sb.toString(), 15198183);
            if (isShow) {
                MapScene.addChatMessage(ChatPanel.tabFlags[5], 0, null, sb.toString(), (byte) 0,
                        false);
            }
        }
    }

    /**
     * Removes only the first "<br>", so "a<br>b<br>c" becomes "ab<br>c". Null is returned
     * unchanged, and a tag at the very end leaves only the text before it.
     */
    private static String stripFirstBr(String info) {
        if (info == null) {
            return null;
        }

        int index = info.indexOf("<br>");
        if (index >= 0) {
            String head = info.substring(0, index);

            // For "ab<br>" the tag starts at 2, and 2 + 4 equals the length 6, so only "ab" is
            // returned.
            if (index + "<br>".length() >= info.length()) {
                return head;
            }
            String end = info.substring(index + 4, info.length());
            info = head + end;
            return info;
        }
        return info;
    }

    /**
     * Reads one skill condition: slot, index, count pairs of an int value and an int kind cut to a
     * byte, then a final int cut to a byte. The whole record is read before any check, so
     * returning early still leaves the reader at the next record in the 13322 loop.
     */
    public static void readSkillCondition(final PacketReader packet) {
        byte slotId = packet.readByte();
        int index = packet.readInt();
        AnimationData data = new AnimationData();
        byte count = packet.readByte();
        int[] values = new int[count];
        byte[] kinds = new byte[count];
        for (byte k = 0; k < count; k++) {
            values[k] = packet.readInt();
            kinds[k] = (byte) packet.readInt();
        }
        data.setFrames(values, kinds, (byte) packet.readInt());
        ShortcutEntry item = GameContext.getInstance().getShortcut(slotId);
        // Only a priority-0 entry whose zOrder equals the index receives the condition; any other
        // entry is skipped without a message.
        if ((item == null) || (item.priority != 0)) {
            return;
        }
        if (((SkillSlot) item).zOrder != index) {
            return;
        }
        ((SkillSlot) item).setCondition(data);
    }
}
