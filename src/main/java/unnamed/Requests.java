package unnamed;

/**
 * 发送请求（与 NetSender 同一套协议，见 NetSender）。
 */
public final class Requests {

	public static void requestMapJump(int mapId, int x, int y) {
		Navigator.send(-28668, NetSender.concatBytes(new byte[][] { ByteCodec.intToBytes(mapId), ByteCodec.intToBytes(x), ByteCodec.intToBytes(y) }));
	}

	public static void sendMove(MapCell cell, byte action, byte flag) {
		Navigator.send(-28416, NetSender.concatBytes(new byte[][] { PacketDecoder.serializeSignature(cell), ByteCodec.byteToBytes(action), ByteCodec.byteToBytes(flag) }));
	}

	public static void sendTransportRoute(MapCell cell) {
		Navigator.send(24578, PacketDecoder.serializeSignature(cell));
	}

	public static void sendWalkRoute(MapCell cell) {
		Navigator.send(-27904, PacketDecoder.serializeSignature(cell));
	}

	public static void requestBagSync() {
		Navigator.requestBagSync();
	}

	public static void sendOpen(ObjectId session) {
		Navigator.send(10496, NetSender.id(session));
	}

	public static void sendUseItem(ObjectId session, ObjectId itemId) {
		Navigator.send(11022, NetSender.concatBytes(new byte[][] { NetSender.id(session), NetSender.id(itemId) }));
	}

	public static void sendRaw(ObjectId session) {
		Navigator.requestItemInfo(session);
	}

	public static void sendDiscard(ObjectId session, byte page, byte slot, ObjectId itemId, int amount) {
		Navigator.send(10502, NetSender.concatBytes(new byte[][] { NetSender.id(session), ByteCodec.byteToBytes(page), ByteCodec.byteToBytes(slot), NetSender.id(itemId), ByteCodec.intToBytes(amount) }));
	}

	public static void sendStorageAction(byte page, byte slot, ObjectId itemId, int amount) {
		Navigator.discardItem(page, slot, itemId, amount);
	}

	public static void sendDeposit(ObjectId session, byte page, byte slot, ObjectId itemId, int amount) {
		Navigator.send(10498, NetSender.concatBytes(new byte[][] { NetSender.id(session), ByteCodec.byteToBytes(page), ByteCodec.byteToBytes(slot), NetSender.id(itemId), ByteCodec.intToBytes(amount) }));
	}

	public static void sendWithdraw(ObjectId session, byte page, byte slot, ObjectId itemId, int amount) {
		Navigator.send(10500, NetSender.concatBytes(new byte[][] { NetSender.id(session), ByteCodec.byteToBytes(page), ByteCodec.byteToBytes(slot), NetSender.id(itemId), ByteCodec.intToBytes(amount) }));
	}

	public static void sendCompare(ObjectId itemId) {
		Navigator.compareItem(itemId);
	}

	public static void sendCompareWarehouse(ObjectId session, ObjectId itemId) {
		Navigator.compareItem(itemId);
	}

	public static void sendDetail(ObjectId itemId) {
		Navigator.showItemDetail(itemId);
	}

	public static void sendDetailWarehouse(ObjectId session, ObjectId itemId) {
		Navigator.send(11024, NetSender.concatBytes(new byte[][] { NetSender.id(session), NetSender.id(itemId) }));
	}

	public static void sendRefresh(ObjectId session) {
		Navigator.send(10504, NetSender.id(session));
	}

	public static void sendTidy() {
		Navigator.sortBag();
	}

	public static void sendMoney(ObjectId session, byte type, int amount) {
		Navigator.send(10509, NetSender.concatBytes(new byte[][] { NetSender.id(session), ByteCodec.byteToBytes(type), ByteCodec.intToBytes(amount) }));
	}
}
