package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Hint panel module - displays two text hints.
 * Hint 0 is shown until its countdown runs out; hint 1 stays until cleared.
 *
 * @see HudOverlay (rendering utilities)
 * @see RichTextView (text label component)
 */
public final class TimedHintPanel extends MenuScreen {

    /** Two hint text strings (index 0 and 1). */
    private String[] texts = new String[2];

    /** Two label components for display. */
    private RichTextView[] textBoxes = new RichTextView[2];

    /** Hint 0 state: [0] and [1] are passed to the drawing call, [2] is a countdown decremented every tenth tick. */
    private int[] firstTimer;

    /** Hint 1 state: [0], [1] and [2] are passed to the drawing call. */
    private int[] secondTimer;

    /**
     * Handle hint packets.
     *
     * <p>23296 shows hint 0, 23297 clears it.
     * <p>23298 shows hint 1, 23299 clears it.
     */
    public final void onPacket(PacketReader msg) {
        switch (msg.getMsgType()) {
        case 23296:
            clearFirst();
            this.firstTimer = new int[3];
            // Read order must match the packet: byte, byte, string, short for 23296, and int,
            // byte, string, byte for 23298.
            this.firstTimer[0] = msg.readByte();
            this.firstTimer[1] = msg.readByte();
            this.texts[0] = msg.readString();
            this.firstTimer[2] = msg.readShort();
            if (this.texts[0] != null && !this.texts[0].equals("")) {
                this.textBoxes[0] = HudOverlay.createLabel(this.firstTimer[1], this.texts[0]);
            }
            break;
        case 23297:
            clearFirst();
            break;
        case 23298:
            clearSecond();
            this.secondTimer = new int[3];
            this.secondTimer[0] = msg.readInt();
            this.secondTimer[1] = msg.readByte();
            this.texts[1] = msg.readString();
            this.secondTimer[2] = msg.readByte();
            if (this.texts[1] != null && !this.texts[1].equals("")) {
                // Hint 1 always uses label style 5, while hint 0 uses firstTimer[1].
                this.textBoxes[1] = HudOverlay.createLabel(5, this.texts[1]);
            }
            break;
        case 23299:
            clearSecond();
            break;
        }
    }

    public final void paint(Graphics g) {
        // While the activity guide instance exists, nothing is drawn and the hint 0 countdown
        // pauses.
        if (ActivityGuideScreen.getInstance() != null) {
            return;
        }
        if (this.texts[0] != null) {
            // A countdown of 0 or below clears hint 0 without drawing it.
            if (this.firstTimer[2] > 0) {
                // Counts down only when ticks % 10 == 1, so once per ten ticks; a value of 30
                // lasts about 300 ticks.
                this.firstTimer[2] = (TextUtil.ticks % 10 == 1 ? (--this.firstTimer[2]) : this.firstTimer[2]);
                HudOverlay.drawCursorFor(g, (byte) firstTimer[0], (byte) firstTimer[1], textBoxes[0]);
            } else {
                clearFirst();
            }
        }
        if (this.texts[1] != null) {
            // secondTimer[1] is passed one lower than the value received.
            HudOverlay.drawForSprite(g, this.secondTimer[0], (byte) (this.secondTimer[1] - 1), this.textBoxes[1], (byte) this.secondTimer[2]);
        }
    }

    /**
     * Clear hint 0.
     */
    private void clearFirst() {
        this.firstTimer = null;
        this.texts[0] = null;
    }

    /**
     * Clear hint 1.
     */
    private void clearSecond() {
        // Clearing hint 1 also clears the HudOverlay selection; clearing hint 0 does not.
        HudOverlay.clearSelection();
        this.secondTimer = null;
        this.texts[1] = null;
    }

    public final void reload() {
    }

    public final void onKey(int state) {
    }

    public final void onPause() {
    }
}
