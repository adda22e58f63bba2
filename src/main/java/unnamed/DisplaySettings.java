/*
 * Shows the display settings screen: a quality-preset header row above a scrollable list of
 * fifteen options, each showing its current value read from StateFlags. Painting hands the screen
 * to the MapRenderer as its item renderer, and the draw callbacks record the list rectangle, the
 * tip anchor and the lazily created buttons that pointer handling later relies on. A row opens a
 * ChoiceList popup on the second tap. The popup's selection comes back through onAction, which
 * writes the matching StateFlags setter and saves. Preset changes and restoring defaults go
 * through a confirmation dialog whose answer arrives in onResult, with currentState tracking which
 * step is pending.
 */
package unnamed;

import com.evrabex.king.Control.ActionController;
import javax.microedition.lcdui.Graphics;

/**
 * The values of currentState are: 0 browsing the list, 1 option-value popup open, 2 quality popup
 * open with its tip, 3 waiting on the preset confirmation, 4 waiting on the restore-defaults
 * confirmation.
 */
public final class DisplaySettings extends MenuScreen implements SelectListener, ItemRenderer, ActionListener, ProgressListener, DialogCallback {
    /**
     * List panel rectangle, only assigned in drawItemExt case 4, so row hit-testing and popup
     * placement use the values from the most recent paint.
     */
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    private ScrollableMenu iconSet;
    private StateBehavior listener;
    /**
     * Count of option rows that fit below the header, recomputed on every paint of the list panel
     * and used to clamp scrolling.
     */
    private int visibleRows;
    /**
     * Index into optionNames of the highlighted option, or -1 when the header or nothing is
     * selected.
     */
    private int selectedIndex;
    private int scrollOffset;
    /**
     * Which part of the list the pointer last selected: 0 the quality header, 1 an option row, -1
     * nothing.
     */
    private byte selectKind;
    private ChoiceList popup;
    private RichTextView tipBox;
    /**
     * The row index here is the option id shared with optionValues, optionDescriptions,
     * getOptionIndex and the setter switch in onAction, so all four must stay in the same order.
     */
    private final String[] optionNames = {"换装效果", "技能效果", "聊天显示", "字体显示", "目标显示", "血量显示", "NPC名字", "玩家名字", "怪物名字", "队友名字", "自己名字", "交互物", "小地图", "技能栏", "状态显示"};
    /**
     * Each inner array lists the choices for one option; the stored StateFlags value is the
     * position in this array, so reordering entries changes the meaning of saved settings.
     */
    private final String[][] optionValues = {{"显示全部", "显示队友", "显示自己", "不显示"}, {"显示全部", "显示队友", "显示自己", "不显示"}, {"多", "中", "少", "无"}, {"清晰", "一般", "粗略"}, {"详细", "简单"}, {"显示全部", "显示敌人", "显示友方", "显示队友", "不显示"}, {"显示", "不显示"}, {"显示", "不显示"}, {"显示", "不显示"}, {"显示", "不显示"}, {"显示", "不显示"}, {"显示", "不显示"}, {"显示", "不显示"}, {"显示", "不显示"}, {"显示", "不显示"}};
    private final String[] optionDescriptions = {"设置显示哪些角色的换装效果", "设置显示哪些角色的技能特效", "设置聊天框显示行数的多少", "设置场景中字体的清晰程度", "设置所选中目标头上显示的信息内容多少", "设置在场景中显示哪些角色的血条", "设置在场景中显示的名字", "设置在场景中显示的名字", "设置在场景中显示的名字", "设置在场景中显示的名字", "设置在场景中显示的名字", "设置在场景中显示的名字", "设置是否显示小地图", "设置是否显示技能栏", "设置是否显示状态提示"};
    /**
     * Positions match StateFlags.level. The last entry is the custom level, which onAction applies
     * without confirmation and which a manual edit of a preset-bound option falls back to.
     */
    private final String[] qualityNames = {"最高", "高", "标准", "低", "自定义"};
    private final String[] qualityDescriptions = {"开启所有动画特效，获得最好的显示效果，但中低端手机可能会造成画面延迟或爆机等异常现象。", "开启大部分动画特效，获得较好的显示效果，但低端手机可能会造成画面延迟或爆机等异常现象。", "标准配置，能显示大部分动画效果，适合中低端手机使用。", "保证游戏基本功能的显示，适合低端手机用户进行游戏。", "您可以按照自己的习惯和喜好针对具体选项进行设置，适合熟练的玩家。"};
    private MapRenderer renderer;
    private StatValues config;
    private CloseButton dialog;
    /**
     * Scroll position of an over-wide value label, shared by every row and handed back and forth
     * with UiHelper.drawScrollingLabel.
     */
    private int textScroll = 0;
    /**
     * Top-left corner for tip boxes, captured from a layout item of kind 4/1 in drawItem.
     */
    private int anchorX;
    private int anchorY;
    /**
     * True between a press and the following tap so that drags keep updating the selection.
     */
    private boolean pendingTap;
    private HitRegionMap hitTester;
    private int tapKind;
    private int tapY;
    /**
     * Last row tapped; opening a popup needs two taps on the same row, and the initial 99 matches
     * no row index, so the very first tap only selects.
     */
    private int lastHover = 99;
    private ImageButton backButton;
    private ImageButton restoreButton;
    private ScrollBar listPanel;

