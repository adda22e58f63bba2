// Stands in for the game server's crafting services: refine, purify, unbind, gem synthesis, decompose, socket punching, gem inlay and
// removal, opening boxes, recast, equipment synthesis, inscription, enchant and the soul weapon (魂器).
package kingserver;

import java.util.Random;

final class Craft {
	static final int STONE = 4, PUNCH_STONE = 5, SCROLL = 7;   // 精炼石, 打孔石, 精炼卷轴 (Shop.WARES)
	static final int MAX_LEVEL = 12, MAX_HOLES = 3, UNBIND = 10;
	static final Random rnd = new Random();

	/** Gems are templates 21-23 (red) and 31-33 (blue): the last digit is the level. */
	static int gemLevel(int template) {
		return template >= 21 && template <= 39 ? template % 10 : 0;
	}

	static int nextGem(int template) {
		return gemLevel(template) > 0 && gemLevel(template) < 3 ? template + 1 : -1;
	}

	static int owned(Store.Role r, int template) {
		int n = 0;
		for (Store.Item it : r.bag)
			if (it != null && it.template == template)
				n += it.count;
		return n;
	}

	/** Takes n of a template out of the bag, telling the client (9476 remove). */
	static void take(Store.Role r, int template, int n) {
		for (int k = 0; k < r.bag.length && n > 0; k++) {
			Store.Item it = r.bag[k];
			if (it == null || it.template != template)
				continue;
			int d = Math.min(n, it.count);
			it.count -= d;
			n -= d;
			if (it.count == 0)
				r.bag[k] = null;
			r.conn.send(Bag.delta(1, k, Bag.counted(it, d)));
		}
	}

	/** A gem the client names by an int: its template (ItemInfo2.count, as Bag.item sends it). */
	static int gemTemplate(Store.Role r, int v) {
		return gemLevel(v) > 0 ? v : -1;
	}

	/** Tells the client an item changed in place (9476 set), wherever it is in the bag. */
	static void changed(Store.Role r, Store.Item it) {
		int k = r.findItem(it.id);
		if (k >= 0)
			r.conn.send(Bag.delta(2, k, it));
	}

	static Store.Item own(Store.Role r, byte[] id) {
		int k = r.findItem(id);
		if (k >= 0)
			return r.bag[k];
		for (Store.Item it : r.equip)
			if (it != null && Store.same(it.id, id))
				return it;
		return null;
	}

	static void pay(Store.Role r, int gold, int crystal) {
		if (gold > 0) {
			r.gold -= gold;
			r.conn.send(Bag.money(r, 4, -gold));
		}
		if (crystal > 0) {
			r.crystal -= crystal;
			r.conn.send(Bag.money(r, 3, -crystal));
		}
	}

	static int refineGold(Store.Item it) {
		return 100 * (it.level + 1);
	}

	static int refineCrystal(Store.Item it) {
		return 5 * (it.level + 1);
	}

	/** 11073 / 11101 body after the id: the stone a refine uses, how many, how many owned, its look, and what the next level gives. */
	/** A refine scroll the role holds, as RefineView names it: by its template (ItemInfo2.count). */
	static boolean scroll(Store.Role r, int n) {
		return n == SCROLL && owned(r, SCROLL) > 0;
	}

	static Pkt refineInfo(Pkt a, Store.Role r, Store.Item it) {
		Shop.Ware s = Shop.ware(STONE);
		return a.b(it.level).i(STONE).str(s.name).s(1).s(owned(r, STONE)).s(s.icon).b(s.tier)
				.str("精炼到+" + (it.level + 1) + "，成功率" + chance(it) + "%");
	}

	static int chance(Store.Item it) {
		return Math.max(30, 100 - 10 * it.level);
	}

	static int punchGold(Store.Item it) {
		return 200 * (it.holes.length + 1);
	}

	static Pkt punchInfo(Store.Role r, Store.Item it) {
		Store.Item stone = ware(PUNCH_STONE);
		stone.count = owned(r, PUNCH_STONE);        // HolePunchScreen: the stone's count is what the role holds
		Pkt a = Bag.item(Pkt.of(22529, 0), it).i(punchGold(it)).s(1);   // stones a punch takes
		return Bag.item(a, stone).b(0).b(MAX_HOLES);
	}

