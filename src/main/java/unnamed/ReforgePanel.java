/*
 * Runs an item reforge screen: it lists bag items, lets the player release a held pointer over a
 * target area to pick an eligible item, exchanges requests with the server through Navigator and
 * shows the replies. setState moves between a main state, a result state and a confirm state;
 * state.mode 0 or 1 selects which branch of each draw callback runs. setState also calls
 * scene.render with null Graphics and this panel as callback; the null-Graphics branches create
 * the buttons and record the target rectangle. Server replies in onPacket fill the shared
 * GroupData forge and advance the state, input goes through onPointer and the onAction overloads,
 * and tick drives the progress bar that sends the final reforge request.
 */
package unnamed;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.MapScene;
import javax.microedition.lcdui.Graphics;

public final class ReforgePanel extends MenuScreen implements SelectListener, ResultListener, ItemRenderer, ItemDrawer, ActionListener, DrawCallback, ValueListener2, TmCallback, DialogCallback, EventHandler, ItemSelectListener {
    /**
     * Receives this panel through accept when finish closes it.
     */
    private StateBehavior owner;
    private MapRenderer scene;
    private StatValues state;
    /**
     * Exists only in the confirm state; while set it is painted over the scene and gets every
     * pointer event before the list, buttons and grid.
     */
    private ForgePanel subPanel;
    private ObjectId host;
    /**
     * When non-null, takes over onPacket, paint and onPointer completely; accept clears it.
     */
    private StateBehavior overlay;
    private ItemGrid itemList;
    protected GroupData forge;
    /**
     * The three state codes compared against currentState; each is handled by its own branch in
     * setState.
     */
    private byte stateMain = 1;
    private byte stateResult = 2;
    private byte stateConfirm = 3;
    /**
     * Index of the chosen attribute row in forge, or -1 when none is chosen; action 2 refuses to
     * send while it is -1.
     */
    private byte selectedIndex = -1;
    /**
     * True while the progress bar runs; it hides cost and material lines and blocks pointer input.
     */
    private boolean counting;
    private int elapsed;
    private int duration;
    private ScrollList4 popup;
    /**
     * Attribute value chosen through action 2, kept so tick can send it with the reforge request
     * once the bar completes.
     */
    private int forgeCount;
    private ItemTooltip dialog;
    private ImageButton[] buttons;
    private CloseButton sprite;
    private ChoiceList optionMenu;
    /**
     * onAction compares the chosen menu text with these entries, so each index must keep its role:
     * 0 requests detail, 1 requests a compare, 2 opens a discard panel and 3 only closes the menu.
     */
    private String[] optionLabels = new String[]{"详情", "比较", "丢弃", "取消"};
    /**
     * Target rectangle as {x, y, width, height}, recorded during a mode-0 layout pass and
     * hit-tested when a held pointer is released.
     */
    private short[] bounds;
    /**
     * These four fields drive the long-name display in drawScrollText: a name that is too wide is
     * shown cut off until paint sees 3000 ms pass, then it scrolls, and after one full wrap the
     * timer starts again.
     */
    private long startTime;
    private boolean started;
    private boolean scrollFinished;
    private boolean scrollWrap;
    private int scrollOffset;

    public ReforgePanel(StateBehavior owner, ObjectId host) {
        // 1. 初始化字段
        this.owner = owner;
        this.host = host;
        this.scene = new MapRenderer("mf", "152.mf");
        this.state = new StatValues();
        this.forge = new GroupData();
        // reload runs before dialog is assigned, so the tooltip is still null during the first
        // layout render.
        reload();
        this.dialog = new ItemTooltip(this, this);
    }

    /**
     * Returns to the main state and rebuilds the bag grid. Each occupied slot is enabled only when
     * its bag reports ready and canForge accepts the item; every occupied slot in a bag that is
     * not ready is disabled, so the grid greys out items that cannot be reforged.
     */
    public final void reload() {
        setState(stateMain);

        itemList = new ItemGrid(this, GameContext.getInstance().getBagSlots(), true, false,
                (byte) 1);
        itemList.setSelectListener(this);
        itemList.setDragListener(this);
        itemList.setSourceId((byte) 1);
        for (byte index = 0; index < GameContext.getInstance().getBagCount(); index++) {
            if (GameContext.getInstance().getBag(index).isReady()) {
                for (byte slot = 0; slot < GameContext.getInstance().getBag(index).getCapacity(); slot++) {
                    if (GameContext.getInstance().getBag(index).getSlot(slot) != null) {
                        if (canForge(GameContext.getInstance().getBag(index).getSlot(
                                slot))) {
                            (GameContext.getInstance().getBag(index).getSlot(
                                    slot)).enabled = true;
                        } else {
                            (GameContext.getInstance().getBag(index).getSlot(
                                    slot)).enabled = false;
                        }
                    }
                }
            } else {
                // A bag that is not ready disables all of its occupied slots, whatever the items
                // are.
                for (byte slot = 0; slot < GameContext.getInstance().getBag(index).getCapacity(); slot++) {
                    if (GameContext.getInstance().getBag(index).getSlot(slot) != null) {
                        (GameContext.getInstance().getBag(index).getSlot(slot)).enabled = false;
                    }
                }
            }
        }
    }

