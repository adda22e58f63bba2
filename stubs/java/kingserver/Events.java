// Stands in for the game server's event services: referral gifts and invitation SMS, instances (副本: one, on the second map) and the teleport offer,
// battlefields (none run), death records (nobody dies without combat), and the guide a role meets on entering (newbie hints, daily guide).
package kingserver;

final class Events {
	/** Instances: id, map, level needed, name, text, boss, boss level, the boss's drops (templates). */
	static final Object[][] COPIES = { { 1, Main.MAP2_ID, 1, "城外狼穴", "城外的狼群盘踞在洞穴中，狼王十分凶猛，建议组队前往。", "狼王", 5,
			new int[] { 21, 31, 4 } } };

	/** Battlefields: id, players (both sides), level range. Queues are kept; no battle runs (it needs the combat service). */
	static final int[][] FIELDS = { { 1, 20, 10, 60 } };
	static final String[] FIELD_NAMES = { "城外争夺战" };
	static final java.util.List<Store.Role>[] queues = newQueues();

	@SuppressWarnings("unchecked")
	static java.util.List<Store.Role>[] newQueues() {
		java.util.List<Store.Role>[] q = new java.util.List[FIELDS.length];
		for (int k = 0; k < q.length; k++)
			q[k] = new java.util.ArrayList<Store.Role>();
		return q;
	}

	/** Referral gifts: id, template, count, people needed. */
	static final int[][] REFERRAL = { { 1, 1, 10, 1 }, { 2, 4, 10, 3 }, { 3, 5, 5, 5 } };

	/** Who registered with a phone number the role invited (the invitation SMS asks to use it as the account name). */
	static int recommended(Store.Role r) {
		int n = 0;
		for (String phone : r.invited)
			if (Store.accounts.containsKey(phone))
				n++;
		return n;
	}

	static Object[] copy(int id) {
		for (Object[] k : COPIES)
			if (num(k, 0) == id)
				return k;
		return null;
	}

	static int num(Object[] k, int i) {
		return ((Integer) k[i]).intValue();
	}

	static final int EXTEND_COST = 10;  // crystal to keep a death record 24 hours more

	/** The guide a role meets on entering (Tasks 9992): a new role (level 1, no task handed in) gets the newbie hints: a timed hint (23296 kind 1: HudOverlay.drawCursorFor shows it
	 *  on the map, channel 400, not over its panels),
	 *  a pointer at the village chief (23298, cleared by 23297/23299 once a task is accepted) and the cards that explain the bag and the
	 *  quest log when they open (23040: conditions map 0 = any, screen 402 / 406; action 7 a label; 23041 clears them after the first
	 *  task is handed in). Any other role (one that levelled by fighting is no longer new) gets the daily guide (11525 opens 推荐) on its
	 *  first entry of the day. */
	static final java.util.Map<Integer, Integer> guided = new java.util.HashMap<Integer, Integer>();

	/** Roles that entered (9992) and wait for their map screen: the client makes its hint and card panels (GameControl.reload) with
	 *  the map scene, which says so by its first requests (22796 among them, Tasks sees it pass), and drops what comes before. */
	static final java.util.Set<Integer> awaiting = java.util.Collections.synchronizedSet(new java.util.HashSet<Integer>());

	static void enter(Store.Role r) {
		awaiting.add(r.id);
	}

