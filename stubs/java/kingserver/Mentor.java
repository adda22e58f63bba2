// Stands in for the game server's mentor service (师徒): the relations panel, finding a mentor or disciples, the request and its
// answer, breaking off, and the reward text.
package kingserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Mentor {
	static final int SEEK_LEVEL = 10, MASTER_LEVEL = 40, MAX_DISCIPLES = 3, PAGE = 10;
	/** Requests waiting for an answer: asked role id -> {asker id, type (1 asker wants a master, 2 asker wants a disciple)}. */
	static final Map<Integer, int[]> pending = new HashMap<Integer, int[]>();

	static void row(Pkt a, Store.Role o) {
		a.i(o.id).str(o.name).s(o.level).b(o.job).b(1).b(o.conn != null ? 1 : 0);
	}

	/** 23809: short seek level, short master level, byte groups; per group byte label (1 师父, 2 徒弟), short n, rows. */
	static Pkt relations(Store.Role r) {
		Store.Role m = Store.roles.get(r.master);
		Pkt a = Pkt.of(23809, 0).s(SEEK_LEVEL).s(MASTER_LEVEL).b((m != null ? 1 : 0) + (r.disciples.isEmpty() ? 0 : 1));
		if (m != null)
			row(a.b(1).s(1), m);
		if (!r.disciples.isEmpty()) {
			a.b(2).s(r.disciples.size());
			for (Integer id : r.disciples)
				row(a, Store.roles.get(id));
		}
		return a;
	}

	/** Who the role can ask: a master when below MASTER_LEVEL, else disciples (SEEK_LEVEL..MASTER_LEVEL-1 without a master). */
	static List<Store.Role> candidates(Store.Role r) {
		List<Store.Role> l = new ArrayList<Store.Role>();
		for (Store.Role o : Store.roles.values())
			if (o != r && o.conn != null && (r.level < MASTER_LEVEL ? o.level >= MASTER_LEVEL && o.disciples.size() < MAX_DISCIPLES
					: o.level >= SEEK_LEVEL && o.level < MASTER_LEVEL && o.master == 0))
				l.add(o);
		return l;
	}

	/** 23825 st 0: short page, short pages, short n, n x (int id, str name, short level, byte class bit). */
	static Pkt list(Store.Role r, int page) {
		List<Store.Role> l = candidates(r);
		int pages = Math.max(1, (l.size() + PAGE - 1) / PAGE);
		page = Math.max(1, Math.min(page, pages));
		int from = (page - 1) * PAGE, n = Math.max(0, Math.min(PAGE, l.size() - from));
		Pkt a = Pkt.of(23825, 0).s(page).s(pages).s(n);
		for (int k = from; k < from + n; k++)
			a.i(l.get(k).id).str(l.get(k).name).s(l.get(k).level).b(1 << l.get(k).job);
		return a;
	}

	static int seekStatus(Store.Role r) {
		if (r.level < SEEK_LEVEL)
			return 2;
		if (r.level < MASTER_LEVEL)
			return r.master != 0 ? 3 : 0;
		return r.disciples.size() >= MAX_DISCIPLES ? 5 : 0;
	}

	static void tell(Store.Role o, String text) {
		if (o != null && o.conn != null)
			o.conn.send(Pkt.of(23820, 0).str(text));
	}

	static boolean handle(Conn c, Pkt p) {
		Store.Role r = c.role;
		if (r == null)
			return false;
		switch (p.type) {
		case 23808: // relations
			c.send(relations(r));
			return true;
		case 23818: // () the reward text -> 23819
			c.send(Pkt.of(23819, 0).str("师徒奖励：<br>徒弟每升一级，师父获得100金币。<br>徒弟到达40级出师时，师徒双方各得小还魂丹×5。"));
			return true;
		case 23824: { // find a mentor / disciples, or a page of them (code, start, page) -> 23825 st (0 opens the list)
			p.rb();
			int start = p.rs();
			int st = seekStatus(r);
			c.send(st != 0 ? Pkt.of(23825, st) : list(r, start / PAGE + 1));
			return true;
		}
		case 20488: // the friend list's 收徒 / 拜师 (playerId): the same request; failures come back as 20497 text
			if (p.data.length != 4)
				return false;
		case 23826: { // ask someone (playerId[, name]) -> the other gets 23828; the asker 23827 st: 0 sent, 1 level, 2..5 full/has one
			Store.Role o = Store.roles.get(p.ri());
			int type = r.level < MASTER_LEVEL ? 1 : 2;
			Store.Role m = type == 1 ? o : r, d = type == 1 ? r : o;
			int st = o == null || o.conn == null ? -1 : r.level < SEEK_LEVEL || m.level < MASTER_LEVEL || d.level < SEEK_LEVEL
					|| d.level >= MASTER_LEVEL ? 1 : type == 1 && r.master != 0 ? 2 : m.disciples.size() >= MAX_DISCIPLES ? (type == 1 ? 3 : 5)
					: type == 2 && o.master != 0 ? 4 : 0;
			if (p.type == 20488 && st != 0) {
				c.send(Pkt.of(20497, 0).str(st < 0 ? "对方不在线" : st == 1 ? "拜师需" + SEEK_LEVEL + "级以上，收徒需" + MASTER_LEVEL
						+ "级以上，徒弟须低于" + MASTER_LEVEL + "级" : st == 2 ? "你已经有师父了" : st == 4 ? "对方已经有师父了" : "徒弟人数已满"));
				return true;
			}
			if (st < 0) {
				c.send(Pkt.of(23827, 0).str("对方不在线"));
				return true;
			}
			if (st != 0) {
				c.send(Pkt.of(23827, st));
				return true;
			}
			pending.put(o.id, new int[] { r.id, type });
			o.conn.send(Pkt.of(23828, 0).i(r.id).str(r.name).b(type).s(30));
			if (p.type == 23826)
				c.send(Pkt.of(23827, 0).str("邀请已发出，等待" + o.name + "确认"));
			return true;
		}
		case 9242: // the answer to 23828 (InviteDialog 77: asker id, 0 yes / 1 no); other 9242s are the team's
		case 23828: {
			int[] q = pending.get(r.id);
			int asker = p.ri(), answer = p.rb();
			if (q == null || q[0] != asker)
				return p.type == 23828;
			pending.remove(r.id);
			Store.Role o = Store.roles.get(asker);
			if (o == null)
				return true;
			if (answer != 0) {
				tell(o, r.name + "拒绝了你的师徒邀请");
				return true;
			}
			Store.Role m = q[1] == 1 ? r : o, d = q[1] == 1 ? o : r;
			if (d.master != 0 || m.disciples.size() >= MAX_DISCIPLES) {
				tell(o, "师徒关系建立失败");
				return true;
			}
			d.master = m.id;
			m.disciples.add(d.id);
			tell(m, d.name + "成为了你的徒弟");
			tell(d, m.name + "成为了你的师父");
			return true;
		}
		case 23822: { // break off (playerId) -> 23823 st 0; 1 no such relation
			int id = p.ri();
			Store.Role o = Store.roles.get(id);
			boolean mine = o != null && (r.master == id || r.disciples.contains(id));
			if (!mine) {
				c.send(Pkt.of(23823, 1));
				return true;
			}
			if (r.master == id) {
				r.master = 0;
				o.disciples.remove((Integer) r.id);
			} else {
				r.disciples.remove((Integer) id);
				o.master = 0;
			}
			c.send(Pkt.of(23823, 0));
			tell(o, r.name + "解除了与你的师徒关系");
			return true;
		}
		}
		return false;
	}
}
