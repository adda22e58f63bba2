/*
 * Shows the player's skill trees and drives learning, upgrading, downgrading, resetting and
 * shortcut assignment through server requests. The constructor asks for the tree and shows a
 * waiting screen. When the tree packet arrives, parseSkills fills per-tree grids of ItemInfo, and
 * a ScrollableMenu of tree names plus a SkillGrid for the chosen tree are built from them. Key,
 * pointer and layout-render callbacks are all routed by currentState. Most actions send a request
 * and show a waiting screen; onPacket then re-requests the tree and detail on success so the view
 * refreshes. The static lastSelectedIndex carries the chosen tree from one instance to the next.
 */
package unnamed;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.MapScene;
import javax.microedition.lcdui.Graphics;

public final class SkillTreeScreen extends MenuScreen implements WaitTimeoutListener, SelectListener,
		ItemRenderer, ActionListener, DialogCallback, LabelRenderer {

	/**
	 * Static, so the chosen tree survives closing and reopening the screen. It seeds the selector
	 * when the first tree packet arrives and directly indexes skillNodes, skillPoints and
	 * skillLevels there, so it must stay below that packet's tree count.
	 */
	private static byte lastSelectedIndex;
	/**
	 * Size of the skill board area. It starts at 200x230, but the layout pass in drawItemExt (null
	 * Graphics, id[1] == 5) overwrites it with the size the layout gives that area.
	 */
	private int width;
	private int height;
	private int originX;
	private int originY;
	/**
	 * One grid per tree, indexed [tree][y][x] as parseSkills stores nodes. Each grid is allocated
	 * once and its cells are updated in place by later packets, so a SkillGrid built earlier keeps
	 * seeing fresh node data.
	 */
	private ItemInfo[][][] skillNodes;
	private String[] skillNames;
	private short[] skillPoints;
	private byte[] skillLevels;
	private SkillGrid skillBoard;
	private ScrollableMenu skillSelector;
	/**
	 * Server status codes 1 to 14 map to entries 0 to 13 through errorText.
	 */
	private final String[] errorMessages = {"没有这个玩家", "没有学习此技能", "此技能已经学习过", "没有相应技能", "技能系点数不够",
			"前置技能没有学习", "前置技能等级不够", "要求技能点不够", "要求的玩家等级不够", "技能等级已经到达最大等级", "道具物品不够", "技能点不足，技能不能升级",
			"后续技能依赖该技能,请遗忘后续技能后再降级", "技能不能设置等级"};
	/**
	 * Cursor in the shortcut picker (state 2): scrollIndex / 8 is the row and scrollIndex % 8 is
	 * the column.
	 */
	private int scrollIndex;
	/**
	 * Detail panel built from the last 13073 reply and drawn over the board. refreshBoard clears
	 * it when the tree changes.
	 */
	private MapPanel skillMenu;
	private MessageDialog dialog;
	private DescriptionTooltip tipPanel;
	private MapRenderer mapRenderer;
	private StatValues iconData;
	private CloseButton closeButton;
	/**
	 * Controls the "reach level 10" hint box drawn by drawItem for id[0] == 4.
	 */
	private boolean showHint;
	/**
	 * Set by the shortcut action and consumed by paint in state 0, which then switches to the
	 * shortcut picker.
	 */
	private boolean skillSelected;
	/**
	 * Set whenever a key moves the board cursor; the next showActionMenu then resets the menu
	 * selection to its first entry and clears the flag.
	 */
	private boolean patchLoaded;
	/**
	 * Detail record of the last skill asked about. Its sortOrder, group and flagE decide which
	 * actions setupMenu and the 13073 handler enable.
	 */
	private ItemConfig selectedItem;
	private ChoiceList mainMenu;
	private ChoiceList actionMenu;
	/**
	 * Order matters: showActionMenu enables entries by position, and onKey matches the chosen
	 * entry by its text.
	 */
	private final String[] actionLabels = {"学习", "升级", "详情", "降级", "快捷", "取消"};

	public SkillTreeScreen() {
		this.width = 200;
		this.height = 230;
		// Subtraction binds before the shift, so this centres the board horizontally, e.g. a
		// 240-pixel screen gives (240 - 200) >> 1 = 20.
		this.originX = GameConfig.screenWidth - this.width >> 1;
		this.originY = 33;
		// State 3 makes paint draw nothing until the tree packet arrives and onPacket moves to
		// state 0.
		this.currentState = 3;
		this.mapRenderer = new MapRenderer("mf", "106.mf");
		this.iconData = new StatValues();
		// Rendering with null Graphics is a layout pass: drawItemExt only records the board size,
		// it does not draw.
		this.mapRenderer.render(null, this, this.iconData);
		NetSender.requestSkillTree();
		PanelRegistry.getCanvas().showWaiting((WaitTimeoutListener) this);
		reload();
		ActionController.getMapScene().onValue((byte) 1);
		// The tooltip sits 17 pixels below the origin, the same header height taken off the board
		// height when the first SkillGrid is built.
		this.tipPanel = new DescriptionTooltip((short) this.originX, (short) (this.originY + 17),
				(short) (this.width - 18), (short) (this.height - 17));
		if (this.mainMenu == null) {
			this.mainMenu = new ChoiceList();
		}
		// The hint only starts visible for players below level 10; drawItem checks the level again
		// before drawing it.
		if (GameContext.getInstance().getStats().getLevel() < 10) {
			this.showHint = true;
		}
	}

	/**
	 * Re-prepares whatever the current state needs. States 0 and 1 relabel mainMenu, state 2 puts
	 * the shortcut cursor on the slot UiHelper.findFreeSlot returns, and state 8 creates
	 * actionMenu if needed and refills it for the skill under the cursor.
	 */
	public final void reload() {
		switch (this.currentState) {
			case 0 :
				setupMenu();
				return;
			case 1 :
				setupMenu();
				return;
			case 2 :
				this.scrollIndex = UiHelper.findFreeSlot();
				return;
			case 6 :
				return;
			case 7 :
				this.currentState = 7;
				ActionController.getMapScene();
				return;
			case 8 :
				if (this.actionMenu == null) {
					this.actionMenu = new ChoiceList();
				}
				showActionMenu();
				return;
		}
	}

	/**
	 * Key handling depends on currentState. Within states 0 and 7 it also depends on whether the
	 * tree selector or the board has focus: focus is on the board when the selector is not
	 * focusable.
	 */
	public final void onKey(int keyCode) {
		ItemInfo skill;
		switch (this.currentState) {
			case 0 :
				// Key -21 only remembers the current tree. Key -22 also closes the screen through
				// reconnect.
				if (keyCode == -21) {
					lastSelectedIndex = (byte) this.skillSelector.selected;
					return;
				}
				if (keyCode == -22) {
					reconnect();
					lastSelectedIndex = (byte) this.skillSelector.selected;
					return;
				}
				// The selector has focus here. Codes 1 and 3 step between trees and rebuild the
				// board, and code 2 hands focus to the board when a skill sits under its cursor.
				if (this.skillSelector.isFocusable()) {
					switch (keyCode) {
						case 1 :
						case 3 :
							if (keyCode == 1) {
								this.skillSelector.selectPrevious();
							} else {
								this.skillSelector.selectNext();
							}
							refreshBoard();
							return;
						case 6 :
							this.skillSelector.selectNext();
							this.skillSelector.setFocusable(true);
							setHint(false);
							refreshBoard();
							return;
						case 2 :
							if (this.currentSkill() != null && this.skillSelector.isFocusable()) {
								this.skillSelector.setFocusable(false);
								setHint(true);
								if (this.skillSelector.selected > 0) {
									this.showHint = false;
									return;
								}
							}
							return;
						default :
							return;
					}
				} else {
					// The board has focus here. Directional codes move its cursor; code 0 at
					// cursor row 0 returns focus to the selector instead.
					switch (keyCode) {
						case 0 :
							if (!this.skillSelector.isFocusable()) {
								this.patchLoaded = true;
								if (this.skillBoard.cursor[0] > 0) {
									this.skillBoard.moveCursor(keyCode);
									return;
								}
								this.skillSelector.setFocusable(true);
								setHint(false);
								if (this.skillSelector.selected > 0) {
									this.showHint = true;
									return;
								}
								return;
							}
							return;
						case 1 :
							if (this.skillSelector.isFocusable()) {
								this.skillSelector.selectPrevious();
								return;
							}
							this.patchLoaded = true;
							this.skillBoard.moveCursor(keyCode);
							return;
						case 2 :
							this.patchLoaded = true;
							if (this.skillSelector.isFocusable()) {
								if (this.skillSelector.selected > 0) {
									this.showHint = false;
								}
								this.skillSelector.setFocusable(false);
								this.skillBoard.selectFirst();
								return;
							}
							this.skillBoard.moveCursor(keyCode);
							return;
						// Code 5 opens the action popup for the skill under the cursor.
						case 5 :
							setState(8);
							return;
						case 6 :
							this.skillSelector.selectNext();
							this.skillSelector.setFocusable(true);
							setHint(false);
							refreshBoard();
							return;
						// Codes 6 and 15 both jump to the next tree and give focus back to the
						// selector.
						case 15 :
							this.skillSelector.selectNext();
							this.skillSelector.setFocusable(true);
							setHint(false);
							refreshBoard();
							return;
						case 3 :
							if (this.skillSelector.isFocusable()) {
								this.skillSelector.selectNext();
								return;
							}
							this.patchLoaded = true;
							this.skillBoard.moveCursor(keyCode);
							return;
						default :
							return;
					}
				}
			// Detail menu: code 6 sends the request only if mainMenu's first entry is enabled.
			// Every other code except -22 and 5 goes to the detail panel.
			case 1 :
				switch (keyCode) {
					case -22 :
					case 5 :
						setState(0);
						return;
					case 6 :
						if (this.mainMenu.checked[0]) {
							// A sortOrder of zero or less in the detail record picks the learn
							// request; anything higher picks upgrade.
							if (this.selectedItem.sortOrder <= 0) {
								NetSender.requestLearnSkill(this.currentSkill().value);
							} else {
								NetSender.requestUpgradeSkill(this.currentSkill().value);
							}
							PanelRegistry.getCanvas().showWaiting();
							return;
						}
						return;
					default :
						this.skillMenu.onKey(keyCode);
						return;
				}
			// Shortcut picker. Codes 0 and 2 move a whole row of 8, codes 1 and 3 move one slot,
			// and all moves are clamped to the shortcut array.
			case 2 :
				switch (keyCode) {
					case -22 :
						this.currentState = this.previousState;
						return;
					case 0 :
						if (this.scrollIndex / 8 > 0) {
							this.scrollIndex -= 8;
							return;
						}
						return;
					case 2 :
						// With 24 shortcuts the last row is 24 / 8 - 1 = 2, so scrollIndex 10 (row
						// 1) moves to 18, but 18 (row 2) stays put.
						if (this.scrollIndex / 8 < GameContext.getInstance().getShortcuts().length / 8 - 1) {
							this.scrollIndex += 8;
							return;
						}
						return;
					case 1 :
						if (this.scrollIndex > 0) {
							this.scrollIndex--;
							return;
						}
						return;
					case 3 :
						if (this.scrollIndex < GameContext.getInstance().getShortcuts().length - 1) {
							this.scrollIndex++;
							return;
						}
						return;
					// Assigns the cursor skill to the chosen slot. The 13075 reply reports the
					// result and returns the screen to state 0.
					case 5 :
						NetSender.requestSetShortcut(this.currentSkill().value, (byte) this.scrollIndex);
						MapScene.showHint("请等待...");
						return;
					default :
						return;
				}
			// Same navigation as state 0, but with no action popup, no hint toggling and no change
			// to patchLoaded.
			case 7 :
				if (keyCode == -22) {
					reconnect();
					return;
				}
				if (this.skillSelector.isFocusable()) {
					switch (keyCode) {
						case 1 :
							this.skillSelector.selectPrevious();
							refreshBoard();
							return;
						case 2 :
							if (this.currentSkill() != null && this.skillSelector.isFocusable()) {
								this.skillSelector.setFocusable(false);
								setHint(true);
								return;
							}
							return;
						case 3 :
							this.skillSelector.selectNext();
							refreshBoard();
							return;
						default :
							return;
					}
				} else {
					switch (keyCode) {
						case 0 :
							if (this.skillBoard.cursor[0] > 0) {
								this.skillBoard.moveCursor(keyCode);
								return;
							}
							this.skillSelector.setFocusable(true);
							setHint(false);
							return;
						case 1 :
							this.skillBoard.moveCursor(keyCode);
							return;
						case 2 :
							if (this.skillSelector.isFocusable()) {
								this.skillSelector.setFocusable(false);
								this.skillBoard.selectFirst();
								return;
							}
							this.skillBoard.moveCursor(keyCode);
							return;
						case 15 :
							this.skillSelector.selectNext();
							this.skillSelector.setFocusable(true);
							setHint(false);
							refreshBoard();
							return;
						case 3 :
							this.skillBoard.moveCursor(keyCode);
							return;
						default :
							return;
					}
				}
			case 8 :
				int actionCode = keyCode;
				// When syncSelection reports true, the key is treated as confirm (code 5).
				if (this.actionMenu.syncSelection(actionCode)) {
					actionCode = 5;
				}
				if (actionCode == 5) {
					String selected = this.actionMenu.items[this.actionMenu.selectedIndex];
					skill = this.currentSkill();
					// Learn and upgrade share one path; the node's level decides which request is
					// sent.
					if (selected.equals("学习") || selected.equals("升级")) {
						if (skill.level <= 0) {
							NetSender.requestLearnSkill(skill.value);
						} else {
							NetSender.requestUpgradeSkill(skill.value);
						}
						PanelRegistry.getCanvas().showWaiting();
						this.setState(0);
						return;
					} else if (selected.equals("详情")) {
						NetSender.requestSkillDetail(skill.value);
						PanelRegistry.getCanvas().showWaiting();
						return;
					} else if (selected.equals("降级")) {
						return;
					} else if (selected.equals("快捷")) {
						this.skillSelected = true;
						this.setState(0);
						return;
					} else if (selected.equals("取消")) {
						this.setState(0);
						this.actionMenu = null;
						return;
					} else {
						return;
					}
				}
				if (actionCode == -22) {
					this.setState(0);
					this.actionMenu = null;
				}
				return;
		}
	}

	/**
	 * Replies are dispatched by message type. On a zero status, change requests re-request the
	 * tree and the skill's detail so the display catches up.
	 */
	public final void onPacket(PacketReader pr) {
		MapScene.hideMessage();
		switch (pr.getMsgType()) {
			case 13057 : {
				MapScene.hideMessage();
				if (pr.getStatus() == 0) {
					// The first tree packet builds the selector and board. Later ones only refresh
					// the arrays, because parseSkills updates the existing grids in place and the
					// board already points at them.
					if (this.skillNodes == null) {
						this.parseSkills(pr);
						this.skillSelector = new ScrollableMenu(this.skillNames, (short) this.originX,
								(short) this.originY, (short) this.width, (short) this.height);
						this.skillSelector.setListener(this);
						this.skillSelector.selected = lastSelectedIndex;
						this.skillBoard = new SkillGrid(this, this.skillNodes[lastSelectedIndex], this.width,
								this.height - 17, this.skillPoints[lastSelectedIndex], this.skillLevels[lastSelectedIndex]);
						this.setState(0);
						this.skillBoard.selectFirst();
						return;
					} else {
						this.parseSkills(pr);
						// Outside states 0 and 1, the action popup is rebuilt so its enabled
						// entries match the new levels.
						if (this.currentState != 1 && this.currentState != 0) {
							this.showActionMenu();
						}
						// The board copies the tree's point total when it is built, so the new
						// value has to be pushed in by hand.
						this.skillBoard.treePoints = this.skillPoints[this.skillSelector.selected];
						return;
					}
				}
				// A failed tree request shows the mapped error and closes the screen.
				String msg1 = this.errorText(pr.getStatus());
				PanelRegistry.getCanvas().showMessage(msg1);
				this.reconnect();
				return;
			}
			case 13059 :
				String msg2 = null;
				if (pr.getStatus() == 0) {
					NetSender.requestSkillTree();
					NetSender.requestSkillDetail(this.currentSkill().value);
					PanelRegistry.getCanvas().showWaiting();
					return;
				} else {
					msg2 = this.errorText(pr.getStatus());
					PanelRegistry.getCanvas().showMessage(msg2);
					return;
				}
			case 13063 :
				String msg3 = null;
				if (pr.getStatus() == 0) {
					NetSender.requestSkillTree();
					NetSender.requestSkillDetail(this.currentSkill().value);
					PanelRegistry.getCanvas().showWaiting();
					return;
				}
				msg3 = this.errorText(pr.getStatus());
				PanelRegistry.getCanvas().showMessage(msg3);
				return;
			// Statuses 14 and 15 have their own messages here; errorText would map 14 to a
			// different entry and 15 to the generic text.
			case 13061 : {
				String msg4 = null;
				byte code4;
				if ((code4 = pr.getStatus()) == 0) {
					NetSender.requestSkillTree();
					NetSender.requestSkillDetail(this.currentSkill().value);
					NetSender.requestSkillInfo(this.currentSkill().value);
					PanelRegistry.getCanvas().showWaiting();
					return;
				}
				if (code4 == 14) {
					PanelRegistry.getCanvas().showMessage("该技能不能降级");
					return;
				}
				if (code4 == 15) {
					PanelRegistry.getCanvas().showMessage("需要【遗忘河水滴】才可降级");
					return;
				}
				msg4 = this.errorText(pr.getStatus());
				PanelRegistry.getCanvas().showMessage(msg4);
				return;
			}
			// Zero status re-requests the tree. 17 gets its own message, and any other failure
			// shows the same fixed message.
			case 13071 : {
				byte code10;
				if ((code10 = pr.getStatus()) == 0) {
					PanelRegistry.getCanvas().showWaiting();
					NetSender.requestSkillTree();
					return;
				}
				if (code10 == 17) {
					PanelRegistry.getCanvas().showMessage("没有技能可洗点");
					return;
				}
				PanelRegistry.getCanvas().showMessage("需要【遗忘河之水】才可重置技能");
				return;
			}
			// Detail record. Fields are read in the exact order the server writes them; reading
			// one out of order shifts every later field.
			case 13073 :
				if (pr.getStatus() == 0) {
					PacketReader reader0 = pr;
					ItemConfig info = new ItemConfig();
					info.name = reader0.readString();
					info.description = reader0.readString();
					info.title = reader0.readString();
					info.type = reader0.readByte();
					info.category = reader0.readByte();
					info.tip = reader0.readString();
					info.quality = reader0.readByte();
					info.level = reader0.readByte();
					info.minX = reader0.readShort();
					info.minY = reader0.readShort();
					info.maxLevel = reader0.readShort();
					info.tier = reader0.readByte();
					info.flagA = reader0.readByte();
					info.flagB = reader0.readByte();
					info.flagC = reader0.readByte();
					info.flagD = reader0.readByte();
					// Each of the three string lists is prefixed by a short count.
					short count0 = reader0.readShort();
					info.requirementKeys = new String[count0];
					for (int index0 = 0; index0 < count0; index0++) {
						info.requirementKeys[index0] = reader0.readString();
					}
					count0 = reader0.readShort();
					info.requirementValues = new String[count0];
					for (int index0 = 0; index0 < count0; index0++) {
						info.requirementValues[index0] = reader0.readString();
					}
					count0 = reader0.readShort();
					info.rewardNames = new String[count0];
					for (int index0 = 0; index0 < count0; index0++) {
						info.rewardNames[index0] = reader0.readString();
					}
					info.flagE = reader0.readByte();
					info.sortOrder = reader0.readByte();
					info.group = reader0.readByte();
					info.enabled = reader0.readByte() != 0;
					info.id = reader0.readInt();
					this.selectedItem = info;
					this.skillMenu = new MapPanel(this.selectedItem);
					MapPanel panel = this.skillMenu;
					ItemConfig config = this.selectedItem;
					// Builds the panel's action slots. Slot ids 0 to 4 come back to
					// onAction(byte): upgrade only below group, downgrade and the flagged shortcut
					// only once learned, learn only when flagE is 1, and reset always.
					if (config.sortOrder > 0) {
						if (config.sortOrder < config.group) {
							panel.updateSlot("升级", (byte) 0, this);
						}
						panel.updateSlot("降级", (byte) 1, this);
						if (config.enabled) {
							panel.updateSlot("快捷", (byte) 4, this);
						}
					} else if (config.flagE == 1) {
						panel.updateSlot("学习", (byte) 3, this);
					}
					panel.updateSlot("洗点", (byte) 2, this);
					return;
				}
				return;
			// Status values outside 0 to 3 leave msg5 null, and that null is still passed to
			// showMessage.
			case 13075 :
				String msg5 = null;
				switch (pr.getStatus()) {
					case 0 :
						msg5 = "设置成功";
						break;
					case 1 :
						msg5 = "该技能尚未学习";
						break;
					case 2 :
						msg5 = "快捷栏位置错误";
						break;
					case 3 :
						msg5 = "被动技能无法设置快捷";
				}
				PanelRegistry.getCanvas().showMessage(msg5);
				this.setState(0);
				return;
			case 13077 :
			default :
		}
	}

	/**
	 * Wire layout: total skill points, tree count, then for each tree its level, name, points, row
	 * and column counts and a node count, followed by that many fixed-layout node records.
	 */
	private void parseSkills(PacketReader packet) {
		GameContext.getInstance().getStats().setSkillPoints(packet.readShort());
		byte treeCount = packet.readByte();
		// The count is a signed byte, so values above 127 come back negative and are treated as no
		// trees.
		if (treeCount < 0) {
			treeCount = 0;
		}
		// Existing grids are kept unless more trees arrive, so cell objects already shared with
		// the board get updated in place.
		if (this.skillNodes == null || this.skillNodes.length < treeCount) {
			this.skillNodes = new ItemInfo[treeCount][][];
		}
		this.skillNames = new String[treeCount];
		this.skillPoints = new short[treeCount];
		this.skillLevels = new byte[treeCount];
		byte treeIndex = 0;
		for (; treeIndex < treeCount; treeIndex++) {
			this.skillLevels[treeIndex] = packet.readByte();
			this.skillNames[treeIndex] = packet.readString();
			this.skillPoints[treeIndex] = packet.readShort();
			byte rows = packet.readByte();
			byte cols = packet.readByte();
			if (this.skillNodes[treeIndex] == null) {
				// A grid is sized only on first sight; later packets with different dimensions
				// reuse the old size.
				this.skillNodes[treeIndex] = new ItemInfo[cols < 0 ? 0 : cols][rows < 0 ? 0 : rows];
			}
			ItemInfo[][] nodes = this.skillNodes[treeIndex];
			byte nodeCount = packet.readByte();
			byte nodeIndex = 0;
			for (; nodeIndex < nodeCount; nodeIndex++) {
				// positions arrive 1-based
				byte xDel = (byte) (packet.readByte() - 1);
				// E.g. a node sent at (1, 1) is stored at nodes[0][0].
				byte yDel = (byte) (packet.readByte() - 1);
				int nodeValue = packet.readInt();
				String nodeName = packet.readString();
				short nodeSortOrder = packet.readShort();
				byte nodeLevel = packet.readByte();
				byte nodeCategory = packet.readByte();
				boolean nodeEnabled = packet.readByte() != 0;
				boolean nodeVisible = packet.readByte() != 0;
				int nodeAmount = packet.readInt();
				// Every field has already been read before this check, so skipping an out-of-range
				// node keeps the stream aligned for the next record.
				if (yDel < 0 || yDel >= nodes.length || nodes[yDel] == null || xDel < 0
						|| xDel >= nodes[yDel].length) {
					continue;
				}
				if (nodes[yDel][xDel] == null) {
					nodes[yDel][xDel] = new ItemInfo();
				}
				nodes[yDel][xDel].value = nodeValue;
				nodes[yDel][xDel].name = nodeName;
				nodes[yDel][xDel].sortOrder = nodeSortOrder;
				nodes[yDel][xDel].level = nodeLevel;
				nodes[yDel][xDel].category = nodeCategory;
				nodes[yDel][xDel].enabled = nodeEnabled;
				nodes[yDel][xDel].visible = nodeVisible;
				nodes[yDel][xDel].amount = nodeAmount;
			}
		}
	}

	/**
	 * The layout renderer draws the frame and calls back into drawItem, drawItemExt and drawLabel.
	 * The detail panel and the state overlays are then drawn on top.
	 */
	public final void paint(Graphics g) {
		if (this.currentState == 3) {
			return;
		}
		this.mapRenderer.render(g, this, this.iconData);
		if (this.skillMenu != null) {
			this.skillMenu.paint(g);
		}
		switch (this.currentState) {
			case 0 :
				// The switch to the shortcut picker happens here, on the next frame after the
				// action was chosen.
				if (this.skillSelected) {
					this.skillSelected = false;
					this.setState(2);
				}
				SessionState.getInstance().setChannel(403);
				return;
			case 7 :
				return;
			case 8 :
				this.actionMenu.paint(g);
				return;
			case 1 :
				this.skillMenu.paint(g);
				return;
			case 2 : {
				g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				g.setColor(56832);
				// The frame is centred with a 15-pixel margin on each side, and each row of 8
				// slots is 25 pixels tall. E.g. 16 shortcuts give height 10 + 25 * 16 / 8 = 60.
				int top = (GameConfig.screenHeight >> 1) - 30;
				int frameWidth = GameConfig.screenWidth - 30;
				int frameHeight = 10 + 25 * GameContext.getInstance().getShortcuts().length / 8;
				int left = GameConfig.screenWidth - frameWidth >> 1;
				UiHelper.drawFrame(g, left, top, frameWidth, frameHeight, 1);
				int gridY = top + 5;
				int gridX = left + 5;
				g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				int rowCount = GameContext.getInstance().getShortcuts().length / 8;
				for (int row = 0; row < rowCount; row++) {
					int cellY = gridY + row * 25;
					for (int col = 0; col < 8; col++) {
						int cellX = gridX + col * 24;
						g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
						int iconX0 = cellX + 15 + 2;
						int iconY0 = cellY + 14 + 2;
						g.setColor(0);
						g.fillRect(iconX0 - 1, iconY0 - 1, 5, 7);
						// Labels each cell with column number col + 1, cut as a 3x5 region from
						// the amount-icon strip at x offset (col + 1) * 3.
						TextUtil.drawRegion(g, ImageBank.getAmountIcon(), (col + 1) * 3, 0, iconX0, iconY0, 3, 5, 0, 0, 0, 0);
						g.setClip(cellX, cellY, 22, 22);
						g.drawImage(ImageBank.getUi06Image(), cellX + 2, cellY + 2, 20);
					}
					UiHelper.drawNumberAt(g, row + 1, gridX + 192, cellY + 5, (byte) 0);
				}
				// E.g. scrollIndex 10 is column 2, row 1, so the corners sit at left + 54 and top
				// + 31.
				int cursorX = left + 5 + this.scrollIndex % 8 * 24 + 1;
				int cursorY = top + 6 + 25 * (this.scrollIndex / 8);
				UiHelper.drawSelectionCorners(g, cursorX, cursorY);
				ShortcutEntry widget0;
				// An entry with priority 0 is treated as a SkillSlot; only those get a tooltip.
				if ((widget0 = GameContext.getInstance().getShortcuts()[this.scrollIndex]) != null
						&& widget0.priority == 0) {
					SkillSlot slot = (SkillSlot) GameContext.getInstance().getShortcuts()[this.scrollIndex];
					this.drawLabel(g, slot.skillInfo, cursorX + 22, cursorY + 22, slot.skillInfo.description);
					return;
				}
				return;
			}
			default :
				return;
		}
	}

	/**
	 * Drops the board and the cached skill images. Only the first tree packet or refreshBoard
	 * builds a board again.
	 */
	public final void onPause() {
		this.skillBoard = null;
		ImageBank.releaseSkillCache();
	}

	/**
	 * Returns the node under the board cursor in the selected tree, or null when that tree has no
	 * grid or the cell is empty.
	 */
	private ItemInfo currentSkill() {
		int index = this.skillSelector.selected;
		if (index < this.skillNodes.length && this.skillNodes[index] != null) {
			return this.skillNodes[index][this.skillBoard.cursor[0]][this.skillBoard.cursor[1]];
		}
		return null;
	}

	/**
	 * E.g. status 5 returns errorMessages[4]. Zero, negative and values above 14 fall back to the
	 * generic text.
	 */
	private String errorText(byte code) {
		if (code - 1 < this.errorMessages.length && code > 0) {
			return this.errorMessages[code - 1];
		}
		return "其它错误";
	}

	/**
	 * Builds a fresh board for the selected tree with its cursor on the first cell. The detail
	 * panel is dropped because it described a skill from the previous board.
	 */
	private void refreshBoard() {
		if (this.skillSelector.selected < this.skillNames.length) {
			this.skillBoard = new SkillGrid(this, this.skillNodes[this.skillSelector.selected], this.width,
					this.height, this.skillPoints[this.skillSelector.selected],
					this.skillLevels[this.skillSelector.selected]);
			this.skillBoard.selectFirst();
			this.skillMenu = null;
		}
	}

	private void setHint(boolean hint) {
		if (this.skillSelector.selected < this.skillNames.length) {
			this.skillBoard.showCursor = hint;
		}
	}

	/**
	 * In state 1, downgrade is enabled once the skill is learned. Upgrade also needs sortOrder
	 * below group and at least one free point. An unlearned skill shows the learn label instead,
	 * enabled only when flagE is 1.
	 */
	private void setupMenu() {
		switch (this.currentState) {
			case 0 :
				this.mainMenu.items = new String[] {"切换技能", "重置技能"};
				break;
			case 1 :
				this.mainMenu.items = new String[] {"技能升级", "技能降级"};
				boolean[] checkedState = new boolean[2];
				if (this.selectedItem.sortOrder > 0) {
					checkedState[1] = true;
					if (this.selectedItem.sortOrder < this.selectedItem.group
							&& GameContext.getInstance().getStats().getSkillPoints() > 0) {
						checkedState[0] = true;
					}
				} else {
					this.mainMenu.items[0] = "学习升级";
					if (this.selectedItem.flagE == 1) {
						checkedState[0] = true;
					}
				}
				this.mainMenu.checked = checkedState;
				break;
			case 2 :
				break;
		}
		ActionController.getMapScene();
	}

	/**
	 * Tooltips are shown only while browsing (states 0 and 7) or in the shortcut picker.
	 */
	public final void drawLabel(Graphics g, ItemInfo skill, int x, int y, String text) {
		if (this.currentState == 0
				|| (this.currentState == 2 || this.currentState == 7)) {
			this.tipPanel.paint(g, skill, x, y, text);
		}
	}

	/**
	 * Layout callback. id[0] picks the element and id[1] the variant: remaining and per-tree point
	 * counters, an icon, the tree selector, or the low-level hint box.
	 */
	public final void drawItem(Graphics g, short x, short y, short offsetX, short offsetY,
			int[] id) {
		if (g == null) {
			return;
		}
		if (id[0] == 1) {
			if (this.skillBoard != null) {
				if (id[1] == 1) {
					int textY = y + offsetY;
					int textX = x + offsetX;
					int valueX = UiHelper.drawTextWithStyle(g, "剩余点数:", textX, textY, 4);
					UiHelper.drawNumberAt(g, GameContext.getInstance().getStats().getSkillPoints(), valueX,
							textY + 2, (byte) 0);
					return;
				} else if (id[1] == 2) {
					int textY = y + offsetY;
					int textX = x + offsetX;
					int valueX = UiHelper.drawTextWithStyle(g, "本系点数:", textX, textY, 4);
					UiHelper.drawNumberAt(g, this.skillBoard.treePoints, valueX, textY + 2, (byte) 0);
					return;
				}
			}
		} else if (id[0] == 2) {
			UiHelper.drawIcon(g, x + offsetX, y + offsetY);
			return;
		} else if (id[0] == 3) {
			if (this.skillSelector != null) {
				this.skillSelector.draw(g, (short) (x + offsetX), (short) (y + offsetY),
						(short) 1);
				return;
			}
			return;
		} else if (id[0] == 4) {
			// The hint only shows for tree indices above 0, while showHint is set and the player
			// is below level 10.
			if (this.skillSelector.selected > 0 && this.showHint) {
				if (GameContext.getInstance().getStats().getLevel() < 10) {
					int boxY = y + offsetY;
					int boxX = x + offsetX;
					String[] hintMsg = {"等级达到10级后", "可以获得技能点数"};
					int boxWidth = g.getFont().stringWidth(hintMsg[1]) + 20;
					int boxHeight = (g.getFont().getHeight() + 5) * hintMsg.length + 10;
					UiHelper.drawFrame(g, boxX, boxY, boxWidth, boxHeight, 0);
					g.setColor(775423);
					// Anchors 33 and 17 are bottom and top with horizontal centring, so the two
					// lines sit just above and below the box's middle.
					g.drawString(hintMsg[0], boxX + (boxWidth / 2), boxY + (boxHeight / 2) - 2, 33);
					g.drawString(hintMsg[1], boxX + (boxWidth / 2), boxY + (boxHeight / 2), 17);
				}
				return;
			}
			return;
		}
	}

	/**
	 * Only id[0] == 1 is drawn, and only its first line.
	 */
	public final void drawTextBlock(Graphics g, String[] lines, short x, short y, short offsetX, short offsetY,
			short width, short height, int color, int align, int lineGap, int flags, int[] id) {
		if (g == null) {
			return;
		}
		if (id[0] == 1) {
			UiHelper.drawTextWithStyle(g, lines[0], x + offsetX, y + offsetY, 4);
		}
	}

	/**
	 * With null Graphics this is the layout pass, and only area 5's size is recorded. Otherwise
	 * id[0] and id[1] choose frames, the board, its scrollbar, a track or the close button.
	 */
	public final void drawItemExt(Graphics g, short x, short y, short offsetX, short offsetY, short width,
			short height, int[] id) {
		if (g == null) {
			// layout pass: remember the size of the skill board area
			if (id[1] == 5) {
				this.width = width;
				this.height = height;
			}
			return;
		} else {
			switch (id[0]) {
				case 1 :
					if (id[1] <= 2) {
						UiHelper.drawFrame(g, x + offsetX, y + offsetY, width, height, id[1]);
						return;
					} else if (id[1] == 5) {
						if (this.skillBoard != null) {
							this.skillBoard.paint(g, x + offsetX, y + offsetY, width, height);
						}
						return;
					} else if (id[1] == 6) {
						UiHelper.drawFrame(g, x + offsetX, y + offsetY, width, height, 1);
						return;
					} else if (id[1] == 4) {
						if (this.skillBoard != null) {
							SkillGrid board = this.skillBoard;
							// A scrollbar appears only when the board has more rows than fit. It
							// is created once and then reconfigured on every frame.
							if (board.cells.length > board.visibleRows) {
								if (board.tooltip == null) {
									board.tooltip = new ScrollBar(board);
								}
								board.tooltip.setup(g, x + offsetX, y + offsetY, height, board.scrollRow,
										board.cells.length, board.visibleRows);
								return;
							}
						}
						return;
					}
					return;
				case 2 :
					UiHelper.drawHorizontalTrack(g, x + offsetX, y + offsetY, width);
					return;
				case 3 :
					UiHelper.drawFrame(g, x + offsetX, y + offsetY, width, height, 1);
					return;
				case 4 :
				default :
					return;
				case 30 :
					// The close button is created at its first drawn position and keeps that
					// position afterwards.
					if (this.closeButton == null) {
						this.closeButton = new CloseButton(x + offsetX, y + offsetY, (byte) 30);
						this.closeButton.setListener(this);
					}
					this.closeButton.paint(g);
					return;
			}
		}
	}

	/**
	 * Fills the action popup from actionLabels by position. Details and cancel are always present.
	 * E.g. a learned, visible skill at level 2 with category 5 and free points gets upgrade,
	 * details, downgrade, shortcut and cancel.
	 */
	private void showActionMenu() {
		ItemInfo skill = this.currentSkill();
		if (skill == null) {
			return;
		}
		boolean[] flags = new boolean[this.actionLabels.length];
		flags[2] = true;
		flags[5] = true;
		if (skill.level > 0) {
			if (skill.level < skill.category) {
				flags[1] = GameContext.getInstance().getStats().getSkillPoints() > 0;
			}
			if (skill.visible) {
				flags[3] = true;
				flags[4] = true;
			} else {
				flags[3] = true;
			}
		} else if (skill.enabled) {
			flags[0] = true;
		}
		byte activeCount = 0;
		byte i = 0;
		for (; i < flags.length; i++) {
			if (flags[i]) {
				activeCount++;
			}
		}
		String[] actionItems = new String[activeCount];
		i = 0;
		activeCount = 0;
		for (; i < flags.length && activeCount < actionItems.length; i++) {
			if (flags[i]) {
				actionItems[activeCount++] = this.actionLabels[i];
			}
		}
		int menuX = 0;
		int menuY = 0;
		int[] cursor;
		// The popup opens 23 pixels below the board cursor, or at 0,0 when the board reports no
		// cursor position.
		if ((cursor = this.skillBoard.getCursorPosition()) != null) {
			menuX = cursor[0];
			menuY = cursor[1] + 23;
		}
		this.actionMenu.setItemsAt(actionItems, menuX, menuY);
		if (this.patchLoaded) {
			this.patchLoaded = false;
			this.actionMenu.selectedIndex = 0;
		}
	}

	/**
	 * Confirmation results from the dialogs onAction(byte) queues. Id 2 sends the reset request as
	 * a bare packet of type 13070; id 1 sends the downgrade request for the skill in the detail
	 * panel.
	 */
	public final void onResult(boolean confirmed, boolean isLeftSoft, byte id) {
		if (confirmed) {
			if (id == 2) {
				PacketReader req = new PacketReader();
				req.setSequence(GameContext.getInstance().getSequence());
				req.setMsgType((short) 13070);
				NetworkThread.enqueue(req);
				PanelRegistry.getCanvas().showWaiting();
				return;
			}
			if (id == 1) {
				NetSender.requestDowngradeSkill(this.skillMenu.screen.id);
				PanelRegistry.getCanvas().showWaiting();
			}
		}
	}

	/**
	 * A touch goes to the first handler that takes it: close button, detail panel, tree selector,
	 * board, then the action bar. A tap on a board cell also requests that skill's detail.
	 */
	public final void onPointer(PointerState ps) {
		if (this.closeButton == null || (!this.closeButton.handleTouch(ps))) {
			if (this.skillMenu == null || (!this.skillMenu.onTouch(ps))) {
				if (this.skillSelector.handleTouch(ps)) {
					return;
				}
				if (this.skillBoard.onPointer(ps)) {
					this.setHint(true);
					if (ps.tapped) {
						NetSender.requestSkillDetail(this.currentSkill().value);
						PanelRegistry.getCanvas().showWaiting();
					}
				} else {
					ActionBar.getInstance().onTouch(ps);
				}
			}
		}
	}

	/**
	 * Selector callback. The board is rebuilt only when the selected tree actually changed, and
	 * the choice is remembered for next time.
	 */
	public final void onAction(PointerState state, byte type, int value) {
		if (lastSelectedIndex != this.skillSelector.selected) {
			lastSelectedIndex = (byte) this.skillSelector.selected;
			this.refreshBoard();
		}
	}

	/**
	 * Slot ids come from the detail panel built for 13073: 0 upgrade, 1 downgrade, 2 reset, 3
	 * learn, 4 opens the cell's item panel, and 30 is the close button. Downgrade and reset first
	 * queue a confirmation whose id comes back to onResult.
	 */
	public final void onAction(byte type) {
		if (type == 0) {
			NetSender.requestUpgradeSkill(this.skillMenu.screen.id);
		} else if (type == 3) {
			NetSender.requestLearnSkill(this.skillMenu.screen.id);
		} else if (type == 1) {
			// During auto fighting the warning replaces the action, but only when an auto-fight
			// object exists; otherwise nothing happens.
			if (!GameContext.getInstance().isAutoFighting()) {
				this.dialog = new MessageDialog("是否降低该技能等级，该操作需要消耗【遗忘河水滴】", true,
						true);
				ReviveMenu confirm = new ReviveMenu(this, this.dialog, (byte) 1);
				ActionController.getMapScene().dialogQueue.push(confirm);
			} else if (ActionController.getMapScene().autoFight != null) {
				ActionController.getMapScene();
				AutoBattle.showAutoBattleWarning();
				return;
			}
		} else if (type == 2) {
			if (!GameContext.getInstance().isAutoFighting()) {
				this.dialog = new MessageDialog("是否清空当前所有技能点数，该操作需要消耗【遗忘河之水】",
						true, true);
				ReviveMenu confirm = new ReviveMenu(this, this.dialog, (byte) 2);
				ActionController.getMapScene().dialogQueue.push(confirm);
			} else if (ActionController.getMapScene().autoFight != null) {
				ActionController.getMapScene();
				AutoBattle.showAutoBattleWarning();
				return;
			}
		} else if (type == 4) {
			if (!GameContext.getInstance().isAutoFighting()) {
				ItemGridPanel lootPanel = new ItemGridPanel(this.skillBoard.cells[this.skillBoard.cursor[0]][this.skillBoard.cursor[1]]);
				ActionController.getMapScene().dialogQueue.push(lootPanel);
			} else if (ActionController.getMapScene().autoFight != null) {
				ActionController.getMapScene();
				AutoBattle.showAutoBattleWarning();
				return;
			}
		} else if (type == 30) {
			this.reconnect();
		}
	}

	/**
	 * Dialog callback: any code closes the screen.
	 */
	public final void execute(byte code) {
		this.reconnect();
	}
}
