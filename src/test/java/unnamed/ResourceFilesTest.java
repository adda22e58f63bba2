package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

/** The shipped files read as the screens read them: a BOM text (menu), a big-endian .mf layout. */
public class ResourceFilesTest {

	@BeforeClass
	public static void phone() {
		Phone.on();
	}

	@Test
	public void mainMenuFileReadsAsLabelStateIdTriplesAfterTheBom() {
		// GameMenuScreen.loadMenu: label / target state / id per entry, then the title and the default index
		String[] lines = TextUtil.splitLines(TextLoader.getInstance().readText("txt/menu/1.txt"));
		assertEquals(0, (lines.length - 2) % 3);
		assertEquals("属性", lines[0]);
		assertEquals(12, Integer.parseInt(lines[1])); // the character panel
		Integer.parseInt(lines[lines.length - 1]);
	}

	@Test
	public void shopLayoutHandsItsCellsToTheScreen() {
		final StringBuffer cells = new StringBuffer();
		new MapRenderer("mf", "112.mf").render(null, new ItemRenderer() {
			public void drawItem(Graphics g, short x, short y, short offsetX, short offsetY, int[] data) {
				cells.append(" item").append(data[0]).append('.').append(data[1]);
			}

			public void drawTextBlock(Graphics g, String[] text, short x, short y, short offsetX, short offsetY, short width, short height, int color,
					int outlineColor, int anchor, int flags, int[] data) {
				cells.append(" text").append(text[0]);
			}

			public void drawItemExt(Graphics g, short x, short y, short offsetX, short offsetY, short width, short height, int[] data) {
			}
		}, new StatValues());
		// the title and the two buttons ShopTradeScreen builds from kind-4 cells (自动出售, 物品整理)
		assertTrue(cells.toString(), cells.toString().indexOf(" text商店") >= 0);
		assertTrue(cells.toString(), cells.toString().indexOf(" item4.0") >= 0);
		assertTrue(cells.toString(), cells.toString().indexOf(" item4.1") >= 0);
	}
}
