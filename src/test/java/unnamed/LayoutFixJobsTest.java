package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Layout (.mf) cells that a screen draws or hit-tests in, placed where the screen shows them. */
public class LayoutFixJobsTest extends OnTheMap {

	/** job 36: mf/104.mf draws the quest list in the frame at (10,36); a tap on its first quest there asks its details (9999: id) */
	@Test
	public void tapOnTheFirstQuestRowWhereTheListIsDrawnSelectsIt() throws Exception {
		GameContext.getInstance().nickname = "勇者";
		final QuestScreen log = new QuestScreen();
		WireServer.Out quests = new WireServer.Out().b(1).i(0).str("主线").b(1);
		quests.i(101).str("村长的问候").s(1).b(0).b(0).b(0).b(0).i(1).b(10).b(12).str("村长").b(0).b(0);
		quests.b(1).i(1).b(0).str("村长").b(0).b(10).b(12);
		log.onPacket(JobBench.reply(9998, 0, quests));
		log.tick();
		log.paint(Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight).getGraphics());
		// row 0 is the group 主线, row 1 its quest
		final int rowHeight = ((ScrollList3) field(log, QuestScreen.class, "questList")).rowHeight;
		PacketReader info = JobBench.request(9999, new JobBench.Job() {
			public void run() {
				PointerState p = new PointerState();
				p.pressed = true;
				p.tapped = true;
				p.startPos[0] = 10 + 4;
				p.startPos[1] = (short) (36 + rowHeight + 2);
				log.onPointer(p);
			}
		});
		assertEquals(101, info.readInt());
	}

	/** the smith's 分解重铸 menu: a tap on its first row 重铸装备 opens the reforge panel (TaskOwner hands taps on as onPointer) */
	@Test
	public void tapOnReforgeInTheSmithsRecastMenuOpensIt() throws Exception {
		EquipForgeScreen recast = new EquipForgeScreen(null, new ObjectId(new byte[] { 5, 0, 0, 0, 0, 0, 0, 0 }));
		Object rows = field(recast, EquipForgeScreen.class, "textPanel");
		PointerState p = new PointerState();
		p.pressed = true;
		p.tapped = true;
		p.startPos[0] = p.holdPos[0] = (short) (((Region) field(rows, ButtonList.class, "frame")).posX + 20);
		p.startPos[1] = p.holdPos[1] = (short) (((Integer) field(rows, ButtonList.class, "textY")).intValue() + 2);
		recast.onPointer(p);
		assertTrue(field(recast, EquipForgeScreen.class, "subScreen") instanceof ReforgePanel);
	}

	static Object field(Object owner, Class c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