    public DisplaySettings(StateBehavior listener, ScrollableMenu iconSet, MapRenderer renderer, StatValues stats, HitRegionMap hitTester) {
        this.listener = listener;
        this.iconSet = iconSet;
        this.renderer = renderer;
        this.config = stats;
        // Start in browsing state so that reload clears the selection.
        this.currentState = 0;
        this.hitTester = hitTester;
        reload();
    }

    public final void reload() {
        // The selection is cleared only while no popup or confirmation is active, so reloading
        // mid-dialog keeps the row that the pending result applies to.
        if (this.currentState == 0) {
            this.selectedIndex = -1;
            this.selectKind = -1;
        }
    }

    public final void paint(Graphics graphics) {
        // The renderer lays out the screen with this object as its ItemRenderer; any popup and tip
        // are drawn afterwards so they sit on top of the list.
        this.renderer.render(graphics, this, this.config);
        switch (this.currentState) {
            case 1:
                this.popup.paint(graphics);
                return;
            case 2:
                if (this.tipBox != null) {
                    this.tipBox.paint(graphics);
                }
                this.popup.paint(graphics);
                break;
            default:
                return;
        }
    }

    // Current value index of the given display option, or -1 for an unknown option
    private static byte getOptionIndex(byte optionId) {
        // Each case reads the StateFlags value for one option row; the row order must match
        // optionNames and the setter switch in onAction.
        switch (optionId) {
            case 0:
                return StateFlags.getKindD();
            case 1:
                return StateFlags.getTypeE();
            case 2:
                return StateFlags.getModeF();
            case 3:
                return StateFlags.getLevelI();
            case 4:
                return StateFlags.getGradeG();
            case 5:
                return StateFlags.getRankH();
            case 6:
                return StateFlags.getClassJ();
            case 7:
                return StateFlags.getStateK();
            case 8:
                return StateFlags.getRoleL();
            case 9:
                return StateFlags.getTierM();
            case 10:
                return StateFlags.getSideN();
            case 11:
                return StateFlags.getSlotO();
            case 12:
                return StateFlags.getPhaseP();
            case 13:
                return StateFlags.getTempQ();
            case 14:
                return StateFlags.getCodeR();
            default:
                return -1;
        }
    }

    public final void onKey(int keyCode) {
        switch (this.currentState) {
            case 0:
                // Key -22 leaves the screen from the list, and in popup states it only closes the
                // popup.
                if (keyCode == -22) {
                    this.listener.accept(this);
                    return;
                }
                return;
            case 1:
                switch (keyCode) {
                    case -22:
                        this.popup = null;
                        this.currentState = 0;
                        break;
                }
                return;
            case 2:
                switch (keyCode) {
                    case -22:
                        this.popup = null;
                        this.currentState = 0;
                        break;
                }
                // Runs after every key in the quality popup; if the popup was just closed it
                // clears the tip, otherwise it rebuilds it for the popup's current selection.
                buildTip();
                break;
        }
    }

