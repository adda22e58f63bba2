package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.evrabex.king.Control.GameLoop;
import com.evrabex.king.Control.MapScene;

/** Jobs 31 and 32 as played: the battlefield's start and the log-in after an offline battle. */
public class BattlePlayJobsTest extends OnTheMap {

	/** 23557 (the battle starts, on the field's map) closes the battlefield NPC's menu the hero queued from, so the d-pad and 攻击 show */
	@Test
	public void battleStartClosesTheScreenLeftOpenInTown() throws Exception {
		scene.currentState = scene.stateValue = 54; // the NPC menu, its panel dropped as the map changed
		try {
			scene.onPacket(JobBench.reply(23557, 0, new WireServer.Out().b(5).b(1).i(10).b(1)));
			assertTrue(scene.dirty);
			assertEquals(0, scene.stateValue);
		} finally {
			scene.eventHandler = null;
			GameContext.getInstance().setTrading(false);
			GameContext.getInstance().setInBattle(false);
			scene.dirty = false;
			scene.currentState = scene.stateValue = 0;
		}
	}

	/** a battle of type 3 marks its goal (23571: a duration in seconds, 23568 state 2): 40 s stays 40000 ms on the sign */
	@Test
	public void aGoalOfFortySecondsKeepsItsDuration() throws Exception {
		try {
			scene.onPacket(JobBench.reply(23557, 0, new WireServer.Out().b(5).b(3).i(10).b(1)));
			scene.onPacket(JobBench.reply(23571, 0, new WireServer.Out().s(40).i(7).str("护送").s(3).s(4).str("")));
			scene.onPacket(JobBench.reply(23568, 0, new WireServer.Out().b(2).s(3).s(4).b(0)));
			Actor sign = GameLoop.getContext().findByKey(new ObjectId(new byte[] { 1, 2, 3, 4, 5, 6, 7, 5 }));
			assertEquals(40000, ((Sprite) sign).getLevel());
		} finally {
			scene.eventHandler = null;
			GameContext.getInstance().setTrading(false);
			GameContext.getInstance().setInBattle(false);
		}
	}

	/** 离线挂机 logs out from its panel (the d-pad and the bottom bar hidden); the scene of the next log-in shows them again */
	@Test
	public void theNextLogInShowsTheDpadAgain() {
		MapGuide.getInstance().setMode(0);
		new MapScene();
		PanelRegistry.setCanvas(scene);
		assertEquals(3, MapGuide.getInstance().getMode());
	}
}
