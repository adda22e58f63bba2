package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import com.evrabex.king.Control.GMIDlet;
import com.evrabex.king.Control.GameLoop;

/** The mail and number boxes show what is typed and send it. */
public class TextBoxJobsTest extends OnTheMap {

	/** job 41: a tap on 收信人 puts its text box on the phone as the box is made (keys typed then reach it, not the game); the name and
	 * the 标题 typed and confirmed go out with the mail (18434) */
	@Test
	public void mailBoxesShowAtOnceAndWhatIsTypedIsSent() throws Exception {
		phone();
		final MailComposeScreen mail = compose();
		mail.setFloatPanel(new ScrollableMenu(new String[] { "收信", "发信" }));
		mail.render(JobBench.screen()); // lays out the bag's grid, which takes the taps first
		JobBench.tap(mail, 20, 40).run(); // 收信人 (mf/105.mf: 10,34 150x18)
		CommandForm form = GameLoop.getMenu();
		long made = System.currentTimeMillis();
		while (System.currentTimeMillis() - made < 90 && GameLoop.getMidlet().getCurrentDisplayable() != form) {
			Thread.sleep(1); // the phone shows it on its own thread; CommandForm's stand-by thread shows a form only after 100 ms
		}
		assertSame(form, GameLoop.getMidlet().getCurrentDisplayable());
		((TextField) form.get(0)).setString("Friend");
		mail.commandAction(form.okCommand, form);
		JobBench.tap(mail, 20, 62).run(); // 标题 (10,56 226x18)
		((TextField) GameLoop.getMenu().get(0)).setString("HelloWorld");
		mail.commandAction(GameLoop.getMenu().okCommand, GameLoop.getMenu());
		mail.onAction((byte) 0); // 发送
		mail.commitState();
		mail.reload(); // asks to confirm
		PacketReader sent = JobBench.request(18434, new JobBench.Job() {
			public void run() {
				mail.onResult(true, false, (byte) 0);
			}
		});
		sent.readInt();
		sent.readInt();
		sent.readInt();
		assertEquals("Friend", sent.readString());
		sent.readByte();
		assertEquals("HelloWorld", sent.readString());
		scene.dialogQueue.panels.removeAllElements();
	}

	/** job 41: 对方付费 tapped with no item attached and 13 gold asked of the recipient: 发送 asks to confirm and 确定 sends the mail
	 * (18434: recipient pays, 13 gold) */
	@Test
	public void recipientPaysMailWithoutItemIsConfirmedAndSent() throws Exception {
		phone();
		final MailComposeScreen mail = compose();
		mail.setFloatPanel(new ScrollableMenu(new String[] { "收信", "发信" }));
		mail.render(JobBench.screen());
		JobBench.tap(mail, 150, 172).run(); // 对方付费 (mf/105.mf: 138,164 96x18)
		mail.setCursor(4);
		mail.onKey(5); // FIRE on 寄送金币
		mail.tick(); // the next frame opens its keypad
		int[] keys = { 6, 8, 5 }; // '1', '3', FIRE
		for (int i = 0; i < keys.length; i++) {
			mail.onKey(keys[i]);
		}
		mail.receiverName = "Friend";
		JobBench.tap(mail, 20, 62).run(); // 标题
		((TextField) GameLoop.getMenu().get(0)).setString("Pay");
		mail.commandAction(GameLoop.getMenu().okCommand, GameLoop.getMenu());
		try {
			mail.onAction((byte) 0); // 发送
			mail.commitState(); // asks to confirm
			PacketReader sent = JobBench.request(18434, new JobBench.Job() {
				public void run() {
					mail.onResult(true, false, (byte) 0);
				}
			});
			sent.readInt();
			sent.readInt();
			sent.readInt();
			assertEquals("Friend", sent.readString());
			assertEquals(1, sent.readByte());
			assertEquals("Pay", sent.readString());
			sent.readString();
			assertEquals(0, sent.readByte());
		} finally {
			scene.dialogQueue.panels.removeAllElements();
		}
	}

