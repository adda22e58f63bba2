/*
 * Draws and drives a scrollable skill tree: cells holds rows of skills, each row 60 pixels tall
 * and each column 50 pixels wide after a 30-pixel left pad. paint records the drawing area, which
 * onPointer later uses to map touches to cells and to turn vertical drags into row scrolling.
 * moveCursor, onStep, onFail and onComplete move the cursor or scrollRow for key and other
 * callers. A cell whose amount equals another cell's value is linked to it by an arrow built from
 * 10-pixel sprite pieces.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 技能树显示
 */
public final class SkillGrid implements ProgressListener {
	boolean showCursor;
	// 技能格子X轴偏移量
	private int leftPad = 30;
	/**
	 * Rows may hold null entries; paint also skips cells whose value is 0, while cursor movement
	 * steps over nulls only.
	 */
	ItemInfo[][] cells;
	private int viewHeight;
	/**
	 * View height divided by 60, rounded down, e.g. height 250 gives 4; it stays 0 when cells is
	 * empty.
	 */
	int visibleRows;
	// 滚动到的行
	int scrollRow;
	int gridSize;
	private short dragStartY;
	private LabelRenderer labels;
	/**
	 * Row at index 0, column at index 1; the cell there must be non-null while showCursor is set,
	 * since paint reads its name.
	 */
	public int[] cursor = new int[2];
	public int treePoints;
	// 技能框图片
	private Image boxImage;
	// 等级数字图片
	private Image numNormal, numHighlight;
	private int areaX, areaY, areaW, areaH;
	// 技能点数字图片
	private Image pointImage;
	private int tipX, tipY;
	// 正在点击的图标
	ItemInfo hovered = null;
	ScrollBar tooltip;
	private boolean pressed;
	private ItemInfo pressedItem;

	public SkillGrid(LabelRenderer labels, ItemInfo[][] cells, int x, int w, int options, int context) {
		this.labels = labels;
		this.viewHeight = w;
		// 获取需要显示的技能
		this.cells = cells;
		this.gridSize = options;
		if (cells != null && cells.length > 0) {
			this.visibleRows = w / 60;
		}
		// 背景颜色
		int[][] bg = new int[2][3];
		// 上层颜色
		bg[0] = new int[] { 255, 255, 255 };
		// Only the second gradient colour depends on context; 4, 9 and 10 leave that row of bg as
		// zeros, which is black.
		switch (context) {
		case 9:
		case 10:
		case 4:
			break;
		case 3:
			bg[1] = new int[] { 255, 0, 0 };
			break;
		case 6:
			bg[1] = new int[] { 0, 0, 255 };
			break;
		case 8:
			bg[1] = new int[] { 64, 0, 128 };
			break;
		case 11:
			bg[1] = new int[] { 255, 255, 0 };
			break;
		default:
			bg[1] = new int[] { 0, 225, 0 };
			break;
		}
		// 从上到下颜色
		int[][] colors = bg;
		// 渐变色
		if (cells.length > 1) {
			int lh = 6 + cells.length * 60;
			UiHelper.createGradientImage(colors[0], colors[1], 16, lh);
		}
	}

