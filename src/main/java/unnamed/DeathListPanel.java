/*
 * Shows a scrollable list of ListItem rows under three column headings whose positions come from
 * the TeleportPanel's three rects, and passes list actions on to the server. Confirming a row (bit
 * 2 of the action state) makes that item send its request and marks the panel pending. While
 * pending, each new item list re-sends for the selected row, and the record set through setRecord
 * is painted over the list and gets pointer input first. Packet 16151 is handed to the selected
 * item.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.MapScene;

public final class DeathListPanel extends ScrollablePanel implements SelectListener {

	private TeleportPanel teleport;
	private DeathRecord record;
	private boolean pending;

	public DeathListPanel(ListItem[] list, TeleportPanel panel, Region region) {
		super(region.posX, region.posY, region.width, region.height);
		// Registers itself as its own select listener, so itemSelected below receives the list's
		// selections.
		onEvent(this);
		items = list;
		teleport = panel;
	}

	public final void paint(Graphics g) {
		// 绘制列标题。
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setColor(GameConfig.colorPaletteC[1]);
		UiHelper.drawTextWithAlign(g, "名称", teleport.rect1.getX() + teleport.rect1.getW() / 2,
				teleport.rect1.getY(), 4, 1);
		UiHelper.drawTextWithAlign(g, "国家", teleport.rect2.getX() + teleport.rect2.getW() / 2,
				teleport.rect2.getY(), 4, 1);
		UiHelper.drawTextWithAlign(g, "装备丢失", teleport.rect3.getX() + teleport.rect3.getW() / 2,
				teleport.rect3.getY(), 4, 1);

		super.paint(g);

		// 绘制选中项。
		if (focused) {
			ListItem selected = ((ListItem) items[getSelectedIndex()]);
			selected.paint(g);
		}

		if (pending) {
			if (record != null) {
				record.paint(g);
				if (items[getSelectedIndex()] != null) {
					MapScene.hideMessage();
				}
			}
		}
	}

	public final void draw(Graphics g, int index, int baseX, int baseY, int width, int rowHeight, boolean selected) {
		ListItem[] refreshList = null;
		refreshList = (ListItem[]) items;
		ListItem item = refreshList[index];
		item.setSelected(selected);
		// Rows are laid out against the same column rects as the headings in paint: the name
		// column at its left edge and the other two at their centres, so each row lines up under
		// its titles.
		item.drawRow(g, teleport.rect1.getX(),
				(teleport.rect2.getX() + teleport.rect2.getW() / 2),
				(teleport.rect3.getX() + teleport.rect3.getW() / 2), baseY);
	}

	// 列表滚动和输入事件。
	public final void onAction(PointerState pointer, byte col, int state) {
		// Only bit 2 of state counts as a confirm; other action states are ignored.
		if ((state & 2) != 0) {
			ListItem item = ((ListItem) items[getSelectedIndex()]);
			item.sendRequest();
			pending = true;
		}
	}

	public final void setItems(ListItem[] list, int idx) {
		super.setItems(list, idx);
		// A pending request follows the list: after a refresh the newly selected row re-sends, and
		// an empty list ends the pending state because there is no row left to ask about.
		if (pending) {
			if (list.length > 0) {
				ListItem item = ((ListItem) list[getSelectedIndex()]);
				item.sendRequest();
			} else {
				pending = false;
			}
		}
	}

	public final void stop() {
		super.stop();
	}

	public final ListItem getSelected() {
		return (ListItem) items[getSelectedIndex()];
	}

	public final void requestPage(int mapId, int posY, int posX) {
		// 三个参数拼成一个请求发送。
		byte[] mId = ByteCodec.byteToBytes((byte) mapId);
		byte[] pY = ByteCodec.byteToBytes((byte) posY);
		// posX is narrowed to a byte before widening, so only its low 8 bits survive,
		// sign-extended into two bytes: 200 becomes -56.
		byte[] pX = ByteCodec.shortToBytes((short) (byte) posX);
		byte[] d = Navigator.concat(new byte[][] { mId, pY, pX });
		Navigator.send(16128, d);
		PanelRegistry.getCanvas().showWaiting();
	}

	public final void onKey(int id) {
		if (id == -22) {
			teleport.goBack();
		}
	}

	// 输入处理。
	public final boolean onPointer(PointerState event) {
		if (pending && record != null && record.handlePointer(event)) { // the open record lies over the list: its 删除/延长/X first
			return true;
		}
		if (items.length > 0) {
			if (super.onPointer(event)) {
				return true;
			}
		}
		// Without a pending request the record is still offered the event, but only after the list
		// has declined it.
		if (record != null && record.handlePointer(event)) {
			return true;
		}
		return false;
	}

	public final void setRecord(DeathRecord d) {
		record = d;
	}

	public final void itemSelected(int selectedId) {
		ListItem di = ((ListItem) items[selectedId]);
		// The selected row's item id goes out as a four-byte int under message 16132.
		byte[] itemInfo = ByteCodec.intToBytes(di.getItemId());
		Navigator.send(16132, itemInfo);
	}

	public final void onPacket(PacketReader pr) {
		short msg = pr.getMsgType();
		switch (msg) {
		case 16151:
			if (items[getSelectedIndex()] != null) {
				ListItem item = ((ListItem) items[getSelectedIndex()]);
				item.requestExtend(pr);
			}
			break;
		}
	}
}
