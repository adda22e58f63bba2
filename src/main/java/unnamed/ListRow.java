package unnamed;

import java.util.Vector;

// One message of a ScrollList: its text laid out into TextStyle cells, and which link cell is picked.
public final class ListRow {
	private short x;
	private short y;
	private short width;
	public short height;
	public int rows;
	public Vector cells;
	public int cellIndex;
	public boolean focused;
	private ScrollList list;

	public ListRow(short width, String text, int color) {
		this.width = width;
		this.cells = RichTextView.wrapTextSimple(null, TextUtil.font, text, width - 10, 0, 0, color, 0, (byte) 0);
		int fh = TextUtil.font.getHeight();
		if (cells != null && cells.size() > 0) {
			rows = UiHelper.measureTextBlockWithLine((TextStyle) cells.lastElement(), fh) / fh;
		}
		if (rows < 1) {
			rows = 1;
		}
		if (cells == null) {
			cells = new Vector();
		}
		this.height = (short) (rows * fh);
	}

	public final void attach(ScrollList list) {
		this.list = list;
	}

	// picks the link cell under the pointer; true when one was hit
	public final boolean onPointer(PointerState ps) {
		short px = ps.tapped ? ps.holdPos[0] : ps.startPos[0];
		short py = ps.tapped ? ps.holdPos[1] : ps.startPos[1];
		int fh = TextUtil.font.getHeight();
		for (int j = 0; j < cells.size(); j++) {
			TextStyle style = (TextStyle) cells.elementAt(j);
			if (style.width == 0 || style.labels == null) {
				continue;
			}
			for (int k = 0; k < style.labels.length; k++) {
				int lx = x + (k == 0 ? style.gap : 0);
				int ly = y + style.maxWidth + k * fh;
				if (px >= lx && px <= lx + TextUtil.font.stringWidth(style.labels[k]) && py >= ly && py <= ly + fh) {
					cellIndex = j;
					focused = true;
					if (list != null && ps.tapped) {
						list.onIndexChanged(0);
					}
					return true;
				}
			}
		}
		focused = false;
		return false;
	}

	public final short getX() {
		return x;
	}

	public final short getY() {
		return y;
	}

	public final short getWidth() {
		return width;
	}

	public final short getHeight() {
		return height;
	}

	public final void setX(short x) {
		this.x = x;
	}

	public final void setY(int y) {
		this.y = (short) y;
	}

	public final void setWidth(short width) {
		this.width = width;
	}

	public final void setHeight(int height) {
		this.height = (short) height;
	}
}
