/*
 * Draws a floating tooltip for the item under the pointer and keeps up to ten detailed entries
 * that arrive later. When show() sees a new item, it looks for a cached entry with a matching
 * owner and shows that entry's detailed box. Otherwise it records the owner and the current tick
 * and builds a plain name box. If no detail arrives within ten ticks while the same item stays
 * shown, show() asks the action listener for it once. addEntry() swaps a matching entry in as soon
 * as it arrives, and the close button on a detailed box falls back to the plain box through
 * onAction(30).
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemTooltip implements ActionListener {
    private ItemInfo2 item;
    private Vector entries;
    /**
     * Owner still waiting for a detailed entry; hoverTick holds the tick the wait began in. It is
     * cleared once the request is sent.
     */
    private ObjectId lastTarget;
    private int hoverTick;
    /**
     * Passed to buildItemTooltip. When above zero, addEntry also copies the item's handle flag and
     * score onto a matching entry. activate() sets it to 1.
     */
    private byte mode;
    private boolean dragging;
    private TmCallback actionListener;
    private EventHandler selectListener;
    private RichTextView tooltipBox;
    private CloseButton closeButton;
    /**
     * True while a detailed entry box is shown. In that state the frame grows by 36 pixels for the
     * close button, and handleInput reacts only then.
     */
    private boolean visible;
    private String itemName;
    /**
     * Lowest y the box may reach; show() lifts a box that would cross it.
     */
    private int y = GameConfig.screenHeight - 25;

    public ItemTooltip(TmCallback actionListener) {
        this.actionListener = actionListener;
        this.entries = new Vector();
    }

    public ItemTooltip(TmCallback actionListener, EventHandler selectListener) {
        this.actionListener = actionListener;
        this.selectListener = selectListener;
        this.entries = new Vector();
    }

    public final void setY(int y) {
        this.y = y;
    }

    public final void show(Graphics g, ItemInfo2 item, byte tooltipMode, int x, int y, String text) {
        // With neither an item nor text there is nothing to draw. The listener is told nothing is
        // selected, and the current item is dropped before tooltipBox is used.
        if (item == null && text == null) {
            if (this.selectListener != null) {
                this.selectListener.accept(null);
            }
            this.item = null;
            return;
        }
        // Content is rebuilt only when the item changes. A null item with text rebuilds on every
        // call, because the identity test never holds for it.
        if (item == null || this.item != item) {
            this.item = item;
            String newName = text;
            byte newMode = tooltipMode;
            this.mode = newMode;
            this.itemName = newName;
            boolean found = false;
            if (item != null) {
                int index = 0;
                while (index < this.entries.size()) {
                    ClassInfo next = (ClassInfo) this.entries.elementAt(index);
                    // The first cached entry whose owner matches wins, and entries are searched
                    // oldest first.
                    if (next != null
                            && item.owner.matches(next.owner)) {
                        showEntry(next);
                        if (this.selectListener != null) {
                            this.selectListener.accept(next);
                        }
                        found = true;
                        break;
                    }
                    index++;
                }
                // No cached detail exists yet, so this starts the wait that show() later turns
                // into a request.
                if (!found) {
                    this.lastTarget = item.owner;
                    this.hoverTick = TextUtil.ticks;
                }
            }
            if (!found) {
                if (this.selectListener != null) {
                    this.selectListener.accept(null);
                }
                buildTooltip();
            }
        }
        int drawX = x;
        int drawY = y;
        // Placement example: with this.y at 295 and a box 60 high asked for at y 260, the sum 320
        // passes the limit, so drawY becomes 235. If the box also runs into the right margin, it
        // flips to the left of x by its width plus 23. If that goes past the left edge, it is
        // pinned to x 0 and moved above the point by its height plus 23.
        if (this.tooltipBox.getHeight3() + drawY > this.y) {
            drawY = this.y - this.tooltipBox.getHeight3();
            if (this.tooltipBox.getWidth() + drawX > GameConfig.screenWidth - 36) {
                drawX = drawX - this.tooltipBox.getWidth() - 23;
                if (drawX < 0) {
                    drawX = 0;
                    drawY = y - this.tooltipBox.getHeight3() - 23;
                }
            }
        } else if (this.tooltipBox.getWidth() + drawX > GameConfig.screenWidth - 36) {
            drawX = GameConfig.screenWidth - 36 - this.tooltipBox.getWidth();
        }
        int frameWidth = this.visible ? 36 + this.tooltipBox.width : (int) this.tooltipBox.width;
        UiHelper.drawFrame(g, drawX, drawY, frameWidth, this.tooltipBox.height, 1);
        this.tooltipBox.paintContentAt(g, drawX, drawY, false);
        // The request fires only after more than ten ticks, and only if the shown item still has
        // the waited-for owner. lastTarget is cleared either way, so the request is never sent
        // twice.
        if (TextUtil.ticks - this.hoverTick > 10 && item != null && this.lastTarget != null) {
            if (this.actionListener != null && item.owner.matches(this.lastTarget)) {
                this.actionListener.onResult(this.lastTarget);
            }
            this.lastTarget = null;
        }
        if (this.visible) {
            // The close button sits just past the box's right edge, inside the 36-pixel extension
            // of the frame.
            this.closeButton.setPosition(drawX + this.tooltipBox.width, drawY + 1);
            this.closeButton.paint(g);
        }
    }

    public final void addEntry(ClassInfo tooltipEntry) {
        this.entries.addElement(tooltipEntry);
        // Keeps at most ten entries by dropping the oldest one.
        if (this.entries.size() > 10) {
            this.entries.removeElementAt(0);
        }
        // An entry for the item now on screen replaces the plain box at once.
        if (this.item != null
                && tooltipEntry.owner.matches(this.item.owner)) {
            if (this.mode > 0) {
                tooltipEntry.typeA = this.item.isHandleOne() ? (byte) 1 : (byte) 0;
                tooltipEntry.valueA = this.item.score;
            }
            showEntry(tooltipEntry);
        }
    }

    public final void activate(byte flag) {
        this.mode = 1;
    }

    public final void clear() {
        this.entries.removeAllElements();
    }

    /**
     * Builds the plain box and hides the close button. Without an item it shows the stored text,
     * or a fallback, in red. With an item it shows the label in its tier colour plus, if there are
     * attribute values, a row of item-icon tags at 22 pixels each. Example: a 60-pixel label with
     * four values gives max(60, 88) + 18 = 106 pixels wide, and two lines plus 14 high.
     */
    private void buildTooltip() {
        this.tooltipBox = new RichTextView(null, (short) 0, (short) 0, (short) 30, (short) 20, true, true);
        int width;
        int[] colors = new int[1];
        int lineHeight = TextUtil.font.getHeight();
        int height;
        if (this.item == null) {
            String displayText = this.itemName;
            if (displayText == null) {
                displayText = "无物品";
            }
            colors[0] = 16711680;
            this.tooltipBox.addColoredText(displayText, 16711680);
            width = TextUtil.font.stringWidth(displayText);
            height = lineHeight + 14;
        } else {
            ItemInfo2 info = this.item;
            this.tooltipBox.addColoredText(info.label, GameConfig.colorPaletteA[info.tier]);
            height = lineHeight + 14;
            width = TextUtil.font.stringWidth(info.label);
            if (info.attrValues.length > 0) {
                String result = "";
                for (int i = 0; i < info.attrValues.length; i++) {
                    // Each value becomes one itemicon tag in a single row of markup.
                    result += "<itemicon=" + info.attrValues[i] + "|>";
                }
                this.tooltipBox.addColoredText(result, 16776960);
                height += lineHeight;
                int iconsWidth = info.attrValues.length * 22;
                if (width > iconsWidth) {
                    iconsWidth = width;
                }
                width = iconsWidth;
            }
        }
        this.tooltipBox.setWidth((short) (width + 18));
        this.tooltipBox.setHeight((short) height);
        this.visible = false;
    }

    private void showEntry(ClassInfo entry) {
        this.visible = true;
        // The detailed box is limited to half the screen width, less the 36-pixel close strip.
        this.tooltipBox = UiHelper.buildItemTooltip(entry, (short) (GameConfig.screenWidth / 2 - 36), this.mode);
        // Created once and then reused. Its id 30 comes back through onAction, which drops to the
        // plain box.
        if (this.closeButton == null) {
            this.closeButton = new CloseButton(0, 0, (byte) 30);
            this.closeButton.setListener(this);
        }
    }

    /**
     * Only a visible detailed box takes input, and only the close button consumes it. A press
     * inside the box starts dragging, which a later tap ends.
     */
    public final boolean handleInput(PointerState state) {
        if (this.item == null) {
            return false;
        }
        if (!this.visible) {
            return false;
        }
        if (this.closeButton != null && this.closeButton.handleTouch(state)) {
            return true;
        }
        if (state.pressed) {
            short px = state.startPos[0];
            short py = state.startPos[1];
            if (px > this.tooltipBox.posX && px < this.tooltipBox.posX + this.tooltipBox.width
                    && py > this.tooltipBox.posY && py < this.tooltipBox.posY + this.tooltipBox.height) {
                this.dragging = true;
            }
        }
        // Touches on the box are tracked but never consumed
        if (this.dragging) {
            if (state.tapped) {
                this.dragging = false;
            }
            return false;
        }
        return false;
    }

    /**
     * Id 30 is the close button created in showEntry. Rebuilding the plain box also sets visible
     * to false.
     */
    @Override
    public void onAction(byte b) {
        switch (b) {
            case 30:
                buildTooltip();
                break;
            default:
                break;
        }
    }

    /**
     * Removes only the first entry with a matching owner; a null owner is ignored.
     */
    public final void removeEntry(ObjectId owner) {
        if (owner == null) {
            return;
        }
        for (int i = 0; i < this.entries.size(); i++) {
            ClassInfo next = (ClassInfo) this.entries.elementAt(i);
            if(next != null && owner.matches(next.owner)){
                this.entries.removeElementAt(i);
                return;
            }
        }
    }
}
