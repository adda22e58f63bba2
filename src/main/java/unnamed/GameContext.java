package unnamed;

import java.util.Vector;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.MapScene;

/** The hero: the player's own character (map kind 17), the game-wide singleton. */
public final class GameContext extends Card {

	private static GameContext instance;
	private static final int NOVICE_LEVEL = 10;
	/** Frames between two hits or casts of the hero (about 1.4 s). */
	private static final short ACTION_FRAMES = 20;

	/* role */
	public String nickname;
	private HeaderInfo stats = new HeaderInfo();
	private int faction;
	public int onlineTime;
	/** The six base attributes, GameConfig.attributeNames order (力量 敏捷 体质 智力 精神 专注). */
	public short[] attributes = new short[6];
	public String namePrefix = "";
	public PetInfo companion = new PetInfo();
	public int attack;
	public int defense;

	/* money */
	private int gold;
	private int crystals;
	private int diamonds;
	private int iron;
	private int secret;

	/* bags, equipment and quick slots */
	private SlotGroup[] bags = new SlotGroup[0];
	private byte selectedGroup;
	public byte[] slotTypes;
	private SlotGroup equipment = new SlotGroup((byte) 16, (byte) 0, true);
	private ShortcutEntry[] shortcuts = new ShortcutEntry[24];
	public Animation[] slotEffects = new Animation[24];
	public byte[] slotIds;
	public byte[] slotCounts;
	public String[] slotNames;
	private Vector lootList = new Vector();
	private int chatMask = -1;

	/* team, legion */
	private TeamRoster team;
	private short[] partyList = new short[0];
	private short[] heroList = new short[0];
	public LegionInfo legion = new LegionInfo();

	/* position, target and pending action */
	private MapCell cell;
	public short targetId = -1;
	public ObjectId targetKind;
	public short targetSlot = -1;
	public short targetIndex = -1;
	private short targetGroup = -1;
	private short targetCursor;
	public short selectedId = -1;
	public boolean autoTarget;
	private boolean targeting;
	private BattleSprite combatTarget;
	private short actionSlot = -1;
	private short attackRange;
	private short pendingSkill = -1;
	public boolean pending;
	/** The action of actionSlot has gone to the server. */
	private boolean actionSent;
	public short castTimer;
	public short actionTimer;
	public short gatherTimer;
	public short pendingDelay;
	public short busyDelay;
	private boolean[] restrictions = new boolean[32];

	/* auto fight, walking to the target (routing) and cross-map auto path (navigating) */
	private boolean autoFighting;
	public boolean routing;
	public boolean navigating;
	private boolean moving;
	/** The hero took a step this frame; walking: its last report to the server was a walk (-28416 action 1). */
	private boolean stepped;
	private boolean walking;
	/** The path pushed the hero this frame (tickWalk drops a path whose step was blocked). */
	private boolean pathStep;
	private boolean paused;
	private boolean waiting;
	public Vector pathNodes = new Vector();
	public boolean pathReady;
	public boolean arrived;
	public boolean routeStarted;
	/** What MapScene writes under 自动寻路 while navigating: where UiHelper.startNavigation goes; none for an exit walked into by hand. */
	public String pathName = "";
	public boolean seekingNpc;
	public short pathX;
	public short pathY;
	public short pendingCount;
	public ObjectId curMap;
	private boolean following;
	/** Moving on its own (MapHud and AutoFollow stop it); apart from routing, the walk to the target that attackTarget starts. */
	private boolean autoMove;
	public boolean chasing;
	/** The walk of a chase (tickCooldowns) is the skill's own: no route (fire key, 挂机) was on when it began. */
	private boolean chaseRoute;
	/** The target a chased skill was used on (setChasing). */
	private short chaseTarget;
	public boolean targetLocked;
	public boolean killMode;
	private boolean quickAction;
	private byte killRank;
	private int rankPoints;
	private int rankPointsMax;
	public short pathIndex;
	private boolean gathering;
	private boolean transferring;
	public short pendingMapId = -1;
	public short pendingX;
	public short pendingY;
	public boolean onMap;
	public boolean needsRefresh;

