package unnamed;

// SDK 的日志：按名称取得，log(级别, 内容) 输出到控制台
public final class Logger {
    private final String name;

    private Logger(String name) {
        this.name = name;
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    public final void log(int level, String msg) {
        System.out.println("[" + name + "] " + level + " " + msg);
    }

    public final void write(int level, String msg) {
        log(level, msg);
    }
}
