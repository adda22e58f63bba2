package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.Test;

import com.evrabex.king.Control.GameControl;
import com.evrabex.king.Control.GameLoop;
import com.evrabex.king.Control.MapScene;

/** The character jobs no other test drove (attributes, skill tooltip, buffs), through the world's handler (GameControl, as GameLoop makes
 * it), and the local jobs of section J: loading tips, game info, terms, minimap, offline-battle presets, external links, SMS. */
public class CharacterLocalJobsTest extends OnTheMap {
	/** job 55: the character panel (state 12) asks for the attributes (11524); their answer (13569) is what its 属性 tab draws, 力量 to 专注
	 * included */
	@Test
	public void characterPanelAsksForTheAttributesItShows() throws Exception {
		JobBench.request(11524, open(12));
		assertTrue(scene.getPanel() instanceof KillModeScene);
		// 13569: 6 shorts, hp/mp limits 500/300, attack 45-60, 5 ints, 37 shorts, 8 ints
		WireServer.Out stats = new WireServer.Out().s(1).s(2).s(3).s(4).s(5).s(6).i(500).i(300).i(45).i(60);
		for (int k = 0; k < 5; k++) {
			stats.i(0);
		}
		for (int k = 0; k < 37; k++) {
			stats.s(k == 4 ? 20 : k == 19 ? 14 : 0); // 力量 20 (short 4), 专注 14 (short 19)
		}
		for (int k = 0; k < 8; k++) {
			stats.i(0);
		}
		JobBench.control().onPacket(JobBench.reply(13569, 0, stats));
		scene.getPanel().paint(JobBench.screen());
		assertEquals(45, GameContext.getInstance().getStats().getAttackMin());
		assertEquals(60, GameContext.getInstance().getStats().getAttackMax());
		assertEquals(20, GameContext.getInstance().getStrength());
		assertEquals(14, GameContext.getInstance().getFocus());
		open(0).run();
	}

	/** jobs 23, 56: a skill left under the cursor of the skill tree asks its tooltip (11036: skill id); the detail (11037, as GameControl
	 * takes it) opens over the map */
	@Test
	public void skillUnderTheCursorAsksItsTooltip() throws Exception {
		JobBench.request(13056, open(21));
		final SkillTreeScreen skills = (SkillTreeScreen) scene.getPanel();
		WireServer.Out tree = new WireServer.Out().s(1).b(1).b(0).str("技能").s(0).b(3).b(3).b(1);
		tree.b(1).b(1).i(301).str("重击").s(1).b(0).b(5).b(1).b(1).i(0);
		skills.onPacket(JobBench.reply(13057, 0, tree));
		skills.tick();
		skills.paint(JobBench.screen());
		skills.onKey(0); // up to the tree tabs,
		skills.onKey(2); // down into the tree: its first skill under the cursor
		skills.paint(JobBench.screen());
		TextUtil.ticks += 11;
		assertEquals(301, JobBench.request(11036, new JobBench.Job() {
			public void run() {
				skills.paint(JobBench.screen());
			}
		}).readInt());
		// 11037: 重击, category 2, sprite 1, grade 1, quality 0, kind 0, offsets, no suffix, owners or list, rows of 0 and ""
		JobBench.control().onPacket(JobBench.reply(11037, 0, new WireServer.Out().str("重击").b(2).s(1).b(1).b(0).b(0).s(0).s(0).b(0).b(0).b(0).i(0).i(0)
				.str("").b(0).i(0).i(0).i(0).i(0).str("").str("").str("")));
		assertTrue(scene.dialogQueue.panels.lastElement() instanceof ItemTradeScreen);
		scene.dialogQueue.panels.removeAllElements();
		open(0).run();
	}

	/** job 25: a buff put on the hero (-28408: hero, buff key, kind 0, buff 42, level 3, 3 s) joins the icons the HUD draws, its time left
	 * falls as the game loop runs frames (the HUD's number and the 状态 row read it); its end (-28404) takes it off, and one the server
	 * does not end leaves when its time is up */
	@Test
	public void buffOnTheHeroShowsUntilItEnds() throws Exception {
		GameControl world = heroOnTheMap();
		GameContext hero = GameContext.getInstance();
		WireServer.Out buff = new WireServer.Out();
		byte[] key = hero.map.toByteArray();
		for (int k = 0; k < 8; k++) {
			buff.b(key[k]);
		}
		buff.b(7).b(0).b(0).b(0).b(0).b(0).b(0).b(1).b(0).i(42).i(1).s(0).str("护盾").s(3).s(0).s(0).i(30);
		world.onPacket(JobBench.reply(-28408, 0, buff));
		assertEquals(1, hero.getEffectCount((byte) 0));
		int delta = TextUtil.frameDelta;
		TextUtil.frameDelta = 100; // ms a frame
		try {
			frames(world, 10);
			assertEquals(2000, hero.getEffect((byte) 0, (byte) 0).duration);
			world.onPacket(JobBench.reply(-28404, 0, new WireServer.Out().i(42)));
			assertEquals(0, hero.getEffectCount((byte) 0));
			world.onPacket(JobBench.reply(-28408, 0, buff));
			frames(world, 30);
			assertEquals(0, hero.getEffectCount((byte) 0));
		} finally {
			TextUtil.frameDelta = delta;
		}
	}

