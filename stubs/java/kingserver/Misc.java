// Stands in for the game server's character services: the skill tree (learn, upgrade, downgrade, reset), attributes, rankings, auto-fight, and quiet requests.
package kingserver;

final class Misc {
	/** One skill of a class's tree: id, name, icon, grid column and row, highest level, level needed. */
	static final int[][] SKILLS = { { 101, 0, 1, 1, 5, 1 }, { 102, 1, 2, 1, 5, 3 }, { 103, 2, 1, 2, 5, 5 } };
	static final String[][] SKILL_NAMES = { { "重击", "旋风斩", "战吼" }, { "火球术", "冰箭", "魔法盾" }, { "连射", "毒箭", "鹰眼" },
			{ "治疗术", "驱散", "祝福" } };

	/** An equipment's score (装备评分: 10252 sums the worn ones', ItemInfo2.score on each tip); none for other items. */
	static int score(Store.Item it) {
		return it.type == 1 ? 10 * (it.tier + 1) : 0;
	}

	static int base(Store.Role r) {
		return (r.job + 1) * 1000;
	}

	static int[] skill(Store.Role r, int id) {
		for (int[] s : SKILLS)
			if (base(r) + s[0] == id)
				return s;
		return null;
	}

	/** 13057: short points, byte trees; per tree byte level, str name, short points, byte rows, byte cols, byte n, nodes. */
	static Pkt skillTree(Store.Role r) {
		Pkt p = Pkt.of(13057, 0).s(r.skillPoints).b(1);
		int spent = 0;
		for (Integer lv : r.skills.values())
			spent += lv;
		p.b(spent).str("技能").s(spent).b(3).b(3).b(SKILLS.length);
		for (int[] s : SKILLS) {
			int id = base(r) + s[0];
			Integer lv = r.skills.get(id);
			p.b(s[2]).b(s[3]).i(id).str(SKILL_NAMES[r.job][s[1]]).s(s[1]).b(lv == null ? 0 : lv).b(0).b(r.level >= s[5] ? 1 : 0).b(1)
					.i(s[4]);
		}
		return p;
	}

