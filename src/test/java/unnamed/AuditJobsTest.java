package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.Test;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import com.evrabex.king.Control.GMIDlet;
import com.evrabex.king.Control.GameControl;
import com.evrabex.king.Control.GameLoop;


/** The jobs the other classes left without a test, each as its screen asks and reads the server. */
public class AuditJobsTest extends OnTheMap {
	static final ObjectId SWORD = new ObjectId(new byte[] { 0x31, 0, 0, 0, 0, 0, 0, 0 });

	static final Consumer NOBODY = new Consumer() {
		public void accept(Object value) {
		}
	};

	/** job 28: the death records ask for their first page when first drawn (16128: rows, order 3, from 0); the page answered (16129: one
	 * record of 仇人), a record deleted (16133) asks for the page again */
	@Test
	public void deathRecordsAskTheirPageAndAskAgainAfterADelete() throws Exception {
		final TeleportPanel records = new TeleportPanel();
		PacketReader page = JobBench.request(16128, new JobBench.Job() {
			public void run() {
				records.paint(JobBench.screen());
			}
		});
		assertTrue(page.readByte() > 0);
		assertEquals(3, page.readByte());
		records.onPacket(JobBench.reply(16129, 0, new WireServer.Out().s(0).s(0).s(1).i(7).str("仇人").b(0).b(1).b(0)));
		JobBench.request(16128, new JobBench.Job() {
			public void run() {
				records.onPacket(JobBench.reply(16133, 0, new WireServer.Out()));
			}
		});
	}

	/** job 23: a cast the server refuses (-28413 st 1: not learnt) drops the hero's pending action and says why at the top of the map */
	@Test
	public void refusedCastDropsThePendingActionAndSaysWhy() throws Exception {
		GameContext.getInstance().setActionSlot((short) 250);
		JobBench.control().onPacket(JobBench.reply(-28413, 1, new WireServer.Out()));
		assertEquals(-1, GameContext.getInstance().getActionSlot());
		assertEquals("该技能尚未学习", ScreenFixJobsTest.field(scene, "topText"));
	}

	/** job 47: 镶嵌 asks the sockets of the equipment (22544: item); an inlay done (22533) asks them again, one refused says why */
	@Test
	public void gemInlayAsksTheSocketsAndAsksAgainOnceInlaid() throws Exception {
		final ItemInfo2 sword = new ItemInfo2();
		sword.owner = SWORD;
		sword.attrIds = new int[2];
		final GemInlayPanel[] inlay = new GemInlayPanel[1];
		assertEquals(0x31, JobBench.request(22544, new JobBench.Job() {
			public void run() {
				inlay[0] = new GemInlayPanel(NOBODY, sword);
			}
		}).readInt());
		assertEquals(0x31, JobBench.request(22544, new JobBench.Job() {
			public void run() {
				inlay[0].onPacket(JobBench.reply(22533, 0, new WireServer.Out()));
			}
		}).readInt());
		inlay[0].onPacket(JobBench.reply(22533, 7, new WireServer.Out()));
		assertEquals("宝石数量不够。", JobBench.message());
	}

	/** job 47: a tap on a socket frame the equipment does not have (two sockets, four frames laid out) selects no socket */
	@Test
	public void gemInlayTapOnAFrameBeyondTheSocketsSelectsNothing() throws Exception {
		final ItemInfo2 sword = new ItemInfo2();
		sword.owner = SWORD;
		sword.attrIds = new int[2];
		final GemInlayPanel[] inlay = new GemInlayPanel[1];
		JobBench.request(22544, new JobBench.Job() {
			public void run() {
				inlay[0] = new GemInlayPanel(NOBODY, sword);
			}
		});
		short[] fourth = ((short[][]) ScreenFixJobsTest.field(inlay[0], "slotRects"))[3];
		JobBench.tap(inlay[0], fourth[0] + fourth[2] / 2, fourth[1] + fourth[3] / 2).run();
		assertEquals(0, ((Byte) ScreenFixJobsTest.field(inlay[0], "selectedSlot")).byteValue());
	}

	/** job 64: the trade the server opens (14612: the partner's name) puts the trade screen over the map, which asks for the trade
	 * (14610); a refusal says why (14603), and the trade done (14607) says so and ends it */
	@Test
	public void tradeOpenedByTheServerAsksItsStateAndEndsWhenDone() throws Exception {
		JobBench.request(14610, new JobBench.Job() {
			public void run() throws Exception {
				JobBench.control().onPacket(JobBench.reply(14612, 0, new WireServer.Out().str("小红")));
			}
		});
		assertEquals("小红", GameContext.getInstance().tradePartner);
		PlayerTradeScreen trade = (PlayerTradeScreen) scene.dialogQueue.panels.lastElement();
		trade.onPacket(JobBench.reply(14603, 10, new WireServer.Out()));
		assertEquals("没有足够金钱", JobBench.message());
		trade.onPacket(JobBench.reply(14607, 0, new WireServer.Out()));
		assertEquals("交易完成", JobBench.message());
		assertTrue(trade.finished);
		scene.dialogQueue.closeAll();
	}

