package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;


/** Section D: the services an NPC's menu opens, as their screens ask and read the server. */
public class NpcServicesTest extends OnTheMap {
	/** NPC object 5 */
	static final ObjectId NPC = new ObjectId(new byte[] { 5, 0, 0, 0, 0, 0, 0, 0 });

	/** job 41: the mailbox asks for its settings (18432) and first page (18436); FIRE, 详细 on a listed mail asks for that mail (18438) */
	@Test
	public void mailboxListsTheMailAndOpensTheChosenOne() throws Exception {
		final MailboxPanel[] box = new MailboxPanel[1];
		Vector open = JobBench.sent(new JobBench.Job() {
			public void run() {
				box[0] = new MailboxPanel(scene, NPC);
			}
		});
		assertEquals(2, open.size());
		assertEquals(18432, ((PacketReader) open.elementAt(0)).getMsgType());
		PacketReader list = (PacketReader) open.elementAt(1);
		assertEquals(18436, list.getMsgType());
		assertEquals(5, list.readInt());
		// 18437: tab 0, one unread mail (object 0x66) from 系统, 0 gold, 欢迎
		box[0].onPacket(JobBench.reply(18437, 0, new WireServer.Out().s(0).s(0).s(1).i(0x66).i(0).b(0).b(0).i(0).str("欢迎").i(0).b(0)));
		box[0].onKey(2);
		box[0].onKey(5);
		PacketReader detail = JobBench.request(18438, new JobBench.Job() {
			public void run() {
				box[0].onKey(5);
			}
		});
		assertEquals(5, detail.readInt());
		detail.readInt();
		assertEquals(0x66, detail.readInt());
	}
}
