// Stands in for the game server's auction house: putting items up, searching, bidding, buying out, taking lots down.
package kingserver;

import java.util.ArrayList;
import java.util.List;

final class Auction {
	static final class Lot {
		int id, type;         // type 0 gold, 1 crystal
		Store.Role seller, bidder;
		Store.Item item;
		int start, buyout, bid, bids;
		long end;
	}

	static final List<Lot> lots = new ArrayList<Lot>();
	static int nextLot = 1;

	static List<Store.Item> items() {
		List<Store.Item> l = new ArrayList<Store.Item>();
		for (Lot t : lots)
			l.add(t.item);
		return l;
	}

	static Lot lot(byte[] id) {
		for (Lot t : lots)
			if (Store.same(Store.oid(t.id, 9), id))
				return t;
		return null;
	}

	/** PacketDecoder.readItem: lot id, item, int minutes left, str seller, int start, int buyout, int bid, str bidder, byte, int lowest bid (BidScreen's default offer), byte money type (the icon TradeItemView and BidScreen draw). */
	static Pkt lot(Pkt p, Lot t) {
		p.id(Store.oid(t.id, 9));
		Bag.item(p, t.item);
		int minutes = (int) Math.max(0, (t.end - System.currentTimeMillis()) / 60000);
		return p.i(minutes).str(t.seller.name).i(t.start).i(t.buyout).i(t.bid).str(t.bidder != null ? t.bidder.name : "").b(t.item.tier).i(Math.max(t.start, t.bid + 1)).b(t.type);
	}

	static Pkt list(Pkt p, List<Lot> l) {
		p.b(l.size());
		for (Lot t : l)
			lot(p, t);
		return p;
	}

	static void pay(Store.Role r, int type, int amount) {
		if (type == 0)
			r.gold += amount;
		else
			r.crystal += amount;
		if (r.conn != null)
			r.conn.send(Bag.money(r, type == 0 ? 4 : 3, amount));
	}

	/** Sends an item or money to a role by mail (the auction's way of delivering). */
	static void deliver(Store.Role to, String title, Store.Item item, int type, int amount) {
		Store.Mail m = new Store.Mail();
		m.id = Social.nextMail++;
		m.from = "拍卖行";
		m.to = to.name;
		m.toId = to.id;
		m.title = title;
		m.text = title;
		m.item = item;
		if (type == 0)
			m.gold = amount;
		else
			m.crystal = amount;
		to.mails.add(m);
		if (to.conn != null)
			to.conn.send(Pkt.of(17416).b(1).s(0).str("你有一封新邮件"));
	}

	static final String[] QUALITIES = { "普通", "优秀", "精良", "稀有", "史诗", "传说" };

	/** The item kinds (type+1) the wares come in, equipment split by part (part+1); then their qualities (tier+1). Code 0 is 全部. */
	static Pkt trees(Pkt p) {
		List<Integer> types = new ArrayList<Integer>(), tiers = new ArrayList<Integer>();
		for (Shop.Ware w : Shop.WARES) {
			if (!types.contains(w.type))
				types.add(w.type);
			if (!tiers.contains(w.tier))
				tiers.add(w.tier);
		}
		java.util.Collections.sort(tiers);
		p.b(types.size() + 1).b(0).str("全部").b(1).b(0).str("全部");
		for (int type : types) {
			List<Integer> parts = new ArrayList<Integer>();
			for (Shop.Ware w : Shop.WARES)
				if (w.type == 1 && w.type == type && !parts.contains(w.part))
					parts.add(w.part);
			p.b(type + 1).str(type == 0 ? "道具" : type == 1 ? "装备" : type == 24 ? "宝石" : "其他" + type).b(parts.size() + 1).b(0).str("全部");
			for (int part : parts)
				p.b(part + 1).str(Bag.PARTS[part]);
		}
		p.b(tiers.size() + 1).b(0).str("全部").b(1).b(0).str("全部");
		for (int tier : tiers)
			p.b(tier + 1).str(QUALITIES[Math.min(tier, QUALITIES.length - 1)]).b(1).b(0).str("全部");
		return p;
	}

