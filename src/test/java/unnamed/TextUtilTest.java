package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** The layers every screen rests on: text wrapped to the font's width, and the RMS cache of downloaded files and settings. */
public class TextUtilTest {

	@BeforeClass
	public static void phone() {
		Phone.on();
	}

	@Test
	public void wrapsAtNewlinesAndWhereTheNextCharacterWouldOverflow() {
		Font f = TextUtil.font;
		int three = f.stringWidth("君王专");
		assertArrayEquals(new String[] { "君王专", "区", "君王" }, TextUtil.wrapText("君王专区\n君王", f, three));
		// menu buttons (ButtonList) keep a latin word whole: the line breaks after the space before it
		assertArrayEquals(new String[] { "go ", "home" }, TextUtil.wrapText("go home", f, f.stringWidth("go hom"), true));
	}

	@Test
	public void rmsCacheGivesBackTheLastBytesSavedUnderAKey() {
		assertNull(TextUtil.LoadBytes("test/none.bin"));
		TextUtil.saveRecord("txt/help/9.txt", new byte[] { 1, 2 });
		TextUtil.saveRecord("map/9.bin", new byte[] { 9 });
		TextUtil.saveRecord("txt/help/9.txt", new byte[] { 3 });
		assertArrayEquals(new byte[] { 3 }, TextUtil.LoadBytes("txt/help/9.txt"));
		assertArrayEquals(new byte[] { 9 }, TextUtil.LoadBytes("map/9.bin"));
	}

	@Test
	public void monsterSpriteBinLoadsFromTheJarWithAFrameForEachAction() {
		FrameData frames = TextUtil.loadAnimation("sprite/bin/monster/0.bin");
		assertTrue(frames.getFrameParts().length >= 28); // MonsterSprite plays action (0..24) + direction (0..3)
		for (short action = 0; action < frames.getFrameParts().length; action++) {
			assertTrue(frames.getPartCount(action) >= 1);
		}
	}

	@Test
	public void dateDiffOfThirtyDaysIsThirtyDaysOfMilliseconds() {
		assertEquals(30L * 24 * 3600 * 1000, StringUtil.dateDiff("202601310000", "202601010000"), 1000);
	}
}
