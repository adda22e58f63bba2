/*
 * Parses one death record from a packet into fields, then turns it into colored lines of a titled
 * text panel that it paints and lets handle touches. The static create is the way to build one,
 * since the implicit constructor leaves panel null. Reads follow a fixed field order, including
 * values that are read and dropped.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DeathRecord {
    private String killer;
    private short level;
    private byte country;
    private String location;
    private byte month;
    private byte day;
    private short killCount;
    private int timeSeconds;
    private byte itemCount;
    private String[] itemNames;
    private byte[] itemAmounts;
    private int hours;
    private TitledTextPanel panel;

    public static DeathRecord create(PacketReader in, MapRenderer map, StatValues stats, boolean mode, ChangeListener listener) {
        DeathRecord record = new DeathRecord();
        record.panel = new TitledTextPanel("\u6b7b\u4ea1\u8bb0\u5f55", map, stats, mode);
        record.panel.setListener(listener);
        // Values that are read but not kept still have to be consumed, so the following fields
        // line up.
        in.readInt();
        record.killer = in.readString();
        record.level = in.readShort();
        in.readByte();
        record.country = in.readByte();
        record.location = in.readString();
        in.readShort();
        record.month = in.readByte();
        record.day = in.readByte();
        record.killCount = in.readShort();
        record.timeSeconds = in.readInt();
        record.itemCount = in.readByte();
        // itemCount is a byte, so a negative count makes the array creation throw
        // NegativeArraySizeException.
        record.itemNames = new String[record.itemCount];
        record.itemAmounts = new byte[record.itemCount];
        for (int i = 0; i < record.itemCount; ++i) {
            record.itemNames[i] = in.readString();
            record.itemAmounts[i] = in.readByte();
        }
        // remaining time rounded to the nearest hour
        record.hours = record.timeSeconds / 3600;
        // Rounds to the nearest hour: 5399 s gives 1 h (remainder 1799), while 5400 s gives 2 h
        // (remainder 1800).
        if (record.timeSeconds % 3600 >= 1800) {
            ++record.hours;
        }
        TitledTextPanel panel = record.panel;
        int labelColor = 15190924;
        // 15198183 is 0xE7E7E7, the same color the value markup uses inside each label line.
        int itemColor = 15198183;
        panel.addLine(new StringBuffer("\u51f6\u624b\uff1a<color=0xE7E7E7|").append(record.killer).append(">").toString(), labelColor);
        panel.addLine(new StringBuffer("\u56fd\u5bb6\uff1a<color=0xE7E7E7|").append(TextLoader.describeMask(record.country)).append(">").toString(), labelColor);
        panel.addLine(new StringBuffer("\u65f6\u95f4\uff1a<color=0xE7E7E7|").append(record.month).append("\u6708").append(record.day).append("\u65e5>").toString(), labelColor);
        panel.addLine(new StringBuffer("\u603b\u8ba1\u6740\u6b7b\u4f60\uff1a<color=0xE7E7E7|").append(record.killCount).append("\u6b21>").toString(), labelColor);
        panel.addLine(new StringBuffer("\u5f53\u524d\u7b49\u7ea7\uff1a<color=0xE7E7E7|").append(record.level).append(">").toString(), labelColor);
        panel.addLine(new StringBuffer("\u5f53\u524d\u6240\u5728\uff1a<color=0xE7E7E7|").append(record.location).append(">").toString(), labelColor);
        // Anything under 1800 s rounds to 0 hours and gets a fixed under-one-hour line instead of
        // showing 0.
        if (record.hours == 0) {
            panel.addLine("\u8bb0\u5f55\u5269\u4f59\u65f6\u95f4\uff1a<color=0xE7E7E7|1\u5c0f\u65f6\u5185>", labelColor);
        } else {
            panel.addLine(new StringBuffer("\u8bb0\u5f55\u5269\u4f59\u65f6\u95f4\uff1a<color=0xE7E7E7|").append(record.hours).append("\u5c0f\u65f6>").toString(), labelColor);
        }
        panel.addLine("\u6b7b\u4ea1\u7206\u51fa\u88c5\u5907\uff1a", labelColor);
        for (int i = 0; i < record.itemCount; ++i) {
            panel.addLine(record.itemNames[i], itemColor);
        }
        return record;
    }

    public final void paint(Graphics g) {
        g.setColor(15198183);
        this.panel.paint(g);
    }

    /**
     * Returns true only when the panel consumed the touch.
     */
    public final boolean handlePointer(PointerState event) {
        if (this.panel != null && this.panel.onTouch(event)) {
            return true;
        }
        return false;
    }
}
