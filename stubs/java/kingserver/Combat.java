// Stands in for the game server's combat: attacks and skills on monsters and players, damage and HP, monster counter-attacks, deaths, exp and level-up, loot and pick-up, respawn, hero revive, PK rules.
package kingserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Combat {
	static final int ATTACK = 250;                       // the plain attack's skill id (GameControl -28412)
	// tiles, from the last cell the client reported (the hero's own steps are not all reported, so these are generous)
	static final int ATTACK_RANGE = 8, SKILL_RANGE = 12, LEASH = 16;
	static final int SKILL_COST = 5, SKILL_COOLDOWN_MS = 3000;
	static final int MONSTER_HIT_MS = 2000, RESPAWN_MS = 15000, CORPSE_MS = 30000;
	static final int PVP_LEVEL = 15;                      // SpriteManager.isPvpProtected: both sides need this level outside a battle
	static final int REVIVE_SECONDS = 60, REVIVE_CRYSTAL = 10;
	static final Random rnd = new Random();

	/** What the stand-in keeps of a monster besides World.Npc: alive or corpse, who may loot it, whom it fights. */
	static final class Mob {
		boolean dead;
		long diedAt, lastHit;
		int owner;                                        // the killer's role id (loot right)
		final List<Store.Item> loot = new ArrayList<Store.Item>();
		Store.Role foe;                                   // the role it hits back
	}

	/** A team's need-roll (掷骰) for a picked item of the team's loot quality or better: who may roll, what each rolled (-1 passed). */
	static final class Roll {
		Store.Item it;
		final List<Store.Role> voters = new ArrayList<Store.Role>();
		final Map<Integer, Integer> points = new HashMap<Integer, Integer>();
		long until;
	}

	static final int ROLL_SECONDS = 30;
	static final List<Roll> rolls = new ArrayList<Roll>();
	static final Map<Integer, Mob> mobs = new HashMap<Integer, Mob>();
	static final Map<Integer, Long> deadRoles = new LinkedHashMap<Integer, Long>(); // role id -> time of death
	static final Map<String, Long> cooldowns = new HashMap<String, Long>();         // "role:skill" -> ready time
	static Thread ticker;

	static Mob mob(World.Npc n) {
		Mob m = mobs.get(n.n);
		if (m == null)
			mobs.put(n.n, m = new Mob());
		return m;
	}

	/** Monsters with interaction options (RadialSkillMenu, state 70): the client marks them by -28661 (id, 1) and asks their
	 *  options by -28662 on FIRE -> 18689. Each option: id, name, range (tiles), gold to unlock (0: open), level needed to unlock. */
	static final int RING_MONSTER = 102;
	static final int[][] OPTIONS = { { 1, 2, 0, 1 }, { 2, 1, 20, 1 }, { 3, 1, 0, 5 } };
	static final String[] OPTION_NAMES = { "观察", "驯服", "捕捉" };
	static final Map<Integer, List<Integer>> unlocked = new HashMap<Integer, List<Integer>>(); // role id -> options unlocked

	static void addRingMonster() {
		World.npcs.add(new World.Npc(RING_MONSTER, 1, 2, "山猪", "", Main.START_X + 10, Main.START_Y + 8, 0));
	}

	/** -28661 for each object of the map that has interaction options (sent on entering a map). */
	static void markOptions(Store.Role r) {
		for (World.Npc n : World.npcs)
			markOptions(r, n);
	}

	/** -28661 for one object (on entering a map, and after its respawn: the client's new sprite is unmarked). */
	static void markOptions(Store.Role r, World.Npc n) {
		if (n.n == RING_MONSTER && r.mapId == Main.MAP_ID)
			r.conn.send(Pkt.of(-28661).id(n.oid()).s(1));
	}

	static boolean open(Store.Role r, int option) {
		int[] o = option(option);
		List<Integer> l = unlocked.get(r.id);
		return o != null && o[2] == 0 && o[3] <= 1 || l != null && l.contains(option);
	}

	static int[] option(int id) {
		for (int[] o : OPTIONS)
			if (o[0] == id)
				return o;
		return null;
	}

	/** 18689 st 0: id, byte n, n x PacketDecoder.readStats (int option, byte open, str name, byte kind 0, short icon, short x,
	 *  short x2, short anchor, short x2 size, short x2 clip, short x2 extent, byte frame, byte range in tiles). */
	static Pkt ring(Store.Role r, World.Npc n) {
		Pkt a = Pkt.of(18689, 0).id(n.oid()).b(OPTIONS.length);
		for (int k = 0; k < OPTIONS.length; k++)
			a.i(OPTIONS[k][0]).b(open(r, OPTIONS[k][0]) ? 1 : 0).str(OPTION_NAMES[k]).b(0).s(k).s(0).s(0).s(0).s(0).s(0).s(0).s(0).s(0)
					.s(0).s(0).b(0).b(OPTIONS[k][1]);
		return a;
	}

	/** Buffs (BattleSprite effects): the heal skills bless the healed for BLESS_SECONDS, -28404 takes it off when it runs out. */
	static final int BLESS = 31, BLESS_SECONDS = 60;
	static final Map<Integer, long[]> blessed = new HashMap<Integer, long[]>();  // role id -> {when the blessing ends, its level}

	/** -28408 st 0 a buff on a sprite: the sprite it is on, then the buff key (GameControl hands them to addBuff as owner, key),
	 *  byte kind (1 有益, 0 有害: BuffListPanel's two lists), int buff id, int slot, short icon, str name, short level, short image,
	 *  short animation, int duration (tenths of a second); the role's own client gets it under its own id. */
	static void bless(Store.Role to, Store.Role by, int level) {
		blessed.put(to.id, new long[] { System.currentTimeMillis() + BLESS_SECONDS * 1000L, level });
		String name = "祝福：防御提高" + 5 * level + "点";
		if (to.conn != null)
			to.conn.send(Pkt.of(-28408, 0).id(to.selfId()).id(Store.oid(BLESS, 6)).b(1).i(BLESS).i(0).s(0).str(name).s(level).s(0).s(0)
					.i(BLESS_SECONDS * 10));
		World.sendOnMap(to, to.mapId, Pkt.of(-28408, 0).id(to.oid()).id(Store.oid(BLESS, 6)).b(1).i(BLESS).i(0).s(0).str(name).s(level)
				.s(0).s(0).i(BLESS_SECONDS * 10));
	}

	/** -23807 (BuffListPanel, its row's 11046 with the buff key): the blessing's text and the seconds it has left; null: no such buff. */
	static String buffText(Store.Role r, byte[] key) {
		long[] b = blessed.get(r.id);
		if (b == null || !Store.same(key, Store.oid(BLESS, 6)))
			return null;
		return "祝福：防御提高" + 5 * b[1] + "点，还剩" + Math.max(0, (b[0] - System.currentTimeMillis()) / 1000) + "秒";
	}

	static boolean dead(Store.Role r) {
		return deadRoles.containsKey(r.id);
	}

	static final int FIGHT_MS = 10000;                   // a role that hit or was hit this recently is in combat (it cannot log out)
	static final Map<Integer, Long> fights = new HashMap<Integer, Long>();

	/** A battlefield's battle (战场): the field (Events.FIELDS index), its two sides, their scores, when it starts and ends. Players
	 *  queued by Events (23552) are asked (23554, InviteDialog 99, answered by 8976 with one byte) once BATTLE_SIDE a side are in the
	 *  queue; those who accept are sent to the second map in two sides (23557 the countdown, then 23560 the time left), each kill of
	 *  the other side scores (23558, 23574), and at SCORE kills or the time's end every one gets 23556 the result; 23555 leaves. */
	static final class Battle {
		int field;
		final List<Store.Role> red = new ArrayList<Store.Role>(), blue = new ArrayList<Store.Role>();
		final List<Store.Role> asked = new ArrayList<Store.Role>(), accepted = new ArrayList<Store.Role>();
		final Map<Integer, Integer> kills = new HashMap<Integer, Integer>(), deaths = new HashMap<Integer, Integer>();
		int redScore, blueScore;
		long askedUntil, starts, ends;
		boolean started, over;
	}

	static final int BATTLE_SIDE = Integer.getInteger("king.battleSide", 1).intValue();
	static final int ASK_SECONDS = 30, READY_SECONDS = 10, BATTLE_SECONDS = 300, SCORE = 5;

	static int side(Battle b, Store.Role r) {
		return b.red.contains(r) ? 1 : b.blue.contains(r) ? 2 : 0;
	}

	static void toBattle(Battle b, Pkt p) {
		for (Store.Role o : b.red)
			if (o.conn != null)
				o.conn.send(p);
		for (Store.Role o : b.blue)
			if (o.conn != null)
				o.conn.send(p);
	}

	/** The battlefield's ticks: asks the queued players, starts, times and ends battles. */
	static void battleTick(long now) {
		for (int k = 0; k < Events.FIELDS.length; k++) {
			List<Store.Role> q = Events.queues[k];
			boolean asking = false;
			for (Battle b : battles)
				asking |= b.field == k && b.starts == 0;
			List<Store.Role> ready = new ArrayList<Store.Role>();
			for (Store.Role o : q)
				if (o.conn != null && inBattle(o) == null && !dead(o))
					ready.add(o);
			if (!asking && ready.size() >= 2 * BATTLE_SIDE) {
				Battle b = new Battle();
				b.field = k;
				b.askedUntil = now + ASK_SECONDS * 1000L;
				for (Store.Role o : ready) {
					b.asked.add(o);
					o.conn.send(Pkt.of(23554).str(Events.FIELD_NAMES[k] + "已开启，是否进入战场？").i(ASK_SECONDS));
				}
				battles.add(b);
			}
		}
		for (int i = battles.size() - 1; i >= 0; i--) {
			Battle b = battles.get(i);
			if (b.starts == 0 && (b.accepted.size() == b.asked.size() || now > b.askedUntil))
				startBattle(b, now);
			else if (b.starts > 0 && !b.started && now >= b.starts) { // the countdown (23557) is over: the time left
				b.started = true;
				toBattle(b, Pkt.of(23560).i(BATTLE_SECONDS));
				for (Store.Role o : b.red)                          // the other side now to be fought
					World.relate(o);
			}
			else if (b.starts > 0 && !b.over && now >= b.ends)
				endBattle(b);
			else if (b.over && b.red.isEmpty() && b.blue.isEmpty())
				battles.remove(i);
		}
	}

	static void startBattle(Battle b, long now) {
		if (b.accepted.size() < 2 * BATTLE_SIDE) {               // too few said yes: those stay queued, the battle is off
			for (Store.Role o : b.accepted)
				if (o.conn != null)
					o.conn.send(Pkt.of(23566, 0).str("进入战场的人数不足，战场未能开启，请继续排队"));
			battles.remove(b);
			return;
		}
		b.starts = now + READY_SECONDS * 1000L;
		b.ends = b.starts + BATTLE_SECONDS * 1000L;
		for (int k = 0; k < b.accepted.size(); k++) {
			Store.Role o = b.accepted.get(k);
			Events.queues[b.field].remove(o);
			(k % 2 == 0 ? b.red : b.blue).add(o);
		}
		for (Store.Role o : b.red)
			enterBattle(b, o, 1);
		for (Store.Role o : b.blue)
			enterBattle(b, o, 2);
	}

	static void enterBattle(Battle b, Store.Role o, int side) {
		World.move(o, Main.MAP2_ID, side == 1 ? 5 : 26, 12);
		o.conn.send(Pkt.of(23557).b(SCORE).b(1).i(READY_SECONDS).b(side));
	}

	/** A kill in a battle: the killer's side scores; at SCORE the battle ends. */
	static void battleKill(Store.Role killer, Store.Role victim) {
		Battle b = inBattle(killer);
		if (b == null || !b.started || b.over || b != inBattle(victim) || side(b, killer) == side(b, victim))
			return;
		int side = side(b, killer);
		int score = side == 1 ? ++b.redScore : ++b.blueScore;
		Integer n = b.kills.get(killer.id);
		b.kills.put(killer.id, n == null ? 1 : n + 1);
		n = b.deaths.get(victim.id);
		b.deaths.put(victim.id, n == null ? 1 : n + 1);
		toBattle(b, Pkt.of(23558).b(side).s(score));
		toBattle(b, Pkt.of(23574).str((side == 1 ? "红方" : "蓝方") + killer.name + "击败了" + victim.name));
		if (score >= SCORE)
			endBattle(b);
	}

	/** 23556 (BattleResultPage): byte 1 won / 2 lost / 3 draw, int merit (功勋), int honor, int exp, int kills, int deaths; the
	 *  winners earn more. */
	static void endBattle(Battle b) {
		b.over = true;
		int winner = b.red.isEmpty() != b.blue.isEmpty() ? (b.red.isEmpty() ? 2 : 1)   // a side that all left loses
				: b.redScore > b.blueScore ? 1 : b.blueScore > b.redScore ? 2 : 0;
		List<Store.Role> all = new ArrayList<Store.Role>(b.red);
		all.addAll(b.blue);
		for (Store.Role o : all) {
			if (o.conn == null)
				continue;
			int side = side(b, o), result = winner == 0 ? 3 : winner == side ? 1 : 2;
			Integer k = b.kills.get(o.id), d = b.deaths.get(o.id);
			int kills = k == null ? 0 : k, merit = result == 1 ? 100 : 30, honor = 10 * kills + (result == 1 ? 20 : 5), exp = 50 * o.level;
			o.honor += honor;
			o.conn.send(Pkt.of(13581).i(honor).i(o.honor));
			gainExp(o, exp);
			o.conn.send(Pkt.of(23556).b(result).i(merit).i(honor).i(exp).i(kills).i(d == null ? 0 : d));
		}
	}

	/** 23555 (leaveBattlefield, also the result page's close): out of the battle, back to town; a side left empty loses. */
	static void leaveBattle(Store.Role r) {
		Battle b = inBattle(r);
		if (b == null)
			return;
		if (!b.over && r.conn != null) {                      // left before the end: lost, as the result page (23556) tells it
			Integer k = b.kills.get(r.id), d = b.deaths.get(r.id);
			r.conn.send(Pkt.of(23556).b(2).i(0).i(0).i(0).i(k == null ? 0 : k).i(d == null ? 0 : d));
		}
		b.red.remove(r);
		b.blue.remove(r);
		if (!b.over && (b.red.isEmpty() || b.blue.isEmpty()))
			endBattle(b);
		if (r.conn != null) {
			World.toTown(r);
			r.conn.send(Pkt.of(-28667, 0));                   // the map change result: closes the 请等待 退出战场 put up
		} else {                                              // gone: it comes back in town
			r.mapId = Main.MAP_ID;
			r.field = Main.FIELD;
			r.x = Main.START_X;
			r.y = Main.START_Y;
		}
	}

	static final List<Battle> battles = new ArrayList<Battle>();

	static Battle inBattle(Store.Role r) {
		for (Battle b : battles)
			if (b.red.contains(r) || b.blue.contains(r))
				return b;
		return null;
	}

	static boolean inFight(Store.Role r) {
		Long t = fights.get(r.id);
		if (t != null && System.currentTimeMillis() - t < FIGHT_MS)
			return true;
		for (Mob m : mobs.values())
			if (m.foe == r && !m.dead)
				return true;
		return false;
	}

	/** Monsters stand on every map the stand-in has (World.enter shows them all), so their news goes to everyone online. */
	static void toAll(Pkt p) {
		for (Store.Role o : World.online())
			o.conn.send(p);
	}

	static int distance(int x1, int y1, int x2, int y2) {
		return Math.max(Math.abs(x1 - x2), Math.abs(y1 - y2));
	}

	/** Attack power of a role: the 13569 attackMin..attackMax (Misc.stats), a skill adds half and 5 per level. */
	static int roleDamage(Store.Role r, int skillLevel, int defense) {
		int min = 5 + r.level, max = 10 + 2 * r.level;
		int d = min + rnd.nextInt(max - min + 1);
		if (skillLevel > 0)
			d = d * 3 / 2 + 5 * skillLevel;
		return Math.max(1, d - defense / 2);
	}

	static int roleDefense(Store.Role r) {
		long[] b = blessed.get(r.id);                    // Misc.stats sends defense 5; it grows with the level here, and blessed
		return 5 + r.level + (b != null && b[0] > System.currentTimeMillis() ? 5 * (int) b[1] : 0);
	}

	/** -28409 one stat of a sprite: st 0 hp, 1 mp; the role itself is told under its own id (kind 17), the others under kind 3. */
	static void sendStat(Store.Role r, int stat, int value) {
		if (r.conn != null)
			r.conn.send(Pkt.of(-28409, stat).id(r.selfId()).i(value));
		World.sendOnMap(r, r.mapId, Pkt.of(-28409, stat).id(r.oid()).i(value));
	}

	/** -28412 the cast, seen by the others (the caster's own client plays it itself); a skill's 7th field is the caster's level, which
	 * BattleSprite.loadSkill sets as the role's Lv. */
	static Pkt cast(byte[] caster, byte[] target, int skill, int level, int x, int y, int dir) {
		Pkt p = Pkt.of(-28412).id(caster).id(target).i(skill);
		if (skill != ATTACK)
			p.s(0).s(0).s(0).s(0).s(0).s(0).b(level).s(0).s(0).s(0).s(0).b(0).b(0).b(0);
		return p.cell(x, y, dir);
	}

	static boolean handle(Conn c, Pkt p) {
		Store.Role r = c.role;
		if (r == null)
			return false;
		startTicker();
		switch (p.type) {
		case -28414: { // Navigator.useSkill(target, skillId) -> -28413 st (0 done, else GameConfig.skillErrorMessages), its effect
			byte[] target = p.rid();
			int skill = p.ri();
			c.send(Pkt.of(-28413, use(r, target, skill)));
			return true;
		}
		case 13314: { // Navigator.useSlot(slot): the item of a quick slot -> 13315 st
			useSlot(c, r, p.rb());
			return true;
		}
		case -28662: // Navigator.showMapInfo(id): a corpse -> 16897 its loot; a blocked object -> -28661 (id, short passable)
		case 16896: { // open a corpse's loot (id) -> 16897: short n, n x item
			byte[] id = p.rid();
			World.Npc n = World.npc(id);
			if (p.type == -28662 && n != null && n.n == RING_MONSTER && !mob(n).dead) {
				c.send(ring(r, n));
				return true;
			}
			if (n == null || n.kind != 1 || !mob(n).dead) {
				if (p.type == -28662) {
					c.send(Pkt.of(-28661).id(id).s(0));
					return true;
				}
				c.send(Pkt.of(16897).s(0));
				return true;
			}
			Mob m = mob(n);
			if (m.owner != r.id) {
				c.send(Pkt.of(16897).s(0));
				return true;
			}
			Pkt a = Pkt.of(16897).s(m.loot.size());
			for (Store.Item it : m.loot)
				Bag.item(a, it);
			c.send(a);
			return true;
		}
		// use an interaction option on its target (Navigator.navigateTo: target, short option; sent once in the option's range) -> 18691 st
		// 0 and what it did as a log line (18950); st 1: id, int option, str why (no such option, locked, dead, out of range)
		case 18690: {
			byte[] id = p.rid();
			int option = p.rs();
			World.Npc n = World.npc(id);
			int[] o = option(option);
			int dx = n == null ? 0 : r.x - n.x, dy = n == null ? 0 : r.y - n.y;
			String why = n == null || n.n != RING_MONSTER || o == null ? "该目标没有这个选项" : mob(n).dead ? "目标已经死亡"
					: !open(r, option) ? "该选项尚未开启" : dx * dx + dy * dy > o[1] * o[1] ? "距离太远" : null;
			if (why != null) {
				c.send(Pkt.of(18691, 1).id(id).i(option).str(why));
				return true;
			}
			c.send(Pkt.of(18691, 0));
			c.send(Pkt.of(18950).str(o[0] == 1 ? n.name + "：等级" + n.level + "，生命" + n.hp + "/" + n.maxHp
					: "你对" + n.name + "使用了" + OPTION_NAMES[o[0] - 1] + "，" + n.name + (o[0] == 2 ? "变得温顺了"
							: n.hp * 2 > n.maxHp ? "挣脱了(生命低于一半才能捕捉)" : "被捕捉了")));
			return true;
		}
		// unlock an interaction option (target, int option) -> 18693 st 0: int option; st 1: int option, str why (gold, level); the
		// object gone or dead -> 18691 st 1: id, int option, str why
		case 18692: {
			byte[] id = p.rid();
			int option = p.ri();
			World.Npc n = World.npc(id);
			int[] o = option(option);
			if (n == null || n.n != RING_MONSTER || mob(n).dead || o == null) {
				c.send(Pkt.of(18691, 1).id(id).i(option).str(n == null || o == null || n.n != RING_MONSTER ? "该目标没有这个选项" : "目标已经死亡"));
				return true;
			}
			if (open(r, option)) {
				c.send(Pkt.of(18693, 0).i(option));
				return true;
			}
			if (r.level < o[3] || r.gold < o[2]) {
				c.send(Pkt.of(18693, 1).i(option).str(r.level < o[3] ? "等级达到" + o[3] + "级才能使用" : "需要" + o[2] + "金币才能开启"));
				return true;
			}
			if (o[2] > 0) {
				r.gold -= o[2];
				c.send(Bag.money(r, 4, -o[2]));
			}
			if (!unlocked.containsKey(r.id))
				unlocked.put(r.id, new ArrayList<Integer>());
			unlocked.get(r.id).add(option);
			c.send(Pkt.of(18693, 0).i(option));
			return true;
		}
		case 16898: { // NetSender.pickItem(corpse, item) -> 9476 into the bag, 16906 (corpse, item) off the list, 16899 st
			byte[] id = p.rid(), item = p.rid();
			World.Npc n = World.npc(id);
			Mob m = n != null ? mob(n) : null;
			if (m == null || !m.dead || m.owner != r.id) {
				c.send(Pkt.of(16899, 2));
				return true;
			}
			Store.Item it = null;
			for (Store.Item x : m.loot)
				if (Store.same(x.id, item))
					it = x;
			if (it == null) {
				c.send(Pkt.of(16899, 1));
				return true;
			}
			if (!pick(r, it)) {
				c.send(Pkt.of(16899, 3));
				return true;
			}
			m.loot.remove(it);
			c.send(Pkt.of(16906).id(id).id(it.id));
			c.send(Pkt.of(16899, 0));
			if (m.loot.isEmpty())
				removeCorpse(n, m);
			return true;
		}
		case 11046: // InviteDialog 100's answer (item, 0 roll / 1 pass; 9 bytes: the 8-byte 11046 is the item tip, Info)
			if (p.data.length != 9)
				return false;
		case 16900: { // the need-roll answer (item, 0 roll / 1 pass) -> 16901 st (1 no right, 2 over); all voters 16903 (id, 0 rolled / 1 passed, points)
			byte[] id = p.rid();
			int choice = p.rb();
			Roll q = null;
			for (Roll x : rolls)
				if (Store.same(x.it.id, id))
					q = x;
			if (q == null || !q.voters.contains(r) || q.points.containsKey(r.id)) {
				c.send(Pkt.of(16901, q == null ? 2 : 1));
				return true;
			}
			int pts = choice == 0 ? 1 + rnd.nextInt(100) : -1;
			q.points.put(r.id, pts);
			c.send(Pkt.of(16901, 0));
			for (Store.Role o : q.voters)
				if (o.conn != null)
					o.conn.send(Pkt.of(16903).i(r.id).b(pts < 0 ? 1 : 0).s(Math.max(pts, 0)));
			if (q.points.size() == q.voters.size())
				endRoll(q);
			return true;
		}
		case 16904: { // NetSender.pickAll(corpse, flag) -> 16905 st (corpse), then each item as 16898
			byte[] id = p.rid();
			World.Npc n = World.npc(id);
			Mob m = n != null ? mob(n) : null;
			if (m == null || !m.dead || m.owner != r.id || Bag.freeCount(r.bag) < m.loot.size()) {
				c.send(Pkt.of(16905, 1).id(id));
				return true;
			}
			c.send(Pkt.of(16905, 0).id(id));
			while (!m.loot.isEmpty()) {
				Store.Item it = m.loot.remove(0);
				pick(r, it);
				c.send(Pkt.of(16906).id(id).id(it.id));
			}
			removeCorpse(n, m);
			return true;
		}
		case -26365: { // NetSender.sendRevive(type, cost) (5 bytes) | answerRevive(type, answer, playerId) (6 bytes) -> -26364 revived
			if (p.data.length != 5 && p.data.length != 6)
				return false;
			if (!dead(r))
				return true;
			int type = p.rb();
			if (p.data.length == 6) {
				if (p.rb() == 0)                        // accepted another player's revive: up where it fell
					revive(r, false);
				return true;
			}
			int cost = p.ri();
			if (type != 0 && cost > 0 && r.crystal >= cost) {  // 原地复活 for crystal
				r.crystal -= cost;
				c.send(Bag.money(r, 3, -cost));
				revive(r, false);
			} else
				revive(r, true);                        // 回城复活 (or not enough crystal)
			return true;
		}
		case 8976: { // InviteDialog 99's answer to 23554 (NetSender.replyPrompt: one byte, 1 enter / 0 not); the 6-byte 8976 is Social's
			if (p.data.length != 1)
				return false;
			int yes = p.rb();
			for (Battle b : battles)
				if (b.starts == 0 && b.asked.contains(r) && !b.accepted.contains(r)) {
					if (yes == 1)
						b.accepted.add(r);
					else {
						b.asked.remove(r);
						Events.queues[b.field].remove(r);
						c.send(Pkt.of(23566, 0).str("你放弃了进入战场，已退出排队"));
					}
					return true;
				}
			return true;
		}
		case 23555: // NetSender.leaveBattlefield / sendLeaveResult
			leaveBattle(r);
			return true;
		case -26368: // NetSender.requestRefresh (after the mall, on the revive view) -> 14085 the revive offer again
			if (dead(r))
				c.send(reviveOffer(Pkt.of(14085)));
			return true;
		}
		return false;
	}

	/** One attack or skill of a role on a target id; returns the -28413 status. */
	static int use(Store.Role r, byte[] target, int skill) {
		if (dead(r))
			return 9;                                    // 动作正在进行中
		int level = 0;
		boolean heal = false;
		if (skill != ATTACK) {
			int[] s = Misc.skill(r, skill);
			Integer lv = r.skills.get(skill);
			if (s == null || lv == null || lv <= 0)
				return 1;                                // 该技能尚未学习
			Long ready = cooldowns.get(r.id + ":" + skill);
			if (ready != null && ready > System.currentTimeMillis())
				return 3;                                // 技能还没有准备好
			if (r.mp < SKILL_COST)
				return 8;                                // 未满足技能消耗
			level = lv;
			heal = s[1] == 2;                            // the third skill of each tree (战吼/魔法盾/鹰眼/祝福) heals
		}
		int kind = target[7];
		int number = Store.oidNumber(target);
		if (heal) {
			Store.Role to = kind == 3 ? Store.roles.get(number) : r;
			if (to == null || to.conn == null || dead(to) || to.mapId != r.mapId)
				to = r;
			spend(r, skill);
			int gain = 20 + 10 * level;
			to.hp = Math.min(to.maxHp, to.hp + gain);
			World.sendOnMap(r, r.mapId, cast(r.oid(), to.oid(), skill, r.level, r.x, r.y, r.dir));
			sendStat(to, 0, to.hp);
			bless(to, r, level);
			return 0;
		}
		if (kind == 1) {
			World.Npc n = World.npc(target);
			if (n == null || n.kind != 1 || mob(n).dead)
				return 4;                                // 目标不正确
			if (distance(r.x, r.y, n.x, n.y) > (skill == ATTACK ? ATTACK_RANGE : SKILL_RANGE))
				return 5;                                // 不在攻击距离内
			spend(r, skill);
			hitMonster(r, n, skill, level);
			return 0;
		}
		if (kind == 3) {
			Store.Role to = Store.roles.get(number);
			if (to == null || to == r || to.conn == null || to.mapId != r.mapId || dead(to) || !mayAttack(r, to))
				return 4;
			if (distance(r.x, r.y, to.x, to.y) > (skill == ATTACK ? ATTACK_RANGE : SKILL_RANGE))
				return 5;
			spend(r, skill);
			hitRole(r, to, skill, level);
			return 0;
		}
		return 4;
	}

	/** PK mode of the attacker (15872/-26366): 0 全体, 1 敌国 (other country), 2 军团外 (not the own corps), 3 和平; never the own team. */
	static boolean mayAttack(Store.Role r, Store.Role to) {
		Battle b = inBattle(r);
		if (b != null || inBattle(to) != null)              // in a battle: only the other side, once it has started
			return b != null && b == inBattle(to) && side(b, r) != side(b, to) && System.currentTimeMillis() >= b.starts && !b.over;
		if (r.level < PVP_LEVEL || to.level < PVP_LEVEL)   // PVP保护 (SpriteManager.isPvpProtected): under level 15 neither side is fought
			return false;
		if (r.team != null && r.team == to.team)
			return false;
		if (to.country == r.country && !r.killMode)       // 杀戮模式下可攻击本国玩家: out of it, not
			return false;
		switch (r.pkMode) {
		case 0:
			return true;
		case 1:
			return to.country != r.country;
		case 2:
			return r.corps == null || to.corps != r.corps;
		}
		return false;
	}

	static void spend(Store.Role r, int skill) {
		fights.put(r.id, System.currentTimeMillis());
		if (skill == ATTACK)
			return;
		r.mp -= SKILL_COST;
		cooldowns.put(r.id + ":" + skill, System.currentTimeMillis() + SKILL_COOLDOWN_MS);
		sendStat(r, 1, r.mp);
	}

	static void hitMonster(Store.Role r, World.Npc n, int skill, int level) {
		Mob m = mob(n);
		boolean crit = rnd.nextInt(10) == 0;
		int dmg = roleDamage(r, level, 2 * n.level) * (crit ? 2 : 1);
		n.hp = Math.max(0, n.hp - dmg);
		m.foe = r;
		World.sendOnMap(r, r.mapId, cast(r.oid(), n.oid(), skill, r.level, r.x, r.y, r.dir));
		toAll(Pkt.of(-28410).id(n.oid()).b(1).i(dmg).i(crit ? 1 : 0));
		toAll(Pkt.of(-28409, 0).id(n.oid()).i(n.hp));
		if (n.hp == 0)
			kill(r, n, m);
	}

	/** A monster dies: -26365, exp (13573, 13570 on a new level), gold, and a corpse with loot (16907 lootable for the killer). */
	static void kill(Store.Role r, World.Npc n, Mob m) {
		m.dead = true;
		m.diedAt = System.currentTimeMillis();
		m.owner = r.id;
		m.foe = null;
		m.loot.clear();
		toAll(Pkt.of(-26365).id(n.oid()));
		gainExp(r, 30 * n.level);
		int gold = 5 + rnd.nextInt(10) * n.level;
		r.gold += gold;
		r.conn.send(Bag.money(r, 4, gold));
		int[] drops = { 1, 2, 11, 12, 13 };
		m.loot.add(Store.newItem(drops[rnd.nextInt(2)]));
		if (rnd.nextInt(3) == 0)
			m.loot.add(Store.newItem(drops[2 + rnd.nextInt(3)]));
		if (rnd.nextInt(10) == 0)                            // now and then a 紫晶剑 (tier 4: a team with a loot quality rolls for it)
			m.loot.add(Store.newItem(14));
		if (r.autoFight && (r.settings == null || r.settings[1] == 0)) // 挂机 leaves corpses: with 自动拾取 开启 (功能, 11520 byte 1)
			for (java.util.Iterator<Store.Item> i = m.loot.iterator(); i.hasNext();)   // the loot is picked for it
				if (pick(r, i.next()))
					i.remove();
		toAll(Pkt.of(-28665).id(n.oid()).cell(n.x, n.y, 0));     // the living monster goes, its corpse (flags bit 1: dead) comes
		toAll(World.appear(n));
		for (Store.Role o : World.online())
			o.conn.send(Pkt.of(16907).id(n.oid()).b(o == r && !m.loot.isEmpty() ? 0 : 1));
	}

	/** A picked item goes to the bag, or, of the team's loot quality or better, to a roll (16902 to each member on the map). */
	static boolean pick(Store.Role r, Store.Item it) {
		List<Store.Role> voters = new ArrayList<Store.Role>();
		for (int k = 0; r.team != null && r.team.lootMode >= 2 && it.tier >= r.team.lootMode && k < r.team.members.size(); k++)
			if (r.team.members.get(k).conn != null && r.team.members.get(k).mapId == r.mapId)
				voters.add(r.team.members.get(k));
		if (voters.size() < 2)
			return Bag.give(r, it);
		Roll q = new Roll();
		q.it = it;
		q.voters.addAll(voters);
		q.until = System.currentTimeMillis() + ROLL_SECONDS * 1000L;
		rolls.add(q);
		for (Store.Role o : voters)
			o.conn.send(Pkt.of(16902).id(it.id).str(it.name).s(it.tier).s(ROLL_SECONDS));
		return true;
	}

	/** A roll ends when all answered or its time is up: the highest roll with room in its bag takes the item, else the picker. */
	static void endRoll(Roll q) {
		rolls.remove(q);
		Store.Role best = null;
		for (Store.Role o : q.voters) {
			Integer pts = q.points.get(o.id);
			if (pts != null && pts > 0 && o.conn != null && Bag.free(o.bag) >= 0 && (best == null || pts > q.points.get(best.id)))
				best = o;
		}
		if (best == null)
			for (Store.Role o : q.voters)
				if (best == null && o.conn != null && Bag.free(o.bag) >= 0)
					best = o;
		String text = best == null ? "【" + q.it.name + "】无人拾取，已消失" : best.name + "获得了【" + q.it.name + "】";
		if (best != null)
			Bag.give(best, q.it);
		for (Store.Role o : q.voters)
			if (o.conn != null)
				o.conn.send(Pkt.of(17416).b(0).s(0).str(text));
	}

	static void removeCorpse(World.Npc n, Mob m) {
		m.loot.clear();
		m.owner = 0;
		toAll(Pkt.of(-28665).id(n.oid()).cell(n.x, n.y, 0));
	}

	static void respawn(World.Npc n, Mob m) {
		removeCorpse(n, m);                              // also the dead one a role saw on arriving (World.appear, flags 2)
		m.dead = false;
		n.hp = n.maxHp;
		toAll(World.appear(n));
		for (Store.Role o : World.online())
			markOptions(o, n);                           // as on arriving (World.enter): the ring's mark
	}

	/** 13573 exp; 100 x level makes the next level (8449's maxExp): 13570 level, hp/mp full, a skill point, +1 to each attribute. */
	static void gainExp(Store.Role r, int exp) {
		r.exp += exp;
		r.conn.send(Pkt.of(13573).i(exp).i(r.exp));
		while (r.exp >= 100 * r.level) {
			r.exp -= 100 * r.level;
			r.level++;
			r.maxHp += 20;
			r.maxMp += 10;
			r.hp = r.maxHp;
			r.mp = r.maxMp;
			r.skillPoints++;
			Pkt up = Pkt.of(13570).b(r.level).i(r.maxHp).i(r.hp).i(r.maxMp).i(r.mp).i(r.exp).i(100 * r.level).s(0).s(r.skillPoints);
			for (int k = 0; k < 6; k++)
				up.s(1);
			r.conn.send(up);
			r.conn.send(Misc.stats(r));                 // the attributes the level raised (KillModeScene's 属性 tab)
			r.conn.send(Pkt.of(18945));                 // BuffPanel: a skill point to spend (its icon opens the skills)
			World.sendOnMap(r, r.mapId, Pkt.of(-28409, 4).id(r.oid()).i(r.level));
		}
	}

	/** A role hits a role (PvP): the target sees -28411 from its attacker, everyone else -28410 on the target. */
	static void hitRole(Store.Role r, Store.Role to, int skill, int level) {
		boolean crit = rnd.nextInt(10) == 0;
		int dmg = roleDamage(r, level, roleDefense(to)) * (crit ? 2 : 1);
		World.sendOnMap(r, r.mapId, cast(r.oid(), to.oid(), skill, r.level, r.x, r.y, r.dir));
		hurt(to, r.oid(), dmg, crit);
		if (to.hp == 0) {
			to.conn.send(Pkt.of(18950).str("你被" + r.name + "杀死了，可在死亡记录中查看"));
			battleKill(r, to);
			if (to.country == r.country && inBattle(r) == null) {   // 杀戮模式 (KillModeScene's warning): 罪恶值 up, 荣誉 down
				r.conn.send(Pkt.of(13583).i(1).i(++r.evil));
				if (r.honor > 0)
					r.conn.send(Pkt.of(13581).i(-1).i(--r.honor));
			} else {
				r.honor += 1;
				r.conn.send(Pkt.of(13581).i(1).i(r.honor));
				r.conn.send(Pkt.of(13582).i(1).i(++r.kills));
			}
			Store.Death d = null;                         // the victim's death record of this killer (16128)
			for (Store.Death x : to.deaths)
				if (x.killer == r.id)
					d = x;
			if (d == null) {
				to.deaths.add(d = new Store.Death());
				d.id = Store.nextDeath++;
				d.killer = r.id;
				d.count = 0;
			}
			d.count++;
			d.place = Main.mapName(to.mapId);
			d.when = System.currentTimeMillis();
			d.until = Math.max(d.until, d.when + 24 * 3600000L);
		}
	}

	/** Damage on a role from an attacker id; at 0 hp the role dies. */
	static void hurt(Store.Role to, byte[] attacker, int dmg, boolean crit) {
		fights.put(to.id, System.currentTimeMillis());
		to.hp = Math.max(0, to.hp - dmg);
		to.conn.send(Pkt.of(-28411).id(attacker).b(1).i(dmg).i(crit ? 1 : 0));
		World.sendOnMap(to, to.mapId, Pkt.of(-28410).id(to.oid()).b(1).i(dmg).i(crit ? 1 : 0));
		sendStat(to, 0, to.hp);
		if (to.hp == 0)
			die(to);
	}

	/** The hero dies: -26365 (own id to itself, kind 3 to the others), the monsters let go, 14080 opens the revive view. */
	static void die(Store.Role r) {
		deadRoles.put(r.id, System.currentTimeMillis());
		for (Mob m : mobs.values())
			if (m.foe == r)
				m.foe = null;
		r.conn.send(Pkt.of(-26365).id(r.selfId()));
		World.sendOnMap(r, r.mapId, Pkt.of(-26365).id(r.oid()));
		r.conn.send(reviveOffer(Pkt.of(14080)));
	}

	/** 14080 (byte type, int seconds, str text, int count) / 14085 (byte type, str text, int count): type 3 = 原地复活 for crystal. */
	static Pkt reviveOffer(Pkt p) {
		String text = "原地复活需要消耗" + REVIVE_CRYSTAL + "水晶币，是否复活？";
		if (p.type == 14080)
			return p.b(3).i(REVIVE_SECONDS).str(text).i(REVIVE_CRYSTAL);
		return p.b(3).str(text).i(REVIVE_CRYSTAL);
	}

	/** Up again with full hp: in place, or at the start of the first map (回城复活). */
	static void revive(Store.Role r, boolean town) {
		deadRoles.remove(r.id);
		r.hp = r.maxHp;
		r.mp = r.maxMp;
		r.conn.send(Pkt.of(-26364).id(r.selfId()));
		World.sendOnMap(r, r.mapId, Pkt.of(-26364).id(r.oid()));
		if (town)
			World.toTown(r);
		sendStat(r, 0, r.hp);
		sendStat(r, 1, r.mp);
	}

	/** The item of a quick slot (Store.Role.shortcuts {1, item serial}): potions fill hp/mp, the scroll goes home. */
	static void useSlot(Conn c, Store.Role r, int slot) {
		int[] e = r.shortcuts.get(slot);
		int k = -1;
		if (e != null && e[0] == 1)
			for (int j = 0; j < r.bag.length; j++)
				if (r.bag[j] != null && Store.oidNumber(r.bag[j].id) == e[1])
					k = j;
		if (k < 0) {
			c.send(Pkt.of(13315, 2));                    // 物品找不到
			return;
		}
		Store.Item it = r.bag[k];
		if (dead(r)) {
			c.send(Pkt.of(13315, 15));                   // 不满足使用限制条件
			return;
		}
		Long ready = cooldowns.get(r.id + ":item" + it.template);
		if (ready != null && ready > System.currentTimeMillis()) {
			c.send(Pkt.of(13315, 3));                    // 道具还没有准备好
			return;
		}
		if (!Bag.use(c, r, k)) {
			c.send(Pkt.of(13315, 5));                    // 该物品不能使用
			return;
		}
		c.send(Pkt.of(13315, 0));
		cooldowns.put(r.id + ":item" + it.template, System.currentTimeMillis() + SKILL_COOLDOWN_MS);
		c.send(Pkt.of(13316).b(1).b(it.template).i(SKILL_COOLDOWN_MS / 100));   // cooldown of the slots holding this item
		if (it.count > 0)
			c.send(Misc.shortcut(Pkt.of(13312), r, slot));
		else
			for (Integer s : new ArrayList<Integer>(r.shortcuts.keySet()))   // used up: off every quick slot that held it
				if (r.shortcuts.get(s)[0] == 1 && r.shortcuts.get(s)[1] == e[1]) {
					r.shortcuts.remove(s);
					c.send(Pkt.of(13313).b(s));
				}
	}

	/** Twice a second: monsters hit back the role that fought them while it stays near, corpses go, monsters come back. */
	static synchronized void startTicker() {
		if (ticker != null)
			return;
		ticker = new Thread() {
			public void run() {
				while (true) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						return;
					}
					synchronized (Store.class) {
						try {
							tick(System.currentTimeMillis());
						} catch (RuntimeException e) {
							Main.log("combat tick: " + e);
						}
					}
				}
			}
		};
		ticker.setDaemon(true);
		ticker.start();
	}

	static void tick(long now) {
		battleTick(now);
		for (java.util.Iterator<Map.Entry<Integer, long[]>> it = blessed.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Integer, long[]> e = it.next();
			if (e.getValue()[0] <= now) {
				it.remove();
				Store.Role o = Store.roles.get(e.getKey());
				if (o != null && o.conn != null)
					o.conn.send(Pkt.of(-28404).i(BLESS));
			}
		}
		for (int k = rolls.size() - 1; k >= 0; k--)
			if (rolls.get(k).until <= now)
				endRoll(rolls.get(k));
		for (Store.Role r : World.online())             // a role that logged in again after dying is up again (its client never saw it die)
			if (dead(r) && deadRoles.get(r.id) < r.conn.since) {
				deadRoles.remove(r.id);
				r.hp = r.maxHp;
				r.mp = r.maxMp;
				sendStat(r, 0, r.hp);
				sendStat(r, 1, r.mp);
			}
		for (World.Npc n : World.npcs) {
			if (n.kind != 1)
				continue;
			Mob m = mob(n);
			if (m.dead) {
				if (m.owner != 0 && now - m.diedAt > CORPSE_MS)
					removeCorpse(n, m);
				if (now - m.diedAt > RESPAWN_MS && m.owner == 0)
					respawn(n, m);
				continue;
			}
			Store.Role foe = m.foe;
			if (foe == null)
				continue;
			if (foe.conn == null || dead(foe) || distance(foe.x, foe.y, n.x, n.y) > LEASH) {
				m.foe = null;
				n.hp = n.maxHp;                          // it lost its foe: back to full
				toAll(Pkt.of(-28409, 0).id(n.oid()).i(n.hp));
				continue;
			}
			if (now - m.lastHit < MONSTER_HIT_MS || distance(foe.x, foe.y, n.x, n.y) > ATTACK_RANGE)
				continue;
			m.lastHit = now;
			int dir = Math.abs(foe.x - n.x) > Math.abs(foe.y - n.y) ? (foe.x < n.x ? 1 : 3) : (foe.y < n.y ? 0 : 2);
			foe.conn.send(cast(n.oid(), foe.selfId(), ATTACK, 0, n.x, n.y, dir));
			World.sendOnMap(foe, foe.mapId, cast(n.oid(), foe.oid(), ATTACK, 0, n.x, n.y, dir));
			int dmg = Math.max(1, 3 + n.level * 2 + rnd.nextInt(4) - roleDefense(foe) / 2);
			hurt(foe, n.oid(), dmg, false);
		}
	}
}
