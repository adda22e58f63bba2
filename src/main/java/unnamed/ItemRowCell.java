/*
 * List row that shows an item's name, level and quality label, and reports its fields to the host
 * when selected.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemRowCell extends TreeNode {
    public int itemId;
    public String itemName;
    public int level;
    public int qualityIndex;
    public boolean highlighted;
    private Owner listener;

    public ItemRowCell(ScrollList3 list, Owner host) {
        super(list);
        this.listener = host;
    }

    public final void paintRow(Graphics g, int left, int top) {
        int rowY = getRowY() + top;
        // The selected row gets a tiled background one font-height tall across the list width.
        if (layout.selected.index == index) {
            UiHelper.clipAndDrawTiles(g, left, rowY, layout.width, TextUtil.font.getHeight());
        }
        // Highlighted rows draw the name and level in one colour and the quality label in its
        // palette colour; other rows draw all three in a single colour. qualityIndex must be a
        // valid index into both GameConfig.colorPaletteA and MentorSelection.labels.
        if (highlighted) {
            g.setColor(15198183);
            g.drawString(itemName, left, rowY, 0);
            g.drawString(new StringBuffer(String.valueOf(level)).append("级").toString(), (left + layout.width) / 2, rowY, 17);
            g.setColor(GameConfig.colorPaletteA[qualityIndex]);
            g.drawString(MentorSelection.labels[qualityIndex], left + layout.width, rowY, 24);
            return;
        }
        g.setColor(10724259);
        g.drawString(itemName, left, rowY, 0);
        g.drawString(new StringBuffer(String.valueOf(level)).append("级").toString(), (left + layout.width) / 2, rowY, 17);
        g.drawString(MentorSelection.labels[qualityIndex], left + layout.width, rowY, 24);
    }

    public final void onSelect(byte mode) {
        this.listener.onMemberSelected(this.itemId, this.itemName, this.level, this.qualityIndex, this.highlighted);
    }
}
