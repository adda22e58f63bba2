package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Image;


import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;

import com.evrabex.king.Control.GameControl;
import com.evrabex.king.Control.GameLoop;
import com.evrabex.king.Control.MapScene;


/** The in-game jobs no other test drove (HUD, walking and the d-pad, kill mode, auto battle, instances, NPC teleporter and talk, player
 * card, rankings, vitality wheel), as their screens and the world's handler (GameControl, as GameLoop makes it) ask and read the server. */
public class RemainingJobsWorldTest extends OnTheMap {
	/** NPC object 5 */
	static final ObjectId NPC = new ObjectId(new byte[] { 5, 0, 0, 0, 0, 0, 0, 0 });

	@After
	public void closeDialogs() {
		scene.dialogQueue.panels.removeAllElements();
	}

	/** job 21: the teleporter asks the NPC's destinations (20480); 传送 on the highlighted one shows its price and, confirmed, asks to go there
	 * (20482: NPC, destination); a refusal (20483) says why, a move brings back the map */
	@Test
	public void teleporterListsDestinationsAndGoesToTheChosenOne() throws Exception {
		final NpcTeleportPanel[] panel = new NpcTeleportPanel[1];
		assertEquals(5, JobBench.request(20480, new JobBench.Job() {
			public void run() {
				panel[0] = new NpcTeleportPanel(NPC);
			}
		}).readInt());
		panel[0].paint(JobBench.screen());
		// 20481: 主城 (id 1, 100 gold), 雪原 (id 7, 300 gold)
		panel[0].onPacket(JobBench.reply(20481, 0, new WireServer.Out().b(2).i(1).str("主城").i(100).i(0).i(100).i(7).str("雪原").i(300).i(0).i(300)));
		panel[0].onAction((byte) 0);
		PacketReader go = JobBench.request(20482, confirm());
		assertEquals(5, go.readInt());
		go.readInt();
		assertEquals(1, go.readInt());
		panel[0].onPacket(JobBench.reply(20483, 4, new WireServer.Out()));
		assertEquals("传送所需金币不足", JobBench.message());
		scene.currentState = scene.stateValue = 54; // the NPC's menu up: the map's controls hidden
		try {
			panel[0].onPacket(JobBench.reply(20483, 0, new WireServer.Out()));
			assertEquals("moved: the next frame is the map with its controls", 0, scene.stateValue);
		} finally {
			scene.currentState = scene.stateValue = 0;
			scene.dirty = false;
		}
	}

	/** job 70: the rankings ask for the level list when first drawn (12544: rows, 3, from 0); a tab asks for its list (财富: 12552), and a
	 * nation button asks the shown list again for that nation (自由同盟: 2) */
	@Test
	public void rankingsAskTheChosenListAndNation() throws Exception {
		final CountryRankScreen ranks = new CountryRankScreen();
		PacketReader level = JobBench.request(12544, new JobBench.Job() {
			public void run() {
				ranks.paint(JobBench.screen());
			}
		});
		assertEquals(CountryRankScreen.worldId, level.readByte());
		assertEquals(3, level.readByte());
		assertEquals(0, level.readShort());
		// 12545: one row, 勇者 ranked 1st with 30, no prize, no buttons, no prize list
		ranks.onPacket(row());
		ranks.paint(JobBench.screen());
		PacketReader nation = JobBench.request(12544, new JobBench.Job() {
			public void run() {
				ranks.onAction((byte) 4);
			}
		});
		nation.readInt();
		assertEquals(2, nation.readByte());
		ranks.onPacket(row());
		JobBench.request(12552, new JobBench.Job() {
			public void run() {
				ranks.onKey(3);
				ranks.onKey(5);
			}
		});
	}

