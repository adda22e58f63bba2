package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.evrabex.king.Control.MapScene;

/** The bag, warehouse, mail and auction jobs as they were played: what the player asks for, through each screen's own code. */
public class BagMailAuctionJobsTest extends OnTheMap {

	/** the bag's first item, picked with FIRE twice (the item menu, then its first entry); the request it sends */
	static PacketReader firstEntryOf(ItemInfo2 item, int msgType) throws Exception {
		SlotGroup[] bags = GameContext.getInstance().getBagSlots();
		SlotGroup bag = new SlotGroup((byte) 8, (byte) 0, true);
		bag.setSlot(0, item);
		GameContext.getInstance().setBagSlots(new SlotGroup[] { bag });
		WireServer.Out worn = new WireServer.Out().b(14); // the 14 worn slots, as at log-in
		for (int part = 1; part <= 14; part++) {
			worn.b(part).b(1).str("部位");
		}
		scene.onPacket(JobBench.reply(10245, 0, worn));
		try {
			final EquipBagScreen screen = new EquipBagScreen();
			return JobBench.request(msgType, new JobBench.Job() {
				public void run() {
					screen.onKey(5);
					screen.tick(); // the next frame opens the item menu
					screen.onKey(5);
				}
			});
		} finally {
			GameContext.getInstance().setBagSlots(bags);
			MapScene.hideMessage();
		}
	}

	/** job 43: 详情 (a potion's first entry) asks for the item's detail page (11020, the page 11021 shows), 比较 (a sword's first entry)
	 * for the comparison with what is worn (11016, the table GameControl shows from 11017) */
	@Test
	public void detailsAskForThePageAndCompareForTheTable() throws Exception {
		ItemInfo2 potion = new ItemInfo2();
		potion.owner = new ObjectId(new byte[] { 0x21, 0, 0, 0, 0, 0, 0, 0 });
		assertEquals(0x21, firstEntryOf(potion, 11020).readInt());
		ItemInfo2 sword = new ItemInfo2();
		sword.owner = new ObjectId(new byte[] { 0x31, 0, 0, 0, 0, 0, 0, 0 });
		sword.flag = 1;
		PacketReader compare = firstEntryOf(sword, 11016);
		compare.readInt();
		assertEquals(0x31, compare.readInt());
	}

	/** job 43: on an empty worn slot (LEFT from the bag's first cell) FIRE puts up 着装 / 快捷; a tap on 快捷 leaves the bag as it is */
	@Test
	public void quickSlotOnAnEmptyWornSlotLeavesTheBag() throws Exception {
		WireServer.Out worn = new WireServer.Out().b(14); // the 14 worn slots, as at log-in, none worn
		for (int part = 1; part <= 14; part++) {
			worn.b(part).b(1).str("部位");
		}
		scene.onPacket(JobBench.reply(10245, 0, worn));
		SlotGroup[] bags = GameContext.getInstance().getBagSlots();
		GameContext.getInstance().setBagSlots(new SlotGroup[] { new SlotGroup((byte) 8, (byte) 0, true) });
		EquipBagScreen screen = new EquipBagScreen();
		try {
			screen.onKey(1);
			screen.onKey(5);
			screen.tick();
			screen.paint(JobBench.screen()); // the ring lays its entries out
			Field menu = EquipBagScreen.class.getDeclaredField("itemMenu"), ring = ChoiceList.class.getDeclaredField("list"),
					at = RadialMenu.class.getDeclaredField("itemPositions");
			menu.setAccessible(true);
			ring.setAccessible(true);
			at.setAccessible(true);
			assertEquals("快捷", ((ChoiceList) menu.get(screen)).items[1]);
			short[] entries = (short[]) at.get(ring.get(menu.get(screen)));
			assertEquals(0, JobBench.sent(JobBench.tap(screen, entries[2], entries[3])).size());
			assertEquals(0, scene.dialogQueue.panels.size());
		} finally {
			EquipScreen.resetState((byte) 0, (byte) 0);
			GameContext.getInstance().setBagSlots(bags);
			scene.dialogQueue.panels.removeAllElements();
			MapScene.hideMessage();
		}
	}

	/** job 39: in the warehouse (10497: one item in its first cell), FIRE puts up the item's ring menu; a tap on its first entry, 取出, takes
	 * the item out (10500: npc, page, cell, item) */
	@Test
	public void warehouseRingTakesTheItemOut() throws Exception {
		SlotGroup[] bags = GameContext.getInstance().getBagSlots();
		GameContext.getInstance().setBagSlots(new SlotGroup[] { new SlotGroup((byte) 24, (byte) 0, true) });
		final WarehouseScreen[] screen = new WarehouseScreen[1];
		JobBench.request(10496, new JobBench.Job() {
			public void run() {
				screen[0] = new WarehouseScreen(scene, NpcServicesTest.NPC);
			}
		});
		screen[0].onPacket(JobBench.reply(10497, 0, AuditJobsTest.item(new WireServer.Out().b(0).b(1).b(1).b(1).b(0), 0x41, "布衣", 1).i(0)));
		screen[0].onKey(5);
		screen[0].paint(JobBench.screen()); // the ring lays its entries out round the item
		Field menu = WarehouseScreen.class.getDeclaredField("actionMenu"), ring = ChoiceList.class.getDeclaredField("list"),
				at = RadialMenu.class.getDeclaredField("itemPositions");
		menu.setAccessible(true);
		ring.setAccessible(true);
		at.setAccessible(true);
		short[] entries = (short[]) at.get(ring.get(menu.get(screen[0])));
		PacketReader out = JobBench.request(10500, JobBench.tap(screen[0], entries[0], entries[1]));
		assertEquals(5, out.readInt());
		out.readInt();
		out.readShort();
		assertEquals(0x41, out.readInt());
		GameContext.getInstance().setBagSlots(bags);
		MapScene.hideMessage();
	}

