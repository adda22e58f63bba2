/*
 * Manages one TCP session for the game. connect stores the target and starts a thread on run,
 * which opens the socket and creates a ReaderThread and a NetworkThread that share this object's
 * streams. It then sends a handshake of two port bytes, optionally followed by the encoded session
 * id. State reaches the ValueListener as code 0 on close, 1 on timeout and 2 on failure, and
 * GameFlags.paused ties close, disconnect and the failure path together. checkTimeout must be
 * polled by the caller; disconnect tears everything down so a later run starts fresh threads.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * TCP通信线程的封装。
 */
public final class NetworkConnection implements Runnable {
	/**
	 * 套接字连接对象。
	 */
	private SocketConnection socket;

	/**
	 * 接收字节输入流。
	 */
	private DataInputStream input;

	/**
	 * 发送字节输出流。
	 */
	private DataOutputStream output;

	/**
	 * 服务器地址字符串；带后缀时末四位为十六进制值。
	 */
	private String url = "";

	/**
	 * 连接地址末尾是否带四位十六进制后缀。
	 */
	private boolean hasPortSuffix;

	/**
	 * 握手时发送的会话编号。
	 */
	private int sessionId;

	/**
	 * 连接状态回调。
	 */
	private ValueListener listener;

	/**
	 * 连接是否处于活动状态。
	 */
	boolean running;

	/**
	 * 发送线程。
	 */
	private NetworkThread writer;

	/**
	 * 接收线程。
	 */
	public ReaderThread reader;

	/**
	 * 握手时是否附带会话编号。
	 */
	private boolean sendHeader = true;

	/**
	 * 连接失败时是否跳过场景恢复。
	 */
	private boolean silent;

	/**
	 * run 方法的重入计数。
	 */
	private byte depth = 0;

	/**
	 * 开始连接时的计时值，用于超时判断。
	 */
	private int startTime;

	public final PacketReader[] getMessages() {
		// Messages come from the receiving thread, so before the first successful run or after
		// disconnect this returns null.
		if (this.reader != null)
			return this.reader.getMessages();
		return null;
	}

	public final String getUrl() {
		return url;
	}

	/**
	 * 结束连接状态；若连接处于活动状态则通知监听器并设置 paused 标志。
	 */
	public final void close() {
		// Only an active connection reports code 0 and sets paused, and paused then keeps run's
		// failure path and checkTimeout from reporting.
		if (this.running) {
			this.listener.onValue((byte) 0);
			GameFlags.paused = true;
		}
		this.running = false;
	}

	/**
	 * 保存连接参数并启动连接线程。
	 */
	public final void connect(ValueListener s, String serverUrl,
			boolean silent, boolean hasPortSuffix, int sessionId) {
		this.url = serverUrl;
		this.silent = silent;
		this.hasPortSuffix = hasPortSuffix;
		this.sessionId = sessionId;
		this.listener = s;
		this.running = true;
		// checkTimeout measures against this value and fires once more than 200 ticks have passed.
		this.startTime = TextUtil.ticks;
		Thread thread;
		(thread = new Thread(this)).start();
	}

	/**
	 * 返回引擎输出流对象。
	 */
	public final DataOutputStream getOutput() {
		return this.output;
	}

	/**
	 * 返回引擎输入流对象。
	 */
	public final DataInputStream getInput() {
		return this.input;
	}

	/**
	 * 清除 soundOn 标志。
	 */
	public static void resetState() {
		GameFlags.soundOn = false;
	}

