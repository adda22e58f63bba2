/*
 * Static helpers for the game's MIDP screens: they draw panels and numbers, build text, parse
 * quest packets and store small records. Panels are built from tiled border images over a solid
 * fill. Numbers are drawn digit by digit from image strips through a shared digit buffer, and
 * glyph text maps each character to a cell in a per-type sheet. Tooltip and dialog builders fill
 * RichTextView objects with markup lines such as <color=...|...> and <itemicon=...>. Settings,
 * account, position and layout data are written as DataOutputStream byte sequences under named
 * records, and each loader reads the same fields in the same order, returning null, false or
 * defaults when the record is missing or short. Several drawing methods leave the Graphics clip
 * changed, so callers reset it before drawing elsewhere.
 */
package unnamed;

import com.evrabex.king.Control.GMIDlet;
import com.evrabex.king.Control.GameControl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class UiHelper {
    /**
     * Compared with TextUtil.frameDelta in tickStatistics, where a gap of more than 10 counts as
     * one lag tick; nothing in this class writes it.
     */
    public static long lastTime;
    /**
     * When true, the item icon drawers add the light overlay to the item whose count equals
     * SessionState.mapFlags.
     */
    public static boolean highlightEnabled;
    /** Last x position passed to a selection or panel draw call. */
    public static int lastX;
    /** Last y position passed to a selection or panel draw call. */
    public static int lastY;
    /**
     * Compared with the GameContext speed on every tickStatistics call, and each mismatch adds one
     * to changeCount; tickStatistics itself never updates it.
     */
    public static int lastLevel = 0;
    private static Scene scene;
    private static SingletonHolder ui;
    /**
     * Scratch digits, least significant first, shared by drawSign, drawCenteredNumber,
     * drawRightAlignedNumber and drawSmallNumbers. Ten slots hold the ten digits of the largest
     * int. Because the buffer is static, these drawers must not run at the same time on two
     * threads.
     */
    private static int[] digitBuffer = new int[10];
    /**
     * Ticks in the current 600-tick window in which lastLevel differed from the context speed.
     */
    private static int changeCount = 0;
    /**
     * Ticks in the current window whose frame delta was more than 10 away from lastTime.
     */
    private static int lagCount = 0;
    /**
     * Ticks left before tickStatistics sends a report and starts a new window.
     */
    private static int reportCountdown = 600;
    /**
     * Glyph cell width and height for each text type from 0 to 8. The type indexes the row, so
     * drawTextWithAlign rejects types past the last row, while getCellWidth and getCellHeight
     * throw for them.
     */
    private static final byte[][] cellSizes = {{13, 13}, {14, 14}, {14, 14}, {13, 13}, {14, 14}, {12, 12}, {13, 13}, {13, 13}, {13, 13}};

    public static void setScene(Scene s) { scene = s; }
    public static void setUi(SingletonHolder u) { ui = u; }
    /** Draws a filled panel with a tiled border in the given style. */
    public static void drawFrame(Graphics g, int x, int y, int w, int h, int style) {
        // Every style fills an area inset by two pixels on each side, then draws the border over
        // the full rectangle; with x = 10 and w = 100 the fill runs from 12 and is 96 wide. The
        // fill comes first because fillPanel clips to the inset area, and drawTiledBorder resets
        // the clip to the whole screen before it draws. Style 3 reuses style 2's fill and border
        // without the ornaments below, style 6 pairs a type 1 fill with a type 6 border, and other
        // values pass straight through.
        if (style == 2) {
            fillPanel(g, x + 2, y + 2, w - 4, h - 4, style);
            drawTiledBorder(g, x, y, w, h, style);
        } else if (style == 3) {
            fillPanel(g, x + 2, y + 2, w - 4, h - 4, 2);
            drawTiledBorder(g, x, y, w, h, 2);
        } else if (style == 4) {
            fillPanel(g, x + 2, y + 2, w - 4, h - 4, 4);
            drawTiledBorder(g, x, y, w, h, 4);
        } else if (style == 5) {
            fillPanel(g, x + 2, y + 2, w - 4, h - 4, 5);
            drawTiledBorder(g, x, y, w, h, 5);
        } else if (style == 6) {
            fillPanel(g, x + 2, y + 2, w - 4, h - 4, 1);
            drawTiledBorder(g, x, y, w, h, 6);
        } else {
            fillPanel(g, x + 2, y + 2, w - 4, h - 4, style);
            drawTiledBorder(g, x, y, w, h, style);
        }
        // Only style 2 gets ornaments. One bd-frame image is centred on the top edge three pixels
        // down. A second image sits four pixels outside each side edge; the right copy uses a
        // different transform value and anchor 24.
        if (style == 2) {
            TextUtil.drawRegion(g, ImageBank.getBdFrameImage(0), 0, 0, ImageBank.getBdFrameImage(0).getWidth(), ImageBank.getBdFrameImage(0).getHeight(), 0, x + (w >> 1), y + 3, 33);
            TextUtil.drawRegion(g, ImageBank.getBdFrameImage(1), 0, 0, ImageBank.getBdFrameImage(1).getWidth(), ImageBank.getBdFrameImage(1).getHeight(), 0, x - 4, y, 20);
            TextUtil.drawRegion(g, ImageBank.getBdFrameImage(1), 0, 0, ImageBank.getBdFrameImage(1).getWidth(), ImageBank.getBdFrameImage(1).getHeight(), 2, x + w + 4, y, 24);
        }
    }
    /** Draws a horizontal title bar tiled between two end caps. */
    public static void drawHorizontalTrack(Graphics g, int x, int y, int length) {
        // Middle tiles are 25 pixels wide between 29-pixel end caps, and the tile count rounds up
        // so the gap is filled. For length 108, (108 - 58 + 24) / 25 = 2 tiles, at x + 29 and x +
        // 54, which reach x + 79 where the right cap starts.
        int nx = (length - 58 + 24) / 25;
        for (int i = 0; i < nx; i++) {
            TextUtil.drawRegion(g, ImageBank.getTitleImage(), 4, 0, x + 29 + i * 25, y, 25, 21, 0, 0, 0);
        }
        // The caps are drawn after the tiles, so a tile that runs into a cap's place is covered by
        // it. The right cap uses the same source cut with transform value 2.
        TextUtil.drawRegion(g, ImageBank.getTitleImage(), 0, 0, x, y, 29, 21, 0, 0, 0);
        TextUtil.drawRegion(g, ImageBank.getTitleImage(), 0, 0, x + length - 29, y, 29, 21, 0, 0, 2);
    }
    /** Draws a framed bar filled in proportion to value out of maxValue. */
    public static void drawRatioBar(Graphics g, int x, int y, int width, int value, int maxValue, int type) {
        // A zero maximum would divide by zero further down, so nothing is drawn, not even the
        // frame.
        if (maxValue == 0) return;
        Image image = ImageBank.getHImage(0);
        int imgW = image.getWidth();
        int imgH = image.getHeight();
        // A bar narrower than one end piece is skipped entirely.
        if (imgW > width) return;
        TextUtil.drawRegion(g, image, 0, 0, imgW, imgH, 0, x, y, 20);
        TextUtil.drawRegion(g, image, 0, 0, imgW, imgH, 2, x + width, y, 24);
        // Middle pieces are cut one pixel into the source and are imgW - 1 wide; the count rounds
        // down and adds one so the run reaches the right end piece. With imgW 4 and width 100,
        // (100 - 8) / 3 + 1 = 31 pieces run from x + 4 to x + 97, under the right end piece
        // anchored at x + 100.
        int n = (width - (imgW << 1)) / (imgW - 1) + 1;
        for (int i = 0; i < n; i++) {
            TextUtil.drawRegion(g, image, 1, 0, imgW - 1, imgH, 0, x + imgW + i * (imgW - 1), y, 20);
        }
        // The fill sits one pixel inside the frame on the left and top and is two pixels narrower.
        width -= 2; x++; y++;
        // Bar types 0 to 2 select images 1 to 3, and any other type falls back to image 1.
        Image bar = ImageBank.getHImage(type < 3 && type >= 0 ? type + 1 : 1);
        int barW = bar.getWidth();
        int barH = bar.getHeight();
        // Large maxima are divided, together with value, by the same factor, which keeps the ratio
        // while making width * value smaller. A maximum of 2,500,000 gives maxDiv 25, so both are
        // divided by 1000; 500,000 gives 5, so both are divided by 100.
        int maxDiv = maxValue / 100000;
        if (maxDiv > 10) { value /= 1000; maxValue /= 1000; }
        else if (maxDiv > 0) { value /= 100; maxValue /= 100; }
        // The fill width is proportional: width 98, value 30 and max 60 give 49 pixels. Whole bar
        // images are tiled, then a partial cut of fillW % barW finishes the run; with barW 10 that
        // is four tiles and a 9-pixel cut.
        int fillW = width * value / maxValue;
        if (fillW >= barW) {
            int full = fillW / barW;
            for (int i = 0; i < full; i++) TextUtil.drawRegion(g, bar, 0, 0, barW, barH, 0, x + i * barW, y, 20);
            TextUtil.drawRegion(g, bar, 0, 0, fillW % barW, barH, 0, x + full * barW, y, 20);
            // At exactly the full value, one more whole image is drawn flush with the right inner
            // edge, anchored by its right side.
            if (value == maxValue) TextUtil.drawRegion(g, bar, 0, 0, barW, barH, 0, x + width, y, 24);
        } else {
            // A fill narrower than one bar image is a single cut of fillW pixels; a fill of zero
            // draws an empty cut.
            TextUtil.drawRegion(g, bar, 0, 0, fillW, barH, 0, x, y, 20);
        }
    }
    /** Draws the tooltip image at x, y. */
    public static void drawIcon(Graphics g, int x, int y) {
        TextUtil.drawRegion(g, ImageBank.getTtipImage(), 0, 0, x, y, ImageBank.getTtipImage().getWidth(), ImageBank.getTtipImage().getHeight(), 0, 0, 0);
    }

    /**
     * Type 0 draws the ttip2 image with transform value 0, and any other type passes 2 instead.
     */
    public static void drawPanelCorner(Graphics g, int x, int y, int type) {
        int w = ImageBank.getTtip2Image().getWidth();
        int h = ImageBank.getTtip2Image().getHeight();
        if (type == 0) {
            TextUtil.drawRegion(g, ImageBank.getTtip2Image(), 0, 0, x, y, w, h, 0, 0, 0);
        } else {
            TextUtil.drawRegion(g, ImageBank.getTtip2Image(), 0, 0, x, y, w, h, 0, 0, 2);
        }
    }
    /** Draws a panel border from edge and corner tiles of the given style. */
    public static void drawTiledBorder(Graphics g, int x, int y, int w, int h, int type) {
        // Type 5 works on fixed 16-pixel tiles, while every other type takes its tile size from
        // its corner image. Both branches follow the same steps: top, bottom, left and right
        // edges, then the four corners, which are drawn last over the ends of the edges.
        if (type == 5) {
            // The clip is opened to the whole screen before and after, so a clip left by fillPanel
            // does not cut the border, and callers get a full-screen clip back.
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // Tile counts round up. For w = 100, nx = 7: full tiles at i = 1 to 4 cover x + 16 to
            // x + 80, and the remainder n2 = 100 - 96 = 4 pixels lands at x + 80, meeting the
            // 16-pixel corner that starts at x + 84.
            int nx = (w + 15) / 16;
            int ny = (h + 15) / 16;
            int n2 = 0;
            int n3 = 0;
            int n4 = 0;
            // n5 is the height of the edge image, used as the thickness of every edge strip.
            int n5 = ImageBank.getBdImage(5, 2).getHeight();
            for (int i = 1; i < nx - 2; ++i) {
                TextUtil.drawRegion(g, ImageBank.getBdImage(5, 2), 0, 0, x + (i << 4), y, 16, n5, 0, 0, 0);
            }
            // Widths of 32 or less are covered by the two corners alone, so no remainder strip is
            // drawn.
            if (w > 32) {
                n2 = w - (nx - 1 << 4);
                TextUtil.drawRegion(g, ImageBank.getBdImage(5, 2), 0, 0, x + (nx - 2 << 4), y, n2, n5, 0, 0, 0);
            }
            for (int i = 1; i < nx - 2; ++i) {
                TextUtil.drawRegion(g, ImageBank.getBdImage(5, 2), 0, 0, x + (i << 4), y + h - n5, 16, n5, 0, 0, 0);
            }
            if (w > 32) {
                TextUtil.drawRegion(g, ImageBank.getBdImage(5, 2), 0, 0, x + (nx - 2 << 4), y + h - n5, n2, n5, 0, 0, 0);
            }
            // The side edges reuse the same edge image with other transform values, 6 on the left
            // and 5 on the right. The right strip gets an offset of -n5, so it ends at x + w.
            for (int i = 1; i < ny - 2; ++i) {
                TextUtil.drawRegion(g, ImageBank.getBdImage(5, 2), 0, 0, x, y + (i << 4), 16, n5, 0, 0, 6);
            }
            if (h > 32) {
                // n2 is reused here for the vertical remainder; the horizontal value is not needed
                // after this point.
                n2 = h - (ny - 1 << 4);
                TextUtil.drawRegion(g, ImageBank.getBdImage(5, 2), 0, 0, x, y + (ny - 2 << 4), n2, n5, 0, 0, 6);
            }
            for (int i = 1; i < ny - 2; ++i) {
                TextUtil.drawRegion(g, ImageBank.getBdImage(5, 2), 0, 0, x + w, y + (i << 4), 16, n5, -n5, 0, 5);
            }
            if (h > 32) {
                TextUtil.drawRegion(g, ImageBank.getBdImage(5, 2), 0, 0, x + w, y + (ny - 2 << 4), n2, n5, -n5, 0, 5);
            }
            int n6 = 16;
            int n7 = 16;
            // A rectangle narrower than two corners splits its width between them: w = 20 gives 10
            // pixels to each corner. The right corner is cut from the last n4 columns of its
            // 16-pixel source, so its outer edge stays intact.
            if (16 + 16 > w) {
                n6 = w >> 1;
                n4 = w - n6;
            } else {
                n4 = 16;
            }
            // Heights under two corners are split the same way; the bottom corners are cut from
            // the lowest n3 rows of their source.
            if (16 + 16 > h) {
                n7 = h >> 1;
                n3 = h - n7;
            } else {
                n3 = 16;
            }
            TextUtil.drawRegion(g, ImageBank.getBdImage(5, 1), 0, 0, x, y, n6, n7, 0, 0, 0);
            TextUtil.drawRegion(g, ImageBank.getBdImage(5, 1), 16 - n4, 0, x + w, y, n4, n7, -n4, 0, 2);
            TextUtil.drawRegion(g, ImageBank.getBdImage(5, 1), 0, 16 - n3, x, y + h, n6, n3, 0, -n3, 6);
            TextUtil.drawRegion(g, ImageBank.getBdImage(5, 1), 16 - n4, 16 - n3, x + w, y + h, n4, n3, -n4, -n3, 3);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            return;
        } else {
            int w2;
            int h2;
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // The tile size comes from the type's image 1, which is also the top-corner image. The
            // edges use images 3 and 4, and the bottom corners use image 2.
            int bw = ImageBank.getBdImage(type, 1).getWidth();
            int bh = ImageBank.getBdImage(type, 1).getHeight();
            int nx = (w + bw - 1) / bw;
            int ny = (h + bh - 1) / bh;
            int n5 = 0;
            int n6 = 0;
            int n7 = 0;
            // The edge thickness n8 is read from entry 3 of the type's image row.
            int n8 = ImageBank.getBdImageRow((byte) type)[3].getHeight();
            for (int i = 1; i < nx - 2; ++i) {
                TextUtil.drawRegion(g, ImageBank.getBdImage(type, 3), 0, 0, x + i * bw, y, bw, n8, 0, 0, 0);
            }
            // As with type 5, widths up to two tiles are left to the corners. For bw 12 and w =
            // 50, nx = 5: tiles go at x + 12 and x + 24, and a 2-pixel remainder goes at x + 36,
            // next to the right corner at x + 38.
            if (w > bw << 1) {
                n5 = w - (nx - 1) * bw;
                TextUtil.drawRegion(g, ImageBank.getBdImage(type, 3), 0, 0, x + (nx - 2) * bw, y, n5, n8, 0, 0, 0);
            }
            for (int i = 1; i < nx - 2; ++i) {
                TextUtil.drawRegion(g, ImageBank.getBdImage(type, 4), 0, 0, x + i * bw, y + h - n8, bw, n8, 0, 0, 0);
            }
            if (w > bw << 1) {
                TextUtil.drawRegion(g, ImageBank.getBdImage(type, 4), 0, 0, x + (nx - 2) * bw, y + h - n8, n5, n8, 0, 0, 0);
            }
            for (int i = 1; i < ny - 2; ++i) {
                TextUtil.drawRegion(g, ImageBank.getBdImage(type, 3), 0, 0, x, y + i * bh, bw, n8, 0, 0, 6);
            }
            if (h > bh << 1) {
                n5 = h - (ny - 1) * bh;
                TextUtil.drawRegion(g, ImageBank.getBdImage(type, 3), 0, 0, x, y + (ny - 2) * bh, n5, n8, 0, 0, 6);
            }
            for (int i = 1; i < ny - 2; ++i) {
                TextUtil.drawRegion(g, ImageBank.getBdImage(type, 3), 0, 0, x + w, y + i * bh, bw, n8, -n8, 0, 5);
            }
            if (h > bh << 1) {
                TextUtil.drawRegion(g, ImageBank.getBdImage(type, 3), 0, 0, x + w, y + (ny - 2) * bh, n5, n8, -n8, 0, 5);
            }
            // Corner sizes are halved when the rectangle is smaller than two tiles, with the left
            // or top part taking the rounded-down share; the bottom corners are cut starting at
            // row bh - n6 of their source.
            if (bw << 1 > w) {
                w2 = w >> 1;
                n7 = w - w2;
            } else {
                n7 = bw;
                w2 = bw;
            }
            if (bh << 1 > h) {
                h2 = h >> 1;
                n6 = h - h2;
            } else {
                n6 = bh;
                h2 = bh;
            }
            TextUtil.drawRegion(g, ImageBank.getBdImage(type, 1), 0, 0, x, y, w2, h2, 0, 0, 0);
            TextUtil.drawRegion(g, ImageBank.getBdImage(type, 1), 0, 0, x + w, y, n7, h2, -n7, 0, 2);
            TextUtil.drawRegion(g, ImageBank.getBdImage(type, 2), 0, bh - n6, x, y + h, w2, n6, 0, -n6, 0);
            TextUtil.drawRegion(g, ImageBank.getBdImage(type, 2), 0, bh - n6, x + w, y + h, n7, n6, -n7, -n6, 2);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }
    }
    /** Inserts a new string at index {@code idx} in {@code arr}, shifting elements right. */
    public static String[] insertString(String[] arr, String s, int idx) {
        // Requires 0 <= idx <= arr.length, or the store or the copy throws. Inserting "x" at 1
        // into {a, b} gives {a, x, b}, and an idx equal to the length appends.
        String[] ret = new String[arr.length + 1];
        ret[idx] = s;
        if (idx > 0) System.arraycopy(arr, 0, ret, 0, idx);
        if (idx < arr.length) System.arraycopy(arr, idx, ret, idx + 1, arr.length - idx);
        return ret;
    }
    /** Creates a RichTextView from an array of text strings for dialog display. */
    public static RichTextView buildTextDialog(String[] items, short x, short y, short w, short h) {
        // Each string becomes one addText entry, in array order; an empty array gives an empty
        // view.
        RichTextView view = new RichTextView(null, x, y, w, h, false, true);
        for (int i = 0; i < items.length; ++i) view.addText(items[i]);
        return view;
    }
    /** Draws a digit string right-aligned from the given x position using sprite digits. */
    public static void drawShortDigits(Graphics g, short[] digits, int x, int y) {
        // Digits are 5 pixels apart and the run ends at x, so the number is right-aligned: three
        // digits cover x - 15 to x. Each glyph is cut from the skill-point image at source offset
        // digit * 7, so the sign code 18 from splitDigits selects offset 126.
        int totalW = digits.length * 5;
        for (int i = 0; i < digits.length; ++i)
            TextUtil.drawRegion(g, ImageBank.getSkillPointImage(), 0, digits[i] * 7, x + i * 5 - totalW, y, 5, 7, 0, 0, 0, 0);
        // The clip is reset to the whole screen afterwards.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }
    /** Draws an item icon with quality border and quantity label. */
    public static void drawItemIcon(Graphics g, ItemInfo2 item, int x, int y) {
        drawItemIconWithInfo(g, item, x, y, true);
    }
    /** Draws an item icon with optional info overlay. */
    public static void drawItemIconWithInfo(Graphics g, ItemInfo2 item, int x, int y, boolean showCount) {
        g.drawImage(ImageBank.getIcon(item.getIcon()), x, y, 20);
        // Counts of one or less are not drawn; the number ends at x + 32 because drawShortDigits
        // right-aligns it.
        if (showCount && item.slot > 1)
            drawShortDigits(g, splitDigits(item.slot), x + 32, y + 25);
        if (item.hasFlag28Extra())
            g.drawImage(ImageBank.getQuestSmallMapImage((byte)2), x, y + 2, 20);
        // A tier below 1 is raised to 1 on the item itself, so the border index tier - 1 is never
        // negative. The border sits two pixels up and to the left of the icon.
        if (item.tier < 1) item.tier = 1;
        g.drawImage(ImageBank.getBagColorBigImages()[item.tier - 1], x - 2, y - 2, 20);
        // Disabled items get the tiled overlay across the 35-pixel icon area, and drawTiledFill
        // leaves the clip on that area; markAllItemsRead sets enabled on bag items, which removes
        // this overlay.
        if (!item.enabled) {
            UiHelper.drawTiledFill(g, x, y, 35, 35);
        }
        // The light overlay is drawn only when highlighting is on and the session's mapFlags
        // equals this item's count.
        if (UiHelper.highlightEnabled && SessionState.getInstance().mapFlags == item.count)
            g.drawImage(ImageBank.getItemLightImage(), x, y, 20);
    }
    /** Draws a small item icon (used in list views). */
    public static void drawSmallItemIcon(Graphics g, ItemInfo2 item, int x, int y) {
        // Same layering as drawItemIconWithInfo at the smaller size: the count ends at x + 20, the
        // border sits one pixel out and the overlay covers 20 pixels.
        g.drawImage(ImageBank.getItemImage(item.getIconId()), x, y, 20);
        if (item.slot > 1)
            drawShortDigits(g, splitDigits(item.slot), x + 20, y + 13);
        if (item.hasFlag28Extra())
            g.drawImage(ImageBank.getQuestSmallMapImage((byte)2), x, y + 2, 20);
        if (item.tier < 1) item.tier = 1;
        g.drawImage(ImageBank.getBagColorImages()[item.tier - 1], x - 1, y - 1, 20);
        if (!item.enabled) {
            UiHelper.drawTiledFill(g, x, y, 20, 20);
        }
        if (UiHelper.highlightEnabled && SessionState.getInstance().mapFlags == item.count)
            g.drawImage(ImageBank.getItemLightImage(), x, y, 20);
    }
    /** Draws text with an outline (shadow type: outline). */
    public static void drawOutlinedText(Graphics g, String s, int x, int y, int textColor, int outlineColor, int align) {
        // One extra copy of the text, one pixel right and one pixel down, is drawn in the outline
        // colour beneath it.
        drawTextWithOutline(g, s, x, y, textColor, outlineColor, new byte[][]{{1, 1}}, align);
    }
    /** Draws text with a drop shadow. */
    public static void drawShadowText(Graphics g, String s, int x, int y, int textColor, int shadowColor, int align) {
        // The offset pairs come from StateFlags.getStageRow(); a null row draws the text alone.
        drawTextWithOutline(g, s, x, y, textColor, shadowColor, StateFlags.getStageRow(), align);
    }
    /** Internal: draws text with optional outline offsets. */
    private static void drawTextWithOutline(Graphics g, String s, int x, int y, int textColor, int outlineColor, byte[][] offsets, int align) {
        // The outline copies are drawn first so the main text lands on top; the colour is set once
        // for all the copies.
        if (offsets != null) {
            g.setColor(outlineColor);
            for (int i = 0; i < offsets.length; ++i)
                g.drawString(s, x + offsets[i][0], y + offsets[i][1], align);
        }
        g.setColor(textColor);
        g.drawString(s, x, y, align);
    }
    /** Draws a 7px wide small digit (0-9) at the given position. */
    private static void drawSmallDigit(Graphics g, int digit, int x, int y) { drawDigitGlyph(g, digit, x, y, (byte)0); }
    /** Draws a digit glyph with the specified type. */
    private static void drawDigitGlyph(Graphics g, int digit, int x, int y, byte type) {
        // Types above 5 use 8x10 cells from suzi image type - 3, and types 3 to 5 use 6x8 cells
        // from the same family; both are drawn one pixel lower. Type 4 with digit 5 is cut from
        // suzi image 1 at x 30.
        if (type > 5) { TextUtil.drawRegion(g, ImageBank.getSuziImage(type - 3), digit << 3, 0, 8, 10, 0, x, y + 1, 20); return; }
        if (type > 2) { TextUtil.drawRegion(g, ImageBank.getSuziImage(type - 3), digit * 6, 0, 6, 8, 0, x, y + 1, 20); return; }
        Image img;
        // Types 0, 1 and 2 use the 7x8 cells of the plain, green or red number strips. Any other
        // value that gets here, including negatives, uses the plain strip.
        switch (type) {
        case 1: img = ImageBank.getGreenNumImage(); break;
        case 2: img = ImageBank.getRedNumImage(); break;
        default: img = ImageBank.getNumImage(); break;
        }
        TextUtil.drawRegion(g, img, digit * 7, 0, 7, 8, 0, x, y, 20);
    }
    /** Draws a signed number in glyphs of the given type; returns the x after it. */
    public static int drawSign(Graphics g, int value, int x, int y, byte color) {
        // A negative value draws a minus glyph one pixel in from x and then recurses on the
        // absolute value, so the digits start eight pixels after x. Types above 2 take that glyph
        // from cell 78 of a suzi strip; other types take it from cell 70 of the chosen number
        // strip.
        if (value < 0) {
            int absVal = Math.abs(value);
            if (color > 2) { TextUtil.drawRegion(g, ImageBank.getSuziImage(color - 3), 78, 0, 6, 8, 0, ++x, y, 20); x += 7; }
            else { Image img; switch (color) {
                case 1: img = ImageBank.getGreenNumImage(); break;
                case 2: img = ImageBank.getRedNumImage(); break;
                default: img = ImageBank.getNumImage(); break;
            }
            TextUtil.drawRegion(g, img, 70, 0, 7, 8, 0, ++x, y, 20); x += 7; }
            return drawSign(g, absVal, x, y, color);
        }
        int n = 0;
        // Digits are collected least significant first into digitBuffer and drawn from the end,
        // seven pixels apart. 305 fills {5, 0, 3}, draws 3, 0, 5 and returns x + 21; 0 still draws
        // one digit.
        while (true) { digitBuffer[n++] = value % 10; if (value < 10) break; value /= 10; }
        for (int i = n - 1; i >= 0; --i) { drawDigitGlyph(g, digitBuffer[i], x, y, color); x += 7; }
        return x;
    }
    /** Draws a number centered at x. */
    public static int drawCenteredNumber(Graphics g, int value, int x, int y) {
        int n = 0;
        while (true) { digitBuffer[n++] = value % 10; if (value < 10) break; value /= 10; }
        // Shifts left by half the width. Two digits move back 7, centring 14 pixels on x. Three
        // digits move back 7 + 3 = 10, putting the 21-pixel run at x - 10 to x + 11. The returned
        // value is the x after the last digit.
        x -= n / 2 * 7;
        if (n % 2 != 0) x -= 3;
        for (int i = n - 1; i >= 0; --i) { drawSmallDigit(g, digitBuffer[i], x, y); x += 7; }
        return x;
    }
    /** Draws a number right-aligned ending at x. */
    public static int drawRightAlignedNumber(Graphics g, int value, int x, int y) {
        int n = 0;
        while (true) { digitBuffer[n++] = value % 10; if (value < 10) break; value /= 10; }
        // Digits are drawn right to left, least significant first, starting six pixels left of x.
        // For 42, the 2 goes at x - 6 and the 4 at x - 13, and x - 13 is returned, the left edge
        // of the number.
        x -= 6;
        for (int i = 0; i < n; ++i) { drawSmallDigit(g, digitBuffer[i], x, y); x -= 7; }
        return x + 7;
    }
    /** Draws a comparison stat: {current} / {max} at position x. */
    public static void drawStatLine(Graphics g, int current, int max, int x, int y) {
        // A zero maximum is shown as 1. The current value ends five pixels left of x, the glyph at
        // cell 84 of the number strip sits at x - 3, and the maximum starts at x + 5; all are
        // drawn six pixels above y.
        if (max == 0) max = 1;
        drawRightAlignedNumber(g, current, x - 5, y - 6);
        TextUtil.drawRegion(g, ImageBank.getNumImage(), 84, 0, 7, 8, 0, x - 3, y - 6, 20);
        drawSign(g, max, x + 5, y - 6, (byte)0);
    }
    /** Draws a number centered at x, y. */
    public static void drawNumberAt(Graphics g, int value, int x, int y, byte mode) {
        // Centres on x at six pixels per character, with a minus sign counted as one: 123 starts
        // at x - 9. Glyph type 4 is always used.
        int nDigits = new StringBuffer().append(value).toString().length();
        drawSign(g, value, x - nDigits * 6 / 2, y, (byte)4);
    }
    /** Draws two numbers separated by minus sign at x. */
    public static int drawPairNumbers(Graphics g, int val1, int val2, int x, int y, byte mode) {
        // Draws val1, a minus glyph, then val2, all in type 4. Each step starts where the previous
        // one ended, and the x after val2 is returned.
        x = drawSign(g, val1, x, y, (byte)4); x = drawMinusSign(g, x, y, (byte)4);
        return drawSign(g, val2, x, y, (byte)4);
    }
    /** Draws a number followed by a percent glyph at x. */
    public static int drawDotNumber(Graphics g, int value, int x, int y, byte mode) {
        // The drawComma glyph follows the value, and the returned x adds seven more pixels as a
        // gap.
        x = drawSign(g, value, x, y, (byte)4); x = drawComma(g, x, y, (byte)4);
        return x + 7;
    }
    /** Draws a minus sign glyph. */
    private static int drawMinusSign(Graphics g, int x, int y, byte type) {
        // Types above 2 cut a 6-pixel cell at 78 from suzi strip type - 3, and other types use
        // cell 70 of the plain number strip; either way x advances 7. drawPlusSign, drawDot and
        // drawComma make the same split with their own cells.
        if (type > 2) TextUtil.drawRegion(g, ImageBank.getSuziImage(type - 3), 78, 0, 6, 8, 0, x, y, 20);
        else TextUtil.drawRegion(g, ImageBank.getNumImage(), 70, 0, 7, 8, 0, x, y, 20);
        return x + 7;
    }
    /** Draws a plus sign glyph. */
    private static int drawPlusSign(Graphics g, int x, int y, byte type) {
        if (type > 2) TextUtil.drawRegion(g, ImageBank.getSuziImage(type - 3), 60, 0, 6, 8, 0, x, y, 20);
        else TextUtil.drawRegion(g, ImageBank.getNumImage(), 84, 0, 7, 8, 0, x, y, 20);
        return x + 7;
    }
    /** Draws a dot separator glyph. */
    private static int drawDot(Graphics g, int x, int y, byte type) {
        if (type > 2) TextUtil.drawRegion(g, ImageBank.getSuziImage(type - 3), 72, 0, 6, 8, 0, x, y, 20);
        else TextUtil.drawRegion(g, ImageBank.getNumImage(), 105, 0, 7, 8, 0, x, y, 20);
        return x + 7;
    }
    /** Draws the percent glyph. */
    private static int drawComma(Graphics g, int x, int y, byte type) {
        if (type > 2) TextUtil.drawRegion(g, ImageBank.getSuziImage(type - 3), 66, 0, 6, 8, 0, x, y, 20);
        else TextUtil.drawRegion(g, ImageBank.getNumImage(), 98, 0, 7, 8, 0, x, y, 20);
        return x + 7;
    }
    /** Draws "val1+val2" ending about where x is, shifted left by the width of val1. */
    public static int drawFractionLabel(Graphics g, int val1, int val2, int x, int y, byte mode, int extra) {
        // Starts (digits + 1) * 6 pixels left of x, so the first value and the plus glyph end near
        // x; val1 = 12 starts at x - 18. The plus glyph is placed one pixel right and one pixel
        // down.
        int nDigits = new StringBuffer().append(val1).toString().length();
        x = drawSign(g, val1, x - (nDigits + 1) * 6, y, mode); x = drawPlusSign(g, x + 1, y + 1, mode);
        return drawSign(g, val2, x, y, mode);
    }
    /** Draws "val1 + val2" at x. */
    public static int drawSeparatedNumbers(Graphics g, int val1, int val2, int x, int y, byte mode) {
        // Same layout as drawFractionLabel, without the shift to the left.
        x = drawSign(g, val1, x, y, mode); x = drawPlusSign(g, x + 1, y + 1, mode);
        return drawSign(g, val2, x, y, mode);
    }
    /** Draws "val1.val2" at x. */
    public static int drawTimesNumber(Graphics g, int val1, int val2, int x, int y, byte mode) {
        // Draws val1, a dot glyph and val2, then adds a 7-pixel gap to the returned x; 3 and 25
        // are drawn as 3.25.
        x = drawSign(g, val1, x, y, (byte)4); x = drawDot(g, x, y, (byte)4);
        x = drawSign(g, val2, x, y, (byte)4); return x + 7;
    }
    /** Draws three values separated by dots or minus signs. */
    public static int drawThreeValues(Graphics g, short val1, byte val2, byte val3, int x, int y, String sep) {
        // A "." separator picks the glyph at cell 105 and anything else picks the one at 70. After
        // each separator x moves 6 pixels, so the next value starts 6 pixels after the separator's
        // left edge. All three values use glyph type 0.
        x = drawSign(g, val1, x, y, (byte)0); g.setColor(15198183);
        if (sep.equals(".")) TextUtil.drawRegion(g, ImageBank.getNumImage(), 105, 0, 7, 8, 0, x, y, 20);
        else TextUtil.drawRegion(g, ImageBank.getNumImage(), 70, 0, 7, 8, 0, x, y, 20);
        x += 6; x = drawSign(g, val2, x, y, (byte)0);
        if (sep.equals(".")) TextUtil.drawRegion(g, ImageBank.getNumImage(), 105, 0, 7, 8, 0, x, y, 20);
        else TextUtil.drawRegion(g, ImageBank.getNumImage(), 70, 0, 7, 8, 0, x, y, 20);
        x += 6; x = drawSign(g, val3, x, y, (byte)0); return x + 7;
    }
    /** Draws a multiplier "xN" at x. */
    public static int drawMultiplier(Graphics g, int value, int x, int y, byte mode) {
        // The glyph at cell 91 starts one pixel right of x, and the value follows seven pixels
        // later in type 4.
        x += 1; TextUtil.drawRegion(g, ImageBank.getNumImage(), 91, 0, 7, 8, 0, x, y, 20); x += 7;
        return drawSign(g, value, x, y, (byte)4);
    }
    /** Draws "val1.val2%" at x, padding val2 to two digits. */
    public static int drawSignedTriple(Graphics g, int val1, int val2, int x, int y, byte mode) {
        // The fraction loses its sign, and a value below 10 gets a leading zero, so 3 and 5 draw
        // as 3.05 followed by the drawComma glyph. The returned x points past that glyph.
        x = drawSign(g, val1, x, y, (byte)4); x = drawDot(g, x, y, (byte)4);
        if (val2 < 0) val2 = -val2;
        if (val2 < 10) x = drawSign(g, 0, x, y, (byte)4);
        x = drawSign(g, val2, x, y, (byte)4); drawComma(g, x, y, (byte)4); return x + 7;
    }
    /** Draws a slash glyph at x. */
    public static int drawSlashSymbol(Graphics g, char c, int x, int y, byte mode) {
        TextUtil.drawRegion(g, ImageBank.getNumImage(), 77, 0, 7, 8, 0, x, y, 20); x += 7;
        return x;
    }
    /** Returns a colour for the difference between two levels. */
    public static int getDeltaColor(int base, int delta) {
        // Buckets the gap base - delta: above 5, 3 to 5, -1 to 2, -3 to -2, -6 to -4, and -7 or
        // less. Base 10 and delta 6 give 4, which falls in the second bucket.
        if (base - delta > 5) return 13421772;
        if (base - delta > 2) return 56832;
        if (base - delta > -2) return 15198183;
        if (base - delta > -4) return 16776960;
        if (base - delta > -7) return 16737792;
        return 16711680;
    }
    /** Builds a quest title with its status suffix. */
    public static String buildStatusText(MenuItem2 item, boolean include) {
        // The label is followed by the count in square brackets and at most one suffix. Stage 0
        // without include gets the first fixed suffix, stage 2 gets the second, and types 2 and 3
        // get the mail type name in parentheses. The checks run in that order, so the stage takes
        // priority over the type.
        String str = new StringBuffer(String.valueOf(item.label)).append("[").append(item.count).append("]").toString();
        if (item.stage == 0 && !include) str = new StringBuffer(String.valueOf(str)).append("(\u5b8c\u6210)").toString();
        else if (item.stage == 2) str = new StringBuffer(String.valueOf(str)).append("(\u5931\u8d25)").toString();
        else if (item.type == 2 || item.type == 3) str = new StringBuffer(String.valueOf(str)).append("(").append(GameConfig.mailTypeNames[item.type]).append(")").toString();
        return str;
    }
    /** Builds only the status suffix of a quest. */
    public static String buildStatusSuffix(MenuItem2 item, boolean include) {
        // Makes the same choice as buildStatusText and returns only the suffix, or an empty string
        // when none applies.
        String str = "";
        if (item.stage == 0 && !include) str = new StringBuffer(String.valueOf(str)).append("(\u5b8c\u6210)").toString();
        else if (item.stage == 2) str = new StringBuffer(String.valueOf(str)).append("(\u5931\u8d25)").toString();
        else if (item.type == 2 || item.type == 3) str = new StringBuffer(String.valueOf(str)).append("(").append(GameConfig.mailTypeNames[item.type]).append(")").toString();
        return str;
    }
    /** Draws text segments clipped to the given area and scrolled by scrollOff. */
    public static void drawTextList(Graphics g, Vector items, int x, int y, int w, int h, int scrollOff) {
        // Clips to the list area. Each segment's lines sit at an absolute y of maxWidth plus the
        // line index times the font height, shifted up by scrollOff.
        g.setClip(x, y, w, h);
        for (int i = 0; i < items.size(); ++i) {
            TextStyle ds = (TextStyle) items.elementAt(i);
            g.setFont(ds.font);
            // Only kinds 0, 1 and 5 are drawn; segments of other kinds are skipped.
            if (ds.left == 0 || ds.left == 1 || ds.left == 5) {
                // The first line is indented by gap. Once a line has been drawn left-aligned, or
                // skipped because it is above the area, the following lines start at x.
                int drawX = x + ds.gap;
                for (int j = 0; j < ds.labels.length; ++j) {
                    int absY = ds.maxWidth + g.getFont().getHeight() * j;
                    int scrnY = absY + y - scrollOff;
                    // Lines more than one line above the area are skipped, lines starting before
                    // its bottom are drawn, and the first line below the area ends this segment.
                    if (scrnY < y - g.getFont().getHeight()) {
                        drawX = x;
                    } else if (scrnY < y + h) {
                        g.setColor(ds.count);
                        // Align 1 centres the line on the area with anchor 17 (TOP|HCENTER);
                        // centred lines do not reset the indent.
                        if (ds.align == 1)
                            g.drawString(ds.labels[j], x + w / 2, scrnY, 17);
                        else {
                            g.drawString(ds.labels[j], drawX, scrnY, 20);
                            drawX = x;
                        }
                    } else break;
                }
                // Kind 5 adds a bordered item picture at the segment's first-line y, at the x
                // where drawX ended up, with the border two pixels further out. span selects the
                // item image, and a span of 0 or less draws only the border.
                if (ds.left == 5) {
                    int absY = ds.maxWidth;
                    int iconY = absY + y - scrollOff;
                    g.drawImage(ImageBank.getMbordImage(), drawX - 2, iconY - 2, 20);
                    if (ds.span > 0)
                        g.drawImage(ImageBank.getItemImage(ds.span), drawX, iconY, 20);
                }
            }
        }
        // The full-screen clip and the default font are restored for the caller.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setFont(TextUtil.font);
    }
    /** Returns the pixel height of a text segment using the default font. */
    public static int measureTextBlock(TextStyle task) {
        // Kinds 0, 1 and 2 measure as the offset maxWidth plus one font height per label: an
        // offset of 10, three labels and a 16-pixel font give 58. A null segment or any other kind
        // measures 0.
        if (task == null) return 0;
        int h = 0;
        if (task.left == 0 || task.left == 1 || task.left == 2) h = task.maxWidth + task.labels.length * TextUtil.font.getHeight();
        return h;
    }
    /** Measures text block height with a custom line height override. */
    public static int measureTextBlockWithLine(TextStyle task, int lineH) {
        // Same as measureTextBlock, with lineH in place of the font height.
        if (task == null) return 0;
        int h = 0;
        if (task.left == 0 || task.left == 1 || task.left == 2) h = task.maxWidth + task.labels.length * lineH;
        return h;
    }
    /** Reads a full Quest struct from the packet stream. */
    public static ItemData readQuest(PacketReader reader) {
        // Fields are read in wire order, and every read must match the sender's layout. The order
        // is an int count, the name, a short that is read and dropped, the description, iconPath,
        // effect, then byte-counted option and tag lists with a type byte after each string.
        ItemData q = new ItemData();
        q.isNew = false;
        q.count = reader.readInt();
        q.name = reader.readString();
        reader.readShort();
        q.description = reader.readString();
        q.iconPath = reader.readString();
        q.effect = reader.readString();
        byte count = reader.readByte();
        q.options = new String[count]; q.optionTypes = new byte[count];
        for (int i = 0; i < count; ++i) {
            q.options[i] = reader.readString();
            q.optionTypes[i] = reader.readByte();
        }
        count = reader.readByte();
        q.tags = new String[count]; q.tagTypes = new byte[count];
        for (int i = 0; i < count; ++i) {
            q.tags[i] = reader.readString();
            q.tagTypes[i] = reader.readByte();
        }
        // isBound is set to true for every quest read here, so both quest dialogs show their
        // reward section for it.
        q.isBound = true;
        // Six ints follow. The dialogs show requiredLevel, quality, minValue, maxValue and
        // stackCount as reward amounts, and the brief dialog also shows durability.
        q.requiredLevel = reader.readInt();
        q.quality = reader.readInt();
        q.minValue = reader.readInt();
        q.maxValue = reader.readInt();
        q.stackCount = reader.readInt();
        q.durability = reader.readInt();
        count = reader.readByte();
        // Reward and material entries share one layout: an 8-byte id block, an icon id short, a
        // dropped byte, the label, a quantity short stored in slot, and a tier byte. A count of 0
        // gives an empty array rather than null.
        q.rewards = new ItemInfo2[count];
        for (int i = 0; i < count; ++i) {
            q.rewards[i] = new ItemInfo2();
            q.rewards[i].owner = PacketDecoder.readBlock8(reader);
            q.rewards[i].setIconId(reader.readShort());
            reader.readByte();
            q.rewards[i].label = reader.readString();
            q.rewards[i].slot = reader.readShort();
            q.rewards[i].tier = reader.readByte();
        }
        count = reader.readByte();
        q.materials = new ItemInfo2[count];
        for (int i = 0; i < count; ++i) {
            q.materials[i] = new ItemInfo2();
            q.materials[i].owner = PacketDecoder.readBlock8(reader);
            q.materials[i].setIconId(reader.readShort());
            reader.readByte();
            q.materials[i].label = reader.readString();
            q.materials[i].slot = reader.readShort();
            q.materials[i].tier = reader.readByte();
        }
        return q;
    }

    /**
     * Builds the full quest view in this order: choose-one materials, the reward header and
     * amounts above zero, reward items, extra, iconPath, effect, option lines, tag lines and the
     * description. Item lines use <itemicon=icon| id=255|id1gid2| color=c|label> markup with the
     * tier's palette colour, plus the quantity in parentheses when it is above 1.
     */
    public static RichTextView buildQuestDetailDialog(ItemData q, Rect rect) {
        int col = 0xE7CB8C;
        RichTextView rtv = new RichTextView(null, rect.getX(), rect.getY(), rect.getW(), rect.getH(), false, false);
        rtv.setStyle((byte)2);
        if (q.isBound) {
            if (q.materials.length > 0) {
                rtv.addColoredText("\u53ef\u9009\u62e9\u4e00\u4ef6\u4e0b\u5217\u7269\u54c1:", col);
                for (int i = 0; i < q.materials.length; ++i) {
                    String str_id = formatIdPair(q.materials[i].owner);
                    String name = new StringBuffer("<itemicon=").append(q.materials[i].getIconId()).append("| id=255|").append(str_id).append("| color=").append(GameConfig.colorPaletteA[q.materials[i].tier]).append("|").append(q.materials[i].label).append(">").toString();
                    if (q.materials[i].slot > 1) name = new StringBuffer(String.valueOf(name)).append("(").append(q.materials[i].slot).append(")").toString();
                    rtv.addText(name);
                }
            }
            rtv.addColoredText("\u4efb\u52a1\u5956\u52b1", col);
            if (q.requiredLevel > 0) rtv.addColoredText(new StringBuffer("\u7ecf\u9a8c:").append(q.requiredLevel).toString(), 0xE7E7E7);
            if (q.quality > 0) rtv.addColoredText(new StringBuffer("\u91d1\u94b1:").append(q.quality).toString(), 0xE7E7E7);
            if (q.minValue > 0) rtv.addColoredText(new StringBuffer("\u8363\u8a89\u79ef\u5206:").append(q.minValue).toString(), 0xE7E7E7);
            if (q.maxValue > 0) rtv.addColoredText(new StringBuffer("\u519b\u56e2\u8d21\u732e\u503c:").append(q.maxValue).toString(), 0xE7E7E7);
            if (q.stackCount > 0) rtv.addColoredText(new StringBuffer("\u519b\u56e2\u7ecf\u9a8c\u503c:").append(q.stackCount).toString(), 0xE7E7E7);
            if (q.rewards.length > 0) {
                rtv.addColoredText("\u53ef\u83b7\u5f97\u4e0b\u5217\u7269\u54c1:", 0xffff00);
                for (int i = 0; i < q.rewards.length; ++i) {
                    String str_id = formatIdPair(q.rewards[i].owner);
                    String name = new StringBuffer("<itemicon=").append(q.rewards[i].getIconId()).append("| id=255|").append(str_id).append("| color=").append(GameConfig.colorPaletteA[q.rewards[i].tier]).append("|").append(q.rewards[i].label).append(">").toString();
                    if (q.rewards[i].slot > 1) name = new StringBuffer(String.valueOf(name)).append("(").append(q.rewards[i].slot).append(")").toString();
                    rtv.addText(name);
                }
            }
        }
        if (q.extra != null) rtv.appendColoredText(q.extra, 0xE7E7E7);
        if (q.iconPath != null && !q.iconPath.equals("")) { rtv.addColoredText("\u4efb\u52a1\u76ee\u6807:", col); rtv.appendColoredText(q.iconPath, 0xE7E7E7); }
        if (q.effect != null && q.effect.trim().length() > 0) rtv.appendColoredText(new StringBuffer("\u4efb\u52a1\u56de\u590d\u4eba:").append(q.effect).toString(), col);
        // Option lines take their colour from their type byte: types 1 and 2 each have their own
        // colour, and any other type gets 0x888888.
        if (q.options != null && q.options.length > 0) {
            rtv.addColoredText("\u5b8c\u6210\u60c5\u51b5:", col);
            for (int i = 0; i < q.options.length; ++i) {
                String item = q.options[i];
                int c;
                if (q.optionTypes[i] == 1) c = 0xE7E7E7;
                else if (q.optionTypes[i] == 2) c = 0xff0000;
                else c = 0x888888;
                rtv.appendColoredText(item, c);
            }
        }
        if (q.tags != null && q.tags.length > 0) {
            rtv.addColoredText("\u5931\u8d25\u6761\u4ef6:", col);
            for (int i = 0; i < q.tags.length; ++i) {
                String item = q.tags[i];
                int c;
                // A tag of type 2 gets the failure suffix and colour 0xff0000; other tags use
                // 0xE7E7E7.
                if (q.tagTypes[i] == 2) { item = new StringBuffer(String.valueOf(item)).append("(\u5931\u8d25)").toString(); c = 0xff0000; }
                else c = 0xE7E7E7;
                rtv.appendColoredText(item, c);
            }
        }
        if (q.description != null && !q.description.equals("")) { rtv.addColoredText("\u4efb\u52a1\u63cf\u8ff0:", col); rtv.appendColoredText(q.description, 0xE7E7E7); }
        return rtv;
    }

    /**
     * Uses the same pieces as the detail view but puts the text first, then the reward amounts
     * (durability included), the reward items, and the choose-one materials last. The reward-item
     * header is drawn in the section colour rather than 0xffff00.
     */
    public static RichTextView buildQuestBriefDialog(ItemData q, Rect rect) {
        RichTextView rtv = new RichTextView(null, rect.getX(), rect.getY(), rect.getW(), rect.getH(), false, false);
        rtv.setStyle((byte)2);
        int col = 0xE7CB8C;
        if (q.iconPath != null && !q.iconPath.equals("")) { rtv.addColoredText("\u4efb\u52a1\u76ee\u6807:", col); rtv.appendColoredText(q.iconPath, 0xE7E7E7); }
        if (q.effect != null && q.effect.trim().length() > 0) rtv.appendColoredText(new StringBuffer("\u4efb\u52a1\u56de\u590d\u4eba:").append(q.effect).toString(), col);
        if (q.description != null && !q.description.equals("")) { rtv.addColoredText("\u4efb\u52a1\u63cf\u8ff0:", col); rtv.appendColoredText(q.description, 0xE7E7E7); }
        if (q.extra != null) rtv.appendColoredText(q.extra, 0xE7E7E7);
        if (q.isBound) {
            rtv.addColoredText("\u4efb\u52a1\u5956\u52b1", col);
            if (q.requiredLevel > 0) rtv.addColoredText(new StringBuffer("\u7ecf\u9a8c:").append(q.requiredLevel).toString(), 0xE7E7E7);
            if (q.quality > 0) rtv.addColoredText(new StringBuffer("\u91d1\u94b1:").append(q.quality).toString(), 0xE7E7E7);
            if (q.minValue > 0) rtv.addColoredText(new StringBuffer("\u8363\u8a89\u79ef\u5206:").append(q.minValue).toString(), 0xE7E7E7);
            if (q.maxValue > 0) rtv.addColoredText(new StringBuffer("\u519b\u56e2\u8d21\u732e\u503c:").append(q.maxValue).toString(), 0xE7E7E7);
            if (q.stackCount > 0) rtv.addColoredText(new StringBuffer("\u519b\u56e2\u7ecf\u9a8c\u503c:").append(q.stackCount).toString(), 0xE7E7E7);
            if (q.durability > 0) rtv.addColoredText(new StringBuffer("\u529f\u52cb\u503c:").append(q.durability).toString(), 0xE7E7E7);
            if (q.rewards.length > 0) {
                rtv.addColoredText("\u53ef\u83b7\u5f97\u4e0b\u5217\u7269\u54c1:", col);
                for (int i = 0; i < q.rewards.length; ++i) {
                    String str_id = formatIdPair(q.rewards[i].owner);
                    String name = new StringBuffer("<itemicon=").append(q.rewards[i].getIconId()).append("| id=255|").append(str_id).append("| color=").append(GameConfig.colorPaletteA[q.rewards[i].tier]).append("|").append(q.rewards[i].label).append(">").toString();
                    if (q.rewards[i].slot > 1) name = new StringBuffer(String.valueOf(name)).append("(").append(q.rewards[i].slot).append(")").toString();
                    rtv.addText(name);
                }
            }
            if (q.materials.length > 0) {
                rtv.addColoredText("\u53ef\u9009\u62e9\u4e00\u4ef6\u4e0b\u5217\u7269\u54c1:", col);
                for (int i = 0; i < q.materials.length; ++i) {
                    String str_id = formatIdPair(q.materials[i].owner);
                    String name = new StringBuffer("<itemicon=").append(q.materials[i].getIconId()).append("| id=255|").append(str_id).append("| color=").append(GameConfig.colorPaletteA[q.materials[i].tier]).append("|").append(q.materials[i].label).append(">").toString();
                    if (q.materials[i].slot > 1) name = new StringBuffer(String.valueOf(name)).append("(").append(q.materials[i].slot).append(")").toString();
                    rtv.addText(name);
                }
            }
        }
        return rtv;
    }
    /** Builds the 14 equipment slot cells: x, y and two values taken from the current player. */
    public static short[][] buildSlotLayout() {
        // The cells form a ring on a grid of columns 0, 23, 46 and 69 and rows 0, 22, 44, 66 and
        // 88. The top and bottom rows have all four columns, and the three middle rows only the
        // outer two. Columns 2 and 3 of each cell copy slotIds and slotCounts at the same index,
        // so both arrays need at least 14 entries.
        short[][] displays = new short[14][4];
        displays[0][0] = 0; displays[0][1] = 0; displays[0][2] = GameContext.getInstance().slotIds[0]; displays[0][3] = GameContext.getInstance().slotCounts[0];
        displays[1][0] = 23; displays[1][1] = 0; displays[1][2] = GameContext.getInstance().slotIds[1]; displays[1][3] = GameContext.getInstance().slotCounts[1];
        displays[2][0] = 46; displays[2][1] = 0; displays[2][2] = GameContext.getInstance().slotIds[2]; displays[2][3] = GameContext.getInstance().slotCounts[2];
        displays[3][0] = 69; displays[3][1] = 0; displays[3][2] = GameContext.getInstance().slotIds[3]; displays[3][3] = GameContext.getInstance().slotCounts[3];
        displays[4][0] = 0; displays[4][1] = 22; displays[4][2] = GameContext.getInstance().slotIds[4]; displays[4][3] = GameContext.getInstance().slotCounts[4];
        displays[5][0] = 69; displays[5][1] = 22; displays[5][2] = GameContext.getInstance().slotIds[5]; displays[5][3] = GameContext.getInstance().slotCounts[5];
        displays[6][0] = 0; displays[6][1] = 44; displays[6][2] = GameContext.getInstance().slotIds[6]; displays[6][3] = GameContext.getInstance().slotCounts[6];
        displays[7][0] = 69; displays[7][1] = 44; displays[7][2] = GameContext.getInstance().slotIds[7]; displays[7][3] = GameContext.getInstance().slotCounts[7];
        displays[8][0] = 0; displays[8][1] = 66; displays[8][2] = GameContext.getInstance().slotIds[8]; displays[8][3] = GameContext.getInstance().slotCounts[8];
        displays[9][0] = 69; displays[9][1] = 66; displays[9][2] = GameContext.getInstance().slotIds[9]; displays[9][3] = GameContext.getInstance().slotCounts[9];
        displays[10][0] = 0; displays[10][1] = 88; displays[10][2] = GameContext.getInstance().slotIds[10]; displays[10][3] = GameContext.getInstance().slotCounts[10];
        displays[11][0] = 23; displays[11][1] = 88; displays[11][2] = GameContext.getInstance().slotIds[11]; displays[11][3] = GameContext.getInstance().slotCounts[11];
        displays[12][0] = 46; displays[12][1] = 88; displays[12][2] = GameContext.getInstance().slotIds[12]; displays[12][3] = GameContext.getInstance().slotCounts[12];
        displays[13][0] = 69; displays[13][1] = 88; displays[13][2] = GameContext.getInstance().slotIds[13]; displays[13][3] = GameContext.getInstance().slotCounts[13];
        return displays;
    }
    /** Returns cell width for a font type. */
    public static byte getCellWidth(byte fontType) { return cellSizes[fontType][0]; }
    /** Returns cell height for a font type. */
    public static byte getCellHeight(byte fontType) { return cellSizes[fontType][1]; }
    /** Draws text at position using the default font. */
    public static int drawPlainText(Graphics g, String str, int x, int y) { return drawTextWithAlign(g, str, x, y, 0, 0); }
    /** Draws text at position with style type. */
    public static int drawTextWithStyle(Graphics g, String str, int x, int y, int type) { return drawTextWithAlign(g, str, x, y, type, 0); }
    /** Draws text with style and alignment at position. */
    public static int drawTextWithAlign(Graphics g, String str, int x, int y, int type, int align) {
        // Types past the last cellSizes row return -1 without drawing. Alignment 1 shifts left by
        // half the estimated width and alignment 2 by all of it, counting one cell width per
        // character: "abc" centred in type 0 moves back 3 * 13 / 2 = 19. Any other alignment draws
        // nothing and returns x.
        if (type > cellSizes.length - 1) return -1;
        int len = str.length();
        switch (align) {
        case 0:
            for (int i = 0; i < len; ++i) x = drawGlyph(g, str.charAt(i), x, y, type);
            break;
        case 1:
            x -= len * cellSizes[type][0] / 2;
            for (int i = 0; i < len; ++i) x = drawGlyph(g, str.charAt(i), x, y, type);
            break;
        case 2:
            x -= len * cellSizes[type][0];
            for (int i = 0; i < len; ++i) x = drawGlyph(g, str.charAt(i), x, y, type);
            break;
        default:
            break;
        }
        return x;
    }
    /** Draws a single character glyph at position with the given style. */
    public static int drawGlyph(Graphics g, char ch, int x, int y, int type) {
        int tmp;
        // Digits take the numeric path below unless the type is 3, 7 or 8; those types look digits
        // up like any other character.
        if (ch < '0' || ch > '9' || type == 3 || type == 7 || type == 8) {
            switch (ch) {
            // Codes 40 and 41, '(' and ')', are drawn two pixels low from cells 90 and 96, using
            // suzi image 0 for type 5 and image 1 for every other type, and advance 7.
            case 40: {
                tmp = 4; if (type == 5) tmp = 3;
                if (tmp != 3 && tmp != 4) TextUtil.drawRegion(g, ImageBank.getNumImage(), 98, 0, 7, 8, 0, x, y + 2, 20);
                else TextUtil.drawRegion(g, ImageBank.getSuziImage(tmp - 3), 90, 0, 6, 8, 0, x, y + 2, 20);
                x += 7; break;
            }
            case 41: {
                tmp = 4; if (type == 5) tmp = 3;
                if (tmp != 3 && tmp != 4) TextUtil.drawRegion(g, ImageBank.getNumImage(), 98, 0, 7, 8, 0, x, y + 2, 20);
                else TextUtil.drawRegion(g, ImageBank.getSuziImage(tmp - 3), 96, 0, 6, 8, 0, x, y + 2, 20);
                x += 7; break;
            }
            // '#', 'X' and '*' use fixed suzi cells whatever the type.
            case 35: { TextUtil.drawRegion(g, ImageBank.getSuziImage(2), 66, 0, 6, 8, 0, x, y, 20); x += 7; break; }
            case 88: { TextUtil.drawRegion(g, ImageBank.getSuziImage(1), 108, 0, 6, 8, 0, x, y, 20); x += 7; break; }
            case 42: { TextUtil.drawRegion(g, ImageBank.getSuziImage(2), 60, 0, 6, 8, 0, x, y, 20); x += 7; break; }
            // In types 7 and 8, code 12289 is looked up in the type 7 word list and drawn two
            // pixels low from the type's glyph sheet; it advances one cell even when it is not
            // found. Other types draw it from a fixed suzi cell.
            case 12289: {
                if (type == 7 || type == 8) {
                    int ti = TextLoader.getWord(type == 8 ? 7 : type, 1).indexOf('\u3001');
                    if (ti != -1) { int tx = ti % 22; int ty = ti / 22; TextUtil.drawRegion(g, ImageBank.getZiImage(type), tx * cellSizes[type][0], ty * cellSizes[type][1], x, y + 2, cellSizes[type][0], cellSizes[type][1], 0, 0, 0); }
                    x += cellSizes[type][0];
                } else {
                    TextUtil.drawRegion(g, ImageBank.getSuziImage(1), 126, 0, 6, 8, 0, x, y + 2, 20); x += 7;
                }
                break;
            }
            // '%', '.' and '-' reuse drawComma, drawDot and drawMinusSign, in suzi type 3 for text
            // type 5 and type 4 otherwise. The dot is lowered 3 pixels and the minus 5.
            case 37: { tmp = 4; if (type == 5) tmp = 3; x = drawComma(g, x, y, (byte)tmp); break; }
            // Codes 12304 and 12305 use the fixed suzi cells 114 and 120.
            case 12304: { TextUtil.drawRegion(g, ImageBank.getSuziImage(1), 114, 0, 6, 8, 0, x, y, 20); x += 7; break; }
            case 46: { tmp = 4; if (type == 5) tmp = 3; x = drawDot(g, x, y + 3, (byte)tmp); break; }
            case 45: { tmp = 4; if (type == 5) tmp = 3; x = drawMinusSign(g, x, y + 5, (byte)tmp); break; }
            case 12305: { TextUtil.drawRegion(g, ImageBank.getSuziImage(1), 120, 0, 6, 8, 0, x, y, 20); x += 7; break; }
            default: {
                // Other characters are looked up in the type's word list, and type 2 shares type
                // 1's list. The position gives the cell in a sheet 22 cells wide, so index 47 is
                // column 3 of row 2.
                int ti = TextLoader.getWord(type == 2 ? 1 : type, 1).indexOf(ch);
                if (ti != -1) {
                    int tx = ti % 22; int ty = ti / 22;
                    // 'V', 'N' and 'P' span two cells and advance twice the cell width.
                    if (ch == 'V' || ch == 'N' || ch == 'P') {
                        TextUtil.drawRegion(g, ImageBank.getZiImage(type), tx * cellSizes[type][0], ty * cellSizes[type][1], x, y, cellSizes[type][0] << 1, cellSizes[type][1], 0, 0, 0);
                        x += cellSizes[type][0] << 1;
                    } else {
                        TextUtil.drawRegion(g, ImageBank.getZiImage(type), tx * cellSizes[type][0], ty * cellSizes[type][1], x, y, cellSizes[type][0], cellSizes[type][1], 0, 0, 0);
                        x += cellSizes[type][0];
                    }
                } else {
                    int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight(); // put back after the character, so what follows the text is not cut
                    // A character missing from the list falls back to the device font inside a
                    // 25-pixel box and advances 20.
                    g.setClip(x, y, 25, 25); g.setColor(15198183);
                    g.drawChar(ch, x, y, 0);
                    g.setClip(clipX, clipY, clipW, clipH);
                    x += 20;
                }
            }
            }
        } else {
            // Digits in types 0, 1, 2 and 5 map to glyph types 4, 6, 7 and 3 with small position
            // adjustments. Types 4 and 6 draw nothing here, yet every digit advances 8.
            switch (type) {
            case 0: drawDigitGlyph(g, ch - 48, x + 1, y + 3, (byte)4); break;
            case 1: drawDigitGlyph(g, ch - 48, x, y, (byte)6); break;
            case 2: drawDigitGlyph(g, ch - 48, x, y, (byte)7); break;
            case 5: drawDigitGlyph(g, ch - 48, x, y + 2, (byte)3); break;
            default: break;
            }
            x += 8;
        }
        return x;
    }
    /** Splits a string into lines of max {@code width} characters, skipping tags. */
    public static String[] splitLines(String str, int width) {
        // Each '<' ... '>' tag is cut from a copy of the string, and removed tracks how far later
        // positions have shifted. In a<b>c<d>e the first tag is removed and removed becomes 3; the
        // second tag, at 5 to 7 in the original, is then deleted at 2 to 4 in the copy, leaving
        // ace.
        StringBuffer buf = new StringBuffer(str);
        char[] chars = str.toCharArray();
        int start = -1;
        int removed = 0;
        for (int i = 0; i < chars.length; ++i) {
            if (chars[i] == 60) start = i;
            else if (chars[i] == 62) { buf = buf.delete(start - removed, i + 1 - removed); removed += i + 1 - start; start = -1; }
        }
        str = buf.toString();
        // The line count is fixed here from the tag-free length, rounding up: 25 characters at
        // width 10 give 3 lines. An empty string gives an empty array.
        int nLines = str.length() / width;
        if (str.length() % width != 0) ++nLines;
        String[] lines = new String[nLines];
        int i = 0, j = 0;
        for (int l = 0; l < nLines; ++l) {
            j = i + width;
            // When the character just after a line's end is one of three listed punctuation marks,
            // it is pulled onto that line. The last line always takes whatever remains, so a
            // pulled mark shortens it rather than adding a line. With a mark at position 10, the
            // lines are 0-11, 11-21 and 21-25.
            if (l != nLines - 1 && j < str.length()) {
                char ch = str.charAt(j);
                if (ch == '\uff0c' || ch == '\u3002' || ch == '\uff1f') ++j;
            } else { j = str.length(); }
            lines[l] = str.substring(i, j);
            i = j;
        }
        return lines;
    }
    /** Fills an area with tiled background texture. */
    public static void drawTiledFill(Graphics g, int x, int y, int w, int h) {
        // Tiles are 40 pixels and the counts round up, so a 35-pixel icon takes one tile. The clip
        // trims the overhang and is left on the area, so callers reset it before drawing
        // elsewhere.
        int nx = (w + 39) / 40, ny = (h + 39) / 40;
        g.setClip(x, y, w, h);
        for (int i = 0; i < nx; ++i)
            for (int j = 0; j < ny; ++j)
                g.drawImage(ImageBank.getTransparentSquareImage(), x + i * 40, y + j * 40, 20);
    }
    /** Fills a panel rectangle with the solid background colour of its style. */
    public static void fillPanel(Graphics g, int x, int y, int w, int h, int type) {
        // Type 0 has its own colour, and every other type shares 792347. The clip is left on the
        // panel; in drawFrame, the border call that follows resets it.
        int bgColor;
        switch (type) {
        case 0: bgColor = 462867; break;
        default: bgColor = 792347;
        }
        g.setClip(x, y, w, h);
        g.setColor(bgColor);
        g.fillRect(x, y, w, h);
    }
    /** Draws a number as small sprites (for countdown/damage numbers). */
    public static int drawSmallNumbers(Graphics g, int value, int x, int y) {
        // Collects digits the same way drawSign does, without sign handling, and draws 7x10 cells
        // from the B number strip at digit * 7. Returns the x after the last digit.
        int n = 0;
        while (true) { digitBuffer[n++] = value % 10; if (value < 10) break; value /= 10; }
        for (int i = n - 1; i >= 0; --i) {
            int digit = digitBuffer[i];
            TextUtil.drawRegion(g, ImageBank.getBNumImage(), digit * 7, 0, x, y, 7, 10, 0, 0, 0, 0);
            x += 7;
        }
        return x;
    }
    /** Draws a countdown right-aligned at x, switching glyph style for minutes and hours. */
    public static void drawCountdown(Graphics g, int seconds, int x, int y) {
        // Values up to 60 are shown as-is with glyph type 0. Above 60, the value becomes seconds /
        // 60 + 1 with type 1, and if that is still above 60 the step repeats with type 2. 90
        // seconds show 2 in type 1; 3700 gives 62 and then 2 in type 2.
        byte colorType = 0;
        if (seconds > 60) {
            ++colorType;
            seconds = seconds / 60 + 1;
        }
        if (seconds > 60) {
            ++colorType;
            seconds = seconds / 60 + 1;
        }
        // Digits are drawn right to left from x, and each 7x9 cell is cleared to colour 0 first;
        // the clip stays on the last cell. A value of zero or less draws nothing.
        while (seconds > 0) {
            int digit = seconds % 10;
            seconds /= 10;
            g.setClip(x - 7, y - 9, 7, 9);
            g.setColor(0);
            g.fillRect(x - 7, y - 9, 7, 9);
            drawDigitGlyph(g, digit, x - 6, y - 8, colorType);
            x -= 7;
        }
    }
    /** Creates a vertical gradient image between two colors. */
    public static Image createGradientImage(int[] from, int[] to, int width, int height) {
        // Each row's channel value is from minus diff * y / height, a straight line from from at
        // row 0 toward to. Height 4 with red going from 200 to 0 gives 200, 150, 100 and 50, so
        // the last row stops one step short of to. The image is always 16 pixels wide and has no
        // alpha.
        int[] diff = new int[] { from[0] - to[0], from[1] - to[1], from[2] - to[2] };
        int[] pixels = new int[16 * height];
        for (int y = 0; y < height; ++y) {
            int[] c = new int[] {
                (from[0] * height - diff[0] * y) / height,
                (from[1] * height - diff[1] * y) / height,
                (from[2] * height - diff[2] * y) / height
            };
            int pixel = (c[0] << 16) + (c[1] << 8) + c[2];
            for (int x = 0; x < 16; ++x) pixels[x + (y << 4)] = pixel;
        }
        return Image.createRGBImage(pixels, 16, height, false);
    }
    /** Splits a number into an array of individual digits. */
    public static short[] splitDigits(int num) {
        // Digits come from the decimal string, and a minus sign becomes code 18 in the first slot:
        // -45 gives {18, 4, 5}, the form drawShortDigits expects.
        String s = Integer.toString(num);
        short[] digits = new short[s.length()];
        int i = 0;
        if (num < 0) { digits[0] = 18; ++i; }
        for (; i < digits.length; ++i) digits[i] = (short)Integer.parseInt(s.substring(i, i + 1));
        return digits;
    }
    /** Removes entries that share a unit id and clears the flag on the matching card. */
    public static void removeDuplicateUnits(Vector units) {
        for (int i = units.size() - 1; i >= 0; --i) {
            NamedRef ur = (NamedRef) units.elementAt(i);
            int uid = ur.entry.getId();
            Vector gridCopy = units;
            if (gridCopy != null)
                for (int j = 0; j < gridCopy.size(); ++j) {
                    NamedRef ur2 = (NamedRef) gridCopy.elementAt(j);
                    if (uid == ur2.entry.getId()) {
                        int cname = uid;
                        Card card = null;
                        // The matching card is searched among the sprites from index 1 whose map
                        // kind is 3, scanning from the end. A match whose id is the player's own
                        // keeps its inTeam flag.
                        Vector sprites = SpriteManager.getInstance().getSprites();
                        Vector cards = new Vector();
                        for (int k = 1; k < sprites.size(); ++k) {
                            Actor s = (Actor)sprites.elementAt(k);
                            if (s != null && s.map.getKind() == 3)
                                cards.addElement(s);
                        }
                        Vector v = cards;
                        int sz = cards.size();
                        for (--sz; sz >= 0; --sz) {
                            Card c = (Card) v.elementAt(sz);
                            if (c.getId() == cname) { card = c; break; }
                        }
                        if (card != null && uid != GameContext.getInstance().getId())
                            card.inTeam = false;
                        gridCopy.removeElementAt(j);
                        break;
                    }
                }
        }
    }
    /** Returns whether the roster's current unit has the given id. */
    public static boolean hasUnitOfKind(TeamRoster ent, int val) {
        // Returns false for a null or empty roster or a missing leader; otherwise it compares the
        // leader's entry id with val.
        if (ent == null || ent.getCount() <= 0) return false;
        if (ent.getLeader() == null) return false;
        NamedRef cardRef = ent.getLeader();
        if (cardRef.entry.getId() == val) return true;
        return false;
    }
    /** Returns the colour of the highest-priority channel bit set in bits. */
    public static int getFlagColor(int bits) {
        // Zero, or a value with none of the listed bits, gives 1048575. Bits are checked in the
        // order 30, 27, 26, 28, 29, 31, 24, the same order getChannelName uses, so a line's colour
        // and channel name come from the same bit. With bits 26 and 30 both set, bit 30 wins and
        // palette entry 0 is used.
        if (bits == 0) return 1048575;
        if ((bits >> 30 & 1) == 1) return GameConfig.colorPaletteD[0];
        if ((bits >> 27 & 1) == 1) return GameConfig.colorPaletteD[1];
        if ((bits >> 26 & 1) == 1) return GameConfig.colorPaletteD[2];
        if ((bits >> 28 & 1) == 1) return GameConfig.colorPaletteD[3];
        if ((bits >> 29 & 1) == 1) return GameConfig.colorPaletteD[4];
        if ((bits >> 31 & 1) == 1) return GameConfig.colorPaletteD[6];
        if ((bits >> 24 & 1) == 1) return GameConfig.colorPaletteD[7];
        return 1048575;
    }
    /** Returns the element name for a single-bit element type. */
    public static String getElementName(byte elemType) {
        // Only the single-bit values 1, 2, 4 and 8 map to names 0 to 3; anything else, including
        // combined bits, returns name 4.
        switch (elemType) {
        case 1: return GameConfig.nationNames[0];
        case 2: return GameConfig.nationNames[1];
        case 4: return GameConfig.nationNames[2];
        case 8: return GameConfig.nationNames[3];
        default: return GameConfig.nationNames[4];
        }
    }
    /** Returns the profession name for a single-bit profession type. */
    public static String getProfessionName(byte profType) {
        // Only 1, 2, 4 and 8 map to names 0 to 3; any other value returns a fixed fallback string.
        switch (profType) {
        case 1: return GameConfig.basicProfessionNames[0];
        case 2: return GameConfig.basicProfessionNames[1];
        case 4: return GameConfig.basicProfessionNames[2];
        case 8: return GameConfig.basicProfessionNames[3];
        default: return "\u672a\u77e5";
        }
    }
    /** Returns the profession name for the profession flag PlayerInfoScreen keeps (its constructor turns the index read with log2Of into the flag). */
    public static String professionLabel(byte profession) { return getProfessionName(profession); }
    /** Returns the gender name: 0 male, 1 female. */
    public static String genderLabel(byte gender) { return gender == 0 ? "\u7537" : "\u5973"; }
    /** Returns the name colour of a camp (nation), the colours chat gives the three nations' names. */
    public static int campColor(byte campId) {
        // Camp ids 0 to 2 index the same three colours that buildChannelMessage uses for sender
        // names; any other id gives 0xFFFFFF.
        int[] nameColors = new int[]{14434571, 6128377, 12274932};
        if (campId >= 0 && campId < nameColors.length) return nameColors[campId];
        return 0xFFFFFF;
    }
    /** Builds a chat line with channel tag, coloured sender and message. */
    public static String buildChannelMessage(int channelFlags, int channel, String sender, String msg, byte senderType) {
        // With bit 26 set, the line is built by buildChannelMessageFull as a received message.
        if ((channelFlags >> 26 & 1) == 1)
            return buildChannelMessageFull(channelFlags, channel, sender, msg, senderType, false);
        int[] nameColors = new int[]{14434571, 6128377, 12274932};
        StringBuffer result = new StringBuffer();
        String chName = getChannelName(channelFlags);
        // The channel tag is added only when getChannelName returns a non-empty name; a value with
        // no listed bit gives null and no tag.
        if (chName != null && !chName.equals(""))
            result.append("<channel=").append(channelFlags).append("|[").append(getChannelName(channelFlags)).append("]>");
        // A non-zero channel adds the sender in a colour chosen by senderType >> 1: results 0 to 2
        // index the name colours, and larger ones keep 0xFFFF00. senderType 3 gives index 1.
        if (channel != 0) {
            int nameColor = 0xFFFF00;
            if (senderType >> 1 < 3) nameColor = nameColors[senderType >> 1];
            result.append("<").append("color=").append(nameColor).append("|").append(sender).append(":>");
        }
        result.append(msg);
        return result.toString();
    }
    /** Builds a private chat line, worded as sent or received. */
    public static String buildChannelMessageFull(int channelFlags, int channel, String sender, String msg, byte senderType, boolean outgoing) {
        // Here the channel tag is always added, even when the name is empty. With a non-zero
        // channel, an outgoing line puts the sender between two fixed phrases, and an incoming
        // line puts one phrase after the sender; the sender's colour follows the same senderType
        // >> 1 rule.
        int[] nameColors = new int[]{14434571, 6128377, 12274932};
        StringBuffer result = new StringBuffer();
        result.append("<channel=").append(channelFlags).append("|[").append(getChannelName(channelFlags)).append("]>");
        if (channel != 0) {
            int tagColor = 0xFFFF00;
            if (senderType >> 1 < 3) tagColor = nameColors[senderType >> 1];
            if (outgoing) {
                result.append("<\u4f60\u5bf9>");
                result.append("<").append("color=").append(tagColor).append("|").append(sender).append(">");
                result.append("<\u8bf4:>");
            } else {
                result.append("<").append("color=").append(tagColor).append("|").append(sender).append(">");
                result.append("<\u5bf9\u4f60\u8bf4:>");
            }
        }
        result.append(msg);
        return result.toString();
    }
    /** Returns the index of the highest set bit of a byte value, or -1 if below 1. */
    public static byte log2Of(byte n) {
        // Halves n until it reaches 1 and counts the steps: 8 gives 3, 12 also gives 3 because the
        // lower bits are dropped, and 0 or any negative byte gives -1.
        if (n < 1) return -1; byte r = 0;
        while (n != 1) { n >>= 1; ++r; }
        return r;
    }
    /** Builds a comma-separated list of profession names from a bitmask. */
    private static String getProfessionList(int bits) {
        // Bit i names profession i, and the loop stops once the mask is empty or the names run
        // out. A mask of 5 gives names 0 and 2 joined by a comma, with the trailing comma trimmed.
        // When every name is set, a fixed label replaces the list; a negative mask gives an empty
        // string.
        String str = ""; int mask = bits; int cnt = 0;
        for (int i = 0; mask > 0 && i < GameConfig.basicProfessionNames.length; ++i, mask >>= 1)
            if ((mask & 1) != 0) { str = new StringBuffer(String.valueOf(str)).append(GameConfig.basicProfessionNames[i]).append(',').toString(); ++cnt; }
        if (cnt == GameConfig.basicProfessionNames.length) str = "\u6240\u6709\u804c\u4e1a";
        else if (str.length() > 0) str = str.substring(0, str.length() - 1);
        return str;
    }
    /** Builds a comma-separated list of class names from a bitmask. */
    private static String getClassList(int bits) {
        // Same as getProfessionList but over GameConfig.professionNames, with the same fixed label
        // when every name is set.
        String str = ""; int mask = bits; int cnt = 0;
        for (int i = 0; mask > 0 && i < GameConfig.professionNames.length; ++i, mask >>= 1)
            if ((mask & 1) != 0) { str = new StringBuffer(String.valueOf(str)).append(GameConfig.professionNames[i]).append(',').toString(); ++cnt; }
        if (cnt == GameConfig.professionNames.length) str = "\u6240\u6709\u804c\u4e1a";
        else if (str.length() > 0) str = str.substring(0, str.length() - 1);
        return str;
    }

    /**
     * Reverses getChannelName for the first six channel names: name 0 gives bit 30, 1 bit 27, 2
     * bit 26, 3 bit 28, 4 bit 29, and 5 bit 31, the sign bit, hence the negative constant. Name 6
     * and unknown names give 0.
     */
    public static int getEquipFlagByName(String name) {
        if (name.equals(GameConfig.chatChannelNames[0])) return 0x40000000;
        if (name.equals(GameConfig.chatChannelNames[1])) return 0x8000000;
        if (name.equals(GameConfig.chatChannelNames[2])) return 0x4000000;
        if (name.equals(GameConfig.chatChannelNames[3])) return 0x10000000;
        if (name.equals(GameConfig.chatChannelNames[4])) return 0x20000000;
        if (name.equals(GameConfig.chatChannelNames[5])) return -2147483648;
        return 0;
    }

    /**
     * Zero gives an empty string, and a value with none of the listed bits gives null, so callers
     * need to handle both. The priority order is bits 30, 27, 26, 28, 29, 31, then 24.
     */
    public static String getChannelName(int bits) {
        if (bits == 0) return "";
        if ((bits >> 30 & 1) == 1) return GameConfig.chatChannelNames[0];
        if ((bits >> 27 & 1) == 1) return GameConfig.chatChannelNames[1];
        if ((bits >> 26 & 1) == 1) return GameConfig.chatChannelNames[2];
        if ((bits >> 28 & 1) == 1) return GameConfig.chatChannelNames[3];
        if ((bits >> 29 & 1) == 1) return GameConfig.chatChannelNames[4];
        if ((bits >> 31 & 1) == 1) return GameConfig.chatChannelNames[5];
        if ((bits >> 24 & 1) == 1) return GameConfig.chatChannelNames[6];
        return null;
    }
    /** Clones a card, copying its properties. */
    public static Card cloneUnit(Card src) {
        // Builds a new card on the same map and carries over only the size, the avatar's
        // equipment, quality, horcrux and shine layers, the gender and the profession; name,
        // level, position and stats are not set here.
        Card dst = new Card(src.getMap());
        short bmpW = src.getWidth2(); dst.width = bmpW;
        short bmpH = src.getHeight2(); dst.height = bmpH;
        dst.getAvatar().setEquipPair(src.getAvatar().getEquipImages(), src.getAvatar().getEquipBins());
        dst.getAvatar().setQuality(src.getAvatar().getQuality());
        dst.getAvatar().setHorcruxImages(src.getAvatar().getHorcruxImages());
        dst.getAvatar().setHorcruxBins(src.getAvatar().getHorcruxBins());
        dst.getAvatar().setShineImages(src.getAvatar().getShineImages());
        dst.getAvatar().setShineBins(src.getAvatar().getShineBins());
        dst.setGender(src.gender);
        dst.profession = src.profession;
        return dst;
    }
    /** Saves username/password and player info to RMS. */
    public static void saveAccount(String user, String pwd) {
        // Writes four UTF strings to record kt2Num: user, password, player name, and level as
        // text, in the order loadAccount reads them. toByteArray is taken before closing, which
        // works because DataOutputStream writes straight through to the byte stream. Any failure
        // is ignored silently.
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bout);
            dos.writeUTF(user); dos.writeUTF(pwd);
            dos.writeUTF(GameSession.playerName);
            dos.writeUTF(new StringBuffer().append(GameSession.playerLevel).toString());
            TextUtil.saveRecord("kt2Num", bout.toByteArray());
            dos.close(); bout.close();
        } catch (Exception e) { return; }
    }
    /** Loads username/password from RMS. Returns {user, pwd, playerName, playerLevel}. */
    public static String[] loadAccount() {
        // A missing or short record sets all four entries to null. The finally block returns the
        // array in every case, so this method never throws.
        String[] result = new String[4];
        byte[] data = TextUtil.LoadBytes("kt2Num");
        try {
            ByteArrayInputStream bin = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bin);
            result[0] = dis.readUTF(); result[1] = dis.readUTF();
            result[2] = dis.readUTF(); result[3] = dis.readUTF();
        } catch (Exception e) { result[0] = null; result[1] = null; result[2] = null; result[3] = null; }
        finally { return result; }
    }
    /** Saves the last player record to RMS. */
    public static void saveLastPlayer(int mapId, int x, int y) {
        // Writes three ints, map id, x and y, under the lastPlayer record; failures are ignored.
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bout);
            dos.writeInt(mapId); dos.writeInt(x); dos.writeInt(y);
            TextUtil.saveRecord("lastPlayer", bout.toByteArray());
            dos.close(); bout.close();
        } catch (Exception e) { return; }
    }
    /** Loads the last player record from RMS. */
    public static int[] loadLastPlayer() {
        // On failure, the partly filled array is returned. The finally block runs before either
        // return: a map id of 0, which includes a missing record, becomes -1 with x set to -1,
        // while y keeps whatever it held.
        int[] result = new int[3];
        byte[] data = TextUtil.LoadBytes("lastPlayer");
        try {
            ByteArrayInputStream bin = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bin);
            result[0] = dis.readInt(); result[1] = dis.readInt(); result[2] = dis.readInt();
            dis.close(); bin.close();
        } catch (Exception e) { return result; }
        finally { if (result[0] == 0) { result[0] = -1; result[1] = -1; } }
        return result;
    }
    /** Shifts a y coordinate up by six pixels. */
    public static int adjustBaseline(int y) { return y - 6; }
    /** Returns the string in the array with the longest pixel width. */
    public static String longestString(String[] strs) {
        // Keeps the first string with the greatest pixel width in TextUtil.font, so ties go to the
        // earlier one. The array must hold at least one string.
        int idx = 0;
        Font f = TextUtil.font;
        for (int i = 1; i < strs.length; ++i)
            if (f.stringWidth(strs[idx]) < f.stringWidth(strs[i]))
                idx = i;
        return strs[idx];
    }
    /** Draws L-shaped selection corner brackets around the given position. */
    public static void drawSelectionCorners(Graphics g, int x, int y) {
        lastX = x;
        lastY = y;
        // ticks % 12 / 2 runs from 0 to 5 and is folded to 0, 1, 2, 2, 1, 0, so the corners move
        // out and back over twelve ticks.
        int blink = TextUtil.ticks % 12 / 2;
        if (blink >= 3) blink = 5 - blink;
        // The corners are cut from four 9-pixel cells of the M image and pushed outward by blink
        // around a 28-pixel box.
        TextUtil.drawRegion(g, ImageBank.getMImage(), 0, 0, 9, 9, 0, x - 2 - blink, y - 2 - blink, 20);
        TextUtil.drawRegion(g, ImageBank.getMImage(), 9, 0, 9, 9, 0, x + 28 + 4 + blink, y - 2 - blink, 20);
        TextUtil.drawRegion(g, ImageBank.getMImage(), 18, 0, 9, 9, 0, x - 2 - blink, y + 28 + 4 + blink, 20);
        TextUtil.drawRegion(g, ImageBank.getMImage(), 27, 0, 9, 9, 0, x + 28 + 4 + blink, y + 28 + 4 + blink, 20);
    }
    /** Draws selection corner brackets around a rectangular area. */
    public static void drawSelectionCornersSized(Graphics g, int x, int y, int w, int h) {
        lastX = x;
        lastY = y;
        int blink = TextUtil.ticks % 12 / 2;
        if (blink >= 3) blink = 5 - blink;
        TextUtil.drawRegion(g, ImageBank.getMImage(), 0, 0, 9, 9, 0, x - 2 - blink, y - 2 - blink, 20);
        // Here the right and bottom corners use anchors 24, 36 and 40, the MIDP values for
        // top-right, bottom-left and bottom-right, so they stay against the x + w and y + h edges
        // whatever the size.
        TextUtil.drawRegion(g, ImageBank.getMImage(), 9, 0, 9, 9, 0, x + blink + 3 + w, y - 2 - blink, 24);
        TextUtil.drawRegion(g, ImageBank.getMImage(), 18, 0, 9, 9, 0, x - 2 - blink, y + 3 + blink + h, 36);
        TextUtil.drawRegion(g, ImageBank.getMImage(), 27, 0, 9, 9, 0, x + blink + 3 + w, y + 3 + blink + h, 40);
    }
    /** Draws a progress/HP bar with tiled background. */
    public static void drawProgressBar(Graphics g, int x, int y, int w, int cur, int max, int edgeColor, int midColor) {
        // The inner run is w rounded down to a multiple of 6, less two 6-pixel caps: w = 50 gives
        // 36 and six middle tiles. Each 6-pixel piece is drawn through a 6x5 clip and takes the
        // left, middle or right third of the tile image by shifting the image 0, 6 or 12 pixels
        // left.
        int innerW = w - w % 6 - 12;
        int n = innerW / 6;
        int rx = x + 6;
        for (int i = 0; i < n; ++i) { g.setClip(rx, y, 6, 5); g.drawImage(ImageBank.getBarTileImage(), rx - 6, y, 20); rx += 6; }
        g.setClip(x, y, 6, 5); g.drawImage(ImageBank.getBarTileImage(), x, y, 20);
        g.setClip(rx, y, 6, 5); g.drawImage(ImageBank.getBarTileImage(), rx - 12, y, 20);
        // A maximum of 0 or less leaves only the frame.
        if (max <= 0) return;
        // The clip width is the filled share of innerW. The three 1-pixel lines (edge colour,
        // middle colour, edge colour) are drawn full length and cut at that width: cur 3 of max 6
        // with w = 50 shows 18 pixels. The clip is left set.
        g.setClip(x + 6, y + 1, innerW * cur / max, 3);
        g.setColor(edgeColor); g.fillRect(x + 6, y + 1, innerW, 1);
        g.fillRect(x + 6, y + 3, innerW, 1);
        g.setColor(midColor); g.fillRect(x + 6, y + 2, innerW, 1);
    }
    /** Captures a card's state into a snapshot holder. */
    public static UnitCopyHolder buildUnitSnapshot(Card from) {
        UnitCopyHolder snapshot = new UnitCopyHolder();
        // A is set to -1, and the other letter fields take the card's values in the order shown,
        // with the avatar arrays taken from getAvatar().
        snapshot.A = -1;
        snapshot.b = from.map; snapshot.a = from.name; snapshot.d = from.level; snapshot.e = from.profession;
        snapshot.f = from.getHp(); snapshot.g = from.gender; snapshot.h = from.getMaxHp();
        snapshot.i = from.posX; snapshot.j = from.posY; snapshot.k = from.direction;
        snapshot.l = from.camp; snapshot.m = from.guildName; snapshot.n = from.honorTitle;
        snapshot.o = from.guildTitle; snapshot.p = from.getMp(); snapshot.q = from.getMaxMp(); snapshot.r = from.getId();
        snapshot.s = from.isVip; snapshot.t = from.getAvatar().getHorcruxImages(); snapshot.u = from.getAvatar().getHorcruxBins();
        snapshot.v = from.getHeight2(); snapshot.w = from.getWidth2();
        snapshot.x = from.getAvatar().getEquipBins(); snapshot.y = from.getAvatar().getEquipImages(); snapshot.z = from.getAvatar().getQuality();
        return snapshot;
    }
    /** Converts target type constant to Chinese label. */
    private static String getTargetName(byte targetType) {
        // Values 0 to 3 have their own labels, and any other value gets a fallback label.
        switch (targetType) {
        case 0: return "\u654c\u4eba";
        case 1: return "\u540c\u4f34";
        case 2: return "\u961f\u53cb";
        case 3: return "\u4efb\u610f";
        default: return "\u5176\u4ed6";
        }
    }
    /** Builds an RTV with skill/ability details for tooltip display. */
    public static RichTextView buildSkillTooltip(ItemConfig item, String playerName, int width, int height) {
        // The view is positioned as if it were 180 by 220 centred on screen, whatever width and
        // height are passed.
        RichTextView rtv = new RichTextView(null, (short)((GameConfig.screenWidth - 180) >> 1), (short)((GameConfig.screenHeight - 220) >> 1), (short)width, (short)height, true, false);
        rtv.setStyle((byte)2);
        // The title line appears only when category is above zero and above type, and the tip line
        // only when quality is above level.
        if (item.title != null && !item.title.equals("") && item.category > 0 && item.category > item.type)
            rtv.addColoredText(new StringBuffer(String.valueOf(item.title)).append("\u7cfb:").append(item.category).append("\u70b9").toString(), 16711680);
        if (item.tip != null && !item.tip.equals("") && item.quality > 0 && item.quality > item.level)
            rtv.addColoredText(new StringBuffer(String.valueOf(item.tip)).append(":").append(item.quality).append("\u70b9").toString(), 16711680);
        if (item.description != null && !item.description.equals(""))
            rtv.addColoredText(item.description, 15198183);
        // Enabled skills get a target line for flagA 0, 1 or 3, then a cast-time line; other
        // skills get a fixed label instead.
        if (item.enabled) {
            if (item.flagA == 0 || item.flagA == 1 || item.flagA == 3)
                rtv.appendColoredText(new StringBuffer("\u9700\u8981").append(getTargetName(item.flagA)).append("\u76ee\u6807").toString(), 15198183);
            // minY is in tenths of a second, so 25 shows 2.5 followed by the seconds unit inside a
            // colour tag. Zero or less gives a fixed label.
            if (item.minY > 0) {
                String ss = new StringBuffer(String.valueOf("\u65bd\u6cd5\u65f6\u95f4:<color=0xE7E7E7 | ")).append(item.minY / 10).append(".").toString();
                rtv.appendColoredText(new StringBuffer(String.valueOf(ss)).append(item.minY % 10).append("\u79d2>").toString(), 16776960);
            } else {
                rtv.appendColoredText("\u77ac\u53d1\u6280\u80fd", 15198183);
            }
        } else {
            rtv.addColoredText("\u88ab\u52a8\u6280\u80fd", 16776960);
        }
        // maxLevel is also in tenths: 15 shows 1.5.
        if (item.maxLevel > 0) {
            String ss = new StringBuffer(String.valueOf("\u5f15\u5bfc\u65f6\u95f4:")).append(item.maxLevel / 10).append(".").toString();
            rtv.addColoredText(new StringBuffer(String.valueOf(ss)).append(item.maxLevel % 10).append("\u79d2").toString(), 15198183);
        }
        if (item.minX > 0) {
            // minX is in tenths too: 36000 tenths make an hour and 600 a minute. 1215 gives 0
            // hours, 2 minutes and 15 tenths, shown as 2 minutes then 1.5 seconds; a whole number
            // of seconds drops the decimal part.
            short tmpx = item.minX;
            int h = tmpx / 36000, m = tmpx % 36000;
            int mm = m / 600; m = m % 600;
            StringBuffer sb = new StringBuffer("\u51b7\u5374\u65f6\u95f4:<color=0xE7E7E7 | ");
            if (h > 0) { sb.append(h); sb.append("\u5c0f\u65f6"); }
            if (mm > 0) { sb.append(mm); sb.append("\u5206\u949f"); }
            if (m > 0) { sb.append(m / 10); if (m % 10 > 0) { sb.append("."); sb.append(m % 10); } sb.append("\u79d2"); }
            sb.append(">");
            rtv.appendColoredText(sb.toString(), 16776960);
        }
        // A positive tier gives a range line. Otherwise, a positive flagB + flagC gives an area
        // line of flagB x flagC with the flagD target label.
        if (item.tier > 0) {
            rtv.appendColoredText(new StringBuffer("\u91ca\u653e\u8ddd\u79bb:<color=0xE7E7E7| ").append(item.tier).append("\u7801>").toString(), 16776960);
        } else if (item.flagB + item.flagC > 0) {
            rtv.appendColoredText(new StringBuffer("\u5bf9<color=0xffff00|").append(item.flagB).append(" x ").append(item.flagC).append(">\u7801\u8303\u56f4\u5185").append(getTargetName(item.flagD)).append("\u4ea7\u751f\u4f5c\u7528").toString(), 16776960);
        }
        // All three string lists are appended in full in colour 56832, so none of them may be
        // null.
        for (int i = 0; i < item.requirementValues.length; ++i)
            rtv.addColoredText(item.requirementValues[i], 56832);
        for (int i = 0; i < item.requirementKeys.length; ++i)
            rtv.addColoredText(item.requirementKeys[i], 56832);
        for (int i = 0; i < item.rewardNames.length; ++i)
            rtv.addColoredText(item.rewardNames[i], 56832);
        return rtv;
    }
    /** Builds a simple text dialog from a record. */
    public static RichTextView buildSimpleDialog(NamedRecord m) {
        RichTextView rtv = null;
        // A fixed 250 by 220 view centred on screen, holding only the record's description.
        rtv = new RichTextView((String) null, (short)((GameConfig.screenWidth - 250) >> 1), (short)((GameConfig.screenHeight - 220) >> 1), (short)250, (short)220, false, false);
        rtv.setStyle((byte)2);
        rtv.addText(m.description);
        return rtv;
    }
    /** Builds an RTV from item config for equipment tooltip display. */
    public static RichTextView buildEquipTooltip(ClassInfo item, boolean showName) {
        // Lines are appended in a fixed order: the name in its quality colour, and a bind line for
        // typeA 1 to 5. Then comes the equipment block when kind is 1, or otherwise a quantity
        // line when category exceeds 1. The rest follow: suffix fields, rowStrC, listNames, the
        // rowA and rowB cooldowns, the offset use count, level for non-equipment, price, option
        // and tag sets, owner names, rowStrA, rowStrB, remaining time, extraC, rank and needText,
        // most only when their field is set.
        RichTextView rtv = new RichTextView(null, (short)((GameConfig.screenWidth - 180) >> 1), (short)((GameConfig.screenHeight - 220) >> 1), (short)180, (short)220, true, false);
        rtv.setStyle((byte)2);
        if (showName) rtv.appendColoredText(item.name, GameConfig.colorPaletteA[item.quality]);
        switch (item.typeA) {
        case 1: rtv.appendColoredText("\u5df2\u7ed1\u5b9a", GameConfig.colorPaletteA[1]); break;
        case 2: rtv.appendColoredText("\u62fe\u53d6\u540e\u7ed1\u5b9a", GameConfig.colorPaletteA[1]); break;
        case 3: rtv.appendColoredText("\u88c5\u5907\u540e\u7ed1\u5b9a", GameConfig.colorPaletteA[1]); break;
        case 4: rtv.appendColoredText("\u4ea4\u6613\u540e\u7ed1\u5b9a", GameConfig.colorPaletteA[1]); break;
        case 5: rtv.appendColoredText("\u4e0d\u53ef\u4ea4\u6613", GameConfig.colorPaletteA[1]); break;
        default: break;
        }
        if (item.kind == 1) {
            String type = getWeaponTypeName(item.typeB), part = getEquipPartName(item.typeC);
            rtv.appendColoredText(new StringBuffer(String.valueOf(part)).append("   ").append(type).toString(), GameConfig.colorPaletteA[1]);
            String cls = "";
            if (item.tailText != null && !item.tailText.equals("")) cls = item.tailText;
            if (item.extraStr != null && !item.extraStr.equals("")) cls = new StringBuffer(String.valueOf(cls)).append(item.extraStr).toString();
            if (cls != null) rtv.addText(cls);
            String profs = getProfessionList((int)item.attrA);
            // The required-profession line appears only when the player's profession bits share
            // none with attrA.
            if (item.kind == 1 && (GameContext.getInstance().profession & item.attrA) == 0)
                rtv.appendColoredText(new StringBuffer("\u9700\u8981\u804c\u4e1a ").append(profs).toString(), GameConfig.colorPaletteB[0]);
            if (item.attrB > 0)
                rtv.appendColoredText(new StringBuffer("\u7b49\u7ea7: ").append(item.attrB).toString(), GameConfig.colorPaletteA[1]);
            if (item.tailFlagA > 0) {
                String profName = getClassList(item.tailFlagA);
                rtv.appendColoredText(new StringBuffer("\u63a8\u8350\u804c\u4e1a ").append(profName).toString(), GameConfig.colorPaletteA[2]);
            }
            if (item.extraD > 0)
                rtv.appendColoredText(new StringBuffer("\u672c\u88c5\u5907\u5df2\u91cd\u94f8").append(item.extraD).append("\u6b21").toString(), getRarityColor(item.extraD));
            if (item.extraE > 0)
                rtv.appendColoredText(new StringBuffer("\u672c\u88c5\u5907\u5df2\u94ed\u523b").append(item.extraE).append("\u6b21").toString(), getRarityColor(item.extraE));
            if (item.bonus != 0 && item.variant == 0)
                rtv.appendColoredText(new StringBuffer(String.valueOf(item.bonus)).append(" \u62a4\u7532").toString(), GameConfig.colorPaletteA[1]);
            // variant 1 with hasExtra 0 shows damage as bonusS - bonusT, speed bonusQ in tenths
            // (12 shows 1.2), and bonusU. hasExtra 1 shows the damage range as question marks.
            if (item.variant == 1) {
                if (item.hasExtra == 0) {
                    if (item.bonusS != 0 || item.bonusT != 0)
                        rtv.appendColoredText(new StringBuffer(String.valueOf(item.bonusS)).append(" - ").append(item.bonusT).append(" \u4f24\u5bb3").toString(), GameConfig.colorPaletteA[1]);
                    if (item.bonusQ != 0)
                        rtv.appendColoredText(new StringBuffer(String.valueOf(item.bonusQ / 10)).append(".").append(item.bonusQ % 10).append(" \u653b\u51fb\u901f\u5ea6").toString(), GameConfig.colorPaletteA[1]);
                    if (item.bonusU != 0)
                        rtv.appendColoredText(new StringBuffer(String.valueOf(item.bonusU)).append(" \u9b54\u6cd5\u80fd\u91cf").toString(), GameConfig.colorPaletteA[2]);
                } else if (item.hasExtra == 1) {
                    rtv.appendColoredText("??? - ??? \u4f24\u5bb3", GameConfig.colorPaletteA[1]);
                    if (item.bonusQ != 0)
                        rtv.appendColoredText(new StringBuffer(String.valueOf(item.bonusQ / 10)).append(".").append(item.bonusQ % 10).append(" \u653b\u51fb\u901f\u5ea6").toString(), GameConfig.colorPaletteA[1]);
                }
            }
            if (item.bonusV != 0) rtv.appendColoredText(new StringBuffer(String.valueOf(item.bonusV)).append(" \u62db\u67b6\u503c").toString(), GameConfig.colorPaletteA[1]);
            switch (item.typeD) { case 0: rtv.appendColoredText("\u4e0d\u53ef\u4fee\u7406", GameConfig.colorPaletteA[1]); break; default: break; }
            // With hasExtra 1, a single fixed line replaces the attribute list and extraText.
            if (item.hasExtra != 1) {
                for (byte i = 0; i < item.attrCount; ++i) {
                    if (item.attrValues[i] > 0)
                        rtv.appendColoredText(new StringBuffer("+").append(item.attrValues[i]).append("  ").append(item.attrNames[i]).toString(), GameConfig.colorPaletteA[2]);
                    else if (item.attrValues[i] < 0)
                        rtv.appendColoredText(new StringBuffer("-").append(item.attrValues[i]).append("  ").append(item.attrNames[i]).toString(), GameConfig.colorPaletteB[0]);
                }
                if (item.extraText != null && item.extraText.length() > 0) {
                    rtv.appendColoredText("\u5df2\u9644\u9b54\u6548\u679c\uff1a", GameConfig.colorPaletteA[5]);
                    rtv.appendColoredText(item.extraText, GameConfig.colorPaletteA[2]);
                }
            } else {
                rtv.addText("\u88c5\u5907\u5c5e\u6027\u968f\u673a\u751f\u6210");
            }
            // Part 11 shows valueC / valueB, drawn in 0xff0000 when valueC is below 10, and extraA
            // / extraB. Other parts show valueC and valueB divided by 100, so 4500 / 10000 shows
            // 45 / 100, in palette B colour 0 when valueC is 0.
            if (item.valueB > 0) {
                boolean mech = item.typeC == 11;
                if (mech) {
                    String s = new StringBuffer("\u80fd\u91cf\u503c").append(item.valueC).append(" / ").append(item.valueB).toString();
                    if (item.valueC < 10) s = new StringBuffer("<color=0xff0000|").append(s).append(">").toString();
                    rtv.appendColoredText(s, GameConfig.colorPaletteA[1]);
                    rtv.appendColoredText(new StringBuffer("\u7ecf\u9a8c\u503c").append(item.extraA).append(" / ").append(item.extraB).toString(), GameConfig.colorPaletteA[1]);
                } else {
                    if (item.valueC == 0)
                        rtv.appendColoredText(new StringBuffer("\u8010\u4e45 ").append(item.valueC / 100).append(" / ").append(item.valueB / 100).toString(), GameConfig.colorPaletteB[0]);
                    else
                        rtv.appendColoredText(new StringBuffer("\u8010\u4e45 ").append(item.valueC / 100).append(" / ").append(item.valueB / 100).toString(), GameConfig.colorPaletteA[1]);
                }
            }
            // The level line uses palette A when the player's level is at least grade, and palette
            // B entry 0 otherwise; the same check repeats further down for non-equipment.
            if (item.grade > 1) {
                if (GameContext.getInstance().getStats().getLevel() >= item.grade)
                    rtv.appendColoredText(new StringBuffer("\u9700\u8981\u7b49\u7ea7 ").append(item.grade).toString(), GameConfig.colorPaletteA[1]);
                else
                    rtv.appendColoredText(new StringBuffer("\u9700\u8981\u7b49\u7ea7 ").append(item.grade).toString(), GameConfig.colorPaletteB[0]);
            }
            if (item.valueA > 0)
                rtv.addText(new StringBuffer("\u88c5\u5907\u8bc4\u5206: <color=0xffff00|").append(item.valueA).append(">").toString());
            for (byte i = 0; i < item.descCount; ++i)
                rtv.appendColoredText(new StringBuffer("\u88c5\u5907:").append(item.descLines[i]).toString(), GameConfig.colorPaletteA[2]);
            if (item.tailFlagB > 0) {
                rtv.addText("<color=0xff0000|\u9274\u5b9a\u540e\u83b7\u5f97\u5c5e\u6027\uff1a>");
                if (item.tailInt > 0)
                    rtv.addText(new StringBuffer("<color=0x888888|\u7cbe\u70bc\u7b49\u7ea7\uff1a+").append(item.tailInt).append(">").toString());
            }
            // Each requirement slot with a non-zero value gets an icon line and its sub-entries,
            // and a positive reqSubB adds +n to its sub-entry. Empty slots show an icon line in
            // colour 8947848 with a fixed label.
            for (int i = 0; i < item.reqCount; ++i) {
                if (item.reqValues[i] != 0) {
                    rtv.addText(new StringBuffer("<itemicon=").append(item.reqIds[i]).append("| color=").append(GameConfig.colorPaletteA[item.reqTypes[i]]).append("|").append(item.reqNames[i]).append(">").toString());
                    for (int j = 0; j < item.reqSubCount[i]; ++j) {
                        String s = item.reqSubNames[i][j];
                        if (item.reqSubB[i][j] > 0) s = new StringBuffer(String.valueOf(s)).append("+").append(item.reqSubB[i][j]).toString();
                        rtv.appendColoredText(s, 0xffff00);
                    }
                } else {
                    rtv.addText(new StringBuffer("<itemicon=").append(item.reqIds[i]).append("| color=").append(8947848).append("|\u672a\u9576\u5d4c>").toString());
                }
            }
        } else {
            if (item.category > 1) rtv.addText(new StringBuffer("\u6570\u91cf:").append(item.category).toString());
        }
        if (item.hasSuffix != 0) {
            rtv.appendColoredText(new StringBuffer("\u9b54\u9b42\u56fe\u6807:").append(item.suffixA).toString(), 0xE7E7E7);
            rtv.appendColoredText(new StringBuffer("\u9b54\u9b42\u540d:").append(item.suffixB).toString(), 0xE7E7E7);
            rtv.appendColoredText(new StringBuffer("\u9b54\u9b42\u72b6\u6001\u63cf\u8ff0:").append(item.suffixC).toString(), 0xE7E7E7);
        }
        if (item.rowStrC != null && !item.rowStrC.equals(""))
            rtv.appendColoredText(new StringBuffer("\u524d\u6240\u6709\u4eba:").append(item.rowStrC).toString(), 0xE7E7E7);
        for (byte i = 0; i < item.listCount; ++i)
            rtv.appendColoredText(new StringBuffer("\u4f7f\u7528:").append(item.listNames[i]).toString(), GameConfig.colorPaletteA[2]);
        if (item.rowA > 0)
            rtv.appendColoredText(new StringBuffer("\u51b7\u5374\u65f6\u95f4 ").append(item.rowA).append("\u79d2").toString(), GameConfig.colorPaletteA[1]);
        if (item.rowB > 0)
            rtv.appendColoredText(new StringBuffer("\u5269\u4f59\u51b7\u5374\u65f6\u95f4 ").append(item.rowB).append("\u79d2").toString(), GameConfig.colorPaletteA[1]);
        rtv.appendColoredText(item.rowText, GameConfig.colorPaletteB[2]);
        if (item.offsetA > 0) {
            if (item.offsetB > 0)
                rtv.appendColoredText(new StringBuffer("\u53ef\u4f7f\u7528").append(item.offsetB).append("\u6b21").toString(), GameConfig.colorPaletteA[1]);
            else
                rtv.appendColoredText("\u4f7f\u7528\u6b21\u6570\u8017\u5c3d", GameConfig.colorPaletteA[1]);
        }
        if (item.kind != 1 && item.grade > 1) {
            if (GameContext.getInstance().getStats().getLevel() >= item.grade)
                rtv.appendColoredText(new StringBuffer("\u9700\u8981\u7b49\u7ea7 ").append(item.grade).toString(), GameConfig.colorPaletteA[1]);
            else
                rtv.appendColoredText(new StringBuffer("\u9700\u8981\u7b49\u7ea7 ").append(item.grade).toString(), GameConfig.colorPaletteB[0]);
        }
        // rowFlag 0 gives a fixed not-for-sale line. Otherwise the price label depends on the
        // selected group, 0 or 1, and any other group shows no price.
        if (item.rowFlag == 0) rtv.appendColoredText("\u4e0d\u53ef\u8d29\u552e", GameConfig.colorPaletteA[1]);
        else if (GameContext.getInstance().getSelectedGroup() == 0) rtv.appendColoredText(new StringBuffer("\u4ef7\u683c:").append(item.rowC).toString(), GameConfig.colorPaletteA[1]);
        else if (GameContext.getInstance().getSelectedGroup() == 1) rtv.appendColoredText(new StringBuffer("\u519b\u56e2\u8d21\u732e\u503c:").append(item.rowC).toString(), GameConfig.colorPaletteA[1]);
        if (item.optCount > 0) rtv.appendColoredText(item.optText, GameConfig.colorPaletteB[2]);
        for (byte i = 0; i < item.optCount; ++i) {
            if (item.optKinds[i] == 1) rtv.appendColoredText(item.optNames[i], GameConfig.colorPaletteB[3]);
            else rtv.appendColoredText(item.optNames[i], GameConfig.colorPaletteB[1]);
        }
        if (item.tagCount > 0) rtv.appendColoredText("\u5957\u88c5\u6548\u679c:", GameConfig.colorPaletteB[2]);
        for (byte i = 0; i < item.tagCount; ++i) {
            if (item.tagKinds[i] == 1) rtv.appendColoredText(item.tagNames[i], GameConfig.colorPaletteB[3]);
            else rtv.appendColoredText(item.tagNames[i], GameConfig.colorPaletteB[1]);
        }
        for (byte i = 0; i < item.ownerNames.length; ++i)
            rtv.appendColoredText(item.ownerNames[i], 0xff0000);
        if (item.rowStrA != null && item.rowStrA.length() > 0) {
            rtv.appendColoredText("\u7cbe\u70bc\u6548\u679c:", GameConfig.colorPaletteB[2]);
            if (item.tailFlagB > 0) rtv.appendColoredText(item.rowStrA, 0x888888);
            else rtv.appendColoredText(item.rowStrA, 0xffff00);
        }
        if (item.rowStrB != null && item.rowStrB.length() > 0) {
            rtv.appendColoredText("\u6389\u843d\u5c5e\u6027:", GameConfig.colorPaletteB[2]);
            rtv.appendColoredText(item.rowStrB, 0xffff00);
        }
        // rowE seconds round up to whole days, or to whole hours when under a day: 90000 shows 2
        // days and 5000 shows 2 hours. Under 3600, a fixed line is used.
        if (item.rowD > 0) {
            int s = item.rowE;
            int k = s / 86400;
            if (k <= 0) {
                k = s / 3600;
                if (k <= 0) rtv.appendColoredText("\u5269\u4f59\u65f6\u95f4\u4e0d\u52301\u5c0f\u65f6", GameConfig.colorPaletteA[1]);
                else { if (s % 3600 > 0) ++k; rtv.appendColoredText(new StringBuffer("\u5269\u4f59\u65f6\u95f4").append(k).append("\u5c0f\u65f6").toString(), GameConfig.colorPaletteA[1]); }
            } else {
                if (s % 86400 > 0) ++k;
                rtv.appendColoredText(new StringBuffer("\u5269\u4f59\u65f6\u95f4").append(k).append("\u5929").toString(), GameConfig.colorPaletteA[1]);
            }
        }
        if (item.extraC > 0) { rtv.appendColoredText(new StringBuffer("\u8363\u8a89:").append(item.extraC).toString(), GameConfig.colorPaletteA[3]); }
        if (item.rank > 0) { rtv.appendColoredText(new StringBuffer("\u519b\u8854:").append(GameConfig.rankNames[item.rank]).toString(), GameConfig.colorPaletteA[3]); }
        if (item.needText != null && item.needText.length() > 0) { rtv.appendColoredText(new StringBuffer("\u9700\u8981:<color=").append(GameConfig.colorPaletteA[item.needColor]).append("|").append(item.needText).append(">").toString(), GameConfig.colorPaletteA[3]); }
        return rtv;
    }
    /** Builds a scrolling attribute list for an item tooltip. */
    public static ScrollingText buildAttributeList(ClassInfo item, short width) {
        // Returns null when there are no pairs. Otherwise the view sits at 133, 40 and is 60 high.
        // Each line is <str=name> followed by either a colour 1 plus sign or a colour 2 minus
        // sign, and the absolute value; a zero value takes the minus form.
        ScrollingText stv = null;
        if (item.pairCount > 0) {
            stv = new ScrollingText((short)133, (short)40, width, (short)60, true);
            for (byte i = 0; i < item.pairCount; ++i) {
                String s = new StringBuffer("<str=").append(item.pairNames[i]).append(">").toString();
                if (item.pairs[i][1] > 0) s = new StringBuffer(String.valueOf(s)).append("<color=1><sign=+><num=").append(item.pairs[i][1]).append(">").toString();
                else s = new StringBuffer(String.valueOf(s)).append("<color=2><sign=-><num=").append(Math.abs(item.pairs[i][1])).append(">").toString();
                stv.addLine(s);
            }
        }
        return stv;
    }
    /** Builds a compact item tooltip sized to its content, with optional price info. */
    public static RichTextView buildItemTooltip(ClassInfo item, short maxWidth, byte flag) {
        // Measures first, then builds. Each planned line widens w to its text width and adds one
        // line; a line wider than maxWidth - 8 adds w / actualWidth more lines and caps w. With
        // maxWidth 108, a 250-pixel name counts 3 lines and caps w at 100.
        int h = 0, lines = 0;
        short actualWidth = (short)(maxWidth - 8);
        int w = 0;
        String typeStr = "", partStr = "";
        if (item.name != null) { w = Math.max(w, TextUtil.font.stringWidth(item.name)); ++lines; if (w > actualWidth) { lines += w / actualWidth; w = actualWidth; } }
        if (item.grade > 1) { w = Math.max(w, TextUtil.font.stringWidth(new StringBuffer("\u9700\u8981\u7b49\u7ea7 ").append(item.grade).toString())); ++lines; if (w > actualWidth) { lines += w / actualWidth; w = actualWidth; } }
        if (item.valueA > 0) { w = Math.max(w, TextUtil.font.stringWidth(new StringBuffer("\u88c5\u5907\u8bc4\u5206: ").append(item.valueA).toString())); ++lines; }
        if (item.kind == 1) { typeStr = getWeaponTypeName(item.typeB); partStr = getEquipPartName(item.typeC); w = Math.max(w, TextUtil.font.stringWidth(new StringBuffer(String.valueOf(typeStr)).append("   ").append(partStr).toString())); ++lines; if (w > actualWidth) { lines += w / actualWidth; w = actualWidth; } }
        for (byte i = 0; i < item.listCount; ++i) { w = Math.max(w, TextUtil.font.stringWidth(item.listNames[i])); ++lines; if (w > actualWidth) { lines += w / actualWidth; w = actualWidth; } }
        if (item.rowStrB != null && item.rowStrB.length() > 0) { w = Math.max(w, TextUtil.font.stringWidth(new StringBuffer("\u6389\u843d\u5c5e\u6027:").append(item.rowStrB).toString())); ++lines; if (w > actualWidth) { lines += w / actualWidth; w = actualWidth; } }
        if (item.rowB > 0) { w = Math.max(w, TextUtil.font.stringWidth(new StringBuffer("\u5269\u4f59\u51b7\u5374\u65f6\u95f4 ").append(item.rowB).toString())); ++lines; if (w > actualWidth) { lines += w / actualWidth; w = actualWidth; } }
        if (item.offsetA > 0) { if (item.offsetB > 0) w = Math.max(w, TextUtil.font.stringWidth(new StringBuffer("\u53ef\u4f7f\u7528").append(item.offsetB).append("\u6b21").toString())); else w = Math.max(w, TextUtil.font.stringWidth("\u4f7f\u7528\u6b21\u6570\u8017\u5c3d")); ++lines; if (w > actualWidth) { lines += w / actualWidth; w = actualWidth; } }
        if (flag > 0) {
            String s = "";
            if (item.rowFlag == 0) s = "\u4e0d\u53ef\u51fa\u552e";
            else if (flag == 1) s = new StringBuffer("\u51fa\u552e\u4ef7\u683c:").append(item.rowC).toString();
            else if (flag == 2) { if (GameContext.getInstance().getSelectedGroup() == 0) s = new StringBuffer("\u8d2d\u4e70\u4ef7\u683c:").append(item.rowC).toString(); else if (GameContext.getInstance().getSelectedGroup() == 1) s = new StringBuffer("\u519b\u56e2\u8d21\u732e\u503c:").append(item.rowC).toString(); }
            w = Math.max(w, TextUtil.font.stringWidth(s)); ++lines;
            if (w > actualWidth) { lines += w / actualWidth; w = actualWidth; }
        }
        if (item.extraC > 0) { w = Math.max(w, TextUtil.font.stringWidth(new StringBuffer("\u8363\u8a89:").append(item.extraC).toString())); ++lines; if (w > actualWidth) { lines += w / actualWidth; w = actualWidth; } }
        if (item.rank > 0) { w = Math.max(w, TextUtil.font.stringWidth(new StringBuffer("\u519b\u8854:").append(GameConfig.rankNames[item.rank]).toString())); ++lines; if (w > actualWidth) { lines += w / actualWidth; w = actualWidth; } }
        if (item.needText != null && item.needText.length() > 0) { w = Math.max(w, TextUtil.font.stringWidth(new StringBuffer("\u9700\u8981:").append(item.needText).toString())); ++lines; if (w > actualWidth) { lines += w / actualWidth; w = actualWidth; } }
        if (item.kind == 1 && item.valueB > 0) { w = Math.max(w, TextUtil.font.stringWidth(new StringBuffer("\u8010\u4e45\u5ea6\uff1a").append(item.valueC * 100 / item.valueB).append("%").toString())); ++lines; if (w > actualWidth) { lines += w / actualWidth; w = actualWidth; } }
        // The height is one font height per counted line plus 8, and the view is w + 16 wide.
        h = TextUtil.font.getHeight() * lines + 8;
        RichTextView rtv = null;
        if (w > actualWidth) rtv = new RichTextView(null, (short)0, (short)0, (short)(actualWidth + 8 + 8), (short)h, true, true);
        else rtv = new RichTextView(null, (short)0, (short)0, (short)(w + 8 + 8), (short)h, true, true);
        if (item.name != null) rtv.appendColoredText(item.name, GameConfig.colorPaletteA[item.quality]);
        if (item.grade > 1 && item.grade > 1) {
            if (GameContext.getInstance().getStats().getLevel() >= item.grade) rtv.appendColoredText(new StringBuffer("\u9700\u8981\u7b49\u7ea7 ").append(item.grade).toString(), GameConfig.colorPaletteA[1]);
            else rtv.appendColoredText(new StringBuffer("\u9700\u8981\u7b49\u7ea7 ").append(item.grade).toString(), GameConfig.colorPaletteB[0]);
        }
        if (item.valueA > 0) rtv.addText(new StringBuffer("\u88c5\u5907\u8bc4\u5206: <color=0xffff00|").append(item.valueA).append(">").toString());
        String s = getProfessionList((int)item.attrA);
        if (item.kind == 1 && (GameContext.getInstance().profession & item.attrA) == 0) rtv.appendColoredText(new StringBuffer("\u9700\u8981\u804c\u4e1a ").append(s).toString(), GameConfig.colorPaletteB[0]);
        if (item.kind == 1 && item.valueB > 0) rtv.appendColoredText(new StringBuffer("\u8010\u4e45\u5ea6\uff1a").append(item.valueC * 100 / item.valueB).append("%").toString(), GameConfig.colorPaletteA[2]);
        if (item.kind == 1) rtv.addColoredText(new StringBuffer(String.valueOf(typeStr)).append("   ").append(partStr).toString(), GameConfig.colorPaletteA[1]);
        for (byte i = 0; i < item.listCount; ++i) rtv.addColoredText(item.listNames[i], GameConfig.colorPaletteA[2]);
        if (item.rowStrB != null && item.rowStrB.length() > 0) rtv.addColoredText(new StringBuffer("\u6389\u843d\u5c5e\u6027:").append(item.rowStrB).toString(), GameConfig.colorPaletteA[2]);
        if (item.rowB > 0) rtv.appendColoredText(new StringBuffer("\u5269\u4f59\u51b7\u5374\u65f6\u95f4 ").append(item.rowB).toString(), GameConfig.colorPaletteA[1]);
        // Here a positive offsetA always shows the line with the offsetB count, even when offsetB
        // is 0.
        if (item.offsetA > 0) {
            rtv.appendColoredText(new StringBuffer("\u53ef\u4f7f\u7528").append(item.offsetB).append("\u6b21").toString(), GameConfig.colorPaletteA[1]);
        }
        if (flag > 0) {
            // flag 1 shows rowC as a selling price. flag 2 shows it as a buying price or as a
            // group contribution, depending on the selected group. rowFlag 0 overrides both.
            if (item.rowFlag == 0) { rtv.appendColoredText("\u4e0d\u53ef\u51fa\u552e", GameConfig.colorPaletteA[3]); }
            else if (flag == 1) { rtv.appendColoredText(new StringBuffer("\u51fa\u552e\u4ef7\u683c:").append(item.rowC).toString(), 9934743); }
            else if (flag == 2) { if (GameContext.getInstance().getSelectedGroup() == 0) rtv.appendColoredText(new StringBuffer("\u8d2d\u4e70\u4ef7\u683c:").append(item.rowC).toString(), GameConfig.colorPaletteA[3]); else if (GameContext.getInstance().getSelectedGroup() == 1) rtv.appendColoredText(new StringBuffer("\u519b\u56e2\u8d21\u732e\u503c:").append(item.rowC).toString(), GameConfig.colorPaletteA[3]); }
        }
        if (item.extraC > 0) { rtv.appendColoredText(new StringBuffer("\u8363\u8a89:").append(item.extraC).toString(), GameConfig.colorPaletteA[3]); }
        if (item.rank > 0) { rtv.appendColoredText(new StringBuffer("\u519b\u8854:").append(GameConfig.rankNames[item.rank]).toString(), GameConfig.colorPaletteA[3]); }
        if (item.needText != null && item.needText.length() > 0) { rtv.appendColoredText(new StringBuffer("\u9700\u8981:<color=").append(GameConfig.colorPaletteA[item.needColor]).append("|").append(item.needText).append(">").toString(), GameConfig.colorPaletteA[3]); }
        return rtv;
    }
    /** Converts a type ID to its Chinese weapon/armor class name. */
    public static String getWeaponTypeName(byte type) {
        // Types 1 to 9 have names; any other type gives an empty string.
        String s = "";
        switch (type) {
        case 1: s = "\u62f3\u5957"; break;
        case 2: s = "\u65a7"; break;
        case 3: s = "\u5251"; break;
        case 4: s = "\u6756"; break;
        case 5: s = "\u5e03\u7532"; break;
        case 6: s = "\u8f7b\u7532"; break;
        case 7: s = "\u9501\u7532"; break;
        case 8: s = "\u91cd\u7532"; break;
        case 9: s = "\u9b42\u5668"; break;
        default: break;
        }
        return s;
    }
    /** Converts a part ID to its Chinese equipment part name. */
    private static String getEquipPartName(byte part) {
        // Parts 1 to 11 have names, part 11 being the one buildEquipTooltip shows with energy and
        // experience values; any other part gives an empty string.
        String s = "";
        switch (part) {
        case 1: s = "\u6b66\u5668"; break;
        case 2: s = "\u5934\u90e8"; break;
        case 3: s = "\u80f8\u90e8"; break;
        case 4: s = "\u817f\u90e8"; break;
        case 5: s = "\u624b\u90e8"; break;
        case 6: s = "\u811a\u90e8"; break;
        case 7: s = "\u9879\u94fe"; break;
        case 8: s = "\u8033\u73af"; break;
        case 9: s = "\u6212\u6307"; break;
        case 10: s = "\u52cb\u7ae0"; break;
        case 11: s = "\u526f\u624b"; break;
        default: break;
        }
        return s;
    }
    /** Saves the WAP flag and connection type to RMS; the arguments are not used. */
    public static void saveWapSetting(boolean toShop, boolean isWap) {
        // The first value written is platformType >= 3 and the second is platformType itself, both
        // under the isWap record.
        toShop = (GameConfig.platformType >= 3);
        byte t = GameConfig.platformType;
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bout);
            dos.writeBoolean(toShop); dos.writeByte(t);
            TextUtil.saveRecord("isWap", bout.toByteArray());
            dos.close(); bout.close();
        } catch (Exception e) { return; }
    }
    /** Saves the DisplayFlags and StateFlags settings to RMS. */
    public static void saveSettings() {
        // Nineteen bytes in a fixed order: four DisplayFlags fields, StateFlags.level, then
        // fourteen StateFlags getters. loadSettings reads back in the same order, so the two
        // methods must change together.
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bout);
            dos.writeByte(DisplayFlags.pageMode); dos.writeByte(DisplayFlags.sortMode);
            dos.writeByte(DisplayFlags.filterMode); dos.writeByte(DisplayFlags.viewMode);
            dos.writeByte(StateFlags.level); dos.writeByte(StateFlags.getKindD());
            dos.writeByte(StateFlags.getTypeE()); dos.writeByte(StateFlags.getModeF());
            dos.writeByte(StateFlags.getLevelI()); dos.writeByte(StateFlags.getGradeG());
            dos.writeByte(StateFlags.getRankH()); dos.writeByte(StateFlags.getClassJ());
            dos.writeByte(StateFlags.getStateK()); dos.writeByte(StateFlags.getRoleL());
            dos.writeByte(StateFlags.getTierM()); dos.writeByte(StateFlags.getSideN());
            dos.writeByte(StateFlags.getSlotO()); dos.writeByte(StateFlags.getPhaseP());
            dos.writeByte(StateFlags.getTempQ());
            TextUtil.saveRecord("kt2Setting", bout.toByteArray());
            dos.close(); bout.close();
        } catch (Exception e) { return; }
    }
    /** Loads the DisplayFlags and StateFlags settings from RMS. */
    public static boolean loadSettings() {
        // Fields are assigned as they are read, so a short record leaves the earlier ones changed
        // before false is returned; a missing record also returns false.
        byte[] data = TextUtil.LoadBytes("kt2Setting");
        try {
            ByteArrayInputStream bin = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bin);
            DisplayFlags.pageMode = dis.readByte(); DisplayFlags.sortMode = dis.readByte();
            DisplayFlags.filterMode = dis.readByte(); DisplayFlags.viewMode = dis.readByte();
            StateFlags.level = dis.readByte(); StateFlags.setKindD(dis.readByte());
            StateFlags.setTypeE(dis.readByte()); StateFlags.setModeF(dis.readByte());
            StateFlags.setLevelI(dis.readByte()); StateFlags.setGradeG(dis.readByte());
            StateFlags.setRankH(dis.readByte()); StateFlags.setClassJ(dis.readByte());
            StateFlags.setStateK(dis.readByte()); StateFlags.setRoleL(dis.readByte());
            StateFlags.setTierM(dis.readByte()); StateFlags.setSideN(dis.readByte());
            StateFlags.setSlotO(dis.readByte()); StateFlags.setPhaseP(dis.readByte());
            StateFlags.setTempQ(dis.readByte());
            dis.close(); bin.close();
        } catch (Exception e) { return false; }
        return true;
    }
    /** Saves function settings (tier, camp, rank, gold, vip, mode, zone, style, step, stage). */
    public static void saveFunctionSettings() {
        // Ten bytes under functionSetting, in the order loadFunctionSettings reads them.
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bout);
            dos.writeByte(SettingFlags.getTier()); dos.writeByte(SettingFlags.getCamp());
            dos.writeByte(SettingFlags.getRank()); dos.writeByte(SettingFlags.getGold());
            dos.writeByte(SettingFlags.getVip()); dos.writeByte(SettingFlags.getMode());
            dos.writeByte(SettingFlags.getZone()); dos.writeByte(SettingFlags.getStyle());
            dos.writeByte(SettingFlags.getStep()); dos.writeByte(SettingFlags.getStage());
            TextUtil.saveRecord("functionSetting", bout.toByteArray());
            dos.close(); bout.close();
        } catch (Exception e) { return; }
    }
    /** Loads function settings (tier, camp, rank, gold, vip, mode, zone, style, step, stage). */
    public static boolean loadFunctionSettings() {
        // Like loadSettings, a short record leaves the fields read so far assigned before false is
        // returned.
        byte[] data = TextUtil.LoadBytes("functionSetting");
        try {
            ByteArrayInputStream bin = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bin);
            SettingFlags.setTier(dis.readByte()); SettingFlags.setCamp(dis.readByte());
            SettingFlags.setRank(dis.readByte()); SettingFlags.setGold(dis.readByte());
            SettingFlags.setVip(dis.readByte()); SettingFlags.setMode(dis.readByte());
            SettingFlags.setZone(dis.readByte()); SettingFlags.setStyle(dis.readByte());
            SettingFlags.setStep(dis.readByte()); SettingFlags.setStage(dis.readByte());
            dis.close(); bin.close();
        } catch (Exception e) { return false; }
        return true;
    }
    /** Loads an image from packed resources, falling back to the jar. */
    public static Image loadImage(String path) {
        // Pending or released paths return null at once. A trailing 'x' is dropped and then added
        // back, so "a.png" and "a.pngx" both read the packed resource a.pngx. If that gives no
        // data, the jar resource "/" plus the path without the 'x' is tried. Any failure yields
        // null.
        Image img = null;
        try {
            if (DataCache.isPending(path)) return null;
            if (DataCache.isReleased(path)) return null;
            if (path.charAt(path.length() - 1) == 'x') path = path.substring(0, path.length() - 1);
            byte[] data = TextLoader.getInstance().readResource(new StringBuffer(String.valueOf(path)).append("x").toString(), true);
            if (data != null) img = TextUtil.createImage(data);
            else {
                try { img = Image.createImage(new StringBuffer("/").append(path).toString()); }
                catch (Exception e) { }
            }
        } catch (Exception e) { }
        return img;
    }
    /** Loads a sprite image from the sprite/img directory. */
    public static Image loadSpriteImage(String name) {
        // sprite/img/name.png goes through loadImage, so the packed variant with the trailing 'x'
        // is tried first.
        String path = new StringBuffer("sprite/img/").append(name).append(".png").toString();
        return loadImage(path);
    }
    /** Loads a UI image from the image/ directory. */
    public static Image loadUiImage(String name) {
        // image/name.png goes through loadImage, with the same packed-then-jar order.
        String path = new StringBuffer("image/").append(name).append(".png").toString();
        return loadImage(path);
    }
    /** Loads an image by relative path. */
    public static Image loadImageByPath(String path) { return loadImage(path); }
    /** Compares two byte arrays element-by-element. */
    public static boolean arraysEqual(byte[] a, byte[] b) {
        // Compares only over a's length: b must be at least that long, and any extra bytes in b
        // are ignored.
        for (int i = 0; i < a.length; ++i)
            if (a[i] != b[i]) return false;
        return true;
    }
    /** Returns whether the action is allowed (checks all blocked flags). Shows warning dialog if blocked. */
    public static boolean checkActionAllowed() {
        // Restrictions 8, 3 and 0 are checked in that order; the first one set shows its status
        // name as a top message and blocks the action.
        boolean[] blocked = GameContext.getInstance().getRestrictions();
        if (blocked[8] == true) { PanelRegistry.getCanvas().showTopMessage(GameConfig.statusEffectNames[8]); return false; }
        if (blocked[3] == true) { PanelRegistry.getCanvas().showTopMessage(GameConfig.statusEffectNames[3]); return false; }
        if (blocked[0] == true) { PanelRegistry.getCanvas().showTopMessage(GameConfig.statusEffectNames[0]); return false; }
        return true;
    }
    /** Returns whether the action is allowed (silent, no dialog). */
    public static boolean isActionAllowed() {
        // Checks only restrictions 8 and 3 and shows nothing; restriction 0 does not block here.
        boolean[] blocked = GameContext.getInstance().getRestrictions();
        if (blocked[8] == true) return false;
        if (blocked[3] == true) return false;
        return true;
    }
    /** Creates a horizontal alpha fade image in a fixed colour; color and alpha are not used. */
    public static Image createAlphaGradient(int color, int width, int height, int alpha) {
        // Alpha falls from 221 at column 0 by 221 / width per column, never below 20, over the
        // fixed RGB value 27090. Width 100 gives 221 at column 0, 111 at column 50, and 20 from
        // column 91 on. Every row repeats the same column values.
        int[] rgb = new int[width * height];
        for (int i = 0; i < width; ++i) {
            int col = 221 - i * 221 / width;
            if (col < 20) col = 20;
            col = 27090 + (col << 24);
            for (int j = 0; j < height; ++j) rgb[i + j * width] = col;
        }
        return Image.createRGBImage(rgb, width, height, true);
    }
    /** Builds an item link text string with color tag. */
    public static String buildLinkText(int typeIndex, String name, ObjectId mBos) {
        // Builds <color=c|id=255|id1gid2|name> with palette A colour typeIndex, the name placed
        // between two fixed bracket characters. An exception, such as an index out of range,
        // prints its stack trace and leaves an empty string.
        String result = "";
        try {
            String idStr = formatIdPair(mBos);
            result = new StringBuffer("<color=").append(GameConfig.colorPaletteA[typeIndex]).append("|id=255|").append(idStr).append("|\u3010").append(name).append("\u3011>").toString();
        } catch (Exception e) { e.printStackTrace(); }
        return result;
    }
    /** Encodes an "id1gid2" string as a byte array. */
    public static byte[] encodeIdPair(String str) {
        // Splits at the first 'g' and converts both sides with ByteCodec.intToBytes: "12g34" gives
        // the bytes of 12 followed by those of 34. A string without a 'g', or with a part that is
        // not a number, throws.
        int gIdx = str.indexOf("g");
        String sub1 = str.substring(0, gIdx);
        String sub2 = str.substring(gIdx + 1, str.length());
        int id1 = Integer.parseInt(sub1);
        int id2 = Integer.parseInt(sub2);
        byte[] b1 = ByteCodec.intToBytes(id1);
        byte[] b2 = ByteCodec.intToBytes(id2);
        byte[] all = new byte[b1.length + b2.length];
        System.arraycopy(b1, 0, all, 0, b1.length);
        System.arraycopy(b2, 0, all, b1.length, b2.length);
        return all;
    }
    /** Formats the first eight bytes of a ByteStream as an "id1gid2" string. */
    private static String formatIdPair(ObjectId mBos) {
        // Reads two little-endian ints from bytes 0-3 and 4-7 and joins them with 'g': bytes 1, 0,
        // 0, 0, 2, 0, 0, 0 give "1g2". Fewer than eight bytes, or any other exception, gives null.
        try {
            byte[] bits = mBos.toByteArray();
            int id1 = (bits[0] & 0xFF) | ((bits[1] & 0xFF) << 8) | ((bits[2] & 0xFF) << 16) | ((bits[3] & 0xFF) << 24);
            int id2 = (bits[4] & 0xFF) | ((bits[5] & 0xFF) << 8) | ((bits[6] & 0xFF) << 16) | ((bits[7] & 0xFF) << 24);
            String s1 = Integer.toString(id1), s2 = Integer.toString(id2);
            return new StringBuffer(String.valueOf(s1)).append("g").append(s2).toString();
        } catch (Exception e) { return null; }
    }
    /** Maps a key constant to a direction index, or -1. */
    public static byte mapDirection(byte keyCode) {
        // Only key values 4, 6 and 3 map, to 0, 1 and 2; all others give -1.
        switch (keyCode) {
        case 4: return (byte)0;
        case 6: return (byte)1;
        case 3: return (byte)2;
        }
        return (byte)-1;
    }
    /** Checks if all bytes in the ByteStream are zero. */
    public static boolean isAllZero(ObjectId mBos) {
        // An empty byte array counts as all zero; toByteArray is called again on each pass.
        for (int i = 0; i < mBos.toByteArray().length; ++i)
            if (mBos.toByteArray()[i] != 0) return false;
        return true;
    }
    /** Marks all items in every bag slot as already read. */
    public static void markAllItemsRead() {
        // Sets enabled on every item in each ready bag, so drawItemIconWithInfo and
        // drawSmallItemIcon stop covering them with the tiled overlay. Bags that are not ready,
        // and empty slots, are left as they are.
        for (byte b = 0; b < GameContext.getInstance().getBagCount(); ++b) {
            if (GameContext.getInstance().getBag(b).isReady())
                for (byte s = 0; s < GameContext.getInstance().getBag(b).getCapacity(); ++s) {
                    if (GameContext.getInstance().getBag(b).getSlot(s) != null)
                        GameContext.getInstance().getBag(b).getSlot(s).enabled = true;
                }
        }
    }
    /** Finds the index of a free (empty) bag slot, or 0 if full. */
    public static int findFreeSlot() {
        // Scans the shortcut list for the first null entry. 0 is returned both when entry 0 is
        // free and when no entry is.
        for (int i = 0; i < GameContext.getInstance().getShortcuts().length; ++i)
            if (GameContext.getInstance().getShortcut(i) == null) return i;
        return 0;
    }
    /** Draws the animated button frame. */
    public static void drawCooldownIcon(Graphics g, int x, int y) {
        // A 22x22 clip shows one frame of the sandglass strip, chosen by TextUtil.scale(6); the
        // full-screen clip is restored afterwards.
        g.setClip(x, y, 22, 22);
        g.drawImage(ImageBank.getSandglassImage(), x - TextUtil.scale(6) * 22, y, 20);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }
    /** Starts automatic travel to a target location. */
    public static void startNavigation(short mapId, short x, short y, String name1, String name2) {
        // Clears seekingNpc first. name1 sets a path text with the first fixed prefix; only when
        // name1 is null does name2 set one with the second prefix and set seekingNpc. With both
        // null, the previous path text stays.
        GameContext.getInstance().seekingNpc = false;
        if (name1 != null) {
            GameContext.getInstance().pathName = new StringBuffer("\u6b63\u5728\u524d\u5f80\u3010").append(name1).append("\u3011").toString();
        } else if (name2 != null) {
            GameContext.getInstance().pathName = new StringBuffer("\u6b63\u5728\u5bfb\u627e\u3010").append(name2).append("\u3011").toString();
            GameContext.getInstance().seekingNpc = true;
        }
        // The destination is stored and navigation switched on before the target, auto-routing and
        // chasing are cleared and pathReady is reset. The jump request then reads pendingMapId (as
        // an absolute value), pendingX and pendingY from the context, and mapX is set to 501 last.
        GameContext.getInstance().setDestination(mapId, x, y);
        GameContext.getInstance().setNavigating(true);
        GameContext.getInstance().clearTarget();
        GameContext.getInstance().setAutoRouting(false);
        GameContext.getInstance().setChasing(false);
        GameContext.getInstance().pathReady = false;
        Requests.requestMapJump((short)Math.abs(GameContext.getInstance().pendingMapId), GameContext.getInstance().pendingX, GameContext.getInstance().pendingY);
        SessionState.getInstance().mapX = 501;
    }
    /** If auto-battle is on, shows warning; otherwise initiates navigation. */
    public static void navigateOrBlock(short mapId, short x, short y, String name1, String name2) {
        // While auto-fighting, the warning is shown only if the map scene has an autoFight object,
        // and navigation does not start in either case.
        if (GameContext.getInstance().isAutoFighting()) {
            if (GameControl.getMapScene().autoFight != null) {
                GameControl.getMapScene();
                AutoBattle.showAutoBattleWarning();
            }
            return;
        }
        startNavigation(mapId, x, y, name1, name2);
    }
    /** Opens a URL via the platform request. */
    public static void openUrl(String url) {
        // The MIDlet from PanelRegistry makes the platform request; exceptions are printed and
        // otherwise ignored.
        try { GMIDlet midlet = PanelRegistry.getMidlet(); ((MIDlet) midlet).platformRequest(url); }
        catch (Exception e) { e.printStackTrace(); }
    }
    /** Draws a number with thousands separators. */
    public static int drawNumberWithSeparators(Graphics g, int value, int x, int y) {
        int v = value;
        // The value is split into groups of three digits from the right: 1234567 becomes {1, 234,
        // 567}. Each group after the first is preceded by the glyph at cell 126, drawn one pixel
        // left and two pixels down, and is zero-padded to three digits, so 1005 draws 1, the
        // separator, then 005.
        int groups = (Integer.toString(v).length() + 2) / 3;
        short[] tmp = new short[groups];
        for (int i = groups - 1; i >= 0; --i) { tmp[i] = (short)(v % 1000); v /= 1000; }
        for (int i = 0; i < tmp.length; ++i) {
            if (i > 0) {
                TextUtil.drawRegion(g, ImageBank.getNumImage(), 126, 0, 7, 8, 0, x - 1, y + 2, 20);
                x += 5;
                if (tmp[i] < 100) x = drawSign(g, 0, x, y, (byte)0);
                if (tmp[i] < 10) x = drawSign(g, 0, x, y, (byte)0);
            }
            x = drawSign(g, tmp[i], x, y, (byte)0);
        }
        return x;
    }

    public static void drawBlinkingCursor(Graphics g, int x, int y) {
        // Visible for three ticks out of every six, as a minus glyph four pixels below y.
        if (TextUtil.ticks % 6 < 3) {
            drawMinusSign(g, x, y + 4, (byte)0);
        }
    }
    /** Draws two strings in two colours, scrolling them when too wide; returns the new offset. */
    public static int drawWrappedNumbers(Graphics g, String s1, String s2, int clipX, int clipY, int clipW, int firstColor, int secondColor, int offset, boolean wrap) {
        // The clip is one font line high. When s1 + s2 is wider than clipW, the pair is drawn
        // offset pixels to the left and the returned offset grows by 2. Once all the text has
        // moved past the left edge, offset becomes -clipW, so the text comes back in from the
        // right. Callers pass the returned offset into the next call; narrower text is drawn at
        // clipX and the offset comes back unchanged.
        g.setClip(clipX, clipY, clipW, g.getFont().getHeight());
        int drawX = clipX, drawY = clipY;
        if (g.getFont().stringWidth(new StringBuffer(String.valueOf(s1)).append(s2).toString()) > clipW) {
            drawX = clipX - offset;
            if (drawX + g.getFont().stringWidth(new StringBuffer(String.valueOf(s1)).append(s2).toString()) < clipX) {
                offset = -clipW;
            } else {
                offset += 2;
            }
            g.setColor(firstColor);
            g.drawString(s1, drawX, drawY, 20);
            g.setColor(secondColor);
            g.drawString(s2, drawX + g.getFont().stringWidth(s1), drawY, 20);
        } else {
            g.setColor(firstColor);
            g.drawString(s1, drawX, drawY, 20);
            g.setColor(secondColor);
            g.drawString(s2, drawX + g.getFont().stringWidth(s1), drawY, 20);
        }
        return offset;
    }

    /**
     * Scrolls the same way as drawWrappedNumbers, but only when wrap is set. Otherwise the label
     * is centred with anchor 17 when center is set, or drawn at clipX. The clip is left as one
     * line of the area.
     */
    public static int drawScrollingLabel(Graphics g, String s, int clipX, int clipY, int clipW, int color, int offset, boolean wrap, boolean center) {
        g.setClip(clipX, clipY, clipW, g.getFont().getHeight());
        g.setColor(color);
        int drawX = clipX, drawY = clipY;
        if (wrap && g.getFont().stringWidth(s) > clipW) {
            drawX -= offset;
            int dlen = g.getFont().stringWidth(s);
            if (drawX + dlen < clipX) {
                offset = -clipW;
            } else {
                offset += 2;
            }
            g.drawString(s, drawX, drawY, 20);
        } else if (center) {
            g.drawString(s, clipX + (clipW >> 1), drawY, 17);
        } else {
            g.drawString(s, drawX, drawY, 20);
        }
        return offset;
    }

    public static int drawIconAndWidth(Graphics g, byte icon, int x, int y) {
        // Draws the money icon at x with the clip opened to the whole screen, and returns x plus
        // the icon width and a 2-pixel gap.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.drawImage(ImageBank.getMoneyImage(icon), x, y, 20);
        return x + ImageBank.getMoneyImage(icon).getWidth() + 2;
    }

    public static int drawIconWithNumber(Graphics g, byte icon, int x, int y, int value) {
        int ix = drawIconAndWidth(g, icon, x, y);
        // Centres the 8-pixel-tall number on the icon: a 14-pixel icon puts it 3 pixels down.
        int ny = y + (ImageBank.getMoneyImage(icon).getHeight() - 8 >> 1);
        return drawNumberWithSeparators(g, value, ix, ny);
    }

    public static int drawSmallIcon(Graphics g, byte icon, int x, int y) {
        // The clip is set to 20x20 at x, y and left there; the returned x leaves a 2-pixel gap
        // after the honor image.
        g.setClip(x, y, 20, 20);
        g.drawImage(ImageBank.getHonorImage(icon), x, y, 20);
        return x + ImageBank.getHonorImage(icon).getWidth() + 2;
    }

    public static void drawTargetMarker(Graphics g, int x, int y) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // A three-pixel-thick tick in 0xFF0000: three parallel lines go down-right by 5, then
        // three go up-right by 7 across and 10 up.
        g.setColor(0xFF0000);
        g.drawLine(x, y, x + 5, y + 5);
        g.drawLine(x, y + 1, x + 5, y + 6);
        g.drawLine(x, y + 2, x + 5, y + 7);
        g.drawLine(x + 5, y + 5, x + 12, y - 5);
        g.drawLine(x + 5, y + 6, x + 12, y - 4);
        g.drawLine(x + 5, y + 7, x + 12, y - 3);
    }

    public static boolean[] loadNavigateIndex() {
        // Reads exactly ten booleans; a missing record, or one with fewer than ten, gives null.
        byte[] data = TextUtil.LoadBytes("navigateIndex");
        boolean[] result = new boolean[10];
        try {
            ByteArrayInputStream bin = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bin);
            for (int i = 0; i < result.length; ++i)
                result[i] = dis.readBoolean();
            dis.close(); bin.close();
        } catch (Exception e) { return null; }
        return result;
    }

    public static void saveNavigateIndex(boolean[] bData) {
        // Writes one boolean per entry, so the array needs at least ten entries for
        // loadNavigateIndex to read it back; entries past ten are stored but not read.
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bout);
            for (int i = 0; i < bData.length; ++i)
                dos.writeBoolean(bData[i]);
            TextUtil.saveRecord("navigateIndex", bout.toByteArray());
            dos.close(); bout.close();
        } catch (Exception e) { return; }
    }

    public static void clipAndDrawTiles(Graphics g, int x, int y, int w, int h) {
        // clipRect narrows the existing clip rather than replacing it, and leaves it narrowed.
        // Widths of 300 or more use background 0, 150 to 299 use 1, and under 150 use 2. The image
        // is stacked down from y with the row count rounded up, so h = 100 over a 40-pixel image
        // draws 3 rows.
        g.clipRect(x, y, w, h);
        int bg = 0;
        if (w < 300) bg = 1;
        if (w < 150) bg = 2;
        int tileH = ImageBank.getScaledBackgroundImage(bg).getHeight();
        int rows = (h + tileH - 1) / tileH;
        for (int i = 0; i < rows; ++i)
            g.drawImage(ImageBank.getScaledBackgroundImage(bg), x, y + i * tileH, 20);
        lastX = x; lastY = y;
    }

    public static void drawMapTile(Graphics g, int x, int y) {
        // Draws NPC icon sprite 0 through sprite pool 0 at x, y.
        SpriteManager.pools[0].drawSprite(g, ImageBank.getNpcIconImage(0), AnimCache.getNpcIconSprite(0), x, y);
    }

    public static int drawStarIcon(Graphics g, int x, int y, int type) {
        // type picks a 7x7 cell at type * 7 in the monster image; returns x + 7.
        TextUtil.drawRegion(g, ImageBank.getAllMonsterImage(), type * 7, 0, 7, 7, 0, x, y, 20);
        return x + 7;
    }

    public static int drawBanner(Graphics g, int x, int y) {
        // Draws the 27x3 underline image and returns x + 27.
        TextUtil.drawRegion(g, ImageBank.getUnderLineImage(), 0, 0, 27, 3, 0, x, y, 20);
        return x + 27;
    }

    public static String truncateText(String s, int maxWidth) {
        // Drops one character at a time until the text fits maxWidth. If anything was dropped, it
        // drops more until the text plus "..." fits and then appends "...", so a string that
        // already fits is returned unchanged.
        boolean ellipsis = false;
        String result = s;
        while (TextUtil.font.stringWidth(result) > maxWidth) {
            result = result.substring(0, result.length() - 1);
            ellipsis = true;
        }
        if (ellipsis) {
            int trunc = maxWidth - TextUtil.font.stringWidth("...");
            while (TextUtil.font.stringWidth(result) > trunc) {
                result = result.substring(0, result.length() - 1);
            }
            result = new StringBuffer(String.valueOf(result)).append("...").toString();
        }
        return result;
    }

    public static boolean isPointInRect(int px, int py, int rx, int ry, int rw, int rh) {
        // All four edges are inclusive: a 10 by 10 rect at 0, 0 contains the point 10, 10, which
        // makes it 11 pixels across.
        if (px >= rx && py >= ry && px <= rx + rw && py <= ry + rh) {
            return true;
        }
        return false;
    }

    public static void drawFramedRect(Graphics g, int x, int y, int w, int h, int style, int border, int fill, boolean isDark) {
        // Fills the area, draws two border rectangles one inside the other, then a colour-0 ring
        // one pixel outside. drawRect covers w + 1 by h + 1 pixels, so the outer border ends on x
        // + w. The clip is opened to the whole screen first.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(fill);
        g.fillRect(x, y, w, h);
        g.setColor(border);
        g.drawRect(x, y, w, h);
        g.drawRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(0);
        g.drawRect(x - 1, y - 1, w + 2, h + 2);
    }

    public static byte[] readAllBytes(DataInputStream dis) throws IOException {
        // Copies the stream in reads of up to 1024 bytes until read returns -1, then closes it, so
        // the caller's stream cannot be used afterwards.
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        while (true) {
            byte[] data = new byte[1024];
            int len = dis.read(data);
            if (len == -1) break;
            bout.write(data, 0, len);
        }
        dis.close();
        return bout.toByteArray();
    }

    public static int getRarityColor(int rarity) {
        // A rarity below 2, from 2 to 5, or 6 and above maps to one of three colours.
        if (rarity < 2) return 122369;
        if (rarity < 6) return 14595841;
        return 0xFF0000;
    }

    public static void saveFormation(byte formationId, int[] buffArr, int[] debuffArr, byte energyA, byte energyB, byte energyC) {
        // Record offH plus the player's id holds the formation id byte, a byte count and that many
        // ints for each of the two arrays, then the three energy bytes. Counts are written as
        // single bytes, and loadFormation reads them back as signed bytes.
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bout);
            dos.writeByte(formationId);
            dos.writeByte(buffArr.length);
            for (int i = 0; i < buffArr.length; ++i) dos.writeInt(buffArr[i]);
            dos.writeByte(debuffArr.length);
            for (int i = 0; i < debuffArr.length; ++i) dos.writeInt(debuffArr[i]);
            dos.writeByte(energyA); dos.writeByte(energyB); dos.writeByte(energyC);
            byte[] bytes = bout.toByteArray();
            int playerId = GameContext.getInstance().getId();
            TextUtil.saveRecord(new StringBuffer("offH").append(playerId).toString(), bytes);
            dos.close(); bout.close();
        } catch (Exception e) { return; }
    }

    public static int[][] loadFormation() {
        // Returns six rows: the formation id, the first int list, the second int list, and the
        // three energy values, each single value in a one-element row. A missing or short record
        // gives null.
        int[][] result = new int[6][];
        String key = new StringBuffer("offH").append(GameContext.getInstance().getId()).toString();
        byte[] bytes = TextUtil.LoadBytes(key);
        try {
            ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
            DataInputStream dis = new DataInputStream(bin);
            result[0] = new int[1];
            result[0][0] = dis.readByte();
            byte buffLen = dis.readByte();
            result[1] = new int[buffLen];
            for (byte i = 0; i < buffLen; ++i) result[1][i] = dis.readInt();
            byte debuffLen = dis.readByte();
            result[2] = new int[debuffLen];
            for (byte i = 0; i < debuffLen; ++i) result[2][i] = dis.readInt();
            result[3] = new int[1]; result[3][0] = dis.readByte();
            result[4] = new int[1]; result[4][0] = dis.readByte();
            result[5] = new int[1]; result[5][0] = dis.readByte();
            dis.close(); bin.close();
            return result;
        } catch (Exception e) { return null; }
    }

    /**
     * Record oH plus the player's id holds length-prefixed slotsA and slotsB, then the first two
     * bytes of extraA and of extraB, so each of those needs at least two entries.
     */
    public static void saveLayout(byte[] slotsA, byte[] slotsB, byte[] extraA, byte[] extraB) {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bout);
            dos.writeByte(slotsA.length);
            for (int i = 0; i < slotsA.length; ++i) dos.writeByte(slotsA[i]);
            dos.writeByte(slotsB.length);
            for (int i = 0; i < slotsB.length; ++i) dos.writeByte(slotsB[i]);
            dos.writeByte(extraA[0]); dos.writeByte(extraA[1]);
            dos.writeByte(extraB[0]); dos.writeByte(extraB[1]);
            byte[] bytes = bout.toByteArray();
            int playerId = GameContext.getInstance().getId();
            TextUtil.saveRecord(new StringBuffer("oH").append(playerId).toString(), bytes);
            dos.close(); bout.close();
        } catch (Exception e) { return; }
    }

    public static byte[][] loadLayout() {
        // Fills the first four of five rows in saveLayout's order, and row 4 stays null. Any read
        // failure gives null.
        byte[][] result = new byte[5][];
        String key = new StringBuffer("oH").append(GameContext.getInstance().getId()).toString();
        byte[] bytes = TextUtil.LoadBytes(key);
        try {
            ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
            DataInputStream dis = new DataInputStream(bin);
            byte aLen = dis.readByte();
            result[0] = new byte[aLen];
            for (byte i = 0; i < aLen; ++i) result[0][i] = dis.readByte();
            byte bLen = dis.readByte();
            result[1] = new byte[bLen];
            for (byte i = 0; i < bLen; ++i) result[1][i] = dis.readByte();
            result[2] = new byte[2];
            result[2][0] = dis.readByte(); result[2][1] = dis.readByte();
            result[3] = new byte[2];
            result[3][0] = dis.readByte(); result[3][1] = dis.readByte();
            dis.close(); bin.close();
            return result;
        } catch (Exception e) { return null; }
    }
    /** Counts level changes and timing drift, and reports them every 600 ticks. */
    public static void tickStatistics() {
        // Each call counts as one tick: a speed different from lastLevel adds to changeCount, and
        // a frame delta more than 10 away from lastTime adds to lagCount.
        if (lastLevel != GameContext.getInstance().speed)
            ++UiHelper.changeCount;
        if (Math.abs(UiHelper.lastTime - TextUtil.frameDelta) > 10L)
            ++UiHelper.lagCount;
        // Every 600 calls, a quality code is sent with the current speed and frame delta, and then
        // the window restarts. The code is 0 when the two counts total 100 or less; otherwise it
        // is 1 if lagCount is over 40 and 2 if not. 80 changes and 30 lags total 110, giving
        // quality 2.
        --reportCountdown;
        if (reportCountdown <= 0) {
            byte quality = 0;
            if (UiHelper.changeCount + UiHelper.lagCount > 100) {
                if (UiHelper.lagCount > 40) quality = 1;
                else quality = 2;
            }
            NetSender.reportQuality(quality, GameContext.getInstance().speed, TextUtil.frameDelta);
            UiHelper.changeCount = 0; UiHelper.lagCount = 0; reportCountdown = 600;
        }
    }

}
