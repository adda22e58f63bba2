/*
 * Actor that draws one item sprite. While the resource is loaded, each paint sets frameLimit to
 * part 0's part count minus one, then draws the frameTick frame from the icon image with zero
 * offsets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LootSprite extends Actor {
   public ResourceLoader2 itemSource;
   public ImageHolder iconSet;

   public LootSprite(ObjectId context) {
      super(context);
   }

   public final void paint(Graphics g) {
      if (this.itemSource.getResource() != null) {
         this.frameLimit = (byte)(this.itemSource.getResource().getPartCount((short)0) - 1);
      }

      this.drawSpriteWithOffset(g, this.iconSet.getImage(), this.itemSource.getResource(), (byte)0, this.frameTick, (short)0, (short)0, (short)0);
   }
}
