/*
 * Wraps a LoginCallback and passes failures through unchanged. A successful event's PayWayDetail
 * gets its token from the ServerInfo's detail, is saved through PayWayDetailDao.updateBean, and is
 * passed on in a new success event.
 */
package unnamed;

public final class ResultCallbackWrapper implements LoginCallback {
    private final LoginCallback inner;
    private final ServerInfo config;

    public ResultCallbackWrapper(final LoginCallback inner, final ServerInfo config) {
        this.inner = inner;
        this.config = config;
    }

    public final void onResult(final SdkEvent event) {
        if (!event.success) {
            this.inner.onResult(event);
            return;
        }
        PayWayDetail detail;
        (detail = (PayWayDetail) event.data).token = this.config.detail;
        PayWayDetailDao.updateBean(detail);
        this.inner.onResult(SdkEvent.successOf(detail));
    }
}
