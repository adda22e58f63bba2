/*
 * Holds one player's identity and look: five equipment parts, each with a level, a fixed type code
 * and two ids, plus two weapon colors; spriteIndex starts at -1.
 */
package unnamed;

public final class PlayerData {
    public short spriteIndex = -1;
    public int playerId;
    public String name;
    public byte campId;
    public byte profession;
    public byte camp;
    public String guildName;
    public byte[] partLevels = new byte[5];
    public byte[] partTypes = new byte[]{(byte) 1, (byte) 4, (byte) 6, (byte) 3, (byte) 14};
    public short[][] partIds = new short[5][2];
    public short[] weaponColors = new short[2];
    public String honorTitle;
    public String guildTitle;

    public PlayerData() {
    }
}
