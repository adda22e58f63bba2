package unnamed;

import javax.microedition.lcdui.Graphics;

// Record popup laid out by a .mf page: framed title, coloured text lines, a delete button, an extend button beside it (its listener's
// index 2: ListItem asks the extension terms, 16151, and confirms 延长时间) and a close button.
public final class TitledTextPanel implements ItemRenderer, ActionListener {
    private String title;
    private MapRenderer renderer;
    private StatValues stats;
    private RichTextView text;
    private ImageButton deleteButton;
    private ImageButton extendButton;
    private CloseButton closeButton;
    private ChangeListener listener;

    public TitledTextPanel(String title, MapRenderer renderer, StatValues stats, boolean deletable) {
        this.title = title;
        this.renderer = renderer;
        this.stats = stats;
        // a layout pass without graphics places the text view and the buttons
        renderer.render(null, this, stats);
        if (!deletable) {
            deleteButton = null;
        }
    }

    public final void setListener(ChangeListener listener) {
        this.listener = listener;
        if (text != null) {
            text.setListener(listener);
        }
    }

    public final void addLine(String line, int color) {
        if (text != null) {
            text.addColoredText(line, color);
        }
    }

    public final void paint(Graphics g) {
        renderer.render(g, this, stats);
        if (deleteButton != null) {
            deleteButton.paint(g);
        }
        if (extendButton != null) {
            extendButton.paint(g);
        }
    }

    public final boolean onTouch(PointerState event) {
        if (closeButton != null && closeButton.handleTouch(event)) {
            return true;
        }
        if (deleteButton != null && deleteButton.handleTouch(event)) {
            return true;
        }
        if (extendButton != null && extendButton.handleTouch(event)) {
            return true;
        }
        return text != null && text.handleEvent(event);
    }

    public final void drawItem(Graphics g, short x, short y, short offsetX, short offsetY, int[] data) {
        if (g == null && data[0] == 12 && deleteButton == null) {
            deleteButton = new ImageButton("\u5220\u9664", x + offsetX - 40, y + offsetY, (byte) 1);
            deleteButton.setListener(this);
            extendButton = new ImageButton("\u5ef6\u957f", x + offsetX + 40, y + offsetY, (byte) 2);
            extendButton.setListener(this);
        }
    }

    public final void drawTextBlock(Graphics g, String[] lines, short x, short y, short offsetX, short offsetY, short width,
            short height, int color, int outlineColor, int anchor, int flags, int[] data) {
    }

    public final void drawItemExt(Graphics g, short x, short y, short offsetX, short offsetY, short width, short height, int[] data) {
        if (g == null) {
            if (data[0] == 2 && text == null) {
                text = new RichTextView((String) null, (short) (x + offsetX), (short) (y + offsetY), width, height, false, false);
            }
            return;
        }
        if (data[0] == 1) {
            UiHelper.drawFrame(g, x + offsetX, y + offsetY, width, height, 0);
            g.setColor(16776960);
            g.drawString(title, x + offsetX + (width >> 1), y + offsetY + 4, 17);
        } else if (data[0] == 2) {
            text.paint(g);
        } else if (data[0] == 30) {
            if (closeButton == null) {
                closeButton = new CloseButton(x + offsetX, y + offsetY, (byte) 30);
                closeButton.setListener(this);
            }
            closeButton.paint(g);
        }
    }

    public final void onAction(byte id) {
        if (listener == null) {
            return;
        }
        if (id == 30) {
            listener.onIndexChanged(99);
        } else {
            listener.onIndexChanged(id);
        }
    }
}
