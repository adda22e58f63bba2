/*
 * Same handling as CardPayCallback for u-point payments. On success it schedules a session refresh
 * from the reply's sid and timeout and replaces data with a Stub. A JSON error is logged as
 * uPointPay and the event still goes on.
 */
package unnamed;

final class UPointPayCallback implements LoginCallback {
    private final LoginCallback next;

    UPointPayCallback(LoginCallback callback) {
        next = callback;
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
                PayController.getLogger().log(0, "method=uPointPay`err=" + ex.toString());
            }

            next.onResult(event);
        }
    }
}
