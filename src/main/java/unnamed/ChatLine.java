/*
 * Draws one selectable chat text row and passes its text to a string listener when activated. Rows
 * with a level of 4 or more also get an icon badge plus an animated NPC sprite from the context's
 * sprite pools. The text shifts right to make room for them.
 */
package unnamed;

import com.evrabex.king.Control.GameLoop;

import javax.microedition.lcdui.Graphics;

public final class ChatLine implements MenuRow {

    private String text;
    private boolean selected;
    private StringListener handler;
    private byte level;

    public ChatLine(String label, byte dkLevel, StringListener callback) {
        this.text = label;
        this.level = dkLevel;
        this.handler = callback;
    }

    /**
     * When selected, draws a highlight strip one pixel above the row, one font line high, and
     * switches to the first palette colour. The clip is reset to the full screen first, so an
     * earlier clip cannot cut the row off.
     */
    public final void paint(Graphics g, int x, int y) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int rowY = y;

        if (selected) {
            UiHelper.clipAndDrawTiles(g, x, rowY - 1, ButtonList.width, g.getFont().getHeight());
            g.setColor(GameConfig.colorPaletteC[0]);
        } else {
            g.setColor(GameConfig.colorPaletteC[1]);
        }

        // levels from 4 upwards carry an icon in front of the text
        int npcIdx = level - 4;
        int textX = npcIdx >= 0 ? x + 30 : x;
        g.drawString(text, textX, y, Graphics.TOP | Graphics.LEFT);

        if (npcIdx >= 0) {
            int iconX = x + 15;
            int lineH = g.getFont().getHeight();
            TextUtil.drawRegion(g, ImageBank.getDkIconImage(), 0, 0,
                    ImageBank.getDkIconImage().getWidth(),
                    ImageBank.getDkIconImage().getHeight(), 0,
                    iconX, rowY + (lineH >> 1), Graphics.VCENTER | Graphics.HCENTER);

            SpriteManager mgr = GameLoop.getContext();
            // The sprite sits two pixels higher than the badge. Its pool, image and sprite frames
            // are all chosen by the same npcIdx, so pools must have an entry for every level in
            // use.
            mgr.pools[npcIdx].drawSprite(
                g,
                ImageBank.getNpcIconImage(npcIdx),
                AnimCache.getNpcIconSprite(npcIdx),
                iconX, rowY - 2 + (lineH >> 1)
            );
        }
    }

    public final void activate() {
        handler.showText(text);
    }

    public final void setSelected(boolean sel) {
        this.selected = sel;
    }
}
