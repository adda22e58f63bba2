/*
 * Callback contract receiving a pair of integer results through one method.
 */
package unnamed;

public interface ResultListener {
    void onResult(int first, int second);
}
