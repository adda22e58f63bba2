package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.GameControl;
import com.evrabex.king.Control.MapScene;

/** Entering the world again after 菜单 → 系统 → 退出 → 重新登录: what the server sends while the map loads reaches the
 *  new session's map scene, as on the first entry (the loading flush waits for the GameControl that enters the world). */
public class ReloginJobsTest extends OnTheMap {

	@Test
	public void aReplyQueuedWhileLoadingAgainReachesTheNewMapScene() throws Exception {
		GameControl first = JobBench.control();
		MapScene old = ActionController.mapScene;
		try {
			// 重新登录: GameLoop.commitState leaves the world (onPause), LoginScreen2() drops the old map scene
			first.onPause();
			JobBench.leaveTheWorld();
			ActionController.mapScene = null;
			// the equipment score (10252, read by MapScene.onPacket) queued while loading, flushed at LoadingState step 10
			first.spriteManager.addPendingEvent(JobBench.reply(10252, 0, new WireServer.Out().i(4321)));
			first.spriteManager.flushPendingEvents();
			// GameLoop enters the world: the new GameControl flushes what waits (GameControl.reload)
			JobBench.control();
			first.spriteManager.flushPendingEvents();
			Field score = EquipScreen.class.getDeclaredField("totalScore");
			score.setAccessible(true);
			assertEquals(4321, score.getInt(null));
		} finally {
			ActionController.mapScene = old;
			JobBench.leaveTheWorld();
		}
	}
}
