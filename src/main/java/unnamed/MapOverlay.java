/*
 * Combines a MapRenderer layout with a RichTextView, image buttons and a close button into one
 * overlay for an ItemData entry. The constructor renders once with a null Graphics; in that layout
 * pass drawItem records button anchors and drawItemExt builds the menu, both needed by later
 * calls. paint then draws the layout for real and the buttons over it. hitTest routes touches to
 * the close button, then the menu, then the buttons, and the close action id 30 reaches the
 * attached ChangeListener as index 99.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// 整合动画、RichTextView 和按钮列表的视图
public final class MapOverlay implements ItemRenderer, ActionListener {
    private MapRenderer sprite;
    private StatValues config;
    private ItemData screen;

    public RichTextView menu;

    /**
     * Anchors of up to three button slots, filled in the layout pass from kind-12 items.
     */
    private int[][] slotBounds /* 按钮坐标容器*/= new int[3][2];
    private Vector buttons /* 按钮容器 */  = new Vector();
    /**
     * Created on the first mode-1 paint of a kind-30 item, so it is null until then and hitTest
     * skips it.
     */
    private CloseButton effect;

    /**
     * Set by attachListener; onAction forwards nothing until then.
     */
    private ChangeListener listener;

    /**
     * The null-Graphics render at the end is the layout pass; menu and slotBounds hold values only
     * after it, and only if the layout emits the matching items.
     */
    public MapOverlay(ItemData screen, short x, short y, int mode) {
        buttons.removeAllElements();
        this.screen = screen;
        sprite = new MapRenderer("mf", "206.mf");
        config = new StatValues();
        config.setOffsetX(x);
        config.setOffsetY(y);
        config.mode = (short) mode;
        sprite.render(null, this, config);
    }

    /**
     * The buttons are drawn over the layout, then the session channel is set to 427 on every
     * paint.
     */
    public final void paint(Graphics g) {

        sprite.render(g, this, config);

        for (int i = 0; i < buttons.size(); ++i) {
            ((ImageButton) buttons.elementAt(i)).paint(g);
        }
        SessionState.getInstance().setChannel(427);
    }

    public final void drawItem(Graphics g, short x, short y, short offsetX, short offsetY,
            int[] indices) {

        // A null Graphics marks the layout pass: only slot anchors are recorded and nothing is
        // drawn.
        if (g == null) {
            switch (indices[0]) {
                case 12:
                {
                    // indices[1] is a 1-based slot number, so 1..3 map to rows 0..2.
                    slotBounds[indices[1] - 1][0] = x + offsetX;
                    slotBounds[indices[1] - 1][1] = y + offsetY;
                    break;
                }
            }
            return;
        }

        switch (indices[0]) {
            case 10:
            {
                // Part 0 draws the entry's name centred and lifted half a font height, with the
                // clip reset to the whole screen; part 1 paints the menu, which must already
                // exist.
                if (indices[1] == 0) {
                    g.setColor(15198183);
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    g.drawString(screen.name, x + offsetX,
                            y + offsetY - TextUtil.font.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
                } else if (indices[1] == 1) {
                    menu.paint(g);
                }
                break;
            }
            case 11:
            {
                g.drawImage(ImageBank.getXianImage(), x + offsetX, y + offsetY, Graphics.HCENTER | Graphics.TOP);
                break;
            }
        }
    }

    /**
     * Text blocks from the renderer are ignored.
     */
    public final void drawTextBlock(Graphics g, String[] lines, short x, short y, short offsetX, short offsetY,
            short width, short height, int color, int anchor, int start, int count, int[] indices) {
    }

    public final void drawItemExt(Graphics g, short x, short y, short offsetX, short offsetY,
            short width, short height, int[] indices) {

        // Layout pass: kind 3 becomes the menu, with its area starting 35 pixels lower and 35
        // shorter than the item; isNew selects the brief or the detail dialog.
        if (g == null) {

            switch (indices[0]) {
                case 1:
                {
                    new Rect((short) (x + offsetX), (short) (y + offsetY), width, height);
                    break;
                }
                case 3:
                {
                    Rect bounds = new Rect((short) (x + offsetX), (short) ((y + offsetY) + 35),
                            width, (short) (height - 35));
                    if (screen.isNew) {
                        menu = UiHelper.buildQuestBriefDialog(screen, bounds);
                    } else {
                        menu = UiHelper.buildQuestDetailDialog(screen, bounds);
                    }
                    break;
                }
            }

            return;
        }

        // Frames, track and close button are painted only in mode 1.
        if (config.mode == 1) {
            switch (indices[0]) {
                case 1:
                {
                    UiHelper.drawFrame(g, x + offsetX, y + offsetY, width, height, indices[1]);
                    break;
                }
                case 2:
                {
                    UiHelper.drawHorizontalTrack(g, x + offsetX, y + offsetY, width);
                    break;
                }
                case 3:
                {
                    UiHelper.drawFrame(g, x + offsetX, y + offsetY, width, height, 1);
                    break;
                }
                case 30:
                {
                    // Placed at its first painted position, with id 30 and this overlay as
                    // listener.
                    if (effect == null) {
                        effect = new CloseButton(x + offsetX, y + offsetY, (byte) 30);
                        effect.setListener(this);
                    }

                    effect.paint(g);
                    break;
                }
            }
        }
    }

    /**
     * menu must already exist from the layout pass; the same listener also gets the close action
     * through onAction.
     */
    public final void attachListener(ChangeListener changeListener) {

        listener = changeListener;
        menu.setListener(changeListener);
    }

    /**
     * The first handler that accepts the touch ends the search; buttons are tried in insertion
     * order.
     */
    public final boolean hitTest(PointerState event) {
        if ((effect == null) || (!effect.handleTouch(event))) {
            {
                if (menu.handleEvent(event)) {
                    return true;
                }

                for (int i = 0; i < buttons.size(); ++i) {
                    if (((ImageButton) buttons.elementAt(i)).handleTouch(event)) {
                        return true;
                    }
                }
            }
        } else {
            return true;
        }

        return false;
    }

    /**
     * index picks a slot 0..2 from the layout pass; the button reports to its own listener, not to
     * this overlay.
     */
    public final void addButton(String text, int index, byte id, ActionListener listener) {

        ImageButton button = new ImageButton(text, slotBounds[index][0], slotBounds[index][1], id);
        button.setListener(listener);
        buttons.addElement(button);
    }

    public final void onAction(byte id) {

        // Only id 30, the close button's id, is forwarded, as index 99.
        if ((id == 30) && (listener != null)) {
            listener.onIndexChanged(99);
        }
    }
}
