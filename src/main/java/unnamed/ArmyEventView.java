/*
 * Shows the legion event list as paged lines of text fetched from the server. reload sends an
 * event-list request and shows a waiting indicator tied to this view. onPacket, on reply 14435,
 * stores every received line, shows the first ten and sets up the slider. The slider then calls
 * requestPage to fetch more and onSelect to show a chosen page. A render pass with a null Graphics
 * has drawItemExt create the list and slider, and a later pass with a Graphics paints them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.evrabex.king.Control.MapScene;

/**
 * 军团事件
 */
public final class ArmyEventView extends MenuScreen implements WaitTimeoutListener, ItemRenderer, Scrollable {
    private Consumer panelMgr;
    private MapRenderer renderer;
    private StatValues ui;

    public ArmyEventView(Consumer panelMgr, MapRenderer renderer, int subui) {
        this.panelMgr = panelMgr;
        this.renderer = renderer;
        ui = new StatValues();
        ui.mode = 7;
        // Rendering with a null Graphics is the layout pass: drawItemExt creates list and
        // scrollBar only when g is null, and until that has run both stay null.
        renderer.render(null, this, ui);
    }

    /**
     * Key -22 closes the view, keys 0 and 2 go to the text list and keys 1 and 3 go to the slider;
     * the null checks cover keys that arrive before the layout pass.
     */
    public final void onKey(int key) {
        switch (key) {
            case -22 :
                close();
                break;
            case 0 :
            case 2 :
                if (list != null)
                    list.navigate(key);
                break;
            case 1 :
            case 3 :
                if (scrollBar != null)
                    scrollBar.handleKey(key);
                break;
        }
    }

    private void close() {
        // The finished flag is set before the view is handed back, so panelMgr already sees it as
        // done.
        finished = true;
        panelMgr.accept(this);
    }

    public final void paint(Graphics g) {
        renderer.render(g, this, ui);
    }

    public final void tick() {}

    public final void reload() {
        // Requests start page 0, count 1 and maximum 10, in the same argument order that
        // requestPage uses; the listener form lets a wait timeout reach this view.
        NetSender.requestEventList((short) 0, (byte) 1, (byte) 10);
        PanelRegistry.getCanvas().showWaiting((WaitTimeoutListener) this);
    }

    public final void onPacket(PacketReader packet) {
        switch (packet.getMsgType()) {
            case 14435 :// 军团事件列表
                MapScene.hideMessage();
                // Reply layout is status, one skipped short, current page, line count, then that
                // many strings; a nonzero status leaves the old lines and list as they were.
                if (packet.getStatus() == 0) {
                    packet.readShort();
                    short curPage = packet.readShort();
                    short num = packet.readShort();
                    // The whole array is replaced, so a count of 0 leaves it empty and showPage
                    // just clears the list; this step needs list and scrollBar to exist already.
                    lines = new String[num];
                    for (int i = 0; i < num; i++) {
                        lines[i] = packet.readString();
                        System.out.println(lines[i]);
                    }
                    showPage((short) 0);
                    // Rows per page come from the slider height minus the same 20 pixels kept off
                    // the list, e.g. height 120 gives (120 - 20) / 10 = 10.
                    scrollBar.layout(lines.length, (scrollBar.getHeight() - 20) / 10, curPage);
                    scrollBar.rowAt(lines.length, curPage);
                }
                break;
        }
    }

    public final void onPause() {}

    private String[] lines;
    private RichTextView list;
    private PagedSlider scrollBar;

    public final void drawItem(Graphics g, short realx, short realy, short x, short y, int[] customParam) {
        if (g == null) {
            return;
        }
        // Item kind 1 draws the tick image only when its flag is 1; kind 2 draws a divider image
        // and the title text 5 pixels above its centre.
        switch (customParam[0]) {
            case 1 :
                if (customParam[1] == 1) {
                    g.drawImage(ImageBank.getTickCrossImage(customParam[1]), realx + x, realy + y, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 2 :
                g.drawImage(ImageBank.getXianImage(), realx + x, realy + y, Graphics.VCENTER | Graphics.HCENTER);
                g.setColor(0xFFFFFF);
                g.drawString("\u519b\u56e2\u4e8b\u4ef6", realx + x, realy + y - 5, Graphics.BOTTOM | Graphics.HCENTER);
                break;
        }
    }

    public final void drawTextBlock(Graphics g, String[] textBlock, short realx, short realy, short x, short y, short textWidth, short lineHeight, int focusColor, int unfocusColor, int strokeColor, int spacing, int[] customParam) {}

    public final void drawItemExt(Graphics g, short realx, short realy, short x, short y, short width, short height, int[] customParam) {
        if (g == null) {
            // With no Graphics this only builds the widgets for kind 2, and only once, since list
            // stays non-null afterwards.
            if (customParam[0] == 2) {
                if (list == null) {
                    scrollBar = new PagedSlider(realx + x, realy + y, width, height, 1, null);
                    scrollBar.setPageListener(this);
                    scrollBar.setPageListener((Scrollable) this);
                    // The list is 20 pixels shorter than the slider's area, which matches the 20
                    // subtracted when rows per page are computed.
                    list = new RichTextView(null, (short) (realx + x), (short) (realy + y), width, (short) (height - 20), false, false);
                }
            }
            return;
        }
        switch (customParam[0]) {
            case 1 :
                UiHelper.drawFrame(g, realx + x, realy + y, width, height, 3);
                break;
            case 2 :
                if (list != null)
                    list.paint(g);
                if (scrollBar != null)
                    scrollBar.paint(g);
                break;
        }
    }

    public final void execute(byte index) {
        close();
    }

    public final void requestPage(int maxPage, int requestCount, int startPageIndex) {
        System.out.println("startPageindex=" + startPageIndex + " " + requestCount + " " + maxPage);
        // The slider's arguments are passed on in reverse order: start page first, then count,
        // then maximum.
        NetSender.requestEventList((short) startPageIndex, (byte) requestCount, (byte) maxPage);
        PanelRegistry.getCanvas().showWaiting();
    }

    public final void itemSelected(int progress) {}

    private void showPage(short page) {
        // Shows ten lines per page; with 23 lines, page 1 gives indices 10 to 19 and page 2 gives
        // 20 to 22. A page past the end clears the list and adds nothing.
        int startIndex = page * 10;
        int endIndex = startIndex + 10;
        if (endIndex > lines.length)
            endIndex = lines.length;
        list.clear();
        for (int idx = startIndex; idx < endIndex; idx++) {
            list.addColoredText(lines[idx], 0xFFFFFF);
        }
    }

    public final void onSelect(int index) {
        showPage((short) index);
    }

    public final void onPointer(PointerState event) {
        // Touch goes to the text list first and reaches the slider only when the list does not use
        // it.
        if (list.handleEvent(event) == false) {
            scrollBar.handleTouch(event);
        }
    }
}
