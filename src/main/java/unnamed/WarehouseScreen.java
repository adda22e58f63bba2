/*
 * Runs the warehouse window, where the player moves items between a bag grid and a warehouse grid,
 * stores or takes gold, and discards, compares or inspects items. The constructor asks the server
 * to open the warehouse, and server replies arrive in onPacket, which fills slotGroups and the
 * shared bag pages in GameContext and rebuilds the two ItemGrid panels. Input comes from keys
 * (onKey), touch (onPointer) and widget callbacks (onAction, onValue, onItemSelected), and each of
 * them switches on the inherited currentState: 1 browses the grids, 2 and 5 draw the PopupPanel, 4
 * a discard confirmation and 6 the item action menu. The side field decides which grid an action
 * applies to, and most actions send a request and show a waiting indicator that the reply handlers
 * hide again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Registers itself as the listener for its grids, menu, popups and buttons, so each callback has
 * to check side and currentState to know which widget it is serving.
 */
public final class WarehouseScreen extends MenuScreen implements SelectListener, ItemRenderer, ItemSelectListener, TmCallback, ValueListener2, ActionListener, ItemDrawer {
    private ChoiceList tabMenu;

    /**
     * Which control took the current touch press: 1 bag grid, 2 warehouse grid, 3 a pager, 4 the
     * sort button, 7 the tidy button, 0 none. Later move and release events go to touchHandler
     * only while this is non-zero.
     */
    private byte mode;
    /**
     * Action menu captions by index: 0 withdraw, 1 deposit, 2 compare, 3 details, 4 discard, 5
     * cancel. runSelectedAction matches the chosen caption against these strings, so menu entries
     * must reuse exactly these array elements.
     */
    private final String[] labels = {"取出", "存入", "比较", "详细", "丢弃", "取消"};
    /**
     * Item captured when the action menu opens; the compare and detail requests read it rather
     * than the grid's current selection.
     */
    private ItemInfo2 selectedItem;
    private ChoiceList actionMenu;
    private ItemGrid warehouseGrid;
    private ItemGrid bagGrid;
    /**
     * Warehouse pages taken from the open or tidy reply; the warehouse grid is only created once
     * this is non-null.
     */
    private SlotGroup[] slotGroups;
    private InfoPopup confirmPopup;
    private PopupPanel popup;
    
    private CloseButton closeButton;
    
    /**
     * Active grid: 0 warehouse, 1 bag. Key, menu and quantity actions all branch on it, and any
     * other value makes them do nothing.
     */
    private byte side;
    
    private Consumer consumer;
    
    private ItemTooltip tooltip;
    
    private ImageButton sortButton;
    private ImageButton tidyButton;
    
    /**
     * Control that received the last press; it is reused for the drag and release events that
     * follow.
     */
    private TouchHandler touchHandler;
    private MapRenderer renderer;
    
    private StatValues model;
    private ObjectId context;
    /**
     * State to go back to when a popup closes; set to 1 before each popup opens.
     */
    private int returnState;
    private ClassInfo classInfo;

    // 仓库窗口页面

    public WarehouseScreen(Consumer consumer, ObjectId session) {
        this.consumer = consumer;
        this.context = session;
        renderer = new MapRenderer("mf", "113.mf");
        model = new StatValues();
        // Layout pass with no Graphics: the drawItem callback below only builds the sort and tidy
        // buttons when graphics is null, so this call is where those buttons are created.
        renderer.render(null, this, model);
        new HitRegionMap(renderer, model, 4, 0, 0);
        tooltip = new ItemTooltip(this);
        // Asks for the warehouse contents; the reply, message 10497, fills slotGroups and creates
        // the warehouse grid.
        Requests.sendOpen(session);
        PanelRegistry.getCanvas().showWaiting();
        
        UiHelper.markAllItemsRead();
        // slotGroups is still null here, so the only grid reload can build at this point is the
        // bag grid.
        reload();
    }

    /**
     * Prepares what the current state needs: 4 builds the discard confirmation, 5 pushes the
     * discard dialog, 1 resets the grids, 2 builds the quantity prompt for the active side's
     * selected item.
     */
    public final void reload() {
        switch (currentState) {
        case 4:
            if (bagGrid == null) {
                createBagPanel();
            }
            if (warehouseGrid == null && slotGroups != null) {
                createStoragePanel(slotGroups);
            }
            confirmPopup = new InfoPopup("确定要丢弃吗?");
            refreshTabs();
            break;
        case 5:
            openDetailView();
            break;
        case 1:
            resetPanels();
            break;
        case 2:
            int s = 0;
            String label = null;
            if (side == 1) {
                // The selected item's slot field becomes the prompt's third argument;
                // withdrawOrAsk and depositOrAsk test the same field for more than one before
                // asking for a quantity.
                s = bagGrid.getSelectedItem().slot;
                label = "请输入存入数量";
            } else if (side == 0) {
                s = warehouseGrid.getSelectedItem().slot;
                label = "请输入取出数量";
            }
            this.popup = new PopupPanel(label, 2, s);
            popup.setListener(this);
            // Mode 5 is the value onAction treats as the item quantity prompt, where confirm leads
            // to confirmQuantity and cancel to returnState.
            popup.setMode((byte) 5);
            returnState = 1;
            break;
        }
    }

    /**
     * 选中的物品可用于给定上下文时发送使用请求
     */
    public final void onResult(ObjectId session) {
        // A request is sent only when the selected item's owner matches the session passed in; the
        // warehouse side sends a use request on the current map, the bag side forwards the session
        // as a raw request.
        if (side == 0) {
            if (warehouseGrid.getSelectedItem().owner != null) {
                if (warehouseGrid.getSelectedItem().owner.matches(session)) {
                    Requests.sendUseItem(GameContext.getInstance().map, warehouseGrid.getSelectedItem().owner);
                }
            }
        } else if (side == 1 && bagGrid.getSelectedItem() != null) {
            if (bagGrid.getSelectedItem().owner.matches(session)) {
                Requests.sendRaw(session);
            }
        }
    }