	static void guide(Store.Role r) {
		if (r.doneTasks.isEmpty() && r.level <= 1) {
			World.Npc chief = null;
			for (World.Npc n : World.npcs)
				if (n.service == World.SERVICE_TASK)
					chief = n;
			if (r.tasks.isEmpty()) {
				r.conn.send(Pkt.of(23296).b(1).b(4).str("欢迎来到君王！去找" + chief.name + "接受第一个任务吧").s(300));
				r.conn.send(Pkt.of(23298).i(chief.template).b(1).str(chief.name).b(3));
			}
			r.conn.send(Pkt.of(23040).b(2).b(2).i(0).i(402).b(0).b(1).b(7).i(2).i(4).str("这是你的背包：选中装备后点“装备”即可穿上").i(0)
					.b(2).i(0).i(406).b(0).b(1).b(7).i(2).i(4).str("这里列出已接的任务：完成后回到" + chief.name + "处交付").i(0));
			return;
		}
		int today = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_YEAR);
		Integer last = guided.put(r.id, today);
		if (last == null || last != today)
			r.conn.send(Pkt.of(11525));
	}

	/** The newbie hints follow the first task: accepted -> the hint and the pointer go; handed in -> the cards go. */
	static void taskChanged(Store.Role r) {
		if (r.doneTasks.size() == 1 && r.tasks.isEmpty())
			r.conn.send(Pkt.of(23041));
		else if (r.doneTasks.isEmpty() && r.tasks.size() == 1) {
			r.conn.send(Pkt.of(23297));
			r.conn.send(Pkt.of(23299));
		}
	}

	static boolean handle(Conn c, Pkt p) {
		Store.Role r = c.role;
		if (r == null)
			return false;
		switch (p.type) {
		case 24064: { // referral gifts -> 24065 st 0: str text, short recommended, short n, n x (int id, int param, short icon,
			int n = recommended(r); //   short count, byte 0 claimable / 1 not yet / 2 claimed, str name, short people needed)
			Pkt a = Pkt.of(24065, 0).str("推荐好友注册君王，达到人数即可领取礼包。已推荐" + n + "人。").s(n).s(REFERRAL.length);
			for (int[] g : REFERRAL) {
				Shop.Ware w = Shop.ware(g[1]);
				a.i(g[0]).i(g[0]).s(w.icon).s(g[2]).b(r.claimed.contains(200 + g[0]) ? 2 : n >= g[3] ? 0 : 1).str(w.name + "×" + g[2])
						.s(g[3]);
			}
			c.send(a);
			return true;
		}
		case 24066: { // invite by SMS (phone) -> 24067 st 0: the SMS text; 1 why not
			String phone = p.rstr();
			boolean ok = phone.length() == 11 && phone.charAt(0) == '1';
			for (int k = 0; ok && k < phone.length(); k++)
				ok = Character.isDigit(phone.charAt(k));
			if (!ok) {
				c.send(Pkt.of(24067, 1).str("手机号码不正确"));
				return true;
			}
			if (!r.invited.contains(phone))
				r.invited.add(phone);
			c.send(Pkt.of(24067, 0).str("我在玩《君王》，快来一起征战吧！注册时用本手机号做帐号即可。推荐人：" + r.name));
			return true;
		}
		case 24068: { // claim a referral gift (id) -> 24069 st 0; 1 str why not
			int id = p.ri();
			int[] g = null;
			for (int[] x : REFERRAL)
				if (x[0] == id)
					g = x;
			String why = g == null ? "礼包不存在" : r.claimed.contains(200 + id) ? "您已经领取该礼包" : recommended(r) < g[3]
					? "推荐人数不足" : !Service.gift(r, g[1], g[2], 0) ? "背包已满" : null;
			if (why != null) {
				c.send(Pkt.of(24069, 1).str(why));
				return true;
			}
			r.claimed.add(200 + id);
			c.send(Pkt.of(24069, 0));
			return true;
		}
		case 17159: { // instance list -> 17160 st 0: short n fit for the level, (int, str), short n all, (int, str)
			int fit = 0;
			for (Object[] k : COPIES)
				if (r.level >= num(k, 2))
					fit++;
			Pkt a = Pkt.of(17160, 0).s(fit);
			for (Object[] k : COPIES)
				if (r.level >= num(k, 2))
					a.i(num(k, 0)).str((String) k[3]);
			a.s(COPIES.length);
			for (Object[] k : COPIES)
				a.i(num(k, 0)).str((String) k[3]);
			c.send(a);
			return true;
		}
		case 17163: { // an instance's boss drops (id) -> 17164 st 0: str, str title, short n, n x (int template, str, short icon, byte quality)
			Object[] k = copy(p.ri());
			if (k == null) {
				c.send(Pkt.of(17164, 1));
				return true;
			}
			int[] drops = (int[]) k[7];
			Pkt a = Pkt.of(17164, 0).str((String) k[5]).str((String) k[5] + "可能掉落：").s(drops.length);
			for (int t : drops) {
				Shop.Ware w = Shop.ware(t);
				a.i(t).str(w.name).s(w.icon).b(w.tier);
			}
			c.send(a);
			return true;
		}
		case 17164: { // 攻击 on a player one may not attack (MapScene.selectTarget: player id; not the answer 17164 above) -> 17165 st 0:
			Store.Role o = Store.roles.get(p.ri()); //   int the instance he is in (CopyScreen); 1 he is in none, and 23820 why
			Object[] k = null;
			for (Object[] x : COPIES)
				if (o != null && num(x, 1) == o.mapId)
					k = x;
			if (k == null) {
				c.send(Pkt.of(17165, 1));
				c.send(Pkt.of(23820, 0).str("无法攻击该玩家"));   // 17165 st 1 takes no wait down: the notice does
				return true;
			}
			c.send(Pkt.of(17165, 0).i(num(k, 0)));
			return true;
		}
		case 11106: { // one of the drops (group, template) -> 11107 its detail
			p.ri();
			Shop.Ware w = Shop.ware(p.ri());
			c.send(w == null ? Pkt.of(11107, 1) : Info.full(Pkt.of(11107, 0), Craft.ware(w.template)));
			return true;
		}
		// death records (page size, order, short start) -> 16129 st 0: short start, short, short n, n x (int id, str killer, byte country
		// mask, byte items lost, byte 1 active / 0 expired); () the extension terms (ListItem 延长时间) -> 16151 st 0: int seconds, int crystal
		case 16128: {
			if (p.data.length == 0) {
				c.send(Pkt.of(16151, 0).i(24 * 3600).i(EXTEND_COST));
				return true;
			}
			long now = System.currentTimeMillis();
			Pkt a = Pkt.of(16129, 0).s(0).s(0).s(r.deaths.size());
			for (Store.Death d : r.deaths) {
				Store.Role k = Store.roles.get(d.killer);
				a.i(d.id).str(k == null ? "" : k.name).b(k == null ? 0xf : 1 << k.country).b(0).b(d.until > now ? 1 : 0); // the nation as a mask, as 8195's
			}
			c.send(a);
			return true;
		}
		case 16130: // one record (id) -> 16131 st 0: DeathRecord.create; 1 none
		case 16132: // delete (id) -> 16133 st 0; 1 none
		case 16134: { // extend (id) -> 16135 st 0: int id (the client reads it again); 1 none, 2 not enough crystal
			int id = p.ri();
			Store.Death d = null;
			for (Store.Death x : r.deaths)
				if (x.id == id)
					d = x;
			if (d == null) {
				c.send(Pkt.of(p.type + 1, 1));
				return true;
			}
			long now = System.currentTimeMillis();
			if (p.type == 16132) {
				r.deaths.remove(d);
				c.send(Pkt.of(16133, 0));
			} else if (p.type == 16134) {
				if (r.crystal < EXTEND_COST) {
					c.send(Pkt.of(16135, 2));
					return true;
				}
				r.crystal -= EXTEND_COST;
				c.send(Bag.money(r, 3, -EXTEND_COST));
				d.until = Math.max(d.until, now) + 24 * 3600000L;
				c.send(Pkt.of(16135, 0).i(d.id));
			} else {
				Store.Role k = Store.roles.get(d.killer);
				java.util.Calendar t = java.util.Calendar.getInstance();
				t.setTimeInMillis(d.when);
				c.send(Pkt.of(16131, 0).i(d.id).str(k == null ? "" : k.name).s(k == null ? 0 : k.level).b(0).b(k == null ? 0xf : 1 << k.country)
						.str(d.place).s(0).b(t.get(java.util.Calendar.MONTH) + 1).b(t.get(java.util.Calendar.DAY_OF_MONTH)).s(d.count)
						.i((int) Math.max(0, (d.until - now) / 1000)).b(0));
			}
			return true;
		}
		case 17154: // reset instances -> 17155: 1 when a team member who is not its leader asks; nothing else to reset
			c.send(Pkt.of(17155, r.team != null && r.team.leader != r.id ? 1 : 0));
			return true;
		case 17161: { // one instance (id) -> 17162 st 0: str name, str text, int map, short x, short y, byte too low, short n bosses
			Object[] k = copy(p.ri());
			if (k == null) {
				c.send(Pkt.of(17162, 1));
				return true;
			}
			c.lastCopy = num(k, 0);
			c.send(Pkt.of(17162, 0).str((String) k[3]).str((String) k[4]).i(num(k, 1)).s(Main.START_X).s(Main.START_Y)
					.b(r.level < num(k, 2) ? 1 : 0).s(1).i(num(k, 0)).str((String) k[5]).s(num(k, 6)));
			return true;
		}
		case 20484: { // teleport offer -> 20485 st (type), int id, str question: the instance or map last looked at, else 新手村
			Object[] k = copy(c.lastCopy);
			int map = k != null ? num(k, 1) : Main.fieldOf(c.lastMap) >= 0 ? c.lastMap : Main.MAP_ID;
			c.send(Pkt.of(20485, 0).i(map).str("是否传送到" + (k != null ? (String) k[3] : Main.mapName(map)) + "？"));
			return true;
		}
		case 20486: { // the confirmed teleport (type, id, flag, map, b, c) -> 20487 st 0, and the hero enters that map at its start
			p.rb();
			int id = p.ri();
			p.rb();
			int map = p.ri();
			if (Main.fieldOf(map) < 0)
				map = Main.fieldOf(id) >= 0 ? id : Main.MAP_ID;
			Object[] k = copy(c.lastCopy);
			if (k != null && num(k, 1) == map && r.level < num(k, 2)) {
				c.send(Pkt.of(20487, 1).str("等级不足，无法进入" + k[3]));
				return true;
			}
			c.send(Pkt.of(20487, 0));
			c.lastCopy = 0;
			World.move(r, map, Main.START_X, Main.START_Y);
			return true;
		}
		case 23565: { // (npc, group) the battlefields (BattlefieldScreen) -> 23553 st 0: byte n, n x (str, byte id, short max, short
			if (p.data.length == 9) { //   min level, short max level); () leave the queue -> 23566 str
				Pkt a = Pkt.of(23553, 0).b(FIELDS.length);
				for (int k = 0; k < FIELDS.length; k++)
					a.str(FIELD_NAMES[k]).b(FIELDS[k][0]).s(FIELDS[k][1]).s(FIELDS[k][2]).s(FIELDS[k][3]);
				c.send(a);
				return true;
			}
			boolean was = false;
			for (java.util.List<Store.Role> q : queues)
				was |= q.remove(r);
			c.send(Pkt.of(23566, 0).str(was ? "已退出排队" : "你不在排队中"));
			return true;
		}
		case 23552: { // queue for one (npc, id) -> 23566 str: the queue, or why not
			p.rid();
			int id = p.rb(), k = -1;
			for (int i = 0; i < FIELDS.length; i++)
				if (FIELDS[i][0] == id)
					k = i;
			String why = k < 0 ? "没有这个战场" : r.level < FIELDS[k][2] || r.level > FIELDS[k][3]
					? "等级" + FIELDS[k][2] + "到" + FIELDS[k][3] + "级才能进入" + FIELD_NAMES[k] : null;
			for (java.util.List<Store.Role> q : queues)
				if (why == null && q.contains(r))
					why = "你已在排队中";
			if (why == null) {
				java.util.List<Store.Role> q = queues[k];
				q.add(r);
				int n = 0;
				for (Store.Role o : q)
					if (o.conn != null)
						n++;
				why = "已加入" + FIELD_NAMES[k] + "排队，当前" + n + "人，每方满" + Combat.BATTLE_SIDE + "人开战";
			}
			c.send(Pkt.of(23566, 0).str(why));
			return true;
		}
		}
		return false;
	}
}