	/** job 23: a hit on a monster (-28410: its id, type 1, 37 damage) queues the number; the next frame moves it over the monster, where
	 * the map draws it, and it goes after 20 frames */
	@Test
	public void aHitShowsItsNumberOverTheMonster() throws Exception {
		GameControl world = heroOnTheMap();
		ObjectId key = new ObjectId(new byte[] { 5, 0, 0, 0, 0, 0, 0, 1 });
		MonsterSprite wolf = new MonsterSprite(key);
		wolf.setSprites((short) 0, (short) 0);
		wolf.posX = (short) ((8 << 4) + 8);
		wolf.posY = (short) ((8 << 4) + 8);
		short id = (short) GameLoop.getContext().addSprite(wolf, false);
		try {
			frames(world, 1);
			Image before = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
			GameLoop.getContext().render(before.getGraphics());
			WireServer.Out hit = new WireServer.Out();
			for (int k = 0; k < 8; k++) {
				hit.b(key.toByteArray()[k]);
			}
			world.onPacket(JobBench.reply(-28410, 0, hit.b(1).i(37).i(0)));
			assertEquals(3, wolf.commandQueue.size());
			frames(world, 1);
			assertEquals(0, wolf.commandQueue.size());
			Image after = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
			GameLoop.getContext().render(after.getGraphics());
			assertTrue("the number is drawn over the monster", differ(before, after, wolf.x - 20, wolf.y - 40, wolf.width + 40, wolf.height + 40));
			frames(world, 20);
			after = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
			GameLoop.getContext().render(after.getGraphics());
			assertTrue("the number is gone", !differ(before, after, wolf.x - 20, wolf.y - 40, wolf.width + 40, wolf.height + 40));
		} finally {
			GameLoop.getContext().removeSprite(id);
		}
	}

	/** job 25: the role the hero has selected shows beside the hero's panel on the HUD, its HP and buffs (MapHud draws the selected
	 * sprite) */
	@Test
	public void theSelectedRoleShowsOnTheHud() throws Exception {
		heroOnTheMap();
		Card other = new Card(new ObjectId(new byte[] { 7, 0, 0, 0, 0, 0, 0, 3 }));
		other.name = "小红";
		short id = (short) GameLoop.getContext().addSprite(other, false);
		GameContext hero = GameContext.getInstance();
		short target = hero.targetId;
		try {
			hero.targetId = -1;
			Image none = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
			MapHud.getInstance().paint(none.getGraphics());
			hero.targetId = id;
			Image shown = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
			MapHud.getInstance().paint(shown.getGraphics());
			assertTrue(differ(none, shown, GameConfig.screenWidth / 3, 0, GameConfig.screenWidth / 3, 60));
		} finally {
			hero.targetId = target;
			GameLoop.getContext().removeSprite(id);
		}
	}

	/** job 23: a tap on the hero's own portrait targets the hero, and the HUD draws the hero's panel on the right under its name */
	@Test
	public void aTapOnTheOwnPortraitShowsTheHerosPanel() throws Exception {
		heroOnTheMap();
		GameContext hero = GameContext.getInstance();
		hero.nickname = "勇者";
		short target = hero.targetId;
		try {
			hero.targetId = -1;
			Image none = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
			MapHud.getInstance().paint(none.getGraphics());
			TargetJobsTest.touch(true, 20, 20);
			TargetJobsTest.touch(false, 20, 20);
			assertEquals(0, hero.targetId);
			Image shown = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
			MapHud.getInstance().paint(shown.getGraphics());
			assertTrue(differ(none, shown, GameConfig.screenWidth / 3, 0, GameConfig.screenWidth / 3, 60));
		} finally {
			hero.resetAuto();
			hero.targetId = target;
			MapHud.mode = 0;
		}
	}

