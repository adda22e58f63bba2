/*
 * Paints a fixed panel for a MapScreen owner using StatValues mode 4. Based on the context codes
 * the renderer passes back, it draws frames, corners, two images, a confirm button, and the
 * owner's item icons and labels. The constructor's null-Graphics render is the layout pass in
 * which drawTextBlock creates the button. Pressing the button marks the panel finished and passes
 * it to owner.accept. The reload, key, packet and pause hooks do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SoulPanel extends MenuScreen implements ItemRenderer, ActionListener {
   private StatValues data;
   private MapRenderer renderer;
   private MapScreen owner;
   private ImageButton dialog;

   public SoulPanel(MapScreen owner, MapRenderer renderer) {
      this.owner = owner;
      this.renderer = renderer;
      this.data = new StatValues();
      this.data.mode = 4;
      renderer.render(null, this, this.data);
   }

   public final void render(Graphics base) {
      this.renderer.render(base, this, this.data);
   }

   public final void reload() {
   }

   public final void onKey(int keyCode) {
   }

   public final void onPacket(PacketReader packet) {
   }

   public final void onPause() {
   }

   public final void drawItem(Graphics base, short y, short offset, short totalHeight, short spriteWidth, int[] context) {
      if (base != null) {
         if (context[0] == 11) {
            if (context[1] == 0) {
               UiHelper.drawPanelCorner(base, y + totalHeight, offset + spriteWidth, 0);
            } else if (context[1] == 1) {
               UiHelper.drawPanelCorner(base, y + totalHeight, offset + spriteWidth, 1);
            }
         } else if (context[0] == 12) {
            base.drawImage(ImageBank.getReduceResultImage(), y + totalHeight, offset + spriteWidth, 3);
         } else if (context[0] == 13) {
            base.drawImage(ImageBank.getXianImage(), y + totalHeight, offset + spriteWidth, 3);
         } else if (context[0] == 14) {
            // Slots past the owner's item count draw nothing, as do all slots when items is null,
            // so the layout can offer more slots than there are items.
            if (this.owner.items != null && context[1] < this.owner.items.length) {
               base.drawImage(ImageBank.getIconFrameImage(), y + totalHeight, offset + spriteWidth, 20);
               // The icon is inset one pixel right and down inside the frame.
               base.drawImage(ImageBank.getItemImage(this.owner.items[context[1]].getIconId()), y + totalHeight + 1, offset + spriteWidth + 1, 20);
               return;
            }
         } else if (context[0] == 15 && this.owner.items != null && context[1] < this.owner.items.length) {
            // Draws label*count in the palette colour for the item's tier; for example, label Gem
            // with count 3 gives Gem*3.
            UiHelper.drawShadowText(base, (new StringBuffer(String.valueOf(this.owner.items[context[1]].label))).append("*").append(this.owner.items[context[1]].count).toString(), y + totalHeight, offset + spriteWidth, GameConfig.colorPaletteA[this.owner.items[context[1]].tier], 0, 20);
         }

      }
   }

   public final void drawTextBlock(Graphics base, String[] texts, short y, short offset, short totalHeight, short spriteWidth, short spriteHeight, short color, int textX, int textY, int labelX, int labelY, int[] context) {
      if (base == null) {
         if (context[0] == 12) {
            // Each layout pass builds a new button that replaces any earlier one; painting at
            // context 12 expects this pass to have run.
            this.dialog = new ImageButton(texts[0], y + totalHeight, offset + spriteWidth, (byte)1);
            this.dialog.setListener(this);
         }
      } else if (context[0] == 11) {
         UiHelper.drawTextWithAlign(base, texts[0], y + totalHeight, offset + spriteWidth, 4, 1);
      } else if (context[0] == 12) {
         this.dialog.paint(base);
      }

   }

   public final void drawItemExt(Graphics base, short y, short offset, short totalHeight, short spriteWidth, short spriteHeight, short color, int[] context) {
      if (base != null) {
         if (context[0] == 11) {
            if (context[1] == 0) {
               UiHelper.drawFrame(base, y + totalHeight, offset + spriteWidth, spriteHeight, color, 0);
            } else if (context[1] == 1) {
               UiHelper.drawFrame(base, y + totalHeight, offset + spriteWidth, spriteHeight, color, 1);
            } else if (context[1] == 2) {
               // Style 1 serves both slot 1 and slot 2; only slot 0 uses style 0.
               UiHelper.drawFrame(base, y + totalHeight, offset + spriteWidth, spriteHeight, color, 1);
            }
         }

      }
   }

   public final void onAction(byte id) {
      switch(id) {
      case 1:
         // mark this panel as done before handing it back to the owner
         this.finished = true;
         // The owner receives this panel itself, already flagged as finished.
         this.owner.accept(this);
      default:
      }
   }

   public final void onMessage(PointerState event) {
      if (this.dialog != null) {
         this.dialog.handleTouch(event);
      }

   }
}
