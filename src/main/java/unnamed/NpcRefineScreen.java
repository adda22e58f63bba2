/*
 * Shows the bag as an ItemGrid beside a RefineView panel, laid out by a MapRenderer that calls
 * back into drawItem, drawTextBlock and drawItemExt. currentState drives the screen: 1 is the main
 * grid, 6 a popup ChoiceList, 7 a bind confirmation, and 8 a MapScreen4 subscreen. mode 10 or 32
 * decides which bag slots are enabled and which label the first button carries. Drags, buttons and
 * popup entries send requests through Navigator, and onPacket reports the server status, refreshes
 * the grid or forwards the packet to the RefineView. accept(Object) brings any substate back to 1
 * and marks the slots again.
 */
package unnamed;

import com.evrabex.king.Control.MapScene;

import javax.microedition.lcdui.Graphics;

public final class NpcRefineScreen extends MenuScreen implements SelectListener, ItemRenderer, ItemSelectListener, TmCallback, ValueListener2, EventHandler, ActionListener, DialogCallback, ItemDrawer {
    private ChoiceList menuState;
    private ClassInfo equipData;
    private ItemGrid itemBar;
    private ItemTooltip dialog;
    private StateBehavior subScreen;
    /**
     * The time the grid was built, which paint uses to show the hint for the first two seconds.
     */
    private long startTime;
    private Consumer screenManager;
    private ObjectId role;
    private int mode;
    private RefineView equipPanel;
    private MapRenderer renderer;
    private StatValues layout;
    /**
     * Filled during the renderer's layout pass in drawItem. Index 0 is the refine button (action
     * 3) and index 1 the shop button (action 5).
     */
    private ImageButton[] buttons;
    private CloseButton sprite;
    /**
     * handleMenuAction compares popup text against these entries by index: 0 and 7 refine, 3
     * detail, 4 compare, 5 discard, 6 cancel. The popup itself offers only entries 3, 4 and 5.
     */
    private final String[] labels = new String[]{"精炼", "卸下", "装备", "详情", "比较", "丢弃", "取消", "高级精炼"};
    private ChoiceList submenu;
    /**
     * The item last dropped onto the panel. accept(Object) removes its tooltip entry.
     */
    private ItemInfo2 pendingItem;

    public NpcRefineScreen(Consumer consumer, ObjectId role, int mode) {
        NpcRefineScreen r = this;
        Consumer dst = consumer;
        r.screenManager = dst;
        r.role = role;
        r.mode = mode;
        r.dialog = new ItemTooltip(r, r);
        // The state is set to 1 before reload() so that the grid-building branch runs. Slots are
        // marked before the grid reads them, and initMenu runs last because it reads itemBar.
        r.currentState = 1;
        if (mode == 10) {
            r.markEquippableLevel10();
        } else if (mode == 32) {
            r.markEquippableMode32();
        }
        ((MenuScreen) r).reload();
        r.initMenu();
    }

    public void reload() {
        NpcRefineScreen eq2 = this;
        switch (eq2.currentState) {
            case 1:
                // The first pass builds the grid, panel and renderer. render(null, ...) is a
                // layout pass with no Graphics, which lets drawItem create the buttons before
                // anything is painted. Later calls only refresh the grid pages from the bag.
                if (eq2.itemBar == null) {
                    eq2.itemBar = new ItemGrid(eq2, GameContext.getInstance().getBagSlots(), true, false, (byte) 1);
                    eq2.itemBar.setSelectListener((ValueListener2) eq2);
                    eq2.itemBar.setDragListener((SelectListener) eq2);
                    eq2.itemBar.setSourceId((byte) 1);
                    eq2.startTime = System.currentTimeMillis();
                    eq2.equipPanel = new RefineView(eq2, eq2.role, eq2.mode);
                    eq2.renderer = new MapRenderer("mf", "210.mf");
                    eq2.layout = new StatValues();
                    eq2.renderer.render(null, eq2, eq2.layout);
                    return;
                }
                eq2.itemBar.setPages(GameContext.getInstance().getBagSlots());
                return;
            case 5:
                return;
            case 7:
                ItemInfo2 item = eq2.itemBar.getSelectedItem();
                // Builds the bind warning from the item's link text and queues it. The answer
                // comes back through onResult(boolean, boolean, byte).
                ReviveMenu rv = new ReviveMenu(eq2, new MessageDialog(new StringBuffer(String.valueOf(UiHelper.buildLinkText(item.tier, item.label, item.owner))).append("装备后将与你绑定").toString(), true, true));
                com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(rv);
                return;
            case 8:
                eq2.subScreen = new MapScreen4(eq2);
                return;
            default:
                return;
        }
    }

