package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.evrabex.king.Control.GameLoop;

/** The start-up jobs a new player goes through, in order, on the whole client (Game) against the server end of its socket (WireServer):
 * the title menu's buttons, the agreement and registration of a new account, the heartbeat, then creating the first role. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartJobsTest {
	static WireServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = Game.start();
	}

	/** job 2: on the title menu (no last server kept: six buttons) 登录 opens the login form (state 4), whose 返回 brings the menu back,
	 * and 注册 opens the user agreement (state 5) */
	@Test
	public void a_titleMenuButtonsOpenTheLoginFormAndTheAgreement() throws Exception {
		final LoginScreen2 screen = Game.login();
		awaitState(screen, 2);
		Game.press(-5); // the access-point advice shown over the title menu
		menuButton(screen, 0);
		awaitState(screen, 4);
		screen.commandAction(GameLoop.getMenu().cancelCommand, GameLoop.getMenu());
		awaitState(screen, 2);
		menuButton(screen, 1);
		awaitState(screen, 5);
	}

	/** job 4: the agreement asks for its text (4128 → 4129); 确定 opens the form (account, password, repeat), which registers the account
	 * (4100: account, password, version, channel); accepted (4101), the intro story plays (state 31) */
	@Test
	public void b_agreementThenFormRegistersTheAccountAndStartsTheStory() throws Exception {
		final LoginScreen2 screen = Game.login();
		server.read(4128);
		server.send(4129, 0, new WireServer.Out().str("君王用户协议"));
		final Object agreement = ScreenFixJobsTest.field(screen, "noticeScreen");
		Game.await("the agreement text", new Game.Check() {
			public boolean done() throws Exception {
				return ScreenFixJobsTest.field(agreement, "popup") != null;
			}
		});
		tap(((Widget[]) ScreenFixJobsTest.field(agreement, "buttons"))[0]); // 确定
		Game.await("the registration form", new Game.Check() {
			public boolean done() {
				return GameLoop.getMenu() != null && GameLoop.getMenu().size() == 4;
			}
		});
		Form form = GameLoop.getMenu();
		((TextField) form.get(0)).setString("newbie1");
		((TextField) form.get(1)).setString("pass99");
		((TextField) form.get(2)).setString("pass99");
		screen.commandAction(GameLoop.getMenu().okCommand, form);
		WireServer.Req register = server.read(4100);
		assertEquals("newbie1", register.str());
		assertEquals("pass99", register.str());
		server.send(4101, 0, new WireServer.Out());
		awaitState(screen, 31);
	}

	/** job 1: once connected the client pings (4352) and takes the answer (4353) as its latency */
	@Test
	public void c_heartbeatAnsweredGivesTheLatency() throws Exception {
		server.read(4352);
		Thread.sleep(300);
		server.send(4353, 0, new WireServer.Out());
		Game.await("the ping answered", new Game.Check() {
			public boolean done() {
				return GameConfig.lastSyncTime == 0L;
			}
		});
		assertTrue("latency " + GameConfig.lastLatency, GameConfig.lastLatency >= 300);
	}

	/** job 13: an account without roles gets the role creator from the role list; named and confirmed, it asks for the role (8192: zone,
	 * account, nickname, nation, class, gender ...) and, created (8193: the new role's id), enters the game with it (8198) */
	@Test
	public void d_roleCreatedThenEntersTheGame() throws Exception {
		final LoginScreen2 screen = Game.login();
		Game.press(-7); // 跳过 the story: log in with the new account
		server.read(4098);
		server.send(4099, 0, new WireServer.Out().str("").b(1).i(7).str("电信区").b(1).i(12).b(1).str("S1").b(0));
		awaitState(screen, 8);
		Game.press(-5);
		server.read(4102);
		server.send(4103, 0, new WireServer.Out().str("").i(0).str("127.0.0.1").s(server.socket.getLocalPort()).str("tok-2"));
		server.read(8206);
		server.send(8207, 0, new WireServer.Out().b(0).b(0));
		server.read(8194);
		server.send(8195, 0, new WireServer.Out().s(0)); // no roles yet
		awaitState(screen, 9);
		Game.press(-5); // the empty slot: create a role
		awaitState(screen, 23);
		final Object creator = ScreenFixJobsTest.field(screen, "serverListScreen");
		Game.press(-6); // 昵称
		Game.await("the nickname form", new Game.Check() {
			public boolean done() {
				return GameLoop.getMenu() != null && GameLoop.getMenu().get(0) instanceof TextField
						&& "昵称：".equals(GameLoop.getMenu().get(0).getLabel());
			}
		});
		((TextField) GameLoop.getMenu().get(0)).setString("新勇者");
		((CommandListener) creator).commandAction(GameLoop.getMenu().okCommand, GameLoop.getMenu());
		tap((Widget) ScreenFixJobsTest.field(creator, "createButton")); // 完成创建
		Game.await("the confirmation", new Game.Check() {
			public boolean done() throws Exception {
				return ScreenFixJobsTest.field(creator, "dialog") != null;
			}
		});
		Game.press(-6);
		WireServer.Req create = server.read(8192);
		assertEquals(12, create.i());
		assertEquals("newbie1", create.str());
		assertEquals("新勇者", create.str());
		server.send(8193, 0, new WireServer.Out().i(777));
		assertEquals(777, server.read(8198).sequence);
	}

	/** job 13: a tap on the role creator beside its choices leaves the keys choosing (◀/▶ on the first row change the nation) */
	@Test
	public void e_tapBesideTheChoicesLeavesTheKeysChoosing() throws Exception {
		RoleCreateScreen creator = new RoleCreateScreen(null, new MapRenderer("login", "212.mf"));
		JobBench.tap(creator, 0, 0).run(); // no choice there
		StatusRecord role = (StatusRecord) ScreenFixJobsTest.field(creator, "roleData");
		int nation = role.state;
		creator.onKey(nation < 2 ? 3 : 1);
		assertEquals(nation < 2 ? nation + 1 : nation - 1, role.state);
	}

	private static void awaitState(final LoginScreen2 screen, final int state) throws Exception {
		Game.await("state " + state, new Game.Check() {
			public boolean done() {
				return screen.currentState == state;
			}
		});
	}

	/** a tap on the title menu's button i (its bounds as the menu laid them out) */
	private static void menuButton(LoginScreen2 screen, int i) throws Exception {
		int[] bounds = ((int[][]) ScreenFixJobsTest.field(ScreenFixJobsTest.field(screen, "selectScreen"), "buttonBounds"))[i];
		Game.tap(bounds[0] + bounds[2] / 2, bounds[1] + bounds[3] / 2);
	}

	private static void tap(Widget w) throws Exception {
		Game.tap(w.getPosX() + w.getWidth() / 2, w.getPosY() + w.getHeight() / 2);
	}
}