	static boolean handle(Conn c, Pkt p) {
		Store.Role r = c.role;
		if (r == null)
			return false;
		switch (p.type) {
		case 11072: { // refine info (item) -> 11073: st 1 none, 2 top level / cannot be refined
			Store.Item it = own(r, p.rid());
			int st = it == null ? 1 : it.type != 1 || it.level >= MAX_LEVEL ? 2 : 0;
			if (st != 0) {
				c.send(Pkt.of(11073, st));
				return true;
			}
			c.send(refineInfo(Pkt.of(11073, 0).id(it.id).i(refineGold(it)).i(refineCrystal(it)), r, it));
			return true;
		}
		case 11074: { // refine (npc, item, safe) -> 11075 st 0: byte result (0 up, 1 down, 2 to 0, 4 same), the item
			p.rid();
			Store.Item it = own(r, p.rid());
			boolean safe = p.rb() == 1 && it != null && it.level >= 9;
			int st = it == null ? 1 : it.type != 1 || it.level >= MAX_LEVEL ? 2 : r.gold < refineGold(it) ? 3
					: owned(r, STONE) < 1 ? 4 : safe && r.crystal < refineCrystal(it) ? 3 : 0;
			if (st != 0) {
				c.send(Pkt.of(11075, st));
				return true;
			}
			pay(r, refineGold(it), safe ? refineCrystal(it) : 0);
			take(r, STONE, 1);
			int result;
			if (rnd.nextInt(100) < chance(it)) {
				it.level++;
				result = 0;
			} else if (it.level < 5 || safe) {
				result = 4;
			} else if (rnd.nextBoolean()) {
				it.level--;
				result = 1;
			} else {
				it.level = 0;
				result = 2;
			}
			changed(r, it);
			c.send(Bag.item(Pkt.of(11075, 0).b(result), it));
			return true;
		}
		case 11100: { // advanced (scroll) refine info (npc, item) -> 11101: st 1 none, 2 top level
			p.rid();
			Store.Item it = own(r, p.rid());
			int st = it == null ? 1 : it.type != 1 || it.level >= MAX_LEVEL ? 2 : 0;
			c.send(st != 0 ? Pkt.of(11101, st) : refineInfo(Pkt.of(11101, 0).id(it.id), r, it));
			return true;
		}
		case 11102: { // the item put in the scroll slot (RefineView sends its ItemInfo2.count: the template), the item -> 11103: str, byte usable
			int n = p.ri();
			Store.Item it = own(r, p.rid());
			if (!scroll(r, n)) {
				c.send(Pkt.of(11103, 1).str("请放入精炼卷轴").b(0));
				return true;
			}
			boolean ok = it != null && it.type == 1 && it.level < MAX_LEVEL;
			c.send(Pkt.of(11103, 0).str("精炼卷轴：使用后精炼必定成功" + (ok ? "，精炼到+" + (it.level + 1) : "")).b(ok ? 1 : 0));
			return true;
		}
		case 11104: { // scroll refine (npc, item, the scroll as in 11102) -> 11105 st 0: byte 0 (up), the item; 2 none, 3 cannot, 4 no stone, 5 no scroll
			p.rid();
			Store.Item it = own(r, p.rid());
			int st = it == null ? 2 : it.type != 1 || it.level >= MAX_LEVEL ? 3 : owned(r, STONE) < 1 ? 4 : !scroll(r, p.ri()) ? 5 : 0;
			if (st != 0) {
				c.send(Pkt.of(11105, st));
				return true;
			}
			take(r, STONE, 1);                      // the stone 11101 asks for (refineInfo), and the scroll
			take(r, SCROLL, 1);
			it.level++;
			changed(r, it);
			c.send(Bag.item(Pkt.of(11105, 0).b(0), it));
			return true;
		}
		case 9490: { // purify (item) -> 9491 st 0 (offer), 3 message only
			byte[] id = p.rid();
			Store.Item it = own(r, id);
			if (it == null || it.type != 1 || it.taint == 0) {
				c.send(Pkt.of(9491, 3).id(id).id(null).str(it == null ? "物品不存在" : "该装备无需净化"));
				return true;
			}
			c.send(Pkt.of(9491, 0).id(id).id(null).str("净化需要花费" + 10 * it.taint + "水晶币，是否净化？"));
			return true;
		}
		case 9492: { // purify confirmed (item, target, type) -> 9493: 0 done, 1 not enough crystal, 2 nothing to purify
			Store.Item it = own(r, p.rid());
			if (it == null || it.taint == 0) {
				c.send(Pkt.of(9493, 2));
				return true;
			}
			if (r.crystal < 10 * it.taint) {
				c.send(Pkt.of(9493, 1));
				return true;
			}
			pay(r, 0, 10 * it.taint);
			it.taint = 0;
			changed(r, it);
			c.send(Pkt.of(9493, 0));
			return true;
		}
		// unbind a bound item (Bag.bound: mall wares). Refined to +11 (ItemInfo2.sortKey 11): 9494 -> 9495 st 0: str offer; then
		// 11129 (option, item) -> 11130 st 0 done, 5 short of crystal (mall). Else 11127 -> 11128 st 0: str offer, 4 not bound; then
		// 9496 -> 9497 st 0 done, 3 short of crystal (mall)
		case 9494:
		case 11127: {
			Store.Item it = own(r, p.rid());
			int st = it == null || !Bag.bound.contains(it) ? 4 : 0;
			String text = it == null ? "物品不存在" : st != 0 ? it.name + "未绑定，无需解绑" : "解绑" + it.name + "需要花费" + UNBIND + "水晶币，是否解绑？";
			c.send(Pkt.of(p.type == 9494 ? 9495 : 11128, st).str(text));
			return true;
		}
		// unbind card on a worn item (byte equipment cell) -> -27628 st 0 done, 1 failed: the stand-in sells no unbind card
		case -27629:
			c.send(Pkt.of(-27628, 1));
			return true;
		case 9496:
		case 11129: {
			if (p.type == 11129)
				p.rb();
			Store.Item it = own(r, p.rid());
			int st = it == null || !Bag.bound.contains(it) ? 2 : r.crystal < UNBIND ? (p.type == 9496 ? 3 : 5) : 0;
			if (st == 0) {
				pay(r, 0, UNBIND);
				Bag.bound.remove(it);
				changed(r, it);
			}
			c.send(Pkt.of(p.type + 1, st).str(it == null ? "物品不存在" : st == 2 ? it.name + "未绑定，无需解绑" : st != 0 ? "水晶币不足。"
					: it.name + "已解绑"));
			return true;
		}
		case 9498: { // 5 gems -> the next level (npc, gem) -> 9499: str, gem, int need, int have, byte, result, byte, short, extra
			p.rid();
			int g = gemTemplate(r, p.ri());
			int next = g < 0 ? -1 : nextGem(g);
			if (next < 0) {
				Pkt a = Bag.item(Pkt.of(9499, 1).str(g < 0 ? "请放入宝石" : "该宝石已是最高级"), null).i(5).i(0).b(0);
				c.send(Bag.item(Bag.item(a, null).b(0).s(0), null));
				return true;
			}
			int have = owned(r, g);
			Pkt a = Pkt.of(9499, have >= 5 ? 0 : 1).str(have >= 5 ? "" : "宝石数量不足，需要5颗");
			Bag.item(a, bagOf(r, g)).i(5).i(have).b(0);
			Bag.item(a, ware(next)).b(0).s(0);
			c.send(Bag.item(a, null));
			return true;
		}
		case 9500: { // submit the 5-gem synthesis (npc, gem, result) -> 9501 st 0: str; 1 str
			p.rid();
			int g = gemTemplate(r, p.ri());
			int next = g < 0 ? -1 : nextGem(g);
			if (next < 0 || owned(r, g) < 5) {
				c.send(Pkt.of(9501, 1).str("宝石数量不足，需要5颗"));
				return true;
			}
			if (Bag.free(r.bag) < 0 && owned(r, g) > 5) {
				c.send(Pkt.of(9501, 2).str("背包已满"));
				return true;
			}
			take(r, g, 5);
			Bag.give(r, Store.newItem(next));
			c.send(Pkt.of(9501, 0).str("合成成功"));
			return true;
		}
		case 9502: // 2 gems, may fail (npc, gem, gem) -> 9503: str, byte flag per gem, byte, short, extra
		case 9504: { // submit (npc, gem, gem) -> 9505 st 0: str, the new gem; else str
			p.rid();
			int g1 = gemTemplate(r, p.ri()), g2 = gemTemplate(r, p.ri());
			boolean ok1 = g1 > 0 && owned(r, g1) >= (g1 == g2 ? 2 : 1), ok2 = g2 > 0 && owned(r, g2) >= (g1 == g2 ? 2 : 1);
			int st = !ok1 || !ok2 ? 2 : gemLevel(g1) != gemLevel(g2) ? 3 : nextGem(g1) < 0 ? 4 : 0;
			String why = st == 2 ? "宝石数量不足" : st == 3 ? "两颗宝石的等级必须相同" : st == 4 ? "该宝石已是最高级" : "";
			if (p.type == 9502) {
				c.send(Bag.item(Pkt.of(9503, st).str(why).b(ok1 ? 0 : 1).b(ok2 ? 0 : 1).b(0).s(0), null));
				return true;
			}
			if (st != 0) {
				c.send(Pkt.of(9505, st).str(why));
				return true;
			}
			take(r, g1, 1);
			take(r, g2, 1);
			if (rnd.nextInt(100) >= 60) {
				c.send(Pkt.of(9505, 5).str("合成失败，宝石消失了"));
				return true;
			}
			Store.Item gem = Store.newItem(nextGem(g1));
			Bag.give(r, gem);
			c.send(Bag.item(Pkt.of(9505, 0).str("合成成功"), gem));
			return true;
		}
		case 9506: { // decompose (npc, item) -> 9507 st 0: byte n, the materials; else byte, str
			if (p.data.length != 16)
				return false;
			p.rid();
			Store.Item it = own(r, p.rid());
			int k = it == null ? -1 : r.findItem(it.id);
			if (k < 0 || it.type != 1 || it.tier < 4 || it.level == 0) {
				c.send(Pkt.of(9507, 1).b(0).str(it == null ? "物品不存在" : "只有精炼过的紫色装备可以分解"));
				return true;
			}
			r.bag[k] = null;
			c.send(Bag.delta(1, k, it));
			int n = 1 + it.level + it.tier;
			Store.Item stones = Store.newItem(STONE);
			stones.count = n;
			Bag.give(r, stones);
			Pkt a = Pkt.of(9507, 0).b(1 + gems(it));
			Bag.item(a, stones, n);                 // SoulPanel draws name*count
			for (Store.Item g : it.holes)
				if (g != null) {
					Store.Item back = Store.newItem(g.template);
					Bag.give(r, back);
					Bag.item(a, back, 1);
				}
			c.send(a);
			return true;
		}
		case 22528: { // punch info (npc, item) -> 22529 st 0: item, int gold, short stones needed, stone (count held), byte, byte max
			p.rid();       // sockets; 1 none, 2 cannot, 3 not identified
			Store.Item it = own(r, p.rid());
			c.send(it == null ? Pkt.of(22529, 1) : it.type != 1 ? Pkt.of(22529, 2) : Bag.unknown.contains(it) ? Pkt.of(22529, 3)
					: punchInfo(r, it));
			return true;
		}
		case 22530: { // punch (npc, item) -> 22531 st 0: byte 0 a socket more, 1 unchanged; 1 none, 2 cannot, 3 gold, 4 stone, 5 max
			p.rid();
			Store.Item it = own(r, p.rid());
			int st = it == null ? 1 : it.type != 1 ? 2 : it.holes.length >= MAX_HOLES ? 5 : r.gold < punchGold(it) ? 3
					: owned(r, PUNCH_STONE) < 1 ? 4 : 0;
			if (st != 0) {
				c.send(Pkt.of(22531, st));
				return true;
			}
			pay(r, punchGold(it), 0);
			take(r, PUNCH_STONE, 1);
			boolean more = rnd.nextInt(100) < 100 - 30 * it.holes.length;
			if (more) {
				Store.Item[] h = new Store.Item[it.holes.length + 1];
				System.arraycopy(it.holes, 0, h, 0, it.holes.length);
				it.holes = h;
				changed(r, it);
			}
			c.send(Pkt.of(22531, 0).b(more ? 0 : 1));
			return true;
		}
		case 22544: { // (item) the sockets -> 22545
			Store.Item it = own(r, p.rid());
			Pkt a = Pkt.of(22545, it == null ? 1 : 0).b(it == null ? 0 : gems(it));
			if (it != null)
				for (int h = 0; h < it.holes.length; h++)
					if (it.holes[h] != null)
						Bag.item(a.b(h + 1), it.holes[h]).i(it.holes[h].template);
			c.send(a);
			return true;
		}
		case 22532: { // (item, byte sockets, byte n, n gem ids) inlay -> 22533 st
			Store.Item it = own(r, p.rid());
			p.rb();
			int n = p.rb();
			byte[][] ids = new byte[n][];
			int chosen = 0, st = it == null ? 1 : it.type != 1 ? 4 : 0;
			for (int k = 0; k < n; k++) {
				ids[k] = p.rid();
				if (Bag.isZero(ids[k]))
					continue;
				chosen++;
				int g = r.findItem(ids[k]);
				if (st == 0 && (g < 0 || gemLevel(r.bag[g].template) == 0))
					st = 2;
				else if (st == 0 && k >= it.holes.length)
					st = 3;
				else if (st == 0 && it.holes[k] != null)
					st = 8;
			}
			if (st == 0 && chosen == 0)
				st = 6;
			if (st != 0) {
				c.send(Pkt.of(22533, st));
				return true;
			}
			for (int k = 0; k < n; k++)
				if (!Bag.isZero(ids[k])) {
					Store.Item gem = r.bag[r.findItem(ids[k])];
					it.holes[k] = Store.newItem(gem.template);
					take(r, gem.template, 1);
				}
			changed(r, it);
			c.send(Pkt.of(22533, 0));
			return true;
		}
		case 22534: { // removal cost (item, socket 1..) -> 22535 st 0: int gold (normal), int crystal (perfect); 1 none, 2 empty
			Store.Item it = own(r, p.rid());
			int h = p.rb() - 1;
			Store.Item gem = it == null || h < 0 || h >= it.holes.length ? null : it.holes[h];
			c.send(it == null ? Pkt.of(22535, 1) : gem == null ? Pkt.of(22535, 2)
					: Pkt.of(22535, 0).i(100 * gemLevel(gem.template)).i(10 * gemLevel(gem.template)));
			return true;
		}
		case 22536: { // remove a gem (item, socket 1.., 0 normal / 1 perfect) -> 22537 st 0: byte 0 back, 1 lower, 2 gone; the gem
			Store.Item it = own(r, p.rid());
			int h = p.rb() - 1;
			boolean perfect = p.rb() == 1;
			Store.Item gem = it == null || h < 0 || h >= it.holes.length ? null : it.holes[h];
			int lv = gem == null ? 0 : gemLevel(gem.template);
			int st = it == null ? 1 : gem == null ? 2 : !perfect && r.gold < 100 * lv ? 3 : perfect && r.crystal < 10 * lv ? 4
					: Bag.free(r.bag) < 0 ? 5 : 0;
			if (st != 0) {
				c.send(Pkt.of(22537, st));
				return true;
			}
			pay(r, perfect ? 0 : 100 * lv, perfect ? 10 * lv : 0);
			it.holes[h] = null;
			changed(r, it);
			int outcome = perfect || rnd.nextBoolean() ? 0 : lv > 1 ? 1 : 2;
			Store.Item back = outcome == 2 ? null : Store.newItem(outcome == 0 ? gem.template : gem.template - 1);
			if (back != null)
				Bag.give(r, back);
			c.send(Bag.item(Pkt.of(22537, 0).b(outcome), back));
			return true;
		}
		// open a box (神秘宝箱, type 29): (item, byte kind) -> 22273 st 0: byte mode 0, str title, box id, int boxes held, int n prizes
		// (str, int colour, short count), int 0 names; st 1 (物品不足) not a box. (item, int scene) opens one when the scene's wheel
		// stops -> 22275 st 0: str, box id, int boxes left, int 1, the prize (not identified, maybe tainted); st 1 str why
		case 22272: {
			Store.Item it = own(r, p.rid());
			if (it == null || it.type != 29) {
				c.send(p.data.length == 9 ? Pkt.of(22273, 1) : Pkt.of(22275, 1).str("物品不足"));
				return true;
			}
			if (p.data.length == 9) {
				c.send(boxPool(r, it));
				return true;
			}
			if (Bag.free(r.bag) < 0) {
				c.send(Pkt.of(22275, 1).str("背包已满"));
				return true;
			}
			take(r, it.template, 1);
			Store.Item prize = Store.newItem(PRIZES[rnd.nextInt(PRIZES.length)]);
			Bag.unknown.add(prize);
			prize.taint = rnd.nextInt(3);
			Bag.give(r, prize);
			Store.Item left = bagOf(r, it.template);   // 继续开启 (22274) opens the box named here: one still held
			c.send(Bag.item(Pkt.of(22275, 0).str(it.name).id(left != null ? left.id : it.id).i(owned(r, it.template)).i(1), prize));
			return true;
		}
		case 22274: { // open again (item, page) -> 22273 (the pool, while a box is left); else 22275 st 1: str why
			Store.Item it = own(r, p.rid());
			c.send(it != null && it.type == 29 ? boxPool(r, it) : Pkt.of(22275, 1).str(it == null ? "物品不足" : "该物品不能开启"));
			return true;
		}
		case 11090: { // recast (重铸) info (session, item) -> 11091 st 0: byte n, n x (str attribute, int id, int value); st 1: byte, str
			p.rid();
			Store.Item it = own(r, p.rid());
			String why = recastable(it);
			c.send(why != null ? Pkt.of(11091, 1).b(0).str(why) : attributes(Pkt.of(11091, 0), it));
			return true;
		}
		case 11092: { // recast cost of one attribute (item, attribute id) -> 11093 st 0: byte 0, short 0, no material, byte 0 (free),
			Store.Item it = own(r, p.rid());  // 1 (crystal) or 3 (too few), int crystal cost, int 0 diamonds; st 1: byte, short, item,
			int attr = p.ri();                // byte, int, str why. The first recast is free.
			String why = recastable(it);
			if (why == null && (attr < 1 || attr > ATTRS.length))
				why = "请选择一个属性";
			if (why != null) {
				c.send(Bag.item(Pkt.of(11093, 1).b(0).s(0), null).b(0).i(0).str(why));
				return true;
			}
			int cost = recastCost(it);
			c.send(Bag.item(Pkt.of(11093, 0).b(0).s(0), null).b(cost == 0 ? 0 : r.crystal >= cost ? 1 : 3).i(cost).i(0));
			return true;
		}
		case 11094: { // recast (session, item, attribute id, tier) -> 11095 st 0: byte n, n x (int value, int change); st 1: byte, str
			p.rid();  // why. It pays the cost and rolls a change of the attribute.
			Store.Item it = own(r, p.rid());
			int attr = p.ri();
			String why = recastable(it);
			if (why == null && (attr < 1 || attr > ATTRS.length))
				why = "请选择一个属性";
			if (why == null && r.crystal < recastCost(it))
				why = "水晶币不足";
			if (why != null) {
				c.send(Pkt.of(11095, 1).b(0).str(why));
				return true;
			}
			pay(r, 0, recastCost(it));
			int change = rnd.nextInt(9) - 3;
			bonus(it)[attr - 1] += change;
			recasts.put(it, recasts(it) + 1);
			Pkt a = Pkt.of(11095, 0).b(ATTRS.length);
			for (int k = 0; k < ATTRS.length; k++)
				a.i(value(it, k)).i(k == attr - 1 ? change : 0);
			c.send(a);
			changed(r, it);
			return true;
		}
		case 11131: { // equipment synthesis (合成) info (npc, item) -> 11132 st 0: the result (id, short icon, str name, byte tier), short
			p.rid();  // how many of the item it takes, int gold, int crystal (ComposePanel draws them by the gold and crystal icons: none
			          // here), str what it does, byte 1 asks first, str the question
			Store.Item it = own(r, p.rid());
			String why = composableKind(r, it);     // the recipe is shown (item * COMPOSE) however many are held: a failed 11132 is
			if (why != null) {                      // only a hint under the panel
				c.send(Pkt.of(11132, 1).str(why));
				return true;
			}
			Shop.Ware w = Shop.ware(it.template);
			boolean loses = it.level > 0 || gems(it) > 0;
			c.send(Pkt.of(11132, 0).id(w.oid()).s(w.icon).str(it.name).b(it.tier + 1).s(COMPOSE).i(composeGold(it)).i(0)
					.str(held(r, it) < COMPOSE ? "需要" + COMPOSE + "件" + it.name + "，背包中有" + held(r, it) + "件"
							: COMPOSE + "件" + it.name + "合成一件品质更高的" + it.name).b(loses ? 1 : 0)
					.str(loses ? "合成后精炼等级和宝石都将消失，是否继续？" : ""));
			return true;
		}
		case 11133: { // synthesise (npc, item) -> 11134 st 0: the new item; else str (2 not enough gold)
			p.rid();
			Store.Item it = own(r, p.rid());
			String why = composable(r, it);
			if (why == null && r.gold < composeGold(it))
				why = "金币不足";
			if (why != null) {                      // too few: st 8, the one refusal ComposePanel shows (a question: 确定 opens the mall)
				boolean few = composableKind(r, it) == null && held(r, it) < COMPOSE;
				c.send(Pkt.of(11134, why.equals("金币不足") ? 2 : few ? 8 : 1).str(few ? why + "，是否去商城购买？" : why));
				return true;
			}
			pay(r, composeGold(it), 0);
			int k = r.findItem(it.id);
			r.bag[k] = null;
			c.send(Bag.delta(1, k, it));
			for (int n = 1; n < COMPOSE; n++)
				for (int j = 0; j < r.bag.length; j++)
					if (r.bag[j] != null && r.bag[j].template == it.template && r.bag[j].type == 1) {
						Store.Item o = r.bag[j];
						r.bag[j] = null;
						c.send(Bag.delta(1, j, o));
						break;
					}
			Store.Item made = Store.newItem(it.template);
			made.tier = it.tier + 1;
			Bag.give(r, made);
			c.send(Bag.item(Pkt.of(11134, 0), made));
			return true;
		}
		case 11141: { // enchant (附魔) info (npc, item) -> 11142 st 0: byte n, n x (int id, str), int crystal (EnchantScreen draws it by
			          // the crystal icon); st 1: str
			p.rid();
			Store.Item it = own(r, p.rid());
			if (it == null || it.type != 1) {
				c.send(Pkt.of(11142, 1).str(it == null ? "物品不存在" : "该物品不能附魔"));
				return true;
			}
			Pkt a = Pkt.of(11142, 0).b(ENCHANTS.length);
			for (int k = 0; k < ENCHANTS.length; k++)
				a.i(k + 1).str(ENCHANTS[k]);
			c.send(a.i(enchantCrystal(it)));
			return true;
		}
		case 11143: { // enchant (npc, item, id) -> 11144 st 0: str, the item; else str (2 not enough crystal)
			p.rid();
			Store.Item it = own(r, p.rid());
			int e = p.ri();
			int st = it == null ? 1 : it.type != 1 || e < 1 || e > ENCHANTS.length ? 3 : r.crystal < enchantCrystal(it) ? 2 : 0;
			if (st != 0) {
				c.send(Pkt.of(11144, st).str(st == 1 ? "物品不存在" : st == 2 ? "水晶币不足" : "该物品不能附魔"));
				return true;
			}
			pay(r, 0, enchantCrystal(it));
			enchants.put(it, e);
			changed(r, it);
			c.send(Bag.item(Pkt.of(11144, 0).str(ENCHANTS[e - 1]), it));
			return true;
		}
		case 11135: { // inscription (铭刻) (npc, item) -> 11136 st 0: byte n, n x (str attribute, int id, int inscribed); st 1: str
			p.rid();
			Store.Item it = own(r, p.rid());
			if (it == null || it.type != 1) {
				c.send(Pkt.of(11136, 1).str(it == null ? "物品不存在" : "该物品不能铭刻"));
				return true;
			}
			inscribing.put(r.id, it);
			Pkt a = Pkt.of(11136, 0).b(ATTRS.length);
			for (int k = 0; k < ATTRS.length; k++)
				a.str(ATTRS[k]).i(k + 1).i(inscribed(it)[k]);
			c.send(a);
			return true;
		}
		case 11137: { // the stones for an attribute (item, id) -> 11138 st 0: byte n, n x (short needed, stone (count held), int id)
			Store.Item it = own(r, p.rid());
			int attr = p.ri();
			if (it == null || attr < 1 || attr > ATTRS.length) {
				c.send(Pkt.of(11138, 1).str("请选择需要铭刻的属性"));
				return true;
			}
			Store.Item stone = ware(INSCRIBE_STONE);
			stone.count = owned(r, INSCRIBE_STONE);
			c.send(Bag.item(Pkt.of(11138, 0).b(1).s(inscribeStones(it, attr)), stone).i(INSCRIBE_STONE));
			return true;
		}
		case 11139: { // inscribe (npc, stone, attribute, stones, 1 one stone more for twice the gain) -> 11140 st 0: byte 0/1 (twice),
			p.rid();  // str attribute, the item; else str (9 no stones: the mall)
			int stone = p.ri(), attr = p.ri();
			p.ri();
			boolean twice = p.rb() == 1;
			Store.Item it = inscribing.get(r.id);
			it = it == null ? null : own(r, it.id);
			if (it == null || stone != INSCRIBE_STONE || attr < 1 || attr > ATTRS.length) {
				c.send(Pkt.of(11140, 1).str("请选择需要铭刻的装备和属性"));
				return true;
			}
			int need = inscribeStones(it, attr) + (twice ? 1 : 0);
			if (owned(r, INSCRIBE_STONE) < need) {
				c.send(Pkt.of(11140, 9).str("铭刻石不足，需要" + need + "个，是否去商城购买？"));
				return true;
			}
			take(r, INSCRIBE_STONE, need);
			inscribed(it)[attr - 1] += twice ? 2 : 1;
			changed(r, it);
			c.send(Bag.item(Pkt.of(11140, 0).b(twice ? 1 : 0).str(ATTRS[attr - 1] + "+" + inscribed(it)[attr - 1]), it));
			return true;
		}
		case 11112: { // a soul weapon (item) -> 11113: short icon, str, byte quality, byte level, byte max, int exp, int next, 6 x int, short feeds,
			// 6 x str: the attributes' names, which the page draws with the values
			Store.Item it = own(r, p.rid());
			if (it == null || !soul(it))
				return true;
			feeding.put(r.id, it);
			int[] v = soulOf(it);
			Pkt a = Pkt.of(11113, 0).s(it.icon).str(it.name).b(it.tier).b(v[0]).b(SOUL_MAX).i(v[1]).i(soulExp(v[0]));
			for (int k = 0; k < SOUL_ATTRS.length; k++)
				a.i(soulValue(it, k));
			a.s(v[2]);
			for (int k = 0; k < SOUL_ATTRS.length; k++)
				a.str(SOUL_ATTRS[k]);
			c.send(a);
			return true;
		}
		case 11114: { // feed (item) -> 11115: byte n, n x (byte gem kind, str): the gems that feed it
			Store.Item it = own(r, p.rid());
			if (it != null && soul(it))
				feeding.put(r.id, it);
			c.send(Pkt.of(11115, 0).b(2).b(2).str("红宝石").b(3).str("蓝宝石"));
			return true;
		}
		case 11116: { // a gem kind (byte: the tens of the template) -> 11117: byte n, n x (int gem, short icon, byte level, int count, str,
			int kind = p.rb();  // 6 x int gain), 6 x (short, str attribute); GemFeedPanel draws four cells (107.mf mode 3): levels 1-4,
			Shop.Ware first = Shop.ware(kind * 10 + 1);  // a count of 0 greys a cell (没有这种类型的宝石)
			Pkt a = Pkt.of(11117, 0).b(first == null ? 0 : 4);
			for (int lv = 1; first != null && lv <= 4; lv++) {
				int t = kind * 10 + lv;
				String name = Shop.ware(t) != null ? Shop.ware(t).name : first.name.replace("1级", lv + "级");
				a.i(t).s(first.icon).b(lv).i(owned(r, t)).str(name + "，经验+" + feedExp(t));
				for (int k = 0; k < SOUL_ATTRS.length; k++)
					a.i(k == kind - 2 ? lv : 0);
			}
			for (int k = 0; k < SOUL_ATTRS.length; k++)
				a.s(k).str(SOUL_ATTRS[k]);
			c.send(a);
			return true;
		}
		case 11118: { // feed a gem (gem, item) -> 11119 st 0; else str
			int g = gemTemplate(r, p.ri());
			Store.Item it = own(r, p.rid());
			int[] v = it == null || !soul(it) ? null : soulOf(it);
			String why = v == null ? "请选择魂器" : g < 0 || owned(r, g) == 0 ? "宝石不足" : v[2] <= 0 ? "魂器喂养次数为0" : null;
			if (why != null) {
				c.send(Pkt.of(11119, 1).str(why));
				return true;
			}
			take(r, g, 1);
			v[2]--;
			v[1] += feedExp(g);
			soulGain(it)[g / 10 - 2] += gemLevel(g);
			while (v[0] < SOUL_MAX && v[1] >= soulExp(v[0])) {
				v[1] -= soulExp(v[0]);
				v[0]++;
				v[2] += 2;
			}
			c.send(Pkt.of(11119, 0));
			return true;
		}
		case 11120: { // evolutions (item) -> 11121: byte n, n x (int id, short icon, str, byte quality, byte k, k x (str, byte met),
			Store.Item it = own(r, p.rid());  // byte k, k x (str cost, byte met)); none: the panel closes
			Shop.Ware w = it == null || it.template != Bag.SOUL ? null : Shop.ware(it.template + 1);
			if (w == null) {
				c.send(Pkt.of(11121, 0).b(0));
				return true;
			}
			c.send(Pkt.of(11121, 0).b(1).i(w.template).s(w.icon).str(w.name).b(w.tier).b(1).str("魂器等级达到" + EVOLVE_LEVEL)
					.b(soulOf(it)[0] >= EVOLVE_LEVEL ? 1 : 0).b(1).str(EVOLVE_GOLD + "金币").b(r.gold >= EVOLVE_GOLD ? 1 : 0));
			return true;
		}
		case 11122: { // an evolution's details (item, id) -> 11125 st 0: what it becomes (PacketDecoder.readClassFile)
			p.rid();
			Shop.Ware w = Shop.ware(p.ri());
			c.send(w == null ? Pkt.of(11125, 1) : Info.full(Pkt.of(11125, 0), ware(w.template)));
			return true;
		}
		case 11124: { // evolve (item, id) -> 11123: str; st 0: the new id, short icon, str name, byte quality (获得新魂器)
			Store.Item it = own(r, p.rid());
			int to = p.ri();
			int k = it == null ? -1 : r.findItem(it.id);
			String why = k < 0 || it.template != Bag.SOUL || to != it.template + 1 ? "请把魂器放在背包中"
					: soulOf(it)[0] < EVOLVE_LEVEL ? "魂器等级达到" + EVOLVE_LEVEL + "才能进化" : r.gold < EVOLVE_GOLD ? "金币不足" : null;
			if (why != null) {
				c.send(Pkt.of(11123, 1).str(why));
				return true;
			}
			pay(r, EVOLVE_GOLD, 0);
			r.bag[k] = null;
			c.send(Bag.delta(1, k, it));
			Store.Item made = Store.newItem(to);
			souls.put(made, new int[] { 1, 0, soulOf(it)[2] + 3 });
			gains.put(made, soulGain(it));
			Bag.give(r, made);
			c.send(Pkt.of(11123, 0).str("获得新魂器" + made.name).id(made.id).s(made.icon).str(made.name).b(made.tier));
			return true;
		}
		}
		return false;
	}