	/** job 15: a logout the server refuses (8201 st 1: in combat, 8205 st 2 for a role switch) keeps the hero in the world and says why */
	@Test
	public void logoutRefusedInCombatSaysWhy() throws Exception {
		JobBench.control().onPacket(JobBench.reply(8201, 1, new WireServer.Out()));
		assertEquals("你处于战斗状态中,暂时无法下线", JobBench.message());
		JobBench.control().onPacket(JobBench.reply(8205, 2, new WireServer.Out()));
		assertEquals("当前无法下线", JobBench.message());
	}
	/** job 48: the gems laid in the synthesis answered (9499: the gem, 5 needed, 5 held, the next tier's gem), 合成 sends them (9500: NPC,
	 * the gem, the result) and the server's yes (9501) shows the result to confirm */
	@Test
	public void gemSynthesisSendsTheAnsweredGemsAndShowsTheResult() throws Exception {
		final GemSynthesisPanel forge = new GemSynthesisPanel(NOBODY, (byte) 1, SWORD);
		forge.onPacket(JobBench.reply(9499, 0, item(item(item(new WireServer.Out().str(""), 0x41, "红宝石1级", 2001).i(5).i(5).b(0), 0x42, "红宝石2级", 2002).b(1).s(1), 0, "", 0)));
		PacketReader submit = JobBench.request(9500, new JobBench.Job() {
			public void run() {
				forge.onAction((byte) 2);
			}
		});
		assertEquals(0x31, submit.readInt());
		submit.readInt();
		assertEquals(2001, submit.readInt());
		assertEquals(2002, submit.readInt());
		int before = scene.dialogQueue.panels.size();
		forge.onPacket(JobBench.reply(9501, 0, new WireServer.Out().str("")));
		assertTrue(scene.dialogQueue.panels.lastElement() instanceof ItemSlot);
		assertEquals(before + 1, scene.dialogQueue.panels.size());
		scene.dialogQueue.panels.removeAllElements();
	}

	/** job 52: the attributes an enchant offers (11142) are chosen from; none chosen, 附魔 asks for one; the enchanted equipment (11144)
	 * is shown, and closing it asks the offer for that equipment again (11141: NPC, item) */
	@Test
	public void enchantShowsTheResultAndAsksTheNextOffer() throws Exception {
		final EnchantScreen enchant = new EnchantScreen(NOBODY, SWORD);
		enchant.onPacket(JobBench.reply(11142, 0, new WireServer.Out().b(1).i(9).str("攻击+5").i(100)));
		enchant.onAction((byte) 2);
		assertEquals("请选择需要附魔的属性", JobBench.message());
		enchant.onPacket(JobBench.reply(11144, 0, item(new WireServer.Out().str("攻击+5"), 0x51, "铁剑", 3001)));
		final Object shown = scene.dialogQueue.panels.lastElement();
		assertTrue(shown instanceof CraftResultDialog);
		PacketReader again = JobBench.request(11141, new JobBench.Job() {
			public void run() {
				enchant.accept(shown);
			}
		});
		assertEquals(0x31, again.readInt());
		again.readInt();
		assertEquals(0x51, again.readInt());
		scene.dialogQueue.panels.removeAllElements();
	}

