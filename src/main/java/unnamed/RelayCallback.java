/*
 * Adapts a LoginCallback result for an SdkEventListener. On success it marks owner as logged in,
 * then forwards success, message and code with data dropped.
 */
package unnamed;

final class RelayCallback implements LoginCallback {
    private final SdkEventListener next;
    private SdkCore owner;

    RelayCallback(SdkCore owner, SdkEventListener next) {
        this.owner = owner;
        this.next = next;
    }

    public void onResult(SdkEvent event) {
        if (event.success) {
            SdkCore.markLoggedIn(owner);
        }
        next.onEvent(new SdkEvent(event.success, event.msg, event.errCode, null));
    }
}
