/*
 * Draws and edits one cell of a page grid, with cellType choosing the look: 0 is wrapped text in a
 * frame, 1 and 2 framed numbers, 3 a numbered button image, 4 and 5 an image shifted by a tick
 * counter, 6 a small box with text, 7 a framed icon with a number. text holds the value, and the
 * number types parse it on each paint. Key 5 toggles a selected state in which keys edit the
 * digits, and touches select, deselect and forward to eventHandler. A customRenderer may take over
 * drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionCell extends PageCell {
    private int cellId;
    private byte cellType;
    private EntryPainter customRenderer;
    private String text;
    private String[] lines;
    private boolean selected;
    private RectHitArea bounds;
    private byte iconIndex;
    private ClickListener eventHandler;
    private byte inputMode;

    public OptionCell() {
        this.cellType = 1;
        // The default "0" keeps the number types parseable; non-numeric text makes
        // Integer.parseInt throw during paint for types 1, 2 and 7.
        this.text = "0";
        this.iconIndex = 0;
        this.inputMode = 4;
        // The default width is a sample string plus 10 pixels, and the height is one font line.
        this.bounds = new RectHitArea(0, 0, TextUtil.font.stringWidth("\u56db\u4e2a\u6c49\u5b57") + 10, TextUtil.font.getHeight());
    }

    public final void setIconIndex(final byte iconIndex) {
        this.iconIndex = iconIndex;
    }

    public final void setEventHandler(final ClickListener eventHandler) {
        this.eventHandler = eventHandler;
    }

    public final int getCellId() {
        return this.cellId;
    }

    public final void setCellId(final int cellId) {
        this.cellId = cellId;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final String getText() {
        return this.text;
    }

    public static CellGrid createGroup(final OptionCell[][] array) {
        // The grid's column count comes from the first row, so array must not be empty and no row
        // may be longer than array[0]. Null cells leave null bounds.
        final RectHitArea[][] array2 = new RectHitArea[array.length][array[0].length];
        for (int i = 0; i < array.length; ++i) {
            for (int j = 0; j < array[i].length; ++j) {
                if (array[i][j] != null) {
                    array2[i][j] = array[i][j].bounds;
                }
            }
        }
        return new CellGrid(array, array2);
    }

    public final void setText(final String text) {
        this.text = text;
        int length = 1;
        if (this.lines != null) {
            length = this.lines.length;
        }
        this.lines = TextUtil.wrapText(text, TextUtil.font, this.bounds.getW() - 10);
        // An empty wrap result becomes one empty line, so lines.length is never 0 and the height
        // division below cannot divide by zero.
        if (this.lines.length == 0) {
            this.lines = new String[] { "" };
        }
        // keep the per-line height and grow or shrink with the line count
        this.bounds.setH((short)(this.bounds.getH() / length * this.lines.length));
    }

    public final void setCellType(final byte cellType) {
        // Type 0 paints from lines, which is null until setText runs, so switching to that type
        // clears the text.
        if ((this.cellType = cellType) == 0) {
            this.setText("");
        }
    }

    public OptionCell(final RectHitArea bounds) {
        this.cellType = 1;
        this.text = "0";
        this.iconIndex = 0;
        this.inputMode = 4;
        // The caller's RectHitArea is kept by reference, so setText resizes that same object.
        this.bounds = bounds;
    }

    public final RectHitArea getBounds() {
        return this.bounds;
    }

    public final boolean handleKey(final int n) {
        final int keyCode = n;
        // When key 5 turns editing on, the same key is then passed to editDigits; when it turns
        // editing off, nothing is edited. The result tells the caller whether the cell still holds
        // input.
        if (5 == n) {
            this.selected = !this.selected;
        }
        if (this.selected) {
            this.text = TextUtil.editDigits(this.text, this.inputMode, keyCode);
        }
        return this.selected;
    }

    public final void setRenderer(final EntryPainter customRenderer) {
        this.customRenderer = customRenderer;
    }

    @Override
    public final void paintPage(final Graphics g, final Rect anchor) {
        // The cell id is boxed as an Integer, and a true result from the custom renderer skips all
        // default drawing.
        if (this.customRenderer != null && this.customRenderer.draw(g, new Object[] { Integer.valueOf(new StringBuffer().append(this.cellId).toString()), this, anchor })) {
            return;
        }
        int drawIconWithNumber = 0;
        if (this.cellType == 3) {
            final Rect anchor2 = anchor;
            final Graphics g2 = g;
            final Image buttonNumImage = ImageBank.getButtonNumImage(this.selected);
            // The clip is reset to the whole screen so an earlier clip cannot cut the button image
            // or its label.
            g2.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g2.drawImage(buttonNumImage, anchor2.getX(), anchor2.getY(), 20);
            UiHelper.drawTextWithAlign(g2, this.text, anchor2.getX() + anchor2.getW() / 2, anchor2.getY() + 4, 0, 1);
        }
        else if (this.cellType == 4 || this.cellType == 5) {
            final Rect anchor2 = anchor;
            final Graphics g3 = g;
            // Cycles through 0, 1 and 2 with TextUtil.ticks, moving the 10 by 11 region up to 2
            // pixels left for type 4 and right for type 5.
            final int moveType = TextUtil.ticks % 3;
            if (this.cellType == 4) {
                TextUtil.drawRegion(g3, ImageBank.getXianImage(), 0, 0, anchor2.getX() + anchor2.getW() / 2 - 5 - moveType, anchor2.getY() + anchor2.getH() / 2 - 5, 10, 11, 0, 0, 0);
            }
            else if (this.cellType == 5) {
                TextUtil.drawRegion(g3, ImageBank.getXianImage(), 0, 0, anchor2.getX() + anchor2.getW() / 2 - 5 + moveType, anchor2.getY() + anchor2.getH() / 2 - 5, 10, 11, 0, 0, 2);
            }
            if (this.active) {
                UiHelper.drawSelectionCornersSized(g3, anchor2.getX(), anchor2.getY(), anchor2.getW(), anchor2.getH());
            }
        }
        else if (this.cellType == 6) {
            final Rect anchor2 = anchor;
            final Graphics g4 = g;
            final byte b = 5;
            g4.setColor(15198183);
            // A 10-pixel square is drawn 5 pixels in from the left and vertically centred; the
            // text starts 20 pixels in.
            g4.drawRect(anchor2.getX() + b, anchor2.getY() + anchor2.getH() / 2 - b, 10, 10);
            if (this.active) {
                UiHelper.drawSelectionCorners(g4, anchor2.getX() + b, anchor2.getY() + anchor2.getH() / 2 - b);
            }
            UiHelper.drawPlainText(g4, this.text, anchor2.getX() + b + 10 + b, anchor2.getY() + anchor2.getH() / 2 - b);
        }
        else if (this.cellType == 7) {
            final Rect anchor2 = anchor;
            final Graphics graphics = g;
            final byte b2 = 5;
            final byte b3 = 10;
            UiHelper.drawFrame(graphics, anchor2.getX() + b2, anchor2.getY() + b2, anchor2.getW() - b2 * 2, anchor2.getH() - b2 * 2, 1);
            UiHelper.drawSmallIcon(graphics, this.iconIndex, anchor2.getX() + b3, anchor2.getY() + anchor2.getH() / 2 - ImageBank.getElementBgImage(this.iconIndex).getHeight() / 2);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); // the icon's clip would cut the price off
            final int drawNumberWithSeparators = UiHelper.drawNumberWithSeparators(graphics, Integer.parseInt(this.text), anchor2.getX() + b3 + 19, anchor2.getY() + anchor2.getH() / 2 - ImageBank.getElementBgImage(this.iconIndex).getHeight() / 2 + 3);
            if (this.active) {
                UiHelper.drawSelectionCornersSized(graphics, anchor2.getX(), anchor2.getY(), anchor2.getW(), anchor2.getH());
            }
            if (this.selected) {
                UiHelper.drawBlinkingCursor(graphics, drawNumberWithSeparators, anchor2.getY() + anchor2.getH() / 2);
            }
        }
        else {
            // Types 0 to 2 and any other value fall here; values outside 0 to 2 draw only the
            // frame and highlights.
            UiHelper.drawFrame(g, anchor.getX(), anchor.getY(), anchor.getW(), anchor.getH(), 1);
            if (this.cellType == 0) {
                for (int i = 0; i < this.lines.length; ++i) {
                    // Each line gets an equal slice of the height: for height 60 and 3 lines, they
                    // start at y+3, y+23 and y+43.
                    g.drawString(this.lines[i], anchor.getX() + 5, anchor.getY() + anchor.getH() / this.lines.length * i + 3, 20);
                }
            }
            if (this.cellType == 1) {
                drawIconWithNumber = UiHelper.drawSign(g, Integer.parseInt(this.text), anchor.getX() + 5, anchor.getY() + anchor.getH() / 2 - UiHelper.getCellWidth((byte)0) / 2, (byte)0);
            }
            if (this.cellType == 2) {
                drawIconWithNumber = UiHelper.drawNumberWithSeparators(g, Integer.parseInt(this.text), anchor.getX() + 5, anchor.getY() + anchor.getH() / 2 - UiHelper.getCellWidth((byte)0) / 2);
            }
            if (this.active) {
                UiHelper.drawSelectionCornersSized(g, anchor.getX(), anchor.getY(), anchor.getW(), anchor.getH());
            }
            if (this.selected) {
                UiHelper.drawBlinkingCursor(g, drawIconWithNumber, anchor.getY() + anchor.getH() / 2 - UiHelper.getCellWidth((byte)0) / 2);
            }
        }
    }

    @Override
    public final boolean handleEvent(final PointerState pointerEvent, final RectHitArea hitArea, final PageScreen inputState) {
        // A press inside the area selects the cell even when it is not active. Before that, it
        // notifies the listener or, if none is set, calls refresh.
        if (pointerEvent.pressed && hitArea.contains(pointerEvent.startPos[0], pointerEvent.startPos[1])) {
            if (this.listener != null) {
                this.notifyListener();
            }
            else {
                this.refresh();
            }
            this.selected = true;
        }
        // Inactive cells stop here, so only active ones can be deselected or reach eventHandler.
        if (!this.active) {
            return false;
        }
        if (pointerEvent.moved && !hitArea.contains(pointerEvent.currentPos[0], pointerEvent.currentPos[1])) {
            this.update();
            this.selected = false;
        }
        if (pointerEvent.tapped && hitArea.contains(pointerEvent.holdPos[0], pointerEvent.holdPos[1])) {
            this.update();
            this.selected = false;
        }
        if (this.eventHandler != null) {
            return this.eventHandler.handleEvent(pointerEvent, hitArea, this);
        }
        return false;
    }
}
