package unnamed;

/**
 * 发送请求（与 NetSender 同一套协议）；send 组包排队，其余方法按回复号 - 1 发送各自的请求。
 */
public final class Navigator {

	public static void send(int msgType, byte[] payload) {
		send(msgType, payload, 0);
	}

	public static void send(int msgType, byte[] payload, int sequence) {
		PacketReader packet = new PacketReader();
		packet.setSequence(sequence);
		packet.setMsgType((short) msgType);
		packet.data = payload;
		packet.setPayloadSize((short) (payload == null ? 0 : payload.length));
		NetworkThread.enqueue(packet);
	}

	public static byte[] concat(byte[][] parts) {
		return NetSender.concatBytes(parts);
	}

	public static void requestItemLinkWithoutId() {
		send(-27586, null);
	}

	public static void requestStats() {
		send(13568, null);
	}

	public static void replyLootRoll(ObjectId itemId, byte choice) {
		send(16900, NetSender.concatBytes(new byte[][] { NetSender.id(itemId), ByteCodec.byteToBytes(choice) }));
	}

	public static void openPortal() {
		send(-28668, null);
	}

	/** Uses an interaction option (3003/3004: talk to, open) on the target once in its range; the reply 18691 (GameControl) says why not. */
	public static void navigateTo(ObjectId target, short mapId) {
		send(18690, NetSender.concatBytes(new byte[][] { NetSender.id(target), ByteCodec.shortToBytes(mapId) }));
	}

	public static void navigateTo(int placeId) {
		send(14464, ByteCodec.intToBytes(placeId));
	}

	public static void showMapInfo(ObjectId target) {
		send(-28662, NetSender.id(target));
	}

	public static void useSkill(ObjectId target, int skillId) {
		send(-28414, NetSender.concatBytes(new byte[][] { NetSender.id(target), ByteCodec.intToBytes(skillId) }));
	}

	public static void useSlot(byte slot) {
		send(13314, ByteCodec.byteToBytes(slot));
	}

	public static void cancel() {
		send(24576, null);
	}

	public static void report(ObjectId actorId, byte state) {
		send(-28402, NetSender.concatBytes(new byte[][] { NetSender.id(actorId), ByteCodec.byteToBytes(state) }));
	}

	public static void requestTeleportList(ObjectId npc) {
		send(20480, NetSender.id(npc));
	}

	public static void enterMode(int mode) {
		send(14456, ByteCodec.intToBytes(mode));
	}

	public static void load(String path, int begin, int end) {
		send(4358, NetSender.concatBytes(new byte[][] { NetSender.text(path), ByteCodec.intToBytes(begin), ByteCodec.intToBytes(end) }));
	}

	public static void sendPrivateChat(int toId, String toName, String text, byte hasLink, String link) {
		NetSender.sendPrivateChat(toId, toName, text, hasLink, link);
	}

	public static void sendChannelChat(int channel, String text, byte hasLink, String link) {
		NetSender.sendChat(channel, text, hasLink, link);
	}

	public static void sendChatMask(int mask) {
		send(17408, ByteCodec.intToBytes(mask));
	}

	public static void requestBagSync() {
		send(9472, null);
	}

	public static void requestItemInfo(ObjectId itemId) {
		send(11018, NetSender.id(itemId));
	}

	public static void confirmIdentify(byte currency, ObjectId itemId) {
		send(9574, NetSender.concatBytes(new byte[][] { ByteCodec.byteToBytes(currency), NetSender.id(itemId) }));
	}

	public static void requestIdentify(ObjectId itemId) {
		send(9572, NetSender.id(itemId));
	}

	public static void sortBag() {
		send(9474, null);
	}

	public static void confirmUnbind(byte slot) {
		send(-27629, ByteCodec.byteToBytes(slot));
	}

	public static void setShortcut(int slot, ObjectId itemId) {
		send(13317, NetSender.concatBytes(new byte[][] { ByteCodec.intToBytes(slot), NetSender.id(itemId) }));
	}

	public static void compareItem(ObjectId itemId) {
		NetSender.compareItem(0, itemId);
	}

