/*
 * Shows a list of referral gift packages laid out by the "153.mf" file and lets the player claim
 * them. MapRenderer.render is called once with a null Graphics so the three callbacks create the
 * buttons, the text view and the list, and then on each paint with a real Graphics to draw the
 * same parts. A 24065 packet fills the per-gift arrays and sizes the list. The list row under the
 * cursor is what the claim and use actions act on, and a 24069 reply marks that row claimed.
 */
package unnamed;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.MapScene;
import javax.microedition.lcdui.Graphics;

public final class GiftRewardScreen extends MenuScreen implements ItemRenderer, DrawCallback, ActionListener {

    private MapRenderer uiPanel;
    private StatValues uiState;
    private RichTextView detailView;
    private ScrollList4 listView;
    /**
     * Font height plus 10, given to ScrollList4 at creation and again to rowAt together with the
     * row count.
     */
    private static final int listTop = TextUtil.font.getHeight()+10;

    private short recommendCount; //成功推荐人数
    /**
     * The seven gift arrays are parallel, one slot per list row, and are replaced together on each
     * 24065 packet.
     */
    private int[] giftIds;
    private int[] giftParams;
    private short[] giftIcons;
    private byte[] giftStates; //0可以领取，1 不可以领取  2已经领取
    private short[] giftNums;
    private String[] giftNames;
    /**
     * Shown as the "人数" value on rows whose state is neither 0 nor 2.
     */
    private short[] giftPeople;

    private ImageButton popupReceive;
    private ImageButton popupDetail;
    private ImageButton popupCancel;
    private CloseButton effectView;

    public GiftRewardScreen() {
        final String[] buttonConfig = {"领取","详情","取消"};

        uiPanel = new MapRenderer("mf", "153.mf");
        uiState = new StatValues();
        // This null-Graphics pass must come before any packet, because onPacket writes into the
        // detailView and listView it creates.
        uiPanel.render(null, this, uiState);

        Navigator.reset();
        PanelRegistry.getCanvas().showWaiting();
    }

    public void reload() {
    }

    public void onKey(int k) {
    }

    public void paint(Graphics g) {
        uiPanel.render(g, this, uiState);
    }

    public void onPacket(PacketReader iMessage) {
        byte type = iMessage.getStatus();
        switch (iMessage.getMsgType()) {
            // Each entry is read in wire order: int id, int param, short icon, short count, byte
            // state, string name, short people. A count of 0 leaves empty arrays and an empty
            // list.
            case 24065:
                MapScene.hideMessage();
                if (type == 0) {
                    String sb = iMessage.readString();//礼包名称
                    recommendCount = iMessage.readShort();//成功推荐人数
                    short num = iMessage.readShort();//长度
                    giftIds = new int[num];
                    giftParams = new int[num];
                    giftIcons = new short[num];
                    giftNums = new short[num];
                    giftStates = new byte[num];
                    giftNames = new String[num];
                    giftPeople = new short[num];
                    for (int i = 0; i < num; i++) {
                        giftIds[i] = iMessage.readInt();
                        giftParams[i] = iMessage.readInt();
                        giftIcons[i] = iMessage.readShort();
                        giftNums[i] = iMessage.readShort();
                        giftStates[i] = iMessage.readByte();
                        giftNames[i] = iMessage.readString();
                        giftPeople[i] = iMessage.readShort();
                    }
                    detailView.addText(sb);
                    listView.rowAt(num, listTop);
                }
                break;
            case 24069:
                MapScene.hideMessage();
                if (type == 0) {
                    // Marks the row under the cursor at reply time, so the cursor is assumed to
                    // still be on the row the claim was sent for.
                    giftStates[listView.getCursor()] = 2;//更新状态
                    PanelRegistry.getCanvas().showMessage("领取成功");
                } else {
                    String reason = iMessage.readString();
                    PanelRegistry.getCanvas().showMessage(reason);
                }
                break;
        }
    }

