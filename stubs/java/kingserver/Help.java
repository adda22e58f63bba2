// Stands in for the game server's GM message board (客服留言): a player's tickets, their text, the GM's answers, replies and
// closing; and the FAQ (帮助): its categories, questions, answers and keyword search.
package kingserver;

final class Help {
	static int nextTicket = 1;
	/** Each ticket's exchange (ticket id -> entries of {the player's text, the GM's answer or null}) and when its last entry was
	 *  written: the GM answers an entry ANSWER_MS after it, from the FAQ (the first answer sharing a word of two characters). */
	static final java.util.Map<Integer, java.util.List<String[]>> threads = new java.util.HashMap<Integer, java.util.List<String[]>>();
	static final java.util.Map<Integer, Long> asked = new java.util.HashMap<Integer, Long>();
	static long ANSWER_MS = 30000;

	static java.util.List<String[]> thread(Store.Role r, int k) {
		int id = r.tickets.get(k)[0];
		java.util.List<String[]> t = threads.get(id);
		if (t == null) {
			threads.put(id, t = new java.util.ArrayList<String[]>());
			t.add(new String[] { r.ticketText.get(k), null });
			asked.put(id, System.currentTimeMillis());
		}
		return t;
	}

	/** The GM answers the tickets waiting long enough (state 0 -> 1). */
	static void answer(Store.Role r) {
		for (int k = 0; k < r.tickets.size(); k++) {
			int[] t = r.tickets.get(k);
			java.util.List<String[]> th = thread(r, k);
			if (t[1] != 0 || System.currentTimeMillis() - asked.get(t[0]) < ANSWER_MS)
				continue;
			String q = th.get(th.size() - 1)[0], a = null;
			for (Object[] x : FAQ)
				for (int i = 0; a == null && num(x, 2) == 1 && i + 2 <= q.length(); i++)
					if (((String) x[3] + x[4]).indexOf(q.substring(i, i + 2)) >= 0)
						a = (String) x[4];
			th.get(th.size() - 1)[1] = a != null ? a : "您好，您的留言已收到，我们会尽快处理。";
			t[1] = 1;
		}
	}

	static int find(Store.Role r, int id) {
		for (int k = 0; k < r.tickets.size(); k++)
			if (r.tickets.get(k)[0] == id)
				return k;
		return -1;
	}

	/** FAQ nodes: code, parent code, type (0 category, 1 question), title, answer. Code 0 is the root. */
	static final Object[][] FAQ = {
			{ 0, 0, 0, "帮助", "" },
			{ 1, 0, 0, "新手入门", "" },
			{ 2, 0, 0, "物品与装备", "" },
			{ 3, 0, 0, "军团与社交", "" },
			{ 101, 1, 1, "如何移动和寻路", "用方向键移动，或在地图信息里选择目标后点“前往”自动寻路。" },
			{ 102, 1, 1, "如何接任务", "找到头顶有标记的NPC，选择“任务”即可接取；任务列表在任务界面查看。" },
			{ 201, 2, 1, "如何精炼装备", "找精炼NPC，放入装备，消耗精炼石和金币提升精炼等级，等级越高成功率越低。" },
			{ 202, 2, 1, "如何镶嵌宝石", "先在打孔NPC处为装备打孔，再在背包里对装备选择“镶嵌”，放入宝石。" },
			{ 203, 2, 1, "宝石如何合成", "在宝石合成NPC处，五颗同级宝石可合成一颗高一级的宝石。" },
			{ 301, 3, 1, "如何加入军团", "在军团NPC处查看军团列表并申请加入，军团长同意后即可加入。" },
			{ 302, 3, 1, "如何拜师", "10级以后可在好友界面的师徒页寻找40级以上的玩家拜师。" },
	};

	static Object[] node(int code) {
		for (Object[] n : FAQ)
			if (((Integer) n[0]).intValue() == code)
				return n;
		return null;
	}

	static int num(Object[] n, int k) {
		return ((Integer) n[k]).intValue();
	}

