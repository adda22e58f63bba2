package unnamed;

final class RelayCallback implements LoginCallback {
    private final Callback2 next;
    private SdkCore owner;

    RelayCallback(SdkCore owner, Callback2 next) {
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