	/** job 50: 合成 on a composable sword in the bag asks its recipe (11131: NPC, item); the recipe answered (11132) with a risk, 合成
	 * asks to accept it, then composes (11133: NPC, item) and the result (11134) is shown */
	@Test
	public void equipmentSynthesisAsksTheRecipeThenComposes() throws Exception {
		SlotGroup[] bags = GameContext.getInstance().getBagSlots();
		ItemInfo2 sword = new ItemInfo2();
		sword.owner = new ObjectId(new byte[] { 0x51, 0, 0, 0, 0, 0, 0, 0 });
		sword.bits = 1 << 22;
		SlotGroup bag = new SlotGroup((byte) 8, (byte) 0, true);
		bag.setSlot(0, sword);
		GameContext.getInstance().setBagSlots(new SlotGroup[] { bag });
		try {
			final ComposePanel compose = new ComposePanel(NOBODY, SWORD);
			PacketReader recipe = JobBench.request(11131, new JobBench.Job() {
				public void run() {
					compose.runAction("合成");
				}
			});
			recipe.readInt();
			recipe.readInt();
			assertEquals(0x51, recipe.readInt());
			compose.onPacket(JobBench.reply(11132, 0, new WireServer.Out().i(0x61).i(0).s(0).str("精钢剑").b(1).s(1).i(100).i(0).str("铁锭").b(1)
					.str("合成可能失败，是否合成？")));
			assertEquals("合成 waits for the risk to be accepted", 0, JobBench.sent(new JobBench.Job() {
				public void run() {
					compose.onAction((byte) 2);
				}
			}).size());
			PacketReader composed = JobBench.request(11133, ItemJobsTest.confirm());
			composed.readInt();
			composed.readInt();
			assertEquals(0x51, composed.readInt());
			compose.onPacket(JobBench.reply(11134, 0, item(new WireServer.Out(), 0x61, "精钢剑", 1)));
			assertTrue(scene.dialogQueue.panels.lastElement() instanceof CraftResultDialog);
		} finally {
			GameContext.getInstance().setBagSlots(bags);
			scene.dialogQueue.panels.removeAllElements();
		}
	}

	/** job 51: 铭刻 on an engravable sword in the bag asks its attributes (11135: NPC, item); with the answered list (11136) the attribute
	 * picked (the list's own report, zone 5) is sent to ask its stones (11137: item, attribute id) */
	@Test
	public void inscriptionAsksTheAttributesThenTheStonesOfThePickedOne() throws Exception {
		SlotGroup[] bags = GameContext.getInstance().getBagSlots();
		ItemInfo2 sword = new ItemInfo2();
		sword.owner = new ObjectId(new byte[] { 0x51, 0, 0, 0, 0, 0, 0, 0 });
		sword.bits = 1 << 19;
		SlotGroup bag = new SlotGroup((byte) 8, (byte) 0, true);
		bag.setSlot(0, sword);
		GameContext.getInstance().setBagSlots(new SlotGroup[] { bag });
		try {
			final EngravePanel forge = new EngravePanel(NOBODY, SWORD);
			PacketReader asked = JobBench.request(11135, new JobBench.Job() {
				public void run() {
					forge.runAction("铭刻");
				}
			});
			asked.readInt();
			asked.readInt();
			assertEquals(0x51, asked.readInt());
			forge.onPacket(JobBench.reply(11136, 0, new WireServer.Out().b(2).str("攻击").i(7).i(5).str("防御").i(8).i(5)));
			forge.onAction(new PointerState(), (byte) 5, 2);
			PacketReader stones = JobBench.request(11137, new JobBench.Job() {
				public void run() {
					forge.onAction((byte) 2);
				}
			});
			assertEquals(0x51, stones.readInt());
			stones.readInt();
			assertEquals(7, stones.readInt());
		} finally {
			GameContext.getInstance().setBagSlots(bags);
		}
	}

	/** J, local path-finding: a tap on the map four tiles right of the hero, with a wall of three tiles between (tiles blocked by bit
	 * 0x8000, as the loading step hands the map to the route), lays a path round the wall (PathFinder's A*) that ends on the tapped tile */
	@Test
	public void tapOnTheMapLaysAPathRoundAWall() throws Exception {
		GameControl world = JobBench.control();
		MapCell at = new MapCell();
		at.setPoint(new ShortPoint());
		at.getPoint().setOffsetX((short) 10);
		at.getPoint().setOffsetY((short) 10);
		GameContext hero = GameContext.getInstance();
		hero.setCell(at);
		hero.speed = 80;
		GameLoop.getContext().placeHeroOnMap();
		MapGuide.getInstance().setAutoMode(false);
		for (int y = 9; y <= 11; y++) {
			Camera.tiles[y][12] = (short) 0x8000;
		}
		try {
			AutoRouteController.getInstance().loadMap(GameLoop.getContext().map);
			world.tick();
			int x = 14 * 16 + 8 - Camera.getOffsetX();
			int y = 10 * 16 + 8 - Camera.getOffsetY();
			PointerState finger = new PointerState();
			finger.onPress(x, y);
			finger.setPhase((byte) 0);
			world.processAll(new PointerState[] { finger });
			finger.update();
			finger.onRelease(x, y);
			world.processAll(new PointerState[] { finger });
			finger.update();
			ShortPoint end = (ShortPoint) hero.pathNodes.lastElement();
			assertEquals(14, end.getOffsetX());
			assertEquals(10, end.getOffsetY());
			assertTrue("round the wall: " + hero.pathNodes.size(), hero.pathNodes.size() > 4);
		} finally {
			for (int y = 9; y <= 11; y++) {
				Camera.tiles[y][12] = 0;
			}
			AutoRouteController.getInstance().loadMap(GameLoop.getContext().map);
			hero.pathNodes.removeAllElements();
		}
	}

