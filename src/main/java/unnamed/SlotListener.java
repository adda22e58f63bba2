/*
 * Callback for actors added to or removed from an indexed position, plus a readiness check.
 */
package unnamed;

public interface SlotListener {
    void onAdd(int index, Actor actor);

    void onRemove(int index, Actor actor);

    boolean isReady();
}
