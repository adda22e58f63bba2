/*
 * Runs the in-map scene: initMap turns the tile grid into a minimap image, tick advances stacked
 * dialogs, timers and the active panel, and paint draws the clock, the minimap, the world
 * renderer, panels and text overlays in a fixed order. Keys, pointers and packets go to the first
 * consumer that is open, in priority order: message box, revive view, invite dialog, dialog stack,
 * current panel, and only then the map's own handlers. currentState, inherited from StateBehavior,
 * picks which MenuScreen openStatePanel builds, with state 0 meaning the bare map. The message
 * box, the timed texts and the scrolling queue are static, so the static helpers can post text
 * from anywhere.
 */
package com.evrabex.king.Control;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ActivityPanel;
import unnamed.Actor;
import unnamed.AutoBattle;
import unnamed.AutoFightPanel;
import unnamed.AutoPlayer;
import unnamed.BarConfig;
import unnamed.BattleResultPage;
import unnamed.BattleSprite;
import unnamed.BattleStatus;
import unnamed.BottomMenu;
import unnamed.BubbleHints;
import unnamed.BuffPanel;
import unnamed.Camera;
import unnamed.Card;
import unnamed.ChatPanel;
import unnamed.ChatLogScreen;
import unnamed.WaitTimeoutListener;
import unnamed.CopyScreen;
import unnamed.CountryRankScreen;
import unnamed.DialogCallback;
import unnamed.EquipBagScreen;
import unnamed.EquipScreen;
import unnamed.EventHandler;
import unnamed.FriendTabPage;
import unnamed.GameConfig;
import unnamed.GameContext;
import unnamed.GiftRewardScreen;
import unnamed.HelpPage;
import unnamed.ImageBank;
import unnamed.InfoTabPanel;
import unnamed.InstanceListScreen;
import unnamed.InviteDialog;
import unnamed.KillModeScene;
import unnamed.LootPickPage;
import unnamed.MainMenuScene;
import unnamed.MapGuide;
import unnamed.LineSwitchScreen;
import unnamed.MapScreen4;
import unnamed.MenuScreen;
import unnamed.ActivityGuideScreen;
import unnamed.GameMenuScreen;
import unnamed.MessageBoard;
import unnamed.MessageBox;
import unnamed.MessageCountdown;
import unnamed.MessageDialog;
import unnamed.MessageLog;
import unnamed.MfScreen;
import unnamed.StateFlags;
import unnamed.MonsterSprite;
import unnamed.NetSender;
import unnamed.NpcSprite;
import unnamed.ObjectList;
import unnamed.OfflineBattleScreen;
import unnamed.PacketReader;
import unnamed.PanelRegistry;
import unnamed.PointerState;
import unnamed.PurchaseScreen;
import unnamed.QuestScreen;
import unnamed.RadialSkillMenu;
import unnamed.ReviveMenu;
import unnamed.ReviveView;
import unnamed.SceneRenderer;
import unnamed.ScreenStack;
import unnamed.SessionState;
import unnamed.AutoFightSettings;
import unnamed.SettingFlags;
import unnamed.ShortPoint;
import unnamed.SkillTreeScreen;
import unnamed.SpriteData;
import unnamed.StateBehavior;
import unnamed.TabbedScreen;
import unnamed.TaskPanel;
import unnamed.TeamRoster;
import unnamed.TeamScreen;
import unnamed.TeleportPanel;
import unnamed.TextLoader;
import unnamed.TextUtil;
import unnamed.TradeState;
import unnamed.TravelScreen;
import unnamed.UiHelper;

/**
 * Renders the map/combat overlay scene, handles minimap rendering, player info display, and menu panels.
 */
public final class MapScene extends StateBehavior implements DialogCallback {

	/**
	 * The single full-screen panel for the current state; it is null on the bare map and is
	 * replaced through setPanel so that a null value also clears and unlocks the map guide.
	 */
	private MenuScreen panel;
	public AutoPlayer autoPath;
	public AutoBattle autoFight;
	/**
	 * Stack of StateBehavior dialogs; only the topmost gets keys, touches and packets, but paint
	 * draws all of them from bottom to top.
	 */
	public ScreenStack dialogQueue;
	public BuffPanel keyHandler;
	public TradeState pendingTrade;
	/**
	 * EventHandlers in the order they were added; peekLastEvent returns the newest, and
	 * openStatePanel clears the list whenever it drops a panel.
	 */
	private ObjectList handlers = new ObjectList(2, 2);
	/**
	 * Static and rebuilt by every constructor, so the static helpers always reach the box of the
	 * newest scene.
	 */
	public static MessageBox messageBox;
	public BattleStatus eventHandler;
	public TaskPanel task;
	/**
	 * Set only for state 57; while it is non-null it takes keys and pointers ahead of the invite
	 * dialog and the dialog stack.
	 */
	ReviveView subScene;
	private InviteDialog inviteDialog;
	private MessageCountdown countdown;
	private int[] scrollOffset;
	/**
	 * Screen top-left of the minimap frame, allocated in initMap with x at barX and nulled again
	 * in onPause.
	 */
	public int[] cameraPos;
	/**
	 * Player tile coordinates (pixel position divided by 16); colCache and rowCache hold their
	 * digits and are rebuilt only when the tile changes.
	 */
	private int tileX = 0;
	private int tileY = 0;
	private short[] colCache;
	private short[] rowCache;
	/**
	 * Minimap image size in pixels, each tile taking (BarConfig.mode + 1) pixels a side; initMap
	 * replaces these defaults.
	 */
	private int mapPixelW = 100;
	private int mapPixelH = 50;
	/**
	 * Left edge shared by the clock and the minimap; a 320-pixel-wide screen gives 320 - 60 - 80 =
	 * 180.
	 */
	public static final int barX = GameConfig.screenWidth - 60 - 80;
	private int[] mapPixels;
	private Image mapImage;
	/**
	 * Queue of announcement texts; only the head is drawn, at scrollX, and both are static so they
	 * outlive a scene.
	 */
	private static ObjectList scrollTexts = new ObjectList();
	private static int scrollX = GameConfig.screenWidth;
	int targetId = 0;
	/**
	 * centerText and topText each have a frame countdown that tick decrements, and the text is
	 * cleared at zero.
	 */
	private static String centerText;
	private static short centerTimer;
	private static String topText;
	private static short topTimer;
	public static final short[][] speedTable = { { 0, 0, 15, 18 }, { 15, 0, 15, 18 } };
	/**
	 * Frames left for the red border; it is drawn only on even counts, so the value 5 set by
	 * onAttacked gives draws at 4 and 2.
	 */
	private short flashFrames;
	private int warningFrames;
	/**
	 * Top and bottom limits of the notice area; textX is the screen width, and notices are drawn
	 * with anchor 24 (RIGHT|TOP), which puts them flush against the right edge.
	 */
	private short topMargin = 80;
	private short textX = GameConfig.screenWidth;
	private short bottomMargin = 20;
	private static byte maxLines;
	/**
	 * Ticks until the oldest notice line is dropped; it starts at 0, so the first line present
	 * goes on the next tick and later ones every 20 ticks.
	 */
	private static byte noticeTimer;
	private static ObjectList noticeLines = new ObjectList();
	/**
	 * When true, the -21 key goes to the panel instead of returning to the map.
	 */
	private static boolean blocked;
	public static MessageLog progressBar;
	SpriteData[] units;
	/**
	 * Cached by initMap; the static drawBuffBar reads it, so initMap has to run before that call.
	 */
	private static GameContext player;
	/**
	 * Idle limits passed to GameMenuScreen: A for state 1, B for every other state that falls
	 * through to the default case.
	 */
	public static byte idleLimitA = 4;
	public static byte idleLimitB = 4;
	/**
	 * Server time in seconds of the day, read from packet 11523; it stays 0 until then, so the top
	 * clock counts up from 00:00:00 in the meantime.
	 */
	private int clockBase;
	/**
	 * Real time in tenths of a second at the moment clockBase was taken; paint adds the elapsed
	 * tenths divided by 10.
	 */
	private int clockStart;
	/**
	 * Static latch: only the first packet 21761 in the life of the class reaches the panel.
	 */
	private static boolean packetSeen;
	/**
	 * Set once paint has pushed the running clock to NetSender; packet 11523 clears it so the push
	 * happens again.
	 */
	private boolean clockSynced;
	public boolean paused;
	private GameMenuScreen menuView;
	/**
	 * Revive countdown in milliseconds; paint draws the box while it is positive and subtracts
	 * TextUtil.frameDelta each frame.
	 */
	private int reviveMs;
	private SceneRenderer renderer = new SceneRenderer();
	/**
	 * Shown for 30 painted frames by showHint, but only outside battle and only while no auto-path
	 * text is shown.
	 */
	private static String hintText;
	private static byte hintTimer;
	public static String pathingText = "\u81ea\u52a8\u5bfb\u8def\u4e2d";
	/**
	 * Frames left to hold the scrolling text still before it moves again.
	 */
	private int scrollDelay = 0;

