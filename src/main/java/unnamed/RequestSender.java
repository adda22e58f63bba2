package unnamed;

/**
 * 发送请求（与 NetSender 同一套协议，见 NetSender）。
 */
public final class RequestSender {

	public static void requestHoleInfo(ObjectId session, ObjectId itemId) {
		Navigator.send(22528, NetSender.concatBytes(new byte[][] { NetSender.id(session), NetSender.id(itemId) }));
	}

	public static void requestPunch(ObjectId session, ObjectId itemId) {
		Navigator.send(22530, NetSender.concatBytes(new byte[][] { NetSender.id(session), NetSender.id(itemId) }));
	}
}