	/* map and state */
	private boolean inBattlefield;
	private boolean inBattle;
	private boolean trading;
	public String tradePartner;
	public short[] levelGains;
	private boolean waitingReply;
	public boolean loaded;
	public boolean messageShown;
	public Vector pendingMessages = new Vector();
	public String statusText;
	public String buffName;
	public short castLeft;
	public short castTotal;
	public short cdLeft;
	public short cdTotal;
	private int castSkillId;
	private SpriteData interaction = new SpriteData();
	private int trackedTaskId = -1;

	private GameContext() {
		super(new ObjectId(new byte[] { 0, 0, 0, 0, 0, 0, 0, 17 }));
		this.honorTitle = "";
	}

	public static GameContext getInstance() {
		if (instance == null) {
			instance = new GameContext();
		}
		return instance;
	}

	public static void init() {
		instance = new GameContext();
	}

	/* role */
	public final void selectRole(int roleId) {
		this.setId(roleId);
	}

	public final int getSequence() {
		return this.getId();
	}

	public final HeaderInfo getStats() {
		return this.stats;
	}

	/** 13569/13577 bring the attribute block only: hp/mp (the hero's live values), exp, vip and honour carry over. */
	public final void setStats(HeaderInfo stats) {
		if (this.stats != null && stats != this.stats) {
			stats.hp = this.getHp();
			stats.mp = this.getMp();
			stats.exp = this.stats.exp;
			stats.maxExp = this.stats.maxExp;
			stats.vip = this.stats.vip;
			stats.honor = this.stats.honor;
			stats.honorKills = this.stats.honorKills;
			stats.evil = this.stats.evil;
		}
		this.stats = stats;
		this.attributes = stats.attributes; // what the character panel's 属性 tab shows
	}

	/** The live values set on the hero's sprite (-28409, 13570, revive) stand in the stats block too, which the HUD draws. */
	public final void setHp(int hp) {
		super.setHp(hp);
		this.stats.setHp(this.getHp());
	}

	public final void setMp(int mp) {
		super.setMp(mp);
		this.stats.setMp(mp);
	}

	public final void setMaxHp(int maxHp) {
		super.setMaxHp(maxHp);
		this.stats.setMaxHp(maxHp);
	}

	public final void setMaxMp(int maxMp) {
		super.setMaxMp(maxMp);
		this.stats.setMaxMp(maxMp);
	}

	public final void setFaction(int faction) {
		this.faction = faction;
	}

	public final void setAppearance(Appearance appearance) {
		this.setGender(appearance.getGender());
		this.profession = appearance.getJob();
	}

	public final boolean hasLegion() {   // 14360/14362 leave an id of zeros: in no corps
		return this.legion.id != null && !this.legion.id.matches(new ObjectId(new byte[8]));
	}

	/* money */
	public final int getGold() {
		return this.gold;
	}

	public final void setGold(int gold) {
		this.gold = gold;
	}

	public final int getCrystals() {
		return this.crystals;
	}

	public final void setCrystals(int crystals) {
		this.crystals = crystals;
	}

	public final int getDiamonds() {
		return this.diamonds;
	}

	public final void setDiamonds(int diamonds) {
		this.diamonds = diamonds;
	}

	/** 荣誉值: the login's figure, kept where 13581 updates it (the P tab shows it). */
	public final void setHonor(int honor) {
		this.stats.honor = honor;
	}

	public final int getHonor() {
		return this.stats.honor;
	}

	public final int getIron() {
		return this.iron;
	}

	public final void setIron(int iron) {
		this.iron = iron;
	}

	public final int getSecret() {
		return this.secret;
	}

	public final void setSecret(int secret) {
		this.secret = secret;
	}

	/* bags */
	public final SlotGroup[] getBagSlots() {
		return this.bags;
	}

	public final void setBagSlots(SlotGroup[] bags) {
		this.bags = bags;
		for (int i = 0; i < bags.length; i++) {
			bags[i].setTitle(new StringBuffer("背包").append(i + 1).toString());
		}
	}

	public final SlotGroup getBag(int index) {
		return this.bags[index];
	}

	public final int getBagCount() {
		return this.bags == null ? 0 : this.bags.length;
	}

	public final void setSelectedGroup(byte group) {
		this.selectedGroup = group;
	}

	public final byte getSelectedGroup() {
		return this.selectedGroup;
	}

	public final SlotGroup getEquipment() {
		return this.equipment;
	}

	public final void setEquipment(SlotGroup equipment) {
		this.equipment = equipment;
	}

