/*
 * Lets the player add holes to a piece of equipment: it asks the server for the item's hole data,
 * shows the item, the required stone and its count, the gold cost and the hole limit, and on
 * confirmation runs a progress bar before sending the punch request. MapRenderer lays the screen
 * out and calls back drawItem, drawItemExt and drawTextBlock for each layout element, with an int
 * array naming the element. currentState 1 is the ready screen and 2 the punch and result phase.
 * Inside phase 2, iffalse stays true while the bar fills, and result stays -1 until the punch
 * reply arrives. Painting drives the flow: drawItem itself sends the punch request when the bar
 * completes, and onPacket fills the fields that painting reads.
 */
package unnamed;

import com.evrabex.king.Control.MapScene;
import com.evrabex.king.Control.ActionController;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HolePunchScreen extends StateBehavior implements ItemRenderer, ActionListener, DialogCallback {
    MapRenderer mapRenderer;
    /**
     * Render target passed to MapRenderer.render; its offset is set from paintAt's x and y before
     * every render.
     */
    private StatValues targetInfo;
    /**
     * Mode 1 cell given to the HitRegionMap built over the same layout in the constructor.
     */
    StatValues playerCell;
    private Consumer parentPanel;
    ItemInfo2 item;
    private ItemInfo2 stone = null;
    /**
     * Gold price of one punch, read from the hole-info reply and compared with GameContext gold
     * before starting.
     */
    private int punchCost;
    /**
     * Number of stones one punch needs; startPunch compares it with the stone entry's slot field,
     * which holds how many the player has.
     */
    private short stoneCount;
    ObjectId context;
    /**
     * Punch outcome byte from the server: -1 means no reply yet and hides the result panel, 0
     * means a hole was added, and any other value means the count is unchanged. On 3, returning to
     * the ready state also drops stone and item.
     */
    private byte result;
    private boolean showEffects;
    private Animation framePlayer;
    private FrameData frameImageId;
    private Image frameImages;
    /**
     * delayTime, isClock and isClockEnd form a 3-second pause timer. While it runs, the result
     * panel shows the item name truncated, and once it ends the name scrolls.
     */
    private long delayTime;
    private boolean isClock = false;
    private boolean isClockEnd = false;
    private boolean iffalse = true;
    /**
     * Scroll positions returned by UiHelper.drawScrollingLabel: effectIndex1 for the result panel
     * name and effectIndex2 for long names drawn by drawText.
     */
    private int effectIndex1 = 0;
    private int effectIndex2 = 0;
    /**
     * Set when the result name's scroll position goes negative, so that its return to
     * non-negative, one full pass, restarts the 3-second pause.
     */
    private boolean isPreEnough = false;
    /**
     * Maximum hole count for the item, read from the hole-info reply.
     */
    private byte isEquipMax;
    /**
     * Number of steps in the progress bar; index counts from 0 up to dakongNum - 1.
     */
    private int dakongNum = 40;
    private int index = 1;
    private ImageButton imageButton1;
    private ImageButton imageButton2;
    private String str;
    /**
     * Lazily loaded result images CG0 and CG1, cached by getCgImage.
     */
    private Image[] images = new Image[2];

    public HolePunchScreen(Consumer parentPanel, ItemInfo2 item, ObjectId context) {
        this.parentPanel = parentPanel;
        this.item = null;
        this.context = context;
        // The layout comes from a file under mf. Each element it describes is drawn through this
        // object's ItemRenderer callbacks.
        this.mapRenderer = new MapRenderer("mf", "214.mf");
        this.targetInfo = new StatValues();
        this.targetInfo.mode = 0;
        // Starts on the ready screen with no result. The item stays null until setEquipment
        // supplies one.
        this.currentState = 1;
        this.iffalse = true;
        this.frameImageId = TextUtil.loadAnimation("sprite/bin/refine/dakong.bin");
        this.framePlayer = new Animation(true);
        this.result = -1;
        this.isClockEnd = false;
        this.isClock = false;
        this.playerCell = new StatValues();
        this.playerCell.mode = 1;
        new HitRegionMap(this.mapRenderer, this.playerCell, 13, 0, 0);
    }

    /**
     * Stores the chosen item and sends a hole-info request for its owner id. The waiting indicator
     * stays up until onPacket handles the reply of type 22529, which replaces item only if the
     * owner ids match.
     */
    public final void setEquipment(ItemInfo2 item) {
        this.item = item;
        RequestSender.requestHoleInfo(this.context, ((ItemInfo2) item).owner);
        PanelRegistry.getCanvas().showWaiting();
    }

    /**
     * On the first paint, delayTime is stamped. More than 3000 ms later the scroll positions reset
     * and isClockEnd is set, which makes the result name switch from truncated text to scrolling.
     * The check runs only while isClockEnd is false, so after it fires the timer stays idle until
     * drawItem restarts it.
     */
    public final void paintAt(Graphics g, short x, short y) {
        if (!isClockEnd && !this.isClock) {
            this.delayTime = System.currentTimeMillis();
            this.isClock = true;
        }
        if (!isClockEnd && System.currentTimeMillis() - this.delayTime > 3000) {
            this.effectIndex1 = 0;
            this.effectIndex2 = 0;
            this.isPreEnough = false;
            isClockEnd = true;
        }
        this.targetInfo.setOffsetX(x);
        this.targetInfo.setOffsetY(y);
        this.mapRenderer.render(g, this, this.targetInfo);
    }

    public final void paint(Graphics g) {
        paintAt(g, (short) 0, (short) 0);
    }

    public final boolean isPunching() {
        return this.showEffects;
    }

    public final void reload() {
    }

    public final void onExit() {
    }

    /**
     * Each key press resets both scroll positions, so a long name restarts its scroll from the
     * beginning.
     */
    public final void onKey(int keyCode) {
        this.effectIndex1 = 0;
        this.effectIndex2 = 0;
        switch (this.currentState) {
            case 1:
                switch (keyCode) {
                    // This key closes the screen: onPause marks it finished, and parentPanel
                    // receives it back.
                    case -22:
                        onPause();
                        this.parentPanel.accept(this);
                        return;
                    case -21:
                    case 5:
                        // The other two keys check only the gold cost before entering state 2 with
                        // the bar at 0. startPunch, by contrast, also checks stones and the hole
                        // limit.
                        if (this.punchCost > GameContext.getInstance().getGold()) {
                            PanelRegistry.getCanvas().showMessage("打孔所需的金币不足");
                            return;
                        }
                        this.index = 0;
                        this.currentState = 2;
                        System.currentTimeMillis();
                        this.iffalse = true;
                        return;
                    default:
                        return;
                }
            case 2:
                // Keys are ignored while the progress bar is still filling; they take effect only
                // after the punch request has been sent.
                if (this.iffalse) {
                    return;
                }
                switch (keyCode) {
                    case -22:
                    case -21:
                    case 5:
                        // Result 3 clears stone and item, so the ready screen draws neither until
                        // new hole info arrives.
                        if (this.result == 3) {
                            this.stone = null;
                            this.item = null;
                        }
                        this.result = -1;
                        this.currentState = 1;
                        this.showEffects = false;
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Checks run in this order: an item is selected, enough stones are held, enough gold is held,
     * and the hole count is below isEquipMax. A stone shortfall does not stop with a plain
     * message. It pushes a dialog offering the store, whose answer arrives in onResult under
     * dialog id 1. Only when every check passes does showEffects turn on and the bar restart at
     * index 0.
     */
    public final void startPunch() {
        if (this.item == null) {
            PanelRegistry.getCanvas().showMessage("请选择装备");
            return;
        }
        if (((ItemInfo2) this.stone).slot < this.stoneCount) {
            MessageDialog dialog = new MessageDialog(new StringBuffer("打孔所需的").append(UiHelper.buildLinkText(((ItemInfo2) this.stone).tier, ((ItemInfo2) this.stone).label, ((ItemInfo2) this.stone).owner)).append("不足，是否进入商城购买？").toString(), true, true);
            ReviveMenu reviveMenu = new ReviveMenu(this, dialog, (byte) 1);
            ActionController.getMapScene().dialogQueue.push(reviveMenu);
            return;
        }
        if (this.punchCost > GameContext.getInstance().getGold()) {
            PanelRegistry.getCanvas().showMessage("打孔所需的金币不足");
            return;
        }
        // Example: with isEquipMax 3, an item with 3 attrIds is refused here, while one with 2 may
        // be punched.
        if (((ItemInfo2) this.item).attrIds.length >= this.isEquipMax) {
            PanelRegistry.getCanvas().showMessage("该装备孔数已达上限");
            return;
        }
        this.currentState = 2;
        System.currentTimeMillis();
        this.iffalse = true;
        this.showEffects = true;
        this.index = 0;
    }

    public final void onPacket(PacketReader packet) {
        switch (packet.getMsgType()) {
            // Hole-info reply. With status 0, the fields must be read in the server's order: item
            // entry, cost int, stone count short, stone entry, one skipped byte, then the hole
            // limit byte.
            case 22529:
                MapScene.hideMessage();
                switch (packet.getStatus()) {
                    case 0:
                        ItemInfo2 itemInfo = PacketDecoder.readSpriteEntry(packet);
                        // A reply for an item other than the current one is dropped before
                        // anything else is read from the packet.
                        if (!itemInfo.owner.matches(((ItemInfo2) this.item).owner)) {
                            return;
                        }
                        this.item = itemInfo;
                        this.punchCost = packet.readInt();
                        this.stoneCount = packet.readShort();
                        this.stone = PacketDecoder.readSpriteEntry(packet);
                        packet.readByte();
                        this.isEquipMax = packet.readByte();
                        break;
                    // Statuses 1, 2, 3 and unknown codes show a message and close the screen. 100
                    // and 101 only show a message, so the screen stays open.
                    case 1:
                        PanelRegistry.getCanvas().showMessage("物品不存在");
                        this.parentPanel.accept(this);
                        onPause();
                        break;
                    case 2:
                        PanelRegistry.getCanvas().showMessage("该物品不能打孔");
                        this.parentPanel.accept(this);
                        onPause();
                        break;
                    case 3:
                        PanelRegistry.getCanvas().showMessage("该装备未经鉴定无法打孔");
                        this.parentPanel.accept(this);
                        onPause();
                        break;
                    case 100:
                        PanelRegistry.getCanvas().showMessage("无此功能");
                        break;
                    case 101:
                        PanelRegistry.getCanvas().showMessage("VIP等级不够");
                        break;
                    default:
                        PanelRegistry.getCanvas().showMessage(new StringBuffer("其它错误").append((int) packet.getStatus()).toString());
                        this.parentPanel.accept(this);
                        onPause();
                        break;
                }
                // Any failure leaves no item selected.
                if (packet.getStatus() != 0) {
                    this.item = null;
                    return;
                }
                break;
            // Punch reply. On success, the result byte is stored and hole info is requested again,
            // so the hole count and stone count shown are refreshed. The text for the result panel
            // is chosen from the result byte.
            case 22531:
                switch (packet.getStatus()) {
                    case 0:
                        MapScene.hideMessage();
                        this.result = packet.readByte();
                        setEquipment(this.item);
                        if (this.result == 0) {
                            this.str = "装备孔数增加";
                            break;
                        } else {
                            this.str = "装备孔数不变";
                            break;
                        }
                    case 1:
                        PanelRegistry.getCanvas().showMessage("要打孔的物品不存在");
                        break;
                    case 2:
                        PanelRegistry.getCanvas().showMessage("此装备不能打孔");
                        break;
                    case 3:
                        PanelRegistry.getCanvas().showMessage("金钱不足");
                        break;
                    case 4:
                        PanelRegistry.getCanvas().showMessage("物品不足");
                        break;
                    case 5:
                        PanelRegistry.getCanvas().showMessage("已经达到最大孔");
                        break;
                }
                // A failed punch, including status codes not listed above, which show no message,
                // returns to the ready state in the same way as the confirm keys and buttons.
                if (packet.getStatus() != 0) {
                    if (this.result == 3) {
                        this.stone = null;
                        this.item = null;
                    }
                    this.result = -1;
                    this.currentState = 1;
                    this.showEffects = false;
                    return;
                }
                break;
        }
    }

    /**
     * The confirm and back buttons accept touches only while the punch overlay is shown. They
     * exist only after the result panel has been painted once.
     */
    public final boolean handleTouch(PointerState event) {
        if (this.showEffects) {
            if (this.imageButton1 != null && this.imageButton1.handleTouch(event)) {
                return true;
            }
            if (this.imageButton2 != null && this.imageButton2.handleTouch(event)) {
                return true;
            }
        }
        return false;
    }

    public final void tick() {
    }

    public final void onPause() {
        this.finished = true;
    }

    /**
     * Removes one trailing character at a time until the text fits within a fixed 98 pixels, then
     * appends "..." if anything was removed. The ellipsis is added after the fit, so the returned
     * string can be wider than 98. An empty string returns unchanged.
     */
    private static String truncateToWidth(String str, int maxWidth) {
        String str2 = str;
        boolean truncated = false;
        while (TextUtil.font.stringWidth(str2) > 98) {
            str2 = str2.substring(0, str2.length() - 1);
            truncated = true;
        }
        if (truncated) {
            str2 = new StringBuffer(String.valueOf(str2)).append("...").toString();
        }
        return str2;
    }

    /**
     * Text wider than 140 pixels scrolls inside a 140-pixel window and stores the new position in
     * effectIndex2. Shorter text is drawn once with anchor 20, top-left.
     */
    private void drawText(Graphics g, String text, int x, int y, int color) {
        if (g.getFont().stringWidth(text) > 140) {
            this.effectIndex2 = UiHelper.drawScrollingLabel(g, text, x, y, 140, color, this.effectIndex2, true, false);
            return;
        }
        g.setColor(color);
        g.drawString(text, x, y, 20);
    }

    /**
     * arr[0] selects the layout group and arr[1] the element within it. Group 1 holds the item and
     * stone slots, group 2 a separator, and group 3 the text rows. Groups 11 to 15 belong to the
     * punch overlay and are drawn only while showEffects is set.
     */
    public final void drawItem(Graphics g, short w, short h, short x, short y, int[] paramArrayOfint) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (paramArrayOfint[0] == 1) {
            if (paramArrayOfint[1] == 2) {
                g.drawImage(ImageBank.getTouchPointImage(4), w + x, h + y, 20);
                if (this.item != null) {
                    UiHelper.drawItemIcon(g, this.item, w + x + 2, h + y + 2);
                }
            } else if (paramArrayOfint[1] == 3 && this.stone != null) {
                UiHelper.drawItemIcon(g, this.stone, w + x + 2, h + y + 2);
            }
        } else if (paramArrayOfint[0] == 2) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.drawImage(ImageBank.getXianImage(), w + x, h + y, 3);
        } else if (paramArrayOfint[0] == 3) {
            // Row 0 is the item name, with the hole count appended once the item has any holes.
            // Row 1 is the stone name with the required count. Row 3 is the limit warning and row
            // 4 the limit value.
            if (paramArrayOfint[1] == 0) {
                if (this.item != null) {
                    g.setColor(GameConfig.colorPaletteA[((ItemInfo2) this.item).tier]);
                    if (((ItemInfo2) this.item).attrIds.length <= 0) {
                        drawText(g, ((ItemInfo2) this.item).label, w + x, h + y - (g.getFont().getHeight() >> 1), GameConfig.colorPaletteA[((ItemInfo2) this.item).tier]);
                    } else {
                        drawText(g, new StringBuffer(String.valueOf(((ItemInfo2) this.item).label)).append("(").append(((ItemInfo2) this.item).attrIds.length).append("孔)").toString(), w + x, h + y - (g.getFont().getHeight() >> 1), GameConfig.colorPaletteA[((ItemInfo2) this.item).tier]);
                    }
                }
            } else if (paramArrayOfint[1] == 1) {
                if (this.stone != null) {
                    g.setColor(GameConfig.colorPaletteA[((ItemInfo2) this.stone).tier]);
                    UiHelper.drawShadowText(g, new StringBuffer(String.valueOf(((ItemInfo2) this.stone).label)).append("(").append(this.stoneCount).append(")").toString(), w + x, h + y - (g.getFont().getHeight() >> 1), GameConfig.colorPaletteA[((ItemInfo2) this.stone).tier], 0, 20);
                }
            } else if (paramArrayOfint[1] != 2) {
                if (paramArrayOfint[1] == 3) {
                    if (this.item == null) {
                        return;
                    }
                    g.setColor(14986511);
                    if (this.isEquipMax <= ((ItemInfo2) this.item).attrIds.length) {
                        g.drawString("装备孔数已达上限", w + x, h + y, 20);
                    }
                } else if (paramArrayOfint[1] == 4) {
                    if (this.item == null) {
                        return;
                    }
                    String str = new StringBuffer("(最大孔数:").append((int) this.isEquipMax).append(")").toString();
                    g.setColor(14986511);
                    g.drawString(str, w + x, h + y, 20);
                }
            }
        }
        if (this.showEffects) {
            if (this.iffalse) {
                // The bar is revealed by clipping. The visible width is index * imageWidth /
                // dakongNum; for example, a 200-pixel image at index 20 shows 200 * 20 / 40 = 100
                // pixels. Each paint of this element advances index by one. At index 39 the timer
                // flags reset, iffalse turns false and the punch request is sent. Because iffalse
                // is then false, the request goes out only once.
                if (paramArrayOfint[0] == 14) {
                    g.setClip(w + x, h + y, this.index * ImageBank.getJinglianLoadingImage().getWidth() / this.dakongNum, 100);
                    g.drawImage(ImageBank.getJinglianLoadingImage(), w + x, h + y, 20);

                    if (this.index < this.dakongNum - 1) {
                        this.index++;
                    } else {
                        this.isClockEnd = false;
                        this.isClock = false;
                        this.isPreEnough = false;
                        this.iffalse = false;
                        RequestSender.requestPunch(this.context, ((ItemInfo2) this.item).owner);
                        PanelRegistry.getCanvas().showWaiting();
                    }
                } else if (paramArrayOfint[0] == 15) {
                    this.framePlayer.draw(g, getFrameBackImage(), this.frameImageId, w + x, h + y);
                }
            }
            // Until the punch reply sets result, only the progress bar and animation are drawn.
            if (this.result == -1) {
                return;
            }
            if (paramArrayOfint[0] == 11) {
                if (paramArrayOfint[1] == 0) {
                    UiHelper.drawPanelCorner(g, w + x, h + y, 0);
                    return;
                }
                if (paramArrayOfint[1] == 1) {
                    UiHelper.drawPanelCorner(g, w + x, h + y, 1);
                    return;
                }
                if (paramArrayOfint[1] == 2) {
                    // The buttons are created on first paint at the layout position and then
                    // reused. Their ids, 31 and 32, arrive in onAction.
                    if (this.imageButton1 == null) {
                        this.imageButton1 = new ImageButton("确定", w + x, h + y, (byte) 31);
                        this.imageButton1.setListener(this);
                    }
                    this.imageButton1.paint(g);
                    return;
                }
                if (paramArrayOfint[1] == 3) {
                    if (this.imageButton2 == null) {
                        this.imageButton2 = new ImageButton("返回", w + x, h + y, (byte) 32);
                        this.imageButton2.setListener(this);
                    }
                    this.imageButton2.paint(g);
                    return;
                }
                if (paramArrayOfint[1] == 4) {
                    UiHelper.drawItemIcon(g, this.item, w + x + 1, h + y + 1);
                    return;
                }
            } else if (paramArrayOfint[0] == 12) {
                if (paramArrayOfint[1] == 0) {
                    // CG0 is shown when a hole was added and CG1 otherwise, both centered with
                    // anchor 3.
                    if (this.result == 0) {
                        g.drawImage(getCgImage(0), w + x, h + y, 3);
                    } else {
                        g.drawImage(getCgImage(1), w + x, h + y, 3);
                    }
                }
                if (paramArrayOfint[1] == 1) {
                    if (this.item != null) {
                        String data = new StringBuffer(String.valueOf(((ItemInfo2) this.item).label)).append("(").append(((ItemInfo2) this.item).attrIds.length).append("孔)").toString();
                        g.setColor(GameConfig.colorPaletteA[((ItemInfo2) this.item).tier]);
                        // Names wider than 98 pixels are truncated while the 3-second pause runs.
                        // After that they scroll, and when the scroll wraps from negative back to
                        // non-negative the pause starts over, so the name alternates between
                        // resting and scrolling.
                        if (g.getFont().stringWidth(data) > 98) {
                            if (!this.isClockEnd) {
                                g.drawString(truncateToWidth(data, 98), w + x, h + y - (g.getFont().getHeight() >> 1), 20);
                            } else {
                                this.effectIndex1 = UiHelper.drawScrollingLabel(g, data, w + x, h + y - (g.getFont().getHeight() >> 1), 98, GameConfig.colorPaletteA[((ItemInfo2) this.item).tier], this.effectIndex1, true, false);
                                if (this.effectIndex1 < 0) {
                                    this.isPreEnough = true;
                                }
                                if (this.effectIndex1 >= 0 && this.isPreEnough) {
                                    this.delayTime = System.currentTimeMillis();
                                    this.isClock = true;
                                    this.isClockEnd = false;
                                    this.isPreEnough = false;
                                }
                            }
                        } else {
                            UiHelper.drawShadowText(g, data, w + x, h + y - (g.getFont().getHeight() >> 1), GameConfig.colorPaletteA[((ItemInfo2) this.item).tier], 0, 20);
                        }
                    }
                }
                if (paramArrayOfint[1] == 2) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    g.setColor(255);
                    // The result text is centered by shifting x left by half its width.
                    UiHelper.drawTextWithStyle(g, this.str, w + x - (g.getFont().stringWidth(this.str) >> 1), h + y + 4, 5);
                    return;
                }
            } else if (paramArrayOfint[0] == 13) {
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.drawImage(ImageBank.getXianImage(), w + x, h + y, 3);
            }
        }
    }

    /**
     * Block ids 1 and 2 draw the first string with styles 4 and 5; other ids draw nothing.
     */
    public final void drawTextBlock(Graphics g, String[] paramArrayOfString, short w, short h, short x, short y, short paramShort3, short paramShort4, int paramShort5, int paramShort6, int paramShort7, int noUse, int[] paramArrayOfint2) {
        if (paramArrayOfint2[0] == 1) {
            UiHelper.drawTextWithStyle(g, paramArrayOfString[0], w + x, h + y, 4);
            return;
        }
        if (paramArrayOfint2[0] == 2) {
            UiHelper.drawTextWithStyle(g, paramArrayOfString[0], w + x, h + y, 5);
        }
    }

    public final void drawItemExt(Graphics g, short w, short h, short x, short y, short w2, short h2, int[] paramArrayOfint) {
        if ((paramArrayOfint[0] == 1) || (paramArrayOfint[0] == 11)) {
            if (paramArrayOfint[1] == 0) {
                UiHelper.drawFrame(g, w + x, h + y, w2, h2, 2);
                return;
            }
            if (paramArrayOfint[1] == 1) {
                UiHelper.drawFrame(g, w + x, h + y , w2, h2, 1);
            }
        } else if (paramArrayOfint[0] == 3) {
            if ((paramArrayOfint[1] == 1) && (this.rect == null)) {
                this.rect = new short[4];
                this.rect[0] = (short) (w + x);
                this.rect[1] = (short) (h + y);
                this.rect[2] = w2;
                this.rect[3] = h2;
            }
        }
    }
    private short[] rect;

    /**
     * Bounds are inclusive on all sides. For a rect of (10, 20, 30, 40), x from 10 to 40 and y
     * from 20 to 60 hit. drawItemExt must have recorded rect before this is called.
     */
    public final boolean contains(int x, int y) {
        short x2 = this.rect[0];
        short y2 = this.rect[1];
        short width = this.rect[2];
        short height = this.rect[3];
        if ((x >= x2) && (x <= x2 + width) && (y >= y2) && (y <= y2 + height)) {
            return true;
        }
        return false;
    }

    /**
     * index must be 0 or 1, the length of images. Each image loads on first request and is reused
     * afterwards.
     */
    private Image getCgImage(int index) {
        if (this.images[index] == null) {
            this.images[index] = UiHelper.loadImage(new StringBuffer("image/refine/CG").append(index).append(".png").toString());
        }
        return this.images[index];
    }

    private Image getFrameBackImage() {
        if (this.frameImages == null) {
            this.frameImages = UiHelper.loadImage("image/refine/dakong.png");
        }
        return this.frameImages;
    }

    /**
     * Only the stone-shortfall dialog, id 1, confirmed with the first flag true opens the next
     * screen, and this object is passed to it.
     */
    public final void onResult(boolean paramBoolean1, boolean paramBoolean2, byte paramByte) {
        if (paramByte == 1 && paramBoolean1) {
            ActionController.getMapScene().dialogQueue.push(new MapScreen4(this));
        }
    }

    /**
     * Re-requests hole info for the current item. item must be non-null here.
     */
    public final void accept(Object paramObject) {
        RequestSender.requestHoleInfo(this.context, ((ItemInfo2) this.item).owner);
    }

    /**
     * Both result buttons, confirm (31) and back (32), return to the ready state, matching the key
     * handling in onKey state 2.
     */
    public final void onAction(byte paramByte) {
        switch (paramByte) {
            case 31:
            case 32:
                if (this.result == 3) {
                    this.stone = null;
                    this.item = null;
                }
                this.result = -1;
                this.currentState = 1;
                this.showEffects = false;
                return;
        }
    }
}
