/*
 * Runs one item discard as a state machine driven by tick. It shows a quantity popup when more
 * than one is held (state 1), a confirmation dialog for tier 2 and above (state 2), or discards at
 * once (state 3). The discard goes out through the bag listener's onItemSelected and a waiting
 * indicator shows. The panel finishes when onPacket sees the result or the user cancels.
 */
package unnamed;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.MapScene;

import javax.microedition.lcdui.Graphics;

public final class DiscardItemPanel extends StateBehavior implements SelectListener, DialogCallback {

    private ItemInfo2          item;
    private ItemSelectListener bag;
    private PopupPanel         quantityPanel;

    public DiscardItemPanel(ItemInfo2 myitem, ItemSelectListener myintip) {
        this.item = myitem;
        this.bag = myintip;
        currentState = 0;
        if (this.item == null) {
            PanelRegistry.getCanvas().showMessage("无法丢弃该物品");
            finished = true;
        }
    }

    public void reload() {
    }

    public void tick() {
        // Only state 0 chooses a path, so the popup or dialog is created once.
        if (currentState != 0) {
            return;
        }
        if (this.item == null) {
            finished = true;
            return;
        }
        // item.slot acts as the held count: it bounds the popup and is the amount sent when no
        // popup is used.
        if (this.item.slot > 1) {
            this.currentState = 1;
            this.quantityPanel = new PopupPanel("请输入丢弃数量", 2, this.item.slot);
            this.quantityPanel.setListener(this);
            return;
        }
        if (this.item.tier >= 2) {
            currentState = 2;
            String msg = "你确定要丢弃" + UiHelper.buildLinkText(this.item.tier, this.item.label, this.item.owner) + "吗?";
            MessageDialog dialog = new MessageDialog(msg, true, true);
            // This panel is handed over together with the dialog, and onResult handles the answer.
            ReviveMenu continuecz = new ReviveMenu(this, dialog);
            ActionController.getMapScene().dialogQueue.push(continuecz);
        } else {
            this.currentState = 3;
            bag.onItemSelected(this.item, this.item.slot);
            PanelRegistry.getCanvas().showWaiting();
        }
    }

    /**
     * Touch goes to the popup only while it is shown in state 1.
     */
    public void onPointer(PointerState event) {
        switch (currentState) {
            case 1: {
                quantityPanel.onPointer(event);
                break;
            }
        }
    }

    public void onAction(PointerState s, byte resID, int actionID) {
        if (actionID == 1) {
            confirmQuantity();
        } else if (actionID == 2) {
            cancelDiscard();
        }

    }

    public void onKey(int key) {
        switch (currentState) {
            case 1: {
                switch (key) {
                    case 5:
                        confirmQuantity();
                        break;
                    case -22:
                        cancelDiscard();
                        break;
                    default:
                        quantityPanel.onKey(key);
                        break;
                }
                return;
            }
        }
    }

    private void confirmQuantity() {
        int slot = quantityPanel.getValue();
        // A zero amount keeps the popup open with an error, and an amount above the held count is
        // refused: holding 5, entering 7 shows the limit message while entering 3 discards 3.
        if (slot == 0) {
            PanelRegistry.getCanvas().showMessage("数量不能为0");
            return;
        }
        if (slot <= this.item.slot) {
            bag.onItemSelected(item, slot);
            PanelRegistry.getCanvas().showWaiting();
            setState(previousState);
        } else {
            PanelRegistry.getCanvas().showMessage("数量超出上限");
        }
    }

    private void cancelDiscard() {
        finished = true;
        quantityPanel = null;
    }

    public void onPacket(PacketReader packetReader) {
        int mst = packetReader.getMsgType();
        switch (mst) {
            // Both message types carry a discard result. Any status finishes the panel, and
            // statuses other than 0, 1, 2 and 11 finish it with no message.
            case 9478:
            case 10503:
                byte stat = packetReader.getStatus();
                MapScene.hideMessage();
                finished = true;
                quantityPanel = null;
                if (stat == 0) {
                    PanelRegistry.getCanvas().showMessage("丢弃成功");
                } else if (stat == 1) {
                    PanelRegistry.getCanvas().showMessage("物品不存在");
                } else if (stat == 2) {
                    PanelRegistry.getCanvas().showMessage("数量不足");
                } else if (stat == 11) {
                    PanelRegistry.getCanvas().showMessage("VIP等级不够");
                }
                break;
        }
    }

    public void paint(Graphics g) {
        switch (currentState) {
            case 1:
                quantityPanel.paint(g);
                break;
        }
    }

    public void onResult(boolean confirm, boolean caseId, byte rID) {
        // Confirming sends the whole held count and leaves finishing to onPacket. A decline with
        // caseId finishes at once, and with neither flag nothing happens.
        if (confirm) {
            bag.onItemSelected(item, item.slot);
            PanelRegistry.getCanvas().showWaiting();
        } else if (caseId) {
            finished = true;
        }
    }

    @Override
    public void onPause() {
    }
}
