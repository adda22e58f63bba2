/*
 * Callback that draws at a point, given the screen size, a palette index and a force flag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface DrawCallback {

    void draw(Graphics g, int x, int y, int screenWidth, int screenHeight, int paletteIndex, boolean force);
}
