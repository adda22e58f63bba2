/*
 * Runs a three-tab page whose tab panels are created on first selection and kept for reuse,
 * sharing one MapRenderer and one StatValues. The renderer lays out and paints the page frame by
 * calling back into drawItem, drawTextBlock and drawItemExt, and the active panel paints on top of
 * it. Touches go first to the active panel's overlay, then to the panel itself, then to the close
 * button, and last to the drag logic. The drag logic splits them between the tab menu and the
 * panel. onAction clears the drag state after every action, and action type 0 from the tab menu
 * switches panels.
 */
package unnamed;

import com.evrabex.king.Control.MapScene;
import javax.microedition.lcdui.Graphics;

public final class FriendTabPage extends MenuScreen implements SelectListener, ItemRenderer, ActionListener {
    private ScrollableMenu tabMenu;
    private final String[] tabNames = {"好友", "师徒", "屏蔽"};
    private MapRenderer painter;
    private StatValues viewState;
    private Panel currentTab;
    private FriendPanel friendTab;
    private Owner masterTab;
    private FriendMenuPanel blockTab;
    private String tabTitle;
    private CloseButton dialog;
    private HitRegionMap scrollState;
    private boolean dragging;
    private boolean tabMenuFocused;

    public FriendTabPage(int tabIndex) {
        this.tabMenu = new ScrollableMenu(this.tabNames);
        this.tabMenu.setListener(this);
        this.tabMenu.setActionId((byte) 0);
        // A render call with a null Graphics lets the renderer call back into this page before any
        // painting; every draw callback here returns at once on null.
        this.painter = new MapRenderer("mf", "114.mf");
        this.viewState = new StatValues();
        this.painter.render(null, this, this.viewState);
        this.selectTab(tabIndex);
        // The index is narrowed through byte to short, so the menu highlight matches selectTab
        // only for indexes that fit in a byte.
        this.tabMenu.selectIndex((short) ((byte) tabIndex));
    }

    public final void tick() {
        super.tick();
    }

    public final void reload() {
    }

    public final void onKey(int keyCode) {
    }

    /**
     * Each case reloads the chosen panel on every selection, not just on creation, and sets the
     * title text drawn by drawTextBlock. An index outside 0 to 2 leaves the current panel
     * unchanged but still replaces scrollState.
     */
    private void selectTab(int tabIndex) {
        switch (tabIndex) {
            case 0:
                if (this.friendTab == null) {
                    this.friendTab = new FriendPanel(this.painter);
                }

                this.currentTab = this.friendTab;
                this.currentTab.reload();
                this.tabTitle = this.tabNames[tabIndex];
                break;
            case 1:
                if (this.masterTab == null) {
                    this.masterTab = new Owner(this.painter);
                }

                this.currentTab = this.masterTab;
                this.currentTab.reload();
                this.tabTitle = this.tabNames[tabIndex];
                break;
            case 2:
                if (this.blockTab == null) {
                    this.blockTab = new FriendMenuPanel(this.painter);
                }

                this.currentTab = this.blockTab;
                this.currentTab.reload();
                this.tabTitle = this.tabNames[tabIndex];
        }

        this.scrollState = new HitRegionMap(this.painter, this.viewState, 6, 0, 0);
    }

    public final void onPacket(PacketReader packet) {
        // The pending message is hidden for every packet; only the listed message types are passed
        // to the active panel, and all others are ignored.
        MapScene.hideMessage();
        switch (packet.getMsgType()) {
            case 8709:
            case 20489:
            case 20497:
            case 23809:
            case 23813:
            case 23815:
            case 23819:
            case 23820:
            case 23823:
            case 23825:
            case 23827:
            case 23828:
                this.currentTab.onPacket(packet);
            default:
        }
    }

    public final void paint(Graphics g) {
        this.painter.render(g, this, this.viewState);
        this.currentTab.paint(g);
        // The active panel's overlay is drawn over the page only while currentState is 2.
        if (this.currentState == 2 && this.currentTab.overlay != null) {
            this.currentTab.overlay.paint(g);
        }

    }

    public final void onPause() {
        this.tabMenu = null;
    }

