package unnamed;

import com.evrabex.king.Control.MapScene;
import javax.microedition.lcdui.Graphics;

/**
 * Crystal coin exchange screen - reads the exchange rate and shows the exchange dialog.
 *
 * @see DiamondExchange (exchange UI)
 * @see StateBehavior (parent screen class)
 */
public final class CrystalExchangeScreen extends StateBehavior {

    /** Exchange dialog UI. */
    private DiamondExchange exchangeView;

    /** Parent screen. */
    private Consumer parentScreen;

    /** Exchange rate read from the server. */
    private int exchangeRate;

    /**
     * Create crystal exchange screen.
     *
     * @param parent parent screen
     */
    public CrystalExchangeScreen(Consumer parent) {
        // Enters navigator state 3 and shows the waiting indicator; both packet handlers call
        // MapScene.hideMessage when their response arrives.
        Navigator.setState((byte) 3);
        PanelRegistry.getCanvas().showWaiting();
        this.parentScreen = parent;
    }

    public final void reload() {
    }

    public final void onPause() {
    }

    /** Closes the screen on key code -22. */
    public final void onKey(int key) {
        // Key -22 marks the screen finished first, then notifies the parent with Integer 1.
        if (key == -22) {
            close();
            parentScreen.accept(new Integer(1));
        }
    }

    /**
     * Handle network packets.
     *
     * <p>19461: exchange rate response
     * <p>19463: exchange result
     */
    public final void onPacket(PacketReader msg) {
        switch (msg.getMsgType()) {
        case 19461:
            MapScene.hideMessage();
            if (msg.getStatus() == 0) {
                // Each entry is 4 bytes: type byte, currency byte, rate short. Reading stops at
                // the first entry with type 2 and currency 3, so later entries stay unread. If
                // nothing matches, exchangeRate keeps its earlier value, which starts at 0.
                byte count = msg.readByte();
                int i = 0;
                int j = 0;
                int k = 0;
                for (int l = 0; l < count; l++) {
                    byte type = msg.readByte();
                    byte currency = msg.readByte();
                    short rate = msg.readShort();

                    if (type == 2 && currency == 3) {
                        exchangeRate = rate;
                        break;
                    }
                }

                /** Create exchange dialog with current rate. */
                exchangeView = DiamondExchange.create(exchangeRate);
                // The dialog is given both this screen and the parent screen as hosts.
                exchangeView.setHost(this, parentScreen);
                return;
            }
            // A nonzero status creates no dialog, so paint and onPointer do nothing.
            break;
        case 19463:
            MapScene.hideMessage();
            // Statuses 0 to 4 each show a fixed message; any other status shows nothing.
            if (msg.getStatus() == 0) {
                PanelRegistry.getCanvas().showMessage("兑换成功");
                return;
            } else if (msg.getStatus() == 1) {
                PanelRegistry.getCanvas().showMessage("兑换金额不能为0");
                return;
            } else if (msg.getStatus() == 2) {
                PanelRegistry.getCanvas().showMessage("无法兑换");
                return;
            } else if (msg.getStatus() == 3) {
                PanelRegistry.getCanvas().showMessage("网络忙,请等待");
                return;
            } else if (msg.getStatus() == 4) {
                PanelRegistry.getCanvas().showMessage("获得水晶币数量超过上限,无法兑换");
                return;
            }
            break;
        }
    }

    /** Handle touch input - forward to exchange dialog. */
    public final void onPointer(PointerState input) {
        if (exchangeView != null) {
            exchangeView.onPointer(input);
        }
    }

    public final void tick() {
    }

    public final void paint(Graphics g) {
        if (exchangeView != null) {
            exchangeView.paint(g);
        }
    }

    /** Marks the screen as closed. */
    public final void close() {
        finished = true;
    }
}
