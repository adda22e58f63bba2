package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** The server end of the game's socket, on a free loopback port: reads the client's packets and writes replies in the wire format (12-byte little-endian header). */
final class WireServer {
	final ServerSocket socket;
	private Socket client;
	private DataInputStream in;
	private OutputStream out;
	byte[] handshake;

	WireServer() throws IOException {
		socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		socket.setSoTimeout(12000);
	}

	String url() {
		return "socket://127.0.0.1:" + socket.getLocalPort();
	}

	/** the next request of this number; pings (4352) met on the way are answered with 4353 */
	synchronized Req read(int msgType) throws IOException {
		if (client == null) {
			client = socket.accept();
			client.setSoTimeout(12000);
			in = new DataInputStream(client.getInputStream());
			out = client.getOutputStream();
			handshake = new byte[6];
			in.readFully(handshake);
		}
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			if (System.currentTimeMillis() > end) {
				throw new IOException("no request " + msgType);
			}
			byte[] h = new byte[12];
			in.readFully(h);
			Req r = new Req(h);
			r.header = h;
			r.data = new byte[(h[0] & 0xFF | (h[1] & 0xFF) << 8) - 12];
			in.readFully(r.data);
			if (r.msgType == 4352 && msgType != 4352) {
				send(4353, 0, new Out());
			} else if (r.msgType == (short) msgType) {
				return r;
			}
		}
	}

	synchronized void send(int msgType, int status, Out payload) throws IOException {
		byte[] p = payload.toByteArray();
		int n = 12 + p.length;
		out.write(new byte[] { (byte) n, (byte) (n >> 8), 2, 0, (byte) msgType, (byte) (msgType >> 8), 0, 0, 0, 0, 0, (byte) status });
		out.write(p);
		out.flush();
	}

	/** a request as it came over the wire; b/s/i/str read its payload in order */
	static final class Req {
		final short msgType;
		final int sequence;
		byte[] header;
		byte[] data;
		private int pos;

		Req(byte[] h) {
			msgType = (short) (h[4] & 0xFF | h[5] << 8);
			sequence = h[6] & 0xFF | (h[7] & 0xFF) << 8 | (h[8] & 0xFF) << 16 | h[9] << 24;
		}

		int b() {
			return data[pos++];
		}

		int s() {
			return (short) (b() & 0xFF | b() << 8);
		}

		int i() {
			return s() & 0xFFFF | s() << 16;
		}

		/** u16 length, UTF-8, then the pad byte 'E' */
		String str() throws IOException {
			int n = s();
			String v = new String(data, pos, n, "UTF-8");
			pos += n;
			if (b() != 0x45) {
				throw new IOException("no pad byte after \"" + v + "\"");
			}
			return v;
		}
	}

	/** a reply payload: little-endian numbers, strings with their length and pad byte */
	static final class Out extends ByteArrayOutputStream {
		Out b(int v) {
			write(v);
			return this;
		}

		Out s(int v) {
			return b(v).b(v >> 8);
		}

		Out i(int v) {
			return s(v).s(v >> 16);
		}

		Out str(String v) throws IOException {
			byte[] u = v.getBytes("UTF-8");
			s(u.length);
			write(u);
			return b(0x45);
		}
	}
}
