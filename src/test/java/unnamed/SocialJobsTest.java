package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;


/** Section G: chat channels, friends, team, corps and the GM message board, as their screens ask and read the server. */
public class SocialJobsTest extends OnTheMap {

	/** job 67: the corps upgrade asks for the funds (14432); only once they cover the needs does FIRE ask for the upgrade (14376), whose answer closes it */
	@Test
	public void corpsUpgradeWaitsForTheFundsThenUpgrades() throws Exception {
		LegionInfo legion = GameContext.getInstance().legion;
		legion.needGold = 100;
		legion.needMetal = 50;
		legion.needSecret = 20;
		legion.fundCoins = legion.fundHonor = legion.fundJustice = 0;
		legion.permissions = 1 << 3;
		final Object[] closed = new Object[1];
		final GroupUpgradePanel panel = new GroupUpgradePanel(new Consumer() {
			public void accept(Object value) {
				closed[0] = value;
			}
		}, new MapRenderer("mf", "121.mf"), 6);
		JobBench.request(14432, new JobBench.Job() {
			public void run() {
				panel.reload();
			}
		});
		assertEquals("FIRE while the funds fall short", 0, JobBench.sent(fire(panel)).size());
		panel.onPacket(JobBench.reply(14433, 0, new WireServer.Out().str("军团仓库").i(100).i(60).i(20)));
		assertEquals(60, legion.fundHonor);
		JobBench.request(14376, fire(panel));
		panel.onPacket(JobBench.reply(14377, 0, new WireServer.Out().str("军团升级成功")));
		assertTrue(closed[0] == panel);
	}

	/** job 69: the board asks for its list (11526); a done operation asks again, a refused one or a refused new message says why */
	@Test
	public void messageBoardAsksForItsListAndExplainsRefusals() throws Exception {
		final MessageBoard[] board = new MessageBoard[1];
		JobBench.request(11526, new JobBench.Job() {
			public void run() {
				board[0] = new MessageBoard();
			}
		});
		JobBench.request(11526, new JobBench.Job() {
			public void run() {
				board[0].onPacket(JobBench.reply(11531, 0, new WireServer.Out()));
			}
		});
		board[0].onPacket(JobBench.reply(11531, 3, new WireServer.Out()));
		assertEquals("留言不存在", JobBench.message());
		board[0].onPacket(JobBench.reply(11533, 1, new WireServer.Out()));
		assertEquals("留言不能超过5条", JobBench.message());
	}

	/** job 60: the friend list (8709); an online friend's menu offers chat, profile, summon, team invite, delete, block; an offline one's
	 * only delete and block; 删除好友 names the friend (8706: id, list 0) */
	@Test
	public void friendMenuFollowsWhetherTheFriendIsOnline() throws Exception {
		final FriendPanel panel = friends();
		assertArrayEquals(new String[] { "发送消息", "查看资料", "召唤玩家", "邀请组队", "删除好友", "拉黑名单" }, panel.getItems());
		panel.menuList.setCursor(1);
		assertArrayEquals(new String[] { "删除好友", "拉黑名单" }, panel.getItems());
		PacketReader delete = JobBench.request(8706, new JobBench.Job() {
			public void run() {
				panel.setTitle("删除好友");
			}
		});
		assertEquals(12, delete.readInt());
		assertEquals(0, delete.readByte());
	}

	/** job 60, summon: the server's priced offer (20489), confirmed, is sent back for the chosen friend (20488: kind, yes, value, id) */
	@Test
	public void summonOfferConfirmedSummonsTheChosenFriend() throws Exception {
		FriendPanel panel = friends();
		panel.onPacket(JobBench.reply(20489, 1, new WireServer.Out().b(30).i(500).str("召唤需要500金币，是否召唤？")));
		PacketReader summon = JobBench.request(20488, confirm());
		scene.dialogQueue.panels.removeAllElements();
		assertEquals(1, summon.readByte());
		assertEquals(1, summon.readByte());
		assertEquals(500, summon.readInt());
		assertEquals(11, summon.readInt());
	}

	/** job 59: a tap selects a channel row in 频道管理, a second tap sends the chat mask with that channel's bit flipped (17408), the others kept */
	@Test
	public void channelTapFlipsItsBitInTheChatMask() throws Exception {
		GameContext.getInstance().setChatMask(0x40000000);
		final ChannelScreen channels = new ChannelScreen(scene);
		final PointerState tap = new PointerState();
		tap.pressed = true;
		tap.startPos[0] = 110; // the first row (全服) of mf/111.mf's channel list at (104,60)
		tap.startPos[1] = 65;
		assertEquals(0, JobBench.sent(new JobBench.Job() {
			public void run() {
				channels.onPointer(tap);
			}
		}).size());
		assertEquals(0xC0000000, JobBench.request(17408, new JobBench.Job() {
			public void run() {
				channels.onPointer(tap);
			}
		}).readInt());
	}

