/*
 * One talk option in an NPC menu. It draws its label next to an icon and, when selected, a
 * highlight bar. Activating it sends its order number to the server as an action and shows the
 * waiting indicator.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NpcTalkEntry implements MenuRow {
    /**
     * The value that activate sends to the server.
     */
    public int order;
    private String label;
    private boolean selected;

    public NpcTalkEntry(String labelText, int orderNo, StringListener listener) {
        this.label = labelText;
        this.order = orderNo;
    }

    public final void paint(Graphics g, int x, int y) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (this.selected) {
            // The bar spans ButtonList.width, is one font line tall and starts 1 px above the
            // text.
            UiHelper.clipAndDrawTiles(g, x, y - 1, ButtonList.width, g.getFont().getHeight());
            g.setColor(GameConfig.colorPaletteC[0]);
        } else {
            g.setColor(GameConfig.colorPaletteC[1]);
        }
        g.drawString(this.label, x + 30, y, 20);
        int mx = x + 15;
        // The icon is centred (anchor 3) 15 px in and half a line down, with the NPC sprite drawn
        // 2 px higher.
        int my = y + (g.getFont().getHeight() >> 1);
        TextUtil.drawRegion(g, ImageBank.getDkIconImage(), 0, 0, ImageBank.getDkIconImage().getWidth(), ImageBank.getDkIconImage().getHeight(), 0, mx, my, 3);
        com.evrabex.king.Control.GameLoop.getContext();
        SpriteManager.pools[0].drawSprite(g, ImageBank.getNpcIconImage(0), AnimCache.getNpcIconSprite(0), mx, my - 2);
    }

    public final void activate() {
        NetSender.sendAction(this.order);
        PanelRegistry.getCanvas().showWaiting();
    }

    public final void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }
}
