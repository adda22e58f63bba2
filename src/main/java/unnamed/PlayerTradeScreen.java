/*
 * Runs the player-to-player trade screen. The screen shows the player's bag (mode 3), the player's
 * own offered slots (mode 1), the partner's offered slots (mode 0) and gold and crystal fields
 * (mode 2) through one InventoryPanel, and puts a state machine on top of it: the bag view, money
 * and quantity input dialogs, an item action menu and a detail panel. Keys, touches and listener
 * callbacks turn into requests sent through Navigator, and most requests show a waiting indicator.
 * onPacket reads the replies and updates the panel, restarts the confirm countdown or sets
 * finished.
 */
package unnamed;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.MapScene;
import javax.microedition.lcdui.Graphics;

public final class PlayerTradeScreen extends MenuScreen implements SelectListener, ItemSelectListener, ChangeListener, DialogCallback {
    /**
     * Values stored in currentState. 0 is the plain trade view, 3 the money input dialog, 5 the
     * item quantity dialog, 6 (and the bare 7 used in reload, onKey and paint) the detail panel,
     * and 9 the item action menu. paint, onKey and onPointer switch on these same numbers.
     */
    private static final byte S_TRADE_BAG = 0;
    private static final byte S_TRADE_INPUT_DIALOG = 3;
    private static final byte S_TRADE_ITEM_DETAIL = 6;
    private static final byte S_TRADE_ITEM_INPUT_DIALOG = 5;
    private static final byte S_TRADE_ITEM_MENU = 9;

    /**
     * Count sent with the last listing request: 1 for a single item, otherwise the value typed
     * into the quantity dialog.
     */
    private short quantity;

    /**
     * One dialog object serves both the money and the quantity input. Its value is read again when
     * the money-offer reply arrives, so that reply depends on this dialog still holding the amount
     * that was sent.
     */
    private PopupPanel dialog;
    /**
     * Item data from the last detail reply. It is kept so that reload can build the tooltip panel
     * for the detail states.
     */
    private ClassInfo tradeData;

    private RichTextView panel;

    /**
     * The shared trade panel. tick, paint and most handlers dereference it with no null check, so
     * it must exist before the first tick, which the constructor ensures.
     */
    private InventoryPanel tradeSession;
    private ChoiceList bagMenu;

    /**
     * Tick at which the last partner-content update arrived. The confirm countdown in tick and
     * paint runs 50 ticks from this value.
     */
    private int lastTradeTime;
    /**
     * Partner's player id. It stays 0 until a packet carries it, so the InventoryPanel built
     * during construction gets 0.
     */
    private int partnerId;

    /**
     * Tick of the last heartbeat. tick sends a new heartbeat once 50 or more ticks have passed.
     */
    private int lastRefreshTime;

    private ChoiceList actionMenu;

    /**
     * Action labels. onMenuSelected finds the chosen action by comparing strings, so the arrays
     * built in showActionMenu must take their entries from this array.
     */
    private final String[] menuLabels = {
    	"上架", "详情", "下架", "比较", "丢弃", "取消"};

    public PlayerTradeScreen () {
        // The state must be 0 before reload runs, because only that branch creates tradeSession.
        // Every later tick and paint needs it.
        this.currentState = S_TRADE_BAG;
        this.lastRefreshTime = TextUtil.ticks;
        reload();
        Navigator.requestTradeInfo();
    }

    /**
     * 显示物品操作菜单
     */
    private void showActionMenu () {
        // A new list is built on each call. If no item sits under the cursor, choices stays null,
        // nothing is shown and currentState is left unchanged.
        actionMenu = new ChoiceList();
        actionMenu.setListener(this);
        String[] choices = null;

        // Mode 3 is the player's own bag, read through tradeSession.menu. For example, an item
        // that is not type five and passes isHandleOne gets list, detail, compare and discard. A
        // type-five item can never be listed, so it only gets detail, optional compare and
        // discard.
        if (tradeSession.getMode() == 3) {
            ItemInfo2 selected;

            if ((selected = tradeSession.menu.getSelectedItem()) != null) {
                this.currentState = S_TRADE_ITEM_MENU;

                if (selected.isNotTypeFive()) {
                    if (selected.isHandleOne()) {
                        // 可以比较
                        choices = new String[]{menuLabels[0], menuLabels[1], menuLabels[3], menuLabels[4]};
                    } else {
                        // 不可比较
                        choices = new String[]{menuLabels[0], menuLabels[1], menuLabels[4]};
                    }
                } else {
                    if (selected.isHandleOne()) {
                        // 可以比较
                        choices = new String[]{menuLabels[1], menuLabels[3], menuLabels[4]};
                    } else {
                        // 不可比较
                        choices = new String[]{menuLabels[1], menuLabels[4]};
                    }
                }
            }
        } else {
            ItemInfo2 item;

            // Mode 1 shows the player's own offered slots. Those items can be viewed, withdrawn
            // with the unlist action, and compared when isHandleOne holds.
            if (tradeSession.getMode() == 1) {
                if ((item = tradeSession.getInventory().getSlot(tradeSession.getSelectedIndex())) != null) {
                    this.currentState = S_TRADE_ITEM_MENU;

                    if (item.isHandleOne()) {
                        choices = new String[]{menuLabels[1], menuLabels[2], menuLabels[3]};
                    } else {
                        choices = new String[]{menuLabels[1], menuLabels[2]};
                    }
                }
            } else {
                // Mode 0 shows the partner's offered items, which can only be viewed or compared.
                // Mode 2 (money) never reaches here, because onKey opens the money dialog for it
                // instead.
                if (tradeSession.getMode() == 0) {
                    if ((item = tradeSession.getBackpack().getSlot(tradeSession.getSelectedIndex())) != null) {
                        this.currentState = S_TRADE_ITEM_MENU;

                        if (item.isHandleOne()) {
                            choices = new String[]{menuLabels[1], menuLabels[3]};
                        } else {
                            choices = new String[]{menuLabels[1]};
                        }
                    }
                }
            }
        }

        // The list opens 22 pixels to the right of the panel cursor, at the cursor's height.
        if (choices != null) {
            this.currentState = S_TRADE_ITEM_MENU;
            actionMenu.setItemsAt(choices, tradeSession.cursorX + 22, tradeSession.cursorY);
        }
    }


