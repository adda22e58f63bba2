/*
 * Shows a detail popup for either a NamedRecord or a ClassInfo, laid out by the 130.mf renderer.
 * Running the layout with a null Graphics creates the back button and, for a ClassInfo, builds the
 * text view from an equipment tooltip sized to its layout cell. The close button is created on the
 * first real paint. Keys and touches either scroll the text or finish the page, and any button
 * action finishes it and reports index 0 to the listener.
 */
package unnamed;

import com.evrabex.king.Control.ActionController;
import javax.microedition.lcdui.Graphics;

public final class ServerSelectPage extends StateBehavior implements ItemRenderer, ActionListener {
  private NamedRecord record;

  private ClassInfo classInfo;

  private RichTextView textView;

  /**
   * 布局渲染器对象
   */
  private MapRenderer renderer;

  /**
   * 布局状态对象
   */
  private StatValues menuModel;

  /**
   * 返回按钮对象
   */
  private ImageButton backButton;

  /**
   * 状态变化监听器
   */
  private ChangeListener listener;

  /**
   * 关闭按钮对象
   */
  private CloseButton closeButton;

  public ServerSelectPage(NamedRecord record) {
    this.record = record;
    // The record's text view is built before initLayout, so the layout pass leaves it alone and
    // only a ClassInfo page builds its view there.
    this.textView = UiHelper.buildSimpleDialog(record);
    this.initLayout();
  }

  public ServerSelectPage(ClassInfo classInfo) {
    this.classInfo = classInfo;
    this.initLayout();
  }

  public void reload() {

  }

  private void initLayout() {
    this.renderer = new MapRenderer("mf", "130.mf");
    this.menuModel = new StatValues();
    this.renderer.render(null, this, this.menuModel);
  }

  public void tick() {

  }

  public void paint(Graphics g) {
    this.renderer.render(g, this, this.menuModel);
  }

  public void onKey(int code) {
    // -22 and 5 only finish the page, -21 also switches the map scene to 0, and 0 to 3 scroll the
    // text and return without finishing.
    switch (code) {
      case -22:
        this.finished = true;
        break;
      case -21:
        this.finished = true;
        ActionController.getMapScene().changeTo(0);
        break;
      case 0:
      case 1:
      case 2:
      case 3:
        this.textView.navigate(code);
        return;
      case 5:
        this.finished = true;
      default:
    }

  }

  public void onPacket(PacketReader reader) {

  }

  /**
   * The text view gets the touch only when neither the close button nor the back button consumed
   * it.
   */
  public void onPointer(PointerState state) {
    if ((this.closeButton != null) && (this.closeButton.handleTouch(state)))
      return;

    if ((this.backButton == null) || (!this.backButton.handleTouch(state)))
      this.textView.handleEvent(state);

  }

  public void onPause() {

  }

  public void drawItem(Graphics g, short x, short y, short offsetX, short offsetY, int[] attr) {
    if (g == null) {
      if (attr[0] == 3)
        if (this.backButton == null) {
          this.backButton = new ImageButton("返回", x + offsetX, y + offsetY, (byte)0);
          this.backButton.setListener(this);
        }

    } else if (attr[0] == 1) {
      g.drawImage(ImageBank.getXianImage(), x + offsetX, y + offsetY, 3);
    } else if (attr[0] == 2) {
      if (attr[1] == 0) {
        int centerX = x + offsetX;
        int centerY = y + offsetY;

        if (this.record != null) {
          g.setColor(16711680);
          // Name and level pair are centred as one string: half the full width is taken off the
          // centre, the name is drawn in red, then the levels in yellow start after the name plus
          // a space, e.g. a 80-pixel string at centre 120 starts at 80.
          int textX = centerX - TextUtil.font.stringWidth(this.record.name + " " + this.record.level + "/" + this.record.level2) / 2;
          g.drawString(this.record.name, textX, centerY - 7, 20);
          g.setColor(16776960);
          textX += TextUtil.font.stringWidth(this.record.name + " ");
          g.drawString(this.record.level + "/" + this.record.level2, textX, centerY - 7, 20);
        } else if (this.classInfo != null) {
          g.setColor(GameConfig.colorPaletteA[this.classInfo.quality]);
          // The name is drawn in the palette colour for its quality and centred on both axes using
          // half its width and half the font height.
          g.drawString(this.classInfo.name, centerX - (g.getFont().stringWidth(this.classInfo.name) >> 1), centerY - (g.getFont().getHeight() >> 1), 20);
        }
      }
    } else if (attr[0] == 3) {
      this.backButton.paint(g);
    }

  }

  public void drawTextBlock(Graphics g, String[] lines, short x, short y, short offsetX, short offsetY, short cellW, short cellH, int fontSize, int lineSpace, int lineIndex, int blockIndex, int[] attr) {

  }

  public void drawItemExt(Graphics g, short x, short y, short offsetX, short offsetY, short cellW, short cellH, int[] attr) {
    if (g == null) {
      if (attr[0] == 5)
        if (this.record == null) {
          // Only a ClassInfo page builds its view here, placed and sized to the layout cell.
          this.textView = UiHelper.buildEquipTooltip(this.classInfo, false);
          this.textView.disableBackground(false);
          this.textView.setLeft((short)(x + offsetX));
          this.textView.setTop((short)(y + offsetY));
          this.textView.setWidth(cellW);
          this.textView.setHeight(cellH);
        }

    } else if ((attr[0] == 1) && (attr[1] == 0))
      UiHelper.drawFrame(g, x + offsetX, y + offsetY, cellW, cellH, 2);
    else if (attr[0] == 5)
      this.textView.paintWithTallScrollbar(g);
    else if (attr[0] == 30) {
      if (this.closeButton == null) {
        this.closeButton = new CloseButton(x + offsetX, y + offsetY, (byte)30);
        this.closeButton.setListener(this);
      }

      this.closeButton.paint(g);
    }

  }

  public void onAction(byte actionId) {
    // Back and close both end here, so any button finishes the page and reports index 0.
    this.finished = true;

    if (this.listener != null)
      this.listener.onIndexChanged(0);

  }

  public void setListener(ChangeListener listener) {
    this.listener = listener;
  }
}
