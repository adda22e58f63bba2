package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.Test;

/** The quest log's groups, the worn equipment slots, the daily guide's 【领奖】 (the soul weapon's names: ServerDataJobsTest). */
public class QuestGuideSoulJobsTest extends OnTheMap {
	@AfterClass
	public static void leaveTheWorld() throws Exception {
		JobBench.leaveTheWorld();
	}

	/** job 36: in the log (10002: 已完成 > 主线 > 村长的问候 101) a tap on a group opens it, and a tap on the quest it then shows asks
	 * for that quest's details (9999: 101) */
	@Test
	public void logGroupsOpenOnTapAndTheirQuestAsksItsDetails() throws Exception {
		GameContext.getInstance().nickname = "勇者";
		QuestScreen quests = new QuestScreen();
		WireServer.Out log = new WireServer.Out().b(1).str("已完成").b(1).str("主线").b(1);
		log.i(101).str("村长的问候").s(1).b(2).s(0);
		quests.onPacket(JobBench.reply(10002, 0, log));
		quests.paint(JobBench.screen());
		ScrollList3 rows = (ScrollList3) LayoutFixJobsTest.field(quests, QuestScreen.class, "secondList");
		JobBench.tap(quests, rows.originX + 4, rows.originY + 2).run();                  // +已完成
		JobBench.tap(quests, rows.originX + 4, rows.originY + rows.rowHeight + 2).run(); // +主线
		PacketReader info = JobBench.request(9999, JobBench.tap(quests, rows.originX + 4, rows.originY + 2 * rows.rowHeight + 2));
		assertEquals(101, info.readInt());
	}

	/** jobs 42, 38: a worn item is picked by a tap in the middle of its slot (where mf/103.mf lays the slots out, one under another),
	 * so the smith's 单个修理 asks the cost of repairing that item (11009: npc, item) */
	@Test
	public void wornItemTappedInItsSlotIsTheOneRepaired() throws Exception {
		WireServer.Out parts = new WireServer.Out().b(14);
		for (int k = 0; k < 14; k++) {
			parts.b(k + 1).b(k).str("部位" + k);
		}
		scene.onPacket(JobBench.reply(10245, 0, parts));
		ItemInfo2 sword = new ItemInfo2();
		sword.owner = new ObjectId(new byte[] { 9, 0, 0, 0, 0, 0, 0, 0 });
		sword.label = "青铜剑";
		sword.setIconId((short) 1);
		SlotGroup worn = new SlotGroup((byte) 16, (byte) 0, true);
		worn.setSlot(0, sword);
		GameContext.getInstance().setEquipment(worn);
		GameContext.getInstance().setBagSlots(new SlotGroup[] { new SlotGroup((byte) 24, (byte) 1, true), new SlotGroup((byte) 24, (byte) 1, true) });
		RepairTradeScreen repair = new RepairTradeScreen(scene, ScreenFixJobsTest.NPC);
		repair.paint(JobBench.screen());
		repair.paint(JobBench.screen());
		EquipScreen bag = (EquipScreen) ScreenFixJobsTest.field(repair, "bagView");
		int[] slots = (int[]) LayoutFixJobsTest.field(bag.getDetailPanel(), GridPanel.class, "hitBoxes");
		int step = (slots[1] >> 16) - (slots[0] >> 16);
		JobBench.tap(repair, (slots[0] & 0xFFFF) + step / 2, (slots[0] >> 16) + step / 2).run();
		ImageButton[] buttons = (ImageButton[]) ScreenFixJobsTest.field(repair, "buttons");
		PacketReader cost = JobBench.request(11009, JobBench.tap(repair, buttons[3].getPosX() + 2, buttons[3].getPosY() + 2));
		assertEquals(5, cost.readInt());
		cost.readInt();
		assertEquals(9, cost.readInt());
	}

	/** job 80: 【领奖】 in the daily guide opens the mall with the claim list over it; the mall's areas (19969), which come while the
	 * claim list is on top, still reach the mall, which asks for its first area's shelf (19970: area 1) */
	@Test
	public void claimInTheGuideFillsTheMallBehindTheClaimList() throws Exception {
		GameContext.getInstance().nickname = "勇者";
		final ActivityGuideScreen guide = new ActivityGuideScreen(false);
		scene.dialogQueue.push(guide);
		guide.onPacket(JobBench.reply(23043, 0, new WireServer.Out().b(1).b(0).b(0).b(0).b(0).b(0)));
		JobBench.sent(new JobBench.Job() {
			public void run() {
				guide.onAction(new PointerState(), (byte) 0, 4); // the list's row 【领奖】 chosen
			}
		});
		final WireServer.Out areas = new WireServer.Out().s(1).s(1).str("商城").str("").str("道具").s(1).s(2).str("道具").str("").str("水晶币购买");
		assertEquals(1, JobBench.request(19970, new JobBench.Job() {
			public void run() {
				scene.onPacket(JobBench.reply(19969, 0, areas));
			}
		}).readShort());
		scene.dialogQueue.panels.removeAllElements();
	}
}
