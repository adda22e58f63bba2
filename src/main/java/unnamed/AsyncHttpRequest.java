/*
 * Runs one HTTP POST off the caller's thread and passes the JSON reply, tagged with requestId, to
 * the callback.
 */
package unnamed;

final class AsyncHttpRequest implements Runnable {
    private final String url;
    private final String params;
    private final LoginCallback callback;
    private final long requestId;

    AsyncHttpRequest(final String url, final String params, final LoginCallback callback, final long requestId) {
        this.url = url;
        this.params = params;
        this.callback = callback;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        try {
            final JsonObject jobj = HttpUtil.post(this.url, this.params);
            this.callback.onResult(new SdkEvent(jobj, this.requestId));
        }
        catch (Exception e) {
            HttpUtil.getLogger().log(2, "msg=err in asyncSdkHttpPos thread run()!`url=" + this.url + "`err=" + e.toString());
            this.callback.onResult(new SdkEvent(null, this.requestId));
        }
    }
}
