/*
 * Wraps a MessageDialog as a screen state that turns its buttons into one confirm or cancel
 * result. Keys are matched here; touches go to the dialog, which calls back onResult because bind
 * registers this object as its listener. Either way the outcome goes to the outer listener with
 * the stored action tag, and the state marks itself finished.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ReviveMenu extends StateBehavior implements DialogCallback {
    private MessageDialog dialog;
    private DialogCallback listener;
    private byte action;

    public ReviveMenu(final DialogCallback listener, final MessageDialog dialog) {
        bind(listener, dialog, (byte) 0);
    }

    public ReviveMenu(final DialogCallback listener, final MessageDialog dialog, final byte action) {
        bind(listener, dialog, action);
    }

    /**
     * Gives the dialog the same action as its result code, so both objects carry one tag.
     */
    private void bind(final DialogCallback listener, final MessageDialog dialog, final byte action) {
        this.listener = listener;
        this.dialog = dialog;
        this.action = action;
        dialog.setListener(this);
        dialog.setResultCode(action);
    }

    @Override
    public final void tick() {
    }

    @Override
    public final void reload() {
    }
    @Override
    public final void paint(final Graphics graphics) {
        this.dialog.paint(graphics);
    }
    @Override
    public final void onKey(final int key) {
        // Key -22 cancels and -21 or 5 confirms, each only when the dialog shows that button;
        // other keys are ignored.
        if (this.dialog.hasCancelButton() && key == -22) {
            fireCancel();
        } else if (this.dialog.hasConfirmButton() && (key == -21 || key == 5)) {
            fireConfirm();
        }
    }

    private void fireConfirm() {
        if (this.listener != null) {
            this.listener.onResult(true, false, this.action);
        }
        // Set even when no listener is attached, so the state ends either way.
        this.finished = true;
    }

    private void fireCancel() {
        if (this.listener != null) {
            this.listener.onResult(false, true, this.action);
        }
        this.finished = true;
    }
    @Override
    public final void onPacket(final PacketReader reader) {
    }
    @Override
    public final void onPointer(final PointerState state) {
        this.dialog.handleInput(state);
    }
    @Override
    public final void onPause() {
    }
    @Override
    public final void onShow() {
    }
    @Override
    public final void onHide() {
    }
    /**
     * The incoming tag is ignored, and this object's own action is passed on instead.
     */
    @Override
    public final void onResult(final boolean confirmed, final boolean cancelled, final byte tag) {
        if (confirmed) {
            fireConfirm();
        } else if (cancelled) {
            fireCancel();
        }
    }
}
