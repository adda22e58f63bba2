package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evrabex.king.Control.GameLoop;

/** Start-up and account jobs (A), the client and the server talking over the socket. */
public class LoginJobsTest {
	static WireServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = Game.start();
	}

	@Test
	public void logInSendsTheAccountAndShowsTheZones() throws Exception {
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
		Form form = GameLoop.getMenu();
		((TextField) form.get(0)).setString("hero01");
		((TextField) form.get(1)).setString("secret9");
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
}
