package unnamed;

// Page listener of a PagedSlider: asked for another page of rows, told of the row picked.
public interface Scrollable {
	void requestPage(int rowsPerPage, int pageSize, int scrollPos);

	void itemSelected(int index);
}