    public final void drawItem(Graphics graphics, ItemInfo2 info, byte action, int orgId, int screenX, String name) {
        // Tooltips show only while browsing and while the map scene's dialog queue is empty, so
        // they stay hidden while a dialog such as the discard panel is queued.
        if (currentState == 1 && com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.panels.size() <= 0) {
            tooltip.show(graphics, info, action, orgId, screenX, name);
        }
    }

    public final void tick() {
        super.tick();
    }

    /**
     * Reset all UI panels to default state in the storage screen
     * 重置所有UI面板到默认状态中仓库屏幕
     */
    private void resetPanels() {
        // Browse state is forced first. Grids are created lazily because onPause drops them, and
        // the warehouse grid also needs slotGroups from a server reply.
        currentState = 1;
        if (bagGrid == null) {
            createBagPanel();
        }
        if (warehouseGrid == null && slotGroups != null) {
            createStoragePanel(slotGroups);
        }
        refreshTabs();
        // bagGrid cannot be null here, since the check above created it if it was missing.
        bagGrid.applyPaging(false);
    }

    private void openDetailView() {
        // Takes the active side's selected item; if side is neither 0 nor 1 the panel gets null.
        ItemInfo2 info = null;
        if (side == 0) {
            info = warehouseGrid.getSelectedItem();
        } else if (side == 1) {
            info = bagGrid.getSelectedItem();
        }
        // onItemSelected is this screen's ItemSelectListener callback, and it sends the request
        // with the quantity chosen for the item.
        DiscardItemPanel draw = new DiscardItemPanel(info, this);
        com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(draw);
        // Returns to browse state at once; the dialog itself lives in the map scene's dialog
        // queue.
        currentState = 1;
    }

    /**
     * Create the bag panel for the storage screen
     * 为仓库屏幕创建包裹面板
     */
    private void createBagPanel() {
        // Built from the shared bag pages in GameContext, which onPacket keeps current. Source id
        // 1 matches the b == 1 branches in onAction that work on the bag grid.
        bagGrid = new ItemGrid(this, GameContext.getInstance().getBagSlots(), true, true, (byte) 0);
        bagGrid.markDragging(true);
        bagGrid.setSelectListener(this);
        bagGrid.setDragListener(this);
        bagGrid.setSourceId((byte) 1);
    }

    /**
     * Create the storage panel for the storage screen
     * 为仓库屏幕创建存储面板
     */
    private void createStoragePanel(SlotGroup[] slotGroups) {
        // Source id 2 matches the b == 2 branches in onAction, including the drop checks that
        // withdraw items dragged from the warehouse.
        warehouseGrid = new ItemGrid(this, slotGroups, true, false, (byte) 0);
        warehouseGrid.markDragging(true);
        warehouseGrid.setSelectListener(this);
        warehouseGrid.setDragListener(this);
        warehouseGrid.setSourceId((byte) 2);
    }

