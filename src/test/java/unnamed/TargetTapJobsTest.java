package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A target picked with a tap on the map (MapHud.handleEvent, AutoRouteController.beginInteraction), as a player picks it. */
public class TargetTapJobsTest extends OnTheMap {

	/** an NPC placed at x, y whose 40x60 body (sprite/bin/npc/0.bin) answers taps */
	static NpcSprite npc(SpriteManager sprites, int id, int x, int y) {
		NpcSprite npc = new NpcSprite(new ObjectId(new byte[] { (byte) id, 0, 0, 0, 0, 0, 0, 0 }));
		npc.setNpc((short) 0, (short) 0);
		npc.group = 1;
		npc.posX = (short) x;
		npc.posY = (short) y;
		sprites.addSprite(npc, false);
		return npc;
	}

	/** a tap on an NPC's body holds it while the hero walks on: a nearer NPC no longer takes its place (SpriteManager.updateSprites
	 * picks the nearest only for a target the player has not picked), so fire talks to the tapped one */
	@Test
	public void aTappedNpcStaysTheTargetWhileTheHeroWalks() throws Exception {
		SpriteManager sprites = SpriteManager.getInstance();
		GameContext hero = GameContext.getInstance();
		AutoRouteController.getInstance().setPlayer(hero);
		java.lang.reflect.Field onMap = SpriteManager.class.getDeclaredField("player"); // the hero placed on the map
		onMap.setAccessible(true);
		Object was = onMap.get(sprites);
		onMap.set(sprites, hero);
		short x = hero.posX, y = hero.posY;
		hero.posX = 100;
		hero.posY = 100;
		short at = (short) sprites.addSprite(hero, false);
		NpcSprite near = npc(sprites, 9, 100, 132);
		NpcSprite tapped = npc(sprites, 10, 140, 140);
		try {
			sprites.updateSpritePositions();
			near.checkLandBased();
			tapped.checkLandBased();
			sprites.updateSpritePositions();
			TargetJobsTest.touch(true, tapped.posX - Camera.getOffsetX(), tapped.posY - Camera.getOffsetY() - 30);
			TargetJobsTest.touch(false, tapped.posX - Camera.getOffsetX(), tapped.posY - Camera.getOffsetY() - 30);
			assertEquals(tapped.stateIndex, hero.targetId);
			hero.flagged = true; // a step of the hero's walk
			sprites.updateSprites();
			assertEquals(tapped.stateIndex, hero.targetId);
		} finally {
			hero.flagged = false;
			hero.autoTarget = false;
			hero.resetAuto();
			hero.clearTarget();
			sprites.removeSprite(tapped.stateIndex);
			sprites.removeSprite(near.stateIndex);
			sprites.removeSprite(at);
			hero.posX = x;
			hero.posY = y;
			onMap.set(sprites, was);
		}
	}
}
