package unnamed;

/**
 * 发送请求：每个方法组成一个请求包（消息号 = 调用方处理的回复号 - 1，负载为参数依次小端编码）交给 NetworkThread 排队发送。
 */
public final class NetSender {

	public static byte[] concatBytes(byte[][] parts) {
		int length = 0;
		for (int i = 0; i < parts.length; ++i) {
			if (parts[i] != null) {
				length += parts[i].length;
			}
		}
		byte[] data = new byte[length];
		int pos = 0;
		for (int i = 0; i < parts.length; ++i) {
			if (parts[i] != null) {
				System.arraycopy(parts[i], 0, data, pos, parts[i].length);
				pos += parts[i].length;
			}
		}
		return data;
	}

	static byte[] text(String s) {
		return ByteCodec.encodeString(s == null ? "" : s);
	}

	static byte[] id(ObjectId id) {
		return id == null ? new byte[8] : id.toByteArray();
	}

	static byte[] raw(byte[] data) {
		return data == null ? new byte[0] : data;
	}

	static byte[] ids(ObjectId[] ids) {
		int count = ids == null ? 0 : ids.length;
		byte[][] parts = new byte[count + 1][];
		parts[0] = ByteCodec.byteToBytes((byte) count);
		for (int i = 0; i < count; ++i) {
			parts[i + 1] = id(ids[i]);
		}
		return concatBytes(parts);
	}

	static byte[] ints(int[] values) {
		int count = values == null ? 0 : values.length;
		byte[][] parts = new byte[count + 1][];
		parts[0] = ByteCodec.byteToBytes((byte) count);
		for (int i = 0; i < count; ++i) {
			parts[i + 1] = ByteCodec.intToBytes(values[i]);
		}
		return concatBytes(parts);
	}

	static byte[] items(ItemInfo2[] items) {
		int count = 0;
		for (int i = 0; items != null && i < items.length; ++i) {
			if (items[i] != null) {
				++count;
			}
		}
		ObjectId[] owners = new ObjectId[count];
		count = 0;
		for (int i = 0; items != null && i < items.length; ++i) {
			if (items[i] != null) {
				owners[count++] = items[i].owner;
			}
		}
		return ids(owners);
	}

	public static void send(short msgType, byte index, byte pageSize, short start, byte[] payload) {
		Navigator.send(msgType, concatBytes(new byte[][] { ByteCodec.byteToBytes(index), ByteCodec.byteToBytes(pageSize), ByteCodec.shortToBytes(start), payload }));
	}

	public static void reset() {
		NetworkThread.clearQueue();
	}

	public static void flush() {
		NetworkThread.wakeUp();
	}

	public static void disconnect() {
		ConnectionManager.getInstance().reset();
	}

	public static void shutdown() {
		ConnectionManager.getInstance().closeNet();
	}

	public static void sendLogin(String account, String sessionToken, int serverId) {
		Navigator.send(8198, concatBytes(new byte[][] { text(account), text(sessionToken), ByteCodec.intToBytes(serverId) }), GameContext.getInstance().getId());
	}

	public static void logout(String account) {
		Navigator.send(4356, text(account));
	}

	public static void createRole(int serverId, String account, String nickname, byte country, byte job, byte gender, int loginState, int serverRegion, byte clientType) {
		Navigator.send(8192, concatBytes(new byte[][] { ByteCodec.intToBytes(serverId), text(account), text(nickname), ByteCodec.byteToBytes(country), ByteCodec.byteToBytes(job), ByteCodec.byteToBytes(gender), ByteCodec.intToBytes(loginState), ByteCodec.intToBytes(serverRegion), ByteCodec.byteToBytes(clientType) }));
	}

	public static void sendDeleteRole(int roleId, int serverId) {
		Navigator.send(8196, concatBytes(new byte[][] { ByteCodec.intToBytes(roleId), ByteCodec.intToBytes(serverId) }));
	}

	public static void sendReturn() {
		Navigator.send(4112, null);
	}

	public static void sendChangePassword(String account, String oldPassword, String newPassword) {
		Navigator.send(4114, concatBytes(new byte[][] { text(account), text(oldPassword), text(newPassword) }));
	}

	public static void sendLogin(String account, String password) {
		Navigator.send(4117, concatBytes(new byte[][] { text(account), text(password) }));
	}

	public static void sendUnbind(String account, String password) {
		Navigator.send(4120, concatBytes(new byte[][] { text(account), text(password) }));
	}

	public static void sendRecover(String account, String phone) {
		Navigator.send(4123, concatBytes(new byte[][] { text(account), text(phone) }));
	}

	public static void requestAgreement() {
		Navigator.send(4128, null);
	}

	public static void send(ObjectId onSuccess, ObjectId onFailure, byte answer) {
		Navigator.useItem(onSuccess, onFailure, answer);
	}

	public static void reportQuality(byte quality, short speed, int delta) {
		Navigator.send(4354, concatBytes(new byte[][] { ByteCodec.byteToBytes(quality), ByteCodec.shortToBytes(speed), ByteCodec.intToBytes(delta) }));
	}

	public static void init() {
		Navigator.send(21760, null);
	}

	public static void setClock(int seconds) {
		Navigator.send(11522, ByteCodec.intToBytes(seconds));
	}

	public static void resetState() {
		Navigator.send(22796, null);
	}

	public static void setMode(byte mode) {
		Navigator.send(8227, ByteCodec.byteToBytes(mode));
	}

