/*
 * Wraps a message to the screen width minus a 20-pixel margin, sizes a background Region around
 * the wrapped lines, and places a ScrollTextList inside it at a 10 by 16 pixel inset from the
 * panel's corner. drawBox paints the panel first and the text over it. The action callback does
 * nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 显示提示框
public final class InfoPopup
        extends Position
        implements ActionListener {

    public Region panel;
    private ScrollTextList label;

    /**
     * 构造器
     * @param text 显示文本
     */
    public InfoPopup(String text) {

        // 分割文本
        String[] text_list =
                TextUtil.wrapText(
                        text,
                        TextUtil.font,
                        GameConfig.screenWidth - 20,
                        true);

        // The width comes from the unwrapped text plus 20 and is capped at the screen width, so a
        // 300-pixel message on a 240-pixel screen gets a 240-pixel panel.
        short width = (short) (TextUtil.font.stringWidth(text) + 20);
        if (width > GameConfig.screenWidth) {
            width = GameConfig.screenWidth;
        }

        // One font height per wrapped line plus 32: three lines of a 12-pixel font give 68.
        short height = (short) (TextUtil.font.getHeight() * text_list.length + 32);

        // 添加背景面板
        panel = new Region(
                width,
                height);

        // 添加滚动标签
        label = new ScrollTextList(
                text_list,
                (short) (panel.posX + 10),
                (short) (panel.posY + 16),
                15198183);
    }

    public final void drawBox(Graphics graphics) {
        panel.paint(graphics);
        label.paint(graphics);
        // Restoring a full-screen clip and the text colour keeps whatever the two paints above
        // left behind from cutting off later drawing.
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(15198183);
    }

    public final void onAction(byte id) {
    }
}
