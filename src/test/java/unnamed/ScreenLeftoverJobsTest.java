package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.GMIDlet;
import com.evrabex.king.Control.GameControl;
import com.evrabex.king.Control.GameLoop;
import com.evrabex.king.Control.MapScene;

/** Screens that opened but left one piece unjoined: the quest log's tab, recast, referral rewards, the friend's name form, the stat table. */
public class ScreenLeftoverJobsTest extends OnTheMap {

	/** job 36: the log's reply (10002) turns the quest screen to its 日志 tab, the one whose list (the log) is drawn */
	@Test
	public void questLogReplyTurnsToTheLogTab() throws Exception {
		GameContext.getInstance().nickname = "勇者";
		QuestScreen quests = new QuestScreen();
		WireServer.Out log = new WireServer.Out().b(1).str("已完成").b(1).str("主线").b(1);
		log.i(101).str("村长的问候").s(1).b(2).s(0);
		quests.onPacket(JobBench.reply(10002, 0, log));
		assertEquals(1, ((ScrollableMenu) field(quests, QuestScreen.class, "tabBar")).selected);
	}

	/** job 49: the attribute chosen asks its cost (11092), whose reply (11093) brings up 重铸; that recast, once its bar has run, goes
	 * out as 11094 (attribute, tier), whose reply (11095) shows the result */
	@Test
	public void recastAsksTheAttributesCostThenRecastsIt() throws Exception {
		final ReforgePanel recast = recastWithAnAttributeChosen();
		PacketReader choice = JobBench.request(11092, new JobBench.Job() {
			public void run() {
				recast.onAction((byte) 2);
			}
		});
		choice.setPosition((short) 8);
		assertEquals(1, choice.readInt());
		// 11093: no material, no item, tier 0 (free), cost 0, 0 diamonds
		WireServer.Out cost = new WireServer.Out().b(0).s(0).i(0).i(0).s(0).str("").b(0).i(0).b(0).s(0).s(0).s(0).i(0).b(0).i(0).i(0)
				.b(0).b(0).b(0).i(0).i(0).i(0).b(0).i(0);
		recast.onPacket(JobBench.reply(11093, 0, cost.b(0).i(0).i(0)));
		recast.onAction((byte) 3);
		int frame = TextUtil.frameDelta;
		TextUtil.frameDelta = 2000;
		PacketReader recasting;
		try {
			recasting = JobBench.request(11094, new JobBench.Job() {
				public void run() {
					recast.tick();
				}
			});
		} finally {
			TextUtil.frameDelta = frame;
		}
		recasting.setPosition((short) 16);
		assertEquals(1, recasting.readInt());
		recast.onPacket(JobBench.reply(11095, 0, new WireServer.Out().b(1).i(14).i(2)));
		assertNotNull(field(recast, ReforgePanel.class, "subPanel"));
	}

	/** job 49: with 充值 opened over recast (its confirm 1), a tap goes to 充值, not to the recast's 选择 button drawn under it (11092) */
	@Test
	public void aTapOnTheTopUpOverRecastIsNotTheRecastUnderIt() throws Exception {
		final ReforgePanel recast = recastWithAnAttributeChosen();
		recast.onResult(true, false, (byte) 1);
		final ImageButton choose = ((ImageButton[]) field(recast, ReforgePanel.class, "buttons"))[0];
		Vector sent = JobBench.sent(new JobBench.Job() {
			public void run() {
				tap(recast, choose);
			}
		});
		for (int i = 0; i < sent.size(); i++) {
			assertFalse("the hidden 选择 was tapped", ((PacketReader) sent.elementAt(i)).getMsgType() == 11092);
		}
	}

	/** recast (ReforgePanel) on a sword, its attribute list (11091) in, the layout's list cell (152.mf mode 0) drawn and its row chosen */
	private static ReforgePanel recastWithAnAttributeChosen() throws Exception {
		ReforgePanel recast = new ReforgePanel(null, new ObjectId(new byte[] { 5, 0, 0, 0, 0, 0, 0, 0 }));
		ItemInfo2 sword = new ItemInfo2();
		sword.owner = new ObjectId(new byte[] { 0, 0, 0, 0, 0, 0, 0, 9 });
		sword.label = "青铜剑+1";
		sword.setIconId((short) 1);
		recast.forge.setTarget(sword);
		recast.onPacket(JobBench.reply(11091, 0, new WireServer.Out().b(1).str("攻击").i(1).i(12)));
		recast.drawItemExt(Image.createImage(480, 320).getGraphics(), (short) 12, (short) 124, (short) 0, (short) 0, (short) 220, (short) 110,
				new int[] { 4, 0 });
		recast.onResult(0, 5);
		return recast;
	}

