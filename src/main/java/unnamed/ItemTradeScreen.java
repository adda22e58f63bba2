/*
 * Runs a one-state trade screen that wraps a ServerSelectPage. reload builds that panel for state
 * 0 and registers this screen as its change listener. Keys and pointer events go to the panel, and
 * paint draws only the panel. A soft key, fire or any index change from the panel sets finished.
 * onShow copies the map scene's pending trade choice and flag, and onPause resets that pending
 * trade only when both are empty.
 */
package unnamed;

import com.evrabex.king.Control.MapScene;
import com.evrabex.king.Control.ActionController;
import javax.microedition.lcdui.Graphics;

public final class ItemTradeScreen extends StateBehavior implements ChangeListener {
    private ClassInfo host;
    private ServerSelectPage panel;
    private ChoiceList selectedItem;
    private int level;

    public ItemTradeScreen(ClassInfo classInfo) {
        this.host = classInfo;
        this.finished = false;
        MapScene.hideMessage();
        // The state must be set before reload, which builds the panel only for state 0; paint and
        // onKey use the panel without a null check.
        this.currentState = 0;
        this.reload();
    }

    @Override
    public final void tick() {
        // Applies a pending state change through commitState only when dirty is set; otherwise the
        // tick does nothing.
        if (this.dirty) {
            this.commitState();
            return;
        }
    }

    @Override
    public final void reload() {
        switch (this.currentState) {
            case 0:
                this.panel = new ServerSelectPage(host);
                this.panel.setListener(this);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onKey(int keyCode) {
        switch (this.currentState) {
            case 0: {
                int k = keyCode;
                // The panel receives every key first, including the keys that then close the
                // screen.
                this.panel.onKey(k);
                // Soft keys and fire close the screen
                switch (k) {
                    case -22:
                    case -21:
                    case 5:
                        this.finished = true;
                        return;
                    default:
                        return;
                }
            }
            default:
                break;
        }
    }

    @Override
    public final void paint(Graphics g) {
        panel.paint(g);
    }

    @Override
    public final void onPacket(PacketReader r) {
    }

    @Override
    public final void onPointer(PointerState touch) {
        switch (currentState) {
            case 0:
                panel.onPointer(touch);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onHide() {

    }

    @Override
    public final void onShow() {
        selectedItem = ActionController.getMapScene().pendingTrade.getCurrent();
        // These copies are what onPause uses to decide whether the pending trade is reset.
        level = ActionController.getMapScene().pendingTrade.flag;
        new ChoiceList();
        ActionController.getMapScene();
    }

    @Override
    public final void onPause() {
        // The reset runs only when no item was taken and the flag was zero.
        if (this.selectedItem != null || level != 0) {
            ActionController.getMapScene();
            return;
        }
        ActionController.getMapScene().pendingTrade.reset();
        return;
    }

    @Override
    public final void onIndexChanged(int index) {
        // Any index reported by the panel closes the screen; the index value itself is not used.
        this.finished = true;
    }
}
