package unnamed;

import javax.microedition.lcdui.Graphics;

// Walks an NPC's question slots one at a time in a DialogPanel and keeps the id of the option picked.
public final class SlotSelector implements SelectListener {
    public int index;
    private Slot[] items;
    private DialogPanel panel;
    private int selected;

    public SlotSelector(Slot[] items, byte rows) {
        this.items = items;
        if (items == null || items.length == 0) {
            index = -1;
            return;
        }
        index = 0;
        panel = new DialogPanel(items[0], this);
    }

    public final void paint(Graphics g) {
        if (index >= 0) {
            panel.paintDialog(g);
        }
    }

    public final void onKey(int key) {
        if (index < 0) {
            return;
        }
        switch (key) {
        case 0:
            panel.scrollUp();
            break;
        case 2:
            panel.scrollDown();
            break;
        case 5:
            choose();
            break;
        }
    }

    public final void handleTouch(PointerState ps) {
        if (index >= 0) {
            panel.handleTouch(ps);
        }
    }

    public final void onAction(PointerState ps, byte code, int flags) {
        choose();
    }

    // takes the option under the cursor and moves on to the slot it leads to, or ends (index -1)
    private void choose() {
        Slot slot = items[index];
        int row = panel.getScrollPos();
        index = -1;
        if (slot.optionIds == null || row < 0 || row >= slot.optionIds.length) {
            return;
        }
        selected = slot.optionIds[row];
        for (int i = 0; i < items.length; i++) {
            if (items[i].id == slot.optionValues[row]) {
                index = i;
                panel.setHost(items[i]);
                return;
            }
        }
    }

    public final int getSelected() {
        return selected;
    }
}
