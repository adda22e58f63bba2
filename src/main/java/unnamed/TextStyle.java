package unnamed;

import javax.microedition.lcdui.Font;

/**
 * A plain holder for text layout settings: position, width, labels and their count, font,
 * alignment, spacing, offset and column widths.
 */
public final class TextStyle {
    public int left;
    public int top;
    public int width;
    public String[] labels;
    public int count;
    public Font font;
    public byte align;
    public int gap;
    public int maxWidth;
    public int offset;
    public ObjectId decoration;
    public short span;
    public short[] columnWidths;
}
