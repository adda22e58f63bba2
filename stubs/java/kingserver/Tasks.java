// Stands in for the game server's quest service: the tasks an NPC offers, accepting, abandoning and handing in, the quest log, and the
// quest marks over task NPCs.
package kingserver;

final class Tasks {
	/** A task: id, giver NPC number, needed item template (0: none), exp and gold rewards. */
	static final int[][] TASKS = { { 201, 4, 0, 100, 50 }, { 202, 4, 1, 200, 100 } };
	/** The reward a task lets one choose (可选择一件下列物品): item templates, one given at the hand-in. */
	static final int[][] CHOICES = { {}, { 11, 12 } };
	static final String[][] TEXT = { { "村长的问候", "去见见村长，听听他的嘱咐。", "与村长交谈" },
			{ "备好伤药", "去杂货商人那里买一瓶小还魂丹交给村长。", "交给村长小还魂丹 1 个" } };

	/** NPC talks (调查): id, NPC template, title, nodes {id, text, {answer, option, next node (0 ends)...}}, rewards {answer, template,
	 *  count}. A talk is had once. */
	static final Object[][] TALKS = { { 1, 4, "村中传闻", new Object[][] {
			{ 1, "村长：最近城外狼群出没，伤了不少村民。你愿意帮忙吗？", new Object[] { 11, "愿意", 2, 12, "不愿意", 0 } },
			{ 2, "村长：狼王藏在城外狼穴里。出发前你需要些什么？", new Object[] { 21, "给我些伤药", 0, 22, "给我一张回城卷轴", 0 } } },
			new int[][] { { 21, 1, 3 }, { 22, 3, 1 } } } };

	static Object[] talk(int id) {
		for (Object[] t : TALKS)
			if (((Integer) t[0]).intValue() == id)
				return t;
		return null;
	}

	static int find(int id) {
		for (int k = 0; k < TASKS.length; k++)
			if (TASKS[k][0] == id)
				return k;
		return -1;
	}

	/** 0 can hand in, 1 can accept, 2 accepted but not done, -1 finished. */
	static int state(Store.Role r, int k) {
		int id = TASKS[k][0];
		if (r.doneTasks.contains(id))
			return -1;
		if (!r.tasks.contains(id))
			return 1;
		return done(r, k) ? 0 : 2;
	}

	static boolean done(Store.Role r, int k) {
		return TASKS[k][2] == 0 || itemIndex(r, TASKS[k][2]) >= 0;
	}

	static int itemIndex(Store.Role r, int template) {
		for (int i = 0; i < r.bag.length; i++)
			if (r.bag[i] != null && r.bag[i].template == template)
				return i;
		return -1;
	}

	/** The quest mark over an NPC (World.flags bits 28-31): 1 a task to hand in, 7 one to accept or under way, 0 none. */
	static int mark(Store.Role r, int npc) {
		int m = 0;
		for (int k = 0; k < TASKS.length; k++)
			if (TASKS[k][1] == npc && state(r, k) == 0)
				return 1;
			else if (TASKS[k][1] == npc && state(r, k) > 0)
				m = 7;
		return m;
	}

	/** The task NPCs' flags again after a task changed (their quest marks). */
	static void remark(Store.Role r) {
		Events.taskChanged(r);
		for (World.Npc n : World.npcs)
			if (n.kind == 0 && n.service == World.SERVICE_TASK)
				r.conn.send(Pkt.of(-28660).id(n.oid()).i(World.flags(r, n)));
	}

	/** 9993: a task offered (UiHelper.readQuest: id, name, short, text, goal (任务目标: the item wanted), 任务回复人, goals, fails). */
	static Pkt offer(int k) {
		return rewards(Pkt.of(9993, 0).i(TASKS[k][0]).str(TEXT[k][0]).s(0).str(TEXT[k][1]).str(TEXT[k][2]).str(giver(k)).b(0).b(0), k);
	}

	/** The name of the NPC a task is handed in to (任务回复人). */
	static String giver(int k) {
		for (World.Npc g : World.npcs)
			if (g.template == TASKS[k][1] && g.kind == 0)
				return g.name;
		return "";
	}

	static Pkt rewards(Pkt p, int k) {
		p.i(TASKS[k][3]).i(TASKS[k][4]).i(0).i(0).i(0).i(0);
		p.b(0).b(CHOICES[k].length);                // reward items; the reward choice (the item wanted is in the goal)
		for (int t : CHOICES[k]) {
			Shop.Ware w = Shop.ware(t);
			p.id(w.oid()).s(w.icon).b(0).str(w.name).s(1).b(w.tier);
		}
		return p;
	}

