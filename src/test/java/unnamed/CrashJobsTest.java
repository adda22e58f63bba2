package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evrabex.king.Control.GMIDlet;
import com.evrabex.king.Control.GameLoop;
import com.evrabex.king.Control.LoadingState;
import com.evrabex.king.Control.MapScene;

/** The jobs that stopped play (same-map reload, revive, role preview, chat, auction search, travel map, mall purchase). */
public class CrashJobsTest extends OnTheMap {

	static Object[] saved;
	static Display display;

	/** the game loop as far as the map scene's panels use it (the current game state, the form's input state, the phone's display):
	 * no thread, no login screen; put back after the class */
	@BeforeClass
	public static void loop() throws Exception {
		GMIDlet midlet = (GMIDlet) bare(GMIDlet.class);
		display = Display.getDisplay(org.microemu.MIDletBridge.getCurrentMIDlet());
		field(GMIDlet.class, "display").set(midlet, display);
		Constructor c = LoadingState.class.getDeclaredConstructor();
		c.setAccessible(true);
		Object[] ours = { bare(GameLoop.class), c.newInstance(), midlet };
		saved = new Object[3];
		for (int i = 0; i < 3; i++) {
			saved[i] = LOOP[i].get(null);
			LOOP[i].set(null, ours[i]);
		}
	}

