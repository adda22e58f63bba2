/*
 * Lists destinations from a message 14457 reply and appends two fixed rows. The choice is sent
 * through Navigator.navigateTo, and a waiting indicator shows until a 14465 reply arrives. Rows
 * report activation through showText, and closing hands the screen to the Consumer given at
 * construction. The list exists only after a successful 14457 reply, so paint and input check for
 * it first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class TeleportScreen extends MenuScreen implements StringListener {
    private String title;
    private Consumer parent;
    private ButtonList listView;
    private MenuRow[] menuItems;
    private String[] names;
    private int[] ids;

    public TeleportScreen(Consumer listUpdateTask, String title) {
        this.parent = listUpdateTask;
        this.title = title;
        Navigator.enterMode(1);
    }

    public final void reload() {
    }

    public final void paint(Graphics g) {
        if (this.menuItems != null && this.listView != null) {
            this.listView.paintList(g);
        }

    }

    public final void onPacket(PacketReader r) {
        switch(r.getMsgType()) {
            case 14457:
                com.evrabex.king.Control.MapScene.hideMessage();
                // Clears the list before parsing, so nothing is drawn if the reply fails.
                this.menuItems = null;
                this.listView = null;
                if (r.getStatus() == 0) {
                    // Skips a leading string and int; the next int is the destination count.
                    r.readString();
                    r.readInt();
                    int count = r.readInt();
                    this.ids = new int[count];
                    // Two extra slots hold the fixed rows: a count of 3 gives 5 rows, with the
                    // fixed ones at indices 3 and 4.
                    this.menuItems = new MenuRow[count + 2];
                    this.names = new String[count];

                    for(int i = 0; i < count; ++i) {
                        this.ids[i] = r.readInt();
                        r.readString();
                        // Ids 1 to territoryNames.length use index id minus 1, so id 3 uses index
                        // 2; other ids get a fixed prefix followed by the number.
                        if (this.ids[i] > 0 && this.ids[i] <= WarDeclarePanel.territoryNames.length) {
                            this.names[i] = WarDeclarePanel.territoryNames[this.ids[i] - 1];
                        } else {
                            this.names[i] = new StringBuffer().append("\u636e\u70b9").append(this.ids[i]).toString();
                        }

                        this.menuItems[i] = new ChatLine(this.names[i], (byte)-1, this);
                    }

                    this.menuItems[this.menuItems.length - 2] = new ChatLine("\u5ba3\u6218\u636e\u70b9", (byte)-1, this);
                    this.menuItems[this.menuItems.length - 1] = new ChatLine("\u9000\u51fa", (byte)-1, this);
                    this.listView = new ButtonList("\u4f20\u9001\u5230\u519b\u56e2\u9886\u5730\uff1a", this.menuItems, this.title);
                    return;
                }

                // A non-zero status closes the screen and shows the string that follows in the
                // reply.
                this.close();
                PanelRegistry.getCanvas().showMessage(r.readString());
                break;
            case 14465:
                com.evrabex.king.Control.MapScene.hideMessage();
                if (r.getStatus() != 0) {
                    // On failure, skips an int and shows the reply's message.
                    r.readInt();
                    PanelRegistry.getCanvas().showMessage(r.readString());
                }
                if (r.getStatus() == 0) PanelRegistry.getCanvas().changeTo(0);   // there: back to the map, as 离开据点 goes
        }

    }

    public final void onKey(int key) {
        switch(key) {
            case -22:
                this.close();
                break;
            case 0:
                if (this.listView != null) {
                    this.listView.selectPrevious();
                }
                break;
            case 2:
                if (this.listView != null) {
                    this.listView.selectNext();
                }
                break;
            case 5:
                if (this.listView != null) {
                    this.listView.activateSelected();
                }
        }

    }

    public final void onPause() {
    }

    public final void showText(String text) {
        // Dispatches on the row text. Destination rows index ids by the list's selected position,
        // which lines up because they occupy positions 0 to count minus 1.
        if (text.equals("\u9000\u51fa")) {
            this.close();
        } else if (text.equals("\u5ba3\u6218\u636e\u70b9")) {
            Navigator.navigateTo(0);
            PanelRegistry.getCanvas().showWaiting();
        } else {
            Navigator.navigateTo(this.ids[this.listView.selected]);
            PanelRegistry.getCanvas().showWaiting();
        }

    }

    public final void close() {
        this.parent.accept(this);
    }

    public final void onPointer(PointerState ptr) {
        // A pointer event that the list handles activates the selected row, as key 5 does.
        if (this.menuItems != null && this.listView != null && this.listView.handlePointer(ptr)) {
            this.listView.activateSelected();
        }

    }
}