    public void tick() {
        super.tick();
    }

    public void onKey(int key) {
        NpcRefineScreen eq2 = this;
        int key2 = key;
        switch (eq2.currentState) {
            case 1:
                // While the panel is refining, it takes every key.
                if (eq2.equipPanel.isRefining()) {
                    eq2.equipPanel.onKey(key2);
                    return;
                }
                switch (key2) {
                    case -22:
                        // Key -22 hands this screen back to the manager to close it.
                        eq2.screenManager.accept(eq2);
                        return;
                    case 0:
                    case 2:
                        eq2.itemBar.moveCursor(key2);
                        return;
                    // Vertical moves can change the selected item, so the menu flags are rebuilt.
                    case 1:
                    case 3:
                        eq2.itemBar.moveCursor(key2);
                        eq2.initMenu();
                        return;
                    case 6:
                        eq2.setState(8);
                        return;
                    case 7:
                        // Details are requested only when initMenu marked entry 1, which it does
                        // when an item is selected.
                        if (eq2.menuState.checked.length > 1 && eq2.menuState.checked[1]) {
                            Navigator.requestDetail(eq2.itemBar.getSelectedItem().owner);
                            PanelRegistry.getCanvas().showWaiting();
                        }
                        eq2.initMenu();
                        return;
                    default:
                        return;
                }
            case 6:
                // a key that moved the selection counts as a confirm
                if (eq2.submenu.syncSelection(key2)) {
                    key2 = 5;
                }
                switch (key2) {
                    case -22:
                        eq2.currentState = 1;
                        return;
                    case 5:
                        eq2.handleMenuAction(eq2.submenu.items[eq2.submenu.selectedIndex]);
                        return;
                    default:
                        return;
                }
            case 8:
                eq2.subScreen.onKey(key2);
                return;
            default:
                return;
        }
    }

    private void handleMenuAction(String action) {
        // A refine entry only checks the item's state and shows a message when it is positive.
        // Every other entry returns the screen to state 1.
        if (action.equals(this.labels[0]) || action.equals(this.labels[7])) {
            if (this.itemBar.getSelectedItem().state > 0) {
                PanelRegistry.getCanvas().showMessage("该装备未经鉴定无法精炼");
            } else if (this.itemBar.getSelectedItem() == null) {
                return;
            }
        } else if (action.equals(this.labels[3])) {
            Navigator.requestDetail(this.itemBar.getSelectedItem().owner);
            this.currentState = 1;
            PanelRegistry.getCanvas().showWaiting();
        } else if (action.equals(this.labels[4])) {
            Navigator.requestCompare(this.itemBar.getSelectedItem().owner);
            PanelRegistry.getCanvas().showWaiting();
            this.currentState = 1;
        } else if (action.equals(this.labels[5])) {
            DiscardItemPanel panel = new DiscardItemPanel(this.itemBar.getSelectedItem(), this);
            com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(panel);
            this.currentState = 1;
        } else if (action.equals(this.labels[6])) {
            this.currentState = 1;
        }
    }

