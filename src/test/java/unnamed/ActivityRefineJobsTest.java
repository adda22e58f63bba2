package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.evrabex.king.Control.GameLoop;
import com.evrabex.king.Control.LoadingState;

/** Jobs 79 and 70 (the 活动 list and the rankings are left by their X) and 45 (a refine plays its effect, then sends the refine). */
public class ActivityRefineJobsTest extends OnTheMap {

	/** job 79: opened from the menu (state 111), the activity list's X (a CloseButton, action 30) hands the scene back to the menu */
	@Test
	public void theActivityListsCloseButtonGoesBackToTheMenu() throws Exception {
		closesBackToTheMenu(111, ActivityPanel.class, new Panel() {
			public void close(MenuScreen panel) throws Exception {
				ActivityPanel list = (ActivityPanel) panel;
				list.onPacket(JobBench.reply(15361, 0, new WireServer.Out().s(1).i(7).str("军团争霸").b(1).b(1)));
				list.paint(JobBench.screen());
				CloseButton x = (CloseButton) LayoutFixJobsTest.field(list, ActivityPanel.class, "tipDialog");
				PointerState p = new PointerState();
				p.pressed = true;
				p.tapped = true;
				p.startPos[0] = p.holdPos[0] = (short) (x.getPosX() + 2);
				p.startPos[1] = p.holdPos[1] = (short) (x.getPosY() + 2);
				list.onPointer(p);
			}
		});
	}

	/** job 70: opened from the menu (state 49), the rankings' X (action 30) hands the scene back to the menu */
	@Test
	public void theRankingsCloseButtonGoesBackToTheMenu() throws Exception {
		closesBackToTheMenu(49, CountryRankScreen.class, new Panel() {
			public void close(MenuScreen panel) {
				((CountryRankScreen) panel).onAction((byte) 30);
			}
		});
	}

	interface Panel {
		void close(MenuScreen panel) throws Exception;
	}

	/** the panel of a state opened from the main menu (state 1), closed, leaves the scene on the menu */
	private static void closesBackToTheMenu(int state, Class kind, Panel panel) throws Exception {
		Field loop = CrashJobsTest.field(GameLoop.class, "currentState2");
		Object saved = loop.get(null);
		Constructor loading = LoadingState.class.getDeclaredConstructor();
		loading.setAccessible(true);
		loop.set(null, loading.newInstance());
		try {
			scene.currentState = 1;
			scene.setState(state);
			scene.commitState();
			panel.close((MenuScreen) scene.getPanel());
			assertEquals(1, scene.currentState);
			assertFalse(kind.isInstance(scene.getPanel()));
		} finally {
			scene.setState(0);
			scene.commitState();
			loop.set(null, saved);
		}
	}

	/** job 45: 精炼 on a chosen sword draws the jinglian effect (sprite/bin/refine/jinglian.bin, its box on image region 0, not -1)
	 * while it waits, then sends 11074 */
	@Test
	public void aRefinePlaysItsEffectThenSendsTheRefine() throws Exception {
		final RefineView refine = new RefineView(null, new ObjectId(new byte[] { 5, 0, 0, 0, 0, 0, 0, 0 }), 10);
		final ItemInfo2 sword = new ItemInfo2();
		sword.owner = new ObjectId(new byte[] { 0, 0, 0, 0, 0, 0, 0, 11 });
		sword.setIconId((short) 0);
		sword.label = "青铜剑";
		JobBench.request(11072, new JobBench.Job() {
			public void run() {
				refine.setItem(sword);
			}
		});
		int gold = GameContext.getInstance().getGold();
		GameContext.getInstance().setGold(1000);
		WireServer.Out info = new WireServer.Out();
		info.write(sword.owner.toByteArray());
		refine.onPacket(JobBench.reply(11073, 0, info.i(100).i(5).b(0).i(4).str("精炼石").s(1).s(3).s(0).b(1).str("精炼到+1")));
		refine.onConfirm();
		final Graphics g = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight).getGraphics();
		refine.drawPanel(g);
		Thread.sleep(1100);
		PacketReader sent = JobBench.request(11074, new JobBench.Job() {
			public void run() {
				refine.drawPanel(g);
			}
		});
		GameContext.getInstance().setGold(gold);
		assertEquals(5, sent.readByte());
	}
}
