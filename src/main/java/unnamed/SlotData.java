/*
 * Plain holder for one slot's type, count, level, name, price and status text.
 */
package unnamed;

public final class SlotData {
    public short type;
    public short count;
    public short level;
    public String name;
    public int price;
    public String status;

    public SlotData() {
    }
}
