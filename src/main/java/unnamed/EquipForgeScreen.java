package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EquipForgeScreen
        extends MenuScreen
        implements StringListener {
    private Consumer owner;
    private ButtonList textPanel;
    private ObjectId ctx;
    private MenuRow[] items;

    public EquipForgeScreen(Consumer owner, ObjectId ctx) {
        this.owner = owner;
        this.ctx = ctx;
        this.reload();
    }

    public final void reload() {
        this.items = new MenuRow[this.labels.length];
        for (int i = 0; i < this.items.length; i++) {
            this.items[i] = new ChatLine(this.labels[i], (byte) -1, this);
        }
        this.textPanel = new ButtonList("我可以将史诗装备分解成各种结晶，而后用它们为你重铸装备属性.", this.items, null);
    }

    public final void paint(Graphics g) {
        if (this.subScreen != null) {
            this.subScreen.paint(g);
        } else {
            this.textPanel.paintList(g);
        }
    }

    private final String[] labels = {"重铸装备", "分解装备", "返回"};
    private MenuScreen subScreen;

    public final void onKey(int keyCode) {
        if (this.subScreen != null) {
            this.subScreen.onKey(keyCode);
            return;
        }
        switch (keyCode) {
            case -22: //del
                this.owner.accept(this);
                break;
            case 0: //up
                this.textPanel.selectPrevious();
                break;
            case 2: //down
                this.textPanel.selectNext();
                break;
            case 5: //go
                this.textPanel.activateSelected();
                break;
        }
    }

    public final void onPacket(PacketReader r) {
        if (this.subScreen != null) {
            this.subScreen.onPacket(r);
        }
    }

    public final void onPause() {
    }

    public final void showText(String s) {
        if (s.equals(this.labels[0])) {
            this.subScreen = new ReforgePanel(this, this.ctx);
        } else if (s.equals(this.labels[1])) {
            this.subScreen = new MapScreen(this, this.ctx);
        } else if (s.equals(this.labels[2])) {
            this.owner.accept(this);
        }
    }

    public final void tick() {
        if (this.subScreen != null) {
            this.subScreen.tick();
        }
    }

    public final void accept(Object q) {
        this.subScreen = null;
    }

    public final void onPointer(PointerState pointerEvent) {
        if (this.subScreen != null) {
            this.subScreen.onPointer(pointerEvent);
            return;
        }
        if (null != this.textPanel) {
            this.textPanel.handlePointer(pointerEvent);
        }
    }
}
