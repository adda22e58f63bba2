/*
 * Runs a crafting panel in two modes: mode 1 uses one material, any other mode uses two. reload
 * marks which bag items may be used, and dragging an eligible item from the ItemGrid onto a slot
 * rectangle fills the AnimationState through useItem and putMaterial, which send a request to the
 * server once enough is placed. Server replies arrive in onPacket, which refreshes the materials,
 * recomputes canCraft and then shows a message, offers a purchase, or queues an ItemSlot dialog
 * with the result. MapRenderer calls back into drawItem, drawTextBlock and drawItemExt; with a
 * null Graphics these calls build the buttons and slot rectangles, and with a real one they paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GemSynthesisPanel extends MenuScreen implements SelectListener, ItemRenderer, TmCallback, ValueListener2, ActionListener, ItemDrawer, DialogCallback, EventHandler {
    /**
     * Receives this panel from close so the caller can drop it.
     */
    private Consumer owner;
    private MapRenderer renderer;
    private StatValues renderState;
    private ItemGrid menu;
    private ItemTooltip slotPanel;
    /**
     * Passed unchanged as the first argument of every crafting request sent to NetSender.
     */
    private ObjectId target;
    /**
     * Placed materials plus the extra and result items filled from server replies; reload replaces
     * it, which empties every slot.
     */
    private AnimationState materials;
    private ItemSlot confirmDialog;
    private byte mode;
    /**
     * Slot picked by the last drop, or -1 when the drop hit no rectangle.
     */
    private byte slotIndex;
    /**
     * Decides whether the first button is painted and can be touched; recomputed from each
     * material reply.
     */
    private boolean canCraft;
    /**
     * One four-value rectangle per material slot, recorded during the null-Graphics pass; one row
     * in mode 1, two otherwise.
     */
    private short[][] slotRects;
    /**
     * Created with codes 2 and 3, which onAction handles as submit and as opening MapScreen4.
     */
    private ImageButton[] buttons;
    /**
     * Created with code 30, which onAction handles by closing the panel.
     */
    private CloseButton overlay;

    public GemSynthesisPanel(Consumer owner, byte mode, ObjectId target) {
        this.owner = owner;
        this.target = target;
        this.mode = mode;
        renderer = new MapRenderer("mf", "151.mf");
        renderState = new StatValues();
        // reload must run before the first render so that menu, slotPanel and materials exist when
        // the renderer calls back.
        reload();
        // Rendering with a null Graphics only builds buttons and slotRects; nothing is drawn.
        renderer.render(null, this, renderState);
    }

    /**
     * Starts fresh material state for the current mode and sets the enabled flag of every item in
     * every bag; the ItemGrid is built only on the first call and kept afterwards.
     */
    public final void reload() {
        int menuId;
        if (mode == 1) {
            menuId = 1;
            renderState.mode = 0;
        } else {
            menuId = 2;
            renderState.mode = 2;
        }
        // The argument is 1 in mode 1 and 2 otherwise, matching the slot count that drawItemExt
        // uses.
        materials = new AnimationState((byte) menuId);
        if (menu == null) {
            menu = new ItemGrid(this, GameContext.getInstance().getBagSlots(), true, false, (byte) 1);
            menu.setSelectListener((ValueListener2) this);
            menu.setDragListener((SelectListener) this);
            menu.setSourceId((byte) 1);
        }
        slotPanel = new ItemTooltip(this, this);
        // Items in bags that are not ready are always disabled; in ready bags only items that pass
        // isEligibleItem are enabled.
        for (byte i = 0; i < GameContext.getInstance().getBagCount(); i++) {
            if (GameContext.getInstance().getBag(i).isReady()) {
                for (byte j = 0; j < GameContext.getInstance().getBag(i).getCapacity(); j++) {
                    if (GameContext.getInstance().getBag(i).getSlot(j) != null) {
                        if (isEligibleItem(GameContext.getInstance().getBag(i).getSlot(j))) {
                            ItemInfo2 item = GameContext.getInstance().getBag(i).getSlot(j);
                            boolean flag = true;
                            ItemInfo2 copy = item;
                            item.enabled = flag;
                        } else {
                            ItemInfo2 item = GameContext.getInstance().getBag(i).getSlot(j);
                            boolean flag = false;
                            ItemInfo2 copy = item;
                            item.enabled = flag;
                        }
                    }
                }
            } else {
                for (byte j = 0; j < GameContext.getInstance().getBag(i).getCapacity(); j++) {
                    if (GameContext.getInstance().getBag(i).getSlot(j) != null) {
                        ItemInfo2 item = GameContext.getInstance().getBag(i).getSlot(j);
                        boolean flag = false;
                        ItemInfo2 copy = item;
                        item.enabled = flag;
                    }
                }
            }
        }
    }

    /**
     * Accepts an item only when its flag is 24 and its count is neither 8266 nor 8267; for example
     * flag 24 with count 100 passes, while flag 24 with count 8266 fails.
     */
    private static boolean isEligibleItem(ItemInfo2 item) {
        if (item.flag == 24 && item.count != 8266 && item.count != 8267) {
            return true;
        }
        return false;
    }

    @Override
    public final void onKey(int key) {
        // Only key -22 does anything, and it closes the panel; the listed keys and all other keys
        // are ignored.
        switch(key) {
            case -22:
                this.close();
                break;
            case 0:
            case 2:
            case 1:
            case 3:
            case 5:
                return;
        }
    }

    /**
     * Dispatches server replies by message type; the four crafting replies hide the current
     * message before reading their text.
     */
    public final void onPacket(PacketReader packet) {
        switch (packet.getMsgType()) {
        // Reply to a placement request; the materials and canCraft are refreshed before the status
        // is checked, so a failed reply still updates the slots.
        case 9499: {
            com.evrabex.king.Control.MapScene.hideMessage();
            String message = packet.readString();
            materials.readFrom(packet);
            canCraft = canSubmit();
            byte status;
            if ((status = packet.getStatus()) != 0) {
                // An underfilled slot shows the server text first, so the purchase prompt appears
                // only when no slot is underfilled but the materials are still incomplete.
                if (materials.findUnderfilled() != -1) {
                    PanelRegistry.getCanvas().showMessage(message);
                    return;
                }
                if (!materials.isComplete()) {
                    promptBuyMaterials();
                    return;
                }
                PanelRegistry.getCanvas().showMessage(message);
                return;
            }
            break;
        }
        // On success the result item from materials is shown in an ItemSlot dialog, which later
        // calls accept(ItemSlot).
        case 9501: {
            com.evrabex.king.Control.MapScene.hideMessage();
            String message = packet.readString();
            byte status;
            if ((status = packet.getStatus()) == 0) {
                confirmDialog = new ItemSlot(this, renderer);
                confirmDialog.setItem(materials.getLast());
                com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(confirmDialog);
                return;
            }
            PanelRegistry.getCanvas().showMessage(message);
            return;
        }
        // On any nonzero status canCraft is forced to false, overriding canSubmit; status 2 with
        // incomplete materials offers a purchase, and every other failure shows the text.
        case 9503: {
            com.evrabex.king.Control.MapScene.hideMessage();
            String message = packet.readString();
            materials.readFlags(packet);
            canCraft = canSubmit();
            byte status;
            if ((status = packet.getStatus()) != 0) {
                if (status == 2 && !materials.isComplete()) {
                    promptBuyMaterials();
                } else {
                    PanelRegistry.getCanvas().showMessage(message);
                }
                canCraft = false;
                return;
            }
            break;
        }
        // Same flow as the reply above, except that the result item is decoded from the packet
        // rather than taken from materials.
        case 9505: {
            com.evrabex.king.Control.MapScene.hideMessage();
            String message = packet.readString();
            byte status;
            if ((status = packet.getStatus()) == 0) {
                confirmDialog = new ItemSlot(this, renderer);
                ItemInfo2 item = PacketDecoder.readSpriteEntry(packet);
                confirmDialog.setItem(item);
                com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(confirmDialog);
                return;
            }
            PanelRegistry.getCanvas().showMessage(message);
            return;
        }
        // Adds the decoded entry to the tooltip panel only when the status is zero.
        case 11019: {
            byte status;
            if ((status = packet.getStatus()) == 0) {
                ClassInfo info = PacketDecoder.readCompactClass(packet);
                slotPanel.addEntry(info);
            }
            break;
        }
        // On success pushes a ServerSelectPage for the decoded info; the message is hidden only in
        // that case.
        case 11021: {
            byte status;
            if ((status = packet.getStatus()) == 0) {
                ClassInfo info = PacketDecoder.readClassFile(packet);
                ServerSelectPage page = new ServerSelectPage(info);
                com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(page);
                com.evrabex.king.Control.MapScene.hideMessage();
                return;
            }
            break;
        }
        }
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void paint(Graphics canvas) {
        renderer.render(canvas, this, renderState);
    }

    /**
     * Sets finished and hands the panel to owner, which is left to remove it.
     */
    private void close() {
        finished = true;
        owner.accept(this);
    }

    /**
     * A MapScreen4 caller resends the current materials so that their counts come back refreshed;
     * an ItemSlot caller, closing the result dialog, reloads and places the same materials again.
     */
    public final void accept(Object source) {
        if (source instanceof MapScreen4) {
            if (mode == 1) {
                // Sends nothing unless every slot that this mode needs is filled.
                if (materials.getSlots() != null && materials.getSlot((byte) 0) != null) {
                    NetSender.requestSingle(target, materials.getSlot((byte) 0).count);
                    PanelRegistry.getCanvas().showWaiting();
                }
            } else {
                if (materials.getSlots() != null && materials.getSlot((byte) 0) != null && materials.getSlot((byte) 1) != null) {
                    NetSender.requestPair(target, materials.getSlot((byte) 0).count, materials.getSlot((byte) 1).count);
                    PanelRegistry.getCanvas().showWaiting();
                }
            }
        } else if (source instanceof ItemSlot) {
            // Captured before reload because reload replaces materials and empties its slots.
            ItemInfo2[] materialItems = materials.getSlots();
            reload();
            if (mode == 1) {
                useItem(materialItems[0]);
            } else {
                // In pair mode putMaterial sends the request once both slots are set again.
                for (byte i = 0; i < materialItems.length; i++) {
                    putMaterial(i, materialItems[i]);
                }
            }
        }
    }

    /**
     * In mode 1 a drop sends a request at once; otherwise the item goes into slotIndex, which
     * onAction sets before calling this.
     */
    private void useItem(ItemInfo2 item) {
        if (mode == 1) {
            NetSender.requestSingle(target, item.count);
            PanelRegistry.getCanvas().showWaiting();
        } else {
            putMaterial(slotIndex, item);
        }
    }

    /**
     * Sends only when isFull holds, so in pair mode the first item just fills its slot and the
     * second triggers requestPair with both counts.
     */
    private void putMaterial(byte slot, ItemInfo2 item) {
        materials.setSlot(slot, item);
        if (materials.isFull()) {
            NetSender.requestPair(target, materials.getSlot((byte) 0).count, materials.getSlot((byte) 1).count);
            PanelRegistry.getCanvas().showWaiting();
        }
    }

    /**
     * Returns true only when all four checks pass: full, complete, no flagged slot and no
     * underfilled slot; the first check that fails returns false.
     */
    private boolean canSubmit() {
        if (!materials.isFull()) {
            return false;
        }
        if (!materials.isComplete()) {
            return false;
        }
        int flaggedIndex;
        if ((flaggedIndex = materials.findFlagged()) != -1) {
            return false;
        }
        int underfilledIndex;
        if ((underfilledIndex = materials.findUnderfilled()) != -1) {
            return false;
        }
        return true;
    }

    /**
     * Asks, naming the extra item by its label, whether to go and buy the missing item; a positive
     * answer reaches onResult.
     */
    private void promptBuyMaterials() {
        MessageDialog dialog = new MessageDialog(materials.getExtra().label + "不足，是否要到商城购买？", true, true);
        ReviveMenu confirm = new ReviveMenu(this, dialog);
        com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(confirm);
    }

    @Override
    public final void onResult(boolean positive, boolean negative, byte type) {
        // Only a positive answer opens MapScreen4 with this panel as its callback; any other
        // answer is ignored.
        if (positive) {
            com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(new MapScreen4(this));
        }
    }

    /**
     * params[0] picks the element, and params[1] and params[2] pick the variant and the slot
     * index; on the null-Graphics pass nothing happens.
     */
    public final void drawItem(Graphics canvas, short x, short y, short dx, short dy, int[] params) {
        if (canvas == null) {
            return;
        }
        // The clip is reset to the full screen because the renderer may leave a narrower clip from
        // an earlier element.
        canvas.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        switch(params[0]) {
            case 4:
                menu.paintAt(canvas, (short) (x + dx), (short) (y + dy));
                menu.paintContent(canvas, true);
                return;
            case 1:
                canvas.drawImage(ImageBank.getXianImage(), x + dx, y + dy, Graphics.VCENTER | Graphics.HCENTER);
                return;
            case 5:
                menu.getPager().draw(canvas, (short) (x + dx), (short) (y + dy), (short) 0);
                break;
            case 2:
                // Draws the slot frame and then the icon inset by 2 pixels; variant 0 reads slot
                // params[2], 1 the extra item and 2 the result item.
                if (params[1] == 0) {
                    canvas.drawImage(ImageBank.getTouchPointImage(4), x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
                    if (materials.getSlot((byte) params[2]) != null) {
                        canvas.drawImage(ImageBank.getIcon(materials.getSlot((byte) params[2]).getIcon()), x + dx + 2, y + dy + 2, Graphics.TOP | Graphics.LEFT);
                        return;
                    }
                    break;
                } else if (params[1] == 1) {
                    canvas.drawImage(ImageBank.getTouchPointImage(4), x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
                    if (materials.getExtra() != null) {
                        canvas.drawImage(ImageBank.getIcon(materials.getExtra().getIcon()), x + dx + 2, y + dy + 2, Graphics.TOP | Graphics.LEFT);
                        return;
                    }
                    break;
                } else if (params[1] == 2) {
                    canvas.drawImage(ImageBank.getTouchPointImage(4), x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
                    if (materials.getLast() != null) {
                        canvas.drawImage(ImageBank.getIcon(materials.getLast().getIcon()), x + dx + 2, y + dy + 2, Graphics.TOP | Graphics.LEFT);
                        return;
                    }
                }
                break;
            case 3:
                // Variant 0 draws the slot label and then its value and maximum; the maximum and
                // value parts appear only when materials holds maximum values.
                if (params[1] == 0) {
                    if (materials.getSlot((byte) params[2]) != null) {
                        String label = materials.getSlot((byte) params[2]).label;
                        int labelWidth = canvas.getFont().stringWidth(label);
                        UiHelper.drawOutlinedText(canvas, label, x + dx, y + dy, GameConfig.colorPaletteA[materials.getSlot((byte) params[2]).tier], 0, Graphics.TOP | Graphics.LEFT);
                        if (materials.getMaxValues() != null) {
                            // The suffix uses the first colour when the maximum exceeds the value,
                            // otherwise the second; for example value 3 with maximum 5 draws "
                            // 3/5" in the first colour.
                            UiHelper.drawOutlinedText(canvas, " " + materials.getValue((byte) params[2]) + "/" + materials.getMaxValue((byte) params[2]), x + dx + labelWidth, y + dy, materials.getMaxValue((byte) params[2]) > materials.getValue((byte) params[2]) ? 16711680 : 16777215, 0, Graphics.TOP | Graphics.LEFT);
                            return;
                        }
                    }
                } else if (params[1] == 1) {
                    if (materials.getExtra() != null) {
                        String label = materials.getExtra().label;
                        int labelWidth = canvas.getFont().stringWidth(label);
                        UiHelper.drawOutlinedText(canvas, label, x + dx, y + dy, GameConfig.colorPaletteA[materials.getExtra().tier], 0, Graphics.TOP | Graphics.LEFT);
                        // Shows index over count for the extra item, coloured the same way as the
                        // slot suffix.
                        UiHelper.drawOutlinedText(canvas, " " + materials.getIndex() + "/" + materials.getCount(), x + dx + labelWidth, y + dy, materials.getCount() > materials.getIndex() ? 16711680 : 16777215, 0, Graphics.TOP | Graphics.LEFT);
                        return;
                    }
                } else if (params[1] == 2) {
                    if (materials.getLast() != null) {
                        UiHelper.drawOutlinedText(canvas, materials.getLast().label, x + dx, y + dy, GameConfig.colorPaletteA[materials.getLast().tier], 0, Graphics.TOP | Graphics.LEFT);
                        return;
                    }
                } else if (params[1] == 3 || params[1] == 4) {
                    if (materials.getSlot((byte) (params[1] - 3)) != null) {
                        String label = materials.getSlot((byte) (params[1] - 3)).label;
                        int labelWidth = canvas.getFont().stringWidth(label);
                        UiHelper.drawOutlinedText(canvas, label, x + dx, y + dy, GameConfig.colorPaletteA[materials.getSlot((byte) (params[1] - 3)).tier], 0, Graphics.TOP | Graphics.LEFT);
                        if (materials.getMaxValues() != null) {
                            UiHelper.drawOutlinedText(canvas, " " + materials.getValue((byte) (params[1] - 3)) + "/" + materials.getMaxValue((byte) (params[1] - 3)), x + dx + labelWidth, y + dy, materials.getMaxValue((byte) (params[1] - 3)) > materials.getValue((byte) (params[1] - 3)) ? 16711680 : 16777215, 0, Graphics.TOP | Graphics.LEFT);
                            return;
                        }
                    }
                }
                break;
        }
    }

    /**
     * On the null pass this creates each button once, at (x + width, y + height); later passes
     * only paint the buttons.
     */
    public final void drawTextBlock(Graphics canvas, String[] text, short width, short height, short x, short y, short setWidth, short setHeight, int clipX, int clipY, int clipW, int clipH, int[] params) {
        if (canvas == null) {
            if (params[0] == 3) {
                if (buttons == null) {
                    buttons = new ImageButton[2];
                }
                switch(params[1]) {
                    case 0:
                        if (buttons[0] == null) {
                            buttons[0] = new ImageButton(text[0], width + x, height + y, (byte) 2);
                            buttons[0].setListener(this);
                        }
                        break;
                    case 1:
                        if (buttons[1] == null) {
                            buttons[1] = new ImageButton(text[0], width + x, height + y, (byte) 3);
                            buttons[1].setListener(this);
                        }
                        break;
                }
            }
            return;
        }
        if (params[0] == 1) {
            UiHelper.drawTextWithAlign(canvas, text[0], x + width, y + height, 4, 1);
        } else if (params[0] == 2) {
            UiHelper.drawTextWithAlign(canvas, text[0], x + width, y + height, 4, 1);
        } else if (params[0] == 3) {
            switch(params[1]) {
                case 0:
                    // The submit button is hidden until canCraft is true, and onPointer ignores it
                    // while it is hidden.
                    if (canCraft) {
                        buttons[0].paint(canvas);
                        return;
                    }
                    break;
                case 1:
                    buttons[1].paint(canvas);
                    break;
            }
        }
    }

    /**
     * The null pass fills row params[2] of slotRects for element 3 and variant 1; the painting
     * pass draws tracks, frames and the close button.
     */
    public final void drawItemExt(Graphics canvas, short x, short y, short dx, short dy, short width, short height, int[] params) {
        if (canvas == null) {
            if (params[0] == 3 && params[1] == 1) {
                if (slotRects == null) {
                    // Sized from mode on the first call, so its row count matches the slot count
                    // that reload chose.
                    slotRects = new short[mode == 1 ? 1 : 2][4];
                }
                slotRects[params[2]][0] = (short) (dx + x);
                slotRects[params[2]][1] = (short) (dy + y);
                slotRects[params[2]][2] = width;
                slotRects[params[2]][3] = width;
            }
            return;
        }
        switch(params[0]) {
            case 2:
                UiHelper.drawHorizontalTrack(canvas, x + dx, y + dy, width);
                return;
            case 30:
                // The close button is created on its first painted frame; until then onPointer
                // skips it.
                if (overlay == null) {
                    overlay = new CloseButton(x + dx, y + dy, (byte) 30);
                    overlay.setListener(this);
                }
                overlay.paint(canvas);
                break;
            case 1:
                switch(params[1]) {
                    case 0:
                        UiHelper.drawFrame(canvas, x + dx, y + dy, width, height, 0);
                        return;
                    // Variants 1 and 2 share frame style 1, and variant 0 uses style 0.
                    case 1:
                    case 2:
                        UiHelper.drawFrame(canvas, x + dx, y + dy, width, height, 1);
                        break;
                }
                return;
        }
    }

    @Override
    public final void onPointer(PointerState event) {
        // The close button always sees the event; after it, the first handler that consumes the
        // event wins, in the order tooltip, submit, second button, grid and pager.
        if (overlay != null) {
            overlay.handleTouch(event);
        }
        if (slotPanel.handleInput(event)) {
            
        } else if (buttons[0] != null && canCraft && buttons[0].handleTouch(event)) {
            
        } else if (buttons[1] != null && buttons[1].handleTouch(event)) {
            
        } else if (menu.handleTouch(event)) {
            
        } else {
            menu.getPager().handleTouch(event);
        }
    }

    public final void onAction(PointerState event, byte type, int ptrIndex) {
        // Handles a drop only when ptrIndex has bits 0x20 and 0x2 set and type is 1, hit-testing
        // the hold position against slotRects.
        if ((ptrIndex & 0x20) != 0) {
            short x = event.holdPos[0];
            short y = event.holdPos[1];
            if (type == 1) {
                if ((ptrIndex & 0x2) != 0) {
                    // find the material slot under the dropped item
                    {
                        int slotIdx = -1;
                        short pointY = y, pointX = x;
                        int rectCount = this.slotRects.length;
                        for (int index = 0; index < rectCount; index++) {
                            short rectX = this.slotRects[index][0];
                            short rectY = this.slotRects[index][1];
                            short rectWidth = this.slotRects[index][2];
                            short rectHeight = this.slotRects[index][3];
                            // The bounds are inclusive and the first matching rectangle wins; for
                            // example, with rectX 10 and a width of 40, x = 50 still hits.
                            if (pointX >= rectX && pointX <= rectX + rectWidth && pointY >= rectY && pointY <= rectY + rectHeight) {
                                slotIdx = index;
                                break;
                            }
                        }
                        slotIndex = (byte) slotIdx;
                    }
                    // The dropped item is used only when a slot was hit and the item passes the
                    // same eligibility test that reload applies.
                    if (slotIndex != -1 && isEligibleItem(menu.getSelectedItem())) {
                        useItem(menu.getSelectedItem());
                    }
                }
            }
        }
    }

    @Override
    public final void onAction(byte action) {
        switch(action) {
            case 2: {
                if (mode == 1) {
                    // Mode 1 submits slot 0 with the result item's count; the other mode submits
                    // both slot counts.
                    NetSender.submitSingle(this.target, this.materials.getSlot((byte) 0).count, this.materials.getLast().count);
                    PanelRegistry.getCanvas().showWaiting();
                } else {
                    NetSender.submitPair(this.target, this.materials.getSlot((byte) 0).count, this.materials.getSlot((byte) 1).count);
                    PanelRegistry.getCanvas().showWaiting();
                }
                break;
            }
            case 3:
                {
                    MapScreen4 window = new MapScreen4(this);
                    com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(window);
                }
                break;
            case 30:
                close();
                break;
        }
    }

    public final void onValue(byte type, int index) {
        if (type == 1) {
            // Type 1 with bit 0x2 set asks the server about the owner of the selected grid item.
            if ((index & 0x2) != 0) {
                NetSender.queryItemInfo(menu.getSelectedItem().owner);
                PanelRegistry.getCanvas().showWaiting();
            }
        }
    }

    @Override
    public final void accept(ClassInfo item) {
    }

    @Override
    public final void drawItem(Graphics canvas, ItemInfo2 item, byte mode, int x, int y, String tag) {
        // The tooltip is shown only while no dialog is queued, at a fixed y of 290.
        if (com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.panels.size() <= 0) {
            slotPanel.setY(290);
            slotPanel.show(canvas, item, mode, x, y, tag);
        }
    }

    @Override
    public final void onResult(ObjectId data) {
        // Forwards the chosen id straight to NetSender.
        NetSender.sendData(data);
    }
}