    /**
     * 显示菜单
     */
    private void showBagMenu () {
        // The list is created once and reused. Each call replaces its items with the same four
        // fixed labels.
        if (bagMenu == null) {
            bagMenu = new ChoiceList();
        }

        String[] v = new String[]{"切换背包", "整理背包", "交易", "取消"};
        bagMenu.items = v;

        if (bagMenu.items != null) {
            ActionController.getMapScene();
        }
    }

    /**
     * Builds whatever the current state needs. commitState calls it after each state change, and
     * the constructor calls it once for state 0.
     */
    public final void reload () {
        switch (this.currentState) {
            case S_TRADE_BAG :
                // The panel is created lazily, only the first time state 0 is built. Later returns
                // to state 0 keep the same panel and its contents.
                if (tradeSession == null) {
                    tradeSession = new InventoryPanel(partnerId);
                    tradeSession.setListener(this);
                }
                showBagMenu();
                return;

            // In money mode the selected row picks the field: row 0 opens the gold dialog with the
            // current gold as default, row 1 the crystal dialog with the current crystals. Both
            // allow up to 9 characters.
            case S_TRADE_INPUT_DIALOG :
                if (tradeSession.getMode() == 2 && tradeSession.getSelectedIndex() == 0) {
                    showInputDialog("请输入金币数量", 9, GameContext.getInstance().getGold(), 1);
                }

                if (tradeSession.getMode() == 2 && tradeSession.getSelectedIndex() == 1) {
                    showInputDialog("请输入水晶币数量", 9, GameContext.getInstance().getCrystals(), 2);
                    return;
                }
                break;

            // The quantity dialog allows 2 characters. Its default is the selected bag item's slot
            // value, which confirmQuantity also uses as the upper limit.
            case S_TRADE_ITEM_INPUT_DIALOG :
                showInputDialog("请输入数量", 2, tradeSession.menu.getSelectedItem().slot, 3);
                break;

            // Both detail states build the tooltip from the stored tradeData. If no detail has
            // arrived yet, nothing is built.
            case S_TRADE_ITEM_DETAIL :
            case 7 :
                if (tradeData != null) {
                    panel = UiHelper.buildEquipTooltip(tradeData, true);
                    showBagMenu();
                    return;
                }
                break;

            default :
                break;
        }
    }

    /**
     * 显示输入对话框
     */
    private void showInputDialog (String title, int maxLen, int defaultValue, int type) {
    	// The type value is stored as the dialog mode: 1 for gold, 2 for crystals and 3 for item
    	// quantity.
    	dialog = new PopupPanel(title, maxLen, defaultValue);
        dialog.setListener(this);
        dialog.setMode((byte) type);
    }

    public final void commitState () {
        // 保存当前状态
        this.previousState = this.currentState;
        // The pending stateValue becomes current and the old state is kept in previousState.
        // onPacket returns to previousState when it gets a status-50 reply.
        this.currentState = this.stateValue;
        this.dirty = false;
        reload();
    }

    public final void tick () {
        super.tick();

        // Confirming is switched on by the partner-content update. Fifty ticks after that update
        // with no further change, the confirm is sent once and the flag is cleared so it does not
        // repeat.
        if (tradeSession.isConfirming() && TextUtil.ticks - lastTradeTime > 50) {
            // 倒计时结束，提交确认
            Navigator.sendTradeConfirm((byte) 0);
            tradeSession.setConfirming(false);
        }

        // The heartbeat has its own timer. It runs whether or not a trade confirm is pending.
        if (TextUtil.ticks - lastRefreshTime >= 50) {
            lastRefreshTime = TextUtil.ticks;
            Navigator.sendHeartbeat();
        }
    }

