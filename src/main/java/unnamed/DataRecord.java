/*
 * Plain mutable holder of a name, four texts, a count and a timestamp.
 */
package unnamed;

public final class DataRecord {
    public String name;
    public String text1;
    public String text2;
    public String text3;
    public String text4;
    public int count;
    public long timestamp;

    public DataRecord() {
        count = 0;
    }
}
