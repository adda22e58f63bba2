/*
 * Shows a server-supplied relation list in a scrollable list and turns the option picked for the
 * selected row into a server request. The constructor's render with null Graphics makes
 * drawItemExt build the list, while the add-block button is created on a later painted call.
 * reload requests the list, onPacket fills friendTable from the reply, and setTitle stores the
 * cursor so the refreshed list keeps its place. The button opens a name form whose commandAction
 * sends a block request by name.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import com.evrabex.king.Control.MapScene;
import com.evrabex.king.Control.GameLoop;

public final class FriendMenuPanel extends Panel implements
		ItemRenderer, DrawCallback, CommandListener, ActionListener {

	private final String[] botNm = { "添加好友", "添加屏蔽" };
	private final String[] slotNm = { "查看资料", "去除屏蔽", "加为好友" };

	private TableData friendTable;
	private ScrollList4 friendList;
	private int nameScroll;
	private MapRenderer renderer;
	private StatValues values;
	private int lastCursor;
	private TextField nameField;
	private CommandForm nameForm;
	private ImageButton blockButton;

	public FriendMenuPanel(MapRenderer renderer) {
		this.renderer = renderer;
		// drawItemExt treats null Graphics as a setup call, so this pass creates friendList, which
		// onPacket uses.
		this.values = new StatValues();
		this.values.mode = 2;
		this.renderer.render(null, this, this.values);
	}

	public void reload() {
		// Relation type 1 is the same value used by the remove option in setTitle and by
		// commandAction's request by name.
		NetSender.requestRelationList((byte) 1);
		PanelRegistry.getCanvas().showWaiting();
	}

	public void drawContent(Graphics g) {
		this.renderer.render(g, this, this.values);
	}

	public void setTitle(String option) {
		// Options are matched against slotNm by value, so getItems must return labels from that
		// array; each branch uses the cursor as an index into friendTable.ids.
		if (option.equals(this.slotNm[0])) {
			NetSender.requestProfile(this.friendTable.ids[this.menuList.getCursor()]);
			PanelRegistry.getCanvas().showWaiting();
		} else if (option.equals(this.slotNm[1])) {
			NetSender.removeRelation(
					this.friendTable.ids[this.menuList.getCursor()], (byte) 1);
			PanelRegistry.getCanvas().showWaiting();
		} else if (option.equals(this.slotNm[2])) {
			NetSender.addRelation(
					this.friendTable.ids[this.menuList.getCursor()], (byte) 0);
			PanelRegistry.getCanvas().showWaiting();
		} else {
			MapScene.showHint("无效功能");
		}
		// Saved, even for an unrecognised option, so onPacket can restore the cursor after the
		// refresh.
		this.lastCursor = this.menuList.getCursor();
	}

	public String[] getItems() {
		// Null, meaning no menu, before the list exists, after onPause clears the table, or when
		// the table is empty.
		if ((this.menuList == null) || (this.friendTable == null)
				|| (this.friendTable.size <= 0)) {
			return null;
		}
		String[] options;
		// A true flag, which draw shows as a level rather than the offline label, adds the profile
		// option.
		if (this.friendTable.flags[this.menuList.getCursor()]) {
			options = new String[] { this.slotNm[1], this.slotNm[0],
					this.slotNm[2] };
		} else {
			options = new String[] { this.slotNm[1], this.slotNm[2] };
		}
		return options;
	}

	public void onShow() {
	}

	public void onPacket(PacketReader packet) {
		switch (packet.getMsgType()) {
		case 8709:
			byte status = packet.getStatus();
			// This byte must be read before the table is decoded; only status 0 with result 1
			// refreshes the list.
			byte result = packet.readByte();
			if (status == 0 && result == 1) {
				this.friendTable = PacketDecoder.readEntryTable(packet);
				if (this.friendTable != null) {
					this.friendList.rowAt(this.friendTable.size, TextUtil.font.getHeight());
					// keep the cursor inside the refreshed list
					if (this.lastCursor >= this.friendList.getItemCount()) {
						// Example: lastCursor 4 with 4 rows moves the cursor to 3.
						this.friendList.setCursor(this.lastCursor - 1);
					} else {
						this.friendList.setCursor(this.lastCursor);
					}
				} else
					this.friendList.rowAt(0, TextUtil.font.getHeight());

				this.friendList.setEnabled(true);
			}
			break;
		}
	}

	public void onPause() {
		this.friendTable = null;
	}

	public void drawItem(Graphics g, short x, short y,
			short dx, short dy, int[] args) {
		if (g == null) {
			return;
		}
		// The button is created on the first painted call and drawn from the next one on; its
		// action 0 reaches onAction.
		if (args[0] == 5) {
			if (this.blockButton == null) {
				this.blockButton = new ImageButton("添加屏蔽",
						x + dx, y + dy,
						(byte) 0);
				this.blockButton.setListener(this);
				return;
			}

			this.blockButton.paint(g);
		}
	}

	public void drawTextBlock(Graphics g, String[] lines, short x,
			short y, short dx, short dy, short width, short height,
			int startIndex, int count, int lineHeight, int color, int[] args) {
		if (g == null) {
			return;
		}
	}

	public void drawItemExt(Graphics g, short x, short y,
			short dx, short dy, short width, short height, int[] args) {
		if (g == null) {
			// Null Graphics marks the setup pass, which sets the session channel and stores the
			// new list both here and in the inherited menuList that setTitle and getItems read.
			if (args[0] == 5) {
				SessionState.getInstance().setChannel(419);
				this.friendList = new ScrollList4((x + dx),
						(y + dy), width, height, 2, this);
				this.menuList = this.friendList;
				this.menuList.setTouchListener(this);
				this.menuList.setStyle((byte) 1);
			}

			return;
		}
		switch (args[0]) {
		case 5:
			this.menuList.paint(g);
			break;
		}
	}

	public void draw(Graphics g, int index, int x, int y,
			int width, int height, boolean selected) {
		int color;
		if (selected) {
			UiHelper.clipAndDrawTiles(g, x, y, width, height);

			color = GameConfig.colorPaletteC[0];
		} else {
			color = 9956608;
		}
		String status = null;

		String name = this.friendTable.names[index];
		// A false flag overrides either row colour and replaces the level with the offline label.
		if (!this.friendTable.flags[index]) {
			color = 12632256;
			status = "离线";
		} else {
			status = "Lv" + this.friendTable.scores[index];
		}
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setColor(color);
		// Anchor 24 is TOP|RIGHT, so the status ends at the row's right edge; the profession name
		// starts at the midpoint with TOP|LEFT.
		g.drawString(status, x + width, y, 24);
		g
				.drawString(
						GameConfig.basicProfessionNames[this.friendTable.types[index]],
						x + (width >> 1), y, 20);

		// The x terms cancel, leaving half the width minus 38: a 200-pixel row gives 62.
		int nameWidth = x + (width >> 1) - x - 38;
		if (selected) {
			this.nameScroll = UiHelper.drawScrollingLabel(g, name,
					x, y - 3, nameWidth, color, this.nameScroll, true, false);
		} else {
			g.drawString(UiHelper.truncateText(name, nameWidth),
					x, y, 20);
		}
	}

	protected boolean handleTouch(HitRegionMap map, PointerState pointer) {
		if ((this.blockButton != null) && (this.blockButton.handleTouch(pointer))) {
			return true;
		}
		if (super.handleTouch(map, pointer)) {
			return true;
		}
		return false;
	}

	public void onAction(byte action) {
		if (action == 0) {
			createChild(this, "输入加入到黑名单角色的名字");
		}
	}

	// Opens a form with a single text field for the name to block
	private void createChild(CommandListener listener, String label) {
		this.nameForm = GameLoop.createMenu();
		this.nameField = new TextField(label, "", 20, TextField.ANY);

		this.nameForm.append(this.nameField);
		this.nameForm.setCommandListener(listener);
	}

	public void commandAction(Command command,
			Displayable displayable) {
		if (command == this.nameForm.okCommand) {

			// A blank or all-space name shows an alert and keeps the form open; otherwise the
			// trimmed name is sent with relation type 1.
			if (this.nameField.getString().trim().equals("")) {
				Alert alert = new Alert("提示", "屏蔽好友名字不能为空",
						null, AlertType.ALARM);

				GameLoop.getMidlet().showAlert(alert, GameLoop.getMidlet().getCurrentDisplayable());
			} else {

				NetSender.addRelationByName(this.nameField.getString().trim(),
						(byte) 1);

				GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
			}
		} else if (command == this.nameForm.cancelCommand)
			GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
	}

}
