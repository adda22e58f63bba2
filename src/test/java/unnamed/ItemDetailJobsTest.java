package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

import com.evrabex.king.Control.MapScene;

/** The item screens: 详细 asks for the page the screen's handler shows, through each screen's own code. */
public class ItemDetailJobsTest extends OnTheMap {

	/** job 38: at the smith, FIRE on a bag item puts up its menu, whose first entry, 详细, asks for the item's detail page (11020, the
	 * page RepairTradeScreen shows from 11021; it asked for the tooltip, 11018, and 请等待 stayed up) */
	@Test
	public void repairDetailAsksForTheDetailPage() throws Exception {
		SlotGroup[] bags = GameContext.getInstance().getBagSlots();
		ItemInfo2 potion = new ItemInfo2();
		potion.owner = new ObjectId(new byte[] { 0x21, 0, 0, 0, 0, 0, 0, 0 });
		SlotGroup bag = new SlotGroup((byte) 24, (byte) 0, true);
		bag.setSlot(0, potion);
		GameContext.getInstance().setBagSlots(new SlotGroup[] { bag });
		WireServer.Out worn = new WireServer.Out().b(14); // the 14 worn slots, as at log-in
		for (int part = 1; part <= 14; part++) {
			worn.b(part).b(1).str("部位");
		}
		scene.onPacket(JobBench.reply(10245, 0, worn));
		try {
			final RepairTradeScreen repair = new RepairTradeScreen(scene, ScreenFixJobsTest.NPC);
			PacketReader out = JobBench.request(11020, new JobBench.Job() {
				public void run() {
					repair.onKey(5);
					repair.tick(); // the next frame puts up the item's menu: 详细, 丢弃
					repair.onKey(5);
				}
			});
			assertEquals(0x21, out.readInt());
		} finally {
			GameContext.getInstance().setBagSlots(bags);
			MapScene.hideMessage();
		}
	}

	/** job 41: in an open mail, the attachment's page (key up from the letter), FIRE and its second entry, 详情, ask for the attachment's
	 * detail page (11032: mail, item; the page MailboxPanel shows from 11033; it asked for the tooltip, 11030, and 请等待 stayed up) */
	@Test
	public void mailAttachmentDetailAsksForTheDetailPage() throws Exception {
		final MailboxPanel[] box = { BagMailAuctionJobsTest.mailbox() };
		WireServer.Out mail = new WireServer.Out().i(0x66).i(0).b(0).b(0).str("Hi").i(1002).str("Sender").str("text").s(1);
		box[0].onPacket(JobBench.reply(18439, 0, AuditJobsTest.item(mail, 0x41, "布衣", 1).i(0).i(0).b(0)));
		box[0].tick();
		box[0].onKey(0); // the attachment's page
		box[0].onKey(5);
		box[0].tick(); // the menu: 提取, 详情, ...
		Field menu = MailboxPanel.class.getDeclaredField("actionMenu"), ring = ChoiceList.class.getDeclaredField("list"),
				at = RadialMenu.class.getDeclaredField("selectedIndex");
		menu.setAccessible(true);
		ring.setAccessible(true);
		at.setAccessible(true);
		at.setInt(ring.get(menu.get(box[0])), 1);
		try {
			PacketReader out = JobBench.request(11032, new JobBench.Job() {
				public void run() {
					box[0].onKey(5);
				}
			});
			assertEquals(0x66, out.readInt());
			out.readInt();
			assertEquals(0x41, out.readInt());
		} finally {
			MapScene.hideMessage();
		}
	}
}
