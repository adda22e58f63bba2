/*
 * Shows a panel laid out by a MapRenderer, which calls back drawItem and drawItemExt for each
 * element. The constructor's render with null graphics is a layout pass that creates the slot
 * buttons and the tooltip dialog; later paints pass real graphics. onKey and onTouch route input
 * to the dialog and to armed slots, updateSlot labels and arms a slot, and closing keys set the
 * inherited finished flag.
 */
package unnamed;

import com.evrabex.king.Control.ActionController;
import javax.microedition.lcdui.Graphics;

public final class MapPanel extends StateBehavior implements ItemRenderer {
    public ItemConfig screen;
    private RichTextView dialog;
    private MapRenderer animation;
    private StatValues cardLayer;
    /**
     * Filled during layout from element parameter values 1 to 4. A slot stays null if the layout
     * has no matching element.
     */
    private ImageButton[] slots;

    public MapPanel(final ItemConfig skill) {
        this.slots = new ImageButton[4];
        this.screen = skill;
        this.animation = new MapRenderer("mf", "211.mf");
        this.cardLayer = new StatValues();
        // This pass must run before paint, onKey or onTouch, which use the dialog and slots it
        // creates.
        this.animation.render(null, this, this.cardLayer);
    }

    public final void reload() {
    }

    @Override
    public final void paint(final Graphics graphics) {
        this.animation.render(graphics, this, this.cardLayer);
    }

    public final void tick() {
    }

    public final void onKey(final int n) {
        switch (n) {
            default: {
                return;
            }
            // Keys -22 and 5 only set finished. Key -21 also switches the map scene to 0, and keys
            // 0 to 3 move within the dialog.
            case -22: {
                this.finished = true;
                return;
            }
            case -21: {
                this.finished = true;
                ActionController.getMapScene().changeTo(0);
                return;
            }
            case 5: {
                this.finished = true;
                return;
            }
            case 0:
            case 1:
            case 2:
            case 3: {
                this.dialog.navigate(n);
                return;
            }
        }
    }

    public final void onPacket(final PacketReader inPacket) {
    }

    public final void onPause() {
    }

    @Override
    public final void drawItem(final Graphics graphics, final short n, final short n2, final short n3, final short n4, final int[] array) {
        // a null graphics means layout pass: only create the slot buttons
        if (graphics == null) {
            if (array[0] == 3) {
                // Action code -1 keeps the button hidden and untappable until updateSlot gives it
                // another code.
                this.slots[array[1] - 1] = new ImageButton("", n + n3, n2 + n4, (byte)(-1));
            }
            return;
        }
        // Kind 1 draws an image centred on the point (anchor 17 is top and horizontal centre).
        // Kind 2 with parameter 0 draws the name and counts, and kind 3 paints an armed slot.
        switch (array[0]) {
            case 1: {
                graphics.drawImage(ImageBank.getJinglianImage(), n + n3, n2 + n4, 17);
                return;
            }
            case 2: {
                if (array[1] == 0) {
                    // With flagE 0 the name is drawn in a different colour from the count;
                    // otherwise both share one colour.
                    if (this.screen.flagE == 0) {
                        graphics.setColor(16711680);
                        // Name and sortOrder/group are placed as one string centred on n+n3. With
                        // centre 100, name width 40 and count width 20, the name starts at 70 and
                        // the count at 110.
                        graphics.drawString(this.screen.name, n + n3 - (graphics.getFont().stringWidth(String.valueOf(this.screen.name) + this.screen.sortOrder + "/" + this.screen.group) >> 1), n2 + n4 - (graphics.getFont().getHeight() >> 1), 20);
                        graphics.setColor(16776960);
                        graphics.drawString(new StringBuffer(String.valueOf(this.screen.sortOrder)).append("/").append(this.screen.group).toString(), n + n3 - (graphics.getFont().stringWidth(String.valueOf(this.screen.sortOrder) + "/" + this.screen.group) - graphics.getFont().stringWidth(this.screen.name) >> 1), n2 + n4 - (graphics.getFont().getHeight() >> 1), 20);
                    }
                    else {
                        graphics.setColor(16776960);
                        graphics.drawString(this.screen.name, n + n3 - (graphics.getFont().stringWidth(String.valueOf(this.screen.name) + this.screen.sortOrder + "/" + this.screen.group) >> 1), n2 + n4 - (graphics.getFont().getHeight() >> 1), 20);
                        graphics.setColor(16776960);
                        graphics.drawString(new StringBuffer(String.valueOf(this.screen.sortOrder)).append("/").append(this.screen.group).toString(), n + n3 - (graphics.getFont().stringWidth(String.valueOf(this.screen.sortOrder) + "/" + this.screen.group) - graphics.getFont().stringWidth(this.screen.name) >> 1), n2 + n4 - (graphics.getFont().getHeight() >> 1), 20);
                    }
                    return;
                }
                break;
            }
            case 3: {
                if (this.slots[array[1] - 1].getActionCode() != -1) {
                    this.slots[array[1] - 1].paint(graphics);
                }
                break;
            }
        }
    }

    @Override
    public final void drawTextBlock(final Graphics graphics, final String[] array, final short n, final short n2, final short n3, final short n4, final short n5, final short n6, final int n7, final int n8, final int n9, final int n10, final int[] array2) {
    }

    @Override
    public final void drawItemExt(final Graphics g, final short n, final short n2, final short n3, final short n4, final short n5, final short n6, final int[] array) {
        // In the layout pass, kind 5 builds the tooltip from screen, sized n5 by n6 and placed at
        // the element offset.
        if (g == null) {
            if (array[0] == 5) {
                (this.dialog = UiHelper.buildSkillTooltip(this.screen, null, n5, n6)).setLeft((short)(n3 + n));
                this.dialog.setTop((short)(n4 + n2));
                this.dialog.disableBackground(false);
            }
            return;
        }
        // Kinds 1 and 3 draw frames, with kind 3 fixed to style 1. Kind 2 draws a corner, and kind
        // 5 paints the tooltip.
        switch (array[0]) {
            case 1: {
                UiHelper.drawFrame(g, n + n3, n2 + n4, n5, n6, array[1]);
                return;
            }
            case 2: {
                UiHelper.drawPanelCorner(g, n + n3, n2 + n4, n5);
                return;
            }
            case 3: {
                UiHelper.drawFrame(g, n + n3, n2 + n4, n5, n6, 1);
                return;
            }
            case 5: {
                this.dialog.paint(g);
                break;
            }
        }
    }

    public final boolean onTouch(final PointerState pointerEvent) {
        // The dialog sees the touch first, then armed slots in index order; the first one to
        // consume it ends the search.
        if (this.dialog.handleEvent(pointerEvent)) {
            return true;
        }
        for (int i = 0; i < this.slots.length; ++i) {
            final ImageButton button3 = this.slots[i];
            if (button3 != null && button3.getActionCode() != -1 && button3.handleTap(pointerEvent)) {
                return true;
            }
        }
        return false;
    }

    public final void updateSlot(final String label, byte b, final ActionListener listener) {
        // action codes 3 and 4 map to slots 0 and 3
        final byte b2 = b;
        if (b2 == 3) {
            b = 0;
        }
        else if (b2 == 4) {
            b = 3;
        }
        // Codes other than 3 and 4 index the slots directly, so codes 0 to 4 are usable: code 1
        // arms slot 1, and code 4 arms slot 3. A slot that was never created is skipped.
        if (this.slots[b] != null) {
            this.slots[b].setActionCode(b2);
            this.slots[b].setLabel(label);
            this.slots[b].setListener(listener);
        }
    }
}
