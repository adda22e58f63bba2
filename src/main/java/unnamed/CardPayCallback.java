/*
 * Post-processes a card payment result. On success it schedules a session refresh from the JSON's
 * sid and timeout and replaces data with a Stub; failures pass straight through.
 */
package unnamed;

final class CardPayCallback implements LoginCallback {
    private final LoginCallback next;
    private final int extra;

    CardPayCallback(LoginCallback callback, int extra) {
        next = callback;
        this.extra = extra;
    }

    public void onResult(SdkEvent event) {
        if (!event.success) {
            next.onResult(event);
        } else {
            JsonObject json = (JsonObject) event.data;

            try {
                SdkManager.getInstance().scheduleRefresh(json.getString("sid"), json.getLong("timeout"));
                Stub info = new Stub();
                json.getString("orderId");
                event.data = info;
            } catch (GameException ex) {
                PayController.getLogger().log(0, "method=cardPay`err=" + ex.toString());
            }

            next.onResult(event);
        }
    }
}
