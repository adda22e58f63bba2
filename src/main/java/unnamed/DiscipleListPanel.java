/*
 * Shows a paged list of players found by the server for a mentor or disciple search, and lets the
 * user send a mentorship invitation or open a player's profile. Construction runs a layout pass
 * with null graphics that builds the paged slider and works out the rows per page, then at once
 * requests the first page. Server replies arrive in onPacket, which fills four parallel arrays
 * (id, name, level, job) that the row renderer indexes. Touches go to an open popup choice list
 * first, then to the close button, then to the slider. A confirmed popup choice is dispatched
 * through setTitle.
 */
package unnamed;

import com.evrabex.king.Control.MapScene;

import javax.microedition.lcdui.Graphics;

/**
 * 寻找师傅/寻找徒弟面板：分页显示玩家列表，可拜师、收徒或查看资料。
 */
public final class DiscipleListPanel extends Panel implements ItemRenderer,
        DrawCallback, ActionListener, Scrollable {

    /**
     * Action labels; setTitle matches the chosen popup text against these exact strings, so
     * getItems must build its menus from this same array.
     */
    private final String[] menuLabels = {
            "拜为师傅",
            "收为徒弟",
            "查看资料"};

    private PagedSlider discipleList;
    private MapRenderer host;
    private StatValues params;
    /**
     * Scroll position of the selected row's name, fed back into drawScrollingLabel on every frame.
     */
    private int textOffset;
    /**
     * Parallel per-row arrays for the current page; index i in each describes the same player, and
     * the slider cursor indexes them.
     */
    private int[] discipleIds;
    private String[] discipleNames;
    private int[] discipleLevels;
    private int[] discipleJobs;
    private Owner owner;
    private CloseButton actionButton;
    /**
     * Role 0 offers taking the player as master and role 1 offers taking them as disciple;
     * getItems returns null for any other value.
     */
    private int role;
    /**
     * Number of rows that fit in the slider, computed in the layout pass and sent as the page size
     * of every request.
     */
    private byte rowsPerPage;

    public DiscipleListPanel(Owner owner, MapRenderer host, byte role) {
        this.owner = owner;
        this.host = host;
        params = new StatValues();
        params.mode = 3;
        // Null-graphics pass: the renderer calls back into drawItemExt with g null, which creates
        // discipleList and sets rowsPerPage; onShow below depends on both.
        host.render(null, this, params);
        this.role = role;
        onShow();
    }

    public void onShow() {
        // Requests the slider's current page with the computed page size; the reply is handled in
        // onPacket.
        Navigator.requestDisciples(
                rowsPerPage, discipleList.getPage2(),
                (byte) 1);
        PanelRegistry.getCanvas().showWaiting();
    }

    protected void drawContent(Graphics g) {
        host.render(g, this, params);
        if (overlay != null) {
            overlay.paint(g);
        }
    }

    public void onKey(int keyCode) {
    }

    protected void setTitle(String action) {
        // Both mentorship labels lead to the same request, carrying only the id of the player
        // under the list cursor.
        if (action.equals(menuLabels[0])
                || action.equals(menuLabels[1])) {
            Navigator.requestMentorship(
                    discipleIds[menuList.getCursor()]);
            PanelRegistry.getCanvas().showMessage(
                    "邀请已发出，等待对方确认");
        } else if (action.equals(menuLabels[2])) {
            Navigator.viewProfile(
                    discipleIds[menuList.getCursor()]);
            PanelRegistry.getCanvas().showWaiting();
        } else {
            MapScene.showHint("无效功能");
        }
    }

    protected String[] getItems() {
        String[] items = null;
        if (role == 0) {
            items = new String[]{menuLabels[0],
                    menuLabels[2]};
        } else if (role == 1) {
            items = new String[]{menuLabels[1],
                    menuLabels[2]};
        }
        return items;
    }

    public void reload() {
    }

    public void onPacket(PacketReader packet) {
        switch (packet.getMsgType()) {
            case 23825: {
                byte responseId = packet.getStatus();
                switch (responseId) {
                    case 0: {
                        // Status 0 carries a page: page number, total and entry count, then one
                        // record per entry made of an int id, a string name, a short level and one
                        // job byte.
                        short page = packet.readShort();
                        short total = packet.readShort();
                        // The count arrives as a short but is narrowed to a byte.
                        byte cnt = (byte) packet.readShort();
                        // An empty page leaves the previous arrays and the slider state untouched.
                        if (cnt > 0) {
                            discipleIds = new int[cnt];
                            discipleNames = new String[cnt];
                            discipleLevels = new int[cnt];
                            discipleJobs = new int[cnt];

                            for (int i = 0; i < cnt; i++) {
                                discipleIds[i] = packet.readInt();
                                discipleNames[i] = packet.readString();
                                discipleLevels[i] = packet.readShort();
                                // The job byte is converted with log2Of and then used in draw as
                                // an index into the basic profession name table.
                                discipleJobs[i] = UiHelper.log2Of(
                                        packet.readByte());
                            }

                            // Hands count, total and page to the slider; only after this may draw
                            // index the new arrays.
                            discipleList.setPageState(cnt, total, page, false);
                        }
                    }
                    break;
                    // Statuses 1 to 5 are refusals reported as messages; the arrays are not
                    // touched.
                    case 1: {
                        PanelRegistry.getCanvas().showMessage(
                                "无法寻找");
                    }
                    break;
                    case 2: {
                        PanelRegistry.getCanvas().showMessage(
                                "还未到10级，无法寻找师傅");
                    }
                    break;
                    case 3: {
                        PanelRegistry.getCanvas().showMessage(
                                "已经有师傅了");
                    }
                    break;
                    case 4: {
                        PanelRegistry.getCanvas().showMessage(
                                "还未到40级，无法寻找徒弟");
                    }
                    break;
                    case 5: {
                        PanelRegistry.getCanvas().showMessage(
                                "徒弟数量已满");
                    }
                    break;
                    default: {
                    }
                    break;
                }
            }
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
        // Text region 1 is drawn left aligned and shifted 3 pixels down.
        switch (ids[0]) {
            case 1:
                UiHelper.drawTextWithAlign(g, text[0],
                        offsetX + textX, offsetY + textY + 3,
                        Graphics.LEFT, 1);
                break;
        }
    }

    public void drawItem(Graphics g,
                         short offsetX,
                         short offsetY,
                         short textX,
                         short textY,
                         int[] ids) {
    }

    public void drawItemExt(Graphics g,
                            short offsetX,
                            short offsetY,
                            short textX,
                            short textY,
                            short w,
                            short h,
                            int[] ids) {
        // Null graphics means a layout pass: only region 3 is handled, and it builds the slider
        // once from the region's bounds with one font height per row.
        if (g == null) {
            switch (ids[0]) {
                case 3:
                    if (discipleList != null) {
                        break;
                    } else {
                        int fh = TextUtil.font.getHeight();
                        // For example, a 100 pixel tall region with a 16 pixel font gives 6 rows
                        // per page.
                        rowsPerPage = (byte) (h / fh);
                        discipleList = new PagedSlider(
                                offsetX + textX, offsetY + textY, w, h,
                                0, fh, 0, 1, this);
                        discipleList.setPageListener(this);
                        // menuList is the inherited list used by setTitle and by painting, so it
                        // must point to the same slider.
                        menuList = discipleList;
                        menuList.setTouchListener(this);
                        menuList.setStyle((byte) 0);
                        break;
                    }
            }
            return;
        }

        int x = offsetX + textX;
        int y = offsetY + textY;
        switch (ids[0]) {
            case 1:
                // ids[1] selects frame style 0 or 1; other values draw nothing.
                if (ids[1] == 0) {
                    UiHelper.drawFrame(g, x, y, w, h, 0);
                } else if (ids[1] == 1) {
                    UiHelper.drawFrame(g, x, y, w, h, 1);
                }
                break;
            case 2:
                UiHelper.drawHorizontalTrack(g, x, y, w);
                break;
            case 3:
                if (menuList != null) {
                    // The clip is reset to the full screen before the list paints.
                    g.setClip(0, 0, GameConfig.screenWidth,
                            GameConfig.screenHeight);
                    menuList.paint(g);
                }
                break;
            case 30:
                // The close button is created on its first painted frame at that region's
                // position, so touches cannot reach it before then.
                if (actionButton == null) {
                    actionButton = new CloseButton(x, y,
                            (byte) 30);
                    actionButton.setListener(this);
                }
                actionButton.paint(g);
                break;
        }
    }

    /**
     * Row renderer called by the slider for each visible index; selected rows get a tiled
     * background and a palette color, others a fixed green.
     */
    public void draw(Graphics g, int index, int x, int y, int w, int h,
                     boolean hasSelected) {
        int color;
        if (hasSelected) {
            UiHelper.clipAndDrawTiles(g, x, y, w, h);
            color = GameConfig.colorPaletteC[0];
        } else {
            color = 0x97ed00;
        }
        String level = discipleLevels[index] + "级";
        g.setClip(0, 0, GameConfig.screenWidth,
                GameConfig.screenHeight);
        g.setColor(color);
        g.drawString(GameConfig.basicProfessionNames[
                        discipleJobs[index]], x + w, y,
                Graphics.RIGHT | Graphics.TOP);
        g.drawString(level, x + (w >> 1), y, Graphics.LEFT | Graphics.TOP);
        // The x terms cancel, leaving half the row width minus 38 pixels for the name; a 200 pixel
        // row leaves 62 pixels.
        int nameWidth = x + (w >> 1) - x - 38;
        if (hasSelected) {
            // Only the selected row scrolls; the offset it returns is kept in textOffset for the
            // next frame.
            textOffset = UiHelper.drawScrollingLabel(g, discipleNames[index], x, y - 3,
                    nameWidth, color, textOffset, true, false);
        } else {
            g.drawString(UiHelper.truncateText(discipleNames[index], nameWidth), x, y,
                    Graphics.LEFT | Graphics.TOP);
        }
    }

    protected boolean handleTouch(HitRegionMap grid, PointerState pointer) {
        return false;
    }

    public void onAction(byte actionId) {
        switch (actionId) {
            case 30:
                // Close button: leaves the screen, marks the panel finished and tells the owner to
                // drop this list.
                Navigator.goBack();
                finished = true;
                owner.clearDiscipleList();
                break;
        }
    }

    public void onAction(PointerState pointer, byte sub, int xy) {
        switch (sub) {
            case 0:
                // Sub 0 with bit 4 set opens the popup menu built for the current role, reusing an
                // existing popup object.
                if ((xy & 4) != 0) {
                    if (overlay == null) {
                        overlay = new ChoiceList();
                    }
                    overlay.setListener((SelectListener) this);
                    overlay.setMode((byte) 1);
                    overlay.setItems(getItems());
                }
                break;
            // Sub 1 closes the popup; if bit 2 is set a choice was confirmed, and it is run
            // through setTitle before the popup closes.
            case 1:
                if (overlay != null) {
                    if ((xy & 2) != 0) {
                        setTitle(overlay.items[overlay.selectedIndex]);
                    }
                    overlay = null;
                }
                break;
        }
    }

    /**
     * Paging callback from the slider; the arguments are forwarded narrowed, with the third sent
     * as a short page and the second as a byte.
     */
    public void requestPage(int code, int playerIdLo, int playerIdHi) {
        Navigator.requestDisciples((byte) code, (short) playerIdHi, (byte) playerIdLo);
        PanelRegistry.getCanvas().showWaiting();
    }

    public void onInput(PointerState pointer) {
        // Each touch goes to only one receiver: an open popup first, then the close button, whose
        // true result simply ends the chain, then the list.
        if (overlay != null) {
            overlay.onPointer(pointer);
        } else if (actionButton != null && actionButton.handleTouch(pointer)) {
        } else if (discipleList != null) {
            discipleList.handleTouch(pointer);
        }
    }

    public void itemSelected(int index) {
    }
}
