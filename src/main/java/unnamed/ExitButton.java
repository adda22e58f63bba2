package unnamed;

import javax.microedition.lcdui.Graphics;

import com.evrabex.king.Control.ActionController;

/** The last row of an NPC menu: closes the menu. */
public final class ExitButton implements MenuRow {
    private boolean selected;

    public ExitButton(StringListener listener) {
    }

    public final void paint(Graphics g, int x, int y) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (this.selected) {
            UiHelper.clipAndDrawTiles(g, x, y - 1, ButtonList.width, g.getFont().getHeight());
            g.setColor(GameConfig.colorPaletteC[0]);
        } else {
            g.setColor(GameConfig.colorPaletteC[1]);
        }
        g.drawString("\u79bb\u5f00", x + 30, y, 20);
    }

    public final void activate() {
        ActionController.getMapScene().changeTo(0);
    }

    public final void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }
}
