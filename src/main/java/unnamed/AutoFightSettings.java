package unnamed;

/**
 * 自动战斗的设置：技能栏、辅助栏、补血/补蓝物品与阈值，以及挂机的起点
 */
public final class AutoFightSettings {
    private static AutoFightSettings instance;
    private byte[] sessionKey;
    private byte[] sessionIv;
    private byte mode = -1;
    private byte rank;
    private byte level = -1;
    private byte count;
    private short slotsTotal;
    private short slotsUsed;
    /** how far (in tiles) the hero may walk away from the start point while fighting */
    private int capacity = 12;

    public static AutoFightSettings getInstance() {
        if (instance == null) {
            instance = new AutoFightSettings();
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    /** the hero's current position becomes the start point */
    public final void loadSlots() {
        MapCell pos = GameContext.getInstance().getCell();
        if (pos != null) {
            this.slotsTotal = pos.getX();
            this.slotsUsed = pos.getY();
        }
    }

    public final byte[] getSessionKey() {
        return this.sessionKey;
    }

    public final void setSessionKey(byte[] skills) {
        this.sessionKey = skills;
    }

    public final byte[] getSessionIv() {
        return this.sessionIv;
    }

    public final void setSessionIv(byte[] slots) {
        this.sessionIv = slots;
    }

    public final byte getMode() {
        return this.mode;
    }

    public final void setMode(byte hpItem) {
        this.mode = hpItem;
    }

    public final byte getRank() {
        return this.rank;
    }

    public final void setRank(byte hpPercent) {
        this.rank = hpPercent;
    }

    public final byte getLevel() {
        return this.level;
    }

    public final void setLevel(byte mpItem) {
        this.level = mpItem;
    }

    public final byte getCount() {
        return this.count;
    }

    public final void setCount(byte mpPercent) {
        this.count = mpPercent;
    }

    public final short getSlotsTotal() {
        return this.slotsTotal;
    }

    public final short getSlotsUsed() {
        return this.slotsUsed;
    }

    public final int getCapacity() {
        return this.capacity;
    }
}
