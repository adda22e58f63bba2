/*
 * Runs the loot window for the current target, driven by currentState: 1 is the loot list, 2 the
 * action menu, 4 a confirmation for a single pick, and 5 a confirmation during pick-all. Key,
 * touch and menu choices send pick, info or compare requests through NetSender. onPacket applies
 * the replies to the shared loot list in GameContext and closes the window once the list is empty.
 * Pick-all runs over several ticks: resetItemStates marks each type-two item 1, tick opens one
 * confirmation at a time until none remain, and onResult records each answer.
 */
package unnamed;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.GameLoop;
import com.evrabex.king.Control.MapScene;

import javax.microedition.lcdui.Graphics;

public final class LootPickPage extends MenuScreen implements SelectListener, EventHandler, ValueListener2, DialogCallback {
    private ClassInfo lootData;
    private ItemListPanel bagList;
    private ChoiceList menu;
    /**
     * Menu entries are matched by this text rather than by position, because the compare entry is
     * left out for some items.
     */
    private final String[] actionLabels = {"拾取", "详情", "比较", "取消"};
    /**
     * This is set before the constructor body runs, so the target sprite must already exist. Its
     * map id is what tick checks and what every pick sends.
     */
    private ObjectId targetPlayer = ((BattleSprite) GameLoop.getContext().getSprite(GameContext.getInstance().targetId)).map;
    private boolean pickAllPending;
    /**
     * Item shown in the confirmation dialog. Item mark values: 0 needs no confirmation, 1 waits
     * for pick-all, 2 has its dialog open, and 3 has been answered.
     */
    private ItemInfo2 selectedItem;

    /**
     * Handles the answer from the bind dialog. In state 4 a confirm sends the pick and a cancel
     * returns to the previous state. In state 5 either answer marks the item 3 so tick moves on to
     * the next one, and a confirm also sends the pick.
     */
    public final void onResult(boolean confirmed, boolean cancelled, byte code) {
        if (4 == currentState) {
            if (confirmed) {
                NetSender.pickItem(targetPlayer, selectedItem.owner);
            }
            if (cancelled) {
                setState(previousState);
                return;
            }
        } else if (5 == currentState) {
            if (confirmed) {
                selectedItem.mark = 3;
                NetSender.pickItem(targetPlayer, selectedItem.owner);
                setState(1);
            }
            if (cancelled) {
                selectedItem.mark = 3;
                setState(1);
            }
        }
    }

    /**
     * Starts in the list state, which builds the loot list. It then clears the map scene's message
     * box and adds itself as an event handler.
     */
    public LootPickPage(StateBehavior screen) {
        currentState = 1;
        switchState(currentState);
        ActionController.getMapScene().messageBox.reset();
        ActionController.getMapScene().addEvent((EventHandler) this);
    }

    public final void reload() {
        switchState(currentState);
    }

    /**
     * Calls reconnect() once the target sprite is gone or no longer has targetPlayer's map id.
     * While pick-all is pending it waits if any item has its dialog open (mark 2). Otherwise it
     * opens state 5 for the first type-two item still marked 1, and ends pick-all when none is
     * left.
     */
    public final void tick() {
        super.tick();
        if (GameLoop.getContext().getSprite(GameContext.getInstance().targetId) != null) {
            if (targetPlayer.matches(((BattleSprite) GameLoop.getContext().getSprite(GameContext.getInstance().targetId)).map)) {
                if (pickAllPending) {
                    ItemListPanel bag;
                    for (byte index = 0; index < (bag = this.bagList).itemCount; index++) {
                        ItemInfo2 item;
                        if ((item = this.bagList.getItem(index)) != null) {
                            if (item.mark == 2) {
                                return;
                            }
                            if (item.isTypeTwo() && item.mark == 1) {
                                // selectedItem is set before state 5 because the dialog text for
                                // that state is built from it.
                                selectedItem = item;
                                setState(5);
                                item.mark = 2;
                                return;
                            }
                        }
                    }
                    pickAllPending = false;
                    return;
                }
                return;
            }
        }
        reconnect();
    }

    /**
     * Marks every type-two item 1 so the pick-all loop in tick will ask about it.
     */
    private void resetItemStates() {
        ItemListPanel bag;
        for (byte index = 0; index < (bag = this.bagList).itemCount; index++) {
            ItemInfo2 item;
            if ((item = this.bagList.getItem(index)) != null && item.isTypeTwo()) {
                item.mark = 1;
            }
        }
    }

