package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;


/** Section H: the paid services (VIP feature check and remote services, crystal exchange, reward claims, activities) as their screens ask and read the server. */
public class MonetisationJobsTest extends OnTheMap {

	/** job 76: a VIP feature not bought: the server's prompt, confirmed, asks again; refused, its "go to the mall?" opens the mall */
	@Test
	public void vipFeatureNotBoughtOffersTheMall() throws Exception {
		final TradeRequest[] screen = new TradeRequest[1];
		PacketReader ask = JobBench.request(22020, new JobBench.Job() {
			public void run() {
				screen[0] = new TradeRequest(scene, (short) 3);
			}
		});
		assertEquals(3, ask.readShort());
		// 22021 st 0: not accepted (0), sender id, an int, feature 3, the prompt
		screen[0].onPacket(JobBench.reply(22021, 0, new WireServer.Out().b(0).i(9).i(0).i(0).s(3).str("开通远程仓库需要VIP2，是否开通？")));
		assertTrue(top() instanceof ReviveMenu);
		assertEquals(3, JobBench.request(22022, key(top(), -21)).readShort());
		screen[0].onPacket(JobBench.reply(22023, 1, new WireServer.Out().str("VIP等级不足，是否去商城购买？")));
		JobBench.sent(key(top(), -21));
		assertTrue(top() instanceof MapScreen4);
		assertTrue(screen[0].finished);
		scene.dialogQueue.panels.removeAllElements();
	}

	/** job 76: the VIP services list (22018 -> 22019); an unlocked entry opens its remote service on the server's NPC (mail: 18432), a
	 * locked one asks why (22027, entry id), and kill mode refuses the services */
	@Test
	public void vipServicesOpenUnlockedEntriesAndAskForLockedOnes() throws Exception {
		final ItemListScreen[] screen = new ItemListScreen[1];
		JobBench.request(22018, new JobBench.Job() {
			public void run() {
				screen[0] = new ItemListScreen(scene, 4);
			}
		});
		WireServer.Out list = new WireServer.Out().s(2);
		list.s(1).s(0).b(1).i(77).i(0).str("远程邮件").str("").b(1);
		list.s(2).s(2).b(0).i(0).i(0).str("远程仓库").str("VIP2开放").b(1);
		screen[0].onPacket(JobBench.reply(22019, 0, list.s(0).str("")));
		PacketReader mail = (PacketReader) JobBench.sent(action(screen[0], 0)).elementAt(0);
		assertEquals(18432, mail.getMsgType());
		assertEquals(77, mail.readInt());
		assertEquals(2, JobBench.request(22027, action(screen[0], 1)).readShort());
		GameContext.getInstance().killMode = true;
		try {
			assertEquals(0, JobBench.sent(action(screen[0], 0)).size());
			assertEquals("您当前处于杀戮模式，无法使用该功能。", JobBench.message());
		} finally {
			GameContext.getInstance().killMode = false;
		}
		scene.dialogQueue.panels.removeAllElements();
	}

	/** job 73: the exchange asks for the rates (19460, 3), and each refusal of an exchange (19463) says why */
	@Test
	public void crystalExchangeAsksTheRatesAndExplainsRefusals() throws Exception {
		final CrystalExchangeScreen[] screen = new CrystalExchangeScreen[1];
		assertEquals(3, JobBench.request(19460, new JobBench.Job() {
			public void run() {
				screen[0] = new CrystalExchangeScreen(scene);
			}
		}).readByte());
		String[] why = { "兑换成功", "兑换金额不能为0", "无法兑换", "网络忙,请等待", "获得水晶币数量超过上限,无法兑换" };
		for (int st = 0; st < why.length; st++) {
			screen[0].onPacket(JobBench.reply(19463, st, new WireServer.Out()));
			assertEquals(why[st], JobBench.message());
		}
	}

	/** job 79: the activity list asks for this week's (15360, period 1); FIRE on a listed activity asks for its details (15362, id); an
	 * empty list says so */
	@Test
	public void activitiesListTheWeekAndOpenTheChosenOne() throws Exception {
		final ActivityPanel[] panel = new ActivityPanel[1];
		assertEquals(1, JobBench.request(15360, new JobBench.Job() {
			public void run() {
				panel[0] = new ActivityPanel(scene, (byte) 0);
			}
		}).readInt());
		panel[0].onPacket(JobBench.reply(15361, 0, new WireServer.Out().s(1).i(31).str("周末双倍经验").b(1).b(0)));
		assertEquals(31, JobBench.request(15362, key(panel[0], 5)).readInt());
		panel[0].onPacket(JobBench.reply(15361, 0, new WireServer.Out().s(0)));
		assertEquals("暂时未有任何活动", JobBench.message());
	}

	/** job 74: the reward list (19464 -> 19465) below its CD-K row; FIRE on a reward then the left key claims it by id (19466), and
	 * leaving after a claim asks for the list again */
	@Test
	public void rewardListClaimsTheChosenRewardAndRefreshes() throws Exception {
		final RechargeScreen4[] screen = new RechargeScreen4[1];
		JobBench.request(19464, new JobBench.Job() {
			public void run() {
				screen[0] = new RechargeScreen4(scene);
			}
		});
		screen[0].onPacket(JobBench.reply(19465, 0, new WireServer.Out().b(1).i(42).str("首充礼包").str("首次充值即可领取").b(0)));
		screen[0].onKey(2);
		screen[0].onKey(5);
		assertEquals(42, JobBench.request(19466, key(screen[0], -21)).readInt());
		screen[0].onPacket(JobBench.reply(19467, 0, new WireServer.Out()));
		assertEquals("领奖成功", JobBench.message());
		JobBench.request(19464, key(screen[0], -22));
	}

	private static JobBench.Job key(final StateBehavior screen, final int key) {
		return new JobBench.Job() {
			public void run() {
				screen.onKey(key);
			}
		};
	}

	private static JobBench.Job action(final ActionListener screen, final int row) {
		return new JobBench.Job() {
			public void run() {
				screen.onAction((byte) row);
			}
		};
	}

	private static StateBehavior top() {
		return (StateBehavior) scene.dialogQueue.panels.lastElement();
	}
}
