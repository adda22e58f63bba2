package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** The stand-in's pushes as played: what the client showed wrong, mended. */
public class PushPlayJobsTest extends OnTheMap {

	/** job 46: a punched sword's tooltip lists its socket as an icon (<itemicon=..|>, no text); painting it keeps a font, so the screen
	 * behind it (精炼, 打孔) goes on to draw its buttons */
	@Test
	public void aSocketedItemsTooltipPaints() throws Exception {
		ItemInfo2 sword = new ItemInfo2();
		sword.owner = new ObjectId(new byte[] { 0x31, 0, 0, 0, 0, 0, 0, 0 });
		sword.label = "青铜剑";
		sword.attrIds = new int[] { 0 };
		sword.attrValues = new short[] { 0 };
		new ItemTooltip(null).show(JobBench.screen(), sword, (byte) 0, 290, 77, null);
	}

	/** job 49: 分解装备 opens MapScreen on 152.mf's mode 3, whose title and button say what it does (分解), not 重铸 */
	@Test
	public void theDecomposeViewSaysDecompose() throws Exception {
		final StringBuffer texts = new StringBuffer();
		StatValues mode = new StatValues();
		mode.mode = 3;
		new MapRenderer("mf", "152.mf").render(null, new ItemRenderer() {
			public void drawItem(Graphics g, short x, short y, short offsetX, short offsetY, int[] data) {
			}

			public void drawTextBlock(Graphics g, String[] text, short x, short y, short offsetX, short offsetY, short width,
					short height, int color, int outlineColor, int anchor, int flags, int[] data) {
				texts.append(text[0]).append('|');
			}

			public void drawItemExt(Graphics g, short x, short y, short offsetX, short offsetY, short width, short height, int[] data) {
			}
		}, mode);
		assertEquals("分解|分解后获得各种结晶|分解中...|请放入要分解的装备|分解|", texts.toString());
	}
}
