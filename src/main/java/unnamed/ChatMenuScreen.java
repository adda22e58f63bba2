/*
 * Lets the user set four display options, one per row of keyLabels, and shows each row's current
 * DisplayFlags value as an entry of labels. The renderer lays out the screen and calls back
 * drawItem, drawTextBlock and drawItemExt for each element. The list callback records the row
 * geometry that onPointer later uses to map a tap to a row, so taps only resolve after a paint.
 * Tapping the same row twice opens a ChoiceList (currentState 1), and the chosen index is written
 * to that row's DisplayFlags field and saved before returning to state 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChatMenuScreen extends MenuScreen implements SelectListener, ItemRenderer, ActionListener, ProgressListener {

    /**
     * Top-left of the list area and its width, captured in drawItemExt case 4 and reused by
     * onPointer to find rows and by the popup for its anchor.
     */
    private int originX;
    private int originY;
    private int itemWidth;

    private ScrollableMenu menu;
    /**
     * Rows that fit the list height (list height divided by font height); zero until the list has
     * been painted once.
     */
    private int visibleCount;
    /**
     * Row of keyLabels that is highlighted and edited, or -1 for none; onPointer keeps the old
     * value when a position falls outside the rows.
     */
    private int selectedIndex;
    /**
     * Index of the first row scrolled into view; onStep, onComplete and onFail move it and clamp
     * it against zero and keyLabels.length minus visibleCount.
     */
    private int scrollOffset;

    /**
     * Choices shown in the popup; a stored setting value also serves as an index into this array
     * when the list shows each row's current choice.
     */
    private final String[] labels = {"聊天", "切换快捷栏", "选中友方", "选中敌人", "开启杀戮模式", "取消"};
    /**
     * One row per setting; row i maps to the DisplayFlags field read by getSetting(i) and written
     * in onAction.
     */
    private final String[] keyLabels = {"数字键9", "数字键0", "#键", "*键"};
    private ChoiceList popupMenu;
    private StateBehavior host;
    private MapRenderer renderer;
    private StatValues model;
    private CloseButton dialog;
    /**
     * Set on a press and cleared on release; while set, moves keep updating the row or the scroll
     * bar chosen at press time.
     */
    private boolean pendingTap;
    private HitRegionMap hitTester;
    /**
     * Hit region id found at press: 1 is the key list, 2 the scroll bar, and -1 means no region,
     * which routes the touch to the back button.
     */
    private int tapState;
    private int tapY;
    /**
     * Row picked on the previous release; a later release on the same row opens the popup.
     */
    private int lastSelected = -1;
    private ImageButton backButton;
    private ScrollBar listView;

    public ChatMenuScreen(StateBehavior host, ScrollableMenu menu, MapRenderer renderer, StatValues model, HitRegionMap hitTester) {
        this.host = host;
        this.menu = menu;
        this.renderer = renderer;
        this.model = model;
        // State 0 shows the list; state 1 adds the popup on top of it.
        this.currentState = 0;
        this.hitTester = hitTester;
        reload();
    }

    @Override
    public final void reload() {
        switch (currentState) {
            case 0:
                // Clears the highlight, so the first release after a reload only records a row
                // instead of opening the popup.
                selectedIndex = -1;
                break;
        }
    }

    @Override
    public final void paint(Graphics g) {
        switch (currentState) {
            case 0:
                // The renderer draws the layout and calls back into this object's ItemRenderer
                // methods for each element.
                renderer.render(g, this, model);
                return;
            case 1:
                renderer.render(g, this, model);
                // The popup is painted after the base layout so it stays on top.
                popupMenu.paint(g);
                break;
        }
    }

    @Override
    public final void onKey(int keyCode) {
        // Only key code -22 is handled: in the list it passes this screen to host.accept, and in
        // the popup it drops the popup without saving.
        if (keyCode == -22) {
            switch (currentState) {
                case 0:
                    switch (keyCode) {
                        case -22:
                            host.accept(this);
                            break;
                    }
                    return;
                case 1:
                    switch (keyCode) {
                        case -22:
                            this.popupMenu = null;
                            this.currentState = 0;
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    public final void onPointer(PointerState event) {
        // An existing close button sees every event first; once it consumes one, nothing else
        // handles it.
        if (dialog != null && dialog.handleTouch(event)) {
            return;
        }
        if (currentState == 1) {
            // With the popup open, events the popup does not consume fall through to the back
            // button.
            if (!popupMenu.onPointer(event) && backButton != null) {
                backButton.handleTouch(event);
                return;
            }
        } else if (currentState == 0) {
            PointerState ev = event;
            // The region is decided only at press time, so a drag that starts on the list keeps
            // acting on rows even after leaving the list.
            if (ev.pressed) {
                int[] r = null;
                if ((r = this.hitTester.regionAt(ev.startPos[0], ev.startPos[1])) != null) {
                    this.tapState = r[0];
                    this.tapY = ev.startPos[1];
                } else {
                    this.tapState = -1;
                }
                this.pendingTap = true;
            }
            if (this.pendingTap) {
                if (this.tapState == 1) {
                    if (ev.moved) {
                        this.tapY = ev.currentPos[1];
                    }
                    int i = this.tapY;
                    // Converts the y position to a visible row and then to a list row. Example:
                    // originY 40, font height 20 and tapY 85 give 45 / 20 = 2; with scrollOffset 1
                    // that is row 3, still under the four keyLabels, so row 3 is selected. Integer
                    // division truncates toward zero, so a point less than one row above originY
                    // still yields row 0.
                    i = (i - this.originY)/ TextUtil.font.getHeight();
                    if (i < 0 || i > this.visibleCount) {
                        i = -1;
                    } else {
                        i += this.scrollOffset;
                        if (i >= this.keyLabels.length) {
                            i = -1;
                        }
                    }
                    // An out-of-range position leaves the current selection unchanged rather than
                    // clearing it.
                    this.selectedIndex = (i==-1 ? this.selectedIndex : i);
                } else if(this.tapState==2){
                    // Drags that began on the scroll bar are forwarded to it unchanged.
                    this.listView.handleInput(ev);
                } else if (this.tapState == -1&&this.backButton!=null) {
                    this.backButton.handleTouch(ev);
                }
            }
            if (ev.tapped) {
                if (this.currentState == 0 && this.selectedIndex < this.keyLabels.length && this.selectedIndex >= 0 && this.tapState == 1) {
                    // a second tap on the same row opens the choice popup
                    if (this.lastSelected == this.selectedIndex) {
                        this.currentState = 1;
                        this.popupMenu = new ChoiceList();
                        this.popupMenu.setListener((SelectListener) this);
                        // The popup is anchored at the horizontal middle of the list,
                        // selectedIndex times the font height below originY.
                        this.popupMenu.setItemsAt(this.labels, this.originX + this.itemWidth / 2, this.originY + this.selectedIndex * TextUtil.font.getHeight());
                    }
                    this.lastSelected = this.selectedIndex;
                }
                // Every release ends the gesture, whether or not it selected a row.
                this.pendingTap = false;
                this.tapState = -1;
            }
        }
    }

    @Override
    public void onAction(PointerState ev, byte code, int point) {
        if (currentState == 1) {
            // Only events with bit value 4 set in point commit the popup choice; any other action
            // just closes the popup.
            if ((point & (1 << 2)) != 0) {
                if (popupMenu.selectedIndex < labels.length && selectedIndex >= 0) {
                    // The popup index is stored as a byte in the field for the edited row.
                    // Example: with row 2 selected and popup index 4, DisplayFlags.filterMode
                    // becomes 4 and the settings are then saved.
                    byte b = (byte) popupMenu.selectedIndex;
                    switch (selectedIndex) {
                        case 0:
                            DisplayFlags.pageMode = b;
                            break;
                        case 1:
                            DisplayFlags.sortMode = b;
                            break;
                        case 2:
                            DisplayFlags.filterMode = b;
                            break;
                        case 3:
                            DisplayFlags.viewMode = b;
                            break;
                    }
                    UiHelper.saveSettings();
                }
                popupMenu = null;
                currentState = 0;
                return;
            } else {
                popupMenu = null;
                currentState = 0;
                return;
            }
        }
    }

    /**
     * Reads the stored value for rows 0 to 3; any other row gives -1, which the list treats as
     * having no current choice to show.
     */
    private static byte getSetting(byte i) {
        switch (i) {
            case 0:
                return DisplayFlags.pageMode;
            case 1:
                return DisplayFlags.sortMode;
            case 2:
                return DisplayFlags.filterMode;
            case 3:
                return DisplayFlags.viewMode;
        }
        return -1;
    }

    @Override
    public final void onPacket(PacketReader reader) {
    }

    @Override
    public final void onPause() {
    }

    @Override
    public void drawItem(Graphics g, short viewOffsetY, short viewOffsetX, short index, short length, int[] textureColorOffset) {
        // Renderer callback for simple elements: textureColorOffset[0] picks the kind and [1] its
        // variant, and the position is viewOffsetY plus index by viewOffsetX plus length.
        int px = viewOffsetY + index, py = viewOffsetX + length;
        if (textureColorOffset[0] == 1) {
            UiHelper.drawIcon(g, px, py);
        } else if (textureColorOffset[0] == 2) {
            if (textureColorOffset[1] == 1) {
                menu.draw(g, (short) px, (short) py, (short) 0);
            } else if (textureColorOffset[1] == 2) {
                menu.draw(g, (short) px, (short) py, (short) 1);
            }
        } else if (textureColorOffset[0] == 3) {
            if (textureColorOffset[1] == 2) {
                // The back button is created on its first draw and only painted from the next
                // frame on; until it exists, touches meant for it are skipped by the null checks
                // in onPointer.
                if (backButton == null) {
                    backButton = new ImageButton("返回", px, py, (byte) 1);
                    backButton.setListener(this);
                    return;
                }
                backButton.paint(g);
            }
        }
    }

    @Override
    public void drawTextBlock(Graphics g, String[] texts, short xOffset, short yOffset, short width, short height, short index, short totalTexts, int lineHeight, int totalHeight, int stringLength, int align, int[] textureColorOffset) {
        // Only text kind 1 is drawn, using the first string placed at xOffset plus width and
        // yOffset plus height.
        if (textureColorOffset[0] == 1) {
            String text = texts[0];
            UiHelper.drawTextWithAlign(g, text, xOffset + width, yOffset + height, 4, 0);
        }
    }

    @Override
    public void drawItemExt(Graphics g, short baseX, short baseY, short horizontalMarginPercent, short verticalPaddingPercent, short itemWidth, short lineHeight, int[] textureColorOffset) {
        int px = baseX + horizontalMarginPercent, py = baseY + verticalPaddingPercent;
        short w = itemWidth, h = lineHeight;
        switch (textureColorOffset[0]) {
            case 1:
                UiHelper.drawFrame(g, px, py, w, h, 0);
                break;
            case 2:
                UiHelper.drawHorizontalTrack(g, px, py, w);
                break;
            case 3:
                UiHelper.drawFrame(g, px, py, w, h, 1);
                break;
            case 4:
                // Stores the list geometry that onPointer needs to map positions to rows and that
                // onStep uses to clamp scrolling.
                this.originX = px;
                this.originY = py;
                this.itemWidth = w;
                visibleCount = h / TextUtil.font.getHeight();
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                for (byte i = 0; i < keyLabels.length; i++) {
                    // The clip is widened to the full screen before each row so that highlight and
                    // text are not cut off by an earlier clip.
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    int y = py + i * g.getFont().getHeight();
                    if (i == selectedIndex) {
                        UiHelper.clipAndDrawTiles(g, px, y, w, g.getFont().getHeight());
                    }
                    g.setColor(GameConfig.colorPaletteC[1]);
                    g.drawString(keyLabels[i], px, y , g.LEFT | g.TOP);
                    // The current choice is drawn right-aligned at the list's right edge; a row
                    // whose getSetting is negative shows only its key label.
                    if (getSetting(i) >= 0) {
                        g.drawString(labels[getSetting(i)], px + w , y , g.RIGHT | g.TOP);
                    }
                }
                break;
            case 5:
                // The scroll bar is built on the first pass and only configured from the next one
                // on, with the current offset and visible row count.
                if (listView == null) {
                    listView = new ScrollBar(this);
                } else {
                    listView.setup(g, px, py, h, scrollOffset, 0, visibleCount);
                }
                break;
            case 30:
                // The close button is created once with id 30, which onAction(byte) treats as
                // leaving the screen.
                if (dialog == null) {
                    dialog = new CloseButton(baseX + horizontalMarginPercent, baseY + verticalPaddingPercent, (byte) 30);
                    dialog.setListener(this);
                }
                dialog.paint(g);
                break;
        }
    }

    @Override
    public void onAction(byte buttonId) {
        // Id 30 comes from the close button and id 1 from the back button; back leaves the screen
        // from the list, but only closes the popup when it is open.
        if (buttonId == 30) {
            host.accept(this);
            return;
        }
        if (currentState == 0) {
            if (buttonId == 1) {
                host.accept(this);
            }
        } else if (currentState == 1) {
            if (buttonId == 1) {
                popupMenu = null;
                currentState = 0;
            }
        }
    }

    @Override
    public void onStep(int newIndex) {
        // Adds a signed step and then clamps. Example: four rows, visibleCount 3, offset 0 and a
        // step of 5 give 5, and since 3 + 5 >= 4 the offset becomes 4 - 3 = 1.
        scrollOffset += newIndex;
        if (scrollOffset < 0) {
            scrollOffset = 0;
            return;
        }
        if (visibleCount + scrollOffset >= keyLabels.length) {
            scrollOffset = keyLabels.length - visibleCount;
        }
    }

    @Override
    public void onComplete() {
        // Scrolls back one row and stops at the top.
        if (scrollOffset > 0) {
            scrollOffset--;
        }
    }

    @Override
    public void onFail() {
        // Scrolls forward one row while rows remain below the visible ones.
        if (visibleCount + scrollOffset < keyLabels.length) {
            scrollOffset++;
        }
    }
}
