// Stands in for the game server's reward and event services: claimable rewards (领奖), CD keys, military-rank rewards, the vitality
// wheel (活力), activities and sign-up (活动), and offline battle (离线挂机) with its report at the next entry.
package kingserver;

final class Service {
	/** Rewards a role may claim: id, level needed, template, count, gold. */
	static final int[][] REWARDS = { { 1, 1, 1, 5, 0 }, { 2, 5, 3, 2, 500 }, { 3, 10, 4, 5, 1000 } };
	static final String[] REWARD_NAMES = { "新手礼包", "5级奖励", "10级奖励" };
	/** CD keys the stand-in accepts (each once per role): key, template, count, gold; more with -Dking.cdkey=KEY. */
	static final String[] CDKEYS = { "KING2026", "NEWBIE888", System.getProperty("king.cdkey", "") };
	static final int[][] CDKEY_GIFTS = { { 2, 5, 500 }, { 1, 5, 200 }, { 3, 1, 100 } };
	/** Activities by period (1 weekly, 2 daily, 3 festival): id, period, signup limit. */
	static final int[][] ACTIVITIES = { { 1, 1, 50 }, { 2, 2, 100 }, { 3, 2, 0 } };
	static final String[] ACTIVITY_NAMES = { "军团争霸", "每日答题", "双倍经验" };
	static final String[] ACTIVITY_TEXT = { "每周六晚八点，报名的军团在战场争夺据点。", "每天回答十道题，答对可得经验与金币。",
			"每天中午十二点到一点，打怪经验加倍，无需报名。" };
	static final String[] BOOSTS = { "", "经验加成", "荣誉加成", "攻强魔能加成", "HP加成", "精炼成功率加成" };
	static final int SPIN_COST = 30;
	static final int SIGNUP_LEVEL = 10;  // the level an activity's sign-up asks (15363's condition)

	static final int RANKS = 14;  // GameConfig.rankNames

	static int rankHonor(int rank) {
		return 100 * rank * rank;
	}

	/** The military rank (军衔, GameConfig.rankNames index) a role's honor gives. */
	static int rank(Store.Role r) {
		int rank = 0;
		while (rank + 1 < RANKS && r.honor >= rankHonor(rank + 1))
			rank++;
		return rank;
	}

	static int signed(int activity) {
		int n = 0;
		for (Store.Role o : Store.roles.values())
			if (o.signups.contains(activity))
				n++;
		return n;
	}

	static int[] activity(int id) {
		for (int[] a : ACTIVITIES)
			if (a[0] == id)
				return a;
		return null;
	}

	/** Gives a template, count and gold; false when the bag has no room. */
	static boolean gift(Store.Role r, int template, int count, int gold) {
		if (Bag.free(r.bag) < 0)
			return false;
		Store.Item it = Store.newItem(template);
		it.count = count;
		Bag.give(r, it);
		if (gold > 0) {
			r.gold += gold;
			r.conn.send(Bag.money(r, 4, gold));
		}
		return true;
	}

	/** 21779 at entry: the offline battle that ran since the role left; at least 15 minutes shows the gains, a shorter one is called
	 *  off (minutes 1: 离线挂机时间未满15分钟) and its crystal given back. */
	static final java.util.Set<Integer> reported = new java.util.HashSet<Integer>(); // roles shown a result at this entry (no task offer over it)

	static void report(Conn c, Store.Role r) {
		if (r.offlineSince == 0)
			return;
		reported.add(r.id);
		int minutes = (int) Math.min((System.currentTimeMillis() - r.offlineSince) / 60000, r.offlineHours * 60L);
		r.offlineSince = 0;
		r.offlineHours = 0;
		if (minutes < 15) {
			r.crystal += r.offlineCost;
			c.send(Pkt.of(21779, 0).i(1));
			return;
		}
		int exp = minutes * r.level * 2, gold = minutes * 2;
		r.exp += exp;
		r.gold += gold;
		c.send(Pkt.of(21779, 0).i(minutes).i(exp).i(gold).i(r.offlineCost).i(0).i(0));
	}

