package unnamed;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.MapScene;
import javax.microedition.lcdui.Graphics;

public final class ReforgePanel extends MenuScreen implements SelectListener, ResultListener, ItemRenderer, ItemDrawer, ActionListener, DrawCallback, ValueListener2, TmCallback, DialogCallback, EventHandler, ItemSelectListener {
    private StateBehavior owner;
    private MapRenderer scene;
    private StatValues state;
    private ForgePanel subPanel;
    private GameContext2 host;
    private StateBehavior overlay;
    private ItemGrid itemList;
    protected GroupData forge;
    private byte stateMain = 1;
    private byte stateResult = 2;
    private byte stateConfirm = 3;
    private byte selectedIndex = -1;
    private boolean counting;
    private int elapsed;
    private int duration;
    private ScrollList4 popup;
    private int forgeCount;
    private ItemTooltip dialog;
    private ImageButton[] buttons;
    private CloseButton sprite;
    private ChoiceList optionMenu;
    private String[] optionLabels = new String[]{"详情", "比较", "丢弃", "取消"};
    private short[] bounds;
    private long startTime;
    private boolean started;
    private boolean scrollFinished;
    private boolean scrollWrap;
    private int scrollOffset;

    public ReforgePanel(StateBehavior owner, GameContext2 host) {
        // 1. 初始化字段
        this.owner = owner;
        this.host = host;
        this.scene = new MapRenderer("mf", "152.mf");
        this.state = new StatValues();
        this.forge = new GroupData();
        reload();
        this.dialog = new ItemTooltip(this, this);
    }

    public final void reload() {
        setState(stateMain);

        itemList = new ItemGrid(this, GameContext.getInstance().getBagSlots(), true, false,
                (byte) 1);
        itemList.setSelectListener(this);
        itemList.setDragListener(this);
        itemList.setSourceId((byte) 1);
        for (byte index = 0; index < GameContext.getInstance().getBagCount(); index++) {
            if (GameContext.getInstance().getBag(index).isReady()) {
                for (byte slot = 0; slot < GameContext.getInstance().getBag(index).getCapacity(); slot++) {
                    if (GameContext.getInstance().getBag(index).getSlot(slot) != null) {
                        if (canForge(GameContext.getInstance().getBag(index).getSlot(
                                slot))) {
                            (GameContext.getInstance().getBag(index).getSlot(
                                    slot)).enabled = true;
                        } else {
                            (GameContext.getInstance().getBag(index).getSlot(
                                    slot)).enabled = false;
                        }
                    }
                }
            } else {
                for (byte slot = 0; slot < GameContext.getInstance().getBag(index).getCapacity(); slot++) {
                    if (GameContext.getInstance().getBag(index).getSlot(slot) != null) {
                        (GameContext.getInstance().getBag(index).getSlot(slot)).enabled = false;
                    }
                }
            }
        }
    }

    private void setState(byte newState) {
        this.currentState = newState;
        if (this.currentState == stateMain) {
            state.mode = 0;
            buttons = new ImageButton[2];
            scene.render(null, this, state);
        } else if (this.currentState == stateResult) {
            state.mode = 1;
            buttons = new ImageButton[2];
            scene.render(null, this, state);
        } else if (this.currentState == stateConfirm) {
            subPanel = new ForgePanel(this, scene);
        }
    }

    private void closePopup() {
        if (popup != null) {
            popup.setEnabled(true);
        }
    }

    public final void onKey(int var1) {}

    private void finish() {
        finished = true;
        owner.accept(this);
    }

