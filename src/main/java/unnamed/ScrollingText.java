/*
 * Renders a list of tagged text lines once into an offscreen image, then blits that image each
 * frame, scrolling one pixel per draw while autoScroll is set. Lines pair into 15-pixel rows, with
 * even-indexed lines in the left half and odd ones in the right. Only tag values are drawn: str
 * text, sign icons, and num numbers in the colour chosen by color. The first draw builds the image
 * and puts nothing on screen, and lines added after it never appear because the image is not
 * rebuilt.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 滚动文本展示控件
 */
public final class ScrollingText {

    /** 文本行列表 */
    private Vector lines;
    /** 渲染游标 */
    private int cursor;
    /** 可见行数 */
    private int visibleRows;
    /** 总行数（每行排两列文本） */
    private int rowCount;
    /** 当前滚动偏移（像素） */
    private int scrollOffset;
    /** 是否自动滚动 */
    private boolean autoScroll;
    /** 控件宽度 */
    private short width;
    /** 控件高度 */
    public short height;
    /** 渲染后的完整文本图像 */
    private Image buffer;
    /** buffer 的 Graphics，仅 draw 内部使用 */
    private Graphics bufferGraphics;

/**
 * 构造函数：设置宽度，高度固定为 60，初始化行列表和滚动状态。
 */
public ScrollingText(short x, short y, short width, short height, boolean scrolling) {
    // Only width is stored from the arguments; height is set to 60 here, giving four visible rows,
    // and autoScroll starts true.
    this.width = width;
    this.height = 60;
    this.lines = new Vector();
    this.autoScroll = true;
}

/**
 * 将图像中所有不透明纯黑像素（0xFF000000）替换为 0x00FF0000（透明度为 0），使黑色背景变为透明。
 */
private static Image replaceBlackWithRed(Image source) {
    int[] pixels = new int[source.getWidth() * source.getHeight()];
    source.getRGB(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());

    for(int i = 0; i < pixels.length; ++i) {
        if (pixels[i] == -16777216) {
            pixels[i] = 16711680;
        }
    }

    // With processAlpha set to true the zero-alpha value is kept, so the former black pixels come
    // out transparent.
    return Image.createRGBImage(pixels, source.getWidth(), source.getHeight(), true);
}

/**
 * 添加一行文本。
 */
public final void addLine(String line) {
    if (line != null) {
        this.lines.addElement(line);
    }
}

/**
 * 绘制滚文控件。
 *
 * <p>首次调用时只解析所有行文本中的（<code>&lt;str=...&gt;</code>、<code>&lt;sign=&gt;</code>、<code>&lt;num=&gt;</code>、<code>&lt;color=&gt;</code> 标签），
 * 渲染到 buffer，最后将黑色背景变为透明，本次不绘制到屏幕。
 * 之后的调用中，自动滚动模式下每次偏移 1 像素，否则从首行开始绘制。
 */
public final void draw(Graphics graphics, int x, int y) {
    if (this.buffer == null) {
        // 首次渲染：解析所有行，构建 buffer
        this.cursor = 0;
        this.visibleRows = this.height / 15;
        int lineCount;
        // Two lines share each row, rounded up: 5 lines give 3 rows and a 45-pixel-high image.
        this.rowCount = (lineCount = this.lines.size()) + 1 >> 1;
        this.buffer = Image.createImage(this.width, this.rowCount * 15);
        this.bufferGraphics = this.buffer.getGraphics();
        this.bufferGraphics.setColor(0);
        this.bufferGraphics.fillRect(0, 0, this.buffer.getWidth(), this.buffer.getHeight());
        byte colorIndex = 0;

        for(int lineIndex = 0; lineIndex < lineCount; ++lineIndex) {
            String line = (String)this.lines.elementAt(lineIndex);
            line.toLowerCase();
            // 偶数行画在左半边，奇数行画在右半边
            int drawX = (this.width >> 1) * (lineIndex & 1);
            int row = lineIndex / 2;

            for(int pos = 0; pos < line.length(); ++pos) {
                // Characters outside tags are never drawn. A tag is read from '<' up to a space,
                // '>', an ideographic space or '|', so "<num=12>" is read whole, including '>'. A
                // '<' with no delimiter before the line ends returns from draw at once.
                if (line.charAt(pos) == '<') {
                    String tag = "<";
                    char ch;

                    do {
                        ++pos;
                        if (pos > line.length() - 1) {
                            return;
                        }

                        ch = line.charAt(pos);
                        tag = new StringBuffer(String.valueOf(tag)).append(ch).toString().trim();
                    } while (ch != ' ' && ch != '>' && ch != '\u3000' && ch != '|' || tag.equals(""));

                    // All four attributes are looked up, but the if-chain gives str precedence,
                    // then sign, num and color, so a tag causes at most one action.
                    String text = extractAttribute(tag, "str");
                    String signs = extractAttribute(tag, "sign");
                    String number = extractAttribute(tag, "num");
                    String color = extractAttribute(tag, "color");
                    if (text != null) {
                        // <str=文本> 标签：绘制文字
                        drawX = UiHelper.drawTextWithAlign(this.bufferGraphics, text, drawX, row * 15, 0, 0);
                    } else {
                        if (signs != null) {
                            // <sign=...> 标签：逐字符绘制符号图标，'-' 用样式 1，其他字符用样式 0
                            for(int i = 0; i < signs.length(); ++i) {
                                if (signs.charAt(i) == '-') {
                                    drawX = UiHelper.drawStarIcon(this.bufferGraphics, drawX, row * 15 + 3, 1);
                                } else {
                                    drawX = UiHelper.drawStarIcon(this.bufferGraphics, drawX, row * 15 + 3, 0);
                                }
                            }
                        } else if (number != null) {
                            // <num=N> 标签：以当前颜色索引绘制数字
                            drawX = UiHelper.drawSign(this.bufferGraphics, Integer.parseInt(number), drawX, row * 15 + 2, colorIndex);
                        } else if (color != null) {
                            // <color=N> 标签：切换后续数字的颜色索引
                            colorIndex = (byte)Integer.parseInt(color);
                        }
                    }
                }
            }
        }

        // 将 buffer 中的黑色背景像素变为透明
        this.buffer = replaceBlackWithRed(this.buffer);
    } else {
        // 已渲染：blit 到屏幕
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (this.autoScroll) {
            // 自动滚动模式：按像素递增偏移，超出后从控件底部重新开始
            graphics.setClip(x, y, this.width, this.height);
            graphics.drawImage(this.buffer, x, y - this.scrollOffset, 20);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // Scrolling happens only when the content is taller than 60 px, i.e. five or more
            // rows. With 5 rows (75 px), the image is drawn at offsets 0 to 75 and then from -60,
            // so the content re-enters from the bottom.
            if (this.rowCount * 15 > this.height) {
                ++this.scrollOffset;
            }

            if (this.scrollOffset > this.rowCount * 15) {
                this.scrollOffset = -this.height;
            }
        } else {
            // 非自动滚动模式：从首行开始渲染
            int firstRow = 0;
            graphics.setClip(x, y, this.width, this.height);
            graphics.drawImage(this.buffer, x, y - firstRow * 15, 20);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }

        // 非自动滚动模式下行数超过可见行数时显示滚动条
        if (this.rowCount > this.visibleRows && !this.autoScroll) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            ScrollBar.drawScrollBar(graphics, x + this.width - 2, y + 3, this.height - 6, 0, this.rowCount, this.visibleRows);
        }
    }
}