	/** J, agreement terms: on the top-up card form the terms link (its layout region 4) opens the user agreement (txt/contract.txt) */
	@Test
	public void cardFormTermsLinkShowsTheUserAgreement() throws Exception {
		ListData card = new ListData();
		card.setTitle("神州行");
		RechargeScreen form = new RechargeScreen(new MapRenderer("image/recharge", "133.mf"), 4, new ListData[] { card }, 0, 0, "hero");
		int[][] links = (int[][]) ScreenFixJobsTest.field(ScreenFixJobsTest.field(form, "touchMap"), "regions");
		for (int k = 0; k < links.length; k++) {
			if (links[k][0] == 4) {
				PointerState p = new PointerState();
				p.pressed = true;
				p.tapped = true;
				p.startPos[0] = p.holdPos[0] = (short) (links[k][2] + 2);
				p.startPos[1] = p.holdPos[1] = (short) (links[k][3] + 2);
				form.handleTouch(p);
			}
		}
		Object terms = ScreenFixJobsTest.field(form, "subScreen");
		assertEquals("欢迎来到君王的世界。", ((RichTextView) ScreenFixJobsTest.field(terms, "contractBox")).texts.firstElement());
	}

	/** J, game info / version: the title menu's 游戏信息 (the fifth of its six buttons) shows txt/gameinfo.txt with <V> made the version */
	@Test
	public void titleMenuGameInfoShowsTheVersion() throws Exception {
		final LoginMenu menu = new LoginMenu((LoginScreen2) unbuilt(LoginScreen2.class), new MapRenderer("login", "212.mf"));
		tapButton(menu, 4);
		Object info = ScreenFixJobsTest.field(menu, "infoPanel");
		String text = ((RichTextView) ScreenFixJobsTest.field(info, "textBox")).texts.toString();
		assertTrue(text, text.indexOf("君王 V11.0.0") >= 0);
	}

	/** J, external links: the title menu's 君王专区 asks "是否进入君王专区"; its confirm opens the official site through the MIDlet's
	 * platformRequest (the phone's answer is caught from MicroEmulator's bridge) */
	@Test
	public void titleMenuZoneLinkOpensTheOfficialSite() throws Exception {
		final LoginScreen2 title = (LoginScreen2) unbuilt(LoginScreen2.class);
		final LoginMenu menu = new LoginMenu(title, new MapRenderer("login", "212.mf"));
		final Vector opened = new Vector();
		final MicroEmulator phone = MIDletBridge.getMicroEmulator();
		GMIDlet midlet = PanelRegistry.getMidlet();
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(), new Class[] { MicroEmulator.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("platformRequest")) {
							opened.addElement(args[0]);
							return Boolean.FALSE;
						}
						return method.invoke(phone, args);
					}
				}));
		try {
			if (midlet == null) {
				PanelRegistry.setMidlet((GMIDlet) unbuilt(GMIDlet.class)); // the started MIDlet, as the whole client has it
			}
			tapButton(menu, 3);
			((StateBehavior) ScreenFixJobsTest.field(title, "activeDialog")).onKey(-21);
			assertEquals(GameConfig.officialSite, opened.firstElement());
		} finally {
			MIDletBridge.setMicroEmulator(phone);
			PanelRegistry.setMidlet(midlet);
		}
	}

	/** a tap on the title menu's i-th button, where the menu lays it */
	private static void tapButton(LoginMenu menu, int i) throws Exception {
		int[] bounds = ((int[][]) ScreenFixJobsTest.field(menu, "buttonBounds"))[i];
		JobBench.tap(menu, bounds[0] + bounds[2] / 2, bounds[1] + bounds[3] / 2).run();
	}

	/** an object of a class whose constructor starts the whole client, left unbuilt: the title menu uses only what its owner holds */
	private static Object unbuilt(Class type) throws Exception {
		Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		f.setAccessible(true);
		Object unsafe = f.get(null);
		return unsafe.getClass().getMethod("allocateInstance", new Class[] { Class.class }).invoke(unsafe, new Object[] { type });
	}

	@AfterClass
	public static void leaveTheWorld() throws Exception {
		JobBench.leaveTheWorld();
	}

	/** an item put after what is written, as PacketDecoder.readSpriteEntry reads it (id 0: none) */
	static WireServer.Out item(WireServer.Out out, int id, String name, int count) throws Exception {
		return out.i(id).i(0).s(0).str(name).b(24).i(0).b(0).s(0).s(0).s(0).i(0).b(0).i(0).i(0).b(0).b(0).b(0).i(count).i(0)
				.i(0).b(0).i(0);
	}
}
