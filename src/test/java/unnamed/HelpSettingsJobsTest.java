package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;


/** Sections I and J: the FAQ (asked of the server) and the display settings (kept on the phone). */
public class HelpSettingsJobsTest extends OnTheMap {

	/** job 83: the FAQ asks for its root node (20224) when first drawn; FIRE on a listed entry asks for that entry (type, code, parent, flag) */
	@Test
	public void faqAsksForTheRootThenTheChosenEntry() throws Exception {
		final MfScreen faq = new MfScreen(0, (byte) 0, (byte) 0);
		final Graphics g = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight).getGraphics();
		PacketReader root = JobBench.request(20224, new JobBench.Job() {
			public void run() {
				faq.paint(g);
			}
		});
		assertEquals(0, root.readByte());
		assertEquals(0, root.readInt());
		// 20225: the root (folder 0, code 0, parent 0, flag 0, id 0, 帮助) holding 新手入门 (folder, 11) and 常见问题 (page, 12)
		faq.onPacket(JobBench.reply(20225, 0, new WireServer.Out().b(0).i(0).i(0).b(0).i(0).str("帮助").b(2).b(0).i(11).str("新手入门").b(1).i(12)
				.str("常见问题")));
		faq.onKey(2);
		PacketReader entry = JobBench.request(20224, new JobBench.Job() {
			public void run() {
				faq.onKey(5);
			}
		});
		assertEquals(1, entry.readByte());
		assertEquals(12, entry.readInt());
		assertEquals(0, entry.readInt());
		assertEquals(0, entry.readByte());
		faq.onPacket(JobBench.reply(20225, 2, new WireServer.Out()));
		assertEquals("找不到问题", JobBench.message());
	}

	/** settings (J): 恢复默认, confirmed, puts the display quality back to the build's preset and keeps it in RMS kt2Setting */
	@Test
	public void restoringTheDefaultDisplaySettingsKeepsThemOnThePhone() throws Exception {
		MapRenderer layout = new MapRenderer("mf", "123.mf");
		StatValues view = new StatValues();
		DisplaySettings settings = new DisplaySettings(scene, new ScrollableMenu(new String[] { "显示", "流量", "功能" }), layout, view,
				new HitRegionMap(layout, view, 6, 0, 0));
		StateFlags.setLevel((byte) 3);
		settings.onAction((byte) 2);
		((StateBehavior) scene.dialogQueue.panels.lastElement()).onKey(-21);
		scene.dialogQueue.panels.removeAllElements();
		assertEquals(GameConfig.buildFlag, StateFlags.level);
		StateFlags.setLevel((byte) 3);
		assertEquals(true, UiHelper.loadSettings());
		assertEquals(GameConfig.buildFlag, StateFlags.level);
		assertEquals(StateFlags.tableA[0][GameConfig.buildFlag], StateFlags.getKindD());
	}
}
