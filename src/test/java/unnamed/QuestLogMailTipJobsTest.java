package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;

import com.evrabex.king.Control.MapScene;

/** A logged quest's tap gives its menu; a mail attachment's tap gives its tip. */
public class QuestLogMailTipJobsTest extends OnTheMap {

	/** job 36: in the log (已完成 > 主线 > 村长的问候 101) a tapped quest's details (10000) put up its menu, ending in 传送 (the reply
	 * threw: the tapped quest was not the selected one) */
	@Test
	public void loggedQuestTappedGetsItsMenu() throws Exception {
		GameContext.getInstance().nickname = "勇者";
		QuestScreen quests = new QuestScreen();
		WireServer.Out log = new WireServer.Out().b(1).str("已完成").b(1).str("主线").b(1);
		quests.onPacket(JobBench.reply(10002, 0, log.i(101).str("村长的问候").s(1).b(2).s(0)));
		quests.paint(JobBench.screen());
		ScrollList3 rows = (ScrollList3) LayoutFixJobsTest.field(quests, QuestScreen.class, "secondList");
		JobBench.tap(quests, rows.originX + 4, rows.originY + 2).run();
		JobBench.tap(quests, rows.originX + 4, rows.originY + rows.rowHeight + 2).run();
		JobBench.request(9999, JobBench.tap(quests, rows.originX + 4, rows.originY + 2 * rows.rowHeight + 2));
		WireServer.Out info = new WireServer.Out().i(101).str("村长的问候").b(1).str("").b(0).b(0).str("").str("");
		quests.onPacket(JobBench.reply(10000, 0, info.i(0).i(0).i(0).i(0).i(0).i(0).b(0).b(0).i(1).b(0).b(0)));
		Vector buttons = (Vector) LayoutFixJobsTest.field(LayoutFixJobsTest.field(quests, QuestScreen.class, "menu"), MapOverlay.class, "buttons");
		assertEquals("传送", LayoutFixJobsTest.field(buttons.lastElement(), ImageButton.class, "label"));
	}

	/** job 41: in an open mail, a tap on the attachment asks its tip (11030: mail, item); the tip (11031) takes 请等待 down and is shown
	 * by the attachment */
	@Test
	public void mailAttachmentTappedShowsItsTip() throws Exception {
		MailboxPanel box = BagMailAuctionJobsTest.mailbox();
		WireServer.Out mail = new WireServer.Out().i(0x66).i(0).b(0).b(0).str("Hi").i(1002).str("Sender").str("text").s(1);
		box.onPacket(JobBench.reply(18439, 0, AuditJobsTest.item(mail, 0x41, "布衣", 1).i(0).i(0).b(0)));
		box.tick();
		box.paint(JobBench.screen());
		Object letter = LayoutFixJobsTest.field(box, MailboxPanel.class, "menu");
		Rect slot = (Rect) LayoutFixJobsTest.field(letter, MailPanel.class, "attachArea");
		try {
			PacketReader ask = JobBench.request(11030, JobBench.tap(box, slot.getX() + slot.getW() / 2, slot.getY() + slot.getH() / 2));
			assertEquals(0x66, ask.readInt());
			ask.readInt();
			assertEquals(0x41, ask.readInt());
			WireServer.Out tip = new WireServer.Out().i(0x41).i(0).str("布衣").b(1).i(1).b(0).s(1).s(0).b(1).str("一件布衣");
			box.onPacket(JobBench.reply(11031, 0, tip.i(5).i(2).i(0).str("").str("").b(0)));
			assertNull(JobBench.message());
			box.paint(JobBench.screen());
			assertEquals(Boolean.TRUE, LayoutFixJobsTest.field(((MailPanel) letter).renderer, ItemTooltip.class, "visible"));
		} finally {
			MapScene.hideMessage();
		}
	}
}
