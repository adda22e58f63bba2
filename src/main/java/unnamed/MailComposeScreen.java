/*
 * Runs an in-game mail composer: the player picks a recipient, edits title and body in text forms,
 * attaches one bag item, and sets gold, crystals and who pays. A state number in currentState
 * chooses the sub-screen. reload builds each sub-screen's widgets, onKey and onPointer drive the
 * transitions, and render draws the base layout and then the overlay for the state. The layout
 * renderer calls back into drawItem, drawTextBlock and drawItemExt, which lazily build buttons and
 * the friend list. Sending opens a confirmation dialog whose answer calls NetSender.sendMail, and
 * onPacket turns the server's status byte into a message.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class MailComposeScreen extends MenuScreen implements SelectListener, ItemRenderer, TmCallback, CommandListener, ItemPickListener, ActionListener, DialogCallback, ItemDrawer {
    /**
     * Shows item tooltips in the grid; it also receives tip entries from packet 11019 while the
     * main screen is shown.
     */
    private ItemTooltip tooltip;
    /**
     * Friend names and ids from packet 8709, read as parallel arrays indexed by the list's
     * selected slot.
     */
    private TableData friendTable;
    /**
     * Created only when drawItemExt first draws layout element 7, so onPacket and the list state
     * expect that frame to have been drawn.
     */
    private PlayerListView friendList;
    /**
     * Owner handle set by setOwner and passed as the first argument of every sendMail call.
     */
    private ObjectId context;
    /**
     * The single attachment; its slot field holds the quantity to send, not a bag position.
     */
    private ItemInfo2 item;
    // Selected row: 0 recipient, 1 title, 2 content, 3 attachment, 4 gold, 5 crystals
    private short focus;
    public String receiverName;
    private String title;
    private String content;
    private int gold;
    private int crystals;
    /**
     * Recomputed on every draw of layout element 5 and kept only for display.
     */
    private int postage;
    /**
     * Zero when the name was typed by hand; set from friendTable when picked from the friend list.
     */
    private int receiverId;
    private Region friendFrame;
    // Cursor in the attachment row: 0 item slot, 1 sender pays, 2 recipient pays
    private int itemCursor;
    // 0: sender pays, 1: recipient pays on delivery
    private int payMode;
    /**
     * Bag item grid that the attachment is chosen from; built by refreshItemGrid.
     */
    private ItemGrid itemGrid;
    /**
     * Item details from packet 11021, turned into detailView when state 2 is entered.
     */
    private ClassInfo detailInfo;
    private RichTextView detailView;
    /**
     * Number pop-up shared by the quantity (5), gold (8) and crystal (9) states.
     */
    private PopupPanel inputPanel;
    private ChoiceList recipientMenu;
    private StateBehavior host;
    /**
     * Region lookups on press and on release; each hit returns an int array whose first element
     * picks the action.
     */
    private HitRegionMap pressRegions;
    private HitRegionMap releaseRegions;
    private int[] hitRegion;
    private MapRenderer renderer;
    private StatValues layoutValues;
    private ImageButton sendButton;
    private ImageButton resetButton;
    private ImageButton friendButton;
    /**
     * Pixel offset of the dragged attachment icon from its slot while currentState is 10; reset to
     * zero on drop.
     */
    private int dragOffsetX;
    private int dragOffsetY;
    /**
     * Scroll offsets returned by drawScrollingLabel and fed back in on the next frame, so long
     * names and titles keep scrolling.
     */
    private int receiverScroll;
    private int titleScroll;
    private RichTextView contentView;
    /**
     * Content string that contentView was last built from; a mismatch with content forces a
     * rebuild.
     */
    private String shownContent;
    private ScrollableMenu scrollMenu;
    private CloseButton closeButton;
    private ChoiceList actionMenu;
    /**
     * Shared by all three text forms; commandAction reads it and uses focus to decide which field
     * receives the text.
     */
    private TextField inputField;

    @Override
    public final void onResult(ObjectId gameContext2) {
        NetSender.sendContextRequest(gameContext2);
    }

    @Override
    public final void drawItem(Graphics graphics, ItemInfo2 itemInfo2, byte b, int i, int i2, String str) {
        // Delegates drawing of a single grid item to the tooltip helper with the arguments
        // unchanged.
        this.tooltip.show(graphics, itemInfo2, b, i, i2, str);
    }

    /**
     * Dialog callback for the confirmation built in state 4; answers arriving in any other state
     * are ignored.
     */
    public final void onResult(boolean confirmed, boolean cancelled, byte id) {
        if (this.currentState == 4) {
            if (confirmed) {
                // The item count byte is 1 with an attachment and 0 without; the array always has
                // one element, so it holds null when nothing is attached. payMode is narrowed to a
                // byte, 0 for sender pays and 1 for recipient pays.
                NetSender.sendMail(this.context, this.receiverId, this.receiverName, (byte) this.payMode, this.title, this.content, (byte) (this.item == null ? 0 : 1), new ItemInfo2[]{this.item}, this.gold, this.crystals);
                // After sending, the screen returns to the main state and waits; the outcome
                // arrives later as packet 18435.
                PanelRegistry.getCanvas().showWaiting();
                this.setState(0);
                return;
            }
            if (cancelled) {
                this.setState(0);
            }
        }
    }

    /**
     * Sets up the empty draft, renders the layout once and builds the main state. Every drawing
     * callback here returns at once when its Graphics argument is null, so the first render call
     * passes no Graphics.
     */
    public MailComposeScreen(StateBehavior st, int defaultPaperId, MapRenderer page) {
        String[] modeLabels = {"寄件", "对方付费"};
        this.itemCursor = 0;
        this.payMode = 0;
        this.host = st;
        this.renderer = page;
        this.layoutValues = new StatValues();
        this.layoutValues.mode = 0;
        // The layout renderer is given this screen as its drawing callback, and layoutValues.mode
        // 0 makes element 3 paint the item grid.
        page.render(null, this, this.layoutValues);
        this.receiverName = "";
        this.title = "";
        this.content = "";
        this.tooltip = new ItemTooltip(this);
        SlotGroup[] initialPages = new SlotGroup[1];
        initialPages[0] = new SlotGroup((byte) 3, (byte) 0, true);
        // State 0 is the main compose screen; reload in that state builds the action menu and the
        // item grid that the next lines use.
        this.currentState = 0;
        this.reload();
        this.itemGrid.setDragListener(this);
        // Both maps read from the same page, one with group 4 for presses and one with group 5 for
        // releases.
        this.pressRegions = new HitRegionMap(page, 4, 0, 0);
        this.releaseRegions = new HitRegionMap(page, 5, 0, 0);
    }

    public final void setFloatPanel(ScrollableMenu menu) {
        this.scrollMenu = menu;
    }

    /**
     * Builds the bag grid on first use and on later calls only swaps in fresh bag pages, so the
     * grid object and its listener are kept.
     */
    private void refreshItemGrid() {
        if (this.itemGrid == null) {
            this.itemGrid = new ItemGrid(this, GameContext.getInstance().getBagSlots(), true, true, (byte) 0);
            this.itemGrid.setDragListener(this);
        } else {
            this.itemGrid.setPages(GameContext.getInstance().getBagSlots());
        }
        // Opening the attachment picker marks every bag item as read.
        UiHelper.markAllItemsRead();
    }

    @Override
    public final void commandAction(Command c, Displayable d) {
        switch (this.focus) {
            case 0:
                if (c == com.evrabex.king.Control.GameLoop.getMenu().okCommand) {
                    // Text is trimmed before storing, so input of spaces only leaves an empty
                    // name, and updateActions then keeps Send disabled.
                    this.receiverName = this.inputField.getString().trim();
                    com.evrabex.king.Control.GameLoop.getMidlet().setCurrentDisplayable(com.evrabex.king.Control.GameLoop.getSceneManager());
                    // Only the recipient branch leaves a state, because the recipient form is
                    // opened from the recipient menu (state 6). The title and body forms are
                    // opened from state 0.
                    this.setState(0);
                    break;
                }
                if (c == com.evrabex.king.Control.GameLoop.getMenu().cancelCommand) {
                    com.evrabex.king.Control.GameLoop.getMidlet().setCurrentDisplayable(com.evrabex.king.Control.GameLoop.getSceneManager());
                }
                break;
            case 1:
                if (c == com.evrabex.king.Control.GameLoop.getMenu().okCommand) {
                    this.title = this.inputField.getString().trim();
                    com.evrabex.king.Control.GameLoop.getMidlet().setCurrentDisplayable(com.evrabex.king.Control.GameLoop.getSceneManager());
                    break;
                }
                if (c == com.evrabex.king.Control.GameLoop.getMenu().cancelCommand) {
                    com.evrabex.king.Control.GameLoop.getMidlet().setCurrentDisplayable(com.evrabex.king.Control.GameLoop.getSceneManager());
                }
                break;
            case 2:
                if (c == com.evrabex.king.Control.GameLoop.getMenu().okCommand) {
                    this.content = this.inputField.getString().trim();
                    com.evrabex.king.Control.GameLoop.getMidlet().setCurrentDisplayable(com.evrabex.king.Control.GameLoop.getSceneManager());
                    break;
                }
                if (c == com.evrabex.king.Control.GameLoop.getMenu().cancelCommand) {
                    com.evrabex.king.Control.GameLoop.getMidlet().setCurrentDisplayable(com.evrabex.king.Control.GameLoop.getSceneManager());
                }
                break;
            default:
                break;
        }
        com.evrabex.king.Control.GameLoop.getSceneManager().setFullScreenMode(true);
    }

    @Override
    public final void reload() {
        switch (this.currentState) {
            case 0:
                // A fresh two-entry menu for send and remove attachment; its checked flags are
                // recomputed every tick by updateActions.
                this.actionMenu = new ChoiceList();
                this.actionMenu.items = new String[]{"发送", "删除"};
                this.actionMenu.checked = new boolean[2];
                this.updateActions();
                com.evrabex.king.Control.ActionController.getMapScene();
                this.refreshItemGrid();
                return;
            case 1:
                // Item picking reuses the grid and builds it only when none exists yet.
                if (this.itemGrid == null) {
                    this.refreshItemGrid();
                    return;
                }
                break;
            case 2:
                this.detailView = UiHelper.buildEquipTooltip(this.detailInfo, true);
                return;
            case 3:
                return;
            case 4:
                // Builds the confirmation text. For example, sender pays with no item and 500 gold
                // gives a question about mailing 500 gold to the recipient. The recipient's name
                // goes inside a color markup tag.
                StringBuffer info = new StringBuffer("");
                if (this.payMode == 0) {
                    info.append("是否");
                    if (this.item != null || this.gold > 0) {
                        info.append("把");
                    }
                    if (this.item != null) {
                        info.append(UiHelper.buildLinkText(this.item.tier, this.item.label, this.item.owner));
                        if (this.gold > 0) {
                            info.append("和");
                        }
                    }
                    if (this.gold > 0) {
                        info.append(this.gold);
                        info.append("金币");
                    }
                    info.append("邮寄给<color=0xff0000|");
                    info.append(this.receiverName);
                    info.append(">?");
                } else if (this.payMode == 1) {
                    // Recipient pays but both asked amounts are zero: the dialog warns that
                    // nothing will come back and asks whether to send anyway.
                    if (this.gold == 0 && this.crystals == 0) {
                        info.append("当前收费金额为0，无法从收件人处收到返回金钱，是否确认发送");
                    } else {
                        info.append("是否把");
                        if (this.item != null) {
                            info.append(UiHelper.buildLinkText(this.item.tier, this.item.label, this.item.owner));
                        }
                        info.append("邮寄给<color=0xff0000|");
                        info.append(this.receiverName);
                        info.append(">,并向对方收取");
                        info.append(this.gold);
                        info.append("金币");
                        info.append(this.crystals);
                        info.append("水晶币");
                    }
                }
                // The dialog is pushed onto the map scene's dialog queue, and its answer comes
                // back through onResult(boolean, boolean, byte).
                ReviveMenu dialog = new ReviveMenu(this, new MessageDialog(info.toString(), true, true));
                com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(dialog);
                return;
            case 5:
                // The quantity pop-up allows up to the selected stack size, taken from the item's
                // slot field.
                this.inputPanel = new PopupPanel("请输入数量", 3, this.getSelectedItem().slot);
                this.inputPanel.setListener(this);
                return;
            case 6:
                this.recipientMenu = new ChoiceList();
                // Three entries: pick from friends, type a name, cancel. onKey state 6 acts on
                // indices 0 and 1.
                this.recipientMenu.setItemsAt(new String[]{"从好友添加", "自定义输入", "取消"}, 0, 0);
                return;
            case 7:
                this.actionMenu.items = null;
                com.evrabex.king.Control.ActionController.getMapScene();
                return;
            case 8: {
                // When the sender pays, the limit is the player's own gold; when the recipient
                // pays, the asked amount is capped at 99999999.
                int max = this.payMode == 0 ? GameContext.getInstance().getGold() : 99999999;
                this.inputPanel = new PopupPanel("请输入金币数量", 30, max);
                this.inputPanel.setListener(this);
                return;
            }
            case 9: {
                // Same rule as gold, but for crystals: own crystals when the sender pays,
                // otherwise 99999999.
                int max2 = this.payMode == 0 ? GameContext.getInstance().getCrystals() : 99999999;
                this.inputPanel = new PopupPanel("请输入水晶币数量", 30, max2);
                this.inputPanel.setListener(this);
                break;
            }
            default:
                break;
        }
    }

    /**
     * True when the draft has no title, no body, no attachment and no money; the recipient name is
     * not checked.
     */
    public final boolean isEmpty() {
        return !((this.title != null && this.title.length() > 0) || (this.content != null && this.content.length() > 0) || this.item != null || this.gold > 0 || this.crystals > 0);
    }

    /**
     * Recomputed every tick. Send (index 0) needs a non-blank recipient in state 0. Remove (index
     * 1) needs the attachment row with the item slot focused and an attached item.
     */
    private void updateActions() {
        boolean[] enabled = new boolean[2];
        if (this.receiverName.trim().length() > 0 && this.currentState == 0) {
            enabled[0] = true;
        }
        if (this.focus == 3 && this.itemCursor == 0 && this.item != null) {
            enabled[1] = true;
        }
        this.actionMenu.checked = enabled;
    }

    @Override
    public final void tick() {
        super.tick();
        this.updateActions();
    }

    @Override
    public final void onKey(int c) {
        if (this.currentState == 0) {
            switch (c) {
                case 0:
                    if (this.focus > 0) {
                        this.focus--;
                    }
                    return;
                case 1:
                    if (this.focus == 3 && this.itemCursor > 0) {
                        this.itemCursor--;
                        return;
                    }
                    break;
                case 2:
                    if (this.focus < 5) {
                        this.focus++;
                    }
                    return;
                case 3:
                    // The cursor can leave the item slot only when an item is attached, so the pay
                    // mode boxes are reachable only with an attachment.
                    if (this.item != null && this.focus == 3 && this.itemCursor < 2) {
                        this.itemCursor++;
                        return;
                    }
                    break;
                case 5:
                    if (this.focus == 0) {
                        this.setState(6);
                        return;
                    }
                    if (this.focus == 1) {
                        this.showTitleInput();
                        return;
                    }
                    if (this.focus == 2) {
                        this.showContentInput();
                        return;
                    }
                    if (this.focus == 3) {
                        if (this.itemCursor == 0) {
                            this.setState(1);
                            return;
                        }
                        if (this.itemCursor == 1) {
                            this.payMode = 0;
                            return;
                        }
                        if (this.itemCursor == 2) {
                            this.payMode = 1;
                            return;
                        }
                        break;
                    }
                    if (this.focus == 4) {
                        this.setState(8);
                        return;
                    }
                    if (this.focus == 5) {
                        this.setState(9);
                        return;
                    }
                    break;
                case 6:
                    // Send still needs a title, even when the flag from updateActions is set.
                    if (this.actionMenu.checked[0]) {
                        if (this.title != null && !this.title.trim().equals("")) {
                            this.setState(4);
                            return;
                        }
                        PanelRegistry.getCanvas().showMessage("请输入邮件标题");
                        return;
                    }
                    break;
                case 7:
                    if (this.actionMenu.checked[1]) {
                        this.item = null;
                        // Removing the attachment also resets to sender pays, because recipient
                        // pays needs an item.
                        this.payMode = 0;
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        if (this.currentState == 1) {
            switch (c) {
                case -22:
                    this.setState(0);
                    return;
                case 5:
                    // Stacks larger than one go to the quantity pop-up; a single item is attached
                    // directly with count 1.
                    if (this.getSelectedItem() == null) {
                        break;
                    }
                    if (1 < this.getSelectedItem().slot) {
                        this.setState(5);
                    } else if (this.attachItem(this.getSelectedItem().copy(), 1)) {
                        this.setState(0);
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        if (this.currentState == 2) {
            // Details can be opened from more than one state, so leaving returns to previousState.
            if (c == -22) {
                this.setState(this.previousState);
                return;
            }
            this.detailView.navigate(c);
            return;
        }
        if (this.currentState == 3) {
            switch (c) {
                case -22:
                case 5:
                    // Leaving with recipient pays and no item falls back to sender pays and tells
                    // the player why.
                    if (this.payMode == 1 && this.item == null) {
                        this.payMode = 0;
                        PanelRegistry.getCanvas().showMessage("没有发送物品不能设置为对方付费");
                    }
                    this.setState(0);
                    break;
                case 0:
                    this.payMode = 0;
                    return;
                case 2:
                    this.payMode = 1;
                    return;
                default:
                    break;
            }
            return;
        }
        if (this.currentState == 5) {
            switch (c) {
                case -22:
                    this.setState(0);
                    break;
                case 5:
                    // Count is checked against 0 and against the stack size before attaching; for
                    // example stack 5 and input 7 shows an over-limit message and stays in the
                    // pop-up.
                    if (this.inputPanel.getValue() == 0) {
                        PanelRegistry.getCanvas().showMessage("数量不能为0");
                        break;
                    }
                    if (this.inputPanel.getValue() > this.getSelectedItem().slot) {
                        PanelRegistry.getCanvas().showMessage("数量超出上限");
                        break;
                    }
                    if (this.attachItem(this.getSelectedItem().copy(), this.inputPanel.getValue())) {
                        this.setState(0);
                    }
                    break;
                default:
                    this.inputPanel.onKey(c);
                    return;
            }
            return;
        }
        if (this.currentState == 6) {
            int key = c;
            // When syncSelection reports true, the key is treated as a confirm.
            if (this.recipientMenu.syncSelection(key)) {
                key = 5;
            }
            if (key == 5) {
                if (this.recipientMenu.selectedIndex == 0) {
                    // Asks the server for the friend list and returns straight to state 0 without
                    // reload; packet 8709 later switches to state 7.
                    NetSender.requestFriendList((byte) 0);
                    this.currentState = 0;
                    PanelRegistry.getCanvas().showWaiting();
                    return;
                }
                if (this.recipientMenu.selectedIndex == 1) {
                    this.receiverId = 0;
                    this.showReceiverInput();
                    return;
                }
            } else if (key == -22) {
                this.setState(0);
            }
            return;
        }
        if (this.currentState == 7) {
            switch (c) {
                case -22:
                    this.setState(0);
                    return;
                case 5:
                    // Name and id come from the same slot of the parallel friend arrays.
                    this.receiverName = this.friendTable.names[this.friendList.getSelectedSlot()];
                    this.receiverId = this.friendTable.ids[this.friendList.getSelectedSlot()];
                    this.setState(0);
                    break;
                default:
                    break;
            }
            return;
        }
        if (this.currentState == 8) {
            this.inputPanel.onKey(c); // the pop-up shows what is typed
            // Edits the gold amount as a digit string. When the sender pays, the length limit is
            // the number of digits in the player's gold, for example 1500 gives 4. When the
            // recipient pays, the limit is 10, and a result longer than 9 digits becomes
            // 999999999.
            String digits = new StringBuffer(String.valueOf(this.gold)).toString();
            int length;
            if (this.payMode == 0) {
                length = new StringBuffer(String.valueOf(GameContext.getInstance().getGold())).toString().length();
            } else {
                length = 10;
            }
            String edited = TextUtil.editDigits(digits, (byte) length, c);
            if (this.payMode != 0) {
                if (edited.length() > 9) {
                    edited = "999999999";
                }
            } else if (this.payMode == 0) {
                // When the sender pays, a typed value above the player's gold is clamped to it;
                // for example 2000 with 1500 gold stored becomes 1500.
                int amount = Integer.parseInt(edited);
                GameContext.getInstance();
                if (amount > GameContext.getInstance().getGold()) {
                    edited = Integer.toString(GameContext.getInstance().getGold());
                }
            }
            this.gold = Integer.parseInt(edited);
            // Confirm or back return to state 0 by direct assignment, so reload is not run and
            // previousState is not updated.
            if (c == -22 || c == 5) {
                this.currentState = 0;
                return;
            }
            // Key 0 leaves the pop-up and also moves focus up one row.
            if (c == 0) {
                this.currentState = 0;
                this.focus--;
                return;
            }
            return;
        }
        if (this.currentState == 9) {
            this.inputPanel.onKey(c); // the pop-up shows what is typed
            // Same digit editing as the gold branch, applied to crystals and limited by the
            // player's crystal count when the sender pays.
            String digits = new StringBuffer(String.valueOf(this.crystals)).toString();
            int length;
            if (this.payMode == 0) {
                length = new StringBuffer(String.valueOf(GameContext.getInstance().getCrystals())).toString().length();
            } else {
                length = 10;
            }
            String edited = TextUtil.editDigits(digits, (byte) length, c);
            if (this.payMode != 0) {
                if (edited.length() > 9) {
                    edited = "999999999";
                }
            } else if (this.payMode == 0 && Integer.parseInt(edited) > GameContext.getInstance().getCrystals()) {
                edited = Integer.toString(GameContext.getInstance().getCrystals());
            }
            this.crystals = Integer.parseInt(edited);
            if (c == -22 || c == 5) {
                this.currentState = 0;
                return;
            }
            if (c == 0) {
                this.currentState = 0;
                this.focus--;
            }
        }
    }

    @Override
    public final void commitState() {
        // Applies the pending stateValue: the old state is kept for back navigation, dirty is
        // cleared, and reload builds the new sub-screen.
        this.previousState = this.currentState;
        this.currentState = this.stateValue;
        this.dirty = false;
        this.reload();
    }

    /**
     * Checks the item's flags, then stores it as the attachment. Rejected items show a message and
     * return false so callers stay in their state.
     */
    private boolean attachItem(ItemInfo2 itemInfo2, int count) {
        if (itemInfo2.isTypeOne()) {
            PanelRegistry.getCanvas().showMessage("不能添加已绑定的物品");
            return false;
        }
        if (!itemInfo2.isNotTypeFive()) {
            PanelRegistry.getCanvas().showMessage("不能邮寄不可交易的物品");
            return false;
        }
        this.item = itemInfo2;
        // After attaching, the cursor moves to the sender-pays box, next to the item slot.
        this.itemCursor = 1;
        // The count is narrowed to short and stored in slot, which sendMail then carries as the
        // attachment quantity.
        this.item.slot = (short) count;
        if (this.title == null || this.title.trim().equals("")) {
            // An empty title is filled in with the item's label, so an attachment alone is enough
            // to pass the title check on send.
            this.title = this.item.label;
        }
        return true;
    }

    @Override
    public final void onPacket(PacketReader reader) {
        switch (reader.getMsgType()) {
            case 8709: {
                com.evrabex.king.Control.MapScene.hideMessage();
                // The friend list is used only when both the first byte and the reader status are
                // zero.
                byte status = reader.readByte();
                byte flag = reader.getStatus();
                if (status == 0 && flag == 0) {
                    this.friendTable = PacketDecoder.readEntryTable(reader);
                    // The list is refreshed before the null check, so an empty table reaches the
                    // list view before the no-friends message is shown.
                    this.friendList.refreshRoleSource(this.friendTable);
                    if (this.friendTable == null) {
                        PanelRegistry.getCanvas().showMessage("你还没有好友");
                        return;
                    }
                    this.setState(7);
                    return;
                }
                break;
            }
            case 11019:
                if (this.currentState == 0) {
                    ClassInfo tipInfo = PacketDecoder.readCompactClass(reader);
                    this.tooltip.addEntry(tipInfo);
                    return;
                }
                break;
            case 11021: {
                // A leading zero byte means details follow; they are decoded and shown in state 2.
                if (reader.readByte() == 0) {
                    this.detailInfo = PacketDecoder.readClassFile(reader);
                    this.setState(2);
                    com.evrabex.king.Control.MapScene.hideMessage();
                    return;
                }
                break;
            }
            case 18435: {
                com.evrabex.king.Control.MapScene.hideMessage();
                byte status;
                // Send result codes: 0 succeeded and clears the draft. 7 (recipient inbox full)
                // also clears it. Every other code keeps the draft so the player can retry.
                // Unlisted codes show a generic failure with the number appended.
                switch (status = reader.readByte()) {
                    case 0:
                        PanelRegistry.getCanvas().showMessage("邮件发送成功");
                        this.clearDraft();
                        return;
                    case 4:
                        PanelRegistry.getCanvas().showMessage("不能给自己发送邮件");
                        return;
                    case 5:
                        PanelRegistry.getCanvas().showMessage("附件物品找不到或者数量不足");
                        return;
                    case 6:
                        PanelRegistry.getCanvas().showMessage("资费不足");
                        return;
                    case 7:
                        PanelRegistry.getCanvas().showMessage("对方收件箱已满");
                        this.clearDraft();
                        return;
                    case 8:
                        PanelRegistry.getCanvas().showMessage("收件人不存在");
                        return;
                    case 10:
                        PanelRegistry.getCanvas().showMessage("发送过于频繁，请稍后再发");
                        return;
                    case 11:
                        PanelRegistry.getCanvas().showMessage("邮件发送过多");
                        return;
                    case 12:
                        PanelRegistry.getCanvas().showMessage("附件物品不可以交易");
                        return;
                    case 13:
                        PanelRegistry.getCanvas().showMessage("收件人在黑名单中");
                        return;
                    case 14:
                        PanelRegistry.getCanvas().showMessage("您在对方黑名单中");
                        return;
                    case 15:
                        PanelRegistry.getCanvas().showMessage("不能邮寄交易后绑定物品");
                        return;
                    case 16:
                        PanelRegistry.getCanvas().showMessage("15级以下，不能发送水晶币");
                        return;
                    default:
                        PanelRegistry.getCanvas().showMessage(new StringBuffer("邮件发送失败").append(status).toString());
                        return;
                }
            }
            default:
                break;
        }
    }

    /**
     * Empties the draft after a send but keeps receiverName and receiverId, so the next mail goes
     * to the same person.
     */
    private void clearDraft() {
        this.title = "";
        this.content = "";
        this.gold = 0;
        this.crystals = 0;
        this.item = null;
        this.payMode = 0;
        this.itemCursor = 0;
    }

    @Override
    public final void onPointer(PointerState pointer) {
        if (this.currentState != 5 && this.currentState != 8 && this.currentState != 9) {
            if (this.currentState == 7) {
                if (!this.friendList.handleInput(pointer) && pointer.pressed) {
                    this.setState(0);
                }
                return;
            }
            // Returns here only when the send button exists and takes the touch. In every other
            // case, including touches taken by the close button, grid or pager, handling continues
            // below.
            if (this.closeButton != null && this.closeButton.handleTouch(pointer) || this.itemGrid.handleTouch(pointer) || this.itemGrid.pager.handleTouch(pointer) || this.sendButton == null || !this.sendButton.handleTouch(pointer)) {
                if (this.resetButton != null && this.resetButton.handleTouch(pointer)) {
                    return;
                }
                if (this.friendButton != null && this.friendButton.handleTouch(pointer)) {
                    return;
                }
                if (pointer.pressed) {
                    // Press regions: 5 opens the recipient form in any state; 6 and 7 open the
                    // title and body forms only in state 0; 8 and 9 set the pay mode; 10 and 11
                    // open the amount pop-ups; 12 starts dragging the attachment.
                    this.hitRegion = this.pressRegions.regionAt(pointer.startPos[0], pointer.startPos[1]);
                    if (this.hitRegion != null) {
                        switch (this.hitRegion[0]) {
                            case 5:
                                this.focus = 0;
                                this.receiverId = 0;
                                this.showReceiverInput();
                                break;
                            case 6:
                                if (this.currentState == 0) {
                                    this.focus = 1;
                                    this.showTitleInput();
                                }
                                break;
                            case 7:
                                if (this.currentState == 0) {
                                    this.focus = 2;
                                    this.showContentInput();
                                }
                                break;
                            case 8:
                                this.payMode = 0;
                                break;
                            case 9:
                                this.payMode = 1;
                                break;
                            case 10:
                                this.setState(8);
                                break;
                            case 11:
                                this.setState(9);
                                break;
                            case 12:
                                // Dragging is state 10, set directly so reload is skipped;
                                // drawItem then draws the icon shifted by the drag offsets.
                                this.currentState = 10;
                                break;
                            default:
                                break;
                        }
                    }
                }
                if (pointer.moved && this.currentState == 10) {
                    this.dragOffsetX = pointer.currentPos[0] - pointer.startPos[0];
                    this.dragOffsetY = pointer.currentPos[1] - pointer.startPos[1];
                }
                if (pointer.tapped) {
                    // On release during a drag, dropping on release region 1 removes the
                    // attachment. Any region hit resets the offsets and ends the drag, while a
                    // release outside every region leaves state 10 in place.
                    this.hitRegion = this.releaseRegions.regionAt(pointer.holdPos[0], pointer.holdPos[1]);
                    if (this.hitRegion != null && this.currentState == 10) {
                        if (this.hitRegion[0] == 1) {
                            this.item = null;
                        }
                        this.dragOffsetX = 0;
                        this.dragOffsetY = 0;
                        this.currentState = 0;
                    }
                }
                return;
            }
            return;
        }
        if (this.inputPanel != null) {
            this.inputPanel.onPointer(pointer);
        }
    }

    @Override
    public final void onPause() {
    }

    /**
     * Opens a form with a text field of up to 20 characters, prefilled with the current name.
     * TextField constraint 0 means any text, and commandAction receives the answer.
     */
    private void showReceiverInput() {
        CommandForm dialog = com.evrabex.king.Control.GameLoop.createMenu();
        this.inputField = new TextField("输入收件人姓名", "", 20, 0);
        this.inputField.setString(this.receiverName);
        dialog.append(this.inputField);
        dialog.setCommandListener(this);
    }

    /**
     * Same pattern as the recipient form, with a 10 character limit for the title.
     */
    private void showTitleInput() {
        CommandForm dialog = com.evrabex.king.Control.GameLoop.createMenu();
        this.inputField = new TextField("输入邮件标题", "", 10, 0);
        this.inputField.setString(this.title);
        dialog.append(this.inputField);
        dialog.setCommandListener(this);
    }

    /**
     * Same pattern again, with an 80 character limit for the body.
     */
    private void showContentInput() {
        CommandForm dialog = com.evrabex.king.Control.GameLoop.createMenu();
        this.inputField = new TextField("输入邮件内容", "", 80, 0);
        this.inputField.setString(this.content);
        dialog.append(this.inputField);
        dialog.setCommandListener(this);
    }

    /**
     * The base layout is always drawn first and then the overlay for the state. States 0, 1, 3, 4
     * and 10 show only the layout.
     */
    public final void render(Graphics g) {
        this.renderer.render(g, this, this.layoutValues);
        switch (this.currentState) {
            case 1:
                return;
            case 2:
                this.detailView.paint(g);
                return;
            case 3:
                return;
            case 5:
            case 8:
            case 9:
                this.inputPanel.paint(g);
                return;
            case 6:
                this.recipientMenu.paint(g);
                return;
            case 7:
                this.friendFrame.paint(g);
                this.friendList.paint(g);
                break;
            default:
                break;
        }
    }

    public final short getCursor() {
        return this.focus;
    }

    public final void setCursor(int focus) {
        this.focus = (short) focus;
    }

    public final void setOwner(ObjectId context) {
        this.context = context;
    }

    @Override
    public final void onItemSelected(ItemInfo2 itemInfo2) {
    }

    /**
     * Pop-up and list callback. Result 1 confirms and 2 cancels in the number states. In state 7,
     * bit 4 of result picks the highlighted friend. Any other case that does not return checks
     * whether a grid item was released over release region 2, which attaches it.
     */
    @Override
    public final void onAction(PointerState pointer, byte button, int result) {
        if (this.currentState == 5) {
            if (result == 1) {
                // A quantity that attachItem refuses shows a general cannot-mail message on top of
                // the specific one.
                if (!this.attachItem(this.getSelectedItem().copy(), this.inputPanel.getValue())) {
                    PanelRegistry.getCanvas().showMessage("不能邮寄该物品");
                } else {
                    this.setState(0);
                }
            } else if (result == 2) {
                this.setState(this.previousState);
            }
        }
        if (this.currentState == 8) {
            if (result == 1) {
                this.gold = this.inputPanel.getValue();
            }
            // The gold and crystal pop-ups go back to previousState on any result, storing the
            // value only on result 1.
            this.setState(this.previousState);
        }
        if (this.currentState == 9) {
            if (result == 1) {
                this.crystals = this.inputPanel.getValue();
            }
            this.setState(this.previousState);
        }
        if (this.currentState == 7) {
            if ((result & 4) != 0) {
                this.receiverName = this.friendTable.names[this.friendList.getSelectedSlot()];
                this.receiverId = this.friendTable.ids[this.friendList.getSelectedSlot()];
                this.setState(0);
            }
            return;
        }
        this.hitRegion = this.releaseRegions.regionAt(pointer.holdPos[0], pointer.holdPos[1]);
        if (this.hitRegion != null && this.hitRegion[0] == 2) {
            // Same stack rule as key selection: more than one opens the quantity pop-up, otherwise
            // a single copy is attached.
            if (1 < this.getSelectedItem().slot) {
                this.setState(5);
            } else if (this.attachItem(this.getSelectedItem().copy(), 1)) {
                this.setState(0);
            }
            System.out.println("释放了");
        }
    }

    /**
     * Returns the grid cell under the selection on the current page, or null when paging is
     * disabled; callers in states 1 and 5 dereference the result.
     */
    private ItemInfo2 getSelectedItem() {
        if (this.itemGrid.isPageEnabled()) {
            return this.itemGrid.getPages()[this.itemGrid.getPageIndex()].getSlot(this.itemGrid.getSelected());
        }
        return null;
    }

    @Override
    public final void drawItem(Graphics g, short x, short y, short offsetX, short offsetY, int[] flags) {
        if (g == null) {
            return;
        }
        if (flags[0] == 1) {
            switch (flags[1]) {
                case 1:
                    g.drawImage(ImageBank.getTouchPointImage(4), x + offsetX, y + offsetY, 20);
                    if (this.item != null) {
                        if (this.currentState != 10) {
                            UiHelper.drawItemIcon(g, this.item, x + offsetX + 2, y + offsetY + 2);
                            return;
                        }
                        // While dragging, the icon follows the pointer offset instead of the fixed
                        // 2 pixel inset.
                        UiHelper.drawItemIcon(g, this.item, x + offsetX + this.dragOffsetX, y + offsetY + this.dragOffsetY);
                        return;
                    }
                    return;
                case 2:
                    UiHelper.drawNumberWithSeparators(g, this.gold, x + offsetX, y + offsetY);
                    return;
                case 3:
                    UiHelper.drawNumberWithSeparators(g, this.crystals, x + offsetX, y + offsetY);
                    return;
                case 5:
                    // Postage comes from MailboxPanel.values: index 0 when nothing is attached and
                    // no money is set, 1 when the sender pays, and 2 when the recipient pays.
                    if (this.item == null && this.gold == 0 && this.crystals == 0) {
                        this.postage = MailboxPanel.values[0];
                    } else if (this.payMode == 0) {
                        this.postage = MailboxPanel.values[1];
                    } else if (this.payMode == 1) {
                        this.postage = MailboxPanel.values[2];
                    }
                    UiHelper.drawNumberWithSeparators(g, this.postage, x + offsetX, y + offsetY);
                    break;
                default:
                    break;
            }
            return;
        }
        if (flags[0] == 2) {
            switch (flags[1]) {
                case 1:
                    UiHelper.drawIcon(g, x + offsetX, y + offsetY);
                    return;
                case 3:
                case 4:
                    if (this.item != null) {
                        g.setColor(15198183);
                        g.drawRect(x + offsetX, y + offsetY, 10, 10);
                        // Elements 3 and 4 are the two pay-mode boxes; subtracting 3 maps them to
                        // payMode 0 and 1. Both are drawn only while an item is attached.
                        if (this.payMode == flags[1] - 3) {
                            UiHelper.drawTargetMarker(g, x + offsetX, y + offsetY);
                            return;
                        }
                    }
                    return;
                case 5:
                    UiHelper.drawIconWithNumber(g, (byte) 1, x + offsetX, y + offsetY, GameContext.getInstance().getCrystals());
                    break;
                default:
                    break;
            }
            return;
        }
        if (flags[0] == 3) {
            if (this.layoutValues.mode == 0) {
                this.itemGrid.paintAt(g, (short) (x + offsetX), (short) (y + offsetY));
                this.itemGrid.paintContent(g, true);
                return;
            }
        } else if (flags[0] == 4) {
            if (flags[1] == 1) {
                this.itemGrid.pager.draw(g, (short) (x + offsetX), (short) (y + offsetY), (short) 0);
                return;
            }
            if (flags[1] == 2) {
                this.scrollMenu.draw(g, (short) (x + offsetX), (short) (y + offsetY), (short) 1);
                return;
            }
        } else if (flags[0] == 5) {
            if (flags[1] == 1) {
                // Buttons are created on first draw at that position, so they keep their first
                // position; onPointer checks them for null until then.
                if (this.sendButton == null) {
                    this.sendButton = new ImageButton("发送", x + offsetX, y + offsetY, (byte) 0);
                    this.sendButton.setListener(this);
                }
                this.sendButton.paint(g);
                return;
            }
            if (flags[1] == 2) {
                if (this.resetButton == null) {
                    this.resetButton = new ImageButton("重置", x + offsetX, y + offsetY, (byte) 1);
                    this.resetButton.setListener(this);
                }
                this.resetButton.paint(g);
                return;
            }
            if (flags[1] == 3) {
                if (this.friendButton == null) {
                    this.friendButton = new ImageButton("好友", x + offsetX, y + offsetY, (byte) 2);
                    this.friendButton.setListener(this);
                }
                this.friendButton.paint(g);
            }
        }
    }

    @Override
    public final void drawTextBlock(Graphics g, String[] items, short x, short y, short offsetX, short offsetY, short width, short height, int extra1, int extra2, int extra3, int extra4, int[] flags) {
        if (g == null) {
            return;
        }
        if (flags[0] == 1) {
            switch (flags[1]) {
                case 1:
                    UiHelper.drawTextWithAlign(g, items[0], x + offsetX, y + offsetY, 4, 0);
                    return;
                case 5:
                case 6:
                    if (this.item != null) {
                        UiHelper.drawTextWithAlign(g, items[0], x + offsetX, y + offsetY, 0, 0);
                        return;
                    }
                    break;
                default:
                    UiHelper.drawTextWithAlign(g, items[0], x + offsetX, y + offsetY, 0, 0);
                    return;
            }
        } else if (flags[0] == 2) {
            if (flags[1] == 1) {
                // The recipient label uses two thirds of the slot width: width / 3 shifted left by
                // one, for example 90 gives 60.
                this.receiverScroll = UiHelper.drawScrollingLabel(g, this.receiverName, x + offsetX, y + offsetY, width / 3 << 1, 16776960, this.receiverScroll, true, false);
                return;
            }
            if (flags[1] == 2) {
                this.titleScroll = UiHelper.drawScrollingLabel(g, this.title, x + offsetX, y + offsetY, width, 16776960, this.titleScroll, true, false);
                return;
            }
            if (flags[1] == 3) {
                // Rebuilds the body view whenever content differs from the text it was built from.
                // shownContent starts as null, so the first draw builds it even for an empty body.
                if (this.contentView == null && this.content.length() > 0 || !this.content.equals(this.shownContent)) {
                    this.contentView = new RichTextView(null, (short) (x + offsetX), (short) (y + offsetY), width, height, false, false);
                    this.contentView.addColoredText(this.content, 15198183);
                    this.contentView.setScrolling(true);
                    this.shownContent = this.content;
                }
                if (this.contentView != null) {
                    this.contentView.paint(g);
                }
            }
        }
    }

    @Override
    public final void drawItemExt(Graphics g, short x, short y, short offsetX, short offsetY, short width, short height, int[] flags) {
        if (g == null) {
            return;
        }
        switch (flags[0]) {
            case 1:
                UiHelper.drawFrame(g, x + offsetX, y + offsetY, width, height, flags[1]);
                return;
            case 2:
                UiHelper.drawHorizontalTrack(g, x + offsetX, y + offsetY, width);
                return;
            case 3:
                UiHelper.drawFrame(g, x + offsetX, y + offsetY, width, height, 1);
                return;
            case 4:
                if (flags[1] == 13) {
                    return;
                }
                break;
            case 6:
                if (flags[1] == 1) {
                    String str = null;
                    // The asked-amount labels appear only when the recipient pays and an item is
                    // attached; otherwise the sent-amount labels are used.
                    if (this.payMode != 0 && this.item != null) {
                        if (this.payMode == 1) {
                            str = "需付金币";
                        }
                    } else {
                        str = "寄送金币";
                    }
                    UiHelper.drawTextWithAlign(g, str, x + offsetX, y + offsetY, 0, 0);
                    return;
                }
                if (flags[1] == 2) {
                    String str = null;
                    if (this.payMode != 0 && this.item != null) {
                        if (this.payMode == 1) {
                            str = "需付水晶币";
                        }
                    } else {
                        str = "寄送水晶币";
                    }
                    UiHelper.drawTextWithAlign(g, str, x + offsetX, y + offsetY, 0, 0);
                    return;
                }
                break;
            case 7:
                if (this.friendFrame == null) {
                    this.friendFrame = new Region((short) (x + offsetX), (short) (y + offsetY), width, height);
                    this.friendFrame.setStyle((byte) 2);
                    // The list sits inside the frame with 7 pixels on the left and right and 3 on
                    // the top and bottom, so the width loses 14 and the height 6.
                    this.friendList = new PlayerListView(this.friendTable, x + offsetX + 7, y + offsetY + 3, this.friendFrame.width - 14, this.friendFrame.height - 6, 0);
                    this.friendList.setListener(this);
                    return;
                }
                break;
            case 30:
                if (this.closeButton == null) {
                    this.closeButton = new CloseButton(x + offsetX, y + offsetY, (byte) 30);
                    this.closeButton.setListener(this);
                }
                this.closeButton.paint(g);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onAction(byte key) {
        switch (key) {
            case 0:
                // The send button shares the title check with the key path but not the recipient
                // check that gates the key path's Send action.
                if (this.title != null && !this.title.trim().equals("")) {
                    this.setState(4);
                } else {
                    PanelRegistry.getCanvas().showMessage("请输入邮件标题");
                }
                System.out.println("发件中");
                return;
            case 1:
                // Reset clears recipient, text, attachment and money but keeps payMode, itemCursor
                // and receiverId.
                this.item = null;
                this.receiverName = "";
                this.title = "";
                this.content = "";
                this.gold = 0;
                this.crystals = 0;
                System.out.println("重置中");
                return;
            case 2:
                NetSender.requestFriendList((byte) 0);
                this.currentState = 0;
                PanelRegistry.getCanvas().showWaiting();
                return;
            case 30:
                // Closing hands this screen back to its host and marks it finished.
                this.host.accept(this);
                this.finished = true;
                break;
            default:
                break;
        }
    }
}