	/** jobs 23, 26: the server's changes to the hero (-28409: its id, type 2 max HP, 0 HP, 1 MP, as a hit, a cast or a death sends them)
	 * are what the HUD draws the hero's bars from */
	@Test
	public void theHudBarsFollowTheHerosHpAndMp() throws Exception {
		GameControl world = heroOnTheMap();
		GameContext hero = GameContext.getInstance();
		int[][] changes = { { 2, 500 }, { 0, 120 }, { 1, 35 }, { 0, 0 } };
		for (int k = 0; k < changes.length; k++) {
			WireServer.Out change = new WireServer.Out();
			for (int b = 0; b < 8; b++) {
				change.b(hero.map.toByteArray()[b]);
			}
			world.onPacket(JobBench.reply(-28409, changes[k][0], change.i(changes[k][1])));
			if (k == 2) {
				assertEquals(500, hero.getStats().getMaxHp());
				assertEquals(120, hero.getStats().getHp());
				assertEquals(35, hero.getStats().getMp());
			}
		}
		assertEquals("a role killed shows an empty bar", 0, hero.getStats().getHp());
	}

	/** the world's handler with the hero placed on the map */
	private static GameControl heroOnTheMap() throws Exception {
		GameControl world = JobBench.control();
		MapCell at = new MapCell();
		at.setPoint(new ShortPoint());
		GameContext.getInstance().setCell(at);
		GameLoop.getContext().placeHeroOnMap();
		return world;
	}

	private static void frames(GameControl world, int n) {
		for (int i = 0; i < n; i++) {
			world.tick();
		}
	}

	private static boolean differ(Image a, Image b, int x, int y, int w, int h) {
		int[] pa = new int[w * h], pb = new int[w * h];
		a.getRGB(pa, 0, w, x, y, w, h);
		b.getRGB(pb, 0, w, x, y, w, h);
		return !java.util.Arrays.equals(pa, pb);
	}

	/** J, offline-battle presets: the battle time typed on the offline-battle screen (3 hours) is kept in RMS offH<hero>; the screen opened
	 * again takes it from there and asks with it (21774: mode 1, 3 hours) */
	@Test
	public void offlineBattleTimeIsKeptForTheNextOpening() throws Exception {
		OfflineBattleScreen first = new OfflineBattleScreen();
		first.paint(JobBench.screen());
		short[] time = ((short[][]) ScreenFixJobsTest.field(first, "skillRects"))[0];
		ScreenFixJobsTest.tap(first, time[0] + 2, time[1] + 2).run();
		final PopupPanel hours = (PopupPanel) ScreenFixJobsTest.field(first, "inputDialog");
		hours.onKey(8); // 3
		JobBench.request(21774, new JobBench.Job() {
			public void run() {
				hours.onAction((byte) 31); // 确定
			}
		});
		GameConstants.protocolVersion = 0;
		try {
			PacketReader again = JobBench.request(21774, new JobBench.Job() {
				public void run() {
					new OfflineBattleScreen();
				}
			});
			assertEquals(1, again.readByte());
			assertEquals(3, again.readInt());
		} finally {
			GameConstants.protocolVersion = 0;
			UiHelper.saveFormation((byte) 0, GameConstants.slotCounts, new int[GameConstants.slotCounts.length], (byte) 0, (byte) 0, (byte) 0);
		}
	}

	/** J, local SMS: the SMS pay page told by the server to send (19471: SMS, auto-send, number, text) sends it from the phone (the WMA
	 * stand-in's log) and, sent, says the request is in; on the account-security screen, the server's answer to 账号绑定 (4118: notice,
	 * number, text), confirmed, sends that text to that number */
	@Test
	public void smsTextsAreSentFromThePhone() throws Exception {
		File log = File.createTempFile("sms", ".txt");
		String kept = System.setProperty("wma.sms.log", log.getPath());
		SmsPayPage pay = new SmsPayPage(new MapRenderer("image/recharge", "133.mf"), 2, new ItemData2[0]);
		scene.dialogQueue.push(pay);
		pay.onPacket(JobBench.reply(19471, 0, new WireServer.Out().b(0).str("").i(0).b(1).str("10658").str("KW25")));
		for (int wait = 0; wait < 50 && !(scene.dialogQueue.panels.lastElement() instanceof ReviveMenu); wait++) {
			Thread.sleep(100);
		}
		assertTrue(scene.dialogQueue.panels.lastElement() instanceof ReviveMenu);
		scene.dialogQueue.panels.removeAllElements();
		LoginScreen security = new LoginScreen(null, new MapRenderer("login", "212.mf"), 4);
		security.onPacket(JobBench.reply(4118, 0, new WireServer.Out().str("确认绑定？").str("10659").str("BD77")));
		security.onKey(-21);
		String sent = "10658\tKW25\n10659\tBD77\n";
		for (int wait = 0; wait < 50 && log.length() < sent.getBytes("UTF-8").length; wait++) {
			Thread.sleep(100);
		}
		assertEquals(sent, new String(Files.readAllBytes(log.toPath()), "UTF-8"));
		log.delete();
		if (kept == null) {
			System.clearProperty("wma.sms.log");
		} else {
			System.setProperty("wma.sms.log", kept);
		}
	}

