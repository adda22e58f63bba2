// Stands in for the game server's login and role service (protocol.md §3): accounts, server list, session, roles, entering the world.
package kingserver;

final class Login {
	static final int AREA_ID = 1, SERVER_ID = 1;

	static boolean handle(Conn c, Pkt p) {
		switch (p.type) {
		case 4098: // Net.login: type, account, altId, password, clientType, clientVersion, protocolVersion, platform, version, channel
		case 4146: { // Net.loginRemote: same payload, reply 4147
			p.rb();
			String name = p.rstr();
			p.ri();
			String password = p.rstr();
			boolean remote = p.type == 4146;
			Pkt r = Pkt.of(p.type + 1);
			String error = signIn(c, name, password);
			if (error != null) {
				r.status = 1;
				if (remote)
					r.b(0);
				c.send(r.str(error));
				return true;
			}
			if (remote)
				r.b(0).str(name).str("");
			else
				r.str("");
			serverList(r);
			c.send(r.b(0)); // vip: no
			return true;
		}
		case 4100: { // Net.register: name, password, version, channel
			String name = p.rstr();
			String password = p.rstr();
			if (name.length() == 0 || Store.accounts.containsKey(name)) {
				c.send(Pkt.of(4101, 1).str(name.length() == 0 ? "账号不能为空" : "该账号已被注册"));
				return true;
			}
			Store.Account a = new Store.Account();
			a.name = name;
			a.password = password;
			Store.accounts.put(name, a);
			c.account = a;
			c.send(Pkt.of(4101, 0));
			return true;
		}
		case 4104: // server list refresh
			if (c.account == null)
				return false;
			c.send(serverList(Pkt.of(4105)));
			return true;
		case 4102: { // Net.requestServer: account, areaId, serverId
			Store.Account a = Store.accounts.get(p.rstr());
			int area = p.ri(), server = p.ri();
			if (a == null || area != AREA_ID || server != SERVER_ID) {
				c.send(Pkt.of(4103, 1).str(a == null ? "请先登录" : "服务器不存在"));
				return true;
			}
			c.account = a;
			a.token = "T" + Long.toHexString(System.nanoTime());
			c.send(Pkt.of(4103, 0).str("").i(Main.RES_VERSION).str(Main.HOST).s(Main.PORT).str(a.token));
			return true;
		}
		case 8206: { // Net.verify: account, token
			Store.Account a = Store.accounts.get(p.rstr());
			String token = p.rstr();
			if (a == null || a.token == null) {
				c.send(Pkt.of(8207, 2));
				return true;
			}
			if (!a.token.equals(token)) {
				c.send(Pkt.of(8207, 3));
				return true;
			}
			c.account = a;
			c.send(Pkt.of(8207, 0).b(0).b(0));
			return true;
		}
		case 4370: // Net.requestUpdate: version, clientType -> no update (status 2), the server's version
			c.send(Pkt.of(4371, 2).i(Main.RES_VERSION));
			return true;
		case 8194: { // Net.requestRoles: account, serverId
			Store.Account a = Store.accounts.get(p.rstr());
			if (a == null) {
				c.send(Pkt.of(8195, 3));
				return true;
			}
			c.account = a;
			Pkt r = Pkt.of(8195).s(a.roles.size());
			for (Store.Role role : a.roles) {
				r.i(role.id).b(role.country).b(1 << role.job).b(role.gender).s(role.level).str(role.name)
						.str(role.corps != null ? role.corps.name : "");
				r.s(0).s(0).s(0).s(0).s(0).s(0).s(0).s(0).b(0).str(Main.mapName(role.mapId));
				r.i(role.hp).i(role.mp).i(role.maxHp).i(role.maxMp).i(role.exp).i(100 * role.level).i(role.level).i(0);
			}
			c.send(r);
			return true;
		}
		case 8192: { // NetSender.createRole: serverId, account, nickname, country, job, gender, loginState, serverRegion, clientType
			p.ri();
			Store.Account a = Store.accounts.get(p.rstr());
			String nick = p.rstr();
			int country = p.rb(), job = p.rb(), gender = p.rb();
			String error = null;
			if (a == null)
				error = "请先登录";
			else if (nick.length() == 0 || nick.length() > 6)
				error = "名字长度不对";
			else if (Store.findRole(nick) != null)
				error = "该名字已被使用";
			else if (a.roles.size() >= 3)
				error = "角色数量已满";
			if (error != null) {
				c.send(Pkt.of(8193, 1).i(0).str(error));
				return true;
			}
			Store.Role role = new Store.Role();
			role.id = Store.nextRoleId++;
			role.account = a;
			role.name = nick;
			role.country = country;
			role.job = job & 3;
			role.gender = gender;
			a.roles.add(role);
			Store.roles.put(role.id, role);
			c.account = a;
			c.role = role;
			c.send(Pkt.of(8193, 0).i(role.id));
			return true;
		}
		case 8196: { // NetSender.sendDeleteRole: roleId, serverId
			int id = p.ri();
			Store.Role role = Store.roles.get(id);
			if (role == null || c.account == null || role.account != c.account) {
				c.send(Pkt.of(8197, 1));
				return true;
			}
			if (role.conn != null) {
				c.send(Pkt.of(8197, 2));
				return true;
			}
			c.account.roles.remove(role);
			Store.roles.remove(id);
			c.send(Pkt.of(8197, 0));
			return true;
		}
		case 8198: { // NetSender.sendLogin (enter game): account, token, serverId; the role: header sequence, else the one just created/last chosen
			Store.Account a = Store.accounts.get(p.rstr());
			String token = p.rstr();
			if (a == null || a.token == null || !a.token.equals(token)) {
				c.send(Pkt.of(8199, 7));
				return true;
			}
			Store.Role role = Store.roles.get(p.seq);
			if (role == null || role.account != a)
				role = c.role != null && c.role.account == a ? c.role : (a.roles.isEmpty() ? null : a.roles.get(0));
			if (role == null) {
				c.send(Pkt.of(8199, 2));
				return true;
			}
			if (role.conn != null && role.conn != c) {
				c.send(Pkt.of(8199, 5));
				return true;
			}
			c.account = a;
			c.role = role;
			role.conn = c;
			c.send(Pkt.of(8199, 0));
			c.send(roleData(role));
			c.send(Pkt.of(11777).i(0));
			World.enter(role);              // from -28671 on GameControl reads: the chat mask, phrases, equipment parts
			c.send(Pkt.of(17411).i(role.chatMask));
			c.send(World.phrases(role));
			c.send(Bag.parts());
			Service.report(c, role);
			return true;
		}
		case 4356: // logout: account
		case 8200: // quit to login
			if (c.role != null)
				leaveGame(c);
			c.send(Pkt.of(p.type + 1, 0));
			return true;
		case 8204: // back to the role list
			if (c.role != null)
				leaveGame(c);
			c.send(Pkt.of(8205, 0));
			return true;
		case 4112: // account management: back
			c.send(Pkt.of(4113, 0).str(""));
			return true;
		case 4114: { // change password: account, old, new
			Store.Account a = Store.accounts.get(p.rstr());
			String old = p.rstr(), nw = p.rstr();
			if (a == null || !a.password.equals(old)) {
				c.send(Pkt.of(4113, 1).str("原密码错误"));
				return true;
			}
			a.password = nw;
			c.send(Pkt.of(4113, 0).str("密码修改成功"));
			return true;
		}
		case 4117: // bind a phone: account, password -> 4118 st 0: str text, str key, str code (the client then sends the code by SMS)
		case 4120: { // unbind: account, password -> 4121 the same
			Store.Account a = Store.accounts.get(p.rstr());
			String pwd = p.rstr();
			if (a == null || !a.password.equals(pwd)) {
				c.send(Pkt.of(p.type + 1, 1).str("账号或密码错误"));
				return true;
			}
			String code = String.valueOf(100000 + (int) (System.nanoTime() % 900000));
			c.send(Pkt.of(p.type + 1, 0).str(p.type == 4117 ? "请发送短信完成绑定" : "请发送短信完成解绑").str(a.name).str(code));
			return true;
		}
		case 4123: { // recover a password: account, phone -> 4124 st 0: str text, str key, str code
			Store.Account a = Store.accounts.get(p.rstr());
			String phone = p.rstr();
			if (a == null || phone.length() == 0) {
				c.send(Pkt.of(4124, 1).str("账号不存在"));
				return true;
			}
			c.send(Pkt.of(4124, 0).str("请发送短信找回密码").str(a.name).str(String.valueOf(100000 + (int) (System.nanoTime() % 900000))));
			return true;
		}
		case 4128: // agreement text
			c.send(Pkt.of(4129, 0).str("本游戏为单机测试环境，账号数据只保存在测试服务器内存中。"));
			return true;
		}
		return false;
	}

