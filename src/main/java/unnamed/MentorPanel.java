/*
 * Shows the names held in the context's pet info as a scrollable list and, on confirmation, sends
 * the matching type id from the parallel gemTypes array as an accept request. Construction runs a
 * null-graphics render that builds the list with one row per name. Reply 11117 refreshes the
 * shared pet info and opens a follow-up GemFeedPanel on the map scene's dialog queue, at most one
 * until accept clears it. Message types not handled here are passed to the context.
 */
package unnamed;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.MapScene;

import javax.microedition.lcdui.Graphics;

/**
 * 名称列表面板：选中一项后提交其编号。
 */
public final class MentorPanel extends MenuScreen implements SelectListener, ItemRenderer, DrawCallback, ActionListener {

    private MapRenderer host;
    private StatValues params;

    /**
     * Owner whose petInfo supplies the list data; it also receives unhandled packets and the
     * dismiss notice.
     */
    private SoulFeedPanel context;

    private ScrollList4 list;
    /**
     * Follow-up panel opened by reply 11117; while it is non-null no other one is opened, until
     * accept resets it.
     */
    private GemFeedPanel pendingRequest;

    private CloseButton confirmButton;

    public MentorPanel(SoulFeedPanel context, MapRenderer host, int id) {
        this.context = context;
        this.host = host;
        params = new StatValues();
        params.mode = 2;
        // Layout pass with null graphics; drawItemExt creates the list here, so the list length is
        // fixed to the name count at this moment.
        host.render(null, this, params);
    }

    public void reload() {
    }

    public void onKey(int keyCode) {
    }

    public void onPointer(PointerState pointer) {
        // The close button gets the touch first; the list sees it only if the button does not
        // consume it.
        if (confirmButton == null || !confirmButton.handleTouch(pointer)) {

            if (list != null) {
                list.handleTouch(pointer);
            }
        }
    }

    public void paint(Graphics g) {
        host.render(g, this, params);
    }

    public void onPacket(PacketReader packet) {
        switch (packet.getMsgType()) {
            case 11113:
                break;
            case 11117:
                MapScene.hideMessage();
                // Reads the reply into the shared pet info before the follow-up panel is created.
                context.petInfo.readFrom(packet);
                if (pendingRequest == null) {
                    pendingRequest = new GemFeedPanel(this.context, host,
                            3);

                    ActionController.getMapScene().dialogQueue.push(pendingRequest);
                }
                break;

            default:
                // Other message types are passed on to the context.
                this.context.onPacket(packet);
                break;
        }
    }

    public void onPause() {
    }

    public void drawTextBlock(Graphics g,
                              String[] text,
                              short offsetX,
                              short offsetY,
                              short textX,
                              short textY,
                              short textW,
                              short textH,
                              int align,
                              int font,
                              int color,
                              int index,
                              int[] ids) {
        if (g == null) {
            return;
        }
        switch (ids[0]) {
            case 1:
                // x is the region's horizontal centre; y centres a style 0 cell vertically within
                // the text height.
                int x = offsetX + textX + textW / 2;
                int y = offsetY + textY
                        + (textH - UiHelper.getCellHeight((byte) 0)) / 2;
                UiHelper.drawTextWithAlign(g, text[0],
                        x, y, 0, 1);
                break;
        }
    }

    public void drawItem(Graphics g,
                         short offsetX,
                         short offsetY,
                         short textX,
                         short textY,
                         int[] ids) {
        if (g == null) {
            return;
        }

        switch (ids[0]) {
            case 3:
                g.setClip(0, 0, GameConfig.screenWidth,
                        GameConfig.screenHeight);
                // The anchor is the centre, so textX and textY give the image's midpoint.
                g.drawImage(ImageBank.getXianImage(), offsetX + textX, offsetY
                        + textY, Graphics.HCENTER | Graphics.VCENTER);
                break;
        }
    }

    public void drawItemExt(Graphics g,
                            short offsetX,
                            short offsetY,
                            short textX,
                            short textY,
                            short w,
                            short h,
                            int[] ids) {
        if (g == null) {
            switch (ids[0]) {
                case 5:
                    // A new list is created on every layout pass that reaches region 5, with a row
                    // height of font height plus 4.
                    list = new ScrollList4(
                            (offsetX + textX),
                            (offsetY + textY),
                            w, h, context.petInfo.gemNames.length,
                            TextUtil.font.getHeight() + 4,
                            false, true, this);
                    list.setTouchListener(this);
                    list.setStyle((byte) 1);
                    break;

            }
            return;
        }

        switch (ids[0]) {
            case 1:
                UiHelper.drawFrame(g, offsetX + textX, offsetY + textY, w, h, 2);
                break;
            case 5:
                list.paint(g);
                break;
            case 30:
                if (confirmButton == null) {
                    confirmButton = new CloseButton(
                            (offsetX + textX),
                            (offsetY + textY), (byte) 30);
                    confirmButton.setListener(this);
                }

                confirmButton.paint(g);
                break;

        }
    }

    public void draw(Graphics g, int index, int x, int y, int w, int h,
                     boolean hasSelected) {
        if (hasSelected) {
            // Selected row: draw the tiled background, then restore the full-screen clip for the
            // text.
            UiHelper.clipAndDrawTiles(g, x, y, w, h);
            g.setClip(0, 0, GameConfig.screenWidth,
                    GameConfig.screenHeight);
        }

        g.setColor(0xffffff);

        // The name is centred horizontally and vertically in the row.
        g.drawString(context.petInfo.gemNames[index], x + w / 2,
                y + ((h - g.getFont().getHeight()) / 2),
                Graphics.TOP | Graphics.HCENTER);
    }

    public void onAction(byte actionId) {
        switch (actionId) {
            case 30:
                dismiss();
                break;

        }
    }

    public void onAction(PointerState pointer, byte sub, int xy) {
        switch (sub) {
            case 1:

                // Only sub 1 with bit 2 set confirms a selection.
                if ((xy & 2) != 0) {
                    confirmSelection();
                }

                break;
        }
    }

    public void confirmSelection() {
        // gemTypes is indexed with the same cursor as gemNames, so the two arrays must stay
        // parallel.
        byte id = context.petInfo.gemTypes[list
                .getCursor()];

        Navigator.acceptMentor(id);
        PanelRegistry.getCanvas().showWaiting();
    }

    public void dismiss() {
        finished = true;
        // Marks the panel finished and hands it back to the context.
        context.accept(this);
    }

    public void accept(Object feedback) {
        // Clears the follow-up panel so the next 11117 reply can open a new one.
        pendingRequest = null;
    }
}
