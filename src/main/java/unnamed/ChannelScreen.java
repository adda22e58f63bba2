/*
 * Channel-selection screen. A MapRenderer draws its layout from "111.mf", and this class is passed
 * in as the renderer. Both draw callbacks treat a null Graphics as a layout pass: drawItemExt
 * records the list area and drawItem creates the back button. With a Graphics they draw frames,
 * images, text and the close button. Rows come from ChatChannelTab.createTabs and appear in a
 * paged, scrollable list. A success status in onPacket applies the selected tab's change, and the
 * back and close buttons both report index 3 to the listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChannelScreen extends StateBehavior implements ItemRenderer, ActionListener {
    private MapRenderer resourceLoader = new MapRenderer("mf", "111.mf");
    private StatValues settings = new StatValues();
    /**
     * Set only by drawItemExt, during a null-graphics pass, for the element tagged 2,1. The
     * constructor divides this area's height right after the first render, so that pass must have
     * produced it.
     */
    private Rect channelArea;
    private PagedContainer channelList;
    /**
     * Two slots are allocated, but only index 1, the back button, is ever filled.
     */
    private ImageButton[] buttons;
    /**
     * Must be set through setListener before the back or close button fires, because onAction
     * calls it without a null check.
     */
    private ChangeListener listener;
    private CloseButton overlay;

    public ChannelScreen(Consumer navigator) {
        this.settings.mode = 2;
        // Layout pass: with null graphics the callbacks only capture the list area and create the
        // back button.
        this.resourceLoader.render(null, this, this.settings);
        int count;
        // One row for each full font height that fits, rounded down; an area 100 pixels high with
        // a 16-pixel font gives 6 rows.
        RectHitArea[] areas = new RectHitArea[count = this.channelArea.getH() / TextUtil.font.getHeight()];
        for (int i = 0; i < areas.length; i++) {
            // Rows stack downward one font height apart and are 10 pixels narrower than the list
            // area.
            areas[i] = new RectHitArea(this.channelArea.getX(),
                    this.channelArea.getY() + GameConfig.defaultFont.getHeight() * i,
                    this.channelArea.getW() - 10, GameConfig.defaultFont.getHeight());
        }
        this.channelList = new PagedContainer(ChatChannelTab.createTabs(), areas);
        this.channelList.setBounds((RectHitArea) this.channelArea);
        this.channelList.enableScrollBar(true);
        this.channelList.refresh();
    }

    public final void paint(Graphics graphics) {
        this.resourceLoader.render(graphics, this, this.settings);
        if (this.channelList != null) {
            this.channelList.paintPage(graphics, null);
        }
    }

    public final void tick() {
    }

    public final void reload() {
    }

    public final boolean handleKey(int keyCode) {
        // Keys go straight to the list; channelList is built in the constructor, so it exists
        // here.
        return this.channelList.onKey(keyCode);
    }

    public final void onPacket(PacketReader packet) {
        // Status 0 means success: a message is logged and, if a row is selected, that
        // ChatChannelTab applies its change. Any other status only logs a different message.
        if (packet.getStatus() == 0) {
            PanelRegistry.getCanvas().addLogMessage("\u8bbe\u7f6e\u9891\u9053\u6210\u529f", 16776960);
            PageScreen selected;
            if ((selected = this.channelList.getSelected()) != null) {
                ChatChannelTab tab;
                (tab = (ChatChannelTab) selected).applyChange();
                return;
            }
        } else {
            PanelRegistry.getCanvas().addLogMessage("\u8bbe\u7f6e\u9891\u9053\u5931\u8d25",
                    16776960);
        }
    }

    public final void onPause() {
    }

    public final void drawItem(Graphics graphics, short x, short y, short offsetX, short offsetY,
                               int[] attrs) {
        // A null Graphics marks the layout pass, which only builds objects; the back button for
        // element 2,2 is placed at its offset position.
        if (graphics == null) {
            if (attrs[0] == 2) {
                if (this.buttons == null) {
                    this.buttons = new ImageButton[2];
                }
                switch (attrs[1]) {
                    case 1:
                        return;
                    case 2:
                        // Built once, so repeated layout passes keep the same button and its
                        // listener.
                        if (this.buttons[1] == null) {
                            this.buttons[1] = new ImageButton("\u8fd4\u56de", x + offsetX,
                                    y + offsetY, (byte) 1);
                            this.buttons[1].setListener(this);
                            return;
                        }
                }
            }
        } else {
            // Anchor 17 is TOP|HCENTER, so the image is centred horizontally on the given point.
            if (attrs[0] == 1) {
                graphics.drawImage(ImageBank.getXianImage(), x + offsetX,
                        y + offsetY, 17);
                return;
            }
            // The back button is painted only once the layout pass has created it.
            if (attrs[0] == 2 && attrs[1] == 2 && this.buttons[1] != null) {
                this.buttons[1].paint(graphics);
                return;
            }
        }
    }

    public final void drawTextBlock(Graphics graphics, String[] texts, short x, short y,
                                    short offsetX, short offsetY, short width, short height, int attr0, int attr1,
                                    int attr2, int attr3, int[] attrs) {
        if (graphics == null) {
            return;
        }
        graphics.setColor(16239949);
        // The first string is centred across the block's width using TOP|HCENTER; the other
        // strings and the height are not used.
        graphics.drawString(texts[0], x + offsetX + width / 2,
                y + offsetY, 17);
    }

    public final void drawItemExt(Graphics graphics, short x, short y, short offsetX, short offsetY,
                                  short width, short height, int[] attrs) {
        if (graphics == null) {
            // Stores the list area in absolute coordinates, with the offset added.
            if (attrs[0] == 2 && attrs[1] == 1) {
                this.channelArea = new RectHitArea(x + offsetX, y + offsetY, width, height);
            }
            return;
        }
        // Elements 1,0 and 1,1 draw a frame in style 0 or style 1.
        if (attrs[0] == 1) {
            if (attrs[1] == 0) {
                UiHelper.drawFrame(graphics, x + offsetX,
                        y + offsetY, width, height, 0);
                return;
            }
            if (attrs[1] == 1) {
                UiHelper.drawFrame(graphics, x + offsetX,
                        y + offsetY, width, height, 1);
                return;
            }
        } else if (attrs[0] == 30) {
            // Unlike the back button, the close button is created lazily on the first painting
            // pass, so it stays null until the screen has been painted once.
            if (this.overlay == null) {
                this.overlay = new CloseButton(x + offsetX, y + offsetY, (byte) 30);
                this.overlay.setListener(this);
            }
            this.overlay.paint(graphics);
        }
    }

    public final void onKey(int keyCode) {
    }

    public final void onPointer(PointerState pointerState) {
        // A touch goes to the close button first, then to the back button, and reaches the list
        // only if neither consumes it.
        if (this.overlay != null && this.overlay.handleTouch(pointerState)) {
            return;
        }
        if (this.buttons[1] == null || !this.buttons[1].handleTouch(pointerState)) {
            this.channelList.handleEvent(pointerState, (RectHitArea) this.channelArea, this.channelList);
        }

    }

    public final void onAction(byte action) {
        // Actions 1 (back button) and 30 (close button) both report index 3 to the listener;
        // action 0 and any other value are ignored.
        switch (action) {
            case 0:
                return;
            case 1:
                this.listener.onIndexChanged(3);
                return;
            case 30:
                this.listener.onIndexChanged(3);
            default:
                return;
        }
    }

    public final void setListener(ChangeListener listener) {
        this.listener = listener;
    }
}
