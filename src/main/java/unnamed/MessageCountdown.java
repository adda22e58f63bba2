/*
 * Centred message box that counts down a remaining time. The constructor wraps the text and sizes
 * a Region, and drawContent paints the lines and a seconds readout. isExpired subtracts one
 * frame's time per call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessageCountdown extends Position {
   private Region region;
   private long remainingMillis;
   private String[] lines;
   private short width;
   private short height;

   public MessageCountdown(String message, long remainingMillis) {
      this.width = (short)(GameConfig.screenWidth * 3 / 4);
      this.height = 100;
      this.remainingMillis = remainingMillis;
      if(message != null) {
         // The wrap width leaves 5 pixels of padding on each side. lines must be set here, because
         // the height calculation below reads it.
         this.lines = TextUtil.wrapText(message, TextUtil.font, this.width - 10);
      }

      // One row per line plus one row for the countdown, plus 15 pixels, capped at 100. Example:
      // three lines with a 16-pixel font give 79.
      short fitted = (short)((this.lines.length + 1) * TextUtil.font.getHeight() + 15);
      this.height = fitted > this.height?this.height:fitted;
      // Centres the box horizontally; y is fixed at 50.
      this.posX = (short)(GameConfig.screenWidth - this.width >> 1);
      this.posY = 50;
      this.region = new Region(this.posX, this.posY, this.width, this.height);
   }

   public final void drawContent(Graphics g) {
      this.region.paint(g);
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      g.setColor(15198183);

      int cursor;
      for(cursor = 0; cursor < this.lines.length; ++cursor) {
         g.drawString(this.lines[cursor], this.posX + 5, this.posY + 5 + cursor * g.getFont().getHeight(), 20);
      }

      // cursor now holds the box's horizontal centre. The label is anchored RIGHT|BOTTOM (40), so
      // it ends there, and the seconds are anchored LEFT|BOTTOM (36), so they start there.
      cursor = this.posX + (this.width >> 1);
      g.drawString("剩余：", cursor, this.posY + this.height - 5, 40);
      // The number turns red at 20 seconds or less and is green above that.
      if(this.remainingMillis <= 20000L) {
         g.setColor(16711680);
      } else {
         g.setColor(56832);
      }

      // Integer division truncates, so 1999 ms shows as 1.
      String seconds = (new StringBuffer(String.valueOf(this.remainingMillis / 1000L))).toString();
      g.drawString(seconds, cursor, this.posY + this.height - 5, 36);
      g.setColor(15198183);
      cursor += g.getFont().stringWidth(seconds);
      g.drawString("秒", cursor, this.posY + this.height - 5, 36);
   }

   /**
    * Each call consumes one frame's delta, so it must be called exactly once per frame for the
    * countdown to follow elapsed time.
    */
   public final boolean isExpired() {
      this.remainingMillis -= (long)TextUtil.frameDelta;
      if(this.remainingMillis <= 0L) {
         return true;
      } else {
         return false;
      }
   }
}
