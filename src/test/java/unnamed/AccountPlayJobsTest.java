package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import com.evrabex.king.Control.ActionController;

/** Mends found playing the account, role and character jobs in the client. */
public class AccountPlayJobsTest extends OnTheMap {
	/** job 55: a label letter the glyph sheet lacks ("H" of "H :") is drawn with the phone's font inside its own clip; the clip is put
	 * back, so the HP bar drawn after the label shows */
	@Test
	public void fontGlyphLeavesTheClipForTheBarAfterIt() {
		Graphics g = JobBench.screen();
		UiHelper.drawTextWithStyle(g, "H :", 70, 90, 4);
		assertEquals(GameConfig.screenWidth, g.getClipWidth());
		assertEquals(0, g.getClipY());
	}

	/** job 28: the death records' X (TeleportPanel's CloseButton at the top right) closes them, even with no record and no auto-walk */
	@Test
	public void deathRecordsCloseWithTheirX() throws Exception {
		JobBench.control();
		JobBench.request(16128, new JobBench.Job() {
			public void run() {
				scene.currentState = 72;
				scene.openStatePanel();
				scene.getPanel().paint(JobBench.screen());
			}
		});
		scene.onPacket(JobBench.reply(16129, 0, new WireServer.Out().s(0).s(0).s(0)));
		scene.getPanel().paint(JobBench.screen());
		JobBench.tap(scene.getPanel(), 455, 12).run();
		assertTrue(scene.dirty);
		scene.commitState();
		assertEquals(0, scene.currentState);
		JobBench.leaveTheWorld();
	}

	/** job 12: 返回 on the role list 重新登录 comes back to (the server list was dropped on entering the world) opens the title menu,
	 * not a server list it no longer has */
	@Test
	public void roleListBackAfterReloginOpensTheTitleMenu() throws Exception {
		Field context = GameContext.class.getDeclaredField("instance");
		context.setAccessible(true);
		Object player = context.get(null);
		LoginScreen2 login;
		try {
			login = new LoginScreen2();
		} finally {
			context.set(null, player);
			ActionController.mapScene = scene;
		}
		login.setState(8);
		login.commitState();
		assertEquals(2, login.currentState);
	}
}
