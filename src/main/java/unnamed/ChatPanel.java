/*
 * Keeps one shared chat history in a static vector and shows it through a single panel instance.
 * addMessage stores each entry, trims the history to a per-category budget, and, while the panel
 * is active, adds the entry to the on-screen list if it passes the current tab's filter. rebuild
 * recreates the scrolling list from the whole history for the selected tab. It fills visible in
 * the same order as the list rows, so a selected row index maps back to its entry. The panel is
 * handed to the map renderer as its item renderer. The draw callbacks treat a null Graphics as a
 * layout pass that records geometry and creates buttons, and otherwise they paint.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChatPanel extends Position implements ItemRenderer {

    /**
     * One flag per tab, each a single bit: index 0 is bit 30, then bits 27, 26, 28, 29 and 23. A
     * message matches a tab by exact equality with its whole flags value.
     */
    public static final int[] tabFlags = {
        1073741824, 134217728, 67108864, 268435456, 536870912, 8388608
    };

    private static String[] tabNames = {
        "\u7efc\u5408", "\u56fd\u5bb6", "\u5bc6\u8bed", "\u961f\u4f0d", "\u519b\u56e2", "\u4fe1\u606f"
    };

    /**
     * The full history for all tabs, shared by every caller, oldest first.
     */
    public static Vector messages = new Vector();
    private static ChatPanel instance;
    private static boolean active;
    /**
     * Per-category cap, reset to 10 on every addMessage call.
     */
    private static byte[] counts = new byte[6];
    /**
     * The sum of the caps, which is 60 after each addMessage.
     */
    private static byte total = 0;
    /**
     * Current number of stored messages in each category, indexed by categoryOf.
     */
    private static byte[] limits = new byte[6];
    /**
     * Set when a bit-26 message arrives while the panel is inactive, and cleared by setActive.
     */
    public static boolean refreshing;

    public ScrollableMenu tabs;
    /**
     * Entries in the same order as the rows of messageList, so both can be indexed with
     * messageList.selected.
     */
    public Vector visible;
    public int left, top, panelWidth, panelHeight;

    private MapRenderer panel;
    private StatValues renderer;
    private ScrollList messageList;
    private SelectListener filter;
    private ActionListener listener;
    private ChangeListener callback;
    private CloseButton hint;
    private Image bubbleImage;
    private Image sendImage;
    /**
     * Area of the message list, recorded in the layout pass of drawItemExt and used by rebuild
     * when it creates a new list.
     */
    private int width, height;
    private Rect hitBox = new Rect();

    private ImageButton replyButton;
    private ImageButton inviteButton;
    private ImageButton profileButton;
    private ImageButton backButton;
    private ImageButton shortcutButton;
    private ImageButton channelButton;

    /**
     * The render call with a null Graphics comes before rebuild, so the list area and buttons
     * recorded in the layout callbacks exist when the list is created.
     */
    private ChatPanel() {
        panel = new MapRenderer("mf", "111.mf");
        renderer = new StatValues();
        tabs = new ScrollableMenu(tabNames);
        panel.render(null, this, renderer);

        bubbleImage = UiHelper.loadImage("image/chat/cb.png");
        sendImage = UiHelper.loadImage("image/chat/cs.png");

        tabs.focusable = false;
        rebuild();
    }

    /**
     * The constructor leaves tabs unfocusable while it builds the panel. Only the first call to
     * this method turns focus on.
     */
    public static ChatPanel getInstance() {
        if (instance == null) {
            instance = new ChatPanel();
            instance.tabs.focusable = true;
        }
        return instance;
    }

    /**
     * The active flag is static, so it controls whether addMessage appends to the on-screen list.
     * Turning it on rebuilds the list to pick up messages that arrived while it was off.
     */
    public final void setActive(boolean on) {
        active = on;
        rebuild();
        refreshing = false;
    }

    public final void selectTab(int idx) {
        tabs.selectIndex((short) idx);
    }

    public final void drawPanel(Graphics g) {
        panel.render(g, this, renderer);
    }

    /**
     * Returns true whenever the list has rows, even if the top row was already selected. In that
     * case it only makes the tabs focusable again.
     */
    public final boolean selectPrevious() {
        if (messageList.items.size() > 0) {
            ScrollList lst = messageList;
            if (lst.selected > 0) {
                lst.selected--;
                int sel = lst.selected;
                ScrollList scroll = lst;
                int y = 0;
                // Adds up the heights of the rows before the new selection, giving the top of the
                // selected row.
                for (int i = 0; i < scroll.items.size() && i < sel; i++) {
                    y += ((ListRow) scroll.items.elementAt(i)).height;
                }
                // scroll up when the selected row starts above the view
                int diff = y - scroll.scrollOffset;
                if (diff < 0) {
                    lst.scrollOffset += diff;
                }
            }
            tabs.focusable = true;
            return true;
        }
        return false;
    }

    /**
     * Example: rows 20 high, selection moves to index 5, scrollOffset 0, visibleRows 100. The
     * bottom of the row is at 120, so diff is 20 and the list scrolls to 20.
     */
    public final boolean selectNext() {
        boolean moved = false;
        ScrollList lst = messageList;
        if (lst.selected < lst.items.size() - 1) {
            lst.selected++;
            int sel = lst.selected;
            ScrollList scroll = lst;
            int y = 0;
            int diff;
            if (sel < scroll.items.size()) {
                for (int i = 0; i <= sel; i++) {
                    y += ((ListRow) scroll.items.elementAt(i)).height;
                }
                // how far the selected row ends below the view
                diff = y - (scroll.scrollOffset + scroll.visibleRows);
            } else {
                diff = 0;
            }
            if (diff > 0) {
                lst.scrollOffset += diff;
            }
            moved = true;
        }
        return moved;
    }

    public final void resetTab() {
        tabs.reset();
        rebuild();
    }

    public final void cycleTab() {
        tabs.selectNext();
        rebuild();
    }

    /**
     * A new ScrollList is created on every call, so its parent and filter listener must be set
     * again here. Otherwise callbacks set earlier would be lost.
     */
    public final void rebuild() {
        ScrollableMenu tabMenu = tabs;
        int tab = tabMenu.selected;

        messageList = new ScrollList(posX, posY, (short) width, (short) height);
        messageList.parent = callback;

        if (filter != null) {
            messageList.setListener(filter);
        }

        // Example: tab 2 has flag bit 26, so only entries whose flags equal exactly 1 << 26 are
        // listed. Tab 0 lists every entry whose flags are not exactly 1 << 23.
        int flag = tabFlags[tab];

        if (visible == null) {
            visible = new Vector();
        } else {
            visible.removeAllElements();
        }

        for (int i = 0; i < messages.size(); i++) {
            MenuEntry entry = (MenuEntry) messages.elementAt(i);
            int src = entry.startX;

            // tab 0 shows everything except info messages; the info tab also shows flag 1 << 24
            if ((tab == 0 && src != tabFlags[5]) || flag == src
                    || (flag == tabFlags[5] && src == 1 << 24)) {
                messageList.addItem(
                    formatMessage(entry),
                    UiHelper.getFlagColor(entry.startX)
                );
                // Appending here in the same order as addItem keeps visible aligned with the list
                // rows.
                visible.insertElementAt(entry, visible.size());
            }
        }

        ScrollList lst2 = messageList;
        // Scrolls to the end and selects the newest row. On an empty list the selection becomes
        // -1.
        lst2.scrollOffset = lst2.totalRows > lst2.visibleRows
            ? lst2.totalRows - lst2.visibleRows : 0;
        lst2.selected = lst2.items.size() - 1;
    }

    public final int getTab() {
        return tabs.selected;
    }

    /**
     * Trimming example: with 60 stored, a new bit-26 entry makes 61 and raises limits[2] to 11,
     * which is over its cap of 10. The oldest category-2 entry is removed and the count goes back
     * to 60.
     */
    public static void addMessage(int flags, int tab, String sender,
                                  String content, byte extra1, boolean extra2) {
        MenuEntry entry = new MenuEntry();
        entry.startX = flags;
        entry.label = sender;
        entry.startY = tab;
        entry.tooltip = content;
        entry.enabled = extra2;
        entry.entryType = extra1;

        ChatPanel inst = getInstance();
        if (inst != null) {
            String line;
            // Bit-26 entries are formatted with the full builder, which also takes the flag
            // argument. The same choice is made in formatMessage.
            if ((flags >> 26 & 1) == 1) {
                line = UiHelper.buildChannelMessageFull(flags, tab, sender, content, extra1, extra2);
                if (!active) {
                    refreshing = true;
                }
            } else {
                line = UiHelper.buildChannelMessage(flags, tab, sender, content, extra1);
            }

            if (active) {
                ScrollableMenu tm2 = inst.tabs;
                int cur = tm2.selected;
                // Same filter as rebuild, but checked against the live tab selection. This lets
                // the on-screen list grow without being rebuilt.
                if ((cur == 0 && flags != tabFlags[5])
                        || flags == tabFlags[cur]
                        || (cur == 5 && flags == 1 << 24)) {
                    inst.messageList.addItem(line, UiHelper.getFlagColor(flags));
                    if (inst.visible != null) {
                        inst.visible.insertElementAt(entry, inst.visible.size());
                    }
                }
            }
        }

        // each category may keep 10 messages; total is the sum of all limits
        total = 0;
        for (byte k = 0; k < counts.length; k++) {
            counts[k] = 10;
            total += counts[k];
        }

        messages.addElement(entry);
        byte idx = categoryOf(entry.startX);
        limits[idx]++;

        // Trimming starts only when the total exceeds 60 overall, not as soon as one category
        // passes its cap.
        if (messages.size() > total) {
            boolean evicted = false;

            // drop the oldest message of a category that is over its limit
            if (limits[idx] > counts[idx]) {
                evicted = removeOfCategory(idx);
                if (evicted) {
                    limits[idx]--;
                }
            }

            if (!evicted) {
                for (byte k = 0; k < counts.length; k++) {
                    // If the new entry's category is not over its cap, the first other category
                    // that is over its cap, in index order, loses its oldest entry.
                    if (k != idx && limits[k] > counts[k] && removeOfCategory(k)) {
                        evicted = true;
                        limits[k]--;
                        break;
                    }
                }
            }

            // otherwise drop the oldest messages and recount the categories
            if (!evicted) {
                while (messages.size() > total) {
                    messages.removeElementAt(0);
                }
                // The counts have to be recomputed from the remaining entries, because removing
                // from the front can drop messages of any category.
                limits = new byte[6];
                for (byte b = 0; b < messages.size(); b++) {
                    limits[categoryOf(((MenuEntry) messages.elementAt(b)).startX)]++;
                }
            }
        }
    }

    /**
     * Removes only the first, and so oldest, entry of the category. Returns false when none is
     * stored.
     */
    private static boolean removeOfCategory(int idx) {
        for (int i = 0; i < messages.size(); i++) {
            MenuEntry e = (MenuEntry) messages.elementAt(i);
            if (categoryOf(e.startX) == idx) {
                messages.removeElementAt(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Checks bits in a fixed order, so a flags value with several bits set goes to the first
     * match. A value with none of the bits 27, 26, 28, 29 or 23, such as tab 0's bit 30, falls
     * into category 0.
     */
    private static byte categoryOf(int flags) {
        if ((flags >> 27 & 1) == 1) return (byte) 1;
        if ((flags >> 26 & 1) == 1) return (byte) 2;
        if ((flags >> 28 & 1) == 1) return (byte) 3;
        if ((flags >> 29 & 1) == 1) return (byte) 4;
        if ((flags >> 23 & 1) == 1) return (byte) 5;
        return (byte) 0;
    }

    private static String formatMessage(MenuEntry entry) {
        String line;
        if ((entry.startX >> 26 & 1) == 1) {
            line = UiHelper.buildChannelMessageFull(entry.startX, entry.startY, entry.label, entry.tooltip, entry.entryType, entry.enabled);
        } else {
            line = UiHelper.buildChannelMessage(entry.startX, entry.startY, entry.label, entry.tooltip, entry.entryType);
        }
        return line;
    }

    /**
     * Only the history and counts are reset. The on-screen list and visible keep their rows until
     * the next rebuild.
     */
    public static void clearMessages() {
        messages.removeAllElements();
        limits = new byte[6];
    }

    /**
     * Returns null when nothing is listed or when the list selection is past the end of visible.
     */
    public final MenuEntry getSelectedMessage() {
        if (visible == null || visible.size() == 0) {
            return null;
        }
        if (!(visible != null && visible.size() > messageList.selected)) {
            return null;
        }
        return (MenuEntry) visible.elementAt(messageList.selected);
    }

    public final boolean hasSpecialId() {
        MenuEntry entry = getSelectedMessage();
        // A message counts as special when its content contains the marker |id=255|.
        if (entry != null && entry.tooltip.indexOf("|id=255|") >= 0) {
            return true;
        }
        return false;
    }

    public final void selectLast() {
        messageList.selected = messageList.items.size() - 1;
        // Recomputes the list height after the selection change.
        messageList.recomputeHeight();
    }

    /**
     * data[0] selects the kind of item and data[1] its slot. Kind 2 slots 1 to 6 are the six
     * buttons, each placed at ox+ew, oy+eh and given that slot number as its id.
     */
    public final void drawItem(Graphics g, short ox, short oy, short ew, short eh, int[] data) {
        if (g == null) {
            if (data[0] == 2) {
                if (data[1] == 1) {
                    replyButton = new ImageButton("\u56de\u590d", ox + ew, oy + eh, (byte) 1);
                    // Buttons made in the layout pass take whatever listener is set at that
                    // moment. Later calls to setListener update them.
                    replyButton.setListener(listener);
                }
                if (data[1] == 2) {
                    inviteButton = new ImageButton("\u9080\u8bf7\u7ec4\u961f", ox + ew, oy + eh, (byte) 2);
                    inviteButton.setListener(listener);
                }
                if (data[1] == 3) {
                    profileButton = new ImageButton("\u67e5\u770b\u8d44\u6599", ox + ew, oy + eh, (byte) 3);
                    profileButton.setListener(listener);
                }
                if (data[1] == 4) {
                    backButton = new ImageButton("\u8fd4\u56de", ox + ew, oy + eh, (byte) 4);
                    backButton.setListener(listener);
                }
                if (data[1] == 5) {
                    shortcutButton = new ImageButton("\u5feb\u6377\u804a\u5929", ox + ew, oy + eh, (byte) 5);
                    shortcutButton.setListener(listener);
                }
                if (data[1] == 6) {
                    channelButton = new ImageButton("\u9891\u9053\u7ba1\u7406", ox + ew, oy + eh, (byte) 6);
                    channelButton.setListener(listener);
                }
                return;
            }
            return;
        }

        // Kind 1 draws the send marker only on the tab item whose slot equals the selected tab.
        if (data[0] == 1) {
            ScrollableMenu tm = tabs;
            if (tm.selected == data[1]) {
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.drawImage(sendImage, ox + ew, oy + eh, Graphics.TOP | Graphics.LEFT);
            }
            return;
        }
        // Painting assumes the layout pass has already created the button for this slot.
        if (data[0] == 2) {
            if (data[1] == 1) {
                replyButton.paint(g);
                return;
            }
            if (data[1] == 2) {
                inviteButton.paint(g);
                return;
            }
            if (data[1] == 3) {
                profileButton.paint(g);
                return;
            }
            if (data[1] == 4) {
                backButton.paint(g);
                return;
            }
            if (data[1] == 5) {
                shortcutButton.paint(g);
                return;
            }
            if (data[1] == 6) {
                channelButton.paint(g);
            }
            return;
        }
    }

    public final void drawTextBlock(Graphics g, String[] lines, short ox, short oy, short col, short row, short rowStep, short colStep, int firstRow, int maxRows, int rowOff, int colOff, int[] data) {
        if (g == null) return;
        // Only kind 1 slot 1 is drawn, and only its first line, at the item's offset.
        if (data[0] == 1 && data[1] == 1) {
            UiHelper.drawPlainText(g, lines[0], ox + col, oy + row);
        }
    }

    public final void drawItemExt(Graphics g, short ox, short oy, short ew, short eh, short wid, short hgt, int[] data) {
        if (g == null) {
            // Kind 4 slot 0 is the message-list area, and rebuild reads it.
            if (data[0] == 4 && data[1] == 0) {
                posX = (short)(ox + ew);
                posY = (short)(oy + eh);
                width = wid;
                height = hgt;

                // input strip: at most 320 wide, centred, 48 high at the bottom
                panelWidth = width > 320 ? 320 : width;
                left = posX + (width - panelWidth) / 2;
                top = posY + height - 48;
                panelHeight = 48;
                return;
            }
            // The close button is created only once, however many layout passes run.
            if (data[0] == 30 && hint == null) {
                hint = new CloseButton(ox + ew, oy + eh, (byte) 30);
            }
            return;
        }

        switch (data[0]) {
            case 1:
                if (data[1] == 0) {
                    UiHelper.drawFrame(g, ox + ew, oy + eh, wid, hgt, 0);
                } else if (data[1] == 1) {
                    UiHelper.drawFrame(g, ox + ew, oy + eh, wid, hgt, 2);
                } else if (data[1] == 2) {
                    ChatInputBox.getInstance().drawBox(g, ew + ox, eh + oy, wid, hgt);
                }
                break;
            case 2:
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.drawImage(bubbleImage, ox + ew, oy + eh, Graphics.TOP | Graphics.LEFT);
                // The bubble's drawn bounds are kept so that hitIndex can map touch points onto
                // them.
                hitBox.setX((short) (ew + ox));
                hitBox.setY((short) (eh + oy));
                hitBox.setW(wid);
                hitBox.setH(hgt);
                break;
            case 3:
            case 4:
                if (data[1] == 0) {
                    messageList.paint(g);
                }
                break;
            case 30:
                hint.paint(g);
                break;
        }
    }

    /**
     * The callback is also stored for later rebuilds, which replace messageList.
     */
    public final void setCallback(ChangeListener cb) {
        callback = cb;
        if (messageList != null) {
            messageList.parent = callback;
        }
    }

    /**
     * Checks handlers in priority order: the close hint, then the list, then each button that
     * exists. The first one that takes the event stops the search.
     */
    public final boolean handleEvent(PointerState ev) {
        if (hint != null && hint.handleTouch(ev)) return true;
        if (messageList.handlePointer(ev)) return true;
        if (replyButton != null && replyButton.handleTouch(ev)) return true;
        if (inviteButton != null && inviteButton.handleTouch(ev)) return true;
        if (profileButton != null && profileButton.handleTouch(ev)) return true;
        if (backButton != null && backButton.handleTouch(ev)) return true;
        if (shortcutButton != null && shortcutButton.handleTouch(ev)) return true;
        if (channelButton != null && channelButton.handleTouch(ev)) return true;
        return false;
    }

    public final int hitIndex(int mx, int my) {
        if (mx >= hitBox.getX()
                && my >= hitBox.getY()
                && mx <= hitBox.getW() + hitBox.getX()
                && my <= hitBox.getY() + hitBox.getH()) {
            // the bubble area is split into six equal rows
            int slotH = hitBox.getH() / 6;
            int idx = (my - hitBox.getY()) / slotH;
            if (idx < 6) return idx;
        }
        return -1;
    }

    /**
     * Also passes the listener on to every button and close hint already created.
     */
    public final void setListener(ActionListener l) {
        listener = l;
        if (replyButton != null) replyButton.setListener(l);
        if (inviteButton != null) inviteButton.setListener(l);
        if (profileButton != null) profileButton.setListener(l);
        if (backButton != null) backButton.setListener(l);
        if (shortcutButton != null) shortcutButton.setListener(l);
        if (channelButton != null) channelButton.setListener(l);
        if (hint != null) hint.setListener(l);
    }

    /**
     * Applies the listener to the current list now, and rebuild applies it again to each new list.
     */
    public final void setFilter(SelectListener f) {
        filter = f;
        messageList.setListener(f);
    }
}
