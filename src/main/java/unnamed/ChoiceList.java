package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A widget with list items for selection - wraps RadialMenu and tracks the selected index.
 *
 * <p>Uses RadialMenu to render and handle touch input for selecting from a list.
 * Provides selectedIndex tracking and callbacks (SelectListener).
 *
 * @see RadialMenu (underlying implementation)
 * @see SelectListener (callback interface)
 * @see Widget (parent class)
 */
public class ChoiceList extends Widget implements SelectListener {

    /** Currently selected item index. */
    public int selectedIndex = 0;

    /** Array of item descriptions/labels. */
    public String[] items;

    /** Per-item flags; not used by this class. */
    public boolean[] checked;

    /** Underlying RadialMenu implementation. */
    private RadialMenu list = new RadialMenu();

    /** Listener that selection events are forwarded to. */
    private SelectListener listener;

    public ChoiceList() {
        // Registers this widget with the menu so that the menu's selection events arrive at
        // onAction, which passes them on to the outer listener.
        this.list.setListener(this);
    }

    /**
     * Set list items with pre-selected index.
     *
     * @param items item descriptions
     * @param selectedIndex initial selection index
     * @param extra extra data
     */
    public final void setItemsAt(String[] items, int selectedIndex, int extra) {
        applyItems(items, selectedIndex, extra);
    }

    /**
     * Set list items (no pre-selection).
     *
     * @param items item descriptions
     */
    public final void setItems(String[] items) {
        // Passes -1 for both the selected index and the extra value.
        applyItems(items, -1, -1);
    }

    /**
     * Apply item list to both this widget and underlying RadialMenu.
     */
    private void applyItems(String[] items, int selectedIndex, int extra) {
        this.items = items;
        this.list.setItems(items, selectedIndex, extra);
        this.list.setListener(this);
    }

    /**
     * Sync internal state with RadialMenu.
     *
     * @return always false
     */
    public final boolean syncSelection(int state) {
        // Copies the menu index even when it is -1, unlike onPointer. The state argument is not
        // read.
        this.selectedIndex = this.list.getSelectedIndex();
        return false;
    }

    /**
     * Render the list (delegates to RadialMenu).
     */
    public final void paint(Graphics g) {
        if (this.list != null) {
            this.list.paint(g);
        }
    }

    /**
     * Pass touch input to the list and update the selection.
     *
     * @param input pointer state from input system
     * @return true if the list handled the input, false otherwise
     */
    public final boolean onPointer(PointerState input) {
        if (this.list != null && this.list.handleTouch(input)) {
            // A handled touch that leaves the menu index at -1 keeps the previous selectedIndex.
            if (this.list.getSelectedIndex() != -1) {
                this.selectedIndex = this.list.getSelectedIndex();
            }
            return true;
        }
        return false;
    }

    /**
     * Set the listener that selection events are forwarded to.
     */
    public final void setListener(SelectListener e) {
        this.listener = e;
    }

    /**
     * Set display mode/state.
     *
     * @param mode mode/state value
     */
    public final void setMode(byte mode) {
        this.list.setLastStateFlag(mode);
    }

    /**
     * Handle selection and forward to listener.
     *
     * @param input pointer state
     * @param action action code
     * @param result event flags
     */
    public final void onAction(PointerState input, byte action, int result) {
        // Only events with bit 0x2 set copy the menu selection; all other events leave
        // selectedIndex unchanged.
        if ((result & 0x2) != 0) {
            this.selectedIndex = this.list.getSelectedIndex();
        }

        // setListener must be called before the first action, because listener is used without a
        // null check.
        this.listener.onAction(input, action, result);
    }

    /**
     * Reset the list to initial state.
     */
    public final void reset() {
        this.list.reset();
    }
}