	public static void showItemDetail(ObjectId itemId) {
		send(11020, NetSender.id(itemId));
	}

	public static void refreshEquip() {
		send(10241, null);
	}

	public static void useItem(ObjectId itemId, ObjectId targetId, byte flag) {
		send(10752, NetSender.concatBytes(new byte[][] { NetSender.id(itemId), NetSender.id(targetId), ByteCodec.byteToBytes(flag) }));
	}

	public static void openItem(ObjectId itemId, byte param) {
		send(22272, NetSender.concatBytes(new byte[][] { NetSender.id(itemId), ByteCodec.byteToBytes(param) }));
	}

	public static void equip(byte bag, ObjectId itemId, byte slot, byte equipSlot, ObjectId equipId) {
		send(10240, NetSender.concatBytes(new byte[][] { ByteCodec.byteToBytes(bag), NetSender.id(itemId), ByteCodec.byteToBytes(slot), ByteCodec.byteToBytes(equipSlot), NetSender.id(equipId) }));
	}

	public static void discardItem(byte bag, byte slot, ObjectId itemId, int amount) {
		send(9477, NetSender.concatBytes(new byte[][] { ByteCodec.byteToBytes(bag), ByteCodec.byteToBytes(slot), NetSender.id(itemId), ByteCodec.intToBytes(amount) }));
	}

	public static void requestReplaceList(byte slot) {
		send(9488, ByteCodec.byteToBytes(slot));
	}

	public static void requestItemDetail(ObjectId itemId) {
		showItemDetail(itemId);
	}

	public static void requestItemCompare(ObjectId itemId) {
		compareItem(itemId);
	}

	public static void requestDetail(ObjectId itemId) {
		showItemDetail(itemId);
	}

	public static void requestCompare(ObjectId itemId) {
		compareItem(itemId);
	}

	public static void requestCompare(byte type, ObjectId template, ObjectId itemId) {
		NetSender.sendCompare(type, template, itemId);
	}

	public static void sendContext(ObjectId itemId) {
		requestItemInfo(itemId);
	}

	public static void sendMoveItem(byte bag, byte slot, ObjectId itemId, byte equipSlot) {
		discardItem(bag, slot, itemId, equipSlot);
	}

	public static void sendEquip(byte bag, ObjectId itemId, byte slot, byte equipSlot, ObjectId equipId) {
		equip(bag, itemId, slot, equipSlot, equipId);
	}

	public static void sendSortBag() {
		sortBag();
	}

	public static void sendDiscard(byte page, byte index, ObjectId itemId, int slot) {
		discardItem(page, index, itemId, slot);
	}

	public static void requestTradeInfo() {
		send(14610, null);
	}

	public static void sendTradeConfirm(byte confirm) {
		send(14606, ByteCodec.byteToBytes(confirm));
	}

	public static void sendHeartbeat() {
		Net.sendHeartbeat();
	}

	public static void sendTradeLock() {
		send(14602, null);
	}

	public static void sendMoneyOffer(byte type, int amount) {
		send(14598, NetSender.concatBytes(new byte[][] { ByteCodec.byteToBytes(type), ByteCodec.intToBytes(amount) }));
	}

	public static void sendListItem(ObjectId itemId, int quantity, byte page, byte index, byte slot) {
		send(14594, NetSender.concatBytes(new byte[][] { NetSender.id(itemId), ByteCodec.intToBytes(quantity), ByteCodec.byteToBytes(page), ByteCodec.byteToBytes(index), ByteCodec.byteToBytes(slot) }));
	}

	public static void requestPartnerItemDetail(int playerId, ObjectId itemId) {
		NetSender.requestItemDetail(playerId, itemId);
	}

	public static void requestPartnerCompare(int playerId, ObjectId itemId) {
		compareItem(itemId);
	}

	public static void sendUnlistItem(ObjectId itemId, byte slot) {
		send(14596, NetSender.concatBytes(new byte[][] { NetSender.id(itemId), ByteCodec.byteToBytes(slot) }));
	}

