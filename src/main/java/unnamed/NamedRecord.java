/*
 * ItemInfo subtype adding a second level field and a label.
 */
package unnamed;

public final class NamedRecord extends ItemInfo {
    int level2;
    public String label;
}
