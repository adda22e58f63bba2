/*
 * Runs an NPC repair-and-sell screen as a small state machine over the inherited currentState: 0
 * shows the bag view and a loaded layout with four repair buttons, 2 and 3 wait on repair
 * confirmation dialogs, 4 is a repair-scope picker, 5 an item action menu, 6 a sell-count input
 * and 7 a sell confirmation. Keys, pointer events and button callbacks send requests through
 * NetSender and show a waiting indicator, and onPacket turns each server reply into a message, a
 * new state or a refreshed bag. Cost replies store the prompt, the target item or the repair
 * scope, and onResult reads them back when the player confirms, so a quote must arrive before its
 * confirmation is sent. The NPC id given to the constructor goes with every repair, cost and sell
 * request.
 */
package unnamed;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.MapScene;
import javax.microedition.lcdui.Graphics;

/**
 * Implements many callback interfaces so its bag view, buttons, menus, dialogs and layout renderer
 * can all call back into this one object.
 */
public final class RepairTradeScreen extends MenuScreen implements SelectListener, ItemRenderer, ItemSelectListener, TmCallback, ChangeListener, EventHandler, ActionListener, DialogCallback, ItemDrawer {

    /**
     * Receives this screen through accept when the player leaves, either by the back key in state
     * 0 or by index-changed action 99.
     */
    private Consumer navigator;
    /**
     * NPC id sent with every repair, cost and sell request.
     */
    private ObjectId owner;
    /**
     * Built once by reload0 and reused after that; onPause clears it, so the next reload0 builds a
     * fresh one.
     */
    private EquipScreen bagView;
    /**
     * Filled lazily by drawItem's layout pass, with index n holding the button for layout slot
     * n+1; the array stays null until that pass runs.
     */
    private ImageButton[] buttons;
    private MapRenderer loader;
    private StatValues loaderState;
    private ClassInfo repairInfo;
    /**
     * Item id taken from a single-repair quote (11010) and sent when that quote is confirmed in
     * state 2.
     */
    private ObjectId target;
    /**
     * Quote text built from a cost reply; showPrompt shows a dialog only when this is non-null.
     */
    private String prompt;
    /**
     * Repair scope echoed by a repair-all quote (1 equipment bar, 2 bag, 3 everything) and sent
     * back unchanged when the quote is confirmed in state 3.
     */
    private byte repairMode;
    private ItemTooltip contextMenu;
    private ChoiceList infoMenu;
    private ChoiceList actionMenu;
    private PopupPanel countInput;
    private Region selectBox;
    /**
     * Highlighted row in the scope picker, kept between 0 and selectLabels.length-1 by the up and
     * down keys.
     */
    private byte selectIndex;
    private ClassInfo detailInfo;

    /**
     * confirmAction matches the chosen menu text against these entries by position: 0 repair, 1
     * detail, 2 compare, 3 sell, 4 discard, 5 cancel, 6 repair all. Reordering them changes which
     * branch runs.
     */
    private final String[] actionLabels = {
        "修理", "详细", "比较", "卖出", "丢弃", "取消", "全部修理"
    };
    /**
     * Row i requests repair scope i+1, so the order must stay equipment bar, bag, all.
     */
    private String[] selectLabels = {
        "修理装备栏", "修理背包栏", "全部修理"
    };

    /**
     * reload runs the setup for the inherited currentState, which for state 0 builds the bag view
     * and the layout.
     */
    public RepairTradeScreen(Consumer action, ObjectId ctx) {
        this.navigator = action;
        this.owner = ctx;
        this.contextMenu = new ItemTooltip(this, this);
        reload();
        initInfoMenu();
    }

    public final void onResult(ObjectId ctx) {
        NetSender.sendNpcRequest(ctx);
    }

    /**
     * Builds what the current state needs. State 0 loads the bag view and layout, 2 and 3 queue
     * the stored prompt as a confirm dialog, 4 sizes the scope picker, 5 builds the action menu
     * and 7 queues the sell confirmation; state 6 needs nothing here.
     */
    public final void reload() {
        switch (currentState) {
            case 0:
                reload0();
                break;
            case 2:
                showPrompt();
                break;
            case 3:
                showPrompt();
                break;
            case 4:
                initSelectBox();
                break;
            case 5:
                initActionMenu();
                break;
            case 7:
                // The dialog answers through onResult, which in state 7 sells the selected stack
                // or returns to the action menu.
                ReviveMenu confirm = new ReviveMenu(this, new MessageDialog("是否确认贩卖", true, true));
                ActionController.getMapScene().dialogQueue.push(confirm);
                break;
        }
    }

