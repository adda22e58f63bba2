package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import java.lang.reflect.Constructor;

import org.junit.Test;

import com.evrabex.king.Control.GameControl;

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
