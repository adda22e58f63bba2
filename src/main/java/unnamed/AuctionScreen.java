/*
 * Auction list screen: a static factory decodes a packet of trade items into a paged list. Before
 * that, the constructor renders the page resource with no Graphics, so the drawItem and
 * drawItemExt callbacks build the hit areas and buttons it then reads. Painting renders the same
 * resource with a real Graphics, then paints the three cell grids and a page indicator. Touches go
 * through onKey to the popup, the tabs and the grids, whose cells call handleEvent with their cell
 * id. Confirmed buyouts return through onResult, which sends a bid for the item selected at that
 * moment.
 */
package unnamed;

import com.evrabex.king.Control.ActionController;
import javax.microedition.lcdui.Graphics;

public final class AuctionScreen implements SelectListener, ItemRenderer, ClickListener, ActionListener, DialogCallback {

    private AuctionPage game;

    /**
     * Bottom button row. The layout pass in drawItem fills each slot, indexed by cell id minus
     * one.
     */
    private OptionCell[][] menuButtons = new OptionCell[1][3];

    /**
     * Previous-page and next-page buttons, created by the layout pass in drawItemExt with cell ids
     * 5 and 6.
     */
    private OptionCell[][] compareButtons = new OptionCell[1][2];

    /**
     * Grid that wraps the paged list. Only create sets it, so onKey needs a screen built through
     * create.
     */
    private CellGrid sellMenu;

    private CellGrid mainMenu;

    private CellGrid compareMenu;

    private PagedContainer listView;

    private RectHitArea listArea;

    /**
     * The two list slots from the layout pass. The paged list lays its items into them, and
     * listArea spans both.
     */
    private RectHitArea[] areas = new RectHitArea[2];

    private CloseButton popup;

    /**
     * Reads one byte and ignores it, then a byte count, then that many items. The constructor runs
     * first because the list needs the areas its layout pass fills.
     */
    public static AuctionScreen create(AuctionPage auctionPage, PacketReader packetReader) {
        AuctionScreen screen = new AuctionScreen(auctionPage);

        packetReader.readByte();
        int itemCount = packetReader.readByte();

        TradeItemView[] items = new TradeItemView[itemCount];
        for (int i = 0; i < itemCount; i++) {
            items[i] = new TradeItemView(PacketDecoder.readItem(packetReader));
            // Each item's subtitle is refreshed and its mode set to 2 before it joins the list.
            items[i].updateSubtitle();
            items[i].setMode((byte) 2);
        }

        screen.listView = new PagedContainer(items, screen.areas);
        screen.listView.setBounds(screen.listArea);

        PageScreen[][] outer;
        outer = new PageScreen[1][1];
        outer[0][0] = screen.listView;

        RectHitArea[][] outerRects;
        outerRects = new RectHitArea[1][1];
        outerRects[0][0] = screen.listArea;

        // A one-by-one grid holding only the list, so the list takes part in touch handling like
        // the button grids.
        screen.sellMenu = new CellGrid(outer, outerRects);
        screen.sellMenu.refresh();

        return screen;
    }

    private AuctionScreen(AuctionPage auctionPage) {
        game = auctionPage;

        // Tab events now arrive at onAction(PointerState, byte, int).
        auctionPage.tabs.setListener(this);

        // Mode 2 selects this screen's layout. Rendering with a null Graphics is the layout pass.
        // The fields read below are filled only by the g == null branches of drawItem and
        // drawItemExt.
        auctionPage.state.mode = 2;
        auctionPage.resource.render(null, this, auctionPage.state);

        // The result is a box with a one-pixel margin from the top of the first slot to the bottom
        // of the second. With slots (10,20,100,30) and (10,60,100,30) it is (9,19,102,72), because
        // 60+30+1 = 91 and 91-19 = 72.
        listArea = new RectHitArea(areas[0].getX() - 1, areas[0].getY() - 1, areas[0].getW() + 2, (areas[1].getY() + areas[1].getH() + 1) - (areas[0].getY() - 1));

        // Labels are set after the pass because the cells exist only once it has run.
        menuButtons[0][0].setText("\u7ade\u62cd");
        menuButtons[0][1].setText("\u4e00\u53e3\u4ef7");
        menuButtons[0][2].setText("\u88c5\u5907\u6bd4\u8f83");

        mainMenu = OptionCell.createGroup(menuButtons);
        mainMenu.refresh();

        compareMenu = OptionCell.createGroup(compareButtons);
        compareMenu.refresh();
    }

    public final void paint(Graphics g) {
        game.resource.render(g, this, game.state);

        mainMenu.paintPage(g, null);
        if (sellMenu != null) {
            sellMenu.paintPage(g, null);
        }
        if (compareMenu != null) {
            compareMenu.paintPage(g, null);
        }

        // The indicator is centred horizontally on the list and vertically on the previous-page
        // button. An empty list passes page 1 of 1, not of 0.
        int x = listArea.getX() + (listArea.getW() / 2);
        int y = compareButtons[0][0].getBounds().getY() + (compareButtons[0][0].getBounds().getH() / 2);
        UiHelper.drawStatLine(g, listView.getCurrentPage() + 1, listView.getPageCount() == 0 ? 1 : listView.getPageCount(), x, y);
    }

