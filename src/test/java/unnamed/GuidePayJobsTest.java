package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Newbie hints (job 82). */
public class GuidePayJobsTest extends OnTheMap {

	/** Newbie hints (job 82): the pointer's label at the village chief (23298) is drawn on the map, not over a panel (the bag, 402). */
	@Test
	public void theChiefsLabelStaysOffAnOpenPanel() throws Exception {
		Actor chief = new Actor(new ObjectId(new byte[8])) {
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
