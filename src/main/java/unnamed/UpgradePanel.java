/*
 * Lists upgradeable entries in a grid of up to seven cells and lets the player upgrade one or view
 * its detail. The constructor runs the layout pass (render with null Graphics), requests the list
 * from the server and shows a waiting indicator. onPacket then fills or updates records by message
 * type. Selection moves by keys or taps, and the selected record is the one every request and
 * reply works on. An upgrade first pushes a confirmation dialog, and its yes answer, received in
 * onResult, sends the upgrade request. While detailPanel is open it is painted on top, receives
 * the touches, and only the back key is handled.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class UpgradePanel extends MenuScreen implements ItemRenderer, ChangeListener, ActionListener,
        DialogCallback, LabelRenderer {

    private NamedRecord[] records;
    private MapRenderer view;
    private StatValues state;
    /**
     * One icon per grid position, so the list size from the server is capped at this array's
     * length.
     */
    private final short[] iconIds = new short[]{149,142,200,187,192,105,210};
    private ServerSelectPage detailPanel;
    /**
     * Top-left corners of the tap areas, one per icon slot, built on the first real draw of the
     * list. Each is shifted 5 pixels up and left of the cell origin.
     */
    private int[][] cellBounds;
    private Consumer navigator;
    /**
     * Holds x, y, cell width and cell height. The layout pass fills it from three marker elements:
     * width is marker 1's x minus marker 0's x, and height is marker 2's y minus marker 0's y.
     */
    private int[] gridRect;
    private DescriptionTooltip tipBox;
    private ImageButton[] buttons;
    private CloseButton popup;
    private int columns = 2;
    private int itemCount;
    private int selectedIndex;

    public UpgradePanel(Consumer navigator) {
        this.navigator = navigator;
        this.gridRect = new int[4];
        this.buttons = new ImageButton[2];
        // The four columns set here replace the field's initial value, so grid positions, key
        // moves and tap areas all use four.
        this.columns = 4;
        this.view = new MapRenderer("mf", "163.mf");
        this.state = new StatValues();
        this.state.mode = 0;
        // Layout pass: the null-Graphics render calls drawItem and drawItemExt, which create the
        // buttons, the close button and gridRect.
        this.view.render(null, this, state);
        // 拉取升级数据
        NetSender.requestUpgradeList();
        PanelRegistry.getCanvas().showWaiting();
        this.tipBox = new DescriptionTooltip((short)0, (short)0, (short)200, (short)230);
        this.tipBox.setMode(1);
    }

    public void paint(Graphics g) {
        this.view.render(g, this, state);
        if (this.detailPanel != null) {
            this.detailPanel.paint(g);
        }
    }

    public void onPause() {
        // nothing to do
    }

    public void goBack() {
        this.navigator.accept(this);
    }

    public void reload() {
        // nothing to do
    }

    public void onKey(int keyCode) {
        // While the detail panel is open, only key -22 is handled, and it closes the panel instead
        // of the screen.
        if(this.detailPanel != null){
            if (keyCode == -22) {
                detailPanel = null;
            }
            return;
        }
        switch (keyCode) {
            case 1: // left
                selectedIndex = (selectedIndex>0) ? selectedIndex-1 : 0;
                break;
            case 3: // right
                selectedIndex = (selectedIndex<itemCount-1) ? selectedIndex+1 : this.itemCount - 1;
                break;
            case 2: // down
                // The selection moves down a row only when its row (index / columns) is above the
                // row of itemCount / columns. The result is then clamped to the last entry. With 4
                // columns and 7 items, index 2 goes to 6, index 3 goes to 7 and is clamped to 6,
                // and index 5 stays.
                if (selectedIndex/columns<itemCount/columns) {
                    this.selectedIndex += columns;
                }
                this.selectedIndex = (this.selectedIndex >= itemCount) ? this.itemCount-1 : this.selectedIndex;
                break;
            case 0: // up
                // In the top row the selection jumps to 0 instead of staying in its column.
                this.selectedIndex = (this.selectedIndex/this.columns > 0) ? this.selectedIndex-this.columns : 0;
                break;
            case -22:
                this.goBack();
                break;
            case 0x06:
                com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(new ButtonScreen(this));
                break;
        }
    }

    public void onPacket(PacketReader reader) {
        switch (reader.getMsgType()) {
            case 14449: // 拉取升级数据
                com.evrabex.king.Control.MapScene.hideMessage();
                if (reader.getStatus()==0) {
                    int count = reader.readInt();
                    // A count larger than the icon table or negative is dropped, leaving the
                    // previous records in place.
                    if (count < 0 || count > this.iconIds.length) {
                        break;
                    }
                    itemCount = count;
                    this.records = new NamedRecord[itemCount];
                    // Each entry is read as five fields in a fixed order: id, level, maximum
                    // level, cost and name. The two levels are truncated to bytes.
                    for (int i = 0; i < itemCount; i++) {
                        this.records[i] = new NamedRecord();
                        this.records[i].value = reader.readInt(); // 道具 id
                        this.records[i].level = (byte)reader.readInt(); // 等级
                        this.records[i].level2 = (byte)reader.readInt();
                        this.records[i].amount = reader.readInt(); // 金币
                        this.records[i].name = reader.readString(); // 名称
                    }
                }
                break;
            case 14451: // tip
                com.evrabex.king.Control.MapScene.hideMessage();
                if (reader.getStatus()==0) {
                    int id = reader.readInt(); // 道具id
                    String info = reader.readString();// 道具信息
                    this.tipBox.updateText(id, info);
                }
                break;
            case 14453:
                com.evrabex.king.Control.MapScene.hideMessage();
                if (reader.getStatus()==0) {
                    // The id is read only to move past it. The description goes to the selected
                    // record, and the detail panel opened for it reports back through
                    // onIndexChanged.
                    reader.readInt(); // 道具id
                    this.records[this.selectedIndex].description = reader.readString(); // 描述
                    this.detailPanel = new ServerSelectPage(this.records[this.selectedIndex]);
                    this.detailPanel.setListener(this);
                }
                break;
            case 14455:
                com.evrabex.king.Control.MapScene.hideMessage();
                if(reader.getStatus()==0){// 升级成功
                    // 更新数据
                    this.records[this.selectedIndex].value = reader.readInt();
                    this.records[this.selectedIndex].level = (byte)reader.readInt();
                    this.records[this.selectedIndex].level2 = (byte)reader.readInt();
                    this.records[this.selectedIndex].amount = reader.readInt();
                } else {
                    // On failure the four numeric fields are still read so the reader reaches the
                    // error message string.
                    reader.readInt();
                    reader.readInt();
                    reader.readInt();
                    reader.readInt();
                    PanelRegistry.getCanvas().showMessage(reader.readString());
                }
                break;
        }
    }

    public void drawItem(Graphics g, short x, short y, short width, short height, int[] args) {
        int actX = x + width;
        int actY = y + height;
        // Layout pass: only records positions and creates buttons, without drawing.
        if (g==null) {// 初始化区域,更新位置
            if (args[0]==4) {
                if (args[1]==0) {
                    this.gridRect[0] = actX;
                    this.gridRect[1] = actY;
                } else if(args[1]==1) {
                    this.gridRect[2] = actX - this.gridRect[0];
                } else if(args[1]==2) {
                    this.gridRect[3] = actY - this.gridRect[1];
                }
            } else if (args[0] == 5) {
                if (args[1] == 0) {
                    this.buttons[0] = new ImageButton("升级", actX, actY, (byte)1);
                    this.buttons[0].setListener(this);
                } else if (args[1] == 1) {
                    this.buttons[1] = new ImageButton("详情", actX, actY, (byte)2);
                    this.buttons[1].setListener(this);
                }
            }
            return;
        }

        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if(args[0] == 1){
            g.drawImage(ImageBank.getIconFrameImage(), actX, actY, 0x3);
        }else if(args[0] == 3){// 图片
            if (args[1] == 0) {
                UiHelper.drawIconWithNumber(g, (byte)2, actX, actY, GameContext.getInstance().getDiamonds());
            } else if (args[1] == 2) {
                UiHelper.drawIconWithNumber(g, (byte)1, actX, actY, GameContext.getInstance().getCrystals());
            }
        }else if (args[0] == 4) {// 列表框
            // Cell i sits at gridRect's origin plus (i % columns) cell widths and (i / columns)
            // cell heights. With 4 columns, i = 5 is column 1, row 1.
            if (this.cellBounds == null) {// 初始化边界表
                this.cellBounds = new int[7][2];
                int x1;
                int y1;
                for (int i = 0; i < this.cellBounds.length; i++) {
                    x1 = gridRect[0]-5;
                    y1 = gridRect[1]-5;
                    if(i>0){
                        x1 += (i%columns)*gridRect[2];
                        y1 += (i/columns)*gridRect[3];
                    }
                    this.cellBounds[i][0] = x1;
                    this.cellBounds[i][1] = y1;
                }
            }
            // 绘制图
            int[] grid = gridRect;
            Graphics gfx = g;
            if (grid != null) {
                int cellW = grid[2];
                int cellH = grid[3];
                int labelY = 0;
                int labelX = 0;
                gfx.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                int idx;
                for(idx = 0; idx < this.itemCount; ++idx) {
                    int cellX = grid[0];
                    int cellY = grid[1];
                    if(idx>0){
                        cellX += (idx % this.columns) * cellW;
                        cellY += (idx / this.columns) * cellH;
                    }
    
                    gfx.drawImage(ImageBank.getTouchPointImage(4), cellX, cellY, 20);
                    gfx.drawImage(ImageBank.getItemImage(this.iconIds[idx]), cellX + 2, cellY + 2, 20);
                    // The level and maximum level are drawn as a pair to the right of the
                    // 39-pixel-wide icon frame.
                    UiHelper.drawPairNumbers(gfx, this.records[idx].level, this.records[idx].level2, cellX + 39, cellY, (byte)0);
                    if(this.selectedIndex == idx) {
                        UiHelper.drawSelectionCorners(gfx, cellX, cellY);
                        // The tooltip for the selected cell is anchored 32 pixels right and down
                        // from that cell's origin.
                        labelX = cellX + 32;
                        labelY = cellY + 32;
                    }
                }
    
                // The range check keeps the tooltip from reading a record when the list is empty.
                if (this.selectedIndex >= 0 && this.selectedIndex < this.itemCount) {
                    this.drawLabel(gfx, this.records[this.selectedIndex], labelX, labelY, this.records[this.selectedIndex].description);
                }
            }
        } else if (args[0] == 5) {
            if (args[1] == 0) {
                this.buttons[0].paint(g);
            } else if (args[1] == 1){
                this.buttons[1].paint(g);
            }
        }
    }

    public void drawTextBlock(Graphics g, String[] arg, short x, short y, short width, short height, short w, short h, int c, int t, int aw, int ah, int[] args) {
        if (g==null) {
            return;
        }
        if (args[0] == 1) {
            UiHelper.drawTextWithAlign(g, arg[0], (x+width), (y+height), 4, 1);
        }
    }

    public void drawItemExt(Graphics g, short x, short y, short width, short height, short lineW, short lineH, int[] args) {
        if (g==null) {
            // Kind 30 is the close button; its action code 30 makes onAction call goBack.
            if(args[0]==30){
                this.popup = new CloseButton(x+width, y+height, (byte)30);
                this.popup.setListener(this);
            }
            return;
        }
        if (args[0] == 1) {
            if (args[1]==0) {
                UiHelper.drawFrame(g, x + width, y + height, lineW, lineH, 0);
            } else {
                UiHelper.drawFrame(g, x + width, y + height, lineW, lineH, 1);
            }
        } else if(args[0] == 2){// 线
            UiHelper.drawHorizontalTrack(g, x + width, y + height, lineW);
        } else if(args[0]==30){
            this.popup.paint(g);
        }
    }

    public void onPointer(PointerState event) {
        // An open detail panel takes all touches, so the grid and buttons below it ignore them.
        if(detailPanel != null){
            detailPanel.onPointer(event);
            return;
        }

        if (this.buttons[0] != null && this.buttons[0].handleTouch(event)) {
            return;
        }
        if (this.buttons[1] != null && this.buttons[1].handleTouch(event)) {
            return;
        }
        if (this.popup != null && this.popup.handleTouch(event)) {
            return;
        }
        if(event.tapped) {
            int px = event.holdPos[0];
            int py = event.holdPos[1];
            boolean selected = false;
            if (this.cellBounds==null) {
                System.out.println("sssssss");
            }
            
            // Each tap area is a 42-pixel square, edges included, taken from cellBounds. The first
            // match becomes the selection; a tap outside every area keeps the current one.
            for (int j = 0; j < this.cellBounds.length && j < this.itemCount; j++) {
                int[] bounds = this.cellBounds[j];
                int itemX = bounds[0];
                int itemY = bounds[1];
                selected = px>=itemX && px<=(itemX+42) && py >= itemY && py <= (itemY+42);
                if (selected) {
                    this.selectedIndex = j;
                    break;
                }
            }
        }
    }

    public void drawLabel(Graphics g, ItemInfo slot, int x, int y, String msg) {
        // The tooltip is hidden while the detail panel covers the grid.
        if(this.detailPanel==null){
            this.tipBox.paint(g, slot, x, y, msg);
        }
    }

    public void onAction(byte action) {
        // With an empty list only the close action (30) is handled, because the other actions
        // index records by selectedIndex.
        if (action != 30 && this.itemCount == 0) {
            return;
        }
        switch (action) {
            case 1:
                // A record whose level has reached its maximum (level2) cannot be upgraded
                // further.
                if (this.records[this.selectedIndex].level >= this.records[this.selectedIndex].level2) {
                    PanelRegistry.getCanvas().showMessage("已升到最高级");
                    return;
                }
                int rebuildCost = this.records[this.selectedIndex].amount;
                if (rebuildCost > 0) {
                    // The confirmation shows the name in colour markup, the next level (level + 1)
                    // and the gold cost. For example, level 3 with cost 500 asks to go to level 4
                    // for 500.
                    String tip = new StringBuffer().append("<color=0x0000ff|").append(this.records[this.selectedIndex].name).append(">")
                                .append("升级到等级").append(this.records[this.selectedIndex].level+1).append("<br>")
                                .append("消耗金币").append(rebuildCost).append("<br>")
                                .append("是否确认？").toString();
                    MessageDialog dialog = new MessageDialog(tip, true, true);
                    ReviveMenu menu = new ReviveMenu(this,dialog);
                    com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(menu);
                } else {
                    PanelRegistry.getCanvas().showMessage("无法升级");
                }
                break;
            case 2:
                // Asks for the selected record's description; the reply 14453 opens the detail
                // panel.
                NetSender.requestUpgradeDetail(this.records[this.selectedIndex].value, (int) this.records[this.selectedIndex].level);
                PanelRegistry.getCanvas().showWaiting();
                break;
            case 30:
                this.goBack();
                break;
        }
    }

    public void onResult(boolean yes, boolean isOneMoreTime, byte tag) {
        if (yes) {
            // Only a yes answer sends the upgrade; the result comes back as message 14455 and
            // updates the same selected record.
            NetSender.requestUpgrade(this.records[this.selectedIndex].value);
            PanelRegistry.getCanvas().showWaiting();
        }
    }

    public void onIndexChanged(int index) {
        // The detail panel reports an index change when it closes, and this drops it so the grid
        // takes input again.
        this.detailPanel = null;
    }
}
