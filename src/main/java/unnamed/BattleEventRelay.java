/*
 * Singleton relay that, once created, registers itself as the sprite listener of the game loop's
 * context and passes actor add and remove notifications to one downstream SlotListener, only for
 * actors whose map kind is 3.
 */
package unnamed;

import com.evrabex.king.Control.GameLoop;

public final class BattleEventRelay implements SlotListener {

    private static BattleEventRelay instance;
    private boolean ready;
    private SlotListener listener;

    private BattleEventRelay() {
        GameLoop.getContext().setSpriteListener(this);
    }

    /**
     * Lazily creates the single instance, so the first call also performs the constructor's
     * listener registration.
     */
    public static BattleEventRelay getInstance() {
        if (instance == null) {
            instance = new BattleEventRelay();
        }

        return instance;
    }

    public final void setListener(SlotListener listener) {
        this.listener = listener;
    }

    public final boolean isReady() {
        return this.ready;
    }

    public final void setChecked(boolean checked) {
        this.ready = false;
    }

    public final boolean onPointerEvent(PointerState pointerEvent) {
        return false;
    }

    public final void onAdd(int i, Actor actor) {
        // Nothing is forwarded until setListener supplies a listener, and a null listener stops
        // forwarding.
        if (actor.map.getKind() == 3 && this.listener != null) {
            this.listener.onAdd(i, actor);
        }

    }

    public final void onRemove(int i, Actor actor) {
        if (actor.map.getKind() == 3 && this.listener != null) {
            this.listener.onRemove(i, actor);
        }

    }
}