	/* quick slots (skills and items) */
	public final ShortcutEntry[] getShortcuts() {
		return this.shortcuts;
	}

	public final ShortcutEntry getShortcut(int slot) {
		return this.shortcuts[slot];
	}

	public final void setShortcut(int slot, ShortcutEntry item) {
		this.shortcuts[slot] = item;
	}

	/** The whole quick bar (24 slots, as 8449 reads it). */
	public final void setShortcuts(ShortcutEntry[] slots) {
		this.shortcuts = slots;
	}

	public final void setLootList(Vector items) {
		this.lootList = items;
	}

	/** Starts the cooldown of the quick slots holding that skill (kind 0) or item. */
	public final void startCooldown(byte kind, int id, int ms) {
		for (int i = 0; i < this.shortcuts.length; i++) {
			if (this.shortcuts[i] != null && this.shortcuts[i].priority == kind && this.shortcuts[i].zOrder == id) {
				this.shortcuts[i].update(ms);
			}
		}
	}

	public final Vector getLootList() {
		return this.lootList;
	}

	public final ItemInfo2 getLoot(int index) {
		return index < 0 || index >= this.lootList.size() ? null : (ItemInfo2) this.lootList.elementAt(index);
	}

	public final int getChatMask() {
		return this.chatMask;
	}

	public final void setChatMask(int mask) {
		this.chatMask = mask;
	}

	/* team */
	public final TeamRoster getTeam() {
		return this.team;
	}

	public final void setTeam(TeamRoster team) {
		this.team = team;
	}

	public final boolean isInTeam() {
		return this.team != null && this.team.getCount() > 0;
	}

	public final void setPartyList(short[] list) {
		this.partyList = list;
	}

	public final short getPartySize() {
		return (short) this.partyList.length;
	}

	public final short getPartyMember(short index) {
		return index < this.partyList.length ? this.partyList[index] : -1;
	}

	public final void setHeroList(short[] list) {
		this.heroList = list;
	}

	public final short getHeroCount() {
		return (short) this.heroList.length;
	}

	public final short getHeroMember(short index) {
		return index < this.heroList.length ? this.heroList[index] : -1;
	}

	/* position */
	public final MapCell getCell() {
		return this.cell;
	}

	public final void setCell(MapCell cell) {
		this.cell = cell;
		this.walking = false; // a cell set anew (a map entered, the hero placed): no walk left to report over it
	}

	/** After a jump: the hero's new cell, and the view centred on it. */
	public final void centerOn(MapCell cell) {
		this.cell = cell;
		SpriteManager.getInstance().map.setView(this.posX - (Camera.getViewWidth() >> 1),
				this.posY - (Camera.getViewHeight() >> 1));
	}

	/** A step of the hero (SpriteManager.moveSprite): its cell follows it; the start of a walk, each new tile and each new heading go to the server (-28416 walk). */
	public final void applyMovement(byte dir) {
		super.applyMovement(dir);
		this.stepped = true;
		short x = (short) (this.posX >> 4);
		short y = (short) (this.posY >> 4);
		if (this.cell != null && (!this.walking || x != this.cell.getX() || y != this.cell.getY() || dir != this.cell.getDirection())) {
			this.cell.getPoint().setOffsetX(x);
			this.cell.getPoint().setOffsetY(y);
			this.cell.setDirection(dir);
			Requests.sendMove(this.cell, (byte) 1, (byte) this.speed);
			this.walking = true;
		}
	}

	/** Once a frame: the hero that walked and took no step since stands; the server gets its cell (-28416 stand). */
	private void tickWalk() {
		if (this.pathStep && !this.stepped) {
			this.pathNodes.removeAllElements();
		}
		this.pathStep = false;
		if (this.stepped) {
			this.stepped = false;
		} else if (this.walking && this.cell != null) {
			this.walking = false;
			this.cell.getPoint().setOffsetX((short) (this.posX >> 4));
			this.cell.getPoint().setOffsetY((short) (this.posY >> 4));
			this.cell.setDirection(this.direction);
			Requests.sendMove(this.cell, (byte) 2, (byte) this.speed);
		}
		this.followPath();
	}

