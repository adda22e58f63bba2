/*
 * Draws a tree row as its text prefixed with "- " when expanded or "+ " when collapsed, over a
 * tile highlight when the layout's selected item has this row's index. Selecting the row flips
 * that state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DeltaRow extends TreeNode {
    public DeltaRow(ScrollList3 list) {
        super(list);
    }

    public final void paintRow(Graphics graphics, int x, int y) {
        int rowY = this.getRowY() + y;
        if (this.layout.hasItems() && this.layout.selected.index == this.index) {
            UiHelper.clipAndDrawTiles(graphics, x, rowY, this.layout.width, TextUtil.font.getHeight());
        }
        graphics.setColor(15198183);
        if (this.expanded) {
            graphics.drawString(new StringBuffer("- ").append(this.text).toString(), x, rowY, 0);
        } else {
            graphics.drawString(new StringBuffer("+ ").append(this.text).toString(), x, rowY, 0);
        }
    }

    public final void onSelect(byte b) {
        // The layout is refreshed after the flip so it picks up the new expanded state.
        this.expanded = !this.expanded;
        this.layout.refresh();
    }
}
