package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.Test;

import com.evrabex.king.Control.ActionController;

/** The character and settings jobs as they were played: the skill tree's point figures, the settings kept between two starts of
 * the game. */
public class HudCharacterJobsTest extends OnTheMap {
	/** job 56: the skill tree draws the points left (剩余点数) beside its label: 7 points and 8 points are two different screens */
	@Test
	public void skillTreeShowsThePointsLeft() throws Exception {
		JobBench.control();
		scene.currentState = 21;
		JobBench.request(13056, new JobBench.Job() {
			public void run() {
				scene.openStatePanel();
			}
		});
		SkillTreeScreen skills = (SkillTreeScreen) scene.getPanel();
		WireServer.Out tree = new WireServer.Out().s(1).b(1).b(0).str("技能").s(0).b(3).b(3).b(1);
		tree.b(1).b(1).i(301).str("重击").s(1).b(0).b(5).b(1).b(1).i(0);
		skills.onPacket(JobBench.reply(13057, 0, tree));
		skills.tick();
		int[] seven = treeWith(skills, 7);
		assertFalse(Arrays.equals(seven, treeWith(skills, 8)));
		scene.currentState = 0;
		scene.openStatePanel();
	}

	private static int[] treeWith(SkillTreeScreen skills, int points) {
		GameContext.getInstance().getStats().setSkillPoints((short) points);
		Image shot = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
		skills.paint(shot.getGraphics());
		int[] all = new int[GameConfig.screenWidth * GameConfig.screenHeight];
		shot.getRGB(all, 0, GameConfig.screenWidth, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		return all;
	}

	/** J, settings: 游戏时钟 关闭 chosen in the 功能 tab (kept in RMS functionSetting) is what the game started again sends at log-in
	 * (ShopPacket.reset, 11520: its fifth byte), not the default 开启 */
	@Test
	public void functionSettingsAreKeptForTheNextStart() throws Exception {
		int step = SettingFlags.getStep();
		Field context = GameContext.class.getDeclaredField("instance");
		context.setAccessible(true);
		Object player = context.get(null);
		try {
			SettingFlags.setStep((byte) 1);
			UiHelper.saveFunctionSettings(); // as the 功能 tab saves a choice
			SettingFlags.setStep((byte) 0); // the game closed: its flags back to their defaults
			new LoginScreen2();
			assertEquals(1, JobBench.request(11520, new JobBench.Job() {
				public void run() {
					ShopPacket.reset();
				}
			}).data[4]);
		} finally {
			context.set(null, player);
			ActionController.mapScene = scene;
			SettingFlags.setStep((byte) step);
		}
	}

	@AfterClass
	public static void leaveTheWorld() throws Exception {
		JobBench.leaveTheWorld();
	}
}
