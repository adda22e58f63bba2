package unnamed;

/**
 * 设置同步包：保存同步范围/敌对/友善/队友的同步方案（流量方案），
 * 游戏设置（SettingFlags）与之一起在有改动时发给服务器（11520），回复 11521 读回。
 */
public final class ShopPacket {
	/** 当前流量方案：0 最高、1 高、2 标准、3 低、4 自定义 */
	public static byte flowIndex = 2;

	/** 各流量方案下四个选项的取值：[选项][方案] */
	public static byte[][] flowTable = new byte[][] { { 0, 1, 0, 2 }, { 0, 0, 0, 1 }, { 0, 0, 1, 2 }, { 0, 0, 0, 0 } };

	private static byte rangeChoice;
	private static byte enemyChoice;
	private static byte friendChoice = 1;
	private static byte teamChoice;

	private static byte[] sent;

	public static byte getRangeChoice() {
		return rangeChoice;
	}

	public static void setRangeChoice(byte choice) {
		rangeChoice = choice;
	}

	public static byte getEnemyChoice() {
		return enemyChoice;
	}

	public static void setEnemyChoice(byte choice) {
		enemyChoice = choice;
	}

	public static byte getFriendChoice() {
		return friendChoice;
	}

	public static void setFriendChoice(byte choice) {
		friendChoice = choice;
	}

	public static byte getTeamChoice() {
		return teamChoice;
	}

	public static void setTeamChoice(byte choice) {
		teamChoice = choice;
	}

	/**
	 * 选用一个预设流量方案（4 为自定义，保留当前各项）。
	 */
	public static void applyFlowPlan(byte plan) {
		flowIndex = plan;
		if (plan < 4) {
			rangeChoice = flowTable[0][plan];
			enemyChoice = flowTable[1][plan];
			friendChoice = flowTable[2][plan];
			teamChoice = flowTable[3][plan];
		}
	}

	private static byte[] toBytes() {
		return new byte[] { SettingFlags.getMode(), SettingFlags.getRank(), SettingFlags.getVip(), SettingFlags.getGold(),
				SettingFlags.getStep(), SettingFlags.getCamp(), SettingFlags.getStyle(), SettingFlags.getTier(),
				SettingFlags.getZone(), SettingFlags.getStage(), rangeChoice, enemyChoice, friendChoice, teamChoice, flowIndex };
	}

	/**
	 * 设置与上次发送的不同时，发出设置同步请求。
	 */
	public static void reset() {
		byte[] data = toBytes();
		if (sent != null && UiHelper.arraysEqual(sent, data)) {
			return;
		}
		sent = data;
		Navigator.send(11520, data);
	}

	/**
	 * 读回服务器保存的设置（顺序同 reset 发送的 15 字节）。
	 */
	public static void read(PacketReader packet) {
		if (packet.data == null || packet.data.length < 15) {
			return;
		}
		SettingFlags.setMode(packet.readByte());
		SettingFlags.setRank(packet.readByte());
		SettingFlags.setVip(packet.readByte());
		SettingFlags.setGold(packet.readByte());
		SettingFlags.setStep(packet.readByte());
		SettingFlags.setCamp(packet.readByte());
		SettingFlags.setStyle(packet.readByte());
		SettingFlags.setTier(packet.readByte());
		SettingFlags.setZone(packet.readByte());
		SettingFlags.setStage(packet.readByte());
		rangeChoice = packet.readByte();
		enemyChoice = packet.readByte();
		friendChoice = packet.readByte();
		teamChoice = packet.readByte();
		flowIndex = packet.readByte();
		sent = toBytes();
	}
}
