package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/** Joining a corps at the corps NPC (job 66). */
public class CorpsJoinJobsTest extends OnTheMap {
	static final ObjectId NPC = new ObjectId(new byte[] { 5, 0, 0, 0, 0, 0, 0, 0 });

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

	/** job 66: the leader (title 0) is offered 解散军团 at the corps NPC, and its confirmation dissolves (14338: npc, corps);
	 * a plain member is offered 查看详情 and 退出 only, and once told the corps is gone (14360) 建立军团 / 加入军团 (14366) */
	@Test
	public void onlyTheLeaderDissolvesTheCorps() throws Exception {
		LegionInfo legion = GameContext.getInstance().legion;
		legion.id = new ObjectId(new byte[] { 0, 0, 0, 0, 0, 0, 0, 9 });
		legion.position = 4;
		legion.permissions = 0;
		CorpsScreen corps = new CorpsScreen(scene, NPC);
		corps.onPacket(JobBench.reply(14341, 0, new WireServer.Out().str("军团官")));
		corps.tick();
		assertEquals(2, ((Object[]) field(corps, "menuItems")).length);
		legion.position = 0;
		legion.permissions = -1;
		final CorpsScreen leader = new CorpsScreen(scene, NPC);
		leader.onPacket(JobBench.reply(14341, 0, new WireServer.Out().str("军团官")));
		leader.tick();
		leader.onKey(2);
		leader.onKey(5);
		final StateBehavior dialog = (StateBehavior) scene.dialogQueue.panels.lastElement();
		PacketReader sent = JobBench.request(14338, new JobBench.Job() {
			public void run() {
				dialog.onKey(5);
			}
		});
		sent.setPosition((short) 15);
		assertEquals(9, sent.readByte());
		scene.dialogQueue.closeAll();
		JobBench.control().onPacket(JobBench.reply(14360, 0, new WireServer.Out()));
		final CorpsScreen member = new CorpsScreen(scene, NPC);
		member.onPacket(JobBench.reply(14341, 0, new WireServer.Out().str("军团官")));
		member.tick();
		member.onKey(2);
		JobBench.request(14366, new JobBench.Job() {
			public void run() {
				member.onKey(5);
			}
		});
		legion.id = null;
	}

	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