    public final void onPacket(PacketReader var1) {
        if (this.overlay != null) {
            this.overlay.onPacket(var1);
        } else {
            byte var2;
            ClassInfo var3;
            ServerSelectPage var4;
            switch (var1.getMsgType()) {
            case 11019:
                if ((var2 = var1.getStatus()) == 0) {
                    var3 = PacketDecoder.readCompactClass(var1);
                    if (this.optionMenu == null) {
                        this.dialog.addEntry(var3);
                    }
                }
                break;
            case 11021:
                if ((var2 = var1.getStatus()) == 0) {
                    var3 = PacketDecoder.readClassFile(var1);
                    var4 = new ServerSelectPage(var3);
                    ActionController.getMapScene().dialogQueue.push(var4);
                    MapScene.hideMessage();
                }
                break;
            case 11091:
                MapScene.hideMessage();
                if ((var2 = var1.getStatus()) == 0) {
                    ActionController.getMapScene();
                    new ChoiceList();
                    this.selectedIndex = -1;
                    this.popup = null;
                    this.forge.readHeader(var1);
                    this.closePopup();
                } else {
                    this.setItem(null);
                    var1.readByte();
                    String var11 = var1.readString();
                    if (this.currentState != this.stateConfirm) {
                        PanelRegistry.getCanvas().showMessage(var11);
                    } else {
                        this.finish();
                    }
                }
                break;
            case 11093:
                MapScene.hideMessage();
                if ((var2 = var1.getStatus()) == 0) {
                    this.popup = null;
                    this.forge.readSchedule(var1);
                    this.setState(this.stateResult);
                } else {
                    var1.readByte();
                    var1.readShort();
                    PacketDecoder.readSpriteEntry(var1);
                    var1.readByte();
                    var1.readInt();
                    String var9 = var1.readString();
                    PanelRegistry.getCanvas().showMessage(var9);
                }
                break;
            case 11095:
                MapScene.hideMessage();
                if ((var2 = var1.getStatus()) == 0) {
                    this.popup = null;
                    this.forge.readExtra(var1);
                    this.setState(this.stateConfirm);
                    this.selectedIndex = -1;
                    (this.forge.getTarget()).rank = (byte) ((this.forge.getTarget()).rank + 1);
                } else {
                    var1.readByte();
                    String var2x = var1.readString();
                    PanelRegistry.getCanvas().showMessage(var2x);
                }
            }
        }

    }

    public final void paint(Graphics var1) {
        if (this.overlay != null) {
            this.overlay.paint(var1);
        } else {
            this.scene.render(var1, this, this.state);
            if (this.optionMenu != null) {
                this.optionMenu.paint(var1);
            }

            if (this.subPanel != null) {
                this.subPanel.paint(var1);
            }

            if (!this.scrollFinished) {
                if (!this.started) {
                    this.startTime = System.currentTimeMillis();
                    this.started = true;
                }

                if (System.currentTimeMillis() - this.startTime > 3000L) {
                    this.scrollOffset = 0;
                    this.scrollWrap = false;
                    this.scrollFinished = true;
                }
            }

        }
    }

    public final void onPause() {}

    public final void onResult(boolean var1, boolean var2, byte var3) {
        if (var1) {
            if (var3 == 1) {
                this.overlay = new MapScreen4(this);
            } else if (var3 == 2) {
                this.setCounting(true);
            }
        }

    }

