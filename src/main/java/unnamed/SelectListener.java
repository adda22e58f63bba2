/*
 * Callback through which a list reports a pointer action, a code and bit flags.
 */
package unnamed;

public interface SelectListener
{
    void onAction(PointerState event, byte code, int value);
}