	/** Soul weapons (魂器, Shop: 噬魂剑 evolves into 噬魂魔剑): level, exp and feeds left; gems fed add exp and, by colour, attributes. */
	static final String[] SOUL_ATTRS = { "攻击", "防御", "生命", "暴击", "闪避", "命中" };
	static final int SOUL_MAX = 10, EVOLVE_LEVEL = 5, EVOLVE_GOLD = 2000;
	static final java.util.Map<Store.Item, int[]> souls = new java.util.HashMap<Store.Item, int[]>(), gains = new java.util.HashMap<Store.Item, int[]>();
	static final java.util.Map<Integer, Store.Item> feeding = new java.util.HashMap<Integer, Store.Item>();

	static boolean soul(Store.Item it) {
		return it.template == Bag.SOUL || it.template == Bag.SOUL + 1;
	}

	static int[] soulOf(Store.Item it) {
		int[] v = souls.get(it);
		if (v == null)
			souls.put(it, v = new int[] { 1, 0, 3 });
		return v;
	}

	static int[] soulGain(Store.Item it) {
		int[] v = gains.get(it);
		if (v == null)
			gains.put(it, v = new int[SOUL_ATTRS.length]);
		return v;
	}

	static int soulExp(int level) {
		return 100 * level;
	}

	static int feedExp(int gem) {
		return 60 * gemLevel(gem);
	}

