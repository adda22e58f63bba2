/*
 * Turns a successful balance query's JSON into an Integer balance after scheduling a session
 * refresh from sid and timeout. Failures pass through untouched, and after a JSON error, which is
 * logged, the event is forwarded with data left as the JSON.
 */
package unnamed;

final class UPointQueryCallback implements LoginCallback {
    private final LoginCallback next;

    UPointQueryCallback(LoginCallback delegate) {
        next = delegate;
    }

    public void onResult(SdkEvent event) {
        if (!event.success) {
            next.onResult(event);
        } else {
            JsonObject json = (JsonObject) event.data;

            try {
                SdkManager.getInstance().scheduleRefresh(json.getString("sid"), json.getLong("timeout"));
                event.data = new Integer(json.getInt("balance"));
            } catch (GameException ex) {
                PayController.getLogger().log(0, "method=queryUPoint`err=" + ex.toString());
            }

            next.onResult(event);
        }
    }
}
