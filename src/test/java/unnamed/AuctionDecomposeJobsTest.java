package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.evrabex.king.Control.MapScene;

/** Job 40: the auction house's sell form (拍卖 tab, TradeScreen); job 49: the recast cost view (mf/152.mf mode 1, ReforgePanel). */
public class AuctionDecomposeJobsTest extends OnTheMap {
	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** the sell tab of an auction house whose options (16397) offer 12, 24 and 48 hours */
	static TradeScreen sellForm() throws Exception {
		AuctionPage page = new AuctionPage(scene, new ObjectId(new byte[] { 7, 0, 0, 0, 0, 0, 0, 0 }), (byte) 21);
		WireServer.Out options = new WireServer.Out().b(0).b(3).b(12).s(5).b(24).s(8).b(48).s(12).b(1).b(0).str("全部").b(1).b(0).str("全部");
		options.b(2).b(0).str("全部").b(1).b(0).str("全部").b(2).str("装备").b(2).b(0).str("全部").b(1).str("武器");
		options.b(1).b(0).str("全部").b(1).b(0).str("全部");
		page.onPacket(JobBench.reply(16397, 0, options));
		page.tabs.selected = 1;
		page.onTabAction();
		return (TradeScreen) field(page, "sellPage");
	}

	/** the start price box (mf/115.mf mode 1: 310,40 124x26) as painted with the price typed */
	static int[] startPriceBox(TradeScreen sell, String price) throws Exception {
		((OptionCell[][]) field(sell, "priceButtons"))[0][0].setText(price);
		Image img = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
		sell.draw(img.getGraphics());
		int[] box = new int[124 * 26];
		img.getRGB(box, 0, 124, 310, 40, 124, 26);
		return box;
	}

	/** a typed start price shows in its box: the coin icon's clip no longer cuts off the digits */
	@Test
	public void typedStartPriceShowsOnTheSellForm() throws Exception {
		TradeScreen sell = sellForm();
		assertFalse(Arrays.equals(startPriceBox(sell, "0"), startPriceBox(sell, "200")));
	}

	/** the listing's answer (16385, status 0) takes the place of the 请等待 box, over the panel */
	@Test
	public void listingResultReplacesTheWaitBox() throws Exception {
		TradeScreen sell = sellForm();
		PanelRegistry.getCanvas().showWaiting();
		sell.onTradeResponse(JobBench.reply(16385, 0, new WireServer.Out().b(0)));
		assertEquals("上架成功，开始拍卖", MapScene.getClockText());
		assertEquals(2, MapScene.messageBox.state);
	}

	/** the recast cost view lays 消耗: above its cost row (16..196), clear of the item-name bar (type 5 at 238) */
	@Test
	public void recastCostLabelStandsClearOfTheNameBar() throws Exception {
		final int[] at = new int[2];
		StatValues state = new StatValues();
		state.mode = 1;
		new MapRenderer("mf", "152.mf").render(null, new ItemRenderer() {
			public void drawItem(Graphics g, short x, short y, short offsetX, short offsetY, int[] data) {
			}

			public void drawTextBlock(Graphics g, String[] text, short x, short y, short offsetX, short offsetY, short width, short height,
					int color, int outlineColor, int anchor, int flags, int[] data) {
				if ("消耗:".equals(text[0]))
					at[0] = y;
			}

			public void drawItemExt(Graphics g, short x, short y, short offsetX, short offsetY, short width, short height, int[] data) {
				if (data[0] == 5)
					at[1] = y;
			}
		}, state);
		assertTrue(at[0] + 16 <= 196 && at[0] + 16 <= at[1]);
	}
}
