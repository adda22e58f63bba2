/*
 * A cell grid where checking one box first unchecks every box, so that exactly the given item ends
 * up checked.
 */
package unnamed;

public final class RadioButtonGrid extends CellGrid {
    public RadioButtonGrid(final CheckBoxItem[][] array, final RectHitArea[][] array2) {
		super(array, array2);
    }

    public final void refreshCells(final CheckBoxItem checkBoxItem) {
		// An empty or missing grid skips the loop, and then the given item is not checked either.
		if (super.cells == null) {
			return;
		}
		if (super.cells.length == 0) {
			return;
		}
		if (super.cells[0].length == 0) {
			return;
		}
		for (int i = 0; i < super.cells.length; ++i) {
			for (int j = 0; j < super.cells[i].length; ++j) {
				if (super.cells[i][j] != null) {
					((CheckBoxItem)super.cells[i][j]).uncheck();
				}
			}
		}
		checkBoxItem.check();
    }
}