	/** Walks the path (pathNodes: tap-to-move, the route to a target, -27903) tile by tile, as a held direction key; a blocked step drops it. */
	private void followPath() {
		short x = (short) (this.posX >> 4);
		short y = (short) (this.posY >> 4);
		boolean walked = this.pathNodes.size() > 0;
		while (this.pathNodes.size() > 0) {
			ShortPoint next = (ShortPoint) this.pathNodes.elementAt(0);
			if (next.getOffsetX() != x || next.getOffsetY() != y) {
				SpriteManager.getInstance().setPlayerDirection(next.getOffsetX() < x ? 1 : next.getOffsetX() > x ? 3 : next.getOffsetY() < y ? 0 : 2);
				this.pathStep = this.flagged;
				return;
			}
			this.pathNodes.removeElementAt(0);
		}
		if (walked && this.navigating) {
			this.arriveByPath();
		}
	}

	/** The end of an auto path (-27903): inside the exit toward another map it goes through (GameControl.retreat: -27904); at the
	 *  goal the travel is over (the keys are free again, no map left to reach). */
	private void arriveByPath() {
		if (BubbleHints.getInstance().isInside() && this.pendingMapId != SpriteManager.getInstance().getMapId()) {
			com.evrabex.king.Control.GameControl.getInstance().retreat();
			return;
		}
		this.navigating = false;
		this.transferring = false;
		this.pendingMapId = -1;
	}

	/* target */
	public final short getTargetId() {
		return this.targetId;
	}

	public final void clearTarget() {
		this.targetId = -1;
		this.targetKind = null;
		this.targetGroup = -1;
		this.combatTarget = null;
	}

	public final void setTargetIndex(short index) {
		this.targetIndex = index;
	}

	public final void setTargetGroup(short group) {
		this.targetGroup = group;
	}

	/** The target's side: 0 hostile, 1 friendly (NPC, player, sign), -1 none; the side it was picked in (Actor.pendingState: the
	 *  next-target keys of SpriteManager set only that). */
	public final byte getTargetType() {
		Actor target = this.targetId < 0 ? null : SpriteManager.getInstance().getSprite(this.targetId);
		return target == null ? (byte) this.targetGroup : target.pendingState;
	}

	public final short getTargetCursor() {
		return this.targetCursor;
	}

	public final void setTargetCursor(short cursor) {
		this.targetCursor = cursor;
	}

	public final void setTargeting(boolean targeting) {
		this.targeting = targeting;
	}

	public final void setCombatTarget(BattleSprite target) {
		this.combatTarget = target;
		this.setTarget(target);
	}

	/** The next hostile target in distance order, or -1. */
	public final short nextTarget() {
		if (this.partyList.length == 0) {
			return -1;
		}
		this.targetCursor = (short) ((this.targetCursor + 1) % this.partyList.length);
		return this.partyList[this.targetCursor];
	}

	/* pending action: a slot index, 250 attack, 251 talk, -5 show map info, -1 none */
	public final short getActionSlot() {
		return this.actionSlot;
	}

	public final void setActionSlot(short slot) {
		this.actionSlot = slot;
		this.actionSent = false;
	}

	/** Attack the target: walk into range, then hit (the hit goes out as soon as the last one is over). */
	public final void attack() {
		this.actionSlot = 250;
		this.attackRange = 32;
		this.pending = true;
		if (this.actionTimer <= 0 && this.castTimer <= 0 && this.targetKind != null) {
			Navigator.useSkill(this.targetKind, 250);
			this.actionTimer = ACTION_FRAMES;
			this.pending = false;
			this.onVisibilityChange();
		}
	}

	/** Use the skill or item of a quick slot on the target (sent by tickCooldowns once the hero is free). */
	public final void castSkill(short slot) {
		this.pendingSkill = this.actionSlot;
		this.actionSlot = slot;
		this.actionSent = false;
		if (this.hasItem(slot)) {
			this.castSkillId = this.shortcuts[slot].zOrder;
		}
		this.pending = true;
	}

	/** Sends the use of a quick slot: a skill on the target (or on the hero; then the hero waits a hit's time), an item by its slot. */
	private void sendSlot(short slot) {
		if (this.shortcuts[slot].priority == 0) {
			Navigator.useSkill(this.targetKind != null ? this.targetKind : this.map, this.shortcuts[slot].zOrder);
			this.actionTimer = ACTION_FRAMES;
		} else {
			Navigator.useSlot((byte) slot);
			this.actionSlot = this.pendingSkill;
		}
		this.actionSent = true;
		this.pending = false;
	}

