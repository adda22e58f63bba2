package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.StandInWorldJobsTest.Link;

/** The identify, 装备评分, refined names and skill page as the stand-in (kingserver.Main, in this JVM) answers them and the
 * client's own screens and readers take them; each role buys what it needs from the shop (9730) with its 1000 gold. */
public class StandInIdentifyScoreJobsTest extends OnTheMap {

	@BeforeClass
	public static void standIn() throws Exception {
		StandInWorldJobsTest.server();
	}

	/** job 44: a box's prize (not identified) identified (9574, as the confirm sends it): EquipBagScreen shows what 9575 says (it sent
	 * no text, the success threw and showed nothing) */
	@Test
	public void identifyShowsWhatItGave() throws Exception {
		Link a = new Link("ida");
		try {
			WireServer.Out open = new WireServer.Out();              // the box, opened as the wheel stops (int scene)
			open.write(buy(a, 41).owner.toByteArray());
			a.send(22272, open.i(0));
			PacketReader opened = a.await(22275);                    // str, box id, int boxes left, int 1, the prize
			opened.readString();
			opened.setPosition((short) (opened.getPosition() + 16));
			final ItemInfo2 prize = PacketDecoder.readSpriteEntry(opened);
			assertEquals(1, prize.state);
			StandInCorpsCombatJobsTest.forward(a, JobBench.request(9574, new JobBench.Job() {
				public void run() {
					Navigator.confirmIdentify((byte) 1, prize.owner);
				}
			}));
			WireServer.Out worn = new WireServer.Out().b(14);        // the worn slots the bag screen lays out, as at log-in
			for (int part = 1; part <= 14; part++)
				worn.b(part).b(1).str("部位");
			scene.onPacket(JobBench.reply(10245, 0, worn));
			new EquipBagScreen().onPacket(a.await(9575));
			assertTrue(JobBench.message(), JobBench.message().indexOf(prize.label) >= 0);
		} finally {
			com.evrabex.king.Control.MapScene.hideMessage();
			a.close();
		}
	}

	/** job 42: the bag tip (mode 1) of a potion has no 装备评分, a sword's has its score (it was the price, on every item) */
	@Test
	public void onlyEquipmentTipsHaveAScore() throws Exception {
		Link a = new Link("isa");
		try {
			assertEquals(0, tipScore(a, buy(a, 1)));
			assertEquals(20, tipScore(a, buy(a, 11)));
		} finally {
			a.close();
		}
	}

	/** job 43: a sword refined once (11074, a sure +1) is 青铜剑+1 on its detail page (11020 -> 11021), as in the bag */
	@Test
	public void refinedItemsPageNamesItsLevel() throws Exception {
		Link a = new Link("ira");
		try {
			final ItemInfo2 sword = buy(a, 11);
			buy(a, 4);                                             // 精炼石
			WireServer.Out refine = new WireServer.Out().i(0).i(0);   // npc, the sword, not safe
			refine.write(sword.owner.toByteArray());
			a.send(11074, refine.b(0));
			a.await(11075);
			StandInCorpsCombatJobsTest.forward(a, JobBench.request(11020, new JobBench.Job() {
				public void run() {
					Navigator.showItemDetail(sword.owner);
				}
			}));
			assertEquals("青铜剑+1", PacketDecoder.readClassFile(a.await(11021)).name);
		} finally {
			a.close();
		}
	}

	/** job 56: 重击's page (13072 -> 13073, read by SkillTreeScreen) says 需要等级 1 with no stray "1" line above it, and no 引导时间
	 * (the top level was sent there) */
	@Test
	public void skillPageHasNoStrayLine() throws Exception {
		Link a = new Link("ika");
		try {
			a.send(13072, new WireServer.Out().i(1101));
			SkillTreeScreen skills = new SkillTreeScreen();
			skills.onPacket(a.await(13073));
			RichTextView page = UiHelper.buildSkillTooltip((ItemConfig) LayoutFixJobsTest.field(skills, SkillTreeScreen.class, "selectedItem"),
					null, 180, 220);
			assertFalse(page.texts.contains("<color=56832|1>") || page.texts.toString().indexOf("引导") >= 0);
			assertEquals("<color=56832|需要等级 1>", page.texts.lastElement());
		} finally {
			a.close();
		}
	}

	/** buys one ware of the shop (9730: npc, ware, count); the item the bag gains */
	static ItemInfo2 buy(Link a, int template) throws Exception {
		a.send(9730, new WireServer.Out().i(0).i(0).i(template).i(6 << 24).s(1));
		return added(a);
	}

	static ItemInfo2 added(Link a) throws Exception {
		PacketReader got = a.await(9476);
		got.setPosition((short) 6);
		return PacketDecoder.readSpriteEntry(got);
	}

	/** the 装备评分 the bag's tooltip (mode 1) puts on the item's tip (11018 -> 11019) */
	static int tipScore(Link a, final ItemInfo2 item) throws Exception {
		StandInCorpsCombatJobsTest.forward(a, JobBench.request(11018, new JobBench.Job() {
			public void run() {
				Navigator.requestItemInfo(item.owner);
			}
		}));
		ItemTooltip tip = new ItemTooltip(null);
		tip.show(JobBench.screen(), item, (byte) 1, 10, 10, null);
		ClassInfo entry = PacketDecoder.readCompactClass(a.await(11019));
		tip.addEntry(entry);
		return entry.valueA;
	}
}
