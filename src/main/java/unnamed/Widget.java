/*
 * Base for rectangular touch widgets. handleTouch and handleTap share one gesture pattern: a press
 * inside the widget arms it, moves update whether the pointer is still over it, and the final tap
 * disarms it. The tap calls the listener's onAction with actionCode only if the pointer ended
 * inside. Subclasses paint themselves and may narrow hitTest.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * UI活动的基类
 */
public abstract class Widget implements TouchHandler {
    protected short posX;//x坐标
    protected short posY;//y坐标
    protected short width;//宽度
    protected short height;//高度
    /**
     * True while the current gesture's pointer is over the widget.
     */
    protected boolean selected;
    /**
     * Set by a press inside and cleared by the tap; while set, the widget consumes every event.
     */
    private boolean active;
    private ActionListener listener;
    /**
     * Gesture bits: 2 means pressed inside, 16 held, 32 moved and 64 tapped. They are reset to 0
     * when the tap ends the gesture.
     */
    private byte touchState;
    protected byte actionCode;

    public final void setActionCode(byte id) {
        this.actionCode = id;
    }

    public final byte getActionCode() {
        return this.actionCode;
    }

    public final void setPosition(int x, int y) {
        this.posX = (short) x;
        this.posY = (short) y;
    }

    public final void setWidth(short width) {
        this.width = width;
    }

    public final void setHeight(short height) {
        this.height = height;
    }

    public final short getPosX() {
        return this.posX;
    }

    public final short getPosY() {
        return this.posY;
    }

    public final short getWidth() {
        return this.width;
    }

    public final short getHeight() {
        return this.height;
    }

    public final void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public abstract void paint(Graphics g);

    /**
     * Both edges count as inside: posX 5 with width 10 accepts x from 5 to 15, 11 pixels.
     * Overrides may return any non-negative value for a hit, since isInside only checks for -1.
     */
    public int hitTest(int x, int y) {
        if (x >= this.posX && x <= this.posX + this.width && y >= this.posY && y <= this.posY + this.height) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Returns true while the widget owns the gesture, so callers stop passing the event on.
     */
    public final boolean handleTouch(PointerState event) {
        if (event.pressed) {
            this.touchState = 0;
            this.selected = false;
            if (this.isInside(event.startPos[0], event.startPos[1])) {
                this.touchState = 2;
                this.active = true;
                this.selected = true;
            }
        }

        if (!this.active) {
            return false;
        } else {
            if (event.holdFired) {
                this.touchState |= 16;
            }

            if (event.moved) {
                this.touchState |= 32;
                if (this.isInside(event.currentPos[0], event.currentPos[1])) {
                    this.selected = true;
                } else {
                    this.selected = false;
                }
            }

            if (event.tapped) {
                this.touchState |= 64;
                this.active = false;
                // Releasing outside the bounds ends the gesture without firing the action.
                if (this.selected) {
                    this.selected = false;
                    if (this.listener != null) {
                        this.listener.onAction(this.actionCode);
                    }
                }

                this.touchState = 0;
            }

            return true;
        }
    }

    private boolean isInside(int x, int y) {
        return this.hitTest(x, y) == -1 ? false : true;
    }

    /**
     * Same gesture handling as handleTouch, without the touchState bits or the hold flag.
     */
    public final boolean handleTap(PointerState event) {
        if (event.pressed) {
            this.selected = false;
            if (this.isInside(event.startPos[0], event.startPos[1])) {
                this.selected = true;
                this.active = true;
            }
        }

        if (!this.active) {
            return false;
        } else {
            if (event.moved) {
                if (this.isInside(event.currentPos[0], event.currentPos[1])) {
                    this.selected = true;
                } else {
                    this.selected = false;
                }
            }

            if (event.tapped) {
                this.active = false;
                if (this.selected) {
                    this.selected = false;
                    if (this.listener != null) {
                        this.listener.onAction(this.actionCode);
                    }
                }
            }

            return true;
        }
    }
}