    public final void onKey (int code) {
        switch (this.currentState) {
            // Plain trade view. Codes 0 to 3 move the panel cursor and then refresh the bag menu.
            // Codes -22 and 9 both leave the trade.
            case S_TRADE_BAG :
                switch (code) {
                    case -22 :
                        exitTrade();
                        break;

                    case 1 :
                    case 0 :
                    case 3 :
                    case 2 :
                        tradeSession.handleKey(code);
                        showBagMenu();
                        break;

                    // On money rows, code 5 asks for the money dialog (state 3). Everywhere else
                    // it opens the item action menu for the item under the cursor.
                    case 5 :
                        if (tradeSession.getMode() == 2) {
                            setState(3);
                        } else {
                            showActionMenu();
                        }
                        break;

                    // The lock request is sent only while the panel is not yet activatable. A
                    // successful lock reply sets it activatable, so pressing again does nothing
                    // until a change clears the flag.
                    case 8 :
                        if (!tradeSession.isActivatable()) {
                            Navigator.sendTradeLock();
                            PanelRegistry.getCanvas().showWaiting();
                        }
                        break;

                    case 6 :
                        tradeSession.menu.activateCurrentItem();
                        break;

                    case 9 :
                        exitTrade();
                        break;

                    case 7 :
                        Navigator.sendSortBag();
                        PanelRegistry.getCanvas().showWaiting();
                        break;

                    default :
                        break;
                }
                return;

            // Money dialog. Code -22 goes back to state 0, code 5 sends the offer, and every other
            // code is typed into the dialog.
            case S_TRADE_INPUT_DIALOG :
                switch (code) {
                    case -22 :
                        this.setState(0);
                        break;

                    default :
                        dialog.onKey(code);
                        break;

                    case 5 :
                        confirmInput();
                        break;
                }
                return;

            // Quantity dialog. It handles keys the same way as the money dialog, but code 5 checks
            // the entered count and sends the listing.
            case S_TRADE_ITEM_INPUT_DIALOG :
                switch (code) {
                    case -22 :
                        this.setState(0);
                        break;

                    default :
                        dialog.onKey(code);
                        break;

                    case 5 :
                        confirmQuantity();
                        break;
                }
                return;

            // Action menu. Any key is first passed to the list for syncing.
            case S_TRADE_ITEM_MENU :
                int key = code;

                // 菜单已选中时按确认处理
                if (actionMenu.syncSelection(key)) {
                    // When syncSelection reports a pick, the key is treated as 5, so the picked
                    // entry runs through onMenuSelected like a confirm.
                    key = 5;
                }

                switch (key) {
                    case -22 :
                        this.currentState = S_TRADE_BAG;
                        break;

                    case 5 :
                        onMenuSelected();
                        break;

                    default :
                        break;
                }
                return;

            // Detail panel. Codes -22, 5 and 7 close it; codes 0 to 3 scroll it.
            case S_TRADE_ITEM_DETAIL :
            case 7 :
                switch (code) {
                    case -22 :
                    case 5 :
                    case 7 :
                        this.setState(0);
                        break;

                    case 0 :
                    case 1 :
                    case 2 :
                    case 3 :
                        panel.navigate(code);
                        break;

                    default :
                        break;
                }
                break;

            default :
                break;
            }
    }

    /**
     * Sends the typed amount as a gold offer (kind 0) or a crystal offer (kind 1), chosen by the
     * row selected in money mode. The waiting indicator is shown even when neither row matched.
     */
    private void confirmInput () {
        if (tradeSession.getMode() == 2 && tradeSession.getSelectedIndex() == 0) {
            Navigator.sendMoneyOffer((byte) 0, dialog.getValue());
        }

        if (tradeSession.getMode() == 2 && tradeSession.getSelectedIndex() == 1) {
            Navigator.sendMoneyOffer((byte) 1, dialog.getValue());
        }
        PanelRegistry.getCanvas().showWaiting();
    }

    /**
     * The typed value is cut to a short before it is checked.
     */
    private void confirmQuantity () {
        quantity = (short) dialog.getValue();

        // A zero or too-large count shows a message and returns without changing state, so the
        // dialog stays open. For example, with a slot value of 5, typing 7 is rejected and typing
        // 5 is accepted.
        if (quantity == 0) {
            PanelRegistry.getCanvas().showMessage("数量不能为0");
            return;
        }

        if (quantity > tradeSession.menu.getSelectedItem().slot) {
            PanelRegistry.getCanvas().showMessage("数量超出上限");
            return;
        }

        int index;

        // findFreeInventorySlot returns -1 when there is no free offer slot. The request sends the
        // item's owner, the count, the bag page and position, and the target slot index.
        if ((index = tradeSession.findFreeInventorySlot()) != -1) {
            Navigator.sendListItem(tradeSession.menu.getSelectedItem().owner, quantity,
                tradeSession.menu.getPageIndex(), tradeSession.menu.getSelected(), (byte) index);
            PanelRegistry.getCanvas().showWaiting();
        }

        // Back to state 0 in every case that gets this far, even when no free slot was found and
        // nothing was sent.
        setState(0);
    }

    private void onMenuSelected () {
    	// The selected label is compared by content against menuLabels, so the order of entries in
    	// the list does not matter.
    	String v = actionMenu.items[actionMenu.selectedIndex];

        if (v.equals(menuLabels[0])) {
            // 上架
            listItem();
            return;
        }

        if (v.equals(menuLabels[1])) {
            // 详情
            showItemDetail();
            return;
        }

        if (v.equals(menuLabels[2])) {
            // 下架
            unlistItem();
            return;
        }

        if (v.equals(menuLabels[3])) {
            // 比较
            compareItem();
            return;
        }

        // An item whose enabled flag is false is treated as already listed and cannot be
        // discarded.
        if (v.equals(menuLabels[4])) {
            if (!tradeSession.menu.getSelectedItem().enabled) {
                PanelRegistry.getCanvas().showMessage("该物品已上架，不能丢弃");
                return;
            }

            // A discard confirmation panel goes on the map scene's dialog queue with this screen
            // as callback. onResult then sends the discard for the same selected bag item.
            ItemInfo2 div = tradeSession.menu.getSelectedItem();
            ActionController.getMapScene().dialogQueue.push(new DiscardItemPanel(div, this));
            this.currentState = S_TRADE_BAG;
            return;
        }

        if (v.equals(menuLabels[5])) {
            // 取消
            this.currentState = S_TRADE_BAG;
        }
    }