	/**
	 * 建立套接字连接，启动收发线程并发送握手数据；失败时断开并通知监听器。
	 */
	public final void run() {
		// depth counts nested or concurrent run calls; only the outermost one handles a failure.
		++this.depth;
		try {
			GameFlags.soundOn = true;

			this.input = null;
			this.output = null;
			// With a suffix, the last four characters are stripped before opening, so they never
			// reach Connector; mode 3 is Connector.READ_WRITE, the same as the other branch.
			if (this.hasPortSuffix)
				this.socket = (SocketConnection) Connector.open(this.url
						.substring(0, this.url.length() - 4), 3, true);
			else
				this.socket = (SocketConnection) Connector.open(this.url,
						Connector.READ_WRITE, true);
			this.socket.setSocketOption((byte) 0, 10);
			this.socket.setSocketOption((byte) 1, 5);
			this.socket.getSocketOption((byte) 0);
			this.input = this.socket.openDataInputStream();
			this.output = this.socket.openDataOutputStream();
			// Threads are created only when absent, so a repeated run reuses them; disconnect
			// clears them to force new ones.
			if (this.reader == null) {
				this.reader = new ReaderThread(this);
				this.reader.start();
			}
			// The handshake goes out only when the writer is newly created, which means once per
			// set of threads.
			if (this.writer == null) {
				this.writer = new NetworkThread(this);
				this.writer.start();

				if (this.hasPortSuffix) {
					// 地址末四位按十六进制解析为两个字节
					String portHex = this.url.substring(this.url.length() - 4);
					// Example: suffix 1F90 parses to 8080, giving bytes 0x1F then 0x90, high byte
					// first. A suffix that is not hex throws NumberFormatException, which lands in
					// the catch below.
					int portValue = Integer.parseInt(portHex, 16);
					int uid = this.sessionId;
					byte[] portBytes = new byte[2];
					portBytes[1] = (byte) portValue;
					portBytes[0] = (byte) (portValue >> 8);
					if (this.sendHeader) {
						byte[] uidBytes = ByteCodec.intToBytes(uid);
						byte[] combined = new byte[portBytes.length
								+ uidBytes.length];
						System.arraycopy(portBytes, 0, combined, 0,
								portBytes.length);
						System.arraycopy(uidBytes, 0, combined,
								portBytes.length, uidBytes.length);
						NetworkThread.writeBytes(combined);
					} else {
						NetworkThread.writeBytes(portBytes);
					}

				} else if (this.sendHeader) {
					// Without a suffix, the two port bytes stay zero.
					byte[] portBytes = new byte[2];
					byte[] uidBytes = ByteCodec.intToBytes(this.sessionId);
					byte[] combined = new byte[portBytes.length
							+ uidBytes.length];
					System.arraycopy(portBytes, 0, combined, 0, portBytes.length);
					System.arraycopy(uidBytes, 0, combined, portBytes.length,
							uidBytes.length);
					NetworkThread.writeBytes(combined);
				} else {
					byte[] portBytes = new byte[2];
					NetworkThread.writeBytes(portBytes);
				}
				this.writer.sendPing();
			}
		} catch (Exception e) {
			// Only the outermost run reports a failure, and only while close has not set paused;
			// it then resumes the scene unless silent, tears down and sends listener code 2.
			if (this.depth <= 1 && !GameFlags.paused) {
				e.printStackTrace();
				if (!this.silent)
					SceneController.getInstance().resume();

				this.disconnect();
				if (this.listener != null)
					this.listener.onValue((byte) 2);
			}
		}
		--this.depth;
	}

	/**
	 * 停止收发线程并关闭流和连接。
	 */
	public final void disconnect() {
		try {
			// Clearing paused lets failure and timeout reports fire again for the next connection.
			GameFlags.paused = false;
			if (this.reader != null)
				this.reader.stopped = true;
			if (this.writer != null)
				this.writer.stopped = true;
			if (this.input != null)
				this.input.close();
			if (this.output != null)
				this.output.close();
			if (this.socket != null)
				this.socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// References are cleared even if a close throws, so the next run builds new threads
			// and resends the handshake.
			this.input = null;
			this.output = null;
			this.socket = null;
			this.reader = null;
			this.writer = null;
		}
	}

	/**
	 * 连接超时后通知监听器。
	 */
	public final void checkTimeout() {
		// Example: with startTime 1000 this fires at ticks 1201 but not at 1200, and again on
		// every later poll while not paused.
		if (!GameFlags.paused && (TextUtil.ticks - this.startTime > 200))
			this.listener.onValue((byte) 1);
	}

	public final boolean isRunning() {
		return this.running;
	}
}