    public final void drawItem(Graphics var1, short var2, short var3, short var4, short var5, int[] var6) {
        if (this.state.mode == 0) {
            if (var1 != null) {
                switch (var6[0]) {
                case 1:
                    var1.drawImage(ImageBank.getRefineBgImage(), var2 + var4, var3 + var5, 3);
                    break;
                case 2:
                    if (var6[1] == 0) {
                        var1.drawImage(ImageBank.getTouchPointImage(4), var2 + var4, var3 + var5, 20);
                        if (this.forge.getTarget() != null) {
                            UiHelper.drawItemIcon(var1, this.forge.getTarget(), var2 + var4 + 2, var3 + var5 + 2);
                        }
                    }
                    break;
                case 3:
                    if (this.forge.getTarget() != null && var6[1] == 1) {
                        var1.setColor(UiHelper.getRarityColor((this.forge.getTarget()).rank));
                        if ((this.forge.getTarget()).rank > 0) {
                            var1.drawString("本装备已重铸" + (this.forge.getTarget()).rank + "次", var2 + var4, var3 + var5, 17);
                        } else {
                            var1.drawString("本装备尚未重铸", var2 + var4, var3 + var5, 17);
                        }
                    }
                    break;
                case 4:
                    this.itemList.paintAt(var1, (short) (var2 + var4), (short) (var3 + var5));
                    this.itemList.paintContent(var1, true);
                    break;
                case 5:
                    this.itemList.getPager().draw(var1, (short) (var2 + var4), (short) (var3 + var5), (short) 0);
                }
            }
        } else if (this.state.mode == 1 && var1 != null) {
            switch (var6[0]) {
            case 1:
                var1.drawImage(ImageBank.getRefineBgImage(), var2 + var4, var3 + var5, 3);
                break;
            case 2:
                if (var6[1] == 0) {
                    var1.drawImage(ImageBank.getTouchPointImage(4), var2 + var4, var3 + var5, 20);
                    if (this.forge.getTarget() != null) {
                        UiHelper.drawItemIcon(var1, this.forge.getTarget(), var2 + var4 + 2, var3 + var5 + 2);
                    }
                } else if (var6[1] == 2) {
                    if (!this.counting && this.forge.getAltTarget() != null) {
                        var1.drawImage(ImageBank.getIconFrameImage(), var2 + var4, var3 + var5, 20);
                        var1.drawImage(ImageBank.getIcon(this.forge.getAltTarget().getIcon()),
                                var2 + var4 + 1, var3 + var5 + 1, 20);
                    }
                } else if (var6[1] == 3 && !this.counting &&
                        this.forge.getTier() != 0) {
                    UiHelper.drawIconAndWidth(var1, (byte) 1, var2 + var4, var3 + var5);
                }
                break;
            case 3:
                if (var6[1] == 0) {
                    if (this.forge.getTarget() != null) {
                        UiHelper.drawShadowText(var1, this.forge.getTarget().label,
                                var2 + var4, var3 + var5, GameConfig.colorPaletteA[this.forge.getTarget().tier],
                                0, 17);
                    }
                } else if (var6[1] == 1) {
                    var1.setColor(UiHelper.getRarityColor((this.forge.getTarget()).rank));
                    if ((this.forge.getTarget()).rank > 0) {
                        var1.drawString("本装备已重铸" + (this.forge.getTarget()).rank + "次", var2 + var4, var3 + var5, 17);
                    } else {
                        var1.drawString("本装备尚未重铸", var2 + var4, var3 + var5, 17);
                    }
                } else if (var6[1] == 2) {
                    if (!this.counting && this.forge.getAltTarget() != null) {
                        int var7 = var1.getFont().stringWidth(this.forge.getAltTarget().label);
                        String var8 = " " + this.forge.getAltId() + "/" + this.forge.getAltMode();
                        UiHelper.drawShadowText(var1, this.forge.getAltTarget().label, var2 + var4, var3 + var5, GameConfig.colorPaletteA[this.forge.getAltTarget().tier], 0, 20);
                        UiHelper.drawShadowText(var1, var8, var2 + var4 + var7, var3 + var5, this.forge.getAltMode() > this.forge.getAltId() ? 16711680 : 16777215, 0, 20);
                    }
                } else if (var6[1] == 3 && !this.counting && this.forge.getTier() != 0) {
                    UiHelper.drawNumberWithSeparators(var1, this.forge.getStartTime(), var2 + var4, var3 + var5);
                }
                break;
            case 4:
                this.itemList.paintAt(var1, (short) (var2 + var4), (short) (var3 + var5));
                this.itemList.paintContent(var1, true);
                break;
            case 5:
                this.itemList.getPager().draw(var1, (short) (var2 + var4), (short) (var3 + var5), (short) 0);
                break;
            case 6:
                if (this.counting) {
                    int var9 = ImageBank.getJinglianLoadingImage().getWidth();
                    var1.setClip(var2 + var4 - var9 / 2, var3 + var5, this.elapsed * var9 / this.duration, 100);
                    var1.drawImage(ImageBank.getJinglianLoadingImage(), var2 + var4, var3 + var5, 17);
                }
            }
        }

    }

