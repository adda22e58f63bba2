package unnamed;

public final class PlayerData {
    public short selectedIndex = -1;
    public int score;
    public String name;
    public byte level;
    public byte job;
    public byte gender;
    public String guildName;
    public byte[] slotIds = new byte[5];
    public byte[] attrIds = new byte[]{(byte) 1, (byte) 4, (byte) 6, (byte) 3, (byte) 14};
    public short[][] skillTable = new short[5][2];
    public short[] coords = new short[2];
    public String title;
    public String note;

    public PlayerData() {
    }
}
