package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.StandInWorldJobsTest.Link;

/** The stand-in's answers (kingserver.Main, in this JVM) read by the client's own code: a task's reward choice and its hand-in,
 * 攻击 on a player one may not attack (17164), a team invitation to one's own member. */
public class StandInRewardSelectJobsTest extends OnTheMap {

	@BeforeClass
	public static void standIn() throws Exception {
		StandInWorldJobsTest.server();
	}

	/** job 36: 备好伤药 offers 青铜剑 or 布衣 to choose, the 小还魂丹 it wants as its goal; handed in with 布衣 chosen, 布衣 is given */
	@Test
	public void theChosenRewardIsGiven() throws Exception {
		Link a = new Link("qa");
		try {
			a.send(9994, new WireServer.Out().i(202));
			final ItemData q = UiHelper.readQuest(a.await(9993));
			assertEquals("交给村长小还魂丹 1 个 青铜剑 布衣", q.iconPath + " " + q.materials[0].label + " " + q.materials[1].label);
			a.send(9986, new WireServer.Out().i(202));
			a.await(9987);
			a.send(9730, new WireServer.Out().i(0).i(0).i(1).i(6 << 24).s(1));   // one 小还魂丹 (ware 1)
			a.await(9476);
			StandInCorpsCombatJobsTest.forward(a, JobBench.request(9990, new JobBench.Job() {
				public void run() {
					NetSender.submitTask(202, null, q.materials[1].owner);
				}
			}));
			a.await(9476);                                                       // the potion taken
			PacketReader given = a.await(9476);
			given.setPosition((short) 6);
			assertEquals("布衣", PacketDecoder.readSpriteEntry(given).label);
			assertEquals(0, a.await(9991).getStatus());
		} finally {
			a.close();
		}
	}

	/** job 27: 攻击 on a player of 新手村 (17164) is refused and its notice takes 请等待 down; on one in 城外 (城外狼穴's map) it opens
	 *  CopyScreen for 城外狼穴, which asks for that instance (17161, id 1) */
	@Test
	public void attackOnAPlayerOpensHisInstance() throws Exception {
		Link a = new Link("pa"), b = new Link("pb");
		try {
			a.send(17164, new WireServer.Out().i(b.id));
			scene.showWaiting();
			scene.onPacket(a.await(17165));
			JobBench.control().onPacket(a.await(23820));
			assertEquals("无法攻击该玩家", JobBench.message());
			b.send(20486, new WireServer.Out().b(0).i(0).b(0).i(2));             // b goes to 城外
			b.await(20487);
			a.send(17164, new WireServer.Out().i(b.id));
			final PacketReader answer = a.await(17165);
			PacketReader asked = JobBench.request(17161, new JobBench.Job() {
				public void run() {
					scene.onPacket(answer);
				}
			});
			assertEquals(1, asked.readInt());
		} finally {
			com.evrabex.king.Control.MapScene.hideMessage();
			a.close();
			b.close();
		}
	}

	/** job 62: inviting one's own team member again says 已在同一队伍中 (it said 正在等待对方确认) */
	@Test
	public void invitingOnesMemberSaysSo() throws Exception {
		Link a = new Link("ia"), b = new Link("ib");
		try {
			a.send(9216, new WireServer.Out().i(b.id));
			a.await(9217);
			b.send(8976, new WireServer.Out().b(1).b(0).i(a.id));
			a.await(9232);
			a.send(9216, new WireServer.Out().i(b.id));
			JobBench.control().onPacket(a.await(9217));
			assertEquals("已在同一队伍中", JobBench.message());
		} finally {
			GameContext.getInstance().setTeam(null);
			a.close();
			b.close();
		}
	}
}
