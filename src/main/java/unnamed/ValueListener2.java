/*
 * Callback that receives a type code together with an int value.
 */
package unnamed;

public interface ValueListener2 {
    void onValue(byte type, int value);
}
