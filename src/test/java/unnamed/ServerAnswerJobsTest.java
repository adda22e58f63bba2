package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.evrabex.king.Control.GameLoop;


/** Jobs the stand-in answers now, each fed the reply it sends: lines, battlefield, offline battle, rankings. */
public class ServerAnswerJobsTest extends OnTheMap {

	/** job 22: the lines (8215: 测试服, 测试服二线); the other one confirmed asks to switch (8216: 2), whose answer makes it the line played */
	@Test
	public void lineSwitchAsksForTheChosenLineAndPlaysOnIt() throws Exception {
		GameSession.selectedPage = 1;
		GameSession.playerItems = new AuctionItemRow(null, null);
		final LineSwitchScreen lines = new LineSwitchScreen();
		lines.onPacket(JobBench.reply(8215, 0, new WireServer.Out().s(2).i(1).b(1).str("测试服").i(1).i(2).b(1).str("测试服二线").i(0)));
		lines.onKey(2);
		lines.onKey(5);
		PacketReader ask = JobBench.request(8216, new JobBench.Job() {
			public void run() {
				((StateBehavior) scene.dialogQueue.panels.lastElement()).onKey(-21);
			}
		});
		scene.dialogQueue.panels.removeAllElements();
		assertEquals(2, ask.readInt());
		lines.onPacket(JobBench.reply(8217, 1, new WireServer.Out()));
		assertEquals("你处于战斗状态中,暂时无法换线", JobBench.message());
		lines.onPacket(JobBench.reply(8217, 0, new WireServer.Out().i(2).str("测试服二线")));
		assertEquals(2, GameSession.selectedPage);
		assertEquals("测试服二线", GameSession.serverName);
	}

	/** job 32: the ready prompt (23554) accepted answers 8976 (1); the start (23557, countdown, side 1) puts the hero in the battle,
	 *  the result (23556) takes it out and shows the result page */
	@Test
	public void battlePromptAcceptedEntersTheBattleAndTheResultEndsIt() throws Exception {
		scene.onPacket(JobBench.reply(23554, 0, new WireServer.Out().str("城外争夺战已开启，是否进入战场？").i(30)));
		java.lang.reflect.Field field = scene.getClass().getDeclaredField("inviteDialog");
		field.setAccessible(true);
		final InviteDialog prompt = (InviteDialog) field.get(scene);
		PacketReader answer = JobBench.request(8976, new JobBench.Job() {
			public void run() {
				prompt.onKey(-21);
			}
		});
		field.set(scene, null);
		assertEquals(1, answer.getPayloadSize());
		assertEquals(1, answer.readByte());
		scene.onPacket(JobBench.reply(23557, 0, new WireServer.Out().b(5).b(1).i(10).b(1)));
		assertTrue(GameContext.getInstance().isInBattle());
		scene.onPacket(JobBench.reply(23556, 0, new WireServer.Out().b(1).i(100).i(1).i(30).i(50).i(1)));
		assertTrue(!GameContext.getInstance().isInBattle());
		assertTrue(scene.dialogQueue.panels.lastElement() instanceof BattleResultPage);
		scene.dialogQueue.panels.removeAllElements();
	}

	/** job 31: at the next entry the offline battle's report (21779: 30 minutes and its gains) is shown */
	@Test
	public void offlineBattleReportIsShownAtTheNextEntry() throws Exception {
		scene.dialogQueue.panels.removeAllElements();
		scene.onPacket(JobBench.reply(21779, 0, new WireServer.Out().i(30).i(60).i(60).i(2).i(0).i(0)));
		assertTrue(scene.dialogQueue.panels.lastElement() instanceof ReviveMenu);
		scene.dialogQueue.panels.removeAllElements();
	}

