/*
 * Holds a 2-D grid of child PageScreen cells, each with an optional matching RectHitArea in
 * cellViews, and tracks one focused cell by row and column in focusIndex. The constructor makes
 * the grid the listener of every non-null cell, so a cell that calls handle(this) takes focus: the
 * old focused cell gets update() and the new one gets refresh(). Painting draws the unfocused
 * cells first and the focused one last. Pointer input first lets a press inside the grid's own
 * hitArea ask the parent to activate the grid. Then, only while the grid is active, it offers the
 * event to the active cell and after that to any other cell whose view is hit.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class CellGrid implements PageScreen, Listener {
   protected Listener parent;
   /**
    * Set by refresh() and cleared by update(); while it is false, handleEvent passes nothing to
    * the cells.
    */
   protected boolean active;
   protected PageScreen[][] cells;
   protected RectHitArea[][] cellViews;
   protected RectHitArea hitArea;
   /**
    * Row, then column, of the focused cell. It starts at 0,0 and only handle(PageScreen) changes
    * it.
    */
   protected short[] focusIndex = new short[2];

   public final boolean isReady() {
      return this.active;
   }

   public final PageScreen[][] getCells() {
      return this.cells;
   }

   public final RectHitArea getHitArea() {
      return this.hitArea;
   }

   public final void setHitArea(RectHitArea hitArea) {
      this.hitArea = hitArea;
   }

   /**
    * The column count is read from row 0, so every row must have at least as many entries as the
    * first row.
    */
   public CellGrid(PageScreen[][] cells, RectHitArea[][] cellViews) {
      this.cells = cells;
      this.cellViews = cellViews;
      this.focusIndex[0] = 0;
      this.focusIndex[1] = 0;
      if (cells != null) {
         for(int row = 0; row < cells.length; ++row) {
            for(int column = 0; column < cells[0].length; ++column) {
               if (cells[row][column] != null) {
                  // Passes this grid to the cell through handleEvent(Listener), the same call that
                  // sets parent in CellGrid, so the cell can later report itself through handle().
                  cells[row][column].handleEvent(this);
               }
            }
         }

      }
   }

   /**
    * Requires a non-null grid and a focusIndex that is in range.
    */
   public final PageScreen getFocusedCell() {
      return this.cells[this.focusIndex[0]][this.focusIndex[1]];
   }

   public void paintPage(Graphics g, Rect area) {
      if (this.cells != null) {
         if (this.cells.length != 0) {
            if (this.cells[0].length != 0) {
               // the focused cell is painted last so it stays on top
               for(int row = 0; row < this.cells.length; ++row) {
                  for(int column = 0; column < this.cells[0].length; ++column) {
                     // Cells are compared by reference, so an object placed in several slots is
                     // skipped everywhere here and is drawn once at the end, with the focused
                     // view.
                     if (this.cells[row][column] != null && this.cells[row][column] != this.cells[this.focusIndex[0]][this.focusIndex[1]]) {
                        RectHitArea view = null;
                        // A missing or short cellViews row gives a null view instead of an
                        // exception.
                        if (this.cellViews != null && row < this.cellViews.length && column < this.cellViews[row].length) {
                           view = this.cellViews[row][column];
                        }

                        this.cells[row][column].paintPage(g, view);
                     }
                  }
               }

               RectHitArea focusedView = null;
               if (this.cellViews != null && this.focusIndex[0] < this.cellViews.length && this.focusIndex[1] < this.cellViews[this.focusIndex[0]].length) {
                  focusedView = this.cellViews[this.focusIndex[0]][this.focusIndex[1]];
               }

               if (this.cells[this.focusIndex[0]][this.focusIndex[1]] != null) {
                  this.cells[this.focusIndex[0]][this.focusIndex[1]].paintPage(g, focusedView);
               }

            }
         }
      }
   }

   /**
    * Deactivates the grid and passes update() to the focused cell. On an empty grid, active is
    * left as it was.
    */
   public final void update() {
      if (this.cells != null) {
         if (this.cells.length != 0) {
            if (this.cells[0].length != 0) {
               this.cells[this.focusIndex[0]][this.focusIndex[1]].update();
               this.active = false;
            }
         }
      }
   }

   public final void refresh() {
      this.active = true;
   }

   public final void handleEvent(Listener parent) {
      this.parent = parent;
   }

   /**
    * Returns the focused cell only when focusIndex is in range and the cell reports isReady();
    * otherwise it returns null.
    */
   public final PageScreen getActiveCell() {
      if (this.cells != null && this.focusIndex[0] < this.cells.length && this.focusIndex[1] < this.cells[this.focusIndex[0]].length && this.cells[this.focusIndex[0]][this.focusIndex[1]].isReady()) {
         return this.cells[this.focusIndex[0]][this.focusIndex[1]];
      } else {
         return null;
      }
   }

   /**
    * Called by a child cell to take focus. The scan goes row by row, matches by reference, and the
    * first match wins. For example, with focus at 0,0, a call with the cell at row 1, column 2
    * updates cell 0,0, sets focusIndex to 1,2 and refreshes that cell. A cell that is not in the
    * grid changes nothing.
    */
   public final void handle(PageScreen cell) {
      if (this.cells != null) {
         if (this.cells.length != 0) {
            if (this.cells[0].length != 0) {
               for(int row = 0; row < this.cells.length; ++row) {
                  for(int column = 0; column < this.cells[row].length; ++column) {
                     if (this.cells[row][column] != null && this.cells[row][column] == cell) {
                        this.cells[this.focusIndex[0]][this.focusIndex[1]].update();
                        this.focusIndex[0] = (short)row;
                        this.focusIndex[1] = (short)column;
                        this.cells[this.focusIndex[0]][this.focusIndex[1]].refresh();
                        return;
                     }
                  }
               }

            }
         }
      }
   }

   /**
    * Returns true when the event is consumed; the area and screen arguments are not read.
    */
   public boolean handleEvent(PointerState pointer, RectHitArea area, PageScreen screen) {
      if (pointer.pressed && this.hitArea != null && this.hitArea.contains(pointer.startPos[0], pointer.startPos[1])) {
         // When the parent is a CellGrid, its handle() calls refresh() on this grid, so the active
         // check just below can already be true for this same press.
         if (this.parent != null && !this.active) {
            this.parent.handle(this);
         }
      }

      if (!this.active) {
         return false;
      } else {
         PageScreen activeCell = this.getActiveCell();
         // The active cell gets the first chance, using its own view from cellViews.
         if (activeCell != null && activeCell.handleEvent(pointer, this.cellViews[this.focusIndex[0]][this.focusIndex[1]], activeCell)) {
            return true;
         } else {
            for(int row = 0; row < this.cells.length; ++row) {
               for(int column = 0; column < this.cells[0].length; ++column) {
                  if (this.cells[row][column] != null && activeCell != this.cells[row][column]) {
                     RectHitArea view = null;
                     if (this.cellViews != null && row < this.cellViews.length && column < this.cellViews[row].length) {
                        view = this.cellViews[row][column];
                     }

                     // Other cells see the event only when their view is non-null and hitTest
                     // passes.
                     if (view != null && view.hitTest(pointer) && this.cells[row][column].handleEvent(pointer, view, this.cells[row][column])) {
                        return true;
                     }
                  }
               }
            }

            // If no cell consumed the event, it still counts as handled when the pointer hits the
            // grid's own hitArea.
            if (this.hitArea != null) {
               if (!this.hitArea.hitTest(pointer)) {
                  return false;
               } else {
                  return true;
               }
            } else {
               return false;
            }
         }
      }
   }
}
