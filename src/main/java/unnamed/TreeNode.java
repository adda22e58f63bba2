/*
 * Node of an expandable text tree shown as a scrolling list. linkAfter numbers the rows
 * depth-first through expanded nodes and chains them with next and prev, and the visible walks
 * follow that chain. paintTree draws the rows that fall in the layout's window, indenting each
 * level by 10 px. A root linked after null gets index -1, draws no row and adds no indent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TreeNode {
    public ScrollList3 layout;
    public int defaultColor = 56832;
    public String text;
    public boolean expanded;
    public TreeNode[] children;

    TreeNode next;
    private TreeNode prev;
    TreeNode parent;
    public int index;
    private boolean visible = true;

    public TreeNode() {
    }

    public TreeNode(ScrollList3 layout) {
        this.layout = layout;
    }

    public TreeNode(ScrollList3 layout, String text) {
        this.layout = layout;
        this.text = text;
    }

    public final void toggleExpanded() {
        if (this.children != null) {
            this.expanded = !this.expanded;
        }
    }

    /**
     * Indexes and links are set only here, so this must be rerun from the root after expanding or
     * collapsing. Example: an expanded root with children A (holding an expanded child A1) and B
     * gives root -1, A 0, A1 1, B 2, and returns B.
     */
    public final TreeNode linkAfter(TreeNode prev) {
        TreeNode last = this;
        this.prev = prev;
        if (prev == null) {
            this.index = -1;
        } else {
            this.index = prev.index + 1;
            prev.next = this;
        }
        if (!this.expanded || this.children == null) {
            return this;
        }
        for (int i = 0; i < this.children.length; i++) {
            last = this.children[i].linkAfter(last);
        }
        return last;
    }

    public final TreeNode nextVisible() {
        if (this.next == null) {
            return null;
        }
        if (this.next.visible) {
            return this.next;
        }
        return this.next.nextVisible();
    }

    public final TreeNode prevVisible() {
        if (this.prev == null) {
            return null;
        }
        if (this.prev.visible) {
            return this.prev;
        }
        return this.prev.prevVisible();
    }

    public final void paintTree(Graphics g, int offsetx, int offsety) {
        g.setClip(offsetx, offsety, this.layout.width, this.layout.height);
        int inset = 10;
        // Rows with index from topRow to topRow + pageRows - 1 are drawn; nodes outside that
        // window still pass the 10 px indent to their children.
        if (this.index >= this.layout.topRow && this.index < this.layout.topRow + this.layout.pageRows) {
            paintRow(g, offsetx, offsety);
        } else if (this.index == -1) {
            inset = 0;
        }
        if (!this.expanded || this.children == null) {
            return;
        }
        for (int i = 0; i < this.children.length; i++) {
            this.children[i].paintTree(g, offsetx + inset, offsety);
        }
    }

    /**
     * Example: index 7 with topRow 5 and rowHeight 20 gives y 40.
     */
    public final int getRowY() {
        return 0 + ((this.index - this.layout.topRow) * this.layout.rowHeight);
    }

    public void paintRow(Graphics g, int offsetx, int offsety) {
        int y = getRowY() + offsety;
        // Leaves show plain text, expanded parents a - prefix and collapsed parents a + prefix.
        // The row is highlighted when the layout's selected node has the same index.
        String str = this.children == null ? this.text : this.expanded ? new StringBuffer("-").append(this.text).toString() : new StringBuffer("+").append(this.text).toString();
        if (this.layout.selected.index == this.index) {
            UiHelper.clipAndDrawTiles(g, offsetx - 1, y, this.layout.width, g.getFont().getHeight() + 1);
        }
        g.setColor(16776960);
        g.drawString(str, offsetx, y, 20);
    }

    public final void setChildren(TreeNode[] children) {
        this.children = children;
        if (children == null) {
            return;
        }
        for (int i = 0; i < children.length; i++) {
            children[i].parent = this;
        }
    }

    /**
     * Hidden nodes keep their index and their place in the chain; only nextVisible and prevVisible
     * skip them.
     */
    public final void hide(boolean toRoot) {
        this.visible = false;
    }

    public void onSelect(byte mode) {
    }
}