	public static void notifyPartnerUpdate() {
		send(14612, null);
	}

	public static void sendCancelTrade() {
		send(14604, null);
	}

	public static void requestTasks(int npcId) {
		send(13828, ByteCodec.intToBytes(npcId));
	}

	public static void requestPlaces(int npcId) {
		send(9984, ByteCodec.intToBytes(npcId));
	}

	public static void requestTitle(int npcId) {
		send(13830, ByteCodec.intToBytes(npcId));
	}

	public static void requestSlots(ObjectId npc) {
		Requests.sendOpen(npc);
	}

	public static void leaveBase() {
		send(14468, null);
	}

	public static void showTask(int taskId) {
		NetSender.requestTaskInfo(taskId);
	}

	public static void showTaskDone(int taskId) {
		send(9999, ByteCodec.intToBytes(taskId));
	}

	public static void requestTeleport() {
		NetSender.requestTeleport();
	}

	public static void requestMemberList(short start, byte page, byte rankPage, byte code) {
		send(14346, NetSender.concatBytes(new byte[][] { ByteCodec.shortToBytes(start), ByteCodec.byteToBytes(page), ByteCodec.byteToBytes(rankPage), ByteCodec.byteToBytes(code) }));
	}

	public static void viewPlayerDetail(int playerId) {
		NetSender.requestProfile(playerId);
	}

	public static void summonMembers(int mode) {
		NetSender.sendSummon(mode);
	}

	public static void inviteToTeam(int playerId) {
		NetSender.inviteToTeam(playerId);
	}

	public static void kickMember(int playerId, String name) {
		send(14354, NetSender.concatBytes(new byte[][] { ByteCodec.intToBytes(playerId), NetSender.text(name) }));
	}

	public static void sendMentorInvite(int playerId) {
		send(23826, ByteCodec.intToBytes(playerId));
	}

	public static void transferLeader(int playerId, String name) {
		send(14358, NetSender.concatBytes(new byte[][] { ByteCodec.intToBytes(playerId), NetSender.text(name) }));
	}

	public static void sendAppointment(byte category, byte grade, int score, int playerId) {
		send(14360, NetSender.concatBytes(new byte[][] { ByteCodec.byteToBytes(category), ByteCodec.byteToBytes(grade), ByteCodec.intToBytes(score), ByteCodec.intToBytes(playerId) }));
	}

	public static void requestCorpsList(ObjectId npc, short start, byte page) {
		send(14366, NetSender.concatBytes(new byte[][] { NetSender.id(npc), ByteCodec.shortToBytes(start), ByteCodec.byteToBytes(page) }));
	}

	public static void refreshDonation() {
		send(14404, null);
	}

	public static void applyDonation(int gold, int crystal, int honor) {
		send(14406, NetSender.concatBytes(new byte[][] { ByteCodec.intToBytes(gold), ByteCodec.intToBytes(crystal), ByteCodec.intToBytes(honor) }));
	}

	public static void resetDonation() {
		refreshDonation();
	}

	public static void requestRelationList() {
		send(23808, null);
	}

	public static void requestPlayerDetail(int playerId) {
		NetSender.requestProfile(playerId);
	}

	public static void requestBreakRelation(int playerId) {
		send(23822, ByteCodec.intToBytes(playerId));
	}

	public static void requestSearch(byte count, short start, byte page) {
		send(23824, NetSender.concatBytes(new byte[][] { ByteCodec.byteToBytes(count), ByteCodec.shortToBytes(start), ByteCodec.byteToBytes(page) }));
	}

	public static void requestRewardInfo() {
		send(23818, null);
	}

	public static void requestDisciples(byte code, short start, byte page) {
		send(23824, NetSender.concatBytes(new byte[][] { ByteCodec.byteToBytes(code), ByteCodec.shortToBytes(start), ByteCodec.byteToBytes(page) }));
	}

	public static void requestMentorship(int playerId) {
		sendMentorInvite(playerId);
	}

	public static void viewProfile(int playerId) {
		NetSender.requestProfile(playerId);
	}

	public static void goBack() {
		send(19464, null);
	}