	/** job 41: 寄送金币 typed on the keypad (1, 3) shows beside its label, not cut off by the label's last character */
	@Test
	public void mailGoldTypedShowsBesideItsLabel() throws Exception {
		int gold = GameContext.getInstance().getGold();
		GameContext.getInstance().setGold(500);
		MailComposeScreen mail = compose();
		mail.setCursor(4);
		int[] keys = { 5, 6, 8, 5 }; // FIRE on 寄送金币, '1', '3', FIRE
		for (int i = 0; i < keys.length; i++) {
			mail.onKey(keys[i]);
		}
		GameContext.getInstance().setGold(gold);
		Image image = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		// mf/105.mf draws the label (12,202) and then the amount (100,202)
		mail.drawItemExt(g, (short) 12, (short) 202, (short) 0, (short) 0, (short) 80, (short) 16, new int[] { 6, 1, 0 });
		mail.drawItem(g, (short) 100, (short) 202, (short) 0, (short) 0, new int[] { 1, 2, 0 });
		int[] box = new int[20 * 12];
		image.getRGB(box, 0, 20, 100, 202, 20, 12);
		boolean drawn = false;
		for (int i = 0; i < box.length; i++) {
			drawn |= (box[i] & 0xffffff) != 0;
		}
		assertTrue(drawn);
	}

	/** job 39: two taps on the bag's gold (under its cells, mf/102.mf) open 输入存入金币数量; 1 0 0 typed goes out with 确定 (10509) */
	@Test
	public void warehouseBagGoldTappedOpensTheDepositBox() throws Exception {
		int gold = GameContext.getInstance().getGold();
		GameContext.getInstance().setGold(500);
		SlotGroup[] bags = GameContext.getInstance().getBagSlots();
		GameContext.getInstance().setBagSlots(new SlotGroup[] { new SlotGroup((byte) 3, (byte) 0, true) });
		final WarehouseScreen[] screen = new WarehouseScreen[1];
		JobBench.request(10496, new JobBench.Job() {
			public void run() {
				screen[0] = new WarehouseScreen(scene, new ObjectId(new byte[] { 5, 0, 0, 0, 0, 0, 0, 0 }));
			}
		});
		screen[0].onPacket(JobBench.reply(10497, 0, new WireServer.Out().b(0).b(1).b(1).b(0).i(0))); // one empty warehouse, no gold
		screen[0].paint(JobBench.screen()); // lays out the grids (the bag's at 276,40 in mf/113.mf)
		JobBench.tap(screen[0], 300, 40 + 95).run();
		JobBench.tap(screen[0], 300, 40 + 95).run();
		int[] keys = { 6, 15, 15 };
		for (int i = 0; i < keys.length; i++) {
			screen[0].onKey(keys[i]);
		}
		PacketReader sent = JobBench.request(10509, new JobBench.Job() {
			public void run() {
				screen[0].onAction(null, (byte) 6, 1);
			}
		});
		GameContext.getInstance().setGold(gold);
		GameContext.getInstance().setBagSlots(bags);
		sent.readInt();
		sent.readInt();
		assertEquals(0, sent.readByte());
		assertEquals(100, sent.readInt());
	}

	/** job 39: the deposit box opened on the bag's gold takes the keypad's FIRE as its 确定: 1 0 0 typed goes out as gold (10509) */
	@Test
	public void warehouseGoldBoxSendsTheGoldOnFire() throws Exception {
		int gold = GameContext.getInstance().getGold();
		GameContext.getInstance().setGold(500);
		SlotGroup[] bags = GameContext.getInstance().getBagSlots();
		GameContext.getInstance().setBagSlots(new SlotGroup[] { new SlotGroup((byte) 3, (byte) 0, true) });
		final WarehouseScreen[] screen = new WarehouseScreen[1];
		JobBench.request(10496, new JobBench.Job() {
			public void run() {
				screen[0] = new WarehouseScreen(scene, new ObjectId(new byte[] { 5, 0, 0, 0, 0, 0, 0, 0 }));
			}
		});
		try {
			screen[0].onPacket(JobBench.reply(10497, 0, new WireServer.Out().b(0).b(1).b(1).b(0).i(0)));
			screen[0].paint(JobBench.screen());
			JobBench.tap(screen[0], 300, 40 + 95).run();
			JobBench.tap(screen[0], 300, 40 + 95).run();
			int[] keys = { 6, 15, 15 };
			for (int i = 0; i < keys.length; i++) {
				screen[0].onKey(keys[i]);
			}
			PacketReader sent = JobBench.request(10509, new JobBench.Job() {
				public void run() {
					screen[0].onKey(5);
				}
			});
			sent.readInt();
			sent.readInt();
			assertEquals(0, sent.readByte());
			assertEquals(100, sent.readInt());
		} finally {
			GameContext.getInstance().setGold(gold);
			GameContext.getInstance().setBagSlots(bags);
		}
	}

