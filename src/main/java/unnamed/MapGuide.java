/*
 * Drives a single on-screen touch pad laid out from a renderer file, in which a HitRegionMap turns
 * touch points into region records of kind and variant. Mode 0 disables the pad. Mode 1 acts as a
 * drag joystick that sends direction commands, and mode 2 picks a key by sliding and sends it on
 * release. Mode 3 sends direction keys on press and drag and also offers a close button. Pointer
 * phases are claimed into three slots: A for direction and base cells, B for the close button and
 * C for the toggle cell. Each claimed pointer is routed back to its own handling until release.
 * drawItem records the pad centre and base position during rendering, and paint and the drag logic
 * use them afterwards.
 */
package unnamed;

import com.evrabex.king.Control.GameControl;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapGuide implements ItemRenderer, ActionListener {
   /**
    * Created lazily by getInstance and shared by all callers.
    */
   private static MapGuide instance;
   private StatValues model;
   private MapRenderer renderer;
   private HitRegionMap map;
   private Image marker;
   private Image markerSel;
   private Image hintImg;
   private Image nodeImg;
   private Image backImg;
   /**
    * When false, findCell refuses most cells, drawItem skips the pad graphics and paint draws the
    * back image with a different transform; the toggle cell (6,0) flips it.
    */
   private boolean autoMode = true;
   /**
    * Drag anchor for the mode 1 joystick line; -1 while idle, and drawItem draws the line only
    * when the value is positive.
    */
   private int clickX;
   private int clickY;
   /**
    * Latest touch point of the claimed pointer, updated on press and on move.
    */
   private int lastX;
   private int lastY;
   /**
    * Last event seen: 0 after a press, 3 after a move, -1 when reset; replayed when a pointer
    * arrives with no new event.
    */
   private int phase;
   /**
    * Region record of the touched cell, where [0] is the kind and [1] the variant. Kinds 1 to 4
    * are direction keys, 5 is key 5, 6 is the toggle or joystick cell and 7 is the pad base.
    */
   private int[] pathCells;
   /**
    * Pad centre computed from the marker image on its first draw; 0 means not yet computed.
    */
   private int centerX;
   private int centerY;
   /**
    * 0 for none, otherwise 1 up, 2 left, 3 down or 4 right, matching onKey(direction - 1) and the
    * hint image chosen in drawItem.
    */
   private int direction;
   private ImageButton closeBtn;
   /**
    * When set, the close button is neither painted nor able to claim a pointer.
    */
   private boolean locked;
   /**
    * Phase ids of the pointers owning slots A, B and C; -1 marks a free slot.
    */
   private byte pendingA = -1;
   private byte pendingB = -1;
   private byte pendingC = -1;
   /**
    * Position of the base region (7,1) captured during rendering, where paint then draws the back
    * image.
    */
   private int drawX;
   private int drawY;
   private int mode = 3;

   /**
    * The model's Y offset is the screen height, and the close button sits 98 pixels from the right
    * edge and 52 from the bottom.
    */
   private MapGuide() {
      this.model = new StatValues();
      this.renderer = new MapRenderer("mf", "202.mf");
      this.model.mode = 1;
      this.model.setOffsetX((short)0);
      this.model.setOffsetY(GameConfig.screenHeight);
      this.marker = ImageBank.getTouchPointImage(8);
      this.markerSel = ImageBank.getTouchPointImage(20);
      this.hintImg = ImageBank.getTouchPointImage(9);
      this.nodeImg = ImageBank.getTouchPointImage(7);
      this.backImg = ImageBank.getTouchPointImage(0);
      this.closeBtn = new ImageButton((String)null, GameConfig.screenWidth - 98, GameConfig.screenHeight - 52, ImageBank.getTouchPointImage(10), ImageBank.getTouchPointImage(46));
      this.closeBtn.setListener(this);
      this.map = new HitRegionMap(this.renderer, this.model, 1, 0, 0);
      this.resetState();
   }

   /**
    * Values outside 0 to 3 are ignored and the current mode is kept.
    */
   public final void setMode(int mode) {
      if(mode >= 0 && mode < 4) {
         this.mode = mode;
      }

   }

   public final int getMode() {
      return this.mode;
   }

   /**
    * Clears the touch and cell state only; claimed pointer slots survive and are freed by release
    * handling or clearPending.
    */
   private void resetState() {
      this.lastX = this.lastY = this.clickX = this.clickY = this.phase = -1;
      this.pathCells = null;
      this.direction = 0;
   }

   public final void setAutoMode(boolean autoMode) {
      this.autoMode = autoMode;
   }

   public final boolean isAutoMode() {
      return this.autoMode;
   }

   /**
    * Returns true only when every active pointer was taken here. A locked pointer counts only if
    * it owns one of the three slots, and pointers whose phase is -1 are skipped.
    */
   public final boolean processAll(PointerState[] pointers) {
      boolean allHandled = true;

      for(int i = 0; i < pointers.length; ++i) {
         byte id;
         if((id = pointers[i].getPhase()) != -1) {
            if(!pointers[i].isLocked()) {
               if(this.handleTouch(pointers[i])) {
                  continue;
               }
            } else if(id == this.pendingA || id == this.pendingB || id == this.pendingC) {
               this.handleTouch(pointers[i]);
               continue;
            }

            allHandled = false;
         }
      }

      return allHandled;
   }

   /**
    * A press claims the pointer when it lands on a cell or on the close button. A claimed pointer
    * is then handled by mode, and the method returns true only for a pointer owning a slot.
    */
   public final boolean handleTouch(PointerState pointer) {
      if(this.mode == 0) {
         return false;
      } else {
         if(pointer.pressed) {
            if(this.findCell(pointer.startPos[0], pointer.startPos[1])) {
               pointer.lock(true);
               // Kinds 1 to 4 and 7 claim slot A, and the toggle cell (6,0) claims slot C. Each
               // claim is made only while its slot is free, so a second finger cannot take it
               // over; any other cell just resets state.
               if(this.pathCells[0] > 0 && this.pathCells[0] < 5 || this.pathCells[0] == 7) {
                  if(this.pendingA == -1) {
                     this.pendingA = pointer.getPhase();
                  }
               } else if(this.pathCells[0] == 6 && this.pathCells[1] == 0) {
                  if(this.pendingC == -1) {
                     this.pendingC = pointer.getPhase();
                  }
               } else {
                  this.resetState();
               }
            } else if(!this.locked && this.closeBtn.handleTouch(pointer)) {
               pointer.lock(true);
               if(this.pendingB == -1) {
                  this.pendingB = pointer.getPhase();
               }
            }
         }

         MapGuide guide;
         PointerState state;
         int replayPhase;
         if(!pointer.isLocked()) {
            return false;
         } else if(pointer.getPhase() == this.pendingA || pointer.getPhase() == this.pendingB || pointer.getPhase() == this.pendingC) {
            // with no new event the last recorded phase is replayed
            int storedPhase = -1;
            // A call carrying no press, move or tap is treated as a repeat of the stored phase.
            if(!pointer.pressed && !pointer.moved && !pointer.tapped) {
               storedPhase = this.phase;
            }

            if(this.mode == 1) {
               state = pointer;
               replayPhase = storedPhase;
               guide = this;
               // In mode 1 findCell recasts every region other than kind 6 as (6,1), so with
               // autoMode on the press point becomes the joystick anchor.
               if(state.pressed || replayPhase == 0) {
                  guide.lastX = state.startPos[0];
                  guide.lastY = state.startPos[1];
                  guide.phase = 0;
                  if(guide.pathCells[0] == 6 && guide.pathCells[1] == 1 && guide.autoMode) {
                     guide.clickX = guide.lastX;
                     guide.clickY = guide.lastY;
                  }
               }

               if(state.moved || replayPhase == 3) {
                  guide.lastX = state.currentPos[0];
                  guide.lastY = state.currentPos[1];
                  guide.phase = 3;
                  if(guide.pathCells[1] == 1) {
                     // Every move sends the direction that the map derives from the anchor to the
                     // current point, so holding still after a move repeats it via the replayed
                     // phase.
                     GameControl.getInstance().dispatchCommand(guide.map.directionOf(guide.clickX, guide.clickY, guide.lastX, guide.lastY), false);
                  }
               }

               if(state.tapped || replayPhase == 4) {
                  // The toggle fires only when the release follows a press with no move in
                  // between, because a move sets phase to 3.
                  if(guide.pathCells[0] == 6 && guide.pathCells[1] == 0 && guide.phase == 0) {
                     guide.autoMode = !guide.autoMode;
                  }

                  guide.resetState();
               }
            } else if(this.mode == 2) {
               state = pointer;
               guide = this;
               // Sliding re-selects the cell under the finger, and a miss keeps the previous cell.
               if(state.moved) {
                  guide.lastX = state.currentPos[0];
                  guide.lastY = state.currentPos[1];
                  guide.findCell(guide.lastX, guide.lastY);
               }

               if(state.tapped) {
                  // pathCells can be null here when findCell rejected a cell with autoMode off.
                  if(guide.pathCells != null) {
                     if(guide.pathCells[0] == 6 && guide.pathCells[1] == 0) {
                        guide.autoMode = !guide.autoMode;
                     } else if(guide.pathCells[0] > 0 && guide.pathCells[0] < 5) {
                        // Releasing over direction cell 3 sends key 2, and cell 5 sends key 5.
                        GameControl.getInstance().onKey(guide.pathCells[0] - 1);
                     } else if(guide.pathCells[0] == 5) {
                        GameControl.getInstance().onKey(5);
                     }
                  }

                  guide.resetState();
               }
            } else if(this.mode == 3) {
               state = pointer;
               replayPhase = storedPhase;
               guide = this;
               // The close button's pointer is handed straight to the button, which fires onAction
               // when it triggers.
               if(state.getPhase() == guide.pendingB) {
                  guide.closeBtn.handleTouch(state);
               } else {
                  int key;
                  if(state.pressed || replayPhase == 0) {
                     guide.lastX = state.startPos[0];
                     guide.lastY = state.startPos[1];
                     guide.phase = 0;
                     // Kind 7, the pad base, gives key 6 and so sends nothing on press; only kinds
                     // 1 to 4 send keys 0 to 3.
                     if(state.getPhase() == guide.pendingA && (key = guide.pathCells[0] - 1) >= 0 && key <= 3) {
                        GameControl.getInstance().onKey(key);
                     }
                  }

                  if(state.moved && state.getPhase() == guide.pendingA) {
                     guide.lastX = state.currentPos[0];
                     guide.lastY = state.currentPos[1];
                     int cx = guide.centerX;
                     int cy = guide.centerY;
                     int px = guide.lastX;
                     int py = guide.lastY;
                     // dominant axis of the drag from the pad centre: 1 up, 2 left, 3 down, 4 right
                     if(px > cx) {
                        if(py < cy) {
                           guide.direction = px - cx > cy - py?4:1;
                        } else {
                           guide.direction = px - cx > py - cy?4:3;
                        }
                     } else if(py < cy) {
                        guide.direction = cx - px > cy - py?2:1;
                     } else {
                        guide.direction = cx - px > py - cy?2:3;
                     }

                     // Ties go to the vertical direction. For example, centre (100,100) and finger
                     // (130,110) give px > cx and py >= cy, and 30 > 10 picks 4, so key 3 is sent.
                     GameControl.getInstance().onKey(guide.direction - 1);
                  }

                  if(state.tapped || replayPhase == 4) {
                     if(state.getPhase() == guide.pendingC) {
                        // The toggle fires only when no drag happened, while phase is still 0.
                        if(guide.phase == 0) {
                           guide.autoMode = !guide.autoMode;
                        }

                        // Release frees slot C or A; slot B is freed only through clearPending.
                        guide.pendingC = -1;
                     } else if(state.getPhase() == guide.pendingA) {
                        guide.pendingA = -1;
                     }

                     guide.resetState();
                  }
               }
            }

            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Only item kind 1 is drawn, and the base position (7,1) is recorded even when autoMode is off.
    * With autoMode on, mode 1 draws the node image and a drag line. Other modes draw the marker,
    * plus the selected marker in mode 3, a centre hint when no direction is set, or a hint over
    * item 3 to 6 matching direction 1 to 4.
    */
   public final void drawItem(Graphics graphics, short x, short y, short offsetX, short offsetY, int[] args) {
      int px = x + offsetX;
      int py = y + offsetY;
      if(args[0] == 1) {
         if(args[1] == 7 && args[2] == 1) {
            this.drawX = px;
            this.drawY = py;
         }

         if(this.autoMode) {
            if(this.mode == 1) {
               if(args[1] == 7) {
                  if(args[2] == 0) {
                     TextUtil.drawRegion(graphics, this.nodeImg, 0, 0, this.nodeImg.getWidth(), this.nodeImg.getHeight(), 0, px, py, 0);
                  }

                  if(this.clickX > 0) {
                     var_setClip:
                     {
                        // The clip is widened to the whole screen so the line can reach past the
                        // item's own area.
                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                     }
                     // Red, drawn three times at x-1, x and x+1 to give a line three pixels wide.
                     graphics.setColor(16711680);
                     graphics.drawLine(this.clickX - 1, this.clickY, this.lastX - 1, this.lastY);
                     graphics.drawLine(this.clickX, this.clickY, this.lastX, this.lastY);
                     graphics.drawLine(this.clickX + 1, this.clickY, this.lastX + 1, this.lastY);
                  }
               }
            } else if(args[1] == 1) {
               if(this.centerX == 0) {
                  // Only the first draw sets the centre; later draws reuse it for the mode 3 drag
                  // direction.
                  this.centerX = px + this.marker.getWidth() / 2;
                  this.centerY = py + this.marker.getHeight() / 2;
               }

               TextUtil.drawRegion(graphics, this.marker, 0, 0, this.marker.getWidth(), this.marker.getHeight(), 0, px, py, 0);
               if(this.mode == 3) {
                  TextUtil.drawRegion(graphics, this.markerSel, 0, 0, this.markerSel.getWidth(), this.markerSel.getHeight(), 0, px + this.marker.getWidth() / 4 - 2, py + this.marker.getHeight() / 4 - 5, 0);
               }
            } else if(args[1] == 7 && args[2] == 0 && (this.direction < 1 || this.direction > 4)) {
               graphics.drawImage(this.hintImg, px, py, 3);
            } else if(this.direction != 0) {
               if(args[1] == 3 && this.direction == 1) {
                  graphics.drawImage(this.hintImg, px, py, 3);
               } else if(args[1] == 4 && this.direction == 2) {
                  graphics.drawImage(this.hintImg, px, py, 3);
               } else if(args[1] == 5 && this.direction == 3) {
                  graphics.drawImage(this.hintImg, px, py, 3);
               } else if(args[1] == 6 && this.direction == 4) {
                  graphics.drawImage(this.hintImg, px, py, 3);
               }
            }
         }
      }

   }

   /**
    * Stores the region under (x, y) and returns true when it is accepted, and a miss leaves
    * pathCells unchanged. In mode 1, kinds other than 6 become (6,1), and (6,1) is refused while
    * autoMode is off. In other modes with autoMode off, only the toggle cell (6,0) is accepted.
    */
   private boolean findCell(int x, int y) {
      int[] cell;
      if((cell = this.map.regionAt(x, y)) != null) {
         this.pathCells = cell;
         // The direction is set from the raw kind before mode 1 recasts it.
         this.direction = this.pathCells[0];
         if(this.mode == 1) {
            if(this.pathCells[0] != 6) {
               this.pathCells[0] = 6;
               this.pathCells[1] = 1;
            }

            if(this.pathCells[0] == 6 && !this.autoMode && this.pathCells[1] == 1) {
               this.pathCells = null;
               return false;
            }
         } else if(!this.autoMode && (this.pathCells[0] != 6 || this.pathCells[1] != 0)) {
            this.pathCells = null;
            this.direction = 0;
            return false;
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Nothing is drawn in mode 0. The render call runs drawItem, which fills in drawX and drawY
    * before the back image is placed there.
    */
   public final void paint(Graphics graphics) {
      if(this.mode == 0) {
         ;
      } else {
         this.renderer.render(graphics, this, this.model);
         Graphics target = graphics;
         if(this.autoMode) {
            TextUtil.drawRegion(target, this.backImg, 0, 0, this.backImg.getWidth(), this.backImg.getHeight(), 0, this.drawX, this.drawY, 0);
         } else {
            TextUtil.drawRegion(target, this.backImg, 0, 0, this.backImg.getWidth(), this.backImg.getHeight(), 3, this.drawX, this.drawY, 0);
         }

         if(!this.locked) {
            this.closeBtn.paint(graphics);
         }

      }
   }

   public final void drawItemExt(Graphics graphics, short x, short y, short offsetX, short offsetY, short width, short height, int[] args) {
   }

   public final void drawTextBlock(Graphics graphics, String[] texts, short x, short y, short offsetX, short offsetY, short width, short height, int color, int anchor, int spacing, int limit, int[] args) {
   }

   public static MapGuide getInstance() {
      if(instance == null) {
         instance = new MapGuide();
      }

      return instance;
   }

   /**
    * The close button sends key 5 and frees every pointer slot, including slot B, which release
    * handling does not clear.
    */
   public final void onAction(byte action) {
      GameControl.getInstance().onKey(5);
      this.clearPending();
   }

   public final void setLocked(boolean locked) {
      this.locked = locked;
   }

   public final void clearPending() {
      this.pendingA = -1;
      this.pendingB = -1;
      this.pendingC = -1;
      // Clearing the direction returns the hint to the pad centre on the next draw.
      this.direction = 0;
   }
}
