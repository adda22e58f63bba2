package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Trade and item jobs as they were played: what the player's action sends. */
public class TradeCraftJobsTest extends OnTheMap {

	/** job 64: 取消 (InventoryPanel's action 4, as X and F2) in the trade the server opened (14612) sends the cancel (14604), so the
	 * partner's window closes too, and closes this one */
	@Test
	public void tradeCancelTellsTheServer() throws Exception {
		JobBench.request(14610, new JobBench.Job() {
			public void run() throws Exception {
				JobBench.control().onPacket(JobBench.reply(14612, 0, new WireServer.Out().str("小红")));
			}
		});
		final PlayerTradeScreen trade = (PlayerTradeScreen) scene.dialogQueue.panels.lastElement();
		try {
			JobBench.request(14604, new JobBench.Job() {
				public void run() {
					trade.onIndexChanged(4);
				}
			});
			assertTrue(trade.finished);
		} finally {
			scene.dialogQueue.closeAll();
		}
	}

	/** job 37 (items as the server sends them for jobs 45, 48: ItemInfo2.count is the template, 11 for 青铜剑): a single sword (stack 1)
	 * dragged onto the shop's wares is sold at once (9732: NPC, the sword, 1), without asking 请输入卖出数量 */
	@Test
	public void shopSellsASingleItemAtOnce() throws Exception {
		SlotGroup[] bags = GameContext.getInstance().getBagSlots();
		SlotGroup page = new SlotGroup((byte) 24, (byte) 0, true);
		ItemInfo2 sword = new ItemInfo2();
		sword.owner = new ObjectId(new byte[] { 0x31, 0, 0, 0, 0, 0, 0, 0 });
		sword.label = "青铜剑";
		sword.slot = 1;
		sword.count = 11;
		sword.tier = 1;
		sword.score = 100;
		sword.bits = 1 << 28;
		sword.setIconId((short) 1);
		page.setSlot(0, sword);
		GameContext.getInstance().setBagSlots(new SlotGroup[] { page });
		try {
			final ShopTradeScreen shop = new ShopTradeScreen(scene, ScreenFixJobsTest.NPC, 0);
			shop.onPacket(JobBench.reply(9729, 0, new WireServer.Out().b(1).b(1).str("杂货").b(0).b(0)));
			shop.paint(JobBench.screen());
			final short[] wares = (short[]) ScreenFixJobsTest.field(ScreenFixJobsTest.field(shop, "shopPanel"), "bounds");
			PacketReader sell = JobBench.request(9732, new JobBench.Job() {
				public void run() {
					PointerState drop = new PointerState();
					drop.holdPos[0] = (short) (wares[0] + 2);
					drop.holdPos[1] = (short) (wares[1] + 2);
					shop.onAction(drop, (byte) 2, 0x22);
				}
			});
			sell.readInt();
			sell.readInt();
			assertEquals(0x31, sell.readInt());
			sell.readInt();
			assertEquals(1, sell.readInt());
		} finally {
			GameContext.getInstance().setBagSlots(bags);
		}
	}
}
