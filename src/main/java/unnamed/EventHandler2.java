package unnamed;

final class EventHandler2 implements Callback2 {
    EventHandler2(LoginManager manager) {
    }

    @Override
    public final void onEvent(SdkEvent event) {
        if (event.sdkExited) {
        }
    }
}
