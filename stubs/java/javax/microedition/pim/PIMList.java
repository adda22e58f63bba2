/*
 * Stand-in for JSR-75 PIM (javax.microedition.pim.PIMList), which microemu-jsr-75 does not serve.
 * Only the members the game's ContactScanner calls; see PIM.
 */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {
    Enumeration items() throws PIMException;

    void close() throws PIMException;
}
