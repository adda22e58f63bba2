package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.Test;

/** Repair (job 38) as played: the gold a repair costs shows in the smith's bag view. */
public class RepairGemPlayTest extends OnTheMap {
	@AfterClass
	public static void leaveTheWorld() throws Exception {
		JobBench.leaveTheWorld();
	}

	/** the repair screen's bag shows the hero's gold (not its level), and follows a 13580 payment (kind 4: -112, now 788) */
	@Test
	public void repairScreenShowsTheGoldLeftAfterPaying() throws Exception {
		WireServer.Out parts = new WireServer.Out().b(14);
		for (int k = 0; k < 14; k++) {
			parts.b(k + 1).b(k).str("部位" + k);
		}
		scene.onPacket(JobBench.reply(10245, 0, parts));
		RepairTradeScreen repair = new RepairTradeScreen(scene, ScreenFixJobsTest.NPC);
		JobBench.control().onPacket(JobBench.reply(13580, 0, new WireServer.Out().b(4).i(-112).i(788)));
		EquipScreen bag = (EquipScreen) ScreenFixJobsTest.field(repair, "bagView");
		assertEquals(788, bag.getBagPanel().getLevel());
	}
}
