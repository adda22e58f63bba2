/*
 * Runs the death and revive prompt: a countdown, a main choice dialog, an optional follow-up
 * dialog with server-supplied text, and an offer from another player that takes priority. Revive
 * type, count, text and timer are static, so setReviveInfo and updateReviveInfo can fill them
 * before or while the view is open. Each dialog is wrapped in a ReviveMenu whose tag routes its
 * result through onResult. closeView sends the chosen type and count, unblocks the map and resets
 * the statics.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ReviveView extends MenuScreen implements DialogCallback {
    private static int reviveTimer;
    private static String reviveText = "";
    private static byte reviveType;
    private static int reviveCount;
    private static int targetId;
    private static String targetName;
    private ReviveMenu mainMenu;
    private ReviveMenu pendingMenu;
    private MessageDialog reviveDialog;
    private ReviveMenu confirmMenu;
    private MessageDialog confirmDialog;
    private StateBehavior overlay;

    public ReviveView() {
        // The map stays blocked until closeView releases it.
        com.evrabex.king.Control.MapScene.setBlocked(true);
        reload();
    }

    public final void reload() {
        this.reviveDialog = new MessageDialog("你已战死，请选择复活方式",
                "原地复活", "回城复活");
        this.reviveDialog.showSeconds(true);
        // The timer is kept in milliseconds, so 15500 left shows 15 seconds.
        this.reviveDialog.setSeconds(reviveTimer / 1000);
        // Tag 8 marks the first choice in onResult.
        this.mainMenu = new ReviveMenu(this, this.reviveDialog, (byte) 8);
    }
    @Override
    public final void tick() {
        super.tick();

        if (this.overlay != null && this.overlay.finished) {
            this.overlay = null;
        }

        if (reviveTimer > 0) {
            // Counts down by the frame time. At zero, any open offer is dropped and the view
            // closes with type and count zeroed, which is the same outcome as the second button.
            reviveTimer -= TextUtil.frameDelta;
            if (reviveTimer <= 0) {
                reviveTimer = 0;
                if (this.confirmDialog != null) {
                    this.confirmMenu = null;
                    this.confirmDialog = null;
                }
                reviveType = 0;
                reviveCount = 0;
                closeView();
            }
            if (this.confirmDialog != null) {
                this.confirmDialog.setSeconds(reviveTimer / 1000);
            }
            if (this.reviveDialog != null) {
                this.reviveDialog.setSeconds(reviveTimer / 1000);
            }
        }
    }
    @Override
    public final void onKey(int key) {
        if (this.overlay != null) {
            // While an overlay is open, keys go to the map scene's dialog queue and also still
            // reach the current menu below it.
            com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.dispatchKey(key);
        }

        // A pending offer from another player takes input before the main menu.
        if (this.confirmMenu != null) {
            this.confirmMenu.onKey(key);
        } else if (this.mainMenu != null) {
            this.mainMenu.onKey(key);
        }
    }
    @Override
    public final void onPacket(final PacketReader reader) {
    }

    public static void setReviveInfo(final byte type, final String text, final int count, final int seconds) {
        reviveType = type;
        reviveText = text;
        reviveCount = count;
        // Seconds become milliseconds to match the per-frame countdown.
        reviveTimer = seconds * 1000;
    }

    /**
     * Leaves the running timer untouched.
     */
    public static void updateReviveInfo(final byte type, final String text, final int count) {
        reviveType = type;
        reviveText = text;
        reviveCount = count;
    }

    public final void showReviveRequest(final int targetId, final String targetName) {
        this.targetId = targetId;
        this.targetName = targetName;
        this.confirmDialog = new MessageDialog(new StringBuffer("玩家").append(this.targetName)
                .append("想要复活你，是否接受？").toString(), true, true);
        this.confirmDialog.showSeconds(true);
        this.confirmDialog.setSeconds(reviveTimer / 1000);
        // Tag 7 routes the answer to the offer branch in onResult.
        this.confirmMenu = new ReviveMenu(this, this.confirmDialog, (byte) 7);
    }
    @Override
    public final void paint(final Graphics graphics) {
        if (this.confirmMenu != null) {
            this.confirmMenu.paint(graphics);
        } else if (this.mainMenu != null) {
            this.mainMenu.paint(graphics);
        }
    }
    @Override
    public final void onPointer(final PointerState state) {
        if (this.overlay != null) {
            com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.dispatchTouch(state);
        }

        if (this.confirmMenu != null) {
            this.confirmMenu.onPointer(state);
        } else if (this.mainMenu != null) {
            this.mainMenu.onPointer(state);
        }
    }
    @Override
    public final void onPause() {
    }

    private static void resetState() {
        reviveText = "";
        reviveType = 0;
        reviveCount = 0;
        reviveTimer = 0;
    }

    private void closeView() {
        // Sends before resetState, because that call zeroes the type and count being sent.
        NetSender.sendRevive(reviveType, reviveCount);
        com.evrabex.king.Control.MapScene.setBlocked(false);
        PanelRegistry.getCanvas().showWaiting();
        com.evrabex.king.Control.ActionController.getMapScene().changeTo(0);
        resetState();
        this.mainMenu = null;
        this.reviveDialog = null;
    }
    @Override
    public final void onResult(final boolean confirmed,
                                final boolean cancelled, final byte tag) {
        switch (tag) {
        case 0:
        case 3:
        case 4:
        case 5:
            // Tags 3 to 5 come from the follow-up dialog built under tag 8. Confirming sends the
            // current type; declining falls back to type 0.
            if (confirmed) {
                closeView();
            } else if (cancelled) {
                reviveType = 0;
                reviveCount = 0;
                closeView();
            }
            break;
        case 8:
            if (confirmed) {
                // Types 3 to 6 open a follow-up dialog showing reviveText, tagged with the type
                // itself; for any other type, confirming does nothing here.
                if ((reviveType == 3) || (reviveType == 4) ||
                        (reviveType == 5) || (reviveType == 6)) {
                    final byte savedType = reviveType;
                    this.reviveDialog = new MessageDialog(reviveText, true, true);
                    this.reviveDialog.showSeconds(true);
                    this.reviveDialog.setSeconds(reviveTimer / 1000);
                    this.mainMenu = new ReviveMenu(this, this.reviveDialog, savedType);
                }
            } else if (cancelled) {
                reviveType = 0;
                reviveCount = 0;
                closeView();
            }
            break;
        case 6:
            if (confirmed) {
                // Type 6 parks the main menu and opens an overlay; accept restores the menu when
                // the overlay reports back.
                this.pendingMenu = this.mainMenu;
                this.mainMenu = null;
                this.overlay = new MapScreen4(this, (byte) 1);
                com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(this.overlay);
            } else if (cancelled) {
                // Declining under type 6 rebuilds the first dialog.
                reload();
            }
            break;
        case 7:
            if (confirmed) {
                // Accepting the offer clears all state and dialogs without calling closeView.
                // Declining drops only the offer, so the main menu shows again.
                NetSender.answerRevive((byte) 2, (byte) 0, targetId);
                resetState();
                this.confirmMenu = null;
                this.confirmDialog = null;
                this.mainMenu = null;
                this.reviveDialog = null;
            } else if (cancelled) {
                NetSender.answerRevive((byte) 2, (byte) 1, targetId);
                this.confirmMenu = null;
                this.confirmDialog = null;
            }
            break;
        default:
            break;
        }
    }
    @Override
    public final void accept(final Object state) {
        // Restores the menu parked under tag 6, pops the overlay and asks for a refresh.
        this.mainMenu = this.pendingMenu;
        com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.pop();
        NetSender.requestRefresh();
    }
}
