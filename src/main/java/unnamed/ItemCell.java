/*
 * Menu row that paints one MenuItem2 as a group icon plus a coloured, scrolling status label, and
 * highlights itself when selected. On activate it sends a request chosen by the item's group and
 * shows the waiting indicator.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ItemCell implements MenuRow {
    private MenuItem2 item;
    private boolean selected;
    /**
     * Kept between paints so the selected row's label keeps scrolling; it is reset to 0 whenever
     * the row is not selected.
     */
    private int scrollOffset;

    public ItemCell(MenuItem2 item) {
        this.item = item;
    }

    public final void paint(Graphics graphics, int x, int y) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int y2 = y;
        // The highlight bar is one font height tall, starts a pixel above the row and spans
        // ButtonList.width.
        if (selected) {
            UiHelper.clipAndDrawTiles(graphics, x, y2 - 1, ButtonList.width, graphics.getFont().getHeight());
            graphics.setColor(GameConfig.colorPaletteC[0]);
        }
        // Icon choice: group 0 uses quest image 0, other values up to 2 (negatives included) use
        // image 1, group 3 uses image 2 and group 4 uses image 3. Groups above 4 get no icon.
        if (this.item.group == 0) {
            graphics.drawImage(ImageBank.getQuestImage((byte) 0), x, y2, 20);
        } else if (this.item.group <= 2) {
            graphics.drawImage(ImageBank.getQuestImage((byte) 1), x, y2, 20);
        } else if (this.item.group <= 3) {
            graphics.drawImage(ImageBank.getQuestImage((byte) 2), x, y2, 20);
        } else if (this.item.group <= 4) {
            graphics.drawImage(ImageBank.getQuestImage((byte) 3), x, y2, 20);
        }
        MenuItem2 menuItem = this.item;
        int unused = 0;
        int y3 = y2;
        int textX = x + 15;
        MenuItem2 menuItem1 = menuItem;
        Graphics graphics1 = graphics;
        // The text clip is symmetric about the screen: with x at 5, the text starts at 20 and a
        // 240-pixel screen leaves 200 pixels of width.
        graphics1.setClip(textX, y3, GameConfig.screenWidth - (textX << 1), graphics1.getFont().getHeight());
        // The label colour comes from the player's level compared with the item's count field.
        int color = UiHelper.getDeltaColor(GameContext.getInstance().getStats().getLevelValue(), menuItem1.count);
        String text = UiHelper.buildStatusText(menuItem1, false);
        if (!this.selected) {
            this.scrollOffset = 0;
        }
        // drawScrollingLabel returns the updated offset, which is stored for the next paint.
        this.scrollOffset = UiHelper.drawScrollingLabel(graphics1, text, textX, y3,
            GameConfig.screenWidth - (textX << 1), color, this.scrollOffset, true, false);
    }

    public final void activate() {
        // Groups above 2 send an action for the target id; all other groups send a select request.
        if (item.group > 2) {
            NetSender.sendAction(item.targetId);
        } else {
            NetSender.sendSelect(item.targetId);
        }
        PanelRegistry.getCanvas().showWaiting();
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final byte getLevel() {
        return item.group;
    }
}
