/*
 * Screen of instances with two tabs: tab 0 is a rich-text panel whose numbered links open
 * instances, and tab 1 is a scrolling list of a second set of instances. The constructor runs a
 * layout pass that builds the list, the panel and the buttons, then requests the data and shows a
 * waiting message. Reply 17160 fills two id/name array pairs, writes link markup into the panel
 * and sizes the list. Picking an entry opens a CopyScreen subView, and while subView is set,
 * painting, keys, touches and packets all go to it until accept clears it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class InstanceListScreen extends MenuScreen implements ResultListener, ItemRenderer, DrawCallback, Refreshable, ActionListener {
    private MapRenderer renderer;
    private StatValues stats;
    private ScrollableMenu tabs;
    /**
     * Index 0 selects the text panel and index 1 the list; drawItemExt and the key and touch
     * handlers switch on tabs.selected.
     */
    private final String[] tabNames = {"当前", "所有"};
    /**
     * Tab 0 entries; link code N in the panel maps to index N - 1.
     */
    private int[] instanceIds;
    private String[] instanceNames;
    /**
     * Tab 1 rows, indexed by the list cursor.
     */
    private int[] instanceIds2;
    private String[] instanceNames2;
    private CopyScreen subView;
    private ScrollList4 listView;
    private RichTextView panel;
    /**
     * Set when focus moves from the tabs into the tab 0 panel and cleared when it returns; while
     * it is set, key 6 toggles link mode.
     */
    private boolean noInstances;
    private ImageButton popupButton;
    private CloseButton detailButton;
    private StateBehavior owner;

    /**
     * With an owner set, goBack hands this screen to it; without one, the map scene is set to
     * state 0.
     */
    public final void setOwner(StateBehavior owner) {
        this.owner = owner;
    }

    public InstanceListScreen() {
        this.renderer = new MapRenderer("mf", "156.mf");
        this.stats = new StatValues();
        // The layout pass must run before any reply, because onPacket writes into the panel and
        // list it creates.
        this.renderer.render(null, this, this.stats);
        this.tabs = new ScrollableMenu(this.tabNames);
        Navigator.requestInstanceList();
        PanelRegistry.getCanvas().showWaiting();
        refreshTabs();
    }

    public final void reload() {
    }

    public final void paint(Graphics g) {
        if (this.subView != null) {
            this.subView.paint(g);
        } else {
            this.renderer.render(g, this, this.stats);
        }
    }

    public final void onKey(int key) {
        // Key -22 leaves the screen whatever holds focus.
        if (key == -22) {
            goBack();
            return;
        }

        boolean keyHandled;
        // While the tabs hold focus, keys 1 and 3 change the tab and key 2 moves focus into the
        // content: the list is enabled on tab 1, the panel on tab 0.
        if (this.tabs.isFocusable()) {
            switch (key) {
                case -22:
                    goBack();
                    keyHandled = true;
                    break;
                case 1:
                    this.tabs.selectPrevious();
                    keyHandled = true;
                    break;
                case 2:
                    this.tabs.setFocusable(false);
                    if (this.tabs.selected == 1) {
                        this.listView.setEnabled(true);
                    } else if (this.tabs.selected == 0) {
                        this.noInstances = true;
                        refreshTabs();
                    }
                    keyHandled = true;
                    break;
                case 3:
                    this.tabs.selectNext();
                    keyHandled = true;
                    break;
                default:
                    keyHandled = false;
                    break;
            }
        } else {
            keyHandled = false;
        }
        if (!keyHandled) {
            // An open subView takes every key the tabs did not use.
            if (this.subView != null) {
                this.subView.onKey(key);
                return;
            }
            switch (this.tabs.selected) {
                case 0:
                    if (key == 5) {
                        int code;
                        // Key 5 opens the linked instance only in link mode with a positive code;
                        // for example code 2 opens instanceIds[1].
                        if (this.panel != null && this.panel.linkMode && (code = this.panel.getSelectedCode()) > 0) {
                            this.subView = new CopyScreen(this, this.renderer, this.instanceIds[code - 1]);
                            return;
                        }
                    } else if (this.panel != null) {
                        // moving up from the top of the text gives the focus back to the tabs
                        if (key == 0 && this.panel.scrollTop == 0 && !this.panel.linkMode) {
                            this.tabs.setFocusable(true);
                            this.noInstances = false;
                            refreshTabs();
                        }
                        // The key still reaches the panel after focus has moved back to the tabs.
                        this.panel.navigate(key);
                    }
                    // Link-mode toggling on key 6 is active only while focus is inside the tab 0
                    // panel.
                    if (this.noInstances) {
                        switch (key) {
                            case 6:
                                this.panel.toggleLinkMode();
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    break;
                case 1:
                    if (this.listView != null) {
                        this.listView.handleKey(key);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void refreshTabs() {
        if (!this.noInstances) {
            com.evrabex.king.Control.ActionController.getMapScene();
            new ChoiceList();
            return;
        }
        ChoiceList choiceList = new ChoiceList();
        choiceList.items = new String[] {
            "焦点"
        };
        com.evrabex.king.Control.ActionController.getMapScene();
    }

    public final void onPointer(PointerState pt) {
        if (this.subView != null) {
            this.subView.handlePointer(pt);
            return;
        }
        // A touch is offered to the detail button, then the popup button, then the tabs; the panel
        // ends it only on tab 0, otherwise the list also gets it.
        if ((this.detailButton == null || !this.detailButton.handleTouch(pt))
                && (this.popupButton == null || !this.popupButton.handleTouch(pt))
                && !this.tabs.handleTouch(pt)) {
            if (this.panel.handleEvent(pt)
                    && this.tabs.selected == 0) {
                return;
            }
            this.listView.handleTouch(pt);
        }
    }

    public final void onPause() {
    }

    public final void onPacket(PacketReader reader) {
        if (this.subView != null) {
            this.subView.onPacket(reader);
            return;
        }
        switch (reader.getMsgType()) {
            // Reply 17160 hides the waiting message, and only status 0 is parsed.
            case 17160:
                com.evrabex.king.Control.MapScene.hideMessage();
                byte status = reader.getStatus();
                if (status == 0) {
                    // A 1-based counter written into each id= tag, so getSelectedCode() - 1
                    // indexes instanceIds.
                    int index = 0;
                    short count1 = reader.readShort();
                    String s = "坎德兰大陆上有许多危险地点，会产出丰富的宝物，请注意安全。<br>";
                    // With no tab 0 entries, an explanatory line is added and no links are
                    // written.
                    if (count1 != 0) {
                        s = new StringBuffer(String.valueOf(s)).append("<br><color=0xffffff|以下是适合您当前等级探索的副本：>").toString();
                        instanceIds = new int[count1];
                        instanceNames = new String[count1];
                        for (int i = 0; i < count1; i++) {
                            instanceIds[i] = reader.readInt();
                            instanceNames[i] = reader.readString();
                            s = new StringBuffer(String.valueOf(s)).append("<br><color=0xffff00|id=").append(++index)
                                    .append("|").append(instanceNames[i]).append(">").toString();
                        }
                    } else {
                        s = new StringBuffer(String.valueOf(s)).append("<br><color=0xffffff|暂无适合您当前等级探索的副本，请在等级提升至20级后前往适合的副本探索。>").toString();
                    }
                    // The second section is always read and becomes the tab 1 rows.
                    short count2 = reader.readShort();
                    instanceIds2 = new int[count2];
                    instanceNames2 = new String[count2];
                    for (int j = 0; j < count2; j++) {
                        instanceIds2[j] = reader.readInt();
                        instanceNames2[j] = reader.readString();
                    }
                    this.panel.addText(s);
                    // The list gets count2 rows, each one font line high.
                    this.listView.rowAt(count2, TextUtil.font.getHeight());
                    return;
                }
                return;
            default:
                return;
        }
    }

    public final void drawItem(Graphics g, short sx, short sy, short sw, short sh, int[] data) {
        if (g == null) {
            // In the layout pass, slot (4, 3) creates the popup button with action id 3.
            if (data[0] == 4 && data[1] == 3 && this.popupButton == null) {
                this.popupButton = new ImageButton("查看", sx + sw, sy + sh, (byte) 3);
                this.popupButton.setListener(this);
                return;
            }
            return;
        }
        switch (data[0]) {
            case 3:
                this.tabs.draw(g, (short) (sx + sw), (short) (sy + sh), (short) 1);
                return;
            case 4:
                if (data[1] == 3) {
                    this.popupButton.paint(g);
                    return;
                }
                return;
            default:
                return;
        }
    }

    public final void drawTextBlock(Graphics g, String[] texts, short sx, short sy, short sw, short sh, short itemH1, short itemW, int lines, int select, int lineDis, int focus, int[] pointParam) {
        if (g == null) {
            return;
        }
        if (pointParam[0] == 1) {
            // The title is centred on sx + sw shifted by half of itemH1.
            UiHelper.drawTextWithAlign(g, "副本列表", sx + sw + itemH1 / 2, sy + sh, 4, 1);
        }
    }

    public final void drawItemExt(Graphics g, short sx, short sy, short sw, short sh, short itemH1, short itemW, int[] param) {
        if (g == null) {
            // Slot 5 holds both the list and the panel in the same area, and the selected tab
            // decides which is painted; the list starts disabled until focus moves into it.
            if (param[0] == 5) {
                if (this.listView == null) {
                    this.listView = new ScrollList4(sx + sw, sy + sh, itemH1, itemW, 2, TextUtil.font.getHeight(), false, true, this);
                    this.listView.setItemSelectListener((ResultListener) this);
                    this.listView.setEnabled(false);
                    this.listView.setEndListener((Refreshable) this);
                }
                if (this.panel == null) {
                    this.panel = new RichTextView(null, (short) (sx + sw), (short) (sy + sh), itemH1, itemW, false, false);
                }
            } else if (param[0] == 30) {
                // The close button is created with action id 30, which onAction turns into goBack.
                if (this.detailButton == null) {
                    this.detailButton = new CloseButton(sx + sw, sy + sh, (byte) 30);
                    this.detailButton.setListener(this);
                }
            }
        } else {
            switch (param[0]) {
                case 1:
                    switch (param[1]) {
                        case 0:
                            UiHelper.drawFrame(g, sx + sw, sy + sh, itemH1, itemW, 0);
                            return;
                        case 1:
                            UiHelper.drawFrame(g, sx + sw, sy + sh, itemH1, itemW, 1);
                            return;
                        default:
                            return;
                    }
                case 2:
                    UiHelper.drawHorizontalTrack(g, sx + sw, sy + sh, itemH1);
                    return;
                case 3:
                    this.tabs.draw(g, (short) (sx + sw), (short) (sy + sh), (short) 1);
                    return;
                case 5:
                    switch (this.tabs.selected) {
                        case 0:
                            this.panel.paint(g);
                            // On tab 0, while the tabs hold focus, each paint puts the panel back
                            // into link mode.
                            if (this.tabs.isFocusable() && !this.panel.linkMode) {
                                this.panel.toggleLinkMode();
                                return;
                            }
                            return;
                        case 1:
                            this.listView.paint(g);
                            return;
                        default:
                            return;
                    }
                case 30:
                    this.detailButton.paint(g);
                    break;
                default:
            }
            return;
        }
    }

    public final void draw(Graphics g, int itemIndex, int x, int y, int w, int h, boolean selected) {
        // Each row is clipped to its own area, the highlight is inset 5 pixels on each side, and
        // the name is drawn in 0xFFFF00 with anchor 20 (LEFT|TOP).
        g.setClip(x, y, w, h);
        if (selected) {
            UiHelper.clipAndDrawTiles(g, x + 5, y, w - 10, h);
        }
        g.setColor(16776960);
        g.drawString(this.instanceNames2[itemIndex], x + 10, y, 20);
    }

    public final void onResult(int opType, int resultCode) {
        // Result code 5 opens the instance at row opType; onAction(3) on tab 1 calls this with the
        // list cursor.
        switch (resultCode) {
            case 5:
                this.subView = new CopyScreen(this, this.renderer, this.instanceIds2[opType]);
                return;
            default:
                return;
        }
    }

    public final void accept(Object action) {
        // Clearing subView returns painting and input to this screen.
        this.subView = null;
    }

    /**
     * When the list signals its end, focus goes back to the tabs and the list is disabled.
     */
    public final void refresh() {
        this.tabs.setFocusable(true);
        this.listView.setEnabled(false);
    }

    public final void onAction(byte action) {
        switch (action) {
            // Action 3 comes from the popup button and opens the current tab's selection; action
            // 30 comes from the close button.
            case 3:
                if (this.tabs.selected == 0) {
                    int pv = this.panel.getSelectedCode();
                    if (pv > 0) {
                        this.subView = new CopyScreen(this, this.renderer, this.instanceIds[pv - 1]);
                        return;
                    }
                    return;
                }
                if (this.tabs.selected == 1) {
                    onResult(this.listView.getCursor(), 5);
                    return;
                }
                return;
            case 30:
                goBack();
                return;
            default:
                return;
        }
    }

    private void goBack() {
        if (this.owner == null) {
            com.evrabex.king.Control.ActionController.getMapScene().setState(0);
        } else {
            this.owner.accept(this);
        }
    }
}
