/*
 * Circular pop-up menu drawn around a centre point: setItems fixes the labels, centre and sizes,
 * paint draws a four-quadrant background with icons spaced evenly on a circle and records each
 * icon's centre, and handleTouch hit-tests pointer events against those recorded centres. A
 * gesture runs from a press to a tap, building a bit set in stateFlags that goes with
 * lastStateFlag to the SelectListener on the tap and is then cleared. paint must run before
 * touches can hit anything, since itemPositions is filled only there.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RadialMenu extends Position implements TouchHandler {
    private final short centerX = (short)(GameConfig.screenWidth / 2);
    private final short centerY = (short)(GameConfig.screenHeight / 2);
    private short menuX = this.centerX;
    private short menuY = this.centerY;
    /**
     * Minimum slot count; setItems raises it to the label count but never lowers it, so fewer than
     * four labels leave empty slots.
     */
    private byte itemCount = 4;
    private short iconSize = 110;
    private byte radiusPercent = 75;
    private int animSize;
    /**
     * Icon centres in pairs, x at 2i and y at 2i+1, written by paint and read by hitTest.
     */
    private short[] itemPositions;
    private byte hitWidth;
    private byte hitHeight;
    private String[] labels;
    private int selectedIndex;
    private boolean hasSelection;
    private boolean active;
    private byte stateFlags;
    private byte lastStateFlag;
    private SelectListener listener;
    private Image iconImage;

    public final void setItems(final String[] labels, final int centerX, final int centerY) {
        this.labels = labels;
        if (labels.length > this.itemCount) {
            this.itemCount = (byte) labels.length;
        }
        if (this.iconImage == null) {
            this.iconImage = ImageBank.getCircularMenuBgImage();
        }
        this.iconSize = (short) this.iconImage.getWidth();
        this.itemPositions = new short[this.itemCount << 1];
        this.hitWidth = (byte) ImageBank.getMenuIconImage(1).getWidth();
        this.hitHeight = (byte) ImageBank.getMenuIconImage(1).getHeight();
        if (centerX != -1) {
            this.menuX = (short) centerX;
            // Keeps the whole circle, radius iconSize, at least 20 pixels inside the screen; with
            // a 240-pixel width and iconSize 110, centerX 100 moves to 130 and centerX 200 moves
            // to 110.
            if (this.menuX - this.iconSize < 20) {
                this.menuX = (short) (this.iconSize + 20);
            } else if (this.menuX + this.iconSize >= GameConfig.screenWidth - 20) {
                this.menuX = (short) (GameConfig.screenWidth - this.iconSize - 20);
            }
        }
        // A value of -1 leaves that axis at its current value, the screen centre by default.
        if (centerY == -1) {
			return;
		}
        this.menuY = (short) centerY;
        if (this.menuY - this.iconSize < 20) {
            this.menuY = (short) (this.iconSize + 20);
        } else if (this.menuY + this.iconSize >= GameConfig.screenHeight - 20) {
            this.menuY = (short) (GameConfig.screenHeight - this.iconSize - 20);
        }
    }

    public final void paint(final Graphics graphics) {
        this.animSize = this.iconSize;
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // The quarter image is drawn four times, mirrored or rotated by the Sprite transform
        // values, each anchored at the centre so the pieces meet there.
        graphics.drawImage(this.iconImage, this.menuX, this.menuY, Graphics.BOTTOM | Graphics.RIGHT);
        graphics.drawRegion(this.iconImage, 0, 0, this.iconImage.getWidth(), this.iconImage.getHeight(), 2, this.menuX, this.menuY, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawRegion(this.iconImage, 0, 0, this.iconImage.getWidth(), this.iconImage.getHeight(), 3, this.menuX, this.menuY, Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(this.iconImage, 0, 0, this.iconImage.getWidth(), this.iconImage.getHeight(), 1, this.menuX, this.menuY, Graphics.TOP | Graphics.RIGHT);
        graphics.setColor(0xFFFFFF);
        final Font f = graphics.getFont();
        final int textHeight = f.getHeight();
        for (int i = 0; i < this.labels.length; ++i) {
            // Angles start at 180 degrees, left of centre, and turn clockwise on screen because y
            // grows downward; with four slots the items go left, up, right, down.
            final int degrees = 180 + i * 360 / this.itemCount;
            // With iconSize 110 this is 110 * 75 / 100 = 82 pixels.
            final int radius = this.animSize * this.radiusPercent / 100;
            final short iconX = (short) (radius * Math.cos(degrees * 3.141592653589793 / 180.0) + this.menuX);
            final short iconY = (short) (radius * Math.sin(degrees * 3.141592653589793 / 180.0) + this.menuY);
            this.itemPositions[i << 1] = iconX;
            this.itemPositions[(i << 1) + 1] = iconY;
            graphics.drawImage(ImageBank.getMenuIconImage((this.hasSelection && i == this.selectedIndex) ? 2 : 1), iconX, iconY, Graphics.VCENTER | Graphics.HCENTER);
            if (this.animSize == this.iconSize) {
                // Labels over two characters are split: the first two sit above the icon centre
                // and the rest start at it.
                if (this.labels[i].length() <= 2) {
                    UiHelper.drawShadowText(graphics, this.labels[i], iconX, iconY - textHeight / 2, -1, 0xFF000000, Graphics.TOP | Graphics.HCENTER);
                } else {
                    UiHelper.drawShadowText(graphics, this.labels[i].substring(0, 2), iconX, iconY - textHeight, -1, 0xFF000000, Graphics.TOP | Graphics.HCENTER);
                    UiHelper.drawShadowText(graphics, this.labels[i].substring(2, this.labels[i].length()), iconX, iconY, -1, 0xFF000000, Graphics.TOP | Graphics.HCENTER);
                }
            }
        }
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final void reset() {
        this.animSize = 0;
    }

    public final boolean handleTouch(final PointerState touchState) {
        // A press starts a new gesture and clears flags left from any earlier one.
        if (touchState.pressed) {
            this.stateFlags = 0;
            this.active = true;
            final int index;
            if ((index = this.hitTest(touchState.startPos[0], touchState.startPos[1])) != -1) {
                this.stateFlags |= 0x2;
                this.selectedIndex = index;
                this.hasSelection = true;
            } else {
                this.stateFlags |= 0x1;
                this.hasSelection = false;
            }
            // After a hit selectedIndex already equals index, so a hit adds 0x4; a miss adds 0x8,
            // as selectedIndex is never -1. Pressing item 2 gives 0x06, and missing after item 1
            // was chosen gives 0x09.
            if (index != this.selectedIndex) {
                this.stateFlags |= 0x8;
            } else {
                this.stateFlags |= 0x4;
            }
        }
        // Without a press seen first, returns false to report the event as not consumed.
        if (!this.active) {
            return false;
        }
        if (touchState.holdFired) {
            this.stateFlags |= 0x10;
        }
        if (touchState.moved) {
            this.stateFlags |= 0x20;
            final int index;
            if ((index = this.hitTest(touchState.currentPos[0], touchState.currentPos[1])) != -1) {
                this.stateFlags &= ~0x1;
                this.stateFlags |= 0x2;
                this.selectedIndex = index;
                this.hasSelection = true;
            } else {
                this.stateFlags &= ~0x2;
                this.stateFlags |= 0x1;
                this.hasSelection = false;
            }
        }
        if (touchState.tapped) {
            this.stateFlags |= 0x40;
            final int index;
            // The final hit test uses holdPos, not currentPos, and unlike a move it leaves
            // hasSelection as it is until the reset below.
            if ((index = this.hitTest(touchState.holdPos[0], touchState.holdPos[1])) != -1) {
                this.stateFlags &= ~0x1;
                this.stateFlags |= 0x2;
                this.selectedIndex = index;
            } else {
                this.stateFlags &= ~0x2;
                this.stateFlags |= 0x1;
            }
            if (this.listener != null) {
                this.listener.onAction(touchState, this.lastStateFlag, this.stateFlags);
            }
            // Cleared after notifying, so the next gesture starts fresh and the highlight is
            // dropped.
            this.stateFlags = 0;
            this.hasSelection = false;
            this.active = false;
        }
        return true;
    }

    /**
     * Returns the first item whose icon box, hitWidth by hitHeight centred on its recorded point,
     * strictly contains the point, or -1.
     */
    private int hitTest(final int pointX, final int pointY) {
        for (int i = 0; i < this.labels.length; ++i) {
            final int iconX = this.itemPositions[i << 1] - this.hitWidth / 2;
            final int iconY = this.itemPositions[(i << 1) + 1] - this.hitHeight / 2;
            if (pointX > iconX && pointX < iconX + this.hitWidth && pointY > iconY && pointY < iconY + this.hitHeight) {
                return i;
            }
        }
        return -1;
    }

    public final void setLastStateFlag(final byte lastState) {
        this.lastStateFlag = lastState;
    }

    public final void setListener(final SelectListener listener) {
        this.listener = listener;
    }
}
