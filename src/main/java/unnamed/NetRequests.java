package unnamed;

/**
 * 发送请求（与 NetSender 同一套协议，见 NetSender）。
 */
public final class NetRequests {

	public static void requestVipInfo() {
		Navigator.send(22016, null);
	}

	public static void requestVipList() {
		NetSender.requestRecommendations();
	}

	public static void requestKillMode(byte mode) {
		Navigator.send(15872, ByteCodec.byteToBytes(mode));
	}

	public static void requestRankInfo() {
		Navigator.send(13584, null);
	}
}
