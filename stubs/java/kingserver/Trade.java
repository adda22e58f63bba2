// Stands in for the game server's player-to-player trade: invitation, offering items and money, locking, confirming, the exchange.
package kingserver;

final class Trade {
	Store.Role a, b;
	final int[][] slots = new int[2][7];        // bag index offered in each trade slot, -1 none
	final int[][] money = new int[2][2];        // gold, crystal offered
	final boolean[] locked = new boolean[2], confirmed = new boolean[2];

	static final java.util.Map<Store.Role, Trade> open = new java.util.HashMap<Store.Role, Trade>();

	static void start(Store.Role from, Store.Role to) {
		if (open.containsKey(from) || open.containsKey(to))
			return;
		Trade t = new Trade();
		t.a = from;
		t.b = to;
		for (int[] s : t.slots)
			java.util.Arrays.fill(s, -1);
		open.put(from, t);
		open.put(to, t);
		from.conn.send(Pkt.of(14612).str(to.name));
		to.conn.send(Pkt.of(14612).str(from.name));
	}

	static void cancel(Store.Role r) {
		Trade t = open.get(r);
		if (t == null)
			return;
		open.remove(t.a);
		open.remove(t.b);
		Store.Role o = t.other(r);
		if (o.conn != null)
			o.conn.send(Pkt.of(14606));
	}

	int side(Store.Role r) {
		return r == a ? 0 : 1;
	}

	Store.Role other(Store.Role r) {
		return r == a ? b : a;
	}

	/** 14600 to the owner (trade slot, bag page, bag slot, item) and to the partner (trade slot, 0, 0, item). */
	void sendOffer(Store.Role r) {
		int s = side(r);
		Pkt mine = Pkt.of(14600).i(r.id), theirs = Pkt.of(14600).i(r.id);
		int n = 0;
		for (int k : slots[s])
			if (k >= 0)
				n++;
		mine.b(n);
		theirs.b(n);
		for (int t = 0; t < 7; t++) {
			int k = slots[s][t];
			if (k < 0)
				continue;
			Bag.item(mine.b(t).b(k / Bag.PAGE).b(k % Bag.PAGE), r.bag[k]);
			Bag.item(theirs.b(t).b(0).b(0), r.bag[k]);
		}
		r.conn.send(mine);
		other(r).conn.send(theirs);
	}

