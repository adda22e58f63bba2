package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Button extends ItemBase {
    private int cellId;
    private byte cellType;
    private TouchListener customRenderer;
    private String text;
    private String[] lines;
    private boolean selected;
    private HitArea bounds;
    private byte iconIndex;
    private ActionHandler eventHandler;
    private byte inputMode;

    public Button() {
        this.cellType = 1;
        this.text = "0";
        this.iconIndex = 0;
        this.inputMode = 4;
        this.bounds = new HitArea(0, 0, Fonts.font.stringWidth("\u56db\u4e2a\u6c49\u5b57") + 10, Fonts.font.getHeight());
    }

    public final void setIconIndex(final byte iconIndex) {
        this.iconIndex = iconIndex;
    }

    public final void setEventHandler(final ActionHandler eventHandler) {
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

    public static GridPanel createGroup(final Button[][] array) {
        final HitArea[][] array2 = new HitArea[array.length][array[0].length];
        for (int i = 0; i < array.length; ++i) {
            for (int j = 0; j < array[i].length; ++j) {
                if (array[i][j] != null) {
                    array2[i][j] = array[i][j].bounds;
                }
            }
        }
        return new GridPanel(array, array2);
    }

    public final void setText(final String text) {
        this.text = text;
        int length = 1;
        if (this.lines != null) {
            length = this.lines.length;
        }
        this.lines = Fonts.wrapText(text, Fonts.font, this.bounds.getWidth() - 10);
        if (this.lines.length == 0) {
            this.lines = new String[] { "" };
        }
        // keep the per-line height and grow or shrink with the line count
        this.bounds.setHeight((short)(this.bounds.getHeight() / length * this.lines.length));
    }

    public final void setCellType(final byte cellType) {
        if ((this.cellType = cellType) == 0) {
            this.setText("");
        }
    }

    public Button(final HitArea bounds) {
        this.cellType = 1;
        this.text = "0";
        this.iconIndex = 0;
        this.inputMode = 4;
        this.bounds = bounds;
    }

    public final HitArea getBounds() {
        return this.bounds;
    }

    public final boolean handleKey(final int n) {
        final int keyCode = n;
        final Button button = this;
        if (5 == n) {
            button.selected = !button.selected;
        }
        if (button.selected) {
            button.text = Fonts.applyKeyInput(button.text, button.inputMode, keyCode);
        }
        return button.selected;
    }

    public final void setRenderer(final TouchListener customRenderer) {
        this.customRenderer = customRenderer;
    }

    @Override
    public final void paintPage(final Graphics g, final Anchor anchor) {
        if (this.customRenderer != null && this.customRenderer.draw(g, new Object[] { Integer.valueOf(new StringBuffer().append(this.cellId).toString()), this, anchor })) {
            return;
        }
        int drawIconWithNumber = 0;
        if (this.cellType == 3) {
            final Anchor anchor2 = anchor;
            final Graphics g2 = g;
            final Button button = this;
            final Image buttonNumImage = ImageCache.getButtonNumImage(this.selected);
            g2.setClip(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
            g2.drawImage(buttonNumImage, anchor2.getX(), anchor2.getY(), 20);
            Draw.drawTextWithAlign(g2, button.text, anchor2.getX() + anchor2.getW() / 2, anchor2.getY() + 4, 0, 1);
        }
        else if (this.cellType == 4 || this.cellType == 5) {
            final Anchor anchor2 = anchor;
            final Graphics g3 = g;
            final Button button3 = this;
            final int moveType = Fonts.frameCounter % 3;
            if (button3.cellType == 4) {
                Fonts.drawImageRegion(g3, ImageCache.getXianImage(), 0, 0, anchor2.getX() + anchor2.getW() / 2 - 5 - moveType, anchor2.getY() + anchor2.getH() / 2 - 5, 10, 11, 0, 0, 0);
            }
            else if (button3.cellType == 5) {
                Fonts.drawImageRegion(g3, ImageCache.getXianImage(), 0, 0, anchor2.getX() + anchor2.getW() / 2 - 5 + moveType, anchor2.getY() + anchor2.getH() / 2 - 5, 10, 11, 0, 0, 2);
            }
            if (button3.active) {
                Draw.drawSelectionCornersSized(g3, anchor2.getX(), anchor2.getY(), anchor2.getW(), anchor2.getH());
            }
        }
        else if (this.cellType == 6) {
            final Anchor anchor2 = anchor;
            final Graphics g4 = g;
            final byte b = 5;
            final Button button4 = this;
            g4.setColor(15198183);
            g4.drawRect(anchor2.getX() + b, anchor2.getY() + anchor2.getH() / 2 - b, 10, 10);
            if (button4.active) {
                Draw.drawSelectionCorners(g4, anchor2.getX() + b, anchor2.getY() + anchor2.getH() / 2 - b);
            }
            Draw.drawIcon(g4, button4.text, anchor2.getX() + b + 10 + b, anchor2.getY() + anchor2.getH() / 2 - b);
        }
        else if (this.cellType == 7) {
            final Anchor anchor2 = anchor;
            final Graphics graphics = g;
            final byte b2 = 5;
            final byte b3 = 10;
            final Button button5 = this;
            Draw.drawFrame(graphics, anchor2.getX() + b2, anchor2.getY() + b2, anchor2.getW() - b2 * 2, anchor2.getH() - b2 * 2, 1);
            Draw.drawSmallIcon(graphics, button5.iconIndex, anchor2.getX() + b3, anchor2.getY() + anchor2.getH() / 2 - ImageCache.getElementBgImage(button5.iconIndex).getHeight() / 2);
            final int drawNumberWithSeparators = Draw.drawNumberWithSeparators(graphics, Integer.parseInt(button5.text), anchor2.getX() + b3 + 19, anchor2.getY() + anchor2.getH() / 2 - ImageCache.getElementBgImage(button5.iconIndex).getHeight() / 2 + 3);
            if (button5.active) {
                Draw.drawSelectionCornersSized(graphics, anchor2.getX(), anchor2.getY(), anchor2.getW(), anchor2.getH());
            }
            if (button5.selected) {
                Draw.drawDigitGlyph(graphics, drawNumberWithSeparators, anchor2.getY() + anchor2.getH() / 2);
            }
        }
        else {
            Draw.drawFrame(g, anchor.getX(), anchor.getY(), anchor.getW(), anchor.getH(), 1);
            if (this.cellType == 0) {
                for (int i = 0; i < this.lines.length; ++i) {
                    g.drawString(this.lines[i], anchor.getX() + 5, anchor.getY() + anchor.getH() / this.lines.length * i + 3, 20);
                }
            }
            if (this.cellType == 1) {
                drawIconWithNumber = Draw.drawIconWithNumber(g, Integer.parseInt(this.text), anchor.getX() + 5, anchor.getY() + anchor.getH() / 2 - Draw.getCellWidth((byte)0) / 2, (byte)0);
            }
            if (this.cellType == 2) {
                drawIconWithNumber = Draw.drawNumberWithSeparators(g, Integer.parseInt(this.text), anchor.getX() + 5, anchor.getY() + anchor.getH() / 2 - Draw.getCellWidth((byte)0) / 2);
            }
            if (this.active) {
                Draw.drawSelectionCornersSized(g, anchor.getX(), anchor.getY(), anchor.getW(), anchor.getH());
            }
            if (this.selected) {
                Draw.drawDigitGlyph(g, drawIconWithNumber, anchor.getY() + anchor.getH() / 2 - Draw.getCellWidth((byte)0) / 2);
            }
        }
    }

    @Override
    public final boolean handleEvent(final PointerEvent pointerEvent, final HitArea hitArea, final InputState inputState) {
        if (pointerEvent.pressed && hitArea.contains(pointerEvent.startPos[0], pointerEvent.startPos[1])) {
            if (this.listener != null) {
                this.notifyListener();
            }
            else {
                this.onComplete();
            }
            this.selected = true;
        }
        if (!this.active) {
            return false;
        }
        if (pointerEvent.moved && !hitArea.contains(pointerEvent.currentPos[0], pointerEvent.currentPos[1])) {
            this.onPause();
            this.selected = false;
        }
        if (pointerEvent.dragEnded && hitArea.contains(pointerEvent.holdPos[0], pointerEvent.holdPos[1])) {
            this.onPause();
            this.selected = false;
        }
        if (this.eventHandler != null) {
            return this.eventHandler.handleEvent(pointerEvent, hitArea, this);
        }
        return false;
    }
}
