package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.GameControl;
import com.evrabex.king.Control.GameLoop;
import com.evrabex.king.Control.MapScene;

/** The map scene the in-game screens report to (built over an empty 32x24 field unless the whole client already made one), the replies
 * those screens read (as ReaderThread fills them) and the requests they queue for NetworkThread (held while a test looks at them). */
final class JobBench {
	private static boolean ours;

	static synchronized MapScene scene() {
		Phone.on();
		if (ActionController.mapScene == null) {
			// the phone's full screen, as MainCanvas measures it
			Canvas canvas = new Canvas() {
				protected void paint(Graphics g) {
				}
			};
			canvas.setFullScreenMode(true);
			GameConfig.screenWidth = (short) canvas.getWidth();
			GameConfig.screenHeight = (short) canvas.getHeight();
			Camera field = new Camera();
			field.width = 32;
			field.height = 24;
			Camera.tiles = new short[24][32];
			GameLoop.getContext().map = field;
			if (BubbleHints.getInstance().getTiles() == null) {
				BubbleHints.getInstance().setTiles(new ShortPoint[0][]);
			}
			ActionController.getMapScene();
			ours = true;
		}
		return ActionController.mapScene;
	}

	/** leaves no scene of ours behind for a whole client started later in this JVM */
	static synchronized void release() {
		if (ours) {
			ActionController.mapScene = null;
			GameLoop.getContext().map = null;
			ours = false;
		}
	}

	/** a reply as ReaderThread hands it on: number, status, payload read from 0 */
	static PacketReader reply(int msgType, int status, WireServer.Out payload) {
		PacketReader in = new PacketReader();
		in.setMsgType((short) msgType);
		in.setStatus((byte) status);
		in.data = payload.toByteArray();
		in.setPayloadSize((short) in.data.length);
		return in;
	}

	/** the requests queued while the job runs (the send thread, if one runs, waits for them) */
	static Vector sent(Job job) throws Exception {
		Vector queue = NetworkThread.pendingMessages;
		synchronized (queue) {
			queue.removeAllElements();
			job.run();
			Vector out = new Vector();
			for (int i = 0; i < queue.size(); i++) {
				out.addElement(queue.elementAt(i));
			}
			queue.removeAllElements();
			return out;
		}
	}

	/** the one request the job sends, checked to be of this number */
	static PacketReader request(int msgType, Job job) throws Exception {
		Vector out = sent(job);
		if (out.size() != 1 || ((PacketReader) out.elementAt(0)).getMsgType() != (short) msgType) {
			StringBuffer got = new StringBuffer();
			for (int i = 0; i < out.size(); i++) {
				got.append(' ').append(((PacketReader) out.elementAt(i)).getMsgType());
			}
			throw new AssertionError("expected one " + msgType + ", sent:" + got);
		}
		PacketReader r = (PacketReader) out.elementAt(0);
		r.setPosition((short) 0);
		return r;
	}

	/** a finger put down and lifted at one point of the phone's canvas: the press frame, then the release frame, as MainCanvas reports them */
	static Job tap(final StateBehavior screen, final int x, final int y) {
		return new Job() {
			public void run() {
				PointerState p = new PointerState();
				p.startPos[0] = p.currentPos[0] = p.holdPos[0] = (short) x;
				p.startPos[1] = p.currentPos[1] = p.holdPos[1] = (short) y;
				p.pressed = true;
				screen.onPointer(p);
				p.pressed = false;
				p.tapped = true;
				screen.onPointer(p);
			}
		};
	}

	/** the world's handler as GameLoop makes it on entering the world (state 1) */
	static GameControl control() throws Exception {
		if (GameLoop.getCurrentState() == null) {
			Constructor made = GameControl.class.getDeclaredConstructor();
			made.setAccessible(true);
			world().set(null, made.newInstance());
		}
		return (GameControl) GameLoop.getCurrentState();
	}

	/** leaves no world handler of control()'s behind */
	static void leaveTheWorld() throws Exception {
		world().set(null, null);
	}

	private static Field world() throws Exception {
		Field state = GameLoop.class.getDeclaredField("currentState2");
		state.setAccessible(true);
		return state;
	}

	/** a canvas of the phone's screen to draw on */
	static Graphics screen() {
		return Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight).getGraphics();
	}

	/** what the message box over the map says */
	static String message() {
		return MapScene.getClockText();
	}

	interface Job {
		void run() throws Exception;
	}
}
