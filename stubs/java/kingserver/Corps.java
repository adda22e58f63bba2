// Stands in for the game server's corps (军团) service: founding, the corps list, joining, members, notice, leaving, kicking, handing over,
// and territories (据点): declaring war, teleporting to a base, leaving it, buildings.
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

	static final int FUND_CAP = 100000;
	static final int GOLD_A_POINT = 10; // corps contribution: one point for each 10 gold donated (DonateScreen shows the rate)
	static final String[] SKILL_NAMES = { "军团攻击", "军团防御", "军团生命" };
	static final String[] SKILL_TEXT = { "提高攻击力", "提高防御力", "提高生命上限" };

	/** A corps' nation: its leader's (only the nation's heroes join it). */
	static int country(Store.Corps k) {
		return Store.roles.get(k.leader).country;
	}

	/** 14371 type 1 as a member hears its corps (join, approval, entering the world): id, name, byte title (0 团长), byte permissions. */
	static Pkt member(Store.Corps k, Store.Role r) {
		int title = k.leader == r.id ? 0 : r.corpsRank;
		return Pkt.of(14371, 0).b(1).id(k.id).str(k.name).b(title).b(title <= 2 ? 0xFF : 0);
	}

	static int contrib(Store.Corps k, Store.Role r) {
		Integer v = k.contrib.get(r.id);
		return v == null ? 0 : v;
	}

	/** A name's width as CorpsScreen's form counts it (军团名称最多为6个汉字或12个字母): 2 for a 汉字, 1 for a letter. */
	static int width(String name) {
		int n = 0;
		for (int k = 0; k < name.length(); k++)
			n += name.charAt(k) < 0x80 ? 1 : 2;
		return n;
	}

	static int level(java.util.Map<Integer, Integer> m, int id) {
		Integer v = m.get(id);
		return v == null ? 0 : v;
	}

	static int upgradeGold(Store.Corps k) {
		return 5000 * k.level;
	}

	static int researchGold(int level) {
		return 1000 * (level + 1);
	}

	static int learnCost(int level) {
		return 50 * (level + 1);
	}

	static int cooldown(Store.Corps k) {
		return (int) Math.max(0, (k.researchReady - System.currentTimeMillis() + 999) / 1000);
	}

	static void event(Store.Corps k, String text) {
		java.util.Calendar t = java.util.Calendar.getInstance();
		k.events.add((t.get(java.util.Calendar.MONTH) + 1) + "-" + t.get(java.util.Calendar.DAY_OF_MONTH) + " " + text);
		if (k.events.size() > 50)
			k.events.remove(0);
	}

	/** An invitation (14365) accepted: the invitee joins the inviter's corps and hears it (14371 type 1). */
	static void join(Store.Role from, Store.Role o) {
		Store.Corps k = from.corps;
		if (k == null || o.corps != null || k.members.size() >= 20)
			return;
		k.applicants.remove(o);
		k.members.add(o);
		o.corps = k;
		o.corpsRank = 6;
		event(k, o.name + "加入了军团");
		if (o.conn != null)
			o.conn.send(member(k, o));
	}

	/** The leader's answer to an application: the applicant joins (14371 type 1) or hears no (type 0). */
	static String answer(Store.Corps k, Store.Role o, boolean yes) {
		k.applicants.remove(o);
		boolean in = yes && o.corps == null && k.members.size() < 20;
		if (in) {
			k.members.add(o);
			o.corps = k;
			o.corpsRank = 6;
			event(k, o.name + "加入了军团");
		}
		if (o.conn != null)
			o.conn.send(Pkt.of(14371, 0).b(in ? 1 : 0).id(k.id).str(k.name).b(6).b(0));
		return in ? o.name + "加入了军团" : "已拒绝" + o.name + "的申请";
	}

	/** Territories (据点 1-10, the client names them): who holds each, who attacks it and when that war ends. A war is settled when a
	 *  corps request comes after its end: the side with more members wins (the holder on a tie); 14474 tells both (side 0 defender,
	 *  1 attacker; outcome 1 the side won). Buildings belong to a corps holding a territory; 粮草库 and 军械库 set how many may attack. */
	static final int TERRITORIES = 10, WAR_SECONDS = 60, BUILDING_MAX = 5, EXPAND = 20000, GRAIN = 2, ARMOURY = 3;
	static final Store.Corps[] holder = new Store.Corps[TERRITORIES + 1], attacker = new Store.Corps[TERRITORIES + 1];
	static final long[] warEnd = new long[TERRITORIES + 1];
	static final String[] BUILDINGS = { "城墙", "箭塔", "粮草库", "军械库", "兵营", "祭坛", "仓库" };
	static final String[] BUILDING_TEXT = { "提高据点防御", "攻击进攻的敌人", "增加进攻人数", "增加进攻人数", "提高守军数量", "提高守军属性",
			"增加军团资金上限" };
	/** UpgradePanel takes a building's id as the 道具 whose tip (DescriptionTooltip mode 1) it asks with 11038: ids past the items'. */
	static final int BUILDING_ID = 1000;
	static final java.util.Map<Store.Corps, int[]> built = new java.util.HashMap<Store.Corps, int[]>();
	static final java.util.Map<Integer, Integer> inBase = new java.util.HashMap<Integer, Integer>();

	static int[] buildings(Store.Corps k) {
		int[] lv = built.get(k);
		if (lv == null)
			built.put(k, lv = new int[BUILDINGS.length]);
		return lv;
	}

	/** 11039 (PacketDecoder.readClassFile, kind 0) of a building of the role's corps by its id; null when it is none. */
	static Pkt buildingTip(Store.Role r, int id) {
		int k = id - BUILDING_ID - 1;
		if (r.corps == null || k < 0 || k >= BUILDINGS.length)
			return null;
		int lv = buildings(r.corps)[k];
		Pkt p = Pkt.of(11039, 0).str(BUILDINGS[k] + " " + lv + "/" + BUILDING_MAX + "级").b(0).s(0).b(0).b(0).b(0).s(0).s(0).b(0).b(0);
		p.b(1).str(BUILDING_TEXT[k] + (lv < BUILDING_MAX ? "，升级需要军团资金" + buildGold(lv) + "金币" : "，已到最高级"));
		return p.i(0).i(0).str("").b(0).i(1).i(0).i(0).i(0).str("").str("").str("");
	}

	static int buildGold(int level) {
		return 2000 * (level + 1);
	}

	static int attackers(int level) {
		return 10 + 2 * level;
	}

	static int held(Store.Corps k) {
		int n = 0;
		for (int t = 1; t <= TERRITORIES; t++)
			if (holder[t] == k)
				n++;
		return n;
	}

	static int attacking(Store.Corps k) {
		for (int t = 1; t <= TERRITORIES; t++)
			if (attacker[t] == k)
				return t;
		return 0;
	}

	static void tell(Store.Corps k, Pkt p) {
		for (Store.Role m : k.members)
			if (m.conn != null)
				m.conn.send(p);
	}

	static synchronized void settle() {
		for (int t = 1; t <= TERRITORIES; t++)
			if (attacker[t] != null && System.currentTimeMillis() >= warEnd[t]) {
				Store.Corps att = attacker[t], def = holder[t];
				boolean won = def == null || !all.contains(def) || att.members.size() > def.members.size();
				tell(att, Pkt.of(14474).i(1).i(won ? 1 : 0));
				if (def != null)
					tell(def, Pkt.of(14474).i(0).i(won ? 1 : 0));   // the client reads 1 as "the attack succeeded" for both sides
				event(att, won ? "攻下了据点" + t : "进攻据点" + t + "失败");
				if (won)
					holder[t] = att;
				attacker[t] = null;
			}
	}

	static boolean handle(Conn c, Pkt p) {
		Store.Role r = c.role;
		if (r == null || p.type < 14336 || p.type > 14470)
			return false;
		Store.Corps mine = r.corps;
		switch (p.type) {
		case 14374: { // the card of the corps chosen in the list (npc, corps) -> 14375 (ApplyScreen: 申请 applies to it); st 1 none
			p.rid();
			Store.Corps k = find(p.rid());
			c.send(k != null ? card(k) : Pkt.of(14375, 1));
			return true;
		}
		case 14336: { // found: npc, name -> 14337 st 0: id, str leader, byte permissions (bit n allows GameConfig.corpsOperationNames[n]; 招收成员 is bit 7)
			p.rid();
			String name = p.rstr();
			int st = mine != null ? 2 : r.gold < FOUND_COST ? 3 : width(name) == 0 || width(name) > 12 ? 7 : 0;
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
			c.send(Pkt.of(14337, 0).id(k.id).str(r.name).b(0xFF));
			return true;
		}
		case 14366: { // the nation's corps (npc, short start, byte page) -> 14339 st 0: short total, byte n, n x (id, str, short members, byte level)
			if (p.data.length != 11)
				return false;
			p.rid();
			int start = p.rs(), page = p.rb();
			List<Store.Corps> own = new ArrayList<Store.Corps>();
			for (Store.Corps k : all)
				if (country(k) == r.country)
					own.add(k);
			int n = Math.max(0, Math.min(page, own.size() - start));
			Pkt a = Pkt.of(14339, 0).s(own.size()).b(n);
			for (int i = start; i < start + n; i++)
				a.id(own.get(i).id).str(own.get(i).name).s(own.get(i).members.size()).b(own.get(i).level);
			c.send(a);
			return true;
		}
		case 14340: { // the corps NPC's screen opens (npc) -> 14341 st 0: str, its text over the 建立/加入 (or 查看/解散) menu
			World.Npc n = World.npc(p.rid());
			if (n == null) {
				c.send(Pkt.of(14341, 1));
				return true;
			}
			c.send(Pkt.of(14341, 0).str(n.name + "：" + (mine == null ? "建立一个军团，或加入本国的军团。" : "你是" + mine.name + "的成员。")));
			return true;
		}
		case 14338: { // dissolve, confirmed at the NPC (npc, own corps) -> 14345 st: 0 done, 1 in no corps, 2 not the leader
			p.rid();
			Store.Corps k = find(p.rid());
			if (mine == null || k != mine) {
				c.send(Pkt.of(14345, 1));
				return true;
			}
			if (mine.leader != r.id) {
				c.send(Pkt.of(14345, 2));
				return true;
			}
			all.remove(mine);
			for (Store.Role m : mine.members) {
				m.corps = null;
				if (m != r && m.conn != null)
					m.conn.send(Pkt.of(14360));   // the corps is gone: the member's client forgets it
			}
			for (Store.Role o : mine.applicants)
				if (o.conn != null)
					o.conn.send(Pkt.of(14371, 0).b(0).id(mine.id).str(mine.name).b(6).b(0));
			c.send(Pkt.of(14345, 0));
			return true;
		}
		case 14342: { // apply to a corps (npc, corps) -> 14343 st (0 submitted: the leader answers it in 审批, 14367/14369)
			p.rid();
			Store.Corps k = find(p.rid());
			int st = k == null ? 2 : mine != null ? 3 : country(k) != r.country ? 5 : k.members.size() >= 20 ? 6 : k.applicants.contains(r) ? 4 : 0;   // 6 full (加入军团失败)
			c.send(Pkt.of(14343, st));
			if (st == 0)   // waits for the leader (PlayerInviteScreen)
				k.applicants.add(r);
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
				o.conn.send(Pkt.of(14361, 0).b(title).b(title <= 2 ? 0xFF : 0));
			return true;
		}
		case 14372: { // own corps -> 14373 st 0 (LegionPanel)
			if (mine == null) {
				c.send(Pkt.of(14373, 1));
				return true;
			}
			c.send(Pkt.of(14373, 0).id(mine.id).str(mine.name).s(mine.level).s(mine.members.size()).s(20).i(mine.level * 1000).i(upgradeGold(mine)).str(mine.notice)
					.i(mine.fundGold).i(mine.fundIron).i(mine.fundSecret).i(contrib(mine, r)).i(0).i(0));
			return true;
		}
		case 14346: { // members (start, page, rankPage, code) -> 14347: short page, short own rank, short n, rows (byte title: 0 团长 .. 6 士兵)
			if (mine == null) {
				c.send(Pkt.of(14347, 1).s(0).s(0).s(0));
				return true;
			}
			Pkt a = Pkt.of(14347, 0).s(0).s(mine.members.indexOf(r)).s(mine.members.size());
			for (Store.Role m : mine.members)
				a.i(m.id).str(m.name).b(m.id == mine.leader ? 2 : 0).b(m.country << 1).b(1 << m.job).s(m.level).b(m.id == mine.leader ? 0 : m.corpsRank).b(m.conn != null ? 1 : 0)
						.i(contrib(mine, m)).i(m.conn != null ? 0 : 1);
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
		case 14404: // donation page -> 14405 st 0: the rates (int amount, points it earns) of gold, iron, secret, then the role's gold, iron, secret
			if (mine == null) {
				c.send(Pkt.of(14405, 1));
				return true;
			}
			c.send(Pkt.of(14405, 0).i(GOLD_A_POINT).i(1).i(1).i(1).i(1).i(1).i(r.gold).i(0).i(0));
			return true;
		case 14406: { // donate (gold, iron, secret) -> 14407 st: int contribution earned, gold, iron, secret left; 1 cannot
			int gold = p.ri(), iron = p.ri(), secret = p.ri();
			if (mine == null || gold < 0 || gold > r.gold || iron != 0 || secret != 0 || gold == 0
					|| mine.fundGold + gold > FUND_CAP * mine.level) {
				c.send(Pkt.of(14407, 1).i(0).i(r.gold).i(0).i(0));
				return true;
			}
			int earned = gold / GOLD_A_POINT;
			r.gold -= gold;
			mine.fundGold += gold;
			mine.contrib.put(r.id, contrib(mine, r) + earned);
			mine.earned.put(r.id, level(mine.earned, r.id) + earned);
			event(mine, r.name + "捐献了" + gold + "金币");
			c.send(Bag.money(r, 4, -gold));
			c.send(Pkt.of(14407, 0).i(earned).i(r.gold).i(0).i(0));
			return true;
		}
		case 14432: // the upgrade page -> 14433: str, int gold, iron, secret held; st 1 (str) cannot
			if (mine == null || mine.leader != r.id) {
				c.send(Pkt.of(14433, 1).str(mine == null ? "你还没有军团" : "只有军团长可以升级军团").i(0).i(0).i(0));
				return true;
			}
			c.send(Pkt.of(14433, 0).str("升级需要" + upgradeGold(mine) + "金币").i(mine.fundGold).i(mine.fundIron).i(mine.fundSecret));
			return true;
		case 14376: { // upgrade -> 14377 str
			String why = mine == null ? "你还没有军团" : mine.leader != r.id ? "只有军团长可以升级军团"
					: mine.fundGold < upgradeGold(mine) ? "军团资金不足，需要" + upgradeGold(mine) + "金币" : null;
			if (why == null) {
				mine.fundGold -= upgradeGold(mine);
				mine.level++;
				event(mine, "军团升到了" + mine.level + "级");
				why = "军团升到了" + mine.level + "级";
			}
			c.send(Pkt.of(14377, 0).str(why));
			return true;
		}
		case 14434: { // event log (start, page, count) -> 14435 st 0: short, short page, short n, n x str
			if (mine == null) {
				c.send(Pkt.of(14435, 1));
				return true;
			}
			Pkt a = Pkt.of(14435, 0).s(mine.events.size()).s(0).s(mine.events.size());
			for (int k = mine.events.size() - 1; k >= 0; k--)
				a.str(mine.events.get(k));
			c.send(a);
			return true;
		}
		case 14352: // research cool-down -> 14353 int seconds
			c.send(Pkt.of(14353, 0).i(mine == null ? 0 : cooldown(mine)));
			return true;
		case 14418: { // corps skills -> 14419: byte n, n x (int id, str, byte flags 1 learned 2 researched 4 affordable, byte type, short level), int cool-down
			Pkt a = Pkt.of(14419, 0).b(mine == null ? 0 : SKILL_NAMES.length);
			for (int k = 0; mine != null && k < SKILL_NAMES.length; k++) {
				int id = k + 1, lv = level(mine.skills, id), mylv = level(r.corpsSkills, id);
				boolean research = r.id == mine.leader;
				boolean learnable = lv > mylv;   // bit 4: affordable - the learning when there is one, else (the leader's) research
				int flags = (mylv >= lv && lv > 0 ? 1 : 0) | (learnable ? 2 : 0)
						| ((learnable ? contrib(mine, r) >= learnCost(mylv) : research && mine.fundGold >= researchGold(lv)) ? 4 : 0);
				a.i(id).str(SKILL_NAMES[k]).b(flags).b(0).s(research ? lv : mylv);
			}
			c.send(a.i(mine == null ? 0 : cooldown(mine)));
			return true;
		}
		case 14420: { // a skill (id, type) -> 14421 st 0: str, byte, str, str, byte, int, byte, int, int, int
			int id = p.ri();
			if (mine == null || id < 1 || id > SKILL_NAMES.length) {
				c.send(Pkt.of(14421, 1));
				return true;
			}
			int lv = level(mine.skills, id), mylv = level(r.corpsSkills, id);
			c.send(Pkt.of(14421, 0).str(SKILL_NAMES[id - 1]).b(0).str(SKILL_TEXT[id - 1] + "，每级+" + 5 + "%")
					.str("军团研究等级" + lv + "，已学习" + mylv + "级<br>研究需要" + researchGold(lv) + "军团金币，学习需要" + learnCost(mylv) + "贡献值")
					.b(lv > mylv ? 1 : 0).i(learnCost(mylv)).b(mylv).i(researchGold(lv)).i(0).i(0));
			return true;
		}
		case 14436: // (target, type, kind) -> 14439 str (nothing waits to be confirmed here)
			c.send(Pkt.of(14439, 1).str("没有需要确认的技能"));
			return true;
		case 14438: { // research (id, type, 0) / learn (id, type, 1) -> 14439 str
			int id = p.ri();
			p.rb();
			boolean learn = p.rb() == 1;
			String why;
			if (mine == null || id < 1 || id > SKILL_NAMES.length)
				why = "你还没有军团";
			else if (learn) {
				int lv = level(mine.skills, id), mylv = level(r.corpsSkills, id);
				why = mylv >= lv ? "军团尚未研究更高等级" : contrib(mine, r) < learnCost(mylv) ? "您的贡献值不足,暂时无法学习。" : null;
				if (why == null) {
					mine.contrib.put(r.id, contrib(mine, r) - learnCost(mylv));
					r.corpsSkills.put(id, mylv + 1);
					why = "学会了" + SKILL_NAMES[id - 1] + (mylv + 1) + "级";
				}
			} else {
				int lv = level(mine.skills, id);
				why = mine.leader != r.id ? "只有军团长可以研究技能" : cooldown(mine) > 0 ? "技能研究时间未冷却。"
						: mine.fundGold < researchGold(lv) ? "研究技能所需的军团资源不足。" : null;
				if (why == null) {
					mine.fundGold -= researchGold(lv);
					mine.skills.put(id, lv + 1);
					mine.researchReady = System.currentTimeMillis() + 60000;
					event(mine, SKILL_NAMES[id - 1] + "研究到了" + (lv + 1) + "级");
					why = SKILL_NAMES[id - 1] + "研究到了" + (lv + 1) + "级";
				}
			}
			c.send(Pkt.of(14439, 0).str(why));
			return true;
		}
		case 14367: { // applications (start, page, count) -> 14368 st 0: short first row, short total, short n, rows; else str
			if (mine == null || mine.leader != r.id) {
				c.send(Pkt.of(14368, 1).str("只有军团长可以审批申请"));
				return true;
			}
			Pkt a = Pkt.of(14368, 0).s(0).s(mine.applicants.size()).s(mine.applicants.size());
			for (Store.Role o : mine.applicants)
				a.i(o.id).str(o.name).b(0).b(o.country << 1).b(1 << o.job).s(o.level).b(o.conn != null ? 1 : 0);
			c.send(a);
			return true;
		}
		case 14369: { // approve / refuse one (playerId, name, 1 yes / 0 no) -> 14370 st, str
			Store.Role o = Store.roles.get(p.ri());
			p.rstr();
			int yes = p.rb();
			if (mine == null || mine.leader != r.id || o == null || !mine.applicants.contains(o)) {
				c.send(Pkt.of(14370, 1).str("申请已不存在"));
				return true;
			}
			c.send(Pkt.of(14370, 0).str(answer(mine, o, yes == 1)));
			return true;
		}
		case 14440: { // approve / refuse all (1 yes / 0 no) -> 14441 st, str
			int yes = p.rb();
			if (mine == null || mine.leader != r.id) {
				c.send(Pkt.of(14441, 1).str("只有军团长可以审批申请"));
				return true;
			}
			int n = mine.applicants.size();
			while (!mine.applicants.isEmpty())
				answer(mine, mine.applicants.get(0), yes == 1);
			c.send(Pkt.of(14441, 0).str((yes == 1 ? "通过了" : "拒绝了") + n + "个申请"));
			return true;
		}
		case 14448: { // corps buildings (UpgradePanel) -> 14449 st 0: int n, n x (int id, int level, int max, int fund gold, str name); the panel
			int[] lv = mine == null ? new int[BUILDINGS.length] : buildings(mine);   // draws the records it reads, so level 0 where none is built
			Pkt a = Pkt.of(14449, 0).i(BUILDINGS.length);
			for (int k = 0; k < BUILDINGS.length; k++)
				a.i(BUILDING_ID + k + 1).i(lv[k]).i(BUILDING_MAX).i(buildGold(lv[k])).str(BUILDINGS[k]);
			c.send(a);
			return true;
		}
		case 14450: { // a building's details (id, level) -> 14453 st 0: int id, str
			int id = p.ri() - BUILDING_ID;
			if (mine == null || id < 1 || id > BUILDINGS.length) {
				c.send(Pkt.of(14453, 1));
				return true;
			}
			int lv = buildings(mine)[id - 1];
			c.send(Pkt.of(14453, 0).i(BUILDING_ID + id).str(BUILDINGS[id - 1] + " " + lv + "/" + BUILDING_MAX + "级<br>" + BUILDING_TEXT[id - 1]
					+ (lv < BUILDING_MAX ? "<br>升级需要军团资金" + buildGold(lv) + "金币" : "<br>已到最高级")));
			return true;
		}
		case 14452: { // build up (id) -> 14455 st 0: int id, level, max, next cost; else the same and str why
			int id = p.ri() - BUILDING_ID;
			int[] lv = mine == null ? null : buildings(mine);
			String why = mine == null ? "你还没有军团" : mine.leader != r.id ? "只有军团长可以建设" : id < 1 || id > BUILDINGS.length ? "没有这个建筑"
					: held(mine) == 0 ? "你的军团还没有领地" : lv[id - 1] >= BUILDING_MAX ? "已到最高级"
					: mine.fundGold < buildGold(lv[id - 1]) ? "军团资金不足，需要" + buildGold(lv[id - 1]) + "金币" : null;
			if (why != null) {
				c.send(Pkt.of(14455, 1).i(BUILDING_ID + id).i(0).i(0).i(0).str(why));
				return true;
			}
			mine.fundGold -= buildGold(lv[id - 1]);
			lv[id - 1]++;
			event(mine, BUILDINGS[id - 1] + "建设到了" + lv[id - 1] + "级");
			c.send(Pkt.of(14455, 0).i(BUILDING_ID + id).i(lv[id - 1]).i(BUILDING_MAX).i(buildGold(lv[id - 1])));
			return true;
		}
		case 14365: { // invite a player (playerId[, name]) -> the player gets 8978 type 3; errors -> 14366 st
			Store.Role o = Store.roles.get(p.ri());
			int st = o == null || o.conn == null ? 19 : o == r ? 6 : mine == null ? 15 : mine.leader != r.id && r.corpsRank > 2 ? 16
					: o.corps != null ? 14 : mine.members.size() >= 20 ? 17 : o.country != r.country ? 18 : 0;
			if (st != 0) {
				c.send(Pkt.of(14366, st));
				return true;
			}
			o.conn.send(Pkt.of(8978).b(3).str(r.name).str(r.name + "邀请你加入军团" + mine.name).i(30).i(r.id));
			return true;
		}
		case 14456: { // territories (mode 1: the own, to go to; else: all, with their holders, to attack) -> 14457 st 0: str, int, int n,
			int mode = p.ri();  // n x (int id, str holder); st 1: str why
			settle();
			if (mine == null) {
				c.send(Pkt.of(14457, 1).str("你还没有军团"));
				return true;
			}
			if (mode == 1 && held(mine) == 0 && attacking(mine) == 0) {   // an attacker goes on by 宣战据点 (TeleportScreen's last but one)
				c.send(Pkt.of(14457, 1).str("你的军团还没有领地"));
				return true;
			}
			Pkt a = Pkt.of(14457, 0).str(mine.name).i(held(mine)).i(mode == 1 ? held(mine) : TERRITORIES);
			for (int t = 1; t <= TERRITORIES; t++)
				if (mode != 1 || holder[t] == mine)
					a.i(t).str((holder[t] == null ? "" : holder[t].name) + (attacker[t] == null ? "" : " 受" + attacker[t].name + "进攻"));
			c.send(a);
			return true;
		}
		case 14458: { // declare war on a territory (id) -> 14459 st 0 (an empty one is taken at once; a held one is fought WAR_SECONDS
			int t = p.ri();   // later: 14472/14473 count down, 14474 tells the end); else int id, str why
			settle();
			String why = mine == null ? "你还没有军团" : mine.leader != r.id ? "只有军团长可以宣战" : t < 1 || t > TERRITORIES ? "没有这个据点"
					: holder[t] == mine ? "该据点已是本军团领地" : attacker[t] != null ? "该据点已被宣战" : attacking(mine) > 0 ? "本军团已在进攻其他据点" : null;
			if (why != null) {
				c.send(Pkt.of(14459, 1).i(t).str(why));
				return true;
			}
			if (holder[t] == null) {
				holder[t] = mine;
				event(mine, "占领了据点" + t);
			} else {
				attacker[t] = mine;
				warEnd[t] = System.currentTimeMillis() + WAR_SECONDS * 1000L;
				event(mine, "向" + holder[t].name + "的据点" + t + "宣战");
				event(holder[t], mine.name + "向据点" + t + "宣战");
				tell(mine, Pkt.of(14472).i(WAR_SECONDS));
				tell(holder[t], Pkt.of(14473).i(WAR_SECONDS));
			}
			c.send(Pkt.of(14459, 0));
			return true;
		}
		case 14460: { // the attack (军团宣战's 详情说明) -> 14469 st 0: int grain, grain limit, weapons, weapon limit (people who may attack)
			if (mine == null) {
				c.send(Pkt.of(14469, 1));
				return true;
			}
			int[] lv = buildings(mine);
			c.send(Pkt.of(14469, 0).i(attackers(lv[GRAIN])).i(attackers(BUILDING_MAX)).i(attackers(lv[ARMOURY])).i(attackers(BUILDING_MAX)));
			return true;
		}
		case 14470: { // more attackers (0 grain, 1 weapons) for EXPAND crystal -> 14461 st 0: int which, int count; else int, int, str
			int which = p.ri();
			int[] lv = mine == null ? null : buildings(mine);
			int b = which == 0 ? GRAIN : ARMOURY;
			String why = mine == null ? "你还没有军团" : which < 0 || which > 1 ? "请选择区域" : lv[b] >= BUILDING_MAX ? "已到最高级"
					: r.crystal < EXPAND ? "水晶币不足" : null;
			if (why != null) {
				c.send(Pkt.of(14461, 1).i(which).i(0).str(why));
				return true;
			}
			r.crystal -= EXPAND;
			c.send(Bag.money(r, 3, -EXPAND));
			lv[b]++;
			c.send(Pkt.of(14461, 0).i(which).i(attackers(lv[b])));
			return true;
		}
		case 14464: { // go to a territory (id; 0 the one the corps attacks) -> the other map; else 14465 st 1: int id, str why
			int t = p.ri();
			settle();
			if (t == 0 && mine != null)
				t = attacking(mine);
			String why = mine == null ? "你还没有军团" : t < 1 || t > TERRITORIES ? "你的军团没有进攻中的据点"
					: holder[t] != mine && attacker[t] != mine ? "该据点不是本军团领地" : null;
			if (why != null) {
				c.send(Pkt.of(14465, 1).i(t).str(why));
				return true;
			}
			inBase.put(r.id, t);
			c.send(Pkt.of(14465, 0).i(t));   // first, while 据点传送 (TeleportScreen) still takes it and hides its 请等待; the map then loads
			World.move(r, Main.MAP2_ID, Main.START_X, Main.START_Y);
			return true;
		}
		case 14468: // leave a base (离开据点) -> 14467 st 0, back to town; st 1: str why
			if (inBase.remove(r.id) == null) {
				c.send(Pkt.of(14467, 1).str("你不在据点中"));
				return true;
			}
			c.send(Pkt.of(14467, 0));   // first, while the NPC menu that sent it still takes it and hides its 请等待; the map then loads
			World.toTown(r);
			return true;
		case 14400: // contribution -> 14401 st 0: int own (to spend), int all the member earned, byte n, n x str
			if (mine == null) {
				c.send(Pkt.of(14401, 1));
				return true;
			}
			c.send(Pkt.of(14401, 0).i(contrib(mine, r)).i(level(mine.earned, r.id)).b(0));
			return true;
		}
		return false;
	}
}
