package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Test;

/** Quick slots (jobs 56, 23): what the skill tree's 快捷 gets back shows on the action bar at once. */
public class AutoBattleSlotJobsTest extends OnTheMap {
	/** 13312 as the stand-in answers 快捷 (13074): a skill (type 0) on slot 2, as 8449 carries one; the world's handler puts it on the
	 * slot the action bar draws */
	@Test
	public void skillSetOnAQuickSlotShowsAtOnce() throws Exception {
		WireServer.Out slot = new WireServer.Out().b(0).b(2).b(1).i(101).b(0).str("重击").s(1).b(1).b(1).b(0).b(0).b(0).b(0);
		for (int k = 0; k < 10; k++) {
			slot.s(k == 0 ? 101 : 0);
		}
		slot.s(64).i(5).i(0).s(0).s(0).b(0);
		GameContext.getInstance().setShortcut(2, null);
		JobBench.control().onPacket(JobBench.reply(13312, 0, slot));
		Widget3 shown = GameContext.getInstance().getShortcut(2);
		assertTrue("the skill is on slot 2", shown instanceof SkillSlot);
		assertEquals(101, shown.zOrder);
		ActionBar.getInstance().drawBar(JobBench.screen());
	}

	@AfterClass
	public static void leaveTheWorld() throws Exception {
		GameContext.getInstance().setShortcut(2, null);
		JobBench.leaveTheWorld();
	}
}
