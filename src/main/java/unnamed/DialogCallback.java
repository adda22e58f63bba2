/*
 * Callback a dialog uses to report its result, a cancel flag and a byte tag.
 */
package unnamed;

public interface DialogCallback {
    void onResult(boolean ok, boolean isCancel, byte tag);
}
