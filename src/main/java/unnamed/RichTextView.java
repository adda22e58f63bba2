/*
 * Lays out and draws a scrollable block of text written in a small angle-bracket markup, and lets
 * the user move between its linked entries and tap them. The add and set methods queue raw
 * segments in texts. layoutLines passes them through the recursive wrapAndParse parser into
 * TextStyle entries in lines; each entry carries the pixel origin of its first row and its wrapped
 * rows. layoutLines then derives the selectable indices, the total line count and the visible line
 * count. Painting lays the text out on demand when lines is empty, and draws either a
 * pixel-creeping auto-scroll or a line-clipped window starting at scrollTop. D-pad navigation, the
 * ProgressListener callbacks and pointer drags move scrollTop or the selected entry, and tapping
 * an already selected entry notifies the attached ChangeListener.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Every TextStyle in lines is read through the same fields. left picks the kind: 0, 1, 2 and 6 are
 * text rows, 2 also draws an item placeholder and 6 a money image, 3 is a sprite, 4 a tab and 5 a
 * bare item icon. gap is the x of the first row and maxWidth is the pixel y of the first row.
 * labels are the wrapped rows and count is the color. width holds the id or sprite number, span
 * the item icon, top the aux value and decoration the id-255 object.
 */
public class RichTextView extends ScrollingLabel implements ProgressListener
{
	/** Holds pre-laid-out TextStyle elements. */
	public Vector lines;

	/** Holds the source text segments. */
	public Vector texts;

	/** Indices into `lines` for entries that can receive D-pad selection focus. */
	public Vector selectable = new Vector();

	/** Index of the currently selected line (used in link mode). */
	public int selected;

	/** 当前遍历到的超链文本的下标 */
	private int selectedLink;

	/** True when the selection-cursor is active (link navigation). */
	public boolean linkMode;

	/** Scroll offset in lines. */
	public int scrollTop;

	/** Number of visible lines in the viewport. */
	public int visibleLines;

	/** Total number of laid-out lines. */
	public int totalLines;

	/** Indicates whether a background frame should be drawn. */
	private boolean background;

	/** Indicates whether this control auto-scrolls content. */
	public boolean scrolling;

	/** Pixel scroll offset used for smooth scrolling text. */
	public int pixelOffset;

	/**
	 * When true, layout measures one reference glyph through FontRenderer, advances every
	 * character by that fixed width and places rows 18 pixels apart, ignoring this instance's
	 * charWidth and lineHeight.
	 */
	public boolean useTextWrap = false;

	/**
	 * Set by layoutLines once lines is built and reset by clear.
	 */
	public boolean laidOut;

	/**
	 * Left edge of the text area at the last paint (x plus 8); handleEvent subtracts it to turn a
	 * screen x into a content x.
	 */
	private int lastX;

	/**
	 * Top of the text area at the last paint (y plus 4); handleEvent combines it with scrollTop
	 * and dragRemainder to turn a screen y into a content y.
	 */
	private int lastY;

	/**
	 * When true, wrapAndParse advances every character by charWidth instead of asking the font,
	 * which puts the text on a fixed grid.
	 */
	private boolean compact;

	/**
	 * Read by wrapping only in compact mode; the compact constructor replaces it with the cell
	 * width plus 2.
	 */
	private int charWidth = TextUtil.font.charWidth('我');

	/**
	 * Pixel height of one line; every pixel y is divided by it to get a line index, so scrollTop,
	 * visibleLines and totalLines are all counted in these units.
	 */
	private int lineHeight = TextUtil.font.getHeight();

	/**
	 * Only when set do styles with align 1 draw centred on the view instead of at their wrapped x.
	 */
	private boolean highlighted;

	/**
	 * Static, so shared by every instance: drawVisibleLines writes the position of each drawn row
	 * of the selected entry here, and the last drawn row wins.
	 */
	public static int focusX = 0;

	public static int focusY = 0;

	/**
	 * Created by the first paintScrollbar call that needs it; handleEvent offers each pointer
	 * event to it before anything else.
	 */
	private ScrollBar scrollBar;

	/**
	 * Static pixel count added by item icon rows taller than a line. layoutLines resets it to 0,
	 * wrapAndParse adds to it and updateVisibleLines subtracts it, so laying out any instance
	 * changes it for all of them.
	 */
	public static int iconOffset = 0;

	private ChangeListener listener;

	/**
	 * Value handed to the listener's onIndexChanged when an already selected link is tapped again.
	 */
	private byte listenerMode;


	/**
	 * Set when a press starts inside the view bounds and cleared only when a tap event arrives;
	 * while it is set, drags scroll the content.
	 */
	private boolean pressed;

	/**
	 * Pixel remainder of drag scrolling: positive when dragged down, negative when dragged up.
	 */
	private int dragRemainder;

	public final void setHighlighted(boolean b) {
		highlighted = true;
	}

	/**
	 * Example: height 110 with a 20-pixel font gives (110 - 10) / 20 = 5 visible lines, or 4 when
	 * a title is passed. updateVisibleLines replaces this value once layoutLines runs.
	 */
	public RichTextView(String text, short x, short y, short width, short height, boolean drawBg, boolean autoScroll) {
		super(text, x, y, width, height);
		this.background = drawBg;
		this.scrolling = autoScroll;
		// 默认非紧凑布局
		this.compact = false;
		this.texts = new Vector();
		this.charWidth = TextUtil.font.charWidth('我');
		this.lineHeight = TextUtil.font.getHeight();

		// 计算可见行数：(height - 10) / lineHeight，有标题时再减 1
		this.visibleLines = (height - 10) / lineHeight;
		if (text != null) {
			this.visibleLines--;
		}
	}

	/**
	 * Compact layout with no title, background or auto-scroll. Every character occupies one UI
	 * cell sized from UiHelper's cell dimensions plus 2 pixels, so wrapped text lines up on a
	 * grid.
	 */
	public RichTextView(String text, short x, short y, short width, short height, boolean selectable, boolean static2,
			byte isEnabled) {
		super(null, x, y, width, height);
		background = false;
		scrolling = false;
		this.compact = true;
		this.texts = new Vector();

		// 紧凑布局使用统一的单元格宽高
		this.charWidth = UiHelper.getCellWidth((byte) 0) + 2;
		this.lineHeight = UiHelper.getCellHeight((byte) 0) + 2;

		this.visibleLines = (height - 10) / lineHeight;
	}

	/**
	 * In some layout modes, icon height/spacing impacts the final visible line
	 * count. This method recomputes {@code visibleLines} based on the current
	 * {@link #iconOffset} value.
	 */
	public void updateVisibleLines() {
		// Example: height 110, iconOffset 12 and lineHeight 20 give (110 - 10 - 12) / 20 = 4
		// lines; the division truncates.
		this.visibleLines = (height - 10 - iconOffset) / lineHeight;
	}

