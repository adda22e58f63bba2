/*
 * MIDlet entry point that registers itself and the global UI objects, picks a platform code,
 * builds the GameLoop and shows its canvas. The loop then runs on a single background thread.
 * Display changes go through this class so the game canvas gets full-screen mode back whenever it
 * is shown again. destroyApp() closes the network and stops the loop, and GameLoop also calls it
 * once its loop ends.
 */
package com.evrabex.king.Control;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.ConnectionManager;
import unnamed.PanelRegistry;
import unnamed.Scene;
import unnamed.SingletonHolder;
import unnamed.UiHelper;

public class GMIDlet
	extends MIDlet {
	private Thread thread;
	private GameLoop gameLoop;
	private Display display;
	public byte platformType;
	private Object lock;

	/**
	 * The panel registry and UiHelper are set up before GameLoop is built. platformType is fixed
	 * before the loop thread starts because GameLoop's clock reads it on every frame.
	 */
	public GMIDlet() {
		this.platformType = 0;
		this.lock = new Object();
		PanelRegistry.setMidlet(this);
		UiHelper.setScene(new Scene());
		UiHelper.setUi(SingletonHolder.getInstance());
		this.platformType = GMIDlet.detectPlatform();
		this.display = Display.getDisplay(this);
		this.gameLoop = new GameLoop(this);
		this.display.setCurrent(GameLoop.getSceneManager());

	}

	// Returns a non-zero code when running on an emulator or desktop environment, 0 on a device
	private static byte detectPlatform() {
		Object o = null;
		try {
			// The probes run in a fixed order and the first match wins, returning 1 to 5. Each
			// probe swallows its own exception, so a probe that throws just falls through to the
			// next one.
			final Class<?> forName = Class.forName("emulator.Emulator");
			if (forName != null) {
				return 1;
			}
		} catch (Exception ex) {
		}
		try {
			if (Runtime.getRuntime().totalMemory() == 8000000L) {
				return 2;
			}
		} catch (Exception ex2) {
		}
		try {
			final String property;
			if ((property = System.getProperty("microedition.platform")) != null && property.equals("SunMicrosystems_wtk")) {
				return 3;
			}
		} catch (Exception ex3) {
		}
		try {
			final Class<?> forName2 = Class.forName("java.applet.Applet");
			if (forName2 != null) {
				return 4;
			}
		} catch (Exception ex4) {
		}
		try {
			o = Class.forName("javax.microedition.lcdui.a");
			if (o == null) {
				return 0;
			}
			return 5;
		} catch (Exception ex5) {
			return 0;
		}
	}

	public void startApp() {
		// The lock and the null check start the loop thread only once. A later startApp after a
		// pause leaves the existing thread running.
		synchronized (this.lock) {
			if (this.thread == null) {
				(this.thread = new Thread(this.gameLoop)).start();
			}
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(final boolean b) {
		ConnectionManager.getInstance().closeNet();
		this.gameLoop.stop(false);
		this.notifyDestroyed();
	}

	public final Displayable getCurrentDisplayable() {
		return this.display.getCurrent();
	}

	/**
	 * setCurrent does not restore full-screen mode on its own, so it is switched back on whenever
	 * the game canvas returns.
	 */
	public final void setCurrentDisplayable(final Displayable displayable) {
		this.display.setCurrent(displayable);
		if (GameLoop.getSceneManager() == displayable) {
			GameLoop.getSceneManager().setFullScreenMode(true);
		}
	}

	public final void showAlert(final Alert alert, final Displayable displayable) {
		this.display.setCurrent(alert, displayable);
	}
}
