package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import java.lang.reflect.Constructor;
import java.util.Vector;

import org.junit.Test;

import com.evrabex.king.Control.GameControl;
import com.evrabex.king.Control.GameLoop;

/** Job 54 / 23: the shortcut bar (ActionBar). */
public class ActionBarJobsTest extends OnTheMap {

	/** a tap on an empty slot puts 选择道具 / 选择技能 beside it; 选择技能 opens the skill tree, where a skill is set on the bar */
	@Test
	public void tapOnAnEmptySlotOffersTheSkillPickerThatOpensTheSkillTree() throws Exception {
		if (GameControl.getInstance() == null) { // the world that takes a slot's use, as GameLoop makes it
			Constructor made = GameControl.class.getDeclaredConstructor();
			made.setAccessible(true);
			made.newInstance();
		}
		final ActionBar bar = ActionBar.getInstance();
		bar.setMode(false);
		GameContext.getInstance().setShortcut(0, null);
		final Graphics g = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight).getGraphics();
		final int slotX = GameConfig.screenWidth - ImageBank.getTouchPointImage(4).getWidth() - 6;
		tap(bar, slotX + 4, 4); // slot 0
		bar.drawBar(g); // lays the two pickers out left of the slot: 选择技能 below 选择道具
		tap(bar, slotX - 10, ImageBank.getButtonScImage(false).getHeight() + 8);
		assertTrue(scene.dirty);
		assertEquals(21, scene.stateValue); // SkillTreeScreen, opened as the scene commits the state
		scene.dirty = false;
		scene.stateValue = scene.currentState;
	}

	/** with no target, 重击 on quick slot 0 takes the nearest of two 野狼 (three and five cells off), the cursor left as map entry
	 * puts it (ActionController) */
	@Test
	public void aSkillWithNoTargetTakesTheNearestMonster() throws Exception {
		final GameControl world = JobBench.control();
		short near = -1, far = -1;
		try {
			heroWithASkill();
			far = AutoBattleRepeatJobsTest.wolf(9, 15);
			near = AutoBattleRepeatJobsTest.wolf(10, 13);
			world.tick(); // the 野狼 in view are enabled
			GameContext.getInstance().setTargetCursor((short) 0);
			world.useItemSlot(false, 0);
			assertEquals(near, GameContext.getInstance().targetId);
		} finally {
			leave(near, far);
		}
	}

	/** 重击 (reach 12 cells) on a 野狼 fourteen cells off: the hero walks up, the skill goes out once the 野狼 is in reach, and
	 * there the hero stays (the walk was the skill's own) */
	@Test
	public void aSkillOnAFarMonsterWalksUpBeforeItGoes() throws Exception {
		final GameControl world = JobBench.control();
		short wolf = -1;
		int castFrom = -1;
		int delta = TextUtil.frameDelta;
		TextUtil.frameDelta = 100; // ms a frame
		try {
			wolf = skillOnAFarWolf(world);
			castFrom = castFrom(world, 100);
			for (int frame = 0; frame < 20; frame++) {
				world.tick();
			}
		} finally {
			TextUtil.frameDelta = delta;
			leave(wolf, (short) -1);
		}
		assertTrue("cast from x " + castFrom, castFrom > 12);
		assertEquals("stood where it cast", castFrom, GameContext.getInstance().getCell().getX());
	}

	/** the skill does not go once the 野狼 it walks up to dies on the way (at the hero least of all), and the hero stops there; nor
	 * once another target is tapped on the way (an NPC), nor once the walk is stopped (a tap on the ground, as MapHud takes it, or
	 * 停止挂机), even when the 野狼 comes near; nor once 目标 is pressed on the way, and the hero stops there */
	@Test
	public void aSkillWhoseWalkUpEndsIsNotSent() throws Exception {
		final GameControl world = JobBench.control();
		int[] castFrom = { -1, -1, -1, -1 };
		int[] walkedOn = new int[4];
		boolean tapped = false;
		int delta = TextUtil.frameDelta;
		TextUtil.frameDelta = 100; // ms a frame
		for (int way = 0; way < 4; way++) {
			short wolf = -1, npc = -1;
			try {
				wolf = skillOnAFarWolf(world);
				world.tick();
				walkedOn[way] = GameContext.getInstance().posX >> 4;
				if (way == 0) {
					((BattleSprite) GameLoop.getContext().getSprite(wolf)).flags |= 2; // dead
				} else if (way == 3) {
					Object loop = CrashJobsTest.LOOP[0].get(null);
					if (loop == null) { // a GameLoop, which 目标 sets the view of
						CrashJobsTest.LOOP[0].set(null, CrashJobsTest.bare(GameLoop.class));
					}
					world.cancelAction((byte) 3); // 目标 on the bottom bar (BottomMenu)
					CrashJobsTest.LOOP[0].set(null, loop);
				} else if (way == 1) {
					npc = TargetTapJobsTest.npc(SpriteManager.getInstance(), 9, (18 << 4) + 8, (14 << 4) + 8).stateIndex;
					AutoRouteController.getInstance().trySetTarget(GameLoop.getContext().getSprite(npc)); // MapHud's tap on it, 7 cells off
				} else { // the hero stopped; then the 野狼 comes within reach
					GameContext.getInstance().stopMoving();
					GameContext.getInstance().setAutoRouting(false);
					world.tick();
					GameLoop.getContext().getSprite(wolf).posX = (14 << 4) + 8;
				}
				castFrom[way] = castFrom(world, 40);
				walkedOn[way] = (GameContext.getInstance().posX >> 4) - walkedOn[way];
				if (way == 1) {
					tapped = GameContext.getInstance().targetId == npc;
				}
			} finally {
				leave(wolf, npc);
			}
		}
		TextUtil.frameDelta = delta;
		assertEquals("target died", -1, castFrom[0]);
		assertTrue("walked on " + walkedOn[0] + " cells", walkedOn[0] <= 1);
		assertEquals("an NPC tapped", -1, castFrom[1]);
		assertTrue("the NPC held", tapped);
		assertEquals("walk stopped", -1, castFrom[2]);
		assertEquals("目标 pressed", -1, castFrom[3]);
		assertTrue("walked on " + walkedOn[3] + " cells after 目标", walkedOn[3] <= 1);
	}

	/** the hero with 重击 selects (目标) a 野狼 fourteen cells off and uses quick slot 0; returns the 野狼 */
	private static short skillOnAFarWolf(GameControl world) {
		heroWithASkill();
		short wolf = AutoBattleRepeatJobsTest.wolf(9, 24);
		world.tick();
		GameContext.getInstance().setTargetCursor((short) -1);
		SpriteManager.getInstance().collectTargets();
		SpriteManager.getInstance().selectNextLivingTarget();
		world.useItemSlot(false, 0);
		return wolf;
	}

	/** the x cell from which the hero sends its first skill or hit (-28414) within that many frames, -1 for none */
	static int castFrom(final GameControl world, int frames) throws Exception {
		for (int frame = 0; frame < frames; frame++) {
			Vector out = JobBench.sent(new JobBench.Job() {
				public void run() {
					world.tick();
				}
			});
			for (int i = 0; i < out.size(); i++) {
				if (((PacketReader) out.elementAt(i)).getMsgType() == -28414) {
					return GameContext.getInstance().getCell().getX();
				}
			}
		}
		return -1;
	}

	/** the hero at (10,10) with 重击 (1101: an enemy's skill, reach 12 cells) on quick slot 0 */
	static void heroWithASkill() {
		heroAt10x10();
		SkillSlot skill = new SkillSlot();
		skill.setVisible(true);
		skill.zOrder = 1101;
		skill.minLevel = 1;
		skill.range = 12;
		skill.player = new SkillCastData(); // its times (none)
		GameContext.getInstance().setShortcut(0, skill);
	}

	static void leave(short a, short b) {
		GameContext.getInstance().setShortcut(0, null);
		GameContext.getInstance().clearTarget();
		GameContext.getInstance().resetAuto();
		GameContext.getInstance().setChasing(false);
		GameContext.getInstance().stopMoving();
		GameContext.getInstance().actionTimer = 0; // the hit's time
		for (int i = 0; i < 2; i++) {
			if ((i == 0 ? a : b) >= 0) {
				GameLoop.getContext().removeSprite(i == 0 ? a : b);
			}
		}
	}

	/** a finger (the first one) put down and lifted at one point */
	static void tap(ActionBar bar, int x, int y) {
		PointerState p = new PointerState();
		p.setPhase((byte) 0);
		p.startPos[0] = p.currentPos[0] = p.holdPos[0] = (short) x;
		p.startPos[1] = p.currentPos[1] = p.holdPos[1] = (short) y;
		p.pressed = true;
		bar.onTouch(p);
		p.pressed = false;
		p.tapped = true;
		bar.onTouch(p);
	}
}
