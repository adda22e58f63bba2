/*
 * Runs a screen where the player lists, reads, writes and follows up messages with GM notes,
 * driven by the inherited currentState: 0 shows the list, 1 the new-message form, 4 one message's
 * thread and 5 the follow-up form. A layout file is first rendered with a null Graphics so the
 * drawItem callbacks build the buttons and capture the list area; later renders paint through the
 * same callbacks. Requests go out through NetSender, and replies come back into onPacket, which
 * rebuilds the list or thread or requests the list again. buttonMask decides which of the five
 * buttons are drawn and touchable.
 */
package unnamed;

import com.evrabex.king.Control.GameLoop;
import com.evrabex.king.Control.MapScene;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class MessageBoard
extends MenuScreen
implements WaitTimeoutListener, SelectListener, Updatable, ItemRenderer,
CommandListener, ActionListener {

	private MapRenderer loader;
	private StatValues model;
	private TextField inputField;
	/**
	 * Runs parallel to the rows of mailList, and the selected row's index picks the mail whose
	 * mailId reload and commandAction send.
	 */
	private MailListItem[] mails;
	private ListHost mailList;
	/**
	 * Starts at -1 so that nothing, not even the empty-list hint, is drawn before the first list
	 * reply; 0 means the server sent no mails.
	 */
	private short mailCount;
	/**
	 * Captured once during the layout pass in drawItemExt. List rows and the thread panel are
	 * sized from it, so it must exist before any list packet arrives.
	 */
	private Region area;
	private int screenHeight;
	/**
	 * Id of the message whose thread was last loaded, reused for the next page request from state
	 * 4.
	 */
	private int messageId;
	private byte entryCount;
	private String[] contents;
	private String[] gmNotes;
	private RichTextView textPanel;
	private ImageButton[] buttons;
	// bit (n - 1) set means buttons[n - 1] is shown
	private byte buttonMask;
	private CloseButton popup;
	/**
	 * Tells execute what to do if the waiting dialog times out: 1 reconnects and 2 returns to
	 * previousState.
	 */
	private byte pendingState;

	public MessageBoard() {
		this.screenHeight = TextUtil.font.getHeight();
		this.loader = new MapRenderer("mf", "136.mf");
		this.model = new StatValues();
		// Rendering with a null Graphics runs only the layout branches of drawItem and
		// drawItemExt. Those branches create the buttons and set area before any packet can be
		// handled.
		this.loader.render((Graphics) null, (ItemRenderer) this, this.model);
		this.currentState = 0;
		this.mailCount = -1;
		// The list is requested before the wait dialog is shown, and pendingState 1 makes a
		// timeout reconnect.
		NetSender.requestList();
		PanelRegistry.getCanvas().showWaiting((WaitTimeoutListener) this);
		this.pendingState = 1;
	}

	/**
	 * Rebuilds the UI for the state being entered. State 1 opens a text form whose OK and Cancel
	 * come back through commandAction, and state 5 asks the server about the selected mail before
	 * anything is shown.
	 */
	public final void reload() {
		switch (this.currentState) {
		case 0: {
			this.loader = new MapRenderer("mf", "136.mf");
			this.model = new StatValues();
			this.refreshButtons();
			break;
		}
		case 1: {
			this.inputField = new TextField("\u8bf7\u8f93\u5165\u7559\u8a00\uff1a", "", 255, 0);
			CommandForm form = GameLoop.createMenu();
			form.append(this.inputField);
			form.setCommandListener(this);
			break;
		}
		case 4: {
			this.refreshButtons();
			break;
		}
		case 5: {
			NetSender.sendOperation(this.mails[this.mailList.getSelectedIndex()].mailId, (byte) 5, (byte) 0);
			PanelRegistry.getCanvas().showWaiting((WaitTimeoutListener) this);
			// A timeout during this wait restores previousState instead of reconnecting.
			this.pendingState = 2;
		}
		}
	}

	/**
	 * Handles key codes by state. In state 0 an expanded row's menu takes every key first, and
	 * keys 6, 7 and -22 are checked only when no row is expanded.
	 */
	public final void onKey(int key) {
		switch (this.currentState) {
		case 0: {
			MailListItem item;
			if (this.mailList != null && (item = (MailListItem) this.mailList.currentItem()) != null && item.isExpanded()) {
				item.onKey3(key);
				// A confirm chosen in the row menu switches to state 5, and the flag is cleared so
				// it is not acted on twice.
				if (item.isConfirmPending()) {
					this.setState(5);
					item.setConfirmPending(false);
				}
				return;
			}
			if (this.mailList != null) {
				this.mailList.onKey(key);
				this.refreshButtons();
			}
			if (key == 6) {
				this.setState(1);
			}
			if (key == 7) {
				NetSender.requestPage((byte) 0, 0);
			}
			if (key != -22) break;
			this.onPause();
			this.reconnect();
			return;
		}
		// In state 4, what keys 6 and 7 do depends on the selected row's status label. For the
		// labels of status 0 and 2, key 6 pages the thread; for status 1, key 6 opens the
		// follow-up and key 7 pages.
		case 4: {
			MailListItem item = (MailListItem) this.mailList.currentItem();
			if (item != null) {
				if (item.amount.equals("\u672a\u56de\u590d")) {
					if (key == 6) {
						NetSender.requestPage((byte) 1, this.messageId);
					}
				} else if (item.amount.equals("\u5df2\u56de\u590d")) {
					if (key == 6) {
						this.setState(5);
					}
					if (key == 7) {
						NetSender.requestPage((byte) 1, this.messageId);
					}
				} else if (item.amount.equals("\u5df2\u5173\u95ed") && key == 6) {
					NetSender.requestPage((byte) 1, this.messageId);
				}
			}
			if (key == -22) {
				this.currentState = 0;
			}
			// Only keys 0 and 2 reach the thread panel's navigate.
			if (key != 0 && key != 2) break;
			this.textPanel.navigate(key);
		}
		}
	}

	/**
	 * Every reply first hides the pending message box, and each case then reads its fields in the
	 * exact order the server writes them.
	 */
	public final void onPacket(PacketReader reader) {
		MapScene.hideMessage();
		switch (reader.getMsgType()) {
		case 11527: {
			byte status = reader.getStatus();
			if (status == 0) {
				this.setState(0);
			}
			byte count = reader.readByte();
			// A count of zero or below clears the list. Otherwise the rows are built first and
			// filled in a second loop, which reads an id, a status byte and a title for each row.
			if (count > 0) {
				this.mailCount = count;
				this.mails = new MailListItem[count];
				for (int i = 0; i < count; ++i) {
					this.mails[i] = new MailListItem(this, this.area.width);
				}
				for (int i = 0; i < count; ++i) {
					this.mails[i].mailId = reader.readInt();
					byte val = reader.readByte();
					// Status bytes 0, 1 and 2 map to three labels that onKey, refreshButtons and
					// the menus later compare as strings; any other value leaves the row's label
					// unset.
					switch (val) {
					case 0: {
						this.mails[i].amount = "\u672a\u56de\u590d";
						break;
					}
					case 1: {
						this.mails[i].amount = "\u5df2\u56de\u590d";
						break;
					}
					case 2: {
						this.mails[i].amount = "\u5df2\u5173\u95ed";
					}
					}
					String title = reader.readString();
					this.mails[i].title = title;
				}
				// The previous selection index carries over to the rebuilt list, so row 2 stays
				// selected after a refresh.
				int sel = 0;
				if (this.mailList != null) {
					sel = this.mailList.getSelectedIndex();
				}
				this.mailList = new ListHost(this.mails, this.screenHeight, this.area);
				this.mailList.setListener((SelectListener) this);
				this.mailList.setData(this);
				this.mailList.setSelectedIndex(sel);
				this.refreshButtons();
				break;
			}
			this.mailCount = 0;
			this.mailList = null;
			this.refreshButtons();
			break;
		}
		case 11529: {
			byte val = reader.getStatus();
			switch (val) {
			case 0: {
				this.messageId = reader.readInt();
				// Four bytes after the id are skipped. Each entry then has one skipped byte, a
				// content string and a note string.
				reader.readByte();
				reader.readByte();
				reader.readByte();
				reader.readByte();
				this.entryCount = reader.readByte();
				this.contents = new String[this.entryCount];
				this.gmNotes = new String[this.entryCount];
				for (int i = 0; i < this.entryCount; ++i) {
					reader.readByte();
					this.contents[i] = reader.readString();
					this.gmNotes[i] = reader.readString();
				}
				// In state 5 the reply only seeds the follow-up form with the first entry's
				// content and does not show the thread.
				if (this.currentState == 5) {
					if (this.contents != null) {
						this.inputField = new TextField("\u8bf7\u7f16\u8f91\u7559\u8a00\uff1a", this.contents[0], 255, 0);
						CommandForm form = GameLoop.createMenu();
						form.append(this.inputField);
						form.setCommandListener(this);
					}
					return;
				}
				this.textPanel = new RichTextView(null, this.area.posX, this.area.posY, this.area.width, this.area.height, false, false);
				for (int i = 0; i < this.entryCount; ++i) {
					GameContext p = GameContext.getInstance();
					// Each entry becomes the player's nickname, a colon and the content. A
					// non-empty note follows in colour as a "GM:" line.
					this.textPanel.addText(new StringBuffer(String.valueOf(p.nickname)).append(":").append(this.contents[i]).append("<br>").toString());
					if (this.gmNotes[i] != null && !this.gmNotes[i].equals("")) {
						this.textPanel.addColoredText(new StringBuffer("GM:").append(this.gmNotes[i]).append("<br>").toString(), 9956608);
					}
				}
				this.setState(4);
				break;
			}
			case 1: {
				PanelRegistry.getCanvas().showMessage("\u7559\u8a00\u4e0d\u5b58\u5728");
				break;
			}
			case 2: {
				PanelRegistry.getCanvas().showMessage("\u8be5\u9875\u4e0d\u5b58\u5728");
				break;
			}
			case 3: {
				PanelRegistry.getCanvas().showMessage("\u5176\u5b83\u9519\u8bef");
			}
			}
			break;
		}
		// For types 11531, 11533 and 11535, status 0 refreshes the list by requesting it again,
		// and the other statuses only show a message.
		case 11531: {
			byte val = reader.getStatus();
			switch (val) {
			case 0: {
				NetSender.requestList();
				break;
			}
			case 1: {
				PanelRegistry.getCanvas().showMessage("\u64cd\u4f5c\u7c7b\u578b\u9519\u8bef");
				break;
			}
			case 2: {
				PanelRegistry.getCanvas().showMessage("\u5176\u5b83\u9519\u8bef");
				break;
			}
			case 3: {
				PanelRegistry.getCanvas().showMessage("\u7559\u8a00\u4e0d\u5b58\u5728");
			}
			}
			break;
		}
		case 11533: {
			byte val = reader.getStatus();
			switch (val) {
			case 0: {
				// The int after a success status is read and not used before the list is
				// refreshed.
				reader.readInt();
				int f = 0;
				NetSender.requestList();
				break;
			}
			case 1: {
				PanelRegistry.getCanvas().showMessage("\u7559\u8a00\u4e0d\u80fd\u8d85\u8fc75\u6761");
				break;
			}
			case 2: {
				PanelRegistry.getCanvas().showMessage("\u6807\u9898\u4e0d\u80fd\u4e3a\u7a7a");
				break;
			}
			case 3: {
				PanelRegistry.getCanvas().showMessage("\u5176\u5b83\u9519\u8bef");
			}
			}
			break;
		}
		case 11535: {
			byte val = reader.getStatus();
			switch (val) {
			case 0: {
				NetSender.requestList();
				break;
			}
			case 1: {
				PanelRegistry.getCanvas().showMessage("\u8be5\u6d88\u606f\u4e0d\u5b58\u5728");
				break;
			}
			case 2: {
				PanelRegistry.getCanvas().showMessage("\u8be5\u95ee\u9898\u5df2\u5173\u95ed");
				break;
			}
			case 3: {
				PanelRegistry.getCanvas().showMessage("\u65b0\u589e\u5931\u8d25\uff0c\u6570\u91cf\u8d85\u8fc7100");
				break;
			}
			case 4: {
				PanelRegistry.getCanvas().showMessage("\u65b0\u589e\u5931\u8d25\uff0c\u5f53\u524d\u72b6\u6001\u4e0d\u662f\u5df2\u56de\u590d\u72b6\u6001");
				break;
			}
			case 5: {
				PanelRegistry.getCanvas().showMessage("\u6570\u636e\u4e3a\u7a7a");
				break;
			}
			case 6: {
				PanelRegistry.getCanvas().showMessage("\u5176\u5b83\u9519\u8bef");
			}
			}
			break;
		}
		}
	}

	public final void paint(final Graphics g) {
		this.loader.render(g, this, this.model);
	}

	/**
	 * A touch goes to the popup first, then to each visible button in index order. Only an
	 * unhandled touch reaches the list or thread panel for the current state.
	 */
	public final void onPointer(final PointerState e) {
		if (this.popup != null && this.popup.handleTouch(e)) {
			return;
		}
		// A button can exist but be hidden, and it receives touches only while its mask bit is
		// set.
		if ((this.buttonMask & 0x1) != 0x0 && this.buttons[0] != null && this.buttons[0].handleTouch(e)) {
			return;
		}
		if ((this.buttonMask & 0x2) != 0x0 && this.buttons[1] != null && this.buttons[1].handleTouch(e)) {
			return;
		}
		if ((this.buttonMask & 0x4) != 0x0 && this.buttons[2] != null && this.buttons[2].handleTouch(e)) {
			return;
		}
		if ((this.buttonMask & 0x8) != 0x0 && this.buttons[3] != null && this.buttons[3].handleTouch(e)) {
			return;
		}
		if ((this.buttonMask & 0x10) != 0x0 && this.buttons[4] != null && this.buttons[4].handleTouch(e)) {
			return;
		}
		switch (this.currentState) {
		case 0: {
			if (this.mailCount > 0 && this.mailList != null) {
				this.mailList.handlePointer(e);
			}
			break;
		}
		case 4: {
			if (this.textPanel != null) {
				this.textPanel.handleEvent(e);
			}
			break;
		}
		}
	}

	public final void onPause() {
	}

	/**
	 * Recomputes buttonMask from scratch, and bit 16 is always set. With a selected row of status
	 * 1, the mask is 1|2|4|8|16 = 31 in state 0 and 2|8|16 = 26 in state 4.
	 */
	private void refreshButtons() {
		this.buttonMask = 0;
		this.buttonMask |= 0x10;
		if (this.currentState == 4) {
			MailListItem item;
			if (this.mailList != null && (item = (MailListItem) this.mailList.currentItem()) != null) {
				this.buttonMask |= 2;
				if (item.amount.equals("\u5df2\u56de\u590d")) {
					this.buttonMask |= 8;
					return;
				}
			}
		} else {
			// Every state other than 4 takes this branch: it shows button 1 and, when a row is
			// selected, builds that row's pop-up menu.
			this.buttonMask |= 1;
			if (this.mailList != null) {
				// The menu's y is the row count plus 20, so three rows give 23; its x is 60 pixels
				// into area.
				final int buttonY = this.mailList.getItemCount() + 20;
				MailListItem item;
				if ((item = (MailListItem) this.mailList.currentItem()) != null) {
					final ChoiceList menu = new ChoiceList();
					if (item.amount.equals("\u672a\u56de\u590d")) {
						menu.setItemsAt(new String[] { "\u67e5\u770b", "\u5220\u9664", "\u53d6\u6d88" }, this.area.posX + 60, buttonY);
						this.buttonMask |= 2;
						this.buttonMask |= 4;
					} else if (item.amount.equals("\u5df2\u56de\u590d")) {
						menu.setItemsAt(new String[] { "\u67e5\u770b", "\u8be2\u95ee", "\u5220\u9664", "\u53d6\u6d88" }, this.area.posX + 60, buttonY);
						this.buttonMask |= 2;
						this.buttonMask |= 4;
						this.buttonMask |= 8;
					} else if (item.amount.equals("\u5df2\u5173\u95ed")) {
						menu.setItemsAt(new String[] { "\u67e5\u770b", "\u5220\u9664", "\u53d6\u6d88" }, this.area.posX + 60, buttonY);
						this.buttonMask |= 2;
						this.buttonMask |= 4;
					}
					item.setMenu(menu);
				}
			}
		}
	}

	/**
	 * Receives OK and Cancel from the text forms. Empty or whitespace-only input raises an alert
	 * and keeps the form open; otherwise either command switches to state 0 and returns the
	 * display to the scene manager.
	 */
	public final void commandAction(final Command cmd, final Displayable s) {
		if (this.currentState == 1) {
			if (cmd == GameLoop.getMenu().okCommand) {
				if (this.inputField.getString().trim().equals("")) {
					final Alert alert = new Alert("\u63d0\u793a", "\u7559\u8a00\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", null, AlertType.ALARM);
					GameLoop.getMidlet().showAlert(alert, GameLoop.getMidlet().getCurrentDisplayable());
					return;
				}
				NetSender.sendNewMessage(this.inputField.getString());
				this.setState(0);
				GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
			} else if (cmd == GameLoop.getMenu().cancelCommand) {
				this.setState(0);
				GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
			}
		}
		if (this.currentState == 5) {
			if (cmd == GameLoop.getMenu().okCommand) {
				if (this.inputField.getString().trim().equals("")) {
					final Alert alert = new Alert("\u63d0\u793a", "\u7559\u8a00\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", null, AlertType.ALARM);
					GameLoop.getMidlet().showAlert(alert, GameLoop.getMidlet().getCurrentDisplayable());
					return;
				}
				// The follow-up is tied to the mail at the list's selected index.
				NetSender.sendReply(this.mails[this.mailList.getSelectedIndex()].mailId, this.inputField.getString());
				this.setState(0);
				GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
			} else if (cmd == GameLoop.getMenu().cancelCommand) {
				this.setState(0);
				GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
			}
		}
	}

	/**
	 * Called both in the layout pass, where g is null, and when painting. key[0] picks the element
	 * kind and key[1] the button slot 1..5.
	 */
	public final void drawItem(final Graphics g, final short panelX, final short panelY, final short scl, final short frm, final int[] key) {
		if (g == null) {
			if (key[0] == 2) {
				if (this.buttons == null) {
					this.buttons = new ImageButton[5];
				}
				switch (key[1]) {
				case 1: {
					// Buttons are created only once. Their ids 1, 2, 4, 8 and 16 equal the
					// buttonMask bits of their slots and are the values onAction switches on.
					if (this.buttons[0] == null) {
						(this.buttons[0] = new ImageButton("\u65b0\u5efa\u7559\u8a00", panelX + scl, panelY + frm, (byte) 1)).setListener(this);
						return;
					}
					break;
				}
				case 2: {
					if (this.buttons[1] == null) {
						(this.buttons[1] = new ImageButton("\u5220\u9664\u7559\u8a00", panelX + scl, panelY + frm, (byte) 2)).setListener(this);
						return;
					}
					break;
				}
				case 3: {
					if (this.buttons[2] == null) {
						(this.buttons[2] = new ImageButton("\u6e05\u7a7a\u7559\u8a00", panelX + scl, panelY + frm, (byte) 4)).setListener(this);
						return;
					}
					break;
				}
				case 4: {
					if (this.buttons[3] == null) {
						(this.buttons[3] = new ImageButton("\u8be2\u95ee", panelX + scl, panelY + frm, (byte) 8)).setListener(this);
						return;
					}
					break;
				}
				case 5: {
					if (this.buttons[4] == null) {
						(this.buttons[4] = new ImageButton("\u8fd4\u56de", panelX + scl, panelY + frm, (byte) 16)).setListener(this);
						return;
					}
					break;
				}
				}
			}
			return;
		}
		if (key[0] == 1) {
			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			g.drawImage(ImageBank.getXianImage(), panelX + scl, panelY + frm, 3);
			return;
		}
		// Slot n is painted only if bit n-1 is set, so key[1] = 4 tests 1 << 3 = 8.
		if (key[0] == 2 && (this.buttonMask & 1 << key[1] - 1) != 0x0) {
			this.buttons[key[1] - 1].paint(g);
		}
	}

	public final void drawTextBlock(final Graphics g, final String[] lines, final short panelX, final short panelY, final short scl, final short frm, final short anchor, final short width, final int extra, final int id, final int subId, final int align, final int[] key) {
		if (g == null) {
			return;
		}
		if (key[0] == 1) {
			UiHelper.drawTextWithAlign(g, lines[0], panelX + scl, panelY + frm, 4, 0);
			return;
		}
		// These labels are drawn only while the list is shown and holds at least one mail. Anchor
		// 20 is TOP|LEFT.
		if (key[0] == 2 && this.mailCount > 0 && this.currentState == 0) {
			g.drawString(lines[0], panelX + scl, panelY + frm, 20);
		}
	}

	public final void drawItemExt(final Graphics g, final short panelX, final short panelY, final short scl, final short frm, final short w, final short h, final int[] extras) {
		if (g == null) {
			// Only the first {4, 1} element sets area, so later layout passes cannot move it.
			if (extras[0] == 4 && extras[1] == 1 && this.area == null) {
				this.area = new Region((short) (panelX + scl), (short) (panelY + frm), w, h);
			}
			return;
		}
		if (extras[0] == 1) {
			switch (extras[1]) {
			case 0: {
				UiHelper.drawFrame(g, panelX + scl - 1, panelY + frm, w + 2, h + 5, 0);
			}
			}
		} else if (extras[0] == 2) {
			UiHelper.drawHorizontalTrack(g, panelX + scl, panelY + frm, w);
		} else if (extras[0] == 3) {
			UiHelper.drawFrame(g, panelX + scl, panelY + frm, w, h, 1);
		} else if (extras[0] == 4) {
			switch (extras[1]) {
			case 1: {
				switch (this.currentState) {
				case 0: {
					if (this.mailCount > 0 && this.mailList != null) {
						g.setColor(16777215);
						if (this.mailList != null) {
							g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
							this.mailList.draw(g);
							MailListItem item;
							if ((item = (MailListItem) this.mailList.currentItem()) != null && item.isExpanded()) {
								item.paintMenu(g);
							}
						}
					}
					break;
				}
				case 4: {
					if (this.textPanel != null) {
						this.textPanel.paint(g);
						break;
					}
					break;
				}
				}
				break;
			}
			case 2: {
				switch (this.currentState) {
				case 0: {
					// The wrapped hint appears only when the server reported no mails, not while
					// mailCount is still -1.
					if (this.mailCount == 0) {
						g.setColor(16777215);
						final String[] lines = TextUtil.wrapText("\u60a8\u5f53\u524d\u6ca1\u6709\u7ed9\u5728\u7ebfGM\u7559\u8a00\uff0c\u60a8\u53ef\u4ee5\u65b0\u5efa\u4e00\u6761\u7559\u8a00\u3002", g.getFont(), w, true);
						for (int i = 0; i < lines.length; ++i) {
							g.drawString(lines[i], panelX + scl, panelY + frm + i * g.getFont().getHeight(), 20);
						}
						break;
					}
					break;
				}
				}
				break;
			}
			}
		} else if (extras[0] == 30) {
			// The close button is created on its first paint, so it takes no touches until it has
			// been drawn once.
			if (this.popup == null) {
				(this.popup = new CloseButton(panelX + scl, panelY + frm, (byte) 30)).setListener(this);
			}
			this.popup.paint(g);
		}
	}

	/**
	 * Ids 16 and 30 act alike: from the list they reconnect, and from a thread they request the
	 * list again.
	 */
	public final void onAction(final byte btnId) {
		switch (btnId) {
		case 1: {
			this.setState(1);
			break;
		}
		case 8: {
			this.setState(5);
			break;
		}
		case 2: {
			NetSender.requestPage((byte) 1, ((MailListItem) this.mailList.currentItem()).mailId);
			break;
		}
		case 4: {
			NetSender.requestPage((byte) 0, 0);
			break;
		}
		case 16:
		case 30: {
			switch (this.currentState) {
			case 0: {
				this.onPause();
				this.reconnect();
				break;
			}

			case 4: {
				NetSender.requestList();
				PanelRegistry.getCanvas().showWaiting();
				break;
			}
			}
			break;
		}
		}
	}

	/**
	 * Bit 4 in data sends operation 5 for the selected mail and shows the no-argument waiting
	 * dialog.
	 */
	public final void onAction(final PointerState e, final byte id, final int data) {
		if ((data & 0x4) != 0x0) {
			final MailListItem item = (MailListItem) this.mailList.currentItem();
			NetSender.sendOperation(item.mailId, (byte) 5, (byte) 0);
			PanelRegistry.getCanvas().showWaiting();
		}
	}

	/**
	 * Recomputes the mask on every update call, so the buttons follow the list's selection.
	 */
	@Override
	public final void update() {
		this.refreshButtons();
	}

	/**
	 * Timeout callback from showWaiting(this), where pendingState decides the outcome.
	 */
	public final void execute(final byte opcode) {
		switch (this.pendingState) {
		case 1: {
			this.reconnect();
			break;
		}
		case 2: {
			this.currentState = this.previousState;
			break;
		}
		}
	}
}
