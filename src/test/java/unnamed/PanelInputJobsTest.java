package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.evrabex.king.Control.ActionController;

/** Panels take taps, draw and load under the names their callers (MapScene, ScreenStack, the tab hosts) call. */
public class PanelInputJobsTest extends OnTheMap {

	/** jobs 60, 61: the friends panel asks for its list (8708, list 0) as it opens; a tap on the 屏蔽 tab asks for the blacklist (list 1),
	 * one on 师徒 for the mentor and apprentices (23808) */
	@Test
	public void friendTabsAskForTheirListsOnOpenAndOnATap() throws Exception {
		final FriendTabPage[] page = new FriendTabPage[1];
		assertEquals(0, JobBench.request(8708, new JobBench.Job() {
			public void run() {
				page[0] = new FriendTabPage(0);
			}
		}).readByte());
		draw(page[0]);
		assertEquals(1, JobBench.request(8708, JobBench.tap(page[0], 17, 140)).readByte());
		JobBench.request(23808, JobBench.tap(page[0], 17, 95));
	}

	/** job 67: the corps panel asks for the corps (14372) as it opens; a tap on its second tab asks for the corps info (14400); on the
	 * members tab, 全体召唤 summons the corps (20496, 3) */
	@Test
	public void corpsPanelTabTappedAsksForItsPage() throws Exception {
		final InfoTabPanel[] corps = new InfoTabPanel[1];
		JobBench.request(14372, new JobBench.Job() {
			public void run() {
				corps[0] = new InfoTabPanel();
			}
		});
		draw(corps[0]);
		JobBench.request(14400, JobBench.tap(corps[0], 17, 95));
		JobBench.sent(JobBench.tap(corps[0], 17, 140));
		draw(corps[0]);
		assertEquals(3, JobBench.request(20496, JobBench.tap(corps[0], 398, 286)).readInt());
	}

	/** the instance card MapScene pushes asks for the instance (17161); its tabs take taps */
	@Test
	public void instanceCardAsksAndTakesTaps() throws Exception {
		final CopyScreen[] card = new CopyScreen[1];
		assertEquals(3, JobBench.request(17161, new JobBench.Job() {
			public void run() {
				scene.dialogQueue.push(card[0] = new CopyScreen(null, null, 3));
			}
		}).readInt());
		draw(card[0]);
		JobBench.tap(card[0], 462, 105).run();
		assertEquals(1, ((ScrollableMenu) field(card[0], "tabs")).selected);
		scene.dialogQueue.panels.removeAllElements();
	}

	/** job 77: the referral rewards ask for their list (24064); a gift in the list, claimable, is claimed by a tap on 详情's place (24068) */
	@Test
	public void referralRewardsTakeTaps() throws Exception {
		final GiftRewardScreen[] rewards = new GiftRewardScreen[1];
		JobBench.request(24064, new JobBench.Job() {
			public void run() {
				rewards[0] = new GiftRewardScreen();
			}
		});
		// 24065: str title, short referred, short count, then id, param, icon, number, state, name, people
		rewards[0].onPacket(JobBench.reply(24065, 0, new WireServer.Out().str("推荐好礼").s(1).s(1).i(31).i(0).s(1).s(1).b(0).str("新手礼包").s(1)));
		draw(rewards[0]);
		assertEquals(31, JobBench.request(24068, JobBench.tap(rewards[0], 240, 296)).readInt());
	}

	/** the mall's purchase prompt (23044) pushed on the dialog stack shows its confirmation; confirmed, it buys the item (19976) */
	@Test
	public void purchasePromptShowsAndBuys() throws Exception {
		PurchaseScreen purchase = PurchaseScreen.getInstance();
		purchase.setPurchase((byte) 2, 55, "购买此物品？");
		scene.dialogQueue.push(purchase);
		StateBehavior prompt = (StateBehavior) scene.dialogQueue.panels.lastElement();
		assertTrue(prompt instanceof ReviveMenu);
		assertEquals(55, JobBench.request(19976, key(prompt, -21)).readInt());
		purchase.close();
		scene.dialogQueue.panels.removeAllElements();
	}

	/** job 72: the SMS pay page pushed on the dialog stack starts with the pay terms agreed */
	@Test
	public void smsPayStartsWithTheTermsAgreed() throws Exception {
		ContractPanel.setEnabled(false);
		scene.dialogQueue.push(new SmsPayPage(new MapRenderer("image/recharge", "133.mf"), 2, new ItemData2[0]));
		assertTrue(ContractPanel.isEnabled());
		scene.dialogQueue.panels.removeAllElements();
	}

	/** jobs 58, 59: a tap on the chat screen's 频道管理 opens the channel list, whose rows then take the taps (17408 on a second tap) */
	@Test
	public void chatChannelButtonOpensTheChannelList() throws Exception {
		GameContext.getInstance().setChatMask(0x40000000);
		ChatLogScreen chat = new ChatLogScreen();
		draw(chat);
		assertEquals(0, JobBench.sent(JobBench.tap(chat, 440, 268)).size());
		JobBench.sent(JobBench.tap(chat, 110, 65));
		assertEquals(0xC0000000, JobBench.request(17408, JobBench.tap(chat, 110, 65)).readInt());
	}

