/*
 * Shows the online-time gift list and lets the player claim a gift, see its details or buy the VIP
 * level it needs. The screen asks the server for the list when shown, then fills parallel per-gift
 * arrays from packet 22030. It paints through a layout renderer that calls back into drawItem,
 * drawTextBlock and drawItemExt. A render pass with a null Graphics creates the buttons and scroll
 * list at their layout positions, and later passes paint them. tick counts a minute of online time
 * every 600 ticks and asks for the list again when its counter reaches five.
 */
package unnamed;

import com.evrabex.king.Control.ActionController;
import javax.microedition.lcdui.Graphics;

public final class GiftPackScreen extends MenuScreen implements SelectListener, ItemRenderer, ActionListener, DrawCallback, DialogCallback {
  private ImageButton[]  buttons;
  private CloseButton    closeButton;
  private short          currentVipLevel;
  private StatValues      menuModel;
  private ScrollList4    list;
  /**
   * The per-gift arrays below are index-aligned and are replaced together on each 22030 packet,
   * and the list cursor is the index used to read them.
   */
  private int[]          giftIds;
  private int[]          detailIds;
  private int[]          claimArgs;
  private int            refreshCounter;
  private short[]        iconIds;
  private String[]       giftNames;
  // 1 claimable, 2 VIP only, 3 already claimed, other values: online time not reached yet
  private byte[]         giftStates;
  private String[]       statusTexts;
  private int[]          upgradeCosts;
  private short[]        vipLevels;
  private int            lastTickTime;
  private MapRenderer       renderer;
  private int            onlineSeconds;
  private byte[]         quantities;
  private StateBehavior  parent;
  private byte           giftCount;

  public GiftPackScreen(StateBehavior cb, int heroId) {
    this.parent = cb;
    this.renderer = new MapRenderer("mf", "207.mf");
    this.menuModel = new StatValues();
    this.menuModel.mode = 5;
    // With a null Graphics this pass only builds widgets, so the list is created here with
    // giftCount still 0, and its row count is set later when the packet arrives.
    this.renderer.render(null, this, this.menuModel);
  }

  public void onShow() {
    reload();
  }

  public void reload() {
    // lastTickTime restarts the 600-tick minute counter used by tick from the moment of the
    // request.
    NetSender.requestOnlineGifts();
    this.lastTickTime = TextUtil.ticks;
  }

  public void paint(Graphics g) {
    this.renderer.render(g, this, this.menuModel);
  }

  public void onKey(int code) {

  }

  public void onPacket(PacketReader r) {
    switch (r.getMsgType()) {
      case 22030: {
        if (r.getStatus() == 0) {
          this.onlineSeconds = r.readInt();
          this.currentVipLevel = r.readShort();
          this.giftCount = r.readByte();
          this.giftIds = new int[this.giftCount];
          this.detailIds = new int[this.giftCount];
          this.iconIds = new short[this.giftCount];
          this.quantities = new byte[this.giftCount];
          this.giftStates = new byte[this.giftCount];
          this.giftNames = new String[this.giftCount];
          this.statusTexts = new String[this.giftCount];
          this.vipLevels = new short[this.giftCount];
          this.claimArgs = new int[this.giftCount];
          this.upgradeCosts = new int[this.giftCount];
          for (int i = 0; i < this.giftCount; i = i + 1) {
            this.giftIds[i] = r.readInt();
            this.detailIds[i] = r.readInt();
            this.iconIds[i] = r.readShort();
            this.quantities[i] = r.readByte();
            this.giftStates[i] = r.readByte();
            this.giftNames[i] = r.readString();
            this.statusTexts[i] = r.readString();
            this.vipLevels[i] = r.readShort();
            this.claimArgs[i] = r.readInt();
            this.upgradeCosts[i] = r.readInt();
          }

          // The cursor is saved before rowAt is given the new row count and row height, then put
          // back, so a refresh keeps the selection on the same index.
          int sel = this.list.getCursor();
          this.list.rowAt(this.giftCount, TextUtil.font.getHeight() + 10);
          this.list.setCursor(sel);
          // Aligns refresh requests to whole five-minute marks of online time, for example 7380 s
          // is 2 h 3 min, 180 / 60 = 3, 3 % 5 = 3, so two more ticked minutes bring the counter to
          // 5 and trigger a request.
          this.refreshCounter = (this.onlineSeconds % 3600) / 60 % 5;
        }

        break;
      }

      case 22032: {
        // Shows the server's reply text for a claim and asks for the list again so the gift states
        // are updated.
        PanelRegistry.getCanvas().showMessage(r.readString());
        NetSender.requestOnlineGifts();
        break;
      }

      default: {
      }

    }

  }

