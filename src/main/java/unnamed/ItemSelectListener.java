/*
 * Callback that receives a selected item together with an int slot.
 */
package unnamed;

public interface ItemSelectListener {
	void onItemSelected(ItemInfo2 item, int slot);
}