    public final void onKey(int keyCode) {
        // Keys are read according to the current state; in browse state they move the cursor or
        // switch sides, in popup and menu states they confirm, cancel or are forwarded.
        switch (currentState) {
        case 1:
            switch (keyCode) {
            // Key 6 resets the page of the active grid.
            case 6:
            	if (side == 1) { 
                    bagGrid.resetPage();
                } else if (side == 0) {
                    warehouseGrid.resetPage();
                }
            	refreshTabs();
            	break;
            // In browse state this key hands the screen to the consumer, as the close button does.
            case -22:
            	consumer.accept(this);
            	break;
            case 0: //上
            case 2: //下
                 if (side == 1) {
                    bagGrid.moveCursor(keyCode);
                } else if (side == 0) {
                    warehouseGrid.moveCursor(keyCode);
                }
            	refreshTabs();
            	break;
            case 1: //左
            	if (side == 1) {
                	// Left from the bag's first column jumps to the warehouse on the same row's
                	// last cell: with 4 columns, bag cell 8 becomes warehouse cell 8 + 4 - 1 = 11.
                	if (bagGrid.getSelected() % GameConfig.gridColumns == 0) {
                		this.side = 0;
                        warehouseGrid.setVisible(true);
                        warehouseGrid.setSelected((byte)(bagGrid.getSelected() + GameConfig.gridColumns - 1));
        				this.bagGrid.setVisible(false);
                	}else {
                		bagGrid.moveCursor(keyCode);
                	}
                } else {
                	warehouseGrid.moveCursor(keyCode);
                }
            	refreshTabs();
            	break;
            case 3: //右
         
                if (side == 0) {
                	// Right from the warehouse's last column jumps back: with 4 columns, cell 11
                	// satisfies (11 + 1) % 4 == 0 and becomes bag cell 11 - 4 + 1 = 8.
                	if ((warehouseGrid.getSelected() + 1) % GameConfig.gridColumns == 0) {
                		this.side = 1;
                		bagGrid.setVisible(true);
                		bagGrid.setSelected((byte)(warehouseGrid.getSelected() - GameConfig.gridColumns + 1));
                		warehouseGrid.setVisible(false);
                	}else {
                		warehouseGrid.moveCursor(keyCode);
                	}
                	
                } else {
                	bagGrid.moveCursor(keyCode);
                }
            	refreshTabs();
            	break;
            // Confirm opens the action menu only when the active grid reports its page enabled;
            // openActionMenu repeats the same check.
            case 5:
            	 if (side == 1) {
                 	if (bagGrid.isPageEnabled()) {
                 		openActionMenu();
                 	}
                 }
            	 if (side == 0) {
                   	if (warehouseGrid.isPageEnabled()) {
                   		openActionMenu();
                   	}
                   } 
            	break;
            }
            break;

        case 5:
            switch (keyCode) {
            case -22:
            	currentState = 1;
            	break;
            case 5:
                // The popup value is cast to byte before it is checked.
                final byte amount = (byte) popup.getValue();
                // Zero is rejected with a message and the popup stays open.
                if (amount == 0) {
                	PanelRegistry.getCanvas().showMessage("数量不能为0");
                    break;
                }

                if (amount <= this.bagGrid.getSelectedItem().slot) {
                    if (side == 0) {
                        Requests.sendDiscard(context, warehouseGrid.getPageIndex(), warehouseGrid.getSelected(), warehouseGrid.getSelectedItem().owner, amount);
                    } else if (side == 1) {
                        Requests.sendStorageAction(bagGrid.getPageIndex(), bagGrid.getSelected(), bagGrid.getSelectedItem().owner, amount);
                    }
                    // The waiting indicator is shown after the request goes out, then the screen
                    // returns to returnState.
                    PanelRegistry.getCanvas().showWaiting();
                    setState(returnState);
                } else {
                    PanelRegistry.getCanvas().showMessage("数量超出上限");
                }
                break;
            default:
                popup.onKey(keyCode);
            }
            break;

        case 6:
            // When syncSelection returns true the key is turned into a confirm, so a selection
            // made by that key runs the chosen action at once.
            if (actionMenu.syncSelection(keyCode)) {
            	keyCode = 5;
            }
            switch (keyCode) {     
            case -22:
            	currentState = 1;
            	break;
            case 5: //确定
               runSelectedAction();
               break;
            }
            break;

        case 2:
            switch (keyCode) {
            case -22:
            	setState(this.returnState);
            	break;
            case 5: 
            case -21:
                // Both confirm keys are passed to the popup as action 31 instead of being handled
                // here.
                this.popup.onAction((byte) 31);
                break;
            default:
                this.popup.onKey(keyCode);
            }

            break;

        case 4:
            switch (keyCode) {
            case -22:
            case 7:
                // The length checks guard against a tab menu with fewer entries. Entry 1 being
                // checked lets back or key 7 leave the confirmation.
                if (this.tabMenu.checked.length > 1 && this.tabMenu.checked[1]) {
                    setState(returnState);
                }
                break;
            case 5:
            case 6:
                // With entry 0 checked, confirm sends the request for the selected item's full
                // slot value from the active side, then returns to browse.
                if (this.tabMenu.checked.length > 0 && this.tabMenu.checked[0]){
                    if (side == 0) {
                        Requests.sendDiscard(context, warehouseGrid.getPageIndex(), warehouseGrid.getSelected(), warehouseGrid.getSelectedItem().owner, warehouseGrid.getSelectedItem().slot);
                    } else if (side == 1) {
                        Requests.sendStorageAction(bagGrid.getPageIndex(), bagGrid.getSelected(), bagGrid.getSelectedItem().owner, bagGrid.getSelectedItem().slot);
                    }
                    setState(1);
                }
                break;
            }
            break;
        }
    }

    private void refreshTabs() {
        // tabMenu is created once and its items are reset to the two fixed captions on every call;
        // since state 4 reads tabMenu.checked, this must run before that state is reached, as
        // reload does for state 4.
        if (tabMenu == null) {
            tabMenu = new ChoiceList();
        }
        String[] tabLabels = { "切换仓库", "整理仓库" };
        tabMenu.items = tabLabels;
        com.evrabex.king.Control.ActionController.getMapScene();
    }

    private void confirmQuantity() {
        // Called when the item quantity prompt confirms (onAction b 5, n 1); zero or a negative
        // value only closes the prompt.
        final byte amount = (byte) popup.getValue();
        if (amount <= 0) {
            setState(returnState);
            return;
        }
        // The bag side deposits and the warehouse side withdraws, each addressed by page index,
        // cell index and item owner.
        if (side == 1) {
            Requests.sendDeposit(context, bagGrid.getPageIndex(), bagGrid.getSelected(), bagGrid.getSelectedItem().owner, amount);
            setState(returnState);
            PanelRegistry.getCanvas().showWaiting();
        } else if (side == 0) {
            Requests.sendWithdraw(context, warehouseGrid.getPageIndex(), warehouseGrid.getSelected(), warehouseGrid.getSelectedItem().owner, amount);
            setState(returnState);
            PanelRegistry.getCanvas().showWaiting();
        }
    }

    private void withdrawOrAsk() {
        // A slot value above 1 opens the quantity prompt through state 2; a value of 1 or less
        // withdraws one item straight away. Either way currentState ends at 1.
        if (warehouseGrid.getSelectedItem().slot > 1) {
        	setState(2);
            currentState = 1;
        } else {
            Requests.sendWithdraw(context, warehouseGrid.getPageIndex(), warehouseGrid.getSelected(), warehouseGrid.getSelectedItem().owner, (byte) 1);
            PanelRegistry.getCanvas().showWaiting();
            currentState = 1;
        }
    }

