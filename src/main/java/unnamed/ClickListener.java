package unnamed;

/** Callback for a tap on a cell of a page (CheckBoxItem, Button). */
public interface ClickListener {
	boolean handleEvent(PointerState pointer, RectHitArea target, PageScreen parent);
}
