package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import com.evrabex.king.Control.GMIDlet;
import com.evrabex.king.Control.GameLoop;

/** The daily guide, the CD key, referral and help pages, and the world's loot and target picking, as a player reaches them. */
public class WorldInputJobsTest extends OnTheMap {

	/** job 80: the daily guide asks for the recommendations (23042) when it opens, not for the remote services list */
	@Test
	public void dailyGuideAsksForTheRecommendations() throws Exception {
		JobBench.request(23042, new JobBench.Job() {
			public void run() {
				new ActivityGuideScreen(false);
			}
		});
		scene.dialogQueue.panels.removeAllElements();
	}

	/** job 74: CD-K兑换 opens a fresh key form, not the form a former text box left; the key typed there and confirmed goes out with 领奖
	 * (19468) */
	@Test
	public void cdKeyTypedInItsFormIsSent() throws Exception {
		phone();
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
		phone();
		assertTrue(paints(new InvitePhonePage(null, new MapRenderer("mf", "153.mf"), 0)));
	}

	/** job 39: 存入金币 typed on the keypad as on the pop-up's digit buttons (1, 0, 0, clear, 5: 105) goes out with its 确定 (10509) */
	@Test
	public void warehouseGoldTypedOnTheKeypadIsSent() throws Exception {
		int gold = GameContext.getInstance().getGold();
		GameContext.getInstance().setGold(500);
		final WarehouseScreen[] screen = new WarehouseScreen[1];
		JobBench.request(10496, new JobBench.Job() {
			public void run() {
				screen[0] = new WarehouseScreen(scene, new ObjectId(new byte[] { 5, 0, 0, 0, 0, 0, 0, 0 }));
			}
		});
		screen[0].onAction(null, (byte) 1, 0x4 | 0x80);
		int[] keys = { 6, 15, 15, 23, 10 };
		for (int i = 0; i < keys.length; i++) {
			screen[0].onKey(keys[i]);
		}
		PacketReader sent = JobBench.request(10509, new JobBench.Job() {
			public void run() {
				screen[0].onAction(null, (byte) 6, 1);
			}
		});
		sent.readInt();
		sent.readInt();
		sent.readByte();
		assertEquals(105, sent.readInt());
		GameContext.getInstance().setGold(gold);
	}

	/** job 29: the loot list a corpse answers with (16897, state 51) draws its entries */
	@Test
	public void lootListDrawsTheCorpsesItems() throws Exception {
		SpriteManager sprites = SpriteManager.getInstance();
		MonsterSprite corpse = new MonsterSprite(new ObjectId(new byte[] { 9, 0, 0, 0, 1, 0, 0, 0 }));
		short at = (short) sprites.addSprite(corpse, false);
		short target = GameContext.getInstance().targetId;
		GameContext.getInstance().targetId = at;
		ItemInfo2 item = new ItemInfo2();
		item.owner = new ObjectId(new byte[] { 7, 0, 0, 0, 2, 0, 0, 0 });
		item.label = "小回灵散";
		java.util.Vector loot = new java.util.Vector();
		loot.addElement(item);
		GameContext.getInstance().setLootList(loot);
		LootPickPage page = new LootPickPage(scene);
		try {
			assertTrue(paints(page));
		} finally {
			scene.removeEvent(page);
			GameContext.getInstance().targetId = target;
			try {
				sprites.removeSprite(at);
			} catch (NullPointerException noHeroOnTheBench) {
				// the corpse is off the list already; only the hero's target check had nothing to look at
			}
		}
	}

	/** the native text boxes are shown by GameLoop: the MIDlet and its GameLoop (not run) unless the whole client already made them */
	private static void phone() {
		if (SceneController.getInstance() == null) {
			new GMIDlet();
		}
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
