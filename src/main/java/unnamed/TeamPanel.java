/*
 * Shows eight display options, each with a fixed set of choices, and stores the picked choice
 * through SettingFlags. The screen has two states. In state 0 the option list scrolls and takes
 * touches. In state 1 a ChoiceList popup offers the choices for selectedIndex. drawItemExt records
 * the list geometry (origin, width, visible row count) during painting. onPointer and the scroll
 * callbacks depend on that geometry, so touches are only mapped correctly after a paint. Closing,
 * or a key or back action, returns to state 0 or leaves the screen through navigator.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TeamPanel extends MenuScreen implements SelectListener, ItemRenderer, ActionListener, ProgressListener {
  public TeamPanel(StateBehavior stateMachine, ScrollableMenu scrollableMenu, MapRenderer uiManager, StatValues viewState, HitRegionMap hitRegionMap) {
    // optionLabels rows line up with menuTitles, and the choice index stored for row i also
    // indexes optionLabels[i].
    menuTitles = new String[] { "组队界面", "自动拾取", "状态图标", "施法条", "交易邀请", "组队邀请", "游戏时钟", "施法同步" };
    optionLabels = new String[][] {
      { "完整", "简略", "不显示" }, { "开启", "关闭" }, { "全部显示", "显示自己", "显示对方", "不显示" }, { "全部显示", "显示自己", "显示对方", "不显示" }, { "允许", "拒绝" }, { "允许", "拒绝" }, { "开启",
      "关闭" }, { "同步", "不同步" } };
    // Starting at -1 means the first tap on any row only selects it.
    lastClickedIndex = -1;
    navigator = stateMachine;
    menu = scrollableMenu;
    this.uiManager = uiManager;
    this.viewState = viewState;
    currentState = 0;
    reload();
    this.hitTester = hitRegionMap;
  }

  /**
   * Only state 0 is handled: it clears the selection.
   */
  public final void reload() {
    switch (currentState) {
      case 0:
        selectedIndex = -1;
        break;
    }
  }

  public final void paint(Graphics graphics) {
    SceneController mapLoader;
    if ((mapLoader = com.evrabex.king.Control.GameLoop.getInstance()).currentState == 1) {
      ShopPacket.reset();
    }
    uiManager.render(graphics, this, viewState);
    switch (currentState) {
      case 1:
        popupMenu.paint(graphics);
        break;
    }
  }

  /**
   * The close button sees touches first. In state 1 the popup gets the touch, and the back button
   * gets it only if the popup ignores it.
   */
  public final void onPointer(PointerState pointerEvent) {
    if (popupDialog != null && popupDialog.handleTouch(pointerEvent)) {
      return;
    }
    if (currentState == 1) {
      if (!popupMenu.onPointer(pointerEvent)) {
        if (backButton != null) {
          backButton.handleTouch(pointerEvent);
        }
      }
    }
    else {
      if (currentState == 0) {
        if (pointerEvent.pressed) {
          int[] region;
          // The hit region is fixed at press time, so a drag that leaves the list still counts as
          // a list touch until the tap ends.
          if ((region = hitTester.regionAt(pointerEvent.startPos[0], pointerEvent.startPos[1])) != null) {
            hitArea = region[0];
            hitRow = pointerEvent.startPos[1];
          }
          else {
            hitArea = -1;
          }
          this.touchActive = true;
        }
        if (touchActive) {
          if (hitArea == 1) {
            if (pointerEvent.moved) {
              hitRow = pointerEvent.currentPos[1];
            }
            int selectedIndex;
            int row;
            // Maps the y position to a row. For example, originY 40, font height 16 and y 75 give
            // row 2, and with scrollTop 1 the index becomes 3. A position off the rows keeps the
            // previous selection.
            if ((row = (hitRow - originY) / TextUtil.font.getHeight()) < 0 || row > visibleCount) {
              selectedIndex = -1;
            }
            else {
              if ((row += scrollTop) >= menuTitles.length) {
                selectedIndex = -1;
              }
              else {
                selectedIndex = row;
              }
            }
            this.selectedIndex = ((selectedIndex == -1) ? this.selectedIndex : selectedIndex);
          }
          else {
            if (hitArea == 2) {
              scroller.handleInput(pointerEvent);
            }
            else {
              if (hitArea == -1 && backButton != null) {
                backButton.handleTouch(pointerEvent);
              }
            }
          }
        }
        if (pointerEvent.tapped) {
          if (currentState == 0 && hitArea == 1) {
            if (selectedIndex < menuTitles.length && selectedIndex >= 0) {
              // A second tap on the same row opens the option list
              if (lastClickedIndex == selectedIndex) {
                currentState = 1;
                this.popupMenu = new ChoiceList();
                this.popupMenu.setListener((SelectListener) this);
                // The popup is centred horizontally on the list and placed at the selected row's
                // offset from originY.
                this.popupMenu.setItemsAt(this.optionLabels[this.selectedIndex], this.originX + this.itemWidth / 2, this.originY + this.selectedIndex * TextUtil.font.getHeight());
              }
              lastClickedIndex = selectedIndex;
            }
          }
          this.touchActive = false;
        }
      }
    }
  }

  /**
   * Bit 0x4 of eventData marks a committed choice. The choice is written to the setting for
   * selectedIndex and saved. Any other event only closes the popup.
   */
  public final void onAction(PointerState pointerEvent, byte action, int eventData) {
    if (currentState == 1) {
      if ((eventData & 0x4) != 0) {
        if (popupMenu.selectedIndex < optionLabels[selectedIndex].length && selectedIndex >= 0) {
          byte choice = (byte)this.popupMenu.selectedIndex;
          switch (selectedIndex) {
            case 0:
              SettingFlags.setCamp(choice);
              break;
            case 1:
              SettingFlags.setRank(choice);
              break;
            case 2:
              SettingFlags.setGold(choice);
              break;
            case 3:
              SettingFlags.setVip(choice);
              break;
            case 4:
              SettingFlags.setZone(choice);
              break;
            case 5:
              SettingFlags.setStyle(choice);
              break;
            case 6:
              SettingFlags.setStep(choice);
              break;
            case 7:
              SettingFlags.setStage(choice);
              break;
          }
          UiHelper.saveFunctionSettings();
        }
        popupMenu = null;
        currentState = 0;
      }
      else {
        popupMenu = null;
        currentState = 0;
      }
    }
  }

  public final void onAction(byte action) {
    // 30 matches the byte given to the CloseButton in drawItemExt, so it leaves from either state.
    if (action == 30) {
      navigator.accept(this);
    }
    else if (currentState == 0) {
      if (action == 1) {
        navigator.accept(this);
      }
    }
    else if (currentState == 1) {
      if (action == 1) {
        popupMenu = null;
        currentState = 0;
      }
    }
  }

  /**
   * Reads the stored choice for a row. An index outside 0 to 7 gives -1, and the painter then
   * skips the value label.
   */
  private static byte currentSetting(byte index) {
    switch (index) {
      case 0:
        return SettingFlags.getCamp();
      case 1:
        return SettingFlags.getRank();
      case 2:
        return SettingFlags.getGold();
      case 3:
        return SettingFlags.getVip();
      case 4:
        return SettingFlags.getZone();
      case 5:
        return SettingFlags.getStyle();
      case 6:
        return SettingFlags.getStep();
      case 7:
        return SettingFlags.getStage();
    }
    return -1;
  }

  public final void onKey(int keyCode) {
    switch (currentState) {
      case 0:
        // Key code -22 leaves the screen from the list and only closes the popup from state 1.
        if (keyCode == -22) {
          this.navigator.accept(this);
          break;
        }
        break;
      case 1:
        switch (keyCode) {
          case -22:
            this.popupMenu = null;
            this.currentState = 0;
            break;
        }
        break;
    }
  }

  public final void onPacket(PacketReader packetReader) {
  }

  public final void onPause() {
  }

  /**
   * Part 1 draws an icon, part 2 draws the menu in mode 0 or 1 by sub-index, and part 3/2 hosts
   * the back button. The back button is created on the first call and painted on later calls.
   */
  public final void drawItem(Graphics graphics, short x, short y, short offsetX, short offsetY, int[] indices) {
    int left = x + offsetX;
    int top = y + offsetY;
    if (indices[0] == 1) {
      UiHelper.drawIcon(graphics, left, top);
      return;
    }
    if (indices[0] == 2) {
      if (indices[1] == 1) {
        menu.draw(graphics, (short)left, (short)top, (short)0);
        return;
      }
      if (indices[1] == 2) {
        menu.draw(graphics, (short)left, (short)top, (short)1);
        return;
      }
    }
    else {
      if (indices[0] == 3) {
        if (indices[1] == 2) {
          if (backButton == null) {
            (backButton = new ImageButton("\u8fd4\u56de", left, top, (byte)1)).setListener(this);
          }
          else {
            backButton.paint(graphics);
          }
          return;
        }
      }
    }
  }

  public final void drawTextBlock(Graphics graphics, String[] lines, short x, short y, short offsetX, short offsetY, short width, short height, int textW, int textH, int textX, int textY, int[] indices) {
    if (indices[0] == 1) {
      UiHelper.drawTextWithAlign(graphics, lines[0], x + offsetX, y + offsetY, 4, 0);
    }
  }

  public final void drawItemExt(Graphics graphics, short x, short y, short offsetX, short offsetY, short width, short height, int[] indices) {
    int left = x + offsetX;
    int top = y + offsetY;
    switch (indices[0]) {
      case 1:
        UiHelper.drawFrame(graphics, left, top, width, height, 0);
        break;
      case 2:
        UiHelper.drawHorizontalTrack(graphics, left, top, width);
        break;
      case 3:
        UiHelper.drawFrame(graphics, left, top, width, height, 1);
        break;
      case 4:
        // These values are saved here because onPointer and the scroll callbacks need them to map
        // touches and clamp scrolling.
        this.originX = left;
        this.originY = top;
        this.itemWidth = width;
        // For example, height 100 with font height 16 gives 6 visible rows. That is fewer than 8,
        // so the scrolling branch below draws rows scrollTop to scrollTop+5.
        this.visibleCount = height / TextUtil.font.getHeight();
        if (this.visibleCount < this.menuTitles.length) {
          for (byte b = (byte) this.scrollTop; b < this.scrollTop + this.visibleCount; b++) {
            final int rowY = top + b * graphics.getFont().getHeight();
            if (b == this.selectedIndex) {
              // Each row is shifted up by scrollTop rows, and the clip is reset to the list area
              // after the highlight is drawn.
              UiHelper.clipAndDrawTiles(graphics, left, rowY - this.scrollTop * graphics.getFont().getHeight(), width, graphics.getFont().getHeight());
              graphics.setClip(left, top, width, height);
            }
            graphics.setColor(GameConfig.colorPaletteC[1]);
            graphics.drawString(this.menuTitles[b], left, rowY - this.scrollTop * graphics.getFont().getHeight(), 20);
            // Anchor 20 is TOP|LEFT for the title and 24 is TOP|RIGHT for the current choice at
            // the right edge.
            if (currentSetting(b) >= 0) {
              graphics.drawString(this.optionLabels[b][currentSetting(b)], left + width, rowY - this.scrollTop * graphics.getFont().getHeight(), 24);
            }
          }
        }
        else {
          // All rows fit, so they are stacked from the top without any scroll offset.
          int rowY = top;
          for (byte b2 = 0; b2 < this.menuTitles.length; b2++) {
            graphics.setClip(left, top, width, height);
            if (b2 == this.selectedIndex) {
              UiHelper.clipAndDrawTiles(graphics, left, rowY, width, graphics.getFont().getHeight());
            }
            graphics.setColor(GameConfig.colorPaletteC[1]);
            graphics.drawString(this.menuTitles[b2], left, rowY, 20);
            if (currentSetting(b2) >= 0) {
              graphics.drawString(this.optionLabels[b2][currentSetting(b2)], left + width, rowY, 24);
            }
            rowY += graphics.getFont().getHeight();
          }
        }
        break;
      case 5:
        // The scroll bar is only created on the first call; later calls feed it the current
        // position, total rows and visible rows.
        if (scroller == null) {
          scroller = new ScrollBar(this);
        }
        else {
          scroller.setup(graphics, left, top, height, scrollTop, menuTitles.length, visibleCount);
        }
        break;
      case 30:
        if (popupDialog == null) {
          (popupDialog = new CloseButton(x + offsetX, y + offsetY, (byte) 30)).setListener(this);
        }
        popupDialog.paint(graphics);
        break;
    }
  }

  /**
   * Clamps to 0 to length - visibleCount. For example, with 6 visible of 8, scrollTop 0 plus 5
   * becomes 2.
   */
  public final void onStep(int amount) {
    this.scrollTop += amount;
    if (scrollTop < 0) {
      scrollTop = 0;
    }
    else if (visibleCount + scrollTop >= menuTitles.length) {
      scrollTop = menuTitles.length - visibleCount;
    }
  }

  /**
   * Scrolls up one row, but not past the first.
   */
  public final void onComplete() {
    if (this.scrollTop > 0) {
      --this.scrollTop;
    }
  }

  /**
   * Scrolls down one row only while rows remain below the visible window.
   */
  public final void onFail() {
    if (visibleCount + this.scrollTop < menuTitles.length) {
      ++this.scrollTop;
    }
  }

  private MapRenderer uiManager;

  private StatValues viewState;

  private ImageButton backButton;

  private ScrollBar scroller;

  /**
   * Whole text rows that fit in the list area, set while painting part 4.
   */
  private int visibleCount;

  private CloseButton popupDialog;

  private ChoiceList popupMenu;

  private HitRegionMap hitTester;

  /**
   * Region under the initial press: 1 is the list, 2 is the scroll bar, and -1 is none.
   */
  private int hitArea;

  private int hitRow;

  private boolean touchActive;

  private int selectedIndex;

  /**
   * Index of the first visible row; the scroll callbacks keep it in range.
   */
  private int scrollTop;

  private StateBehavior navigator;

  private ScrollableMenu menu;

  private int originX;

  private int originY;

  private int itemWidth;

  private final String[] menuTitles;

  private final String[][] optionLabels;

  /**
   * Row of the previous tap; a second tap on the same row opens the popup.
   */
  private int lastClickedIndex;
}