	/**
	 * 
	 * @param graphics
	 *            图形绘制对象
	 * @param x1
	 *            起始X坐标
	 * @param y1
	 *            起始Y坐标
	 * @param x2
	 *            末尾X坐标
	 * @param y2
	 *            末尾Y坐标
	 * @param direction
	 *            绘制方向
	 * @param state
	 *            箭头图片状态
	 */
	private static void drawEdgeArrow(Graphics graphics, int x1, int y1, int x2, int y2, int direction, int state, int clipX, int clipY, int clipW,
			int clipH) {
		// state selects the arrow image; paint passes 1 when the linking cell is enabled or
		// learned, else 0.
		int segCount;
		if (direction == 2) {
			y1 -= 3;
			y2 += 3;
			segCount = (Math.abs(y1 - y2) + 9) / 10;
			x1 -= 7;
			for (int i = 0; i < segCount - 2; i++) {
				int row = 5;
				int col = 0;
				TextUtil.drawRegionClipped(graphics, ImageBank.getSkillArrowImage(state), 0, row, x1, y1 + (i + 1) * 10, 14, 10, col, 0, 0, clipX, clipY, clipW,
						clipH);
			}
			if (segCount > 1) {
				TextUtil.drawRegionClipped(graphics, ImageBank.getSkillArrowImage(state), 0, 0, x1, y1, 14, 10, 0, 0, 0, clipX, clipY, clipW - 4, clipH);
			}
			TextUtil.drawRegionClipped(graphics, ImageBank.getSkillArrowImage(state), 0, 25, x1, y2 - 10, 14, 10, 0, 0, 0, clipX, clipY, clipW, clipH);
			return;
		} else if (direction == 0) {
			// The length is rounded up to whole 10-pixel pieces, two of them end pieces and the
			// rest filling the middle; e.g. 100 to 140 becomes 103 to 137, so segCount = (34 + 9)
			// / 10 = 4 with two middle pieces.
			y1 += 3;
			y2 -= 3;
			segCount = (Math.abs(y1 - y2) + 9) / 10;
			// Shifting left by 7 centres the 14-pixel wide piece on the line.
			x1 -= 7;
			for (int i = 0; i < segCount - 2; i++) {
				TextUtil.drawRegionClipped(graphics, ImageBank.getSkillArrowImage(state), 0, 5, x1, y1 + (i + 1) * 10, 14, 10, 0, 0, 1, clipX, clipY, clipW,
						clipH);
			}
			if (segCount > 1) {
				TextUtil.drawRegionClipped(graphics, ImageBank.getSkillArrowImage(state), 0, 0, x1, y1 - 10, 14, 10, 0, 0, 1, clipX, clipY, clipW, clipH);
			}
			TextUtil.drawRegionClipped(graphics, ImageBank.getSkillArrowImage(state), 0, 25, x1, y2, 14, 10, 0, 0, 1, clipX, clipY, clipW, clipH);
			return;
		} else if (direction == 3) {
			x1 -= 3;
			x2 += 3;
			segCount = (Math.abs(x1 - x2) + 9) / 10;
			// Horizontal cases reuse the same pieces with a different transform argument, centred
			// 7 pixels above the line.
			y1 -= 7;
			for (int i = 0; i < segCount - 2; i++) {
				TextUtil.drawRegionClipped(graphics, ImageBank.getSkillArrowImage(state), 0, 5, x1 + (i + 1) * 10, y1, 14, 10, 0, 0, 6, clipX, clipY, clipW,
						clipH);
			}
			if (segCount > 1) {
				TextUtil.drawRegionClipped(graphics, ImageBank.getSkillArrowImage(state), 0, 0, x1, y1, 14, 10, 0, 0, 6, clipX, clipY, clipW, clipH);
			}
			TextUtil.drawRegionClipped(graphics, ImageBank.getSkillArrowImage(state), 0, 25, x2 - 10, y1, 14, 10, 0, 0, 6, clipX, clipY, clipW, clipH);
			return;
		} else if (direction == 1) {
			x1 += 3;
			x2 -= 3;
			segCount = (Math.abs(x1 - x2) + 9) / 10;
			y1 -= 7;
			for (int i = 0; i < segCount - 2; i++) {
				TextUtil.drawRegionClipped(graphics, ImageBank.getSkillArrowImage(state), 0, 5, x2 + (i + 1) * 10, y1, 14, 10, 0, 0, 5, clipX, clipY, clipW,
						clipH);
			}
			if (segCount > 1) {
				TextUtil.drawRegionClipped(graphics, ImageBank.getSkillArrowImage(state), 0, 0, x1 - 10, y1, 14, 10, 0, 0, 5, clipX, clipY, clipW, clipH);
			}
			TextUtil.drawRegionClipped(graphics, ImageBank.getSkillArrowImage(state), 0, 25, x2, y1, 14, 10, 0, 0, 5, clipX, clipY, clipW, clipH);
			return;
		} else {
			return;
		}
	}

