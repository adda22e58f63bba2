/*
 * Lazily creates one shared registry and reports how many items its Vector holds.
 */
package unnamed;

import java.util.Vector;

public final class ItemRegistry {
    private Vector items = new Vector();
    private static ItemRegistry instance;
    
    public static ItemRegistry getInstance() {
        if (instance == null) {
            instance = new ItemRegistry();
        }
        return instance;
    }
    
    public final short getCount() {
        // Sizes past 32767 wrap when cast to short.
        return (short)this.items.size();
    }
}
