// Stands in for one client link of the game server: the 6-byte handshake, then packets both ways on one socket.
package kingserver;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

final class Conn extends Thread {
	final Socket socket;
	private OutputStream out;
	Store.Account account;
	Store.Role role;
	int handshakePort;
	int sessionId;
	int vipWanted;     // the VIP level a 22021 offer stands for
	int lastCopy;      // the instance (副本) last looked at: the teleport offer 20484 leads there
	int lastMap;       // the map last looked at on the travel screen (15108): the teleport offer 20484 names it
	final long since = System.currentTimeMillis();

	Conn(Socket socket) {
		this.socket = socket;
		setDaemon(true);
	}

	public void run() {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			out = socket.getOutputStream();
			byte[] hs = new byte[6];
			in.readFully(hs);
			handshakePort = (hs[0] & 0xFF) << 8 | (hs[1] & 0xFF);
			sessionId = (hs[2] & 0xFF) | (hs[3] & 0xFF) << 8 | (hs[4] & 0xFF) << 16 | hs[5] << 24;
			Main.log("connect " + socket.getRemoteSocketAddress() + " handshake port=" + Integer.toHexString(handshakePort) + " session=" + sessionId);
			while (true) {
				Pkt p = Pkt.read(in);
				try {
					Main.handle(this, p);
				} catch (RuntimeException e) {
					Main.log("error on " + p + ": " + e);
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			Main.log("disconnect " + socket.getRemoteSocketAddress() + (role != null ? " role " + role.id : ""));
		} finally {
			synchronized (Store.class) {
				if (role != null && role.conn == this) {
					World.leave(role);
					role.conn = null;
					Combat.leaveBattle(role);
				}
			}
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	void send(Pkt p) {
		byte[] f = p.frame();
		try {
			synchronized (this) {
				out.write(f);
				out.flush();
			}
			if (Main.verbose)
				Main.log("  -> " + (p.type) + " st=" + p.status + " len=" + (f.length - 12));
		} catch (IOException e) {
			Main.log("send failed " + e);
		}
	}
}
