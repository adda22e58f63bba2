/*
 * Builds and runs the search form of an auction page. The constructor sets the page's render mode
 * to 0 and renders the page resource with a null Graphics. That layout pass calls back into
 * drawItem and drawItemExt, which create the popup menus, option cells and search button at the
 * positions the resource supplies. The controls are then placed in a CellGrid, paired cell for
 * cell with their hit areas. paint renders the same resource again with a real Graphics. Pointer
 * input is offered first to an open number popup, then to the close button, the tabs, the form
 * grid and the search button. Level limits are kept in PackedData.scratchBuffer. The keyword and
 * role name are kept in PackedData.defaultName and defaultTitle, and are edited through a
 * text-field form whose commands arrive in commandAction.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class RoleSearchPanel implements SelectListener, ItemRenderer, CommandListener, ClickListener, ActionListener, EntryPainter {
   private AuctionPage ctx;
   private CellGrid pane;
   private CellGrid searchPane;
   private OptionCell minLevelButton;
   private OptionCell maxLevelButton;
   private OptionCell keywordButton;
   private OptionCell roleNameButton;
   /**
    * Filled during the layout pass by drawItem kind 6 at index params[1] - 1, so only a params[1]
    * of 1 fits this one-cell row.
    */
   private OptionCell[][] searchCells = new OptionCell[1][1];
   private PopupMenu slotA;
   private PopupMenu slotB;
   private PopupMenu slotC;
   private PopupMenu slotD;
   private PopupMenu slotE;
   private PopupMenu slotF;
   private PopupPanel popupInput;
   private TextField keywordField;
   private TextField roleNameField;
   private CloseButton popup;
   /**
    * Set to 1 while the keyword field is open and to 2 while the role-name field is open, so
    * commandAction knows which value to store.
    */
   private byte inputMode;

   /**
    * The six getters return the selected index of each menu narrowed to a byte, which is how the
    * chosen search criteria are read from outside.
    */
   public final byte getFirstCategory() {
      return (byte) this.slotA.getSelected();
   }

   public final byte getFirstSubCategory() {
      return (byte) this.slotB.getSelected();
   }

   public final byte getSecondCategory() {
      return (byte) this.slotC.getSelected();
   }

   public final byte getSecondSubCategory() {
      return (byte) this.slotD.getSelected();
   }

   public final byte getOptionIndex() {
      return (byte) this.slotE.getSelected();
   }

   public final byte getFilterValue() {
      return (byte) this.slotF.getSelected();
   }

   public RoleSearchPanel(AuctionPage ctx) {
      this.ctx = ctx;
      ctx.tabs.setListener(this);
      // This mode is in effect both for the layout render below and for every later render in
      // paint.
      ctx.state.mode = 0;
      // a null Graphics runs the layout pass that creates the menus and buttons
      ctx.resource.render(null, this, ctx.state);
      ctx.lastTab = 0;
      // Slot 2 matches case 2 of onAction, which reloads slotB with the subcategory list for the
      // index chosen in slotA.
      this.slotA.setSlot((byte)2);
      this.slotA.setListener(this);
      PageScreen[][] group;
      (group = new PageScreen[6][2])[0][0] = this.slotA;
      group[0][1] = this.slotB;
      // Type 21 gets a second category pair driving slotD through slot 3; type 26 gets a role-name
      // button instead; any other type leaves row 1 empty.
      if(ctx.type == 21) {
         this.slotC.setSlot((byte)3);
         this.slotC.setListener(this);
         group[1][0] = this.slotC;
         group[1][1] = this.slotD;
      } else if(ctx.type == 26) {
         group[1][0] = this.roleNameButton;
         this.roleNameButton.setText(PackedData.defaultTitle);
         this.roleNameButton.setCellId(6);
         this.roleNameButton.setRenderer(this);
         this.roleNameButton.setEventHandler(this);
      }

      group[2][0] = this.slotE;
      group[4][0] = this.slotF;
      group[3][0] = this.minLevelButton;
      group[3][1] = this.maxLevelButton;
      group[5][0] = this.keywordButton;
      this.keywordButton.setText(PackedData.defaultName);
      // Cell ids 1, 2, 3 and 6 are the cases of handleEvent that open the minimum-level popup,
      // maximum-level popup, keyword form and role-name form.
      this.minLevelButton.setCellId(1);
      // The level buttons show the values last stored by onAction cases 4 and 5.
      this.minLevelButton.setText("" + PackedData.scratchBuffer[0]);
      this.minLevelButton.setRenderer(this);
      this.minLevelButton.setEventHandler(this);
      this.maxLevelButton.setCellId(2);
      this.maxLevelButton.setText("" + PackedData.scratchBuffer[1]);
      this.maxLevelButton.setRenderer(this);
      this.maxLevelButton.setEventHandler(this);
      this.keywordButton.setCellId(3);
      this.keywordButton.setRenderer(this);
      this.keywordButton.setEventHandler(this);
      // This grid mirrors the control grid cell for cell, giving each control the area CellGrid
      // tests touches against.
      RectHitArea[][] group1;
      (group1 = new RectHitArea[6][2])[0][0] = this.slotA.getHost();
      group1[0][1] = this.slotB.getHost();
      if(ctx.type == 21) {
         group1[1][0] = this.slotC.getHost();
         group1[1][1] = this.slotD.getHost();
      } else if(ctx.type == 26) {
         group1[1][0] = this.roleNameButton.getBounds();
      }

      group1[2][0] = this.slotE.getHost();
      group1[4][0] = this.slotF.getHost();
      group1[3][0] = this.minLevelButton.getBounds();
      group1[3][1] = this.maxLevelButton.getBounds();
      group1[5][0] = this.keywordButton.getBounds();
      this.pane = new CellGrid(group, group1);
      this.pane.refresh();
      // Relies on the layout pass having created the search cell through a kind-6 item.
      this.searchCells[0][0].setText("搜索");
      this.searchPane = OptionCell.createGroup(this.searchCells);
      this.searchPane.refresh();
   }

   /**
    * The number popup is painted last so it sits on top of the form it blocks.
    */
   public final void paint(Graphics g) {
      this.ctx.resource.render(g, this, this.ctx.state);
      this.searchPane.paintPage(g, null);
      this.pane.paintPage(g, null);
      if(this.popupInput != null) {
         this.popupInput.paint(g);
      }

   }

   /**
    * With a null Graphics this only builds the search button, sized to the button text image. With
    * a real Graphics kind 1 draws an icon and kind 5 sub 2 draws the tabs.
    */
   public final void drawItem(Graphics g, short x, short y, short offsetX, short offsetY, int[] params) {
      if(g == null) {
         if(params[0] == 6) {
            this.searchCells[0][params[1] - 1] = new OptionCell(new RectHitArea(x + offsetX, y + offsetY, ImageBank.getButtonTextImage(false).getWidth(), ImageBank.getButtonTextImage(false).getHeight()));
            this.searchCells[0][params[1] - 1].setCellType((byte)3);
            // The id is params[1] + 3, so the single cell (params[1] = 1) gets id 4, which
            // handleEvent maps to startAuction(0).
            this.searchCells[0][params[1] - 1].setCellId(params[1] - 1 + 4);
            this.searchCells[0][params[1] - 1].setEventHandler(this);
         }

      } else {
         if(params[0] == 1) {
            UiHelper.drawIcon(g, x + offsetX, y + offsetY);
         } else if(params[0] == 5 && params[1] == 2) {
            this.ctx.tabs.draw(g, (short)(x + offsetX), (short)(y + offsetY), (short)1);
         }

      }
   }

   /**
    * Only text kind 1 is drawn: sub 0 uses align 4, subs 1 and 8 use align 5, any other sub uses
    * 0. The null-Graphics layout pass draws nothing.
    */
   public final void drawTextBlock(Graphics g, String[] texts, short x, short y, short offsetX, short offsetY, short width, short height, int color, int outlineColor, int lineSpacing, int anchor, int[] params) {
      if(g == null) {
         return;
      }

      if(params[0] == 1) {
         if(params[1] == 0) {
            UiHelper.drawTextWithAlign(g, texts[0], x + offsetX, y + offsetY, 4, 0);
            return;
         }

         if(params[1] == 1) {
            UiHelper.drawTextWithAlign(g, texts[0], x + offsetX, y + offsetY, 5, 0);
            return;
         }

         if(params[1] == 8) {
            UiHelper.drawTextWithAlign(g, texts[0], x + offsetX, y + offsetY, 5, 0);
            return;
         }

         UiHelper.drawTextWithAlign(g, texts[0], x + offsetX, y + offsetY, 0, 0);
      }

   }

   /**
    * In the layout pass each kind-5 sub id builds one control at x + offsetX, y + offsetY with
    * size w by h. Subs 1 to 5 and 8 are menus over the auction data lists; subs 6, 7, 9 and 10 are
    * option cells.
    */
   public final void drawItemExt(Graphics g, short x, short y, short offsetX, short offsetY, short w, short h, int[] params) {
      if(g == null) {
         if(params[0] == 5) {
            switch(params[1]) {
            case 1:
               this.slotA = new PopupMenu(this.ctx.auctionData.tileNames[0], new RectHitArea(x + offsetX, y + offsetY, w, h), (byte)-1);
               break;
            case 2:
               // slotB starts on the subcategory list for category 0; onAction case 2 replaces it
               // when slotA changes.
               this.slotB = new PopupMenu(this.ctx.auctionData.frameNames[0][0], new RectHitArea(x + offsetX, y + offsetY, w, h), (byte)-1);
               break;
            case 3:
               this.slotC = new PopupMenu(this.ctx.auctionData.tileNames[1], new RectHitArea(x + offsetX, y + offsetY, w, h), (byte)-1);
               break;
            case 4:
               this.slotD = new PopupMenu(this.ctx.auctionData.frameNames[1][0], new RectHitArea(x + offsetX, y + offsetY, w, h), (byte)-1);
               break;
            case 5:
               this.slotE = new PopupMenu(this.ctx.auctionData.keys, new RectHitArea(x + offsetX, y + offsetY, w, h), (byte)-1);
               break;
            case 6:
               this.minLevelButton = new OptionCell(new RectHitArea(x + offsetX, y + offsetY, w, h));
               break;
            case 7:
               this.maxLevelButton = new OptionCell(new RectHitArea(x + offsetX, y + offsetY, w, h));
               break;
            case 8:
               this.slotF = new PopupMenu(this.ctx.auctionData.labels, new RectHitArea(x + offsetX, y + offsetY, w, h), (byte)-1);
               break;
            case 9:
               this.keywordButton = new OptionCell(new RectHitArea(x + offsetX, y + offsetY, w, h));
               break;
            case 10:
               this.roleNameButton = new OptionCell(new RectHitArea(x + offsetX, y + offsetY, w, h));
            }
         }

      } else {
         // Kinds 1 and 2 break out of the switch to reach the track drawn after it. Kinds 3, 4 and
         // 5 return before it. Kind 30 falls into default and also skips it.
         switch(params[0]) {
         case 1:
            UiHelper.drawFrame(g, x + offsetX, y + offsetY, w, h, 0);
            break;
         case 2:
            break;
         case 3:
            UiHelper.drawFrame(g, x + offsetX, y + offsetY, w, h, 1);
            return;
         case 4:
            return;
         case 5:
            return;
         case 30:
            // The close button is created on the first paint, at that paint's position, and reused
            // afterwards; until then onPointer skips it.
            if(this.popup == null) {
               this.popup = new CloseButton(x + offsetX, y + offsetY, (byte)30);
               this.popup.setListener(this);
            }

            this.popup.paint(g);
         default:
            return;
         }

         // kinds 1 and 2 end with the horizontal track
         UiHelper.drawHorizontalTrack(g, x + offsetX, y + offsetY, w);
      }
   }

   // paints the text entry cells (kinds 3 and 6) itself
   public final boolean draw(Graphics g, Object[] args) {
      int kind;
      // args holds an Integer kind, the OptionCell and its Rect. Cells of any other kind get false
      // and are not drawn here.
      if((kind = ((Integer)args[0]).intValue()) != 3 && kind != 6) {
         return false;
      }

      OptionCell cell = (OptionCell)args[1];
      Rect box = (Rect)args[2];
      UiHelper.drawFrame(g, box.getX(), box.getY(), box.getW(), box.getH(), 1);
      g.setColor(16777215);
      // Text starts 5 px in and is vertically centred with anchor 20 (TOP | LEFT): a box at y 100
      // with height 30 and a 16 px font puts the text top at 100 + 15 - 8 = 107.
      g.drawString(cell.getText(), box.getX() + 5, box.getY() + box.getH() / 2 - g.getFont().getHeight() / 2, 20);
      if(cell.isReady()) {
         UiHelper.drawSelectionCornersSized(g, box.getX(), box.getY(), box.getW(), box.getH());
      }

      if(cell.isSelected()) {
         // The cursor sits right after the text's measured width, 10 px below the text top.
         UiHelper.drawBlinkingCursor(g, box.getX() + 5 + g.getFont().stringWidth(cell.getText()),
               box.getY() + box.getH() / 2 - g.getFont().getHeight() / 2 + 10);
      }

      return true;
   }

   /**
    * The first handler that consumes the event wins. An open number popup takes every event so the
    * form beneath cannot be touched.
    */
   public final boolean onPointer(PointerState state) {
      if(this.popupInput != null) {
         this.popupInput.onPointer(state);
         return true;
      } else if(this.popup != null && this.popup.handleTouch(state)) {
         return true;
      } else if(this.ctx.tabs != null && this.ctx.tabs.handleTouch(state)) {
         return true;
      } else if(this.pane.handleEvent(state, null, this.pane)) {
         return true;
      } else {
         return this.searchPane.handleEvent(state, null, this.searchPane);
      }
   }

   /**
    * Action 1 is a tab change, ignored when tab 0 (this panel) is selected. Actions 2 and 3 reload
    * subcategory menus. Actions 4 and 5 are the minimum-level and maximum-level popup results,
    * where index 1 means confirm.
    */
   public final void onAction(PointerState state, byte actionId, int index) {
      switch(actionId) {
      case 1:
         if(this.ctx.tabs.selected == 0) {
            return;
         }

         this.ctx.onTabAction();
         break;
      case 2:
         this.slotB.setItems(this.ctx.auctionData.frameNames[0][index]);
         break;
      case 3:
         this.slotD.setItems(this.ctx.auctionData.frameNames[1][index]);
         break;
      case 4:
         if(index == 1) {
            this.minLevelButton.setText("" + this.popupInput.getValue());
            PackedData.scratchBuffer[0] = (byte)this.popupInput.getValue();
         }

         // The popup is dropped on confirm and on cancel alike, which hands input back to the
         // form.
         this.popupInput = null;
         break;
      case 5:
         if(index == 1) {
            this.maxLevelButton.setText("" + this.popupInput.getValue());
            PackedData.scratchBuffer[1] = (byte)this.popupInput.getValue();
         }

         this.popupInput = null;
      }

   }

   /**
    * Acts only on a press that started inside the cell's area, then dispatches on cell id. Any
    * matching press returns true, even for an id with no case.
    */
   public final boolean handleEvent(PointerState state, RectHitArea area, PageScreen cell) {
      if(!state.pressed) {
         return false;
      } else if(!area.contains(state.startPos[0], state.startPos[1])) {
         return false;
      } else {
         OptionCell btn;
         switch((btn = (OptionCell)cell).getCellId()) {
         case 1:
            this.popupInput = new PopupPanel("请输入等级下限", 2, 99);
            // Mode 4 or 5 comes back as the actionId of onAction, so the result updates the button
            // that opened the popup.
            this.popupInput.setMode((byte)4);
            this.popupInput.setListener(this);
            break;
         case 2:
            this.popupInput = new PopupPanel("请输入等级上限", 2, 99);
            this.popupInput.setMode((byte)5);
            this.popupInput.setListener(this);
            break;
         case 3:
            this.inputMode = 1;
            // The field holds at most 10 characters with constraint 0 (TextField.ANY) and is
            // prefilled with the stored keyword. Replies arrive in commandAction.
            this.keywordField = new TextField("请输入搜索关键字", "", 10, 0);
            this.keywordField.setString(PackedData.defaultName);
            CommandForm Menu;
            (Menu = com.evrabex.king.Control.GameLoop.createMenu()).append(this.keywordField);
            Menu.setCommandListener(this);
            break;
         case 4:
            // Id 4 is the search button, built in drawItem.
            this.ctx.startAuction(0);
            break;
         case 5:
            this.ctx.onKey(-22);
            break;
         case 6:
            this.inputMode = 2;
            this.roleNameField = new TextField("请输入角色名", "", 10, 0);
            this.roleNameField.setString(PackedData.defaultTitle);
            CommandForm NamMenu;
            (NamMenu = com.evrabex.king.Control.GameLoop.createMenu()).append(this.roleNameField);
            NamMenu.setCommandListener(this);
         }

         return true;
      }
   }

   /**
    * OK stores the trimmed text in PackedData and on the button chosen by inputMode. OK and cancel
    * both return the display to the scene manager, and other commands are ignored.
    */
   public final void commandAction(Command command, Displayable displayable) {
      if(command == com.evrabex.king.Control.GameLoop.getMenu().okCommand) {
         if(this.inputMode == 1) {
            PackedData.defaultName = this.keywordField.getString().trim();
            this.keywordButton.setText(this.keywordField.getString().trim());
         } else if(this.inputMode == 2) {
            PackedData.defaultTitle = this.roleNameField.getString().trim();
            this.roleNameButton.setText(this.roleNameField.getString().trim());
         }

         com.evrabex.king.Control.GameLoop.getMidlet().setCurrentDisplayable(com.evrabex.king.Control.GameLoop.getSceneManager());
      } else {
         if(command == com.evrabex.king.Control.GameLoop.getMenu().cancelCommand) {
            com.evrabex.king.Control.GameLoop.getMidlet().setCurrentDisplayable(com.evrabex.king.Control.GameLoop.getSceneManager());
         }

      }
   }

   /**
    * Id 30 is the close button built in drawItemExt; pressing it hands this panel to ctx.accept.
    */
   public final void onAction(byte id) {
      switch(id) {
      case 30:
         this.ctx.accept(this);
      default:
      }
   }
}