	public MapScene() {
		messageBox = new MessageBox();
		NetSender.init();
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
		// seconds of the day in UTC+8
		int seconds = calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 + calendar.get(Calendar.MINUTE) * 60
				+ calendar.get(Calendar.SECOND);
		// Seeds NetSender with the device clock until the server's value arrives in packet 11523.
		NetSender.setClock(seconds);
		// Milliseconds divided by 100 gives tenths of a second, the unit that paint's elapsed-time
		// arithmetic expects.
		this.clockStart = (int) (System.currentTimeMillis() / 100);
		NetSender.resetState();
		// initMap has to run before the guide mode is set and before the scene is registered as
		// the canvas, because it builds the log, the minimap and the dialog stack that the first
		// tick and paint use.
		initMap();
		// each log-in makes a new scene, on the map: the d-pad and the bottom bar show whatever screen the last one was left in
		// (离线挂机 logs out from its own panel)
		MapGuide.getInstance().setMode(3);
		BottomMenu.getInstance().setVisible(true);
		PanelRegistry.setCanvas(this);
	}

	public final void initMap() {
		player = GameContext.getInstance();
		// Three-line log starting at x 110 and 208 pixels narrower than the screen; its top sits
		// three font lines plus 55 pixels above the bottom edge.
		progressBar = new MessageLog((short) 110, (short) (GameConfig.screenHeight - 55 - TextUtil.font.getHeight() * 3),
				(short) (GameConfig.screenWidth - 110 - 98), 3);
		// Lines that fit between the margins, capped at 4; a 240-pixel screen with a 16-pixel font
		// gives (240 - 80 - 20) / 16 = 8, which becomes 4.
		byte lines = (byte) ((GameConfig.screenHeight - this.topMargin - this.bottomMargin) / TextUtil.font.getHeight());
		maxLines = lines > 4 ? (byte) 4 : lines;
		if (this.autoPath == null) {
			this.autoPath = new AutoPlayer();
		}

		noticeLines.clear();
		NetSender.setMode((byte) 0);
		ImageBank.getGpsImage();
		// Maps at least 25 tiles both ways get 2 pixels per tile (mode 1) and smaller maps get 3
		// (mode 2); a 40 x 30 map therefore becomes an 80 x 60 image.
		if (GameLoop.getContext().map.width >= 25 && GameLoop.getContext().map.height >= 25) {
			BarConfig.mode = 1;
		} else {
			BarConfig.mode = 2;
		}

		this.mapPixelW = GameLoop.getContext().map.width * (BarConfig.mode + 1);
		this.mapPixelH = GameLoop.getContext().map.height * (BarConfig.mode + 1);
		// Every pixel starts from colour 0x888888 with the argument 128; the loops below overwrite
		// only blocked tiles and hint points.
		this.mapPixels = TextUtil.createArgbBuffer(this.mapPixelW, this.mapPixelH, 0x888888, 128);
		short[][] tiles = Camera.tiles;

		// blocked tiles are painted transparent
		for (int row = 0; row < tiles.length; ++row) {
			for (int col = 0; col < tiles[row].length; ++col) {
				// Each blocked tile fills an s x s block where s = mode + 1, at index (row * s +
				// dy) * mapPixelW + col * s + dx; with mode 1, row 2 and col 3, the first pixel is
				// 4 * mapPixelW + 6.
				if (TextUtil.isBlocked(tiles[row][col])) {
					for (int dy = 0; dy < BarConfig.mode + 1; ++dy) {
						for (int dx = 0; dx < BarConfig.mode + 1; ++dx) {
							// setPixel hands the array back, and the result is stored so that any
							// array it returns replaces the old one.
							this.mapPixels = TextUtil.setPixel((row * (BarConfig.mode + 1) + dy) * this.mapPixelW
									+ ((BarConfig.mode + 1) * col + dx), this.mapPixels, 0);
						}
					}
				}
			}
		}

		ShortPoint[][] points = BubbleHints.getInstance().getTiles();

		for (int group = 0; group < points.length; ++group) {
			// A group with flag 1 is drawn in 0xFF0000, any other non-zero flag in 0 (the same
			// value as blocked tiles), and a zero flag or a missing flag array in 194813.
			int color = 0;
			if (BubbleHints.getInstance().getFlags() != null
					&& BubbleHints.getInstance().getFlags()[group] != 0) {
				if (BubbleHints.getInstance().getFlags()[group] == 1) {
					color = 16711680;
				}
			} else {
				color = 194813;
			}

			for (int index = 0; index < points[group].length; ++index) {
				// Point offsets are tile coordinates and are scaled to blocks exactly like the
				// blocked tiles above.
				short pointX = points[group][index].getOffsetX();
				short pointY = points[group][index].getOffsetY();

				for (int dy = 0; dy < BarConfig.mode + 1; ++dy) {
					for (int dx = 0; dx < BarConfig.mode + 1; ++dx) {
						this.mapPixels = TextUtil.setPixel((pointY * (BarConfig.mode + 1) + dy) * this.mapPixelW
								+ ((BarConfig.mode + 1) * pointX + dx), this.mapPixels, color);
					}
				}
			}
		}

		// The alpha channel is kept; the pixel array is dropped right after, because only the
		// Image is used from here on.
		this.mapImage = Image.createRGBImage(this.mapPixels, this.mapPixelW, this.mapPixelH, true);
		this.mapPixels = null;
		this.scrollOffset = new int[2];
		this.cameraPos = new int[2];
		this.scrollOffset[0] = 0;
		this.scrollOffset[1] = 0;
		this.cameraPos[0] = barX;
		this.cameraPos[1] = 0;
		// Shifting right by 4 turns pixels into 16-pixel tiles; posX 100 gives tile 6.
		this.tileX = GameContext.getInstance().posX >> 4;
		this.tileY = GameContext.getInstance().posY >> 4;
		this.colCache = UiHelper.splitDigits(this.tileX);
		this.rowCache = UiHelper.splitDigits(this.tileY);
		ImageBank.getGpsImage().getWidth();
		// The dialog stack and the buff panel are created only once, so a second initMap keeps
		// their contents.
		if (this.dialogQueue == null) {
			this.dialogQueue = new ScreenStack();
		}

		if (this.keyHandler == null) {
			this.keyHandler = new BuffPanel();
		}

		TextLoader.releaseFaq();
	}

	public final void commitState() {
		super.commitState();
		// The game loop's own state record is kept equal to this scene's state.
		GameLoop.getCurrentState().currentState = this.currentState;
		// A player in action state 4 is stopped whenever the scene state changes.
		if (GameContext.getInstance().getActionState() == 4) {
			GameContext.getInstance().stopMoving();
		}

		// The bare map shows the guide in mode 3 and the bottom menu; every panel state hides
		// both.
		if (this.currentState == 0) {
			MapGuide.getInstance().setMode(3);
			BottomMenu.getInstance().setVisible(true);
		} else {
			MapGuide.getInstance().setMode(0);
			BottomMenu.getInstance().setVisible(false);
		}

		// The new state's panel is built only after the guide and the menu have been set up for
		// it.
		this.openStatePanel();
	}

