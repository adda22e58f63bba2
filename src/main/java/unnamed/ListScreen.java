/*
 * Shows a single-choice list built from a Vector of Vector rows, each row giving its label at
 * index 1 and a result string at index 0. Either command first calls back() and then reports to
 * the ListSelectCallback: -1 and null for back, or the chosen index and that row's index-0 string
 * for OK. refresh lets the same screen be reused with new rows, selection and callback.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class ListScreen extends BaseScreen implements CommandListener {
	private List list;
	private Command backCommand, okCommand;
	private ListSelectCallback listener;
	private Vector items;

	public ListScreen(final Display display, final Displayable prev, final Vector items, final int selectedIndex,
			final ListSelectCallback listener) {
		super(display, prev);
		this.items = items;
		this.listener = listener;
		// Type 1 is Choice.EXCLUSIVE, so one row at a time is marked selected.
		this.list = new List("请选择:", 1);
		for (int i = 0; i < items.size(); ++i) {
			final Vector loginItem = (Vector) items.elementAt(i);
			this.list.append((String) loginItem.elementAt(1), null);
		}
		// A negative index keeps the list's default selection.
		if (selectedIndex >= 0) {
			this.list.setSelectedIndex(selectedIndex, true);
		}
		this.backCommand = new Command("返回", 3, 1);
		this.okCommand = new Command("确定", 4, 2);
		this.list.addCommand(this.backCommand);
		this.list.addCommand(this.okCommand);
		this.list.setCommandListener(this);
	}

	public final void refresh(final Vector items, final int selectedIndex, final ListSelectCallback listener) {
		this.items = items;
		this.listener = listener;
		// Clearing before appending keeps the list indices matching the new items Vector, which
		// commandAction indexes by the selected position.
		this.list.deleteAll();
		for (int i = 0; i < items.size(); ++i) {
			final Vector loginItem = (Vector) items.elementAt(i);
			this.list.append((String) loginItem.elementAt(1), null);
		}
		if (selectedIndex >= 0) {
			this.list.setSelectedIndex(selectedIndex, true);
		}
		Runtime.getRuntime().gc();
	}

	protected final void onShow() {
	}

	public final void initView() {
	}

	public final Displayable getView() {
		return this.list;
	}

	/**
	 * Both branches drop items afterwards, so the rows must be supplied again through refresh
	 * before the screen is used once more.
	 */
	public final void commandAction(final Command cmd, final Displayable d) {
		this.back();
		if (cmd == this.backCommand) {
			this.items = null;
			this.listener.log(-1, null);
		}
		else if (cmd == this.okCommand) {
			final int selected = this.list.getSelectedIndex();
			final Vector selectedItem = (Vector) this.items.elementAt(selected);
			this.items = null;
			this.listener.log(selected, (String) selectedItem.elementAt(0));
		}
	}
}