    public void onPacket(PacketReader pr) {
        // While the subscreen is open, it receives every packet.
        if (8 == this.currentState && this.subScreen != null) {
            this.subScreen.onPacket(pr);
            return;
        }
        switch (pr.getMsgType()) {
            case 10241:
                MapScene.hideMessage();
                byte state = pr.getStatus();
                switch (state) {
                    // Status 0 means success: the screen returns to the main grid and the tooltip
                    // is cleared. Other codes only show a message, and the slots, grid and menu
                    // are refreshed in every case.
                    case 0:
                        this.setState(1);
                        this.dialog.clear();
                        break;
                    case 1:
                        PanelRegistry.getCanvas().showMessage("装备物品不对");
                        break;
                    case 2:
                        PanelRegistry.getCanvas().showMessage("背包物品不对");
                        break;
                    case 3:
                        PanelRegistry.getCanvas().showMessage("玩家等级不够");
                        break;
                    case 4:
                        PanelRegistry.getCanvas().showMessage("类型，位置不匹配");
                        break;
                    case 5:
                        PanelRegistry.getCanvas().showMessage("协议错误");
                        break;
                    case 6:
                        PanelRegistry.getCanvas().showMessage("物品损坏");
                        break;
                    case 7:
                        PanelRegistry.getCanvas().showMessage("物品已绑定");
                        break;
                    case 8:
                        PanelRegistry.getCanvas().showMessage("非装备");
                        break;
                    case 9:
                        PanelRegistry.getCanvas().showMessage("包裹已满");
                        break;
                    case 10:
                        PanelRegistry.getCanvas().showMessage("无法装备");
                        break;
                    case 11:
                        PanelRegistry.getCanvas().showMessage("装备与玩家职业不匹配");
                        break;
                    case 12:
                        PanelRegistry.getCanvas().showMessage("战斗中不能切换魂器");
                        break;
                    default:
                        PanelRegistry.getCanvas().showMessage(new StringBuffer("其它错误").append(state).toString());
                        break;
                }
                int i = this.mode;
                if (i == 10) {
                    this.markEquippableLevel10();
                } else if (i == 32) {
                    this.markEquippableMode32();
                }
                this.itemBar.setPages(GameContext.getInstance().getBagSlots());
                this.initMenu();
                break;
            case 11019:
                // A compact class record is added to the tooltip only when the status is 0.
                if ((state = pr.getStatus()) == 0) {
                    ClassInfo p = PacketDecoder.readCompactClass(pr);
                    this.dialog.addEntry(p);
                    break;
                }
                break;
            case 11021:
                if ((state = pr.getStatus()) == 0) {
                    // A full class record opens a ServerSelectPage dialog when the status is 0.
                    this.equipData = PacketDecoder.readClassFile(pr);
                    ServerSelectPage server = new ServerSelectPage(this.equipData);
                    com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(server);
                    MapScene.hideMessage();
                    break;
                }
                break;
            default:
                // Unrecognised message types go to the refine panel.
                this.equipPanel.onPacket(pr);
                break;
        }
    }

    public void paint(Graphics g) {
        switch (this.currentState) {
            case 1:
                this.paintBase(g);
                // Elapsed milliseconds divided by 2000, so the hint shows while less than two
                // seconds have passed: 1500 ms gives 0 and is shown, 2100 ms gives 1 and is
                // hidden.
                long sec = (System.currentTimeMillis() - this.startTime) / 2000;
                if (1 > sec) {
                    String[] hint = new String[]{"请选择您需要精炼的物品"};
                    // For one hint line, the box height is the font height + 5 + 10.
                    int boxH = (g.getFont().getHeight() + 5) * hint.length + 10;
                    int cx = GameConfig.screenWidth >> 1;
                    // Because >> binds more loosely than -, the whole difference is halved. For
                    // example, a 320-pixel screen and a 30-pixel box give (320-30-8)>>1 = 141.
                    int cy = GameConfig.screenHeight - boxH - 8 >> 1;
                    int boxW = g.getFont().stringWidth(hint[0]) + 20;
                    UiHelper.drawFrame(g, cx - boxW / 2, cy - boxH / 2, boxW, boxH, 0);
                    g.setColor(775423);
                    // Anchor 33 is HCENTER|BOTTOM in MIDP Graphics.
                    g.drawString(hint[0], cx, cy + 10, 33);
                }
                SessionState.getInstance().setChannel(423);
                break;
            case 5:
                this.paintBase(g);
                break;
            case 6:
                this.paintBase(g);
                this.submenu.paint(g);
                break;
            case 7:
                this.paintBase(g);
                break;
            case 8:
                this.subScreen.paint(g);
                break;
        }
        // The refine overlay is drawn last, over whichever state was painted.
        if (this.equipPanel.isRefining()) {
            this.equipPanel.drawPanel(g);
        }
    }

    private void paintBase(Graphics g) {
        this.renderer.render(g, this, this.layout);
    }