    private void switchState(int state) {
        switch (state) {
            case 1:
                LootPickPage page = this;
                // Built only while bagList is null; onPause clears it, so a later switch to state
                // 1 builds it again.
                if (bagList == null) {
                    page.bagList = new ItemListPanel(GameContext.getInstance().getLootList());
                    page.bagList.setListener((SelectListener) page);
                    page.bagList.setActionHandler((ValueListener2) page);
                    page.resetItemStates();
                }
                return;
            case 2:
                page = this;
                if (page.menu == null) {
                    page.menu = new ChoiceList();
                }
                String[] labels;
                // Items for which isHandleOne is false get the menu without the compare entry.
                if (page.bagList.getItem(page.bagList.selectedIndex).isHandleOne()) {
                    labels = page.actionLabels;
                } else {
                    labels = new String[] { page.actionLabels[0], page.actionLabels[1], page.actionLabels[3] };
                }
                // The menu opens at the right edge of the list frame, level with its top.
                page.menu.setItemsAt(labels, page.bagList.frame.posX + page.bagList.frame.width, page.bagList.frame.posY);
                return;
            case 4:
            case 5:
                ItemInfo2 item;
                // States 4 and 5 share one dialog: the item's link text followed by a fixed bind
                // warning, with this page passed as the callback.
                String name = UiHelper.buildLinkText((item = this.selectedItem).tier, item.label, item.owner);
                String message = new StringBuffer(String.valueOf(name)).append("拾取后将与你绑定").toString();
                MessageDialog dialog = new MessageDialog(message, true, true);
                ReviveMenu reviveMenu = new ReviveMenu(this, dialog);
                ActionController.getMapScene().dialogQueue.push(reviveMenu);
                break;
            default:
                break;
        }
    }

    public final void paint(Graphics graphics) {
        // State 3 draws nothing; states 4 and 5 keep the list visible behind the dialog.
        switch (currentState) {
            case 1:
                bagList.paint(graphics);
                return;
            case 2:
                bagList.paint(graphics);
                menu.paint(graphics);
                return;
            case 3:
            default:
                return;
            case 4:
            case 5:
                bagList.paint(graphics);
                return;
        }
    }

    public final void onKey(int key) {
        switch (currentState) {
            case 1:
                int code = key;
                LootPickPage page = this;
                // In the list, -22 closes the page. -21 or 5 starts pick-all on the top row and
                // opens the menu on a loot row. Keys 0 to 3 move the list.
                switch (code) {
                    case -22:
                        ActionController.getMapScene().changeTo(0);
                        break;
                    case -21:
                    case 5:
                        if (page.bagList.atTop) {
                            page.resetItemStates();
                            page.pickAllPending = true;
                            NetSender.pickAll(page.targetPlayer, (byte) 0);
                            return;
                        } else if (GameContext.getInstance().getLoot(page.bagList.selectedIndex) != null) {
                            page.setState(2);
                            return;
                        }
                        break;
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        page.bagList.onKey(code);
                        return;
                }
                return;
            case 2:
                code = key;
                page = this;
                // A true return from syncSelection is treated as a confirm key.
                if (page.menu.syncSelection(code)) {
                    code = 5;
                }
                switch (code) {
                    case -22:
                        page.setState(1);
                        break;
                    case -21:
                    case 5:
                        String label = page.menu.items[page.menu.selectedIndex];
                        LootPickPage p = page;
                        if (label.equals(p.actionLabels[0])) {
                            // Items with mark 0 are picked at once; any other mark asks for
                            // confirmation first.
                            if (p.bagList.getItem(p.bagList.selectedIndex).mark == 0) {
                                NetSender.pickItem(p.targetPlayer,
                                        GameContext.getInstance().getLoot(p.bagList.selectedIndex).owner);
                                return;
                            } else {
                                p.selectedItem = p.bagList.getItem(p.bagList.selectedIndex);
                                p.setState(4);
                                return;
                            }
                        } else if (label.equals(p.actionLabels[1])) {
                            NetSender.requestItemInfo(GameContext.getInstance().getLoot(p.bagList.selectedIndex).owner);
                            PanelRegistry.getCanvas().showWaiting();
                            return;
                        } else if (label.equals(p.actionLabels[2])) {
                            NetSender.requestCompare(GameContext.getInstance().getLoot(p.bagList.selectedIndex).owner);
                            p.setState(1);
                            PanelRegistry.getCanvas().showWaiting();
                            return;
                        } else if (label.equals(p.actionLabels[3])) {
                            p.setState(1);
                            return;
                        } else {
                            return;
                        }
                    default:
                }
                return;
            default:
        }
    }