    private void buildTip() {
        // A null popup or a selection past the last quality description leaves no tip.
        if (this.popup == null || this.popup.selectedIndex > this.qualityDescriptions.length - 1) {
            this.tipBox = null;
            return;
        }
        // The box starts at the anchor with the list panel's size; its height is then replaced by
        // the wrapped text height.
        this.tipBox = new RichTextView(null, (short) this.anchorX, (short) this.anchorY, (short) this.clipWidth, (short) this.clipHeight, true, false);
        this.tipBox.addText(this.qualityDescriptions[this.popup.selectedIndex]);
        this.tipBox.layoutLines();
        // Height is one font line per wrapped line plus 10 pixels of padding, e.g. 4 lines at a
        // font height of 16 give 74.
        this.tipBox.height = (short) ((this.tipBox.totalLines * TextUtil.font.getHeight()) + 10);
        // Keeps the box 10 pixels above the screen bottom: with posY 200 and a screen height of
        // 260, 274 exceeds 250, so the height becomes 50.
        if (this.tipBox.posY + this.tipBox.height > GameConfig.screenHeight - 10) {
            this.tipBox.height = (short) ((GameConfig.screenHeight - 10) - this.tipBox.posY);
        }
    }

    public final void onPacket(PacketReader packet) {
    }

    public final void onPointer(PointerState pointer) {
        // The close button gets first chance at every pointer event in every state.
        if (this.dialog != null && this.dialog.handleTouch(pointer)) {
            return;
        }
        // While a popup is open the list ignores the pointer; a popup that takes the event may
        // have changed its selection, so the tip is rebuilt.
        if (this.currentState == 1 || this.currentState == 2) {
            if (this.popup.onPointer(pointer)) {
                buildTip();
                return;
            } else if (this.backButton != null) {
                this.backButton.handleTouch(pointer);
                return;
            } else {
                return;
            }
        }
        if (this.currentState != 0) {
            return;
        }
        if (pointer.pressed) {
            // On press, the region id under the start point decides how the rest of the gesture is
            // treated: 1 for the option list, 2 for the scroll bar, -1 outside both.
            int[] hit = this.hitTester.regionAt(pointer.startPos[0], pointer.startPos[1]);
            if (hit != null) {
                this.tapKind = hit[0];
                this.tapY = pointer.startPos[1];
            } else {
                this.tapKind = -1;
            }
            this.pendingTap = true;
        }
        if (this.pendingTap) {
            // Dragging inside the list follows the finger, so the selected row tracks the current
            // pointer Y.
            if (this.tapKind == 1) {
                if (pointer.moved) {
                    this.tapY = pointer.currentPos[1];
                }
                // Rows are counted from the top of the list panel in font-height steps, with row 0
                // as the quality header.
                int row = (this.tapY - this.clipY) / TextUtil.font.getHeight();
                if (row == 0) {
                    this.selectKind = 0;
                    this.selectedIndex = -1;
                } else {
                    this.selectKind = 1;
                    int idx = row - 1;
                    // Example: clipY 40, font height 16, tapY 90 gives row 3, index 2, and with
                    // scrollOffset 5 option 7. An index beyond the visible rows or past the last
                    // option keeps the previous selection.
                    int hovered = (idx >= 0 && idx <= this.visibleRows) ? idx + this.scrollOffset : -1;
                    if (hovered >= this.optionNames.length) {
                        hovered = -1;
                    }
                    this.selectedIndex = hovered == -1 ? this.selectedIndex : hovered;
                }
            } else if (this.tapKind == 2) {
                this.selectKind = 1;
                this.listPanel.handleInput(pointer);
            } else if (this.tapKind == -1 && (this.backButton == null || !this.backButton.handleTouch(pointer))) {
                this.restoreButton.handleTouch(pointer);
            }
        }
        if (pointer.tapped) {
            if (this.currentState == 0) {
                // The header opens the quality popup on its second consecutive tap. The first tap
                // only records -1 as lastHover.
                if (this.selectKind == 0) {
                    if (this.lastHover == this.selectedIndex) {
                        this.currentState = 2;
                        this.popup = new ChoiceList();
                        this.popup.setListener((SelectListener) this);
                        // The selection is -1 here, so the popup is placed one font line above the
                        // list panel top, horizontally centred in the panel.
                        this.popup.setItemsAt(this.qualityNames, this.clipX + (this.clipWidth / 2), this.clipY + (this.selectedIndex * TextUtil.font.getHeight()));
                        buildTip();
                    } else {
                        this.lastHover = this.selectedIndex;
                    }
                } else if (this.selectKind == 1 && this.tapKind == 1 && this.selectedIndex < this.optionNames.length && this.selectedIndex >= 0) {
                    if (this.lastHover == this.selectedIndex) {
                        this.currentState = 1;
                        this.popup = new ChoiceList();
                        this.popup.setListener((SelectListener) this);
                        // The popup is centred horizontally and placed at the option's row
                        // position, counting the header as one line, plus 6 pixels.
                        this.popup.setItemsAt(this.optionValues[this.selectedIndex], this.clipX + (this.clipWidth / 2), this.clipY + 6 + ((this.selectedIndex + 1) * TextUtil.font.getHeight()));
                    }
                    this.lastHover = this.selectedIndex;
                }
            }
            // The gesture ends on tap, so the next press hit-tests again.
            this.pendingTap = false;
            this.tapKind = -1;
        }
    }

