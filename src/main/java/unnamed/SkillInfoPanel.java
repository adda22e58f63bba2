/*
 * Shows one skill's details. The constructor runs a layout pass without graphics to create the
 * description view, then fills it with markup built from the skill's fields. When painting, each
 * layout element comes back to drawItemExt, which draws the name, the scrolling description, the
 * costs for unresearched skills and an optional label set through setResourceText. Keys and
 * touches scroll the description, and one key sets finished.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SkillInfoPanel extends MenuScreen implements ItemRenderer {
   private SkillResearchDetail skill;
   private RichTextView description;
   private MapRenderer loader;
   private StatValues options;
   /**
    * True unless the skill type is 2; only when it is false is the cost row in element 4 drawn.
    */
   private boolean researched;
   private String resourceText;

   /**
    * Null hides the label drawn for element 5.
    */
   public final void setResourceText(String resourceText) {
      this.resourceText = resourceText;
   }

   public final void paint(Graphics g) {
      this.loader.render(g, this, this.options);
   }

   public final void reload() {
   }

   /**
    * -22 sets finished and falls through to the break; 0 to 3 scroll the description.
    */
   public final void onKey(int key) {
      switch(key) {
      case -22:
         this.finished = true;
      default:
         break;
      case 0:
      case 1:
      case 2:
      case 3:
         this.description.navigate(key);
      }

   }

   public final void onPacket(PacketReader packet) {
   }

   public final void handleTouch(PointerState event) {
      this.description.handleEvent(event);
   }

   public final void onPause() {
   }

   public SkillInfoPanel(SkillResearchDetail skill, MapRenderer loader, int type) {
      this.skill = skill;
      this.loader = loader;
      this.options = new StatValues();
      this.options.mode = 8;
      // a layout pass without graphics creates the description view
      loader.render((Graphics)null, this, this.options);
      // Must follow the layout pass, which creates the description view for element 3 that is
      // filled below.
      this.researched = skill.type != 2;
      RichTextView view = this.description;
      StringBuffer buffer = new StringBuffer();
      // Types 1 and 2 get a red status line; other types start directly with the information
      // header.
      if (skill.type == 1) {
         buffer.append("<color=0xff0000|(未学习)>");
         buffer.append("<br>");
      } else if (skill.type == 2) {
         buffer.append("<color=0xff0000|(未研究)>");
         buffer.append("<br>");
      }

      buffer.append("<color=0xA98285|技能信息：>");
      buffer.append("<br>");
      buffer.append(skill.description);
      buffer.append("<br>");
      // The next-level section appears only for a non-null, non-empty extra text.
      if (skill.extra != null && skill.extra.length() > 0) {
         buffer.append("<color=0xA98285|下一级：>");
         buffer.append("<br>");
         buffer.append(skill.extra);
         buffer.append("<br>");
      }

      if (skill.enabled) {
         buffer.append("<color=0xA98285|被动技能>");
         buffer.append("<br>");
      }

      // Type 2 lists the required level; every other type lists count as the cost.
      if (skill.type == 2) {
         buffer.append("<color=0xA98285|研究需要：>");
         buffer.append("军团等级");
         buffer.append(skill.level);
      } else {
         buffer.append("<color=0xA98285|消耗资源：>");
         buffer.append("<br>");
         buffer.append(skill.count);
         buffer.append("个人贡献值");
      }

      // Tags of the form <color=...|text> and <br> reach the view as one string.
      view.addText(buffer.toString());
   }

   public final void drawItem(Graphics g, short x, short y, short offsetX, short offsetY, int[] element) {
      if (g != null) {
         if (element[0] == 1) {
            // Anchor 3 centres the image on the point both horizontally and vertically.
            g.drawImage(ImageBank.getXianImage(), x + offsetX, y + offsetY, 3);
         }

      }
   }

   public final void drawTextBlock(Graphics g, String[] lines, short x, short y, short offsetX, short offsetY, short width, short height, int color, int outlineColor, int lineSpacing, int align, int[] element) {
   }

   public final void drawItemExt(Graphics g, short x, short y, short offsetX, short offsetY, short width, short height, int[] element) {
      if (g == null) {
         switch(element[0]) {
         case 3:
            // Each pass without graphics creates a new view, then falls through to the return.
            this.description = new RichTextView((String)null, (short)(x + offsetX), (short)(y + offsetY), width, height, false, false);
         default:
            return;
         }
      } else {
         switch(element[0]) {
         case 2:
            if (this.skill != null) {
               g.setColor(16777215);
               // Anchor 17 is horizontal centre plus top, so the name sits on the element's middle
               // and is moved down by half the gap between element height and font height.
               g.drawString(this.skill.name, x + offsetX + width / 2, y + offsetY + (height - g.getFont().getHeight()) / 2, 17);
            }

            return;
         case 3:
            this.description.paintWithTallScrollbar(g);
            return;
         case 4:
            if (!this.researched) {
               int left = x + offsetX;
               int top = y + offsetY;
               // The clip is widened to the whole screen so the cost row may extend beyond the
               // element's bounds.
               g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
               // 11108997 is 0xA98285, the same colour as the headers in the description.
               g.setColor(11108997);
               g.drawString("消耗资源", left, top, 20);
               // The cost row sits one font height plus 4 pixels below the title. Icons sit at 0,
               // 75 and 150, and each amount is drawn 18 pixels after its icon.
               int rowY = top + (g.getFont().getHeight() + 4);
               UiHelper.drawIconAndWidth(g, (byte)0, left, rowY);
               UiHelper.drawSign(g, this.skill.x, left + 18, rowY, (byte)0);
               g.drawImage(ImageBank.getHornorStampImage(), left + 75, rowY, 20);
               UiHelper.drawSign(g, this.skill.y, left + 75 + 18, rowY, (byte)0);
               g.drawImage(ImageBank.getJustifyStampImage(), left + 150, rowY, 20);
               UiHelper.drawSign(g, this.skill.z, left + 150 + 18, rowY, (byte)0);
            }

            return;
         case 5:
            if (this.resourceText != null) {
               // 16776960 is 0xFFFF00, yellow.
               UiHelper.drawScrollingLabel(g, this.resourceText, x + offsetX, y + offsetY, width, 16776960, 0, true, true);
            }

            return;
         }
      }
   }
}
