/*
 * Runs the SDK start-up request chain and keeps the login session alive, through a single shared
 * instance. requestHostList stores the listener and posts host.query. HostQueryCallback then calls
 * parseHostUrls and, if needed, requestSiApply, whose SiFetchCallback reports the outcome to the
 * same listener. As a LoginCallback, onResult takes session results at stage 3 and arms a Timer
 * through scheduleRefresh, while refreshLogin posts the stored sid to ucidUrl.
 */
package unnamed;

import java.util.Timer;

public final class SdkManager extends ServiceRequest implements LoginCallback {
    public String payUrl;
    public String ucidUrl;
    private static SdkManager instance;
    private static Logger log;
    private Timer refreshTimer;
    /**
     * onResult acts only at stage 3; requestHostList resets the stage to 1.
     */
    private byte stage;
    /**
     * Set by requestHostList and read by the callbacks through getListener, so requestHostList
     * must run before any reply arrives.
     */
    private LoginCallback listener;

    static {
        SdkManager.instance = new SdkManager();
        SdkManager.log = Logger.getLogger("BaseCtrl");
    }

    public SdkManager() {
        this.payUrl = "";
        this.ucidUrl = "";
        this.refreshTimer = null;
        this.stage = 1;
        this.listener = null;
    }

    public static SdkManager getInstance() {
        return SdkManager.instance;
    }

    public final void requestHostList(final LoginCallback callback) {
        this.listener = callback;
        this.stage = 1;
        final JsonObject req = new JsonObject();
        try {
            SdkConfig.getInstance();
            req.put("debug", 0);
        }
        catch (GameException e) {
            SdkManager.log.log(0, "method=populateUrls`msg=json_decode_failed`err=" + e.toString());
            // Failure codes mark the step that failed: 1 here, 2 in parseHostUrls, 3 in
            // SiFetchCallback.
            this.listener.onResult(new SdkEvent(false, "\u521d\u59cb\u5316\u53c2\u6570\u89e3\u91ca\u5931\u8d25", 1, null));
            return;
        }
        SdkConfig.getInstance();
        sendRequest("http://sdk.g.uc.cn/cs/data/host", req, "host.query", new HostQueryCallback(this));
    }

    public final boolean parseHostUrls(final SdkEvent event) {
        if (event == null || event.data == null) {
            return false;
        }
        JsonObject jsonObject2 = null;
        try {
            final JsonArray ja = (JsonArray)event.data;
            // Each entry whose scope is pay or ucid overwrites that URL, so the last match wins
            // and a URL stays empty if none matches.
            for (int size = ja.items.size(), i = 0; i < size; ++i) {
                jsonObject2 = ja.getJsonObject(i);
                if ("pay".equals(jsonObject2.get("scope"))) {
                    this.payUrl = jsonObject2.getString("url");
                }
                if ("ucid".equals(jsonObject2.get("scope"))) {
                    this.ucidUrl = jsonObject2.getString("url");
                }
            }
            return true;
        }
        catch (Exception e) {
            SdkManager.log.log(0, "method=populateUrls`msg=json_decode_failed`err=" + e.toString());
            this.listener.onResult(new SdkEvent(false, "\u521d\u59cb\u5316SDK\u5931\u8d25", 2, null));
            return false;
        }
    }

    public final void requestSiApply() {
        SdkConfig.getInstance();
        sendRequest("http://sdk.g.uc.cn/cs/data/si/", new JsonObject(), "si.apply", new SiFetchCallback(this));
    }

    @Override
    public final void onResult(final SdkEvent event) {
        // At stage 3 a failed result clears the stored sid; at other stages it is ignored.
        if (!event.success) {
            if (this.stage == 3) {
                LoginHistory.historyStore.lastLogin = "";
            }
            return;
        }
        if (this.stage == 3) {
            final JsonObject jsonObject = (JsonObject)event.data;
            try {
                this.scheduleRefresh(jsonObject.getString("sid"), jsonObject.getLong("timeout"));
            }
            catch (GameException ex) {
                ex.printStackTrace();
            }
        }
    }

    public final void scheduleRefresh(final String lastSID, long timeoutSeconds) {
        // refresh five minutes before the session expires, or after two minutes if that is too soon
        timeoutSeconds -= 300L;
        // A timeout of 3600 gives 3300 s (3,300,000 ms); a timeout of 200 gives -100, which is
        // replaced by 120.
        if (timeoutSeconds <= 0L) {
            timeoutSeconds = 120L;
        }
        LoginHistory.historyStore.lastLogin = lastSID;
        // Cancelling the old timer keeps at most one refresh pending.
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
            this.refreshTimer = null;
        }
        this.refreshTimer = new Timer();
        this.refreshTimer.schedule(new RefreshTask(this), timeoutSeconds * 1000L);
    }

    public final void refreshLogin() {
        final JsonObject req = new JsonObject();
        try {
            req.put("sid", LoginHistory.historyStore.lastLogin);
        }
        catch (GameException ex) {
            ex.printStackTrace();
        }
        // ucidUrl is empty until parseHostUrls has seen a ucid entry.
        final String refreshLoginUrl = this.ucidUrl;
        sendRequest(refreshLoginUrl, req, "ucid.user.refreshLogin", new SidRefreshCallback());
    }

    /**
     * These package accessors let the callback classes read the private listener and logger.
     */
    static LoginCallback getListener(final SdkManager sdkManager) {
        return sdkManager.listener;
    }

    static Logger getLog() {
        return SdkManager.log;
    }
}