    /**
     * Main and result states set state.mode and reallocate the two-slot button array, then render
     * with null Graphics so that drawTextBlock can fill the new slots. The confirm state leaves
     * mode unchanged and adds a ForgePanel on top of the current layout.
     */
    private void setState(byte newState) {
        this.currentState = newState;
        if (this.currentState == stateMain) {
            state.mode = 0;
            buttons = new ImageButton[2];
            scene.render(null, this, state);
        } else if (this.currentState == stateResult) {
            state.mode = 1;
            buttons = new ImageButton[2];
            scene.render(null, this, state);
        } else if (this.currentState == stateConfirm) {
            subPanel = new ForgePanel(this, scene);
        }
    }

    /**
     * Re-enables the attribute list, which onResult(int, int) disables after a row is picked.
     */
    private void closePopup() {
        if (popup != null) {
            popup.setEnabled(true);
        }
    }

    public final void onKey(int key) {}

    /**
     * Marks the screen finished and hands it back to its owner.
     */
    private void finish() {
        finished = true;
        owner.accept(this);
    }

    /**
     * Handles replies only when no overlay is active. Five message types are handled, and each
     * reads the status first. On success the payload is decoded into forge or a dialog. On failure
     * the fields in front of the error text are read and discarded in the order the reply contains
     * them, so the message string can be reached.
     */
    public final void onPacket(PacketReader packet) {
        if (this.overlay != null) {
            this.overlay.onPacket(packet);
        } else {
            byte status;
            ClassInfo info;
            ServerSelectPage page;
            switch (packet.getMsgType()) {
            case 11019:
                if ((status = packet.getStatus()) == 0) {
                    info = PacketDecoder.readCompactClass(packet);
                    // The compact class is added to the tooltip only when no option menu is open.
                    if (this.optionMenu == null) {
                        this.dialog.addEntry(info);
                    }
                }
                break;
            case 11021:
                if ((status = packet.getStatus()) == 0) {
                    info = PacketDecoder.readClassFile(packet);
                    page = new ServerSelectPage(info);
                    ActionController.getMapScene().dialogQueue.push(page);
                    MapScene.hideMessage();
                }
                break;
            case 11091:
                MapScene.hideMessage();
                // On success the selection and the attribute list are cleared, so the next mode-0
                // paint of drawItemExt rebuilds the list with forge.getCount() rows taken from the
                // new header.
                if ((status = packet.getStatus()) == 0) {
                    ActionController.getMapScene();
                    new ChoiceList();
                    this.selectedIndex = -1;
                    this.popup = null;
                    this.forge.readHeader(packet);
                    this.closePopup();
                } else {
                    this.setItem(null);
                    packet.readByte();
                    String message = packet.readString();
                    // On failure the target is cleared. In the confirm state the whole panel
                    // closes instead of showing the message.
                    if (this.currentState != this.stateConfirm) {
                        PanelRegistry.getCanvas().showMessage(message);
                    } else {
                        this.finish();
                    }
                }
                break;
            case 11093:
                MapScene.hideMessage();
                // On success the schedule is read into forge and the panel switches to the result
                // state (mode 1).
                if ((status = packet.getStatus()) == 0) {
                    this.popup = null;
                    this.forge.readSchedule(packet);
                    this.setState(this.stateResult);
                } else {
                    packet.readByte();
                    packet.readShort();
                    PacketDecoder.readSpriteEntry(packet);
                    packet.readByte();
                    packet.readInt();
                    String message = packet.readString();
                    PanelRegistry.getCanvas().showMessage(message);
                }
                break;
            case 11095:
                MapScene.hideMessage();
                // On success the extra values are read, the confirm panel opens and the local copy
                // of the target's rank goes up by one. The rank text then shows the new count
                // without waiting for a refresh.
                if ((status = packet.getStatus()) == 0) {
                    this.popup = null;
                    this.forge.readExtra(packet);
                    this.setState(this.stateConfirm);
                    this.selectedIndex = -1;
                    (this.forge.getTarget()).rank = (byte) ((this.forge.getTarget()).rank + 1);
                } else {
                    packet.readByte();
                    String message = packet.readString();
                    PanelRegistry.getCanvas().showMessage(message);
                }
            }
        }

    }

