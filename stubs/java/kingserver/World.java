// Stands in for the game server's map service: entering a map, who is seen there (NPCs, monsters, players), moving, map jumps, chat.
package kingserver;

import java.util.ArrayList;
import java.util.List;

final class World {
	static final int CH_MAP = 1 << 30, CH_COUNTRY = 1 << 27, CH_PRIVATE = 1 << 26, CH_TEAM = 1 << 28, CH_CORPS = 1 << 29,
			CH_WORLD = 1 << 31, CH_NOTICE = 1 << 24;

	/** A fixed inhabitant of a map: an NPC (kind 0) or a monster (kind 1). */
	static final class Npc {
		int n, kind, template, x, y, service, level, hp, maxHp;
		String name, title;

		Npc(int n, int kind, int template, String name, String title, int x, int y, int service) {
			this.n = n;
			this.kind = kind;
			this.template = template;
			this.name = name;
			this.title = title;
			this.x = x;
			this.y = y;
			this.service = service;
			level = kind == 1 ? 1 : 0;
			hp = maxHp = kind == 1 ? 60 : 0;
		}

		byte[] oid() {
			return Store.oid(n, kind);
		}
	}

	static final int SERVICE_SHOP = 1, SERVICE_MAIL = 2, SERVICE_WAREHOUSE = 3, SERVICE_TASK = 4, SERVICE_SMITH = 5, SERVICE_CORPS = 6,
			SERVICE_AUCTION = 7;
	/** The hero's walking speed (-28409 st 5 at each entry, 13569's speed; monsters walk at 70). */
	static final int SPEED = 80;
	static final List<Npc> npcs = new ArrayList<Npc>();
	static {
		// three tiles apart across, four down: each NPC's 40x60 body and its name stand clear of the next
		npcs.add(new Npc(1, 0, 1, "杂货商人", "商店", Main.START_X + 3, Main.START_Y, SERVICE_SHOP));
		npcs.add(new Npc(2, 0, 2, "驿站信使", "邮件", Main.START_X + 6, Main.START_Y, SERVICE_MAIL));
		npcs.add(new Npc(3, 0, 3, "仓库管理员", "仓库", Main.START_X + 9, Main.START_Y, SERVICE_WAREHOUSE));
		npcs.add(new Npc(4, 0, 4, "村长", "任务", Main.START_X, Main.START_Y + 4, SERVICE_TASK));
		npcs.add(new Npc(5, 0, 5, "铁匠", "工匠", Main.START_X + 3, Main.START_Y + 4, SERVICE_SMITH));
		npcs.add(new Npc(6, 0, 6, "军团官", "军团 战场", Main.START_X + 6, Main.START_Y + 4, SERVICE_CORPS));
		npcs.add(new Npc(7, 0, 7, "拍卖师", "拍卖", Main.START_X + 9, Main.START_Y + 4, SERVICE_AUCTION));
		npcs.add(new Npc(101, 1, 1, "野狼", "", Main.START_X + 6, Main.START_Y + 8, 0));
	}

	/** -28660 NPC menu flags (TaskOwner shifts them left by 3; menu label L is bit 28 - L): talk/tasks 1<<27, repair 1<<26,
	 *  shop 1<<25, warehouse 1<<24, battlefield 1<<21, refine (精炼 + 高级精炼) 1<<22, corps 1<<19, mail 1<<17, gem synthesis 1<<15, punching 1<<14,
	 *  teleport 1<<16, auction 1<<13, vitality 1<<12, black market 1<<8, decompose/recast 1<<7, compose 1<<2, inscription 1<<1, enchant 1<<0,
	 *  honour shop 1<<20, corps war: declare 1<<6, buildings 1<<5, leave a base 1<<4, base teleport 1<<3. */
	static int teleportCost(int map) {
		return map == Main.MAP_ID ? 20 : 50;
	}

	/** 15107: short n, n x (str name, int map id, byte 1 when a teammate is there). */
	static Pkt mapNames(Store.Role r, int[] maps) {
		Pkt a = Pkt.of(15107, 0).s(maps.length);
		for (int m : maps) {
			boolean mate = false;
			if (r.team != null)
				for (Store.Role o : r.team.members)
					mate |= o != r && o.conn != null && o.mapId == m;
			a.str(Main.mapName(m)).i(m).b(mate ? 1 : 0);
		}
		return a;
	}

