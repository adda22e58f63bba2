/*
 * Base for a map of tiles grouped in rows, where each row has a name and a flag byte at the same
 * index. buildTiles registers one MapMarker sprite per tile, all sharing one Animation that drawAt
 * advances once per frame before the subclass paints in paintTiles. locateTile turns pixel
 * coordinates into a 16-pixel grid cell, finds the row holding a tile at that cell and records it,
 * so getName and getFlag then answer for that row.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class TileMap {
    /**
     * Shared by every marker built in buildTiles, so one advanceFrame per drawAt steps all of them
     * together.
     */
    private Animation renderer = new Animation(true);
    private SpriteManager manager = SpriteManager.getInstance();
    private short[] offsets;
    private boolean inside;
    private byte tileIndex;
    /**
     * Rows of tile cells in 16-pixel grid units; names and flags are indexed by row.
     */
    protected ShortPoint[][] tiles;
    protected short[][] tileCoords;
    protected String[] names;
    private byte[] flags;

    /**
     * Must run after tiles is set. Each tile gets a fresh 8-byte record, so no two markers share
     * one.
     */
    public final void buildTiles() {
        if (renderer == null) {
            renderer = new Animation(true);
        }
        for (int i = 0; i < this.tiles.length; ++i) {
            for (int j = 0; j < this.tiles[i].length; ++j) {
                byte[] record = new byte[8];
                record[0] = 0;
                record[1] = 0;
                record[2] = 0;
                record[3] = 0;
                record[4] = 0;
                record[5] = 0;
                record[6] = 0;
                record[7] = 15;
                ObjectId byteStream = new ObjectId(record);
                // Create a MapMarker object for each tile at its
                // grid coordinates from the tiles array
                MapMarker marker = new MapMarker(this.renderer, byteStream, this.tiles[i][j].getOffsetX(), this.tiles[i][j].getOffsetY());
                this.manager.addSprite(marker, false);
            }
        }
    }

    public final ShortPoint[][] getTiles() {
        return this.tiles;
    }

    public void setTiles(ShortPoint[][] tileCurrentArr) {
        this.tiles = tileCurrentArr;
    }

    public final short[][] getTileCoords() {
        return this.tileCoords;
    }

    public final void setTileCoords(short[][] tileNextArr) {
        this.tileCoords = tileNextArr;
    }

    public final boolean isInside() {
        return this.inside;
    }

    public final void resetInside(boolean value) {
        this.inside = false;
    }

    /**
     * Valid only after locateTile found a row; a miss leaves tileIndex at -1, which is out of
     * range here.
     */
    public final String getName() {
        return this.names[this.tileIndex];
    }

    public final byte getFlag() {
        return this.flags[this.tileIndex];
    }

    public final byte[] getFlags() {
        return this.flags;
    }

    public final void setFlags(byte[] bs) {
        this.flags = bs;
    }

    public final short[] getOffsets() {
        return this.offsets;
    }

    public final void setOffsets(short[] array) {
        this.offsets = array;
    }

    public final String[] getNames() {
        return this.names;
    }

    public final void setNames(String[] array) {
        this.names = array;
    }

    public final void drawAt(Graphics graphics, int a, int b) {
        this.renderer.advanceFrame();
        this.paintTiles(graphics, a, b);
    }

    public abstract void paintTiles(Graphics graphics, int a, int b);

    /**
     * Integer division truncates, so (40, 70) gives cell (2, 4) and any x from 0 to 15 gives
     * column 0. The first matching row wins.
     */
    public final void locateTile(int x, int y) {
        short tileX = (short) (x / 16);
        short tileY = (short) (y / 16);
        // Index of the row holding a tile at the given grid cell, or -1
        byte found = -1;
        search:
        for (byte row = 0; row < this.tiles.length; row++) {
            for (int col = 0; col < this.tiles[row].length; col++) {
                if (tileX == this.tiles[row][col].getOffsetX() && tileY == this.tiles[row][col].getOffsetY()) {
                    found = row;
                    break search;
                }
            }
        }
        // found stays -1 when no cell matches, which clears inside.
        this.tileIndex = found;
        if (this.tileIndex >= 0) {
            this.inside = true;
        } else {
            this.inside = false;
        }
    }

    public final void clearOffsets() {
        this.offsets = null;
    }
}