	public static void prepareScreen() {
		Navigator.send(11524, null);
	}

	public static void setStatus(byte status) {
		Navigator.send(10251, ByteCodec.byteToBytes(status));
	}

	public static void selectItem(int cardId) {
		Navigator.send(17164, ByteCodec.intToBytes(cardId));
	}

	public static void prepare() {
		Navigator.send(19968, null);
	}

	public static void sendQuickAction() {
		Navigator.send(23042, null);
	}

	public static void sendPrivateChat(int toId, String toName, String text, byte hasLink, String link) {
		Navigator.send(-32768, concatBytes(new byte[][] { ByteCodec.intToBytes(toId), text(toName), text(text), ByteCodec.byteToBytes(hasLink), text(link) }));
	}

	public static void sendMessage(int toId, String toName, String text, byte hasLink, String link) {
		sendPrivateChat(toId, toName, text, hasLink, link);
	}

	public static void sendChat(int channel, String text, byte hasLink, String link) {
		Navigator.send(-32766, concatBytes(new byte[][] { ByteCodec.intToBytes(channel), text(text), ByteCodec.byteToBytes(hasLink), text(link) }));
	}

	public static void sendChat(int playerId, ObjectId itemId) {
		sendViewItem(playerId, itemId);
	}

	public static void sendMessage(byte index, String text) {
		Navigator.send(17412, concatBytes(new byte[][] { ByteCodec.byteToBytes(index), text(text) }));
	}

	public static void requestRelationList(byte type) {
		Navigator.send(8708, ByteCodec.byteToBytes(type));
	}

	public static void requestProfile(int playerId) {
		Navigator.send(8710, ByteCodec.intToBytes(playerId));
	}

	public static void removeRelation(int playerId, byte type) {
		Navigator.send(8706, concatBytes(new byte[][] { ByteCodec.intToBytes(playerId), ByteCodec.byteToBytes(type) }));
	}

	public static void addRelation(int playerId, byte type) {
		Navigator.send(8704, concatBytes(new byte[][] { ByteCodec.intToBytes(playerId), ByteCodec.byteToBytes(type) }));
	}

	public static void addRelationByName(String name, byte type) {
		Navigator.send(8704, concatBytes(new byte[][] { text(name), ByteCodec.byteToBytes(type) }));
	}

	public static void sendMode(byte mode) {
		requestRelationList(mode);
	}

	public static void sendViewProfile(int playerId) {
		requestProfile(playerId);
	}

	public static void sendDeleteFriend(int playerId, byte type) {
		removeRelation(playerId, type);
	}

	public static void sendGuildInvite(int playerId, String name) {
		Navigator.send(14365, concatBytes(new byte[][] { ByteCodec.intToBytes(playerId), text(name) }));
	}

	public static void sendBlacklist(int playerId, byte type) {
		addRelation(playerId, type);
	}

	public static void sendTeamInvite(int playerId) {
		Navigator.send(9216, ByteCodec.intToBytes(playerId));
	}

	public static void sendInvite(int playerId) {
		Navigator.send(20488, ByteCodec.intToBytes(playerId));
	}

	public static void sendSummon(int mode) {
		Navigator.send(20496, ByteCodec.intToBytes(mode));
	}

	public static void sendAddFriend(String name, byte type) {
		addRelationByName(name, type);
	}

	public static void sendAction(byte type, byte answer, int id, int value) {
		Navigator.send(20488, concatBytes(new byte[][] { ByteCodec.byteToBytes(type), ByteCodec.byteToBytes(answer), ByteCodec.intToBytes(id), ByteCodec.intToBytes(value) }));
	}

	public static void sendRelation(int playerId, byte type) {
		addRelation(playerId, type);
	}

	public static void sendViewItem(int playerId, ObjectId itemId) {
		Navigator.send(11050, concatBytes(new byte[][] { ByteCodec.intToBytes(playerId), id(itemId) }));
	}

	public static void replyInvite(byte type, byte answer, int inviterId) {
		Navigator.send(8976, concatBytes(new byte[][] { ByteCodec.byteToBytes(type), ByteCodec.byteToBytes(answer), ByteCodec.intToBytes(inviterId) }));
	}

	public static void replyItemRequest(ObjectId itemId, byte answer) {
		Navigator.send(11046, concatBytes(new byte[][] { id(itemId), ByteCodec.byteToBytes(answer) }));
	}

	public static void replyPrompt(byte answer) {
		Navigator.send(8976, ByteCodec.byteToBytes(answer));
	}

	public static void replyRequest(int playerId, byte answer) {
		Navigator.send(9242, concatBytes(new byte[][] { ByteCodec.intToBytes(playerId), ByteCodec.byteToBytes(answer) }));
	}

	public static void requestPlayerInfo(ObjectId playerId) {
		Navigator.send(8710, id(playerId));
	}

	public static void requestItemInfo(ObjectId itemId) {
		Navigator.send(11046, id(itemId));
	}

	public static void sendRoll(byte type, byte level, int value, int targetId) {
		sendAction(type, level, value, targetId);
	}

	public static void sendResetInstance() {
		Navigator.send(17154, null);
	}

	public static void sendLootQuality(short quality) {
		Navigator.send(9224, ByteCodec.shortToBytes(quality));
	}

	public static void sendPromote(int playerId) {
		Navigator.send(9222, ByteCodec.intToBytes(playerId));
	}

	public static void sendKick(int playerId) {
		Navigator.send(9220, ByteCodec.intToBytes(playerId));
	}

