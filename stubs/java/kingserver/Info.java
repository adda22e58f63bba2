// Stands in for the game server's item information service: the tooltip (compact) and detail pages of any item a player can point at.
package kingserver;

final class Info {
	/** Where an item id can be: the asker's bag, equipment, warehouse, mail, the other players' equipment and bags, loot, the shop. */
	static Store.Item find(Store.Role r, byte[] id) {
		for (Store.Role o : Store.roles.values()) {
			for (Store.Item[] list : new Store.Item[][] { o.bag, o.equip, o.warehouse })
				for (Store.Item it : list)
					if (it != null && Store.same(it.id, id))
						return it;
			for (Store.Mail m : o.mails)
				if (m.item != null && Store.same(m.item.id, id))
					return m.item;
		}
		for (Combat.Mob m : Combat.mobs.values())           // a corpse's loot (LootPickPage)
			for (Store.Item it : m.loot)
				if (Store.same(it.id, id))
					return it;
		for (Combat.Roll q : Combat.rolls)
			if (Store.same(q.it.id, id))
				return q.it;
		for (Store.Item it : Auction.items())
			if (Store.same(it.id, id))
				return it;
		Shop.Ware w = Shop.ware(id);
		if (w != null) {
			Store.Item it = Store.newItem(w.template);
			Store.nextSerial--;
			it.id = w.oid();
			return it;
		}
		return null;
	}

	static String text(Store.Item it) {
		return it.type == 1 ? "装备部位 " + (it.part + 1) : "可使用或出售的物品";
	}

	/** PacketDecoder.readCompactClass, the kind-0 layout (no equipment block): id, name, byte level needed (none), int price (the
	 *  shop's tips 11027/11097: what it sells for; elsewhere what it pays), byte kind, short/short uses (none), 使用: text, int
	 *  cooldown left, int cooldown (none, as the item's page), int time left, two str, no shorts. It has no sellable byte. */
	static Pkt compact(Pkt p, Store.Item it) {
		int price = p.type == 11027 || p.type == 11097 ? it.price : Math.max(1, it.price / 2);
		p.id(it.id).str(Bag.name(it)).b(0).i(price).b(0).s(0).s(0);
		p.b(1).str(text(it));
		return p.i(0).i(0).i(0).str("").str("").b(0);
	}

	/** PacketDecoder.readClassFile, the kind-0 layout: name, byte count (数量), short icon, byte level needed, byte quality, byte kind,
	 *  short/short uses (none), no suffix, no owners, 使用: text, int cooldown, int cooldown left, str, byte sellable, int price (the
	 *  shop's pages 11029/11099: what it sells for; elsewhere what it pays), int, int/int time limit (none), three str. */
	static Pkt full(Pkt p, Store.Item it) {
		int price = p.type == 11029 || p.type == 11099 ? it.price : Math.max(1, it.price / 2);
		p.str(Bag.name(it)).b(it.count).s(it.icon).b(0).b(it.tier).b(0).s(0).s(0);
		p.b(0).b(0);                                  // no suffix, no owners
		p.b(1).str(text(it));
		return p.i(0).i(0).str("").b(1).i(price).i(0).i(0).i(0).str("").str("").str("");
	}

	/** PacketDecoder.readClassFile, the kind-0 layout, of one skill of the role's tree: its level, what it does, what it needs. */
	static Pkt skill(Pkt p, Store.Role r, int id) {
		int[] s = Misc.skill(r, id);
		Integer lv = r.skills.get(id);
		int level = lv == null ? 0 : lv;
		String name = Misc.SKILL_NAMES[r.job][s[1]];
		String does = s[1] == 2 ? "恢复目标" + (20 + 10 * Math.max(1, level)) + "点生命" : "对目标造成1.5倍攻击力外加" + 5 * Math.max(1, level) + "点伤害";
		p.str(name + " " + level + "/" + s[4] + "级").b(0).s(s[1]).b(0).b(0).b(0).s(0).s(0);   // no uses
		p.b(0).b(0);
		p.b(1).str(does + "，消耗魔法" + Combat.SKILL_COST + "，冷却" + Combat.SKILL_COOLDOWN_MS / 1000 + "秒，需要等级" + s[5] + (level == 0 ? "（未学习）" : ""));
		return p.i(0).i(0).str("").b(0).i(1).i(0).i(0).i(0).str("").str("").str("");
	}

