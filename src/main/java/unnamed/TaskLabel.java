/*
 * Holds one list entry for tasks or events, with a type-specific title, description and two
 * colours, and paints it as a single scrolling line. setDescription fills title, description and
 * colours from the type; for type 4 it reads count, so setCount has to come first for the queued
 * suffix to appear. drawItem keeps a scroll offset between frames while the entry stays selected.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TaskLabel {
    private byte type;
    private String title;
    private String description;
    private int color;
    private int bgColor;
    /**
     * Its only shown effect is that -1 marks a type 4 entry as queued.
     */
    private int count;
    /**
     * Offset returned by drawWrappedNumbers and fed back on the next frame; zeroed whenever the
     * entry is drawn unselected.
     */
    private int scrollOffset;

    public TaskLabel(byte type) {
        this.type = type;
    }

    public final byte getType() {
        return this.type;
    }

    public final int getCount() {
        return this.count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final void setDescription(String desc) {
        // Defaults to white (0xFFFFFF) and only type 2 changes it; types outside 0 to 6 keep their
        // earlier title, description and colour.
        this.bgColor = 16777215;
        switch (this.type) {
            // Types 0 and 2 ignore desc and use fixed text.
            case 0: {
                this.color = 16776960;
                this.title = "\u3010\u9886\u5956\u3011";
                this.description = "\u9886\u53d6\u5546\u57ce\u5956\u52b1";
                break;
            }
            case 2: {
                this.color = 65535;
                this.bgColor = 16776960;
                this.title = "\u3010\u6d3b\u529b\u3011";
                this.description = "\u5151\u6362\u6d3b\u529b";
                break;
            }
            case 3: {
                this.color = 28893;
                this.title = "\u3010\u526f\u672c\u3011";
                this.description = desc;
                break;
            }
            case 5: {
                this.color = 16724838;
                this.title = "\u3010\u4efb\u52a1\u3011";
                this.description = desc;
                break;
            }
            case 1: {
                this.color = 14434571;
                this.title = "\u3010\u6d3b\u52a8\u3011";
                this.description = desc;
                break;
            }
            case 6: {
                this.color = 16777215;
                this.title = "\u4efb\u52a1\u5217\u8868\uff08\u70b9\u51fb\u67e5\u770b\uff09";
                this.description = desc;
                break;
            }
            case 4: {
                this.color = 16777215;
                this.title = "\u3010\u6218\u573a\u3011";
                this.description = desc;
                // With count -1 a fixed suffix is appended; String.valueOf turns a null desc into
                // "null" first.
                if (this.count == -1) {
                    this.description = String.valueOf(desc) + "(\u961f\u5217\u4e2d)";
                    break;
                }
            }
        }
    }

    public final void drawItem(Graphics g, int x, int y, int w, int h, boolean isSelected) {
        if (isSelected) {
            // A selected entry gets a highlight behind it, after which the clip is reset to the
            // whole screen.
            UiHelper.clipAndDrawTiles(g, x, y, w, h);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }
        if (!isSelected) {
            this.scrollOffset = 0;
        }
        // Centres the line vertically, e.g. h 29 with a 20-pixel font gives y + 4.
        this.scrollOffset = UiHelper.drawWrappedNumbers(g, this.title, this.description, x, y + (h - g.getFont().getHeight()) / 2, w, this.color, this.bgColor, this.scrollOffset, true);
    }
}