    /**
     * Lists the selected bag item. Already-listed items and items that pass isTypeOne are refused
     * with a message.
     */
    private void listItem () {

        if (tradeSession.menu.getSelectedItem() != null) {
            if (!tradeSession.menu.getSelectedItem().enabled) {
                PanelRegistry.getCanvas().showMessage("物品已上架");
                return;
            }

            if (tradeSession.menu.getSelectedItem().isTypeOne()) {
                PanelRegistry.getCanvas().showMessage("物品已绑定");
                return;
            }

            // An item whose slot value is more than 1 needs a count, so the quantity dialog is
            // requested and the view falls back to state 0 until the pending state is applied.
            if (tradeSession.menu.getSelectedItem().slot > 1) {
                this.setState(5);
                this.currentState = S_TRADE_BAG;
                return;
            }

            int domain;

            // A single item is listed at once with quantity 1. If no offer slot is free, nothing
            // is sent and the state stays as it is.
            if ((domain = tradeSession.findFreeInventorySlot()) != -1) {
                quantity = 1;
                Navigator.sendListItem(tradeSession.menu.getSelectedItem().owner, quantity,
                    tradeSession.menu.getPageIndex(), tradeSession.menu.getSelected(), (byte) domain);
                this.currentState = S_TRADE_BAG;
                PanelRegistry.getCanvas().showWaiting();
            }
        }
    }

    private void showItemDetail () {
        // The state drops back to 0 first. The detail reply later pushes its own page rather than
        // using this screen's detail states.
        this.currentState = S_TRADE_BAG;

        // The request depends on the mode: the partner's items go through the partner-specific
        // request with partnerId, while the player's own offered items and bag items use the plain
        // request.
        if (tradeSession.getMode() == 0) {
            if (tradeSession.getBackpack().getSlot(tradeSession.getSelectedIndex()) != null) {
                Navigator.requestPartnerItemDetail(partnerId,
                    tradeSession.getBackpack().getSlot(tradeSession.getSelectedIndex()).owner);
                PanelRegistry.getCanvas().showWaiting();
            }
        } else if (tradeSession.getMode() == 1) {
            if (tradeSession.getInventory().getSlot(tradeSession.getSelectedIndex()) != null) {
                Navigator.requestItemDetail(tradeSession.getInventory().getSlot(tradeSession.getSelectedIndex()).owner);
                PanelRegistry.getCanvas().showWaiting();
            }
        } else if (tradeSession.getMode() == 3 && tradeSession.menu.getSelectedItem() != null) {
            Navigator.requestItemDetail(tradeSession.menu.getSelectedItem().owner);
            PanelRegistry.getCanvas().showWaiting();
        }
    }

    /**
     * Withdraws the item in the selected own-offer slot, sending its owner and the slot index as a
     * byte. It is reached only from mode 1 menus or index 2 of onIndexChanged.
     */
    private void unlistItem () {
        Navigator.sendUnlistItem(tradeSession.getInventory().getSlot(tradeSession.getSelectedIndex()).owner,
            (byte) tradeSession.getSelectedIndex());
    PanelRegistry.getCanvas().showWaiting();
    }

    /**
     * Requests a comparison, chosen by mode the same way as showItemDetail. Each branch shows the
     * waiting indicator only when an item was found.
     */
    private void compareItem () {
        if (tradeSession.getMode() == 0) {
            ItemInfo2 item;

            if ((item = tradeSession.getBackpack().getSlot(tradeSession.getSelectedIndex())) != null) {
                Navigator.requestPartnerCompare(partnerId, item.owner);
                PanelRegistry.getCanvas().showWaiting();
                return;
            }
        } else if (tradeSession.getMode() == 1) {
            ItemInfo2 item;

            if ((item = tradeSession.getInventory().getSlot(tradeSession.getSelectedIndex())) != null) {
                Navigator.requestCompare(item.owner);
                PanelRegistry.getCanvas().showWaiting();
                return;
            }
        } else if (tradeSession.getMode() == 3) {
            ItemInfo2 item;

            if ((item = tradeSession.menu.getSelectedItem()) != null) {
                Navigator.requestCompare(item.owner);
                PanelRegistry.getCanvas().showWaiting();
            }
        }
    }

