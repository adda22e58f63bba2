package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import com.evrabex.king.Control.GameControl;
import com.evrabex.king.Control.GameLoop;

/** Auto battle (job 30) goes on after a kill, and the others on the map move meanwhile, as the world's handler (GameControl, as GameLoop makes it) runs it frame by frame. */
public class AutoBattleRepeatJobsTest extends OnTheMap {
	/** 挂机 started at (10,10) by the server's yes (22795) hits the 野狼 thirteen cells off; once it dies (-26365) the hero walks back
	 * toward the start (one path, not one more each frame) and hits the 野狼 that came near it (-28414 with its id) */
	@Test
	public void autoBattleFightsOnAfterAKill() throws Exception {
		final GameControl world = JobBench.control();
		heroAt10x10();
		short far = wolf(9, 24), near = -1, walker = -1;
		boolean moved = false;
		startAutoBattle();
		int delta = TextUtil.frameDelta, hits = 0;
		TextUtil.frameDelta = 100; // ms a frame
		try {
			for (int frame = 0; frame < 150 && hits < 2; frame++) {
				Vector out = JobBench.sent(new JobBench.Job() {
					public void run() {
						world.tick();
					}
				});
				for (int i = 0; i < out.size(); i++) {
					PacketReader p = (PacketReader) out.elementAt(i);
					p.setPosition((short) 0);
					if (p.getMsgType() == -28414 && hits == 0) { // the first hit kills it; another 野狼 comes by the start
						hits = 1;
						world.onPacket(JobBench.reply(-26365, 0, new WireServer.Out().i(9).i(0x01000000)));
						near = wolf(10, 13);
					} else if (p.getMsgType() == -28414 && p.readInt() == 10) {
						hits = 2;
					}
				}
			}
			walker = wolf(11, 20); // jobs 17, 32: while 挂机 fights the world's others still move as the server says (-28415)
			world.onPacket(JobBench.reply(-28415, 1, new WireServer.Out().s(24).s(10).b(3).b(80).b(11).b(0).b(0).b(0).b(0).b(0).b(0).b(1)));
			for (int frame = 0; frame < 10; frame++) {
				world.tick();
			}
			moved = GameLoop.getContext().getSprite(walker).posX != (20 << 4) + 8;
		} finally {
			TextUtil.frameDelta = delta;
			scene.autoFight = null;
			GameContext.getInstance().setAutoFighting(false);
			GameContext.getInstance().clearTarget();
			GameContext.getInstance().stopMoving();
			GameLoop.getContext().removeSprite(far);
			if (near >= 0) {
				GameLoop.getContext().removeSprite(near);
			}
			if (walker >= 0) {
				GameLoop.getContext().removeSprite(walker);
			}
		}
		assertTrue("hit the second 野狼 after the first one died", hits == 2);
		assertTrue("a 野狼 the server moves walks on under 挂机", moved);
	}

	/** 挂机 with 重击 (reach 12 cells) in its attack row walks up to a 野狼 fourteen cells off and uses it once in reach */
	@Test
	public void autoBattleWalksUpToUseASkill() throws Exception {
		final GameControl world = JobBench.control();
		ActionBarJobsTest.heroWithASkill();
		AutoFightSettings.getInstance().setSessionKey(new byte[] { 0, -1, -1, -1 });
		short wolf = wolf(9, 24);
		int castFrom = -1;
		startAutoBattle();
		int delta = TextUtil.frameDelta;
		TextUtil.frameDelta = 100;
		try {
			castFrom = ActionBarJobsTest.castFrom(world, 60);
		} finally {
			TextUtil.frameDelta = delta;
			scene.autoFight = null;
			GameContext.getInstance().setAutoFighting(false);
			AutoFightSettings.reset();
			ActionBarJobsTest.leave(wolf, (short) -1);
		}
		assertTrue("used from x " + castFrom, castFrom > 12);
	}

