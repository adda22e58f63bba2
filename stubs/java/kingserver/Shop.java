// Stands in for the game server's shops: the NPC shop (gold), the mall (crystal), recharge (billing says unpaid), the diamond exchange,
// the honour shop, and the purchases the server offers (23044, 4577).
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
			new Ware(14, "紫晶剑", 1, 4, 0, 2000, 0),
			new Ware(15, "噬魂剑", 1, 3, 0, 1500, 0),      // a soul weapon (魂器, Bag.SOUL)
			new Ware(16, "噬魂魔剑", 1, 4, 0, 5000, 0),    // what it evolves into
			new Ware(41, "神秘宝箱", 29, 2, 0, 200, 0),     // a box (开启): Craft.PRIZES
			new Ware(4, "精炼石", 0, 1, 0, 20, 0),
			new Ware(5, "打孔石", 0, 1, 0, 50, 0),
			new Ware(6, "铭刻石", 0, 2, 0, 80, 0),
			new Ware(7, "精炼卷轴", 0, 3, 0, 300, 0),      // 高级精炼: one scroll, one sure refine (Craft.SCROLL)
			new Ware(8, "遗忘河之水", 0, 2, 0, 100, 0),    // 洗点 takes one (Misc 13070)
			new Ware(21, "红宝石(1级)", 24, 1, 0, 100, 0),
			new Ware(22, "红宝石(2级)", 24, 2, 0, 500, 0),
			new Ware(23, "红宝石(3级)", 24, 3, 0, 2500, 0),
			new Ware(31, "蓝宝石(1级)", 24, 1, 0, 100, 0),
			new Ware(32, "蓝宝石(2级)", 24, 2, 0, 500, 0),
			new Ware(33, "蓝宝石(3级)", 24, 3, 0, 2500, 0),
	};

	static final int WATER = 8;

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

	/** Recharge (ButtonScreen 19457): SMS/WAP offers (name, type 1 SMS / 2 WAP; prices in 元) and card channels (id, name; card values in 元). */
	static final String[] SMS_NAMES = { "短信充值", "WAP充值" };
	static final int[] SMS_PRICES = { 2, 5, 10 };
	static final String[] CARD_NAMES = { "移动充值卡", "联通充值卡" };
	static final int[] CARD_VALUES = { 10, 20, 30, 50, 100 };
	static int nextOrder = 1;
	static final int CARD_MS = Integer.getInteger("king.cardMs", 5000).intValue();

	/** The mall sells the same wares for crystal. */
	static int mallPrice(Ware w) {
		return w.price / 10 + 1;
	}

	/** The honour shop (荣誉商店) is the corps officer's (World.menuFlags bit 20): the equipment, priced in honour. */
	static boolean honourShop(byte[] npc) {
		World.Npc n = npc == null ? null : World.npc(npc);
		return n != null && (World.menuFlags(n.service) >> 20 & 1) == 1;
	}

	static int honourPrice(Ware w) {
		return w.price / 20 + 1;
	}

	static Pkt honourGoods() {
		int n = 0;
		for (Ware w : WARES)
			if (w.type == 1)
				n++;
		Pkt p = Pkt.of(9729).b(1).b(1).str("荣誉").b(n);
		for (int k = 0, slot = 0; k < WARES.length; k++)
			if (WARES[k].type == 1) {
				Store.Item it = Craft.ware(WARES[k].template);
				it.price = honourPrice(WARES[k]);
				Bag.item(p.b(slot++), it, 1);   // ShopTradeScreen's buy path reads ItemInfo2.count as the quantity
			}
		return p.b(0);
	}

	/** 9729: byte pages; per page byte enabled, str title, byte k, k x (byte slot, item); byte selected page. */
	static Pkt goods() {
		Pkt p = Pkt.of(9729).b(1).b(1).str("杂货").b(WARES.length);
		for (int k = 0; k < WARES.length; k++) {
			Store.Item it = Store.newItem(WARES[k].template);
			Store.nextSerial--;
			it.id = WARES[k].oid();
			it.count = 1;
			Bag.item(p.b(k), it, 1);       // ShopTradeScreen's buy path reads ItemInfo2.count as the quantity
		}
		return p.b(0);
	}

	static boolean handle(Conn c, Pkt p) {
		Store.Role r = c.role;
		if (r == null)
			return false;
		if (p.type == -26365 && Craft.owned(r, 1) == 0) {  // a revive (Combat answers it) with no 小还魂丹 left: the server offers one,
			Ware w = ware(1);                               // 23044 type 1 waits for the hero's revival (-26364), then PurchaseScreen asks
			c.send(Pkt.of(23044).b(1).i(w.template).str("你的" + w.name + "已用完，是否花费" + mallPrice(w) + "水晶币购买一个？"));
		}
		switch (p.type) {
		case 9728: // openShop(npc) / reopenMenu(); at the honour shop's NPC (荣誉商店) its equipment for honour
			c.send(honourShop(p.more() ? p.rid() : null) ? honourGoods() : goods());
			return true;
		case 19968: // the mall (商城): areas -> 19969: short n areas (short id, str name, str, str), short n shelves (same)
			c.send(Pkt.of(19969, 0).s(1).s(1).str("商城").str("").str("道具").s(1).s(2).str("道具").str("").str("水晶币购买"));
			return true;
		case 19970: { // a shelf (short id) -> 19971 st 0: short id, str title, short n, n x ShopItem.readFrom
			int shelf = p.rs();
			Pkt a = Pkt.of(19971, 0).s(shelf).str("道具").s(WARES.length);
			for (Ware w : WARES)
				a.s(w.template).str(w.name).b(Math.max(w.tier, 1)).str("").b(0).i(mallPrice(w)).i(0).b(0).b(w.type).s(w.icon).b(1).s(0).s(0); // quality 1-5 (ShopItem draws bagColor[quality - 1]): a tier-0 ware is common
			c.send(a);
			return true;
		}
		case 19972: // mall purchase (template) -> 19973 st: 1 no such item, 2 not enough crystal, 3 bag full
		case 19976: { // PurchaseScreen (product) -> 19977 st: 1 not enough crystal
			Ware w = ware(p.data.length == 2 ? p.rs() : p.ri());
			int st;
			if (w == null)
				st = p.type == 19972 ? 1 : 2;
			else if (r.crystal < mallPrice(w))
				st = p.type == 19972 ? 2 : 1;
			else if (Bag.free(r.bag) < 0)
				st = p.type == 19972 ? 3 : 2;
			else {
				st = 0;
				r.crystal -= mallPrice(w);
				Store.Item it = Store.newItem(w.template);
				if (it.type == 1)
					Bag.bound.add(it);            // mall equipment comes bound (解绑 frees it)
				Bag.give(r, it);
				c.send(Bag.money(r, 3, -mallPrice(w)));
			}
			c.send(Pkt.of(p.type + 1, st));
			if (w != null && st == (p.type == 19972 ? 2 : 1))  // short of crystal: the recharge offer (4577 st 0 opens menu 61: 商城 / 充值)
				c.send(Pkt.of(4577, 0).b(0).str("水晶币不足").str("购买" + w.name + "需要" + mallPrice(w) + "水晶币").str("").str(""));
			return true;
		}
		// the recharge hub -> 19457 st 0: str account, byte n offers (str name, short type, byte k, k x (int 元, int crystal, int bonus,
		// str note, byte, byte)), byte n card channels (int id, str name, byte k, k x (int 元, int crystal, int bonus))
		case 19456: {
			Pkt a = Pkt.of(19457, 0).str(r.account.name).b(SMS_NAMES.length);
			for (int k = 0; k < SMS_NAMES.length; k++) {
				a.str(SMS_NAMES[k]).s(k + 1).b(SMS_PRICES.length);
				for (int v : SMS_PRICES)
					a.i(v).i(v).i(0).str("").b(0).b(0);
			}
			a.b(CARD_NAMES.length);
			for (int k = 0; k < CARD_NAMES.length; k++) {
				a.i(k + 1).str(CARD_NAMES[k]).b(CARD_VALUES.length);
				for (int v : CARD_VALUES)
					a.i(v).i(v).i(0);
			}
			c.send(a);
			return true;
		}
		// SMS/WAP order (int 元, byte type 1 SMS / 2 WAP) -> 19471 st 0: byte 0, str, int order, byte type, str number (SMS) or product
		// code (WAP), str text; st 1: byte, str why. () the player is about to order: nothing to answer
		case 19470: {
			if (p.data.length == 0)
				return true;
			int amount = p.ri(), type = p.rb(), k = 0;
			while (k < SMS_PRICES.length && SMS_PRICES[k] != amount)
				k++;
			if (k == SMS_PRICES.length || type < 1 || type > SMS_NAMES.length) {
				c.send(Pkt.of(19471, 1).b(0).str("没有这个充值金额"));
				return true;
			}
			int order = nextOrder++;
			c.send(Pkt.of(19471, 0).b(0).str("订单" + order + "已生成").i(order).b(type).str(type == 1 ? "10650000" : "KING" + amount)
					.str("KW" + r.account.name + "#" + order + "#" + amount));
			return true;
		}
		case 19458: { // recharge card (type, amount, card, password) -> 19459: billing says unpaid (1)
			p.ri();
			int amount = p.ri();
			String card = p.rstr();
			if (card.length() == 0 || amount <= 0) {
				c.send(Pkt.of(19459, 2));
				return true;
			}
			// billing never says paid (Http.paid); the card is checked a while after RechargeScreen's 充值请求已提交 (the results "come in a
			// few minutes"): its answer reaches the card form or the hub (19459 both) once that dialog is gone, not the dialog on top
			new java.util.Timer(true).schedule(new java.util.TimerTask() {
				public void run() {
					c.send(Pkt.of(19459, 1));
				}
			}, CARD_MS);
			return true;
		}
		case 19460: // exchange rates -> 19461 st 0: byte n, n x (byte from, byte to, short rate): diamond (2) -> crystal (3)
			c.send(Pkt.of(19461, 0).b(1).b(2).b(3).s(10));
			return true;
		case 19462: { // exchange diamonds for crystal (type, amount, flag) -> 19463 st: 1 zero, 2 cannot (no diamonds)
			p.rb();
			int amount = p.ri();
			c.send(Pkt.of(19463, amount <= 0 ? 1 : r.diamond < amount ? 2 : 0));
			if (amount > 0 && r.diamond >= amount) {
				r.diamond -= amount;
				r.crystal += amount * 10;
				c.send(Bag.money(r, 3, amount * 10));
			}
			return true;
		}
		case 9735: // 自动出售 (NetSender.closeShop) -> 9736: byte n groups (byte id = the highest quality sold, str), byte n kinds (byte, str)
			c.send(Pkt.of(9736, 0).b(3).b(1).str("普通品质").b(2).str("优秀品质及以下").b(3).str("精良品质及以下")
					.b(4).b(1).str("装备").b(2).str("药品卷轴").b(3).str("材料").b(4).str("宝石"));
			return true;
		case 9737: { // auto-sell (npc, byte group, byte n, n kinds) -> 9476 each, 13580, 9738 st 0: int gold; 4 nothing to sell
			p.rid();
			int group = p.rb(), n = p.rb(), gain = 0;
			boolean[] kinds = new boolean[5];
			for (int k = 0; k < n; k++) {
				int kind = p.rb();
				if (kind >= 1 && kind <= 4)
					kinds[kind] = true;
			}
			for (int k = 0; k < r.bag.length; k++) {
				Store.Item it = r.bag[k];
				if (it == null || it.tier > group || !kinds[it.type == 1 ? 1 : it.type == 24 ? 4 : it.template <= 3 ? 2 : 3])
					continue;
				r.bag[k] = null;
				gain += Math.max(1, it.price / 2) * it.count;
				c.send(Bag.delta(1, k, Bag.counted(it, it.count)));
			}
			if (gain == 0) {
				c.send(Pkt.of(9738, 4));
				return true;
			}
			r.gold += gain;
			c.send(Bag.money(r, 4, gain));
			c.send(Pkt.of(9738, 0).i(gain));
			return true;
		}
		case 9730: { // buy: npc, ware id, count -> 9731 st; 9476 add; 13580 gold (the honour shop: 13581 honour, 22 not enough)
			boolean honour = honourShop(p.rid());
			Ware w = ware(p.rid());
			int count = p.data.length >= 20 ? p.ri() : p.rs();
			if (count <= 0)
				count = 1;
			if (w == null || honour && w.type != 1) {
				c.send(Pkt.of(9731, 2));
				return true;
			}
			if (honour) {
				int price = honourPrice(w) * count;
				int st = r.honor < price ? 22 : Bag.free(r.bag) < 0 || count > 1 ? 3 : 0;
				if (st == 0) {
					r.honor -= price;
					Bag.give(r, Store.newItem(w.template));
					c.send(Pkt.of(13581).i(-price).i(r.honor));
				}
				c.send(Pkt.of(9731, st));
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
