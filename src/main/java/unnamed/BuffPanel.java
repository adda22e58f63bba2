/*
 * Shows a stack of buff notices that arrive by packet, drawing an icon for the newest one in a 50
 * by 50 panel, plus a cluster of level icons and a blinking indicator. onPacket maps message types
 * to buff kinds through addBuff; currentBuff is always the last element of activeBuffs. hideTimer
 * counts down in both tick and paint and, when it runs out, drops the newest buff, which restarts
 * the countdown for the one below it. consumeEvent takes touches that start inside the panel and,
 * on a tap, switches the map scene according to the buff kind shown.
 */
package unnamed;

import java.util.Vector;

import com.evrabex.king.Control.ActionController;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BuffPanel extends StateBehavior
{
    /**
     * Levels indexed by the zero-based id from message 18947; paint reads only the first six.
     */
    private byte[] buffLevels;
    /**
     * While positive, paint blinks an extra icon; set from message 18948 or setFlashTimer.
     */
    private short flashTimer;
    /**
     * Buff kinds as Integer objects in insertion order; the last element is the one shown and the
     * first to be dropped.
     */
    private Vector activeBuffs;
    /**
     * Countdown reduced by TextUtil.frameDelta; when it reaches zero the newest buff is removed.
     */
    private int hideTimer;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private Image selectImage;
    private Image buffImage0;
    private Image buffImage1;
    private Image buffImage2;
    private Image buffImage3;
    private Image buffImage4;
    /**
     * Code received with buff kinds 0 and 4; reset to 0 when buff kind 2 is removed.
     */
    private int lastCode;
    /**
     * Two bytes received with message 18946, kept alongside buff kind 2.
     */
    private byte[] tradeState;
    private static int baseX;
    private static int iconX;
    /**
     * -1 when no press is tracked; 0 once a press inside the panel has been seen.
     */
    private int selIndex;
    private boolean hovered;

    public BuffPanel() {
        // The panel sits 92 pixels right of the bottom menu origin; the 50 by 50 size is the touch
        // area that isInsidePanel tests.
        panelX = BottomMenu.startX + 92;
        panelY = BottomMenu.startY;
        panelWidth = 50;
        panelHeight = 50;
        // Starts with 14 entries, but every 18947 message replaces it with a fresh 11-entry array.
        buffLevels = new byte[14];
        activeBuffs = new Vector(2, 2);
        tradeState = new byte[2];
        selectImage = ImageBank.getTouchPointImage(24);
        buffImage0 = ImageBank.getTouchPointImage(28);
        buffImage1 = ImageBank.getTouchPointImage(31);
        buffImage2 = ImageBank.getTouchPointImage(30);
        buffImage3 = ImageBank.getTouchPointImage(32);
        buffImage4 = ImageBank.getTouchPointImage(36);
        resetHover();
    }

    public final void reload() {

    }

    public final void tick() {
        // When the countdown runs out, the newest buff is removed; removeBuff sets the timer back
        // to 20000, so each remaining buff is shown for another full period before it is dropped.
        if (hideTimer > 0) {
            hideTimer -= TextUtil.frameDelta;
            if (hideTimer <= 0 && currentBuff() >= 0) {
                removeBuff((byte) currentBuff());
            }
        }
    }

    public final void paint(Graphics g) {
        byte buff;
        // Nothing is drawn in the panel when no buff is active; kind 3 has no image branch, so it
        // leaves the panel empty apart from the hover highlight.
        if ((buff = currentBuff()) >= 0) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            if (buff == 0) {
                g.drawImage(buffImage0, panelX, panelY, 0);
            } else if (buff == 1) {
                g.drawImage(buffImage1, panelX, panelY, 0);
            } else if (buff == 2) {
                g.drawImage(buffImage2, panelX, panelY, 0);
            } else if (buff == 3) {
                g.drawImage(buffImage3, panelX, panelY, 0);
            } else if (buff == 4) {
                g.drawImage(buffImage4, panelX, panelY, 0);
            }
            if (hovered) {
                g.drawImage(selectImage, panelX + 4, panelY + 4, 0);
            }
        }
        // The level icons are drawn only when at least one of the first six levels is nonzero;
        // each image is chosen by a fixed kind number and the level stored at a fixed index, and
        // anchor 20 is TOP|LEFT.
        if (buffLevels[0] != 0 || buffLevels[1] != 0 || buffLevels[2] != 0 || buffLevels[3] != 0 || buffLevels[4] != 0
                || buffLevels[5] != 0) {
            int x = iconX;
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.drawImage(ImageBank.getEquipDamageImage(0, buffLevels[2]), x + 7, 94, 20);
            g.drawImage(ImageBank.getEquipDamageImage(3, buffLevels[1]), x + 12, 88, 20);
            g.drawImage(ImageBank.getEquipDamageImage(2, buffLevels[4]), x + 7, 103, 20);
            g.drawImage(ImageBank.getEquipDamageImage(4, buffLevels[3]), x + 10, 103, 20);
            g.drawImage(ImageBank.getEquipDamageImage(1, buffLevels[5]), x + 7, 114, 20);
            g.drawImage(ImageBank.getEquipDamageImage(5, buffLevels[0]), x, 90, 20);
        }
        int flashX = GameConfig.screenWidth - 80;
        // The blink shows the icon only when the tick count modulo 20 is 11 through 19, so it is
        // visible for 9 ticks out of every 20.
        if (flashTimer > 0 && TextUtil.ticks % 20 > 10) {
            g.setClip(flashX, 88, 30, 30);
            g.drawImage(ImageBank.getTouchPointImage(29), flashX, 88, 0);
        }
        // This is the same countdown as in tick; when both tick and paint run in one frame, the
        // timer goes down by two frame deltas.
        if (hideTimer > 0) {
            hideTimer -= TextUtil.frameDelta;
            if (hideTimer <= 0 && currentBuff() >= 0) {
                removeBuff((byte) currentBuff());
            }
        }
    }

    public final void onKey(int keyCode) {

    }

    private void addBuff(byte buff) {
        // Removing first keeps each kind at most once and moves a repeated kind to the top, for
        // example [0, 2] followed by adding 0 gives [2, 0].
        removeBuff(buff);
        activeBuffs.addElement(new Integer(buff));
        hideTimer = 20000;
    }

    private byte currentBuff() {
        if (activeBuffs.size() > 0) {
            return ((Integer) activeBuffs.lastElement()).byteValue();
        }
        return -1;
    }

    private void removeBuff(byte buff) {
        // Walks backwards so removeElementAt does not shift elements that have not been checked
        // yet; every occurrence of the kind is removed.
        for (int i = activeBuffs.size() - 1; i >= 0; i--) {
            if (((Integer) activeBuffs.elementAt(i)).byteValue() == buff) {
                activeBuffs.removeElementAt(i);
                if (buff == 2) {
                    lastCode = 0;
                }
            }
        }
        // The countdown restarts even when nothing matched, so clearBuff on an absent kind still
        // delays hiding the current one.
        hideTimer = 20000;
    }

    public final void onPacket(PacketReader packet) {
        // Message types map to buff kinds: 18944 to 0 with a code, 18945 to 1, 18946 to 2 with two
        // trade bytes, 18951 to 4 with a code; 18947 carries levels and 18948 the blink timer.
        switch (packet.getMsgType()) {
            case 18944:
                lastCode = packet.readInt();
                addBuff((byte) 0);
                break;
            case 18945:
                addBuff((byte) 1);
                break;
            case 18946:
                tradeState[0] = packet.readByte();
                tradeState[1] = packet.readByte();
                addBuff((byte) 2);
                break;
            case 18947:
                byte count = packet.readByte();
                this.buffLevels = new byte[11];
                for (int i = 0; i < count; i++) {
                    // Level ids on the wire start at 1, so id 3 with level 2 sets buffLevels[2] to
                    // 2; ids that fall outside the 11 entries are read and discarded so the stream
                    // stays aligned.
                    byte index = (byte) (packet.readByte() - 1);
                    byte level = packet.readByte();
                    if (index >= 0 && index < this.buffLevels.length) {
                        this.buffLevels[index] = level;
                    }
                }
                break;
            case 18948:
                flashTimer = packet.readShort();
                break;
            case 18951:
                lastCode = packet.readInt();
                addBuff((byte) 4);
                break;
            default:
                break;
        }
    }

    private boolean isInsidePanel(int x, int y) {
        if (x > panelX && x < panelX + panelWidth && y > panelY && y < panelY + panelHeight) {
            return true;
        }
        return false;
    }

    /**
     * Consumes the event only while a buff is shown and the touch started inside the panel; a
     * press sets the hover highlight, and a tap whose hold position is still inside switches the
     * map scene for the shown kind (kinds 0 and 4 to 14, 1 to 21, 2 to 13, 3 to none).
     */
    public final boolean consumeEvent(PointerState event) {
        boolean handled;
        if (currentBuff() == -1) {
            handled = false;
        } else if (!isInsidePanel(event.startPos[0], event.startPos[1])) {
            handled = false;
        } else {
            if (event.pressed || selIndex == 0) {
                selIndex = 0;
                hovered = true;
            }
            if (event.tapped) {
                if (isInsidePanel(event.holdPos[0], event.holdPos[1])) {
                    switch (currentBuff()) {
                        case 0:
                            ActionController.getMapScene().changeTo(14);
                            break;
                        case 1:
                            ActionController.getMapScene().changeTo(21);
                            break;
                        case 2:
                            ActionController.getMapScene().changeTo(13);
                            break;
                        case 3:
                        default:
                            break;
                        case 4:
                            ActionController.getMapScene().changeTo(14);
                            break;
                    }
                }
                // Every tap clears the highlight, whether or not it ended inside the panel.
                resetHover();
            }
            handled = true;
        }
        if (handled) {
            return true;
        }
        return false;
    }

    private void resetHover() {
        selIndex = -1;
        hovered = false;
    }

    public final void onPause() {

    }

    public final void setFlashTimer(short timer) {
        flashTimer = timer;
    }

    public final void clearBuff(byte buff) {
        removeBuff(buff);
    }

    public final int getLastCode() {
        return lastCode;
    }

    public final byte[] getBuffLevels() {
        return buffLevels;
    }

    static {
        // Both positions derive from the screen width when the class loads: for a 240-pixel-wide
        // screen, baseX is 160 and iconX is 135.
        iconX = (baseX = GameConfig.screenWidth - 80) - 25;
    }
}
