/*
 * Callback interface that receives the byte id of a triggered action.
 */
package unnamed;

public interface ActionListener {
    public void onAction(byte id);
}