	/**
	 * Build line segments from the stored raw text. This lays out content
	 * according to whether the control is scrolling, compact or has wrapping.
	 *
	 * <p>Behavior determined by flags:
	 * <ul>
	 * <li>{@code scrolling} - when true, 16px of the width are reserved instead of 22px.</li>
	 * <li>{@code useTextWrap} - when true, glyphs are measured with FontRenderer at a fixed 18px line height.</li>
	 * </ul>
	 * </p>
	 */
	public void layoutLines() {
		// Segments wrap to the view width less 16 pixels when auto-scrolling and less 22
		// otherwise; a width of 200 wraps at 184 or at 178.
		int originalX = this.width;

		// Start fresh
		this.lines = new Vector();
		// Reset here because wrapAndParse only adds to it; without the reset, icon space from
		// earlier layouts would keep shrinking visibleLines.
		iconOffset = 0;


		for (int i = 0; i < this.texts.size(); i++) {
			// Each segment starts at the pixel y that UiHelper.measureTextBlockWithLine reports
			// for the last style so far; while lines is still empty the first segment starts at y
			// 0.
			int currentHeight = this.getContentHeight();
			String buffer = (String) this.texts.elementAt(i);

			if (this.scrolling) {
				int leftPadding = 16;
				if (this.useTextWrap) {
					// In this branch compact is forced on with the reference glyph width and
					// 18-pixel rows, while scrolling and line counts still divide by the
					// lineHeight field.
					FontRenderer.getInstance();
					int tw = FontRenderer.measureWidth("我");
					FontRenderer.getInstance();
					this.lines = wrapAndParse(this.lines, TextUtil.font, buffer, originalX - leftPadding, 0, currentHeight, 0xe7e7e7, 0, (byte) 0, true, tw, 18);
				} else {
					this.lines = wrapAndParse(this.lines, TextUtil.font, buffer, originalX - leftPadding, 0, currentHeight, 0xe7e7e7, 0, (byte) 0, compact, charWidth, lineHeight);
				}
			} else {
				// 右侧和左侧都用 18 + 4 做缩进
				if (this.useTextWrap) {
					FontRenderer.getInstance();
					int tw = FontRenderer.measureWidth("我");
					FontRenderer.getInstance();
					this.lines = wrapAndParse(this.lines, TextUtil.font, buffer, originalX - 18 - 4, 0, currentHeight, 0xe7e7e7, 0, (byte) 0, true, tw, 18);
				} else {
					this.lines = wrapAndParse(this.lines, TextUtil.font, buffer, originalX - 18 - 4, 0, currentHeight, 0xe7e7e7, 0, (byte) 0, compact, charWidth, lineHeight);
				}
			}
		}

		// Build initial list of selectable indices (those with a non-zero width)
		this.collectSelectable();

		// Recompute totals and visible lines for scrolling limits
		this.updateTotalLines();
		// Must follow the parsing loop, because that is where iconOffset grows for item icons
		// taller than a line.
		this.updateVisibleLines();
		this.laidOut = true;
	}

	/**
	 * The next layoutLines recomputes this value.
	 */
	public final void setVisibleLines(int count) {
		this.visibleLines = count;
	}

	public final void setScrolling(boolean status) {
		this.scrolling = true;
	}

	/**
	 * Wraps the text in a color tag so that layout parses it like any other markup. The color is
	 * written in decimal, which the color attribute parser accepts: color 255 and "hi" become
	 * <color=255|hi>. Null text is ignored.
	 */
	public void addColoredText(String aStatusBody, int color) {
		if (aStatusBody == null) {
			return;
		}

		String tagged = new StringBuffer("<color=").append(color).append("|").append(aStatusBody).append(">").toString();
		this.texts.addElement(tagged);
	}

	/**
	 * Only queued: if lines has already been built, the new text shows only after layoutLines runs
	 * again or clear empties lines.
	 */
	public void addText(String mStart) {
		if (mStart == null) {
			return;
		}
		this.texts.addElement(mStart);
	}

	/**
	 * clear sets lines to null, so the next paint lays the new text out again.
	 */
	public final void setText(String text) {
		if (text == null) {
			return;
		}
		// Clear all state and show the single text node
		this.clear();
		this.texts.addElement(text);
	}

	/**
	 * Resets scroll and selection along with the text; linkMode and the selectable indices stay as
	 * they are until the next layoutLines rebuilds selectable.
	 */
	public final void clear() {
		this.texts.removeAllElements();
		this.lines = null;
		this.laidOut = false;
		this.selected = 0;
		this.selectedLink = 0;
		this.scrollTop = 0;
		this.visibleLines = 0;
		this.totalLines = 0;
		this.pixelOffset = 0;
	}

	/**
	 * An entry is selectable when wrapAndParse stored a nonzero number in its width field. That
	 * happens for tags with an id and for sprite and tab markers.
	 */
	public final void collectSelectable() {
		selectable.removeAllElements();
		for (int i = 0; i < lines.size(); i++) {
			TextStyle style;
			if ((style = (TextStyle) lines.elementAt(i)).width != 0) {
				Integer value = new Integer(i);
				selectable.addElement(value);
			}
		}
	}

	/**
	 * Needs lines to be non-null. Returns the extent that UiHelper.measureTextBlockWithLine
	 * reports for the last style, or 0 when there are no styles.
	 */
	public int getContentHeight() {
		int h = 0;
		if (this.lines.size() == 0) {
			h = 0;
		} else {
			h = UiHelper.measureTextBlockWithLine((TextStyle) lines.lastElement(), this.lineHeight);
		}
		return h;
	}

	/**
	 * Integer division drops a partial last line: an extent of 130 pixels with 20-pixel lines
	 * gives 6.
	 */
	public void updateTotalLines() {
		this.totalLines = this.getContentHeight() / this.lineHeight;
	}

	/**
	 * Same tagging as addColoredText but without the null check, so a null body is appended by
	 * StringBuffer as the literal text null.
	 */
	public void appendColoredText(String body, int color) {
		String tagged = new StringBuffer("<color=").append(color).append("|").append(body).append(">").toString();
		this.texts.addElement(tagged);
	}

	/**
	 * Ensure the currently selected line is visible by adjusting scrollTop.
	 */
	private void ensureSelectionVisible() {
		TextStyle style;
		int selectedLine;
		if ((selectedLine = (style = (TextStyle) lines.elementAt(this.selected)).maxWidth / this.lineHeight) < this.scrollTop) {
			this.scrollTop = selectedLine;
			return;
		}
		if (selectedLine > this.scrollTop + this.visibleLines - 1) {
			this.scrollTop = selectedLine - this.visibleLines + 1 + style.labels.length;
		}
	}

	/**
	 * Toggle link mode on/off. When toggling on, selection jumps to the first
	 * selectable entry (if any).
	 */
	public final boolean toggleLinkMode() {
		// Returns false without changing mode when nothing is selectable; turning link mode off
		// leaves selected and selectedLink where they were.
		if (selectable == null || selectable.size() <= 0) {
			return false;
		}
		// Toggle
		this.linkMode = !this.linkMode;
		if (this.linkMode) {
			// Select first selectable
			this.selectedLink = 0;
			this.selected = ((Integer) selectable.elementAt(this.selectedLink)).intValue();
			ensureSelectionVisible();
		}
		return true;
	}

