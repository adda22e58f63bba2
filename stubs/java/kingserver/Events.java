// Stands in for the game server's event services (gifts, online rewards, vitality, instances and the teleport offer, battlefields, death records, mentors): the stand-in runs no events, so the lists it computes are empty.
package kingserver;

final class Events {
	static boolean handle(Conn c, Pkt p) {
		Store.Role r = c.role;
		if (r == null)
			return false;
		switch (p.type) {
		case 24064: { // recommend-a-friend gifts -> 24065 st 0: str title, short recommended, short n gifts
			c.send(Pkt.of(24065, 0).str("推荐好友礼包").s(0).s(0));
			return true;
		}
		case 22029: // online gifts -> 22030 st 0: int online seconds, short vip level, byte n gifts
			c.send(Pkt.of(22030, 0).i((int) ((System.currentTimeMillis() - c.since) / 1000)).s(0).b(0));
			return true;
		case 13586: // rewards to claim -> 13587 st 0: byte n (none); a claim (id) finds nothing: st 1
			c.send(p.data.length == 0 ? Pkt.of(13587, 0).b(0) : Pkt.of(13587, 1));
			return true;
		case 21504: // vitality -> 21505: int points, short, int
			c.send(Pkt.of(21505, 0).i(0).s(0).i(0));
			return true;
		case 17159: // instance list -> 17160 st 0: short n, (int, str), short n, (int, str)
			c.send(Pkt.of(17160, 0).s(0).s(0));
			return true;
		case 16128: // death / revenge records (nobody dies without combat) -> 16129 st 0: short, short, short n
			c.send(Pkt.of(16129, 0).s(0).s(0).s(0));
			return true;
		case 17154: // reset instances -> 17155: 1 when a team member who is not its leader asks; nothing else to reset
			c.send(Pkt.of(17155, r.team != null && r.team.leader != r.id ? 1 : 0));
			return true;
		case 17161: // one instance (id) -> 17162: none open (status 1)
			c.send(Pkt.of(17162, 1));
			return true;
		case 20484: // teleport offer -> 20485 st (type), int id, str question; the answer 20486 -> 20487 (the only place: 新手村)
			c.send(Pkt.of(20485, 0).i(Main.MAP_ID).str("是否传送到" + Main.mapName(Main.MAP_ID) + "？"));
			return true;
		case 20486: // the confirmed teleport -> 20487 st 0, and the hero enters the map at its start
			c.send(Pkt.of(20487, 0));
			World.leave(r);
			r.mapId = Main.MAP_ID;
			r.field = Main.FIELD;
			r.x = Main.START_X;
			r.y = Main.START_Y;
			World.enter(r);
			return true;
		case 23552: // battlefields at an NPC (npc, id) -> 23553: none open (st 1 + why)
			c.send(Pkt.of(23553, 1).str("战场暂未开放"));
			return true;
		case 23565: // join a battlefield queue -> 23566 st 2: why (BattlefieldScreen shows it)
			c.send(Pkt.of(23566, 2).str("战场暂未开放"));
			return true;
		case 23808: // mentor relations -> 23809 st 0: short seek level, short level needed, byte n
			c.send(Pkt.of(23809, 0).s(10).s(30).b(0));
			return true;
		}
		return false;
	}
}