	public static void sendFriendRequest(int playerId, byte type) {
		addRelation(playerId, type);
	}

	public static void sendTradeRequest(ObjectId target, ObjectId self) {
		Navigator.send(14592, concatBytes(new byte[][] { id(target), id(self) }));
	}

	public static void sendViewPlayer(int playerId) {
		requestProfile(playerId);
	}

	public static void requestItemDetail(int playerId, ObjectId itemId) {
		sendViewItem(playerId, itemId);
	}

	public static void sendPlayerRequest(int playerId, ObjectId itemId) {
		sendViewItem(playerId, itemId);
	}

	public static void inviteToTeam(int playerId) {
		sendTeamInvite(playerId);
	}

	public static void inviteToTrade(ObjectId target, ObjectId self) {
		sendTradeRequest(target, self);
	}

	public static void inviteToLegion(int playerId) {
		Navigator.sendMentorInvite(playerId);
	}

	public static void sendItemQuery(ObjectId itemId) {
		Navigator.requestItemInfo(itemId);
	}

	public static void sendEquip(byte bag, ObjectId itemId, byte slot, byte equipSlot, ObjectId equipId) {
		Navigator.equip(bag, itemId, slot, equipSlot, equipId);
	}

	public static void requestItemDetail(ObjectId itemId) {
		Navigator.showItemDetail(itemId);
	}

	public static void sendUnequip(ObjectId itemId) {
		Navigator.send(10240, id(itemId));
	}

	public static void requestItemCompare(ObjectId itemId) {
		Navigator.compareItem(itemId);
	}

	public static void compareItem(ObjectId itemId) {
		Navigator.compareItem(itemId);
	}

	public static void compareItem(int taskId, ObjectId itemId) {
		Navigator.send(11016, concatBytes(new byte[][] { ByteCodec.intToBytes(taskId), id(itemId) }));
	}

	public static void requestCompare(ObjectId itemId) {
		Navigator.compareItem(itemId);
	}

	public static void requestCompare(ObjectId a, ObjectId b) {
		Navigator.compareItem(b);
	}

	public static void requestItemDescription(int itemId) {
		Navigator.send(11036, ByteCodec.intToBytes(itemId));
	}

	public static void requestItemDescription(int taskId, ObjectId itemId) {
		Navigator.send(11036, concatBytes(new byte[][] { ByteCodec.intToBytes(taskId), id(itemId) }));
	}

	public static void requestOtherItemDescription(int itemId) {
		Navigator.send(11038, ByteCodec.intToBytes(itemId));
	}

	public static void sendItemDetail(ObjectId itemId) {
		Navigator.showItemDetail(itemId);
	}

	public static void sendItemCompare(ObjectId itemId) {
		Navigator.compareItem(itemId);
	}

	public static void sendItemOperation(byte bag, byte slot, ObjectId itemId, int op) {
		Navigator.discardItem(bag, slot, itemId, op);
	}

	public static void sendData(ObjectId itemId) {
		Navigator.requestItemInfo(itemId);
	}

	public static void sendSortBag() {
		Navigator.sortBag();
	}

	public static void requestBagData() {
		Navigator.send(8714, null);
	}

	public static void requestShopData() {
		Navigator.send(15104, null);
	}

	public static void requestItem(short itemId) {
		Navigator.send(19972, ByteCodec.shortToBytes(itemId));
	}

	public static void requestItem(int itemId) {
		Navigator.send(15104, ByteCodec.intToBytes(itemId));
	}

	public static void requestArea(short entryId) {
		Navigator.send(19970, ByteCodec.shortToBytes(entryId));
	}

	public static void sendItem(ObjectId itemId) {
		Navigator.showItemDetail(itemId);
	}

	public static void leave() {
		Navigator.sortBag();
	}

	public static void sendSlotToTarget(byte slot, ObjectId target) {
		Navigator.send(13317, concatBytes(new byte[][] { ByteCodec.byteToBytes(slot), id(target) }));
	}

	public static void sendSlotToItem(int slot, byte bag) {
		requestSetShortcut(slot, bag);
	}

	public static void sendSlotTap(int slot) {
		Navigator.send(13317, ByteCodec.intToBytes(slot));
	}

	public static void sendAction(int itemId) {
		Navigator.send(13824, ByteCodec.intToBytes(itemId));
	}

	public static void sendSelect(int itemId) {
		Navigator.send(9994, ByteCodec.intToBytes(itemId));
	}

	public static void sendPacket(ObjectId service, byte type, byte page, byte[] payload) {
		Navigator.send(23040, concatBytes(new byte[][] { id(service), ByteCodec.byteToBytes(type), ByteCodec.byteToBytes(page), raw(payload) }));
	}

	public static void sendPacket(int index, ObjectId stream) {
		Navigator.send(11048, concatBytes(new byte[][] { ByteCodec.intToBytes(index), id(stream) }));
	}

	public static void sendTargetedPacket(ObjectId service, ObjectId target, short value) {
		Navigator.send(23040, concatBytes(new byte[][] { id(service), id(target), ByteCodec.shortToBytes(value) }));
	}

	public static void sendRepairPacket(ObjectId service, byte type) {
		Navigator.send(11008, concatBytes(new byte[][] { id(service), ByteCodec.byteToBytes(type) }));
	}

	public static void sendNavigation(ObjectId stream) {
		Navigator.requestItemInfo(stream);
	}

	public static void requestInlayList(ObjectId itemId) {
		Navigator.send(22544, id(itemId));
	}

