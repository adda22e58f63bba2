/*
 * Wraps a callback so that a successful query's Vector is stored in ListCache before the unchanged
 * event is passed on.
 */
package unnamed;

import java.util.Vector;

final class CachedListCallback implements LoginCallback {
    private final LoginCallback delegate;

    CachedListCallback(LoginCallback callback) {
        delegate = callback;
    }

    public void onResult(SdkEvent event) {
        if (event.success) {
            ListCache.setCached((Vector) event.data);
        }

        delegate.onResult(event);
    }
}
