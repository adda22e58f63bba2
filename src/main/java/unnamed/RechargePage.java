/*
 * Shows a text box and a close button laid out by a MapRenderer. The constructor renders once with
 * null graphics, so drawItemExt only collects layout: region kind 3 gives the panel rectangle and
 * kind 30 creates the close button. The text box is then built from that panel. Later paint passes
 * get real graphics and draw the frame, text, button and track. Touch goes to the button first and
 * to the text box otherwise; the button's action 30 finishes the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Recharge screen - shows a text box and a close button.
 */
public final class RechargePage extends MenuScreen implements ItemRenderer, ActionListener {
    private MapRenderer renderer = new MapRenderer("image/recharge", "133.mf");

    private StatValues viewport = new StatValues();

    /** Description box. */
    private RichTextView textBox;

    private Rect panel;

    /** Close button. */
    private CloseButton effect;

    public RechargePage(String text) {
        this.viewport.mode = 1;
        // This layout pass must come before the text box is built, since panel is only set inside
        // it.
        this.renderer.render(null, this, viewport);
        textBox = new RichTextView(null, panel.getX(), panel.getY(), panel.getW(), panel.getH(), false, false);
        textBox.addText(text);
    }

    public final void paint(Graphics g) {
        this.renderer.render(g, this, viewport);
    }

    public final void drawItem(Graphics g, short ox, short oy, short dx, short dy, int[] info) {
    }

    public final void drawTextBlock(Graphics g, String[] lines, short ox, short oy, short width, short rightX, short maxW, short charHeight, int p7, int align, int x, int y, int[] fl) {
    }

    public final void drawItemExt(Graphics gs, short ox, short oy, short dx, short dy, short w, short h, int[] info) {
        if (gs == null) {
            if (info[0] == 3) {
                if (panel == null) {
                    // The panel is moved up 10 and made 80 taller than its region; e.g. y 50 and h
                    // 100 give y 40 and h 180.
                    panel = new Rect((short) (ox + dx), (short) (oy + dy - 10), w, h + 80);
                }
            } else if (info[0] == 30) {
                if (effect == null) {
                    // Id 30 matches the value onAction checks to close the screen.
                    effect = new CloseButton(ox + dx, oy + dy, (byte) 30);
                    effect.setListener(this);
                }
            }
        } else if (info[0] == 1) {
            UiHelper.drawFrame(gs, ox + dx, oy + dy, w, h, 0);
        } else if (info[0] == 3) {
            if (textBox != null) {
                textBox.paint(gs);
            }
        } else if (info[0] == 30) {
            effect.paint(gs);
        } else if (info[0] == 7) {
            UiHelper.drawHorizontalTrack(gs, ox + dx, oy + dy, w);
        }
    }

    public final void onKey(int key) {
    }

    public final void onPacket(PacketReader msg) {
    }

    public final void onPointer(PointerState input) {
        // The text box gets the input only when there is no button or the button did not handle
        // it.
        if (effect == null || !effect.handleTouch(input)) {
            if (textBox != null) {
                textBox.handleEvent(input);
            }
        }
    }

    public final void onAction(byte action) {
        if (action == 30) {
            finished = true;
        }
    }

    public final void reload() {
    }

    public final void onPause() {
    }
}
