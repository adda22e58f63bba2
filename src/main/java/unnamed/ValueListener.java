/*
 * Callback that receives a single byte value from its source component.
 */
package unnamed;

public interface ValueListener
{
    void onValue(byte value);
}
