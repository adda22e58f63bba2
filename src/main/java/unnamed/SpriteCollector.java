/*
 * Renders layout file 100.mf with itself as the item callback and records each plain item as a
 * five-short entry: x, y and the item's first three values. Entries are never cleared here, so
 * each draw call keeps appending, and getEntries returns the live Vector.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SpriteCollector implements ItemRenderer {
    private MapRenderer sprites;
    private StatValues spriteSet;
    private Vector entries = new Vector();

    public SpriteCollector() {
        sprites = new MapRenderer("100.mf");
        spriteSet = new StatValues();
    }

    public final void draw(Graphics graphics) {
        sprites.render(graphics, this, spriteSet);
    }

    public final void drawItem(Graphics graphics, short x, short y, short w, short h, int[] values) {
        short[] entry;
        (entry = new short[5])[0] = x;
        entry[1] = y;
        // Values are cast to short, so anything outside the short range is truncated.
        entry[2] = (short) values[0];
        entry[3] = (short) values[1];
        entry[4] = (short) values[2];
        entries.addElement(entry);
    }

    public final void drawTextBlock(Graphics graphics, String[] lines, short x, short y, short w,
            short h, short marginX, short marginY, int lineGap, int lineCount, int textColor,
            int shadowColor, int[] values) {
    }

    public final void drawItemExt(Graphics graphics, short x, short y, short w, short h, short marginX,
            short marginY, int[] values) {
    }

    public final Vector getEntries() {
        return entries;
    }
}
