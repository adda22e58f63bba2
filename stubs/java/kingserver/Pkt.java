// Stands in for the game server's packet codec: the client's 12-byte little-endian header and payload primitives, both ways.
package kingserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** One packet: header fields, and the payload being read (a request) or written (a reply or push). */
final class Pkt {
	short type;
	byte status;
	int seq;
	byte sub;
	byte flags;
	byte[] data = new byte[0];
	int pos;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	static Pkt of(int type) {
		return of(type, 0);
	}

	static Pkt of(int type, int status) {
		Pkt p = new Pkt();
		p.type = (short) type;
		p.status = (byte) status;
		return p;
	}

	// ---- writing (little-endian, as ByteCodec) ----
	Pkt b(int v) {
		out.write(v);
		return this;
	}

	Pkt s(int v) {
		out.write(v);
		out.write(v >> 8);
		return this;
	}

	Pkt i(int v) {
		out.write(v);
		out.write(v >> 8);
		out.write(v >> 16);
		out.write(v >> 24);
		return this;
	}

	/** u16 LE byte length + UTF-8 + one pad byte (the client skips len + 3). */
	Pkt str(String v) {
		byte[] u = (v == null ? "" : v).getBytes(StandardCharsets.UTF_8);
		s(u.length);
		out.write(u, 0, u.length);
		out.write(0x45);
		return this;
	}

	/** an 8-byte object id (ObjectId): null is 8 zero bytes. */
	Pkt id(byte[] v) {
		out.write(v == null ? new byte[8] : v, 0, 8);
		return this;
	}

	/** MapCell: short x, short y, byte dir. */
	Pkt cell(int x, int y, int dir) {
		return s(x).s(y).b(dir);
	}

	Pkt raw(byte[] v) {
		out.write(v, 0, v.length);
		return this;
	}

	int size() {
		return out.size();
	}

	byte[] frame() {
		byte[] body = out.toByteArray();
		int len = body.length + 12;
		byte[] f = new byte[len];
		f[0] = (byte) len;
		f[1] = (byte) (len >> 8);
		f[2] = 2;
		f[3] = sub;
		f[4] = (byte) type;
		f[5] = (byte) (type >> 8);
		f[6] = (byte) seq;
		f[7] = (byte) (seq >> 8);
		f[8] = (byte) (seq >> 16);
		f[9] = (byte) (seq >> 24);
		f[10] = flags;
		f[11] = status;
		System.arraycopy(body, 0, f, 12, body.length);
		return f;
	}

	// ---- reading a request ----
	static Pkt read(DataInputStream in) throws IOException {
		byte[] h = new byte[12];
		in.readFully(h);
		int len = (h[0] & 0xFF) | (h[1] & 0xFF) << 8;
		Pkt p = new Pkt();
		p.sub = h[3];
		p.type = (short) ((h[4] & 0xFF) | h[5] << 8);
		p.seq = (h[6] & 0xFF) | (h[7] & 0xFF) << 8 | (h[8] & 0xFF) << 16 | h[9] << 24;
		p.flags = h[10];
		p.status = h[11];
		p.data = new byte[len > 12 ? len - 12 : 0];
		in.readFully(p.data);
		return p;
	}

	boolean more() {
		return pos < data.length;
	}

	int rb() {
		return pos < data.length ? data[pos++] : 0;
	}

	int rs() {
		int lo = rb() & 0xFF;
		return (short) (lo | rb() << 8);
	}

	int ri() {
		int v = rs() & 0xFFFF;
		return v | rs() << 16;
	}

	String rstr() {
		int n = rs() & 0xFFFF;
		if (pos + n > data.length)
			n = Math.max(0, data.length - pos);
		String v = new String(data, pos, n, StandardCharsets.UTF_8).trim();
		pos += n + 1;
		return v;
	}

	byte[] rid() {
		byte[] v = new byte[8];
		for (int k = 0; k < 8; k++)
			v[k] = (byte) rb();
		return v;
	}

	public String toString() {
		return "#" + type + " st=" + status + " seq=" + seq + " len=" + data.length;
	}
}
