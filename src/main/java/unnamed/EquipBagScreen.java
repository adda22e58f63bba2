/*
 * Runs the bag and equipment menu as a state machine keyed on the inherited currentState. reload
 * builds the panels and popup menus for the current state; onKey, onPointer and onAction route
 * input by state; paint draws the matching layers. User choices become Navigator requests, usually
 * followed by a waiting indicator. onPacket then handles each reply by message type: it updates
 * bag slots in GameContext, shows a result message or pushes a dialog onto the map scene's dialog
 * queue. Dialog answers come back through onResult and accept, which send the equip request or
 * return to previousState; a second constructor runs the screen as an item picker.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.MapScene;

/**
 * Implements many callback interfaces so the panels, tooltip, grid and dialogs it creates can all
 * be given this as their listener; its fields are declared after onPacket.
 */
public class EquipBagScreen extends MenuScreen implements
		SelectListener, ItemSelectListener, TmCallback, ChangeListener,
		EventHandler, DialogCallback, ItemDrawer
{

	/**
	 * Passes the item id on to Navigator.requestItemInfo and leaves the screen state unchanged.
	 */
	public final void onResult(ObjectId sequence) {
		Navigator.requestItemInfo(sequence);
	}

	/**
	 * Because && binds tighter than ||, the empty-dialog-queue test applies only to state 0;
	 * states 10 and 18 always draw the tooltip. The type argument is ignored and the tooltip is
	 * always drawn with type 1.
	 */
	public final void drawItem(Graphics g, ItemInfo2 item, byte type, int x, int y, String text) {
		if (currentState == 10 || currentState == 18 || currentState == 0
				&& ActionController.getMapScene().dialogQueue.panels.size() <= 0) {
			menuPanel.getMode();
			tipPanel.show(g, item, (byte) 1, x, y, text);
		}
	}

	/**
	 * Types 1 and 2 come from the ReviveMenu dialogs that onPacket creates with an explicit type:
	 * the identify-fee offer and the shop prompt. Any other type is resolved by currentState, for
	 * the binding warnings that reload raises. A cancel of type 1 or 2 does nothing here.
	 */
	public final void onResult(boolean confirmed, boolean cancelled, byte type) {
		if (type == 1) {
			if (confirmed) {
				// Sends back the currency code received with the 9573 fee offer, together with the
				// selected bag item.
				Navigator.confirmIdentify(currencyType, menuPanel.getBagPanel().getSelectedItem().owner);
				PanelRegistry.getCanvas().showWaiting();
				return;
			}
		} else if (type == 2) {
			if (confirmed) {
				MapScreen4 shopPanel = new MapScreen4(this, (byte) 1);
				ActionController.getMapScene().dialogQueue.push(shopPanel);
				return;
			}
		} else if (14 == currentState) {
			if (confirmed) {
				sendEquip((byte) 0, null, menuPanel.getBagPanel().getPageIndex(),
						menuPanel.getBagPanel().getSelected(),
						menuPanel.getBagPanel().getSelectedItem().owner);
				setState(previousState);
				PanelRegistry.getCanvas().showWaiting();
			}
			if (cancelled) {
				setState(previousState);
				return;
			}
		} else if (15 == currentState) {
			if (confirmed) {
				// The target slot is the detail panel's slot id plus one: slot id 3 is sent as bag
				// 4. Whatever is in that slot is sent as the item being replaced, and the source
				// comes from the swap grid.
				byte bag = (byte) (GameContext.getInstance().slotIds[menuPanel.getDetailPanel().getSelected()] + 1);
				ObjectId oldSeq;
				if (menuPanel.getEquipItem() != null) {
					oldSeq = menuPanel.getEquipItem().owner;
				} else {
					oldSeq = null;
				}
				sendEquip(bag, oldSeq, gridView.getSelectedData()[0],
						gridView.getSelectedData()[1], gridView.getSelectedTarget());
				setState(previousState);
				PanelRegistry.getCanvas().showWaiting();
			}
			if (cancelled) {
				setState(previousState);
				return;
			}
		} else if (16 == currentState) {
			if (confirmed) {
				// Restores previousState as the current state before moving to state 12, where
				// keys drive the shortcut subPanel.
				currentState = previousState;
				setState(12);
			}
			if (cancelled) {
				setState(previousState);
				return;
			}
		} else if (20 == currentState) {
			if (confirmed) {
				// Same target computation as state 15, but the source is the bag selection plus
				// the item that onAction stored in selectedEquip when it was dropped on a detail
				// slot.
				byte bag = (byte) (GameContext.getInstance().slotIds[menuPanel.getDetailPanel().getSelected()] + 1);
				ObjectId oldSeq = null;
				if (menuPanel.getEquipItem() != null) {
					oldSeq = menuPanel.getEquipItem().owner;
				}
				sendEquip(bag, oldSeq, menuPanel.getBagPanel().getPageIndex(),
						menuPanel.getBagPanel().getSelected(), selectedEquip.owner);
				setState(previousState);
				PanelRegistry.getCanvas().showWaiting();
			}
			if (cancelled) {
				setState(previousState);
			}
		}
	}

	/**
	 * Normal mode: starts in state 0. initState clears busy and unblocks the map scene, and the
	 * map scene receives value 2 before reload creates the menu panel.
	 */
	public EquipBagScreen() {
		tipPanel = new ItemTooltip(this, this);
		currentState = 0;
		initState(false);
		ActionController.getMapScene().onValue((byte) 2);
		reload();
	}

	/**
	 * Picker mode: starts in state 18 and skips initState and the map scene call. The listener
	 * later receives either the chosen item or this screen when the picker closes.
	 */
	public EquipBagScreen(ItemPickListener listener) {
		this.listener = listener;
		tipPanel = new ItemTooltip(this, this);
		currentState = 18;
		reload();
	}

	/**
	 * Rebuilds the UI for currentState. menuPanel is created lazily, and its ready flag is cleared
	 * while a popup or grid covers it. updateOptions runs at the end for every state.
	 */
	public final void reload() {

		UiHelper.markAllItemsRead();
		switch (currentState) {
		case 0:
			UiHelper.markAllItemsRead();

			if (menuPanel == null) {
				createMenuPanel(true);
			}
			menuPanel.ready = true;
			break;

		// Builds the popup item menu. Mode 1 works on the bag selection and mode 2 on the
		// equipment slot selected in the detail panel.
		case 8:

			if (menuPanel == null)
				createMenuPanel(true);
			menuPanel.ready = false;

			itemMenu = new ChoiceList();
			itemMenu.setListener(this);

			String[] items;
			if (menuPanel.getMode() == 1
					&& menuPanel.getBagItem() != null) {
				if (menuPanel.getBagPanel().isPageEnabled()) {
					ItemInfo2 selected = menuPanel.getBagItem();
					if (selected.isHandleOne()) {
						// For isHandleOne items the menu order is: compare and detail; optional
						// identify; equip; optional purify, unbind, inlay and upgrade; then
						// shortcut and discard.
						String[] firstGroup = { labels[4], labels[3] };
						String[] lastGroup = { labels[5], labels[6] };
						int firstCount = selected.isTypeOne()
								&& selected.canUnbind() ? 1 : 0;
						// The length must match the conditional writes below: four fixed entries,
						// plus equip, plus one per true condition. Example: state > 0, no extra,
						// not unbindable, with attributes and upgradable gives 4+0+0+0+1+1+1 = 7,
						// i.e. compare, detail, identify, equip, upgrade, shortcut, discard. Inlay
						// needs state <= 0 and identify needs state > 0, so at most one of the two
						// appears.
						int totalLen = firstGroup.length + lastGroup.length
								+ firstCount
								+ (selected.hasAttributes() && selected.state <= 0 ? 1 : 0)
								+ (selected.extra > 0 ? 1 : 0)
								+ (selected.state > 0 ? 1 : 0)
								+ (selected.canUpgrade() ? 1 : 0) + 1;
						items = new String[totalLen];
						System.arraycopy(firstGroup, 0, items, 0,
								firstGroup.length);
						int position = firstGroup.length;
						if (selected.state > 0) {
							items[position++] = labels[11];
						}
						items[position++] = labels[0];
						if (selected.extra > 0) {
							items[position++] = labels[9];
						}
						if (selected.isTypeOne() && selected.canUnbind()) {
							items[position++] = labels[10];
						}
						if (selected.hasAttributes() && selected.state <= 0) {
							items[position++] = labels[8];
						}
						if (selected.canUpgrade()) {
							items[position++] = labels[12];
						}
						// When the counts agree, position equals totalLen minus 2 here, so the
						// last two cells get shortcut and discard.
						System.arraycopy(lastGroup, 0, items, position,
								lastGroup.length);
					} else {
						// Flag 29 items offer open, hasFlag30 items offer use, and any other item
						// gets only detail, discard and shortcut.
						boolean isOpenable = selected.flag == 29;
						if (isOpenable) {
							items = new String[] { labels[2], labels[3],
									labels[6], labels[5] };
						} else if (selected.hasFlag30()) {
							items = new String[] { labels[1], labels[3],
									labels[6], labels[5] };
						} else {
							items = new String[] { labels[3], labels[6],
									labels[5] };
						}
					}
				} else {
					// On a page that is not enabled, only detail and shortcut are offered.
					items = new String[] { labels[3], labels[5] };
				}
			} else {

				// Mode 2 offers replace, detail, remove and shortcut for a filled slot, or put-on
				// and shortcut for an empty one. Any other mode offers only sort.
				if (menuPanel.getMode() == 2) {
					if (menuPanel.getEquipItem() != null) {
						items = new String[] { "替换", "详情", "卸下", "快捷" };
					} else {
						items = new String[] { "着装", "快捷" };
					}
				} else {
					items = new String[] { "整理" };
				}
			}
			// The popup is placed 20 px right of the panel it belongs to; for other modes no
			// position is set.
			if (menuPanel.getMode() == 1) {
				itemMenu.setItemsAt(items, menuPanel.getPanelX()
						+ 20, menuPanel.getPanelY());
			} else if (menuPanel.getMode() == 2) {
				itemMenu.setItemsAt(items, menuPanel.detailPanel.getPosX()
						+ 20, menuPanel.detailPanel.getPosY());
			}
			if (ActionController.getMapScene().dialogQueue.panels.size() <= 0)
				ActionController.getMapScene();
			break;

		case 10:
			menuPanel.ready = false;
			break;

		case 11:
			if (menuPanel == null)
				createMenuPanel(true);
			break;
		case 12:
			openSubPanel();
			break;
		case 14:
		case 16:
		// States 14, 16 and 20 warn about the bag selection and state 15 about the swap-grid
		// selection. The text is the item link followed by a notice that equipping binds the item
		// to the player, and the answer returns through onResult.
		case 20: {
			ItemInfo2 selected = menuPanel.getBagItem();
			String revive = new StringBuffer(String.valueOf(UiHelper.buildLinkText(
					selected.tier, selected.label, selected.owner)))
					.append("装备后将与你绑定").toString();

			confirmDialog = new MessageDialog(revive, true, true);
			ReviveMenu reviveMenu = new ReviveMenu(this, confirmDialog);
			ActionController.getMapScene().dialogQueue.push(reviveMenu);
			break;
		}

		case 15: {
			ItemInfo2 selected = gridView.getSelectedItem();
			String revive = new StringBuffer(String.valueOf(UiHelper.buildLinkText(
					selected.tier, selected.label, selected.owner)))
					.append("装备后将与你绑定").toString();

			confirmDialog = new MessageDialog(revive, true, true);
			ReviveMenu reviveMenu = new ReviveMenu(this, confirmDialog);
			ActionController.getMapScene().dialogQueue.push(reviveMenu);
			break;
		}

		case 17:
			UiHelper.markAllItemsRead();
			if (menuPanel == null) {
				createMenuPanel(true);
			}
			break;

		case 18:
			UiHelper.markAllItemsRead();

			if (menuPanel == null)
				createMenuPanel(true);
			break;

		default:
			break;
		}
		updateOptions();
	}

	public final void tick() {

		super.tick();
	}

	/**
	 * Handles every key in state 0 and the direction keys 0–3 from states 17 and 18. Key -22
	 * resets previousState and reconnects, 0–3 move inside menuPanel, 5 opens the item menu, 6
	 * resets the panel and 7 asks the server to sort the bag.
	 */
	private void handleKeyAction(int keyCode) {
		switch (keyCode) {
		case -22:
			UiHelper.markAllItemsRead();

			previousState = 0;
			reconnect();
			return;
		case 0:
		case 1:
		case 2:
		case 3:
			menuPanel.handleKey(keyCode);
			updateOptions();

			// Bag page readiness is also changed by reply 9482, which marks the first bag that is
			// not ready as ready.
			if ((menuPanel.getMode() == 1)
					&& !menuPanel.getBagPanel().isPageReady()
					&& menuPanel.getBagPanel().getPageIndex() < GameContext.getInstance().getBagSlots().length) {
				GameContext.getInstance();
				return;
			}
			break;
		case 5:
			setState(8);
			return;

		case 6:
			menuPanel.resetPanel();
			return;

		case 7:
			Navigator.sortBag();
			PanelRegistry.getCanvas().showWaiting();
			break;
		default:
			break;
		}
	}

	/**
	 * While busy, only -22 and -21 are handled, and both reset through initState; otherwise the
	 * key goes to the branch for currentState. Throughout, 0–3 act as directions and 5 as confirm.
	 */
	public final void onKey(int keyCode) {
		if (busy) {
			switch (keyCode) {

			case -22:
				initState(false);
				break;
			case -21:
				initState(false);
				return;
			default:
				break;
			}
			return;
		}

		switch (this.currentState) {
		case 0:
			handleKeyAction(keyCode);
			return;
		case 3:
			switch (keyCode) {
			case -22:
				setState(0);
				return;
			case 0:
			case 1:
			case 2:
			case 3:
				return;
			case 6:
				// Key 6 equips only when the first option is enabled and reads equip. Type-three
				// items go through the state 14 binding warning first.
				if (optionMenu.checked.length > 0 && optionMenu.checked[0]
						&& optionMenu.items[0].equals("装备")) {
					if (menuPanel.getBagPanel().getSelectedItem().isTypeThree()) {
						setState(14);
					} else {
						setState(previousState);
						sendEquip((byte) 0, null,
								menuPanel.getBagPanel().getPageIndex(),
								menuPanel.getBagPanel().getSelected(),
								menuPanel.getBagPanel().getSelectedItem().owner);
						PanelRegistry.getCanvas().showWaiting();
					}
				}
				updateOptions();
				break;
			default:
				break;
			}
			return;
		case 4:
			switch (keyCode) {
			case -22:
				setState(previousState);
				break;
			// -21 and 5 both confirm unbinding the equipment slot selected in the detail panel;
			// the slot index is cast to a byte.
			case -21:
			case 5:
				Navigator.confirmUnbind((byte) menuPanel.getDetailPanel().getSelected());
				setState(0);
				PanelRegistry.getCanvas().showWaiting();
				return;
			default:
				break;
			}
			return;
		case 8:
			// When syncSelection returns true the key counts as a confirm, so a key that selects
			// an entry also runs it.
			if (itemMenu.syncSelection(keyCode)) {
				keyCode = 5;
			}

			if (keyCode == 5) {
				onMenuAction(itemMenu.items[itemMenu.selectedIndex]);
				return;
			}
			if (keyCode == -22) {
				setState(0);
				menuPanel.ready = true;
			}
			return;
		case 10:
			switch (keyCode) {
			case -22:
				setState(0);
				break;
			case 0:
			case 1:
			case 2:
			case 3:
				// The grid is row-major: up and down move by one row of columns, left and right by
				// one cell, and every move is checked against the item count. With 4 columns and
				// 10 items, index 7 cannot move down because 7 is not below 10 - 4 = 6. Left from
				// index 4 goes to 3, the end of the row above.
				if (keyCode == 0) {
					if (gridView.selectedIndex >= gridView.columns) {
						gridView.selectedIndex -= gridView.columns;
					}
				} else if (keyCode == 1) {
					if (gridView.selectedIndex > 0)
						gridView.selectedIndex--;

				} else if (keyCode == 2) {
					if (gridView.selectedIndex < (gridView.items.length - gridView.columns)) {
						gridView.selectedIndex += gridView.columns;
					}
				} else if (keyCode == 3) {
					if (gridView.selectedIndex < (gridView.items.length - 1))
						gridView.selectedIndex++;

				}
				updateOptions();
				return;

			case 5:
				// Enters state 19 by direct assignment and opens a compare, detail and equip popup
				// over the selected cell.
				currentState = 19;
				itemMenu = new ChoiceList();
				itemMenu.setListener(this);
				String[] equipOptions;
				equipOptions = new String[] { "比较", "详情", "装备" };
				// 45 x 39 is the size of one grid cell
				int posX = gridView.originX + gridView.offsetX
						+ (gridView.selectedIndex % gridView.columns) * 45 + 22;
				int posY = gridView.originY + gridView.offsetY
						+ (gridView.selectedIndex / gridView.columns) * 39;
				itemMenu.setItemsAt(equipOptions, posX, posY);
				return;
			default:
				break;
			}
			return;
		case 11:
			switch (keyCode) {
			case -22:
				previousState = 0;
				break;
			case 0:
			case 1:
			case 2:
			case 3:
				menuPanel.handleKey(keyCode);
				updateOptions();
				if ((menuPanel.getMode() == 1)
						&& !menuPanel.getBagPanel().isPageReady()
						&& menuPanel.getBagPanel().getPageIndex() < GameContext.getInstance().getBagSlots().length) {
					GameContext.getInstance();
					return;
				}
				break;
			default:
				break;
			}
			return;
		case 12:
			switch (keyCode) {
			case -22:
				updateOptions();
				setState(0);
				break;
			case 0:
			case 1:
			case 2:
			case 3:
				subPanel.moveSelection(keyCode);
				return;
			case 5:
				// The shortcut is assigned only outside battle. In battle the key shows a warning
				// only when auto-fight is active; otherwise it is ignored.
				if (menuPanel.getSelectedItem() != null) {
					if (!GameContext.getInstance().isInBattle()) {
						Navigator.setShortcut(subPanel.getSelectedIndex(),
								menuPanel.getSelectedItem().owner);
						setState(0);
						MapScene.showNotice("请等待");
						return;
					}
					if (ActionController.getMapScene().autoFight != null) {
						ActionController.getMapScene();
						AutoBattle.showAutoBattleWarning();
						return;
					}
				}
				break;
			default:
				break;
			}
			return;
		case 17:
			switch (keyCode) {
			case 0:
			case 1:
			case 2:
			case 3:
				handleKeyAction(keyCode);
				break;
			default:
				break;
			}
			return;
		case 18:
			switch (keyCode) {
			// -22 hands this screen to the listener to close the picker. Key 5 delivers the
			// selected item and does nothing on an empty cell.
			case -22:
				listener.accept(this);
				break;
			case 0:
			case 1:
			case 2:
			case 3:
				handleKeyAction(keyCode);
				return;
			case 5:
				if (menuPanel.getSelectedItem() != null) {
					listener.onItemSelected(menuPanel.getSelectedItem());
					return;
				}
				break;
			case 6:
				menuPanel.resetPanel();
				return;
			case 7:
				Navigator.sortBag();
				PanelRegistry.getCanvas().showWaiting();
				return;
			default:
				break;
			}
			return;
		case 19:
			if (itemMenu.syncSelection(keyCode)) {
				keyCode = 5;
			}
			switch (keyCode) {

			case -22:
				// Goes back to the grid by direct assignment rather than setState, so gridView and
				// its selection stay as they were.
				currentState = 10;
				break;
			case 5:
				handleMenuChoice();
				return;
			default:
				break;
			}
			return;

		case 22:
			// State 22 gives keys to the EvolvePage singleton while one exists.
			if (EvolvePage.getInstance() != null) {
				EvolvePage.getInstance().onKey(keyCode);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Acts on the grid popup entry chosen in state 19 by comparing its text with labels. Equip
	 * sends the swap request, or first asks for binding confirmation through state 15 for
	 * type-three items. Compare and detail request data about the grid item.
	 */
	private void handleMenuChoice() {
		if (itemMenu.items[itemMenu.selectedIndex].equals(labels[7])) {
			currentState = 10;
			return;
		}
		if (itemMenu.items[itemMenu.selectedIndex].equals(labels[0])) {
			if (gridView.getSelectedItem() != null) {
				if (gridView.getSelectedItem().isTypeThree()) {
					setState(15);
					return;
				}
				// Target and replaced item are computed as in onResult state 15; the grid supplies
				// the two location bytes and the source item.
				sendEquip((byte) (GameContext.getInstance().slotIds[menuPanel.getDetailPanel().getSelected()] + 1),
						(menuPanel.getEquipItem() != null ? menuPanel.getEquipItem().owner : null),
						gridView.getSelectedData()[0],
						gridView.getSelectedData()[1],
						gridView.getSelectedTarget());

				PanelRegistry.getCanvas().showWaiting();
			}
		} else if (itemMenu.items[itemMenu.selectedIndex].equals(labels[4])) {
			Navigator.compareItem(gridView.getSelectedItem().owner);
			PanelRegistry.getCanvas().showWaiting();
		} else if (itemMenu.items[itemMenu.selectedIndex].equals(labels[3]) && gridView.getSelectedItem() != null) {
			Navigator.showItemDetail(gridView.getSelectedTarget());
			PanelRegistry.getCanvas().showWaiting();
		}

	}

	/**
	 * Dispatches server replies by message type, and unknown types go to an open EvolvePage. Most
	 * branches first hide the waiting message that was shown after the request.
	 */
	public final void onPacket(PacketReader reader) {
		switch (reader.getMsgType()) {
		// Status 0 skips one byte, reads the slot groups, stores them in GameContext and refreshes
		// the bag pages if the panel exists. Status 1 reports a cooldown: a wait of 30 and 12
		// passed shows 30 and 18 remaining.
		case 9475: {
			MapScene.hideMessage();

			byte status = reader.getStatus();
			if (status == 0) {
				reader.readByte();
				SlotGroup[] bag = PacketDecoder.readGroups(reader);
				GameContext.getInstance().setBagSlots(bag);
				if (menuPanel != null) {
					menuPanel.getBagPanel().setPages(bag);
				}
				updateOptions();
				return;
			}
			if (status == 1) {

				int waitSeconds = reader.readInt();
				int passedSeconds = reader.readInt();
				PanelRegistry
						.getCanvas()
						.showMessage("间隔时间未到，请等待" + waitSeconds
								+ "秒剩余" + (waitSeconds - passedSeconds)
								+ "秒");
				return;
			}
			break;
		}
		case 9482:
			if (reader.getStatus() == 0) {
				// On success, only the first bag that is not ready is marked ready, so each reply
				// readies one page.
				for (byte i = 0; i < (GameContext.getInstance().getBagSlots()).length; i++) {
					if ((GameContext.getInstance().getBag(i)).isReady() == false) {
						(GameContext.getInstance().getBag(i)).markReady(true);
						break;
					}
				}
			}
			MapScene.hideMessage();
			return;

		// Identify fee offer. Status 0 stores the selected item in pendingSeq and asks for
		// confirmation; currency 0 is named gold, 1 crystal and anything else diamond. The
		// dialog's type 1 routes its answer to the type-1 branch of onResult.
		case 9573: {
			MapScene.hideMessage();
			byte status = reader.getStatus();
			if (status == 0) {
				this.currencyType = reader.readByte();
				int fee = reader.readInt();

				ItemInfo2 temp = menuPanel.getBagPanel().getSelectedItem();

				pendingSeq = temp.owner;
				String reviveItemMsg = new StringBuffer("鉴定 ").append(UiHelper.buildLinkText(temp.tier, temp.label, temp.owner)).append("<br>")
						.append("需要花费 ").append(fee)
						.append(this.currencyType == 0 ? " 金币" : (this.currencyType == 1 ? " 水晶币" : " 钻石币")).append("<br>")
						.append("是否确认鉴定？").toString();

				confirmDialog = new MessageDialog(reviveItemMsg, true, true);
				ReviveMenu reviveMenu = new ReviveMenu(this, confirmDialog, (byte) 1);
				ActionController.getMapScene().dialogQueue.push(reviveMenu);
				return;
			}
			// Any failure clears the pending item; statuses 1–3 have their own text and the rest
			// show a generic busy message.
			pendingSeq = null;
			String errorMsg = "服务器忙";
			switch (status) {
			case 1:
				errorMsg = "找不到装备";
				break;
			case 2:
				errorMsg = "鉴定的不是装备";
				break;
			case 3:
				errorMsg = "不需要鉴定";
				break;
			default:
				break;
			}
			PanelRegistry.getCanvas().showMessage(errorMsg);
			return;
		}

		// Identify result. Status 0 removes pendingSeq's cached tooltip entry, and statuses 0–4
		// and 10 then show a string sent by the server. Any other status means too little currency
		// (5 and 6 name it, others leave the name empty) and offers the shop through a type-2
		// dialog.
		case 9575: {
			MapScene.hideMessage();
			byte status = reader.getStatus();
			switch (status) {
			case 0:
				if (pendingSeq != null) {
					tipPanel.removeEntry(pendingSeq);
				}
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 10:
				break;
			default:
				String currencyName = "";
				switch (status) {
				case 5:
					currencyName = "水晶币";
					break;
				case 6:
					currencyName = "钻石币";
					break;
				default:
					break;
				}
				confirmDialog = new MessageDialog(new StringBuffer(String.valueOf(
						currencyName)).append("不足，是否去商城？").toString(), true,
						true);
				ReviveMenu reviveMenu = new ReviveMenu(this, confirmDialog,
						(byte) 2);
				ActionController.getMapScene().dialogQueue.push(reviveMenu);
				return;
			}
			PanelRegistry.getCanvas().showMessage(reader.readString());
			return;
		}

		// Incremental slot updates, where updateType selects the bag. Group 0 fills a slot that
		// must be empty, group 1 clears a slot that must be filled, and group 2 overwrites. When
		// group 0 or 1 finds the slot in the wrong state, a full bag sync is requested instead.
		// The item entry is read for every update, including removals, so the stream stays
		// aligned.
		case 9476: {
			byte groupId = reader.readByte();
			byte updateCount = reader.readByte();
			for (byte i = 0; i < updateCount; i++) {
				byte updateType = reader.readByte();
				byte slotIdx = reader.readByte();

				ItemInfo2 item = PacketDecoder.readSpriteEntry(reader);
				if (groupId == 0) {
					if (GameContext.getInstance().getBag(updateType).getSlot(slotIdx) == null) {
						GameContext.getInstance().getBag(updateType)
								.setSlot(slotIdx, item);
					} else {
						Navigator.requestBagSync();
					}
				} else if (groupId == 1) {
					if (GameContext.getInstance().getBag(updateType).getSlot(slotIdx) == null) {
						Navigator.requestBagSync();

					} else {
						GameContext.getInstance().getBag(updateType)
								.setSlot(slotIdx, null);
					}
				} else if (groupId == 2) {
					GameContext.getInstance().getBag(updateType)
							.setSlot(slotIdx, item);
				}
			}

			updateOptions();
			return;
		}
		// Discard result: 0 success, 1 item missing, 2 amount too small.
		case 9478: {
			byte result = reader.getStatus();
			updateOptions();
			MapScene.hideMessage();

			if (result == 0) {
				PanelRegistry.getCanvas().showMessage("丢弃成功");
				return;
			}
			if (result == 1) {
				PanelRegistry.getCanvas().showMessage("物品不存在");
				return;
			}
			if (result == 2) {
				PanelRegistry.getCanvas().showMessage("数量不足");
				return;
			}
			break;
		}

		// Replacement candidates: each entry has two location bytes and an item. They build an
		// EquipSwapGrid placed 40 px below the detail panel, and a count of zero only shows a
		// message.
		case 9489:
			MapScene.hideMessage();
			if (reader.getStatus() == 0) {
				byte count = reader.readByte();
				if (count <= 0) {
					PanelRegistry.getCanvas().showMessage("没有可以替换的装备");
					return;
				}

				ItemInfo2 items[] = new ItemInfo2[count];
				byte slotData[][] = new byte[count][2];
				for (int i = 0; i < count; i++) {
					slotData[i][0] = reader.readByte();
					slotData[i][1] = reader.readByte();
					items[i] = PacketDecoder.readSpriteEntry(reader);
				}

				int centerX = GameConfig.screenWidth >> 1;
				short panelX = menuPanel.detailPanel.getPosX();
				int gridY = menuPanel.detailPanel.getPosY() + 40;
				int gridBottom = menuPanel.detailPanel.getViewWidth() + menuPanel.getBagPanel().getContentHeight();

				gridView = new EquipSwapGrid(this, slotData, items, panelX, centerX, gridY, gridBottom,
						menuPanel.detailPanel.frameHeight);

				gridView.setListener(this);
				gridView.resetHideDelay((byte) 100);
				// keep the grid (rows of 39 pixels) above the bottom edge
				if (gridView.originY + gridView.visibleRows * 39 > GameConfig.screenHeight - 20) {
					gridView.originY = GameConfig.screenHeight
							- 20 - gridView.visibleRows
							* 39;
				}
				setState(10);
				return;
			}
			break;
		// Equip result. Status 0 returns to state 0 and clears the tooltip cache; errors 1–12 have
		// fixed texts, and others show the raw status. Every status then refreshes options and
		// equipment.
		case 10241: {
			MapScene.hideMessage();
			byte status = reader.getStatus();
			switch (status) {
			case 0:

				setState(0);
				tipPanel.clear();
				break;
			case 1:
				PanelRegistry.getCanvas().showMessage("装备物品不对");
				break;

			case 2:
				PanelRegistry.getCanvas().showMessage("背包物品不对");
				break;

			case 3:
				PanelRegistry.getCanvas().showMessage("玩家等级不够");
				break;

			case 4:
				PanelRegistry.getCanvas().showMessage("类型，位置不匹配");
				break;

			case 5:
				PanelRegistry.getCanvas().showMessage("协议错误");
				break;

			case 6:
				PanelRegistry.getCanvas().showMessage("物品损坏");

				break;

			case 7:
				PanelRegistry.getCanvas().showMessage("物品已绑定");
				break;

			case 8:
				PanelRegistry.getCanvas().showMessage("非装备");
				break;

			case 9:
				PanelRegistry.getCanvas().showMessage("包裹已满");
				break;
			case 10:
				PanelRegistry.getCanvas().showMessage("无法装备");
				
				break;
			case 11:
				PanelRegistry.getCanvas().showMessage("装备与玩家职业不匹配");
				
				break;
			case 12:
				PanelRegistry.getCanvas().showMessage("战斗中不能切换魂器");
				break;
			default:
				PanelRegistry.getCanvas().showMessage(new StringBuffer("其它错误")
						.append(status).toString());
				break;
			}
			updateOptions();
			Navigator.refreshEquip();
			return;
		}
		case 10242:
			updateOptions();
			Navigator.refreshEquip();
			return;

		case 10753:
			if (reader.getStatus() == 0) {
				updateOptions();
				return;
			}
			break;

		// Item info reply. It is always cached in the tooltip, and it is shown on the detail panel
		// through accept when a menu item is selected, unless the swap grid is up in state 10.
		case 11019:
			if (reader.getStatus() == 0) {
				targetItemInfo = PacketDecoder.readCompactClass(reader);

				tipPanel.addEntry(targetItemInfo);
				
				if (targetItemInfo != null && (menuPanel.getSelectedItem()) != null && (currentState != 10 || gridView == null)) {
					accept(targetItemInfo);
					return;
				}
			}
			break;
		case 11021:
			if (reader.getStatus() == 0) {
				ClassInfo item = PacketDecoder.readClassFile(reader);
				shopItemInfo = item;

				ServerSelectPage confirmPage = new ServerSelectPage(shopItemInfo);

				ActionController.getMapScene().dialogQueue.push(confirmPage);
				MapScene.hideMessage();
				return;
			}
			break;
			
		// Status 1 drops tradeWindow. Otherwise, when no window exists, a RefineScene is created,
		// pushed and handed this same packet; while a window exists the packet is not handled
		// here. accept(Object) clears tradeWindow again.
		case 0x5701:
			if (reader.getStatus() == 1) {
				PanelRegistry.getCanvas().showMessage("物品不足");
				tradeWindow = null;
				return;
			}
			if (tradeWindow == null) {
				tradeWindow = new RefineScene(this);
				ActionController.getMapScene().dialogQueue.push(tradeWindow);
				tradeWindow.onPacket(reader);
				return;
			}
			break;

		case -27632:
			return;
		// Status 0 moves to state 3. Status 1 means a required item is short, and the payload
		// gives its name and the needed count. Other statuses show an error and skip the payload.
		case -27630: {
			byte result2 = reader.getStatus();
			MapScene.showNotice(null);
			if (result2 == 0) {
				setState(3);
			} else if (result2 != 1) {
				if (result2 == 2) {
					PanelRegistry.getCanvas().showMessage("物品不能被祝福");
				} else if (result2 == 5) {
					PanelRegistry.getCanvas().showMessage("属性已满无须祝福");
				} else if (result2 == 6) {
					PanelRegistry.getCanvas().showMessage("装备已损毁");
				} else {
					PanelRegistry.getCanvas().showMessage(
									new StringBuffer("未知错误").append(
											result2).toString());
				}
			}

			if (result2 != 0 && result2 != 1) {
				break;
			}
			reader.readShort();
			String itemName = reader.readString();
			byte needCount = reader.readByte();
			reader.readInt();
			if (result2 == 1) {
				PanelRegistry.getCanvas().showMessage(
								new StringBuffer(String.valueOf(itemName)).append(
										"不足,祝福需要").append(
										needCount).append("个").append(
										itemName).toString());
				return;
			}
			break;
		}
		case -27628: {
			byte result = reader.getStatus();
			if (result == 0) {
				PanelRegistry.getCanvas().showMessage("解绑成功");
				return;
			}
			PanelRegistry.getCanvas().showMessage("解绑失败");
			return;
		}
		// Status 0 enters state 4, where keys -21 or 5 confirm unbinding.
		case -27626: {
			byte result = reader.getStatus();
			if (result == 0) {
				MapScene.showNotice(null);
				setState(4);
				return;
			}
			if (result == 1) {
				PanelRegistry.getCanvas().showMessage("没有解绑卡");
				return;
			}
			if (result == 2) {
				PanelRegistry.getCanvas().showMessage("装备已损毁");
				return;
			}
			PanelRegistry.getCanvas().showMessage("未知错误");
			return;
		}

		default:
			if (EvolvePage.getInstance() != null) {
				EvolvePage.getInstance().onPacket(reader);
			}
			break;
		}
	}

	private ClassInfo shopItemInfo;

	/**
	 * Last item info from reply 11019, also passed to accept for display.
	 */
	private ClassInfo targetItemInfo;

	/**
	 * Soft-key options rebuilt by updateOptions; state 3 key 6 reads its first entry and flag.
	 */
	private ChoiceList optionMenu;

	/**
	 * Bag item dropped onto a detail slot in onAction, read again by onResult in state 20.
	 */
	private ItemInfo2 selectedEquip;

	/**
	 * Created lazily by createMenuPanel and set to null by onPause; most handlers expect it to be
	 * present.
	 */
	public EquipScreen menuPanel;

	/**
	 * When true, onKey handles only the two reset keys.
	 */
	private boolean busy;

	private MessageDialog confirmDialog;

	/**
	 * Item whose identification is in progress between replies 9573 and 9575.
	 */
	private ObjectId pendingSeq;

	/**
	 * Currency code from reply 9573, sent back when the fee is confirmed.
	 */
	private byte currencyType;

	/**
	 * Shortcut slot chooser pushed by openSubPanel; state 12 keys drive it.
	 */
	private ItemGridPanel subPanel;

	/**
	 * Popup menu for states 8 and 19, replaced each time one opens.
	 */
	private ChoiceList itemMenu;

	/**
	 * Replacement candidates built from reply 9489, used in states 10 and 19 and by onAction area
	 * 100.
	 */
	private EquipSwapGrid gridView;
	
	private StateBehavior tradeWindow;

	/**
	 * Set only by the picker constructor; states 18 and onIndexChanged call it.
	 */
	ItemPickListener listener;

	private ItemTooltip tipPanel;

	private GemInlayPanel embedDialog;

	/**
	 * Popup entries are matched by string equality against these texts and against the same
	 * literals in onMenuAction and updateOptions, so all of them must stay the same.
	 */
	private final String[] labels = { "装备", "使用", "开启", "详情",
			"比较", "快捷", "丢弃", "取消", "镶嵌", "净化", "解绑", "鉴定", "升级" };

	/**
	 * Builds the EquipScreen from the bag slots currently held by GameContext and registers this
	 * screen for its callbacks; later bag replies refresh it through setPages.
	 */
	private void createMenuPanel(boolean ownBag) {
		this.menuPanel = new EquipScreen(this, GameContext.getInstance()
				.getBagSlots(), true, true, false);
		this.menuPanel.setCallback(this);
		this.menuPanel.setListener(this);
	}

	/**
	 * Clears busy and, unless in state 11, returns to state 0 and unblocks the map scene.
	 */
	private void initState(boolean fromReconnect) {
		busy = false;

		if (currentState == 11) {
			return;
		}

		if (busy) {
			MapScene.setBlocked(true);

		} else {
			setState(0);
			MapScene
					.setBlocked(false);
		}
	}

	/**
	 * Shows info's attribute list on the detail panel, wrapped to the frame width; null clears the
	 * overlay.
	 */
	public final void accept(ClassInfo info) {
		if (info != null)
			menuPanel.detailPanel.setOverlay(UiHelper.buildAttributeList(info, (short) menuPanel.detailPanel.frameWidth));
		else
			menuPanel.detailPanel.setOverlay((ScrollingText) null);
	}

	/**
	 * Recomputes option texts and their enabled flags for currentState. State 10 and any state not
	 * listed leave both null. In state 3 the set depends on previousState and the panel mode.
	 */
	private void updateOptions() {

		String[] options = null;
		boolean[] checked = null;
		if (optionMenu == null) {
			optionMenu = new ChoiceList();
		}

		if (currentState == 10) {
			options = null;
		} else if (currentState == 0) {
			options = new String[] { "切换背包", "整理背包" };
		} else if (currentState == 11) {
			options = new String[] { "插入" };
			checked = new boolean[options.length];
			if (menuPanel.getSelectedItem() != null)
				checked[0] = true;
		} else if (currentState == 3) {
			if (previousState == 11) {
				options = new String[] { "详情", "插入" };
				checked = new boolean[options.length];
				checked[1] = true;
			} else if (previousState == 10) {
				options = new String[] { "替换", "详情", "卸下", "使用",
						"快捷" };
				checked = new boolean[options.length];
				if (menuPanel.getEquipItem() != null) {
					checked[3] = true;
					checked[4] = true;
				}
			} else if (previousState == 0) {
				// On an enabled bag page, shortcut and the first entry are enabled, and the first
				// entry reads equip for isHandleOne items.
				if (menuPanel.getMode() == 1) {
					options = new String[] { "使用", "详情", "比较",
							"整理", "快捷", "丢弃" };
					checked = new boolean[options.length];
					if (menuPanel.getBagPanel().isPageEnabled()) {
						checked[4] = true;
						if (menuPanel.getBagItem().isHandleOne()) {
							options[0] = "装备";
						} else if (menuPanel.getBagItem().hasFlag30()) {
							options[0] = "使用";
						}
						checked[0] = true;
					}
				} else if (menuPanel.getMode() == 2) {
					options = new String[] { "替换", "详情", "卸下",
							"使用", "快捷" };
					checked = new boolean[options.length];
					if (menuPanel.getEquipItem() != null) {
						checked[3] = true;
						checked[4] = true;
					}
				}
			}
		} else if (currentState == 17) {
			options = new String[] { "确定", "详情" };
			checked = new boolean[options.length];
			checked[0] = true;
			checked[1] = true;
		} else if (currentState == 18) {
			options = new String[] { "切换背包", "整理背包" };
		}
		optionMenu.items = options;
		optionMenu.checked = checked;

		if (ActionController.getMapScene().dialogQueue.panels.size() <= 0)
			ActionController.getMapScene();
	}

	/**
	 * Runs a popup entry by its text. Most branches send a request, show the waiting indicator and
	 * return to state 0. Discard, inlay, purify, unbind and upgrade create their own panels
	 * instead.
	 */
	private void onMenuAction(String methodName) {
		if (methodName.equals("装备")) {
			if (menuPanel.getBagPanel().getSelectedItem().isTypeThree()) {
				setState(14);
				return;
			}

			sendEquip((byte) 0, null,
					menuPanel.getBagPanel()
							.getPageIndex(), 
					menuPanel.getBagPanel().getSelected(),
					menuPanel.getBagPanel().getSelectedItem().owner);
			PanelRegistry.getCanvas().showWaiting();
			setState(0);
		} else if (methodName.equals("详情")) {
			if (menuPanel.getMode() == 2) {
				Navigator.showItemDetail(menuPanel
						.getSelectedItem().owner);
				PanelRegistry.getCanvas().showWaiting();
			} else if (menuPanel.getMode() == 1) {
				Navigator
						.showItemDetail(menuPanel.getSelectedItem().owner);
				PanelRegistry.getCanvas().showWaiting();
			}
			setState(0);
			updateOptions();

		} else if (methodName.equals("比较")) {
			if (menuPanel.getMode() == 1) {
				Navigator
						.compareItem(menuPanel.getSelectedItem().owner);
				setState(0);
				PanelRegistry.getCanvas().showWaiting();
			}
		} else if (methodName.equals("快捷")) {
			setState(0);
			if (!GameContext.getInstance().isInBattle()) {
				openSubPanel();
			} else if (ActionController.getMapScene().autoFight != null) {
				ActionController.getMapScene();
				AutoBattle.showAutoBattleWarning();
			}
		} else if (methodName.equals("丢弃")) {
			ItemInfo2 item = menuPanel.getBagItem();
			DiscardItemPanel discardPanel = new DiscardItemPanel(item, this);
			ActionController.getMapScene().dialogQueue.push(discardPanel);
			currentState = 0;
			menuPanel.ready = true;
		} else if (methodName.equals("替换") || methodName.equals("着装")) {
			Navigator
					.requestReplaceList((byte) (GameContext.getInstance().slotIds[menuPanel.getDetailPanel().getSelected()] + 1));
			setState(0);
			PanelRegistry.getCanvas().showWaiting();
		} else if (methodName.equals("卸下")) {
			// Remove: the target is the selected slot plus one, the source is the item now in that
			// equipment slot, and 2 and 0 are the location bytes, with no target item.
			sendEquip((byte) (GameContext.getInstance().slotIds[menuPanel.getDetailPanel().getSelected()] + 1),
					GameContext.getInstance().getEquipment().getSlot(GameContext.getInstance().slotIds[menuPanel.getDetailPanel().getSelected()]).owner,
					(byte) 2, (byte) 0, null);
			setState(0);
			PanelRegistry.getCanvas().showWaiting();
		} else if (methodName.equals("整理")) {
			if (menuPanel.getMode() == 2) {
				Navigator.useItem(
								menuPanel.getSelectedItem().owner,
								GameContext.getInstance().map, (byte) 0);
				PanelRegistry.getCanvas().showWaiting();
			} else if (menuPanel.getMode() == 1) {
				Navigator.sortBag();
				PanelRegistry.getCanvas().showWaiting();
			}
			updateOptions();
		} else if (methodName.equals("使用")) {
			Navigator.useItem(menuPanel.getSelectedItem().owner,
					GameContext.getInstance().map,
					(byte) 0);
			// Items with a positive extra value also open the function with that id, and then no
			// waiting indicator is shown.
			if (menuPanel.getSelectedItem().extra > 0) {
				GameContext.getInstance().openFunction(
						menuPanel.getSelectedItem().extra, "");
			} else {
				PanelRegistry.getCanvas().showWaiting();
			}
			setState(0);
		} else if (methodName.equals("取消")) {
			setState(0);
			menuPanel.ready = true;
		} else if (methodName.equals("镶嵌")) {
			embedDialog = new GemInlayPanel(this,
					menuPanel.getSelectedItem());
			tipPanel.clear();
			ActionController.getMapScene().dialogQueue.push(embedDialog);

			// State 21 routes pointer input to embedDialog until accept receives it back and
			// returns to state 0.
			setState(21);
		} else if (methodName.equals("开启")) {
			Navigator.openItem(
					menuPanel.getSelectedItem().owner,
					menuPanel.getSelectedItem().kind);
			PanelRegistry.getCanvas().showWaiting();
			setState(0);
		} else if (methodName.equals("净化")) {
			new PurifyPanel(this, menuPanel.getBagPanel().getSelectedItem().owner);
			setState(0);
			tipPanel.removeEntry(menuPanel.getBagPanel().getSelectedItem().owner);
		} else if (methodName.equals(labels[10])) {
			new ServerNoticeHandler(this, menuPanel.getBagPanel().getSelectedItem());
			setState(0);
			tipPanel.removeEntry(menuPanel.getBagPanel().getSelectedItem().owner);

		} else if (methodName.equals(labels[11])) {
			Navigator.requestIdentify(menuPanel.getBagPanel().getSelectedItem().owner);
			PanelRegistry.getCanvas().showWaiting();
			setState(0);

		} else if (methodName.equals(labels[12])) {
			new EvolvePage(this, menuPanel.getBagPanel().getSelectedItem().owner);
			// State 22 routes keys, packets, paint and pointer input to the EvolvePage singleton.
			setState(22);
		}
	}

	private static void sendEquip(byte bag, ObjectId srcSeq, byte flagsProtMin, byte flagMinExt, ObjectId tgtSeq) {
		Navigator.equip(bag, srcSeq, flagsProtMin, flagMinExt, tgtSeq);
	}

	/**
	 * Callback from DiscardItemPanel. It discards the amount from the current bag page and cell,
	 * with the amount cast to a byte.
	 */
	public final void onItemSelected(ItemInfo2 item, int amount) {
		Navigator.discardItem(menuPanel.getBagPanel().getPageIndex(),
				menuPanel.getBagPanel().getSelected(), item.owner, (byte) amount);
	}

	/**
	 * Does nothing when no item is selected; otherwise pushes a chooser for that item's shortcut
	 * slot.
	 */
	private void openSubPanel() {
		if (menuPanel.getSelectedItem() == null) {
			return;
		}
		subPanel = new ItemGridPanel(menuPanel.getSelectedItem().owner);

		ActionController.getMapScene().dialogQueue.push(
				subPanel);
	}

	/**
	 * Draws the layers for currentState from back to front: menu panel, then grid, then popup.
	 * State 4 and unlisted states draw nothing here, and states 0 and 8 also set a session channel
	 * number every frame.
	 */
	public void paint(Graphics g) {
		switch (currentState) {
		case 0:
			menuPanel.paint(g);
			MapScene.drawBuffBar(g, (GameConfig.screenWidth - 60) >> 1,
					GameConfig.screenHeight - 60);
			SessionState.getInstance().setChannel(402);
			return;
		case 4:
			return;
		case 7:
			menuPanel.paint(g);
			return;
		case 8:
			menuPanel.paint(g);
			itemMenu.paint(g);
			SessionState.getInstance().setChannel(405);
			return;
		case 10:
			menuPanel.paint(g);
			gridView.drawGrid(g);
			return;
		case 11:
			menuPanel.paint(g);
			return;
		case 12:
			subPanel.paint(g);
			return;
		case 14:
		case 15:
		case 16:
		case 20:
			menuPanel.paint(g);
			return;
		case 18:
			menuPanel.paint(g);
			return;
		case 19:
			menuPanel.paint(g);
			gridView.drawGrid(g);
			itemMenu.paint(g);
			return;
		case 22:
			if (EvolvePage.getInstance() != null) {
				EvolvePage.getInstance().paint(g);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The inlay dialog in state 21 takes every pointer event. In states 0, 18 and 10 the tooltip
	 * gets the event first, and the panel or grid receives it only when the tooltip does not
	 * consume it.
	 */
	public void onPointer(PointerState e) {
		if (currentState == 21) {
			embedDialog.handleTouch(e);
			return;
		}
		switch (currentState) {
		case 0:
		case 18:
			if (!tipPanel.handleInput(e)) {
				menuPanel.handlePointer(e);
				return;
			}
			break;
		case 8:
			itemMenu.onPointer(e);
			return;
		case 10:
			if (!tipPanel.handleInput(e)) {
				gridView.handleTouch(e);
				return;
			}
			break;
		case 19:
			if (itemMenu.onPointer(e)) {
				handleMenuChoice();
				return;
			}
			break;
		case 22:
			if (EvolvePage.getInstance() != null) {
				EvolvePage.getInstance().onPointer(e);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Handles gesture results from the panels, tested in order: picker mode, the open item menu in
	 * state 8, the swap grid (area 100), events without flag bit 0x20, which may open the item
	 * menu, and events with it, which are drops at the current pointer position.
	 */
	public void onAction(PointerState e, byte area, int flags) {
		if (currentState == 18) {
			if ((flags & 0x20) == 0 && area != 4 && (flags & 4) != 0 && this.menuPanel.getSelectedItem() != null) {
				this.listener.onItemSelected(this.menuPanel.getSelectedItem());
			}
			return;
		}
		if (currentState == 8) {
			if ((flags & 2) != 0) {
				onMenuAction(itemMenu.items[itemMenu.selectedIndex]);
				return;
			}
			setState(0);
			this.menuPanel.ready = true;
			return;
		}
		// Bit 4 equips from the grid, with a binding warning first for type-three items. Without
		// bits 4 and 2 the grid closes back to state 0.
		if (area == 100) {
			if ((flags & 4) != 0) {
				if (this.gridView.getSelectedItem().isTypeThree()) {
					setState(15);
					return;
				}
				byte bag = (byte) (GameContext.getInstance().slotIds[this.menuPanel.getDetailPanel().getSelected()] + 1);
				ObjectId oldSeq;
				if (this.menuPanel.getEquipItem() != null) {
					oldSeq = this.menuPanel.getEquipItem().owner;
				} else {
					oldSeq = null;
				}
				sendEquip(bag, oldSeq, this.gridView.getSelectedData()[0],
						this.gridView.getSelectedData()[1], this.gridView.getSelectedTarget());
				PanelRegistry.getCanvas().showWaiting();
				return;
			}
			if ((flags & 2) == 0) {
				setState(0);
				return;
			}
		} else if ((flags & 0x20) == 0) {
			if (area != 4 && (flags & 4) != 0 && (flags & 2) != 0) {
				setState(8);
				return;
			}
		} else {
			short x = e.currentPos[0];
			short y = e.currentPos[1];
			// Area 2 drops the bag selection: onto a detail slot to equip it there, or onto an
			// action bar slot outside the bag to make it a shortcut. Area 1 drops onto the bag to
			// remove equipment, or onto the action bar.
			if (area == 2) {
				if ((flags & 2) != 0) {
					if (this.menuPanel.getDetailPanel().isInsideHitArea(x, y)) {
						selectedEquip = this.menuPanel.getBagPanel().getSelectedItem();
						if (selectedEquip.isHandleOne()) {
							byte slot;
							// When the drop misses every detail slot, the equip entry runs
							// instead, sending bag 0 as the menu does.
							if ((slot = (byte) this.menuPanel.getDetailPanel().indexAt(e.currentPos[0], e.currentPos[1])) == -1) {
								onMenuAction("装备");
								return;
							}
							this.menuPanel.getDetailPanel().setSelected(slot);
							if (selectedEquip.isTypeThree()) {
								setState(20);
								return;
							}
							this.menuPanel.getDetailPanel().setSelected(slot);
							byte bag = (byte) (GameContext.getInstance().slotIds[this.menuPanel.getDetailPanel().getSelected()] + 1);
							ObjectId oldSeq = null;
							if (this.menuPanel.getEquipItem() != null) {
								oldSeq = this.menuPanel.getEquipItem().owner;
							}
							sendEquip(bag, oldSeq, this.menuPanel.getBagPanel().getPageIndex(),
									this.menuPanel.getBagPanel().getSelected(), selectedEquip.owner);
							PanelRegistry.getCanvas().showWaiting();
							return;
						}
					} else {
						byte shortcutIndex;
						if (!this.menuPanel.getBagPanel().hitTest(x, y) && ActionBar.getInstance().contains(x, y)
								&& (shortcutIndex = ActionBar.getInstance().slotAt(x, y)) != -1) {
							if (!GameContext.getInstance().isInBattle()) {
								Navigator.setShortcut(shortcutIndex, this.menuPanel.getSelectedItem().owner);
								MapScene.showNotice("请等待");
								return;
							}
							if (ActionController.getMapScene().autoFight != null) {
								ActionController.getMapScene();
								AutoBattle.showAutoBattleWarning();
								return;
							}
						}
					}
				}
			} else if (area == 1) {
				if (this.menuPanel.getBagPanel().hitTest(x, y) && (flags & 2) != 0) {
					onMenuAction("卸下");
					return;
				}
				byte shortcutIndex;
				if (ActionBar.getInstance().contains(x, y)
						&& (shortcutIndex = ActionBar.getInstance().slotAt(x, y)) != -1) {
					Navigator.setShortcut(shortcutIndex, this.menuPanel.getSelectedItem().owner);
					MapScene.showNotice("请等待");
				}
			}
		}
	}

	/**
	 * Drops the menu panel; reload creates a new one in the states that need it.
	 */
	public final void onPause() {
		menuPanel = null;
	}

	/**
	 * Index 99 acts as close: state 0 reconnects like key -22, and picker mode hands this screen
	 * back to the listener.
	 */
	public final void onIndexChanged(int arg) {
		switch (arg) {
		case 99:
			switch (currentState) {
			case 0:
				UiHelper.markAllItemsRead();
				previousState = 0;
				reconnect();
				return;
			case 18:
				listener.accept(this);
				return;
			default:
				return;
			}
		default:
			break;
		}
	}

	/**
	 * Called when a pushed dialog finishes. Inlay and evolve return to state 0, and the evolve
	 * page is paused first. tradeWindow is always cleared, so the next 0x5701 reply opens a new
	 * RefineScene.
	 */
	public final void accept(Object callerDialog) {
		if (callerDialog instanceof GemInlayPanel) {
			setState(0);
		}
		if (callerDialog instanceof EvolvePage) {
			EvolvePage.getInstance().onPause();
			setState(0);
		}
		tradeWindow = null;
	}

}