	public static void sendItemAction(ObjectId itemId) {
		Navigator.requestItemInfo(itemId);
	}

	public static void requestRemovalCost(ObjectId itemId, byte slot) {
		Navigator.send(22534, concatBytes(new byte[][] { id(itemId), ByteCodec.byteToBytes(slot) }));
	}

	public static void sendRemoveGem(ObjectId itemId, byte slot, byte flag) {
		Navigator.send(22536, concatBytes(new byte[][] { id(itemId), ByteCodec.byteToBytes(slot), ByteCodec.byteToBytes(flag) }));
	}

	public static void sendSelectedItem(ObjectId itemId) {
		sendItemAction(itemId);
	}

	public static void requestGemDetail(int gemId) {
		requestItemDescription(gemId);
	}

	public static void sendInlay(ObjectId itemId, byte slot, ObjectId[] gems) {
		Navigator.send(22532, concatBytes(new byte[][] { id(itemId), ByteCodec.byteToBytes(slot), ids(gems) }));
	}

	public static void sendInlay(byte bag, byte slot, ObjectId itemId, byte hole) {
		Navigator.discardItem(bag, slot, itemId, hole);
	}

	public static void sendPunch(ObjectId session, ObjectId itemId) {
		RequestSender.requestPunch(session, itemId);
	}

	public static void sendFeed(int gemSlotId, ObjectId session) {
		Navigator.send(11118, concatBytes(new byte[][] { ByteCodec.intToBytes(gemSlotId), id(session) }));
	}

	public static void openShop(ObjectId npc) {
		Navigator.send(9728, id(npc));
	}

	public static void reopenMenu() {
		Navigator.send(9728, null);
	}

	public static void closeShop() {
		Navigator.send(9735, null);
	}

	public static void requestShopDetail(ObjectId npc, ObjectId itemId) {
		Navigator.send(11026, concatBytes(new byte[][] { id(npc), id(itemId) }));
	}

	public static void requestShopDetailEx(ObjectId npc, ObjectId itemId) {
		Navigator.send(11096, concatBytes(new byte[][] { id(npc), id(itemId) }));
	}

	public static void requestBagDetail(ObjectId itemId) {
		Navigator.requestItemInfo(itemId);
	}

	public static void sell(ObjectId npc, ObjectId itemId, int count) {
		Navigator.send(9732, concatBytes(new byte[][] { id(npc), id(itemId), ByteCodec.intToBytes(count) }));
	}

	public static void buy(ObjectId npc, ObjectId itemId, int count) {
		Navigator.send(9730, concatBytes(new byte[][] { id(npc), id(itemId), ByteCodec.intToBytes(count) }));
	}

	public static void submitGroup(ObjectId npc, byte page, byte slot, byte[] payload) {
		Navigator.send(9737, concatBytes(new byte[][] { id(npc), ByteCodec.byteToBytes(page), ByteCodec.byteToBytes(slot), raw(payload) }));
	}

	public static void sendSelection(byte bag, byte slot, ObjectId itemId, byte count) {
		Navigator.discardItem(bag, slot, itemId, count);
	}

	public static void sendSelection(int groupId, int index) {
		Navigator.send(11106, concatBytes(new byte[][] { ByteCodec.intToBytes(groupId), ByteCodec.intToBytes(index) }));
	}

	public static void viewBagItem(ObjectId itemId) {
		Navigator.showItemDetail(itemId);
	}

	public static void viewShopItem(ObjectId npc, ObjectId itemId) {
		Navigator.send(11028, concatBytes(new byte[][] { id(npc), id(itemId) }));
	}

	public static void viewShopItemEx(ObjectId npc, ObjectId itemId) {
		Navigator.send(11098, concatBytes(new byte[][] { id(npc), id(itemId) }));
	}

	public static void buyItem(short itemId) {
		Navigator.send(19976, ByteCodec.shortToBytes(itemId));
	}

	public static void sendNpcRequest(ObjectId itemId) {
		Navigator.requestItemInfo(itemId);
	}

	public static void queryRepairAllCost(ObjectId npc, byte type) {
		Navigator.send(11012, concatBytes(new byte[][] { id(npc), ByteCodec.byteToBytes(type) }));
	}

	public static void queryRepairCost(ObjectId npc, ObjectId itemId) {
		Navigator.send(11009, concatBytes(new byte[][] { id(npc), id(itemId) }));
	}

	public static void sendSell(ObjectId npc, ObjectId itemId, short count) {
		sell(npc, itemId, count);
	}

	public static void sendItemMove(byte page, byte slot, ObjectId itemId, int flag) {
		Navigator.discardItem(page, slot, itemId, flag);
	}

	public static void sendShortcut(byte slot, ObjectId itemId) {
		sendSlotToTarget(slot, itemId);
	}

	public static void sendRepair(ObjectId npc, ObjectId itemId) {
		Navigator.send(11008, concatBytes(new byte[][] { id(npc), id(itemId) }));
	}

	public static void sendRepairAll(ObjectId npc, byte type) {
		Navigator.send(11014, concatBytes(new byte[][] { id(npc), ByteCodec.byteToBytes(type) }));
	}

	public static void requestScreen(short type) {
		Navigator.send(22020, ByteCodec.shortToBytes(type));
	}

	public static void cancelScreen(short type) {
		Navigator.send(22022, ByteCodec.shortToBytes(type));
	}

	public static void respond(ObjectId target, ObjectId item, byte answer) {
		Navigator.send(22022, concatBytes(new byte[][] { id(target), id(item), ByteCodec.byteToBytes(answer) }));
	}