	static boolean handle(Conn c, Pkt p) {
		Store.Role r = c.role;
		if (r == null)
			return false;
		switch (p.type) {
		case 11520: // settings sync (ShopPacket.reset: 15 setting bytes) -> 11521 st 0: the settings the role keeps (st 1 设置错误)
			if (p.data.length < 15) {
				c.send(Pkt.of(11521, 1));
				return true;
			}
			r.settings = java.util.Arrays.copyOf(p.data, 15);
			c.send(Pkt.of(11521, 0).raw(r.settings));
			return true;
		case 13056: // requestSkillTree
			c.send(skillTree(r));
			return true;
		case 13058: // learn(skillId) -> 13059
		case 13062: { // upgrade(skillId) -> 13063
			int id = p.ri();
			int[] s = skill(r, id);
			Integer lv = r.skills.get(id);
			int now = lv == null ? 0 : lv;
			boolean up = p.type == 13062; // statuses of SkillTreeScreen.errorMessages (code - 1): 2 没有学习此技能, 3 此技能已经学习过, 4 没有相应技能,
			int st = s == null ? 4 : up == (lv == null) ? (up ? 2 : 3) // 8 要求技能点不够, 9 要求的玩家等级不够, 10 技能等级已经到达最大等级,
					: r.skillPoints <= 0 ? (up ? 12 : 8) : r.level < s[5] ? 9 : now >= s[4] ? 10 : 0; // 12 技能点不足，技能不能升级
			if (st == 0) {
				r.skills.put(id, now + 1);
				r.skillPoints--;
			}
			c.send(Pkt.of(p.type + 1, st));
			return true;
		}
		case 13060: { // downgrade(skillId) -> 13061
			int id = p.ri();
			Integer lv = r.skills.get(id);
			if (lv == null || lv <= 0) {
				c.send(Pkt.of(13061, 2)); // 没有学习此技能
				return true;
			}
			if (lv == 1)
				r.skills.remove(id);
			else
				r.skills.put(id, lv - 1);
			r.skillPoints++;
			c.send(Pkt.of(13061, 0));
			return true;
		}
		case 13070: { // reset all skill points -> 13071 st 0; 17 没有技能可洗点; 1 no 遗忘河之水 (Shop.WATER), which each reset takes
			int st = r.skills.isEmpty() ? 17 : Craft.owned(r, Shop.WATER) == 0 ? 1 : 0;
			if (st != 0) {
				c.send(Pkt.of(13071, st));
				return true;
			}
			Craft.take(r, Shop.WATER, 1);
			for (Integer lv : r.skills.values())
				r.skillPoints += lv;
			r.skills.clear();
			c.send(Pkt.of(13071, 0));
			return true;
		}
		case 13072: { // skill detail(skillId) -> 13073 (SkillTreeScreen): ..., short cooldown, cast time, channel time (none), ..., short n
			// lines drawn last (需要等级), short n lines drawn above them (none), short n more (none), ...
			int id = p.ri();
			int[] s = skill(r, id);
			if (s == null) {
				c.send(Pkt.of(13073, 1));
				return true;
			}
			Integer lv = r.skills.get(id);
			String name = SKILL_NAMES[r.job][s[1]];
			c.send(Pkt.of(13073, 0).str(name).str(name + (target(s) == 0 ? "：对目标造成伤害" : "：恢复目标生命")).str("").b(0).b(0).str("").b(0).b(lv == null ? 0 : lv).s(0).s(0)
					.s(0).b(0).b(target(s)).b(0).b(0).b(0).s(1).str("需要等级 " + s[5]).s(0).s(0)
					.b(lv == null && r.level >= s[5] ? 1 : 0).b(lv == null ? 0 : lv).b(s[4]).b(1).i(id)); // learnable, level learned, top level, active
			return true;
		}
		case 13076: { // skill state (skillId) -> 13077 st 0: int id, byte level learned, short points left; 1 no such skill (no reader)
			int id = p.ri();
			Integer lv = r.skills.get(id);
			c.send(skill(r, id) == null ? Pkt.of(13077, 1) : Pkt.of(13077, 0).i(id).b(lv == null ? 0 : lv).s(r.skillPoints));
			return true;
		}
		case 13074: { // skill to the shortcut bar (skillId, slot) -> 13075 st; 13312 the slot
			int id = p.ri(), slot = p.rb();
			int[] s = skill(r, id);
			int st = s == null || !r.skills.containsKey(id) ? 1 : slot < 0 || slot >= 24 ? 2 : 0;
			if (st == 0) {
				r.shortcuts.put(slot, new int[] { 0, id });
				c.send(shortcut(Pkt.of(13312), r, slot));
			}
			c.send(Pkt.of(13075, st));
			return true;
		}
		case 13317: { // item to the shortcut bar: (int slot, item id) | (byte slot, item id) -> 13312 and 13318 st 0, or 13318 st 2
			if (p.data.length < 9)   // the 4-byte 13317 of a ranking's prize row is not this
				return false;
			int slot = p.data.length == 12 ? p.ri() : p.rb();
			int k = p.data.length >= 9 ? r.findItem(p.rid()) : -1;
			if (k < 0 || slot < 0 || slot >= 24) {
				c.send(Pkt.of(13318, 2));
				return true;
			}
			r.shortcuts.put(slot, new int[] { 1, Store.oidNumber(r.bag[k].id) });
			c.send(shortcut(Pkt.of(13312), r, slot));
			c.send(Pkt.of(13318, 0));   // the setting's answer: GameControl takes the wait box down
			return true;
		}
		case 4354: // NetSender.reportQuality: the link quality report, nothing to answer
			return true;
		case 11524: // NetSender.prepareScreen (the character panel opens) -> 13569 the attributes it shows (11525 is the daily-guide push)
			c.send(stats(r));
			return true;
		case 10251: { // NetSender.setStatus (equipment page opened) -> 10252 int equipment score
			int score = 0;
			for (Store.Item it : r.equip)
				if (it != null)
					score += score(it);
			c.send(Pkt.of(10252, 0).i(score));
			return true;
		}
		case 22792: // auto-fight settings -> 22793: short n requirements, int vip minutes, int vip expiry, byte vip level
			c.send(Pkt.of(22793, 0).s(0).i(0).i(0).b(0));
			return true;
		case 22794: // auto-fight on -> 22795 st 0 (the client fights by itself)
			r.autoFight = true;
			c.send(Pkt.of(22795, 0));
			return true;
		// rankings: 等级, 财富, 英雄, 恶人, 军衔 (byte rows, byte 3, short start[, byte nation filter: 0 all, else the nation mask])
		// -> +1: byte 0, short total, short, byte 0 (no own row), short n, n x (int rank, int id, str name, int value, byte military
		// rank, byte nation mask, byte trend: 0 same, 1 down, 2 up since the role last looked), byte 1 group: the nation filter, byte 0
		case 12544:
		case 12552:
		case 12558:
		case 12560:
		case 12562: {
			int rows = p.rb();
			p.rb();
			int start = Math.max(0, p.rs());
			int nation = p.more() ? p.rb() : 0;
			java.util.List<Store.Role> all = new java.util.ArrayList<Store.Role>();
			for (Store.Role o : Store.roles.values())
				if (nation == 0 || (1 << o.country & nation) != 0)
					all.add(o);
			final int kind = p.type;
			java.util.Collections.sort(all, new java.util.Comparator<Store.Role>() {
				public int compare(Store.Role a, Store.Role b) {
					return Integer.compare(rankValue(b, kind), rankValue(a, kind));
				}
			});
			int n = Math.max(0, Math.min(all.size() - start, rows > 0 ? rows : 20));
			Pkt a = Pkt.of(p.type + 1, 0).b(0).s(all.size()).s(0).b(0).s(n);
			for (int k = start; k < start + n; k++) {
				Store.Role o = all.get(k);
				Integer was = r.ranks.put(kind * 10000 + o.id, k + 1);
				a.i(k + 1).i(o.id).str(o.name).i(rankValue(o, kind)).b(Service.rank(o)).b(1 << o.country)
						.b(was == null || was == k + 1 ? 0 : was > k + 1 ? 2 : 1);
			}
			a.b(1).b(4).b(0).str("所有国家");
			for (int k = 0; k < 3; k++)
				a.b(1 << k).str(GAME_NATIONS[k]);
			c.send(a.b(nation).b(0));
			return true;
		}
		case 12554: { // corps ranking (RankPanel; rows, 3, short start, byte nation as above) -> 12555: byte 0, short n, short, byte 0
			p.pos = 4;   // (no own row), short n, n x ChatRow; the corps of the nation asked (its leader's)
			int nation = p.more() ? p.rb() : 0;
			java.util.List<Store.Corps> all = new java.util.ArrayList<Store.Corps>();
			for (Store.Corps o : Corps.all)
				if (nation == 0 || Store.roles.get(o.leader) != null && (1 << Store.roles.get(o.leader).country & nation) != 0)
					all.add(o);
			java.util.Collections.sort(all, new java.util.Comparator<Store.Corps>() {
				public int compare(Store.Corps a, Store.Corps b) {
					return a.level != b.level ? b.level - a.level : b.members.size() - a.members.size();
				}
			});
			int n = Math.min(all.size(), 20);
			Pkt a = Pkt.of(12555, 0).b(0).s(n).s(0).b(0).s(n);
			for (int k = 0; k < n; k++) {   // rank, corps id, name, level, members, leader's nation mask, star (2 - alignment)
				Store.Corps o = all.get(k);
				Store.Role lead = Store.roles.get(o.leader);
				a.i(k + 1).id(o.id).str(o.name).s(o.level).i(o.members.size()).b(lead != null ? 1 << lead.country : 0).b(k < 3 ? k : 2);
			}
			c.send(a.b(0).b(0));
			return true;
		}
		case 13568: // attributes -> 13569 (PacketDecoder.readHeader: 154 bytes)
			c.send(stats(r));
			return true;
		}
		return false;
	}

