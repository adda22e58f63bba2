/*
 * Provides six channel rows for a paged list. Each row shows a label and an on/off status tied to
 * one bit of the chat mask kept in GameContext. createTabs seeds each row's state from that mask.
 * A press on a ready row computes the toggled bit into pendingState and pendingBits and sends the
 * new mask through Navigator. applyChange later copies the pending values into state and
 * GameContext.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChatChannelTab extends PageCell {
    private static ChoiceList store = new ChoiceList();
    private String label;
    private byte index;
    private byte state;
    private byte pendingState;
    private int pendingBits;

    private boolean visible = false;
    private boolean active2 = false;

    public static ChatChannelTab[] createTabs() {
        int mask = GameContext.getInstance().getChatMask();
        ChatChannelTab[] arr = new ChatChannelTab[6];
        for (int i = 0; i < arr.length; ++i) {
            arr[i] = new ChatChannelTab();
            arr[i].index = (byte)i;
            // each channel owns one bit, counted from the highest bit down
            int val = mask >> 31 - arr[i].index & 0x1;
            arr[i].state = (byte)val;
        }
        arr[0].label = "\u5168\u670d";
        arr[1].label = "\u5730\u56fe";
        arr[2].label = "\u519b\u56e2";
        arr[3].label = "\u961f\u4f0d";
        arr[4].label = "\u56fd\u5bb6";
        arr[5].label = "\u79c1\u804a";
        return arr;
    }

    public final boolean handleKey(final int key) {
        return super.handleKey(key);
    }

    /**
     * Commits what the last handleEvent toggle prepared. If it is called before any toggle, it
     * writes state 0 and a mask of 0.
     */
    public final void applyChange() {
        this.state = this.pendingState;
        GameContext.getInstance().setChatMask(this.pendingBits);
    }

    public final void paintPage(final Graphics g, final Rect a) {
        final short x = a.getX();
        final short y = a.getY();
        final short w = a.getW();
        final short h = a.getH();
        g.setClip(x, y, w, h);
        if (this.active) {
            UiHelper.clipAndDrawTiles(g, x, y, w, h);
            g.setColor(GameConfig.colorPaletteC[0]);
        }
        else {
            g.setColor(GameConfig.colorPaletteC[1]);
        }
        g.drawString(this.label, x + 5, y, 20);
        if (this.state == 1) {
            g.setColor(9956608);
            // The status word is right-aligned by subtracting its width from the row's right edge,
            // since anchor 20 is top-left.
            g.drawString("\u5f00\u542f", x + w - g.getFont().stringWidth("\u5f00\u542f"), y, 20);
        }
        else {
            g.setColor(8750469);
            g.drawString("\u5c4f\u853d", x + w - g.getFont().stringWidth("\u5c4f\u853d"), y, 20);
        }
    }

    public final boolean handleEvent(final PointerState e, final RectHitArea area, final PageScreen state) {
        if (e.pressed) {
            if (!area.contains(e.startPos[0], e.startPos[1])) {
                return false;
            }
            if (this.isReady()) {
                // toggle this channel's bit and send the new mask
                this.pendingState = (byte)(((GameContext.getInstance().getChatMask() & 1 << 31 - this.index) != 0x0) ? 0 : 1);
                // For index 2 (bit 29) and mask 0x20000000 the bit is set, so pendingState is 0
                // and pendingBits clears the bit, giving 0.
                this.pendingBits = ((GameContext.getInstance().getChatMask() & ~(1 << 31 - this.index)) | this.pendingState << 31 - this.index);
                Navigator.sendChatMask(this.pendingBits);
            }
            else {
                this.notifyListener();
            }
            return true;
        }
        else {
            if (e.moved && area.contains(e.currentPos[0], e.currentPos[1])) {
                this.notifyListener();
                return true;
            }
            return false;
        }
    }
}
