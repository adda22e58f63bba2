/*
 * Shows a two-part panel for a Slot: its name as wrapped, read-only text in the top half and its
 * option names as a selectable list in the bottom half. layout rebuilds both parts from the
 * current host, so setHost swaps the content and resets the choice to the first option. Key
 * scrolling and touches both act on the option list, and the scroll bar is built around that list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DialogPanel extends Position {
	private Slot host;
	private ScrollTextList scrollText;
	private WrappedOptionList inputField;
	private Region frame;
	private Region innerFrame;
	private short innerWidth;
	private SelectListener owner;
	private ScrollBar pointerHandler;
	public DialogPanel(Slot host, SelectListener owner) {
		this.owner = owner;
		this.host = host;
		// The frame is 20 narrower than the screen and centred; subtraction binds before the
		// shift, so a 240-wide screen gives width 220 and posX 10.
		this.innerWidth = (short) (GameConfig.screenWidth - 20);
		this.posX = 10;
		this.frame = new Region();
		this.frame.width = innerWidth;
		this.frame.posX = (short) (GameConfig.screenWidth - innerWidth >> 1);
		layout();
	}

	private void layout() {
		// The text wraps 20 narrower than the frame, leaving room for the 8-pixel inset and the
		// scroll bar.
		String[] wrapped = TextUtil.wrapText(host.name, TextUtil.font, innerWidth - 20, false);
		short halfHeight = (short) (frame.height / 2);
		innerFrame = new Region(frame.posX, frame.posY, frame.width, halfHeight);
		// Number of text rows that fit in the top half after 8 pixels of padding above and below.
		int visibleCount = (halfHeight - 16) / TextUtil.font.getHeight();
		this.scrollText = new ScrollTextList(wrapped, (short) (frame.posX + 8), (short) (frame.posY + 8),
				(short) (frame.width - 20), (short) (halfHeight - 16), 56832, (byte) visibleCount);
		this.scrollText.avoid = true;
		this.inputField = new WrappedOptionList((short) (frame.posX + 8), (short) (frame.posY + (frame.height >> 1) + 8),
				(short) (frame.width - 20), (short) ((frame.height >> 1) - 16), host.optionNames, false, (byte) 0);
		this.inputField.listener = owner;
		pointerHandler = new ScrollBar(inputField);
		this.scrollText.selectedIndex = -1;
		// A newly built list always starts on its first option.
		this.inputField.selectedRow = 0;
	}

	public final void setHost(Slot host) {
		this.host = host;
		layout();
	}

	public final int getScrollPos() {
		return inputField.selectedRow;
	}

	public final void scrollUp() {
		// At the first option, moving up only snaps the scroll back to the top.
		if (inputField.selectedRow > 0) {
			--this.inputField.selectedRow;
			this.inputField.clampScroll();
		} else {
			this.inputField.scrollOffset = 0;
			this.inputField.clampScroll();
		}
	}

	public final void scrollDown() {
		this.inputField.selectNext();
	}

	public final void paintDialog(Graphics surface) {
		UiHelper.drawFrame(surface, frame.posX, frame.posY, frame.width, frame.height, 0);
		UiHelper.drawFrame(surface, scrollText.posX, scrollText.posY, scrollText.width, scrollText.height, 1);
		surface.drawImage(ImageBank.getXianImage(), frame.posX + (frame.width >> 1), frame.posY + (frame.height >> 1),
				17);
		this.scrollText.paint(surface);
		ScrollBar.drawScrollBar(surface, innerFrame.posX + innerFrame.width - 12, innerFrame.posY, innerFrame.height,
				scrollText.scrollOffset, this.scrollText.itemCount * surface.getFont().getHeight() + scrollText.height,
				this.scrollText.visibleCount);
		UiHelper.drawFrame(surface, (frame.posX + 8), (short) (frame.posY + (frame.height >> 1) + 8),
				(short) (frame.width - 20), (short) ((frame.height >> 1) - 16), 1);
		// Mode 0 draws plain rows, mode 1 draws them with their own scroll bar, and any other mode
		// draws nothing there.
		if (inputField.mode == 0) {
			inputField.drawRows(surface, false);
		} else if (inputField.mode == 1) {
			inputField.drawWithScrollbar(surface);
		}
		pointerHandler.setup(surface, innerFrame.posX + innerFrame.width - 12,
				(short) (frame.posY + (frame.height >> 1)), (short) (frame.height >> 1), inputField.scrollOffset,
				this.inputField.totalLines, this.inputField.visibleRows);
	}

	/**
	 * The touch goes to the scroll bar first, then to the option list; the method returns true if
	 * either one used it.
	 */
	public final boolean handleTouch(PointerState pointer) {
		if (pointerHandler != null && pointerHandler.handleInput(pointer)) {
			return true;
		}
		if (inputField.onTouch(pointer)) {
			return true;
		}
		return false;
	}
}
