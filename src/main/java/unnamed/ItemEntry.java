/*
 * Holds one item entry's template, index, name, slot, duration, image, animation frames with
 * current and maximum frame, level and hide flag, with no behavior.
 */
package unnamed;

public final class ItemEntry {

    public ObjectId     template;
    public int              index;
    public String           name;
    public int              slot;
    public int              duration;
    public ImageHolder      image;
    public ResourceLoader2  animFrames;
    public short            frame;
    public short            maxFrame;
    public short            level;
    public boolean          hide;

}
