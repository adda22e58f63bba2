package unnamed;

public final class ItemEntry {

    public GameContext2     template;
    public int              index;
    public String           quality;
    public short            slot;
    public int              price;
    public ImageHolder      count;
    public ResourceLoader2  attribute;
    public int              name;
    public short            grade;
    public short            level;
    public boolean          bound;

}
