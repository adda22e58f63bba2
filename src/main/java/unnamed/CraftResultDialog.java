package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The result box shown after composing, enchanting or engraving an item: a result picture, the item and a line of text; any key or a tap closes it. */
public final class CraftResultDialog extends MenuScreen {
    private Consumer owner;
    private ItemInfo2 item;
    private Image image;
    private String text;
    private String customName;
    private int color;

    public CraftResultDialog(Consumer owner) {
        this.owner = owner;
        this.color = 0xFFFFFF;
    }

    public final void setItem(ItemInfo2 item) {
        this.item = item;
    }

    public final void setImage(Image image) {
        this.image = image;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void setCustomName(String customName) {
        this.customName = customName;
    }

    public final void setColorIndex(int color) {
        this.color = color;
    }

    public final void reload() {
    }

    public final void onKey(int key) {
        switch (key) {
            case 5:
            case -22:
                close();
                break;
            default:
                break;
        }
    }

    public final void onPointer(PointerState pointer) {
        if (pointer.tapped) {
            close();
        }
    }

    /** Leaves the dialog queue and tells the owner, which asks for the item again. */
    private void close() {
        this.finished = true;
        this.owner.accept(this);
    }

    public final void onPacket(PacketReader packet) {
    }

    public final void onPause() {
    }

    public final void paint(Graphics g) {
        int cx = GameConfig.screenWidth >> 1;
        int cy = GameConfig.screenHeight >> 1;
        int fh = g.getFont().getHeight();
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (this.image != null) {
            g.drawImage(this.image, cx, cy, Graphics.HCENTER | Graphics.VCENTER);
        }
        int y = cy - fh * 2;
        if (this.item != null) {
            UiHelper.drawItemIcon(g, this.item, cx - 16, y - 34);
            UiHelper.drawShadowText(g, this.item.label, cx, y, GameConfig.colorPaletteA[this.item.tier], 0,
                    Graphics.TOP | Graphics.HCENTER);
            y += fh + 2;
        }
        if (this.text != null) {
            UiHelper.drawShadowText(g, this.text, cx, y, 0xFFFFFF, 0, Graphics.TOP | Graphics.HCENTER);
            y += fh + 2;
        }
        if (this.customName != null) {
            UiHelper.drawShadowText(g, this.customName, cx, y, this.color, 0, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
