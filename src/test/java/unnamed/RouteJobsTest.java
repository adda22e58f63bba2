package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.Test;

import com.evrabex.king.Control.GMIDlet;
import com.evrabex.king.Control.GameControl;
import com.evrabex.king.Control.GameLoop;

/** Job 18, auto-route: the way the server sends (-27903) is walked to its end, and an exit toward another map is gone through. */
public class RouteJobsTest extends OnTheMap {

	/** 前往 an exit (地图 → 出口, map id negated: go through): the hero walks the way the server sends (-27903: 4 cells, x then y, the first
	 *  one a step from the hero's cell) past a friendly NPC it takes as target, and inside the exit asks to go through it (-27904: its cell);
	 *  the map it comes to (-28671 at once: 城外, cell 3,10) is where it stands */
	@Test
	public void routeToAnExitIsWalkedAndGoneThrough() throws Exception {
		if (SceneController.getInstance() == null) {
			new GMIDlet(); // its GameLoop, which the map info sets loading (its log-in screen left for the world's handler)
			world().set(null, null);
		}
		GameControl world = placeHero();
		ShortPoint[] exit = new ShortPoint[3];
		for (int k = 0; k < 3; k++) {
			exit[k] = new ShortPoint();
			exit[k].setOffsetX((short) 14);
			exit[k].setOffsetY((short) (9 + k));
		}
		BubbleHints.getInstance().setTiles(new ShortPoint[][] { exit });
		BubbleHints.getInstance().setNames(new String[] { "通往城外" });
		SpriteManager sprites = SpriteManager.getInstance();
		short foe = (short) sprites.addSprite(npc(8, 20, 14, 0), false); // a hostile far off: hostiles are around
		NpcSprite beside = npc(9, 12, 11, 1);
		short friend = (short) sprites.addSprite(beside, false);
		int delta = TextUtil.frameDelta;
		Field mapId = SpriteManager.class.getDeclaredField("mapId");
		mapId.setAccessible(true);
		Object map = mapId.get(GameLoop.getContext());
		mapId.set(GameLoop.getContext(), new Short((short) 1)); // the map the hero is on; the exit leads to another
		try {
			JobBench.request(-28668, new JobBench.Job() {
				public void run() {
					UiHelper.startNavigation((short) -GameLoop.getContext().getMapId(), (short) 14, (short) 10, "通往城外", null);
				}
			});
			WireServer.Out way = new WireServer.Out().s(4);
			for (int x = 11; x <= 14; x++) {
				way.s(x).s(10);
			}
			world.onPacket(JobBench.reply(-27903, 0, way.b(0)));
			GameContext.getInstance().targetId = friend; // the NPC beside the way, held as target
			GameContext.getInstance().targetKind = beside.map;
			beside.pendingState = 1;
			TextUtil.frameDelta = 100; // ms a frame
			final GameControl w = world;
			PacketReader through = null;
			for (int frame = 0; frame < 60 && through == null; frame++) {
				Vector sent = JobBench.sent(new JobBench.Job() {
					public void run() {
						w.tick();
					}
				});
				for (int i = 0; i < sent.size(); i++) {
					if (((PacketReader) sent.elementAt(i)).getMsgType() == -27904) {
						through = (PacketReader) sent.elementAt(i);
					}
				}
			}
			assertEquals("asked to go through the exit", -27904, through == null ? 0 : through.getMsgType());
			through.setPosition((short) 0);
			assertEquals(14, through.readShort());
			assertEquals(10, through.readShort());
			world.onMapInfo(JobBench.reply(-28671, 0, new WireServer.Out().i(501).s(0).b(0).b(3).s(3).s(10).b(0).b(0).b(0).b(0).s(2).s(2)
					.str("城外").s(0).s(0).s(0)));
			world.tick();
			world.tick();
			assertEquals(3, GameContext.getInstance().getCell().getX());
			assertEquals(10, GameContext.getInstance().getCell().getY());
		} finally {
			GameContext.getInstance().clearTarget();
			sprites.removeSprite(friend);
			sprites.removeSprite(foe);
			TextUtil.frameDelta = delta;
			mapId.set(GameLoop.getContext(), map);
			BubbleHints.getInstance().setTiles(new ShortPoint[0][]);
			GameContext.getInstance().stopMoving();
			GameContext.getInstance().setNavigating(false);
			GameContext.getInstance().setTransferring(false);
			GameContext.getInstance().setDestination((short) -1, (short) 0, (short) 0);
		}
	}

	/** an NPC (key kind 0) of this side standing on cell x, y */
	private static NpcSprite npc(int id, int x, int y, int side) {
		NpcSprite npc = new NpcSprite(new ObjectId(new byte[] { (byte) id, 0, 0, 0, 0, 0, 0, 0 }));
		npc.setNpc((short) 0, (short) 0);
		npc.group = (byte) side;
		npc.posX = (short) ((x << 4) + 8);
		npc.posY = (short) ((y << 4) + 8);
		return npc;
	}

	/** the hero at 10,10 placed as loading places it, in the world's handler as GameLoop makes it */
	private static GameControl placeHero() throws Exception {
		if (GameLoop.getCurrentState() == null) {
			Constructor made = GameControl.class.getDeclaredConstructor();
			made.setAccessible(true);
			world().set(null, made.newInstance());
		}
		heroAt10x10();
		return (GameControl) GameLoop.getCurrentState();
	}

	private static Field world() throws Exception {
		Field state = GameLoop.class.getDeclaredField("currentState2");
		state.setAccessible(true);
		return state;
	}

	@AfterClass
	public static void leaveTheWorld() throws Exception {
		world().set(null, null);
	}
}
