/*
 * Plays a frame sequence described by a FrameData, drawing every box of the current frame as an
 * image region around a center point and then stepping to the next frame. drawSprite refreshes
 * frameCount from the FrameData on each call, so isLastFrame and advanceFrame only see the real
 * length after at least one draw. A looping animation wraps back to frame 0; a non-looping one
 * stays on its last frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Animation {

    private short offsetX;
    private short offsetY;
    private short frameCount;
    private short frame;
    private boolean looping;
    /**
     * A negative index turns draw into a no-op, so neither drawing nor frame stepping happens.
     */
    byte animIndex = 0;

    public Animation(boolean looping) {
        this.looping = looping;
    }

    public Animation() {
        this.looping = true;
    }

    public final void draw(Graphics g, Image img, FrameData fd, int centerX, int centerY) {
        if (animIndex >= 0) {
            drawSprite(g, img, fd, centerX, centerY);
            advanceFrame();
        }
    }

    public final void setAnimIndex(byte index) {
        animIndex = index;
        // The frame is reset because the old position may be past the end of the newly chosen
        // sequence.
        frame = 0;
    }
    public final boolean isLastFrame() {
        // Before the first draw frameCount is 0, so this is already true at frame 0 (0 >= -1).
        return frame >= frameCount - 1;
    }

    public final void advanceFrame() {
        if (frame < frameCount - 1) {
            frame++;
        } else if (looping) {
            frame = 0;
        }
    }

    public final void drawSprite(Graphics g, Image img, FrameData fd, int centerX, int centerY) {
        if (img == null || fd == null
                || fd.getFrameParts() == null
                || fd.getPalette() == null
                || fd.getFrameBoxes() == null) {
            return;
        }
        // When the data holds at most one sequence, any requested index is forced to 0 so the
        // lookup below stays in range.
        if(fd.getFrameParts().length <= 1){
            animIndex = 0;
        }

        if (fd.getFrameParts()[animIndex] == null
                || fd.getFrameParts()[animIndex].length < 1) {
            return;
        }

        // frameCount is taken from the sequence being drawn, which keeps advanceFrame's bound
        // matching this sequence.
        frameCount = fd.getPartCount(animIndex);
        short partIndex = fd.getFrameParts()[animIndex][frame];
        int boxCount = fd.getFrameBoxes()[partIndex].length;

        for (int i = 0; i < boxCount; i++) {
            // Each box row holds a palette index, x and y offsets from the center, and a last
            // value passed straight to drawRegion; the palette row supplies the other four region
            // arguments.
            short paletteIndex = fd.getFrameBoxes()[partIndex][i][0];
            int drawX = centerX + offsetX + fd.getFrameBoxes()[partIndex][i][1];
            int drawY = centerY + offsetY + fd.getFrameBoxes()[partIndex][i][2];

            TextUtil.drawRegion(g, img,
                    fd.getPalette()[paletteIndex][0],
                    fd.getPalette()[paletteIndex][1],
                    drawX, drawY,
                    fd.getPalette()[paletteIndex][2],
                    fd.getPalette()[paletteIndex][3],
                    fd.getFrameBoxes()[partIndex][i][3]);
        }
    }

    public final short getFrameCount() {return frameCount;}

    
    public final void setFrameCount(short frameCount) {this.frameCount = frameCount;}

    
    public final void setOffsetX(short offsetX) {this.offsetX = offsetX;}

    
    public final void setOffsetY(short offsetY) {this.offsetY = offsetY;}

    
    public final short getFrame() {return frame;}

    
    public final void setFrame(short frame) {this.frame = frame;}
}