    public final void onPacket(PacketReader reader) {
        switch (reader.getMsgType()) {
            // Status 0 decodes the class data and opens a ServerSelectPage, the same as accept
            // does; other statuses are ignored.
            case 11047:
                byte status;
                if ((status = reader.getStatus()) == 0) {
                    lootData = PacketDecoder.readClassFile(reader);
                    ServerSelectPage serverPage = new ServerSelectPage(lootData);
                    ActionController.getMapScene().dialogQueue.push(serverPage);
                    MapScene.hideMessage();
                    return;
                }
                return;
            case 16899:
                byte status2;
                // Status 0 refreshes the row count and closes the page when no loot remains.
                // Otherwise it returns to the list, unless pick-all is pending, so its dialogs are
                // not interrupted. Statuses 1 to 5 show fixed messages, and any other status shows
                // a generic one with the code appended.
                if ((status2 = reader.getStatus()) == 0) {
                    if (GameContext.getInstance().getLootList().size() <= 0) {
                        ActionController.getMapScene().changeTo(0);
                        return;
                    }
                    this.bagList.itemCount = (short) GameContext.getInstance().getLootList().size();
                    if (!pickAllPending) {
                        setState(1);
                        return;
                    }
                    return;
                } else if (status2 == 1) {
                    PanelRegistry.getCanvas().showMessage("该物品已经分配");
                    return;
                } else if (status2 == 2) {
                    PanelRegistry.getCanvas().showMessage("无权利获得该物品");
                    return;
                } else if (status2 == 3) {
                    PanelRegistry.getCanvas().showMessage("你背包已满，无法拾取");
                    return;
                } else if (status2 == 4) {
                    PanelRegistry.getCanvas().showMessage("该物品正在分配中");
                    return;
                } else if (status2 == 5) {
                    PanelRegistry.getCanvas().showMessage("你无法拾取更多的该类型物品");
                    return;
                } else {
                    PanelRegistry.getCanvas().showMessage(new StringBuffer("其它错误").append(status2).toString());
                    return;
                }
            case 16905:
                byte status3;
                if ((status3 = reader.getStatus()) == 0) {
                    pickAllPending = true;
                } else if (status3 != 0) {
                    PanelRegistry.getCanvas().showMessage("无法全部拾取物品");
                }
                // The block is read whatever the status.
                PacketDecoder.readBlock8(reader);
                return;
            case 16906:
                // The first block is skipped and the second names the loot entry to remove; only
                // the first match is removed.
                PacketDecoder.readBlock8(reader);
                ObjectId block = PacketDecoder.readBlock8(reader);
                for (byte index = 0; index < GameContext.getInstance().getLootList().size(); index++) {
                    if (!(GameContext.getInstance().getLoot(index) == null)
                            && GameContext.getInstance().getLoot(index).owner.matches(block)) {
                        GameContext.getInstance().getLootList().removeElementAt((int) index);
                        break;
                    }
                }
                this.bagList.itemCount = (short) GameContext.getInstance().getLootList().size();
                if (GameContext.getInstance().getLootList().size() <= 0) {
                    ActionController.getMapScene().changeTo(0);
                    return;
                } else if (!pickAllPending) {
                    setState(1);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Only the list state takes touches; a touch the list does not handle closes the page.
     */
    public final void onPointer(PointerState pointer) {
        switch (currentState) {
            case 1:
                if (!bagList.handleTouch(pointer)) {
                    ActionController.getMapScene().changeTo(0);
                    return;
                }
                return;
            default:
        }
    }

    /**
     * Releases the list, the menu, the decoded data and the target id.
     */
    public final void onPause() {
        bagList = null;
        menu = null;
        lootData = null;
        targetPlayer = null;
    }

    public final void accept(ClassInfo data) {
        this.lootData = data;
        ServerSelectPage serverPage = new ServerSelectPage(data);
        ActionController.getMapScene().dialogQueue.push(serverPage);
        MapScene.hideMessage();
    }

    /**
     * Bit 2 of flags requests details for the selected loot and shows a waiting indicator.
     */
    public final void onValue(byte kind, int flags) {
        if ((flags & 2) != 0) {
            NetSender.requestItemInfo(GameContext.getInstance().getLoot(this.bagList.selectedIndex).owner);
            PanelRegistry.getCanvas().showWaiting();
        }
    }

    /**
     * Touch version of the key paths. The pick-all button starts the same sequence as key 5 on the
     * top row. A row hit either picks the selected item or asks for confirmation, depending on its
     * mark.
     */
    public final void onAction(PointerState pointer, byte kind, int flags) {
        int hit;
        // index 100 is the pick-all button, 0..99 are list rows
        if ((hit = this.bagList.getTouchIndex(pointer.holdPos[0], pointer.holdPos[1])) == 100) {
            resetItemStates();
            pickAllPending = true;
            NetSender.pickAll(targetPlayer, (byte) 0);
        } else if (hit >= 0 && hit < 100) {
            if (this.bagList.getItem(this.bagList.selectedIndex).mark == 0) {
                NetSender.pickItem(targetPlayer,
                        GameContext.getInstance().getLoot(this.bagList.selectedIndex).owner);
            } else {
                this.selectedItem = this.bagList.getItem(this.bagList.selectedIndex);
                setState(4);
            }
        }
    }
}
