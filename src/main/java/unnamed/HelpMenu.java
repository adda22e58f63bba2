/*
 * A help browser driven by server packets. Each instance is either a list of entries (entryType 0)
 * or a text page, and the HelpMenu objects in items also act as small entry records that can
 * request their own content. parseHelp and parseSearch build a node and append one trailing entry:
 * back on most lists, or search at the root list. Key, touch and scroll callbacks move selected
 * and firstVisible. openEntry, sendChoice or the search TextField send the next request through
 * NetSender. The host supplies the visible row count, the last search term and the code to
 * reselect.
 */
package unnamed;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.GameLoop;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class HelpMenu
implements CommandListener, ProgressListener, TouchHandler {
    /**
     * Text area for a page; parseHelp adds the page text to it, and page keys and touches go to
     * it.
     */
    private RichTextView listView;
    private Region layout;
    /**
     * 0 is a list and 123 the search entry; parseHelp treats any other value as a page, and
     * parseSearch makes its hits type 1.
     */
    private byte entryType;
    private int code;
    private int id;
    private String label;
    private int parentCode;
    public MfScreen host;
    /**
     * The entries followed by exactly one trailing entry added by the parser.
     */
    private HelpMenu[] items;
    /**
     * Number of rows shown at once; firstVisible is the top row's index and selected the
     * highlighted entry's index.
     */
    private int visibleCount;
    private int firstVisible;
    private int selected;
    /**
     * 1 marks a node reached from search results, so sendChoice repeats the search instead of
     * asking for the parent.
     */
    private byte flag;
    private int lineHeight = TextUtil.font.getHeight();
    private ScrollBar scrollBar;
    private String keyword;
    private TextField searchField;
    private boolean touching;
    /**
     * Bit flags for the current touch: 2 when it began on an entry, 0x20 once it moved, 0x40 on
     * tap. It is cleared after the tap is handled.
     */
    private byte touchState;

    /**
     * Reads a node in this fixed order: type, code, parent code, flag, id, label. A list then
     * reads a byte count and that many (type, code, label) entries, while a page reads its text. A
     * non-zero packet status shows the error code and returns null.
     */
    public static HelpMenu parseHelp(PacketReader packet, Region bounds, MfScreen host) {
        if (packet.getStatus() != 0) {
            PanelRegistry.getCanvas().showMessage(new StringBuffer("解析帮助项错误，错误代码").append(packet.getStatus()).toString());
            return null;
        }
        HelpMenu menu = new HelpMenu();
        menu.host = host;
        menu.listView = new RichTextView(null, bounds.posX, bounds.posY, bounds.width, bounds.height, false, false);
        menu.entryType = packet.readByte();
        menu.code = packet.readInt();
        menu.parentCode = packet.readInt();
        menu.flag = packet.readByte();
        // Records this node's code on the host so parseSearch can reselect it in the result list
        // later.
        if (menu.flag == 1) {
            host.index = menu.code;
        }
        menu.id = packet.readInt();
        menu.label = packet.readString();
        if (menu.entryType == 0) {
            int count = packet.readByte();
            // One slot beyond count holds the trailing entry.
            menu.items = new HelpMenu[count + 1];
            for (int i = 0; i < count; ++i) {
                menu.items[i] = new HelpMenu();
                menu.items[i].entryType = packet.readByte();
                menu.items[i].code = packet.readInt();
                menu.items[i].label = packet.readString();
                menu.items[i].layout = bounds;
                menu.items[i].flag = 0;
                // Preselects the entry whose code equals parentCode; if several match, the last
                // one wins.
                if (menu.parentCode != menu.items[i].code) continue;
                menu.selected = i;
            }
            // Non-root lists end with a back entry that requests id with this node's code as its
            // parent. The root (code 0) ends with the type-123 search entry instead.
            if (menu.code != 0) {
                menu.items[count] = new HelpMenu();
                menu.items[count].entryType = 0;
                menu.items[count].code = menu.id;
                menu.items[count].parentCode = menu.code;
                menu.items[count].label = "<返回上级>";
                menu.items[count].layout = bounds;
                menu.items[count].flag = 0;
            } else {
                menu.items[count] = new HelpMenu();
                menu.items[count].entryType = 123;
                menu.items[count].code = menu.id;
                menu.items[count].label = "\u641c\u7d22";
                menu.items[count].layout = bounds;
                menu.items[count].flag = 0;
            }
        } else {
            menu.keyword = packet.readString();
            menu.listView.addColoredText(menu.keyword, 15198183);
            // A page has only the back entry, and that entry copies the page's flag.
            menu.items = new HelpMenu[1];
            menu.items[0] = new HelpMenu();
            menu.items[0].entryType = 0;
            menu.items[0].code = menu.id;
            menu.items[0].label = "<返回上级>";
            menu.items[0].layout = bounds;
            menu.items[0].flag = menu.flag;
        }
        menu.layout = bounds;
        // A parentCode of -111, the code parseSearch gives result lists, selects the trailing
        // entry.
        if (menu.parentCode == -111) {
            menu.selected = menu.items.length - 1;
        }
        // host.lineHeight is used as the number of visible rows. If the preselected row lies past
        // the first screen, the window scrolls so it is the bottom row: selected 9 with 6 rows
        // gives firstVisible 4, showing rows 4 to 9.
        menu.visibleCount = host.lineHeight;
        if (menu.selected >= menu.visibleCount) {
            menu.firstVisible = menu.selected - (menu.visibleCount - 1);
        } else {
            menu.firstVisible = 0;
        }
        return menu;
    }

    private void openEntry() {
        // entry type 123 is the search entry: ask for a keyword
        if (this.entryType == 123) {
            // The keyword field accepts up to 256 characters; this object receives the form's
            // commands in commandAction.
            this.searchField = new TextField("\u8f93\u5165\u67e5\u8be2\u5173\u952e\u5b57", null, 256, 0);
            CommandForm form = GameLoop.createMenu();
            form.append(this.searchField);
            form.setCommandListener(this);
            return;
        }
        // Any other entry asks the server for its content using its own type, code, parent code
        // and flag.
        NetSender.sendHelpRequest(this.entryType, this.code, this.parentCode, this.flag);
    }

    /**
     * A search-flagged node repeats the last search term stored in host.title. Otherwise it asks
     * for type 0 with id as the code and this node's code as the parent.
     */
    private void sendChoice() {
        if (this.flag == 1) {
            NetSender.sendHelpSearch(this.host.title);
            return;
        }
        NetSender.sendHelpRequest((byte) 0, this.id, this.code, this.flag);
    }

    /**
     * A list draws its title centred at the top of the page area, then up to visibleCount labels
     * from firstVisible with the selected row highlighted. The scroll bar is created on the first
     * list paint, so handleTouch cannot use it before then. A page draws its title and listView
     * instead.
     */
    public final void paint(Graphics g) {
        if (this.entryType == 0) {
            g.setColor(255, 255, 255);
            g.drawString(this.label, this.host.pageArea.getX() + this.host.pageArea.getW() / 2, this.host.pageArea.getY(), 17);
            int y = this.layout.posY + 5;
            int x = this.layout.posX + 5;
            int i = this.firstVisible;
            while (i < this.firstVisible + this.visibleCount && i < this.items.length) {
                if (i == this.selected) {
                    UiHelper.clipAndDrawTiles(g, this.layout.posX + 2, y, this.layout.width - 4, this.lineHeight);
                    // The clip is reset to the full screen after the highlight, so the label drawn
                    // next is not cut off.
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    g.setColor(GameConfig.colorPaletteC[0]);
                } else {
                    g.setColor(GameConfig.colorPaletteC[1]);
                }
                g.drawString(this.items[i].label, x, y, 20);
                y += this.lineHeight;
                ++i;
            }

            if (this.scrollBar == null) {
                this.scrollBar = new ScrollBar(this);
            }
            this.scrollBar.setup(g, this.host.listArea.getX(), this.host.listArea.getY(), this.host.listArea.getH(), this.firstVisible, this.items.length, this.visibleCount);
            return;
        }
        g.setColor(255, 255, 255);
        g.drawString(this.label, this.host.pageArea.getX() + this.host.pageArea.getW() / 2, this.host.pageArea.getY(), 17);
        this.listView.paintAt(g, this.listView.posX, this.listView.posY);
        this.listView.paintScrollbar(g, this.host.listArea.getX(), this.host.listArea.getY(), this.host.listArea.getH());
    }

    /**
     * In a list, keys 0 and 2 move the selection by one and scroll only when it would leave the
     * window. Keys 1 and 3 page by visibleCount and select the new top row. Key 5 opens the
     * selected entry, and -22 activates the list. On a page, -22 submits and other keys scroll
     * listView.
     */
    public final void onKey(int key) {
        if (this.entryType == 0) {
            switch (key) {
                case -22: {
                    this.activate();
                    return;
                }
                case 0: {
                    if (this.selected > 0) {
                        --this.selected;
                        if (this.selected > this.firstVisible || this.firstVisible <= 0) break;
                        --this.firstVisible;
                        break;
                    }
                    return;
                }
                case 2: {
                    if (this.selected < this.items.length - 1) {
                        ++this.selected;
                        // With 10 items, 5 rows and firstVisible 0, moving from 3 to 4 meets the
                        // bottom row (0 + 5 - 1 = 4). Since more items follow, firstVisible
                        // becomes 1.
                        if (this.selected < this.firstVisible + this.visibleCount - 1 || this.firstVisible + this.visibleCount - 1 >= this.items.length - 1) break;
                        ++this.firstVisible;
                        break;
                    }
                    return;
                }
                case 1: {
                    if (this.firstVisible - this.visibleCount >= 0) {
                        this.firstVisible -= this.visibleCount;
                    } else {
                        this.firstVisible = 0;
                    }
                    this.selected = this.firstVisible;
                    return;
                }
                case 3: {
                    // Paging stops when no further page starts inside the list: 10 items with 5
                    // rows go from firstVisible 0 to 5 and then stay there.
                    if (this.firstVisible + this.visibleCount < this.items.length) {
                        this.firstVisible += this.visibleCount;
                        this.selected = this.firstVisible;
                    }
                    return;
                }
                case 5: {
                    if (this.selected < 0 || this.selected >= this.items.length) {
                        return;
                    }
                    this.items[this.selected].openEntry();
                    return;
                }
            }
        } else if (-22 == key) {
            this.submit();
        } else if (this.listView != null) {
            this.listView.navigate(key);
        }
    }

    /**
     * A list whose trailing entry is the search entry, the root, leaves the help screen: through
     * MenuScreen.reconnect when host.flag is 0, otherwise by setting host.finished. Other lists go
     * up a level through sendChoice.
     */
    private void activate() {
        if (this.items != null && this.items.length > 0) {
            if (this.items[this.items.length - 1].entryType == 123) {
                if (this.host.flag == 0) {
                    MenuScreen.reconnect();
                } else {
                    this.host.finished = true;
                }
            } else {
                this.sendChoice();
            }
        }
    }

    private void submit() {
        if (this.items != null && this.items.length > 0) {
            this.sendChoice();
        }
    }

    /**
     * Dispatches by node type: lists activate and pages submit, the same as key -22.
     */
    public final void confirm() {
        if (this.entryType == 0) {
            this.activate();
        } else {
            this.submit();
        }
    }

    /**
     * Builds a result list with code -111 and id 0. The search term is read into host.title and
     * quoted in the label. Then a byte count of (code, label) hits follows, each becoming a type-1
     * entry with flag 1, plus a back entry with parentCode -111. The hit matching host.index is
     * preselected.
     */
    public static HelpMenu parseSearch(PacketReader packet, Region bounds, MfScreen host) {
        if (packet.getStatus() != 0) {
            PanelRegistry.getCanvas().showMessage(new StringBuffer("解析帮助搜索包错误，错误代码").append(packet.getStatus()).toString());
            return null;
        }
        HelpMenu menu = new HelpMenu();
        menu.host = host;
        // The text area sits 30 pixels lower and shorter than the bounds.
        menu.listView = new RichTextView(null, bounds.posX, (short)(bounds.posY + 30), bounds.width, (short)(bounds.height - 30), false, false);
        menu.entryType = 0;
        menu.code = -111;
        menu.id = 0;
        host.title = packet.readString();
        menu.label = new StringBuffer("\"").append(host.title).append("\"\u641c\u7d22\u7ed3\u679c").toString();
        int count = packet.readByte();
        menu.items = new HelpMenu[count + 1];
        for (int i = 0; i < count; ++i) {
            menu.items[i] = new HelpMenu();
            menu.items[i].entryType = 1;
            menu.items[i].code = packet.readInt();
            menu.items[i].label = packet.readString();
            menu.items[i].layout = bounds;
            menu.items[i].flag = 1;
            if (host.index != menu.items[i].code) continue;
            menu.selected = i;
        }
        menu.items[count] = new HelpMenu();
        menu.items[count].entryType = 0;
        menu.items[count].code = menu.id;
        menu.items[count].parentCode = -111;
        menu.items[count].label = "<返回上级>";
        menu.items[count].layout = bounds;
        menu.items[count].flag = 0;
        menu.layout = bounds;
        menu.visibleCount = host.lineHeight;
        if (menu.selected >= menu.visibleCount) {
            menu.firstVisible = menu.selected - (menu.visibleCount - 1);
        } else {
            menu.firstVisible = 0;
        }
        return menu;
    }

    /**
     * OK sends the typed text as a search and returns to the scene manager only when the field
     * yields a string. Cancel just returns.
     */
    public final void commandAction(Command cmd, Displayable d) {
        if (cmd == GameLoop.getMenu().okCommand) {
            if (this.searchField.getString() != null) {
                NetSender.sendHelpSearch(this.searchField.getString());
                GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
            }
        } else if (cmd == GameLoop.getMenu().cancelCommand) {
            GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
        }
    }

    /**
     * Moves the selection to row if it is in range and different. When the row lands on the top or
     * bottom visible line, the window shifts by one so a neighbour stays visible. Returns whether
     * the selection changed.
     */
    private boolean selectIndex(int row) {
        if (row >= 0 && row < this.items.length && row != this.selected) {
            this.selected = row;
            if (this.selected == this.firstVisible) {
                if (this.firstVisible > 0) {
                    --this.firstVisible;
                }
            } else if (this.selected == this.firstVisible + this.visibleCount - 1 && this.firstVisible + this.visibleCount < this.items.length) {
                ++this.firstVisible;
            }
            return true;
        }
        return false;
    }

    /**
     * In a list the scroll bar gets the input first. A press on an entry starts a touch and
     * selects it, a drag reselects the entry under the pointer, and a tap opens the selection only
     * if the touch began on an entry. Touch selection still returns false; true means the scroll
     * bar or listView consumed the input.
     */
    public final boolean handleTouch(PointerState input) {
        if (this.entryType == 0) {
            if (this.scrollBar != null && this.scrollBar.handleInput(input)) {
                return true;
            }
            if (input.pressed) {
                int index;
                this.touching = false;
                if ((index = this.itemAt(input.startPos[0], input.startPos[1])) != -1 && index >= 0 && index < this.items.length) {
                    this.touchState = (byte)(this.touchState | 2);
                    this.touching = true;
                    this.selectIndex(index);
                }
            }
            if (this.touching) {
                int index;
                if (input.moved) {
                    this.touchState = (byte)(this.touchState | 0x20);
                    if ((index = this.itemAt(input.currentPos[0], input.currentPos[1])) != -1) {
                        this.selectIndex(index);
                    }
                }
                if (input.tapped) {
                    this.touchState = (byte)(this.touchState | 0x40);
                    if ((this.touchState & 2) != 0) {
                        this.items[this.selected].openEntry();
                    }
                    this.touchState = 0;
                    this.touching = false;
                }
            }
        } else if (this.listView.handleEvent(input)) {
            return true;
        }
        return false;
    }

    /**
     * Maps a point to an entry index, with rows lineHeight tall from posY + 5. For lineHeight 20,
     * posY 40, firstVisible 3 and py 87, it gives (87 - 45) / 20 + 3 = 5. Points outside the area
     * return -1. When the window is not full, the index can exceed the last entry, so callers
     * check the range.
     */
    private int itemAt(int px, int py) {
        int startX = this.layout.posX;
        int startY = this.layout.posY + 5;
        int width = this.layout.width;
        int height = this.lineHeight;
        if (px < startX || px > startX + width || py < startY || py > startY + this.visibleCount * height) {
            return -1;
        }
        return (py - startY) / height + this.firstVisible;
    }

    /**
     * Shifts the window by delta and clamps it at 0 and at the last full window, so 10 items with
     * 5 rows never start past row 5.
     */
    public final void onStep(int delta) {
        this.firstVisible += delta;
        if (this.firstVisible < 0) {
            this.firstVisible = 0;
            return;
        }
        if (this.visibleCount + this.firstVisible >= this.items.length) {
            this.firstVisible = this.items.length - this.visibleCount;
        }
    }

    /**
     * Scrolls down one row if rows remain below the window.
     */
    public final void onFail() {
        if (this.visibleCount + this.firstVisible < this.items.length) {
            ++this.firstVisible;
        }
    }

    /**
     * Scrolls up one row unless already at the top.
     */
    public final void onComplete() {
        if (this.firstVisible > 0) {
            --this.firstVisible;
        }
    }
}
