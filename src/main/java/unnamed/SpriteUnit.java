/*
 * An Actor whose state is a short array given through setData and read through Camera. Drawing and
 * updating go through Camera.drawUnit and Camera.updateUnit, and the size comes from
 * Camera.frameInfo indexed by slots 8 and 3. setData must run before any other method.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteUnit
extends Actor {
    private short[] data;

    public SpriteUnit(ObjectId host) {
        super(host);
    }

    public final short getHeight2() {
        return Camera.frameInfo[this.data[8]][this.data[3]][4];
    }

    public final short getWidth2() {
        return Camera.frameInfo[this.data[8]][this.data[3]][3];
    }

    public final void setData(short[] data) {
        this.data = data;
    }

    public final void paint(Graphics g) {
        Camera.drawUnit(g, this.data);
        g.setColor(16711680);
    }

    public final int checkMoveable() {
        return this.data[1];
    }

    public final int checkLandBased() {
        return this.data[2];
    }

    public final void applyData() {
        Camera.updateUnit(this.data);
    }
}