	/** job 77: the reward screen's 领取 claims the chosen gift (24068), and 推荐好友 opens the SMS page laid out in the layout's mode 1 */
	@Test
	public void referralRewardButtonsDoWhatTheyAreLabelled() throws Exception {
		phone();
		final GiftRewardScreen gifts = new GiftRewardScreen();
		gifts.onPacket(JobBench.reply(24065, 0, new WireServer.Out().str("推荐好友注册").s(3).s(1).i(7).i(70).s(1).s(1).b(0).str("新手礼包").s(3)));
		PacketReader claim = JobBench.request(24068, new JobBench.Job() {
			public void run() throws Exception {
				tap(gifts, button(gifts, "领取"));
			}
		});
		assertEquals(7, claim.readInt());
		try {
			tap(gifts, button(gifts, "推荐好友"));
			InvitePhonePage page = (InvitePhonePage) ActionController.getMapScene().dialogQueue.panels.lastElement();
			assertNotNull(field(page, InvitePhonePage.class, "shortMsgMenu"));
		} finally {
			ActionController.getMapScene().dialogQueue.panels.removeAllElements();
		}
	}

	/** job 60: 添加好友 shows a form of its own for the name, and its 确定 asks to add that friend (8704) */
	@Test
	public void addFriendShowsItsNameForm() throws Exception {
		phone();
		CommandForm former = GameLoop.createMenu();
		final FriendPanel friends = new FriendPanel(new MapRenderer("mf", "114.mf"));
		friends.onAction((byte) 0);
		final CommandForm form = GameLoop.getMenu();
		assertNotSame(former, form);
		((TextField) form.get(0)).setString("小红");
		PacketReader add = JobBench.request(8704, new JobBench.Job() {
			public void run() {
				friends.commandAction(form.okCommand, form);
			}
		});
		assertEquals("小红", add.readString());
	}

	/** item compare (11017): the stat table keeps the map's pending choice list as it opens and gives it back as it closes */
	@Test
	public void statTableGivesBackThePendingChoiceItOpenedOver() throws Exception {
		MapScene map = ActionController.getMapScene();
		TradeState held = map.pendingTrade;
		map.pendingTrade = new TradeState();
		try {
			ChoiceList shown = new ChoiceList();
			map.pendingTrade.restore(shown);
			StatTablePanel table = new StatTablePanel(GameControl.readActionData(JobBench.reply(11017, 0,
					new WireServer.Out().str("青铜剑").b(0).b(1).str("攻击").i(12).b(1).i(14))));
			map.dialogQueue.push(table);
			map.pendingTrade.restore(null);
			table.onKey(-22);
			assertSame(shown, map.pendingTrade.getCurrent());
		} finally {
			map.pendingTrade = held;
			map.dialogQueue.panels.removeAllElements();
		}
	}

	private static void phone() {
		if (SceneController.getInstance() == null) {
			new GMIDlet();
		}
	}

	private static ImageButton button(GiftRewardScreen gifts, String label) throws Exception {
		String[] names = { "popupReceive", "popupDetail", "popupCancel" };
		for (int i = 0; i < names.length; i++) {
			ImageButton b = (ImageButton) field(gifts, GiftRewardScreen.class, names[i]);
			if (label.equals(b.label)) {
				return b;
			}
		}
		throw new AssertionError("no button " + label);
	}

	/** a tap (press and release) on the button */
	private static void tap(StateBehavior screen, ImageButton b) {
		PointerState p = new PointerState();
		p.pressed = true;
		p.startPos[0] = (short) (b.getPosX() + 2);
		p.startPos[1] = (short) (b.getPosY() + 2);
		screen.onPointer(p);
		p.pressed = false;
		p.tapped = true;
		screen.onPointer(p);
	}

	private static Object field(Object owner, Class c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
