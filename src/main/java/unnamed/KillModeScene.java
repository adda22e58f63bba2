/*
 * A tabbed character panel whose four tabs ("属性", "P", "军衔", "V") share one layout file drawn by a
 * MapRenderer, with stateData.mode choosing which page of that layout is drawn and hit-tested. The
 * renderer calls back into drawTextBlock, drawItem and drawItemExt for its elements, so buttons,
 * text views and the tab bar are built lazily on first draw at the positions the layout hands
 * over. Touches go through onPointer, which stores the touched layout region id in pendingAction
 * before passing the touch to a button, so the button's later onAction(byte) can tell which action
 * was chosen. currentState follows the page, plus transient states such as 4 while the kill-mode
 * confirmation is open and 5 while the TeleportPanel covers the screen. Server replies reach
 * onPacket, which fills rank and VIP data and forwards the rest to whichever sub-panel is active.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.MapScene;

public final class KillModeScene extends MenuScreen implements WaitTimeoutListener,
        SelectListener, ItemRenderer, ActionListener, DialogCallback {

    /**
     * Set by onAction(byte) after a button action on page 0 or 3; the back key on pages 0 and 1
     * treats a value above 1 as one press to swallow, resetting it to -1 instead of leaving the
     * scene.
     */
    private int previousState2;
    /**
     * Confirmation text shown in the MessageDialog before a kill-mode request is sent; it is
     * passed as is and never changed.
     */
    private String killModeWarning = "杀戮模式下可攻击本国玩家，杀死本国玩家将提升罪恶值，降低荣誉值。开启杀戮模式将无法使用VIP所有远程功能并不受挂机保护。杀戮状态和高罪恶值时，被玩家杀死后 ，有很高的几率掉落金钱和背包中的道具。（罪恶值可通过“持续在线”或使用商城的“赦免令”来降低）是否确认开启？";
    /**
     * Scrolling view of the VIP tip text, created on the first draw of that layout element and
     * later updated in place when a fresh VIP reply arrives.
     */
    private RichTextView leftPanel;
    /**
     * Companion view for the VIP hint text, created and refreshed the same way as leftPanel.
     */
    private RichTextView rightPanel;
    /**
     * Close button placed by layout element kind 30; its id 30 sends onAction(byte) straight to
     * reconnect.
     */
    private CloseButton hintOverlay;
    /**
     * List screen for the V page, created only when the VIP list reply (22019) succeeds; it then
     * receives every incoming packet.
     */
    private ItemListScreen subMenu;
    /**
     * Rank page panel, created once the first time the 军衔 tab is selected.
     */
    private RewardPanel tradeView;
    /**
     * Full-screen panel shown in state 5; paint draws nothing else while it is open.
     */
    private TeleportPanel killModeView;
    private StatusPanel messageHandler;
    /**
     * Shared with the renderer and hit map; its mode field picks the layout page, so it must be
     * changed together with currentState.
     */
    private StatValues stateData;
    private MapRenderer resourceFile;
    /**
     * Touch regions of the current layout page; it is built from stateData, so it is rebuilt
     * whenever the mode changes.
     */
    private HitRegionMap mapLayer;
    /**
     * Button for action region 1, built during drawing; page 1 builds it from layout text and page
     * 3 builds it labelled for the V offer. It is dropped on every tab switch so the next page
     * rebuilds it at its own position.
     */
    private ImageButton enableButton;
    /**
     * Button for action region 2 on page 1; its label changes to "已开启" while kill mode is on.
     */
    private ImageButton disableButton;
    /**
     * Built once from the first non-null requiredNote when the rank page draws its description
     * element.
     */
    private RichTextView descPanel = null;
    /**
     * Stays -1 until a rank reply (13585) is processed, so a negative value means no rank data has
     * arrived yet.
     */
    private int requiredLevel = -1;
    private String requiredNote;
    /**
     * Tab bar created on the first draw of element kind 5; a tab selection comes back through
     * onAction(PointerState, byte, int).
     */
    private ScrollableMenu attrTabs;
    /**
     * Last parsed VIP data; null until the first successful 22017 reply, and most V page drawing
     * is skipped while it is null.
     */
    private VipInfo fateData;
    /**
     * Tab index the bar is set to when it is first built, copied from the state the constructor
     * starts in.
     */
    private int savedState;
    /**
     * Pixel width of one CJK character, measured once on the first paint because a Graphics font
     * is needed to do so.
     */
    private int charWidth;
    /**
     * True from a press until a tap ends the gesture; pointer events outside that span are
     * ignored.
     */
    private boolean touchHeld;
    /**
     * Layout region id of the last touched action area, 1 or 2; -1 means none, and it is cleared
     * after each button action and tab switch.
     */
    private int pendingAction;

    /**
     * Opens on the attribute page (state and mode 0) with no server requests.
     */
    public KillModeScene() {
        super();
        messageHandler = new StatusPanel();
        resourceFile = new MapRenderer("mf", "100.mf");
        stateData = new StatValues();
        currentState = 0;
        stateData.mode = (short) currentState;
        savedState = currentState;
        // The hit map reads stateData, so it is built only after the mode is set.
        mapLayer = new HitRegionMap(resourceFile, stateData, 7, 0, 0);
        MapScene.setBlocked(false);
    }

    /**
     * Opens directly on the V page (state and mode 3) and asks for VIP info and list at once,
     * showing the wait indicator until the replies arrive.
     */
    public KillModeScene(int stateMode) {
        super();
        messageHandler = new StatusPanel();
        resourceFile = new MapRenderer("mf", "100.mf");
        stateData = new StatValues();
        currentState = 3;
        stateData.mode = 3;
        savedState = 3;
        mapLayer = new HitRegionMap(resourceFile, stateData, 7, 0, 0);
        NetRequests.requestVipInfo();
        NetRequests.requestVipList();
        PanelRegistry.getCanvas().showWaiting((WaitTimeoutListener) this);
        MapScene.setBlocked(false);
    }

    /**
     * Lifts the map scene block again each time the screen is reloaded, as both constructors do.
     */
    public void reload() {
        MapScene.setBlocked(false);
    }

    public void tick() {
        super.tick();
    }

    /**
     * Draw order matters: the layout is drawn first, and its callbacks create buttons and panels
     * before any overlay is painted on top.
     */
    public void paint(Graphics g) {
        if (charWidth == 0) {
            charWidth = g.getFont().stringWidth("我");
        }
        // The teleport panel replaces the whole screen, so the layout is not rendered underneath
        // it.
        if (currentState == 5) {
            killModeView.paint(g);
            return;
        }
        // Rendering runs the drawTextBlock, drawItem and drawItemExt callbacks for the page chosen
        // by stateData.mode.
        resourceFile.render(g, this, stateData);
        // On pages 3 and 2 the sub-panel, once it exists, is drawn in place of the status panel.
        if (currentState == 3 && subMenu != null) {
            subMenu.paint(g);
            return;
        }
        if (currentState == 2 && tradeView != null) {
            tradeView.paint(g);
            return;
        }
        messageHandler.paint(g);
    }

    /**
     * Acts only while the kill-mode confirmation is open (state 4); confirming sends the request
     * with argument 1, and both confirm and cancel return to page 1.
     */
    public void onResult(boolean confirmed, boolean cancelled, byte data) {
        if (currentState == 4) {
            if (confirmed) {
                NetRequests.requestKillMode((byte) 1);
                setState(1);
            }
            if (cancelled) {
                setState(1);
            }
        }
    }

    /**
     * Tab bar selection: the tab index is read from where the touch started. Choosing the current
     * tab again changes nothing.
     */
    public void onAction(PointerState pointer, byte id, int aux) {
        int selected = attrTabs.indexAt(pointer.startPos[0], pointer.startPos[1]);
        if (selected != currentState) {
            currentState = selected;
            stateData.mode = (short) currentState;
            // The hit map and both buttons belong to the old page's layout, so they are rebuilt,
            // or rebuilt on the next draw, for the new mode.
            mapLayer = null;
            mapLayer = new HitRegionMap(resourceFile, stateData, 7, 0, 0);
            enableButton = null;
            disableButton = null;
            pendingAction = -1;
            // VIP data is requested only while its list screen is missing, so revisiting the V tab
            // reuses the cached data.
            if (currentState == 3) {
                if (subMenu == null) {
                    NetRequests.requestVipInfo();
                    NetRequests.requestVipList();
                    PanelRegistry.getCanvas().showWaiting((WaitTimeoutListener) this);
                }
            } else if (currentState == 2 && tradeView == null) {
                tradeView = new RewardPanel(this, resourceFile, stateData.mode);
                NetRequests.requestRankInfo();
                // The wait indicator is shown only if no rank reply has been processed yet; the
                // reply handler sets requiredLevel to 0 or more.
                if (requiredLevel < 0) {
                    PanelRegistry.getCanvas().showWaiting();
                }
            }
        }
    }

    /**
     * Button callback. Each page interprets pendingAction, the region recorded by onPointer just
     * before the button fired, and the value is cleared afterwards.
     */
    public void onAction(byte id) {
        // id 30 comes from the close button
        if (id == 30) {
            reconnect();
            return;
        } else if (currentState == 0) {
            // On page 0 the action is stored in previousState2 (1 gives 7, 2 gives 6, anything
            // else gives 0) while currentState goes back to the page mode.
            if (pendingAction == 1) {
                currentState = 7;
            } else if (pendingAction == 2) {
                currentState = 6;
            }
            previousState2 = currentState;
            currentState = stateData.mode;
        } else if (currentState == 1) {
            // Region 1 on page 1 opens the teleport panel as state 5, reusing the panel if it
            // already exists and refreshing it each time.
            if (pendingAction == 1) {
                currentState = 5;
                if (killModeView == null) {
                    killModeView = new TeleportPanel(this);
                }
                killModeView.refresh();
            } else if (pendingAction == 2) {
                // Region 2 starts the kill-mode confirmation only if kill mode is off and the
                // player is at least level 15; otherwise it returns at once or shows the level
                // message.
                if (GameContext.getInstance().killMode) {
                    return;
                }
                if (GameContext.getInstance().getStats().getLevel() < 15) {
                    PanelRegistry.getCanvas().showMessage("您的等级小于15级，无法开启杀戮模式");
                    return;
                }
                // State 4 is set before the dialog is pushed, so onResult recognises the answer
                // when it arrives.
                setState(4);
                MessageDialog killModeDialog = new MessageDialog(
                        killModeWarning, true, true);
                ReviveMenu reviveMenu = new ReviveMenu(this, killModeDialog);
                ActionController.getMapScene().dialogQueue.push(reviveMenu);
            }
        } else if (currentState == 3) {
            // Region 1 on the V page pushes a TradeRequest; previousState2 becomes 3 and the page
            // state is restored from the mode.
            if (pendingAction == 1) {
                ActionController.getMapScene().dialogQueue.push(new TradeRequest(this, (short) 0));
            }
            previousState2 = currentState;
            currentState = stateData.mode;
        }
        // Clearing the action means a later button event without a new region touch does nothing.
        pendingAction = -1;
    }

    /**
     * Touches are offered in a fixed priority: the open sub-panel, then the teleport panel, the
     * close button, the tab bar and action regions, and finally the status panel.
     */
    public void onPointer(PointerState pointer) {
        // A press arms handling until a tap; between them each pointer update is processed with
        // its start coordinates.
        if (pointer.pressed) {
            touchHeld = true;
        }
        if (touchHeld) {
            PointerState ps = pointer;
            boolean consumed = false;
            short touchX = ps.startPos[0];
            short touchY = ps.startPos[1];
            // open panels get the touch first, then the tab bar and the layout regions
            if (!consumed && this.currentState == 3 && this.subMenu != null) {
                consumed = this.subMenu.handleTouch(ps);
            }
            if (!consumed && this.currentState == 2) {
                consumed = this.tradeView.isTouched(ps);
            }
            // In state 5 the teleport panel takes every touch, so nothing underneath reacts.
            if (!consumed && this.currentState == 5) {
                consumed = true;
                this.killModeView.onPointer(ps);
            }
            if (!consumed && this.hintOverlay != null) {
                consumed = this.hintOverlay.handleTouch(ps);
            }
            if (!consumed) {
                // A touch inside the layout counts as consumed even when it hits no action region,
                // so the status panel never sees it.
                consumed = this.mapLayer.containsPoint(touchX, touchY);
                if (consumed) {
                    if (this.attrTabs.isInside(touchX, touchY)) {
                        this.attrTabs.handleTouch(ps);
                    } else {
                        int[] region = this.mapLayer.regionAt(touchX, touchY);
                        if (region != null) {
                            // pendingAction is set before the button handles the touch, because
                            // the button's callback onAction(byte) reads it to choose the action.
                            this.pendingAction = region[0];
                            if (this.pendingAction == 1) {
                                this.enableButton.handleTouch(ps);
                            } else if (this.pendingAction == 2) {
                                this.disableButton.handleTouch(ps);
                            }
                        }
                    }
                }
            }
            if (!consumed) {
                messageHandler.handleInput(pointer);
            }
        }
        // A tap ends the gesture; the flag is cleared after the event itself has been handled.
        if (pointer.tapped) {
            touchHeld = false;
        }
    }

    /**
     * Dispatch by message type: status and teleport messages, VIP info and list, VIP refresh and
     * rank info are handled here; other packets go to the panel of the current state, and the V
     * list screen receives every packet once it exists.
     */
    public void onPacket(PacketReader packet) {
        short opcode = packet.getMsgType();
        if (opcode == -23807) {
            messageHandler.onPacket(packet);
        } else if (opcode == 16129) {
            killModeView.onPacket(packet);
        } else if (opcode == 22017) {
            // The reply ends the wait started by the request, so the wait message is hidden before
            // the status is checked.
            MapScene.hideMessage();
            byte profId = packet.getStatus();
            if (profId == 0) {
                // The VIP object is created once and refilled by each successful reply; text views
                // that already exist get the new tip and hint at once.
                if (fateData == null) {
                    fateData = new VipInfo();
                }
                fateData.read(packet);
                if (leftPanel != null) {
                    leftPanel.setText(fateData.getTip());
                }
                if (rightPanel != null) {
                    rightPanel.setText(fateData.getHint());
                }
            }
        } else if (opcode == 22019) {
            MapScene.hideMessage();
            byte profId = packet.getStatus();
            if (profId == 0) {
                // A successful list reply creates the list screen only once; the same packet is
                // then passed to it by the forwarding step at the end.
                if (subMenu == null) {
                    subMenu = new ItemListScreen(this, 4);
                }
            }
        } else if (opcode == 22026) {
            NetRequests.requestVipInfo();
            NetRequests.requestVipList();
            PanelRegistry.getCanvas().showWaiting();
        } else if (opcode == 13585) {
            MapScene.hideMessage();
            if (packet.getStatus() == 0) {
                GameContext.getInstance().setRank(packet.readByte());
                GameContext.getInstance().setRankPoints(packet.readInt());
                GameContext.getInstance().setRankPointsMax(packet.readInt());
                requiredLevel = packet.readByte();
                requiredNote = packet.readString();
            } else if (packet.getStatus() == 50) {
                // the payload is consumed but the rank is reset
                packet.readByte();
                GameContext.getInstance().setRank((byte) 0);
                GameContext.getInstance().setRankPoints(packet.readInt());
                GameContext.getInstance().setRankPointsMax(packet.readInt());
                packet.readByte();
                packet.readString();
                // Status 50 still reads the whole payload to keep the stream position, then sets
                // rank 0, required level 1 and an empty note.
                requiredLevel = 1;
                requiredNote = "";
            }
        } else if (currentState == 5) {
            killModeView.onPacket(packet);
        } else if (currentState == 2) {
            tradeView.onPacket(packet);
        }
        // Runs after every branch, so the list screen also sees the VIP and rank packets handled
        // above.
        if (subMenu != null) {
            subMenu.onPacket(packet);
        }
    }

    /**
     * Only key code -22 is handled; every other key is ignored here.
     */
    public void onKey(int keyCode) {
        if (keyCode == -22) {
            switch (currentState) {
                case 0:
                case 1:
                    // After a recorded action (previousState2 above 1, for example 7 after region
                    // 1 on page 0), the first back press only clears the record; the next one
                    // leaves the scene.
                    if (previousState2 > 1) {
                        previousState2 = -1;
                        return;
                    }
                    reconnect();
                    return;
                // On the V page the key goes to the list screen, if any, and nothing else happens.
                case 3:
                    if (subMenu != null) {
                        subMenu.onKey(keyCode);
                    }
                    break;
                case 5:
                    killModeView.onKey(keyCode);
                    return;
                // States 6 and 7 go back to page 0; the mode is reset too, because the layout
                // draws from stateData.mode, which setState is not shown to change.
                case 6:
                    setState(0);
                    stateData.mode = 0;
                    previousState2 = -1;
                    return;
                case 7:
                    setState(0);
                    stateData.mode = 0;
                    previousState2 = -1;
                    return;
            }
        }
    }

    /**
     * Frees the cached background, tip and H images when the scene is paused.
     */
    public void onPause() {
        ImageBank.clearBgColorImage();
        ImageBank.clearTipImages();
        ImageBank.clearHImages();
    }

    /**
     * Layout callback for text elements: state[0] is the element kind and state[1] its index, both
     * read per page mode. Coordinates come relative to the window and are shifted to screen space
     * first.
     */
    public void drawTextBlock(Graphics g, String[] text, short wndLeft,
            short wndTop, short x, short y, short w, short h,
            int anim1, int anim2, int padH, int padV, int[] state) {
        String[] texts = text;
        x += wndLeft;
        y += wndTop;
        switch (stateData.mode) {
            case 0:
                if (state[0] == 1) {
                    UiHelper.drawTextWithStyle(g, texts[0], x, y, 4);
                    return;
                }
                return;
            case 1:
                if (state[0] == 1) {
                    UiHelper.drawTextWithStyle(g, texts[0], x, y, 4);
                    return;
                }
                if (state[0] == 2) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); // the figures after the labels set no clip of their own
                    if (state[1] == 0) {
                        int endX = UiHelper.drawTextWithStyle(g, texts[0], x + 2, y + 1, 0);
                        // drawTextWithStyle returns the x where the label ends, so each number is
                        // drawn right after its label; the sin value uses y+3 while honor uses
                        // y+2.
                        UiHelper.drawSign(g, GameContext.getInstance().getSinValue(), endX, y + 3, (byte) 4);
                        return;
                    }
                    if (state[1] == 1) {
                        int endX = UiHelper.drawTextWithStyle(g, texts[0], x + 2, y + 1, 0);
                        UiHelper.drawSign(g, GameContext.getInstance().getHonor(), endX, y + 2, (byte) 4);
                        return;
                    }
                    if (state[1] == 2) {
                        int endX = UiHelper.drawTextWithStyle(g, texts[0], x + 2, y + 1, 0);
                        UiHelper.drawSign(g, GameContext.getInstance().getKillCount(), endX, y + 3, (byte) 4);
                        return;
                    }
                    return;
                }
                if (state[0] == 3) {
                    if (state[1] == 0) {
                        UiHelper.drawTextWithStyle(g, texts[0], x, y, 0);
                        return;
                    } else if (state[1] == 1) {
                        UiHelper.drawTextWithStyle(g, texts[0], x, y, 0);
                        return;
                    }
                    return;
                }
                if (state[0] == 4) {
                    if (state[1] == 0) {
                        // Buttons are built at the position given on their first draw and keep it
                        // until a tab switch nulls them.
                        if (enableButton == null) {
                            enableButton = new ImageButton(texts[0], x, y);
                            enableButton.setListener(this);
                        }
                        enableButton.paint(g);
                        return;
                    } else if (state[1] == 1) {
                        if (disableButton == null) {
                            disableButton = new ImageButton(texts[0], x, y);
                            disableButton.setListener(this);
                        }
                        // The label is set on every frame, so it follows the kill-mode flag
                        // without any event.
                        if (GameContext.getInstance().killMode) {
                            disableButton.setLabel("已开启");
                        } else {
                            disableButton.setLabel(texts[0]);
                        }
                        disableButton.paint(g);
                        return;
                    }
                    return;
                }
                return;
            case 2:
                switch (state[0]) {
                    case 1:
                        UiHelper.drawTextWithStyle(g, texts[0], x, y, 4);
                        return;
                    case 2:
                        g.setColor(16777215);
                        g.drawString(texts[0], x, y, 20);
                        if (state[1] == 0) {
                            // The rank name is looked up by the current rank and drawn just right
                            // of the label, using the label's font width; anchor 20 is TOP|LEFT.
                            g.drawString(GameConfig.rankNames[GameContext.getInstance().getRank()],
                                    x + g.getFont().stringWidth(texts[0]), y, 20);
                        }
                        return;
                }
                return;
            case 3:
                if (state[0] == 1) {
                    UiHelper.drawTextWithStyle(g, texts[0], x, y, 4);
                    return;
                }
                if (state[0] == 2) {
                    // Nothing is drawn until VIP data exists, and types 0 and 3 show no detail
                    // lines.
                    if (fateData == null) {
                        return;
                    }
                    if (fateData.getType() == 0 || fateData.getType() == 3) {
                        return;
                    }
                    if (state[1] == 0) {
                        UiHelper.drawTextWithStyle(g, texts[0], x + 2, y + 1, 0);
                        return;
                    } else if (state[1] == 1) {
                        UiHelper.drawTextWithStyle(g, texts[0], x + 2, y + 1, 0);
                        return;
                    }
                    return;
                }
                return;
        }
    }

    /**
     * Layout callback for point elements such as icons, stat rows and the tab bar; the shape of
     * state matches drawTextBlock.
     */
    public void drawItem(Graphics g, short wndLeft, short wndTop,
            short x, short y, int[] state) {
        x += wndLeft;
        y += wndTop;
        if (stateData.mode == 0) {
            switch (state[0]) {
                case 1:
                    if (state[1] == 1) {
                        UiHelper.drawPanelCorner(g, x, y, 0);
                        return;
                    } else {
                        if (state[1] == 2) {
                            UiHelper.drawPanelCorner(g, x, y, 1);
                            return;
                        }
                        return;
                    }
                case 2:
                    g.drawImage(ImageBank.getXianImage(), x, y, 3);
                    return;
                case 3:
                    // Each stat row draws its label and then the value at the label's end x, two
                    // pixels lower; rows 10 to 12 draw only their label.
                    int metric = state[1];
                    int tx = x;
                    int ty = y;
                    int statVal = 0;
                    switch (metric) {
                        case 0:
                            statVal = UiHelper.drawTextWithStyle(g, "力量:", tx, ty, 0);
                            UiHelper.drawSign(g, GameContext.getInstance().getStrength(), statVal, ty + 2, (byte) 4);
                            return;
                        case 1:
                            statVal = UiHelper.drawTextWithStyle(g, "智力:", tx, ty, 0);
                            UiHelper.drawSign(g, GameContext.getInstance().getIntelligence(), statVal, ty + 2, (byte) 4);
                            return;
                        case 2:
                            statVal = UiHelper.drawTextWithStyle(g, "敏捷:", tx, ty, 0);
                            UiHelper.drawSign(g, GameContext.getInstance().getAgility(), statVal, ty + 2, (byte) 4);
                            return;
                        case 3:
                            statVal = UiHelper.drawTextWithStyle(g, "专注:", tx, ty, 0);
                            UiHelper.drawSign(g, GameContext.getInstance().getFocus(), statVal, ty + 2, (byte) 4);
                            return;
                        case 4:
                            statVal = UiHelper.drawTextWithStyle(g, "体质:", tx, ty, 0);
                            UiHelper.drawSign(g, GameContext.getInstance().getConstitution(), statVal, ty + 2, (byte) 4);
                            return;
                        case 5:
                            statVal = UiHelper.drawTextWithStyle(g, "精神:", tx, ty, 0);
                            UiHelper.drawSign(g, GameContext.getInstance().getSpirit(), statVal, ty + 2, (byte) 4);
                            return;
                        case 6:
                            statVal = UiHelper.drawTextWithStyle(g, "物伤:", tx, ty, 0);
                            UiHelper.drawPairNumbers(g, GameContext.getInstance().getPhysicalAttackMin(),
                                    GameContext.getInstance().getPhysicalAttackMax(), statVal, ty + 2, (byte) 4);
                            return;
                        case 7:
                            statVal = UiHelper.drawTextWithStyle(g, "法伤:", tx, ty, 0);
                            UiHelper.drawSign(g, GameContext.getInstance().getMagicAttack(), statVal, ty + 2, (byte) 4);
                            return;
                        case 8:
                            statVal = UiHelper.drawTextWithStyle(g, "闪避:", tx, ty, 0);
                            // The dodge value is split into its quotient and remainder by 100; for
                            // example 1234 is drawn as 12 and 34.
                            UiHelper.drawSignedTriple(g, GameContext.getInstance().getDodge() / 100,
                                    GameContext.getInstance().getDodge() % 100, statVal, ty + 2, (byte) 4);
                            return;
                        case 9:
                            statVal = UiHelper.drawTextWithStyle(g, "命中:", tx, ty, 0);
                            UiHelper.drawSignedTriple(g, GameContext.getInstance().getHitRate() / 100,
                                    GameContext.getInstance().getHitRate() % 100, statVal, ty + 2, (byte) 4);
                            return;
                        case 10:
                            UiHelper.drawTextWithStyle(g, "H:", tx, ty, 0);
                            return;
                        case 11:
                            UiHelper.drawTextWithStyle(g, "M:", tx, ty, 0);
                            return;
                        case 12:
                            UiHelper.drawTextWithStyle(g, "经验:", tx, ty, 0);
                            return;
                        default:
                            return;
                    }
                case 7:
                    g.drawImage(ImageBank.getPropStrImage(), x, y, 20);
                    return;
                default:
                    break;
            }
        } else if (stateData.mode == 1) {
            if (state[0] == 2) {
                g.drawImage(ImageBank.getXianImage(), x, y, 3);
                return;
            } else {
                if (state[0] == 3) {
                    if (state[1] == 0) {
                        UiHelper.drawPanelCorner(g, x, y, 0);
                        return;
                    } else {
                        if (state[1] == 1) {
                            UiHelper.drawPanelCorner(g, x, y, 1);
                            return;
                        }
                        return;
                    }
                }
                if (state[0] == 4) {
                    // Icons in this kind are lifted two pixels, and index 2 is also shifted two
                    // pixels right.
                    y -= 2;
                    if (state[1] == 0) {
                        UiHelper.drawSmallIcon(g, (byte) 1, x, y);
                        return;
                    } else {
                        if (state[1] == 1) {
                            UiHelper.drawSmallIcon(g, (byte) 2, x, y);
                            return;
                        } else {
                            if (state[1] == 2) {
                                UiHelper.drawSmallIcon(g, (byte) 0, x + 2, y);
                                return;
                            }
                            return;
                        }
                    }
                }
            }
        } else if (stateData.mode == 2) {
            switch (state[0]) {
                case 1:
                    // The required level is drawn in red when the player's level is below it and
                    // in white otherwise; before any rank reply it reads "需要等级-1" in white.
                    if (requiredLevel > GameContext.getInstance().getStats().getLevel()) {
                        g.setColor(16711680);
                    } else {
                        g.setColor(16777215);
                    }
                    g.drawString(new StringBuffer("需要等级").append(requiredLevel).toString(), x, y, 20);
                    break;
            }
        } else if (stateData.mode == 3) {
            if (state[0] == 2) {
                g.drawImage(ImageBank.getXianImage(), x, y, 3);
            }
        }
        // Kind 5 is checked for every mode; the tab bar is built on first draw with savedState
        // selected, and index 1 or 2 picks the draw variant.
        if (state[0] == 5) {
            if (attrTabs == null) {
                attrTabs = new ScrollableMenu(new String[]{
                    "属性", "P", "军衔", "V"
                });
                attrTabs.setListener(this);
                attrTabs.selectIndex((short) savedState);
            }
            if (state[1] == 1) {
                attrTabs.draw(g, (short) x, (short) y, (short) 0);
            } else if (state[1] == 2) {
                attrTabs.draw(g, (short) x, (short) y, (short) 1);
            }
        }
    }

    /**
     * Layout callback for sized elements (frames, bars, text areas, buttons) with width w and
     * height h; the shape of state matches the other callbacks.
     */
    public void drawItemExt(Graphics g, short wndLeft, short wndTop,
            short x, short y, short w, short h, int[] state) {
        x += wndLeft;
        y += wndTop;
        if (stateData.mode == 0) {
            switch (state[0]) {
                case 1:
                    // Frame styles above 1 are drawn as style 1; for example state[1] 3 draws
                    // style 1 while 0 and 1 are used as given.
                    if (state[1] > 1) {
                        UiHelper.drawFrame(g, x, y, w, h, 1);
                    } else {
                        UiHelper.drawFrame(g, x, y, w, h, state[1]);
                    }
                    return;
                case 2:
                    UiHelper.drawHorizontalTrack(g, x, y, w);
                    return;
                case 3:
                    UiHelper.drawFrame(g, x, y, w, h, 1);
                    return;
                case 4:
                    if (state[1] == 0) {
                        g.setColor(15198183);
                        // Name and title are centred on the element with anchor 17 (TOP|HCENTER);
                        // the name is the prefix followed by the nickname.
                        g.drawString(new StringBuffer(String.valueOf(GameContext.getInstance().namePrefix))
                                .append(GameContext.getInstance().nickname).toString(), x + w / 2, y, 17);
                        return;
                    } else if (state[1] == 1) {
                        g.setColor(16776960);
                        g.drawString(GameContext.getInstance().honorTitle, x + w / 2, y, 17);
                        return;
                    } else if (state[1] == 2) {
                        String channelLabel = UiHelper.getChannelName(GameContext.getInstance().getChatMask());
                        UiHelper.drawTextWithStyle(g, channelLabel, x, y, 0);
                        return;
                    } else if (state[1] == 4) {
                        String zhongxing = "级";
                        int levelX = x;
                        // drawSign returns the end x of the level number, and "级" is drawn three
                        // pixels after it.
                        levelX = UiHelper.drawSign(g, GameContext.getInstance().getStats().getLevel(), levelX, y, (byte) 6);
                        levelX += 3;
                        UiHelper.drawTextWithStyle(g, zhongxing, levelX, y, 0);
                        return;
                    } else if (state[1] == 3) {
                        String professionName = UiHelper.getProfessionName(GameContext.getInstance().profession);
                        UiHelper.drawTextWithStyle(g, professionName, x, y, 0);
                        return;
                    }
                    return;
                case 6:
                    if (state[1] == 0) {
                        // Each bar is filled from current over maximum, with the fraction text
                        // centred over it; the HP bar starts two pixels further right than the
                        // others.
                        UiHelper.drawRatioBar(g, x + 2, y, w, GameContext.getInstance().getHp(),
                                GameContext.getInstance().getMaxHp(), 2);
                        UiHelper.drawFractionLabel(g, GameContext.getInstance().getHp(),
                                GameContext.getInstance().getMaxHp(), x + w / 2, y + 2, (byte) 4, 1);
                        return;
                    } else if (state[1] == 1) {
                        UiHelper.drawRatioBar(g, x, y, w, GameContext.getInstance().getMp(),
                                GameContext.getInstance().getMaxMp(), 0);
                        UiHelper.drawFractionLabel(g, GameContext.getInstance().getMp(),
                                GameContext.getInstance().getMaxMp(), x + w / 2, y + 2, (byte) 4, 1);
                        return;
                    } else if (state[1] == 2) {
                        UiHelper.drawRatioBar(g, x, y, w, GameContext.getInstance().getStats().getExp(),
                                GameContext.getInstance().getStats().getMaxExp(), 1);
                        UiHelper.drawFractionLabel(g, GameContext.getInstance().getStats().getExp(),
                                GameContext.getInstance().getStats().getMaxExp(), x + w / 2, y + 2, (byte) 4, 1);
                        return;
                    }
                    return;
            }
        } else if (stateData.mode == 1) {
            switch (state[0]) {
                case 1:
                    if (state[1] > 1) {
                        UiHelper.drawFrame(g, x, y, w, h, 1);
                        return;
                    } else {
                        UiHelper.drawFrame(g, x, y, w, h, state[1]);
                        return;
                    }
                case 2:
                    UiHelper.drawHorizontalTrack(g, x, y, w);
                    return;
                case 3:
                    UiHelper.drawFrame(g, x, y, w, h, 1);
                    return;
                // Kind 4 on page 1 only sets the colour and draws nothing.
                case 4:
                    g.setColor(15198183);
                    return;
                case 5:
                    g.setColor(15198183);
                    g.drawString(new StringBuffer(String.valueOf(GameContext.getInstance().namePrefix))
                            .append(GameContext.getInstance().nickname).toString(), x + w / 2, y + 5, 17);
                    return;
                case 6:
                    g.setColor(16776960);
                    g.drawString(GameContext.getInstance().honorTitle, x + w / 2, y, 17);
                    return;
            }
        } else if (stateData.mode == 3) {
            switch (state[0]) {
                case 1:
                    if (state[1] > 1) {
                        UiHelper.drawFrame(g, x, y, w, h, 1);
                        return;
                    } else {
                        UiHelper.drawFrame(g, x, y, w, h, state[1]);
                        return;
                    }
                case 2:
                    UiHelper.drawHorizontalTrack(g, x, y, w);
                    return;
                case 3:
                    UiHelper.drawFrame(g, x, y, w, h, 1);
                    return;
                case 4:
                    // VIP types 0 and 3 show just the name in red, 50 pixels left of the element;
                    // types 1 and 2 show name or info in light grey.
                    if (fateData != null) {
                        switch (fateData.getType()) {
                            case 0:
                            case 3:
                                if (state[1] == 0) {
                                    g.setColor(16711680);
                                    g.drawString(fateData.getName(), x - 50, y, 0);
                                    break;
                                }
                                break;
                            case 1:
                            case 2:
                                g.setColor(14671839);
                                if (state[1] == 0) {
                                    UiHelper.drawTextWithStyle(g, fateData.getName(), x, y, 0);
                                    break;
                                } else if (state[1] == 1) {
                                    UiHelper.drawTextWithStyle(g, fateData.getInfo(), x, y, 0);
                                    break;
                                }
                                break;
                        }
                        if (state[1] == 2) {
                            // The tip view is created on its first draw with the current tip and
                            // first shown on the next frame; later replies update its text through
                            // onPacket.
                            if (leftPanel == null) {
                                leftPanel = new RichTextView(null, (short) x, (short) y, (short) w, (short) h, false, false, (byte) 0);
                                if (fateData != null) {
                                    leftPanel.addText(fateData.getTip());
                                }
                                return;
                            } else {
                                leftPanel.drawLines(g, 0);
                                return;
                            }
                        } else if (state[1] == 3) {
                            // The hint view follows the same create-then-paint pattern as the tip
                            // view.
                            if (rightPanel == null) {
                                rightPanel = new RichTextView(null, (short) x, (short) y, (short) w, (short) h, false, true);
                                if (fateData != null) {
                                    rightPanel.addText(fateData.getHint());
                                    return;
                                } else {
                                    return;
                                }
                            } else {
                                rightPanel.paint(g);
                                return;
                            }
                        } else {
                            return;
                        }
                    }
                    return;
                case 5:
                    // The shared action button is built here if the V page is the first to draw
                    // it, but it is painted only once VIP data exists.
                    if (enableButton == null) {
                        enableButton = new ImageButton("开通V", x, y);
                        enableButton.setListener(this);
                    }
                    if (fateData != null) {
                        String vLabel = "";
                        switch (fateData.getType()) {
                            case 0:
                            case 3:
                                vLabel = "开通V";
                                break;
                            case 1:
                                // Type 1 offers an upgrade while level is below count, otherwise
                                // renewal; for example level 2 of 5 gives "升级V" and level 5 of 5
                                // gives "续费V".
                                vLabel = (fateData.getLevel() < fateData.getCount())
                                        ? "升级V" : "续费V";
                                break;
                            case 2:
                                vLabel = "续费V";
                                break;
                        }
                        enableButton.setLabel(vLabel);
                        enableButton.paintStretched(g, 0, w);
                        return;
                    }
                    return;
            }
        } else if (stateData.mode == 2) {
            switch (state[0]) {
                case 1:
                    switch (state[1]) {
                        case 0:
                            UiHelper.drawFrame(g, x, y, w, h, 0);
                            return;
                        case 1:
                        case 2:
                            UiHelper.drawFrame(g, x, y, w, h, 1);
                            return;
                        default:
                            return;
                    }
                case 2:
                    UiHelper.drawHorizontalTrack(g, x, y, w);
                    return;
                case 3:
                    Graphics g2 = g;
                    int cur = GameContext.getInstance().getRankPoints();
                    int max = GameContext.getInstance().getRankPointsMax();
                    // The bar fill is capped at the maximum; for example 1200 points of 1000 draws
                    // a full bar.
                    UiHelper.drawRatioBar(g2, x, y, w, cur > max ? max : cur, max, 2);
                    // above rank 5 only the current points are shown
                    if (GameContext.getInstance().getRank() > 5) {
                        int length = new StringBuffer().append(GameContext.getInstance().getRankPoints()).toString().length();
                        // Above rank 5 only the point count is drawn, moved left by six pixels per
                        // digit plus one from the centre; 1200 has four digits, so x is moved 30
                        // pixels left of x plus w/2.
                        UiHelper.drawSign(g2, GameContext.getInstance().getRankPoints(), x - (length + 1) * 6 + w / 2, y + 1, (byte) 4);
                        return;
                    }
                    UiHelper.drawFractionLabel(g2, GameContext.getInstance().getRankPoints(),
                            GameContext.getInstance().getRankPointsMax(), x + w / 2, y + 1, (byte) 4, 1);
                    return;
                case 4:
                    // The description view waits for the rank reply's note; once built it scrolls
                    // and is painted every frame.
                    if (descPanel == null && requiredNote != null) {
                        descPanel = new RichTextView(null, (short) x, (short) y, (short) w, (short) h, false, false);
                        descPanel.addColoredText(requiredNote, 15198183);
                        descPanel.setScrolling(true);
                    }
                    if (descPanel != null) {
                        descPanel.paint(g);
                        return;
                    }
                    return;
            }
        }
        // The close button element is handled for every page mode and is created once.
        if (state[0] == 30) {
            if (hintOverlay == null) {
                hintOverlay = new CloseButton(x, y, (byte) 30);
                hintOverlay.setListener(this);
            }
            hintOverlay.paint(g);
        }
    }

    /**
     * Returning from the teleport panel restores page 1 and its mode and refreshes the panel; data
     * that is a TrialDialog leaves the scene.
     */
    public void accept(Object data) {
        if (currentState == 5) {
            setState(1);
            stateData.mode = 1;
            if (killModeView == null) {
                killModeView = new TeleportPanel(this);
            }
            killModeView.refresh();
        }
        if (data != null && data instanceof TrialDialog) {
            reconnect();
        }
    }

    /**
     * Any code passed here leaves the scene.
     */
    public void execute(byte data) {
        reconnect();
    }
}
