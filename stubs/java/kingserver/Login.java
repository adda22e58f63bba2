// Stands in for the game server's login and role service (protocol.md §3): accounts, server list, session, roles, entering the world.
package kingserver;

final class Login {
	static final int AREA_ID = 1, SERVER_ID = 1;
	/** The lines (换线) of the server: each a game server of the area (id = index + 1); a role sees only those on its line. */
	static final String[] LINES = { "测试服", "测试服二线" };
	static final int LINE_FULL = 50;

	static boolean handle(Conn c, Pkt p) {
		switch (p.type) {
		case 4098: // Net.login: type, account, altId, password, clientType, clientVersion, protocolVersion, platform, version, channel
		case 4146: { // Net.loginRemote: same payload, reply 4147; then 4149 the verified game user for the UC SDK (LoginManager)
			int type = p.rb();
			String name = p.rstr();
			int altId = p.ri();
			String password = p.rstr();
			if (type == 1 && name.length() == 0 && altId != 0)   // 当乐 by its numeric 乐号: the account goes by it
				name = partnerName(altId);
			boolean remote = p.type == 4146;
			Pkt r = Pkt.of(p.type + 1);
			String error = type == 3 ? ucSignIn(c, name) : signIn(c, name, password);
			if (type == 3 && error == null)
				name = c.account.name;
			if (error != null) {
				r.status = 1;
				if (remote)
					r.b(0);
				c.send(r.str(error));
				if (remote)
					c.send(Pkt.of(4149, 1).str(error));
				return true;
			}
			if (remote)
				c.send(Pkt.of(4149, 0).str(name));
			if (remote)
				r.b(0).str(name).str("");
			else
				r.str(name);
			serverList(r);
			c.send(r.b(0)); // vip: no
			Store.Account a = c.account;
			for (String[] n : Http.notices())                 // a notice posted since the account's last sign-in comes over the link
				if (a.lastSignIn > 0 && Long.parseLong(n[0]) > a.lastSignIn)
					c.send(Pkt.of(4111, 0).str(n[2]));
			a.lastSignIn = System.currentTimeMillis();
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
			Store.Account a = account(c, p.rstr(), null);
			int area = p.ri(), server = p.ri();
			if (a == null || area != AREA_ID || server < 1 || server > LINES.length) {
				c.send(Pkt.of(4103, 1).str(a == null ? "请先登录" : "服务器不存在"));
				return true;
			}
			c.account = a;
			a.token = "T" + Long.toHexString(System.nanoTime());
			c.send(Pkt.of(4103, 0).str("").i(Main.RES_VERSION).str(Main.HOST).s(Main.PORT).str(a.token));
			return true;
		}
		case 8206: { // Net.verify: account, token
			String name = p.rstr(), token = p.rstr();
			Store.Account a = account(c, name, token);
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
		case 4370: { // Net.requestUpdate: version, clientType -> 4371 int the server's version; st 0 short n, n x the URL of a file
			int version = p.ri(); //   changed since the client's version (the HTTP stand-in serves it); 1 the client's is unknown (newer); 2 none
			if (version > Main.RES_VERSION) {
				c.send(Pkt.of(4371, 1).i(Main.RES_VERSION));
				return true;
			}
			java.util.List<String> files = new java.util.ArrayList<String>();
			for (int v = version + 1; v <= Main.RES_VERSION && v < UPDATES.length; v++)
				for (String f : UPDATES[v])
					if (!files.contains(f))
						files.add(f);
			if (files.isEmpty()) {
				c.send(Pkt.of(4371, 2).i(Main.RES_VERSION));
				return true;
			}
			Pkt r = Pkt.of(4371, 0).i(Main.RES_VERSION).s(files.size());
			for (String f : files)
				r.str(Http.base + "/" + f);
			c.send(r);
			return true;
		}
		case 8194: { // Net.requestRoles: account, serverId
			Store.Account a = account(c, p.rstr(), null);
			if (a == null) {
				c.send(Pkt.of(8195, 3));
				return true;
			}
			c.account = a;
			Pkt r = Pkt.of(8195).s(a.roles.size());
			for (Store.Role role : a.roles) {
				r.i(role.id).b(1 << role.country).b(1 << role.job).b(role.gender).s(role.level).str(role.name)
						.str(role.corps != null ? role.corps.name : "");
				r.s(0).s(0).s(0).s(0).s(0).s(0).s(0).s(0).b(0).str(Main.mapName(role.mapId));
				r.i(role.hp).i(role.mp).i(role.maxHp).i(role.maxMp).i(role.exp).i(100 * role.level).i(role.level).i(0);
			}
			c.send(r);
			return true;
		}
		case 8192: { // NetSender.createRole: serverId, account, nickname, country, job, gender, loginState, serverRegion, clientType
			p.ri();
			Store.Account a = account(c, p.rstr(), null);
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
			String name = p.rstr(), token = p.rstr();
			Store.Account a = account(c, name, token);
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
			int line = p.ri();                  // the line last used (LineSwitchScreen keeps it as the server id)
			role.line = line >= 1 && line <= LINES.length ? line : SERVER_ID;
			c.account = a;
			c.role = role;
			role.conn = c;
			c.send(Pkt.of(8199, 0));
			if (role.settings != null)      // the settings it keeps (流量 and 功能, 11520), read before 8449, whose ShopPacket.reset then sends nothing
				c.send(Pkt.of(11521, 0).raw(role.settings));
			c.send(roleData(role));
			c.send(Pkt.of(11777).i(0));
			World.enter(role);              // from -28671 on GameControl reads: the chat mask, phrases, equipment parts
			c.send(Pkt.of(17411).i(role.chatMask));
			if (role.corps != null)         // its corps (14371 type 1, what the corps screens and the 军团官 read)
				c.send(Corps.member(role.corps, role));
			c.send(World.phrases(role));
			c.send(Bag.parts());
			c.send(Bag.damages(role));      // BuffPanel's figure of worn equipment
			Service.report(c, role);
			return true;
		}
		case 4356: // logout: account
		case 8200: // quit to login
		case 8204: { // back to the role list -> +1 st 0; 1 in combat, 2 cannot log out now (dead, in a battlefield, trading)
			int st = c.role == null ? 0 : Combat.inFight(c.role) ? 1 : Combat.dead(c.role) || Combat.inBattle(c.role) != null ? 2 : 0;
			if (st == 0 && c.role != null)
				leaveGame(c);
			c.send(Pkt.of(p.type + 1, st));
			return true;
		}
		// account security (LoginScreen): the actions a bound phone confirms by SMS get 0 with (text, the SMS number, the code to send);
		// the SMS gateway's word (SMS_MS later) does the action and leaves its result: 4116 bind, 4122 reset, 4125 unbind (shown as
		// "！" on the option), 4119 a changed password ("！" on 查询结果: 修改密码 has no notice of its own, and 4113 is 查询's answer)
		case 4112: { // 查询: the link's account -> 4113 st 0 its binding; 1 unknown
			Store.Account a = c.account;
			c.send(a == null ? Pkt.of(4113, 1).str("请先登录账号") : Pkt.of(4113, 0).str(a.phone ? "账号" + a.name + "已绑定手机" : "账号" + a.name + "未绑定手机"));
			return true;
		}
		case 4114: { // change password: account, old, new -> 4115: st 0 SMS (a bound phone confirms); 1 wrong; 2 changed at once
			Store.Account a = Store.accounts.get(p.rstr());
			String old = p.rstr(), nw = p.rstr();
			if (a == null || !a.password.equals(old)) {
				c.send(Pkt.of(4115, 1).str("账号或原密码错误"));
				return true;
			}
			if (!a.phone) {
				a.password = nw;
				c.send(Pkt.of(4115, 2).str("密码修改成功"));
				return true;
			}
			sms(c, a, 4115, "请用绑定的手机发送短信确认修改密码", 4119, "账号" + a.name + "的密码修改成功", nw);
			return true;
		}
		case 4117: { // bind a phone: account, password -> 4118
			Store.Account a = Store.accounts.get(p.rstr());
			String pwd = p.rstr();
			if (a == null || !a.password.equals(pwd))
				c.send(Pkt.of(4118, 1).str("账号或密码错误"));
			else if (a.phone)
				c.send(Pkt.of(4118, 2).str("该账号已绑定手机"));
			else
				sms(c, a, 4118, "请发送短信完成绑定", 4116, "账号" + a.name + "已与手机绑定", null);
			return true;
		}
		case 4120: { // reset the password by SMS (sendUnbind: account, new password) -> 4121; the bound phone must send it
			Store.Account a = Store.accounts.get(p.rstr());
			String nw = p.rstr();
			if (a == null)
				c.send(Pkt.of(4121, 1).str("账号不存在"));
			else if (!a.phone)
				c.send(Pkt.of(4121, 2).str("该账号未绑定手机，无法重置密码"));
			else
				sms(c, a, 4121, "请用绑定的手机发送短信重置密码", 4122, "账号" + a.name + "的密码已重置", nw);
			return true;
		}
		case 4123: { // unbind (sendRecover: account, password) -> 4124
			Store.Account a = Store.accounts.get(p.rstr());
			String pwd = p.rstr();
			if (a == null || !a.password.equals(pwd))
				c.send(Pkt.of(4124, 1).str("账号或密码错误"));
			else if (!a.phone)
				c.send(Pkt.of(4124, 2).str("该账号未绑定手机"));
			else
				sms(c, a, 4124, "请用绑定的手机发送短信解除绑定", 4125, "账号" + a.name + "已解除手机绑定", null);
			return true;
		}
		case 4128: // agreement text
			c.send(Pkt.of(4129, 0).str("本游戏为单机测试环境，账号数据只保存在测试服务器内存中。"));
			return true;
		}
		return false;
	}

	/** The account a request names; a partner login (当乐 乐号) leaves the client without the name: the link's account, else the token's. */
	/** The account a request is for: the one signed in on this link, else the one 4103's token was given to (8206 on the game
	 *  link), else by name. Partner and UC sign-ins go by session: the name the client sends then may be empty or an earlier one. */
	static Store.Account account(Conn c, String name, String token) {
		if (c.account != null)
			return c.account;
		for (Store.Account a : Store.accounts.values())
			if (token != null && token.equals(a.token))
				return a;
		if (name.length() > 0)
			return Store.accounts.get(name);
		return null;
	}

	/** A 当乐 account's name as the client keeps it (LoginScreen2.accountType: 14 characters starting with "dl"). */
	static String partnerName(int altId) {
		return String.format("dl%012d", altId & 0xFFFFFFFFL);
	}

	/** Signs an account in; the first sign-in of an unknown name creates it (the stand-in has no separate account site). */
	/** The UC SDK's sign-in (4098 type 3 with the SDK's sid): the account is the one the UC service signed that session in to. */
	static String ucSignIn(Conn c, String sid) {
		String user = Http.sessionUser(sid);
		if (user == null)
			return "UC登录已失效，请重新登录";
		Store.Account a = Store.accounts.get(user);
		if (a == null) {
			a = new Store.Account();
			a.name = user;
			a.password = "";
			Store.accounts.put(user, a);
		}
		c.account = a;
		return null;
	}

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

	/** The resource files each resource version changed (index = version); the HTTP stand-in serves them from the client's resources. */
	static final String[][] UPDATES = { {}, { "txt/faq.txt", "txt/gameinfo.txt" } };

	static boolean updated(String path) {
		for (String[] files : UPDATES)
			for (String f : files)
				if (f.equals(path))
					return true;
		return false;
	}

	static final String SMS_NUMBER = "106601234567";
	static final int SMS_MS = Integer.getInteger("king.smsMs", 5000).intValue();

	/** An action a bound phone confirms: the code to send by SMS; when the gateway reports it, the action is done and its notice sent. */
	static void sms(final Conn c, final Store.Account a, int reply, String text, final int notice, final String done, final String password) {
		final String code = String.valueOf(100000 + (int) (Math.abs(System.nanoTime()) % 900000));
		c.send(Pkt.of(reply, 0).str(text).str(SMS_NUMBER).str(code));
		new java.util.Timer(true).schedule(new java.util.TimerTask() {
			public void run() {
				synchronized (Store.class) {
					if (notice == 4116 || notice == 4125)
						a.phone = notice == 4116;
					if (password != null)
						a.password = password;
					Main.log("sms " + code + " from " + a.name + ": " + done);
					c.send(Pkt.of(notice, 0).str(done));
					if (notice == 4122)               // the reset account and its password, kept on the phone
						c.send(Pkt.of(4127, 0).str(done + "，请牢记新密码").str(a.name).str(a.password));
				}
			}
		}, SMS_MS);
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
		Pkt p = Pkt.of(8449).str(r.name).b(r.country).b(1 << r.job).b(r.gender).b(r.level);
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
