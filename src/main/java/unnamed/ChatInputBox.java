/*
 * Singleton chat input strip that draws a clickable box, turns a tap inside the box into a
 * listener action, and keeps a shared history of up to five (text, id) entries. drawBox records
 * the rectangle that handleTouch later tests, so touches only match after a draw. addHistory also
 * makes the added entry the current inputText and inputId.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChatInputBox extends Position {
   public String inputText = "“请输入”";
   public int inputId = 0;
   public int anchorX;
   public int anchorY;
   private static ChatInputBox instance;
   // pairs of (name, id), newest first
   private static Vector history = new Vector(10, 0);
   private Image chatIcon = UiHelper.loadImage("image/chat/cl.png");
   private SelectListener listener;
   private int boxX;
   private int boxY;
   private int boxHeight;
   private int boxWidth;
   private boolean touchInside;

   private ChatInputBox() {
   }

   public static ChatInputBox getInstance() {
      if (instance == null) {
         instance = new ChatInputBox();
      }

      return instance;
   }

   public final void setListener(SelectListener listener) {
      this.listener = listener;
   }

   /**
    * Stores the rectangle for hit testing first. It then draws the icon at the left edge and again
    * through TextUtil.drawRegion at the right edge, and centres the hint text vertically.
    */
   public final void drawBox(Graphics g, int x, int y, int width, int height) {
      this.boxX = x;
      this.boxY = y;
      this.boxWidth = width;
      this.boxHeight = height;
      g.setClip(x, y, width, height);
      g.drawImage(this.chatIcon, x, y, 20);
      TextUtil.drawRegion(g, this.chatIcon, 0, 0, this.chatIcon.getWidth(), this.chatIcon.getHeight(), 2, x + width, y, 24);
      g.setClip(x, y, width, height);
      g.setColor(56832);
      UiHelper.drawTextWithAlign(g, "点击此处输入信息", x + width / 2 - (UiHelper.getCellWidth((byte)5) << 2), y + (height - UiHelper.getCellHeight((byte)0)) / 2, 5, 0);
   }

   public static String[] getHistoryNames() {
      String[] names;
      // One slot per history pair plus a final manual-entry label. With 3 pairs (6 elements) the
      // array has 4 entries, and names 0 to 2 come from elements 0, 2 and 4.
      int last = (names = new String[(history.size() >> 1) + 1]).length - 1;

      for(int i = 0; i < last; ++i) {
         names[i] = (String)history.elementAt(i << 1);
      }

      names[last] = "手动输入";
      return names;
   }

   public static boolean hasHistory() {
      return history.size() > 0;
   }

   public static int getHistoryCount() {
      return history.size() >> 1;
   }

   public final void addHistory(String text, int id) {
      // An id that is already present leaves both the history and the current input unchanged.
      for(int i = 0; i < history.size(); i += 2) {
         if (id == ((Integer)history.elementAt(i + 1)).intValue()) {
            return;
         }
      }

      if (history.size() >= 10) {
         // drop the oldest pair
         history.removeElementAt(8);
         history.removeElementAt(8);
      }

      // Inserting the id and then the text at 0 leaves the text at an even index with its id right
      // after it, which is what getHistoryNames reads.
      history.insertElementAt(new Integer(id), 0);
      history.insertElementAt(text, 0);
      this.inputText = text;
      this.inputId = id;
   }

   /**
    * The press decides ownership. touchInside is set only by a press that starts strictly inside
    * the box, and it stays set until the next press, so the rest of that gesture is consumed too.
    * A tap whose holdPos is also inside fires action 1.
    */
   public final boolean handleTouch(PointerState pointer) {
      if (pointer.pressed) {
         this.touchInside = false;
         if (pointer.startPos[0] > this.boxX && pointer.startPos[1] > this.boxY && pointer.startPos[0] < this.boxX + this.boxWidth && pointer.startPos[1] < this.boxY + this.boxHeight) {
            this.touchInside = true;
         }
      }

      if (!this.touchInside) {
         return false;
      } else {
         if (pointer.tapped && pointer.holdPos[0] > this.boxX && pointer.holdPos[1] > this.boxY && pointer.holdPos[0] < this.boxX + this.boxWidth && pointer.holdPos[1] < this.boxY + this.boxHeight && this.listener != null) {
            this.listener.onAction(pointer, (byte)1, 0);
         }

         return true;
      }
   }
}
