package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

/**
 * 接收线程：从套接字读取服务器数据包并排队，供 NetworkConnection.getMessages() 取出。
 * 包头 12 字节与发送相同：总长度、2、子类型、消息号、序号、标志、状态（小端）。
 */
public final class ReaderThread extends Thread {
	private NetworkConnection connection;
	public boolean stopped;
	private Vector messages = new Vector();

	public ReaderThread(NetworkConnection connection) {
		this.connection = connection;
	}

	/**
	 * 取出上次调用以来收到的全部数据包；没有时返回 null。
	 */
	public final PacketReader[] getMessages() {
		synchronized (this.messages) {
			if (this.messages.isEmpty())
				return null;
			PacketReader[] packets = new PacketReader[this.messages.size()];
			this.messages.copyInto(packets);
			this.messages.removeAllElements();
			return packets;
		}
	}

	public final void enqueue(PacketReader packet) {
		synchronized (this.messages) {
			this.messages.addElement(packet);
		}
	}

	public final void run() {
		byte[] header = new byte[12];
		while (!this.stopped) {
			try {
				DataInputStream input = this.connection.getInput();
				input.readFully(header);
				int length = (header[0] & 0xFF) | (header[1] & 0xFF) << 8;
				PacketReader packet = new PacketReader();
				packet.setSubType(header[3]);
				packet.setMsgType(ByteCodec.readShort(4, header));
				packet.setSequence(ByteCodec.readInt(6, header));
				packet.setFlags(header[10]);
				packet.setStatus(header[11]);
				packet.data = new byte[length > 12 ? length - 12 : 0];
				packet.setPayloadSize((short) packet.data.length);
				input.readFully(packet.data);
				packet.setPosition((short) 0);
				this.enqueue(packet);
				// 收到第一个包即表示连接建立，放行发送队列
				this.connection.close();
			} catch (Exception e) {
				if (!this.stopped) {
					e.printStackTrace();
					SceneController.getInstance().resume();
					this.connection.disconnect();
				}
				break;
			}
		}
	}
}
