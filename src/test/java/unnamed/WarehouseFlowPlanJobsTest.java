package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

import com.evrabex.king.Control.GMIDlet;
import com.evrabex.king.Control.MapScene;

/** The warehouse's stack counts and keypad, the flow panel's 自定义. */
public class WarehouseFlowPlanJobsTest extends OnTheMap {

	static ItemInfo2 held(int id, int many) {
		ItemInfo2 item = new ItemInfo2();
		item.owner = new ObjectId(new byte[] { (byte) id, 0, 0, 0, 0, 0, 0, 0 });
		item.slot = (short) many; // how many are held (the int after the sockets, count, is the template)
		item.count = 13;
		item.setIconId((short) 1);
		return item;
	}

	/** a finger put down at one point and lifted at another */
	static JobBench.Job drag(final StateBehavior screen, final int x, final int y, final int toX, final int toY) {
		return new JobBench.Job() {
			public void run() {
				PointerState p = new PointerState();
				p.startPos[0] = p.currentPos[0] = p.holdPos[0] = (short) x;
				p.startPos[1] = p.currentPos[1] = p.holdPos[1] = (short) y;
				p.pressed = true;
				screen.onPointer(p);
				p.pressed = false;
				p.moved = p.tapped = true;
				p.currentPos[0] = (short) toX;
				p.currentPos[1] = (short) toY;
				screen.onPointer(p);
			}
		};
	}

	static int amount(PacketReader deposit) {
		deposit.readInt();
		deposit.readInt();
		deposit.readShort();
		deposit.readInt();
		deposit.readInt();
		return deposit.readInt();
	}

	/** job 39: a stack of 2 dragged into the warehouse asks 请输入存入数量, capped at 2 (5 typed), and 确定 deposits 2 (10498); the screen
	 * then takes a drag again: a single item goes in at once, 1 of it */
	@Test
	public void stackAsksForItsCountThenASingleGoesInAtOnce() throws Exception {
		SlotGroup[] bags = GameContext.getInstance().getBagSlots();
		SlotGroup bag = new SlotGroup((byte) 24, (byte) 0, true);
		bag.setSlot(0, held(0x51, 2));
		bag.setSlot(1, held(0x52, 1));
		GameContext.getInstance().setBagSlots(new SlotGroup[] { bag });
		final WarehouseScreen[] screen = new WarehouseScreen[1];
		JobBench.request(10496, new JobBench.Job() {
			public void run() {
				screen[0] = new WarehouseScreen(scene, NpcServicesTest.NPC);
			}
		});
		try {
			screen[0].onPacket(JobBench.reply(10497, 0, new WireServer.Out().b(0).b(1).b(1).b(0).i(0))); // one empty warehouse
			screen[0].paint(JobBench.screen()); // the warehouse's cells from 10,44, the bag's from 278,44
			assertEquals(0, JobBench.sent(drag(screen[0], 290, 56, 22, 56)).size());
			screen[0].tick(); // the keypad
			screen[0].onKey(10);
			assertEquals(2, amount(JobBench.request(10498, new JobBench.Job() {
				public void run() {
					screen[0].onKey(5);
				}
			})));
			screen[0].tick();
			assertEquals(1, amount(JobBench.request(10498, drag(screen[0], 315, 56, 22, 56))));
		} finally {
			GameContext.getInstance().setBagSlots(bags);
			MapScene.hideMessage();
		}
	}

	/** settings (J): 流量方案 → 自定义 (the ring's last entry) makes the plan 自定义, keeping the four choices and the display quality */
	@Test
	public void customFlowPlanKeepsTheChoicesAndTheDisplayQuality() throws Exception {
		if (SceneController.getInstance() == null) {
			new GMIDlet(); // the game loop the panel's paint asks
		}
		MapRenderer layout = new MapRenderer("mf", "123.mf");
		StatValues view = new StatValues();
		SyncSettingPanel flow = new SyncSettingPanel(scene, new ScrollableMenu(new String[] { "显示", "流量", "功能" }), layout, view,
				new HitRegionMap(layout, view, 6, 0, 0));
		StateFlags.setLevel((byte) 1);
		ShopPacket.applyFlowPlan((byte) 3);
		flow.paint(JobBench.screen());
		Field x = SyncSettingPanel.class.getDeclaredField("originX"), y = SyncSettingPanel.class.getDeclaredField("originY"),
				menu = SyncSettingPanel.class.getDeclaredField("popup"), ring = ChoiceList.class.getDeclaredField("list"),
				at = RadialMenu.class.getDeclaredField("itemPositions");
		x.setAccessible(true);
		y.setAccessible(true);
		menu.setAccessible(true);
		ring.setAccessible(true);
		at.setAccessible(true);
		int rowX = x.getInt(flow) + 20, rowY = y.getInt(flow) + 2;
		JobBench.tap(flow, rowX, rowY).run();
		JobBench.tap(flow, rowX, rowY).run(); // the plans' ring
		flow.paint(JobBench.screen());
		short[] entries = (short[]) at.get(ring.get(menu.get(flow)));
		JobBench.tap(flow, entries[8], entries[9]).run();
		assertEquals(4, ShopPacket.flowIndex);
		assertEquals(ShopPacket.flowTable[0][3], ShopPacket.getRangeChoice());
		assertEquals(1, StateFlags.level);
	}
}