	/** an object of that class made without its constructor */
	static Object bare(Class type) throws Exception {
		Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		theUnsafe.setAccessible(true);
		Object unsafe = theUnsafe.get(null);
		return unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type);
	}

	@AfterClass
	public static void putBack() throws Exception {
		for (int i = 0; i < 3; i++) {
			LOOP[i].set(null, saved[i]);
		}
	}

	static final Field[] LOOP = { field(SceneController.class, "instance"), field(GameLoop.class, "currentState2"), field(GameLoop.class, "game") };

	static Field field(Class owner, String name) {
		try {
			Field f = owner.getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** the scene put in a state and its panel opened, as MapScene.commitState does */
	static void enter(int state) {
		scene.currentState = state;
		scene.openStatePanel();
	}

	/** re-entering a map (回城复活, 前往 or 传送 to the map the hero stands on): the loading steps leave the hero as sprite 0, where
	 * GameControl's key handling takes it (and a second reload does the same) */
	@Test
	public void reloadingTheMapKeepsTheHeroFirst() throws Exception {
		SpriteManager sprites = GameLoop.getContext();
		GameContext hero = GameContext.getInstance();
		MapCell cell = new MapCell();
		ShortPoint at = new ShortPoint();
		at.setOffsetX((short) 5);
		at.setOffsetY((short) 6);
		cell.setPoint(at);
		hero.setCell(cell);
		LoadingState loading = (LoadingState) LOOP[1].get(null);
		Field step = field(LoadingState.class, "loadStep");
		for (int reload = 0; reload < 2; reload++) {
			sprites.initMap();
			step.setByte(loading, (byte) 8);
			loading.tick(); // 初始化场景1
			loading.tick();
			loading.tick(); // 初始化场景2: the map's units and the events held meanwhile
			assertTrue(sprites.getSprite(0) instanceof GameContext);
			assertEquals(88, hero.posX);
		}
	}

	/** 原地复活: once the revive view sends the choice and the scene is back on the map, keys reach the map again (the left soft key
	 * opens the menu) */
	@Test
	public void afterReviveKeysReachTheMap() throws Exception {
		enter(57);
		JobBench.request(-26365, new JobBench.Job() {
			public void run() throws Exception {
				// the revive view's own dialog: 原地复活 confirmed
				((DialogCallback) field(MapScene.class, "subScene").get(scene)).onResult(true, false, (byte) 0);
			}
		});
		enter(scene.stateValue);
		MapScene.hideMessage();
		scene.onKey(-21);
		assertEquals(1, scene.stateValue);
		enter(0);
	}

	/** the role list and role preview play actions 44 and 48 in every direction (LoginScreen2.applyAction): the body sprite holds them */
	@Test
	public void rolePreviewPlaysItsCastActionsInEveryDirection() {
		Card mage = new Card(new ObjectId(new byte[] { 1, 0, 0, 0, 0, 0, 0, 3 }));
		for (byte dir = 0; dir < 4; dir++) {
			mage.direction = dir;
			mage.onTurn((byte) 44);
			mage.onTurn((byte) 48);
			assertEquals(48 + dir, mage.facingState);
			assertTrue(mage.frameLimit >= 0);
		}
	}

	/** chat (key 3 on the chat panel): the input form opens over the chat state with what the scene keeps of the screen it covers */
	@Test
	public void chatInputOpensOverTheChatPanel() throws Exception {
		enter(39);
		ChatScreen.getInstance().selectChannel(0);
		assertEquals("输入消息", GameLoop.getMenu().get(0).getLabel());
		Thread.sleep(300); // CommandForm shows the form on the phone's display
		enter(0);
	}

	/** the auction house's search options (16397): the search panel offers the first entry of each kind and quality tree */
	@Test
	public void auctionSearchPanelOffersTheOptionTrees() throws Exception {
		AuctionPage page = new AuctionPage(scene, new ObjectId(new byte[] { 7, 0, 0, 0, 0, 0, 0, 0 }), (byte) 21);
		WireServer.Out options = new WireServer.Out().b(0).b(1).b(12).s(5).b(1).b(0).str("全部").b(1).b(0).str("全部");
		options.b(2).b(0).str("全部").b(1).b(0).str("全部").b(2).str("装备").b(2).b(0).str("全部").b(1).str("武器");
		options.b(1).b(0).str("全部").b(1).b(0).str("全部");
		page.onPacket(JobBench.reply(16397, 0, options));
		assertEquals("装备", page.auctionData.tileNames[0][1]);
		assertEquals("武器", page.auctionData.frameNames[0][1][1]);
	}

	/** travel (menu state 40): the region map is painted, which places its nodes and the cursor, then asks for the region (15110)
	 * and the map the cursor is on (15108) */
	@Test
	public void travelMapPlacesItsNodesAndAsksForTheRegion() throws Exception {
		final TravelScreen travel = new TravelScreen();
		final Graphics g = Image.createImage(480, 320).getGraphics();
		travel.paint(g);
		java.util.Vector sent = JobBench.sent(new JobBench.Job() {
			public void run() {
				travel.paint(g);
			}
		});
		assertEquals(2, sent.size());
		assertEquals(15110, ((PacketReader) sent.elementAt(0)).getMsgType());
		assertEquals(15108, ((PacketReader) sent.elementAt(1)).getMsgType());
	}

	/** the mall (state 11): the areas (19969) ask for the first shelf; its goods (19971) and the area's shelf (19971) build the panels,
	 * then 购买 on the chosen goods asks for it (19972) */
	@Test
	public void mallShelfBuildsItsPanelsAndBuys() throws Exception {
		MapScreen4 mall = new MapScreen4();
		mall.onPacket(JobBench.reply(19969, 0, new WireServer.Out().s(1).s(1).str("商城").str("").str("道具").s(1).s(2).str("道具").str("")
				.str("水晶币购买")));
		WireServer.Out goods = new WireServer.Out().s(1).str("道具").s(1);
		goods.s(3).str("回城卷轴").b(1).str("").b(0).i(6).i(0).b(0).b(0).s(0).b(1).s(0).s(0);
		mall.onPacket(JobBench.reply(19971, 0, goods));
		goods = new WireServer.Out().s(2).str("道具").s(1);
		goods.s(3).str("回城卷轴").b(1).str("").b(0).i(6).i(0).b(0).b(0).s(0).b(1).s(0).s(0);
		mall.onPacket(JobBench.reply(19971, 0, goods));
		mall.paint(Image.createImage(480, 320).getGraphics());
		JobBench.tap(mall, 300, 79).run(); // the goods on the area's shelf
		PacketReader buy = JobBench.request(19972, JobBench.tap(mall, 44, 289)); // 购买
		assertEquals(3, buy.readShort());
	}
}
