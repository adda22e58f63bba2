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
	static int nextSerial = 1;

	static final class Account {
		String name, password, token;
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
		int country, job, gender, level = 1, exp, hp = 100, mp = 50, maxHp = 100, maxMp = 50;
		int gold = 1000, crystal = 100, honor, diamond;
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
		int skillPoints = 1;
		int pkMode;
		final Map<Integer, int[]> shortcuts = new LinkedHashMap<Integer, int[]>(); // slot -> {type (0 skill, 1 item), skill id or bag item serial}
		final List<int[]> tickets = new ArrayList<int[]>();                      // GM tickets: {id, state}
		final List<String> ticketText = new ArrayList<String>();
		Team team;
		Corps corps;
		int corpsRank;  // 1 leader .. 6 (GameConfig.corpsTitleNames)
		Conn conn;      // online connection, or null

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