    private void initSelectBox() {
        currentState = 4;
        // Height fits four text lines (the title and three scope rows) plus 15 pixels of padding.
        selectBox = new Region((short)200, (short)((TextUtil.font.getHeight() << 2) + 15));
        selectBox.setStyle((byte)2);
    }

    private void initActionMenu() {
        currentState = 5;
        actionMenu = new ChoiceList();
        actionMenu.setListener((SelectListener) this);
        actionMenu.setMode((byte)7);

        String[] items;
        ItemInfo2 ii = bagView.getSelectedItem();
        // Bag mode (1) with an item for which isHandleOne holds gets detail, compare and discard;
        // every other case gets detail and discard.
        if (ii.isHandleOne()) {
            boolean isBagArea = bagView.getMode() == 1;
            boolean lockFlag = (ii.bits >> 26 & 1) == 1;
            if (!lockFlag) {
                if (isBagArea) {
                    items = new String[]{actionLabels[1], actionLabels[2], actionLabels[4]};
                } else {
                    items = new String[]{actionLabels[1], actionLabels[4]};
                }
            }
            else if (isBagArea) {
                items = new String[]{actionLabels[1], actionLabels[2], actionLabels[4]};
            }
            else {
                items = new String[]{actionLabels[1], actionLabels[4]};
            }
        }
        else {
            items = new String[]{actionLabels[1], actionLabels[4]};
        }


        // The menu opens 20 pixels right of the panel in use, the bag panel in mode 1 or the
        // detail panel in mode 2; in any other mode no items are set.
        if(bagView.getMode() == 1) {
            actionMenu.setItemsAt(items, bagView.getPanelX()+20, bagView.getPanelY());
        } else if(bagView.getMode() == 2) {
            actionMenu.setItemsAt(items, bagView.detailPanel.getPosX()+20, bagView.detailPanel.getPosY());
        }

    }

    private void reload0() {
        if ( this.bagView == null ) {
            // Built only on the first load; later loads just swap in the current bag slots, so the
            // existing view keeps its listener and callback.
            this.bagView = new EquipScreen(this, GameContext.getInstance().getBagSlots(), true, false, false);
            this.bagView.setListener(this);
            this.bagView.setCallback(this);
        } else {
            this.bagView.setItems(GameContext.getInstance().getBagSlots());
        }
        // Each load creates a fresh layout renderer and state. This first render passes a null
        // Graphics, and drawItem treats a null Graphics as a layout pass that creates the repair
        // buttons.
        this.loader = new MapRenderer("mf", "209.mf");
        this.loaderState = new StatValues();
        this.loader.render(null, this, this.loaderState);
    }

    public final void tick() {
        super.tick();
    }

