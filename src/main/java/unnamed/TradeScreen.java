/*
 * Auction listing screen built from a layout resource that calls back into this class. The
 * constructor renders the layout once with a null Graphics, so drawItem and drawItemExt create the
 * hit-area cells, and only then groups them. draw() renders again with a real Graphics, so the
 * same callbacks paint. The player picks an item through a QuantityCommandHandler dialog, chooses
 * a duration (page.stage) and, for page type 26, a currency (page.pending). Start and buyout
 * prices are typed into popups, and cell id 7 lists the item; onTradeResponse reports the server
 * status.
 */
package unnamed;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.ActionController;

import javax.microedition.lcdui.Graphics;

public final class TradeScreen implements SelectListener, ItemRenderer, ItemPickListener, ClickListener, ActionListener, EntryPainter {
   /**
    * Two currency boxes with values 10 and 11, mapped to page.pending 0 and 1. They are grouped
    * only for page type 26.
    */
   private CheckBoxItem[][] slotButtons;
   /**
    * A single row: cell id 7 lists the item, and id 8 resets the form.
    */
   private OptionCell[][] sellButtons;
   private RadioButtonGrid hourGrid;
   /**
    * Row 0 is the start price (id 4), row 1 the buyout price (id 5), and row 2 the item picker (id
    * 6), which this class draws.
    */
   private OptionCell[][] priceButtons;
   private RadioButtonGrid slotGrid;
   /**
    * The open item-picker dialog. onItemSelected and accept mark it finished and clear it, so it
    * must be set before either runs.
    */
   private QuantityCommandHandler pendingListener;
   /**
    * Three duration boxes with values 1 to 3, mapped to page.stage 0 to 2.
    */
   private CheckBoxItem[][] hourButtons;
   private CellGrid actionGroup;
   private AuctionPage page;
   private CloseButton confirmButton;
   private ItemInfo2 item;
   private CellGrid priceGroup;
   /**
    * The open price popup. While set, it receives every touch and is painted last.
    */
   private PopupPanel input;

   public TradeScreen(AuctionPage page) {
      this.sellButtons = new OptionCell[1][2];
      this.hourButtons = new CheckBoxItem[3][1];
      this.slotButtons = new CheckBoxItem[2][1];
      this.priceButtons = new OptionCell[3][1];
      this.page = page;
      page.tabs.setListener(this);
      page.state.mode = (byte)1;
      // The null-Graphics pass fills the button arrays. It must come before the buildGroup and
      // createGroup calls below, which would otherwise see empty slots.
      page.resource.render(null, this, page.state);
      this.hourGrid = CheckBoxItem.buildGroup(this.hourButtons);
      this.hourGrid.refresh();
      // Marks the box for the page's current duration.
      this.hourButtons[page.stage][0].activate();
      // The currency boxes are grouped only for page type 26; slotGrid stays null otherwise.
      if(page.type == 26) {
         this.slotGrid = CheckBoxItem.buildGroup(this.slotButtons);
         this.slotGrid.refresh();
         this.slotButtons[page.pending][0].activate();
      }

      this.priceGroup = OptionCell.createGroup(this.priceButtons);
      // Both price cells show the icon of the chosen currency.
      this.priceButtons[0][0].setIconIndex(page.pending);
      this.priceButtons[1][0].setIconIndex(page.pending);
      this.priceGroup.refresh();
      // Labels are set only after the layout pass has created these cells.
      this.sellButtons[0][0].setText("上架");
      this.sellButtons[0][1].setText("重置");
      this.actionGroup = OptionCell.createGroup(this.sellButtons);
      this.actionGroup.refresh();
   }

   public final void draw(Graphics g) {
      // The layout is drawn first, then the grids, then the popup, so the popup lands on top.
      this.page.resource.render(g, this, this.page.state);
      this.actionGroup.paintPage(g, null);
      if(this.priceGroup != null) {
         this.priceGroup.paintPage(g, null);
      }

      if(this.hourGrid != null) {
         this.hourGrid.paintPage(g, null);
      }

      if(this.slotGrid != null) {
         this.slotGrid.paintPage(g, null);
      }

      if(this.input != null) {
         this.input.paint(g);
      }

   }

