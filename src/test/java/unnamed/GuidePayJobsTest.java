package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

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
}