	static final String[] GAME_NATIONS = { "神圣帝国", "自由同盟", "部族联盟" };

	/** The value a ranking orders by: 12544 等级 level, 12552 财富 gold, 12558 英雄 honor, 12560 恶人 players killed (their death
	 *  records), 12562 军衔 honor (shown with the military rank it gives). */
	static int rankValue(Store.Role r, int kind) {
		switch (kind) {
		case 12552:
			return r.gold;
		case 12558:
		case 12562:
			return r.honor;
		case 12560: {
			int n = 0;
			for (Store.Role o : Store.roles.values())
				for (Store.Death d : o.deaths)
					if (d.killer == r.id)
						n += d.count;
			return n;
		}
		}
		return r.level;
	}

	/** A skill's target type (UiHelper.getTargetName): 1 同伴 for the heals (Combat.use: the third skill of each tree), 0 敌人 for the others. */
	static int target(int[] s) {
		return s[1] == 2 ? 1 : 0;
	}

	/** One shortcut slot as 8449 and 13312 carry it: byte type, byte slot, then readFrame (skill) or readLayout (item). */
	static Pkt shortcut(Pkt p, Store.Role r, int slot) {
		int[] e = r.shortcuts.get(slot);
		p.b(e[0]).b(slot);
		if (e[0] == 0) {
			int[] s = skill(r, e[1]);
			Integer lv = r.skills.get(e[1]);
			p.b(1).i(e[1]).b(0).str(SKILL_NAMES[r.job][s[1]]).s(s[1]).b(lv == null ? 0 : lv).b(target(s)).b(Combat.SKILL_RANGE).b(0).b(0).b(0);
			for (int k = 0; k < 10; k++)
				p.s(k == 0 ? e[1] : 0);
			return p.s(Combat.SKILL_RANGE).i(5).i(0).s(0).s(0).b(0);
		}
		Store.Item it = null;
		for (Store.Item x : r.bag)
			if (x != null && Store.oidNumber(x.id) == e[1])
				it = x;
		return p.b(it != null ? 1 : 0).i(it != null ? it.template : 0).id(it != null ? it.id : null).s(it != null ? it.icon : 0)
				.i(0).i(0).i(it != null ? it.count : 0);
	}

	/** 13569: the hero's attribute record as PacketDecoder.readHeader reads it. */
	static Pkt stats(Store.Role r) {
		Pkt p = Pkt.of(13569).s(r.job).s(0).s(r.level).s(0).s(0).s(r.skillPoints);
		p.i(r.maxHp).i(r.maxMp).i(5 + r.level).i(10 + 2 * r.level).i(World.SPEED).i(5).i(5).i(5).i(5);
		for (int k = 0; k < 37; k++) // the six attributes at shorts 4, 10, 16-19 (readHeader's attributes): the class's base, +1 each a level
			p.s(k == 4 || k == 10 || k >= 16 && k <= 19 ? ATTRIBUTES[r.job][k < 16 ? k / 6 : k - 14] + r.level - 1 : 0);
		for (int k = 0; k < 8; k++)
			p.i(0);
		return p;
	}

	/** Base 力量 敏捷 体质 智力 精神 专注 of 战士, 法师, 萨满, 骑士. */
	static final int[][] ATTRIBUTES = { { 9, 5, 8, 2, 3, 3 }, { 2, 4, 4, 9, 7, 4 }, { 4, 4, 5, 6, 7, 4 }, { 7, 4, 9, 3, 4, 3 } };
}
