/*
 * Numbered list of options, each word-wrapped into several lines and scrolled by whole lines.
 * selectedRow is an option index, while scrollOffset, visibleRows and totalLines count wrapped
 * lines, so methods convert between the two by summing the line counts of earlier options. Mode 0
 * paints highlighted rows with a scrollbar, and mode 1 paints colour swatches, an animated marker
 * and arrows. A tap is reported to the listener, and the ProgressListener callbacks move the
 * scroll offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WrappedOptionList extends Widget implements ProgressListener {
	private Region bounds;
	private String[][] lines;// 滑动层上的内容（行）
	private int textColor = GameConfig.colorPaletteC[1]; // 字体颜色
	int visibleRows;// 可视区域行数
	int scrollOffset;//滑动层偏移量
	short selectedRow;//当前划过的区域的索引（区域：lines中一个索引的值）
	SelectListener listener;
	int totalLines;//区域内才是最大行数
	private int contentX;
	private int contentY;
	private int textWidth;
	private int contentHeight;
	private boolean framed = false;
	byte mode;

	/**
	 * Text wraps at width - 20, and textWidth also leaves room for the "9." label. visibleRows
	 * counts the font-height lines that fit inside the 4-pixel inset; for example, height 108 with
	 * font height 20 gives (108 - 8) / 20 = 5.
	 */
	public WrappedOptionList(short x, short y, short width, short height,
			String[] texts, boolean isFramed, byte mode) {
		this.mode = mode;

		bounds = new Region(x, y, width, height);
		contentX = x + 4;
		contentY = y + 4;
		textWidth = width - 20 - TextUtil.font.stringWidth("9.");
		contentHeight = height - 8;
		lines = new String[texts.length][];
		for (int i = 0; i < texts.length; i++) {
			lines[i] = TextUtil.wrapText(texts[i], TextUtil.font, width - 20);
		}
		visibleRows = contentHeight / TextUtil.font.getHeight();
		totalLines = 0;
		if (this.lines != null) {
			for (int i = 0; i < lines.length; i++) {
				if (lines[i] != null) {
					totalLines += lines[i].length;
				}
			}
		}
	}

	public final void paint(Graphics g) {
		if (mode == 0) {
			drawRows(g, true);
		} else if(mode == 1){
			drawWithScrollbar(g);
		}
	}

	/**
	 * Walks every wrapped line with a running counter, skips lines above scrollOffset and stops
	 * after visibleRows lines. For the selected option it records its first visible line and that
	 * line's place within the option, and selectNext relies on both values from the last mode-0
	 * paint.
	 */
	public final void drawRows(Graphics g, boolean drawScrollbar) {
		boolean foundSelected = false;
		if (framed) {
			bounds.paint(g);
		}
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		int currentY = contentY;
		int currentLine = 0;
		for (int i = 0; i < lines.length && currentLine < scrollOffset + visibleRows; i++) {
			int inner = 0;
			while (inner < lines[i].length
					&& currentLine < scrollOffset + visibleRows) {
				if (currentLine >= scrollOffset) {
					if (selectedRow == i) {// 选中的区域
						if (!foundSelected) {
							firstSelectedLine = currentLine;
							selectedLineOffset = inner;
							foundSelected = true;
						}
						UiHelper.clipAndDrawTiles(g,
								bounds.posX + 2, currentY - 1, bounds.width - 4,
								TextUtil.font.getHeight());
						g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
						g.setColor(GameConfig.colorPaletteC[0]);// 文字满
					} else {
						g.setColor(textColor);
					}
					String line = lines[i][inner];
					int drawX = contentX + 10;
					// The number label is right-aligned at the x where the text starts, and only
					// on an option's first line.
					if (inner == 0) {
						g.drawString(new StringBuffer().append(i + 1)
								.append(".").toString(), drawX, currentY, Graphics.TOP | Graphics.RIGHT);
					}
					g.drawString(line, drawX, currentY,
							Graphics.TOP | Graphics.LEFT);
					currentY += g.getFont().getHeight();
				}
				inner++;
				currentLine++;
			}
		}
		if (drawScrollbar) {
			ScrollBar.drawScrollBar(
					g,
					bounds.posX + bounds.width - 2,
					bounds.posY + 2,
					bounds.height - 4,
					scrollOffset,
					totalLines,
					visibleRows);
		}
	}

	private int firstSelectedLine;
	private int selectedLineOffset;
	public int focusRow; 
	
	/**
	 * Uses the same line walk as drawRows without recording selection data. The swatch colour is
	 * colorPaletteA at the option index plus 2, and focusRow, not selectedRow, picks the text
	 * colour.
	 */
	public final void drawWithScrollbar(Graphics g) {
		if (framed) {
			bounds.paint(g);
		}
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		int currentY = contentY;
		int currentLine = 0;
		for (int i = 0; i < lines.length && currentLine < scrollOffset + visibleRows; i++) {
			int inner = 0;
			while (inner < lines[i].length
					&& currentLine < scrollOffset + visibleRows) {
				if (currentLine >= scrollOffset) {
					if (selectedRow == i) {
						SpriteTable.drawFrame(g, ImageBank.getZhiyeImage(),SpriteTable.animFrames[3], SpriteTable.srcRects, TextUtil.ticks %4, contentX -2, currentY +6);
					}
					g.setColor(GameConfig.colorPaletteA[i + 2]);
					g.fillRect(contentX, currentY, 5, g.getFont().getHeight());
					
					if(focusRow == i){
						g.setColor(GameConfig.colorPaletteC[0]);// 文字满
					}else{
						g.setColor(textColor);
					}

					int drawX = contentX + 10;
					g.drawString(lines[i][inner], drawX, currentY, Graphics.TOP | Graphics.LEFT);
					currentY += g.getFont().getHeight();
				}
				inner++;
				currentLine++;
			}
		}
	
		short arrowY = (short) TextUtil.scale(3);
		// The down arrow shows while lines remain below the window, and the up arrow while
		// scrollOffset is above zero.
		if ((scrollOffset + visibleRows) < totalLines) {
			g.drawImage(
					ImageBank.getTabImages()[2],
					contentX + textWidth,
					contentY + contentHeight - 20 + arrowY,
					Graphics.RIGHT | Graphics.TOP);
		}
		if (scrollOffset > 0) {
			g.drawImage(
					ImageBank.getTabImages()[0],
					contentX + textWidth,
					contentY + 20 - arrowY,
					Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	public final int getSelectedRow() {
		return selectedRow;
	}

	public final void setSelectedRow(short selectedRow) {
		this.selectedRow = selectedRow;
		clampScroll();
	}

	public final void selectNext() {
		if (lines == null || selectedRow >= lines.length) {
			return;
		}
		if (((firstSelectedLine - scrollOffset + lines[selectedRow].length - selectedLineOffset) - visibleRows) > 0) {
			scrollOffset += visibleRows;
		} else {
			if (selectedRow < lines.length - 1) {
				selectedRow++;
			}
			clampScroll();
		}
	}

	public final void clampScroll() {// 更新selectRow后，如果需要，滚动至该可选选项
		if (lines == null) {
			return;
		}
		int lineOffset = 0;
		int selectedLine = -1;
		int i = 0;
		while (i < lines.length) {
			if (lines[i] != null) {
				if (selectedRow == i) {
					selectedLine = lineOffset;
					if ((lineOffset + lines[i].length - scrollOffset) >= visibleRows) {
						scrollOffset = (lineOffset - ((visibleRows - 1) - lines[i].length));
						if (selectedRow == lines.length - 1) {
							scrollOffset--;
						}
					}

					if (selectedLine < scrollOffset) {
						scrollOffset = selectedLine;
					}
					if (scrollOffset < 0) {
						scrollOffset = 0;
					}
				}
				lineOffset += lines[i].length;
			}
			i++;
		}
	}

	private boolean pressed;

	/**
	 * A press strictly inside the content area arms the list and selects the option under the
	 * start point, and drags inside keep updating the selection. On tap, if holdPos is over an
	 * option, the start point sets the selection and the listener gets action 1. Only a tap
	 * disarms the list and returns true.
	 */
	public final boolean onTouch(PointerState pointer) {
		boolean touched = false;
		if (pointer.pressed
				&& (pointer.startPos[0] > contentX
						&& (pointer.startPos[1] > (contentY)
								&& pointer.startPos[0] < (contentX + (textWidth))
						&& pointer.startPos[1] < ((contentY) + (contentHeight))))) {
			pressed = true;
			int row = rowAt((int) pointer.startPos[1]);
			selectedRow = (short) (row == -1 ? selectedRow : row);
		}
		if (pressed) {
			if (pointer.moved
					&& (pointer.currentPos[0] > contentX
							&& (pointer.currentPos[1] > (contentY)
									&& pointer.currentPos[0] < (contentX + (textWidth))
							&& pointer.currentPos[1] < ((contentY) + (contentHeight))))) {
				int row = rowAt((int) pointer.currentPos[1]);
				selectedRow = (short) (row == -1 ? selectedRow : row);
			}
			if (pointer.tapped) {
				if (pointer.holdPos[0] > contentX
						&& (pointer.holdPos[1] > (contentY)
								&& pointer.holdPos[0] < (contentX + (textWidth))
						&& pointer.holdPos[1] < ((contentY) + (contentHeight)))) {
					int row = rowAt((int) pointer.holdPos[1]);
					if (row >= 0) {
						row = rowAt((int) pointer.startPos[1]);
						selectedRow = (short) (row == -1 ? selectedRow : row);
						if (listener != null) {
							listener.onAction(pointer, (byte) 1, 0);
						}
					}
				}
				pressed = false;
				touched = true;
			}
		}
		return touched;
	}

	private int rowAt(int y) {
		int row = (y - contentY) / TextUtil.font.getHeight();
		int lineCount = 0;
		int lineIndex = -1;
		for (int i = 0; i < lines.length; i++) {
			lineCount += lines[i].length;
			if (row < (lineCount - scrollOffset)) {
				return i;//区域索引
			}
		}
		return lineIndex;//失败
	}

	/**
	 * Below zero the offset snaps to 0, and once the window would reach totalLines it is set to
	 * totalLines - visibleRows.
	 */
	public final void onStep(int step) {
		scrollOffset += step;
		if (scrollOffset < 0) {
			scrollOffset = 0;
		} else {
			if (visibleRows + scrollOffset >= totalLines) {
				scrollOffset = totalLines - visibleRows;
			}
		}
	}

	/**
	 * Scrolls down one line while lines remain below; onComplete scrolls up one line while the
	 * offset is above zero.
	 */
	public final void onFail() {
		if (visibleRows + scrollOffset < totalLines)
			scrollOffset++;
	}

	public final void onComplete() {
		if (scrollOffset > 0)
			scrollOffset--;
	}
}
