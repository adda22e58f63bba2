// Stands in for the game server's database: accounts, roles and everything a role owns, kept in memory while the stand-in runs.
package kingserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {
	static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	static final Map<Integer, Role> roles = new LinkedHashMap<Integer, Role>();
	static int nextRoleId = 1001;
	static int nextSerial = 1, nextDeath = 1;

	static final class Account {
		String name, password, token;
		boolean phone;        // bound to a phone (账号安全)
		long lastSignIn;
		final List<Role> roles = new ArrayList<Role>();
	}

	static final class Item {
		byte[] id;
		int template;
		String name;
		int type;     // 1 equipment, 29 openable, 0 other (ItemInfo2.flag)
		int tier;     // quality
		int icon;
		int count;
		int price;
		int part;     // equipment slot 0-15 for type 1
		int level;    // refine level (精炼), shown as +n and in ItemInfo2.sortKey
		Item[] holes = new Item[0]; // sockets (打孔); a gem inlaid sits in its socket (ItemInfo2.attrIds, one per socket)
		int taint;    // 染血/诅咒 state purify removes (ItemInfo2.extra on equipment offers 净化)
	}

	/** A death record (死亡记录): who killed the role, where, when; kept until `until` (extendable), then shown expired. */
	static final class Death {
		int id, killer, count = 1;
		String place;
		long when = System.currentTimeMillis(), until = when + 24 * 3600000L;
	}

	static final class Mail {
		int id;
		int fromId, toId;
		String from, to, title, text;
		Item item;
		int gold, crystal;
		boolean read;
		long time = System.currentTimeMillis();
	}

	static final class Role {
		int id;
		Account account;
		String name;
		int country, job, gender, level = Integer.getInteger("king.level", 1).intValue(), exp, hp = 100, mp = 50, maxHp = 100, maxMp = 50;
		int gold = Integer.getInteger("king.gold", 1000).intValue(), crystal = Integer.getInteger("king.crystal", 100).intValue(), honor, diamond;
		int line = 1;   // 换线: the roles on other lines are not seen
		int mapId = Main.MAP_ID, field = Main.FIELD, x = Main.START_X, y = Main.START_Y, dir;
		final Item[] bag = new Item[48];        // two pages of 24
		final Item[] equip = new Item[16];
		final Item[] warehouse = new Item[24];
		int warehouseGold;
		final List<Mail> mails = new ArrayList<Mail>();
		final List<Integer> friends = new ArrayList<Integer>();
		final List<Integer> blacklist = new ArrayList<Integer>();
		final List<Integer> tasks = new ArrayList<Integer>();   // accepted task ids
		final List<Integer> doneTasks = new ArrayList<Integer>();
		final Map<Integer, Integer> skills = new LinkedHashMap<Integer, Integer>(); // skill id -> level
		byte[] settings; // the game and sync settings the client last sent (11520)
		boolean autoFight; // 挂机 on (22794 answered 0) until the client's stop (22796)
		int skillPoints = 1;
		int pkMode;
		boolean killMode;   // 杀戮模式 (15872): own-country players may be fought
		int kills;      // players killed (荣誉击杀, 13582)
		int evil;       // 罪恶值 (13583): own-nation players killed in kill mode
		final Map<Integer, int[]> shortcuts = new LinkedHashMap<Integer, int[]>(); // slot -> {type (0 skill, 1 item), skill id or bag item serial}
		final List<int[]> tickets = new ArrayList<int[]>();                      // GM tickets: {id, state}
		final List<String> ticketText = new ArrayList<String>();
		Team team;
		Corps corps;
		int corpsRank;  // 1 leader .. 6 (GameConfig.corpsTitleNames)
		Conn conn;      // online connection, or null
		final List<Integer> claimed = new ArrayList<Integer>();  // rewards (领奖) taken
		final List<String> cdkeys = new ArrayList<String>();     // CD keys redeemed
		final List<String> invited = new ArrayList<String>();    // phone numbers invited by SMS (推荐好友)
		final List<Integer> signups = new ArrayList<Integer>();  // activities signed up for
		int vitality = 100, boost;  // 活力 points; the wheel's effect (1 exp .. 5 refine) until boostUntil
		long boostUntil;
		int offlineHours, offlineCost;  // offline battle asked for, then running since offlineSince (0: none)
		long offlineSince, offlineOffered;
		final Map<Integer, Integer> corpsSkills = new LinkedHashMap<Integer, Integer>(); // corps skill id -> learned level
		final List<Death> deaths = new ArrayList<Death>();
		final Map<Integer, Integer> ranks = new LinkedHashMap<Integer, Integer>(); // ranking kind * 10000 + role id -> place last shown
		int chatMask = -1;                        // chat channels read (ChatChannelTab: bit 31 - index)
		final String[] phrases = new String[8];   // quick-chat phrases (MessageEditItem), slots 1-8 at 0-7
		int vip;        // VIP level (bought with crystal)
		int master;     // 师父's role id (0: none)
		final List<Integer> disciples = new ArrayList<Integer>();

		byte[] oid() {
			return Store.oid(id, 3);
		}

		/** The id the hero goes by on its own client (0x9001's id with kind 17). */
		byte[] selfId() {
			return Store.oid(id, 17);
		}

		int addItem(Item it) {
			for (int k = 0; k < bag.length; k++)
				if (bag[k] == null) {
					bag[k] = it;
					return k;
				}
			return -1;
		}

		int findItem(byte[] oid) {
			for (int k = 0; k < bag.length; k++)
				if (bag[k] != null && same(bag[k].id, oid))
					return k;
			return -1;
		}
	}

	static final class Team {
		int id;
		int leader;
		int lootMode;
		final List<Role> members = new ArrayList<Role>();
	}

	static final class Corps {
		byte[] id;
		String name, notice = "";
		int level = 1, leader;
		final List<Role> members = new ArrayList<Role>();
		int fundGold, fundIron, fundSecret;                                      // 军团资金 (donations)
		final Map<Integer, Integer> contrib = new LinkedHashMap<Integer, Integer>(); // role id -> 贡献值
		final Map<Integer, Integer> earned = new LinkedHashMap<Integer, Integer>();  // role id -> 累计贡献值 (all it earned, learning spends none of it)
		final Map<Integer, Integer> skills = new LinkedHashMap<Integer, Integer>();  // corps skill id -> researched level
		long researchReady;                                                      // the next research may start then
		final List<Role> applicants = new ArrayList<Role>();                     // applications waiting for the leader
		final List<String> events = new ArrayList<String>();                     // 军团事件
	}

	/** An 8-byte object id: int number (LE) in bytes 0-3, kind in byte 7 (0 NPC, 1 monster, 3 player, 4 item, 5 sign). */
	static byte[] oid(int n, int kind) {
		byte[] b = new byte[8];
		b[0] = (byte) n;
		b[1] = (byte) (n >> 8);
		b[2] = (byte) (n >> 16);
		b[3] = (byte) (n >> 24);
		b[7] = (byte) kind;
		return b;
	}

	static int oidNumber(byte[] b) {
		return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | b[3] << 24;
	}

	static boolean same(byte[] a, byte[] b) {
		if (a == null || b == null)
			return false;
		for (int k = 0; k < 8; k++)
			if (a[k] != b[k])
				return false;
		return true;
	}

	static Item newItem(int template) {
		Shop.Ware w = Shop.ware(template);
		Item it = new Item();
		it.id = oid(nextSerial++, 4);
		it.template = template;
		it.name = w != null ? w.name : "物品" + template;
		it.type = w != null ? w.type : 0;
		it.tier = w != null ? w.tier : 0;
		it.icon = w != null ? w.icon : 0;
		it.price = w != null ? w.price : 1;
		it.part = w != null ? w.part : 0;
		it.count = 1;
		return it;
	}

	static synchronized Role findRole(String name) {
		for (Role r : roles.values())
			if (r.name.equals(name))
				return r;
		return null;
	}
}
