// Stands in for the game server's NPC shop: the wares on sale, buying into the bag for gold, selling out of it.
package kingserver;

final class Shop {
	static final class Ware {
		final int template, type, tier, icon, price, part;
		final String name;

		Ware(int template, String name, int type, int tier, int icon, int price, int part) {
			this.template = template;
			this.name = name;
			this.type = type;
			this.tier = tier;
			this.icon = icon;
			this.price = price;
			this.part = part;
		}

		byte[] oid() {
			return Store.oid(template, 6);
		}
	}

	static final Ware[] WARES = {
			new Ware(1, "小还魂丹", 0, 0, 0, 10, 0),
			new Ware(2, "小回灵散", 0, 0, 0, 10, 0),
			new Ware(3, "回城卷轴", 0, 0, 0, 50, 0),
			new Ware(11, "青铜剑", 1, 1, 0, 100, 0),
			new Ware(12, "布衣", 1, 1, 0, 80, 1),
			new Ware(13, "布靴", 1, 1, 0, 60, 2),
	};

	static Ware ware(int template) {
		for (Ware w : WARES)
			if (w.template == template)
				return w;
		return null;
	}

	static Ware ware(byte[] oid) {
		for (Ware w : WARES)
			if (Store.same(w.oid(), oid))
				return w;
		return null;
	}

	/** 9729: byte pages; per page byte enabled, str title, byte k, k x (byte slot, item); byte selected page. */
	static Pkt goods() {
		Pkt p = Pkt.of(9729).b(1).b(1).str("杂货").b(WARES.length);
		for (int k = 0; k < WARES.length; k++) {
			Store.Item it = Store.newItem(WARES[k].template);
			Store.nextSerial--;
			it.id = WARES[k].oid();
			it.count = 1;
			Bag.item(p.b(k), it);
		}
		return p.b(0);
	}

	static boolean handle(Conn c, Pkt p) {
		Store.Role r = c.role;
		if (r == null)
			return false;
		switch (p.type) {
		case 9728: // openShop(npc) / reopenMenu()
			c.send(goods());
			return true;
		case 9735: // closeShop: nothing to answer
			return true;
		case 9730: { // buy: npc, ware id, count -> 9731 st; 9476 add; 13580 gold
			p.rid();
			Ware w = ware(p.rid());
			int count = p.data.length >= 20 ? p.ri() : p.rs();
			if (count <= 0)
				count = 1;
			if (w == null) {
				c.send(Pkt.of(9731, 2));
				return true;
			}
			int cost = w.price * count;
			if (r.gold < cost) {
				c.send(Pkt.of(9731, 4));
				return true;
			}
			int room = 0;
			for (Store.Item it : r.bag)
				if (it == null)
					room++;
			if (room < count) {
				c.send(Pkt.of(9731, 3));
				return true;
			}
			r.gold -= cost;
			for (int k = 0; k < count; k++)
				Bag.give(r, Store.newItem(w.template));
			c.send(Bag.money(r, 4, -cost));
			c.send(Pkt.of(9731, 0));
			return true;
		}
		case 9732: { // sell: npc, item id, count -> 9733 st; 9476 remove; 13580 gold
			p.rid();
			int k = r.findItem(p.rid());
			int count = p.data.length >= 20 ? p.ri() : p.rs();
			if (k < 0) {
				c.send(Pkt.of(9733, 2));
				return true;
			}
			Store.Item it = r.bag[k];
			if (count <= 0 || count > it.count) {
				c.send(Pkt.of(9733, 3));
				return true;
			}
			it.count -= count;
			if (it.count == 0)
				r.bag[k] = null;
			int gain = Math.max(1, it.price / 2) * count;
			r.gold += gain;
			c.send(Bag.delta(1, k, Bag.counted(it, count)));
			c.send(Bag.money(r, 4, gain));
			c.send(Pkt.of(9733, 0));
			return true;
		}
		}
		return false;
	}
}