	static boolean handle(Conn c, Pkt p) {
		Store.Role r = c.role;
		if (r == null)
			return false;
		switch (p.type) {
		case 13584: { // military rank (军衔) -> 13585 st 0: byte rank, int honor, int honor for the next, byte level needed, str
			int rank = 0;
			while (rank + 1 < RANKS && r.honor >= rankHonor(rank + 1))
				rank++;
			boolean top = rank + 1 >= RANKS;
			c.send(Pkt.of(13585, 0).b(rank).i(r.honor).i(top ? rankHonor(rank) : rankHonor(rank + 1)).b(top ? r.level : 5 * (rank + 1))
					.str(top ? "已是最高军衔" : "荣誉达到" + rankHonor(rank + 1) + "、等级达到" + 5 * (rank + 1) + "级可晋升下一军衔"));
			return true;
		}
		case 19464: { // rewards list (RechargeScreen4) -> 19465: byte n, n x (int id, str title, str text, byte claimed)
			Pkt a = Pkt.of(19465, 0).b(REWARDS.length);
			for (int k = 0; k < REWARDS.length; k++) {
				int[] w = REWARDS[k];
				Shop.Ware it = Shop.ware(w[2]);
				a.i(w[0]).str(REWARD_NAMES[k]).str("等级达到" + w[1] + "级可领取：" + it.name + "×" + w[3] + (w[4] > 0 ? "，金币" + w[4] : ""))
						.b(r.claimed.contains(w[0]) ? 1 : 0);
			}
			c.send(a);
			return true;
		}
		case 13586: // military-rank rewards -> 13587: byte n, n x str
			c.send(Pkt.of(13587, 0).b(3).str("金币100").str("金币300，小还魂丹×5").str("金币1000，回城卷轴×5"));
			return true;
		case 19466: { // (int id) claim a reward (RewardDetailPanel) -> 19467 st
			int id = p.ri(), k = -1;
			for (int i = 0; i < REWARDS.length; i++)
				if (REWARDS[i][0] == id)
					k = i;
			int st = k < 0 ? 5 : r.claimed.contains(id) || r.level < REWARDS[k][1] ? 2 : Bag.free(r.bag) < 0 ? 3 : 0;
			if (st == 0) {
				gift(r, REWARDS[k][2], REWARDS[k][3], REWARDS[k][4]);
				r.claimed.add(id);
			}
			c.send(Pkt.of(19467, st));
			return true;
		}
		case 19468: { // CD key (str) -> 19469 st: 0 done, 2 invalid or used, 3 bag full
			String key = p.rstr().toUpperCase();
			int k = -1;
			for (int i = 0; i < CDKEYS.length; i++)
				if (CDKEYS[i].length() > 0 && CDKEYS[i].equalsIgnoreCase(key))
					k = i;
			int st = k < 0 || r.cdkeys.contains(key) ? 2 : Bag.free(r.bag) < 0 ? 3 : 0;
			if (st == 0) {
				gift(r, CDKEY_GIFTS[k][0], CDKEY_GIFTS[k][1], CDKEY_GIFTS[k][2]);
				r.cdkeys.add(key);
			}
			c.send(Pkt.of(19469, st));
			return true;
		}
		case 23042: { // the daily guide (推荐) -> 23043: byte reward to claim, byte n tasks to accept (int, str), byte vitality to
			boolean claim = false;  // spend, byte n activities (int, str), byte n instances (int, str, int), byte n battlefields (short, str)
			for (int[] w : REWARDS)
				claim |= r.level >= w[1] && !r.claimed.contains(w[0]);
			Pkt a = Pkt.of(23043, 0).b(claim ? 1 : 0);
			int n = 0;
			for (int k = 0; k < Tasks.TASKS.length; k++)
				if (Tasks.state(r, k) == 1)
					n++;
			a.b(n);
			for (int k = 0; k < Tasks.TASKS.length; k++)
				if (Tasks.state(r, k) == 1)
					a.i(Tasks.TASKS[k][0]).str(Tasks.TEXT[k][0]);
			a.b(r.vitality >= SPIN_COST ? 1 : 0);
			n = 0;                  // ActivityGuideScreen reads the activities (TaskLabel 5: 15362 asks one), the instances (3: CopyScreen asks
			for (int[] k : ACTIVITIES)  // 17161 by id; an int more), then the battlefields (4: the queue by its short group)
				if (k[1] == 2)
					n++;
			a.b(n);
			for (int k = 0; k < ACTIVITIES.length; k++)
				if (ACTIVITIES[k][1] == 2)
					a.i(ACTIVITIES[k][0]).str(ACTIVITY_NAMES[k]);
			n = 0;
			for (Object[] k : Events.COPIES)
				if (r.level >= Events.num(k, 2))
					n++;
			a.b(n);
			for (Object[] k : Events.COPIES)
				if (r.level >= Events.num(k, 2))
					a.i(Events.num(k, 0)).str((String) k[3]).i(Events.num(k, 2));
			n = 0;
			for (int[] f : Events.FIELDS)
				if (r.level >= f[2] && r.level <= f[3])
					n++;
			a.b(n);
			for (int k = 0; k < Events.FIELDS.length; k++)
				if (r.level >= Events.FIELDS[k][2] && r.level <= Events.FIELDS[k][3])
					a.s(Combat.inBattle(r) != null && Combat.inBattle(r).field == k ? -1 : Events.FIELDS[k][0]).str(Events.FIELD_NAMES[k]);   // -1: 退出战场
			c.send(a);
			return true;
		}
		case 21504: // vitality (ActivityChecker) -> 21505: int points, short spin cost, int seconds until the next query
		case 21512: // the exchange screen opens -> 21505 the same
			c.send(Pkt.of(21505, 0).i(r.vitality).s(SPIN_COST).i(0));
			return true;
		case 21506: { // spin the wheel -> 21507 st 0: int points left, short effect (1..5); 2 not enough
			if (r.vitality < SPIN_COST) {
				c.send(Pkt.of(21507, 2));
				return true;
			}
			r.vitality -= SPIN_COST;
			r.boost = 1 + Craft.rnd.nextInt(5);
			r.boostUntil = System.currentTimeMillis() + 24 * 3600000L;
			c.send(Pkt.of(21507, 0).i(r.vitality).s(r.boost));
			return true;
		}
		case 21768: { // vitality info -> 21769 st 0: short, short, (str, int minutes) x 2, (str, str) x 2
			long left = r.boostUntil - System.currentTimeMillis();
			String b = left > 0 ? BOOSTS[r.boost] : "";
			c.send(Pkt.of(21769, 0).s(r.vitality).s(SPIN_COST).str(b).i(left > 0 ? (int) (left / 60000) : 0).str("").i(0)
					.str("当前活力" + r.vitality).str("，每次兑换消耗" + SPIN_COST).str("").str(""));
			return true;
		}
		case 15360: { // activities of a period (1 weekly, 2 daily, 3 festival) -> 15361 st 0: short n, n x (int id, str, byte, byte)
			int period = p.ri(), n = 0;
			for (int[] a : ACTIVITIES)
				if (a[1] == period)
					n++;
			Pkt a = Pkt.of(15361, 0).s(n);
			for (int k = 0; k < ACTIVITIES.length; k++)
				if (ACTIVITIES[k][1] == period)
					a.i(ACTIVITIES[k][0]).str(ACTIVITY_NAMES[k]).b(1).b(period);
			c.send(a);
			return true;
		}
		case 15362: // one activity (id) -> 15363 st 0: SignUpPanel.create's record; 1 unknown
		case 23297: { // (the list's NoticeItem asks under this number)
			int id = p.ri();
			int[] a = activity(id);
			if (a == null) {
				c.send(Pkt.of(15363, 1));
				return true;
			}
			int k = id - 1;
			java.util.Calendar now = java.util.Calendar.getInstance();
			c.send(Pkt.of(15363, 0).i(id).str(ACTIVITY_NAMES[k]).b(0).str(ACTIVITY_TEXT[k]).s(0).b(0).b(0).s(1).b(0).b(0)
					.b(a[2] > 0 ? 1 : 0).i(signed(id)).i(a[2]).s(now.get(java.util.Calendar.YEAR)).b(now.get(java.util.Calendar.MONTH) + 1)
					.b(now.get(java.util.Calendar.DAY_OF_MONTH)).s(now.get(java.util.Calendar.YEAR)).b(12).b(31)
					.str(a[2] > 0 ? "等级" + SIGNUP_LEVEL + "级以上" : "无").b(0));
			return true;
		}
		case 15364: { // sign up (id) -> 15365 st: 0 done, 1 no such, 2 already, 3 no sign-up, 4 full
			int id = p.ri();
			int[] a = activity(id);
			int st = a == null ? 1 : r.signups.contains(id) ? 2 : a[2] == 0 ? 3 : signed(id) >= a[2] ? 4 : 0;
			if (st == 0 && r.level < SIGNUP_LEVEL) {  // the 15365 handler has no status for it: the system notice (17416 kind 1) says why
				c.send(Pkt.of(17416).b(1).s(0).str("等级不足，报名需要等级" + SIGNUP_LEVEL + "级以上"));
				return true;
			}
			if (st == 0)
				r.signups.add(id);
			c.send(Pkt.of(15365, st));
			return true;
		}
		case 21774: { // offline battle (mode 1 the cost of the hours set, 2 start; hours 1-8, slots, level cap, flags) -> 21775 st:
			int mode = p.rb(), hours = p.ri(); //   byte mode, int cost (OfflineBattleScreen shows it); 4 not enough crystal
			int cost = 2 * hours;
			if (hours < 1 || hours > 8) {
				c.send(Pkt.of(21775, 1).b(mode).i(0).str("时间须为1到8小时"));
				return true;
			}
			if (r.mapId != Main.MAP_ID) {
				c.send(Pkt.of(21775, 1).b(mode).i(0).str("只能在城镇中开启"));
				return true;
			}
			if (r.crystal < cost) {
				c.send(Pkt.of(21775, 4).b(mode).i(cost));
				return true;
			}
			if (mode != 2) {                      // only the cost: the confirmation (mode 2) waits for 开始战斗
				c.send(Pkt.of(21775, 0).b(mode).i(cost));
				return true;
			}
			r.offlineHours = hours;
			r.offlineCost = cost;
			r.offlineOffered = System.currentTimeMillis();
			c.send(Pkt.of(21775, 0).b(2).i(cost));
			return true;
		}
		case 22796: // confirmed (clearSession; also the auto-fight stop): an asked offline battle starts, the role leaves: the link
			r.autoFight = false;
			if (r.offlineHours > 0 && r.offlineSince == 0 && System.currentTimeMillis() - r.offlineOffered < 120000) { //  is closed
				r.crystal -= r.offlineCost;
				r.offlineSince = System.currentTimeMillis();
				Main.log("offline battle of role " + r.id + " for " + r.offlineHours + " h: the link closes");
				try {
					c.socket.close();
				} catch (java.io.IOException e) {
					Main.log("close: " + e);
				}
			}
			return true;
		case 21778: // not confirmed: forget it
			r.offlineHours = 0;
			return true;
		}
		return false;
	}
}
