/*
 * Plain holder of a flag that defaults to true and four strings that start null.
 */
package unnamed;

public final class OptionData {

	public boolean enabled;
	public String title;
	public String message;
	public String okLabel;
	public String cancelLabel;

	public OptionData() {
		enabled = true;
		title = null;
		message = null;
		okLabel = null;
		cancelLabel = null;
	}
}