	public final void tick() {
		ScreenStack stack = this.dialogQueue;
		// The flag is recomputed from scratch every tick from the dialogs that are still open.
		stack.dirty = false;
		// Walking from the top down keeps the indices valid while finished dialogs are removed;
		// each one gets onHide, onExit and onPause in that order, and the guide's pending action
		// is cleared once the stack is empty.
		for (int i = stack.panels.size() - 1; i >= 0; i--) {
			StateBehavior view = (StateBehavior) stack.panels.elementAt(i);
			if (view.finished) {
				view.onHide();
				view.onExit();
				view.onPause();
				stack.panels.removeElementAt(i);
				if (stack.panels.isEmpty()) {
					MapGuide.getInstance().clearPending();
				}
			} else {
				view.tick();
				// Any opaque dialog sets the flag, and paint then skips the main panel that it
				// covers.
				stack.dirty = view.opaque ? view.opaque : stack.dirty;
			}
		}

		if (this.subScene != null) {
			this.subScene.tick();
		}

		if (this.inviteDialog != null) {
			this.inviteDialog.tick();
			// A finished invite dialog is dropped after its last tick, so it is not painted again.
			if (this.inviteDialog.finished) {
				this.inviteDialog = null;
			}
		}

		if (this.countdown != null && this.countdown.isExpired()) {
			this.countdown = null;
		}

		if (progressBar != null) {
			progressBar.ensureSelectionVisible();
		}

		// Drops the oldest notice line at most once every 20 ticks.
		if (noticeLines != null && noticeLines.size() > 0 && --noticeTimer <= 0) {
			noticeLines.removeAt(0);
			noticeTimer = 20;
		}

		// Recomputes the player tile and rebuilds the digit caches only when it changes.
		int col = player.posX / 16;
		int row = player.posY / 16;
		if (col != this.tileX) {
			this.colCache = UiHelper.splitDigits(col);
			this.tileX = col;
		}

		if (row != this.tileY) {
			this.rowCache = UiHelper.splitDigits(row);
			this.tileY = row;
			ImageBank.getGpsImage().getWidth();
		}

		if (this.panel != null) {
			this.panel.tick();
		}

		if (this.eventHandler != null) {
			this.eventHandler.tick();
		}

		// Timed texts disappear after 20 ticks, as set by showCenterMessage and showTopMessage.
		if (centerText != null && --centerTimer <= 0) {
			centerText = null;
		}

		if (topText != null && --topTimer <= 0) {
			topText = null;
		}

		messageBox.tick();
		TextLoader.getInstance();
		TextLoader.tickCache();
	}

	public final void openStatePanel() {
		// Resets the message box if it is in state 1, so it does not carry over into the next
		// panel.
		if (messageBox.state == 1) {
			hideMessage();
		}

		// The old panel is paused and dropped and its handlers cleared; it also gets onExit only
		// when the state being left is 54.
		if (this.panel != null) {
			if (this.previousState == 54) {
				this.panel.onExit();
			}

			this.panel.onPause();
			this.setPanel((MenuScreen) null);
			this.handlers.clear();
		}

		// Returning to the map frees cached images, sets NetSender mode 0, stops auto-pathing if
		// it has a target or is in state 1, drops the trade and the revive view, and sets channel
		// 400.
		if (this.currentState == 0) {
			ImageBank.clearCachedImages();
			ImageBank.clearTestImages();
			NetSender.setMode((byte) 0);
			GameLoop.getCurrentState().currentState = 0;
			this.setPanel((MenuScreen) null);
			if (this.autoPath.getTarget() != null || this.autoPath.state == 1) {
				this.autoPath.onPause();
			}

			this.pendingTrade = null;
			this.subScene = null;
			SessionState.getInstance().setChannel(400);
			return;
		}

		// Every panel state starts with a fresh TradeState; state 51 sets it back to null.
		this.pendingTrade = new TradeState();

		switch (this.currentState) {
		case 11:
			this.setPanel(new MapScreen4());
			return;
		case 12:
			NetSender.prepareScreen();
			this.setPanel((MenuScreen) (new KillModeScene()));
			return;
		case 13:
			this.setPanel(new EquipBagScreen());
			return;
		case 14:
			this.setPanel((MenuScreen) (new QuestScreen()));
			return;
		case 21:
			this.setPanel((MenuScreen) (new SkillTreeScreen()));
			return;
		// States 31 and 37 open no panel; the old one has already been removed above.
		case 31:
			return;
		case 33:
			this.setPanel(new FriendTabPage(0));
			return;
		case 34:
			// Without a legion the scene goes back to the previous state and shows a message
			// instead of opening the panel.
			if (GameContext.getInstance().hasLegion()) {
				this.setPanel(new InfoTabPanel());
				return;
			}
			this.reopenCurrent();
			messageBox.showMessage("你还没有军团");
			return;
		case 35:
			this.setPanel(new FriendTabPage(2));
			return;
		case 36:
			this.setPanel(new ChatLogScreen());
			return;
		case 37:
			return;
		case 39:
			this.setPanel(new ChatLogScreen());
			return;
		case 40:
			this.setPanel(new TravelScreen());
			return;
		case 42:
			this.setPanel(new TabbedScreen());
			return;
		case 43:
			this.setPanel(new MfScreen(0, (byte) 0, (byte) 0));
			return;
		case 44:
			this.setPanel(new ActivityGuideScreen(true));
			return;
		case 48:
			this.setPanel(new HelpPage(this.currentState, ((TradeState) null).kind));
			return;
		case 49:
			this.setPanel(new CountryRankScreen());
			return;
		case 50:
			// State 50 asks straight away for state 0, so no panel is opened here.
			this.setState(0);
			return;
		case 51:
			// Loot picking needs the current target sprite; without it the scene returns to the
			// map.
			if ((BattleSprite) GameLoop.getContext().getSprite(GameContext.getInstance().targetId) == null) {
				this.setState(0);
				return;
			}

			this.pendingTrade = null;
			this.setPanel((MenuScreen) (new LootPickPage(this)));
			return;
		case 52:
			this.setPanel((MenuScreen) (new MessageBoard()));
			return;
		case 54:
			this.setPanel(new NpcMenuScreen());
			return;
		case 57:
			// Reviving closes every dialog and shows the revive view instead of a panel.
			this.dialogQueue.closeAll();
			this.subScene = new ReviveView();
			return;
		case 58:
			this.setPanel(new TeamScreen());
			return;
		case 63:
			this.setPanel(new MainMenuScene());
			return;
		case 70:
			// The target sprite lookup may give null, and it is passed on as it is.
			this.setPanel(new RadialSkillMenu(this.units,
					GameLoop.getContext().getSprite(GameContext.getInstance().targetId)));
			return;
		case 72:
			this.setPanel(new TeleportPanel());
			return;
		case 99:
			this.setPanel(new ActivityGuideScreen(false));
			return;
		case 100:
			NetSender.setStatus((byte) 1);
			this.setState(0);
			return;
		case 104:
			this.setPanel(new LineSwitchScreen());
			return;
		case 105:
			NetSender.prepareScreen();
			this.setPanel((MenuScreen) (new KillModeScene(3)));
			return;
		case 106:
			this.setPanel(new FriendTabPage(1));
			return;
		case 107:
			this.setPanel(new GiftRewardScreen());
			return;
		case 108:
			this.setPanel(new AutoFightPanel());
			return;
		case 109:
			this.setPanel(new InstanceListScreen());
			return;
		case 110:
			this.setPanel(new OfflineBattleScreen());
			return;
		case 111:
			this.setPanel((MenuScreen) (new ActivityPanel(this, (byte) 0)));
			return;
		case 112:
			// The purchase screen is a shared instance, reloaded rather than built again.
			PurchaseScreen purchaseScreen = PurchaseScreen.getInstance();
			purchaseScreen.reload();
			this.setPanel((MenuScreen) (purchaseScreen));
			return;
		default:
			// Every other state shares one GameMenuScreen, created once and reloaded afterwards;
			// state 1 uses channel 401 and idleLimitA, states 3, 5 and 101 set channels 414, 411
			// and 432, and the rest keep the current channel, all using idleLimitB.
			if (this.menuView == null) {
				if (this.currentState == 1) {
					SessionState.getInstance().setChannel(401);
					this.menuView = new GameMenuScreen(this, this.currentState, idleLimitA);
				} else {
					if (this.currentState == 3) {
						SessionState.getInstance().setChannel(414);
					} else if (this.currentState == 5) {
						SessionState.getInstance().setChannel(411);
					} else if (this.currentState == 101) {
						SessionState.getInstance().setChannel(432);
					}
					this.menuView = new GameMenuScreen(this, this.currentState, idleLimitB);
				}
			} else if (this.currentState == 1) {
				SessionState.getInstance().setChannel(401);
				this.menuView.reload(this.currentState, idleLimitA);
			} else {
				if (this.currentState == 3) {
					SessionState.getInstance().setChannel(414);
				} else if (this.currentState == 5) {
					SessionState.getInstance().setChannel(411);
				} else if (this.currentState == 101) {
					SessionState.getInstance().setChannel(432);
				}
				this.menuView.reload(this.currentState, idleLimitB);
			}

			this.setPanel(this.menuView);
			return;
		}
	}

