/*
 * Declares a single callback that receives a finished RequestTask.
 */
package unnamed;

public interface Callback {
    void accept(RequestTask task);
}