	static int soulValue(Store.Item it, int k) {
		return (k < 3 ? 10 : 1) * it.tier * soulOf(it)[0] + soulGain(it)[k];
	}

	/** Equipment synthesis: COMPOSE of the same equipment and gold make one of the next quality (up to 4). */
	static final int COMPOSE = 2, MAX_TIER = 4;

	static int composeGold(Store.Item it) {
		return 300 * it.tier;
	}

	static String composable(Store.Role r, Store.Item it) {
		String why = composableKind(r, it);
		return why != null ? why : held(r, it) < COMPOSE ? "需要" + COMPOSE + "件" + it.name : null;
	}

	/** Why an item is no equipment the synthesis takes (null: it is one), however many are held. */
	static String composableKind(Store.Role r, Store.Item it) {
		if (it == null || r.findItem(it.id) < 0)
			return "请放入背包中的装备";
		return it.type != 1 || it.tier >= MAX_TIER ? "该装备不能合成" : null;
	}

	/** How many of an item's kind of equipment the bag holds. */
	static int held(Store.Role r, Store.Item it) {
		int n = 0;
		for (Store.Item o : r.bag)
			if (o != null && o.template == it.template && o.type == 1)
				n++;
		return n;
	}

	/** Enchant (附魔): one of these on an item, for gold. */
	static final String[] ENCHANTS = { "攻击+10", "防御+10", "生命+50", "暴击+2%", "闪避+2%", "命中+2%" };
	static final java.util.Map<Store.Item, Integer> enchants = new java.util.HashMap<Store.Item, Integer>();

