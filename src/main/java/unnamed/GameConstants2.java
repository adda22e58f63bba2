package unnamed;

public final class GameConstants2 {
  public static int level;
  public static String name;
  public static int count;
  public static boolean enabled;
  public static int score;
  public static int rank;
  public static final String[] labels = {"", "", "", "", ""};
  public static final int[] emptyIds = {};
  public static final String[] apprenticeStatus = {"", "未出师的徒弟", "已出师的徒弟"};
}
