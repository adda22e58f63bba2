/*
 * Shows one page of auction listings with bid, buyout, compare, back and page buttons, and turns
 * taps on them into requests through the host AuctionPage. host.resource.render runs in two modes:
 * with a null Graphics its callbacks (drawItem, drawTextBlock, drawItemExt) create the buttons,
 * list area and column positions, and with a real Graphics they paint. onResponse rebuilds the
 * item list from each server page, and the buttons act on the row returned by selectedItem.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.MapScene;

public final class PurchasePage implements SelectListener, ItemRenderer,
		ClickListener, ActionListener, DialogCallback {
	private PagedContainer itemList;
	private AuctionPage host;
	private CloseButton overlay;
	private CellGrid[] grids = new CellGrid[3];

	private OptionCell[][] menuItems = new OptionCell[1][4];
	private OptionCell[][] sideItems = new OptionCell[1][2];
	private int pageCount;
	private int pageIndex;
	private byte rowsPerPage;
	private RectHitArea listArea;
	private int column1X;
	private int column2X;
	private int column3X;

	/**
	 * The layout pass must run first: it fills menuItems, sideItems, listArea and the column
	 * positions, so the setText and createGroup calls below need it to have created all four menu
	 * cells.
	 */
	public PurchasePage(AuctionPage auctionPage) {
		this.host = auctionPage;
		host.tabs.setListener(this);

		host.state.mode = 4;
		host.resource.render(null, this, host.state);

		menuItems[0][0].setText("竞拍");
		menuItems[0][1].setText("一口价");
		menuItems[0][2].setText("装备比较");
		menuItems[0][3].setText("返回");
		grids[1] = OptionCell.createGroup(this.menuItems);
		grids[1].refresh();
		grids[2] = OptionCell.createGroup(this.sideItems);
		grids[2].refresh();

		// Each row is the font height but at least 35 pixels, with 10 pixels of list height held
		// back. Example: list height 220 and font height 20 give row height 35 and (220 - 10) / 35
		// = 6 rows.
		int x = TextUtil.font.getHeight() > 35 ? TextUtil.font.getHeight() : 35;
		rowsPerPage = (byte) ((listArea.getH() - 10) / x);
		this.rowAreas = new RectHitArea[rowsPerPage];
		for (int i2 = 0; i2 < this.rowAreas.length; i2++) {
			this.rowAreas[i2] = new RectHitArea(listArea.getX(), listArea.getY() + 5 + i2
					* x, listArea.getW(), x);
		}
	}

	/**
	 * Status 0 carries a skipped byte, the page count, the page index and a one-byte item count,
	 * then that many items; each item is placed at the measured columns and the list grid is
	 * replaced. Other statuses only show a message and keep the old list.
	 */
	public final void onResponse(PacketReader response) {
		switch (response.getStatus()) {
		case 0:
			response.readByte();
			pageCount = response.readInt();
			pageIndex = response.readInt();
			int count = response.readByte();
			TradeItemView[] items = new TradeItemView[count];
			for (int i = 0; i < items.length; i++) {// 商品
				items[i] = new TradeItemView(PacketDecoder.readItem(response));
				items[i].indent = column1X;
				items[i].width = column2X;
				items[i].setMode((byte)1);
				items[i].updateTitle();
			}
			this.itemList = new PagedContainer(items, this.rowAreas);
			this.itemList.setBounds(this.listArea);
			this.grids[0] = new CellGrid(new PageScreen[][] { { this.itemList } },
					new RectHitArea[][] { { this.listArea } });
			this.grids[0].refresh();
			// The empty-result message appears only for an empty first page, and only while the
			// map scene has no clock text.
			if (count == 0 && pageIndex == 0){
				ActionController.getMapScene();
				if (MapScene.getClockText() == null){
					PanelRegistry.getCanvas().showMessage("没有满足你要求的物品");
				}
			}
			break;
		case 1:
			PanelRegistry.getCanvas().showMessage("npc不正确");
			break;
		case 3:
			PanelRegistry.getCanvas().showMessage("没有符合查询的拍卖项");
			break;
		default:
			PanelRegistry.getCanvas().showMessage("查询错误" + response.getStatus());
			break;
		}
		host.state.mode = 4;
		host.tabMode = 4;
	}

	public final void draw(Graphics g) {
		host.resource.render(g, this, host.state);
		grids[1].paintPage(g, null);
		if (grids[0] != null) {
			grids[0].paintPage(g, null);
		}
		if (grids[2] != null) {
			grids[2].paintPage(g, null);
		}
		// The page number is 1-based, and a page count of 0 is shown as 1, so an empty result
		// reads 1/1; the text is centred on the list horizontally and on the previous-page button
		// vertically.
		UiHelper.drawStatLine(
				g,
				this.pageIndex + 1,
				this.pageCount == 0 ? 1 : this.pageCount,
				this.listArea.getX()
						+ this.listArea.getW()
						/ 2,
				this.sideItems[0][0].getBounds().getY()
						+ this.sideItems[0][0].getBounds().getH() / 2);
	}

	/**
	 * In the layout pass, kind 6 creates menu cell arg[1] - 1 with cell id arg[1], so ids 1 to 4
	 * match the cases in handleEvent.
	 */
	public final void drawItem(Graphics g, short x, short y, short w, short h, int[] arg) {
		if (g == null) {
			if (arg[0] == 6) {
				this.menuItems[0][arg[1] - 1] = new OptionCell(
						new RectHitArea(x + w, y
								+ h, ImageBank.getButtonTextImage(false).getWidth(),
								ImageBank.getButtonTextImage(false).getHeight()));
				this.menuItems[0][arg[1] - 1].setCellId(arg[1]);
				this.menuItems[0][arg[1] - 1].setCellType((byte) 3);
				this.menuItems[0][arg[1] - 1].setEventHandler(this);
			}
		} else if (arg[0] == 1) {
			if (arg[1] == 0) {// 图标
				UiHelper.drawIcon(g, x + w, y + h);
			} else {
				g.drawImage(ImageBank.getXianImage(),
						x + w, y + h, 17);
			}
		} else if (arg[0] == 5 && arg[1] == 2) {
			this.host.tabs.draw(g, (short) (x + w),
					(short) (y + h), (short) 1);
		}
	}

	/**
	 * The layout pass records the x of text columns 1 to 3; onResponse places each item using the
	 * first two.
	 */
	public final void drawTextBlock(Graphics g, String[] texts, short x, short y,
			short w, short h, short strWidth, short strHeight, int color,
			int shadowColor, int fontStyle, int anchor, int[] arg) {
		if (g == null) {
			if (arg[0] == 1) {
				if (arg[1] == 1) {
					this.column1X = x + w;
				} else if (arg[1] == 2) {
					this.column2X = x + w;
				} else if (arg[1] == 3) {
					this.column3X = x + w;
				}
			}
		} else if (arg[0] == 1) {
			UiHelper.drawTextWithAlign(g, texts[0], x + w, y + h,
					4, 0);
		}
	}

	/**
	 * In the layout pass, kind 5 defines the list area (sub-id 1) and the previous and next page
	 * buttons with cell ids 5 and 6 (sub-ids 2 and 3).
	 */
	public final void drawItemExt(Graphics g, short x, short y, short w, short h, short width, short height, int[] arg) {
		if (g == null) {
			if (arg[0] == 5) {
				if (arg[1] == 1) {
					if (this.listArea == null) {
						this.listArea = new RectHitArea(x + w, y
								+ h, width, height);
					}
				} else if (arg[1] == 2) {
					sideItems[0][0] = new OptionCell(new RectHitArea(x + w, y + h,
							width, height));
					sideItems[0][0].setCellType((byte) 4);
					sideItems[0][0].setCellId(5);
					sideItems[0][0].setEventHandler(this);
				} else if (arg[1] == 3) {
					sideItems[0][1] = new OptionCell(new RectHitArea(x + w, y + h,
							width, height));
					sideItems[0][1].setCellType((byte) 5);
					sideItems[0][1].setCellId(6);
					sideItems[0][1].setEventHandler(this);
				}
			}
		} else {
			switch (arg[0]) {
			case 1:
				UiHelper.drawFrame(g, x + w, y
						+ h, width, height, 0);
				UiHelper.drawHorizontalTrack(g, x + w,
						y + h, width);
				break;
			case 2:
				UiHelper.drawHorizontalTrack(g, x + w,
						y + h, width);
				break;
			case 4:
				if (arg[1] == 1) {
					UiHelper.drawFrame(g, x + w,
							y + h, width, height, 1);
				}
				break;
			case 3:
				UiHelper.drawFrame(g, x + w, y
						+ h, width, height,
						1);
				break;
			case 30:
				// Created on first paint with id 30, which onAction(byte) maps to host.accept;
				// until then onTouch skips it.
				if (this.overlay == null) {
					this.overlay = new CloseButton(x + w,
							y + h, (byte) 30);
					this.overlay.setListener(this);
				}
				this.overlay.paint(g);
				break;
			case 5:
			default:
				break;
			}
		}
	}

	/**
	 * Offers the touch to the overlay, the host tabs, the item list, the page buttons and the menu
	 * buttons in that order, and stops at the first one that consumes it.
	 */
	public final boolean onTouch(PointerState pointer) {
		boolean b = false;
		if (!b && this.overlay != null && this.overlay.handleTouch(pointer)) {
			b = true;
		}
		if (!b && this.host.tabs != null && this.host.tabs.handleTouch(pointer)) {
			b = true;
		}
		if (!b && this.grids[0] != null) {// 商品列表
			b = grids[0].handleEvent(pointer, null, this.grids[0]);
		}
		if (!b) { // 分页按钮
			b = this.grids[2].handleEvent(pointer, null, this.grids[2]);
		}
		if (!b) { // 菜单按钮
			b = this.grids[1].handleEvent(pointer, null, this.grids[1]);
		}
		return b;
	}

	/**
	 * Action 1 from any tab other than tab 0 asks the host to switch; tab 0 is ignored.
	 */
	public final void onAction(PointerState pointer, byte action, int value) {
		if (action == 1) {
			if(host.tabs.selected == 0){
				return;
			}
			this.host.onTabAction();
		}
	}

	/**
	 * Null before any page arrives or when no row is selected; the selected cell is cast to
	 * TradeItemView, the only type onResponse puts in the list.
	 */
	private ItemDetail selectedItem() {
		if (this.itemList == null) {
			return null;
		}
		PageScreen selectedScreen = this.itemList.getSelected();
		if (selectedScreen != null) {
			return ((TradeItemView) selectedScreen).getTrade();
		}
		return null;
	}

	/**
	 * Acts only on taps and reports every tap as consumed; ids 1 to 3 need a selected item and
	 * show a message otherwise.
	 */
	public final boolean handleEvent(PointerState pointer,
			RectHitArea area, PageScreen cell) {
		ItemDetail tradeItem;
		if (!pointer.tapped) {
			return false;
		}
		switch (((OptionCell) cell).getCellId()) {
		case 1: // 竞拍
			tradeItem = this.selectedItem();
			if (tradeItem != null) {
				this.host.showConfirm(tradeItem);
			} else {
				PanelRegistry.getCanvas().showMessage("没有选中任何物品");
			}
			break;
		case 2: // 一口价
			tradeItem = this.selectedItem();
			if (tradeItem != null) {
				// Buyout is offered only when requiredLevel is above zero; that same value goes
				// with the request in onResult.
				if (tradeItem.requiredLevel > 0) {
					String playerNamePrefix = "是否一口价拍下";
					ReviveMenu confirmMenu = new ReviveMenu(this, new MessageDialog(
							playerNamePrefix
									+ UiHelper.buildLinkText(tradeItem.item.tier,
											tradeItem.item.label, tradeItem.item.owner), true,
							true), (byte) 2);
					// The dialog reports back through onResult with command 2, and only there is
					// the purchase sent.
					ActionController.getMapScene().dialogQueue.push(confirmMenu);
				} else {
					PanelRegistry.getCanvas().showMessage("不能一口价购买");
				}
			} else {
				PanelRegistry.getCanvas().showMessage("没有选中任何物品");
			}
			break;
		case 3: // 装备比较
			tradeItem = this.selectedItem();
			if (tradeItem != null) {
				if(tradeItem.item.isHandleOne()){
					Navigator.requestCompare((byte) 0, tradeItem.itemTemplate,
							tradeItem.item.owner);
				}else{
					PanelRegistry.getCanvas().showMessage("不是装备物品");
				}
			} else {
				PanelRegistry.getCanvas().showMessage("没有选中任何物品");
			}
			break;
		case 4: // 返回
			host.onKey(-22);
			break;
		case 5: // 上一页
			// The page buttons stop at the ends: with pageCount 3, next works from pages 0 and 1
			// but not from page 2.
			if (pageIndex > 0) {
				host.startAuction(pageIndex - 1);
			}
			break;
		case 6: // 下一页
			if (pageIndex < pageCount - 1) {
				host.startAuction(pageIndex + 1);
			}
			break;
		}
		return true;
	}

	/**
	 * Reads the selection again at confirmation; host type 21 sends buyout mode 0, type 26 sends
	 * mode 1, and any other type sends nothing.
	 */
	public final void onResult(boolean isReady, boolean isEsc, byte cmd) {
		if (isReady && cmd == 2) {
			ItemDetail tradeItem;
			if ((tradeItem = this.selectedItem()) != null) {
				if (this.host.type == 21) {
					Navigator.requestBuyout((byte) 0, this.host.npc,
							tradeItem.itemTemplate, tradeItem.requiredLevel);
				} else if (this.host.type == 26) {
					Navigator.requestBuyout((byte) 1, this.host.npc,
							tradeItem.itemTemplate, tradeItem.requiredLevel);
				}
			}
		}
	}

	private RectHitArea[] rowAreas;

	public final void onAction(byte id) {
		if (id == 30)
			host.accept(this);
	}

	public final byte getRowsPerPage() {
		return rowsPerPage;
	}
}
