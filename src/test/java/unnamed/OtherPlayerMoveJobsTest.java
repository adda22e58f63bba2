package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 17/18: another hero walking on the map, as the stand-in (kingserver.Main, in this JVM) hands B's moves (-28416) to A (-28415) and A's
 * client draws them, frame by frame (SpriteManager.updateSprites). */
public class OtherPlayerMoveJobsTest extends OnTheMap {
	@BeforeClass
	public static void server() throws Exception {
		StandInWorldJobsTest.server();
	}

	/** B walks from (10, 10) four tiles right and stands, its client reporting each new tile as GameContext.applyMovement does: on A's map
	 * B's card walks along (a tile ahead of where it stood once B is two tiles on) and stands on B's tile */
	@Test
	public void anotherHeroIsSeenWalkingToWhereItWent() throws Exception {
		StandInWorldJobsTest.Link a = new StandInWorldJobsTest.Link("wa"), b = new StandInWorldJobsTest.Link("wb");
		int delta = TextUtil.frameDelta;
		try {
			JobBench.control();
			MapCell at = new MapCell();                   // A where the stand-in puts it (10, 10), as loading places it
			at.setPoint(new ShortPoint());
			at.getPoint().setOffsetX((short) 10);
			at.getPoint().setOffsetY((short) 10);
			GameContext.getInstance().setCell(at);
			com.evrabex.king.Control.GameLoop.getContext().placeHeroOnMap();
			PacketReader def, shown;
			do {
				def = a.await(-28658);
			} while (def.readInt() != b.id);
			def.setPosition((short) 0);
			JobBench.control().onPacket(def);
			do {
				shown = a.await(-28666);
			} while (shown.readInt() != b.id);
			shown.setPosition((short) 0);
			JobBench.control().onPacket(shown);
			Card bob = SpriteManager.getInstance().findPlayer(b.id);
			assertNotNull(bob);
			assertEquals(10, bob.posX >> 4);
			TextUtil.frameDelta = 50;                     // 80 px/s: a tile in four frames, as B walks it
			for (int x = 10; x <= 15; x++) {              // walk (1) on 10..14 facing right (3), then stand (2) on 14
				b.send(-28416, new WireServer.Out().s(Math.min(x, 14)).s(10).b(3).b(x == 15 ? 2 : 1).b(80));
				JobBench.control().onPacket(a.await(-28415));
				for (int f = 0; f < 4; f++) {
					SpriteManager.getInstance().updateSprites();
				}
				if (x == 12) {
					assertEquals(13, bob.posX >> 4);
				}
			}
			assertEquals(14, bob.posX >> 4);
			assertEquals(10, bob.posY >> 4);
		} finally {
			TextUtil.frameDelta = delta;
			a.close();
			b.close();
		}
	}
}