    /**
     * Offers the event to each layer in turn and stops at the first one that consumes it: popup,
     * tabs, list, page buttons, then main buttons.
     */
    public final boolean onKey(PointerState pointerState) {
        if (popup != null && popup.handleTouch(pointerState)) {
            return true;
        }
        if (game.tabs != null) {
            if (game.tabs.handleTouch(pointerState)) {
                return true;
            }
        }
        if (sellMenu.handleEvent(pointerState, null, sellMenu)) {
            return true;
        }
        if (compareMenu.handleEvent(pointerState, null, compareMenu)) {
            return true;
        }

        return mainMenu.handleEvent(pointerState, null, mainMenu);
    }

    /**
     * A null Graphics means the layout pass, which only creates cells; otherwise the method
     * paints. Every position is x + width, y + height, so those two parameters act as offsets
     * added to the origin.
     */
    public final void drawItem(Graphics g, short x, short y, short width, short height, int[] dataInfo) {
        if (g == null) {
            if (dataInfo[0] == 6) {
                // dataInfo[1] must be 1 to 3 to fit the row. The cell id equals it, which matches
                // handleEvent cases 1 to 3, and the size comes from the button text image.
                menuButtons[0][dataInfo[1] - 1] = new OptionCell(new RectHitArea(x + width, y + height, ImageBank.getButtonTextImage(false).getWidth(), ImageBank.getButtonTextImage(false).getHeight()));
                menuButtons[0][dataInfo[1] - 1].setCellId(dataInfo[1]);
                menuButtons[0][dataInfo[1] - 1].setCellType((byte) 3);
                menuButtons[0][dataInfo[1] - 1].setEventHandler(this);
            }
            return;
        }
        if (dataInfo[0] == 1) {
            if (dataInfo[1] == 0) {
                UiHelper.drawIcon(g, x + width, y + height);
            }
        } else if (dataInfo[0] == 5) {
            if (dataInfo[1] == 2) {
                game.tabs.draw(g, (short) (x + width), (short) (y + height), (short) 1);
            }
        }
    }

    /**
     * Draws only text entries of type 1, with alignment value 4. The layout pass has nothing to do
     * here.
     */
    public final void drawTextBlock(Graphics g, String[] dataInfo, short x, short y, short width, short height, short dataInfo1, short dataInfo2, int dataInfo3, int dataInfo4, int dataInfo5, int dataInfo6, int[] dataInfo7) {
        if (g == null) {
            return;
        }
        if (dataInfo7[0] == 1) {
            UiHelper.drawTextWithAlign(g, dataInfo[0], x + width, y + height, 4, 0);
        }
    }

    public final void drawItemExt(Graphics g, short x, short y, short width, short height, short dataInfo1, short dataInfo2, int[] dataInfo3) {
        if (g == null) {
            // Type 5 entries define geometry. Subtypes 1 and 2 are the list slots; 3 and 4 are the
            // page buttons.
            if (dataInfo3[0] == 5) {
                if (dataInfo3[1] == 1) {
                    areas[0] = new RectHitArea(x + width, y + height, dataInfo1, dataInfo2);
                } else if (dataInfo3[1] == 2) {
                    areas[1] = new RectHitArea(x + width, y + height, dataInfo1, dataInfo2);
                } else if (dataInfo3[1] == 3) {
                    compareButtons[0][0] = new OptionCell(new RectHitArea(x + width, y + height, dataInfo1, dataInfo2));
                    compareButtons[0][0].setCellType((byte) 4);
                    compareButtons[0][0].setCellId(5);
                    compareButtons[0][0].setEventHandler(this);
                } else if (dataInfo3[1] == 4) {
                    compareButtons[0][1] = new OptionCell(new RectHitArea(x + width, y + height, dataInfo1, dataInfo2));
                    compareButtons[0][1].setCellType((byte) 5);
                    compareButtons[0][1].setCellId(6);
                    compareButtons[0][1].setEventHandler(this);
                }
            }
            return;
        }
        switch (dataInfo3[0]) {
            case 1:
                if (dataInfo3[1] == 0) {
                    UiHelper.drawFrame(g, x + width, y + height, dataInfo1, dataInfo2, 0);
                } else if (dataInfo3[1] == 1) {
                    UiHelper.drawFrame(g, x + width, y + height, dataInfo1, dataInfo2, 1);
                } else if (dataInfo3[1] == 2) {
                    UiHelper.drawFrame(g, x + width, y + height, dataInfo1, dataInfo2, 1);
                }
                break;
            case 2:
                UiHelper.drawHorizontalTrack(g, x + width, y + height, dataInfo1);
                break;
            case 3:
                UiHelper.drawFrame(g, x + width, y + height, dataInfo1, dataInfo2, 1);
                break;
            case 4:
                break;
            case 5:
                break;
            case 30:
                // The close button is made on the first paint that reaches it, with this screen as
                // listener. Its action therefore arrives at onAction(byte) with value 30.
                if (popup == null) {
                    popup = new CloseButton(x + width, y + height, (byte) 30);
                    popup.setListener(this);
                }
                popup.paint(g);
                break;
        }
    }

