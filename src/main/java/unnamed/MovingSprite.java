/*
 * Moves a sprite in straight steps toward a target actor and draws it with a looping frame
 * animation. setTarget must come first: it stores the target and picks one of four facing
 * directions. paint uses that direction to choose the animation row, but only when the frame table
 * has exactly four rows. Each checkMoveable call advances the sprite by one step. When the sprite
 * lands on the target it can apply the hit arguments stored by setEvent. checkLandBased reports
 * the move finished once the sprite has arrived or left the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MovingSprite extends Actor
{
    public Actor target;
    /**
     * Frame delay handed to drawSpriteWithOffset on every paint; it starts at 25.
     */
    public short frameDelay;
    private ImageHolder sheet;
    private ResourceLoader2 animation;
    public int animId;
    /**
     * Facing row 0 to 3, set by setTarget from the larger axis of the offset to the target.
     */
    private byte direction;
    private int speed;
    private boolean arrived;
    /**
     * stepX and stepY hold the last computed step and are compared with the remaining offset to
     * detect arrival.
     */
    private int stepX;
    private int stepY;
    private short eventId;
    private short eventArgs[];

    public MovingSprite(ObjectId data, ImageHolder sheet, ResourceLoader2 loader, int id)
    {
        super(data);
        frameDelay = 25;
        this.sheet = sheet;
        animation = loader;
        animId = id;
        if (loader != null && loader.getResource() != null)
        {
            // frameLimit becomes the last index of the first animation row. For example, 6 frame
            // parts give 5. It is set only when the loader and its resource exist.
            frameLimit = (byte)(loader.getResource().getFrameParts()[0].length - 1);
        }
    }

    public final void paint(Graphics g)
    {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        Image sheetImg = sheet.getImage();
        FrameData frameData = animation.getResource();
        byte animIdx = 0;
        short offsetX = 0;
        short offsetY = 0;
        // The tick cycles from 0 to frameLimit - 1 and then wraps. With frameLimit 5 it goes
        // 0,1,2,3,4,0. A negative tick also restarts at 0.
        if (frameTick >= 0 && frameTick < frameLimit - 1)
        {
            frameTick++;
        }
        else
        {
            frameTick = 0;
        }
        if (frameData == null
                || frameData.getFrameParts() == null
                || frameData.getFrameParts().length != 4)
        {
            animIdx = 0;
        }
        else
        {
            animIdx = direction;
        }
        drawSpriteWithOffset(g, sheetImg, frameData, animIdx, frameTick, offsetX, offsetY, frameDelay);
    }

    public final void onIdle()
    {
    }

    public final boolean checkMoveable()
    {
        if (target == null)
        {
            return true;
        }
        // The step splits speed across the axes in proportion to the Manhattan distance. With
        // speed 32, dx 30 and dy 10, the length is 40, so the step is (24, 8). Near the end, with
        // dx 6 and dy 2, the raw step (24, 8) is clamped to (6, 2), which equals the offset and so
        // counts as arrival.
        int dx = target.posX - posX;
        int dy = target.posY - posY;
        int len = Math.abs(dx) + Math.abs(dy);
        if (len == 0)
        {
            stepX = 0;
            stepY = 0;
        }
        else
        {
            stepX = (speed * dx) / (Math.abs(dx) + Math.abs(dy));
            stepY = (speed * dy) / (Math.abs(dx) + Math.abs(dy));
        }
        if (Math.abs(dx) < Math.abs(stepX))
        {
            stepX = dx;
        }
        if (Math.abs(dy) < Math.abs(stepY))
        {
            stepY = dy;
        }
        if (stepX == dx && stepY == dy)
        {
            // The hit is applied only when the second argument is positive and the target reports
            // isMoveable. The target is then treated as a BattleSprite.
            if (target != null && eventArgs != null && eventArgs[1] > 0 && target.isMoveable())
            {
                ((BattleSprite) target).setHitImages(eventArgs[0], eventArgs[1], eventId);
            }
            arrived = true;
        }
        posX += stepX;
        posY += stepY;
        // Returns false while a target exists, so callers keep stepping. It returns true only when
        // there is no target.
        SpriteManager.getInstance().linkSprite(this);
        return false;
    }

    public final void setSpeed(int value)
    {
        speed = 32;
    }

    /**
     * The actor must not be null, because its position is read at once. A tie |dx| == |dy| takes
     * the vertical branch: 2 when dy is positive, otherwise 0. A horizontal offset gives 3 when dx
     * is positive, otherwise 1.
     */
    public final void setTarget(Actor actor)
    {
        target = actor;
        int dx = target.posX - posX;
        int dy = target.posY - posY;
        if (Math.abs(dx) > Math.abs(dy))
        {
            if (dx > 0)
            {
                direction = 3;
            }
            else
            {
                direction = 1;
            }
        }
        else if (dy > 0)
        {
            direction = 2;
        }
        else
        {
            direction = 0;
        }
    }

    public final boolean checkLandBased()
    {
        if (target == null)
        {
            return true;
        }
        if (arrived)
        {
            return true;
        }
        // Not finished while TextUtil.inView reports the 5x5 box at (x, y) inside the screen
        // rectangle.
        boolean flag = TextUtil.inView(x, y, 5, 5, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (flag)
        {
            return false;
        }
        return true;
    }

    /**
     * When args is non-null, checkMoveable reads indexes 0 and 1 on arrival, so the array needs at
     * least two entries.
     */
    public final void setEvent(short[] args, short id)
    {
        eventArgs = args;
        eventId = id;
    }
}
