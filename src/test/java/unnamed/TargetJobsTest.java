package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Picking a target on the map with a tap (MapHud.handleEvent), as a player does. */
public class TargetJobsTest extends OnTheMap {

	/** a finger put down on the map (MapHud picks the target then) or lifted at x, y */
	static void touch(boolean down, int x, int y) {
		PointerState p = new PointerState();
		if (down) {
			p.onPress(x, y);
		} else {
			p.onRelease(x, y);
		}
		MapHud.getInstance().handleEvent(p);
	}

	/** a tap on an NPC's body, 30 px over its feet (its size read from sprite/bin/npc/0.bin), takes it as the target in place of the
	 * one held */
	@Test
	public void tapOnAnNpcsBodyTakesItAsTarget() {
		SpriteManager sprites = SpriteManager.getInstance();
		GameContext hero = GameContext.getInstance();
		AutoRouteController.getInstance().setPlayer(hero);
		// the tap passes over sprite 0, the hero's place; both stand in sight (the hero's target is dropped for a sprite out of it)
		NpcSprite before = new NpcSprite(new ObjectId(new byte[] { 8, 0, 0, 0, 0, 0, 0, 0 }));
		before.posX = (short) (Camera.getOffsetX() + 100);
		before.posY = (short) (Camera.getOffsetY() + 100);
		short first = (short) sprites.addSprite(before, false);
		NpcSprite npc = new NpcSprite(new ObjectId(new byte[] { 9, 0, 0, 0, 0, 0, 0, 0 }));
		npc.setNpc((short) 0, (short) 0);
		npc.group = 1;
		npc.posX = (short) (Camera.getOffsetX() + 200);
		npc.posY = (short) (Camera.getOffsetY() + 200);
		short at = (short) sprites.addSprite(npc, false);
		short target = hero.targetId;
		ObjectId kind = hero.targetKind;
		hero.targetId = first;
		try {
			sprites.updateSpritePositions();
			npc.checkLandBased();
			sprites.updateSpritePositions();
			touch(true, 200, 170);
			assertEquals(at, hero.targetId);
			touch(false, 200, 170);
		} finally {
			hero.resetAuto();
			hero.targetId = target;
			hero.targetKind = kind;
			off(sprites, at);
			off(sprites, first);
		}
	}

	private static void off(SpriteManager sprites, short at) {
		try {
			sprites.removeSprite(at);
		} catch (NullPointerException noHeroOnTheBench) {
			// the sprite is off the list already; only the hero's target check had nothing to look at
		}
	}
}
