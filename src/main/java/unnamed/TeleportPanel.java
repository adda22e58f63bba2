/*
 * Screen that lists records fetched from the server and handles detail, delete, delay and teleport
 * replies by status code. paint hands itself to a MapRenderer as item renderer; drawItemExt
 * records the list area and creates the close button, and paint reads that area right after
 * rendering to size the page. The first paint sends the list request, and its reply creates or
 * refills a DeathListPanel, which then receives keys, pointer events and packets of type 16151.
 * The close button's action 30 returns to the parent or to the map.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TeleportPanel
  extends MenuScreen
  implements ItemRenderer, ActionListener
{
  private DeathListPanel list;
  /**
   * Rows per page; paint recomputes it from the area height.
   */
  private byte pageSize = 9;
  private Region area;
  private MapRenderer renderer;
  private StatValues menuModel;
  private MapRenderer detailRenderer;
  private StatValues detailModel;
  private boolean shown;
  /**
   * Each slot rectangle is captured once, at the first draw call that reports it.
   */
  private boolean slot1Set;
  private boolean slot2Set;
  private boolean slot3Set;
  public Rect rect1;
  public Rect rect2;
  public Rect rect3;
  private boolean started;
  private StateBehavior parent;
  private CloseButton dialog;
  private String title = "";
  
  public TeleportPanel()
  {
    initFields();
  }
  
  public TeleportPanel(StateBehavior parent)
  {
    this.parent = parent;
    initFields();
  }
  
  private void initFields()
  {
    // Both renderers load the same layout file; the second, with a mode 1 model, is passed to
    // record details.
    this.renderer = new MapRenderer("mf", "116.mf");
    this.menuModel = new StatValues();
    this.detailRenderer = new MapRenderer("mf", "116.mf");
    this.detailModel = new StatValues();
    this.detailModel.mode = 1;
    this.currentState = 0;
  }
  
  public void reload() {}
  
  public void onKey(int key)
  {
    if (this.list != null) {
      this.list.onKey(key);
    }
  }
  
  public void onPacket(PacketReader packet)
  {
    // Any incoming reply first hides the map scene's message.
    com.evrabex.king.Control.MapScene.hideMessage();
    byte status;
    switch (packet.getMsgType())
    {
    case 16129: 
      status = packet.getStatus();
      switch (status)
      {
      case 0: 
        // Reply layout: a short sid, a skipped short, an item count, then per item an int id, a
        // string name and three bytes.
        short sid = packet.readShort();
        packet.readShort();
        short len = packet.readShort();
        ListItem[] items = new ListItem[len];
        boolean lFlag = false;
        // The first reply creates the list with the still-empty array, which is filled in place
        // below; later replies replace the list's items and return.
        if (this.list == null)
        {
          this.list = new DeathListPanel(items, this, this.area);
          lFlag = true;
        }
        for (int i = 0; i < items.length; i++)
        {
          items[i] = new ListItem();
          items[i].setItemId(packet.readInt());
          items[i].setName(packet.readString());
          if (i == 0)
          {
            // The title is taken from the first item's name.
            String name = items[i].getName();
            if (this.title != null) {
              this.title = name;
            } else {
              this.title = "";
            }
          }
          items[i].setCostType(packet.readByte());
          items[i].setAvailable(packet.readByte());
          byte itemState = packet.readByte();
          items[i].state = itemState;
          items[i].slot = this.area;
          items[i].buildMenu();
          items[i].owner = this.list;
        }
        if (lFlag)
        {
          // Scroll range is set from item count, font height and sid only when the list was just
          // created.
          this.list.setScrollRange(items.length, TextUtil.font.getHeight(), sid);
        }
        else
        {
          this.list.setItems(items, sid);
          return;
        }
        break;
      case 1: 
        PanelRegistry.getCanvas().showMessage("失败或记录不存在");
        break;
      case 2: 
        PanelRegistry.getCanvas().showMessage("请求的页码错误");
        break;
      case 3: 
        PanelRegistry.getCanvas().showMessage("获取掉落物品信息失败");
      }
      break;
    case 16131: 
      status = packet.getStatus();
      if (status == 0)
      {
        // Details are built for the list's selected item, with its state 1 passed as a flag.
        DeathRecord record = DeathRecord.create(packet, this.detailRenderer, this.detailModel, this.list.getSelected().state == 1, this.list
          .getSelected());
        this.list.setRecord(record);
      }
      else if (status == 1)
      {
        PanelRegistry.getCanvas().showMessage("记录不存在");
      }
      else if (status == 2)
      {
        PanelRegistry.getCanvas().showMessage("获取掉落物品信息失败");
      }
      break;
    case 16133: 
      status = packet.getStatus();
      if (status == 0)
      {
        PanelRegistry.getCanvas().showMessage("删除成功");
        if (this.list != null) {
          // After a successful delete the list is requested again from the start.
          this.refresh();
        }
      }
      else if (status == 1)
      {
        PanelRegistry.getCanvas().showMessage("记录不存在");
      }
      break;
    case 16135: 
      status = packet.getStatus();
      switch (status)
      {
      case 0: 
        int count = packet.readInt();
        PanelRegistry.getCanvas().showMessage("延时成功");
        // On success the returned int is sent back as message 16130.
        Navigator.send(16130, ByteCodec.intToBytes(count));
        break;
      case 1: 
        PanelRegistry.getCanvas().showMessage("记录不存在");
        break;
      case 2: 
        PanelRegistry.getCanvas().showMessage("资费不足");
      }
      break;
    case 16149: 
      status = packet.getStatus();
      switch (status)
      {
      case 0: 
        int count = packet.readInt();
        PanelRegistry.getCanvas().showMessage("延时成功");
        // Same success handling as the 16135 reply: the int is sent back as message 16130.
        Navigator.send(16130, ByteCodec.intToBytes(count));
        break;
      case 1: 
        PanelRegistry.getCanvas().showMessage("不能将自己传送到自己的位置");
        break;
      case 2: 
        PanelRegistry.getCanvas().showMessage("死亡记录不存在");
        break;
      case 3: 
        PanelRegistry.getCanvas().showMessage("目标不在线");
        break;
      case 4: 
        PanelRegistry.getCanvas().showMessage("资费不足");
        break;
      default: 
        // Status codes not listed are shown with the number appended.
        PanelRegistry.getCanvas().showMessage("传送错误，错误码" + status);
      }
      break;
    case 16151: 
      if (this.list != null) {
        this.list.onPacket(packet);
      }
      break;
    }
  }
  
  public void onPointer(PointerState e)
  {
    // The close button gets touches first; if it handles one, the list does not see it.
    if ((this.dialog != null) && 
      (this.dialog.handleTouch(e))) {
      return;
    }
    if (this.list != null) {
      this.list.onPointer(e);
    }
  }
  
  public void onPause() {}
  
  public void paint(Graphics g)
  {
    SessionState.getInstance().setChannel(418);
    this.renderer.render(g, this, this.menuModel);
    // Rows that fit in the area minus one, e.g. area height 200 and font height 20 give 200/20-1 =
    // 9.
    this.pageSize = ((byte)(this.area.height / g.getFont().getHeight() - 1));
    // Only the first paint requests the list, since requestList sets started; refresh sends later
    // requests.
    if (!this.started) {
      requestList(this.pageSize, (byte)3, (short)0);
    }
    if (this.list != null) {
      this.list.paint(g);
    }
  }
  
  private void requestList(byte pageSize, byte order, short state)
  {
    this.started = true;
    byte[] ps = ByteCodec.byteToBytes(pageSize);
    byte[] o = ByteCodec.byteToBytes((byte)3);
    byte[] as = ByteCodec.shortToBytes((short)0);
    // Payload is the page size byte followed by the constants 3 as a byte and 0 as a short.
    Navigator.send(16128, Navigator.concat(new byte[][] { ps, o, as }));
    PanelRegistry.getCanvas().showWaiting();
  }
  
  public void refresh()
  {
    requestList(this.pageSize, (byte)3, (short)0);
  }
  
  public void drawItem(Graphics g, short x, short y, short width, short height, int[] id)
  {
    // id[0] 1 draws an icon at the item's bottom-right corner; id[0] 2 only sets shown.
    if (id[0] == 1)
    {
      UiHelper.drawIcon(g, x + width, y + height);
    }
    else if (id[0] == 2)
    {
      if (!this.shown) {
        this.shown = true;
      }
    }
  }
  
  public void drawTextBlock(Graphics g, String[] text, short x, short y, short extX, short extY, short width, short height, int anchor, int extra1, int extra2, int extra3, int[] id)
  {
    if (id[0] == 1)
    {
      // id[1] 0 draws the text; 1 to 3 store the block's position, offset by extX and extY, as
      // rect1 to rect3.
      if (id[1] == 0) {
        UiHelper.drawTextWithAlign(g, text[0], x + extX, y + extY, 4, 0);
      }
      if ((id[1] == 1) && (!this.slot1Set))
      {
        this.slot1Set = true;
        this.rect1 = new Rect((short)(x + extX), (short)(y + extY), width, height);
      }
      if ((id[1] == 2) && (!this.slot2Set))
      {
        this.slot2Set = true;
        this.rect2 = new Rect((short)(x + extX), (short)(y + extY), width, height);
      }
      if ((id[1] == 3) && (!this.slot3Set))
      {
        this.slot3Set = true;
        this.rect3 = new Rect((short)(x + extX), (short)(y + extY), width, height);
      }
    }
  }
  
  public void drawItemExt(Graphics g, short x, short y, short offsetX, short offsetY, short extX, short extY, int[] id)
  {
    if (id[0] == 1)
    {
      // id[1] picks frame style 0 or 1.
      if (id[1] == 0) {
        UiHelper.drawFrame(g, x + offsetX, y + offsetY, extX, extY, 0);
      }
      if (id[1] == 1) {
        UiHelper.drawFrame(g, x + offsetX, y + offsetY, extX, extY, 1);
      }
    }
    else if (id[0] == 2)
    {
      UiHelper.drawHorizontalTrack(g, x + offsetX, y + offsetY, extX);
    }
    else if (id[0] == 3)
    {
      // Only the first id 3/0 callback sets the area, which the list is later built on.
      if ((id[1] == 0) && 
        (this.area == null)) {
        this.area = new Region((short)(x + offsetX), (short)(y + offsetY), extX, extY);
      }
    }
    else if (id[0] == 30)
    {
      // The close button is created once, at the first reported position with action code 30, and
      // repainted on every call.
      if (this.dialog == null)
      {
        this
          .dialog = new CloseButton(x + offsetX, y + offsetY, (byte)30);
        this.dialog.setListener(this);
      }
      this.dialog.paint(g);
    }
  }
  
  public void goBack()
  {
    // With a parent, control returns to it through accept; otherwise the map scene is reset.
    if (this.parent != null)
    {
      this.parent.accept(this);
    }
    else
    {
      com.evrabex.king.Control.ActionController.getMapScene().resetToMap();
    }
  }
  
  public void onAction(byte aid)
  {
    // Only action 30, the close button's code, leaves the screen.
    if (aid == 30) {
      goBack();
    }
  }
}
