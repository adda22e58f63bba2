/*
 * Runs a bag-item screen whose `currentState` picks the branch in every key, pointer, packet and
 * paint handler. State 1 is the main grid, state 7 queues an equip confirmation, and state 8 hands
 * input, packets and painting to a sub-screen. The constructor marks eligible slots, builds the
 * grid, popup and background through `reload`, then builds the menu. After an equip reply,
 * `onPacket` refreshes the flags, pages and menu. The drawing callbacks treat a null Graphics as a
 * setup pass that creates buttons, and `reload` makes one such pass before any real painting.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.MapScene;

public final class EquipInlayScreen extends MenuScreen
		implements SelectListener, ActionListener, ItemDrawer, ItemRenderer, ValueListener2,
		EventHandler, TmCallback, ItemSelectListener, DialogCallback {

	/**
	 * Layout values handed to every `loader.render` call. The null-Graphics pass in `reload` fills
	 * them first.
	 */
	private StatValues resources;
	private MapRenderer loader;
	private long startTime;
	/**
	 * Punch panel. It receives packet types this screen does not handle, takes all keys and
	 * pointer input while `isPunching()` is true, and is painted above every state.
	 */
	private HolePunchScreen popup;
	/**
	 * Created by `reload` under state 8. It then receives every key, pointer event, packet and
	 * paint while that state lasts.
	 */
	private StateBehavior subScreen;
	/**
	 * The state-6 key handler compares the chosen entry against indices 0, 3, 4, 5 and 6.
	 */
	private String[] actionLabels = { "精炼", "卸下", "装备", "详情", "比较", "丢弃", "取消" };
	private ClassInfo dialog;
	private ItemTooltip view;
	private ItemGrid itemPanel;
	private ObjectId item;
	private CloseButton tooltip;
	/**
	 * Rebuilt by `buildMenu` after selection changes. Its `checked[1]` gates the detail request on
	 * key 7.
	 */
	private ChoiceList menuState;
	private ImageButton[] buttons;
	/**
	 * Receives this screen when the user leaves through key -22 or the close button's tag 30.
	 */
	private Consumer navigator;

	/**
	 * Forwards the chosen key straight to an item query request.
	 */
	public void onResult(ObjectId key) {
		NetSender.sendItemQuery(key);
	}

	/**
	 * Acts only in state 7. Confirming sends an equip request for the grid's current page, slot
	 * and owner, then shows the waiting indicator. Both confirming and cancelling return to
	 * `previousState`.
	 */
	public void onResult(boolean confirmed, boolean cancelled, byte tag) {
		if (7 == currentState) {
			if (confirmed) {
				byte pageIndex = this.itemPanel.getPageIndex();
				byte selected = this.itemPanel.getSelected();
				ObjectId owner = this.itemPanel.getSelectedItem().owner;
				NetSender.sendEquip((byte) 0, null, pageIndex, selected, owner);
				setState(previousState);
				ActionController.getMapScene().showWaiting();
			}
			if (cancelled) {
				setState(previousState);
			}
		}
	}

	private void drawBackground(Graphics g) {
		this.loader.render(g, this, this.resources);
	}

	/**
	 * `reload` rebuilds everything when `itemPanel` is null. So a later reload in state 1
	 * recreates the grid, popup and background renderer and restarts the hint timer.
	 */
	public void onPause() {
		this.menuState = null;
		this.dialog = null;
		this.itemPanel = null;
	}

	public void tick() {
		super.tick();
	}

	/**
	 * In state 8 with a sub-screen, every packet goes there and nothing else runs. Otherwise the
	 * message type selects a case.
	 */
	public void onPacket(PacketReader PacketReader) {
		if (8 == currentState && this.subScreen != null) {
			this.subScreen.onPacket(PacketReader);
			return;
		}
		switch (PacketReader.getMsgType()) {
		// Only status 0 adds the decoded entry to the tooltip view. Any other status breaks out
		// with nothing done.
		case 11019: {
			byte status;
			if ((status = PacketReader.getStatus()) == 0) {
				ClassInfo dropInfo = PacketDecoder
						.readCompactClass(PacketReader);
				this.view.addEntry(dropInfo);
				return;
			}
			break;
		}

		// On status 0, the decoded class data is kept in `dialog` and shown as a queued window,
		// and the current message is hidden.
		case 11021: {
			byte status;
			if ((status = PacketReader.getStatus()) == 0) {
				this.dialog = PacketDecoder.readClassFile(PacketReader);
				ServerSelectPage dialogWindow = new ServerSelectPage(this.dialog);
				ActionController.getMapScene().dialogQueue.push(dialogWindow);
				MapScene.hideMessage();
				return;
			}
			break;
		}

		// Equip result. Status 0 returns to state 1 and clears the tooltip view. Statuses 1 to 12
		// each show a fixed message, and any other status shows a generic message with the code
		// appended, e.g. status 13 appends "13".
		case 10241: {
			MapScene.hideMessage();
			byte status;
			switch (status = PacketReader.getStatus()) {
			case 0: {
				setState(1);
				this.view.clear();
				break;
			}

			case 1: {
				ActionController.getMapScene().showMessage("装备物品不对");
				break;
			}

			case 2: {
				ActionController.getMapScene().showMessage("背包物品不对");
				break;
			}

			case 3: {
				ActionController.getMapScene().showMessage("玩家等级不够");
				break;
			}

			case 4: {
				ActionController.getMapScene().showMessage("类型，位置不匹配");
				break;
			}

			case 5: {
				ActionController.getMapScene().showMessage("协议错误");
				break;
			}

			case 6: {
				ActionController.getMapScene().showMessage("物品损坏");
				break;
			}

			case 7: {
				ActionController.getMapScene().showMessage("物品已绑定");
				break;
			}

			case 8: {
				ActionController.getMapScene().showMessage("非装备");
				break;
			}

			case 9: {
				ActionController.getMapScene().showMessage("包裹已满");
				break;
			}

			case 10: {
				ActionController.getMapScene().showMessage("无法装备");
				break;
			}

			case 11: {
				ActionController.getMapScene().showMessage("装备与玩家职业不匹配");
				break;
			}

			case 12: {
				ActionController.getMapScene().showMessage("战斗中不能切换魂器");
				break;
			}

			default: {
				ActionController.getMapScene().showMessage("其它错误" + status);
				break;
			}

			}
			// Runs for every status, so the grid matches the bag contents once the server has
			// answered.
			refreshItemFlags();
			this.itemPanel.setPages(GameContext.getInstance().getBagSlots());
			buildMenu();
			return;
		}

		// Only message types not listed above reach the popup. A nonzero status on 11019 or 11021
		// is dropped by that case's `break`.
		default: {
			this.popup.onPacket(PacketReader);
			break;
		}

		}
	}

	public void onKey(int keyCode) {
		switch (currentState) {
		case 6: {
			// the action menu of this currentState is never created
			if (((ChoiceList) null).syncSelection(keyCode)) {
				keyCode = 5;
			}
			switch (keyCode) {
			case -22: {
				currentState = 1;
				break;
			}

			// Confirm matches the chosen label. Index 0 only warns when the item's `state` is
			// above 0; 3 requests details; 4 sends an unequip; 5 queues a discard panel; 6 just
			// goes back to state 1.
			case 5: {
				String actionName = ((ChoiceList) null).items[((ChoiceList) null).selectedIndex];
				if (actionName.equals(this.actionLabels[0])) {
					if (this.itemPanel.getSelectedItem().state > 0) {
						ActionController.getMapScene().showMessage("该装备未经鉴定无法打孔");
					}
				}
				else if (actionName.equals(this.actionLabels[3])) {
					NetSender.requestItemDetail(this.itemPanel.getSelectedItem().owner);
					currentState = 1;
					ActionController.getMapScene().showWaiting();
				}
				else if (actionName.equals(this.actionLabels[4])) {
					NetSender.sendUnequip(this.itemPanel.getSelectedItem().owner);
					ActionController.getMapScene().showWaiting();
					currentState = 1;
				}
				else if (actionName.equals(this.actionLabels[5])) {
					ItemInfo2 selectedItem = this.itemPanel.getSelectedItem();
					DiscardItemPanel dialog = new DiscardItemPanel(selectedItem, this);
					ActionController.getMapScene().dialogQueue.push(dialog);
					currentState = 1;
				}
				else if (actionName.equals(this.actionLabels[6])) {
					currentState = 1;
				}
				break;
			}
			}
			break;
		}
		case 8: {
			this.subScreen.onKey(keyCode);
			break;
		}

		// While the popup is punching, it gets every key. Otherwise -22 leaves, keys 1 and 3 move
		// the cursor and rebuild the menu so the detail flag follows the selection, and 0 and 2
		// only move. Key 6 enters state 8.
		case 1: {
			if (this.popup.isPunching()) {
				this.popup.onKey(keyCode);
				return;
			}
			switch (keyCode) {
			case -22:
				this.navigator.accept(this);
				break;
			case 0:
				this.itemPanel.moveCursor(keyCode);
				break;
			case 1:
			case 3:
				this.itemPanel.moveCursor(keyCode);
				buildMenu();
				break;
			case 2:
				this.itemPanel.moveCursor(keyCode);
				break;
			case 5:
				break;
			case 6:
				setState(8);
				break;
			case 7:
				// `buildMenu` sets `checked[1]` only when the grid has a selected item, so the
				// owner lookup below has an item to read.
				if (this.menuState.items.length > 1
						&& this.menuState.checked[1]) {
					NetSender
							.requestItemDetail(this.itemPanel.getSelectedItem().owner);
					ActionController.getMapScene().showWaiting();
				}
				buildMenu();
				break;
			}
			break;
		}
		}
	}

	/**
	 * In a ready bag, a slot is enabled only if its item passes `isHandleOne()` and has `sortKey`
	 * below 10; e.g. sortKey 9 is enabled and 10 is not. Every occupied slot in a bag that is not
	 * ready is disabled. Empty slots are never touched.
	 */
	private void refreshItemFlags() {
		for (byte i = 0; i < GameContext.getInstance().getBagCount(); i++) {
			if (GameContext.getInstance().getBag(i).isReady()) {
				for (byte i2 = 0; i2 < GameContext.getInstance().getBag(i)
						.getCapacity(); i2++) {
					if (GameContext.getInstance().getBag(i).getSlot(i2) != null) {
						if (GameContext.getInstance().getBag(i).getSlot(i2)
								.isHandleOne()
								&& GameContext.getInstance().getBag(i)
										.getSlot(i2).sortKey < 10) {
							(GameContext.getInstance().getBag(i).getSlot(i2)).enabled = true;
						}
						else {
							(GameContext.getInstance().getBag(i).getSlot(i2)).enabled = false;
						}
					}
				}
			}
			else {
				for (byte i2 = 0; i2 < GameContext.getInstance().getBag(i)
						.getCapacity(); i2++) {
					if (GameContext.getInstance().getBag(i).getSlot(i2) != null) {
						(GameContext.getInstance().getBag(i).getSlot(i2)).enabled = false;
					}
				}
			}
		}
	}

	/**
	 * `currentState` is set to 1 before `reload` so that the grid branch runs. `buildMenu` comes
	 * last because it reads `itemPanel`, which `reload` creates.
	 */
	public EquipInlayScreen(Consumer consumer, ObjectId gameContext2) {
		this.navigator = consumer;
		this.item = gameContext2;
		this.view = new ItemTooltip(this, this);
		currentState = 1;
		refreshItemFlags();
		reload();
		buildMenu();
	}

	public void reload() {
		switch (currentState) {
		case 1: {
			if (this.itemPanel == null) {
				this.itemPanel = new ItemGrid(this, GameContext.getInstance()
						.getBagSlots(), true, false, (byte) 0);
				this.itemPanel.setSelectListener((ValueListener2) this);
				this.itemPanel.setDragListener((SelectListener) this);
				this.itemPanel.setSourceId((byte) 1);
				// Start of the two-second hint window checked in `paint`.
				this.startTime = System.currentTimeMillis();
				this.popup = new HolePunchScreen(this, null, this.item);
				this.loader = new MapRenderer("mf", "215.mf");
				this.resources = new StatValues();
				// Setup pass with a null Graphics. In `drawItem` this creates the two image
				// buttons that `onPointer` reads.
				this.loader.render(null, this, this.resources);

			}
			else {
				this.itemPanel.setPages(GameContext.getInstance().getBagSlots());
			}
			break;
		}
		case 8: {
			this.subScreen = new MapScreen4(this);
			break;
		}
		// Builds the bind notice from the selected item's link text plus a fixed suffix, then
		// queues it as a two-button dialog. It returns before any grid work.
		case 7: {
			ItemInfo2 selectedItem = this.itemPanel.getSelectedItem();
			String itemName = UiHelper.buildLinkText(selectedItem.tier,
					selectedItem.label, selectedItem.owner);
			itemName = new StringBuffer().append(itemName).append("装备后将与你绑定")
					.toString();
			MessageDialog dialog = new MessageDialog(itemName, true, true);
			ReviveMenu itemView = new ReviveMenu(this, dialog);
			ActionController.getMapScene().dialogQueue.push(itemView);
			return;
		}
		case 6: {
			return;
		}
		}
	}

	public void paint(Graphics graphics) {
		switch (currentState) {
		case 1: {
			drawBackground(graphics);
			// hint shown during the first two seconds
			if ((System.currentTimeMillis() - startTime) / 2000 < 1) {
				String[] message = { "请选择您需要打孔的物品" };
				graphics.getFont().stringWidth(message[0]);
				// The subtraction binds tighter than `>>`, so the whole remainder is halved. With
				// screen height 320 and font height 16, textHeight is 31 and centerY is
				// (320-31-8)/2 = 140.
				int textHeight = (graphics.getFont().getHeight() + 5) * message.length + 10;
				int centerX = GameConfig.screenWidth >> 1;
				int centerY = GameConfig.screenHeight - textHeight - 8 >> 1;
				int boxWidth = graphics.getFont().stringWidth(message[0]) + 20;
				int boxHeight = (graphics.getFont().getHeight() + 5) * message.length + 10;
				UiHelper.drawFrame(graphics, centerX - boxWidth / 2,
						centerY - boxHeight / 2, boxWidth, boxHeight, 0);
				graphics.setColor(775423);
				// Anchor 33 is HCENTER|BOTTOM, so the text's bottom sits 10 px below the box
				// centre.
				graphics.drawString(message[0], centerX, centerY + 10, 33);
			}
			break;
		}
		case 5: {
			drawBackground(graphics);
			break;
		}
		case 6: {
			drawBackground(graphics);
			((ChoiceList) null).paint(graphics);
			break;
		}
		case 7: {
			drawBackground(graphics);
			break;
		}
		case 8: {
			this.subScreen.paint(graphics);
			break;
		}

		}

		// Drawn after the state branch so the punch overlay covers every state, the sub-screen
		// included.
		if (this.popup.isPunching()) {
			HolePunchScreen var_popup = this.popup;
			popup.mapRenderer.render(graphics, var_popup, var_popup.playerCell);
		}
	}

	/**
	 * Reuses one ChoiceList and replaces its arrays on each call. Entry 0 is always checked, and
	 * entry 1 is checked only when the grid has a selection.
	 */
	private void buildMenu() {
		Object o = null;
		Object o2 = null;
		if (this.menuState == null) {
			this.menuState = new ChoiceList();
		}
		String[] items = new String[] { "商城", "详情" };
		boolean[] checked = new boolean[items.length];
		checked[0] = true;
		if (this.itemPanel.getSelectedItem() != null) {
			checked[1] = true;
		}
		menuState.items = items;
		this.menuState.checked = checked;
		ActionController.getMapScene();
	}

	/**
	 * The close button sees each event first without consuming it. After that, handlers are tried
	 * in order and the first to claim the event stops the chain. A punching popup swallows
	 * everything after its own handler.
	 */
	public void onPointer(PointerState event) {
		switch (currentState) {
		case 1: {
			if (this.tooltip != null) {
				this.tooltip.handleTouch(event);
			}
			if (this.popup.handleTouch(event) || this.popup.isPunching()
					|| this.view.handleInput(event)
					|| (this.buttons[0] != null && this.buttons[0]
							.handleTouch(event))
					|| (this.buttons[1] != null && this.buttons[1]
							.handleTouch(event))
					|| this.itemPanel.handleTouch(event)
					|| this.itemPanel.getPager().handleTouch(event)) {
				return;
			}
			break;
		}
		case 8: {
			this.subScreen.onPointer(event);
			break;
		}

		}
	}

	/**
	 * In state 8, if the popup holds an item, this sends a punch request for the popup's context
	 * and that item's owner. Every call then returns to state 1 and refreshes the flags, pages and
	 * menu.
	 */
	public void accept(final Object source) {
		if (this.currentState == 8 && this.popup != null) {
			if (this.popup.item != null) {
				NetSender.sendPunch(this.popup.context,
						this.popup.item.owner);
				ActionController.getMapScene().showWaiting();
			}
		}
		this.currentState = 1;
		refreshItemFlags();
		this.itemPanel.setPages(GameContext.getInstance().getBagSlots());
		buildMenu();
	}

	/**
	 * Shows the tooltip only in state 1 and only when no dialog panel is queued, always at y 290.
	 */
	@Override
	public void drawItem(Graphics graphics, ItemInfo2 uiElement, byte b,
			int posX, int posY, String actionText) {
		if (this.currentState != 1) {
			return;
		}
		if (ActionController.getMapScene().dialogQueue.panels.size() > 0) {
			return;
		}

		this.view.setY(290);
		this.view.show(graphics, uiElement, b, posX, posY, actionText);
	}

	@Override
	public void accept(ClassInfo item) {
	}

	/**
	 * Layout callback. The kind is `params[0]` and the sub-index is `params[1]`. With a null
	 * Graphics, kind 6 creates buttons and every other kind is skipped. With a real Graphics, 4/1
	 * paints the grid, 4/2 the popup, 5/1 the pager, and 6/n paints `buttons[n-1]`.
	 */
	@Override
	public void drawItem(Graphics graphics, short targetX, short targetY,
			short offsetX, short offsetY, int[] params) {
		if (graphics == null) {
			if (params[0] == 6) {
				if (buttons == null) {
					buttons = new ImageButton[2];
				}
				switch (params[1]) {
				case 1: {
					// Each button is created once. The last arguments 3 and 5 match the
					// `onAction(byte)` cases that start punching and enter state 8.
					if (buttons[0] == null) {
						buttons[0] = new ImageButton("打孔", targetX + offsetX,
								targetY + offsetY, (byte) 3);
						buttons[0].setListener(this);
					}
					break;
				}
				case 2: {
					if (buttons[1] == null) {
						buttons[1] = new ImageButton("进入商城",
								targetX + offsetX, targetY + offsetY,
								(byte) 5);
						buttons[1].setListener(this);
					}
					break;
				}
				}
			}
			return;
		}
		switch (params[0]) {
		case 4: {
			if (params[1] == 1) {
				itemPanel.paintAt(graphics, (short) (targetX + offsetX),
						(short) (targetY + offsetY));
				itemPanel.paintContent(graphics,true);
				break;
			}
			if (params[1] == 2) {
				popup.paintAt(graphics, (short) (targetX + offsetX),
						(short) (targetY + offsetY));
			}
			break;
		}
		case 5: {
			if (params[1] != 1) {
				break;
			}
			itemPanel.getPager().draw(graphics,
					(short) (targetX + offsetX),
					(short) (targetY + offsetY), (short) 0);
			break;
		}

		case 6: {
			buttons[params[1] - 1].paint(graphics);
			break;
		}
		}
	}

	/**
	 * Draws only the first line, and only when `targetArray[0]` is 1. The coordinates combine the
	 * arguments crosswise as written.
	 */
	@Override
	public void drawTextBlock(Graphics graphics, String[] lines,
			short element_x, short adjust_x, short adjust_y, short params,
			short cell_width, short cell_height, int alignment, int baseX,
			int baseY, int existingCount, int[] targetArray) {
		if (graphics == null) {
			return;
		}
		if (targetArray[0] == 1) {
			UiHelper.drawTextWithStyle(graphics, lines[0], element_x + adjust_y,
					adjust_x + params, 4);
		}
	}

	/**
	 * Kind 30 creates the close button lazily at its first paint, and its tag 30 leaves through
	 * `onAction(byte)`. Kind 1 draws a frame styled by `values[1]`, and kind 2 draws a horizontal
	 * track.
	 */
	@Override
	public void drawItemExt(Graphics graphics, short targetX, short targetY,
			short adjustX, short offsetX, short offsetY, short params,
			int[] values) {
		if (graphics == null) {
			return;
		}
		switch (values[0]) {
		case 30: {
			if (tooltip == null) {
				tooltip = new CloseButton(targetX + adjustX, targetY + offsetX,
						(byte) 30);
				tooltip.setListener(this);
			}
			tooltip.paint(graphics);
			break;
		}
		case 1: {
			UiHelper
					.drawFrame(graphics, targetX + adjustX, targetY + offsetX,
							offsetY, params, values[1]);
			break;
		}
		case 2: {
			UiHelper.drawHorizontalTrack(graphics, targetX + adjustX, targetY + offsetX,
					offsetY);
			break;
		}
		}
	}

	/**
	 * With flag 0x20 clear, an unequip is sent only when flag 0x4 is set, subState is 1 and the
	 * selected item passes `isHandleOne()`. Any other case does nothing.
	 */
	public void onAction(PointerState aButton, byte subState, int flags) {
		if ((flags & 0x20) == 0) {
			if (subState != 4 && (flags & 0x4) != 0) {
				if (subState == 1 && this.itemPanel.getSelectedItem() != null
						&& this.itemPanel.getSelectedItem().isHandleOne()) {
					NetSender.sendUnequip(this.itemPanel.getSelectedItem().owner);
					ActionController.getMapScene().showWaiting();
					this.currentState = 1;
				}
			}
			return;
		}
		else {
			// With 0x20 set, the selected item goes to the popup only for subState 1 and flag 0x2,
			// when the hold position lies inside the popup.
			short holdX = aButton.holdPos[0];
			short holdY = aButton.holdPos[1];
			if (subState == 1 && (flags & 0x2) != 0 && this.popup.contains(holdX, holdY) && this.itemPanel.getSelectedItem().isHandleOne()) {
				this.popup.setEquipment(this.itemPanel.getSelectedItem());
			}
		}
	}

	/**
	 * Sends an inlay request for the grid's current page and slot. `index` is narrowed to a byte,
	 * so only 0 to 127 pass unchanged.
	 */
	public void onItemSelected(ItemInfo2 ItemInfo2, int index) {
		NetSender.sendInlay(this.itemPanel.getPageIndex(), this.itemPanel.getSelected(),
				ItemInfo2.owner, (byte)index);
	}

	/**
	 * Requests details for the selected item only for subState 1 with bit 2 set.
	 */
	@Override
	public void onValue(byte subState, int flags) {
		if (subState == 1 && (flags & 2) != 0) {
			NetSender.requestItemDetail(this.itemPanel.getSelectedItem().owner);
			currentState = 1;
			ActionController.getMapScene().showWaiting();
		}
	}

	/**
	 * Tag 3 starts punching, 30 leaves the screen and 5 enters the sub-screen state.
	 */
	@Override
	public void onAction(byte tag) {
		switch (tag) {
		case 3: {
			popup.startPunch();
			break;
		}
		case 30: {
			navigator.accept(this);
			break;
		}
		case 5: {
			setState(8);
			break;
		}
		}
	}
}
