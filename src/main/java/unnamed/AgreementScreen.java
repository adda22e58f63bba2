/*
 * Runs a screen where the user accepts or declines an agreement. The constructor lays the screen
 * out, marks the agreement as accepted, sends the agreement request and shows a waiting message.
 * The renderer callbacks drawItem, drawItemExt and drawTextBlock each have two branches: with a
 * null Graphics they build the buttons and record the popup bounds, and with a real Graphics they
 * draw. A packet of type 4129 fills a rich-text popup inside the recorded bounds. Touches and
 * button actions either toggle the checkbox or report index 2 (proceed) or index 1 (close) to the
 * ChangeListener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AgreementScreen implements WaitTimeoutListener, ItemRenderer, ActionListener {
    private MapRenderer resources = new MapRenderer("image/recharge", "133.mf");
    /**
     * Mode is set in the constructor before the first render call.
     */
    private StatValues settings = new StatValues();
    /**
     * Static, so its value is shared by every instance and kept between screens; each constructor
     * resets it to true.
     */
    private static boolean agreed;
    /**
     * Stays null until a successful agreement packet arrives, so paint and input skip it until
     * then.
     */
    private RichTextView popup;
    private HitRegionMap layout;
    private ChangeListener listener;
    private ImageButton[] buttons;
    private boolean touchActive;
    private CloseButton overlay;
    /**
     * Recorded once from slot 3 in a null-Graphics drawItemExt call; onPacket places the popup
     * inside it, so it must exist before the reply is handled.
     */
    private Rect hitArea;

    public AgreementScreen() {
        this.settings.mode = 1;
        this.resources.render(null, this, this.settings);
        // Built from the same resources and settings as the drawing, so the region ids returned to
        // handleInput line up with what is painted.
        this.layout = new HitRegionMap(this.resources, this.settings, (byte) 4, 0, 0);
        // The box starts ticked, so confirming proceeds unless the user first taps region 1 to
        // untick it.
        agreed = true;
        NetSender.requestAgreement();
        // The waiting message is cleared in onPacket when the 4129 reply arrives.
        LoginScreen2.showWaiting();
    }

    public final void paint(Graphics g) {
        this.resources.render(g, this, this.settings);
    }

    /**
     * Slot 3 creates the confirm button (action 1) for params[1] 1 and the back button (action 2)
     * for params[1] 2. Each button is created only once, so later layout passes keep the first
     * position and listener. Positions are the sums of the offsets, e.g. destX 10 plus destWidth
     * 20 gives x 30.
     */
    public final void drawItem(Graphics g, short destX, short destY, short destWidth, short destHeight, int[] params) {
        if (g == null) {
            if (params[0] == 3) {
                if (this.buttons == null) {
                    this.buttons = new ImageButton[2];
                }

                switch (params[1]) {
                    case 1:
                        if (this.buttons[0] == null) {
                            this.buttons[0] = new ImageButton("确定", destX + destWidth, destY + destHeight, (byte) 1);
                            this.buttons[0].setListener(this);
                        }
                        break;

                    case 2:
                        if (this.buttons[1] == null) {
                            this.buttons[1] = new ImageButton("返回", destX + destWidth, destY + destHeight, (byte) 2);
                            this.buttons[1].setListener(this);
                        }
                }
            }

        } else {
            String text;
            switch (params[0]) {
                case 1:
                    // After drawing the image, case 1 falls through to the break shared with case
                    // 2 and default.
                    g.drawImage(ImageBank.getXianImage(), destX + destWidth, destY + destHeight, 3);
                case 2:
                default:
                    break;

                case 3:
                    // params[1] is 1 or 2 and maps to button index 0 or 1.
                    if (this.buttons[params[1] - 1] != null) {
                        this.buttons[params[1] - 1].paint(g);
                    }
                    break;

                case 4:
                    text = "我已查看并同意";
                    g.setColor(16777215);
                    g.drawString(text, destX + destWidth, destY + destHeight, 20);
                    g.setColor(16776960);
                    // The highlighted title starts where the first string ends, using the current
                    // font's width. Anchor 20 is TOP|LEFT, white is 0xFFFFFF and yellow is
                    // 0xFFFF00.
                    g.drawString("《君王用户协议》", destX + destWidth + g.getFont().stringWidth(text), destY + destHeight, 20);
            }

        }
    }

    /**
     * Draws only in a real paint pass and only for item 1,1, placing the first string at x+w, y+h.
     */
    public final void drawTextBlock(Graphics g, String[] texts, short x, short y, short w, short h, short style, short fontSize, int v1, int v2, int v3, int textColor, int[] params) {
        if (g != null) {
            if (params[0] == 1 && params[1] == 1) {
                UiHelper.drawTextWithAlign(g, texts[0], x + w, y + h, 4, 0);
            }
        }
    }

    public final void drawItemExt(Graphics g, short destX, short destY, short destWidth, short destHeight, short posX, short posY, int[] params) {
        if (g == null) {
            if (params[0] == 3 && this.hitArea == null) {
                this.hitArea = new Rect((short) (destX + destWidth), (short) (destY + destHeight), posX, posY);
            }

        } else {
            switch (params[0]) {
                case 1:
                    UiHelper.drawFrame(g, destX + destWidth, destY + destHeight, posX, posY, 0);
                    break;

                case 2: {
                    int left = destX + destWidth;
                    int top = destY + destHeight;
                    int outerColor = 7325125;
                    int innerColor = 7325125;
                    // Draws the frame, fills the inside black and then draws an inner border plus
                    // an outer border grown by one pixel on each side. For example, left 10 and
                    // width 12 give an outer rectangle from x 9 that is 14 wide.
                    ButtonScreen.drawFrame(g, left, top, posX, posY, outerColor, innerColor, 0);
                    g.setColor(0);
                    g.fillRect(left, top, posX, posY);
                    g.setColor(innerColor);
                    g.drawRect(left, top, posX, posY);
                    g.setColor(outerColor);
                    g.drawRect(left - 1, top - 1, posX + 2, posY + 2);
                    // check mark while the agreement is accepted
                    if (agreed) {
                        UiHelper.drawTargetMarker(g, left + 1, top + 6);
                    }
                    break;
                }

                default:
                    break;

                case 3:
                    if (this.popup != null) {
                        // The clip is widened to the full screen so the slot's clip does not cut
                        // off the popup.
                        g.setClip(0,0, GameConfig.screenWidth, GameConfig.screenHeight);
                        this.popup.paint(g);
                    }
                    break;

                case 7:
                    UiHelper.drawHorizontalTrack(g, destX + destWidth, destY + destHeight, posX);
                    break;
                    
                case 30:
                	// The close button is created on its first paint, so handleInput cannot reach
                	// it until slot 30 has been drawn once.
                	if(overlay == null) {
                		overlay = new CloseButton(destX + destWidth, destY + destHeight, (byte)30);
                		overlay.setListener(this);
                	}
                	overlay.paint(g);
                	break;
            }

        }
    }

    /**
     * Input goes first to the close button, then confirm, then back, then the popup, and only then
     * to the layout regions. A press that starts on a nonzero region arms touchActive, and every
     * later event is consumed until the tap that ends the gesture. A tap over region 1 toggles the
     * checkbox. Other regions only consume the event.
     */
    public final boolean handleInput(PointerState event) {
    	if(overlay != null && overlay.handleTouch(event)) {
    		return true;
    	}
    	
        if (this.buttons[0] != null && this.buttons[0].handleTouch(event)) {
            return true;
        } else if (this.buttons[1] != null && this.buttons[1].handleTouch(event)) {
            return true;
        } else if (this.popup != null && this.popup.handleEvent(event)) {
            return true;
        } else {
            boolean handled = false;
            int[] region1;
            // Region id 0 means empty space, so a press there neither arms nor consumes.
            if (event.pressed && (region1 = this.layout.regionAt(event.startPos[0], event.startPos[1])) != null && region1[0] != 0) {
                this.touchActive = true;
            }

            if (this.touchActive) {
                if (event.tapped) {
                    // The tap is tested at holdPos rather than at the press start, so releasing
                    // over another region acts on that region.
                    int[] region2 = this.layout.regionAt(event.holdPos[0], event.holdPos[1]);
                    if (region2 != null && region2[0] != 0) {
                        switch (region2[0]) {
                            case 1:
                                agreed = !agreed;
                            case 2:
                            default:
                        }
                    }

                    this.touchActive = false;
                }

                handled = true;
            }

            if (handled) {
                return true;
            } else {
                return false;
            }
        }
    }

    public final void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Action 1 (confirm) proceeds only if the box is ticked. Every other code, including the back
     * button's 2, closes the screen.
     */
    public final void onAction(byte actionCode) {
        switch (actionCode) {
            case 1:
                if (agreed) {
                    this.listener.onIndexChanged(2);

                } else {
                    LoginScreen2.showMessage("请阅读君王用户协议后选中勾选框");
                }
                break;
            default:
            	this.closeMenu();
            	break;
        }

    }

    /**
     * Other message types are ignored. A 4129 reply with a nonzero status closes the screen
     * instead of showing the popup.
     */
    public final void onPacket(PacketReader packet) {
        if (packet.getMsgType() == 4129) {
            LoginScreen2.clearMessage();
            if (packet.getStatus() == 0) {
                String richText = packet.readString();

                // The popup takes the bounds recorded in hitArea.
                this.popup = new RichTextView(null, this.hitArea.getX(), this.hitArea.getY(), this.hitArea.getW(), this.hitArea.getH(), false, false);
                this.popup.addText(richText);
                return;
            }

            this.closeMenu();
        }
    }

    /**
     * Index 1 tells the listener to close, and index 2 tells it to proceed.
     */
    private void closeMenu() {
        this.listener.onIndexChanged(1);
    }

	/**
	 * Any slot closes the screen in the same way as the back button.
	 */
	@Override
	public final void execute(byte slotIndex) {
		closeMenu();
	}
}