   /**
    * Touch order: an open popup takes everything, then the confirm button, tabs, duration,
    * currency (type 26 only), price cells, and finally the action row.
    */
   public final boolean handleTouch(PointerState state) {
      if(this.input != null) {
         this.input.onPointer(state);
         return true;
      } else if(this.confirmButton != null && this.confirmButton.handleTouch(state)) {
         return true;
      } else if(this.page.tabs != null && this.page.tabs.handleTouch(state)) {
         return true;
      } else if(this.hourGrid.handleEvent(state, null, this.hourGrid)) {
         return true;
      } else if(this.page.type == 26 && this.slotGrid.handleEvent(state, null, this.slotGrid)) {
         return true;
      } else if(this.priceGroup.handleEvent(state, null, this.priceGroup)) {
         return true;
      } else {
         return this.actionGroup.handleEvent(state, null, this.actionGroup);
      }
   }

   public final void drawItem(Graphics g, short x, short y, short offsetX, short offsetY, int[] cell) {
      // Layout pass: kind 6 creates the action cell at index cell[1] - 1 with id cell[1] + 6. Sub
      // 1 becomes id 7 (list) and sub 2 becomes id 8 (reset), both sized to the button text image.
      if(g == null) {
         if(cell[0] == 6) {
            this.sellButtons[0][cell[1] - 1] = new OptionCell(new RectHitArea(x + offsetX, y + offsetY, ImageBank.getButtonTextImage(false).getWidth(), ImageBank.getButtonTextImage(false).getHeight()));
            this.sellButtons[0][cell[1] - 1].setCellId(cell[1] + 6);
            this.sellButtons[0][cell[1] - 1].setCellType((byte)3);
            this.sellButtons[0][cell[1] - 1].setEventHandler(this);
         }
      } else {
         // Paint pass: kind 5 sub 2 draws the tabs, and kind 1 sub 0 draws an icon; anything else
         // draws nothing here.
         if(cell[0] != 1) {
            if(cell[0] == 5) {
               switch(cell[1]) {
               case 2:
                  this.page.tabs.draw(g, (short)(x + offsetX), (short)(y + offsetY), (short)1);
                  return;
               default:
                  return;
               }
            }
         } else {
            if(cell[1] == 0) {
               UiHelper.drawIcon(g, x + offsetX, y + offsetY);
               return;
            }
         }

      }
   }

   public final void drawTextBlock(Graphics g, String[] text, short x, short y, short offsetX, short offsetY, short width, short height, int textColor, int shadowColor, int align, int spacing, int[] cell) {
      if(g == null) {
         ;
      } else {
         // Kind 1 sub 0 is drawn with alignment 4 and other subs with 0; sub 3 also draws the fee.
         if(cell[0] == 1) {
            if(cell[1] == 0) {
               UiHelper.drawTextWithAlign(g, text[0], x + offsetX, y + offsetY, 4, 0);
            } else {
               UiHelper.drawTextWithAlign(g, text[0], x + offsetX, y + offsetY, 0, 0);
               if(cell[1] == 3) {
                  UiHelper.drawIconAndWidth(g, (byte)0, x + offsetX + (UiHelper.getCellWidth((byte)0) << 2), y + offsetY);
                  int fee = 0;
                  if(this.item != null) {
                     // Fee = score times the rate for the chosen duration times item.slot, divided
                     // by 100 with truncation. Example: score 500, rate 5 and slot 2 give 50. With
                     // no item the fee shows 0.
                     fee = this.item.score * this.page.auctionData.indices[this.page.stage] * this.item.slot / 100;
                  }

                  UiHelper.drawNumberWithSeparators(g, fee, x + offsetX + (UiHelper.getCellWidth((byte)0) << 2) + 19, y + offsetY + 3);
               }
            }

         }
      }
   }

