/*
 * Bag item panel that puts an ItemGrid over the game context's bag slots and an ItemTooltip for
 * the selected item, and serves as the grid's drawer and both of its listeners. Key commands move
 * the grid cursor or open an action menu supplied by the callback. Pointer events are offered to
 * the action menu, the tooltip, the grid and the tab bar in turn, stopping at the first that
 * consumes them. Chosen actions send detail or compare requests, push a discard dialog, or go back
 * to the callback. Incoming packets feed the tooltip or push a new page.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 道具面板.
 */
public final class ItemPanel extends MenuScreen implements SelectListener, ItemSelectListener, TmCallback, ValueListener2, EventHandler, ItemDrawer {
    private Consumer manager;
    private ItemCallback callback;

    private ItemGrid itemGrid;
    private ItemTooltip menu; //触控 显示道具tip

    /**
     * 道具面板AC选项
     */
    public static final String[] actionLabels = {"详情", "比较", "丢弃"};
    /**
     * Open action menu, or null. While set, key input is ignored and the menu gets the first
     * chance at pointer events.
     */
    private ChoiceList actionMenu;
    private short cursorX;
    private short cursorY;
    private short scrollX;
    private short scrollY;
    private short scrollStep;
    private SelectListener listener;
    /**
     * Forwarded as the group argument when a drag on an occupied cell is passed on to listener.
     */
    private byte pendingMode;

    public ItemPanel(Consumer sessionContext, ItemCallback callback) {
        manager = sessionContext;
        this.callback = callback;
        menu = new ItemTooltip(this, this);
        reset();
    }

    /**
     * The first call builds the grid with this panel as drawer and both listeners, and with source
     * id 1, which onAction and onValue test for. Later calls only swap in the current bag pages
     * and clear the tooltip.
     */
    public final void reset() {
        actionMenu = null;
        if (callback != null) {
            callback.refresh();
        }
        if (itemGrid == null) {
            itemGrid = new ItemGrid(this, GameContext.getInstance().getBagSlots(), true, false, (byte) 0);
            itemGrid.setDragListener((SelectListener) this);
            itemGrid.setSelectListener((ValueListener2) this);
            itemGrid.setSourceId((byte) 1);
            return;
        }
        itemGrid.setPages(GameContext.getInstance().getBagSlots());
        menu.clear();
    }

    public final void setCursor(short x, short y) {
        cursorX = x;
        cursorY = y;
    }

    public final void setScroll(short x, short y, short offset) {
        scrollX = x;
        scrollY = y;
        scrollStep = 0;
    }

    public final void setListener(SelectListener listener) {
        this.listener = listener;
    }

    public final void setMode(byte mode) {
        pendingMode = mode;
    }

    public final void tick() {
        super.tick();
    }

    public final void reload() {
    }

    /**
     * Commands 0 to 3 are the grid's cursor directions, and 5 opens the action menu. -22 marks the
     * panel finished and hands it to manager when one is set.
     */
    public final void onKey(int cmd) {
        if (actionMenu != null) {
            return;
        }
        switch (cmd) {
            case -22: {
                finished = true;
                if (manager == null) {
                    return;
                }
                manager.accept(this);
                return;
            }
            case 0:
            case 1:
            case 2:
            case 3:
                itemGrid.moveCursor(cmd);
                return;
            case 5:
                openActions();
                return;
            default:
                return;
        }
    }

    public final void onPointer(PointerState event) {
        handlePointer(event);
    }

    public final boolean handlePointer(PointerState event) {
        if (actionMenu != null && actionMenu.onPointer(event)) {
            return true;
        }
        if (menu != null && menu.handleInput(event)) {
            return true;
        }
        if (itemGrid.handleTouch(event)) {
            return true;
        }
        if (itemGrid.getPager().handleTouch(event)) {
            return true;
        }
        return false;
    }

    /**
     * Type 11019 with status 0 adds a decoded entry to the tooltip. Type 11021 hides the map scene
     * message before checking status, so a failed reply also clears it; on success it pushes a
     * ServerSelectPage built from the packet.
     */
    public final void onPacket(PacketReader packet) {
        switch (packet.getMsgType()) {
            case 11019:
                if (packet.getStatus() == 0) {
                    menu.addEntry(PacketDecoder.readCompactClass(packet));
                    break;
                } else {
                    return;
                }
            case 11021:
                com.evrabex.king.Control.MapScene.hideMessage();
                if (packet.getStatus() != 0) {
                    return;
                }
                com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(new ServerSelectPage(PacketDecoder.readClassFile(packet)));
                break;
            default:
                return;
        }
    }

