/*
 * Declares one callback taking an integer code, a name and a value.
 */
package unnamed;

public interface AccountCheckListener {
    void onResult(int code, String name, String value);
}
