/*
 * Stores the game canvas and midlet in static fields for global lookup. It also draws one of 14
 * star-style tab animations, which are created on first use.
 */
package unnamed;

import com.evrabex.king.Control.GMIDlet;
import com.evrabex.king.Control.MapScene;

import javax.microedition.lcdui.Graphics;

public final class PanelRegistry {

    private static MapScene gameCanvas;
    private static GMIDlet midlet;
    private static Animation[] tabPanels;

    public static MapScene getCanvas() {
        return gameCanvas;
    }

    public static void setCanvas(MapScene c) {
        gameCanvas = c;
    }

    public static GMIDlet getMidlet() {
        return midlet;
    }

    public static void setMidlet(GMIDlet m) {
        midlet = m;
    }

    /**
     * Nothing is drawn on the first call, so animations appear from the second call on. Indexes of
     * 14 or more are ignored.
     */
    public static void drawTab(Graphics g, int idx, int x, int y) {
        // the first call only creates the animations
        if (tabPanels == null) {
            if (tabPanels == null) {
                tabPanels = new Animation[14];
                for (int i = 0; i < tabPanels.length; i++) {
                    tabPanels[i] = new Animation(true);
                    tabPanels[i].setAnimIndex((byte) i);
                }
            }
            return;
        }
        if (idx < tabPanels.length) {
            tabPanels[idx].drawSprite(
                g,
                ImageBank.getExpImage(),
                AnimCache.getStarSprite(),
                x, y);
        }
    }
}
