/*
 * Drives the map loading screen as a step machine, one step per tick, and then moves the loop to
 * the in-game state. The steps release caches, wait for map data and sprite images, set up the map
 * and scene, and flush the packets GameLoop parked during loading. A step that returns keeps its
 * place for the next tick. paint() draws a progress bar sized by the current step, plus a random
 * FAQ tip. If loading passes 1800 ticks, the session is reset and the loop goes back to login.
 */
package com.evrabex.king.Control;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Camera;
import unnamed.BattleEventRelay;
import unnamed.ByteReceiver;
import unnamed.ChatScreen;
import unnamed.GameSession;
import unnamed.GameConfig;
import unnamed.ImageBank;
import unnamed.PacketReader;
import unnamed.LoginScreen2;
import unnamed.NetSender;
import unnamed.PanelRegistry;
import unnamed.Settings;
import unnamed.SpriteLoader;
import unnamed.SpriteManager;
import unnamed.GameContext;
import unnamed.ObjectCache;
import unnamed.TeamRoster;
import unnamed.TextLoader;
import unnamed.TextUtil;
import unnamed.UiHelper;

public final class LoadingState
	extends ActionController
	implements ByteReceiver {
	/**
	 * Tick count at construction, used for the 1800-tick timeout in tick().
	 */
	private int startTime;
	private byte loadStep;
	private Image bgImage;
	private Image barImage;
	private Image barFrame;
	private byte tipIndex;
	private String loadingText;
	public static boolean needExtraLoad;
	private byte waitCount;
	private long startMillis;

	LoadingState() {
		this.startTime = TextUtil.ticks;
	}

	public final void commitState() {
	}

	public final void tick() {
		// The timeout asks for the login state but does not return, so the current step still runs
		// on this tick.
		if (TextUtil.ticks - this.startTime > 1800) {
			ActionController.getMapScene().resetSession();
			NetSender.reset();
			GameLoop.getInstance().exit();
			PanelRegistry.getCanvas().onPause();
			LoginScreen2.startMode = 1;
			GameLoop.getInstance().setState(0);
		}

		// Every break ends with the loadStep increment at the bottom, while return keeps the same
		// step for the next tick.
		switch (this.loadStep) {
			case 0: {
				BattleEventRelay.getInstance();
				GameConfig.loading = true;
				this.loadingText = "开始加载";
				if (TextLoader.getFaq() != null) {
					// A random tip is picked once the FAQ text exists. Until then this step
					// returns and waits.
					this.tipIndex = (byte) TextUtil.randomInt(TextLoader.getFaq().length);
					ObjectCache.getInstance().reloadAll();
					break;
				}
				return;
			}
			case 1: {
				LoginScreen2.preloadImages();
				GameLoop.clearData();
				ImageBank.releaseAll();
				System.gc();
				ObjectCache.getInstance().resetDisabled();
				if (GameLoop.getContext().map != null) {
					GameLoop.getContext();
					Camera.view = null;
					break;
				}
				break;
			}
			case 2: {
				this.loadingText = "正在加载地图文件";
				// If the map is already ready, loadStep is bumped here and again at the end, going
				// from 2 straight to 4 and skipping the resource setup of step 3.
				if (this.spriteManager.isMapReady()) {
					++this.loadStep;
					break;
				}
				break;
			}
			case 3: {
				this.loadingText = "正在加载地图资源";
				if (this.spriteManager.map.data.getBytes() != null) {
					this.spriteManager.map.setup();
					break;
				}
				return;
			}
			case 4: {
				boolean b = true;
				if (ImageBank.getSpriteImage() == null) {
					b = false;
				} else if (this.spriteManager.map.layerCount > 0) {
					for (byte b2 = 0; b2 < this.spriteManager.map.layerCount; ++b2) {
						// Each layer with a non-zero flag needs its secondary sprite image, and
						// each cell needs a sprite slot image, before sprite loading starts.
						if (this.spriteManager.map.layerFlags[b2] != 0 && (ImageBank.getSecondarySprites() == null || ImageBank.getSecondarySprites()[b2] == null || ImageBank.getSecondarySprites()[b2].getImage() == null)) {
							this.loadingText = "正在加载地图场景资源";
							b = false;
						}
					}
				}
				if (b && this.spriteManager.map.cellCount > 0) {
					if (ImageBank.getSpriteSlots() != null) {
						for (byte b3 = 0; b3 < this.spriteManager.map.cellCount; ++b3) {
							if (ImageBank.getSpriteSlots()[b3] == null || ImageBank.getSpriteSlots()[b3].getImage() == null) {
								b = false;
								this.loadingText = "正在加载地图背景资源";
							}
						}
					} else {
						b = false;
					}
				}
				if (!b) {
					// The decrement cancels the increment at the end, so step 4 is retried on the
					// next tick.
					--this.loadStep;
					break;
				}
				SpriteLoader.getInstance().load();
				break;
			}
			case 5: {
				this.loadingText = "初始化地图";
				GameLoop.clearData();
				this.spriteManager.initMap();
				System.gc();
				break;
			}
			case 6: {
				this.loadingText = "加载内部资源1";
				if (TextLoader.getInstance().readText("txt/contract.txt") == null) {
					return;
				}
				this.startMillis = System.currentTimeMillis();
				break;
			}
			case 7: {
				this.loadingText = "加载内部资源2";
				// Waits for the sprite loader, but no more than 15 seconds counted from step 6.
				if (System.currentTimeMillis() - this.startMillis > 15000L || SpriteLoader.pollLoaded()) {
					break;
				}
				return;
			}
			case 8: {
				this.loadingText = "初始化场景1";
				this.spriteManager.resetLists();
				break;
			}
			case 9: {
				this.spriteManager.placeHeroOnMap();
				GameContext.getInstance().loaded = false;
				break;
			}
			case 10: {
				this.loadingText = "初始化场景2";
				this.spriteManager.addMapUnits();
				this.spriteManager.flushPendingEvents();
				break;
			}
			case 11: {
				if (LoadingState.needExtraLoad) {
					GameLoop.specialFlag = 0;
					// specialFlag starts at 1 when the selected slot is the player's own id.
					// Otherwise it waits for GameLoop to set it from a type-21779 packet.
					if (GameSession.selectedSlot == GameContext.getInstance().getId()) {
						GameLoop.specialFlag = 1;
					}
					NetSender.flush();
					BattleEventRelay.getInstance();
				}
				this.waitCount = 0;
				break;
			}
			case 12: {
				// Step 12 waits until specialFlag is set or about 100 ticks pass, and then enters
				// the game state.
				if (GameLoop.specialFlag < 1 && ++this.waitCount < 100) {
					return;
				}
				GameConfig.loading = false;
				this.loadingText = "加载完毕";
				ObjectCache.getInstance().reloadAll();
				GameLoop.getInstance().setState(1);
				ChatScreen.getInstance();
				BattleEventRelay.getInstance();
				System.gc();
				break;
			}
		}
		++this.loadStep;
	}

	/**
	 * Restarts the step machine at 0 and gives the sprite manager a fresh Camera, so stale map
	 * data is never reused.
	 */
	public final void reload() {
		this.loadStep = 0;
		this.bgImage = UiHelper.loadUiImage("1");
		this.barImage = UiHelper.loadUiImage("load");
		this.barFrame = UiHelper.loadUiImage("loadframe");
		if (this.spriteManager == null) {
			this.spriteManager = SpriteManager.getInstance();
		}
		this.spriteManager.map = new Camera();
		TextLoader.loadFaq();
		if (PanelRegistry.getCanvas() != null) {
			PanelRegistry.getCanvas().setPanel(null);
		}
	}

	public final void onKey(final int n) {
	}

	public final void onPacket(final PacketReader inPacket) {
		switch (inPacket.getMsgType()) {
			case 9232: {
				final TeamRoster teamRoster = new TeamRoster();
				teamRoster.readFrom(inPacket);
				GameContext.getInstance().setTeam(teamRoster);
				break;
			}
		}
	}

	public final void paint(final Graphics graphics) {
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		TextUtil.drawBackground(graphics, 0);
		if (this.bgImage != null) {
			graphics.drawImage(this.bgImage, GameConfig.screenWidth - this.bgImage.getWidth() >> 1, GameConfig.screenHeight - this.bgImage.getHeight() >> 1, 20);
		}
		if (this.barImage != null && this.barFrame != null) {
			graphics.drawImage(this.barFrame, GameConfig.screenWidth - this.barFrame.getWidth() >> 1, GameConfig.screenHeight - 50, 20);
			// The bar is clipped to loadStep thirteenths of its width. For example, at step 6 a
			// 130-pixel bar shows 60 pixels.
			graphics.setClip(GameConfig.screenWidth - this.barImage.getWidth() >> 1, GameConfig.screenHeight - 41, this.loadStep * this.barImage.getWidth() / 13, 4);
			graphics.drawImage(this.barImage, GameConfig.screenWidth - this.barImage.getWidth() >> 1, GameConfig.screenHeight - 41, 20);
			graphics.setColor(56832);
			graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			if (TextLoader.getFaq() != null) {
				final String[] wrapText;
				final byte b = (byte) (wrapText = TextUtil.wrapText(TextLoader.getFaq()[this.tipIndex], TextUtil.font, GameConfig.screenWidth - 50)).length;
				for (byte b2 = 0; b2 < b; ++b2) {
					// Tip lines are stacked upward from just above the bar frame, with the last
					// line closest to it.
					graphics.drawString(wrapText[b2], GameConfig.screenWidth - TextUtil.font.stringWidth(wrapText[b2]) >> 1, GameConfig.screenHeight - 50 - (b - b2) * TextUtil.font.getHeight(), 20);
				}
			}
			// Anchor 33 is HCENTER|BOTTOM, so the status text is centred on the bottom edge.
			graphics.drawString(this.loadingText, GameConfig.screenWidth >> 1, GameConfig.screenHeight, 33);
			return;
		}
	}

	/**
	 * Drops the three images when the state is left.
	 */
	public final void onPause() {
		this.bgImage = null;
		this.barImage = null;
		this.barFrame = null;
	}

	public final void onBytesReceived(final byte[] array, final int n) {
		if (array == null) {
			return;
		}
		try {
			final String s = new String(array, "UTF-8");
			// Reads the number between index 1 and the first '$' at or after index 2. For example,
			// "$1$x" gives 1 and turns Settings on. A parse error is printed and leaves
			// Settings.enabled unchanged.
			if (Integer.parseInt(s.substring(1, s.indexOf('$', 2))) == 1) {
				Settings.enabled = true;
				Settings.getInstance();
				return;
			}
			Settings.enabled = false;
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
	}

	public final void onValue(final byte b) {
	}
}