	static boolean handle(Conn c, Pkt p) {
		Store.Role r = c.role;
		if (r == null)
			return false;
		if (p.type == 14592) { // sendTradeRequest(target id, self id) -> 14593; the target gets invitation type 4 (InviteDialog: 邀请你交易)
			Store.Role o = Store.roles.get(Store.oidNumber(p.rid()));
			int st = o == null || o.conn == null ? 1 : o == r ? 11 : open.containsKey(o) ? 10 : open.containsKey(r) ? 3
					: o.blacklist.contains(r.id) ? 5 : o.mapId != r.mapId ? 20 : 0;
			if (st == 0)
				o.conn.send(Pkt.of(8978).b(4).str(r.name).str(r.name + "想与你交易").i(30).i(r.id));
			c.send(Pkt.of(14593, st));
			return true;
		}
		Trade t = open.get(r);
		switch (p.type) {
		case 14594: // list item: id, quantity, page, index, trade slot -> 14595
		case 14596: // unlist: id, trade slot -> 14597 st 0: page, slot, trade slot
		case 14598: // money: type, amount -> 14599; partner 14601 id, kind, amount
		case 14602: // lock -> 14603; partner 14608 id, gold, crystal, n, (slot, item)
		case 14604: // cancel -> 14605; partner 14606
		case 14606: // confirm -> when both: exchange, 14607 to both
		case 14610: // trade info -> 14611
		case 14612: // partner's update seen -> 14613
			break;
		default:
			return false;
		}
		if (t == null) {
			c.send(Pkt.of(p.type + 1, 1));
			return true;
		}
		int s = t.side(r);
		Store.Role o = t.other(r);
		switch (p.type) {
		case 14594: {
			int k = r.findItem(p.rid());
			p.ri();
			p.rb();
			p.rb();
			int slot = p.rb();
			if (k < 0 || slot < 0 || slot >= 7 || t.locked[s]) {
				c.send(Pkt.of(14595, k < 0 ? 2 : 3));
				return true;
			}
			t.slots[s][slot] = k;
			c.send(Pkt.of(14595, 0));
			t.sendOffer(r);
			return true;
		}
		case 14596: {
			p.rid();
			int slot = p.rb();
			if (slot < 0 || slot >= 7 || t.slots[s][slot] < 0 || t.locked[s]) {
				c.send(Pkt.of(14597, 2));
				return true;
			}
			int k = t.slots[s][slot];
			t.slots[s][slot] = -1;
			c.send(Pkt.of(14597, 0).b(k / Bag.PAGE).b(k % Bag.PAGE).b(slot));
			t.sendOffer(r);
			return true;
		}
		case 14598: {
			int kind = p.rb(), amount = p.ri();
			int have = kind == 0 ? r.gold : r.crystal;
			if (amount < 0 || amount > have || t.locked[s]) {
				c.send(Pkt.of(14599, 2));
				return true;
			}
			t.money[s][kind & 1] = amount;
			c.send(Pkt.of(14599, 0));
			o.conn.send(Pkt.of(14601).i(r.id).b(kind).i(amount));
			return true;
		}
		case 14602: {
			t.locked[s] = true;
			c.send(Pkt.of(14603, 0));
			if (!t.locked[1 - s])      // 14608 starts the partner's 2-second confirm (PlayerTradeScreen): sent once both have locked
				return true;
			for (int w = 0; w < 2; w++) {  // each side gets the other's locked offer
				Store.Role from = w == 0 ? t.a : t.b;
				Pkt q = Pkt.of(14608).i(from.id).i(t.money[w][0]).i(t.money[w][1]);
				int n = 0;
				for (int k : t.slots[w])
					if (k >= 0)
						n++;
				q.b(n);
				for (int slot = 0; slot < 7; slot++)
					if (t.slots[w][slot] >= 0)
						Bag.item(q.b(slot), from.bag[t.slots[w][slot]]);
				t.other(from).conn.send(q);
			}
			return true;
		}
		case 14604:
			open.remove(t.a);
			open.remove(t.b);
			c.send(Pkt.of(14605, 0));
			o.conn.send(Pkt.of(14606));
			return true;
		case 14610:
			c.send(Pkt.of(14611, 0));
			return true;
		case 14612:
			c.send(Pkt.of(14613, 0));
			return true;
		case 14606: {
			if (!t.locked[0] || !t.locked[1]) {   // refused: the trade ends for both (PlayerTradeScreen closes on 14607)
				open.remove(t.a);
				open.remove(t.b);
				c.send(Pkt.of(14607, 10));
				o.conn.send(Pkt.of(14607, 10));
				return true;
			}
			t.confirmed[s] = true;
			if (!t.confirmed[1 - s])
				return true;
			open.remove(t.a);
			open.remove(t.b);
			t.exchange();
			return true;
		}
		}
		return true;
	}

	void exchange() {
		Store.Role[] who = { a, b };
		Store.Item[][] given = new Store.Item[2][7];
		for (int s = 0; s < 2; s++)
			if (who[s].gold < money[s][0] || who[s].crystal < money[s][1]) {
				a.conn.send(Pkt.of(14607, 10));
				b.conn.send(Pkt.of(14607, 10));
				return;
			}
		for (int s = 0; s < 2; s++)
			for (int slot = 0; slot < 7; slot++) {
				int k = slots[s][slot];
				if (k >= 0 && who[s].bag[k] != null) {
					given[s][slot] = who[s].bag[k];
					who[s].bag[k] = null;
					who[s].conn.send(Bag.delta(1, k, given[s][slot]));
				}
			}
		for (int s = 0; s < 2; s++) {
			Store.Role to = who[1 - s], from = who[s];
			for (Store.Item it : given[s])
				if (it != null && !Bag.give(to, it))
					Bag.give(from, it);
			for (int kind = 0; kind < 2; kind++) {
				int m = money[s][kind];
				if (m == 0)
					continue;
				if (kind == 0) {
					from.gold -= m;
					to.gold += m;
				} else {
					from.crystal -= m;
					to.crystal += m;
				}
				from.conn.send(Bag.money(from, kind == 0 ? 4 : 3, -m));
				to.conn.send(Bag.money(to, kind == 0 ? 4 : 3, m));
			}
		}
		a.conn.send(Pkt.of(14607, 0));
		b.conn.send(Pkt.of(14607, 0));
	}
}