    public final void onPause() {
    }

    /**
     * Order matters: the layout pass in paintAt records the selected cell's position that
     * paintContent then uses, and the action menu is drawn last so it sits on top.
     */
    public final void paint(Graphics g) {
        itemGrid.getPager().draw(g, scrollX, scrollY, scrollStep);
        itemGrid.paintAt(g, cursorX, cursorY);
        itemGrid.paintContent(g, true);
        if (actionMenu != null) {
            actionMenu.paint(g);
        }
    }

    /**
     * Nothing opens without a selected item and a callback; the callback may also return null.
     */
    private void openActions() {
        if (itemGrid.getSelectedItem() == null || callback == null) {
            return;
        }
        actionMenu = callback.openMenu(itemGrid);
        if (actionMenu != null) {
            actionMenu.setListener(this);
            actionMenu.setMode((byte) 3);
        }
    }

    public final ItemInfo2 getSelectedItem() {
        return itemGrid.getSelectedItem();
    }

    public final void onItemSelected(ItemInfo2 item, int slot) {
        NetSender.sendItemOperation(itemGrid.getPageIndex(), itemGrid.getSelected(), item.owner, (byte) slot);
    }

    /**
     * Called by the grid's paintContent for the selected item. The tooltip is skipped while the
     * map scene's dialog queue holds any panel.
     */
    public final void drawItem(Graphics g, ItemInfo2 item, byte group, int id, int x, String ext) {
        if (com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.panels.size() > 0) {
            return;
        }
        menu.setY(290);
        menu.show(g, item, group, id, x, ext);
    }

    public final void onResult(ObjectId context) {
        NetSender.sendData(context);
    }

    public final void accept(ClassInfo result) {
    }

    /**
     * Group 3 handles the action menu: with index bit 2 the chosen label picks the request,
     * otherwise the menu just closes. Group 1 is the grid's release mask. Without the moved bit
     * 0x20, a repeated press (4) on an occupied cell opens the actions, as with 70. With 0x20 and
     * an occupied cell (2), such as 0x6A for a drag from a newly selected cell, the event goes to
     * listener with pendingMode as its group.
     */
    public final void onAction(PointerState pointerState, byte group, int index) {
        if (group == 3) {
            if ((index & 2) != 0) {
                String selectedAction = actionMenu.items[actionMenu.selectedIndex];
                if (selectedAction.equals(actionLabels[0])) {
                    if (itemGrid.getSelectedItem() != null) {
                        NetSender.sendItemDetail(itemGrid.getSelectedItem().owner);
                        PanelRegistry.getCanvas().showWaiting();
                    }
                } else if (selectedAction.equals(actionLabels[1])) {
                    NetSender.sendItemCompare(itemGrid.getSelectedItem().owner);
                    PanelRegistry.getCanvas().showWaiting();
                } else if (selectedAction.equals(actionLabels[2])) {
                    ItemInfo2 item;
                    item = itemGrid.getSelectedItem();
                    com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(new DiscardItemPanel(item, this));
                } else if (callback != null) {
                    callback.runAction(selectedAction);
                }
                actionMenu = null;
                return;
            }
            actionMenu = null;
        } else if ((index & 32) == 0) {
            if ((index & 4) != 0 && group == 1 && itemGrid.getSelectedItem() != null) {
                openActions();
            }
        } else if (group == 1 && (index & 2) != 0 && listener != null) {
            listener.onAction(pointerState, pendingMode, index);
        }
    }

    /**
     * Receives the grid's hold notification. With source 1 and the occupied-cell bit 2, as in 8 |
     * 2 | 0x10 = 26, it requests details for the selected item. The bare 0x10 sent by
     * activateCurrentItem lacks bit 2 and does nothing here.
     */
    public final void onValue(byte flags, int value) {
        if (flags == 1 && (value & 2) != 0) {
            NetSender.sendItemDetail(itemGrid.getSelectedItem().owner);
            PanelRegistry.getCanvas().showWaiting();
        }
    }
}
