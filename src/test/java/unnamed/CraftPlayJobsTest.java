package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import com.evrabex.king.Control.GameLoop;
import com.evrabex.king.Control.NpcMenuScreen;

/** The crafting jobs as they were played: what the client did wrong on the phone, each through the screen's own code. */
public class CraftPlayJobsTest extends OnTheMap {
	static final ObjectId SWORD = new ObjectId(new byte[] { 0x31, 0, 0, 0, 0, 0, 0, 0 });

	static final Consumer NOBODY = new Consumer() {
		public void accept(Object value) {
		}
	};

	/** job 53: the evolutions answered (11121) draw their 可进化方向 counter between the list's left and right arrows, and the evolution
	 * done (11123 st 0) shows the new soul weapon (获得新魂器) in 107.mf's result view (mode 4) */
	@Test
	public void soulEvolutionDrawsItsChoicesAndShowsTheNewSoulWeapon() throws Exception {
		EvolvePage page = new EvolvePage(NOBODY, SWORD);
		SoulEvolvePanel evolve = new SoulEvolvePanel(page, new MapRenderer("mf", "107.mf"), 0);
		evolve.onPacket(JobBench.reply(11121, 0, new WireServer.Out().b(1).i(16).s(0).str("噬魂魔剑").b(4).b(1).str("魂器等级达到5").b(1)
				.b(1).str("2000金币").b(1)));
		evolve.paint(JobBench.screen());
		evolve.onPacket(JobBench.reply(11123, 0, new WireServer.Out().str("获得新魂器噬魂魔剑").i(0x71).i(0).s(0).str("噬魂魔剑").b(4)));
		StateBehavior shown = (StateBehavior) scene.dialogQueue.panels.lastElement();
		try {
			assertTrue(shown instanceof GameScreen);
			shown.paint(JobBench.screen());
		} finally {
			scene.dialogQueue.panels.removeAllElements();
		}
	}

	/** jobs 50-52: the result box of an enchant (11144) closes at a tap, as at a key, and the enchant offer is asked again (11141) */
	@Test
	public void tapClosesTheEnchantResult() throws Exception {
		EnchantScreen enchant = new EnchantScreen(NOBODY, SWORD);
		enchant.onPacket(JobBench.reply(11142, 0, new WireServer.Out().b(1).i(9).str("攻击+5").i(100)));
		enchant.onPacket(JobBench.reply(11144, 0, AuditJobsTest.item(new WireServer.Out().str("攻击+5"), 0x51, "铁剑", 1)));
		StateBehavior shown = (StateBehavior) scene.dialogQueue.panels.lastElement();
		try {
			JobBench.request(11141, JobBench.tap(shown, 240, 160));
			assertTrue("the result box leaves the queue", shown.finished);
		} finally {
			scene.dialogQueue.panels.removeAllElements();
		}
	}

	/** job 51: on the page of stones the left button, 确定, inscribes the attribute with the ticked stone (11139) */
	@Test
	public void inscriptionConfirmUsesTheTickedStone() throws Exception {
		SlotGroup[] bags = GameContext.getInstance().getBagSlots();
		GameContext.getInstance().setBagSlots(new SlotGroup[] { new SlotGroup((byte) 8, (byte) 0, true) });
		try {
			EngravePanel forge = new EngravePanel(NOBODY, SWORD);
			forge.onPacket(JobBench.reply(11136, 0, new WireServer.Out().b(1).str("攻击").i(7).i(0)));
			forge.onAction(new PointerState(), (byte) 5, 2);
			forge.onPacket(JobBench.reply(11138, 0, new WireServer.Out().b(1).s(1).i(0x66).i(0).s(3).str("铭刻石").b(0).i(0).b(0).s(0)
					.s(0).s(0).i(0).b(0).i(0).i(0).b(0).b(0).b(0).i(3).i(0).i(0).b(0).i(0).i(6)));
			forge.tick();
			forge.paint(JobBench.screen());
			forge.onAction(new PointerState(), (byte) 6, 2);
			JobBench.request(11139, JobBench.tap(forge, 40, 288));
		} finally {
			GameContext.getInstance().setBagSlots(bags);
		}
	}

	/** job 68, 离开据点: the corps officer's menu, told the base is left (14467 st 0), goes back to the map (state 0) as 据点传送 does, so
	 * the map the server moves the hero to has its bottom bar (菜单) and takes taps */
	@Test
	public void leavingTheBaseGoesBackToTheMap() throws Exception {
		NpcSprite officer = new NpcSprite(new ObjectId(new byte[] { 6, 0, 0, 0, 0, 0, 0, 0 }));
		officer.templateId = 6;
		officer.setFlags(1 << 4);
		Vector sprites = GameLoop.getContext().getSprites();
		sprites.insertElementAt(officer, 0);
		scene.currentState = 54;
		try {
			final NpcMenuScreen[] menu = new NpcMenuScreen[1];
			JobBench.sent(new JobBench.Job() {
				public void run() {
					menu[0] = new NpcMenuScreen();
				}
			});
			menu[0].screen.onPacket(JobBench.reply(14467, 0, new WireServer.Out()));
			assertTrue(scene.dirty);
			assertEquals(0, scene.stateValue);
		} finally {
			sprites.removeElement(officer);
			scene.currentState = 0;
			scene.dirty = false;
		}
	}
}
