package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.evrabex.king.Control.GameLoop;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** The account jobs off the title menu, on the whole client (Game) against the server end of its socket (WireServer): account security,
 * a partner (当乐) login, then the resource update met on entering its zone. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountJobsTest {
	static WireServer server;

	@BeforeClass
	public static void start() throws Exception {
		File sms = File.createTempFile("sms", ".txt");
		sms.deleteOnExit();
		System.setProperty("wma.sms.log", sms.getPath());
		server = Game.start();
	}

	/** job 9: 账号安全 → 修改密码 sends account, old and new password (4114); a bound phone must confirm (4115 st 0: text, SMS number,
	 * code): 确定 sends the code by SMS. The result comes later as a notice (4116 for 绑定手机): that option then shows it, not its form */
	@Test
	public void a_accountSecurityChangesThePasswordBySmsThenShowsTheNoticeOnItsOption() throws Exception {
		final LoginScreen2 screen = Game.login();
		awaitState(screen, 2);
		Game.press(-5); // the access-point advice shown over the title menu
		menuButton(screen, 2); // 账号安全
		awaitState(screen, 32);
		final Object security = ScreenFixJobsTest.field(screen, "bulletinScreen");
		Game.press(-5); // 修改密码, the first option
		Game.await("the password form", new Game.Check() {
			public boolean done() {
				return GameLoop.getMenu() != null && GameLoop.getMenu().size() == 5;
			}
		});
		Form form = GameLoop.getMenu();
		String[] values = { "hero01", "old123", "new456", "new456" };
		for (int i = 0; i < 4; i++) {
			((TextField) form.get(i)).setString(values[i]);
		}
		((LoginScreen) security).commandAction(GameLoop.getMenu().okCommand, form);
		WireServer.Req change = server.read(4114);
		assertEquals("hero01", change.str());
		assertEquals("old123", change.str());
		assertEquals("new456", change.str());
		server.send(4115, 0, new WireServer.Out().str("请用绑定的手机发送短信确认").str("10661234").str("735911"));
		awaitField(security, "state", 11);
		Game.press(-5); // 确定
		Game.await("the code sent by SMS", new Game.Check() {
			public boolean done() {
				return "10661234\t735911".equals(System.getProperty("wma.sms.last"));
			}
		});
		awaitField(security, "state", 7); // 短信已提交 ...
		Game.press(-7);
		awaitField(security, "state", 0);
		server.send(4116, 0, new WireServer.Out().str("账号hero01已与手机绑定"));
		Game.await("the bind notice", new Game.Check() {
			public boolean done() {
				return "账号hero01已与手机绑定".equals(LoginScreen2.serverNotices[1]);
			}
		});
		Game.press(-2); // down to 绑定手机
		Game.press(-5);
		awaitField(security, "state", 7);
		assertNull("the notice is read once", LoginScreen2.serverNotices[1]);
		Game.press(-7); // closes the notice
		Game.press(-7); // back to the title menu
		awaitState(screen, 2);
	}

	/** job 7: on a 当乐 channel (gs.ini channel 11) 登录 offers 君王帐号/当乐帐号; 当乐帐号 → 当乐乐号 logs in by the number (4098 type 1:
	 * no name, the 乐号 as altId, the channel); the partner reply (4147) names the account, which then asks for the zone (4102) */
	@Test
	public void b_partnerChannelLogsInByTheDangleNumber() throws Exception {
		final LoginScreen2 screen = Game.login();
		GameConfig.serverShortN = 11;
		menuButton(screen, 0); // 登录
		awaitState(screen, -4);
		ChoiceList accounts = (ChoiceList) ScreenFixJobsTest.field(screen, "choiceMenu");
		assertArrayEquals(new String[] { "君王帐号", "当乐帐号", "返回" }, accounts.items);
		choose(accounts, 1);
		final Object partner = ScreenFixJobsTest.field(screen, "overlayMenu");
		choose((ChoiceList) ScreenFixJobsTest.field(partner, "menu"), 1); // 当乐乐号
		Game.await("the 乐号 form", new Game.Check() {
			public boolean done() throws Exception {
				return GameLoop.getMenu() != null && GameLoop.getMenu().size() == 2 && ScreenFixJobsTest.field(partner, "numericAccount") == Boolean.TRUE;
			}
		});
		Form form = GameLoop.getMenu();
		((TextField) form.get(0)).setString("12345");
		((TextField) form.get(1)).setString("pw8888");
		((LoginForm) partner).commandAction(GameLoop.getMenu().okCommand, form);
		WireServer.Req login = server.read(4098);
		assertEquals(1, login.b());
		assertEquals("", login.str());
		assertEquals(12345, login.i());
		assertEquals("pw8888", login.str());
		login.i();
		login.i();
		login.i();
		login.str();
		login.s();
		assertEquals(11, login.s());
		GameConfig.serverShortN = 0;
		server.send(4147, 0, new WireServer.Out().b(0).str("dl000000012345").str("").b(1).i(7).str("电信区").b(1).i(12).b(1).str("S1").b(0));
		awaitState(screen, 8);
		Game.press(-5);
		assertEquals("dl000000012345", server.read(4102).str());
	}

	/** job 11: the zone's resources are newer (4103 version 3, the client has 0): after 8207 the client asks for the update (4370 with
	 * its version), downloads each file 4371 lists into its record store, keeps the new version and asks for its roles (8194) */
	@Test
	public void c_newerResourcesAreDownloadedBeforeTheRoleList() throws Exception {
		final byte[] file = "新版说明".getBytes("UTF-8");
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/txt/news.txt", new HttpHandler() {
			public void handle(HttpExchange x) throws java.io.IOException {
				x.sendResponseHeaders(200, file.length);
				OutputStream out = x.getResponseBody();
				out.write(file);
				out.close();
			}
		});
		http.start();
		HttpUtil.localHost = "http://127.0.0.1:" + http.getAddress().getPort(); // config.txt's line 2
		try {
			server.send(4103, 0, new WireServer.Out().str("").i(3).str("127.0.0.1").s(server.socket.getLocalPort()).str("tok-3"));
			server.read(8206);
			server.send(8207, 0, new WireServer.Out().b(0).b(0));
			assertEquals(0, server.read(4370).i());
			server.send(4371, 0, new WireServer.Out().i(3).s(1).str("http://res.kingdom.example/txt/news.txt"));
			server.read(8194);
			Game.await("the file downloaded", new Game.Check() {
				public boolean done() {
					return Arrays.equals(file, TextUtil.LoadBytes("txt/news.txt"));
				}
			});
			assertEquals(3, ResourceUpdater.getInstance().getVersion());
		} finally {
			http.stop(0);
		}
	}

	private static void awaitState(final LoginScreen2 screen, final int state) throws Exception {
		Game.await("state " + state, new Game.Check() {
			public boolean done() {
				return screen.currentState == state;
			}
		});
	}

	private static void awaitField(final Object owner, final String name, final int value) throws Exception {
		Game.await(name + " " + value, new Game.Check() {
			public boolean done() throws Exception {
				return ScreenFixJobsTest.field(owner, name).equals(Integer.valueOf(value));
			}
		});
	}

	/** a tap on item i of a round choice menu, where its last paint put it */
	private static void choose(final ChoiceList menu, int i) throws Exception {
		final Object list = ScreenFixJobsTest.field(menu, "list");
		Game.await("the choice menu painted", new Game.Check() {
			public boolean done() throws Exception {
				return ((short[]) ScreenFixJobsTest.field(list, "itemPositions"))[2] != 0;
			}
		});
		short[] at = (short[]) ScreenFixJobsTest.field(list, "itemPositions");
		Game.tap(at[2 * i], at[2 * i + 1]);
	}

	/** a tap on the title menu's button i (its bounds as the menu laid them out) */
	private static void menuButton(LoginScreen2 screen, int i) throws Exception {
		int[] bounds = ((int[][]) ScreenFixJobsTest.field(ScreenFixJobsTest.field(screen, "selectScreen"), "buttonBounds"))[i];
		Game.tap(bounds[0] + bounds[2] / 2, bounds[1] + bounds[3] / 2);
	}
}
