/*
 * Shows a paged list of players whose rows can be answered with one of two replies or, for flagged
 * rows, a private chat, plus a form for inviting a player by name. Layout comes from
 * controller.render: a call with null Graphics lets drawTextBlock and drawItemExt build the three
 * ImageButtons and the PagedSlider, and later calls with real Graphics paint them. Rows arrive
 * from the server in onPacket and fill list, which draw reads row by row when the slider paints.
 * Keys, touches and button ids all end in the same NetSender_Family requests, each followed by a
 * waiting indicator. While a choice dialog is open it takes keys and touches before the list.
 */
package unnamed;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.GameLoop;
import com.evrabex.king.Control.MapScene;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * 邀请玩家
 * 
 */
public final class PlayerInviteScreen extends MenuScreen implements ItemRenderer, DrawCallback, Scrollable, WaitTimeoutListener, DialogCallback, SelectListener, CommandListener, ActionListener {

    /**
     * Told through accept when the screen closes.
     */
    private StateBehavior listener;

    private MapRenderer controller;

    private StatValues uiRenderer;

    /**
     * Rows from the last successful list packet; null before the first one and after a success on
     * message 14441. Indexed by the slider cursor.
     */
    private TableData list;

    /**
     * Created lazily during the null-Graphics layout pass, so it stays null until
     * controller.render reaches drawItemExt with flag 2.
     */
    private PagedSlider listView;

    /**
     * Open choice dialog for the cursor row; while non-null it gets keys and touches first.
     */
    private ChoiceList dialog;

    /**
     * Text field of the latest invite form; commandAction reads the name from it.
     */
    private TextField tfAdd;

    /**
     * Slot i holds the button built for layout flag i+1, with id i and this screen as its
     * listener; onAction(byte) handles ids 0 to 2.
     */
    private ImageButton[] buttons;

    public PlayerInviteScreen(StateBehavior listener, MapRenderer controller, int status) {
        this.listener = listener;
        this.controller = controller;
        uiRenderer = new StatValues();
        uiRenderer.mode = 9;
        // Layout pass: with null Graphics the render callbacks only create widgets and draw
        // nothing.
        controller.render(null, this, uiRenderer);
    }

    public final void onKey(int keyCode) {
        // An open dialog consumes every key: if syncSelection reports a selection the key becomes
        // confirm (5), and -22 just closes the dialog.
        if (this.dialog != null) {
            if (this.dialog.syncSelection(keyCode)) {
                keyCode = 5;
            }
            switch (keyCode) {
                case -22:
                    this.dialog = null;
                    break;
                case 5:
                    handleDialogChoice();
                    break;
            }
            return;
        }
        if (this.listView != null) {
            // The slider sees the key first, so a cursor move happens before the screen's own
            // handling of the same code.
            this.listView.handleKey(keyCode);
        }
        switch (keyCode) {
            case -22:
                closeScreen();
                break;
            case -21:
            case 5:
                showApplyDialog();
                break;
            case 6:
                // Key 6 builds a fresh invite form; commandAction handles its commands.
                this.tfAdd = new TextField("\u8f93\u5165\u540d\u5b57", "", 20, TextField.ANY);
                CommandForm menu = GameLoop.createMenu();
                menu.append(tfAdd);
                menu.append("\u63d0\u793a:\u8bf7\u8f93\u5165\u60a8\u60f3\u9080\u8bf7\u7684\u73a9\u5bb6\u7684\u540d\u5b57");
                menu.setCommandListener(this);

                break;
            case 7:
                // Keys 7 and 8 send replyApply with 1 or 0 for the whole list, only when the
                // slider has items.
                if (listView.getItemCount() > 0) {
                    NetSender_Family.replyApply((byte) 1);
                    PanelRegistry.getCanvas().showWaiting();
                }
                break;
            case 8:
                if (listView.getItemCount() > 0) {
                    NetSender_Family.replyApply((byte) 0);
                    PanelRegistry.getCanvas().showWaiting();
                }
                break;
            default:
        }
    }

    private void showApplyDialog() {
        if (listView.getItemCount() > 0) {
            dialog = new ChoiceList();
            dialog.setMode((byte) 4);
            dialog.setListener((SelectListener) this);
            String[] items = null;
            // Rows whose flag is set, the ones draw does not grey out, get a three-item menu whose
            // first entry opens a chat; other rows get only the two reply entries.
            if (list.flags[listView.getCursor()]) {
                items = new String[] { "\u5bc6\u8bed", "\u901a\u8fc7", "\u62d2\u7edd" };
            } else {
                items = new String[] { "\u901a\u8fc7", "\u62d2\u7edd" };
            }
            // The dialog is centred horizontally on the screen and anchored at the slider's top
            // edge.
            int x = GameConfig.screenWidth >> 1;
            int y = listView.getTop();
            dialog.setItemsAt(items, x, y);
        }
    }

