/*
 * Loads a binary layout resource and replays it, frame by frame, onto a Graphics or through
 * ItemRenderer callbacks. readData fills lookup tables in a fixed order. render picks a layer
 * through mapCells using the StatValues mode and frame, then walks its cells. It draws tiles,
 * tiled groups and filled blocks itself, and hands text, items and extended items to the handler.
 * Tile images load on demand from basePath and are cached. Until a load completes without error,
 * render does nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapRenderer {
    /**
     * Image cache indexed by image number, grown by getImage when a larger number is asked for.
     */
    private Image[] images = new Image[38];
    /**
     * Set only at the end of a fully successful readData.
     */
    private boolean loaded;

    // sprite data
    private short[] tileIds;
    /**
     * Rows of [tileIds index, source x, source y, width, height] read by drawSprite.
     */
    private short[][] tileRects;
    /**
     * Groups of strings; a text cell passes one whole group to drawTextBlock.
     */
    private String[][] texts;
    /**
     * Three-value rows passed unchanged as the args array of the handler callbacks.
     */
    private int[][] colors;
    /**
     * Colour values referenced by index from frameCells and blocks.
     */
    private int[] ints;
    /**
     * Extended-item rows of [width, height, args row].
     */
    private short[][] spriteRects;
    // frame descriptor
    private short[][] frameCells;
    /**
     * Tiled groups: [2] holds the rows, [3] the columns and [4] the tileRects index. render does
     * not read [0] or [1].
     */
    private short[][] tileGroups;
    /**
     * Filled rectangles of [width, height, colour index into ints].
     */
    private short[][] blocks;
    // drawing cells
    private short[][][] cellLayers;
    /**
     * Rows of layer indices into cellLayers: the row is StatValues.mode and the column is the
     * frame (offsetZ).
     */
    private short[][] mapCells;
    /**
     * Directory for tile PNGs. It is null only after the no-arg constructor, in which case
     * getImage falls back to "test".
     */
    private String basePath;

    /**
     * Nothing is loaded, so render returns at once.
     */
    public MapRenderer() {
        this.loaded = false;
    }

    public MapRenderer(String path) {
        this.loaded = false;
        load("test", path);
    }

    public MapRenderer(String dir, String file) {
        this.loaded = false;
        load(dir, file);
    }

    public final Image getImage(short idx) {
        // Grows the cache to idx + 5 and keeps the images already loaded. For example, idx 40 with
        // 38 slots gives 45 slots.
        if (idx >= this.images.length) {
            Image[] old = new Image[this.images.length];
            System.arraycopy(this.images, 0, old, 0, this.images.length);
            this.images = new Image[(idx + 5)];
            System.arraycopy(old, 0, this.images, 0, old.length);
        }
        if (this.basePath == null) {
            this.basePath = "test";
        }
        // Loads basePath/idx.png once per slot. A null result is not cached and is tried again on
        // the next call.
        if (this.images[idx] == null) {
            this.images[idx] = UiHelper.loadImage(new StringBuffer(String.valueOf(this.basePath)).append("/").append(idx).append(".png").toString());
        }
        return this.images[idx];
    }

    private void load(String dir, String file) {
        this.basePath = dir;
        InputStream is;
        // The resource path is "/" + dir + "/" + file. If it is absent, nothing is read and loaded
        // stays false.
        if ((is = getClass().getResourceAsStream(new StringBuffer(String.valueOf("/")).append(dir).append("/").append(file).toString()))!= null) {
            readData(is);
        }
    }

    private void readData(InputStream in) {
        if (in == null) {
            return;
        }
        DataInputStream dis = new DataInputStream(in);
        try {
            // Count-prefixed tables are read strictly in this order. Any read error, including a
            // short file, is printed and leaves loaded false, possibly with some tables already
            // filled.
            short pos = dis.readShort();
            this.tileIds = new short[pos];
            for (int n = 0; n < pos; n++) {
                this.tileIds[n] = dis.readShort();
            }
            short v4 = dis.readShort();
            this.tileRects = new short[v4][5];
            for (int a = 0; a < v4; a++) {
                this.tileRects[a][0] = dis.readShort();
                this.tileRects[a][1] = dis.readShort();
                this.tileRects[a][2] = dis.readShort();
                this.tileRects[a][3] = dis.readShort();
                this.tileRects[a][4] = dis.readShort();
            }
            short count = dis.readShort();
            this.texts = new String[count][];
            for (int idx = 0; idx < count; idx++) {
                int c = dis.readShort();
                this.texts[idx] = new String[c];
                for (int i = 0; i < c; i++) {
                    this.texts[idx][i] = dis.readUTF();
                }
            }
            // z is the width of every value in the args rows: 1 byte, 2 short, 4 int.
            byte z = dis.readByte();
            count = dis.readShort();
            this.colors = new int[count][3];
            if (z == 1) {
                for (int pIdx = 0; pIdx < count; pIdx++) {
                    this.colors[pIdx][0] = dis.readByte();
                    this.colors[pIdx][1] = dis.readByte();
                    this.colors[pIdx][2] = dis.readByte();
                }
            } else if (z == 2) {
                for (int pIdx = 0; pIdx < count; pIdx++) {
                    this.colors[pIdx][0] = dis.readShort();
                    this.colors[pIdx][1] = dis.readShort();
                    this.colors[pIdx][2] = dis.readShort();
                }
            } else if (z == 4) {
                for (int pIdx = 0; pIdx < count; pIdx++) {
                    this.colors[pIdx][0] = dis.readInt();
                    this.colors[pIdx][1] = dis.readInt();
                    this.colors[pIdx][2] = dis.readInt();
                }
            }
            pos = dis.readShort();
            this.ints = new int[pos];
            for (int i = 0; i < pos; i++) {
                this.ints[i] = dis.readInt();
            }
            count = dis.readShort();
            this.spriteRects = new short[count][3];

            for (int i = 0; i < count; i++) {
                this.spriteRects[i][0] = dis.readShort();
                this.spriteRects[i][1] = dis.readShort();
                this.spriteRects[i][2] = dis.readShort();
            }
            int w = dis.readShort();
            // Row layout: [0] width, [1] height, [2] back-colour and [3] front-colour indices into
            // ints, [4] style, [5] args row, [6] texts group, [7] anchor.
            this.frameCells = new short[w][8];
            for (int bIdx = 0; bIdx < w; bIdx++) {
                this.frameCells[bIdx][0] = dis.readShort();
                this.frameCells[bIdx][1] = dis.readShort();
                this.frameCells[bIdx][2] = dis.readShort();
                this.frameCells[bIdx][3] = dis.readShort();
                this.frameCells[bIdx][4] = dis.readByte();
                this.frameCells[bIdx][5] = dis.readShort();
                this.frameCells[bIdx][6] = dis.readShort();
                byte align = dis.readByte();
                // An alignment byte of 1 becomes 17, 2 becomes 24 and anything else 20, matching
                // the Graphics anchors TOP|HCENTER, TOP|RIGHT and TOP|LEFT.
                if (align == 1) {
                    this.frameCells[bIdx][7] = 17;
                } else if (align == 2) {
                    this.frameCells[bIdx][7] = 24;
                } else {
                    this.frameCells[bIdx][7] = 20;
                }
            }
            int q = dis.readShort();
            this.blocks = new short[q][3];
            for (int z2 = 0; z2 < q; z2++) {
                this.blocks[z2][0] = dis.readShort();
                this.blocks[z2][1] = dis.readShort();
                this.blocks[z2][2] = dis.readShort();
            }
            short qat = dis.readShort();
            this.tileGroups = new short[qat][5];
            for (int j = 0; j < qat; j++) {
                this.tileGroups[j][0] = dis.readShort();
                this.tileGroups[j][1] = dis.readShort();
                this.tileGroups[j][2] = dis.readByte();
                this.tileGroups[j][3] = dis.readByte();
                this.tileGroups[j][4] = dis.readShort();
            }
            short layerCount = dis.readShort();
            this.cellLayers = new short[layerCount][][];
            for (int g = 0; g < layerCount; g++) {
                short gSize = dis.readShort();
                this.cellLayers[g] = new short[gSize][];
                for (int gi = 0; gi < gSize; gi++) {
                    this.cellLayers[g][gi] = new short[5];
                    // Each cell is [kind, transform, table index, x, y].
                    this.cellLayers[g][gi][0] = dis.readByte();
                    // Only sprite (0) and tiled (4) cells carry a transform byte. Values 0-7 are
                    // stored, any other value leaves 0, and cells of other kinds keep 0.
                    if (this.cellLayers[g][gi][0] == 0 || this.cellLayers[g][gi][0] == 4) {
                        byte type = dis.readByte();
                        if (type == 0) {
                            this.cellLayers[g][gi][1] = 0;
                        } else if (type == 1) {
                            this.cellLayers[g][gi][1] = 1;
                        } else if (type == 2) {
                            this.cellLayers[g][gi][1] = 2;
                        } else if (type == 3) {
                            this.cellLayers[g][gi][1] = 3;
                        } else if (type == 4) {
                            this.cellLayers[g][gi][1] = 4;
                        } else if (type == 5) {
                            this.cellLayers[g][gi][1] = 5;
                        } else if (type == 6) {
                            this.cellLayers[g][gi][1] = 6;
                        } else if (type == 7) {
                            this.cellLayers[g][gi][1] = 7;
                        }
                    }
                    this.cellLayers[g][gi][2] = dis.readShort();
                    this.cellLayers[g][gi][3] = dis.readShort();
                    this.cellLayers[g][gi][4] = dis.readShort();
                }
            }
            count = dis.readShort();
            this.mapCells = new short[count][];
            for (int r = 0; r < count; r++) {
                pos = dis.readShort();
                this.mapCells[r] = new short[pos];
                for (int i2 = 0; i2 < pos; i2++) {
                    this.mapCells[r][i2] = dis.readShort();
                }
            }
            this.loaded = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closing the DataInputStream also closes the stream underneath it, and any close
            // error is ignored.
            try {
                dis.close();
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
    }

    public final void render(Graphics g, ItemRenderer handler, StatValues vals) {
        short rectY;
        short[] cell;
        if (!this.loaded) {
            return;
        }
        // vals.mode and vals.offsetZ must both index inside mapCells.
        int idx = this.mapCells[vals.mode][vals.offsetZ];
        short baseX = vals.offsetX;
        short baseY = vals.offsetY;
        // Kinds 1-3 reach the handler even with null Graphics, which lets a handler build widgets
        // in a layout pass. Kinds 0, 4 and 5 draw only with a real Graphics. Handlers receive the
        // cell offset and the base separately.
        for (int anim = 0; anim < this.cellLayers[idx].length; anim++) {
            cell = this.cellLayers[idx][anim];
            short x = baseX;
            short y = baseY;

            switch (cell[0]) {
                case 0:
                    if (g != null) {
                        drawSprite(g, this.tileRects[cell[2]], x, y, cell[3], cell[4], cell[1]);
                    }
                    break;
                case 1:
                    // cell[2] picks a frameCells row, which selects the texts group, size, style,
                    // front and back colours from ints, the anchor and the args row.
                    handler.drawTextBlock(g, this.texts[this.frameCells[cell[2]][6]], cell[3], cell[4], x, y, this.frameCells[cell[2]][0], this.frameCells[cell[2]][1], this.frameCells[cell[2]][4], this.ints[this.frameCells[cell[2]][3]], this.ints[this.frameCells[cell[2]][2]], this.frameCells[cell[2]][7], this.colors[this.frameCells[cell[2]][5]]);
                    break;
                case 2:
                    handler.drawItemExt(g, cell[3], cell[4], x, y, this.spriteRects[cell[2]][0], this.spriteRects[cell[2]][1], this.colors[this.spriteRects[cell[2]][2]]);
                    break;
                case 3:
                    handler.drawItem(g, cell[3], cell[4], x, y, this.colors[cell[2]]);
                    break;
                case 4:
                    if (g != null) {
                        // Repeats one tile over rows by columns, stepping by the tile's own size.
                        // For example, a 16x8 tile in 2 rows of 3 lands at x offsets 0, 16, 32 and
                        // y offsets 0, 8, covering 48x16.
                        short[] blk = this.tileGroups[cell[2]];
                        short bx = (short) (cell[3] + x);
                        int i = cell[4] + y;
                        short flip = cell[1];
                        int tx2 = i;
                        int tx1 = bx;
                        short[] t = this.tileRects[blk[4]];
                        for (int q = 0; q < blk[2]; q++) {
                            // bx is reused as the column counter after its value was saved in tx1.
                            for (bx = 0; bx < blk[3]; bx += 1) {
                                drawSprite(g, t, (short) tx1, (short) tx2, (short) (t[3] * bx), (short) (t[4] * q), flip);
                            }
                        }
                    }
                    break;
                case 5:
                    if (g != null) {
                        short[] bl = this.blocks[cell[2]];
                        short rectX = (short) (cell[3] + x);
                        rectY = (short) (cell[4] + y);
                        // Clips to the block's own rectangle and fills it with a colour from ints.
                        // The clip is left set afterwards.
                        g.setClip(rectX, rectY, bl[0], bl[1]);
                        g.setColor(this.ints[bl[2]]);
                        g.fillRect(rectX, rectY, bl[0], bl[1]);
                    }
                    break;
            }
        }
        // advance to the next frame and stay on the last one
        vals.offsetZ = (short) (vals.offsetZ < (this.mapCells[vals.mode]).length - 1 ? vals.offsetZ + 1 : vals.offsetZ);
    }

    private void drawSprite(Graphics g, short[] tile, short baseX, short baseY, short dx, short dy, int align) {
        // Draws the tile's source rectangle from image tileIds[tile[0]] with the cell's transform
        // at base plus offset, using anchor value 20.
        TextUtil.drawRegion(g, getImage(this.tileIds[tile[0]]), tile[1], tile[2], tile[3], tile[4], align, baseX + dx, baseY + dy, 20);
    }
}