    public final void onPacket (PacketReader packet) {
        // Status 50 is handled before the message type, for every reply. It shows a format-error
        // message and restores the state that was current before the last commitState.
        if (packet.getStatus() == 50) {
            // 协议错误
            PanelRegistry.getCanvas().showMessage("格式异常");
            setState(previousState);
            return;
        }

        switch (packet.getMsgType()) {
            // Bag refresh reply. Status 0 skips one byte, then stores the decoded slot groups in
            // both GameContext and the bag menu pages.
            case 9475 : {
                MapScene.hideMessage();
                byte status = packet.getStatus();

                if (status == 0) {
                    packet.readByte();
                    SlotGroup[] groups1 = PacketDecoder.readGroups(packet);
                    GameContext.getInstance().setBagSlots(groups1);
                    tradeSession.menu.setPages(groups1);
                    return;
                }

                if (status == 1) {
                    // Status 1 carries a total and an elapsed value. The message shows the total
                    // and the difference; for example, a total of 30 with 12 elapsed shows 30 and
                    // 18 remaining.
                    int total = packet.readInt();
                    int elapsed = packet.readInt();
                    PanelRegistry.getCanvas().showMessage(new StringBuffer("间隔时间未到，请等待")
                        .append(total).append("秒剩余").append(total - elapsed).append("秒").toString());
                    return;
                }
                break;
            }

            // Discard reply. Statuses 0 to 2 each show their message, and the bag menu is
            // refreshed whatever the status.
            case 9478 : { // 丢弃
                byte status = packet.getStatus();
                MapScene.hideMessage();

                if (status == 0) {
                    PanelRegistry.getCanvas().showMessage("丢弃成功");
                } else if (status == 1) {
                    PanelRegistry.getCanvas().showMessage("物品不存在");
                } else if (status == 2) {
                    PanelRegistry.getCanvas().showMessage("数量不足");
                }

                showBagMenu();
                break;
            }

            // Both message types add a compact class entry to the painter's list.
            case 11019 :
            case 11049 :
                if (packet.getStatus() == 0) {
                    ClassInfo paramClass = PacketDecoder.readCompactClass(packet);
                    tradeSession.painter.addEntry(paramClass);
                    return;
                }
                break;

            // Detail reply. The decoded data is kept in tradeData and shown through a
            // ServerSelectPage pushed on the map scene's dialog queue.
            case 11021 :
            case 11051 :
                MapScene.hideMessage();
                if (packet.getStatus() == 0) {
                    tradeData = PacketDecoder.readClassFile(packet);

                    ServerSelectPage p = new ServerSelectPage(tradeData);
                    ActionController.getMapScene().dialogQueue.push(p);
                    MapScene.hideMessage();
                    return;
                }
                break;

            // Listing reply. Success clears the lock flags, any other status shows its message,
            // and every status returns to state 0.
            case 14595 : {
                MapScene.hideMessage();
                byte status = packet.getStatus();

                if (status == 0) {
                    // Any change to the offer clears activatable and selectable, so a lock made
                    // before the change no longer holds and has to be requested again.
                    tradeSession.setActivatable(false);
                    tradeSession.setSelectable(false);
                } else if (status == 1) {
                    PanelRegistry.getCanvas().showMessage("不在交易模式");
                } else if (status == 2) {
                    PanelRegistry.getCanvas().showMessage("该物品不能上架");
                } else if (status == 3) {
                    PanelRegistry.getCanvas().showMessage("内部错误");
                } else if (status == 4) {
                    PanelRegistry.getCanvas().showMessage("对方无响应");
                } else if (status == 30) {
                    PanelRegistry.getCanvas().showMessage("货架已满");
                } else if (status == 20) {
                    PanelRegistry.getCanvas().showMessage("不能重复上架");
                } else if (status == 8) {
                    PanelRegistry.getCanvas().showMessage("包裹中取出该物品失败");
                } else if (status == 9) {
                    PanelRegistry.getCanvas().showMessage("该物品不能上架");
                } else if (status == 10) {
                    PanelRegistry.getCanvas().showMessage("损毁物品不能上架");
                } else if (status == 11) {
                    PanelRegistry.getCanvas().showMessage("已经有相同物品上架");
                } else if (status == 12) {
                    PanelRegistry.getCanvas().showMessage("不能上架数量为零的物品");
                } else if (status == 13) {
                    PanelRegistry.getCanvas().showMessage("物品不可交易");
                } else if (status == 14) {
                    PanelRegistry.getCanvas().showMessage("物品已经绑定");
                } else {
                    PanelRegistry.getCanvas().showMessage(new StringBuffer("操作异常").append(status).toString());
                }
                setState(S_TRADE_BAG);
                return;
            }

            case 14597 : // 取消上架
                if (packet.getStatus() == 0) {
                    tradeSession.setActivatable(false);
                    tradeSession.setSelectable(false);
                    // A successful withdraw names the slot by zone, column and row. Those three
                    // bytes are read in that order and cleared on the panel.
                    byte zone = packet.readByte();
                    byte col = packet.readByte();
                    byte row = packet.readByte();
                    tradeSession.clearSlot(zone, col, row);
                    MapScene.hideMessage();
                } else if (packet.getStatus() == 1) {
                    PanelRegistry.getCanvas().showMessage("不在交易模式");
                } else if (packet.getStatus() == 2) {
                    PanelRegistry.getCanvas().showMessage("该物品未上架");
                } else if (packet.getStatus() == 3) {
                    PanelRegistry.getCanvas().showMessage("内部错误");
                } else if (packet.getStatus() == 4) {
                    PanelRegistry.getCanvas().showMessage("对方无响应");
                } else {
                    PanelRegistry.getCanvas().showMessage("操作异常");
                }
                setState(S_TRADE_BAG);
                return;

            // Money-offer reply. Because the reply carries no amount, the value still held in
            // dialog is written into the shared counter for gold (0) or crystals (1).
            case 14599 :
                MapScene.hideMessage();

                if (packet.getStatus() == 0) {
                    tradeSession.setActivatable(false);
                    tradeSession.setSelectable(false);

                    if (tradeSession.getMode() == 2 && tradeSession.getSelectedIndex() == 0) {
                        tradeSession.setCounter((byte) 0, dialog.getValue());
                    }

                    if (tradeSession.getMode() == 2 && tradeSession.getSelectedIndex() == 1) {
                        tradeSession.setCounter((byte) 1, dialog.getValue());
                    }
                    setState(S_TRADE_BAG);
                    return;
                }
                break;

            // The first int in the offer content names whose side is sent. The player's own id
            // fills the own-offer inventory; any other id is taken as the partner's.
            case 14600 : { // 更新交易数据
                int playerId = packet.readInt();

                // The own slots are cleared before the reply is read, so slots missing from the
                // reply end up empty.
                if (GameContext.getInstance().getId() == playerId) {
                    // 自己
                    for (byte k = 0; k < tradeSession.getInventory().getCapacity(); k++) {
                        tradeSession.getInventory().setSlot(k, null);
                    }
                    UiHelper.markAllItemsRead();

                    byte cap = packet.readByte();

                    // Each own entry carries a type byte, a domain and a target slot before the
                    // item. setItemAt places the item using all three values.
                    for (byte k = 0; k < cap; k++) {
                        byte t         = packet.readByte();
                        byte domain    = packet.readByte();
                        byte destSlot  = packet.readByte();
                        ItemInfo2 wrapper = PacketDecoder.readSpriteEntry(packet);
                        tradeSession.setItemAt(wrapper, domain, destSlot, t);
                        showBagMenu();
                    }
                    tradeSession.selectFirstEmpty();
                    return;
                }

                // 对方
                tradeSession.setActivatable(false);
                tradeSession.setSelectable(false);

                // The partner's slots are cleared and refilled. The partner entry uses only its
                // first byte as the slot index and skips the next two bytes.
                for (byte k = 0; k < tradeSession.getBackpack().getCapacity(); k++) {
                    tradeSession.getBackpack().setSlot(k, null);
                }
                // 对方id
                this.partnerId = playerId;
                // Both partnerId and the panel's index take the sender's id, keeping later partner
                // requests aimed at this player.
                tradeSession.index = playerId;
                byte cap = packet.readByte();

                for (byte k = 0; k < cap; k++) {
                    byte t = packet.readByte();
                    packet.readByte();
                    packet.readByte();
                    ItemInfo2 ivon = PacketDecoder.readSpriteEntry(packet);
                    tradeSession.getBackpack().setSlot(t, ivon);
                }
                return;
            }

            // Partner money change. The kind byte picks the field and the int becomes its shown
            // value. The lock flags are cleared as with any other change.
            case 14601 : {
                tradeSession.setActivatable(false);
                tradeSession.setSelectable(false);
                tradeSession.index = partnerId = packet.readInt();
                byte kind = packet.readByte();
                int amount = packet.readInt();
                tradeSession.setSlotValue(kind, amount);
                return;
            }

            // Lock reply. Only status 0 sets activatable; the other statuses show a message and
            // leave the flags as they were.
            case 14603 :
                MapScene.hideMessage();

                if (packet.getStatus() == 0) {
                    tradeSession.setActivatable(true);
                    MapScene.hideMessage();
                } else {
                    if (packet.getStatus() == 1) {
                        PanelRegistry.getCanvas().showMessage("没有开始相应交易");
                    } else if (packet.getStatus() == 2) {
                        PanelRegistry.getCanvas().showMessage("不是交易中玩家");
                    } else if (packet.getStatus() == 7) {
                        PanelRegistry.getCanvas().showMessage("包裹中没有相应物品");
                    } else if (packet.getStatus() == 8) {
                        PanelRegistry.getCanvas().showMessage("没有找到对方玩家");
                    } else if (packet.getStatus() == 9) {
                        PanelRegistry.getCanvas().showMessage("对方玩家包裹空间不足");
                    } else if (packet.getStatus() == 10) {
                        PanelRegistry.getCanvas().showMessage("没有足够金钱");
                    } else if (packet.getStatus() == 12) {
                        PanelRegistry.getCanvas().showMessage("物品不可交易");
                    } else if (packet.getStatus() == 13) {
                        PanelRegistry.getCanvas().showMessage("物品已经绑定");
                    } else if (packet.getStatus() == 20) {
                        PanelRegistry.getCanvas().showMessage("包裹空间不足");
                    } else if (packet.getStatus() == 31) {
                        PanelRegistry.getCanvas().showMessage("已经确认");
                    } else if (packet.getStatus() == 32) {
                        PanelRegistry.getCanvas().showMessage("你已经确认，等待对方确认");
                    } else {
                        PanelRegistry.getCanvas().showMessage(new StringBuffer("错误").append(packet.getStatus()).toString());
                    }
                }
                return;

            // Cancel reply. Success sets finished, which ends the screen, while failures keep the
            // trade open with a message.
            case 14605 : // 取消交易
                if (packet.getStatus() == 0) {
                    MapScene.hideMessage();
                    finished = true;
                } else if (packet.getStatus() == 1) {
                    PanelRegistry.getCanvas().showMessage("取消失败");
                } else if (packet.getStatus() == 2) {
                    PanelRegistry.getCanvas().showMessage("对方无响应");
                } else {
                    PanelRegistry.getCanvas().showMessage("操作异常");
                }
                return;

            // The partner cancelled the trade, so finished is set right away and no status is
            // checked.
            case 14606 : // 被对方取消了
                finished = true;
                PanelRegistry.getCanvas().showMessage("对方已取消交易");
                return;

            // Trade end. Whatever the status, finished is set after the result message.
            case 14607 : // 交易结束
                MapScene.hideMessage();

                if (packet.getStatus() == 0) {
                    PanelRegistry.getCanvas().showMessage("交易完成");
                } else if (packet.getStatus() == 10) {
                    PanelRegistry.getCanvas().showMessage("交易失败");
                } else {
                    PanelRegistry.getCanvas().showMessage(new StringBuffer("交易失败").append(packet.getStatus()).toString());
                }
                finished = true;
                return;

            // Full partner content: id, gold, crystals, then the item slots. A changed gold or
            // crystal amount is only logged, and the new values overwrite the stored ones.
            case 14608 : { // 对方交易内容更新
                tradeSession.index = partnerId = packet.readInt();
                int gold = packet.readInt();
                int crystal = packet.readInt();

                if (gold != tradeSession.getSlotValue(0)) {
                    System.out.println("对方修改了金钱");
                }

                if (crystal != tradeSession.getSlotValue(1)) {
                    System.out.println("对方修改了水晶币");
                }
                tradeSession.setSlotValue((byte) 0, gold);
                tradeSession.setSlotValue((byte) 1, crystal);

                byte z4 = packet.readByte();
                boolean result = true;
                // The incoming slots are read into a fresh group first, so they can be compared
                // with the current partner slots before those are replaced.
                SlotGroup g = new SlotGroup((byte) 7, (byte) 0, true);

                for (byte i = 0; i < z4; i++) {
                    g.setSlot(packet.readByte(), PacketDecoder.readSpriteEntry(packet));
                }

                // A slot counts as changed when exactly one side is empty, or when both hold items
                // whose owners fail matches. Each slot is then cleared and refilled from the
                // incoming group, and result only decides the log line.
                for (byte j = 0; j < g.getCapacity(); j++) {
                    if (g.getSlot(j) == null && tradeSession.getBackpack().getSlot(j) != null) {
                        result = false;
                    } else if (g.getSlot(j) != null && tradeSession.getBackpack().getSlot(j) == null) {
                        result = false;
                    } else if (g.getSlot(j) != null && tradeSession.getBackpack().getSlot(j) != null
                        && !g.getSlot(j).owner.matches(tradeSession.getBackpack().getSlot(j).owner)) {
                        result = false;
                    }

                    tradeSession.setBackpackItem(null, j);

                    if (g.getSlot(j) != null) {
                        tradeSession.setBackpackItem(g.getSlot(j), j);
                    }
                }

                if (!result) {
                    System.out.println("对方物品改变");
                }
                // Each update restarts the 50-tick confirm countdown. Any later update from the
                // partner pushes the automatic confirm back again.
                Navigator.notifyPartnerUpdate();
                lastTradeTime = TextUtil.ticks;
                tradeSession.setConfirming(true);
                return;
            }

            case 14611 :
                return;

            // Only sets selectable; no status is read.
            case 14613 :
                tradeSession.setSelectable(true);
                return;

            // Status 0 only reads past an empty block; nothing is stored.
            case 14615 :
                if (packet.getStatus() == 0) {
                    PacketDecoder.readEmptyBlock(packet);
                    return;
                }
                break;

            default :
                break;
        }
    }

