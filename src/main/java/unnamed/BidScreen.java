/*
 * Bid screen for one auction offer. The constructor renders the page resource with no Graphics, so
 * drawItem creates the amount field and button cells it then configures. Painting renders the
 * resource again to draw the item's icon, name, remaining hours and amounts, then the buttons and
 * any open price input on top. Tapping the amount field opens a numeric input; its result returns
 * through onAction and is kept only if it is above offer.duration. The bid and buyout buttons push
 * confirm dialogs tagged 1 and 2, and onResult sends the matching bid and then calls
 * game.onKey(-22).
 */
package unnamed;

import com.evrabex.king.Control.ActionController;
import javax.microedition.lcdui.Graphics;

/**
 * 竞拍出价界面
 * 显示拍卖物品详情和出价选项，支持自定义价格和一口价购买
 * 实现多个接口处理点击、列表、事件
 */
public final class BidScreen implements SelectListener, ItemRenderer, ClickListener, ActionListener, DialogCallback {

    private AuctionPage game;

    /**
     * The offer being bid on. Its duration is the amount a new bid must exceed, and requiredLevel
     * is the buyout price.
     */
    private ItemDetail offer;

    private OptionCell[][] menuButtons = new OptionCell[1][3];

    private String title;

    /**
     * Scroll position of the item name, kept across frames so the label keeps moving from one
     * paint to the next.
     */
    private int scrollOffset;

    private CellGrid menu;

    /**
     * Numeric input popup. It is non-null only while open, and while open it takes every pointer
     * event.
     */
    private PopupPanel priceInput;

    private OptionCell amountField;

    /**
     * Tab index selected when the screen opened. Tab events are ignored while that tab is still
     * selected.
     */
    private byte startState;

    private CloseButton popup;

    public BidScreen(AuctionPage auctionPage, ItemDetail itemDetail) {
        game = auctionPage;
        offer = itemDetail;

        startState = (byte) auctionPage.tabs.selected;
        auctionPage.tabs.setListener(this);

        // Mode 5 selects this layout. The null-Graphics render is the layout pass that creates
        // amountField and the buttons configured below; without it they would be null.
        auctionPage.state.mode = 5;
        auctionPage.resource.render(null, this, auctionPage.state);

        title = offer.item.label;
        title = UiHelper.truncateText(title, 120);

        // The field starts at offer.duration and is shown with the money icon of offer.quality.
        amountField.setCellType((byte) 7);
        amountField.setIconIndex(itemDetail.quality);
        amountField.setText(String.valueOf(itemDetail.duration));
        amountField.setEventHandler(this);

        menuButtons[0][0].setText("\u51fa\u4ef7");
        menuButtons[0][1].setText("\u4e00\u53e3\u4ef7");
        menuButtons[0][2].setText("\u8fd4\u56de");

        menu = OptionCell.createGroup(menuButtons);
        menu.refresh();
    }

    public final void paint(Graphics g) {
        game.resource.render(g, this, game.state);

        if (menu != null) {
            menu.paintPage(g, null);
        }
        if (priceInput != null) {
            priceInput.paint(g);
        }
    }

    /**
     * Order matters: close button first, then an open price input, which swallows the event, then
     * tabs, the amount field and the buttons.
     */
    public final boolean onKey(PointerState pointerState) {
        if (popup != null) {
            if (popup.handleTouch(pointerState)) {
                return true;
            }
        }
        if (priceInput != null) {
            priceInput.onPointer(pointerState);
            return true;
        }
        if (game.tabs != null) {
            if (game.tabs.handleTouch(pointerState)) {
                return true;
            }
        }
        if (amountField.handleEvent(pointerState, amountField.getBounds(), amountField)) {
            return true;
        }

        return menu.handleEvent(pointerState, null, menu);
    }

