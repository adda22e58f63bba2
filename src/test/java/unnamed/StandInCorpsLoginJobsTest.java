package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.StandInWorldJobsTest.Link;

/** The corps answers as the stand-in (kingserver.Main, in this JVM) gives them, read by the client's own code: the corps told on
 * entering the world, the nation's corps only, 军团建设 without territory, the member's 累计贡献值; one corps, founded by the leader's link. */
public class StandInCorpsLoginJobsTest extends OnTheMap {
	static Link lead;
	static ObjectId corps;

	@BeforeClass
	public static void corps() throws Exception {
		StandInWorldJobsTest.server();
		lead = new Link("hlead");
		corps = PacketDecoder.readBlock8(StandInCorpsCombatJobsTest.found(lead, "hcorps"));
	}

	/** job 67: a leader logging in again hears its corps (14371), which the corps panel and the 军团官 read */
	@Test
	public void aRoleLoggingInAgainKnowsItsCorps() throws Exception {
		GameContext.getInstance().legion.id = null;
		GameContext.getInstance().legion.name = null;
		lead.send(8200, null);
		lead.await(8201);
		enter(lead, "hlead");
		JobBench.control().onPacket(lead.await(14371));
		assertEquals("hcorps", GameContext.getInstance().legion.name);
		assertEquals(true, GameContext.getInstance().hasLegion());
	}

	/** job 66: a hero of another nation lists none of this nation's corps, and its application gets 14343 st 5 (不得加入其它国家军团) */
	@Test
	public void anotherNationsCorpsIsNeitherListedNorJoined() throws Exception {
		Link far = new Link("hfar");
		try {
			far.send(8200, null);
			far.await(8201);
			far.send(8192, new WireServer.Out().i(1).str("hfar").str("hfar2").b(1).b(0).b(0));   // a role of nation 1
			far.await(8193);
			enter(far, "hfar");
			StandInCorpsCombatJobsTest.forward(far, JobBench.request(14366, new JobBench.Job() {
				public void run() {
					Navigator.requestCorpsList(StandInCorpsCombatJobsTest.OFFICER, (short) 0, (byte) 10);
				}
			}));
			assertEquals(0, far.await(14339).readShort());     // CountryListPanel's total: 本国暂无军团
			StandInCorpsCombatJobsTest.forward(far, JobBench.request(14342, new JobBench.Job() {
				public void run() {
					NetSender.applyCorps(StandInCorpsCombatJobsTest.OFFICER, corps);
				}
			}));
			assertEquals(5, far.await(14343).getStatus());
		} finally {
			far.close();
		}
	}

	/** jobs 67, 68: 军团建设 of a corps holding no territory gets its buildings (level 0), which UpgradePanel draws (it drew null) */
	@Test
	public void buildingsWithoutTerritoryAreDrawable() throws Exception {
		final UpgradePanel[] panel = new UpgradePanel[1];
		JobBench.request(14448, new JobBench.Job() {            // its request has no payload
			public void run() {
				panel[0] = new UpgradePanel(scene);
			}
		});
		lead.send(14448, null);
		panel[0].onPacket(lead.await(14449));
		Field records = UpgradePanel.class.getDeclaredField("records");
		records.setAccessible(true);
		assertEquals(7, ((Object[]) records.get(panel[0])).length);
	}

	/** The 个人 tab's 累计贡献值 is what the member earned (100 gold: 10), not the corps' (with the leader's 200: 30) */
	@Test
	public void theMembersTotalIsItsOwn() throws Exception {
		Link member = new Link("hmemb");
		try {
			lead.send(14406, new WireServer.Out().i(200).i(0).i(0));
			lead.await(14407);
			StandInCorpsCombatJobsTest.forward(member, JobBench.request(14342, new JobBench.Job() {
				public void run() {
					NetSender.applyCorps(StandInCorpsCombatJobsTest.OFFICER, corps);
				}
			}));
			member.await(14343);
			lead.send(14369, new WireServer.Out().i(member.id).str("hmemb").b(1));
			lead.await(14370);
			member.send(14406, new WireServer.Out().i(100).i(0).i(0));
			member.await(14407);
			GuildPanel personal = new GuildPanel(new MapRenderer("mf", "121.mf"), 2);
			member.send(14400, null);
			personal.onPacket(member.await(14401));
			Field total = GuildPanel.class.getDeclaredField("totalContribution");
			total.setAccessible(true);
			assertEquals(10, total.getInt(personal));
		} finally {
			member.close();
		}
	}

	/** enters the world again on the link as the client does: a token for the server (4102), then 8198 */
	static void enter(Link l, String account) throws Exception {
		l.send(4102, new WireServer.Out().str(account).i(1).i(1));
		PacketReader server = l.await(4103);
		server.readString();
		server.readInt();
		server.readString();
		server.readShort();
		l.send(8198, new WireServer.Out().str(account).str(server.readString()).i(1));
		l.await(-28671);
	}
}
