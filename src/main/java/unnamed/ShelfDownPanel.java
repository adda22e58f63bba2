/*
 * Shows the player's auctioned items so one can be taken down or compared. create builds the
 * panel, then reads from a packet a skipped byte, a count and that many items. It wraps each item
 * in a TradeItemView inside a PagedContainer over listArea, held by a one-cell grid. The
 * constructor sets render mode 3 and runs a null-Graphics layout pass. That pass fills the two
 * list areas, the two menu buttons and the two page buttons, from which listArea is derived.
 * handleEvent sends take-down or compare requests and pages the list; handlePacket reports the
 * take-down reply by status.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShelfDownPanel implements SelectListener, ItemRenderer,
		ClickListener, ActionListener {
	private AuctionPage ctx;
	/**
	 * Filled in the layout pass: menuButtons by drawItem kind 6 with params[1] of 1 or 2,
	 * slotButtons by drawItemExt kind 5 subs 3 and 4.
	 */
	private OptionCell[][] menuButtons = new OptionCell[1][2];
	private OptionCell[][] slotButtons = new OptionCell[1][2];

	private CellGrid pane;
	private CellGrid leftMenu;
	private CellGrid rightMenu;

	private PagedContainer itemList;
	private RectHitArea listArea;
	/**
	 * Set by drawItemExt kind 5 subs 1 and 2; their top and bottom edges bound listArea.
	 */
	private RectHitArea[] areas = new RectHitArea[2];
	private CloseButton popup;

	public static ShelfDownPanel create(AuctionPage ctx, PacketReader r) {
		ShelfDownPanel shelf = new ShelfDownPanel(ctx);
		// The leading byte is skipped. The count is a signed byte, so a value above 127 is
		// negative and the array allocation throws.
		r.readByte();
		byte count;
		TradeItemView[] views = new TradeItemView[count = r.readByte()];
		for (int i = 0; i < count; i++) {
			views[i] = new TradeItemView(PacketDecoder.readItem(r));
			views[i].updateSubtitle();
			views[i].setMode((byte) 2);
		}
		// pane exists only after this point, so panels must be made through create, not by the
		// constructor alone.
		shelf.itemList = new PagedContainer(views, shelf.areas);
		shelf.itemList.setBounds(shelf.listArea);
		PageScreen[][] states;
		(states = new PageScreen[1][1])[0][0] = shelf.itemList;
		RectHitArea[][] hitAreas;
		(hitAreas = new RectHitArea[1][1])[0][0] = shelf.listArea;
		shelf.pane = new CellGrid(states, hitAreas);
		shelf.pane.refresh();
		return shelf;
	}

	private ShelfDownPanel(AuctionPage ctx) {
		this.ctx = ctx;
		ctx.tabs.setListener(this);
		ctx.state.mode = 3;
		// a null Graphics runs the layout pass that creates the areas and buttons
		ctx.resource.render(null, this, ctx.state);
		// A 1 px margin around both areas: with area 0 at (10, 20, 100, 30) and area 1 at y 60,
		// height 30, the result is x 9, y 19, w 102, h 60 + 30 + 1 - 19 = 72.
		this.listArea = new RectHitArea(areas[0].getX() - 1, areas[0].getY()
				- 1, areas[0].getW() + 2, areas[1].getY() + areas[1].getH() + 1
				- (areas[0].getY() - 1));
		// These need the layout pass above to have created both menu buttons.
		menuButtons[0][0].setText("下架");
		menuButtons[0][1].setText("装备比较");
		leftMenu = OptionCell.createGroup(menuButtons);
		leftMenu.refresh();
		rightMenu = OptionCell.createGroup(slotButtons);
		rightMenu.refresh();
	}

	public final void paint(Graphics g) {
		ctx.resource.render(g, this, ctx.state);
		leftMenu.paintPage(g, null);
		if (pane != null) {
			pane.paintPage(g, null);
		}
		if (rightMenu != null) {
			rightMenu.paintPage(g, null);
		}
		// Shows the 1-based current page over the page count, counting an empty list as one page,
		// so it reads 1/1. The label is centred on listArea horizontally and on the previous-page
		// button vertically.
		UiHelper.drawStatLine(
				g,
				this.itemList.getCurrentPage() + 1,
				this.itemList.getPageCount() == 0 ? 1 : this.itemList
						.getPageCount(), this.listArea.getX()
						+ this.listArea.getW() / 2, this.slotButtons[0][0]
						.getBounds().getY()
						+ this.slotButtons[0][0].getBounds().getH() / 2);

	}

	/**
	 * The first handler that consumes the event wins: close button, tabs, item list, page buttons,
	 * then menu buttons.
	 */
	public final boolean onPointer(PointerState state) {

		if (this.popup != null && this.popup.handleTouch(state)) {
			return true;
		}
		if (this.ctx.tabs != null && this.ctx.tabs.handleTouch(state)) {
			return true;
		}
		if (this.pane.handleEvent(state, null, this.pane)) {
			return true;
		}
		if (this.rightMenu.handleEvent(state, null, this.rightMenu)) {
			return true;
		}
		return this.leftMenu.handleEvent(state, null, this.leftMenu);
	}

	public final void drawItem(Graphics g, short x, short y, short id,
			short sub, int[] params) {
		if (g == null) {
			if (params[0] == 6) {

				this.menuButtons[0][params[1] - 1] = new OptionCell(
						new RectHitArea(x + id, y + sub, ImageBank
								.getButtonTextImage(false).getWidth(), ImageBank
								.getButtonTextImage(false).getHeight()));

				// The cell id equals params[1]: 1 is take-down and 2 is compare in handleEvent.
				menuButtons[0][params[1] - 1].setCellId(params[1]);
				this.menuButtons[0][params[1] - 1].setCellType((byte) 3);
				this.menuButtons[0][params[1] - 1].setEventHandler(this);
			}

		} else {
			if (params[0] == 1) {
				if (params[1] == 0) {
					UiHelper.drawIcon(g, x + id, y + sub);
					return;
				}
			} else if (params[0] == 5 && params[1] == 2) {
				this.ctx.tabs.draw(g, (short) (x + id), (short) (y + sub),
						(short) 1);
				return;
			}
		}

	}

	public final void drawTextBlock(Graphics g, String[] texts, short x,
			short y, short offsetX, short offsetY, short width, short height,
			int color, int outlineColor, int lineSpacing, int anchor, int[] params) {
		if (g == null) {
			return;
		}
		if (params[0] == 1) {
			UiHelper.drawTextWithAlign(g, texts[0], x + offsetX, y + offsetY, 4,
					0);
			return;
		}

	}

	/**
	 * Layout pass: kind 5 subs 1 and 2 record list areas. Sub 3 builds the previous-page button
	 * (id 5, type 4) and sub 4 the next-page button (id 6, type 5).
	 */
	public final void drawItemExt(Graphics g, short x, short y, short id,
			short sub, short w, short h, int[] params) {
		if (g == null) {
			if (params[0] == 5) {
				if (params[1] == 1) {
					this.areas[0] = new RectHitArea(x + id, y + sub, w,
							h);
					return;
				} else if (params[1] == 2) {
					this.areas[1] = new RectHitArea(x + id, y + sub, w,
							h);
					return;
				} else if (params[1] == 3) {
					this.slotButtons[0][0] = new OptionCell(new RectHitArea(
							x + id, y + sub, w, h));
					this.slotButtons[0][0].setCellType((byte) 4);
					this.slotButtons[0][0].setCellId(5);
					this.slotButtons[0][0].setEventHandler(this);

					return;
				} else if (params[1] == 4) {
					this.slotButtons[0][1] = new OptionCell(new RectHitArea(
							x + id, y + sub, w, h));
					this.slotButtons[0][1].setCellType((byte) 5);
					this.slotButtons[0][1].setCellId(6);
					this.slotButtons[0][1].setEventHandler(this);
				}
			}
			return;
		}
		// Paint pass: kind 1 draws a frame in style 0 for sub 0 or style 1 for subs 1 and 2. Kind
		// 2 draws a track and kind 3 a style-1 frame. Kind 30 paints the close button, created at
		// its first paint position.
		switch (params[0]) {
		case 1:
			if (params[1] == 0) {
				UiHelper.drawFrame(g, x + id, y + sub, w, h, 0);
				return;
			} else if (params[1] == 1) {
				UiHelper.drawFrame(g, x + id, y + sub, w, h, 1);
				return;
			} else if (params[1] == 2) {
				UiHelper.drawFrame(g, x + id, y + sub, w, h, 1);
				return;
			}
			break;
		case 2:
			UiHelper.drawHorizontalTrack(g, x + id, y + sub, w);
			return;
		case 3:
			UiHelper.drawFrame(g, x + id, y + sub, w, h, 1);
			return;
		case 4:
			return;
		case 5:

			return;
		case 30:
			if (this.popup == null) {
				this.popup = new CloseButton(x + id, y + sub, (byte) 30);
				this.popup.setListener(this);
			}
			this.popup.paint(g);
			break;
		}
	}

	public final void onAction(PointerState state, byte actionId, int index) {
		switch (actionId) {
		case 1: {
			// Tab 3 is this panel's own tab, so reselecting it does nothing.
			if (this.ctx.tabs.selected == 3) {
				return;
			}
			this.ctx.onTabAction();
			break;
		}
		}
	}

	/**
	 * Status 0 confirms and calls onTabAction. Statuses 1 to 4 show a reason, and any other status
	 * is shown with its number appended.
	 */
	public final void handlePacket(PacketReader r) {
		switch (r.getStatus()) {
		case 0: {
			PanelRegistry.getCanvas().showMessage("下架成功");
			this.ctx.onTabAction();
			break;
		}
		case 1: {
			PanelRegistry.getCanvas().showMessage("交互人物不正确或没有拍卖功能");
			break;
		}
		case 2: {
			PanelRegistry.getCanvas()
					.showMessage("此物品已经卖出，您将在邮箱内收到拍卖所得金币，请重新搜索");
			break;
		}
		case 3: {
			PanelRegistry.getCanvas().showMessage("您不是上架人");
			break;
		}
		case 4: {
			PanelRegistry.getCanvas().showMessage("拍卖类型错误");
			break;
		}
		default: {
			PanelRegistry.getCanvas().showMessage("下架失败" + r.getStatus());
			break;
		}
		}
	}

	public final boolean handleEvent(PointerState state, RectHitArea area,
			PageScreen screen) {
		// Any press acts, without checking where it started. Every press returns true.
		if (!state.pressed) {
			return false;
		}
		final OptionCell btn = (OptionCell) screen;
		PageScreen choosed;
		ItemDetail trade;
		switch (btn.getCellId()) {
		case 1: {
			if ((choosed = this.itemList.getSelected()) == null) {
				PanelRegistry.getCanvas().showMessage("请选择您要下架的物品");
				break;
			}
			trade = ((TradeItemView) choosed).getTrade();
			// Type 0x15 (21) sends kind 0 and 0x1A (26) kind 1. Any other type sends nothing but
			// still shows the waiting indicator.
			if (this.ctx.type == 0x15) {
				NetSender.sendShelfDown((byte) 0,
						this.ctx.npc, trade.itemTemplate);
			} else if (this.ctx.type == 0x1A) {
				NetSender.sendShelfDown((byte) 1,
						this.ctx.npc, trade.itemTemplate);
			}

			PanelRegistry.getCanvas().showWaiting();
			break;
		}
		case 3: {
			this.ctx.onKey(-22);
			break;
		}
		case 2: {
			if ((choosed = this.itemList.getSelected()) != null) {
				trade = ((TradeItemView) choosed).getTrade();
			} else {
				trade = null;
			}
			if(trade != null){
			// Only items whose isHandleOne is true are compared.
			if(trade.item.isHandleOne()){
				NetSender.sendCompare((byte) 0,
						trade.itemTemplate, trade.item.owner);
			}else{
				PanelRegistry.getCanvas().showMessage("不是装备物品");
			}
			} else {
				PanelRegistry.getCanvas().showMessage("没有选中任何物品");
			}
			break;
		}
		case 5: {
			// Ids 5 and 6 are the page buttons built in drawItemExt.
			this.itemList.prevPage();
			break;
		}
		case 6: {
			this.itemList.nextPage();
			break;
		}
		}
		return true;
	}

	public final void onAction(byte id) {
		switch (id) {
		case 30:
			// Id 30 is the close button; pressing it hands this panel to ctx.accept.
			this.ctx.accept(this);
			break;
		}
	}
}
