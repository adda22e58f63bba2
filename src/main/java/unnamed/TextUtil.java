package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * 公共工具：游戏字体、帧时钟、随机数、图片区域绘制、文字换行、资源与 RMS 缓存读写
 */
public final class TextUtil {
    public static final Font font = DisplayConfig.defaultFont;

    /** frames since start, +1 per frame */
    public static int ticks;
    /** milliseconds the last frame took */
    public static int frameDelta;

    private static final Random random = new Random();
    private static RecordStore store;
    private static Hashtable recordIds;

    public static void setFrameDelta(long delta) {
        frameDelta = (int) delta;
    }

    public static void tick() {
        ++ticks;
    }

    public static boolean roll(int n) {
        return n <= 1 || ticks % n == 0;
    }

    public static int scale(int n) {
        return n <= 0 ? 0 : ticks % n;
    }

    public static int randomInt(int n) {
        return n <= 0 ? 0 : (random.nextInt() >>> 1) % n;
    }

    /** Graphics.drawRegion with the source rect kept inside the image */
    public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        if (img == null) {
            return;
        }
        if (sx < 0) {
            w += sx;
            sx = 0;
        }
        if (sy < 0) {
            h += sy;
            sy = 0;
        }
        if (sx + w > img.getWidth()) {
            w = img.getWidth() - sx;
        }
        if (sy + h > img.getHeight()) {
            h = img.getHeight() - sy;
        }
        if (w <= 0 || h <= 0) {
            return;
        }
        g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    public static void drawRegion(Graphics g, Image img, int sx, int sy, int x, int y, int w, int h, int transform) {
        drawRegion(g, img, sx, sy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** region drawn with its top left at (x + dx, y + dy) */
    public static void drawRegion(Graphics g, Image img, int sx, int sy, int x, int y, int w, int h, int dx, int dy, int transform) {
        drawRegion(g, img, sx, sy, w, h, transform, x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawRegion(Graphics g, Image img, int sx, int sy, int x, int y, int w, int h, int dx, int dy, int transform, int anchor) {
        drawRegion(g, img, sx, sy, w, h, transform, x + dx, y + dy, anchor);
    }

    /** as drawRegion, inside the clip rect only; the old clip is put back */
    public static void drawRegionClipped(Graphics g, Image img, int sx, int sy, int x, int y, int w, int h, int dx, int dy, int transform,
            int clipX, int clipY, int clipW, int clipH) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.setClip(clipX, clipY, clipW, clipH);
        drawRegion(g, img, sx, sy, w, h, transform, x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
    }

    public static void drawImage(Graphics g, Image img, int x, int y) {
        if (img != null) {
            g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static void drawBackground(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    public static boolean inView(int x, int y, int w, int h, int rx, int ry, int rw, int rh) {
        return x < rx + rw && x + w > rx && y < ry + rh && y + h > ry;
    }

    public static int[] createArgbBuffer(int w, int h, int rgb, int alpha) {
        int[] pixels = new int[w * h];
        int argb = (alpha & 255) << 24 | rgb & 0xffffff;
        for (int i = 0; i < pixels.length; ++i) {
            pixels[i] = argb;
        }
        return pixels;
    }

    public static int[] setPixel(int index, int[] pixels, int argb) {
        if (pixels != null && index >= 0 && index < pixels.length) {
            pixels[index] = argb;
        }
        return pixels;
    }

    /** a map tile whose high bit is set cannot be walked on */
    public static boolean isBlocked(int tile) {
        return (tile & 0x8000) != 0;
    }

    public static boolean containsSpace(String s) {
        return s != null && s.indexOf(' ') >= 0;
    }

    /**
     * Edits a number typed with the keypad (MainCanvas codes: 6..14 = '1'..'9', 15 = '0', 23 = clear):
     * a digit is appended while shorter than maxLen, clear drops the last one. Returns "0" when empty.
     */
    public static String editDigits(String digits, byte maxLen, int key) {
        StringBuffer sb = new StringBuffer(digits == null || digits.equals("0") ? "" : digits);
        if (key >= 6 && key <= 15) {
            if (sb.length() < maxLen) {
                sb.append(key == 15 ? '0' : (char) ('1' + key - 6));
            }
        } else if (key == 23 && sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        if (sb.length() == 0) {
            return "0";
        }
        return sb.toString();
    }

    /** transform code of a sprite .bin (bit 0 mirror, bit 1 flip, bit 2 rotate 90) as a Sprite transform */
    public static int toTransform(int code) {
        switch (code) {
            case 1:
                return Sprite.TRANS_MIRROR;
            case 2:
                return Sprite.TRANS_MIRROR_ROT180;
            case 3:
                return Sprite.TRANS_ROT180;
            case 4:
                return Sprite.TRANS_ROT90;
            case 5:
                return Sprite.TRANS_MIRROR_ROT90;
            case 6:
                return Sprite.TRANS_MIRROR_ROT270;
            case 7:
                return Sprite.TRANS_ROT270;
            default:
                return Sprite.TRANS_NONE;
        }
    }

    public static String[] splitLines(String text) {
        if (text == null) {
            return null;
        }
        Vector lines = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf('\n', start)) >= 0) {
            lines.addElement(stripCr(text.substring(start, end)));
            start = end + 1;
        }
        if (start < text.length()) {
            lines.addElement(stripCr(text.substring(start)));
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    private static String stripCr(String s) {
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    public static String[] wrapText(String text, Font f, int width) {
        return wrapText(text, f, width, false);
    }

    /**
     * Breaks text into lines no wider than width, at '\n' and where the next character would overflow.
     * With keepWords a latin word is not cut: the line breaks at the space before it.
     */
    public static String[] wrapText(String text, Font f, int width, boolean keepWords) {
        if (text == null) {
            return null;
        }
        if (f == null) {
            f = font;
        }
        Vector lines = new Vector();
        String[] paragraphs = splitLines(text);
        for (int p = 0; p < paragraphs.length; ++p) {
            String s = paragraphs[p];
            int start = 0;
            int w = 0;
            int i = 0;
            while (i < s.length()) {
                int cw = f.charWidth(s.charAt(i));
                if (w + cw > width && i > start) {
                    int cut = i;
                    if (keepWords && isWordChar(s.charAt(i))) {
                        int space = s.lastIndexOf(' ', i - 1);
                        if (space >= start) {
                            cut = space + 1;
                        }
                    }
                    lines.addElement(s.substring(start, cut));
                    start = cut;
                    i = cut;
                    w = 0;
                    continue;
                }
                w += cw;
                ++i;
            }
            lines.addElement(s.substring(start));
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    private static boolean isWordChar(char c) {
        return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9';
    }

    /** an image from a jar "<path>x" or RMS entry */
    public static Image createImage(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            return Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            return null;
        }
    }

    /** sprite frames (.bin) from the jar, else from the RMS cache */
    public static FrameData loadAnimation(String path) {
        byte[] data = JarResourceReader.getInstance().load(path);
        if (data == null) {
            data = LoadBytes(path);
        }
        if (data == null) {
            return null;
        }
        try {
            FrameData frames = new FrameData();
            frames.load(data);
            return frames;
        } catch (Exception e) {
            return null;
        }
    }

    private static void openStore() throws Exception {
        if (store != null) {
            return;
        }
        store = RecordStore.openRecordStore("kingcache", true);
        recordIds = new Hashtable();
        RecordEnumeration records = store.enumerateRecords(null, null, false);
        while (records.hasNextElement()) {
            int id = records.nextRecordId();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
            recordIds.put(in.readUTF(), new Integer(id));
            in.close();
        }
        records.destroy();
    }

    /** the bytes kept in RMS under key, or null */
    public static synchronized byte[] LoadBytes(String key) {
        if (key == null) {
            return null;
        }
        try {
            openStore();
            Integer id = (Integer) recordIds.get(key);
            if (id == null) {
                return null;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id.intValue())));
            in.readUTF();
            byte[] data = new byte[in.available()];
            in.readFully(data);
            in.close();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /** keeps data in RMS under key (replacing what was there) */
    public static synchronized void saveRecord(String key, byte[] data) {
        if (key == null || data == null) {
            return;
        }
        try {
            openStore();
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bout);
            out.writeUTF(key);
            out.write(data);
            out.close();
            byte[] record = bout.toByteArray();
            Integer id = (Integer) recordIds.get(key);
            if (id != null) {
                store.setRecord(id.intValue(), record, 0, record.length);
            } else {
                recordIds.put(key, new Integer(store.addRecord(record, 0, record.length)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
