/*
 * Keeps a short on-screen message log. Once the mode's line limit is reached, each added text
 * drops the oldest; the new text gets a 10-second timer and the whole list is rewrapped.
 * ensureSelectionVisible counts the timers down per frame and removes expired texts. paint draws
 * the newest lines over a stacked background at a fixed left edge.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 消息栏
 */
public final class MessageLog extends RichTextView {

    /**
     * Static, so every MessageLog paints at the v given to the most recent constructor.
     */
    private static short scrollTop2;
    private              int   visibleLines2;

    private short left = 110;

    /**
     * One countdown in milliseconds per text, kept at the same index as texts; the array holds
     * three.
     */
    private int[] lineTimers;
    private short width2;

    /**
     * 构造方法
     *
     * @param u          short   u坐标
     * @param v          short   v坐标
     * @param viewWidth  int    窗口宽度
     */
    public MessageLog(short u, short v, short viewWidth, int maxLines) {
        super(null, (short) 110, (short) (v + 3 * (TextUtil.font.getHeight())), viewWidth, (short) (3 * (TextUtil.font.getHeight())), false, false);
        width2 = viewWidth;
        scrollTop2 = v;
        visibleLines2 = 3;
        lineTimers = new int[3];
    }

    /**
     * 绘图
     *
     * @param g Graphics 画布对象
     */
    public void paint(Graphics g) {
        if (this.lines == null || this.totalLines <= 0) {
            return;
        }
        int fontHeight = g.getFont().getHeight();
        int viewTop, bgHeight = fontHeight * visibleLines2;
        height = (short) bgHeight;
        posY = scrollTop2;
        viewTop = posY;
        int visibleLineNumber = (totalLines < visibleLines2) ? totalLines : visibleLines2;
        fontHeight = g.getFont().getHeight();
        g.setClip(left, viewTop, width2, visibleLines2 * fontHeight);
        for (int i = 0; i < visibleLineNumber; i++) {
            // One background strip per shown line, stacked upward from the bottom: font height 16,
            // top 200 and 3 lines put the strip bottoms at 248, 232 and 216.
            g.drawImage(ImageBank.getMessImage(), left, viewTop + bgHeight - i * fontHeight, Graphics.BOTTOM | Graphics.LEFT);
        }

        // Drawing starts from the tail, so the last visibleLines2 lines are the ones shown.
        int visibleTopLine = totalLines - visibleLines2;
        drawVisibleLines(g, this.lines, left + 5, viewTop, this.selected, false, visibleTopLine, visibleLines2, width2 - 10, bgHeight, 0, g.getFont().getHeight());
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * 更新计时，到期的行被移除
     */
    public void ensureSelectionVisible() {
        for (int i = 0; i < lineTimers.length; i++) {
            lineTimers[i] -= TextUtil.frameDelta;
            // Empty slots stay at 0 and reach removeLine on each call, which ignores indices past
            // the text count.
            if (lineTimers[i] <= 0) {
                lineTimers[i] = 0;
                removeLine(i);
            }
        }
    }

    /**
     * 添加多行颜色文字
     *
     * @param text  文字
     * @param color 颜色值
     */
    public void addColoredText(String text, int color) {
        // The line limit follows the current mode each time text is added.
        visibleLines2 = StateFlags.tableC[StateFlags.getModeF()];
        if (texts != null) {
            if (texts.size() >= visibleLines2) {
                removeLine(0);
            }
        }


        super.addColoredText(text, color);
        lineTimers[texts.size() - 1] = 1000 * 10; // 10秒

        // 布局
        layoutLines();
    }

    /**
     * 布局
     */
    public void layoutLines() {
        // Lines are rebuilt from scratch from every stored text on each change, each wrapped to
        // width2 - 10 pixels in the same 15198183 color that addText uses.
        lines = new Vector<>();
        int color = 15198183;
        for (int i = 0; i < texts.size(); i++) {
            int _maxWidth = getContentHeight();
            String line = (String) texts.elementAt(i);
            lines = wrapText(lines, TextUtil.font, line, width2 - 10, 0, _maxWidth, color, 0x0, (byte) 0);
        }

        collectSelectable();
        updateTotalLines();
        updateVisibleLines();
    }

    /**
     * 添加颜色文字
     *
     * @param text  String 文字
     * @param color 颜色值
     */
    public void appendColoredText(String text, int color) {
        addColoredText(text, color);
    }

    /**
     * 添加文字
     *
     * @param text String 文字
     */
    public void addText(String text) {
        addColoredText(text, 15198183);
    }

    /**
     * 移除某行
     *
     * @param index int 行编号
     */
    private void removeLine(int index) {
        if (index < texts.size() && index < lineTimers.length) {
            texts.removeElementAt(index);
            // Timers shift down with their texts, so each keeps its own remaining time.
            for (int i = index; i < lineTimers.length - 1; i++) {
                lineTimers[i] = lineTimers[i + 1];
            }
            lineTimers[lineTimers.length - 1] = 0;
            layoutLines();
        }
    }

}
