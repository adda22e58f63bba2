/*
 * Declares drawing at a vertical offset, loading TileGrid data and setting a mode.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 面板接口
public interface PanelView {
    void draw(Graphics g, byte yOffset);
    void setData(TileGrid def);
    void setMode(int mode);
}
