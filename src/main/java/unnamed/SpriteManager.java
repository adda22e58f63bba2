/*
 * Keeps every sprite on the current map in one slot vector and threads the linked ones into a
 * doubly linked draw-order chain sorted by Y. The chain's links live in each Actor's velocity
 * pair, and its ends live in listHeads. Server packets come in through the add, queue, read and
 * set methods, which find sprites by ObjectId key or by slot and create, update or remove them.
 * Monster, NPC and player definitions read earlier are looked up when the matching sprite is
 * added. Each frame, updateSprites runs movement, cooldowns and automatic target choice,
 * updateSpritePositions works out screen position and visibility, and tickSprites and render walk
 * the chain. The code treats slot 0 as the local player, which placeHeroOnMap adds, and it needs
 * the map, stateView, navigator and player set before the per-frame methods run.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Used as one shared instance through getInstance; all state is held in instance fields except the
 * animation pools, which are static.
 */
public final class SpriteManager {
    private static SpriteManager instance;
    /**
     * Slot vector: a sprite's index here equals its stateIndex and is the id used by targetId, the
     * party lists and removeSprite. A removed sprite leaves a null hole that addSprite fills
     * before it appends, so the other sprites' indexes never shift.
     */
    private Vector sprites;
    /**
     * Packets held by addPendingEvent until flushPendingEvents hands them to GameControl in the
     * order they arrived.
     */
    private Vector pendingEvents;
    public Camera map;
    /**
     * Number of map units that addMapUnits adds, taken from map.units.length by resetLists.
     */
    private short spriteCapacity;
    private short mapId;
    private short fieldIndex;
    private String mapName;
    private byte mode;
    /**
     * Ends of the draw-order chain: [0] is the head slot where getNextLink starts and [1] is the
     * tail. The start value {-1, -2} makes a walk find nothing and sends the first addSprite into
     * its sole-entry branch; once sprites have been linked, -2 marks an empty end.
     */
    public short[] listHeads;
    /**
     * Thirteen animations shared by every instance, created only once and moved on one frame at
     * the end of each render.
     */
    public static Animation[] pools;
    /**
     * Set by placeHeroOnMap; the targeting, movement and packet methods that read it need that
     * call first.
     */
    private GameContext player;
    /**
     * Gets the initialised map, draws the route path and picks the per-frame action in
     * updateSprites.
     */
    private AutoRouteController stateView;
    private SlotListener spriteListener;
    private TileMap navigator;
    /**
     * Scratch lists that collectTargets fills with group 0 and group 1 slot numbers, nearest
     * first, then copies to the player and empties.
     */
    public ObjectList sideZeroSprites;
    public ObjectList sideOneSprites;
    /**
     * Definitions read from packets and searched by id when a monster or NPC is added; resetLists
     * and dispose clear them.
     */
    private ObjectList monsterDefs;
    private ObjectList npcDefs;
    /**
     * Holds PlayerData records, not skills: readPlayerDef creates them and findPlayerDef finds
     * them by playerId.
     */
    private ObjectList skillDefs;

    /**
     * Creates the manager on first use; every later call returns the same object.
     */
    public static SpriteManager getInstance() {
        if (instance == null) {
            instance = new SpriteManager();
        }
        return instance;
    }

    private SpriteManager() {
        // Room for 200 slots at the start, growing by 10 at a time.
        this.sprites = new Vector(200, 10);
        this.pendingEvents = new Vector(10, 10);
        this.listHeads = new short[] { -1, -2 };
        this.sideZeroSprites = new ObjectList(10, 10);
        this.sideOneSprites = new ObjectList(30, 5);
        this.monsterDefs = new ObjectList(5, 5);
        this.npcDefs = new ObjectList(5, 5);
        this.skillDefs = new ObjectList(5, 5);
        // The static pool array is built only when no earlier instance has built it, so the shared
        // animations are never replaced.
        if (SpriteManager.pools == null) {
            SpriteManager.pools = new Animation[13];
            for (int i = 0; i < SpriteManager.pools.length; ++i) {
                SpriteManager.pools[i] = new Animation(true);
            }
        }
    }

    public final void setSpriteListener(final SlotListener spriteListener) {
        this.spriteListener = spriteListener;
    }

    public final SlotListener getSpriteListener() {
        return this.spriteListener;
    }

    public final void setStateView(final AutoRouteController stateView) {
        this.stateView = stateView;
    }

    public final void setNavigator(final TileMap navigator) {
        this.navigator = navigator;
    }

    /**
     * Ticks sprites in draw-chain order, so only linked sprites are ticked. A sprite taken out by
     * unlinkSprite stops ticking at once, even before its slot is reused.
     */
    public final void tickSprites() {
        Actor actor = null;
        while ((actor = getNextLink(this.sprites, actor, this.listHeads, 0)) != null) {
            actor.tick();
        }
        UiHelper.tickStatistics();
    }

    /**
     * Draws in layers: the map, the route path, then each enabled sprite's body in chain order.
     * The chain runs lowest Y first, so sprites lower on screen are painted over those above them.
     * A second chain pass adds overlays, effects, damage floaters and combos, and the navigator
     * marker and HUD go on top.
     */
    public final void render(final Graphics graphics) {
        if (this.map != null) {
            this.map.drawMap(graphics);
        }
        this.stateView.drawPath(graphics);
        Actor actor = null;
        while ((actor = getNextLink(this.sprites, actor, this.listHeads, 0)) != null) {
            if (actor.isEnabled()) {
                actor.paint(graphics);
            }
        }
        // The first loop ended with actor null, so this second walk starts again from the head.
        while ((actor = getNextLink(this.sprites, actor, this.listHeads, 0)) != null) {
            if (actor.isEnabled()) {
                actor.drawOverlay(graphics);
                // Only moveable sprites are cast to BattleSprite for effects, floaters and combos;
                // the other kinds draw just their overlay.
                if (actor.isMoveable()) {
                    ((BattleSprite) actor).drawEffects(graphics);
                    BattleSprite msprite = (BattleSprite) actor;
                    for (int i = 0; i < msprite.hitEffects.size(); ++i) {
                        final DamageFloater obj = (DamageFloater) msprite.hitEffects.elementAt(i);
                        obj.draw(graphics);
                    }
                    msprite.drawCombo(graphics);
                    // Effect drawing may narrow the clip, so it is reset to the full screen before
                    // the next sprite draws.
                    graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                }
            }
        }
        this.navigator.drawAt(graphics, this.map.offsetX, this.map.offsetY);
        Camera.drawHud(graphics);
        // Pools move on once per rendered frame, however many sprites use them.
        for (int i = 0; i < SpriteManager.pools.length; ++i) {
            if (SpriteManager.pools[i] != null) {
                SpriteManager.pools[i].advanceFrame();
            }
        }
    }

    /**
     * Gives -1, 0 or 1 by posY alone; sortLink treats equal Y as already in order, so a tie never
     * causes a swap.
     */
    private static int compareY(final Actor actor, final Actor actor2) {
        if (actor.posY < actor2.posY) {
            return -1;
        }
        if (actor.posY > actor2.posY) {
            return 1;
        }
        return 0;
    }

    /**
     * Re-sorts a sprite that is already linked after its Y changed; it cannot insert an unlinked
     * one, because sortLink returns for stateIndex -1.
     */
    public final void linkSprite(final Actor actor) {
        sortLink(this.sprites, actor, this.listHeads);
    }

    // Moves the actor along the draw-order chain until it is sorted by Y; kind 4 entries keep their place.
    public final void sortLink(final Vector vector, final Actor actor, final short[] array) {
        // The sprite's slot doubles as its chain id; -1 means it has no slot, so there is no chain
        // entry to move.
        final short stateIndex = actor.stateIndex;
        if (stateIndex == -1) {
            return;
        }
        short prev;
        // First pass walks toward the tail, velocity[0] being the next slot. The actor swaps past
        // a next neighbour with a smaller Y. It also swaps past a kind 4 neighbour when it is not
        // kind 4 itself, whatever their Y. It stops at the tail (-2). Example: actor Y 50 and next
        // Y 40 swap; next Y 60 stops the pass unless the next is kind 4 and the actor is not.
        while ((prev = actor.velocity[0]) != -2) {
            final Actor other = (Actor) vector.elementAt(prev);
            if (compareY(other, actor) >= 0) {
                if (other.map.getKind() != 4) {
                    break;
                }
                if (actor.map.getKind() == 4) {
                    break;
                }
            }
            // Swaps the actor with its next neighbour: the entry before the actor now points
            // forward to other, and the entry after other now points back to the actor. Then the
            // four links of the pair are exchanged.
            if (actor.velocity[1] >= 0) {
                ((Actor) vector.elementAt(actor.velocity[1])).velocity[0] = prev;
            }
            if (other.velocity[0] >= 0) {
                ((Actor) vector.elementAt(other.velocity[0])).velocity[1] = stateIndex;
            }
            other.velocity[1] = actor.velocity[1];
            actor.velocity[1] = prev;
            actor.velocity[0] = other.velocity[0];
            other.velocity[0] = stateIndex;
            // If the actor was the head, other becomes the head; if other was the tail, the actor
            // becomes the tail.
            if (array[0] == stateIndex) {
                array[0] = prev;
            }
            if (array[1] == prev) {
                array[1] = stateIndex;
            }
        }
        short next;
        // Second pass walks toward the head through velocity[1], the previous slot. The actor
        // moves in front of a neighbour with a larger Y, and a kind 4 actor also moves in front of
        // any neighbour that is not kind 4. So kind 4 entries gather at the head and are painted
        // first.
        while ((next = actor.velocity[1]) != -2) {
            final Actor other = (Actor) vector.elementAt(next);
            if (compareY(other, actor) <= 0) {
                if (actor.map.getKind() != 4) {
                    return;
                }
                if (other.map.getKind() == 4) {
                    return;
                }
            }
            // Mirror of the first swap, exchanging the actor with its previous neighbour.
            if (actor.velocity[0] >= 0) {
                ((Actor) vector.elementAt(actor.velocity[0])).velocity[1] = next;
            }
            if (other.velocity[1] >= 0) {
                ((Actor) vector.elementAt(other.velocity[1])).velocity[0] = stateIndex;
            }
            other.velocity[0] = actor.velocity[0];
            actor.velocity[0] = next;
            actor.velocity[1] = other.velocity[1];
            other.velocity[1] = stateIndex;
            // If the actor was the tail, the neighbour becomes the tail; if the neighbour was the
            // head, the actor takes its place.
            if (array[1] == stateIndex) {
                array[1] = next;
            }
            if (array[0] == next) {
                array[0] = stateIndex;
            }
        }
    }

    /**
     * Returns the head when actor is null, otherwise the slot held in actor.velocity[0]. A
     * negative index ends the walk with null: -1 before any sprite was linked, -2 past the tail.
     */
    private static Actor getNextLink(final Vector vector, final Actor actor, final short[] array, final int n) {
        short index;
        if (actor == null) {
            index = array[0];
        } else {
            index = actor.velocity[0];
        }
        if (index < 0) {
            return null;
        }
        // Logs an index past the vector's size before reading it.
        if (index >= vector.size()) {
            System.out.println(new StringBuffer("ERROR: getNextLink, iIndex >= list.size(), iIndex=").append(index).toString());
        }
        return (Actor) vector.elementAt(index);
    }