	public static void acceptMentor(byte answer) {
		send(11116, ByteCodec.byteToBytes(answer));
	}

	public static void requestMailList(byte[] npc, byte type, byte page, short start) {
		send(18436, NetSender.concatBytes(new byte[][] { NetSender.raw(npc), ByteCodec.byteToBytes(type), ByteCodec.byteToBytes(page), ByteCodec.shortToBytes(start) }));
	}

	public static void sendMailCommand(byte[] npc, byte[] mailId) {
		send(18442, NetSender.concatBytes(new byte[][] { NetSender.raw(npc), NetSender.raw(mailId) }));
	}

	public static void sendMailRead(byte[] npc, byte[] mailId) {
		send(18438, NetSender.concatBytes(new byte[][] { NetSender.raw(npc), NetSender.raw(mailId) }));
	}

	public static void performAction(byte action, int mailId) {
		NetSender.requestPage(action, mailId);
	}

	public static void openMail(int mailId, byte type, byte flag) {
		NetSender.sendOperation(mailId, type, flag);
	}

	public static void requestBuyout(byte type, ObjectId npc, ObjectId itemId, int price) {
		NetSender.sendBid(type, npc, itemId, price);
	}

	public static void confirmPurchase(int itemId) {
		send(19976, ByteCodec.intToBytes(itemId));
	}

	public static void requestWorldMap(int level) {
		send(15106, ByteCodec.intToBytes(level));
	}

	public static void requestMapDetail(int mapId) {
		send(15108, ByteCodec.intToBytes(mapId));
	}

	public static void requestRegionMap(int regionId) {
		send(15110, ByteCodec.intToBytes(regionId));
	}

	public static void sendDialogReply(byte type, int id, byte flag, int a, int b, int c) {
		send(20486, NetSender.concatBytes(new byte[][] { ByteCodec.byteToBytes(type), ByteCodec.intToBytes(id), ByteCodec.byteToBytes(flag), ByteCodec.intToBytes(a), ByteCodec.intToBytes(b), ByteCodec.intToBytes(c) }));
	}

	public static void requestCopyInfo(int copyId) {
		send(17161, ByteCodec.intToBytes(copyId));
	}

	public static void sendCopyRequest(byte type, int id, byte flag, int a, int b, int c) {
		sendDialogReply(type, id, flag, a, b, c);
	}

	public static void requestInstanceList() {
		send(17159, null);
	}

	public static void sendCommand(int msgType, byte[] payload) {
		send(msgType, payload);
	}

	public static void refresh() {
		send(16128, null);
	}

	public static void requestActivities(int period) {
		send(15360, ByteCodec.intToBytes(period));
	}

	public static void reset() {
		send(24064, null);
	}

	public static void receiveGift(int giftId) {
		send(24068, ByteCodec.intToBytes(giftId));
	}

	public static void useGift(int giftId) {
		receiveGift(giftId);
	}

	public static void openExchange() {
		send(21512, null);
	}

	public static void startSpinning() {
		NetSender.confirmActivity();
	}

	public static void openInfo() {
		send(21768, null);
	}

	public static void handleError(short code) {
		send(22027, ByteCodec.shortToBytes(code));
	}

	public static void finish() {
		send(22024, null);
	}

	public static void submitCdKey(String key) {
		send(19468, NetSender.text(key));
	}

	public static void requestRefineInfo(ObjectId itemId) {
		send(11072, NetSender.id(itemId));
	}

	public static void requestScrollRefineInfo(ObjectId itemId, ObjectId scrollId) {
		send(11100, NetSender.concatBytes(new byte[][] { NetSender.id(itemId), NetSender.id(scrollId) }));
	}

	public static void requestScrollInfo(int scrollId, ObjectId itemId) {
		send(11102, NetSender.concatBytes(new byte[][] { ByteCodec.intToBytes(scrollId), NetSender.id(itemId) }));
	}

	public static void sendRefine(ObjectId itemId, ObjectId scrollId, byte type) {
		send(11074, NetSender.concatBytes(new byte[][] { NetSender.id(itemId), NetSender.id(scrollId), ByteCodec.byteToBytes(type) }));
	}