	public static void sendAbandonTask(int taskId) {
		Navigator.send(9988, ByteCodec.intToBytes(taskId));
	}

	public static void abandonTask(int taskId) {
		sendAbandonTask(taskId);
	}

	public static void sendConfirm(byte targetType, int targetId, byte flag, int a, int taskId, int b) {
		Navigator.sendCopyRequest(targetType, targetId, flag, a, taskId, b);
	}

	public static void requestTaskList() {
		Navigator.send(9997, null);
	}

	public static void requestItemLink(int id) {
		Navigator.send(-27586, ByteCodec.intToBytes(id));
	}

	public static void requestTaskLink(int taskId, int id) {
		Navigator.send(9999, concatBytes(new byte[][] { ByteCodec.intToBytes(taskId), ByteCodec.intToBytes(id) }));
	}

	public static void requestNpcLocation(int npcId) {
		Navigator.send(17922, ByteCodec.intToBytes(npcId));
	}

	public static void requestTeleport() {
		Navigator.send(20484, null);
	}

	public static void requestTaskLog() {
		Navigator.send(10001, null);
	}

	public static void submitTask(int taskId, ObjectId npc, ObjectId itemId) {
		Navigator.send(9990, concatBytes(new byte[][] { ByteCodec.intToBytes(taskId), id(npc), id(itemId) }));
	}

	public static void requestTaskInfo(int taskId) {
		Navigator.send(10003, ByteCodec.intToBytes(taskId));
	}

	public static void acceptTask(int taskId) {
		Navigator.send(9986, ByteCodec.intToBytes(taskId));
	}

	public static void requestLinkDetail(int id) {
		requestItemLink(id);
	}

	public static void findPerson(int id) {
		Navigator.send(17924, ByteCodec.intToBytes(id));
	}

	public static void sendAcceptTask(int taskId) {
		acceptTask(taskId);
	}

	public static void sendTrackTask(int taskId) {
		requestNpcLocation(taskId);
	}

	public static void sendFindNpc(int taskId, String name) {
		Navigator.send(17924, concatBytes(new byte[][] { ByteCodec.intToBytes(taskId), text(name) }));
	}

	public static void sendGoToNpc(int npcId) {
		Navigator.send(24578, ByteCodec.intToBytes(npcId));
	}

	public static void sendTalkAnswer(ObjectId talker, int npcId, int answer) {
		Navigator.send(13826, concatBytes(new byte[][] { id(talker), ByteCodec.intToBytes(npcId), ByteCodec.intToBytes(answer) }));
	}

	public static void requestSkillTree() {
		Navigator.send(13056, null);
	}

	public static void requestLearnSkill(int skillId) {
		Navigator.send(13058, ByteCodec.intToBytes(skillId));
	}

	public static void requestUpgradeSkill(int skillId) {
		Navigator.send(13062, ByteCodec.intToBytes(skillId));
	}

	public static void requestDowngradeSkill(int skillId) {
		Navigator.send(13060, ByteCodec.intToBytes(skillId));
	}

	public static void requestSetShortcut(int skillId, byte slot) {
		Navigator.send(13074, concatBytes(new byte[][] { ByteCodec.intToBytes(skillId), ByteCodec.byteToBytes(slot) }));
	}

	public static void requestSkillDetail(int skillId) {
		Navigator.send(13072, ByteCodec.intToBytes(skillId));
	}

	public static void requestSkillInfo(int skillId) {
		Navigator.send(13076, ByteCodec.intToBytes(skillId));
	}

	public static void requestSkillUpdate() {
		Navigator.send(14352, null);
	}

	public static void requestDetail(int skillId, byte type) {
		Navigator.send(14420, concatBytes(new byte[][] { ByteCodec.intToBytes(skillId), ByteCodec.byteToBytes(type) }));
	}

	public static void requestSkillList() {
		Navigator.send(14418, null);
	}

	public static void requestResult(int targetId, byte targetType, byte type) {
		Navigator.send(14436, concatBytes(new byte[][] { ByteCodec.intToBytes(targetId), ByteCodec.byteToBytes(targetType), ByteCodec.byteToBytes(type) }));
	}

	public static void requestStudy(int skillId, byte type, byte level) {
		Navigator.send(14438, concatBytes(new byte[][] { ByteCodec.intToBytes(skillId), ByteCodec.byteToBytes(type), ByteCodec.byteToBytes(level) }));
	}

	public static void sendSkill(ObjectId target, int skillId) {
		Navigator.send(18692, concatBytes(new byte[][] { id(target), ByteCodec.intToBytes(skillId) }));
	}

	public static void requestCorpsInfo(ObjectId session) {
		Navigator.send(14340, id(session));
	}

	public static void requestCorpsInfo() {
		Navigator.send(14400, null);
	}

	public static void sendCorpsName(ObjectId session, String name) {
		Navigator.send(14336, concatBytes(new byte[][] { id(session), text(name) }));
	}

	public static void sendRoleChosen(ObjectId session, ObjectId chosen) {
		Navigator.send(14374, concatBytes(new byte[][] { id(session), id(chosen) }));
	}

	public static void applyCorps(ObjectId npc, ObjectId corps) {
		Navigator.send(14342, concatBytes(new byte[][] { id(npc), id(corps) }));
	}

	public static void openCorps(ObjectId session, ObjectId corps) {
		Navigator.send(14338, concatBytes(new byte[][] { id(session), id(corps) }));
	}

