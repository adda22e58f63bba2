/*
 * Draws one trade entry as a list cell in one of two layouts chosen by mode. Mode 1 is a compact
 * row with price and level numbers at the right. Mode 2 is a multi-line block with hours
 * remaining, bidder, current bid and buyout price. updateTitle or updateSubtitle pre-truncate the
 * label drawn when the cell is inactive; when active, the full label scrolls and its offset is
 * kept between paints. handleEvent sends presses either to the listener or, when the cell is
 * ready, to navigation with a waiting indicator.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TradeItemView extends PageCell {
    private ItemDetail trade;
    /**
     * Offset returned by drawScrollingLabel and passed back on the next paint, so the active label
     * keeps moving across frames.
     */
    private int scroll;
    /**
     * Must be set by updateTitle or updateSubtitle before an inactive paint, since drawString
     * receives it directly.
     */
    private String title;
    public int indent;
    public int width;
    /**
     * 1 selects the single-row layout and 2 the multi-line one; any other value makes paintPage
     * draw nothing.
     */
    private byte mode = 1;

    public TradeItemView(ItemDetail trade) {
        this.trade = trade;
    }

    public final ItemDetail getTrade() {
        return this.trade;
    }

    public final void setMode(byte mode) {
        this.mode = mode;
    }

    public final void updateTitle() {
        this.title = this.trade.item.label;
        int iconWidth = ImageBank.getTouchPointImage(4).getWidth();
        // Width left after the icon, indent and a 10-pixel margin; e.g. width 176, icon 30, indent
        // 4 gives 176-10-30-4 = 132 pixels.
        int availableWidth = this.width - 10 - iconWidth - this.indent;
        this.title = UiHelper.truncateText(this.title, availableWidth);
    }

    public final void updateSubtitle() {
        this.title = this.trade.item.label;
        // Fixed 120 pixels, the same width mode 2 gives the scrolling label.
        this.title = UiHelper.truncateText(this.title, 120);
    }

    @Override
    public final void paintPage(Graphics g, Rect bounds) {
        if (this.mode == 1) {
            Rect r = bounds;
            Graphics g2 = g;
            // setClip replaces any earlier clip, so this draw starts from the full screen.
            g2.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            byte rowHeight = UiHelper.getCellHeight((byte) 0);
            int textHeight = g2.getFont().getHeight();
            // Vertical middle of the cell; the label, the sign and the money icon are centred on
            // it.
            int centerY = r.getY() + r.getH() / 2;
            if (this.active) {
                UiHelper.clipAndDrawTiles(g2, r.getX(), r.getY(), r.getW(), r.getH());
            }
            g2.drawImage(ImageBank.getTouchPointImage(4), this.indent, r.getY(), 20);
            UiHelper.drawItemIcon(g2, this.trade.item, this.indent + 1, r.getY() + 1);
            g2.setColor(GameConfig.colorPaletteA[this.trade.item.tier]);
            if (this.active) {
                // The scrolling width matches the one computed in updateTitle, so active and
                // inactive text cover the same span.
                this.scroll = UiHelper.drawScrollingLabel(g2, this.trade.item.label, this.indent + ImageBank.getTouchPointImage(4).getWidth() + 5, centerY - textHeight / 2, this.width - 10 - ImageBank.getTouchPointImage(4).getWidth() - this.indent, 15198183, this.scroll, true,
                        false);
            } else {
                g2.drawString(this.title, this.indent + ImageBank.getTouchPointImage(4).getWidth() + 5, centerY - textHeight / 2, 20);
            }
            if (this.trade.item.isHandleOne()) {
                UiHelper.drawSign(g2, (int) this.trade.kind, this.width, centerY - rowHeight / 2, (byte) 0);
            }
            // Stays 0 when duration is not positive, and 0 is still printed in the price slot
            // below.
            int priceValue = 0;
            if (this.trade.duration > 0) {
                // maxLevel wins when positive, otherwise price; e.g. maxLevel 0 and price 500
                // shows 500.
                priceValue = this.trade.maxLevel > 0 ? this.trade.maxLevel : this.trade.price;
                int priceWidth = g2.getFont().stringWidth(String.valueOf(priceValue));
                int reqWidth = g2.getFont().stringWidth(String.valueOf(this.trade.requiredLevel));
                // The money icon is placed left of the wider of the two right-aligned numbers, so
                // it clears both of them.
                int maxWidth = priceWidth > reqWidth ? priceWidth : reqWidth;
                // quality 0 picks money image 0; any other value picks image 1.
                if (this.trade.quality == 0) {
                    UiHelper.drawIconAndWidth(g2, (byte) 0, r.getX() + r.getW() - maxWidth - ImageBank.getMoneyImage((byte) 0).getWidth() - 5, centerY - ImageBank.getMoneyImage((byte) 0).getHeight() / 2);
                } else {
                    UiHelper.drawIconAndWidth(g2, (byte) 1, r.getX() + r.getW() - maxWidth - ImageBank.getMoneyImage((byte) 1).getWidth() - 5, centerY - ImageBank.getMoneyImage((byte) 1).getHeight() / 2);
                }
            }
            // The two numbers are stacked: the price sits one row height above the centre plus 3
            // pixels, and the required level starts at the centre.
            UiHelper.drawRightAlignedNumber(g2, priceValue, r.getX() + r.getW() - 5, centerY - rowHeight + 3);
            UiHelper.drawRightAlignedNumber(g2, this.trade.requiredLevel, r.getX() + r.getW() - 5, centerY);
            return;
        }
        if (this.mode == 2) {
            Rect r = bounds;
            Graphics g2 = g;
            g2.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            if (this.active) {
                UiHelper.clipAndDrawTiles(g2, r.getX(), r.getY(), r.getW(), r.getH());
            }
            short startY = r.getY();
            g2.drawImage(ImageBank.getTouchPointImage(4), r.getX() + 5, startY, 20);
            UiHelper.drawItemIcon(g2, this.trade.item, r.getX() + 5 + 2, startY + 2);
            g2.setColor(GameConfig.colorPaletteA[this.trade.item.tier]);
            if (this.active) {
                this.scroll = UiHelper.drawScrollingLabel(g2, this.trade.item.label, r.getX() + 5 + ImageBank.getTouchPointImage(4).getWidth() + 5, startY, 120, 15198183, this.scroll, true,
                        false);
                // Restores the full-screen clip after the scrolling label and before the text
                // lines below.
                g2.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            } else {
                g2.drawString(this.title, r.getX() + 5 + ImageBank.getTouchPointImage(4).getWidth() + 5, startY, 20);
            }
            // Remaining minutes rounded up to whole hours, at least one
            int hours = this.trade.count / 60;
            // e.g. count 125 gives 2 with remainder 5, so 3 hours; count 0 gives 0, which is then
            // raised to 1.
            if (this.trade.count % 60 > 0) {
                hours++;
            }
            if (hours == 0) {
                hours = 1;
            }
            // Anchor 24 is TOP|RIGHT in MIDP Graphics, so the text ends at the cell's right edge;
            // 20 elsewhere is TOP|LEFT.
            g2.drawString(new StringBuffer(String.valueOf(hours)).append("小时内").toString(), r.getX() + r.getW(), startY, 24);
            // The text lines start below the icon image, not below the title.
            int lineY = startY + ImageBank.getTouchPointImage(4).getHeight();
            // The return value of drawTextWithAlign is used as the x after the label, where the
            // bidder text is placed.
            int textX = UiHelper.drawTextWithAlign(g2, "出价人:", r.getX() + 5, lineY, 0, 0);
            g2.setColor(15198183);
            g2.drawString(this.trade.description, textX + 3, lineY, 20);
            int priceLineY = lineY + g2.getFont().getHeight();
            textX = UiHelper.drawTextWithAlign(g2, "当前竞价:", r.getX() + 5, priceLineY, 0, 0);
            // quality 0 uses money image 0 with a 19-pixel number offset, quality 1 uses image 1
            // with 10; any other value stops after the bid label with no amounts.
            if (this.trade.quality == 0) {
                UiHelper.drawIconAndWidth(g2, (byte) 0, textX + 5, priceLineY);
                UiHelper.drawNumberWithSeparators(g2, this.trade.maxLevel, textX + 5 + 19, priceLineY);
                priceLineY += g2.getFont().getHeight();
                textX = UiHelper.drawTextWithAlign(g2, "一口价:", r.getX() + 5, priceLineY, 0, 0);
                UiHelper.drawIconAndWidth(g2, (byte) 0, textX + 5, priceLineY);
                UiHelper.drawNumberWithSeparators(g2, this.trade.requiredLevel, textX + 3 + 19, priceLineY);
                g2.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                return;
            }
            if (this.trade.quality == 1) {
                UiHelper.drawIconAndWidth(g2, (byte) 1, textX + 5, priceLineY);
                UiHelper.drawNumberWithSeparators(g2, this.trade.maxLevel, textX + 5 + 10, priceLineY);
                priceLineY += g2.getFont().getHeight();
                textX = UiHelper.drawTextWithAlign(g2, "一口价:", r.getX() + 5, priceLineY, 0, 0);
                UiHelper.drawIconAndWidth(g2, (byte) 1, textX + 5, priceLineY);
                UiHelper.drawNumberWithSeparators(g2, this.trade.requiredLevel, textX + 5 + 10, priceLineY);
                g2.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                return;
            }
            return;
        }
    }

    @Override
    public final boolean handleEvent(PointerState ev, RectHitArea hitbox, PageScreen panel) {
        // A press is judged by its start position. Inside the hitbox, a cell that is not ready
        // notifies the listener, while a ready one navigates and shows the waiting indicator;
        // either way the event is consumed.
        if (ev.pressed) {
            if (hitbox.contains(ev.startPos[0], ev.startPos[1])) {
                if (!isReady()) {
                    notifyListener();
                } else {
                    Navigator.navigate((byte) 0, this.trade.itemTemplate, this.trade.item.owner);
                    PanelRegistry.getCanvas().showWaiting();
                }
                return true;
            }
            return false;
        }
        // A tap inside, judged by its hold position, is consumed without any action.
        if (ev.tapped) {
            if (hitbox.contains(ev.holdPos[0], ev.holdPos[1])) {
                return true;
            }
            return false;
        }
        // A move whose current position is inside notifies the listener and is consumed; anything
        // else falls through as not handled.
        if (ev.moved && hitbox.contains(ev.currentPos[0], ev.currentPos[1])) {
            notifyListener();
            return true;
        }
        return false;
    }
}
