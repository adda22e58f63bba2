/*
 * Shows a three-row gem synthesis menu and, once a row is chosen, hands painting, keys, packets,
 * ticks and pointer input to a GemSynthesisPanel. Each row is a ChatLine that reports its text
 * back through showText, which opens the panel in mode 1 or 2 or returns control to the owner.
 * When the panel closes it calls accept, which clears craftPanel and brings the menu back. While
 * no panel is open, keys and pointer go to the ButtonList built in reload.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CraftMenu extends MenuScreen implements StringListener {
    private Consumer owner;
    private GemSynthesisPanel craftPanel;
    private ObjectId bag;
    /**
     * Row labels. showText matches incoming text against these by index, so their order decides
     * which synthesis mode each row opens.
     */
    private final String[] options = {
        "普通合成", "特殊合成", "返回"
    };
    private MenuRow[] items;
    private ButtonList description;

    public CraftMenu(Consumer context, ObjectId screen) {
        this.owner = context;
        this.bag = screen;
        this.reload();
    }

    /**
     * Rebuilds the rows and the list. It must run before paint, onKey or showText touch
     * description, which is why the constructor calls it.
     */
    public final void reload() {
        this.items = new MenuRow[this.options.length];
        for (int i = 0; i < this.items.length; i++) {
            this.items[i] = new ChatLine(this.options[i], (byte)-1, this);
        }
        this.description = new ButtonList("普通合成：将5个同品质同类型的宝石加工成高一级品质的宝石。\n特殊合成：将2个同品质任意类型的宝石进行加工，有机会得到更高一级品质的宝石，但可能会失败。", this.items, null);
    }

    public final void paint(Graphics g) {
        if (this.craftPanel == null) {
            this.description.paintList(g);
        } else {
            this.craftPanel.paint(g);
        }
    }

    /**
     * Key 0 moves the selection up, 2 moves it down, 5 activates it and -22 leaves the menu; any
     * other key is ignored.
     */
    public final void onKey(int key) {
        if (this.craftPanel == null) {
            switch (key) {
            case 0:
                this.description.selectPrevious();
                return;
            case 5:
                this.description.activateSelected();
                return;
            case 2:
                this.description.selectNext();
                return;
            case -22:
                this.owner.accept(this);
                return;
            default:
                return;
            }
        } else {
            this.craftPanel.onKey(key);
        }
    }

    public final void onPacket(PacketReader r) {
        if (this.craftPanel != null) {
            this.craftPanel.onPacket(r);
        }
    }

    public final void onPause() {
    }

    public final void showText(String text) {
        // The first label opens the panel in mode 1 and the second in mode 2; the third hands this
        // menu back to the owner.
        if (text.equals(this.options[0])) {
            this.craftPanel = new GemSynthesisPanel(this, (byte) 1, this.bag);
        } else if (text.equals(this.options[1])) {
            this.craftPanel = new GemSynthesisPanel(this, (byte) 2, this.bag);
        } else if (text.equals(this.options[2])) { 
            this.owner.accept(this);
        } 
    }

    /**
     * Called back by the panel when it closes. Nulling it routes input and painting back to the
     * list.
     */
    public final void accept(Object context) {
        this.craftPanel = null;
    }

    public final void tick() {
        if (this.craftPanel != null) {
            this.craftPanel.tick();
        }
    }

    public final void onPointer(PointerState t) {
        if (this.craftPanel != null) {
            this.craftPanel.onPointer(t);
        } else if (this.description != null) {
            this.description.handlePointer(t);
        }
    }
}