	public static void sendCorpsNotice(String notice) {
		Navigator.send(14356, text(notice));
	}

	public static void requestLegionInfo() {
		Navigator.send(14372, null);
	}

	public static void requestGroupInfo() {
		Navigator.send(14432, null);
	}

	public static void sendUpgrade() {
		Navigator.send(14376, null);
	}

	public static void requestEventList(short start, byte page, byte count) {
		Navigator.send(14434, concatBytes(new byte[][] { ByteCodec.shortToBytes(start), ByteCodec.byteToBytes(page), ByteCodec.byteToBytes(count) }));
	}

	public static void requestUpgradeList() {
		Navigator.send(14448, null);
	}

	public static void requestUpgradeDetail(int id, int level) {
		Navigator.send(14450, concatBytes(new byte[][] { ByteCodec.intToBytes(id), ByteCodec.intToBytes(level) }));
	}

	public static void requestUpgrade(int id) {
		Navigator.send(14452, ByteCodec.intToBytes(id));
	}

	public static void requestWarInfo(int type) {
		Navigator.enterMode(type);
	}

	public static void requestWarDetails() {
		Navigator.send(14460, null);
	}

	public static void declareWar(int baseId) {
		Navigator.send(14458, ByteCodec.intToBytes(baseId));
	}

	public static void expandAttackers(int index) {
		Navigator.send(14470, ByteCodec.intToBytes(index));
	}

	public static void requestMailConfig(ObjectId npc) {
		Navigator.send(18432, id(npc));
	}

	public static void requestMailList(ObjectId npc, byte type, byte page, int start) {
		Navigator.send(18436, concatBytes(new byte[][] { id(npc), ByteCodec.byteToBytes(type), ByteCodec.byteToBytes(page), ByteCodec.intToBytes(start) }));
	}

	public static void requestMailDetail(ObjectId npc, ObjectId mailId) {
		Navigator.send(18438, concatBytes(new byte[][] { id(npc), id(mailId) }));
	}

	public static void extractAttachment(ObjectId npc, ObjectId mailId) {
		Navigator.send(18440, concatBytes(new byte[][] { id(npc), id(mailId) }));
	}

	public static void addContact(int playerId, byte type) {
		addRelation(playerId, type);
	}

	public static void requestAttachmentInfo(ObjectId npc, ObjectId itemId) {
		Navigator.send(11032, concatBytes(new byte[][] { id(npc), id(itemId) }));
	}

	public static void sendContextRequest(ObjectId itemId) {
		Navigator.requestItemInfo(itemId);
	}

	public static void sendMail(ObjectId npc, int receiverId, String receiverName, byte payMode, String title, String content, byte hasItem, ItemInfo2[] items, int gold, int crystals) {
		Navigator.send(18434, concatBytes(new byte[][] { id(npc), ByteCodec.intToBytes(receiverId), text(receiverName), ByteCodec.byteToBytes(payMode), text(title), text(content), ByteCodec.byteToBytes(hasItem), items(items), ByteCodec.intToBytes(gold), ByteCodec.intToBytes(crystals) }));
	}

	public static void requestFriendList(byte type) {
		requestRelationList(type);
	}

	public static void sendReply(ObjectId account, String text) {
		Navigator.send(18434, concatBytes(new byte[][] { id(account), text(text) }));
	}

	public static void takeAttachments(int accountId, int mailId) {
		Navigator.send(18440, concatBytes(new byte[][] { ByteCodec.intToBytes(accountId), ByteCodec.intToBytes(mailId) }));
	}

	public static void requestItemInfo(int itemId) {
		requestItemDescription(itemId);
	}

	public static void requestList() {
		Navigator.send(11526, null);
	}

	public static void sendOperation(int msgId, byte op, byte flag) {
		Navigator.send(11530, concatBytes(new byte[][] { ByteCodec.intToBytes(msgId), ByteCodec.byteToBytes(op), ByteCodec.byteToBytes(flag) }));
	}

	public static void requestPage(byte type, int msgId) {
		Navigator.send(11528, concatBytes(new byte[][] { ByteCodec.byteToBytes(type), ByteCodec.intToBytes(msgId) }));
	}

	public static void sendNewMessage(String text) {
		Navigator.send(11532, text(text));
	}

	public static void sendReply(int msgId, String text) {
		Navigator.send(11534, concatBytes(new byte[][] { ByteCodec.intToBytes(msgId), text(text) }));
	}

	public static void requestSearchOptions(byte type) {
		Navigator.send(16396, ByteCodec.byteToBytes(type));
	}

	public static void requestBidList(byte type, ObjectId npc) {
		Navigator.send(16394, concatBytes(new byte[][] { ByteCodec.byteToBytes(type), id(npc) }));
	}

	public static void requestMyItems(byte type, ObjectId npc) {
		Navigator.send(16392, concatBytes(new byte[][] { ByteCodec.byteToBytes(type), id(npc) }));
	}

	public static void search(byte type, ObjectId npc, int start, int key, byte order, byte category, byte subCategory, byte category2, byte subCategory2, byte option, byte minLevel, byte maxLevel, int filter, String name, String title) {
		Navigator.send(16388, concatBytes(new byte[][] { ByteCodec.byteToBytes(type), id(npc), ByteCodec.intToBytes(start), ByteCodec.intToBytes(key), ByteCodec.byteToBytes(order), ByteCodec.byteToBytes(category), ByteCodec.byteToBytes(subCategory), ByteCodec.byteToBytes(category2), ByteCodec.byteToBytes(subCategory2), ByteCodec.byteToBytes(option), ByteCodec.byteToBytes(minLevel), ByteCodec.byteToBytes(maxLevel), ByteCodec.intToBytes(filter), text(name), text(title) }));
	}

