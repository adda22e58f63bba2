// Stands in for the game server's item service: the bag, equipping, discarding, identifying, repairing (equipment wears), and the
// warehouse of each role.
package kingserver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class Bag {
	static final int PAGE = 24;

	/** What the stand-in holds of an item beyond Store.Item: bound (mall wares; ItemInfo2.category 1 and bit 23 offer 解绑), not yet
	 *  identified (box prizes; ItemInfo2.state 1 offers 鉴定), and the durability it lost (equipment wears as its wearer attacks). */
	static final Set<Store.Item> bound = new HashSet<Store.Item>(), unknown = new HashSet<Store.Item>();
	static final Map<Store.Item, Integer> wear = new HashMap<Store.Item, Integer>();
	static final int DURABILITY = 100, WEAR = 4, SOUL = 15, IDENTIFY = 5;

	static int durability(Store.Item it) {
		Integer w = wear.get(it);
		return it.type != 1 ? 0 : DURABILITY - (w == null ? 0 : w);
	}

	/** An item as PacketDecoder.readSpriteEntry reads it (null: 8 zero bytes, the client reads "no item"). The int after the sockets
	 *  (ItemInfo2.count) is the item's template: gem synthesis, refine scrolls and gem details name the item by it. */
	static Pkt item(Pkt p, Store.Item it) {
		return item(p, it, it == null ? 0 : it.template);
	}

	/** The same with another int where ItemInfo2.count is read: the decompose result (SoulPanel) draws it as the quantity. */
	static Pkt item(Pkt p, Store.Item it, int info) {
		if (it == null)
			return p.id(null).s(0).str("").b(0).i(0).b(0).s(0).s(0).s(0).i(0).b(0).i(0).i(0).b(0).b(0).b(0).i(0).i(0).i(0).b(0).i(0);
		p.id(it.id).s(it.count).str(name(it)).b(it.type).i(bits(it)).b(it.tier).s(it.icon);
		p.s(durability(it)).s(it.type == 1 ? DURABILITY : 0).i(Misc.score(it)).b(bound.contains(it) ? 1 : 0).i(it.price).i(0).b(0).b(it.level);
		p.b(it.holes.length);                       // sockets: gem template (0 empty), value
		for (Store.Item g : it.holes)
			p.i(g != null ? g.template : 0).s(g != null ? Craft.gemLevel(g.template) * 5 : 0);
		return p.i(info).i(it.taint).i(Craft.recasts(it)).b(unknown.contains(it) ? 1 : 0).i(0); // template, function id (equipment:
	}                                    // taint, offers 净化), rank (times recast), state (1 not identified), time

	/** An item's name as the bag, tips and pages show it: a refined one with its +N. */
	static String name(Store.Item it) {
		return it.level > 0 ? it.name + "+" + it.level : it.name;
	}

	/** ItemInfo2.bits: 30 usable (potions, scrolls), 28 sellable, 26 repairable, equipment: 22 refine and synthesis, 20 recast, 19
	 *  inscription, 18 enchant, 23 bound (解绑), 21 a soul weapon (魂器: 升级). */
	static int bits(Store.Item it) {
		int b = 1 << 28;
		if (it.type == 1)
			b |= 1 << 26 | 1 << 22 | 1 << 20 | 1 << 19 | 1 << 18 | (Craft.soul(it) ? 1 << 21 : 0) | (bound.contains(it) ? 1 << 23 : 0);
		else if (it.template >= 1 && it.template <= 3)
			b |= 1 << 30;
		return b;
	}

	/** Each attack (-28414, answered by Combat) wears the hero's weapon; the figure of worn parts (18947) when its state changes. */
	static void wearOut(Store.Role r) {
		Store.Item w = r.equip[0];
		if (w != null) {
			int was = damage(w);
			wear.put(w, Math.min(DURABILITY, DURABILITY - durability(w) + WEAR));
			if (damage(w) != was && r.conn != null)
				r.conn.send(damages(r));
		}
	}

	/** How worn an item is on BuffPanel's figure: 0 sound (or none), 1 down to a fifth of its durability, 2 broken (AutoPlayer
	 *  repairs at 2). */
	static int damage(Store.Item it) {
		int d = it == null || it.type != 1 ? DURABILITY : durability(it);
		return d == 0 ? 2 : d <= DURABILITY / 5 ? 1 : 0;
	}

	/** 18947 BuffPanel: byte n, n x (byte slot + 1, byte damage) of the worn slots 1-11 it shows. */
	static Pkt damages(Store.Role r) {
		Pkt p = Pkt.of(18947).b(11);
		for (int s = 0; s < 11; s++)
			p.b(s + 1).b(damage(r.equip[s]));
		return p;
	}

	static int repairCost(Store.Item it) {
		return 2 * (DURABILITY - durability(it));
	}

	/** The equipment a repair-all mode covers: 1 worn, 2 in the bag, 3 both. */
	static java.util.List<Store.Item> toRepair(Store.Role r, int mode) {
		java.util.List<Store.Item> l = new java.util.ArrayList<Store.Item>();
		for (Store.Item it : (mode & 1) != 0 ? r.equip : new Store.Item[0])
			if (it != null && it.type == 1 && repairCost(it) > 0)
				l.add(it);
		for (Store.Item it : (mode & 2) != 0 ? r.bag : new Store.Item[0])
			if (it != null && it.type == 1 && repairCost(it) > 0)
				l.add(it);
		return l;
	}

	/** Takes `amount` off a stack as an item of its own (a new id), or the whole stack when that is all of it. */
	static Store.Item split(Store.Item it, int amount) {
		if (amount <= 0 || amount >= it.count)
			return it;
		it.count -= amount;
		Store.Item part = counted(it, amount);
		part.id = Store.oid(Store.nextSerial++, 4);
		return part;
	}

	/** A copy of an item that only carries how many (the client subtracts or adds this count). */
	static Store.Item counted(Store.Item it, int count) {
		Store.Item c = new Store.Item();
		c.id = it.id;
		c.template = it.template;
		c.name = it.name;
		c.type = it.type;
		c.tier = it.tier;
		c.icon = it.icon;
		c.price = it.price;
		c.part = it.part;
		c.level = it.level;
		c.holes = it.holes;
		c.taint = it.taint;
		c.count = count;
		return c;
	}

	/** groups as PacketDecoder.readGroups reads them: byte n; per page byte enabled, byte k, k x (byte slot, item). */
	static Pkt groups(Pkt p, Store.Item[] items) {
		int pages = items.length / PAGE;
		p.b(pages);
		for (int g = 0; g < pages; g++) {
			int k = 0;
			for (int s = 0; s < PAGE; s++)
				if (items[g * PAGE + s] != null)
					k++;
			p.b(1).b(k);
			for (int s = 0; s < PAGE; s++)
				if (items[g * PAGE + s] != null)
					item(p.b(s), items[g * PAGE + s]);
		}
		return p;
	}

	/** Equipment parts 0-13 (Item.part): 10245 at entry lays the hero's equipment grid out (byte n, n x (byte part+1, byte type, str)). */
	static final String[] PARTS = { "武器", "衣服", "鞋子", "头盔", "护手", "腰带", "项链", "戒指", "戒指", "护符", "披风", "饰品", "坐骑", "时装" };

	static Pkt parts() {
		Pkt p = Pkt.of(10245).b(PARTS.length);
		for (int k = 0; k < PARTS.length; k++)
			p.b(k + 1).b(k).str(PARTS[k]);
		return p;
	}

	/** 9476 bag change: short reason, byte op (0 add, 1 remove, 2 set), byte n, n x (byte page, byte slot, item). */
	static Pkt delta(int op, int index, Store.Item it) {
		return item(Pkt.of(9476).s(0).b(op).b(1).b(index / PAGE).b(index % PAGE), it);
	}

	/** 13580 money change: byte kind (4 gold, 3 crystal), int delta, int total. */
	static Pkt money(Store.Role r, int kind, int delta) {
		return Pkt.of(13580).b(kind).i(delta).i(kind == 4 ? r.gold : r.crystal);
	}

	/** Puts an item into the bag and tells the client; false when the bag is full. */
	static boolean give(Store.Role r, Store.Item it) {
		int[] was = new int[Tasks.TASKS.length];
		for (int t = 0; t < was.length; t++)
			was[t] = Tasks.state(r, t);
		int k = r.addItem(it);
		if (k < 0) {
			if (r.conn != null)
				r.conn.send(full(r));
			return false;
		}
		if (r.conn != null) {
			r.conn.send(delta(0, k, it));
			if (free(r.bag) < 0)
				r.conn.send(full(r));
			taskDone(r, was);
		}
		return true;
	}

	/** 18946 BuffPanel's bag icon (it opens the bag): byte cells taken, byte cells in all; sent when the bag is full. */
	static Pkt full(Store.Role r) {
		return Pkt.of(18946).b(r.bag.length - freeCount(r.bag)).b(r.bag.length);
	}

	/** 18944 BuffPanel's quest icon (it opens the quest log): int task id, for each accepted task the item just got lets the role hand
	 *  in; the task NPCs' quest marks follow (-28660). */
	static void taskDone(Store.Role r, int[] was) {
		boolean any = false;
		for (int t = 0; t < was.length; t++)
			if (was[t] == 2 && Tasks.state(r, t) == 0) {
				r.conn.send(Pkt.of(18944).i(Tasks.TASKS[t][0]));
				any = true;
			}
		for (World.Npc n : World.npcs)
			if (any && n.kind == 0 && n.service == World.SERVICE_TASK)
				r.conn.send(Pkt.of(-28660).id(n.oid()).i(World.flags(r, n)));
	}

	static int index(int page, int slot) {
		return page * PAGE + slot;
	}

	static boolean handle(Conn c, Pkt p) {
		Store.Role r = c.role;
		if (r == null)
			return false;
		if (p.type == -28414)
			wearOut(r);
		switch (p.type) {
		case 9472: // requestBagSync -> 9473: byte, groups
			c.send(groups(Pkt.of(9473).b(0), r.bag));
			return true;
		case 9474: { // sortBag -> 9475: st, byte 0, groups
			Store.Item[] sorted = new Store.Item[r.bag.length];
			int k = 0;
			for (Store.Item it : r.bag)
				if (it != null)
					sorted[k++] = it;
			for (int t = 0; t < k; t++)   // same template together
				for (int u = t + 1; u < k; u++)
					if (sorted[u].template < sorted[t].template) {
						Store.Item x = sorted[t];
						sorted[t] = sorted[u];
						sorted[u] = x;
					}
			System.arraycopy(sorted, 0, r.bag, 0, r.bag.length);
			c.send(groups(Pkt.of(9475, 0).b(0), r.bag));
			return true;
		}
		case 9477: { // discardItem: page, slot, itemId, amount -> 9478 st, 9476 remove
			int page = p.rb(), slot = p.rb();
			byte[] id = p.rid();
			int amount = p.ri();
			int k = r.findItem(id);
			if (k < 0) {
				c.send(Pkt.of(9478, 1));
				return true;
			}
			Store.Item it = r.bag[k];
			if (amount <= 0 || amount > it.count)
				amount = it.count;
			it.count -= amount;
			if (it.count == 0)
				r.bag[k] = null;
			c.send(delta(1, k, counted(it, amount)));
			c.send(Pkt.of(9478, 0));
			return true;
		}
		case 10240: { // equip: byte bag, id equipped, byte page, byte slot, id bag item  (sendUnequip: id only)
			if (p.data.length == 8) {
				unequip(c, r, p.rid());
				return true;
			}
			p.rb();
			byte[] worn = p.rid();
			int page = p.rb(), slot = p.rb();
			byte[] take = p.data.length >= 19 ? p.rid() : null;
			int k = take != null ? r.findItem(take) : -1;
			if (k < 0) {
				if (take == null || isZero(take)) {
					unequip(c, r, worn);
					return true;
				}
				c.send(Pkt.of(10241, 2));
				return true;
			}
			Store.Item it = r.bag[k];
			if (it.type != 1) {
				c.send(Pkt.of(10241, 4));
				return true;
			}
			wear(c, r, k);
			c.send(Pkt.of(10241, 0));
			return true;
		}
		case 10752: { // use an item: (item id, target id, flag) | (session, item id) -> 10753 st: int, short, str name; its effect
			byte[] id = p.data.length == 16 ? java.util.Arrays.copyOfRange(p.data, 8, 16) : p.rid();
			int k = r.findItem(id);
			if (k < 0) {
				c.send(Pkt.of(10753, 1).i(0).s(0).str("物品不存在"));
				return true;
			}
			Store.Item it = r.bag[k];
			if (it.type == 1) {                        // equipment: put it on
				wear(c, r, k);
				c.send(Pkt.of(10753, 0).i(it.template).s(0).str("装备" + it.name));
				return true;
			}
			if (!use(c, r, k)) {
				c.send(Pkt.of(10753, 1).i(it.template).s(0).str("该物品不能使用"));
				return true;
			}
			c.send(Pkt.of(10753, 0).i(it.template).s(0).str("使用" + it.name));
			return true;
		}
		case 9572: // identify (item id) -> 9573 st 0: byte currency (1 crystal), int fee; 1 not found, 2 not equipment, 3 needs none
		case 9574: { // confirm identify (currency, item id) -> 9575 st 0: str what it gave (the item set identified, 9476); 1-3 as
			// above, 5 short of crystal
			if (p.type == 9574)
				p.rb();
			byte[] id = p.rid();
			Store.Item it = Info.find(r, id);
			int st = it == null ? 1 : it.type != 1 ? 2 : !unknown.contains(it) ? 3 : p.type == 9574 && r.crystal < IDENTIFY ? 5 : 0;
			if (st != 0 || p.type == 9572) {
				c.send(st != 0 ? Pkt.of(p.type + 1, st) : Pkt.of(9573, 0).b(1).i(IDENTIFY));
				return true;
			}
			Craft.pay(r, 0, IDENTIFY);
			unknown.remove(it);
			Craft.changed(r, it);
			c.send(Pkt.of(9575, 0).str("鉴定成功：" + name(it) + "，装备评分" + Misc.score(it) + (it.taint > 0 ? "，带有诅咒" : "")));
			return true;
		}
		case 9488: { // bag equipment that fits an equipment slot (slot+1) -> 9489 st 0: byte n, n x (byte page, byte slot, item)
			int part = p.rb() - 1;
			int n = 0;
			for (Store.Item it : r.bag)
				if (it != null && it.type == 1 && it.part == part)
					n++;
			Pkt a = Pkt.of(9489, 0).b(n);
			for (int k = 0; k < r.bag.length; k++)
				if (r.bag[k] != null && r.bag[k].type == 1 && r.bag[k].part == part)
					item(a.b(k / PAGE).b(k % PAGE), r.bag[k]);
			c.send(a);
			return true;
		}
		case 11009: { // repair cost of one item (npc, item id) -> 11010: id, str name, int price; 11009 st 2 none, 4 not equipment, 3 full
			p.rid();
			Store.Item it = Info.find(r, p.rid());
			int st = it == null ? 2 : it.type != 1 ? 4 : repairCost(it) == 0 ? 3 : 0;
			c.send(st != 0 ? Pkt.of(11009, st) : Pkt.of(11010, 0).id(it.id).str(it.name).i(repairCost(it)));
			return true;
		}
		case 11008: { // repair one (npc, item id) -> 11009: 0 done, 3 durability full, 4 not equipment, 2 cannot, 5 not enough gold
			p.rid();
			Store.Item it = Info.find(r, p.rid());
			int st = it == null ? 2 : it.type != 1 ? 4 : repairCost(it) == 0 ? 3 : r.gold < repairCost(it) ? 5 : 0;
			if (st == 0) {
				Craft.pay(r, repairCost(it), 0);
				wear.remove(it);
				c.send(damages(r));
			}
			c.send(Pkt.of(11009, st));
			return true;
		}
		case 11012: // repair-all cost (npc, mode 1 worn / 2 bag / 3 all) -> 11013 st 0: byte mode, int price; 2 all at full durability
		case 11014: { // repair all (npc, mode) -> 11015 st 0: byte mode; 2 all full, 3 not enough gold
			p.rid();
			int mode = p.rb(), cost = 0;
			java.util.List<Store.Item> l = toRepair(r, mode);
			for (Store.Item it : l)
				cost += repairCost(it);
			if (l.isEmpty() || p.type == 11014 && r.gold < cost) {
				c.send(Pkt.of(p.type + 1, l.isEmpty() ? 2 : 3));
				return true;
			}
			if (p.type == 11012) {
				c.send(Pkt.of(11013, 0).b(mode).i(cost));
				return true;
			}
			Craft.pay(r, cost, 0);
			for (Store.Item it : l)
				wear.remove(it);
			c.send(damages(r));
			c.send(Pkt.of(11015, 0).b(mode));
			return true;
		}
		case 10241: // refreshEquip -> 10247: byte group, byte n, n x (byte slot+1, item)
			c.send(equipList(r));
			return true;
		case 10496: // warehouse open (npc) -> 10497: byte, groups, int gold
			c.send(groups(Pkt.of(10497).b(0), r.warehouse).i(r.warehouseGold));
			return true;
		case 10504: // warehouse refresh -> 10505 st 0: byte, groups
			c.send(groups(Pkt.of(10505, 0).b(0), r.warehouse));
			return true;
		case 10498: { // deposit: npc, page, slot, itemId, amount
			p.rid();
			p.rb();
			p.rb();
			int k = r.findItem(p.rid());
			int amount = p.ri();
			if (k < 0) {
				c.send(Pkt.of(10499, 1));
				return true;
			}
			int w = free(r.warehouse);
			if (w < 0) {
				c.send(Pkt.of(10499, 2));
				return true;
			}
			Store.Item it = split(r.bag[k], amount);
			if (it == r.bag[k])
				r.bag[k] = null;
			r.warehouse[w] = it;
			c.send(delta(1, k, it));
			c.send(item(Pkt.of(10506).b(0).b(1).b(w / PAGE).b(w % PAGE), it).s(0));
			c.send(Pkt.of(10499, 0));
			return true;
		}
		case 10500: // withdraw: npc, page, slot, itemId, amount
		case 10502: { // discard from the warehouse: same payload
			p.rid();
			p.rb();
			p.rb();
			byte[] id = p.rid();
			int amount = p.ri();
			int w = -1;
			for (int k = 0; k < r.warehouse.length; k++)
				if (r.warehouse[k] != null && Store.same(r.warehouse[k].id, id))
					w = k;
			if (w < 0) {
				c.send(Pkt.of(p.type + 1, 1));
				return true;
			}
			Store.Item it = split(r.warehouse[w], amount);
			if (p.type == 10500) {
				int k = r.addItem(it);
				if (k < 0) {
					if (it != r.warehouse[w])
						r.warehouse[w].count += it.count;
					c.send(Pkt.of(10501, 2));
					return true;
				}
				c.send(delta(0, k, it));
			}
			if (it == r.warehouse[w])
				r.warehouse[w] = null;
			c.send(item(Pkt.of(10506).b(1).b(1).b(w / PAGE).b(w % PAGE), it).s(0));
			c.send(Pkt.of(p.type + 1, 0));
			return true;
		}
		case 10509: { // warehouse gold: npc, byte type (0 store, 1 take), int amount -> 10510 st 0: byte dir, int amount, int stored
			p.rid();
			int dir = p.rb(), amount = p.ri();
			if (amount <= 0) {
				c.send(Pkt.of(10510, 3));
				return true;
			}
			if (dir == 0 ? r.gold < amount : r.warehouseGold < amount) {
				c.send(Pkt.of(10510, dir == 0 ? 4 : 5));
				return true;
			}
			int d = dir == 0 ? -amount : amount;
			r.gold += d;
			r.warehouseGold -= d;
			c.send(money(r, 4, d));
			c.send(Pkt.of(10510, 0).b(dir).i(amount).i(r.warehouseGold));
			return true;
		}
		}
		return false;
	}

	static Pkt equipList(Store.Role r) {
		int n = 0;
		for (Store.Item it : r.equip)
			if (it != null)
				n++;
		Pkt p = Pkt.of(10247).b(r.equip.length).b(n);
		for (int k = 0; k < r.equip.length; k++)
			if (r.equip[k] != null)
				item(p.b(k + 1), r.equip[k]);
		return p;
	}

	/** Puts on bag item k (equipment); what its part wore takes the bag cell. */
	static void wear(Conn c, Store.Role r, int k) {
		Store.Item it = r.bag[k], old = r.equip[it.part];
		r.bag[k] = old;
		r.equip[it.part] = it;
		c.send(delta(1, k, it));
		if (old != null)
			c.send(delta(0, k, old));
		c.send(item(Pkt.of(10242, 0).b(0).b(it.part + 1), it).s(0));
		c.send(damages(r));
	}

	/** Uses one of bag item k: 小还魂丹 fills hp, 小回灵散 mp, 回城卷轴 goes back to the first map's start; false: not usable. */
	static boolean use(Conn c, Store.Role r, int k) {
		Store.Item it = r.bag[k];
		if (it.template == 1) {
			r.hp = r.maxHp;
			Combat.sendStat(r, 0, r.hp);
		} else if (it.template == 2) {
			r.mp = r.maxMp;
			Combat.sendStat(r, 1, r.mp);
		} else if (it.template == 3)
			World.toTown(r);
		else
			return false;
		it.count--;
		if (it.count == 0)
			r.bag[k] = null;
		c.send(delta(1, k, counted(it, 1)));
		return true;
	}

	static void unequip(Conn c, Store.Role r, byte[] worn) {
		for (int s = 0; s < r.equip.length; s++)
			if (r.equip[s] != null && Store.same(r.equip[s].id, worn)) {
				Store.Item it = r.equip[s];
				int k = r.addItem(it);
				if (k < 0) {
					c.send(Pkt.of(10241, 6));
					return;
				}
				r.equip[s] = null;
				c.send(delta(0, k, it));
				c.send(item(Pkt.of(10242, 0).b(1).b(s + 1), it).s(0));
				c.send(damages(r));
				c.send(Pkt.of(10241, 0));
				return;
			}
		c.send(Pkt.of(10241, 1));
	}

	static int free(Store.Item[] items) {
		for (int k = 0; k < items.length; k++)
			if (items[k] == null)
				return k;
		return -1;
	}

	/** How many cells are empty (free gives the first). */
	static int freeCount(Store.Item[] items) {
		int n = 0;
		for (Store.Item it : items)
			if (it == null)
				n++;
		return n;
	}

	static boolean isZero(byte[] id) {
		for (byte b : id)
			if (b != 0)
				return false;
		return true;
	}
}
