// Stands in for the game server's social services: friends and blacklist, mail with attachments, teams and invitations.
package kingserver;

import java.util.List;

final class Social {
	static int nextMail = 1, nextTeam = 1;

	static final int SUMMON_COST = 2;  // crystal per player summoned
	static final int[] POSTAGE = { 10, 20, 10 }; // mail postage: plain, with gold or an item paid by the sender (payMode 0), payMode 1

	/** Who a summon brings (type 0 one player, 1 the team, 2 the corps): online roles other than the summoner. */
	static List<Store.Role> summoned(Store.Role r, int type, int target) {
		List<Store.Role> l = new java.util.ArrayList<Store.Role>();
		if (type == 0) {
			Store.Role o = Store.roles.get(target);
			if (o != null && o != r && o.conn != null)
				l.add(o);
			return l;
		}
		List<Store.Role> from = type == 1 && r.team != null ? r.team.members : type == 2 && r.corps != null ? r.corps.members : null;
		for (int k = 0; from != null && k < from.size(); k++)
			if (from.get(k) != r && from.get(k).conn != null)
				l.add(from.get(k));
		return l;
	}

	static boolean handle(Conn c, Pkt p) {
		Store.Role r = c.role;
		if (r == null)
			return false;
		switch (p.type) {
		// summon (int mode 1 the selected player, 2 the team, 3 the corps) -> 20489 st type 0-2: byte grade (1: the confirm names
		// the player), int cost, str question; st 3 not enough crystal (the client offers the mall); 20497 str: nobody to summon
		case 20496: {
			int type = p.ri() - 1;
			if (type < 0 || type > 2 || type == 1 && r.team == null || type == 2 && r.corps == null) {
				c.send(Pkt.of(20497, 0).str(type == 1 ? "你还没有队伍" : type == 2 ? "你还没有军团" : "无效的召唤"));
				return true;
			}
			int n = type == 0 ? 1 : summoned(r, type, 0).size();
			if (n == 0) {
				c.send(Pkt.of(20497, 0).str("没有可以召唤的在线成员"));
				return true;
			}
			int cost = SUMMON_COST * n;
			c.send(Pkt.of(20489, r.crystal < cost ? 3 : type).b(type == 0 ? 1 : 2).i(cost)
					.str(r.crystal < cost ? "召唤需要" + cost + "水晶币，水晶币不足，是否前往商城？" : "召唤" + (type == 0 ? "该玩家" : n + "名成员") + "到身边需要" + cost + "水晶币，是否召唤？"));
			return true;
		}
		case 20488: { // the confirmed summon (byte type, byte grade, int cost, int player | 0) -> the players come to the summoner; 20497 str
			int type = p.rb();
			p.rb();
			p.ri();
			List<Store.Role> l = summoned(r, type, p.ri());
			int cost = SUMMON_COST * l.size();
			if (l.isEmpty() || r.crystal < cost) {
				c.send(Pkt.of(20497, 0).str(l.isEmpty() ? "对方不在线，召唤失败" : "水晶币不足，需要" + cost + "水晶币"));
				return true;
			}
			r.crystal -= cost;
			c.send(Bag.money(r, 3, -cost));
			for (Store.Role o : l) {
				World.move(o, r.mapId, r.x, r.y);
				o.conn.send(Pkt.of(17416).b(1).s(0).str(r.name + "把你召唤到了身边"));
			}
			c.send(Pkt.of(20497, 0).str("已将" + l.size() + "名玩家召唤到身边"));
			return true;
		}
		case 8704: { // addRelation(playerId | name, type) -> 8705 st, byte type
			Store.Role o;
			int type;
			if (p.data.length == 5) {
				o = Store.roles.get(p.ri());
			} else {
				o = Store.findRole(p.rstr());
			}
			type = p.rb();
			List<Integer> list = type == 0 ? r.friends : r.blacklist;
			List<Integer> other = type == 0 ? r.blacklist : r.friends;
			int st = o == null ? 1 : o == r ? 4 : list.contains(o.id) ? 3 : other.contains(o.id) ? 5 : list.size() >= 50 ? 2 : 0;
			if (st == 0)
				list.add(o.id);
			c.send(Pkt.of(8705, st).b(type));
			return true;
		}
		case 8706: { // removeRelation(playerId, type) -> 8707 st, byte type
			Integer id = p.ri();
			int type = p.rb();
			List<Integer> list = type == 0 ? r.friends : r.blacklist;
			c.send(Pkt.of(8707, list.remove(id) ? 0 : 1).b(type));
			return true;
		}
		case 8708: { // requestRelationList(type) -> 8709 st, byte type, table
			int type = p.rb();
			List<Integer> list = type == 0 ? r.friends : r.blacklist;
			Pkt a = Pkt.of(8709, 0).b(type).s(list.size());
			for (Integer id : list) {
				Store.Role o = Store.roles.get(id);
				a.i(id).b(type).str(o != null ? o.name : "?").b(o != null && o.conn != null ? 1 : 0).b(1 << (o != null ? o.job : 0))
						.s(o != null ? o.level : 0).str(o != null ? Main.mapName(o.mapId) : "");
			}
			c.send(a);
			return true;
		}
		case 8710: { // view a player (int id | 8-byte id) -> 8711 st 0: PlayerInfoScreen.readScreen (key, int id, nation, class, gender, short level)
			Store.Role o = Store.roles.get(p.data.length == 8 ? Store.oidNumber(p.rid()) : p.ri());
			if (o == r) {
				c.send(Pkt.of(8711, 1));
				return true;
			}
			if (o == null || o.conn == null) {
				c.send(Pkt.of(8711, 2));
				return true;
			}
			Pkt a = Pkt.of(8711, 0).b(1).id(o.oid()).i(o.id).b(o.country).b(1 << o.job).b(o.gender).s(o.level).str(o.name)
					.str(o.corps != null ? o.corps.name : "").str("").i(o.exp);
			a.b(0);                                        // attribute rows
			int n = 0;
			for (Store.Item it : o.equip)
				if (it != null)
					n++;
			a.b(n);
			for (int k = 0; k < o.equip.length; k++)
				if (o.equip[k] != null)
					Bag.item(a.b(k + 1), o.equip[k]);
			a.i(o.hp).i(o.maxHp).i(o.mp).i(o.maxMp).b(Misc.SKILLS.length); // PlayerInfoScreen's H: and M: rows (hp-max, mp-max)
			for (int[] s : Misc.SKILLS) {                  // its 技能: row, (name, level) pairs: the card draws the 2nd and 3rd
				Integer lv = o.skills.get(s[0]);
				a.str(Misc.SKILL_NAMES[o.job][s[1]]).b(lv == null ? 0 : lv);
			}
			c.send(a);
			return true;
		}
		case 18432: // requestMailConfig(npc) -> 18433 st 0: int postage, int, int
			c.send(Pkt.of(18433, 0).i(POSTAGE[0]).i(POSTAGE[1]).i(POSTAGE[2]));
			return true;
		case 18434: { // sendMail: npc, receiverId, receiverName, payMode, title, content, hasItem, items (byte n + n ids), gold, crystals
			p.rid();
			int toId = p.ri();
			String toName = p.rstr();
			int payMode = p.rb();
			String title = p.rstr(), text = p.rstr();
			p.rb();
			int n = p.rb();
			byte[][] ids = new byte[Math.max(n, 0)][];
			for (int k = 0; k < ids.length; k++)
				ids[k] = p.rid();
			int gold = p.ri(), crystal = p.ri();
			Store.Role to = toId != 0 ? Store.roles.get(toId) : null;
			if (to == null)
				to = Store.findRole(toName);
			int st = to == null ? 8 : to == r ? 4 : 0;
			int slot = -1;
			for (byte[] id : ids)
				if (!Bag.isZero(id)) {
					slot = r.findItem(id);
					if (slot < 0)
						st = st == 0 ? 5 : st;
				}
			int postage = POSTAGE[slot < 0 && gold == 0 && crystal == 0 ? 0 : payMode == 0 ? 1 : 2]; // as MailComposeScreen shows it
			if (st == 0 && (r.gold < gold + postage || r.crystal < crystal || gold < 0 || crystal < 0))
				st = 6;
			if (st == 0 && to.mails.size() >= 50)
				st = 7;
			if (st != 0) {
				c.send(Pkt.of(18435, st).b(st));
				return true;
			}
			Store.Mail m = new Store.Mail();
			m.id = nextMail++;
			m.fromId = r.id;
			m.from = r.name;
			m.toId = to.id;
			m.to = to.name;
			m.title = title.length() > 0 ? title : "无标题";
			m.text = text;
			m.gold = gold;
			m.crystal = crystal;
			if (slot >= 0) {
				m.item = r.bag[slot];
				r.bag[slot] = null;
				c.send(Bag.delta(1, slot, m.item));
			}
			r.gold -= gold + postage;
			r.crystal -= crystal;
			c.send(Bag.money(r, 4, -(gold + postage)));
			if (crystal > 0)
				c.send(Bag.money(r, 3, -crystal));
			to.mails.add(m);
			if (to.conn != null) {
				to.conn.send(Pkt.of(17416).b(1).s(0).str("你有一封新邮件"));
				int unread = 0;
				for (Store.Mail u : to.mails)
					if (!u.read)
						unread++;
				to.conn.send(Pkt.of(18948).s(unread)); // BuffPanel blinks the mail icon while mails are unread (MailboxPanel sets the same count)
			}
			c.send(Pkt.of(18435, 0).b(0));
			return true;
		}
		case 18436: { // requestMailList: npc, rows a page, page, start -> 18437 st 0: short pages (the list's "1/n"), short, short n, n x mail row
			p.rid();
			int rows = Math.max(1, p.rb());
			Pkt a = Pkt.of(18437, 0).s(Math.max(1, (r.mails.size() + rows - 1) / rows)).s(0).s(r.mails.size());
			for (Store.Mail m : r.mails) {
				int days = 30 - (int) ((System.currentTimeMillis() - m.time) / 86400000L);
				a.id(Store.oid(m.id, 8)).b(m.read ? 1 : 0).b(m.read ? 1 : 0).i(m.item != null ? m.item.icon : 0)
						.str(m.title + " - " + m.from).i(days).b(m.item != null || m.gold > 0 || m.crystal > 0 ? 1 : 0);
			}
			c.send(a);
			return true;
		}
		case 18438: { // requestMailDetail: npc, mailId (int or 8-byte id) -> 18439
			p.rid();
			Store.Mail m = mail(r, p.ri());
			if (m == null) {
				c.send(Pkt.of(18439, 2));
				return true;
			}
			m.read = true;
			Pkt a = Pkt.of(18439, 0).id(Store.oid(m.id, 8)).b(0).b(0).str(m.title).i(m.fromId).str(m.from).str(m.text);
			a.s(m.item != null ? 1 : 0);
			if (m.item != null)
				Bag.item(a, m.item);
			c.send(a.i(m.gold).i(m.crystal).b(0));
			return true;
		}
		case 18440: { // extractAttachment: npc, mailId -> 18441 st; the item, gold and crystals go to the bag
			p.rid();
			Store.Mail m = mail(r, p.ri());
			if (m == null) {
				c.send(Pkt.of(18441, 2));
				return true;
			}
			if (m.item == null && m.gold == 0 && m.crystal == 0) {
				c.send(Pkt.of(18441, 10));
				return true;
			}
			if (m.item != null) {
				if (!Bag.give(r, m.item)) {
					c.send(Pkt.of(18441, 3));
					return true;
				}
				m.item = null;
			}
			if (m.gold > 0) {
				r.gold += m.gold;
				c.send(Bag.money(r, 4, m.gold));
				m.gold = 0;
			}
			if (m.crystal > 0) {
				r.crystal += m.crystal;
				c.send(Bag.money(r, 3, m.crystal));
				m.crystal = 0;
			}
			c.send(Pkt.of(18441, 0));
			return true;
		}
		case 18442: { // delete: npc, mailId (Navigator.sendMailCommand) | byte action, int mailId -> 18443 st 0 + id
			int id;
			if (p.data.length == 5) {
				p.rb();
				id = p.ri();
			} else {
				p.rid();
				id = p.ri();
			}
			Store.Mail m = mail(r, id);
			if (m == null) {
				c.send(Pkt.of(18443, 2));
				return true;
			}
			r.mails.remove(m);
			c.send(Pkt.of(18443, 0).id(Store.oid(m.id, 8)));
			return true;
		}
		case 9216: { // team invite(playerId) -> 9217 st; the invitee gets 8978; 1 not online, 21 in one's team, 14 in another
			Store.Role o = Store.roles.get(p.ri());
			if (o == null || o.conn == null) {
				c.send(Pkt.of(9217, 1));
				return true;
			}
			if (o.team != null) {
				c.send(Pkt.of(9217, o.team == r.team ? 21 : 14));
				return true;
			}
			o.conn.send(Pkt.of(8978).b(0).str(r.name).str(r.name + "邀请你加入队伍").i(30).i(r.id));
			c.send(Pkt.of(9217, 0));
			return true;
		}
		case 8976: { // replyInvite(type, answer, inviterId)
			int type = p.rb(), answer = p.rb();
			Store.Role from = Store.roles.get(p.ri());
			if (from == null || from.conn == null) {
				c.send(Pkt.of(8977, 1));
				return true;
			}
			from.conn.send(Pkt.of(8979).b(type).str(r.name).b(answer));
			if (answer != 0)
				return true;
			if (type == 4) {   // trade invitation (Trade 14592)
				Trade.start(from, r);
				return true;
			}
			if (type == 3) {   // corps invitation (Corps 14365)
				Corps.join(from, r);
				return true;
			}
			Store.Team t = from.team;
			if (t == null) {
				t = new Store.Team();
				t.id = nextTeam++;
				t.leader = from.id;
				t.members.add(from);
				from.team = t;
			}
			if (r.team != null || t.members.size() >= 5)
				return true;
			t.members.add(r);
			r.team = t;
			sendRoster(t);
			return true;
		}
		case 9218: // leave team -> 9219
			if (r.team == null) {
				c.send(Pkt.of(9219, 1));
				return true;
			}
			leaveTeam(r);
			c.send(Pkt.of(9219, 0));
			return true;
		case 9220: { // kick(playerId) -> 9221
			Store.Role o = Store.roles.get(p.ri());
			if (r.team == null) {
				c.send(Pkt.of(9221, 1));
				return true;
			}
			if (r.team.leader != r.id || o == null || o.team != r.team) {
				c.send(Pkt.of(9221, 2));
				return true;
			}
			leaveTeam(o);
			c.send(Pkt.of(9221, 0));
			return true;
		}
		case 9222: { // promote(playerId) -> 9223; everybody 9237 new leader
			Store.Role o = Store.roles.get(p.ri());
			if (r.team == null) {
				c.send(Pkt.of(9223, 1));
				return true;
			}
			if (r.team.leader != r.id || o == null || o.team != r.team) {
				c.send(Pkt.of(9223, 2));
				return true;
			}
			r.team.leader = o.id;
			for (Store.Role m : r.team.members)
				if (m.conn != null)
					m.conn.send(Pkt.of(9237).i(o.id));
			c.send(Pkt.of(9223, 0));
			return true;
		}
		case 9224: // loot mode (short) -> 9225 st; the team gets 9235 st 0: short mode
			if (r.team == null) {
				c.send(Pkt.of(9225, 1));
				return true;
			}
			r.team.lootMode = p.data.length == 2 ? p.rs() : p.rb();
			for (Store.Role m : r.team.members)
				if (m.conn != null)
					m.conn.send(Pkt.of(9235, 0).s(r.team.lootMode));
			c.send(Pkt.of(9225, 0));
			return true;
		}
		return false;
	}

