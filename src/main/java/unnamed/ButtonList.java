/*
 * Builds a framed pop-up that shows wrapped message text above a scrollable column of MenuRow
 * buttons, with an optional title tab drawn just above the frame. The constructor sizes everything
 * once, and paintList then draws the rows starting at scrollTop. Keys move the highlight through
 * selectPrevious and selectNext, and touches go through handlePointer. The scroll bar reports back
 * through the ProgressListener callbacks, and all of these share selected, scrollTop and
 * visibleCount.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ButtonList extends Position implements ProgressListener {
	private Region frame;
	private Region titleFrame;
	private String titleText;
	private String[] lines;
	/**
	 * Number of button rows drawn at once; rows scrollTop to scrollTop + visibleCount - 1 are the
	 * ones on screen.
	 */
	private int visibleCount = 0;
	private int scrollTop = 0;
	private int textX;
	private int textY;
	private MenuRow[] items;
	int selected;
	private ScrollTextList textBlock;
	private int rowHeight;
	private ScrollBar scrollBar;
	public static int width = 310;
	private boolean dragging;

	public ButtonList(String content, MenuRow[] items, String title) {
		this.titleText = title;
		this.items = items;
		int wrapWidth = width;
		lines = TextUtil.wrapText(content, TextUtil.font, wrapWidth, true);
		// Row height is the font height but at least 20, plus 5 of spacing, so a 16-pixel font
		// gives 25.
		if (TextUtil.font.getHeight() > 20) {
			this.rowHeight = TextUtil.font.getHeight();
		} else {
			this.rowHeight = 20;
		}
		this.rowHeight += 5;
		int lineHeight = TextUtil.font.getHeight();
		int listHeight;
		short frameHeight;
		// When the text plus all buttons exceed 213 pixels, the text is cut to three lines and
		// only the rows that fit are shown. Example with a 16-pixel font, 5 lines and 10 items: 80
		// + 250 = 330 > 213, so listHeight is 3, visibleCount is (213 - 48) / 25 = 6 and
		// frameHeight is 150 + 48 + 20 = 218.
		if (lines.length * lineHeight + items.length * this.rowHeight > 213) {

			listHeight = lines.length > 3 ? 3 : lines.length;
			this.visibleCount = (213 - listHeight * lineHeight) / this.rowHeight;

			this.visibleCount = this.visibleCount > items.length ? items.length : this.visibleCount;

			int contentHeight = listHeight * lineHeight;
			int buttonHeight = this.visibleCount * this.rowHeight;

			frameHeight = (short) (buttonHeight + contentHeight + 20);
		} else {
			listHeight = lines.length;
			this.visibleCount = items.length;
			frameHeight = (short) (this.visibleCount * this.rowHeight + listHeight * lineHeight + 20);
		}
		this.frame = new Region((short) 320, frameHeight);
		this.frame.setStyle((byte) 1);
		this.textX = this.frame.posX + 5;
		// With no text the buttons start 5 below the frame top; otherwise they start below the
		// text plus a 10-pixel gap, where the divider is drawn.
		if (listHeight == 0) {

			this.textY = this.frame.posY + 5;
		} else {
			this.textY = this.frame.posY + 5 + listHeight * lineHeight + 10;
		}
		short titleHeight = (short) (this.rowHeight + 6);
		if (title != null)

		{
			// The title tab overlaps the frame's top edge by 2 pixels and is as wide as the title
			// plus 8.
			this.titleFrame = new Region((short) (this.frame.posX + 3),
					(short) (this.frame.posY - titleHeight + 2), (short) (TextUtil.font.stringWidth(title) + 8),
					titleHeight);
		}
		if (this.titleFrame != null) {
			this.titleFrame.setStyle((byte) 1);
		}
		// Clears every highlight so that only the first item ends up selected; with no items,
		// selected is -1.
		for (int i = 0; i < items.length; i++) {
			items[i].setSelected(false);
		}
		if (items.length > 0) {
			selected = 0;
			items[selected].setSelected(true);
		} else {
			selected = -1;
		}
		if (listHeight > 0) {
			textBlock = new ScrollTextList(lines, (short) (this.frame.posX + 5), (short) (this.frame.posY + 5),
					this.frame.width, (short) (listHeight * lineHeight), 15198183, (byte) listHeight);
			textBlock.avoid = true;
			textBlock.selectedIndex = -1;
		}

		// A scroll bar exists only when some items are hidden, and later code checks it for null.
		if (items.length > this.visibleCount) {
			this.scrollBar = new ScrollBar(this);
		}
	}

	public final void paintList(Graphics g) {

		if (this.titleText != null) {

			this.titleFrame.paint(g);
			g.setClip(this.titleFrame.posX, this.titleFrame.posY, this.titleFrame.width, this.titleFrame.height);
			g.setColor(16776960);
			g.drawString(this.titleText, this.titleFrame.posX + 3, this.titleFrame.posY + 3, 20);
		}
		this.frame.paint(g);

		if (this.textBlock != null) {
			this.textBlock.paint(g);
		}

		// Resets the clip left by the title and text block, then narrows it to the frame minus 2
		// pixels each side so the divider image stays inside.
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		if (this.lines.length > 0) {
			g.setClip(this.frame.posX + 2, this.frame.posY, this.frame.width - 4, this.frame.height);

			// Anchor 17 is HCENTER | TOP, so the divider is centred on the frame just above the
			// first row.
			g.drawImage(ImageBank.getXianImage(), this.frame.posX + (this.frame.width >> 1), this.textY - 5, 17);
		}

		// Draws exactly visibleCount rows from scrollTop, so scrollTop + visibleCount must stay
		// within the items array.
		for (int i = this.scrollTop; i < this.visibleCount + this.scrollTop; i++) {
			this.items[i].paint(g, this.textX, this.textY + (i - this.scrollTop) * this.rowHeight);
		}
		if (scrollBar != null) {
			this.scrollBar.setup(g, this.frame.posX + this.frame.width - 13, this.textY - 5,
					this.frame.height - (this.textY - this.frame.posY) + 5, this.scrollTop, this.items.length,
					this.visibleCount);
		}
	}

	/**
	 * Moving up past the first item wraps to the last and scrolls so it is the bottom visible row;
	 * 10 items with 6 visible give selected 9 and scrollTop 4.
	 */
	public final void selectPrevious() {
		int prev = this.selected;
		if (this.selected > 0) {
			this.selected--;
			if (this.selected <= this.scrollTop && this.scrollTop > 0) {

				this.scrollTop--;
			}
		} else {
			this.selected = this.items.length - 1;
			this.scrollTop = this.selected - (this.visibleCount - 1);
		}
		this.items[prev].setSelected(false);
		this.items[this.selected].setSelected(true);
	}

	public final void selectNext() {
		int prev = this.selected;
		if (this.selected < this.items.length - 1) {
			this.selected++;
			// Scrolls once the highlight reaches the last visible row, unless it is the final
			// item. With 6 visible and scrollTop 0, selecting index 5 moves scrollTop to 1, so the
			// row below comes into view.
			if (this.selected >= this.scrollTop + this.visibleCount - 1 && this.selected < this.items.length - 1) {

				this.scrollTop++;
			}
		} else {
			this.scrollTop = 0;
			this.selected = 0;
		}
		this.items[prev].setSelected(false);
		this.items[this.selected].setSelected(true);
	}

	public final void activateSelected() {
		this.items[this.selected].activate();
	}

	/**
	 * The scroll bar gets the first chance at the event, and only that path returns true; row
	 * handling always reports false.
	 */
	public final boolean handlePointer(PointerState pointer) {
		if (this.scrollBar != null && this.scrollBar.handleInput(pointer)) {
			return true;
		}

		if (pointer.pressed) { // 手指按下
			// A press outside the frame does not start a drag, so the move and release events that
			// follow are ignored as well.
			if (pointer.startPos[0] < this.frame.posX || pointer.startPos[1] < this.frame.posY
					|| pointer.startPos[0] > this.frame.posX + this.frame.width
					|| pointer.startPos[1] > this.frame.posY + this.frame.height) {
				return false;
			}

			dragging = true;

			int idx = indexAt(pointer.startPos[1]);
			// Only rows currently on screen can be picked; a point above the buttons gives -1 and
			// is skipped.
			if (idx >= 0 && idx < scrollTop + visibleCount) {
				int old = selected;
				selected = idx;
				items[old].setSelected(false);
				items[selected].setSelected(true);
			}
		}

		if (!dragging) {
			return false;
		}

		if (pointer.moved) { // 手指移动
			int idx = indexAt(pointer.currentPos[1]);
			if (idx >= 0 && idx < scrollTop + visibleCount) {
				int old = selected;
				selected = idx;
				items[old].setSelected(false);
				items[selected].setSelected(true);
			}
		}
		// Releasing on a visible row selects and activates it; releasing anywhere ends the drag.
		if (pointer.tapped) {// 手指放开
			int idx = indexAt(pointer.holdPos[1]);
			if (idx >= 0 && idx < scrollTop + visibleCount) {
				int old = selected;
				selected = idx;
				items[old].setSelected(false);
				items[selected].setSelected(true);
				activateSelected();
			}
			dragging = false;
		}
		return false;
	}

	/**
	 * Maps y to an item index: with textY 100, rowHeight 25 and scrollTop 2, y 160 gives 60 / 25 +
	 * 2 = 4.
	 */
	private int indexAt(int y) {
		if (y < textY)
			return -1;
		return (y - textY) / rowHeight + scrollTop;
	}

	/**
	 * Applies a scroll-bar step and clamps scrollTop to 0..items.length - visibleCount. With 10
	 * items and 6 visible, scrollTop 3 plus step 2 gives 5, which is clamped to 4.
	 */
	@Override
	public void onStep(int step) {
		scrollTop += step;
		if (scrollTop < 0) {
			scrollTop = 0;
		} else if (visibleCount + scrollTop >= items.length) {
			scrollTop = items.length - visibleCount;
		}
	}

	/**
	 * onFail moves the highlight down one and onComplete moves it up one, each with wraparound.
	 */
	@Override
	public void onFail() {
		selectNext();
	}

	@Override
	public void onComplete() {
		selectPrevious();
	}
}