    /**
     * Keys are read per state: -22 backs out, 5 confirms and 0 to 3 move. In state 0 the other
     * codes sort the bag (7), reset the panel (6), open the scope picker (8) or open the action
     * menu for the selection (5).
     */
    public final void onKey(int key) {
        switch (currentState) {
            case 0:
                switch (key) {
                case -22:
                    this.navigator.accept(this);
                    break;
                case 7:
                    // Bag sorting is answered by a 9475 reply that refreshes the bag slots.
                    NetSender.sendSortBag();
                    PanelRegistry.getCanvas().showWaiting();
                    break;
                case 6:
                    this.bagView.resetPanel();
                    initInfoMenu();
                    break;
                case 8:
                    setState(4);
                    break;
                case 5:
                    checkRepairable();
                    break;
                case 0:
                case 1:
                case 2:
                case 3:
                    this.bagView.handleKey(key);
                    initInfoMenu();
                    break;
                }
                break;
            case 4:
                switch (key) {
                case 5:
                    // The row index plus one is the scope, so the second row (bag) asks for scope
                    // 2; the 11013 reply then opens the quote prompt.
                    NetSender.queryRepairAllCost(this.owner, (byte)(this.selectIndex+1));
                    PanelRegistry.getCanvas().showWaiting();
                    break;
                case -22:
                    currentState = 0;
                    break;
                case 0:
                    if(selectIndex > 0)
                        selectIndex--;
                    break;
                case 2:
                    if(selectIndex < selectLabels.length-1)
                        selectIndex++;
                    break;
                }
                break;
            case 5:
                // A true result from syncSelection means the menu already settled on a row, so the
                // key is turned into a confirm.
                if(actionMenu.syncSelection(key))
                    key = 5;
                switch (key) {
                case -22:
                    currentState = 0;
                    break;
                case 5:
                    confirmAction();
                    break;
                }
                break;
            case 6:
                switch (key) {
                case -22:
                    currentState = 5;
                    return;
                case -21:
                case 5:
                    // A value of zero or less goes back to the action menu without selling.
                    byte count = (byte)countInput.getValue();
                    if(count <= 0) {
                        currentState = 5;
                        break;
                    }
                    ItemInfo2 ii = bagView.getSelectedItem();
                    // Sells the entered count of the selected item to this NPC; the 9733 reply
                    // reports the outcome and returns to state 0.
                    NetSender.sendSell(owner, ii.owner, (short) count);
                    PanelRegistry.getCanvas().showWaiting();
                    return;
                default:
                    countInput.onKey(key);
                    break;
                }
                break;
            case 7:
                break;
        }
    }

    /**
     * Dispatches on the text of the chosen menu row. Each network branch shows a waiting indicator
     * until its reply is handled in onPacket.
     */
    private void confirmAction() {
        if (actionMenu.items[actionMenu.selectedIndex].equals(actionLabels[0])) {
            // The 11010 reply carries the cost and the item and opens the state-2 confirmation.
            NetSender.queryRepairCost(owner, bagView.getSelectedItem().owner);
            PanelRegistry.getCanvas().showWaiting();
        }
        else if (actionMenu.items[actionMenu.selectedIndex].equals(actionLabels[1])) {
            NetSender.requestItemDetail(bagView.getSelectedItem().owner);
            PanelRegistry.getCanvas().showWaiting();
        }
        else if (actionMenu.items[actionMenu.selectedIndex].equals(actionLabels[2])) {
            NetSender.requestItemCompare(bagView.getSelectedItem().owner);
            PanelRegistry.getCanvas().showWaiting();
        }
        else if (actionMenu.items[actionMenu.selectedIndex].equals(actionLabels[3])) {
            ItemInfo2 ii = bagView.getBagItem();
            if (ii == null || !ii.isTypeOne()) {
                PanelRegistry.getCanvas().showMessage("此物品不可出售");
                return;
            }
            else {
                // slot is used as the stack count. More than one opens a count input in state 6,
                // while a single item is sold at once unless it needs confirming.
                if(ii.slot > 1) {
                    countInput = new PopupPanel("请输入卖出数量", 2, ii.slot);
                    countInput.setListener(this);
                    countInput.setMode((byte)6);
                    setState(6);
                }
                else {
                    // Tier 3 or higher, or a score above 3000, goes through the state-7 dialog
                    // first; for example, tier 1 with score 3500 still asks.
                    if(ii.tier > 2 || ii.score > 3000) { //高品质或高价值物品先确认
                        setState(7);
                        return;
                    }
                    // Sends slot as the sell count.
                    NetSender.sendSell(owner, ii.owner, ii.slot);
                    PanelRegistry.getCanvas().showWaiting();
                    return;
                }
            }
        }
        else if (actionMenu.items[actionMenu.selectedIndex].equals(actionLabels[4])) {
            ItemInfo2 ii = bagView.getBagItem();
            // Discard is handled by its own queued panel, so this screen returns to state 0
            // straight away.
            DiscardItemPanel p = new DiscardItemPanel(ii, this);
            ActionController.getMapScene().dialogQueue.push(p);
            currentState = 0;
        }
        else if (actionMenu.items[actionMenu.selectedIndex].equals(actionLabels[5])) {
            currentState = 0;
        }
        else if (actionMenu.items[actionMenu.selectedIndex].equals(actionLabels[6])) {
            setState(4);
        }
    }