	/** Signs an account in; the first sign-in of an unknown name creates it (the stand-in has no separate account site). */
	static String signIn(Conn c, String name, String password) {
		if (name.length() == 0)
			return "请输入账号";
		Store.Account a = Store.accounts.get(name);
		if (a == null) {
			a = new Store.Account();
			a.name = name;
			a.password = password;
			Store.accounts.put(name, a);
		} else if (!a.password.equals(password))
			return "密码错误";
		c.account = a;
		return null;
	}

	static Pkt serverList(Pkt r) {
		r.b(1).i(AREA_ID).str("本地").b(1);
		r.i(SERVER_ID).b(1).str("测试服");
		return r;
	}

	static void leaveGame(Conn c) {
		World.leave(c.role);
		c.role.conn = null;
		c.role = null;
	}

	/** 8449: the hero's own data (LoginScreen2.readRoleData). */
	static Pkt roleData(Store.Role r) {
		Pkt p = Pkt.of(8449).str(r.name).b(r.country).b(r.job).b(r.gender).b(r.level);
		p.i(r.hp).i(r.maxHp).i(r.mp).i(r.maxMp).i(r.exp).i(100 * r.level).b(0).b(0);
		p.i(r.gold).i(r.crystal).i(r.honor);
		p.id(null).str("").b(0).b(0).str("").b(r.country);
		p.b(0); // buffs
		p.b(r.shortcuts.size());
		for (Integer slot : r.shortcuts.keySet())
			Misc.shortcut(p, r, slot);
		return p;
	}
}
