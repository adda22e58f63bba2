/*
 * Lists the server's lines and switches the player to the chosen one. The layout comes from a
 * MapRenderer resource. The constructor's render with null Graphics makes the renderer call
 * drawItem and drawItemExt, which create the buttons and the line list, and later renders with
 * real Graphics paint them. Reply 8215 fills the line list. A confirmed choice sends a switch
 * request, sets currentState to 1 and starts a timer, and either reply 8217 or the timeout check
 * in tick ends that state. Keys, touches and button actions all lead to requestSwitch or
 * reconnect.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.GameLoop;
import com.evrabex.king.Control.MapScene;

public final class LineSwitchScreen extends MenuScreen implements ItemRenderer,DrawCallback,ActionListener,DialogCallback
{
    private MapRenderer mapRenderer;
    /**
     * Line entries from a successful 8215 reply, null until then. Each row reuses AuctionItemRow:
     * price holds the line id, quality the status index and sellerName the display name.
     */
    private AuctionItemRow[] lines;
    private ScrollList4 lineList;
    /**
     * Renderer cursor: mode picks the frame row, offsetZ the frame, and offsetX/offsetY the base
     * position. Each render call advances offsetZ.
     */
    private StatValues position;
    /**
     * Both are created during the layout pass with action ids 1 and 2, which come back through
     * onAction.
     */
    private ImageButton okButton, cancelButton;
    /**
     * Close button, created lazily on its first paint rather than in the layout pass, so it is
     * null before that.
     */
    private CloseButton popup;

    public LineSwitchScreen()
    {
        this.mapRenderer = new MapRenderer("mf", "140.mf");
        this.position = new StatValues();
        // Layout pass with null Graphics that only creates widgets through the callbacks. It must
        // run before any key or touch reaches lineList.
        this.mapRenderer.render(null, this, this.position);
        // The answer arrives as message 8215 in onPacket.
        NetSender.requestLines();
        this.currentState = 0;
        PanelRegistry.getCanvas().showWaiting();
    }

    @Override
    public void tick()
    {
        // the switch request got no answer in time
        if ((this.currentState == 1) && (MapScene.getSpeed() <= 0)) {
            // Only onResult sets currentState to 1, and any 8217 reply clears it. On timeout the
            // loop is paused and put in state 0 after both setting sets are saved.
            GameLoop.getInstance().pause();

            GameLoop.getInstance().setState(0);
            UiHelper.saveSettings();
            UiHelper.saveFunctionSettings();
        }
    }

    @Override
    public void reload()
    {
    }

    @Override
    public void paint(Graphics g)
    {
        this.mapRenderer.render(g, this, this.position);
    }

    @Override
    public void onKey(int key)
    {
        // Key 5 runs the same checks as the OK button in onAction. Keys 0 and 2 move the list and
        // then fall through to the shared break, and -22 leaves through reconnect.
        switch (key) {
            case -22:
                reconnect();
                break;
            case 0:
            case 2:
                this.lineList.handleKey(key);
            case 1: case 3: case 4: default: break;
            case 5:
                if (GameContext.getInstance().isAutoFighting()) {
                    if (ActionController.getMapScene().autoFight != null) {
                        ActionController.getMapScene();
                        AutoBattle.showAutoBattleWarning();
                    }
                }
                else if (GameContext.getInstance().isInBattlefield()) {
                    PanelRegistry.getCanvas().showMessage("您在战场中，不能进行换线操作。");
                } else if (this.lines != null) {
                    this.requestSwitch();
                }
                break;
        }

    }

    @Override
    public void onPacket(PacketReader reader)
    {
        switch (reader.getMsgType()) {
            case 8215:
                MapScene.hideMessage();
                if (reader.getStatus() == 0) {
                    // Per line the reply holds an int id, a byte status, a string name and an int,
                    // and the reads must stay in this order.
                    this.lines = new AuctionItemRow[reader.readShort()];
                    for (int i = 0; i < this.lines.length; i++) {
                        this.lines[i] = new AuctionItemRow(null, null);
                        this.lines[i].price = reader.readInt();
                        this.lines[i].quality = reader.readByte();
                        this.lines[i].sellerName = reader.readString();
                        this.lines[i].count = reader.readInt();
                    }

                    // Sizes the list to one row per line, each as tall as the font.
                    this.lineList.rowAt(this.lines.length, TextUtil.font.getHeight());
                }
                break;
            case 8217:
                MapScene.hideMessage();
                // Any switch reply ends the pending state, so tick stops watching for a timeout.
                this.currentState = 0;
                // Status 0 is success, 1 means in combat, 2 server full and 3 inside legion
                // territory. Any other value gets a generic refusal.
                if (reader.getStatus() == 0) {
                    // The new line id and name become current, are mirrored into playerItems and
                    // saved as the last player, then the context is reset and the target cleared.
                    GameSession.selectedPage = reader.readInt();
                    GameSession.serverName = reader.readString();
                    GameSession.playerItems.text = GameSession.serverName;
                    GameSession.playerItems.price = GameSession.selectedPage;
                    UiHelper.saveLastPlayer(GameSession.selectedSlot, GameSession.selectedPage, GameSession.selectedIndex);

                    GameContext.getInstance().resetState();
                    GameContext.getInstance().setTarget(null);
                    ActionController.getMapScene().setState(0);
                    MapScene.showNotice("切换中，请稍候...");
                } else if (reader.getStatus() == 1)
                    PanelRegistry.getCanvas().showMessage("你处于战斗状态中,暂时无法换线");
                else if (reader.getStatus() == 2)
                    PanelRegistry.getCanvas().showMessage("服务器已满，无法切换");
                else if (reader.getStatus() == 3)
                    PanelRegistry.getCanvas().showMessage("军团领地内无法切线");
                else
                    PanelRegistry.getCanvas().showMessage("当前无法换线");
                break;
        }

    }

    @Override
    public void onPause()
    {
    }

    @Override
    public void drawItem(Graphics g, short x, short y, short baseX, short baseY, int[] args)
    {
        // Layout pass: item kind 3 with sub-id 1 or 2 creates the OK or Back button at base plus
        // cell offset, and nothing is drawn.
        if (g == null) {
            if (args[0] == 3) {
                if (args[1] == 1) {
                    this.okButton = new ImageButton("确定", x + baseX, y + baseY, (byte)1);

                    this.okButton.setListener(this);
                } else if (args[1] == 2) {
                    this.cancelButton = new ImageButton("返回", x + baseX, y + baseY, (byte)2);

                    this.cancelButton.setListener(this);
                }
            }
            return;
        }
        // The paint path for kind 3 expects the layout pass to have already created both buttons.
        if (args[0] == 1) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // Kind 1, sub-id 0 draws the current server name in red (0xFF0000) with anchor 17,
            // TOP|HCENTER.
            g.setColor(16711680);
            if (args[1] == 0) {
                g.drawString(GameSession.serverName, x + baseX, y + baseY, 17);
            }
        } else if (args[0] == 2) {
            UiHelper.drawIcon(g, x + baseX, y + baseY);
        } else if (args[0] == 3)
            if (args[1] == 1)
                this.okButton.paint(g);
            else if (args[1] == 2)
                this.cancelButton.paint(g);
    }

    @Override
    public void drawTextBlock(Graphics g, String[] texts, short x, short y, short baseX, short baseY, short width, short height, int style, int frontColor, int backColor, int anchor, int[] args)
    {
        if (g == null) {
            return;
        }
        // Only text kind 1 is drawn, using its first string. The size, colours and anchor passed
        // in are not used here.
        if (args[0] == 1)
            UiHelper.drawTextWithAlign(g, texts[0], x + baseX, y + baseY, 4, 0);
    }

    @Override
    public void drawItemExt(Graphics g, short x, short y, short baseX, short baseY, short width, short height, int[] args)
    {
        if (g == null) {
            // The list is created once, on the first layout pass that reaches kind 3, with this
            // screen as its row renderer through draw.
            if ((args[0] == 3) && (this.lineList == null)) {
                this.lineList = new ScrollList4(x + baseX, y + baseY, width, height, 2, this);
            }

            return;
        }
        switch (args[0]) {
            case 1:
                // For kind 1 frames, sub-id 0 uses frame style 0, any other value up to 2 uses
                // style 1, and higher values draw nothing.
                if (args[1] == 0)
                    UiHelper.drawFrame(g, x + baseX, y + baseY, width, height, 0);
                else if (args[1] <= 2)
                    UiHelper.drawFrame(g, x + baseX, y + baseY, width, height, 1);
                break;
            case 2:
                break;
            case 3:
                this.lineList.paint(g);
                break;
            case 4:
                UiHelper.drawHorizontalTrack(g, x + baseX, y + baseY, width);
                break;
            case 30:
                // Kind 30 builds the close button on its first paint with action id 30, then
                // paints it on every frame.
                if (this.popup == null) {
                    this.popup = new CloseButton(x + baseX, y + baseY, (byte)30);

                    this.popup.setListener(this);
                }
                this.popup.paint(g);
        }
    }

    @Override
    public void onLeave()
    {
        // Leaving uses the same exit path as key -22 and the Back and close buttons.
        reconnect();
    }

    /**
     * Requires lines to be non-null and the list cursor to lie inside it. Picking the current line
     * (id equal to GameSession.selectedPage) only shows a notice. A line with status above 0
     * queues a confirmation naming it in cyan markup, answered through onResult, and any other
     * status is reported as under maintenance.
     */
    private void requestSwitch() {
        if (this.lines[this.lineList.getCursor()].price == GameSession.selectedPage) {
            PanelRegistry.getCanvas().showMessage("相同线路，无需切换");
            return;
        }

        if (this.lines[this.lineList.getCursor()].quality > 0) {
            ReviveMenu template = new ReviveMenu(this, new MessageDialog(new StringBuffer().append("你是否要切换到<color=0x00ffff|").append(this.lines[this.lineList.getCursor()].sellerName).append(">").toString(), true, true));

            ActionController.getMapScene().dialogQueue.push(template);
        } else {
            PanelRegistry.getCanvas().showMessage("服务器维护中,请稍候再试");
        }
    }

    @Override
    public void onResult(boolean confirmed, boolean extra, byte buttonId) {
        if (confirmed) {
            // Sends the chosen line id, marks the request pending for tick and resets the map
            // scene timer to 1000.
            NetSender.requestSwitchLine(this.lines[this.lineList.getCursor()].price);

            this.currentState = 1;
            MapScene.showNotice("切换中，请稍候...");
            MapScene.resetTimer((short)1000);
        }
    }

    @Override
    public void onPointer(PointerState event)
    {
        // A touch goes to the close, OK and Back buttons in that order, and the first one that
        // handles it stops the rest. Otherwise the list gets it.
        if ((this.popup != null) && (this.popup.handleTouch(event)))
            return;
        if ((this.okButton != null) && (this.okButton.handleTouch(event)))
            return;
        if ((this.cancelButton != null) && (this.cancelButton.handleTouch(event)))
            return;
        this.lineList.handleTouch(event);
    }

    @Override
    public void onAction(byte id)
    {
        // Id 1 is OK and repeats key 5's checks: an auto-fight warning, a battlefield refusal,
        // then a switch once lines exist. Ids 2 and 30 (Back and close) leave.
        if (id == 1) {
            if (GameContext.getInstance().isAutoFighting()) {
                if (ActionController.getMapScene().autoFight != null) {
                    ActionController.getMapScene();
                    AutoBattle.showAutoBattleWarning();
                }
            }
            else if (GameContext.getInstance().isInBattlefield()) {
                PanelRegistry.getCanvas().showMessage("您在战场中，不能进行换线操作。");
            } else if (this.lines != null)
                requestSwitch();
        }
        else if (id == 2)
            reconnect();
        else if (id == 30)
            reconnect();
    }

    @Override
    public void draw(Graphics g, int index, int x, int y, int width, int height, boolean selected)
    {
        // Row renderer for lineList, clipped to the row. The selected row gets a tiled highlight.
        g.setClip(x, y, width, height);
        if (selected) {
            UiHelper.clipAndDrawTiles(g, x, y, width, height);
        }

        if (this.lines[index].price == GameSession.selectedPage) {
            // Marks the line the player is on. Anchor 6 (VCENTER|LEFT), half a font height down,
            // centres the image on the text line.
            g.drawImage(ImageBank.getTestEImage(), x, y + (g.getFont().getHeight() >> 1), 6);
        }

        // quality indexes both the colour and the label tables, so it must stay within their
        // lengths.
        g.setColor(SpriteTable.colors[this.lines[index].quality]);
        g.drawString(this.lines[index].sellerName, x + 20, y, 20);
        // The name is drawn top-left, 20 px in (anchor 20), and the bracketed label top-right, 20
        // px from the right edge (anchor 24).
        g.drawString(new StringBuffer().append("(").append(SpriteTable.labels[this.lines[index].quality]).append(")").toString(), x + width - 20, y, 24);
    }
}
