// Stands in for the game server's VIP service: the VIP page, the remote services list (mail, warehouse, shop, repair, auction, black
// market, gift packs) by VIP level, buying VIP levels with crystal, and the online-time and VIP gift packs.
package kingserver;

final class Vip {
	/** Remote services: ItemListScreen id, VIP level needed. */
	static final int[][] ENTRIES = { { 1, 1 }, { 2, 1 }, { 3, 1 }, { 4, 1 }, { 8, 2 }, { 9, 2 }, { 10, 0 } };
	static final String[] NAMES = { "远程邮箱", "远程仓库", "远程商店", "远程修理", "远程拍卖", "远程黑市", "礼包" };
	static final int LEVEL_COST = 50, MAX_VIP = 3;
	/** Gift packs: id (claim key 100+id), template, count, online minutes needed, VIP level needed. */
	static final int[][] GIFTS = { { 1, 1, 2, 10, 0 }, { 2, 3, 1, 30, 0 }, { 3, 4, 5, 0, 1 }, { 4, 5, 2, 0, 2 } };

	static int need(int entry) {
		for (int[] e : ENTRIES)
			if (e[0] == entry)
				return e[1];
		return -1;
	}

	static String name(int entry) {
		for (int k = 0; k < ENTRIES.length; k++)
			if (ENTRIES[k][0] == entry)
				return NAMES[k];
		return "该功能";
	}

	/** 22019 st 0: short n, n x (short id, short level, byte usable, id session, str name, str text, byte shown), short, str. */
	static Pkt list(Store.Role r) {
		Pkt a = Pkt.of(22019, 0).s(ENTRIES.length);
		for (int k = 0; k < ENTRIES.length; k++)
			a.s(ENTRIES[k][0]).s(ENTRIES[k][1]).b(r.vip >= ENTRIES[k][1] ? 1 : 0).id(Store.oid(ENTRIES[k][0], 9)).str(NAMES[k])
					.str(ENTRIES[k][1] == 0 ? "所有玩家可用" : "VIP" + ENTRIES[k][1] + "可用").b(1);
		return a.s(r.vip).str("");
	}

	static int onlineMinutes(Conn c) {
		return (int) ((System.currentTimeMillis() - c.since) / 60000);
	}

	static int giftState(Conn c, Store.Role r, int[] g) {
		return r.claimed.contains(100 + g[0]) ? 3 : r.vip < g[4] ? 2 : onlineMinutes(c) < g[3] ? 0 : 1;
	}

