/*
 * Plain holder for a named, typed action's string arguments, integer values and table.
 */
package unnamed;

public final class ActionData {
	public String name;
	public byte type;
	public String[] args;
	public int[] values;
	public int[][] table;
}
