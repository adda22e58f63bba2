/*
 * After a re-login attempt, success resends the original request through owner.outer.sendRequest
 * with the same listener; failure hands the event straight to that listener.
 */
package unnamed;

final class ReloginCallback implements SdkEventListener {
    private final SdkEventListener next;
    private final OptionData request;
    private ResultCallback2 owner;

    ReloginCallback(ResultCallback2 outerRef, SdkEventListener next, OptionData request) {
        this.owner = outerRef;
        this.next = next;
        this.request = request;
    }

    public void onEvent(SdkEvent event) {
        if (event.success) {
            owner.outer.sendRequest(next, request);
        } else {
            next.onEvent(event);
        }
    }
}