	/**
	 * Navigate in either link mode or fall back to scrolling mode.
	 */
	public final void navigate(int dpadAction) {
		// In link mode, actions 0 and 1 step to the previous selectable entry and 2 and 3 to the
		// next, stopping at either end. Otherwise 0 and 2 scroll one line and 1 and 3 scroll one
		// window. Any other value does nothing.
		if (this.linkMode) {
			switch (dpadAction) {
			case 0:
			case 1:
				// 上一个链接
				if (this.selectedLink > 0) {
					this.selectedLink--;
					this.selected = ((Integer) selectable.elementAt(this.selectedLink)).intValue();
					ensureSelectionVisible();
				}
				return;
			case 2:
			case 3:
				// 下一个链接
				if (this.selectedLink < selectable.size() - 1) {
					this.selectedLink++;
					this.selected = ((Integer) selectable.elementAt(this.selectedLink)).intValue();
					ensureSelectionVisible();
				}
				return;
			default:
				return;
			}

		} else {
			switch (dpadAction) {
			case 0:
				if (this.scrollTop > 0) {
					this.scrollTop--;
				}
				return;
			case 1:
					if (this.scrollTop > 0) {
						this.scrollTop -= this.visibleLines;
						if (this.scrollTop < 0) {
							this.scrollTop = 0;
						}
				}
					return;
			case 2:
					// The one-line step stops once the last line is at the bottom: with 12 total
					// and 5 visible lines, scrollTop stops at 7.
					if (this.scrollTop < this.totalLines - this.visibleLines) {
						this.scrollTop++;
					}
				return;
			case 3:
					if (this.scrollTop < this.totalLines - this.visibleLines) {
						this.scrollTop += this.visibleLines;
					}
				return;
			default:
				return;
			}
		}
	}

	/**
	 * Paints at the stored posX and posY. The scroll bar goes 14 pixels in from the right edge and
	 * is drawn only in the line-clipped mode, where scrollTop applies.
	 */
	public void paint(Graphics g) {
		if (this.background) {
			this.paintBackground(g, posX, posY);
		}
		this.paintAt(g, posX, posY);
		if (!this.scrolling) {
			this.paintScrollbar(g, this.posX + this.width - 14, posY + 3, this.height - 6);
		}
	}

	/**
	 * Draws the plain text lines (styles 0, 1 and 2) with the current scroll
	 * position; the integer argument is not used.
	 */
	public final void drawLines(Graphics g, int ignored) {
		// Draws only text kinds 0 to 2, through UiHelper.drawTextWithStyle with style 0 instead of
		// each style's own color and icons. A style stops at its first row past scrollTop +
		// visibleLines, so the row just below the window is still drawn and left to the clip.
		short x = this.posX;
		short y = this.posY;
		this.posX = x;
		this.posY = y;
		if (this.lines == null || this.lines.size() <= 0) {
			this.layoutLines();
		}
		int left = x + 8;
		int top = y + 4;
		g.setClip(0, top, GameConfig.screenWidth, this.height - 8);
		for (int i = 0; i < this.lines.size(); i++) {
			TextStyle textStyle = (TextStyle) this.lines.elementAt(i);
			if (textStyle.left == 0 || textStyle.left == 1 || textStyle.left == 2) {
				int textX = left + textStyle.gap;
				for (int row = 0; row < textStyle.labels.length; row++) {
					int rowTop = textStyle.maxWidth + this.lineHeight * row;
					int line = rowTop / this.lineHeight;
					if (line < this.scrollTop) {
						// Continuation rows start at the left margin; only the first row is
						// indented by gap.
						textX = left;
					} else {
						if (line > this.scrollTop + this.visibleLines) {
							break;
						}
						UiHelper.drawTextWithStyle(g, textStyle.labels[row], textX,
								rowTop - this.scrollTop * this.lineHeight + top + this.dragRemainder, 0);
						textX = left;
					}
				}
			}
		}
		// Recorded for handleEvent's pointer mapping, as paintAt does.
		this.lastX = x + 8;
		this.lastY = y + 4;
	}

	/**
	 * Like paint, but the scroll bar is 16 pixels in from the right and runs from posY to 8 pixels
	 * below the bottom edge.
	 */
	public final void paintWithTallScrollbar(Graphics g) {
		if (this.background) {
			this.paintBackground(g, this.posX, this.posY);
		}
		this.paintAt(g, this.posX, this.posY);
		if (!this.scrolling) {
			this.paintScrollbar(g, this.posX + this.width - 16, this.posY, this.height + 8);
		}
	}

	/**
	 * Helper that paints content at a specific origin and paints a
	 * background if requested. Calls layoutLines lazily when necessary.
	 */
	public final void paintContentAt(Graphics g, int x, int y, boolean paintBackground) {
		if (this.lines == null || this.lines.size() <= 0) {
			this.layoutLines();
		}
		if (paintBackground) {
			this.paintBackground(g, x, y);
		}
		this.paintAt(g, x, y);
	}

	private void paintBackground(Graphics g, int x, int y) {
		UiHelper.drawFrame(g, x, y, this.width, this.height, this.getStyle());
	}

	public void paintAt(Graphics graphics, int x, int y) {
		// Storing the origin makes the bounds checks in handleEvent and the centred text follow
		// wherever the view was last painted.
		this.posX = (short) x;
		this.posY = (short) y;
		if (this.lines == null || this.lines.size() <= 0) {
			layoutLines();
		}
		graphics.setClip(x, y, GameConfig.screenWidth, this.height);
		// In auto-scroll mode pixelOffset grows by one per paint once the content is taller than
		// the viewport, and wraps to minus the viewport height after passing the content height.
		// Example: height 108 with 10 lines of 20 pixels: 200 exceeds 100, the offset climbs to
		// 201 and then jumps to -100.
		if (this.scrolling) {
			UiHelper.drawTextList(graphics, this.lines, x + 8, y + 4, this.width - 13, this.height - 8, this.pixelOffset);
			if (this.totalLines * this.lineHeight > this.height - 8) {
				this.pixelOffset++;
			}
			if (this.pixelOffset > this.totalLines * this.lineHeight) {
				this.pixelOffset = -this.height + 8;
			}
		} else {
			// 普通模式：按 scrollTop 分行裁剪绘制
			drawVisibleLines(graphics,
						this.lines, 
						x + 8,
						y + 4, 
						this.selected, 
						this.linkMode, 
						this.scrollTop, 
						this.visibleLines, 
						this.width,
						this.height - 8, 
						this.dragRemainder, 
						this.lineHeight);
			// Kept in step with the drawing origin so handleEvent maps pointer positions onto the
			// rows just drawn.
			this.lastX = x + 8;
			this.lastY = y + 4;
		}
	}

