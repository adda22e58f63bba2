/*
 * Screen for setting up and launching an offline battle request: three skill slots, a setting that
 * must be 1..8 before anything is sent, two further numbers, and a two-entry selection menu. A
 * MapRenderer lays the screen out from a resource, and rendering with a null Graphics makes it
 * call drawItemExt and drawItem, which create the buttons and menu and record touch rectangles.
 * The settings live in static GameConstants fields plus slotItemIds. The constructor restores them
 * from saved data, and saveOfflineState writes them back after each change. Touches go through
 * onPointer, input dialogs report through onAction, server replies arrive in onPacket, and
 * confirmation dialogs report in onResult.
 */
package unnamed;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.GameLoop;
import com.evrabex.king.Control.MapScene;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OfflineBattleScreen extends MenuScreen implements SelectListener, ItemRenderer, ClickListener, ActionListener, DialogCallback {
    private MapRenderer mainCanvas;
    private StatValues battleState;
    private ItemGridPanel skillSelector;
    /**
     * Parallel to the shortcut list, true where a shortcut may be picked, and rebuilt each time
     * the selector opens.
     */
    private boolean[] enabledSkills;
    /**
     * Slot 0..2 being filled by the selector, or -1 after an action that was not a slot pick; only
     * values of 0 and above let a pick or a reset change a slot.
     */
    private int selectedSlot;
    
    
    /**
     * Ids that a shortcut's zOrder must match to be assignable; containsId scans it.
     */
    private int[] validIds;
    
    
    /**
     * Shortcut index held by each of the three slots, -1 for empty, while GameConstants.slotCounts
     * holds the matching shortcut zOrder for the same slot.
     */
    private int[] slotItemIds = new int[]{-1, -1, -1};
    
    private String[] tipLabels = new String[]{"蓝色品质以上", "紫色品质以上"};
    
    /**
     * Touch rectangles as x, y, width, height. Entries 0, 1, 5 and 6 come from drawItemExt and
     * entries 2 to 4 from drawItem for slots 0 to 2; onPointer uses the index to choose the
     * action.
     */
    private short[][] skillRects = new short[7][4];
    
    private PopupMenu menu;
    private ImageButton startButton;
    private ImageButton resetButton;
    private CloseButton shopPanel;
    private CellGrid battleView;
    private PopupPanel inputDialog;
    
    
    /**
     * Rows loaded from storage in saveFormation's argument order: [0][0] the bounded setting, [1]
     * the slot zOrders, [2] the slot shortcut indices, and [3][0], [4][0] and [5][0] the three
     * remaining flags. It is null when nothing was saved.
     */
    private int[][] savedData;
    /**
     * Number from the last server reply, drawn only when positive, and set to -1 after a mode 1
     * start attempt with the setting outside 1..8.
     */
    private int pendingValue;

    public OfflineBattleScreen() {
        // Field initializers run before this body wherever they appear in the class, so defaultIds
        // is already filled here.
        this.validIds = this.defaultIds;
        
        this.mainCanvas = new MapRenderer("mf", "155.mf");
        this.battleState = new StatValues();
        this.battleState.mode = 1;
        // Rendering without a Graphics runs the layout pass that creates the controls
        mainCanvas.render(null, this, battleState);
        
        // menu exists only if the layout pass above reached the widget of kind 6, index 0;
        // savedData is still null during that pass, so the selection starts at 0.
        this.menu.setSlot((byte)3);
        this.menu.setListener(this);
        RectHitArea[][] hitAreas = new RectHitArea[1][1];
        hitAreas[0][0] = menu.getHost();
        PageScreen[][] pages = new PageScreen[1][1];
        pages[0][0] = menu;
        // The menu becomes the single page of a one-cell grid, so its touches go through
        // battleView.handleEvent in onPointer.
        this.battleView = (new CellGrid(pages, hitAreas));
        this.battleView.refresh();
        
        this.savedData = UiHelper.loadFormation();
        // Restored values go straight into the static GameConstants fields used by painting and by
        // the send call, and each copied row must be no longer than the array it fills.
        if (this.savedData != null) {
            GameConstants.protocolVersion = (byte)this.savedData[0][0];
            
            for (byte i = 0; i < this.savedData[1].length; i++) {
                GameConstants.slotCounts[i] = this.savedData[1][i];
            }
            
            for (byte i = 0; i < this.savedData[2].length; i++) {
                this.slotItemIds[i] = this.savedData[2][i];
            }
            GameConstants.levelCap = (byte)this.savedData[3][0];
            GameConstants.modeFlag = (byte)this.savedData[4][0];
            GameConstants.stateFlag = (byte)this.savedData[5][0];
        }
        
        // Mode 1 sends a request only when the restored setting is within 1..8; otherwise
        // pendingValue becomes -1 and no message is shown.
        startOffline(1);
    }
    
    public final void onKey(int key) {
    }
    
    public final void reload() {
    }
    
    /**
     * There are three exclusive states. While the skill selector is open it gets every event.
     * Otherwise an open input dialog does. Otherwise the event goes to the menu grid, then the
     * start and close buttons, and finally the recorded rectangles, in that order.
     */
    public final void onPointer(final PointerState event) {
        if (skillSelector != null) {
            // The reset button is checked first and only while the selector is open, which is also
            // the only time it is painted.
            if (!resetButton.handleTouch(event)) {
                byte idx = this.skillSelector.handlePointer(event);
                if (event.tapped) {
                    // An index of -1 means the tap missed every cell, and that only closes the
                    // selector.
                    if (idx != -1) {
                        skillSelector = null;
                        // A true flag also guarantees that getShortcut(idx) is non-null, which the
                        // zOrder read below relies on; a disabled index closes the selector with
                        // no change.
                        if (this.enabledSkills[idx]) {
                            int[] arr = this.slotItemIds;
                            int skillId = idx;
                            // Clears any slot already holding this shortcut, so one shortcut never
                            // sits in two slots.
                            for (int i = 0; i < arr.length; i++) {
                                if (arr[i] == skillId) {
                                    arr[i] = -1;
                                    GameConstants.slotCounts[i] = 0;
                                }
                            }
                            int itemId = GameContext.getInstance().getShortcut(idx).zOrder;
                            // Example: with selectedSlot 1 and shortcut 4 of zOrder 25, any slot
                            // holding zOrder 25 is cleared, then slotCounts[1] becomes 25 and
                            // slotItemIds[1] becomes 4.
                            if (this.containsId(itemId) && this.selectedSlot >= 0) {
                                int id = itemId;
                                boolean found = false;
                                for (int i = 0; i < GameConstants.slotCounts.length; i++) {
                                    if (id == GameConstants.slotCounts[i]) {
                                        GameConstants.slotCounts[i] = 0;
                                        slotItemIds[i] = -1;
                                        found = true;
                                        break;
                                    }
                                }
                                found = found;
                                GameConstants.slotCounts[selectedSlot] = itemId;
                                slotItemIds[selectedSlot] = idx;
                            } else {
                                PanelRegistry.getCanvas().showMessage("该技能不能用于离线挂机");
                            }
                        }
                    } else {
                        skillSelector = null;
                    }
                    // Saved after every tap while the selector was open, even when nothing
                    // changed.
                    saveOfflineState();
                    return;
                }
            }
        } else {
            if (inputDialog != null) {
                inputDialog.onPointer(event);
                return;
            }
            // When the grid claims the event, state is saved before returning.
            if (battleView.handleEvent(event, null, battleView)) {
                saveOfflineState();
                return;
            }
            if ((startButton == null || !startButton.handleTouch(event)) && (shopPanel == null || !shopPanel.handleTouch(event))) {
                if (event.tapped) {
                    final short x = event.startPos[0];
                    short y = event.startPos[1];
                    
                    // The first rectangle that contains the tap wins, edges included. Rectangles
                    // that were never recorded stay all zero and so match only a tap at (0,0).
                    for (int i = 0; i < skillRects.length; i++) {
                        final short[] r = skillRects[i];
                        short rx = r[0];
                        short ry = r[1];
                        short rw = r[2];
                        short rh = r[3];
                        boolean inside = (x >= rx && x <= rx + rw && y >= ry && y <= ry + rh);
                        if (inside) {
                            byte type = (byte)i;
                            switch (type) {
                                case 0:
                                    // Mode 0 matches action 0 in onAction, which reads this
                                    // dialog's value into the setting clamped to 0..8; modes 1 and
                                    // 2 below likewise match actions 1 and 2.
                                    inputDialog = new PopupPanel("请输入战斗时间", 1, 8);
                                    inputDialog.setMode((byte)0);
                                    inputDialog.setListener(this);
                                    selectedSlot = -1;
                                    break;
                                case 1:
                                    selectedSlot = -1;
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                    // Rectangles 2, 3 and 4 select slots 0, 1 and 2.
                                    selectedSlot = type - 2;
                                    skillSelector = new ItemGridPanel();
                                    enabledSkills = new boolean[GameContext.getInstance().getShortcuts().length];
                                    for (int z = 0; z < GameContext.getInstance().getShortcuts().length; z++) {
                                        // A shortcut can be picked only if it exists, has priority
                                        // 0 and its zOrder is in validIds; index 255 casts to byte
                                        // -1 and can never be picked.
                                        enabledSkills[z] = ((byte)z != -1 && GameContext.getInstance().getShortcut((byte)z) != null && GameContext.getInstance().getShortcut((byte)z).priority == 0 && containsId(GameContext.getInstance().getShortcut((byte)z).zOrder));
                                    }
                                    skillSelector.setPickedFlags(enabledSkills);
                                    break;
                                case 5:
                                    inputDialog = new PopupPanel("请输入生命值百分比", 2, 100);
                                    inputDialog.setMode((byte)1);
                                    inputDialog.setListener(this);
                                    selectedSlot = -1;
                                    break;
                                case 6:
                                    inputDialog = new PopupPanel("请输入法力值百分比", 2, 100);
                                    inputDialog.setMode((byte)2);
                                    inputDialog.setListener(this);
                                    selectedSlot = -1;
                                    break;
                            }
                            return;
                        }
                    }
                }
            }
        }
    }
    
    public final void onPause() {
    }
    
    
    /**
     * The argument order must match the row order the constructor reads back from loadFormation.
     */
    private void saveOfflineState() {
        UiHelper.saveFormation(GameConstants.protocolVersion, GameConstants.slotCounts, slotItemIds, GameConstants.levelCap, GameConstants.modeFlag, GameConstants.stateFlag);
    }
    
    
    private static final int MSG_OFFLINE_START = 21775;
    
    
    /**
     * Mode 1 comes from the constructor and from a confirmed setting dialog, and mode 2 from the
     * start button. Only a setting of 1..8 sends the request and shows the waiting indicator;
     * otherwise mode 2 shows a message and other modes reset pendingValue to -1.
     */
    private void startOffline(final int mode) {
        if ((GameConstants.protocolVersion >= 1 && GameConstants.protocolVersion <= 8)) {
            NetSender.startOfflineBattle((byte)mode, GameConstants.protocolVersion, GameConstants.slotCounts, GameConstants.levelCap, GameConstants.modeFlag, GameConstants.stateFlag);
            PanelRegistry.getCanvas().showWaiting();
            return;
        }
        if (mode == 2) {
            PanelRegistry.getCanvas().showMessage("请设置离线战斗时间");
        } else {
            this.pendingValue = -1;
        }
    }
    
    
    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_MODE_START = 2;
    private static final int MODE_AGENT = 3;
    private static final int STATUS_INSUFFICIENT = 4;
    
    /**
     * Only message type MSG_OFFLINE_START is handled. The status, mode byte and int are read
     * before any check, and the int always replaces pendingValue.
     */
    public final void onPacket(final PacketReader packet) {
        switch (packet.getMsgType()) {
            case MSG_OFFLINE_START:
                MapScene.hideMessage();
                byte status = packet.getStatus();
                byte mode = packet.readByte();
                this.pendingValue = packet.readInt();
                // On success, only a mode of 2 asks for confirmation, with dialog id 3; other
                // modes just store the number for display.
                if (status == STATUS_SUCCESS) {
                    if (mode == STATUS_MODE_START) {
                        showConfirmDialog("<color=0xffffff|你的装备与能力强弱将与离线战斗收益高低有关，是否确认开启离线战斗？（确认后会自动退回主菜单）><br><color=0xff0000|登录相同账号其它角色会终止当前角色离线战斗>", MODE_AGENT);
                        return;
                    }
                    return;
                }
                // Failures with a mode other than 2 are ignored. Status 4 offers dialog id 2, and
                // any other status reads a reason string, replacing null, empty, or one or two
                // spaces with a fixed placeholder.
                if (mode == STATUS_MODE_START) {
                    String ss;
                    if (status == STATUS_INSUFFICIENT) {
                        showConfirmDialog("您的水晶币不足无法开启离线战斗，是否现在进行兑换或充值？", 2);
                        return;
                    }
                    ss = packet.readString();
                    if (ss == null || ss.equals("") || ss.equals(" ") || ss.equals("  ")) {
                        ss = "无";
                    }
                    PanelRegistry.getCanvas().showMessage("开启失败: " + ss);
                }
                break;
        }
    }
    
    /**
     * The dialog carries this screen and the id, and onResult compares that id against 2 and 3 to
     * choose the follow-up.
     */
    private void showConfirmDialog(final String message, final int dialogType) {
        MessageDialog callback = new MessageDialog(message, true, true);
        ReviveMenu dialog = new ReviveMenu(this, callback, (byte)dialogType);
        ActionController.getMapScene().dialogQueue.push(dialog);
    }
    
    
    private static final int DIALOG_HP = 2;
    
    /**
     * Actions 0, 1 and 2 match the modes given to the input dialogs in onPointer, a value of 1
     * accepts the entry, and each of these actions closes the dialog. Action 3 copies the menu
     * selection into stateFlag.
     */
    public final void onAction(PointerState event, byte action, int value) {
        if (action == 0) {
            if (value == 1) {
                // The value is cast before clamping. An entry of 12 gives 8, and 200 wraps to -56
                // and becomes 0, after which startOffline(1) sends nothing.
                GameConstants.protocolVersion = (byte)inputDialog.getValue();
                if (GameConstants.protocolVersion > 8) {
                    GameConstants.protocolVersion = 8;
                } else if (GameConstants.protocolVersion < 0) {
                    GameConstants.protocolVersion = (byte)0;
                }
                saveOfflineState();
                startOffline(1);
            }
            inputDialog = null;
        } else if (action == 1) {
            if (value == 1) {
                // Stored without bounds, so entries above 127 wrap when cast to byte.
                GameConstants.levelCap = (byte)inputDialog.getValue();
                saveOfflineState();
            }
            inputDialog = null;
        } else if (action == 2) {
            if (value == 1) {
                GameConstants.modeFlag = (byte)inputDialog.getValue();
                saveOfflineState();
            }
            inputDialog = null;
        } else if (action == 3) {
            GameConstants.stateFlag = (byte)menu.getSelected();
            saveOfflineState();
        }
    }
    
    /**
     * Claims an event only for a tap whose starting point lies inside the given area.
     */
    public final boolean handleEvent(final PointerState event, final RectHitArea slot, final PageScreen page) {
        if (!event.tapped) {
            return false;
        } else if (!slot.contains(event.startPos[0], event.startPos[1])) {
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Id 2 is the dialog from a status 4 reply, and confirming it opens a MapScreen4. Id 3 is the
     * confirmation from a successful reply; confirming it sets a start mode on the login screen,
     * clears the session and exits the game loop. A destroyed id 3 dialog also sends a logout
     * notice whether or not it was confirmed.
     */
    public final void onResult(final boolean confirm, final boolean destroyed, final byte dialogId) {
        if (dialogId == DIALOG_HP) {
            if (confirm) {
                ActionController.getMapScene().dialogQueue.push(new MapScreen4(this, (byte)0));
            }
        } else if (dialogId == MODE_AGENT) {
            if (confirm) {
                LoginScreen2.startMode = 2;
                NetSender.clearSession();
                GameLoop.getInstance().exit();
                PanelRegistry.getCanvas().showWaiting();
            }
            if (destroyed) {
                NetSender.notifyLogout();
            }
        }
    }
    
    /**
     * An open input dialog replaces the whole screen. Otherwise the layout is painted through
     * drawItemExt and drawItem, and the menu grid is added only while the selector is closed,
     * because the selector is painted inside drawItem.
     */
    public final void paint(final Graphics g) {
        if (inputDialog == null) {
            mainCanvas.render(g, this, battleState);
            if (skillSelector == null) {
                battleView.paintPage(g, null);
                return;
            }
        } else {
            inputDialog.paint(g);
            return;
        }
    }
    
    
    /**
     * Example: a shortcut with zOrder 25 is assignable, and one with zOrder 26 is not.
     */
    private final int[] defaultIds = new int[]{
            2, 5, 16, 20, 22, 25, 39, 41, 42, 48,
            51, 60, 64, 77, 91, 95, 101, 106, 108, 110,
            139, 151, 152, 155, 911, 913, 914, 917, 924, 925,
            927, 930, 931, 933, 934
    };
    
    
    private boolean containsId(int id) {
        boolean found = false;
        for (int i = 0; i < this.validIds.length; i++) {
            if (id == this.validIds[i]) {
                found = true;
                break;
            }
        }
        return found;
    }
    
    public final void accept(final Object data) {
    }
    
    
    private static final int BTN_START = 1;
    private static final int BTN_RESET = 2;
    private static final int MENU_SHOP = 30;
    
    /**
     * The ids match those given to the controls in drawItemExt: 1 for the start button, 2 for
     * reset, and MENU_SHOP for the close button.
     */
    public final void onAction(final byte actionId) {
        switch (actionId) {
            case BTN_START:
                startOffline(2);
                break;
            case BTN_RESET:
                // Reset closes the selector and empties the slot it was opened for, if there is
                // one.
                this.skillSelector = null;
                if (this.selectedSlot >= 0) {
                    GameConstants.slotCounts[this.selectedSlot] = 0;
                    this.slotItemIds[this.selectedSlot] = -1;
                }
                saveOfflineState();
                break;
            case MENU_SHOP:
                // Marks the screen finished and calls the inherited reconnect.
                this.finished = true;
                this.reconnect();
                break;
        }
    }
    
    /**
     * Draws only data[0], at (x + w, y + align). Widget kind 1 uses the alignment arguments 4 and
     * 1, and other kinds use 0 and 0. Nothing is drawn in the layout pass.
     */
    public final void drawTextBlock(final Graphics g, final String[] data, final short x, final short y, final short w, final short align, final short width, final short color, final int mode, final int textWidth, final int wrapWidth, final int colorType, final int[] widgetInfo) {
        if (g == null) {
            return;
        }
        if (widgetInfo[0] == 1) {
            UiHelper.drawTextWithAlign(g, data[0], (x + w), (y + align), 4, 1);
            return;
        }
        UiHelper.drawTextWithAlign(g, data[0], (x + w), (y + align), 0, 0);
    }
    
    /**
     * The widget kind in widgetInfo[0] and its index in widgetInfo[1] choose what to build or
     * paint, and x + w, y + h give the widget's origin.
     */
    public final void drawItemExt(final Graphics g, final short x, final short y, final short w, final short h, final short width, final short height, final int[] widgetInfo) {
        if (g == null) {
            // Layout pass: create the controls and record the touch rectangles
            final short fx = (short)(x + w);
            final short fy = (short)(y + h);
            final short fw = width;
            final short fh = height;
            if (widgetInfo[0] == 6 && widgetInfo[1] == 0) {
                menu = new PopupMenu(tipLabels, new RectHitArea(fx, fy, fw, fh), (byte)-1);
                if (savedData != null) {
                    menu.setSelected(GameConstants.stateFlag);
                } else {
                    menu.setSelected(0);
                }
            } else if (widgetInfo[0] ==  7) {
                if (widgetInfo[1] == 0) {
                    startButton = new ImageButton("开始战斗", fx, fy, (byte)1);
                    startButton.setListener(this);
                } else if (widgetInfo[1] == 1) {
                    resetButton =new ImageButton("重置", fx, fy,  (byte)2);
                    resetButton.setListener(this);
                }
            } else if (widgetInfo[0] ==  9) {
                // Kind 9 indices 1, 3, 4 and 5 record rectangles 0, 1, 5 and 6, the ones onPointer
                // maps to the input dialogs or to clearing the slot choice.
                if (widgetInfo[1] == 1) {
                    skillRects[0][0] = fx;
                    skillRects[0][1] = fy;
                    skillRects[0][2] = fw;
                    skillRects[0][3] = fh;
                } else if (widgetInfo[1] == 3) {
                    skillRects[1][0] = fx;
                    skillRects[1][1] = fy;
                    skillRects[1][2] = fw;
                    skillRects[1][3] = fh;
                } else if (widgetInfo[1] == 4) {
                    skillRects[5][0] = fx;
                    skillRects[5][1] = fy;
                    skillRects[5][2] = fw;
                    skillRects[5][3] = fh;
                } else if (widgetInfo[1] == 5) {
                    skillRects[6][0] = fx;
                    skillRects[6][1] = fy;
                    skillRects[6][2] = fw;
                    skillRects[6][3] = fh;
                }
            } else if (widgetInfo[0] ==  10) {
                shopPanel = new CloseButton(fx, fy, (byte)MENU_SHOP);
                shopPanel.setListener(this);
            }
        } else {
            // The clip is reset to the full screen before each widget is painted.
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            if (widgetInfo[0] == 1) {
                if (widgetInfo[1] == 0) {
                    UiHelper.drawFrame(g, (x + w), (y + h), width, height, 0);
                } else {
                    UiHelper.drawFrame(g, (x + w), (y + h), width, height, 1);
                }
            } else if (widgetInfo[0] == 2) {
                UiHelper.drawHorizontalTrack(g, (x + w), (y + h), width);
            } else if (widgetInfo[0] == 3) {
                UiHelper.drawFrame(g, (x + w), (y + h), width, height, 3);
                // A setting of 0 or below is left blank, while the two later numbers are shown
                // from 0 upward.
                if (GameConstants.protocolVersion > 0) {
                    UiHelper.drawSign(g, GameConstants.protocolVersion, (x + w + 5), (y + h + 8), (byte)0);
                }
            } else if (widgetInfo[0] == 4) {
                if (skillSelector != null) {
                    UiHelper.drawFrame(g, (x + w), (y + h), width, height, 2);
                }
            } else if (widgetInfo[0] == 5) {
                UiHelper.drawFrame(g, (x + w), (y + h), width, height, 3);
                if (widgetInfo[1] == 0) {
                    if (GameConstants.levelCap >= 0) {
                        UiHelper.drawSign(g, GameConstants.levelCap, (x + w + 5), (y + h + 8), (byte)0);
                    }
                } else if (widgetInfo[1] == 1 &&  GameConstants.modeFlag >= 0) {
                    UiHelper.drawSign(g, GameConstants.modeFlag, (x + w + 5), (y + h + 8), (byte)0);
                }
            } else if (widgetInfo[0] == 6) {
                if (widgetInfo[1] == 0) {
                    
                } else if (widgetInfo[1] == 1) {
                    if (pendingValue > 0) {
                        UiHelper.drawSign(g, pendingValue, (x + w + 5), (y + h + 8), (byte)0);
                    }
                }
            } else if (widgetInfo[0] == 7) {
                // Start is painted only while the selector is closed and reset only while it is
                // open, matching when onPointer lets each one take touches.
                if (widgetInfo[1] == 0) {
                    if (skillSelector == null) {
                        startButton.paint(g);
                    }
                } else if (widgetInfo[1] == 1) {
                    if (skillSelector != null) {
                        resetButton.paint(g);
                    }
                }
            } else if (widgetInfo[0] == 8) {
                g.setColor(16711680);
                g.drawString("只能在城镇中开启", (x + w), (y + h), 0);
            } else if (widgetInfo[0] == 10) {
                shopPanel.paint(g);
            }
        }
    }
    
    public final void drawItem(Graphics g, short x, short y, short w, short h, int[] widgetInfo) {
        // In the layout pass, kind 1 records a fixed 40 by 40 rectangle for slot widgetInfo[1] at
        // entry widgetInfo[1] + 2.
        if (g == null) {
            if (widgetInfo[0] == 1) {
                skillRects[widgetInfo[1] + 2][0] = (short)(x + w);
                skillRects[widgetInfo[1] + 2][1] = (short)(y + h);
                skillRects[widgetInfo[1] + 2][2] = 40;
                skillRects[widgetInfo[1] + 2][3] = 40;
                return;
            }
            return;
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (widgetInfo[0] == 1) {
            g.drawImage(ImageBank.getTouchPointImage(4), x + w, y + h, 20);
            // The slot's icon comes from its shortcut owner's image, with a fallback UI image when
            // that is null; anchor 20 is TOP | LEFT.
            if (slotItemIds[widgetInfo[1]] >= 0 && GameContext.getInstance().getShortcut(slotItemIds[widgetInfo[1]]) != null) {
                Image image = GameContext.getInstance().getShortcut(slotItemIds[widgetInfo[1]]).getOwner().getImage();
                if (image == null) {
                    image = UiHelper.loadUiImage("item/un");
                }
                g.drawImage(image, x + w + 2, y  + h + 2, 20);
                return;
            }
        } else if (widgetInfo[0] == 2) {
            if (skillSelector != null) {
                skillSelector.paint(g);
                return;
            }
        } else if (widgetInfo[0] == 3) {
            UiHelper.drawIconAndWidth(g, (byte)1, (x + w), (y + h));
            return;
        }
    }
    
}
