/*
 * Keeps a cursor over a grid of panel views where null cells are gaps, moving it by direction
 * codes and drawing each view in a state that reflects the cursor. Every view receives the grid
 * through setData. In select mode, the view under the cursor takes the direction codes itself
 * instead of the cursor moving. Code 5 switches into or out of that mode depending on the view's
 * type.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TileGrid {
   private ResultCallback listener;
   private PanelView[][] tiles;
   /**
    * Row and column of the cursor. moveCursor replaces this array with a new one, so a reference
    * taken from getCursor only sees resetCursor changes until the next move.
    */
   private short[] cursor = new short[2];
   private boolean selectMode;

   public final void setSelectMode(boolean selectMode) {
      this.selectMode = selectMode;
   }

   /**
    * Passes the grid itself to the listener, if one is set.
    */
   public final void notifyChanged() {
      if (this.listener != null) {
         this.listener.onResult(this);
      }

   }

   public TileGrid(PanelView[][] tiles) {
      this.tiles = tiles;
      this.cursor[0] = 0;
      this.cursor[1] = 0;

      for(int row = 0; row < tiles.length; ++row) {
         for(int column = 0; column < tiles[row].length; ++column) {
            if (tiles[row][column] != null) {
               tiles[row][column].setData(this);
            }
         }
      }

   }

   /**
    * Rows are assumed as wide as row 0. Views are drawn in state 1; the cursor's view is drawn in
    * state 2, or in select mode in state 3 after all others.
    */
   public final void paint(Graphics g) {
      PanelView selected = null;

      for(int row = 0; row < this.tiles.length; ++row) {
         for(int column = 0; column < this.tiles[0].length; ++column) {
            if (this.tiles[row][column] != null) {
               if (this.cursor[0] >= 0 && this.cursor[0] < this.tiles.length) {
                  if (this.cursor[1] >= 0 && this.cursor[1] < this.tiles[0].length) {
                     // Compared by identity, so the same view placed in several cells is
                     // highlighted in each of them.
                     if (this.tiles[this.cursor[0]][this.cursor[1]] == this.tiles[row][column]) {
                        if (this.selectMode) {
                           selected = this.tiles[row][column];
                        } else {
                           this.tiles[row][column].draw(g, (byte)2);
                        }
                     } else {
                        this.tiles[row][column].draw(g, (byte)1);
                     }
                  }
               } else {
                  this.tiles[row][column].draw(g, (byte)1);
               }
            }
         }
      }

      // the selected tile is drawn last so it stays on top
      if (selected != null) {
         selected.draw(g, (byte)3);
      }

   }

   public final void moveCursor(int direction) {
      if (this.tiles.length > 0) {
         // With no rows nothing happens. In select mode with a view under the cursor, the code is
         // forwarded to that view instead.
         if (!this.selectMode || this.tiles[this.cursor[0]][this.cursor[1]] == null) {
            short[] next = null;
            switch(direction) {
            case 0:
               if (this.cursor[0] - 1 >= 0) {
                  short[] above = new short[2];
                  above[0] = (short)(this.cursor[0] - 1);
                  above[1] = this.cursor[1];
                  // An empty cell straight above falls back to the nearest view in that row. If
                  // the row has none, next stays null and the cursor does not move.
                  if (this.tiles[above[0]][above[1]] == null) {
                     above = this.findNearest(above);
                  }

                  next = above;
               }
               break;
            case 1:
               // Left and right jump over gaps to the next view in the same row, or leave the
               // cursor in place.
               next = this.findLeft(this.cursor);
               break;
            case 2:
               if (this.cursor[0] + 1 < this.tiles.length) {
                  short[] below = new short[2];
                  below[0] = (short)(this.cursor[0] + 1);
                  below[1] = this.cursor[1];
                  if (this.tiles[below[0]][below[1]] == null) {
                     below = this.findNearest(below);
                  }

                  next = below;
               }
               break;
            case 3:
               next = this.findRight(this.cursor);
               break;
            case 5:
               if (this.tiles[this.cursor[0]][this.cursor[1]] != null) {
                  // Code 5 on a TextButton or EmotionButton is handed to the view and leaves
                  // select mode; on any other view it only turns select mode on.
                  if (!(this.tiles[this.cursor[0]][this.cursor[1]] instanceof TextButton) && !((Object)this.tiles[this.cursor[0]][this.cursor[1]] instanceof EmotionButton)) {
                     this.selectMode = true;
                     break;
                  }
                  this.selectMode = false;
                  this.tiles[this.cursor[0]][this.cursor[1]].setMode(direction);
                  return;
               }
            }

            // Codes other than 0, 1, 2, 3 and 5 leave next null and change nothing.
            if (next != null) {
               this.cursor = next;
            }

         } else {
            this.tiles[this.cursor[0]][this.cursor[1]].setMode(direction);
         }
      }
   }

   /**
    * Returns the closest non-null cell left of the position in its row, or null.
    */
   private short[] findLeft(short[] position) {
      for(int column = position[1] - 1; column >= 0; --column) {
         if (this.tiles[position[0]][column] != null) {
            return new short[]{position[0], (short)column};
         }
      }

      return null;
   }

   private short[] findRight(short[] position) {
      for(int column = position[1] + 1; column < this.tiles[0].length; ++column) {
         if (this.tiles[position[0]][column] != null) {
            return new short[]{position[0], (short)column};
         }
      }

      return null;
   }

   /**
    * Measures the gap to the nearest view on each side, using -1 where there is none, and prefers
    * the left on ties. For column 3 with views at 1 and 6, the distances are 2 and 3, so column 1
    * is chosen. With no view on the left, -1 is not above the right distance, findLeft returns
    * null and the right view is used.
    */
   private short[] findNearest(short[] position) {
      short leftDistance = -1;

      int column;
      for(column = position[1] - 1; column >= 0; --column) {
         if (this.tiles[position[0]][column] != null) {
            leftDistance = (short)(position[1] - column);
            break;
         }
      }

      short rightDistance = -1;

      for(column = position[1] + 1; column < this.tiles[0].length; ++column) {
         if (this.tiles[position[0]][column] != null) {
            rightDistance = (short)(column - position[1]);
            break;
         }
      }

      short[] nearest;
      if (leftDistance <= rightDistance) {
         if ((nearest = this.findLeft(position)) == null) {
            nearest = this.findRight(position);
         }
      } else if ((nearest = this.findRight(position)) == null) {
         nearest = this.findLeft(position);
      }

      return nearest;
   }

   /**
    * Writes into the current cursor array in place without checking bounds.
    */
   public final void resetCursor(short row, short column) {
      this.cursor[0] = row;
      this.cursor[1] = column;
   }

   public final void setListener(ResultCallback listener) {
      this.listener = listener;
   }

   public final short[] getCursor() {
      return this.cursor;
   }

   public final PanelView[][] getTiles() {
      return this.tiles;
   }
}