	/**
	 * 绘制可见一部分：根据 scrollTop 与 visibleLines 计算显示区间并渲染图标、文本与选中高亮。
	 */
	protected final void drawVisibleLines(Graphics g,
											Vector vector,
											int x,
											int y,
											int selectedIdx,
											boolean isHighlighted,
											int scrollTop,
											int maxLines,
											int textOffset,
											int maxWidth,
											int dragRemainder,
											int lineHeight) {
		// From paintAt, the parameter named maxWidth is the clip height (height - 8), textOffset
		// is the view width used for centring, and isHighlighted is linkMode. The clip spans the
		// full screen width.
		g.setClip(0, y, GameConfig.screenWidth, maxWidth);
		// Styles are drawn in vector order. The break in the sprite and tab branches leaves this
		// whole loop, so no style after such an entry below the window is drawn.
		for (int i = 0; i < vector.size(); i++) {
			TextStyle textStyle;
			textStyle = (TextStyle) vector.elementAt(i);
			g.setFont(textStyle.font);
			if (textStyle.left == 0 || textStyle.left == 1 || textStyle.left == 2 
					|| textStyle.left == 6) {
				int textX = x + textStyle.gap;
				for (int row = 0; row < textStyle.labels.length; row++) {
					int top = (row * lineHeight + textStyle.maxWidth);
					int line = top / lineHeight;

					// 跳过上方不可见行
					if (line < scrollTop) { // 起始行之前
						// Reset to the left margin because only the first row starts at x + gap.
						textX = x;
						continue;
					} else if (line >= scrollTop + maxLines) { // 终点行之后(全部绘制完成)
						break;

					} 
					
					int offset = top - (scrollTop * lineHeight);
					// dragRemainder shifts the text by the part of a drag that has not yet been
					// turned into whole lines.
					int y2 = offset + y + dragRemainder;

					if (textStyle.left == 6) {
						// Anchor 36 is Graphics.LEFT | Graphics.BOTTOM, so icons hang from the
						// bottom of the row; the row's text then starts 22 pixels further right.
						g.drawImage(ImageBank.getMoneyImage((byte) 0),
								textX,
								y2 + lineHeight, 
								36);
						if (textStyle.span > 0) {
							g.drawImage(ImageBank.getItemImage(textStyle.span),
									textX,
									y2 + lineHeight,
									36);
						}
						textX += 22;
					}

					if (textStyle.left == 2) {
						g.drawImage(ImageBank.getUnknownBItemImage(),
								textX,
								y2 + lineHeight, 
								36);
						// The numbered item image is drawn after the placeholder at the same spot
						// when span is set.
						if (textStyle.span > 0) {
							g.drawImage(ImageBank.getItemImage(textStyle.span),
									textX,
									y2 + lineHeight, 
									36);
						}
						textX += 22;
					}

					// Every visible row of the selected entry gets a rectangle as wide as that
					// row's text in the current font, and focusX and focusY end up at the last of
					// those rows.
					if (isHighlighted && selectedIdx == i) {
						focusX = textX;
						focusY = y2;
						g.setColor(0xffff);
						g.drawRect(textX, 
								y2, 
								g.getFont().stringWidth(textStyle.labels[row]),
								lineHeight);
					}
					g.setColor(textStyle.count);

					// Rows are centred on the view only for align 1 while highlighted is set.
					if (textStyle.align != 1 || !this.highlighted) {
						g.drawString(textStyle.labels[row], textX, y2, 
								Graphics.LEFT | Graphics.TOP);
						textX = x;
					} else {
						// 居中对齐的字符串
						g.drawString(textStyle.labels[row], 
								this.posX + textOffset / 2, 
								y2,
								Graphics.HCENTER | Graphics.TOP);
					}
				}
			} else {
				// For sprite markers, width holds the pool index. The sprite is drawn at the
				// middle of its 16-pixel slot and of its line.
				if (textStyle.left == 3) {
					int spriteId = textStyle.width;
					int textX = textStyle.gap + x;
					int line;
					if ((line = textStyle.maxWidth / lineHeight) >= scrollTop) {
						if (line >= scrollTop + maxLines) {
							break;
						}
						int offset = textStyle.maxWidth + y - (scrollTop * lineHeight);
						// The clip is saved here and restored after the sprite call, so rows drawn
						// later keep this method's clip whatever the sprite drawing sets.
						int clipX = g.getClipX();
						int clipY = g.getClipY();
						int clipWidth = g.getClipWidth();
						int clipHeight = g.getClipHeight();
						// 绘制NPC图标
						SpriteManager.pools[spriteId].drawSprite(g, 
															ImageBank.getNpcIconImage(spriteId), 
															AnimCache.getNpcIconSprite(spriteId),  
															textX + (textStyle.offset >> 1), 
															offset + (lineHeight >> 1));
						g.setClip(clipX, clipY, clipWidth, clipHeight);
					}
				} else {
					// Tab markers are drawn by PanelRegistry.drawTab at the middle of their
					// 20-pixel slot with y at the bottom of the line, and the clip is guarded the
					// same way.
					if (textStyle.left == 4) {
						g.setFont(TextUtil.font);
						int textX = textStyle.gap + x;
						int line;
						if ((line = textStyle.maxWidth / lineHeight) >= scrollTop) {
							if (line >= scrollTop + maxLines) {
								break;
							}
							int offset = textStyle.maxWidth + y - (scrollTop * lineHeight);
							int clipX = g.getClipX();
							int clipY = g.getClipY();
							int clipWidth = g.getClipWidth();
							int clipHeight = g.getClipHeight();
							PanelRegistry.drawTab(g, 
													textStyle.width,
													textX + (textStyle.offset >> 1),
													offset + lineHeight
													);
							g.setClip(clipX, clipY, clipWidth, clipHeight);
						}
					}
				}
			}
			
		}

		// Restores the default font, because each style set its own above.
		g.setFont(TextUtil.font);
	}

	/**
	 * Nothing is drawn while all lines fit. The bar is created once and given the current scroll
	 * state on every paint.
	 */
	public final void paintScrollbar(Graphics g, int x, int top, int height) {
		if (totalLines > visibleLines) {
			g.setClip(x, top, GameConfig.screenWidth, height);
			if (scrollBar == null) {
				scrollBar = new ScrollBar(this);
			}
			scrollBar.setup(g, x, top, height, scrollTop, totalLines, visibleLines);
		}
	}

	/**
	 * Wraps text according to this view's useTextWrap choice: the FontRenderer reference width
	 * with 18-pixel rows, or proportional font widths with the default font height. The text
	 * starts at x 0 and the given top.
	 */
	public final Vector wrapText(Vector rawVec, 
									Font font, 
										String text, 
										int width,
										int gap, 
										int top, 
										int color, 
										int reserved, 
										byte align) {
		// 当 useTextWrap 为 true 时使用 TextWrapper
		if (this.useTextWrap) {
			return wrapAndParse(rawVec, font, text, width, 0, top, color, 0, (byte) 0, true, FontRenderer.measureWidth("我"), 18);
		} else {
			// fallback: use wrapAndParse (simple parser)
			return wrapAndParse(rawVec, font, text, width, 0, top, color, 0, (byte) 0, false, 0, TextUtil.font.getHeight());
		}
	}

