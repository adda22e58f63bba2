/*
 * Represents one row of a ranking list, decoded from a server packet and painted into the column
 * slots of a RankingPanel. Slot 0 holds the rank, slot 1 a level star plus the name, and slots 2
 * and 3 the value and a description. The message type the row came from selects how the value is
 * formatted. Nothing is drawn until the panel has painted, because column widths are needed to fit
 * the name, and fitting happens once, lazily, on the first draw. paintRow and draw share this data
 * but differ: draw adds the selection highlight and scrolls the name only when selected, and it
 * lays out one group of types differently.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HoleRecordCell implements ListCell {
    /**
     * Owning panel; its slots give each column's x and width, and painted gates all drawing.
     */
    public RankingPanel layout;
    private int type, rank, value;
    private String name;
    /**
     * Scroll position for the full name. It is reset to 0 whenever the row is drawn unselected.
     */
    private int nameScroll = 0;
    /**
     * Name cut to fit slot 1, with "..." when shortened, used for unselected rows.
     */
    private String displayName;
    private boolean fitted;
    private byte colorIndex, iconType, level;
    private ChoiceList detail;

    /**
     * The read order must match the payload: rank int, one ignored int, name, value int, then
     * three bytes for color index, icon type and level. The message type is kept to choose the
     * value format when painting.
     */
    public static HoleRecordCell fromPacket(PacketReader packet) {
        HoleRecordCell cell = new HoleRecordCell();
        cell.type = packet.getMsgType();
        cell.rank = packet.readInt();
        packet.readInt();
        cell.name = packet.readString();
        cell.value = packet.readInt();
        cell.colorIndex = packet.readByte();
        cell.iconType = packet.readByte();
        cell.level = packet.readByte();
        cell.detail = new ChoiceList();
        return cell;
    }

    /**
     * The first loop trims the name until it fits slot 1's width minus the 15 pixels used by the
     * star icon. If trimming happened, the text is trimmed again to leave room for the ellipsis.
     * Example: with maxWidth 85 and "..." 12 pixels wide, the text is cut to at most 73 pixels and
     * then reaches 85 or less with the ellipsis.
     */
    private void fitName() {
        this.displayName = this.name;
        int maxWidth = this.layout.slots[1].getW() - 15;
        boolean truncated = false;
        while (TextUtil.font.stringWidth(this.displayName) > maxWidth) {
            this.displayName = this.displayName.substring(0, this.displayName.length() - 1);
            truncated = true;
        }
        if (truncated) {
            int limit = maxWidth - TextUtil.font.stringWidth("...");
            while (TextUtil.font.stringWidth(this.displayName) > limit) {
                this.displayName = this.displayName.substring(0, this.displayName.length() - 1);
            }
            String str = this.displayName;
            this.displayName = new StringBuffer(String.valueOf(str)).append("...").toString();
        }
    }

    public final void onKey(int i) {
    }

    /**
     * Values of at least 100,000,000 are shown in units of 亿, and values of at least 10,000 in
     * units of 万. Each is rounded half up on the remainder. Examples: 250,000,000 gives 2 with
     * remainder 50,000,000, so 3亿; 15,000 gives 1 with remainder 5,000, so 2万; 123,456 gives 12万.
     * Smaller values, zero and negatives are drawn as they are.
     */
    private static void drawCount(Graphics g, int num, int x, int y) {
        int wan = 0;
        int yi = num / 100000000;
        if (yi > 0) {
            if (num % 100000000 >= 50000000) {
                yi++;
            }
            int end = UiHelper.drawSign(g, yi, x, y, (byte) 0);
            UiHelper.drawPlainText(g, "亿", end, y);
        } else {
            wan = num / 10000;
            if (wan > 0) {
                if (num % 10000 >= 5000) {
                    wan++;
                }
                int end = UiHelper.drawSign(g, wan, x, y, (byte) 0);
                UiHelper.drawPlainText(g, "万", end, y);
            } else {
                UiHelper.drawSign(g, num, x, y, (byte) 0);
            }
        }
    }

    /**
     * Rank 0 draws a star icon instead of a number. It is centered by moving left a sixth of the
     * up/down image's width.
     */
    public final void paintRow(Graphics g, int y) {
        if (!this.layout.painted) {
            return;
        }
        if (!this.fitted) {
            this.fitted = true;
            fitName();
        }
        g.setColor(GameConfig.colorPaletteC[1]);
        if (this.rank == 0) {
            UiHelper.drawStarIcon(g, this.layout.slots[0].getX() + (this.layout.slots[0].getW() / 2) - (ImageBank.getUpDownImage().getWidth() / 6), y + 3, 2);
        } else {
            UiHelper.drawNumberAt(g, this.rank, this.layout.slots[0].getX() + (this.layout.slots[0].getW() / 2), y, (byte) 4);
        }
        // Levels 0 to 2 map to star indices 2 down to 0; any other level falls back to index 2.
        if (2 - this.level <= 2 && 2 - this.level >= 0) {
            UiHelper.drawStarIcon(g, this.layout.slots[1].getX(), y + 3, 2 - this.level);
        } else {
            UiHelper.drawStarIcon(g, this.layout.slots[1].getX(), y + 3, 2);
        }
        // The name always scrolls here. The clip is reset afterwards because the scrolling label
        // narrows it.
        this.nameScroll = UiHelper.drawScrollingLabel(g, this.name, this.layout.slots[1].getX() + 15, y - 3, this.layout.slots[1].getW() - 15, GameConfig.colorPaletteC[1], this.nameScroll, true, false);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Every listed type draws the value centered in slot 2 and the icon type's description in
        // slot 3. Type 12553 uses the 万/亿 format instead. Rank 0 puts a star in place of the
        // value, and unknown types draw no value columns.
        switch (this.type) {
            case 12545:
            case 12547:
            case 12549:
            case 12551:
                if (this.rank == 0) {
                    UiHelper.drawStarIcon(g, this.layout.slots[2].getX() + (this.layout.slots[2].getW() / 2) - (ImageBank.getUpDownImage().getWidth() / 6), y + 3, 2);
                } else {
                    UiHelper.drawNumberAt(g, this.value, this.layout.slots[2].getX() + (this.layout.slots[2].getW() / 2), y, (byte) 4);
                }
                UiHelper.drawTextWithAlign(g, TextLoader.describeMask(this.iconType), this.layout.slots[3].getX(), y, 0, 0);
                return;
            case 12553:
                if (this.rank == 0) {
                    UiHelper.drawStarIcon(g, this.layout.slots[2].getX() + (this.layout.slots[2].getW() / 2) - (ImageBank.getUpDownImage().getWidth() / 6), y + 3, 2);
                } else {
                    drawCount(g, this.value, this.layout.slots[2].getX(), y);
                }
                UiHelper.drawTextWithAlign(g, TextLoader.describeMask(this.iconType), this.layout.slots[3].getX(), y, 0, 0);
                return;
            case 12559:
            case 12569:
            case 12585:
                if (this.rank == 0) {
                    UiHelper.drawStarIcon(g, this.layout.slots[2].getX() + (this.layout.slots[2].getW() / 2) - (ImageBank.getUpDownImage().getWidth() / 6), y + 3, 2);
                } else {
                    UiHelper.drawNumberAt(g, this.value, this.layout.slots[2].getX() + (this.layout.slots[2].getW() / 2), y, (byte) 4);
                }
                UiHelper.drawTextWithAlign(g, TextLoader.describeMask(this.iconType), this.layout.slots[3].getX(), y, 0, 0);
                return;
            case 12561:
            case 12571:
            case 12587:
                if (this.rank == 0) {
                    UiHelper.drawStarIcon(g, this.layout.slots[2].getX() + (this.layout.slots[2].getW() / 2) - (ImageBank.getUpDownImage().getWidth() / 6), y + 3, 2);
                } else {
                    UiHelper.drawNumberAt(g, this.value, this.layout.slots[2].getX() + (this.layout.slots[2].getW() / 2), y, (byte) 4);
                }
                UiHelper.drawTextWithAlign(g, TextLoader.describeMask(this.iconType), this.layout.slots[3].getX(), y, 0, 0);
                return;
            case 12563:
            case 12573:
            case 12589:
                if (this.rank == 0) {
                    UiHelper.drawStarIcon(g, this.layout.slots[2].getX() + (this.layout.slots[2].getW() / 2) - (ImageBank.getUpDownImage().getWidth() / 6), y + 3, 2);
                } else {
                    UiHelper.drawNumberAt(g, this.value, this.layout.slots[2].getX() + (this.layout.slots[2].getW() / 2), y, (byte) 4);
                }
                UiHelper.drawTextWithAlign(g, TextLoader.describeMask(this.iconType), this.layout.slots[3].getX(), y, 0, 0);
                return;
            case 12565:
            case 12567:
            case 12581:
            case 12583:
                if (this.rank == 0) {
                    UiHelper.drawStarIcon(g, this.layout.slots[2].getX() + (this.layout.slots[2].getW() / 2) - (ImageBank.getUpDownImage().getWidth() / 6), y + 3, 2);
                } else {
                    UiHelper.drawNumberAt(g, this.value, this.layout.slots[2].getX() + (this.layout.slots[2].getW() / 2), y, (byte) 4);
                }
                UiHelper.drawTextWithAlign(g, TextLoader.describeMask(this.iconType), this.layout.slots[3].getX(), y, 0, 0);
                return;
            default:
                return;
        }
    }

    /**
     * The highlight spans from slot 0's left edge to slot 3's right edge. Selection also switches
     * the text color from palette entry 1 to entry 0.
     */
    public final void draw(Graphics g, int _w, int y, boolean selected) {
        if (!this.layout.painted) {
            return;
        }
        if (!this.fitted) {
            this.fitted = true;
            fitName();
        }
        int width = (this.layout.slots[3].getX() - this.layout.slots[0].getX()) + this.layout.slots[3].getW();
        if (selected) {
            UiHelper.clipAndDrawTiles(g, this.layout.slots[0].getX(), y - 3, width, g.getFont().getHeight());
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(GameConfig.colorPaletteC[0]);
        } else {
            g.setColor(GameConfig.colorPaletteC[1]);
        }
        UiHelper.drawNumberAt(g, this.rank, this.layout.slots[0].getX() + (this.layout.slots[0].getW() / 2), y, (byte) 4);
        UiHelper.drawStarIcon(g, this.layout.slots[1].getX(), y + 3, 2 - this.level);
        if (selected) {
            // Only the selected row scrolls. Unselected rows reset the scroll, so the next
            // selection starts at the beginning, and draw the pre-fitted name.
            this.nameScroll = UiHelper.drawScrollingLabel(g, this.name, this.layout.slots[1].getX() + 15, y - 3, this.layout.slots[1].getW() - 15, GameConfig.colorPaletteC[1], this.nameScroll, true, false);
        } else {
            this.nameScroll = 0;
            g.drawString(this.displayName, this.layout.slots[1].getX() + 15, y - 3, 20);
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        switch (this.type) {
            case 12545:
            case 12547:
            case 12549:
            case 12551:
                UiHelper.drawNumberAt(g, this.value, this.layout.slots[2].getX() + (this.layout.slots[2].getW() / 2), y, (byte) 4);
                UiHelper.drawTextWithAlign(g, TextLoader.describeMask(this.iconType), this.layout.slots[3].getX(), y, 0, 0);
                return;
            case 12553:
                drawCount(g, this.value, this.layout.slots[2].getX(), y);
                UiHelper.drawTextWithAlign(g, TextLoader.describeMask(this.iconType), this.layout.slots[3].getX(), y, 0, 0);
                return;
            case 12559:
            case 12569:
            case 12585:
                UiHelper.drawNumberAt(g, this.value, this.layout.slots[2].getX() + (this.layout.slots[2].getW() / 2), y, (byte) 4);
                UiHelper.drawTextWithAlign(g, TextLoader.describeMask(this.iconType), this.layout.slots[3].getX(), y, 0, 0);
                return;
            case 12561:
            case 12571:
            case 12587:
                UiHelper.drawNumberAt(g, this.value, this.layout.slots[2].getX() + (this.layout.slots[2].getW() / 2), y, (byte) 4);
                UiHelper.drawTextWithAlign(g, TextLoader.describeMask(this.iconType), this.layout.slots[3].getX(), y, 0, 0);
                return;
            // Unlike paintRow, this group draws the value centered in slot 3 and the rank name for
            // colorIndex in slot 2.
            case 12563:
            case 12573:
            case 12589:
                UiHelper.drawNumberAt(g, this.value, this.layout.slots[3].getX() + (this.layout.slots[3].getW() / 2), y, (byte) 4);
                g.drawString(GameConfig.rankNames[this.colorIndex], this.layout.slots[2].getX(), y, 20);
                return;
            case 12565:
            case 12567:
            case 12581:
            case 12583:
                UiHelper.drawNumberAt(g, this.value, this.layout.slots[2].getX() + (this.layout.slots[2].getW() / 2), y, (byte) 4);
                UiHelper.drawTextWithAlign(g, TextLoader.describeMask(this.iconType), this.layout.slots[3].getX(), y, 0, 0);
                return;
            default:
                return;
        }
    }
}
