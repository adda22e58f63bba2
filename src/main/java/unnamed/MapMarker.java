/*
 * Map actor that draws its owner's transport sprite at a tile-based position shifted by the
 * camera. It draws nothing without an owner and has no per-tick behaviour.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MapMarker extends Actor {
    private Animation owner;

    public MapMarker(Animation owner, ObjectId context, int x, int y) {
        super(context);
        this.owner = owner;
        // Converts a tile to the pixel centre of a 16-px tile, so tile (3, 2) becomes (56, 40).
        this.posX = (short) ((x * 16) + 8);
        this.posY = (short) ((y * 16) + 8);
        this.width = 16;
        this.height = 32;
        this.pendingState = -1;
    }

    @Override
    public final void paint(Graphics g) {
        if (this.owner != null) {
            this.owner.drawSprite(g, ImageBank.getTransportImage(), AnimCache.getTransportSprite(), this.posX - Camera.getOffsetX(), this.posY - Camera.getOffsetY());
        }
    }

    @Override
    public final void tick() {
    }
}
