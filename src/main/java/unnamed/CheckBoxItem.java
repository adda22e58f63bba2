package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CheckBoxItem
        extends PageCell {
    private String label;
    private RectHitArea bounds;
    private boolean checked;
    private byte mode = 0;
    private int value;

    public final int getValue() {
        return this.value;
    }

    public final void setValue(int i) {
        this.value = i;
    }

    public final void setListener(ClickListener listener2) {
        this.listener2 = listener2;
    }

    private ClickListener listener2;

    public CheckBoxItem(String label0, RectHitArea r0) {
        this.label = label0;
        this.bounds = new RectHitArea(0, 0, TextUtil.font.stringWidth("请选择我") + 10, TextUtil.font.getHeight());
        this.bounds = r0;
    }

    public final void activate() {
        if (this.listener != null) {
            RadioButtonGrid tg = (RadioButtonGrid) this.listener;
            tg.refreshCells(this);
        } else {
            this.checked = true;
        }
    }

    public final void check() {
        this.checked = true;
    }

    public final void uncheck() {
        this.checked = false;
    }

    public final void paintPage(Graphics g, Rect r) {
        //checkbox
        {
            g.setColor(0xe7e7e7);
            g.drawRect(r.getX() + 5, r.getY() + r.getH() / 2 - 5, 10, 10);
            if (this.checked) {
                UiHelper.drawTargetMarker(g, r.getX() + 5, r.getY() + r.getH() / 2 - 5);
            }
            UiHelper.drawPlainText(g, this.label, r.getX() + 5 + 10 + 5, r.getY() + r.getH() / 2 - 5);
        }
    }

    public final boolean handleEvent(PointerState penState, RectHitArea r, PageScreen owner) {
        if (penState.pressed) {
            if (r.contains(penState.startPos[0], penState.startPos[1])) {
                this.activate();
                if (this.listener2 != null) {
                    return this.listener2.handleEvent(penState, r, this);
                }
            }
        }
        return false;
    }

    public static RadioButtonGrid buildGroup(CheckBoxItem[][] items) {
        RectHitArea[][] models = new RectHitArea[items.length][items[0].length];
        for (int i = 0; i < items.length; i++) {
            for (int j = 0; j < items[i].length; j++) {
                if (items[i][j] != null) {
                    models[i][j] = items[i][j].bounds;
                }
            }
        }
        RadioButtonGrid grid2 = new RadioButtonGrid(items, models);
        return grid2;
    }
}