    /**
     * Paint order is the scene, then the option menu, then the confirm subpanel. The first paint
     * after a reset starts the 3000 ms timer; once it passes, scrollFinished is set and
     * drawScrollText switches from the truncated name to the scrolling one.
     */
    public final void paint(Graphics g) {
        if (this.overlay != null) {
            this.overlay.paint(g);
        } else {
            this.scene.render(g, this, this.state);
            if (this.optionMenu != null) {
                this.optionMenu.paint(g);
            }

            if (this.subPanel != null) {
                this.subPanel.paint(g);
            }

            if (!this.scrollFinished) {
                if (!this.started) {
                    this.startTime = System.currentTimeMillis();
                    this.started = true;
                }

                if (System.currentTimeMillis() - this.startTime > 3000L) {
                    this.scrollOffset = 0;
                    this.scrollWrap = false;
                    this.scrollFinished = true;
                }
            }

        }
    }

    public final void onPause() {}

    /**
     * tag 1 opens a MapScreen4 overlay and tag 2 starts the progress bar; showConfirm passes these
     * same tag values.
     */
    public final void onResult(boolean ok, boolean isCancel, byte tag) {
        if (ok) {
            if (tag == 1) {
                this.overlay = new MapScreen4(this);
            } else if (tag == 2) {
                this.setCounting(true);
            }
        }

    }

    /**
     * Scene callback for image cells. data[0] picks the kind of cell and data[1] picks the slot
     * within that kind. Anchor 3 centres the background image; anchor 20 places images from the
     * top-left, and the item icon is drawn 2 px inside its frame.
     */
    public final void drawItem(Graphics g, short x, short y, short offsetX, short offsetY, int[] data) {
        if (this.state.mode == 0) {
            if (g != null) {
                switch (data[0]) {
                case 1:
                    g.drawImage(ImageBank.getRefineBgImage(), x + offsetX, y + offsetY, 3);
                    break;
                case 2:
                    if (data[1] == 0) {
                        g.drawImage(ImageBank.getTouchPointImage(4), x + offsetX, y + offsetY, 20);
                        if (this.forge.getTarget() != null) {
                            UiHelper.drawItemIcon(g, this.forge.getTarget(), x + offsetX + 2, y + offsetY + 2);
                        }
                    }
                    break;
                case 3:
                    if (this.forge.getTarget() != null && data[1] == 1) {
                        // The rank text is coloured by rank and uses the same two messages in both
                        // modes: one gives the reforge count, the other says the item has never
                        // been reforged.
                        g.setColor(UiHelper.getRarityColor((this.forge.getTarget()).rank));
                        if ((this.forge.getTarget()).rank > 0) {
                            g.drawString("本装备已重铸" + (this.forge.getTarget()).rank + "次", x + offsetX, y + offsetY, 17);
                        } else {
                            g.drawString("本装备尚未重铸", x + offsetX, y + offsetY, 17);
                        }
                    }
                    break;
                case 4:
                    this.itemList.paintAt(g, (short) (x + offsetX), (short) (y + offsetY));
                    this.itemList.paintContent(g, true);
                    break;
                case 5:
                    this.itemList.getPager().draw(g, (short) (x + offsetX), (short) (y + offsetY), (short) 0);
                }
            }
        } else if (this.state.mode == 1 && g != null) {
            switch (data[0]) {
            case 1:
                g.drawImage(ImageBank.getRefineBgImage(), x + offsetX, y + offsetY, 3);
                break;
            case 2:
                if (data[1] == 0) {
                    g.drawImage(ImageBank.getTouchPointImage(4), x + offsetX, y + offsetY, 20);
                    if (this.forge.getTarget() != null) {
                        UiHelper.drawItemIcon(g, this.forge.getTarget(), x + offsetX + 2, y + offsetY + 2);
                    }
                } else if (data[1] == 2) {
                    // The material icon and the cost icon are hidden while the bar runs, and the
                    // cost icon also needs a nonzero tier.
                    if (!this.counting && this.forge.getAltTarget() != null) {
                        g.drawImage(ImageBank.getIconFrameImage(), x + offsetX, y + offsetY, 20);
                        g.drawImage(ImageBank.getIcon(this.forge.getAltTarget().getIcon()),
                                x + offsetX + 1, y + offsetY + 1, 20);
                    }
                } else if (data[1] == 3 && !this.counting &&
                        this.forge.getTier() != 0) {
                    UiHelper.drawIconAndWidth(g, (byte) 1, x + offsetX, y + offsetY);
                }
                break;
            case 3:
                if (data[1] == 0) {
                    if (this.forge.getTarget() != null) {
                        UiHelper.drawShadowText(g, this.forge.getTarget().label,
                                x + offsetX, y + offsetY, GameConfig.colorPaletteA[this.forge.getTarget().tier],
                                0, 17);
                    }
                } else if (data[1] == 1) {
                    g.setColor(UiHelper.getRarityColor((this.forge.getTarget()).rank));
                    if ((this.forge.getTarget()).rank > 0) {
                        g.drawString("本装备已重铸" + (this.forge.getTarget()).rank + "次", x + offsetX, y + offsetY, 17);
                    } else {
                        g.drawString("本装备尚未重铸", x + offsetX, y + offsetY, 17);
                    }
                } else if (data[1] == 2) {
                    if (!this.counting && this.forge.getAltTarget() != null) {
                        // Draws the material name, then " altId/altMode" right after it, offset by
                        // the name's measured width. The count is red (0xFF0000) exactly when
                        // altMode > altId; the same condition makes action 3 refuse to reforge.
                        // For example, altId 3 and altMode 5 gives a red " 3/5".
                        int labelWidth = g.getFont().stringWidth(this.forge.getAltTarget().label);
                        String countText = " " + this.forge.getAltId() + "/" + this.forge.getAltMode();
                        UiHelper.drawShadowText(g, this.forge.getAltTarget().label, x + offsetX, y + offsetY, GameConfig.colorPaletteA[this.forge.getAltTarget().tier], 0, 20);
                        UiHelper.drawShadowText(g, countText, x + offsetX + labelWidth, y + offsetY, this.forge.getAltMode() > this.forge.getAltId() ? 16711680 : 16777215, 0, 20);
                    }
                } else if (data[1] == 3 && !this.counting && this.forge.getTier() != 0) {
                    // Shows the same forge.getStartTime() value that the tier-1 confirmation
                    // quotes.
                    UiHelper.drawNumberWithSeparators(g, this.forge.getStartTime(), x + offsetX, y + offsetY);
                }
                break;
            case 4:
                this.itemList.paintAt(g, (short) (x + offsetX), (short) (y + offsetY));
                this.itemList.paintContent(g, true);
                break;
            case 5:
                this.itemList.getPager().draw(g, (short) (x + offsetX), (short) (y + offsetY), (short) 0);
                break;
            case 6:
                // Clips the bar image to the fraction that has elapsed, starting at its left edge,
                // because anchor 17 centres the image horizontally. With a bar 120 px wide,
                // elapsed 500 and duration 2000, the clip is 500*120/2000 = 30 px.
                if (this.counting) {
                    int barWidth = ImageBank.getJinglianLoadingImage().getWidth();
                    g.setClip(x + offsetX - barWidth / 2, y + offsetY, this.elapsed * barWidth / this.duration, 100);
                    g.drawImage(ImageBank.getJinglianLoadingImage(), x + offsetX, y + offsetY, 17);
                }
            }
        }

    }

