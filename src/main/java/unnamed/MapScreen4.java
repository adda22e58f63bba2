/*
 * Runs a shop screen for a map area, driven by server packets and a layout file. At construction
 * the layout is rendered with a null Graphics, and the drawItem and drawItemExt callbacks treat
 * that as a layout pass: they record the button, slot and viewport rectangles that the later lists
 * and grids use. Packet 19969 builds the sub-area shop list and requests the first region. The
 * first 19971 packet fills the bag list and the later ones build the item grid. Pointer input and
 * painting go through the same panels, and button taps buy an item, open sub-screens or close the
 * screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.MapScene;

/**
 * 区域商品购买界面，附带充值、兑换、领奖入口。
 */
public final class MapScreen4 extends MenuScreen implements ItemRenderer,
		ClickListener, ActionListener, DialogCallback, EntryPainter {
	private MapRenderer stage;
	private StatValues stageState;
	private CellGrid mainPanel;
	private PagedContainer bagList;
	private PagedContainer shopList;
	/**
	 * Hit rectangles for the paged bag list, filled during the layout pass.
	 */
	private RectHitArea[] bagSlots = new RectHitArea[2];
	/**
	 * Hit rectangles for the six visible shop-list entries, filled from layout indices 4 to 9.
	 */
	private RectHitArea[] shopSlots = new RectHitArea[6];

	private Rect viewport;
	private ShopLayout infoPanel;
	private ChoiceList tabs;
	/**
	 * False until the first 19971 packet has filled the bag list; it decides how later 19971
	 * packets are read.
	 */
	private boolean ready = false;
	private String areaName;
	private String areaTitle;
	private boolean hasArea = false;
	/**
	 * Marquee position of the area title, returned by drawScrollingLabel and fed back on the next
	 * paint.
	 */
	private int scrollOffset;
	/**
	 * Width of the last recorded bag slot, passed to ShopItem.readFrom, so the layout pass must
	 * run before any item packet is decoded.
	 */
	private int slotWidth;
	private StateBehavior parent;
	/**
	 * A value of 1 opens the recharge screen once, after the area data arrives.
	 */
	private byte pendingAction;
	private TileMapView detailPanel;
	/**
	 * Five bottom buttons whose cell ids 0 to 4 select both their label in draw and their action
	 * in handleEvent.
	 */
	private OptionCell[][] buttons = new OptionCell[1][5];
	private RectHitArea[][] buttonRects = new RectHitArea[1][5];
	private CellGrid overlay;
	private CloseButton helpPanel;

	public void onChoice(Object choice) {
		// Only choice value 1 reaches the map-scene lookup, and any other value does nothing.
		if (((Integer) choice).intValue() == 1) {
			ActionController.getMapScene();
		}
	}

	private static void showPrompt() {
		ActionController.getMapScene();
		new ChoiceList();
	}
	/**
	 * The type becomes pendingAction, so passing 1 makes the screen open recharge after loading.
	 */
	public MapScreen4(StateBehavior parent, byte type) {
		this.parent = parent;
		pendingAction = type;
		initialize();
	}

	public MapScreen4(StateBehavior parent) {
		this.parent = parent;
		initialize();
	}

	/**
	 * With no parent, closing the screen falls through to reopening the current map scene.
	 */
	public MapScreen4() {
		initialize();
	}
	
	private void initialize() {
		stage = new MapRenderer("mf", "137.mf");
		stageState = new StatValues();
		stageState.mode = 0;
		// The null-Graphics render must come before the overlay is built at the end, because it
		// fills buttons and buttonRects.
		stage.render(null, this, stageState);
		// The waiting indicator stays up until a packet handler calls MapScene.hideMessage.
		NetSender.prepare();
		PanelRegistry.getCanvas().showWaiting();
		tabs = new ChoiceList();
		tabs.items = new String[] { "充值", "兑换", "领奖" };
		tabs.checked = new boolean[3];
		tabs.checked[0] = true;
		tabs.checked[1] = true;
		tabs.checked[2] = true;
		ActionController.getMapScene();
		// The overlay wraps the button arrays that the layout pass has already populated.
		overlay = new CellGrid(buttons, buttonRects);
		overlay.refresh();
	}
	
	@Override
	public void onPacket(PacketReader reader) {
	  short code = reader.getMsgType();
	  // Packet 19971 has two meanings, chosen by ready: the first one carries the bag items and
	  // each later one carries an area's items.
	  switch(code) {
	  	case 19971:
	  	  MapScene.hideMessage();
	  	  if (!ready) { //处理区域商品包
	  		handleCategoryData(reader);
	  	  } else { //处理区域商品包
	  		handleAreaData(reader);
	  	  }
	  	  break;
	  	case 19969: // 区域列表包
	  	MapScene.hideMessage();
	  	handleAreaList(reader);
	  	  break;
	  	case 19973: // 区物品购买包
	  	MapScene.hideMessage();
	  	handlePurchaseResult(reader);
	  	  break;
	  	default:
	  	  break;
	  }
	}
	
	@Override
	public void onPointer(PointerState pointer) {
	  // Each handler gets the pointer in a fixed priority order, and the first one that consumes
	  // it ends dispatch.
	  if (helpPanel != null && helpPanel.handleTouch(pointer)) {
			return;
		}
	  if (infoPanel != null && infoPanel.table != null
				&& infoPanel.table.handleInput(pointer)) {
			return;
		}
	  if (mainPanel != null && mainPanel.handleEvent(pointer, null, mainPanel)) {
		  return;
	  }
	  if (overlay != null && overlay.handleEvent(pointer, null, overlay)) {
		  return;
	  }
	}
	
	@Override
	public void reload() {
	}
	
	@Override
	public void onKey(int i) {
	  // Key -22 closes the screen: with a parent it marks itself finished and hands itself back,
	  // otherwise it reopens the current map scene.
	  if (i == -22) {
		if (parent != null) {
		  finished = true;
		  parent.accept(this);
		} else {
		  ActionController.mapScene.reopenCurrent();
		}
	  }
	}
	
	public void paint(Graphics g) {
	  SessionState.getInstance().setChannel(418);
	  // Later calls draw over earlier ones, so the stage background comes first and the button
	  // overlay last.
	  stageState.mode = 0;
	  stage.render(g, this, stageState);
	  if (infoPanel != null) {
		infoPanel.paint(g);
	  }
	  if (mainPanel != null) {
		mainPanel.paintPage(g, null);
	  }
	  if (overlay != null) {
		overlay.paintPage(g, null);
	  }
	}
	
	public void drawItem(final Graphics g, final short viewX, final short y,
			final short x, final short w, final int[] numArray) {
		// g 为空时仅记录布局
		if (g == null) {
			// Kind 7 records a button. numArray[1] is 1-based, so {7,3} fills buttons[0][2] with
			// cell id 2, which draw labels as exchange. The button is sized from the unselected
			// button image.
			if (numArray[0] == 7) {
				buttons[0][numArray[1] - 1] = new OptionCell(new RectHitArea(
						viewX + x, y + w, ImageBank.getButtonTextImage(
								false).getWidth(), ImageBank.getButtonTextImage(
								false).getHeight()));
				buttons[0][numArray[1] - 1].setCellId(numArray[1] - 1);
				buttons[0][numArray[1] - 1].setRenderer(this);
				buttons[0][numArray[1] - 1].setEventHandler(this);
				buttonRects[0][numArray[1] - 1] = buttons[0][numArray[1] - 1]
						.getBounds();
			}
		} else {
			// The clip is reset to the full screen because earlier drawing, such as the scrolling
			// label, may have narrowed it.
			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			if (numArray[0] == 1) {
				// A divider 230 pixels wide, centred on the anchor: black lines one pixel above
				// and two pixels below a two-pixel grey band.
				if (numArray[1] == 0) {
					g.setColor(0);
					g.drawLine(viewX + x - 115, y + w - 1, viewX + x + 115,
							y + w - 1);
					g.drawLine(viewX + x - 115, y + w + 2, viewX + x + 115,
							y + w + 2);
					g.setColor(11053481);
					g.fillRect(viewX + x - 115, y + w, 230, 2);
				}
			} else if (numArray[0] == 3) {
				// Index 0 shows the diamond count and index 1 the crystal count, each with its own
				// icon id.
				if (numArray[1] == 0) {
					UiHelper.drawIconWithNumber(g, (byte) 2, viewX + x, y
							+ w, GameContext.getInstance().getDiamonds());
				} else if (numArray[1] == 1) {
					UiHelper.drawIconWithNumber(g, (byte) 1, viewX + x, y
							+ w, GameContext.getInstance().getCrystals());
				}
			} else if (numArray[0] == 6) {
				// Anchor 20 is TOP|LEFT. The area name only appears after an area list packet has
				// set hasArea.
				g.drawImage(ImageBank.getSubTitleImage(), viewX + x, y + w,
						20);
				if (hasArea) {
					UiHelper.drawPlainText(g, areaName, viewX + x + 6, y
							+ w + 3);
				}
			}
		}
	}
	
	public void drawTextBlock(Graphics g, String[] strArray, short viewX,
			short y, short x, short w, short h, short h2, int i1, int n2, int n3, int n4,
			int[] numArray) {
		// Text blocks record no layout, so the layout pass skips them entirely.
		if (g == null) {
			return;
		}
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		if (numArray[0] == 1) {
			UiHelper.drawTextWithAlign(g, strArray[0], viewX + x, y + w, 4,
					0);
		} else if (numArray[0] == 2) {
			if (numArray[1] == 0) {
				UiHelper.drawPlainText(g, strArray[0], viewX + x, y + w);
			} else if (numArray[1] == 1) {
				UiHelper.drawPlainText(g, strArray[0], viewX + x, y + w);
			}
		}
	}
	
	public void drawItemExt(final Graphics g, final short viewX, final short y,
			final short x, final short offsetY, final short w, final short h, final int[] numArray) {
		if (g == null) {
			// Kind 3 with indices 1 to 3 records bag slots and remembers their width. Indices 4 to
			// 9 shift down to shopSlots 0 to 5, so {3,6} fills shopSlots[2].
			if (numArray[0] == 3) {
				switch (numArray[1]) {
				case 1:
				case 2:
				case 3:
					slotWidth = w;
					bagSlots[numArray[1] - 1] = new RectHitArea(
							(short) (viewX + x), (short) (y + offsetY), w, h);
					break;
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
					shopSlots[numArray[1] - 4] = new RectHitArea(
							(short) (viewX + x), (short) (y + offsetY), w, h);
					break;
				default:
					break;
				}
				return;
			}
			if (numArray[0] == 4) {
				// Kind 4 is the viewport that ArenaEntry.decode receives when area entries are
				// read.
				viewport = new Rect(viewX + x, y + offsetY, w, h);
			}
			return;
		} else {
			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			if (numArray[0] == 1) {
				if (numArray[1] == 0) {
					g.setColor(4737096);
					g.fillRect(viewX + x, y + offsetY, w, h);
					UiHelper.drawFrame(g, viewX + x, y + offsetY, w, h, 0);
				}
			} else if (numArray[0] == 2) {
				UiHelper.drawHorizontalTrack(g, viewX + x, y + offsetY, w);
			} else if (numArray[0] == 3) {
				String str = null;
				int n = 0;
				int n2 = 0;
				switch (numArray[1]) {
				case 0:
					drawFrame(g, viewX + x, y + offsetY, w, h, 0, 7434866,
							2565927);
					if (!hasArea) {
						return;
					}
					str = areaTitle;
					// The title starts six pixels past the subtitle image and is vertically
					// centred in the bar using the current font height.
					n = viewX + x + ImageBank.getSubTitleImage().getWidth() + 6;
					n2 = y + offsetY + h / 2 - g.getFont().getHeight() / 2;
					scrollOffset = UiHelper.drawScrollingLabel(g, str, n, n2,
							w - 10 - ImageBank.getSubTitleImage().getWidth(),
							15198183, scrollOffset, true, false);
					g.setClip(0, 0, GameConfig.screenWidth,
							GameConfig.screenHeight);
					break;
				default:
					break;
				}
			} else if (numArray[0] == 6) {
				UiHelper.drawFrame(g, viewX + x, y + offsetY, w, h, 1);
			} else if (numArray[0] == 30) {
				// The help close button is created at its first paint, at the position given by
				// the layout. Until then onPointer skips it, and its action id 30 returns through
				// onAction.
				if (helpPanel == null) {
					helpPanel = new CloseButton(viewX + x, y + offsetY,
							(byte) 30);
					helpPanel.setListener(this);
				}
				helpPanel.paint(g);
			}
		}
	}
	
	/**
	 * Fills with n3, draws a black outer border, then an n2 border inset by one pixel.
	 */
	public static void drawFrame(final Graphics g, final int x, final int y,
			final int w, final int h, final int n, final int n2, final int n3) {
		g.setColor(n3);
		g.fillRect(x, y, w, h);
		g.setColor(0);
		g.drawRect(x, y, w, h);
		g.setColor(n2);
		g.drawRect(x + 1, y + 1, w - 2, h - 2);
	}
	
	/**
	 * Fills, draws a shadowColor border one pixel outside, draws the top, right, left and bottom
	 * edges in black, then adds highlightColor on the inner left and bottom edges.
	 */
	public static void drawBevelFrame(Graphics g, int x, int y, int w, int h,
			int style, int highlightColor, int fillColor, int shadowColor,
			int style2) {
		g.setColor(fillColor);
		g.fillRect(x, y, w, h);
		g.setColor(shadowColor);
		g.drawRect(x - 1, y - 1, w + 2, h + 2);
		g.setColor(0);
		g.drawLine(x, y, x + w, y);
		g.drawLine(x + 1, y + 1, x + w - 2, y + 1);
		g.drawLine(x + w, y, x + w, y + h);
		g.drawLine(x + w - 1, y + 1 - 1, x + w - 1, y + h - 1);
		g.setColor(0);
		g.drawLine(x, y, x, y + h);
		g.drawLine(x, y + h, x + w, y + h);
		g.setColor(highlightColor);
		g.drawLine(x + 1, y + 1, x + 1, y + h - 2);
		g.drawLine(x + 1, y + h - 1, x + w - 2, y + h - 1);
	}
	
	public boolean draw(Graphics g, Object[] objArr) {
		// objArr[1] is the button cell and objArr[2] its rectangle. The image changes with the
		// selection state.
		final OptionCell rectButton = (OptionCell) objArr[1];
		final Rect rect = (Rect) objArr[2];
		final Image buttonImage = ImageBank.getButtonTextImage(rectButton
				.isSelected());
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.drawImage(buttonImage, rect.getX(), rect.getY(), 20);
		String buttonLabel = "";
		if (rectButton.getCellId() == 0) {
			buttonLabel = "购买";
		}
		if (rectButton.getCellId() == 1) {
			buttonLabel = "充值";
		}
		if (rectButton.getCellId() == 2) {
			buttonLabel = "兑换";
		}
		if (rectButton.getCellId() == 3) {
			buttonLabel = "领奖";
		}
		if (rectButton.getCellId() == 4) {
			buttonLabel = "返回";
		}
		// The label is centred on the button's horizontal midpoint, four pixels below its top. An
		// unknown cell id draws an empty label.
		UiHelper.drawTextWithAlign(g, buttonLabel, rect.getX()
				+ rect.getW() / 2, rect.getY() + 4, 0, 1);
		return true;
	}
	
	public boolean handleEvent(PointerState pointer, RectHitArea hitArea,
			PageScreen page) {
	  // Only taps count. After a tap the method always returns true, so even an unknown cell id
	  // consumes the event.
	  if (!pointer.tapped) {
		return false;
	  }
	  OptionCell rectButton = (OptionCell) page;
	  switch (rectButton.getCellId()) {
	  	case 0:
	  	  PageScreen selectedList = null;
	  	  // A selection in the bag list takes priority over the active cell of the detail grid. If
	  	  // neither has one, no request is sent.
	  	  if (bagList != null && bagList.isReady()) {
	  		selectedList = bagList.getSelected();
	  	  } else if (detailPanel != null && detailPanel.isReady()) {
	  		selectedList = detailPanel.getActiveCell();
	  	  }
	  	  if (selectedList != null) {
	  		ShopItem selectedItem = (ShopItem) selectedList;
	  		NetSender.requestItem(selectedItem.getItemId());
	  	  }
	  	  break;
	  	case 1:
	  	  ButtonScreen rechargeTab = new ButtonScreen(this);
	  	  showPrompt();
	  	  // Cases 1 to 3 each push their sub-screen onto the map scene's dialog queue, and the
	  	  // screen itself stays open underneath.
	  	  ActionController.getMapScene().dialogQueue.push(rechargeTab);
	  	  break;
	  	case 2:
	  	  CrystalExchangeScreen exchangeTab = new CrystalExchangeScreen(this);
	  	  showPrompt();
	  	  ActionController.getMapScene().dialogQueue.push(exchangeTab);
	  	  break;
	  	case 3:
	  	  RechargeScreen4 claimTab = new RechargeScreen4(this);
	  	  showPrompt();
	  	  ActionController.getMapScene().dialogQueue.push(claimTab);
	  	  break;
	  	case 4:
	  	  onKey(-22);
	  	  break;
	  	default:
	  	  break;
	  }
	  return true;
	}

	private void handleAreaList(PacketReader payload) {
	  // The payload holds two counted lists. The first, decoded with flag true, only supplies the
	  // first region's name and description. The second becomes the shop list paged across the six
	  // shop slots.
	  short listCount = payload.readShort();
	  ArenaEntry[] regionInfos = new ArenaEntry[listCount];
	  for (short i = 0; i < listCount; i++) {
		regionInfos[i] = ArenaEntry.decode(payload, true, viewport);
	  }
	  listCount = payload.readShort();
	  ArenaEntry[] subRegionInfos = new ArenaEntry[listCount];
	  for (short i = 0; i < listCount; i++) {
		subRegionInfos[i] = ArenaEntry.decode(payload, false, viewport);
	  }
	  shopList = new PagedContainer(subRegionInfos, shopSlots);
	  // With an empty region list, hasArea stays false and no area request is sent.
	  if (regionInfos.length > 0) {
		ArenaEntry currentRegionInfo = regionInfos[0];
		areaName = currentRegionInfo.getName();
		areaTitle = currentRegionInfo.getDescription();
		hasArea = true;
		// The reply comes back as packet 19971.
		NetSender.requestArea(currentRegionInfo.getEntryId());
		PanelRegistry.getCanvas().showWaiting();
	  }
	}
	
	private void handlePurchaseResult(PacketReader payload) {
	  byte result = payload.getStatus();
	  // Status 0 is success. Status 100 and any unlisted code show nothing.
	  if (result != 0) {
		switch (result) {
		case 100:
		  break;
		case 1:
		  PanelRegistry.getCanvas().showMessage("没有这个物品");
		  break;
		case 2:
		  MessageDialog dialog = new MessageDialog("水晶币或钻石币不足，是否需要到商城购买？",
				  true, true);
		  // Type 1 marks this prompt, so confirming it comes back through onResult and opens the
		  // recharge screen.
		  ReviveMenu purchaseMenu = new ReviveMenu(this, dialog, (byte) 1);
		  ActionController.getMapScene().dialogQueue.push(purchaseMenu);
		  break;
		case 3:
		  PanelRegistry.getCanvas().showMessage("你的包裹放不下");
		  break;
		case 4:
		  PanelRegistry.getCanvas().showMessage("该物品已经缺货");
		  break;
		case 5:
		  PanelRegistry.getCanvas().showMessage("服务器正忙，请稍后再试");
		  break;
		case 6:
		  PanelRegistry.getCanvas().showMessage("成功，邮件已发送");
		  break;
		default:
		  break;
		}
		return;
	  }
	  PanelRegistry.getCanvas().showMessage("购买成功");
	}
	
	private void handleCategoryData(PacketReader reader) {
	  byte status = reader.getStatus();
	  switch(status) {
	  	case 1:
	  	  PanelRegistry.getCanvas().showMessage("没有这个区域");
	  	  break;
	  	case 0:
	  	  // A header short and string come before the item count, and they are skipped here.
	  	  reader.readShort();
	  	  reader.readString();
	  	  short itemCount = reader.readShort();
	  	  ShopItem[] itemList = new ShopItem[itemCount];
	  	  for (short i = 0; i < itemCount; i++) {
	  		itemList[i] = ShopItem.readFrom(reader, slotWidth);
	  	  }
	  	  // Setting ready sends every later 19971 packet to handleAreaData. A status other than 0
	  	  // leaves ready false.
	  	  bagList = new PagedContainer(itemList, bagSlots, 2);
	  	  ready = true;
	  	  // If the shop list has already arrived, its first entry's area is requested next.
	  	  if (shopList != null && shopList.size() > 0) {
	  		NetSender.requestArea(((ArenaEntry) shopList.getItems()[0]).getEntryId());
	  		PanelRegistry.getCanvas().showWaiting();
	  	  }
	  	  break;
	  }
	}
	
	private void handleAreaData(PacketReader reader) {
	  byte status = reader.getStatus();
	  switch(status) {
	  	case 1:
	  	  PanelRegistry.getCanvas().showMessage("没有这个区域");
	  	  break;
	  	case 0:
	  	  reader.readShort();
	  	  // This local title hides the areaTitle field and only goes into the layout header.
	  	  String areaTitle = reader.readString();
	  	  short count = reader.readShort();
	  	  ShopItem[] items = new ShopItem[count];
	  	  for (int i = 0; i < count; i++) {
	  		items[i] = ShopItem.readFrom(reader, slotWidth);
	  	  }
	  	  // Each area packet builds a new layout and detail grid, replacing the previous ones.
	  	  infoPanel = ShopLayout.create(this, stage, stageState, items);
	  	  infoPanel.setHeader(areaTitle); //标题
	  	  
	  	  detailPanel = infoPanel.getGrid();
	  	  if (mainPanel == null) {
	  		// The grid is 2x2: bag at [0][0], shop at [1][0], detail at [0][1], and [1][1] is left
	  		// empty. bagList and shopList must already exist.
	  		PageScreen[][] pages = new PageScreen[2][2];
	  		pages[0][0] = bagList;
	  		pages[1][0] = shopList;
	  		pages[0][1] = detailPanel;
	  		RectHitArea[][] areaRects = new RectHitArea[2][2];
	  		// The bag bounds run from one pixel before slot 0 to one pixel past the end of slot 1.
	  		// With slot 0 at x=10 and slot 1 at x=60, w=40, this gives x=9 and width 60+40+2-9=93.
	  		areaRects[0][0] = new RectHitArea(bagSlots[0].getX() - 1, bagSlots[0].getY() - 1,
	  				bagSlots[1].getX() + bagSlots[1].getW() + 2
	  						- (bagSlots[0].getX() - 1), bagSlots[0]
	  						.getH()
	  						+ 2);
	  		// The shop bounds span from the top-left of slot 0 to the bottom-right of slot 5, with
	  		// a one-pixel margin.
	  		areaRects[1][0] = new RectHitArea(shopSlots[0].getX() - 1, shopSlots[0].getY() - 1
	  				, shopSlots[5].getX() + shopSlots[5].getW()
	  				- shopSlots[0].getX() + 2, shopSlots[5]
	  				.getY()
	  				+ shopSlots[5].getH() + 2
	  				- (shopSlots[0].getY() - 1));
	  		areaRects[0][1] = detailPanel.getHitArea();
	  		bagList.setBounds(areaRects[0][0]);
	  		shopList.setBounds(areaRects[1][0]);
	  		mainPanel = new CellGrid(pages,
	  				areaRects);
	  		mainPanel.refresh();
	  	  } else {
	  		// On later packets only the detail cell is swapped, and the new grid is re-registered
	  		// with the existing main panel.
	  		mainPanel
	  				.getCells()[0][1] = detailPanel;
	  		detailPanel
	  				.handleEvent((Listener)mainPanel);
	  	  }
	  	  //需要时直接打开充值界面
	  	  if (pendingAction == 1) {
	  		// Clearing the flag first makes the recharge screen open only on the first area
	  		// packet.
	  		pendingAction = 0; //清理状态
	  		ButtonScreen rechargeTab = new ButtonScreen(this);
	  		showPrompt();
	  		ActionController.getMapScene().dialogQueue.push(rechargeTab);
	  	  }
	  	  break;
	  }
	}
	
	@Override
	public void onPause() {
	}

	@Override
	public void onAction(byte arg0) {
		  // Id 30 is the help close button, and it closes the screen the same way as the back key.
		  if (arg0 == 30) {
			if (parent != null) {
			  finished = true;
			  parent.accept(this);
			} else {
			  ActionController.mapScene.reopenCurrent();
			}
		  }
	}

    @Override
    public void onResult(boolean result, boolean aught, byte type) {
        // Only a confirmed type-1 prompt, the insufficient-funds dialog, opens the recharge
        // screen.
        if (type == 1 && result) {
        	ButtonScreen rechargeTab = new ButtonScreen(this);
        	showPrompt();
        	ActionController.getMapScene().dialogQueue.push(rechargeTab);
        }
		
    }
}