    /**
     * Opens the action menu only when the active panel has an item: the equipment item in detail
     * mode (2), or the bag item in bag mode (1) when the bag panel reports its page enabled.
     */
    private void checkRepairable() {
        if(bagView.getMode() == 2) {
            if (bagView.getEquipItem() != null) {
                setState(5);
            }
        }
        else if (bagView.getMode() == 1 && bagView.getBagPanel().isPageEnabled()) {
            if (bagView.getBagItem() != null) {
                setState(5);
            }
        }
    }

    /**
     * Replies are matched to requests by message type. Most first hide the waiting message, then
     * show a result text or move to a new state.
     */
    public final void onPacket(PacketReader packet) {
        switch (packet.getMsgType()) {
        // Single-repair result: status 0 is success, 1 to 6 map to fixed messages, and anything
        // else shows the raw status.
        case 11009:
            MapScene.hideMessage();
            byte status = packet.getStatus();
            String msg = "";
            switch (status) {
            case 0:
                msg = "修理完成";
                break;
            case 1:
                msg = "NPC错误";
                break;
            case 2:
                msg = "此物品不能被修理";
                break;
            case 3:
                msg = "此装备耐久值已满";
                break;
            case 4:
                msg = "此物品不是装备，无法修理";
                break;
            case 5:
                msg = "没有足够的钱用来修理装备";
                break;
            case 6:
                msg = "此物品不能被修理";
                break;
            default:
                msg = "错误" + status;
                break;
            }
            PanelRegistry.getCanvas().showMessage(msg);
            break;
        // Repair-all quote: on status 0 it reads the scope byte and the price, builds the prompt
        // and moves to state 3. For example, scope 2 and price 500 give a prompt for repairing all
        // bag equipment at 500 gold.
        case 11013:
            MapScene.hideMessage();
            status = packet.getStatus();
            if (status == 0) {
                repairMode = packet.readByte();
                String m = "";
                if (repairMode == 1)
                    m = "所有装备栏装备";
                else if (repairMode == 2)
                    m = "所有背包栏装备";
                else if (repairMode == 3)
                    m = "所有装备";
                int price = packet.readInt();
                prompt = "修理" + m + "需要" + price + "金币";
                setState(3);
                return;
            }
            if (status == 1)
                PanelRegistry.getCanvas().showMessage("NPC错误");
            else if (status == 2)
                PanelRegistry.getCanvas().showMessage("装备耐久满，无需修理");
            else
                PanelRegistry.getCanvas().showMessage("错误" + packet.getStatus());
            // Any refused quote returns to the main state.
            setState(0);
            break;
        // Repair-all result: on success the echoed scope picks the text placed before the
        // completion message, and status 3 means not enough money.
        case 11015:
            MapScene.hideMessage();
            status = packet.getStatus();
            msg = "";
            if (status == 0) {
                repairMode = packet.readByte();
                if (repairMode == 1)
                    msg += "所有装备栏装备";
                else if (repairMode == 2)
                    msg += "所有背包栏装备";
                else if (repairMode == 3)
                    msg += "所有装备";
                msg += "修理完成";
            }
            else if (status == 1)
                msg = "NPC错误";
            else if (status == 2)
                msg = "装备耐久满，无需修理";
            else if (status == 3)
                msg = "没有足够的钱用来修理装备";
            else
                msg = "错误" + packet.getStatus();
            PanelRegistry.getCanvas().showMessage(msg);
            break;
        // Single-repair quote: reads item id, name and price, wraps the name in a colour markup
        // tag, keeps the id in target and shows the prompt in state 2.
        case 11010:
            MapScene.hideMessage();
            this.target = PacketDecoder.readBlock8(packet);
            String name = packet.readString();
            int price = packet.readInt();
            prompt = "修理" + "<color=0x00de00|" + name + ">" + "需要" + price + "金币";
            setState(2);
            break;
        // Sell result: every status returns the screen to state 0, while statuses without a listed
        // message show nothing.
        case 9733:
            byte status1 = packet.getStatus();
            MapScene.hideMessage();
            if (status1 == 0) {
                PanelRegistry.getCanvas().showMessage("卖出成功");

            } else if (status1 == 1) {
                PanelRegistry.getCanvas().showMessage("npc出错");

            } else if (status1 == 2) {
                PanelRegistry.getCanvas().showMessage("包裹没有这个物品");

            } else if (status1 == 3) {
                PanelRegistry.getCanvas().showMessage("包裹里数量不足");

            } else if (status1 == 4) {
                PanelRegistry.getCanvas().showMessage("这个物品不可出售");

            } else if (status1 == 12) {
                PanelRegistry.getCanvas().showMessage("军团商店不能出售物品");

            }
            setState(0);
            break;
        // Both message types carry item class info, which is shown in its own queued panel; a
        // nonzero status is ignored without hiding the waiting message.
        case -27585:
        case 11021:
            if (packet.getStatus() == 0) {
                repairInfo = PacketDecoder.readClassFile(packet);
                ServerSelectPage page = new ServerSelectPage(repairInfo);
                ActionController.getMapScene().dialogQueue.push(page);
                MapScene.hideMessage();
            }
            break;
        // Bag refresh: on success a leading byte is skipped, and the slot groups become the shared
        // bag contents and go into the bag view if it exists.
        case 9475:
            MapScene.hideMessage();
            status1 = packet.getStatus();
            if (status1 == 0) {
                packet.readByte();
                SlotGroup[] groups = PacketDecoder.readGroups(packet);
                GameContext.getInstance().setBagSlots(groups);
                if(bagView != null)
                    bagView.setTradeItems(groups);
                initInfoMenu();
            }

            // Cooldown refusal: if 30 and 10 are read, the player is told the interval is 30
            // seconds with 20 left.
            if (status1 == 1) {
                int min = packet.readInt();
                int dis = packet.readInt();
                PanelRegistry.getCanvas().showMessage("间隔时间未到，请等待" + min + "秒剩余" + (min - dis) + "秒");
            }
            break;
        // Compact info is added to the tooltip only while an item is selected.
        case 11019:
            status1 = packet.getStatus();
            if (status1 == 0) {
                detailInfo = PacketDecoder.readCompactClass(packet);
                if (detailInfo != null && bagView.getSelectedItem() != null) {
                    contextMenu.addEntry(detailInfo);
                }
            }
            break;
        }

    }