    public final void drawTextBlock(Graphics var1, String[] var2, short var3, short var4, short var5, short var6, short var7, short var8, int var9, int var10, int var11, int var12, int[] var13) {
        if (this.state.mode == 0) {
            if (var1 != null) {
                if (var13[0] == 1) {
                    UiHelper.drawTextWithAlign(var1, var2[0], var3 + var5, var4 + var6, 4, 1);
                } else if (var13[0] == 2) {
                    if (this.popup != null) {
                        UiHelper.drawTextWithAlign(var1, var2[0], var3 + var5, var4 + var6, 0, 1);
                    }
                } else if (var13[0] == 3) {
                    switch (var13[1]) {
                    case 0:
                        this.buttons[0].paint(var1);
                        break;
                    case 1:
                        this.buttons[1].paint(var1);
                    }
                } else if (var13[0] == 4 &&
                        this.forge.getTarget() == null) {
                    UiHelper.drawTextWithAlign(var1, var2[0], var3 + var5, var4 + var6, 0, 1);
                }
            } else if (var13[0] == 3) {
                switch (var13[1]) {
                case 0:
                    this.buttons[0] = new ImageButton(var2[0], var3 + var5, var4 + var6, (byte) 2);
                    this.buttons[0].setListener(this);
                    break;
                case 1:
                    this.buttons[1] = new ImageButton(var2[0], var3 + var5, var4 + var6, (byte) 5);
                    this.buttons[1].setListener(this);
                }
            }
        } else if (this.state.mode == 1) {
            if (var1 != null) {
                if (var13[0] == 1) {
                    UiHelper.drawTextWithAlign(var1, var2[0], var3 + var5, var4 + var6, 4, 1);
                } else if (var13[0] == 2) {
                    if (var13[1] == 0) {
                        UiHelper.drawTextWithAlign(var1, var2[0], var3 + var5, var4 + var6, 0, 1);
                    } else if (var13[1] == 1) {
                        if (!this.counting) {
                            UiHelper.drawTextWithAlign(var1, var2[0], var3 + var5, var4 + var6, 0, 1);
                        }
                    } else if (var13[1] == 2) {
                        if (this.counting) {
                            UiHelper.drawTextWithAlign(var1, var2[0], var3 + var5, var4 + var6, 0, 1);
                        }
                    } else if (var13[1] == 3) {
                        if (this.getEnoughState() == 0) {
                            UiHelper.drawTextWithAlign(var1, var2[0], var3 + var5, var4 + var6, 0, 1);
                        }
                    } else if (var13[1] == 4 &&
                            this.getEnoughState() == 1) {
                        UiHelper.drawTextWithAlign(var1, var2[0], var3 + var5, var4 + var6, 0, 1);
                    }
                } else if (var13[0] == 3) {
                    switch (var13[1]) {
                    case 0:
                        this.buttons[0].paint(var1);
                        break;
                    case 1:
                        if (this.buttons[1] != null) {
                            this.buttons[1].paint(var1);
                        }
                    }
                }
            } else if (var13[0] == 3) {
                switch (var13[1]) {
                case 0:
                    this.buttons[0] = new ImageButton(var2[0], var3 + var5, var4 + var6, (byte) 3);
                    this.buttons[0].setListener(this);
                    break;
                case 1:
                    this.buttons[1] = new ImageButton(var2[0], var3 + var5, var4 + var6, (byte) 4);
                    this.buttons[1].setListener(this);
                }
            }
        }

    }

    public final void drawItemExt(Graphics var1, short var2, short var3, short var4, short var5, short var6, short var7, int[] var8) {
        if (this.state.mode == 0) {
            if (var1 != null) {
                if (var8[0] == 1) {
                    if (var8[1] == 0) {
                        UiHelper.drawFrame(var1, var2 + var4, var3 + var5, var6, var7, 0);
                    } else if (var8[1] == 1) {
                        UiHelper.drawFrame(var1, var2 + var4, var3 + var5, var6, var7, 1);
                    } else if (var8[1] == 2) {
                        UiHelper.drawFrame(var1, var2 + var4, var3 + var5, var6, var7, 1);
                    }
                } else if (var8[0] == 2) {
                    UiHelper.drawHorizontalTrack(var1, var2 + var4, var3 + var5, var6);
                } else {
                    int var9;
                    if (var8[0] == 4) {
                        if (this.popup != null) {
                            this.popup.paint(var1);
                        } else if (this.forge.getCount() > 0) {
                            var9 = this.forge.getCount();
                            this.popup = new ScrollList4(var2 + var4, var3 + var5, var6, var7, (byte) var9, TextUtil.font.getHeight() + 4, false, true, this);
                            this.popup.setEnabled(true);
                            this.popup.setItemSelectListener(this);
                        }
                    } else if (var8[0] == 5) {
                        if (this.forge.getTarget() != null) {
                            this.drawScrollText(var1, this.forge.getTarget().label, GameConfig.colorPaletteA[this.forge.getTarget().tier], var2 + var4 + 0, var3 + var5 + var7 / 2, var6);
                        }
                    } else if (var8[0] == 30) {
                        if (this.sprite == null) {
                            this.sprite = new CloseButton(var2 + var4, var3 + var5, (byte) 30);
                            this.sprite.setListener(this);
                        }
                        this.sprite.paint(var1);
                    }
                }
            } else if (var8[0] == 3 && var8[1] == 1) {
                this.bounds = new short[4];
                this.bounds[0] = (short) (var4 + var2);
                this.bounds[1] = (short) (var5 + var3);
                this.bounds[2] = var6;
                this.bounds[3] = var7;
            }
        } else if (this.state.mode == 1 && var1 != null) {
            if (var8[0] == 1) {
                if (var8[1] == 0) {
                    UiHelper.drawFrame(var1, var2 + var4, var3 + var5, var6, var7, 0);
                } else if (var8[1] == 1) {
                    UiHelper.drawFrame(var1, var2 + var4, var3 + var5, var6, var7, 1);
                } else if (var8[1] == 2) {
                    UiHelper.drawFrame(var1, var2 + var4, var3 + var5, var6, var7, 1);
                }
            } else if (var8[0] == 2) {
                UiHelper.drawHorizontalTrack(var1, var2 + var4, var3 + var5, var6);
            } else if (var8[0] == 4) {
                if (this.selectedIndex != -1) {
                    var1.setColor(GameConfig.colorPaletteA[2]);
                    var1.drawString(this.getRowText(this.selectedIndex), var2 + var4 + var6 / 2, var3 + var5, 17);
                }
            } else if (var8[0] == 5) {
                if (this.forge.getTarget() != null) {
                    this.drawScrollText(var1, this.forge.getTarget().label, GameConfig.colorPaletteA[this.forge.getTarget().tier], var2 + var4 + 0, var3 + var5 + var7 / 2, var6);
                }
            } else if (var8[0] == 30) {
                if (this.sprite == null) {
                    this.sprite = new CloseButton(var2 + var4, var3 + var5, (byte) 30);
                    this.sprite.setListener(this);
                }
                this.sprite.paint(var1);
            }
        }

    }

