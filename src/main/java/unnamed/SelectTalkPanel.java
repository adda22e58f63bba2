/*
 * Shows an NPC dialogue choice through a SlotSelector built over the given slots. On load and
 * after each key press or touch, the answer is sent once the selector has no index or the selected
 * slot's count exceeds 1. A reply of message type 13827 hides the map message, shows a hint for a
 * non-zero status and reconnects. The cancel key queues a confirmation dialog, and confirming it
 * hands this panel to the listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 对话选项
 */
public final class SelectTalkPanel extends MenuScreen implements DialogCallback {

    /**
     * talker and npcId are passed unchanged to every sendTalkAnswer call.
     */
    private ObjectId talker;
    private Consumer listener;
    private Slot[] items;
    private SlotSelector selector;
    private int npcId;

    public SelectTalkPanel(Consumer _listener, ObjectId tlk, Slot[] items, int _npcId) {
        listener = _listener;
        talker = tlk;
        this.items = items;
        npcId = _npcId;
        // State 2 is the only state that reload and onKey handle, so it must be set before reload
        // builds the selector.
        this.currentState = 2;
        reload();
    }

    public final void reload() {
        switch (currentState) {
            case 2:
                // Each reload builds a fresh selector with mode byte 3, so any earlier selection
                // is dropped.
                selector = new SlotSelector(items, (byte) 3);
                // 只有一个选项可选或没有选项时直接回答
                if (selector.index < 0 || items[selector.index].count > 1) {
                    sendAnswer();
                    return;
                }
                break;
            default:
                break;
        }
    }

    public final void tick() {
        super.tick();
    }

    public final void paint(Graphics g) {
        if (selector != null) {
            selector.paint(g);
        }
    }

    public final void onKey(int _key) {
        switch (currentState) {
            case 2:
                // Key -22 never reaches the selector; the confirmation's outcome comes back
                // through onResult via the ReviveMenu pushed on the map scene's dialog queue.
                if (_key == -22) {// 取消按钮
                    MessageDialog waitDialog = new MessageDialog("你确定要取消本次问答吗？", true, true);
                    ReviveMenu cmd = new ReviveMenu(this, waitDialog);
                    com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(cmd);
                    return;
                }

                selector.onKey(_key);
                // Same test as reload, so moving the selection with keys can itself send the
                // answer.
                if (selector.index < 0 || items[selector.index].count > 1) {
                    sendAnswer();
                }
                break;
            default:
                break;
        }
    }

    public final void onPacket(PacketReader pr) {
        switch (pr.getMsgType()) {
            // Status 0 shows nothing, and unlisted values show the raw number appended, for
            // example status 7 gives 错误7. reconnect runs for every status, including success.
            case 13827:
                com.evrabex.king.Control.MapScene.hideMessage();
                byte status = pr.getStatus();
                switch (status) {
                    case 0:
                        // 表示成功
                        break;
                    case 1:
                        PanelRegistry.getCanvas().showHint("包裹已满,无法获取物品");
                        break;
                    case 2:
                        PanelRegistry.getCanvas().showHint("物品无法扣除");
                        break;
                    case 3:
                        PanelRegistry.getCanvas().showHint("对话已取消");
                        break;
                    case 4:
                        PanelRegistry.getCanvas().showHint("错误的对话");
                        break;
                    case 5:
                        PanelRegistry.getCanvas().showHint("对话失败");
                        break;
                    default:
                        PanelRegistry.getCanvas().showHint("错误" + status);
                        break;
                }
                reconnect();
                break;
            default:
                break;
        }
    }

    public final void onPause() {
    }

    /**
     * Runs again on every key or touch that meets the send test, each time sending the selector's
     * current choice.
     */
    private void sendAnswer() {
        PanelRegistry.getCanvas().showWaiting();
        NetSender.sendTalkAnswer(talker, npcId, selector.getSelected());
    }

    /**
     * selector is never null here because the constructor always runs reload in state 2.
     */
    public final void onPointer(PointerState ps) {
        this.selector.handleTouch(ps);
        if (selector.index < 0 || items[selector.index].count > 1) {
            sendAnswer();
        }
    }

    /**
     * Only OK acts; a cancelled confirmation leaves the dialogue open, and id is not checked.
     */
    public final void onResult(boolean isOK, boolean isCancel, byte id) {
        if (isOK) {
            listener.accept(this);
        }
    }
}
