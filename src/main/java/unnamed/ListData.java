/*
 * Holds an id, a title and three int arrays behind getters and setters. The setters keep the array
 * references they are given, and the getters hand the same references back, so changes made
 * through either side show on the other. Nothing here ties the array lengths together.
 */
package unnamed;

public final class ListData {

	private int id;

	private String title;

	private int[] ids;

	private int[] counts;

	private int[] levels;


	public final int[] getIds() {
		return ids;
	}


	public final void setIds(int[] ids) {
		this.ids = ids;
	}


	public final int[] getCounts() {
		return counts;
	}


	public final void setCounts(int[] counts) {
		this.counts = counts;
	}


	public final int[] getLevels() {
		return levels;
	}


	public final void setLevels(int[] levels) {
		this.levels = levels;
	}


	public final int getId() {
		return id;
	}


	public final void setId(int id) {
		this.id = id;
	}


	public final String getTitle() {
		return title;
	}


	public final void setTitle(String title) {
		this.title = title;
	}

}