    /**
     * The trade panel is drawn first and each state's overlay goes on top of it. State 0 only sets
     * the session channel.
     */
    public final void paint (Graphics g) {
        tradeSession.paint(g);

        switch (this.currentState) {
            case 0 :
                SessionState.getInstance().setChannel(430);
                break;

            case 9 :
                actionMenu.paint(g);
                break;

            case 3 :
                dialog.paint(g);
                break;

            case 5 :
                dialog.paint(g);
                break;

            case 6 :
                panel.paint(g);
                break;

            case 7 :
                panel.paint(g);
                break;

            default :
                break;
        }

        if (tradeSession.isConfirming()) {
            // Ticks left before the automatic confirm. The box appears only while this value is
            // positive.
            int time = lastTradeTime + 50 - TextUtil.ticks;

            if (time > 0) {
                int seconds;

                // 剩余时间按十分之一秒计，四舍五入成秒
                if (time % 10 > 5) {
                    // Rounding example: 37 ticks left gives 37 % 10 = 7, which is more than 5, so
                    // 4 seconds; 35 gives 5, which is not more than 5, so 3 seconds.
                    seconds = time / 10 + 1;
                } else {
                    seconds = time / 10;
                }
                String[] lines = {new StringBuffer(String.valueOf(seconds)).append("秒后交易完成").toString()};
                // Each line takes the font height plus 5, and 10 is added for padding. With a
                // 16-pixel font and one line this gives 31.
                int boxHeight = (g.getFont().getHeight() + 5) * lines.length + 10;
                int centerX = GameConfig.screenWidth >> 1;
                // The shift runs after the subtractions. With a screen height of 320 and a box of
                // 31, centerY = (320 - 31 - 8) >> 1 = 140.
                int centerY = GameConfig.screenHeight - boxHeight - 8 >> 1;
                int width = g.getFont().stringWidth(lines[0]) + 20;
                int height = (g.getFont().getHeight() + 5) * lines.length + 10;
                UiHelper.drawFrame(g, centerX - width / 2, centerY - height / 2, width, height, 0);
                g.setColor(775423);
                // Anchor 33 is the MIDP Graphics HCENTER plus BOTTOM, so the text is centred on
                // centerX with its bottom edge at centerY + 10.
                g.drawString(lines[0], centerX, centerY + 10, 33);
            }
        }
    }

