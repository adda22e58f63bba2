/*
 * Builds a menu from the text resource txt/menu/<menuId>.txt and shows it as a stack of TabPanel
 * pages on top of the MapScene host. loadMenu fills the parallel arrays names, prices and ids,
 * plus title and defaultIndex. reload() then pushes a page built from them and points currentPage
 * at the stack top. Key, touch and index-change callbacks index the arrays with
 * currentPage.selectedIndex, send the host to another scene through changeTo, and store the chosen
 * index in MapScene.idleLimitA or idleLimitB.
 */
package unnamed;

import com.evrabex.king.Control.GameLoop;
import com.evrabex.king.Control.MapScene;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameMenuScreen extends MenuScreen implements SelectListener, ChangeListener {
    private Vector pageStack;
    private TabPanel currentPage;
    private MapScene host;
    private String title;
    private String[] names;
    private int[] prices;
    private int[] ids;
    private int defaultIndex;
    private int menuId;
    private boolean noBack;

    public GameMenuScreen(MapScene host, int menuId, int stateType) {
        this.pageStack = new Vector();
        this.menuId = menuId;
        this.host = host;
        // loadMenu must run before reload(), because reload() builds the first page from title,
        // names and ids.
        this.loadMenu(menuId);
        ((MenuScreen) this).reload();
        new ChoiceList();
    }

    public void reload(int menuId, int stateType) {
        this.menuId = menuId;
        this.loadMenu(this.menuId);
        ((MenuScreen) this).reload();
    }

    private void loadMenu(int menuId) {
        int i;
        // Each entry takes three lines (name, integer price, integer id), followed by the title
        // and then the default index. For example, 8 lines give (8-2)/3 = 2 entries, with lines[6]
        // as the title and lines[7] as the default. A non-numeric price, id or default line makes
        // Integer.parseInt throw NumberFormatException.
        String raw = TextLoader.getInstance().readText(new StringBuffer("txt/menu/").append(menuId).append(".txt").toString());
        String[] lines = TextUtil.splitLines(raw);
        this.title = lines[lines.length - 2];
        // While the host is paused, the default index is forced to 0 and the last line is not
        // parsed.
        if (this.host.paused) {
            i = 0;
            this.defaultIndex = i;
        } else {
            i = Integer.parseInt(lines[lines.length - 1]);
            this.defaultIndex = i;
        }
        // Integer division drops any leftover lines, so 9 lines still yield (9-2)/3 = 2 entries.
        i = (lines.length - 2) / 3;
        this.names = new String[i];
        this.prices = new int[i];
        this.ids = new int[i];
        for (int i2 = 0; i2 < this.names.length; i2++) {
            this.names[i2] = lines[(i2 * 3) + 0];
            this.prices[i2] = Integer.parseInt(lines[(i2 * 3) + 1]);
            this.ids[i2] = Integer.parseInt(lines[(i2 * 3) + 2]);
        }
    }

    public void reload() {
        // A page is pushed only when noBack is clear and the stack is empty or its top page has a
        // different initialIndex. This keeps a repeated reload of the same menu from stacking
        // duplicates.
        if (!this.noBack && (this.pageStack.size() == 0 || ((TabPanel) this.pageStack.elementAt(this.pageStack.size() - 1)).initialIndex != this.menuId)) {
            // Opening menu 1 clears the stack so that its page becomes the only page.
            if (this.menuId == 1 && this.pageStack.size() > 0) {
                this.pageStack.removeAllElements();
            }
            TabPanel page = new TabPanel(this.title, this.names, this.ids, this.menuId);
            page.setListener((ChangeListener) this);
            page.setCallback((SelectListener) this);
            this.pageStack.addElement(page);
        }
        // The stack must hold at least one page at this point, because elementAt on an empty
        // Vector throws.
        this.currentPage = (TabPanel) this.pageStack.elementAt(this.pageStack.size() - 1);
    }

    public void paint(Graphics g) {
        // Pages are drawn from the bottom up, so each later page overlays the earlier ones.
        for (int i = 0; i < this.pageStack.size(); i++) {
            ((TabPanel) this.pageStack.elementAt(i)).drawPanel(g);
        }
    }

    public void onKey(int keyCode) {
        // Key 5 confirms the selection, but only entries with a positive price act. Their price is
        // passed to changeTo, and the selected index is recorded in idleLimitA on a page whose
        // initialIndex is 1 and in idleLimitB otherwise.
        if (keyCode == 5 && this.prices[this.currentPage.selectedIndex] > 0) {
            this.host.changeTo(this.prices[this.currentPage.selectedIndex]);
            if (this.currentPage.initialIndex == 1) {
                MapScene.idleLimitA = (byte) this.currentPage.selectedIndex;
            } else {
                MapScene.idleLimitB = (byte) this.currentPage.selectedIndex;
            }
        }
        // Key -22 backs out to defaultIndex and unpauses the host. Pages other than menu 1 also
        // reset idleLimitB to 4.
        if (keyCode == -22) {
            if (this.currentPage.initialIndex != 1) {
                MapScene.idleLimitB = 4;
            }
            this.host.changeTo(this.defaultIndex);
            this.host.paused = false;
        }
    }

    public void onPointer(PointerState ps) {
        if (this.currentPage.handleTouch(ps)) {
            return;
        }
    }

    public void onPause() {
    }

    /**
     * Id 99 closes the menu and pops the top page. noBack is set when defaultIndex is nonzero,
     * which stops the next reload() from pushing a new page.
     */
    public void onIndexChanged(int id) {
        int i = id;
        switch (i) {
            case 99:
                this.host.changeTo(this.defaultIndex);
                this.host.paused = false;
                if (this.defaultIndex != 0) {
                    this.noBack = true;
                } else {
                    this.noBack = false;
                }
                this.pageStack.removeElementAt(this.pageStack.size() - 1);
                return;
            default:
                // no action
                return;
        }
    }

    public void onAction(PointerState ps, byte actionId, int flags) {
        // Flag bit 2 confirms, as key 5 does, and also clears noBack so the next reload() may push
        // again.
        if ((flags & 2) != 0) {
            if (this.prices[this.currentPage.selectedIndex] > 0) {
                this.host.changeTo(this.prices[this.currentPage.selectedIndex]);
                if (this.currentPage.initialIndex == 1) {
                    MapScene.idleLimitA = (byte) this.currentPage.selectedIndex;
                } else {
                    MapScene.idleLimitB = (byte) this.currentPage.selectedIndex;
                }
                this.noBack = false;
            } else {
                // In menu 73, a zero or negative price means index 0 relogs with startMode 2 and
                // shows the waiting screen, while index 1 exits. Both stop the game loop.
                if (this.menuId == 73) {
                    switch (this.currentPage.selectedIndex) {
                        case 0:
                            LoginScreen2.startMode = 2;
                            Navigator.requestRelogin();
                            GameLoop.getInstance().exit();
                            PanelRegistry.getCanvas().showWaiting();
                            return;
                        case 1:
                            Navigator.requestExit();
                            GameLoop.getInstance().exit();
                            return;
                    }
                }
            }
        }
    }

    public void onPacket(PacketReader pr) {
    }
}
