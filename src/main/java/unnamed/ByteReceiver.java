/*
 * Callback that receives a byte array together with an int size.
 */
package unnamed;

public interface ByteReceiver {
   void onBytesReceived(byte[] data, int size);
}