   public final void drawItemExt(Graphics g, short x, short y, short offsetX, short offsetY, short width, short height, int[] cell) {
      if(g == null) {
         // Layout pass, kind 5 only: sub 1 makes the picker cell, sub 2 the duration boxes, subs 3
         // and 4 the price cells, and subs 5 and 6 the currency boxes.
         if(cell[0] != 5) {
            ;
         } else {
            switch(cell[1]) {
            case 1:
               this.priceButtons[2][0] = new OptionCell(new RectHitArea(x + offsetX, y + offsetY, width, height));
               this.priceButtons[2][0].setRenderer(this);
               this.priceButtons[2][0].setCellId(6);
               this.priceButtons[2][0].setEventHandler(this);
               return;
            case 2:
               for(int i = 0; i < this.hourButtons.length; ++i) {
                  // The area is split into three equal rows, and each label takes its hour count
                  // from auctionData.flags.
                  this.hourButtons[i][0] = new CheckBoxItem(String.valueOf(this.page.auctionData.flags[i]) + "小时", new RectHitArea(x + offsetX, y + offsetY + i * (height / 3), width, height / 3));
                  this.hourButtons[i][0].setValue(i + 1);
                  this.hourButtons[i][0].setListener(this);
               }

               return;
            case 3:
               this.priceButtons[0][0] = new OptionCell(new RectHitArea(x + offsetX, y + offsetY, width, height));
               this.priceButtons[0][0].setCellType((byte)7);
               this.priceButtons[0][0].setCellId(4);
               this.priceButtons[0][0].setEventHandler(this);
               return;
            case 4:
               this.priceButtons[1][0] = new OptionCell(new RectHitArea(x + offsetX, y + offsetY, width, height));
               this.priceButtons[1][0].setCellType((byte)7);
               this.priceButtons[1][0].setCellId(5);
               this.priceButtons[1][0].setEventHandler(this);
               return;
            case 5:
               this.slotButtons[0][0] = new CheckBoxItem("", new RectHitArea(x + offsetX, y + offsetY, width, height));
               this.slotButtons[0][0].setValue(10);
               this.slotButtons[0][0].setListener(this);
               return;
            case 6:
               this.slotButtons[1][0] = new CheckBoxItem("", new RectHitArea(x + offsetX, y + offsetY, width, height));
               this.slotButtons[1][0].setValue(11);
               this.slotButtons[1][0].setListener(this);
            default:
               return;
            }
         }
      } else {
         // Paint pass: kind 1 draws a frame and then the horizontal track, and kind 2 draws only
         // the track. Kind 3 draws a frame without a track, and kind 30 draws the confirm button.
         switch(cell[0]) {
         case 1:
            UiHelper.drawFrame(g, x + offsetX, y + offsetY, width, height, 0);
            break;
         case 2:
            break;
         case 3:
            UiHelper.drawFrame(g, x + offsetX, y + offsetY, width, height, 1);
            return;
         case 4:
            return;
         case 5:
            return;
         case 30:
            // The confirm button is created at the position of its first paint and is not moved
            // later. Its id 30 comes back through onAction(byte).
            if(this.confirmButton == null) {
               this.confirmButton = new CloseButton(x + offsetX, y + offsetY, (byte)30);
               this.confirmButton.setListener(this);
            }

            this.confirmButton.paint(g);
            return;
         default:
            return;
         }

         UiHelper.drawHorizontalTrack(g, x + offsetX, y + offsetY, width);
      }
   }

   public final void onAction(PointerState state, byte command, int result) {
      // Command 1 comes from the tabs. Commands 2 and 3 are the modes given to the start and
      // buyout popups.
      if(command != 1) {
         if(command == 2) {
            // Result 1 copies the entered value into the price cell; any result closes the popup.
            if(result == 1) {
               this.priceButtons[0][0].setText((new StringBuffer()).append(this.input.getValue()).toString());
            }

            this.input = null;
         } else {
            if(command == 3) {
               if(result == 1) {
                  this.priceButtons[1][0].setText((new StringBuffer()).append(this.input.getValue()).toString());
               }

               this.input = null;
            }

         }
      } else {
         // Selecting tab 1 does nothing; any other tab is handed to page.onTabAction.
         if(this.page.tabs.selected == 1) {
            return;
         }

         this.page.onTabAction();
      }
   }