    /**
     * Returns the slot given to the actor, or -1 when checkDuplicate finds another sprite whose
     * key matches. Kinds 16 and 18 are never checked for duplicates.
     */
    public final int addSprite(final Actor actor, final boolean checkDuplicate) {
        if (checkDuplicate) {
            boolean duplicate;
            search: {
                byte kind;
                if ((kind = actor.map.getKind()) != 18 && kind != 16) {
                    for (int i = 0; i < this.sprites.size(); ++i) {
                        if (this.sprites.elementAt(i) != null) {
                            final Actor other = (Actor) this.sprites.elementAt(i);
                            if (other.map.matches(actor.map)) {
                                duplicate = true;
                                break search;
                            }
                        }
                    }
                }
                duplicate = false;
            }
            if (duplicate) {
                return -1;
            }
        }
        // Reuses the first null hole left by unlinkSprite, else appends. Example: with slots [A,
        // null, C] the actor takes slot 1 and C keeps slot 2.
        int n = this.sprites.indexOf(null);
        if (n == -1) {
            this.sprites.addElement(actor);
            n = this.sprites.size() - 1;
        } else {
            this.sprites.setElementAt(actor, n);
        }
        actor.velocity[0] = -1;
        actor.velocity[1] = -1;
        // The slot number becomes stateIndex, which sortLink, unlinkSprite and the lookups by slot
        // rely on.
        actor.stateIndex = (short) n;
        final Vector sprites2 = this.sprites;
        final short[] heads = this.listHeads;
        final short index = (short) sprites2.indexOf(actor);
        actor.velocity[1] = -1;
        actor.velocity[0] = -1;
        // When a chain exists, the actor is pushed on as the new head, with previous link -2 and
        // next link the old head, and sortLink then moves it toward the tail to its Y place.
        // Otherwise the heads hold the starting {-1, -2} or the -2 pair left when the last sprite
        // was unlinked. Then the actor becomes the only entry, with both links -2 and both heads
        // set to its slot.
        if (heads[0] != -2 && heads[1] != -2) {
            if (actor.velocity[0] == -1) {
                ((Actor) sprites2.elementAt(heads[0])).velocity[1] = index;
                actor.velocity[1] = -2;
                actor.velocity[0] = heads[0];
                heads[0] = index;
            }
            sortLink(sprites2, actor, heads);
        } else {
            actor.velocity[1] = -2;
            actor.velocity[0] = -2;
            heads[1] = index;
            heads[0] = index;
        }
        // The listener hears of the slot only after linking, so it sees the actor already in
        // place.
        if (this.spriteListener != null) {
            this.spriteListener.onAdd(n, actor);
        }
        return n;
    }

    /**
     * Splices the actor out of the chain. Its previous entry (velocity[1]) is pointed at its next
     * entry, and its next entry back at its previous one. A head or tail that was the actor moves
     * inward, so removing the only sprite leaves both heads at -2. The slot is then set to null
     * but kept, so the other sprites' slot numbers stay valid, and the listener is told which slot
     * was freed.
     */
    private void unlinkSprite(final Vector vector, final Actor actor) {
        final short n = actor.velocity[1];
        final short n2 = actor.velocity[0];
        final short stateIndex = actor.stateIndex;
        // Only logs; the unlink still goes ahead.
        if (stateIndex == -1) {
            System.out.println("ERROR: removeLink, sprite not in the list");
        }
        if (n != -2) {
            ((Actor) vector.elementAt(n)).velocity[0] = n2;
        }
        if (n2 != -2) {
            ((Actor) vector.elementAt(n2)).velocity[1] = n;
        }
        if (this.listHeads[1] == stateIndex) {
            this.listHeads[1] = n;
        }
        if (this.listHeads[0] == stateIndex) {
            this.listHeads[0] = n2;
        }
        actor.velocity[1] = -1;
        actor.velocity[0] = -1;
        vector.setElementAt(null, actor.stateIndex);
        if (this.spriteListener != null) {
            this.spriteListener.onRemove(actor.stateIndex, actor);
        }
    }

    /**
     * Removes by slot and drops the player's target when it was that slot, so targetId is not left
     * pointing at the freed slot.
     */
    public final void removeSprite(final short n) {
        Actor actor = (Actor) this.sprites.elementAt(n);
        unlinkSprite(this.sprites, actor);
        if (this.player.targetId == n) {
            this.player.clearTarget();
        }
    }

    /**
     * Asks the map whether the stored field index, set by setMapInfo, is inside it.
     */
    public final boolean isMapReady() {
        return this.map.isInside(this.fieldIndex);
    }

    /**
     * Initialises the map first, then gives it to stateView when one is set, so stateView loads
     * the initialised map.
     */
    public final void initMap() {
        this.map.init();
        if (this.stateView != null) {
            this.stateView.loadMap(this.map);
        }
    }

    /**
     * Gets ready for a new map. It takes the unit count from map.units, so the map must already be
     * set, and empties the chain heads, the slot vector and the definition lists. The vector is
     * rebuilt if dispose dropped it. Run it before definitions are read and before addMapUnits.
     */
    public final void resetLists() {
        this.spriteCapacity = (short) this.map.units.length;
        this.listHeads = new short[] { -1, -2 };
        if (this.sprites == null) {
            this.sprites = new Vector(200, 10);
        }
        this.sprites.removeAllElements();
        this.monsterDefs.clear();
        this.npcDefs.clear();
        this.skillDefs.clear();
    }