    public void onPointer(PointerState pointerState) {
        // Touches go to the close button first, then the three buttons, then the list. The first
        // control that consumes the touch ends the search.
        if (effectView != null)
            if (effectView.handleTouch(pointerState)) {
                return;
            }
        if (popupReceive != null)
            if (popupReceive.handleTouch(pointerState)) {
                return;
            }
        if (popupDetail != null)
            if (popupDetail.handleTouch(pointerState)) {
                return;
            }
        if (popupCancel != null)
            if (popupCancel.handleTouch(pointerState)) {
                return;
            }
        if (listView != null) {
            listView.handleTouch(pointerState);
        }
    }

    public void onPause() {
    }

    public void drawItem(Graphics g, short offsetX, short offsetY, short startX, short startY,
                         int[] param) {
        if (g == null)
            return;
        final int id = param[0];
        switch (id) {
            case 1://线
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                // Anchor 3 is HCENTER | VCENTER, so the image is centred on the point. The clip is
                // widened to the full screen first.
                g.drawImage(ImageBank.getXianImage(), startX + offsetX, startY + offsetY, 3);
                break;
        }
    }

    public void drawTextBlock(Graphics g, String[] val, short startX, short startY, short offsetX,
                              short offsetY, short limitW, short limitH, int index, int line, int column, int f, int[] param0) {
        // The null pass only builds the three buttons of part 3, once each, with action ids 1, 2
        // and 3 for sub-parts 0, 1 and 2.
        if (g == null) {
            if (param0[0] == 3) {
                switch (param0[1]) {
                    case 0:
                        if (popupReceive == null) {
                            popupReceive = new ImageButton(val[0], startX + offsetX, startY + offsetY, (byte) 1);
                            popupReceive.setListener(this);
                        }
                        break;
                    case 1:
                        if (popupDetail == null) {
                            popupDetail = new ImageButton(val[0], startX + offsetX, startY + offsetY, (byte) 2);
                            popupDetail.setListener(this);
                        }
                        break;
                    case 2:
                        if (popupCancel == null) {
                            popupCancel = new ImageButton(val[0], startX + offsetX, startY + offsetY, (byte) 3);
                            popupCancel.setListener(this);
                        }
                        break;
                }
            }
            return;
        }
        if (param0[0] == 1) {
            UiHelper.drawTextWithAlign(g, val[0], startX + offsetX, startY + offsetY,
                    4, 1);
        } else if (param0[0] == 2) {
            switch (param0[1]) {
                case 0:
                case 1:
                    UiHelper.drawTextWithAlign(g, val[0], startX + offsetX, startY + offsetY,
                            4, 1);
                    break;
            }
        } else if (param0[0] == 3) {
            switch (param0[1]) {
                case 0:
                    // Only the first button is drawn stretched to the part width limitW.
                    popupReceive.paintStretched(g, 0, limitW);
                    break;
                case 1:
                    popupDetail.paint(g);
                    break;
                case 2:
                    popupCancel.paint(g);
                    break;
            }
        }
    }