	/**
	 * Static variant that starts a new vector at y 0, with proportional widths and the default
	 * font height.
	 */
	public static Vector wrapTextSimple(Vector rawVec, Font font, String text, int remaining, int indent, int top, int color, int reserved, byte align) {
		return wrapAndParse(null, font, text, remaining, 0, 0, color, 0, (byte) 0, false, 0, TextUtil.font.getHeight());
	}

	/**
	 * Core parser used by layoutLines and wrapText. It parses HTML-like markup
	 * into TextStyle objects while measuring glyph widths and wrapping text into
	 * lines that fit {@code maxWidth} pixels.
	 *
	 * <p>The parser supports &lt;br&gt;, &lt;s...&gt; and &lt;e...&gt; markers and tags with the
	 * attributes color, align, id, xy and itemicon.</p>
	 */
	private static Vector wrapAndParse(Vector rawLines,
										Font baseFont,
										String markup,
										int maxWidth,
										int gap,
										int currentOffsetY,
										int color,
										int lineCount,
										byte align,
										boolean compact,
										int charWidth,
										int lineHeight) {
		// gap is the x where the current row starts and currentOffsetY its pixel y. Both move
		// forward as styles are emitted, and they are the position a recursive call for nested
		// text continues from. lineCount is only accumulated and passed on to recursive calls.
		Vector lines;

		if (rawLines == null) {
			lines = new Vector();
		} else {
			lines = rawLines;
		}

		// currentX is the running pen position on the row being filled; it starts at gap, and
		// every wrapped row after the first restarts at 0.
		int currentX = gap;
		String txt = markup;

		int posY = 0;
		Vector buf = new Vector();

		// Each pass of the outer loop fills one row in cur and moves it to buf when the width runs
		// out, a <br> is met or the text ends. The rows in buf later become the labels of a single
		// style, stacked lineHeight apart below its first-row y.
		for (posY = 0; posY < txt.length();) {
			char ch;
			int cw = 0;
			String cur = "";

			while (posY < txt.length()) {
				ch = txt.charAt(posY);

				// Any exception while handling a tag, such as a '<' too close to the end of the
				// text or a malformed number, returns the lines built so far; rows still waiting
				// in buf are not added.
				try {
					if (ch == '<') {
						// Special handling for literal <br> — convert to a newline
						if (txt.charAt(posY + 1) == 'b' && txt.charAt(posY + 2) == 'r' && txt.charAt(posY + 3) == '>') {
							posY += 4;
							break;
						}
						// commit the current accumulated segment
						if (cur.length() > 0 || buf.size() > 0) {
							// Text gathered before a tag becomes its own kind-0 style, so the
							// tag's content starts exactly where that text ended.
							buf.addElement(new String(cur));

							String[] labels = toTrimmedArray(buf);
							// push the accumulated text as a plain style
							TextStyle st;
							(st = new TextStyle()).left = 0;
							st.count = color;
							st.gap = gap;
							st.maxWidth = currentOffsetY;
							st.labels = labels;
							st.font = baseFont;
							st.align = align;
							lines.addElement(st);
							lineCount += labels.length - 1;

							TextStyle s2;
							// The pen follows the last row. For a single row it moves to the row
							// width plus the style's gap; for several rows it moves to the last
							// row's width, because continuation rows start at 0. Example: gap 30
							// and a single 50-pixel row put the tag at x 80, and currentOffsetY
							// moves to the last row's y.
							if ((s2 = (TextStyle) lines.lastElement()).labels != null && s2.labels.length > 0) {
								if (s2.labels.length == 1) {
									currentX = baseFont.stringWidth(s2.labels[s2.labels.length - 1]) + s2.gap;
									if (s2.span > 0) {
										currentX += 22;
									}
								} else {
									currentX = baseFont.stringWidth(s2.labels[s2.labels.length - 1]);
								}
								gap = currentX;
								currentOffsetY = s2.maxWidth + (s2.labels.length - 1) * lineHeight;
							}
						}
						cur = "";
						buf.removeAllElements();

						int tagEnd;
						// find end of tag; fall back to the last character
						if ((tagEnd = findTagEnd(markup, posY)) == -1) {
							tagEnd = markup.length() - 1;
						}

						// tag is the text between '<' and the matching '>' found by findTagEnd, so
						// nested tags stay inside it.
						String tag = txt.substring(posY + 1, tagEnd);
						// A tag whose first character is s is a sprite marker whose remaining
						// characters must be a number; <s12> gives sprite 12, and a non-numeric
						// rest throws into the catch below.
						if (txt.charAt(posY + 1) == 's') {
							// <s...> sprite marker
							int id = Integer.parseInt(tag.substring(1, tag.length()));
							TextStyle s2;
							(s2 = new TextStyle()).left = 3;
							s2.width = id;
							s2.gap = gap;
							s2.maxWidth = currentOffsetY;
							s2.offset = 16;
							s2.align = align;
							// 是否理应换到下一行
							if (currentX + s2.offset > maxWidth) {
								// Example: with maxWidth 178, a sprite at currentX 170 would need
								// 186, so it moves to x 0 of the next line, and following text
								// continues on that line.
								s2.maxWidth += lineHeight;
								s2.gap = 0;
								gap = 0;
								currentOffsetY += lineHeight;
							}
							lines.addElement(s2);
							// skip past tag
							posY += tag.length() + 2;
							// The posY step above skips '<', the tag text and '>', so <s12>
							// advances by 5; the content after the marker starts 16 pixels to its
							// right.
							gap += 16;
							currentX = gap;
							continue;
						}
						// Tab markers work the same way with a 20-pixel slot and a 21-pixel
						// advance.
						if (txt.charAt(posY + 1) == 'e') {
							// <e...> tab marker
							int id = Integer.parseInt(tag.substring(1, tag.length()));
							TextStyle s2;
							(s2 = new TextStyle()).left = 4;
							s2.font = baseFont;
							s2.width = id;
							s2.gap = gap;
							s2.maxWidth = currentOffsetY;
							s2.offset = 20;
							s2.align = align;
							if (currentX + s2.offset > maxWidth) {
								s2.maxWidth += lineHeight;
								s2.gap = 0;
								gap = 0;
								currentOffsetY += lineHeight;
							}
							lines.addElement(s2);
							posY += tag.length() + 2;
							gap += 21;
							currentX = gap;
							continue;
						}
						// Process other inline tags: color, align, id, itemicon, xy
						ObjectId signal = null;
						// Other tags carry attributes, as in <color=0xff0000|text> or
						// <id=5|7|text>. The attributes come before the last '|' that is not
						// inside a nested tag, and the visible text comes after it.
						int decId = 0;
						Font tagFont = baseFont;
						// The local named left holds the color for this tag's text and starts as
						// the inherited color.
						int left = color;
						String attr;
						// color attribute: supports "0x" hex or decimal
						if ((attr = getAttribute(tag, "color")) != null && attr.length() > 0) {
							attr = attr.toLowerCase();
							if (attr.startsWith("0x")) {
								left = Integer.parseInt(attr.substring(2), 16);
							} else {
								left = Integer.parseInt(attr);
							}
						}

						String sAlign = getAttribute(tag, "align");
						int iAlign = 0;
						if (sAlign != null && sAlign.length() > 0) {
							try {
								iAlign = Integer.parseInt(sAlign);
							} catch (Exception e) {
							}
						}
						String sid;
						String sid2 = null;
						// parse custom id value (e.g. for item or hyperlink types)
						if ((sid = getAttribute(tag, "id")) != null && sid.length() > 0) {
							sid2 = getAttributeAfterId(tag, sid);
						}
						int left2 = 0;
						if (sid != null && sid.length() > 0) {
							int id2 = Integer.parseInt(sid);
							decId = id2;
							// if explicit color not provided, derive via palette
							if (attr == null || attr.length() <= 0) {
								left = getColorForId(id2);
							}
							// parse id2 into decoded context when provided
							if (sid2 != null && sid2.length() > 0) {
								// Id 255 turns the second field into an encoded object reference.
								// Any other id reads the second field as a number, which goes into
								// the style's top field and is returned by getSelectedAux.
								if (id2 == 255) {
									signal = new ObjectId(UiHelper.encodeIdPair(sid2));
								} else {
									left2 = Integer.parseInt(sid2.trim());
								}
							}
						}

						// parse relative coordinate attribute
						String rect = getAttribute(tag, "xy");
						short[] points = null;
						// xy must be two comma-separated integers: xy=10,20 gives {10, 20}. A
						// missing comma or a bad number leaves points null.
						if (rect != null) {
							try {
								String x1 = rect.substring(0, rect.indexOf(","));
								String x2 = rect.substring(rect.indexOf(",") + 1);
								points = new short[2];
								points[0] = (short) Integer.parseInt(x1.trim());
								points[1] = (short) Integer.parseInt(x2.trim());
							} catch (Exception e) {
								points = null;
							}
						}
						String itemicon = getAttribute(tag, "itemicon");
						String span = getTextAfterPipe(tag);

						// If the span has an itemicon, increase reserved height to accommodate icon
						if (itemicon != null && span.length() > 0 && lineHeight < 22) {
							// An icon row takes 22 pixels. With 16-pixel lines the text moves down
							// 6 pixels, and the same 6 are added to iconOffset so that
							// updateVisibleLines can remove them from the window.
							currentOffsetY += 22 - lineHeight;
							iconOffset += 22 - lineHeight;
						}

						// Visible text, which may itself contain tags, is parsed recursively into
						// the same vector with this tag's color and alignment, starting at the
						// current pen position and row.
						if (span.length() > 0) {
							lines = wrapAndParse(lines, 
								tagFont, 
								span, 
								maxWidth,
								gap, 
								currentOffsetY, 
								left, 
								lineCount, 
								(byte) iAlign, 
								compact,
								charWidth,
								lineHeight);
						} else if (itemicon != null) {
							// itemicon enclosed in tag without additional visible text
							TextStyle s2;
							(s2 = new TextStyle()).left = 5;
							// A tag with an item icon but no text becomes a kind-5 style with no
							// rows, placed like a sprite marker but with a 20-pixel slot and a
							// 22-pixel advance.
							s2.font = baseFont;
							s2.width = decId;
							s2.decoration = signal;
							s2.span = (short) Integer.parseInt(itemicon.trim());
							s2.labels = new String[0];
							s2.gap = gap;
							s2.maxWidth = currentOffsetY;
							s2.offset = 20;
							s2.align = align;
							if (currentX + s2.offset > maxWidth) {
								s2.maxWidth += lineHeight;
								s2.gap = 0;
								gap = 0;
								currentOffsetY += lineHeight;
							}
							lines.addElement(s2);
							posY += tag.length() + 2;
							gap += 22;
							currentX = gap;
							continue;
						}

						// With no style yet to carry the attributes, parsing stops here.
						if (lines.size() <= 0) {
							return lines;
						}

						// Apply the tag attributes to the last produced line
						TextStyle lastLine = (TextStyle) lines.lastElement();
						// The attributes go on the last style the recursive call produced, which
						// holds the tag's final row of text. An id already set there by a nested
						// tag is kept unless this tag's id is 255.
						lastLine.columnWidths = points;
						if (itemicon != null) {
							lastLine.left = 2;
							lastLine.span = (short) Integer.parseInt(itemicon.trim());
						}
						if (decId == 255) {
							lastLine.decoration = signal;
							lastLine.width = decId;
						} else if (lastLine.width <= 0) {
							lastLine.top = left2;
							lastLine.width = decId;
						}
						// The pen and the row are recomputed from that style as after the
						// plain-text flush, adding 22 pixels when the style now shows an item
						// icon.
						if (lastLine.labels != null && lastLine.labels.length > 0) {
							if (lastLine.labels.length == 1) {
								currentX = baseFont.stringWidth(lastLine.labels[lastLine.labels.length - 1]) + lastLine.gap;
								if (lastLine.span >= 0 && lastLine.left == 2) {
									currentX += 22;
								}
							} else {
								currentX = baseFont.stringWidth(lastLine.labels[lastLine.labels.length - 1]);
							}
							gap = currentX;
							currentOffsetY = lastLine.maxWidth + (lastLine.labels.length - 1) * lineHeight;
						}

						// bounds check on the tag end, then continue after it - if we reached the end, return
						markup.charAt(tagEnd);
						// buf was cleared before the tag, so returning when the tag ends the text
						// loses nothing.
						posY = tagEnd + 1;
						if (posY < txt.length()) {
							continue;
						}
						return lines;
					}
				} catch (Exception e) {
					return lines;
				}

				// Compact mode gives every character the same width; otherwise the font measures
				// each one.
				cw = compact ? charWidth : baseFont.charWidth(ch);

				// A character that would pass maxWidth ends the row and is read again as the first
				// character of the next row. Example: with 12-pixel characters, gap 0 and maxWidth
				// 100, eight characters fit (96) and the ninth starts row two.
				if (currentX + cw > maxWidth) {
					break;
				}
				currentX += cw;
				cur = new StringBuffer(String.valueOf(cur)).append(ch).toString();
				posY++;
			}

			buf.addElement(new String(cur));
			// Continuation rows start at the left edge, not at gap.
			currentX = 0;
		}

		// Commit remaining buffered labels as a final style
		String[] last = toTrimmedArray(buf);
		// The final style takes the gap and y that were current when its first row began.
		TextStyle textStyle2;
		(textStyle2 = new TextStyle()).gap = gap;
		textStyle2.maxWidth = currentOffsetY;
		textStyle2.count = color;
		textStyle2.left = 0;
		textStyle2.labels = last;
		textStyle2.font = baseFont;
		textStyle2.align = align;
		lines.addElement(textStyle2);
		return lines;
	}