    private void initMenu() {
        NpcRefineScreen eq2 = this;
        if (eq2.menuState == null) {
            eq2.menuState = new ChoiceList();
        }
        String[] items = new String[]{"商城", "详情"};
        boolean[] checked = new boolean[items.length];
        // The first entry is always enabled, and the second only when the grid has a selected
        // item.
        checked[0] = true;
        if (eq2.itemBar.getSelectedItem() != null) {
            checked[1] = true;
        }
        eq2.menuState.items = items;
        eq2.menuState.checked = checked;
        com.evrabex.king.Control.ActionController.getMapScene();
    }

    /**
     * In ready bags, only items with hasFlag22 are enabled. Every item in a bag that is not ready
     * is disabled, and empty slots are skipped.
     */
    private static void markEquippableLevel10() {
        for (byte i = 0; i < GameContext.getInstance().getBagCount(); i++) {
            if (GameContext.getInstance().getBag((int) i).isReady()) {
                for (byte slot = 0; slot < GameContext.getInstance().getBag((int) i).getCapacity(); slot++) {
                    if (GameContext.getInstance().getBag((int) i).getSlot(slot) != null) {
                        if (GameContext.getInstance().getBag((int) i).getSlot(slot).hasFlag22()) {
                            GameContext.getInstance().getBag((int) i).getSlot(slot).enabled = true;
                        } else {
                            GameContext.getInstance().getBag((int) i).getSlot(slot).enabled = false;
                        }
                    }
                }
            } else {
                for (byte slot = 0; slot < GameContext.getInstance().getBag((int) i).getCapacity(); slot++) {
                    if (GameContext.getInstance().getBag((int) i).getSlot(slot) != null) {
                        GameContext.getInstance().getBag((int) i).getSlot(slot).enabled = false;
                    }
                }
            }
        }
    }

    /**
     * Enables every item in ready bags and disables those in bags that are not ready.
     */
    private static void markEquippableMode32() {
        for (byte i = 0; i < GameContext.getInstance().getBagCount(); i++) {
            if (GameContext.getInstance().getBag((int) i).isReady()) {
                for (byte slot = 0; slot < GameContext.getInstance().getBag((int) i).getCapacity(); slot++) {
                    if (GameContext.getInstance().getBag((int) i).getSlot(slot) != null) {
                        GameContext.getInstance().getBag((int) i).getSlot(slot).enabled = true;
                    }
                }
            } else {
                for (byte slot = 0; slot < GameContext.getInstance().getBag((int) i).getCapacity(); slot++) {
                    if (GameContext.getInstance().getBag((int) i).getSlot(slot) != null) {
                        GameContext.getInstance().getBag((int) i).getSlot(slot).enabled = false;
                    }
                }
            }
        }
    }

    public void onPointer(PointerState ps) {
        NpcRefineScreen eq2 = this;
        int i = eq2.currentState;
        if (i != 1) {
            if (i == 6) {
                eq2.submenu.onPointer(ps);
            } else if (i != 8) {
                // no action
            } else {
                eq2.subScreen.onPointer(ps);
            }
        } else if (!(eq2.sprite != null && eq2.sprite.handleTouch(ps)) && !eq2.equipPanel.handlePointer(ps) && !eq2.equipPanel.isRefining() && !eq2.dialog.handleInput(ps) && !(eq2.buttons[0] != null && eq2.buttons[0].handleTouch(ps)) && !(eq2.buttons[1] != null && eq2.buttons[1].handleTouch(ps)) && !eq2.itemBar.handleTouch(ps)) {
            eq2.itemBar.getPager().handleTouch(ps);
        }
    }

    public void onPause() {
        // Clearing itemBar makes the next reload() in state 1 rebuild the grid, panel and
        // renderer.
        this.menuState = null;
        this.equipData = null;
        this.itemBar = null;
    }

