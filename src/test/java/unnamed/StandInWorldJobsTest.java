package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evrabex.king.Control.MapScene;

/** The world answers as the stand-in game server (kingserver.Main, in this JVM) gives them to two heroes of one nation at level
 * 20, read by the client's own handlers: who is fought, the map info, the teleport offer, a used-up potion, leaving a battle, whispers. */
public class StandInWorldJobsTest extends OnTheMap {
	static int port;

	@BeforeClass
	public static void server() throws Exception {
		System.setProperty("king.level", "20");
		ServerSocket free = new ServerSocket(0), freeHttp = new ServerSocket(0);
		port = free.getLocalPort();
		final String[] ports = { String.valueOf(port), String.valueOf(freeHttp.getLocalPort()) };
		free.close();
		freeHttp.close();
		Thread t = new Thread() {
			public void run() {
				try {
					kingserver.Main.main(ports);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.setDaemon(true);
		t.start();
		Thread.sleep(1500);
	}

	/** job 17: a hero of the same nation, out of kill mode, stays out of the hero's attack list (the client would attack it, be refused
	 * and stop walking) */
	@Test
	public void aPlayerOfTheNationIsNotAttackedOnSight() throws Exception {
		Link a = new Link("ma"), b = new Link("mb");
		try {
			assertTrue(!inAttackList(seen(a, b)));
		} finally {
			a.close();
			b.close();
		}
	}

	/** job 27: kill mode turned on (15872: 1) puts a hero of the own nation in the attack list, and the attack on it is taken */
	@Test
	public void killModeFightsTheOwnNation() throws Exception {
		Link a = new Link("ka"), b = new Link("kb");
		try {
			Card bob = seen(a, b);
			a.send(15872, new WireServer.Out().b(1));
			JobBench.control().onPacket(a.await(15873));
			PacketReader group;
			do {
				group = a.await(-27648);
			} while (group.readInt() != b.id);
			group.setPosition((short) 0);
			JobBench.control().onPacket(group);
			assertTrue(inAttackList(bob));
			a.send(-28414, new WireServer.Out().i(b.id).i(3 << 24).i(250));   // B's id (kind 3), the plain attack
			assertEquals(0, a.await(-28413).getStatus());
		} finally {
			a.close();
			b.close();
		}
	}

	/** jobs 23/32: a hero that casts a skill (B learns 战吼 and casts it on itself) keeps its level on A's map (-28412), so A's fire key
	 * still attacks it */
	@Test
	public void aHeroThatCastsKeepsItsLevelToTheOthers() throws Exception {
		Link a = new Link("la"), b = new Link("lb");
		try {
			Card bob = seen(a, b);
			b.send(13058, new WireServer.Out().i(1103));
			assertEquals(0, b.await(13059).getStatus());
			b.send(-28414, new WireServer.Out().i(b.id).i(3 << 24).i(1103));
			PacketReader cast;
			do {
				cast = a.await(-28412);
			} while (cast.readInt() != b.id);
			cast.setPosition((short) 0);
			JobBench.control().onPacket(cast);
			bob.checkLandBased();
			assertEquals(20, bob.level);                             // the level isPvpProtected reads, 15 at least
		} finally {
			a.close();
			b.close();
		}
	}

	/** jobs 23, 30: a damaging skill (重击) on quick slot 0 (13074 -> 13312, read by the client) goes into 挂机's attack row; a heal (战吼)
	 * put there in its place does not, but into the support row */
	@Test
	public void autoBattleRowsTakeSkillsByTheirTargets() throws Exception {
		Link a = new Link("ra"), b = new Link("rb");
		try {
			a.send(13058, new WireServer.Out().i(1101));
			assertEquals(0, a.await(13059).getStatus());
			a.send(13074, new WireServer.Out().i(1101).b(0));
			JobBench.control().onPacket(a.await(13312));
			AutoFightPanel panel = AutoBattleRepeatJobsTest.openAutoFight();
			panel.onPacket(JobBench.reply(22793, 0, new WireServer.Out().s(0).i(60).i(0).b(0)));
			for (int k = 0; k < 5; k++)
				panel.onKey(0);                                      // up to the attack row
			pickQuickSlot0(panel);
			b.send(13058, new WireServer.Out().i(1103));
			assertEquals(0, b.await(13059).getStatus());
			b.send(13074, new WireServer.Out().i(1103).b(0));
			JobBench.control().onPacket(b.await(13312));
			panel.onKey(3);
			pickQuickSlot0(panel);                                   // the attack row's slot 1
			panel.onKey(2);
			pickQuickSlot0(panel);                                   // the support row's slot 0
			byte[] attack = (byte[]) field(panel, "skillSlots"), support = (byte[]) field(panel, "petSlots");
			assertEquals(0, attack[0]);
			assertEquals(-1, attack[1]);
			assertEquals(0, support[0]);
		} finally {
			a.close();
			b.close();
		}
	}

	/** job 19: on 城外 the map info's N tab lists the NPCs drawn there (15105), its 玩家 tab not the hero on the other line (8715) */
	@Test
	public void mapInfoListsTheNpcsOfCityOutsideAndOnlyTheLinesPlayers() throws Exception {
		Link a = new Link("ia"), b = new Link("ib");
		try {
			b.send(8216, new WireServer.Out().i(2));
			b.await(8217);
			a.send(-28668, null);                                  // the portal: to 城外
			a.await(-28667);
			a.send(15104, null);
			PacketReader npcs = a.await(15105);
			assertEquals(7, npcs.readByte());
			a.send(8714, null);
			PacketReader players = a.await(8715);
			for (int n = players.readShort(), k = 0; k < n; k++) {
				PacketDecoder.readBlock8(players);
				assertTrue(players.readInt() != b.id);
				players.readByte();
				players.readByte();
				players.readByte();
				players.readShort();
				players.readString();
			}
		} finally {
			a.close();
			b.close();
		}
	}

	/** job 20: 传送 on the travel screen after 城外 was looked at (15108) asks 是否传送到城外？ (20485) */
	@Test
	public void travelOffersTheMapLookedAt() throws Exception {
		Link a = new Link("ta");
		try {
			a.send(15108, new WireServer.Out().i(2));
			a.await(15109);
			a.send(20484, null);
			WorldMapView travel = new WorldMapView((short) 0, (short) 0);
			int dialogs = scene.dialogQueue.panels.size();
			travel.onPacket(a.await(20485));
			assertEquals(dialogs + 1, scene.dialogQueue.panels.size());
			assertEquals("是否传送到城外？", field(travel, "dialogText"));
		} finally {
			scene.dialogQueue.closeAll();
			a.close();
		}
	}

	/** job 23: a potion set on a quick slot (13317: slot, item), the last of it used (13314: slot), leaves the slot empty (13313) */
	@Test
	public void aUsedUpPotionLeavesItsQuickSlot() throws Exception {
		Link a = new Link("pa");
		try {
			a.send(9730, new WireServer.Out().i(0).i(0).i(1).i(6 << 24).s(1)); // one 小还魂丹 (ware 1)
			PacketReader got = a.await(9476);
			got.setPosition((short) 6);
			ObjectId potion = PacketDecoder.readBlock8(got);
			WireServer.Out toSlot = new WireServer.Out().b(4);
			toSlot.write(potion.toByteArray());
			a.send(13317, toSlot);
			JobBench.control().onPacket(a.await(13312));
			assertNotNull(GameContext.getInstance().getShortcut(4));
			a.send(13314, new WireServer.Out().b(4));
			JobBench.control().onPacket(a.await(13313));
			assertNull(GameContext.getInstance().getShortcut(4));
		} finally {
			a.close();
		}
	}

	/** job 32: in a running battle the 推荐 list (23043) has the battlefield queued (-1); taken, it asks 是否要退出战场? and, confirmed,
	 * leaves (23555): the hero has lost, its battle HUD is gone, and it is back in 新手村 */
	@Test
	public void aRunningBattleIsLeftFromTheRecommendations() throws Exception {
		Link a = new Link("ba"), b = new Link("bb");
		try {
			a.send(23552, new WireServer.Out().i(0).i(0).b(1));
			b.send(23552, new WireServer.Out().i(0).i(0).b(1));
			a.await(23554);
			b.await(23554);
			a.send(8976, new WireServer.Out().b(1));
			b.send(8976, new WireServer.Out().b(1));
			scene.onPacket(a.await(23557));                         // the battle's HUD
			a.send(23042, null);
			final ActivityGuideScreen menu = new ActivityGuideScreen(false);
			menu.onPacket(a.await(23043));
			int dialogs = scene.dialogQueue.panels.size();
			menu.onResult(((Vector) field(menu, "items")).size() - 1, 5);
			assertEquals(dialogs + 1, scene.dialogQueue.panels.size());
			JobBench.request(23555, new JobBench.Job() {
				public void run() {
					menu.onResult(true, false, (byte) 1);
				}
			});
			a.send(23555, null);
			scene.onPacket(a.await(23556));                         // lost: its result page, whose close brings the map's bar back
			assertNull(scene.eventHandler);
			assertTrue(scene.dialogQueue.panels.lastElement() instanceof BattleResultPage);
			PacketReader town = a.await(-28671);
			PacketDecoder.readBlock8(town);
			PacketDecoder.readSignature(town);
			town.readByte();
			assertEquals(0, town.readByte());                         // out of the battlefield
		} finally {
			scene.dialogQueue.closeAll();
			a.close();
			b.close();
		}
	}

	/** job 58: a whisper (-32768) reads 某某对你说 to the one it is for (-32764, the private channel) and 你对某某说 to its sender (-32767) */
	@Test
	public void aWhisperReadsRightOnBothEnds() throws Exception {
		Link a = new Link("wa"), b = new Link("wb");
		try {
			a.send(-32768, new WireServer.Out().i(0).str("wb").str("hello").b(0).str(""));
			JobBench.control().onPacket(b.await(-32764));
			assertTrue(lastLine(), lastLine().endsWith("|wa><对你说:>hello>"));
			JobBench.control().onPacket(a.await(-32767));
			assertTrue(lastLine(), lastLine().endsWith("<你对><color=14434571|wb><说:>hello>"));
		} finally {
			a.close();
			b.close();
		}
	}

	/** jobs 17/18: B walks from (10, 10) four tiles right and stands, its client reporting each new tile as GameContext.applyMovement does:
	 * on A's map B's card walks along, frame by frame (SpriteManager.updateSprites), and stands on B's tile */
	@Test
	public void anotherHeroIsSeenWalkingToWhereItWent() throws Exception {
		Link a = new Link("wa"), b = new Link("wb");
		int delta = TextUtil.frameDelta;
		try {
			Card bob = seen(a, b);
			assertEquals(10, bob.posX >> 4);
			TextUtil.frameDelta = 50;                     // 80 px/s: a tile in four frames, as B walks it
			for (int x = 10; x <= 15; x++) {              // walk (1) on 10..14 facing right (3), then stand (2) on 14
				b.send(-28416, new WireServer.Out().s(Math.min(x, 14)).s(10).b(3).b(x == 15 ? 2 : 1).b(80));
				JobBench.control().onPacket(a.await(-28415));
				for (int f = 0; f < 4; f++) {
					SpriteManager.getInstance().updateSprites();
				}
				if (x == 12) {
					assertEquals(13, bob.posX >> 4);
				}
			}
			assertEquals(14, bob.posX >> 4);
			assertEquals(10, bob.posY >> 4);
		} finally {
			TextUtil.frameDelta = delta;
			a.close();
			b.close();
		}
	}

	/** B's card on A's map, as A's client makes it from the stand-in's -28658 and -28666 */
	private static Card seen(Link a, Link b) throws Exception {
		JobBench.control();
		MapCell at = new MapCell();                   // the hero where the stand-in puts it (10, 10), as loading places it
		at.setPoint(new ShortPoint());
		at.getPoint().setOffsetX((short) 10);
		at.getPoint().setOffsetY((short) 10);
		GameContext.getInstance().setCell(at);
		com.evrabex.king.Control.GameLoop.getContext().placeHeroOnMap();
		PacketReader def, shown;
		do {
			def = a.await(-28658);
		} while (def.readInt() != b.id);              // heroes of other tests still on the map come first
		def.setPosition((short) 0);
		JobBench.control().onPacket(def);
		do {
			shown = a.await(-28666);
		} while (shown.readInt() != b.id);
		shown.setPosition((short) 0);
		JobBench.control().onPacket(shown);
		Card card = SpriteManager.getInstance().findPlayer(b.id);
		assertNotNull(card);
		return card;
	}

	/** whether the hero's attack list (SpriteManager.collectTargets, which the auto-target picks from) holds the card */
	private static boolean inAttackList(Card card) {
		SpriteManager.getInstance().updateSpritePositions();   // in sight, as each frame finds it
		SpriteManager.getInstance().collectTargets();
		GameContext hero = GameContext.getInstance();
		for (short k = 0; k < hero.getPartySize(); k++) {
			if (SpriteManager.getInstance().getSprite(hero.getPartyMember(k)) == card) {
				return true;
			}
		}
		return false;
	}

	private static String lastLine() {
		Vector lines = MapScene.progressBar.texts;
		return (String) lines.elementAt(lines.size() - 1);
	}

	/** in 挂机's picker of the slot chosen, a press on quick slot 0 (the picker opens on the first free one) */
	private static void pickQuickSlot0(AutoFightPanel panel) {
		panel.onKey(5);
		for (int k = 0; k < 24; k++)
			panel.onKey(1);
		panel.onKey(5);
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** one phone's link to the stand-in: signed in (4098, 4102), a new role of nation 0 made (8192) and in the world (8198) */
	static final class Link {
		final Socket socket;
		final OutputStream out;
		final Vector got = new Vector();
		final int id;

		Link(String name) throws Exception {
			socket = new Socket("127.0.0.1", port);
			out = socket.getOutputStream();
			out.write(new byte[6]);
			final DataInputStream in = new DataInputStream(socket.getInputStream());
			Thread reader = new Thread() {
				public void run() {
					try {
						while (true) {
							byte[] h = new byte[12];
							in.readFully(h);
							PacketReader p = new PacketReader();
							p.setMsgType((short) (h[4] & 0xFF | h[5] << 8));
							p.setStatus(h[11]);
							p.data = new byte[(h[0] & 0xFF | (h[1] & 0xFF) << 8) - 12];
							in.readFully(p.data);
							p.setPayloadSize((short) p.data.length);
							synchronized (got) {
								got.addElement(p);
								got.notifyAll();
							}
						}
					} catch (Exception closed) {
						// the link is shut
					}
				}
			};
			reader.setDaemon(true);
			reader.start();
			send(4098, new WireServer.Out().b(0).str(name).i(0).str("pw"));
			await(4099);
			send(4102, new WireServer.Out().str(name).i(1).i(1));
			PacketReader server = await(4103);
			server.readString();
			server.readInt();
			server.readString();
			server.readShort();
			String token = server.readString();
			send(8192, new WireServer.Out().i(1).str(name).str(name).b(0).b(0).b(0));
			id = await(8193).readInt();
			send(8198, new WireServer.Out().str(name).str(token).i(1));
			await(-28671);
		}

		void send(int msgType, WireServer.Out payload) throws Exception {
			byte[] p = payload == null ? new byte[0] : payload.toByteArray();
			int n = 12 + p.length;
			out.write(new byte[] { (byte) n, (byte) (n >> 8), 2, 0, (byte) msgType, (byte) (msgType >> 8), 0, 0, 0, 0, 0, 0 });
			out.write(p);
			out.flush();
		}

		/** the first answer of this number not taken yet (those before it dropped), within 10 s */
		PacketReader await(int msgType) throws Exception {
			long end = System.currentTimeMillis() + 10000;
			synchronized (got) {
				while (true) {
					for (int k = 0; k < got.size(); k++) {
						PacketReader p = (PacketReader) got.elementAt(k);
						if (p.getMsgType() == (short) msgType) {
							for (int j = 0; j <= k; j++) {
								got.removeElementAt(0);
							}
							p.setPosition((short) 0);
							return p;
						}
					}
					long left = end - System.currentTimeMillis();
					if (left <= 0) {
						throw new AssertionError("no " + msgType);
					}
					got.wait(left);
				}
			}
		}

		void close() throws Exception {
			socket.close();
		}
	}
}
