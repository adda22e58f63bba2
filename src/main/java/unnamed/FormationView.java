/*
 * Keeps a single overlay that shows the player's teammates as status slots and lets touch pick a
 * teammate or hide the slots. The constructor renders layout 204.mf with a null Graphics, so
 * drawItemExt and drawItem record slot positions, bar and name offsets, and the toggle button
 * position. paint draws a slot for each team member other than the player whenever the team has
 * more than one member. handleTouch maps a press to a slot through the HitRegionMap, and on
 * release over the same slot either sets a route target or hands a member index to MapHud.
 * pressedButton ties one gesture to one pointer phase, so other pointers are refused meanwhile.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FormationView implements ItemRenderer {
   private static FormationView instance;
   private HitRegionMap tileMap;
   private MapRenderer loader;
   private StatValues bounds;
   private Image iconGreen;
   private Image iconYellow;
   private Image iconGray;
   private Image iconRed;
   private Image barFill;
   private Image barBack;
   /**
    * Top-left corner of each of the four slots, filled from layout elements by drawItemExt.
    */
   private int[][] slotPositions;
   /**
    * Offset of the HP bar within a slot, set by drawItem sub-kind 5.
    */
   private int[] nameOffset;
   /**
    * Offset of the energy bar within a slot, set by drawItem sub-kind 6.
    */
   private int[] levelOffset;
   /**
    * Offset of the name text within a slot, set by drawItem sub-kind 7.
    */
   private int[] titleOffset;
   /**
    * Hit region under the last slot press; index 1 holds the 1-based slot number, so slot array
    * index = selectedPos[1] - 1.
    */
   private int[] selectedPos;
   private Image flagImage;
   /**
    * Per slot: counter 1 to 3 means the flag image is drawn, -1 means it has finished. blinkFlags
    * holds a slot at 1 while its press lasts.
    */
   private int[] blinkCounters;
   private boolean[] blinkFlags;
   private Image panelImage;
   /**
    * When false, paint hides the slots and ignores slot taps; the toggle button flips it.
    */
   private boolean enabled;
   private int panelX;
   private int panelY;
   private boolean pressed;
   /**
    * Phase id of the pointer that owns the current gesture, or -1 when none does.
    */
   private byte pressedButton;
   /**
    * Id of the member drawn in each slot, refreshed every paint and read when a slot is tapped.
    */
   private int[] slotRoles;

   private FormationView() {
      this.enabled = true;
      this.pressedButton = -1;
      this.slotRoles = new int[4];
      this.selectedPos = new int[2];
      this.slotPositions = new int[4][2];
      this.nameOffset = new int[2];
      this.levelOffset = new int[2];
      this.titleOffset = new int[2];
      this.iconGreen = ImageBank.getTouchPointImage(16);
      this.iconYellow = ImageBank.getTouchPointImage(15);
      this.iconGray = ImageBank.getTouchPointImage(17);
      this.iconRed = ImageBank.getTouchPointImage(45);
      this.barFill = ImageBank.getTouchPointImage(1);
      this.barBack = ImageBank.getTouchPointImage(2);
      this.flagImage = ImageBank.getTouchPointImage(22);
      this.panelImage = ImageBank.getTouchPointImage(0);
      this.blinkFlags = new boolean[4];
      this.blinkCounters = new int[4];
      this.loader = new MapRenderer("mf", "204.mf");
      this.bounds = new StatValues();
      this.bounds.setOffsetX((short)0);
      this.bounds.setOffsetY((short)0);
      // Offsets are set to 0 before the hit map is built, so hit regions use unshifted layout
      // coordinates.
      this.tileMap = new HitRegionMap(this.loader, 1, this.bounds.getOffsetX(), this.bounds.getOffsetY());
      this.loader.render(null, this, this.bounds);
   }

   // Toggles the panel once the toggle button has been pressed and released.
   private boolean handleButtonPress(PointerState pointer) {
      // The hit test uses the press start point against the toggle image's bounds. Once pressed,
      // every later event from that gesture returns true, and release anywhere flips enabled.
      if (pointer.pressed) {
         short px = pointer.startPos[0];
         short py = pointer.startPos[1];
         if (px >= this.panelX && px < this.panelX + this.panelImage.getWidth() && py >= this.panelY && py < this.panelY + this.panelImage.getHeight()) {
            this.pressed = true;
            pointer.lock(true);
            this.pressedButton = pointer.getPhase();
         }
      }

      if (!this.pressed) {
         return false;
      }

      if (pointer.tapped) {
         this.enabled = !this.enabled;
         this.pressed = false;
         this.pressedButton = -1;
      }

      return true;
   }

   /**
    * Only active pointers (phase != -1) count. Unlocked ones are offered to handleTouch; locked
    * ones only when they are the owning pointer. Returns false if any active pointer went
    * unhandled.
    */
   public final boolean handleAll(PointerState[] pointers) {
      boolean allHandled = true;

      for(int index = 0; index < pointers.length; ++index) {
         byte phase;
         if ((phase = pointers[index].getPhase()) != -1) {
            if (!pointers[index].isLocked()) {
               if (this.handleTouch(pointers[index])) {
                  continue;
               }
            } else if (phase == this.pressedButton) {
               this.handleTouch(pointers[index]);
               continue;
            }

            allHandled = false;
         }
      }

      return allHandled;
   }

   public final boolean handleTouch(PointerState pointer) {
      // While a gesture is owned, events from other pointers are refused.
      if (this.pressedButton != -1 && this.pressedButton != pointer.getPhase()) {
         return false;
      }

      if (pointer.pressed) {
         short px = pointer.startPos[0];
         short py = pointer.startPos[1];
         int[] region;
         boolean onSlot;
         if (GameContext.getInstance().getTeam() != null && GameContext.getInstance().getTeam().getCount() > 1 && this.tileMap.containsPoint(px, py) && (region = this.tileMap.regionAt(px, py)) != null) {
            this.selectedPos = region;
            // A region counts only if its slot number is below the team size; with 3 members,
            // slots 1 and 2 are valid, one for each teammate.
            onSlot = this.selectedPos[1] < GameContext.getInstance().getTeam().getCount();
         } else {
            onSlot = false;
         }

         if (onSlot) {
            pointer.lock(true);
            this.pressedButton = pointer.getPhase();
         } else {
            this.handleButtonPress(pointer);
         }
      }

      if (!pointer.isLocked()) {
         return false;
      }

      // Slot handling runs only if the toggle button did not take the event and the slots are
      // shown. A press starts the slot's flag; a release stops holding it so paint can count it
      // down.
      if (!this.handleButtonPress(pointer) && this.enabled) {
         if (pointer.pressed) {
            int slot = this.selectedPos[1] - 1;
            if (slot >= 0 && slot < this.blinkFlags.length) {
               this.blinkFlags[slot] = true;
               this.blinkCounters[slot] = 1;
            }
         }

         if (pointer.tapped) {
            int slot = this.selectedPos[1] - 1;
            if (slot >= 0 && slot < this.blinkFlags.length) {
               this.blinkFlags[slot] = false;
            }

            int[] region;
            // The action fires only if the release point falls in the same slot region as the
            // press.
            if ((region = this.tileMap.regionAt(pointer.holdPos[0], pointer.holdPos[1])) != null && region[1] == this.selectedPos[1]) {
               Card card;
               int action;
               if ((card = SpriteManager.getInstance().findPlayer(this.slotRoles[this.selectedPos[1] - 1])) != null) {
                  AutoRouteController.getInstance().trySetTarget(card);
                  action = 99;
               } else {
                  GameContext.getInstance().clearTarget();
                  // For example, with the player at roster index 1, slot index 1 gives 1 <= 1 and
                  // so member 2; with the player at index 2, slot index 1 gives member 1.
                  int memberIndex = this.selectedPos[1] - 1;
                  // slots skip the player's own entry in the roster
                  action = GameContext.getInstance().getTeam().getSelfIndex() <= memberIndex ? memberIndex + 1 : memberIndex;
               }

               // 99 marks a route-target choice; otherwise the roster index is handed to MapHud in
               // mode 2.
               MapHud.pendingAction = action;
               MapHud.mode = 2;
            }

            this.selectedPos = null;
         }
      }

      // Release frees the gesture so any pointer can start the next one.
      if (pointer.tapped) {
         this.pressedButton = -1;
      }

      return true;
   }

   /**
    * Nothing is drawn for a solo player or without a team. Slots are filled in roster order,
    * skipping the entry whose id equals the player's, so slot numbers and slotRoles stay in step.
    */
   public final void paint(Graphics g) {
      if (GameContext.getInstance().getTeam() != null && GameContext.getInstance().getTeam().getCount() > 1) {
         int count = GameContext.getInstance().getTeam().getCount();
         int slot = 0;
         if (this.enabled) {
            for(int index = 0; index < count; ++index) {
               NamedRef member = (NamedRef)GameContext.getInstance().getTeam().getMembers().elementAt(index);
               if (member.entry.getId() != GameContext.getInstance().getId()) {
                  this.slotRoles[slot] = member.entry.getId();
                  g.setColor(65535);
                  int slotX = this.slotPositions[slot][0];
                  int slotY = this.slotPositions[slot][1];
                  if (UiHelper.hasUnitOfKind(GameContext.getInstance().getTeam(), member.entry.getId())) {
                     this.drawSlot(g, slotX, slotY, member.entry, member.getFlags(), member.entry.status, true);
                  } else {
                     this.drawSlot(g, slotX, slotY, member.entry, member.getFlags(), member.entry.status, false);
                  }

                  g.setClip(slotX, slotY, GameConfig.screenWidth / 4, GameConfig.screenHeight);
                  // A held slot keeps its counter at 1; after release it rises once every third
                  // tick. The flag shows while it is 1 to 3 and then becomes -1, so it lasts about
                  // nine ticks after release.
                  if (this.blinkFlags[slot]) {
                     this.blinkCounters[slot] = 1;
                  } else if (this.blinkCounters[slot] > 0) {
                     if (TextUtil.ticks % 3 == 0) {
                        ++this.blinkCounters[slot];
                     }
                  }

                  if (this.blinkCounters[slot] > 0 && this.blinkCounters[slot] <= 3) {
                     TextUtil.drawRegion(g, this.flagImage, 0, 0, this.flagImage.getWidth(), this.flagImage.getHeight(), 0, slotX - 2, slotY - 2, 0);
                  } else {
                     this.blinkCounters[slot] = -1;
                  }

                  ++slot;
               }
            }

            TextUtil.drawRegion(g, this.panelImage, 0, 0, this.panelImage.getWidth(), this.panelImage.getHeight(), 5, this.panelX, this.panelY, 0);
         } else {
            // With the slots hidden, only the toggle image is drawn, using transform 6 instead of
            // 5.
            TextUtil.drawRegion(g, this.panelImage, 0, 0, this.panelImage.getWidth(), this.panelImage.getHeight(), 6, this.panelX, this.panelY, 0);
         }

      }
   }

   /**
    * state 0 to 3 picks one of four status icons; other values draw no icon. A leader draws an
    * extra overlay on top.
    */
   private void drawSlot(Graphics g, int x, int y, BattleSprite sprite, short flags, short state, boolean leader) {
      g.setClip(x, y, GameConfig.screenWidth / 4, GameConfig.screenHeight);
      if (state == 0) {
         g.drawImage(this.iconGray, x, y, 0);
      } else if (state == 1) {
         g.drawImage(this.iconGreen, x, y, 0);
      } else if (state == 2) {
         g.drawImage(this.iconYellow, x, y, 0);
      } else if (state == 3) {
         g.drawImage(this.iconRed, x, y, 0);
      }

      if (leader) {
         g.drawImage(ImageBank.getTeamLeaderImage(), x, y, 0);
      }

      if (flags == 0) {
         // Bar widths scale to 54 pixels: HP 30 over getMp() 60 gives 30 * 54 / 60 = 27 pixels.
         // The energy bar does the same against getMaxMp().
         int hpWidth = sprite.getHp() * 54 / sprite.getMp();
         TextUtil.drawRegion(g, this.barFill, 0, 0, hpWidth, 5, 0, x + this.nameOffset[0], y + this.nameOffset[1], 0);
         int energyWidth = sprite.getEnergy() * 54 / sprite.getMaxMp();
         TextUtil.drawRegion(g, this.barBack, 0, 0, energyWidth, 2, 0, x + this.levelOffset[0], y + this.levelOffset[1], 0);
      }

      if (sprite.name != null) {
         int textY = y + this.titleOffset[1];
         String name = sprite.name;
         int textX = x + this.titleOffset[0];
         int nameWidth = g.getFont().stringWidth(name);
         // names wider than the 100 pixel box scroll through it
         if (100 < nameWidth) {
            // For a 150 pixel name the shift cycles every 250 ticks: it starts 100 pixels right of
            // the box and slides left one pixel per tick until it is 149 pixels left.
            textX = textX - TextUtil.ticks % (nameWidth + 100) + 100;
         }

         g.setClip(x + this.titleOffset[0], 0, 100, GameConfig.screenHeight);
         // Nonzero flags draw the name in grey and return early, so the speed number is skipped.
         if (flags != 0) {
            g.setColor(8947848);
            UiHelper.drawShadowText(g, name, textX, textY, 8947848, 0, 68);
            return;
         }

         int color;
         // Group 0 names are drawn red and all others green.
         if (sprite.group == 0) {
            color = 16711680;
         } else {
            color = 56832;
         }

         UiHelper.drawShadowText(g, name, textX, textY, color, 0, 68);
      }

      // The speed number is drawn whenever flags is 0, including when the sprite has no name.
      UiHelper.drawSmallNumbers(g, sprite.baseSpeedX, x + 4, y + 12);
   }

   public final void drawItemExt(Graphics g, short x, short y, short offsetX, short offsetY, short width, short height, int[] params) {
      // Layout element 2 gives slot positions; params[2] is the 1-based slot number.
      if (params[0] == 2) {
         this.slotPositions[params[2] - 1][0] = x + offsetX;
         this.slotPositions[params[2] - 1][1] = y + offsetY;
      }
   }

   public final void drawItem(Graphics g, short x, short y, short offsetX, short offsetY, int[] params) {
      int posX = x + offsetX;
      int posY = y + offsetY;
      // Element 5 places the toggle button; for other elements, sub-kinds 5, 6 and 7 give the HP
      // bar, energy bar and name offsets.
      if (params[0] == 5) {
         this.panelX = posX;
         this.panelY = posY;
      } else if (params[1] == 5) {
         this.nameOffset[0] = posX;
         this.nameOffset[1] = posY;
      } else if (params[1] == 6) {
         this.levelOffset[0] = posX;
         this.levelOffset[1] = posY;
      } else if (params[1] == 7) {
         this.titleOffset[0] = posX;
         this.titleOffset[1] = posY;
      }

   }

   /**
    * The single instance is created on first request, which also runs the layout pass.
    */
   public static FormationView getInstance() {
      if (instance == null) {
         instance = new FormationView();
      }

      return instance;
   }

   public final void drawTextBlock(Graphics g, String[] texts, short x, short y, short offsetX, short offsetY, short width, short height, int color, int outlineColor, int style, int anchor, int[] params) {
   }
}
