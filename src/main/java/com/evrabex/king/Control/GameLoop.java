/*
 * Runs the game's main loop and routes input, packets and drawing to whichever screen state is
 * active. The constructor reads the network hosts from config.txt and starts on the login screen.
 * Each frame in run() starts a connection if messages are waiting, reloads or commits state
 * changes, pulls and dispatches server packets, delivers pointer or key input, ticks the active
 * state, retains in-use icons before the object cache sweep, and sleeps toward a 70 ms frame. The
 * active state is held in the static currentState2 and is replaced only in commitState(). While
 * loading, packets are parked on the state's sprite manager instead of being dispatched.
 */
package com.evrabex.king.Control;

import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

import unnamed.BubbleHints;
import unnamed.CommandForm;
import unnamed.ByteCodec;
import unnamed.ConnectionManager;
import unnamed.DataCache;
import unnamed.GameConfig;
import unnamed.GameContext;
import unnamed.GameFlags;
import unnamed.HttpUtil;
import unnamed.PacketReader;
import unnamed.ItemInfo2;
import unnamed.LoginScreen2;
import unnamed.MainCanvas;
import unnamed.MessageBox;
import unnamed.NetworkThread;
import unnamed.ObjectCache;
import unnamed.PacketResender;
import unnamed.PointerState;
import unnamed.SceneController;
import unnamed.SpriteManager;
import unnamed.TaskQueue;
import unnamed.TextLoader;
import unnamed.TextUtil;
import unnamed.UiHelper;
import unnamed.ValueListener;

