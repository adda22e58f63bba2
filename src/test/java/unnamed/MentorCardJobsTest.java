package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;

import org.junit.Test;

import com.evrabex.king.Control.MapScene;

/** The player card's mentor and corps buttons, the mentor relation ring, the 据点传送 answer (jobs 61, 65, 68). */
public class MentorCardJobsTest extends OnTheMap {

	/** 8711 for a level-45 老王 (id 4321, key of object 9), online, nothing worn, no (name, level) list */
	private static PlayerInfoScreen card() throws Exception {
		scene.onPacket(RemainingJobsWorldTest.equipmentParts());
		return PlayerInfoScreen.readScreen(JobBench.reply(8711, 0, new WireServer.Out().b(1).i(9).i(0x03000000).i(4321).b(1).b(2).b(0)
				.s(45).str("老王").str("").str("").i(0).b(0).b(0).i(1).i(2).i(3).i(4).b(0)));
	}

	/** job 61: a level-30 hero's tap on 拜师, on a level-45 player's card, asks him to be the master (23826, his id) */
	@Test
	public void masterButtonOnTheCardAsksForAMaster() throws Exception {
		GameContext.getInstance().getStats().setLevel((byte) 30);
		try {
			PlayerInfoScreen card = card();
			card.paint(JobBench.screen()); // lays its buttons out
			ImageButton master = (ImageButton) field(card, "masterPopup");
			assertEquals("拜师", master.label);
			assertEquals(4321, JobBench.request(23826, JobBench.tap(card, master.posX + master.width / 2, master.posY + master.height / 2)).readInt());
		} finally {
			GameContext.getInstance().getStats().setLevel((byte) 0);
		}
	}

	/** job 65: 邀请军团 on the card invites that player into the corps (14365: his id, his name) */
	@Test
	public void corpsInviteOnTheCardInvitesThatPlayer() throws Exception {
		final PlayerInfoScreen card = card();
		PacketReader invite = JobBench.request(14365, new JobBench.Job() {
			public void run() {
				card.onAction((byte) 5);
			}
		});
		assertEquals(4321, invite.readInt());
		assertEquals("老王", invite.readString());
	}

	/** jobs 61, 60: on 师徒, a tap on the master's row opens its ring; a tap on the ring's 查看详情 asks for his card (8710, his id) */
	@Test
	public void tapOnTheMasterOpensTheRingWhoseDetailsAskForHisCard() throws Exception {
		final FriendTabPage[] page = new FriendTabPage[1];
		JobBench.request(23808, new JobBench.Job() {
			public void run() {
				page[0] = new FriendTabPage(1);
			}
		});
		// 23809: seek level 10, master level 40, one group: 师父 (1), one row: id 4321, 老王, level 45, class 0, intimacy 1, online
		page[0].onPacket(JobBench.reply(23809, 0, new WireServer.Out().s(10).s(40).b(1).b(1).s(1).i(4321).str("老王").s(45).b(0).b(1).b(1)));
		PanelInputJobsTest.draw(page[0]);
		Panel tab = (Panel) field(page[0], "currentTab");
		ScrollList3 list = tab.uiHandler;
		JobBench.tap(page[0], list.originX + 10, list.originY + list.rowHeight * 3 / 2).run(); // the row under 师父
		PanelInputJobsTest.draw(page[0]);
		short[] ring = (short[]) field(field(tab.overlay, "list"), "itemPositions");
		int details = 1; // 发送消息, 查看详情, 邀请组队, 断绝师徒
		assertEquals("查看详情", tab.overlay.items[details]);
		assertEquals(4321, JobBench.request(8710, JobBench.tap(page[0], ring[details * 2], ring[details * 2 + 1])).readInt());
		MapScene.hideMessage();
	}

	/** 断绝师徒 with the only master: the relation list that follows (23809, no group) empties 师徒 (the old row stayed, and a tap
	 * on it threw: Owner kept no rows) */
	@Test
	public void relationListWithNoGroupEmptiesTheTab() throws Exception {
		final FriendTabPage[] page = new FriendTabPage[1];
		JobBench.request(23808, new JobBench.Job() {
			public void run() {
				page[0] = new FriendTabPage(1);
			}
		});
		page[0].onPacket(JobBench.reply(23809, 0, new WireServer.Out().s(10).s(40).b(1).b(1).s(1).i(4321).str("老王").s(45).b(0).b(1).b(1)));
		PanelInputJobsTest.draw(page[0]);
		page[0].onPacket(JobBench.reply(23809, 0, new WireServer.Out().s(10).s(40).b(0)));
		PanelInputJobsTest.draw(page[0]);
		ScrollList3 list = ((Panel) field(page[0], "currentTab")).uiHandler;
		assertFalse(list.hasItems());
		JobBench.tap(page[0], list.originX + 10, list.originY + list.rowHeight * 3 / 2).run(); // where 老王's row was
		MapScene.hideMessage();
	}

	/** job 61: 奖励说明 asks the reward text under its own code (23818, nothing more), apart from the search's 23824, and shows 23819 */
	@Test
	public void rewardTextIsAskedApartFromTheSearch() throws Exception {
		final FriendTabPage[] page = new FriendTabPage[1];
		JobBench.request(23808, new JobBench.Job() {
			public void run() {
				page[0] = new FriendTabPage(1);
			}
		});
		final Owner owner = (Owner) field(page[0], "currentTab");
		assertEquals(0, JobBench.request(23818, new JobBench.Job() {
			public void run() {
				owner.onAction((byte) 2);
			}
		}).getPayloadSize());
		owner.onPacket(JobBench.reply(23819, 0, new WireServer.Out().str("师徒奖励")));
		assertNotNull(owner.focusItem);
		MapScene.hideMessage();
	}

	/** job 68: 据点传送's 宣战据点 asks to go (14464, 0) and waits (请等待) on the screen that reads the answer: a refusal (14465 st 1) is shown */
	@Test
	public void baseTeleportRefusalIsShown() throws Exception {
		final TeleportScreen screen = new TeleportScreen(ServerDataJobsTest.NOBODY, "据点传送");
		scene.setPanel(screen);
		try {
			screen.onPacket(JobBench.reply(14457, 0, new WireServer.Out().str("铁血").i(1).i(1).i(3).str("铁血")));
			screen.onKey(2); // down to 宣战据点
			assertEquals(0, JobBench.request(14464, new JobBench.Job() {
				public void run() {
					screen.onKey(5);
				}
			}).readInt());
			assertEquals("请等待", JobBench.message());
			scene.tick();
			scene.onPacket(JobBench.reply(14465, 1, new WireServer.Out().i(0).str("你的军团没有进攻中的据点")));
			assertEquals("你的军团没有进攻中的据点", JobBench.message());
		} finally {
			scene.setPanel(null);
			MapScene.hideMessage();
		}
	}

	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
