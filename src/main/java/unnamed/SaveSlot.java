/*
 * Request task that builds a FrameData from a server reply. parseResponse hands each reply to the
 * base class as code 3 until the task finishes, and handleResult fills store from it. canSend
 * reports whether store exists. A failure or timeout drops store, and onCancel writes the pending
 * bytes to a record under the task key.
 */
package unnamed;

public final class SaveSlot extends RequestTask {

    SaveSlot(String key, boolean hasPayload, byte code) {
        super(key, hasPayload, code);
        result = 1;
    }

    FrameData store;

    public void onStart() {
        setWaiting(true);
    }

    @Override
	public void handleResult(byte code, Object result) {
        try {
            if (store == null) {
                store = new FrameData();
            }
            // Code 1 replaces store with a ready FrameData; code 3 parses raw bytes into it and
            // starts the timer with their length.
            if (code == 1) {
                store = (FrameData) result;
            } else if (code == 3) {
                store.load((byte[]) result);
                startTimer(((byte[]) result).length);
            }
        } catch (Exception e) {
            // Any parse or cast failure discards the partial store and cancels the request.
            store = null;
            cancelRequest();
        }
    }

    @Override
	public void parseResponse(byte[] data) {
        if (!getFinished()) {
            submit((byte) 3, data);
        }
        // The bytes are kept even after the task finishes, so onCancel can save them.
        setPendingData(data);
    }

    @Override
	public void onTimeout() {
        store = null;
        setSending(false);
        stopTimer();
    }
    public void onCancel() {
        TextUtil.saveRecord(getKey(), pendingData);
        pendingData = null;
        hasPayload = false;
    }

    public boolean canSend() {
        if (store != null) {
            return true;
        }
        return false;
    }
}