	/** job 49: a tap on 分解装备 at the NPC opens the decompose screen */
	@Test
	public void decomposeRowTappedOpensDecompose() throws Exception {
		EquipForgeScreen forge = new EquipForgeScreen(null, new ObjectId(new byte[8]));
		draw(forge);
		JobBench.sent(JobBench.tap(forge, 240, 165));
		assertTrue(field(forge, "subScreen") instanceof MapScreen);
	}

	/** jobs 72, 81: the recharge hub pushed on the dialog stack asks for its channels (19456); their answer (19457) offers the pay choices */
	@Test
	public void rechargeHubAsksForChannelsAndOffersChoices() throws Exception {
		final ButtonScreen hub = new ButtonScreen(null);
		JobBench.request(19456, new JobBench.Job() {
			public void run() {
				scene.dialogQueue.push(hub);
			}
		});
		hub.onPacket(JobBench.reply(19457, 0, new WireServer.Out().str("hero").b(0).b(0)));
		ChoiceList choices = (ChoiceList) field(hub, "dialog");
		assertEquals("手机话费", choices.items[0]);
		assertEquals("充值卡", choices.items[1]);
		scene.dialogQueue.panels.removeAllElements();
	}

	/** job 76: the gift packs pushed on the dialog stack ask for the list (22029); 返回 closes them */
	@Test
	public void giftPacksAskForTheListAndCloseOnReturn() throws Exception {
		final GiftPackScreen packs = new GiftPackScreen(null, 5);
		JobBench.request(22029, new JobBench.Job() {
			public void run() {
				scene.dialogQueue.push(packs);
			}
		});
		draw(packs);
		assertEquals(0, JobBench.sent(JobBench.tap(packs, 290, 282)).size());
		assertTrue(packs.finished);
		scene.dialogQueue.panels.removeAllElements();
	}

	/** the settings' display tab takes taps: 恢复默认 asks to confirm */
	@Test
	public void settingsDisplayTabTakesTaps() throws Exception {
		DisplaySettings display = (DisplaySettings) field(new TabbedScreen(), "displayTab");
		draw(display);
		JobBench.tap(display, 150, 282).run();
		assertTrue(scene.dialogQueue.panels.lastElement() instanceof ReviveMenu);
		scene.dialogQueue.panels.removeAllElements();
	}

	/** job 5: in the intro story a plain tap turns the page, so tapping through it ends the story and asks to log in */
	@Test
	public void storyPagesTurnOnTaps() throws Exception {
		LoginScreen2 login = login();
		login.loginController = new StoryPlayer();
		login.currentState = 31;
		LoginScreen2.pendingLogin = false;
		for (int frame = 0; frame < 3000 && !LoginScreen2.pendingLogin; frame++) {
			draw(login);
			if (frame % 5 == 0) {
				JobBench.tap(login, 240, 160).run();
			}
		}
		assertTrue(LoginScreen2.pendingLogin);
		LoginScreen2.pendingLogin = false;
	}

	/** job 3: a notice's link tapped in the list, then 查看详情, shows that notice's page */
	@Test
	public void noticeLinkTappedOpensItsDetail() throws Exception {
		LoginScreen2 login = login();
		login.currentState = 20;
		login.onBytesReceived("$公告：<id=1|开服说明>$$开服说明的内容$".getBytes("UTF-8"), 1);
		draw(login);
		// the link where the notice laid it out, in the machine's font: its first line's block (gap, maxWidth) from the view's corner
		RichTextView notice = (RichTextView) field(login, "promptDialog");
		TextStyle link = (TextStyle) notice.lines.elementAt(((Integer) notice.selectable.elementAt(0)).intValue());
		int x = ((Integer) field(notice, "lastX")).intValue() + link.gap + TextUtil.font.stringWidth(link.labels[0]) / 2;
		int y = ((Integer) field(notice, "lastY")).intValue() + link.maxWidth + ((Integer) field(notice, "lineHeight")).intValue() / 2;
		JobBench.tap(login, x, y).run();
		draw(login);
		JobBench.tap(login, 30, GameConfig.screenHeight - 20).run();
		RichTextView detail = (RichTextView) field(login, "confirmDialog");
		assertNotNull(detail);
		assertEquals("开服说明的内容", detail.texts.elementAt(0));
	}

	/** the login screen as GameLoop makes it, the player's context and the map scene it drops put back */
	private static LoginScreen2 login() throws Exception {
		Field context = GameContext.class.getDeclaredField("instance");
		context.setAccessible(true);
		Object player = context.get(null);
		try {
			return new LoginScreen2();
		} finally {
			context.set(null, player);
			ActionController.mapScene = scene;
		}
	}

	private static JobBench.Job key(final StateBehavior screen, final int code) {
		return new JobBench.Job() {
			public void run() {
				screen.onKey(code);
			}
		};
	}

	private static Object field(Object screen, String name) throws Exception {
		Field f = screen.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(screen);
	}

	/** paints the screen once, as MapScene does each frame (a screen lays out its buttons while it paints) */
	static void draw(StateBehavior screen) {
		screen.paint(Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight).getGraphics());
	}
}
