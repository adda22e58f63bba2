/*
 * Draws a name bubble beside each visible map tile and records where each bubble landed on screen,
 * so a later pointer position can be matched back to a tile. paintTiles turns each tile's cell
 * into pixels, picks a bubble position, draws a stretched frame and shadowed text, and stores the
 * on-screen rectangle in bubbleX/bubbleY/bubbleWidth. hitTest reads those rectangles and sets
 * shown, which makes the next paints outline that bubble. The per-tile arrays are reallocated
 * together in setTiles, so any change to the tile count must go through it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BubbleHints extends TileMap {
    /**
     * Single shared instance; building it registers it with SpriteManager as the navigator.
     */
    private static BubbleHints instance;

    private int[] bubbleX;
    private int[] bubbleY;
    private int[] bubbleWidth;
    /**
     * Set by hitTest and cleared by paintTiles once the highlight period ends.
     */
    private boolean[] shown;
    /**
     * Frame counter for the highlight, shared by every bubble rather than kept per tile.
     */
    private int tick = 1;
    /**
     * Hit height, 4 px taller than the 26 px frame; bubbleY is also raised by 2 to centre the
     * extra margin.
     */
    private int bubbleHeight = 30;

    private BubbleHints() {
        SpriteManager.getInstance().setNavigator(this);
    }

    public static BubbleHints getInstance() {
        if (instance == null) {
            instance = new BubbleHints();
        }
        return instance;
    }

    public void setTiles(ShortPoint[][] tiles) {
        super.setTiles(tiles);
        // All four arrays are indexed like tiles, so they are replaced whenever the tiles change.
        bubbleX = new int[tiles.length];
        bubbleY = new int[tiles.length];
        bubbleWidth = new int[tiles.length];
        shown = new boolean[tiles.length];
    }

    public final void clear() {
        // Empty arrays make paintTiles and hitTest loop zero times.
        setTiles(new ShortPoint[0][]);
        tileCoords = new short[0][];
        names = new String[0];
    }

    public void paintTiles(Graphics g, int screenW, int screenH) {
        for (int i = 0; i < tiles.length; i++) {
            if (tileCoords[i] == null) {
                continue;
            }
            String name = names[i];
            // Entries 4 and 5 hold the tile cell; shifting by 4 gives world pixels in 16 px cells.
            int tileX = tileCoords[i][4] << 4;
            int tileY = tileCoords[i][5] << 4;
            int textWidth = TextUtil.font.stringWidth(name);
            if (!TextUtil.inView(tileX, tileY, 16, 16, Camera.getOffsetX(), Camera.getOffsetY(), GameConfig.screenWidth, GameConfig.screenHeight)) {
                // A zero-width rectangle can never satisfy the strict bounds in hitTest, so
                // off-screen tiles cannot be tapped.
                bubbleX[i] = 0;
                bubbleY[i] = 0;
                bubbleWidth[i] = 0;
            } else {
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                // Centres the text in the 26 px frame; a 16 px font gives 5.
                int textY = (26 - g.getFont().getHeight()) >> 1;
                int bubbleLeft;
                int bubbleTop;
                // place the bubble on the side of the tile that faces the screen centre
                if (tileX <= (screenW >> 1)) {
                    if (tileY <= (screenH >> 1)) {
                        bubbleLeft = tileX + 30;
                        bubbleTop = tileY + 30;
                    } else {
                        bubbleLeft = tileX + 30;
                        bubbleTop = tileY - 40 - 30;
                    }
                } else if (tileY <= (screenH >> 1)) {
                    // On the right half, the bubble's right edge ends 30 px left of the tile, so
                    // its width (textWidth + 60) is subtracted.
                    bubbleLeft = tileX - (textWidth + 60) - 30;
                    bubbleTop = tileY + 30;
                } else {
                    bubbleLeft = tileX - (textWidth + 60) - 30;
                    bubbleTop = tileY - 40 - 30;
                }
                int drawX = bubbleLeft - Camera.getOffsetX();
                int drawY = bubbleTop - Camera.getOffsetY();
                // Wide text stretches the frame: a 54 px left cap, a middle filled with 50 px
                // slices taken from x 30 of the image, then a 54 px right cap. For textWidth 100,
                // clipX is 148: there are no full slices, one 40 px slice at +54, and the right
                // cap at +94.
                if (textWidth >= 60) {
                    int clipX = 108;
                    int extra = textWidth - 60;
                    clipX += extra;
                    int count = (clipX - 108) / 50;
                    for (int j = 0; j < count; j++) {
                        TextUtil.drawRegion(g, ImageBank.getMbordImage(), 30, 0, 50, 26, 0, drawX + 54 + j * 50, drawY, 20);
                    }
                    int width = (clipX - 108) % 50;
                    if (width > 0) {
                        TextUtil.drawRegion(g, ImageBank.getMbordImage(), 30, 0, width, 26, 0, drawX + 54 + count * 50, drawY, 20);
                    }
                    TextUtil.drawRegion(g, ImageBank.getMbordImage(), 0, 0, 54, 26, 0, drawX, drawY, 20);
                    TextUtil.drawRegion(g, ImageBank.getMbordImage(), 54, 0, 54, 26, 0, drawX + clipX - 54, drawY, 20);
                } else {
                    // Text narrower than 60 px fits the fixed 108 px frame.
                    TextUtil.drawRegion(g, ImageBank.getMbordImage(), 0, 0, 108, 26, 0, drawX, drawY, 20);
                }
                bubbleX[i] = bubbleLeft - Camera.getOffsetX();
                bubbleY[i] = bubbleTop - Camera.getOffsetY() - 2;
                if (textWidth < 60) {
                    bubbleWidth[i] = 108;
                } else {
                    bubbleWidth[i] = 108 + textWidth - 60;
                }
                if (shown[i]) {
                    g.setColor(16711680);
                    g.drawRect(bubbleX[i], bubbleY[i], bubbleWidth[i], bubbleHeight);
                    // the highlight stays for ten frames
                    if (tick % 10 == 0) {
                        tick = 1;
                    } else {
                        tick++;
                    }
                    if (tick == 1) {
                        shown[i] = false;
                    }
                }
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                UiHelper.drawShadowText(g, name, bubbleLeft - Camera.getOffsetX() + 30, bubbleTop - Camera.getOffsetY() + textY, 0xDE00, 0x0, 0x14);
            }
        }
    }

    public byte hitTest(int pointerX, int pointerY) {
        // Returns the first bubble containing the point, with strict bounds, and marks it
        // highlighted; -1 means no hit.
        for (byte i = 0; i < tiles.length; i++) {
            if (pointerX > bubbleX[i] && pointerX < bubbleX[i] + bubbleWidth[i]
                    && pointerY > bubbleY[i] && pointerY < bubbleY[i] + bubbleHeight) {
                shown[i] = true;
                return i;
            }
        }
        return (byte) -1;
    }
}
