/*
 * Shows a tooltip panel for one item with its name and, once known, its description, sized to the
 * text and kept on screen. paint lays the panel out again whenever the item changes. If the item
 * has no description, layoutPanel records its id and the tick. A paint more than 10 ticks later
 * then asks the server for the description, and updateText stores the reply and lays out again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DescriptionTooltip {
    private RichTextView panel;
    /**
     * Item last painted; paint compares against it to decide on relayout, and updateText matches
     * replies by its value.
     */
    private ItemInfo     target;
    private int          lastShowTime, lastId;
    private int          mode;

    public DescriptionTooltip(short x, short y, short w, short h) {
    }

    public void updateText(int id, String text) {
        // Replies for other items are ignored; once description is set, layoutPanel no longer arms
        // a new request.
        if (target != null && target.value == id) {
            target.description = text;
            layoutPanel(target, "");
        }
    }

    private void layoutPanel(ItemInfo item, String priceText) {
        if (item != null && item.description == null) {
            this.lastId = item.value;
            this.lastShowTime = TextUtil.ticks;
        }
        ItemInfo itemCopy = item;
        this.panel = new RichTextView(null, (short) 0, (short) 0, (short) 20, (short) 20, true, true);
        this.panel.appendColoredText(itemCopy.name, 0xffff);
        int tipw = TextUtil.font.stringWidth(itemCopy.name);
        if (itemCopy.description != null) {
            this.panel.appendColoredText(itemCopy.description, 0xe7e7e7);
            // With a description, the width is the wider of the two texts capped at half the
            // screen: name 40 px and description 300 px on a 240 px screen give min(300, 120) =
            // 120, then 136 after the 16 px padding below.
            tipw = Math.min(Math.max(tipw, TextUtil.font.stringWidth(itemCopy.description)), GameConfig.screenWidth >> 1);
        }
        tipw += 16;
        this.panel.width = (short) tipw;
        this.panel.layoutLines();
        // Height is the wrapped line count times font height plus 8: three lines at 16 px give 56.
        int tiph = this.panel.totalLines * TextUtil.font.getHeight() + 8;
        this.panel.height = (short) tiph;
    }

    public void paint(Graphics g, ItemInfo item, int x, int y, String priceText) {
        if (item == null || target != item) {
            layoutPanel(item, priceText);
        }
        int startY = y;
        // Too low: lift it so the bottom sits 25 px above the screen bottom. If it is also too
        // wide, move it left of x with a 23 px gap, and if that goes off the left edge, pin x to 0
        // and place it above the start y with a 23 px gap.
        if (panel.getHeight3() + y > (GameConfig.screenHeight - 25)) {
            y = (GameConfig.screenHeight - 25) - panel.getHeight3();
            if ((x + panel.getWidth()) > GameConfig.screenWidth) {
                x -= panel.getWidth() + 23;
                if (x < 0) {
                    x = 0;
                    y = startY - panel.getHeight3() - 23;
                }
            }
        } else if (panel.getWidth() + x > GameConfig.screenWidth) {
            x = GameConfig.screenWidth - panel.getWidth();
        }
        panel.paintContentAt(g, x, y, true);
        if (item == null) {
            target = null;
        } else {
            target = item;
        }
        if (TextUtil.ticks - lastShowTime > 10 && item != null && lastId != 0) {
            if (item.value == lastId) {
                if (mode == 0) {
                    NetSender.requestItemDescription(lastId);
                } else {
                    NetSender.requestOtherItemDescription(lastId);
                }
            }
            // Cleared whether or not a request went out, so each layout makes at most one request.
            lastId = 0;
        }
    }

    public void setMode(int s) {
        this.mode = 1;
    }

}
