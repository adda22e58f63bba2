/*
 * Shows the player's legion summary, its funds and its members' contributions, all read from the
 * shared GameContext legion record. reload sends the info request and shows the waiting indicator;
 * the reply, message 14373, overwrites the record field by field. paint hands drawing to a
 * MapRenderer, which calls back drawItem, drawTextBlock and drawItemExt, and data[0] in each
 * callback picks the element to draw. The notice dialog is built once and cached until a new reply
 * clears it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.evrabex.king.Control.MapScene;

// Legion information panel
public final class LegionPanel extends MenuScreen implements ItemRenderer {

    private MapRenderer loader;
    private StatValues state;
    private RichTextView button;

    public LegionPanel(MapRenderer loader, int unused) {
        this.loader = loader;
        this.state = new StatValues();
        // Mode 1 selects which layout elements the renderer reports for this panel.
        this.state.mode = 1;
    }

    public final void onKey(int keyCode) {
        // Key code -22 is the back key here and leads to reconnect rather than closing the panel.
        if (keyCode == -22) {
            reconnect();
        }
    }

    public final void paint(Graphics g) {
        loader.render(g, this, state);
    }

    /**
     * data[0] picks the block: 1 is the summary text, 2 the legion funds, 3 the contributions. In
     * blocks 2 and 3, data[1] picks the currency: 0 coins, 1 honor, 2 justice.
     */
    public final void drawItem(Graphics g, short x, short y, short w, short h, int[] data) {
        switch (data[0]) {
            case 1: {
                // w and h act as offsets added to the element origin, not as a size.
                int tx = x + w;
                int ty = y + h;
                int lineH = g.getFont().getHeight();
                g.setColor(16777215);
                g.drawString("军团名称：" + GameContext.getInstance().legion.name, tx, ty, Graphics.TOP | Graphics.LEFT);
                g.drawString("军团等级：" + GameContext.getInstance().legion.level + " 级", tx, ty + lineH, Graphics.TOP | Graphics.LEFT);
                // The four rows sit at 0, 1, 2 and 3 line heights below the origin, and lineH << 1
                // is the second of these.
                g.drawString("军团人数：" + GameContext.getInstance().legion.memberCount + "/" + GameContext.getInstance().legion.memberLimit, tx, ty + (lineH << 1), Graphics.TOP | Graphics.LEFT);
                g.drawString("军团经验：", tx, ty + lineH * 3, Graphics.TOP | Graphics.LEFT);
                // The bar starts 10 px after the label text; barY adds 4 px so the bar lines up
                // with the text row.
                int barX = tx + g.getFont().stringWidth("军团经验：") + 10;
                int barY = ty + lineH * 3 + 4;
                UiHelper.drawRatioBar(g, barX, barY, 120, GameContext.getInstance().legion.exp, GameContext.getInstance().legion.expMax, 2);
                // barX + 60 is the middle of the 120 px bar, so the exp/expMax label sits over the
                // bar's center.
                UiHelper.drawFractionLabel(g, GameContext.getInstance().legion.exp, GameContext.getInstance().legion.expMax, barX + 60, barY + 2, (byte) 4, 1);
                break;
            }
            case 2:
                if (data[1] == 0) {
                    UiHelper.drawIconAndWidth(g, (byte) 0, x + w, y + h);
                    // The amount starts 18 px right of the currency icon, and the same spacing is
                    // used in every currency row.
                    UiHelper.drawSign(g, GameContext.getInstance().legion.fundCoins, x + w + 18, y + h + 1, (byte) 0);
                } else if (data[1] == 1) {
                    g.drawImage(ImageBank.getHornorStampImage(), x + w, y + h, Graphics.TOP | Graphics.LEFT);
                    UiHelper.drawSign(g, GameContext.getInstance().legion.fundHonor, x + w + 18, y + h + 1, (byte) 0);
                } else if (data[1] == 2) {
                    g.drawImage(ImageBank.getJustifyStampImage(), x + w, y + h, Graphics.TOP | Graphics.LEFT);
                    UiHelper.drawSign(g, GameContext.getInstance().legion.fundJustice, x + w + 18, y + h + 1, (byte) 0);
                }
                break;
            case 3:
                if (data[1] == 0) {
                    UiHelper.drawIconAndWidth(g, (byte) 0, x + w, y + h);
                    UiHelper.drawSign(g, GameContext.getInstance().legion.contribCoins, x + w + 18, y + h + 1, (byte) 0);
                } else if (data[1] == 1) {
                    g.drawImage(ImageBank.getHornorStampImage(), x + w, y + h, Graphics.TOP | Graphics.LEFT);
                    UiHelper.drawSign(g, GameContext.getInstance().legion.contribHonor, x + w + 18, y + h + 1, (byte) 0);
                } else if (data[1] == 2) {
                    g.drawImage(ImageBank.getJustifyStampImage(), x + w, y + h, Graphics.TOP | Graphics.LEFT);
                    UiHelper.drawSign(g, GameContext.getInstance().legion.contribJustice, x + w + 18, y + h + 1, (byte) 0);
                }
                break;
        }
    }

    public final void drawTextBlock(Graphics g, String[] lines, short x, short y, short w, short h, short width, short height, int color1, int color2, int color3, int color4, int[] data) {
        switch (data[0]) {
            case 1:
                g.setColor(16777215);
                g.drawString(lines[0], x + w, y + h, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    public final void drawItemExt(Graphics g, short x, short y, short w, short h, short width, short height, int[] data) {
        switch (data[0]) {
            case 1:
                UiHelper.drawFrame(g, x + w, y + h, width, height, data[1]);
                break;
            case 2:
                // The notice dialog is built lazily from the current notice text; onPacket sets it
                // back to null so the next paint rebuilds it with new text.
                if (button == null) {
                    String[] labels = new String[]{GameContext.getInstance().legion.notice};
                    short btnX = (short) (x + w);
                    short btnY = (short) (y + h);
                    button = UiHelper.buildTextDialog(labels, btnX, btnY, width, height);
                }
                button.paint(g);
                break;
        }
    }

    public final void onPacket(PacketReader packet) {
        switch (packet.getMsgType()) {
            // Reply to requestLegionInfo; hideMessage removes the waiting indicator that reload
            // showed.
            case 14373: {
                MapScene.hideMessage();
                // On any nonzero status the stored legion data and the cached dialog stay as they
                // were.
                byte result = packet.getStatus();
                if (result == 0) {
                    LegionInfo legion = GameContext.getInstance().legion;
                    // Fields must be read in exactly this order, because each read consumes the
                    // next value of the packet.
                    legion.id = PacketDecoder.readBlock8(packet);
                    legion.name = packet.readString();
                    legion.level = packet.readShort();
                    legion.memberCount = packet.readShort();
                    legion.memberLimit = packet.readShort();
                    legion.exp = packet.readInt();
                    legion.expMax = packet.readInt();
                    legion.notice = packet.readString();
                    legion.fundCoins = packet.readInt();
                    legion.fundHonor = packet.readInt();
                    legion.fundJustice = packet.readInt();
                    legion.contribCoins = packet.readInt();
                    legion.contribHonor = packet.readInt();
                    legion.contribJustice = packet.readInt();
                    button = null;
                }
                break;
            }
        }
    }

    public final void reload() {
        NetSender.requestLegionInfo();
        PanelRegistry.getCanvas().showWaiting();
    }

    public final void onPause() {}
}
