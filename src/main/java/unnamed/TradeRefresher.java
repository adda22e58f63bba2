/*
 * On selection, a tree node toggles its expanded state, then refreshes the layout so the list
 * shows the change.
 */
package unnamed;

public final class TradeRefresher extends TreeNode {
    public TradeRefresher(ScrollList3 list) {
        super(list);
    }

    @Override
    public final void onSelect(byte selected) {
        toggleExpanded();
        layout.refresh();
    }
}