    public final void onAction(PointerState pointer, byte eventKind, int buttonId) {
        if (this.currentState == 1) {
            // Bit 4 of buttonId marks a confirmed choice; any other action just closes the popup
            // without changing anything.
            if ((buttonId & 4) != 0) {
                // The range check guards the option's value array, since the popup index becomes
                // the stored value.
                if (this.popup.selectedIndex < this.optionValues[this.selectedIndex].length) {
                    byte value = (byte) this.popup.selectedIndex;
                    switch (this.selectedIndex) {
                        case 0:
                            StateFlags.setKindD(value);
                            break;
                        case 1:
                            StateFlags.setTypeE(value);
                            break;
                        case 2:
                            StateFlags.setModeF(value);
                            break;
                        case 3:
                            StateFlags.setLevelI(value);
                            break;
                        case 4:
                            StateFlags.setGradeG(value);
                            break;
                        case 5:
                            StateFlags.setRankH(value);
                            break;
                        case 6:
                            StateFlags.setClassJ(value);
                            break;
                        case 7:
                            StateFlags.setStateK(value);
                            break;
                        case 8:
                            StateFlags.setRoleL(value);
                            break;
                        case 9:
                            StateFlags.setTierM(value);
                            break;
                        case 10:
                            StateFlags.setSideN(value);
                            break;
                        case 11:
                            StateFlags.setSlotO(value);
                            break;
                        case 12:
                            StateFlags.setPhaseP(value);
                            break;
                        case 13:
                            StateFlags.setTempQ(value);
                            break;
                        case 14:
                            StateFlags.setCodeR(value);
                            break;
                    }
                    // An option that no longer matches the active preset switches the quality to custom
                    if (this.selectedIndex <= 6 && StateFlags.level < 4 && getOptionIndex((byte) this.selectedIndex) != StateFlags.tableA[this.selectedIndex][StateFlags.level]) {
                        StateFlags.level = (byte) 4;
                    }
                    // Saving happens for every confirmed choice, whether or not the quality level
                    // changed.
                    UiHelper.saveSettings();
                }
                this.popup = null;
                this.currentState = 0;
                return;
            }
            this.popup = null;
            this.currentState = 0;
        } else if (this.currentState == 2) {
            if ((buttonId & 4) != 0) {
                if (this.popup.selectedIndex < this.qualityNames.length) {
                    // Choosing the custom entry keeps the current option values and changes only
                    // the level, so no confirmation is asked.
                    if (this.popup.selectedIndex == this.qualityNames.length - 1) {
                        StateFlags.setLevel((byte) this.popup.selectedIndex);
                        this.popup = null;
                        this.currentState = 0;
                        return;
                    }
                    // The popup is kept instead of cleared because onResult reads its
                    // selectedIndex once the dialog answers.
                    this.currentState = 3;
                    String message = "是否选用【" + this.qualityNames[this.popup.selectedIndex] + "】的显示品质?<br>修改设置可能会导致您的游戏出现不流畅或爆内存等异常现象，如发生上述情况请按2键恢复默认设置。";
                    MessageDialog messageBox = new MessageDialog(message, true, true);
                    ReviveMenu reviveMenu = new ReviveMenu(this, messageBox);
                    // The dialog runs from the map scene's queue with this screen as its callback,
                    // so the outcome arrives later through onResult while currentState stays 3.
                    ActionController.getMapScene().dialogQueue.push(reviveMenu);
                    return;
                }
                this.popup = null;
                this.currentState = 0;
                return;
            }
            this.popup = null;
            this.currentState = 0;
        }
    }

