/*
 * Stand-in for JSR-75 PIM (javax.microedition.pim.PIMException), which microemu-jsr-75 does not serve; see PIM.
 */
package javax.microedition.pim;

public class PIMException extends Exception {
    public PIMException(String message) {
        super(message);
    }
}