    private void runSelectedAction() {
        // Actions are chosen by caption, not by index, because the menu leaves out compare for
        // some items and indices shift: warehouse options without compare are withdraw, details,
        // discard, so index 1 is details there.
        if (actionMenu.items[actionMenu.selectedIndex].equals(labels[0])) {
            withdrawOrAsk();
        } else if (actionMenu.items[actionMenu.selectedIndex].equals(labels[1])) {
            depositOrAsk();
        } else if (actionMenu.items[actionMenu.selectedIndex].equals(labels[2])) {
            if (side == 1) {
                Requests.sendCompare(selectedItem.owner);
            } else if (side == 0) {
                Requests.sendCompareWarehouse(context, selectedItem.owner);
            }
            PanelRegistry.getCanvas().showWaiting();
        } else if (actionMenu.items[actionMenu.selectedIndex].equals(labels[3])) {
            if (side == 1) {
                Requests.sendDetail(selectedItem.owner);
                PanelRegistry.getCanvas().showWaiting();
            } else if (side == 0) {
                Requests.sendDetailWarehouse(context, selectedItem.owner);
                PanelRegistry.getCanvas().showWaiting();
            }
        } else if (actionMenu.items[actionMenu.selectedIndex].equals(labels[4])) {
            // The discard caption opens the discard dialog through openDetailView.
            openDetailView();
        } else if (actionMenu.items[actionMenu.selectedIndex].equals(labels[5])) {
            currentState = 1;
        }
    }

    /**
     * Open action menu 打开行动菜单
     */
    private void openActionMenu() {
        // A fresh menu is built on every open; mode 10 is the value onAction treats as this menu.
        actionMenu = new ChoiceList();
        actionMenu.setListener((SelectListener) this);
        actionMenu.setMode((byte) 10);
        String[] options = null;
        if (side == 0) {
            if (!warehouseGrid.isPageEnabled()) {
                return;
            }
            selectedItem = warehouseGrid.getSelectedItem();
            // isHandleOne adds the compare entry. The first entry depends on side: withdraw for
            // the warehouse, deposit for the bag.
            if (selectedItem.isHandleOne()) {
                options = new String[] { labels[0], labels[2], labels[3], labels[4]};
            }else {
                options = new String[] { labels[0], labels[3], labels[4]};
            }
            // The menu appears 20 pixels right of the grid's last hit point.
            actionMenu.setItemsAt(options, warehouseGrid.getHitX() + 20, warehouseGrid.getHitY());
        } else if (side == 1) {
            if (!bagGrid.isPageEnabled()) {
                return;
            }
            selectedItem = bagGrid.getSelectedItem();
            if (selectedItem.isHandleOne()) {
            	String[] choices = {"卖出", "比较", "详细", "取消"};
                options = new String[]{labels[1], labels[2], labels[3], labels[4]};
            } else {
            	options = new String[] { labels[1], labels[3], labels[4]};
            }
            actionMenu.setItemsAt(options, bagGrid.getHitX() + 20, bagGrid.getHitY());
        }
        // Reached only when one side built the menu; the early returns leave the state unchanged.
        currentState = 6;
    }

    private void depositOrAsk() {
        // Mirrors withdrawOrAsk for the bag: a slot value above 1 asks for a quantity, otherwise
        // one item is deposited at once.
        if (bagGrid.getSelectedItem().slot > 1) {
            setState(2);
            currentState = 1;
        }else {
        	 Requests.sendDeposit(context, bagGrid.getPageIndex(), bagGrid.getSelected(), bagGrid.getSelectedItem().owner, (byte) 1);
             currentState = 1;
             PanelRegistry.getCanvas().showWaiting();
        }
    }

