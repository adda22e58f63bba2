/*
 * Copies a chosen non-empty text into the recharge screen's input field; empty text is ignored.
 */
package unnamed;

final class TextInputHandler implements ListSelectCallback {
	private RechargeScreen3 owner;

	TextInputHandler(RechargeScreen3 screen) {
		owner = screen;
	}

	public final void log(int code, String text) {
		if (!StringUtil.isEmpty(text)) {
			RechargeScreen3.getInputField(owner).setString(text);
		}
	}
}