    public final void accept(Object var1) {
        ActionController.getMapScene();
        new ChoiceList();
        if (this.overlay != null) {
            this.overlay = null;
        }

        if (this.subPanel != null) {
            this.subPanel = null;
            this.resetForge();
        }

    }

    private void setCounting(boolean var1) {
        if (var1) {
            this.counting = true;
            this.duration = 2000;
            this.elapsed = 0;
        } else {
            this.counting = false;
        }

    }

    public final void tick() {
        if (this.counting) {
            this.elapsed += TextUtil.frameDelta;
            if (this.elapsed >= this.duration) {
                this.setCounting(false);
                Navigator.sendReforge(this.host, this.forge.getTarget().owner, this.forgeCount, this.forge.getTier());
                PanelRegistry.getCanvas().showWaiting();
            }
        }

    }

    public final void draw(Graphics var1, int var2, int var3, int var4, int var5, int var6, boolean var7) {
        if (var7) {
            UiHelper.clipAndDrawTiles(var1, var3, var4, var5, var6);
            var1.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }

        if (this.currentState == this.stateMain) {
            var3 += 2;
            var5 -= 4;
            var1.setColor(15198183);
            var1.drawRect(var3, var4 + (var6 - 10) / 2, 10, 10);
            if (this.selectedIndex == var2) {
                UiHelper.drawTargetMarker(var1, var3, var4 + (var6 - 10) / 2);
            }
        }

        var4 += 2;
        var1.setColor(GameConfig.colorPaletteA[2]);
        var1.drawString(this.getRowText(var2), var3 + 16, var4, 20);
        if (this.forge.hasExtra()) {
            if (this.forge.getExtra(var2) > 0) {
                var1.drawString("+" + this.forge.getExtra(var2), var3 + var5 - 14, var4, 24);
            } else if (this.forge.getExtra(var2) < 0) {
                var1.setColor(16711680);
                var1.drawString("" + this.forge.getExtra(var2), var3 + var5 - 14, var4, 24);
            } else {
                var1.setColor(16777215);
                var1.drawString("0", var3 + var5 - 14, var4, 24);
            }
        }

    }

    private String getRowText(int var1) {
        StringBuffer var2;
        (var2 = new StringBuffer()).append("+");
        var2.append(this.forge.getKey(var1));
        var2.append(" ");
        var2.append(this.forge.getName(var1));
        return var2.toString();
    }

    public final void onResult(int var1, int var2) {
        if (var2 == 5) {
            this.selectedIndex = (byte) var1;
            this.popup.setEnabled(false);
        }

    }

