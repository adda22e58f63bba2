/*
 * Reads one notice entry from a packet and renders it as a list row, with the title on the left
 * and a status label on the right. read trims the title once, so that it fits beside the widest
 * label, and stores the trimmed copy. draw shows the trimmed copy on unselected rows and scrolls
 * the full title on the selected row. A key press sends the entry's id and shows the waiting
 * screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NoticeItem implements ListCell
{
    private int id;
    private String title;
    public byte status;
    private String displayText;
    public byte category;
    private boolean selected = false;
    private int textOffset;
    private Region bounds;
    private ChoiceList listener;

    public static NoticeItem read(PacketReader main, Region region)
    {
        NoticeItem item = new NoticeItem();
        // The fields are read in packet order: int id, string title, byte status, byte category.
        item.id = main.readInt();
        item.title = main.readString();
        item.status = main.readByte();
        item.category = main.readByte();
        item.bounds = region;
        item.displayText = item.title;
        String tag = "即将上线";
        // The text budget is the row width minus three 5-pixel margins and the label width. For
        // example, a width of 200 with a 48-pixel label gives 142.
        int budget = item.bounds.width - 5 - 5 - TextUtil.font.stringWidth(tag) - 5;
        boolean truncate = false;
        while (TextUtil.font.stringWidth(item.displayText) > budget)
        {
            item.displayText = item.displayText.substring(0, item.displayText.length() - 1);
            truncate = true;
        }
        // Once trimming has happened, the width of "..." is reserved as well, the title is trimmed
        // further, and the dots are appended. A title that already fits is kept whole, without
        // dots.
        if (truncate)
        {
            budget -= TextUtil.font.stringWidth("...");
            while (TextUtil.font.stringWidth(item.displayText) > budget)
            {
                item.displayText = item.displayText.substring(0, item.displayText.length() - 1);
            }
            item.displayText += "...";
        }
        return item;
    }

    /**
     * The key code is not inspected, so any key sends the click.
     */
    public final void onKey(int c)
    {
        NetSender.sendNoticeClick(id);
        PanelRegistry.getCanvas().showWaiting();
    }

    public final void draw(Graphics g, int index, int itemHeight, boolean sel)
    {
        // localRight is the text x, a 5-pixel margin inside the left edge. localBottom is the row
        // width less two margins.
        int localRight = bounds.posX + 5;
        int localBottom = bounds.width - 5 - 5;
        if (sel)
        {
            UiHelper.clipAndDrawTiles(
                g,
                bounds.posX + 2,
                itemHeight,
                bounds.width - 2 - 2,
                g.getFont().getHeight());
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(GameConfig.colorPaletteC[0]);
        }
        else
        {
            g.setColor(GameConfig.colorPaletteC[1]);
        }
        String tag = "即将上线";
        int tagW = g.getFont().stringWidth(tag);
        // The title area leaves room for the status label plus 10 pixels. For example, 190 - 48 -
        // 10 = 132.
        int textAreaW = localBottom - tagW - 10;
        if (sel)
        {
            // The returned scroll offset is kept for the next frame. Unselected rows reset it to
            // 0, so scrolling restarts each time the row is selected again.
            textOffset = UiHelper.drawScrollingLabel(
                g,
                title,
                localRight,
                itemHeight,
                textAreaW,
                0xE7E7E7,
                textOffset,
                true,
                false);
        }
        else
        {
            textOffset = 0;
            g.drawString(displayText, localRight, itemHeight, 20);
        }
        // The clip is reset to the row bounds before the status label, replacing the full-screen
        // clip set for the highlight.
        g.setClip(bounds.posX, bounds.posY, bounds.width, bounds.height);
        String statusText = "";
        // Statuses 2 and 3 switch to a green colour. Any value outside 0 to 4 draws an empty
        // label.
        switch (status)
        {
        case 0:
            statusText = "即将上线";
            break;
        case 1:
            statusText = "最新上线";
            break;
        case 2:
            statusText = "火热报名";
            g.setColor(0x97ED00);
            break;
        case 3:
            statusText = "火热进行";
            g.setColor(0x97ED00);
            break;
        case 4:
            statusText = "已经结束";
            break;
        }
        // The label x is bounds.posX + textAreaW + 10, just right of the title area.
        int rightEdge = bounds.posX + textAreaW + 5 + 5;
        g.drawString(statusText, rightEdge, itemHeight, 20);
    }

    public final void setListener(ChoiceList l)
    {
        listener = l;
    }
}