	/**
	 * Colors for ids given without an explicit color: 7, 6 and 5 each have their own, 2 to 4 share
	 * one, and every other id, including 255, gets the default.
	 */
	public static int getColorForId(int id) {
		switch (id) {
		case 7:
			return 0xffcc66;
		case 6:
			return 0xcc0000;
		case 5:
			return 0x33ff;
		case 4:
			return 0x97ed00;
		case 3:
			return 0x97ed00;
        case 2:
			return 0x97ed00;
		default:
			return 0xde00;
		}
	}

	/**
	 * Returns what follows the last '|' that comes before the first '<', or the whole string when
	 * there is no such pipe. Example: id=3|a<color=1|b> gives a<color=1|b>, which leaves the
	 * nested tag for the recursive parse.
	 */
	public static String getTextAfterPipe(String inputString) {
		int start = 0;
		int index = 0;
		String text = inputString;
		int tagI = inputString.indexOf("<");
		while ((index = text.indexOf("|", index)) != -1) {
			if (index > tagI && tagI >= 0) {
				break;
			}
			index++;
			start = index;
		}

		return inputString.substring(start);
	}

	/**
	 * Takes the text after the last '|' (character 124) unless that pipe is at index 0, up to an
	 * exclusive end of length - 2 when the string ends in '>' and length - 1 otherwise, then trims
	 * it.
	 */
	public static String getTrimmedLabel(String input) {
		int index = 0;
		int end = input.length() - 1;

		if (input.charAt(end) == '>') {
			end = input.length() - 2;
		}
		if (input.lastIndexOf(124) > 0) {
			index = input.lastIndexOf(124) + 1;
		}
		return input.substring(index, end).trim();
	}

