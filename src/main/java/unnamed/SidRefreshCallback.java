package unnamed;

// ucid.user.refreshLogin 的应答：记下新的 sid，并排好下一次刷新
final class SidRefreshCallback implements LoginCallback {
    public final void onResult(SdkEvent event) {
        if (!event.success) {
            LoginHistory.historyStore.lastLogin = "";
            return;
        }
        try {
            JsonObject data = (JsonObject) event.data;
            SdkManager.getInstance().scheduleRefresh(data.getString("sid"), data.getLong("timeout"));
        } catch (GameException e) {
            SdkManager.getLog().log(0, "method=refreshLogin`msg=json_decode_failed`err=" + e.toString());
        }
    }
}
