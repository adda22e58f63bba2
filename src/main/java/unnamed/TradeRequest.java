/*
 * Runs one server exchange for a screen request and drives its confirmation dialogs. The
 * constructors send the request and show a waiting indicator; onPacket handles the replies, either
 * queueing a dialog whose answer comes back through onResult or showing a message and finishing.
 * The dialog param value (0 or 1) tells onResult which reply produced the dialog, and finish marks
 * this behavior as done and hands it to the parent screen when there is one.
 */
package unnamed;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.MapScene;

public final class TradeRequest extends StateBehavior implements DialogCallback {
    private StateBehavior parent;
    /**
     * The behavior passed to the constructor; used only to open the follow-up screen after a
     * confirmed second dialog.
     */
    private StateBehavior owner;
    /**
     * Decoded from reply 22021 and sent back when the first dialog is confirmed on an accepted
     * request.
     */
    private ObjectId sender;
    /**
     * Filled only from reply 22021; the constructor's code argument is not stored here.
     */
    private short code;
    private boolean accepted;

    /**
     * With this constructor the parent stays null, so finish only marks the behavior done.
     */
    public TradeRequest(StateBehavior behavior, short code) {
        owner = behavior;
        NetSender.requestScreen(code);
        PanelRegistry.getCanvas().showWaiting();
    }

    public TradeRequest(StateBehavior behavior, short code, StateBehavior parentScreen) {
        owner = behavior;
        parent = parentScreen;
        NetSender.requestScreen(code);
        PanelRegistry.getCanvas().showWaiting();
    }

    public final void reload() {
    }

    public final void tick() {
    }

    public final void onKey(int keyCode) {
    }

    public final void onPacket(PacketReader packet) {
        switch (packet.getMsgType()) {
            case 22021: {
                MapScene.hideMessage();
                // Status 0 asks the user through a dialog tagged 0, status 1 shows the message and
                // ends the exchange; any other status changes nothing.
                byte status = packet.getStatus();
                accepted = packet.readByte() == 1;
                sender = PacketDecoder.readBlock8(packet);
                // This int is read only to keep the stream aligned for the fields after it.
                packet.readInt();
                code = packet.readShort();
                String message = packet.readString();
                if (status == 0) {
                    MessageDialog dialog = new MessageDialog(message, true, true);
                    ReviveMenu menu = new ReviveMenu(this, dialog, (byte) 0);
                    ActionController.getMapScene().dialogQueue.push(menu);
                    return;
                }
                if (status == 1) {
                    PanelRegistry.getCanvas().showMessage(message);
                    finish();
                    return;
                }
                break;
            }
            case 22023: {
                byte status = packet.getStatus();
                String message = packet.readString();
                // Status 0 shows a hint and ends, status 1 queues a dialog tagged 1, status 2
                // shows a hint but keeps the exchange open.
                if (status == 0) {
                    MapScene.showHint(message);
                    finish();
                } else if (status == 1) {
                    MessageDialog dialog = new MessageDialog(message, true, true);
                    ReviveMenu menu = new ReviveMenu(this, dialog, (byte) 1);
                    ActionController.getMapScene().dialogQueue.push(menu);
                } else if (status == 2) {
                    MapScene.showHint(message);
                }
                // The message is hidden after every 22023 reply, whatever the status.
                MapScene.hideMessage();
                break;
            }
        }
    }

    public final void onPause() {
    }

    public final void onResult(boolean confirm, boolean cancelled, byte param) {
        switch (param) {
            // For the first dialog, a confirm on an accepted request responds to the sender and
            // ends, a confirm on a request that was not accepted cancels by code and keeps waiting
            // without ending, and a decline ends only when it was a cancel.
            case 0:
                if (!confirm) {
                    if (cancelled) {
                        finish();
                    }
                    break;
                } else {
                    if (!accepted) {
                        NetSender.cancelScreen(code);
                        PanelRegistry.getCanvas().showWaiting();
                        return;
                    }
                    NetSender.respond(sender, null, (byte) 0);
                    PanelRegistry.getCanvas().showWaiting();
                    finish();
                    return;
                }
            case 1:
                // For the second dialog, a confirm opens the follow-up screen for the owner and
                // ends; a decline ends only when it was a cancel.
                if (confirm) {
                    MapScreen4 screen = new MapScreen4(owner, (byte) 1);
                    ActionController.getMapScene().dialogQueue.push(screen);
                    finish();
                    return;
                }
                if (cancelled) {
                    finish();
                    break;
                }
                break;
        }
    }

    /**
     * Sets the finished flag inherited from StateBehavior and, when a parent screen was given,
     * hands this behavior to it.
     */
    private void finish() {
        finished = true;
        if (parent != null) {
            parent.accept(this);
        }
    }
}
