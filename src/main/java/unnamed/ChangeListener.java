/*
 * Callback with a single method that receives the index after it changes.
 */
package unnamed;

public interface ChangeListener {
   void onIndexChanged(int index);
}
