/*
 * Callback interface that delivers each SdkEvent to one handler method.
 */
package unnamed;

public interface SdkEventListener {
    void onEvent(SdkEvent event);
}
