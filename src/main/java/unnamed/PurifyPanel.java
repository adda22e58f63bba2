/*
 * Takes the player through a purify action as a chain of yes/no dialogs, each tagged with a type
 * byte that onResult switches on. The constructor queues the panel and then a type-4 question, and
 * a yes sends requestPurify. The 9491 reply fills source and target and opens a type 0–2 dialog by
 * status, or ends the panel on status 3. Types 0 and 1 confirm through confirmPurify, types 2 and
 * 3 open MapScreen4, and the 9493 reply reports success, offers a purchase as type 3, or ends the
 * panel.
 */
package unnamed;

public final class PurifyPanel extends StateBehavior implements DialogCallback {
    private ObjectId source;
    private ObjectId target;
    private StateBehavior parent;
    private ReviveMenu dialog;

    public PurifyPanel(StateBehavior parent, ObjectId source) {
        // The panel is pushed before its first question so that it is already queued to receive
        // the replies.
        com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(this);
        this.parent = parent;
        this.source = source;
        MessageDialog msg = new MessageDialog("净化将去除装备上的染血、血腥、诅咒、死神状态，是否需要净化？", true, true);
        ReviveMenu action = new ReviveMenu(this, msg, (byte) 4);
        com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(action);
    }

    public final void onPacket(PacketReader packet) {
        switch (packet.getMsgType()) {
        case 9491: {
            com.evrabex.king.Control.MapScene.hideMessage();
            byte status = packet.getStatus();
            source = PacketDecoder.readBlock8(packet);
            target = PacketDecoder.readBlock8(packet);
            String message = packet.readString();
            // Status 3 shows the server text and ends the panel without asking anything.
            if (status == 3) {
                PanelRegistry.getCanvas().showMessage(message);
                finished = true;
                return;
            }
            MessageDialog msg = new MessageDialog(message, true, true);
            if (status == 0) {
                dialog = new ReviveMenu(this, msg, (byte) 0);
            } else if (status == 1) {
                dialog = new ReviveMenu(this, msg, (byte) 1);
            } else if (status == 2) {
                dialog = new ReviveMenu(this, msg, (byte) 2);
            }
            // For a status outside 0–2 the dialog field is not reassigned, so nothing new is set
            // for this reply.
            if (dialog != null) {
                com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(dialog);
            }
            break;
        }
        case 9493: {
            com.evrabex.king.Control.MapScene.hideMessage();
            byte status;
            if ((status = packet.getStatus()) == 0) {
                PanelRegistry.getCanvas().showMessage("净化成功！");
                finished = true;
                return;
            }
            if (status == 1) {
                MessageDialog msg = new MessageDialog("净化失败，是否去商店购买水晶币？", true, true);
                ReviveMenu action = new ReviveMenu(this, msg, (byte) 3);
                com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(action);
                return;
            }
            if (status == 2) {
                PanelRegistry.getCanvas().showMessage("无需净化");
                finished = true;
                return;
            }
            // Any other status leaves the panel open without a message.
            break;
        }
        }
    }

    public final void tick() {
    }

    public final void reload() {
    }

    public final void onPause() {
    }

    public final void onResult(boolean positive, boolean negative, byte type) {
        switch (type) {
        case 0:
        case 1: {
            if (positive) {
                // The dialog type, 0 or 1, is sent along so the server can tell which confirmation
                // was given.
                NetSender.confirmPurify(source, target, type);
                PanelRegistry.getCanvas().showWaiting();
                return;
            }
            if (negative) {
                finished = true;
                return;
            }
            break;
        }
        case 2:
        case 3: {
            if (positive) {
                // MapScreen4 receives the parent rather than this panel, which ends straight
                // after.
                MapScreen4 shop = new MapScreen4(parent, (byte) 1);
                com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(shop);
                finished = true;
                return;
            }
            if (negative) {
                finished = true;
                return;
            }
            break;
        }
        case 4: {
            if (positive) {
                NetSender.requestPurify(source);
                PanelRegistry.getCanvas().showWaiting();
                return;
            }
            if (negative) {
                finished = true;
                return;
            }
            break;
        }
        }
    }

    public final void onKey(int key) {
    }
}
