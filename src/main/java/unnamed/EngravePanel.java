/*
 * Runs an engraving screen whose layout comes from a MapRenderer. The renderer calls back into
 * drawItem, drawItemExt and drawTextBlock, and drawState.mode picks which callback branch answers.
 * Passes with a null Graphics build widgets and record hit rectangles, and passes with a real
 * Graphics draw them. Picking an item calls Navigator.navigate. Packet 11136 fills the attribute
 * arrays and enters state 0, packet 11138 fills the stone arrays and enters state 1, and packet
 * 11140 reports the result. Action 2 and the result dialog call Navigator.attach, and action 4
 * calls Navigator.applyStone. Each request is followed by showWaiting, and each of the three
 * packets hides the message again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EngravePanel extends MenuScreen implements SelectListener, ItemRenderer, DrawCallback, ItemCallback, ActionListener, DialogCallback {
    private Consumer owner;
    /**
     * Container id passed to Navigator.navigate and Navigator.applyStone alongside the chosen
     * item.
     */
    private ObjectId inventory;

    private MapRenderer renderer;
    /**
     * Shared with the renderer; its mode field is set before every render call, and the three draw
     * callbacks switch on it.
     */
    private StatValues drawState;

    private ItemPanel itemList;

    private ItemInfo2 selectedItem;
    /**
     * names, ids and bonuses are parallel arrays filled from packet 11136 and indexed by attrIndex
     * and the attribute list rows.
     */
    private String[] names;
    private int[] ids;
    private int[] bonuses;

    /**
     * items, needs and stoneIds are parallel arrays filled from packet 11138 and indexed by
     * stoneIndex and the stone list rows.
     */
    private ItemInfo2[] items;
    private short[] needs;
    private int[] stoneIds;
    /**
     * Sent as the byte flag in applyStone; it can only be toggled while a stone is chosen.
     */
    private boolean useStone;

    private ScrollList4 attrList;
    private ScrollList4 stoneList;
    /**
     * Both indexes use -1 for no choice, and reset restores that value; bytes limit them to 127
     * rows.
     */
    private byte attrIndex = -1;
    private byte stoneIndex = -1;

    /**
     * scrollPos is the scroll offset for the selected item's label, and textOffset is shared by
     * whichever list row is currently highlighted.
     */
    private int scrollPos;
    private int textOffset;

    /**
     * Each rect is {x, y, width, height}, recorded once during a null-Graphics layout pass and
     * tested by inRect.
     */
    private short[] attrRect;
    private short[] stoneRect;

    private CloseButton helpPanel;
    private ImageButton titleLabel;
    private ImageButton confirmButton;
    private ImageButton cancelButton;

    /**
     * The three null-Graphics passes must run before anything else: mode 1 creates attrList and
     * titleLabel, mode 2 creates stoneList, the two buttons and stoneRect, and mode 0 records
     * attrRect. reset and paint later rely on these objects. The item list is built afterwards
     * because drawItem ignores null-Graphics passes, so it isn't needed yet.
     */
    public EngravePanel(Consumer owner, ObjectId inventory) {
        super();
        this.owner = owner;
        this.inventory = inventory;

        this.renderer = new MapRenderer("mf", "167.mf");
        this.drawState = new StatValues();

        this.drawState.mode = 0;
        this.renderer.render(null, this, this.drawState);

        this.drawState.mode = 1;
        this.renderer.render(null, this, this.drawState);

        this.drawState.mode = 2;
        this.renderer.render(null, this, this.drawState);

        this.itemList = new ItemPanel(this, this);
        this.itemList.setListener(this);
        this.itemList.setMode((byte) 1);
    }

    public void reload()
    {
    }


    /**
     * Draws in three layers: the base layout (mode 0), then the layout for the current state, then
     * the item list on top. State 0 shows the attribute layout (mode 1) and state 1 shows the
     * stone layout (mode 2). Any other state, such as 2, gets only the base layer.
     */
    public void paint(Graphics g)
    {
        this.drawState.mode = 0;
        this.renderer.render(g, this, this.drawState);

        switch (this.currentState) {
            case 0:
                this.drawState.mode = 1;
                this.renderer.render(g, this, this.drawState);
                break;

            case 1:
                this.drawState.mode = 2;
                this.renderer.render(g, this, this.drawState);
                break;
        }

        this.itemList.paint(g);
    }


    public void onKey(int keyCode)
    {
    }

    /**
     * Touches go to the help button first, then the item list, then to the widgets of the current
     * state; the first handler that consumes the event ends dispatch.
     */
    public void onPointer(PointerState pointerState)
    {

        if (this.helpPanel != null && this.helpPanel.handleTouch(pointerState))
        {
            return;
        }


        if (this.itemList != null && this.itemList.handlePointer(pointerState))
        {
            return;
        }


        switch (this.currentState) {
            case 0: {
                if (this.attrList != null && this.attrList.handleTouch(pointerState))
                {
                    return;
                }


                if (this.titleLabel != null && this.titleLabel.handleTouch(pointerState))
                {
                    return;
                }

                break;
            }
            case 1: {

                if (this.stoneList != null && this.stoneList.handleTouch(pointerState))
                {
                    return;
                }


                if (this.confirmButton != null && this.confirmButton.handleTouch(pointerState))
                {
                    return;
                }


                if (this.cancelButton != null && this.cancelButton.handleTouch(pointerState))
                {
                    return;
                }


                // A press inside stoneRect toggles useStone, but only after a stone is ticked;
                // otherwise a hint asks the user to tick one.
                if (pointerState.pressed) {
                    short x = pointerState.startPos[0];
                    short y = pointerState.startPos[1];

 
                    if (inRect(this.stoneRect, x, y)) {
                        if (this.stoneIndex == -1) {
                            PanelRegistry.getCanvas().showHint("请勾选本次所用的铭刻石");
                            return;
                        }
                        this.useStone = !this.useStone;
                    }
                }
                break;
            }
        }
    }


    /**
     * Disabled items are ignored. A new selection first clears all previous attribute and stone
     * data, then requests that item's attributes using its owner id.
     */
    private void selectItem()
    {
        ItemInfo2 tmp = this.itemList.getSelectedItem();
        if (tmp.enabled) {
            reset();
            this.selectedItem = tmp;
            Navigator.navigate(this.inventory, this.selectedItem.owner);
            PanelRegistry.getCanvas().showWaiting();
        }
    }


    public void onPause()
    {
    }


    /**
     * rowAt(0, 1) empties both lists, so the lists must already exist; the constructor's layout
     * passes create them.
     */
    private void reset()
    {
        this.selectedItem = null;
        this.names = null;
        this.ids = null;
        this.bonuses = null;
        this.items = null;
        this.needs = null;
        this.stoneIds = null;
        this.useStone = false;
        this.attrIndex = -1;
        this.stoneIndex = -1;

        this.attrList.rowAt(0, 1);
        this.stoneList.rowAt(0, 1);

        setState((byte) 0);
    }


    /**
     * Returns the attribute id under attrIndex, or -1 when no attribute is chosen or the index is
     * past the array. For example, with ids.length 3 and attrIndex 3, it returns -1.
     */
    private int currentId()
{
    if (ids != null && attrIndex >= 0) {
        if (attrIndex < ids.length)
        {
            return ids[attrIndex];
        }
    }
    return -1;
}


    /**
     * Message types other than the three handled here fall through to itemList.onPacket; each
     * handled case returns before that.
     */
    public void onPacket(PacketReader in)
    {
        switch (in.getMsgType()) {
            case 11136:

                com.evrabex.king.Control.MapScene.hideMessage();
                // Each attribute record is read in the order name, id, bonus. The cursor returns
                // to the previously chosen attribute, or to row 0 if none was chosen.
                if (in.getStatus() == 0) {
                    byte count = in.readByte();
                    this.names = new String[count];
                    this.ids = new int[count];
                    this.bonuses = new int[count];

                    for (int i = 0; i < count; ++i) {
                        this.names[i] = in.readString();
                        this.ids[i] = in.readInt();
                        this.bonuses[i] = in.readInt();
                    }

                    this.attrList.rowAt(count, TextUtil.font.getHeight());
                    this.attrList.setCursor((this.attrIndex == -1) ? 0 : (int) this.attrIndex );
                    setState((byte) 0);
                    return;
                }
                // A nonzero status clears the selection, returns to state 0 and shows the string
                // sent by the server.
                reset();
                PanelRegistry.getCanvas().showHint(in.readString());
                return;

            case 11138:

                com.evrabex.king.Control.MapScene.hideMessage();
                // Each stone record is read in the order needed count, item entry, stone id.
                if (in.getStatus() == 0) {
                    byte count = in.readByte();
                    this.items = new ItemInfo2[count];
                    this.needs = new short[count];
                    this.stoneIds = new int[count];

                    for (int i = 0; i < count; ++i) {
                        this.needs[i] = in.readShort();
                        this.items[i] = PacketDecoder.readSpriteEntry(in);
                        this.stoneIds[i] = in.readInt();
                    }

                    // Rows are at least 20 pixels high because draw centres a 20-pixel item icon
                    // in each stone row.
                    this.stoneList.rowAt(count, Math.max(TextUtil.font.getHeight(), 20));
                    this.stoneList.setCursor((this.stoneIndex == -1) ? 0 : this.stoneIndex);
                    setState((byte) 1);
                    return;
                }
                reset();
                PanelRegistry.getCanvas().showHint(in.readString());
                return;

            case 11140: {

                com.evrabex.king.Control.MapScene.hideMessage();
                // Success replaces selectedItem with the updated entry from the packet and queues
                // a result dialog; when that dialog calls accept, the stone list is requested
                // again.
                if (in.getStatus() == 0) {
                    byte level = in.readByte();
                    String attrName = in.readString();

                    this.selectedItem = PacketDecoder.readSpriteEntry(in);

                    CraftResultDialog cell = new CraftResultDialog(this);
                    cell.setItem(this.selectedItem);
                    cell.setText("所选属性增加");
                    cell.setCustomName(attrName);
                    cell.setColorIndex(GameConfig.colorPaletteA[2]);
                    cell.setImage(ImageBank.getEngraveResultImage(level));

                    com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(cell);
                    return;
                }


                // The message string is read before the status is checked, so every failure status
                // consumes it. Status 9 opens a ReviveMenu with caller id 1, which onResult
                // handles; any other status only shows a hint.
                String info = in.readString();
                switch (in.getStatus()) {
                    case 9:

                        MessageDialog msg = new MessageDialog(info, true, true);
                        ReviveMenu dialog = new ReviveMenu(this, msg, (byte) 1);
                        com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(dialog);
                        return;
                }
                PanelRegistry.getCanvas().showHint(info);
                return;
            }
        }

        this.itemList.onPacket(in);
    }


    /**
     * A CraftResultDialog caller clears the item list and requests the stones for the same item
     * and attribute. A MapScreen4 caller returns from state 2 to the stone state.
     */
    public void accept(Object caller)
{
    if (caller instanceof CraftResultDialog) {

        this.itemList.reset();

        Navigator.attach(this.selectedItem.owner, currentId());

        PanelRegistry.getCanvas().showWaiting();

    } else if (caller instanceof MapScreen4) {
        setState((byte) 1);
    }
}


    /**
     * Row renderer for both ScrollList4 lists; the current state decides whether index points into
     * the attribute arrays or the stone arrays.
     */
    public void draw(Graphics g, int index, int col, int row, int width, int height, boolean isSelected)
    {
        g.setClip(col, row, width, height);
        String text;
        int color;
        int textX, textY;
        switch (this.currentState) {
            case 0:

                // For example, bonus 15 with name X gives "+15 X". The highlighted row scrolls
                // text wider than the row and keeps its offset in textOffset.
                text = "+" + this.bonuses[index] + " " + this.names[index];
                color = GameConfig.colorPaletteA[2];

                if (!isSelected) {
                    g.setClip(col, row, width, height);
                    g.setColor(color );
                    g.drawString(text, col + 16, row + (height - g.getFont().getHeight()) / 2, 20);
                } else {
                    UiHelper.clipAndDrawTiles(g, col, row, width, height);
                    this.textOffset = UiHelper.drawScrollingLabel(g, text, col + 16, row + (height - g.getFont().getHeight()) / 2, width - 16, color , this.textOffset, true, false);
                }

                g.setClip(col, row, width, height);
                g.setColor(15198183);
                // 10x10 checkbox near the left edge, vertically centred; it gets a marker when
                // this row is the chosen attribute.
                g.drawRect(col + 2, row + height / 2 - 5, 10, 10);

                if (this.attrIndex == index) {
                    UiHelper.drawTargetMarker(g, col + 2, row + height / 2 - 5);
                }
                break;

            case 1:

                text = this.items[index].label;

                // Stones use their tier colour only when the held amount (slot) covers the amount
                // needed; otherwise they use colour 0. For example, slot 2 and needs 3 gives
                // colorPaletteA[0].
                color = GameConfig.colorPaletteA[(this.items[index].slot >= this.needs[index]) ? this.items[index].tier : 0];

                if (!isSelected) {
                    // Stone row layout: checkbox at col, 20-pixel icon at col+14, text from
                    // col+38, clipped so it can't overlap the icon.
                    g.setClip(col + 12 + 22, row, width - 14 - 24, height);
                    g.setColor(color );
                    textX = col + 14 + 24 ;
                    textY = row + (height - g.getFont().getHeight()) / 2;
                    g.drawString(text, textX, textY, 20);
                } else {
                    UiHelper.clipAndDrawTiles(g, col, row, width, height);
                    textOffset = UiHelper.drawScrollingLabel(g, text, col + 14 + 24 , row + (height - g.getFont().getHeight()) / 2, width - 14 - 24 , color, this.textOffset, true, false);
                }

                g.setClip(col, row, width, height);
                g.setColor(15198183);
                g.drawRect(col, row + (height - 10) / 2, 10, 10);

                if (this.stoneIndex == index) {
                    UiHelper.drawTargetMarker(g, col, row + (height - 10) / 2);
                }

                UiHelper.drawSmallItemIcon(g, this.items[index], col + 14, row + (height - 20) / 2);
                break;
        }
    }


    /**
     * Renderer callback for simple elements. The element's x is id+dy and its y is dx+layer;
     * who[0] selects the element kind and who[1] its index. Null-Graphics passes do nothing here.
     */
    public void drawItem(Graphics g, short id, short dx, short dy, short layer, int[] who)
    {
        switch (this.drawState.mode) {
            case 0:

                if (g != null) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    // The base layout repositions the item list's cursor and scroll area on every
                    // paint.
                    if (who[0] == 4) {
                        if (who[1] == 0) {
                            this.itemList.setCursor((short) (id + dy), (short) (dx + layer));
                        }
                    } else if (who[0] == 5 &&
                            who[1] == 0) {
                        this.itemList.setScroll((short) (id + dy), (short) (dx + layer), (short) 0);
                    }
                }
                return;

            case 1:

                if (g != null) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

                    if (who[0] == 1) {
                        g.drawImage(ImageBank.getXianImage(), id + dy, dx + layer, 3);
                        return;
                    }
                    // Icon slot for the chosen item, drawn 1 pixel inside its frame; empty until
                    // an item is selected.
                    if (who[0] == 2 && who[1] == 0) {
                        g.drawImage(ImageBank.getTouchPointImage(4), id + dy, dx + layer, 20);
                        if (this.selectedItem != null) {
                            UiHelper.drawItemIcon(g, this.selectedItem, id + dy + 1, dx + layer + 1);
                            return;
                        }
                    }
                }
                return;

            case 2:

                if (g != null) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    if (who[0] == 1) {
                        g.drawImage(ImageBank.getXianImage(), id + dy, dx + layer, 3);
                        return;
                    }
                    if (who[0] == 2) {
                        if (who[1] == 0) {
                            g.drawImage(ImageBank.getTouchPointImage(4), id + dy, dx + layer, 20);
                            if (this.selectedItem != null) {
                                UiHelper.drawItemIcon(g, this.selectedItem, id + dy + 1, dx + layer + 1);
                                return;
                            }
                        }
                        break;
                    }
                    // Once a stone is ticked, its id is drawn beside the stone icon.
                    if (who[0] == 3) {
                        UiHelper.drawIconAndWidth(g, (byte) 1, id + dy, dx + layer);
                        if (this.stoneIndex != -1) {
                            UiHelper.drawSign(g, this.stoneIds[this.stoneIndex], id + dy + 11, dx + layer + 1, (byte) 0);
                        }
                    }
                }
                return;
        }
    }

    /**
     * Renderer callback for sized elements, where scale is the width and offset the height.
     * Null-Graphics passes create lists and record rectangles; passes with a real Graphics draw.
     */
    public void drawItemExt(Graphics g, short id, short dx, short dy, short layer, short scale, short offset, int[] who)
    {
        switch (this.drawState.mode) {
            case 0:

                if (g != null) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    if (who[0] == 1) {
                        if (who[1] == 0) {
                            UiHelper.drawFrame(g, id + dy, dx + layer, scale, offset, 0);
                            return;
                        }
                        UiHelper.drawFrame(g, id + dy, dx + layer, scale, offset, 1);
                        return;
                    }
                    if (who[0] == 2) {
                        UiHelper.drawHorizontalTrack(g, id + dy, dx + layer, scale);
                        return;
                    }
                    // The help/close button is created on the first drawn pass and reused after
                    // that; its id 30 matches the close case in onAction(byte).
                    if (who[0] == 30) {
                        if (this.helpPanel == null) {
                            this.helpPanel = new CloseButton(id + dy, dx + layer, (byte) 30);
                            this.helpPanel.setListener(this);
                        }
                        this.helpPanel.paint(g);
                        return;
                    }
                } else if (who[0] == 3 &&
                        who[1] == 1 && this.attrRect == null) {
                    this.attrRect = new short[4];
                    this.attrRect[0] = (short) (id + dy);
                    this.attrRect[1] = (short) (dx + layer);
                    this.attrRect[2] = scale;
                    this.attrRect[3] = offset;
                }

                return;

            case 1:

                if (g != null) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    if (who[0] == 1) {
                        if (who[1] == 1) {
                            UiHelper.drawFrame(g, id + dy, dx + layer, scale, offset, 1);
                        }
                        break;
                    }
                    if (who[0] == 4) {
                        this.attrList.paint(g);
                        return;
                    }
                    // Both scroll offsets are fed back into the next call so the label keeps
                    // moving between frames.
                    if (who[0] == 5) {
                        if (this.selectedItem != null) {
                            this.scrollPos = UiHelper.drawScrollingLabel(g, this.selectedItem.label, id + dy, dx + layer, scale, GameConfig.colorPaletteA[this.selectedItem.tier], this.scrollPos, true, false);
                        }
                        break;
                    }
                    if (who[0] == 6 && this.selectedItem != null) {
                        g.setColor(GameConfig.colorPaletteA[2]);
                        g.drawString("本装备铭刻层数为" + this.selectedItem.time + "层", id + dy + scale / 2, dx + layer + (offset - g.getFont().getHeight()) / 2, 17);
                        return;
                    }
                } else if (who[0] == 4) {
                    this.attrList = new ScrollList4(id + dy, dx + layer, scale, offset, 2, this);
                    this.attrList.setTouchListener(this);
                    this.attrList.setStyle((byte) 5);
                }
                return;

            case 2:

                if (g != null) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    if (who[0] == 1) {
                        if (who[1] == 1) {
                            UiHelper.drawFrame(g, id + dy, dx + layer, scale, offset, 1);
                        }
                        break;
                    }
                    if (who[0] == 4) {
                        this.stoneList.paint(g);
                        return;
                    }
                    if (who[0] == 5) {
                        if (this.selectedItem != null) {
                            this.scrollPos = UiHelper.drawScrollingLabel(g, this.selectedItem.label, id + dy, dx + layer, scale, GameConfig.colorPaletteA[this.selectedItem.tier], this.scrollPos, true, false);
                            return;
                        }
                        break;
                    }
                    if (who[0] == 6) {
                        if (this.selectedItem != null) {
                            g.setColor(GameConfig.colorPaletteA[2]);
                            g.drawString("本装备铭刻层数为" + this.selectedItem.time + "层", id + dy + scale / 2, dx + layer + (offset - g.getFont().getHeight()) / 2, 17);
                            return;
                        }
                        break;
                    }
                    // Checkbox for useStone, marked while the flag is set.
                    if (who[0] == 7 &&
                            who[1] == 0) {
                        UiHelper.drawFramedRect(g, id + dy, dx + layer, scale, offset, 0, 3829413, 2697513, true);
                        if (this.useStone) UiHelper.drawTargetMarker(g, id + dy, dx + layer + 3);
                    }
                } else if (who[0] == 3) {

                    if (who[1] == 0 && this.stoneRect == null) {
                        this.stoneRect = new short[4];
                        this.stoneRect[0] = (short) (id + dy);
                        this.stoneRect[1] = (short) (dx + layer);
                        this.stoneRect[2] = scale;
                        this.stoneRect[3] = offset;
                    }
                } else if (who[0] == 4) {

                    // The stone list renders rows through draw; onAction's zone 6 branch reads its
                    // cursor.
                    this.stoneList = new ScrollList4(id + dy, dx + layer, scale, offset, 2, this);
                    this.stoneList.setTouchListener(this);
                    this.stoneList.setStyle((byte) 6);
                }
                return;
        }
    }


    /**
     * Renderer callback for text elements. The x is dx+layer and the y is dy+id; texts[0] supplies
     * the label.
     */
    public void drawTextBlock(Graphics g, String[] texts, short dx, short dy, short layer, short id, short scale, short offset, int rows, int height, int color, int extra, int[] who)
    {
        int color2;
        switch (this.drawState.mode) {
            case 0:

                if (g != null && who[0] == 1) {
                    UiHelper.drawTextWithStyle(g, texts[0], dx + layer, dy + id, 4);
                }
                return;

            case 1:

                if (g != null) {
                    if (who[0] == 3) {
                        // The title button is drawn only once an item is chosen, and the
                        // placeholder text only before; they share a place in the layout.
                        if (this.selectedItem != null)
                            this.titleLabel.paint(g);
                        break;
                    }
                    if (who[0] == 4) {
                        if (this.selectedItem == null)
                            UiHelper.drawTextWithStyle(g, texts[0], dx + layer, dy + id, 0);
                        break;
                    }
                    if (who[0] == 5 && this.selectedItem != null) {
                        color2 = GameConfig.colorPaletteA[1];
                        g.setColor(color2);
                        g.drawString(texts[0], dx + layer + scale / 2, dy + id + (offset - g.getFont().getHeight()) / 2, 17);
                    }
                } else if (who[0] == 3) {

                    // Title button with id 2, which onAction(byte) handles as attribute
                    // confirmation.
                    if (who[1] == 0 && this.titleLabel == null) {
                        this.titleLabel = new ImageButton(texts[0], dx + layer, dy + id, (byte) 2);
                        this.titleLabel.setListener(this);
                    }
                }
                return;

            case 2:

                if (g != null) {

                    if (who[0] == 1) {
                        UiHelper.drawTextWithStyle(g, texts[0], dx + layer, dy + id, 5);
                        return;
                    }
                    if (who[0] == 3) {
                        if (who[1] == 0) {
                            this.confirmButton.paint(g);
                            return;
                        }
                        if (who[1] == 1) {
                            this.cancelButton.paint(g);
                        }
                    }
                } else if (who[0] == 3) {

                    // Buttons with ids 3 and 4. In onAction(byte), id 3 requests the item's
                    // attributes again and id 4 sends applyStone.
                    if (who[1] == 0) {
                        if (this.confirmButton == null) {
                            this.confirmButton = new ImageButton(texts[0], dx + layer, dy + id, (byte) 3);
                            this.confirmButton.setListener(this);
                        }
                    } else if (who[1] == 1 && this.cancelButton == null) {
                        this.cancelButton = new ImageButton(texts[0], dx + layer, dy + id, (byte) 4);
                        this.cancelButton.setListener(this);
                    }
                }
                return;
        }
    }


    /**
     * Marks which bag items can be engraved. Only items in ready bags that have flag 19 become
     * enabled; every item in a bag that isn't ready is disabled. selectItem and openMenu rely on
     * these flags.
     */
    public void refresh()
    {
        GameContext context = GameContext.getInstance();
        for (byte type = 0; type < context.getBagCount(); type = (byte) (type + 1)) {
            SlotGroup sg = context.getBag(type);
            if (sg.isReady()) {
                for (byte i = 0; i < sg.getCapacity(); i = (byte) (i + 1)) {
                    ItemInfo2 item = sg.getSlot(i);
                    if (item != null) {
                        if (item.hasFlag19()) {
                            item.enabled = true;
                        } else {
                            item.enabled = false;
                        }
                    }
                }
            } else {
                for (byte i = 0; i < sg.getCapacity(); i = (byte) (i + 1)) {
                    ItemInfo2 item = sg.getSlot(i);
                    if (item != null) {
                        item.enabled = false;
                    }
                }
            }
        }
    }


    /**
     * Returns null when nothing is selected. Items that pass isHandleOne get three standard
     * actions, and those with flag 19 also get the engrave entry first. Other items get only
     * actions 0 and 2. The popup opens at the grid's hit position.
     */
    public ChoiceList openMenu(ItemGrid grid) {
    String[] names = ItemPanel.actionLabels;
    ChoiceList popup = null;

    if (grid.getSelectedItem() != null) {
        String[] options = null;
        short col = grid.getHitX();
        short row = grid.getHitY();

        if (grid.getSelectedItem().isHandleOne()) {

            if (grid.getSelectedItem().hasFlag19()) {
                options = new String[] { "铭刻", names[0], names[1], names[2] };
            } else {
                options = new String[] { names[0], names[1], names[2] };
            }
        } else {
            options = new String[] { names[0], names[2] };
        }

        popup = new ChoiceList();
        popup.setItemsAt(options, col, row);
    }
    return popup;
}


    /**
     * Only the engrave entry is handled; every other menu label is ignored here.
     */
    public void runAction(String actionName) {
    if (actionName.equals("铭刻")) {
        selectItem();
    }
}


    /**
     * Caller 1 is the ReviveMenu from a status 9 result. Proceeding queues a MapScreen4 and enters
     * state 2, and that screen's accept returns to state 1.
     */
    public void onResult(boolean proceed, boolean selection, byte callerId) {
    switch (callerId) {
        case 1:
            if (proceed) {
                MapScreen4 effect = new MapScreen4(this);
                com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(effect);
                setState((byte) 2);
            }
            break;
    }
}


    /**
     * Zone 1 starts selection when the hold position lies in attrRect. Zones 5 and 6 act only when
     * subId has bit 0x2 set. A stone is accepted only if its held amount covers the amount needed;
     * otherwise the hint names the stone.
     */
    public void onAction(PointerState pointerState, byte zoneId, int subId) {
    short pointerX, pointerY;

    if (zoneId == 1) {
        pointerX = pointerState.holdPos[0];
        pointerY = pointerState.holdPos[1];
        if (inRect(this.attrRect, pointerX, pointerY)) {
            selectItem();
        }
    } else if (zoneId == 5) {
        if ((subId & 0x2) != 0) {
            this.attrIndex = (byte) this.attrList.getCursor();
        }
    } else if (zoneId == 6 &&
            (subId & 0x2) != 0) {
        if (this.items[this.stoneList.getCursor()].slot >= this.needs[this.stoneList.getCursor()]) {
            this.stoneIndex = (byte) this.stoneList.getCursor();
        } else {
            PanelRegistry.getCanvas().showHint(this.items[this.stoneList.getCursor()].label + "数量不足");
        }
    }
}


    /**
     * Edges are inclusive. For example, with rect {10, 20, 30, 40}, x must be in 10..40 and y in
     * 20..60. rect must be non-null.
     */
    private static boolean inRect(short[] rect, int px, int py) {
    if (px >= rect[0] && px <= rect[0] + rect[2] &&
            py >= rect[1] && py <= rect[1] + rect[3]) {
        return true;
    }
    return false;
}


    /**
     * Button actions. Case 2 needs a chosen attribute before it calls attach. Case 4 needs a
     * ticked stone and sends its id, the chosen attribute id, the stone's count and the useStone
     * flag. Case 30 hands the panel back to its owner and sets finished.
     */
    public void onAction(byte actionCode)
    {
        ObjectId itemId;
        int stoneId;
        int useFlag;
        switch (actionCode) {
            case 2: {
                if (this.attrIndex == -1) {
                    PanelRegistry.getCanvas().showHint("请选择需要铭刻的属性");
                    return;
                }
                itemId = this.selectedItem.owner;
                stoneId = this.currentId();
                Navigator.attach(itemId, stoneId);
                PanelRegistry.getCanvas().showWaiting();
                return;
            }
            case 3: {
                itemId = this.selectedItem.owner;
                Navigator.navigate(this.inventory, itemId);
                PanelRegistry.getCanvas().showWaiting();
                return;
            }
            case 4: {
                if (this.stoneIndex == -1) {
                    PanelRegistry.getCanvas().showHint("请勾选本次所用的铭刻石");
                    return;
                }
                stoneId = this.stoneIds[this.stoneIndex];
                int attrId = this.ids[this.attrIndex];
                int stoneCount = this.items[this.stoneIndex].count;
                useFlag = this.useStone ? 1 : 0;
                Navigator.applyStone(this.inventory, stoneId, attrId, stoneCount, (byte) useFlag);
                PanelRegistry.getCanvas().showWaiting();
                return;
            }
            case 30:
                this.owner.accept(this);
                finished = true;
                return;
        }
    }
}
