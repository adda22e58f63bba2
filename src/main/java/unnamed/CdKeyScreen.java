/*
 * Shows a CD-key reward screen. A layout renderer in mode 8 calls back into drawItem, drawItemExt
 * and drawTextBlock, first with a null Graphics to create buttons and capture the text area, then
 * with a real Graphics to paint. The reward description goes into a RichTextView placed in that
 * captured area, so the layout pass must run before init. The key is typed into a separate
 * TextField form; its OK command copies the text into cdKey, which the screen draws and submits
 * through Navigator.submitCdKey. The back and close buttons both forward action 1 to the
 * registered listener.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import com.evrabex.king.Control.GameLoop;

public final class CdKeyScreen implements ItemRenderer, CommandListener, ActionListener {
    private MapRenderer renderer;
    private StatValues menuModel;
    private CdkReward config;
    /**
     * Set once from the tag-3 item during the null-Graphics layout pass; init reads it, so it
     * stays null until the constructor's first render call.
     */
    private Region area;
    private RichTextView detailView;
    private TextField cdKeyField;
    private String cdKey;
    /**
     * Offsets returned by UiHelper.drawScrollingLabel each frame and fed back on the next, so the
     * labels keep scrolling; init resets both to 0.
     */
    private int textScroll, listScroll;
    /**
     * Set when a press starts in hit region 1 and cleared on the next tap, wherever that tap
     * lands.
     */
    private boolean dragging;
    private HitRegionMap hitTester;
    private ActionListener listener;
    /**
     * Index 0 reports action 1 and index 1 reports action 2 to onAction.
     */
    private ImageButton[] buttons;
    private CloseButton tipButton;

    public CdKeyScreen(MapRenderer renderer, int type, CdkReward cdKeyInfo) {
        this.renderer = renderer;
        menuModel = new StatValues();
        menuModel.mode = 8;
        // The null Graphics makes this a layout pass that creates area and the buttons; init
        // depends on area, so this call must come first.
        renderer.render(null, this, menuModel);
        hitTester = new HitRegionMap(renderer, menuModel, 5, 0, 0);
        init(cdKeyInfo);
    }

    /**
     * Can be called again to reuse the screen for another reward: it rebuilds the description
     * view, resets both scrolls, clears the key and the text field, and reopens the input form.
     */
    public final void init(CdkReward cdKeyInfo) {
        config = cdKeyInfo;
        detailView = new RichTextView(null, area.posX, area.posY, area.width,
                area.height, false, false);
        detailView.addText(cdKeyInfo.getDescription());
        textScroll = listScroll = 0;
        cdKey = "";
        if (cdKeyField != null)
            cdKeyField.setString("");
        showInputField();
    }

    public final void draw(Graphics g) {
        renderer.render(g, this, menuModel);
        detailView.paint(g);
    }

    public final void drawItem(Graphics g, short x, short y, short w, short h,
                               int[] tag) {
        if (g == null) {
            if (tag[0] == 3) {
                // The array is allocated on the first tag-3 item; handleTouch reads buttons[0]
                // directly, so it relies on this pass having run.
                if (buttons == null)
                    buttons = new ImageButton[2];
                switch (tag[1]) {
                    case 1: {
                        if (buttons[0] == null) {
                            // Each button is created only once, anchored at x + w, y + h, with the
                            // action byte it later passes to onAction.
                            buttons[0] = new ImageButton("\u9886\u5956",
                                    x + w, y + h, (byte) 1);
                            buttons[0].setListener(this);
                        }
                    }
                    break;
                    case 2: {
                        if (buttons[1] == null) {
                            buttons[1] = new ImageButton("\u8fd4\u56de", x + w,
                                    y + h, (byte) 2);
                            (buttons[1]).setListener(this);
                        }
                    }
                    break;
                }
            }
        } else {
            if (tag[0] == 1) { // line
                if (tag[1] == 0)
                    g.drawImage(ImageBank.getXianImage(), x + w, y + h, 17);
            } else if (tag[0] == 3) { // btn
                switch (tag[1]) {
                    case 1: {
                        if (buttons[0] != null) {
                            (buttons[0]).paint(g);
                        }
                    }
                    break;
                    case 2: {
                        if (buttons[1] != null) {
                            (buttons[1]).paint(g);
                        }
                    }
                    break;
                }
            }
        }
    }

    public final void drawTextBlock(Graphics g, String[] text, short x, short y,
                                    short w, short h, short width, short height, int color,
                                    int align, int scroll, int style, int[] tag) {
        // Only the paint pass draws; tag 2 text goes in white with anchor 20, which is
        // Graphics.TOP | LEFT.
        if (g == null) return;
        if (tag[0] == 2) {
            g.setColor(0xffffff);
            g.drawString(text[0], x + w, y + h, 20);
        }
    }

    public final void drawItemExt(Graphics g, short x, short y, short w, short h,
                                  short width, short height, int[] tag) {
        if (g == null) {
            if (tag[0] == 3) {
                if (area == null) {
                    area = new Region((short) (x + w),
                            (short) (y + h), width, height);
                }
            }
        } else {
            if (tag[0] == 1) {
                if (tag[1] == 0)
                    UiHelper.drawFrame(g, x + w, y + h, width, height, 0);
            } else {
                if (tag[0] == 2) { // texttag
                    UiHelper.drawTiledBorder(g, x + w, y + h, width, height, 0);
                    // The key is vertically centred in the box: with height 30 and a 16-pixel font
                    // it sits 7 pixels below the top.
                    listScroll = UiHelper
                            .drawScrollingLabel(
                                    g,
                                    cdKey,
                                    x + w + 5,
                                    y
                                            + h
                                            + (height - g.getFont().getHeight()) / 2,
                                    width, 16239949, listScroll, true, false);
                } else if (tag[0] == 4) { // text
                    textScroll = UiHelper.drawScrollingLabel(g,
                            config.getTitle(), x + w, y + h, width,
                            16239949, textScroll, true, true);
                } else if (tag[0] == 7) { // line
                    UiHelper.drawHorizontalTrack(g, x + w, y + h, width);
                } else if (tag[0] == 30) {
                    // Created lazily in the paint pass, so handleTouch skips it until the first
                    // frame has been drawn.
                    if (tipButton == null) {
                        tipButton = new CloseButton(x + w, y + h,
                                (byte) 30);
                        tipButton.setListener(this);
                    }
                    tipButton.paint(g);
                }
            }
        }
    }

    /**
     * Codes 0 and 2 scroll up and down but stop at the ends: with scrollTop 5, visibleLines 4 and
     * totalLines 9, 5 + 4 >= 9, so a down key is ignored. Code -21 submits the key without
     * navigating; every other code goes to the detail view.
     */
    public final void handleKey(int keyCode) {
        switch (keyCode) {
            case 0:
                // stop scrolling above the first line
                if (detailView.scrollTop <= 0)
                    return;
                break;
            case 2:
                // stop scrolling past the last line
                if (detailView.scrollTop + detailView.visibleLines >= detailView.totalLines)
                    return;
                break;
            case -21:
                Navigator.submitCdKey(cdKey);
                return;
        }
        detailView.navigate(keyCode);
    }

    private void showInputField() {
        CommandForm form = GameLoop.createMenu();
        // The field is kept across calls, so reopening the form shows the same instance, limited
        // to 30 characters.
        if (cdKeyField == null)
            cdKeyField = new TextField("\u8bf7\u8f93\u5165CD-K(30\u4f4d\u4ee5\u5185):",
                    "", 30, TextField.ANY);
        form.append(cdKeyField);
        form.setCommandListener(this);
    }

    /**
     * Commands are matched by identity against the shared menu's OK and cancel commands. Cancel
     * leaves cdKey unchanged, and both return the display to the scene manager.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == GameLoop.getMenu().okCommand) {
            cdKey = cdKeyField.getString();
            GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
        } else if (command == GameLoop.getMenu().cancelCommand) {
            GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
        }
    }

    /**
     * Touches are offered in a fixed priority order: close button, claim button, back button,
     * description view, then hit region 1 of the layout.
     */
    public final boolean handleTouch(PointerState event) {
        if (tipButton != null) {
            if (tipButton.handleTouch(event))
                return true;
        }
        if (buttons[0] != null) {
            if (buttons[0].handleTouch(event))
                return true;
        }
        if (buttons[1] != null) {
            if (buttons[1].handleTouch(event))
                return true;
        }
        if (detailView.handleEvent(event))
            return true;
        int[] pressRegion;
        // Only a press inside region 1 arms dragging.
        if (event.pressed &&
                (pressRegion = hitTester.regionAt(event.startPos[0], event.startPos[1])) != null) {
            switch (pressRegion[0]) {
                case 1: {
                    dragging = true;
                }
                break;
            }
        }
        // While armed, every event is consumed; on the tap, the input form opens only if the hold
        // position is also in region 1.
        if (dragging) {
            if (event.tapped) {
                int[] releaseRegion;
                if ((releaseRegion = hitTester.regionAt(event.holdPos[0], event.holdPos[1])) != null) {
                    switch (releaseRegion[0]) {
                        case 1: {
                            showInputField();
                        }
                        break;
                    }
                }
                dragging = false;
            }
            return true;
        }
        return false;
    }

    /**
     * Action 1 submits the current key, which is an empty string until the form's OK command has
     * stored one; actions 2 and 30 both report 1 to the listener.
     */
    public final void onAction(byte action) {
        switch (action) {
            case 1: {
                Navigator.submitCdKey(cdKey);
            }
            break;
            case 2: {
                listener.onAction((byte) 1);
            }
            break;
            case 30: {
                listener.onAction((byte) 1);
            }
            break;
        }
    }

    public final void setListener(ActionListener listener) {
        this.listener = listener;
    }

}
