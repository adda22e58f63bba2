package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** Jobs 8 and 81: the UC (九游) SDK's sign-in and pay, as the SDK's classes send their sealed JSON over HTTP to config.txt's base. */
public class UcSdkJobsTest {
	private HttpServer http;
	private String request;                  // the last request, opened
	private String answer;                   // the data the next answer carries, and its state code
	private int code;
	private final SdkEvent[] result = new SdkEvent[1];
	private final LoginCallback catcher = new LoginCallback() {
		public void onResult(SdkEvent event) {
			synchronized (result) {
				result[0] = event;
				result.notifyAll();
			}
		}
	};

	@Before
	public void serve() throws Exception {
		Phone.on();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", new HttpHandler() {     // NetUtil's probe (GET) and the SDK's posts: answered with the request's id
			public void handle(HttpExchange x) throws java.io.IOException {
				byte[] body = new byte[0];
				if ("POST".equals(x.getRequestMethod())) {
					request = StringCipher.decryptB(read(x.getRequestBody()));
					Matcher id = Pattern.compile("\"id\":(\\d+)").matcher(request);
					id.find();
					body = StringCipher.encrypt("{\"id\":" + id.group(1) + ",\"state\":{\"code\":" + code + ",\"msg\":\"未支付\"},\"data\":" + answer + "}");
				}
				x.sendResponseHeaders(200, body.length);
				OutputStream o = x.getResponseBody();
				o.write(body);
				o.close();
			}
		});
		http.start();
		HttpUtil.localHost = "http://127.0.0.1:" + http.getAddress().getPort();
	}

	@After
	public void stop() {
		HttpUtil.localHost = null;
		http.stop(0);
	}

	static byte[] read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	private SdkEvent awaitResult() throws InterruptedException {
		synchronized (result) {
			for (int i = 0; i < 100 && result[0] == null; i++)
				result.wait(100);
			return result[0];
		}
	}

	/** job 8: the login form's sign-in (UC number, password) goes out sealed (UTF-8, StringCipher) under its request id; the answer
	 * comes back to the form under that id with the session (sid) the game's 4098 type 3 then signs in with */
	@Test
	public void ucSignInGoesSealedAndItsAnswerComesBackUnderItsId() throws Exception {
		code = 1;
		answer = "{\"sid\":\"sid9\",\"timeout\":3600,\"ucid\":\"7\",\"gameName\":\"uc7\",\"nickName\":\"九游\"}";
		long id = LoginHelper.login("7", "密码123", catcher);
		SdkEvent event = awaitResult();
		assertTrue(request, request.contains("\"userName\":\"7\"") && request.contains("\"password\":\"密码123\""));
		assertTrue(event.success);
		assertEquals(id, event.eventId);
		assertEquals("sid9", LoginHistory.historyStore.lastLogin);
		assertEquals("九游", LoginHistory.historyStore.nickName);
	}

	/** job 81: a card pay that billing leaves unpaid comes back failed with billing's word, and the pay form can show its waiting
	 * screen again for the next try */
	@Test
	public void unpaidCardPayComesBackFailedAndThePayFormWaitsAgain() throws Exception {
		code = 0;
		answer = "{\"orderId\":\"1\",\"sid\":\"sid9\",\"timeout\":3600}";
		PayController.cardPay("12345678901234567", "123456789012345678", 1001, "10", catcher);
		SdkEvent event = awaitResult();
		assertTrue(request, request.contains("\"service\":\"pay.charge.card.pay\""));
		assertFalse(event.success);
		assertEquals("未支付", event.msg);

		final Form form = new Form("UC游戏充值中心");
		BaseScreen pay = new BaseScreen(Display.getDisplay(new javax.microedition.midlet.MIDlet() {
			protected void startApp() {
			}

			protected void pauseApp() {
			}

			protected void destroyApp(boolean unconditional) {
			}
		}), form) {
			protected void initView() {
			}

			protected void onShow() {
			}

			public javax.microedition.lcdui.Displayable getView() {
				return form;
			}
		};
		pay.showLoading(null, false);
		pay.showLoading(null, false);
		assertTrue(pay.loading);
	}
}
