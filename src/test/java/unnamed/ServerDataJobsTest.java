package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.evrabex.king.Control.GameLoop;
import com.evrabex.king.Control.MapScene;


/** The screens the stand-in's data and pushes open (NPC corps war, crafting, soul weapon, GM board, offers and guide), fed the replies
 * the stand-in sends. */
public class ServerDataJobsTest extends OnTheMap {
	static final ObjectId SWORD = new ObjectId(new byte[] { 0x41, 0, 0, 0, 0, 0, 0, 4 });
	static final Consumer NOBODY = new Consumer() {
		public void accept(Object value) {
		}
	};

	/** job 36: the village chief as the stand-in flags it for a role with a task to take (talk 1<<27, quest mark 7 in bits 28-31):
	 * its menu asks for the chief's tasks (9984, template) along with its talks (13828) and greeting (13830) */
	@Test
	public void questMarkedNpcMenuAsksForItsTasks() throws Exception {
		NpcSprite chief = new NpcSprite(new ObjectId(new byte[] { 4, 0, 0, 0, 0, 0, 0, 0 }));
		chief.templateId = 4;
		chief.setFlags(7 << 28 | 1 << 27);
		java.util.Vector sprites = GameLoop.getContext().getSprites();
		sprites.insertElementAt(chief, 0);
		try {
			java.util.Vector out = JobBench.sent(new JobBench.Job() {
				public void run() {
					new com.evrabex.king.Control.NpcMenuScreen();
				}
			});
			PacketReader places = null;
			for (int k = 0; k < out.size(); k++)
				if (((PacketReader) out.elementAt(k)).getMsgType() == 9984)
					places = (PacketReader) out.elementAt(k);
			assertTrue("asks for the chief's tasks (9984)", places != null);
			places.setPosition((short) 0);
			assertEquals(4, places.readInt());
		} finally {
			sprites.removeElement(chief);
			MapScene.hideMessage();
		}
	}

	/** job 68, 据点传送: the screen asks for the corps' own territories (14456 mode 1); FIRE on the listed one goes there (14464, id) */
	@Test
	public void baseTeleportListsTheCorpsTerritoriesAndGoesToTheChosenOne() throws Exception {
		final TeleportScreen[] screen = new TeleportScreen[1];
		assertEquals(1, JobBench.request(14456, new JobBench.Job() {
			public void run() {
				screen[0] = new TeleportScreen(NOBODY, "据点传送");
			}
		}).readInt());
		screen[0].onPacket(JobBench.reply(14457, 0, new WireServer.Out().str("铁血").i(1).i(1).i(3).str("铁血")));
		assertEquals(3, JobBench.request(14464, new JobBench.Job() {
			public void run() {
				screen[0].onKey(5);
			}
		}).readInt());
		scene.changeTo(0);
	}

	/** job 68, 军团宣战: the panel asks for the territories (14456 mode 2); FIRE on one and yes to "是否确定要进攻" declares war on it
	 * (14458, id); the declaration done, it asks again */
	@Test
	public void warDeclarationOnTheChosenTerritory() throws Exception {
		final WarDeclarePanel[] panel = new WarDeclarePanel[1];
		assertEquals(2, JobBench.request(14456, new JobBench.Job() {
			public void run() {
				panel[0] = new WarDeclarePanel(NOBODY, "军团宣战");
			}
		}).readInt());
		panel[0].onPacket(JobBench.reply(14457, 0, new WireServer.Out().str("铁血").i(0).i(2).i(1).str("").i(2).str("狂风")));
		panel[0].onKey(2);
		panel[0].onKey(5);
		assertEquals(2, JobBench.request(14458, new JobBench.Job() {
			public void run() {
				((StateBehavior) scene.dialogQueue.panels.lastElement()).onKey(-21);
			}
		}).readInt());
		assertEquals(2, JobBench.request(14456, new JobBench.Job() {
			public void run() {
				panel[0].onPacket(JobBench.reply(14459, 0, new WireServer.Out()));
			}
		}).readInt());
		assertEquals("宣战成功", JobBench.message());
		scene.dialogQueue.panels.removeAllElements();
	}

