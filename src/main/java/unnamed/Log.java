/*
 * Keeps a pending vector and an enabled flag, and print discards every message.
 */
package unnamed;

import java.util.Vector;

// 日志工具（当前为空实现）
public final class Log {
    private static Vector pending = new Vector();
    private static boolean enabled = false;

    // 不做任何处理
    public static void print(String msg) {
    }
}