    public final void onAction(byte actionId) {
        // Action 30 is the id given to the close button, so it leaves the screen from any state,
        // even with a popup open.
        if (actionId == 30) {
            this.listener.accept(this);
        } else if (this.currentState == 0) {
            // Ids 1 and 2 are the ones drawItem gives the back and restore buttons.
            if (actionId == 1) {
                this.listener.accept(this);
            } else if (actionId == 2) {
                // Restoring defaults waits for confirmation in state 4 before anything changes.
                this.currentState = 4;
                MessageDialog messageBox = new MessageDialog("是否需要恢复默认设置方案？", true, true);
                ReviveMenu reviveMenu = new ReviveMenu(this, messageBox);
                ActionController.getMapScene().dialogQueue.push(reviveMenu);
            }
        } else if (this.currentState == 1) {
            if (actionId == 1) {
                this.popup = null;
                this.currentState = 0;
            }
        } else if (this.currentState == 2 && actionId == 1) {
            this.popup = null;
            this.currentState = 0;
        }
    }

    public final void onPause() {
    }

    public final void onResult(boolean hasPopup, boolean done, byte optionIndex) {
        // The first flag accepts the pending step and the second cancels it; with neither set the
        // state stays pending.
        if (this.currentState == 3) {
            if (hasPopup) {
                this.currentState = 0;
                // Applies the preset chosen in the quality popup, which was kept open for this
                // purpose.
                StateFlags.setLevel((byte) this.popup.selectedIndex);
                UiHelper.saveSettings();
            } else if (done) {
                this.currentState = 0;
            }
        } else if (this.currentState != 4) {
        } else {
            if (hasPopup) {
                // Defaults are restored by applying the level held in GameConfig.buildFlag as a
                // preset.
                StateFlags.setLevel(GameConfig.buildFlag);
                UiHelper.saveSettings();
                this.currentState = 0;
            } else if (done) {
                this.currentState = 0;
            }
        }
    }

    public final void drawItem(Graphics graphics, short slotSx, short slotSy, short slotDx, short slotDy, int[] op) {
        int xp = slotSx + slotDx;
        int yp = slotSy + slotDy;
        // op[0] selects the item kind: 1 a plain icon, 2 a frame of iconSet, 3 a button, 4 the tip
        // anchor.
        if (op[0] == 1) {
            UiHelper.drawIcon(graphics, xp, yp);
        } else if (op[0] == 2) {
            if (op[1] == 1) {
                this.iconSet.draw(graphics, (short) xp, (short) yp, (short) 0);
            } else if (op[1] == 2) {
                this.iconSet.draw(graphics, (short) xp, (short) yp, (short) 1);
            }
        } else if (op[0] == 3) {
            if (op[1] == 2) {
                // Buttons are built at their layout position on the first draw and painted only
                // from the next draw on; until built they are null, which the pointer code checks
                // for the back button.
                if (this.backButton == null) {
                    this.backButton = new ImageButton("返回", xp, yp, (byte) 1);
                    this.backButton.setListener(this);
                } else {
                    this.backButton.paint(graphics);
                }
            } else if (op[1] == 3) {
                if (this.restoreButton == null) {
                    this.restoreButton = new ImageButton("恢复默认", xp, yp, (byte) 2);
                    this.restoreButton.setListener(this);
                } else if (this.currentState == 0) {
                    this.restoreButton.paint(graphics);
                }
            }
        } else if (op[0] == 4 && op[1] == 1) {
            this.anchorX = xp;
            this.anchorY = yp;
        }
    }

