package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The map of the current field and the view over it. The map file "map/&lt;field&gt;.bin" (big-endian) holds:
 * short cols, short rows; rows*cols short tiles (bits 0-11 tile in the tile sheet, 0xFFF none; bit 14 drawn over
 * the sprites; bit 15 wall); UTF tile sheet path (16x16 tiles); byte layers, each: byte flag, UTF sheet path,
 * byte frames, frames x 5 shorts (sx, sy, transform, w, h); byte backgrounds, each: UTF image path, short x, short y;
 * short units, each 9 shorts (x, moveable, land-based, frame, y, frame count, first frame, 0, layer).
 */
public final class Camera {

	public static final int TILE = 16;

	public static short[][] tiles;
	public static short[][][] frameInfo;
	public static Object view;
	public static int offsetX;
	public static int offsetY;
	private static int mapPixelW;
	private static int mapPixelH;

	public ResourceBytes data;
	private short field = -1;
	public short width;
	public short height;
	public short tileWidth = TILE;
	public short tileHeight = TILE;
	public byte layerCount;
	public byte[] layerFlags;
	public byte cellCount;
	private short[][] cellPos;
	private short[][] unitData;
	public Actor[] units;

	/** Asks for the map file of the field; true once this field's map is set up (setup). */
	public final boolean isInside(short field) {
		if (this.data == null || this.field != field) {
			this.field = field;
			this.data = new ResourceBytes(new StringBuffer("map/").append(field).append(".bin").toString(), true, (byte) 9);
		}
		return view == this.data;
	}