    /**
     * Per-frame logic pass. The outer try ends the pass quietly on any exception outside the
     * per-sprite block; each sprite has its own try, so a failure skips only that sprite.
     */
    public final void updateSprites() {
        try {
            final Actor target;
            // A target whose isFlagSet() is true turns targeting off while the player still has
            // HP.
            if (this.player.getHp() > 0 && this.player.targetId > 0
                    && (target = this.getSprite(this.player.targetId)).isMoveable() && ((BattleSprite) target).isFlagSet()) {
                this.player.setTargeting(false);
            }
            this.player.tickCooldowns();
            // Chooses one stateView action per frame. A busy player with a type 1 target of kind 0
            // gets refreshTarget, one with a kind 5 target gets moveToTarget, and everything else
            // gets autoPlayTick.
            if (this.player.isBusy() && this.getSprite(this.player.targetId) != null && this.player.getTargetType() == 1
                    && this.getSprite(this.player.targetId).map.getKind() == 0) {
                this.stateView.refreshTarget();
            } else if (this.player.isBusy() && this.getSprite(this.player.targetId) != null && this.player.getTargetType() == 1
                    && this.getSprite(this.player.targetId).map.getKind() == 5) {
                this.stateView.moveToTarget();
            } else {
                this.stateView.autoPlayTick();
            }
            // Walks slots from last to first. unlinkSprite below only sets slots to null, so the
            // indexes still to be visited stay valid.
            for (int i = this.sprites.size() - 1; i >= 0; --i) {
                try {
                    final Actor sprite2 = this.getSprite(i);
                    if (sprite2 == null) {
                        continue;
                    }
                    if (sprite2.isMoveable()) {
                        final BattleSprite msprite = (BattleSprite) sprite2;
                        // Kind 1 sprites that are flagged and have no cooldown left get no stun,
                        // cooldown, movement or checkLandBased step.
                        if (msprite.map.getKind() != 1 || !msprite.isFlagSet() || msprite.getCooldown() > 0) {
                            msprite.tickStun();
                            msprite.tickCooldown();
                            checkTargets: {
                                // Moves sprites that are walking (action state 4) or flagged, the
                                // flag that setPlayerDirection sets for the player. Under a target
                                // lock only kind 17 sprites move, and the others skip the rest of
                                // their step, checkLandBased included.
                                if (msprite.getActionState() == 4 || msprite.flagged) {
                                    if (GameContext.getInstance().isTargetLocked() && msprite.map.getKind() != 17) {
                                        continue;
                                    }
                                    this.moveSprite((short) i, msprite.direction);
                                    if (msprite.isFinished()) {
                                        msprite.onIdle();
                                    }
                                    // After moving, the phase is 4. The flag is cleared unless the
                                    // sprite is dying or ready, so one flag gives one step.
                                    msprite.setPhase((byte) 4);
                                    if (!msprite.isDying() && !msprite.isReady()) {
                                        msprite.flagged = false;
                                    }
                                    // Only kind 17 sprites run target upkeep, after collectTargets
                                    // has rebuilt the party and hero lists nearest first.
                                    if (sprite2.map.getKind() == 17) {
                                        this.collectTargets();
                                        boolean found = false;
                                        // Target upkeep waits while the player is busy or while a
                                        // listener is present and ready.
                                        if (!this.player.isBusy() && (this.spriteListener == null || !this.spriteListener.isReady())) {
                                            // Drop the current target once it is out of reach.
                                            if (this.player.getTargetType() == 1) {
                                                final Actor current;
                                                if ((current = this.getSprite(this.player.targetId)) == null) {
                                                    this.player.clearTarget();
                                                    this.player.autoTarget = false;
                                                } else {
                                                    // Reach is in tiles, shifted left by 4 into pixels:
                                                    // 3 tiles is 48 px and 12 tiles is 192 px, with x
                                                    // and y tested separately as a box. For type 1
                                                    // targets the larger reach applies only under
                                                    // autoTarget, and only when the target kind is
                                                    // neither 0 nor 5.
                                                    int range = 3;
                                                    if (this.player.autoTarget && current.map.getKind() != 0 && current.map.getKind() != 5) {
                                                        range = 12;
                                                    }
                                                    if (Math.abs(current.posX - this.player.posX) > range << 4
                                                            || Math.abs(current.posY - this.player.posY) > range << 4) {
                                                        // Out of reach: clear the target's marks and the
                                                        // player's target.
                                                        current.targeted = false;
                                                        this.player.clearTarget();
                                                        current.pendingState = -1;
                                                    }
                                                }
                                            } else if (this.player.getTargetType() == 0) {
                                                final Actor current = this.getSprite(this.player.targetId);
                                                int range = 3;
                                                // For type 0 targets, autoTarget alone raises the
                                                // reach to 12 tiles.
                                                if (this.player.autoTarget) {
                                                    range = 12;
                                                }
                                                if (current == null) {
                                                    this.player.clearTarget();
                                                } else if (Math.abs(current.posX - this.player.posX) <= range << 4
                                                        && Math.abs(current.posY - this.player.posY) <= range << 4) {
                                                    // A moveable target in reach whose isFlagSet() is
                                                    // false is kept: the break skips the search and goes
                                                    // straight to checkLandBased.
                                                    if (current.isMoveable() && !((BattleSprite) current).isFlagSet()) {
                                                        break checkTargets;
                                                    }
                                                } else {
                                                    current.targeted = false;
                                                    this.player.clearTarget();
                                                    current.pendingState = -1;
                                                }
                                            }
                                            // Looks for a new target when autoTarget is off or no
                                            // target is set. It runs up to three passes, and the
                                            // first hit ends the search.
                                            if (!this.player.autoTarget || this.player.getTargetType() == -1) {
                                                final short previousTarget = this.player.targetId;
                                                final Actor previousSprite = this.getSprite(this.player.targetId);
                                                boolean matched;
                                                searchLiving: {
                                                    // Pass 1 goes through the party entries, nearest
                                                    // first, within 48 px on each axis. It takes a
                                                    // moveable sprite whose isFlagSet() is false, or a
                                                    // kind 0 sprite. Because the list is ordered by
                                                    // distance, the first candidate outside the box ends
                                                    // the pass; null or out-of-range entries are just
                                                    // skipped.
                                                    if (this.player.getPartySize() > 0) {
                                                        for (int j = 0; j < this.player.getPartySize(); ++j) {
                                                            final short partyMember;
                                                            final Actor candidate;
                                                            if ((partyMember = this.player.getPartyMember((short) j)) >= 0
                                                                    && partyMember < this.sprites.size()
                                                                    && (candidate = this.getSprite(partyMember)) != null) {
                                                                if (Math.abs(candidate.posX - this.player.posX) > 48
                                                                        || Math.abs(candidate.posY - this.player.posY) > 48) {
                                                                    matched = false;
                                                                    break searchLiving;
                                                                }
                                                                if (candidate.isMoveable() && !((BattleSprite) candidate).isFlagSet()
                                                                        || candidate.map.getKind() == 0) {
                                                                    this.selectTarget(candidate, partyMember, (short) j);
                                                                    matched = true;
                                                                    break searchLiving;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    matched = false;
                                                }
                                                if (matched) {
                                                    found = true;
                                                } else {
                                                    boolean matchedDead;
                                                    searchDead: {
                                                        // Pass 2 goes through the same party entries within
                                                        // a tighter 32 px box and takes only moveable
                                                        // sprites whose isFlagSet() is true.
                                                        if (this.player.getPartySize() > 0) {
                                                            for (int k = 0; k < this.player.getPartySize(); ++k) {
                                                                final short partyMember2;
                                                                final Actor candidate;
                                                                if ((partyMember2 = this.player.getPartyMember((short) k)) >= 0
                                                                        && partyMember2 < this.sprites.size()
                                                                        && (candidate = this.getSprite(partyMember2)) != null) {
                                                                    if (Math.abs(candidate.posX - this.player.posX) > 32
                                                                            || Math.abs(candidate.posY - this.player.posY) > 32) {
                                                                        matchedDead = false;
                                                                        break searchDead;
                                                                    }
                                                                    if (candidate.isMoveable() && ((BattleSprite) candidate).isFlagSet()) {
                                                                        this.selectTarget(candidate, partyMember2, (short) k);
                                                                        matchedDead = true;
                                                                        break searchDead;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        matchedDead = false;
                                                    }
                                                    if (matchedDead) {
                                                        found = true;
                                                    } else {
                                                        boolean matchedHero;
                                                        searchHeroes: {
                                                            // Pass 3 goes through the hero entries within 48 px
                                                            // and takes kind 0 or kind 5 sprites.
                                                            if (this.player.getHeroCount() > 0) {
                                                                for (int l = 0; l < this.player.getHeroCount(); ++l) {
                                                                    final short heroMember;
                                                                    final Actor candidate;
                                                                    if ((heroMember = this.player.getHeroMember((short) l)) >= 0
                                                                            && heroMember < this.sprites.size()
                                                                            && (candidate = this.getSprite(heroMember)) != null) {
                                                                        if (Math.abs(candidate.posX - this.player.posX) > 48
                                                                                || Math.abs(candidate.posY - this.player.posY) > 48) {
                                                                            matchedHero = false;
                                                                            break searchHeroes;
                                                                        }
                                                                        if (candidate.map.getKind() == 0) {
                                                                            this.selectTarget(candidate, heroMember, (short) l);
                                                                            matchedHero = true;
                                                                            break searchHeroes;
                                                                        }
                                                                        if (candidate.map.getKind() == 5) {
                                                                            this.selectTarget(candidate, heroMember, (short) l);
                                                                            matchedHero = true;
                                                                            break searchHeroes;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            matchedHero = false;
                                                        }
                                                        if (matchedHero) {
                                                            found = true;
                                                        }
                                                    }
                                                }
                                                // A found target ends auto-targeting. If the target
                                                // changed, the player is asked to refresh and the
                                                // old sprite's pendingState is cleared; when the old
                                                // target was kind 0, the map scene also reloads.
                                                if (found) {
                                                    this.player.autoTarget = false;
                                                }
                                                if (found && previousTarget != this.player.targetId) {
                                                    this.player.needsRefresh = true;
                                                    if (previousSprite != null) {
                                                        previousSprite.pendingState = -1;
                                                        if (previousSprite.map.getKind() == 0) {
                                                            com.evrabex.king.Control.ActionController.getMapScene().reload();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Runs for each moveable sprite that passed the kind 1 check,
                            // including after break checkTargets, but not after the target-lock
                            // continue.
                            msprite.checkLandBased();
                        }
                    } else if (sprite2.map.getKind() == 0) {
                        ((NpcSprite) sprite2).checkLandBased();
                    } else if (sprite2.map.getKind() == 5) {
                        ((Sprite) sprite2).checkLandBased();
                    } else if (sprite2.map.getKind() == 4) {
                        // Loot sprites take their width and height from the hit box chosen by the
                        // resource's first frame-part row at frameTick, but only when the resource
                        // and its hit boxes exist.
                        final LootSprite lootCarrier = (LootSprite) sprite2;
                        if (lootCarrier.itemSource.getResource() != null && lootCarrier.itemSource.getResource().getHitBoxes() != null) {
                            lootCarrier.width = lootCarrier.itemSource.getResource().getHitBoxes()[lootCarrier.itemSource.getResource().getFrameParts()[0][lootCarrier.frameTick]][0];
                            lootCarrier.height = lootCarrier.itemSource.getResource().getHitBoxes()[lootCarrier.itemSource.getResource().getFrameParts()[0][lootCarrier.frameTick]][1];
                        }
                    } else if (sprite2.map.getKind() == 19) {
                        // Kind 19 sprites are unlinked once checkLandBased reports true; until
                        // then checkMoveable runs.
                        if (((MovingSprite) sprite2).checkLandBased()) {
                            this.unlinkSprite(this.sprites, sprite2);
                        } else {
                            ((MovingSprite) sprite2).checkMoveable();
                        }
                    } else {
                        final SkillEffect effect;
                        // Kind 20 effects are unlinked when frameIndex reaches frameCount.
                        if (sprite2.map.getKind() == 20 && (effect = (SkillEffect) sprite2).frameIndex >= effect.frameCount) {
                            this.unlinkSprite(this.sprites, sprite2);
                        }
                    }
                } catch (Exception ex) {}
            }
            return;
        } catch (Exception ex2) {
            return;
        }
    }

    /**
     * Makes targetId the player's target. It clears the old one, marks the sprite (pendingState
     * takes the actor's group, targeted is set true) and copies key, slot, index and group to the
     * player. In each call from updateSprites, actor is the sprite at targetId; with a null actor
     * only the clear happens.
     */
    private void selectTarget(final Actor actor, final short targetId, final short targetIndex) {
        this.player.clearTarget();
        if (actor == null) {
            return;
        }
        SessionState.getInstance().currentMap = actor;
        this.getSprite(targetId).pendingState = actor.group;
        if (this.getSprite(targetId).isMoveable()) {
            this.getSprite(targetId);
        }
        this.getSprite(targetId).targeted = true;
        this.player.targetKind = this.getSprite(targetId).map;
        this.player.targetId = targetId;
        this.player.setTargetIndex(targetIndex);
        this.player.setTargetGroup((short) actor.group);
        // For a type 1 target, SessionState gets mapY 201 and a tileCount chosen by kind: 0, 3, 5
        // (only while gatherTimer is not positive) or a team member. Kinds 0 and 5 also become
        // currentMap, and other kinds keep the earlier tileCount.
        if (this.getSprite(GameContext.getInstance().targetId) != null && GameContext.getInstance().getTargetType() == 1) {
            SessionState.getInstance().mapY = 201;
            final Actor a = this.getSprite(GameContext.getInstance().targetId);
            final byte kind;
            if ((kind = a.map.getKind()) == 0) {
                SessionState.getInstance().tileCount = 300;
                SessionState.getInstance().currentMap = a;
            } else if (kind == 3) {
                SessionState.getInstance().tileCount = 303;
            } else if (kind == 5 && GameContext.getInstance().gatherTimer <= 0) {
                SessionState.getInstance().tileCount = 302;
                SessionState.getInstance().currentMap = a;
            } else if (GameContext.getInstance().getTeam() != null
                    && GameContext.getInstance().getTeam().findMember((int) GameContext.getInstance().targetId) != null) {
                SessionState.getInstance().tileCount = 202;
            }
        }
        // Runs last, so a kind 1 target's highlight values replace those set just above.
        this.updateTargetHighlight();
    }

    /**
     * Kind 1 targets set SessionState to mapY 200 and tileCount 301, with the target sprite as
     * currentMap. Nothing happens when targetId has no sprite.
     */
    public final void updateTargetHighlight() {
        if (this.getSprite(GameContext.getInstance().targetId) == null) {
            return;
        }
        if (GameContext.getInstance().targetKind.getKind() == 1) {
            SessionState.getInstance().mapY = 200;
            SessionState.getInstance().tileCount = 301;
            SessionState.getInstance().currentMap = this.getSprite(GameContext.getInstance().targetId);
        }
    }

    /**
     * Moves a moveable sprite one step in direction b when the map allows: 0 lowers Y, 1 lowers X,
     * 2 raises Y and 3 raises X. The step length comes from calcDamage(b).
     */
    public final void moveSprite(final short n, byte b) {
        final Actor actor;
        if (!(actor = this.getSprite(n)).isMoveable()) {
            return;
        }
        boolean blocked = false;
        boolean blocked2 = false;
        // n4 and n5 become the target point. blocked and blocked2 hold the isWalkable results for
        // two probe points, so true means walkable.
        short n4 = actor.posX;
        short n5 = actor.posY;
        final BattleSprite msprite = (BattleSprite) actor;
        final int n8 = msprite.calcDamage(b);
        switch (b) {
            case 0:
                n5 -= n8;
                // Vertical moves probe 6 px left and right of the target point.
                blocked = this.map.isWalkable(n4 - 6, n5);
                blocked2 = this.map.isWalkable(n4 + 6, n5);
                break;
            case 1:
                n4 -= n8;
                // Horizontal moves probe the target point and the point 4 px above it.
                blocked = this.map.isWalkable(n4, n5 - 4);
                blocked2 = this.map.isWalkable(n4, n5);
                break;
            case 2:
                n5 += n8;
                blocked = this.map.isWalkable(n4 - 6, n5);
                blocked2 = this.map.isWalkable(n4 + 6, n5);
                break;
            case 3:
                n4 += n8;
                blocked = this.map.isWalkable(n4, n5 - 4);
                blocked2 = this.map.isWalkable(n4, n5);
                break;
            default:
                break;
        }
        final boolean walkable;
        byte applyMovement;
        // If the target and both probes are walkable, the sprite moves freely. If the target is
        // walkable but a probe is not, the coordinate across the movement is snapped to its tile
        // centre and then the sprite moves.
        if ((walkable = this.map.isWalkable(n4, n5)) && blocked && blocked2) {
            applyMovement = 5;
        } else if (walkable) {
            // Snap to the centre of the tile across the movement axis.
            switch (b) {
                case 0:
                case 2:
                    // Example: posX 37 gives 37 / 16 = 2, shifted to 32, plus 8 gives 40. Division
                    // binds before the shift.
                    msprite.posX = (short) ((msprite.posX / 16 << 4) + 8);
                    break;
                case 1:
                case 3:
                    msprite.posY = (short) ((msprite.posY / 16 << 4) + 8);
                    break;
                default:
                    break;
            }
            applyMovement = 5;
        } else {
            // When the target is blocked, getBlock picks another direction or returns a negative
            // code. b takes that value, so applyMovement and the re-sort use the new direction.
            b = applyMovement = this.map.getBlock(n4, n5, b);
        }
        if (applyMovement >= 0) {
            msprite.applyMovement(b);
            // Only vertical moves change Y, so only they re-sort the draw chain.
            if (b == 0 || b == 2) {
                this.sortLink(this.sprites, msprite, this.listHeads);
            }
            // When slot 0 moves, the navigator's tile is updated from the player's position.
            if (n == 0) {
                this.navigator.locateTile(this.player.posX, this.player.posY);
                return;
            }
        } else if (applyMovement == -1) {
            if (msprite.map.getKind() == 17) {
                this.player.getCell().getPoint().setOffsetX((short) (this.player.posX >> 4));
                this.player.getCell().getPoint().setOffsetY((short) (this.player.posY >> 4));
                Requests.sendMove(this.player.getCell(), (byte) 1, (byte) this.player.speed);
            }
        }
    }

    /**
     * For each sprite, screen x is posX minus the camera offset minus half the width, and screen y
     * is posY minus the offset minus the height, so posX/posY is the bottom centre. Example: posX
     * 100, offset 40 and width 20 give x 50.
     */
    public final void updateSpritePositions() {
        for (short n = 0; n < this.sprites.size(); ++n) {
            final Actor actor;
            if ((actor = this.getSprite(n)) != null) {
                int n6 = Camera.getOffsetX();
                int n7 = Camera.getOffsetY();
                int n4 = Camera.getViewWidth();
                int n5 = Camera.getViewHeight();
                actor.x = (short) (actor.posX - Camera.getOffsetX() - (actor.width >> 1));
                actor.y = (short) (actor.posY - Camera.getOffsetY() - actor.height);
                // Land-based sprites are tested against a screen-sized box centred on the player
                // instead of the camera view.
                if (actor.isLandBased()) {
                    n4 = GameConfig.screenWidth;
                    n5 = GameConfig.screenHeight;
                    n6 = this.player.posX - (n4 >> 1);
                    n7 = this.player.posY - (n5 >> 1);
                }
                // Visible sprites, and cards in the player's team, are enabled. Others stay
                // enabled while waitTicks counts down (onPlayerAttacked sets it to 200) and are
                // disabled once it reaches 0.
                if (TextUtil.inView(n6, n7, n4, n5, actor.posX - (actor.width >> 1), actor.posY - actor.height, actor.width, actor.getHeight2())
                        || (actor.isLandBased() && ((Card) actor).inTeam)) {
                    actor.setEnabled(true);
                } else if (actor.waitTicks <= 0) {
                    actor.setEnabled(false);
                    // Disabling clears the player's target fields when targetSlot is positive and
                    // either no targetKind is set or this sprite matches it. A sprite that does
                    // not match moves on to the next slot.
                    if (this.player.targetSlot > 0) {
                        if (this.player.targetKind != null) {
                            if (actor.map.getKind() != this.player.targetKind.getKind() || !actor.map.matches(this.player.targetKind)) {
                                continue;
                            }
                        }
                        this.player.setTargetIndex((short) -1);
                        this.player.setTargetGroup((short) -1);
                        this.player.targetKind = null;
                        this.player.targetId = -1;
                    }
                } else {
                    --actor.waitTicks;
                }
            }
        }
    }

    /**
     * Empties and drops the slot vector; getSprite then returns null, and resetLists builds a new
     * vector. It also clears the definitions and releases the map. pendingEvents and the chain
     * heads stay as they are until resetLists.
     */
    public final void dispose() {
        if (this.sprites != null) {
            this.sprites.removeAllElements();
            this.sprites = null;
        }
        this.monsterDefs.clear();
        this.npcDefs.clear();
        this.skillDefs.clear();
        if (this.map != null) {
            this.map.release();
            this.map = null;
        }
    }

    /**
     * Puts the local player on the freshly loaded map, so the map, stateView and navigator must be
     * set. A speed of 0 is taken as unset and filled from the stats' current value.
     */
    public final void placeHeroOnMap() {
        this.player = GameContext.getInstance();
        this.stateView.setPlayer(this.player);
        if (this.player.speed == 0) {
            UiHelper.lastLevel = this.player.getStats().getCurrentValue();
            this.player.speed = this.player.getStats().getCurrentValue();
        }
        // The player gets a new MapCell and ShortPoint holding the old cell's tile and direction,
        // so a cell object held earlier is no longer the player's cell.
        final MapCell currentCell = this.player.getCell();
        final MapCell cell = new MapCell();
        final ShortPoint point;
        (point = new ShortPoint()).setOffsetX(currentCell.getX());
        point.setOffsetY(currentCell.getY());
        cell.setPoint(point);
        cell.setDirection(currentCell.getDirection());
        this.player.setCell(cell);
        // Tile to pixel centre: tile 5 with tileWidth 16 gives 5 * 16 + 8 = 88. The view is then
        // centred on that point.
        this.player.posX = (short) (currentCell.getX() * this.map.tileWidth + (this.map.tileWidth >> 1));
        this.player.posY = (short) (currentCell.getY() * this.map.tileHeight + (this.map.tileHeight >> 1));
        final int viewX = this.player.posX - (Camera.getViewWidth() >> 1);
        final int viewY = this.player.posY - (Camera.getViewHeight() >> 1);
        this.player.turn(currentCell.getDirection());
        this.player.group = 1;
        // Added after resetLists, the player takes the first free slot, which is slot 0 on an
        // empty vector; faceTarget, collectTargets and moveSprite rely on that slot.
        this.addSprite(this.player, true);
        this.player.onTurn(this.player.baseAction);
        this.player.setActionState((byte) 0);
        this.map.setView(viewX, viewY);
        this.player.onMap = true;
        this.player.clearTarget();
        this.player.targetSlot = -1;
        this.player.getStats();
        this.player.setTargeting(false);
        this.player.inputQueue.removeAllElements();
        this.navigator.resetInside(false);
        this.navigator.locateTile(this.player.posX, this.player.posY);
        // During a transfer, a pending map that differs from this map, or pending coordinates
        // above 0, sends another jump request and returns with the transfer flags still set.
        // Otherwise the transfer ends and MapScene is unblocked.
        if (this.player.isTransferring()) {
            if (this.player.pendingMapId >= 0) {
                if (this.mapId != this.player.pendingMapId) {
                    Requests.requestMapJump(this.player.pendingMapId, this.player.pendingX, this.player.pendingY);
                    return;
                }
                if (this.player.pendingX > 0 || this.player.pendingY > 0) {
                    Requests.requestMapJump(this.player.pendingMapId, this.player.pendingX, this.player.pendingY);
                    return;
                }
            }
            com.evrabex.king.Control.MapScene.setBlocked(false);
            this.player.setTransferring(false);
            this.player.setNavigating(false);
        }
    }

    /**
     * Restriction flag 1, or a target whose isFlagSet() is true, shows a message and stops.
     * Otherwise a type 0 target is faced before attack().
     */
    public final void attackTarget(final short slot) {
        final GameContext context;
        if ((context = this.player).getRestrictions()[1]) {
            com.evrabex.king.Control.ActionController.getMapScene().showMessage("\u4e0d\u80fd\u653b\u51fb");
            return;
        }
        final Actor target;
        if ((target = this.getSprite(context.targetId)).isMoveable() && ((BattleSprite) target).isFlagSet()) {
            com.evrabex.king.Control.ActionController.getMapScene().showMessage("\u76ee\u6807\u5df2\u6b7b\u4ea1");
            return;
        }
        if (context.getTargetType() == 0) {
            this.faceTarget();
        }
        context.attack();
    }

    /**
     * Handles a skill slot by the SkillSlot's maxLevel: 4 and 2 cast at once. 1 casts at once
     * unless the target is a type 1 sprite of kind 3. 0 and 3 need a target and go on to the face,
     * check and chase steps below. minLevel 0, or a skill that is not visible, stops early, the
     * latter showing the skill's hint.
     */
    public final void useSkill(final short slot) {
        this.player.autoTarget = true;
        this.player.setCombatTarget((BattleSprite) null);
        final SkillSlot skill;
        if ((skill = (SkillSlot) this.player.getShortcut((int) (byte) slot)).minLevel == 0) {
            return;
        }
        if (!skill.isVisible()) {
            com.evrabex.king.Control.ActionController.getMapScene().showMessage(skill.getHint());
            return;
        }
        if (skill.maxLevel == 4) {
            this.player.castSkill(slot);
            return;
        }
        if (skill.maxLevel == 2) {
            this.player.castSkill(slot);
            return;
        }
        // For maxLevel 0, a new target is chosen from freshly collected lists when there is no
        // type 0 target or its isFlagSet() is true. A kept target that is a land-based card must
        // pass isPvpProtected first.
        if (skill.maxLevel == 0) {
            if (this.player.getTargetType() != 0) {
                this.player.setTargetGroup((short) -1);
                this.player.setTargetCursor((short) -1);
                this.collectTargets();
                if (!this.selectNextLivingTarget()) {
                    com.evrabex.king.Control.ActionController.getMapScene().showMessage("\u6ca1\u6709\u76ee\u6807");
                }
            } else if (((BattleSprite) this.getSprite(this.player.targetId)).isFlagSet()) {
                this.player.clearTarget();
                this.player.setTargetCursor((short) -1);
                this.collectTargets();
                if (!this.selectNextLivingTarget()) {
                    com.evrabex.king.Control.ActionController.getMapScene().showMessage("\u6ca1\u6709\u76ee\u6807");
                }
            } else {
                if (this.player.isNavigating()) {
                    this.player.setNavigating(false);
                }
                final BattleSprite target;
                if ((target = (BattleSprite) this.getSprite(this.player.targetId)).isLandBased() && isPvpProtected((Card) target)) {
                    return;
                }
            }
        } else if (skill.maxLevel == 1) {
            if (this.player.targetKind == null || this.player.getTargetType() != 1 || this.player.targetKind.getKind() != 3) {
                this.player.castSkill(slot);
                return;
            }
        } else if (skill.maxLevel == 3) {
            // For maxLevel 3, having no target only shows a notice and carries on with the current
            // targetId; a kind 0 target shows a notice and stops.
            if (this.player.getTargetType() < 0) {
                com.evrabex.king.Control.MapScene.showNotice("\u6ca1\u6709\u76ee\u6807");
            } else if (this.player.targetKind.getKind() == 0) {
                com.evrabex.king.Control.MapScene.showNotice("\u76ee\u6807\u4e0d\u6b63\u786e");
                return;
            }
        }
        // Chase setup: face the target, make it the combat target when it is moveable, and repeat
        // the PvP check for maxLevel 0. When canUseSkill agrees, the player stops, stores the
        // pending skill and chases within the skill's range in pixels (range 2 becomes 32).
        this.faceTarget();
        if (this.getSprite(this.player.targetId) != null) {
            if (this.getSprite(this.player.targetId).isMoveable()) {
                this.player.setCombatTarget((BattleSprite) this.getSprite(this.player.targetId));
                final BattleSprite target;
                if (((SkillSlot) this.player.getShortcut((int) (byte) slot)).maxLevel == 0
                        && (target = (BattleSprite) this.getSprite(this.player.targetId)).isLandBased() && isPvpProtected((Card) target)) {
                    return;
                }
            }
            if (this.player.canUseSkill((SkillSlot) this.player.getShortcut(slot), true)) {
                this.player.stopMoving();
                this.player.setPendingSkill(slot);
                this.player.setChasing(true);
                this.player.setAttackRange((short) (((SkillSlot) this.player.getShortcut((int) (byte) slot)).range << 4));
            }
        }
    }

    /**
     * Adds the first spriteCapacity units from map.units; resetLists set the count from the same
     * array. It then sets each entry and the array itself to null, so it runs once per loaded map.
     */
    public final void addMapUnits() {
        for (short s = 0; s < this.spriteCapacity; s++) {
            this.addSprite(this.map.units[s], true);
        }
        final Camera camera = this.map;
        final byte count = (byte) camera.units.length;
        for (byte b = 0; b < count; b++) {
            camera.units[b] = null;
        }
        camera.units = null;
    }

    public final void resetNavigator() {
        this.navigator.clearOffsets();
    }

    /**
     * Sets the facing and, when UiHelper allows actions, the flag that makes updateSprites move
     * the player. When actions are not allowed, the flag is cleared, and a walking player stops if
     * restriction 0 is set.
     */
    public final void setPlayerDirection(final int direction) {
        this.player.direction = (byte) direction;
        if (!UiHelper.isActionAllowed()) {
            this.player.flagged = false;
            if (this.player.getActionState() == 4 && this.player.getRestrictions()[0]) {
                this.player.stopMoving();
            }
            return;
        }
        this.player.flagged = true;
    }

    public final short getMapId() {
        return this.mapId;
    }

    public final String getMapName() {
        return this.mapName;
    }

    /**
     * Stores the map id that placeHeroOnMap compares with the pending map, the field index that
     * isMapReady checks, and the name.
     */
    public final void setMapInfo(final byte b, final short mapId, final short fieldIndex, final String mapName) {
        this.mapId = mapId;
        this.fieldIndex = fieldIndex;
        this.mapName = mapName;
    }

    /**
     * Builds an NPC at the centre of its tile ((x << 4) + 8, so tile 3 gives 56) from the NpcDef
     * with the same id. Without a def read by readNpcDef, nothing is added.
     */
    public final void addNpc(final ObjectId key, final MapCell cell, final int templateId, final byte group) {
        final NpcSprite npc;
        (npc = new NpcSprite(key)).posX = (short) ((cell.getX() << 4) + 8);
        npc.posY = (short) ((cell.getY() << 4) + 8);
        NpcDef def = null;
        for (int i = 0; i < this.npcDefs.size(); i++) {
            final NpcDef candidate;
            if ((candidate = (NpcDef) this.npcDefs.get(i)).id == templateId) {
                def = candidate;
                break;
            }
        }
        if (def == null) {
            return;
        }
        npc.templateId = templateId;
        npc.depth = templateId;   // Actor.depth: the template id the hints (23298, HudOverlay) look for
        npc.name = def.name;
        npc.setMap(key);
        npc.group = group;
        npc.setNpc(def.imageId, def.spriteId);
        npc.style = (byte) def.style;
        npc.label = def.title;
        this.addSprite(npc, true);
    }

    /**
     * Builds a monster the same way from the MonsterDef with the same id; without one, nothing is
     * added. The final speed is the speed argument.
     */
    public final void addMonster(final ObjectId key, final MapCell cell, final int templateId, final int hp, final int maxHp,
            final int mp, final int maxMp, final byte group, final short level, final short flags, final short speed) {
        final MonsterSprite monster;
        (monster = new MonsterSprite(key)).posX = (short) ((cell.getX() << 4) + 8);
        monster.posY = (short) ((cell.getY() << 4) + 8);
        MonsterDef def = null;
        for (int i = 0; i < this.monsterDefs.size(); i++) {
            final MonsterDef candidate;
            if ((candidate = (MonsterDef) this.monsterDefs.get(i)).id == templateId) {
                def = candidate;
                break;
            }
        }
        if (def == null) {
            return;
        }
        monster.direction = cell.getDirection();
        monster.setMap(key);
        monster.templateId = templateId;
        monster.depth = templateId;   // Actor.depth: the template id the hints (23298, HudOverlay) look for
        monster.name = def.name;
        monster.label = def.title;
        monster.setSprites(def.imageId, def.spriteId);
        monster.speed = 70;
        monster.baseAction = def.baseAction;
        monster.group = group;
        monster.level = level;
        monster.setHp(hp);
        monster.setMaxHp(maxHp);
        monster.setMp(mp);
        monster.setMaxMp(maxMp);
        monster.style = (byte) def.style;
        monster.flags = flags;
        monster.speed = speed;
        // A positive speed queues a type 1 action at the spawn cell carrying that speed, using its
        // own copy of the cell.
        if (speed > 0) {
            final SpriteAction action;
            (action = new SpriteAction()).type = 1;
            final MapCell actionCell = new MapCell();
            final ShortPoint point;
            (point = new ShortPoint()).setOffsetX(cell.getX());
            point.setOffsetY(cell.getY());
            actionCell.setPoint(point);
            actionCell.setDirection(cell.getDirection());
            action.cell = actionCell;
            action.value = speed;
            monster.inputQueue.addElement(action);
        }
        // A monster whose isFlagSet() is already true starts in action 24 on its last frame
        // (frameTick set to frameLimit).
        if (monster.isFlagSet()) {
            monster.onTurn((byte) 24);
            monster.frameTick = monster.frameLimit;
        }
        this.addSprite(monster, true);
    }

    /**
     * Builds another player's Card from the PlayerData found by playerId; without one, nothing is
     * added.
     */
    public final void addPlayer(final ObjectId key, final MapCell cell, final int playerId, final int hp, final int maxHp,
            final int mp, final int maxMp, final byte group, final short level, final short flags, final short speed) {
        final Card card;
        (card = new Card(key)).posX = (short) ((cell.getX() << 4) + 8);
        card.posY = (short) ((cell.getY() << 4) + 8);
        final PlayerData def;
        if ((def = this.findPlayerDef(playerId)) == null) {
            return;
        }
        card.turn(cell.getDirection());
        card.setId(playerId);
        card.name = def.name;
        card.profession = def.profession;
        card.level = level;
        card.flags = flags;
        card.guildName = def.guildName;
        card.guildTitle = def.guildTitle;
        card.honorTitle = def.honorTitle;
        // Bit 2 sets membership. isVip needs flags >> 3 to equal exactly 1, that is flags 8 to 15:
        // flags 12 gives member and VIP, flags 20 member only.
        card.setMember((flags >> 2 & 1) == 1);
        card.isVip = flags >> 3 == 1;
        // Professions 1, 2 and 4 map to index 0, 1 and 2; other professions leave professionIndex
        // unchanged.
        if (card.profession == 1) {
            card.professionIndex = 0;
        } else if (card.profession == 2) {
            card.professionIndex = 1;
        } else if (card.profession == 4) {
            card.professionIndex = 2;
        }
        card.campColor = UiHelper.campColor(def.campId);
        card.speed = speed;
        card.setMap(key);
        card.setCamp(def.camp);
        card.group = group;
        card.setHp(hp);
        card.setMaxHp(maxHp);
        card.setMp(mp);
        card.setMaxMp(maxMp);
        // The queue is emptied first, so when speed is positive the only queued action is the
        // spawn move.
        card.inputQueue.removeAllElements();
        if (speed > 0) {
            final SpriteAction action;
            (action = new SpriteAction()).type = 1;
            final MapCell actionCell = new MapCell();
            final ShortPoint point;
            (point = new ShortPoint()).setOffsetX(cell.getX());
            point.setOffsetY(cell.getY());
            actionCell.setPoint(point);
            actionCell.setDirection(cell.getDirection());
            action.cell = actionCell;
            action.value = speed;
            card.inputQueue.addElement(action);
        }
        final NamedRef entry;
        // A card whose id is in the player's team is marked and linked into the team entry, which
        // keeps it enabled in updateSpritePositions.
        if (this.player.getTeam() != null && (entry = this.player.getTeam().findMember(card.getId())) != null) {
            card.inTeam = true;
            entry.entry = card;
        }
        if (card.isFlagSet()) {
            card.onTurn((byte) 56);
        }
        this.addSprite(card, true);
        // Storing the slot lets later guild, title and equipment packets reach this card. Those
        // methods also compare the id, because slots are reused.
        def.spriteIndex = card.stateIndex;
        this.applyLooks(def);
    }

    /**
     * Queues a move for the first sprite whose key matches and sets its speed; for the kind 17
     * sprite it also updates UiHelper.lastLevel. Keys with no match are ignored.
     */
    public final void queueMove(final byte type, final MapCell cell, final ObjectId key, final short value) {
        for (short s = 0; s < this.sprites.size(); s++) {
            final Actor sprite;
            if ((sprite = this.getSprite(s)) != null && sprite.map.matches(key)) {
                final SpriteAction action;
                (action = new SpriteAction()).type = type;
                action.cell = cell;
                action.value = value;
                if (sprite.map.getKind() == 17) {
                    UiHelper.lastLevel = value;
                }
                ((BattleSprite) sprite).speed = value;
                ((BattleSprite) sprite).inputQueue.addElement(action);
                return;
            }
        }
    }

    /**
     * Clears effects on each moveable sprite.
     */
    public final void resetAllEffects() {
        for (short s = 0; s < this.sprites.size(); s++) {
            final Actor sprite;
            if ((sprite = this.getSprite(s)) != null && sprite.isMoveable()) {
                ((BattleSprite) sprite).clearEffects();
            }
        }
    }

    /**
     * Removes only the first sprite whose key matches; a card is disabled first, and removeSprite
     * also drops the player's target on that slot.
     */
    public final void removeByKey(final ObjectId key) {
        for (short s = 0; s < this.sprites.size(); s++) {
            final Actor sprite;
            if ((sprite = this.getSprite(s)) != null && sprite.map.matches(key)) {
                if (sprite.isLandBased()) {
                    ((Card) sprite).setEnabled(false);
                }
                this.removeSprite(s);
                return;
            }
        }
    }

    /**
     * Hands queued packets to GameControl in order, then empties the queue. While GameControl has
     * no instance, the packets stay queued.
     */
    public final void flushPendingEvents() {
        if (com.evrabex.king.Control.GameControl.getInstance() == null) {
            return;
        }
        for (short s = 0; s < this.pendingEvents.size(); s++) {
            final PacketReader packet = (PacketReader) this.pendingEvents.elementAt(s);
            com.evrabex.king.Control.GameControl.getInstance().onPacket(packet);
        }
        this.pendingEvents.removeAllElements();
    }

    public final Vector getSprites() {
        return this.sprites;
    }

    public final void clearPendingEvents() {
        this.pendingEvents.removeAllElements();
    }

    /**
     * Queues a type 4 action with the skill data for the first sprite whose key matches.
     */
    public final void queueSkillAction(final byte b, final MapCell cell, final ObjectId key, final int skillId,
            final SkillCastData skillData, final ObjectId targetKey, final byte effectType, final byte effectLevel) {
        for (short s = 0; s < this.sprites.size(); s++) {
            final Actor sprite;
            if ((sprite = this.getSprite(s)) != null && sprite.map.matches(key)) {
                final BattleSprite battleSprite = (BattleSprite) sprite;
                final SpriteAction action;
                (action = new SpriteAction()).type = 4;
                action.cell = cell;
                action.skillId = skillId;
                action.skillData = skillData;
                action.targetKey = targetKey;
                action.effectType = effectType;
                action.effectLevel = effectLevel;
                battleSprite.inputQueue.addElement(action);
                return;
            }
        }
    }

    /**
     * Unlike the other key lookups, this queues a type 5 action on every sprite whose key matches.
     */
    public final void queueDeath(final ObjectId key) {
        for (short s = 0; s < this.sprites.size(); s++) {
            final Actor sprite;
            if ((sprite = this.getSprite(s)) != null && sprite.map.matches(key)) {
                final SpriteAction action;
                (action = new SpriteAction()).type = 5;
                ((BattleSprite) sprite).inputQueue.addElement(action);
            }
        }
    }

    /**
     * For the local player, the change goes straight to the avatar. Part type 1 sets the equip set
     * and loads the two shine resources from colors, 14 loads partIds through loadHorcrux, and any
     * other type goes through loadEquipSet with UiHelper.mapDirection. For another player, the
     * stored PlayerData is changed and reapplied.
     */
    public final void updateEquipment(final int playerId, final byte partLevel, final byte partType, final short[] partIds, final short[] colors) {
        if (playerId == this.player.getId()) {
            if (partType == 1) {
                this.player.getAvatar().setEquipSet(partLevel, partIds[0], partIds[1]);
                this.player.getAvatar().loadShineImage(colors[0]);
                this.player.getAvatar().loadShineBin(colors[1]);
                return;
            }
            if (partType == 14) {
                this.player.getAvatar().loadHorcrux(partIds[0], partIds[1]);
                return;
            }
            this.player.getAvatar().loadEquipSet(UiHelper.mapDirection(partType), partIds[0], partIds[1]);
            return;
        }
        final PlayerData def = this.findPlayerDef(playerId);
        if (def == null) {
            return;
        }
        int i = 0;
        // Only the first stored slot with this part type is updated. With no such slot nothing is
        // stored, but applyLooks still runs.
        while (i < def.partTypes.length) {
            if (def.partTypes[i] != partType) {
                i++;
                continue;
            }
            def.partIds[i] = partIds;
            def.partLevels[i] = partLevel;
            if (partType == 1) {
                def.weaponColors = colors;
            }
            break;
        }
        this.applyLooks(def);
    }

    // Rebuilds the two target lists (by group), each ordered by distance to the player.
    public final void collectTargets() {
        // Starts at slot 1, leaving out slot 0, the player. It skips kinds 16, 18 and 4, disabled
        // sprites, and kind 5 sprites that are not selected. Groups other than 0 and 1 go into
        // neither list.
        for (short s = 1; s < this.sprites.size(); s++) {
            final Actor sprite;
            if ((sprite = this.getSprite(s)) != null) {
                if (sprite.map.getKind() != 16) {
                    if (sprite.map.getKind() != 18) {
                        if (sprite.map.getKind() != 4 && sprite.isEnabled()) {
                            if (sprite.map.getKind() != 5 || ((Sprite) sprite).isSelected()) {
                                if (sprite.group == 0) {
                                    this.sideZeroSprites = this.insertByDistance(this.sideZeroSprites, s);
                                } else if (sprite.group == 1) {
                                    this.sideOneSprites = this.insertByDistance(this.sideOneSprites, s);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Copies the slot numbers into arrays for the player and clears the lists, so the next
        // call starts empty.
        final short[] partyList = new short[this.sideZeroSprites.size()];
        final short[] heroList = new short[this.sideOneSprites.size()];
        for (int i = 0; i < this.sideZeroSprites.size(); i++) {
            partyList[i] = ((Short) this.sideZeroSprites.get(i)).shortValue();
        }
        for (int i = 0; i < this.sideOneSprites.size(); i++) {
            heroList[i] = ((Short) this.sideOneSprites.get(i)).shortValue();
        }
        this.sideZeroSprites.clear();
        this.sideOneSprites.clear();
        this.player.setPartyList(partyList);
        this.player.setHeroList(heroList);
    }

    /**
     * Inserts by Manhattan distance to the player, scanning from the far end; a new entry goes in
     * front of those at equal distance. Example: distances [10, 20, 30] and a new 25: 30 is not
     * smaller, 20 is, so it lands at index 2, giving [10, 20, 25, 30].
     */
    private ObjectList insertByDistance(final ObjectList list, final short index) {
        final Actor sprite = this.getSprite(index);
        int i;
        for (i = list.size() - 1; i >= 0; i--) {
            final Actor other = this.getSprite(((Short) list.get(i)).shortValue());
            final short otherDistance = (short) (Math.abs(this.player.posX - other.posX) + Math.abs(GameContext.getInstance().posY - other.posY));
            final short distance;
            if ((distance = (short) (Math.abs(this.player.posX - sprite.posX) + Math.abs(this.player.posY - sprite.posY))) > otherDistance) {
                break;
            }
        }
        list.insert(new Short(index), i + 1);
        return list;
    }

    /**
     * Moves the player's cursor on (nextTarget on slot 0) until a sprite of the given kind whose
     * isFlagSet() is false turns up. It also stops when the cursor reaches the last party entry or
     * nextTarget returns a negative slot. With no hit it returns, with all marks already cleared;
     * with a hit it marks that sprite and turns auto-targeting on.
     */
    public final void selectNextOfKind(final byte kind) {
        this.clearTargetMarks();
        if (this.player.getPartySize() <= 0) {
            this.player.clearTarget();
            return;
        }
        boolean found = false;
        short next;
        do {
            next = ((GameContext) this.getSprite(0)).nextTarget();
            final BattleSprite candidate;
            if ((candidate = (BattleSprite) this.getSprite(next)) != null && !candidate.isFlagSet() && candidate.map.getKind() == kind) {
                found = true;
                break;
            }
        } while (next >= 0 && this.player.getTargetCursor() < this.player.getPartySize() - 1);
        if (!found) {
            return;
        }
        if (next >= 0 && next < this.sprites.size()) {
            if (this.getSprite(next) == null) {
                this.player.clearTarget();
                System.out.println("\u5931\u53bb\u76ee\u6807");
                this.player.autoTarget = false;
                return;
            }
            this.getSprite(next).pendingState = 0;
            if (this.getSprite(next).isMoveable()) {
                this.getSprite(next);
            }
            this.getSprite(next).targeted = true;
            this.player.targetKind = this.getSprite(next).map;
            this.player.targetId = next;
        }
        this.player.needsRefresh = true;
        this.player.setChasing(false);
        this.player.autoTarget = true;
    }

    /**
     * Takes the next party entry without filtering. It returns false when the party list is empty
     * or the slot is empty. A negative or out-of-range slot still returns true and leaves targetId
     * unchanged.
     */
    public final boolean selectNextTarget() {
        com.evrabex.king.Control.ActionController.getMapScene().reload();
        this.clearTargetMarks();
        if (this.player.getPartySize() <= 0) {
            this.player.clearTarget();
            return false;
        }
        final short next;
        if ((next = ((GameContext) this.getSprite(0)).nextTarget()) >= 0 && next < this.sprites.size()) {
            if (this.getSprite(next) == null) {
                this.player.clearTarget();
                System.out.println("\u5931\u53bb\u76ee\u6807");
                this.player.autoTarget = false;
                return false;
            }
            this.getSprite(next).pendingState = 0;
            if (this.getSprite(next).isMoveable()) {
                this.getSprite(next);
            }
            this.getSprite(next).targeted = true;
            this.player.targetKind = this.getSprite(next).map;
            this.player.targetId = next;
        }
        this.player.needsRefresh = true;
        this.player.setChasing(false);
        this.player.autoTarget = true;
        return true;
    }

    /**
     * Works like selectNextTarget but skips entries whose isFlagSet() is true until the cursor
     * reaches the last party entry. If only such entries remain, the last one is selected.
     */
    public final boolean selectNextLivingTarget() {
        com.evrabex.king.Control.ActionController.getMapScene().reload();
        this.clearTargetMarks();
        if (this.player.getPartySize() <= 0) {
            this.player.clearTarget();
            return false;
        }
        short next;
        do {
            next = ((GameContext) this.getSprite(0)).nextTarget();
        } while (this.getSprite(next) != null && ((BattleSprite) this.getSprite(next)).isFlagSet() && next >= 0
                && this.player.getTargetCursor() < this.player.getPartySize() - 1);
        if (next >= 0 && next < this.sprites.size()) {
            if (this.getSprite(next) == null) {
                this.player.clearTarget();
                System.out.println("\u5931\u53bb\u76ee\u6807");
                this.player.autoTarget = false;
                return false;
            }
            this.getSprite(next).pendingState = 0;
            if (this.getSprite(next).isMoveable()) {
                this.getSprite(next);
            }
            this.getSprite(next).targeted = true;
            this.player.targetKind = this.getSprite(next).map;
            this.player.targetId = next;
        }
        this.player.needsRefresh = true;
        this.player.setChasing(false);
        this.player.autoTarget = true;
        return true;
    }

    /**
     * Turns slot 0 along the axis with the larger gap. Example: player (100, 100) and target (60,
     * 90) differ by 40 in x and 10 in y, and the player is to the right, so it turns 1. Ties pick
     * the vertical axis. A changed facing is sent to the server as a type 2 move with the player's
     * tile.
     */
    public final void faceTarget() {
        final short targetId;
        if ((targetId = this.player.targetId) >= 0 && targetId < this.sprites.size()) {
            if (this.getSprite(targetId) == null) {
                return;
            }
            if (Math.abs(this.getSprite(0).posX - this.getSprite(targetId).posX) > Math.abs(this.getSprite(0).posY - this.getSprite(targetId).posY)) {
                if (this.getSprite(0).posX > this.getSprite(targetId).posX) {
                    ((GameContext) this.getSprite(0)).turn((byte) 1);
                } else {
                    ((GameContext) this.getSprite(0)).turn((byte) 3);
                }
            } else if (this.getSprite(0).posY > this.getSprite(targetId).posY) {
                ((GameContext) this.getSprite(0)).turn((byte) 0);
            } else {
                ((GameContext) this.getSprite(0)).turn((byte) 2);
            }
            final MapCell cell;
            if ((cell = this.player.getCell()).getDirection() != this.player.direction) {
                cell.setDirection(this.player.direction);
                cell.getPoint().setOffsetX((short) (this.player.posX >> 4));
                cell.getPoint().setOffsetY((short) (this.player.posY >> 4));
                Requests.sendMove(cell, (byte) 2, (byte) this.player.speed);
            }
        }
    }

    /**
     * For each filled shortcut, updates the usable flag and the remaining wait, and starts a fresh
     * slot animation when it becomes ready.
     */
    public final void updateShortcuts() {
        for (byte b = 0; b < this.player.getShortcuts().length; b++) {
            if (this.player.getShortcut((int) b) != null) {
                final ShortcutEntry item;
                final boolean wasReady = isReady(item = this.player.getShortcut((int) b));
                if (item.priority == 0) {
                    final SkillSlot skill = (SkillSlot) item;
                    // A skill is usable when MP covers cost and HP is at least the value in
                    // cooldown; other shortcut types are always usable.
                    if (this.player.getMp() >= skill.cost && this.player.getHp() >= skill.cooldown) {
                        skill.dirty = true;
                    } else {
                        skill.dirty = false;
                    }
                } else {
                    item.dirty = true;
                }
                // getPosX holds the remaining wait and drops by TextUtil.frameDelta each call,
                // floored at 0: 5 with a delta of 8 becomes 0.
                if (item.getPosX() > 0) {
                    int remaining;
                    if ((remaining = item.getPosX() - TextUtil.frameDelta) <= 0) {
                        remaining = 0;
                    }
                    item.setPosX(remaining);
                }
                // A slot that became ready during this call gets a new Animation.
                if (isReady(item) && !wasReady) {
                    this.player.slotEffects[b] = new Animation(false);
                }
            }
        }
    }

    /**
     * Ready means no wait left, marked usable, and visible.
     */
    private static boolean isReady(final ShortcutEntry item) {
        if (item.getPosX() <= 0 && item.dirty && item.isVisible()) {
            return true;
        }
        return false;
    }

    /**
     * Handles a hit on the local player. The attacker is kept enabled and the damage is queued for
     * display.
     */
    public final void onPlayerAttacked(final ObjectId key, final int hitType, final int damage, final int critical) {
        int i = 0;
        while (i < this.sprites.size()) {
            final BattleSprite attacker;
            if (this.getSprite(i) == null || !this.getSprite(i).isMoveable() || !(attacker = (BattleSprite) this.getSprite(i)).map.matches(key)) {
                i++;
                continue;
            }
            // The first moveable sprite matching the attacker's key stays enabled for 200 more
            // updateSpritePositions calls while off screen.
            if (attacker.isLandBased()) {
                ((Card) this.getSprite(i)).waitTicks = 200;
            }
            if (!attacker.isEnabled()) {
                attacker.setEnabled(true);
                attacker.waitTicks = 200;
            }
            break;
        }
        if (hitType == 1) {
            this.player.onBloodloss();
        }
        // Without auto-targeting, a party entry matching the attacker becomes the target. The loop
        // does not stop at a match, so the last matching entry wins.
        if (!this.player.autoTarget) {
            for (short s = 0; s < this.player.getPartySize(); s++) {
                final BattleSprite member;
                if ((member = (BattleSprite) this.getSprite(this.player.getPartyMember(s))) != null) {
                    if (member.map.matches(key)) {
                        final short targetId;
                        final Actor previous;
                        if ((targetId = this.player.targetId) >= 0 && (previous = this.getSprite(targetId)) != null) {
                            previous.pendingState = -1;
                        }
                        this.player.setTargetIndex(s);
                        this.player.setTargetGroup((short) 0);
                        this.player.targetId = this.player.getPartyMember(s);
                        this.player.targetKind = member.map;
                        member.pendingState = 0;
                        member.targeted = true;
                        this.player.autoTarget = true;
                    }
                }
            }
        }
        // The result is queued as three Integers in the order hitType, damage, critical, so each
        // hit adds three entries.
        this.player.commandQueue.addElement(new Integer(hitType));
        this.player.commandQueue.addElement(new Integer(damage));
        this.player.commandQueue.addElement(new Integer(critical));
        com.evrabex.king.Control.ActionController.getMapScene().onAttacked(key.getKind());
    }

    /**
     * Each moveable sprite whose key matches gets the three result entries. hitType 1 also
     * triggers the bloodloss and a hit effect: the plain one when critical is 0, the trail one
     * otherwise.
     */
    public final void onSpriteAttacked(final ObjectId key, final int hitType, final int damage, final int critical) {
        for (int i = 0; i < this.sprites.size(); i++) {
            final BattleSprite sprite;
            if (this.getSprite(i) != null && this.getSprite(i).isMoveable() && (sprite = (BattleSprite) this.getSprite(i)).map.matches(key)) {
                sprite.commandQueue.addElement(new Integer(hitType));
                sprite.commandQueue.addElement(new Integer(damage));
                sprite.commandQueue.addElement(new Integer(critical));
                if (hitType == 1) {
                    // Under a target lock, kind 1 sprites take the damage locally and start dying
                    // at HP 0 or below.
                    if (GameContext.getInstance().isTargetLocked()) {
                        if (sprite.map.getKind() == 1) {
                            sprite.setHp(sprite.getHp() - damage);
                            if (sprite.getHp() <= 0) {
                                ((MonsterSprite) sprite).startDying();
                            }
                        }
                    }
                    sprite.onBloodloss();
                    if (critical == 0) {
                        sprite.spawnEffect();
                    } else {
                        sprite.spawnTrailEffect();
                    }
                }
            }
        }
    }

    /**
     * Returns the first sprite whose key matches, or null for a null key or no match.
     */
    public final Actor findByKey(final ObjectId key) {
        if (key == null) {
            return null;
        }
        for (short s = 0; s < this.sprites.size(); s++) {
            final Actor sprite;
            if ((sprite = this.getSprite(s)) != null && sprite.map.matches(key)) {
                return sprite;
            }
        }
        return null;
    }

    /**
     * Returns the first land-based card with this id, or null.
     */
    public final Card findPlayer(final int playerId) {
        for (short s = 0; s < this.sprites.size(); s++) {
            final Actor sprite;
            if ((sprite = this.getSprite(s)) != null && sprite.isLandBased() && ((Card) sprite).getId() == playerId) {
                return (Card) sprite;
            }
        }
        return null;
    }

    /**
     * Places loot at the tile centre, with icon and animation loaded through GameContext by id;
     * updateSprites later sizes it from that animation.
     */
    public final void addItem(final ObjectId key, final MapCell cell, final short effectId, final short animationId) {
        final LootSprite item;
        (item = new LootSprite(key)).setMap(key);
        item.posX = (short) ((cell.getX() << 4) + 8);
        item.posY = (short) ((cell.getY() << 4) + 8);
        GameContext.getInstance();
        item.iconSet = GameContext.loadSkillImage(effectId);
        GameContext.getInstance();
        item.itemSource = GameContext.loadSkillAnim((int) animationId);
        this.addSprite(item, true);
    }

    /**
     * Adds the effect to each moveable sprite whose key matches the target key.
     */
    public final void addBuff(final ObjectId buffKey, final ObjectId targetKey, final int buffId, final short iconId,
            final String description, final short remaining, final short total, final short effectValue,
            final int startTime, final int endTime, final byte buffType) {
        for (short s = 0; s < this.sprites.size(); s++) {
            if (this.getSprite(s) != null && this.getSprite(s).isMoveable() && ((BattleSprite) this.getSprite(s)).map.matches(targetKey)) {
                ((BattleSprite) this.getSprite(s)).addEffect(buffKey, buffId, iconId, description, remaining, total, effectValue, startTime, endTime, buffType);
            }
        }
    }

    /**
     * Bit i of bits becomes flags[i]: bits 3 sets flags[0] and flags[1]. setPlayerDirection reads
     * index 0 and attackTarget reads index 1.
     */
    public final void setRestrictionFlags(final int bits) {
        final boolean[] flags = new boolean[32];
        for (int i = 0; i < flags.length; i++) {
            if ((bits >> i & 1) == 1) {
                flags[i] = true;
            } else {
                flags[i] = false;
            }
        }
        this.player.setRestrictions(flags);
    }

    /**
     * On the first moveable sprite matching ownerKey, it changes the first effect of the category
     * whose template matches casterKey. An effect with index 87 also calls
     * onVisibilityChange(false) first.
     */
    public final void updateBuffTimer(final ObjectId casterKey, final ObjectId ownerKey, final int time, final byte category) {
        for (short s = 0; s < this.sprites.size(); s++) {
            final Actor sprite;
            if ((sprite = this.getSprite(s)) != null && sprite.isMoveable()) {
                final BattleSprite owner = (BattleSprite) sprite;
                if (ownerKey.matches(owner.map)) {
                    final int count = owner.getEffectCount(category);
                    for (byte b = 0; b < count; b++) {
                        if (owner.getEffect(b, category) != null && owner.getEffect(b, category).template.matches(casterKey)) {
                            if (owner.getEffect(b, category).index == 87) {
                                owner.onVisibilityChange(false);
                            }
                            owner.updateEffectValue(b, category, time);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the group on each matching sprite, but returns after the first match when the player
     * has no target. When the match is the player's target, the target group and pendingState
     * follow the new group.
     */
    public final void setSpriteGroup(final ObjectId key, final byte group) {
        for (short s = 0; s < this.sprites.size(); s++) {
            if (this.getSprite(s) != null && this.getSprite(s).map.matches(key)) {
                this.getSprite(s).group = group;
                if (this.player.targetKind == null) {
                    return;
                }
                if (this.player.targetKind.matches(this.getSprite(s).map)) {
                    this.player.setTargetGroup((short) group);
                    this.getSprite(s).pendingState = group;
                }
            }
        }
    }

    /**
     * Cancels the cast of the first land-based card whose key matches.
     */
    public final void cancelCast(final ObjectId key) {
        for (short s = 0; s < this.sprites.size(); s++) {
            if (this.getSprite(s) != null && this.getSprite(s).isLandBased() && ((Card) this.getSprite(s)).map.matches(key)) {
                ((BattleSprite) this.getSprite(s)).cancelCast();
                return;
            }
        }
    }

    /**
     * The first moveable sprite whose key matches gets onAttack, and auto-targeting stops if that
     * sprite holds a pendingState. Moveable sprites met before it have their commandQueue emptied
     * when the key is the player's own.
     */
    public final void resetSpriteState(final ObjectId key) {
        for (short s = 0; s < this.sprites.size(); s++) {
            if (this.getSprite(s) != null && this.getSprite(s).isMoveable()) {
                if (((BattleSprite) this.getSprite(s)).map.matches(key)) {
                    ((BattleSprite) this.getSprite(s)).onAttack();
                    if (((BattleSprite) this.getSprite(s)).pendingState >= 0) {
                        this.player.autoTarget = false;
                    }
                    return;
                }
                if (this.player.map.matches(key)) {
                    ((BattleSprite) this.getSprite(s)).commandQueue.removeAllElements();
                }
            }
        }
    }

    /**
     * Sets the flags of each kind 0 sprite whose key matches; it does nothing once dispose has
     * dropped the vector.
     */
    public final void setNpcState(final ObjectId key, final int state) {
        if (this.sprites != null) {
            for (short s = 0; s < this.sprites.size(); s++) {
                if (this.getSprite(s) != null && this.getSprite(s).map.getKind() == 0 && this.getSprite(s).map.matches(key)) {
                    ((NpcSprite) this.getSprite(s)).setFlags(state);
                }
            }
        }
    }

    public final boolean isSpecialMode() {
        if (this.mode == 1) {
            return true;
        }
        return false;
    }

    public final void setMode(final byte mode) {
        this.mode = mode;
    }

    /**
     * Strict test on squared distances: (0, 0) and (3, 4) with radius 5 give 25 > 25, false.
     */
    public static boolean withinRadius(final int x1, final int y1, final int x2, final int y2, final int radius) {
        if (radius * radius > (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)) {
            return true;
        }
        return false;
    }

    /**
     * Works in tiles, comparing the player's cell with the actor's pixel position >> 4 and the
     * attack range >> 4. Out of range, it returns the direction to walk, by the same axis rule as
     * faceTarget. In range, it clears the route and returns -1.
     */
    public final byte getDirectionTo(final Actor actor) {
        final short cellX = this.player.getCell().getX();
        final short cellY = this.player.getCell().getY();
        final short spriteX = (short) (actor.posX >> 4);
        final short spriteY = (short) (actor.posY >> 4);
        if (!withinRadius(cellX, cellY, spriteX, spriteY, this.player.getAttackRange() >> 4)) {
            if (Math.abs(cellX - spriteX) > Math.abs(cellY - spriteY)) {
                if (cellX > spriteX) {
                    return 1;
                }
                return 3;
            }
            if (cellY > spriteY) {
                return 0;
            }
            return 2;
        }
        this.player.clearRoute();
        return -1;
    }

    /**
     * Returns null after dispose or for an index outside the vector; a slot inside it may also
     * hold null.
     */
    public final Actor getSprite(final int index) {
        if (this.sprites != null && index >= 0 && index < this.sprites.size()) {
            return (Actor) this.sprites.elementAt(index);
        }
        return null;
    }

    public final void addPendingEvent(final PacketReader packet) {
        this.pendingEvents.addElement(packet);
    }

    /**
     * Resets pendingState to -1 and targeted to false on every sprite, ready for a new choice.
     */
    public final void clearTargetMarks() {
        for (short s = 0; s < this.sprites.size(); s++) {
            if (this.getSprite(s) != null) {
                this.getSprite(s).pendingState = -1;
                if (this.getSprite(s).isMoveable()) {
                    this.getSprite(s);
                }
                this.getSprite(s).targeted = false;
            }
        }
    }

    /**
     * Places a Mover at the tile centre; templateId goes to both setLevel and depth.
     */
    public final void addSign(final ObjectId key, final MapCell cell, final String name, final short imageId,
            final short spriteId, final String text, final int templateId) {
        final Mover sign;
        (sign = new Mover(key)).posX = (short) ((cell.getX() << 4) + 8);
        sign.posY = (short) ((cell.getY() << 4) + 8);
        sign.setMap(key);
        sign.name = name;
        sign.imageMode = spriteId;
        sign.loadAssets(imageId, spriteId);
        sign.setName(text);
        sign.setLevel(templateId);
        sign.depth = templateId;
        this.addSprite(sign, true);
    }

    /**
     * Changes one value on the first moveable sprite whose key matches: 0 to 3 set HP, MP and
     * their maxima, and 4 sets the level, flagging cards for a level change. 5 sets speed,
     * lastLevel and the stats' current value, and 7 sets experience; both apply only to the kind
     * 17 sprite.
     */
    public final void setSpriteStat(final ObjectId key, final byte type, final int value) {
        for (int i = 0; i < this.sprites.size(); i++) {
            final BattleSprite sprite;
            if (this.getSprite(i) != null && this.getSprite(i).isMoveable() && (sprite = (BattleSprite) this.getSprite(i)).map.matches(key)) {
                switch (type) {
                    case 0:
                        sprite.setHp(value);
                        return;
                    case 1:
                        sprite.setMp(value);
                        return;
                    case 2:
                        sprite.setMaxHp(value);
                        return;
                    case 3:
                        sprite.setMaxMp(value);
                        return;
                    case 4:
                        sprite.level = (short) value;
                        if (sprite.isLandBased()) {
                            ((Card) sprite).setLevelChanged(true);
                            return;
                        }
                        break;
                    case 5:
                        if (sprite.map.getKind() == 17) {
                            UiHelper.lastLevel = value;
                            sprite.speed = (short) value;
                            this.player.getStats().setCurrentValue((short) value);
                            return;
                        }
                        break;
                    case 6:
                        if (sprite.map.getKind() == 17) {
                            this.player.getStats();
                            return;
                        }
                        break;
                    case 7:
                        if (sprite.map.getKind() == 17) {
                            this.player.getStats().setExperience((short) value);
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
        }
    }

    /**
     * Projectiles match on their target's key and on animId, and a match receives hitType and
     * damage through setEvent. Otherwise the fallback sprite shows the damage, but only when it is
     * positive. With no match at all nothing happens.
     */
    public final void applyHitEffect(final ObjectId key, final int effectId, final short hitType, final short damage, final short flags) {
        Actor fallback = null;
        int i = 0;
        Actor found;
        // A projectile with the given effect id wins; otherwise the last matching sprite is used.
        while (true) {
            if (i >= this.sprites.size()) {
                found = fallback;
                break;
            }
            if (this.getSprite(i) != null) {
                if (this.getSprite(i).map.getKind() == 19) {
                    final MovingSprite projectile = (MovingSprite) this.getSprite(i);
                    if (key.matches(projectile.target.map) && projectile.animId == effectId) {
                        found = projectile;
                        break;
                    }
                } else if (this.getSprite(i).isMoveable() && key.matches(this.getSprite(i).map)) {
                    fallback = this.getSprite(i);
                }
            }
            i++;
        }
        if (found == null) {
            return;
        }
        if (found.map.getKind() == 19) {
            ((MovingSprite) found).setEvent(new short[] { hitType, damage }, flags);
            return;
        }
        if (found.isMoveable() && damage > 0) {
            ((BattleSprite) found).showDamage(hitType, damage, flags);
        }
    }

    /**
     * Builds a projectile at the source's position, moving at speed 32 with frameDelay set to half
     * the source's getHeight2. It is added only when the source's context key finds a target.
     */
    public final void spawnProjectile(final BattleSprite source) {
        final byte[] keyBytes;
        (keyBytes = new byte[8])[7] = 19;
        final ObjectId key = new ObjectId(keyBytes);
        final MovingSprite projectile;
        (projectile = new MovingSprite(key, source.spawnFrame, source.animFrame, source.getSkillId())).posX = source.posX;
        projectile.posY = source.posY;
        projectile.setSpeed(32);
        projectile.frameDelay = (short) (source.getHeight2() >> 1);
        final Actor target;
        if ((target = this.findByKey(source.context)) == null) {
            return;
        }
        projectile.setTarget(target);
        // Moving one pixel toward the target keeps the projectile from tying with the source in
        // compareY, so the draw chain orders the two.
        if (projectile.target.posY >= source.posY) {
            projectile.posY++;
        } else {
            projectile.posY--;
        }
        // Each projectile is built from the same key bytes, and the duplicate scan is skipped when
        // adding it.
        this.addSprite(projectile, false);
    }

    /**
     * When the navigator has a destination, it shows a notice with the destination name and sends
     * a stop at the current cell. It then requests a transport route when offsets exist and the
     * flag is non-zero, else a walk route. In every case the navigator is reset, the player's path
     * is cleared and the player stops.
     */
    public final boolean startAutoRoute() {
        boolean started = false;
        if (this.navigator.isInside()) {
            com.evrabex.king.Control.ActionController.getMapScene().showNoticeText(new StringBuffer("\u6b63\u5728\u524d\u5f80").append(this.navigator.getName())
                    .append(",\u8bf7\u7a0d\u5019...").toString());
            Requests.sendMove(this.player.getCell(), (byte) 2, (byte) 0);
            if (this.navigator.getOffsets() != null && this.navigator.getFlag() != 0) {
                Requests.sendTransportRoute(this.player.getCell());
            } else {
                Requests.sendWalkRoute(this.player.getCell());
            }
            started = true;
            GameContext.getInstance().navigating = true;
        }
        this.navigator.resetInside(false);
        this.player.pathNodes.removeAllElements();
        this.player.stopMoving();
        return started;
    }

    /**
     * Reads in packet order: id (int), category (short), baseAction (byte), name, imageId,
     * spriteId, style, title. The order must match the sender's layout.
     */
    public final void readMonsterDef(final PacketReader packet) {
        final MonsterDef def;
        (def = new MonsterDef()).id = packet.readInt();
        def.category = packet.readShort();
        def.baseAction = packet.readByte();
        def.name = packet.readString();
        def.imageId = packet.readShort();
        def.spriteId = packet.readShort();
        def.style = packet.readShort();
        def.title = packet.readString();
        this.monsterDefs.add(def);
        // While DisplayConfig.itemWidths[1] is -1, the monster image and sprite data are loaded
        // into ObjectCache right away.
        if (DisplayConfig.itemWidths[1] == -1) {
            final String imagePath = new StringBuffer("image/monster/").append(def.imageId).append(".png").toString();
            ObjectCache.getInstance().getImageResource(imagePath, false, (byte) 4);
            final String spritePath = new StringBuffer("sprite/bin/monster/").append(def.spriteId).append(".bin").toString();
            ObjectCache.getInstance().getOrCreate(spritePath, (byte) 1, false, (byte) 4);
        }
    }

    /**
     * Reads id, imageId, spriteId, style, name and title in that order, with the same preload rule
     * as for monsters.
     */
    public final void readNpcDef(final PacketReader packet) {
        final NpcDef def;
        (def = new NpcDef()).id = packet.readInt();
        def.imageId = packet.readShort();
        def.spriteId = packet.readShort();
        def.style = packet.readShort();
        def.name = packet.readString();
        def.title = packet.readString();
        this.npcDefs.add(def);
        if (DisplayConfig.itemWidths[1] == -1) {
            final String imagePath = new StringBuffer("image/npc/").append(def.imageId).append(".png").toString();
            ObjectCache.getInstance().getImageResource(imagePath, false, (byte) 1);
            final String spritePath = new StringBuffer("sprite/bin/npc/").append(def.spriteId).append(".bin").toString();
            ObjectCache.getInstance().getOrCreate(spritePath, (byte) 1, false, (byte) 1);
        }
    }

    /**
     * Updates an existing record in place or adds a new one, so repeated packets for one player do
     * not duplicate it, and guild, title and equipment fields survive.
     */
    public final void readPlayerDef(final PacketReader packet) {
        final int playerId = packet.readInt();
        PlayerData def;
        if ((def = this.findPlayerDef(playerId)) == null) {
            (def = new PlayerData()).playerId = playerId;
            this.skillDefs.add(def);
        }
        def.name = packet.readString();
        def.profession = packet.readByte();
        def.campId = packet.readByte();
        def.camp = packet.readByte();
        def.honorTitle = packet.readString();
    }

    /**
     * Stores the guild name and title, and copies them onto the card when the stored slot still
     * holds this player's card.
     */
    public final void readPlayerGuild(final PacketReader packet) {
        final PlayerData def;
        if ((def = this.findPlayerDef(packet.readInt())) == null) {
            return;
        }
        def.guildName = packet.readString();
        def.guildTitle = packet.readString();
        final Actor sprite;
        final Card card;
        // The id check guards against a slot that has since been reused by another sprite.
        if (def.spriteIndex >= 0 && (sprite = this.getSprite(def.spriteIndex)) != null && sprite.isLandBased()
                && (card = (Card) sprite).getId() == def.playerId) {
            card.guildName = def.guildName;
            card.guildTitle = def.guildTitle;
        }
    }

    /**
     * Stores the honor title and copies it onto the card under the same slot and id check.
     */
    public final void readPlayerTitle(final PacketReader packet) {
        final PlayerData def;
        if ((def = this.findPlayerDef(packet.readInt())) == null) {
            return;
        }
        def.honorTitle = packet.readString();
        final Actor sprite;
        final Card card;
        if (def.spriteIndex >= 0 && (sprite = this.getSprite(def.spriteIndex)) != null && sprite.isLandBased()
                && (card = (Card) sprite).getId() == def.playerId) {
            card.honorTitle = def.honorTitle;
        }
    }

    /**
     * Reads every part entry before checking the def, so the whole entry list is read even for an
     * unknown player. Each received part type overwrites the stored slot with the same type, and
     * types the def does not hold are ignored.
     */
    public final void readPlayerEquipment(final PacketReader packet) {
        final PlayerData def = this.findPlayerDef(packet.readInt());
        final byte count;
        final short[][] partIds = new short[count = packet.readByte()][2];
        final byte[] partLevels = new byte[count];
        final byte[] partTypes = new byte[count];
        final short[][] colors = new short[count][2];
        for (int i = 0; i < count; i++) {
            partTypes[i] = packet.readByte();
            partLevels[i] = packet.readByte();
            partIds[i][0] = packet.readShort();
            partIds[i][1] = packet.readShort();
            colors[i][0] = packet.readShort();
            colors[i][1] = packet.readShort();
        }
        if (def == null) {
            return;
        }
        for (int i = 0; i < partTypes.length; i++) {
            for (int j = 0; j < def.partTypes.length; j++) {
                if (def.partTypes[j] == partTypes[i]) {
                    def.partIds[j] = partIds[i];
                    def.partLevels[j] = partLevels[i];
                    if (def.partTypes[j] == 1) {
                        def.weaponColors = colors[i];
                    }
                }
            }
        }
        this.applyLooks(def);
    }

    /**
     * Applies each stored part to the card's avatar by type, as updateEquipment does for the local
     * player. Only kind 3 or kind 17 sprites whose id still matches are changed.
     */
    private void applyLooks(final PlayerData def) {
        final Actor sprite;
        final Card card;
        if (def.spriteIndex >= 0 && (sprite = this.getSprite(def.spriteIndex)) != null
                && (sprite.map.getKind() == 3 || sprite.map.getKind() == 17) && (card = (Card) sprite).getId() == def.playerId) {
            for (int i = 0; i < def.partTypes.length; i++) {
                if (def.partTypes[i] == 1) {
                    card.getAvatar().setEquipSet(def.partLevels[i], def.partIds[i][0], def.partIds[i][1]);
                    card.getAvatar().loadShineImage(def.weaponColors[0]);
                    card.getAvatar().loadShineBin(def.weaponColors[1]);
                } else if (def.partTypes[i] == 14) {
                    card.getAvatar().loadHorcrux(def.partIds[i][0], def.partIds[i][1]);
                } else {
                    card.getAvatar().loadEquipSet(UiHelper.mapDirection(def.partTypes[i]), def.partIds[i][0], def.partIds[i][1]);
                }
            }
        }
    }

    /**
     * Linear search; returns the first record with this id, or null.
     */
    private PlayerData findPlayerDef(final int playerId) {
        for (int i = 0; i < this.skillDefs.size(); i++) {
            final PlayerData def;
            if ((def = (PlayerData) this.skillDefs.get(i)).playerId == playerId) {
                return def;
            }
        }
        return null;
    }

    /**
     * Runs three checks in order, each failing one showing its own message and returning true: the
     * local player's level below 15, the card's level below 15, then the card's PK protection.
     * Level 15 passes both level checks.
     */
    public static boolean isPvpProtected(final Card card) {
        if (GameContext.getInstance().getStats().getLevel() < 15) {
            com.evrabex.king.Control.ActionController.getMapScene().showMessage("\u60a8\u7684\u7b49\u7ea7\u5c0f\u4e8e15\u7ea7\uff0c\u5904\u4e8ePVP\u4fdd\u62a4\u9636\u6bb5\uff0c\u65e0\u6cd5\u653b\u51fb");
            return true;
        }
        if (card.level < 15) {
            com.evrabex.king.Control.ActionController.getMapScene().showMessage("\u5bf9\u65b9\u7b49\u7ea7\u5c0f\u4e8e15\u7ea7\uff0c\u5904\u4e8ePVP\u4fdd\u62a4\u9636\u6bb5\uff0c\u65e0\u6cd5\u653b\u51fb");
            return true;
        }
        if (card.isPkProtected()) {
            com.evrabex.king.Control.ActionController.getMapScene().showMessage("\u5bf9\u65b9\u5904\u4e8ePK\u4fdd\u62a4\u72b6\u6001");
            return true;
        }
        return false;
    }
}