    public final void drawTextBlock(Graphics graphics, String[] textLines, short slotSx, short slotSy, short slotDx, short slotDy, short slotWidth, short slotHeight, int lineCount, int textStartY, int visibleLines, int align, int[] colorData) {
        // Only text blocks tagged 1 are drawn, and then just their first line.
        if (colorData[0] == 1) {
            UiHelper.drawTextWithAlign(graphics, textLines[0], slotSx + slotDx, slotSy + slotDy, 4, 0);
        }
    }

    public final void drawItemExt(Graphics graphics, short slotSx, short slotSy, short slotDx, short slotDy, short slotWidth, short slotHeight, int[] extraInfo) {
        int x = slotSx + slotDx;
        int y = slotSy + slotDy;
        short w = slotWidth;
        short h = slotHeight;
        // extraInfo[0] selects the slot kind: frames, a track, the option list panel, the scroll
        // bar, or the close button.
        switch (extraInfo[0]) {
            case 1:
                UiHelper.drawFrame(graphics, x, y, w, h, 0);
                return;
            case 2:
                UiHelper.drawHorizontalTrack(graphics, x, y, w);
                return;
            case 3:
                UiHelper.drawFrame(graphics, x, y, w, h, 1);
                return;
            case 4:
                int boxX = x;
                int boxY = y;
                int boxW = w;
                int boxH = h;
                Graphics g = graphics;
                // Records the list rectangle for onPointer, buildTip and popup placement.
                this.clipX = boxX;
                this.clipY = boxY;
                this.clipWidth = boxW;
                this.clipHeight = boxH;
                g.setClip(boxX, boxY, this.clipWidth, boxH);
                // Anchor 17 is TOP|HCENTER, so the separator image is centred under the header
                // line.
                g.drawImage(ImageBank.getXianImage(), boxX + (this.clipWidth / 2), boxY + g.getFont().getHeight(), 17);
                if (this.selectKind == 0) {
                    UiHelper.clipAndDrawTiles(g, boxX, boxY, this.clipWidth, g.getFont().getHeight());
                }
                g.setColor(GameConfig.colorPaletteC[1]);
                g.drawString("显示品质", boxX, boxY, 20);
                // Anchors 20 and 24 are TOP|LEFT and TOP|RIGHT: the label starts at the left edge
                // and the current quality name is right-aligned 10 pixels from the right edge,
                // indexed by StateFlags.level.
                g.drawString(this.qualityNames[StateFlags.level], (boxX + this.clipWidth) - 10, boxY, 24);
                // The header takes one font line plus 6 pixels, and option rows take one font line
                // each.
                int rowH = g.getFont().getHeight() + 6;
                int rowY = boxY + rowH;
                int listRemain = boxH - rowH;
                // Example: panel height 200 and font height 16 give a header of 22, 178 left, and
                // 11 visible rows.
                this.visibleRows = listRemain / g.getFont().getHeight();
                int selectedRowY = 0;
                // The clip is reset on every row because the scrolling label may narrow it.
                for (byte i = (byte) this.scrollOffset; i < this.scrollOffset + this.visibleRows; i = (byte) (i + 1)) {
                    g.setClip(boxX, boxY, this.clipWidth, boxH);
                    boolean highlighted = false;
                    int labelColor;
                    if (i == this.selectedIndex) {
                        highlighted = true;
                        UiHelper.clipAndDrawTiles(g, boxX, rowY, this.clipWidth, g.getFont().getHeight());
                        selectedRowY = rowY;
                        labelColor = GameConfig.colorPaletteC[1];
                    } else {
                        labelColor = GameConfig.colorPaletteC[1];
                    }
                    g.setColor(labelColor);
                    g.drawString(this.optionNames[i], boxX, rowY, 20);
                    int labelWidth = g.getFont().stringWidth(this.optionNames[i]);
                    // Rows whose value is unknown (-1) show only their label.
                    if (getOptionIndex(i) >= 0) {
                        String valueText = this.optionValues[i][getOptionIndex(i)];
                        int valueWidth = g.getFont().stringWidth(valueText);
                        // The value is right-aligned when it and the label fit with 10 pixels of
                        // gap and 10 of margin; otherwise it scrolls in the space after the label.
                        if (valueWidth + labelWidth + 10 <= this.clipWidth - 10) {
                            g.drawString(valueText, (boxX + this.clipWidth) - 10, rowY, 24);
                        } else {
                            // Value too wide for the row: draw it as scrolling text
                            int valueX = boxX + labelWidth + 10;
                            int maxShow = (this.clipWidth - 10) - labelWidth;
                            this.textScroll = UiHelper.drawScrollingLabel(g, valueText, valueX, rowY, maxShow - 10, labelColor, this.textScroll, highlighted, false);
                        }
                    }
                    rowY += g.getFont().getHeight();
                }
                // The description tip is shown only while the selected option is on screen; a
                // selection of -1 is always below scrollOffset, so the header gets no tip here.
                if (this.selectedIndex < this.scrollOffset || this.selectedIndex >= this.scrollOffset + this.visibleRows) {
                    return;
                }

                int curIndex = this.selectedIndex;
                int tipY = selectedRowY + g.getFont().getHeight();
                // The description is wrapped to the panel width; the box is one font line per
                // wrapped line plus 10 pixels of padding.
                String[] tipLines = TextUtil.wrapText(this.optionDescriptions[curIndex], g.getFont(), this.clipWidth, false);
                int tipH = (tipLines.length * g.getFont().getHeight()) + 10;
                if (tipY + tipH > GameConfig.screenHeight - 30) {
                    tipY -= g.getFont().getHeight();
                }
                int tipBoxX = this.anchorX;
                int tipBoxY = this.anchorY;
                int tipBoxW = this.clipWidth;
                // A one-line tip shrinks to its text width plus 5 pixels of padding on each side.
                if (tipLines.length == 1) {
                    tipBoxW = g.getFont().stringWidth(tipLines[0]) + 10;
                }
                UiHelper.drawFrame(g, tipBoxX, tipBoxY, tipBoxW, tipH, 3);
                // The clip is set to the tip box so wrapped text cannot spill outside its frame.
                g.setClip(tipBoxX, tipBoxY, tipBoxW, tipH);
                g.setColor(15198183);
                for (byte j = 0; j < tipLines.length; j = (byte) (j + 1)) {
                    g.drawString(tipLines[j], tipBoxX + 5, (tipBoxY + 5) + (j * g.getFont().getHeight()), 20);
                }
                return;
            case 5:
                // The scroll bar is created on the first draw and drawn from the next one on,
                // using scrollOffset, the total of 15 options and the visible row count.
                if (this.listPanel == null) {
                    this.listPanel = new ScrollBar(this);
                    return;
                } else {
                    this.listPanel.drawScrollBar(graphics, x, y, h, this.scrollOffset, this.optionNames.length, this.visibleRows);
                    return;
                }
            case 30:
                // Unlike the image buttons, the close button is painted on the same draw that
                // creates it.
                if (this.dialog == null) {
                    this.dialog = new CloseButton(slotSx + slotDx, slotSy + slotDy, (byte) 30);
                    this.dialog.setListener(this);
                }
                this.dialog.paint(graphics);
                return;
            default:
                return;
        }
    }

    public final void onStep(int stepValue) {
        // The offset is clamped to 0..(options - visibleRows): with 11 visible rows, offset 3 and
        // step +2 it becomes 5, and since 16 is at least 15 it is set back to 4.
        this.scrollOffset += stepValue;
        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
        } else if (this.visibleRows + this.scrollOffset >= this.optionNames.length) {
            this.scrollOffset = this.optionNames.length - this.visibleRows;
        }
    }

    public final void onComplete() {
        // Moves the list up by one row, stopping at the top.
        if (this.scrollOffset > 0) {
            this.scrollOffset--;
        }
    }

    public final void onFail() {
        // Moves the list down by one row only while at least one option is still hidden below the
        // last visible row.
        if (this.visibleRows + this.scrollOffset < this.optionNames.length) {
            this.scrollOffset++;
        }
    }
}
