/*
 * Shows the player's friend list and runs the actions chosen for the friend under the cursor.
 * reload asks the server for the list, and onPacket decodes the reply into friendList and sizes
 * the scroll list. getItems builds the context menu from the selected friend's online flag and
 * level. setTitle sends the request for the chosen entry. A packet carrying a pending request
 * queues a confirm dialog, and onResult sends the answer. A tap on the add button opens a name
 * form that commandAction checks and submits.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class FriendPanel extends Panel implements ItemRenderer, DrawCallback, CommandListener, ActionListener, DialogCallback {
  /**
   * Passes null graphics so the null-graphics branches of the drawing callbacks run. drawItemExt
   * uses that branch to build the scroll list.
   */
  public FriendPanel(MapRenderer uiManager) {
    addOptions = new String[] { "添加好友", "添加屏蔽" };
    menuItems = new String[] {
      "发送消息", "查看资料", "删除好友", "军团邀请", "拉黑名单", "邀请组队", "收徒",
      "拜师", "召唤玩家" };
    this.uiManager = uiManager;
    viewState = new StatValues();
    viewState.mode = 0;
    uiManager.render(null, this, viewState);
  }

  public final void reload() {
    NetSender.sendMode((byte) 0);
    // The list stays as it was until the reply arrives in onPacket.
    PanelRegistry.getCanvas().showWaiting();
  }

  protected final void drawContent(Graphics graphics) {
    uiManager.render(graphics, this, viewState);
  }

  /**
   * Dispatches on string equality against menuItems, not on position, because getItems reorders
   * the entries. Every branch reads friendList at the list cursor, so it assumes a loaded,
   * non-empty list.
   */
  protected final void setTitle(String menuItem) {
    if (menuItem.equals(menuItems[0])) {
      ChatScreen.getInstance().openPrivateChat(friendList.ids[menuList.getCursor()],
        friendList.names[menuList.getCursor()]);
    }
    else if (menuItem.equals(menuItems[1])) {
      NetSender.sendViewProfile(friendList.ids[menuList.getCursor()]);
      PanelRegistry.getCanvas().showWaiting();
    }
    else if (menuItem.equals(menuItems[2])) {
      NetSender.sendDeleteFriend(friendList.ids[menuList.getCursor()], (byte) 0);
      PanelRegistry.getCanvas().showWaiting();
    }
    else if (menuItem.equals(menuItems[3])) {
      NetSender.sendGuildInvite(friendList.ids[menuList.getCursor()],
        friendList.names[menuList.getCursor()]);
      PanelRegistry.getCanvas().showWaiting();
    }
    else if (menuItem.equals(menuItems[4])) {
      NetSender.sendBlacklist(friendList.ids[menuList.getCursor()], (byte) 1);
      PanelRegistry.getCanvas().showWaiting();
    }
    else if (menuItem.equals(menuItems[5])) {
      NetSender.sendTeamInvite(friendList.ids[menuList.getCursor()]);
      PanelRegistry.getCanvas().showWaiting();
    }
    else if (menuItem.equals(menuItems[6]) || menuItem.equals(menuItems[7])) {
      NetSender.sendInvite(friendList.ids[menuList.getCursor()]);
      PanelRegistry.getCanvas().showMessage("邀请已发出，等待对方确认");
    }
    else if (menuItem.equals(menuItems[8])) {
      // Uses a fixed argument and does not read the cursor.
      NetSender.sendSummon(1);
      PanelRegistry.getCanvas().showWaiting();
    }
    else {
      com.evrabex.king.Control.MapScene.showHint("无效功能");
    }
    // Saved so the cursor can be restored after the list is reloaded.
    lastIndex = menuList.getCursor();
  }

  /**
   * Returns null when the list is missing or empty. An offline friend gets only entries 2 and 4.
   * An online friend starts with five entries and may gain more by insertion. For example, one
   * master/apprentice entry at slot 2 and a team invite at slot 3 give seven entries.
   */
  protected final String[] getItems() {
    if (menuList != null && friendList != null && friendList.size > 0) {
      String[] array;
      if (friendList.flags[menuList.getCursor()]) {
        array = new String[] {
          menuItems[0], menuItems[1], menuItems[8], menuItems[2], menuItems[4] };
        GameContext player = GameContext.getInstance();
        short score = friendList.scores[menuList.getCursor()];
        short camp;
        // Master/apprentice options depend on where both players stand against the two thresholds
        if ((camp = player.getStats().getLevel()) >= Owner.minSeekLevel && camp < Owner.requiredLevel && score >= Owner.requiredLevel) {
          array = UiHelper.insertString(array, menuItems[7], 2);
        }
        else if (camp >= Owner.requiredLevel && score >= Owner.minSeekLevel && score < Owner.requiredLevel) {
          array = UiHelper.insertString(array, menuItems[6], 2);
        }
        // The team invite is offered when the player has no team or an empty one, or leads a team
        // of fewer than five.
        if (player.getTeam() != null && player.getTeam().getCount() != 0) {
          if (player.getId() == player.getTeam().getLeader().entry.getId() && player.getTeam().getCount() < 5) {
            array = UiHelper.insertString(array, menuItems[5], 3);
          }
        }
        else {
          array = UiHelper.insertString(array, menuItems[5], 3);
        }
        if (player.isReady()) {
        }
      }
      else {
        array = new String[] { menuItems[2], menuItems[4] };
      }
      return array;
    }
    return null;
  }

  public final void onPause() {
  }

  public final void onPacket(PacketReader packetReader) {
    switch (packetReader.getMsgType()) {
      // A list is accepted only when both the status and the first byte are 0; otherwise the
      // method returns without touching the list.
      case 8709:
        final byte status = packetReader.getStatus();
        final byte code = packetReader.readByte();
        if (status == 0 && code == 0) {
          friendList = PacketDecoder.readEntryTable(packetReader);
          if (friendList != null) {
            listView.rowAt(friendList.size, TextUtil.font.getHeight());
            // Steps back by one when the saved index is past the new end. For example, after
            // deleting the last of five friends, lastIndex 4 with 4 rows puts the cursor on 3.
            if (lastIndex >= listView.getItemCount()) {
              listView.setCursor(lastIndex - 1);
            }
            else {
              listView.setCursor(lastIndex);
            }
          }
          else {
            // With no table, the list gets zero rows but is still enabled below.
            listView.rowAt(0, TextUtil.font.getHeight());
          }
          listView.setEnabled(true);
        }
        else {
          return;
        }
        break;
      case 20489:
        com.evrabex.king.Control.MapScene.hideMessage();
        // The status byte is kept as the pending action type that onResult checks later.
        pendingAction = packetReader.getStatus();
        // This byte is read only to advance the reader.
        packetReader.readByte();
        pendingValue = packetReader.readInt();
        pendingName = packetReader.readString();
        final MessageDialog dialog = new MessageDialog(this.pendingName, true, true);
        // Queues the confirm dialog with this panel as its callback, so the answer arrives in
        // onResult.
        final ReviveMenu reviveMenu = new ReviveMenu(this, dialog, (byte)0);
        com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(reviveMenu);
        break;
      case 20497:
        com.evrabex.king.Control.MapScene.hideMessage();
        final String message = packetReader.readString();
        PanelRegistry.getCanvas().showMessage(message);
        break;
    }
  }

  public final void onShow() {
    // Clearing the list makes getItems return null until the next list packet arrives.
    friendList = null;
  }

  public final void drawItem(Graphics g, short x, short y, short w, short h, int[] params) {
    if (g != null) {
      // Part 5 hosts the add button. The first call only creates it at x+w, y+h, and later calls
      // paint it.
      if (params[0] == 5) {
        if (imageButton == null) {
          imageButton = new ImageButton("添加好友", x + w, y + h, (byte) 0);
          imageButton.setListener(this);
        }
        else {
          imageButton.paint(g);
        }
      }
      return;
    }
  }

  /**
   * Draws nothing; a null Graphics returns early and the other case does nothing either.
   */
  public final void drawTextBlock(Graphics g, String[] lines, short x, short y, short off, short itemH, short maxW, short maxH, int textW, int textH, int textX, int textY, int[] partIndices) {
    if (g == null) {
      return;
    }
  }

  public final void drawItemExt(Graphics g, short itemX, short itemY, short w, short h, short offset, short padding, int[] partIndices) {
    if (g != null) {
      switch (partIndices[0]) {
        case 5:
          menuList.paint(g);
          break;
      }
      return;
    }
    // With null graphics, part 5 builds the friend ScrollList4 at the part's offset position.
    // menuList and listView refer to the same object.
    if (partIndices[0] == 5) {
      SessionState.getInstance().setChannel(417);
      listView = new ScrollList4(itemX + w, itemY + h, offset, padding, 2, this);
      menuList = listView;
      menuList.setTouchListener(this);
      menuList.setStyle((byte)1);
    }
  }

  /**
   * Paints one friend row. The level label is right-aligned at the row's end, and the profession
   * sits at mid-width. An offline friend gets a fixed colour and an offline label instead of the
   * level.
   */
  public final void draw(Graphics g, int selectedIndex, int x, int y, int w, int h, boolean selected) {
    int color;
    if (selected) {
      UiHelper.drawSelectionCornersSized(g, x, y, w, h);
      color = GameConfig.colorPaletteC[0];
    }
    else {
      color = 9956608;
    }
    final String name = friendList.names[selectedIndex];
    String label = null;
    if (!friendList.flags[selectedIndex]) {
      color = 12632256;
      label = "离线";
    }
    else {
      label = "Lv" + friendList.scores[selectedIndex];
    }
    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    g.setColor(color);
    g.drawString(label, x + w, y, 0x18);
    g.drawString(GameConfig.basicProfessionNames[friendList.types[selectedIndex]], x + (w >> 1), y, 0x14);
    // Simplifies to w/2 - 38. For example, w = 200 leaves 62 pixels for the name.
    final int nameWidth = x + (w >> 1) - x - 38;
    if (selected) {
      // Only the selected row scrolls its name. scrollOffset is one field shared by all rows and
      // carries the scroll position between frames.
      scrollOffset = UiHelper.drawScrollingLabel(g, name, x, y - 3, nameWidth, color, scrollOffset, true, false);
    }
    else {
      g.drawString(UiHelper.truncateText(name, nameWidth), x, y, 0x14);
    }
  }

  public final void commandAction(Command command, Displayable displayable) {
    if (command == inputForm.okCommand) {
      // The name is trimmed before both the empty check and the send, so a name of only spaces is
      // rejected.
      if (nameField.getString().trim().equals("")) {
        final Alert current = new Alert("提示", "好友名字不能为空", null, AlertType.ALARM);
        com.evrabex.king.Control.GameLoop.getMidlet().showAlert(current, com.evrabex.king.Control.GameLoop.getMidlet().getCurrentDisplayable());
        return;
      }
      NetSender.sendAddFriend(nameField.getString().trim(), (byte) 0);
      com.evrabex.king.Control.GameLoop.getMidlet().setCurrentDisplayable(com.evrabex.king.Control.GameLoop.getSceneManager());
    }
    else {
      if (command == inputForm.cancelCommand) {
        com.evrabex.king.Control.GameLoop.getMidlet().setCurrentDisplayable(com.evrabex.king.Control.GameLoop.getSceneManager());
      }
    }
  }

  /**
   * Action 0 builds the add-friend form with a 20-character text field. commandAction receives its
   * commands.
   */
  public final void onAction(byte action) {
    if (action == 0) {
      final String title = "输入好友名字";
      this.inputForm = com.evrabex.king.Control.GameLoop.createMenu();
      this.nameField = new TextField(title, "", 20, 0);
      this.inputForm.append(this.nameField);
      this.inputForm.setCommandListener(this);
    }
  }

  public final boolean handleTouch(HitRegionMap hitRegionMap, PointerState pointerEvent) {
    // The add button gets the touch first; the base panel sees it only when the button does not
    // consume it.
    if (imageButton != null && imageButton.handleTouch(pointerEvent)) {
      return true;
    }
    return super.handleTouch(hitRegionMap, pointerEvent);
  }

  /**
   * Types 0 to 2 echo the type and pendingValue back with the id of the friend now under the
   * cursor. Type 3 queues a further screen instead. Other types, or a declined dialog, send
   * nothing.
   */
  public final void onResult(boolean confirmed, boolean checked, byte source) {
    if (confirmed) {
      if (pendingAction == 0 || pendingAction == 1 || pendingAction == 2) {
        NetSender.sendAction(pendingAction, (byte) 1, pendingValue, friendList.ids[menuList.getCursor()]);
        PanelRegistry.getCanvas().showWaiting();
      }
      else {
        if (pendingAction == 3) {
          final MapScreen4 pendingPanel = new MapScreen4(this, (byte)1);
          com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(pendingPanel);
        }
      }
    }
  }

  private String[] addOptions;

  private String[] menuItems;

  /**
   * Parallel arrays (ids, names, flags, scores, types) indexed by the list cursor; null until a
   * list packet decodes.
   */
  private TableData friendList;

  private ScrollList4 listView;

  private int scrollOffset;

  private MapRenderer uiManager;

  private StatValues viewState;

  private ImageButton imageButton;

  /**
   * Cursor position saved on the last menu action and restored when a new list arrives.
   */
  private int lastIndex;

  /**
   * Filled from packet 20489 and used by onResult after the dialog closes.
   */
  private byte pendingAction;

  private int pendingValue;

  private String pendingName;

  private TextField nameField;

  private CommandForm inputForm;
}
