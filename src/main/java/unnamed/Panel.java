/*
 * Abstract menu screen that paints subclass content and, above it, an optional ChoiceList overlay.
 * onAction opens the overlay on key 1 with flag bit 4, filling it from getItems. Any other key
 * closes it, and flag bit 2 passes the chosen entry to setTitle. handleTouch sends touches that
 * land in region 3 to the paged list when that list has items, and otherwise to the tree list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Panel extends MenuScreen implements SelectListener {
   protected ChoiceList overlay;
   public PagedList menuList;
   public ScrollList3 uiHandler;
   protected RichTextView focusItem;
   protected ImageButton confirmButton;
   protected ImageButton cancelButton;
   private int lastResult;

   protected abstract void drawContent(Graphics g);

   protected abstract String[] getItems();

   protected abstract void setTitle(String option);

   public void onAction(PointerState pointer, byte actionKey, int extra) {
      switch(actionKey) {
         case 1:
            if((extra & 4) != 0) {
               // The overlay object is reused if one exists, but its listener and items are reset
               // on every open.
               if(this.overlay == null) {
                  this.overlay = new ChoiceList();
               }
               this.overlay.setListener(this);
               this.overlay.setItems(this.getItems());
               return;
            }
            break;
         default:
            // Closing the overlay; flag 2 confirms the selected entry
            if(this.overlay != null) {
               if((extra & 2) != 0) {
                  // The selected entry is read from the overlay before the reference is dropped.
                  this.setTitle(this.overlay.items[this.overlay.selectedIndex]);
               }
               this.overlay = null;
            }
            break;
      }
   }

   public void onKey(int key) {
   }

   public final void paint(Graphics g) {
      this.drawContent(g);
      if(this.overlay != null) {
         this.overlay.paint(g);
      }

   }

   public void onShow() {
   }

   protected boolean handleTouch(HitRegionMap map, PointerState pointer) {
      int[] hit;
      if ((hit = map.regionAt(pointer.startPos[0], pointer.startPos[1])) == null) return false;
      // Any hit region counts as handled (true). Only a miss returns false.
      this.lastResult = hit[0];
      if(this.lastResult == 3) {
         // The paged list takes precedence. The tree list is used only when the paged list is
         // absent or empty.
         if(this.menuList != null && this.menuList.getItemCount() > 0) {
            this.menuList.handleTouch(pointer);
         } else if (this.uiHandler != null && this.uiHandler.root != null) {
            ScrollList3 h = this.uiHandler;
             TreeNode[] widgets = this.uiHandler.root.children;
            if (widgets != null && widgets.length > 0) {
               if (h.onTouch(pointer) && pointer.tapped && h.selected != null) {
                  h.selected.onSelect((byte) 0); // a tap on a row opens it (a group folds, a relation shows its ring)
               }
            }
         }
      }
      return true;
   }
}