/**
 * 从标签文本中提取指定名称的属性值（如 str、sign、num、color 等），结果为小写。
 * 找不到属性名、'<' 出现在属性名之前且不在开头、或值未结束时返回 null。
 */
private static String extractAttribute(String tag, String name) {
    String lower;
    int tagStart = (lower = tag.toLowerCase()).indexOf("<");
    if (lower.indexOf(name) < 0) {
        return null;
    } else if (tagStart > 0 && tagStart < lower.indexOf(name)) {
        return null;
    } else {
        // The value runs from just after the first '=' following the name to the first delimiter,
        // trimmed. For "<num=12>" with name "num", '=' is at 4 and '>' at 7, so substring(5, 7)
        // gives "12". A value with no delimiter after it returns null.
        int equalsIndex = lower.indexOf("=", lower.indexOf(name));
        int pos = equalsIndex;
        String value = "";
        char ch;

        do {
            ++pos;
            if (pos > lower.length() - 1) {
                return null;
            }

            ch = lower.charAt(pos);
            value = new StringBuffer(String.valueOf(value)).append(ch).toString().trim();
        } while (ch != ' ' && ch != '>' && ch != '\u3000' && ch != '|' || value.equals(""));

        return lower.substring(equalsIndex + 1, pos).trim();
    }
}
}
