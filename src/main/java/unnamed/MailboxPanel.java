/*
 * Runs the mail panel: a list of received or sent mail, a detail view of one mail with its own
 * action menu, and a compose view. The constructor renders layout "105.mf" with a null Graphics,
 * which makes the layout callbacks (drawItem, drawTextBlock, drawItemExt) create the widgets and
 * measure the list area; the same callbacks draw those widgets once a Graphics is given. Server
 * replies in onPacket fill mailItems and currentMail and move the panel between states. Keys and
 * touches are routed by currentState. Confirmation dialogs are pushed with a code of 1, 2 or 3 and
 * answered through onResult, and refreshMenu.checked[0] gates the detail, reply and extract
 * actions.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.MapScene;

// 邮件系统面板 (布局 105.mf) — 邮件列表(收信/发信) + 邮件详情 + 撰写邮件
// state: 0=列表 1=撰写 4=放弃发送确认 6=详情 7=操作菜单
public final class MailboxPanel extends MenuScreen
        implements WaitTimeoutListener, ItemRenderer, ActionListener,DialogCallback {

    // ---- 服务器返回数据 ----
    private ClassInfo serverInfo;
    /**
     * Static, so every panel instance shares these values; a status-0 mail-config reply (18433)
     * fills them as three ints in the order they are read.
     */
    public static int[] values = new int[3]; // 邮件系统参数

    // ---- 列表面板 ----
    private MailListView listView; // 带滚动的邮件列表
    /**
     * Set once in the layout's create pass in drawItemExt, read when the first list reply builds
     * listView, then set back to null.
     */
    private Rect listRect; // 列表渲染区域
    /**
     * Created lazily the first time layout element 30 is drawn. Its listener id 30 is handled in
     * onAction, and onPointer checks it for null because touches can arrive before the first
     * paint.
     */
    private CloseButton loadingIndicator; // 关闭按钮
    /**
     * Set by every list reply (18437) whatever its status; while it is false and no listView
     * exists, the list area shows a "receiving mail" text.
     */
    private boolean listReceived; // 列表数据是否已接收

    // ---- Tab栏 (收信/发信) ----
    private ScrollableMenu tabBar; // 收信/发信标签
    /**
     * Computed in the create pass as (list height / rowHeight) - 1 and passed as the second
     * argument of requestMailList; e.g. height 150 and rowHeight 25 give 6 - 1 = 5.
     */
    private byte mailType; // 每页显示的邮件数
    private ImageButton refreshButton; // "刷新邮箱" 按钮

    // ---- 撰写邮件 ----
    private MailComposeScreen composePanel; // 撰写/回复邮件面板

    // ---- 邮件数据 ----
    private SlotInfo[] mailItems; // 邮件列表数组
    /**
     * Replaced by each list reply and lowered by one when a delete confirmation (code 2) is
     * accepted.
     */
    private short mailCount; // 当前收件箱邮件总数

    // ---- 邮件详情 ----
    private MailDetail currentMail; // 当前查看的邮件详情
    /**
     * Rebuilt on each entry to state 7 from the menuLabels row that matches the detail page shown.
     */
    private ChoiceList actionMenu; // 操作菜单
    /**
     * Rebuilt by createMenu from currentMail; it is null while no mail is open. paint, onPointer
     * and the state 6/7 key handling read its pageIndex.
     */
    private MailPanel menu; // 邮件详情渲染器
    /**
     * At least 25, or the font height when that is taller; it is also the divisor for mailType.
     */
    private byte rowHeight; // 列表行高
    private MapRenderer screenLayout; // 面板布局 (105.mf)
    private boolean menuOpen = false; // 列表项菜单是否展开
    /**
     * mode is set to 1 before the create pass; in the draw pass, mode 0 makes the list area draw
     * nothing.
     */
    private StatValues viewState; // 面板构建期渲染状态

    // ---- 操作菜单选项 (按详情页) ----
    // [0]=加为好友/加入黑名单 [1]=回复/删除 [2]=提取/详情/删除
    private String[][] menuLabels = { { "加为好友", "加入黑名单", "取消" }, { "回复", "删除", "取消" },
            { "提取", "详情", "删除", "取消" } };

    /**
     * Holds the per-row menu (detail/delete/cancel); its items are only filled when the select key
     * opens it.
     */
    private ChoiceList itemMenu; // 列表项菜单 (详细/删除/取消)
    /**
     * The single "刷新" entry is never shown by this code. Its checked[0] is recomputed by
     * updateRefreshEnabled and means "the list has focus and a row is selected".
     */
    private ChoiceList refreshMenu; // "刷新" 项及其启用状态

    public ObjectId context; // 游戏上下文
    /**
     * Every close path hands this panel to accept, and the panel does nothing further itself.
     */
    private Consumer sceneManager; // 面板切换回调

    // 注意: state 来自 MenuScreen 父类
    // 0=列表 | 1=撰写 | 4=放弃发送确认 | 6=详情 | 7=操作菜单

    public MailboxPanel(Consumer sceneManager, ObjectId context) {
        this.sceneManager = sceneManager;
        this.context = context;
        // The layout must exist before the null-graphics render below, which runs the create
        // callbacks.
        screenLayout = new MapRenderer("mf", "105.mf");
        viewState = new StatValues();
        viewState.mode = 1;
        // Create pass: the null Graphics builds tabBar, refreshButton, listRect, rowHeight and
        // mailType. reload and the list request below depend on these, so this render has to come
        // first.
        screenLayout.render(null, this, viewState);

        // Starts in the list state; reload then builds refreshMenu and itemMenu for it.
        currentState = 0;
        reload();

        NetSender.requestMailConfig(context); // 请求邮件参数
        // Asks for the first list page using the mailType just measured; the reply arrives as
        // message 18437.
        NetSender.requestMailList(context, mailType, (byte) 1, (short) 0); // 请求邮件列表
        // The waiting prompt gets this panel as its listener. The panel's execute callback, which
        // closes it, is the one it implements for that role.
        PanelRegistry.getCanvas().showWaiting(this); // 显示等待提示
    }

    // ---- Tick ----

    public final void tick() {
        // The compose panel only animates while it is the visible state, even though it stays
        // alive after leaving state 1.
        if (composePanel != null && currentState == 1) {
            composePanel.tick();
        }
        super.tick();
    }

    // ---- 页面加载 / 打开子页面 ----

    public final void reload() {
        // Builds the UI for the state just entered. States 4 and 7 push or prepare overlays, and
        // state 6 needs nothing because createMenu already ran when the detail arrived.
        switch (currentState) {
            case 0:
                // 列表模式初始化
                refreshMenu = new ChoiceList();
                refreshMenu.items = new String[] { "刷新" };
                // One flag per item, starting false, so detail, reply and extract stay disabled
                // until updateRefreshEnabled finds a selected row.
                refreshMenu.checked = new boolean[refreshMenu.items.length];

                ActionController.getMapScene();
                updateRefreshEnabled();

                // A fresh empty menu each time the list state is entered, so no earlier selection
                // carries over.
                itemMenu = new ChoiceList();
                break;
            case 1:
                // 打开撰写邮件面板
                tabBar.selectIndex((short) 1);
                // The first visit creates the compose panel; later visits reload the existing one
                // so its draft is kept.
                if (composePanel == null) {
                    createCompose();
                } else {
                    composePanel.reload();
                    // A negative compose cursor means no field holds focus, so focus goes back to
                    // the tab bar.
                    if (composePanel.getCursor() < 0) {
                        tabBar.setFocusable(true);
                    }
                    tabBar.selectIndex((short) 1);
                }
                // Once a compose field has the cursor, the tab bar gives up focus so the keys
                // reach the compose panel.
                if (composePanel.getCursor() >= 0) {
                    tabBar.setFocusable(false);
                }
                break;
            case 4:
                // 放弃编写邮件?
                ReviveMenu dialog = new ReviveMenu(this,
                        new MessageDialog("是否放弃发送此邮件", true, true), (byte) 3);
                ActionController.getMapScene().dialogQueue.push(dialog);
                break;
            case 6:
                break;
            case 7:
                // 打开操作菜单
                if (currentMail.kind == 3) {
                    menuLabels[2][2] = "退信";
                    menuLabels[1][1] = "退信";
                } else {
                    menuLabels[2][2] = "删除";
                    menuLabels[1][1] = "删除";
                }

                actionMenu = new ChoiceList();
                // The row is chosen by detail page: 0 gives friend/blacklist, 1 gives
                // reply/delete, 2 gives the attachment actions.
                actionMenu.setItemsAt(menuLabels[menu.pageIndex], 0, 0);
                // When the first attachment reports isHandleOne, "比较" is inserted at index 2,
                // which moves delete to 3 and cancel to 4. The page-2 key handling in state 7
                // relies on exactly this order.
                if (menu.pageIndex == 2 && currentMail.attributes != null
                        && currentMail.attributes.length > 0
                        && currentMail.attributes[0].isHandleOne()) {
                    String[] foodText = { "提取", "详情", "比较", "删除", "取消" };
                    actionMenu.setItemsAt(foodText, 0, 0);

                }
                break;
            default:
                break;
        }

    }
    // ---- 确认弹窗回调 (1=提取付费邮件 2=删除/退回 3=放弃编写) ----

    public final void onResult(boolean confirmed, boolean runOnUiThread, byte v) {
        // v is the code given to the ReviveMenu: 1 for paid extraction, 2 for delete or return, 3
        // for discarding a draft.
        switch (v) {
            case 1:
                // 提取付费邮件?
                if (confirmed) {
                    // The server answers the extraction with message 18441, which clears the
                    // attachment on success.
                    NetSender.extractAttachment(context,
                            currentMail.template);
                    PanelRegistry.getCanvas().showWaiting();
                } else if (runOnUiThread) {
                    // A refusal returns to the state the panel was in before, but only when
                    // runOnUiThread is set.
                    setState(previousState);
                }
                break;
            case 2:
                if (confirmed) {
                    // Accepted: the selection is passed to listView.commitSelection and the local
                    // count drops by one. Refused: the list scrolls down, is fetched again from
                    // listView.getRowHeight(), and the panel returns to the list.
                    listView.commitSelection();
                    mailCount--;
                } else {
                    listView.scrollDown();
                    NetSender.requestMailList(context, mailType, (byte) 1, listView.getRowHeight());
                    PanelRegistry.getCanvas().showWaiting();
                    setState(0);
                }
                break;
            case 3:
                if (confirmed) {
                    // Discarding the draft closes the whole panel, not just the compose view.
                    sceneManager.accept(this);
                } else if (runOnUiThread) {
                    setState(1);
                }
                break;
        }

    }
    // ---- 打开回复 ----

    public final void openReply() {
        // Always builds a new compose panel, so any earlier draft is dropped; the recipient comes
        // from the mail's description field.
        createCompose();
        composePanel.receiverName = currentMail.description; // 设置收件人
        setState(1);
    }

    // ---- 创建子面板 ----

    private void createCompose() {
        // A cursor of -1 leaves focus on the tab bar, which is also passed in as the compose
        // panel's floating panel.
        composePanel = new MailComposeScreen(this, 0, screenLayout);
        composePanel.setOwner(context);
        composePanel.setCursor(-1);
        composePanel.setFloatPanel(tabBar);
    }

    private void createMenu() {
        // Called after a detail reply and after every extraction reply, so the renderer always
        // reflects the current attachment, gold and crystal values.
        menu = currentMail == null ? null : new MailPanel(this, currentMail, screenLayout, this);
    }

    public final void paint(Graphics g) {
        // Tab 0 draws the layout and, if one is open, the mail detail on top of it; tab 1 draws
        // only the compose panel.
        if (tabBar.selected == 0) {
            screenLayout.render(g, this, viewState);
            if (menu != null) {
                menu.paint(g);

            }
        } else if (tabBar.selected == 1) {
            composePanel.render(g);
        }
    }

    // ---- 按键处理 ----

    public final void onKey(int keyCode) {
        // State 4 has no branch here, because its dialog in the scene's queue takes the input.
        switch (currentState) {
            case 0:


                // 列表项菜单展开
                if (menuOpen) {
                    itemMenu.syncSelection(keyCode);

                    // The close key dismisses the row menu and resets its selection to the first
                    // entry.
                    if (keyCode == -22) {
                        itemMenu.selectedIndex = 0;
                        menuOpen = false;
                    }
                    // 确认选择
                    if (keyCode == 5) {
                        switch (itemMenu.selectedIndex) {
                            case 0: // 详细
                                // Needs a non-empty list and the refresh flag (list focused, row
                                // selected). The row is marked quality 1 locally before the reply,
                                // and a detail reply (18439) opens state 6.
                                if (mailItems != null && mailItems.length > 0
                                        && refreshMenu.checked[0]) {
                                    NetSender.requestMailDetail(context,
                                            mailItems[listView.getSelectedIndex()].item);
                                    mailItems[listView.getSelectedIndex()].quality = 1;
                                    PanelRegistry.getCanvas().showWaiting();
                                }
                                break;
                            case 1: // 删除
                                if (mailItems != null && mailItems.length > 0) {
                                    String label = "删除";
                                    // A row whose isComplete is true is offered as "退回" rather
                                    // than delete; both use confirmation code 2.
                                    if (listView.getSelectedItem().isComplete()) {
                                        label = "退回";
                                    }
                                    ReviveMenu dialog = new ReviveMenu(this,
                                            new MessageDialog("是否" + label + "此邮件？", true, true),
                                            (byte) 2);
                                    ActionController.getMapScene().dialogQueue.push(dialog);
                                }
                                break;
                        }
                        // Any confirmation closes and resets the menu, including "取消" at index 2,
                        // which has no case of its own.
                        itemMenu.selectedIndex = 0;
                        menuOpen = false;
                    }
                    break;

                }

                switch (keyCode) {
                    // With an empty list, down does nothing, so focus stays on the tab bar.
                    case 2: // 向下: 焦点从标签栏移到列表
                        if (mailItems == null || mailItems.length <= 0) break;
                        if (tabBar.isFocusable()) {
                            tabBar.setFocusable(false); // 焦点下移
                            listView.setActive(true);
                        } else {
                            if (listView != null && mailItems != null && mailItems.length > 0) {
                                listView.select(keyCode);
                            }
                        }
                        updateRefreshEnabled();
                        break;
                    case 0: // 向上
                        if (mailItems == null || mailItems.length <= 0) break;

                        // At the top row, up returns focus to the tab bar instead of moving the
                        // selection.
                        if (listView != null && listView.getSelectedIndex() != 0) {
                            if (mailItems != null && mailItems.length > 0) {
                                listView.select(keyCode);
                            }
                        } else { // 焦点上移
                            tabBar.setFocusable(true);
                            listView.setActive(false);
                        }
                        updateRefreshEnabled();
                        break;
                    // Only two tabs exist, so left and right both switch to compose while the tab
                    // bar has focus; otherwise the key moves within the list.
                    case 3: // 标签栏有焦点时切换到发信
                        if (tabBar.isFocusable()) {
                            setState(1);
                            break;
                        }
                        listView.select(keyCode);
                        break;
                    case 1: // 标签栏有焦点时切换到发信
                        if (tabBar.isFocusable()) {
                            setState(1);
                            break;
                        }
                        listView.select(keyCode);
                        break;
                    case -22: // 关闭
                        sceneManager.accept(this);
                        break;
                    case 5: // 打开列表项菜单
                        // The row menu only opens when listView.hasMore() is true.
                        if (listView.hasMore()) {
                            menuOpen = true;
                            itemMenu.setItemsAt(new String[] { "详细", "删除", "取消" }, 100,
                                    listView.getPageIndex());
                        }
                        break;
                    case 15: // 切换到发信
                        setState(1);
                        break;
                    case 6: // 请求邮件列表
                        // Sends 8 as the second argument in place of mailType, and this panel
                        // again becomes the waiting prompt's listener.
                        NetSender.requestMailList(context, (byte) 8, (byte) 1, (short) 0);
                        PanelRegistry.getCanvas().showWaiting(this);
                        break;
                }
                // Recomputed after every list key, so the flag follows the focus and selection
                // changes made above.
                updateRefreshEnabled();
                break;

            case 1: // 撰写页按键
                switch (keyCode) {
                    case 1:
                    case 3: // 标签栏有焦点时切回收信
                        // With the tab bar focused, left or right returns to the list and keeps
                        // the list inactive, so focus stays on the tabs.
                        if (tabBar.isFocusable()) {
                            setState(0);
                            if (listView != null) listView.setActive(false);
                        } else {
                            composePanel.onKey(keyCode);
                        }
                        break;
                    case 2: // 向下: 焦点移入撰写面板
                        // Down hands focus from the tabs to the first compose field (cursor 0);
                        // further downs go to the compose panel.
                        if (tabBar.isFocusable()) {
                            tabBar.setFocusable(false);
                            composePanel.setCursor(0);
                        } else {
                            composePanel.onKey(keyCode);
                        }
                        break;
                    case -22: // 关闭
                        // Close is handled here only when the compose panel's own state is 0: a
                        // non-empty draft asks through state 4, and an empty one closes at once.
                        // In any other compose state the compose panel gets the key.
                        if (composePanel != null && composePanel.currentState == 0) {
                            if (!composePanel.isEmpty()) {
                                // 有内容,询问放弃
                                setState(4);
                            } else {
                                sceneManager.accept(this);
                            }
                        } else if (composePanel != null) {
                            composePanel.onKey(keyCode);
                        }
                        break;
                    default:
                        composePanel.onKey(keyCode);
                }
                break;

            case 6: // 邮件详情页按键
                // changePage sees every key before the switch below, so action keys also reach the
                // page navigation.
                menu.changePage(keyCode);
                switch (keyCode) {
                    case -22: // 关闭 → 返回列表
                        setState(0);
                        break;
                    case 5: // 操作菜单
                        // On pages 0 and 1 the action menu opens only for mail whose quality is 1;
                        // page 2 always opens it.
                        if (menu.pageIndex == 0 || menu.pageIndex == 1) {
                            if (currentMail.quality == 1) {
                                setState(7);
                            }
                        } else {
                            setState(7);
                        }
                        break;
                    case 6: // 回复
                        if (refreshMenu.checked[0]) {
                            createCompose();
                            MailComposeScreen compose = composePanel;
                            String recipientName = currentMail.description;
                           
                            compose.receiverName = recipientName;
                            setState(1);
                        }
                        break;
                    case 7: // 提取附件
                        // Extraction needs an attachment, a gold amount (level) or a crystal
                        // amount (price). Kind 3 mail first asks for payment with code 1; other
                        // kinds send the request directly.
                        if (refreshMenu.checked[0]
                                && ((currentMail.attributes != null
                                && currentMail.attributes.length > 0)
                                || currentMail.level > 0
                                || currentMail.price > 0)) {
                            if (currentMail.kind == 3) {
                                // 付费邮件需要确认
                                ReviveMenu dialog = new ReviveMenu(this,
                                        new MessageDialog(
                                                "提取附件需要支付<color=0xffff00|" + currentMail.level
                                                + "金币," + currentMail.price + "水晶币> ",
                                                true, true),
                                        (byte) 1);
                                ActionController.getMapScene().dialogQueue.push(dialog);
                            } else {
                                // 直接提取
                                NetSender.extractAttachment(context,
                                        currentMail.template);
                                PanelRegistry.getCanvas().showWaiting();
                            }
                        }
                        break;
                    case 8: // 删除
                        // Deleting from the detail view asks with code 2; the server's answer
                        // arrives as 18443.
                        String label = "删除";
                        if (currentMail.kind == 3) {
                            label = "退回";
                        }

                        ReviveMenu dialog = new ReviveMenu(this,
                                new MessageDialog("是否" + label + "此邮件？", true, true),
                                (byte) 2);
                        ActionController.getMapScene().dialogQueue.push(dialog);
                        break;
                }
                break;

            case 7: // 操作菜单按键
                // A true result from syncSelection is treated as a select key, so choosing an item
                // acts on it at once.
                boolean selected = actionMenu.syncSelection(keyCode);
                if (selected) {
                    keyCode = 5;
                }

                // 确认操作菜单选择
                if (keyCode == 5) {

                    // Indexes follow the menuLabels row of the current page. currentMail.count is
                    // passed as the contact to add (type 0 friend, 1 blacklist), and the panel
                    // then returns to the detail state.
                    if (menu.pageIndex == 0) {
                        if (actionMenu.selectedIndex == 0) { // 加为好友
                            NetSender.addContact(currentMail.count, (byte) 0);
                            currentState=6;
                            PanelRegistry.getCanvas().showWaiting();

                        } else if (actionMenu.selectedIndex == 1) { // 加入黑名单
                            NetSender.addContact(currentMail.count, (byte) 1);
                            currentState=6;
                            PanelRegistry.getCanvas().showWaiting();
                        }

                    } else if (menu.pageIndex == 1) {
                        if (actionMenu.selectedIndex == 0) { // 回复
                            // Reply is refused with a message when count is not positive.
                            if (currentMail.count > 0) {
                                createCompose();
                                MailComposeScreen compose = composePanel;
                                String recipientName = currentMail.description;
                              
                                compose.receiverName = recipientName;
                                setState(1);
                            } else {
                                PanelRegistry.getCanvas().showMessage("无法回复该邮件");
                            }
                        } else if (actionMenu.selectedIndex == 1) { // 删除
                            String label = "删除";
                            if (currentMail.kind == 3) {
                                label = "退回";
                            }
                            ReviveMenu dialog = new ReviveMenu(this,
                                    new MessageDialog("是否" + label + "此邮件？", true, true),
                                    (byte) 2);
                            ActionController.getMapScene().dialogQueue.push(dialog);
                        }

                    } else if (menu.pageIndex == 2) { // 附件
                        // Page 2 indexes are 0 extract and 1 detail. With a compare entry, 2 is
                        // compare, 3 delete and 4 cancel; without one, 2 is delete and 3 cancel.
                        if (actionMenu.selectedIndex == 0) { // 提取
                            if (currentMail.kind == 3) {
                                ReviveMenu dialog = new ReviveMenu(this,
                                        new MessageDialog(
                                                "提取附件需要支付<color=0xffff00|" + currentMail.level
                                                + "金币," + currentMail.price + "水晶币> ",
                                                true, true),
                                        (byte) 1);
                                ActionController.getMapScene().dialogQueue.push(dialog);
                            } else {
                                NetSender.extractAttachment(context,
                                        currentMail.template);
                                currentState=6;
                                PanelRegistry.getCanvas().showWaiting();
                            }
                        } else if (actionMenu.selectedIndex == 1) { // 详情
                            NetSender.requestAttachmentInfo(currentMail.template,
                                    currentMail.attributes[0].owner);
                            PanelRegistry.getCanvas().showWaiting();
                        } else if (actionMenu.selectedIndex == 2) { // 比较 (无比较项时为删除)
                            if (currentMail.attributes != null
                                    && currentMail.attributes.length > 0) {
                                if (currentMail.attributes[0].isHandleOne()) {
                                    NetSender.requestCompare(
                                            currentMail.template,
                                            currentMail.attributes[0].owner);
                                } else {
                                    String label = "删除";
                                    if (currentMail.kind == 3) {
                                        label = "退回";
                                    }
                                    ReviveMenu dialog = new ReviveMenu(this,
                                            new MessageDialog("是否" + label + "此邮件？", true, true),
                                            (byte) 2);
                                    ActionController.getMapScene().dialogQueue.push(dialog);
                                }
                            }
                        } else if (actionMenu.selectedIndex == 3 // 删除 (有比较项时)
                                && currentMail.attributes != null
                                && currentMail.attributes.length > 0
                                && currentMail.attributes[0].isHandleOne()) {
                            String label = "删除";
                            if (currentMail.kind == 3) {
                                label = "退回";
                            }
                            ReviveMenu dialog = new ReviveMenu(this,
                                    new MessageDialog("是否" + label + "此邮件？", true, true),
                                    (byte) 2);
                            ActionController.getMapScene().dialogQueue.push(dialog);
                        }
                    }
                    // Cancel is the last item in every row, and this check runs after the page
                    // branches, so cancel on any page returns to the detail view.
                    if (actionMenu.selectedIndex == actionMenu.items.length - 1) { // 取消
                        currentState=6;
                        break;
                    }
                }
                // The close key leaves the action menu for the detail view without acting.
                if (keyCode == -22) {
                    currentState=6;
                }
                break;
        }
    }

    /** 更新刷新菜单的启用状态 */
    private void updateRefreshEnabled() {
        // Cleared when the tab bar has focus or no row is selected (negative index); set in every
        // other case.
        if (tabBar.isFocusable() || listView.getSelectedIndex() < 0) {
            refreshMenu.checked[0] = false;
            return;
        }
        refreshMenu.checked[0] = true;
    }

    // ---- 网络包处理 ----

    public final void onPacket(PacketReader msg) {
        switch (msg.getMsgType()) {
            case 11021:
                byte status_s2c11021 = msg.getStatus();
                // While composing, this reply belongs to the compose panel, which gets the message
                // unread.
                if (currentState == 1) {
                    composePanel.onPacket(msg);
                    break;
                }
                MapScene.hideMessage();
                // Status 0 carries a class file; a ServerSelectPage built from it is pushed onto
                // the scene's dialog queue. Other statuses only hide the message.
                if (status_s2c11021 == 0) {
                    serverInfo = PacketDecoder.readClassFile(msg);
                    ServerSelectPage serverList = new ServerSelectPage(serverInfo);
                    ActionController.getMapScene().dialogQueue.push(serverList);
                    MapScene.hideMessage();
                    break;
                }
                break;
            // Reply to the attachment-detail request: a compact class is added to the open mail's
            // renderer, and it is ignored when no mail is open.
            case 11031:
                MapScene.hideMessage();
                if (menu != null) {
                    ClassInfo cls = PacketDecoder.readCompactClass(msg);
                    menu.pageIndex = 2; // the tip is the attachment's: it is the mail's page now, whose tip paint shows
                    menu.renderer.addEntry(cls);
                    break;
                }
                break;
            // Handled like 11021 except that it is never routed to the compose panel.
            case 11033:
                byte status_s2c11033 = msg.getStatus();

                MapScene.hideMessage();
                if (status_s2c11033 == 0) {
                    serverInfo = PacketDecoder.readClassFile(msg);
                    ServerSelectPage serverList = new ServerSelectPage(serverInfo);
                    ActionController.getMapScene().dialogQueue.push(serverList);
                    MapScene.hideMessage();
                    break;
                }
                break;
            // Mail-config reply: on success three ints fill values; -2 reports an insufficient VIP
            // level.
            case 18433:
                byte status_s2c = msg.getStatus();
                if (status_s2c == 0) {
                    values[0] = msg.readInt();

                    values[1] = msg.readInt();

                    values[2] = msg.readInt();
                } else {
                    switch (status_s2c) {
                        case -2:
                            PanelRegistry.getCanvas().showMessage("VIP等级不够");
                            break;
                        case 0:
                            PanelRegistry.getCanvas().showMessage("该NPC没有邮件功能");
                            sceneManager.accept(this);
                            break;
                    }
                }
                break;
            // List reply: the fields are read in the order the server wrote them, so reordering
            // these reads would misparse the rest of the message.
            case 18437:
                listReceived = true;
                byte status_s2c2 = msg.getStatus();
                MapScene.hideMessage();
                if (status_s2c2 == 0) {
                    // The first short is passed on to the list view as its index; the second short
                    // is read and discarded.
                    short tabIndex = msg.readShort();
                    msg.readShort();
                    short unreadMails = 0;
                    mailCount = msg.readShort();
                    mailItems = new SlotInfo[mailCount];
                    for (int i = 0; i < mailCount; i++) {
                        mailItems[i] = new SlotInfo();
                        mailItems[i].item = PacketDecoder.readBlock8(msg);
                        mailItems[i].state = msg.readByte();
                        mailItems[i].quality = msg.readByte();
                        mailItems[i].count = msg.readInt();
                        mailItems[i].label = msg.readString();
                        mailItems[i].value = msg.readInt();
                        mailItems[i].kind = msg.readByte();
                        // Rows whose state is 0 are counted as unread, and that count drives the
                        // map scene's flash timer.
                        if (mailItems[i].state == 0) {
                            unreadMails++;
                        }
                    }
                    // Create list on first set, then use setItemList for updates
                    if (listView == null) {
                        listView = new MailListView(listRect.getX(), listRect.getY(),
                                listRect.getW(), listRect.getH(), context);
                        listView.setItems(mailItems, rowHeight, tabIndex);
                        listRect = null;
                    } else {
                        listView.setItemList(mailItems, tabIndex);
                    }

                    ActionController.getMapScene().keyHandler.setFlashTimer(unreadMails);
                    break;
                }
                switch (status_s2c2) {
                    case -2:
                        PanelRegistry.getCanvas().showMessage("VIP等级不够");
                        break;
                    case 1:
                        PanelRegistry.getCanvas().showMessage("该NPC没有邮件功能");
                        sceneManager.accept(this);
                        break;
                    case 4:
                        PanelRegistry.getCanvas().showMessage("参数错误");
                        sceneManager.accept(this);
                        break;
                }

                break;
            // Detail reply: the second byte after kind is read and discarded. Attribute entries
            // follow a short count, then gold, crystal and quality.
            case 18439:
                byte status_s2c3 = msg.getStatus();
                MapScene.hideMessage();
                if (status_s2c3 == 0) {
                    MailDetail mail = new MailDetail();
                    mail.template = PacketDecoder.readBlock8(msg);
                    mail.kind = msg.readByte();
                    msg.readByte();
                    mail.name = msg.readString();
                    mail.count = msg.readInt();
                    mail.description = msg.readString();
                    mail.extra = msg.readString();
                    short attrCount = msg.readShort();
                    mail.attributes = new ItemInfo2[attrCount];
                    for (int i = 0; i < attrCount; i++) {
                        mail.attributes[i] = PacketDecoder.readSpriteEntry(msg);
                    }
                    mail.level = msg.readInt();
                    mail.price = msg.readInt();
                    mail.quality = msg.readByte();
                    // The new mail replaces the old one before createMenu, so the renderer is
                    // built from the fresh data, and then the detail state opens.
                    currentMail = mail;
                    createMenu();
                    setState(6);
                    break;
                }
                // Error statuses: 1 closes the panel; 2, 3, 4 and -2 return to the list with a
                // message.
                if (status_s2c3 == 1) {
                    sceneManager.accept(this);
                    PanelRegistry.getCanvas().showMessage("该NPC没有邮件功能");
                    break;
                }
                if (status_s2c3 == 2) {
                    setState(0);
                    PanelRegistry.getCanvas().showMessage("找不到您要查看的邮件");
                    break;
                }
                if (status_s2c3 == 3) {
                    setState(0);
                    PanelRegistry.getCanvas().showMessage("邮件打开失败");
                    break;
                }
                if (status_s2c3 == 4) {
                    setState(0);
                    PanelRegistry.getCanvas().showMessage("没有权限查看此邮件");
                    break;
                }
                if (status_s2c3 == -2) {
                    setState(0);
                    PanelRegistry.getCanvas().showMessage("VIP等级不够");
                    break;
                }
                break;
            // Extraction reply. On success, attachments, gold and crystal are cleared, so the
            // extract condition fails from then on, and a code-2 dialog offers to delete the mail.
            case 18441:
                byte status_s2c4 = msg.getStatus();
                MapScene.hideMessage();
                switch (status_s2c4) {
                    case -2:
                        PanelRegistry.getCanvas().showMessage("VIP等级不够");
                        break;
                    case 0:
                        currentMail.attributes = new ItemInfo2[0];
                        currentMail.level = 0;
                        currentMail.price = 0;
                        createMenu();
                        currentState=previousState;
                        ReviveMenu dialog2 = new ReviveMenu(this,
                                new MessageDialog("附件已提取,是否删除此邮件？", true, true), (byte) 2);
                        ActionController.getMapScene().dialogQueue.push(dialog2);
                        break;
                    case 1:
                        PanelRegistry.getCanvas().showMessage("该NPC没有邮件功能");
                        sceneManager.accept(this);
                        break;
                    case 2:
                        PanelRegistry.getCanvas().showMessage("该邮件已被删除");
                        break;
                    case 3:
                        PanelRegistry.getCanvas().showMessage("您的背包已满");
                        break;
                    case 4:
                        PanelRegistry.getCanvas().showMessage("资费不足，支付失败");
                        break;
                    case 5:
                        PanelRegistry.getCanvas().showMessage("没有权限提取此附件");
                        break;
                    case 6:
                        PanelRegistry.getCanvas().showMessage("不能获取邮件信息");
                        break;
                    case 7:
                        PanelRegistry.getCanvas().showMessage("金币数量超过上限");
                        break;
                    case 8:
                        PanelRegistry.getCanvas().showMessage("水晶币数量超过上限");
                        break;
                    case 9:
                        PanelRegistry.getCanvas().showMessage("已发过此请求，请等待");
                        break;
                    case 10:
                        PanelRegistry.getCanvas().showMessage("邮件附件已提取");
                        break;
                    case 11:
                        PanelRegistry.getCanvas().showMessage("您的等级小于15级，不能提取付费邮件");
                        break;
                }
                // Runs for every status, success included, so the detail state and its renderer
                // are always rebuilt after an extraction reply.
                setState(6);
                createMenu();
                break;
            // Delete reply. On success the message depends on the selected row's isComplete, the
            // 8-byte block is read and discarded, the list scrolls, and the detail is dropped so
            // paint and touch stop using it.
            case 18443:
                byte status_s2c5 = msg.getStatus();
                MapScene.hideMessage();
                switch (status_s2c5) {
                    case 0:
                        if (listView.getSelectedItem().isComplete()) {
                            PanelRegistry.getCanvas().showMessage("退回邮件成功");
                        } else {
                            PanelRegistry.getCanvas().showMessage("删除邮件成功");
                        }
                        PacketDecoder.readBlock8(msg);
                        listView.scrollDown();
                        menu = null;
                        setState(0);
                        break;
                    case 1:
                        PanelRegistry.getCanvas().showMessage("该NPC没有邮件功能");
                        sceneManager.accept(this);
                        break;
                    case -2:
                        PanelRegistry.getCanvas().showMessage("VIP等级不够");
                        break;
                    case 2:
                        PanelRegistry.getCanvas().showMessage("该邮件已被删除");
                        break;
                    default:
                        PanelRegistry.getCanvas().showMessage("删除邮件失败");
                        break;
                }
                break;
            default:
                // Any other message reaches the compose panel, but only while it is the active
                // state.
                if (currentState == 1 && composePanel != null) {
                    composePanel.onPacket(msg);
                }
                break;
        }
    }



    // ---- 触屏事件 ----

    public final void onPointer(PointerState touch) {
        // Touches on the tab bar are handled first. They switch views only while the tab bar has
        // focus, and they are never passed on.
        if (tabBar.handleTouch(touch)) {
            int tabIndex = tabBar.indexAt(touch.startPos[0],
                    touch.startPos[1]);
            if (tabIndex == 0) {
                if (tabBar.isFocusable()) {
                    tabBar.selectIndex((short) 0);
                    setState(0);
                }
            } else if (tabBar.isFocusable()) {
                tabBar.selectIndex((short) 1);
                setState(1);
                menuOpen=false;
            }
            return;
        }
        // In compose, every remaining touch goes to the compose panel.
        if (currentState == 1) {
            if (composePanel != null) {
                composePanel.onPointer(touch);
            }
            return;
        }
        if (menu != null && menu.handlePointer(touch)) { // 打开的邮件盖在列表和刷新按钮上, 先交给它
            return;
        }
        // 依次交给关闭按钮、列表、刷新按钮处理, 都未处理时交给详情页
        if ((loadingIndicator == null || !loadingIndicator.handleTouch(touch))
                && (listView == null || !listView.onKey(touch))
                && (refreshButton == null || !refreshButton.handleTouch(touch))
                && menu != null) {
            // Reached only when the close button, list and refresh button all leave the touch
            // unhandled and a mail is open.
            menu.handlePointer(touch);
        }
    }

    // ---- 失焦恢复 ----

    public final void onPause() {
    }

    // ---- 返回确认 ----

    public final void accept(Object obj) {
        // Confirmation only closes the panel from the compose state, and it also marks the panel
        // finished.
        if (currentState == 1) {
            sceneManager.accept(this);
            finished = true;
        }
    }

    // ---- 布局控件回调: g 为 null 时创建控件, 否则绘制 ----

    public final void drawItem(Graphics g, short x, short y, short w, short h, int[] param) {
        // A null Graphics means the create pass. Kind 4 with subtype 2 builds the tab bar once,
        // and kind 5 builds the refresh button with action id 1. Positions are always x + w and y
        // + h.
        if (g == null) {
            if (param[0] == 4) {
                if (param[1]==2 && tabBar == null) {
                    tabBar = new ScrollableMenu(new String[] { "收信", "发信" },
                            (short) (x + w), (short) (y + h), (short) 0, (short) 0);
                }
            }else if (param[0] == 5) {
                if (refreshButton == null) {
                    refreshButton = new ImageButton("刷新邮箱", (short) (x + w), (short) (y + h), (byte) 1);
                    refreshButton.setListener(this);

                }
            }
            return;
        }
        // Draw pass: kind 2 subtype 1 draws an icon, kind 4 subtype 2 the tab bar, and kind 5 the
        // refresh button once it exists.
        if (param[0] == 2) {
            if (param[1]==1) {
                UiHelper.drawIcon(g, x + w, y + h);
            }

        } else if (param[0] == 4) {
            if (tabBar != null && param[1]==2) {
                tabBar.draw(g, (short) (x + w), (short) (y + h), (short) 1);
            }
        }else if (param[0] == 5) {
            if (refreshButton != null) {
                refreshButton.paint(g);
            }
        }
    }

    public final void drawTextBlock(Graphics g, String[] text, short x, short y, short w, short h,
            short width, short height, int textColor, int bgColor, int align, int spacing, int[] param) {

        // Text is only drawn in the draw pass; subtype 1 uses alignment 4 and every other subtype
        // uses 0.
        if (g == null) {
            return;
        }

        if (param[0] == 1 ) {
            if (param[1]==1) {
                UiHelper.drawTextWithAlign(g, text[0], x + w, y + h, 4, 0);
            } else {
                UiHelper.drawTextWithAlign(g, text[0], x + w, y + h, 0, 0);
            }
        }
    }

    public final void drawItemExt(Graphics g, short x, short y, short w, short h,
            short width, short height, int[] param) {

        // In the create pass, kind 5 records the list area once. For example, a font height of 20
        // gives rowHeight 25, and a height of 160 then gives 160 / 25 = 6 rows, so mailType = 5.
        if (g == null) {
            if (param[0] == 5 ) {
                if (listRect == null) {
                    listRect = new Rect(x + w, y + h, width, height);
                    if (TextUtil.font.getHeight() > 25) {
                        rowHeight = (byte) TextUtil.font.getHeight();
                    } else {
                        rowHeight = 25;
                    }
                    mailType = (byte) ((height / rowHeight) - 1);
                }
            }
            return;
        }
        // Draw pass: kinds 1 to 3 draw frames and tracks, kind 5 draws the list area, and kind 30
        // draws the close button.
        switch (param[0]) {
            case 1:
                UiHelper.drawFrame(g, x + w, y + h, width, height, param[1]);
                break;
            case 2:
                UiHelper.drawHorizontalTrack(g, x + w, y + h, width);
                break;
            case 3:
                UiHelper.drawFrame(g, x + w, y + h, width, height, 1);
                break;
            case 5:
                if (viewState.mode == 0) {
                    break;
                }

                if (listView != null) {
                    listView.paint(g);
                    break;
                }

                // The red "receiving" text shows only before any list reply; after a failed reply
                // with no list, the area stays empty.
                if (!listReceived) {
                    UiHelper.drawShadowText(g, "接收邮件中...",
                            x  + w + width/2 ,
                            y  + h+ height/4 , 0xFF0000, 0,
                            33);
                }
                break;
            case 30:
                // Created here rather than in the create pass, so the close button exists only
                // after the first paint.
                if (loadingIndicator == null) {
                    loadingIndicator = new CloseButton(x  + w,
                            y  + h,  (byte) 30);
                    loadingIndicator.setListener(this);
                }
        
                loadingIndicator.paint(g);
                break;
        }
    }

    // ---- 按钮动作回调 ----

    public final void onAction(byte actionType) {
        // Ids come from the buttons' constructors: 30 is the close button and 1 is the refresh
        // button.
        switch (actionType) {
            case 30: // 关闭按钮
                sceneManager.accept(this);
                finished = true;
                break;
            case 1: // 刷新按钮
                // Refresh passes listView.getRowHeight() as the last argument, the same as the
                // refused-delete path in onResult.
                NetSender.requestMailList(context, mailType, (byte) 1, listView.getRowHeight());
                PanelRegistry.getCanvas().showWaiting();
                break;
        }
    }

    // ---- 网络/连接状态回调 ----

    public final void execute(byte reason) {
        // Every reason closes the panel, whatever it is.
        sceneManager.accept(this);
    }


}
