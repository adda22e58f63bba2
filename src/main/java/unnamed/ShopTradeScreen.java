/*
 * Runs an NPC trade screen with two item grids, one for the shop's goods and one for the player's
 * bag, and routes keys, touches and server packets between them. The constructor lays out the
 * "112.mf" layout once with no Graphics, which creates the buttons, then marks which bag slots can
 * be sold and asks the server to open the shop. The goods packet 9729 moves currentState to 1, and
 * reload then builds the grids. Key and pointer handlers switch on currentState (1 browse, 2
 * quantity input, 4 sale confirm, 5 action popup, 6 batch-sell panel) and turn buy, sell, view and
 * compare choices into NetSender requests, showing a waiting indicator until the reply packet
 * arrives. The tab field records which grid holds the cursor, which decides whether an action
 * reads the shop or the bag selection.
 */
package unnamed;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.MapScene;
import javax.microedition.lcdui.Graphics;

// 交易菜单 商店界面
public final class ShopTradeScreen extends MenuScreen implements SelectListener, ItemRenderer, ItemSelectListener,
		TmCallback, ValueListener2, ActionListener, DialogCallback, ItemDrawer
{
	private byte shopType; // 商店类型
	/**
	 * Goods pages from packet 9729, one SlotGroup per page; packet 9734 overwrites single slots in
	 * place by page and index.
	 */
	private SlotGroup[] shopGoods;
	/**
	 * Built lazily in reload once shopGoods exists, and dropped in onPause so the next reload
	 * rebuilds it.
	 */
	private ItemGrid shopPanel;
	private ItemGrid bagPanel;
	/**
	 * Starting value for the quantity dialog: the bag stack's slot value when selling, or the
	 * goods' count when buying.
	 */
	private int quantity;

	/**
	 * Rendering with a null Graphics only lays out the elements, and the draw callbacks use that
	 * pass to create buttons; with a Graphics it paints through drawItem, drawTextBlock and
	 * drawItemExt.
	 */
	private MapRenderer uiLoader;
	/**
	 * mode picks which layout section the render callbacks serve: 0 is the main trade view and 1
	 * is the batch-sell panel.
	 */
	private StatValues state;

	private byte tab; // 0 1 0为商店 1为背包
	/**
	 * Shop identifier sent with every open, buy, sell, view and batch request.
	 */
	private ObjectId context;
	/**
	 * Tooltip that shows the hovered item and collects detail entries from replies 11019, 11027
	 * and 11097.
	 */
	private ItemTooltip infoPanel;
	private PopupPanel dialog;
	private ChoiceList popupMenu;
	/**
	 * onActionSelected dispatches by comparing strings against this array, so popup entries must
	 * come from it for a choice to take effect.
	 */
	private final String[] actionLabels = { "买入", "卖出", "比较", "详细", "丢弃", "取消" };
	/**
	 * Item the action popup was opened for; the compare, detail and discard choices act on it.
	 */
	private ItemInfo2 selectedGoods;
	/**
	 * Close buttons created on the first painted frame of each layout; tipA sends action 30 and
	 * tipB sends 31 to onAction(byte).
	 */
	private CloseButton tipA;
	private CloseButton tipB;
	private ClassInfo selectedItem;

	/**
	 * Indexes 0 (auto-sell) and 3 (sort) belong to the main view; indexes 1 (auto-sell) and 2
	 * (restore default) belong to the batch panel.
	 */
	private ImageButton[] buttons;
	/**
	 * Kind of control that took the last press, with 0 meaning none; later non-press events go to
	 * focusTarget until a tap clears this.
	 */
	private byte focusKind;
	private TouchHandler focusTarget;
	private ChoiceList actionMenu;
	/**
	 * The red cursor frame is drawn only while this is below 4 and it rises by one per paint, so 0
	 * restarts the flash and 127 keeps it hidden.
	 */
	private byte flashCount;
	/**
	 * Batch-panel cursor: 0 is the group list, 1 to 4 are the four check boxes, 5 is confirm and 6
	 * is the button next to it.
	 */
	private int cursor;
	private Consumer screenManager;
	/**
	 * True while the group drop-down list is open, which changes how keys and presses in state 6
	 * are routed.
	 */
	private boolean inSubList;

	/**
	 * Chosen group, used as an index into groupIds and groupNames and to pick its block of four in
	 * selectFlags.
	 */
	private byte selectedIndex;
	private ListMenu itemList;
	private HitRegionMap grid;
	/**
	 * A value of 1 means checked; entry i of a block pairs with itemIds[i], at index
	 * selectedIndex*4+i.
	 */
	private byte[] selectFlags; // 每组4个勾选标记
	/**
	 * groupIds/groupNames and itemIds/itemNames are filled by packet 9736; displayNames is the
	 * one-line header the list shows when closed.
	 */
	private byte[] groupIds;
	private String[] groupNames;
	private byte[] itemIds;
	private String[] itemNames;
	private String[] displayNames;

	/**
	 * Requests details only when the result matches the item still selected in the active grid, so
	 * a reply for an earlier selection is ignored; shop details use the plain or extended request
	 * depending on shopType.
	 */
	public final void onResult(ObjectId target){
		if (this.tab == 0) {
			if (this.shopPanel.getSelectedItem().owner != null && this.shopPanel.getSelectedItem().owner.matches(target)) {
				if (this.shopType == 0) {
					NetSender.requestShopDetail(this.context, this.shopPanel.getSelectedItem().owner);
					return;
				}
				NetSender.requestShopDetailEx(this.context, this.shopPanel.getSelectedItem().owner);
				return;
			}
		} else if (this.tab == 1 && this.bagPanel.getSelectedItem() != null
				&& this.bagPanel.getSelectedItem().owner.matches(target)) {
			NetSender.requestBagDetail(target);
		}
	}

	public final void onKey(int vk){
		switch (this.currentState) {
			case 0:
				// State 0 acts only when the action menu has a third flag and that flag is set;
				// sell and buy then follow the same rules as sellSelected and buySelected.
				if (this.actionMenu.checked.length > 2 && this.actionMenu.checked[2]) {
					if (this.tab == 1) {
						// A bag entry whose slot value is above 1 opens the quantity dialog; a
						// single item sells at once only when its tier is at most 2 and its score
						// at most 3000, otherwise state 4 asks for confirmation.
						if (GameContext.getInstance().getBag(this.bagPanel.getPageIndex()).getSlot(this.bagPanel.getSelected()).slot > 1) {
							this.quantity = GameContext.getInstance().getBag(this.bagPanel.getPageIndex()).getSlot(this.bagPanel.getSelected()).slot;
							this.showInput("请输入卖出数量", 2, this.quantity);
							this.setModeTo(2);
							return;
						}
						if ((this.bagPanel.getSelectedItem().tier <= 2)
								&& (this.bagPanel.getSelectedItem().score <= 3000)) {
							NetSender.sell(this.context, this.bagPanel.getSelectedItem().owner, this.bagPanel.getSelectedItem().slot);
							PanelRegistry.getCanvas().showWaiting();
							return;
						}
						this.setModeTo(4);
						return;
					}
					if (this.tab == 0) {
						// Goods that pass isNotFlag29 are bought one unit at a time; other goods
						// open the quantity dialog, starting from the goods' count.
						if (this.shopPanel.getSelectedItem().isNotFlag29()) {
							NetSender.buy(this.context, this.shopPanel.getSelectedItem().owner, (short) 1);
							PanelRegistry.getCanvas().showWaiting();
							return;
						}
						this.quantity = this.shopPanel.getSelectedItem().count;
						this.showInput("请输入购买数量", 2, this.quantity);
						this.setModeTo(2);
					}
				}
				return;
			case 1:
				switch (vk){
					// Leaving resets the selected group to 0 and hands this screen back to
					// screenManager.
					case -22 :
						GameContext.getInstance().setSelectedGroup((byte) 0);
						this.screenManager.accept(this);
						return;

					// Codes 0 and 2 move only inside the active grid, since the grids sit side by
					// side.
					case 0 :
					case 2 :
						if (this.tab == 0)
							this.shopPanel.moveCursor(vk);
						else if (this.tab == 1)
							this.bagPanel.moveCursor(vk);
						this.refreshActions();
						return;
					// At the bag's left column the cursor moves to the same row's last shop
					// column; with 4 columns, bag index 8 becomes shop index 8+4-1 = 11.
					case 1 :
						if (this.tab == 1) {
							if (this.bagPanel.getSelected() % GameConfig.gridColumns == 0) {
								this.tab = 0;
								this.shopPanel.setVisible(true);
								this.shopPanel.setSelected((byte)(this.bagPanel.getSelected() + GameConfig.gridColumns - 1));
								this.bagPanel.setVisible(false);
							} else
								this.bagPanel.moveCursor(vk);
						}else
							this.shopPanel.moveCursor(vk);
						this.refreshActions();
						return;
					// At the shop's right column the cursor moves to the bag's first column on the
					// same row; with 4 columns, shop index 11 gives (11+1)%4 = 0 and becomes bag
					// index 11-4+1 = 8.
					case 3 :
						if (this.tab == 0) {
							if ((this.shopPanel.getSelected() + 1) % GameConfig.gridColumns == 0) {
								this.tab = 1;
								this.bagPanel.setVisible(true);
								this.bagPanel.setSelected((byte)(this.shopPanel.getSelected() - GameConfig.gridColumns + 1));
								this.shopPanel.setVisible(false);
							} else
								this.shopPanel.moveCursor(vk);
						} else
							this.bagPanel.moveCursor(vk);
						this.refreshActions();
						return;
					case 5 :
						this.showActionMenu();
						return;
					case 6 :
						if (this.tab == 0)
							this.shopPanel.resetPage();
						else if (this.tab == 1)
							this.bagPanel.resetPage();
						this.refreshActions();
						return;
					case 7 :
						// Sorting waits on the server, whose 9475 reply replaces the bag pages.
						NetSender.sendSortBag();
						PanelRegistry.getCanvas().showWaiting();
						return;
					case 8 :
						this.backToShop();
						return;
				}
				return;
			// Quantity dialog: -22 cancels back to state 1, 5 or -21 confirms, and any other key
			// edits the value.
			case 2 :
				switch (vk){
					case -22 :
						this.setModeTo(1);
						break;
					case 5 :
					case -21 :
						this.onQuantityEntered();
						break;
					default:
						this.dialog.onKey(vk);
						break;
				}
				return;
			case 4:
				return;
			case 5 :
				// When the popup reports that a key changed or fixed its choice, the key is
				// treated as confirm (5).
				if (this.popupMenu.syncSelection(vk))
					vk = 5;
				switch (vk){
					case -22 :
						this.currentState = 1;
						return;
					case 5 :
						this.onActionSelected();
						return;
				}
				return;
			case 6 :
				// While the group list is open, -22 and 5 close it and take the highlighted group;
				// any other key navigates the list.
				if (this.inSubList) {
					switch (vk){
						case -22 :
						case 5 :
							this.exitSubList();
							return;
						default:
							this.itemList.handleKey(vk);
							return;
					}
				}
				switch (vk){
					case -22:
						this.setModeTo(1);
						return;
					// Up from 6 lands on 4 and skips 5, because 5 and 6 sit on one row and move
					// sideways with codes 1 and 3; down stops at 5.
					case 0:
						if (this.cursor > 0) {
							if (this.cursor == 6) {
								this.cursor = 4;
								return;
							}
							this.cursor--;
							return;
						}
						return;
					case 1:
						if (this.cursor == 6) {
							this.cursor = 5;
							return;
						}
						return;
					case 2:
						if (this.cursor < 5) {
							this.cursor++;
							return;
						}
						return;
					case 3:
						if (this.cursor == 5) {
							this.cursor = 6;
							return;
						}
						return;
					case 5:
						switch (this.cursor){
							case 0:
								this.enterSubList();
								return;
							case 1:
							case 2:
							case 3:
							case 4:
								// 1 minus the flag flips 0 and 1; cursor 1 to 4 maps to item 0 to
								// 3, so group 2 with cursor 3 toggles index 8+2 = 10.
								this.selectFlags[(this.selectedIndex << 2) + this.cursor - 1] = (byte) (1 - this.selectFlags[(this.selectedIndex << 2) + this.cursor - 1]);
								return;
							case 5:
								// Packs the checked item ids to the front of a four-byte array in
								// item order and sends the count with them; if none are checked,
								// nothing is sent.
								byte b = 0;
								byte[] selected = new byte[4];
								for (int i = 0; i < 4; i++) {
									if (this.selectFlags[(this.selectedIndex << 2) + i] == 1) {
										selected[b] = this.itemIds[i];
										b++;
									}
								}
								if (b > 0) {
									NetSender.submitGroup(this.context, this.groupIds[this.selectedIndex], b, selected);
									PanelRegistry.getCanvas().showWaiting();
								}
								return;
							case 6:
								this.showItemList();
								return;
						}
						return;
				}
				return;
		}
	}

	public final void onPacket(PacketReader in){
		switch (in.getMsgType()){
			// Bag refresh: on status 0 with a leading 0 byte, the decoded pages replace the stored
			// bag and the bag grid; status 1 is a cooldown, e.g. total 30 and waited 12 gives 18
			// seconds left.
			case 9475:
				MapScene.hideMessage();
				byte status1 = in.getStatus();
				if (status1 == 0) {
					if (in.readByte() == 0) {
						SlotGroup[] bagGroups = PacketDecoder.readGroups(in);
						GameContext.getInstance().setBagSlots(bagGroups);
						if (this.bagPanel != null) {
							this.bagPanel.setPages(bagGroups);
						}
						this.refreshActions();
					}
				} else if (status1 == 1) {
					int waitTotal = in.readInt();
					int waited = in.readInt();
					PanelRegistry.getCanvas().showMessage(
							"间隔时间未到，请等待" + waitTotal + "秒剩余" + (waitTotal - waited) + "秒");
				}
				return;
			case 9729:
				// Goods list: a page count, then for each page a flag, a title and a count of
				// (index, entry) pairs placed into a 24-slot group; a last byte sets the selected
				// group.
				byte b = in.readByte();
				SlotGroup[] ios = new SlotGroup[b];
				for (byte b2 = 0; b2 < ios.length; b2++) {
					ios[b2] = new SlotGroup((byte) 24, (byte) 0, in.readByte() == 0 ? false : true);
					ios[b2].setTitle(in.readString());
					byte b3 = in.readByte();
					for (byte b4 = 0; b4 < b3; b4++) {
						byte b5 = in.readByte();
						ios[b2].setSlot(b5, PacketDecoder.readSpriteEntry(in));
					}
				}
				this.shopGoods = ios;
				GameContext.getInstance().setSelectedGroup(in.readByte());
				if (this.shopPanel != null) {
					this.shopPanel.setPages(this.shopGoods);
				}
				if (this.shopGoods != null) {
					// Only the first list switches to state 1 and builds the grids; later lists
					// just replace the pages.
					if (this.currentState != 1) {
						this.currentState = 1;
						this.reload();
						this.shopPanel.setVisible(true);
					}
				}
				MapScene.hideMessage();
				return;
			case 9731:
				// Buy result: status 0 shows nothing and the others map to messages; 31 to 40 give
				// a needed level of status minus 30, e.g. 33 gives level 3. Every path returns to
				// state 1.
				byte status2 = in.getStatus();
				MapScene.hideMessage();
				if (status2 == 0) {

				} else if (status2 == 1)
					PanelRegistry.getCanvas().showMessage("npc出错");
				else if (status2 == 2)
					PanelRegistry.getCanvas().showMessage("没有这个物品");
				else if (status2 == 3)
					PanelRegistry.getCanvas().showMessage("包裹满，请清理包裹");
				else if (status2 == 4)
					PanelRegistry.getCanvas().showMessage("钱不够");
				else if (status2 == 5)
					PanelRegistry.getCanvas().showMessage("商店物品不足");
				else if (status2 == 6)
					PanelRegistry.getCanvas().showMessage("您的军团贡献值不足");
				else if (status2 == 11)
					PanelRegistry.getCanvas().showMessage("VIP等级不够");
				else if (status2 == 12)
					PanelRegistry.getCanvas().showMessage("您的军团贡献值不够");
				else if (status2 == 13)
					PanelRegistry.getCanvas().showMessage("没有军团，不能购买");
				else if (status2 == 14)
					PanelRegistry.getCanvas().showMessage("军团等级不够");
				else if (status2 == 21)
					PanelRegistry.getCanvas().showMessage("您的军衔等级不够");
				else if (status2 == 22)
					PanelRegistry.getCanvas().showMessage("您的荣誉值不够");
				else if (status2 == 23)
					PanelRegistry.getCanvas().showMessage("没有低级装备");
				else if (status2 >= 31 && status2 <= 40)
					PanelRegistry.getCanvas().showMessage(
							"需要军团等级: " + (status2 - 30) + " 级");
				this.setModeTo(1);
				return;
			case 9733:
				// Sell result; like the buy result, every status returns to state 1.
				byte status3 = in.getStatus();
				MapScene.hideMessage();
				if (status3 == 0)
					PanelRegistry.getCanvas().showMessage("卖出成功");
				else {
					if (status3 == 1)
						PanelRegistry.getCanvas().showMessage("npc出错");
					else if (status3 == 2)
						PanelRegistry.getCanvas().showMessage("包裹没有这个物品");
					else if (status3 == 3)
						PanelRegistry.getCanvas().showMessage("包裹里数量不足");
					else if (status3 == 4)
						PanelRegistry.getCanvas().showMessage("这个物品不可出售");
					else if (status3 == 11)
						PanelRegistry.getCanvas().showMessage("VIP等级不够");
					else if (status3 == 12)
						PanelRegistry.getCanvas().showMessage("军团商店不能出售物品");
				}
				this.setModeTo(1);
				return;
			case 9734:
				// Partial goods update of (page, index, entry) triples written into shopGoods, so
				// it runs only after the goods list has arrived.
				byte b6 = in.readByte();
				for (int i = 0; i < b6; i++) {
					byte group = in.readByte();
					byte idx = in.readByte();
					ItemInfo2 item = PacketDecoder.readSpriteEntry(in);
					this.shopGoods[group].setSlot(idx, item);
				}
				this.refreshActions();
				return;
			case 9736:
				// Batch-sell setup: group ids and names, then item ids and names; the arrays are
				// allocated on first receipt and reused afterwards, and the screen then opens
				// state 6.
				byte b9 = in.readByte();
				if (this.groupIds == null) {
					this.groupIds = new byte[b9];
					this.groupNames = new String[b9];
				}
				for (int i = 0; i < b9; i++) {
					this.groupIds[i] = in.readByte();
					this.groupNames[i] = in.readString();
				}
				b9 = in.readByte();
				if (this.itemIds == null) {
					this.itemIds = new byte[b9];
					this.itemNames = new String[b9];
				}
				for (int i = 0; i < b9; i++) {
					this.itemIds[i] = in.readByte();
					this.itemNames[i] = in.readString();
				}
				MapScene.hideMessage();
				this.setModeTo(6);
				return;
			case 9738:
				byte status = in.getStatus();
				switch (status){
					// On success the trailing int is read and discarded, and the screen returns to
					// the main layout in state 1.
					case 0:
						PanelRegistry.getCanvas().showMessage("出售成功");
						in.readInt();
						state.mode = 0;
						this.currentState = 1;
						this.refreshActions();
						return;
					case 4:
						PanelRegistry.getCanvas().showMessage("没有可出售物品");
						return;
					case 11:
						PanelRegistry.getCanvas().showMessage("VIP等级不够");
						return;
					case 12:
						PanelRegistry.getCanvas().showMessage("军团商店不能出售物品");
						return;
					default:
						PanelRegistry.getCanvas().showMessage("出售失败");
						return;
				}
			case 11019:
			case 11027:
				// Compact item info is added to the tooltip rather than opened as a page.
				byte status4 = in.getStatus();
				if (status4 == 0) {
					ClassInfo fileInfo = PacketDecoder.readCompactClass(in);
					this.infoPanel.addEntry(fileInfo);
				}
				return;
			case 11029:
			case 11021:
				MapScene.hideMessage();
				// Full item info is opened as a dialog page on the map scene's queue.
				byte b4 = in.getStatus();
				if (b4 == 0) {
					this.selectedItem = PacketDecoder.readClassFile(in);
					ServerSelectPage ssp = new ServerSelectPage(selectedItem);
					ActionController.getMapScene().dialogQueue.push(ssp);
				}
				return;
			case 11099:
				MapScene.hideMessage();
				byte b5 = in.getStatus();
				if (b5 == 0) {
					// Same as the full info reply, followed by a code, a value, a label and a flag
					// byte read in that order.
					this.selectedItem = PacketDecoder.readClassFile(in);
					this.selectedItem.code = in.readInt();
					this.selectedItem.value = in.readInt();
					this.selectedItem.label = in.readString();
					this.selectedItem.extraFlag = in.readByte();
					ServerSelectPage detailPage = new ServerSelectPage(selectedItem);
					ActionController.getMapScene().dialogQueue.push(detailPage);
				}
				return;
			case 11097:
				if (in.getStatus() == 0) {
					// Compact info with the same four trailing fields, added to the tooltip.
					ClassInfo ci = PacketDecoder.readCompactClass(in);
					ci.code = in.readInt();
					ci.value = in.readInt();
					ci.label = in.readString();
					ci.extraFlag = in.readByte();
					this.infoPanel.addEntry(ci);
				}
				return;
		}
	}

	public ShopTradeScreen(Consumer callback, ObjectId context, int t){
		this.screenManager = callback;
		this.context = context;
		this.shopType = (byte) t;
		this.uiLoader = new MapRenderer("mf", "112.mf");
		this.state = new StatValues();

		// This layout pass has no Graphics, so the callbacks create the main-view buttons before
		// any input arrives.
		this.uiLoader.render(null, this, this.state);

		this.infoPanel = new ItemTooltip(this);
		this.infoPanel.activate((byte) 1);
		this.tab = 0;
		SlotGroup ig;
		// Bag slots in a ready bag are enabled only when they pass hasFlag28, the same check
		// sellSelected uses to allow a sale; in a bag that is not ready every slot is disabled.
		for (byte group = 0; group < GameContext.getInstance().getBagCount(); group++) {
			if (GameContext.getInstance().getBag(group).isReady()) {
				ig = GameContext.getInstance().getBag(group);
				for (byte slot = 0; slot < ig.getCapacity(); slot++)
					if (GameContext.getInstance().getBag(group).getSlot(slot) != null)
						if (GameContext.getInstance().getBag(group).getSlot(slot).hasFlag28())
							GameContext.getInstance().getBag(group).getSlot(slot).enabled = true;
						else
							GameContext.getInstance().getBag(group).getSlot(slot).enabled = false;
			} else
				for (byte idx = 0; idx < GameContext.getInstance().getBag(group).getCapacity(); idx++)
					if (GameContext.getInstance().getBag(group).getSlot(idx) != null)
						GameContext.getInstance().getBag(group).getSlot(idx).enabled = false;
		}
		// The screen stays out of state 1 until the server answers with the goods packet 9729.
		NetSender.openShop(context);
		PanelRegistry.getCanvas().showWaiting();

		// showItemList replaces this array with four entries per group once the groups are known.
		this.selectFlags = new byte[19];
	}

	private void setModeTo(int mode){
		// Delegates to the inherited setState.
		this.setState(mode);
	}

	private void backToShop(){
		// If the batch panel was ever opened, it is reopened with default checks; otherwise the
		// server is asked to close the shop.
		if (this.itemList != null) {
			this.showItemList();
			return;
		}
		NetSender.closeShop();
		PanelRegistry.getCanvas().showWaiting();
	}

	public final void onItemSelected(ItemInfo2 e, int state) {
		// Forwards the choice with the bag page and slot currently selected.
		NetSender.sendSelection(this.bagPanel.getPageIndex(), this.bagPanel.getSelected(), e.owner, (byte) state);
	}

	public final void drawItem(Graphics g, ItemInfo2 e, byte id, int left, int top, String msg){
		// The tooltip is drawn only while browsing and no dialog is queued; 2 marks a shop item
		// and 1 a bag item.
		if (this.currentState == 1) {
			if (ActionController.getMapScene().dialogQueue.panels.size() > 0) {
				return;
			}
			this.infoPanel.show(g, e, (byte) (this.tab == 0 ? 2 : 1), left, top, msg);
		}
	}

	public final void onResult(boolean value, boolean restore, byte selectedIndex){
		// Handles the sale confirmation opened by state 4: yes sells the selected bag item, while
		// no with restore returns to the previous state.
		if (this.currentState == 4)
			if (value) {
				NetSender.sell(this.context, this.bagPanel.getSelectedItem().owner, this.bagPanel.getSelectedItem().slot);
				PanelRegistry.getCanvas().showWaiting();
			} else if (restore)
				this.setModeTo(this.previousState);
	}

	public final void reload(){
		// Rebuilds what the current state needs, then refreshes the action labels in every case.
		switch (this.currentState){
			case 6:
				this.showItemList();
				break;
			case 1:
				if (this.shopPanel == null)
					if (this.shopGoods != null) {
						// The shop grid gets source id 1 and the bag grid 2; onAction reads these
						// as drag marks, so shop dropped on bag buys and bag dropped on shop
						// sells.
						this.shopPanel = new ItemGrid(this, this.shopGoods, false, false, (byte) 2);
						this.shopPanel.setSelectListener((ValueListener2) this);
						this.shopPanel.setDragListener((SelectListener) this);
						this.shopPanel.setSourceId((byte) 1);
					}
				if (this.bagPanel == null) {
					this.bagPanel = new ItemGrid(this, GameContext.getInstance().getBagSlots(), true, true,
							(byte) 1);
					this.bagPanel.setSelectListener((ValueListener2) this);
					this.bagPanel.setDragListener((SelectListener) this);
					this.bagPanel.setSourceId((byte) 2);
				}
				this.bagPanel.applyPaging(false);
				this.state.mode = 0;
				break;
			case 4:
				// The answer comes back through onResult(boolean, boolean, byte).
				ReviveMenu md = new ReviveMenu(this, new MessageDialog("是否确认贩卖", true,
						true));
				ActionController.getMapScene().dialogQueue.push(md);
				break;
		}
		this.refreshActions();
	}

	private void refreshActions(){
		// Creates the menu on first use and resets it to three fixed labels; showItemList clears
		// them while the batch panel is open.
		if (this.actionMenu == null)
			this.actionMenu = new ChoiceList();
		String[] options = new String[] { "切换背包", "整理背包", "自动出售" };
		this.actionMenu.items = options;
		if (this.actionMenu.items != null) {
			ActionController.getMapScene();
		}
	}

	public final void drawItem(Graphics g, short x, short y, short w, short h, int[] elements){
		// A null Graphics is the layout pass, which only creates the auto-sell (0) and sort (3)
		// buttons at their element positions.
		if (g == null) {
			if (this.buttons == null)
				this.buttons = new ImageButton[4];
			if (elements[0] == 4)
				if (elements[1] == 0) {
					if (this.buttons[0] == null) {
						this.buttons[0] = new ImageButton("自动出售", x + w, y + h, (byte) 7);
						this.buttons[0].setListener(this);
					}
				} else if (elements[1] == 1) {
					if (this.buttons[3] == null) {
						this.buttons[3] = new ImageButton("物品整理", x + w, y + h, (byte) 11);
						this.buttons[3].setListener(this);
					}
				}
			return;
		}
		// elements[0] is the element kind and elements[1] its index; mode 0 draws the main view's
		// icon, pagers, grids and buttons.
		switch (this.state.mode){
			case 0:
				switch (elements[0]){
					case 2:
						if (elements[1] == 1)
							UiHelper.drawIcon(g, x + w, y + h);
						return;
					case 3:
						if ((elements[1] == 1) && (this.bagPanel != null))
							this.bagPanel.getPager().draw(g, (short) (x + w), (short) (y + h), (short) 0);
						else if ((elements[1] == 2) && (this.shopPanel != null))
							this.shopPanel.getPager().draw(g, (short) (x + w), (short) (y + h), (short) 1);
						return;
					case 1:
						if (elements[1] == 0) {
							if (this.shopPanel != null)
								this.shopPanel.paintAt(g, (short) (x + w), (short) (y + h));
						} else if (elements[1] == 1)
							if (this.bagPanel != null)
								this.bagPanel.paintAt(g, (short) (x + w), (short) (y + h));
						return;
					case 4:
						if (elements[1] == 0)
							this.buttons[0].paint(g);
						else if (elements[1] == 1)
							this.buttons[3].paint(g);
						return;
				}
				return;
			// Mode 1 draws the batch panel; the check box for item elements[1] of the chosen group
			// reads its flag.
			case 1:
				switch (elements[0]){
					case 11:
						g.drawImage(ImageBank.getXianImage(), x + w, y + h, 3);
						return;
					case 13:
						g.setColor(0xe7e7e7);
						g.drawRect(x + w, y + h - 5, 10, 10);
						if (this.selectFlags[(this.selectedIndex << 2) + elements[1]] == 1)
							UiHelper.drawTargetMarker(g, x + w, y + h - 5);
						return;
					case 12:
						this.itemList.setLayout(x + w, y + h);
						this.itemList.paint(g);
						return;
				}
				return;
		}
	}

	public final void onAction(byte state){
		// Button and close-button codes: 7 and 9 reopen the batch panel, 11 sorts the bag, 8
		// submits the checked items, 30 closes the screen and 31 leaves the batch panel.
		switch (state){
			case 7:
				this.backToShop();
				break;
			case 11:
				NetSender.sendSortBag();
				PanelRegistry.getCanvas().showWaiting();
				break;
			case 9:
				this.showItemList();
				break;
			case 8:
				byte b = 0;
				byte[] selected = new byte[4];
				for (int i = 0; i < 4; i++) {
					if (this.selectFlags[(this.selectedIndex << 2) + i] == 1) {
						selected[b] = this.itemIds[i];
						b++;
					}
				}
				if (b > 0) {
					NetSender.submitGroup(this.context, this.groupIds[this.selectedIndex], b, selected);
					PanelRegistry.getCanvas().showWaiting();
				}
				break;
			case 30:
				GameContext.getInstance().setSelectedGroup((byte) 0);
				this.screenManager.accept(this);
				this.finished = true;
				break;
			case 31:
				this.setModeTo(1);
				break;
		}
	}

	public final void onPointer(PointerState pointer){
		int[] sel;
		switch (this.currentState) {
			// Batch panel: the close button gets first chance, then touches are handled only while
			// the panel layout is active.
			case 6:
				if ((this.tipB != null) && this.tipB.handleTouch(pointer))
					return;
				if (this.state.mode != 1)
					break;

				// A press goes first to the list; if the list is open, a press elsewhere only
				// closes it; then to the two buttons; then to the layout's check-box regions.
				if (pointer.pressed) {
					if (this.itemList.handleTouch(pointer)) {
						this.focusKind = 5;
						this.focusTarget = this.itemList;
					} else {
						if (this.inSubList) {
							this.exitSubList();
							break;
						}

						if (this.buttons[1].handleTouch(pointer)) {
							this.focusKind = 8;
							this.focusTarget = this.buttons[1];
						} else if (this.buttons[2].handleTouch(pointer)) {
							this.focusKind = 9;
							this.focusTarget = this.buttons[2];
						} else {
							// Region ids are the cursor plus 1, so region 1 selects the group list
							// and regions 2 to 5 toggle items 0 to 3, e.g. region 3 flips index
							// selectedIndex*4+1.
							sel = this.grid.regionAt(pointer.startPos[0], pointer.startPos[1]);
							if (sel != null) {
								this.flashCount = 0;
								this.cursor = sel[0] - 1;

								// 点中勾选框时切换勾选状态
								switch (sel[0]){
									case 2:
									case 3:
									case 4:
									case 5:
										this.selectFlags[(this.selectedIndex << 2) + this.cursor - 1] = (byte) (1 - this.selectFlags[(this.selectedIndex << 2) + this.cursor - 1]);
										break;
								}
							}
						}
					}
				} else if (this.focusKind != 0) {
					// Moves and releases after a press go to the control that took it.
					this.focusTarget.handleTouch(pointer);
				}

				if (pointer.tapped) {
					this.focusKind = 0;
				}
				return;
			case 1:
				if (this.tipA != null)
					if (this.tipA.handleTouch(pointer))
						return;
				// Browsing: close button first, then the tooltip; presses are tried on the
				// buttons, the bag, the shop and then the pagers. Touching a grid makes it the
				// active tab and hides and disarms the other; touching a pager hides both.
				if ((this.state.mode == 0) && !this.infoPanel.handleInput(pointer)) {
					if (pointer.pressed) {
						if (this.buttons[0].handleTouch(pointer)) {
							this.focusKind = 7;
							this.focusTarget = this.buttons[0];
						}
						else if (this.buttons[3].handleTouch(pointer)) {
							this.focusKind = 11;
							this.focusTarget = this.buttons[3];
						}
						else if (this.bagPanel.handleTouch(pointer)) {
							this.focusKind = 2;
							this.focusTarget = this.bagPanel;
							this.bagPanel.setVisible(true);
							this.shopPanel.setVisible(false);
							this.shopPanel.setArmed(false);
							this.tab = 1;
						}
						else if (this.shopPanel.handleTouch(pointer)) {
							this.focusKind = 1;
							this.focusTarget = this.shopPanel;
							this.shopPanel.setVisible(true);
							this.bagPanel.setVisible(false);
							this.bagPanel.setArmed(false);
							this.tab = 0;
						}
						else if (this.bagPanel.getPager().handleTouch(pointer)) {
							this.focusKind = 3;
							this.focusTarget = this.bagPanel.getPager();
							this.shopPanel.setVisible(false);
							this.shopPanel.setArmed(false);
							this.bagPanel.setVisible(false);
							this.bagPanel.setArmed(false);
						}
						else if (this.shopPanel.getPager().handleTouch(pointer)) {
							this.focusKind = 3;
							this.focusTarget = this.shopPanel.getPager();
							this.shopPanel.setVisible(false);
							this.shopPanel.setArmed(false);
							this.bagPanel.setVisible(false);
							this.bagPanel.setArmed(false);
						}

					} else if (this.focusKind != 0)
						this.focusTarget.handleTouch(pointer);

					if (pointer.tapped) {
						this.focusKind = 0;
					}
					return;
				}
				break;
			case 5:
				this.popupMenu.onPointer(pointer);
				break;
			case 2:
				this.dialog.onPointer(pointer);
				return;
		}
	}

	public final void paint(Graphics g){
		// The main layout is painted every frame; state 6 then paints the batch panel over it, and
		// the mode is reset to 0 at the start of the next frame.
		this.state.mode = 0;
		this.uiLoader.render(g, this, this.state);
		switch (this.currentState){
			case 6:
				this.state.mode = 1;
				this.uiLoader.render(g, this, this.state);
				break;
			case 1:
				SessionState.getInstance().setChannel(420);
				if (this.shopPanel != null)
					this.shopPanel.paint(g);
				if (this.bagPanel != null)
					this.bagPanel.paint(g);
				break;
			case 4:
				break;
			case 5:
				this.popupMenu.paint(g);
				break;
			case 2:
				this.dialog.paint(g);
				break;
		}
	}

	public final void drawTextBlock(Graphics g, String[] info, short left, short top, short offsetX, short offsetY, short numberW, short numberH, int fontId, int color, int alignX, int alignY, int[] elements){
		int index;
		// Layout pass for the batch panel, creating its auto-sell (1) and restore-default (2)
		// buttons.
		if (g == null) {
			if (this.buttons == null) {
				this.buttons = new ImageButton[3];
			}
			if (elements[0] == 13)
				if (elements[1] == 0) {
					if (this.buttons[1] == null) {
						this.buttons[1] = new ImageButton("自动出售", left + offsetX, top + offsetY, (byte) 8);
						this.buttons[1].setListener(this);
					}
				} else if (elements[1] == 1) {
					if (this.buttons[2] == null) {
						this.buttons[2] = new ImageButton("恢复默认", left + offsetX, top + offsetY, (byte) 9);
						this.buttons[2].setListener(this);
					}
				}
			return;
		}
		switch (this.state.mode){
			case 0:
				if ((elements[0] == 1) && (elements[1] == 1)) {
					// 名称中的"NPC"缩写为"N"
					if (info[0].indexOf("NPC") != -1) {
						index = info[0].indexOf("NPC");
						info[0] = info[0].substring(0, index) + "N" + info[0].substring(index + 3, info[0].length());
					}
					UiHelper.drawTextWithStyle(g, info[0], left + offsetX, top + offsetY + 1,
							4);
				}
				return;
			case 1:
				switch (elements[0]) {
					case 12:
						// Rows 0 to 2 draw the text given by the layout; rows 3 and up draw item
						// names, e.g. row 4 draws itemNames[1].
						if (elements[1] < 3)
							UiHelper.drawTextWithAlign(g, info[0], left + offsetX, top + offsetY, 0, 0);
						else
							UiHelper.drawTextWithAlign(g, this.itemNames[elements[1] - 3], left + offsetX, top + offsetY, 0, 0);
						return;
					case 13:
						if (elements[1] == 0)
							this.buttons[1].paint(g);
						else if (elements[1] == 1)
							this.buttons[2].paint(g);
						return;
				}
				return;
		}
	}

	public final void drawItemExt(Graphics g, short left, short top, short width, short height, short textW, short textH, int[] elements){
		// Draws frames, tracks and close buttons, creating each close button on its first painted
		// frame.
		if (g == null) {
			return;
		}
		switch (this.state.mode){
			case 1:
				switch (elements[0]){
					case 30:
						if (this.tipB == null) {
							this.tipB = new CloseButton(left + width, top + height, (byte) 31);
							this.tipB.setListener(this);
						}
						this.tipB.paint(g);
						return;
					case 12:
						UiHelper.drawHorizontalTrack(g, left + width, top + height, textW);
						return;
					case 13:
						// Element index minus 1 is compared with the cursor, so element 3 frames
						// cursor 2; only boxes 0 to 4 flash, and each paint uses up one of four
						// flashes.
						if ((this.flashCount < 4) && (elements[1] - 1 == this.cursor) && (this.cursor < 5)) {
							g.setColor(16711680);
							g.drawRect(left + width, top + height, textW - 1, textH - 1);
							this.flashCount = ((byte) (this.flashCount + 1));
						}
						return;
					case 11:
						UiHelper.drawFrame(g, left + width, top + height, textW, textH, 2);
						return;
				}
				return;
			case 0:
				switch (elements[0]){
					case 30:
						if (this.tipA == null) {
							this.tipA = new CloseButton(left + width, top + height, (byte) 30);
							this.tipA.setListener(this);
						}
						this.tipA.paint(g);
						return;
					case 2:
						UiHelper.drawHorizontalTrack(g, left + width, top + height, textW);
						return;
					case 3:
						UiHelper.drawFrame(g, left + width, top + height, textW, textH, 1);
						return;
					case 1:
						if (elements[1] == 0)
							UiHelper.drawFrame(g, left + width, top + height, textW, textH, 0);
						else if (elements[1] == 1)
							UiHelper.drawFrame(g, left + width, top + height, textW, textH, 1);
						return;
				}
				return;
		}
	}

	public final void onValue(byte pageMode, int buttonId){
		// For pages 1 and 2 with bit 0x2 set, the active tab decides the view: the bag item, or
		// the shop item through the plain or extended request by shopType.
		switch (pageMode){
			case 1:
			case 2:
				if ((buttonId & 0x2) != 0)
					if (this.tab == 1) {
						NetSender.viewBagItem(this.bagPanel.getSelectedItem().owner);
						PanelRegistry.getCanvas().showWaiting();
					}
				else if (this.tab == 0) {
						if (this.shopType == 0) {
							NetSender.viewShopItem(this.context, this.shopPanel.getSelectedItem().owner);
						} else if (this.shopType == 1) {
							NetSender.viewShopItemEx(this.context, this.shopPanel.getSelectedItem().owner);
						}
						PanelRegistry.getCanvas().showWaiting();
					}
				return;
		}
	}

	public final void onAction(PointerState pointer, byte mark, int state){
		// Mark 10 is the action popup, where bit 0x2 confirms and anything else closes it; mark 5
		// is the group list, which it toggles.
		if (mark == 10) {
			if ((state & 0x2) != 0)
				this.onActionSelected();
			else
				this.currentState = 1;
			return;
		} else if (mark == 5) {
			if (this.inSubList)
				this.exitSubList();
			else
				this.enterSubList();
			return;
		}
		// Without bit 0x20: mark 6 is the quantity dialog (1 confirms, 2 cancels), and any mark
		// other than 3 with bit 0x4 opens the action menu.
		if ((state & 0x20) == 0) {
			if (mark == 6) {
				if (state == 1)
					this.onQuantityEntered();
				else if (state == 2)
					this.setModeTo(1);
			} else if (mark != 3) {
				if ((state & 0x4) != 0)
					this.showActionMenu();
			}
		} else {
			// With bit 0x20 the item was dragged, and the hold position is tested against the
			// opposite grid.
			short x = pointer.holdPos[0];
			short y = pointer.holdPos[1];
			// 拖到商店栏为卖出，拖到背包栏为买入
			if (mark == 2) {
				if (this.shopPanel.hitTest(x, y)) {
					if ((state & 0x2) != 0) {
						this.sellSelected();
						return;
					}
				}
			}
			if (mark == 1) {
				if (this.bagPanel.hitTest(x, y)) {
					if ((state & 0x2) != 0)
						this.buySelected();
				}
			}
		}
	}

	private void enterSubList(){
		this.inSubList = true;
		// Lists all group names so one can be picked.
		this.itemList.open(this.groupNames, 124, 82, 0);
	}

	private void exitSubList(){
		// Takes the highlighted group, shows its name as the closed list's header and clears the
		// highlight so no row stays marked.
		this.selectedIndex = ((byte) this.itemList.selected);
		this.displayNames[0] = this.groupNames[this.selectedIndex];
		this.itemList.openAt(this.displayNames, 0);
		this.itemList.selected = -1;
		this.inSubList = false;
	}

	private void showActionMenu(){
		// The menu's mode 10 is the mark onAction uses to route popup touches back here.
		this.popupMenu = new ChoiceList();
		this.popupMenu.setListener((SelectListener) this);
		this.popupMenu.setMode((byte) 10);
		Object selected = null;
		// Shop goods get buy and detail; bag items always get detail and discard, plus sell when
		// hasFlag28 passes and compare when isHandleOne passes. A disabled page or empty slot
		// returns without leaving state 1.
		if (this.tab == 0) {
			if (!this.shopPanel.isPageEnabled())
				return;
			this.selectedGoods = this.shopPanel.getSelectedItem();
			if (this.selectedGoods == null)
				return;
			this.selectedGoods.isHandleOne();
			String[] options = {
				this.actionLabels[0], this.actionLabels[3]
			};
			this.popupMenu.setItemsAt(options, this.shopPanel.getHitX() + 20, this.shopPanel.getHitY());
		} else if (this.tab == 1) {
			if (!this.bagPanel.isPageEnabled())
				return;
			this.selectedGoods = this.bagPanel.getSelectedItem();
			if (this.selectedGoods == null)
				return;
			if (this.selectedGoods.isHandleOne()) {
				if (this.selectedGoods.hasFlag28())
					selected = new String[]{
						this.actionLabels[1], this.actionLabels[2], this.actionLabels[3],
								this.actionLabels[4]
					};
				else
					selected = new String[]{
						this.actionLabels[2], this.actionLabels[3], this.actionLabels[4]
					};
			} else if (this.selectedGoods.hasFlag28())
				selected = new String[]{
					this.actionLabels[1], this.actionLabels[3], this.actionLabels[4]
				};
			else
				selected = new String[]{
					this.actionLabels[3], this.actionLabels[4]
				};
			this.popupMenu.setItemsAt((String[]) selected, this.bagPanel.getHitX() + 20, this.bagPanel.getHitY());
		}
		// State 5 routes keys and touches to the popup until a choice or cancel.
		this.currentState = 5;
	}

	private void showItemList(){
		this.state.mode = 1;
		// First use builds four flags per group, the check-box hit map from layout element 13, and
		// the panel buttons through a null-Graphics pass; it needs packet 9736 to have filled
		// groupIds. flashCount 127 hides the cursor frame until a touch resets it.
		if (this.itemList == null) {
			this.displayNames = new String[1];
			this.selectFlags = new byte[this.groupIds.length << 2];
			this.itemList = new ListMenu();
			this.itemList.setListener(this);
			this.itemList.setPressCode((byte) 5);
			this.grid = new HitRegionMap(this.uiLoader, this.state, 13, 0, 0);
			this.flashCount = 127;
			this.uiLoader.render(null, this, this.state);
		}
		// Each opening starts again from group 0 with the default checks.
		this.selectedIndex = 0;
		this.displayNames[0] = this.groupNames[0];
		this.itemList.open(this.displayNames, 124, 82, 0);
		this.itemList.selected = -1;
		// 每组前3项默认勾选，第4项不勾选
		for (int i = 0; i < this.selectFlags.length; i++)
			if (i % 4 == 3)
				this.selectFlags[i] = 0;
			else
				this.selectFlags[i] = 1;
		this.currentState = 6;
		this.actionMenu.items = null;
	}

	private void sellSelected(){
		// Checks the same bag entry the quantity and confirm steps use, so a slot that fails
		// hasFlag28 never reaches the server.
		if (!GameContext.getInstance().getBag(this.bagPanel.getPageIndex()).getSlot(this.bagPanel.getSelected()).hasFlag28()) {
			PanelRegistry.getCanvas().showMessage("此物品不可出售");
			return;
		}
		if (GameContext.getInstance().getBag(this.bagPanel.getPageIndex()).getSlot(this.bagPanel.getSelected()).slot > 1) {
			this.quantity = GameContext.getInstance().getBag(this.bagPanel.getPageIndex()).getSlot(this.bagPanel.getSelected()).slot;
			this.showInput("请输入卖出数量", 2, this.quantity);
			this.setModeTo(2);
			return;
		}
		// Single items above tier 2 or score 3000 go through the confirmation in state 4 first.
		if ((this.bagPanel.getSelectedItem().tier <= 2)
				&& (this.bagPanel.getSelectedItem().score <= 3000)) {
			NetSender.sell(this.context, this.bagPanel.getSelectedItem().owner, this.bagPanel.getSelectedItem().slot);
			PanelRegistry.getCanvas().showWaiting();
		} else {
			this.setModeTo(4);
		}
	}

	private void buySelected(){
		if (this.shopPanel.getSelectedItem().isNotFlag29()) {
			NetSender.buy(this.context, this.shopPanel.getSelectedItem().owner, (short) 1);
			PanelRegistry.getCanvas().showWaiting();
		} else if (this.shopPanel.getSelected() >= 21) {
			NetSender.buy(this.context, this.shopPanel.getSelectedItem().owner, this.shopPanel.getSelectedItem().count);
			PanelRegistry.getCanvas().showWaiting();
		} else {
			this.quantity = this.shopPanel.getSelectedItem().count;
			this.showInput("请输入购买数量", 2, this.quantity);
			this.setModeTo(2);
		}
	}

	private void showInput(String label, int inputMode, int min){
		// The dialog's mode 6 is the mark onAction treats as the quantity dialog; min becomes its
		// starting value.
		this.dialog = new PopupPanel(label, 2, min);
		this.dialog.setListener(this);
		this.dialog.setMode((byte) 6);
	}

	private void onActionSelected(){
		if (this.popupMenu.items[this.popupMenu.selectedIndex].equals(this.actionLabels[0])) {
			this.buySelected();
		} else if (this.popupMenu.items[this.popupMenu.selectedIndex].equals(this.actionLabels[1])) {
			this.sellSelected();
		} else if (this.popupMenu.items[this.popupMenu.selectedIndex].equals(this.actionLabels[2])) {
			if (this.tab == 1)
				NetSender.compareItem(this.selectedGoods.owner);
			PanelRegistry.getCanvas().showWaiting();
		} else if (this.popupMenu.items[this.popupMenu.selectedIndex].equals(this.actionLabels[3])) {
			if (this.tab == 1) {
				NetSender.viewBagItem(this.selectedGoods.owner);
				PanelRegistry.getCanvas().showWaiting();
			} else if (this.tab == 0) {
				if (this.shopType == 0) {
					NetSender.viewShopItem(this.context, this.selectedGoods.owner);
				} else if (this.shopType == 1) {
					NetSender.viewShopItemEx(this.context, this.selectedGoods.owner);
				}
				PanelRegistry.getCanvas().showWaiting();
			}
		} else if (this.popupMenu.items[this.popupMenu.selectedIndex].equals(this.actionLabels[4])) {
			// Discard is handled by its own dialog, and the screen returns to browsing at once.
			DiscardItemPanel dip = new DiscardItemPanel(this.selectedGoods, this);
			ActionController.getMapScene().dialogQueue.push(dip);
			this.currentState = 1;
		} else if (this.popupMenu.items[this.popupMenu.selectedIndex].equals(this.actionLabels[5]))
			this.currentState = 1;
	}

	private void onQuantityEntered(){
		byte count;
		// The value is narrowed to a byte, so 200 becomes -56 and, like 0, just returns to state 1
		// without a request.
		if ((count = (byte) this.dialog.getValue()) <= 0) {
			this.setModeTo(1);
			return;
		}
		if (this.tab == 0) {
			NetSender.buy(this.context, this.shopPanel.getSelectedItem().owner, (short) count);
			PanelRegistry.getCanvas().showWaiting();
		} else if (this.tab == 1) {
			NetSender.sell(this.context, this.bagPanel.getSelectedItem().owner, (short) count);
			PanelRegistry.getCanvas().showWaiting();
		}
	}

	public final void onPause(){
		// Dropping the grids and menus makes the next reload in state 1 build them again from the
		// current bag and goods.
		this.actionMenu = null;
		this.shopPanel = null;
		this.bagPanel = null;
		this.dialog = null;
		this.selectedItem = null;
		GameContext.getInstance().setSelectedGroup((byte) 0);
	}
}
