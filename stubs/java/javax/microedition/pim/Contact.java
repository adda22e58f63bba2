/*
 * Stand-in for JSR-75 PIM (javax.microedition.pim.Contact), which microemu-jsr-75 does not serve.
 * Only the members the game's ContactScanner calls; see PIM.
 */
package javax.microedition.pim;

public interface Contact {
    int FORMATTED_NAME = 105;
    int TEL = 115;

    String getString(int field, int index);
}
