package unnamed;

import com.evrabex.king.Control.GMIDlet;
import com.evrabex.king.Control.GameLoop;

/** The whole client started as the phone starts it (GMIDlet, its GameLoop thread), its server address pointed at a WireServer. Once per test run. */
final class Game {
	static WireServer server;

	static synchronized WireServer start() throws Exception {
		if (server == null) {
			Phone.on();
			server = new WireServer();
			GMIDlet midlet = new GMIDlet();
			ConnectionManager.getInstance().setBackupHost(server.url());
			midlet.startApp();
		}
		return server;
	}

	static LoginScreen2 login() {
		return (LoginScreen2) GameLoop.getCurrentState();
	}

	/** a phone key pressed and released at once (the game takes it on its next frame, once), then a few frames */
	static void press(int keyCode) throws InterruptedException {
		GameLoop.getSceneManager().keyPressed(keyCode);
		GameLoop.getSceneManager().keyReleased(keyCode);
		Thread.sleep(400);
	}

	/** a finger down and up on the phone's canvas, then a few frames */
	static void tap(int x, int y) throws InterruptedException {
		GameLoop.getSceneManager().pointerPressed(x, y);
		Thread.sleep(150);
		GameLoop.getSceneManager().pointerReleased(x, y);
		Thread.sleep(400);
	}

	/** waits up to 20 s for the game thread to get there */
	static void await(String what, Check check) throws Exception {
		for (int i = 0; i < 400 && !check.done(); i++) {
			Thread.sleep(50);
		}
		if (!check.done()) {
			throw new AssertionError("never: " + what);
		}
	}

	interface Check {
		boolean done() throws Exception;
	}
}