	/** Reads the map file and starts loading its images. */
	public final void setup() {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(this.data.getBytes()));
			this.width = in.readShort();
			this.height = in.readShort();
			tiles = new short[this.height][this.width];
			for (int row = 0; row < this.height; row++) {
				for (int col = 0; col < this.width; col++) {
					tiles[row][col] = in.readShort();
				}
			}
			ImageBank.setSprite(in.readUTF());
			this.layerCount = in.readByte();
			this.layerFlags = new byte[this.layerCount];
			frameInfo = new short[this.layerCount][][];
			for (short i = 0; i < this.layerCount; i++) {
				this.layerFlags[i] = in.readByte();
				String path = in.readUTF();
				if (this.layerFlags[i] != 0) {
					ImageBank.loadSpriteArrayEntry(path, i, this.layerCount);
				}
				frameInfo[i] = new short[in.readByte()][5];
				for (int f = 0; f < frameInfo[i].length; f++) {
					for (int k = 0; k < 5; k++) {
						frameInfo[i][f][k] = in.readShort();
					}
				}
			}
			this.cellCount = in.readByte();
			this.cellPos = new short[this.cellCount][2];
			for (short i = 0; i < this.cellCount; i++) {
				ImageBank.loadSpriteListEntry(in.readUTF(), i, this.cellCount);
				this.cellPos[i][0] = in.readShort();
				this.cellPos[i][1] = in.readShort();
			}
			this.unitData = new short[in.readShort()][9];
			for (int i = 0; i < this.unitData.length; i++) {
				for (int k = 0; k < 9; k++) {
					this.unitData[i][k] = in.readShort();
				}
			}
			in.close();
		} catch (IOException e) {
			this.width = 0;
			this.height = 0;
			tiles = new short[0][0];
		}
		mapPixelW = this.width * TILE;
		mapPixelH = this.height * TILE;
		view = this.data;
	}

	/** Builds the map objects as sprites. */
	public final void init() {
		int count = this.unitData == null ? 0 : this.unitData.length;
		this.units = new Actor[count];
		for (int i = 0; i < count; i++) {
			byte[] key = new byte[8];
			key[0] = (byte) (i >> 8);
			key[1] = (byte) i;
			key[7] = 16;
			SpriteUnit unit = new SpriteUnit(new ObjectId(key));
			unit.setData(this.unitData[i]);
			unit.posX = this.unitData[i][0];
			unit.posY = this.unitData[i][4];
			this.units[i] = unit;
		}
	}

	public final void release() {
		this.data = null;
		this.field = -1;
		this.units = null;
		this.unitData = null;
		tiles = null;
		frameInfo = null;
		view = null;
		ImageBank.releaseSprites();
	}

	public static int getOffsetX() {
		return offsetX;
	}

	public static int getOffsetY() {
		return offsetY;
	}

	public static void setX(int x) {
		offsetX = x;
	}

	public static void setY(int y) {
		offsetY = y;
	}

	public static int getViewWidth() {
		return GameConfig.screenWidth;
	}

	public static int getViewHeight() {
		return GameConfig.screenHeight;
	}

	/** Puts the view's top-left corner at (x, y), kept inside the map. */
	public final void setView(int x, int y) {
		int maxX = mapPixelW - getViewWidth();
		int maxY = mapPixelH - getViewHeight();
		offsetX = x > maxX ? maxX : x;
		offsetY = y > maxY ? maxY : y;
		if (offsetX < 0) {
			offsetX = 0;
		}
		if (offsetY < 0) {
			offsetY = 0;
		}
	}

	public final void moveView(int dx, int dy) {
		this.setView(offsetX + dx, offsetY + dy);
	}

	private static boolean isWall(int col, int row) {
		return tiles == null || row < 0 || col < 0 || row >= tiles.length || col >= tiles[row].length
				|| TextUtil.isBlocked(tiles[row][col]);
	}

	public final boolean isWalkable(int x, int y) {
		return !isWall(x >> 4, y >> 4);
	}

	/** Moving in dir into a wall at (x, y): the direction that slides past its corner, or -1. */
	public final byte getBlock(int x, int y, byte dir) {
		int col = x >> 4;
		int row = y >> 4;
		int offset = dir == 0 || dir == 2 ? x & 15 : y & 15;
		if (dir == 0 || dir == 2) {
			if (offset < 8 && !isWall(col - 1, row)) {
				return 1;
			}
			if (offset >= 8 && !isWall(col + 1, row)) {
				return 3;
			}
		} else if (dir == 1 || dir == 3) {
			if (offset < 8 && !isWall(col, row - 1)) {
				return 0;
			}
			if (offset >= 8 && !isWall(col, row + 1)) {
				return 2;
			}
		}
		return -1;
	}

	private static void drawTiles(Graphics g, boolean over) {
		Image sheet = ImageBank.getSpriteImage();
		if (tiles == null || sheet == null) {
			return;
		}
		int sheetCols = sheet.getWidth() / TILE;
		int firstCol = offsetX / TILE;
		int firstRow = offsetY / TILE;
		int lastCol = (offsetX + getViewWidth()) / TILE;
		int lastRow = (offsetY + getViewHeight()) / TILE;
		for (int row = firstRow < 0 ? 0 : firstRow; row <= lastRow && row < tiles.length; row++) {
			for (int col = firstCol < 0 ? 0 : firstCol; col <= lastCol && col < tiles[row].length; col++) {
				int tile = tiles[row][col];
				int index = tile & 0xFFF;
				if (index == 0xFFF || ((tile & 0x4000) != 0) != over) {
					continue;
				}
				TextUtil.drawRegion(g, sheet, index % sheetCols * TILE, index / sheetCols * TILE, TILE, TILE, 0,
						col * TILE - offsetX, row * TILE - offsetY, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/** Background images, then the ground tiles. */
	public final void drawMap(Graphics g) {
		g.setClip(0, 0, getViewWidth(), getViewHeight());
		g.setColor(0);
		g.fillRect(0, 0, getViewWidth(), getViewHeight());
		ImageHolder[] backgrounds = ImageBank.getSpriteSlots();
		for (int i = 0; backgrounds != null && i < this.cellCount; i++) {
			if (backgrounds[i] != null && backgrounds[i].getImage() != null) {
				g.drawImage(backgrounds[i].getImage(), this.cellPos[i][0] - offsetX, this.cellPos[i][1] - offsetY,
						Graphics.TOP | Graphics.LEFT);
			}
		}
		drawTiles(g, false);
	}

	/** The tiles drawn over the sprites. */
	public static void drawHud(Graphics g) {
		drawTiles(g, true);
	}

	/** Draws a map object: its frame of its layer's sheet, bottom-centred on its position. */
	public static void drawUnit(Graphics g, short[] unit) {
		ImageHolder[] sheets = ImageBank.getSecondarySprites();
		if (sheets == null || sheets[unit[8]] == null || sheets[unit[8]].getImage() == null) {
			return;
		}
		short[] frame = frameInfo[unit[8]][unit[3]];
		TextUtil.drawRegion(g, sheets[unit[8]].getImage(), frame[0], frame[1], frame[3], frame[4], frame[2],
				unit[0] - offsetX, unit[4] - offsetY, Graphics.BOTTOM | Graphics.HCENTER);
	}

	/** Steps an animated map object to its next frame. */
	public static void updateUnit(short[] unit) {
		if (unit[5] > 1) {
			unit[3] = (short) (unit[6] + (unit[3] - unit[6] + 1) % unit[5]);
		}
	}
}
