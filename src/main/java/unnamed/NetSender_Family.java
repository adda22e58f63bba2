package unnamed;

/**
 * 发送请求（与 NetSender 同一套协议，见 NetSender）。
 */
public final class NetSender_Family {

	public static void sendListRequest(short start, byte page, byte count) {
		Navigator.send(14367, NetSender.concatBytes(new byte[][] { ByteCodec.shortToBytes(start), ByteCodec.byteToBytes(page), ByteCodec.byteToBytes(count) }));
	}

	public static void replyApply(int playerId, String name, byte answer) {
		Navigator.send(14369, NetSender.concatBytes(new byte[][] { ByteCodec.intToBytes(playerId), NetSender.text(name), ByteCodec.byteToBytes(answer) }));
	}

	public static void replyApply(byte answer) {
		Navigator.send(14440, ByteCodec.byteToBytes(answer));
	}

	public static void sendInvite(int playerId, String name) {
		NetSender.sendGuildInvite(playerId, name);
	}
}
