/*
 * A three-tab menu screen whose tabs select states 0, 4 and 1. Each state has its own content
 * panel: shopPanel for state 0, bagPanel for state 4 and listPanel for state 1. Layout comes from
 * dialogFrame, which calls back into drawItem, drawTextBlock and drawItemExt. A pass with null
 * Graphics creates buttons and panels at the laid-out positions, and a pass with real Graphics
 * paints them. Panel data arrives later through onPacket, after reload asks NetSender for it.
 * Touches go through onPointer to the popup, the buttons, the tabs and the active panel in turn,
 * stopping at the first that claims them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.GameLoop;
import com.evrabex.king.Control.MapScene;

public final class MainMenuScene extends MenuScreen implements SelectListener, ItemRenderer, ActionListener {
	private ScrollableMenu tabs;
	private MenuItem listPanel;
	private NpcSelectPanel shopPanel;
	private PlayerListView bagPanel;
	/**
	 * Static, so a new instance reopens the tab used last.
	 */
	private static byte lastTab = 0;
	/**
	 * Maps tab position to state: tab 0 is state 0, tab 1 is state 4 and tab 2 is state 1.
	 */
	private byte[] tabOrder = new byte[]{0, 4, 1};
	private MapRenderer dialogFrame;
	private StatValues pageBuffer;
	private int mapId;
	private CloseButton popup;
	private ImageButton menuButton;
	private ImageButton returnButton;
	/**
	 * While set, paint draws nothing; the constructor clears it.
	 */
	public static boolean closing;

	public MainMenuScene() {
		closing = false;
		dialogFrame = new MapRenderer("mf", "109.mf");
		pageBuffer = new StatValues();
		// The state is restored through tabOrder, so lastTab 1 reopens state 4.
		this.currentState = this.tabOrder[lastTab];
		this.mapId = GameLoop.getContext().getMapId();
		String[] tabNames = new String[]{"N", "\u73a9\u5bb6", "\u51fa\u53e3"};
		this.tabs = new ScrollableMenu(tabNames);
		this.tabs.setListener(this);
		this.reload();
	}

	/**
	 * Syncs lastTab and the tabs' selection with currentState. For states 0 and 4 it requests
	 * server data while that panel is still missing, then runs the null-Graphics layout pass,
	 * which creates the panel the reply will fill. States 2 and 3 return before the layout pass.
	 */
	public final void reload() {
		switch(this.currentState) {
		case 0:
			lastTab = 0;
			this.tabs.setFocusable(true);
			this.tabs.selectIndex((short) lastTab);
			if (this.shopPanel == null) {
				NetSender.requestShopData();
			}
			break;
		case 1:
			lastTab = 2;
			this.tabs.setFocusable(true);
			this.tabs.selectIndex((short) lastTab);
			break;
		case 2:
		case 3:
		default:
			return;
		case 4:
			lastTab = 1;
			this.tabs.setFocusable(true);
			this.tabs.selectIndex((short) lastTab);
			if (this.bagPanel == null) {
				NetSender.requestBagData();
			}
		}

		this.dialogFrame.render(null, this, this.pageBuffer);
	}

	public final void paint(Graphics g) {
		if(closing) {
			return;
		}
		// If the map changed after the screen opened, the map scene is switched instead of
		// drawing. Otherwise the layout is painted and the session channel is set per state: 409
		// for state 0, 431 for state 1 and 0 otherwise.
		if (GameLoop.getContext().getMapId() != this.mapId) {
			ActionController.getMapScene().changeTo(0);
		} else {
			this.dialogFrame.render(g, this, this.pageBuffer);
			if (this.currentState == 0) {
				SessionState.getInstance().setChannel(409);
			} else if (this.currentState == 1) {
				SessionState.getInstance().setChannel(431);
			} else {
				SessionState.getInstance().setChannel(0);
			}
		}

	}

	/**
	 * Each state follows one scheme. While the tabs have focus, key 3 moves to the next tab and
	 * key 1 to the previous, wrapping through states 0, 4 and 1. Key 2 hands focus to the panel,
	 * and key 0 gives it back once the panel's selection is 0 or below; otherwise keys 0 and 2 go
	 * to the panel. Key -22 calls reconnect.
	 */
	public final void onKey(int key) {
		switch(this.currentState) {
		case 0:
			switch(key) {
			case -22:
				reconnect();
				break;
			case 0:
				if (this.shopPanel.getSelected() <= 0) {
					this.tabs.setFocusable(true);
					return;
				}

				this.shopPanel.select(key);
				return;
			case 1:
				if (this.tabs.isFocusable()) {
					this.setState(1);
					return;
				}
				break;
			case 2:
				if (this.tabs.isFocusable()) {
					this.tabs.setFocusable(false);
					return;
				}

				this.shopPanel.select(key);
				return;
			case 3:
				if (this.tabs.isFocusable()) {
					this.setState(4);
					return;
				}
				break;
			case 5:
				if (!this.tabs.isFocusable() && this.shopPanel != null) {
					return;
				}
			}

			return;
		case 1:
			switch(key) {
			case -22:
				reconnect();
				break;
			case 0:
				if (this.listPanel.getValue() <= 0) {
					this.tabs.setFocusable(true);
					return;
				}

				this.listPanel.setSelected(key);
				return;
			case 1:
				if (this.tabs.isFocusable()) {
					this.setState(4);
					return;
				}
				break;
			case 2:
				if (this.tabs.isFocusable()) {
					this.tabs.setFocusable(false);
					return;
				}

				this.listPanel.setSelected(key);
				return;
			case 3:
				if (this.tabs.isFocusable()) {
					this.setState(0);
					return;
				}
				break;
			case 5:
				if (!this.tabs.isFocusable() && this.listPanel != null) {
					return;
				}
			}

			return;
		case 2:
		case 3:
		default:
			return;
		case 4:
			switch(key) {
			case -22:
				reconnect();
				break;
			case 0:
				if (this.bagPanel.getSelectedSlot() <= 0) {
					this.tabs.setFocusable(true);
					return;
				}

				this.bagPanel.onSelect(key);
				return;
			case 1:
				if (this.tabs.isFocusable()) {
					this.setState(0);
					return;
				}
				break;
			case 2:
				// In the bag state, key 2 acts only when the role table has rows, so an empty list
				// keeps focus on the tabs.
				if (this.bagPanel.getRoleSource().size > 0) {
					if (this.tabs.isFocusable()) {
						this.tabs.setFocusable(false);
						return;
					}

					this.bagPanel.onSelect(key);
					return;
				}
				break;
			case 3:
				if (this.tabs.isFocusable()) {
					this.setState(1);
					return;
				}
				break;
			case 5:
				if (!this.tabs.isFocusable() && this.bagPanel.getRoleSource().size > 0) {
					return;
				}
			}

			return;
		}
	}

	public final void onPacket(PacketReader reader) {
		// The read order must match the message layout exactly, including discarded bytes, or
		// every later field is misread.
		switch(reader.getMsgType()) {
		// Bag table: a short row count, then per row a block, an int id, a skipped byte, a byte
		// mapped through log2Of, a byte halved into a kind, a short score and a name.
		case 8715:
			MapScene.hideMessage();
			short rowCount = reader.readShort();
			TableData table = new TableData(rowCount);

			for(int i = 0; i < table.size; ++i) {
				table.items[i] = PacketDecoder.readBlock8(reader);
				table.ids[i] = reader.readInt();
				reader.readByte();
				table.types[i] = UiHelper.log2Of(reader.readByte());
				// Shifting right drops the low bit, so a byte of 7 becomes kind 3.
				table.kinds[i] = (byte) (reader.readByte() >> 1);
				table.scores[i] = reader.readShort();
				table.names[i] = reader.readString();
				table.flags[i] = true;
			}

			this.bagPanel.refreshRoleSource(table);
			return;
		// Shop data: two lists, each a byte count followed by fixed-order records. The second
		// list's records carry a short value and an extra flag byte.
		case 15105:
			byte count = reader.readByte();
			int[] ids = new int[count];
			String[] names = new String[count];
			byte[] kinds = new byte[count];
			byte[] grades = new byte[count];
			int[] values = new int[count];

			for(int i = 0; i < count; ++i) {
				ids[i] = reader.readInt();
				names[i] = reader.readString();
				kinds[i] = reader.readByte();
				grades[i] = reader.readByte();
				values[i] = reader.readInt();
			}

			byte extraCount = reader.readByte();
			int[] extraIds = new int[extraCount];
			String[] extraNames = new String[extraCount];
			byte[] extraKinds = new byte[extraCount];
			byte[] extraGrades = new byte[extraCount];
			short[] extraValues = new short[extraCount];
			byte[] extraFlags = new byte[extraCount];

			for(int i = 0; i < extraCount; ++i) {
				extraIds[i] = reader.readInt();
				extraNames[i] = reader.readString();
				extraKinds[i] = reader.readByte();
				extraGrades[i] = reader.readByte();
				extraValues[i] = reader.readShort();
				extraFlags[i] = reader.readByte();
			}

			// Both lists are consumed from the reader even when no shopPanel exists to take them.
			if (this.shopPanel != null) {
				this.shopPanel.setData(ids, names, kinds, grades, values);
				this.shopPanel.setOtherNpc(extraIds, extraNames, extraKinds, extraGrades, extraValues, extraFlags);
			}
		}

	}

	public final void onPause() {
	}

	/**
	 * Layout callback for simple elements keyed by element[0] and element[1]. With Graphics it
	 * paints; with null it builds buttons. Type 4 subtype 2 is the return button and subtype 1 is
	 * the state's action button. The button bytes (3 for return; 0, 2 or 1 per state) line up with
	 * the cases of onAction(byte).
	 */
	public final void drawItem(Graphics g, short x, short y, short offsetX, short offsetY, int[] element) {
		if (g != null) {
			switch(element[0]) {
			case 2:
				if (element[1] == 1) {
					UiHelper.drawIcon(g, x + offsetX, y + offsetY);
				}
				break;
			case 3:
				this.tabs.draw(g, (short) (x + offsetX), (short) (y + offsetY), (short) 1);
				break;
			case 4:
				if (element[1] == 2) {
					this.returnButton.paint(g);
				} else if (element[1] == 1) {
					this.menuButton.paint(g);
				}
			}
		} else {
			switch(element[0]) {
			case 4:
				if (element[1] == 2) {
					this.returnButton = new ImageButton("\u8fd4\u56de", (short) (x + offsetX), (short) (y + offsetY), (byte) 3);
					this.returnButton.setListener(this);
				} else {
					if (element[1] != 1) {
						return;
					}

					switch(this.currentState) {
					case 0:
						this.menuButton = new ImageButton("\u524d\u5f80", (short) (x + offsetX), (short) (y + offsetY), (byte) 0);
						this.menuButton.setListener(this);
						break;
					case 1:
						this.menuButton = new ImageButton("\u524d\u5f80", (short) (x + offsetX), (short) (y + offsetY), (byte) 2);
						this.menuButton.setListener(this);
						break;
					case 4:
						this.menuButton = new ImageButton("\u8be6\u60c5", (short) (x + offsetX), (short) (y + offsetY), (byte) 1);
						this.menuButton.setListener(this);
					}
				}
			}
		}

	}

	public final void drawTextBlock(Graphics g, String[] lines, short x, short y, short offsetX, short offsetY, short width, short height, int color, int borderColor, int anchor, int lineSpacing, int[] element) {
		// Only element type 1 subtype 1 is drawn, and only its first line.
		if (g != null && element[0] == 1 && element[1] == 1) {
			UiHelper.drawTextWithAlign(g, lines[0], x + offsetX, y + offsetY, 4, 0);
		}

	}

	/**
	 * The null-Graphics pass creates the active state's panel once, at the laid-out rectangle. The
	 * painting pass draws frames and a track for types 1 to 3 and the active panel for type 5. The
	 * type 30 close popup is created on its first paint, not in the layout pass.
	 */
	public final void drawItemExt(Graphics g, short x, short y, short offsetX, short offsetY, short width, short height, int[] element) {
		if (g == null) {
			switch(element[0]) {
			case 5:
				switch(this.currentState) {
				case 0:
					if (this.shopPanel == null) {
						this.shopPanel = new NpcSelectPanel((short) (x + offsetX), (short) (y + offsetY), width, height);
					}
					break;
				case 1:
					if (this.listPanel == null) {
						this.listPanel = new MenuItem((short) (x + offsetX), (short) (y + offsetY), width, height);
					}
				case 2:
				case 3:
				default:
					break;
				case 4:
					if (this.bagPanel == null) {
						this.bagPanel = new PlayerListView((TableData)null, x + offsetX, y + offsetY, (int) width, (int) height, 0);
					}
				}
			}

		} else {
			switch(element[0]) {
			case 1:
				UiHelper.drawFrame(g, x + offsetX, y + offsetY, width, height, 0);
				break;
			case 2:
				UiHelper.drawHorizontalTrack(g, x + offsetX, y + offsetY, width);
				break;
			case 3:
				UiHelper.drawFrame(g, x + offsetX, y + offsetY, width, height, 1);
				break;
			case 4:
				break;
			case 5:
				switch(this.currentState) {
				case 0:
					this.shopPanel.paint(g);
					break;
				case 1:
					this.listPanel.paint(g);
					break;
				case 4:
					this.bagPanel.paint(g);
				case 2:
				case 3:
				}
				break;
			case 30:
				if (this.popup == null) {
					this.popup = new CloseButton(x + offsetX, y + offsetY, (byte) 30);
					this.popup.setListener(this);
				}

				this.popup.paint(g);
			}
		}

	}

	public final void onPointer(PointerState pointer) {
		// The active panel sees a touch only when the popup, both buttons and the tabs all decline
		// it, and its result is ignored.
		if (this.popup == null || !this.popup.handleTouch(pointer)) {
			if (this.menuButton == null || !this.menuButton.handleTap(pointer)) {
				if (this.returnButton == null || !this.returnButton.handleTap(pointer)) {
					if (!this.tabs.handleTouch(pointer)) {
						switch(this.currentState) {
						case 0:
							this.shopPanel.handleInput(pointer);
							break;
						case 1:
							this.listPanel.onTouch(pointer);
							break;
						case 4:
							this.bagPanel.handleInput(pointer);
						case 2:
						case 3:
						}

					}
				}
			}
		}
	}

	/**
	 * Button callback. 0 confirms the shop selection; 1 requests the selected bag row's id and
	 * shows a waiting indicator. 2 travels to a random tile of the chosen list entry, and 3 or 30
	 * call reconnect.
	 */
	public final void onAction(byte action) {
		if (action == 0) {
			this.shopPanel.confirmSelect();
		} else if (action == 1) {
			NetSender.requestItem(this.bagPanel.getRoleSource().ids[this.bagPanel.getSelectedSlot()]);
			PanelRegistry.getCanvas().showWaiting();
		} else {
			if (action == 2) {
				ShortPoint[] points;
				// An entry with no tiles shows a message and keeps the screen open.
				if ((points = BubbleHints.getInstance().getTiles()[this.listPanel.getValue()]).length <= 0) {
					PanelRegistry.getCanvas().showMessage("\u60a8\u5f53\u524d\u6b63\u5728\u6b64\u5730\u56fe");
					return;
				}

				ActionController.getMapScene().changeTo(0);
				// Picks a tile at a random index; the current map id is then passed negated along
				// with the tile offsets and the entry's name.
				ShortPoint target = points[TextUtil.randomInt(points.length)];
				UiHelper.navigateOrBlock((short) (-GameLoop.getContext().getMapId()), target.getOffsetX(), target.getOffsetY(), BubbleHints.getInstance().getNames()[this.listPanel.getValue()], null);
				return;
			}

			if (action == 3 || action == 30) {
				reconnect();
			}
		}

	}

	/**
	 * Tab-selection callback: maps the tab index to its state in the same order as tabOrder and
	 * switches only when that differs from currentState.
	 */
	public final void onAction(PointerState pointer, byte source, int flags) {
		if(this.tabs.selected == 0) {
			if(this.currentState != 0) {
				this.setState(0);
			}
		} else if (this.tabs.selected  == 1) {
			if(this.currentState != 4) {
				this.setState(4);
			}
		} else if (this.tabs.selected == 2 && this.currentState != 1) {
			this.setState(1);
		}
	}
}
