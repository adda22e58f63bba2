/*
 * Static bar settings; pageIndex is the action bar's visible page.
 */
package unnamed;

public final class BarConfig {
    public static byte mode = 1;
    public static short pageIndex;
    public static boolean enabled = true;
    public static byte state;
}
