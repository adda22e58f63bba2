package unnamed;

/** A copy of a player card's look and state (UiHelper.buildUnitSnapshot). */
public final class UnitCopyHolder {
    public byte A;
    public String a;
    public ObjectId b;
    public short d;
    public byte e;
    public int f;
    public byte g;
    public int h;
    public short i;
    public short j;
    public byte k;
    public byte l;
    public String m;
    public String n;
    public String o;
    public int p;
    public int q;
    public int r;
    public boolean s;
    public ImageHolder[] t;
    public ResourceLoader2[] u;
    public short v;
    public short w;
    public ResourceLoader2[] x;
    public ImageHolder[] y;
    public byte z;
}