	static Store.Mail mail(Store.Role r, int id) {
		for (Store.Mail m : r.mails)
			if (m.id == id)
				return m;
		return null;
	}

	static void sendRoster(Store.Team t) {
		Pkt a = Pkt.of(9232).i(t.leader).s(t.lootMode).s(t.members.size());
		for (Store.Role m : t.members)
			a.i(m.id).str(m.name).b(1 << m.job).b(m.level).b(0).i(m.hp).i(m.maxHp).i(m.mp).i(m.maxMp).s(m.conn != null ? 1 : 0)
					.s(0).str(Main.mapName(m.mapId)).str(Main.mapName(m.mapId)).i(m.mapId).i(0).i(0).i(0).cell(m.x, m.y, m.dir);
		for (Store.Role m : t.members)
			if (m.conn != null)
				m.conn.send(a);
		for (Store.Role m : t.members)
			if (m.conn != null)
				World.relate(m);   // teammates are not fought
	}

	static void leaveTeam(Store.Role r) {
		Store.Team t = r.team;
		if (t == null)
			return;
		for (Store.Role m : t.members)
			if (m.conn != null)
				m.conn.send(Pkt.of(9234).b(1).i(r.id));
		t.members.remove(r);
		r.team = null;
		if (r.conn != null)
			World.relate(r);
		if (t.members.size() == 1) {
			Store.Role last = t.members.get(0);
			last.team = null;
			if (last.conn != null)
				last.conn.send(Pkt.of(9238));
			return;
		}
		if (t.leader == r.id && !t.members.isEmpty()) {
			t.leader = t.members.get(0).id;
			for (Store.Role m : t.members)
				if (m.conn != null)
					m.conn.send(Pkt.of(9237).i(t.leader));
		}
	}

	static void onLeave(Store.Role r) {
		leaveTeam(r);
		Trade.cancel(r);
	}
}
