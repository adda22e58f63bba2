/*
 * Mutable record holding a level, a name, three int arrays and a String array, with a getter and a
 * setter for each field and no validation.
 */
package unnamed;

public final class ItemData2 {

    private short level;
    /**
     * Setters keep the caller's array and getters return that same reference, so a change made
     * through either side shows up in this record.
     */
    private int[] counts;
    private int[] ids;
    private String name;
    private int[] positions;
    private String[] labels;

    public final short getLevel() {
        return level;
    }

    public final void setLevel(short level) {
        this.level = level;
    }

    public final int[] getCounts() {
        return counts;
    }

    public final void setCounts(int[] counts) {
        this.counts = counts;
    }

    public final int[] getIds() {
        return ids;
    }

    public final void setIds(int[] ids) {
        this.ids = ids;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final int[] getPositions() {
        return positions;
    }

    public final void setPositions(int[] positions) {
        this.positions = positions;
    }

    public final String[] getLabels() {
        return labels;
    }

    public final void setLabels(String[] labels) {
        this.labels = labels;
    }
}
