/*
 * Hooks for refreshing, opening an item's action menu and running a named action.
 */
package unnamed;

public interface ItemCallback {
    void refresh();

    ChoiceList openMenu(ItemGrid grid);

    void runAction(String action);
}