	/**
	 * 绘制技能页
	 */
	public void paint(Graphics g, int x, int y, int width, int height) {
		// 设置剪裁宽度
		areaX = x;
		// The area is saved for onPointer's hit test, so touches map to cells only after a paint.
		areaY = y;
		areaW = width;
		areaH = height;
		// 这个宽度是需要显示的个数,这个是用来绘制连接线的，是用来对应箭头关系的。
		g.setClip(x, y, width, height);
		// Rows actually drawn: visibleRows capped at the number of rows.
		int rows = visibleRows > cells.length ? cells.length : visibleRows;
		// 没有技能等级图片，就加载了
		if (numNormal == null) {
			numNormal = UiHelper.loadImage("image/zi/skillNum0.png");
		}
		if (numHighlight == null) {
			numHighlight = UiHelper.loadImage("image/zi/skillNum1.png");
		}
		if (boxImage == null) {
			boxImage = UiHelper.loadImage("image/ui/skillBox.png");
		}

		// 绘制技能树图片
		for (int row = scrollRow; row < cells.length; row++) {
			// 同一水平位置技能格子显示位置是相同的
			int itemY = y + (row - scrollRow) * 60;
			// 绘制水平箭头线
			if (row < rows + scrollRow) {
				g.drawImage(ImageBank.getXianImage(), x + (width >> 1), itemY + 43, 17);
			}
			// draw becomes 1 when any visible cell in this row is enabled or learned, which
			// switches the row's level label to the highlight digits.
			int draw = 0;
			for (int col = 0; col < cells[row].length; col++) {
				if (cells[row][col] == null) {
					continue;
				} else if (cells[row][col].value == 0) {
					continue;
				}
				// 绘制小格子
				// 横坐标
				int dx = col * 50 + x + leftPad;
				// 总行数在rows范围内才渲染图标和面板
				if (row < rows + scrollRow) {
					// 绘制小格子图片
					g.setClip(x, y, width, height);
					g.drawImage(ImageBank.getTouchPointImage(4), dx, itemY, 20);
					// 绘制技能的图片
					g.drawImage(ImageBank.getHonorImage(cells[row][col].sortOrder), dx + 2, itemY + 2, 20);

					if (cells[row][col].enabled || cells[row][col].level > 0) {
						draw = 1;
					} else {

						int h = 35;
						// The overlay is cut at the area's bottom, e.g. y 0, height 200, itemY
						// 180: 182 + 35 > 200, so h = 200 - 182 = 18.
						if (itemY + 2 + 35 > y+height) {
							h = y + height-(itemY + 2);
						}
						UiHelper.drawSelectionCornersSized(g, dx + 2, itemY + 2, 35, h);
					}
					// 绘制技能点数字
					g.setClip(dx, itemY, ImageBank.getTouchPointImage(4).getWidth(), ImageBank.getTouchPointImage(4).getHeight());
					if (itemY + 30 + 5 < y + height) {
						byte level = cells[row][col].level;
						byte category = cells[row][col].category;

						int y2 = itemY + 30;
						int x2 = dx + 20;
						if (pointImage == null) {
							pointImage = UiHelper.loadImage("image/zi/skillPoint.png");
						}
						// 两位数时先绘制十位
						if (level >= 10) {
							// Glyphs are 4 by 5 with digit d at x offset 4 times d and the glyph
							// at offset 40 placed between the two numbers; e.g. level 12 and
							// category 5 draw 1, 2, that glyph, then 5.
							TextUtil.drawRegion(g, pointImage, level / 10 * 4, 0, 4, 5, 0, x2, y2, 20);
							x2 += 4;
						}
						TextUtil.drawRegion(g, pointImage, (level % 10) * 4, 0, 4, 5, 0, x2, y2, 20);
						x2 += 4;
						TextUtil.drawRegion(g, pointImage, 40, 0, 4, 5, 0, x2, y2, 20);
						x2 += 4;
						if (category >= 10) {
							TextUtil.drawRegion(g, pointImage, category / 10 * 4, 0, 4, 5, 0, x2, y2, 20);
							x2 += 4;
						}
						TextUtil.drawRegion(g, pointImage, (category % 10) * 4, 0, 4, 5, 0, x2, y2, 20);
					}
				}

				// Links are handled even for rows below the visible range, clipped to the area, so
				// an arrow can still reach a visible cell.
				if (cells[row][col].amount > 0) {

					int v = cells[row][col].amount;
					// The target is the first cell in row-major order whose value equals amount;
					// no match means no arrow.
					int[] i = getRowAndColByAmount(v);
					int draw1 = 0;
					if (cells[row][col].enabled || cells[row][col].level > 0) {
						draw1 = 1;
					}
					if (i != null) {
						// 绘制竖向箭头线
						if (i[0] > row) {
							// 技能向下
							drawEdgeArrow(g, dx + 20, itemY + 20 + 19, dx + 20, y + (i[0] - scrollRow) * 60, 0, draw1, x, y, width, height);
						} else if (i[0] < row) {
							// 技能向上
							drawEdgeArrow(g, dx + 20, y + (i[0] - scrollRow) * 60 + 20 + 19, dx + 20, itemY, 2, draw1, x, y, width, height);
						}
						// Horizontal and vertical arrows are independent, so a link to a cell in
						// another row and column draws both.
						if (i[1] > col) {
							// 技能向右
							drawEdgeArrow(g, x + leftPad + i[1] * 50, itemY + 20, dx + 20 + 19, itemY + 20, 1, draw1, x, y, width, height);
						} else if (i[1] < col) {
							// 技能向左
							drawEdgeArrow(g, x + leftPad + i[1] * 50 + 39, itemY + 20, dx, itemY + 20, 3, draw1, x, y, width, height);
						}
					}
				}
			}
			if (row < rows + scrollRow) {
				// 绘制技能等级图标
				g.setClip(x, y, width, height);
				// The label value is row times 5, e.g. row 3 reads 15, drawn as 5-pixel glyphs
				// spaced 6 apart.
				int lvlValue = row * 5;
				int lvlX = x;
				int lvlY = itemY + 60 - 23;
				Image levelNum = numNormal;
				if (draw == 1) {
					levelNum = numHighlight;
				}
				String num = Integer.toString(lvlValue);
				for (int j = 0; j < num.length(); j++) {
					// Subtracting 48 turns the characters '0' to '9' into glyph indices.
					int index = num.charAt(j) - 48;
					TextUtil.drawRegion(g, levelNum, index * 6, 0, 5, 5, 0, lvlX + j * 6, lvlY, 20);
				}
			}
		}
		// 绘制选中光标
		if (showCursor) {
			// 绘制技能对应行的小格子
			int x1 = cursor[1] * 50 + x + leftPad;
			int y1 = (cursor[0] - scrollRow) * 60 + y;
			// A cursor scrolled above the area gets no corners, though its position is still
			// stored.
			if (y1 >= y) {
				UiHelper.drawSelectionCornersSized(g, x1, y1, 39, 39);
			}
			tipX = x1;
			tipY = y1;
			// 绘制技能的描述名字
			String name = cells[cursor[0]][cursor[1]].name;
			// Pulls x1 left so the name stays inside a 20-pixel right margin; the label is then
			// placed 39 pixels right of and below that point.
			if (g.getFont().stringWidth(name) + x1 > x + width - 20) {
				x1 = x + width - 20 - g.getFont().stringWidth(name);
			}
			y1 += 39;
			x1 += 39;
			this.labels.drawLabel(g, cells[cursor[0]][cursor[1]], x1, y1, "无技能");
		}
	}