    public final void onPacket(PacketReader packet) {
        // Dispatches on message type. Each case reads its fields in wire order, so the reads must
        // stay in the order shown or later fields come out wrong.
        switch (packet.getMsgType()) {
        //背包物品列表
        case 9475: {
            byte status = packet.getStatus();
            com.evrabex.king.Control.MapScene.hideMessage();
            if (status == 0) {
                // One byte is skipped before the page groups are read.
                packet.readByte();
                SlotGroup[] bagSlots = PacketDecoder.readGroups(packet);
                GameContext.getInstance().setBagSlots(bagSlots);
                // The shared bag in GameContext is always updated; the grid only when it exists,
                // since onPause may have dropped it.
                if (bagGrid != null) {
                    bagGrid.setPages(bagSlots);
                }
                refreshTabs();
            } else if (status == 1) {
                // Status 1 is a cooldown: with 30 needed and 12 passed, the message shows 30 and a
                // remaining 30 - 12 = 18 seconds.
                int neededTime = packet.readInt();
                int timePassed = packet.readInt();
                PanelRegistry.getCanvas().showMessage(new StringBuffer("间隔时间未到，请等待").append(neededTime).append("秒剩余").append(neededTime - timePassed).append("秒").toString());
            }
            break;
        }

        //背包物品变化
        case 9476: {
            // opCode 0 fills an empty slot, 1 clears an occupied slot, 2 overwrites. When the
            // local slot does not match what the op expects, a full bag sync is requested instead.
            final byte opCode = packet.readByte();
            final byte dataSize = packet.readByte();
            for (byte k = 0; k < dataSize; k++) {
                byte tabIndex = packet.readByte();
                byte slotIndex = packet.readByte();
                ItemInfo2 itemInfo = PacketDecoder.readSpriteEntry(packet);
                if (opCode == 0) {
                    if (GameContext.getInstance().getBag(tabIndex).getSlot(slotIndex) == null) {
                        GameContext.getInstance().getBag(tabIndex).setSlot(slotIndex, itemInfo);
                    } else {
                        Requests.requestBagSync();
                    }
                } else if (opCode == 1) {
                    if (GameContext.getInstance().getBag(tabIndex).getSlot(slotIndex) == null) {
                        Requests.requestBagSync();
                    } else {
                        GameContext.getInstance().getBag(tabIndex).setSlot(slotIndex, null);
                    }
                } else if (opCode == 2) {
                    GameContext.getInstance().getBag(tabIndex).setSlot(slotIndex, itemInfo);
                }
            }
            refreshTabs();
            break;
        }

        //丢弃物品
        case 9478: {
            // Same status messages as message 10503 below.
            byte status = packet.getStatus();
            com.evrabex.king.Control.MapScene.hideMessage();
            switch (status) {
            case 0:
                PanelRegistry.getCanvas().showMessage("丢弃成功");
                break;
            case 1:
                PanelRegistry.getCanvas().showMessage("物品不存在");
                break;
            case 2:
                PanelRegistry.getCanvas().showMessage("数量不足");
                break;
            }
            break;
        }

        // 打开仓库回应
        case 10497: {
            packet.readByte();
            slotGroups = PacketDecoder.readGroups(packet);
            // Pages are titled 仓库1, 仓库2 and so on from their one-based position.
            for (int i = 0; i < slotGroups.length; i++) {
                slotGroups[i].setTitle(new StringBuffer("仓库").append(i + 1).toString());
            }
            this.currentState = 1;
            // resetPanels now creates the warehouse grid because slotGroups is set, which the
            // lines below rely on.
            resetPanels();
            if (this.side == 0) {
                this.warehouseGrid.setVisible(true);
            }
            this.warehouseGrid.setPages(slotGroups);
            this.refreshTabs();
            // The trailing int is stored with setLevel; the gold withdraw popup later offers
            // warehouseGrid.getLevel() as its limit, and message 10510 overwrites it.
            this.warehouseGrid.setLevel(packet.readInt());
            com.evrabex.king.Control.MapScene.hideMessage();
            break;
        }

        //存入物品
        case 10499: {
            byte status = packet.getStatus();
            com.evrabex.king.Control.MapScene.hideMessage();
            switch (status) {
            case 0:
                PanelRegistry.getCanvas().showMessage("存放成功");
                break;
            case 1:
                PanelRegistry.getCanvas().showMessage("该NPC不存在");
                break;
            case 2:
                PanelRegistry.getCanvas().showMessage("所存放的物品不存在");
                break;
            case 3:
                PanelRegistry.getCanvas().showMessage("仓库已满，请清理后再存放");
                break;
            case 4:
                PanelRegistry.getCanvas().showMessage("背包中的物品与您所要存放的物品数量不符");
                break;
            case 5:
                PanelRegistry.getCanvas().showMessage("任务物品不能存入仓库");
                break;
            case 6:
                PanelRegistry.getCanvas().showMessage("物品不能存入仓库");
                break;
            default:
                PanelRegistry.getCanvas().showMessage(new StringBuffer("错误").append(status).toString());
            }
            break;
        }

        //取出物品
        case 10501: {
            byte status = packet.getStatus();
            com.evrabex.king.Control.MapScene.hideMessage();
            switch (status) {
            // Success shows no message; the item change itself arrives in the change messages.
            case 0:
                break;
            case 1:
                PanelRegistry.getCanvas().showMessage("该NPC不存在");
                break;
            case 2:
                PanelRegistry.getCanvas().showMessage("所取放的物品不存在");
                break;
            case 3:
                PanelRegistry.getCanvas().showMessage("背包已满，请清理后再取");
                break;
            case 4:
                PanelRegistry.getCanvas().showMessage("仓库中的物品与您所要取的物品数量不符");
                break;
            default:
                PanelRegistry.getCanvas().showMessage(new StringBuffer("其它错误").append(status).toString());
            }
            break;
        }

        //丢弃物品
        case 10503: {
            byte status = packet.getStatus();
            com.evrabex.king.Control.MapScene.hideMessage();
            switch (status) {
            case 0:
                PanelRegistry.getCanvas().showMessage("丢弃成功");
                break;
            case 1:
                PanelRegistry.getCanvas().showMessage("物品不存在");
                break;
            case 2:
                PanelRegistry.getCanvas().showMessage("数量不足");
                break;
            }
            break;
        }

        //整理
        case 10505: {
            byte status = packet.getStatus();
            switch (status) {
            case 0:
                // Same rebuild as the open reply but without a trailing int, so the stored level
                // is left unchanged.
                packet.readByte();
                slotGroups = PacketDecoder.readGroups(packet);
                for (int i = 0; i < slotGroups.length; i++) {
                    slotGroups[i].setTitle(new StringBuffer("仓库").append(i + 1).toString());
                }
                this.currentState = 1;
                resetPanels();

                if (this.side == 0) {
                    this.warehouseGrid.setVisible(true);
                }
                this.warehouseGrid.setPages(slotGroups);
                this.refreshTabs();
                com.evrabex.king.Control.MapScene.hideMessage();
                break;
            case 1:
                PanelRegistry.getCanvas().showMessage("没有这个NPC");
                break;
            case 2:
                // Cooldown works as in message 9475: the second value is subtracted from the first
                // to give the seconds left.
                int neededTime = packet.readInt();
                int timePassed = packet.readInt();
                PanelRegistry.getCanvas().showMessage(new StringBuffer("间隔时间未到，请等待").append(neededTime).append("秒剩余").append(neededTime - timePassed).append("秒").toString());
                break;
            }
            break;
        }

        //仓库物品变化
        case 10506: {
            final byte opCode = packet.readByte();
            final byte dataSize = packet.readByte();
            byte tabIndex;
            byte slotIndex;
            ItemInfo2 itemInfo;
            // Each entry names a page, a cell and an item whose slot field is used here as a
            // count.
            for (int k = 0; k < dataSize; ++k) {
                tabIndex = packet.readByte();
                slotIndex = packet.readByte();
                itemInfo = PacketDecoder.readSpriteEntry(packet);
                switch (opCode) {
                case 0:
                    if (this.warehouseGrid.getItem(tabIndex, slotIndex) == null) {
                        this.warehouseGrid.setItem(tabIndex, slotIndex, itemInfo);
                    }
                    else if (this.warehouseGrid.getItem(tabIndex, slotIndex).flag == itemInfo.flag) {
                        // Same flag stacks the counts: 3 held plus 2 arriving gives 5. A different
                        // flag in an occupied cell asks the server to refresh.
                        this.warehouseGrid.getItem(tabIndex, slotIndex).slot += itemInfo.slot;
                    }
                    else {
                        System.out.println("物品改变异常");
                        Requests.sendRefresh(this.context);
                    }
                    break;
                case 1:
                    // Removing from an empty cell or more than held asks for a refresh; with 5
                    // held, removing 2 leaves 3 and removing 5 clears the cell.
                    if (this.warehouseGrid.getItem(tabIndex, slotIndex) == null || this.warehouseGrid.getItem(tabIndex, slotIndex).slot < itemInfo.slot) {
                        System.out.println("物品改变异常");
                        Requests.sendRefresh(this.context);
                    }
                    else if (this.warehouseGrid.getItem(tabIndex, slotIndex).slot > itemInfo.slot) {
                        this.warehouseGrid.getItem(tabIndex, slotIndex).slot -= itemInfo.slot;
                    }
                    else if (this.warehouseGrid.getItem(tabIndex, slotIndex).slot == itemInfo.slot) {
                        this.warehouseGrid.setItem(tabIndex, slotIndex, null);
                    }
                    break;
                case 2:
                    this.warehouseGrid.setItem(tabIndex, slotIndex, itemInfo);
                    break;
                }
                // The trailing short is read for every entry, including rejected ones, which keeps
                // the stream aligned for the next entry.
                short changeType = packet.readShort();
                com.evrabex.king.Control.GameControl.announceItemChange(changeType, itemInfo);
            }
            this.refreshTabs();
            com.evrabex.king.Control.MapScene.hideMessage();
            break;
        }

        //开启下一个仓库页
        case 10508: {
            if (packet.getStatus() == 0) {
                // Marks only the first page not yet ready, then stops; one page per successful
                // reply.
                for (byte i = 0; i < warehouseGrid.getPages().length; i++) {
                    if (!warehouseGrid.getPages()[i].isReady()) {
                        warehouseGrid.getPages()[i].markReady(true);
                        break;
                    }
                }
            }
            com.evrabex.king.Control.MapScene.hideMessage();
            break;
        }

        //存入与取出金币
        case 10510: {
        	final byte responseCode = packet.getStatus();
            if (responseCode == 0) {
                // Direction 0 reports a deposit, any other value a withdrawal: direction 1 with
                // amount 500 shows 取500金币成功.
                final byte direction = packet.readByte();
                String optionDesc = "存";
                if (direction != 0) {
                    optionDesc = "取";
                }
                PanelRegistry.getCanvas().showMessage(new StringBuffer(String.valueOf(optionDesc)).append(packet.readInt()).append("金币成功").toString());
                // The new warehouse gold balance replaces the stored level.
                this.warehouseGrid.setLevel(packet.readInt());
            } else if (responseCode == 3) {
                PanelRegistry.getCanvas().showMessage("存取金币数量为0");
            } else if (responseCode == 4) {
                PanelRegistry.getCanvas().showMessage("存钱金额不足");
            } else if (responseCode == 5) {
                PanelRegistry.getCanvas().showMessage("取钱金额不足");
            } else {
                PanelRegistry.getCanvas().showMessage(new StringBuffer("错误").append(responseCode).toString());
            }
            break;
        }

        case 11019:
        case 11023: {
        	if (packet.getStatus() == 0) {
        		ClassInfo info = PacketDecoder.readCompactClass(packet);
                // Compact class data is handed to the tooltip rather than shown directly.
                this.tooltip.addEntry(info);
            } 
        	break;
        }

        case 11021:
        case 11025: {
        	com.evrabex.king.Control.MapScene.hideMessage();
        	if (packet.getStatus() == 0) {
        		// Full class data is kept in classInfo and shown as a dialog pushed on the map
        		// scene's queue.
        		classInfo = PacketDecoder.readClassFile(packet);
        		final ServerSelectPage draw = new ServerSelectPage(classInfo);
                com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(draw);
            }
        	break;
        }
        }  
    }
    