	/**
	 * Matches the '<' at pos with its '>' by counting the '<' characters seen before each '>'.
	 * Example: <a<b>c> from 0 counts two opens before the '>' at 4, which closes only one, so the
	 * next '>' at 6 is returned. With no '>' after pos, the last index of the string is returned.
	 */
	public static int findTagEnd(String str, int pos) {
		int depth = 0;
		int openIndex = 0;
		int closeIndex = 0;
		openIndex = str.indexOf("<", pos);
		closeIndex = (str.indexOf(">", pos));

		if (closeIndex < 0) { // 没找到
			return str.length() - 1;
		}

		if (openIndex < 0) {
			return closeIndex;
		}

		// 按嵌套深度寻找与起始 "<" 对应的 ">"
		while (true) {
			if (openIndex >= 0 && closeIndex > openIndex) {
				openIndex = str.indexOf("<", openIndex + 1);
				depth++;
			} else if (openIndex < 0 || closeIndex < openIndex) {
				depth--;

				if (depth > 0) {
					closeIndex = (str.indexOf(">", closeIndex + 1));
					if (closeIndex < 0) {
						return str.length() - 1;
					}
				} else {
					return closeIndex;
				}
			}

			if (depth < 0) {
				if (closeIndex < 0 || (str.charAt(closeIndex) != '>' && str.charAt(closeIndex) != '<')) {
					return closeIndex;
				}
				return closeIndex - 1;
			}
		}

	}

	/**
	 * Copies each row trimmed, so a row broken at a space keeps no spaces at its ends.
	 */
	public static String[] toTrimmedArray(Vector anArrayList) {
		String[] ss = new String[anArrayList.size()];
		for (int i = 0; i < ss.length; i++) {
			ss[i] = new String((String) anArrayList.elementAt(i)).trim();
		}
		return ss;
	}

	/**
	 * Finds the first occurrence of attr anywhere in the lowercased tag, not as a whole word, and
	 * returns null when a nested '<' comes before it. The value starts after the next '=', skips
	 * leading spaces and ends at a space, '>', '|' or character 12288. A value that runs to the
	 * end of the string gives null. Example: color=0xFF|hi gives 0xff.
	 */
	public static String getAttribute(String text, String attr) {
		String lowerCase;
		int begin = (lowerCase = text.toLowerCase()).indexOf("<");
		if (lowerCase.indexOf(attr) >= 0) {
			if (begin > 0 && begin < lowerCase.indexOf(attr)) {
				return null; // 属性查找范围超出标签
			}
			int eqIndex;
			int pos = eqIndex = lowerCase.indexOf("=", lowerCase.indexOf(attr));
			/** 查找属性值的结束位置 */
			String anchor = "";
			while(true) {
				pos++;
				if (pos > lowerCase.length() - 1) {
					return null;
				}

				char ch;
				anchor = new StringBuffer(String.valueOf(anchor)).append(ch = lowerCase.charAt(pos)).toString();
				if ((anchor = anchor.trim()).equals("")) {
					continue;
				}
				if (ch == ' ' || ch == '>' || ch == 12288 || ch == '|') {
					break;
				}
			}
			return lowerCase.substring(eqIndex + 1, pos).trim();
		}
		return null;
	}

	/**
	 * Finds attrName, the id value, at or after the first "id", then reads from the '|' after it
	 * up to the next '|' or '>'. The result is lowercased and untrimmed, and reaching the end of
	 * the string first gives null.
	 */
	public static String getAttributeAfterId(String text, String attrName) {
		String lowerCase;
		int index1 = (lowerCase = text.toLowerCase()).indexOf("id");
		if (lowerCase.indexOf(attrName, index1) >= 0) {
			int pipeIndex;
			int pos = pipeIndex = lowerCase.indexOf("|", lowerCase.indexOf(attrName, index1));
			String anchor = "";
			while(true) {
				pos++;
				if (pos > lowerCase.length() - 1) {
					return null;
				}
				char ch;
				anchor = new StringBuffer(String.valueOf(anchor)).append(ch = lowerCase.charAt(pos)).toString();
				if(anchor.equals("")){
					continue;
				}

				if (ch == '>' || ch == '|') {
					break;
				}
			}

			return lowerCase.substring(pipeIndex + 1, pos);
		}

		return null;
	}

	public final void setLeft(short left) {
		this.posX = left;
	}

	public final void setTop(short top) {
		this.posY = top;
	}

	public final void setWidth(short width) {
		this.width = width;
	}

	public final void setHeight(short height) {
		this.height = height;
	}

	public final void disableBackground(boolean disable) {
		this.background = false;
	}

	public final short getWidth() {
		return this.width;
	}

	public final short getHeight3() {
		return this.height;
	}

	/**
	 * Every getSelected method reads the style at selected, so lines must be laid out and selected
	 * must be in range; the null check covers only a null element. This one returns the id kept in
	 * width.
	 */
	public final int getSelectedCode() {
		TextStyle style2;
		if ((style2 = (TextStyle) lines.elementAt(this.selected)) != null) {
			return style2.width;
		}
		return 0;
	}

	/**
	 * Holds the object reference built for an id 255 tag.
	 */
	public final ObjectId getSelectedTag() {
		TextStyle style2;
		if ((style2 = (TextStyle) lines.elementAt(this.selected)) != null) {
			return style2.decoration;
		}
		return null;
	}

