/*
 * Turns a PagedSlider into a list panel whose rows are ListCell objects. The panel registers
 * itself as the slider's draw callback and page listener, so the slider handles layout, paging and
 * focus, and each row draw goes to the cell at that index. Subclasses supply the rows through
 * setCells, which must happen before paint or the confirm key 5 is used, since both read cells.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 列表ui组件
 * 
 */
public abstract class AbstractListPanel implements DrawCallback, Scrollable {

    private PagedSlider listView;

    protected ListCell[] cells;

    public AbstractListPanel(int x, int y, int width, int lines) {
        listView = new PagedSlider(x, y, width, lines, 3, this);
        listView.setPageListener(this);
    }

    public final void setItem(int h, int width, int lineGap) {
        listView.layout(h, width, lineGap);
    }

    public final void setRange(int pages, int total) {
        listView.rowAt(pages, total);
    }

    public final int getSelected() {
        return listView.getLeft();
    }

    public final int getTop() {
        return listView.getTop();
    }

    public final int getCount() {
        return listView.getWidth();
    }

    public final int getVisible() {
        return listView.getHeight();
    }

    public final int getLastIndex() {
        return listView.getItemHeight();
    }

    /**
     * 滚动到最后
     * 
     */
    public final void scrollToEnd() {
        listView.setEnabled(true);
        // Puts the cursor on the last visible row of the current page: with page 2, 5 rows per
        // page and 3 visible items, the cursor goes to 2*5+3-1 = 12.
        listView.setCursor(listView.getPage() * listView.getRowsPerPage() + listView.getVisibleCount() - 1);
    }

    public void onKey(int keyCode) {
        switch (keyCode) {
            case 0:
                // Keys 0 and 2 are passed on only away from the page start or end, so the slider
                // never sees key 0 at the page start or key 2 at the page end; keys 1 and 3 always
                // go through.
                if (!listView.isAtPageStart()) {
                    listView.handleKey(keyCode);
                }
                break;
            case 1:
            case 3:
                listView.handleKey(keyCode);
                break;
            case 2:
                if (!listView.isAtPageEnd()) {
                    listView.handleKey(keyCode);
                }
                break;
            case -22:
                break;
            case 5:
                // The confirm key goes to the cell under the slider's cursor.
                cells[listView.getCursor()].onKey(keyCode);
                break;
            default:
        }
    }

    public void paint(Graphics g) {
        if (cells.length <= 0) {
            return;
        }
        listView.paint(g);
    }

    public final void draw(Graphics g, int index, int pages, int lastIndex, int lineGap, int ex, boolean isfocus) {
        cells[index].draw(g, pages, lastIndex, isfocus);
    }

    public final void setCells(ListCell[] x) {
        this.cells = x;
    }

    public boolean onPointerEvent(PointerState event) {
        return listView.handleTouch(event);
    }
}