    /**
     * Scene callback for text cells. With Graphics it draws labels according to mode and panel
     * state. With null Graphics (the layout pass from setState) it builds the two buttons at their
     * laid-out positions. In mode 0 the button tags are 2 and 5, and in mode 1 they are 3 and 4,
     * matching the cases of onAction(byte).
     */
    public final void drawTextBlock(Graphics g, String[] text, short x, short y, short offsetX, short offsetY, short width, short height, int color, int outlineColor, int anchor, int flags, int[] data) {
        if (this.state.mode == 0) {
            if (g != null) {
                if (data[0] == 1) {
                    UiHelper.drawTextWithAlign(g, text[0], x + offsetX, y + offsetY, 4, 1);
                } else if (data[0] == 2) {
                    // The hint for the attribute list appears only once the list exists.
                    if (this.popup != null) {
                        UiHelper.drawTextWithAlign(g, text[0], x + offsetX, y + offsetY, 0, 1);
                    }
                } else if (data[0] == 3) {
                    switch (data[1]) {
                    case 0:
                        this.buttons[0].paint(g);
                        break;
                    case 1:
                        this.buttons[1].paint(g);
                    }
                } else if (data[0] == 4 &&
                        this.forge.getTarget() == null) {
                    UiHelper.drawTextWithAlign(g, text[0], x + offsetX, y + offsetY, 0, 1);
                }
            } else if (data[0] == 3) {
                switch (data[1]) {
                case 0:
                    this.buttons[0] = new ImageButton(text[0], x + offsetX, y + offsetY, (byte) 2);
                    this.buttons[0].setListener(this);
                    break;
                case 1:
                    this.buttons[1] = new ImageButton(text[0], x + offsetX, y + offsetY, (byte) 5);
                    this.buttons[1].setListener(this);
                }
            }
        } else if (this.state.mode == 1) {
            if (g != null) {
                if (data[0] == 1) {
                    UiHelper.drawTextWithAlign(g, text[0], x + offsetX, y + offsetY, 4, 1);
                } else if (data[0] == 2) {
                    if (data[1] == 0) {
                        UiHelper.drawTextWithAlign(g, text[0], x + offsetX, y + offsetY, 0, 1);
                    } else if (data[1] == 1) {
                        if (!this.counting) {
                            UiHelper.drawTextWithAlign(g, text[0], x + offsetX, y + offsetY, 0, 1);
                        }
                    } else if (data[1] == 2) {
                        if (this.counting) {
                            UiHelper.drawTextWithAlign(g, text[0], x + offsetX, y + offsetY, 0, 1);
                        }
                    } else if (data[1] == 3) {
                        // getEnoughState chooses between two texts: state 0 (rank below 1) and
                        // state 1 (rank 1 or more). With no target it returns -1, so neither text
                        // is drawn.
                        if (this.getEnoughState() == 0) {
                            UiHelper.drawTextWithAlign(g, text[0], x + offsetX, y + offsetY, 0, 1);
                        }
                    } else if (data[1] == 4 &&
                            this.getEnoughState() == 1) {
                        UiHelper.drawTextWithAlign(g, text[0], x + offsetX, y + offsetY, 0, 1);
                    }
                } else if (data[0] == 3) {
                    switch (data[1]) {
                    case 0:
                        this.buttons[0].paint(g);
                        break;
                    case 1:
                        if (this.buttons[1] != null) {
                            this.buttons[1].paint(g);
                        }
                    }
                }
            } else if (data[0] == 3) {
                switch (data[1]) {
                case 0:
                    this.buttons[0] = new ImageButton(text[0], x + offsetX, y + offsetY, (byte) 3);
                    this.buttons[0].setListener(this);
                    break;
                case 1:
                    this.buttons[1] = new ImageButton(text[0], x + offsetX, y + offsetY, (byte) 4);
                    this.buttons[1].setListener(this);
                }
            }
        }

    }