	public final void onKey(int key) {
		int mode = MapGuide.getInstance().getMode();
		// in guide mode 0 the direction and fire keys are ignored
		if (mode == 0) {
			switch (key) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 5:
				key = -1;
				break;
			default:
				break;
			}
		}

		// Key priority: an active message box, the revive view, the invite dialog and the dialog
		// stack each swallow the key before the panel sees it.
		if (messageBox.state > 0) {
			messageBox.onKey(key);
			return;
		}
		if (this.subScene != null) {
			this.subScene.onKey(key);
			return;
		}
		if (this.inviteDialog != null) {
			this.inviteDialog.onKey(key);
			return;
		}
		if (this.dialogQueue.panels.size() > 0) {
			this.dialogQueue.dispatchKey(key);
			return;
		}
		// Outside the map, key -21 normally returns to the map; state 12's panel keeps the key and
		// stays open, while state 21's panel sees it before the scene leaves. When blocked, the
		// panel gets the key and the channel is set to -1.
		if (key == -21 && this.currentState != 0) {
			if (!blocked) {
				if (this.currentState == 12) {
					this.panel.onKey(key);
					return;
				}
				if (this.currentState == 21) {
					this.panel.onKey(key);
				}
				this.setState(0);
				return;
			}
			this.panel.onKey(key);
			SessionState.getInstance().setChannel(-1);
			return;
		}
		if (this.panel != null) {
			this.panel.onKey(key);
			return;
		}
		// On the bare map with auto-pathing idle, -22 goes to the buff panel and -21 opens state
		// 1.
		if (this.autoPath.state == 0) {
			switch (key) {
			case -22:
				this.keyHandler.onKey(key);
				break;
			case -21:
				this.setState(1);
				return;
			default:
				break;
			}
		}
	}

	public final void onPacket(PacketReader reader) {
		// Cases that end with break fall through to the forwarding below, where the top dialog,
		// the revive view and the panel also get the packet; cases that return are handled here
		// alone.
		switch (reader.getMsgType()) {
		case 8228: {
			byte result = reader.readByte();
			// Only results 2 and 3 clear the pending action and the team.
			if (result != 2 && result != 3) {
				break;
			}
			GameContext.getInstance().clearPending();
			GameContext.getInstance().setTeam((TeamRoster) null);
			break;
		}
		case 10245: {
			byte count = reader.readByte();
			byte[] slotIds = new byte[count];
			byte[] slotCounts = new byte[count];
			String[] slotNames = new String[count];

			for (byte i = 0; i < count; i++) {
				// Slot ids arrive counting from 1 and are stored counting from 0, so a 1 from the
				// server becomes 0.
				slotIds[i] = (byte) (reader.readByte() - 1);
				slotCounts[i] = reader.readByte();
				slotNames[i] = reader.readString();
			}

			GameContext.getInstance().slotIds = slotIds;
			GameContext.getInstance().slotCounts = slotCounts;
			GameContext.getInstance().slotNames = slotNames;
			return;
		}
		case 10252:
			EquipScreen.setScore(reader.readInt());
			break;
		case 11523:
			// Restarts the clock from the server value and re-arms the one-time push that paint
			// makes.
			this.clockBase = reader.readInt();
			this.clockStart = (int) (System.currentTimeMillis() / 100); // the clock counts tenths of a second of real time (a frame is 70 ms, not 100)
			this.clockSynced = false;
			return;
		case 11525:
			hideMessage();
			this.dialogQueue.push(new ActivityGuideScreen(false));
			return;
		case 14086:
		case 23558:
		case 23559:
		case 23560:
		case 23568:
		case 23571:
		case 23574:
			if (this.eventHandler != null) {
				this.eventHandler.handlePacket(reader);
			}
			break;
		case 14087:
			// Seconds from the server become milliseconds for paint's countdown.
			this.reviveMs = reader.readInt() * 1000;
			break;
		case 17165:
			if (reader.getStatus() == 0) {
				int bossId = reader.readInt();
				// Pushed onto the scene that ActionController holds, not necessarily this
				// instance.
				ActionController.getMapScene().dialogQueue.push(new CopyScreen(null, null, bossId));
			}
			break;
		case 18944:
		case 18945:
		case 18946:
		case 18947:
		case 18948:
		case 18949:
		case 18951:
			// The buff panel alone handles these types; they are not forwarded to dialogs or the
			// panel.
			this.keyHandler.onPacket(reader);
			return;
		case 18950:
			this.addLogMessage(reader.readString(), 16711680);
			break;
		case 21761:
			// After the first 21761 packet, later ones are ignored entirely.
			if (packetSeen) {
				return;
			}

			packetSeen = true;
			if (this.panel != null) {
				this.panel.onPacket(reader);
			}
			return;
		case 21779:
			hideMessage();
			if (reader.getStatus() == 0) {
				// 15 minutes or more reads five more ints and shows the result; exactly 1 shows
				// the too-short message; any other value opens state 99. For example, 20 minutes
				// shows a dialog with the experience, gold, crystal and item counts.
				int timeMinutes = reader.readInt();
				if (timeMinutes >= 15) {
					int exp = reader.readInt();
					int gold = reader.readInt();
					int crystal = reader.readInt();
					int purple = reader.readInt();
					int blue = reader.readInt();
					StringBuffer buffer = new StringBuffer();
					buffer.append("本次离线战斗结果：");
					buffer.append("<br>");
					buffer.append("战斗时间");
					buffer.append(timeMinutes);
					buffer.append("分钟");
					buffer.append("<br>");
					buffer.append("获得经验");
					buffer.append(exp);
					buffer.append("<br>");
					buffer.append("获得金币");
					buffer.append(gold);
					buffer.append("<br>");
					buffer.append("消耗水晶币");
					buffer.append(crystal);
					buffer.append("<br>");
					buffer.append("获得：");
					buffer.append("<br>");
					buffer.append(purple);
					buffer.append("件紫色装备");
					buffer.append("<br>");
					buffer.append(blue);
					buffer.append("件蓝色装备");
					MessageDialog dialog = new MessageDialog(buffer.toString(), false, true);
					// The menu calls back onResult with type 1, and that opens state 99 when
					// accepted.
					ReviveMenu revive = new ReviveMenu(this, dialog, (byte) 1);
					this.dialogQueue.push(revive);
					break;
				}
				if (timeMinutes == 1) {
					MessageDialog dialog = new MessageDialog("离线挂机时间未满15分钟，取消操作", false, true);
					ReviveMenu revive = new ReviveMenu(this, dialog, (byte) 1);
					this.dialogQueue.push(revive);
					break;
				}
				ActionController.getMapScene().setState(99);
			}
			break;
		case 22028:
			hideMessage();
			// Only a non-zero status carries text to show.
			if (reader.getStatus() != 0) {
				String text = reader.readString();
				messageBox.showMessage(text);
			}
			break;
		case 22797:
			this.resetSession();
			GameContext.getInstance().clearPending();
			break;
		case 23554: {
			String msg = reader.readString();
			// The timeout arrives in seconds and the dialog gets milliseconds.
			int timeout = reader.readInt() * 1000;
			this.inviteDialog = new InviteDialog((byte) 99, null, timeout, msg, 0);
			break;
		}
		case 23556: {
			// Ends the battle: clears the trading and in-battle flags, drops the battle status,
			// resets the action slot and shows the result page.
			BattleResultPage resultPage = new BattleResultPage();
			GameContext.getInstance().setTrading(false);
			this.eventHandler = null;
			GameContext.getInstance().setInBattle(false);
			GameContext.getInstance().setActionSlot((short) -1);
			ActionController.getMapScene().dialogQueue.push(resultPage);
			break;
		}
		case 23557:
			this.changeTo(0); // the field's map: the screen left open in town (the battlefield NPC's, the guide's) is gone
			// The battle status is created before the trading flag is set, and it reads this first
			// packet itself.
			this.eventHandler = new BattleStatus();
			GameContext.getInstance().setTrading(true);
			this.eventHandler.handlePacket(reader);
			break;
		default:
			break;
		}

		// Only the topmost dialog receives the packet.
		if (this.dialogQueue.panels.size() > 0) {
			ScreenStack stack = this.dialogQueue;
			if (stack.panels.size() > 0) {
				((StateBehavior) stack.panels.lastElement()).onPacket(reader);
			}
		}

		if (this.subScene != null) {
			this.subScene.onPacket(reader);
		}

		if (this.panel != null) {
			this.panel.onPacket(reader);
		}
	}

	public final void processAll(PointerState[] points) {
		// The message box may take the first pointer; while trading and in battle at the same time
		// every pointer is ignored.
		if (messageBox != null && messageBox.consumeEvent(points[0])) {
			return;
		}
		if (GameContext.getInstance().isTrading() && GameContext.getInstance().isInBattle()) {
			return;
		}
		if (this.subScene != null) {
			this.subScene.onPointer(points[0]);
			return;
		}
		if (this.inviteDialog != null) {
			this.inviteDialog.onPointer(points[0]);
			return;
		}
		if (this.dialogQueue.panels.size() > 0) {
			this.dialogQueue.dispatchTouch(points[0]);
			return;
		}
		if (this.panel != null) {
			this.panel.onPointer(points[0]);
			return;
		}
		// Only the world renderer gets the whole pointer array; every layer above it sees the
		// first point alone.
		if (!this.keyHandler.consumeEvent(points[0])) {
			this.renderer.handleInput(points);
		}
	}

	public final void paint(Graphics g) {
		// The log is hidden only in state 36.
		if (this.currentState != 36) {
			progressBar.paint(g);
		}

		// Once 3000 tenths (300 seconds) have passed since clockStart, the running clock is pushed
		// once; base 36000 with 3005 tenths elapsed sends 36000 + 300 = 36300.
		if ((int) (System.currentTimeMillis() / 100) - this.clockStart > 3000 && !this.clockSynced) {
			this.clockSynced = true;
			NetSender.setClock(this.clockBase + ((int) (System.currentTimeMillis() / 100) - this.clockStart) / 10);
		}

		// hh:mm:ss clock in the top bar
		if (SettingFlags.getStep() == 0) {
			// Hours wrap at 24 for display only, while minutes and seconds come from the unwrapped
			// hours; 90061 seconds gives hours 25, shown as 01:01:01.
			int seconds = this.clockBase + ((int) (System.currentTimeMillis() / 100) - this.clockStart) / 10;
			int clockX = barX;
			g.setClip(clockX, 0, 46, 7);
			g.setColor(0);
			g.fillRect(clockX, 0, 46, 7);
			g.setColor(7874576);
			g.drawRect(clockX - 1, -1, 48, 7);
			g.setColor(16300104);
			g.drawLine(clockX - 2, -2, clockX - 2, 9);
			g.drawLine(clockX - 2, 9, clockX + 46 + 2, 9);
			g.setColor(16316584);
			g.drawLine(clockX - 2, -2, clockX + 46 + 2, -2);
			g.drawLine(clockX + 46 + 2, -2, clockX + 46 + 2, 9);
			int hours = seconds / 3600;
			int shownHours = hours;
			if (hours >= 24) {
				shownHours = hours % 24;
			}

			int minutes = (seconds - hours * 3600) / 60;
			int secs = seconds - hours * 3600 - minutes * 60;
			clockX += 2;
			drawClockDigits(g, shownHours, clockX, 1, 6);
			drawClockDigits(g, minutes, clockX + 17, 1, 6);
			drawClockDigits(g, secs, clockX + 34, 1, 6);
			UiHelper.drawSlashSymbol(g, ':', clockX + 6 + 3, -1, (byte) 0);
			UiHelper.drawSlashSymbol(g, ':', clockX + 17 + 6 + 3, -1, (byte) 0);
		}

		// minimap
		if (StateFlags.isPhaseZero()) {
			// Player position in minimap pixels; the offsets keep an 80 x 50 view centred on it
			// and pin the view at the far edges, so with mapPixelW 200 and playerMapX 170 offsetX
			// becomes 120, and any playerMapX of 40 or less gives 0.
			int playerMapX = player.posX * (BarConfig.mode + 1) >> 4;
			int playerMapY = player.posY * (BarConfig.mode + 1) >> 4;
			int offsetX = 0;
			int offsetY = 0;
			int left = this.cameraPos[0] + 2;
			int top = this.cameraPos[1] + 2 + 7;
			if (this.mapPixelW - playerMapX < 40) {
				offsetX = this.mapPixelW - 80;
			} else if (playerMapX > 40) {
				offsetX = playerMapX - 40;
			}

			if (this.mapPixelH - playerMapY < 25) {
				offsetY = this.mapPixelH - 50;
			} else if (playerMapY > 25) {
				offsetY = playerMapY - 25;
			}

			int mapX = left - offsetX;
			int mapY = top - offsetY;
			// Clips to the 82 x 50 window so the image and dots stay inside the frame.
			g.setClip(this.cameraPos[0], this.cameraPos[1] + 7 + 2, 82, 50);
			TextUtil.drawImage(g, this.mapImage, mapX, mapY);
			Vector sprites = GameLoop.getContext().getSprites();
			int spriteCount = sprites.size();

			for (int index = 0; index < spriteCount; index++) {
				Actor actor = (Actor) sprites.elementAt(index);
				if (actor != null) {
					// Actors that cannot move are skipped unless their kind is 0.
					if (!actor.isMoveable() && actor.map.getKind() != 0) {
						continue;
					}

					byte kind = actor.map.getKind();
					int dotX = actor.posX * (BarConfig.mode + 1) / 16 - offsetX;
					int dotY = actor.posY * (BarConfig.mode + 1) / 16 - offsetY;
					// Dots are drawn only inside offset 0..81 by 0..51; the first sprite in the
					// list is always highlighted.
					if (dotX >= 0 && dotY >= 0 && dotX <= 81 && dotY <= 51) {
						if (index == 0) {
							this.drawHighlight(g, dotX, dotY, 56832, 7);
						} else if (kind != 2 && kind != 1) {
							// Kind 3 actors are hidden when restriction 6 is set; team members use
							// 56832, members of the same non-zero camp 255, and everyone else gets
							// a 16711680 highlight.
							if (kind == 3) {
								if (!player.getRestrictions()[6]) {
									Card card = (Card) actor;
									if (card.inTeam) {
										this.drawPoint(g, dotX, dotY, 56832, 7);
									} else if (card.camp != 0 && card.camp == GameContext.getInstance().camp) {
										this.drawPoint(g, dotX, dotY, 255, 7);
									} else {
										this.drawHighlight(g, dotX, dotY, 16711680, 7);
									}
								}
							} else if (kind == 0) {
								NpcSprite npc = (NpcSprite) actor;
								g.setColor(16384255);
								// NPCs facing 0 or 2 draw a direction image; the rest draw a
								// square whose size depends on TextUtil.scale(6).
								if (npc.getDirection() != 0 && npc.getDirection() != 2) {
									if (TextUtil.scale(6) >= 3) {
										g.fillRect(dotX + this.cameraPos[0] + 2, dotY + this.cameraPos[1] + 2 + 7, 2, 2);
									} else {
										g.fillRect(dotX + this.cameraPos[0] + 1, dotY + this.cameraPos[1] + 1 + 7, 4, 4);
									}
								} else {
									g.drawImage(ImageBank.getHImage(npc.getDirection()), dotX + this.cameraPos[0] - 2,
											dotY + this.cameraPos[1] + 2 + 7 - 5, 20);
								}
							}
						} else if (!GameContext.getInstance().killMode || !((MonsterSprite) actor).isAuraActive()
								|| ((MonsterSprite) actor).isEnabled()) {
							this.drawPoint(g, dotX, dotY, 16711680, 7);
						}
					}
				}
			}

			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			g.setColor(14535680);
			g.drawRect(this.cameraPos[0], this.cameraPos[1] + 7, 82, 52);
			short[][] spots = BubbleHints.getInstance().getTileCoords();
			int boxX = this.cameraPos[0];
			int boxY = this.cameraPos[1] + 7 + 2;

			// arrows at the minimap border for spots outside the view
			for (int index = 0; index < spots.length; index++) {
				if (spots[index] != null && spots[index].length > 0) {
					// Hint spot coordinates at indices 4 and 5 are doubled and shifted by the map
					// origin into screen space.
					short spotX = (short) ((spots[index][4] << 1) + mapX);
					short spotY = (short) ((spots[index][5] << 1) + mapY + 2);
					// A spot inside the 5-pixel left or right band gets a corner arrow when it is
					// also near the top or bottom, and otherwise a side arrow only if it lies past
					// the border; spots inside the frame get no arrow.
					if (spotX < boxX + 5) {
						if (spotY < boxY + 5) {
							TextUtil.drawRegion(g, ImageBank.getMIconImage(1), 0, 0, 12, 11, 0, boxX, boxY, 20);
						} else if (spotY > boxY + 50 - 5) {
							TextUtil.drawRegion(g, ImageBank.getMIconImage(1), 0, 0, 12, 11, 6, boxX, boxY + 50, 36);
						} else if (spotX < boxX) {
							TextUtil.drawRegion(g, ImageBank.getMIconImage(0), 0, 0, 11, 11, 0, boxX,
									boxY + (spotY - boxY), 6);
						}
					} else if (spotX > boxX + 82 - 5) {
						if (spotY < boxY + 5) {
							TextUtil.drawRegion(g, ImageBank.getMIconImage(1), 0, 0, 12, 11, 2, boxX + 82, boxY, 24);
						} else if (spotY > boxY + 50 - 5) {
							TextUtil.drawRegion(g, ImageBank.getMIconImage(1), 0, 0, 12, 11, 3, boxX + 82, boxY + 50,
									40);
						} else if (spotX > boxX + 82) {
							TextUtil.drawRegion(g, ImageBank.getMIconImage(0), 0, 0, 11, 11, 2, boxX + 82,
									boxY + (spotY - boxY), 10);
						}
					} else if (spotY < boxY) {
						TextUtil.drawRegion(g, ImageBank.getMIconImage(0), 0, 0, 11, 11, 5, boxX + (spotX - boxX), boxY,
								17);
					} else if (spotY > boxY + 50) {
						TextUtil.drawRegion(g, ImageBank.getMIconImage(0), 0, 0, 11, 11, 6, boxX + (spotX - boxX),
								boxY + 50, 33);
					}
				}
			}

			// During a type-3 battle whose owner state is non-zero, the owner's target tile gets
			// the same edge arrows, or a highlight when it is inside the frame.
			if (GameContext.getInstance().isTrading() && this.eventHandler.getBattle().getType() == 3
					&& this.eventHandler.getBattle().getOwner().getState() != 0) {
				short targetX = this.eventHandler.getBattle().getOwner().getTargetX();
				short targetY = this.eventHandler.getBattle().getOwner().getTargetY();
				int markX = (targetX << 4) * (BarConfig.mode + 1) / 16 - offsetX + this.cameraPos[0];
				int markY = (targetY << 4) * (BarConfig.mode + 1) / 16 - offsetY + this.cameraPos[1];
				if (markX < boxX + 5) {
					if (markY < boxY + 5) {
						TextUtil.drawRegion(g, ImageBank.getMIconImage(1), 0, 0, 12, 11, 0, boxX, boxY, 20);
					} else if (markY > boxY + 50 - 5) {
						TextUtil.drawRegion(g, ImageBank.getMIconImage(1), 0, 0, 12, 11, 6, boxX, boxY + 50, 36);
					} else if (markX < boxX) {
						TextUtil.drawRegion(g, ImageBank.getMIconImage(0), 0, 0, 11, 11, 0, boxX, boxY + (markY - boxY),
								6);
					}
				} else if (markX > boxX + 82 - 5) {
					if (markY < boxY + 5) {
						TextUtil.drawRegion(g, ImageBank.getMIconImage(1), 0, 0, 12, 11, 2, boxX + 82, boxY, 24);
					} else if (markY > boxY + 50 - 5) {
						TextUtil.drawRegion(g, ImageBank.getMIconImage(1), 0, 0, 12, 11, 3, boxX + 82, boxY + 50, 40);
					} else if (markX > boxX + 82) {
						TextUtil.drawRegion(g, ImageBank.getMIconImage(0), 0, 0, 11, 11, 2, boxX + 82,
								boxY + (markY - boxY), 10);
					}
				} else if (markY < boxY) {
					TextUtil.drawRegion(g, ImageBank.getMIconImage(0), 0, 0, 11, 11, 5, boxX + (markX - boxX), boxY, 17);
				} else if (markY > boxY + 50) {
					TextUtil.drawRegion(g, ImageBank.getMIconImage(0), 0, 0, 11, 11, 6, boxX + (markX - boxX), boxY + 50,
							33);
				} else {
					// drawHighlight adds cameraPos back, so the mark is made relative first.
					int relativeX = markX - this.cameraPos[0];
					int relativeY = markY - this.cameraPos[1];
					g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					this.drawHighlight(g, relativeX, relativeY, 16773376, 7);
				}
			}

			int nameY = this.cameraPos[1] + 50 + 8;
			// The map name goes below the frame in a 100-pixel clip; a name wider than 100 pixels
			// has its centre moved right by half its width less scale(120).
			g.setClip(this.cameraPos[0] - 10, nameY, 100, g.getFont().getHeight());
			int nameX;
			if (g.getFont().stringWidth(GameLoop.getContext().getMapName()) > 100) {
				nameX = this.cameraPos[0] + 80 + TextUtil.font.stringWidth(GameLoop.getContext().getMapName()) / 2
						- TextUtil.scale(120);
			} else {
				nameX = this.cameraPos[0] + 40;
			}

			UiHelper.drawOutlinedText(g, GameLoop.getContext().getMapName(), nameX, nameY, 15321856, 12533504, 17);
		}

		// On the bare map the channel is set to 400 every frame.
		if (this.currentState == 0) {
			SessionState.getInstance().setChannel(400);
		}

		this.renderer.render(g);
		this.keyHandler.paint(g);
		if (!GameContext.getInstance().isInBattle()) {
			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			// While auto-pathing, the pathing text and the path name replace any hint; the hint's
			// timer counts painted frames, not ticks.
			if (player.isNavigating()) {
				int centerX = GameConfig.screenWidth >> 1;
				int centerY = GameConfig.screenHeight >> 1;
				UiHelper.drawShadowText(g, pathingText, centerX, centerY, 16776960, 0, 33);
				UiHelper.drawShadowText(g, player.pathName, centerX, centerY + g.getFont().getHeight(), 16776960, 0,
						33);
			} else if (hintTimer > 0 && hintText != null) {
				int centerX = GameConfig.screenWidth >> 1;
				int centerY = GameConfig.screenHeight >> 1;
				UiHelper.drawShadowText(g, hintText, centerX, centerY, 16776960, 0, 33);
				if (--hintTimer <= 0) {
					hintText = null;
				}
			}
		}

		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		// An opaque dialog on the stack hides the panel below it.
		if (!this.dialogQueue.dirty && this.panel != null) {
			this.panel.paint(g);
		}

		if (this.countdown != null) {
			this.countdown.drawContent(g);
		}

		// scrolling announcement line
		if (scrollTexts != null && scrollTexts.size() > 0) {
			if (scrollTexts != null && scrollTexts.size() > 0) {
				// Scroll speed grows with the queue: one text moves 2 pixels a frame and six texts
				// move 4.
				byte step = (byte) (scrollTexts.size() / 3 + 2);
				String text = (String) scrollTexts.get(0);
				int width = GameConfig.screenWidth - 154 - 60;
				int lineHeight = g.getFont().getHeight();
				int lineY = lineHeight * 3;
				g.setClip(154, lineY, width, lineHeight);
				g.drawImage(ImageBank.getTransparentBarImage(), 154, lineY, 20);
				g.setColor(16711680);
				g.drawString(text, scrollX, lineY, 20);
				if (this.scrollDelay > 0) {
					this.scrollDelay--;
					if (this.scrollDelay <= 0) {
						scrollX -= step;
					}
				} else if (Math.abs(scrollX - 154) % width < step) {
					this.scrollDelay = 20;
				} else {
					scrollX -= step;
				}

				// Once the head text has left the bar it is removed, and the next one starts 20
				// pixels inside the bar's right end.
				if (scrollX + g.getFont().stringWidth(text) < 0) {
					scrollTexts.removeAt(0);
					scrollX = width + 154 - 20;
				}
			}
		}

		ScreenStack stack = this.dialogQueue;
		for (int i = 0; i < stack.panels.size(); i++) {
			((StateBehavior) stack.panels.elementAt(i)).paint(g);
		}

		if (this.inviteDialog != null) {
			this.inviteDialog.paint(g);
		}

		if (this.subScene != null) {
			this.subScene.paint(g);
		}

		// The message box and the timed texts are drawn over every dialog; the center text starts
		// at y 38 and the top text at y 180.
		messageBox.paint(g);
		if (centerText != null) {
			String[] lines = TextUtil.wrapText(centerText, g.getFont(), GameConfig.screenWidth >> 1);
			int centerX = GameConfig.screenWidth >> 1;
			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

			for (int i = 0; i < lines.length; i++) {
				UiHelper.drawShadowText(g, lines[i], centerX, 38 + g.getFont().getHeight() * i, 16772923, 5441030, 17);
			}
		}

		if (topText != null) {
			String[] lines = TextUtil.wrapText(topText, g.getFont(), GameConfig.screenWidth >> 1);
			int centerX = GameConfig.screenWidth >> 1;
			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

			for (int i = 0; i < lines.length; i++) {
				UiHelper.drawShadowText(g, lines[i], centerX, 180 + g.getFont().getHeight() * i, 16711680, 0, 17);
			}
		}

		if (noticeLines != null) {
			int count = noticeLines.size();
			// Notices are clipped to the band between the margins and stack down from topMargin.
			g.setClip(0, this.topMargin, GameConfig.screenWidth,
					GameConfig.screenHeight - this.bottomMargin - this.topMargin);

			for (int i = 0; i < count; i++) {
				UiHelper.drawOutlinedText(g, (String) noticeLines.get(i), this.textX,
						this.topMargin + i * g.getFont().getHeight(), 16772923, 5441030, 24);
			}
		}

		// red border flashes while under attack
		if (this.flashFrames > 0) {
			// Odd counts skip the border, so the flash blinks on and off every frame.
			if (this.flashFrames % 2 == 0) {
				g.setColor(16711680);
				g.fillRect(0, 0, GameConfig.screenWidth, 2);
				g.fillRect(0, 0, 2, GameConfig.screenHeight);
				g.fillRect(0, GameConfig.screenHeight - 2, GameConfig.screenWidth, 2);
				g.fillRect(GameConfig.screenWidth - 2, 0, 2, GameConfig.screenHeight);
			}

			this.flashFrames--;
		}

		if (this.warningFrames > 0) {
			if (this.warningFrames % 4 > 1) {
				g.drawImage(ImageBank.getMessImage(), GameConfig.screenWidth, GameConfig.screenHeight - 30, 40);
			}

			this.warningFrames--;
		}

		if (this.eventHandler != null) {
			this.eventHandler.paint(g);
		}

		// revive countdown box
		if (this.reviveMs > 0) {
			// A 340-pixel box is centred on the screen; its body is tiled in 26-pixel rows plus a
			// partial strip, so one 16-pixel line gives a height of 38, no full rows and an
			// 18-pixel remainder.
			String[] lines = TextUtil.wrapText("复活剩余" + this.reviveMs / 1000 + "秒", TextUtil.font, 320, false);
			int boxX = GameConfig.screenWidth - 340 >> 1;
			int boxY = GameConfig.screenHeight - TextUtil.font.getHeight() * lines.length - 12 >> 1;
			int boxHeight = TextUtil.font.getHeight() * lines.length + 22;
			int rows = (boxHeight - 20) / 26;
			for (int i = 0; i < rows; i++) {
				TextUtil.drawRegion(g, ImageBank.getWImage(1), 0, 0, ImageBank.getWImage(1).getWidth(),
						ImageBank.getWImage(1).getHeight(), 0, boxX, boxY + 10 + ImageBank.getWImage(1).getHeight() * i,
						20);
				TextUtil.drawRegion(g, ImageBank.getWImage(1), 0, 0, ImageBank.getWImage(1).getWidth(),
						ImageBank.getWImage(1).getHeight(), 2, boxX + ImageBank.getWImage(1).getWidth(),
						boxY + 10 + ImageBank.getWImage(1).getHeight() * i, 20);
			}

			int rest = (boxHeight - 20) % 26;
			if (rest > 0) {
				TextUtil.drawRegion(g, ImageBank.getWImage(1), 0, 0, ImageBank.getWImage(1).getWidth(), rest, 0, boxX,
						boxY + 10 + ImageBank.getWImage(1).getHeight() * rows, 20);
				TextUtil.drawRegion(g, ImageBank.getWImage(1), 0, 0, ImageBank.getWImage(1).getWidth(), rest, 2,
						boxX + ImageBank.getWImage(1).getWidth(), boxY + 10 + ImageBank.getWImage(1).getHeight() * rows,
						20);
			}

			TextUtil.drawRegion(g, ImageBank.getWImage(0), 0, 0, ImageBank.getWImage(0).getWidth(),
					ImageBank.getWImage(0).getHeight(), 0, boxX, boxY, 20);
			TextUtil.drawRegion(g, ImageBank.getWImage(0), 0, 0, ImageBank.getWImage(0).getWidth(),
					ImageBank.getWImage(0).getHeight(), 2, boxX + ImageBank.getWImage(0).getWidth(), boxY, 20);
			TextUtil.drawRegion(g, ImageBank.getWImage(0), 0, 0, ImageBank.getWImage(0).getWidth(),
					ImageBank.getWImage(0).getHeight(), 1, boxX, boxY + boxHeight, 36);
			TextUtil.drawRegion(g, ImageBank.getWImage(0), 0, 0, ImageBank.getWImage(0).getWidth(),
					ImageBank.getWImage(0).getHeight(), 3, boxX + ImageBank.getWImage(0).getWidth(), boxY + boxHeight,
					36);
			g.setClip(boxX, boxY, 340, boxHeight);
			g.setColor(16777215);

			for (int i = 0; i < lines.length; i++) {
				g.drawString(lines[i], boxX + 170, boxY + 11 + TextUtil.font.getHeight() * i, 17);
			}

			// The countdown runs on painted frames; return ends paint right after the box.
			this.reviveMs -= TextUtil.frameDelta;
			return;
		}
	}

	public static void showHint(String text) {
		hintText = text;
		// 30 painted frames; see paint for where it is drawn.
		hintTimer = 30;
	}

	public static void drawBuffBar(Graphics graphics, int x, int y) {
		// A running cast takes precedence and fills as it progresses (castTotal 10 with castLeft 4
		// draws 6 of 10); otherwise a cooldown bar shows the time left.
		if (player.castLeft > 0) {
			UiHelper.drawShadowText(graphics, player.buffName, x + 30, y - 2, 16772923, 5441030, 33);
			UiHelper.drawProgressBar(graphics, x, y, 60, player.castTotal - player.castLeft, player.castTotal, 34209,
					54015);
			return;
		}
		if (player.cdLeft > 0) {
			if (player.buffName != null) {
				UiHelper.drawShadowText(graphics, player.buffName, x + 30, y - 2, 16772923, 5441030, 33);
			}

			UiHelper.drawProgressBar(graphics, x, y, 60, player.cdLeft, player.cdTotal, 34209, 54015);
		}
	}

	public final void showPathResult(boolean reached) {
		if (reached) {
			showHint("已到达目的地");
			return;
		}
		showHint("自动寻路终止");
	}

	private static void drawClockDigits(Graphics g, int value, int x, int y, int spacing) {
		// Two digits are always drawn, taken from a strip 3 pixels per digit; 7 draws as 0
		// followed by 7 at x + 6.
		if (value < 10) {
			TextUtil.drawRegion(g, ImageBank.getAmountIcon(), 0, 0, x, 1, 3, 5, 0, 0, 0, 0);
			TextUtil.drawRegion(g, ImageBank.getAmountIcon(), value * 3, 0, x + 6, 1, 3, 5, 0, 0, 0, 0);
			return;
		}
		TextUtil.drawRegion(g, ImageBank.getAmountIcon(), value / 10 * 3, 0, x, 1, 3, 5, 0, 0, 0, 0);
		TextUtil.drawRegion(g, ImageBank.getAmountIcon(), value % 10 * 3, 0, x + 6, 1, 3, 5, 0, 0, 0, 0);
	}

	private void drawPoint(Graphics g, int x, int y, int color, int offsetY) {
		g.setColor(color);
		// The +2 and offsetY shift match the minimap's clip origin; a 1 x 1 drawRect covers 2 x 2
		// pixels.
		g.drawRect(x + this.cameraPos[0] + 2, y + this.cameraPos[1] + 2 + offsetY, 1, 1);
	}

	private void drawHighlight(Graphics g, int x, int y, int color, int offsetY) {
		this.drawPoint(g, x, y, color, offsetY);
		g.setColor(color);
		// A square outline of half-size scale(3) is drawn around the point.
		g.drawRect(x + this.cameraPos[0] + 2 - TextUtil.scale(3), y + this.cameraPos[1] + 2 + offsetY - TextUtil.scale(3),
				1 + (TextUtil.scale(3) << 1), 1 + (TextUtil.scale(3) << 1));
	}

	public static String getClockText() {
		return messageBox.getText();
	}

	public final void showMessage(String message) {
		messageBox.showMessage(message);
	}

	public final void showWaiting() {
		messageBox.showNotice("请等待");
	}

	public final void showWaiting(WaitTimeoutListener command) {
		messageBox.showWithCallback(command, "请等待");
	}

	public static void setBlocked(boolean value) {
		blocked = value;
	}

	public final void showNoticeText(String message) {
		messageBox.showNotice(message);
	}

	public static void showNotice(String message) {
		messageBox.showNotice(message);
	}

	public final void openView(int id) {
		this.targetId = id;
		this.setState(54);
	}

	public final void selectTarget(int id) {
		this.targetId = id;
		Actor actor = GameLoop.getContext().getSprite(id);
		// Only land-based actors are sent to the server, as Cards, with a waiting notice until the
		// reply comes.
		if (actor != null && actor.isLandBased()) {
			NetSender.selectItem(((Card) actor).getId());
			this.showWaiting();
		}
	}

	public final void showCenterMessage(String text) {
		centerText = text;
		centerTimer = 20;
	}

	public final void showTopMessage(String text) {
		topText = text;
		topTimer = 20;
	}

	/**
	 * Releases the panel, the arrays and the cached images; initMap must run again before the next
	 * paint, since the minimap reads cameraPos and the log is nulled here.
	 */
	public final void onPause() {
		if (this.panel != null) {
			this.panel.onPause();
			this.setPanel((MenuScreen) null);
		}

		this.scrollOffset = null;
		this.cameraPos = null;
		this.colCache = null;
		this.rowCache = null;
		this.mapPixels = null;
		progressBar = null;
		ChatPanel.clearMessages();
		ImageBank.clearGpsImage();
		ImageBank.clearAmountIcon();
		ImageBank.clearUi06Image();
		ImageBank.releaseSkillCache();
		ImageBank.clearTabImages();
	}

	public static void releaseCaches() {
		if (ChatPanel.messages != null) {
			ChatPanel.clearMessages();
		}

		if (scrollTexts != null) {
			scrollTexts.clear();
		}
	}

	public final void addLogMessage(String message, int color) {
		// Needs progressBar, which exists from initMap until onPause.
		progressBar.addColoredText(message, color);
	}

	public static void addChatMessage(int channel, int senderId, String sender, String text, byte type,
			boolean flag) {
		ChatPanel.addMessage(channel, senderId, sender, text, type, flag);
	}

	public static void showScrollingText(String message) {
		// The queue is rebuilt lazily; paint moves through it one text at a time.
		if (scrollTexts == null) {
			scrollTexts = new ObjectList();
		}

		scrollTexts.add(message);
	}

	public static void hideMessage() {
		if (messageBox != null) {
			messageBox.reset();
		}
	}

	public final void stopAuto() {
		this.autoPath.onPause();
	}

	public final void setCountdown(MessageCountdown value) {
		this.countdown = value;
	}

	public final void onValue(byte value) {
		this.keyHandler.clearBuff(value);
	}

	public final EventHandler peekLastEvent() {
		// Returns the most recently added handler, or null when none has been added.
		if (this.handlers.size() <= 0) {
			return null;
		}
		return (EventHandler) this.handlers.peekLast();
	}

	public final void addEvent(EventHandler handler) {
		this.handlers.add(handler);
	}

	public final void removeEvent(EventHandler handler) {
		this.handlers.remove(handler);
	}

	public final void reopenCurrent() {
		// Returns to the state that was active before the current one.
		this.setState(this.previousState);
	}

	public static short getSpeed() {
		return messageBox.getTimer();
	}

	public static void resetTimer(short value) {
		messageBox.setTimer((short) 1000);
	}

	public final void changeTo(int state) {
		this.setState(state);
	}

	public final void resetToMap() {
		// Returns to the map if auto-pathing is not idle or a panel state is open.
		if (this.autoPath.state != 0 || this.currentState != 0) { // a panel up (死亡记录, the battle result) closes too
			this.setState(0);
		}
	}

	public final int getCurrentState() {
		return this.previousState;
	}

	public final void onAttacked(byte type) {
		// Only attacks of type 1, while GameControl runs and a panel is open, start a 5-frame
		// flash and the top warning.
		if (GameLoop.getCurrentState() instanceof GameControl && type == 1 && this.currentState != 0) {
			this.flashFrames = 5;
			this.showTopMessage("您正在被攻击");
		}
	}

	public final void reload() {
	}

	public final void checkReturnToMap() {
		// Only the NPC menu, state 54, is closed here.
		if (this.currentState == 54) {
			this.setState(0);
		}
	}

	public final MenuScreen getPanel() {
		return this.panel;
	}

	public final void setPanel(MenuScreen panel) {
		this.panel = panel;
		// Clearing the panel also clears the guide's pending action and unlocks it.
		if (panel == null) {
			MapGuide.getInstance().clearPending();
			MapGuide.getInstance().setLocked(false);
		}
	}

	public final void resetSession() {
		if (this.task != null) {
			this.task = null;
		}

		// Leaving battle resets the auto-fight settings along with the in-battle flag.
		if (GameContext.getInstance().isInBattle()) {
			AutoFightSettings.reset();
			GameContext.getInstance().setInBattle(false);
		}
	}

	public final void onResult(boolean confirmed, boolean accepted, byte type) {
		// Dialog callback: only type 1 reacts, opening state 99 on ActionController's scene when
		// accepted.
		switch (type) {
		case 1:
			if (accepted) {
				ActionController.getMapScene().setState(99);
			}
			break;
		default:
			break;
		}
	}
}
