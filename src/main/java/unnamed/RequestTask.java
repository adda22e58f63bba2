/*
 * Base class for a request that tracks sending and waiting flags, a timeout check and an optional
 * resend payload. The sending and waiting setters clear each other, so both are never true at
 * once. checkTimeout moves an unsent request to waiting after 10 ticks. submit and submitBytes
 * pass replies to the subclass hooks and clear sending.
 */
package unnamed;

public abstract class RequestTask {
    byte result;
    private byte type;
    private int timeout;
    private String key;
    private int startTime;
    private boolean waiting;
    private boolean sending;
    private boolean closeable;
    private boolean finished;
    private int timerId = 0;
    boolean hasPayload;
    private boolean detached;
    byte[] pendingData;
    private static boolean debugMode = false;

    public RequestTask() {
    }

    public RequestTask(String message, boolean closeable, byte showDialog) {
        this.startTime = TextUtil.ticks;
        // The dialog type is used as an index into DisplayConfig.itemWidths to pick the timeout.
        this.timeout = DisplayConfig.itemWidths[showDialog];
        this.key = message;
        this.closeable = closeable;
        this.type = showDialog;
    }

    public final boolean getCloseable() {
        return this.closeable;
    }

    public final byte getResult() {
        return this.result;
    }

    public final boolean getSending() {
        return this.sending;
    }

    /**
     * setSending(true) calls setWaiting(false), which does not call back because its argument is
     * false, so the recursion stops after one step.
     */
    public final void setSending(boolean sending) {
        this.sending = sending;
        if (sending) {
            this.setWaiting(false);
        }

    }

    public final String getKey() {
        return this.key;
    }

    public final byte getType() {
        return this.type;
    }

    public final boolean getWaiting() {
        return this.waiting;
    }

    public final void setWaiting(boolean waiting) {
        this.waiting = waiting;
        if (waiting) {
            this.setSending(false);
        }

    }

    public final void restart() {
        this.startTime = TextUtil.ticks;
        this.waiting = false;
    }

    public final void checkTimeout() {
        // A positive timeout only switches the check on, and the limit is always 10 ticks: a start
        // at 100 turns waiting at tick 110.
        if (this.timeout > 0 && !this.sending && TextUtil.ticks - this.startTime >= 10) {
            setWaiting(true);
        }

    }

    public final void submit(byte err, Object result) {
        this.handleResult(err, result);
        this.setSending(false);
    }

    public final void submitBytes(byte[] result) {
        this.parseResponse(result);
        this.setSending(false);
    }

    public final boolean getFinished() {
        return this.finished;
    }

    public final void markFinished(boolean finished) {
        this.finished = true;
    }

    /**
     * Any previous id is released before the new one is counted, so at most one id per task is
     * registered with ObjectCache.
     */
    public final void startTimer(int msec) {
        this.stopTimer();
        this.timerId = msec;
        ObjectCache.getInstance().addUsed(this.timerId);
    }

    public final void stopTimer() {
        ObjectCache.getInstance().subUsed(this.timerId);
        this.timerId = 0;
    }

    public abstract void handleResult(byte err, Object result);

    public abstract void parseResponse(byte[] result);

    public abstract void onStart();

    public abstract void onTimeout();

    public final void setPendingData(byte[] data) {
        this.pendingData = data;
        this.hasPayload = true;
    }

    /**
     * Resends the stored bytes through submit with error code 3. A null or empty array returns
     * false, and the data is not cleared here.
     */
    public final boolean sendPending() {
        if (this.pendingData != null && this.pendingData.length > 0) {
            submit((byte) 3, pendingData);
            return true;
        }

        return false;
    }

    public abstract boolean canSend();

    public abstract void onCancel();

    /**
     * Drops the pending payload and shows the key as a message.
     */
    public final void cancelRequest() {
        this.pendingData = null;
        ObjectCache.showMessage(this.key);
    }

    public final boolean getDetached() {
        return this.detached;
    }

    public final void setDetached(boolean detached) {
        this.detached = detached;
    }
}