    private void handleDialogChoice() {
        // The choice is recognised by comparing label text with the literals in showApplyDialog,
        // so both places must use identical strings; the chat label opens a chat with the cursor
        // row, the other two send replyApply for that row with 1 and 0.
        if (dialog.items[dialog.selectedIndex].equals("\u5bc6\u8bed")) {
            ChatScreen.getInstance().openPrivateChat(list.ids[listView.getCursor()], list.names[listView.getCursor()]);
        } else if (dialog.items[dialog.selectedIndex].equals("\u901a\u8fc7")) {
            NetSender_Family.replyApply(list.ids[listView.getCursor()], list.names[listView.getCursor()], (byte) 1);
            PanelRegistry.getCanvas().showWaiting();
        } else if (dialog.items[dialog.selectedIndex].equals("\u62d2\u7edd")) {
            NetSender_Family.replyApply(list.ids[listView.getCursor()], list.names[listView.getCursor()], (byte) 0);
            PanelRegistry.getCanvas().showWaiting();
        }
        // The dialog closes after any choice, including a label that matched nothing.
        dialog = null;
    }

    public final void paint(Graphics g) {
        controller.render(g, this, uiRenderer);
        if (dialog != null) {
            dialog.paint(g);
        }
    }

    public final void drawItem(Graphics g, short width, short height, short x, short y, int[] flags) {
        if (g == null) {
            return;
        }
        // flags[0] 1 draws the tick/cross image chosen by flags[1] with anchor 20 (TOP|LEFT);
        // flags[0] 2 with flags[1] 0 draws an image centred on the point (3 = HCENTER|VCENTER) and
        // a white caption whose bottom sits 5 px above that centre.
        switch (flags[0]) {
            case 1:
                g.drawImage(ImageBank.getTickCrossImage(flags[1]), width + x, height + y, 20);
                break;
            case 2:
                if (flags[1] == 0) {
                    Image xian = ImageBank.getXianImage();
                    g.drawImage(xian, width + x, height + y, 3);
                    g.setColor(0xffffff);
                    g.drawString("\u7533\u8bf7", width + x, height + y - 5, Graphics.BOTTOM | Graphics.HCENTER);
                }
                break;
            default:
        }
    }

    public final void drawTextBlock(Graphics g, String[] array, short width, short height, short x, short y, short blockWidth, short blockHeight, int rate, int countNew, int countOld, int maxBarHeight, int[] flag) {
        if (g == null) {
            // Null Graphics means layout: flag values 1 to 3 create, once, the button in slot
            // flag-1 at the offset position; later painting calls expect that button to exist.
            switch (flag[0]) {
                case 1:
                case 2:
                case 3:
                    if (buttons == null) {
                        buttons = new ImageButton[3];
                    }
                    if (buttons[flag[0] - 1] == null) {
                        buttons[flag[0] - 1] = new ImageButton(array[0], width + x, height + y, (byte) (flag[0] - 1));
                        buttons[flag[0] - 1].setListener(this);
                    }
                    break;
            }
            return;
        }

        switch (flag[0]) {
            case 1:
            case 2:
            case 3:
                buttons[flag[0] - 1].paint(g);
                break;
        }
    }

    public final void drawItemExt(Graphics g, short yOffset, short startIndex, short Num, short colum, short width, short height, int[] flags) {
        if (g == null) {
            // The layout pass with flag 2 builds the slider once, from sums of the passed
            // coordinates and the font height, and registers this screen for page requests and
            // touches.
            switch (flags[0]) {
                case 2:
                    if (listView == null) {
                        listView = new PagedSlider(yOffset + Num, startIndex + colum, width, height, 0, TextUtil.font.getHeight(), 0, 2, this);
                        listView.setPageListener((Scrollable) this);
                        listView.setTouchListener((SelectListener) this);
                        listView.setStyle((byte) 3);
                    }
                    break;
            }
            return;
        }

        switch (flags[0]) {
            case 2:
                if (listView != null) {
                    listView.paint(g);
                }
                break;
        }
    }

