/*
 * Draws a Region box with a text bar near its bottom. Text wider than the inner width (width - 16)
 * scrolls left as a marquee: two copies move 2 pixels per paint, and each one that leaves the box
 * is placed behind the other, so the text repeats with no gap. Narrower text is centred, and
 * getBounds gives the inner area above the bar.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Widget with horizontally scrolling text animation.
 */
public class ScrollingLabel extends Region {
    private String text;

    private short leftTextX;
    private short rightTextX;
    private short textWidth;

    public ScrollingLabel(String text, short x, short y, short w, short h) {
        super(x, y, w, h);
        this.text = text;
        if (this.text == null) {
            return;
        }
        // textWidth adds a 32-pixel gap to the string width; e.g. width 100 at x 10 gives
        // textWidth 132, left copy at 26, right copy at 142.
        textWidth = (short) (TextUtil.font.stringWidth(this.text) + 32);
        leftTextX = (short) (x + 16);
        rightTextX = (short) (x + textWidth);
    }

    public void paint(Graphics g) {
        super.drawBox(g);
        if (this.text == null) {
            return;
        }
        g.setColor(0x462E60);
        // The bar sits one font height plus 12 pixels above the box's bottom edge.
        int ty = this.posY + this.height - g.getFont().getHeight() - 12;
        g.fillRect(this.posX + 8, ty, this.width - 16, g.getFont().getHeight());
        g.setColor(0xFFFF6E);
        // crop the string inside the box
        g.setClip(this.posX + 8, ty, this.width - 16, this.height);
        if (g.getFont().stringWidth(this.text) > this.width - 16) {
            g.drawString(this.text, this.leftTextX, ty, 20);
            g.drawString(this.text, this.rightTextX, ty, 20);
            this.leftTextX -= 2;
            this.rightTextX -= 2;
            // A copy is wrapped once it is more than textWidth left of the box, placed after the
            // other copy at its x plus textWidth - 16.
            if (this.leftTextX < this.posX - this.textWidth) {
                this.leftTextX = (short) (this.rightTextX + this.textWidth - 16);
            }
            if (this.rightTextX < this.posX - this.textWidth) {
                this.rightTextX = (short) (this.leftTextX + this.textWidth - 16);
            }
        } else {
            // Anchor 17 is TOP | HCENTER, centring the string on the box's midline.
            g.drawString(this.text, this.posX + (this.width >> 1), ty, 17);
        }
    }

    /**
     * Returns the inner content bounds.
     *
     * @return x, y, width and height
     */
    public final short[] getBounds() {
        short[] r1;
        (r1 = new short[4])[0] = (short) (this.posX + 8);
        r1[1] = (short) (this.posY + 8);
        r1[2] = (short) (this.width - 16);
        // Height leaves out the text bar and margins: 8 at the top plus the font height plus 20 at
        // the bottom.
        r1[3] = (short) (this.height - TextUtil.font.getHeight() - 28);
        return r1;
    }
}