	/** Whether the skill of a quick slot can be used now; tip: say why not. */
	public final boolean canUseSkill(ShortcutEntry skill, boolean tip) {
		if (skill == null) {
			return false;
		}
		if (this.restrictions[2]) {
			if (tip) {
				MapScene.showHint(GameConfig.statusEffectNames[2]);
			}
			return false;
		}
		if (skill.getPosX() > 0 || this.castTimer > 0 || this.actionTimer > 0) {
			return false;
		}
		return !(skill instanceof SkillSlot) || ((SkillSlot) skill).cost <= this.getMp();
	}

	public final boolean hasItem(short slot) {
		return slot >= 0 && slot < this.shortcuts.length && this.shortcuts[slot] != null;
	}

	public final boolean isInCombat() {
		return this.actionSlot == 250;
	}

	public final boolean isCasting() {
		return this.castLeft > 0;
	}

	public final short getAttackRange() {
		return this.attackRange;
	}

	public final void setAttackRange(short range) {
		this.attackRange = range;
	}

	public final void setPendingSkill(short slot) {
		this.pendingSkill = slot;
	}

	public final short getPendingSkill() {
		return this.pendingSkill;
	}

	public final boolean[] getRestrictions() {
		return this.restrictions;
	}

	public final void setRestrictions(boolean[] flags) {
		this.restrictions = flags;
	}

	public final void tickCooldowns() {
		this.tickWalk();
		if (this.castTimer > 0) {
			this.castTimer--;
		}
		if (this.actionTimer > 0) {
			this.actionTimer--;
		}
		if (this.gatherTimer > 0) {
			this.gatherTimer--;
		}
		if (this.pendingDelay > 0) {
			this.pendingDelay--;
		}
		if (this.busyDelay > 0) {
			this.busyDelay--;
		}
		if (this.chasing && this.pendingSkill >= 0 && this.pendingSkill < 250 && this.hasItem(this.pendingSkill)) {
			// the skill's target is chased into the skill's range (SpriteManager.useSkill), then the skill goes
			Actor target = this.targetId < 0 ? null : SpriteManager.getInstance().getSprite(this.targetId);
			if (this.shortcuts[this.pendingSkill] instanceof SkillSlot) { // an item's slot (GameControl.useItemSlot) has no reach of its own
				this.attackRange = (short) (((SkillSlot) this.shortcuts[this.pendingSkill]).range << 4);
			}
			if (target == null || this.targetId != this.chaseTarget || target.isMoveable() && ((BattleSprite) target).isFlagSet()) {
				// the target died, was let go (挂机 lets a dead one go) or another was picked (a tap on an NPC) on the way: the skill
				// is not sent
				this.setChasing(false);
			} else if (SpriteManager.getInstance().getDirectionTo(target) < 0) {
				this.chasing = false;
				this.routing = this.routing && !this.chaseRoute; // a walk the skill began ends with it
				this.castSkill(this.pendingSkill);
			} else if (this.routing) {
				// the walk up is the route to a skill's reach (AutoRouteController.autoPlayTick), which keeps the target; the
				// skill is its pending action, so that auto battle (AutoBattle) waits for it instead of using it again
				this.actionSlot = this.pendingSkill;
				this.actionSent = true;
			} else {
				this.chasing = false; // the walk was stopped (a step of the player's own, 停止挂机, no MP): so is the skill
			}
		}
		if (!this.actionSent && this.hasItem(this.actionSlot)
				&& (this.shortcuts[this.actionSlot].priority != 0 || this.castTimer <= 0 && this.actionTimer <= 0)) {
			this.sendSlot(this.actionSlot);
		}
	}

	/* auto fight */
	public final boolean isAutoFighting() {
		return this.autoFighting;
	}

	public final void setAutoFighting(boolean value) {
		this.autoFighting = value;
	}

	/* auto route */
	public final boolean isAutoRouting() {
		return this.routing;
	}

	/** How many hostile targets are around (the list SpriteManager.collectTargets keeps, every 10 frames). */
	public final short getAutoCount() {
		return (short) this.partyList.length;
	}

	public final boolean isNavigating() {
		return this.navigating;
	}

