package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Callback that draws using the given data.
 */
public interface EntryPainter {
    /**
     * data holds the values to draw; each implementation decides what the returned flag means.
     */
    boolean draw(Graphics g, Object[] data);
}