	static boolean handle(Conn c, Pkt p) {
		Store.Role r = c.role;
		if (r == null || p.type < 16384 || p.type > 16396)
			return false;
		switch (p.type) {
		case 16384:
			if (p.data.length < 20) {   // my lots (type, npc) -> 16393 (ShelfDownPanel.create)
				List<Lot> mine = new ArrayList<Lot>();
				for (Lot t : lots)
					if (t.seller == r)
						mine.add(t);
				c.send(list(Pkt.of(16393, 0).b(p.rb()), mine));
				return true;
			}
			// fall through: a listing
		case 16394: {
			if (p.data.length < 20) {   // my bids (type, npc) -> 16395 (AuctionScreen.create)
				List<Lot> mine = new ArrayList<Lot>();
				for (Lot t : lots)
					if (t.bidder == r)
						mine.add(t);
				c.send(list(Pkt.of(16395, 0).b(p.rb()), mine));
				return true;
			}
			// listing: type, npc, item, slot, hours, start price, buyout, flag -> 16385 byte type, st
			int type = p.rb();
			p.rid();
			int k = r.findItem(p.rid());
			p.rb();
			int hours = p.ri(), start = p.ri(), buyout = p.ri();
			// TradeScreen.onTradeResponse: 2 找不到该物品, 3 物品已绑定, 4 物品无法进行交易 (no status names a missing price), 6 一口价不可以小于起拍价
			int st = k < 0 ? 2 : Bag.bound.contains(r.bag[k]) ? 3 : start <= 0 ? 4 : buyout > 0 && buyout < start ? 6 : 0;
			if (st == 0) {
				Lot t = new Lot();
				t.id = nextLot++;
				t.type = type & 1;
				t.seller = r;
				t.item = r.bag[k];
				t.start = start;
				t.buyout = buyout;
				t.end = System.currentTimeMillis() + Math.max(1, hours) * 3600000L;
				r.bag[k] = null;
				lots.add(t);
				c.send(Bag.delta(1, k, t.item));
			}
			c.send(Pkt.of(16385, st).b(type));
			return true;
		}
		case 16386:
		case 16392: {
			if (p.data.length <= 9) {   // (type, npc): my lots -> 16393, my bids -> 16395
				List<Lot> mine = new ArrayList<Lot>();
				for (Lot t : lots)
					if (p.type == 16392 ? t.seller == r : t.bidder == r)
						mine.add(t);
				c.send(list(Pkt.of(p.type == 16392 ? 16393 : 16395, 0).b(p.rb()), mine));
				return true;
			}
			// take a lot down (with or without a bid): type, npc, lot id -> 16387 st
			p.rb();
			p.rid();
			Lot t = lot(p.rid());
			if (t == null || t.seller != r) {   // ShelfDownPanel: 2 已经卖出, 3 您不是上架人
				c.send(Pkt.of(16387, t == null ? 2 : 3));
				return true;
			}
			if (!Bag.give(r, t.item))
				deliver(r, "下架物品", t.item, 0, 0);
			if (t.bidder != null)
				pay(t.bidder, t.type, t.bid);           // a lot taken down gives its bidder the bid back
			lots.remove(t);
			c.send(Pkt.of(16387, 0));
			return true;
		}
		case 16388: { // search: type, npc, start, rows, ..., name -> 16389 st 0: byte, int pages, int page, byte n, lots
			int type = p.rb();
			p.rid();
			int start = p.ri(), rows = Math.max(1, p.ri());
			p.rb();                     // order
			int kind = p.rb(), part = p.rb(), quality = p.rb();
			p.pos += 4;                 // quality's sub-entry, option, levels
			p.ri();
			String name = p.rstr();
			List<Lot> found = new ArrayList<Lot>();
			for (Lot t : lots)
				if (t.type == (type & 1) && t.item.name.contains(name) && (kind == 0 || t.item.type + 1 == kind)
						&& (part == 0 || t.item.part + 1 == part) && (quality == 0 || t.item.tier + 1 == quality))
					found.add(t);
			int pages = (found.size() + rows - 1) / rows;
			List<Lot> page = found.subList(Math.min(start, found.size()), Math.min(start + rows, found.size()));
			c.send(list(Pkt.of(16389, 0).b(type).i(pages).i(rows == 0 ? 0 : start / rows), new ArrayList<Lot>(page)));
			return true;
		}
		case 16390: { // bid / buy out: type, npc, lot id, price -> 16391 st 0: byte (0 bid, 1 bought)
			p.rb();
			p.rid();
			Lot t = lot(p.rid());
			int price = p.ri();
			if (t == null) {
				c.send(Pkt.of(16391, 2));
				return true;
			}
			int have = t.type == 0 ? r.gold : r.crystal;
			boolean buyout = t.buyout > 0 && price >= t.buyout;
			if (buyout)
				price = t.buyout;
			if (!buyout && price < Math.max(t.start, t.bid + 1)) {
				c.send(lot(Pkt.of(16391, 3), t));
				return true;
			}
			if (have < price || t.seller == r) {
				c.send(Pkt.of(16391, t.seller == r ? 5 : 4));
				return true;
			}
			if (t.bidder != null)
				pay(t.bidder, t.type, t.bid);           // the one outbid gets the money back
			pay(r, t.type, -price);
			t.bidder = r;
			t.bid = price;
			t.bids++;
			if (buyout) {
				lots.remove(t);
				if (!Bag.give(r, t.item))
					deliver(r, "拍卖所得", t.item, 0, 0);
				deliver(t.seller, "拍卖成交：" + t.item.name, null, t.type, price);
			}
			c.send(Pkt.of(16391, 0).b(buyout ? 1 : 0));
			return true;
		}
		case 16396: // search options -> 16397: byte, hours (byte hours, short fee %), one category, one order, the kind and quality trees
			c.send(trees(Pkt.of(16397, 0).b(p.rb()).b(3).b(12).s(5).b(24).s(8).b(48).s(10)   // listing hours with their fee percent
					.b(1).b(0).str("全部").b(1).b(0).str("全部")));
			return true;
		}
		return false;
	}
}
