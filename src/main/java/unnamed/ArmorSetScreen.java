/*
 * Offers a scrollable list of five predefined equipment loadouts and, when one is tapped, calls
 * Navigator.equip for each listed item that is carried in a bag but not already worn. initialize
 * must run first, because it builds the per-loadout ObjectId grid, the close button, the list and
 * its buttons, and every other method reads those fields. Touches flow from onPointer to the close
 * button, then the list, then the button under the list cursor, whose action code reaches
 * onAction.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ArmorSetScreen extends MenuScreen implements DrawCallback, ActionListener {
    /**
     * Created on the first getInstance call and reused afterwards, so fields from an earlier
     * initialize stay until it runs again.
     */
    private static ArmorSetScreen instance;
    private final short baseX = (short) com.evrabex.king.Control.MapScene.barX;
    /**
     * Screen height minus 134, e.g. 226 on a 360-pixel screen; the list below is 39 pixels
     * shorter, so 187 there.
     */
    private final short baseY = (short) (GameConfig.screenHeight - 80 - 54);
    private GameContext player;
    private ScrollList4 selector;
    /**
     * Rows are loadouts and columns the 14 equipment positions; a null cell means the loadout
     * leaves that position alone.
     */
    private ObjectId[][] grid;
    /**
     * For position i, slotIndex[i][2] is the equipment slot that onAction checks for an item
     * already worn.
     */
    private short[][] slotIndex;
    private ImageButton[] items;
    private CloseButton panel;

    private ArmorSetScreen() {
    }

    public static ArmorSetScreen getInstance() {
        if (instance == null) {
            instance = new ArmorSetScreen();
        }
        return instance;
    }

    @Override
    public final void reload() {
    }

    public final void initialize() {
        this.player = GameContext.getInstance();
        // Only a player named exactly "SampleUser" gets the loadouts; anyone else sees a hint and
        // the screen closes before any field is built.
        if (!this.player.name.equals("SampleUser")) {
            PanelRegistry.getCanvas().showHint("\u7f3a\u5c11\u5957\u88c5\u6570\u636e");
            this.close();
            return;
        }
        // Eight-byte item identifiers, each wrapped into an ObjectId below; several are shared
        // between rows.
        byte[] anda0 = new byte[]{112, -33, 51, 79, -102, 33, 32, 8};
        byte[] anda1 = new byte[]{-9, -113, 97, 79, 119, 115, 0, 8};
        byte[] anda2 = new byte[]{69, -58, 14, 79, 35, 33, 0, 8};

        byte[] anda3 = new byte[]{-121, 90, 42, 79, 96, 90, 1, 8};
        byte[] anda4 = new byte[]{-20, -109, -24, 78, 21, -2, 0, 8};
        byte[] anda5 = new byte[]{-66, -12, -9, 78, -91, -41, 0, 8};
        byte[] anda6 = new byte[]{-114, 58, 125, 79, -62, 120, 1, 8};
        byte[] anda7 = new byte[]{-126, 84, 72, 79, -128, 55, 1, 8};
        byte[] anda8 = new byte[]{52, 103, 76, 79, 0, 90, 1, 8};
        byte[] anda9 = new byte[]{60, 97, 50, 79, -118, 104, 0, 8};
        byte[] anda10 = new byte[]{-9, -37, 46, 79, 57, -124, 1, 8};
        byte[] anda11 = new byte[]{124, -122, 65, 79, 7, -89, 0, 8};
        byte[] anda12 = new byte[]{124, -122, 65, 79, 8, -89, 0, 8};
        byte[] anda13 = new byte[]{-9, -37, 46, 79, 58, -124, 1, 8};
        byte[] anda14 = new byte[]{-102, -76, -35, 78, -13, -23, 0, 8};
        byte[] anda15 = new byte[]{-9, -113, 97, 79, 66, 116, 0, 8};
        // Reused later as the button loop counter, which a byte can hold because there are five
        // rows.
        byte backing = 0;
        // one row per set, item data indexed by equipment slot
        byte[][][] armorTypes = new byte[][][]{
                {null, null, null, anda0, null, anda2, null, anda6, null, anda9, null, null, null, anda10},
                {null, null, null, anda1, null, anda2, null, anda3, null, anda7, null, null, null, anda15},
                {null, null, null, anda0, null, anda5, null, anda6, null, anda12, null, null, null, anda10},
                {null, null, null, anda0, null, anda5, null, anda6, null, anda9, null, null, null, anda11},
                {null, null, null, anda0, null, anda5, null, anda6, null, anda13, null, null, null, anda14}};
        // Each non-null byte array becomes an ObjectId and null cells stay null, so onAction skips
        // them; in every row only columns 3, 5, 7, 9 and 13 carry items.
        this.grid = new ObjectId[armorTypes.length][14];
        int i = 0;
        while (i < this.grid.length) {
            int j = 0;
            while (j < 14) {
                this.grid[i][j] = armorTypes[i][j] != null ? new ObjectId((byte[]) armorTypes[i][j]) : null;
                ++j;
            }
            ++i;
        }
        // Action code 30 lies outside the row codes 0 to 4, which lets onAction tell closing apart
        // from choosing a loadout.
        this.panel = new CloseButton(this.baseX + 90 - 35, 80, (byte) 30);
        this.panel.setListener(this);
        this.items = new ImageButton[this.grid.length];
        // One row per button; this screen is passed in, and its draw method places each row's
        // button.
        this.selector = new ScrollList4(this.baseX + 4, 115, 82, this.baseY - 35 - 4, this.items.length, 29, false, true, this);
        String[] labels = new String[]{"\u4e24\u6297\u88c5", "\u5168\u654f\u88c5", "\u51b0\u6297\u88c5", "\u6697\u6297\u88c5", "\u654f\u653b\u88c5"};
        backing = 0;
        // Each button's action code is its row index, which onAction uses to pick the grid row.
        while (backing < this.items.length) {
            this.items[backing] = new ImageButton(labels[backing]);
            this.items[backing].setListener(this);
            this.items[backing].setActionCode(backing);
            ++backing;
        }
        this.slotIndex = UiHelper.buildSlotLayout();
    }

    @Override
    public final void paint(Graphics g) {
        UiHelper.drawFrame(g, this.baseX, 80, 90, this.baseY, 0);
        this.panel.paint(g);
        this.selector.paint(g);
        // Shows the player's coordinates divided by 16 through an arithmetic shift, e.g. posX 320
        // shows 20.
        UiHelper.drawSign(g, this.player.posX >> 4, this.baseX + 4, 84, (byte) 0);
        UiHelper.drawSign(g, this.player.posY >> 4, this.baseX + 4, 98, (byte) 0);
    }

    @Override
    public final void onKey(int key) {
    }

    @Override
    public final void onPointer(PointerState event) {
        // The close button sees the touch first; only if it does not take it does the list see it,
        // and only if the list takes it does the button under the cursor get it.
        if (!this.panel.handleTouch(event)) {
            if (this.selector.handleTouch(event)) {
                this.items[this.selector.getCursor()].handleTouch(event);
            }
        }
    }

    @Override
    public final void onPacket(PacketReader data) {
    }

    @Override
    public final void onPause() {
    }

    /**
     * Called with a row index and rectangle; only x and y are used, to move that row's button
     * before painting it.
     */
    public final void draw(Graphics g, int index, int x, int y, int w, int h, boolean isSelected) {
        this.items[index].setPosition(x, y);
        this.items[index].paint(g);
    }

    @Override
    public final void onAction(byte code) {
        switch (code) {
            case 30: {
                this.close();
                break;
            }
            default: {
                int j;
                // Each position with a target item is handled on its own, so a missing item in one
                // position does not stop the others.
                SlotGroup equip = this.player.getEquipment();
                for (int i = 0; i < 14; ++i) {
                    if (this.grid[(int) code][i] == null) continue;
                    ItemInfo2 item = equip.getSlot(this.slotIndex[i][2]);
                    ObjectId equipped = item == null ? null : item.owner;
                    // The target item is already worn in this position, so nothing is sent.
                    if (equipped != null && equipped.matches(this.grid[(int) code][i])) continue;
                    j = 0;
                    // Searches bags in order and uses the first matching item whose isHandleOne is
                    // true; equipped, possibly null, is passed on as the item being replaced.
                    while (j < this.player.getBagCount()) {
                        for (byte k = 0; k < this.player.getBag(j).getCapacity(); ++k) {
                            ItemInfo2 t = this.player.getBag(j).getSlot(k);
                            if (t == null || !t.isHandleOne() || !t.owner.matches(this.grid[(int) code][i])) continue;
                            // The slot sent is the player's slotIds entry plus one, e.g.
                            // slotIds[i] of 4 sends 5.
                            Navigator.equip((byte) (this.player.slotIds[i] + 1), equipped, (byte) j, (byte) k, t.owner);
                            // Setting j to the bag count and breaking ends both loops after the
                            // first equip for this position.
                            j = this.player.getBagCount();
                            break;
                        }
                        ++j;
                    }
                }
                break;
            }
        }
    }

    /**
     * Marks the screen finished, then calls SceneManager.closeBattle and MenuScreen.reconnect in
     * that order.
     */
    private void close() {
        super.finished = true;
        SceneManager.closeBattle();
        MenuScreen.reconnect();
    }
}
