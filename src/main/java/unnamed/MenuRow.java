/*
 * A menu row that can paint itself at a position, be marked selected and run its action.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface MenuRow {
    void activate();

    void paint(Graphics g, int x, int y);

    void setSelected(boolean selected);
}
