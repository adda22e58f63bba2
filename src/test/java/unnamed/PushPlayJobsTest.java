package unnamed;

import org.junit.Test;

/** Issue 19 (stand-in part 2) as played: what the client showed wrong, mended. */
public class PushPlayJobsTest extends OnTheMap {

	/** job 46: a punched sword's tooltip lists its socket as an icon (<itemicon=..|>, no text); painting it keeps a font, so the screen
	 * behind it (精炼, 打孔) goes on to draw its buttons */
	@Test
	public void aSocketedItemsTooltipPaints() throws Exception {
		ItemInfo2 sword = new ItemInfo2();
		sword.owner = new GameContext2(new byte[] { 0x31, 0, 0, 0, 0, 0, 0, 0 });
		sword.label = "青铜剑";
		sword.attrIds = new int[] { 0 };
		sword.attrValues = new short[] { 0 };
		new ItemTooltip(null).show(JobBench.screen(), sword, (byte) 0, 290, 77, null);
	}
}