    /**
     * A null Graphics means the layout pass; otherwise the method paints. Positions are x + width,
     * y + height throughout.
     */
    public final void drawItem(Graphics g, short x, short y, short width, short height, int[] dataInfo) {
        if (g == null) {
            if (dataInfo[0] == 4) {
                if (dataInfo[1] == 6) {
                    // The box starts 10 pixels above the anchor and is 20 pixels taller than the
                    // font, e.g. 36 high for a 16-pixel font, giving a padded tap target. Cell id
                    // 4 opens the input in handleEvent.
                    amountField = new OptionCell(new RectHitArea(x + width, y + height - 10, 110, (TextUtil.font.getHeight() + 20)));
                    amountField.setCellId(4);
                    return;
                }
            } else if (dataInfo[0] == 6) {
                // Slot dataInfo[1] - 1 gets cell id dataInfo[1], so only 1 to 3 fit, matching
                // handleEvent cases 1 to 3.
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
        } else if (dataInfo[0] == 3) {
            if (dataInfo[1] == 1) {
                g.drawImage(ImageBank.getTouchPointImage(4), x + width, y + height, 20);
                UiHelper.drawItemIcon(g, offer.item, x + width + 1, y + height + 1);
            } else if (dataInfo[1] == 2) {
                g.setColor(GameConfig.colorPaletteA[offer.item.tier]);
                // The name colour comes from the palette by item tier, and the returned offset is
                // stored for the next frame. The clip is then reset so later drawing is not cut by
                // any clip left set.
                scrollOffset = UiHelper.drawScrollingLabel(g, offer.item.label, x + width, y + height, 120, 15198183, scrollOffset, true, false);
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            } else if (dataInfo[1] == 3) {
                // count is rounded up to whole hours with a minimum of one. For example, 61 gives
                // 1 + 1 = 2, 120 gives 2, and 0 gives 1.
                int hours = offer.count / 60;
                if (offer.count % 60 > 0) {
                    hours++;
                }
                if (hours == 0) {
                    hours = 1;
                }
                g.drawString(new StringBuffer(String.valueOf(hours)).append("\u5c0f\u65f6\u5185").toString(), x + width, y + height, 20);
            }
        } else if (dataInfo[0] == 4) {
            // The clip is reset to the full screen before each entry of this type.
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            if (dataInfo[1] == 1) {
                g.setColor(65535);
                g.drawString(offer.name, x + width, y + height, 20);
            } else if (dataInfo[1] == 2) {
                g.setColor(65535);
                g.drawString(offer.description, x + width, y + height, 20);
            } else if (dataInfo[1] == 3) {
                UiHelper.drawIconAndWidth(g, offer.quality, x + width, y + height);
                // Each amount line draws the money icon, then the number 5 pixels past the icon's
                // width. Subtypes 3, 4 and 5 show maxLevel, duration and requiredLevel.
                UiHelper.drawNumberWithSeparators(g, offer.maxLevel, x + width + 5 + ImageBank.getMoneyImage(offer.quality).getWidth(), y + height);
            } else if (dataInfo[1] == 4) {
                UiHelper.drawIconAndWidth(g, offer.quality, x + width, y + height);
                UiHelper.drawNumberWithSeparators(g, offer.duration, x + width + 5 + ImageBank.getMoneyImage(offer.quality).getWidth(), y + height);
            } else if (dataInfo[1] == 5) {
                UiHelper.drawIconAndWidth(g, offer.quality, x + width, y + height);
                UiHelper.drawNumberWithSeparators(g, offer.requiredLevel, x + width + 5 + ImageBank.getMoneyImage(offer.quality).getWidth(), y + height);
            } else if (dataInfo[1] == 6) {
                amountField.paintPage(g, amountField.getBounds());
            }
        } else if (dataInfo[0] == 5) {
            if (dataInfo[1] == 2) {
                game.tabs.draw(g, (short) (x + width), (short) (y + height), (short) 1);
            }
        }
    }

    /**
     * Handles type 1 text only. Subtype 0 uses alignment value 4; any other subtype uses 0.
     */
    public final void drawTextBlock(Graphics g, String[] dataInfo, short x, short y, short width, short height, short dataInfo1, short dataInfo2, int dataInfo3, int dataInfo4, int dataInfo5, int dataInfo6, int[] dataInfo7) {
        if (g == null) {
            return;
        }
        if (dataInfo7[0] == 1) {
            if (dataInfo7[1] == 0) {
                UiHelper.drawTextWithAlign(g, dataInfo[0], x + width, y + height, 4, 0);
                return;
            }
            UiHelper.drawTextWithAlign(g, dataInfo[0], x + width, y + height, 0, 0);
        }
    }

    /**
     * No layout work happens here, only painting. Cases that return skip the horizontal track.
     */
    public final void drawItemExt(Graphics g, short x, short y, short width, short height, short dataInfo1, short dataInfo2, int[] dataInfo3) {
        if (g == null) {
            return;
        }
        switch (dataInfo3[0]) {
            case 1:
                UiHelper.drawFrame(g, x + width, y + height, dataInfo1, dataInfo2, 0);
                break;
            case 2:
                break;
            case 3:
                UiHelper.drawFrame(g, x + width, y + height, dataInfo1, dataInfo2, 1);
                return;
            case 4:
                return;
            case 5:
                return;
            case 30:
                // Made on the first paint with this screen as listener, so a close tap reaches
                // onAction(byte) with value 30.
                if (popup == null) {
                    popup = new CloseButton(x + width, y + height, (byte) 30);
                    popup.setListener(this);
                }
                popup.paint(g);
                return;
            default:
                return;
        }
        // frame types 1 and 2 both end with the horizontal track
        UiHelper.drawHorizontalTrack(g, x + width, y + height, dataInfo1);
    }

    /**
     * Type 1 comes from the tabs, type 2 from the price input set up in handleEvent.
     */
    public final void onAction(PointerState pointerState, byte eventType, int actionId) {
        if (eventType == 1) {
            if (game.tabs.selected == startState) {
                return;
            }
            game.onTabAction();
        } else if (eventType == 2) {
            if (actionId == 1) {
                // The entered value must be strictly greater than offer.duration. With a duration
                // of 100, entering 100 is refused and 101 is taken. Any other action id just
                // closes the input.
                if (priceInput.getValue() > offer.duration) {
                    amountField.setText(String.valueOf(priceInput.getValue()));
                } else {
                    PanelRegistry.getCanvas().showMessage(new StringBuffer("\u51fa\u4ef7\u91d1\u989d\u5fc5\u987b\u5927\u4e8e").append(offer.duration).toString());
                }
            }
            // Clearing the input ends its hold on events in onKey and stops it being painted.
            priceInput = null;
        }
    }

    /**
     * Acts only on taps, and then always reports the event as handled.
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
                // Code 1 marks a bid with the amount text, which onResult parses once the dialog
                // is confirmed.
                ReviveMenu confirm = new ReviveMenu(this, new MessageDialog(new StringBuffer("\u662f\u5426\u51fa\u4ef7").append(amountField.getText()).append("\u53c2\u62cd").append(UiHelper.buildLinkText(offer.item.tier, offer.item.label, offer.item.owner)).toString(), true, true), (byte) 1);
                ActionController.getMapScene().dialogQueue.push(confirm);
                break;
            case 2:
                // A buyout needs a positive requiredLevel; otherwise a message replaces the
                // dialog.
                if (offer.requiredLevel > 0) {
                    confirm = new ReviveMenu(this, new MessageDialog(new StringBuffer("\u662f\u5426\u4e00\u53e3\u4ef7\u62cd\u4e0b").append(UiHelper.buildLinkText(offer.item.tier, offer.item.label, offer.item.owner)).toString(), true, true), (byte) 2);
                    ActionController.getMapScene().dialogQueue.push(confirm);
                } else {
                    PanelRegistry.getCanvas().showMessage("\u4e0d\u80fd\u4e00\u53e3\u4ef7\u8d2d\u4e70");
                }
                break;
            case 3:
                game.onKey(-22);
                break;
            case 4:
                // Opens the input with arguments 8 and 99999999 in mode 2. With this screen as
                // listener, its outcome arrives at onAction with event type 2.
                priceInput = new PopupPanel("\u8bf7\u8f93\u5165\u51fa\u4ef7\u91d1\u989d", 8, 99999999);
                priceInput.setMode((byte) 2);
                priceInput.setListener(this);
                break;
        }

        return handled;
    }

    /**
     * Nothing happens on cancel. The auction type starts at 0 and only page type 26 makes it 1, so
     * every other type bids with 0. The amount text is only ever set from String.valueOf, so
     * parseInt succeeds. game.onKey(-22) follows any confirmed result, including codes other than
     * 1 and 2.
     */
    public final void onResult(boolean success, boolean multiSelected, byte resultCode) {
        if (success) {
            int auctionType = 0;
            if (game.type == 21) {
                auctionType = 0;
            } else if (game.type == 26) {
                auctionType = 1;
            }

            if (resultCode == 1) {
                NetSender.sendBid((byte) auctionType, game.npc, offer.itemTemplate, Integer.parseInt(amountField.getText()));
            } else if (resultCode == 2) {
                NetSender.sendBid((byte) auctionType, game.npc, offer.itemTemplate, offer.requiredLevel);
            }

            game.onKey(-22);
        }
    }

    /**
     * Value 30 comes from the close button made in drawItemExt.
     */
    public final void onAction(byte actionType) {
        if (actionType == 30) {
            game.accept(this);
        }
    }

}
