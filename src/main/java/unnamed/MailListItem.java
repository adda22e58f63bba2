/*
 * Represents one mail entry in a list. draw renders its title, shortened with an ellipsis when too
 * long, and its amount at the right edge. onKey3 drives a small action menu: the first key press
 * only opens the menu, and later keys go to the ChoiceList set with setMenu. A confirm runs the
 * chosen action by its label and closes the menu, while callers poll isExpanded and
 * isConfirmPending.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MailListItem extends MenuScreen implements ItemRenderer, ListCell, DialogCallback {
	public String title;
	public String amount;
	public int mailId;

	private boolean expanded = false;
	private ChoiceList menu;
	private int width;

	private boolean confirmPending;

	static {
		// Reads the image's height when the class first loads, which touches the image early; the
		// returned value is discarded.
		ImageBank.getTest5Image().getHeight();
	}

	public MailListItem(MessageBoard parent, int width) {
		this.width = width;
	}

	public final void onKey3(int keyCode) {
		if (expanded) {
			if (menu != null) {
				// When the menu reports that the key settled a choice, the key is treated as a
				// confirm key (5).
				if (menu.syncSelection(keyCode)) {
					keyCode = 5;
				}
				if (keyCode == 5) {
					confirmPending = false;
					// Actions match on the entry text: delete sends action 1 for this mail, ask
					// only raises confirmPending for the caller, and view opens the mail.
					if (menu.items[menu.selectedIndex].equals("删除")) {
						Navigator.performAction((byte) 1, mailId);

					} else if (menu.items[menu.selectedIndex].equals("询问")) {
						this.confirmPending = true;
					} else if (menu.items[menu.selectedIndex].equals("查看")) {
						Navigator.openMail(mailId, (byte) 5,(byte) 0);
					}
					expanded = false;
				}
				// Key -22 closes the menu without acting.
				if (keyCode == -22) {
					expanded = false;

				}
			}
		} else {
			expanded = true;
		}
	}

	public final void paintMenu(Graphics surface) {
		if (menu != null) {
			menu.paint(surface);
		}
	}

	public final void draw(Graphics surface, int x, int y, boolean selected) {
		if (selected) {
			UiHelper.clipAndDrawTiles(surface, x, y, width,
					surface.getFont().getHeight());
			surface.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

			surface.setColor(GameConfig.colorPaletteC[0]);
		} else {
			surface.setColor(GameConfig.colorPaletteC[1]);
		}
		String text = this.title;
		// Leaves room for an amount four wide characters long, plus 55 pixels of margins; width
		// 240 with a 12-pixel character gives 240 - 35 - 48 - 20 = 137.
		int availableWidth = this.width - 35 - (surface.getFont().stringWidth("国") << 2) - 20;
		boolean changed = false;
		// Drops one character at a time until the title fits, and afterwards appends "..." if
		// anything was cut.
		while (TextUtil.font.stringWidth(text) > availableWidth) {
			text = text.substring(0, text.length() - 1);
			changed = true;
		}
		if (changed) {
			text = new StringBuffer(String.valueOf(text)).append("...").toString();
		}
		surface.drawString(text, x, y, 20);

		surface.setColor(65280);
		// The amount starts four wide characters in from the row's right edge.
		surface.drawString(amount, x + this.width - (surface.getFont().stringWidth("国") << 2), y, 20);
	}

	public final boolean isExpanded() {
		return this.expanded;
	}

	public final boolean isConfirmPending() {
		return this.confirmPending;
	}

	public final void setConfirmPending(boolean confirmPending) {
		this.confirmPending = false;
	}

	public final void setMenu(ChoiceList menu) {
		this.menu = menu;
	}

	public final void drawItem(Graphics surface, short w, short h, short w2, short h2, int[] state) {
	}

	public final void drawTextBlock(Graphics surface, String[] text, short x, short y, short w, short h, short w2,
			short h2, int anchor, int align, int align1, int align2, int[] state) {
	}

	public final void drawItemExt(Graphics surface, short x, short y, short w, short h, short width, short height,
			int[] state) {
		surface.setColor(0);
		// Fills the area 3 pixels inside the border in black, draws the border and then the menu,
		// and finally resets the clip to a fixed 240 x 320.
		surface.fillRect(x + w + 3, y + h + 3, width - 6, height - 6);
		UiHelper.drawTiledBorder(surface, x + w, y + h, width, height, 0);
		if (menu != null) {
			menu.paint(surface);
		}
		surface.setClip(0, 0, 240, 320);
	}

	public final void reload() {
	}

	public final void onPause() {
	}

	public final void onKey(int keyCode) {
	}

	public final void onPacket(PacketReader reader) {
	}

	public final void onResult(boolean tag, boolean received, byte status) {
	}

}
