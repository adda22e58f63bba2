/*
 * Represents one saved message row, numbered from 1, in a paged list. When the row is not active,
 * it paints the text truncated to fit; when active, it paints a scrolling label. Pressing a ready
 * row opens a form with a 40-character text field, and the row itself handles the form's commands.
 * A non-blank OK stores the trimmed text, writes it into MailScreen.messages, clears the cached
 * truncation and sends the message to the server.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class MessageEditItem extends PageCell implements CommandListener {
	private static ChoiceList sharedStyle = new ChoiceList();
	private TextField inputField;
	private byte index;
	private String text;
	private String displayText;
	private boolean editing = false;
	private boolean selected = false;
	private int scrollOffset;

	/**
	 * Each item's index is its array position plus one, kept in a byte; it is shown as the row
	 * number and reduced by one to address MailScreen.messages.
	 */
	public static MessageEditItem[] createItems(String[] messages, MailScreen screen) {
		MessageEditItem[] items = new MessageEditItem[messages.length];
		for (int i = 0; i < messages.length; i++) {
			items[i] = new MessageEditItem();
			items[i].index = (byte) (i + 1);
			items[i].text = messages[i];
		}
		return items;
	}

	public final boolean handleKey(int key) {
		boolean handled = super.handleKey(key);
		return handled;
	}

	public final void paintPage(Graphics g, Rect rect) {
		// The truncated text is computed once and cached. Its width leaves 5 pixels of left
		// padding and 12 for the number column, and setting it to null after an edit forces the
		// next paint to recompute it.
		if (displayText == null) {
			String fullText = text;
			displayText = fullText;
			displayText = UiHelper.truncateText(displayText, rect.getW() - 5 - 12);
		}
		short x = rect.getX();
		short y = rect.getY();
		short width = rect.getW();
		short height = rect.getH();
		g.setClip(x, y, width, height);
		if (active) {
			UiHelper.clipAndDrawTiles(g, x, y, width, height);
			g.setColor(GameConfig.colorPaletteC[0]);
		} else {
			g.setColor(GameConfig.colorPaletteC[1]);
		}
		if (active) {
			// The scroll offset returned by the label is kept between paints so the text keeps
			// moving. Painting inactive resets it, so the next activation starts from the
			// beginning.
			scrollOffset = UiHelper.drawScrollingLabel(g, text, rect.getX() + 5, rect.getY(), rect.getW() - 5 - 12, 0xe7e7e7, scrollOffset, true, false);
		} else {
			scrollOffset = 0;
			g.drawString(displayText, rect.getX() + 5, rect.getY(), 20);
		}
		g.setColor(GameConfig.colorPaletteC[3]);
		g.setClip(x, y, width, height);
		g.drawString(new StringBuffer().append(index).toString(), x + width - 12, y, 20);
	}

	public final void commandAction(Command cmd, Displayable dismissible) {
		if (cmd == com.evrabex.king.Control.GameLoop.getMenu().okCommand) {
			// Text that is blank after trimming is refused with an alert, and the form stays on
			// screen.
			if (inputField.getString().trim().equals("")) {
				Alert alert = new Alert("提示", "聊天内容不得为空！", null, AlertType.ALARM);
				com.evrabex.king.Control.GameLoop.getMidlet().showAlert(alert, com.evrabex.king.Control.GameLoop.getMidlet().getCurrentDisplayable());
			} else {
				com.evrabex.king.Control.GameLoop.getMidlet().setCurrentDisplayable(com.evrabex.king.Control.GameLoop.getSceneManager());
				text = inputField.getString().trim();
				MailScreen.messages[index - 1] = text;
				displayText = null;
				NetSender.sendMessage(index, text);
			}
		} else if (cmd == com.evrabex.king.Control.GameLoop.getMenu().cancelCommand) {
			// Cancel returns to the scene without touching the stored text.
			com.evrabex.king.Control.GameLoop.getMidlet().setCurrentDisplayable(com.evrabex.king.Control.GameLoop.getSceneManager());
		}
	}

	/**
	 * A press outside the hit area is left to other handlers. A press inside either opens the
	 * editor, when the row is ready, or notifies the listener. A move whose current point is
	 * inside also notifies, so dragging across rows updates the choice.
	 */
	public final boolean handleEvent(PointerState evt, RectHitArea hitArea, PageScreen state) {
		if (evt.pressed) {
			if (!hitArea.contains(evt.startPos[0], evt.startPos[1])) {
				return false;
			} else {
				if (isReady()) {
					CommandForm form;
					(form = com.evrabex.king.Control.GameLoop.createMenu()).setCommandListener(this);
					// MIDP's setString throws IllegalArgumentException when the text is longer
					// than the field's maximum size, here 40.
					this.inputField = new TextField("编辑消息", "", 40, TextField.ANY);
					this.inputField.setString(this.text);
					form.append(this.inputField);
				} else {
					notifyListener();
				}
				return true;
			}
		} else if (evt.moved && hitArea.contains(evt.currentPos[0], evt.currentPos[1])) {
			notifyListener();
			return true;
		}
		return false;
	}
}
