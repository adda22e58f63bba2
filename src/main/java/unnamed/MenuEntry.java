/*
 * Plain record of a menu entry's start point, label, tooltip, enabled flag and type.
 */
package unnamed;

public final class MenuEntry {
	public int startX;
	public int startY;
	public String label;
	public String tooltip;
	public boolean enabled;
	public byte entryType;
}
