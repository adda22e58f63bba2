package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Jobs 28 (death records, the P tab) and 19 (a player viewed from the map), as played with two heroes at level 15. */
public class DeathRecordJobsTest extends OnTheMap {
	/** job 28: a record opened over the list (16131) takes its own taps: 延长 asks the extension terms (16128 with nothing) and those
	 * (16151) put the 延长时间 question over the map; its X closes it, and the row under it opens the record again (16130) */
	@Test
	public void deathRecordExtendsAndClosesOverTheList() throws Exception {
		final TeleportPanel records = new TeleportPanel();
		JobBench.request(16128, paint(records));
		records.onPacket(JobBench.reply(16129, 0, new WireServer.Out().s(0).s(0).s(1).i(7).str("Alpha").b(4).b(0).b(1)));
		JobBench.request(16130, JobBench.tap(records, 200, 62)); // the first row
		records.onPacket(JobBench.reply(16131, 0, new WireServer.Out().i(7).str("Alpha").s(15).b(0).b(4).str("新手村").s(0).b(12).b(11)
				.s(2).i(86400).b(0)));
		paint(records).run();
		assertNull(JobBench.request(16128, JobBench.tap(records, 280, 266)).data); // 延长, mf/116.mf mode 1's button + 40
		int dialogs = scene.dialogQueue.panels.size();
		records.onPacket(JobBench.reply(16151, 0, new WireServer.Out().i(86400).i(10)));
		assertEquals(dialogs + 1, scene.dialogQueue.panels.size());
		scene.dialogQueue.closeAll();
		JobBench.tap(records, 355, 43).run(); // the record's X
		JobBench.request(16130, JobBench.tap(records, 200, 62));
	}

	/** job 28: the P tab shows the honour 13581 brings (a kill) */
	@Test
	public void pTabShowsTheHonourAKillBrings() throws Exception {
		KillModeScene panel = new KillModeScene();
		panel.paint(JobBench.screen());
		JobBench.tap(panel, 20, 90).run(); // the P tab of mf/100.mf's tab bar
		try {
			int[] before = pixels(panel);
			JobBench.control().onPacket(JobBench.reply(13581, 0, new WireServer.Out().i(1).i(1)));
			assertFalse(Arrays.equals(before, pixels(panel)));
		} finally {
			GameContext.getInstance().setHonor(0);
			JobBench.leaveTheWorld();
		}
	}

	/** job 19: the card of a player viewed from the map's 玩家 tab (8711) shows the level: cards told apart by level alone differ */
	@Test
	public void viewedPlayersCardShowsTheLevel() throws Exception {
		scene.onPacket(RemainingJobsWorldTest.equipmentParts());
		try {
			assertFalse(Arrays.equals(pixels(card(15)), pixels(card(16))));
		} finally {
			MainMenuScene.closing = false;
		}
	}

	/** 8711: online, key of object 9, id 4321, nation 1, 战士, male, the level, Bravo, no corps, exp 0, nothing worn, hp 100/100, mp 50/50 */
	private static PlayerInfoScreen card(int level) throws Exception {
		return PlayerInfoScreen.readScreen(JobBench.reply(8711, 0, new WireServer.Out().b(1).i(9).i(0x03000000).i(4321).b(1).b(1).b(0)
				.s(level).str("Bravo").str("").str("").i(0).b(0).b(0).i(100).i(100).i(50).i(50).b(0)));
	}

	private static JobBench.Job paint(final StateBehavior screen) {
		return new JobBench.Job() {
			public void run() {
				screen.paint(JobBench.screen());
			}
		};
	}

	private static int[] pixels(StateBehavior screen) {
		Image shot = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
		screen.paint(shot.getGraphics());
		int[] out = new int[GameConfig.screenWidth * GameConfig.screenHeight];
		shot.getRGB(out, 0, GameConfig.screenWidth, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		return out;
	}
}
