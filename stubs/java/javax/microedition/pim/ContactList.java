/*
 * Stand-in for JSR-75 PIM (javax.microedition.pim.ContactList), which microemu-jsr-75 does not serve; see PIM.
 */
package javax.microedition.pim;

public interface ContactList extends PIMList {
}
