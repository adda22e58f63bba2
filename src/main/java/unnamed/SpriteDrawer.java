/*
 * Draws one animation of an image and resource pair at a point; each drawAt picks the animation
 * index and then runs the inherited draw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteDrawer extends Animation {
   private ImageHolder imageHolder;
   private ResourceLoader2 resource;

   public SpriteDrawer(boolean flag, ImageHolder imageHolder, ResourceLoader2 resource) {
      super(true);
      this.imageHolder = imageHolder;
      this.resource = resource;
   }

   public final void drawAt(Graphics g, byte animIndex, int x, int y) {
      // The index is written to the inherited field before drawing and stays there for later
      // draws.
      this.animIndex = animIndex;
      this.draw(g, this.imageHolder.getImage(), this.resource.getResource(), x, y);
   }
}