  public void onPause() {

  }

  public void drawItem(Graphics g, short width, short height, short w, short h, int[] attr) {
    if (g == null)
      return;
    // Anchor 3 centres the image on the layout point; nothing is drawn on the null-Graphics pass.
    g.drawImage(ImageBank.getXianImage(), width + w, height + h, 3);
  }

  public void drawTextBlock(Graphics g, String[] lines, short width, short height, short w, short h, short cellW, short cellH, int fontSize, int lineSpace, int lineIndex, int blockIndex, int[] attr) {
    if (g == null) {
      // On the layout pass attr[1] chooses which of the two buttons to create at the cell
      // position, and an existing button is never replaced.
      if (attr[0] == 2) {
        if (this.buttons == null)
          this.buttons = new ImageButton[2];

        switch (attr[1]) {
          case 0: {
            if (this.buttons[0] == null) {
              this.buttons[0] = new ImageButton(lines[0], width + w, height + h, (byte)1);
              this.buttons[0].setListener(this);
              return;
            }
            break;
          }

          case 1: {
            if (this.buttons[1] == null) {
              this.buttons[1] = new ImageButton(lines[0], width + w, height + h, (byte)30);
              this.buttons[1].setListener(this);
            }
          }

        }

      }

      return;
    }

    if (attr[0] == 1) {
      g.setColor(16777215);
      // Anchor 17 is top and horizontal centre, so the label is centred across the cell width.
      g.drawString(lines[0], width + w + cellW / 2, height + h, 17);
      return;
    }

    if (attr[0] == 2) {
      if (attr[1] == 0)
        this.buttons[0].paint(g);
      else if (attr[1] == 1)
        this.buttons[1].paint(g);

    }

  }

  public void drawItemExt(Graphics g, short width, short height, short w, short h, short cellW, short cellH, int[] attr) {
    if (g == null) {
      if (attr[0] == 2) {
        if (this.list == null) {
          // Each row is one font height plus 10 pixels high, the same height later passed to
          // rowAt.
          this.list = new ScrollList4(width + w, height + h, cellW, cellH, this.giftCount, TextUtil.font.getHeight() + 10, false, true, this);
          this.list.setEnabled(true);
        }

      }

      return;
    }

    if (attr[0] == 1) {
      UiHelper.drawFrame(g, width + w, height + h, cellW, cellH, attr[1]);
      return;
    }

    if (attr[0] == 2) {
      this.list.paint(g);
      return;
    }

    if (attr[0] == 3) {
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      g.setColor(16777215);
      // Renders online time as hours and remaining minutes, e.g. 7380 s gives 2 hours and 3
      // minutes, centred vertically in the cell.
      g.drawString("在线时间：" + (this.onlineSeconds / 3600) + "小时" + ((this.onlineSeconds % 3600) / 60) + "分钟", width + w + cellW / 2, height + h + (cellH - g.getFont().getHeight()) / 2, 17);
      return;
    }

    if (attr[0] == 30) {
      if (this.closeButton == null) {
        this.closeButton = new CloseButton(width + w, height + h, (byte)30);
        this.closeButton.setListener(this);
      }

      this.closeButton.paint(g);
    }

  }