    public final void paint(Graphics graphics) {
    	// The layout is rendered first, then only the widget of the current state is drawn on top
    	// of it.
    	renderer.render(graphics, this, model);
    	switch (currentState) {
    	case 1:
    		this.bagGrid.paint(graphics);
            this.warehouseGrid.paint(graphics);
            SessionState.getInstance().setChannel(422);
    		break;
    	case 5:
    		popup.paint(graphics);
    		break;
    	case 2:
    		popup.paint(graphics);
    		break;
    	case 4:
    		confirmPopup.drawBox(graphics);
    		break;
    	case 6:
    		actionMenu.paint(graphics);
    		break;
    	}
    }
    
    public final void onPointer(final PointerState event) {
    	switch(currentState) {
	    	case 1:
	    		// The close button and the tooltip get the event first; if either takes it, the
	    		// grids see nothing.
	    		if (closeButton != null && closeButton.handleTouch(event) || this.tooltip.handleInput(event)) {
	    			break;
	    		}
	    		
	    		// A press goes to the first control that accepts it, in the order bag, warehouse,
	    		// bag pager, warehouse pager, sort, tidy, and that control is recorded so the rest
	    		// of the gesture goes to it.
	    		if (event.pressed){
	    			//背包
	    			if (bagGrid.handleTouch(event)) {
	    				mode = 1;
	    				touchHandler = bagGrid;
	    				bagGrid.setVisible(true);
	    				warehouseGrid.setVisible(false);
	    				warehouseGrid.setArmed(false);
	    				warehouseGrid.clearHover(false);
	    				// Pressing a grid makes it the active side and hides, disarms and
	    				// un-hovers the other grid.
	    				side = 1;
	    			}
	            	//仓库
	                else if (warehouseGrid.handleTouch(event)) {
	                	mode = 2;
	                	touchHandler = warehouseGrid;
	                	warehouseGrid.setVisible(true);
	    				bagGrid.setVisible(false);
	    				bagGrid.setArmed(false); 
	    				bagGrid.clearHover(false);
	    				side = 0;
	                }
	                //背包翻页
	                else if (bagGrid.getPager().handleTouch(event)) {
	                	// Pager presses hide and disarm both grids.
	                	mode = 3;
	                	touchHandler = bagGrid.getPager();
	                	warehouseGrid.setVisible(false);
	    				warehouseGrid.setArmed(false);
	    				bagGrid.setVisible(false);
	    				bagGrid.setArmed(false); 
	                }
	                //仓库翻页
	                else if (warehouseGrid.getPager().handleTouch(event)) {
	                	mode = 3;
	                	touchHandler = warehouseGrid.getPager();
	                	warehouseGrid.setVisible(false);
	    				warehouseGrid.setArmed(false);
	    				bagGrid.setVisible(false);
	    				bagGrid.setArmed(false); 
	                }
	               //物品整理
	                else if (sortButton.handleTouch(event)) {
	                	mode = 4;
	                	touchHandler = sortButton;
	                }
		    	    //仓库整理
	                else if (tidyButton.handleTouch(event)) {
	                	mode = 7;
	                	touchHandler = tidyButton;
	                }
		       }else if (mode != 0){
		        	//后续事件交给按下时命中的控件
	        		touchHandler.handleTouch(event);
		       }
	            
	            // A tap ends the gesture, so the next event has to be a new press.
	            if (event.tapped) {
	            	mode = 0;
	            }
	            break;
	            
	    	case 2:
	    		this.popup.onPointer(event);
	    		break;
	    	case 6:
	    		actionMenu.onPointer(event);
	    		break;   	
	    	default:
	    		break;	
	    	}
    }
    