	public static void sendBid(byte type, ObjectId npc, ObjectId itemId, int price) {
		Navigator.send(16390, concatBytes(new byte[][] { ByteCodec.byteToBytes(type), id(npc), id(itemId), ByteCodec.intToBytes(price) }));
	}

	public static void sendCompare(byte type, ObjectId template, ObjectId itemId) {
		Navigator.send(11042, concatBytes(new byte[][] { ByteCodec.byteToBytes(type), id(template), id(itemId) }));
	}

	public static void sendCompare(ObjectId itemId) {
		Navigator.compareItem(itemId);
	}

	public static void sendShelfDown(byte type, ObjectId npc, ObjectId itemId) {
		Navigator.send(16386, concatBytes(new byte[][] { ByteCodec.byteToBytes(type), id(npc), id(itemId) }));
	}

	public static void sendListing(byte type, ObjectId npc, ObjectId itemId, byte slot, int hours, int price, int buyout, byte flag) {
		Navigator.send(16384, concatBytes(new byte[][] { ByteCodec.byteToBytes(type), id(npc), id(itemId), ByteCodec.byteToBytes(slot), ByteCodec.intToBytes(hours), ByteCodec.intToBytes(price), ByteCodec.intToBytes(buyout), ByteCodec.byteToBytes(flag) }));
	}

	public static void requestLines() {
		Navigator.send(8214, null);
	}

	public static void requestSwitchLine(int line) {
		Navigator.send(8216, ByteCodec.intToBytes(line));
	}

	public static void sendItemRequest(ObjectId npc, ObjectId itemId) {
		Navigator.send(9506, concatBytes(new byte[][] { id(npc), id(itemId) }));
	}

	public static void sendDetail(ObjectId itemId) {
		Navigator.showItemDetail(itemId);
	}

	public static void forwardPacket(ObjectId itemId) {
		Navigator.requestItemInfo(itemId);
	}

	public static void requestOnlineGifts() {
		Navigator.send(22029, null);
	}

	public static void claimGift(int giftId, int index) {
		Navigator.send(22031, concatBytes(new byte[][] { ByteCodec.intToBytes(giftId), ByteCodec.intToBytes(index) }));
	}

	public static void requestGiftDetail(int giftId) {
		Navigator.send(22029, ByteCodec.intToBytes(giftId));
	}

	public static void buyVipLevels(short levels) {
		Navigator.send(22031, ByteCodec.shortToBytes(levels));
	}

	public static void requestInviteSms(String phone) {
		Navigator.send(24066, text(phone));
	}

	public static void requestRewards() {
		Navigator.send(13586, null);
	}

	public static void claimReward(int rewardId) {
		Navigator.send(19466, ByteCodec.intToBytes(rewardId));
	}

	public static void queryActivity() {
		Navigator.send(21504, null);
	}

	public static void confirmActivity() {
		Navigator.send(21506, null);
	}

	public static void sendNoticeClick(int noticeId) {
		Navigator.send(15362, ByteCodec.intToBytes(noticeId));
	}

	public static void requestRecommendations() {
		Navigator.send(22018, null);
	}

	public static void requestEntry(short entryId) {
		Navigator.send(22024, ByteCodec.shortToBytes(entryId));
	}

	public static void requestOverview() {
		sendQuickAction();
	}

	public static void requestEvent(int eventId) {
		sendNoticeClick(eventId);
	}

	public static void sendSelectEntry(short entryId) {
		requestEntry(entryId);
	}

	public static void sendSignUp(int activityId) {
		Navigator.send(15364, ByteCodec.intToBytes(activityId));
	}

	public static void sendJoin(int param) {
		sendSignUp(param);
	}

	public static void requestGroup(int groupId) {
		Navigator.send(17163, ByteCodec.intToBytes(groupId));
	}

	public static void joinBattleQueue(ObjectId npc, byte group) {
		Navigator.send(23565, concatBytes(new byte[][] { id(npc), ByteCodec.byteToBytes(group) }));
	}

	public static void leaveBattlefield() {
		Navigator.send(23555, null);
	}

	public static void sendLeaveQueue() {
		Navigator.send(23565, null);
	}

	public static void sendEnterBattle(ObjectId npc, byte battleId) {
		Navigator.send(23552, concatBytes(new byte[][] { id(npc), ByteCodec.byteToBytes(battleId) }));
	}

	public static void sendLeaveResult() {
		leaveBattlefield();
	}

	public static void sendFinishFlag() {
		Navigator.send(23567, null);
	}

	public static void sendEscapeRequest(int playerId) {
		Navigator.send(23555, ByteCodec.intToBytes(playerId));
	}

	public static void sendHelpRequest(byte type, int a, int b, byte flag) {
		Navigator.send(20224, concatBytes(new byte[][] { ByteCodec.byteToBytes(type), ByteCodec.intToBytes(a), ByteCodec.intToBytes(b), ByteCodec.byteToBytes(flag) }));
	}

	public static void sendHelpSearch(String text) {
		Navigator.send(20226, text(text));
	}

	public static void sendRevive(byte type, int cost) {
		Navigator.send(-26365, concatBytes(new byte[][] { ByteCodec.byteToBytes(type), ByteCodec.intToBytes(cost) }));
	}

