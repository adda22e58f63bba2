/*
 * Tracks one pointer gesture from press, drag and release callbacks, with update run once per
 * frame to clear one-frame flags and count down the hold timer. A hold fires after holdDelay
 * updates (5) unless the pointer first moves moveLimit pixels (15) on either axis. The static
 * pressCount rises on each press and falls on the update after a release, across all instances.
 */
package unnamed;

public final class PointerState {
    private byte phase = -1;
    public boolean moved;
    public boolean pressed;
    public boolean tapped;
    public boolean dragEnded;
    public boolean holdFired;
    private byte holdCountdown;
    private byte holdDelayInit;
    private byte moveLimit;
    private byte moveLimitInit = 15;
    private byte holdDelay = 5;
    public short[] startPos = new short[2];
    public short[] currentPos = new short[2];
    public short[] holdPos = new short[2];
    private boolean locked;
    public static byte pressCount;

    public PointerState() {
        resetHold();
    }

    protected final void onRelease(int x, int y) {
        holdPos[0] = (short) x;
        holdPos[1] = (short) y;
        moved = false;
        resetHold();
        tapped = true;
    }

    /**
     * A release stays visible as tapped for one update, after which phase, lock and pressCount are
     * reset. holdFired likewise lasts one update before resetHold clears it.
     */
    protected final void update() {
        if (tapped) {
            phase = -1;
            pressCount = (byte) (pressCount - 1);
            locked = false;
        }
        tapped = false;
        pressed = false;
        dragEnded = false;
        if (holdFired) {
            resetHold();
        } else if (holdCountdown > 0) {
            holdCountdown = (byte) (holdCountdown - 1);
            if (holdCountdown <= 0) {
                holdFired = true;
            }
        }
    }

    private void resetHold() {
        holdFired = false;
        holdCountdown = 0;
        holdDelayInit = holdDelay;
        moveLimit = moveLimitInit;
    }

    protected final void onPress(int x, int y) {
        startPos[0] = (short) x;
        startPos[1] = (short) y;
        pressed = true;
        holdCountdown = holdDelayInit;
        pressCount = (byte) (pressCount + 1);
    }

    /**
     * Travel under 15 px on both axes is treated as no movement. A press at (100,100) dragged to
     * (110,108) changes nothing, while a drag to (116,100) sets moved and cancels the hold; after
     * that, every drag updates currentPos.
     */
    protected final void onDrag(int x, int y) {
        if (moved || Math.abs(x - this.startPos[0]) >= moveLimit || Math.abs(y - this.startPos[1]) >= moveLimit) {
            this.currentPos[0] = (short) x;
            this.currentPos[1] = (short) y;
            moved = true;
            resetHold();
        }
    }

    public final byte getPhase() {
        return phase;
    }

    public final void setPhase(byte phase) {
        this.phase = phase;
    }

    public final boolean isLocked() {
        return locked;
    }

    public final void lock(boolean value) {
        locked = true;
    }
}