    public final void onPointer (PointerState pointer) {
        switch (this.currentState) {
            case 0 :
                // In state 0 the painter gets the touch first; only a touch it did not consume
                // goes on to the trade panel.
                if (!tradeSession.painter.handleInput(pointer)) {
                    tradeSession.handleTouch(pointer);
                }
                return;

            case 9 :
                actionMenu.onPointer(pointer);
                return;

            case 3 :
                dialog.onPointer(pointer);
                return;

            case 5 :
                dialog.onPointer(pointer);
                return;

            default :
                break;
        }
    }

    public final void onPause () {}

    /**
     * Going back reopens the map scene's current view; no cancel is sent from here.
     */
    public final void onBack () {
        ActionController.getMapScene().reopenCurrent();
    }

    public final void onResume () {}

    /**
     * Tells the server the trade is cancelled, sets finished and switches the map scene to view 0
     * without waiting for the cancel reply.
     */
    public final void exitTrade () {
        Navigator.sendCancelTrade();
        UiHelper.markAllItemsRead();
        finished = true;
        ActionController.getMapScene().changeTo(0);
    }

    /**
     * Result of the discard confirmation. On success, the selected bag item is discarded with its
     * whole slot value as the count. On success or cancel the view goes back to state 0.
     */
    public final void onResult (boolean success, boolean cancelled, byte actionId) {
        if (success) {
            Navigator.sendDiscard(tradeSession.menu.getPageIndex(), tradeSession.menu.getSelected(),
                tradeSession.menu.getSelectedItem().owner, tradeSession.menu.getSelectedItem().slot);
            this.currentState = S_TRADE_BAG;
            PanelRegistry.getCanvas().showWaiting();
            return;
        }

        if (cancelled) {
            this.currentState = S_TRADE_BAG;
        }
    }

