/*
 * Steers the hero toward a chosen target sprite. loadMap builds a blocking grid from the scene's
 * tiles, and moveAlongPath asks a PathFinder for a route between cells, then loads that route into
 * the hero's path nodes. The per-tick methods refreshTarget, moveToTarget and autoPlayTick look
 * the target up by the hero's targetId and re-plan when the path runs dry. When getDirectionTo
 * returns a negative value, they act on it by opening a view, travelling, or attacking. setPlayer
 * and loadMap have to run first, since player, pathGrid and blockMap start out null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.evrabex.king.Control.PathFinder;

public final class AutoRouteController {

	/**
	 * Created on the first getInstance call and returned by every later one.
	 */
	private static AutoRouteController instance;

	private SpriteManager engine = SpriteManager.getInstance();
	private GameContext player;
	private PathFinder pathGrid;
	/**
	 * Indexed [row][column], that is [y][x]. loadMap stores -1 for a blocked tile and 0 for a free
	 * one.
	 */
	private byte[][] blockMap;
	/**
	 * Written by trySetTarget: true when the offered target was already the current one, false
	 * when a new one was taken.
	 */
	private boolean targetReached;
	/**
	 * Counts stalled ticks in autoPlayTick; the count is reset whenever a route is re-planned or
	 * the hero reaches a decision point.
	 */
	private byte idleTicks;

	private AutoRouteController() {
		// Registers with the sprite manager during construction, so the first getInstance call
		// also wires this controller in.
		this.engine.setStateView(this);
	}

	public static AutoRouteController getInstance() {
		if (instance == null) {
			instance = new AutoRouteController();
		}
		return instance;
	}

	public final void setPlayer(GameContext player) {
		this.player = player;
	}

	public final void drawPath(Graphics g) {
		Actor sprite;
		// Draws only while auto-routing, or while a target id and a positive auto count are held,
		// and only if the target sprite still exists.
		if ((GameContext.getInstance().isAutoRouting() || (GameContext.getInstance().targetId > 0 && GameContext.getInstance().getAutoCount() > 0)) && (sprite = this.engine.getSprite(this.player.targetId)) != null) {
			g.setColor(16774658);
			int cameraX = Camera.getOffsetX();
			int cameraY = Camera.getOffsetY();
			// World to screen: subtracting the camera offset puts a hero at x 300 with camera x
			// 120 at screen x 180.
			int playerScreenX = this.player.posX - cameraX;
			int playerScreenY = this.player.posY - cameraY;
			int targetScreenX = sprite.posX - cameraX;
			int targetScreenY = sprite.posY - cameraY;
			// These five lines, the centre one plus one shifted a pixel each way on both axes,
			// give a line about three pixels thick.
			g.drawLine(playerScreenX, playerScreenY, targetScreenX, targetScreenY);
			g.drawLine(playerScreenX, playerScreenY + 1, targetScreenX, targetScreenY + 1);
			g.drawLine(playerScreenX + 1, playerScreenY, targetScreenX + 1, targetScreenY);
			g.drawLine(playerScreenX, playerScreenY - 1, targetScreenX, targetScreenY - 1);
			g.drawLine(playerScreenX - 1, playerScreenY, targetScreenX - 1, targetScreenY);
		}
	}

	public final void refreshTarget() {
		Actor target;
		// A target that no longer exists drops auto mode and stops the hero.
		if ((target = this.engine.getSprite(this.player.targetId)) == null) {
			this.player.resetAuto();
			this.player.setMoving(false);
			return;
		}
		// Plans only when no nodes are left, so a route in progress is not replaced on every call.
		if (this.player.pathNodes.size() == 0 && this.player.isAutoRouting()) {
			this.navigateTo(target);
		}
		byte state;
		// On a negative direction, all movement flags and the route are cleared and the canvas
		// opens the view for the target id.
		if ((state = this.engine.getDirectionTo(target)) < 0) {
			this.player.setMoving(false);
			this.player.setPaused(false);
			this.player.setWaiting(false);
			this.player.clearRoute();
			this.player.resetAuto();
			PanelRegistry.getCanvas().openView(this.player.targetId);
		}
	}

	public final void moveToTarget() {
		Actor target;
		if ((target = this.engine.getSprite(this.player.targetId)) == null) {
			this.player.resetAuto();
			this.player.setMoving(false);
			return;
		}
		if (this.player.pathNodes.size() == 0 && this.player.isAutoRouting()) {
			this.navigateTo(target);
		}
		byte state;
		if ((state = this.engine.getDirectionTo(target)) < 0) {
			this.player.setMoving(false);
			this.player.setPaused(false);
			this.player.setWaiting(false);
			this.player.clearRoute();
			Sprite monster = (Sprite)target;
			// Both pathX and pathY take the target's level before travel starts.
			this.player.pathX = (this.player.pathY = (short) monster.getLevel());
			this.player.pathName = monster.getName();
			this.player.pathReady = false;
			// Kind 10 opens a portal and returns. Otherwise kind 0 picks 3003 and any other kind
			// 3004, which is passed with the target's map to Navigator.navigateTo.
			if (((Sprite)this.engine.getSprite(this.player.targetId)).kind == 10) {
				Navigator.openPortal();
				return;
			}
			int portal;
			if (((Sprite)this.engine.getSprite(this.player.targetId)).kind == 0) {
				portal = 3003;
			} else {
				portal = 3004;
			}
			Navigator.navigateTo(((Sprite)this.engine.getSprite(this.player.targetId)).map, (short)portal);
		}
	}

	public final void autoPlayTick() {
		Actor target;
		if ((target = this.engine.getSprite(this.player.targetId)) == null) {
			// Only a hero that was routing is stopped in place; the auto state is reset either
			// way.
			if (this.player.isAutoRouting()) {
				this.player.stopMoving(); // the route to a target let go (挂机 lets a dead one go) ends where the hero is
			}
			this.player.resetAuto();
			this.player.setMoving(false);
			return;
		}
		// With a positive auto count and no slot chosen (-1), routing falls back to slot 250.
		if (this.player.getAutoCount() > 0 && this.player.getActionSlot() == -1 && this.player.isAutoRouting()) {
			this.player.setActionSlot((short)250);
		}
		// Attack range per slot: 250 gives 32, and 251 gives the hero sprite's layer times 16
		// (layer 3 gives 48). A skill slot gives costLevel times 16, except that maxLevel 4 or 2
		// gives 9999.
		if (this.player.getActionSlot() >= 0) {
			if (this.player.getActionSlot() == 250) {
				this.player.setAttackRange((short)32);
			} else if (this.player.getActionSlot() == 251) {
				this.player.setAttackRange((short)(this.player.getSprite().layer << 4));
			} else {
				short slot = this.player.getActionSlot();
				if (((SkillSlot)this.player.getShortcut((byte)slot)).maxLevel != 4 && ((SkillSlot)this.player.getShortcut((byte)slot)).maxLevel != 2) {
					this.player.setAttackRange((short)(((SkillSlot)this.player.getShortcut((byte)slot)).costLevel << 4));
				} else {
					this.player.setAttackRange((short)9999);
				}
			}
		}
		if (!this.player.isAutoRouting() && this.player.getAutoCount() > 0 && this.player.targetId > 0 && this.player.getTargetType() == 0) {
			this.player.setAttackRange((short)32);
			byte moveState = this.engine.getDirectionTo(target);
			// Attacks only when nothing is pending, the direction is negative, the slot is none or
			// 250, the target is movable and unflagged, no path remains, and the hero is stuck.
			if (this.player.getPendingCount() == 0 && moveState < 0 && (this.player.getActionSlot() < 0 || this.player.getActionSlot() == 250) && target.isMoveable() && !((BattleSprite)target).isFlagSet() && this.player.getPathRemaining() <= 0 && this.player.isStuck()) {
				this.player.stopMoving();
				this.engine.attackTarget((short)0);
				return;
			}
		} else if (this.player.isAutoRouting() && (this.player.getActionState() == 4 || GameContext.getInstance().isStuck())) {
			// Post-increment compares the old value: counts 0 through 10 pass, so the twelfth
			// stalled tick in a row re-plans.
			if (this.idleTicks++ > 10) {
				this.navigateTo(target);
				this.idleTicks = 0;
			}
			byte moveState;
			if ((moveState = this.engine.getDirectionTo(target)) >= 0) {
				if (this.player.pathNodes.size() == 0 && this.player.isAutoRouting()) {
					this.navigateTo(target);
					this.idleTicks = 0;
					return;
				}
			} else if (this.player.getActionSlot() >= 0 && target.isMoveable()) {
				this.player.setPaused(false);
				this.player.setWaiting(false);
				this.player.pathReady = false;
				this.idleTicks = 0;
				// A flagged target with nothing pending clears its pendingState and ends the route
				// and auto mode.
				if (((BattleSprite)target).isFlagSet() && this.player.getPendingCount() == 0) {
					target.pendingState = -1;
					this.player.resetAuto();
					this.player.finishRoute();
					return;
				}
				if (this.player.getActionSlot() == 250 && this.player.isStuck()) {
					this.player.stopMoving();
					// While path steps remain, the hero stops without attacking this tick.
					if (this.player.getPathRemaining() <= 0) {
						this.engine.attackTarget((short)0);
						return;
					}
				} else {
					if (this.player.getActionSlot() == 251) {
						this.engine.faceTarget();
						// Slot 251 travels using the hero sprite's index and leaves auto-routing
						// off.
						Navigator.navigateTo(target.map, (short) this.player.getSprite().index);
						this.player.setAutoRouting(false);
						this.player.setMoving(false);
						return;
					}
					if (this.player.getActionSlot() >= 0) {
						// A shortcut at x 0 or less turns the hero to the target; if the slot's
						// item isn't held, the route is also cleared.
						if (this.player.getShortcut(this.player.getActionSlot()).getPosX() <= 0) {
							this.engine.faceTarget();
							if (!this.player.hasItem(this.player.getActionSlot())) {
								this.player.clearRoute();
							}
						}
						if (this.engine.getSprite(this.player.targetId).isLandBased()) {
							this.player.setMoving(false);
						}
						// With nothing pending, the slot returns to 250 for the next tick.
						if (this.player.pendingCount == 0) {
							this.player.setActionSlot((short)250);
							return;
						}
					}
				}
			} else {
				// Slot -5 is turned into -1 so the target map's info is shown just once.
				if (this.player.getActionSlot() == -5) {
					this.player.setActionSlot((short)-1);
					Navigator.showMapInfo(((BattleSprite)this.engine.getSprite(this.player.targetId)).map);
				}
				this.player.setPaused(false);
				this.player.setWaiting(false);
				this.idleTicks = 0;
				this.player.clearRoute();
			}
		}
	}

	public final boolean moveAlongPath(short fromX, short fromY, short toX, short toY, short mode) {
		short[] path;
		// Returns false and leaves the hero's current nodes untouched when no path is found. The
		// extra argument is passed as 0.
		if ((path = this.pathGrid.findPath(fromX, fromY, toX, toY, (short)0, this.blockMap)) != null) {
			this.player.setPaused(false);
			int pathLength = this.pathGrid.getPathLength();
			this.player.pathNodes.removeAllElements(); // laid from the hero's cell, it replaces the path left
			// path holds x,y pairs
			for (int i = 0; i < pathLength; ++i) {
				// path holds pairs, so index i<<1 is 2*i: node 3 reads path[6] and path[7].
				this.player.addPathPoint(path[i << 1], path[(i << 1) + 1]);
			}
			this.player.setPaused(true);
			this.player.setWaiting(true);
			return true;
		}
		return false;
	}

	private void navigateTo(Actor target) {
		// Shifting right by 4 divides by 16 to turn world positions into cells; posX 200 gives
		// cell 12.
		this.moveAlongPath(this.player.getCell().getX(), this.player.getCell().getY(), (short)(target.posX >> 4), (short)(target.posY >> 4), (short)0);
	}

	public final void loadMap(Camera scene) {
		// A fresh finder and grid are built per scene, sized to its width and height.
		this.pathGrid = new PathFinder(scene.width, scene.height);
		this.blockMap = new byte[scene.height][scene.width];
		for (int i = 0; i < scene.height; ++i) {
			for (int j = 0; j < scene.width; ++j) {
				if (TextUtil.isBlocked(Camera.tiles[i][j])) {
					this.blockMap[i][j] = -1;
				} else {
					this.blockMap[i][j] = 0;
				}
			}
		}
	}

	public final boolean trySetTarget(Actor target) {
		// A negative group rejects the target; any other group returns true.
		if (target.group < 0) {
			return false;
		}
		if (this.player.targetId != target.stateIndex) {
			this.targetReached = false;
			this.beginInteraction(target);
			if (this.engine.getSpriteListener() != null) {
			}
		} else {
			this.targetReached = true;
		}
		return true;
	}

	/**
	 * Clears pending events and auto state, copies the target's group into its pendingState,
	 * records the target's id and map, and starts a path from that group value.
	 */
	public final boolean beginInteraction(Actor target) {
		if (target.group < 0) {
			return false;
		}
		this.engine.clearPendingEvents();
		this.player.resetAuto();
		target.pendingState = target.group;
		Actor sprite = this.engine.getSprite(target.stateIndex);
		// targetKind takes the map field of the sprite registered under the target's stateIndex.
		this.player.targetKind = sprite.map;
		this.player.targetId = target.stateIndex;
		this.player.startPath((short)target.pendingState);
		this.player.arrived = true;
		this.player.setMoving(false);
		this.player.routeStarted = true;
		// held as a picked target, as the target keys hold theirs (SpriteManager.selectNextTarget): walking no longer swaps it for the nearest
		this.player.autoTarget = true;
		return true;
	}

	public final boolean isTargetReached() {
		return this.targetReached;
	}
}