	/** job 78: 活力兑换 on the NPC's vitality menu asks the points (21512); with fewer points than a spin costs FIRE says so, with enough
	 * the first FIRE starts the wheel and the second stops it (21506); a refusal (21507) says why */
	@Test
	public void vitalityWheelSpinsOnlyWhenThePointsCoverIt() throws Exception {
		final ScoreBoostScreen wheel = new ScoreBoostScreen(new Consumer() {
			public void accept(Object value) {
			}
		}, NPC);
		JobBench.request(21512, key(wheel, 5));
		wheel.onPacket(JobBench.reply(21505, 0, new WireServer.Out().i(20).s(30).i(0)));
		assertEquals(0, JobBench.sent(key(wheel, 5)).size());
		assertEquals("当前活力值不足", JobBench.message());
		wheel.onPacket(JobBench.reply(21505, 0, new WireServer.Out().i(100).s(30).i(0)));
		assertEquals(0, JobBench.sent(key(wheel, 5)).size());
		JobBench.request(21506, key(wheel, 5));
		wheel.onPacket(JobBench.reply(21507, 2, new WireServer.Out()));
		assertEquals("活力值不够", JobBench.message());
	}

	/** job 33: the instance list (17159 -> 17160) links the instances for the hero's level; drawn, its first link is picked; down into
	 * the text and FIRE open the linked one's details (17161, its id) */
	@Test
	public void instanceListOpensTheLinkedInstance() throws Exception {
		final InstanceListScreen[] list = new InstanceListScreen[1];
		JobBench.request(17159, new JobBench.Job() {
			public void run() {
				list[0] = new InstanceListScreen();
			}
		});
		list[0].onPacket(JobBench.reply(17160, 0, new WireServer.Out().s(1).i(61).str("黑石深渊").s(0)));
		list[0].paint(JobBench.screen());
		list[0].onKey(2);
		assertEquals(61, JobBench.request(17161, key(list[0], 5)).readInt());
	}

	/** job 30: auto battle asks its terms (22792); 开始挂机 (the last row), its traffic notice confirmed by a tap, starts it (22794), and the server's
	 * yes (22795) sets the hero fighting: with no key pressed it walks to a 野狼 three cells off and hits it (-28414: its id, 250 the plain
	 * attack); reopened, the same button stops it (22796) */
	@Test
	public void autoBattleStartsOnTheServersYesAndStops() throws Exception {
		final AutoFightPanel[] panel = new AutoFightPanel[1];
		JobBench.Job open = new JobBench.Job() {
			public void run() {
				panel[0] = new AutoFightPanel();
			}
		};
		JobBench.control();
		heroAt10x10();
		MonsterSprite wolf = new MonsterSprite(new ObjectId(new byte[] { 9, 0, 0, 0, 0, 0, 0, 1 }));
		wolf.posX = (13 << 4) + 8;
		wolf.posY = (10 << 4) + 8;
		short at = (short) GameLoop.getContext().addSprite(wolf, false);
		JobBench.request(22792, open);
		panel[0].onPacket(JobBench.reply(22793, 0, new WireServer.Out().s(0).i(60).i(0).b(0)));
		for (int row = 0; row < 5; row++) {
			panel[0].onKey(2);
		}
		panel[0].onKey(5);
		final GameControl world = JobBench.control();
		final ImageButton ok = (ImageButton) field(field(scene.dialogQueue.panels.lastElement(), "dialog"), "confirmButton");
		final PointerState finger = new PointerState();
		JobBench.request(22794, new JobBench.Job() { // a tap on the notice's 确定: the press frame, then the release frame
			public void run() {
				touch(world, finger, ok.getPosX() + ok.getWidth() / 2, ok.getPosY() + ok.getHeight() / 2, true);
				world.tick();
				touch(world, finger, ok.getPosX() + ok.getWidth() / 2, ok.getPosY() + ok.getHeight() / 2, false);
				world.tick();
			}
		});
		panel[0].onPacket(JobBench.reply(22795, 0, new WireServer.Out()));
		assertTrue(GameContext.getInstance().isAutoFighting());
		PacketReader hit = null;
		int delta = TextUtil.frameDelta;
		TextUtil.frameDelta = 100; // ms a frame
		for (int frame = 0; frame < 100 && hit == null; frame++) {
			Vector out = JobBench.sent(new JobBench.Job() {
				public void run() {
					GameControl.getInstance().tick();
				}
			});
			for (int i = 0; i < out.size(); i++) {
				if (((PacketReader) out.elementAt(i)).getMsgType() == -28414) {
					hit = (PacketReader) out.elementAt(i);
				}
			}
		}
		TextUtil.frameDelta = delta;
		GameLoop.getContext().removeSprite(at);
		GameContext.getInstance().clearTarget();
		assertTrue("hit the 野狼", hit != null);
		hit.setPosition((short) 0);
		assertEquals(9, hit.readInt());
		hit.readInt();
		assertEquals(250, hit.readInt());
		JobBench.request(22792, open);
		JobBench.request(22796, key(panel[0], 5));
		assertFalse(GameContext.getInstance().isAutoFighting());
	}