	static boolean handle(Conn c, Pkt p) {
		Store.Role r = c.role;
		if (r == null)
			return false;
		switch (p.type) {
		case 20224: { // MfScreen's first ask and HelpMenu's (type, code, preselect, flag) -> 20225: the node
			p.rb();
			int code = p.ri(), pre = p.ri(), flag = p.rb();
			Object[] n = node(code);
			if (n == null) {
				c.send(Pkt.of(20225, 2));
				return true;
			}
			Pkt a = Pkt.of(20225, 0).b(num(n, 2)).i(code).i(pre).b(flag).i(num(n, 1)).str((String) n[3]);
			if (num(n, 2) == 1) {
				c.send(a.str((String) n[4]));
				return true;
			}
			int k = 0;
			for (Object[] x : FAQ)
				if (num(x, 1) == code && num(x, 0) != code)
					k++;
			a.b(k);
			for (Object[] x : FAQ)
				if (num(x, 1) == code && num(x, 0) != code)
					a.b(num(x, 2)).i(num(x, 0)).str((String) x[3]);
			c.send(a);
			return true;
		}
		case 20226: { // FAQ search (keyword) -> 20227: str keyword, byte n, n x (int code, str question); st 1 empty keyword
			String key = p.rstr();
			if (key.length() == 0) {
				c.send(Pkt.of(20227, 1));
				return true;
			}
			int k = 0;
			for (Object[] x : FAQ)
				if (num(x, 2) == 1 && (((String) x[3]).indexOf(key) >= 0 || ((String) x[4]).indexOf(key) >= 0))
					k++;
			Pkt a = Pkt.of(20227, 0).str(key).b(k);
			for (Object[] x : FAQ)
				if (num(x, 2) == 1 && (((String) x[3]).indexOf(key) >= 0 || ((String) x[4]).indexOf(key) >= 0))
					a.i(num(x, 0)).str((String) x[3]);
			c.send(a);
			return true;
		}
		case 11526: { // list -> 11527 st 0: byte n, n x (int id, byte state 0 open/1 answered/2 closed, str title)
			answer(r);
			Pkt a = Pkt.of(11527, 0).b(r.tickets.size());
			for (int k = 0; k < r.tickets.size(); k++) {
				String t = r.ticketText.get(k);
				a.i(r.tickets.get(k)[0]).b(r.tickets.get(k)[1]).str(t.length() > 10 ? t.substring(0, 10) : t);
			}
			c.send(a);
			return true;
		}
		case 11530: { // view one ticket (id, op 5, flag) -> 11529 st 0: int id, 4 bytes, byte n, n x (byte, str text, str GM answer);
			int k = find(r, p.ri()); // st 1 none, 3 another op
			int op = p.rb();
			answer(r);
			if (k < 0 || op != 5) {
				c.send(Pkt.of(11529, k < 0 ? 1 : 3));
				return true;
			}
			java.util.List<String[]> th = thread(r, k);
			Pkt a = Pkt.of(11529, 0).i(r.tickets.get(k)[0]).b(0).b(0).b(0).b(0).b(th.size());
			for (String[] e : th)
				a.b(0).str(e[0]).str(e[1]);
			c.send(a);
			return true;
		}
		case 11528: { // delete (1, id) one ticket, or (0, 0) clear them all -> 11531 st: 0 done (the list is asked again), 1 another
			int type = p.rb(); // type, 3 no such ticket
			int k = find(r, p.ri());
			if (type == 0) {
				r.tickets.clear();
				r.ticketText.clear();
			} else if (type != 1 || k < 0) {
				c.send(Pkt.of(11531, type != 1 ? 1 : 3));
				return true;
			} else {
				r.tickets.remove(k);
				r.ticketText.remove(k);
			}
			c.send(Pkt.of(11531, 0));
			return true;
		}
		case 11532: { // new ticket (str) | (byte index, str) -> 11533 st
			if (p.data.length != (((p.data[0] & 0xFF) | (p.data[1] & 0xFF) << 8) + 3))
				p.rb();
			String text = p.rstr();
			if (text.length() == 0) {
				c.send(Pkt.of(11533, 2));
				return true;
			}
			if (r.tickets.size() >= 5) {
				c.send(Pkt.of(11533, 1));   // 留言不能超过5条
				return true;
			}
			r.tickets.add(new int[] { nextTicket++, 0 });
			r.ticketText.add(text);
			thread(r, r.tickets.size() - 1);
			c.send(Pkt.of(11533, 0).i(nextTicket - 1));
			return true;
		}
		case 11534: { // edit the unanswered entry, or reply to the GM's answer (id, str) -> 11535 st: 1 none, 2 closed, 5 empty
			int k = find(r, p.ri());
			String text = p.rstr();
			if (k < 0 || r.tickets.get(k)[1] == 2 || text.length() == 0) {
				c.send(Pkt.of(11535, k < 0 ? 1 : text.length() == 0 ? 5 : 2));
				return true;
			}
			java.util.List<String[]> th = thread(r, k);
			if (r.tickets.get(k)[1] == 0)
				th.get(th.size() - 1)[0] = text;
			else
				th.add(new String[] { text, null });
			if (th.size() == 1)
				r.ticketText.set(k, text);
			r.tickets.get(k)[1] = 0;
			asked.put(r.tickets.get(k)[0], System.currentTimeMillis());
			c.send(Pkt.of(11535, 0));
			return true;
		}
		}
		return false;
	}
}
