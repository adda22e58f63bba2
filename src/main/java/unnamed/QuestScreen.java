/*
 * Requests the player's quests from the server and shows them as two tree lists under a two-tab
 * bar: quests in progress and the quest log. Taps and keys open action menus, detail overlays and
 * confirmation dialogs. Server replies come in through onPacket, which parses them into MenuItem2
 * trees (readTaskDetail, readTaskList) or into the ItemData held in detail, then switches
 * currentState; reload sets up the command panel for the new state. Widgets are created in the
 * null-graphics layout branches of drawItemExt, so the parsers need tabBar, questList and
 * secondList to exist already. Dialog answers return through onResult, keyed by the userData byte
 * each ReviveMenu was built with, and they read the selected quest and target arrays that earlier
 * callbacks stored.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.MapScene;

public final class QuestScreen extends MenuScreen implements WaitTimeoutListener, ItemRenderer,
		ChangeListener, ActionListener, DialogCallback {
	/**
	 * Dispatches dialog answers by the byte each ReviveMenu was built with: 1 comes from
	 * onIndexChanged link code 4, 2 from packet 17923, 3 from onAction 1 and 4 from packet 20485.
	 * Case 0 acts only in state 10. Answers tagged 100 by showNoviceRequired fall through to
	 * default and do nothing.
	 */
	public void onResult(boolean leftButton, boolean closed, byte userData) {
		switch (userData) {
		case 1: {
			if (leftButton) {
				// Uses only the first target. The name goes in the fourth argument here, while
				// case 2 passes null there and targetName in the fifth.
				UiHelper.navigateOrBlock(targetIds[0], targetX[0], targetY[0], targetNames[0], null);
				ActionController.getMapScene().changeTo(0);
			}
			break;
		}
		case 2: {
			if (leftButton) {
				UiHelper.navigateOrBlock(targetIds[0], targetX[0], targetY[0], null, targetName);
				// detail.count holds the quest id that readTaskInfo read first from the packet.
				// Storing it as the tracked task lets a later QuestScreen read it into currentId
				// and preselect this quest.
				GameContext.getInstance().setTrackedTaskId(detail.count);
				ActionController.getMapScene().changeTo(0);
			}
			break;
		}
		case 3: {
			if (leftButton) {
				// The quest stays in the lists until the server answers and the list is requested
				// again.
				NetSender.sendAbandonTask(detail.count);
				PanelRegistry.getCanvas().showWaiting();
			}
			break;
		}
		case 4: {
			if (leftButton) {
				// Types 0 to 2 send a confirmation naming selectedTask's id, and type 3 opens a
				// map screen instead. Any other type sends nothing, but every left-button answer
				// still returns to STATE_MENU, which leaves state 13 set by packet 20485.
				if (targetType == 0 || targetType == 1 || targetType == 2) {
					NetSender.sendConfirm(targetType, targetId, (byte) 1, 0, selectedTask.targetId, 0);
					PanelRegistry.getCanvas().showWaiting();
				}

				if (targetType == 3) {
					MapScreen4 mapScreen = new MapScreen4(this, (byte) 1);
					ActionController.getMapScene().dialogQueue.push(mapScreen);
				}
				currentState = 1;
			} else if (closed) {
				currentState = 1;
			}
			break;
		}
		case 0:
			// questList.selected must be a MenuItem2 here; state 10 is entered from onActionMenu
			// only after a quest was chosen.
			if (currentState == 10) {
				if (leftButton) {
					MenuItem2 selected = (MenuItem2) questList.selected;
					NetSender.sendAbandonTask(selected.targetId);
					PanelRegistry.getCanvas().showWaiting();
				} else if (closed) {
					currentState = 1;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Values of currentState. The raw values 7 and 13 are also used: 7 paints the overlay menu,
	 * and 13 is set while a server confirmation dialog is open.
	 */
	public static final byte STATE_EXPAND_MENU = 0;
	public static final byte STATE_MENU = 1;
	public static final byte STATE_DETAIL = 5;
	public static final byte STATE_LIST = 10;
	public static final byte STATE_MENU_MORE = 11;
	public static final byte STATE_MENU_MORE2 = 12;

	// ids of the quests whose entries are expanded, kept across reloads of the list
	private static int[] selectedIds = new int[0];

	/**
	 * onActionMenu matches the chosen item by string equality against these entries, so the menus
	 * built in selectTask must use these exact strings.
	 */
	private final String[] labels = new String[]{"查看", "提交", "前往", "放弃", "取消", "传送"};

	private MapRenderer uiLoader;
	private StatValues uiState;

	/**
	 * tabBar.selected picks the list that drawItemExt case 4 draws (0 questList, 1 secondList).
	 * Its focusable flag decides whether onKey and onKey2 send keys to the tabs or to the list.
	 */
	private ScrollableMenu tabBar; // tab-бар: «Текущие» / «Журнал» (2 элемента)
	private ScrollList3 questList; // основной список квестов
	private ItemData detail; // детали выбранного квеста

	private Consumer host;
	/**
	 * Its items swap between the two labels of menuLabels or expandLabels, and its checked flags
	 * are rebuilt by updateMenuFlags.
	 */
	private ChoiceList panel; // панель команд
	/**
	 * Toggle states for key 6: collapsed belongs to questList and expanded to secondList. Each is
	 * flipped after the nodes are set from its old value.
	 */
	private boolean collapsed;
	private boolean expanded;

	private ScrollList3 secondList; // список журнала квестов

	/**
	 * Parallel arrays: index i describes one target. Packet 17923 sizes them from its count byte;
	 * onIndexChanged code 4 makes them length 1.
	 */
	private short[] targetIds;
	private String[] targetNames;
	private short[] targetLevels;
	private String[] targetLabels;
	private short[] targetX;
	private short[] targetY;
	/**
	 * Held from packet 20485 until the userData 4 dialog is answered.
	 */
	private byte targetType;
	private int targetId;
	private String pendingMessage;
	private String targetName;

	/**
	 * taskCount is the number of top-level groups readTaskList read for the log, and logCount the
	 * number readTaskDetail read for quests in progress. Key 6 and key 2 act on a list only when
	 * its count is above zero.
	 */
	private byte taskCount;
	private byte logCount;
	private Vector pendingList = new Vector();
	private MenuItem2 selectedTask;
	/**
	 * Overlay built from detail at menuX/menuY, the anchor recorded by the layout pass for element
	 * 4. It is cleared when packet 9989 arrives.
	 */
	private MapOverlay menu;
	private short menuX;
	private short menuY;
	/**
	 * Quest to focus when the list is next parsed after a successful abandon, chosen from the
	 * abandoned quest's neighbours; -1 when none.
	 */
	private int trackedId;
	private CloseButton guide;
	/**
	 * The tracked task id at construction, used by readTaskDetail to preselect that quest.
	 */
	private int currentId;
	private ChoiceList actionPanel;

	private void updateMenuFlags() {
		// A new array on every call, so flags from an earlier selection never carry over. Slot 0
		// is always set. Slot 2 is set when the selection is a quest rather than a group or goal
		// row, and slot 1 when that quest also has stage 0. A group header therefore gives [true,
		// false, false].
		panel.checked = new boolean[3];
		panel.checked[0] = true;
		if (questList.selected instanceof MenuItem2) {
			panel.checked[2] = true;
			if (((MenuItem2) questList.selected).stage == 0) {
				panel.checked[1] = true;
			}
		}
	}

	private static String[] menuLabels(boolean collapsed) {
		// Both helpers return the same pair; true picks the first label.
		return collapsed ? new String[]{"收起"} : new String[]{"展开任务"};
	}

	private static String[] expandLabels(boolean expanded) {
		return expanded ? new String[]{"收起"} : new String[]{"展开任务"};
	}

	// =============================== Lifecycle ===============================

	public QuestScreen() {
		short[] keys = new short[]{4, 5, 6, 7, 8, 189};
		new Vector();
		// Renders the layout once with graphics null, then again after setting mode 1. The task
		// list request follows, and the waiting indicator reports timeouts back to this screen.
		uiLoader = new MapRenderer("mf", "104.mf");
		uiState = new StatValues();
		uiLoader.render(null, this, uiState);
		uiState.mode = 1;
		uiLoader.render(null, this, uiState);
		currentId = GameContext.getInstance().getTrackedTaskId();
		ActionController.getMapScene().onValue((byte) 0);
		NetSender.requestTaskList();
		PanelRegistry.getCanvas().showWaiting((WaitTimeoutListener) this);
	}

	public void setHost(Consumer host) {
		this.host = host;
	}

	// =============================== Drawing ===============================

	public void paint(Graphics g) {
		// The layout is drawn first. Only states 7, 11 and 12 paint a popup over it, and state 1
		// sets channel 406 on every frame.
		uiLoader.render(g, this, uiState);
		switch (currentState) {
		case STATE_EXPAND_MENU: {
			return;
		}

		case STATE_MENU: {
			SessionState.getInstance().setChannel(406);
			return;
		}

		case STATE_DETAIL: {
			return;
		}

		case 7: {
			menu.paint(g);
			return;
		}

		case STATE_LIST: {
			return;
		}

		case STATE_MENU_MORE: {
			actionPanel.paint(g);
			return;
		}

		case STATE_MENU_MORE2: {
			actionPanel.paint(g);
			return;
		}
		}

	}

	public void drawItem(Graphics graphics, short x, short y, short dx, short dy, int[] params) {
		// A null graphics means a layout pass: only element 4 records its anchor. For x 10 and dx
		// 5, menuX becomes 15.
		if (graphics == null) {
			if (params[0] == 4) {
				menuX = (short) (x + dx);
				menuY = (short) (y + dy);
			}
			return;
		}
		// params[0] selects the element: 2 icon, 3 tab bar, 10 quest name, 11 title image, 4
		// overlay menu. Element 1 draws nothing here.
		if (params[0] != 1) {
			if (params[0] == 2) {
				UiHelper.drawIcon(graphics, x + dx, y + dy);
				return;
			}
			if (params[0] == 3) {
				if (tabBar != null) {
					tabBar.draw(graphics, (short) (x + dx), (short) (y + dy), (short) 1);
					return;
				}
			} else {
				if (params[0] == 10) {
					if (params[1] == 0) {
						graphics.setColor(15198183);
						// Anchor 17 is TOP|HCENTER. Raising y by half the font height centres the
						// text on y + dy; for a 16-pixel font it starts 8 pixels higher.
						graphics.drawString(detail.name, x + dx, y + dy - TextUtil.font.getHeight() / 2, 17);
						return;
					}
					return;
				}
				if (params[0] == 11) {
					if (params[1] == 0) {
						graphics.drawImage(ImageBank.getTitleImage(), x + dx, y + dy, 17);
						return;
					}
				} else if (params[0] == 4 && menu != null) {
					menu.paint(graphics);
				}
			}
		}
	}

	public void drawTextBlock(Graphics graphics, String[] texts, short x, short y, short dx, short dy, short width,
			short height, int style, int color, int shadowColor, int align, int[] params) {
		// Text blocks do nothing in the layout pass. Element 1 draws the first text aligned, and
		// element 2 with params[1] 1 draws the nickname clipped to the box, with anchor 20
		// (TOP|LEFT).
		if (graphics == null) {
			return;
		}
		if (params[0] == 1) {
			UiHelper.drawTextWithAlign(graphics, texts[0], x + dx, y + dy, 4, 0);
			return;
		}
		if (params[0] == 2 && params[1] == 1) {
			graphics.setClip(x + dx, y + dy, width, height);
			graphics.setColor(color);
			graphics.drawString(GameContext.getInstance().nickname, x + dx, y + dy, 20);
		}
	}

	public void drawItemExt(Graphics graphics, short x, short y, short dx, short dy, short width, short height,
			int[] params) {
		// Widgets are built in the layout pass because only then are width and height known. Each
		// is built once and later passes keep it.
		if (graphics == null) {
			// layout pass: create the widgets once their sizes are known
			if (params[0] == 4) {
				if (tabBar == null) {
					tabBar = new ScrollableMenu(new String[]{"进行", "日志"});
					return;
				}
			} else if (params[0] == 5) {
				if (questList == null) {
					questList = new ScrollList3(width, height);
					return;
				}
			} else if (params[0] == 6 && secondList == null) {
				secondList = new ScrollList3(width, height);
			}
			return;
		}
		switch (params[0]) {
		case 1:
			UiHelper.drawFrame(graphics, x + dx, y + dy, width, height, params[1]);
			return;
		case 2:
			UiHelper.drawHorizontalTrack(graphics, x + dx, y + dy, width);
			return;
		case 3:
			UiHelper.drawFrame(graphics, x + dx, y + dy, width, height, 1);
			return;
		case 4:
			// The shared list area shows whichever list the tab bar selected. If that list does
			// not exist yet, nothing is drawn.
			if (tabBar.selected == 0 && questList != null) {
				questList.paint(graphics, dx + x, y + dy, height);
				return;
			}
			if (tabBar.selected == 1 && secondList != null) {
				secondList.paint(graphics, dx + x, y + dy, height);
				return;
			}
			break;
		case 5:
			// A paint pass can also create the list. That frame returns without drawing it.
			if (questList == null) {
				questList = new ScrollList3(width, height);
				return;
			}
			questList.paint(graphics, x, y);
			return;
		case 6:
			if (secondList == null) {
				secondList = new ScrollList3(width, height);
				return;
			}
			secondList.paint(graphics, x, y);
			return;
		case 30:
			// The close button is made on its first paint at that position, with id 30. onAction
			// treats action 30 as exit.
			if (guide == null) {
				guide = new CloseButton(x + dx, y + dy, (byte) 30);
				guide.setListener(this);
			}
			guide.paint(graphics);
			break;
		default:
			break;
		}
	}

	// =============================== Data packets ===============================

	public void onPacket(PacketReader reader) {
		// Switches on the message type. Most handlers hide the pending message first, which also
		// ends the waiting indicator shown when the request was sent.
		switch (reader.getMsgType()) {
		case -27585: {
			int ignored = 0;
			return;
		}

		case 9989: {
			byte status = reader.getStatus();
			MapScene.hideMessage();
			menu = null;
			// On success the list is requested again and trackedId is set from a neighbour of the
			// removed quest. The next visible node is used if it is a quest; otherwise the node
			// after it, such as the first quest after the next group header. Failing that, the
			// previous node or the one before it is used, and -1 when nothing fits.
			if (status == 0) {
				NetSender.requestTaskList();
				PanelRegistry.getCanvas().showNotice("放弃成功");
				TreeNode nextSibling = questList.selected.nextVisible();
				TreeNode previousSibling = questList.selected.prevVisible();
				if (nextSibling != null) {
					if (nextSibling instanceof MenuItem2) {
						trackedId = ((MenuItem2) nextSibling).targetId;
					} else {
						trackedId = ((MenuItem2) nextSibling.nextVisible()).targetId;
					}
				} else if (previousSibling != null) {
					if (previousSibling instanceof MenuItem2) {
						trackedId = ((MenuItem2) previousSibling).targetId;
					} else if (previousSibling.prevVisible() instanceof MenuItem2) {
						trackedId = ((MenuItem2) previousSibling.prevVisible()).targetId;
					} else {
						trackedId = -1;
					}
				} else {
					trackedId = -1;
				}
				break;
			}
			if (status == 2) {
				PanelRegistry.getCanvas().showMessage("新手教程暂时不能放弃任务");
			} else {
				PanelRegistry.getCanvas().showMessage("错误" + status);
			}

			// Only the error paths go back to STATE_MENU. On success the state changes when the
			// new list arrives.
			setState(STATE_MENU);
			break;
		}

		case 9998: {
			MapScene.hideMessage();
			readTaskDetail(reader);
			// readTaskDetail already calls setState(1); this repeats it.
			setState(STATE_MENU);
			break;
		}

		case 10000: {
			MapScene.hideMessage();
			if (reader.getStatus() == 0) {
				readTaskInfo(reader);
				// Overlay buttons carry action codes 0 to 3 handled by onAction. The code-0 button
				// is added only for category 0, and the code-2 button only when selectedTask can
				// go, so selectedTask must be set.
				menu = new MapOverlay(detail, menuX, menuY, 0);
				if (detail.category == 0) {
					menu.addButton("提交", 0, (byte) 0, this);
				}

				menu.addButton("放弃", 1, (byte) 1, this);
				if (selectedTask.canGo == 1) {
					menu.addButton("前往", 0, (byte) 2, this);
				}

				menu.addButton("传送", 2, (byte) 3, this);
				break;
			}
			PanelRegistry.getCanvas().showMessage("没有这个任务");
			break;
		}

		case 10002: {
			MapScene.hideMessage();
			readTaskList(reader);
			// readTaskList has already filled secondList and selected tab 1. The state then
			// switches to the log view.
			if (secondList != null) {
				setState(STATE_EXPAND_MENU);
				break;
			}
			PanelRegistry.getCanvas().showMessage("没有任务日志");
			break;
		}

		case 10004: {
			MapScene.hideMessage();
			String name = reader.readString();
			String description = reader.readString();
			String extra = reader.readString();
			// Replaces detail with a three-string ItemData. Its other fields stay at their
			// defaults, including count, which case 2 of onResult reads as the quest id.
			detail = new ItemData();
			detail.name = name;
			detail.description = description;
			detail.extra = extra;
			menu = new MapOverlay(detail, menuX, menuY, 0);
			break;
		}

		case 10005: {
			byte status;
			// Status 0 shows nothing. Each listed code has its own message, and any other non-zero
			// code is shown with its number.
			if ((status = reader.getStatus()) == 1) {
				PanelRegistry.getCanvas().showMessage("等级不符");
			} else if (status == 2) {
				PanelRegistry.getCanvas().showMessage("异国玩家不可进入");
			} else if (status == 3) {
				PanelRegistry.getCanvas().showMessage("魔石不足");
			} else if (status == 4) {
				PanelRegistry.getCanvas().showMessage("你没有接这个任务");
			} else if (status == 5) {
				PanelRegistry.getCanvas().showMessage("没有这个地图");
			} else if (status == 6) {
				PanelRegistry.getCanvas().showMessage("你暂时不能使用该功能");
			} else if (status == 10) {
				PanelRegistry.getCanvas().showMessage("副本内不能使用传送功能");
			} else if (status != 0) {
				PanelRegistry.getCanvas().showMessage("其它错误" + status);
			}
			break;
		}

		case 17923:
			MapScene.hideMessage();
			if (reader.getStatus() == 0) {
				int linkId;
				// The reply is used only if it matches the overlay's current selection: aux equal
				// to the returned id, and code 2, the NPC location request from onIndexChanged.
				// Stale replies return without reading further.
				if ((linkId = reader.readInt()) != menu.menu.getSelectedAux() || menu.menu.getSelectedCode() != 2) {
					return;
				}

				targetName = reader.readString();
				byte count = reader.readByte();
				targetIds = new short[count];
				targetNames = new String[count];
				targetLevels = new short[count];
				targetLabels = new String[count];
				targetX = new short[count];
				targetY = new short[count];

				for (int i = 0; i < count; ++i) {
					targetLevels[i] = reader.readShort();
					targetLabels[i] = reader.readString();
					targetIds[i] = reader.readShort();
					targetNames[i] = reader.readString();
					// Masking with 255 reads the coordinate bytes as unsigned, so a byte of -56
					// becomes 200.
					targetX[i] = (short) (reader.readByte() & 255);
					targetY[i] = (short) (reader.readByte() & 255);
				}

				MessageDialog message = new MessageDialog("是否寻找<color=0x00de00|" + targetName + ">", true, true);
				ReviveMenu dialog = new ReviveMenu(this, message, (byte) 2);
				ActionController.getMapScene().dialogQueue.push(dialog);
				break;
			}

			PanelRegistry.getCanvas().showMessage("无法找到这个人");
			break;

		case 20485: {
			// This handler does not hide the pending message. It stores the request for onResult
			// case 4 and sets state 13, in which neither paint nor onKey does anything until the
			// dialog is answered.
			targetType = reader.getStatus();
			targetId = reader.readInt();
			pendingMessage = reader.readString();
			MessageDialog message = new MessageDialog(pendingMessage, true, true);
			ReviveMenu dialog = new ReviveMenu(this, message, (byte) 4);
			ActionController.getMapScene().dialogQueue.push(dialog);
			currentState = 13;
			break;
		}

		case 20487:
			MapScene.hideMessage();
			// Status 0 is silent; any other status shows the server's string.
			if (reader.getStatus() != 0) {
				PanelRegistry.getCanvas().showMessage(reader.readString());
				break;
			}
			break;

		default:
			break;
		}

	}

	// Reads the details of a single quest.
	private void readTaskInfo(PacketReader packet) {
		byte status;
		// A positive status leaves detail unchanged; zero and negative values are parsed. Fields
		// are read in the server's fixed order, so every read, including the discarded bytes,
		// keeps the rest aligned.
		if ((status = packet.getStatus()) > 0) {
			return;
		}

		pendingList.removeAllElements();
		ItemData info = new ItemData();
		info.isNew = true;
		info.count = packet.readInt();
		info.name = packet.readString();
		info.category = packet.readByte();
		info.iconPath = packet.readString();
		// Each count byte is followed by that many entries. A count of zero gives empty arrays.
		byte count = packet.readByte();
		info.options = new String[count];
		info.optionTypes = new byte[count];

		int i;
		for (i = 0; i < count; ++i) {
			info.options[i] = packet.readString();
			info.optionTypes[i] = packet.readByte();
		}

		count = packet.readByte();
		info.tags = new String[count];
		info.tagTypes = new byte[count];

		for (i = 0; i < count; ++i) {
			info.tags[i] = packet.readString();
			info.tagTypes[i] = packet.readByte();
		}

		info.description = packet.readString();
		info.effect = packet.readString();
		info.isBound = true;
		info.requiredLevel = packet.readInt();
		info.quality = packet.readInt();
		info.minValue = packet.readInt();
		info.maxValue = packet.readInt();
		info.stackCount = packet.readInt();
		info.durability = packet.readInt();
		count = packet.readByte();
		info.rewards = new ItemInfo2[count];

		for (i = 0; i < count; ++i) {
			info.rewards[i] = new ItemInfo2();
			info.rewards[i].owner = PacketDecoder.readBlock8(packet);
			info.rewards[i].setIconId(packet.readShort());
			// Discarded byte, read to keep alignment.
			packet.readByte();
			info.rewards[i].label = packet.readString();
			info.rewards[i].slot = packet.readShort();
			info.rewards[i].tier = packet.readByte();
		}

		count = packet.readByte();
		info.materials = new ItemInfo2[count];

		for (i = 0; i < count; ++i) {
			info.materials[i] = new ItemInfo2();
			info.materials[i].owner = PacketDecoder.readBlock8(packet);
			info.materials[i].setIconId(packet.readShort());
			packet.readByte();
			info.materials[i].label = packet.readString();
			info.materials[i].slot = packet.readShort();
			info.materials[i].tier = packet.readByte();
		}

		// The int is cut to a short. onAction 0 later uses weight, type and subType as the map id
		// and coordinates to navigate to.
		info.weight = (short) packet.readInt();
		info.type = packet.readByte();
		info.subType = packet.readByte();
		detail = info;
	}

	public void execute(byte action) {
		// Every action exits, whatever its code.
		exit();
	}

	public void onAction(byte action) {
		// Codes come from the overlay buttons added in onPacket 10000, plus 30 from the close
		// button. Code 0 navigates using the detail fields and the text after the pipe in effect.
		if (action == 0) {
			UiHelper.navigateOrBlock(detail.weight, detail.type, detail.subType, null, RichTextView.getTextAfterPipe(detail.effect));
			ActionController.getMapScene().changeTo(0);
		} else if (action == 1) {
			MessageDialog message = new MessageDialog("是否要放弃<color=0x00de00|" + detail.name + ">", true, true);
			ReviveMenu dialog = new ReviveMenu(this, message, (byte) 3);
			ActionController.getMapScene().dialogQueue.push(dialog);
		} else if (action == 2) {
			// goTargetKind 1 passes the target in the fourth argument; any other kind passes it in
			// the fifth.
			if (selectedTask.goTargetKind == 1) {
				UiHelper.navigateOrBlock((short) selectedTask.goMapId, (short) selectedTask.goX, (short) selectedTask.goY, selectedTask.goTarget, null);
			} else {
				UiHelper.navigateOrBlock((short) selectedTask.goMapId, (short) selectedTask.goX, (short) selectedTask.goY, null, selectedTask.goTarget);
			}

			ActionController.getMapScene().changeTo(0);
			closeMenu();
		} else if (action == 3) {
			showNoviceRequired();
		} else if (action == 30) {
			exit();
		}
	}

	public void onIndexChanged(int index) {
		// Only index 0 acts. The overlay's selected link code picks the request: 3 item link, 255
		// task link with the quest id, 2 NPC location answered by packet 17923, and 4 a location
		// already known, which goes straight to a userData 1 dialog.
		switch (index) {
		case 0: {
			if (menu.menu.getSelectedCode() == 3) {
				NetSender.requestItemLink(menu.menu.getSelectedAux());
				PanelRegistry.getCanvas().showWaiting();
				return;
			}
			if (menu.menu.getSelectedCode() == 255) {
				NetSender.requestTaskLink(detail.count, menu.menu.getSelectedAux());
				PanelRegistry.getCanvas().showWaiting();
				return;
			}
			if (menu.menu.getSelectedCode() == 2) {
				NetSender.requestNpcLocation(menu.menu.getSelectedAux());
				PanelRegistry.getCanvas().showWaiting();
				return;
			}
			if (menu.menu.getSelectedCode() == 4) {
				targetIds = new short[1];
				targetNames = new String[1];
				targetIds[0] = (short) menu.menu.getSelectedAux();
				targetNames[0] = menu.menu.getSelectedText();
				short[] position = menu.menu.getSelectedPoints();
				targetX = new short[1];
				targetY = new short[1];
				// A link without points targets (0, 0).
				if (position != null) {
					targetX[0] = position[0];
					targetY[0] = position[1];
				} else {
					targetX[0] = 0;
					targetY[0] = 0;
				}
				MessageDialog message = new MessageDialog("是否前往<color=0x00de00|" + targetNames[0] + ">", true, true);
				ReviveMenu dialog = new ReviveMenu(this, message, (byte) 1);
				ActionController.getMapScene().dialogQueue.push(dialog);
			}
			break;
		}
		default:
			break;
		}
	}

	private static boolean containsId(int id) {
		// Linear scan; an empty array gives false.
		for (int i = 0; i < selectedIds.length; ++i) {
			if (selectedIds[i] == id) {
				return true;
			}
		}

		return false;
	}

	private void closeMenu() {
		actionPanel = null;
		// State 12 is the log's action menu, so closing it returns to state 0 (the log list). Any
		// other state returns to STATE_MENU.
		if (currentState == 12) {
			currentState = 0;
		} else {
			currentState = 1;
		}
	}

	// =============================== Actions ===============================

	public void selectTask(MenuItem2 task) {
		selectedTask = task;
		actionPanel = new ChoiceList();
		// The menu opens under the quest's row. For a row y of 40, tabBar.posY 60, tabBar.posX 10
		// and a row width of 100, it sits at left 60, top 125.
		int menuTop = task.getRowY() + tabBar.posY + 25;
		int menuLeft = tabBar.posX + (task.layout.width >> 1);
		// Log entries get three commands in state 12. Quests in progress get state 11 with five
		// commands at stage 0, four when they cannot go, and five with the go entry otherwise.
		if (task.fromLog) {
			currentState = 12;
			actionPanel.setItemsAt(new String[]{labels[0], labels[5], labels[3]}, (short) menuLeft, (short) menuTop);
		} else {
			currentState = 11;
			if (task.stage == 0) {
				actionPanel.setItemsAt(new String[]{labels[0], labels[1], labels[5], labels[3], labels[4]}, (short) menuLeft, (short) menuTop);
			} else if (selectedTask.canGo == 0) {
				actionPanel.setItemsAt(new String[]{labels[0], labels[5], labels[3], labels[4]}, (short) menuLeft, (short) menuTop);
			} else {
				actionPanel.setItemsAt(new String[]{labels[0], labels[5], labels[2], labels[3], labels[4]}, (short) menuLeft, (short) menuTop);
			}
		}

	}

	private void onActionMenu(ChoiceList choices) {
		// The chosen text is compared against labels in order, so the first equal entry wins.
		// labels[2] enters STATE_LIST, whose reload pushes the confirmation for
		// questList.selected. labels[3] sends -22, which closes the menu in states 11 and 12.
		if (choices.items[choices.selectedIndex].equals(labels[0])) {
			selectedTask.activate();
			closeMenu();
		} else if (choices.items[choices.selectedIndex].equals(labels[1])) {
			MenuItem2 task;
			// Navigates to the submit NPC only at stage 0. The menu closes either way.
			if ((task = selectedTask).stage == 0) {
				UiHelper.navigateOrBlock((short) task.submitMapId, task.submitX, task.submitY, null, task.submitNpc);
				PanelRegistry.getCanvas().changeTo(0);
			}

			closeMenu();
		} else if (choices.items[choices.selectedIndex].equals(labels[2])) {
			setState(STATE_LIST);
		} else if (choices.items[choices.selectedIndex].equals(labels[3])) {
			onKey(-22);
		} else if (choices.items[choices.selectedIndex].equals(labels[5])) {
			showNoviceRequired();
		}
	}

	private void showNoviceRequired() {
		// The dialog for new players uses userData 100, which onResult ignores. Other players send
		// the teleport request directly.
		if (GameContext.getInstance().isNewbie()) {
			MessageDialog message = new MessageDialog("您要先完成新手村任务才能使用本功能", false, true);
			ReviveMenu dialog = new ReviveMenu(this, message, (byte) 100);
			ActionController.getMapScene().dialogQueue.push(dialog);
		} else {
			NetSender.requestTeleport();
		}
	}

	public void onPointer(PointerState event) {
		// Order of handling: close button, then the current state's list, then the overlay, then
		// the tab bar. Each earlier handler that takes the touch returns first.
		if (guide != null && guide.handleTouch(event)) {
			return;
		}
		if (currentState == STATE_MENU) {
			if (questList.onTouch(event)) {
				if (questList.selected instanceof MenuItem2 && event.tapped) {
					MenuItem2 task = (MenuItem2) questList.selected;
					if (selectedTask == task) {
						// a second tap on the same quest toggles its goals
						questList.setSelectedExpanded(!(questList.selected.children != null ? questList.selected.expanded : false));
					}
					selectedTask = task;
					task.onSelect((byte) 1);
				}
				return;
			}
		} else if (currentState == STATE_EXPAND_MENU && secondList.onTouch(event)) {
			if (event.tapped) {
				if (secondList.selected instanceof MenuItem2) {
					selectedTask = (MenuItem2) secondList.selected;
				}
				// onSelect runs for any selected node, group headers included. Only quests become
				// selectedTask.
				secondList.selected.onSelect((byte) 1);
			}
			return;
		}
		if (menu != null && menu.hitTest(event)) {
			// Attaching this screen lets the overlay report its selection through onIndexChanged.
			menu.attachListener(this);
		}
		if (event.pressed && tabBar != null) {
			short tab;
			// The tab is found from where the press started; a negative index means it was outside
			// the tabs.
			if ((tab = (short) tabBar.indexAt(event.startPos[0], event.startPos[1])) >= 0) {
				tabBar.setFocusable(true);
			}
			// Opening the log tab asks the server, and reply 10002 switches the view. Going back
			// to tab 0 needs no request.
			if (tab == 1) {
				if (tabBar.selected == 0) {
					NetSender.requestTaskLog();
					PanelRegistry.getCanvas().showWaiting();
					return;
				}
			} else if (tab == 0 && tabBar.selected == 1) {
				setState(STATE_MENU);
			}
		}
	}

	/** Handles key input for the current state. */
	public void onKey(int key) {
		switch (currentState) {
			case STATE_EXPAND_MENU:
				onKey2(key);
				return;

			case STATE_MENU:
				// -22 leaves the screen.
				if (key == -22) {
					exit();
				} else if (key == 6 && logCount > 0) {
					TreeNode[] groups;
					if ((groups = questList.root.children) != null) {
						for (int i = 0; i < groups.length; ++i) {
							TreeNode[] tasks;
							if ((tasks = groups[i].children) != null) {
								for (int j = 0; j < tasks.length; ++j) {
									tasks[j].expanded = !collapsed;
								}
							}
						}
					}

					questList.refresh();
					collapsed = !collapsed;
					panel.items = menuLabels(collapsed);
				} else if (selectedTask != null) {
					if (key == 7 && selectedTask.canGo == 1) {
						if (selectedTask.goTargetKind == 1) {
							UiHelper.navigateOrBlock((short) selectedTask.goMapId, (short) selectedTask.goX, (short) selectedTask.goY, selectedTask.goTarget, null);
						} else {
							UiHelper.navigateOrBlock((short) selectedTask.goMapId, (short) selectedTask.goX, (short) selectedTask.goY, null, selectedTask.goTarget);
						}

						ActionController.getMapScene().changeTo(0);
						closeMenu();
					}
				} else if (tabBar.isFocusable()) {
					// Without a selected quest, keys go to the focused tab bar: 3 opens the log,
					// and 2 moves focus into a non-empty list.
					if (key == 3) {
						NetSender.requestTaskLog();
						PanelRegistry.getCanvas().showWaiting();
					} else if (key == 2 && logCount > 0) {
						tabBar.setFocusable(false);
						questList.selectNext();
					}

					updateMenuFlags();
					return;
				}

				switch (key) {
				case 0:
					questList.selectPrevious();
					// Moving up past the first row leaves an index below zero; focus then returns
					// to the tab bar.
					if (questList.selected.index < 0) {
						tabBar.setFocusable(true);
					}
					break;

				case 1:
				// After the list handles the key, selectedIds is rebuilt from every expanded
				// quest, so readTaskDetail can restore the expansion after a reload. Expanded
				// quests 7 and 12 give [7, 12].
				case 3: {
					questList.onKey(key);
					TreeNode[] groups;
					if ((groups = questList.root.children) != null) {
						Vector expandedTasks = new Vector();

						for (int i = 0; i < groups.length; ++i) {
							TreeNode[] tasks;
							if ((tasks = groups[i].children) != null) {
								for (int j = 0; j < tasks.length; ++j) {
									if (((MenuItem2) tasks[j]).expanded) {
										expandedTasks.addElement((MenuItem2) tasks[j]);
									}
								}
							}
						}

						selectedIds = new int[expandedTasks.size()];

						for (int i = 0; i < selectedIds.length; ++i) {
							selectedIds[i] = ((MenuItem2) expandedTasks.elementAt(i)).targetId;
						}
					}
					break;
				}

				case 2:
					questList.onKey(key);
					break;

				case 5:
					questList.selected.onSelect((byte) 0);
					break;

				default:
					break;
				}

				updateMenuFlags();
				return;

			case STATE_MENU_MORE:
				// When the panel reports a confirmed selection, the key is turned into 5 so the
				// switch below runs the chosen command.
				if (actionPanel.syncSelection(key)) {
					key = 5;
				}

				switch (key) {
				case -22:
					closeMenu();
					return;

				case 5:
					onActionMenu(actionPanel);
					return;

				default:
					return;
				}

			case STATE_MENU_MORE2:
				if (actionPanel.syncSelection(key)) {
					key = 5;
				}

				switch (key) {
				case -22:
					closeMenu();
					return;

				case 5:
					onActionMenu(actionPanel);
					return;

				default:
					return;
				}

			default:
				break;
		}
	}

	/** Handles key input for the quest log. */
	private void onKey2(int key) {
		if (key == -22) {
			exit();
		} else if (key == 6 && taskCount > 0) {
			TreeNode[] groups;
			if ((groups = secondList.root.children) != null) {
				for (int i = 0; i < groups.length; ++i) {
					TreeNode[] tasks;
					if ((tasks = groups[i].children) != null) {
						for (int j = 0; j < tasks.length; ++j) {
							tasks[j].expanded = !expanded;
						}
					}
				}
			}

			secondList.refresh();
			expanded = !expanded;
			panel.items = expandLabels(expanded);
		} else if (tabBar.isFocusable()) {
			// While the tab bar has focus, key 1 returns to the quests in progress without a
			// request.
			if (key == 1) {
				setState(1);
				return;
			}
			if (key == 2 && taskCount > 0) {
				tabBar.setFocusable(false);
				secondList.selectNext();
			}

			return;
		}

		switch (key) {
		case -21:
			return;

		case 0:
			secondList.selectPrevious();
			// Moving up past the first row gives focus back to the tab bar.
			if (secondList.selected.index < 0) {
				tabBar.setFocusable(true);
				return;
			}
			break;

		case 1:
		case 3:
			secondList.onKey(key);
			break;

		case 2:
			secondList.onKey(key);
			return;

		case 5:
			secondList.selected.onSelect((byte) 0);
			return;

		default:
			break;
		}

	}

	/** Parse a batch of quest log entries from packet data. */
	private void readTaskList(PacketReader reader) {
		// Tab 1 is selected before parsing. The packet is nested: groups, then subgroups, then
		// entries, each level starting with a count byte.
		tabBar.selectIndex((short) 1);
		tabBar.setFocusable(true);
		taskCount = reader.readByte();
		TradeRefresher[] groups = new TradeRefresher[taskCount];

		for (int i = 0; i < taskCount; ++i) {
			groups[i] = new TradeRefresher(secondList);
			groups[i].text = reader.readString();
			byte subGroupCount;
			TradeRefresher[] subGroups = new TradeRefresher[subGroupCount = reader.readByte()];

			for (int j = 0; j < subGroupCount; ++j) {
				subGroups[j] = new TradeRefresher(secondList);
				subGroups[j].text = reader.readString();
				byte entryCount;
				MenuItem2[] tasks = new MenuItem2[entryCount = reader.readByte()];

				for (int k = 0; k < entryCount; ++k) {
					tasks[k] = new MenuItem2(secondList, this);
					// fromLog makes selectTask give these entries the three-command log menu.
					tasks[k].fromLog = true;
					tasks[k].targetId = reader.readInt();
					tasks[k].label = reader.readString();
					tasks[k].count = reader.readShort();
					tasks[k].stage = reader.readByte();
					tasks[k].type = reader.readShort();
					tasks[k].text = UiHelper.buildStatusText(tasks[k], true);
					// Colour comes from comparing the player's level with the entry's count.
					tasks[k].defaultColor = UiHelper.getDeltaColor(GameContext.getInstance().getStats().getLevel(), tasks[k].count);
				}

				subGroups[j].setChildren(tasks);
			}

			groups[i].setChildren(subGroups);
		}

		secondList.setItems(groups);
		// Selecting the root leaves no entry highlighted.
		secondList.setSelected(secondList.root);
	}

	/** Parses the list of quests in progress. */
	private void readTaskDetail(PacketReader reader) {
		tabBar.setFocusable(false);
		logCount = reader.readByte();
		TradeRefresher[] groups = new TradeRefresher[logCount];
		MenuItem2 focused = null;

		for (int i = 0; i < logCount; ++i) {
			groups[i] = new TradeRefresher(questList);
			// The group's int is discarded; only its text is kept.
			reader.readInt();
			groups[i].text = reader.readString();
			groups[i].defaultColor = 16769024;
			byte entryCount;
			MenuItem2[] tasks = new MenuItem2[entryCount = reader.readByte()];

			for (int j = 0; j < entryCount; ++j) {
				tasks[j] = new MenuItem2(questList, this);
				tasks[j].targetId = reader.readInt();
				tasks[j].label = reader.readString();
				tasks[j].count = reader.readShort();
				tasks[j].type = reader.readByte();
				tasks[j].stage = reader.readByte();
				// Two discarded bytes, read to keep alignment.
				reader.readByte();
				reader.readByte();
				tasks[j].submitMapId = reader.readInt();
				// Unsigned coordinate bytes, as in packet 17923.
				tasks[j].submitX = (short) (reader.readByte() & 255);
				tasks[j].submitY = (short) (reader.readByte() & 255);
				tasks[j].submitNpc = reader.readString();
				byte goalCount = reader.readByte();
				tasks[j].goals = new String[goalCount];
				tasks[j].goalStates = new byte[goalCount];

				for (int k = 0; k < goalCount; ++k) {
					tasks[j].goals[k] = reader.readString();
					tasks[j].goalStates[k] = reader.readByte();
				}

				byte requirementCount = reader.readByte();
				tasks[j].requirements = new String[requirementCount];
				tasks[j].requirementStates = new byte[requirementCount];

				for (int k = 0; k < requirementCount; ++k) {
					tasks[j].requirements[k] = reader.readString();
					tasks[j].requirementStates[k] = reader.readByte();
				}

				tasks[j].canGo = reader.readByte();
				tasks[j].goMapId = reader.readInt();
				tasks[j].goTargetKind = reader.readByte();
				tasks[j].goTarget = reader.readString();
				// Discarded byte before the go coordinates.
				reader.readByte();
				tasks[j].goX = reader.readByte();
				tasks[j].goY = reader.readByte();
				tasks[j].text = UiHelper.buildStatusText(tasks[j], false);
				tasks[j].defaultColor = 15198183;
				Vector rows = new Vector();

				// Child rows are made only for goals with state 0 and requirements whose state is
				// not 2. A quest with no such rows gets no children, and its expansion is not
				// restored.
				for (int k = 0; k < tasks[j].goals.length; ++k) {
					if (tasks[j].goalStates[k] == 0) {
						SignedValueRow row;
						(row = new SignedValueRow(questList)).text = tasks[j].goals[k];
						row.hide(false);
						rows.addElement(row);
					}
				}

				for (int k = 0; k < tasks[j].requirements.length; ++k) {
					if (tasks[j].requirementStates[k] != 2) {
						SignedValueRow row;
						(row = new SignedValueRow(questList)).text = tasks[j].requirements[k];
						row.hide(false);
						rows.addElement(row);
					}
				}

				if (rows.size() > 0) {
					SignedValueRow[] children = new SignedValueRow[rows.size()];

					for (int k = 0; k < children.length; ++k) {
						children[k] = (SignedValueRow) rows.elementAt(k);
						children[k].defaultColor = 9934743;
					}

					tasks[j].setChildren(children);
					// Expansion is restored from selectedIds, which survives reloads and new
					// instances.
					tasks[j].expanded = containsId(tasks[j].targetId);
				}

				if (currentId == tasks[j].targetId) {
					focused = tasks[j];
				}

				// Checked after currentId. The last quest in reading order that matches either id
				// becomes the focus.
				if (trackedId == tasks[j].targetId) {
					focused = tasks[j];
				}
			}

			groups[i].setChildren(tasks);
			groups[i].expanded = true;
		}

		questList.setItems(groups);
		// Without a match, the root is selected and the tab bar takes focus, so keys start on the
		// tabs.
		if (focused != null) {
			questList.setSelected(focused);
		} else {
			questList.setSelected(questList.root);
			tabBar.setFocusable(true);
		}

		setState(1);
	}

	public void reload() {
		// Sets uiState.mode and a new command panel for each view: 1 for the log, 0 for quests in
		// progress, which also moves the tab bar back to tab 0.
		switch (currentState) {
		case STATE_EXPAND_MENU: {
			uiState.mode = 1;
			panel = new ChoiceList();
			panel.items = expandLabels(expanded);
			ActionController.getMapScene();
			return;
		}

		case STATE_MENU: {
			uiState.mode = 0;
			panel = new ChoiceList();

			panel.items = menuLabels(collapsed);
			updateMenuFlags();
			ActionController.getMapScene();
			if (tabBar != null) {
				tabBar.selectIndex((short) 0);
			}
			return;
		}

		case STATE_DETAIL:
			return;

		case STATE_LIST: {
			MenuItem2 task = (MenuItem2) questList.selected;
			// questList.selected must be a MenuItem2. onResult acts on this dialog's answer while
			// currentState is 10.
			ReviveMenu dialog = new ReviveMenu(this, new MessageDialog("是否要放弃<color=0x00de00|" + task.label + ">", true, true));
			ActionController.getMapScene().dialogQueue.push(dialog);
			break;
		}

		default:
			break;
		}

	}

	private void exit() {
		// Without a host, the scene returns to the map. With one, the screen marks itself finished
		// and hands itself to the host.
		if (host == null) {
			ActionController.getMapScene().changeTo(0);
		} else {
			finished = true;
			host.accept(this);
		}
	}

	public void onPause() {
		// drawItemExt recreates the list on its next pass for element 5, but until the task list
		// is parsed again it has no quests.
		questList = null;
	}
}
