package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.StandInWorldJobsTest.Link;

/** The stand-in's answers (kingserver.Main, in this JVM, heroes of nation 0 at level 20) read by the client's own code: the corps
 * ranking of a nation, an item's page, a task taken twice, 洗点, the travel screen's 城外. */
public class StandInPagesTasksJobsTest extends OnTheMap {

	@BeforeClass
	public static void standIn() throws Exception {
		StandInWorldJobsTest.server();
	}

	/** job 70: the corps ranking asked for 自由同盟 (12554 with nation 2) leaves out the corps of a 神圣帝国 leader, for 神圣帝国 (1) lists it */
	@Test
	public void corpsRankingListsTheNationAsked() throws Exception {
		Link a = new Link("ra");
		try {
			a.send(14336, new WireServer.Out().i(0).i(0).str("ra团"));
			assertEquals(0, a.await(14337).getStatus());
			for (int nation = 1; nation <= 2; nation++) {
				a.send(12554, new WireServer.Out().b(9).b(3).s(0).b(nation));
				PacketReader list = a.await(12555);
				list.readByte();
				RankPanel panel = RankPanel.fromStream(list, null, new Region((short) 0, (short) 0, (short) 300, (short) 200));
				assertEquals(2 - nation, panel.cells.length);
			}
		} finally {
			a.close();
		}
	}

	/** jobs 43, 33: an item's page (11021) reads the item's count as 数量, no cooldowns and, as its price, what the shop pays: the 3
	 * 小还魂丹 (price 10) of 村长's talk */
	@Test
	public void itemPageReadsTheCountAndPrice() throws Exception {
		Link a = new Link("ia");
		try {
			a.send(13826, new WireServer.Out().i(0).i(0).i(1).i(21));   // the talk's answer 给我些伤药
			PacketReader got = a.await(9476);
			got.setPosition((short) 6);
			WireServer.Out id = new WireServer.Out();
			id.write(PacketDecoder.readBlock8(got).toByteArray());
			a.send(11020, id);
			ClassInfo page = PacketDecoder.readClassFile(a.await(11021));
			assertEquals(3, page.category);
			assertEquals(0, page.rowA + page.rowB);
			assertEquals(5, page.rowC);
		} finally {
			a.close();
		}
	}

	/** jobs 36, 80: a task taken again while held (9986) is answered 这个任务已经在当前任务列表 (it read 当前任务数已满) */
	@Test
	public void aTaskHeldTakenAgainSaysSo() throws Exception {
		Link a = new Link("ta");
		try {
			a.send(9994, new WireServer.Out().i(201));
			TaskAcceptPanel offer = new TaskAcceptPanel(UiHelper.readQuest(a.await(9993)));
			a.send(9986, new WireServer.Out().i(201));
			assertEquals(0, a.await(9987).getStatus());
			a.send(9986, new WireServer.Out().i(201));
			offer.onPacket(a.await(9987));
			assertEquals("这个任务已经在当前任务列表", JobBench.message());
		} finally {
			a.close();
		}
	}

	/** job 36: on a task offer (备好伤药, its rewards links) the keys work: 1 (6) looks at the links, back (-21) leaves them, not the offer, and 2 (7) accepts (9986) */
	@Test
	public void anOfferTakesItsKeys() throws Exception {
		Link a = new Link("tk");
		try {
			a.send(9994, new WireServer.Out().i(202));
			final TaskAcceptPanel offer = new TaskAcceptPanel(UiHelper.readQuest(a.await(9993)));
			offer.paint(JobBench.screen());   // its text laid out, as the phone shows it
			offer.onKey(6);
			offer.onKey(-21);
			assertFalse(offer.finished);
			PacketReader accept = JobBench.request(9986, new JobBench.Job() {
				public void run() {
					offer.onKey(7);
				}
			});
			assertEquals(202, accept.readInt());
		} finally {
			a.close();
		}
	}

	/** job 56: 洗点 (13070) with nothing learned reads 没有技能可洗点; with 重击 learned it asks for 遗忘河之水, and once one is bought
	 * the reset takes it (9476) and is done */
	@Test
	public void skillResetNeedsASkillAndTheWater() throws Exception {
		Link a = new Link("sa");
		SkillTreeScreen skills = new SkillTreeScreen();
		try {
			a.send(13070, null);
			skills.onPacket(a.await(13071));
			assertEquals("没有技能可洗点", JobBench.message());
			a.send(13058, new WireServer.Out().i(1101));
			assertEquals(0, a.await(13059).getStatus());
			a.send(13070, null);
			skills.onPacket(a.await(13071));
			assertEquals("需要【遗忘河之水】才可重置技能", JobBench.message());
			a.send(9730, new WireServer.Out().i(0).i(0).i(8).i(6 << 24).s(1));
			a.await(9476);
			a.send(13070, null);
			a.await(9476);
			assertEquals(0, a.await(13071).getStatus());
		} finally {
			a.close();
		}
	}

	/** job 20: the travel screen's 城外 (15108: map 2) lists the NPCs standing there (15109), as 新手村's does */
	@Test
	public void travelListsTheNpcsOfCityOutside() throws Exception {
		Link a = new Link("ma");
		try {
			a.send(15108, new WireServer.Out().i(2));
			WorldMapView travel = new WorldMapView((short) 0, (short) 0);
			travel.initButtons(0, 0, 200, 200);   // its node list, as TravelScreen makes it
			travel.onPacket(a.await(15109));
			Field names = WorldMapView.class.getDeclaredField("pathNames");
			names.setAccessible(true);
			assertEquals("杂货商人", ((String[]) names.get(travel))[1]);
		} finally {
			a.close();
		}
	}
}
