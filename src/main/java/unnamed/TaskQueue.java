package unnamed;

import java.util.Vector;

/**
 * 游戏线程任务队列：其他线程放入的任务在每帧末尾由游戏线程依次执行
 */
public final class TaskQueue {
    private final Vector tasks = new Vector();

    public final void add(Runnable task) {
        synchronized (tasks) {
            tasks.addElement(task);
        }
    }

    public final void flush() {
        Runnable[] pending;
        synchronized (tasks) {
            pending = new Runnable[tasks.size()];
            tasks.copyInto(pending);
            tasks.removeAllElements();
        }
        for (int i = 0; i < pending.length; ++i) {
            pending[i].run();
        }
    }
}