	static boolean handle(Conn c, Pkt p) {
		Store.Role r = c.role;
		if (r == null)
			return false;
		if (p.type == 22796 && Events.awaiting.remove(r.id))   // the map screen is up (Service answers 22796): the guide
			Events.guide(r);
		switch (p.type) {
		case 9984: { // the tasks of an NPC (templateId) -> 9985 st 0: short n, n x (int id, byte stage, str name, short level, short type);
			// stage (MenuItem2.group and .stage): 0 done, to hand in (完成, the hand-in mark), 1 to accept or under way, 2 failed
			int npc = p.ri();
			int n = 0;
			for (int k = 0; k < TASKS.length; k++)
				if (TASKS[k][1] == npc && state(r, k) >= 0)
					n++;
			Pkt a = Pkt.of(9985, 0).s(n);
			for (int k = 0; k < TASKS.length; k++)
				if (TASKS[k][1] == npc && state(r, k) >= 0)
					a.i(TASKS[k][0]).b(state(r, k) == 0 ? 0 : 1).str(TEXT[k][0]).s(1).s(0);
			c.send(a);
			return true;
		}
		case 13828: { // an NPC's dialog entries (templateId) -> 13829 st 0: byte n, n x (int id, str): the talks not yet had
			int npc = p.ri(), n = 0;
			for (Object[] t : TALKS)
				if (((Integer) t[1]).intValue() == npc && !r.claimed.contains(300 + ((Integer) t[0]).intValue()))
					n++;
			Pkt a = Pkt.of(13829, 0).b(n);
			for (Object[] t : TALKS)
				if (((Integer) t[1]).intValue() == npc && !r.claimed.contains(300 + ((Integer) t[0]).intValue()))
					a.i(((Integer) t[0]).intValue()).str((String) t[2]);
			c.send(a);
			return true;
		}
		case 13824: { // a talk (调查) entry (id) -> 13825 st 0: byte n nodes, n x (int id, str text, byte type, byte k, k x (int answer,
			Object[] t = talk(p.ri()); //   str, int next node))
			if (t == null) {
				c.send(Pkt.of(13825, 1));
				return true;
			}
			Object[][] nodes = (Object[][]) t[3];
			Pkt a = Pkt.of(13825, 0).b(nodes.length);
			for (Object[] nd : nodes) {
				Object[] opts = (Object[]) nd[2];
				a.i(((Integer) nd[0]).intValue()).str((String) nd[1]).b(0).b(opts.length / 3);
				for (int k = 0; k < opts.length; k += 3)
					a.i(((Integer) opts[k]).intValue()).str((String) opts[k + 1]).i(((Integer) opts[k + 2]).intValue());
			}
			c.send(a);
			return true;
		}
		case 13826: { // the last answer (talker, talk id, answer) -> 13827 st: 0 done (its reward), 1 bag full, 3 cancelled, 4 wrong talk
			p.rid();
			Object[] t = talk(p.ri());
			int answer = p.ri();
			if (t == null || r.claimed.contains(300 + ((Integer) t[0]).intValue())) {
				c.send(Pkt.of(13827, 4));
				return true;
			}
			int[][] rewards = (int[][]) t[4];
			int[] w = null;
			for (int[] x : rewards)
				if (x[0] == answer)
					w = x;
			if (w == null) {
				c.send(Pkt.of(13827, 3));
				return true;
			}
			if (!Service.gift(r, w[1], w[2], 0)) {
				c.send(Pkt.of(13827, 1));
				return true;
			}
			r.claimed.add(300 + ((Integer) t[0]).intValue());
			c.send(Pkt.of(13827, 0));
			return true;
		}
		case 13830: { // an NPC's greeting (templateId) -> 13831 st 0: str
			int npc = p.ri();
			String name = "";
			for (World.Npc n : World.npcs)
				if (n.template == npc && n.kind == 0)
					name = n.name;
			c.send(Pkt.of(13831, 0).str(name + "：你好，旅行者。"));
			return true;
		}
		case 9994: { // task detail (taskId) -> 9995 st 0: int id, str name, byte 0, str text, str 任务回复人, rewards, reward choice (TaskPanel:
			int k = find(p.ri());  // 提交 / 放弃); a task not yet taken is offered instead (9993, TaskAcceptPanel: 接受)
			if (k < 0) {
				c.send(Pkt.of(9995, 1));
				return true;
			}
			if (state(r, k) == 1) {
				c.send(offer(k));
				return true;
			}
			c.send(rewards(Pkt.of(9995, 0).i(TASKS[k][0]).str(TEXT[k][0]).b(0).str(TEXT[k][1]).str(giver(k)), k));
			return true;
		}
		case 9986: { // accept(taskId) -> 9987 st 0; 1 这个任务已经在当前任务列表 (held); 3 str why not (no such task, or handed in)
			int k = find(p.ri());
			int st = k < 0 || state(r, k) < 0 ? 3 : state(r, k) != 1 ? 1 : 0;
			if (st == 0)
				r.tasks.add(TASKS[k][0]);
			c.send(st == 3 ? Pkt.of(9987, 3).str(k < 0 ? "没有这个任务" : "这个任务已经完成") : Pkt.of(9987, st));
			remark(r);
			return true;
		}
		case 9988: { // abandon(taskId) -> 9989
			Integer id = p.ri();
			c.send(Pkt.of(9989, r.tasks.remove(id) ? 0 : 1));
			remark(r);
			return true;
		}
		case 9990: { // hand in(taskId, npc, chosen reward item) -> 9991 st 0: int next task (0); rewards as gold/exp changes, the chosen
			int k = find(p.ri());  //   item given; 1 not done, 2 bag full, 3 choose a reward
			p.rid();
			Shop.Ware chosen = Shop.ware(p.rid());
			if (k < 0 || state(r, k) != 0) {
				c.send(Pkt.of(9991, 1));
				return true;
			}
			int choice = -1;
			for (int t : CHOICES[k])
				if (chosen != null && chosen.template == t)
					choice = t;
			if (CHOICES[k].length > 0 && (choice < 0 || Bag.free(r.bag) < 0)) {
				c.send(Pkt.of(9991, choice < 0 ? 3 : 2));
				return true;
			}
			if (TASKS[k][2] != 0) {
				int i = itemIndex(r, TASKS[k][2]);
				Store.Item it = r.bag[i];
				it.count--;
				if (it.count == 0)
					r.bag[i] = null;
				c.send(Bag.delta(1, i, Bag.counted(it, 1)));
			}
			r.tasks.remove(Integer.valueOf(TASKS[k][0]));
			r.doneTasks.add(TASKS[k][0]);
			if (choice > 0)
				Service.gift(r, choice, 1, 0);
			r.gold += TASKS[k][4];
			c.send(Bag.money(r, 4, TASKS[k][4]));
			r.exp += TASKS[k][3];
			c.send(Pkt.of(13573).i(TASKS[k][3]).i(r.exp));
			int next = k + 1 < TASKS.length && TASKS[k + 1][1] == TASKS[k][1] ? TASKS[k + 1][0] : 0;
			c.send(Pkt.of(9991, 0).i(next));
			remark(r);
			return true;
		}
		case 9992: { // Net.requestQuests after entering: offer the first task that can be accepted -> 9993 (UiHelper.readQuest); the guide
			Events.enter(r);
			if (Service.reported.remove(r.id))   // closing an offer closes every dialog (TaskAcceptPanel.onPause): the offline result goes first
				return true;
			for (int k = 0; k < TASKS.length; k++)
				if (state(r, k) == 1) {
					c.send(offer(k));
					return true;
				}
			return true;
		}
		case 9997: { // the quest log -> 9998: byte groups; tasks with goals (QuestScreen.readTaskDetail; stage 0 done: 完成, 提交)
			int n = r.tasks.size();
			Pkt a = Pkt.of(9998, 0).b(1).i(0).str("主线").b(n);
			for (Integer id : r.tasks) {
				int k = find(id);
				World.Npc giver = null;
				for (World.Npc g : World.npcs)
					if (g.template == TASKS[k][1] && g.kind == 0)
						giver = g;
				a.i(id).str(TEXT[k][0]).s(1).b(0).b(done(r, k) ? 0 : 1).b(0).b(0).i(Main.MAP_ID).b(giver.x).b(giver.y).str(giver.name);
				a.b(1).str(TEXT[k][2]).b(done(r, k) ? 1 : 0);
				a.b(0);
				a.b(done(r, k) ? 0 : 1).i(Main.MAP_ID).b(0).str(giver.name).b(0).b(giver.x).b(giver.y);
			}
			c.send(a);
			return true;
		}
		case 9999: { // task info (taskId, id) -> 10000 (QuestScreen.readTaskInfo)
			int k = find(p.ri());
			if (k < 0) {
				c.send(Pkt.of(10000, 1));
				return true;
			}
			World.Npc giver = null; // the hand-in NPC: 任务回复人 and where 提交 walks to; 提交 for a task that is done (category 0)
			for (World.Npc g : World.npcs)
				if (g.template == TASKS[k][1] && g.kind == 0)
					giver = g;
			Pkt a = Pkt.of(10000, 0).i(TASKS[k][0]).str(TEXT[k][0]).b(done(r, k) ? 0 : 1).str("").b(0).b(0).str(TEXT[k][1]).str(giver.name);
			c.send(rewards(a, k).i(Main.MAP_ID).b(giver.x).b(giver.y));
			return true;
		}
		case 10001: { // finished tasks -> 10002: byte groups; str, byte subgroups; str, byte n, n x (int id, str, short level, byte stage, short type)
			Pkt a = Pkt.of(10002, 0).b(1).str("已完成").b(1).str("主线").b(r.doneTasks.size());
			for (Integer id : r.doneTasks)
				a.i(id).str(TEXT[find(id)][0]).s(1).b(3).s(0);
			c.send(a);
			return true;
		}
		case 10003: { // task text (taskId) -> 10004: str name, str description, str goal
			int k = find(p.ri());
			if (k < 0)
				return true;
			c.send(Pkt.of(10004, 0).str(TEXT[k][0]).str(TEXT[k][1]).str(TEXT[k][2]));
			return true;
		}
		}
		return false;
	}
}