	/** job 65: the viewed player's card (8711, as GameControl takes it) opens over the map; 交易 invites that
	 * player (14592: the player's key, the hero's); viewing oneself (status 1) says it cannot */
	@Test
	public void viewedPlayerCardOffersATradeWithThatPlayer() throws Exception {
		scene.onPacket(equipmentParts());
		// 8711: online, key of object 9 (kind 3), level 25, nation 1, class flag 2, female, face 0, 小红 of 铁血, exp 0, no attributes, no
		// equipment, 4 combat figures, no titles
		JobBench.control().onPacket(JobBench.reply(8711, 0, new WireServer.Out().b(1).i(9).i(0x03000000).i(25).b(1).b(2).b(1).s(0).str("小红").str("铁血")
				.str("").i(0).b(0).b(0).i(1).i(2).i(3).i(4).b(0)));
		final PlayerInfoScreen card = (PlayerInfoScreen) scene.dialogQueue.panels.lastElement();
		card.paint(JobBench.screen());
		PacketReader trade = JobBench.request(14592, new JobBench.Job() {
			public void run() {
				card.onAction((byte) 2);
			}
		});
		assertEquals(9, trade.readInt());
		assertEquals(0x03000000, trade.readInt());
		JobBench.control().onPacket(JobBench.reply(8711, 1, new WireServer.Out()));
		assertEquals("不能查看自己的信息", JobBench.message());
	}

	/** job 16: the server's time (11523) runs the HUD clock with real seconds (no frame runs on the bench, and a frame is 70 ms, not the
	 * tenth of a second it was counted as); a log line (18950) lands in red in the HUD's message lines */
	@Test
	public void hudClockRunsFromTheServersTimeAndLogLinesShow() throws Exception {
		JobBench.control();
		scene.showWaiting(); // a message over the map (no game loop to hand it pushed messages)
		BubbleHints.getInstance().clear(); // no quest hints on this map
		GameLoop.getContext().setMapInfo((byte) 0, (short) 1, (short) 1, "新手村");
		int[] oneSecondOn = clock(3600 + 1);
		assertFalse("the clock draws its seconds", Arrays.equals(oneSecondOn, clock(3600)));
		Thread.sleep(1050);
		assertTrue("a second later the clock shows one second on", Arrays.equals(oneSecondOn, clock(-1)));
		scene.onPacket(JobBench.reply(18950, 0, new WireServer.Out().str("你受到了攻击")));
		assertEquals("<color=16711680|你受到了攻击>", MapScene.progressBar.texts.lastElement());
	}

	/** the top bar's clock box as the scene draws it, the clock first set to the server's seconds of the day (11523) unless -1 */
	private static int[] clock(int seconds) {
		if (seconds >= 0) {
			scene.onPacket(JobBench.reply(11523, 0, new WireServer.Out().i(seconds)));
		}
		Image shot = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
		scene.paint(shot.getGraphics());
		int[] box = new int[46 * 7];
		shot.getRGB(box, 0, 46, MapScene.barX, 0, 46, 7);
		return box;
	}