    public final void onAction(final byte buttonId) {
        // Button ids match those given to the buttons: 4 tidies the bag, 7 refreshes the
        // warehouse, 30 closes.
        switch (buttonId) {
        case 4: //整理背包
            Requests.sendTidy();
            PanelRegistry.getCanvas().showWaiting();
       	 	break;
        case 7: //整理仓库
        	 Requests.sendRefresh(context);
        	 PanelRegistry.getCanvas().showWaiting();
       	 	break;
        case 30: //关闭
        	consumer.accept(this);
        	// finished is set after the consumer has been handed the screen.
        	finished = true;
        	break;
        }
    }

	public final void drawItem(final Graphics graphics, final short n, final short n2, final short n3, final short n4, final int[] array) {
        // Called for each layout element: array[0] picks the kind, array[1] the variant, and
        // positions are n + n3, n2 + n4. With null graphics only button creation runs, and each
        // button is built once.
        if (graphics == null) {
        	if (array[0] == 4) {
        		//整理按钮
                if (array[1] == 1){
	            	if(sortButton == null) {
	            		sortButton = new ImageButton("物品整理", n + n3, n2 + n4, (byte) 4);
	            		sortButton.setListener(this);
	                }
                }else if (array[1] == 2){
                //整理仓库
    	        	if (tidyButton == null) {
    	        		tidyButton = new ImageButton("物品整理", n + n3, n2 + n4, (byte)7);
    	        		tidyButton.setListener(this);
    	        	}
                }
	            
        	 }
            return;
        }
        // Kind 1 draws item cells: variant 0 the warehouse grid, variant 1 the bag grid, each only
        // if it exists.
        if (array[0] == 1) {                                  	//items
            if (array[1] == 0) {
                if (warehouseGrid != null) {
                	warehouseGrid.paintAt(graphics, (short)(n + n3), (short)(n2 + n4));
                }
            }
            else if (array[1] == 1) {
                if (bagGrid != null) {
                	bagGrid.paintAt(graphics, (short)(n + n3), (short)(n2 + n4));        	//draw bag items
                }
            }
        }
        else if (array[0] == 2) {
            if (array[1] == 1) {
            	UiHelper.drawIcon(graphics, n + n3, n2 + n4);
            }
        }
        else if (array[0] == 3) {								//grids and pages
            if (array[1] == 1) {
                if (bagGrid != null) {
                	bagGrid.getPager().draw(graphics, (short)(n + n3), (short)(n2 + n4), (short)0);
                }
            }
            else if (array[1] == 2 && warehouseGrid != null) {
            	warehouseGrid.getPager().draw(graphics, (short)(n + n3), (short)(n2 + n4), (short)1);
            }
        }else if (array[0] == 4){							//整理按钮
        	if (array[1] == 1){
        		sortButton.paint(graphics);
        	}else if (array[1] == 2){
        		tidyButton.paint(graphics);
        	}
        }
    }

    public final void drawTextBlock(final Graphics graphics, final String[] array, final short n, final short n2, final short n3, final short n4, final short n5, final short n6, final int n7, final int n8, final int n9, final int n10, final int[] array2) {
        // Draws only the first string, and only for the element tagged 1,1; other text entries and
        // the layout pass are skipped.
        if (graphics == null || array2[0] != 1 || array2[1] != 1) {
            return;
        }
        UiHelper.drawTextWithStyle(graphics, array[0], n + n3, n2 + n4, 4);
    }

