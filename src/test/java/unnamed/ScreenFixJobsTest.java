package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;


/** Screens opened from an NPC or a menu that must do what their buttons and rows say: repair, shop, quest log, skills, corps, GM board. */
public class ScreenFixJobsTest extends OnTheMap {
	/** NPC object 5 */
	static final ObjectId NPC = new ObjectId(new byte[] { 5, 0, 0, 0, 0, 0, 0, 0 });

	/** a press and release at one point, as one frame's pointer */
	static JobBench.Job tap(final StateBehavior screen, final int x, final int y) {
		return new JobBench.Job() {
			public void run() {
				PointerState p = new PointerState();
				p.pressed = true;
				p.tapped = true;
				p.startPos[0] = (short) x;
				p.startPos[1] = (short) y;
				screen.onPointer(p);
			}
		};
	}

	/** a widget a screen keeps to itself (where it was laid out) */
	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	static Graphics canvas() {
		return Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight).getGraphics();
	}

	/** job 38: the four repair buttons are laid out on the screen; a tap on 全部修理 asks the cost of repairing all (11012: npc, mode 3) */
	@Test
	public void repairButtonsAreOnScreenAndRepairAllAsksTheCost() throws Exception {
		// 10245: the hero's 14 equipment parts (part+1, type, name), as the server sends them on entering
		WireServer.Out parts = new WireServer.Out().b(14);
		for (int k = 0; k < 14; k++) {
			parts.b(k + 1).b(k).str("部位" + k);
		}
		scene.onPacket(JobBench.reply(10245, 0, parts));
		RepairTradeScreen repair = new RepairTradeScreen(scene, NPC);
		ImageButton[] buttons = (ImageButton[]) field(repair, "buttons");
		for (int i = 0; i < 4; i++) {
			assertTrue(buttons[i].getPosX() + buttons[i].getWidth() <= GameConfig.screenWidth);
			assertTrue(buttons[i].getPosY() > GameConfig.screenHeight / 2);
		}
		PacketReader cost = JobBench.request(11012, tap(repair, buttons[0].getPosX() + 2, buttons[0].getPosY() + 2));
		assertEquals(5, cost.readInt());
		cost.readInt();
		assertEquals(3, cost.readByte());
	}

	/** job 37: in the shop (9729: one empty page), 物品整理 sorts the bag (9474) and 自动出售 asks for the auto-sell groups (9735) */
	@Test
	public void shopSortButtonSortsAndAutoSellAsksItsGroups() throws Exception {
		ShopTradeScreen shop = new ShopTradeScreen(scene, NPC, 0);
		shop.onPacket(JobBench.reply(9729, 0, new WireServer.Out().b(1).b(1).str("杂货").b(0).b(0)));
		ImageButton[] buttons = (ImageButton[]) field(shop, "buttons");
		assertEquals("物品整理", field(buttons[3], "label"));
		JobBench.request(9474, tap(shop, buttons[3].getPosX() + 2, buttons[3].getPosY() + 2));
		assertEquals("自动出售", field(buttons[0], "label"));
		JobBench.request(9735, tap(shop, buttons[0].getPosX() + 2, buttons[0].getPosY() + 2));
	}

	/** job 36: a tap on a quest in the log (9998: 主线 holding quest 101) asks for that quest's details and buttons (9999: 101) */
	@Test
	public void tapOnAQuestAsksForItsDetails() throws Exception {
		GameContext.getInstance().nickname = "勇者";
		QuestScreen log = new QuestScreen();
		WireServer.Out quests = new WireServer.Out().b(1).i(0).str("主线").b(1);
		quests.i(101).str("村长的问候").s(1).b(0).b(0).b(0).b(0).i(1).b(10).b(12).str("村长").b(0).b(0);
		quests.b(1).i(1).b(0).str("村长").b(0).b(10).b(12);
		log.onPacket(JobBench.reply(9998, 0, quests));
		log.tick();
		log.paint(canvas());
		ScrollList3 list = (ScrollList3) field(log, "questList");
		// row 0 is the group 主线, row 1 its quest
		PacketReader info = JobBench.request(9999, tap(log, list.originX + 4, list.originY + list.rowHeight + 2));
		assertEquals(101, info.readInt());
	}

	/** job 56: a tap on a skill in the tree (13057: one tree, 重击 at row 1 column 1) asks for its details and buttons (13072: skill id) */
	@Test
	public void tapOnASkillAsksForItsDetails() throws Exception {
		SkillTreeScreen skills = new SkillTreeScreen();
		WireServer.Out tree = new WireServer.Out().s(1).b(1).b(0).str("技能").s(0).b(3).b(3).b(1);
		tree.b(1).b(1).i(301).str("重击").s(1).b(0).b(5).b(1).b(1).i(0);
		skills.onPacket(JobBench.reply(13057, 0, tree));
		skills.tick();
		skills.paint(canvas());
		Object board = field(skills, "skillBoard");
		int x = ((Integer) field(board, "areaX")).intValue() + ((Integer) field(board, "leftPad")).intValue();
		int y = ((Integer) field(board, "areaY")).intValue();
		assertEquals(301, JobBench.request(13072, tap(skills, x + 10, y + 10)).readInt());
	}

	/** job 66: the corps NPC's screen asks for its text (14340: npc) and, once answered (14341), shows 建立军团 / 加入军团;
	 * 加入军团 asks for the corps list (14366) */
	@Test
	public void corpsScreenOpensItsMenuOnTheNpcsAnswer() throws Exception {
		GameContext.getInstance().legion.id = null;
		final CorpsScreen[] corps = new CorpsScreen[1];
		assertEquals(5, JobBench.request(14340, new JobBench.Job() {
			public void run() {
				corps[0] = new CorpsScreen(scene, NPC);
			}
		}).readInt());
		corps[0].onPacket(JobBench.reply(14341, 0, new WireServer.Out().str("军团官：建立或加入一个军团")));
		corps[0].tick();
		assertEquals(0, corps[0].currentState);
		corps[0].onKey(2);
		JobBench.request(14366, new JobBench.Job() {
			public void run() {
				corps[0].onKey(5);
			}
		});
	}

	/** job 69: an opened GM ticket (11529) shows the hero's own lines under the hero's name, the GM's answer under GM */
	@Test
	public void gmTicketShowsTheHerosName() throws Exception {
		GameContext.getInstance().nickname = "勇者";
		MessageBoard board = new MessageBoard();
		board.onPacket(JobBench.reply(11527, 0, new WireServer.Out().b(1).i(7).b(1).str("卡住了")));
		board.onPacket(JobBench.reply(11529, 0, new WireServer.Out().i(7).b(0).b(0).b(0).b(0).b(1).b(0).str("卡住了").str("已处理")));
		RichTextView text = (RichTextView) field(board, "textPanel");
		assertEquals("勇者:卡住了<br>", text.texts.elementAt(0));
	}
}
