package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs the stand-in's leftover answers start: pick all of a corpse's loot, the quest icon of a task done. */
public class StandInLeftoverJobsTest extends OnTheMap {

	/** job 29: 全部拾取 (FIRE on the loot list's top row) asks the corpse (16904) for all of its loot */
	@Test
	public void pickAllAsksTheCorpseForAllItsLoot() throws Exception {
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
		final LootPickPage page = new LootPickPage(scene);
		try {
			PacketReader sent = JobBench.request(16904, new JobBench.Job() {
				public void run() {
					page.onKey(5);
				}
			});
			assertEquals(9, sent.readInt());
		} finally {
			scene.removeEvent(page);
			GameContext.getInstance().targetId = target;
			try {
				sprites.removeSprite(at);
			} catch (NullPointerException noHeroOnTheBench) {
				// the corpse is off the list already
			}
		}
	}

	/** job 25: a task the item just got lets the role hand in (18944) puts up the quest icon; a tap on it opens the quest log */
	@Test
	public void doneTaskIconOpensTheQuestLog() throws Exception {
		BuffPanel panel = new BuffPanel();
		panel.onPacket(JobBench.reply(18944, 0, new WireServer.Out().i(202)));
		PointerState tap = new PointerState();
		tap.startPos[0] = tap.holdPos[0] = (short) (BottomMenu.startX + 92 + 10);
		tap.startPos[1] = tap.holdPos[1] = (short) (BottomMenu.startY + 10);
		tap.tapped = true;
		int state = scene.stateValue;
		boolean dirty = scene.dirty;
		try {
			assertTrue(panel.consumeEvent(tap));
			assertEquals(14, scene.stateValue);          // the next frame opens MapScene state 14, the quest log (QuestScreen)
		} finally {
			scene.stateValue = state;
			scene.dirty = dirty;
		}
	}
}