    /**
     * States 2 to 7 paint the bag view under their own overlay, while state 0 renders through the
     * layout renderer with this object as its drawer.
     */
    public final void paint(Graphics g) {
        switch (currentState) {
            case 0:
                SessionState.getInstance().setChannel(421);
                loader.render(g, this, loaderState);
                break;
            case 2:
                bagView.paint(g);
                break;
            case 3:
                bagView.paint(g);
                break;
            case 4:
                bagView.paint(g);

                selectBox.paint(g);
                g.setClip(selectBox.posX + 2, selectBox.posY, selectBox.width - 4, selectBox.hashCode());
                g.drawImage(ImageBank.getXianImage(), selectBox.posX + (selectBox.width >> 1), g.getFont().getHeight() + 3 + selectBox.posY, Graphics.TOP | Graphics.HCENTER);
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.setColor(0x00ffff);
                g.drawString("选择修理对象", selectBox.posX + selectBox.width >> 1, selectBox.posY + 3, Graphics.TOP | Graphics.HCENTER);
                // Rows start one font line plus six pixels below the box top and are one font line
                // apart; the selected row gets a highlight strip before its text.
                int y = g.getFont().getHeight() + 3 + selectBox.posY + 3;
                for (byte i = 0; i < selectLabels.length; i++) {
                    int y1 = y + i * g.getFont().getHeight();
                    if (i == selectIndex) {
                        UiHelper.clipAndDrawTiles(g, selectBox.posX + 2, y1, selectBox.width - 4, g.getFont().getHeight());
                        // Restores the full-screen clip after the highlight helper so the label
                        // text draws in full.
                        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    }
                    g.setColor(GameConfig.colorPaletteC[1]);
                    g.drawString(selectLabels[i], selectBox.posX + 3, y1, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 5:
                bagView.paint(g);
                actionMenu.paint(g);
                break;
            case 6:
                bagView.paint(g);
                countInput.paint(g);
                break;
            case 7:
                bagView.paint(g);
                break;
        }
    }

    /**
     * Resets the three info labels; the menu object itself is created only once.
     */
    private void initInfoMenu() {
        if (infoMenu == null) {
            infoMenu = new ChoiceList();
        }
        infoMenu.items = new String[]{"切换背包", "整理背包", "全部修理"};
        if ( infoMenu.items != null ) {
            ActionController.getMapScene();
        }
    }

    /**
     * In state 0 a touch goes first to the tooltip, then to each of the four buttons in turn, and
     * reaches the bag view only if none took it. States 5 and 6 route it to their overlay.
     */
    public final void onPointer(PointerState pointer) {
        switch (currentState) {
            case 0:
                if(contextMenu.handleInput(pointer))
                    break;
                if ( buttons[0] != null && buttons[0].handleTouch(pointer) ) {
                    break;
                }
                if( buttons[1] != null && buttons[1].handleTouch(pointer) ) {
                    break;
                }
                if ( buttons[2] != null && buttons[2].handleTouch(pointer) ) {
                    break;
                }
                if ( buttons[3] != null && buttons[3].handleTouch(pointer) ) {
                    break;
                }
                bagView.handlePointer(pointer);
                break;
            case 4:
                break;
            case 5:
                actionMenu.onPointer(pointer);
                break;
            case 6:
                countInput.onPointer(pointer);
                return;
            case 7:
                break;
        }
    }

    /**
     * Sends a move of the given item using the bag panel's current page and selected slot together
     * with the flag.
     */
    public final void onItemSelected(ItemInfo2 ii, int flag) {
        NetSender.sendItemMove(
                bagView.getBagPanel().getPageIndex(), bagView.getBagPanel().getSelected(),
                ii.owner, (byte)flag
        );
    }




    /**
     * Button ids: 5 asks the cost of repairing the selected item, and 2, 3 and 4 map to repair-all
     * scopes 1, 2 and 3, so the repair-everything button (id 4) requests scope 3.
     */
    public final void onAction(byte action) {
        switch (action) {
        case 5:
            if ( bagView.getSelectedItem() != null ) {
                NetSender.queryRepairCost(this.owner, bagView.getSelectedItem().owner);
                PanelRegistry.getCanvas().showWaiting();
            }
            break;
        case 2:
        case 3:
        case 4:
            NetSender.queryRepairAllCost(this.owner, (byte)(action-1));
            PanelRegistry.getCanvas().showWaiting();
            break;
        }
    }

    /**
     * Id 7 confirms the chosen menu row when bit 2 of type is set, and otherwise returns to state
     * 0. Without bit 0x20, bit 4 on any id but 4 opens the action menu. With bit 0x20, dropping
     * the selected item (id 2, bit 2) outside both bag panels but on the action bar binds it to
     * that shortcut slot.
     */
    public final void onAction(PointerState pointer, byte id, int type) {
        if(id == 7) {
            if((type & 2)!= 0)
                confirmAction();
            else
                currentState = 0;
            return;
        }
        if ( (type & 0x20) == 0 ) {
            if ( id != 4 && (type & 4) != 0 ) {
                checkRepairable();
            }
        }
        else {
            short x = pointer.holdPos[0];
            short y = pointer.holdPos[1];
            if ( id == 2
                    && (type & 2) != 0
                    && !bagView.getDetailPanel().isInsideHitArea(x, y)
                    && !bagView.getBagPanel().hitTest(x, y)
                    && ActionBar.getInstance().contains(x, y)) {
                byte slotIndex = ActionBar.getInstance().slotAt(x, y);
                if ( slotIndex != -1 ) {
                    // During auto fighting no shortcut is sent; the warning appears only if an
                    // auto-fight object exists.
                    if ( !GameContext.getInstance().isAutoFighting() ) {
                        NetSender.sendShortcut(slotIndex, bagView.getSelectedItem().owner);
                        MapScene.showNotice("请等待");
                    } else if ( ActionController.getMapScene().autoFight != null ) {
                        ActionController.getMapScene();
                        AutoBattle.showAutoBattleWarning();
                    }
                }
            }
        }


    }

    /**
     * Drops the bag view, the quote and the menus; reload0 rebuilds the bag view when it finds it
     * null.
     */
    public final void onPause() {
        bagView = null;
        repairInfo = null;
        prompt = null;
        infoMenu = null;
    }

    public final void accept(ClassInfo info) {

    }

    /**
     * Queues the stored quote as a confirm dialog whose answer reaches onResult; with no quote
     * nothing is shown.
     */
    private void showPrompt() {
        if (prompt != null) {
            MessageDialog dialog = new MessageDialog(prompt, true, true);
            ReviveMenu panel = new ReviveMenu(this, dialog);
            ActionController.getMapScene().dialogQueue.push(panel);
        }
    }

    public final void drawTextBlock(Graphics g, String[] info, short startX, short endX, short startY, short endY, short upIcon, short downIcon, int w, int h, int x, int y, int[] flags) {
    }

    public final void drawItemExt(Graphics g, short startX, short endX, short startY, short endY, short upIcon, short downIcon, int[] flags) {
    }

    /**
     * The tooltip is drawn only in state 0 and only while no dialog is queued.
     */
    public final void drawItem(Graphics g, ItemInfo2 ii, byte mode, int x, int y, String text) {
        if ( currentState == 0 && ActionController.getMapScene().dialogQueue.panels.size() <= 0 ) {
            contextMenu.setY(253);
            contextMenu.show(g, ii, (byte)1, x, y, text);
        }
    }

    /**
     * A null Graphics marks a layout pass: for flags[0] 2 it creates the button for slot flags[1]
     * (1 repair all, 2 equipment bar, 3 bag, 4 single item) once, at startX+startY and endX+endY.
     * With a real Graphics, flags[0] 1 paints the bag view and 2 paints the stored button.
     */
    public final void drawItem(Graphics g, short startX, short endX, short startY, short endY, int[] flags) {
        if ( g == null ) {
            if (flags[0] == 2) {
                if (buttons == null) {
                    buttons = new ImageButton[4];
                }
                switch (flags[1]) {
                case 1:
                    if ( buttons[0] == null ) {
                        buttons[0] = new ImageButton("全部修理", startX + startY, endX + endY, (byte)4);
                        buttons[0].setListener(this);
                    }
                    break;
                case 2:
                    if ( buttons[1] == null ) {
                        buttons[1] = new ImageButton("修装备栏", startX + startY, endX + endY, (byte)2);
                        buttons[1].setListener(this);
                    }
                    break;
                case 3:
                    if ( buttons[2] == null ) {
                        buttons[2] = new ImageButton("修背包栏", startX + startY, endX + endY, (byte)3);
                        buttons[2].setListener(this);
                    }
                    break;
                case 4:
                    if ( buttons[3] == null ) {
                        buttons[3] = new ImageButton("单个修理", startX + startY, endX + endY, (byte)5);
                        buttons[3].setListener(this);
                    }
                    break;
                }
            }
            return;
        }
        if (flags[0] == 1) {
            bagView.paint(g);
            return;
        }

        if (flags[0] == 2) {
            if (buttons[flags[1]-1] != null) {
                buttons[flags[1]-1].paint(g);
            }
        }

    }

    /**
     * Action 99 leaves the screen and marks it finished; other values are ignored.
     */
    public final void onIndexChanged(int action) {
        switch (action) {
        case 99:
            navigator.accept(this);
            finished = true;
        default:
            return;
        }
    }

    /**
     * Handles the answer of the queued dialogs according to the state that opened them. Confirm
     * sends the stored request and returns to state 0, and cancel returns without sending.
     */
    public final void onResult(boolean confirm, boolean cancel, byte pick) {
        if (currentState == 2) {
            if (cancel) {
                setState(0);
                MapScene.setBlocked(false);
            }
            else if (confirm) {
                // Uses the item id saved from the 11010 quote.
                NetSender.sendRepair(this.owner, this.target);
                MapScene.setBlocked(false);
                PanelRegistry.getCanvas().showWaiting();
                setState(0);
            }
        } else if (currentState == 3) {
            if (cancel) {
                setState(0);
                MapScene.setBlocked(false);
            }
            else if (confirm) {
                // Sends back the scope echoed by the 11013 quote.
                NetSender.sendRepairAll(this.owner, repairMode);
                MapScene.setBlocked(false);
                PanelRegistry.getCanvas().showWaiting();
                setState(0);
            }
        } else if (currentState == 7) {
            if(confirm) {
                // Sends the selected item's slot as the count.
                NetSender.sendSell(owner, bagView.getSelectedItem().owner, bagView.getSelectedItem().slot);
                PanelRegistry.getCanvas().showWaiting();
            }
            else if(cancel) {
                // Cancelling the sell confirmation goes back to the action menu.
                currentState = 5;
            }
        }
    }
}