    public final void drawItemExt(final Graphics graphics, final short n, final short n2, final short n3, final short n4, final short n5, final short n6, final int[] array) {
        // Nothing here runs without Graphics, so the close button is created on the first real
        // paint, not in the layout pass.
        if (graphics == null) {
            return;
        }
        switch (array[0]) {
        case 1:                   //Frames
            if (array[1] == 0) { 
            	UiHelper.drawFrame(graphics, n + n3, n2 + n4, n5, n6, 0);
            }else if (array[1] == 1){
            	UiHelper.drawFrame(graphics, n + n3, n2 + n4, n5, n6, 1);
            }
            break;
        case 2:
        	UiHelper.drawHorizontalTrack(graphics, n + n3, n2 + n4, n5);
            break;
        case 3:
        	// Kind 3 always uses frame style 1.
        	UiHelper.drawFrame(graphics, n + n3, n2 + n4, n5, n6, 1);
           break;
        case 30:                //关闭
     		// Built once at the layout position and reused for touch handling in onPointer.
     		if (closeButton == null) {
     			closeButton = new CloseButton(n + n3, n2 + n4, (byte)30);
     			closeButton.setListener(this);
     		}
     		closeButton.paint(graphics);
     		break;
        }
    }

    public final void onValue(final byte b, final int n) {
    	// From the bag (1) or warehouse (2), bit 0x2 requests item details for the active side's
    	// selection.
    	switch (b) {
        case 1:
        case 2:
            if ((n & 0x2) != 0) {
            	if (side == 1) {
                    Requests.sendDetail(this.bagGrid.getSelectedItem().owner);
                    PanelRegistry.getCanvas().showWaiting();
                }
                else if (side == 0) {
                    Requests.sendDetailWarehouse(context, warehouseGrid.getSelectedItem().owner);
                    PanelRegistry.getCanvas().showWaiting();
                }
            }
            break;
        }
    }

    /**
     * 处理菜单、输入框和拖放的触摸事件
     */
    public final void onAction(final PointerState event, final byte b, final int n) {
        // b 10 is the action menu: bit 0x2 runs the chosen action, anything else closes the menu.
        if (b == 10) {
            if ((n & 0x2) != 0) {
                runSelectedAction();
                return;
            }
            currentState = 1;
            return;
        }
        // Without bit 0x20 the event is a popup or grid callback; with it, a drag that has been
        // dropped.
        if ((n & 0x20) == 0) {
            // b 5 is the item quantity prompt: n 1 confirms, n 2 cancels.
            if (b == 5) {
                if (n == 1) {
                    confirmQuantity();
                }
                else if (n == 2) {
                    setState(returnState);
                }
            }
            else if (b == 6) {
                // b 6 is the gold prompt: the bag side sends direction 0 (deposit) and the
                // warehouse side direction 1 (withdraw), matching the direction byte read back in
                // message 10510.
                if (n == 1) {
                    if (side == 1) {
                        Requests.sendMoney(context, (byte)0, popup.getValue());
                        setState(returnState);
                    }
                    else if (side == 0) {
                        Requests.sendMoney(context, (byte)1, popup.getValue());
                        setState(returnState);
                    }
                }
                else if (n == 2) {
                    setState(returnState);
                }
            }
            else if (b == 3) {
            }
            else if ((n & 0x4) != 0) {
                // Bit 0x4 from a grid: bit 0x80 opens the gold prompt, otherwise a selected item
                // opens the action menu.
                if (b == 1) {
                    if ((n & 0x80) != 0) {
                        returnState = 1;
                        // The deposit prompt's limit is the player's gold from GameContext.
                        popup = new PopupPanel("输入存入金币数量", 30, GameContext.getInstance().getGold());
                        popup.setListener(this);
                        popup.setMode((byte) 6);
                        currentState = 2;
                    }
                    else if (this.bagGrid.getSelectedItem() != null) {
                        openActionMenu();
                    }
                }
                else if (b == 2) {
                    if ((n & 0x80) != 0) {
                        returnState = 1;
                        // The withdraw prompt's limit is the warehouse balance stored with
                        // setLevel.
                        popup = new PopupPanel("输入取出金币数量", 30, warehouseGrid.getLevel());
                        popup.setListener(this);
                        popup.setMode((byte) 6);
                        currentState = 2;
                    }
                    else if (this.warehouseGrid.getSelectedItem() != null) {
                        openActionMenu();
                    }
                }
            }
        }
        else {
            // The drop position is the pointer's current coordinates.
            final short x = event.currentPos[0];
            final short y = event.currentPos[1];
            // A bag item dropped on the warehouse grid deposits and a warehouse item dropped on
            // the bag grid withdraws, each only when bit 0x2 is set.
            if (b == 1 && this.warehouseGrid.hitTest(x, y)) {
                if ((n & 0x2) != 0) {
                    depositOrAsk();
                }
            }
            else if (b == 2 && this.bagGrid.hitTest(x, y)) {
                if ((n & 0x2) != 0) {
                    withdrawOrAsk();
                }
            }
        }
    }
    
    public final void onPause() {
        // References are dropped; resetPanels and reload rebuild the grids when null, and
        // slotGroups is kept so the warehouse grid can come back without a new open reply.
        this.tabMenu = null;
        this.classInfo = null;
        this.warehouseGrid = null;
        this.bagGrid = null;
        this.popup = null;
        this.confirmPopup = null;
    }

    public final void onItemSelected(final ItemInfo2 itemInfo2, final int qty) {
    	// qty is cast to byte. The warehouse side sends sendDiscard and the bag side
    	// sendStorageAction, both for the grid's current page and cell with the given item's
    	// owner.
    	if (side == 0) {
            Requests.sendDiscard(this.context, this.warehouseGrid.getPageIndex(), this.warehouseGrid.getSelected(), itemInfo2.owner, (byte) qty);
	    }
	    else if (side == 1) {
	        Requests.sendStorageAction(this.bagGrid.getPageIndex(), this.bagGrid.getSelected(), itemInfo2.owner, (byte) qty);
	    }
       
    }
}