	/** job 35: the NPC's questions (13825, as TaskOwner keeps them) are put one by one; an option leading to another question asks that
	 * one, and the last option chosen is the answer sent (13826: NPC, task, option) */
	@Test
	public void npcTalkAnswersAfterTheLastQuestion() throws Exception {
		Slot first = question(1, "你从哪里来？", new int[] { 11, 12 }, new String[] { "东方", "西方" }, new int[] { 2, 2 });
		Slot second = question(2, "要去哪里？", new int[] { 21, 22 }, new String[] { "主城", "雪原" }, new int[] { 0, 0 });
		final SelectTalkPanel talk = new SelectTalkPanel(new Consumer() {
			public void accept(Object value) {
			}
		}, NPC, new Slot[] { first, second }, 77);
		talk.onKey(2);
		assertEquals(0, JobBench.sent(key(talk, 5)).size());
		talk.onKey(2);
		PacketReader answer = JobBench.request(13826, key(talk, 5));
		assertEquals(5, answer.readInt());
		answer.readInt();
		assertEquals(77, answer.readInt());
		assertEquals(22, answer.readInt());
	}

	/** a question of 13825: id, text, options (id, label, the question it leads to) */
	private static Slot question(int id, String text, int[] ids, String[] labels, int[] next) {
		Slot q = new Slot();
		q.id = id;
		q.name = text;
		q.optionIds = ids;
		q.optionNames = labels;
		q.optionValues = next;
		return q;
	}

	/** job 27: on the character panel's P tab, 杀戮模式 below level 15 is refused; at 20 its warning, confirmed, asks for kill mode
	 * (15872, 1), and the server's yes (15873, as GameControl takes it) puts the hero in kill mode */
	@Test
	public void killModeNeedsLevel15AndTheServersYes() throws Exception {
		final KillModeScene panel = new KillModeScene();
		panel.paint(JobBench.screen());
		JobBench.tap(panel, 20, 90).run(); // the P tab of mf/100.mf's tab bar
		panel.paint(JobBench.screen());
		GameContext.getInstance().getStats().setLevel((byte) 10);
		JobBench.tap(panel, 90, 228).run(); // its 开启 (kill mode) button
		assertEquals("您的等级小于15级，无法开启杀戮模式", JobBench.message());
		GameContext.getInstance().getStats().setLevel((byte) 20);
		JobBench.tap(panel, 90, 228).run();
		panel.tick();
		assertEquals(1, JobBench.request(15872, confirm()).readByte());
		try {
			JobBench.control().onPacket(JobBench.reply(15873, 0, new WireServer.Out().b(1)));
			assertTrue(GameContext.getInstance().killMode);
		} finally {
			GameContext.getInstance().killMode = false;
			GameContext.getInstance().getStats().setLevel((byte) 0);
		}
	}

	/** job 17: the right key walks the hero (placed as loading places it) to the right: the first step goes to the server (-28416: cell, heading,
	 * walk 1, speed), and the stop tiles further on (stand 2) */
	@Test
	public void directionKeyWalksTheHeroAndTellsTheServer() throws Exception {
		final GameControl world = placeHero();
		int delta = TextUtil.frameDelta;
		TextUtil.frameDelta = 100; // ms a frame
		Vector sent = JobBench.sent(new JobBench.Job() {
			public void run() {
				for (int frame = 0; frame < 30; frame++) {
					if (frame < 20) {
						world.onKey(3);
					}
					world.tick();
				}
			}
		});
		TextUtil.frameDelta = delta;
		PacketReader walk = (PacketReader) sent.elementAt(0);
		assertEquals(-28416, walk.getMsgType());
		short first = walk.readShort();
		assertEquals(10, walk.readShort());
		assertEquals(3, walk.readByte());
		assertEquals(1, walk.readByte());
		PacketReader stand = (PacketReader) sent.lastElement();
		assertTrue("walked on to the right", stand.readShort() > first);
		assertEquals(10, stand.readShort());
		stand.readByte();
		assertEquals(2, stand.readByte());
	}

