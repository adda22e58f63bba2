/*
 * Shows a grid of PageScreen cells through a smaller window of RectHitArea views, with offset
 * giving the window's first index in each dimension. paintPage draws the visible cells, then the
 * overlay, then the focused cell on top. handleEvent hands a press on an inactive grid to the
 * parent and turns drags into window steps; otherwise it offers the touch to the focused cell,
 * then to the other visible cells. onStep, onFail and onComplete move the window and keep the
 * focus inside it, calling update on the cell losing focus and refresh on the cell gaining it, but
 * only when isReady.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TileMapView extends CellGrid implements ProgressListener {
    private int mode;
    /**
     * offset[0] is the first visible index in the first dimension of cells, and offset[1] in the
     * second; cellViews is indexed relative to it.
     */
    private short[] offset;
    private EntryPainter overlay;
    /**
     * lastY is the y position at the last scroll step; scrolling turns true once a drag has moved
     * the window, and from then on the touch no longer reaches the cells.
     */
    private int lastY;
    private boolean scrolling;

    public TileMapView(PageScreen[][] view, RectHitArea[][] area) {
        super(view, area);
        this.mode = 1;
        this.offset = new short[2];
    }

    public final void paintPage(Graphics g, Rect bounds) {
        // An empty grid, or one whose first row is empty, draws nothing, not even the overlay.
        if (this.cells == null) {
            return;
        }
        if (this.cells.length == 0) {
            return;
        }
        if (this.cells[0].length == 0) {
            return;
        }
        // Cells are drawn only in mode 1; the constructor sets mode 1 and nothing shown here
        // changes it.
        if (this.mode == 1) {
            int i, j;
            // Each loop stops at whichever ends first, the window or the grid.
            for (i = this.offset[0]; i < this.offset[0] + this.cellViews.length && i < this.cells.length; i++) {
                for (j = this.offset[1]; j < this.offset[1] + this.cellViews[i - this.offset[0]].length && j < this.cells[i].length;
                        j++) {
                    if (this.cells[i][j] != null) {
                        // the focused cell is painted last, on top of the others
                        if (!(this.cells[i][j] == this.cells[this.focusIndex[0]][this.focusIndex[1]] && this.active)) {
                            this.cells[i][j].paintPage(g,
                                    this.cellViews[i - this.offset[0]][j - this.offset[1]]);
                        }
                    }
                }
            }
        }
        if (this.overlay != null) {
            this.overlay.draw(g, new Object[] {
                this
            });
        }
        if (this.active) {
            RectHitArea focused = null;
            // The focused view stays null when the focus lies outside the window, and the focused
            // cell is then painted with a null area.
            if (this.cellViews != null && this.focusIndex[0] - this.offset[0] < this.cellViews.length
                    && this.focusIndex[1] - this.offset[1] < this.cellViews[this.focusIndex[0] - this.offset[0]].length) {
                focused = this.cellViews[this.focusIndex[0] - this.offset[0]][this.focusIndex[1] - this.offset[1]];
            }
            this.cells[this.focusIndex[0]][this.focusIndex[1]].paintPage(g, focused);
        }
    }

    public final void setOverlay(EntryPainter el) {
        this.overlay = el;
    }

    public final int getColumnCount() {
        return this.cells.length;
    }

    public final int getRowCount() {
        return this.cellViews.length;
    }

    public final int getOffset() {
        return this.offset[0];
    }

    public final boolean handleEvent(PointerState ts, RectHitArea area, PageScreen currentCell) {
        if (ts.pressed) {
            this.scrolling = false;
            // Every new press restarts drag tracking from its start point.
            this.lastY = ts.startPos[1];
            if (this.hitArea != null && this.hitArea.contains(ts.startPos[0], ts.startPos[1])
                    && this.parent != null && !this.active) {
                this.parent.handle(this);
            }
        }
        if (!this.active) {
            return false;
        }
        // dragging scrolls one row per 50 pixels
        if (ts.moved && this.cells.length > this.cellViews.length) {
            // For example a 120-pixel drag gives section 2 and onStep(-2); lastY jumps to the
            // current position, so the 20-pixel remainder is dropped.
            int section = (ts.currentPos[1] - this.lastY) / 50;
            if (section != 0) {
                this.scrolling = true;
                this.lastY = ts.currentPos[1];
                this.onStep(-section);
            }
        }
        if (this.scrolling) {
            return true;
        }

        PageScreen activeCell = getActiveCell();
        // The focused cell gets the touch first, using its own view.
        if (activeCell != null && activeCell.handleEvent(ts, this.cellViews[this.focusIndex[0] - this.offset[0]][this.focusIndex[1]
                - this.offset[1]], activeCell)) {
            return true;
        }
        int i, j;
        for (i = this.offset[0]; i < this.offset[0] + this.cellViews.length && i < this.cells.length; i++) {
            for (j = this.offset[1]; j < this.offset[1] + this.cellViews[i - this.offset[0]].length && j < this.cells[i].length;
                    j++) {
                if (this.cells[i][j] != null && activeCell != this.cells[i][j]
                        && this.cellViews[i - this.offset[0]][j - this.offset[1]].hitTest(ts)
                        && this.cells[i][j].handleEvent(ts,
                                this.cellViews[i - this.offset[0]][j - this.offset[1]], this.cells[i][j])) {
                    return true;
                }
            }
        }
        // The touch counts as used when there is no hitArea or when it lands inside it.
        return this.hitArea != null
                && !this.hitArea.hitTest(ts) ? false : true;
    }

    public final void onStep(int step) {
        // For example with 10 cells, a window of 4, offset 5 and step 3: offset becomes 8, which
        // overruns, so step shrinks to 10 - 5 - 4 = 1 and offset to 6.
        this.offset[0] += step;
        if (this.offset[0] < 0) {
            // For example offset 1 with step -3 gives -2, so step becomes -1 and offset 0.
            step = 0 - (this.offset[0] - step);
            this.offset[0] = 0;
        } else if (this.cellViews.length + this.offset[0] >= this.cells.length) {
            step = this.cells.length - (this.offset[0] - step) - this.cellViews.length;
            this.offset[0] = (short) (this.cells.length - this.cellViews.length);
        }
        // While the focus is still inside the window it stays where it is.
        if (this.focusIndex[0] >= this.offset[0]
                && this.focusIndex[0] <= (this.offset[0] + this.cellViews.length) - 1) {
            return;
        }
        // The focus moves by the clamped step, so it lands the same distance from the window edge
        // as before.
        if (isReady()) {
            this.cells[this.focusIndex[0]][this.focusIndex[1]].update();
        }
        this.focusIndex[0] = (short) (this.focusIndex[0] + step);
        if (isReady()) {
            this.cells[this.focusIndex[0]][this.focusIndex[1]].refresh();
        }
    }

    public final void onFail() {
        // Moves the window forward by one only if cells remain past its end, and drags the focus
        // along if it fell off the start.
        if (this.offset[0] + this.cellViews.length < this.cells.length) {
            this.offset[0] = (short) (this.offset[0] + 1);
            if (this.focusIndex[0] < this.offset[0]) {
                if (isReady()) {
                    this.cells[this.focusIndex[0]][this.focusIndex[1]].update();
                }
                this.focusIndex[0] = (short) (this.focusIndex[0] + 1);
                if (isReady()) {
                    this.cells[this.focusIndex[0]][this.focusIndex[1]].refresh();
                }
            }
        }
    }

    public final void onComplete() {
        // Moves the window back by one when possible, and pulls the focus back if it now lies past
        // the window's end.
        if (this.offset[0] > 0) {
            this.offset[0] = (short) (this.offset[0] - 1);
        }
        if (this.focusIndex[0] > (this.offset[0] + this.cellViews.length) - 1) {
            if (isReady()) {
                this.cells[this.focusIndex[0]][this.focusIndex[1]].update();
            }
            this.focusIndex[0] = (short) (this.focusIndex[0] - 1);
            if (isReady()) {
                this.cells[this.focusIndex[0]][this.focusIndex[1]].refresh();
            }
        }
    }
}