    private void showConfirm(String var1, byte var2) {
        MessageDialog var3 = new MessageDialog(var1, true, true);
        ReviveMenu var4 = new ReviveMenu(this, var3, var2);
        ActionController.getMapScene().dialogQueue.push(var4);
    }

    private byte getEnoughState() {
        if (this.forge == null) {
            return -1;
        } else if (this.forge.getTarget() == null) {
            return -1;
        } else {
            return (byte) ((this.forge.getTarget()).rank < 1 ? 0 : 1);
        }
    }

    private void setItem(ItemInfo2 var1) {
        this.forge.setTarget(var1);
    }

    private void resetForge() {
        this.popup = null;
        this.forge.clearExtra();
        Navigator.requestReforgeInfo(this.host, this.forge.getTarget().owner);
        PanelRegistry.getCanvas().showWaiting();
        this.setState(this.stateMain);
        this.closePopup();
    }

    public final void drawItem(Graphics var1, ItemInfo2 var2, byte var3, int var4, int var5, String var6) {
        if (ActionController.getMapScene().dialogQueue.panels.size() <= 0) {
            this.dialog.setY(290);
            this.dialog.show(var1, var2, var3, var4, var5, var6);
        }

    }

    public final void onAction(PointerState var1, byte var2, int var3) {
        if (var2 == 7) {
            if ((var3 & 2) != 0) {
                String var6 = this.optionMenu.items[this.optionMenu.selectedIndex];
                ReforgePanel var7 = this;
                if (var6.equals(var7.optionLabels[0])) {
                    Navigator.requestItemDetail(var7.itemList.getSelectedItem().owner);
                    PanelRegistry.getCanvas().showWaiting();
                } else if (var6.equals(var7.optionLabels[1])) {
                    Navigator.requestItemCompare(var7.itemList.getSelectedItem().owner);
                    PanelRegistry.getCanvas().showWaiting();
                } else {
                    DiscardItemPanel var5;
                    if (var6.equals(var7.optionLabels[2])) {
                        ItemInfo2 var8 = var7.itemList.getSelectedItem();
                        var5 = new DiscardItemPanel(var8, var7);
                        ActionController.getMapScene().dialogQueue.push(var5);
                    } else {
                        var6.equals(var7.optionLabels[3]);
                    }
                }

                var7.optionMenu = null;
            } else {
                this.optionMenu = null;
            }
        } else if ((var3 & 32) == 0) {
            if (var2 != 6 && (var3 & 4) != 0) {
                if (var2 == 1 && this.itemList.getSelectedItem() != null) {
                    ReforgePanel var4 = this;
                    if (var4.itemList.getSelectedItem() != null) {
                        int var10 = var4.itemList.getHitX();
                        int var11 = var4.itemList.getHitY();
                        var4.optionMenu = new ChoiceList();
                        var4.optionMenu.setItemsAt(var4.optionLabels, (short) var10, (short) var11);
                        var4.optionMenu.setListener((SelectListener) var4);
                        var4.optionMenu.setMode((byte) 7);
                        var4.dialog.clear();
                    }
                }
            }
        } else if (!this.counting) {
            short var12 = var1.holdPos[0];
            short var13 = var1.holdPos[1];
            if (var2 == 1 && (var3 & 2) != 0) {
                boolean var14 = false;
                ReforgePanel var15;
                var14 = (var12 >= (var15 = this).bounds[0])
                        && (var12 <= var15.bounds[0] + var15.bounds[2])
                        && (var13 >= var15.bounds[1])
                        && (var13 <= var15.bounds[1] + var15.bounds[3]);
                if (var14 &&
                        canForge(var15.itemList.getSelectedItem())) {
                    Navigator.requestReforgeInfo(this.host, this.itemList.getSelectedItem().owner);
                    PanelRegistry.getCanvas().showWaiting();
                    this.setItem(this.itemList.getSelectedItem());
                    this.setState(this.stateMain);
                }
            }
        }

    }

    public final void onValue(byte var1, int var2) {
        if (var1 == 1 && (var2 & 2) != 0) {
            Navigator.requestItemDetail(this.itemList.getSelectedItem().owner);
            PanelRegistry.getCanvas().showWaiting();
        }

    }

