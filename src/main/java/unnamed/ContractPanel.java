/*
 * Shows a contract panel laid out by a MapRenderer. The constructor runs a render pass with null
 * Graphics; in that pass the drawItem and drawItemExt callbacks create two image buttons and a
 * RichTextView filled from one of two text files chosen by mode. Later paint calls run the same
 * callbacks with real Graphics to draw frames, images and buttons. Touch goes in turn to the close
 * button, the two buttons, the text box and then a HitRegionMap, whose region 1 toggles a static
 * flag read by drawFrame. Every button, close and onCommand path reports index 1 to the navigator,
 * so setNavigator must be called before input arrives.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ContractPanel implements ItemRenderer, ActionListener {
	private MapRenderer display;
	private StatValues uiState;
	private byte mode;
	/**
	 * Static, so the value is shared by every panel and by the static drawFrame. Touch region 1
	 * toggles it.
	 */
	private static boolean enabled;
	private RichTextView contractBox;
	private HitRegionMap hitTester;
	private ChangeListener navigator;
	private ImageButton[] buttons;
	/**
	 * Set when a press lands on a non-zero hit region. From then on it makes handleInput claim
	 * pointer events until the next tap clears it.
	 */
	private boolean pendingTouch;
	private CloseButton closeButton;

	public ContractPanel(MapRenderer display, int unused, int mode) {
		this.mode = (byte) mode;
		this.display = display;
		this.uiState = new StatValues();
		this.uiState.mode = 1;
		// The null-Graphics render is the layout pass that lets the callbacks create buttons and
		// contractBox. handleInput and paint dereference both, so this pass must run first; it
		// also runs before hitTester is built.
		this.display.render((Graphics) null, this, this.uiState);
		this.hitTester = new HitRegionMap(this.display, this.uiState, 4, 0, 0);
	}

	public static void setEnabled(boolean enabled) {
		ContractPanel.enabled = enabled;
	}

	public static boolean isEnabled() {
		return ContractPanel.enabled;
	}

	public final void paint(Graphics graphics) {
		this.display.render(graphics, this, this.uiState);
	}

	/**
	 * Draws the ButtonScreen frame, then fills the rectangle with colour 0 and outlines it twice.
	 * The inner outline uses colorB on the rectangle itself; the outer uses colorA one pixel
	 * larger on every side. For example, x=10, y=10, w=20, h=20 gives an outer rectangle at 9,9
	 * sized 22x22. When enabled is set, a marker is added at (x+1, y+6).
	 */
	public static void drawFrame(Graphics graphics, int x, int y, int w, int h) {
		int colorA = 7325125;
		int colorB = 7325125;
		ButtonScreen.drawFrame(graphics, x, y, w, h, colorA, colorB, 0);
		graphics.setColor(0);
		graphics.fillRect(x, y, w, h);
		graphics.setColor(colorB);
		graphics.drawRect(x, y, w, h);
		graphics.setColor(colorA);
		graphics.drawRect(x - 1, y - 1, w + 2, h + 2);
		if (enabled) {
			UiHelper.drawTargetMarker(graphics, x + 1, y + 6);
		}

	}

	public final void drawItem(Graphics graphics, short itemType, short index, short x, short y, int[] uiData) {
		if (graphics == null) {
			// In the layout pass, only item type 3 creates buttons, and uiData[1] value 1 or 2
			// picks slot 0 or 1. Existing buttons are kept, so repeated layout passes never
			// replace them.
			if (uiData[0] == 3) {
				if (this.buttons == null) {
					this.buttons = new ImageButton[2];
				}

				switch (uiData[1]) {
					case 1:
						if (this.buttons[0] == null) {
							this.buttons[0] = new ImageButton("\u786E\u5B9A", itemType + x, index + y, (byte) 1);
							this.buttons[0].setListener((ActionListener) this);
						}
						break;
					case 2:
						if (this.buttons[1] == null) {
							this.buttons[1] = new ImageButton("\u8FD4\u56DE", itemType + x, index + y, (byte) 2);
							this.buttons[1].setListener((ActionListener) this);
						}
					default:

				}
			}
		} else {
			switch (uiData[0]) {
				case 1:
					// Anchor 3 is HCENTER|VCENTER, so the image is centred on the point.
					graphics.drawImage(ImageBank.getXianImage(), itemType + x, index + y, 3);
					break;
				case 2:
				default:
					break;
				case 3:
					// uiData[1] is a 1-based slot, so 1 maps to buttons[0] and 2 to buttons[1].
					if (this.buttons[uiData[1] - 1] != null) {
						this.buttons[uiData[1] - 1].paint(graphics);
					}
					break;
				case 4:
					graphics.drawImage(ImageBank.getAgreeTxtImage(), itemType + x, index + y, 20);
					// The second image is shifted right by the contract image's own width minus 5
					// pixels.
					graphics.drawImage(ImageBank.getContractTxtImage(),
							itemType + x + ImageBank.getContractTxtImage().getWidth() - 5, index + y, 20);
			}
		}

	}

	public final void drawTextBlock(Graphics graphics, String[] lines, short x, short y, short boxX, short boxY,
			short width, short height, int a, int b, int c, int d, int[] uiData) {
		// Text blocks need no layout work, so the null-Graphics case does nothing.
		if (graphics == null) {
			;
		} else if (uiData[0] == 1 && uiData[1] == 0) {
			UiHelper.drawTextWithAlign(graphics, lines[0], x + boxX, y + boxY, 4, 0);
		}
	}

	public final void drawItemExt(Graphics graphics, short itemType, short index, short x, short y, short width,
			short height, int[] uiData) {
		if (graphics == null) {
			if (uiData[0] == 3 && this.contractBox == null) {
				short boxHeight = height;
				short boxWidth = width;
				short boxY = (short) (index + y);
				short boxX = (short) (itemType + x);
				RichTextView textView = new RichTextView((String) null, boxX, boxY, boxWidth, boxHeight, false, false);
				String[] lines = null;
				// mode 1 shows the user contract, mode 2 the message contract
				if (this.mode == 1) {
					// Each line from the file is added separately to the view below.
					lines = TextUtil.splitLines(TextLoader.getInstance().readText("txt/contract.txt"));
				} else if (this.mode == 2) {
					lines = TextUtil.splitLines(TextLoader.getInstance().readText("txt/messageContract.txt"));
				}

				for (int i = 0; i < lines.length; ++i) {
					textView.addText(lines[i]);
				}

				// Assigned only after the view is filled. The null guard above means the view is
				// built once per panel.
				this.contractBox = textView;
			}
		} else {
			switch (uiData[0]) {
				case 1:
					UiHelper.drawFrame(graphics, itemType + x, index + y, width, height, 0);
					break;
				case 2:
					drawFrame(graphics, itemType + x, index + y, width, height);
					break;
				case 3:
					this.contractBox.paint(graphics);
				default:
					break;
				case 7:
					UiHelper.drawHorizontalTrack(graphics, itemType + x, index + y, width);
					break;
				case 30:
					// Created lazily on the first real paint rather than in layout. Until then,
					// handleInput skips the close button.
					if (this.closeButton == null) {
						this.closeButton = new CloseButton(itemType + x, index + y, (byte) 30);
						this.closeButton.setListener(this);
					}

					this.closeButton.paint(graphics);
			}
		}

	}

	/**
	 * Only command -22 is handled, and it reports index 1 like the close button does.
	 */
	public final void onCommand(int cmd) {
		switch (cmd) {
			case -22:
				this.navigator.onIndexChanged(1);
				break;
			default:

		}
	}

	/**
	 * The first handler that consumes the pointer wins: close button, then buttons[0], then
	 * buttons[1], then the contract text box. A region whose first value is 0 is treated as no
	 * region.
	 */
	public final boolean handleInput(PointerState pointer) {
		int[] region;
		if (this.closeButton != null && this.closeButton.handleTouch(pointer)) {
			return true;
		} else if (this.buttons[0] != null && this.buttons[0].handleTouch(pointer)) {
			return true;
		} else if (this.buttons[1] != null && this.buttons[1].handleTouch(pointer)) {
			return true;
		} else if (this.contractBox.handleEvent(pointer)) {
			return true;
		} else {
			if (pointer.pressed && (region = this.hitTester.regionAt(pointer.startPos[0], pointer.startPos[1])) != null
					&& region[0] != 0) {
				this.pendingTouch = true;
			}

			boolean handled;
			if (!this.pendingTouch) {
				handled = false;
			} else {
				// On a tap, the region under holdPos decides the action, and only region 1 acts,
				// flipping the static flag. pendingTouch is cleared whether or not the tap hit a
				// region.
				if (pointer.tapped) {
					if ((region = this.hitTester.regionAt(pointer.holdPos[0], pointer.holdPos[1])) != null
							&& region[0] != 0) {
						switch (region[0]) {
							case 1:
								ContractPanel.enabled = !ContractPanel.enabled;
							default:

						}
					}

					this.pendingTouch = false;
				}

				// While a press is pending, every event is reported as handled, even when nothing
				// is done.
				handled = true;
			}

			return handled ? true : false;
		}
	}

	public final void setNavigator(ChangeListener navigator) {
		this.navigator = navigator;
	}

	/**
	 * Every action id, including 30 from the close button and 1 and 2 from the image buttons,
	 * reports index 1.
	 */
	public final void onAction(byte action) {
		switch (action) {
			case 30:
				this.navigator.onIndexChanged(1);
				break;
			default:
				this.navigator.onIndexChanged(1);
		}
	}
}
