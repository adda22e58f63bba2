/*
 * Callback that receives a changed byte value tagged with a byte type.
 */
package unnamed;

public interface ByteActionListener {

	void onValueChanged(byte type, byte value);
}