	/** the 野狼 that 挂机 walks up to dies on the way (-26365): the hero does not walk on to it; where the start is more than its reach
	 * (12 cells) off, the hero turns home from where it is */
	@Test
	public void autoBattleGoesHomeFromWhereItsTargetDied() throws Exception {
		final GameControl world = JobBench.control();
		int[] diedAt = new int[2], furthest = new int[2], last = new int[2];
		int delta = TextUtil.frameDelta;
		TextUtil.frameDelta = 100;
		for (int way = 0; way < 2; way++) {
			heroAt10x10();
			short wolf = wolf(9, 24);
			startAutoBattle();
			if (way == 1) { // started 10 cells further off
				CrashJobsTest.field(AutoFightSettings.class, "slotsTotal").setShort(AutoFightSettings.getInstance(), (short) 0);
			}
			try {
				for (int frame = 0; frame < 60; frame++) {
					if (frame == 28) { // walked up 7 cells
						world.onPacket(JobBench.reply(-26365, 0, new WireServer.Out().i(9).i(0x01000000)));
						diedAt[way] = GameContext.getInstance().getCell().getX();
					}
					JobBench.sent(new JobBench.Job() {
						public void run() {
							world.tick();
						}
					});
					furthest[way] = Math.max(furthest[way], GameContext.getInstance().getCell().getX());
				}
				last[way] = GameContext.getInstance().getCell().getX();
			} finally {
				scene.autoFight = null;
				GameContext.getInstance().setAutoFighting(false);
				AutoFightSettings.reset();
				ActionBarJobsTest.leave(wolf, (short) -1);
			}
		}
		TextUtil.frameDelta = delta;
		for (int way = 0; way < 2; way++) {
			assertTrue("died at x " + diedAt[way] + ", walked on to x " + furthest[way], diedAt[way] > 10 && furthest[way] <= diedAt[way] + 1);
		}
		assertTrue("home from x " + diedAt[1] + " to x " + last[1], last[1] < diedAt[1] - 3);
	}

	/** 挂机 with its 生命 potion in quick slot 5 (AutoFightSettings mode, under 50%): the last one used, the server empties the slot
	 * (13313); 挂机 goes on and hits the 野狼, and the 挂机 panel opened again draws */
	@Test
	public void autoBattleGoesOnWhenItsPotionIsUsedUp() throws Exception {
		final GameControl world = JobBench.control();
		heroAt10x10();
		short wolf = wolf(9, 24);
		int hp = GameContext.getInstance().getHp(), maxHp = GameContext.getInstance().getMaxHp(), hits = 0;
		startAutoBattle();
		AutoFightSettings.getInstance().setMode((byte) 5);
		AutoFightSettings.getInstance().setRank((byte) 50);
		GameContext.getInstance().setMaxHp(100);
		GameContext.getInstance().setHp(10);
		world.onPacket(JobBench.reply(13313, 0, new WireServer.Out().b(5)));
		int delta = TextUtil.frameDelta;
		TextUtil.frameDelta = 100;
		try {
			openAutoFight().paint(JobBench.screen());
			for (int frame = 0; frame < 150 && hits == 0; frame++) {
				Vector out = JobBench.sent(new JobBench.Job() {
					public void run() {
						world.tick();
					}
				});
				for (int i = 0; i < out.size(); i++) {
					if (((PacketReader) out.elementAt(i)).getMsgType() == -28414) {
						hits++;
					}
				}
			}
		} finally {
			TextUtil.frameDelta = delta;
			scene.autoFight = null;
			GameContext.getInstance().setAutoFighting(false);
			GameContext.getInstance().setMaxHp(maxHp);
			GameContext.getInstance().setHp(hp);
			AutoFightSettings.reset();
			ActionBarJobsTest.leave(wolf, (short) -1);
		}
		assertTrue("hit the 野狼 with the potion slot empty", hits > 0);
	}

	/** 开始挂机 in the 挂机 panel, and the server's yes (22795) */
	private static void startAutoBattle() throws Exception {
		openAutoFight().onPacket(JobBench.reply(22795, 0, new WireServer.Out()));
	}

	/** the 挂机 panel, opened as its menu entry opens it (asking the server for its times, 22792) */
	static AutoFightPanel openAutoFight() throws Exception {
		final AutoFightPanel[] panel = new AutoFightPanel[1];
		JobBench.request(22792, new JobBench.Job() {
			public void run() {
				panel[0] = new AutoFightPanel();
			}
		});
		return panel[0];
	}

	/** a 野狼 (object n, kind 1) on tile (x,10) */
	static short wolf(int n, int x) {
		MonsterSprite wolf = new MonsterSprite(new ObjectId(new byte[] { (byte) n, 0, 0, 0, 0, 0, 0, 1 }));
		wolf.setSprites((short) 0, (short) 0); // as the monster's def gives it (SpriteManager): its death plays
		wolf.posX = (short) ((x << 4) + 8);
		wolf.posY = (10 << 4) + 8;
		return (short) GameLoop.getContext().addSprite(wolf, false);
	}
}