    /**
     * Scene callback for framed or custom areas. In mode 0 it lazily builds the attribute list and
     * the close button. In mode 1 it shows only the chosen row. In a null-Graphics pass it records
     * only the target rectangle for data 3/1.
     */
    public final void drawItemExt(Graphics g, short x, short y, short offsetX, short offsetY, short width, short height, int[] data) {
        if (this.state.mode == 0) {
            if (g != null) {
                if (data[0] == 1) {
                    if (data[1] == 0) {
                        UiHelper.drawFrame(g, x + offsetX, y + offsetY, width, height, 0);
                    } else if (data[1] == 1) {
                        UiHelper.drawFrame(g, x + offsetX, y + offsetY, width, height, 1);
                    } else if (data[1] == 2) {
                        UiHelper.drawFrame(g, x + offsetX, y + offsetY, width, height, 1);
                    }
                } else if (data[0] == 2) {
                    UiHelper.drawHorizontalTrack(g, x + offsetX, y + offsetY, width);
                } else {
                    int count;
                    if (data[0] == 4) {
                        if (this.popup != null) {
                            this.popup.paint(g);
                        } else if (this.forge.getCount() > 0) {
                            count = this.forge.getCount();
                            this.popup = new ScrollList4(x + offsetX, y + offsetY, width, height, (byte) count, TextUtil.font.getHeight() + 4, false, true, this);
                            this.popup.setEnabled(true);
                            this.popup.setItemSelectListener(this);
                        }
                    } else if (data[0] == 5) {
                        if (this.forge.getTarget() != null) {
                            this.drawScrollText(g, this.forge.getTarget().label, GameConfig.colorPaletteA[this.forge.getTarget().tier], x + offsetX + 0, y + offsetY + height / 2, width);
                        }
                    } else if (data[0] == 30) {
                        // The close button is created once with tag 30, the case of onAction(byte)
                        // that calls finish.
                        if (this.sprite == null) {
                            this.sprite = new CloseButton(x + offsetX, y + offsetY, (byte) 30);
                            this.sprite.setListener(this);
                        }
                        this.sprite.paint(g);
                    }
                }
            } else if (data[0] == 3 && data[1] == 1) {
                // Stores {x, y, width, height} of the target area; the pointer-release branch of
                // onAction hit-tests against it.
                this.bounds = new short[4];
                this.bounds[0] = (short) (offsetX + x);
                this.bounds[1] = (short) (offsetY + y);
                this.bounds[2] = width;
                this.bounds[3] = height;
            }
        } else if (this.state.mode == 1 && g != null) {
            if (data[0] == 1) {
                if (data[1] == 0) {
                    UiHelper.drawFrame(g, x + offsetX, y + offsetY, width, height, 0);
                } else if (data[1] == 1) {
                    UiHelper.drawFrame(g, x + offsetX, y + offsetY, width, height, 1);
                } else if (data[1] == 2) {
                    UiHelper.drawFrame(g, x + offsetX, y + offsetY, width, height, 1);
                }
            } else if (data[0] == 2) {
                UiHelper.drawHorizontalTrack(g, x + offsetX, y + offsetY, width);
            } else if (data[0] == 4) {
                // Mode 1 shows the chosen attribute's row text centred over the area, or nothing
                // when no row was chosen.
                if (this.selectedIndex != -1) {
                    g.setColor(GameConfig.colorPaletteA[2]);
                    g.drawString(this.getRowText(this.selectedIndex), x + offsetX + width / 2, y + offsetY, 17);
                }
            } else if (data[0] == 5) {
                if (this.forge.getTarget() != null) {
                    this.drawScrollText(g, this.forge.getTarget().label, GameConfig.colorPaletteA[this.forge.getTarget().tier], x + offsetX + 0, y + offsetY + height / 2, width);
                }
            } else if (data[0] == 30) {
                if (this.sprite == null) {
                    this.sprite = new CloseButton(x + offsetX, y + offsetY, (byte) 30);
                    this.sprite.setListener(this);
                }
                this.sprite.paint(g);
            }
        }

    }