    public void drawItemExt(Graphics g, short startX, short startY, short offsetX, short offsetY, short limitW, short limitH, int[] param2) {
        // Kind 4 builds the detail text view and kind 5 the gift list, which gets listTop and this
        // screen as its callback.
        if (g == null) {
            if (param2[0] == 4) {
                if (detailView == null) {
                    detailView = new RichTextView(null, (short) (startX + offsetX), (short) (startY + offsetY), limitW, limitH, false, true);
                }
            } else if (param2[0] == 5) {
                if (listView == null) {
                    listView = new ScrollList4(startX + offsetX, startY + offsetY, limitW, limitH, 0, listTop, true, false, this);
                }
            }
            return;
        }
        final int id = param2[0];
        switch (id) {
            case 1:
                // Frame style 0 is used for sub-part 0 and style 1 for sub-parts 1 and 2.
                switch (param2[1]) {
                    case 0:
                        UiHelper.drawFrame(g, startX + offsetX, startY + offsetY, limitW, limitH, 0);
                        break;
                    case 1:
                    case 2:
                        UiHelper.drawFrame(g, startX + offsetX, startY + offsetY, limitW, limitH, 1);
                        break;
                }
                break;
            case 2:
                //线
                UiHelper.drawHorizontalTrack(g, startX + offsetX, startY + offsetY, limitW);
                break;
            case 4:
                detailView.paint(g);
                break;
            case 5:
                listView.paint(g);
                break;
            case 6:
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.setColor(GameConfig.colorPaletteA[5]);
                // The text is centred horizontally: with startX + offsetX at 20 and limitW 200, it
                // is drawn centred at x 120.
                StringBuffer sb = new StringBuffer("成功推荐人数:")
                        .append(recommendCount).append("人");
                g.drawString(sb.toString(), startX + offsetX + limitW / 2, startY + offsetY, Graphics.TOP | Graphics.HCENTER);
                break;
            case 30:
                // The close button is created on its first real paint rather than in the null
                // pass, so until then onPointer skips it.
                if (effectView == null) {
                    effectView = new CloseButton(startX + offsetX, startY + offsetY, (byte) 30);
                    effectView.setListener(this);
                }
                effectView.paint(g);
                break;
        }
    }

    /**
     * Draws one row: indexState selects the gift in the parallel arrays, the row rectangle becomes
     * the clip, and a selected row gets its highlight tiles first.
     */
    public void draw(Graphics g, int indexState, int i, int j, int width, int k, boolean selected) {
        g.setClip(i, j, width, k);
        if (selected) {
            UiHelper.clipAndDrawTiles(g, i, j, width, k);
        }
        g.drawImage(ImageBank.getItemImage(giftIcons[indexState]), i + 3, j, Graphics.TOP | Graphics.LEFT);
        //绘制详情
        if (giftStates[indexState] == 0) {
            // Claimable rows are white, all others grey.
            g.setColor(0xffffff);
        } else {
            g.setColor(0xaeaeae);
        }
        // A count above 1 is appended; e.g. name "Gem" with count 3 gives "GemX3".
        if (giftNums[indexState] > 1) {
            g.drawString(giftNames[indexState] + "X" + giftNums[indexState], i + 28, j, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString(giftNames[indexState], i + 28, j, Graphics.TOP | Graphics.LEFT);
        }
        // The right-aligned status text ends 5 pixels inside the row's right edge.
        if (giftStates[indexState] == 0) {
            g.drawString("可领取", i + width - 5, j, Graphics.TOP | Graphics.RIGHT);
        } else if (giftStates[indexState] == 2) {
            g.drawString("已领取", i + width - 5, j, Graphics.TOP | Graphics.RIGHT);
        } else {
            g.drawString("人数" + giftPeople[indexState], i + width - 5, j, Graphics.TOP | Graphics.RIGHT);
        }
    }

    public void accept(Object obj) {
    }

    public void onAction(byte type) {
        // Action ids come from the buttons: 1 from popupReceive, 2 from popupDetail, 3 from
        // popupCancel and 30 from the close button.
        switch (type) {
            case 30:
                reconnect();
                finished = true;
                break;
            case 2://领取礼品
                // Only a state-0 row sends a claim request. States 2 and 1 give a local message
                // and send nothing.
                if(giftStates[listView.getCursor()]==0) {//检查可以领取的状态
                    Navigator.receiveGift(giftIds[listView.getCursor()]);
                    PanelRegistry.getCanvas().showWaiting();
                }else if(giftStates[listView.getCursor()]==2){
                    PanelRegistry.getCanvas().showMessage("您已经领取该礼包");
                }else{
                    PanelRegistry.getCanvas().showMessage("不满足领取条件");
                }
                break;
            case 3://使用礼品
                // The use request sends the gift's param value, not its id.
                Navigator.useGift(giftParams[listView.getCursor()]);
                PanelRegistry.getCanvas().showWaiting();
                break;
            case 1:
                ActionController.getMapScene().dialogQueue.push(new InvitePhonePage(this, uiPanel,(byte)1));
                break;
        }
    }
}
