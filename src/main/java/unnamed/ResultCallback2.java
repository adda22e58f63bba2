/*
 * Login callback tied to an SdkCore: on a successful event it passes the stored listener and
 * options to onSuccess; otherwise it retries with the core's pending id and key, wrapping itself
 * in a ReloginCallback.
 */
package unnamed;

final class ResultCallback2 implements LoginCallback {
    final SdkCore outer;
    private final SdkEventListener target;
    private final OptionData callback;

    ResultCallback2(SdkCore outer, SdkEventListener target, OptionData callback) {
        this.outer = outer;
        this.target = target;
        this.callback = callback;
    }

    @Override
    public final void onResult(final SdkEvent sdkEvent) {
        if (sdkEvent.success) {
            outer.onSuccess(this.target, this.callback);
            return;
        }
        outer.retry(new ReloginCallback(this, this.target, this.callback), outer.pendingId, outer.pendingKey);
    }
}
