/*
 * Hosts up to five panels behind a tab bar and forwards painting, packets and pointer input to the
 * one chosen by currentState. reload builds a fresh panel for the current state, and every panel
 * shares the same resources, view state and hit-region map. A pointer gesture that starts on the
 * tab bar goes to the bar instead, and the following onAction switches the state to the bar's
 * selection. Key -22 and any accept call lead to reconnect; other keys reach only the state-3
 * panel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TabbedScreen extends MenuScreen implements SelectListener {
    private ScrollableMenu tabBar;
    private MapRenderer resources;
    private StatValues viewState;
    private HitRegionMap viewport;
    private DisplaySettings displayTab;
    private SyncSettingPanel flowTab;
    private TeamPanel featureTab;
    private ChatMenuScreen evolveTab;
    private ChatMenuScreen rankTab;
    /**
     * Records whether the latest pointer gesture began on the tab bar, so onAction switches tabs
     * only for tab-bar touches.
     */
    private boolean pointerInTab;

    public TabbedScreen() {
        resources = new MapRenderer("mf", "123.mf");
        viewState = new StatValues();
        viewport = new HitRegionMap(resources, viewState, 6, 0, 0);
        String[] tabLabels = {"\u663e\u793a", "\u6d41\u91cf", "\u529f\u80fd"};
        tabBar = new ScrollableMenu(tabLabels);
        tabBar.setListener(this);
        // State 0 is set before reload so the first panel built is the display tab.
        currentState = 0;
        reload();
    }

    @Override
    public final void reload() {
        // Each case builds a new panel instance that replaces any earlier one for that tab, so a
        // panel's own state is not kept across reloads. States outside 0 to 4 build nothing.
        switch (currentState) {
            case 0:
                tabBar.setInteractive(true);
                tabBar.selectIndex((short) 0);
                displayTab = new DisplaySettings(this, tabBar, resources, viewState, viewport);
                break;

            case 1:
                tabBar.setInteractive(true);
                tabBar.selectIndex((short) 1);
                flowTab = new SyncSettingPanel(this, tabBar, resources, viewState, viewport);
                break;

            case 2:
                tabBar.setInteractive(true);
                tabBar.selectIndex((short) 2);
                featureTab = new TeamPanel(this, tabBar, resources, viewState, viewport);
                break;

            case 3:
                tabBar.setInteractive(true);
                tabBar.selectIndex((short) 3);
                // viewState is shared, so this mode stays set for panels built later in other
                // states.
                viewState.mode = 1;
                evolveTab = new ChatMenuScreen(this, tabBar, resources, viewState, viewport);
                break;

            case 4:
                tabBar.setInteractive(true);
                tabBar.selectIndex((short) 4);
                rankTab = new ChatMenuScreen(this, tabBar, resources, viewState, viewport);
                break;

            default:
                return;
        }
    }

    @Override
    public final void paint(Graphics g) {
        // paint relies on reload having already built the panel for the current state; any other
        // state draws nothing.
        switch (currentState) {
            case 0:
                displayTab.paint(g);
                break;

            case 1:
                flowTab.paint(g);
                break;

            case 2:
                featureTab.paint(g);
                break;

            case 3:
                evolveTab.paint(g);
                break;

            case 4:
                rankTab.paint(g);
                break;

            default:
                return;
        }
    }

    @Override
    public final void onKey(int key) {
        if (key == -22) {
            reconnect();
            return;
        }
        switch (currentState) {
            case 3:
                evolveTab.onKey(key);
                break;

            default:
                return;
        }
    }

    @Override
    public final void onPacket(PacketReader packet) {
        switch (currentState) {
            case 0:
                displayTab.onPacket(packet);
                break;

            case 1:
                flowTab.onPacket(packet);
                break;

            case 2:
                featureTab.onPacket(packet);
                break;

            case 3:
                evolveTab.onPacket(packet);
                break;

            case 4:
                rankTab.onPacket(packet);
                break;

            default:
                return;
        }
    }

    @Override
    public final void onPointer(PointerState pointer) {
        // Routing uses the gesture's start point, so a drag that begins on the tab bar stays with
        // the bar even after it leaves.
        if (tabBar.isInside(pointer.startPos[0], pointer.startPos[1])) {
            pointerInTab = true;
            tabBar.handleTouch(pointer);
            return;
        }
        pointerInTab = false;
        switch (currentState) {
            case 0:
                displayTab.onPointer(pointer);
                break;

            case 1:
                flowTab.onPointer(pointer);
                break;

            case 2:
                featureTab.onPointer(pointer);
                break;

            case 3:
                evolveTab.onPointer(pointer);
                break;

            case 4:
                rankTab.onPointer(pointer);
                break;

            default:
                return;
        }
    }

    @Override
    public final void onAction(PointerState pointer, byte button, int flags) {
        if (pointerInTab) {
            // The tab bar's selected index becomes the new state.
            setState(tabBar.selected);
        }
        // Cleared so that a later action from a panel touch does not switch tabs.
        pointerInTab = false;
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void accept(Object arg) {
        // Any argument leads to reconnect.
        reconnect();
    }
}
