/*
 * Shows a battle result screen laid out by the 149.mf resource, and this class draws its elements
 * through the ItemRenderer callbacks chosen by args. Packet 23556 supplies the result and five
 * counters. The screen closes after a 60-second countdown, on one of three keys, or through its
 * close button. Each of these routes calls close, which marks the screen finished, tells the
 * server and resets the map scene.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 战斗结算界面，倒计时结束或按键后关闭
public final class BattleResultPage extends MenuScreen implements ItemRenderer, ActionListener {
    private MapRenderer renderer;
    private StatValues stats;
    // 标签数组：获得：、功勋值：、荣誉值：、经验：、击杀：、死亡：
    private final String[] labels = {"\u83b7\u5f97\uff1a", "\u529f\u52cb\u503c\uff1a", "\u8363\u8a89\u503c\uff1a", "\u7ecf\u9a8c\uff1a", "\u51fb\u6740\uff1a", "\u6b7b\u4ea1\uff1a"};
    /**
     * Stays unset if the result byte is not 1, 2 or 3.
     */
    private String resultText;
    private int earned;       // 功勋值
    private int merit;        // 荣誉值
    private int honor;        // 经验
    private int exp;          // 击杀
    private int kills;        // 死亡
    /**
     * Starts at 60000, which is 60 seconds.
     */
    private int autoCloseMs;  // 自动关闭倒计时（毫秒）
    /**
     * Created on the first paint of element 30, so pointer input is ignored until that paint
     * happens.
     */
    private CloseButton subView;

    public BattleResultPage() {
        this.renderer = new MapRenderer("mf", "149.mf");
        this.stats = new StatValues();
        this.stats.mode = 0;
        this.autoCloseMs = 60000;
        com.evrabex.king.Control.ActionController.getMapScene();
        new ChoiceList();
    }

    @Override // unnamed.MenuScreen
    public final void reload() {
    }

    @Override // unnamed.MenuScreen
    public final void tick() {
        super.tick();
        // The > 0 guard lets the timer call close at most once. For example, a frame delta of 50
        // ms would reach zero after 1200 ticks.
        if (this.autoCloseMs > 0) {
            this.autoCloseMs -= TextUtil.frameDelta;
            if (this.autoCloseMs <= 0) {
                close();
            }
        }
    }

    @Override // unnamed.MenuScreen
    public final void onKey(int key) {
        // Any of these three codes closes the screen at once; all other keys are ignored.
        if (key == -22 || key == -21 || key == 5) {
            close();
            return;
        }
    }

    @Override // unnamed.MenuScreen
    public final void paint(Graphics g) {
        this.renderer.render(g, this, this.stats);
    }

    @Override // unnamed.MenuScreen
    public final void onPacket(PacketReader packet) {
        switch (packet.getMsgType()) {
            case 23556:
                // The five ints must be read in this order. They are drawn beside labels[1] to
                // labels[5] in the same order.
                byte result = packet.readByte();
                if (result == 1) {
                    this.resultText = "\u80dc\u5229!";
                } else if (result == 2) {
                    this.resultText = "\u5931\u8d25!";
                } else if (result == 3) {
                    this.resultText = "\u5e73\u5c40!";
                }
                this.earned = packet.readInt();
                this.merit = packet.readInt();
                this.honor = packet.readInt();
                this.exp = packet.readInt();
                this.kills = packet.readInt();
                return;
            default:
                return;
        }
    }

    @Override // unnamed.MenuScreen
    public final void onPause() {
    }

    @Override // unnamed.ItemRenderer
    public final void drawItem(Graphics g, short x, short y, short posX, short posY, int[] args) {
        // Anchor 3 centres the image on the point.
        if (args[0] == 1) {
            g.drawImage(ImageBank.getXianImage(), x + posX, y + posY, 3);
        }
    }

    @Override // unnamed.ItemRenderer
    public final void drawTextBlock(Graphics g, String[] lines, short x, short y, short posX, short posY, short width, short height, int i1, int i2, int i3, int i4, int[] args) {
        if (args[0] == 1) {
            UiHelper.drawTextWithAlign(g, lines[0], x + posX, y + posY, 4, 1);
        } else if (args[0] == 2) {
            // Draws the first label in white.
            g.setColor(16777215);
            g.drawString(this.labels[0], x + posX, y + posY, 20);
        }
    }

    @Override // unnamed.ItemRenderer
    public final void drawItemExt(Graphics g, short x, short y, short posX, short posY, short width, short height, int[] args) {
        switch (args[0]) {
            case 1:
                UiHelper.drawFrame(g, x + posX, y + posY, width, height, 0);
                return;
            case 2:
                UiHelper.drawHorizontalTrack(g, x + posX, y + posY, width);
                return;
            case 3:
                if (args[1] == 0) {
                    // Resets the clip so the text is not cut by the cell's clip. Anchor 17 centres
                    // the text horizontally, and the y offset centres one font line within the
                    // cell height.
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    g.setColor(16776960);
                    g.drawString(this.resultText, x + posX + (width / 2), y + posY + ((height - g.getFont().getHeight()) / 2), 17);
                    return;
                } else if (args[1] == 1) {
                    // Labels are left-anchored at the cell's left edge and values right-anchored
                    // at its right edge, so the numbers line up in a column. Each row steps down
                    // one font height, with a blank line before the heading. For example, font
                    // height 16 places rows at +0, +16 and +32, the heading at +64, then rows at
                    // +80 and +96.
                    short laW = width;
                    int laPosY = y;
                    int laX = x + posX;
                    int laPosX = laPosY + posY;
                    int laLH = g.getFont().getHeight();
                    g.setColor(16777215);
                    g.drawString(this.labels[1], laX, laPosX, 20);
                    g.drawString(new StringBuffer().append(this.earned).toString(), laX + laW, laPosX, 24);
                    int i = laPosX + laLH;
                    g.drawString(this.labels[2], laX, i, 20);
                    g.drawString(new StringBuffer().append(this.merit).toString(), laX + laW, i, 24);
                    int i2 = i + laLH;
                    g.drawString(this.labels[3], laX, i2, 20);
                    g.drawString(new StringBuffer().append(this.honor).toString(), laX + laW, i2, 24);
                    int i3 = i2 + (laLH << 1);
                    g.drawString("\u4e2a\u4eba\u6218\u7ee9", laX + (laW / 2), i3, 17);
                    int i4 = i3 + laLH;
                    g.drawString(this.labels[4], laX, i4, 20);
                    g.drawString(new StringBuffer().append(this.exp).toString(), laX + laW, i4, 24);
                    int i5 = i4 + laLH;
                    g.drawString(this.labels[5], laX, i5, 20);
                    g.drawString(new StringBuffer().append(this.kills).toString(), laX + laW, i5, 24);
                    return;
                } else {
                    return;
                }
            case 30:
                if (this.subView == null) {
                    // Id 30 lets onAction route a press of this button to close.
                    this.subView = new CloseButton(x + posX, y + posY, (byte) 30);
                    this.subView.setListener(this);
                }
                this.subView.paint(g);
                return;
            default:
                return;
        }
    }

    // 关闭界面
    private void close() {
        // Sets finished, reports leaving to the server, then returns the map scene to the map.
        finished = true;
        NetSender.sendLeaveResult();
        com.evrabex.king.Control.ActionController.getMapScene().resetToMap();
    }

    @Override // unnamed.MenuScreen
    public final void onPointer(PointerState p) {
        if (this.subView != null) {
            this.subView.handleTouch(p);
        }
    }

    @Override // unnamed.ActionListener
    public final void onAction(byte id) {
        // Only the close button's id 30 is acted on.
        if (id == 30) {
            close();
        }
    }
}
