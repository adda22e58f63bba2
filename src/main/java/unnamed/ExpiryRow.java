/*
 * Paints a row showing an item's remaining time: a highlight when selected, the item's level
 * image, a right-aligned time text, and the item name in a scrolling label that fills the width
 * left over. Selecting the row requests details for the item's template.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ExpiryRow extends TreeNode {
    private int scrollOffset;
    public ItemEntry item;

    public ExpiryRow(ScrollList3 layout) {
        super(layout);
    }

    @Override
    public final void paintRow(Graphics g, int x, int y) {
        int rowY = getRowY() + y;
        if (layout.selected.index == index) {
            UiHelper.clipAndDrawTiles(g, x, rowY - 1, layout.width, g.getFont().getHeight());
        }
        x += 10;
        g.drawImage(ImageBank.getItemImage(item.level), x, rowY, Graphics.LEFT | Graphics.TOP);
        x += 30;
        // Apart from the seconds case, the count is the whole number of the largest unit plus one.
        // So 90,000 ms gives 90 s, 90 / 60 = 1, and the row shows 2 minutes; 59 s is shown as 59
        // seconds. A hidden duration shows the unlimited text instead.
        int seconds = item.duration / 1000;
        String timeText = null;
        if (item.hide) {
            timeText = "无限制";
        } else if (seconds / 86400 > 0) {
            timeText = new StringBuffer(String.valueOf(1 + seconds / 86400)).append("天").toString();
        } else if (seconds / 3600 > 0) {
            timeText = new StringBuffer(String.valueOf(1 + seconds / 3600)).append("小时").toString();
        } else if (seconds / 60 > 0) {
            timeText = new StringBuffer(String.valueOf(1 + seconds / 60)).append("分钟").toString();
        } else {
            timeText = new StringBuffer(String.valueOf(seconds)).append("秒").toString();
        }
        g.setColor(defaultColor);
        g.drawString(timeText, x - 40 + layout.width - 16, rowY, Graphics.RIGHT | Graphics.TOP);
        g.setColor(15198183);
        // The returned offset is stored and passed back on the next paint, so the name keeps
        // scrolling from where it stopped.
        scrollOffset = UiHelper.drawScrollingLabel(g, item.name, x, rowY,
                layout.width - 40 - 16 - g.getFont().stringWidth(timeText),
                defaultColor, scrollOffset, true, false);
    }

    @Override
    public final void onSelect(byte subIndex) {
        NetSender.requestItemInfo(item.template);
    }
}
