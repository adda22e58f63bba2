/*
 * Represents one row of a roster list, holding an id, a name, a type code and an availability
 * flag. drawRow paints the name, the type text and a 有/无 mark in three columns, and buildMenu
 * chooses action labels by state. The listener callbacks turn menu picks and dialog answers into
 * server commands or owner actions. pendingAction records which confirmation dialog is open, so
 * onResult knows whether a yes means calling owner.start or sending command 16134 for itemId.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 列表项组件
 */
public final class ListItem implements ChangeListener, MenuRow, DialogCallback {

    /** 所属的滚动面板 */
    public ScrollablePanel owner;
    /** 是否被选中 */
    private boolean selected;
    /** 条目ID */
    private int itemId;
    /** 名称 */
    private String name;
    /** 类型标记，绘制时显示其描述文字 */
    private byte costType;
    /** 为 1 时显示“有”，否则显示“无” */
    private byte available;
    /** 状态：为 0 时灰色显示，菜单不含传送项 */
    public byte state;
    /** 绘制区域 */
    public Region slot;
    /** 操作面板 */
    private ChoiceList panel;
    /** 操作菜单 */
    private ChoiceList menu;
    /** 待确认的操作：1=删除, 2=延长时间 */
    private byte pendingAction;
    /** 用于绘制的省略名称 */
    private String displayName;
    /** 名称滚动偏移量 */
    private int textOffset = 0;

    public final int getItemId() {
        return this.itemId;
    }

