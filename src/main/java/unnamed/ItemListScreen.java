/*
 * Shows a scrollable list of server-supplied entries, one ImageButton per entry, and opens the
 * screen that matches a tapped entry's id. The first constructor asks the server for the list and
 * waits, and packet 22019 fills itemList and rebuilds the buttons, whose action codes are their
 * row indices. A tap goes from handleTouch to the button, then to onAction(byte), then to
 * openItem, which pushes a panel onto the map scene's dialog queue. Packet 22025 raises a dialog
 * whose result comes back through onResult code 0, which may push a TradeRequest for the stored
 * tabIndex.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemListScreen extends MenuScreen implements SelectListener, ItemRenderer, DrawCallback, ActionListener, DialogCallback {
    private StateBehavior listener;
    private StateBehavior parentScreen;
    /**
     * Entries are addressed by row index, and getId, getName, getFlag, getItem and isEnabled all
     * take the same index as items[].
     */
    private EntryTable itemList;
    private MapRenderer context;
    private StatValues screen;

    /**
     * Index-aligned with itemList and replaced as a whole on every 22019 packet.
     */
    private ImageButton[] items;
    /**
     * Built in drawItemExt during the setup pass with a null Graphics, so it exists before any
     * list packet is handled.
     */
    private ScrollList4 scrollPane;
    /**
     * Last row whose button took a tap; it is copied into the cursor whenever the scroll pane is
     * rebuilt.
     */
    private int selectedIndex;

    /**
     * Filled by packet 22025 and read back in onResult when the player answers that dialog.
     */
    private short tabIndex;
    private boolean busy;
    private String pendingMessage;

    /**
     * The list starts empty, and the waiting indicator stays until a reply fills it through
     * onPacket.
     */
    public ItemListScreen(StateBehavior parent, int type) {
        this.itemList = new EntryTable();
        this.parentScreen = parent;
        NetRequests.requestVipList();
        PanelRegistry.getCanvas().showWaiting();

        context = new MapRenderer("mf", "207.mf");
        this.screen = new StatValues();
        this.screen.mode = 0x4;
        // Setup pass with a null Graphics, which is where drawItemExt creates the scroll pane.
        context.render(null, this, screen);
    }

    public ItemListScreen(StateBehavior parent, EntryTable itemList) {
        this.itemList = itemList;
        this.parentScreen = parent;
        this.context = new MapRenderer("mf", "207.mf");
        this.screen = new StatValues();
        context.render(null, this, screen);

        // Opens at most one entry, the first whose id is 10; for example, ids {3, 10, 10} open row
        // 1 only, so its gift-pack screen appears without a tap.
        for (int id = 0; id < this.itemList.getCount(); id++) {
            int tabId = itemList.getId(id);
            if (tabId == 0xa) {
                openItem(id);
                break;
            }
        }
    }

    public void reload() {
    }

    public void tick() {
        super.tick();
    }

    public void onKey(int keyCode) {
    }

    /**
     * Dispatches on the entry's id, not its row. An entry whose flag is false, or whose id has no
     * case, goes to Navigator.handleError with the id as code and shows the waiting indicator.
     */
    private void openItem(int index) {
        int tabId = itemList.getId(index);
        System.out.println(tabId);
        if (itemList.getFlag(index)) {
            ObjectId byteStream1 = itemList.getItem(index);
            switch (tabId) {
                case 1:
                    // Ids 1 to 4, 8 and 9 are gated by kill mode; when blocked, nothing is pushed
                    // and only the message appears.
                    if (isNotInKillMode()) {
                        com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(new MailboxPanel(this, byteStream1));
                    }
                    break;
                case 2:
                    if (isNotInKillMode()) {
                        com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(new WarehouseScreen(this, byteStream1));
                    }
                    break;
                case 3:
                    if (isNotInKillMode()) {
                        com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(new ShopTradeScreen(this, byteStream1, 0));
                    }
                    break;
                case 4:
                    if (isNotInKillMode()) {
                        com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(new RepairTradeScreen(this, byteStream1));
                    }
                    break;
                case 8:
                    if (isNotInKillMode()) {
                        // Ids 8 and 9 open the same AuctionPage class and differ only in the byte
                        // passed to it.
                        com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(new AuctionPage(this, byteStream1, (byte) 21));
                    }
                    break;
                case 9:
                    if (isNotInKillMode()) {
                        com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(new AuctionPage(this, byteStream1, (byte) 26));
                    }
                    break;
                case 10:
                    // Id 10 skips the kill-mode check and hands parentScreen, not this screen, to
                    // the new panel.
                    com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(new GiftPackScreen(parentScreen, 5));
                    break;
                default:
                    Navigator.handleError((short) tabId);
                    PanelRegistry.getCanvas().showWaiting();
                    break;
            }
        } else {
            Navigator.handleError((short) tabId);
            PanelRegistry.getCanvas().showWaiting();
        }
    }

    /**
     * 杀戮模式下不能使用该功能，给出提示并返回 false
     */
    private static boolean isNotInKillMode() {
        if (GameContext.getInstance().killMode) {
            PanelRegistry.getCanvas().showMessage("您当前处于杀戮模式，无法使用该功能。");
            return false;
        }
        return true;
    }

    public void onPacket(PacketReader packetReader) {
        switch (packetReader.getMsgType()) {
            // List reply: the table parses its own payload, then the scroll pane and buttons are
            // resized to the new count.
            case 22019: {
                this.itemList.onPacket(packetReader);
                int count = this.itemList.getCount();
                this.scrollPane.rowAt(count, 30);
                this.items = new ImageButton[count];
                for (int id = 0; id < count; ++id) {
                    items[id] = new ImageButton(itemList.getName(id));
                    items[id].setListener(this);
                    // The action code is the row index cast to byte, so rows map back one-to-one
                    // only while the index is at most 127.
                    items[id].setActionCode((byte) id);
                }
                break;
            }
            // Reads a short, a flag byte and a text, in that order. The values stay in fields so
            // onResult can act after the player answers.
            case 22025: {
                tabIndex = packetReader.readShort();
                busy = packetReader.readByte() != 0;
                pendingMessage = packetReader.readString();
                MessageDialog dialog = new MessageDialog(pendingMessage, !busy, true);
                // Code 0 is what onResult later switches on to decide whether to send a
                // TradeRequest.
                ReviveMenu reviveMenu = new ReviveMenu(this, dialog, (byte) 0);
                com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(reviveMenu);
                com.evrabex.king.Control.MapScene.hideMessage();
                break;
            }
            case 22026:
                // Re-requests the whole list, which comes back through the 22019 branch.
                NetRequests.requestVipList();
                PanelRegistry.getCanvas().showWaiting();
                break;
            case 22028: {
                // Hides the pending message in every case, but shows the server text only when
                // status is non-zero.
                byte status = packetReader.getStatus();
                String message = packetReader.readString();
                com.evrabex.king.Control.MapScene.hideMessage();
                if (status != 0) {
                    PanelRegistry.getCanvas().showMessage(message);
                }
                break;
            }
        }
    }

    public void onPause() {
    }

    public void paint(Graphics graphics) {
        context.render(graphics, this, screen);
    }

    public void drawItem(Graphics graphics, short a, short b, short c, short d, int[] value) {
        if (graphics == null) {
            return;
        }
    }

    /**
     * Draws only the first text, for layout element 1, at the element's offset position.
     */
    public void drawTextBlock(Graphics graphics, String[] texts, short a, short b, short c, short d, short e, short f, int lineStart, int lineEnd, int lines, int totalLines, int[] value) {
        if (graphics == null) {
            return;
        } else {
            if (value[0] == 1) {
                UiHelper.drawTextWithStyle(graphics, texts[0], a + c, b + d, 1);
            }
        }
    }

    /**
     * With a null Graphics, creates the scroll pane for element 2 and restores the selected row;
     * with a real Graphics, paints it.
     */
    public void drawItemExt(Graphics graphics, short a, short b, short c, short d, short e, short f, int[] value) {
        if (graphics == null) {
            if (value[0] == 2) {
                scrollPane = new ScrollList4(a + c, b + d, e, f, 2, this);
                scrollPane.setTouchListener(this);
                scrollPane.setCursor(selectedIndex);
                scrollPane.setStyle((byte) 1);
            }
            return;
        }
        if (value[0] == 2) {
            scrollPane.paint(graphics);
        }
    }

    public void accept(Object value) {
        this.listener = null;
        com.evrabex.king.Control.ActionController.getMapScene();
    }

    public void onResult(boolean result, boolean cancelled, byte b) {
        switch (b) {
            case 0:
                // Code 0 comes from the 22025 dialog. A TradeRequest is pushed only when the
                // dialog is accepted and the server did not mark the action busy.
                if (result) {
                    if (!busy) {
                        com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(new TradeRequest(this, tabIndex));
                    }
                }
                break;
            case 1:
                if (result) {
                    Navigator.finish();
                    PanelRegistry.getCanvas().showWaiting();
                }
                break;
        }
    }

    /**
     * Paints one row. The button is inset 20 pixels on each side, so it is width minus 40 wide,
     * and uses style 8 for entries with the flag set and 7 otherwise.
     */
    public void draw(Graphics graphics, int index, int x, int y, int width, int height, boolean enabled) {
        this.items[index].setPosition(x + 20, y);
        this.items[index].paintStretched(graphics, itemList.getFlag(index) ? 8 : 7, width - 40);

        if (!itemList.getFlag(index)) {
            // Anchor 20 is TOP|LEFT, placing the lock 5 pixels inside the button's top-left
            // corner.
            graphics.drawImage(ImageBank.getVipLockImage(), x + 20 + 5, y + 5, 20);
        }

        if (itemList.isEnabled(index)) {
            // Anchor 24 is TOP|RIGHT, so the arrow's right edge sits 30 pixels in from the row's
            // right edge.
            graphics.drawImage(ImageBank.getVipArrowImage(), x + width - 20 - 10, y + 5, 24);
        }
    }

    /**
     * The scroll pane must accept the touch first. Only then is the button under its cursor asked,
     * and a hit on that button records the row as selected.
     */
    public boolean handleTouch(PointerState pointerState) {
        if (scrollPane != null && scrollPane.handleTouch(pointerState)) {
            if (items[scrollPane.getCursor()].handleTouch(pointerState)) {
                selectedIndex = scrollPane.getCursor();
                return true;
            }
        }
        return false;
    }

    public void onAction(PointerState pointerState, byte b, int i) {
    }

    /**
     * The byte is the row index set as the button's action code in the 22019 branch.
     */
    public void onAction(byte tabId) {
        openItem(tabId);
    }
}