    public final void drawItem(Graphics g, short x, short y, short w, short h, int[] extras) {
        if (g == null) {
            return;
        } else {
            // The callbacks draw at x + w and y + h, so x = 10 with w = 20 puts the item at 30.
            int drawX = x + w;
            int drawY = y + h;
            if (extras[0] == 2) {
                if (extras[1] == 1) {
                    UiHelper.drawIcon(g, drawX, drawY);
                }
            } else if (extras[0] == 3) {
                if (extras[1] == 1) {
                    // extras[1] picks the tab menu draw mode: 1 gives mode 0 and 2 gives mode 1.
                    this.tabMenu.draw(g, (short) drawX, (short) drawY, (short) 0);
                } else if (extras[1] == 2) {
                    this.tabMenu.draw(g, (short) drawX, (short) drawY, (short) 1);
                }
            }

        }
    }

    public final void drawTextBlock(Graphics g, String[] text, short x, short y, short w, short h, short lineHeight, short maxLines, int alignH, int alignV, int startLine, int lineCount, int[] extras) {
        if (g == null) {
            return;
        } else {
            if (extras[0] == 1 && extras[1] == 1) {
                UiHelper.drawTextWithAlign(g, this.tabTitle, x + w, y + h, 4, 0);
            }

        }
    }

    public final void drawItemExt(Graphics g, short x, short y, short w, short h, short colors, short height, int[] extras) {
        if (g == null) {
            return;
        } else {
            switch (extras[0]) {
                case 1:
                    if (extras[1] == 0) {
                        UiHelper.drawFrame(g, x + w, y + h, colors, height, 0);
                    } else if (extras[1] == 1) {
                        UiHelper.drawFrame(g, x + w, y + h, colors, height, 1);
                    }
                    break;
                case 2:
                    UiHelper.drawHorizontalTrack(g, x + w, y + h, colors);
                    break;
                case 3:
                    UiHelper.drawFrame(g, x + w, y + h, colors, height, 1);
                    break;
                case 30:
                    if (this.dialog == null) {
                        // The close button is built once, at the position of its first paint, and
                        // reports action id 30 back to onAction(byte).
                        this.dialog = new CloseButton(x + w, y + h, (byte) 30);
                        this.dialog.setListener(this);
                    }

                    this.dialog.paint(g);
                    break;
                default:
                    break;
            }
        }
    }

    public final void onPointer(PointerState event) {
        // an open overlay takes every touch
        if (this.currentTab.overlay != null) {
            this.currentTab.overlay.onPointer(event);
        } else if (!this.currentTab.handleTouch(this.scrollState, event)) {
            if (this.dialog == null || !this.dialog.handleTouch(event)) {
                if (event.pressed) {
                    // A press that starts outside the scroll region is dropped and no drag begins;
                    // dragging stays true until onAction resets it.
                    if (!this.scrollState.containsPoint(event.startPos[0], event.startPos[1])) {
                        return;
                    }

                    this.dragging = true;
                }

                if (this.dragging) {
                    // The start position, not the current one, decides the target, so a drag that
                    // begins on the tab menu stays with it.
                    if (this.tabMenu.isInside(event.startPos[0], event.startPos[1])) {
                        this.tabMenuFocused = true;
                        this.tabMenu.handleTouch(event);
                    } else {
                        this.tabMenuFocused = false;
                        this.currentTab.handleTouch(this.scrollState, event);
                    }

                }
            }
        }
    }

    public final void onAction(PointerState event, byte actionType, int flags) {
        switch (actionType) {
            case 0:
                // Type 0 is the tab menu's action id; the tab switches only when the touch was
                // routed to the menu.
                if (this.tabMenuFocused) {
                    this.selectTab(this.tabMenu.selected);
                }
                break;
            case 1:
                if ((flags & 4) != 0) {
                    this.currentTab.onAction(event, actionType, flags);
                }
                break;
            case 2:
                // Flag bit 2 takes the overlay's selected item as the panel title; without it the
                // overlay is reset.
                if ((flags & 2) != 0) {
                    this.currentTab.setTitle(this.currentTab.overlay.items[this.currentTab.overlay.selectedIndex]);
                } else {
                    this.currentTab.overlay.reset();
                }
        }

        this.tabMenuFocused = false;
        this.dragging = false;
    }

    public final void onAction(byte actionId) {
        switch (actionId) {
            case 30:
                this.reconnect();
            default:
        }
    }
}
