// Stands in for the game's servers: starts the TCP game server stand-in and the HTTP stand-ins (notice, UC SDK sign-in, billing).
package kingserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public final class Main {
	static String HOST = "127.0.0.1";
	static int PORT = 13101;
	static int HTTP_PORT = 13180;
	static int RES_VERSION = Integer.getInteger("king.resver", 1).intValue();
	static int MAP_ID = Integer.getInteger("king.map", 1).intValue();
	static int FIELD = Integer.getInteger("king.field", 1).intValue();
	static int START_X = Integer.getInteger("king.x", 10).intValue();
	static int START_Y = Integer.getInteger("king.y", 10).intValue();
	static int MAP2_ID = Integer.getInteger("king.map2", 2).intValue();
	static int FIELD2 = Integer.getInteger("king.field2", 2).intValue();
	static boolean verbose = Boolean.getBoolean("king.verbose");

	static String mapName(int mapId) {
		return mapId == MAP_ID ? "新手村" : mapId == MAP2_ID ? "城外" : "地图" + mapId;
	}

	/** The map resource (map/<field>.bin) of a map id, or -1 for a map the stand-in does not have. */
	static int fieldOf(int mapId) {
		return mapId == MAP_ID ? FIELD : mapId == MAP2_ID ? FIELD2 : -1;
	}

	public static void main(String[] args) throws IOException {
		PORT = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("king.port", PORT).intValue();
		HTTP_PORT = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("king.httpPort", HTTP_PORT).intValue();
		Http.start(HOST, HTTP_PORT);
		Combat.addRingMonster();
		Combat.startTicker();
		ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getByName(HOST));
		log("game server stand-in on " + HOST + ":" + PORT + ", HTTP on " + HOST + ":" + HTTP_PORT);
		while (true) {
			Socket s = server.accept();
			s.setTcpNoDelay(true);
			new Conn(s).start();
		}
	}

	static void log(String s) {
		System.out.println("[kingserver] " + s);
	}

	/** Routes one request to the area that answers it. */
	static void handle(Conn c, Pkt p) {
		if (verbose || p.type != 4352)
			log("<- " + p.type + " len=" + p.data.length + (c.role != null ? " role " + c.role.id : ""));
		if (p.type == 4352) {           // ping
			c.send(Pkt.of(4353));
			return;
		}
		synchronized (Store.class) {
			if (p.type == 8976 && p.data.length == 1 && Combat.handle(c, p))   // the battle prompt's answer, before Social's 8976
				return;
			if (Login.handle(c, p) || World.handle(c, p) || Bag.handle(c, p) || Shop.handle(c, p) || Info.handle(c, p)
					|| Mentor.handle(c, p) || Social.handle(c, p) || Trade.handle(c, p) || Auction.handle(c, p) || Corps.handle(c, p) || Tasks.handle(c, p)
					|| Combat.handle(c, p) || Misc.handle(c, p) || Craft.handle(c, p) || Service.handle(c, p) || Vip.handle(c, p) || Help.handle(c, p) || Events.handle(c, p))
				return;
			log("unknown request " + p + " (not answered)");
		}
	}
}
