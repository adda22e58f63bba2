/*
 * Builds an equipment screen that pairs an equipped-item panel (GridPanel, mode 2) with a bag grid
 * (ItemGrid, mode 1), both placed by a MapRenderer layout that calls back into the ItemRenderer
 * methods below. The constructor runs one layout pass with a null Graphics so drawItem can create
 * both panels, then restores the previous mode, tab, page and cursor from static fields. Key and
 * pointer handlers move focus between the panels and write their state back to those statics, so
 * the next instance reopens where the last one left off. A pointer press records in pendingAction
 * which element took it, so later drag events go to that same element. Value and action callbacks
 * send requests through NetSender and show the canvas's waiting indicator.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EquipScreen extends Position implements SelectListener, ItemRenderer, ValueListener2, ActionListener {
   private ItemGrid bagPanel;
   public GridPanel detailPanel;
   private short panelWidth;
   /**
    * Focus state: 1 means the bag grid has focus and 2 the equipment panel; paint, handleKey and
    * getSelectedItem all branch on it.
    */
   private byte mode = 1;
   /**
    * These statics outlive any one screen; handleKey and handlePointer write them, the constructor
    * reads them back, and resetState rewinds them.
    */
   private static byte savedMode = 1;
   private static boolean savedFlag = false;
   private static byte savedHead;
   private static byte savedCursor;
   private static byte savedTab;
   public boolean ready;
   /**
    * Layout source; each render walks the layout and calls drawItem, drawTextBlock and drawItemExt
    * on this object for each element.
    */
   private MapRenderer resourceLoader = new MapRenderer("mf", "101.mf");
   private StatValues mainBounds;
   private StatValues auxBounds;
   private ItemDrawer context;
   private boolean firstRun;
   private boolean allowTrade;
   private boolean compactMode;
   private SlotGroup[] items;
   private TouchHandler activePanel;
   private SelectListener listener;
   private ImageButton popup;
   /**
    * Element that took the last press: 1 equipment panel, 2 bag grid, 4 pager, 6 action bar, 7
    * popup button, 30 tip button, 0 none; it picks where non-press pointer events go.
    */
   private byte pendingAction;
   private CloseButton tipPanel;
   private ChangeListener callback;
   private Image background = ImageBank.getTouchPointImage(33);
   /**
    * Shared across instances; setScore writes it and drawItem element 1/4 draws it.
    */
   private static int totalScore;

   public EquipScreen(ItemDrawer context, SlotGroup[] items, boolean compactRequested, boolean allowTrade, boolean firstRunRequested) {
      this.mainBounds = new StatValues();
      this.auxBounds = new StatValues();
      this.auxBounds.mode = 1;
      this.context = context;
      this.items = items;
      this.firstRun = true;
      this.compactMode = false;
      this.allowTrade = allowTrade;
      this.ready = true;
      // the layout pass with a null graphics creates both panels
      this.resourceLoader.render(null, this, this.mainBounds);
      // The restore must follow the layout pass, because bagPanel and detailPanel are null until
      // drawItem has run with a null Graphics.
      this.mode = savedMode;
      this.bagPanel.setArmed(true);
      this.detailPanel.selected = savedTab;
      this.bagPanel.pager.selectIndex((short)savedHead);
      this.bagPanel.moveCursor(savedCursor);
      this.bagPanel.setPageEnabled(savedFlag);
      // Reopening on the equipment panel also turns bag paging off.
      if (this.mode == 2) {
         this.bagPanel.applyPaging(false);
      }

      NetSender.prepare();
   }

   /**
    * Puts the next screen back on the bag grid with the page flag off at the given page and
    * cursor; savedTab and savedMode's other uses are left to the handlers.
    */
   public static void resetState(byte head, byte cursor) {
      savedMode = 1;
      savedFlag = false;
      savedHead = head;
      savedCursor = cursor;
   }

   /**
    * The layout draws frames and both panels first; the focused panel's highlight is then drawn on
    * top so it is not covered.
    */
   public final void paint(Graphics g) {
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      this.resourceLoader.render(g, this, this.mainBounds);
      if (this.mode == 2) {
         this.detailPanel.paintSelection(g, this.ready);
      } else if (this.mode == 1) {
         this.bagPanel.paintContent(g, this.ready);
      }

   }

   /**
    * Key codes 0 and 2 move within the focused panel; key 1 and key 3 can also hand focus between
    * panels. Every call ends by copying page, tab, cursor, page flag and mode into the statics,
    * and the method always returns false.
    */
   public final boolean handleKey(int key) {
      switch(key) {
      case 0:
      case 2:
         if (this.mode == 2) {
            this.detailPanel.navigate(key);
         } else if (this.mode == 1) {
            this.bagPanel.moveCursor(key);
         }
         break;
      case 1:
         if (this.mode == 2) {
            this.detailPanel.navigate(key);
         } else if (this.mode == 1 && this.bagPanel.isPageEnabled()) {
            if (this.bagPanel.getSelected() % GameConfig.gridColumns == 0) {
               this.mode = 2;
               savedTab = 3;
               this.detailPanel.navigate(savedTab);
            } else {
               this.bagPanel.moveCursor(key);
            }
         }
         break;
      case 3:
         if (this.mode == 2) {
            // Only tabs 3, 5, 7, 9 and 13 hand focus back to the bag, which restarts at cursor 0
            // with paging off; any other tab just moves within the equipment panel.
            switch(this.detailPanel.selected) {
            case 3:
            case 5:
            case 7:
            case 9:
            case 13:
               this.mode = 1;
               savedCursor = 0;
               this.bagPanel.moveCursor(savedCursor);
               this.bagPanel.setPageEnabled(false);
               break;
            default:
               this.detailPanel.navigate(key);
            }
         } else if (this.mode == 1) {
            this.bagPanel.moveCursor(key);
         }
         break;
      default:
         break;
      }

      savedHead = (byte)this.bagPanel.pager.selected;
      savedTab = this.detailPanel.selected;
      savedCursor = (byte)this.bagPanel.getSelected();
      savedFlag = this.bagPanel.pager.focusable;
      savedMode = this.mode;
      return false;
   }

   public final void resetPanel() {
      this.bagPanel.pager.reset();
   }

   public final byte getMode() {
      return this.mode;
   }

   public final short getCursor() {
      return this.bagPanel.getSelected();
   }

   public final void setItems(SlotGroup[] pages) {
      this.bagPanel.pages = pages;
   }

   public final short getPanelX() {
      return this.bagPanel.getHitX();
   }

   public final short getPanelY() {
      return this.bagPanel.getHitY();
   }

   public final void setTradeItems(SlotGroup[] pages) {
      this.bagPanel.pages = pages;
   }

   /**
    * Returns null when mode is neither 1 nor 2.
    */
   public final ItemInfo2 getSelectedItem() {
      if (this.mode == 2) {
         return this.getEquipItem();
      } else {
         return this.mode == 1 ? this.getBagItem() : null;
      }
   }

   /**
    * Reads the slot under the cursor on the current bag page; null unless the bag has focus and
    * paging is enabled.
    */
   public final ItemInfo2 getBagItem() {
      return this.mode == 1 && this.bagPanel.isPageEnabled() ? this.bagPanel.pages[this.bagPanel.getPageIndex()].getSlot(this.bagPanel.getSelected()) : null;
   }

   public final ItemInfo2 getEquipItem() {
      byte selected = this.detailPanel.selected;
      // Column 2 of the selected cell's row holds the equipment slot index passed to getSlot; null
      // outside mode 2.
      return this.mode == 2 ? this.detailPanel.slots.getSlot(this.detailPanel.cellData[selected][2]) : null;
   }

   public final ItemGrid getBagPanel() {
      return this.bagPanel;
   }

   public final GridPanel getDetailPanel() {
      return this.detailPanel;
   }

   /**
    * A null Graphics means the layout pass: it only creates the panels and the popup button once
    * each. Otherwise params[0] picks the element: 1 a panel chosen by params[1], 2 an icon, 3 the
    * popup button, 4 the background image.
    */
   public final void drawItem(Graphics g, short x, short y, short offsetX, short offsetY, int[] params) {
      if (g == null) {
         if (this.detailPanel == null) {
            // The equipment panel is centred horizontally using panelWidth as it stands at this
            // point, at the current posY.
            this.detailPanel = new GridPanel(this.context, GameContext.getInstance(), GameContext.getInstance().getEquipment(), (short)((GameConfig.screenWidth - this.panelWidth) / 2), this.posY, true, this.compactMode);
            this.detailPanel.setHandler((ValueListener2)this);
            this.detailPanel.setDragListener(this);
            this.detailPanel.markPressed((byte)1);
         }

         byte compact = (byte)(this.compactMode ? 1 : 0);
         if (this.bagPanel == null) {
            this.bagPanel = new ItemGrid(this.context, this.items, this.firstRun, this.allowTrade, compact);
            this.bagPanel.setSelectListener((ValueListener2)this);
            this.bagPanel.setDragListener(this);
            this.bagPanel.setSourceId((byte)2);
         }

         // The popup button is built once, at the position the layout gives its element, and
         // reports back through onAction(byte) with source 7.
         if (params[0] == 3 && this.popup == null) {
            this.popup = new ImageButton("物品整理", x + offsetX, y + offsetY, (byte)7);
            this.popup.setListener(this);
         }
      } else if (params[0] == 1) {
         switch(params[1]) {
         case 1:
            this.detailPanel.paint(g, (short)(x + offsetX), (short)(y + offsetY));
            break;
         case 2:
            this.bagPanel.paintAt(g, (short)(x + offsetX), (short)(y + offsetY));
            break;
         case 3:
            this.bagPanel.pager.draw(g, (short)(x + offsetX), (short)(y + offsetY), (short)0);
            break;
         case 4:
            // The score label sits at the element's position and the score value is drawn 20
            // pixels below it.
            UiHelper.drawTextWithAlign(g, "装备总分:", x + offsetX, y + offsetY, 0, 0);
            UiHelper.drawSign(g, totalScore, x + offsetX, y + offsetY + 20, (byte)5);
            break;
         default:
            break;
         }
      } else if (params[0] == 2) {
         UiHelper.drawIcon(g, x + offsetX, y + offsetY);
      } else if (params[0] == 3) {
         this.popup.paint(g);
      } else if (params[0] == 4) {
         g.drawImage(this.background, x + offsetX, y + offsetY, 0);
      }

   }

   public final void drawTextBlock(Graphics g, String[] texts, short x, short y, short offsetX, short offsetY, short width, short height, int color, int outlineColor, int style, int anchor, int[] params) {
      if (g == null) {
         return;
      }

      // Only element 1 with sub-kind 1 draws text, and only the first string of texts.
      if (params[0] == 1 && params[1] == 1) {
         UiHelper.drawTextWithStyle(g, texts[0], x + offsetX, y + offsetY, 4);
      }

   }

   public final void drawItemExt(Graphics g, short x, short y, short offsetX, short offsetY, short width, short height, int[] params) {
      if (g == null) {
         return;
      }

      // Case 1 draws the frame and also records its position and width, which later placement of
      // the equipment panel relies on; case 30 builds the tip button on first paint and then
      // paints it.
      switch(params[0]) {
      case 1:
         UiHelper.drawFrame(g, x + offsetX, y + offsetY, width, height, params[1]);
         super.posX = (short)(x + offsetX);
         super.posY = (short)(y + offsetY);
         this.panelWidth = width;
         return;
      case 2:
         UiHelper.drawHorizontalTrack(g, x + offsetX, y + offsetY, width);
         return;
      case 4:
         return;
      case 30:
         if (this.tipPanel == null) {
            this.tipPanel = new CloseButton(x + offsetX, y + offsetY, (byte)30);
            this.tipPanel.setListener(this);
         }

         this.tipPanel.paint(g);
         break;
      default:
         break;
      }

   }

   /**
    * A press is offered in a fixed order: tip button, equipment panel, popup, bag grid, pager,
    * then the action bar (only on screens wider than 480 pixels). The first one that claims it
    * becomes the target for the rest of the gesture.
    */
   public final boolean handlePointer(PointerState pointer) {
      boolean handled = false;
      if (pointer.pressed) {
         if (this.tipPanel != null && this.tipPanel.handleTouch(pointer)) {
            this.switchMode((byte)30);
            this.activePanel = this.tipPanel;
            handled = true;
         } else if (this.detailPanel.handleTouch(pointer)) {
            if (this.mode != 2) {
               this.mode = 2;
            }

            this.switchMode((byte)1);
            this.activePanel = this.detailPanel;
            handled = true;
            savedTab = this.detailPanel.selected;
         } else if (this.popup != null && this.popup.handleTouch(pointer)) {
            this.switchMode((byte)7);
            this.activePanel = this.popup;
            handled = true;
         } else if (this.bagPanel.handleTouch(pointer)) {
            if (this.mode != 1) {
               this.mode = 1;
            }

            this.switchMode((byte)2);
            this.activePanel = this.bagPanel;
            handled = true;
            savedCursor = (byte)this.bagPanel.getSelected();
            savedFlag = false;
         } else if (this.bagPanel.pager.handleTouch(pointer)) {
            this.mode = 1;
            this.switchMode((byte)4);
            this.activePanel = this.bagPanel.pager;
            handled = true;
            savedHead = (byte)this.bagPanel.pager.selected;
            savedFlag = true;
         } else if (GameConfig.screenWidth > 480 && ActionBar.getInstance().onTouch(pointer)) {
            this.switchMode((byte)6);
            handled = true;
         }
      } else if (this.pendingAction != 0) {
         // forward drag events to the panel that took the press
         switch(this.pendingAction) {
         case 1:
         case 2:
         case 4:
         case 7:
         case 30:
            // activePanel is whatever took the press, so it has been set whenever pendingAction is
            // one of these codes.
            this.activePanel.handleTouch(pointer);
            break;
         case 6:
            ActionBar.getInstance().onTouch(pointer);
            break;
         default:
            break;
         }

         handled = true;
      }

      // A release ends the gesture: pendingAction returns to 0, so later events are not forwarded.
      if (pointer.tapped) {
         this.switchMode((byte)0);
         handled = true;
      }

      return handled;
   }

   /**
    * Only codes 1, 2 and 4 change highlighting: 1 hovers the equipment panel, 2 arms the bag, and
    * 4 clears both. Other codes only record the target.
    */
   private void switchMode(byte action) {
      this.pendingAction = action;
      switch(action) {
      case 1:
         this.detailPanel.setHovered(true);
         this.bagPanel.setArmed(false);
         break;
      case 2:
         this.bagPanel.setArmed(true);
         this.detailPanel.setHovered(false);
         break;
      case 4:
         this.detailPanel.setHovered(false);
         this.bagPanel.setArmed(false);
         break;
      default:
         break;
      }

   }

   public final void setTab(int tab) {
      savedTab = (byte)tab;
      this.detailPanel.navigate(savedTab);
   }

   public final void onValue(byte source, int flags) {
      switch(source) {
      case 1:
      case 2:
         // Bit 2 of flags requests sending the selected item's owner; for example flags 3 gives 3
         // & 2 == 2, so the send happens and the waiting indicator appears.
         if ((flags & 2) != 0) {
            NetSender.sendItem(this.getSelectedItem().owner);
            PanelRegistry.getCanvas().showWaiting();
         }
         break;
      default:
         break;
      }
   }

   /**
    * The event is passed on to the outer listener if one is set, and then the gesture state is
    * cleared.
    */
   public final void onAction(PointerState pointer, byte source, int value) {
      if (this.listener != null) {
         this.listener.onAction(pointer, source, value);
      }

      this.switchMode((byte)0);
   }

   public final void onAction(byte source) {
      // Source 7 is the popup button and source 30 the tip button, matching the codes they were
      // created with; the tip button reports index 99 to the callback.
      switch(source) {
      case 7:
         NetSender.leave();
         PanelRegistry.getCanvas().showWaiting();
         break;
      case 30:
         if (this.callback != null) {
            this.callback.onIndexChanged(99);
         }
         break;
      default:
         break;
      }

   }

   public final void setListener(SelectListener listener) {
      this.listener = listener;
   }

   public final void setCallback(ChangeListener callback) {
      this.callback = callback;
   }

   public static void setScore(int score) {
      totalScore = score;
   }
}
