package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.StandInWorldJobsTest.Link;

/** Item and skill tips as the stand-in (kingserver.Main, in this JVM) answers them and the client's own readers and tooltip take them. */
public class ItemTipFieldsJobsTest extends OnTheMap {

	@BeforeClass
	public static void standIn() throws Exception {
		StandInWorldJobsTest.server();
	}

	/** job 43: the shop's tip of 遗忘河之水 (11026 -> 11027, readCompactClass) needs no level, has no cooldown or uses, and its price
	 * is the ware's 100 (it read the tier 2 as 需要等级 and the price as 剩余冷却时间) */
	@Test
	public void shopTipReadsNoLevelNoCooldownAndThePrice() throws Exception {
		Link a = new Link("sw");
		try {
			a.send(11026, new WireServer.Out().i(0).i(0).i(8).i(6 << 24));
			ClassInfo tip = PacketDecoder.readCompactClass(a.await(11027));
			assertEquals("遗忘河之水", tip.name);
			assertEquals(0, tip.grade + tip.rowB + tip.offsetA);
			assertEquals(100, tip.rowC);
		} finally {
			a.close();
		}
	}

	/** job 42: a bag item's tip in mode 1 (11018 -> 11019) adds the 装备评分 line; the box counts it, so the text stands still with its
	 * name on top (the box was a line short and its text crawled, the name line scrolled away) */
	@Test
	public void bagTipBoxHoldsTheScoreLine() throws Exception {
		Link a = new Link("bt");
		try {
			ItemInfo2 item = StandInIdentifyScoreJobsTest.buy(a, 11);   // 青铜剑: equipment, its tip has the line
			WireServer.Out id = new WireServer.Out();
			id.write(item.owner.toByteArray());
			a.send(11018, id);
			ItemTooltip tip = new ItemTooltip(null);
			Graphics g = JobBench.screen();
			tip.show(g, item, (byte) 1, 10, 10, null);
			tip.addEntry(PacketDecoder.readCompactClass(a.await(11019)));
			tip.show(g, item, (byte) 1, 10, 10, null);
			tip.show(g, item, (byte) 1, 10, 10, null);
			assertEquals(0, ((RichTextView) LayoutFixJobsTest.field(tip, ItemTooltip.class, "tooltipBox")).pixelOffset);
		} finally {
			a.close();
		}
	}

	/** job 56: the tip of 旋风斩 (11036 -> 11037, readClassFile) has no uses (it sent the icon there: 使用次数耗尽) */
	@Test
	public void skillTipHasNoUses() throws Exception {
		Link a = new Link("st");
		try {
			a.send(11036, new WireServer.Out().i(1102));
			ClassInfo tip = PacketDecoder.readClassFile(a.await(11037));
			assertEquals("旋风斩 0/5级", tip.name);
			assertEquals(0, tip.offsetA);
		} finally {
			a.close();
		}
	}
}
