/*
 * Resolves a keyed resource for a request task through a cached entry, returning the loaded object
 * or null while the object is not yet available. fetch tries loadPrimary first; if that misses, it
 * either tries loadFallback at once or queues the loader on the network thread, where retry runs
 * loadFallback and passes the result to save. Subclasses supply the three load and save
 * operations.
 */
package unnamed;

public abstract class ResourceLoader {
    /**
     * The key that retry will load; fetch sets it just before queueing, so each loader instance
     * tracks one queued key at a time.
     */
    private String pendingKey;

    public final Object fetch(RequestTask task, Callback callback) {
        if (task.sendPending()) {
            return null;
        }
        // The cache returns the shared entry for this key, created from the task's settings if
        // none exists, so repeated fetches for one key see the same sending state.
        RequestTask entry = ObjectCache.getInstance().getOrCreate(task.getKey(), task.getResult(), task.getCloseable(),
                task.getType());
        if (callback != null) {
            callback.accept(entry);
        }
        if (entry.canSend()) {
            return null;
        }
        String key = entry.getKey();
        Object result;
        if ((result = loadPrimary(key)) == null) {
            // Closeable entries try the fallback on the calling thread and register the key name
            // with the stage if it also misses; other entries defer the fallback to the network
            // thread.
            if (entry.getCloseable()) {
                Object fallback;
                if ((fallback = loadFallback(key)) != null) {
                    return fallback;
                }
                SceneController.getInstance().stage.addName(key);
            } else {
                pendingKey = key;
                NetworkThread.addTask(this);
            }
            // After a miss the entry is marked as sending and the caller gets null; the resource
            // is delivered later through save or the stage.
            entry.setSending(true);
            return null;
        }
        return result;
    }

    public abstract Object loadPrimary(String key);

    public abstract Object loadFallback(String key);

    public abstract void save(Object result, String key);

    public final void retry() {
        Object result;
        if ((result = loadFallback(pendingKey)) != null) {
            save(result, pendingKey);
            return;
        }
        // When the fallback also misses, the key is handed to the stage, the same path that fetch
        // uses for closeable entries.
        SceneController.getInstance().stage.addName(pendingKey);
    }
}
