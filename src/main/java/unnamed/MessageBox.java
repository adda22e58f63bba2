/*
 * Shows a centred popup text in one of two modes chosen by state: 1 is a notice with a 300-tick
 * timeout, a busy icon and swallowed touches, and 2 is a message lasting 40 ticks that closes on a
 * key or touch. tick counts the timer down once per call; an expired notice calls its
 * WaitTimeoutListener with 1 and is replaced by a timeout message. While no text is showing, paint
 * takes the next queued string from GameContext.pendingMessages when SceneController.currentState
 * is 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessageBox extends StateBehavior {
    private String text;
    private WaitTimeoutListener callback;
    /**
     * 0 idle, 1 notice, 2 timed message; it is public, so other code can change it without
     * touching timer or text.
     */
    public byte state;
    /**
     * Ticks left before the timeout action; a value of 40 takes 41 tick calls to close.
     */
    private short timer;

    public final String getText() {
        return this.text;
    }

    public final short getTimer() {
        return this.timer;
    }

    public final void setTimer(short v) {
        this.timer = v;
    }

    @Override
    public final void reload() {
    }

    @Override
    public final void tick() {
        if (this.state == 1) {
            if (this.timer > 0) {
                --this.timer;
                return;
            }
            // Cleared before showMessage runs, so the callback fires at most once per notice.
            if (this.callback != null) {
                this.callback.execute((byte)1);
                this.callback = null;
            }
            this.showMessage("\u7f51\u7edc\u8d85\u65f6");
            return;
        }
        if (this.state == 2) {
            if (this.timer > 0) {
                --this.timer;
                return;
            }
            this.showMessage(null);
        }
    }

    @Override
    public final void onKey(int index) {
        // A timed message closes on any key index of 0 or more, a notice ignores keys, and in
        // state 0 the text is just cleared.
        if (this.state == 2) {
            if (index >= 0) {
                this.showMessage(null);
            }
            return;
        }
        if (this.state == 1) {
            return;
        }
        this.text = null;
    }

    @Override
    public final void processAll(PointerState[] e) {
        // Only the first pointer in the array is considered.
        this.consumeEvent(e[0]);
    }

    /**
     * Returns true only for a press during a notice, so the caller can swallow it; a press on a
     * timed message closes it but still returns false.
     */
    public final boolean consumeEvent(PointerState e) {
        if (e.pressed && this.text != null) {
            if (this.state == 1) {
                return true;
            }
            if (this.state == 2) {
                this.reset();
            }
        }
        return false;
    }

    @Override
    public final void paint(Graphics g) {
        String[] lines;
        int h;
        int row;
        // Queued messages are shown one at a time: the next is taken only after the current text
        // has been cleared.
        if (this.text == null) {
            SceneController gc = SceneController.getInstance();
            if (gc.currentState == 1) {
                GameContext user = GameContext.getInstance();
                if (user.pendingMessages.size() > 0) {
                    String msg = (String)user.pendingMessages.elementAt(0);
                    user.pendingMessages.removeElementAt(0);
                    this.showMessage(msg);
                }
            }
        }
        if (this.text != null) {
            lines = TextUtil.wrapText(this.text, TextUtil.font, 320, false);
            int boxX = GameConfig.screenWidth - 340 >> 1;
            // The shift binds looser than the subtraction, so both values are halved differences:
            // a 360 by 360 screen with a 20-pixel font and 2 lines gives boxX 10, contentY 154 and
            // h 62.
            int contentY = GameConfig.screenHeight - g.getFont().getHeight() * lines.length - 12 >> 1;
            h = g.getFont().getHeight() * lines.length + 22;
            // The body is tiled in 26-pixel bands below a 10-pixel top; h 62 gives one full band
            // and a 16-pixel remainder drawn by cropping the image height.
            int rows = (h - 20) / 26;
            int row2 = 0;
            while (row2 < rows) {
                // Each band draws the image at boxX and again beside it with transform 2, the
                // value of Sprite.TRANS_MIRROR.
                TextUtil.drawRegion(g, ImageBank.getWImage(1), 0, 0, ImageBank.getWImage(1).getWidth(), ImageBank.getWImage(1).getHeight(), 0, boxX, contentY + 10 + ImageBank.getWImage(1).getHeight() * row2, 20);
                TextUtil.drawRegion(g, ImageBank.getWImage(1), 0, 0, ImageBank.getWImage(1).getWidth(), ImageBank.getWImage(1).getHeight(), 2, boxX + ImageBank.getWImage(1).getWidth(), contentY + 10 + ImageBank.getWImage(1).getHeight() * row2, 20);
                ++row2;
            }
            row = (h - 20) % 26;
            if (row > 0) {
                TextUtil.drawRegion(g, ImageBank.getWImage(1), 0, 0, ImageBank.getWImage(1).getWidth(), row, 0, boxX, contentY + 10 + ImageBank.getWImage(1).getHeight() * rows, 20);
                TextUtil.drawRegion(g, ImageBank.getWImage(1), 0, 0, ImageBank.getWImage(1).getWidth(), row, 2, boxX + ImageBank.getWImage(1).getWidth(), contentY + 10 + ImageBank.getWImage(1).getHeight() * rows, 20);
            }
            // Corners: the top pair is anchored top-left (20) at contentY, and the bottom pair
            // uses transforms 1 and 3, anchored bottom-left (36) at contentY + h.
            TextUtil.drawRegion(g, ImageBank.getWImage(0), 0, 0, ImageBank.getWImage(0).getWidth(), ImageBank.getWImage(0).getHeight(), 0, boxX, contentY, 20);
            TextUtil.drawRegion(g, ImageBank.getWImage(0), 0, 0, ImageBank.getWImage(0).getWidth(), ImageBank.getWImage(0).getHeight(), 2, boxX + ImageBank.getWImage(0).getWidth(), contentY, 20);
            TextUtil.drawRegion(g, ImageBank.getWImage(0), 0, 0, ImageBank.getWImage(0).getWidth(), ImageBank.getWImage(0).getHeight(), 1, boxX, contentY + h, 36);
            TextUtil.drawRegion(g, ImageBank.getWImage(0), 0, 0, ImageBank.getWImage(0).getWidth(), ImageBank.getWImage(0).getHeight(), 3, boxX + ImageBank.getWImage(0).getWidth(), contentY + h, 36);
            // Text is clipped to the box and drawn white, each line centred at boxX + 170 with
            // anchor 17, top and horizontal centre.
            g.setClip(boxX, contentY, 340, h);
            g.setColor(16777215);
            int i = 0;
            while (i < lines.length) {
                g.drawString(lines[i], boxX + 170, contentY + 11 + g.getFont().getHeight() * i, 17);
                ++i;
            }
            // Only a notice shows the busy icon, 16 pixels from the right edge and centred on h -
            // 22.
            if (this.state == 1) {
                UiHelper.drawCooldownIcon(g, boxX + 340 - 16, contentY + (h - 22 >> 1));
            }
        }
    }

    @Override
    public final void onPacket(PacketReader data) {
    }

    @Override
    public final void onPause() {
    }

    /**
     * Drops any pending callback and stops a player in action state 4, even when text is null;
     * null then closes the box instead of starting a 40-tick message.
     */
    public final void showMessage(String text) {
        this.callback = null;
        if (GameContext.getInstance().getActionState() == 4) {
            GameContext.getInstance().stopMoving();
        }
        this.text = text;
        if (this.text == null) {
            this.reset();
            return;
        }
        this.state = 2;
        this.timer = (short)40;
    }

    /**
     * Unlike showMessage this does not stop the player; a null text resets the box and zeroes the
     * timer.
     */
    public final void showNotice(String text) {
        this.callback = null;
        this.text = text;
        if (this.text == null) {
            this.reset();
            this.timer = 0;
            return;
        }
        this.state = 1;
        this.timer = (short)300;
    }

    public final void showWithCallback(WaitTimeoutListener cb, String text) {
        // The callback must be stored after showNotice, because showNotice clears it.
        this.showNotice(text);
        this.callback = cb;
    }

    /**
     * Returns to state 0 and clears messageShown on the GameContext when one exists; the timer
     * keeps its value.
     */
    public final void reset() {
        this.callback = null;
        this.text = null;
        this.state = 0;
        if (GameContext.getInstance() != null) {
            GameContext.getInstance().messageShown = false;
        }
    }
}