	/** The world-map region (test/<region>.mf) a map lies in, as WorldMapView opens the hero's region; 0 for none. */
	static int regionOf(int m) {
		if (m >= 1 && m <= 38 || m == 43 || m == 76 || m == 77 || m >= 141 && m <= 143)
			return 1;
		if (m >= 49 && m <= 82)
			return 2;
		if (m >= 100 && m <= 131 || m == 140 || m == 177 || m == 179 || m == 211)
			return 3;
		if (m >= 144 && m <= 153 || m >= 164 && m <= 168 || m >= 197 && m <= 207 && m != 206 || m == 212 || m == 265)
			return 12;
		if (m >= 154 && m <= 159)
			return 13;
		if (m >= 173 && m <= 178 || m >= 180 && m <= 182 || m >= 187 && m <= 195 || m == 206 || m == 213)
			return 14;
		return m >= 266 && m <= 271 ? 37 : 0;
	}

	static int menuFlags(int service) {
		switch (service) {
		case SERVICE_SMITH:
			return 1 << 26 | 1 << 22 | 1 << 15 | 1 << 14 | 1 << 7 | 1 << 2 | 1 << 1 | 1;
		case SERVICE_CORPS:
			return 1 << 21 | 1 << 20 | 1 << 19 | 1 << 12 | 1 << 6 | 1 << 5 | 1 << 4 | 1 << 3;
		case SERVICE_AUCTION:
			return 1 << 13 | 1 << 8;
		case SERVICE_SHOP:
			return 1 << 25;
		case SERVICE_WAREHOUSE:
			return 1 << 24;
		case SERVICE_MAIL:
			return 1 << 17 | 1 << 16;
		case SERVICE_TASK:
			return 1 << 27;
		}
		return 0;
	}

	/** An NPC's flags as a role sees them: its menu, and in bits 28-31 the quest mark of its tasks (NpcSprite.getDirection: 1 one to
	 *  hand in, 7 one to accept or under way, 0 none). TaskOwner asks for the NPC's tasks (9984) only under a mark. */
	static int flags(Store.Role r, Npc n) {
		return menuFlags(n.service) | Tasks.mark(r, n.template) << 28;
	}

	/** The maps' exits: map, x, first y, last y (a column of cells at the edge), the map it leads to, the arrival cell there. */
	static final int[][] EXITS = { { Main.MAP_ID, 30, 9, 11, Main.MAP2_ID, 3, 10, 0 }, { Main.MAP2_ID, 1, 9, 11, Main.MAP_ID, 28, 10, 0 } };

	/** The exit whose area holds the cell, or lies within `near` tiles of it. */
	static int[] exitAt(int map, int x, int y, int near) {
		for (int[] e : EXITS)
			if (e[0] == map && Math.abs(x - e[1]) <= near && y >= e[2] - near && y <= e[3] + near)
				return e;
		return null;
	}

	/** The hint areas of -28671: short n, n x (short map led to, byte flag 0 walk in, str name, short cells, cells (short x, short y)). */
	static Pkt exits(Pkt m, int map) {
		int n = 0;
		for (int[] e : EXITS)
			if (e[0] == map)
				n++;
		m.s(n);
		for (int[] e : EXITS)
			if (e[0] == map) {
				m.s(e[4]).b(e[7]).str("通往" + Main.mapName(e[4])).s(e[3] - e[2] + 1);
				for (int y = e[2]; y <= e[3]; y++)
					m.s(e[1]).s(y);
			}
		return m;
	}

	static final java.util.Map<Integer, boolean[][]> walls = new java.util.HashMap<Integer, boolean[][]>();

	/** The walls of a field (map/<field>.bin from the client's resources: short cols, short rows, tiles with bit 15 a wall). */
	static boolean[][] walls(int field) {
		boolean[][] w = walls.get(field);
		if (w == null) {
			try {
				java.io.DataInputStream in = new java.io.DataInputStream(World.class.getResourceAsStream("/map/" + field + ".bin"));
				int cols = in.readShort(), rows = in.readShort();
				w = new boolean[rows][cols];
				for (int y = 0; y < rows; y++)
					for (int x = 0; x < cols; x++)
						w[y][x] = (in.readShort() & 0x8000) != 0;
				in.close();
			} catch (Exception e) {
				w = new boolean[0][0];
			}
			walls.put(field, w);
		}
		return w;
	}

