/*
 * Static helpers that draw rich-text labels and an animated navigation arrow over map sprites.
 * drawForSprite picks the target: every sprite at a depth, a remembered first match, or the
 * current map. It then calls drawSprite, which draws only while the session channel is 400. The
 * selected sprite, arrow frame, arrow image and anchor table are statics shared by all calls, so
 * clearSelection must be called for mode 3 to pick again. createLabel builds a sized, anchored
 * label for callers to pass back in.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HudOverlay {
   /**
    * Built once on the first createLabel call from the screen width at that time, so a later width
    * change is not reflected.
    */
   private static int[][] positions;
   private static Actor selectedSprite;
   /**
    * A single frame counter (0 to 3) shared by every arrow drawn.
    */
   private static int naviFrame = 0;
   /**
    * Has one slot, so only naviIndex 0 draws an arrow.
    */
   private static Image[] naviImages = new Image[1];

   static void drawCursorFor(Graphics g, byte unit, byte group, RichTextView richTextView) {
      if (richTextView != null) {
         // Clamps x so the label's right edge stays on screen. For y, it places the label 5 px
         // above the last point, or 20 px below when it would not fit; with lastY 30 and height
         // 40, y becomes 50.
         int unit1 = UiHelper.lastX + richTextView.width > GameConfig.screenWidth
            ? GameConfig.screenWidth - richTextView.width
            : UiHelper.lastX;
         int group1 = UiHelper.lastY - richTextView.height < 0
            ? UiHelper.lastY + 20
            : UiHelper.lastY - richTextView.height - 5;
         // Unit 1 draws only on channel 400, unit 2 draws on any channel, and other units draw
         // nothing. Only group 5 uses the adjusted point; other groups keep the label's own
         // position.
         if (unit == 1) {
            if (SessionState.getInstance().getChannel() == 400) {
               if (group == 5) {
                  richTextView.paintContentAt(g, (short)unit1, (short)group1, true);
               } else {
                  richTextView.paintContentAt(g, richTextView.posX, richTextView.posY, true);
               }
            }
         } else if (unit == 2) {
            if (group == 5) {
               richTextView.paintContentAt(g, (short)unit1, (short)group1, true);
            } else {
               richTextView.paintContentAt(g, richTextView.posX, richTextView.posY, true);
            }
         }
      }
   }

   static void drawForSprite(Graphics g, int depth, byte naviIndex, RichTextView label, byte mode) {
      // Mode 2 draws every sprite at this depth.
      if (mode == 2) {
         Vector sprites;
         int size = (sprites = SpriteManager.getInstance().getSprites()).size();

         for(int i = 0; i < size; ++i) {
            Actor actor;
            if ((actor = (Actor)sprites.elementAt(i)) != null && actor.depth == depth) {
               drawSprite(g, actor, naviIndex, label);
            }
         }
         return;
      }

      if (mode == 3) {
         Vector sprites;
         int size = (sprites = SpriteManager.getInstance().getSprites()).size();

         // The previous selection is kept when no sprite matches
         for(int i = 0; i < size; ++i) {
            Actor actor;
            if ((actor = (Actor)sprites.elementAt(i)) != null && actor.depth == depth) {
               // The first sprite at this depth, in list order, wins and stays selected across
               // calls until clearSelection.
               selectedSprite = actor;
               break;
            }
         }

         if (selectedSprite != null) {
            drawSprite(g, selectedSprite, naviIndex, label);
         }
         return;
      }

      // Any mode other than 2 or 3 draws the current map actor, only when its depth matches.
      if (SessionState.getInstance().currentMap != null && SessionState.getInstance().currentMap.depth == depth) {
         drawSprite(g, SessionState.getInstance().currentMap, naviIndex, label);
      }
   }

   private static void drawSprite(Graphics g, Actor actor, byte naviIndex, RichTextView label) {
      if (SessionState.getInstance().getChannel() != 400) {
         return;   // a panel is over the map (channel 400 is the map's): the label goes with its arrow, as the map's hint does
      }
      int x = actor.x;
      int y = actor.y;
      // The arrow is drawn 14 px right of and 40 px above the actor. The label is then placed from
      // that shifted point.
      if (naviIndex >= 0 && naviIndex < 1 && SessionState.getInstance().getChannel() == 400) {
         x += 14;
         y -= 40;
         // Each call made on a tick where ticks % 5 == 1 advances the frame through 0 to 3.
         // Several sprites drawn on one such tick therefore advance it several times.
         if (TextUtil.ticks % 5 == 1) {
            naviFrame = naviFrame < 3 ? naviFrame + 1 : 0;
         }

         if (naviImages[naviIndex] == null) {
            naviImages[naviIndex] = UiHelper.loadImageByPath(new StringBuffer("image/navi/").append(naviIndex).append(".pngx").toString());
         }

         // Frames are 29x24 rows stacked down the image; frame 2 starts at y 48.
         TextUtil.drawRegion(g, naviImages[naviIndex], 0, naviFrame * 24, 29, 24, 0, x, y, 17);
      }

      if (label != null) {
         // With an arrow shown (naviIndex >= 0), the label sits at the arrow point, unclamped.
         if (naviIndex < 0) {
            // Center the label above the sprite and keep it on screen
            int left = x - label.width / 2;
            int top = y - (label.height + 2);
            // With x 10 and width 60, left is -20 and is clamped to 0. On a 240 px screen, x 230
            // gives left 200, whose right edge of 260 is pulled back to 180.
            x = left < 0 ? 0 : left + label.width > GameConfig.screenWidth ? GameConfig.screenWidth - label.width : left;
            y = top < 0 ? 0 : top + label.height > GameConfig.screenHeight ? GameConfig.screenHeight - label.height : top;
         }

         label.paintContentAt(g, (short)x, (short)y, true);
      }
   }

   static void clearSelection() {
      selectedSprite = null;
   }

   static RichTextView createLabel(int kind, String text) {
      int cellW = TextUtil.font.stringWidth(text) + 22;
      int cellH = TextUtil.font.getHeight() + 10;
      int lines;
      if ((lines = text.length() / 7) > 0) {
         cellW = TextUtil.font.stringWidth("我") * 7 + 22;
         cellH += TextUtil.font.getHeight() * lines;
      }

      int x = 0;
      int y = 0;
      // Kinds 0 to 4 anchor to a fixed point; other kinds leave the label at 0,0.
      if (kind < 5) {
         if (positions == null) {
            positions = new int[][]{
               {20, 30},
               {30, 290},
               {GameConfig.screenWidth - 45, 70},
               {GameConfig.screenWidth - 45, 290},
               {80, 60}
            };
         }

         x = positions[kind][0];
         y = positions[kind][1];
         // Kind 0 puts the label's top-left corner at the point, 1 its bottom-left, 2 its
         // top-right, 3 its bottom-right, and 4 centres it.
         if (kind != 0) {
            if (kind == 1) {
               y -= cellH;
            } else if (kind == 2) {
               x -= cellW;
            } else if (kind == 3) {
               x -= cellW;
               y -= cellH;
            } else if (kind == 4) {
               x -= cellW / 2;
               y -= cellH / 2;
            }
         }
      }

      RichTextView chatLabel;
      (chatLabel = new RichTextView(null, (short)x, (short)y, (short)cellW, (short)cellH, true, false)).setStyle((byte)2);
      chatLabel.addColoredText(text, 15198183);
      return chatLabel;
   }
}