	/** job 62: 召唤全队 asks the team summon (20496, 2); the server's offer for all (level 2), confirmed, is sent back with no target (20488);
	 * an offer the hero cannot pay (kind 3), confirmed, opens the mall */
	@Test
	public void teamSummonConfirmsTheOfferOrOpensTheMall() throws Exception {
		final TeamScreen team = new TeamScreen();
		assertEquals(2, JobBench.request(20496, new JobBench.Job() {
			public void run() {
				team.onAction((byte) 5);
			}
		}).readInt());
		team.onPacket(JobBench.reply(20489, 0, new WireServer.Out().b(2).i(300).str("召唤全队需要300金币，是否召唤？")));
		PacketReader summon = JobBench.request(20488, confirm());
		assertEquals(0, summon.readByte());
		assertEquals(2, summon.readByte());
		assertEquals(300, summon.readInt());
		assertEquals(0, summon.readInt());
		team.onPacket(JobBench.reply(20489, 3, new WireServer.Out().b(2).i(300).str("金币不足，是否去商城？")));
		JobBench.sent(confirm());
		assertTrue(scene.dialogQueue.panels.lastElement() instanceof MapScreen4);
		scene.dialogQueue.panels.removeAllElements();
	}

	/** job 62: the leader's pick in 分配设置 (史诗, its third row, over 优秀 set) stays picked and is what 确定 sends (9224: 4) */
	@Test
	public void lootQualityPickedIsTheOneSent() throws Exception {
		TeamRoster team = new TeamRoster();
		NamedRef me = new NamedRef();
		me.entry = GameContext.getInstance();
		team.setLeader(me);
		team.setTeamId((short) 2);
		GameContext.getInstance().setTeam(team);
		try {
			final TeamScreen screen = new TeamScreen();
			screen.onAction((byte) 1);
			screen.tick();
			for (int i = 0; i < 3; i++) {
				screen.paint(JobBench.screen()); // the chooser, then its buttons
			}
			int h = TextUtil.font.getHeight();
			int text = TextUtil.wrapText("此品质以上物品，掷骰决定谁获得；此品质以下，轮流分配到背包内。", TextUtil.font, 340).length * h;
			JobBench.tap(screen, 120, 60 + text + 20 + 4 + 2 * h + h / 2).run(); // 史诗 (the chooser at 90,60+text+20)
			screen.paint(JobBench.screen());
			assertEquals(4, JobBench.request(9224, new JobBench.Job() {
				public void run() {
					screen.onAction((byte) 3);
				}
			}).readShort());
		} finally {
			GameContext.getInstance().setTeam(null);
			com.evrabex.king.Control.MapScene.hideMessage();
		}
	}

	/** job 63: a team invitation (8978 type 1) shown as GameControl builds it; the left key accepts it for that inviter (8976: 1, yes 0, id) */
	@Test
	public void teamInvitationAcceptedNamesTheInviter() throws Exception {
		final InviteDialog invite = new InviteDialog((byte) 1, "路人", 30000, "", 9);
		PacketReader answer = JobBench.request(8976, new JobBench.Job() {
			public void run() {
				invite.onKey(-21);
			}
		});
		assertEquals(1, answer.readByte());
		assertEquals(0, answer.readByte());
		assertEquals(9, answer.readInt());
		assertTrue(invite.finished);
	}

	/** FIRE on the dialog on top */
	private static JobBench.Job confirm() {
		return new JobBench.Job() {
			public void run() {
				((StateBehavior) scene.dialogQueue.panels.lastElement()).onKey(-21);
			}
		};
	}

	/** the friend tab as it shows the 8709 list: 11 小明 (online, level 20), 12 小红 (offline) */
	private static FriendPanel friends() throws Exception {
		FriendPanel panel = new FriendPanel(new MapRenderer("mf", "114.mf"));
		WireServer.Out list = new WireServer.Out().b(0).s(2);
		list.i(11).b(0).str("小明").b(1).b(1).s(20).str("");
		list.i(12).b(0).str("小红").b(0).b(1).s(25).str("");
		panel.onPacket(JobBench.reply(8709, 0, list));
		return panel;
	}

	private static JobBench.Job fire(final StateBehavior screen) {
		return new JobBench.Job() {
			public void run() {
				screen.onKey(-21);
			}
		};
	}
}
