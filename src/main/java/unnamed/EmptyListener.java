/*
 * Takes SDK events and does nothing with them or with the login manager.
 */
package unnamed;

final class EmptyListener implements SdkEventListener {
    EmptyListener(LoginManager loginManager) {
    }

    public final void onEvent(SdkEvent event) {
    }
}
