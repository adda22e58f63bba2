/*
 * Shows one CdkReward's title and description with claim and back buttons. The constructor runs a
 * layout pass with a null Graphics and context mode 7; that pass records the text region and
 * creates the buttons. setData must come after the layout pass, because it sizes the text view
 * from that region. Claiming sends claimReward by key -21 or button 1, while back or close report
 * index 0 to the listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RewardDetailPanel implements ItemRenderer, ActionListener {
    private MapRenderer loader;
    private StatValues context;
    private CdkReward reward;
    private Region region;
    private RichTextView textView;
    /**
     * Scroll offset of the title label; each paint stores the value drawScrollingLabel returns, so
     * long titles keep moving from frame to frame.
     */
    private int scrollPos;
    private ChangeListener listener;
    private ImageButton[] buttons;
    private CloseButton closeButton;

    public RewardDetailPanel(final MapRenderer loader, final int n, final CdkReward reward) {
		super();
		this.loader = loader;
		this.context = new StatValues();
		this.context.mode = 7;
		loader.render(null, this, this.context);
		this.setData(reward);
    }

    public final void setData(final CdkReward reward) {
		this.reward = reward;
		// A new text view is built on every call, so switching rewards also resets the text
		// scroll.
		this.textView = new RichTextView(null, this.region.posX, this.region.posY, this.region.width, this.region.height, false, false);
		this.textView.addText(reward.getDescription());
		this.scrollPos = 0;
    }

    public final void paint(final Graphics graphics) {
		// Background is drawn first, then the layout, then the text view on top.
		LoginScreen2.drawTiledRow(graphics, 0, GameConfig.screenHeight - SpriteTable.altRects[2][3], GameConfig.screenWidth);
		UiHelper.drawTiledFill(graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		this.loader.render(graphics, this, this.context);
		this.textView.paint(graphics);
    }

    @Override
	public final void drawTextBlock(final Graphics graphics, final String[] array, final short n, final short n2, final short n3, final short n4, final short n5, final short n6, final int n7, final int n8, final int n9, final int n10, final int[] array2) {
		if (graphics == null) {
			return;
		}
    }

    @Override
	public final void drawItem(final Graphics graphics, final short n, final short n2, final short n3, final short n4, final int[] array) {
		if (graphics == null) {
			// Kind 3 buttons are created once: id 1 is the claim button (action 1) and id 2 is the
			// back button (action 2).
			if (array[0] == 3) {
				if (this.buttons == null) {
					this.buttons = new ImageButton[2];
				}
				switch (array[1]) {
					case 1: {
						if (this.buttons[0] != null) {
							break;
						}
						(this.buttons[0] = new ImageButton("领奖", n + n3, n2 + n4, (byte) 1)).setListener(this);
						break;
					}
					case 2: {
						if (this.buttons[1] == null) {
							(this.buttons[1] = new ImageButton("返回", n + n3, n2 + n4, (byte) 2)).setListener(this);
							break;
						}
						break;
					}
				}
			}
			return;
		}
		if (array[0] == 1) {
			if (array[1] == 0) {
				graphics.drawImage(ImageBank.getXianImage(), n + n3, n2 + n4, 17);
			}
		} else if (array[0] == 3) {
			switch (array[1]) {
				case 1: {
					if (this.buttons[0] != null) {
						this.buttons[0].paint(graphics);
						break;
					}
					break;
				}
				case 2: {
					if (this.buttons[1] != null) {
						this.buttons[1].paint(graphics);
					}
				}
			}
		}
    }

    @Override
	public final void drawItemExt(final Graphics graphics, final short n, final short n2, final short n3, final short n4, final short n5, final short n6, final int[] array) {
		if (graphics == null) {
			if (array[0] == 3 && this.region == null) {
				this.region = new Region((short)(n + n3), (short)(n2 + n4), n5, n6);
			}
			return;
		}
		if (array[0] == 1) {
			if (array[1] == 0) {
				UiHelper.drawFrame(graphics, n + n3, n2 + n4, n5, n6, 0);
			}
		} else if (array[0] == 4) {
			// Long titles scroll; the returned offset is fed back into the next paint.
			this.scrollPos = UiHelper.drawScrollingLabel(graphics, this.reward.getTitle(), n + n3, n2 + n4, n5, 16239949, this.scrollPos, true, true);
		} else if (array[0] == 7) {
			UiHelper.drawHorizontalTrack(graphics, n + n3, n2 + n4, n5);
		} else if (array[0] == 30) {
			// The close button is created on the first paint, not in the layout pass, so touches
			// before that paint cannot reach it.
			if (this.closeButton == null) {
				(this.closeButton = new CloseButton(n + n3, n2 + n4, (byte) 30)).setListener(this);
			}
			this.closeButton.paint(graphics);
		}
    }

	/**
	 * Key 0 stops at the top, and key 2 stops once the last line is visible. For example,
	 * scrollTop 3 with 5 visible lines and 8 total gives 8 >= 8, so nothing scrolls. Every other
	 * key except -21 goes straight to the text view.
	 */
	public final void onKey(final int n) {
		switch (n) {
			case 0: {
				if (this.textView.scrollTop <= 0) {
					return;
				}
				break;
			}
			case -21: {
				NetSender.claimReward(this.reward.getRewardId());
				return;
			}
			case 2: {
				if (this.textView.scrollTop + this.textView.visibleLines >= this.textView.totalLines) {
					return;
				}
				break;
			}
		}
		this.textView.navigate(n);
    }

	/**
	 * Tried in order: close, claim, back, then text scrolling. It relies on the layout pass having
	 * created the buttons array.
	 */
	public final boolean onTouch(final PointerState pointerEvent) {
		if (this.closeButton != null && this.closeButton.handleTouch(pointerEvent)) {
			return true;
		}
		if (this.buttons[0] != null && this.buttons[0].handleTouch(pointerEvent)) {
			return true;
		}
		if (this.buttons[1] != null && this.buttons[1].handleTouch(pointerEvent)) {
			return true;
		}
		if (this.textView.handleEvent(pointerEvent)) {
			return true;
		}
		return false;
    }

    @Override
	public final void onAction(final byte b) {
		switch (b) {
			case 1: {
				NetSender.claimReward(this.reward.getRewardId());
				return;
			}
			case 2:
			case 30: {
				// Both back and close report index 0 to the listener; setListener must have been
				// called first.
				this.listener.onIndexChanged(0);
			}
			default: {
			}
		}
    }

    public final void setListener(final ChangeListener listener) {
		this.listener = listener;
    }
}