	public static void sendScrollRefine(ObjectId itemId, ObjectId scrollId, int count) {
		send(11104, NetSender.concatBytes(new byte[][] { NetSender.id(itemId), NetSender.id(scrollId), ByteCodec.intToBytes(count) }));
	}

	public static void sendReforge(ObjectId session, ObjectId itemId, int count, int tier) {
		send(11094, NetSender.concatBytes(new byte[][] { NetSender.id(session), NetSender.id(itemId), ByteCodec.intToBytes(count), ByteCodec.intToBytes(tier) }));
	}

	public static void requestReforgeInfo(ObjectId session, ObjectId itemId) {
		send(11090, NetSender.concatBytes(new byte[][] { NetSender.id(session), NetSender.id(itemId) }));
	}

	public static void sendAttributeChoice(ObjectId itemId, int attrId) {
		send(11092, NetSender.concatBytes(new byte[][] { NetSender.id(itemId), ByteCodec.intToBytes(attrId) }));
	}

	public static void sendSlotAction(byte page, byte slot, ObjectId itemId, byte flag) {
		discardItem(page, slot, itemId, flag);
	}

	public static void navigate(ObjectId itemId, ObjectId stoneId) {
		send(11135, NetSender.concatBytes(new byte[][] { NetSender.id(itemId), NetSender.id(stoneId) }));
	}

	public static void navigate(ObjectId itemId, int index) {
		send(11137, NetSender.concatBytes(new byte[][] { NetSender.id(itemId), ByteCodec.intToBytes(index) }));
	}

	public static void navigate(byte type, ObjectId npc, ObjectId itemId) {
		send(11046, NetSender.concatBytes(new byte[][] { ByteCodec.byteToBytes(type), NetSender.id(npc), NetSender.id(itemId) }));
	}

	public static void navigate(byte type, int id, byte flag) {
		send(19462, NetSender.concatBytes(new byte[][] { ByteCodec.byteToBytes(type), ByteCodec.intToBytes(id), ByteCodec.byteToBytes(flag) }));
	}

	public static void attach(ObjectId itemId, int stoneId) {
		navigate(itemId, stoneId);
	}

	public static void attach(int a, int b) {
		send(11135, NetSender.concatBytes(new byte[][] { ByteCodec.intToBytes(a), ByteCodec.intToBytes(b) }));
	}

	public static void applyStone(ObjectId itemId, int a, int b, int c, byte flag) {
		send(11139, NetSender.concatBytes(new byte[][] { NetSender.id(itemId), ByteCodec.intToBytes(a), ByteCodec.intToBytes(b), ByteCodec.intToBytes(c), ByteCodec.byteToBytes(flag) }));
	}

	public static void openItemInfo(ObjectId a, ObjectId b) {
		send(11131, NetSender.concatBytes(new byte[][] { NetSender.id(a), NetSender.id(b) }));
	}

	public static void openItemTrade(ObjectId a, ObjectId b) {
		send(11133, NetSender.concatBytes(new byte[][] { NetSender.id(a), NetSender.id(b) }));
	}

	public static void setState(byte state) {
		send(19460, ByteCodec.byteToBytes(state));
	}

	public static void reply(int id, byte answer) {
		send(23828, NetSender.concatBytes(new byte[][] { ByteCodec.intToBytes(id), ByteCodec.byteToBytes(answer) }));
	}

	public static void sendRequest(byte type, int a, int b, byte flag) {
		NetSender.sendHelpRequest(type, a, b, flag);
	}

	public static void submitCharge(int type, int amount, String card, String password) {
		send(19458, NetSender.concatBytes(new byte[][] { ByteCodec.intToBytes(type), ByteCodec.intToBytes(amount), NetSender.text(card), NetSender.text(password) }));
	}

	public static void requestRelogin() {
		send(8204, null);
	}

	public static void requestExit() {
		send(8200, null);
	}

	public static void send(ObjectId itemId) {
		requestItemInfo(itemId);
	}
}