    public void accept(Object control) {
        NpcRefineScreen equipScreen2 = this;
        if (8 == equipScreen2.currentState && equipScreen2.equipPanel != null) {
            // Coming back from the subscreen, the panel refreshes its item.
            equipScreen2.equipPanel.refreshItem();
        }
        equipScreen2.currentState = 1;
        int i = equipScreen2.mode;
        if (i == 10) {
            equipScreen2.markEquippableLevel10();
        } else if (i == 32) {
            equipScreen2.markEquippableMode32();
        }
        if (equipScreen2.pendingItem != null) {
            equipScreen2.dialog.removeEntry(equipScreen2.pendingItem.owner);
        }
        equipScreen2.itemBar.setPages(GameContext.getInstance().getBagSlots());
        equipScreen2.initMenu();
    }

    public void onItemSelected(ItemInfo2 item, int pos) {
        // Moves the item from the grid's current page and selected slot to the target position.
        Navigator.sendMoveItem(this.itemBar.getPageIndex(), this.itemBar.getSelected(), item.owner, (byte) pos);
    }

    public void accept(ClassInfo data) {
    }

    public void drawItem(Graphics g, short x, short y, short width, short height, int[] arg) {
        // A null Graphics marks the layout pass. Element type 6 creates buttons at x+width,
        // y+height, and their action ids 3 and 5 match onAction(byte).
        if (g == null) {
            if (arg[0] == 6) {
                if (this.buttons == null) {
                    this.buttons = new ImageButton[2];
                }
                switch (arg[1]) {
                    case 1:
                        if (this.buttons[0] == null) {
                            int i = this.mode;
                            if (i != 10) {
                                if (i != 32) {
                                } else {
                                    this.buttons[0] = new ImageButton("高级精炼", x + width, y + height, (byte) 3);
                                }
                            } else {
                                this.buttons[0] = new ImageButton("精炼", x + width, y + height, (byte) 3);
                            }
                            this.buttons[0].setListener(this);
                            break;
                        } else {
                            return;
                        }
                    case 2:
                        if (this.buttons[1] == null) {
                            this.buttons[1] = new ImageButton("进入商城", x + width, y + height, (byte) 5);
                            this.buttons[1].setListener(this);
                            break;
                        }
                        break;
                }
            }
        } else {
            // On the paint pass, arg[0] picks the element: 4 is the grid (arg[1] 1) or the panel
            // (arg[1] 2), 5 is the grid pager, and 6 is a button, where arg[1] is its 1-based
            // index.
            switch (arg[0]) {
                case 4:
                    if (1 == arg[1]) {
                        this.itemBar.paintAt(g, (short) (x + width), (short) (y + height));
                        this.itemBar.paintContent(g, true);
                        break;
                    } else if (2 == arg[1]) {
                        this.equipPanel.drawAt(g, (short) (x + width), (short) (y + height));
                        break;
                    }
                    break;
                case 5:
                    if (1 == arg[1]) {
                        this.itemBar.getPager().draw(g, (short) (x + width), (short) (y + height), (short) 0);
                        break;
                    }
                    break;
                case 6:
                    this.buttons[arg[1] - 1].paint(g);
                    break;
            }
        }
    }

    public void drawTextBlock(Graphics g, String[] text, short x, short y, short width, short height, short maxWidth, short lineHeight, int align, int shadow, int shadowX, int shadowY, int[] arg) {
        // Text is drawn only on the paint pass, and only for block 1.
        if (g == null) {
            return;
        }
        if (arg[0] == 1) {
            UiHelper.drawTextWithStyle(g, text[0], x + width, y + height, 4);
        }
    }

    public void drawItemExt(Graphics g, short x, short y, short width, short height, short arcW, short arcH, int[] arg) {
        if (g == null) {
            return;
        }
        int highlightColor = arg[0];
        // Element 30 lazily creates the close button. Its action id 30 is handled in
        // onAction(byte) as closing the screen.
        if (30 == highlightColor) {
            if (this.sprite == null) {
                this.sprite = new CloseButton(x + width, y + height, (byte) 30);
                this.sprite.setListener(this);
            }
            this.sprite.paint(g);
            return;
        }
        switch (highlightColor) {
            case 1:
                UiHelper.drawFrame(g, x + width, y + height, arcW, arcH, arg[1]);
                return;
            case 2:
                UiHelper.drawHorizontalTrack(g, x + width, y + height, arcW);
                return;
            default:
                return;
        }
    }