    /**
     * Sends a discard for the selected bag position, using the given item's owner and flags as the
     * count byte.
     */
    public final void onItemSelected (ItemInfo2 w, int flags) {
        Navigator.sendDiscard(tradeSession.menu.getPageIndex(), tradeSession.menu.getSelected(), w.owner, (byte) flags);
    }

    /**
     * Touch control indexes map to the same actions as keys and menu labels. Index 4 leaves the
     * trade, 5 asks for the money dialog, 6 locks only when the panel is not yet activatable, and
     * 7 opens the action menu.
     */
    public final void onIndexChanged (int selectedIndex) {
        switch (selectedIndex) {
            case 0 :
                listItem();
                break;

            case 1 :
                showItemDetail();
                break;

            case 2 :
                unlistItem();
                break;

            case 3 :
                compareItem();
                break;

            case 4 :
                exitTrade();
                break;

            case 5 :
                setState(3);
                break;

            case 6 :
                if (!tradeSession.isActivatable()) {
                    Navigator.sendTradeLock();
                    PanelRegistry.getCanvas().showWaiting();
                }
                break;

            case 7 :
                showActionMenu();
                break;

            default :
                break;
        }
    }

    public final void onAction (PointerState pointer, byte type, int action) {
        switch (this.currentState) {
            case 9 :
                // In the action menu, bit 2 of the action runs the highlighted entry; any other
                // action closes the menu.
                if ((action & 2) != 0) {
                    onMenuSelected();
                } else {
                    this.currentState = S_TRADE_BAG;
                }
                break;

            case 3 :
                // Actions with bit 0x20 set are ignored. Types 1 and 2 go to confirmInput and type
                // 3 to confirmQuantity, the same split as the modes given to showInputDialog.
                // Action 1 confirms and action 2 returns to state 0.
                if ((action & 0x20) == 0) {
                    switch (type) {
                        case 1 :
                        case 2 :
                            if (action == 1) {
                                confirmInput();
                            } else if (action == 2) {
                                setState(0);
                            }
                            break;

                        default :
                            break;

                        case 3 :
                            if (action == 1) {
                                confirmQuantity();
                            } else if (action == 2) {
                                setState(0);
                                return;
                            }
                            break;
                    }
                }
                break;

            // The quantity dialog state handles actions the same way as the money dialog state,
            // going back to S_TRADE_BAG on action 2.
            case 5 :
                if ((action & 0x20) == 0) {
                    switch (type) {
                        case 1 :
                        case 2 :
                            if (action == 1) {
                                confirmInput();
                            } else if (action == 2) {
                                setState(S_TRADE_BAG);
                            }
                            break;

                        default :
                            break;

                        case 3 :
                            if (action == 1) {
                                confirmQuantity();
                            } else if (action == 2) {
                                setState(S_TRADE_BAG);
                                return;
                            }
                            break;
                    }
                }
                break;

            default :
                break;
        }
    }
    
}
