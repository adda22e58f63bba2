// Stands in for the game server's corps (军团) service: founding, the corps list, joining, members, notice, leaving, kicking, handing over.
package kingserver;

import java.util.ArrayList;
import java.util.List;

final class Corps {
	static final List<Store.Corps> all = new ArrayList<Store.Corps>();
	static int nextCorps = 1;
	static final int FOUND_COST = 100;

	static Store.Corps find(byte[] id) {
		for (Store.Corps k : all)
			if (Store.same(k.id, id))
				return k;
		return null;
	}

	/** 14375 corps card: id, str name, short level, short members, short limit, str notice. */
	static Pkt card(Store.Corps k) {
		return Pkt.of(14375, 0).id(k.id).str(k.name).s(k.level).s(k.members.size()).s(20).str(k.notice);
	}

	static boolean handle(Conn c, Pkt p) {
		Store.Role r = c.role;
		if (r == null || p.type < 14336 || p.type > 14470)
			return false;
		Store.Corps mine = r.corps;
		switch (p.type) {
		case 14374: // corps card at the NPC (npc): the own corps, else the first one to apply to
			if (mine != null || !all.isEmpty())
				c.send(card(mine != null ? mine : all.get(0)));
			else
				c.send(Pkt.of(14375, 1));
			return true;
		case 14336: { // found: npc, name -> 14337 st 0: id, str leader, byte permissions
			p.rid();
			String name = p.rstr();
			int st = mine != null ? 2 : r.gold < FOUND_COST ? 3 : name.length() == 0 || name.length() > 8 ? 7 : 0;
			for (Store.Corps k : all)
				if (k.name.equals(name))
					st = 6;
			if (st != 0) {
				c.send(Pkt.of(14337, st));
				return true;
			}
			Store.Corps k = new Store.Corps();
			k.id = Store.oid(nextCorps++, 10);
			k.name = name;
			k.leader = r.id;
			k.members.add(r);
			r.corpsRank = 1;
			all.add(k);
			r.corps = k;
			r.gold -= FOUND_COST;
			c.send(Bag.money(r, 4, -FOUND_COST));
			c.send(Pkt.of(14337, 0).id(k.id).str(r.name).b(0x7F));
			return true;
		}
		case 14338: // the corps list (npc, corps) -> 14339 st 0: short total, byte n, n x (id, str, short members, byte level)
		case 14366: {
			if (p.type == 14366 && p.data.length != 11)
				return false;
			Pkt a = Pkt.of(14339, 0).s(all.size()).b(all.size());
			for (Store.Corps k : all)
				a.id(k.id).str(k.name).s(k.members.size()).b(k.level);
			c.send(a);
			return true;
		}
		case 14340: { // join the chosen corps (npc, corps) -> 14341 st 0: str name
			p.rid();
			Store.Corps k = find(p.rid());
			if (k == null || mine != null || k.members.size() >= 20) {
				c.send(Pkt.of(14341, k == null ? 1 : 2));
				return true;
			}
			k.members.add(r);
			r.corps = k;
			for (Store.Role m : k.members)
				if (m.conn != null && m != r)
					m.conn.send(Pkt.of(-32764).i(World.CH_CORPS).i(0).b(0).str("").str(r.name + "加入了军团"));
			c.send(Pkt.of(14341, 0).str(k.name));
			return true;
		}
		case 14342: { // apply to a corps (npc, corps) -> 14343 st (0 submitted; the stand-in's leaders accept at once)
			p.rid();
			Store.Corps k = find(p.rid());
			int st = k == null ? 2 : mine != null ? 3 : k.members.size() >= 20 ? 5 : 0;
			c.send(Pkt.of(14343, st));
			if (st == 0) {
				k.members.add(r);
				r.corps = k;
				r.corpsRank = 6;
			}
			return true;
		}
		case 14360: { // appoint (category, title 1..6, score, playerId) -> the member gets 14361: byte title, byte permissions
			p.rb();
			int title = p.rb();
			p.ri();
			Store.Role o = Store.roles.get(p.ri());
			if (mine == null || mine.leader != r.id || o == null || o.corps != mine || title < 1 || title > 6)
				return true;
			o.corpsRank = title;
			if (o.conn != null)
				o.conn.send(Pkt.of(14361, 0).b(title).b(title <= 2 ? 0x7F : 0));
			return true;
		}
		case 14372: { // own corps -> 14373 st 0 (LegionPanel)
			if (mine == null) {
				c.send(Pkt.of(14373, 1));
				return true;
			}
			c.send(Pkt.of(14373, 0).id(mine.id).str(mine.name).s(mine.level).s(mine.members.size()).s(20).i(0).i(1000).str(mine.notice)
					.i(0).i(0).i(0).i(0).i(0).i(0));
			return true;
		}
		case 14346: { // members (start, page, rankPage, code) -> 14347: short page, short own rank, short n, rows
			if (mine == null) {
				c.send(Pkt.of(14347, 1).s(0).s(0).s(0));
				return true;
			}
			Pkt a = Pkt.of(14347, 0).s(0).s(mine.members.indexOf(r)).s(mine.members.size());
			for (Store.Role m : mine.members)
				a.i(m.id).str(m.name).b(m.id == mine.leader ? 2 : 0).b(m.country << 1).b(1 << m.job).s(m.level).b(0).b(m.conn != null ? 1 : 0)
						.i(0).i(m.conn != null ? 0 : 1);
			c.send(a);
			return true;
		}
		case 14348: // leave -> 14349 (leader cannot)
			if (mine == null) {
				c.send(Pkt.of(14349, 1));
				return true;
			}
			if (mine.leader == r.id && mine.members.size() > 1) {
				c.send(Pkt.of(14349, 2));
				return true;
			}
			mine.members.remove(r);
			r.corps = null;
			if (mine.members.isEmpty())
				all.remove(mine);
			c.send(Pkt.of(14349, 0));
			return true;
		case 14354: // kick (id, name) -> 14355 st, str
		case 14358: { // hand over (id, name) -> 14359 st, str
			Store.Role o = Store.roles.get(p.ri());
			if (mine == null || mine.leader != r.id || o == null || o.corps != mine || o == r) {
				c.send(Pkt.of(p.type + 1, 1).str("操作失败"));
				return true;
			}
			if (p.type == 14354) {
				mine.members.remove(o);
				o.corps = null;
				if (o.conn != null)
					o.conn.send(Pkt.of(14362));
				c.send(Pkt.of(14355, 0).str(o.name + "已被开除"));
			} else {
				mine.leader = o.id;
				c.send(Pkt.of(14359, 0).str(o.name + "成为军团长"));
			}
			return true;
		}
		case 14356: { // notice (str) -> 14357 st 0: str
			String text = p.rstr();
			if (mine == null || mine.leader != r.id) {
				c.send(Pkt.of(14357, 1));
				return true;
			}
			mine.notice = text;
			c.send(Pkt.of(14357, 0).str(text));
			return true;
		}
		case 14456: // corps territories (mode) -> 14457: the stand-in's corps hold none
			c.send(Pkt.of(14457, 1).str(mine == null ? "你还没有军团" : "你的军团还没有领地"));
			return true;
		case 14464: // go to a territory (id) -> 14465
			c.send(Pkt.of(14465, 1).i(p.ri()).str("你的军团还没有领地"));
			return true;
		case 14400: // contribution -> 14401 st 0: int own, int total, byte n, n x str
			if (mine == null) {
				c.send(Pkt.of(14401, 1));
				return true;
			}
			c.send(Pkt.of(14401, 0).i(0).i(0).b(0));
			return true;
		}
		return false;
	}
}