    /**
     * Tab events are type 1. With tab index 2 selected nothing happens; any other tab is passed to
     * the page.
     */
    public final void onAction(PointerState pointerState, byte eventType, int actionId) {
        if (eventType == 1) {
            if (game.tabs.selected == 2) {
                return;
            }
            game.onTabAction();
        }
    }

    /**
     * Returns the trade of the highlighted list entry, or null when nothing is highlighted. The
     * cast holds because create fills the list only with TradeItemView objects.
     */
    private ItemDetail selectedItem() {
        PageScreen selectedWidget = listView.getSelected();
        if (selectedWidget != null) {
            return ((TradeItemView) selectedWidget).getTrade();
        }
        return null;
    }

    /**
     * Reacts only to taps. Once tapped, it reports the event as handled for every cell id, known
     * or not.
     */
    public final boolean handleEvent(PointerState pointerState, RectHitArea rectHitArea, PageScreen widget) {
        if (!pointerState.tapped) {
            return false;
        }
        boolean handled = true;

        OptionCell selectedCell = (OptionCell) widget;
        int cellId = selectedCell.getCellId();

        switch (cellId) {
            case 1:
                ItemDetail selectedItem = selectedItem();
                if (selectedItem != null) {
                    game.showConfirm(selectedItem);
                } else {
                    PanelRegistry.getCanvas().showMessage("\u6ca1\u6709\u9009\u4e2d\u4efb\u4f55\u7269\u54c1");
                }
                break;
            case 2:
                selectedItem = selectedItem();
                if (selectedItem != null) {
                    // requiredLevel is the amount onResult sends as the buyout price. Zero or less
                    // means no buyout, so a message replaces the dialog.
                    if (selectedItem.requiredLevel > 0) {
                        // Result code 2 tags this dialog so onResult knows a buyout was confirmed.
                        ReviveMenu confirm = new ReviveMenu(this, new MessageDialog(new StringBuffer("\u662f\u5426\u4e00\u53e3\u4ef7\u62cd\u4e0b").append(UiHelper.buildLinkText(selectedItem.item.tier, selectedItem.item.label, selectedItem.item.owner)).toString(), true, true), (byte) 2);
                        ActionController.getMapScene().dialogQueue.push(confirm);
                    } else {
                        PanelRegistry.getCanvas().showMessage("\u4e0d\u80fd\u4e00\u53e3\u4ef7\u8d2d\u4e70");
                    }
                } else {
                    PanelRegistry.getCanvas().showMessage("\u6ca1\u6709\u9009\u4e2d\u4efb\u4f55\u7269\u54c1");
                }
                break;
            case 3:
                selectedItem = selectedItem();
                if (selectedItem != null) {
                    // Comparison is requested only for items that pass isHandleOne; other items
                    // get a message.
                    if (selectedItem.item.isHandleOne()) {
                        NetSender.sendCompare((byte) 0, selectedItem.itemTemplate, selectedItem.item.owner);
                    } else {
                        PanelRegistry.getCanvas().showMessage("\u4e0d\u662f\u88c5\u5907\u7269\u54c1");
                    }
                } else {
                    PanelRegistry.getCanvas().showMessage("\u6ca1\u6709\u9009\u4e2d\u4efb\u4f55\u7269\u54c1");
                }
                break;
            case 4:
                game.onKey(-22);
                break;
            case 5:
                listView.prevPage();
                break;
            case 6:
                listView.nextPage();
                break;
        }

        return handled;
    }

    /**
     * Only a confirmed dialog with code 2 leads to a bid. The selection is read again here, so the
     * item highlighted when the dialog closes is the one bought, and nothing is sent if none is.
     * Page type 21 sends auction type 0, 26 sends 1, and any other type sends nothing.
     */
    public final void onResult(boolean success, boolean multiSelected, byte resultCode) {
        if (!success) {
            return;
        }
        if (resultCode != 2) {
            return;
        }
        ItemDetail selectedItem = selectedItem();
        if (selectedItem != null) {
            if (game.type == 21) {
                NetSender.sendBid((byte) 0, game.npc, selectedItem.itemTemplate, selectedItem.requiredLevel);
            } else if (game.type == 26) {
                NetSender.sendBid((byte) 1, game.npc, selectedItem.itemTemplate, selectedItem.requiredLevel);
            }
        }
    }

    /**
     * Value 30 comes from the close button created in drawItemExt.
     */
    public final void onAction(byte actionType) {
        if (actionType == 30) {
            game.accept(this);
        }
    }

}
