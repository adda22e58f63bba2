/*
 * Shows a soul item's feeding screen. It requests the item's data for owner.target, fills a
 * PetInfo from reply packets, and paints that data when MapRenderer calls back into this class.
 * The renderer first runs with null Graphics as a layout pass, in which drawTextBlock creates the
 * feed button; later passes paint. Packet 11113 must arrive before 11115 and before the button is
 * pressed, because both use petInfo directly.
 */
package unnamed;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.MapScene;
import javax.microedition.lcdui.Graphics;

public final class SoulFeedPanel extends MenuScreen implements ItemRenderer, ActionListener {
   private MapRenderer renderer;
   private StatValues state;
   MentorPanel task;
   PetInfo petInfo;
   EvolvePage owner;
   private RichTextView tipBox;
   private ImageButton dialog;

   /**
    * The null-Graphics render lays out the button before reload2 sends the first request.
    */
   public SoulFeedPanel(EvolvePage owner, MapRenderer renderer, int backBtn) {
      this.owner = owner;
      this.renderer = renderer;
      this.state = new StatValues();
      this.state.mode = 0;
      renderer.render(null, this, this.state);
      this.reload2();
   }

   public final void reload() {
      this.reload2();
   }

   public final void reload2() {
      // Sends the feed-info request and shows a waiting indicator; the handlers for 11113 and
      // 11115 call MapScene.hideMessage.
      GameProtocol.requestFeedInfo(this.owner.target);
      PanelRegistry.getCanvas().showWaiting();
   }

   public final void onKey(int keyCode) {
   }

   public final void onPacket(PacketReader packet) {
      switch(packet.getMsgType()) {
      case 11113:
         MapScene.hideMessage();
         if (this.petInfo == null) {
            this.petInfo = new PetInfo();
         }

         // Reads fields in wire order: icon short, name, then quality, level and maxLevel bytes,
         // exp and maxExp ints, six attribute ints, feedTimes short and six attribute names. Any
         // reordering misreads every later field.
         this.petInfo.setIconId(packet.readShort());
         this.petInfo.name = packet.readString();
         this.petInfo.quality = packet.readByte();
         this.petInfo.level = packet.readByte();
         this.petInfo.maxLevel = packet.readByte();
         this.petInfo.exp = packet.readInt();
         this.petInfo.maxExp = packet.readInt();
         this.petInfo.attrValues = new int[6];
         for (byte i = 0; i < 6; i++) {
            this.petInfo.attrValues[i] = packet.readInt();
         }
         this.petInfo.feedTimes = packet.readShort();
         for (byte i = 0; i < 6; i++) {
            this.petInfo.attrNames[i] = packet.readString();
         }
         break;
      case 11115:
         MapScene.hideMessage();
         // The signed count byte sizes both gem arrays, replacing the earlier ones; a count of 0
         // leaves them empty.
         byte count = packet.readByte();
         this.petInfo.gemNames = new String[count];
         this.petInfo.gemTypes = new byte[count];
         for (byte i = 0; i < count; i++) {
            this.petInfo.gemTypes[i] = packet.readByte();
            this.petInfo.gemNames[i] = packet.readString();
         }
         // Queues at most one MentorPanel at a time; accept resets task so a later reply can queue
         // another.
         if (this.task == null) {
            this.task = new MentorPanel(this, this.renderer, 2);
            ActionController.getMapScene().dialogQueue.push(this.task);
         }
      }

   }

   public final void onPause() {
   }

   public final void render(Graphics base) {
      this.renderer.render(base, this, this.state);
   }

   public final void drawItem(Graphics base, short y, short offset, short totalHeight, short spriteWidth, int[] context) {
      if (base != null) {
         if (this.petInfo != null) {
            // context[0] picks the element: 1 is the icon, 2 an attribute line, 3 a centred image.
            // Anchor 20 is TOP|LEFT and 3 is HCENTER|VCENTER.
            if (context[0] == 1) {
               base.drawImage(ImageBank.getItemImage(this.petInfo.getIconId()), y + totalHeight, offset + spriteWidth, 20);
            } else if (context[0] == 2) {
               // context[1] indexes the six attributes, each drawn as its name, a space, then its
               // value.
               UiHelper.drawTextWithAlign(base, (new StringBuffer(String.valueOf(this.petInfo.attrNames[context[1]]))).append(" ").append(this.petInfo.attrValues[context[1]]).toString(), y + totalHeight, offset + spriteWidth, 0, 0);
            } else if (context[0] == 3) {
               // Widens the clip to the whole screen so the image is not cut off by the renderer's
               // current clip.
               base.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
               base.drawImage(ImageBank.getXianImage(), y + totalHeight, offset + spriteWidth, 3);
            }

         }
      }
   }

