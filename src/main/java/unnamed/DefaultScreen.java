/*
 * Painter that extends Rect but draws nothing and always returns false from draw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class DefaultScreen extends Rect implements EntryPainter {
   public boolean draw(Graphics g, Object[] args) {
      return false;
   }
}
