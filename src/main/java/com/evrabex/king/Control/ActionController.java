/*
 * Decodes a map-information packet and spreads its contents over shared game state. The map block
 * and cell go to GameContext, monster and NPC image and bin ids go to SpriteLoader, and war counts
 * and the faction name go to the sprite manager. NPC names, click flags, offsets and tile groups
 * go to BubbleHints, along with bounding boxes computed from each tile group. Fields are read in a
 * fixed order, so every value must be consumed to keep later reads aligned, even one that is
 * discarded. Once all state is set, the game loop is switched to state 2.
 */
package com.evrabex.king.Control;

import unnamed.AutoRouteController;
import unnamed.BubbleHints;
import unnamed.GameContext;
import unnamed.ObjectId;
import unnamed.MapCell;
import unnamed.PacketDecoder;
import unnamed.PacketReader;
import unnamed.ShortPoint;
import unnamed.SpriteLoader;
import unnamed.SpriteManager;
import unnamed.StateBehavior;
import unnamed.ValueListener;

public abstract class ActionController extends StateBehavior implements ValueListener {

	public SpriteManager spriteManager;

	public BubbleHints bubbleHints;

	public static MapScene mapScene;

	public ActionController() {
		spriteManager = GameLoop.getContext();
		AutoRouteController.getInstance();
		bubbleHints = BubbleHints.getInstance();
	}

	/**
	 * Creates the shared MapScene on the first call and returns that same instance on later calls.
	 */
	static public MapScene getMapScene() {
		if (mapScene == null)
			mapScene = new MapScene();
		return mapScene;
	}

	public final void onMapInfo(PacketReader packet) {
		ObjectId bais = PacketDecoder.readBlock8(packet);
		ObjectId baos = new ObjectId(bais.toByteArray());
		baos.setKind((byte) 17);//协议号
		MapCell mapCell = PacketDecoder.readSignature(packet);
		byte me = packet.readByte();
		// The state is reset only when the flag changes from in-battlefield to not; it is not
		// reset when the flag stays the same or turns on.
		boolean oldFlag = GameContext.getInstance().isInBattlefield();
		GameContext.getInstance().setInBattlefield(packet.readByte() == 1);
		if (oldFlag && !GameContext.getInstance().isInBattlefield()) {//目前是0 原先是1
			GameContext.getInstance().resetState();
		}
		// The value is never used, but the byte must still be read so that the following shorts
		// come from the right position.
		@SuppressWarnings("unused")
		byte isOpen = packet.readByte();
		short warCount = packet.readShort();
		short warCountBlue = packet.readShort();
		String npcFactionName = packet.readString();
		// Each count goes through readCount, so a negative value yields empty arrays instead of a
		// NegativeArraySizeException.
		short monsterCount = readCount(packet);
		short[] mImgId = new short[monsterCount];
		short[] mBinId = new short[monsterCount];
		for (int j = 0; j < monsterCount; j++) {
			mImgId[j] = packet.readShort();
			mBinId[j] = packet.readShort();
		}
		short npcCount = readCount(packet);
		short[] nImgId = new short[npcCount];
		short[] nBinId = new short[npcCount];
		for (int j = 0; j < npcCount; j++) {
			nImgId[j] = packet.readShort();
			nBinId[j] = packet.readShort();
		}
		SpriteLoader.getInstance().monsterImageIds = mImgId;
		SpriteLoader.getInstance().monsterBinIds = mBinId;
		SpriteLoader.getInstance().npcImageIds = nImgId;
		SpriteLoader.getInstance().npcBinIds = nBinId;
		short maxNpcOffset = readCount(packet);
		short[] curNpcOffset = new short[maxNpcOffset];
		byte[] npcCanClick = new byte[maxNpcOffset];
		String[] npcName = new String[maxNpcOffset];
		ShortPoint[][] tiles = new ShortPoint[maxNpcOffset][];
		for (int j = 0; j < maxNpcOffset; j++) {
			curNpcOffset[j] = packet.readShort();
			npcCanClick[j] = packet.readByte();
			npcName[j] = packet.readString();
			short n = readCount(packet);//地图格子点的数量
			tiles[j] = new ShortPoint[n];
			for (int k = 0; k < n; k++) {
				tiles[j][k] = PacketDecoder.readPair(packet);
			}
		}
		GameContext.getInstance().setMap(baos);
		GameContext.getInstance().setCell(mapCell);
		GameContext.getInstance().setActionSlot((short) -1);
		GameContext.getInstance().setTargetCursor((short) 0);
		spriteManager.setMapInfo((byte) 1, warCount, warCountBlue, npcFactionName);
		//设置NPC的点
		bubbleHints.setTiles(tiles);
		bubbleHints.setNames(npcName);
		bubbleHints.setFlags(npcCanClick);
		bubbleHints.setOffsets(curNpcOffset);
		//设置模式
		spriteManager.setMode(me);
		//每组格子的范围: 0最小x,1最小y,2宽,3高,4中心x,5中心y
		short[][] tx = new short[tiles.length][6];
		// Example: tiles (3,5), (7,2) and (4,9) give min (3,2) and max (7,9), so the centre is
		// (5,5), the width is 4 and the height is 7. A group with no tiles gets a null entry
		// instead of a box.
		for (int i = 0; i < tx.length; i++) {
			if (tiles[i] != null && tiles[i].length > 0) {
				tx[i] = new short[6];
				tx[i][0] = tiles[i][0].getOffsetX();
				tx[i][1] = tiles[i][0].getOffsetY();
				// During the scan, slots 2 and 3 hold the maximum x and y. They are turned into
				// width and height only after the centre has been computed from them.
				tx[i][2] = tx[i][0];
				tx[i][3] = tx[i][1];
			} else {
				tx[i] = null;
				continue;
			}
			for (int j = 0; j < tiles[i].length; j++) {
				short tmpx = tiles[i][j].getOffsetX();
				short tmpy = tiles[i][j].getOffsetY();
				if (tmpx < tx[i][0]) {
					tx[i][0] = tmpx;
				}
				if (tmpx > tx[i][2]) {
					tx[i][2] = tmpx;
				}
				if (tmpy < tx[i][1]) {
					tx[i][1] = tmpy;
				}
				if (tmpy > tx[i][3]) {
					tx[i][3] = tmpy;
				}
			}
			tx[i][4] = (short) ((tx[i][0] + tx[i][2]) >> 1);
			tx[i][5] = (short) ((tx[i][1] + tx[i][3]) >> 1);
			tx[i][2] -= tx[i][0];
			tx[i][3] -= tx[i][1];
		}
		bubbleHints.setTileCoords(tx);
		GameLoop.getInstance().setState(2);
	}

	/**
	 * Reads a short count and clamps negative values to zero.
	 */
	private static short readCount(PacketReader packet) {
		short count = packet.readShort();
		return count < 0 ? 0 : count;
	}

}