    public final void draw(Graphics g, int page, int index, int flags, int width, int height, boolean isfocus) {
        // page is the row index into list, while index and flags serve as the row's x and y; rows
        // at or beyond list.size are left blank.
        if (page < list.size) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            if (isfocus) {
                UiHelper.clipAndDrawTiles(g, index + 8, flags, width - 16, height);
                g.setColor(0xde00);
            } else {
                g.setColor(0xffff00);
            }
            String name = list.names[page];
            int chengjiu = list.scores[page];
            String some = null;
            // A cleared flag turns the rest of the row grey (0xC0C0C0) and picks the other status
            // label.
            if (!list.flags[page]) {
                g.setColor(0xC0C0C0);
                some = "\u79bb\u7ebf";
            } else {
                some = new StringBuffer("Lv").append(list.scores[page]).toString();
                some = "\u5728\u7ebf";
            }

            // Names under 75 px are drawn whole; a longer name scrolls in the focused row using
            // SCROLL_INDEX and is cut with an ellipsis elsewhere. The x of 8+index+11-6 works out
            // to index+13.
            if (g.getFont().stringWidth(name) < 75) {
                g.drawString(name, 8 + index + 11 - 6, flags, Graphics.LEFT | Graphics.TOP);
            } else if (isfocus) {
                SCROLL_INDEX = UiHelper.drawScrollingLabel(g, name, 8 + index + 11 - 6, flags, 75, GameConfig.colorPaletteC[0], SCROLL_INDEX, true, false);
            } else {
                g.drawString(clipText(name, 75), 8 + index + 11 - 6, flags, Graphics.LEFT | Graphics.TOP);
            }
            // Restores the full-screen clip before the right-hand and middle columns are drawn.
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.drawString(some, index + width - 8, flags, Graphics.TOP | Graphics.RIGHT);
            g.drawString(GameConfig.basicProfessionNames[list.types[page]], index + (width >> 1) - 14, flags, Graphics.LEFT | Graphics.TOP);
            // The bracketed level follows the profession name directly, placed by that name's
            // pixel width.
            g.drawString(new StringBuffer("(lv").append(chengjiu).append(")").toString(), index + (width >> 1) - 14 + g.getFont().stringWidth(GameConfig.basicProfessionNames[list.types[page]]), flags, Graphics.LEFT | Graphics.TOP);
        }

    }

    // drops trailing characters until the text is at most 75 pixels wide, then appends "..."
    private static String clipText(String text, int maxWidth) {
        String clipped = text;
        boolean cut = false;
        while (TextUtil.font.stringWidth(clipped) > 75) {
            clipped = clipped.substring(0, clipped.length() - 1);
            cut = true;
        }
        // The ellipsis is added only when something was cut, so a cut result can be wider than 75
        // px by the width of "..."; an empty string comes back unchanged.
        if (cut) {
            clipped = new StringBuffer(String.valueOf(clipped)).append("...").toString();
        }
        return clipped;
    }

    public final void tick() {
    }

    public final void reload() {
        ChoiceList dialog = new ChoiceList();
        dialog.items = new String[] { "\u67e5\u627e\u73a9\u5bb6", "\u5168\u90e8\u901a\u8fc7", "\u5168\u90e8\u62d2\u7edd" };
        ActionController.getMapScene();
        // Requests from offset 0 with the same fixed 2 and 10 arguments that onResult uses, and
        // passes this screen to showWaiting as its WaitTimeoutListener.
        NetSender_Family.sendListRequest((short) 0, (byte) 2, (byte) 10);

        PanelRegistry.getCanvas().showWaiting((WaitTimeoutListener) this);
    }

    public final void onPacket(PacketReader out) {
        // Fields are read in wire order, so each case's reads must match the packet layout
        // exactly.
        switch (out.getMsgType()) {
            case 14368:
                MapScene.hideMessage();
                if (out.getStatus() == (byte) 0) {

                    // Three shorts: two paging values passed to setPageState and the row count
                    // look. Each row then carries an int id, a name, two bytes stored halved
                    // (>>1), a byte turned by log2Of into the index draw uses for
                    // basicProfessionNames, a short level and a flag byte that counts as set only
                    // when equal to 1.
                    int index = out.readShort();
                    int equip = out.readShort();
                    int look = out.readShort();
                    list = null;
                    if (look > 0) {
                        list = new TableData(look);
                        for (int i = 0; i < look; i++) {
                            list.ids[i] = out.readInt();
                            list.names[i] = out.readString();
                            list.tags[i] = (byte) (out.readByte() >> 1);
                            list.kinds[i] = (byte) (out.readByte() >> 1);
                            list.types[i] = UiHelper.log2Of(out.readByte());
                            list.scores[i] = out.readShort();
                            list.flags[i] = out.readByte() == 1 ? true : false;
                        }
                    }
                    // The slider learns the new row count and paging values; with look 0 the list
                    // stays null.
                    this.listView.setPageState(look, index, equip, false);
                } else {
                    PanelRegistry.getCanvas().showMessage(out.readString());
                }
                // Any open dialog is dropped, since its cursor row would otherwise point into the
                // replaced rows.
                dialog = null;
                break;
            case 14370:
                MapScene.hideMessage();

                byte status = out.getStatus();
                String s = out.readString();
                // Status 0 maps to type 1 and anything else to 0; the result goes onto the map
                // scene's dialog queue instead of being shown at once.
                byte type = (byte) (status == 0 ? 1 : 0);
                MessageDialog md = new MessageDialog(s, false, true);
                ReviveMenu inf = new ReviveMenu(this, md, type);
                ActionController.getMapScene().dialogQueue.push(inf);
                break;
            case 14441:
                MapScene.hideMessage();
                // Success clears the rows and resets the slider to zero; the message string is
                // shown either way.
                if (out.getStatus() == (byte) 0) {
                    list = null;
                    listView.rowAt(0, 0);
                }
                PanelRegistry.getCanvas().showMessage(out.readString());
            default:
        }
    }

    public final void onPause() {
    }

    /**
     * Closes the screen for any action value.
     */
    public final void execute(byte action) {
        closeScreen();
    }

    private void closeScreen() {
        this.finished = true;
        this.listener.accept(this);
    }

    /**
     * Slider page callback: the arguments are sent in reverse order, with yOffset first as the
     * short offset.
     */
    public final void requestPage(int index, int page, int yOffset) {
        PanelRegistry.getCanvas().showWaiting();
        NetSender_Family.sendListRequest((short) yOffset, (byte) page, (byte) index);
    }

    public final void itemSelected(int action) {
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == GameLoop.getMenu().okCommand) {
            // Blank or whitespace-only names send nothing and leave the form on screen; a real
            // name sends the invite and returns to the full-screen game canvas, as cancel does.
            if (tfAdd != null && tfAdd.getString() != null && !tfAdd.getString().trim().equals("")) {
                NetSender_Family.sendInvite(0, tfAdd.getString());
                GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
                GameLoop.getSceneManager().setFullScreenMode(true);
            }
        } else if (c == GameLoop.getMenu().cancelCommand) {
            GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
            GameLoop.getSceneManager().setFullScreenMode(true);
        }
    }

    /**
     * Scroll position of the focused long name, passed to and returned from drawScrollingLabel on
     * each paint.
     */
    private int SCROLL_INDEX = 0;

    public final void onResult(boolean isClick, boolean yes, byte index) {
        // Only a positive answer with index 1 refreshes, reloading from the slider's current page
        // start.
        if (yes && index == 1) {
            NetSender_Family.sendListRequest(listView.getPageStart(), (byte) 2, (byte) 10);
            PanelRegistry.getCanvas().showWaiting();
        }
    }

    public final void onPointer(PointerState event) {
        // Buttons get the touch first and the first one that handles it ends the event; the array
        // is filled by the layout pass, which must have run before this.
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] != null) {
                if (buttons[i].handleTouch(event)) {
                    return;
                }
            }
        }
        // The list gets the touch only when no dialog is open or the dialog ignored it.
        if (dialog == null || (dialog != null && !dialog.onPointer(event))) {

            if (listView != null) {
                listView.handleTouch(event);
            }
        }
    }

    public final void onAction(PointerState event, byte id, int param) {
        switch (id) {
            // Id 3 with bit 4 set opens the dialog for the cursor row; id 4 with bit 2 set
            // confirms the dialog choice, and otherwise dismisses it.
            case 3:
                if ((param & 4) != 0) {
                    showApplyDialog();
                }
                break;
            case 4:
                if ((param & 2) != 0) {
                    handleDialogChoice();
                } else {
                    dialog = null;
                }
                break;
            default:
        }
    }

    public final void onAction(byte id) {
        // Button ids from the layout pass: 0 opens the invite form like key 6, while 1 and 2 send
        // replyApply with 1 and 0 like keys 7 and 8.
        switch (id) {
            case 2:
                if (listView.getItemCount() > 0) {
                    NetSender_Family.replyApply((byte) 0);
                    PanelRegistry.getCanvas().showWaiting();
                }
                break;
            case 1:
                if (listView.getItemCount() > 0) {
                    NetSender_Family.replyApply((byte) 1);
                    PanelRegistry.getCanvas().showWaiting();
                }
                break;
            case 0:
                this.tfAdd = new TextField("\u8f93\u5165\u540d\u5b57", "", 20, TextField.ANY);
                CommandForm menu = GameLoop.createMenu();
                menu.append(tfAdd);
                menu.append("\u63d0\u793a:\u8bf7\u8f93\u5165\u60a8\u60f3\u9080\u8bf7\u7684\u73a9\u5bb6\u7684\u540d\u5b57");
                menu.setCommandListener(this);
                break;
        }
    }
}