    /**
     * Called when a pushed panel or the confirm subpanel is done. It drops the overlay, and if the
     * confirm subpanel was open it also resets the forge state and asks the server again for the
     * target's data.
     */
    public final void accept(Object source) {
        ActionController.getMapScene();
        new ChoiceList();
        if (this.overlay != null) {
            this.overlay = null;
        }

        if (this.subPanel != null) {
            this.subPanel = null;
            this.resetForge();
        }

    }

    /**
     * Starting always restarts from zero with a 2000 ms duration; stopping keeps elapsed as it is.
     */
    private void setCounting(boolean start) {
        if (start) {
            this.counting = true;
            this.duration = 2000;
            this.elapsed = 0;
        } else {
            this.counting = false;
        }

    }

    /**
     * Adds each frame's TextUtil.frameDelta to elapsed. Once elapsed reaches duration, the bar
     * stops and the reforge request goes out once, with the target's owner, the stored attribute
     * value and the current tier. A target must be set by then.
     */
    public final void tick() {
        if (this.counting) {
            this.elapsed += TextUtil.frameDelta;
            if (this.elapsed >= this.duration) {
                this.setCounting(false);
                Navigator.sendReforge(this.host, this.forge.getTarget().owner, this.forgeCount, this.forge.getTier());
                PanelRegistry.getCanvas().showWaiting();
            }
        }

    }

    /**
     * Row painter for the attribute list. A highlighted row gets tiles and then a full-screen clip
     * reset. In the main state it draws a 10x10 checkbox centred vertically, with a marker on the
     * chosen row; for height 24 the box top is at y + 7.
     */
    public final void draw(Graphics g, int index, int x, int y, int width, int height, boolean selected) {
        if (selected) {
            UiHelper.clipAndDrawTiles(g, x, y, width, height);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }

        if (this.currentState == this.stateMain) {
            x += 2;
            width -= 4;
            g.setColor(15198183);
            g.drawRect(x, y + (height - 10) / 2, 10, 10);
            if (this.selectedIndex == index) {
                UiHelper.drawTargetMarker(g, x, y + (height - 10) / 2);
            }
        }

        y += 2;
        g.setColor(GameConfig.colorPaletteA[2]);
        g.drawString(this.getRowText(index), x + 16, y, 20);
        // When forge has extra values, they are right-aligned 14 px from the row edge. Positive
        // values get a "+" in the row colour, negative values show their own minus sign in red,
        // and zero is a white "0".
        if (this.forge.hasExtra()) {
            if (this.forge.getExtra(index) > 0) {
                g.drawString("+" + this.forge.getExtra(index), x + width - 14, y, 24);
            } else if (this.forge.getExtra(index) < 0) {
                g.setColor(16711680);
                g.drawString("" + this.forge.getExtra(index), x + width - 14, y, 24);
            } else {
                g.setColor(16777215);
                g.drawString("0", x + width - 14, y, 24);
            }
        }

    }

    /**
     * Builds "+key name" for a row; for example, key 5 and name "X" give "+5 X".
     */
    private String getRowText(int index) {
        StringBuffer sb;
        (sb = new StringBuffer()).append("+");
        sb.append(this.forge.getKey(index));
        sb.append(" ");
        sb.append(this.forge.getName(index));
        return sb.toString();
    }

    /**
     * Only key 5 counts as a pick: it stores the row and disables the list until closePopup
     * re-enables it.
     */
    public final void onResult(int index, int key) {
        if (key == 5) {
            this.selectedIndex = (byte) index;
            this.popup.setEnabled(false);
        }

    }

    /**
     * Queues a yes/no dialog; the tag tells onResult(boolean, boolean, byte) what to do when it is
     * confirmed.
     */
    private void showConfirm(String message, byte tag) {
        MessageDialog messageDialog = new MessageDialog(message, true, true);
        ReviveMenu menu = new ReviveMenu(this, messageDialog, tag);
        ActionController.getMapScene().dialogQueue.push(menu);
    }

    /**
     * Returns -1 with no forge or no target, 0 when the target's rank is below 1, and 1 otherwise.
     */
    private byte getEnoughState() {
        if (this.forge == null) {
            return -1;
        } else if (this.forge.getTarget() == null) {
            return -1;
        } else {
            return (byte) ((this.forge.getTarget()).rank < 1 ? 0 : 1);
        }
    }

    private void setItem(ItemInfo2 item) {
        this.forge.setTarget(item);
    }

    /**
     * Needs a target, because it requests fresh reforge data for the target's owner. It clears the
     * list and extra values and returns to the main state.
     */
    private void resetForge() {
        this.popup = null;
        this.forge.clearExtra();
        Navigator.requestReforgeInfo(this.host, this.forge.getTarget().owner);
        PanelRegistry.getCanvas().showWaiting();
        this.setState(this.stateMain);
        this.closePopup();
    }

