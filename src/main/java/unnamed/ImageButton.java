/*
 * Draws a button from a normal or pressed image, chosen by the inherited selected flag, with an
 * optional label. Size comes from the normal image, and constructors without images use the image
 * bank's two text-button images. The stretched paint methods widen the button past the image width
 * by cutting the image into three equal vertical strips and tiling the middle one. The aligned
 * variant puts the label at a fixed left offset instead of centering it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageButton
  extends Widget
{
  protected String label;
  private Image normalImage;
  private Image pressedImage;
  
  public ImageButton(String lbl)
  {
    this(lbl, 0, 0);
  }
  
  public ImageButton(String lbl, int x, int y)
  {
    this(lbl, x, y, ImageBank.getButtonTextImage(false), ImageBank.getButtonTextImage(true));
  }
  
  public ImageButton(String lbl, int x, int y, Image upImage, Image downImage)
  {
    this.label = lbl;
    this.normalImage = upImage;
    this.pressedImage = downImage;
    
    // Width and height are taken from the normal image only, not the pressed one.
    this.width = ((short)this.normalImage.getWidth());
    this.height = ((short)this.normalImage.getHeight());
    setPosition(x, y);
  }
  
  public ImageButton(String lbl, int x, int y, byte kCode)
  {
    this(lbl, x, y);
    this.actionCode = kCode;
  }
  
  public ImageButton(String lbl, int x, int y, byte kCode, Image upImage, Image downImage)
  {
    this(lbl, x, y, upImage, downImage);
    this.actionCode = kCode;
  }
  
  public final void setLabel(String lbl)
  {
    this.label = lbl;
  }
  
  public void paint(Graphics g)
  {
    Image image = null;
    image = this.selected ? this.pressedImage : this.normalImage;
    // The clip is reset to the whole screen so an earlier clip does not cut the image; anchor 20
    // is TOP|LEFT.
    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    g.drawImage(image, this.posX, this.posY, 20);
    if (this.label != null) {
      // The label is centered on the button, 6 pixels below its top.
      UiHelper.drawTextWithAlign(g, this.label, this.posX + this.width / 2, this.posY + 4 + 2, 0, 1);
    }
  }
  
  public final void paintStretched(Graphics g, int anchor, int swidth)
  {
    Image image = null;
    image = this.selected ? this.pressedImage : this.normalImage;
    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    int w = image.getWidth();
    // Only a requested width larger than the image stretches; otherwise the image is drawn at its
    // own size and the widget width is left as it was.
    if (swidth > image.getWidth())
    {
      setWidth((short)swidth);
      // image is cut in three: left cap, repeated middle, right cap
      short left = this.posX;
      int h = image.getHeight();
      int part = w / 3;
      TextUtil.drawRegion(g, image, 0, 0, left, this.posY, part, h, 0, 0, 0);
      int middleX = left + part;
      // E.g. a 30-wide image gives part 10; swidth 50 gives 50/10-1 = 4 middle tiles covering
      // left+10 to left+50.
      int middleCount = swidth / part - 1;
      for (int i = 0; i < middleCount; i++) {
        TextUtil.drawRegion(g, image, part, 0, middleX + i * part, this.posY, part, h, 0, 0, 0);
      }
      // The right cap is anchored at the requested right edge, left+swidth-part, so it is drawn
      // over the end of the last middle tile.
      TextUtil.drawRegion(g, image, image.getWidth() - part, 0, this.posX + swidth - part, this.posY, part, h, 0, 0, 0);
    }
    else
    {
      g.drawImage(image, this.posX, this.posY, 20);
    }
    if (this.label != null) {
      // Centering uses this.width, which setWidth has just changed when the button was stretched.
      UiHelper.drawTextWithAlign(g, this.label, this.posX + this.width / 2, this.posY + 4 + 2, anchor, 1);
    }
  }
  
  public final void paintStretchedAligned(Graphics g, int anchor, int swidth, byte align)
  {
    Image image = null;
    image = this.selected ? this.pressedImage : this.normalImage;
    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    int w = image.getWidth();
    if (swidth > image.getWidth())
    {
      setWidth((short)swidth);
      short left = this.posX;
      int h = image.getHeight();
      int part = w / 3;
      TextUtil.drawRegion(g, image, 0, 0, left, this.posY, part, h, 0, 0, 0);
      int middleX = left + part;
      int middleCount = swidth / part - 1;
      for (int i = 0; i < middleCount; i++) {
        TextUtil.drawRegion(g, image, part, 0, middleX + i * part, this.posY, part, h, 0, 0, 0);
      }
      TextUtil.drawRegion(g, image, image.getWidth() - part, 0, this.posX + swidth - part, this.posY, part, h, 0, 0, 0);
    }
    else
    {
      g.drawImage(image, this.posX, this.posY, 20);
    }
    if (this.label != null) {
      // The label is left-aligned 10 pixels in from the button's left edge rather than centered.
      UiHelper.drawTextWithAlign(g, this.label, this.posX + 10, this.posY + 4 + 2, 0, 0);
    }
  }
}