   public final void drawTextBlock(Graphics base, String[] texts, short y, short offset, short totalHeight, short spriteWidth, short spriteHeight, short color, int textX, int textY, int labelX, int labelY, int[] context) {
      if (base == null) {
         // On the layout pass the button is built once at the slot's position; the paint branch
         // relies on it already existing.
         if (context[0] == 2 && this.dialog == null) {
            this.dialog = new ImageButton(texts[0], y + totalHeight, offset + spriteWidth, (byte)1);
            this.dialog.setListener(this);
         }

      } else {
         if (context[0] == 2) {
            this.dialog.paint(base);
         }

      }
   }

   public final void drawItemExt(Graphics base, short y, short offset, short totalHeight, short spriteWidth, short spriteHeight, short color, int[] context) {
      if (base != null) {
         if (context[0] == 5) {
            if (this.petInfo == null) {
               return;
            }

            if (context[1] == 1) {
               // color serves as the row height for vertical centring: with color 30 and a
               // 16-pixel font, the text starts 7 pixels down.
               UiHelper.drawShadowText(base, this.petInfo.name, y + totalHeight, offset + spriteWidth + (color - base.getFont().getHeight()) / 2, GameConfig.colorPaletteA[this.petInfo.quality], 0, 20);
            } else if (context[1] == 2) {
               base.setColor(16777215);
               base.drawString((new StringBuffer("等级:")).append(this.petInfo.level).append("/").append(this.petInfo.maxLevel).toString(), y + totalHeight, offset + spriteWidth + (color - base.getFont().getHeight()) / 2, 20);
            } else if (context[1] == 3) {
               // The bar is shifted by (color - 13) / 2, for example 6 for color 25. The bar caps
               // exp at maxExp, while the label shows the raw value.
               int barOffset = (color - 13) / 2;
               UiHelper.drawRatioBar(base, y + totalHeight, offset + spriteWidth + barOffset, spriteHeight, this.petInfo.exp > this.petInfo.maxExp ? this.petInfo.maxExp : this.petInfo.exp, this.petInfo.maxExp, 2);
               UiHelper.drawFractionLabel(base, this.petInfo.exp, this.petInfo.maxExp, y + totalHeight + spriteHeight / 2, offset + spriteWidth + 1 + barOffset, (byte)4, 1);
            } else if (context[1] == 6) {
               base.setColor(16777215);
               base.drawString((new StringBuffer("剩余喂养次数:")).append(this.petInfo.feedTimes).toString(), y + totalHeight + spriteHeight / 2, offset + spriteWidth + (color - base.getFont().getHeight()) / 2, 17);
            } else if (context[1] == 7) {
               // Built on the first paint at that call's position and reused afterwards, so later
               // position changes do not move it.
               if (this.tipBox == null) {
                  this.tipBox = new RichTextView(null, (short)(y + totalHeight), (short)(offset + spriteWidth), spriteHeight, color, false, true);
                  this.tipBox.addText("用宝石喂养魂器可提升魂器的属性数值，宝石品质必须不低于绿色。");
               }

               this.tipBox.paint(base);
            }
         }
      }
   }

   public final void onMessage(PointerState event) {
      if (this.dialog != null) {
         this.dialog.handleTouch(event);
      }

   }

   public final void onAction(byte id) {
      switch(id) {
      case 1:
         // Feeds only when feedTimes is positive. Otherwise it shows one of two messages,
         // depending on whether level is still below maxLevel.
         if (this.petInfo.feedTimes > 0) {
            GameProtocol.sendFeed(this.owner.target);
            PanelRegistry.getCanvas().showWaiting();
         } else if (this.petInfo.level < this.petInfo.maxLevel) {
            PanelRegistry.getCanvas().showMessage("魂器喂养次数为0，需升级才能获得更多喂养次数");
         } else {
            PanelRegistry.getCanvas().showMessage("喂养次数已达上限");
         }
      }

   }

   /**
    * Drops the reference so the next 11115 reply queues a new MentorPanel.
    */
   public final void accept(Object key) {
      this.task = null;
   }
}