  /**
   * Paints one list row: claimable gifts (state 1) in white and the others in grey, a quantity
   * above 1 added after the name, and on the right, with anchor 24 for top-right, a fixed claimed
   * label for state 3 or the server's status text otherwise.
   */
  public void draw(Graphics g, int index, int x, int y, int w, int h, boolean focused) {
    g.setClip(x, y, w, h);

    if (focused) {
      UiHelper.clipAndDrawTiles(g, x, y, w, h);
    }

    g.drawImage(ImageBank.getItemImage(this.iconIds[index]), x + 3, y, 20);

    if (this.giftStates[index] == 1)
      g.setColor(16777215);
    else
      g.setColor(11447982);

    if (this.quantities[index] > 1)
      g.drawString(String.valueOf(this.giftNames[index]) + "X" + this.quantities[index], x + 28, y, 20);
    else
      g.drawString(this.giftNames[index], x + 28, y, 20);

    if (this.giftStates[index] == 3) {
      g.drawString("已领取", x + w - 3, y, 24);
      return;
    }

    g.drawString(this.statusTexts[index], x + w - 3, y, 24);
  }

  /**
   * Touches go to the buttons first, then the close button, then the list, and the first handler
   * that returns true consumes the event.
   */
  public void onPointer(PointerState s) {
    if ((this.buttons[0] != null) && (this.buttons[0].handleTouch(s)))
      return;

    if ((this.buttons[1] != null) && (this.buttons[1].handleTouch(s)))
      return;

    if ((this.closeButton != null) && (this.closeButton.handleTouch(s)))
      return;

    if (this.list != null)
      this.list.handleTouch(s);

  }

  public void onAction(PointerState s, byte evt, int data) {

  }

  /**
   * Every branch reads the selected gift through the list cursor, so the list must already exist
   * before any action arrives.
   */
  public void onAction(byte actionId) {
    switch (actionId) {
      case 1:
        if (this.giftStates == null)
          break;

        if (this.giftStates[this.list.getCursor()] == 1) {
          NetSender.claimGift(this.giftIds[this.list.getCursor()], this.claimArgs[this.list.getCursor()]);
          break;
        }

        if (this.giftStates[this.list.getCursor()] == 2) {
          // The prompt shows the required VIP level and the crystal cost, and the byte 2 given to
          // the prompt matches the case 2 branch in onResult.
          MessageDialog d = new MessageDialog("该礼包是VIP等级" + this.vipLevels[this.list.getCursor()] + "专享。" + "是否花费" + this.upgradeCosts[this.list.getCursor()] + "水晶币提升VIP等级", true, true);
          ReviveMenu prompt = new ReviveMenu(this, d, (byte)2);
          ActionController.getMapScene().dialogQueue.push(prompt);
          break;
        }

        if (this.giftStates[this.list.getCursor()] == 3) {
          PanelRegistry.getCanvas().showMessage("您已经领取该礼包 ");
          break;
        }

        PanelRegistry.getCanvas().showMessage("当前在线时间不足，请稍后领取");
        break;
      case 2:
        NetSender.requestGiftDetail(this.detailIds[this.list.getCursor()]);

        break;
      case 30:
        // Marking finished and passing this screen to the parent hands control back to the state
        // that opened it.
        this.finished = true;

        if (this.parent != null)
          this.parent.accept(this);

        break;
      default:
    }

  }

  public void tick() {
    GiftPackScreen _this = this;

    // 600 ticks count as one minute of online time, so the hour and minute display advances
    // locally between server updates.
    if (TextUtil.ticks - _this.lastTickTime >= 600) {
      _this.onlineSeconds = _this.onlineSeconds + 60;
      _this.lastTickTime = TextUtil.ticks;
      _this.refreshCounter = _this.refreshCounter + 1;

      if (_this.refreshCounter == 5) {
        NetSender.requestOnlineGifts();

        _this.refreshCounter = 0;
      }

    }

  }

  public void onResult(boolean confirmed, boolean checked, byte qhbId) {
    switch (qhbId) {
      case 2:
        if (confirmed) {
          // Buys only the missing levels, e.g. a gift needing VIP 5 with current level 3 buys 2,
          // then shows a waiting indicator until the reply.
          NetSender.buyVipLevels((short)(this.vipLevels[this.list.getCursor()] - this.currentVipLevel));
          PanelRegistry.getCanvas().showWaiting();
        }

        break;
      default:
    }

  }
}
