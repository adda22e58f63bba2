/*
 * Runs an NPC teleport menu: the constructor asks the server for the destination list of the given
 * context and loads a layout that the MapRenderer draws by calling back drawItem, drawTextBlock
 * and drawItemExt for each cell. Those callbacks create the teleport, return and close buttons and
 * store the list area in bounds. The 0x5001 reply turns bounds into the Region of a ListHost of
 * TransferPanel rows, so at least one paint has to run before that reply is handled. Pressing
 * teleport opens the current row's cost dialog, and the 0x5003 reply reports the outcome.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.evrabex.king.Control.MapScene;

public final class NpcTeleportPanel extends MenuScreen implements ItemRenderer, ActionListener {

	private ListHost listHost;
	/**
	 * Row height for the list, taken once from the shared font's line height.
	 */
	private static int itemHeight = TextUtil.font.getHeight();
	private ListCell[] slots;
	private int[] ids;
	private int[] costs;
	private int[] amounts;
	private String[] names;
	private ObjectId context;
	public Region region;
	private MapRenderer renderer;
	private StatValues statValues;
	private HitRegionMap hitRegionMap;
	private ImageButton teleportButton;
	private ImageButton returnButton;
	private CloseButton closeButton;
	private boolean pressed;
	/**
	 * List area as x, y, width, height, filled by the first drawItemExt call for a type-3 cell.
	 */
	private int[] bounds;

	public NpcTeleportPanel(ObjectId context) {
		this.context = context;
		Navigator.requestTeleportList(context);
		renderer = new MapRenderer("mf", "124.mf");
		statValues = new StatValues();
		// Maps screen points to the layout's cells; onPointer uses it to route touches.
		hitRegionMap = new HitRegionMap(renderer, statValues, 5, 0, 0);
	}

	public final void onKey(int rightOption) {
		if (rightOption == -22) {
			reconnect();
		}
	}

	public final void onPacket(PacketReader pr) {
		switch (pr.getMsgType()) {
		case 0x5001:
			// The entry count is a signed byte, so one reply carries at most 127 destinations.
			byte count = pr.readByte();
			TransferPanel[] tiems = new TransferPanel[count];
			costs = new int[count];
			ids = new int[count];
			amounts = new int[count];
			names = new String[count];
			region = new Region((short) bounds[0], (short) bounds[1], (short) bounds[2], (short) bounds[3]);
			for (int i = 0; i < count; i++) {
				ids[i] = pr.readInt();
				names[i] = pr.readString();
				amounts[i] = pr.readInt();
				// The fourth int of each entry is read only to keep the reader aligned; it is not
				// stored.
				pr.readInt();
				costs[i] = pr.readInt();
				tiems[i] = new TransferPanel(this);
				tiems[i].nameText = names[i];
				// The row shows the entry's third field as its gold figure: a value of 500 gives
				// "500  金币".
				tiems[i].valueText = amounts[i] + "  金币";
			}
			slots = tiems;
			listHost = new ListHost(slots, itemHeight, region);
			break;
		case 0x5003:
			MapScene.hideMessage();
			// The status tag selects the outcome. Only tag 3 carries its own text, which is read
			// before the switch so the reader stays in step. Any other tag only clears the
			// message.
			byte tag = pr.getStatus();
			String txt = null;
			if (tag == 3) {
				txt = pr.readString();
			}
			switch (tag) {
			case 0: // moved: back to the map and its controls, as the world map's teleport (WorldMapView, 20487)
				com.evrabex.king.Control.ActionController.getMapScene().setState(0);
				break;
			case 1:
				PanelRegistry.getCanvas().showMessage("没有传送功能");
				break;
			case 2:
				PanelRegistry.getCanvas().showMessage("传送参数错误");
				break;
			case 3:
				PanelRegistry.getCanvas().showMessage(txt);
				break;
			case 4:
				PanelRegistry.getCanvas().showMessage("传送所需金币不足");
				break;
			}
			break;
		}
	}

	public final void paint(Graphics g) {
		renderer.render(g, this, statValues);
		g.setColor(255, 255, 255);
		if (listHost != null) {
			listHost.draw(g);
			TransferPanel item = (TransferPanel) listHost.currentItem();
			if (item != null) {
				if (item.isSelectable()) {
					item.paintExtra(g);
				}
			}
		}
	}

	public final void onPointer(PointerState pointer) {
		if (pointer.pressed) {
			// A gesture is tracked only when it starts inside the hit map. pressed then stays set
			// until the pointer is tapped, so the moves and release of that gesture keep routing
			// here.
			if (!hitRegionMap.containsPoint(pointer.startPos[0], pointer.startPos[1])) {
				return;
			}
			pressed = true;
		}
		if (pressed) {
			// Routing uses the start position, so a drag belongs to the cell where it began. Cell
			// type 1 is the list and other typed cells are ignored. Points outside every cell go
			// to the close, teleport and return buttons in that order until one takes them.
			int[] dir = hitRegionMap.regionAt(pointer.startPos[0], pointer.startPos[1]);
			if (dir != null) {
				switch (dir[0]) {
				case 1:
					if (listHost != null) {
						listHost.handlePointer(pointer);
					}
					break;
				}
			} else if ((closeButton == null || !closeButton.handleTouch(pointer))
					&& (teleportButton == null || !teleportButton.handleTouch(pointer)) && returnButton != null) {
				returnButton.handleTouch(pointer);
			}
		}
		if (pointer.tapped) {
			pressed = false;
		}
	}

	public final void onAction(byte itemId) {
		if (itemId == 0) {
			if (listHost != null) {
				TransferPanel item = (TransferPanel) listHost.currentItem();
				if (item != null) {
					// Teleport opens the highlighted destination's cost dialog, and does nothing
					// while the list has not arrived or no row is current.
					item.showCostDialog();
					return;
				}
			}
		} else if (itemId == 1) {
			// Return (1) and the close button (30) both leave through reconnect, as key -22 does
			// in onKey.
			reconnect();
		} else if (itemId == 30) {
			reconnect();
		}
	}

	public final void reload() {
	}

	public final void onPause() {
	}

	public final int[] getCosts() {
		return costs;
	}

	public final int[] getIds() {
		return ids;
	}

	public final int[] getAmounts() {
		return amounts;
	}

	public final int getSelectedIndex() {
		// Relies on listHost, so it works only after the 0x5001 list has been received.
		return listHost.getSelectedIndex();
	}

	public final String[] getNames() {
		return names;
	}

	public final ObjectId getContext() {
		return context;
	}

	public final void drawItem(Graphics g, short cellX, short cellY, short x, short y, int[] contents) {
		int cx = cellX + x;
		int cy = cellY + y;
		if (contents[0] == 0x01) {
			UiHelper.drawIcon(g, cx, cy);
		} else if (contents[0] == 2) {
			g.drawImage(ImageBank.getXianImage(), cx, cy, Graphics.HCENTER | Graphics.TOP);
		} else if (contents[0] == 3) {
			if (contents[1] == 1) {
				// Buttons are created on the first paint of their cell at that position and drawn
				// only from the next paint on, so they appear one frame after the layout first
				// draws.
				if (teleportButton == null) {
					teleportButton = new ImageButton("传送", cx, cy, (byte) 0);
					teleportButton.setListener(this);
				} else {
					teleportButton.paint(g);
				}
			} else if (contents[1] == 2) {
				if (returnButton == null) {
					returnButton = new ImageButton("返回", cx, cy, (byte) 1);
					returnButton.setListener(this);
				} else
					returnButton.paint(g);
			}
		}
	}

	public final void drawTextBlock(Graphics g, String[] text, short cellX, short cellY, short x, short y, short cellW,
			short cellH, int selected, int top, int size, int count, int[] contents) {
		int cx = cellX + x;
		int cy = cellY + y;
		if (text[0].equals("传送点")) {
			UiHelper.drawTextWithAlign(g, text[0], cx, cy, 4, 0);
		} else
			UiHelper.drawTextWithAlign(g, text[0], cx, cy, 1, 0);
	}

	public final void drawItemExt(Graphics g, short cellX, short cellY, short x, short y, short cellW, short cellH,
			int[] contents) {
		int cx = cellX + x;
		int cy = cellY + y;
		short sw = cellW;
		short sh = cellH;
		if (contents[0] == 1) {
			UiHelper.drawFrame(g, cx, cy, sw, sh, 1);
		} else if (contents[0] == 2) {
			UiHelper.drawHorizontalTrack(g, cx, cy, sw);
		} else if (contents[0] == 3) {
			// Only the first type-3 cell sets bounds, so the list Region keeps that first position
			// even if later paints pass other values.
			if (bounds == null) {
				bounds = new int[4];
				bounds[0] = cx;
				bounds[1] = cy;
				bounds[2] = sw;
				bounds[3] = sh;
			}
		} else if (contents[0] == 30) {
			if (closeButton == null) {
				closeButton = new CloseButton(cellX + x, cellY + y, (byte) 30);
				closeButton.setListener(this);
			}
			closeButton.paint(g);
		}
	}
}
