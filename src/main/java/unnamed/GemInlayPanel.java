/*
 * Runs the touch screen for inlaying gems into an equipment item's sockets and for removing inlaid
 * gems. The constructor lays out the screen and asks the server for the sockets' contents.
 * onPacket then fills the sockets and builds a local copy of the bag's gems in slotGroups. Touch
 * input goes through onPointer, either to the buttons, to handleTouch for the sockets or to the
 * gem grid. Drags end in onAction, which moves gems between that copy and slotItems with placeItem
 * and removeItem. Button actions send inlay or removal requests, and every successful reply asks
 * for the list again, so state is rebuilt from the server.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.MapScene;

public final class GemInlayPanel extends MenuScreen implements SelectListener, DialogCallback,
        EventHandler, ValueListener2, TmCallback, ItemDrawer, ItemRenderer, TouchHandler, ActionListener {

    /**
     * Layout renderer. It is run once with a null Graphics to set up buttons and hit rectangles,
     * then with a real one on each paint.
     */
    private MapRenderer menu;
    /**
     * Scratch state passed to every menu render call.
     */
    private StatValues paintState;

    /**
     * Told through accept(this) when the screen closes by key or close button.
     */
    private Consumer host;

    /**
     * Equipment whose sockets are edited. Its owner id keys every request, and attrIds.length
     * gives the socket count.
     */
    private ItemInfo2 equip;
    /**
     * Socket under the last press, used by the removal, cost, detail and drag code.
     */
    private byte selectedSlot;
    /**
     * Number of sockets, fixed at construction from equip.attrIds.length.
     */
    private int slotCount;
    /**
     * Gem shown in each socket. It is null when empty and may be a gem the user placed but the
     * server has not inlaid yet.
     */
    private ItemInfo2[] slotItems;
    /**
     * Snapshot of slotItems taken just before a removal request. The next list reply uses it to
     * put back gems that were placed but not inlaid.
     */
    private ItemInfo2[] savedSlots;
    /**
     * Per socket: 1 once the server reports a gem inlaid there, 0 while the socket is empty or
     * holds a gem placed only on this screen.
     */
    private byte[] slotState;

    /**
     * Tooltip that shows item details and receives compact class entries from the server.
     */
    private ItemTooltip bagPanel;

    private ClassInfo selectedInfo;
    /**
     * Removal costs from the last cost reply, drawn by layout element 7.
     */
    private int goldCost;
    private int crystalCost;
    /**
     * Scroll offset of the equipment name label, kept between frames.
     */
    private int scrollPos;

    /**
     * Grid of the local gem copy. It stays null until the first list reply, and each list reply
     * replaces it.
     */
    private ItemGrid inlayList;

    /**
     * Four buttons created in the layout pass; index n carries action id n + 4.
     */
    private ImageButton[] buttons;

    /**
     * Bounds of the socket area as x, y, width, height, recorded once in the layout pass.
     */
    private short[] areaRect;
    /**
     * Up to four socket hit rectangles (x, y, width, height), indexed by socket number minus one.
     */
    private short[][] slotRects;

    /**
     * True while the current gesture began on a socket, so later move, hold and release events of
     * the same gesture go to handleTouch.
     */
    private boolean hasHit;
    /**
     * Gesture bits: 1 empty socket pressed, 2 filled socket, 4 same socket as before, 8 another
     * socket, 16 hold, 32 moved or dropped, 64 released.
     */
    private byte touchFlags;
    /**
     * Where the dragged socket gem is drawn. The pair (0, 0) means no drag, so a drag at that
     * exact point is not drawn.
     */
    private int dragX;
    private int dragY;

    /**
     * Input focus: 1 gem grid, 2 sockets, 3 pager. It decides which element is highlighted and
     * what a hold asks details for.
     */
    private byte mode;

    private CloseButton toolbar;
    /**
     * One group per bag, holding copies of only the gem items. Each item's slot field is its stack
     * count.
     */
    private SlotGroup[] slotGroups;

    /**
     * The null-Graphics render has to come first, because it creates the buttons and the area and
     * socket rectangles that input handling reads.
     */
    public GemInlayPanel(Consumer host, ItemInfo2 equip) {
        this.host = host;
        this.equip = equip;
        this.menu = new MapRenderer("mf", "216.mf");
        this.paintState = new StatValues();
        // With g null, drawItem and drawItemExt only record positions and build controls; they
        // draw nothing.
        this.menu.render(null, this, this.paintState);
        this.bagPanel = new ItemTooltip(this, this);
        this.selectedSlot = 0;
        this.slotCount = equip.attrIds.length;
        this.slotItems = new ItemInfo2[this.slotCount];
        this.savedSlots = new ItemInfo2[this.slotCount];
        this.slotState = new byte[this.slotCount];
        // The reply (22545) fills the sockets and builds the gem grid, so the grid is null until
        // then.
        NetSender.requestInlayList(equip.owner);
        new ChoiceList();
        ActionController.getMapScene();
    }

    /**
     * Draws the layout; each element calls back into drawItem, drawTextBlock or drawItemExt with
     * its ids in msg.
     */
    public final void paint(Graphics g) {
        this.menu.render(g, this, this.paintState);
    }

    public final void tick() {
    }

    public final void reload() {
    }

    /**
     * Key code -22 closes the screen in the same way as the close button (action 30).
     */
    public final void onKey(int key) {
        if (key == -22) {
            requestClose();
            this.host.accept(this);
        }
    }

    /**
     * Puts one gem from the bag copy into a socket and returns that socket, or -1 if none is free.
     * A preferred socket that is not inlaid wins, and its old gem goes back to the bag first.
     * Otherwise the first empty socket is used. Example: with preferredSlot -1 and sockets [gem,
     * null, null], the result is 1. releaseSlot then takes one off the bag stack at (panelIndex,
     * slotIndex).
     */
    private int placeItem(int preferredSlot, ItemInfo2 src, int panelIndex, int slotIndex) {
        // slotAt gives -1 for a drop outside every socket, so such a drop falls to the first empty
        // socket below.
        if (preferredSlot != -1 && this.slotState[preferredSlot] == 0) {
            if (this.slotItems[preferredSlot] != null) {
                removeItem(preferredSlot);
            }
            this.slotItems[preferredSlot] = src;
            releaseSlot(src, panelIndex, slotIndex);
            return preferredSlot;
        }
        int i = 0;
        while (i < this.slotCount) {
            if (this.slotItems[i] == null) {
                this.slotItems[i] = src;
                releaseSlot(src, panelIndex, slotIndex);
                return i;
            }
            i++;
        }
        // Every socket is occupied, so the bag stays unchanged.
        return -1;
    }

    // Returns the gem of a slot to the bag, stacking it onto a matching entry or using the first free one.
    private void removeItem(int index) {
        ItemInfo2 src = this.slotItems[index];
        int freePanel = -1;
        int freeSlot = -1;
        boolean merged = false;
        // Looks for a stack with the same owner id in every group. The first empty cell seen is
        // kept in case no stack matches.
        for (int j = 0; j < this.slotGroups.length && !merged; j++) {
            for (int k = 0; k < this.slotGroups[j].getSlots().length; k++) {
                ItemInfo2 slotItem = this.slotGroups[j].getSlot(k);
                if (slotItem != null) {
                    // Matching owner ids mean the same gem kind, so the returned gem only raises
                    // that stack's count.
                    if (slotItem.owner == src.owner) {
                        slotItem.slot++;
                        merged = true;
                        break;
                    }
                } else if (freePanel == -1) {
                    freePanel = j;
                    freeSlot = k;
                }
            }
        }
        // With no stack to merge into, the gem object itself goes into the first empty cell with a
        // count of one.
        if (!merged) {
            this.slotGroups[freePanel].setSlot(freeSlot, src);
            src.slot = 1;
        }
        this.slotItems[index] = null;
    }

    /**
     * Takes one gem off the bag stack that supplied src. The last one empties the cell; otherwise
     * only the count drops. While the count is above one, the socket and the bag cell reference
     * the same object.
     */
    private void releaseSlot(ItemInfo2 src, int panelIndex, int slotIndex) {
        if (src.slot == 1) {
            this.slotGroups[panelIndex].setSlot(slotIndex, null);
        } else {
            src.slot--;
        }
    }

    /**
     * Ends a gesture. Drops from the gem grid (type 1) and from the sockets (type 2) are told
     * apart by type. Bit 32 in gestureFlags means the pointer moved, so the event is a drop.
     * Without it, only the list's own tap case is handled.
     */
    public final void onAction(PointerState pointerState, byte actionType, int gestureFlags) {
        ScrollableMenu itemMenu;

        // Type 3 events without movement are ignored. A list event with bit 4 whose selected item
        // reports isHandleOne sends an item action and shows the waiting indicator.
        if ((gestureFlags & 32) == 0) {
            if (actionType == 3) {
                return;
            }
            if ((gestureFlags & 4) != 0 && actionType == 1 && this.inlayList.getSelectedItem() != null && this.inlayList.getSelectedItem().isHandleOne()) {
                NetSender.sendItemAction(this.inlayList.getSelectedItem().owner);
                PanelRegistry.getCanvas().showWaiting();
            }
            return;
        }
        // holdPos gives the point where the pointer was released.
        int touchX = pointerState.holdPos[0];
        int touchY = pointerState.holdPos[1];
        if (actionType == 1) {
            // A drag from the grid is only accepted when the released item is a gem (flag 24) and
            // it lands inside the socket area. The grid's current page and selected cell tell
            // releaseSlot which bag cell to take it from.
            if ((gestureFlags & 2) != 0 && isInAreaRect(touchX, touchY) && this.inlayList.getSelectedItem().flag == 24) {
                int slotIndex = slotAt(touchX, touchY);
                itemMenu = this.inlayList.getPager();
                placeItem(slotIndex, this.inlayList.getSelectedItem(), itemMenu.selected, this.inlayList.getSelected());
            }
        } else if (actionType == 2 && (gestureFlags & 2) != 0 && this.inlayList.hitTest(touchX, touchY) && this.slotState[this.selectedSlot] == 0) {
            removeItem(this.selectedSlot);
        }
    }

    /**
     * Tracks one gesture that begins on a socket and builds touchFlags step by step. It returns
     * false when the gesture did not start on a socket, so onPointer can offer it to the gem grid
     * instead.
     */
    public final boolean handleTouch(PointerState pointerState) {
        // A new press resets the gesture. Only presses inside the socket area that hit a socket
        // rectangle are claimed.
        if (pointerState.pressed) {
            this.touchFlags = 0;
            this.hasHit = false;
            int startX = pointerState.startPos[0];
            int startY = pointerState.startPos[1];
            if (isInAreaRect(startX, startY)) {
                int slotIndex = slotAt(startX, startY);
                if (slotIndex != -1) {
                    this.hasHit = true;
                    if (slotIndex != this.selectedSlot) {
                        this.touchFlags = (byte) (this.touchFlags | 8);
                    } else {
                        this.touchFlags = (byte) (this.touchFlags | 4);
                    }
                    if (this.slotItems[slotIndex] != null) {
                        this.touchFlags = (byte) (this.touchFlags | 2);
                    } else {
                        this.touchFlags = (byte) (this.touchFlags | 1);
                    }
                    this.selectedSlot = (byte) slotIndex;
                    // Selecting an inlaid socket asks for its removal cost. The reply (22535)
                    // fills goldCost and crystalCost for element 7.
                    if (this.slotState[this.selectedSlot] == 1) {
                        NetSender.requestRemovalCost(this.equip.owner, (byte) (this.selectedSlot + 1));
                    }
                }
            }
        }
        // Later events of a gesture that did not start on a socket are not handled here.
        if (!this.hasHit) {
            return false;
        }
        // A hold asks for details of the selected socket's gem through onValue when the socket is
        // filled (bit 2).
        if (pointerState.holdFired) {
            this.touchFlags = (byte) (this.touchFlags | 16);
            onValue((byte) 2, this.touchFlags);
        }
        // Only a gem placed but not inlaid follows the pointer; an inlaid gem stays put, though
        // the move still marks the gesture as a drag.
        if (pointerState.moved) {
            this.touchFlags = (byte) (this.touchFlags | 32);
            if (this.slotState[this.selectedSlot] == 0 && this.slotItems[this.selectedSlot] != null) {
                setDrag(pointerState.currentPos[0], pointerState.currentPos[1]);
            }
        }
        // On release the drag icon is cleared and the drop is handed to onAction as type 2. Flags
        // and hit are then reset for the next gesture.
        if (pointerState.tapped) {
            this.touchFlags = (byte) (this.touchFlags | 64);
            if ((this.dragX | this.dragY) != 0) {
                setDrag(0, 0);
                this.touchFlags = (byte) (this.touchFlags | 32);
            }
            onAction(pointerState, (byte) 2, this.touchFlags);
            this.touchFlags = 0;
            this.hasHit = false;
        }
        return true;
    }

    /**
     * Hands one pointer event to the first handler that takes it. The order is the close button,
     * the four buttons, the sockets, the gem grid, then the grid's pager. The one that takes it
     * sets the mode, and with it the highlight and focus.
     */
    public final void onPointer(PointerState pointerState) {
        // Each button is checked for null because the layout pass creates only the ids it reports.
        if ((this.toolbar == null || !this.toolbar.handleTouch(pointerState)) && (this.buttons[0] == null || !this.buttons[0].handleTouch(pointerState)) && (this.buttons[1] == null || !this.buttons[1].handleTouch(pointerState)) && (this.buttons[2] == null || !this.buttons[2].handleTouch(pointerState)) && (this.buttons[3] == null || !this.buttons[3].handleTouch(pointerState))) {
            if (handleTouch(pointerState)) {
                setMode((byte) 2);
                return;
            }
            if (this.inlayList != null && this.inlayList.handleTouch(pointerState)) {
                setMode((byte) 1);
                return;
            }
            if (this.inlayList != null && this.inlayList.getPager().handleTouch(pointerState)) {
                setMode((byte) 3);
            }
        }
    }

    /**
     * Handles server replies by message type. For most types status 0 means success and other
     * statuses select an error message. Every successful inlay or removal asks for the list again
     * (22545), which rebuilds sockets and gem grid.
     */
    public final void onPacket(PacketReader msg) {
        switch (msg.getMsgType()) {
            // Removal cost reply: two ints, gold cost and then crystal cost.
            case 22535:
                if (msg.getStatus() == 0) {
                    this.goldCost = msg.readInt();
                    this.crystalCost = msg.readInt();
                    return;
                }
                switch (msg.getStatus()) {
                    case 1:
                        PanelRegistry.getCanvas().showMessage("没有这个物品。");
                        return;
                    case 2:
                        PanelRegistry.getCanvas().showMessage("选定的孔没有宝石。");
                        return;
                    default:
                        return;
                }
            // Inlay reply. On success every filled socket is taken as inlaid before the list is
            // fetched again, so a placed gem cannot be dragged out in the meantime.
            case 22533:
                if (msg.getStatus() == 0) {
                    for (int i = 0; i < this.slotCount; i++) {
                        if (this.slotItems[i] != null) {
                            this.slotState[i] = 1;
                        }
                    }
                    NetSender.requestInlayList(this.equip.owner);
                    PanelRegistry.getCanvas().showMessage("镶嵌成功，正在更新物品，请稍候");
                    return;
                }
                switch (msg.getStatus()) {
                    case 1:
                        PanelRegistry.getCanvas().showMessage("要镶嵌的物品不存在。");
                        return;
                    case 2:
                        PanelRegistry.getCanvas().showMessage("镶嵌需要的宝石不存在。");
                        return;
                    case 3:
                        PanelRegistry.getCanvas().showMessage("要镶嵌的孔不存在。");
                        return;
                    case 4:
                        PanelRegistry.getCanvas().showMessage("物品不能镶嵌。");
                        return;
                    case 5:
                        PanelRegistry.getCanvas().showMessage("该npc没有镶嵌功能。");
                        return;
                    case 6:
                        PanelRegistry.getCanvas().showMessage("必须选择至少一个宝石才能镶嵌。");
                        return;
                    case 7:
                        PanelRegistry.getCanvas().showMessage("宝石数量不够。");
                        return;
                    case 8:
                        PanelRegistry.getCanvas().showMessage("选中孔已被镶嵌宝石。");
                        return;
                    default:
                        return;
                }
            // Socket list reply. It clears every socket and refills them from the server, then
            // rebuilds the bag copy and the gem grid.
            case 22545:
                for (int i = 0; i < this.slotCount; i++) {
                    this.slotItems[i] = null;
                }
                // Each entry holds a 1-based socket index, a sprite entry and an int. Example:
                // index 2 fills slotItems[1].
                byte count = msg.readByte();
                for (int i = 0; i < count; i++) {
                    byte slotIndex = msg.readByte();
                    ItemInfo2 item = PacketDecoder.readSpriteEntry(msg);
                    this.slotItems[slotIndex - 1] = item;
                    // The trailing int is kept in the item's count field. For inlaid gems, onValue
                    // later passes it to requestGemDetail.
                    this.slotItems[slotIndex - 1].count = msg.readInt();
                    this.slotState[slotIndex - 1] = 1;
                }
                // Copy the bag's gems (flag 24) into local groups, packed from the first group on.
                this.slotGroups = new SlotGroup[GameContext.getInstance().getBagCount()];
                // Gems are packed with no gaps. The wrap point is the capacity of the bag being
                // read. Example: two bags of capacity 20 holding 25 gems give group 0 twenty gems
                // and group 1 five.
                int groupIdx = 0;
                int slotIdx = 0;
                int s = 0;
                while (true) {
                    SlotGroup sg;
                    if (s >= GameContext.getInstance().getBagCount()) {
                        break;
                    }
                    sg = GameContext.getInstance().getBag(s);
                    this.slotGroups[s] = new SlotGroup((byte) sg.getCapacity(), sg.getKind(), sg.isReady());
                    this.slotGroups[s].setTitle(sg.getTitle());
                    int j = 0;
                    while (j < sg.getSlots().length) {
                        ItemInfo2 item;
                        item = sg.getSlot(j);
                        if (item != null && item.flag == 24) {
                            this.slotGroups[groupIdx].setSlot(slotIdx, item.copy());
                            slotIdx++;
                            // Groups are created in bag order ahead of the packing cursor, so
                            // groupIdx always names a group that already exists.
                            if (slotIdx >= sg.getCapacity()) {
                                groupIdx++;
                                slotIdx = 0;
                            }
                        }
                        j++;
                    }
                    s++;
                }
                // Put back gems that were placed but not yet inlaid before the refresh.
                for (int i = 0; i < this.savedSlots.length; i++) {
                    // Only sockets still not inlaid after the refresh get their saved gem back;
                    // sockets the server now reports as inlaid are skipped.
                    if (this.savedSlots[i] != null && this.slotState[i] == 0) {
                        for (int groupScan = 0; groupScan < this.slotGroups.length; groupScan++) {
                            for (int slotScan = 0; slotScan < this.slotGroups[groupScan].getSlots().length; slotScan++) {
                                ItemInfo2 item;
                                item = this.slotGroups[groupScan].getSlot(slotScan);
                                if (item != null && item.owner == this.savedSlots[i].owner) {
                                    // The gem is matched by owner id, and placeItem takes one from
                                    // that bag stack so the counts stay consistent.
                                    placeItem(i, item, groupScan, slotScan);
                                    break;
                                }
                            }
                        }
                    }
                }
                // A new grid is built on every list reply and shows the freshly built groups. This
                // screen listens to it for both selections and drags.
                this.inlayList = new ItemGrid(this, this.slotGroups, true, false, (byte) 0);
                this.inlayList.setSelectListener((ValueListener2) this);
                this.inlayList.setDragListener((SelectListener) this);
                this.inlayList.setSourceId((byte) 1);
                return;
            // Removal reply. On success the socket is marked not inlaid. An outcome byte picks the
            // message: 0 gem returned, 1 gem downgraded, 2 gem gone.
            case 22537:
                if (msg.getStatus() == 0) {
                    this.slotState[this.selectedSlot] = 0;
                    switch (msg.readByte()) {
                        case 0:
                            PanelRegistry.getCanvas().showMessage("获得" + this.slotItems[this.selectedSlot].label);
                            break;
                        case 1:
                            PanelRegistry.getCanvas().showMessage(this.slotItems[this.selectedSlot].label + "宝石降级");
                            break;
                        case 2:
                            PanelRegistry.getCanvas().showMessage("宝石消失");
                            break;
                    }
                    // The sprite entry that follows must be read to keep the message position, but
                    // its value is not used.
                    PacketDecoder.readSpriteEntry(msg);
                    NetSender.requestInlayList(this.equip.owner);
                    return;
                }
                switch (msg.getStatus()) {
                    case 1:
                        PanelRegistry.getCanvas().showMessage("没有这个物品。");
                        return;
                    case 2:
                        PanelRegistry.getCanvas().showMessage("此孔位还未镶嵌宝石。");
                        return;
                    case 3:
                        PanelRegistry.getCanvas().showMessage("金币不足。");
                        return;
                    case 4:
                        PanelRegistry.getCanvas().showMessage("水晶币不足。");
                        return;
                    case 5:
                        PanelRegistry.getCanvas().showMessage("您的背包已满。");
                        return;
                    default:
                        return;
                }
            // Compact class info for the tooltip, requested by the detail calls in onValue.
            case 11019:
                if (msg.getStatus() == 0) {
                    this.selectedInfo = PacketDecoder.readCompactClass(msg);
                    this.bagPanel.addEntry(this.selectedInfo);
                    return;
                }
                return;
            // Full class data opens a page on the map scene's dialog queue and hides the current
            // message.
            case 11021:
                if (msg.getStatus() == 0) {
                    ClassInfo info = PacketDecoder.readClassFile(msg);
                    ServerSelectPage fService = new ServerSelectPage(info);
                    ActionController.getMapScene().dialogQueue.push(fService);
                    MapScene.hideMessage();
                }
                return;
            default:
        }
    }

    public final void onPause() {
    }

    public final void requestClose() {
        this.finished = true;
    }

    /**
     * Draws a gem icon with its tier frame. A tier below 1 is stored back as 1, so the frame index
     * tier - 1 is never negative.
     */
    private static void drawItemIcon(Graphics g, ItemInfo2 item, int x, int y) {
        g.drawImage(ImageBank.getIcon(item.getIcon()), x, y, 20);
        if (item.tier < 1) {
            item.tier = 1;
        }
        g.drawImage(ImageBank.getBagColorBigImages()[item.tier - 1], x - 2, y - 2, 20);
    }

    /**
     * Layout callback for item elements. msg[0] is the element kind and msg[1] its index.
     * Positions are left + width and top + height. Anchor 20 is the MIDP TOP|LEFT anchor, and 3 is
     * HCENTER|VCENTER.
     */
    public final void drawItem(Graphics g, short left, short top, short width, short height, int[] msg) {
        // Layout pass: kind 6 indexes 1 to 4 create the buttons, with action ids 4 to 7 in the
        // same order.
        if (g == null) {
            if (msg[0] == 6) {
                if (this.buttons == null) {
                    this.buttons = new ImageButton[4];
                }
                switch (msg[1]) {
                    case 1:
                        this.buttons[0] = new ImageButton("镶嵌", left + width, top + height, (byte) 4);
                        this.buttons[0].setListener(this);
                        return;
                    case 2:
                        this.buttons[1] = new ImageButton("进入商城", left + width, top + height, (byte) 5);
                        this.buttons[1].setListener(this);
                        return;
                    case 3:
                        this.buttons[2] = new ImageButton("普通拆卸", left + width, top + height, (byte) 6);
                        this.buttons[2].setListener(this);
                        return;
                    case 4:
                        this.buttons[3] = new ImageButton("完美拆卸", left + width, top + height, (byte) 7);
                        this.buttons[3].setListener(this);
                        return;
                    default:
                        return;
                }
            }
            return;
        }
        // Paint pass: 1 sockets, 3 equipment header, 4 gem grid and drag icon, 5 pager, 6 buttons,
        // 7 removal cost.
        switch (msg[0]) {
            case 1:
                int slotId = msg[1] - 1;
                if (this.slotCount > slotId) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    g.drawImage(ImageBank.getMountFrameImage(), left + width, top + height, 20);
                    if (this.slotItems[slotId] != null) {
                        int drawX = left + width;
                        int drawY = top + height;
                        drawItemIcon(g, this.slotItems[slotId], drawX + 3, drawY + 3);
                        // An overlay marks sockets the server reports as inlaid.
                        if (this.slotState[slotId] == 1) {
                            g.drawImage(ImageBank.getMountDecorateImage(), drawX, drawY, 20);
                        }
                    }
                    // The selection corners only appear while the sockets have focus (mode 2).
                    if (this.mode == 2 && this.selectedSlot == slotId) {
                        UiHelper.drawSelectionCorners(g, left + width, top + height);
                        return;
                    }
                    return;
                }
                return;
            case 2:
            default:
                return;
            case 3:
                switch (msg[1]) {
                    case 1:
                        UiHelper.drawItemIcon(g, this.equip, left + width, top + height);
                        return;
                    case 2:
                        // The equipment name scrolls within 100 pixels, colored by tier. The
                        // returned offset is kept for the next frame.
                        this.scrollPos = UiHelper.drawScrollingLabel(g, this.equip.label, left + width, top + height - g.getFont().getHeight() / 2, 100, GameConfig.colorPaletteA[this.equip.tier], this.scrollPos, true, false);
                        return;
                    case 3:
                    case 4:
                        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        g.drawImage(ImageBank.getXianImage(), left + width, top + height, 3);
                        return;
                    default:
                        return;
                }
            // The grid only highlights its selection while it has focus (mode 1). The dragged
            // socket gem is drawn last so it appears above the grid.
            case 4:
                if (msg[1] == 1) {
                    if (this.inlayList != null) {
                        this.inlayList.paintAt(g, (short) (left + width), (short) (top + height));
                        if (this.mode == 1) {
                            this.inlayList.paintContent(g, true);
                        }
                    }
                    if (this.dragX != 0 || this.dragY != 0) {
                        drawItemIcon(g, this.slotItems[this.selectedSlot], this.dragX, this.dragY);
                        return;
                    }
                    return;
                }
                return;
            case 5:
                if (msg[1] == 1 && this.inlayList != null) {
                    this.inlayList.getPager().draw(g, (short) (left + width), (short) (top + height), (short) 0);
                    return;
                }
                return;
            case 6:
                if (this.buttons[msg[1] - 1] != null) {
                    this.buttons[msg[1] - 1].paint(g);
                    return;
                }
                return;
            // Cost line for the selected inlaid socket. msg[1] 0 shows goldCost; any other value
            // shows crystalCost after the matching icon.
            case 7:
                if (this.slotState[this.selectedSlot] == 1) {
                    g.setColor(16777215);
                    int drawY = left + width;
                    g.drawString("花费", drawY, top + height, 20);
                    drawY += g.getFont().stringWidth("花费") + 5;
                    UiHelper.drawIconAndWidth(g, (byte) msg[1], drawY, top + height);
                    drawY += 20;
                    UiHelper.drawSign(g, msg[1] == 0 ? this.goldCost : this.crystalCost, drawY, top + height, (byte) 0);
                    return;
                }
                return;
        }
    }

    /**
     * Text callback. Style 4 is used for kind 1 and style 5 for kind 2. The removal-method heading
     * is also drawn as a yellow label before the styled text.
     */
    public final void drawTextBlock(Graphics g, String[] lines, short x, short y, short lineIndex, short paramShort, short textWidth, short textHeight, int unusedInt1, int unusedInt2, int textColor, int textAlign, int[] msg) {
        if (g == null) {
            return;
        }
        if (msg[0] == 1) {
            if (lines[0].equals("拆卸方式")) {
                g.setColor(16776960);
                UiHelper.drawScrollingLabel(g, lines[0], x + lineIndex, y + paramShort, 16776960, 0, 0, true, true);
            }
            UiHelper.drawTextWithStyle(g, lines[0], x + lineIndex, y + paramShort, 4);
        } else if (msg[0] == 2) {
            UiHelper.drawTextWithStyle(g, lines[0], x + lineIndex, y + paramShort, 5);
        }
    }

    /**
     * Second layout callback. With g null it records the socket area (kind 3, index 1) and each
     * socket rectangle (kind 4, index 1 to 4). Painting draws frames, a track and the close
     * button.
     */
    public final void drawItemExt(Graphics g, short x, short y, short xOffset, short yOffset, short w, short h, int[] msg) {
        if (g == null) {
            switch (msg[0]) {
                case 3:
                    // The area is kept from the first layout pass only; later null passes do not
                    // overwrite it.
                    if (msg[1] == 1 && this.areaRect == null) {
                        this.areaRect = new short[4];
                        this.areaRect[0] = (short) (x + xOffset);
                        this.areaRect[1] = (short) (y + yOffset);
                        this.areaRect[2] = w;
                        this.areaRect[3] = h;
                        return;
                    }
                    return;
                case 4:
                    // Only four rectangles fit, so slotAt never checks more than four sockets.
                    if (this.slotRects == null) {
                        this.slotRects = new short[4][4];
                    }
                    this.slotRects[msg[1] - 1][0] = (short) (xOffset + x);
                    this.slotRects[msg[1] - 1][1] = (short) (yOffset + y);
                    this.slotRects[msg[1] - 1][2] = w;
                    this.slotRects[msg[1] - 1][3] = h;
                    return;
                default:
                    return;
            }
        } else if (msg[0] == 1) {
            if (msg[1] == 0) {
                UiHelper.drawFrame(g, x + xOffset, y + yOffset, w, h, 0);
            } else if (msg[1] == 1) {
                UiHelper.drawFrame(g, x + xOffset, y + yOffset, w, h, 1);
            }
        } else if (msg[0] == 2) {
            UiHelper.drawHorizontalTrack(g, x + xOffset, y + yOffset, w);
        } else if (msg[0] == 30) {
            if (this.toolbar == null) {
                this.toolbar = new CloseButton(x + xOffset, y + yOffset, (byte) 30);
                this.toolbar.setListener(this);
            }
            this.toolbar.paint(g);
        }
    }

    /**
     * Confirmation from the normal-removal dialog. The sockets are snapshotted before the request
     * so the list reply can restore placed gems. Mode 0 asks for normal removal.
     */
    public final void onResult(boolean confirmed, boolean somethingSelected, byte key) {
        if (confirmed) {
            byte i = 0;
            while (i < this.slotItems.length) {
                this.savedSlots[i] = this.slotItems[i];
                i++;
            }
            NetSender.sendRemoveGem(this.equip.owner, (byte) (this.selectedSlot + 1), (byte) 0);
        }
    }

    public final void drawItem(Graphics g, ItemInfo2 item, byte kind, int x, int y, String status) {
        this.bagPanel.show(g, item, (byte) 1, x, y, status);
    }

    public final void accept(ClassInfo info) {
    }

    /**
     * Sends the item picked in a selection screen to the server.
     */
    public final void onResult(ObjectId tm) {
        NetSender.sendSelectedItem(tm);
    }

    /**
     * Detail request from a hold (2) or a grid selection (1); it is only sent when bit 2 is set.
     * In mode 1 it is for the grid's selected gem. In mode 2 it is for the socket's gem, by owner
     * id when not inlaid or by the saved int when inlaid.
     */
    public final void onValue(byte param1, int param2) {
        switch (param1) {
            case 1:
            case 2:
                if ((param2 & 2) != 0) {
                    if (this.mode == 1) {
                        NetSender.requestItemDetail(this.inlayList.getSelectedItem().owner);
                    } else if (this.mode == 2) {
                        if (this.slotState[this.selectedSlot] == 0) {
                            NetSender.requestItemDetail(this.slotItems[this.selectedSlot].owner);
                        } else {
                            NetSender.requestGemDetail(this.slotItems[this.selectedSlot].count);
                        }
                    }
                }
                return;
            default:
        }
    }

    /**
     * Containment test with inclusive edges. Example: the area (10, 20, 50, 30) accepts x from 10
     * to 60 and y from 20 to 50.
     */
    private boolean isInAreaRect(int x, int y) {
        short left = this.areaRect[0];
        short top = this.areaRect[1];
        short w = this.areaRect[2];
        short h = this.areaRect[3];
        if (x < left || x > left + w || y < top || y > top + h) {
            return false;
        }
        return true;
    }

    /**
     * Returns the first socket rectangle holding the point, or -1. Example: equipment with two
     * sockets checks only rectangles 0 and 1, even if four were recorded.
     */
    private int slotAt(int x, int y) {
        int len = Math.min(this.slotRects.length, this.slotCount);
        for (int i = 0; i < len; i++) {
            short left = this.slotRects[i][0];
            short top = this.slotRects[i][1];
            short w = this.slotRects[i][2];
            short h = this.slotRects[i][3];
            if (x >= left && x <= left + w && y >= top && y <= top + h) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Passing (0, 0) ends the drag; element 4 skips the icon for that pair.
     */
    private void setDrag(int x, int y) {
        this.dragX = x;
        this.dragY = y;
    }

    /**
     * Changes focus. Focus on the sockets or the pager disarms the gem grid; focus on the grid
     * leaves it as it is.
     */
    private void setMode(byte newMode) {
        this.mode = newMode;
        switch (newMode) {
            case 1:
                return;
            case 2:
                this.inlayList.setArmed(false);
                return;
            case 3:
                this.inlayList.setArmed(false);
            default:
        }
    }

    /**
     * Button and close actions; ids 4 to 7 come from the buttons and 30 from the close button.
     */
    public final void onAction(byte actionId) {
        switch (actionId) {
            case 4:
                // Inlay request: one entry per socket. An entry is the gem's owner id for placed,
                // not inlaid gems and null for empty or inlaid sockets.
                ObjectId[] tms = new ObjectId[this.slotCount];
                for (int i = 0; i < this.slotCount; i++) {
                    if (this.slotItems[i] == null || this.slotState[i] == 1) {
                        tms[i] = null;
                    } else {
                        tms[i] = this.slotItems[i].owner;
                    }
                }
                NetSender.sendInlay(this.equip.owner, (byte) this.equip.attrIds.length, tms);
                return;
            case 5:
                // Opens the shop screen with this screen as its host; accept(Object) later closes
                // it.
                MapScreen4 map = new MapScreen4(this);
                ActionController.getMapScene().dialogQueue.push(map);
                return;
            case 6:
                // Normal removal needs focus on the sockets and a selected inlaid gem. A
                // confirmation dialog comes first, and its answer comes back through onResult.
                if (this.mode == 2 && this.slotState[this.selectedSlot] == 1) {
                    String warning = "普通拆卸有一定几率使宝石损坏或消失？";
                    MessageDialog dialog = new MessageDialog(warning, true, true);
                    ReviveMenu confirmDialog = new ReviveMenu(this, dialog);
                    ActionController.getMapScene().dialogQueue.push(confirmDialog);
                    return;
                }
                return;
            case 7:
                // Perfect removal (mode 1) is sent without confirmation, after the same socket
                // snapshot as the normal path.
                if (this.mode == 2 && this.slotState[this.selectedSlot] == 1) {
                    byte i = 0;
                    while (i < this.slotItems.length) {
                        this.savedSlots[i] = this.slotItems[i];
                        i++;
                    }
                    NetSender.sendRemoveGem(this.equip.owner, (byte) (this.selectedSlot + 1), (byte) 1);
                    return;
                }
                return;
            case 30:
                this.finished = true;
                this.host.accept(this);
                return;
            default:
        }
    }

    /**
     * Called by the shop screen to close it.
     */
    public final void accept(Object screen) {
        ((MapScreen4) screen).finished = true;
    }

}
