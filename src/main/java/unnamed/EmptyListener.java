package unnamed;

final class EmptyListener implements Callback2 {
    EmptyListener(LoginManager loginManager) {
    }

    public final void onEvent(SdkEvent event) {
    }
}
