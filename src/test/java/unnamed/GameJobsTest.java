package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.GameLoop;

/** The jobs a player does, in the order a player does them: the client as started on the phone (Game), the server end of its socket
 * (WireServer) answering in the wire format; each step goes on from the last (log in, zone, role, world, then what is done there). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest {
	static WireServer server;
	/** NPC object 5 (kind 0) */
	static final ObjectId NPC = new ObjectId(new byte[] { 5, 0, 0, 0, 0, 0, 0, 0 });

	@BeforeClass
	public static void start() throws Exception {
		server = Game.start();
	}

	@Test
	public void a_logInSendsTheAccountThenTheChosenZone() throws Exception {
		final LoginScreen2 screen = Game.login();
		Game.await("the title menu", new Game.Check() {
			public boolean done() {
				return screen.currentState == 2;
			}
		});
		Game.press(-5); // the access-point advice shown over the title menu
		screen.setState(4); // the title menu's 登录 button
		Game.await("login form", new Game.Check() {
			public boolean done() {
				return screen.currentState == 4 && GameLoop.getMenu().size() >= 2;
			}
		});
		final Form form = GameLoop.getMenu();
		((TextField) form.get(0)).setString("hero01");
		((TextField) form.get(1)).setString("secret9");
		screen.commandAction(GameLoop.getMenu().okCommand, form);
		server.read(4098);
		assertArrayEquals("direct connection: 00 00, then session 0", new byte[6], server.handshake);
		// refused (status 1): the server's reason is shown and the form stays for another try
		server.send(4099, 1, new WireServer.Out().str("密码错误"));
		Game.await("the refusal", new Game.Check() {
			public boolean done() {
				return "密码错误".equals(screen.errorMessage);
			}
		});
		assertEquals(4, screen.currentState);
		screen.commandAction(GameLoop.getMenu().okCommand, form);
		WireServer.Req login = server.read(4098);
		assertEquals(0, login.b());
		assertEquals("hero01", login.str());
		login.i();
		assertEquals("secret9", login.str());

		// 4099: one area (id 7 "电信区") holding one open server (id 12 "S1")
		server.send(4099, 0, new WireServer.Out().str("").b(1).i(7).str("电信区").b(1).i(12).b(1).str("S1").b(0));
		Game.await("the zone list", new Game.Check() {
			public boolean done() {
				return screen.currentState == 8;
			}
		});
		// fire on the zone list enters the highlighted server
		Game.press(-5);
		WireServer.Req zone = server.read(4102);
		assertEquals("hero01", zone.str());
		assertEquals(7, zone.i());
		assertEquals(12, zone.i());
	}

	@Test
	public void b_verifiedZoneListsTheRolesAndEntersTheWorldWithTheChosenOne() throws Exception {
		final LoginScreen2 screen = Game.login();
		// 4103: the game server is this same socket (no reconnect), with a session token
		server.send(4103, 0, new WireServer.Out().str("").i(0).str("127.0.0.1").s(server.socket.getLocalPort()).str("tok-1"));
		WireServer.Req verify = server.read(8206);
		assertEquals("hero01", verify.str());
		assertEquals("tok-1", verify.str());
		server.send(8207, 0, new WireServer.Out().b(0).b(0));
		WireServer.Req roles = server.read(8194);
		assertEquals("hero01", roles.str());
		assertEquals(12, roles.i());
		// 8195: one role, id 501, a level 3 knight named 勇者
		WireServer.Out role = new WireServer.Out().s(1).i(501).b(0).b(8).b(0).s(3).str("勇者").str("");
		for (int i = 0; i < 8; i++) {
			role.s(0);
		}
		role.b(0).str("").i(100).i(50).i(100).i(50).i(0).i(0).i(3).i(0);
		server.send(8195, 0, role);
		Game.await("the role list", new Game.Check() {
			public boolean done() {
				return screen.currentState == 9;
			}
		});
		Game.press(-5);
		WireServer.Req enter = server.read(8198);
		assertEquals(501, enter.sequence);
		assertEquals("hero01", enter.str());
		assertEquals("tok-1", enter.str());
		assertEquals(12, enter.i());
	}

	@Test
	public void c_enteringTheWorldTakesTheRoleDataThenLoadsTheMap() throws Exception {
		server.send(8199, 0, new WireServer.Out());
		// 8449: the role's own data (no buffs, no shortcuts)
		server.send(8449, 0, new WireServer.Out().str("勇者").b(0).b(3).b(0).b(3).i(100).i(100).i(50).i(50).i(0).i(100).b(0).b(0).i(1234).i(5).i(0)
				.i(0).i(0).str("").b(0).b(0).str("").b(0).b(0).b(0));
		// 0x9001: the hero (object 501, kind 3) on map 1 (resource map/1.bin) at tile (10,10)
		server.send(-28671, 0, new WireServer.Out().i(501).s(0).b(0).b(3).s(10).s(10).b(0).b(0).b(0).b(0).s(1).s(1).str("新手村").s(0).s(0).s(0));
		server.read(9472); // then it asks for its bag
		// 10245: the hero's 14 equipment parts (part+1, type, name), sent after entering as the server does
		WireServer.Out parts = new WireServer.Out().b(14);
		for (int k = 0; k < 14; k++) {
			parts.b(k + 1).b(k).str("部位" + k);
		}
		server.send(10245, 0, parts);
		assertEquals("勇者", GameContext.getInstance().nickname);
		assertEquals(1234, GameContext.getInstance().getGold());
		Game.await("the world", new Game.Check() {
			public boolean done() {
				return GameLoop.getInstance().currentState == 1;
			}
		});
	}

	@Test
	public void d_bagFromTheServerFillsTheHerosBag() throws Exception {
		// 9473: one page, enabled, holding item 77 (小血瓶, 5 of them) in slot 2
		WireServer.Out bag = new WireServer.Out().b(0).b(1).b(1).b(1).b(2);
		bag.i(77).s(0).b(0).b(4).s(1).str("小血瓶").b(0).i(0).b(1).s(0).s(0).s(0).i(0).b(0).i(10).i(0).b(0).b(0).b(0);
		bag.i(5).i(0).i(0).b(0).i(0);
		server.send(9473, 0, bag);
		Game.await("the bag", new Game.Check() {
			public boolean done() {
				return GameContext.getInstance().getBagSlots().length == 1;
			}
		});
		ItemInfo2 potion = GameContext.getInstance().getBag(0).getSlot(2);
		assertEquals("小血瓶", potion.label);
		assertEquals(5, potion.count);
	}

	@Test
	public void e_moneyPushUpdatesTheHerosGold() throws Exception {
		// 13580: kind 4 = gold, +66, now 1300
		server.send(13580, 0, new WireServer.Out().b(4).i(66).i(1300));
		Game.await("the gold", new Game.Check() {
			public boolean done() {
				return GameContext.getInstance().getGold() == 1300;
			}
		});
	}

	@Test
	public void f_shopListsTheNpcsWaresAndBuysTheChosenOne() throws Exception {
		// the NPC menu's 交易 entry opens the shop over the map
		ActionController.getMapScene().dialogQueue.push(new ShopTradeScreen(ActionController.getMapScene(), NPC, 0));
		assertEquals(5, server.read(9728).i());
		// 9729: one page 杂货 with ware 88 (回城卷, price 20) in slot 0
		WireServer.Out wares = new WireServer.Out().b(1).b(1).str("杂货").b(1).b(0);
		wares.i(88).s(0).b(0).b(6).s(1).str("回城卷").b(0).i(0).b(1).s(0).s(0).s(0).i(0).b(0).i(20).i(0).b(0).b(0).b(0);
		wares.i(1).i(0).i(0).b(0).i(0).b(0);
		server.send(9729, 0, wares);
		Thread.sleep(500);
		Game.press(-5); // the ware under the cursor (slot 0): its menu
		Game.press(-5); // 购买
		WireServer.Req buy = server.read(9730);
		assertEquals(5, buy.i());
		buy.i();
		assertEquals(88, buy.i());
		ActionController.getMapScene().dialogQueue.closeAll();
	}

	@Test
	public void g1_questsPanelAsksForTheTaskList() throws Exception {
		opens(14, 9997);
	}

	@Test
	public void g2_skillsPanelAsksForTheSkillList() throws Exception {
		opens(21, 13056);
	}

	@Test
	public void g3_mapInfoPanelAsksForTheNpcList() throws Exception {
		opens(63, 15104);
	}

	@Test
	public void g4_lineSwitchAsksForTheLines() throws Exception {
		opens(104, 8214);
	}

	@Test
	public void g5_bagOpensFromTheBottomBar() throws Exception {
		ActionController.getMapScene().changeTo(13);
		Game.await("the bag panel", new Game.Check() {
			public boolean done() {
				return ActionController.getMapScene().getPanel() instanceof EquipBagScreen;
			}
		});
		ActionController.getMapScene().changeTo(0);
	}

	@Test
	public void h1_mailboxAsksForTheMailList() throws Exception {
		service(new MailboxPanel(ActionController.getMapScene(), NPC), 18432);
	}

	@Test
	public void h2_warehouseAsksForItsPages() throws Exception {
		service(new WarehouseScreen(ActionController.getMapScene(), NPC), 10496);
	}

	@Test
	public void h3_auctionHouseAsksForItsListing() throws Exception {
		ActionController.getMapScene().dialogQueue.push(new AuctionPage(ActionController.getMapScene(), NPC, (byte) 21));
		server.read(16396);
		ActionController.getMapScene().dialogQueue.closeAll();
	}

	@Test
	public void i_deathShowsTheReviveViewAndRevivingInPlaceIsSent() throws Exception {
		// 14080: killed, may revive in place (type 3) for 3, 60 s to choose (when it runs out the view sends type 0, cost 0 itself)
		server.send(14080, 0, new WireServer.Out().b(3).i(60).str("原地复活需要3个复活石").i(3));
		Game.await("the revive view", new Game.Check() {
			public boolean done() {
				return ActionController.getMapScene().currentState == 57;
			}
		});
		// over an open view MapScene passes no direction/fire keys (guide mode 0): the dialog's buttons are the soft keys
		Game.press(-6); // 原地复活 (left soft key)
		Game.press(-6); // its price, accepted
		WireServer.Req revive = server.read(-26365);
		assertEquals(3, revive.b());
		assertEquals(3, revive.i());
	}

	/** a panel opened as the menu or the bottom bar opens it (MapScene state), and the request it sends first; then back to the map */
	private static void opens(int state, int request) throws Exception {
		ActionController.getMapScene().changeTo(state);
		server.read(request);
		ActionController.getMapScene().changeTo(0);
	}

	/** an NPC's service screen opened over the map (as the NPC menu opens it): its first request names that NPC */
	private static void service(StateBehavior screen, int request) throws Exception {
		ActionController.getMapScene().dialogQueue.push(screen);
		assertEquals(5, server.read(request).i());
		ActionController.getMapScene().dialogQueue.closeAll();
	}

	@Test
	public void z_chatLineFromTheServerLandsInTheChatLog() throws Exception {
		final int before = ChatPanel.messages.size();
		// -32764: a world line (channel bit 0x10000000) from player 9 "路人" level 12
		server.send(-32764, 0, new WireServer.Out().i(0x10000000).i(9).b(12).str("路人").str("大家好"));
		Game.await("the chat line", new Game.Check() {
			public boolean done() {
				return ChatPanel.messages.size() > before;
			}
		});
		MenuEntry line = (MenuEntry) ChatPanel.messages.lastElement();
		assertEquals("路人", line.label);
		assertEquals("大家好", line.tooltip);
	}
}