	/** -27903 the way to a cell of a map, step by step round the walls (another map: to this map's exit toward it); st 2 none. */
	static Pkt route(Store.Role r, int map, int tx, int ty) {
		if (map != r.mapId)
			for (int[] e : EXITS)
				if (e[0] == r.mapId && e[4] == map) {
					tx = e[1];
					ty = (e[2] + e[3]) / 2;
				}
		boolean[][] w = walls(r.field);
		if (map != r.mapId && (tx == 0 && ty == 0 || Main.fieldOf(map) < 0) || w.length == 0 || ty < 0 || ty >= w.length || tx < 0
				|| tx >= w[0].length || w[ty][tx])
			return Pkt.of(-27903, 2);
		int rows = w.length, cols = w[0].length;
		int[] from = new int[rows * cols];
		java.util.Arrays.fill(from, -1);
		java.util.ArrayDeque<Integer> q = new java.util.ArrayDeque<Integer>();
		int start = r.y * cols + r.x, goal = ty * cols + tx;
		from[start] = start;
		q.add(start);
		while (!q.isEmpty() && from[goal] < 0) {
			int at = q.poll();
			int[] next = { at - cols, at + cols, at % cols > 0 ? at - 1 : -1, at % cols < cols - 1 ? at + 1 : -1 };
			for (int k : next)
				if (k >= 0 && k < from.length && from[k] < 0 && !w[k / cols][k % cols]) {
					from[k] = at;
					q.add(k);
				}
		}
		if (from[goal] < 0)
			return Pkt.of(-27903, 1);
		java.util.LinkedList<Integer> path = new java.util.LinkedList<Integer>();
		for (int at = goal; at != start; at = from[at])
			path.addFirst(at);
		Pkt a = Pkt.of(-27903, 0).s(path.size());
		for (int at : path)
			a.s(at % cols).s(at / cols);
		return a.b(0);
	}

	static Npc npc(byte[] oid) {
		for (Npc n : npcs)
			if (Store.same(n.oid(), oid))
				return n;
		return null;
	}

	static List<Store.Role> online() {
		List<Store.Role> l = new ArrayList<Store.Role>();
		for (Store.Role r : Store.roles.values())
			if (r.conn != null)
				l.add(r);
		return l;
	}

	static void sendOnMap(Store.Role except, int mapId, Pkt p) {
		for (Store.Role r : online())
			if (r != except && r.mapId == mapId && (except == null || r.line == except.line))
				r.conn.send(p);
	}

	/** 17413: the quick-chat phrases set (byte n, n x (byte slot 1-8, str)). */
	static Pkt phrases(Store.Role r) {
		int n = 0;
		for (String t : r.phrases)
			if (t != null)
				n++;
		Pkt a = Pkt.of(17413, 0).b(n);
		for (int k = 0; k < r.phrases.length; k++)
			if (r.phrases[k] != null)
				a.b(k + 1).str(r.phrases[k]);
		return a;
	}

	/** 0x9001 and what the hero sees on arrival; the others on the map see the hero appear. */
	static void enter(Store.Role r) {
		Pkt m = Pkt.of(-28671).id(r.oid()).cell(r.x, r.y, r.dir).b(r.pkMode).b(Combat.inBattle(r) != null ? 1 : 0).b(0).s(r.mapId).s(r.field).str(Main.mapName(r.mapId));
		m.s(0);             // monster images to preload (none: they load when first drawn)
		m.s(0);             // NPC images to preload
		exits(m, r.mapId);  // the hint areas: the map's exits (MainMenuScene 出口, BubbleHints; walking into one sends -27904)
		r.conn.send(m);
		for (Npc n : npcs) {
			if (n.kind == 0)
				r.conn.send(Pkt.of(-28670).i(n.template).s(0).s(0).s(0).str(n.name).str(n.title));
			else
				r.conn.send(Pkt.of(-28669).i(n.template).s(0).b(0).str(n.name).s(0).s(0).s(0).str(n.title));
			r.conn.send(appear(n));
			if (n.kind == 0)
				r.conn.send(Pkt.of(-28660).id(n.oid()).i(flags(r, n)));
		}
		for (Store.Role o : online())
			if (o != r && o.mapId == r.mapId && o.line == r.line) {
				r.conn.send(playerDef(o));
				r.conn.send(appear(o, r));
				o.conn.send(playerDef(r));
				o.conn.send(appear(r, o));
			}
		r.conn.send(Pkt.of(-28409, 5).id(r.selfId()).i(SPEED));   // the hero's walking speed (SpriteManager: kind-17 id)
		Combat.markOptions(r);
	}