	/**
	 * The number after the id's second pipe, for ids other than 255.
	 */
	public final int getSelectedAux() {
		TextStyle style2;
		if ((style2 = (TextStyle) lines.elementAt(this.selected)) != null) {
			return style2.top;
		}
		return 0;
	}

	/**
	 * Rows are joined with no separator, so wrapping adds no spaces to the result.
	 */
	public final String getSelectedText() {
		TextStyle style2;
		if ((style2 = (TextStyle) lines.elementAt(this.selected)) != null) {
			String text = "";
			for (byte b = 0; b < style2.labels.length; b = (byte) (b + 1)) {
				text = new StringBuffer(String.valueOf(text)).append(style2.labels[b]).toString();
			}
			return text;
		}
		return "";
	}

	/**
	 * The xy pair of the tag that produced the style, or null.
	 */
	public final short[] getSelectedPoints() {
		TextStyle style2;
		if ((style2 = (TextStyle) lines.elementAt(this.selected)) != null) {
			return style2.columnWidths;
		}
		return null;
	}

	public final void setListener(ChangeListener listener) {
		this.listener = listener;
	}

	public final void setListenerWithMode(ChangeListener listener, byte mode) {
		this.listener = listener;
		this.listenerMode = 3;
	}

	/**
	 * Handle pointer events: scroll bar dragging, pressing to select, and swipe navigation.
	 */
	public final boolean handleEvent(PointerState ps) {
		// The scroll bar gets each event first, and the event stops here when its handleInput
		// returns true.
		if (scrollBar != null && scrollBar.handleInput(ps)) {
			return true;
		}
		if (ps.pressed) {
			short x = ps.startPos[0];
			short y = ps.startPos[1];
			// The bounds are exclusive, so a press exactly on an edge is ignored; a press outside
			// does not clear pressed either.
			if (x > posX && x < posX + width && y > posY && y < posY + height) {
				pressed = true;
			}

			if (pressed) {
				// 历遍所有可点击链接, 考虑单行显示多个链接的情况
				short dx = ps.startPos[0];
				short dy = ps.startPos[1];
				int sel;
				// The do/while that always breaks acts as a labelled block, so a hit can leave
				// both loops with a single break.
				outerloop:
				do {
					sel = -1;
					if (selectable != null && selectable.size() > 0) {
						// 将点击位置转为内容坐标
						int sX = dx - lastX;
						// Screen to content coordinates: with lastY 104, scrollTop 3, lineHeight
						// 20 and no drag, a tap at y 130 maps to 26 + 60 = 86.
						int sY = (dy - lastY - dragRemainder) + scrollTop * lineHeight;
						for (int i = 0; i < selectable.size(); i++) {
							// 循环历遍所有可选项
							int index = ((Integer) selectable.elementAt(i)).intValue();

							TextStyle aPiece;
							// The first row spans from the style's gap to gap plus its width in
							// TextUtil.font, plus 22 for an icon entry, and sits in the band
							// maxWidth to maxWidth + lineHeight; all comparisons are strict.
							if ((aPiece = (TextStyle) lines.elementAt(index)).labels != null) {
								// 第一行采用block定位
								int width = TextUtil.font.stringWidth(aPiece.labels[0]);
								if (aPiece.left == 2) {
									width += 22;
								}
								// 命中第一行时直接返回
								if (sX > aPiece.gap && sX < aPiece.gap + width) {
									if (sY > aPiece.maxWidth && sY < aPiece.maxWidth + lineHeight) {
										sel = i;
										break outerloop;
									}
								}

								// 后面每一行实际按照字符长度定位
								for (int j = 1; j < aPiece.labels.length; j++) {
									// Later rows start at content x 0, and each one occupies its
									// own lineHeight band.
									if (sX > 0 && sX < (TextUtil.font.stringWidth(aPiece.labels[j]))) {
										if (sY > aPiece.maxWidth + j * lineHeight && 
												sY < aPiece.maxWidth + (j + 1) * lineHeight) {
											sel = i;
											break outerloop;
										}
									}
								}
							}
						}
					}
					break;
				} while (true);

				if (sel >= 0) {
					// Only a tap on the entry already selected in link mode fires the listener; a
					// first tap just selects the entry and turns link mode on.
					if (linkMode && selectedLink == sel && listener != null) {
						// 已经选中时的行为
						listener.onIndexChanged(listenerMode);
					}
					linkMode = true;

					selectedLink = sel;
					// 选中的序号
					this.selected = ((Integer) selectable.elementAt(selectedLink)).intValue();

					ensureSelectionVisible();
				}
			}
		}

		if (!pressed) {
			return false;
		}

		if (ps.moved) {
			// Content shorter than the window does not drag; returning here also skips the tap
			// handling below.
			if (this.totalLines < this.visibleLines) {
				return pressed;
			}
			// dragRemainder first holds the whole distance since startPos; full lines become
			// scroll steps and the rest stays as a pixel shift. Example with 20-pixel lines: +47
			// lowers scrollTop by 2 and leaves 7, and startPos moves to current - 7 so the next
			// move is measured from there. A drag of -47 raises scrollTop by 2 and leaves -7.
			this.dragRemainder = ps.currentPos[1] - ps.startPos[1];
			int pb = this.dragRemainder / lineHeight;
			this.scrollTop -= pb;

			this.dragRemainder %= lineHeight;

			if (pb != 0) {
				ps.startPos[1] = (short) (ps.currentPos[1] - this.dragRemainder);
			}
			if (this.scrollTop < 0) {
				this.scrollTop = 0;
			} else if (this.scrollTop + this.visibleLines >= this.totalLines) {
				this.scrollTop = this.totalLines - this.visibleLines;
			}
			// At the top the content is not pulled further down, and at the bottom not further up,
			// so any leftover shift in that direction is dropped.
			if (this.scrollTop == 0 && this.dragRemainder > 0) {
				this.dragRemainder = 0;
			}
			if (this.scrollTop + this.visibleLines >= this.totalLines && this.dragRemainder < 0) {
				this.dragRemainder = 0;
			}
		}

		if (ps.tapped) { // 发生点击行为
			// A tap ends the press and reports the event as consumed.
			pressed = false;
			return true;
		}
		return pressed;
	}

	/**
	 * Moves by step lines, then clamps below at 0 or above at totalLines - visibleLines, checking
	 * the lower bound first.
	 */
	public final void onStep(int step) {
		this.scrollTop += step;
		if (this.scrollTop < 0) {
			this.scrollTop = 0;
			return;
		}
		if (this.visibleLines + this.scrollTop >= this.totalLines) {
			this.scrollTop = this.totalLines - this.visibleLines;
		}
	}

	@Override
	public void onFail() {
		// 下一个选项 / 向下滚动
		this.navigate(2);
	}

	@Override
	public void onComplete() {
		// 上一个选项 / 向上滚动
		this.navigate(0);
	}
}