	/** J, on-screen d-pad: its centre button shows the pad (a tap elsewhere on the map walks there instead); then the up arrow held walks
	 * the hero up (-28416, heading 0) and let go it stands, tiles higher (mf/202.mf: up arrow at 52-88 x 196-228, centre 52-88 x 232-268) */
	@Test
	public void dPadShownWalksTheHeroWhileHeld() throws Exception {
		final GameControl world = placeHero();
		final PointerState finger = new PointerState();
		final MapGuide pad = MapGuide.getInstance();
		pad.setAutoMode(false);
		touch(world, finger, 70, 250, true);
		touch(world, finger, 70, 250, false);
		assertTrue(pad.isAutoMode());
		int delta = TextUtil.frameDelta;
		TextUtil.frameDelta = 100;
		Vector sent = JobBench.sent(new JobBench.Job() {
			public void run() {
				touch(world, finger, 70, 212, true);
				for (int frame = 0; frame < 30; frame++) {
					if (frame == 20) {
						touch(world, finger, 70, 212, false);
					} else {
						hold(world, finger);
					}
					world.tick();
				}
			}
		});
		TextUtil.frameDelta = delta;
		pad.setAutoMode(false);
		PacketReader walk = (PacketReader) sent.elementAt(0);
		assertEquals(-28416, walk.getMsgType());
		assertEquals(10, walk.readShort());
		short first = walk.readShort();
		assertEquals(0, walk.readByte());
		assertEquals(1, walk.readByte());
		PacketReader stand = (PacketReader) sent.lastElement();
		assertEquals(10, stand.readShort());
		assertTrue("walked on up", stand.readShort() < first);
		stand.readByte();
		assertEquals(2, stand.readByte());
	}

	/** the finger put down (or lifted) at x, y, handed to the world for a frame as MainCanvas and GameLoop hand it */
	private static void touch(GameControl world, PointerState finger, int x, int y, boolean down) {
		if (down) {
			finger.onPress(x, y);
			finger.setPhase((byte) 0); // the first finger down
		} else {
			finger.onRelease(x, y);
		}
		hold(world, finger);
	}

	/** a frame with the finger still down where it was */
	private static void hold(GameControl world, PointerState finger) {
		world.processAll(new PointerState[] { finger });
		finger.update();
	}

	/** the hero at tile (10,10), walking 80 pixels a second, placed as loading places it */
	private static GameControl placeHero() throws Exception {
		GameControl world = JobBench.control();
		heroAt10x10();
		return world;
	}

	/** 12545: one row, 勇者 ranked 1st with 30, no prize, no buttons, no prize list */
	private static PacketReader row() throws Exception {
		return JobBench.reply(12545, 0, new WireServer.Out().b(0).s(1).s(0).b(0).s(1).i(1).i(501).str("勇者").i(30).b(0).b(0).b(30).b(0).b(0));
	}

	/** 10245: the 14 equipment parts (part+1, type, name), as the server sends them after entering */
	static PacketReader equipmentParts() throws Exception {
		WireServer.Out parts = new WireServer.Out().b(14);
		for (int k = 0; k < 14; k++) {
			parts.b(k + 1).b(k).str("部位" + k);
		}
		return JobBench.reply(10245, 0, parts);
	}

	/** a private field's value */
	private static Object field(Object of, String name) throws Exception {
		java.lang.reflect.Field f = of.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(of);
	}

	/** FIRE on the dialog on top */
	private static JobBench.Job confirm() {
		return new JobBench.Job() {
			public void run() {
				((StateBehavior) scene.dialogQueue.panels.lastElement()).onKey(-21);
			}
		};
	}

	@AfterClass
	public static void leaveTheWorld() throws Exception {
		JobBench.leaveTheWorld();
	}

	private static JobBench.Job key(final StateBehavior screen, final int key) {
		return new JobBench.Job() {
			public void run() {
				screen.onKey(key);
			}
		};
	}

}
