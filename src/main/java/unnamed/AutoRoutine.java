/*
 * Drives a scripted route one step per frame. Each step string selects a state and its numeric
 * parameters. execute runs the current state until it finishes, then advanceStep parses the next
 * string, wrapping to the first after the last. A shared countdown in delay holds off all work
 * until each frame's elapsed time has run it down. Walking and exit steps first pass isMapSafe,
 * which also watches for a player who has stopped moving, and checkPosition, which skips steps
 * meant for another map. A step that shows a dialog pauses the routine until resume is called.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import com.evrabex.king.Control.GameControl;

public final class AutoRoutine implements WaitTimeoutListener {
   private static AutoRoutine instance;
   /**
    * Current step's state code. It is 0 after reset, which matches no case, so the next execute
    * call simply loads the first step.
    */
   private byte state;
   private byte stepIndex;
   private String[] steps;
   /**
    * Parameters of the current step. Where a map check is made, params[0] is compared with the
    * current map id; params[1] and params[2] are compared with the player's tile.
    */
   private short[] params;
   private SceneManager controller;
   private boolean paused;
   /**
    * Milliseconds to wait before the next state check; execute only counts it down while it is
    * above zero.
    */
   private int delay;
   private boolean verifyFailed;
   /**
    * Consecutive map mismatches seen by checkPosition; reaching the step count stops the routine.
    */
   private short failCount;
   private final String[] excludeNames = new String[]{"持续回蓝药水", "持续治疗药水", "回春", "光之祝福"};
   /**
    * Each entry is a step string in the form parsed by advanceStep. For example, "7-2|" waits two
    * seconds and "4-" takes no parameters.
    */
   private String[] routeData = new String[]{"1-184|40|49|", "1-184|21|23|", "4-", "6-3|", "7-2|", "9-", "8-", "3-184|15|27|", "7-7|", "5-", "2-182|"};
   private String[] routeA = new String[]{"1-169|24|62|0|", "1-169|15|46|0|", "1-169|2|39|0|", "1-169|15|27|0|", "1-169|31|24|0|", "1-169|49|20|0|", "1-169|73|27|0|", "1-169|69|35|0|", "1-169|50|43|0|", "1-169|45|36|0|", "1-169|30|36|", "3-169|37|37|", "1-171|42|25|", "3-171|15|22|", "3-169|64|16|0|", "1-170|37|52|0|", "1-170|54|50|0|", "1-170|63|36|0|", "1-170|21|38|0|", "1-170|7|34|0|", "1-170|21|24|0|", "1-170|32|28|0|", "1-170|50|25|0|", "1-170|43|16|0|", "1-170|40|13|", "3-170|23|52|", "1-169|48|65|0|", "4-", "6-3|", "9-", "8-", "3-169|53|68|", "7-2|", "5-", "2-168|"};
   private String[] routeB = new String[]{"1-224|22|45|", "1-224|43|38|", "1-224|58|40|", "3-224|89|25|", "7-5|", "1-225|20|48|", "1-225|27|39|", "1-225|54|39|", "3-225|6|59|", "1-224|20|53|", "4-", "6-3|", "7-8|", "9-", "3-224|17|59|", "7-9|", "5-", "2-217|"};
   private String[] routeC1 = new String[]{"1-221|65|64|", "1-221|40|60|", "1-221|25|46|", "1-221|52|34|", "1-221|33|13|", "3-221|21|4|", "1-222|31|63|", "1-222|61|65|", "1-222|94|65|", "1-222|104|40|", "1-222|88|22|", "1-222|64|28|", "3-222|20|79|", "1-221|104|74|", "4-", "6-3|", "7-10|", "9-", "3-221|104|79|", "7-10|", "5-", "2-217|"};
   /**
    * Counts calls of the movement check since the last sampled tile; at 50 the sample is compared
    * with the current tile.
    */
   private byte stuckCounter;
   private short lastX;
   private short lastY;
   private boolean stuck;
   /**
    * Random facing changes tried while stuck; after 30 the movement is stopped and the stuck flag
    * is cleared.
    */
   private byte retryCount;
   private Random random;
   /**
    * Item labels for which state 9 sends an item command.
    */
   private final String[] keepItems;

   public final void execute(byte a) {
   }

   /**
    * reset leaves state at 0, so the first execute call with no pending delay loads step 0.
    */
   private AutoRoutine() {
      String[] routeD = new String[]{"1-184|33|14|", "1-184|45|10|", "1-184|45|20|", "1-184|63|20|", "1-184|63|29|", "1-184|40|49|", "1-184|21|21|", "4-", "6-3|", "7-6|", "3-184|15|27|", "7-10|", "5-", "2-182|"};
      String[] routeC = new String[]{"1-224|22|45|", "1-224|27|27|", "1-224|40|36|", "1-224|58|40|", "1-224|68|25|", "1-224|20|53|", "4-", "6-3|", "7-2|", "9-", "3-224|17|59|", "7-7|", "5-", "2-217|"};
      this.random = new Random();
      this.keepItems = new String[]{"泡沫水", "附魔水", "神灯", "香蕉面包", "全麦面包", "高级治疗药剂", "玉米面包", "果汁", "高级魔力药剂", "冰镇牛奶"};
      this.reset();
   }

   /**
    * Called once per frame. A step stays current while advance is cleared. When advance stays
    * true, the next step is loaded in the same call, so a delay set here applies before that next
    * step runs.
    */
   public final void execute() {
      if (this.delay <= 0) {
         if (!this.paused) {
            boolean advance = true;
            switch(this.state) {
            case 1:
               // Waits for a safe, fully loaded map; checkPosition may itself move on to another
               // step when the map differs.
               if (this.isMapSafe() && !GameConfig.loading) {
                  if (!this.checkPosition(true)) {
                     advance = false;
                  } else {
                     // Pixel positions shifted right by four give 16-pixel tile coordinates, e.g.
                     // posX 650 gives tile 40.
                     short tileX = (short)(GameContext.getInstance().posX >> 4);
                     short tileY = (short)(GameContext.getInstance().posY >> 4);
                     if (tileX == this.params[1] && tileY == this.params[2]) {
                        // With exactly three parameters, arrival shows a dialog and pauses the
                        // routine until resume. A fourth parameter, as in "1-169|24|62|0|", lets
                        // it advance on arrival instead.
                        if (this.params.length <= 3) {
                           if (this.controller != null) {
                              this.controller.onShowDialog();
                              if (SkillAiLoader.instance != null) {
                                 SkillAiLoader.instance.isRanged = false;
                              }

                              this.paused = true;
                           }

                           advance = false;
                        }
                     } else {
                        // Path movement is requested again on every frame until the player's tile
                        // equals the target.
                        AutoRouteController.getInstance().moveAlongPath(tileX, tileY, this.params[1], this.params[2], (short)0);
                        advance = false;
                     }
                  }
               } else {
                  advance = false;
               }
               break;
            case 2:
               if (!this.checkPosition(true)) {
                  advance = false;
               } else {
                  GameControl.getInstance().retreat();
                  // The step advances at once, but the 7000 ms delay keeps the next step from
                  // running for seven seconds.
                  this.delay = 7000;
               }
               break;
            case 3:
               if (!this.isMapSafe()) {
                  advance = false;
               } else if (!GameConfig.loading) {
                  if (this.checkPosition(false)) {
                     UiHelper.navigateOrBlock((short)(-this.params[0]), this.params[1], this.params[2], "目标出入口", (String)null);
                     this.delay = 2000;
                     advance = false;
                  }
               } else if (SpriteManager.getInstance().getMapId() == this.params[0]) {
                  advance = false;
               }
               break;
            case 4:
               if (!this.rest()) {
                  advance = false;
               }
               break;
            case 5:
               Navigator.cancel();
               this.delay = 2000;
               break;
            case 6:
               // params[0] is narrowed to a byte before being sent.
               ServicePanel.sendItemIndexes((byte)this.params[0]);
               PanelRegistry.getCanvas().showMessage("装备出售完毕");
               this.delay = 1000;
               break;
            case 7:
               // A short times 1000 is computed as an int, so "7-10|" gives a 10000 ms wait before
               // the next step runs.
               this.delay = this.params[0] * 1000;
               break;
            case 8:
               // wait while any of the listed effects is still active
               Vector effects = GameContext.getInstance().getEffectLists()[1];

               for(int index = 0; index < effects.size(); ++index) {
                  ItemEntry entry = (ItemEntry)effects.elementAt(index);

                  for(int nameIndex = 0; nameIndex < this.excludeNames.length; ++nameIndex) {
                     if (entry.name.equals(this.excludeNames[nameIndex])) {
                        this.delay = 1000;
                        advance = false;
                        break;
                     }
                  }

                  // Stops scanning the remaining effects once one match has held the step.
                  if (!advance) {
                     break;
                  }
               }
               break;
            case 9:
               // Walks every slot of every bag, skipping empty ones.
               for(byte bag = 0; bag < GameContext.getInstance().getBagCount(); ++bag) {
                  for(byte slot = 0; slot < GameContext.getInstance().getBag(bag).getCapacity(); ++slot) {
                     ItemInfo2 item = GameContext.getInstance().getBag(bag).getSlot(slot);
                     if (item != null) {
                        // Tier-4 items of the first handling kind are sent only when every listed
                        // condition holds, such as a label not starting with '+' and no
                        // attributes.
                        if (item.isHandleOne() && item.tier == 4) {
                           if (!item.isTypeOne() && item.label.charAt(0) != '+' && !item.hasAttributes() && item.extra <= 0 && item.rank <= 0 && item.isNotTypeFive()) {
                              ServicePanel.sendItemCommand(item.owner, item.slot);
                           }
                        } else {
                           String label = item.label;

                           // Other items are sent when their label equals any keepItems entry.
                           for(int nameIndex = 0; nameIndex < this.keepItems.length; ++nameIndex) {
                              if (label.equals(this.keepItems[nameIndex])) {
                                 ServicePanel.sendItemCommand(item.owner, item.slot);
                              }
                           }
                        }
                     }
                  }
               }

               this.delay = 1000;
               PanelRegistry.getCanvas().showMessage("道具和紫装出售完毕");
            }

            if (advance) {
               this.advanceStep();
            }

         }
      } else {
         // The state is not checked in the frame where delay runs down; it runs on the next frame
         // with delay at or below zero.
         this.delay -= TextUtil.frameDelta;
      }
   }

   /**
    * Loads the step at stepIndex into state and params and moves the index forward, wrapping to 0
    * after the last step.
    */
   private void advanceStep() {
      String step = this.steps[this.stepIndex];
      ++this.stepIndex;
      if (this.stepIndex >= this.steps.length) {
         this.stepIndex = 0;
      }

      // a step reads "<state>-" followed by numeric parameters, each closed by '|'
      int count = 0;
      int end = step.indexOf("-", 0);
      this.state = (byte)Integer.parseInt(step.substring(0, end));

      int pos = 0;
      // Counts closing bars to size the array. For "1-184|40|49|" the state is 1, three bars give
      // three values, and the loop reads 184, 40 and 49 between successive delimiters.
      for(count = 0; (pos = step.indexOf("|", pos)) != -1; ++pos) {
         ++count;
      }

      short[] values = new short[count];

      for(int index = 0; index < values.length; ++index) {
         int start = end + 1;
         end = step.indexOf("|", start);
         values[index] = (short)Integer.parseInt(step.substring(start, end));
      }

      this.params = values;
   }

   /**
    * On a match with params[0], clears failCount and returns true. On a mismatch it counts a
    * failure. If autoAdvance is set, it either skips to the next step or, after as many mismatches
    * in a row as there are steps, stops movement, marks verification failed and closes the map.
    */
   private boolean checkPosition(boolean autoAdvance) {
      if (this.params[0] != SpriteManager.getInstance().getMapId()) {
         ++this.failCount;
         if (autoAdvance) {
            if (this.failCount >= this.steps.length) {
               GameContext.getInstance().setMoving(false);
               GameContext.getInstance().setAutoRouting(false);
               GameContext.getInstance().stopMoving();
               this.verifyFailed = true;
               SceneManager.closeMap();
            } else {
               this.advanceStep();
            }
         }

         return false;
      } else {
         this.failCount = 0;
         return true;
      }
   }

   /**
    * Returns true while the protection effect is active. Otherwise it runs the stuck check,
    * returning false while stuck or when a stuck state is first found.
    */
   private boolean isMapSafe() {
      boolean protectedFound = false;
      String protectionName = "地图切换保护";
      Vector effects = GameContext.getInstance().getEffectLists()[1];

      for(int index = 0; index < effects.size(); ++index) {
         ItemEntry entry = (ItemEntry)effects.elementAt(index);
         if (entry.name.equals(protectionName)) {
            protectedFound = true;
            break;
         }
      }

      if (protectedFound) {
         return true;
      } else {
         if (this.stuck) {
            if (this.retryCount < 30) {
               ++this.retryCount;
               byte[] directions = new byte[]{0, 2, 1, 3};
               // Picks one of four facing values at random to try to get the player moving again.
               byte direction = directions[Math.abs(this.random.nextInt()) % directions.length];
               SpriteManager.getInstance().setPlayerDirection(direction);
            } else {
               GameContext.getInstance().setMoving(false);
               GameContext.getInstance().setAutoRouting(false);
               GameContext.getInstance().stopMoving();
               this.retryCount = 0;
               this.stuck = false;
            }

            return false;
         } else {
            // Movement is sampled only when an action is allowed; otherwise the check passes
            // without counting.
            if (UiHelper.checkActionAllowed()) {
               short tileX = (short)(GameContext.getInstance().posX >> 4);
               short tileY = (short)(GameContext.getInstance().posY >> 4);
               if (this.stuckCounter == 0) {
                  this.lastX = tileX;
                  this.lastY = tileY;
               }

               ++this.stuckCounter;
               // no movement over 50 checks counts as stuck
               if (this.stuckCounter >= 50) {
                  this.stuckCounter = 0;
                  // If the tile is the same as at the sample taken 50 calls earlier, the player is
                  // marked stuck and the check fails.
                  if (this.lastX == tileX && this.lastY == tileY) {
                     this.stuck = true;
                     return false;
                  }
               }
            }

            return true;
         }
      }
   }

   /**
    * Closes any dialog, waits one second and always reports the step as done.
    */
   private boolean rest() {
      SceneManager.closeDialog();
      this.delay = 1000;
      return true;
   }

   /**
    * Counterpart of the dialog pause in state 1: clears the pause and moves on to the following
    * step.
    */
   public final void resume() {
      this.paused = false;
      this.advanceStep();
   }

   public final void stop() {
      PanelRegistry.getCanvas().showMessage(this.verifyFailed ? "验证出错，AI关闭！" : "副本打怪AI关闭");
      // The message above is chosen before reset, which clears verifyFailed.
      this.reset();
      this.rest();
      instance = null;
   }

   /**
    * Does not clear paused, delay or the stuck tracking.
    */
   private void reset() {
      this.stepIndex = 0;
      this.state = 0;
      this.verifyFailed = false;
      this.failCount = 0;
   }
}