	// 获得光标的坐标
	public int[] getCursorPosition() {
		// Returns the corner stored by the last paint, so it lags a cursor move until the next
		// paint.
		if (showCursor) {
			return new int[] { tipX, tipY };
		}
		return null;
	}

	// 根据cursor中的行和列，和通过按钮移动的方向，获得下一个cursor的位置
	public void moveCursor(int direction) {
		// 根据方向返回下一个格子
		switch (direction) {
		case 0:
			// Up: scrollRow drops one row when the new cursor row reaches the top visible row.
			if (cursor[0] > 0) {
				cursor = findNeighbor(cursor, 0);
				if (cursor[0] <= scrollRow && scrollRow > 0) {
					scrollRow--;
					return;
				}
			}
			return;
		case 1:
			// Left and right search the same row for the nearest non-null cell and stop at the
			// edge without wrapping.
			for (int col = cursor[1] - 1; col >= 0; col--) {
				if (cells[cursor[0]][col] != null) {
					cursor[1] = col;
					return;
				}
			}
			return;
		case 2:
			cursor = findNeighbor(cursor, 2);
			// Scrolls when the cursor reaches the last visible row and more rows remain below.
			if (cursor[0] >= scrollRow + visibleRows - 1 && scrollRow + visibleRows < cells.length) {
				scrollRow++;
			}
			return;
		case 3:
			for (int col = cursor[1] + 1; col < cells[cursor[0]].length; col++) {
				if (cells[cursor[0]][col] != null) {
					cursor[1] = col;
					return;
				}
			}
			return;
		default:
			return;
		}
	}

