/*
 * Draws an item's menu image above a set position in one of two phases and tells its owner when it
 * is finished. In phase 0 the image rises: riseTimer starts at 30 and drops by 3 per tick, and
 * once it reaches 0, lifeTicks counts down 10 more ticks before isDone turns true. In any other
 * phase the image blinks while the item's duration is at most 2000 and finishes once that duration
 * reaches 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DamageFloater {
    private ItemEntry item;
    public byte phase;
    private int riseTimer;
    private int elapsed;
    private short lifeTicks;
    private int posX;
    private int posY;
    private int lastCount = 0;

    public DamageFloater(ItemEntry item) {
        this.item = item;
    }

    public final void start(byte phase) {
        this.phase = phase;
        elapsed = 0;
        riseTimer = 30;
        lifeTicks = 10;
    }

    public final ObjectId getOwner() {
        return item.template;
    }

    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    public final void draw(Graphics g) {
        if (phase == 0) {
            // Anchor 33 is HCENTER|BOTTOM; the image starts at posY - 20 (riseTimer 30) and
            // reaches posY - 50 after 10 ticks.
            if (riseTimer <= 30 && item != null && item.level > 0) {
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.drawImage(ImageBank.getMenuImage(item.level), 0 + posX, riseTimer + posY - 50, 33);
            }
        } else if (item.duration <= 2000 && item.duration % 600 > 300) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.drawImage(ImageBank.getMenuImage(item.level), posX, posY - 50, 33);
            // If the duration has not changed since the last visible draw, it is forced to 0,
            // which makes isDone return true.
            if (lastCount == item.duration) {
                item.duration = 0;
                return;
            }
            lastCount = item.duration;
        }
    }

    public final void tick() {
        if (phase == 0) {
            // The rise takes 10 ticks (30 / 3) and lifeTicks another 10, so phase 0 ends after
            // about 20 ticks; other phases change nothing here.
            if (riseTimer > 0) {
                riseTimer -= 3;
                return;
            }
            lifeTicks--;
        }
    }

    public final boolean isDone() {
        if (phase == 0) {
            if (lifeTicks <= 0) {
                return true;
            }
        } else if (item.duration <= 0) {
            return true;
        }
        return false;
    }
}