	static int enchantCrystal(Store.Item it) {
		return 200 * (it.tier + 1);
	}

	/** Inscription (铭刻): each attribute takes 铭刻石 (one more per level inscribed) for +1, +2 with one stone more. The item is the
	 *  one the role last chose (11135: the inscribe request names none). */
	static final int INSCRIBE_STONE = 6;
	static final java.util.Map<Store.Item, int[]> inscriptions = new java.util.HashMap<Store.Item, int[]>();
	static final java.util.Map<Integer, Store.Item> inscribing = new java.util.HashMap<Integer, Store.Item>();

	static int[] inscribed(Store.Item it) {
		int[] v = inscriptions.get(it);
		if (v == null)
			inscriptions.put(it, v = new int[ATTRS.length]);
		return v;
	}

	static int inscribeStones(Store.Item it, int attr) {
		return 1 + inscribed(it)[attr - 1];
	}

	/** Recast (重铸): equipment refined at least once. Its attributes (id k+1) are worth tier and refine level, plus what recasts
	 *  added; a recast (11094) rolls a change of the attribute chosen (11092 tells its cost). */
	static final String[] ATTRS = { "攻击", "防御", "生命" };
	static final int RECAST = 10;
	static final java.util.Map<Store.Item, int[]> extra = new java.util.HashMap<Store.Item, int[]>();
	static final java.util.Map<Store.Item, Integer> recasts = new java.util.HashMap<Store.Item, Integer>();

