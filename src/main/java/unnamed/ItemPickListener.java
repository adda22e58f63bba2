/*
 * Callback that receives the ItemInfo2 chosen when an item is picked.
 */
package unnamed;

public interface ItemPickListener extends Consumer {
    void onItemSelected(ItemInfo2 info);
}