    /**
     * The tooltip is shown only while no panel is queued on the map scene, and always at y = 290.
     */
    public final void drawItem(Graphics g, ItemInfo2 item, byte flags, int x, int y, String text) {
        if (ActionController.getMapScene().dialogQueue.panels.size() <= 0) {
            this.dialog.setY(290);
            this.dialog.show(g, item, flags, x, y, text);
        }

    }

    /**
     * Action 7 is the option menu's result: when bit 2 of flags is set, the chosen label decides
     * the request; any other result just closes the menu. Without bit 32, action 1 with bit 4
     * opens the menu at the grid's hit point. With bit 32, and only while the bar is idle, action
     * 1 with bit 2 checks whether the held position is inside the target rectangle.
     */
    public final void onAction(PointerState pointer, byte actionKey, int flags) {
        if (actionKey == 7) {
            if ((flags & 2) != 0) {
                String option = this.optionMenu.items[this.optionMenu.selectedIndex];
                if (option.equals(this.optionLabels[0])) {
                    Navigator.requestItemDetail(this.itemList.getSelectedItem().owner);
                    PanelRegistry.getCanvas().showWaiting();
                } else if (option.equals(this.optionLabels[1])) {
                    Navigator.requestItemCompare(this.itemList.getSelectedItem().owner);
                    PanelRegistry.getCanvas().showWaiting();
                } else {
                    DiscardItemPanel discardPanel;
                    if (option.equals(this.optionLabels[2])) {
                        ItemInfo2 item = this.itemList.getSelectedItem();
                        discardPanel = new DiscardItemPanel(item, this);
                        ActionController.getMapScene().dialogQueue.push(discardPanel);
                    } else {
                        option.equals(this.optionLabels[3]);
                    }
                }

                this.optionMenu = null;
            } else {
                this.optionMenu = null;
            }
        } else if ((flags & 32) == 0) {
            if (actionKey != 6 && (flags & 4) != 0) {
                if (actionKey == 1 && this.itemList.getSelectedItem() != null) {
                    if (this.itemList.getSelectedItem() != null) {
                        int x = this.itemList.getHitX();
                        int y = this.itemList.getHitY();
                        this.optionMenu = new ChoiceList();
                        this.optionMenu.setItemsAt(this.optionLabels, (short) x, (short) y);
                        this.optionMenu.setListener((SelectListener) this);
                        this.optionMenu.setMode((byte) 7);
                        // Clears the tooltip so it does not overlap the menu that just opened.
                        this.dialog.clear();
                    }
                }
            }
        } else if (!this.counting) {
            short x = pointer.holdPos[0];
            short y = pointer.holdPos[1];
            if (actionKey == 1 && (flags & 2) != 0) {
                boolean inBounds = false;
                // Edges count as inside: with bounds {10, 20, 40, 40}, the point (50, 60) passes
                // and (51, 60) does not.
                inBounds = (x >= this.bounds[0])
                        && (x <= this.bounds[0] + this.bounds[2])
                        && (y >= this.bounds[1])
                        && (y <= this.bounds[1] + this.bounds[3]);
                // A forgeable item released over the target becomes the target, and its reforge
                // data is requested before the main layout is redrawn.
                if (inBounds &&
                        canForge(this.itemList.getSelectedItem())) {
                    Navigator.requestReforgeInfo(this.host, this.itemList.getSelectedItem().owner);
                    PanelRegistry.getCanvas().showWaiting();
                    this.setItem(this.itemList.getSelectedItem());
                    this.setState(this.stateMain);
                }
            }
        }

    }

    /**
     * Source 1 with bit 2 requests detail for the item selected in the grid.
     */
    public final void onValue(byte source, int flags) {
        if (source == 1 && (flags & 2) != 0) {
            Navigator.requestItemDetail(this.itemList.getSelectedItem().owner);
            PanelRegistry.getCanvas().showWaiting();
        }

    }

