/*
 * Shows a paged, scrollable list of the chat texts stored in the static messages array, with send,
 * back and close buttons, and posts the selected text to private or channel chat. The constructor
 * first runs a layout pass to capture the list area, then splits that area into one hit rectangle
 * per text row. readMessages fills the shared slots from server packets, independently of any
 * screen instance. Every button ends by telling the listener to switch to index 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MailScreen extends StateBehavior
implements ItemRenderer, ActionListener {
    private MapRenderer loader = new MapRenderer("mf", "111.mf");
    private StatValues input = new StatValues();
    private Rect area;
    private PagedContainer menu;
    /**
     * Eight slots shared by all instances; readMessages creates and fills them, and the
     * constructor and onAction read them.
     */
    public static String[] messages;
    private ImageButton[] buttons;
    private ChangeListener listener;
    private CloseButton popup;

    public MailScreen(Consumer consumer) {
        // mode is set before the layout pass so that render already sees it.
        this.input.mode = 1;
        // Layout pass with a null Graphics; drawItemExt stores area here, and the next line needs
        // it to be set.
        this.loader.render(null, this, this.input);
        // One row per full text line: an area 100 high with a 20-pixel font gives 5 rows at y,
        // y+20 up to y+80; the count uses TextUtil.font, while spacing and height use
        // GameConfig.defaultFont.
        RectHitArea[] rects = new RectHitArea[this.area.getH() / TextUtil.font.getHeight()];
        for (int i = 0; i < rects.length; ++i) {
            rects[i] = new RectHitArea(this.area.getX(), this.area.getY() +
                    GameConfig.defaultFont.getHeight() * i, this.area.getW() - 10, GameConfig.defaultFont.getHeight());
        }
        this.menu = new PagedContainer(MessageEditItem.createItems(messages, this), rects);
        this.menu.setBounds((RectHitArea) this.area);
        this.menu.enableScrollBar(true);
        this.menu.refresh();
    }

    public final void paint(Graphics g) {
        this.loader.render(g, this, this.input);
        if (this.menu != null) {
            this.menu.paintPage(g, null);
        }
    }

    /**
     * Key input reaches the menu through this boolean method; onKey below does nothing.
     */
    public final boolean handleKey(int key) {
        return this.menu.onKey(key);
    }

    public final void reload() {
    }

    public final void onPause() {
    }

    public final void onKey(int key) {
    }

    public final void onPacket(PacketReader message) {
    }

    public final void tick() {
    }

    /**
     * With a null Graphics, element 2 variants 1 and 2 create the send and back buttons with
     * action ids 0 and 1. When painting, element 1 is an image anchored top-center (17), and
     * element 2 paints the button at index variant minus 1.
     */
    public final void drawItem(Graphics g, short x, short y, short offsetX, short offsetY, int[] iArray) {
        if (g == null) {
            if (iArray[0] == 2) {
                if (this.buttons == null) {
                    this.buttons = new ImageButton[2];
                }
                switch (iArray[1]) {
                    case 1: {
                        if (this.buttons[0] != null) break;
                        this.buttons[0] = new ImageButton("\u53d1\u9001", x + offsetX, y + offsetY, (byte)0);
                        this.buttons[0].setListener(this);
                        break;
                    }
                    case 2: {
                        if (this.buttons[1] != null) break;
                        this.buttons[1] = new ImageButton("\u8fd4\u56de", x + offsetX, y + offsetY, (byte)1);
                        this.buttons[1].setListener(this);
                    }
                }
            }
            return;
        }
        if (iArray[0] == 1) {
            g.drawImage(ImageBank.getXianImage(), x + offsetX, y + offsetY, 17);
            return;
        }
        if (iArray[0] == 2 && this.buttons[iArray[1] - 1] != null) {
            this.buttons[iArray[1] - 1].paint(g);
        }
    }

    public final void drawTextBlock(Graphics g, String[] stringArray, short id, short posY, short off_x, short off_y, short area_width, short id2, int n, int n2, int n3, int n4, int[] attrId) {
        if (g == null) {
            return;
        }
        // Draws the first string of the block centered horizontally at its top (anchor 17).
        g.setColor(0xF7CD4D);
        g.drawString(stringArray[0], id + off_x + area_width / 2, posY + off_y, 17);
    }

    /**
     * The layout pass only captures element 2/1 as the list area. The close button for element 30
     * is created lazily on its first paint, so it stays null until then, and onPointer checks for
     * that.
     */
    public final void drawItemExt(Graphics g, short x, short y, short offsetX, short offsetY, short w, short h, int[] iArray) {
        if (g == null) {
            if (iArray[0] == 2 && iArray[1] == 1) {
                this.area = new RectHitArea(x + offsetX, y + offsetY, w, h);
            }
            return;
        }
        if (iArray[0] == 1) {
            if (iArray[1] == 0) {
                UiHelper.drawFrame(g, x + offsetX, y + offsetY, w, h, 0);
                return;
            }
            if (iArray[1] == 1) {
                UiHelper.drawFrame(g, x + offsetX, y + offsetY, w, h, 1);
            }
            return;
        }
        if (iArray[0] == 30) {
            if (this.popup == null) {
                this.popup = new CloseButton(x + offsetX, y + offsetY, (byte)30);
                this.popup.setListener(this);
            }
            this.popup.paint(g);
        }
    }

    /**
     * Acts only on status 0. The 8 slots are created once as empty strings and kept across
     * packets, so a slot not named in a packet keeps its earlier text.
     */
    public static void readMessages(PacketReader message) {
        if (message.getStatus() == 0) {
            if (messages == null) {
                messages = new String[8];
                for (int i = 0; i < 8; ++i) {
                    MailScreen.messages[i] = new String("");
                }
            }
            byte count = message.readByte();
            for (int i = 0; i < count; ++i) {
                // slot numbers sent by the server are 1-based
                byte idx = message.readByte();
                String text = message.readString();
                if (idx < 1 || idx > messages.length) continue;
                messages[idx - 1] = text;
            }
        }
    }

    /**
     * Touch priority: close button, send, back, then the message menu within area.
     */
    public final void onPointer(PointerState event) {
        if (this.popup != null && this.popup.handleTouch(event)) {
            return;
        }
        if (this.buttons[0] != null && this.buttons[0].handleTouch(event)) {
            return;
        }
        if (this.buttons[1] != null && this.buttons[1].handleTouch(event)) {
            return;
        }
        this.menu.handleEvent(event, (RectHitArea) this.area, this.menu);
    }

    /**
     * Action 0 sends the menu's selected text: through sendPrivateChat with the input box's
     * inputText when its anchorX is 2, otherwise to ChatScreen.channelType. Every action then
     * calls the listener with 2, so setListener must run before any button is pressed.
     */
    public final void onAction(byte action) {
        switch (action) {
            case 0: {
                if (ChatInputBox.getInstance().anchorX == 2) {
                    Navigator.sendPrivateChat(0, ChatInputBox.getInstance().inputText, messages[this.menu.getSelectedIndex()], (byte)0, null);
                } else {
                    Navigator.sendChannelChat(ChatScreen.channelType, messages[this.menu.getSelectedIndex()], (byte)0, null);
                }
                this.listener.onIndexChanged(2);
                return;
            }
            case 1: {
                this.listener.onIndexChanged(2);
                return;
            }
            case 30: {
                this.listener.onIndexChanged(2);
            }
        }
    }

    public final void setListener(ChangeListener listener) {
        this.listener = listener;
    }
}
