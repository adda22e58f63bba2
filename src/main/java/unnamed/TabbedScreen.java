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
    private ExtraTabPanel evolveTab;
    private ChatMenuScreen rankTab;
    private boolean pointerInTab;

    public TabbedScreen() {
        resources = new MapRenderer("mf", "123.mf");
        viewState = new StatValues();
        viewport = new HitRegionMap(resources, viewState, 6, 0, 0);
        String[] tabLabels = {"\u663e\u793a", "\u6d41\u91cf", "\u529f\u80fd"};
        tabBar = new ScrollableMenu(tabLabels);
        tabBar.setSelectListener(this);
        tabIndex = 0;
        reload();
    }

    @Override
    public final void reload() {
        switch (tabIndex) {
            case 0:
                tabBar.setActive(true);
                tabBar.select((short) 0);
                displayTab = new DisplaySettings(this, tabBar, resources, viewState, viewport);
                break;

            case 1:
                tabBar.setActive(true);
                tabBar.select((short) 1);
                flowTab = new SyncSettingPanel(this, tabBar, resources, viewState, viewport);
                break;

            case 2:
                tabBar.setActive(true);
                tabBar.select((short) 2);
                featureTab = new TeamPanel(this, tabBar, resources, viewState, viewport);
                break;

            case 3:
                tabBar.setActive(true);
                tabBar.select((short) 3);
                viewState.mode = 1;
                evolveTab = new ExtraTabPanel(this, tabBar, resources, viewState);
                break;

            case 4:
                tabBar.setActive(true);
                tabBar.select((short) 4);
                rankTab = new ChatMenuScreen(this, tabBar, resources, viewState, viewport);
                break;

            default:
                return;
        }
    }

    @Override
    public final void paint(Graphics g) {
        switch (tabIndex) {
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
            close();
            return;
        }
        switch (tabIndex) {
            case 3:
                evolveTab.onKey(key);
                break;

            default:
                return;
        }
    }

    @Override
    public final void onPacket(PacketReader packet) {
        switch (tabIndex) {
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
    public final void handlePointer(PointerState pointer) {
        if (tabBar.contains(pointer.pressPos[0], pointer.pressPos[1])) {
            pointerInTab = true;
            tabBar.onPointer(pointer);
            return;
        }
        pointerInTab = false;
        switch (tabIndex) {
            case 0:
                displayTab.handlePointer(pointer);
                break;

            case 1:
                flowTab.handlePointer(pointer);
                break;

            case 2:
                featureTab.handlePointer(pointer);
                break;

            case 3:
                evolveTab.handlePointer(pointer);
                break;

            case 4:
                rankTab.handlePointer(pointer);
                break;

            default:
                return;
        }
    }

    @Override
    public final void onItemSelected(PointerState pointer, byte button, int flags) {
        if (pointerInTab) {
            switchTab(tabBar.selected);
        }
        pointerInTab = false;
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void accept(Object arg) {
        close();
    }
}
