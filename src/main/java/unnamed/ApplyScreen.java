/*
 * Holds a one-entry tab menu and a ClanPanel that reports back through onAction. Action 1 sends
 * NetSender.applyCorps with parentScreen and pendingTarget, then shows a sent message on the
 * canvas.
 */
package unnamed;

public final class ApplyScreen implements ActionListener {
    ScrollableMenu infoPanel;
    ClanPanel applyMenu;
    /**
     * Set from outside this class and read only when action 1 fires.
     */
    ObjectId pendingTarget;
    private ObjectId parentScreen;

    ApplyScreen(MapRenderer resourceFile, ObjectId parentScreen) {
        this.parentScreen = parentScreen;
        StatValues viewState = new StatValues();
        String[] items = new String[]{"信息"};
        infoPanel = new ScrollableMenu(items, (short)0, (short)0, (short)80, (short)80);
        applyMenu = new ClanPanel(resourceFile, infoPanel, this);
    }

    public boolean handlePointer(PointerState pointer) {
        if (infoPanel.handleTouch(pointer)) {
            return true;
        }
        // The tab menu sees each touch first; the panel only gets touches while tab 0 is selected.
        if (infoPanel.selected == 0) {
            return applyMenu.handleTouch(pointer);
        }
        return false;
    }

    public void onAction(byte actionId) {
        if (actionId == 1) {
            NetSender.applyCorps(parentScreen, pendingTarget);
            PanelRegistry.getCanvas().showMessage("申请已发送");
        }
    }
}
