package unnamed;

import javax.microedition.lcdui.Graphics;

import com.evrabex.king.Control.ActionController;

// NPC menu row for one of the NPC's interaction options (reply 18689); a locked option is asked for first (18693 unlocks it).
public final class SlotMenuItem implements MenuRow {
    private SpriteData slot;
    private boolean selected;

    public SlotMenuItem(SpriteData slot, StringListener owner) {
        this.slot = slot;
    }

    public final void paint(Graphics g, int x, int y) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (selected) {
            UiHelper.clipAndDrawTiles(g, x, y - 1, ButtonList.width, g.getFont().getHeight());
            g.setColor(GameConfig.colorPaletteC[0]);
        } else {
            g.setColor(GameConfig.colorPaletteC[1]);
        }
        g.drawString(slot.name, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void activate() {
        if (!slot.visible) {
            NetSender.sendSkill(slot.owner, slot.index);
            PanelRegistry.getCanvas().showWaiting();
            return;
        }
        GameContext.getInstance().setBlocked(true);
        GameContext.getInstance().setActionSlot((short) 251);
        GameContext.getInstance().setAttackRange((short) (slot.layer << 4));
        GameContext.getInstance().setSprite(slot);
        GameContext.getInstance().pending = true;
        ActionController.getMapScene().setState(0);
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }
}
