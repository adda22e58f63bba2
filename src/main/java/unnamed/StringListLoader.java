/*
 * A request task that produces a list of text lines. Status 4 supplies the lines directly. Status
 * 3 decodes raw bytes with ResourceStore, starts a timer sized by the byte count, and splits the
 * text into lines. parseResponse passes bytes in as status 3 until the task finishes and keeps
 * them as pending data, which onCancel saves under the task's key. canSend reports whether lines
 * exist.
 */
package unnamed;

public final class StringListLoader extends RequestTask {
    String[] lines;

    StringListLoader(String key, boolean sending, byte loadType) {
        super(key, sending, loadType);
        result = 4;
    }

    public final void onStart() {
        setWaiting(true);
    }

    public final void onTimeout() {
        lines = null;
        setSending(false);
        stopTimer();
    }

    public final void handleResult(byte status, Object data) {
        try {
            if (status == 4) {
                lines = (String[]) data;
            } else if (status == 3) {
                new ResourceStore();
                String decoded = ResourceStore.decodeBody((byte[]) data);
                startTimer(((byte[]) data).length);
                if (decoded == null) {
                    return;
                }
                lines = TextUtil.splitLines(decoded);
            }
        } catch (Exception e) {
            // Any failure leaves no lines and cancels the request.
            lines = null;
            cancelRequest();
        }
    }

    public final void parseResponse(byte[] bytes) {
        if (!getFinished()) {
            submit((byte) 3, bytes);
        }
        setPendingData(bytes);
    }

    public final void onCancel() {
        TextUtil.saveRecord(getKey(), pendingData);
        pendingData = null;
        hasPayload = false;
    }

    public final boolean canSend() {
        return lines != null;
    }
}
