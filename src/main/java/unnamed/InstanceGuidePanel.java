/*
 * Shows a two-tab panel for one group: tab 0 holds scrollable text and tab 1 a list of items, both
 * filled from a server reply. The constructor and paint both go through renderer.render; when it
 * calls back the draw methods with a null Graphics, they build widgets at their layout positions,
 * and with a real Graphics they paint them. The constructor requests the group's data and shows a
 * waiting screen; reply 17164 then fills four parallel item arrays, sizes the list and adds the
 * title text. Keys and touches go to the tab bar, text view or list according to tabs.selected.
 * Picking an item sends a selection, and a successful 11107 reply queues a dialog.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class InstanceGuidePanel extends MenuScreen implements ResultListener, ItemRenderer, DrawCallback, Refreshable, ActionListener {
	private MapRenderer renderer;
	private StatValues viewState;
	private ScrollableMenu tabs;
	private final String[] tabTitles = {"攻略", "掉落"};
	private int[] itemIds;
	private String[] itemNames;
	private short[] itemIcons;
	private byte[] itemColors;
	private ScrollList4 listView;
	private CloseButton bottomBar;
	private int groupId;
	private ImageButton popupButton;
	private RichTextView scrollPanel;
	private StateBehavior navigator;

	/**
	 * The null-Graphics render runs before the group request is sent because onPacket writes into
	 * listView and scrollPanel. drawItemExt builds those two only during a null-Graphics pass.
	 */
	public InstanceGuidePanel(StateBehavior navigator, MapRenderer renderer, int groupId) {
		this.navigator = navigator;
		this.renderer = renderer;
		this.groupId = groupId;
		this.viewState = new StatValues();
		this.renderer.render(null, this, viewState);
		this.tabs = new ScrollableMenu(tabTitles);
		NetSender.requestGroup(groupId);
		PanelRegistry.getCanvas().showWaiting();
	}

	public final void reload() {
	}

	public final void paint(Graphics g) {
		renderer.render(g, this, viewState);
	}

	/**
	 * Key -22 always closes through the navigator. While the tab bar has focus, 1 and 3 move
	 * between tabs and 2 hands focus to the content, enabling the list only on tab 1. Any other
	 * key, or any key while the tab bar lacks focus, goes to the current tab's content.
	 */
	public final void onKey(int key) {
		if (key == -22) {
			navigator.accept(this);
			return;
		}
		boolean navigated = false;
		// while the tab bar has focus it consumes the navigation keys
		if (tabs.isFocusable()) {
			switch (key) {
				case -22:
					reconnect();
					navigated = true;
					break;
				case 1:
					tabs.selectPrevious();
					navigated = true;
					break;
				case 2:
					tabs.setFocusable(false);
					if (tabs.selected == 1) {
						listView.setEnabled(true);
					}
					navigated = true;
					break;
				case 3:
					tabs.selectNext();
					navigated = true;
					break;
			}
		}
		if (!navigated) {
			switch (tabs.selected) {
				case 0:
					if (scrollPanel != null) {
						// On the text tab, key 0 with the text already scrolled to the top gives
						// focus back to the tab bar instead of scrolling.
						if (key == 0 && scrollPanel.scrollTop == 0) {
							tabs.setFocusable(true);
							return;
						}
						scrollPanel.navigate(key);
					}
					break;
				case 1:
					if (listView != null) {
						listView.handleKey(key);
					}
					break;
			}
		}
	}

	/**
	 * Touches are tried in order: close bar, then the popup button (only on the item tab), then
	 * tabs, then the text view, then the list. A hit on the text view stops here only while tab 0
	 * is selected, so on tab 1 the list still gets the event.
	 */
	public final void onPointer(PointerState evt) {
		if (bottomBar != null && bottomBar.handleTouch(evt)) {
			return;
		}
		if (popupButton != null && tabs.selected == 1 && popupButton.handleTouch(evt)) {
			return;
		}
		if (tabs.handleTouch(evt)) {
			return;
		}
		if (scrollPanel.handleEvent(evt) && tabs.selected == 0) {
			return;
		}
		listView.handleTouch(evt);
	}

	public final void onPause() {
	}

	/**
	 * Item records are read in wire order: an int id, a string name, a short icon and a byte
	 * color. A size of 0 leaves empty arrays and a list with no rows.
	 */
	public final void onPacket(PacketReader reader) {
		com.evrabex.king.Control.MapScene.hideMessage();
		byte status = reader.getStatus();
		switch (reader.getMsgType()) {
			case 11107: {
				if (status == 0) {
					ServerSelectPage dialog = new ServerSelectPage(PacketDecoder.readClassFile(reader));
					com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(dialog);
				}
				break;
			}
			case 17164: {
				if (status == 0) {
					// The first string in the reply is skipped. The second becomes the text shown
					// on tab 0.
					reader.readString();
					String title = reader.readString();
					short size = reader.readShort();
					itemIds = new int[size];
					itemNames = new String[size];
					itemIcons = new short[size];
					itemColors = new byte[size];
					for (int i = 0; i < size; i++) {
						itemIds[i] = reader.readInt();
						itemNames[i] = reader.readString();
						itemIcons[i] = reader.readShort();
						itemColors[i] = reader.readByte();
					}
					// The row height of 38 matches the value passed when listView is built in
					// drawItemExt.
					listView.rowAt(size, 38);
					scrollPanel.addText(title);
				}
				break;
			}
		}
	}

	/**
	 * In a layout pass (null Graphics), slot (4,3) creates the popup button once, at screen plus
	 * origin coordinates. In a paint pass, slot 3 draws the tab bar and slot (4,3) draws the
	 * button only while the item tab is shown.
	 */
	public final void drawItem(Graphics g, short screenX, short screenY, short originX, short originY, int[] params) {
		if (g == null) {
			if (params[0] == 4 && params[1] == 3 && popupButton == null) {
				popupButton = new ImageButton("查看", screenX + originX, screenY + originY, (byte) 3);
				popupButton.setListener(this);
			}
			return;
		}
		switch (params[0]) {
			case 3:
				tabs.draw(g, (short) (screenX + originX), (short) (screenY + originY), (short) 1);
				return;
			case 4:
				if (params[1] == 3 && tabs.selected == 1) {
					popupButton.paint(g);
				}
				return;
		}
	}

	public final void drawTextBlock(Graphics g, String[] textLines, short screenX, short screenY, short originX, short originY, short area1, short area2, int param1, int param2, int param3, int param4, int[] params) {
		if (g == null) {
			return;
		}
		switch (params[0]) {
			case 1:
				// The heading's x is the area's midpoint (x plus half of area1), so 4 and 1 set
				// how the label is aligned about that point.
				UiHelper.drawTextWithAlign(g, "首领详情", screenX + originX + area1 / 2, screenY + originY, 4, 1);
				return;
		}
	}

	/**
	 * In a layout pass, slot 5 creates the list and the text view over the same rectangle, because
	 * only the selected tab's view is painted there. The list starts disabled so keys stay with
	 * the tab bar. Slot 30 creates the close bar once.
	 */
	public final void drawItemExt(Graphics g, short screenX, short screenY, short originX, short originY, short length, short height, int[] params) {
		if (g == null) {
			if (params[0] == 5) {
				if (listView == null) {
					listView = new ScrollList4(screenX + originX, screenY + originY, length, height, 2, 38, false, true, this);
					listView.setItemSelectListener(this);
					listView.setEnabled(false);
					listView.setEndListener(this);
				}
				if (scrollPanel == null) {
					scrollPanel = new RichTextView(null, (short) (screenX + originX), (short) (screenY + originY), length, height, false, false);
					return;
				}
				return;
			}
			if (params[0] == 30 && bottomBar == null) {
				bottomBar = new CloseButton(screenX + originX, screenY + originY, (byte) 30);
				bottomBar.setListener(this);
			}
			return;
		}
		switch (params[0]) {
			case 1:
				if (params[1] == 0) {
					UiHelper.drawFrame(g, screenX + originX, screenY + originY, length, height, 0);
				} else if (params[1] == 1) {
					UiHelper.drawFrame(g, screenX + originX, screenY + originY, length, height, 1);
				}
				return;
			case 2:
				UiHelper.drawHorizontalTrack(g, screenX + originX, screenY + originY, length);
				return;
			case 30:
				bottomBar.paint(g);
				return;
			case 5:
				switch (tabs.selected) {
					case 0:
						scrollPanel.paint(g);
						return;
					case 1:
						listView.paint(g);
						return;
				}
				return;
		}
	}

	/**
	 * Paints one list row, clipped to its bounds. The highlight is inset 2 pixels on each side.
	 * The icon sits at x+5 and the name at x+45, colored through a palette index; anchor 20 is
	 * TOP|LEFT.
	 */
	public final void draw(Graphics g, int index, int x, int y, int width, int height, boolean highlighted) {
		g.setClip(x, y, width, height);
		if (highlighted) {
			UiHelper.clipAndDrawTiles(g, x + 2, y, width - 2 * 2, height);
		}
		g.drawImage(ImageBank.getBItemImage(itemIcons[index]), x + 5, y, 20);
		g.setColor(GameConfig.colorPaletteA[itemColors[index]]);
		g.drawString(itemNames[index], x + 5 + 40, y + 4, 20);
	}

	public final void onResult(int result, int code) {
		switch (code) {
			case 5:
				// Ignores the choice if no item list has arrived yet or the index is outside it,
				// e.g. a cursor of 3 with only 3 items.
				if (itemIds == null || result < 0 || result >= itemIds.length) {
					break;
				}
				NetSender.sendSelection(groupId, itemIds[result]);
				PanelRegistry.getCanvas().showWaiting();
				break;
		}
	}

	/**
	 * Puts key focus back on the tab bar and disables the list, the same state the list starts in.
	 */
	public final void refresh() {
		tabs.setFocusable(true);
		listView.setEnabled(false);
	}

	public final void onAction(byte actionId) {
		switch (actionId) {
			case 30:
				navigator.accept(this);
				break;
			case 3:
				// The popup button reuses the list-selection path, sending the item under the
				// cursor.
				onResult(listView.getCursor(), 5);
				break;
		}
	}
}
