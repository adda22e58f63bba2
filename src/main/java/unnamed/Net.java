package unnamed;

/**
 * 发送请求（与 NetSender 同一套协议，见 NetSender）。
 */
public final class Net {

	public static void login(byte type, String account, int altId, String password, int clientType, int clientVersion, int protocolVersion, String platform, short version, short channelId) {
		Navigator.send(4098, NetSender.concatBytes(new byte[][] { ByteCodec.byteToBytes(type), NetSender.text(account), ByteCodec.intToBytes(altId), NetSender.text(password), ByteCodec.intToBytes(clientType), ByteCodec.intToBytes(clientVersion), ByteCodec.intToBytes(protocolVersion), NetSender.text(platform), ByteCodec.shortToBytes(version), ByteCodec.shortToBytes(channelId) }));
	}

	public static void loginRemote(byte type, String account, int altId, String password, int clientType, int clientVersion, int protocolVersion, String platform, short version, short channelId) {
		Navigator.send(4146, NetSender.concatBytes(new byte[][] { ByteCodec.byteToBytes(type), NetSender.text(account), ByteCodec.intToBytes(altId), NetSender.text(password), ByteCodec.intToBytes(clientType), ByteCodec.intToBytes(clientVersion), ByteCodec.intToBytes(protocolVersion), NetSender.text(platform), ByteCodec.shortToBytes(version), ByteCodec.shortToBytes(channelId) }));
	}

	public static void register(String name, String password, short version, short channelId) {
		Navigator.send(4100, NetSender.concatBytes(new byte[][] { NetSender.text(name), NetSender.text(password), ByteCodec.shortToBytes(version), ByteCodec.shortToBytes(channelId) }));
	}

	public static void requestServer(String account, int areaId, int serverId) {
		Navigator.send(4102, NetSender.concatBytes(new byte[][] { NetSender.text(account), ByteCodec.intToBytes(areaId), ByteCodec.intToBytes(serverId) }));
	}

	public static void verify(String account, String sessionToken) {
		Navigator.send(8206, NetSender.concatBytes(new byte[][] { NetSender.text(account), NetSender.text(sessionToken) }));
	}

	public static void requestUpdate(int version, byte clientType) {
		Navigator.send(4370, NetSender.concatBytes(new byte[][] { ByteCodec.intToBytes(version), ByteCodec.byteToBytes(clientType) }));
	}

	public static void requestRoles(String account, int serverId) {
		Navigator.send(8194, NetSender.concatBytes(new byte[][] { NetSender.text(account), ByteCodec.intToBytes(serverId) }));
	}

	public static void sendHeartbeat() {
		Navigator.send(4352, null);
	}

	public static void requestWorldInfo() {
		Navigator.send(11776, null);
	}

	public static void requestSkills() {
		NetSender.requestSkillTree();
	}

	public static void requestQuests() {
		Navigator.send(9992, null);
	}

	public static void requestBag() {
		Navigator.requestBagSync();
	}

	public static void enterGame(String account, String sessionToken, int serverId) {
		NetSender.sendLogin(account, sessionToken, serverId);
	}

	public static void sendLogout(String account) {
		NetSender.logout(account);
	}
}
