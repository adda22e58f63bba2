/*
 * Keeps the pay-way list once it has been fetched, answers later calls at once from memory, and
 * otherwise queries PayController through CachedListCallback.
 */
package unnamed;

import java.util.Vector;

public final class ListCache {
    private static Vector cached = null;

    public static void loadCached(LoginCallback callback) {
        if (cached != null) {
            callback.onResult(new SdkEvent(true, "", 0, cached));
        } else {
            // Fetch and remember the list on success
            PayController.queryPayWay("", new CachedListCallback(callback));
        }
    }

    static void setCached(Vector list) {
        cached = list;
    }
}
