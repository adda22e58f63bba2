package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.Test;

import com.evrabex.king.Control.GameControl;
import com.evrabex.king.Control.GameLoop;

/** World jobs asked of the hero and carried out: an interaction ring option used once in range, a buff's description, an exit gone
 * through by hand. */
public class WorldAutoJobsTest extends OnTheMap {

	/** job 24: an open option of the ring (驯服, range 1) walks the hero to the 山猪 and, there, asks once to use it (18690: the 山猪, 2) */
	@Test
	public void ringOptionIsUsedOnceInRange() throws Exception {
		placeHero(10, 10);
		MonsterSprite boar = new MonsterSprite(new ObjectId(new byte[] { 102, 0, 0, 0, 0, 0, 0, 1 }));
		boar.posX = (13 << 4) + 8;
		boar.posY = (10 << 4) + 8;
		short at = (short) GameLoop.getContext().addSprite(boar, false);
		GameContext.getInstance().targetId = at;
		GameContext.getInstance().targetKind = boar.map;
		boar.pendingState = 0;
		SpriteData tame = new SpriteData();
		tame.index = 2;
		tame.name = "驯服";
		tame.layer = 1;
		tame.visible = true;
		RadialSkillMenu ring = new RadialSkillMenu(new SpriteData[] { new SpriteData(), tame }, boar);
		ring.onKey(2);
		ring.onKey(5);
		Vector uses = sentOver(40, 18690);
		GameLoop.getContext().removeSprite(at);
		GameContext.getInstance().clearTarget();
		assertEquals(1, uses.size());
		PacketReader use = (PacketReader) uses.elementAt(0);
		use.setPosition((short) 0);
		assertEquals(102, use.readInt());
		use.readInt();
		assertEquals(2, use.readShort());
	}

	/** job 25: a tap on a buff's row of the 状态 tab asks for its description (11046: the buff's key) */
	@Test
	public void tapOnABuffAsksForItsDescription() throws Exception {
		ItemEntry bless = new ItemEntry();
		bless.template = new ObjectId(new byte[] { 31, 0, 0, 0, 0, 0, 0, 6 });
		bless.name = "祝福：防御提高5点";
		bless.duration = 60000;
		Vector good = GameContext.getInstance().getEffectLists()[1];
		good.addElement(bless);
		final BuffListPanel status = new BuffListPanel();
		status.setListener(new ScrollableMenu(new String[] { "攻击", "魔法", "防御", "状态" })); // its tabs, as StatusPanel hands them
		try {
			status.paint(JobBench.screen());
			java.lang.reflect.Field list = BuffListPanel.class.getDeclaredField("style");
			list.setAccessible(true);
			ScrollList3 rows = (ScrollList3) list.get(status);
			final int x = rows.originX + 20;
			final int y = rows.originY + rows.rowHeight + rows.rowHeight / 2; // the row under 有益状态
			PacketReader ask = JobBench.request(11046, new JobBench.Job() {
				public void run() {
					PointerState p = new PointerState();
					p.startPos[0] = p.currentPos[0] = p.holdPos[0] = (short) x;
					p.startPos[1] = p.currentPos[1] = p.holdPos[1] = (short) y;
					p.pressed = true;
					status.handleInput(p);
					p.pressed = false;
					p.tapped = true;
					status.handleInput(p);
				}
			});
			assertEquals(31, ask.readInt());
		} finally {
			good.removeElement(bless);
		}
	}

	/** jobs 16, 17: FIRE (the 攻击 button) with the hero inside an exit asks to go through it (-27904) and the map, drawn while it waits
	 *  for the new map, goes on drawing */
	@Test
	public void fireInsideAnExitGoesThroughAndTheMapStillDraws() throws Exception {
		ShortPoint exit = new ShortPoint();
		exit.setOffsetX((short) 10);
		exit.setOffsetY((short) 10);
		BubbleHints.getInstance().setTiles(new ShortPoint[][] { { exit } });
		BubbleHints.getInstance().setNames(new String[] { "通往城外" });
		BubbleHints.getInstance().setTileCoords(new short[][] { { 10, 10, 0, 0, 10, 10 } }); // its box, as the map info lays it out
		try {
			placeHero(10, 10);
			GameLoop.getContext().setMapInfo((byte) 0, (short) 1, (short) 1, "新手村");
			Vector sent = JobBench.sent(new JobBench.Job() {
				public void run() {
					GameControl.getInstance().attackTarget(true);
				}
			});
			assertEquals(-27904, ((PacketReader) sent.lastElement()).getMsgType());
			scene.paint(JobBench.screen());
		} finally {
			BubbleHints.getInstance().setTiles(new ShortPoint[0][]);
			BubbleHints.getInstance().setTileCoords(new short[0][]);
			GameContext.getInstance().setNavigating(false);
			GameContext.getInstance().setTransferring(false);
		}
	}

	/** the hero on cell x, y as loading places it, in the world's handler as GameLoop makes it, with the map's walls read for routes */
	private static void placeHero(int x, int y) throws Exception {
		JobBench.control();
		MapCell cell = new MapCell();
		cell.setPoint(new ShortPoint());
		cell.getPoint().setOffsetX((short) x);
		cell.getPoint().setOffsetY((short) y);
		GameContext.getInstance().setCell(cell);
		GameContext.getInstance().speed = 80;
		GameLoop.getContext().placeHeroOnMap();
		AutoRouteController.getInstance().loadMap(GameLoop.getContext().map);
	}

	/** the requests of this number the world sends over these frames (100 ms each) */
	private static Vector sentOver(int frames, int msgType) throws Exception {
		int delta = TextUtil.frameDelta;
		TextUtil.frameDelta = 100;
		Vector found = new Vector();
		try {
			for (int frame = 0; frame < frames; frame++) {
				Vector out = JobBench.sent(new JobBench.Job() {
					public void run() {
						GameControl.getInstance().tick();
					}
				});
				for (int i = 0; i < out.size(); i++) {
					if (((PacketReader) out.elementAt(i)).getMsgType() == (short) msgType) {
						found.addElement(out.elementAt(i));
					}
				}
			}
		} finally {
			TextUtil.frameDelta = delta;
		}
		return found;
	}

	@AfterClass
	public static void leaveTheWorld() throws Exception {
		JobBench.leaveTheWorld();
	}
}
