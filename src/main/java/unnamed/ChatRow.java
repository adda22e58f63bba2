/*
 * Holds one ranking-table row decoded from a packet and draws it across the four column panels of
 * its table. The name is shortened once to fit its column, with "..." added when it was cut. While
 * the row is selected, the full name is drawn as a scrolling label instead.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChatRow implements ListCell {

    private int titleId;
    private String name;
    private byte flag;
    private byte alignment;
    private short valueId;
    private ChoiceList extra;
    public RankPanel table;
    private int textOffset = 0;
    private String clippedName;
    private boolean truncated;

    /**
     * Fields are read in wire order. The skipped block and the unnamed int still have to be
     * consumed so the fields after them line up.
     */
    public static ChatRow readFrom(PacketReader r) {
        ChatRow row = new ChatRow();
        row.titleId = r.readInt();
        PacketDecoder.readBlock8(r);
        row.name = r.readString();
        row.valueId = r.readShort();
        r.readInt();
        row.flag = r.readByte();
        row.alignment = r.readByte();
        row.extra = new ChoiceList();
        return row;
    }

    public final void onKey(int i) {
    }

    public final void draw(Graphics g, int x, int y, boolean selected) {
        // Nothing is drawn unless the owning table is marked dirty.
        if (!table.dirty) return;

        int rowWidth;

        // shorten the name once so it fits its column, ending with "..."
        if (!truncated) {
            truncated = true;
            this.clippedName = this.name;
            int maxW = this.table.panels[1].getW() - 15;
            boolean cut = false;
            while (TextUtil.font.stringWidth(this.clippedName) > maxW) {
                this.clippedName = this.clippedName.substring(0, this.clippedName.length() - 1);
                cut = true;
            }
            if (cut) {
                int adjustedW = maxW - TextUtil.font.stringWidth("...");
                while (TextUtil.font.stringWidth(this.clippedName) > adjustedW) {
                    this.clippedName = this.clippedName
                            .substring(0, this.clippedName.length() - 1);
                }
                this.clippedName = new StringBuffer(String.valueOf(this.clippedName))
                        .append("...").toString();
            }
        }

        // The highlight spans from the left edge of column 0 to the right edge of column 3.
        rowWidth = table.panels[3].getX() + table.panels[3].getW() - table.panels[0].getX();
        if (selected) {
            UiHelper.clipAndDrawTiles(g, table.panels[0].getX(), y - 3, rowWidth, 20);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(GameConfig.colorPaletteC[0]);
        } else {
            g.setColor(GameConfig.colorPaletteC[1]);
        }

        UiHelper.drawNumberAt(g, titleId,
                table.panels[0].getX() + table.panels[0].getW() / 2,
                y, (byte) 4);
        UiHelper.drawStarIcon(g, table.panels[1].getX(), y + 3, 2 - alignment);

        if (selected) {
            // The returned offset is kept between frames so the selected name keeps scrolling. An
            // unselected row resets it to 0, so scrolling starts again the next time it is
            // selected.
            textOffset = UiHelper.drawScrollingLabel(
                    g, name,
                    table.panels[1].getX() + 15,
                    y - 3,
                    table.panels[1].getW() - 15,
                    GameConfig.colorPaletteC[1],
                    textOffset, true, false);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); // the label clips to the name's column; the level is drawn after
        } else {
            textOffset = 0;
            g.drawString(clippedName, table.panels[1].getX() + 15, y - 3,
                    Graphics.TOP | Graphics.LEFT);
        }

        UiHelper.drawNumberAt(g, valueId,
                table.panels[2].getX() + table.panels[2].getW() / 2,
                y, (byte) 4);
        UiHelper.drawTextWithAlign(g, TextLoader.describeMask(flag),
                table.panels[3].getX(), y, 0, 0);
    }
}
