/*
 * Declares a single callback that handles a pointer state and reports a boolean result.
 */
package unnamed;

public interface TouchHandler {
    boolean handleTouch(PointerState pointerState);
}