    public final void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public final void setAvailable(byte available) {
        this.available = available;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setCostType(byte costType) {
        this.costType = costType;
    }

    /**
     * Only panel is kept; menu stays null until buildMenu runs.
     */
    public ListItem() {
        this.panel = new ChoiceList();
        new ChoiceList();
    }

    public final void buildMenu() {
        this.menu = new ChoiceList();
        String[] options;
        // The option order differs between the three variants: 删除名单 sits at index 1, 3 or 2. An
        // index therefore means a different action in each variant.
        if (this.state == 0) {
            options = new String[2];
            options[0] = "延长时间";
            options[1] = "删除名单";
            this.menu.items = options;
        } else {
            if (GameContext.getInstance().canGroupTeleport()) {
                options = new String[4];
                options[0] = "传送";
                options[1] = "群传";
                options[2] = "延长时间";
                options[3] = "删除名单";
                this.menu.items = options;
            } else {
                options = new String[3];
                options[0] = "传送";
                options[1] = "延长时间";
                options[2] = "删除名单";
                this.menu.items = options;
            }
        }
    }

    public final void paint(Graphics graphics, int x, int y) {
    }

    /**
     * 绘制一行：左侧名称，右侧类型描述和有/无标记。
     * 选中时名称以滚动方式绘制；未选中时绘制截断（带省略号）后的名称。
     */
    public final void drawRow(Graphics graphics, int x, int typeX, int flagX, int y) {
        int maxWidth;
        // 名称可用宽度 = 类型列 x - 2个图标宽 - 5px边距 - 起始 x
        maxWidth = typeX - (UiHelper.getCellWidth((byte)0) << 1) - 5 - x;
        // 首次调用时从名字缓存一份短名称
        if (this.displayName == null) {
            // The short name is built only once, on the first draw, from the name at that moment
            // and that call's column width; a later setName does not rebuild it.
            this.displayName = this.name;
            boolean truncated = false;
            // shorten name to fit within column width, then append ellipsis
            while (TextUtil.font.stringWidth(this.displayName) > maxWidth) {
                this.displayName = this.displayName.substring(0, this.displayName.length() - 1);
                truncated = true;
            }

            if (truncated) {
                int limit;
                // With maxWidth 60 and a name 80 px wide, the first loop drops characters until
                // the name fits in 60. This loop then drops more until it fits 60 minus the width
                // of "...", so the name plus the dots stays within 60.
                for(limit = maxWidth - TextUtil.font.stringWidth("..."); TextUtil.font.stringWidth(this.displayName) > limit; this.displayName = this.displayName.substring(0, this.displayName.length() - 1)) {
                }

                StringBuffer builder = new StringBuffer();
                this.displayName = builder.append(this.displayName).append("...").toString();
            }
        }

        // A selected row draws a tiled highlight inset 2 px on each side and uses palette colour
        // 0; otherwise palette colour 1 is used.
        if (this.selected) {
            UiHelper.clipAndDrawTiles(graphics, this.slot.posX + 2, y, this.slot.width - 4, graphics.getFont().getHeight());
            graphics.setColor(GameConfig.colorPaletteC[0]);
        } else {
            graphics.setColor(GameConfig.colorPaletteC[1]);
        }

        // textColor is used only by the scrolling label and stays palette colour 1 even when the
        // row is selected. State 0 forces both colours to the same fixed value.
        int textColor = GameConfig.colorPaletteC[1];
        if (this.state == 0) {
            graphics.setColor(8947848);
            textColor = 8947848;
        }

        // 名称绘制：选中时滚动（滚动偏移 textOffset），未选中时静态 + 重置偏移
        if (this.selected) {
            this.textOffset = UiHelper.drawScrollingLabel(graphics, this.name, x, y, maxWidth, textColor, this.textOffset, true, false);
        } else {
            // drawScrollingLabel returns the offset to keep for the next frame. Resetting it here
            // makes the name scroll from its start when the row is selected again.
            this.textOffset = 0;
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.drawString(this.displayName, x, y, 20);
        }

        // Moves y by half the font height minus half the style-0 cell height; font height 16 and
        // cell height 10 move it down by 8 - 5 = 3.
        y += graphics.getFont().getHeight() / 2 - UiHelper.getCellHeight((byte)0) / 2;
        UiHelper.drawTextWithAlign(graphics, TextLoader.describeMask(this.costType), typeX, y, 0, 1);
        UiHelper.drawTextWithAlign(graphics, this.available == 1 ? "有" : "无", flagX, y, 0, 1);
    }

    /**
     * Activate the panel this item belongs to.
     */
    public final void activate() {
        if (this.owner != null) {
            this.owner.focused = true;
        }
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final void paint(Graphics graphics) {
        this.panel.paint(graphics);
    }

    /**
     * 处理延长时间的应答：状态为 0 时弹出确认对话框
     */
    public final void requestExtend(PacketReader reader) {
        if (reader.getStatus() == 0) {
            // Seconds and cost are read only for status 0. Hours use integer division, so 5400 s
            // shows as 1 hour. Setting pendingAction to 2 routes a confirmed answer to command
            // 16134.
            int seconds = reader.readInt();
            int hours = seconds / 3600;
            int cost = reader.readInt();
            this.pendingAction = 2;
            StringBuffer text = new StringBuffer();
            MessageDialog dialog = new MessageDialog(text.append("延长<color=0xffff00|").append(hours).append("小时>,耗费<color=0xffff00|").append(cost).append("水晶币>,是否延长？").toString(), true, true);
            ReviveMenu confirm = new ReviveMenu(this, dialog);
            com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(confirm);
        }
    }

    /**
     * 发送请求
     */
    public final void sendRequest() {
        // Sends command 16130 with itemId encoded by ByteCodec.intToBytes.
        Navigator.sendCommand(16130, ByteCodec.intToBytes(this.itemId));
    }

    public final void onResult(boolean confirmed, boolean flag, byte type) {
        // A negative answer does nothing and leaves pendingAction as it was; each dialog opened
        // sets it again.
        if (confirmed) {
            if (this.pendingAction == 1) {
                if (this.owner != null) {
                    this.owner.start();
                }
            } else if (this.pendingAction == 2) {
                Navigator.sendCommand(16134, ByteCodec.intToBytes(this.itemId));
            }
        }
    }

    public final void onIndexChanged(int index) {
        // Index 1 opens a delete confirmation with pendingAction 1 and then unfocuses owner, index
        // 2 refreshes through Navigator, and index 99 casts owner to DeathListPanel and clears its
        // record.
        switch(index) {
            case 1:
                if (this.owner != null) {
                    this.pendingAction = 1;
                    ReviveMenu confirm = new ReviveMenu(this, new MessageDialog("是否删除？", true, true));
                    com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(confirm);
                }

                this.owner.focused = false;
                return;
            case 2:
                Navigator.refresh();
                break;
            case 99: // the record's X: back to the list
                ((DeathListPanel) this.owner).setRecord(null);
                break;
            default:
                break;
        }
    }
}