public final class GameLoop
	extends SceneController
	implements ValueListener,
			   Runnable {
	private static GMIDlet game;
	private static MainCanvas sceneManager;
	/**
	 * Pointer states handed in through handlePointers(); run() passes them on in place of a key
	 * whenever PointerState.pressCount is non-zero.
	 */
	private PointerState[] pendingItems;
	private static CommandForm popupMenu;
	/**
	 * Key value delivered to onKey each frame: -1 means no key, and -1000 is the filler value the
	 * retry logic delivers after a real key.
	 */
	private int pendingState = -1;
	private int stateArg = 0;
	/**
	 * Counts the filler frames sent after a key and is capped at 4 by the run() logic; setVolume()
	 * and a pendingState of -1 reset it.
	 */
	private short retryCount = 0;
	private static ActionController currentState2;
	private static TaskQueue packetQueue;
	private static boolean fastForward;
	private MessageBox loadingBox;
	private boolean running;
	private boolean canSendLogin = true;
	private long lastFrameTime;
	private long frameEnd;
	private long frameDelta;
	public static byte specialFlag;

	/**
	 * Only clears the flag, so the loop finishes its current frame, leaves, and then calls
	 * destroyApp.
	 */
	public final void stop(final boolean b) {
		this.running = false;
	}

	public static MainCanvas getSceneManager() {
		return GameLoop.sceneManager;
	}

	public static ActionController getCurrentState() {
		return GameLoop.currentState2;
	}

	/**
	 * On a new instance the login screen is created and reloaded before the connection hosts are
	 * set, so those hosts come from config.txt or, when it is missing or blank, from whatever
	 * GameConfig already holds.
	 */
	public GameLoop(final GMIDlet game) {
		this.running = true;
		GameLoop.sceneManager = new MainCanvas(this);
		GameLoop.game = game;
		this.loadingBox = new MessageBox();
		this.previousState = this.currentState;
		this.changed = true;
		this.resetPending = false;
		this.currentState = 0;
		GameLoop.packetQueue = new TaskQueue();
		final String readText;
		if ((readText = TextLoader.getInstance().readText("config.txt")) != null && readText.trim().length() > 0) {
			final String[] configLines = TextUtil.splitLines(readText);
			// The first line of config.txt becomes the chat socket address, and an optional
			// non-blank second line becomes HttpUtil.localHost.
			GameConfig.chatSocketAddress = configLines[0];
			if (configLines.length > 1 && configLines[1].trim().length() > 0) {
				HttpUtil.localHost = configLines[1].trim();
			}
		}

		TextLoader.getInstance().loadConfig();
		GameConfig.serverShortN = GameConfig.serverShortN;
		GameLoop.currentState2 = new LoginScreen2();
		this.stage = new DataCache();

		GameConfig.tabCount = 3;
		GameConfig.gridColumns = 8;
		GameLoop.currentState2.reload();
		ConnectionManager.getInstance().setBaseHost(GameConfig.gameSocketAddress);
		ConnectionManager.getInstance().setBackupHost(GameConfig.chatSocketAddress);
	}

	public static SpriteManager getContext() {
		return SpriteManager.getInstance();
	}

	public static CommandForm getMenu() {
		// Lazily creates one shared menu; createMenu() replaces it.
		if (GameLoop.popupMenu == null) {
			GameLoop.popupMenu = new CommandForm();
		}
		return GameLoop.popupMenu;
	}

	/**
	 * Empties any old menu and builds a fresh one with OK and back commands (Command types 4 and
	 * 2). It clears the loop's pending key, key argument and retry count, then starts the menu on
	 * its own thread.
	 */
	public static CommandForm createMenu() {
		if (GameLoop.popupMenu != null) {
			GameLoop.popupMenu.deleteAll();
		}
		final CommandForm commandForm;
		(commandForm = (GameLoop.popupMenu = new CommandForm())).okCommand = new Command("确定", 4, 1);
		commandForm.cancelCommand = new Command("返回", 2, 1);
		commandForm.addCommand(commandForm.okCommand);
		commandForm.addCommand(commandForm.cancelCommand);
		getInstance().switchView(-1);
		getInstance().handleInput(-1);
		getInstance().setVolume((short) 0);
		new Thread(GameLoop.popupMenu).start();
		return GameLoop.popupMenu;
	}

	public final void run() {
		try {
			// A short pause before the first frame so the starting thread can finish showing the
			// canvas.
			Thread.sleep(30L);
		} catch (InterruptedException ex) {
		}
		this.lastFrameTime = getTime2();
		while (this.running) {
			// The delta is measured before lastFrameTime moves on. UiHelper.lastTime reads the
			// clock again, so it can come out a little larger than frameDelta.
			this.frameDelta = getTime2() - this.lastFrameTime;
			TextUtil.setFrameDelta(this.frameDelta);
			UiHelper.lastTime = getTime2() - this.lastFrameTime;
			this.lastFrameTime = getTime2();
			TextUtil.tick();
			ConnectionManager connectionManager;
			// Network connection is lazy: it starts only when outgoing messages are queued, the
			// connection is not running and the game is not paused, and a notice is shown while it
			// connects.
			if (!GameFlags.paused
					&& NetworkThread.pendingMessages.size() > 0 && !(connectionManager = ConnectionManager.getInstance()).net
					.isRunning()) {
				ConnectionManager.getInstance().setListenerAndStart(this);
				this.loadingBox.showNotice("正在连接网络，请稍后...");
				this.loadingBox.setTimer((short) 500);
			}
			try {
				// A pending reload or map reset takes the whole frame. continue skips packets,
				// input and the sleep, so the next frame starts straight away.
				if (this.changed) {
					GameLoop.currentState2.reload();
					this.changed = false;
					continue;
				}
				if (GameLoop.currentState2.resetPending) {
					if (ActionController.mapScene != null) {
						ActionController.mapScene.reload();
					}
					GameLoop.currentState2.resetPending = false;
					continue;
				}
				// In game (state 1) the stage updates only on frames where TextUtil.roll(10) is
				// true. In other states it keeps requesting names and ranges.
				if (this.currentState == 1) {
					if (TextUtil.roll(10)) {
						this.stage.update();
					}
				} else {
					this.stage.requestAllNames();
					this.stage.requestAllRanges();
				}
				try {
					// A failed fetch is only printed, and pendingPackets keeps its earlier value.
					this.pendingPackets = ConnectionManager.getInstance().net.getMessages();
				} catch (Exception ex2) {
					ex2.printStackTrace();
				}
				// While GameFlags.paused is set and the roll with maxSpeed succeeds, an empty
				// type-4352 packet is queued. Its send time is recorded only when no earlier one
				// is still waiting for a reply.
				if (GameFlags.paused && TextUtil.roll((int) GameFlags.maxSpeed) && this.canSendLogin) {
					final PacketReader inPacket = new PacketReader();
					inPacket.setSequence(0);
					inPacket.setMsgType((short) 4352);
					inPacket.setPayloadSize((short) 0);
					NetworkThread.enqueue(inPacket);
					if (GameConfig.lastSyncTime == 0L) {
						GameConfig.lastSyncTime = System.currentTimeMillis();
					}
				}
				if (this.pendingPackets != null) {
					for (short n3 = 0; n3 < this.pendingPackets.length; ++n3) {
						this.onPacket(this.pendingPackets[n3]);
						// A type-4353 reply closes the timing. For example, with a send at 1000 ms
						// and a reply at 1250 ms, lastLatency and lastLoginTime become 250,
						// lastPingTime becomes 1250, and lastSyncTime is cleared.
						if (this.pendingPackets[n3].getMsgType() == 4353 && GameConfig.lastSyncTime != 0L) {
							GameConfig.lastLatency = (GameConfig.lastPingTime = System.currentTimeMillis()) - GameConfig.lastSyncTime;
							GameConfig.lastLoginTime = GameConfig.lastLatency;
							GameConfig.lastSyncTime = 0L;
						}
					}
				}
				// While a reply is still awaited, lastLatency keeps growing every frame, so a slow
				// link shows up before the reply arrives.
				if (GameConfig.lastSyncTime != 0L) {
					GameConfig.lastLatency = System.currentTimeMillis() - GameConfig.lastSyncTime;
				}
				// Pointer input replaces key input for the frame; the two are never delivered
				// together.
				if (((PointerState.pressCount != 0) ? 1 : 0) != 0) {
					this.processAll(this.pendingItems);
				} else {
					this.onKey(this.pendingState);
				}
				// After a real key is delivered, the following frames send -1000 while retryCount
				// rises to 4, and then stateArg is sent. fastForward skips the filler and clears
				// itself. In game, with the map active, no message box open, stateArg -22 and at
				// least 3 retries, pendingState is left as it is and keeps repeating.
				if (this.pendingState == -1) {
					this.retryCount = 0;
				} else {
					if (this.retryCount < 3 || this.currentState != 1 || ActionController.mapScene.currentState == 0
							|| MapScene.messageBox.state != 0 ||
							this.stateArg != -22) {
						if (this.retryCount < 4 && !GameLoop.fastForward) {
							++this.retryCount;
							this.pendingState = -1000;
						} else {
							this.pendingState = this.stateArg;
							GameLoop.fastForward = false;
						}
					}
					final MainCanvas sceneManager;
					// When the held key has been released, it is stored in pointerSlots[0] and the
					// canvas listener gets -1, -1 and 0 to clear its pending key state.
					if ((sceneManager = GameLoop.sceneManager).currentKey == sceneManager.releasedKey) {
						sceneManager.pointerSlots[0] = sceneManager.releasedKey;
						sceneManager.releasedKey = -1;
						sceneManager.currentKey = -1;
						sceneManager.listener.switchView(-1);
						sceneManager.listener.handleInput(-1);
						sceneManager.listener.setVolume((short) 0);
					}
				}
				GameLoop.sceneManager.updateTouches();
				this.tick();
				GameLoop.packetQueue.flush();
				// Icons of bag items, equipment, shortcuts, loot and both effect lists are
				// retained every frame just before ObjectCache.sweep(). Moving sweep() above these
				// loops changes which images it sees as in use.
				for (int n2 = 0; n2 < GameContext.getInstance().getBagSlots().length; ++n2) {
					for (int n = 0; n < GameContext.getInstance().getBag(n2).getSlots().length; ++n) {
						final ItemInfo2 item;
						if ((item = GameContext.getInstance().getBag(n2).getSlot(n)) != null &&
								item.getIcon() != null &&
								item.getIcon().getImage() != null) {
							item.getIcon().retain();
						}
					}
				}
				for (int n4 = 0; n4 < GameContext.getInstance().getEquipment().getSlots().length; ++n4) {
					final ItemInfo2 item2;
					if ((item2 = GameContext.getInstance().getEquipment().getSlot(n4)) != null &&
							item2.getIcon() != null && item2.getIcon().getImage() != null) {
						item2.getIcon().retain();
					}
				}
				for (int n5 = 0; n5 < GameContext.getInstance().getShortcuts().length; ++n5) {
					if (GameContext.getInstance().getShortcuts()[n5] != null &&
							GameContext.getInstance().getShortcuts()[n5].getOwner() != null &&
							GameContext.getInstance().getShortcuts()[n5].getOwner().getImage() != null) {
						GameContext.getInstance().getShortcuts()[n5].getOwner().retain();
					}
				}
				// Unlike the earlier equipment loop, this one retains equipment icons even when
				// they have no image.
				for (int n6 = 0; n6 < GameContext.getInstance().getEquipment().getSlots().length; ++n6) {
					if (GameContext.getInstance().getEquipment().getSlots()[n6] != null &&
							GameContext.getInstance().getEquipment().getSlots()[n6].getIcon() != null) {
						GameContext.getInstance().getEquipment().getSlots()[n6].getIcon().retain();
					}
				}
				for (int n7 = 0; n7 < GameContext.getInstance().getLootList().size(); ++n7) {
					if (GameContext.getInstance().getLoot(n7) != null && GameContext.getInstance().getLoot(n7).getIcon() != null) {
						GameContext.getInstance().getLoot(n7).getIcon().retain();
					}
				}
				for (int n8 = 0; n8 < GameContext.getInstance().getEffectLists()[0].size(); ++n8) {
					if (((unnamed.ItemEntry) GameContext.getInstance().getEffectLists()[0].elementAt(n8)).image != null) {
						((unnamed.ItemEntry) GameContext.getInstance().getEffectLists()[0].elementAt(n8)).image.retain();
					}
				}
				for (int n9 = 0; n9 < GameContext.getInstance().getEffectLists()[1].size(); ++n9) {
					if (((unnamed.ItemEntry) GameContext.getInstance().getEffectLists()[1].elementAt(n9)).image != null) {
						((unnamed.ItemEntry) GameContext.getInstance().getEffectLists()[1].elementAt(n9)).image.retain();
					}
				}

				ObjectCache.getInstance().sweep();
				NetworkThread.wakeUp();
				// resetPending is set by tick() and forces a paint that finishes before the frame
				// goes on.
				if (this.resetPending) {
					GameLoop.sceneManager.repaint();
					GameLoop.sceneManager.serviceRepaints();
				}
				// At most one commit runs per frame, with the loop first, then the active state,
				// then the map scene. The others wait for a later frame.
				if (this.dirty) {
					this.commitState();
				} else if (GameLoop.currentState2 != null && GameLoop.currentState2.dirty) {
					GameLoop.currentState2.commitState();
				} else if (ActionController.mapScene != null && ActionController.mapScene.dirty) {
					ActionController.mapScene.commitState();
				}
				this.frameEnd = getTime2();
				// Aim for a 70 ms frame, sleeping at least 10 ms
				final long n10 = this.lastFrameTime + 70L - this.frameEnd;
				try {
					if (n10 <= 10L) {
						Thread.sleep(10L);
						continue;
					}
					if (n10 <= 70L) {
						Thread.sleep(n10);
						continue;
					}
					Thread.sleep(70L);
				} catch (Exception ex4) {
				}
			} catch (Exception ex3) {
				GameLoop.sceneManager.updateTouches();
				ex3.printStackTrace();
			}
		}
		// Reached once stop() clears running.
		GameLoop.game.destroyApp(true);
	}

	public final void reload() {
	}

	public final void tick() {

		// A visible loading box is modal: it takes the tick, and the active state is not ticked.
		if (this.loadingBox.state > 0) {
			this.loadingBox.tick();
			return;
		}
		if (GameLoop.currentState2 != null) {
			GameLoop.currentState2.tick();
		}
		// Asks run() to repaint synchronously this frame.
		this.resetPending = true;
	}

	public final void paint(final Graphics graphics) {
		if (GameLoop.currentState2 != null) {
			GameLoop.currentState2.paint(graphics);
		}
		this.loadingBox.paint(graphics);
	}

	private static long getTime2() {

		// Any non-zero platform code reads the time through Date instead of
		// System.currentTimeMillis.
		if (GameLoop.game.platformType != 0) {
			return new Date().getTime();
		}
		return System.currentTimeMillis();
	}

	/**
	 * Swaps the active screen to stateValue: 0 is the login screen, 1 is GameControl and 2 is
	 * LoadingState. The old state gets onPause before it is dropped, and any other value leaves
	 * currentState2 null. The game canvas is shown again if something else is on screen.
	 */
	public final void commitState() {
		this.previousState = this.currentState;
		this.currentState = this.stateValue;
		this.changed = true;
		this.resetPending = false;
		this.dirty = false;
		this.stage.clearRequested();
		if (GameLoop.currentState2 != null) {
			GameLoop.currentState2.onPause();
			GameLoop.currentState2 = null;
		}
		switch (this.currentState) {
			case 0: {
				GameLoop.currentState2 = new LoginScreen2();
				break;
			}
			case 1: {
				GameLoop.currentState2 = new GameControl();
				break;
			}
			case 2: {
				GameLoop.currentState2 = new LoadingState();
				break;
			}
		}
		MapScene.releaseCaches();
		if (GameLoop.game.getCurrentDisplayable() != GameLoop.sceneManager) {
			GameLoop.game.setCurrentDisplayable(GameLoop.sceneManager);
		}
	}

	public final void onKey(final int n) {
		// The loading box has priority over the active state for keys, as it does in tick and
		// processAll.
		if (this.loadingBox.state > 0) {
			this.loadingBox.onKey(n);
			return;
		}
		if (GameLoop.currentState2 != null) {
			GameLoop.currentState2.onKey(n);
		}

	}

	public final void processAll(final PointerState[] array) {
		if (this.loadingBox.state > 0) {
			this.loadingBox.processAll(array);
			return;
		}
		if (GameLoop.currentState2 != null) {
			GameLoop.currentState2.processAll(array);
		}
	}

	public final void onPacket(final PacketReader inPacket) {
		if (inPacket == null) {
			return;
		}
		// Packets arrive differently during loading: when the current or pending state is 2,
		// packets are parked on the sprite manager, and LoadingState flushes them once the map
		// units are in place.
		if (inPacket.getMsgType() == 36864) {
			if (this.stateValue != 2 && this.currentState != 2) {
				// Bundled packets: each entry is a 12-byte header followed by its payload
				final byte[] src = inPacket.data;
				// The outer packet's status byte gives the entry count. A negative count, or a
				// header or payload that runs past the data, drops the whole bundle without
				// dispatching any entry.
				final byte count = inPacket.getStatus();
				if (src == null || count < 0) {
					return;
				}
				final PacketReader[] array = new PacketReader[count];
				int n = 0;
				for (int i = 0; i < count; ++i) {
					array[i] = new PacketReader();
					final byte[] dest = new byte[12];
					final byte[] array2 = new byte[2];
					final byte[] array3 = new byte[2];
					if (src.length - n < dest.length) {
						return;
					}
					System.arraycopy(src, n, dest, 0, dest.length);
					n += dest.length;
					// Header bytes 0-1 are the type, 2-3 the payload size, 4-7 the sequence, and
					// 10 and 11 the subtype and status. Bytes 8-9 are skipped. For example, a
					// first entry with payload size 5 uses bytes 0 to 16, so the next header
					// starts at 17.
					array2[0] = dest[0];
					array2[1] = dest[1];
					array[i].setMsgType(ByteCodec.readShort(0, array2));
					array3[0] = dest[2];
					array3[1] = dest[3];
					array[i].setPayloadSize(ByteCodec.readShort(0, array3));
					final byte[] dest2;
					(dest2 = new byte[4])[0] = dest[4];
					dest2[1] = dest[5];
					dest2[2] = dest[6];
					dest2[3] = dest[7];
					array[i].setSequence(ByteCodec.readInt(0, dest2));
					array[i].setSubType(dest[10]);
					array[i].setStatus(dest[11]);
					final int payloadSize = array[i].getPayloadSize();
					if (payloadSize < 0 || payloadSize > src.length - n) {
						return;
					}
					array[i].data = new byte[payloadSize];
					System.arraycopy(src, n, array[i].data, 0, array[i].data.length);
					n += array[i].data.length;
				}
				final PacketReader[] array4 = array;
				final byte count2 = inPacket.getStatus();
				for (byte byte2 = 0; byte2 < count2; ++byte2) {
					GameLoop.currentState2.onPacket(array4[byte2]);
				}
				return;
			} else {
				GameLoop.currentState2.spriteManager.addPendingEvent(inPacket);
			}
		} else if (this.stateValue != 2 && this.currentState != 2) {
			GameLoop.currentState2.onPacket(inPacket);
		} else {
			// Type 21779 during loading sets specialFlag, which LoadingState waits on before it
			// enters the game.
			if (inPacket.getMsgType() == 21779) {
				GameLoop.specialFlag = 1;
			}
			GameLoop.currentState2.spriteManager.addPendingEvent(inPacket);
		}
	}

	public static GMIDlet getMidlet() {
		return GameLoop.game;
	}

	public final void pause() {
		ConnectionManager.getInstance().closeNet();
	}

	/**
	 * Any state other than login falls back to login, and in game the map session is reset first.
	 */
	public final void resume() {
		if (this.currentState == 1) {
			if (this.currentState != 0) {
				ActionController.getMapScene().resetSession();
				this.setState(0);
			}
		} else if (this.currentState != 0) {
			this.setState(0);
		}
	}

	/**
	 * switchView, handleInput and setVolume feed the key retry logic in run(). setVolume ignores
	 * its argument and only resets the retry count.
	 */
	public final void switchView(final int pendingState) {
		this.pendingState = pendingState;
	}

	public final void handleInput(final int stateArg) {
		this.stateArg = stateArg;
	}

	public final void setVolume(final short n) {
		this.retryCount = 0;
	}

	public final void onPause() {
	}

	public static void setFastForward(final boolean fastForward) {
		GameLoop.fastForward = fastForward;
	}

	public final void exit() {
		this.stage.clearAll();
		BubbleHints.getInstance().clear();
	}

	/**
	 * Releases three object-cache types, including before map loading in LoadingState.
	 */
	public static void clearData() {
		ObjectCache.getInstance().releaseType((byte) 4);
		ObjectCache.getInstance().releaseType((byte) 1);
		ObjectCache.getInstance().releaseType((byte) 7);
	}

	public final void handlePointers(final PointerState[] pendingItems) {
		this.pendingItems = pendingItems;
	}

	public final boolean handlePacket(final PacketReader inPacket) {
		return PacketResender.getInstance().resend(inPacket);
	}

	/**
	 * Codes 1 and 2 reset the connection and the loading box, request the login state and pass the
	 * code on to the active state. Code 0 only clears the loading box.
	 */
	public final void onValue(final byte b) {
		if (b == 1 || b == 2) {
			ConnectionManager.getInstance().reset();
			this.loadingBox.reset();
			this.setState(0);
			GameLoop.currentState2.onValue(b);
		} else if (b == 0) {
			this.loadingBox.reset();
		}
	}
}