	public final void setNavigating(boolean navigating) {
		this.navigating = navigating;
	}

	public final void setAutoRouting(boolean routing) {
		this.routing = routing;
	}

	public final void stopMoving() {
		this.moving = false;
		this.pathNodes.removeAllElements();
		this.inputQueue.removeAllElements();
	}

	/** Standing still with no path left to walk. */
	public final boolean isStuck() {
		return !this.moving && this.pathNodes.size() == 0;
	}

	public final short getPendingCount() {
		return this.pendingCount;
	}

	public final void setMoving(boolean moving) {
		this.moving = moving;
	}

	public final boolean isMoving() {
		return this.moving;
	}

	public final void setPaused(boolean paused) {
		this.paused = paused;
	}

	public final boolean isPaused() {
		return this.paused;
	}

	public final void setWaiting(boolean waiting) {
		this.waiting = waiting;
	}

	public final void addPathPoint(short x, short y) {
		ShortPoint point = new ShortPoint();
		point.setOffsetX(x);
		point.setOffsetY(y);
		this.pathNodes.addElement(point);
	}

	public final int getPathRemaining() {
		return this.pathNodes.size();
	}

	/** Where the cross-map auto path goes: map id and tile. */
	public final void setDestination(short mapId, short x, short y) {
		this.pendingMapId = mapId;
		this.pendingX = x;
		this.pendingY = y;
	}

	public final void startPath(short index) {
		this.pathIndex = index;
		this.routeStarted = true;
	}

	public final void clearRoute() {
		this.pathNodes.removeAllElements();
		this.pathReady = false;
		this.arrived = false;
		this.routeStarted = false;
	}

	public final void resetAuto() {
		this.routing = false;
		this.actionSlot = -1;
	}

	public final void finishRoute() {
		this.clearRoute();
		this.arrived = true;
	}

	public final void setChasing(boolean chasing) {
		if (!chasing && this.chasing && this.chaseRoute) { // a walk the skill began stops where the hero is (目标 on the way too)
			this.resetAuto();
			this.stopMoving();
			this.flagged = false; // nor takes the step the path gave this frame
		}
		this.chasing = chasing;
		this.chaseRoute = chasing && !this.routing;
		this.chaseTarget = this.targetId;
		this.routing = this.routing || chasing; // a chase walks as a route from its start (tickCooldowns)
	}

	public final boolean isTargetLocked() {
		return this.targetLocked;
	}

	public final void setFollowing(boolean following) {
		this.following = following;
	}

	public final void setAutoMove(boolean autoMove) {
		this.autoMove = autoMove;
	}

	public final void setGathering(boolean gathering) {
		this.gathering = gathering;
	}

	public final void setTransferring(boolean transferring) {
		this.transferring = transferring;
	}

	public final boolean isTransferring() {
		return this.transferring;
	}

	/* map and state */

	public final boolean isInBattlefield() {
		return this.inBattlefield;
	}

	public final void setInBattlefield(boolean value) {
		this.inBattlefield = value;
	}

	public final boolean isInBattle() {
		return this.inBattle;
	}

	public final void setInBattle(boolean value) {
		this.inBattle = value;
	}

	/** In a battlefield battle (23557 .. 23556): MapScene.eventHandler is set. */
	public final boolean isTrading() {
		return this.trading;
	}

	public final void setTrading(boolean value) {
		this.trading = value;
	}

	public final void setWaitingReply(boolean value) {
		this.waitingReply = value;
	}

	public final boolean hasQuickAction() {
		return this.quickAction;
	}

	/* kill mode (PK) rank */
	public final byte getRank() {
		return this.killRank;
	}

	public final void setRank(byte rank) {
		this.killRank = rank;
	}

	public final int getRankPoints() {
		return this.rankPoints;
	}

	public final void setRankPoints(int points) {
		this.rankPoints = points;
	}

	public final int getRankPointsMax() {
		return this.rankPointsMax;
	}

	public final void setRankPointsMax(int points) {
		this.rankPointsMax = points;
	}

	public final boolean isBusy() {
		return this.routing;
	}

	public final void resetState() {
		this.clearTarget();
		this.resetAuto();
		this.clearRoute();
		this.autoFighting = false;
		this.inBattle = false;
		this.trading = false;
	}

	public final void clearPending() {
		this.pendingMessages.removeAllElements();
	}

