/*
 * Shows a grid of emotion buttons in a layout drawn by a MapRenderer and sends text, or null, to
 * the owning ChatScreen. The constructor runs one render pass with a null Graphics, in which the
 * ItemRenderer callbacks record cell rectangles and build the return button instead of drawing;
 * the grid is built from those cells. paint then renders the layout for real followed by the grid
 * page, and onPointer offers touches to the close button, the return button and the grid in that
 * order.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuPanel extends MenuScreen implements ItemRenderer, ActionListener {
    private ChatScreen owner;
    private MapRenderer animation;
    private StatValues frame;
    private ImageButton returnButton;
    private CellGrid map;
    /**
     * Filled during the null-Graphics pass; layout element 2 with sub-ids 1 to 14 lands row-major,
     * so cells[3][1] is the last one that can be set.
     */
    private RectHitArea[][] cells = new RectHitArea[4][4];
    private CloseButton dialog;

    public MenuPanel(ChatScreen owner) {
        this.owner = owner;
        animation = new MapRenderer("mf", "213.mf");
        frame = new StatValues();
        animation.render(null, this, frame);
        EmotionButton[][] emotions = new EmotionButton[4][4];
        // Buttons are made row by row up to the first unrecorded cell of each row; button index
        // row*4+col equals the layout sub-id minus 1, e.g. cells[1][1] gets button 5 from sub-id
        // 6.
        for (int row = 0; row < cells.length; ++row) {
            for (int col = 0; col < cells[row].length; ++col) {
                if (cells[row][col] == null) {
                    break;
                }
                emotions[row][col] = new EmotionButton((row << 2) + col, this);
            }
        }
        map = new CellGrid(emotions, cells);
        map.refresh();
    }

    @Override
    public void paint(Graphics graphics) {
        animation.render(graphics, this, frame);
        if (map != null) {
            map.paintPage(graphics, null);
        }
    }

    public void reload() {
    }

    @Override
    public void onKey(int keyCode) {
        // Key code -22 sends null to the owner, the same as a button action.
        if (keyCode == -22 && owner != null) {
            owner.appendText(null);
        }
    }

    public void onPacket(PacketReader packet) {
    }

    public void onPause() {
    }

    public void drawItem(Graphics graphics, short x, short y, short dx, short dy, int[] states) {
        // A null Graphics marks the layout pass: element 2 sub-id 1 becomes the return button at
        // its layout position, and nothing is drawn.
        if (graphics == null) {
            if (states[0] == 2 && states[1] == 1) {
                returnButton = new ImageButton("\u8fd4\u56de", x + dx, y + dy, (byte) 0);
                returnButton.setListener(this);
            }
            return;
        }
        // Element 1 draws an image centered horizontally on its anchor, with its top at the
        // anchor's y.
        if (states[0] == 1) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.drawImage(ImageBank.getXianImage(), x + dx, y + dy, Graphics.TOP | Graphics.HCENTER);
        } else if (states[0] == 2 && states[1] == 1 && returnButton != null) {
            returnButton.paint(graphics);
        }
    }

    public void drawTextBlock(Graphics graphics, String[] texts, short x, short y, short dx, short dy, short w, short h, int marginLeft, int marginTop, int gapX, int gapY, int[] states) {
        if (graphics == null) {
            return;
        }
        UiHelper.drawTextWithAlign(graphics, texts[0], x + dx, y + dy,
                Graphics.LEFT, 0);
    }

    public void drawItemExt(Graphics graphics, short x, short y, short dx, short dy, short w, short h, int[] states) {
        if (graphics == null) {
            // Sub-id n maps to row (n-1)/4 and column (n-1)%4: sub-id 6 gives cells[1][1].
            if (states[0] == 2 && states[1] > 0 && states[1] < 15) {
                int row = (states[1] - 1) / 4;
                int col = (states[1] - 1) % 4;
                cells[row][col] = new RectHitArea(x + dx, y + dy, w, h);
            }
            return;
        }
        // Elements 1 and 4 draw frames in two styles, 3 a horizontal track, and 30 a close button
        // built on its first paint and kept at that position.
        if (states[0] == 1) {
            UiHelper.drawFrame(graphics, x + dx, y + dy, w, h, 2);
        } else if (states[0] == 3) {
            UiHelper.drawHorizontalTrack(graphics, x + dx, y + dy, w);
        } else if (states[0] == 4) {
            UiHelper.drawFrame(graphics, x + dx, y + dy, w, h, 1);
        } else if (states[0] == 30) {
            if (dialog == null) {
                dialog = new CloseButton(x + dx, y + dy, (byte) 30);
                dialog.setListener(this);
            }
            dialog.paint(graphics);
        }
    }

    @Override
    public void onPointer(PointerState touch) {
        if (dialog != null && dialog.handleTouch(touch)) {
            return;
        }
        if (returnButton != null && returnButton.handleTouch(touch)) {
            return;
        }
        if (map != null && map.handleEvent(touch, null, map)) {
            return;
        }
    }

    public void onMessage(String text) {
        if (owner != null) {
            owner.appendText(text);
        }
    }

    /**
     * Both the return button and the close button report here; either sends null to the owner
     * whatever the action code.
     */
    public void onAction(byte action) {
        if (owner != null) {
            owner.appendText(null);
        }
    }
}
