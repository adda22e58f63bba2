/*
 * Bag screen for picking an item for a TradeScreen. An item whose slot value exceeds 1 opens a
 * quantity popup, and the number entered replaces slot in a copy passed to the listener. Other
 * items are passed on as a copy directly. While the popup exists, it receives all pointer input
 * and is painted over the bag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class QuantityCommandHandler extends EquipBagScreen {
    private PopupPanel quantityDialog;

    public QuantityCommandHandler(ItemPickListener callback) {
        super(callback);
    }

    public final void onAction(PointerState pointerState, byte code, int value) {
        ItemInfo2 selectedItem;
        // 127 is the popup's mode (Byte.MAX_VALUE), so this is its result. A value of 1 confirms,
        // and any result closes the popup.
        if (code == 127) {
            if (value == 1) {
                (selectedItem = menuPanel.getBagItem().copy()).slot = (short) this.quantityDialog.getValue();
                this.listener.onItemSelected(selectedItem);
            }
            this.quantityDialog = null;
        }
        // A pick needs state 18, bit 4 of value set, bits 16 and 32 clear, and a code other than
        // 4. Only bag mode 1 with a selected item and a TradeScreen listener goes further.
        if (currentState == 18 && (value & 32) == 0 && (value & 16) == 0 && code != 4 && (value
                & 4) != 0) {
            byte mode = menuPanel.getMode();
            menuPanel.getClass();
            if (mode == 1 && menuPanel.getBagItem() != null && this.listener instanceof TradeScreen
                    ) {
                if (menuPanel.getBagItem().slot > 1) {
                    // The popup is given the item's current slot value along with the prompt.
                    this.quantityDialog = new PopupPanel("请输入数量", 8,
                            menuPanel.getBagItem().slot);
                    this.quantityDialog.setMode(Byte.MAX_VALUE);
                    this.quantityDialog.setListener(this);
                } else {
                    this.listener.onItemSelected(menuPanel.getBagItem().copy());
                }
            }
        }
    }

    public final void onPointer(PointerState pointerState) {
        if (this.quantityDialog != null) {
            this.quantityDialog.onPointer(pointerState);
        } else {
            super.onPointer(pointerState);
        }
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
        if (this.quantityDialog != null) {
            this.quantityDialog.paint(graphics);
        }
    }
}