	/** Takes a role off its map and shows it at a cell of a map (the same or another one). */
	static void move(Store.Role r, int map, int x, int y) {
		leave(r);
		r.mapId = map;
		r.field = Main.fieldOf(map);
		r.x = x;
		r.y = y;
		enter(r);
	}

	/** Back to the start of the first map (回城卷轴, 回城复活). */
	static void toTown(Store.Role r) {
		move(r, Main.MAP_ID, Main.START_X, Main.START_Y);
	}

	static void leave(Store.Role r) {
		if (r == null)
			return;
		sendOnMap(r, r.mapId, Pkt.of(-28665).id(r.oid()).cell(r.x, r.y, r.dir));
		Social.onLeave(r);
	}

	static Pkt playerDef(Store.Role o) {
		return Pkt.of(-28658).i(o.id).str(o.name).b(1 << o.job).b(o.country).b(o.country).str("");
	}

	static Pkt appear(Store.Role o, Store.Role v) {
		return Pkt.of(-28666).id(o.oid()).cell(o.x, o.y, o.dir).i(o.id).b(o.level).s(0).i(o.hp).i(o.maxHp).i(o.mp).i(o.maxMp)
				.s(0).b(group(v, o));   // the byte after the id is the level SpriteManager.addPlayer gives the card (PVP保护 reads it)
	}

	/** The group a viewer's client puts a player in (SpriteManager.collectTargets): 0 the attack list, 1 the others (not fought). */
	static int group(Store.Role v, Store.Role o) {
		return Combat.mayAttack(v, o) ? 0 : 1;
	}

	/** -27648 (id, group, byte member): each of the two sees the other's group anew, after what it rests on changed (kill mode, team,
	 *  a battle's start), for every player on the role's map and line. */
	static void relate(Store.Role r) {
		for (Store.Role o : online())
			if (o != r && o.mapId == r.mapId && o.line == r.line) {
				r.conn.send(Pkt.of(-27648).id(o.oid()).b(group(r, o)).b(0));
				o.conn.send(Pkt.of(-27648).id(r.oid()).b(group(o, r)).b(0));
			}
	}

	static Pkt appear(Npc n) {
		Pkt p = Pkt.of(-28666).id(n.oid()).cell(n.x, n.y, 0).i(n.template);
		if (n.kind == 0)
			return p.b(1);  // SpriteManager.addNpc's group: 1 = talked to (0 = the attack list)
		return p.b(n.level).s(Combat.mob(n).dead ? 2 : 0).i(n.hp).i(n.maxHp).i(0).i(0).s(0).b(0);
	}

