/*
 * Shows details for one map's copies in two tabs, a text description and a selectable list, and
 * offers go, teleport and view actions. The constructor first runs a layout pass by calling
 * loader.render with a null Graphics, so the ItemRenderer callbacks build the buttons, list, text
 * panel and close button at their laid-out positions. It then asks the server for data, and packet
 * 17162 fills the panel and the list. While an InstanceGuidePanel subView is open it receives all
 * key, pointer and packet input, until accept clears it. Confirmations travel as byte action ids
 * through showConfirm and come back in the three-argument onResult.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Implements the callback interfaces of its own widgets, so list selection, row drawing, list end,
 * button presses and dialog answers all come back into this one object.
 */
public final class CopyScreen extends MenuScreen
implements ResultListener, ItemRenderer, DrawCallback, Refreshable, ActionListener, DialogCallback {
    /**
     * Screen to hand control back to on a plain leave; when null, leave resets the map scene
     * instead.
     */
    private StateBehavior parent;
    /**
     * Layout renderer, either supplied by the caller or built from 156.mf when the caller passes
     * null; that choice decides external.
     */
    private MapRenderer loader;
    private StatValues input;
    private ScrollableMenu tabs;
    /**
     * Tab index 0 shows infoPanel and tab 1 shows list; many branches below test tabs.selected
     * against these two values.
     */
    private final String[] tabNames = {"\u7b80\u4ecb", "\u9996\u9886"};
    /**
     * While non-null, this detail panel gets all painting and input in place of this screen.
     */
    private InstanceGuidePanel subView;
    private ScrollList4 list;
    private RichTextView infoPanel;
    /**
     * True only when the constructor received a map; it enables the go and send buttons and the
     * keypad confirm path.
     */
    private boolean external;
    /**
     * Set from packet 17162 when its flag byte is 1; go and teleport then ask for confirmation
     * first.
     */
    private boolean levelWarn;
    private String name;
    /**
     * World id, map id and position are the destination used by enterCopy and sendCopyRequest;
     * worldId and position come from packet 17162.
     */
    private int worldId;
    private int mapId;
    private short posX;
    private short posY;
    /**
     * Parallel arrays indexed by list row; they stay null until a 17162 packet brings at least one
     * entry.
     */
    private int[] copyIds;
    private String[] copyNames;
    private short[] copyLevels;
    /**
     * Int read from a 20485 packet and sent back with the confirmed action.
     */
    private int selected;
    private ImageButton goButton;
    private ImageButton sendButton;
    private ImageButton viewButton;
    private CloseButton footer;

    public CopyScreen(StateBehavior parent, MapRenderer map, int mapId) {
        this.parent = parent;
        this.loader = map;
        this.mapId = mapId;
        if (this.loader == null) {
            this.loader = new MapRenderer("mf", "156.mf");
            com.evrabex.king.Control.ActionController.getMapScene();
            new ChoiceList();
        } else {
            this.external = true;
        }
        // Layout pass: with a null Graphics the callbacks create widgets instead of painting, so
        // external must already be set here because drawItem tests it.
        this.input = new StatValues();
        this.loader.render(null, this, this.input);
        // Tabs are created after the layout pass, which does not touch them; only the paint pass
        // draws them.
        this.tabs = new ScrollableMenu(this.tabNames);
        // The reply arrives as packet 17162 in onPacket, which calls hideMessage before anything
        // else.
        Navigator.requestCopyInfo(mapId);
        PanelRegistry.getCanvas().showWaiting();
    }

    public final void reload() {
    }

    public final void paint(Graphics g) {
        if (this.subView != null) {
            this.subView.paint(g);
            return;
        }
        this.loader.render(g, this, this.input);
    }

    /**
     * Routes a key code: subView first, then -22 leaves; while the tab strip has focus, codes 1
     * and 3 switch tabs and 2 moves focus into the content; otherwise the active tab's panel gets
     * the key.
     */
    public final void onKey(int kcode) {
        if (this.subView != null) {
            this.subView.onKey(kcode);
            return;
        }
        if (kcode == -22) {
            this.leave(false);
        } else {
            int i = kcode;
            boolean focused = false;
            if (this.tabs.isFocusable()) {
                switch (i) {
                    case -22: {
                        this.leave(false);
                        focused = true;
                        break;
                    }
                    case 1: {
                        this.tabs.selectPrevious();
                        focused = true;
                        break;
                    }
                    case 2: {
                        this.tabs.setFocusable(false);
                        ScrollableMenu tabRef = this.tabs;
                        // Focus leaves the tabs, but the list is only enabled on tab 1, so on tab
                        // 0 the next keys go to infoPanel.
                        if (tabRef.selected == 1) {
                            this.list.setEnabled(true);
                        }
                        focused = true;
                        break;
                    }
                    case 3: {
                        this.tabs.selectNext();
                        focused = true;
                    }
                }
            }
            if (!focused) {
                ScrollableMenu tabRef = this.tabs;
                switch (tabRef.selected) {
                    case 0: {
                        if (this.infoPanel == null) break;
                        // Code 0 at the top of the text hands focus back to the tab strip instead
                        // of scrolling.
                        if (kcode == 0 && this.infoPanel.scrollTop == 0) {
                            this.tabs.setFocusable(true);
                            break;
                        }
                        this.infoPanel.navigate(kcode);
                        break;
                    }
                    case 1: {
                        if (this.list == null) break;
                        this.list.handleKey(kcode);
                    }
                }
            }
        }
        // Runs even when the key was already used above, so on an external map codes 6 and 7 act
        // whatever has focus.
        if (this.external) {
            this.confirmCopy(kcode);
        }
    }

    /**
     * Keypad form of the go (6) and send (7) buttons: with levelWarn set it queues a confirm
     * dialog whose action 10 or 11 later reaches onResult, otherwise it acts at once.
     */
    private void confirmCopy(int kcode) {
        switch (kcode) {
            case 6: {
                if (this.levelWarn) {
                    this.showConfirm("\u5f53\u524d\u9009\u62e9\u526f\u672c\u7b49\u7ea7\u8d85\u51fa\u60a8\u5f53\u524d\u7b49\u7ea7\uff0c\u53ef\u80fd\u4f1a\u5e26\u6765\u5371\u9669\u5bfc\u81f4\u89d2\u8272\u6b7b\u4ea1\uff0c\u662f\u5426\u9700\u8981\u524d\u5f80\u8be5\u526f\u672c\uff1f", (byte)10);
                } else {
                    this.enterCopy();
                }
                return;
            }
            case 7: {
                if (this.levelWarn) {
                    this.showConfirm("\u5f53\u524d\u9009\u62e9\u526f\u672c\u7b49\u7ea7\u8d85\u51fa\u60a8\u5f53\u524d\u7b49\u7ea7\uff0c\u53ef\u80fd\u4f1a\u5e26\u6765\u5371\u9669\u5bfc\u81f4\u89d2\u8272\u6b7b\u4ea1\uff0c\u662f\u5426\u9700\u8981\u524d\u5f80\u8be5\u526f\u672c\uff1f", (byte)11);
                } else {
                    Navigator.requestTeleport();
                }
            }
        }
    }

    /**
     * Navigates to the destination read from packet 17162 and closes this screen as completed,
     * which resets the map scene state.
     */
    private void enterCopy() {
        // worldId is narrowed to short, so a value above 32767 wraps to a negative number.
        UiHelper.navigateOrBlock((short)this.worldId, this.posX, this.posY, this.name, null);
        this.leave(true);
    }

    public final void onPointer(PointerState pointer) {
        this.handlePointer(pointer);
    }

    /**
     * Offers the touch to widgets in a fixed priority and stops at the first taker: subView, close
     * button, go and send (external only), view (tab 1 only), tabs, then text panel and list.
     */
    public final void handlePointer(PointerState gl2) {
        if (this.subView != null) {
            this.subView.onPointer(gl2);
            return;
        }
        if (this.footer != null && this.footer.handleTouch(gl2)) {
            return;
        }
        if (this.goButton != null && this.external && this.goButton.handleTouch(gl2)) {
            return;
        }
        if (this.sendButton != null && this.external && this.sendButton.handleTouch(gl2)) {
            return;
        }
        if (this.viewButton != null) {
            ScrollableMenu tabRef = this.tabs;
            if (tabRef.selected == 1 && this.viewButton.handleTouch(gl2)) {
                return;
            }
        }
        if (this.tabs.handleTouch(gl2)) {
            return;
        }
        // infoPanel is always asked, but its claim only ends handling on tab 0; on tab 1 the event
        // still reaches the list.
        if (this.infoPanel.handleEvent(gl2)) {
            ScrollableMenu tabRef = this.tabs;
            if (tabRef.selected == 0) {
                return;
            }
        }
        this.list.handleTouch(gl2);
    }

    public final void onPause() {
    }

    /**
     * Handles three server replies; while subView is open every packet goes to it instead.
     */
    public final void onPacket(PacketReader message) {
        if (this.subView != null) {
            this.subView.onPacket(message);
            return;
        }
        switch (message.getMsgType()) {
            // copy details and boss list
            case 17162: {
                com.evrabex.king.Control.MapScene.hideMessage();
                byte status;
                // A nonzero status leaves the screen without data; the waiting message is already
                // hidden.
                if ((status = message.getStatus()) != 0) break;
                this.name = message.readString();
                String desc = message.readString();
                this.worldId = message.readInt();
                this.posX = message.readShort();
                this.posY = message.readShort();
                // The read order must match the sender exactly: name, description, world id, x, y,
                // warning flag, count, then count triples of id, name and level.
                byte id = message.readByte();
                this.levelWarn = id == 1;
                short copyCount;
                // With a count of 0 or less the arrays keep their previous contents, possibly
                // null, and the list rows are not resized.
                if ((copyCount = message.readShort()) > 0) {
                    this.copyIds = new int[copyCount];
                    this.copyNames = new String[copyCount];
                    this.copyLevels = new short[copyCount];
                    for (short i = 0; i < copyCount; ++i) {
                        this.copyIds[i] = message.readInt();
                        this.copyNames[i] = message.readString();
                        this.copyLevels[i] = message.readShort();
                    }
                    // Gives the list count rows, each one font line high; for example, 3 copies
                    // give 3 rows, each drawn by draw().
                    this.list.rowAt(copyCount, TextUtil.font.getHeight());
                }
                this.infoPanel.addText(desc);
                break;
            }
            // server asks for confirmation
            case 20485: {
                // Here the status byte is reused as the dialog action id; when confirmed, only ids
                // 0, 1 and 2 lead to sendCopyRequest.
                byte status = message.getStatus();
                this.selected = message.readInt();
                this.showConfirm(message.readString(), status);
                break;
            }
            case 20487: {
                com.evrabex.king.Control.MapScene.hideMessage();
                // Status 0 means success and closes the screen; otherwise the packet carries a
                // message string to show.
                if (message.getStatus() == 0) {
                    this.leave(true);
                    break;
                }
                PanelRegistry.getCanvas().showMessage(message.readString());
            }
        }
    }

    /**
     * Element callback from loader.render. With a null Graphics it creates, once each, the buttons
     * for element 4: variant 1 go and 2 send (external only), 3 view. With a Graphics it paints
     * them, and element 3 draws the tabs. The button action ids 1, 2 and 3 match onAction.
     */
    public final void drawItem(Graphics g, short x, short y, short offsetX, short offsetY, int[] iArray) {
        if (g == null) {
            if (iArray[0] == 4) {
                if (this.external) {
                    if (iArray[1] == 1) {
                        if (this.goButton == null) {
                            this.goButton = new ImageButton("\u524d\u5f80", x + offsetX, y + offsetY, (byte)1);
                            this.goButton.setListener(this);
                        }
                    } else if (iArray[1] == 2 && this.sendButton == null) {
                        this.sendButton = new ImageButton("\u4f20\u9001", x + offsetX, y + offsetY, (byte)2);
                        this.sendButton.setListener(this);
                    }
                }
                if (iArray[1] == 3 && this.viewButton == null) {
                    this.viewButton = new ImageButton("\u67e5\u770b", x + offsetX, y + offsetY, (byte)3);
                    this.viewButton.setListener(this);
                }
            }
            return;
        }
        switch (iArray[0]) {
            case 4: {
                if (iArray[1] == 1) {
                    if (this.external) {
                        this.goButton.paint(g);
                        break;
                    }
                    break;
                }
                if (iArray[1] == 2) {
                    if (this.external) {
                        this.sendButton.paint(g);
                        break;
                    }
                    break;
                }
                if (iArray[1] != 3) break;
                ScrollableMenu tabRef = this.tabs;
                // The view button is only drawn on the list tab, matching the check in
                // handlePointer.
                if (tabRef.selected == 1) {
                    this.viewButton.paint(g);
                    break;
                }
                break;
            }
            case 3: {
                this.tabs.draw(g, (short)(x + offsetX), (short)(y + offsetY), (short)1);
            }
        }
    }

    /**
     * Only element 1 draws text, a fixed title placed at the block's horizontal midpoint.
     */
    public final void drawTextBlock(Graphics g, String[] lines, short x, short y, short offsetX, short offsetY, short width, short height, int n, int n2, int n3, int n4, int[] iArray) {
        if (g == null) {
            return;
        }
        switch (iArray[0]) {
            case 1: {
                UiHelper.drawTextWithAlign(g, "\u526f\u672c\u8be6\u60c5", x + offsetX + width / 2, y + offsetY, 4, 1);
            }
        }
    }

    /**
     * Element 5 gives one rectangle that list and infoPanel share, and only the one for the
     * selected tab is painted. Element 30 is the close button, element 1 a frame in style 0 or 1,
     * and element 2 a horizontal track.
     */
    public final void drawItemExt(Graphics g, short x, short y, short offsetX, short offsetY, short w, short h, int[] iArray) {
        if (g == null) {
            if (iArray[0] == 5) {
                if (this.list == null) {
                    this.list = new ScrollList4(x + offsetX, y + offsetY, w, h, 2, TextUtil.font.getHeight(), false, true, this);
                    this.list.setItemSelectListener((ResultListener)this);
                    // The list starts disabled and only takes keys after key 2 on tab 1; refresh
                    // disables it again.
                    this.list.setEnabled(false);
                    this.list.setEndListener((Refreshable)this);
                }
                if (this.infoPanel == null) {
                    this.infoPanel = new RichTextView(null, (short)(x + offsetX), (short)(y + offsetY), w, h, false, false);
                }
            } else if (iArray[0] == 30) {
                if (this.footer == null) {
                    this.footer = new CloseButton(x + offsetX, y + offsetY, (byte)30);
                    this.footer.setListener(this);
                }
            }
            return;
        }
        switch (iArray[0]) {
            case 1: {
                switch (iArray[1]) {
                    case 0: {
                        UiHelper.drawFrame(g, x + offsetX, y + offsetY, w, h, 0);
                        return;
                    }
                    case 1: {
                        UiHelper.drawFrame(g, x + offsetX, y + offsetY, w, h, 1);
                    }
                }
                return;
            }
            case 5: {
                ScrollableMenu tabRef = this.tabs;
                switch (tabRef.selected) {
                    case 0: {
                        this.infoPanel.paint(g);
                        return;
                    }
                    case 1: {
                        this.list.paint(g);
                    }
                }
                return;
            }
            case 2: {
                UiHelper.drawHorizontalTrack(g, x + offsetX, y + offsetY, w);
                return;
            }
            case 30: {
                this.footer.paint(g);
            }
        }
    }

    /**
     * Draws list row id as its name, then its level and a suffix in parentheses, in red at the
     * row's top-left (anchor 20 is TOP|LEFT). A highlighted row first gets a tiled background, and
     * the clip is then reset to the full screen.
     */
    public final void draw(Graphics g, int id, int clipX, int clipY, int clipW, int clipH, boolean highlighted) {
        if (highlighted) {
            UiHelper.clipAndDrawTiles(g, clipX, clipY, clipW, clipH);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }
        g.setColor(0xFF0000);
        g.drawString(new StringBuffer(String.valueOf(this.copyNames[id])).append("(").append(this.copyLevels[id]).append("\u7ea7").append(")").toString(), clipX, clipY, 20);
    }

    /**
     * List selection (type 5) opens the detail panel for copyIds[id] with this screen as its
     * parent; accept clears subView again, which resumes this screen.
     */
    public final void onResult(int id, int resultType) {
        switch (resultType) {
            case 5: {
                if (this.external) {
                    com.evrabex.king.Control.ActionController.getMapScene();
                    new ChoiceList();
                }
                int copyId = this.copyIds[id];
                this.subView = new InstanceGuidePanel(this, this.loader, copyId);
            }
        }
    }

    public final void accept(Object state) {
        this.subView = null;
    }

    /**
     * Sets finished, then either resets the map scene to state 0 and commits it (completed action
     * or no parent) or passes this screen to parent.accept on a plain back-out.
     */
    private void leave(boolean completed) {
        if (this.external) {
            com.evrabex.king.Control.ActionController.getMapScene();
            new ChoiceList();
        }
        this.finished = true;
        if (completed || this.parent == null) {
            com.evrabex.king.Control.ActionController.getMapScene().setState(0);
            com.evrabex.king.Control.ActionController.getMapScene().commitState();
        } else {
            this.parent.accept(this);
        }
    }

    /**
     * Only a confirm answer acts. Ids 10 and 11 come from confirmCopy; ids 0, 1 and 2 come from a
     * 20485 packet and are sent back with selected, worldId and mapId, with a waiting indicator
     * shown until the reply.
     */
    public final void onResult(boolean confirm, boolean cancelled, byte action) {
        if (confirm) {
            if (action == 10) {
                this.enterCopy();
            } else if (action == 11) {
                Navigator.requestTeleport();
            } else if (action == 0 || action == 1 || action == 2) {
                Navigator.sendCopyRequest(action, this.selected, (byte)2, this.worldId, 0, this.mapId);
                PanelRegistry.getCanvas().showWaiting();
            }
        }
    }

    private void showConfirm(String message, byte id) {
        // The action id travels inside the ReviveMenu so the answer can be matched in onResult.
        MessageDialog dialog = new MessageDialog(message, true, true);
        ReviveMenu reviveMenu = new ReviveMenu(this, dialog, id);
        com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(reviveMenu);
    }

    /**
     * Called as the list's end listener: gives focus back to the tab strip and disables the list,
     * undoing key 2.
     */
    public final void refresh() {
        this.tabs.setFocusable(true);
        this.list.setEnabled(false);
    }

    /**
     * Button actions 1 and 2 reuse the keypad path of codes 6 and 7, action 3 opens the detail for
     * the list cursor as a selection would, and action 30 backs out.
     */
    public final void onAction(byte action) {
        switch (action) {
            case 1: {
                this.confirmCopy(6);
                return;
            }
            case 2: {
                this.confirmCopy(7);
                return;
            }
            case 3: {
                // No copy list has arrived yet, so there is nothing to open.
                if (this.copyIds == null) {
                    return;
                }
                this.onResult(this.list.getCursor(), 5);
                return;
            }
            case 30: {
                this.leave(false);
            }
        }
    }
}
