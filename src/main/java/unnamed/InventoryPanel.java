/*
 * Drives a two-sided item panel: seven backpack cells, seven inventory cells filled from a paged
 * bag menu, two counters, two value lines, and trade, cancel and close buttons. A layout renderer
 * calls drawItem, drawTextBlock and drawItemExt, first with a null Graphics to record cell hit
 * boxes and create buttons, then on each paint to draw every entry. handleTouch routes touches
 * through a press, drag and release state machine kept in pendingAction and pendingFlags, and
 * reports results as index codes to the ChangeListener. The mode and selectedIndex fields pick
 * which cell, counter or menu item is focused for painting, keys and onResult.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InventoryPanel implements SelectListener, ItemRenderer, TmCallback, ValueListener2, ActionListener, ItemDrawer, TouchHandler {
   /**
    * Focus mode: 0 backpack cell, 1 inventory cell, 2 counters, 3 bag menu; paint, onResult and
    * the touch flags all branch on it. The constructor replaces this default with 3.
    */
   private int mode = 2;
   /**
    * Index within the group picked by mode: a cell 0 to 6 in modes 0 and 1, a counter 0 or 1 in
    * mode 2.
    */
   private int selectedIndex = 0;
   private int[] counters = new int[2];
   private int[] slotValues = new int[2];
   private boolean activatable;
   private boolean selectable;
   private boolean confirming;
   private SlotGroup inventory;
   /**
    * For each of the seven inventory slots, the bag page and slot its item came from, or -1 in
    * both when empty; clearSlot uses it to re-enable the source item.
    */
   private short[][] slotGrid;
   private SlotGroup backpack;
   public ItemGrid menu;
   private boolean active;
   private MapRenderer resources;
   private StatValues inputState;
   public ItemTooltip painter;
   public int index;
   /**
    * Packed cell origins, top in the high 16 bits and left in the low 16; indexes 0 to 6 are
    * backpack cells and 7 to 13 inventory cells.
    */
   private int[] hitBoxes;
   /**
    * Every cell's hit box takes the size of the cell background image.
    */
   private final short cellWidth = (short)ImageBank.getTouchPointImage(4).getWidth();
   private final short cellHeight = (short)ImageBank.getTouchPointImage(4).getHeight();
   private HitRegionMap hitTester;
   private TouchHandler activeWidget;
   private ImageButton[] subWidgets;
   private int offsetX;
   private int offsetY;
   private ChangeListener listener;
   /**
    * Bits gathered during one touch: 1 empty cell, 2 occupied cell, 4 retouch of the focused
    * target, 8 newly focused target, 16 hold fired, 32 dragged. Cleared on release.
    */
   private byte pendingFlags;
   /**
    * Which target the current press began on, set by setState: 1 menu, 2 pager, 3 trade button, 4
    * cancel button, 5 inventory cell, 6 backpack cell, 7 counter area, 30 close button, 0 none.
    */
   private byte pendingAction;
   private CloseButton dialog;
   /**
    * Top-left of the focused cell, refreshed while drawing so paint can place the corners, tooltip
    * and dragged icon.
    */
   public int cursorX;
   public int cursorY;

   public final void drawItem(Graphics g, ItemInfo2 item, byte style, int x, int y, String emptyText) {
      this.painter.show(g, item, style, x, y, emptyText);
   }

   public InventoryPanel(int index) {
      this.index = index;
      this.resources = new MapRenderer("mf", "122.mf");
      this.inputState = new StatValues();
      this.painter = new ItemTooltip(this);
      Image.createRGBImage(TextUtil.createArgbBuffer(40, 40, 1175057, 75), 40, 40, true);
      this.active = true;
      this.mode = 3;
      this.selectedIndex = 0;
      this.counters = new int[2];
      this.slotValues = new int[2];
      this.inventory = new SlotGroup((byte)7, (byte)0, true);
      this.backpack = new SlotGroup((byte)7, (byte)0, true);
      this.slotGrid = new short[7][2];

      // -1 marks a slot with no recorded source, which clearSlot ignores.
      for(int row = 0; row < this.slotGrid.length; ++row) {
         for(int col = 0; col < this.slotGrid[row].length; ++col) {
            this.slotGrid[row][col] = -1;
         }
      }

      UiHelper.markAllItemsRead();
      this.menu = new ItemGrid(this, GameContext.getInstance().getBagSlots(), true, false, (byte)1);
      this.menu.setSelectListener(this);
      this.menu.setDragListener(this);
      this.menu.setSourceId((byte)1);
      ScrollableMenu pager = this.menu.pager;
      // The pager starts unfocusable; handleKey treats a focusable pager as the signal to leave
      // the menu.
      pager.focusable = false;
      this.hitTester = new HitRegionMap(this.resources, this.inputState, 3, 0, 0);
      this.hitBoxes = new int[14];
      // Rendering with a null Graphics runs the g == null branches of the draw callbacks, filling
      // hitBoxes and creating the buttons before any touch reads them.
      this.resources.render((Graphics)null, this, this.inputState);
      // State 1 makes the menu selectable from the start.
      this.setState((byte)1);
   }

   /**
    * Puts a bag item into inventory slot target and records its origin. If the slot is taken, the
    * old source is re-enabled first, so placing page 1 slot 3 over a slot holding page 0 slot 5
    * frees page 0 slot 5, then records (1, 3). The new source is disabled so it cannot be placed
    * twice.
    */
   public final void setItemAt(ItemInfo2 item, short page, short slot, short target) {
      if(this.inventory.getSlot(target) != null) {
         this.clearSlot(this.slotGrid[target][0], this.slotGrid[target][1], target);
      }

      this.slotGrid[target][0] = page;
      this.slotGrid[target][1] = slot;
      ItemInfo2 source = this.menu.pages[page].getSlot(slot);
      source.enabled = false;
      this.setInventoryItem(item, target);
   }

   /**
    * Moves selectedIndex to the lowest empty inventory slot; if all are full it stays as it was.
    */
   public final void selectFirstEmpty() {
      for(int slot = 0; slot < this.inventory.getSlots().length; ++slot) {
         if(this.inventory.getSlot(slot) == null) {
            this.selectedIndex = slot;
            break;
         }
      }

   }

   /**
    * Releases an inventory slot: forgets its origin, re-enables the source item in the bag and
    * empties the slot. A negative page or slot, as stored for an empty slot, makes it a no-op.
    */
   public final void clearSlot(short page, short slot, short target) {
      if(slot >= 0 && page >= 0 && page >= 0) {
         this.slotGrid[target][0] = -1;
         this.slotGrid[target][1] = -1;
         ItemInfo2 source = GameContext.getInstance().getBag(page).getSlot(slot);
         source.enabled = true;
         this.setInventoryItem((ItemInfo2)null, target);
      }

   }

   public final void paint(Graphics g) {
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      // Layout rendering comes first because it updates cursorX and cursorY for the focused cell,
      // which the mode branches below draw at.
      this.resources.render(g, this, this.inputState);
      if(this.mode == 0) {
         UiHelper.drawSelectionCorners(g, this.cursorX, this.cursorY);
         // The tooltip sits 22 pixels right of and below the cell corner; the last argument is the
         // text for an empty slot.
         this.painter.show(g, this.backpack.getSlot(this.selectedIndex), (byte)0, this.cursorX + 22, this.cursorY + 22, "无物品");
      } else if(this.mode == 1) {
         ItemInfo2 dragged;
         // While dragging, offsetX and offsetY hold the pointer delta so the icon follows the
         // finger; both are zero otherwise.
         if((dragged = this.inventory.getSlot(this.selectedIndex)) != null) {
            UiHelper.drawItemIcon(g, dragged, this.cursorX + this.offsetX, this.cursorY + this.offsetY + 1);
         }

         UiHelper.drawSelectionCorners(g, this.cursorX, this.cursorY);
         this.painter.show(g, this.inventory.getSlot(this.selectedIndex), (byte)0, this.cursorX + 22, this.cursorY + 22, "无物品");
      } else if(this.mode == 3) {
         this.menu.paintContent(g, true);
         // In menu mode the cursor follows the menu's own hit cell instead.
         this.cursorX = this.menu.getHitX();
         this.cursorY = this.menu.getHitY();
      } else if(this.mode == 2) {
         g.setColor(56832);
      }

   }

   /**
    * Acts only while active. Key 0 with a focusable pager takes focus off the pager, switches to
    * counter mode and deactivates the panel, after which every key is ignored; otherwise keys 0 to
    * 3 move the menu cursor and other keys do nothing.
    */
   public final void handleKey(int key) {
      if(this.active) {
         switch(key) {
         case 0:
            ScrollableMenu pager;
            if((pager = this.menu.pager).focusable) {
               pager.focusable = false;
               this.active = false;
               this.mode = 2;
               return;
            }

            this.menu.moveCursor(key);
            break;
         case 1:
         case 2:
         case 3:
            this.menu.moveCursor(key);
         }

      }
   }

   /**
    * Turning selection off also drops any pending confirmation; setActivatable keeps the same
    * rule.
    */
   public final void setSelectable(boolean selectable) {
      this.selectable = selectable;
      if(!selectable) {
         this.confirming = false;
      }

   }

   public final boolean isActivatable() {
      return this.activatable;
   }

   public final void setActivatable(boolean activatable) {
      this.activatable = activatable;
      if(!activatable) {
         this.confirming = false;
      }

   }

   public final boolean isConfirming() {
      return this.confirming;
   }

   public final void setConfirming(boolean confirming) {
      this.confirming = confirming;
   }

   public final int getSelectedIndex() {
      return this.selectedIndex;
   }

   public final int getMode() {
      return this.mode;
   }

   public final SlotGroup getBackpack() {
      return this.backpack;
   }

   public final SlotGroup getInventory() {
      return this.inventory;
   }

   /**
    * The only code here that writes backpack slots.
    */
   public final void setBackpackItem(ItemInfo2 item, int slot) {
      this.backpack.setSlot(slot, item);
   }

   private void setInventoryItem(ItemInfo2 item, int slot) {
      this.inventory.setSlot(slot, item);
   }

   /**
    * slot must be 0 or 1; both values are drawn by layout entries of type 4.
    */
   public final int getSlotValue(int slot) {
      return this.slotValues[slot];
   }

   public final void setSlotValue(byte slot, int value) {
      this.slotValues[slot] = value;
   }

   /**
    * Counters 0 and 1 are drawn by type-5 entries and can be focused in mode 2.
    */
   public final void setCounter(byte slot, int value) {
      this.counters[slot] = value;
   }

   /**
    * Callback for image-type layout entries, with entry[0] the kind and entry[1] its index, placed
    * at x + dx, y + dy. A null Graphics means the layout pass; otherwise the entry is drawn.
    */
   public final void drawItem(Graphics g, short x, short y, short dx, short dy, int[] entry) {
      if(g == null) {
         // layout pass: remember slot positions (top in the high 16 bits, left in the low 16 bits)
         if(entry[0] == 1) {
            // Example: x 10, dx 5, y 100, dy 20 stores (120 << 16) | 15; both coordinates must be
            // non-negative and below 65536 to unpack correctly.
            this.hitBoxes[entry[1]] = dy + y << 16 | x + dx;
         } else if(entry[0] == 2) {
            this.hitBoxes[7 + entry[1]] = dy + y << 16 | x + dx;
         } else if(entry[0] == 7) {
            // Buttons are built once, at their first layout position, and report to onAction(byte)
            // with codes 3 and 4.
            if(this.subWidgets == null) {
               this.subWidgets = new ImageButton[2];
            }

            if(entry[1] == 1) {
               if(this.subWidgets[0] == null) {
                  this.subWidgets[0] = new ImageButton("交易", x + dx, y + dy, (byte)3);
                  this.subWidgets[0].setListener(this);
               }
            } else if(entry[1] == 2 && this.subWidgets[1] == null) {
               this.subWidgets[1] = new ImageButton("取消", x + dx, y + dy, (byte)4);
               this.subWidgets[1].setListener(this);
            }
         }

      } else {
         if(entry[0] == 1) {
            int cellX = x + dx;
            int cellY = y + dy;
            int slot = entry[1];
            // Anchor 20 is TOP | LEFT; the item icon is inset 2 pixels inside the cell.
            g.drawImage(ImageBank.getTouchPointImage(4), cellX, cellY, 20);
            // Slots past the group's capacity show only an empty cell.
            if(slot < this.backpack.getCapacity()) {
               ItemInfo2 item;
               if((item = this.backpack.getSlot(slot)) != null) {
                  UiHelper.drawItemIcon(g, item, cellX + 2, cellY + 2);
               }
            }

            // Records the focused cell for paint, only while backpack focus is active.
            if(this.mode == 0 && this.selectedIndex == slot) {
               this.cursorX = x + dx;
               this.cursorY = y + dy;
            }
         } else {
            if(entry[0] == 2) {
               int cellX = x + dx;
               int cellY = y + dy;
               int slot = entry[1];
               g.drawImage(ImageBank.getTouchPointImage(4), cellX, cellY, 20);
               if(slot < this.inventory.getCapacity()) {
                  ItemInfo2 item;
                  if((item = this.inventory.getSlot(slot)) != null) {
                     UiHelper.drawItemIcon(g, item, cellX + 2, cellY + 2);
                  }
               }

               if(this.mode == 1 && this.selectedIndex == slot) {
                  this.cursorX = x + dx;
                  this.cursorY = y + dy;
               }
            } else if(entry[0] == 3) {
               this.menu.paintAt(g, (short)(x + dx), (short)(y + dy));
            } else if(entry[0] == 4) {
               // Type 4 draws the two slot values: indexes 0 and 1 are their icons, 2 and 3 the
               // numbers.
               if(entry[1] == 0) {
                  UiHelper.drawIconAndWidth(g, (byte)0, x + dx, y + dy);
               } else if(entry[1] == 2) {
                  UiHelper.drawNumberWithSeparators(g, this.slotValues[0], x + dx, y + dy);
               } else if(entry[1] == 1) {
                  UiHelper.drawIconAndWidth(g, (byte)1, x + dx, y + dy);
               } else if(entry[1] == 3) {
                  UiHelper.drawNumberWithSeparators(g, this.slotValues[1], x + dx, y + dy);
               }
            } else if(entry[0] == 5) {
               if(entry[1] == 0) {
                  UiHelper.drawIconAndWidth(g, (byte)0, x + dx, y + dy);
               } else if(entry[1] == 2) {
                  UiHelper.drawNumberWithSeparators(g, this.counters[0], x + dx, y + dy);
                  // The focused counter gets a 50 by 15 frame starting 3 pixels above the number.
                  if(this.mode == 2 && this.selectedIndex == 0) {
                     UiHelper.drawSelectionCornersSized(g, x + dx, y + dy - 3, 50, 15);
                  }
               } else {
                  if(entry[1] == 1) {
                     UiHelper.drawIconAndWidth(g, (byte)1, x + dx, y + dy);
                     return;
                  }

                  if(entry[1] == 3) {
                     UiHelper.drawNumberWithSeparators(g, this.counters[1], x + dx, y + dy);
                     if(this.mode == 2 && this.selectedIndex == 1) {
                        UiHelper.drawSelectionCornersSized(g, x + dx, y + dy - 3, 50, 15);
                     }
                  }
               }
            } else if(entry[0] == 6) {
               // Pager entries are numbered from 1 in the layout but from 0 by the pager.
               this.menu.pager.draw(g, (short)(x + dx), (short)(y + dy), (short)(entry[1] - 1));
            } else if(entry[0] == 7) {
               if(entry[1] == 1) {
                  this.subWidgets[0].paint(g);
               } else if(entry[1] == 2) {
                  this.subWidgets[1].paint(g);
               }
            }
         }

      }
   }

   /**
    * Only draws; the layout pass is ignored. Type 1 labels are centred on x + dx and shown only
    * while their flag allows: index 1 needs activatable, index 0 needs selectable.
    */
   public final void drawTextBlock(Graphics g, String[] texts, short x, short y, short dx, short dy, short width, short height, int extraA, int extraB, int extraC, int extraD, int[] entry) {
      if(g != null) {
         if(entry[0] == 0) {
            UiHelper.drawTextWithAlign(g, texts[0], x + dx, y + dy, 4, 0);
         } else {
            if(entry[0] == 1) {
               g.setColor(9956608);
               if(this.activatable && entry[1] == 1) {
                  g.drawString(texts[0], x + dx - g.getFont().stringWidth(texts[0]) / 2, y + dy, 20);
               }

               if(this.selectable && entry[1] == 0) {
                  g.drawString(texts[0], x + dx - g.getFont().stringWidth(texts[0]) / 2, y + dy, 20);
               }
            }

         }
      }
   }

   /**
    * Frames, names and the close button. Type 1 index 0 uses frame style 0 and indexes 1 to 3
    * style 1; type 2 index 0 draws the context's tradePartner and index 1 its nickname; type 4 is
    * a track as wide as the entry.
    */
   public final void drawItemExt(Graphics g, short x, short y, short dx, short dy, short width, short height, int[] entry) {
      if(g != null) {
         if(entry[0] == 1) {
            switch(entry[1]) {
            case 0:
               UiHelper.drawFrame(g, x + dx, y + dy, width, height, 0);
               break;
            case 1:
            case 2:
            case 3:
               UiHelper.drawFrame(g, x + dx, y + dy, width, height, 1);
            }
         } else {
            GameContext context;
            if(entry[0] == 2) {
               if(entry[1] == 0) {
                  g.setColor(16776960);
                  // The clip is reset to the full screen so an earlier clip cannot cut the name.
                  g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                  g.drawString(GameContext.getInstance().tradePartner, x + dx, y + dy, 20);
                  return;
               }

               if(entry[1] == 1) {
                  g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                  g.setColor(16776960);
                  context = GameContext.getInstance();
                  g.drawString(context.nickname, x + dx, y + dy, 20);
                  return;
               }
            } else if(entry[0] == 4) {
               UiHelper.drawHorizontalTrack(g, x + dx, y + dy, width);
               return;
            }

            if(entry[0] == 30) {
               // The close button is made on first draw at that position and reports code 30.
               if(this.dialog == null) {
                  this.dialog = new CloseButton(x + dx, y + dy, (byte)30);
                  this.dialog.setListener(this);
               }

               this.dialog.paint(g);
               return;
            }
         }

      }
   }

   /**
    * Acts only if the focused item's owner matches the given id: a backpack item sends a packet
    * tagged with this panel's index, an inventory or menu item sends navigation, and counter mode
    * does nothing.
    */
   public final void onResult(ObjectId stream) {
      ItemInfo2 item;
      if(this.mode == 0) {
         if((item = this.backpack.getSlot(this.selectedIndex)) != null && item.owner.matches(stream)) {
            NetSender.sendPacket(this.index, stream);
            return;
         }
      } else if(this.mode == 1) {
         if((item = this.inventory.getSlot(this.selectedIndex)) != null && item.owner.matches(stream)) {
            NetSender.sendNavigation(stream);
            return;
         }
      } else {
         if(this.mode == 3 && (item = this.menu.getSelectedItem()) != null && item.owner.matches(stream)) {
            NetSender.sendNavigation(stream);
            return;
         }

      }
   }

   /**
    * Returns the first empty inventory slot from 0 to 6, or -1 when all seven are full.
    */
   public final int findFreeInventorySlot() {
      for(int slot = 0; slot < 7; ++slot) {
         if(this.inventory.getSlot(slot) == null) {
            return slot;
         }
      }

      return -1;
   }

   /**
    * A press picks one target in priority order: close button, menu, pager, trade, cancel, then
    * cells and counter areas. Later events while pressed go to that target, and release finishes
    * the gesture and resets the state. Every event returns true.
    */
   public final boolean handleTouch(PointerState pointer) {
      if(pointer.pressed) {
         if(this.dialog != null && this.dialog.handleTouch(pointer)) {
            this.setState((byte)30);
            this.activeWidget = this.dialog;
         } else if(this.menu.handleTouch(pointer)) {
            this.setState((byte)1);
            this.mode = 3;
            this.activeWidget = this.menu;
         } else if(this.menu.pager.handleTouch(pointer)) {
            this.setState((byte)2);
            this.activeWidget = this.menu.pager;
         } else if(this.subWidgets[0] != null && this.subWidgets[0].handleTouch(pointer)) {
            this.setState((byte)3);
            this.activeWidget = this.subWidgets[0];
         } else if(this.subWidgets[1] != null && this.subWidgets[1].handleTouch(pointer)) {
            this.setState((byte)4);
            this.activeWidget = this.subWidgets[1];
         } else {
            short touchX = pointer.startPos[0];
            short touchY = pointer.startPos[1];
            int count = this.hitBoxes.length;
            int found = -1;

            // Linear scan where the first match wins; edges count as inside, so a box spans
            // cellWidth + 1 pixels.
            for(int i = 0; i < count; ++i) {
               int left = this.hitBoxes[i] & 0xffff;
               int top = this.hitBoxes[i] >> 16 & 0xffff;
               if(touchX >= left && touchX <= left + this.cellWidth && touchY >= top && touchY <= top + this.cellHeight) {
                  found = i;
                  break;
               }
            }

            byte hit;
            if((hit = (byte)found) != -1) {
               // Hits 0 to 6 are backpack cells; 7 to 13 map to inventory slots 0 to 6.
               if(hit < 7) {
                  if(hit == this.selectedIndex) {
                     if(this.mode == 0) {
                        this.pendingFlags |= 4;
                     } else {
                        this.pendingFlags |= 8;
                     }
                  } else {
                     this.pendingFlags |= 8;
                  }

                  if(this.backpack.getSlot(hit) != null) {
                     this.pendingFlags |= 2;
                  } else {
                     this.pendingFlags |= 1;
                  }

                  this.mode = 0;
                  this.selectedIndex = hit;
                  this.setState((byte)6);
               } else {
                  // Example: with mode 1 and slot 2 focused, hit 9 is slot 2 again, so bit 4 is
                  // set, plus bit 2 if slot 2 holds an item; any other cell or mode sets bit 8
                  // instead.
                  if(hit - 7 == this.selectedIndex) {
                     if(this.mode == 1) {
                        this.pendingFlags |= 4;
                     } else {
                        this.pendingFlags |= 8;
                     }
                  } else {
                     this.pendingFlags |= 8;
                  }

                  if(this.inventory.getSlot(hit - 7) != null) {
                     this.pendingFlags |= 2;
                  } else {
                     this.pendingFlags |= 1;
                  }

                  this.mode = 1;
                  this.selectedIndex = hit - 7;
                  this.setState((byte)5);
               }
            } else {
               int[] region;
               // Region 3 focuses counter 0 and region 4 counter 1; any other region still begins
               // state 7 without changing focus.
               if((region = this.hitTester.regionAt(touchX, touchY)) != null) {
                  if(region[0] == 3) {
                     if(this.mode == 2 && this.selectedIndex == 0) {
                        this.pendingFlags |= 4;
                     } else {
                        this.pendingFlags |= 8;
                     }

                     this.mode = 2;
                     this.selectedIndex = 0;
                  } else if(region[0] == 4) {
                     if(this.mode == 2 && this.selectedIndex == 1) {
                        this.pendingFlags |= 4;
                     } else {
                        this.pendingFlags |= 8;
                     }

                     this.mode = 2;
                     this.selectedIndex = 1;
                  }

                  this.setState((byte)7);
               }
            }
         }
      } else if(this.pendingAction != 0) {
         switch(this.pendingAction) {
         case 1:
         case 2:
         case 3:
         case 4:
         case 30:
            // Button, menu and pager gestures are forwarded whole to the widget chosen on press.
            this.activeWidget.handleTouch(pointer);
            break;
         case 5:
         case 6:
            // A hold on an occupied cell reports code 1 through onValue.
            if(pointer.holdFired) {
               this.pendingFlags |= 16;
               this.onValue(this.pendingAction, this.pendingFlags);
            }

            if(pointer.moved) {
               this.pendingFlags |= 32;
               // The drag offset is measured from the press position and moves the icon drawn in
               // paint.
               this.setOffset(pointer.currentPos[0] - pointer.startPos[0], pointer.currentPos[1] - pointer.startPos[1]);
            }
         }
      }

      if(pointer.tapped) {
         // Release snaps any dragged icon back.
         if((this.offsetX | this.offsetY) != 0) {
            this.setOffset(0, 0);
         }

         switch(this.pendingAction) {
         case 5:
         case 6:
            this.onAction(pointer, this.pendingAction, this.pendingFlags);
            break;
         case 7:
            // Releasing on a counter that was already focused reports code 5.
            if((this.pendingFlags & 4) != 0) {
               this.listener.onIndexChanged(5);
            }
         }

         // Flags and state are cleared after every release, so the next press starts fresh.
         this.pendingFlags = 0;
         this.setState((byte)0);
      }

      return true;
   }

   /**
    * Records the gesture state; state 1 lets the menu take selection, any other non-zero state
    * blocks it, and 0 leaves it unchanged.
    */
   private void setState(byte action) {
      this.pendingAction = action;
      if(action == 1) {
         this.menu.setSelectable(true);
      } else {
         if(action != 0) {
            this.menu.setSelectable(false);
         }

      }
   }

   private void setOffset(int x, int y) {
      this.offsetX = x;
      this.offsetY = y;
   }

   public final void setListener(ChangeListener listener) {
      this.listener = listener;
   }

   /**
    * Button codes: trade (3) reports 6, while cancel (4) and close (30) both report 4. The
    * listener must be set before any notification.
    */
   public final void onAction(byte action) {
      switch(action) {
      case 3:
         this.listener.onIndexChanged(6);
         break;
      case 4:
         this.listener.onIndexChanged(4);
         break;
      case 30:
         this.listener.onIndexChanged(4);
      }

   }

   /**
    * Reports 1 only when the held cell holds an item (bit 2).
    */
   public final void onValue(byte action, int flags) {
      if((flags & 2) != 0) {
         this.listener.onIndexChanged(1);
      }

   }

   /**
    * Finishes a gesture. Without a drag, a retouch of the focused target (bit 4) reports 7. After
    * dragging an occupied source, the hold position is the drop point: from the menu (1) onto a
    * region of type 5 reports 0, from an inventory cell (5) onto the menu reports 2, and other
    * sources report nothing. handleTouch passes only 5 or 6 here.
    */
   public final void onAction(PointerState pointer, byte action, int flags) {
      if((flags & 32) == 0) {
         switch(action) {
         case 1:
         case 5:
         case 6:
            if((flags & 4) != 0) {
               this.listener.onIndexChanged(7);
            }
            break;
         }

      } else {
         if((flags & 2) != 0) {
            short holdX = pointer.holdPos[0];
            short holdY = pointer.holdPos[1];
            switch(action) {
            case 1:
               int[] region;
               if((region = this.hitTester.regionAt(holdX, holdY)) != null && region[0] == 5) {
                  this.listener.onIndexChanged(0);
               }
               break;
            case 2:
            case 3:
            case 4:
            default:
               break;
            case 5:
               if(this.menu.hitTest(holdX, holdY)) {
                  this.listener.onIndexChanged(2);
               }
            }
         }

      }
   }
}
