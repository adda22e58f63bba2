/*
 * Tree row that prefixes its text with "-" when expanded, "+" when collapsed and nothing when it
 * has no children. It draws a highlight when it is the selected row, and scrolls its label only
 * while its parent is the selected node.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SignedValueRow extends TreeNode {
    private int scrollOffset = 0;

    public SignedValueRow(ScrollList3 layout) {
        super(layout);
    }

    public final void paintRow(Graphics g, int x, int y) {
        int curY = getRowY() + y;
        String s = null;
        if (this.children == null) {
            s = this.text;
        } else if (this.expanded) {
            s = new StringBuffer("-").append(this.text).toString();
        } else {
            s = new StringBuffer("+").append(this.text).toString();
        }
        // Rows are matched by index, not by identity.
        if (this.layout.selected.index == this.index) {
            UiHelper.clipAndDrawTiles(g, x, curY - 1, this.layout.width, g.getFont().getHeight());
        }
        g.setColor(this.defaultColor);
        boolean isSel = false;
        if (this.parent == this.layout.selected) {
            isSel = true;
        } else {
            // The offset is reset whenever the parent is not selected, so scrolling restarts the
            // next time it is.
            this.scrollOffset = 0;
        }
        this.scrollOffset = UiHelper.drawScrollingLabel(g, s, x, curY, this.layout.width, this.defaultColor, this.scrollOffset, isSel, false);
    }
}
