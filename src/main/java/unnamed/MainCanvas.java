/*
 * Full-screen canvas that sits between the platform and the scene controller. It stores the screen
 * size in GameConfig, turns raw key codes into the game's own key numbers before passing them on,
 * and tracks up to three pointer contacts in PointerState slots that it hands to the listener once
 * at construction. Pointer events only change those slot objects; updateTouches advances each
 * active slot.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas {

    private PointerState[] touches;
    public int currentKey;
    public int releasedKey;
    /**
     * Filled with -1 at construction.
     */
    public int[] pointerSlots = new int[3];
    public SceneController listener;

    public MainCanvas(SceneController canvas) {
        setFullScreenMode(true);
        listener = canvas;
        // Read after switching to full-screen mode, so the stored size includes the full display.
        GameConfig.screenWidth = (short) getWidth();
        GameConfig.screenHeight = (short) getHeight();
        for (byte i = 0; i < pointerSlots.length; i++) {
            pointerSlots[i] = -1;
        }
        touches = new PointerState[3];
        for (int i = 0; i < touches.length; i++) {
            touches[i] = new PointerState();
        }
        listener.handlePointers(touches);
    }

    protected final void sizeChanged(int w, int h) {
    }

    protected final void paint(Graphics g) {
        g.setFont(TextUtil.font);
        listener.paint(g);
    }

    protected final void keyPressed(int keyCode) {
        currentKey = mapKeyCode(keyCode);
        // switchView gets the key before handleInput.
        listener.switchView(currentKey);
        listener.handleInput(currentKey);
    }

    protected final void keyReleased(int keyCode) {
        int key = mapKeyCode(keyCode);
        // A release counts only for the key last pressed.
        if (key == currentKey) {
            releasedKey = key;
        }
    }
    /**
     * Direction codes -1..-4 become 0 (up), 2 (down), 1 (left) and 3 (right), and -5 becomes 5
     * (fire). The soft keys collapse to -21 and -22, -8 becomes 23 and -11 becomes 24. Digits
     * '1'..'9' become 6..14, '0' becomes 15, '*' 16 and '#' 17, each also reachable through one
     * letter code; for example '5' (53) gives 10. Any other code is returned unchanged.
     */
    private int mapKeyCode(int keyCode) {
        switch (keyCode) {
            default:
                this.getGameAction(keyCode);
                switch (keyCode) {
                    case -5:
                        keyCode = 5;
                        break;
                    case -4:
                        keyCode = 3;
                        break;
                    case -3:
                        keyCode = 1;
                        break;
                    case -2:
                        keyCode = 2;
                        break;
                    case -1:
                        keyCode = 0;
                        break;
                }
                break;
            case -21:
            case -6:
                keyCode = -21;
                break;
            case -22:
            case -7:
                keyCode = -22;
                break;
            case -11:
                keyCode = 24;
                break;
            case -8:
                keyCode = 23;
                break;
            case 35:
            case 106:
                keyCode = 17;
                break;
            case 42:
            case 117:
                keyCode = 16;
                break;
            case 48:
            case 109:
                keyCode = 15;
                break;
            case 49:
            case 114:
                keyCode = 6;
                break;
            case 50:
            case 116:
                keyCode = 7;
                break;
            case 51:
            case 121:
                keyCode = 8;
                break;
            case 52:
            case 102:
                keyCode = 9;
                break;
            case 53:
            case 103:
                keyCode = 10;
                break;
            case 54:
            case 104:
                keyCode = 11;
                break;
            case 55:
            case 118:
                keyCode = 12;
                break;
            case 56:
            case 98:
                keyCode = 13;
                break;
            case 57:
            case 110:
                keyCode = 14;
                break;
        }
        return keyCode;
    }

    public final void hideNotify() {
        // -1 tells the listener that no key is held when the canvas is hidden or shown.
        listener.switchView(-1);
        listener.handleInput(-1);
    }

    public final void showNotify() {
        listener.switchView(-1);
        listener.handleInput(-1);
    }

    protected final void pointerPressed(int x, int y) {
        int i = 0;
        int x2 = x;
        int y2 = y;
        while (true) {
            if (i < 3) {
                // A press takes the first slot whose phase is -1 (free); with all three in use,
                // the press is dropped.
                if (touches[i].getPhase() == -1) {
                    touches[i].onPress(x2, y2);
                    touches[i].setPhase((byte) 0);
                    break;
                }
                i++;
            } else {
                break;
            }
        }
    }

    protected final void pointerReleased(int x, int y) {
        for (int i = 0; i < 3; i++) {
            // The release goes to every active slot, because the event does not say which contact
            // ended.
            if (touches[i].getPhase() != -1) {
                touches[i].onRelease(x, y);
            }
        }
    }

    protected final void pointerDragged(int x, int y) {
        // Drags always go to slot 0.
        touches[0].onDrag(x, y);
    }

    public final void updateTouches() {
        for (int i = 0; i < 3; i++) {
            if (touches[i].getPhase() != -1) {
                touches[i].update();
            }
        }
    }
}
