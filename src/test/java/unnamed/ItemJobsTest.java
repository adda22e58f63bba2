package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;


/** Section E: the item services opened from the bag, as their screens ask and read the server. */
public class ItemJobsTest extends OnTheMap {
	static final ObjectId SWORD = new ObjectId(new byte[] { 0x31, 0, 0, 0, 0, 0, 0, 0 });

	/** job 44: 净化 asks first; confirmed it asks the cost (9490, item), and the server's priced offer, confirmed, purifies (9492: item,
	 * the server's target, the offer's kind) */
	@Test
	public void purifyAsksThePriceThenPurifies() throws Exception {
		final PurifyPanel purify = new PurifyPanel(scene, SWORD);
		assertEquals(0x31, JobBench.request(9490, confirm()).readInt());
		// 9491 st 1: pay in crystal, item 0x31, target 0x32
		purify.onPacket(JobBench.reply(9491, 1, new WireServer.Out().i(0x31).i(0).i(0x32).i(0).str("净化需要10水晶币，是否净化？")));
		PacketReader done = JobBench.request(9492, confirm());
		assertEquals(0x31, done.readInt());
		done.readInt();
		assertEquals(0x32, done.readInt());
		done.readInt();
		assertEquals(1, done.readByte());
		purify.onPacket(JobBench.reply(9493, 0, new WireServer.Out()));
		assertEquals("净化成功！", JobBench.message());
		assertTrue(purify.finished);
		scene.dialogQueue.panels.removeAllElements();
	}

	/** FIRE on the dialog on top */
	static JobBench.Job confirm() {
		return new JobBench.Job() {
			public void run() {
				((StateBehavior) scene.dialogQueue.panels.lastElement()).onKey(-21);
			}
		};
	}
}
