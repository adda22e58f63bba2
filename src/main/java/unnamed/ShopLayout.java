/*
 * Lays out and draws a shop page through a renderer callback scheme: the MapRenderer calls
 * drawItem, drawTextBlock and drawItemExt with metadata naming the element being drawn. A pass
 * with null graphics, run once in the constructor, only records the rectangles of eight grid
 * cells. create then builds a two-column TileMapView over those cells and a hit area enclosing
 * them. Later paint calls draw the frames, header, currency counts and, via draw, a scroll bar
 * beside the grid.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShopLayout implements Consumer, ItemRenderer, EntryPainter {
    private MapScreen4 owner;
    private MapRenderer renderer;
    private StatValues frame;
    private String header;
    /**
     * Four rows of two cells, filled in by the measuring pass.
     */
    private RectHitArea[][] cells = new RectHitArea[4][2];
    private TileMapView grid;
    private int gridX;
    private int gridY;
    private int gridBottom;
    public ScrollBar table;

    public final TileMapView getGrid() {
        return this.grid;
    }

    public final void setHeader(String header) {
        this.header = header;
    }

    public static ShopLayout create(MapScreen4 owner, MapRenderer renderer, StatValues frame
            , ShopItem[] items) {
        // Rounds up: 5 items need 3 rows, with item 4 at row 2, column 0 and row 2, column 1 left
        // null.
        final int rowCount = items.length / 2 + (items.length % 2 != 0 ? 1 : 0);
        final ShopItem[][] cellItems = new ShopItem[rowCount][2];

        for (int i = 0; i < items.length; i++) {
            cellItems[i / 2][i % 2] = items[i];
        }

        final ShopLayout layout = new ShopLayout(owner, renderer, frame);
        layout.grid = new TileMapView(cellItems, layout.cells);
        // Extends one pixel outside the first row's left and right cells and runs from the top of
        // row 0 to the bottom of row 3. It needs every corner cell set by the constructor's pass.
        layout.grid.setHitArea(
            new RectHitArea(
                layout.cells[0][0].getX() - 1,
                layout.cells[0][0].getY() - 1,
                layout.cells[0][1].getX() + layout.cells[0][1].getW() + 1 - (layout.cells[0][0].getX() - 1),
                layout.cells[3][0].getY() + layout.cells[3][0].getH() + 1 - (layout.cells[0][0].getY() - 1)
            )
        );
        // The layout also paints the grid's overlay, through draw.
        layout.grid.setOverlay(layout);
        return layout;
    }

    private ShopLayout(MapScreen4 owner, MapRenderer renderer, StatValues frame) {
        this.owner = owner;
        this.renderer = renderer;
        this.frame = frame;
        // Mode 1 is set before every render, both here and in paint.
        frame.mode = 1;
        // a render pass without graphics collects the cell positions
        renderer.render(null, this, frame);
    }

    public final void paint(Graphics graphics) {
        this.frame.mode = 1;
        this.renderer.render(graphics, this, this.frame);
    }

    public final void drawItem(Graphics graphics, short x, short y,
            short itemX, short itemY, int[] metadata) {
        // Null graphics means the measuring pass, and nothing here needs recording.
        if (graphics == null) {
            return;
        }
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (metadata[0] == 1) {
            if (metadata[1] == 0) {
                graphics.setColor(0);
                graphics.drawLine(x + itemX - 115, y + itemY - 1,
                        x + itemX + 115, y + itemY - 1);
                graphics.drawLine(x + itemX - 115, y + itemY + 2,
                        x + itemX + 115, y + itemY + 2);
                graphics.setColor(0xa8a9a9);
                graphics.fillRect(x + itemX - 115, y + itemY, 230, 2);
            }
        } else if (metadata[0] == 2) {
            graphics.drawImage(ImageBank.getSubTitleImage(),
                               x + itemX, y + itemY, Graphics.LEFT | Graphics.TOP);
            UiHelper.drawPlainText(graphics, this.header, x + itemX + 6, y + itemY + 3);
        } else if (metadata[0] == 3) {
            if (metadata[1] == 0) {
                // Index 0 shows diamonds and index 2 crystals, each with its own icon style.
                UiHelper.drawIconWithNumber(graphics, (byte) 2, x + itemX,
                        y + itemY, GameContext.getInstance().getDiamonds());
            } else if (metadata[1] == 2) {
                UiHelper.drawIconWithNumber(graphics, (byte) 1, x + itemX,
                        y + itemY, GameContext.getInstance().getCrystals());
            }
        }
    }

    public final void drawTextBlock(Graphics graphics, String[] lines, short x, short y,
            short itemX, short itemY, short width, short height,
            int param7, int param8, int param9, int param10, int[] metadata) {
        if (graphics == null) {
            return;
        }
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Only the first line is drawn.
        if (metadata[0] == 1) {
            UiHelper.drawTextWithAlign(graphics, lines[0], x + itemX, y + itemY,
                    4, 0);
        }
    }

    public final void drawItemExt(Graphics graphics, short x, short y,
            short itemX, short itemY, short width, short height, int[] metadata) {
        if (graphics == null) {
            if (metadata[0] == 3) {
                switch (metadata[1]) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    // Index 1 is the right cell of the first row, so its right edge and top place
                    // the scroll bar.
                    if (metadata[1] == 1) {
                        this.gridX = x + itemX + width;
                        this.gridY = y + itemY;
                    }
                    // Indices map row by row onto two columns: index 5 is row 2, column 1.
                    final int row = metadata[1] / 2;
                    final int col = metadata[1] % 2;
                    // The left cell of the last row gives the bottom of the scroll bar's track.
                    if (row == this.cells.length - 1 && col == 0) {
                        this.gridBottom = y + itemY + height;
                    }
                    this.cells[row][col] = new RectHitArea((short) (x + itemX),
                            (short) (y + itemY), width, height);
                    break;
                }
            }
            return;
        }

        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        if (metadata[0] == 1) {
            if (metadata[1] == 0) {
                graphics.setColor(0x484848);
                graphics.fillRect(x + itemX, y + itemY, width, height);
                UiHelper.drawFrame(graphics, x + itemX, y + itemY, width, height, 0);
            } else if (metadata[1] == 1) {
                MapScreen4.drawFrame(graphics, x + itemX, y + itemY,
                                  width, height, 0, 0x717272, 0x272727);
            }
        } else if (metadata[0] == 2) {
            UiHelper.drawHorizontalTrack(graphics, x + itemX, y + itemY, width);
        }
    }
    public final void accept(final Object consume) {
        if (this.owner != null) {
            this.owner.accept(consume);
        }
    }
    public final boolean draw(final Graphics graphics, final Object[] params) {
        final TileMapView grid = (TileMapView) params[0];
        // Shows a scroll bar only when the grid reports more columns than rows. The bar is created
        // once and bound to this layout's grid.
        if (grid.getColumnCount() > grid.getRowCount()) {
            if (this.table == null) {
                this.table = new ScrollBar(this.grid);
            }
            this.table.setup(graphics, this.gridX, this.gridY, this.gridBottom - this.gridY
                              , grid.getOffset(), grid.getColumnCount(), grid.getRowCount());
        }
        // Always returns false.
        return false;
    }
}
