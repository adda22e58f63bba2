/*
 * A modal message box. It wraps text in a RichTextView half the screen wide and sizes a frame to
 * the line count, adding room for optional confirm and cancel buttons. A pressed button is
 * reported to a DialogCallback together with the stored result code. Touches are captured only
 * after a press that starts inside the frame. An optional seconds counter is drawn centred on the
 * frame's bottom edge.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessageDialog extends Position implements ActionListener {
    private boolean hasCancel;
    private boolean hasConfirm;
    private DialogCallback listener;
    private ImageButton cancelButton;
    private ImageButton confirmButton;
    private Region frame;
    public boolean hasText;
    private int seconds;
    private boolean secondsShown;
    private byte resultCode;
    private RichTextView textBox;
    private boolean touchActive;

    public MessageDialog(String text, boolean hasConfirm2, boolean hasCancel2) {
        // The boolean form supplies the default labels "确定" and "取消", or null to leave a button
        // out.
        this(text, hasConfirm2 ? "确定" : null, hasCancel2 ? "取消" : null);
    }

    public MessageDialog(String text, String confirmText, String cancelText) {
        int width = GameConfig.screenWidth / 2;
        if (confirmText != null) {
            hasConfirm = true;
        }
        if (cancelText != null) {
            hasCancel = true;
        }
        this.textBox = new RichTextView(null, (short) 0, (short) 0, (short) width, (short) 100, false, false);
        this.textBox.addColoredText(text, 15198183);
        this.textBox.layoutLines();
        int numLines = this.textBox.totalLines;
        this.textBox.setVisibleLines(numLines);
        // 50 px are reserved for the button row when either button exists.
        int buttonArea = 0;
        if (this.hasConfirm || this.hasCancel) {
            buttonArea = 50;
        }
        // Frame height is lines * fontHeight + 20 px of padding + buttonArea; 5 lines at 16 px
        // give 100, and 150 with buttons. When the text alone exceeds 100 px, that height is
        // written to the text view's posY.
        if (numLines * TextUtil.font.getHeight() + 10 + 10 > 100) {
            this.textBox.posY = (short) ((numLines * TextUtil.font.getHeight()) + 10 + 10);
        }
        this.frame = new Region((short) width, (short) ((numLines * TextUtil.font.getHeight()) + 10 + 10 + buttonArea));
        this.frame.setStyle((byte) 0);
        // hasText is true only when the laid-out text produced selectable items.
        if (this.textBox.selectable == null || this.textBox.selectable.size() <= 0) {
            this.hasText = false;
        } else {
            this.hasText = true;
        }
        if (this.hasConfirm) {
            this.confirmButton = new ImageButton(confirmText);
            // Confirm sits at the frame's bottom-left and cancel at its bottom-right, each inset 6
            // px.
            this.confirmButton.setPosition(this.frame.posX + 6, (this.frame.posY + this.frame.height) - 6 - this.confirmButton.getHeight());
            this.confirmButton.setActionCode((byte) 1);
            this.confirmButton.setListener(this);
        }
        if (this.hasCancel) {
            this.cancelButton = new ImageButton(cancelText);
            this.cancelButton.setPosition((this.frame.posX + this.frame.width) - 6 - this.cancelButton.getWidth(), (this.frame.posY + this.frame.height) - 6 - this.cancelButton.getHeight());
            this.cancelButton.setActionCode((byte) 2);
            this.cancelButton.setListener(this);
        }
    }

    public final void refresh(boolean isPrev) {
        // Switches link mode on if it is off; further calls leave it on.
        if (true != this.textBox.linkMode) {
            this.textBox.toggleLinkMode();
        }
    }

    public final void setScroll(int move) {
        if (this.textBox != null) {
            this.textBox.navigate(move);
        }
    }

    public final void paint(Graphics g) {
        this.frame.paint(g);
        this.textBox.paintAt(g, this.frame.posX + 5, this.frame.posY + 5);
        // Resets the clip after the text view paints, so the buttons and counter are not cut off.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(15198183);
        if (this.hasConfirm) {
            this.confirmButton.paint(g);
        }
        if (this.hasCancel) {
            this.cancelButton.paint(g);
        }
        if (this.secondsShown) {
            // Anchor 33 centres the text on the bottom edge; seconds = 5 draws "5秒".
            g.drawString(new StringBuffer(String.valueOf(this.seconds)).append("秒").toString(), this.frame.posX + (this.frame.width >> 1), (this.frame.posY + this.frame.height) - 6, 33);
        }
    }

    public final void setSeconds(int second) {
        this.seconds = second;
    }

    public final void showSeconds(boolean show) {
        this.secondsShown = true;
    }

    public final boolean hasCancelButton() {
        return this.hasCancel;
    }

    public final boolean hasConfirmButton() {
        return this.hasConfirm;
    }

    public final RichTextView getTextBox() {
        return this.textBox;
    }

    public final void handleInput(PointerState state) {
        // touchActive begins on a press inside the frame and ends on a tap. Each event goes to
        // only one receiver: confirm first, then cancel, otherwise the text view.
        if (state.pressed && UiHelper.isPointInRect(state.startPos[0], state.startPos[1], this.frame.posX, this.frame.posY, this.frame.width, this.frame.height)) {
            this.touchActive = true;
        }
        if (this.touchActive) {
            if (this.confirmButton == null || !this.confirmButton.handleTouch(state)) {
                if (this.cancelButton == null || !this.cancelButton.handleTouch(state)) {
                    if (this.textBox != null) {
                        this.textBox.handleEvent(state);
                    }
                }
            }
            if (state.tapped) {
                this.touchActive = false;
            }
        }
    }

    public final void setListener(ChangeListener listener2) {
        this.textBox.setListener(listener2);
    }

    public final void setListener(DialogCallback listener2) {
        this.listener = listener2;
    }

    public final void setResultCode(byte resultCode2) {
        this.resultCode = resultCode2;
    }

    /**
     * Code 1 (confirm) calls onResult(true, false, resultCode), and code 2 (cancel) calls
     * onResult(false, true, resultCode). Without a listener the buttons have no effect.
     */
    public final void onAction(byte actionCode) {
        switch (actionCode) {
            case 1:
                if (this.listener != null) {
                    this.listener.onResult(true, false, this.resultCode);
                    return;
                }
                return;
            case 2:
                if (this.listener != null) {
                    this.listener.onResult(false, true, this.resultCode);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