	/** job 70: a ranking (12545) with the nation filter group (所有国家, the three nations; 自由同盟 chosen) asks its next page for that nation */
	@Test
	public void rankingPagesAskForTheChosenNation() throws Exception {
		WireServer.Out list = new WireServer.Out().b(0).s(1).s(0).b(0).s(1);
		list.i(1).i(1001).str("hero6").i(3).b(0).b(2).b(0);
		list.b(1).b(4).b(0).str("所有国家").b(1).str("神圣帝国").b(2).str("自由同盟").b(4).str("部族联盟").b(2).b(0);
		PacketReader reply = JobBench.reply(12545, 0, list);
		assertEquals(0, reply.readByte());
		final RankingPanel panel = RankingPanel.read(reply, null, new Region((short) 0, (short) 0, (short) 300, (short) 200));
		PacketReader next = JobBench.request(12544, new JobBench.Job() {
			public void run() {
				panel.requestPage(10, 3, 0);
			}
		});
		next.readByte();
		next.readByte();
		next.readShort();
		assertEquals(2, next.readByte());
	}

	/** jobs 18, 19: the map's exits (-28671's hint areas: 通往城外, cells 30,9..30,11) fill the 出口 tab; 前往 asks the route to one of
	 *  its cells on this map (-28668: map, x, y), which the stand-in answers as a walk (-27903) */
	@Test
	public void exitTabAsksTheRouteToTheExit() throws Exception {
		ShortPoint[] cells = new ShortPoint[3];
		for (int k = 0; k < 3; k++) {
			cells[k] = new ShortPoint();
			cells[k].setOffsetX((short) 30);
			cells[k].setOffsetY((short) (9 + k));
		}
		BubbleHints.getInstance().setTiles(new ShortPoint[][] { cells });
		BubbleHints.getInstance().setNames(new String[] { "通往城外" });
		try {
			final MainMenuScene panel = new MainMenuScene();
			panel.setState(1);
			panel.tick();
			PacketReader route = JobBench.request(-28668, new JobBench.Job() {
				public void run() {
					panel.onAction((byte) 2);
				}
			});
			assertEquals(GameLoop.getContext().getMapId(), route.readInt());
			assertEquals(30, route.readInt());
			int y = route.readInt();
			assertTrue(y >= 9 && y <= 11);
			assertEquals("正在前往【通往城外】", GameContext.getInstance().pathName);
		} finally {
			BubbleHints.getInstance().setTiles(new ShortPoint[0][]);
			GameContext.getInstance().setNavigating(false);
		}
	}

	/** job 24: the ring of the 山猪's options (18689: 观察 open, 驯服 and 捕捉 locked); FIRE on the locked 捕捉 asks to unlock it
	 *  (18692: id, 3); refused (18693 st 1) it says why, granted (18693 st 0) it is open and taken as the hero's next action */
	@Test
	public void ringAsksToUnlockALockedOptionThenTakesIt() throws Exception {
		byte[] id = { 102, 0, 0, 0, 0, 0, 0, 1 };
		WireServer.Out options = new WireServer.Out().b(3);
		String[] names = { "观察", "驯服", "捕捉" };
		for (int k = 0; k < 3; k++) {
			options.i(k + 1).b(k == 0 ? 1 : 0).str(names[k]).b(0).s(k).s(0).s(0).s(0).s(0).s(0).s(0).s(0).s(0).s(0).s(0).b(0).b(1);
		}
		PacketReader reply = JobBench.reply(18689, 0, options);
		SpriteData[] slots = new SpriteData[reply.readByte()];
		for (int k = 0; k < slots.length; k++) {
			slots[k] = PacketDecoder.readStats(reply);
		}
		final RadialSkillMenu ring = new RadialSkillMenu(slots, new MonsterSprite(new ObjectId(id)));
		ring.onKey(1);
		PacketReader unlock = JobBench.request(18692, new JobBench.Job() {
			public void run() {
				ring.onKey(5);
			}
		});
		assertEquals(102, unlock.readInt());
		unlock.readInt();
		assertEquals(3, unlock.readInt());
		ring.onPacket(JobBench.reply(18693, 1, new WireServer.Out().i(3).str("等级达到5级才能使用")));
		assertEquals("等级达到5级才能使用", JobBench.message());
		ring.onPacket(JobBench.reply(18693, 0, new WireServer.Out().i(3)));
		assertTrue(slots[2].visible);
		assertEquals(251, GameContext.getInstance().getActionSlot());
		GameContext.getInstance().setActionSlot((short) -1);
		GameContext.getInstance().setBlocked(false);
		GameContext.getInstance().pending = false;
	}
}
