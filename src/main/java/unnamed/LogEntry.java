/*
 * Holds one log record of message, method and error and formats it as method`message`error, with a
 * null error shown as NULL.
 */
package unnamed;

public final class LogEntry {
    private String message;
    private String method;
    private Object error;

    public LogEntry(final String s, final String s2, final Object o) {
        this.message = null;
        this.method = null;
        this.error = null;
        this.message = s;
        this.method = s2;
        this.error = ((o == null) ? "NULL" : o);
    }

    public final String toString() {
        // Each toString call on a Throwable error also prints its stack trace.
        if (this.error instanceof Throwable) {
            ((Throwable)this.error).printStackTrace();
        }
        return StringUtil.concat(this.method, "`", this.message, "`", this.error.toString());
    }
}
