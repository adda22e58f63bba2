package unnamed;

/**
 * 离线挂机的设置：阵型、增益物品栏、等级上限与模式（存于 RMS "offH"+角色）
 */
public final class GameConstants {
    public static byte protocolVersion;
    public static int[] slotCounts = new int[3];
    public static byte levelCap;
    public static byte modeFlag;
    public static byte stateFlag;
}