	/** The id of the skill the hero cast last (-28400 cast done). */
	public final int getCastSkillId() {
		return this.castSkillId;
	}

	/** The cast has ended: the cast bar and cast timer stop. */
	public final void finishCast() {
		this.castLeft = 0;
		this.castTimer = 0;
	}

	/** A buff of the hero has ended (-28404): its entries leave the effect lists. */
	public final void removeEffect(int buffId) {
		Vector[] lists = this.getEffectLists();
		for (int k = 0; k < lists.length; k++) {
			for (int i = lists[k].size() - 1; i >= 0; i--) {
				if (((ItemEntry) lists[k].elementAt(i)).index == buffId) {
					lists[k].removeElementAt(i);
					if (buffId == 87) {
						this.onVisibilityChange(false);
					}
				}
			}
		}
	}

	/** The interaction-ring option the hero is walking to use (RadialSkillMenu). */
	public final void setSprite(SpriteData option) {
		this.interaction = option;
	}

	public final SpriteData getSprite() {
		return this.interaction;
	}

	/** -21247: the hero's own hp and tile in a battle (same layout as BattleEvents: int value, cell). */
	public final void readBattleState(PacketReader pr) {
		int value = pr.readInt();
		MapCell cell = PacketDecoder.readSignature(pr);
		BattleEvents.place(this, cell, value);
		this.centerOn(cell);
	}

	/** Auto play: revive with the plain revive (type 0; cost -1 = no item). */
	public final void revive(short cost) {
		NetSender.sendRevive((byte) 0, cost);
	}

	/** Drops the pending use of an interaction option. */
	public final void removeSlot(SpriteData option) {
		if (this.interaction == option) {
			this.interaction = new SpriteData();
			this.actionSlot = -1;
			this.pending = false;
		}
	}

	/** Walks to the target and uses an (unlocked) interaction option, as the NPC menu row does. */
	public final void addSlot(SpriteData option) {
		this.setBlocked(true);
		this.actionSlot = 251;
		this.attackRange = (short) (option.layer << 4);
		this.interaction = option;
		this.pending = true;
	}

	/** Group teleport (群传) is offered to the leader of a team. */
	public final boolean canGroupTeleport() {
		return this.isInTeam() && this.team.getLeader() != null && this.team.getLeader().entry != null
				&& this.team.getLeader().entry.getId() == this.getId();
	}

	/** An item that opens a function: the map scene changes to that state. */
	public final void openFunction(int state, String arg) {
		ActionController.getMapScene().changeTo(state);
	}

	/** Still in the novice village (新手村): below the level that leaves it. */
	public final boolean isNewbie() {
		return this.getStats().getLevel() < NOVICE_LEVEL;
	}

	/** The hero may act now: no cast or action running and attacking allowed. */
	public final boolean isMyTurn() {
		return this.castTimer <= 0 && this.actionTimer <= 0 && !this.restrictions[1];
	}

	/* character panel (KillModeScene) */
	public final short getStrength() {
		return this.attributes[0];
	}

	public final short getAgility() {
		return this.attributes[1];
	}

	public final short getConstitution() {
		return this.attributes[2];
	}

	public final short getIntelligence() {
		return this.attributes[3];
	}

	public final short getSpirit() {
		return this.attributes[4];
	}

	public final short getFocus() {
		return this.attributes[5];
	}

	public final int getPhysicalAttackMin() {
		return this.stats.getAttackMin();
	}

	public final int getPhysicalAttackMax() {
		return this.stats.getAttackMax();
	}

	public final int getMagicAttack() {
		return this.stats.getMagicBase();
	}

	/** x100 (drawn as whole.hundredths %). */
	public final int getDodge() {
		return this.stats.getDefenseRatio();
	}

	public final int getHitRate() {
		return this.stats.getAttackRatio();
	}

	/** 罪恶值 (13583). */
	public final int getSinValue() {
		return this.stats.evil;
	}

	/** Honour kills (13582). */
	public final int getKillCount() {
		return this.stats.honorKills;
	}

	/** The task whose target the hero last auto-pathed to from the quest log (QuestScreen focuses it). */
	public final int getTrackedTaskId() {
		return this.trackedTaskId;
	}

	public final void setTrackedTaskId(int taskId) {
		this.trackedTaskId = taskId;
	}
}