    public void onAction(byte action) {
        switch (action) {
            case 3:
                this.equipPanel.onConfirm();
                break;
            case 5:
                this.setState(8);
                break;
            case 30:
                this.screenManager.accept(this);
                break;
        }
    }

    public void onAction(PointerState ps, byte btnId, int eventType) {
        short px;
        short py;
        NpcRefineScreen eq2 = this;
        if (6 == btnId) {
            // Button id 6 is the popup. Bit 2 runs the highlighted entry, and any other event just
            // closes the popup.
            if ((eventType & 2) != 0) {
                eq2.handleMenuAction(eq2.submenu.items[eq2.submenu.selectedIndex]);
            } else {
                eq2.currentState = 1;
            }
        } else if ((eventType & 32) != 0) {
            px = ps.holdPos[0];
            short py2 = ps.holdPos[1];
            // A drag released from the grid (id 1) onto a panel slot places an item that is both
            // isHandleOne and hasFlag22 into the panel as pendingItem. Any other item is set as
            // the panel's scroll in mode 32 and ignored otherwise.
            if (1 == btnId && (eventType & 2) != 0 && eq2.equipPanel.containsSlot(px, py2)) {
                if (!eq2.itemBar.getSelectedItem().isHandleOne() || !eq2.itemBar.getSelectedItem().hasFlag22()) {
                    if (eq2.mode == 32) {
                        eq2.equipPanel.setScroll(eq2.itemBar.getSelectedItem());
                        return;
                    }
                    return;
                } else {
                    eq2.pendingItem = eq2.itemBar.getSelectedItem();
                    eq2.equipPanel.setItem(eq2.pendingItem);
                    return;
                }
            }
        } else if (btnId != 4 && (eventType & 4) != 0 && 1 == btnId && eq2.itemBar.getSelectedItem() != null) {
            px = eq2.itemBar.getHitX();
            py = eq2.itemBar.getHitY();
            if (eq2.itemBar.getSelectedItem() != null) {
                String[] items;
                // Bit 4 on a grid item opens the popup at the hit position. Items that are not
                // isHandleOne get only the detail and discard entries.
                if (eq2.itemBar.getSelectedItem().isHandleOne()) {
                    if (!eq2.itemBar.getSelectedItem().hasFlag22()) {
                        items = new String[]{eq2.labels[3], eq2.labels[4], eq2.labels[5]};
                    } else {
                        items = new String[]{eq2.labels[3], eq2.labels[4], eq2.labels[5]};
                    }
                } else {
                    items = new String[]{eq2.labels[3], eq2.labels[5]};
                }
                eq2.currentState = 6;
                eq2.submenu = new ChoiceList();
                eq2.submenu.setItemsAt(items, px, py);
                eq2.submenu.setListener((SelectListener) eq2);
                eq2.submenu.setMode((byte) 6);
            }
        }
    }

    public void onValue(byte btnId, int eventType) {
        if (1 == btnId && (eventType & 2) != 0) {
            Navigator.requestDetail(this.itemBar.getSelectedItem().owner);
            this.currentState = 1;
            PanelRegistry.getCanvas().showWaiting();
        }
    }

    public void onResult(ObjectId equipped) {
        Navigator.sendContext(equipped);
    }

    public void drawItem(Graphics g, ItemInfo2 item, byte itemType, int width, int height, String data) {
        // The tooltip is shown only on the main grid while no dialog is queued.
        if (1 == this.currentState && com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.panels.size() <= 0) {
            this.dialog.setY(290);
            this.dialog.show(g, item, itemType, width, height, data);
        }
    }

    public void onResult(boolean confirmed, boolean refused, byte sourceId) {
        // Only the bind confirmation of state 7 is handled. A confirm sends the equip request for
        // the selected slot and waits, while a refusal just restores the previous state.
        if (7 == this.currentState) {
            if (confirmed) {
                byte pageIndex = this.itemBar.getPageIndex();
                byte selected = this.itemBar.getSelected();
                ObjectId owner = this.itemBar.getSelectedItem().owner;
                Navigator.sendEquip((byte) 0, null, pageIndex, selected, owner);
                this.setState(this.previousState);
                PanelRegistry.getCanvas().showWaiting();
            }
            if (refused) {
                this.setState(this.previousState);
            }
        }
    }
}