    /**
     * Passes each event down a chain and stops at the first handler that takes it: overlay,
     * confirm subpanel, option menu, close button, tooltip, attribute list, the two buttons, the
     * grid, then the grid's pager. While the bar runs, nothing below the subpanel gets input.
     */
    public final void onPointer(PointerState pointer) {
        if (this.overlay != null) {
            this.overlay.onPointer(pointer);
        } else if (this.subPanel != null) {
            this.subPanel.onPointer(pointer);
        } else if (!this.counting) {
            if (this.optionMenu == null || !this.optionMenu.onPointer(pointer)) {
                if (this.sprite == null || !this.sprite.handleTouch(pointer)) {
                    if (this.dialog == null || !this.dialog.handleInput(pointer)) {
                        if (this.popup != null && this.popup.handleTouch(pointer)) {
                            // A touch on the list also chooses the row under its cursor.
                            if (this.selectedIndex != this.popup.getCursor()) {
                                this.selectedIndex = (byte) this.popup.getCursor();
                            }
                        } else if ((this.buttons[0] == null || !this.buttons[0].handleTouch(pointer)) && (this.buttons[1] == null || !this.buttons[1].handleTouch(pointer)) && !this.itemList.handleTouch(pointer)) {
                            this.itemList.getPager().handleTouch(pointer);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles button and close tags. 2 sends the chosen attribute, 3 starts a reforge, 4 resets, 5
     * opens a MapScreen4 dialog and 30 closes the panel.
     */
    public final void onAction(byte action) {
        switch (action) {
        case 2:
            if (this.selectedIndex == -1) {
                PanelRegistry.getCanvas().showMessage("请选择一个属性");
                break;
            }

            this.forgeCount = this.forge.getValue(this.selectedIndex);
            Navigator.sendAttributeChoice(this.forge.getTarget().owner, this.forge.getValue(this.selectedIndex));
            PanelRegistry.getCanvas().showWaiting();
            break;
        case 3:
            // Reforging needs either no material or altMode <= altId. Tiers 1 and 2 ask for
            // confirmation with tag 2, which starts the bar. Tier 3 asks with tag 1, which opens
            // the overlay. Any other tier starts the bar with no prompt.
            if (this.forge.getAltTarget() == null || this.forge.getAltMode() <= this.forge.getAltId()) {
                String message;
                if (this.forge.getTier() == 1) {
                    message = "本次重铸将花费" + this.forge.getStartTime() + "水晶币,是否要进行重铸？";
                    this.showConfirm(message, (byte) 2);
                } else if (this.forge.getTier() == 2) {
                    message = "您的水晶币不足,是否兑换<color=0xDEB701|" + this.forge.getEndTime() + "钻石币>来完成本次操作？";
                    this.showConfirm(message, (byte) 2);
                } else if (this.forge.getTier() == 3) {
                    message = "您的水晶币不足，是否需要到商城充值？";
                    this.showConfirm(message, (byte) 1);
                } else {
                    this.setCounting(true);
                }
            } else {
                PanelRegistry.getCanvas().showMessage("重铸所需的素材不够");
            }
            break;
        case 4:
            this.resetForge();
            break;
        case 5:
            ActionController.getMapScene().dialogQueue.push(new MapScreen4(this));
            break;
        case 30:
            this.finish();
            break;
        default:
            break;
        }

    }

    /**
     * An item qualifies only when sortKey is positive and bit 20 of bits is set. For example, bits
     * 0x100000 with sortKey 1 passes, and bits 0 fails.
     */
    private static boolean canForge(ItemInfo2 item) {
        return item.sortKey > 0 && (item.bits >> 20 & 1) == 1;
    }

    public final void onResult(ObjectId context) {
        Navigator.send(context);
    }

    public final void accept(ClassInfo info) {}

    /**
     * Sends the grid's page and selection together with the item's owner and the slot index.
     */
    public final void onItemSelected(ItemInfo2 item, int slot) {
        Navigator.sendSlotAction(this.itemList.getPageIndex(), this.itemList.getSelected(), item.owner, (byte) slot);
    }

    /**
     * Names that fit are drawn with a shadow, centred vertically on y. While scrollFinished is
     * false, a longer name loses one character at a time until it fits and then gets "...". After
     * that it scrolls through UiHelper.drawScrollingLabel.
     */
    public final void drawScrollText(Graphics g, String text, int color, int x, int y, int maxWidth) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(color);
        String shown;
        if (g.getFont().stringWidth(text) > maxWidth) {
            if (!this.scrollFinished) {
                boolean truncated = false;
                shown = text;
                // 逐字截断直到放得下
                while (TextUtil.font.stringWidth(shown) > maxWidth) {
                    shown = shown.substring(0, shown.length() - 1);
                    truncated = true;
                }

                if (truncated) {
                    shown = shown + "...";
                }

                g.drawString(shown, x, y - (g.getFont().getHeight() >> 1), 20);
            } else {
                this.scrollOffset = UiHelper.drawScrollingLabel(g, text, x, y - (g.getFont().getHeight() >> 1), maxWidth, color, this.scrollOffset, true, false);
                // A negative offset marks that the label has wrapped. The first non-negative
                // offset after that restarts the 3000 ms timer and switches back to the truncated
                // name, so each pass alternates a pause with one scroll.
                if (this.scrollOffset < 0) {
                    this.scrollWrap = true;
                }

                if (this.scrollOffset >= 0 && this.scrollWrap) {
                    this.startTime = System.currentTimeMillis();
                    this.started = true;
                    this.scrollFinished = false;
                    this.scrollWrap = false;
                }
            }

            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        } else {
            UiHelper.drawShadowText(g, text, x, y - (g.getFont().getHeight() >> 1), color, 0, 20);
        }

    }
}
