/*
 * Declares a callback that receives one byte code.
 */
package unnamed;

public interface WaitTimeoutListener {

    void execute(byte code);
}