	static String recastable(Store.Item it) {
		return it == null ? "物品不存在" : it.type != 1 ? "该物品不能重铸" : it.level == 0 ? "精炼过的装备才能重铸" : null;
	}

	static int recasts(Store.Item it) {
		Integer n = recasts.get(it);
		return n == null ? 0 : n;
	}

	static int recastCost(Store.Item it) {
		return recasts(it) == 0 ? 0 : RECAST;
	}

	static int[] bonus(Store.Item it) {
		int[] b = extra.get(it);
		if (b == null)
			extra.put(it, b = new int[ATTRS.length]);
		return b;
	}

	static int value(Store.Item it, int k) {
		return (k + 1) * (5 * it.tier + 3 * it.level) + bonus(it)[k];
	}

	static Pkt attributes(Pkt a, Store.Item it) {
		a.b(ATTRS.length);
		for (int k = 0; k < ATTRS.length; k++)
			a.str(ATTRS[k]).i(k + 1).i(value(it, k));
		return a;
	}

	/** What a box (神秘宝箱) may hold: the shop's equipment. */
	static final int[] PRIZES = { 11, 12, 13, 14, Bag.SOUL };

	static Pkt boxPool(Store.Role r, Store.Item box) {
		Pkt a = Pkt.of(22273, 0).b(0).str(box.name).id(box.id).i(owned(r, box.template)).i(PRIZES.length);
		for (int t : PRIZES) {
			Shop.Ware w = Shop.ware(t);
			a.str(w.name).i(w.tier).s(1);   // the quality: RefineScene colours it from GameConfig.colorPaletteA
		}
		return a.i(0);
	}

	static int gems(Store.Item it) {
		int n = 0;
		for (Store.Item g : it.holes)
			if (g != null)
				n++;
		return n;
	}

	static Store.Item bagOf(Store.Role r, int template) {
		for (Store.Item it : r.bag)
			if (it != null && it.template == template)
				return it;
		return null;
	}

	static Store.Item ware(int template) {
		Store.Item it = Store.newItem(template);
		Store.nextSerial--;
		it.id = Shop.ware(template).oid();
		return it;
	}
}
