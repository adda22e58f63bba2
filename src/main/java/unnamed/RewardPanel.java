/*
 * Sends a rewards request through NetSender when created, shows a waiting indicator, and fills in
 * the list when the reply packet arrives. onPacket stores the count and reward names from a
 * successful reply; drawItemExt, called by the MapRenderer for layout element 5, then builds a
 * text view once, pairing each rank name with its reward, and paints it. isTouched forwards
 * touches to that view once it exists.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RewardPanel extends MenuScreen implements ItemRenderer {
    private MapRenderer animation;
    private StatValues state;
    private RichTextView textArea = null;
    private String[] rewardNames;
    private int rewardCount;

    public RewardPanel(StateBehavior behavior, MapRenderer animation, int frameId) {
        this.animation = animation;
        state = new StatValues();
        // The frame id goes into state.mode, which the renderer receives on every paint.
        state.mode = (short) frameId;
        NetSender.requestRewards();
        PanelRegistry.getCanvas().showWaiting();
    }

    @Override
    public void onKey(int keyCode) {
    }

    @Override
    public void paint(Graphics graphics) {
        animation.render(graphics, this, state);
    }

    public void drawItem(Graphics graphics, short x, short y, short dx, short dy, int[] states) {
    }

    public void drawTextBlock(Graphics graphics, String[] texts, short x, short y, short dx, short dy, short w, short h, int marginLeft, int marginTop, int gapX, int gapY, int[] states) {
    }

    public void drawItemExt(Graphics graphics, short x, short y, short dx, short dy, short w, short h, int[] states) {
        if (states[0] == 5) {
            // Nothing is drawn until a reply has filled rewardNames.
            if (rewardNames == null) {
                return;
            }
            // The text is built only on the first paint after the names arrive, so later replies
            // do not change it. Each entry is the rank name at position i with a fixed label, then
            // the reward name and a blank line; GameConfig.rankNames needs at least rewardCount
            // entries.
            if (textArea == null) {
                textArea = new RichTextView((String) null, (short) (x + dx), (short) (y + dy), w, h, false, false);
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < rewardCount; ++i) {
                    buffer.append(new StringBuffer(String.valueOf(GameConfig.rankNames[i])).append("\u5956\u52b1<br>").toString());
                    buffer.append(new StringBuffer(String.valueOf(rewardNames[i])).append("<br><br>").toString());
                }
                textArea.addColoredText(buffer.toString(), 15198183);
            }
            textArea.paint(graphics);
        }
    }

    public void onPacket(PacketReader packet) {
        switch (packet.getMsgType()) {
            // Status 0 carries a count byte followed by that many strings; status 50 clears the
            // list and other statuses leave it as it was. The waiting message is hidden for every
            // status.
            case 13587:
                com.evrabex.king.Control.MapScene.hideMessage();
                if (packet.getStatus() == 0) {
                    rewardCount = packet.readByte();
                    rewardNames = new String[rewardCount];
                    for (int i = 0; i < rewardCount; ++i) {
                        rewardNames[i] = packet.readString();
                    }
                } else {
                    switch (packet.getStatus()) {
                        case 50:
                            rewardCount = 0;
                            rewardNames = null;
                            break;
                        default:
                            break;
                    }
                }
            default:
                break;
        }
    }

    public void reload() {
    }

    public void onPause() {
    }

    public boolean isTouched(PointerState touch) {
        if (textArea != null) {
            if (textArea.handleEvent(touch)) {
                return true;
            }
        }
        return false;
    }
}
