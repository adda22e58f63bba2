package unnamed;

import javax.microedition.lcdui.Graphics;

// Scrolling tree list: TreeNode rows under a hidden root, one row each, drawn from topRow.
public final class ScrollList3 implements ProgressListener {
	public short width;
	public short height;
	public short originX;
	public short originY;
	public int rowHeight;
	public int pageRows;
	public int topRow;
	public TreeNode root;
	public TreeNode selected;
	private int rowCount;
	private ScrollBar scrollBar;
	private boolean pressed;
	private int dragY;

	public ScrollList3(short width, short height) {
		this(width, height, (short) (TextUtil.font.getHeight() + 2));
	}

	public ScrollList3(short width, short height, short rowHeight) {
		this.width = width;
		this.height = height;
		this.rowHeight = rowHeight;
		this.pageRows = height / rowHeight;
		this.scrollBar = new ScrollBar(this);
	}

	public final void setItems(TreeNode[] items) {
		root = new TreeNode(this);
		root.expanded = true;
		root.setChildren(items);
		topRow = 0;
		selected = root;
		refresh();
		if (root.next != null) {
			selected = root.next;
		}
	}

	public final boolean hasItems() {
		return root != null && root.children != null && root.children.length > 0;
	}

	// links the open rows again after a row was opened or closed
	public final void refresh() {
		if (root == null) {
			return;
		}
		TreeNode last = root.linkAfter(null);
		last.next = null;
		rowCount = last.index + 1;
		if (selected != null) {
			for (TreeNode n = selected.parent; n != null && n != root; n = n.parent) {
				if (!n.expanded) {
					selected = n;
				}
			}
		}
		if (topRow > rowCount - pageRows) {
			topRow = rowCount - pageRows > 0 ? rowCount - pageRows : 0;
		}
		showSelected();
	}

	public final void setSelected(TreeNode node) {
		selected = node;
		showSelected();
	}

	public final void setSelectedExpanded(boolean expanded) {
		if (selected != null && selected.children != null) {
			selected.expanded = expanded;
			refresh();
		}
	}

	public final void selectNext() {
		TreeNode n;
		if (selected != null && (n = selected.nextVisible()) != null) {
			selected = n;
			showSelected();
		}
	}

	public final void selectPrevious() {
		TreeNode n;
		if (selected != null && (n = selected.prevVisible()) != null) {
			selected = n;
			showSelected();
		}
	}

	private void showSelected() {
		if (selected == null || selected.index < 0) {
			return;
		}
		if (selected.index < topRow) {
			topRow = selected.index;
		} else if (selected.index >= topRow + pageRows) {
			topRow = selected.index - pageRows + 1;
		}
	}

	public final void onKey(int key) {
		switch (key) {
		case 0:
			selectPrevious();
			break;
		case 2:
			selectNext();
			break;
		case 1:
			setSelectedExpanded(false);
			break;
		case 3:
			setSelectedExpanded(true);
			break;
		case 5:
			if (selected != null) {
				selected.onSelect((byte) 0);
			}
			break;
		}
	}

	public final void paint(Graphics g, int x, int y) {
		originX = (short) x;
		originY = (short) y;
		if (root != null) {
			root.paintTree(g, x, y);
		}
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}

	public final void paint(Graphics g, int x, int y, int h) {
		paint(g, x, y);
		paintScrollBar(g, x + width + 2, y, h);
	}

	public final void paintScrollBar(Graphics g, int x, int y, int h) {
		if (rowCount > pageRows) {
			scrollBar.setup(g, x, y, h, topRow, rowCount, pageRows);
		}
	}

	public final boolean onTouch(PointerState ps) {
		if (root == null) {
			return false;
		}
		if (scrollBar.handleInput(ps)) {
			return true;
		}
		if (ps.pressed) {
			pressed = false;
			short px = ps.startPos[0];
			short py = ps.startPos[1];
			if (px >= originX && px <= originX + width && py >= originY && py <= originY + height) {
				pressed = true;
				dragY = py;
				int row = (py - originY) / rowHeight + topRow;
				for (TreeNode n = root.next; n != null; n = n.next) {
					if (n.index == row) {
						selected = n;
						break;
					}
				}
			}
		}
		if (!pressed) {
			return false;
		}
		if (ps.moved && rowCount > pageRows) {
			int d = (ps.currentPos[1] - dragY) / rowHeight;
			if (d != 0) {
				dragY = ps.currentPos[1];
				onStep(-d);
			}
		}
		if (ps.tapped) {
			pressed = false;
		}
		return true;
	}

	public final void onStep(int d) {
		topRow += d;
		if (topRow > rowCount - pageRows) {
			topRow = rowCount - pageRows;
		}
		if (topRow < 0) {
			topRow = 0;
		}
	}

	public final void onComplete() {
		if (topRow > 0) {
			topRow--;
		}
	}

	public final void onFail() {
		if (topRow + pageRows < rowCount) {
			topRow++;
		}
	}
}
