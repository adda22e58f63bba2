/*
 * Drives one task's screen on the map: a MapOverlay menu of task text and buttons, a material
 * picker and an item detail view. currentState picks which is shown: 6 is the menu, 4 the picker,
 * 5 or 3 the detail view and 7 a confirmation. Key, pointer and button input becomes NetSender
 * requests followed by a waiting indicator. onPacket handles the replies, showing a message for
 * each status code and often calling owner.reset(). Confirmation dialogs report back through
 * onResult with an action byte: 1 and 2 travel to a stored target and 3 abandons the task. The
 * panel is returned to its owner through owner.accept(this).
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.GameControl;
import com.evrabex.king.Control.MapScene;

public final class TaskPanel extends MenuScreen implements EventHandler, ChangeListener, ActionListener,
        DialogCallback {
    /**
     * Supplies the NPC whose map is sent with submissions, and receives accept and reset calls
     * when the panel closes or the task changes.
     */
    private TaskOwner owner;
    /**
     * Task data; its count is the first argument of every task request, and its materials fill the
     * picker.
     */
    private ItemData player;
    private RichTextView taskView;
    /**
     * Item data from the last accept call or from a -27585 or 11037 reply; the detail view is
     * built from it.
     */
    private ClassInfo teamData;
    /**
     * Created on entering state 4; selectedIndex is set to 0 before a description request and to 1
     * before a submit.
     */
    private ChoiceList tabs;
    private ItemListPanel itemPicker;
    /**
     * Built once from player.materials and indexed by itemPicker.selectedIndex.
     */
    private Vector itemEntries;
    /**
     * Travel targets, filled by a 17923 reply with one entry per listed target, or by
     * confirmAction for a code-4 link with a single entry. onResult reads only index 0.
     */
    private String targetName;
    private short[] targetIds;
    private String[] targetNames;
    private short[] targetLevels;
    private String[] targetTitles;
    private short[] targetX;
    private short[] targetY;
    private MapOverlay menu;

    /**
     * Receives item data. In the picker state it switches to the detail view, and in the menu
     * state it opens an ItemTradeScreen over the data; in other states it only stores it.
     */
    @Override
    public final void accept(final ClassInfo teamData) {
        MapScene.hideMessage();
        this.teamData = teamData;
        if (this.currentState == 4) {
            setState(5);
        } else if (this.currentState == 6) {
            final ItemTradeScreen panel = new ItemTradeScreen(teamData);
            ActionController.getMapScene().dialogQueue.push(panel);
        }
    }

    /**
     * Confirmation dialog callback; nothing happens when result is false. action is the byte given
     * to the ReviveMenu: 3 from the abandon button, 1 from a code-4 link and 2 from a 17923 reply.
     */
    @Override
    public final void onResult(final boolean result, final boolean accepted, final byte action) {
        if (result) {
            if (3 == action) {
                NetSender.abandonTask(player.count);
                PanelRegistry.getCanvas().showWaiting();
            } else if (action == 1) {
                this.dirty = true;
                // Travels to the single target stored by confirmAction, passing its name as the
                // fourth argument; the map scene then changes to view 0.
                UiHelper.navigateOrBlock(this.targetIds[0], this.targetX[0], this.targetY[0], this.targetNames[0], null);
                ActionController.getMapScene().changeTo(0);
            } else if (action == 2) {
                this.dirty = true;
                // Here the name goes in the fifth argument, taken from the 17923 reply's
                // targetName, together with the first listed target's id and position.
                UiHelper.navigateOrBlock(this.targetIds[0], this.targetX[0], this.targetY[0], null, this.targetName);
                ActionController.getMapScene().changeTo(0);
            }
        }
    }

    /**
     * Registers with the map scene for packets and starts in the menu state. buildMenu runs here,
     * then reload rebuilds the menu for state 6, and the rebuilt one is kept.
     */
    public TaskPanel(final TaskOwner owner, final ItemData player) {
        this.owner = owner;
        this.player = player;
        ActionController.getMapScene().addEvent((EventHandler) this);
        this.currentState = 6;
        buildMenu();
        reload();
    }

    @Override
    public final void paint(final Graphics g) {
        switch (this.currentState) {
            // If tabs exist, state 5 clears the first tab's checked flag, then falls through to
            // paint the detail view exactly as state 3 does.
            case 5:
                if (this.tabs != null) {
                    this.tabs.checked[0] = false;
                }
            case 3:
                this.taskView.paint(g);
                break;
            case 4:
                this.itemPicker.paint(g);
                break;
            case 6:
                this.menu.paint(g);
                break;
            case 7:
                break;
        }
    }

    /**
     * Button ids match onAction: 0 submits, 1 asks to abandon and 3 accepts. A task with isNew set
     * gets the abandon button, plus the submit button when its category is 0; otherwise it gets
     * only the accept button.
     */
    private void buildMenu() {
        this.menu = new MapOverlay(this.player, (short) 0, (short) 0, 1);
        if (this.player.isNew) {
            if (this.player.category == 0) {
                this.menu.addButton("提交", 0, (byte) 0, this);
            }
            this.menu.addButton("放弃", 1, (byte) 1, this);
        } else {
            this.menu.addButton("接受", 0, (byte) 3, this);
        }
        this.menu.attachListener(this);
    }

    @Override
    public final void reload() {
        switch (this.currentState) {
            case 3: {
                ActionController.getMapScene();
                new ChoiceList();
                loadTeamPanel();
                break;
            }
            // All three tabs start checked; painting in state 5 unchecks the first.
            case 4: {
                this.tabs = new ChoiceList();
                this.tabs.setItems(new String[] { "详情", "提交", "比较" });
                this.tabs.checked = new boolean[3];
                this.tabs.checked[0] = true;
                this.tabs.checked[1] = true;
                this.tabs.checked[2] = true;
                ActionController.getMapScene();
                // Entries and picker are built only the first time, so the picker's selection
                // survives a return from the detail view.
                if (this.itemEntries == null) {
                    this.itemEntries = new Vector();
                    for (int i = 0; i < this.player.materials.length; ++i) {
                        this.itemEntries.addElement(this.player.materials[i]);
                    }
                }
                if (this.itemPicker == null) {
                    this.itemPicker = new ItemListPanel(this.itemEntries);
                }
                this.itemPicker.atTop = false;
                this.itemPicker.title = "选择物品";
                break;
            }
            case 5:
                loadTeamPanel();
                break;
            case 6:
                buildMenu();
                break;
            // State 7 only pushes an abandon confirmation dialog onto the map scene; nothing is
            // painted in this state.
            case 7: {
                final ReviveMenu menu = new ReviveMenu(this,
                        new MessageDialog(new StringBuffer().append("是否要放弃").append("<color=0x00de00|").append(this.player.name).append(">")
                                .toString(), true, true));
                ActionController.getMapScene().dialogQueue.push(menu);
                break;
            }
        }
    }

    /**
     * Rebuilds the detail view from teamData; with no data, the previous view, possibly null,
     * stays in place.
     */
    private void loadTeamPanel() {
        if (this.teamData != null) {
            this.taskView = UiHelper.buildEquipTooltip(this.teamData, true);
        }
    }

    /**
     * Keys 0 to 3 are directions, 5 to 8 are actions and -22 goes back; what each one does depends
     * on currentState.
     */
    @Override
    public final void onKey(int key) {
        switch (this.currentState) {
            case 3: {
                switch (key) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        this.taskView.navigate(key);
                        break;
                    // -22 or 5 returns to the menu.
                    case -22:
                    case 5:
                        setState(6);
                        break;
                }
                break;
            }
            case 4: {
                if (this.itemPicker != null) {
                    switch (key) {
                        case -22: {
                            setState(6);
                            break;
                        }
                        // 5 and 6 ask the server to describe the selected material; the reply
                        // arrives through onPacket.
                        case 5:
                        case 6: {
                            this.tabs.selectedIndex = 0;
                            NetSender.requestItemDescription(this.player.count,
                                    ((ItemInfo2) this.itemEntries.elementAt(this.itemPicker.selectedIndex)).owner);
                            PanelRegistry.getCanvas().showWaiting();
                            break;
                        }
                        // 7 submits the task at the NPC's map with the selected material's owner
                        // value.
                        case 7: {
                            this.tabs.selectedIndex = 1;
                            NpcSprite npc = this.owner.control.npc;
                            NetSender.submitTask(this.player.count, npc.getMap(),
                                    ((ItemInfo2) this.itemEntries.elementAt(this.itemPicker.selectedIndex)).owner
                                            );
                            PanelRegistry.getCanvas().showWaiting();
                            break;
                        }
                        // 8 requests a comparison for the selected material and re-enters the
                        // picker state.
                        case 8: {
                            NetSender.compareItem(this.player.count,
                                    ((ItemInfo2) this.itemEntries.elementAt(this.itemPicker.selectedIndex)).owner);
                            setState(4);
                            PanelRegistry.getCanvas().showWaiting();
                            break;
                        }
                        // Key 0 reaches the picker only when selectedIndex is above 0, so the
                        // picker is never asked to move up from its first entry; every move clears
                        // atTop.
                        case 0: {
                            if (this.itemPicker.selectedIndex > 0) {
                                this.itemPicker.onKey(key);
                            }
                            this.itemPicker.atTop = false;
                            break;
                        }
                        case 2: {
                            this.itemPicker.onKey(key);
                            this.itemPicker.atTop = false;
                            break;
                        }
                        case 1:
                        case 3: {
                            this.itemPicker.onKey(key);
                            this.itemPicker.atTop = false;
                            break;
                        }
                    }
                    break;
                }
                break;
            }
            case 5: {
                switch (key) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        this.taskView.navigate(key);
                        break;
                    // -22 goes back to the picker. The picker can be null here, for example when a
                    // reward item's description arrived from the menu, so the submit and compare
                    // keys check for it first.
                    case -22:
                        setState(4);
                        break;
                    case 5:
                    case 7: {
                        if (this.itemPicker == null) {
                            break;
                        }
                        this.tabs.selectedIndex = 1;
                        NpcSprite npc = this.owner.control.npc;
                        NetSender.submitTask(this.player.count, npc.getMap(),
                                ((ItemInfo2) this.itemEntries.elementAt(this.itemPicker.selectedIndex)).owner
                                        );
                        PanelRegistry.getCanvas().showWaiting();
                        break;
                    }
                    case 8:
                        if (this.itemPicker == null) {
                            break;
                        }
                        NetSender.compareItem(this.player.count,
                                ((ItemInfo2) this.itemEntries.elementAt(this.itemPicker.selectedIndex)).owner);
                        setState(4);
                        PanelRegistry.getCanvas().showWaiting();
                        break;
                }
                break;
            }
            // The menu sees every key first. Key 5 opens the selected link when linkMode is on;
            // otherwise it is rewritten to 0, which matches nothing in the switch below.
            case 6: {
                this.menu.menu.navigate(key);
                if (key == 5) {
                    if (this.menu.menu.linkMode) {
                        confirmAction();
                    } else {
                        key = 0;
                    }
                }
                switch (key) {
                    // -22 leaves link mode if it is on, and otherwise hands the panel back to the
                    // owner.
                    case -22:
                        if (this.menu.menu.linkMode) {
                            this.menu.menu.toggleLinkMode();
                            break;
                        }
                        this.owner.accept(this);
                        break;
                }
                break;
            }
        }
    }

    /**
     * Dispatches replies by message type, then by the status byte, which is read before any
     * payload.
     */
    @Override
    public final void onPacket(final PacketReader msg) {
        switch (msg.getMsgType()) {
            // -27585 and 11037 both carry item data on status 0 and open the detail view; only
            // 11037 reports other statuses.
            case -27585: {
                final byte status = msg.getStatus();
                MapScene.hideMessage();
                switch (status) {
                    case 0: {
                        this.teamData = PacketDecoder.readClassFile(msg);
                        setState(5);
                        break;
                    }
                }
                break;
            }
            // 11017 passes a successful reply to GameControl.readActionData.
            case 11017: {
                MapScene.hideMessage();
                switch (msg.getStatus()) {
                    case 0: {
                        GameControl.readActionData(msg);
                        break;
                    }
                    default: {
                        PanelRegistry.getCanvas().showMessage("无法比较");
                        break;
                    }
                }
                break;
            }
            case 11037: {
                MapScene.hideMessage();
                final byte status = msg.getStatus();
                switch (status) {
                    case 0: {
                        this.teamData = PacketDecoder.readClassFile(msg);
                        setState(5);
                        break;
                    }
                    default: {
                        PanelRegistry.getCanvas().showMessage(new StringBuffer().append("错误").append(status).toString());
                        break;
                    }
                }
                break;
            }
            // 17923 answers findPerson. The reply is used only if its id matches the selected menu
            // link and that link still has code 2, so a reply meant for an earlier selection is
            // dropped.
            case 17923: {
                MapScene.hideMessage();
                switch (msg.getStatus()) {
                    case 0: {
                        final int id = msg.readInt();
                        if (id == this.menu.menu.getSelectedAux() && this.menu.menu.getSelectedCode() == 2) {
                            this.targetName = msg.readString();
                            TextUtil.font.stringWidth("国国国国国国10");
                            TextUtil.font.getHeight();
                            // A count byte is followed by one record per target: level, title, id,
                            // name, and unsigned x and y bytes in the range 0 to 255. The dialog
                            // pushed afterwards carries action 2, which onResult uses to travel to
                            // the first target.
                            final byte size = msg.readByte();
                            this.targetIds = new short[size];
                            this.targetNames = new String[size];
                            this.targetLevels = new short[size];
                            this.targetTitles = new String[size];
                            this.targetX = new short[size];
                            this.targetY = new short[size];
                            for (byte i = 0; i < size; ++i) {
                                this.targetLevels[i] = msg.readShort();
                                this.targetTitles[i] = msg.readString();
                                this.targetIds[i] = msg.readShort();
                                this.targetNames[i] = msg.readString();
                                this.targetX[i] = (short) (msg.readByte() & 0xFF);
                                this.targetY[i] = (short) (msg.readByte() & 0xFF);
                            }
                            final ReviveMenu menu = new ReviveMenu(this,
                                    new MessageDialog(new StringBuffer().append("是否寻找")
                                            .append("<color=0x00de00|").append(this.targetName).append(">").toString(),
                                            true, true), (byte) 2);
                            ActionController.getMapScene().dialogQueue.push(menu);
                            break;
                        }
                        break;
                    }
                    default: {
                        PanelRegistry.getCanvas().showMessage("无法找到这个人");
                        break;
                    }
                }
                break;
            }
            // 9989 answers abandonTask; statuses 0 and 1 reset the owner, and the others only show
            // a message.
            case 9989: {
                final byte status = msg.getStatus();
                switch (status) {
                    case 0: {
                        PanelRegistry.getCanvas().showMessage("放弃成功");
                        this.owner.reset();
                        break;
                    }
                    case 1: {
                        PanelRegistry.getCanvas().showMessage("你没有接这个任务");
                        this.owner.reset();
                        break;
                    }
                    case 2: {
                        PanelRegistry.getCanvas().showMessage("新手教程暂时不能放弃任务");
                        break;
                    }
                    default: {
                        PanelRegistry.getCanvas().showMessage(new StringBuffer().append("错误").append(status).toString());
                        break;
                    }
                }
                break;
            }
            // 9987 answers acceptTask, and only status 0 resets the owner. Statuses 3 and 5 read
            // extra fields from the reply, and dirty is set for every status.
            case 9987: {
                final byte status = msg.getStatus();
                switch (status) {
                    case 0: {
                        this.owner.reset();
                        break;
                    }
                    case 1: {
                        PanelRegistry.getCanvas().showMessage("这个任务已经在当前任务列表");
                        break;
                    }
                    case 2: {
                        PanelRegistry.getCanvas().showMessage("当前任务数已满");
                        break;
                    }
                    case 3: {
                        PanelRegistry.getCanvas().showMessage(msg.readString());
                        break;
                    }
                    case 4: {
                        PanelRegistry.getCanvas().showMessage("目前没有足够空间存放任务物品");
                        break;
                    }
                    case 5: {
                        final String name = msg.readString();
                        final byte count = msg.readByte();
                        PanelRegistry.getCanvas().showMessage(
                                new StringBuffer().append("你没有").append(count).append("个").append(name).toString());
                        break;
                    }
                    case 6: {
                        PanelRegistry.getCanvas().showMessage("金钱不够");
                        break;
                    }
                    case 7: {
                        PanelRegistry.getCanvas().showMessage("活力不够");
                        break;
                    }
                    case 8: {
                        PanelRegistry.getCanvas().showMessage("暂时不能接任务");
                        break;
                    }
                    case 9: {
                        PanelRegistry.getCanvas().showMessage("魔石不足");
                        break;
                    }
                    case 10: {
                        PanelRegistry.getCanvas().showMessage("军团积分不足");
                        break;
                    }
                    case 11: {
                        PanelRegistry.getCanvas().showMessage("荣耀积分不足");
                        break;
                    }
                    case 12: {
                        PanelRegistry.getCanvas().showMessage("军团等级不符");
                        break;
                    }
                    default: {
                        PanelRegistry.getCanvas().showMessage(new StringBuffer().append("错误").append(status).toString());
                        break;
                    }
                }
                this.dirty = true;
                break;
            }
            // 9991 answers submitTask. On status 0, a non-zero int names a follow-up task whose
            // info is requested at once; that path resets the owner and returns early. Every other
            // status falls through to the common reset below.
            case 9991: {
                final byte status = msg.getStatus();
                MapScene.hideMessage();
                switch (status) {
                    case 0: {
                        PanelRegistry.getCanvas().showMessage("任务提交成功");
                        final int id = msg.readInt();
                        if (id != 0) {
                            NetSender.requestTaskInfo(id);
                            PanelRegistry.getCanvas().showWaiting();
                            this.owner.reset();
                            return;
                        }
                        break;
                    }
                    case 1: {
                        PanelRegistry.getCanvas().showMessage("任务尚未完成");
                        break;
                    }
                    case 6: {
                        PanelRegistry.getCanvas().showMessage("没有可选物品");
                        break;
                    }
                    case 2: {
                        PanelRegistry.getCanvas().showMessage("包裹空间不足,无法接受物品");
                        break;
                    }
                    case 3: {
                        PanelRegistry.getCanvas().showMessage("请选择奖励物品");
                        break;
                    }
                    case 8: {
                        PanelRegistry.getCanvas().showMessage("任务失败，无法提交");
                        break;
                    }
                    case 9: {
                        PanelRegistry.getCanvas().showMessage("活力不足");
                        break;
                    }
                    default: {
                        PanelRegistry.getCanvas().showMessage(new StringBuffer().append("错误").append(status).toString());
                        break;
                    }
                }
                this.owner.reset();
                break;
            }
        }
    }

    /**
     * Pointer input goes only to the menu overlay, whatever the state.
     */
    @Override
    public final void onPointer(final PointerState pointerState) {
        this.menu.hitTest(pointerState);
    }

    /**
     * Drops the task, item and picker references; itemEntries and the menu are kept.
     */
    @Override
    public final void onPause() {
        this.player = null;
        this.teamData = null;
        this.itemPicker = null;
    }

    /**
     * Handles menu buttons by the ids assigned in buildMenu, plus id 2, which returns the panel to
     * the owner.
     */
    @Override
    public final void onAction(final byte widgetId) {
        if (widgetId == 0) {
            // A task with materials needs a reward chosen first: link mode must be on with a
            // code-255 link selected, and that link's tag is sent. A task without materials is
            // submitted with null.
            if (this.player.materials.length > 0) {
                if (this.menu.menu.linkMode && this.menu.menu.getSelectedCode() == 255) {
                    final NpcSprite npc = this.owner.control.npc;
                    NetSender.submitTask(this.player.count, npc.getMap(), this.menu.menu.getSelectedTag());
                    PanelRegistry.getCanvas().showWaiting();
                } else {
                    PanelRegistry.getCanvas().showMessage("请选择一件奖励物品");
                }
            } else {
                final NpcSprite npc = this.owner.control.npc;
                NetSender.submitTask(this.player.count, npc.getMap(), null);
                PanelRegistry.getCanvas().showWaiting();
            }
        } else if (widgetId == 1) {
            // Action 3 makes onResult call abandonTask once the dialog is confirmed.
            final ReviveMenu confirm = new ReviveMenu(this, new MessageDialog(
                    new StringBuffer().append("是否要放弃").append("<color=0x00de00|").append(this.player.name).append(">")
                            .toString(), true, true), (byte) 3);
            ActionController.getMapScene().dialogQueue.push(confirm);
        } else if (widgetId == 2) {
            this.dirty = true;
            this.owner.accept(this);
        } else if (widgetId == 3) {
            NetSender.acceptTask(this.player.count);
            PanelRegistry.getCanvas().showWaiting();
        }
    }

    /**
     * Index 99 returns the panel to the owner; any other index acts on the selected menu link.
     */
    @Override
    public final void onIndexChanged(final int n) {
        switch (n) {
            case 99: {
                this.owner.accept(this);
                break;
            }
            default: {
                confirmAction();
                break;
            }
        }
    }

    /**
     * Acts on the selected link's code: 3 requests its detail, 255 a reward item's description, 2
     * a person search answered by 17923, and 4 offers travel to the link's position. Other codes
     * do nothing.
     */
    private void confirmAction() {
        if (this.menu.menu.getSelectedCode() == 3) {
            NetSender.requestLinkDetail(this.menu.menu.getSelectedAux());
            PanelRegistry.getCanvas().showWaiting();
        } else if (this.menu.menu.getSelectedCode() == 255) {
            NetSender.requestItemDescription(this.player.count, this.menu.menu.getSelectedTag());
            PanelRegistry.getCanvas().showWaiting();
        } else if (this.menu.menu.getSelectedCode() == 2) {
            NetSender.findPerson(this.menu.menu.getSelectedAux());
            PanelRegistry.getCanvas().showWaiting();
        } else {
            // For code 4, the link's aux value, text and points become a single target, with
            // missing points defaulting to 0,0. The dialog's action 1 makes onResult travel there.
            if (this.menu.menu.getSelectedCode() == 4) {
                this.targetIds = new short[1];
                this.targetNames = new String[1];
                this.targetIds[0] = (short) this.menu.menu.getSelectedAux();
                this.targetNames[0] = this.menu.menu.getSelectedText();
                final short[] pos = this.menu.menu.getSelectedPoints();
                this.targetX = new short[1];
                this.targetY = new short[1];
                if (pos != null) {
                    this.targetX[0] = pos[0];
                    this.targetY[0] = pos[1];
                } else {
                    this.targetX[0] = 0;
                    this.targetY[0] = 0;
                }
                final ReviveMenu confirm = new ReviveMenu(this,
                        new MessageDialog(new StringBuffer().append("是否前往").append("<color=0x00de00|")
                                .append(this.targetNames[0]).append(">").toString(), true, true), (byte) 1);
                ActionController.getMapScene().dialogQueue.push(confirm);
            }
        }
    }
}
