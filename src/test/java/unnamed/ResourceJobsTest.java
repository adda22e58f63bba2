package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Widgets that size themselves or their hit boxes from the shipped images and layouts: each answers a tap where it is drawn. */
public class ResourceJobsTest extends OnTheMap {
	static final Graphics G = Image.createImage(480, 320).getGraphics();

	/** a tap (press, then release) at x, y */
	static PointerState[] tap(int x, int y) {
		PointerState down = new PointerState();
		down.onPress(x, y);
		PointerState up = new PointerState();
		up.onRelease(x, y);
		return new PointerState[] { down, up };
	}

	/** the bag's item menu: RadialMenu lays its items round the centre at 75 % of circularMenuBg's width, each tapped within menuIcon1 */
	@Test
	public void radialMenuAnswersATapOnItsLastItem() {
		String[] items = { "装备", "使用", "开启", "详情", "比较", "快捷", "丢弃", "镶嵌", "净化", "解绑", "鉴定", "升级" };
		final int[] chosen = { -1 };
		final ChoiceList menu = new ChoiceList();
		menu.setListener(new SelectListener() {
			public void onAction(PointerState p, byte action, int flags) {
				chosen[0] = (flags & 2) != 0 ? menu.selectedIndex : -2;
			}
		});
		menu.setItems(items);
		menu.paint(G);
		int last = items.length - 1, radius = 110 * 75 / 100;
		double a = (180 + last * 360 / items.length) * Math.PI / 180;
		PointerState[] t = tap((int) (radius * Math.cos(a)) + 240, (int) (radius * Math.sin(a)) + 160);
		menu.onPointer(t[0]);
		menu.onPointer(t[1]);
		assertEquals(last, chosen[0]);
	}

	/** a bag page (mf/102.mf, 8 x 3 cells of pt4): a tap on its last column picks that cell, as many columns as GameLoop sets */
	@Test
	public void itemGridLastColumnAnswersATap() throws Exception {
		Game.start();
		ItemGrid grid = new ItemGrid(null, new SlotGroup[] { new SlotGroup((byte) 24, (byte) 0, true) }, false, true, (byte) 0);
		grid.paintAt(G, (short) 100, (short) 50);
		PointerState[] t = tap(100 + 177 + 12, 50 + 56 + 12); // mf/102.mf: slot 23 at (177, 56)
		grid.handleTouch(t[0]);
		assertEquals(23, grid.getSelected());
	}

	/** the main menu (txt/menu/1.txt in a TabPanel): its entries are laid (width - 40) / n apart and each answers within +-50 px of its
	 * centre, the first match winning; a tap on the last entry picks the last entry */
	@Test
	public void mainMenuTapPicksTheEntryTapped() {
		String[] lines = TextUtil.splitLines(TextLoader.getInstance().readText("txt/menu/1.txt"));
		int n = (lines.length - 2) / 3;
		String[] names = new String[n];
		int[] ids = new int[n];
		for (int k = 0; k < n; k++) {
			names[k] = lines[k * 3];
			ids[k] = Integer.parseInt(lines[k * 3 + 2]);
		}
		final TabPanel menu = new TabPanel(lines[lines.length - 2], names, ids, 1);
		final int[] chosen = { -1 };
		menu.setCallback(new SelectListener() {
			public void onAction(PointerState p, byte action, int flags) {
				chosen[0] = (flags & 2) != 0 ? menu.selectedIndex : -2;
			}
		});
		int step = (GameConfig.screenWidth - 40) / n;
		PointerState[] t = tap(20 + step / 2 + (n - 1) * step, GameConfig.screenHeight - 140 + 80);
		menu.handleTouch(t[0]);
		menu.handleTouch(t[1]);
		assertEquals(n - 1, chosen[0]);
	}

	/** MapGuide sends the touched pad cell's id - 1 as the key, and 1 is left (its drag rule: 1 up, 2 left, 3 down, 4 right) */
	@Test
	public void dPadLeftCellIsTheLeftKey() {
		StatValues pad = new StatValues();
		pad.mode = 1;
		pad.setOffsetY(GameConfig.screenHeight);
		HitRegionMap cells = new HitRegionMap(new MapRenderer("mf", "202.mf"), pad, 1, 0, 0);
		int y = GameConfig.screenHeight - 66;
		assertEquals(2, cells.regionAt(18, y)[0]);
		assertEquals(4, cells.regionAt(90, y)[0]);
	}

	/** job 73: the diamond exchange's keypad and confirm button come from its layout; 3 typed and confirmed asks to exchange 3 */
	@Test
	public void diamondExchangeKeypadTypesTheAmount() throws Exception {
		final DiamondExchange exchange = DiamondExchange.create(10);
		GameContext.getInstance().setDiamonds(5);
		exchange.paint(G);
		PointerState[] key3 = tap(110 + 96 + 22, 134 + 19); // image/recharge/133.mf mode 6: key 3 at (206, 134)
		exchange.onPointer(key3[0]);
		exchange.onPointer(key3[1]);
		final PointerState[] ok = tap(280 + 32, 176 + 12);
		exchange.onPointer(ok[0]);
		PacketReader r = JobBench.request(19462, new JobBench.Job() {
			public void run() {
				exchange.onPointer(ok[1]);
			}
		});
		assertEquals(2, r.readByte());
		assertEquals(3, r.readInt());
		GameContext.getInstance().setDiamonds(0);
	}
}
