/*
 * Singleton registry of RequestTask objects by key, with a byte budget and twelve per-type
 * disabled flags. getOrCreate returns an existing task with its waiting flag cleared, or builds a
 * new one. setValue and setData forward arriving data to the task with that key. sweep checks
 * timeouts, queues newly waiting tasks on released, removes tasks of disabled types, and evicts
 * queued tasks from the head while usedBytes exceeds maxBytes.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ObjectCache {
    private static ObjectCache instance = new ObjectCache();

    /**
     * Eviction queue: tasks join at the tail and are evicted from index 0, so the oldest queued go
     * first.
     */
    private Vector released;
    private Hashtable objects;
    /**
     * Compared with maxBytes (4194304 = 4 MiB); it changes only through addUsed and subUsed.
     */
    private int usedBytes;
    /**
     * Indexed by task type 0–11; sweep times out and removes tasks of a disabled type, and
     * setValue ignores them.
     */
    private boolean[] disabled;
    public int maxBytes = 4194304;

    private int sequence = 0;

    public static ObjectCache getInstance() {
        return instance;
    }

    public ObjectCache() {
        objects = new Hashtable();
        disabled = new boolean[12];
        released = new Vector();
    }

    public final void addUsed(int bytes) {
        usedBytes += bytes;
    }

    public final void subUsed(int bytes) {
        usedBytes -= bytes;
    }

    public final void sweep() {
        Enumeration all = objects.elements();
        while (all.hasMoreElements()) {
            Object entry;
            if ((entry = all.nextElement()) != null) {
                RequestTask task;
                if (!(task = (RequestTask) entry).getWaiting()) {
                    task.checkTimeout();

                    // A disabled type forces the task into waiting and not detached, so the check
                    // below queues it for release.
                    if (disabled[task.getType()]) {
                        task.onTimeout();
                        task.setWaiting(true);
                        task.setDetached(false);
                    }

                    if (task.getWaiting() && !task.getDetached()) {
                        if (task.getType() == 5) {
                            System.out.println();
                        }

                        addToReleased(task);
                    }
                }

                // Detached is cleared for every task on each pass, so it only protects a task
                // until the next sweep.
                task.setDetached(false);
            }
        }

        // Runs backwards so that removals don't skip entries. Revived tasks leave the queue but
        // stay registered, while waiting tasks of a disabled type are timed out and unregistered.
        for (int i = released.size() - 1; i >= 0; i--) {
            RequestTask task;
            if (!(task = (RequestTask) released.elementAt(i)).getWaiting()) {
                released.removeElementAt(i);
            } else if (disabled[task.getType()]) {
                task.setSending(false);
                task.onTimeout();
                objects.remove(task.getKey());
                released.removeElementAt(i);
            }
        }

        // Over budget: evict up to 100 released entries, oldest first
        if (usedBytes > maxBytes) {
            for (int i = 0; i < (100 > released.size() ? released.size() : 100); i++) {
                if (released.size() > 0) {
                    RequestTask task;
                    // The head always leaves the queue. It is timed out and unregistered only if
                    // it is still waiting, not sending and not detached, and the loop stops once
                    // usedBytes is back within maxBytes.
                    if ((task = (RequestTask) released.elementAt(0)).getWaiting() && !task.getSending()
                            && !task.getDetached()) {
                        task.onTimeout();
                        objects.remove(task.getKey());
                    }

                    released.removeElementAt(0);
                }

                if (usedBytes <= maxBytes) {
                    return;
                }
            }
        }
    }

    private void addToReleased(RequestTask task) {
        released.addElement(task);
    }

    public final boolean isDisabled(byte type) {
        return disabled[type];
    }

    /**
     * Typed wrappers: each passes its type code (0 image, 1 save slot, 2 raw data, 4 string list)
     * to getOrCreate and casts the result.
     */
    final SaveSlot getSaveSlot(String key, boolean someBool, byte value) {
        RequestTask task;
        return (task = getOrCreate(key, (byte) 1, someBool, value)) != null ? (SaveSlot) task : null;
    }

    final RawDataLoader getRawDataLoader(String key, boolean someBool, byte value) {
        RequestTask task;
        return (task = getOrCreate(key, (byte) 2, someBool, value)) != null ? (RawDataLoader) task : null;
    }

    final StringListLoader getStringListLoader(String key, boolean someBool, byte value) {
        RequestTask task;
        return (task = getOrCreate(key, (byte) 4, someBool, value)) != null ? (StringListLoader) task : null;
    }

    public final ImageResource getImageResource(String key, boolean someBool, byte value) {
        RequestTask task;
        return (task = getOrCreate(key, (byte) 0, someBool, value)) != null ? (ImageResource) task : null;
    }

    /**
     * On a miss it builds a task for type 0, 1, 2 or 4 and registers it; any other type returns
     * null and stores nothing. On a hit it clears waiting, so sweep drops the task from released.
     */
    public final RequestTask getOrCreate(String key, byte type, boolean someBool, byte value) {
        Object existing;
        if ((existing = objects.get(key)) == null) {
            Object cache;
            final byte priorityCopy = value;
            final boolean disableConvertCopy = someBool;
            final byte typeCopy = type;
            final String keyCopy = key;
            switch (typeCopy) {
                case 0: cache = new ImageResource(keyCopy, disableConvertCopy, priorityCopy); break;
                case 1: cache = new SaveSlot(keyCopy, disableConvertCopy, priorityCopy); break;
                case 2: cache = new RawDataLoader(keyCopy, disableConvertCopy, priorityCopy); break;
                case 4: cache = new StringListLoader(keyCopy, disableConvertCopy, priorityCopy); break;
                default: cache = null;
            }
            if (cache != null) {
                objects.put(key, cache);
            }

            return (RequestTask) cache;
        } else {
            RequestTask task;
            (task = (RequestTask) existing).setWaiting(false);
            return task;
        }
    }

    public final RequestTask find(String key) {
        Object entry;
        return (entry = objects.get(key)) == null ? null : (RequestTask) entry;
    }

    public final void setValue(String key, byte type, Object data) {
        RequestTask task;
        // Data for unknown keys or for disabled types is dropped.
        if ((task = find(key)) != null && !disabled[task.getType()]) {
            task.submit(type, data);
        }
    }

    public final void setData(String key, byte[] data) {
        RequestTask task;
        if ((task = find(key)) != null) {
            task.submitBytes(data);
        }
    }

    // Disables every type except 9 and drops their entries
    public final void unloadAll() {
        for (int i = 0; i < disabled.length; i++) {
            if (i != 9) {
                disabled[i] = true;
            }
        }

        Enumeration all = objects.elements();

        while (all.hasMoreElements()) {
            Object entry;
            RequestTask task;
            // Each task gets onTimeout and then onStart before it is unregistered; these tasks are
            // not added to released.
            if ((entry = all.nextElement()) != null && (task = (RequestTask) entry).getType() != 9) {
                task.onTimeout();
                task.onStart();
                objects.remove(task.getKey());
            }
        }
    }

    public final void resetDisabled() {
        disabled = new boolean[disabled.length];
    }

    public final void reloadAll() {
        Enumeration all = objects.elements();
        while (all.hasMoreElements()) {
            Object entry;
            RequestTask task;
            // Only tasks with hasPayload set and pending data get onCancel; nothing is removed.
            if ((entry = all.nextElement()) != null && (task = (RequestTask) entry).hasPayload && task.pendingData != null) {
                task.onCancel();
            }
        }
    }

    /**
     * Every task of this type gets onStart and joins released whether or not it is waiting;
     * sweep's second loop takes out the ones that are not waiting.
     */
    public final void releaseType(byte type) {
        Enumeration all = objects.elements();
        while (all.hasMoreElements()) {
            Object entry;
            RequestTask task;
            if ((entry = all.nextElement()) != null && (task = (RequestTask) entry).getType() == type) {
                task.onStart();
                addToReleased(task);
            }
        }
    }

    /**
     * Sends a notice to the map scene, or to LoginScreen2 while DisplayConfig.paused is set.
     */
    public static void showMessage(String message) {
        if (!DisplayConfig.paused) {
            com.evrabex.king.Control.MapScene.showNotice(message);
        } else {
            LoginScreen2.showMessage(message);
        }
    }
}
