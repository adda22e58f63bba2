/*
 * A bottom-docked panel of icon tabs that slides up over three frames and slides down when
 * closing. drawPanel both paints the panel at a vertical offset and advances that slide, and once
 * closing is complete it reports 99 to the listener on each paint. handleTouch follows a press,
 * move and tap gesture, maps points to tabs with findTabAt, builds up flag bits and passes them to
 * the callback on tap. The close button, or a tap that starts and ends above the panel, starts
 * closing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TabPanel extends Position implements ActionListener, TouchHandler {
  private short panelWidth;
  private short panelHeight;
  private int[] tabIcons;
  private String title;
  private SelectListener callback;
  private ChangeListener listener;
  private CloseButton closeButton;
  public int selectedIndex;
  public int initialIndex;
  private int tabCount;
  private boolean touchActive;
  private boolean closing;
  private byte animSteps = 3;
  private byte touchFlags;
  private int offsetY;
  private int alpha;

  public TabPanel(String panelTitle, String[] tabNames, int[] tabIcons, int startIndex) {
    this.title = panelTitle;
    this.initialIndex = startIndex;
    this.tabIcons = tabIcons;
    this.tabCount = tabNames.length;
    this.panelWidth = GameConfig.screenWidth;
    this.panelHeight = 140;
    this.posX = 0;
    // The panel sits on the bottom 140 pixels of the screen and starts with offsetY equal to its
    // height, fully below view.
    this.posY = (short)(GameConfig.screenHeight - this.panelHeight);
    this.closeButton = new CloseButton(this.posX + this.panelWidth - 35, this.posY, (byte)30);
    this.closeButton.setListener(this);
    TabPanel tbp = this;
    this.animSteps = 3;
    tbp.offsetY = tbp.panelHeight;
    tbp.alpha = 0;
    tbp.selectedIndex = -1;
  }

  private void startClosing() {
    this.closing = true;
    this.animSteps = 3;
  }

  public void drawPanel(Graphics g) {
    g.translate(0, this.offsetY);

    TabPanel g2 = this;
    UiHelper.drawFrame(g, g2.posX, g2.posY, g2.panelWidth, g2.panelHeight, 0);
    UiHelper.drawFrame(g, g2.posX + 5, g2.posY + 21 + 5, g2.panelWidth - 10, g2.panelHeight - 21 - 10, 0);
    UiHelper.drawHorizontalTrack(g, g2.posX, g2.posY, g2.panelWidth);

    Image img = ImageBank.getMenuImage(2);

    TextUtil.drawRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), 0, g2.posX, g2.posY, 20);
    TextUtil.drawRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), 2, g2.posX + g2.panelWidth, g2.posY, 24);

    UiHelper.drawTextWithAlign(g, g2.title, g2.posX + g2.panelWidth / 2, g2.posY + 4, 4, 1);

    // Tabs share the width left after 20-pixel margins, e.g. a 240-pixel panel with 4 tabs gives
    // 50 pixels each and a first centre at x 45.
    int i = (g2.panelWidth - 20 - 20) / g2.tabCount;
    int ax = g2.posX + 20 + i / 2;
    int ay = g2.posY + 21 + 5 + 5 + (g2.panelHeight - 21 - 10 - 10) / 2;

    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    int x = 0;
    for (; x < g2.tabCount; x++) {
      if (x != g2.selectedIndex) {
        g.drawImage(ImageBank.getMenuImage(0), ax, ay, 3);
        // tabIcons picks the row in each icon sheet (17 pixels tall for labels, 44 for icons);
        // unselected labels come from column 0 and the selected label from column 51.
        TextUtil.drawRegion(g, ImageBank.getMenuImage(7), 0, g2.tabIcons[x] * 17, 51, 17, 0, ax - 1, ay + 21, 3);
        TextUtil.drawRegion(g, ImageBank.getMenuImage(6), 0, g2.tabIcons[x] * 44, 44, 44, 0, ax - 1, ay - 4, 3);
      }

      ax += i;
    }

    // The selected tab is painted after the others with highlight image 1, so it is drawn on top.
    if (g2.selectedIndex >= 0) {
      ax = g2.posX + 20 + i / 2 + g2.selectedIndex * i;
      ay = g2.posY + 21 + 5 + 5 + (g2.panelHeight - 21 - 10 - 10) / 2;

      g.drawImage(ImageBank.getMenuImage(1), ax, ay, 3);
      TextUtil.drawRegion(g, ImageBank.getMenuImage(7), 51, g2.tabIcons[g2.selectedIndex] * 17, 51, 17, 0, ax - 1, ay + 21, 3);
      TextUtil.drawRegion(g, ImageBank.getMenuImage(6), 0, g2.tabIcons[g2.selectedIndex] * 44, 44, 44, 0, ax - 1, ay - 4, 3);
    }

    this.closeButton.paint(g);

    g.translate(0, -this.offsetY);

    if (!this.closing) {
      if (this.animSteps > 0) {
        // Opening removes offset/steps each frame: 140 becomes 94, then 47, then 0, while alpha
        // rises by 85 to 255.
        this.offsetY -= this.offsetY / this.animSteps;

        this.alpha += 85;

        this.animSteps--;
      } else {
        this.offsetY = 0;

        this.alpha = 255;
      }

    } else if (this.animSteps > 0) {
      // Closing adds panelHeight/steps each frame (46, 70, then 140), after which offset is pinned
      // to panelHeight and the listener is told 99.
      this.offsetY += this.panelHeight / this.animSteps;

      this.animSteps--;
    } else {
      this.offsetY = this.panelHeight;

      if (this.listener != null)
        this.listener.onIndexChanged(99);

    }

  }

  public boolean handleTouch(PointerState s) {
    // While closing, every touch is swallowed so no tab can be chosen.
    if (this.closing)
      return true;

    if ((this.closeButton != null) && (this.closeButton.handleTouch(s))) {
      return true;
    }

    TabPanel w = this;

    if (s.pressed) {
      // On press the flags restart: 2 for a tab hit, plus 8 for a different tab or 4 for the same
      // one, or 1 for a miss; selectedIndex then takes the hit result, which may be -1 or -127.
      w.touchFlags = 0;

      w.touchActive = true;

      int x = w.findTabAt(s.startPos[0], s.startPos[1]);

      if (x >= 0) {
        w.touchFlags |= 2;

        if (x != w.selectedIndex)
          w.touchFlags |= 8;
        else {
          w.touchFlags |= 4;
        }
      } else {
        w.touchFlags |= 1;
      }

      w.selectedIndex = x;
    }

    boolean flag1 = false;

    if (!w.touchActive)
      flag1 = false;
    else {
      flag1 = true;
    }

    if (flag1) {
      if (s.holdFired) {
        w.touchFlags |= 16;
      }

      // Moves update the hit flags and selection, but a press that started above the panel (-127)
      // is left alone, and a move into that area does not overwrite the selection.
      if ((s.moved) && (w.selectedIndex != -127)) {
        w.touchFlags |= 32;

        int y = w.findTabAt(s.currentPos[0], s.currentPos[1]);

        if (y >= 0) {
          w.touchFlags |= 2;
        } else {
          w.touchFlags &= -3;

          w.touchFlags |= 1;
        }

        if (y != -127) {
          w.selectedIndex = y;
        }
      }
      int tabIdx;
      // A tap sets bit 64, re-tests the hold position, gives the flags to the callback, and then
      // resets selection, flags and the active gesture.
      if (s.tapped) {
        w.touchFlags |= 64;

        tabIdx = w.findTabAt(s.holdPos[0], s.holdPos[1]);

        if (tabIdx >= 0) {
          w.touchFlags |= 2;
        } else {
          w.touchFlags &= -3;

          w.touchFlags |= 1;
        }

        if (w.callback != null) {
          w.callback.onAction(s, (byte)0, w.touchFlags);
        }
        // a tap that starts and ends above the panel closes it
        if ((w.selectedIndex == -127) && (tabIdx == -127)) {
          w.startClosing();
        }
        w.selectedIndex = -1;

        w.touchFlags = 0;

        w.touchActive = false;
      }

      return true;
    }

    // False is returned only when no gesture is active, letting other handlers take the touch.
    return false;
  }

  public void setListener(ChangeListener listener) {
    this.listener = listener;
  }

  public void setCallback(SelectListener callback) {
    this.callback = callback;
  }

  private int findTabAt(int x, int y) {
    // Each tab has a 100-pixel square hit box around its centre at the panel's mid height, and the
    // first matching tab wins where boxes overlap.
    int i = (this.panelWidth - 20 - 20) / this.tabCount;
    int ax = this.posX + 20 + i / 2;
    int ay = this.posY + this.panelHeight / 2;
    int x3 = ax;

    for (int x2 = 0; x2 < this.tabCount; x2++) {
      if ((x > x3 - 50) && (x < x3 + 50) && (y > ay - 50) && (y < ay + 50)) {
        return x2;
      }

      x3 += i;
    }

    // Points inside the panel width but above its top return -127; all other misses return -1.
    if ((x >= 0) && (x < this.posX + this.panelWidth) && (y >= 0) && (y < this.posY))
      return -127;
    else {
      return -1;
    }
  }

  public void onAction(byte actionId) {
    switch (actionId) {
      // Only the close button's action 30 is handled, and it starts the slide out.
      case 30:
        this.startClosing();
      default:
    }
  }
}