	/** J, payment terms: a tap on the SMS pay page's terms link opens the SMS payment terms (txt/messageContract.txt), not the user
	 * agreement */
	@Test
	public void smsPayTermsLinkShowsTheSmsTerms() throws Exception {
		SmsPayPage pay = new SmsPayPage(new MapRenderer("image/recharge", "133.mf"), 2, new ItemData2[0]);
		scene.dialogQueue.push(pay);
		int[][] links = (int[][]) ScreenFixJobsTest.field(ScreenFixJobsTest.field(pay, "keyMapper"), "regions");
		for (int k = 0; k < links.length; k++) {
			if (links[k][0] == 6) { // the terms link
				PointerState p = new PointerState();
				p.pressed = true;
				p.tapped = true;
				p.startPos[0] = p.holdPos[0] = (short) (links[k][2] + 2);
				p.startPos[1] = p.holdPos[1] = (short) (links[k][3] + 2);
				pay.onPointer(p);
			}
		}
		Object terms = ScreenFixJobsTest.field(pay, "agreementPage");
		assertEquals("短信支付说明。", ((RichTextView) ScreenFixJobsTest.field(terms, "contractBox")).texts.firstElement());
		scene.dialogQueue.panels.removeAllElements();
	}

	/** J, minimap: the map scene draws the hero as a green dot in the minimap box at the top of the screen; four tiles to the right, the
	 * dot is four map pixels (at the minimap's scale) to the right */
	@Test
	public void minimapShowsTheHeroWhereHeStands() throws Exception {
		JobBench.control();
		scene.showWaiting(); // a message over the map (no game loop to hand it pushed messages)
		BubbleHints.getInstance().clear(); // no quest hints on this map
		GameLoop.getContext().setMapInfo((byte) 0, (short) 1, (short) 1, "新手村");
		int[] first = heroDot(3, 2);
		int[] moved = heroDot(7, 2);
		assertEquals(first[0] + 4 * (BarConfig.mode + 1), moved[0]);
		assertEquals(first[1], moved[1]);
		MapScene.hideMessage();
	}

	/** the hero placed on tile (x, y) as loading places him, the scene drawn: the first green (56832) point of the minimap box */
	private static int[] heroDot(int x, int y) throws Exception {
		MapCell at = new MapCell();
		at.setPoint(new ShortPoint());
		at.getPoint().setOffsetX((short) x);
		at.getPoint().setOffsetY((short) y);
		GameContext.getInstance().setCell(at);
		GameLoop.getContext().placeHeroOnMap();
		Image shot = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
		scene.paint(shot.getGraphics());
		int[] box = new int[84 * 54];
		shot.getRGB(box, 0, 84, scene.cameraPos[0], scene.cameraPos[1] + 7, 84, 54);
		for (int k = 0; k < box.length; k++) {
			if ((box[k] & 0xffffff) == 56832) {
				return new int[] { k % 84, k / 84 };
			}
		}
		throw new AssertionError("no hero dot in the minimap");
	}

	/** J, loading tips: the loading screen (as GameLoop makes it on entering a map) writes a tip of txt/faq.txt above its bar */
	@Test
	public void loadingScreenShowsATip() throws Exception {
		Constructor made = Class.forName("com.evrabex.king.Control.LoadingState").getDeclaredConstructor();
		made.setAccessible(true);
		StateBehavior loading = (StateBehavior) made.newInstance();
		Camera field = SpriteManager.getInstance().map;
		boolean wasLoading = GameConfig.loading;
		Image shot = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
		try {
			loading.reload();
			loading.tick(); // its first step
			loading.paint(shot.getGraphics());
		} finally {
			SpriteManager.getInstance().map = field;
			GameConfig.loading = wasLoading;
		}
		int rows = TextUtil.font.getHeight();
		int[] tip = new int[GameConfig.screenWidth * rows];
		shot.getRGB(tip, 0, GameConfig.screenWidth, 0, GameConfig.screenHeight - 50 - rows, GameConfig.screenWidth, rows);
		int green = 0;
		for (int k = 0; k < tip.length; k++) {
			if ((tip[k] & 0xff00ff) == 0 && (tip[k] >> 8 & 0xff) > 0x80) { // the tip's green (56832), smoothed
				green++;
			}
		}
		assertTrue("tip text drawn", green > 20);
	}

	/** the scene put in a state and its panel opened, as MapScene.commitState does */
	private static JobBench.Job open(final int state) {
		return new JobBench.Job() {
			public void run() {
				scene.currentState = state;
				scene.openStatePanel();
			}
		};
	}

	@AfterClass
	public static void leaveTheWorld() throws Exception {
		JobBench.leaveTheWorld();
	}

}