   public final void onTradeResponse(PacketReader reader) {
      ActionController.getMapScene();
      // A leading byte is read and skipped before the status.
      reader.readByte();
      switch(reader.getStatus()) {
      case 0:
         // Status 0 means the item was listed. Clearing the item means the form needs a new pick
         // before another listing.
         this.item = null;
         PanelRegistry.getCanvas().showMessage("上架成功，开始拍卖");
         break;
      case 1:
         PanelRegistry.getCanvas().showMessage("npc不正确或则没有拍卖功能");
         break;
      case 2:
         PanelRegistry.getCanvas().showMessage("找不到该物品");
         break;
      case 3:
         PanelRegistry.getCanvas().showMessage("物品已绑定");
         break;
      case 4:
         PanelRegistry.getCanvas().showMessage("物品无法进行交易");
         break;
      case 5:
         PanelRegistry.getCanvas().showMessage("物品数量不足");
         break;
      case 6:
         PanelRegistry.getCanvas().showMessage("一口价不可以小于起拍价");
         break;
      case 7:
         PanelRegistry.getCanvas().showMessage("保管费不足");
         break;
      case 8:
         PanelRegistry.getCanvas().showMessage("已经到达上架物品上限");
         break;
      case 9:
         PanelRegistry.getCanvas().showMessage("起拍价不为空");
         break;
      case 10:
         PanelRegistry.getCanvas().showMessage("拍卖时间不对");
         break;
      case 11:
         PanelRegistry.getCanvas().showMessage("拍卖类型不合法");
         break;
      case 12:
         PanelRegistry.getCanvas().showMessage("交易后绑定物品只能在黑市上架");
         break;
      case 13:
         PanelRegistry.getCanvas().showMessage("不能在黑市拍卖");
         break;
      case 14:
         PanelRegistry.getCanvas().showMessage("金钱类型不合法");
         break;
      case 21:
         PanelRegistry.getCanvas().showMessage("您正在交易中，请稍候再试");
         break;
      // Unknown statuses append the numeric code to the failure text.
      default:
         PanelRegistry.getCanvas().showMessage((new StringBuffer("上架失败")).append(reader.getStatus()).toString());
      }

   }

