package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The newbie hint (23296) the stand-in sends a new role. */
public class ReviveHintJobsTest extends OnTheMap {

	/** the hint of kind 1 shows on the map (channel 400) and not over a panel (the menu sets 401): the stand-in sends that kind */
	@Test
	public void mapHintShowsOnTheMapOnly() throws Exception {
		TimedHintPanel hints = new TimedHintPanel();
		hints.onPacket(JobBench.reply(23296, 0, new WireServer.Out().b(1).b(4).str("欢迎来到君王！去找村长接受第一个任务吧").s(300)));
		int before = SessionState.getInstance().getChannel();
		try {
			SessionState.getInstance().setChannel(400);
			assertTrue(drawn(hints));
			SessionState.getInstance().setChannel(401);
			assertFalse(drawn(hints));
		} finally {
			SessionState.getInstance().setChannel(before);
		}
	}

	/** whether the panel draws anything on a blank screen */
	private static boolean drawn(TimedHintPanel hints) {
		Image screen = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
		int[] blank = new int[GameConfig.screenWidth * GameConfig.screenHeight], pixels = new int[blank.length];
		screen.getRGB(blank, 0, GameConfig.screenWidth, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		hints.paint(screen.getGraphics());
		screen.getRGB(pixels, 0, GameConfig.screenWidth, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		return !Arrays.equals(blank, pixels);
	}
}