	static boolean handle(Conn c, Pkt p) {
		Store.Role r = c.role;
		if (r == null)
			return false;
		switch (p.type) {
		// compare with what is worn (taskId, item) -> 11017 st 0: str name, byte quality, byte n, n x (str, int, byte 1, int difference
		// to the worn item); st 1 not equipment
		case 11016: {
			p.ri();
			Store.Item it = find(r, p.rid());
			if (it == null || it.type != 1) {
				c.send(Pkt.of(11017, 1));
				return true;
			}
			Store.Item w = r.equip[it.part];
			int[] mine = { it.tier, it.level, it.holes.length, it.price }, worn = { w == null ? 0 : w.tier, w == null ? 0 : w.level,
					w == null ? 0 : w.holes.length, w == null ? 0 : w.price };
			String[] rows = { "品质", "精炼", "孔数", "价格" };
			Pkt a = Pkt.of(11017, 0).str(it.name).b(it.tier).b(rows.length);
			for (int k = 0; k < rows.length; k++)
				a.str(rows[k]).i(mine[k]).b(1).i(mine[k] - worn[k]);
			c.send(a);
			return true;
		}
		case -27586: // item link (int template) -> -27585 the detail; () after a st 1/2 (GameControl asks again): nothing more to say
			if (p.data.length != 4)
				return true;
		case 11018: // item tip (id | int)
		case 11020: // item detail/compare (id | id, id)
		case 11022: // warehouse (session, id)
		case 11024:
		case 11026: // shop (npc, id)
		case 11028:
		case 11030: // mail attachment (mail, id): tip; 11032 its detail page
		case 11032:
		case 11036: // item description by template (int)
		case 11038:
		case 11042: // auction (type, template, id)
		case 11046: // item request (id); with an answer byte it is the need-roll's (Combat)
		case 11048: // other player's (playerId, id)
		case 11050:
		case 11096: // shop ex (npc, id)
		case 11098: {
			Store.Item it;
			if (p.type == 11046 && p.data.length == 9)
				return false;
			if (p.type == 11046 && p.data.length == 8 && Combat.buffText(r, p.data) != null) {   // a buff of BuffListPanel (its key)
				c.send(Pkt.of(-23807).id(p.data).str(Combat.buffText(r, p.data)));
				return true;
			}
			if (p.type == 11036 && p.data.length == 4 && Misc.skill(r, p.ri()) != null) {   // a skill's tip (SkillTreeScreen, DescriptionTooltip)
				p.pos = 0;
				c.send(skill(Pkt.of(11037, 0), r, p.ri()));
				return true;
			}
			p.pos = 0;
			if (p.type == 11038 && p.data.length == 4 && Corps.buildingTip(r, p.ri()) != null) {   // a corps building (UpgradePanel)
				p.pos = 0;
				c.send(Corps.buildingTip(r, p.ri()));
				return true;
			}
			p.pos = 0;
			if (p.data.length == 4) {          // a template number
				Shop.Ware w = Shop.ware(p.ri());
				it = w == null ? null : find(r, w.oid());
			} else {
				int at = p.data.length >= 16 && p.type != 11046 ? p.data.length - 8 : 0;
				if (p.type == 11048 || p.type == 11050)
					at = 4;
				byte[] id = new byte[8];
				System.arraycopy(p.data, at, id, 0, Math.min(8, p.data.length - at));
				it = find(r, id);
			}
			int reply = p.type + 1;
			if (it == null) {
				c.send(Pkt.of(reply, p.type == -27586 ? 3 : 1));
				return true;
			}
			boolean compact = reply == 11019 || reply == 11023 || reply == 11027 || reply == 11031 || reply == 11049 || reply == 11097;
			Pkt a = compact ? compact(Pkt.of(reply, 0), it) : full(Pkt.of(reply, 0), it);
			if (reply == 11097 || reply == 11099)
				a.i(it.template).i(it.price).str("金币").b(0);
			c.send(a);
			return true;
		}
		}
		return false;
	}
}
