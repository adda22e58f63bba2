/*
 * Every field is static, so all callers read and write one shared copy of the selected member.
 */
package unnamed;

/**
 * 师徒面板中选中的成员
 */
public final class MentorSelection {
    public static int level;
    public static String name;
    public static int count;
    public static boolean enabled;
    public static int score;
    public static int rank;
    public static final String[] labels = {"", "", "", "", ""};
    public static final String[] groupLabels = {"师父", "徒弟"};
}
