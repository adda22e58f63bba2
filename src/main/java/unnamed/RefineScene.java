/*
 * Runs the refine (open) sequence in three display modes held in state.mode. Mode 0 lists the
 * required items with an open button. Mode 1 plays a progress animation while random names flash.
 * Mode 2 shows the resulting item slots in a scroller with continue and exit buttons. The
 * constructor renders each mode's layout with a null Graphics, so the callbacks only record
 * positions and create buttons. Later paints draw with the same callbacks. Server message 22273
 * loads the page data and 22275 delivers the result. When the server's mode byte is 1, a
 * confirmation dialog must be accepted before the animation starts.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.evrabex.king.Control.MapScene;
import com.evrabex.king.Control.ActionController;

public final class RefineScene extends MenuScreen implements ItemRenderer, ClickListener, ActionListener, DialogCallback {

    private boolean active = true;
    private int sceneId;
    private int focusX;
    private int focusY;
    /**
     * Button groups indexed by [group][row][column]: group 0 holds the mode 0 buttons and group 1
     * the mode 2 buttons. The OptionCells themselves are created in drawItem during the layout
     * passes.
     */
    private OptionCell[][][] buttons = new OptionCell[2][1][1];
    private CellGrid menuA;
    private CellGrid menuB;
    private MapRenderer renderer;
    private StatValues state;
    private Consumer sceneManager;
    private Animation anim;
    private FrameData bgData;
    private boolean drawNames;
    private StateBehavior dialog;
    private MessageDialog confirmDialog;
    private int cursorX;
    private int cursorY;
    private int animMax;
    private int animFrame;
    private ObjectId pending;
    private ItemInfo2[] cells;
    private CountIcon[] slots;
    private ScrollingList scroller;
    private Rect viewport;
    private boolean refreshed = false;
    private CloseButton effect;
    private int randomIndex;
    private Random random = new Random();
    private String titleText;
    private int itemCount;
    private byte mode;
    private String[] itemNames;
    private int[] itemColors;
    private short[] itemCounts;
    private int nameCount;
    private String[] names;
    private int[] nameColors;
    private short[] nameLevels;
    private int slotCount;

    public RefineScene(StateBehavior sceneManager) {
        this.sceneManager = sceneManager;
        renderer = new MapRenderer("mf", "145.mf");
        state = new StatValues();

        // Load mode 0 elements
        state.mode = 0;
        renderer.render(null, this, state);
        // Load mode 1 elements
        state.mode = 1;
        renderer.render(null, this, state);
        // Load mode 2 elements
        state.mode = 2;
        renderer.render(null, this, state);

        // onPause later drops this sprite data and the animation.
        bgData = TextUtil.loadAnimation("sprite/bin/refine/bg.bin");
        anim = new Animation(true);
        reload();

        // Initialize buttons
        state.mode = 0;
        buttons[0][0][0].setText("开启");
        menuA = OptionCell.createGroup(buttons[0]);
        menuA.refresh();

        buttons[1][0][0].setText("继续开启");
        menuB = OptionCell.createGroup(buttons[1]);
        menuB.refresh();
    }

    public final void tick() { }

    /**
     * Restarts the progress at frame 1 of 50 and returns to the idle state.
     */
    public final void reload() {
        currentState = 1;
        drawNames = true;
        animMax = 50;
        animFrame = 1;
    }

    public final void onKey(int keyCode) {
        if (-22 == keyCode) {
            // Back is ignored while the progress animation runs.
            if (state.mode == 1) return;
            finish();
            sceneManager.accept(this);
        }
    }

    public final void finish() {
        finished = true;
        onPause();
    }

    public final void paint(Graphics g) {
        renderer.render(g, this, state);

        if (state.mode == 1) {
            anim.draw(g, ImageBank.getRefineBgImage(), bgData, cursorX, cursorY);
            Image img = ImageBank.getJinglianLoadingImage();
            // The clip width grows with progress, revealing the loading image from left to right.
            // For example, a 200 px image at frame 25 of 50 shows 100 px.
            g.setClip(focusX - img.getWidth() / 2, focusY - img.getHeight() / 2,
                    animFrame * img.getWidth() / animMax, img.getHeight());
            g.drawImage(img, focusX, focusY, Graphics.HCENTER | Graphics.VCENTER);
            // Progress moves one step per paint, so the bar fills after about 50 paints.
            if (animFrame < animMax) {
                animFrame++;
            } else {
                // When the bar is full, the result is requested and the view switches to mode 2.
                // active stays false, hiding the scroller until the 22275 reply builds new slots.
                active = false;
                NetSender.requestRefineResult(pending, sceneId);
                PanelRegistry.getCanvas().showWaiting();
                animFrame = 1;
                state.mode = 2;
            }
        }

        if (state.mode == 0) menuA.paintPage(g, null);
        if (state.mode == 2) menuB.paintPage(g, null);
    }

    public final void onPacket(PacketReader packet) {
        // While the confirmation dialog is open (state 3), every packet goes to it instead.
        if (3 == currentState && dialog != null) {
            dialog.onPacket(packet);
            return;
        }

        switch (packet.getMsgType()) {
            // Page data: server mode, title, pending id, scene id, then the required-item list and
            // the name list used by the animation.
            case 22273: {
                MapScene.hideMessage();
                switch (packet.getStatus()) {
                    case 0: {
                        mode = packet.readByte();
                        titleText = packet.readString();
                        pending = PacketDecoder.readBlock8(packet);
                        sceneId = packet.readInt();
                        itemCount = packet.readInt();
                        // A negative count is treated as empty and stops parsing; the rest of the
                        // packet is ignored.
                        if (itemCount < 0) {
                            itemCount = 0;
                            break;
                        }
                        // With a count of zero the old arrays are kept, but every loop over them
                        // is bounded by the count, so they are never read.
                        if (itemCount != 0) {
                            itemNames = new String[itemCount];
                            itemColors = new int[itemCount];
                            itemCounts = new short[itemCount];
                            for (int i = 0; i < itemCount; i++) {
                                itemNames[i] = packet.readString();
                                itemColors[i] = packet.readInt();
                                itemCounts[i] = packet.readShort();
                            }
                        }
                        nameCount = packet.readInt();
                        if (nameCount < 0) {
                            nameCount = 0;
                            break;
                        }
                        if (nameCount != 0) {
                            names = new String[nameCount];
                            nameColors = new int[nameCount];
                            nameLevels = new short[nameCount];
                            for (int i = 0; i < nameCount; i++) {
                                names[i] = packet.readString();
                                nameColors[i] = packet.readInt();
                                nameLevels[i] = packet.readShort();
                            }
                        }
                        // refreshed is set only by the continue button (cell 2), so the first page
                        // load just stores data, while later loads go straight on to handleMode.
                        if (refreshed) {
                            handleMode();
                        }
                        MapScene.hideMessage();
                        break;
                    }
                    case 1:
                        PanelRegistry.getCanvas().showMessage("未知错误");
                        finish();
                        sceneManager.accept(this);
                        break;
                }
                break;
            }
            case 22275: {
                switch (packet.getStatus()) {
                    case 0: {
                        // The leading string is read only to move past it.
                        packet.readString();
                        pending = PacketDecoder.readBlock8(packet);
                        sceneId = packet.readInt();
                        slotCount = packet.readInt();
                        if (slotCount < 0) {
                            slotCount = 0;
                            break;
                        }
                        cells = new ItemInfo2[slotCount];
                        slots = new CountIcon[slotCount];
                        int offsetX = 0;
                        // Slots are placed in two columns inside the viewport, which the mode 2
                        // layout pass must already have set. Even indices start 5 px from the left
                        // edge, odd ones 5 px right of the middle, and each pair moves down by one
                        // icon height. With x 10 and w 200, the columns start at 15 and 115.
                        int offsetY = viewport.getY() + 5;
                        for (int i = 0; i < slotCount; i++) {
                            cells[i] = PacketDecoder.readSpriteEntry(packet);
                            if (i % 2 == 1) {
                                offsetX = viewport.getX() + viewport.getW() / 2 + 5;
                            } else {
                                offsetX = viewport.getX() + 5;
                            }
                            slots[i] = new CountIcon(cells[i],
                                    new Rect(offsetX, offsetY + (i / 2) * ImageBank.getIcon(cells[i].getIcon()).getHeight(),
                                            viewport.getW() - 10, ImageBank.getIcon(cells[i].getIcon()).getHeight()));
                        }
                        scroller = new ScrollingList(viewport, slots);
                        active = true;
                        MapScene.hideMessage();
                        break;
                    }
                    case 1: {
                        String errorMsg = packet.readString();
                        PanelRegistry.getCanvas().showMessage(errorMsg);
                        break;
                    }
                }
                break;
            }
        }
    }

    public final void onPause() {
        anim = null;
        bgData = null;
    }

    /**
     * A null Graphics means a layout pass: it records positions and creates buttons but draws
     * nothing. cellId is added to y the same way h is in the other callbacks.
     */
    public final void drawItem(Graphics g, short x, short y, short w, short cellId, int[] params) {
        if (g == null) {
            if (state.mode == 1) {
                if (params[0] == 1 && params[1] == 0) {
                    cursorX = x + w;
                    // The animation is centered horizontally on the element and placed a third of
                    // the background image's height below its top.
                    cursorY = y + cellId + ImageBank.getRefineBgImage().getHeight() / 3;
                }
            } else if (params[0] == 5) {
                int offset = 0;
                if (state.mode == 0) {
                    offset = 0;
                }
                if (state.mode == 2) {
                    offset = 1;
                }
                // Buttons from the mode 0 pass go to group 0 and those from the mode 2 pass to
                // group 1. Their ids (offset << 1) + params[1] give 0 and 1 for mode 0 and 2 and 3
                // for mode 2, which are the cases in handleEvent. The mode 1 pass never reaches
                // this branch.
                buttons[offset][0][params[1]] = new OptionCell(
                        new RectHitArea(x + w, y + cellId,
                                ImageBank.getButtonTextImage(false).getWidth(),
                                ImageBank.getButtonTextImage(false).getHeight()));
                buttons[offset][0][params[1]].setCellType((byte) 3);
                buttons[offset][0][params[1]].setCellId((offset << 1) + params[1]);
                buttons[offset][0][params[1]].setEventHandler(this);
            }
            return;
        }

        switch (params[0]) {
            case 1:
                // The static 94x59 background appears in every mode except 1, where the animation
                // takes its place.
                if (state.mode != 1) {
                    TextUtil.drawRegion(g, ImageBank.getRefineBgImage(), 0, 0, 94, 59,
                            0, x + w, y + cellId, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            case 2:
                g.drawImage(ImageBank.getXianImage(), x + w, y + cellId,
                        Graphics.VCENTER | Graphics.HCENTER);
                break;
            case 3:
                if (state.mode == 1) {
                    int outY = y + cellId;
                    int outX = x + w;
                    Graphics gfx = g;
                    if (this.drawNames && this.nameCount > 0 && this.names != null) {
                        // A new random name is drawn on each paint, which makes the text flicker
                        // during the animation. Its colour comes from palette A through the
                        // server-sent index.
                        this.randomIndex = this.random.nextInt(this.nameCount);
                        gfx.setColor(GameConfig.colorPaletteA[this.nameColors[this.randomIndex]]);
                        gfx.drawString(new StringBuffer(String.valueOf(this.names[this.randomIndex]))
                                .append("*")
                                .append(this.nameLevels[this.randomIndex])
                                .toString(), outX, outY, Graphics.TOP | Graphics.HCENTER);
                    }
                }
                break;
            case 4:
                if (state.mode == 2) {
                    // Only sub-element 0 draws the scroller, and only while it is active.
                    if (params[1] != 0) return;
                    if (active && scroller != null) scroller.draw(g);
                }
                break;
        }
    }

    public final void drawTextBlock(Graphics g, String[] lines, short x, short y,
                                    short w, short h, short width, short height,
                                    int color1, int color2, int color3, int color4,
                                    int[] params) {
        if (g == null) return;
        switch (params[0]) {
            case 1:
                UiHelper.drawTextWithStyle(g, lines[0], x + w, y + h, 4);
                break;
        }
    }

    public final void drawItemExt(Graphics g, short x, short y, short w, short h, short width, short height, int[] params) {
        if (g == null) {
            // In the mode 1 pass, element 3 gives the center of the progress image; in the mode 2
            // pass, element 4 gives the result viewport.
            if (state.mode == 1 && params[0] == 3) {
                focusX = x + w + width / 2;
                focusY = y + h + height / 2;
            }
            if (state.mode == 2 && params[0] == 4) {
                viewport = new Rect(x + w, y + h, width, height);
            }
        } else {
            switch (params[0]) {
                case 1:
                    if (params[1] == 0) {
                        UiHelper.drawFrame(g, x + w, y + h, width, height, 0);
                    } else if (params[1] == 1) {
                        UiHelper.drawFrame(g, x + w, y + h, width, height, 1);
                    }
                    break;
                case 2:
                    UiHelper.drawHorizontalTrack(g, x + w, y + h, width);
                    break;
                case 3:
                    if (params[1] != 0) return;
                    if (state.mode == 0) {
                        String textStr = "";
                        // Each required item appears as name*count on its own line, centered in
                        // the element and stacked by font height.
                        for (int i = 0; i < itemCount; i++) {
                            textStr = new StringBuffer()
                                    .append(itemNames[i])
                                    .append("*")
                                    .append(itemCounts[i])
                                    .append(" ")
                                    .toString();
                            g.setColor(GameConfig.colorPaletteA[itemColors[i]]);
                            g.drawString(textStr,
                                    x + w + width / 2 - g.getFont().stringWidth(textStr) / 2,
                                    y + h + i * g.getFont().getHeight(),
                                    Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    break;
                case 30:
                    // The close button is created on first paint; it reports action code 30 to
                    // onAction.
                    if (effect == null) {
                        effect = new CloseButton(x + w, y + h, (byte) 30);
                        effect.setListener(this);
                    }
                    effect.paint(g);
                    break;
            }
        }
    }

    /**
     * On confirm, state 3 starts sending packets to the dialog, and the dialog is created and
     * queued only once. On cancel the scene returns to idle.
     */
    public final void onResult(boolean confirmed, boolean cancelled, byte index) {
        if (confirmed) {
            currentState = 3;
            if (dialog == null) {
                dialog = new MapScreen4(this, (byte) 1);
                ActionController.getMapScene().dialogQueue.push(dialog);
            }
        } else if (cancelled) {
            currentState = 1;
        }
    }

    /**
     * Called when the dialog finishes: it closes the dialog, drops the reference so a later
     * confirm can create a new one, and returns to idle.
     */
    public final void accept(Object result) {
        MapScreen4 scr = (MapScreen4) result;
        scr.finished = true;
        scr.onPause();
        ActionController.getMapScene();
        new ChoiceList();
        dialog = null;
        currentState = 1;
    }

    /**
     * The server's mode byte decides the start: 1 asks for confirmation through a ReviveMenu, 0
     * starts the animation at once. Other values do nothing.
     */
    private void handleMode() {
        if (mode == 1) {
            confirmDialog = new MessageDialog(titleText, true, true);
            ReviveMenu reviveMenu = new ReviveMenu(this, confirmDialog);
            ActionController.getMapScene().dialogQueue.push(reviveMenu);
        } else if (mode == 0) {
            currentState = 2;
            state.mode = 1;
        }
    }

    private void exitScene() {
        finish();
        sceneManager.accept(this);
    }

    /**
     * Only a tap whose hold position lies inside the button's area is handled. Ids 0 and 2 start a
     * run (2 first requests a fresh page); ids 1 and 3 leave the scene.
     */
    public final boolean handleEvent(PointerState input, RectHitArea area, PageScreen obj) {
        if (!input.tapped) return false;
        if (!area.contains(input.holdPos[0], input.holdPos[1])) return false;
        OptionCell button = (OptionCell) obj;
        switch (button.getCellId()) {
            case 0:
                handleMode();
                break;
            case 1:
                exitScene();
                break;
            case 2: {
                refreshed = true;
                NetSender.requestRefinePage(this.pending, this.sceneId);
                PanelRegistry.getCanvas().showWaiting();
                break;
            }
            case 3:
                exitScene();
                break;
        }
        return true;
    }

    public final void onPointer(PointerState input) {
        // The close button sees every pointer event; only the button group for the current mode
        // receives them, so mode 1 has no active buttons.
        if (effect != null) effect.handleTouch(input);
        if (state.mode == 0) menuA.handleEvent(input, null, menuA);
        if (state.mode == 2) menuB.handleEvent(input, null, menuB);
    }

    public final void onAction(byte actionCode) {
        switch (actionCode) {
            case 30:
                // Like the back key, closing is ignored while the animation runs.
                if (state.mode != 1) exitScene();
                break;
        }
    }
}