	static boolean handle(Conn c, Pkt p) {
		Store.Role r = c.role;
		if (r == null)
			return false;
		switch (p.type) {
		case 22016: { // VIP page -> 22017 st 0: byte level, short, short, short, 5 bytes, str name, str info, str tip, str hint
			StringBuffer h = new StringBuffer("V特权：");   // tip and hint are read by VipInfo, which spells each V out as VIP
			for (int k = 0; k < ENTRIES.length; k++)
				if (ENTRIES[k][1] > 0)
					h.append("<br>").append(NAMES[k]).append("：V").append(ENTRIES[k][1]);
			c.send(Pkt.of(22017, 0).b(r.vip).s(r.vip).s(MAX_VIP).s(0).b(0).b(0).b(0).b(0).b(0).str("VIP" + r.vip)
					.str("每级" + LEVEL_COST + "水晶币").str("当前V等级：" + r.vip + "<br>水晶币：" + r.crystal).str(h.toString()));
			return true;
		}
		case 22018: // the remote services -> 22019
			c.send(list(r));
			return true;
		case 22024: // (short id) an entry the role may not use yet, (empty) done: nothing to answer
		case 22027: { // (short id) -> 22025: short id, byte 0 (may open), str the offer
			if (p.data.length < 2)
				return true;
			int id = p.rs(), lv = need(id);
			c.send(Pkt.of(22025, 0).s(id).b(lv <= r.vip ? 1 : 0)
					.str(lv <= r.vip ? name(id) + "已可使用" : name(id) + "需要VIP" + lv + "，是否开通？"));
			return true;
		}
		case 22020: { // open VIP for an entry (short id) -> 22021 st 0: byte 1, id, int cost, short id, str question; st 1: str
			int id = p.rs(), lv = need(id), cost = LEVEL_COST * (lv - r.vip);
			if (lv <= r.vip || cost > r.crystal) {
				c.send(Pkt.of(22021, 1).b(0).id(null).i(0).s(id).str(lv <= r.vip ? "已开通" : "水晶币不足，开通VIP" + lv + "需要" + cost + "水晶币"));
				return true;
			}
			c.vipWanted = lv;
			c.send(Pkt.of(22021, 0).b(1).id(Store.oid(id, 9)).i(cost).s(id).str("开通VIP" + lv + "需要花费" + cost + "水晶币，是否确认？"));
			return true;
		}
		case 22022: { // (session, item, answer) confirmed -> 22023 st 0 + 22026; (short id) given up -> 22023 st 2
			if (p.data.length == 2 || c.vipWanted <= r.vip) {
				c.send(Pkt.of(22023, 2).str("未开通"));
				return true;
			}
			return raise(c, r, c.vipWanted, false);
		}
		case 22029: { // () online and VIP gifts -> 22030; (int template) a gift's contents -> 11037
			if (p.data.length == 4) {
				Shop.Ware w = Shop.ware(p.ri());
				c.send(w == null ? Pkt.of(11037, 1) : Info.full(Pkt.of(11037, 0), Craft.ware(w.template)));
				return true;
			}
			Pkt a = Pkt.of(22030, 0).i(onlineMinutes(c) * 60).s(r.vip).b(GIFTS.length);
			for (int[] g : GIFTS) {
				Shop.Ware w = Shop.ware(g[1]);
				int st = giftState(c, r, g);
				a.i(g[0]).i(g[1]).s(w.icon).b(g[2]).b(st).str(w.name + "×" + g[2])
						.str(st == 3 ? "已领取" : g[4] > 0 ? "VIP" + g[4] + "专享" : "在线" + g[3] + "分钟可领").s(g[4]).i(g[0])
						.i(Math.max(0, LEVEL_COST * (g[4] - r.vip)));
			}
			c.send(a);
			return true;
		}
		case 22031: { // (int gift, int arg) claim -> 22032 str; (short levels) buy VIP levels -> 22032 str
			if (p.data.length == 2)
				return raise(c, r, r.vip + p.rs(), true);
			int id = p.ri();
			int[] g = null;
			for (int[] x : GIFTS)
				if (x[0] == id)
					g = x;
			int st = g == null ? -1 : giftState(c, r, g);
			if (st == 1 && !Service.gift(r, g[1], g[2], 0))
				st = 4;
			if (st == 1)
				r.claimed.add(100 + id);
			c.send(Pkt.of(22032, st == 1 ? 0 : 1).str(st == 1 ? "领取成功" : st == 3 ? "您已经领取该礼包" : st == 2 ? "VIP等级不足"
					: st == 0 ? "当前在线时间不足" : st == 4 ? "背包已满" : "礼包不存在"));
			return true;
		}
		}
		return false;
	}

	/** Buys VIP up to a level: 22026 (the panels ask again), and 22032 for the gift screen or 22023 for TradeRequest. */
	static boolean raise(Conn c, Store.Role r, int lv, boolean gifts) {
		int cost = LEVEL_COST * (lv - r.vip);
		if (lv > MAX_VIP || cost <= 0 || cost > r.crystal) {
			c.send(Pkt.of(gifts ? 22032 : 22023, 1).str(lv > MAX_VIP ? "VIP等级最高为" + MAX_VIP : "水晶币不足，需要" + Math.max(cost, 0) + "水晶币"));
			return true;
		}
		r.crystal -= cost;
		r.vip = lv;
		c.vipWanted = 0;
		c.send(Bag.money(r, 3, -cost));
		c.send(Pkt.of(gifts ? 22032 : 22023, 0).str("VIP等级提升到" + lv));
		c.send(Pkt.of(22026, 0).str("恭喜，您的VIP等级提升到" + lv));
		return true;
	}
}
