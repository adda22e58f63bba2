package unnamed;

final class ReloginCallback implements Callback2 {
    private final Callback2 next;
    private final OptionData request;
    private ResultCallback2 owner;

    ReloginCallback(ResultCallback2 outerRef, Callback2 next, OptionData request) {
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
