/*
 * Runs the equipment enchanting screen: the player picks an item in the embedded ItemPanel, the
 * screen asks the server for that item's enchantable attributes, shows up to six selectable rows
 * with a gold cost, and sends the chosen attribute back. Layout comes from the MapRenderer file,
 * which calls back into drawItem, drawItemExt and drawTextBlock; calls with a null Graphics record
 * hit areas and create the confirm button, and later calls paint. Pointer input goes to the close
 * button, the panel and the confirm button before the row hit test. Server replies arrive through
 * onPacket and open result or revive dialogs, whose callbacks repeat requests or change the screen
 * state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EnchantScreen extends MenuScreen
        implements SelectListener, ItemRenderer, ItemCallback, ActionListener, DialogCallback {
    /**
     * Receives this screen through accept when the close action fires, after which finished is
     * set.
     */
    private Consumer owner;
    /**
     * Sent as the first argument of every enchant and attribute request.
     */
    private ObjectId stage;
    private MapRenderer uiLayer;
    private StatValues viewport;
    private ItemPanel actionPanel;
    private ItemInfo2 selectedItem;
    /**
     * Parallel to attrTexts: entry i is the id sent when row i is chosen; both stay null until a
     * successful attribute list arrives and are cleared by resetSelection.
     */
    private int[] attrIds;
    private String[] attrTexts;
    /**
     * Read after the attribute list and drawn only while an item is selected.
     */
    private int goldCost;
    /**
     * Index of the chosen row in attrIds and attrTexts, or -1 for none; onAction(2) refuses to
     * send while it is -1.
     */
    private byte selectedAttr = (byte) -1;
    /**
     * Carries the scrolling name's position from one paint to the next, since drawScrollingLabel
     * returns the updated value.
     */
    private int scrollOffset;
    /**
     * x, y, width and height of the item slot, recorded once in a null-Graphics pass; a hold
     * inside it starts an enchant request.
     */
    private short[] pressArea;
    /**
     * Rectangles of the attribute rows indexed by row, allocated as six rows on the first
     * null-Graphics call for element kind 6.
     */
    private short[][] buttonAreas;
    /**
     * Close button created on the first real paint of element kind 30; onPointer offers it input
     * first.
     */
    private CloseButton tipPopup;
    /**
     * Confirm button created in a null-Graphics pass for text block kind 3; its action 2 sends the
     * chosen attribute.
     */
    private ImageButton messageBox;

    public EnchantScreen(Consumer owner, ObjectId stage) {
        this.owner = owner;
        this.stage = stage;
        this.uiLayer = new MapRenderer("mf", "168.mf");
        this.viewport = new StatValues();
        // With a null Graphics the callbacks below only record geometry and create the confirm
        // button, so hit areas are ready before the first paint.
        this.uiLayer.render(null, this, this.viewport);
        // This screen is both the panel's renderer and its callback, and setListener also routes
        // the panel's actions here.
        this.actionPanel = new ItemPanel(this, this);
        this.actionPanel.setListener(this);
        this.actionPanel.setMode((byte) 1);
    }

    public final void reload() {
    }

    /**
     * Starts an enchant for the item the panel has selected, but only if refresh marked it
     * enabled, so items without flag 18 or in a bag that is not ready are ignored. The previous
     * attributes, cost and row choice are dropped first, so nothing left from the last item can be
     * sent for this one; then the waiting indicator is shown.
     */
    private void confirmEnchant() {
        ItemInfo2 item;
        if ((item = this.actionPanel.getSelectedItem()).enabled) {
            this.resetSelection();
            this.selectedItem = item;
            NetSender.sendEnchantRequest(this.stage, this.selectedItem.owner);
            PanelRegistry.getCanvas().showWaiting();
        }
    }

    /**
     * Returns the screen to its empty state: no item, no attribute list, zero cost, no row and
     * state 0. Used before a new request and when the server refuses the attribute list.
     */
    private void resetSelection() {
        this.selectedItem = null;
        this.attrTexts = null;
        this.attrIds = null;
        this.goldCost = 0;
        this.selectedAttr = (byte) -1;
        this.setState(0);
    }

    public final void paint(Graphics graphics) {
        this.uiLayer.render(graphics, this, this.viewport);
        // The panel is painted after the layout so it sits on top of it.
        this.actionPanel.paint(graphics);
    }

    public final void onKey(int keyCode) {
    }

    /**
     * Offers the pointer to the close button, then the item panel, then the confirm button, and
     * the first that consumes it ends handling. Only a fresh press reaches the row hit test, which
     * picks the first row whose rectangle contains the press point. A hit selects the row only
     * when that index has attribute text: with three attributes, a press on row 4 is ignored and
     * the previous choice stays.
     */
    public final void onPointer(PointerState pointer) {
        if (this.tipPopup != null) {
            if (this.tipPopup.handleTouch(pointer)) {
                return;
            }
        }
        if (this.actionPanel != null) {
            if (this.actionPanel.handlePointer(pointer)) {
                return;
            }
        }
        if (this.messageBox != null) {
            if (this.messageBox.handleTouch(pointer)) {
                return;
            }
        }
        if (pointer.pressed) {
            short x = pointer.startPos[0];
            short y = pointer.startPos[1];
            short[][] areas = this.buttonAreas;
            short py = y;
            short px = x;
            short[][] rows = areas;
            int hit;
            if (areas != null) {
                int row = 0;
                while (true) {
                    if (row >= rows.length) {
                        hit = -1;
                        break;
                    }
                    short[] area;
                    // Edges count as inside: a row at x 10 with width 100 accepts x from 10 to
                    // 110.
                    if ((area = rows[row]) != null && px >= area[0] && px <= area[0] + area[2] && py >= area[1] && py <= area[1] + area[3]) {
                        hit = row;
                        break;
                    }
                    ++row;
                }
            } else {
                hit = -1;
            }
            int index = hit;
            if (hit != -1 && this.attrTexts != null && index < this.attrTexts.length) {
                this.selectedAttr = (byte) index;
            }
        }
    }

    /**
     * Called when a pushed dialog finishes. After the enchant result dialog the panel is reset and
     * attributes are requested again for selectedItem, which onPacket has already replaced with
     * the enchanted item; after the MapScreen4 dialog the screen returns to state 0.
     */
    public final void accept(Object obj) {
        if (obj instanceof CraftResultDialog) {
            this.actionPanel.reset();
            NetSender.sendEnchantRequest(this.stage, this.selectedItem.owner);
            PanelRegistry.getCanvas().showWaiting();
        } else if (obj instanceof MapScreen4) {
            this.setState(0);
        }
    }

    /**
     * Handles two reply types itself and passes every other message to the item panel.
     */
    public final void onPacket(PacketReader packet) {
        switch (packet.getMsgType()) {
            // Attribute list reply; on success it carries a count byte, then that many id and text
            // pairs, then the gold cost.
            case 11142:
                com.evrabex.king.Control.MapScene.hideMessage();
                if (packet.getStatus() == 0) {
                    byte b;
                    // At most six rows are kept, matching the six rectangles of buttonAreas: a
                    // count of 9 becomes 6, and only six pairs are read.
                    if ((b = packet.readByte()) > 6) {
                        b = 6;
                    }
                    this.attrIds = new int[b];
                    this.attrTexts = new String[b];
                    for (int i = 0; i < b; ++i) {
                        this.attrIds[i] = packet.readInt();
                        this.attrTexts[i] = packet.readString();
                    }
                    this.goldCost = packet.readInt();
                    this.setState(0);
                    return;
                }
                // On failure the selection is cleared and the server's text is shown.
                this.resetSelection();
                PanelRegistry.getCanvas().showMessage(packet.readString());
                break;
            // Enchant result reply: on success the server sends a name and the enchanted item,
            // which replaces selectedItem and is shown in a result dialog owned by this screen,
            // and the screen goes to state 1.
            case 11144: {
                com.evrabex.king.Control.MapScene.hideMessage();
                if (packet.getStatus() == 0) {
                    String string = packet.readString();
                    ItemInfo2 item = PacketDecoder.readSpriteEntry(packet);
                    this.selectedItem = item;
                    CraftResultDialog cell;
                    (cell = new CraftResultDialog(this)).setItem(item);
                    cell.setText("装备已附魔新属性");
                    cell.setCustomName(string);
                    cell.setColorIndex(GameConfig.colorPaletteA[2]);
                    cell.setImage(ImageBank.getEnchantResultImage());
                    com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(cell);
                    this.setState(1);
                    return;
                }
                String string2 = packet.readString();
                // Status 7 opens the message inside a ReviveMenu tagged 1, whose answer comes back
                // through onResult; any other status only shows the text.
                switch (packet.getStatus()) {
                    case 7: {
                        MessageDialog messageDialog = new MessageDialog(string2, true, true);
                        ReviveMenu reviveMenu = new ReviveMenu(this, messageDialog, (byte) 1);
                        com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(reviveMenu);
                        return;
                    }
                    default: {
                        PanelRegistry.getCanvas().showMessage(string2);
                        return;
                    }
                }
            }
            default: {
                this.actionPanel.onPacket(packet);
                break;
            }
        }
    }

    public final void onPause() {
    }

    /**
     * Paint callback for simple layout elements: array[0] is the element kind, array[1] its index
     * within that kind, and every position is x + w, y + h. A null-Graphics pass draws and records
     * nothing here.
     */
    public final void drawItem(Graphics graphics, short x, short y, short w, short h, int[] array) {
        if (graphics == null) {
            return;
        }
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Kind 1: an image centred on the point (anchor 3 is HCENTER | VCENTER).
        if (array[0] == 1) {
            graphics.drawImage(ImageBank.getXianImage(), x + w, y + h, 3);
        } else if (array[0] == 2) {
            // Kind 2: an icon, with the gold cost 11 px to its right once an item is chosen.
            UiHelper.drawIconAndWidth(graphics, (byte) 1, x + w, y + h);
            if (this.selectedItem != null) {
                UiHelper.drawSign(graphics, this.goldCost, x + w + 11, y + h + 1, (byte) 0);
            }
        } else if (array[0] == 3) {
            if (array[1] == 0) {
                // Kind 3 index 0: the slot image anchored top-left (20), with the chosen item's
                // icon inset by 1 px.
                graphics.drawImage(ImageBank.getTouchPointImage(4), x + w, y + h, 20);
                if (this.selectedItem != null) {
                    UiHelper.drawItemIcon(graphics, this.selectedItem, x + w + 1, y + h + 1);
                }
            }
        }
        // Kinds 4 and 5 draw nothing; they hand the layout's positions to the panel through
        // setCursor and setScroll.
        if (array[0] == 4) {
            if (array[1] == 0) {
                this.actionPanel.setCursor((short) (x + w), (short) (y + h));
            }
        } else if (array[0] == 5) {
            if (array[1] == 0) {
                this.actionPanel.setScroll((short) (x + w), (short) (y + h), (short) 0);
            }
        }
    }

    /**
     * Callback for elements that also have a size (padX, padY): a null-Graphics pass records
     * rectangles, a real pass draws frames, the item name, attribute rows and the close button.
     */
    public final void drawItemExt(Graphics graphics, short x, short y, short w, short h, short padX, short padY, int[] array) {
        if (graphics == null) {
            if (array[0] == 3) {
                // The slot rectangle is kept from the first null-Graphics pass only, so later
                // passes do not move it.
                if (array[1] == 1 && this.pressArea == null) {
                    (this.pressArea = new short[4])[0] = (short) (x + w);
                    this.pressArea[1] = (short) (y + h);
                    this.pressArea[2] = padX;
                    this.pressArea[3] = padY;
                    return;
                }
            } else if (array[0] == 6) {
                // A row index of 6 or more is dropped, so at most six attribute rows can be
                // pressed.
                if (buttonAreas == null) {
                    buttonAreas = new short[6][4];
                }
                if (array[1] < buttonAreas.length) {
                    buttonAreas[array[1]][0] = (short) (x + w);
                    buttonAreas[array[1]][1] = (short) (y + h);
                    buttonAreas[array[1]][2] = padX;
                    buttonAreas[array[1]][3] = padY;
                }
            }
            return;
        }
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Kind 1: index 0 uses frame style 0 and every other index style 1.
        if (array[0] == 1) {
            if (array[1] == 0) {
                UiHelper.drawFrame(graphics, x + w, y + h, padX, padY, 0);
            } else {
                UiHelper.drawFrame(graphics, x + w, y + h, padX, padY, 1);
            }
        } else if (array[0] == 2) {
            UiHelper.drawHorizontalTrack(graphics, x + w, y + h, padX);
        } else if (array[0] == 5) {
            // The item name scrolls within padX in its tier's colour; scrollOffset is fed back so
            // the scroll continues across frames.
            if (this.selectedItem != null) {
                this.scrollOffset = UiHelper.drawScrollingLabel(graphics, this.selectedItem.label, x + w, y + h, padX, GameConfig.colorPaletteA[this.selectedItem.tier], this.scrollOffset, true, false);
            }
        } else if (array[0] == 6) {
            // Attribute row: a 10x10 box and the text, centred as a block 16 px plus two character
            // cells wide. E.g. padX 120 with 12 px cells: (120 - 40) / 2 = 40, so the box starts
            // 40 px in and the text 16 px after the box.
            if (attrTexts != null && array[1] < attrTexts.length && attrTexts[array[1]] != null) {
                int x2 = x + w + (padX - (16 + (UiHelper.getCellWidth((byte) 0) << 1))) / 2;
                int y2 = y + h + (padY - UiHelper.getCellHeight((byte) 0)) / 2;
                graphics.setColor(15198183);
                graphics.drawRect(x2, y2 + 3, 10, 10);
                // The chosen row gets the marker drawn in its box.
                if (this.selectedAttr == array[1]) {
                    UiHelper.drawTargetMarker(graphics, x2, y2 + 3);
                }
                UiHelper.drawTextWithAlign(graphics, this.attrTexts[array[1]], x2 + 16, y2, 0, 0);
            }
        } else if (array[0] == 30) {
            // The close button is built at the first real paint, not in a null-Graphics pass, so
            // onPointer skips it until then; its byte 30 matches the case in onAction(byte) that
            // hands the screen back to its owner.
            if (this.tipPopup == null) {
                (this.tipPopup = new CloseButton(x + w, y + h, (byte) 30)).setListener(this);
            }
            this.tipPopup.paint(graphics);
        }
    }

    /**
     * In a null-Graphics pass, text block kind 3 creates the confirm button once, with strings[0]
     * as its label and action 2. In a real pass kinds 1 and 2 draw strings[0] in text styles 4 and
     * 5, and kind 3 paints that button.
     */
    public final void drawTextBlock(Graphics graphics, String[] strings, short x, short y, short w, short h, short padX, short padY, int align, int spacing, int top, int color, int[] state) {
        if (graphics == null) {
            if (state[0] == 3) {
                if (messageBox == null) {
                    (messageBox = new ImageButton(strings[0], x + w, y + h, (byte) 2)).setListener(this);
                }
            }
            return;
        }
        if (state[0] == 1) {
            UiHelper.drawTextWithStyle(graphics, strings[0], x + w, y + h, 4);
        } else if (state[0] == 2) {
            UiHelper.drawTextWithStyle(graphics, strings[0], x + w, y + h, 5);
        } else if (state[0] == 3) {
            messageBox.paint(graphics);
        }
    }

    /**
     * Marks which items can be enchanted: in each ready bag an item is enabled exactly when
     * hasFlag18 is true, and in a bag that is not ready every item is disabled. Empty slots are
     * skipped; confirmEnchant checks the enabled flag set here.
     */
    public final void refresh() {
        GameContext context = GameContext.getInstance();
        byte b = 0;
        while (b < context.getBagCount()) {
            SlotGroup slotGroupByIndex;
            if ((slotGroupByIndex = context.getBag(b)).isReady()) {
                byte b2 = 0;
                while (b2 < slotGroupByIndex.getCapacity()) {
                    ItemInfo2 itemByIndex;
                    if ((itemByIndex = slotGroupByIndex.getSlot(b2)) != null) {
                        if (itemByIndex.hasFlag18()) {
                            ItemInfo2 updated;
                            boolean enabled;
                            itemByIndex.enabled = (enabled = true);
                            updated = itemByIndex;
                        } else {
                            ItemInfo2 updated;
                            boolean enabled;
                            itemByIndex.enabled = (enabled = false);
                            updated = itemByIndex;
                        }
                    }
                    ++b2;
                }
            } else {
                byte b3 = 0;
                while (b3 < slotGroupByIndex.getCapacity()) {
                    ItemInfo2 itemByIndex2;
                    if ((itemByIndex2 = slotGroupByIndex.getSlot(b3)) != null) {
                        ItemInfo2 cleared;
                        boolean enabled2;
                        itemByIndex2.enabled = (enabled2 = false);
                        cleared = itemByIndex2;
                    }
                    ++b3;
                }
            }
            ++b;
        }
    }

    /**
     * Builds the context menu at the grid's hit point, or returns null when nothing is selected.
     * Items for which isHandleOne is true get the panel's labels 0 to 2, preceded by the enchant
     * entry when hasFlag18 is true; other items get only labels 0 and 2. runAction matches the
     * enchant entry by its exact text.
     */
    @Override
    public final ChoiceList openMenu(ItemGrid grid) {
        String[] listItems = ItemPanel.actionLabels;
        ChoiceList menu = null;
        if (grid.getSelectedItem() != null) {
            Object o = null;
            short hitX = grid.getHitX();
            short hitY = grid.getHitY();
            String[] items;
            if (grid.getSelectedItem().isHandleOne()) {
                if (grid.getSelectedItem().hasFlag18()) {
                    items = new String[]{"附魔", listItems[0], listItems[1], listItems[2]};
                } else {
                    items = new String[]{listItems[0], listItems[1], listItems[2]};
                }
            } else {
                items = new String[]{listItems[0], listItems[2]};
            }
            (menu = new ChoiceList()).setItemsAt(items, hitX, hitY);
        }
        return menu;
    }

    /**
     * Only the enchant entry is handled here; every other label does nothing in this class.
     */
    @Override
    public final void runAction(String label) {
        if (label.equals("附魔")) {
            this.confirmEnchant();
        }
    }

    /**
     * Answer from the ReviveMenu tagged 1 in onPacket: on yes a MapScreen4 dialog is queued and
     * the screen goes to state 2, and accept moves it back to state 0 when that dialog returns. A
     * no or any other tag is ignored.
     */
    public final void onResult(boolean result, boolean flag, byte b) {
        switch (b) {
            case 1: {
                if (result) {
                    MapScreen4 mapScreen4 = new MapScreen4(this);
                    com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(mapScreen4);
                    this.setState(2);
                    return;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Button actions: 30 hands the screen to its owner and marks it finished, and 2 sends the
     * chosen row's attribute id for the current item.
     */
    @Override
    public final void onAction(byte action) {
        switch (action) {
            case 30: {
                this.owner.accept(this);
                this.finished = true;
                break;
            }
            case 2: {
                // With no row chosen, a prompt to pick an attribute is shown and nothing is sent.
                if (this.selectedAttr == (byte) -1) {
                    PanelRegistry.getCanvas().showMessage("请选择需要附魔的属性");
                    return;
                }
                // selectedAttr is only set below attrTexts.length, which equals attrIds.length, so
                // it indexes attrIds in range.
                NetSender.sendAttribute(this.stage, this.selectedItem.owner, this.attrIds[this.selectedAttr]);
                PanelRegistry.getCanvas().showWaiting();
                break;
            }
        }
    }

    /**
     * Action 1 from the panel: if the hold position lies in the slot rectangle, edges included,
     * the panel's selected item is sent for enchanting. pressArea must have been recorded by a
     * null-Graphics pass first.
     */
    @Override
    public final void onAction(PointerState pointer, byte action, int itemIndex) {
        if (action == 1) {
            short x2 = pointer.holdPos[0];
            short y2 = pointer.holdPos[1];
            short[] area = this.pressArea;
            short y = y2;
            short x = x2;
            short[] bounds = area;
            boolean flag = x >= bounds[0] && x <= bounds[0] + bounds[2] && y >= bounds[1] && y <= bounds[1] + bounds[3];
            if (flag) {
                this.confirmEnchant();
            }
        }
    }
}
