package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import com.evrabex.king.Control.GameLoop;

/** The daily guide, the CD key, referral and help pages, and the world's loot and target picking, as a player reaches them. */
public class WorldInputJobsTest extends OnTheMap {

	/** job 80: the daily guide asks for the recommendations (23042) when it opens, not for the remote services list */
	@Test
	public void dailyGuideAsksForTheRecommendations() throws Exception {
		JobBench.request(23042, new JobBench.Job() {
			public void run() {
				new MenuScreen2(false);
			}
		});
		scene.dialogQueue.panels.removeAllElements();
	}

	/** job 74: CD-K兑换 opens a fresh key form, not the form a former text box left; the key typed there and confirmed goes out with 领奖
	 * (19468) */
	@Test
	public void cdKeyTypedInItsFormIsSent() throws Exception {
		Game.start(); // the native text boxes are the phone's: GameLoop shows them
		CommandForm former = GameLoop.createMenu();
		final CdKeyScreen screen = new CdKeyScreen(new MapRenderer("image/recharge", "133.mf"), 8,
				CdkReward.readList(JobBench.reply(19465, 0, new WireServer.Out().b(0)), null)[0]);
		CommandForm form = GameLoop.getMenu();
		assertNotSame(former, form);
		((TextField) form.get(0)).setString("KING2026");
		screen.commandAction(form.okCommand, form);
		PacketReader sent = JobBench.request(19468, new JobBench.Job() {
			public void run() {
				screen.onAction((byte) 1);
			}
		});
		assertEquals("KING2026", sent.readString());
	}

	/** state 48: the help page draws its text (txt/help/0.txt) */
	@Test
	public void helpPageDrawsItsText() throws Exception {
		assertTrue(paints(new HelpPage(48, 0)));
	}

	/** job 77: the referral page lays itself out from the layout it is given (here the gift screen's list page) and draws its two choices */
	@Test
	public void referralPageDrawsItsChoices() throws Exception {
		Game.start();
		assertTrue(paints(new InvitePhonePage(null, new MapRenderer("mf", "153.mf"), 0)));
	}

	/** whether the screen, drawn over black, leaves a light (text) pixel */
	private static boolean paints(StateBehavior screen) {
		Image image = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		screen.paint(g);
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		for (int i = 0; i < pixels.length; i++) {
			if ((pixels[i] & 0xff) >= 0xc0 && (pixels[i] >> 8 & 0xff) >= 0xc0 && (pixels[i] >> 16 & 0xff) >= 0xc0) {
				return true;
			}
		}
		return false;
	}
}
