/*
 * Plays a frame-driven intro story: each paint call draws one frame and advances counters, so the
 * story moves only while paint keeps being called and input is passed to handleTouch or
 * handleAction. Stage 0 shows a two-line caption; stages 1 to 8 each show an animated scene, then
 * a title fading in, then a section from txt/ani.txt whose lines fade in one by one in
 * drawTextScroll. paint, advanceStage and handleAction share the stage, section, line and frame
 * counters. A tap speeds the current fade, leaves a pause, or, once a section is finished, starts
 * the next stage; after the last section it sets LoginScreen2.pendingLogin. When inStorySections
 * is false, paint instead runs a fade-out scene and pages currentLines on taps.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class StoryPlayer {
	/**
	 * Centres a 240-pixel-wide layout; e.g. a 320-wide screen gives (320 - 240) >> 1 = 40, added
	 * to most x values in positions.
	 */
	private static final int offsetX = (GameConfig.screenWidth - 240) >> 1;
	/**
	 * Anchor points for scene images and titles; index 26 is not a point but the top and bottom y
	 * of the text area (70 and 280), used by drawTextScroll and for the prompt image.
	 */
	private static final int[][] positions = { { 120 + offsetX, 53 }, { 12 + offsetX, 44 }, { 195 + offsetX, 44 }, { 120 + offsetX, 23 }, { 120 + offsetX, 15 }, { 150+ offsetX, 170 }, { 119+ offsetX, 170 }, { 123+ offsetX,170 }, { 159+ offsetX, 207 }, { 163+ offsetX, 207 }, { 114+ offsetX, 111 }, { 118+ offsetX, 111 }, { 124+ offsetX, 177 }, { 132+ offsetX, 184 }, { 139+ offsetX, 191 },{148 + offsetX, 199},  { 116+ offsetX, 160 }, { 116+ offsetX, 149 }, { 116+ offsetX, 138 }, { 116+ offsetX, 127 }, { 150 + offsetX, 239 }, { 154 + offsetX, 237 }, { 9 + offsetX, 244 }, { 15 + offsetX, 242 }, { 125+ offsetX, 49 }, { 129+ offsetX, 48 }, { 70, 280 } };
	/**
	 * Seven greys from dark to light used as fade ramps for titles and text lines; the last entry
	 * is the settled colour.
	 */
	private static final int[] colors = { 0x333333, 0x373737, 0x4A4A4A, 0x616161, 0xBBBABB, 0xD3D3D3, 0xE7E7E7 };
	private static final int centerY = GameConfig.screenHeight >> 1, centerX = GameConfig.screenWidth >> 1;
	/**
	 * stage picks the scene (0 to 8), sectionIndex the row of sections being shown, lineIndex the
	 * line now fading in on the current page.
	 */
	private int stage, sectionIndex, lineIndex;
	private String[][] sections;
	private String[] currentLines;
	private MapRenderer imageBank;
	private boolean inStorySections = true;
	private long frameCount;
	/**
	 * fadeCount and fadeRows grow by 3 every second frame to size the black band of the fade-out
	 * scene; figureCount is how many repeated figures stages 6 and 7 have revealed.
	 */
	private int fadeRows, fadeCount, figureCount;
	/**
	 * Layout set by drawTextScroll: lineTotal lines in the section, scrollSteps lines left for a
	 * second page, visibleLines on the current page, lineY the y of its first line, lineHeight the
	 * step between lines.
	 */
	private int lineTotal, scrollSteps, visibleLines, lineY, lineHeight;
	/**
	 * Set whenever a new section or page begins so the next drawTextScroll recomputes the layout;
	 * in story mode, taps that would speed a fade are ignored while it is set.
	 */
	private boolean layoutDirty = true;
	private int firstLineIndex;
	/**
	 * Set by a tap so the fade moves every frame instead of every 4th; cleared on each relayout.
	 */
	private boolean waitingInput;
	private byte colorStep;
	/**
	 * scrolling false means the text is paused for a tap; finished means the whole section is
	 * shown and the next tap moves on.
	 */
	private boolean scrolling, finished;
	/**
	 * Ramp step of the title colour, reset to 0 by advanceStage in story mode.
	 */
	private int titleColorIndex;

	StoryPlayer() {
		this.imageBank = new MapRenderer();
		// Each row is one section's lines; stage 0 reads the first two lines of section 0.
		this.sections = TextLoader.loadParagraphs("txt/ani.txt");
	}

	public final void paint(Graphics gfx) {
		// The whole screen is cleared on every call, so each visible element is redrawn each
		// frame.
		gfx.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		gfx.setColor(0);
		gfx.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		gfx.setColor(0xE7E7E7);
		if (this.inStorySections) {
			if (this.stage > 0 && this.stage < 8) {
				gfx.drawImage(this.imageBank.getImage((short) 10), centerX, 23, 3);
				gfx.drawImage(this.imageBank.getImage((short) 22), centerX, 15, 3);
				gfx.drawImage(this.imageBank.getImage((short) 9), centerX, centerY, 3);
			}
			switch (this.stage) {
				case 0 :
					gfx.drawString(this.sections[this.sectionIndex][0], centerX, centerY - 25, Graphics.HCENTER | Graphics.TOP);
					gfx.drawString(this.sections[this.sectionIndex][1], centerX, centerY + 5, Graphics.HCENTER | Graphics.TOP);
					this.frameCount += 1L;
					// On the 16th frame the caption ends and stage 1 starts with section 1; the
					// block below still runs in this call, so frameCount is already 1 afterwards.
					if (this.frameCount > 15L) {
						this.advanceStage();
					}
					break;
				case 1 :
					// Skipping the draw during frames 10 to 15 makes the image blink once; stages
					// 2 and 4 do the same.
					if (this.frameCount >= 10L && this.frameCount <= 15L) {
						break;
					}
					gfx.drawImage(ImageBank.getTestEImage(), positions[5][0], positions[5][1], 3);
					break;
				case 2 :
					gfx.drawImage(this.imageBank.getImage((short) 6), positions[6][0], positions[6][1], 3);
					if (this.frameCount >= 10L && this.frameCount <= 15L) {
						break;
					}
					gfx.drawImage(this.imageBank.getImage((short) 21), positions[7][0] + 4, positions[7][1], 6);
					break;
				case 3 :
					this.drawSceneFigure(gfx);
					break;
				case 4 :
					gfx.drawImage(this.imageBank.getImage((short) 6), positions[6][0], positions[6][1], 3);
					gfx.drawImage(this.imageBank.getImage((short) 11), positions[7][0], positions[7][1], 6);
					if (this.frameCount >= 10L && this.frameCount <= 15L) {
						break;
					}
					gfx.drawImage(ImageBank.getTestEImage(), positions[5][0], positions[5][1], 6);
					break;
				case 5 :
					this.drawSceneFigure(gfx);
					break;
				case 6 :
					gfx.drawImage(this.imageBank.getImage((short) 6), positions[6][0], positions[6][1], 3);
					gfx.drawImage(ImageBank.getTest12Image(), positions[7][0], positions[7][1], 6);
					// One more figure every 4th frame, up to 4, at positions 12 to 15;
					// handleAction clears figureCount before the next stage so stage 7 grows its
					// own row.
					if (this.figureCount < 4 && this.frameCount % 4L == 0L) {
						this.figureCount += 1;
					}
					for (int i = 0; i < this.figureCount; ++i) {
						gfx.drawImage(this.imageBank.getImage((short) 23), positions[12 + i][0], positions[12 + i][1], 3);
					}
					// After frame 18 the second image swaps by frame window: before 25 one image,
					// 25 to 35 image 12, after 35 the first again.
					if (this.frameCount > 18L) {
						gfx.drawImage(this.imageBank.getImage((short) 5), positions[8][0], positions[8][1], 3);
						Image image = this.imageBank.getImage((short) 12);
						if (this.frameCount < 25L) {
							image = ImageBank.getTest22Image();
						}
						else if (this.frameCount < 30L) {
							image = this.imageBank.getImage((short) 12);
						}
						else if (this.frameCount > 35L) {
							image = ImageBank.getTest22Image();
						}
						gfx.drawImage(image, positions[9][0], positions[9][1], 6);
					}
					break;
				case 7 :
					gfx.drawImage(this.imageBank.getImage((short) 6), positions[6][0], positions[6][1], 3);
					gfx.drawImage(this.imageBank.getImage((short) 11), positions[7][0], positions[7][1], 6);
					for (int i = 0; i < 4; ++i) {
						gfx.drawImage(this.imageBank.getImage((short) 23), positions[12 + i][0], positions[12 + i][1], 3);
					}
					gfx.drawImage(this.imageBank.getImage((short) 5), positions[8][0], positions[8][1], 3);
					gfx.drawImage(this.imageBank.getImage((short) 12), positions[9][0], positions[9][1], 6);
					if (this.figureCount < 4 && this.frameCount % 4L == 0L) {
						this.figureCount += 1;
					}
					for (int i = 0; i < this.figureCount; ++i) {
						gfx.drawImage(this.imageBank.getImage((short) 24), positions[16 + i][0], positions[16 + i][1], 3);
					}
					if (this.frameCount > 18L) {
						gfx.drawImage(this.imageBank.getImage((short) 4), positions[10][0], positions[10][1], 3);
						Image image = this.imageBank.getImage((short) 13);
						if (this.frameCount < 25L) {
							image = ImageBank.getTest32Image();
						}
						else if (this.frameCount < 30L) {
							image = this.imageBank.getImage((short) 13);
						}
						else if (this.frameCount > 35L) {
							image = ImageBank.getTest32Image();
						}
						gfx.drawImage(image, positions[11][0], positions[11][1], 6);
					}
					break;
			}
			// Stages 1 to 7 hold the scene for 55 frames before the title and start text at frame
			// 76; stage 8 starts its title on frame 2 and text at 21. Resetting colorStep at frame
			// 70 or 20 clears the settled value left by the previous section so the first line
			// fades in from the darkest grey.
			if (this.stage != 0) {
				if (this.stage == 8) {
					this.frameCount += 1L;
					if (this.frameCount > 1L) {
						this.drawTitle(gfx);
						if (this.frameCount == 20L) {
							this.colorStep = 0;
						}
						else if (this.frameCount > 20L) {
							this.drawTextScroll(gfx);
						}
					}
				}
				else {
					this.frameCount += 1L;
					if (this.frameCount > 55L) {
						this.drawTitle(gfx);
						if (this.frameCount == 70L) {
							this.colorStep = 0;
						}
						else if (this.frameCount > 75L) {
							this.drawTextScroll(gfx);
						}
					}
				}
			}
			// Drawn last so the skip label stays on top; isSkipTap tests the 60-pixel square
			// around it.
			gfx.setColor(0xE7E7E7);
			gfx.drawString("\u8df3\u8fc7", GameConfig.screenWidth - 1, GameConfig.screenHeight - 1, Graphics.RIGHT | Graphics.BOTTOM);
		}
		else {
			// Fade-out scene: for 40 frames the figure switches between two images every 10
			// frames, then a black band grows down from the top; fadeCount goes 0, 3, ... 57 in 19
			// steps, up to 285 pixels, after which the end picture is drawn and the band shrinks
			// as fadeRows climbs.
			if (this.fadeCount < 56) {
				gfx.drawImage(this.imageBank.getImage((short) 9), centerX, centerY, 3);
				gfx.drawImage(this.imageBank.getImage((short) 6), positions[6][0], positions[6][1], 3);
			}
			this.frameCount += 1L;
			if (this.frameCount < 10L) {
				gfx.drawImage(this.imageBank.getImage((short) 11), positions[7][0], positions[7][1], 6);
			}
			else if (this.frameCount < 20L) {
				gfx.drawImage(ImageBank.getTest12Image(), positions[7][0], positions[7][1], 6);
			}
			else if (this.frameCount < 30L) {
				gfx.drawImage(this.imageBank.getImage((short) 11), positions[7][0], positions[7][1], 6);
			}
			else if (this.frameCount < 40L) {
				gfx.drawImage(ImageBank.getTest12Image(), positions[7][0], positions[7][1], 6);
			}
			else if (this.frameCount >= 40L) {
				if (this.fadeCount < 56) {
					gfx.drawImage(ImageBank.getTest12Image(), positions[7][0], positions[7][1], 6);
				}
				else {
					gfx.drawImage(this.imageBank.getImage((short) 1), centerX, centerY, 3);
					gfx.drawImage(this.imageBank.getImage((short) 10), positions[20][0], positions[20][1], 0);
					gfx.drawImage(this.imageBank.getImage((short) 11), positions[21][0], positions[21][1], 0);
				}
				// fadeRows reaches 57 after 19 more steps, when the band height (57 - 57) * 5 is
				// 0; only then are the frame, title and, once the title colour has settled, the
				// text drawn.
				if (this.fadeRows > 56) {
					UiHelper.drawFrame(gfx, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 1);
					UiHelper.drawPanelCorner(gfx, positions[1][0], positions[1][1], 0);
					UiHelper.drawPanelCorner(gfx, positions[2][0], positions[2][1], 1);
					String title = "\u3010\u795e\u5723\u5e1d\u56fd\u3011";
					gfx.setColor(colors[this.titleColorIndex]);
					gfx.drawString(title, positions[0][0], positions[0][1] - gfx.getFont().getHeight() / 2,
							Graphics.HCENTER | Graphics.TOP);
					if (this.frameCount % 4L == 0L) {
						if (this.titleColorIndex != colors.length - 1) {
							this.titleColorIndex = (byte) ((this.titleColorIndex < colors.length && this.titleColorIndex >= 0)
									? this.titleColorIndex + 1
									: colors.length - 1);
						}
					}
					if (this.titleColorIndex == colors.length - 1) {
						this.drawTextScroll(gfx);
					}
				}
				else {
					gfx.setColor(0);
					gfx.fillRect(0, 0, GameConfig.screenWidth, (this.fadeCount < 56) ? this.fadeCount * 5 : (this.fadeCount - this.fadeRows) * 5);
					if (this.frameCount % 2L == 0L) {
						if (this.fadeCount < 56) {
							this.fadeCount += 3;
						}
						else {
							this.fadeRows += 3;
						}
					}
				}
			}
			gfx.setColor(0xE7E7E7);
			gfx.drawString("\u8df3\u8fc7", GameConfig.screenWidth - 1, GameConfig.screenHeight - 1, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	/**
	 * Shared by stages 3 and 5: image 11 shows during frames 15 to 20 and the other image before
	 * and after, so the figure swaps out and back once.
	 */
	private void drawSceneFigure(Graphics gfx) {
		gfx.drawImage(this.imageBank.getImage((short) 6), positions[6][0], positions[6][1], 3);
		Image image = this.imageBank.getImage((short) 11);
		if (this.frameCount < 15L) {
			image = ImageBank.getTest12Image();
		}
		else if (this.frameCount < 20L) {
			image = this.imageBank.getImage((short) 11);
		}
		else if (this.frameCount > 20L) {
			image = ImageBank.getTest12Image();
		}
		gfx.drawImage(image, positions[7][0], positions[7][1], 6);
	}

	/**
	 * sectionIndex moves with stage, so stage 8 reads section 9 because the stage 4 pause adds one
	 * extra section; layoutDirty makes drawTextScroll lay out the new section.
	 */
	private void advanceStage() {
		this.frameCount = 0L;
		++this.stage;
		++this.sectionIndex;
		this.lineIndex = 0;
		this.layoutDirty = true;
		if (this.inStorySections) {
			this.titleColorIndex = 0;
		}
	}

	private void drawTextScroll(Graphics gfx) {
		if (this.layoutDirty) {
			this.layoutDirty = false;
			this.lineHeight = gfx.getFont().getHeight() + 5;
			// Middle of the text area: (280 - 70) / 2 + 70 = 175.
			final int baseLine = (positions[26][1] - positions[26][0]) / 2 + positions[26][0];
			this.firstLineIndex = 0;
			if (this.inStorySections) {
				this.lineTotal = this.sections[this.sectionIndex].length;
			}
			else {
				this.lineTotal = this.currentLines.length;
			}
			// Lines beyond one area's worth; e.g. lineHeight 21 fits 210 / 21 = 10 lines, so 14
			// lines gives 4.
			this.scrollSteps = this.lineTotal - (positions[26][1] - positions[26][0]) / this.lineHeight;
			this.visibleLines = 0;
			this.lineY = positions[26][0];
			// Short sections are centred on baseLine: 4 lines of 21 start at 175 - 2 * 21 = 133,
			// and an odd count moves up half a line more.
			if (this.scrollSteps <= 0) {
				this.lineY = baseLine - this.lineTotal / 2 * this.lineHeight;
				if (this.lineTotal % 2 != 0) {
					this.lineY -= this.lineHeight / 2;
				}
				this.visibleLines = this.lineTotal;
			}
			else {
				// Long sections start one line lower and split into two pages: with 14 lines
				// scrollSteps becomes 5, so the first page shows 9 lines and the second the other
				// 5.
				this.lineY += this.lineHeight;
				++this.scrollSteps;
				this.visibleLines = this.lineTotal - this.scrollSteps;
			}
			this.scrolling = true;
			this.waitingInput = false;
			// Story sections instead rely on the colorStep reset in paint at frame 70 or 20.
			if (!this.inStorySections) {
				this.colorStep = 0;
			}
		}
		// Lines before lineIndex are drawn settled; the current one uses its ramp step, clamped to
		// the last colour once colorStep reaches colors.length.
		for (int i = 0; i <= this.lineIndex; ++i) {
			if (i == this.lineIndex) {
				gfx.setColor(colors[(this.colorStep >= colors.length) ? (colors.length - 1) : this.colorStep]);
			}
			else {
				gfx.setColor(colors[colors.length - 1]);
			}
			if (this.inStorySections) {
				// Section 9 is left-aligned at a fixed x left of centre, set by the width of a
				// fixed string, instead of centred.
				if (this.sectionIndex == 9) {
					gfx.drawString(this.sections[this.sectionIndex][i + this.firstLineIndex],
							centerX - gfx.getFont().stringWidth("\u6211\u6211"),
							this.lineY + i * this.lineHeight, 0);
				}
				else {
					gfx.drawString(this.sections[this.sectionIndex][i + this.firstLineIndex],
							centerX, this.lineY + i * this.lineHeight, Graphics.HCENTER | Graphics.TOP);
				}
			}
			else {
				gfx.drawString(this.currentLines[i],
						centerX, this.lineY + i * this.lineHeight, Graphics.HCENTER | Graphics.TOP);
			}
		}
		// Seven steps of 4 frames give 28 frames per line, or 7 frames after a tap.
		int speed = 4;
		if (this.waitingInput) {
			speed = 1;
		}
		if (this.frameCount % speed == 0L) {
			this.colorStep = (byte) ((this.colorStep < colors.length && this.colorStep >= 0) ? (this.colorStep + 1) : this.colorStep);
			if (this.colorStep == colors.length) {
				this.colorStep = 0;
				++this.lineIndex;
				// Past the page end the last line stays settled; a story page with more lines goes
				// straight to the second page, while the non-story path waits for a tap.
				if (this.lineIndex >= this.visibleLines) {
					this.colorStep = (byte) colors.length;
					this.lineIndex = this.visibleLines - 1;
					if (this.scrollSteps > 0) {
						if (this.inStorySections) {
							this.firstLineIndex = this.visibleLines;
							this.visibleLines = this.scrollSteps;
							this.lineIndex = 0;
							this.scrollSteps = 0;
							this.colorStep = 0;
						}
						else {
							this.scrolling = false;
							this.lineIndex = this.visibleLines - 1;
						}
					}
					else {
						// Section 4 pauses for a tap instead of finishing; handleAction then shows
						// section 5 within stage 4.
						if (this.inStorySections && this.stage == 4 && this.sectionIndex == 4) {
							this.scrolling = false;
						}
						else {
							this.finished = true;
						}
					}
				}
			}
		}
		if (this.finished) {
			if (this.inStorySections) {
				// Undoes paint's increment so frameCount, and with it the scene and the frame
				// checks in paint, stays still until the next tap.
				--this.frameCount;
			}
			// The prompt image blinks, shown for 5 of every 10 ticks, when the section is finished
			// or paused.
			if (TextUtil.ticks % 10 < 5) {
				gfx.drawImage(this.imageBank.getImage((short) 15), GameConfig.screenWidth / 2, positions[26][1] + 2, Graphics.TOP | Graphics.HCENTER);
			}
		}
		else if (TextUtil.ticks % 10 < 5) {
			if (!this.scrolling) {
				gfx.drawImage(this.imageBank.getImage((short) 15), GameConfig.screenWidth / 2, positions[26][1] + 2, Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	/**
	 * Draws the backdrop, corner pieces and stage title; stage 0 or any other stage outside 1 to 8
	 * gets an empty title.
	 */
	private void drawTitle(Graphics gfx) {
		UiHelper.drawTiledFill(gfx, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		UiHelper.drawPanelCorner(gfx, positions[1][0], positions[1][1], 0);
		UiHelper.drawPanelCorner(gfx, positions[2][0], positions[2][1], 1);
		String title = "";
		switch (this.stage) {
			case 1 :
				title = "\u3010\u4e0a\u53e4\u65f6\u4ee3\u3011";
				break;
			case 2 :
				title = "\u3010\u4eba\u7c7b\u5d1b\u8d77\u3011";
				break;
			case 3 :
				title = "\u3010\u5143\u7d20\u4e0e\u9b54\u6cd5\u3011";
				break;
			case 4 :
				title = "\u3010\u7978\u4e71\u3011";
				break;
			case 5 :
				title = "\u3010\u795e\u5723\u5e1d\u56fd\u3011";
				break;
			case 6 :
				title = "\u3010\u81ea\u7531\u540c\u76df\u3011";
				break;
			case 7 :
				title = "\u3010\u90e8\u843d\u8054\u76df\u3011";
				break;
			case 8 :
				title = "\u3010\u65b0\u65f6\u4ee3\u3011";
				break;
		}
		gfx.setColor(colors[this.titleColorIndex]);
		gfx.drawString(title, positions[0][0], positions[0][1] - gfx.getFont().getHeight() / 2,
				Graphics.HCENTER | Graphics.TOP);
		if (this.frameCount % 4L == 0L) {
			if (this.titleColorIndex != colors.length - 1) {
				// Moves one ramp step every 4th frame and stops at the last colour; an
				// out-of-range index jumps straight to it.
				this.titleColorIndex = (byte) ((this.titleColorIndex < colors.length && this.titleColorIndex >= 0)
						? (this.titleColorIndex + 1)
						: (colors.length - 1));
			}
		}
	}

	public final void handleTouch(PointerState event) {
		// Taps inside isSkipTap's square are ignored here.
		if (event.tapped && !isSkipTap(event.holdPos[0], event.holdPos[1])) {
			this.handleAction(2);
		}
	}

	/**
	 * True only strictly inside the 60 by 60 square at the bottom-right corner, where the skip
	 * label is drawn.
	 */
	public static boolean isSkipTap(int x, int y) {
		return x > GameConfig.screenWidth - 60 && x < GameConfig.screenWidth && y > GameConfig.screenHeight - 60
				&& y < GameConfig.screenHeight;
	}

	public final void handleAction(int action) {
		if (action == 2) {
			// A finished section goes on to the next stage with figureCount cleared, or after the
			// last section sets LoginScreen2.pendingLogin.
			if (this.finished) {
				this.finished = false;
				if (this.inStorySections) {
					if (this.sectionIndex != this.sections.length - 1) {
						this.figureCount = 0;
						this.advanceStage();
					}
					else {
						LoginScreen2.pendingLogin = true;
					}
				}
				else {
					LoginScreen2.pendingLogin = true;
				}
			}
			else if (this.inStorySections) {
				if (!this.layoutDirty) {
					// Leaving the stage 4 pause keeps frameCount and titleColorIndex, so text
					// resumes on the next frame; colorStep still holds colors.length, so the new
					// section's first line appears settled.
					if (!this.scrolling && this.stage == 4 && this.sectionIndex == 4) {
						++this.sectionIndex;
						this.lineIndex = 0;
						this.layoutDirty = true;
						return;
					}
					// Otherwise speed the fade to one step per frame until the next relayout.
					this.waitingInput = true;
				}
			}
			else {
				// Non-story paging drops the lines already shown so currentLines holds only the
				// rest, then lays them out as a fresh page.
				if (!this.scrolling) {
					this.firstLineIndex = this.visibleLines;
					this.visibleLines = this.scrollSteps;
					final String[] lines = this.currentLines;
					final String[] newLines = new String[this.currentLines.length - this.firstLineIndex];
					System.arraycopy(lines, this.firstLineIndex, newLines, 0, this.currentLines.length - this.firstLineIndex);
					this.currentLines = newLines;
					this.layoutDirty = true;
					this.lineIndex = 0;
					this.scrollSteps = 0;
					return;
				}
				this.waitingInput = true;
			}
		}
	}
}