	/** job 69: a new ticket's answer carries its id; the board then asks for its list again (11526) */
	@Test
	public void newTicketRefreshesTheBoard() throws Exception {
		final MessageBoard[] board = new MessageBoard[1];
		JobBench.request(11526, new JobBench.Job() {
			public void run() {
				board[0] = new MessageBoard();
			}
		});
		JobBench.request(11526, new JobBench.Job() {
			public void run() {
				board[0].onPacket(JobBench.reply(11533, 0, new WireServer.Out().i(7)));
			}
		});
	}

	/** job 46: the punch info as the stand-in sends it (one stone needed, two held, at most 3 sockets) lets 打孔 start */
	@Test
	public void punchStartsWithStonesHeldBelowTheMaximum() throws Exception {
		final HolePunchScreen punch = new HolePunchScreen(NOBODY, null, new ObjectId(new byte[8]));
		final ItemInfo2 sword = new ItemInfo2();
		sword.owner = SWORD;
		JobBench.request(22528, new JobBench.Job() {
			public void run() {
				punch.setEquipment(sword);
			}
		});
		WireServer.Out info = item(new WireServer.Out(), 0x41, 1, "青铜剑").i(200).s(1);
		punch.onPacket(JobBench.reply(22529, 0, item(info, 5, 2, "打孔石").b(0).b(3)));
		GameContext.getInstance().setGold(1000);
		punch.startPunch();
		assertEquals(2, punch.currentState);
	}

	/** job 53: the soul weapon page asks for its state (11112, item), whose reply names the six attributes it draws (攻击 30, not null 30);
	 * 喂养 with feeds left asks for the gems that feed it (11114) */
	@Test
	public void soulWeaponShowsItsStateAndFeeds() throws Exception {
		final EvolvePage[] page = new EvolvePage[1];
		assertEquals(0x41, JobBench.request(11112, new JobBench.Job() {
			public void run() {
				page[0] = new EvolvePage(NOBODY, SWORD);
			}
		}).readInt());
		WireServer.Out state = new WireServer.Out().s(0).str("噬魂剑").b(3).b(1).b(10).i(0).i(100);
		for (int k = 0; k < 6; k++)
			state.i(30);
		state.s(3);
		for (int k = 0; k < 6; k++)
			state.str(k == 0 ? "攻击" : "防御");
		page[0].growTab.onPacket(JobBench.reply(11113, 0, state));
		assertEquals("攻击", page[0].growTab.petInfo.attrNames[0]);
		assertEquals(0x41, JobBench.request(11114, new JobBench.Job() {
			public void run() {
				page[0].growTab.onAction((byte) 1);
			}
		}).readInt());
		page[0].onPause();
	}

	/** job 75: an offer pushed as pending (23044 type 1) waits; shown (state 112) and confirmed it buys the product (19976, id) */
	@Test
	public void pendingOfferShownAndConfirmedBuys() throws Exception {
		PurchaseScreen.getInstance().setPurchase((byte) 1, 1, "你的小还魂丹已用完，是否花费2水晶币购买一个？");
		assertTrue(PurchaseScreen.getInstance().isPending());
		PurchaseScreen.getInstance().reload();   // as state 112 opens it
		assertEquals(1, JobBench.request(19976, new JobBench.Job() {
			public void run() {
				((StateBehavior) scene.dialogQueue.panels.lastElement()).onKey(-21);
			}
		}).readInt());
		PurchaseScreen.getInstance().onPacket(JobBench.reply(19977, 0, new WireServer.Out()));
		assertEquals("购买成功", JobBench.message());
		scene.dialogQueue.panels.removeAllElements();
	}

	/** job 80: the daily guide push (11525) opens 推荐 */
	@Test
	public void dailyGuidePushOpensTheRecommendations() throws Exception {
		JobBench.sent(new JobBench.Job() {
			public void run() {
				scene.onPacket(JobBench.reply(11525, 0, new WireServer.Out()));
			}
		});
		assertTrue(scene.dialogQueue.panels.lastElement() instanceof ActivityGuideScreen);
		scene.dialogQueue.panels.removeAllElements();
	}

	/** an item as PacketDecoder.readSpriteEntry reads it: id, count, name, equipment; no sockets */
	static WireServer.Out item(WireServer.Out o, int id, int count, String name) throws Exception {
		o.i(id).i(4 << 24).s(count).str(name).b(1).i(1 << 28 | 1 << 26 | 1 << 22).b(1).s(0).s(100).s(100).i(100).b(0).i(100).i(0).b(0).b(0);
		return o.b(0).i(count).i(0).i(0).b(0).i(0);
	}
}
