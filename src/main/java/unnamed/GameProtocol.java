package unnamed;

/**
 * 发送请求（与 NetSender 同一套协议，见 NetSender）。
 */
public final class GameProtocol {

	public static void requestFeedInfo(ObjectId target) {
		Navigator.send(11112, NetSender.id(target));
	}

	public static void sendFeed(ObjectId target) {
		Navigator.send(11114, NetSender.id(target));
	}
}