    public final void onPointer(PointerState var1) {
        if (this.overlay != null) {
            this.overlay.onPointer(var1);
        } else if (this.subPanel != null) {
            this.subPanel.onPointer(var1);
        } else if (!this.counting) {
            if (this.optionMenu == null || !this.optionMenu.onPointer(var1)) {
                if (this.sprite == null || !this.sprite.handleTouch(var1)) {
                    if (this.dialog == null || !this.dialog.handleInput(var1)) {
                        if (this.popup != null && this.popup.handleTouch(var1)) {
                            if (this.selectedIndex != this.popup.getCursor()) {
                                this.selectedIndex = (byte) this.popup.getCursor();
                            }
                        } else if ((this.buttons[0] == null || !this.buttons[0].handleTouch(var1)) && (this.buttons[1] == null || !this.buttons[1].handleTouch(var1)) && !this.itemList.handleTouch(var1)) {
                            this.itemList.getPager().handleTouch(var1);
                        }
                    }
                }
            }
        }
    }

    public final void onAction(byte var1) {
        ReforgePanel var2;
        switch (var1) {
        case 2:
            var2 = this;
            if (var2.selectedIndex == -1) {
                PanelRegistry.getCanvas().showMessage("请选择一个属性");
                break;
            }

            var2.forgeCount = var2.forge.getValue(var2.selectedIndex);
            Navigator.sendAttributeChoice(var2.forge.getTarget().owner, var2.forge.getValue(var2.selectedIndex));
            PanelRegistry.getCanvas().showWaiting();
            break;
        case 3:
            var2 = this;
            if (this.forge.getAltTarget() == null || var2.forge.getAltMode() <= var2.forge.getAltId()) {
                String var6;
                if (var2.forge.getTier() == 1) {
                    var6 = "本次重铸将花费" + var2.forge.getStartTime() + "水晶币,是否要进行重铸？";
                    var2.showConfirm(var6, (byte) 2);
                } else if (var2.forge.getTier() == 2) {
                    var6 = "您的水晶币不足,是否兑换<color=0xDEB701|" + var2.forge.getEndTime() + "钻石币>来完成本次操作？";
                    var2.showConfirm(var6, (byte) 2);
                } else if (var2.forge.getTier() == 3) {
                    var6 = "您的水晶币不足，是否需要到商城充值？";
                    var2.showConfirm(var6, (byte) 1);
                } else {
                    var2.setCounting(true);
                }
            } else {
                PanelRegistry.getCanvas().showMessage("重铸所需的素材不够");
            }
            break;
        case 4:
            this.resetForge();
            break;
        case 5:
            ActionController.getMapScene().dialogQueue.push(new MapScreen4(this));
            break;
        case 30:
            this.finish();
            break;
        default:
            break;
        }

    }

    private static boolean canForge(ItemInfo2 var0) {
        return var0.sortKey > 0 && (var0.bits >> 20 & 1) == 1;
    }

    public final void onResult(GameContext2 var1) {
        Navigator.send(var1);
    }

    public final void accept(ClassInfo var1) {}

    public final void onItemSelected(ItemInfo2 var1, int var2) {
        Navigator.sendSlotAction(this.itemList.getPageIndex(), this.itemList.getSelected(), var1.owner, (byte) var2);
    }

    public final void drawScrollText(Graphics var1, String var2, int var3, int var4, int var5, int var6) {
        var1.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        var1.setColor(var3);
        String var7;
        if (var1.getFont().stringWidth(var2) > var6) {
            if (!this.scrollFinished) {
                boolean var8 = false;
                var7 = var2;
                // 逐字截断直到放得下
                while (TextUtil.font.stringWidth(var7) > var6) {
                    var7 = var7.substring(0, var7.length() - 1);
                    var8 = true;
                }

                if (var8) {
                    var7 = var7 + "...";
                }

                var1.drawString(var7, var4, var5 - (var1.getFont().getHeight() >> 1), 20);
            } else {
                this.scrollOffset = UiHelper.drawScrollingLabel(var1, var2, var4, var5 - (var1.getFont().getHeight() >> 1), var6, var3, this.scrollOffset, true, false);
                if (this.scrollOffset < 0) {
                    this.scrollWrap = true;
                }

                if (this.scrollOffset >= 0 && this.scrollWrap) {
                    this.startTime = System.currentTimeMillis();
                    this.started = true;
                    this.scrollFinished = false;
                    this.scrollWrap = false;
                }
            }

            var1.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        } else {
            UiHelper.drawShadowText(var1, var2, var4, var5 - (var1.getFont().getHeight() >> 1), var3, 0, 20);
        }

    }
}