   public final boolean handleEvent(PointerState state, RectHitArea area, PageScreen component) {
      if(component instanceof OptionCell) {
         // Option cells act on release: the tap must end inside the cell's area.
         if(!state.tapped) {
            return false;
         } else if(!area.contains(state.holdPos[0], state.holdPos[1])) {
            return false;
         } else {
            OptionCell cell = (OptionCell)component;
            switch(cell.getCellId()) {
            case 4:
               this.input = new PopupPanel("请输入起拍价", 8, 99999999);
               this.input.setMode((byte)2);
               this.input.setListener(this);
               break;
            case 5:
               this.input = new PopupPanel("请输入一口价", 8, 99999999);
               this.input.setMode((byte)3);
               this.input.setListener(this);
               break;
            case 6:
               this.pendingListener = new QuantityCommandHandler(this);
               ActionController.getMapScene().dialogQueue.push(this.pendingListener);
               break;
            case 7:
               // Type 21 lists with first argument 0 and currency 0. Type 26 lists with first
               // argument 1 and page.pending, and only for items whose category is 4. Prices are
               // parsed from the two price cells' text, which reset sets to 0.
               if(this.item != null) {
                  if(this.page.type == 21) {
                     NetSender.sendListing((byte)0, this.page.npc, this.item.owner, (byte)this.item.slot, this.page.auctionData.flags[this.page.stage], Integer.parseInt(this.priceButtons[0][0].getText()), Integer.parseInt(this.priceButtons[1][0].getText()), (byte)0);
                     PanelRegistry.getCanvas().showWaiting();
                  } else if(this.page.type == 26) {
                     boolean tradeBound = this.item.category == 4;
                     if(!tradeBound) {
                        PanelRegistry.getCanvas().showHint("非交易后绑定物品，不能上架");
                        break;
                     }

                     NetSender.sendListing((byte)1, this.page.npc, this.item.owner, (byte)this.item.slot, this.page.auctionData.flags[this.page.stage], Integer.parseInt(this.priceButtons[0][0].getText()), Integer.parseInt(this.priceButtons[1][0].getText()), this.page.pending);
                     PanelRegistry.getCanvas().showWaiting();
                  }
               } else {
                  PanelRegistry.getCanvas().showHint("请选择您要拍卖的物品");
               }
               break;
            case 8:
               // Reset clears the item, selects the first duration box and zeros both prices;
               // page.stage itself is not changed here.
               this.item = null;
               this.hourButtons[0][0].activate();
               this.priceButtons[1][0].setText("0");
               this.priceButtons[0][0].setText("0");
               break;
            case 9:
               this.page.onKey(-22);
            }

            return true;
         }
      } else {
         // Check boxes react on press: the press must start inside their area.
         if(component instanceof CheckBoxItem && state.pressed && area.contains(state.startPos[0], state.startPos[1])) {
            if(component instanceof CheckBoxItem) {
               CheckBoxItem box = (CheckBoxItem)component;
               // Values 10 and 11 are currency boxes, and any other value is a duration. Example:
               // value 3 sets stage 2, while value 11 sets pending 1 and switches both price
               // icons.
               if(box.getValue() != 10 && box.getValue() != 11) {
                  this.page.stage = (byte)(box.getValue() - 1);
               } else {
                  this.page.pending = (byte)(box.getValue() - 10);
                  this.priceButtons[0][0].setIconIndex(this.page.pending);
                  this.priceButtons[1][0].setIconIndex(this.page.pending);
               }

               return true;
            }
         }
         return false;
      }
   }

   /**
    * Renderer for the picker cell, where args[1] is the cell and args[2] its bounds. It draws the
    * slot image centred and the chosen item's icon one pixel inside it. The item label goes to the
    * right in the tier colour, plus selection corners when the cell is selected.
    */
   public final boolean draw(Graphics g, Object[] args) {
      OptionCell cell = (OptionCell)args[1];
      Rect bounds = (Rect)args[2];
      g.drawImage(ImageBank.getTouchPointImage(4), bounds.getX() + bounds.getW() / 2 - ImageBank.getTouchPointImage(4).getWidth() / 2, bounds.getY() + bounds.getH() / 2 - ImageBank.getTouchPointImage(4).getHeight() / 2, 20);
      if(this.item != null) {
         UiHelper.drawItemIcon(g, this.item, bounds.getX() + bounds.getW() / 2 - ImageBank.getTouchPointImage(4).getWidth() / 2 + 1, bounds.getY() + bounds.getH() / 2 - ImageBank.getTouchPointImage(4).getHeight() / 2 + 1);
         g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         g.setColor(GameConfig.colorPaletteA[this.item.tier]);
         g.drawString(this.item.label, bounds.getX() + bounds.getW() / 2 + ImageBank.getTouchPointImage(4).getWidth() / 2, bounds.getY() + bounds.getH() / 2 - g.getFont().getHeight() / 2, 20);
      }

      if(cell.isSelected()) {
         UiHelper.drawSelectionCornersSized(g, bounds.getX(), bounds.getY(), bounds.getW(), bounds.getH());
      }

      return true;
   }

   public final void onItemSelected(ItemInfo2 chosen) {
      // Closes the picker dialog; a null choice keeps the previously chosen item.
      this.pendingListener.finished = true;
      this.pendingListener = null;
      if(chosen != null) {
         this.item = chosen;
      }

   }

   public final void accept(Object result) {
      // Closes the picker dialog without changing the item.
      this.pendingListener.finished = true;
      this.pendingListener = null;
   }

   public final void onAction(byte action) {
      // 30 is the confirm button's id, and the page receives this screen.
      if(action == 30) {
         this.page.accept(this);
      }

   }
}
