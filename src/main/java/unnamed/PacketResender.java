/*
 * A lazily created singleton that replays a stored packet for a message type by queuing a fresh
 * copy onto the connection's reader, so it is processed like a received packet.
 */
package unnamed;

import java.util.Hashtable;

public final class PacketResender {
    private Hashtable packets = new Hashtable();
    private static PacketResender instance;

    public static PacketResender getInstance() {
        if (instance == null) {
            instance = new PacketResender();
        }

        return instance;
    }

    public final boolean resend(PacketReader r) {
        if (this.packets == null) {
            return false;
        } else {
            Object po;
            // Keys are the message type as lowercase hex; for example, type 255 is looked up as
            // "ff".
            if ((po = this.packets.get(Integer.toHexString(r.getMsgType()))) != null) {
                PacketReader sr = (PacketReader)po;
                PacketReader br = new PacketReader();
                br.setPayloadSize(sr.getPayloadSize());
                br.setSubType(sr.getSubType());
                br.setMsgType(sr.getMsgType());
                br.setStatus(sr.getStatus());
                br.setSequence(sr.getSequence());
                br.setFlags(sr.getFlags());
                // The copy shares the stored data array and is rewound to position 0, so it reads
                // from the start.
                br.data = sr.data;
                br.setPosition((short)0);
                ConnectionManager.getInstance().net.reader.enqueue(br);
                return true;
            } else {
                return false;
            }
        }
    }
}
