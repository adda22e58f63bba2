/*
 * Crafting panel built from a layout file that MapRenderer renders through the drawItem,
 * drawItemExt and drawTextBlock callbacks. An ItemPanel lists bag items, and picking an enabled
 * one sends an info request and shows a wait indicator. Reply 11132 fills the pending item,
 * quantity, two amounts, a name, quality and result name, which the callbacks paint. The confirm
 * button sends the next request, and on status 0 reply 11134 queues a result dialog; closing that
 * dialog re-selects the result item. Calls with a null Graphics form a layout pass that records
 * the hit area and builds buttons instead of drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.evrabex.king.Control.MapScene;
import com.evrabex.king.Control.ActionController;

public final class ComposePanel extends MenuScreen implements SelectListener, ItemRenderer, ItemCallback, ActionListener, DialogCallback {

	/**
	 * Handed this panel in closePanel.
	 */
	private Consumer navigator;
	private ObjectId gameContext;

	private MapRenderer renderer;
	private StatValues stats;
	private ItemPanel menu;

	/**
	 * Non-null while a MapScreen4 dialog from onResult is up; paint draws nothing until accept
	 * clears it.
	 */
	private MapScreen4 mapScreen;

	/**
	 * Filled by a successful 11132 reply. Together with selectedItem, it gates the confirm button
	 * and the result labels.
	 */
	private ItemInfo2 pendingItem;
	private ItemInfo2 selectedItem;
	/**
	 * Read from a successful 11134 reply and re-selected when its result dialog closes.
	 */
	private ItemInfo2 resultItem;
	private short quantity;
	private int materialA;
	private int materialB;
	private String itemName;
	/**
	 * When 1, confirming first shows resultName in a dialog before the request is sent.
	 */
	private byte quality;
	private String resultName;

	/**
	 * Scroll positions handed back to drawScrollingLabel each frame, one per scrolling label.
	 */
	private int scrollOffset1;
	private int scrollOffset2;
	private int scrollOffset3;

	/**
	 * x, y, width and height of the compose area, recorded in the first layout pass and read by
	 * onAction.
	 */
	private short[] hitArea;

	private CloseButton hintBubble;
	private ImageButton confirmButton;

	public ComposePanel(Consumer navigator, ObjectId gameContext) {
		this.navigator = navigator;
		this.gameContext = gameContext;
		this.renderer = new MapRenderer("mf", "165.mf");
		this.stats = new StatValues();
		// Layout pass: with null Graphics the callbacks only capture positions and create buttons.
		this.renderer.render((Graphics)null, this, this.stats);
		this.menu = new ItemPanel(this, this);
		this.menu.setListener(this);
		this.menu.setMode((byte)1);
	}

	public final void reload() {
	}

	public final void paint(Graphics g) {
		// Nothing is drawn while the map screen dialog is open.
		if (this.mapScreen != null) {
			return;
		}
		this.renderer.render(g, this, this.stats);
		this.menu.paint(g);
	}

	public final void onKey(int keyCode) {
	}

	public final void onPointer(PointerState event) {
		// Touches go to the hint bubble first, then the menu, then the confirm button. Each
		// earlier handler that returns true consumes the event, and the button takes touches only
		// once an item is selected.
		if (this.hintBubble == null || !this.hintBubble.handleTouch(event)) {
			if (this.menu == null || !this.menu.handlePointer(event)) {
				if (this.confirmButton != null && this.selectedItem != null) {
					this.confirmButton.handleTouch(event);
				}
			}
		}
	}

	private void composeSelected() {
		ItemInfo2 entry = this.menu.getSelectedItem();
		ItemInfo2 chosen = entry;
		ItemInfo2 spare = entry;
		// Disabled entries (see refresh) are ignored.
		if (entry.enabled) {
			this.selectItem(chosen);
		}
	}

	/**
	 * quantity and resultItem keep their values; everything that gates drawing is cleared.
	 */
	private void clearSelection() {
		this.selectedItem = null;
		this.pendingItem = null;
		this.materialA = 0;
		this.materialB = 0;
		this.itemName = null;
		this.quality = 0;
		this.resultName = null;
	}

	private void selectItem(ItemInfo2 entry) {
		// Old reply data is dropped before the new request, so stale amounts aren't drawn while
		// waiting.
		this.clearSelection();
		this.selectedItem = entry;
		Navigator.openItemInfo(this.gameContext, this.selectedItem.owner);
		PanelRegistry.getCanvas().showWaiting();
	}

	public final void onPacket(PacketReader message) {
		switch (message.getMsgType()) {
			case 11132: {
				MapScene.hideMessage();
				if (message.getStatus() == 0) {
					this.pendingItem = new ItemInfo2();
					// Fields are read in the packet's order; reordering these reads misreads every
					// later field.
					this.pendingItem.owner = PacketDecoder.readBlock8(message);
					this.pendingItem.setIconId(message.readShort());
					this.pendingItem.label = message.readString();
					this.pendingItem.tier = message.readByte();
					this.quantity = message.readShort();
					this.materialA = message.readInt();
					this.materialB = message.readInt();
					this.itemName = message.readString();
					this.quality = message.readByte();
					this.resultName = message.readString();
					return;
				}
				// On failure the selection is cleared too, which hides the confirm button and
				// labels, and the packet's text is shown as a hint.
				this.clearSelection();
				PanelRegistry.getCanvas().showHint(message.readString());
				return;
			}
			case 11134: {
				MapScene.hideMessage();
				if (message.getStatus() == 0) {
					this.resultItem = PacketDecoder.readSpriteEntry(message);
					CraftResultDialog resultCell = new CraftResultDialog(this);
					resultCell.setItem(this.resultItem);
					resultCell.setImage(ImageBank.getComposeResultImage());
					ActionController.getMapScene().dialogQueue.push(resultCell);
					return;
				}
				String message2 = message.readString();
				switch (message.getStatus()) {
					// Status 8 pushes a dialog tagged action 1; confirming it opens MapScreen4
					// through onResult.
					case 8: {
						MessageDialog dialog = new MessageDialog(message2, true, true);
						ReviveMenu reviveMenu = new ReviveMenu(this, dialog, (byte)1);
						ActionController.getMapScene().dialogQueue.push(reviveMenu);
						return;
					}
					default: {
						PanelRegistry.getCanvas().showHint(message2);
						return;
					}
				}
			}
			default: {
				// Any other message type goes to the bag panel.
				this.menu.onPacket(message);
			}
		}
	}

	public final void onPause() {
	}

	public final void closePanel() {
		this.navigator.accept(this);
		// finished is set after the navigator has been handed this panel.
		this.finished = true;
	}

	public final void accept(Object message) {
		if (message instanceof ItemPanel) {
			this.closePanel();
			return;
		}
		// Closing the result dialog resets the menu and requests info for the new item, so
		// composing can continue from it.
		if (message instanceof CraftResultDialog) {
			this.menu.reset();
			this.selectItem(this.resultItem);
			return;
		}
		if (message instanceof MapScreen4) {
			this.mapScreen = null;
		}
	}

	public final void drawItem(Graphics g, short dx, short dy, short dw, short dh, int[] param) {
		if (g == null) {
			return;
		}
		// The clip is widened to the full screen before each draw.
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		// param[0] picks the layout group and param[1] the element within it; icons are inset 2 px
		// inside their frame.
		if (param[0] == 1) {
			if (param[1] == 2) {
				g.drawImage(ImageBank.getTouchPointImage(4), dx + dw, dy + dh, 20);
				if (this.pendingItem != null) {
					UiHelper.drawItemIcon(g, this.pendingItem, dx + dw + 2, dy + dh + 2);
					return;
				}
				return;
			} else {
				if (param[1] == 3) {
					UiHelper.drawIconAndWidth(g, (byte)0, dx + dw + 1, dy + dh + 1 + 3);
					return;
				}
				if (param[1] == 4) {
					UiHelper.drawIconAndWidth(g, (byte)1, dx + dw + 4, dy + dh + 1 + 3);
					return;
				} else {
					// The selected item's icon is drawn only once the server reply has arrived.
					if (param[1] == 5 && this.selectedItem != null && this.pendingItem != null) {
						UiHelper.drawItemIcon(g, this.selectedItem, dx + dw + 2, dy + dh + 2);
					}
					return;
				}
			}
		} else {
			if (param[0] == 2) {
				g.drawImage(ImageBank.getJyImage(), dx + dw, dy + dh, 3);
				return;
			}
			if (param[0] == 3) {
				if (param[1] == 1) {
					// The two amounts from the reply are drawn with digit separators.
					UiHelper.drawNumberWithSeparators(g, this.materialA, dx + dw, dy + dh);
					return;
				}
				if (param[1] == 2) {
					UiHelper.drawNumberWithSeparators(g, this.materialB, dx + dw, dy + dh);
					return;
				}
			} else if (param[0] == 4) {
				if (param[1] == 1) {
					// The menu's cursor and scroll bar are positioned from layout coordinates.
					this.menu.setCursor((short)(dx + dw), (short)(dy + dh));
					return;
				}
			} else if (param[0] == 5 && param[1] == 1) {
				this.menu.setScroll((short)(dx + dw), (short)(dy + dh), (short)0);
				return;
			}
			return;
		}
	}

	public final void drawItemExt(Graphics g, short dx, short dy, short dw, short dh, short off, short count, int[] param) {
		if (g == null) {
			// layout pass: remember the compose button's hit area
			if (param[0] == 3 && param[1] == 1) {
				// Only the first layout pass records the area; later passes keep it.
				if (this.hitArea == null) {
					this.hitArea = new short[4];
					this.hitArea[0] = (short)(dx + dw);
					this.hitArea[1] = (short)(dy + dh);
					this.hitArea[2] = off;
					this.hitArea[3] = count;
					return;
				}
			}
			return;
		}
		if (param[0] == 1) {
			if (param[1] == 0) {
				UiHelper.drawFrame(g, dx + dw, dy + dh, off, count, 0);
				return;
			}
			UiHelper.drawFrame(g, dx + dw, dy + dh, off, count, 1);
			return;
		} else {
			if (param[0] == 2) {
				UiHelper.drawHorizontalTrack(g, dx + dw, dy + dh, off);
				return;
			}
			if (param[0] == 4) {
				if (param[1] == 0) {
					if (this.pendingItem != null) {
						// Label colour is chosen by the item's tier in colorPaletteA.
						this.scrollOffset1 = UiHelper.drawScrollingLabel(g, this.pendingItem.label, dx + dw, dy + dh + 5, off, GameConfig.colorPaletteA[this.pendingItem.tier], this.scrollOffset1, true, false);
						return;
					}
					return;
				} else {
					if (param[1] == 1 && this.selectedItem != null && this.pendingItem != null) {
						// Shows the selected item with its quantity, e.g. a label "Ore" and
						// quantity 3 give "Ore * 3".
						this.scrollOffset2 = UiHelper.drawScrollingLabel(g, new StringBuffer(String.valueOf(this.selectedItem.label)).append(" * ").append(this.quantity).toString(), dx + dw, dy + dh + 5, off, GameConfig.colorPaletteA[this.selectedItem.tier], this.scrollOffset2, true, false);
					}
					return;
				}
			} else if (param[0] == 5) {
				if (param[1] == 0 && this.itemName != null) {
					this.scrollOffset3 = UiHelper.drawScrollingLabel(g, this.itemName, dx + dw, dy + dh, off, 16041775, this.scrollOffset3, true, false);
				}
				return;
			} else {
				if (param[0] == 30) {
					// Created at its first painted position; its action 30 closes the panel
					// through onAction.
					if (this.hintBubble == null) {
						this.hintBubble = new CloseButton(dx + dw, dy + dh, (byte)30);
						this.hintBubble.setListener(this);
					}
					this.hintBubble.paint(g);
				}
				return;
			}
		}
	}

	public final void drawTextBlock(Graphics g, String[] stats, short dx, short dy, short dw, short dh, short unused1, short unused2, int unused3, int unused4, int unused5, int unused6, int[] param) {
		if (g == null) {
			if (param[0] == 3 && param[1] == 0) {
				// The button text comes from the layout's first string, and its action code 2 is
				// handled in onAction(byte).
				if (this.confirmButton == null) {
					this.confirmButton = new ImageButton(stats[0], dx + dw, dy + dh, (byte)2);
					this.confirmButton.setListener(this);
				}
			}
			return;
		}
		if (param[0] == 1) {
			UiHelper.drawTextWithStyle(g, stats[0], dx + dw, dy + dh, 4);
		} else if (param[0] == 2) {
			UiHelper.drawTextWithStyle(g, stats[0], dx + dw, dy + dh, 5);
		} else if (param[0] == 3 && this.selectedItem != null && this.pendingItem != null) {
			this.confirmButton.paint(g);
			return;
		}
	}

	public final void refresh() {
		GameContext context = GameContext.getInstance();
		// A slot is enabled only if its bag is ready and hasFlag22 holds; every slot in a bag that
		// isn't ready is disabled.
		for (byte groupIndex = 0; groupIndex < context.getBagCount(); groupIndex = (byte)(groupIndex + 1)) {
			SlotGroup group;
			if ((group = context.getBag(groupIndex)).isReady()) {
				for (byte slotIndex = 0; slotIndex < group.getCapacity(); slotIndex = (byte)(slotIndex + 1)) {
					ItemInfo2 item;
					if ((item = group.getSlot(slotIndex)) != null) {
						if (item.hasFlag22()) {
							boolean flag = true;
							ItemInfo2 alias = item;
							item.enabled = flag;
						} else {
							boolean flag = false;
							ItemInfo2 alias = item;
							item.enabled = flag;
						}
					}
				}
			} else {
				for (byte slotIndex = 0; slotIndex < group.getCapacity(); slotIndex = (byte)(slotIndex + 1)) {
					ItemInfo2 item;
					if ((item = group.getSlot(slotIndex)) != null) {
						boolean flag = false;
						ItemInfo2 alias = item;
						item.enabled = flag;
					}
				}
			}
		}
	}

	public final ChoiceList openMenu(ItemGrid g) {
		String[] labels = ItemPanel.actionLabels;
		ChoiceList choiceList = null;
		// Returns null when nothing is selected. Items passing isHandleOne get labels 0 to 2, with
		// the compose label first when hasFlag22 also holds; other items get labels 0 and 2.
		if (g.getSelectedItem() != null) {
			String[] options = null;
			short originX = g.getHitX();
			short originY = g.getHitY();
			if (g.getSelectedItem().isHandleOne()) {
				if (g.getSelectedItem().hasFlag22()) {
					String[] options2 = new String[4];
					options2[0] = "\u5408\u6210";
					options2[1] = labels[0];
					options2[2] = labels[1];
					options2[3] = labels[2];
					options = options2;
				} else {
					String[] options3;
					options = (options3 = new String[3]);
					options3[0] = labels[0];
					options3[1] = labels[1];
					options3[2] = labels[2];
				}
			} else {
				String[] options4;
				options = (options4 = new String[2]);
				options4[0] = labels[0];
				options4[1] = labels[2];
			}
			choiceList = new ChoiceList();
			choiceList.setItemsAt(options, originX, originY);
		}
		return choiceList;
	}

	public final void runAction(String action) {
		// Matches the compose label that openMenu puts first in the list.
		if (action.equals("\u5408\u6210")) {
			this.composeSelected();
			return;
		}
	}

	public final void onResult(boolean result, boolean arg1, byte action) {
		switch (action) {
			// Action 1 comes from the status-8 dialog; action 2 from the quality-1 confirm dialog,
			// which sends the request once accepted.
			case 1: {
				if (result) {
					this.mapScreen = new MapScreen4(this);
					ActionController.getMapScene().dialogQueue.push(this.mapScreen);
				}
				return;
			}
			case 2: {
				if (result) {
					Navigator.openItemTrade(this.gameContext, this.selectedItem.owner);
					PanelRegistry.getCanvas().showWaiting();
					return;
				}
				return;
			}
			default: {
				return;
			}
		}
	}

	public final void onAction(PointerState event, byte action, int arg2) {
		if (action == 1) {
			boolean f;
			short v0 = event.holdPos[0];
			short v = event.holdPos[1];
			short v2 = v0;
			// Bounds are inclusive: hitArea {40, 100, 60, 20} accepts x 40 to 100 and y 100 to
			// 120.
			if (v2 >= this.hitArea[0] && v2 <= this.hitArea[0] + this.hitArea[2]) {
				int n = (v >= this.hitArea[1])? 1 : 0;
				if (n != 0 && v <= this.hitArea[1] + this.hitArea[3]) {
					f = true;
					if (f) {
						this.composeSelected();
					}
					return;
				}
			}
			f = false;
		}
	}

	public final void onAction(byte type) {
		switch (type) {
			case 2: {
				// Type 2 is the confirm button and type 30 the hint bubble.
				if (this.quality == 1) {
					MessageDialog dialog = new MessageDialog(this.resultName, true, true);
					ReviveMenu reviveMenu = new ReviveMenu(this, dialog, (byte)2);
					ActionController.getMapScene().dialogQueue.push(reviveMenu);
					return;
				}
				Navigator.openItemTrade(this.gameContext, this.selectedItem.owner);
				PanelRegistry.getCanvas().showWaiting();
				return;
			}
			case 30: {
				this.closePanel();
				return;
			}
			default: {
				return;
			}
		}
	}
}
