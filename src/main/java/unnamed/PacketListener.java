package unnamed;

/** Receives the server packets routed to a screen. */
public interface PacketListener {
	void onPacket(PacketReader packet);
}