	static boolean handle(Conn c, Pkt p) {
		Store.Role r = c.role;
		if (r == null)
			return false;
		switch (p.type) {
		// Requests.sendMove: cell, action (1 walk, 2 stand), flag (speed) -> the others see -28415 (status = the action; cell, byte
		// speed, id), as SpriteManager.queueMove(type, cell, id, speed) takes it
		case -28416: {
			r.x = p.rs();
			r.y = p.rs();
			r.dir = p.rb() & 3;
			int action = p.rb(), speed = p.rb();
			Pkt m = Pkt.of(-28415, action).cell(r.x, r.y, r.dir).b(speed).id(r.oid());
			sendOnMap(r, r.mapId, m);
			return true;
		}
		case -28668: { // Navigator.openPortal (empty): through the exit the hero stands by; (int map, int x, int y): UiHelper.startNavigation
			if (p.data.length == 12) { //   asks the route there -> -27903, walked as a path (another map: to this map's exit toward it)
				int map = p.ri(), x = p.ri(), y = p.ri();
				c.send(route(r, map, x, y));
				return true;
			}
			int[] e = exitAt(r.mapId, r.x, r.y, 2);   // no exit by: the portal (a kind-10 sprite) leads to the other map's start
			int map = e != null ? e[4] : r.mapId == Main.MAP_ID ? Main.MAP2_ID : Main.MAP_ID;
			if (Main.fieldOf(map) < 0) {
				c.send(Pkt.of(-28667, 1));
				return true;
			}
			c.send(Pkt.of(-28667, 0));
			move(r, map, e != null ? e[5] : Main.START_X, e != null ? e[6] : Main.START_Y);
			return true;
		}
		case -27904: // SpriteManager.startAutoRoute: the hero's cell inside an exit's area (BubbleHints) -> into the map it leads to;
		case 24578: { //   24578 the same for a flagged area (sendTransportRoute); the 10-byte 24578 is navigateTo (target id, map)
			if (p.type == 24578 && p.data.length != 5) {
				c.send(Pkt.of(24579, 1));
				return true;
			}
			r.x = p.rs();
			r.y = p.rs();
			int[] e = exitAt(r.mapId, r.x, r.y, 0);
			if (e == null) {
				c.send(p.type == 24578 ? Pkt.of(24579, 1) : Pkt.of(-28667, 4));   // 无效的位置 (frees the client's keys)
				return true;
			}
			if (p.type == 24578)
				c.send(Pkt.of(24579, 0));
			c.send(Pkt.of(-28667, 0));   // the map change result: closes the client's "正在前往…,请稍候..." wait
			move(r, e[4], e[5], e[6]);
			return true;
		}
		case -32766: { // NetSender.sendChat: channel, text, hasLink, link -> -32765 result; -32764 line to the channel's readers
			int channel = p.ri();
			String text = p.rstr();
			Pkt line = Pkt.of(-32764).i(channel).i(r.id).b(r.job << 1).str(r.name).str(text);
			if ((channel & CH_TEAM) != 0) {
				if (r.team == null) {
					c.send(Pkt.of(-32765, 4));
					return true;
				}
				for (Store.Role o : r.team.members)
					if (o.conn != null && (o.chatMask & channel) != 0)
						o.conn.send(line);
			} else if ((channel & CH_CORPS) != 0) {
				if (r.corps == null) {
					c.send(Pkt.of(-32765, 3));
					return true;
				}
				for (Store.Role o : r.corps.members)
					if (o.conn != null && (o.chatMask & channel) != 0)
						o.conn.send(line);
			} else if ((channel & CH_PRIVATE) != 0) {   // a private line names no one here (a whisper is -32768)
				c.send(Pkt.of(-32765, 8).str("私聊请输入对方的名字"));
				return true;
			} else {
				for (Store.Role o : online())
					if ((o.chatMask & channel) != 0 && ((channel & CH_MAP) != 0 ? o.mapId == r.mapId : (channel & CH_COUNTRY) == 0 || o.country == r.country))
						o.conn.send(line);
			}
			c.send(Pkt.of(-32765, 0));
			return true;
		}
		case 17408: // the channels the player reads (bit 31 - tab index set: shown) -> 17409 st 0; 1 all shut
			int mask = p.ri();
			if (mask == 0) {
				c.send(Pkt.of(17409, 1));
				return true;
			}
			r.chatMask = mask;
			c.send(Pkt.of(17409, 0));
			return true;
		case 17412: { // a quick-chat phrase (byte slot 1-8, str) -> 17413 st 0: byte n, n x (byte slot 1-8, str); st 1 bad slot
			int k = p.rb() - 1;
			String text = p.rstr();
			if (k < 0 || k >= r.phrases.length) {
				c.send(Pkt.of(17413, 1));
				return true;
			}
			r.phrases[k] = text;
			c.send(phrases(r));
			return true;
		}
		case -32768: { // NetSender.sendPrivateChat: toId, toName, text, hasLink, link -> receiver -32767
			int toId = p.ri();
			String toName = p.rstr();
			String text = p.rstr();
			Store.Role to = Store.roles.get(toId);
			if (to == null)
				to = Store.findRole(toName);
			if (to == r) {
				c.send(Pkt.of(-32767, 3));
				return true;
			}
			if (to == null || to.conn == null) {
				c.send(Pkt.of(-32767, 1));
				return true;
			}
			if (to.blacklist.contains(r.id)) {
				c.send(Pkt.of(-32767, 2));
				return true;
			}
			to.conn.send(Pkt.of(-32764).i(CH_PRIVATE).i(r.id).b(r.job << 1).str(r.name).str(text));   // 某某对你说
			c.send(Pkt.of(-32767, 0).i(to.id).str(to.name).str(text).b(to.job << 1));        // the sender's echo: 你对某某说
			return true;
		}
		case 15872: { // NetRequests.requestKillMode: mode (1 on, 0 off; apart from the PK mode) -> 15873 (st, byte mode); the groups anew
			r.killMode = p.rb() == 1;
			c.send(Pkt.of(15873, 0).b(r.killMode ? 1 : 0));
			relate(r);
			return true;
		}
		case 8214: { // the lines (channels: the game servers of the area) -> 8215 st 0: short n, n x (int id, byte status, str name, int players)
			Pkt a = Pkt.of(8215, 0).s(Login.LINES.length);
			for (int k = 0; k < Login.LINES.length; k++) {
				int n = 0;
				for (Store.Role o : online())
					if (o.line == k + 1)
						n++;
				a.i(k + 1).b(n >= Login.LINE_FULL ? 3 : 1).str(Login.LINES[k]).i(n);
			}
			c.send(a);
			return true;
		}
		case 8216: { // switch line (id) -> 8217 st 0: int id, str name; then the map again, with who is on that line; 1 in combat,
			int line = p.ri(); //   2 full, 4 not now (no such line, the same line, dead, in a battle)
			int n = 0;
			for (Store.Role o : online())
				if (o.line == line)
					n++;
			int st = Combat.inFight(r) ? 1 : line < 1 || line > Login.LINES.length || line == r.line || Combat.dead(r)
					|| Combat.inBattle(r) != null ? 4 : n >= Login.LINE_FULL ? 2 : 0;
			if (st != 0) {
				c.send(Pkt.of(8217, st));
				return true;
			}
			c.send(Pkt.of(8217, 0).i(line).str(Login.LINES[line - 1]));
			leave(r);
			r.line = line;
			enter(r);
			return true;
		}
		case 17922: { // where is an NPC (template id) -> 17923 st 0: int id, str name, byte n, n x (short map, str, short id, str, byte x, byte y)
			int id = p.ri();
			for (Npc n : npcs)
				if (n.kind == 0 && n.template == id) {
					c.send(Pkt.of(17923, 0).i(id).str(n.name).b(1).s(Main.MAP_ID).str(Main.mapName(Main.MAP_ID)).s(n.template).str(n.name)
							.b(n.x).b(n.y));
					return true;
				}
			c.send(Pkt.of(17923, 1));
			return true;
		}
		case 17924: { // find a person (id) | (task id, name) -> 17925 st 0: int map
			int id = p.ri();
			String name = p.more() ? p.rstr() : null;
			for (Npc n : npcs)
				if (n.template == id || n.name.equals(name)) {
					c.send(Pkt.of(17925, 0).i(Main.MAP_ID));
					return true;
				}
			Store.Role o = name != null ? Store.findRole(name) : Store.roles.get(id);
			if (o != null && o.conn != null) {
				c.send(Pkt.of(17925, 0).i(o.mapId));
				return true;
			}
			c.send(Pkt.of(17925, 1));
			return true;
		}
		case 15106: // world map (level) -> 15107: the maps the stand-in holds
			p.ri();
			c.send(mapNames(r, new int[] { Main.MAP_ID, Main.MAP2_ID }));
			return true;
		case 20480: { // the teleporter's places (npc) -> 20481: byte n, n x (int map, str, int gold, int, int cost): the other maps
			int[] maps = { Main.MAP_ID, Main.MAP2_ID };
			Pkt a = Pkt.of(20481, 0).b(r.mapId == Main.MAP_ID || r.mapId == Main.MAP2_ID ? 1 : 2);
			for (int m : maps)
				if (m != r.mapId)
					a.i(m).str(Main.mapName(m)).i(teleportCost(m)).i(0).i(teleportCost(m));
			c.send(a);
			return true;
		}
		case 20482: { // teleport (npc, map) -> 20483 st: 0 (and the map is entered), 2 no such place, 4 gold short
			p.rid();
			int m = p.ri();
			if (Main.fieldOf(m) < 0 || m == r.mapId) {
				c.send(Pkt.of(20483, 2));
				return true;
			}
			if (r.gold < teleportCost(m)) {
				c.send(Pkt.of(20483, 4));
				return true;
			}
			r.gold -= teleportCost(m);
			c.send(Bag.money(r, 4, -teleportCost(m)));
			c.send(Pkt.of(20483, 0));
			move(r, m, Main.START_X, Main.START_Y);
			return true;
		}
		case 15104: { // map info (NPC tab, MainMenuScene) -> 15105: byte n NPCs (int id, str, byte x, byte y, int flags), byte n monsters
			if (p.data.length == 4) { //   (int id, str, byte x, byte y, short level, byte rank); an int (玩家 tab's 查看) asks about a
				p.type = 8710;        //   player: answered as Social's 8710 (8711 PlayerInfoScreen)
				return Social.handle(c, p);
			}
			int k = 0, m = 0;
			for (Npc x : npcs)
				if (x.kind == 0)
					k++;
				else
					m++;
			boolean here = Main.fieldOf(r.mapId) >= 0;   // the NPCs stand on both maps (enter)
			Pkt a = Pkt.of(15105, 0).b(here ? k : 0);
			for (Npc x : npcs)
				if (here && x.kind == 0)
					a.i(x.template).str(x.name).b(x.x).b(x.y).i(0);
			a.b(here ? m : 0);
			for (Npc x : npcs)
				if (here && x.kind == 1)
					a.i(x.template).str(x.name).b(x.x).b(x.y).s(x.level).b(1);
			c.send(a);
			return true;
		}
		case 15108: { // one map (id) -> 15109: int id, short n, n x (byte type 0 NPC/1 monster/5 teammate, byte icon, short level, byte rank, str, byte x, byte y)
			int m = p.ri();
			c.lastMap = m;       // 传送 (20484) offers the map looked at
			c.lastCopy = 0;
			List<Store.Role> mates = new ArrayList<Store.Role>();
			if (r.team != null)
				for (Store.Role o : r.team.members)
					if (o != r && o.conn != null && o.mapId == m)
						mates.add(o);
			boolean ours = Main.fieldOf(m) >= 0;   // the NPCs stand on both maps (enter)
			Pkt a = Pkt.of(15109, 0).i(m).s((ours ? npcs.size() : 0) + mates.size());
			if (ours)
				for (Npc x : npcs)
					a.b(x.kind == 1 ? 1 : 0).b(x.service).s(x.level).b(1).str(x.name).b(x.x).b(x.y);
			for (Store.Role o : mates)
				a.b(5).b(0).s(o.level).b(0).str(o.name).b(o.x).b(o.y);
			c.send(a);
			return true;
		}
		case 15110: { // region map (region) -> 15107: the names of the region's maps the stand-in holds (WorldMapView names its nodes
			int region = p.ri(); //   from them before the 15109 of the map it asks next), then 15111 st 0: int region, int the hero's map
			int[] maps = { Main.MAP_ID, Main.MAP2_ID };
			int n = 0;
			for (int m : maps)
				if (regionOf(m) == region)
					maps[n++] = m;
			c.send(mapNames(r, java.util.Arrays.copyOf(maps, n)));
			c.send(Pkt.of(15111, 0).i(region).i(r.mapId));
			return true;
		}
		case 8714: { // players nearby -> 8715: short n, n x (id, int id, byte, byte class mask, byte country<<1, short level, str name)
			List<Store.Role> near = new ArrayList<Store.Role>();
			for (Store.Role o : online())
				if (o != r && o.mapId == r.mapId && o.line == r.line)
					near.add(o);
			Pkt a = Pkt.of(8715, 0).s(near.size());
			for (Store.Role o : near)
				a.id(o.oid()).i(o.id).b(0).b(1 << o.job).b(o.country << 1).s(o.level).str(o.name);
			c.send(a);
			return true;
		}
		case -28402: // Navigator.report (a sprite's effect was shown): nothing to answer
		case 24576: // Navigator.cancel (auto path stopped): nothing to answer
			return true;
		case 11776: // Net.requestWorldInfo -> 11777 online time (x10 s)
			c.send(Pkt.of(11777).i(0));
			return true;
		case 11522: // NetSender.setClock(seconds) -> 11523 server clock
			c.send(Pkt.of(11523).i((int) ((System.currentTimeMillis() / 1000 + 8 * 3600) % 86400)));
			return true;
		case 21760: // NetSender.init
		case 8227:  // NetSender.setMode
			return true;
		}
		return false;
	}
}
