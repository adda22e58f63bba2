/*
 * Two-button result screen whose layout and drawing are driven by a MapRenderer. The constructor
 * runs one render pass with a null Graphics in state mode 4. drawItem treats that pass as layout
 * and creates the confirm and back ImageButtons at the positions the renderer supplies. Later,
 * paint renders with a real Graphics to draw panel parts, the buttons, and the target item's icon
 * and label. Either button, or key codes 5 and -22, hands the screen to the navigator; only the
 * button path also sets finished. setTarget must run before the parts that read item are painted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameScreen extends MenuScreen implements ItemRenderer, ActionListener {
   private Consumer navigator;
   private MapRenderer painter;
   private StatValues state;
   private ItemInfo2 item;
   private ImageButton okButton;
   private ImageButton cancelButton;

   public GameScreen(Consumer navigator, MapRenderer painter) {
      this.navigator = navigator;
      this.painter = painter;
      this.state = new StatValues();
      this.state.mode = (byte)4;
      painter.render((Graphics)null, this, this.state);
   }

   public final void onKey(int keyCode) {
      if (keyCode == 5 || keyCode == -22) {
         this.navigator.accept(this);
      }

   }

   public final void paint(Graphics g) {
      this.painter.render(g, this, this.state);
   }

   public final void setTarget(ItemInfo2 item) {
      this.item = item;
   }

   /**
    * ids[0] picks a group and ids[1] a part within it, and each position is base plus offset.
    * Group 11 is the panel, buttons and icon; group 12 is the result image, label and caption;
    * group 13 is a single image.
    */
   public final void drawItem(Graphics g, short baseX, short baseY, short offsetX, short offsetY, int[] ids) {
      int group = ids[0];
      int part = ids[1];
      int x = baseX + offsetX;
      int y = baseY + offsetY;
      if (g == null) {
         // without a Graphics this is the layout pass that creates the buttons
         if (group == 11) {
            if (part == 2) {
               // Buttons are created once, so any later layout pass keeps their first positions.
               if (this.okButton == null) {
                  this.okButton = new ImageButton("确定", x, y, (byte)31);
                  this.okButton.setListener(this);
                  return;
               }
            } else if (part == 3 && this.cancelButton == null) {
               this.cancelButton = new ImageButton("返回", x, y, (byte)32);
               this.cancelButton.setListener(this);
               return;
            }
         }

      } else {
         if (group == 11) {
            if (part == 0) {
               UiHelper.drawPanelCorner(g, x, y, 0);
               return;
            }

            if (part == 1) {
               UiHelper.drawPanelCorner(g, x, y, 1);
               return;
            }

            // Parts 2 and 3 rely on the layout pass having created the buttons.
            if (part == 2) {
               this.okButton.paint(g);
               return;
            }

            if (part == 3) {
               this.cancelButton.paint(g);
               return;
            }

            if (part == 4) {
               // The clip is reset to the whole screen so that a clip set earlier does not cut the
               // icon.
               g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
               UiHelper.drawItemIcon(g, this.item, x + 1, y + 1);
               return;
            }
         } else if (group == 12) {
            if (part == 0) {
               g.drawImage(ImageBank.getEvolutionResultImage(), x, y, 3);
               return;
            }

            if (part == 1) {
               g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
               // The colour comes from colorPaletteA indexed by the item's tier, and y is raised
               // by half the font height.
               UiHelper.drawShadowText(g, this.item.label, x, y - g.getFont().getHeight() / 2, GameConfig.colorPaletteA[this.item.tier], 0, 20);
               return;
            }

            if (part == 2) {
               // The caption is centred on x, using the width of the same string in TextUtil.font.
               UiHelper.drawTextWithStyle(g, "获得新魂器", x - TextUtil.font.stringWidth("获得新魂器") / 2, y + 4, 5);
               return;
            }
         } else if (group == 13) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.drawImage(ImageBank.getXianImage(), x, y, 3);
            return;
         }

      }
   }

   public final void drawTextBlock(Graphics g, String[] lines, short x, short y, short offsetX, short offsetY, short width, short height, int start, int count, int color, int style, int[] ids) {
   }

   /**
    * Draws only when g is non-null. Parts 0 and 11 of group 11 draw frames of the given width and
    * height, in styles 0 and 1.
    */
   public final void drawItemExt(Graphics g, short baseX, short baseY, short offsetX, short offsetY, short width, short height, int[] ids) {
      if (g != null) {
         int group = ids[0];
         int part = ids[1];
         int x = baseX + offsetX;
         int y = baseY + offsetY;
         if (group == 11) {
            if (part == 0) {
               UiHelper.drawFrame(g, x, y, width, height, 0);
               return;
            }

            if (part == 11) {
               UiHelper.drawFrame(g, x, y, width, height, 1);
            }
         }

      }
   }

   public final void onPointer(PointerState pointer) {
      // The confirm button gets the event first; the back button sees it only when the confirm
      // button is missing or returns false.
      if (this.okButton == null || !this.okButton.handleTouch(pointer)) {
         if (this.cancelButton != null) {
            this.cancelButton.handleTouch(pointer);
         }
      }

   }

   public final void onAction(byte action) {
      switch(action) {
      // 31 and 32 are the action codes given to the two ImageButtons.
      case 31:
      case 32:
         this.navigator.accept(this);
         this.finished = true;
         return;
      default:
      }
   }

   public final void reload() {
   }

   public final void onPacket(PacketReader packet) {
   }

   public final void onPause() {
   }
}