	public static void answerRevive(byte type, byte answer, int playerId) {
		Navigator.send(-26365, concatBytes(new byte[][] { ByteCodec.byteToBytes(type), ByteCodec.byteToBytes(answer), ByteCodec.intToBytes(playerId) }));
	}

	public static void requestRefresh() {
		Navigator.send(-26368, null);
	}

	public static void requestAutoInfo() {
		Navigator.send(22792, null);
	}

	public static void sendAutoStart() {
		Navigator.send(22794, null);
	}

	public static void sendAutoStop() {
		resetState();
	}

	public static void startOfflineBattle(byte mode, int version, int[] slots, int levelCap, int modeFlag, int stateFlag) {
		Navigator.send(21774, concatBytes(new byte[][] { ByteCodec.byteToBytes(mode), ByteCodec.intToBytes(version), ints(slots), ByteCodec.intToBytes(levelCap), ByteCodec.intToBytes(modeFlag), ByteCodec.intToBytes(stateFlag) }));
	}

	public static void clearSession() {
		resetState();
	}

	public static void notifyLogout() {
		Navigator.send(21778, null);
	}

	public static void sendEnchantRequest(ObjectId npc, ObjectId itemId) {
		Navigator.send(11141, concatBytes(new byte[][] { id(npc), id(itemId) }));
	}

	public static void sendAttribute(ObjectId npc, ObjectId itemId, int attrId) {
		Navigator.send(11143, concatBytes(new byte[][] { id(npc), id(itemId), ByteCodec.intToBytes(attrId) }));
	}

	public static void requestRefineResult(ObjectId itemId, int count) {
		Navigator.send(22272, concatBytes(new byte[][] { id(itemId), ByteCodec.intToBytes(count) }));
	}

	public static void requestRefinePage(ObjectId itemId, int page) {
		Navigator.send(22274, concatBytes(new byte[][] { id(itemId), ByteCodec.intToBytes(page) }));
	}

	public static void requestEvolveList(ObjectId target) {
		Navigator.send(11120, id(target));
	}

	public static void requestEvolveDetail(ObjectId target, int id) {
		Navigator.send(11122, concatBytes(new byte[][] { id(target), ByteCodec.intToBytes(id) }));
	}

	public static void sendEvolve(ObjectId target, int id) {
		Navigator.send(11124, concatBytes(new byte[][] { id(target), ByteCodec.intToBytes(id) }));
	}

	public static void requestSingle(ObjectId target, int count) {
		Navigator.send(9498, concatBytes(new byte[][] { id(target), ByteCodec.intToBytes(count) }));
	}

	public static void requestPair(ObjectId target, int count1, int count2) {
		Navigator.send(9502, concatBytes(new byte[][] { id(target), ByteCodec.intToBytes(count1), ByteCodec.intToBytes(count2) }));
	}

	public static void submitSingle(ObjectId target, int count1, int count2) {
		Navigator.send(9500, concatBytes(new byte[][] { id(target), ByteCodec.intToBytes(count1), ByteCodec.intToBytes(count2) }));
	}

	public static void submitPair(ObjectId target, int count1, int count2) {
		Navigator.send(9504, concatBytes(new byte[][] { id(target), ByteCodec.intToBytes(count1), ByteCodec.intToBytes(count2) }));
	}

	public static void queryItemInfo(ObjectId itemId) {
		Navigator.showItemDetail(itemId);
	}

	public static void queryEquipItem(ObjectId itemId) {
		Navigator.send(9494, id(itemId));
	}

	public static void queryItem(ObjectId itemId) {
		Navigator.send(11127, id(itemId));
	}

	public static void sendItemOption(byte option, ObjectId itemId) {
		Navigator.send(11129, concatBytes(new byte[][] { ByteCodec.byteToBytes(option), id(itemId) }));
	}

	public static void confirmItem(ObjectId itemId) {
		Navigator.send(9496, id(itemId));
	}

	public static void confirmPurify(ObjectId source, ObjectId target, byte type) {
		Navigator.send(9492, concatBytes(new byte[][] { id(source), id(target), ByteCodec.byteToBytes(type) }));
	}

	public static void requestPurify(ObjectId source) {
		Navigator.send(9490, id(source));
	}

	public static void pickItem(ObjectId target, ObjectId itemId) {
		Navigator.send(16898, concatBytes(new byte[][] { id(target), id(itemId) }));
	}

	public static void pickAll(ObjectId target, byte flag) {
		Navigator.send(16904, concatBytes(new byte[][] { id(target), ByteCodec.byteToBytes(flag) }));
	}

	public static void sendCost(ObjectId target, int cost) {
		Navigator.send(20482, concatBytes(new byte[][] { id(target), ByteCodec.intToBytes(cost) }));
	}

	public static void sendOrder(int amount, byte type) {
		Navigator.send(19470, concatBytes(new byte[][] { ByteCodec.intToBytes(amount), ByteCodec.byteToBytes(type) }));
	}

	public static void prepareSend() {
		Navigator.send(19470, null);
	}

	public static void requestItemInfo(ObjectId mailId, ObjectId itemId) {
		Navigator.send(11030, concatBytes(new byte[][] { id(mailId), id(itemId) }));
	}

	public static void sendPlayerRequest(int playerId, String name) {
		sendGuildInvite(playerId, name);
	}

	public static void requestItemDetail(int itemId) {
		requestItemDescription(itemId);
	}
}
