package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 65, the card of a viewed player (8711, read as GameControl reads it): its actions name that player by the id the card carries. */
public class PlayerCardJobsTest extends OnTheMap {
	/** 添加好友 on the card asks to befriend the viewed player (8704: the int id read after the player's key, relation 0 = friend) */
	@Test
	public void addFriendOnAViewedPlayersCardNamesThatPlayer() throws Exception {
		scene.onPacket(RemainingJobsWorldTest.equipmentParts());
		// 8711: online, key of object 9 (kind 3), id 4321, nation 1, class flag 2, female, level 25, 小红 of 铁血, exp 0, no attributes, no
		// equipment, 4 combat figures, no titles
		final PlayerInfoScreen card = PlayerInfoScreen.readScreen(JobBench.reply(8711, 0, new WireServer.Out().b(1).i(9).i(0x03000000).i(4321)
				.b(1).b(2).b(1).s(25).str("小红").str("铁血").str("").i(0).b(0).b(0).i(1).i(2).i(3).i(4).b(0)));
		PacketReader befriend = JobBench.request(8704, new JobBench.Job() {
			public void run() {
				card.onAction((byte) 3);
			}
		});
		assertEquals(4321, befriend.readInt());
		assertEquals(0, befriend.readByte());
	}
}
