/*
 * A side panel that lists eleven service entries as image buttons in a scroll list, with a close
 * button. The scroll list calls draw() for each visible row, which places and paints the matching
 * button. Touches go to the close button first, otherwise to the button under the list cursor.
 * Button presses arrive in onAction by action code: the entry indexes 0 to 10, or 30 from the
 * close button. The static helpers send packets addressed to one fixed ObjectId.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ServicePanel extends MenuScreen implements DrawCallback, ActionListener, DialogCallback {
    /**
     * The panel is 90 pixels wide and ends at the map bar's x position.
     */
    private final short panelX = (short) (com.evrabex.king.Control.MapScene.barX - 90);
    /**
     * Runs from y 80 to 54 pixels above the screen bottom: a 320-pixel screen gives 320 - 80 - 54
     * = 186.
     */
    private final short panelHeight = (short) ((GameConfig.screenHeight - 80) - 54);
    private ScrollList4 scrollList;
    private ImageButton[] entries;
    /**
     * Sits at the panel's top right; its action code 30 lies outside the entry codes 0 to 10.
     */
    private CloseButton hintBar = new CloseButton(this.panelX + 90 - 35, 80, (byte) 30);
    private static byte[] cacheA = null;
    private static byte[] cacheB = null;
    private static byte[] cacheC = null;
    private static byte[] cacheD = null;
    private static byte[] cacheE = null;
    private static byte[] cacheF = null;
    private static byte[] cacheG = null;
    private static byte[] cacheH = null;
    private static byte[] cacheI = null;
    private static byte[] cacheJ = null;

    public static void sendItemIndexes(byte b) {
        // Sends the indexes 1 to b: b = 3 gives {1, 2, 3}, and a negative b throws
        // NegativeArraySizeException.
        byte[] bArr = new byte[b];
        for (int i = 0; i < b; i++) {
            bArr[i] = (byte) (i + 1);
        }
        NetSender.sendPacket(new ObjectId(new byte[]{0, 0, 0, 0, 0, 0, 0, 23}), (byte) 1,
                b, bArr);
    }

    public static void sendItemCommand(ObjectId contextA, short msgType) {
        NetSender.sendTargetedPacket(new ObjectId(new byte[]{0, 0, 0, 0, 0, 0, 0, 23}), contextA,
                msgType);
    }

    public static void sendRepair() {
        NetSender.sendRepairPacket(new ObjectId(new byte[]{0, 0, 0, 0, 0, 0, 0, 23}), (byte) 1);
    }

    public ServicePanel() {
        this.hintBar.setListener(this);
        this.entries = new ImageButton[11];
        this.scrollList = new ScrollList4(this.panelX + 4, 115, 82, (this.panelHeight - 35) - 4, this.entries.length,
                29, false, true, this);
        for (int i = 0; i < this.entries.length; i++) {
            this.entries[i] = new ImageButton(null);
            this.entries[i].setListener(this);
            // Action codes equal the array index, so case 1 in onAction is the second entry.
            this.entries[i].setActionCode((byte) i);
        }
        initEntries();
    }

    private void initEntries() {
        this.entries[0].setLabel(new StringBuffer("\u5546\u5e97").append("!").toString());
        this.entries[1].setLabel(new StringBuffer("\u4fee\u7406").append("!").toString());
        this.entries[2].setLabel(new StringBuffer("\u90ae\u7bb1").append("!").toString());
        this.entries[3].setLabel(new StringBuffer("\u4ed3\u5e93").append("!").toString());
        this.entries[4].setLabel(new StringBuffer("\u9ed1\u5e02").append("!").toString());
        this.entries[5].setLabel(new StringBuffer("\u62cd\u5356").append("!").toString());
        this.entries[6].setLabel(new StringBuffer("\u7cbe\u7ec3").append("!").toString());
        this.entries[7].setLabel(new StringBuffer("\u9ad8\u7cbe\u7ec3").append("!").toString());
        this.entries[8].setLabel(new StringBuffer("\u5b9d\u77f3").append("!").toString());
        this.entries[9].setLabel(new StringBuffer("\u5206\u89e3").append("!").toString());
        this.entries[10].setLabel(new StringBuffer("\u6253\u5b54").append("!").toString());
    }

    public final void reload() {
    }

    /**
     * Sets every label again each frame; onAction does the same after each press.
     */
    public final void tick() {
        initEntries();
    }

    public final void paint(Graphics graphics) {
        UiHelper.drawFrame(graphics, this.panelX, 80, 90, this.panelHeight, 0);
        this.hintBar.paint(graphics);
        this.scrollList.paint(graphics);
    }

    public final void draw(Graphics graphics, int i, int i2, int y, int i4, int i5, boolean z) {
        this.entries[i].setPosition(i2, y);
        this.entries[i].paint(graphics);
    }

    public final void onKey(int i) {
    }

    public final void handlePointer(PointerState pointerState) {
        // The list sees the touch only when the close button did not consume it, and the entry at
        // the list cursor handles it only when the list did.
        if (!this.hintBar.handleTouch(pointerState) && this.scrollList.handleTouch(pointerState)) {
            this.entries[this.scrollList.getCursor()].handleTouch(pointerState);
        }
    }

    public final void onPause() {
    }

    public final void onPacket(PacketReader packetReader) {
    }

    public final void onAction(byte b) {
        switch (b) {
            case (byte) 1:
                // Sends the repair request and shows the confirmation at once, without waiting for
                // a reply.
                sendRepair();
                PanelRegistry.getCanvas().showMessage("\u88c5\u5907\u4fee\u7406\u5b8c\u6bd5");
                break;
            case (byte) 30:
                // Marks this screen finished and closes the status scene.
                finished = true;
                SceneManager.closeStatus();
                break;
            default:
                break;
        }
        initEntries();
    }

    public final void onResult(boolean z, boolean z2, byte b) {
    }

    /**
     * Calls changeTo(0) on the map scene, resets its pending trade and removes its panel.
     */
    public final void accept(Object obj) {
        com.evrabex.king.Control.ActionController.getMapScene().changeTo(0);
        com.evrabex.king.Control.ActionController.getMapScene().pendingTrade.reset();
        com.evrabex.king.Control.ActionController.getMapScene().setPanel(null);
    }
}