	/** job 41: in an open mail (18439), a tap on 删除 (where the list's hidden 刷新邮箱 lies) asks 是否删除此邮件？; its 确定 deletes that
	 * mail (18442: npc, mail), not only asks for the list again */
	@Test
	public void openMailIsDeletedByItsButtonAndConfirm() throws Exception {
		final MailboxPanel[] box = { mailbox() };
		box[0].paint(JobBench.screen()); // lays out the list's place
		box[0].onPacket(JobBench.reply(18437, 0, new WireServer.Out().s(0).s(0).s(1).i(0x66).i(0).b(0).b(0).i(0).str("Hi - Sender").i(0).b(0)));
		box[0].onPacket(JobBench.reply(18439, 0, new WireServer.Out().i(0x66).i(0).b(0).b(0).str("Hi").i(1002).str("Sender").str("text").s(0)
				.i(0).i(0).b(0)));
		box[0].tick();
		box[0].paint(JobBench.screen());
		Image button = ImageBank.getButtonTextImage(false); // mf/105.mf mode 2: 删除 at 180,276
		try {
			assertEquals(0, JobBench.sent(JobBench.tap(box[0], 180 + button.getWidth() / 2, 276 + button.getHeight() / 2)).size());
			final StateBehavior ask = (StateBehavior) scene.dialogQueue.panels.lastElement();
			PacketReader deleted = JobBench.request(18442, new JobBench.Job() {
				public void run() {
					ask.onKey(5);
				}
			});
			assertEquals(5, deleted.readInt());
			deleted.readInt();
			assertEquals(0x66, deleted.readInt());
		} finally {
			scene.dialogQueue.panels.removeAllElements();
			MapScene.hideMessage();
		}
	}

	/** job 41: the list's mail, focused (key down) and opened (18439, an item attached), takes its attachment on key 7 (18440: npc, mail) */
	@Test
	public void openMailTakesItsAttachmentOnKey7() throws Exception {
		final MailboxPanel[] box = { mailbox() };
		box[0].paint(JobBench.screen()); // lays out the list's place
		box[0].onPacket(JobBench.reply(18437, 0, new WireServer.Out().s(0).s(0).s(1).i(0x66).i(0).b(0).b(0).i(0).str("Hi - Sender").i(0).b(1)));
		box[0].onKey(2); // from the tabs into the list
		WireServer.Out mail = new WireServer.Out().i(0x66).i(0).b(0).b(0).str("Hi").i(1002).str("Sender").str("text").s(1);
		box[0].onPacket(JobBench.reply(18439, 0, AuditJobsTest.item(mail, 0x41, "布衣", 1).i(0).i(0).b(0)));
		box[0].tick();
		try {
			PacketReader taken = JobBench.request(18440, new JobBench.Job() {
				public void run() {
					box[0].onKey(7);
				}
			});
			assertEquals(5, taken.readInt());
			taken.readInt();
			assertEquals(0x66, taken.readInt());
		} finally {
			MapScene.hideMessage();
		}
	}

	/** job 40: at 竞拍 (BidScreen), a tap on the bid opens its keypad; put away, a later tap on 出价 asks 是否出价100参拍 (it reopened
	 * the keypad) and 确定 bids (16390: type, npc, lot, 100) */
	@Test
	public void bidAfterTheKeypadIsSent() throws Exception {
		final AuctionPage[] page = new AuctionPage[1];
		JobBench.request(16396, new JobBench.Job() {
			public void run() {
				page[0] = new AuctionPage(scene, NpcServicesTest.NPC, (byte) 21);
			}
		});
		ItemDetail lot = new ItemDetail();
		lot.itemTemplate = new ObjectId(new byte[] { 9, 0, 0, 0, 1, 0, 0, 0 });
		lot.item = new ItemInfo2();
		lot.item.label = "青铜剑";
		lot.item.setIconId((short) 1);
		lot.name = "seller";
		lot.description = "";
		lot.duration = 100;
		lot.requiredLevel = 500;
		page[0].showConfirm(lot);
		page[0].paint(JobBench.screen());
		Field keypad = BidScreen.class.getDeclaredField("priceInput"), bid = AuctionPage.class.getDeclaredField("confirmPage");
		keypad.setAccessible(true);
		bid.setAccessible(true);
		JobBench.tap(page[0], 120, 210).run(); // mf/115.mf mode 5: the bid's cell at 80,200
		Image button = ImageBank.getButtonTextImage(false);
		try {
			((BidScreen) bid.get(page[0])).onAction(null, (byte) 2, 2); // the keypad's 取消
			JobBench.tap(page[0], 40 + button.getWidth() / 2, 270 + button.getHeight() / 2).run(); // 出价
			assertNull("no keypad", keypad.get(bid.get(page[0])));
			final StateBehavior ask = (StateBehavior) scene.dialogQueue.panels.lastElement();
			PacketReader sent = JobBench.request(16390, new JobBench.Job() {
				public void run() {
					ask.onKey(5);
				}
			});
			sent.readByte();
			sent.readInt();
			sent.readInt();
			assertEquals(9, sent.readInt());
			sent.readInt();
			assertEquals(100, sent.readInt());
		} finally {
			scene.dialogQueue.panels.removeAllElements();
			MapScene.hideMessage();
		}
	}

	/** the 邮箱 as the mail NPC opens it (its first list request held) */
	static MailboxPanel mailbox() throws Exception {
		final MailboxPanel[] box = new MailboxPanel[1];
		JobBench.sent(new JobBench.Job() {
			public void run() {
				box[0] = new MailboxPanel(scene, NpcServicesTest.NPC);
			}
		});
		return box[0];
	}
}
