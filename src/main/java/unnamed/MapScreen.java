/*
 * Lets the player drag one eligible equipment item from the bag into a slot and, after a
 * two-second progress bar, sends it to the server; the reply's item list switches the screen to a
 * result stage. A MapRenderer loaded from "152.mf" drives the layout and calls back drawItem,
 * drawTextBlock and drawItemExt with a type code in the int array. With a null Graphics those
 * callbacks create the tip button and record the drop-zone bounds instead of drawing, and the
 * constructor makes such a pass before any paint. reload enables only eligible bag items, tick
 * runs the timer, and onPacket handles the server replies.
 */
package unnamed;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.MapScene;
import javax.microedition.lcdui.Graphics;

public final class MapScreen
        extends MenuScreen
        implements SelectListener,
        ItemRenderer,
        ItemSelectListener,
        TmCallback,
        ValueListener2,
        EventHandler,
        ActionListener,
        ItemDrawer {
    /**
     * Receives accept(this) when the close action finishes the screen.
     */
    private MenuScreen parent;
    private ItemGrid itemMenu;
    /**
     * Filled from a successful 9507 reply and cleared when accept closes the dialog.
     */
    protected ItemInfo2[] items;

    /**
     * Sent together with the chosen item's owner when the timer completes.
     */
    private ObjectId owner;

    private MapRenderer resources;
    private StatValues drawState;

    // 状态
    private byte startStage = 0;
    /**
     * Stage value set after a successful 9507 reply; the close action compares currentState with
     * it.
     */
    private byte readyStage = 1;

    // 计时器
    private boolean timing;
    /**
     * elapsed grows by TextUtil.frameDelta each tick until it reaches limit, and their ratio sets
     * the visible width of the progress bar.
     */
    private int elapsed, limit;

    private SoulPanel dialog;
    /**
     * Shown by the tooltip drawItem overload, and cleared when the option menu opens.
     */
    private ItemTooltip panel;// 装备悬浮框
    /**
     * Created during the null-Graphics pass for block [3,0]; its action id 2 starts the timer.
     */
    private ImageButton tip;

    /**
     * Created on first paint of element 30 at that position; its action id 30 closes the screen.
     */
    private CloseButton hint;
    /**
     * slotA and slotB stay -1 until action 2 records the grid's selected slot and page, which the
     * close action passes to EquipScreen.resetState in the ready stage.
     */
    private byte slotA = -1;
    private byte slotB = -1;
    /**
     * Drop zone as x, y, width, height, recorded during the null-Graphics pass; the drag branch
     * reads it with no null check, so that pass must run first.
     */
    private short[] bounds;

    /**
     * Non-null only while the popup menu is open; it is painted above the layout and gets pointer
     * events first.
     */
    private ChoiceList optionMenu;
    /**
     * Menu choices are matched by string equality, so indexes 0 to 3 mean details, compare,
     * discard and cancel.
     */
    private String[] options = { "详情", "比较", "丢弃", "取消" };

    /**
     * startTime, timerStarted and expired form a 3-second timer started on first paint; once
     * expired, an over-wide item name scrolls instead of being truncated.
     */
    private long startTime;
    private boolean timerStarted;
    private boolean expired;
    /**
     * Set when the scrolling label returns a negative offset; the next non-negative offset then
     * restarts the 3-second truncated phase.
     */
    private boolean scrollWrap;
    private int scrollOffset;

    /**
     * Holds the single item dropped into the slot, which the timer sends and the slot element
     * draws.
     */
    private GroupData selection;

    public MapScreen(MenuScreen parent, ObjectId owner) {
        this.parent = parent;
        this.owner = owner;
        selection = new GroupData();

        resources = new MapRenderer("mf", "152.mf");
        drawState = new StatValues();
        // reload calls setStage(0), which writes drawState.mode, so drawState has to exist before
        // this call.
        reload();
        resources.render(null, this, drawState);
        panel = new ItemTooltip(this, this);
    }

    /**
     * Stage 0 sets draw mode 3; stage 1 creates the SoulPanel, which then takes every pointer
     * event and is painted over the layout.
     */
    private void setStage(byte menu) {
        currentState = menu;
        switch (currentState) {
            case 0:
                drawState.mode = 3;
                break;
            case 1:
                dialog = new SoulPanel(this, resources);
                break;
        }
    }

    public final void reload() {
        byte type;

        setStage((byte) 0);
        // The grid is rebuilt from the bag slots on each reload, so any listeners set earlier are
        // replaced below.
        itemMenu = new ItemGrid(this, GameContext.getInstance().getBagSlots(), true, false, (byte) 1);
        // The casts pick the interface each registration uses: value events reach onValue, drag
        // events reach the SelectListener callbacks.
        itemMenu.setSelectListener((ValueListener2) this);
        itemMenu.setDragListener((SelectListener) this);
        itemMenu.setSourceId((byte) 1);

        // 标记可分解的装备
        for (type = 0; type < GameContext.getInstance().getBagCount(); ++type) {

            // Bags that are not ready get every item disabled; in ready bags only items passing
            // isEligible are enabled, and empty slots are skipped.
            if (GameContext.getInstance().getBag(type).isReady()) {
                byte rid = 0;
                while (rid < GameContext.getInstance().getBag(type).getCapacity()) {

                    // 物品存在
                    if (GameContext.getInstance().getBag(type)
                            .getSlot(rid) != null) {

                        // 装备可以分解
                        if (MapScreen.isEligible(GameContext.getInstance().getBag(type)
                                .getSlot(rid))) {

                            // 启用物品
                            ItemInfo2 equip = GameContext.getInstance().getBag(type)
                                    .getSlot(rid);
                            equip.enabled = true;
                        } else {

                            // 禁用物品
                            ItemInfo2 equip = GameContext.getInstance().getBag(type)
                                    .getSlot(rid);
                            equip.enabled = false;
                        }
                    }

                    // 检查下一个物品
                    ++rid;
                }
            } else {
                byte rid = 0;
                while (rid < GameContext.getInstance().getBag(type).getCapacity()) {

                    // 物品存在
                    if (GameContext.getInstance().getBag(type)
                            .getSlot(rid) != null) {
                        ItemInfo2 equip = GameContext.getInstance().getBag(type)
                                .getSlot(rid);
                        equip.enabled = false;
                    }

                    // 检查下一个物品
                    ++rid;
                }
            }
        }


    }

    /**
     * The layout is drawn first so the option menu and dialog appear on top of it.
     */
    public final void paint(Graphics graphics) {
        // 渲染静态内容
        resources.render(graphics, this, drawState);

        // 渲染弹窗菜单
        if (optionMenu != null) {
            optionMenu.paint(graphics);
        }

        // 渲染对话框
        if (dialog != null) {
            dialog.render(graphics);
        }

        // 初始化计时器
        if (!expired) {
            // The first paint starts the timer; after more than 3000 ms the scroll offset resets
            // and expired flips, e.g. a paint at startTime + 3001 switches the name to scrolling.
            if (!timerStarted) {
                startTime = System.currentTimeMillis();
                timerStarted = true;
            }

            // 检查超时
            if (System.currentTimeMillis() - startTime > 3000L) {
                scrollOffset = 0;
                scrollWrap = false;
                expired = true;
            }
        }
    }

    public final void drawItem(Graphics graphics, short x, short y,
                               short posY, short posX, int[] width) {
        if (graphics == null) {
            return;
        }

        // width[0] picks the element: 1 an image centred on the point, 2 the item slot, 3 the rank
        // text, 4 the grid, 5 the pager, 6 the progress bar.
        if (width[0] == 1) {
            graphics.drawImage(ImageBank.getXianImage(), x + posY, y + posX, 3);
            return;
        }

        // 渲染物品槽
        if (width[0] == 2) {
            graphics.drawImage(ImageBank.getTouchPointImage(4), x + posY, y + posX, 20);

            // 渲染槽位物品
            if (selection.getTarget() != null) {
                // The icon is inset 2 pixels so it sits inside the slot frame.
                UiHelper.drawItemIcon(graphics, selection.getTarget(), x + posY + 2, y + posX + 2);
            }
            return;
        }

        // 重铸次数
        if (width[0] == 3) {
            // Rank text is drawn only for variant 1 and only while an item occupies the slot,
            // coloured by that rank.
            if (selection.getTarget() != null
                    && width[1] == 1) {
                graphics.setColor(UiHelper.getRarityColor(selection.getTarget().rank));
                if (selection.getTarget().rank > 0) {
                    graphics.drawString(new StringBuffer("本装备已重铸")
                            .append(selection
                                    .getTarget().rank).append("次").toString(),
                            x + posY, y + posX, 17);
                } else {

                    // 渲染重铸提示
                    graphics.drawString("本装备尚未重铸", x + posY, y + posX, 17);
                }
            }
            return;
        }

        // 物品菜单
        if (width[0] == 4) {
            itemMenu.paintAt(graphics, (short) (x + posY), (short) (y + posX));
            itemMenu.paintContent(graphics, true);
            return;
        }

        // 翻页器
        if (width[0] == 5) {
            itemMenu.getPager().draw(graphics, (short) (x + posY), (short) (y + posX), (short) 0);
            return;
        }

        // 渲染精炼进度条
        if (width[0] == 6
                && timing) {
            // The clip starts half the image width left because anchor 17 centres the image
            // horizontally, and its width grows with elapsed/limit: a 100-pixel image at 500 of
            // 2000 shows 25 pixels.
            int progress = ImageBank.getJinglianLoadingImage().getWidth();
            graphics.setClip(
                    x + posY - progress / 2,
                    y + posX,
                    (elapsed * progress) / limit,
                    100);
            graphics.drawImage(ImageBank.getJinglianLoadingImage(), x + posY,
                    y + posX, 17);
        }
    }

    public final void drawTextBlock(Graphics graphics, String[] text, short x, short y,
                             short color, short size, short lineSpacing, short lineHeight,
                             int padding, int textSpacing, int cropWidth, int cropHeight,
                             int[] index) {
        // The null-Graphics pass only creates the tip button, for block [3,0]; every other block
        // is ignored then.
        if (graphics == null) {

            // 界面按钮
            if (index[0] == 3
                    && index[1] == 0) {
                tip = new ImageButton(
                        text[0],
                        x + color,
                        y + size,
                        (byte) 2);
                tip.setListener(this);
            }
            return;
        }

        // 渲染文本
        if (index[0] == 1) {
            UiHelper.drawTextWithAlign(graphics, text[0], x + color, y + size, 4, 1);
            return;
        }

        // 渲染选择信息
        if (index[0] == 2) {

            // 计时中显示
            if (timing
                    && index[1] == 1) {
                UiHelper.drawTextWithAlign(graphics, text[0], x + color, y + size, 0, 1);
                return;
            }

            // 默认显示
            if (!timing
                    && index[1] == 0) {
                UiHelper.drawTextWithAlign(graphics, text[0], x + color, y + size, 0, 1);
                return;
            }
            return;
        }

        // 绘制提示按钮
        if (index[0] == 3) {
            // tip comes from the null-Graphics pass; it is painted here without a null check.
            tip.paint(graphics);
            return;
        }

        // 未选中物品
        if (index[0] == 4
                && selection.getTarget() == null) {
            UiHelper.drawTextWithAlign(graphics, text[0], x + color, y + size, 0, 1);
        }
    }

    public final void drawItemExt(Graphics graphics, short x, short y,
                           short posY, short posX, short width, short height, int[] type) {
        // In the null-Graphics pass, element [3,1] records the drop zone used by the drag handler.
        if (graphics == null) {

            // 点击区域
            if (type[0] == 3
                    && type[1] == 1) {
                bounds = new short[4];
                bounds[0] = (short) (posY + x);
                bounds[1] = (short) (posX + y);
                bounds[2] = width;
                bounds[3] = height;
            }
            return;
        }

        // 静态矩形
        if (type[0] == 1) {

            if (type[1] == 0) {
                UiHelper.drawFrame(graphics, x + posY, y + posX, width, height, 0);
                return;
            }

            if (type[1] == 1) {
                UiHelper.drawFrame(graphics, x + posY, y + posX, width, height, 1);
                return;
            }

            // Variants 1 and 2 draw the same frame style 1; variant 0 uses style 0.
            if (type[1] == 2) {
                UiHelper.drawFrame(graphics, x + posY, y + posX, width, height, 1);
            }
            return;
        }

        // 水平条
        if (type[0] == 2) {
            UiHelper.drawHorizontalTrack(graphics, x + posY, y + posX, width);
            return;
        }

        // 渲染滚动文本
        if (type[0] == 5) {
            if (selection.getTarget() != null) {
                String text = selection.getTarget().label;
                int color = GameConfig.colorPaletteA[selection.getTarget().tier];
                int startY = y + posX + height / 2;
                int startX = x + posY;
                short size = width;
                // The clip is reset before drawing so the name is not cut by an earlier clip, and
                // again afterwards.
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                graphics.setColor(color);
                // A name that fits is drawn whole with a shadow, centred vertically by subtracting
                // half the font height.
                if (graphics.getFont().stringWidth(text) <= size) {
                    UiHelper.drawShadowText(graphics, text, startX,
                            startY - (graphics.getFont().getHeight() >> 1), color, 0,
                            20);
                    return;
                }
                if (!expired) {
                    // 超宽时截断并加省略号
                    String clipped = text;
                    boolean cut = false;
                    // Before the timer expires, characters are dropped from the end one at a time
                    // until the text fits, and "..." is appended only if something was removed.
                    while (TextUtil.font.stringWidth(clipped) > size) {
                        clipped = clipped.substring(0, clipped.length() - 1);
                        cut = true;
                    }
                    if (cut) {
                        clipped = new StringBuffer(String.valueOf(clipped)).append("...").toString();
                    }
                    graphics.drawString(clipped, startX, startY - (graphics.getFont().getHeight() >> 1), 20);
                } else {
                    scrollOffset = UiHelper.drawScrollingLabel(graphics, text, startX,
                            startY - (graphics.getFont().getHeight() >> 1), size, color, scrollOffset,
                            true, false);
                    // drawScrollingLabel returns the next offset; a negative value marks the wrap,
                    // and the first non-negative value after it restarts the timer, so truncation
                    // and scrolling alternate.
                    if (scrollOffset < 0) {
                        scrollWrap = true;
                    }
                    if (scrollOffset >= 0
                            && scrollWrap) {
                        startTime = System.currentTimeMillis();
                        timerStarted = true;
                        expired = false;
                        scrollWrap = false;
                    }
                }
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            }
            return;
        }

        // 渲染关闭按钮
        if (type[0] == 30) {

            // The button is built once at its first painted position and reused after that.
            if (hint == null) {

                // 实例化关闭按钮
                hint = new CloseButton(x + posY, y + posX, (byte) 30);
                hint.setListener(this);
            }
            hint.paint(graphics);
        }
    }

    /**
     * If a dialog is open, accepting drops it along with the slotted item and the result items,
     * which returns the screen to grid interaction.
     */
    public final void accept(Object entry) {
        ActionController.getMapScene();
        new ChoiceList();
        if (dialog != null) {
            dialog = null;
            selection.setTarget(null);
            items = null;
        }
    }

    // 启动或停止计时
    private void setTimer(boolean status) {

        // Starting always resets elapsed to 0 and limit to 2000; stopping keeps both values.
        if (status) {
            timing = true;
            elapsed = 0;
            limit = 2000;
            return;
        }
        timing = false;
    }

    // 更新流程
    public final void tick() {
        // The timer is stopped before sending, so each completed run sends only one request and
        // then shows the waiting indicator.
        if (timing) {
            elapsed += TextUtil.frameDelta;
            if (elapsed >= limit) {
                setTimer(false);

                NetSender.sendItemRequest(owner, selection.getTarget().owner);
                PanelRegistry.getCanvas().showWaiting();
            }
        }
    }

    public final void onAction(byte actionId) {
        switch (actionId) {

            // 分解
            case 2:
                // Decomposing needs a slotted item; otherwise a hint asks the player to pick one.
                if (selection.getTarget() != null) {
                    slotA = itemMenu.getSelected();
                    slotB = itemMenu.getPageIndex();
                    setTimer(true);
                } else {
                    PanelRegistry.getCanvas().showHint("请选择要分解的装备");
                }
                break;

            // 返回
            case 30:
                // EquipScreen state is restored only when the result stage was reached and slots
                // were recorded by action 2.
                if (currentState == readyStage
                        && slotA != -1
                        && slotB != -1) {
                    EquipScreen.resetState(slotB, slotA);
                }
                finished = true;
                parent.accept(this);
                break;
        }
    }

    public final void drawItem(Graphics graphics, ItemInfo2 target, byte itemId, int x,
                              int y, String color) {
        com.evrabex.king.Control.MapScene current = ActionController.getMapScene();
        // No tooltip is shown while any panel waits in the map scene's dialog queue; otherwise it
        // is placed at y 290.
        if (current.dialogQueue.panels.size() > 0) {
            return;
        }
        panel.setY(290);
        panel.show(graphics, target, itemId, x, y, color);
    }

    public final void onAction(PointerState event, byte id, int type) {

        // 选项菜单回调
        if (id == 4) {
            // For the option menu (id 4), flag 2 runs the highlighted choice and any other event
            // just closes it; every branch ends with the menu cleared.
            if ((type & 2) != 0) {
                String item = optionMenu.items[optionMenu.selectedIndex];

                // 详情按钮
                if (item.equals(options[0])) {
                    NetSender.sendDetail(itemMenu.getSelectedItem().owner);
                    PanelRegistry.getCanvas().showWaiting();
                } else

                // 比较按钮
                if (item.equals(options[1])) {
                    NetSender
                            .sendCompare(itemMenu.getSelectedItem().owner);
                    PanelRegistry.getCanvas().showWaiting();
                } else

                // 丢弃按钮
                if (item.equals(options[2])) {
                    DiscardItemPanel popup = null;
                    ItemInfo2 target = itemMenu.getSelectedItem();
                    popup = new DiscardItemPanel(target, this);
                    ActionController.getMapScene().dialogQueue.push(popup);
                } else

                // 取消按钮
                if (item.equals(options[3])) {
                }
                optionMenu = null;

            } else {

                // 关闭选项卡
                optionMenu = null;
            }
            return;
        }

        // Without flag 0x20, a flag-4 event on the grid (id 1) with an item selected opens the
        // option menu at the hit point and hides the tooltip; id 3 is ignored.
        if ((type & 0x20) == 0) {
            if (id == 3) {
                return;
            }

            if ((type & 4) != 0) {
                if (id == 1
                        && itemMenu.getSelectedItem() != null) {
                    if (itemMenu.getSelectedItem() != null) {
                        int x = 0, y = 0;
                        x = itemMenu.getHitX();
                        y = itemMenu.getHitY();

                        // 显示选项菜单
                        optionMenu = new ChoiceList();
                        optionMenu.setItemsAt(options, (short) x, (short) y);
                        optionMenu.setListener((SelectListener) this);
                        optionMenu.setMode((byte) 4);

                        // 关闭弹窗
                        panel.clear();
                    }
                }
                return;
            }
        } else {
            // With flag 0x20 the event is a drag, ignored while the timer runs.
            if (timing) {
                return;
            }
            short xx = event.holdPos[0];
            short yy = event.holdPos[1];

            // 拖拽结果
            if (id == 1
                    && (type & 0x2) != 0) {
                // The drop point must lie inside the bounds, edges included: with bounds {100, 50,
                // 40, 40}, a drop at (140, 90) still counts, and only eligible items become the
                // target.
                boolean flag = xx >= bounds[0]
                        && xx <= bounds[0] + bounds[2]
                        && yy >= bounds[1]
                        && yy <= bounds[1] + bounds[3];
                if (flag) {
                    if (isEligible(itemMenu.getSelectedItem())) {
                        ItemInfo2 target = itemMenu.getSelectedItem();
                        selection.setTarget(target);
                    }
                }
                return;
            }
            return;
        }
    }

    public final void onValue(byte itemId, int flags) {
        // A flag-2 value event from the grid (id 1) requests details of the selected item.
        if (itemId == 1
                && (flags & 0x2) != 0) {
            NetSender.sendDetail(itemMenu.getSelectedItem().owner);
            PanelRegistry.getCanvas().showWaiting();
        }
    }

    public final void onPause() {
    }

    public final void onKey(int keyCode) {
    }

    public final void onResult(ObjectId msg) {
        NetSender.forwardPacket(msg);
    }

    public final void onPacket(PacketReader reader) {
        int msgType = reader.getMsgType();
        byte status;
        switch (msgType) {

            // The waiting message is hidden first; status 0 carries a count byte and that many
            // entries and moves to the ready stage, and any other status carries a byte and then
            // an error string shown as a hint.
            case 9507:
                MapScene.hideMessage();
                if ((status = reader.getStatus()) == 0) {
                    byte count = reader.readByte();
                    items = new ItemInfo2[count];
                    for (byte i = 0; i < count; ++i) {
                        items[i] = PacketDecoder.readSpriteEntry(reader);
                    }
                    setStage(readyStage);
                    break;
                }
                reader.readByte();
                String errorMsg = reader.readString();
                MapScene dispatcher = PanelRegistry.getCanvas();
                dispatcher.showHint(errorMsg);
                break;

            // A successful reply adds the decoded entry to the tooltip; a non-zero status is
            // ignored.
            case 11019:
                if ((status = reader.getStatus()) == 0) {
                    ClassInfo result = PacketDecoder.readCompactClass(reader);
                    panel.addEntry(result);
                    break;
                }
                break;

            // A successful reply opens a ServerSelectPage on the dialog queue; a non-zero status
            // is ignored.
            case 11021:
                if ((status = reader.getStatus()) == 0) {
                    ClassInfo msg = PacketDecoder.readClassFile(reader);
                    ServerSelectPage page = new ServerSelectPage(msg);
                    com.evrabex.king.Control.MapScene controller = ActionController.getMapScene();
                    controller.dialogQueue.push(page);
                    MapScene.hideMessage();
                    break;
                }
                break;
        }
    }

    public final void accept(ClassInfo reader) {
    }

    public final void onPointer(PointerState event) {
        // 对话框事件
        if (dialog != null) {
            dialog.onMessage(event);
            return;
        }

        if (timing) {
            return;
        }
        // 触摸处理
        if ((optionMenu != null && optionMenu.onPointer(event))
                || (hint != null && hint.handleTouch(event))
                || panel.handleInput(event)
                || (tip != null && tip.handleTouch(event))
                || itemMenu.handleTouch(event)) {
            return;
        }
        itemMenu.getPager().handleTouch(event);

    }

    /**
     * 装备可以分解
     * @param equipment 装备
     */
    private static boolean isEligible(ItemInfo2 equipment) {
        // Both conditions must hold: a tier-4 item with sortKey 0 is rejected, as is any item of
        // another tier.
        return equipment.sortKey > 0
                && equipment.tier == 4;
    }

    public final void onItemSelected(ItemInfo2 entry, int index) {
        // The page and slot are read from the grid at the time of the call, with the choice index
        // narrowed to a byte.
        NetSender.sendSelection(itemMenu.getPageIndex(), itemMenu.getSelected(),
                entry.owner, (byte) index);
    }
}
