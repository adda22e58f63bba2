/*
 * Shows help text on a layout resource drawn through the callbacks here. A layout pass without
 * graphics creates the text view; painting draws a frame, the text and a close button. Two keys
 * and the close action set finished, while scroll keys and touches go to the text view.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HelpPanel extends MenuScreen implements ItemRenderer, ActionListener {
   private MapRenderer loader = new MapRenderer("mf", "149.mf");
   private StatValues options = new StatValues();
   private RichTextView textPanel;
   private CloseButton effect;

   /**
    * -21 and -22 set finished and fall through to the break; 0 and 2 scroll the text.
    */
   public final void onKey(int key) {
      switch(key) {
      case -22:
      case -21:
         this.finished = true;
      default:
         break;
      case 0:
      case 2:
         this.textPanel.navigate(key);
      }

   }

   public final void paint(Graphics g) {
      this.loader.render(g, this, this.options);
   }

   public final void onPacket(PacketReader packet) {
   }

   public final void reload() {
   }

   public final void onPause() {
   }

   public HelpPanel(String text) {
      this.options.mode = 1;
      // a layout pass without graphics creates the text panel
      this.loader.render((Graphics)null, this, this.options);
      // Relies on the layout containing an element of type 2; otherwise textPanel is still null
      // here.
      this.textPanel.addText(text);
   }

   public final void drawItem(Graphics g, short x, short y, short offsetX, short offsetY, int[] element) {
   }

   public final void drawItemExt(Graphics g, short x, short y, short offsetX, short offsetY, short width, short height, int[] element) {
      if (g == null) {
         // The null check keeps repeated layout passes from replacing the view and its text.
         if (element[0] == 2 && this.textPanel == null) {
            this.textPanel = new RichTextView((String)null, (short)(x + offsetX), (short)(y + offsetY), width, height, false, false);
         }

      } else {
         if (element[0] == 1) {
            UiHelper.drawFrame(g, x + offsetX, y + offsetY, width, height, 0);
         } else if (element[0] == 2) {
            this.textPanel.paint(g);
         } else if (element[0] == 30) {
            // The close button is created on the first paint and reports code 30 to onAction.
            if (this.effect == null) {
               this.effect = new CloseButton(x + offsetX, y + offsetY, (byte)30);
               this.effect.setListener(this);
            }

            this.effect.paint(g);
         }

      }
   }

   public final void drawTextBlock(Graphics g, String[] lines, short x, short y, short offsetX, short offsetY, short width, short height, int color, int outlineColor, int lineSpacing, int align, int[] element) {
   }

   public final void handleTouch(PointerState event) {
      // A touch consumed by the close button is not passed on to the text.
      if ((this.effect == null || !this.effect.handleTouch(event)) && this.textPanel != null) {
         this.textPanel.handleEvent(event);
      }

   }

   public final void onAction(byte action) {
      if (action == 30) {
         this.finished = true;
      }

   }
}
