package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.MapScene;

/** Daily guide and bar (job 80): entering again after 重新登录 from a panel starts on the map with the map's bottom bar. */
public class GuidePayJobsTest extends OnTheMap {

	@Test
	public void theSceneMadeAtReloginShowsTheMapsBar() throws Exception {
		MapScene old = ActionController.mapScene;
		try {
			// 菜单 → 系统 → 退出 → 重新登录: the menu panel (state 1) put the bar in panel mode (MapScene.commitState)
			MapGuide.getInstance().setMode(0);
			BottomMenu.getInstance().setVisible(false);
			JobBench.sent(new JobBench.Job() {
				public void run() {
					ActionController.mapScene = null; // LoginScreen2 drops the old scene; entering makes a new one
					ActionController.getMapScene();
				}
			});
			assertEquals(3, MapGuide.getInstance().getMode());
			Field visible = BottomMenu.class.getDeclaredField("visible");
			visible.setAccessible(true);
			assertTrue(visible.getBoolean(BottomMenu.getInstance()));
		} finally {
			ActionController.mapScene = old;
		}
	}

	/** Newbie hints (job 82): the pointer's label at the village chief (23298) is drawn on the map, not over a panel (the bag, 402). */
	@Test
	public void theChiefsLabelStaysOffAnOpenPanel() throws Exception {
		Actor chief = new Actor(new GameContext2(new byte[8])) {
		};
		chief.depth = 4;
		chief.x = (short) 200;
		chief.y = (short) 150;
		SessionState.getInstance().currentMap = chief;
		TimedHintPanel hints = new TimedHintPanel();
		hints.onPacket(JobBench.reply(23298, 0, new WireServer.Out().i(4).b(0).str("村长").b(1)));
		assertFalse(Arrays.equals(blank(), painted(hints, 400)));
		assertTrue(Arrays.equals(blank(), painted(hints, 402)));
		SessionState.getInstance().setChannel(400);
	}

	private static int[] blank() {
		int[] rgb = new int[GameConfig.screenWidth * GameConfig.screenHeight];
		Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight).getRGB(rgb, 0, GameConfig.screenWidth, 0, 0,
				GameConfig.screenWidth, GameConfig.screenHeight);
		return rgb;
	}

	private static int[] painted(TimedHintPanel hints, int channel) {
		SessionState.getInstance().setChannel(channel);
		Image screen = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
		hints.paint(screen.getGraphics());
		int[] rgb = new int[GameConfig.screenWidth * GameConfig.screenHeight];
		screen.getRGB(rgb, 0, GameConfig.screenWidth, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		return rgb;
	}
}
