package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/** Joining a corps at the corps NPC (job 66). */
public class CorpsJoinJobsTest extends OnTheMap {
	static final GameContext2 NPC = new GameContext2(new byte[] { 5, 0, 0, 0, 0, 0, 0, 0 });

	/** the corps card (14375) lies over the list's pager: its 申请加入 applies to the corps (14342: npc, corps) */
	@Test
	public void applyOnTheCorpsCardApplies() throws Exception {
		GameContext.getInstance().legion.id = null;
		final CorpsScreen corps = new CorpsScreen(scene, NPC);
		corps.onPacket(JobBench.reply(14339, 0, new WireServer.Out().s(1).b(1).b(9).b(0).s(0).i(0).str("Wolves").s(1).b(1)));
		corps.tick();
		corps.onPacket(JobBench.reply(14375, 0, new WireServer.Out().b(9).b(0).s(0).i(0).str("Wolves").s(1).s(1).s(20).str("")));
		corps.paint(JobBench.screen());
		Field f = ClanPanel.class.getDeclaredField("joinButton");
		f.setAccessible(true);
		ImageButton apply = (ImageButton) f.get(((ApplyScreen) field(corps, "corpsInfoView")).applyMenu);
		PacketReader sent = JobBench.request(14342, JobBench.tap(corps, apply.getPosX() + 2, apply.getPosY() + 2));
		sent.setPosition((short) 8);
		assertEquals(9, sent.readByte());
	}

	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
