/*
 * Receives SDK events and takes no action on any of them.
 */
package unnamed;

final class EventHandler2 implements SdkEventListener {
    EventHandler2(LoginManager manager) {
    }

    @Override
    public final void onEvent(SdkEvent event) {
        if (event.sdkExited) {
        }
    }
}
