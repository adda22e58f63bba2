/*
 * Shows a framed list of ItemInfo2 entries, five per page under a title row, with the selection
 * driven by keys or touch. selectedIndex is an absolute index into items and pageIndex is 1-based,
 * so every page turn shifts selectedIndex by 5 to stay on the same row. atTop means the title row
 * holds focus instead of an item. paint and getTouchIndex share the constructor's geometry:
 * posX/posY sit 5 pixels inside frame, row 0 is the title, and item rows follow at rowHeight
 * spacing. Touch gestures collect bits in touchFlags, which are passed to the listeners and
 * cleared on tap.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemListPanel extends Position implements TouchHandler {
	public byte selectedIndex;
	private byte pageIndex;
	private byte pageCount;
	public boolean atTop;
	public String title;
	/**
	 * Built only for a non-null list; paint and getTouchIndex read it directly.
	 */
	public Region frame;

	private short rowHeight;
	private Vector items;
	private boolean touched;
	private byte touchFlags;
	private SelectListener listener;
	private ValueListener2 actionHandler;

	public short itemCount;

	public ItemListPanel(Vector items) {
		title = "\u5168\u90e8\u62fe\u53d6";
		this.items = items;
		if (items == null) {
			this.itemCount = 0;
		} else {
			this.itemCount = (short) items.size();
			// five rows per page
			this.pageCount = (byte) (this.itemCount / 5);
			// Rounds up, so 12 items give 12/5 = 2 plus 1 for the remainder, making 3 pages.
			if (this.itemCount % 5 != 0) {
				++this.pageCount;
			}
			this.pageIndex = 1;
			short maxWidth = (short) GameConfig.defaultFont.stringWidth(this.title);
			// Rows are at least 21 pixels tall even with a smaller font.
			short lineHeight = (short) Math.max(21, GameConfig.defaultFont.getHeight());
			this.rowHeight = lineHeight;
			short listHeight;
			// More than five items reserve seven rows: the title, five items and one for the page
			// indicator. Fewer items reserve the title plus one row per item, so 3 items give 4
			// rows.
			if (this.itemCount > 5) {
				listHeight = (short) (7 * lineHeight);
			} else {
				listHeight = (short) ((this.itemCount + 1) * lineHeight);
			}

			for (int i = 0; i < this.itemCount; ++i) {
				maxWidth = (short) Math.max(maxWidth, GameConfig.defaultFont.stringWidth(((ItemInfo2) items.elementAt(i)).label));
			}

			// The width is the widest of the title and all labels plus 26 and a 5-pixel margin.
			// The height adds margins of 5, 1 and 5 to the rows.
			this.frame = new Region((short) (maxWidth + 26 + 5), (short) (listHeight + 5 + 1 + 5));
			this.frame.setStyle((byte) 0);
			this.posX = (short) (this.frame.posX + 5);
			this.posY = (short) (this.frame.posY + 5);
			this.atTop = true;
		}
	}

	/**
	 * Key 2 first leaves the title row, then advances the selection, but never past the last item
	 * or the page's fifth row. Key 0 moves back within the page and returns focus to the title
	 * only at index 0. Keys 1 and 3 turn pages only when there is more than one page.
	 */
	public final void onKey(int key) {
		if (key == 2) {
			if (this.atTop) {
				this.atTop = false;
				return;
			}

			// The second test keeps the cursor on the page. On page 2 (items 5 to 9), index 9
			// gives 9 - 5 = 4, so it stops there.
			if (this.selectedIndex < this.itemCount - 1 && this.selectedIndex - (this.pageIndex - 1) * 5 < 4) {
				++this.selectedIndex;
			}
		} else {
			if (key == 0) {
				if (this.selectedIndex == 0) {
					this.atTop = true;
				} else if (this.selectedIndex > 0 && this.selectedIndex - (this.pageIndex - 1) * 5 > 0) {
					--this.selectedIndex;
					return;
				}

				return;
			}

			if (key == 1) {
				if (this.pageIndex > 1 && this.itemCount > 5) {
					--this.pageIndex;
					this.selectedIndex = (byte) (this.selectedIndex - 5);
					return;
				}

				return;
			}

			if (key == 3 && this.pageIndex < this.pageCount && this.itemCount > 5) {
				++this.pageIndex;
				this.selectedIndex = (byte) (this.selectedIndex + 5);
				// The last page may be short. With 12 items, index 8 on page 2 becomes 13 and is
				// clamped to 11.
				if (this.selectedIndex > this.itemCount - 1) {
					this.selectedIndex = (byte) (this.itemCount - 1);
				}
			}
		}

	}

	/**
	 * Draws the frame, then the title, highlighted when atTop. With more than one page it draws an
	 * n/m indicator and two arrows, then the five rows of the current page.
	 */
	public final void paint(Graphics g) {
		UiHelper.drawFrame(g, this.frame.posX, this.frame.posY, this.frame.width, this.frame.height, 1);
		int centerX = this.frame.posX + (this.frame.width >> 1);
		int left = this.posX;
		int top = this.posY;
		if (this.atTop) {
			UiHelper.clipAndDrawTiles(g, left - 1, top - 1, this.frame.width - 8, this.rowHeight);
		}

		g.setColor(GameConfig.colorPaletteA[1]);
		g.setClip(left - 1, top - 1, this.frame.width - 8, this.rowHeight);
		UiHelper.drawShadowText(g, this.title, centerX, top, GameConfig.colorPaletteA[1], 0, 17);
		g.setClip(this.frame.posX, this.frame.posY, this.frame.width, this.frame.height);
		if (this.itemCount > 5) {
			int pageX = this.frame.posX + (this.frame.width >> 1);
			int pageY = this.posY + this.frame.height - 5;
			// ticks % 3 pushes each arrow 0 to 2 pixels outward, so the arrows bounce as frames
			// advance.
			int bounce = TextUtil.ticks % 3;
			g.drawString("" + this.pageIndex + "/" + this.pageCount, pageX, pageY, 33);
			TextUtil.drawRegion(g, ImageBank.getArrowImage(), 0, 0, pageX - 30 - bounce, pageY - 15, 10, 11, 0, 0, 0);
			TextUtil.drawRegion(g, ImageBank.getArrowImage(), 0, 0, pageX + 20 + bounce, pageY - 15, 10, 11, 0, 0, 2);
		}

		for (byte row = 0; row < 5; ++row) {
			// Each row resets the clip to the full screen for its highlight, then narrows it to
			// the row for the icon and text.
			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			byte index = (byte) ((this.pageIndex - 1) * 5 + row);
			int rowTop = top - 1 + (row + 1) * this.rowHeight;
			g.setColor(56832);
			if (!this.atTop && this.selectedIndex == index) {
				UiHelper.clipAndDrawTiles(g, left - 1, rowTop, this.frame.width - 8, this.rowHeight);
			}
			// Rows past the last item on a short final page are left empty.
			if (index < this.itemCount && this.getItem(index) != null) {
				g.setClip(left - 1, rowTop, this.frame.width - 8, this.rowHeight);
				UiHelper.drawSmallItemIcon(g, this.getItem(index), this.posX, this.posY + (row + 1) * this.rowHeight);
				g.setColor(GameConfig.colorPaletteA[this.getItem(index).tier]);
				g.drawString(this.getItem(index).label, this.posX + 21, this.posY + (row + 1) * this.rowHeight, 20);
				g.setClip(left - 1, rowTop, this.frame.width - 8, this.rowHeight);
				UiHelper.drawShadowText(g, this.getItem(index).label, this.posX + 21, this.posY + (row + 1) * this.rowHeight, GameConfig.colorPaletteA[this.getItem(index).tier], 0, 20);
			}
		}

	}

	/**
	 * Returns null for a null list or an index past its end.
	 */
	public final ItemInfo2 getItem(byte index) {
		if (this.items == null) {
			return null;
		} else if (index >= this.items.size()) {
			return null;
		} else {
			return (ItemInfo2) this.items.elementAt(index);
		}
	}

	/**
	 * Ignores indices outside 0..itemCount-1, including the -1, 100, 101 and 102 codes from
	 * getTouchIndex, and reports whether the selection changed.
	 */
	private boolean setSelected(int index) {
		if (index >= 0 && index < this.itemCount) {
			this.selectedIndex = (byte) index;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A press hit-tests its start position and arms the gesture only when it lands inside the
	 * panel. Later hold, move and tap events are consumed only while armed. The tap notifies
	 * listener and ends the gesture by clearing touchFlags and touched.
	 */
	public final boolean handleTouch(PointerState pointer) {
		if (pointer.pressed) {
			this.touched = false;
			int index;
			if ((index = this.getTouchIndex(pointer.startPos[0], pointer.startPos[1])) != -1) {
				this.touched = true;
				if (index >= 0 && index < this.itemCount) {
					// Bit 2 marks a press on an item row. Bits 16, 32 and 64 below record hold,
					// move and tap, so a full press-hold-tap on a row delivers 2|16|64 = 82.
					this.touchFlags = (byte) (this.touchFlags | 2);
					this.atTop = false;
					this.setSelected(index);
				} else if (index == 100) {
					this.atTop = true;
				} else if (index == 101) {
					// Touch paging skips onKey's itemCount > 5 test. With a single page, pageIndex
					// equals pageCount, so 102 still does nothing.
					if (this.pageIndex > 1) {
						--this.pageIndex;
						this.selectedIndex = (byte) (this.selectedIndex - 5);
					}
				} else if (index == 102 && this.pageIndex < this.pageCount) {
					++this.pageIndex;
					this.selectedIndex = (byte) (this.selectedIndex + 5);
					if (this.selectedIndex > this.itemCount - 1) {
						this.selectedIndex = (byte) (this.itemCount - 1);
					}
				}
			}
		}

		if (!this.touched) {
			return false;
		} else {
			if (pointer.holdFired) {
				this.touchFlags = (byte) (this.touchFlags | 16);
				if (this.actionHandler != null) {
					this.actionHandler.onValue((byte) 0, this.touchFlags);
				}
			}

			if (pointer.moved) {
				this.touchFlags = (byte) (this.touchFlags | 32);
				int index;
				// Dragging follows the row under the finger. Positions that are neither the title
				// nor an item leave the selection unchanged.
				if ((index = this.getTouchIndex(pointer.currentPos[0], pointer.currentPos[1])) == 100) {
					this.atTop = true;
				} else if (this.setSelected(index)) {
					this.atTop = false;
				}
			}

			if (pointer.tapped) {
				this.touchFlags = (byte) (this.touchFlags | 64);
				if (this.listener != null) {
					this.listener.onAction(pointer, (byte) 0, this.touchFlags);
				}

				this.touchFlags = 0;
				this.touched = false;
			}

			return true;
		}
	}

	// returns an item index, 100 for the title row, 101/102 for previous/next page, or -1
	public final int getTouchIndex(int x, int y) {
		short left = this.frame.posX;
		int listTop = this.posY + this.rowHeight;
		short width = this.frame.width;
		short lineHeight = this.rowHeight;
		// A point outside the frame horizontally, above posY or below the frame's bottom is a
		// miss.
		if (x < left || x > left + width || y < this.posY || y > this.frame.posY + this.frame.height) {
			return -1;
		} else if (y <= listTop) {
			return 100;
		} else {
			// Only the last page may hold fewer rows. With 12 items on page 3, rows is 12 - 10 =
			// 2, so taps on the empty row slots fall through.
			int rows = 5;
			if (this.pageIndex == this.pageCount) {
				rows = this.itemCount - 5 * (this.pageIndex - 1);
			}

			if (y > listTop && y < listTop + rows * lineHeight) {
				// For example, with posY 100 and rowHeight 21, listTop is 121. A y of 170 on page
				// 2 gives (170 - 121) / 21 = 2, plus 5 = item 7.
				return (y - listTop) / lineHeight + 5 * (this.pageIndex - 1);
			} else if (y >= listTop + lineHeight * 5) {
				return x < left + width / 2 ? 101 : 102;
			} else {
				return -1;
			}
		}
	}

	public final void setListener(SelectListener listener) {
		this.listener = listener;
	}

	public final void setActionHandler(ValueListener2 actionHandler) {
		this.actionHandler = actionHandler;
	}
}
