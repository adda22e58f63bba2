package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** An NPC's task list (9985) and the newbie pointer at an NPC (23298), fed the replies the stand-in sends. */
public class NpcTaskCorpsJobsTest extends OnTheMap {

	/** jobs 34/36: an NPC's task entries (9985) carry their stage in the byte before the name: a task done is marked 完成 (and comes
	 * first), one to accept or under way is not */
	@Test
	public void npcTaskEntriesAreMarkedDoneOnlyWhenDone() throws Exception {
		MenuItem2[] tasks = PacketDecoder.readSortedEntries(JobBench.reply(9985, 0, new WireServer.Out().s(2)
				.i(202).b(1).str("备好伤药").s(1).s(0).i(201).b(0).str("村长的问候").s(1).s(0)));
		assertEquals("村长的问候[1](\u5b8c\u6210)", UiHelper.buildStatusText(tasks[0], false));
		assertEquals("备好伤药[1]", UiHelper.buildStatusText(tasks[1], false));
	}

	/** job 82: the pointer hint (23298: template id, arrow, text, mode 3) finds the NPC of that template that the map shows (-28666) */
	@Test
	public void pointerHintFindsTheNpcOfItsTemplate() throws Exception {
		SpriteManager sprites = SpriteManager.getInstance();
		sprites.readNpcDef(JobBench.reply(0, 0, new WireServer.Out().i(904).s(4).s(4).s(0).str("村长").str("任务")));
		MapCell cell = new MapCell();
		ShortPoint at = new ShortPoint();
		at.setOffsetX((short) 3);
		at.setOffsetY((short) 3);
		cell.setPoint(at);
		Vector all = sprites.getSprites();
		int before = all.size();
		sprites.addNpc(new ObjectId(new byte[] { 0, 0, 0, 0, 0, 0, 0x39, 4 }), cell, 904, (byte) 0);
		Actor chief = (Actor) all.lastElement();
		try {
			assertEquals(before + 1, all.size());
			TimedHintPanel hints = new TimedHintPanel();
			hints.onPacket(JobBench.reply(23298, 0, new WireServer.Out().i(904).b(0).str("村长").b(3)));
			hints.paint(Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight).getGraphics());
			Field selected = HudOverlay.class.getDeclaredField("selectedSprite");
			selected.setAccessible(true);
			assertSame(chief, selected.get(null));
		} finally {
			all.removeElement(chief);
			HudOverlay.clearSelection();
		}
	}
}
