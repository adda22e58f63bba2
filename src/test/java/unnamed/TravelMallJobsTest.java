package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.evrabex.king.Control.GameLoop;

/** Travel to a map picked on the region map; a tap on another player. */
public class TravelMallJobsTest extends OnTheMap {

	/** travel (state 40): the region's map names (15107, the answer to 15110) name the nodes, the picked map's detail (15109) fills
	 * the list under that name, and 前往 on its first row (前往该地图) sets off for that map (-28668 map, x, y) */
	@Test
	public void travelSetsOffForTheMapPickedOnTheRegionMap() throws Exception {
		java.lang.reflect.Field mapId = SpriteManager.class.getDeclaredField("mapId");
		mapId.setAccessible(true);
		Object was = mapId.get(GameLoop.getContext());
		mapId.set(GameLoop.getContext(), Short.valueOf((short) 1)); // on map 1 travel opens its region (1.mf: maps 1 and 2)
		try {
			goFromMap1ToMap2();
		} finally {
			mapId.set(GameLoop.getContext(), was);
		}
	}

	/** travel: 前往 tapped as soon as the region map is up, before the detail of the map under the cursor (15109) has come, sends
	 * nothing (it threw: WorldMapView.travelToCity read the map's list, which is null until 15109) */
	@Test
	public void travelGoBeforeTheMapDetailSendsNothing() throws Exception {
		java.lang.reflect.Field mapId = SpriteManager.class.getDeclaredField("mapId");
		mapId.setAccessible(true);
		Object was = mapId.get(GameLoop.getContext());
		mapId.set(GameLoop.getContext(), Short.valueOf((short) 1));
		try {
			final TravelScreen travel = new TravelScreen();
			Graphics g = Image.createImage(480, 320).getGraphics();
			travel.paint(g);
			travel.paint(g);
			assertEquals(0, JobBench.sent(new JobBench.Job() {
				public void run() {
					travel.onAction((byte) 1); // 前往
				}
			}).size());
		} finally {
			mapId.set(GameLoop.getContext(), was);
		}
	}

	private void goFromMap1ToMap2() throws Exception {
		final TravelScreen travel = new TravelScreen();
		Graphics g = Image.createImage(480, 320).getGraphics();
		travel.paint(g);
		travel.paint(g);
		travel.onPacket(JobBench.reply(15107, 0, new WireServer.Out().s(2).str("新手村").i(1).b(0).str("城外").i(2).b(0)));
		travel.onPacket(JobBench.reply(15111, 0, new WireServer.Out().i(1).i(1)));
		travel.onPacket(JobBench.reply(15109, 0, new WireServer.Out().i(2).s(0)));
		travel.paint(g);
		PacketReader go = JobBench.request(-28668, new JobBench.Job() {
			public void run() {
				travel.onAction((byte) 1); // 前往
			}
		});
		assertEquals(2, go.readInt());
		assertEquals("正在前往【城外】", GameContext.getInstance().pathName);
	}

	/** a tap on another player's body, 30 px over its feet (its size read from sprite/bin/body/0.bin as it is drawn), takes it as the
	 * target */
	@Test
	public void tapOnAPlayersBodyTakesItAsTarget() throws Exception {
		SpriteManager sprites = SpriteManager.getInstance();
		GameContext hero = GameContext.getInstance();
		AutoRouteController.getInstance().setPlayer(hero);
		java.lang.reflect.Field onMap = SpriteManager.class.getDeclaredField("player"); // a player is placed round the hero
		onMap.setAccessible(true);
		Object was = onMap.get(sprites);
		onMap.set(sprites, hero);
		NpcSprite first = new NpcSprite(new ObjectId(new byte[] { 8, 0, 0, 0, 0, 0, 0, 0 })); // sprite 0, the hero's place
		first.posX = (short) (Camera.getOffsetX() + 100);
		first.posY = (short) (Camera.getOffsetY() + 100);
		short zero = (short) sprites.addSprite(first, false);
		Card player = new Card(new ObjectId(new byte[] { 9, 0, 0, 0, 0, 0, 0, 3 }));
		player.posX = (short) (Camera.getOffsetX() + 200);
		player.posY = (short) (Camera.getOffsetY() + 200);
		short at = (short) sprites.addSprite(player, false);
		short target = hero.targetId;
		ObjectId kind = hero.targetKind;
		try {
			sprites.updateSpritePositions();
			player.paint(Image.createImage(480, 320).getGraphics());
			sprites.updateSpritePositions();
			TargetJobsTest.touch(true, 200, 170);
			assertEquals(at, hero.targetId);
			TargetJobsTest.touch(false, 200, 170);
		} finally {
			hero.resetAuto();
			hero.targetId = target;
			hero.targetKind = kind;
			onMap.set(sprites, was);
			off(sprites, at);
			off(sprites, zero);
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