	/** job 81: the UC card form, shown while the pay server is asked, gets its fields with the answer (RetryCallback) on a form the
	 * phone then shows with the amount field focused, so keys typed go into it (MicroEmulator focuses a field at a form's first show) */
	@Test
	public void cardPayFormFocusesItsAmountField() throws Exception {
		phone();
		ServerInfo way = new ServerInfo();
		way.index = 1001;
		way.title = "神州行";
		RechargeScreen3 pay = new RechargeScreen3(Display.getDisplay(GameLoop.getMidlet()), GameLoop.getSceneManager(), way, "UC号:1");
		GameLoop.getMidlet().setCurrentDisplayable(pay.getView()); // as show() does before it asks the pay server
		PayWayDetail usage = new PayWayDetail();
		usage.payWayId = 1001;
		usage.payInfo = new AmountInputData();
		usage.payInfo.label = "充值金额";
		usage.payInfo.defaultValue = 10;
		usage.payExtra1 = new InputConstraint();
		usage.payExtra1.label = "卡号";
		usage.payExtra2 = new InputConstraint();
		usage.payExtra2.label = "密码";
		SdkEvent answer = new SdkEvent();
		answer.success = true;
		answer.data = usage;
		new RetryCallback(pay).onResult(answer);
		Form form = (Form) pay.getView();
		long asked = System.currentTimeMillis();
		while (System.currentTimeMillis() - asked < 1000 && GameLoop.getMidlet().getCurrentDisplayable() != form) {
			Thread.sleep(5);
		}
		java.lang.reflect.Field focus = Form.class.getDeclaredField("focusItemIndex");
		focus.setAccessible(true);
		assertEquals(1, focus.getInt(form)); // the amount field, under the title line
		assertSame(RechargeScreen3.getAmountField(pay), form.get(1));
		GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
	}

	/** job 41: a mailbox list of two pages draws its page arrows (four list arrows); the mail opened (18439) lays its body out in
	 * the body box and draws its sender beside 发信人 (MailPanel sizes both by the layout block, not by the block's offset) */
	@Test(timeout = 20000)
	public void mailOpenedShowsItsSenderAndBody() throws Exception {
		final MailboxPanel[] box = new MailboxPanel[1];
		JobBench.sent(new JobBench.Job() {
			public void run() {
				box[0] = new MailboxPanel(scene, NpcServicesTest.NPC);
			}
		});
		Image image = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
		box[0].paint(image.getGraphics()); // lays out the list's place
		// 18437: 2 pages, one mail (object 0x66) with gold
		box[0].onPacket(JobBench.reply(18437, 0, new WireServer.Out().s(2).s(0).s(1).i(0x66).i(0).b(0).b(0).i(0).str("Hi - Sender").i(30).b(1)));
		box[0].paint(image.getGraphics());
		// 18439: the mail: title Hi, from Sender, body, no items, 25 gold
		box[0].onPacket(JobBench.reply(18439, 0, new WireServer.Out().i(0x66).i(0).b(0).b(0).str("Hi").i(1002).str("Sender").str("Gold for you").s(0).i(25).i(0).b(0)));
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		box[0].paint(g);
		int[] sender = new int[100 * 16];
		image.getRGB(sender, 0, 100, 70, 36, 100, 16); // mf/105.mf mode 2: the sender's block at 70,36
		boolean drawn = false;
		for (int i = 0; i < sender.length; i++) {
			drawn |= (sender[i] & 0xffff00) == 0xffff00;
		}
		assertTrue(drawn);
	}

	private static void phone() {
		if (SceneController.getInstance() == null) {
			new GMIDlet();
		}
	}

	private static MailComposeScreen compose() {
		if (GameContext.getInstance().getBagSlots().length == 0) {
			GameContext.getInstance().setBagSlots(new SlotGroup[] { new SlotGroup((byte) 3, (byte) 0, true) });
		}
		MailComposeScreen mail = new MailComposeScreen(null, 0, new MapRenderer("mf", "105.mf"));
		mail.setOwner(new ObjectId(new byte[] { 5, 0, 0, 0, 0, 0, 0, 0 }));
		return mail;
	}
}
