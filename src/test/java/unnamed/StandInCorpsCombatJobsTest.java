package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.StandInWorldJobsTest.Link;

/** The corps, team and kill answers as the stand-in (kingserver.Main, in this JVM) gives them, read by the client's own screens;
 * one corps, founded with a name of 12 letters by the leader's link. */
public class StandInCorpsCombatJobsTest extends OnTheMap {
	static final ObjectId OFFICER = new ObjectId(new byte[] { 6, 0, 0, 0, 0, 0, 0, 0 });   // 军团官
	static Link lead;
	static PacketReader founded;

	@BeforeClass
	public static void corps() throws Exception {
		StandInWorldJobsTest.server();
		lead = new Link("clead");
		founded = found(lead, "abcdefghijkl");
	}

	/** job 66: a name the form takes (12 letters) founds the corps: CorpsScreen says 军团建立成功 and keeps its leader */
	@Test
	public void aTwelveLetterNameFoundsTheCorps() throws Exception {
		final CorpsScreen[] corps = new CorpsScreen[1];
		forward(lead, JobBench.request(14340, new JobBench.Job() {
			public void run() {
				corps[0] = new CorpsScreen(scene, OFFICER);
			}
		}));
		corps[0].onPacket(lead.await(14341));
		corps[0].onPacket(founded);
		assertEquals("clead", GameContext.getInstance().legion.leaderName);
	}

	/** job 67: the 成员 tab's 贡献 column is what the member gave (100 gold: 10 points) */
	@Test
	public void membersShowTheirContribution() throws Exception {
		lead.send(14406, new WireServer.Out().i(100).i(0).i(0));
		lead.await(14407);
		final MemberListScreen[] members = new MemberListScreen[1];
		forward(lead, JobBench.request(14346, new JobBench.Job() {
			public void run() {
				members[0] = new MemberListScreen(new MapRenderer("mf", "121.mf"), 3);
				members[0].reload();
			}
		}));
		members[0].onPacket(lead.await(14347));
		Field table = MemberListScreen.class.getDeclaredField("table");
		table.setAccessible(true);
		assertEquals(10, ((TableData) table.get(members[0])).counts[0]);
	}

	/** job 68: a corps attacking a held territory, holding none, gets 据点传送's list; its 宣战据点 takes it to that base (14465 st 0) */
	@Test
	public void anAttackingCorpsGoesToTheBaseItAttacks() throws Exception {
		Link foe = new Link("cfoe");
		try {
			found(foe, "foes");
			foe.send(14458, new WireServer.Out().i(1));       // empty: held at once
			foe.await(14459);
			lead.send(14458, new WireServer.Out().i(1));
			assertEquals(0, lead.await(14459).getStatus());
			final TeleportScreen[] screen = new TeleportScreen[1];
			forward(lead, JobBench.request(14456, new JobBench.Job() {
				public void run() {
					screen[0] = new TeleportScreen(ServerDataJobsTest.NOBODY, "据点传送");
				}
			}));
			screen[0].onPacket(lead.await(14457));
			forward(lead, JobBench.request(14464, new JobBench.Job() {
				public void run() {
					screen[0].onKey(5);                        // the top row: 宣战据点
				}
			}));
			assertEquals(0, lead.await(14465).getStatus());
		} finally {
			com.evrabex.king.Control.MapScene.hideMessage();
			foe.close();
		}
	}

	/** job 62: the team roster (9232) has each member's map after its name (the row: name, map, level) */
	@Test
	public void teamRowsShowTheMembersMap() throws Exception {
		Link a = new Link("cta"), b = new Link("ctb");
		try {
			a.send(9216, new WireServer.Out().i(b.id));
			a.await(9217);
			b.send(8976, new WireServer.Out().b(1).b(0).i(a.id));
			JobBench.control().onPacket(a.await(9232));
			assertEquals("新手村", GameContext.getInstance().getTeam().findMember(b.id).getName());
		} finally {
			GameContext.getInstance().setTeam(null);
			a.close();
			b.close();
		}
	}

	/** job 27: in kill mode the killer of a hero of its own nation gets 罪恶值 (13583), which the P tab reads */
	@Test
	public void killingTheOwnNationRaisesTheSin() throws Exception {
		Link a = new Link("cka"), b = new Link("ckb");
		try {
			a.send(15872, new WireServer.Out().b(1));
			a.await(15873);
			for (int k = 0; k < 10; k++)                       // the plain attack on B (kind 3), more than it takes
				a.send(-28414, new WireServer.Out().i(b.id).i(3 << 24).i(250));
			JobBench.control().onPacket(a.await(13583));
			assertEquals(1, GameContext.getInstance().getSinValue());
		} finally {
			a.close();
			b.close();
		}
	}

	/** founds a corps by the client's own request (14336) sent on the link */
	static PacketReader found(Link l, final String name) throws Exception {
		forward(l, JobBench.request(14336, new JobBench.Job() {
			public void run() {
				NetSender.sendCorpsName(OFFICER, name);
			}
		}));
		return l.await(14337);
	}

	static void forward(Link l, PacketReader sent) throws Exception {
		WireServer.Out o = new WireServer.Out();
		o.write(sent.data, 0, sent.data.length);
		l.send(sent.getMsgType(), o);
	}
}