	/**
	 * Searches row by row in the given direction, preferring the same column and otherwise the
	 * first non-null cell of that row; with no candidate it returns a copy of the start. Each
	 * searched row must be at least as long as the current column.
	 */
	private int[] findNeighbor(int[] cursor2, int direction) {
		int[] ret = new int[2];
		ret[0] = cursor2[0];
		ret[1] = cursor2[1];
		int y = cursor2[1];
		switch (direction) {
		case 0:
			if (cursor2[0] > 0) {
				for (int i = cursor2[0] - 1; i >= 0; i--) {
					if (cells[i][y] != null) {
						return new int[] { i, y };
					}
					for (int j = 0; j < cells[i].length; j++) {
						if (cells[i][j] != null) {
							ret[0] = i;
							ret[1] = j;
							return ret;
						}
					}
				}
				return ret;
			}
			return ret;
		case 2:
			if (cursor2[0] < cells.length - 1) {
				for (int i = cursor2[0] + 1; i < cells.length; i++) {
					if (cells[i][y] != null) {
						return new int[] { i, y };
					}
					for (int j = 0; j < cells[i].length; j++) {
						if (cells[i][j] != null) {
							ret[0] = i;
							ret[1] = j;
							return ret;
						}
					}
				}
				return ret;
			}
			return ret;
		default:
			return ret;
		}
	}

	// 根据技能ID查找所在的行和列
	private int[] getRowAndColByAmount(int amount) {
		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++) {
				if (cells[i][j] == null) {
					continue;
				} else if (cells[i][j].value == amount) {
					return new int[] { i, j };
				}
			}
		}
		return null;
	}

	public boolean onPointer(PointerState ev) {

		if (tooltip != null) {
			if (tooltip.handleInput(ev)) {
				return true;
			}
		}
		boolean track;
		if (ev.pressed) {
			pressedItem = null;
			if (ev.startPos[0] >= areaX && ev.startPos[1] >= areaY && ev.startPos[0] <= areaX + areaW && ev.startPos[1] <= areaY + areaH) {

				pressed = true;
				dragStartY = ev.startPos[1];
				// For example areaX 0 and areaY 0 with a press at (95, 130) give visible row 2 and
				// column (95 - 30) / 50 = 1, then the row is offset by scrollRow.
				int i = (ev.startPos[1] - areaY) / 60;
				int j = (ev.startPos[0] - areaX - leftPad) / 50;
				if (i >= 0 && i < visibleRows) {
					i += scrollRow;
				}
				// The column bound uses row 0's length, so rows are treated as equally long; a
				// null cell leaves the cursor unchanged and pressedItem null.
				if (i < cells.length && j >= 0 && j < cells[0].length) {

					// 获取项目
					hovered = cells[i][j];
					if (hovered != null) {
						// 移动光标到该格
						cursor[1] = j;
						cursor[0] = i;

						// 记录按下的技能
						pressedItem = hovered;
					}
				}
				track = pressed;
			} else {
				pressed = false;
				track = false;
			}

		} else if (!pressed) {
			track = false;
		} else {
			// 移动事件
			if (ev.moved) {
				// 如果可以滚动1个时
				if (cells.length > visibleRows) {
					// Each full 60 pixels of drag scrolls one row the opposite way, e.g. dragging
					// from 200 to 75 gives step -2 and scrolls down two rows; the start then moves
					// to the current point, dropping the leftover pixels.
					int step = (ev.currentPos[1] - dragStartY) / 60;
					// 如果移动至少一个步骤
					if (step != 0) {
						// 步进单元
						onStep(-step);
						// 拖拽起始Y置为当前点击Y值
						dragStartY = ev.currentPos[1];

					}
				}
			}

			// 抬起时结束拖动
			if (ev.tapped) {
				// Release ends the drag but still reports the event as consumed.
				pressed = false;
				track = true;
			} else {
				track = pressed;
			}

		}
		if (track) {
			return true;
		}
		return false;
	}

	// 滚动指定行数
	public void onStep(int step) {
		// Clamped to the range 0 to cells.length - visibleRows, e.g. 10 rows, 4 visible, scrollRow
		// 5 plus 3 clamps to 6.
		this.scrollRow += step;
		if (scrollRow < 0) {
			scrollRow = 0;
		} else if (visibleRows + scrollRow >= cells.length) {
			scrollRow = cells.length - visibleRows;
		}
	}

	// 向下滚动一行
	public void onFail() {
		if (visibleRows + scrollRow < cells.length) {
			scrollRow++;
		}
	}

	// 向上滚动一行
	public void onComplete() {
		if (scrollRow > 0) {
			scrollRow--;
		}
	}

	// 选择第一个小格子
	public void selectFirst() {
		// Puts the cursor on the first non-null cell in row-major order; with none, the cursor
		// keeps its old value.
		scrollRow = 0;
		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++) {
				if (cells[i][j] != null) {
					cursor[0] = i;
					cursor[1] = j;
					return;
				}
			}
		}
	}
}
