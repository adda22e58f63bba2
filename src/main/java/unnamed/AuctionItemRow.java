/*
 * Draws one selectable row of a ScrollList3 list and forwards the row's data when it is picked.
 * paintRow lays down a dark strip and tiles a background piece across the row width. It then draws
 * a quality icon, the row text, a bracketed quality label and a tick icon. Quality chooses the
 * text colour and the icon, and whether this row is the layout's selected one chooses the
 * background piece. onSelect hands the row's count, price, quality, seller name and text to the
 * LoginScreen2 given at construction.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 列表中的一行（用于 ScrollList3 列表展示）
public final class AuctionItemRow extends TreeNode {
    public int price;
    public int count;
    /**
     * Expected to be 0..3, because it picks a colour, an icon and an index into
     * SpriteTable.labels.
     */
    public byte quality;
    /**
     * Chooses the tick icon: iconRects[4] when true, iconRects[3] otherwise.
     */
    public boolean selected;
    public String sellerName;
    private LoginScreen2 listener;

    public AuctionItemRow(ScrollList3 parent, LoginScreen2 listener) {
        super(parent);
        this.listener = listener;
    }

    // 绘制一行
    public final void paintRow(Graphics g, int i, int y) {
        int drawY = getRowY() + y;
        int stateIndex = 0; // 0=未选中 1=选中
        // Comparing with the layout's selected node's index means only the focused row uses
        // background piece 1.
        if (this.layout.selected.index == this.index) {
            stateIndex = 1;
        }

        Image bgImg = ImageBank.getBgColorImage();
        // 行背景布局
        short rowX = SpriteTable.pieceRects[stateIndex][0];
        short rowY = SpriteTable.pieceRects[stateIndex][1];
        short rowW = SpriteTable.pieceRects[stateIndex][2];
        short rowH = SpriteTable.pieceRects[stateIndex][3];

        // Resets the clip to the full screen so that the strip is not cut by a clip left over from
        // earlier drawing.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(27, 27, 27);
        g.fillRect(i - 6, drawY - 3, this.layout.width - 8, rowH + 8);
        g.setColor(56, 56, 56);
        g.drawLine(i - 5, drawY - 3, i - 5, (drawY - 3) + rowH + 7);
        g.drawLine((i - 3) + this.layout.width - 13, drawY - 3, (i - 3) + this.layout.width - 13, (drawY - 3) + rowH + 7);

        // Gives the number of tile slots, since each middle tile advances rowW - 4 pixels. For
        // example, width 200 and rowW 24 give 180 / 20 = 9, so j = 1..8 draws eight tiles at i + 7
        // + 20j, and slot 0 is left for the left end piece.
        int tileCount = (this.layout.width - 20) / (rowW - 4);
        for (int j = 1; j < tileCount; j++) {
            TextUtil.drawRegion(g, bgImg, rowX + 4, rowY, rowW - 4, rowH, 0,
                    (i + 7) + (j * (rowW - 4)), drawY, 0);
        }
        // The end pieces are drawn after the tiles, so they cover both ends. The right piece uses
        // transform 2 and anchor 24 at i + width - 20.
        TextUtil.drawRegion(g, bgImg, rowX, rowY, rowW, rowH, 0, i + 7, drawY, 0);
        TextUtil.drawRegion(g, bgImg, rowX, rowY, rowW, rowH, 2, (i + this.layout.width) - 20, drawY, 24);

        Image itemImg = ImageBank.getBqServerImage();
        // For a quality outside 0..3, the icon follows the row state and the colour stays the grey
        // set above.
        int qualIdx = stateIndex; // 未匹配的类型沿用行状态索引

        // 按类型设置颜色
        switch (this.quality) {
            case 0:
                qualIdx = 0;
                g.setColor(SpriteTable.colors[0]);
                break;
            case 1:
                qualIdx = 1;
                g.setColor(SpriteTable.colors[1]);
                break;
            case 2:
                qualIdx = 1;
                g.setColor(SpriteTable.colors[2]);
                break;
            case 3:
                qualIdx = 2;
                g.setColor(SpriteTable.colors[3]);
                break;
        }

        // 类型图标
        TextUtil.drawRegion(g, itemImg, SpriteTable.iconRects[qualIdx][0], SpriteTable.iconRects[qualIdx][1],
                SpriteTable.iconRects[qualIdx][2], SpriteTable.iconRects[qualIdx][3], 2,
                i + 10, drawY + 4, 20);

        // Centres the text vertically in the piece height. For example, a piece height of 20 and a
        // font height of 14 give an offset of 3.
        int textYOff = (SpriteTable.pieceRects[qualIdx][3] - g.getFont().getHeight()) / 2;

        // 名称
        g.drawString(this.text, (i + 10 + SpriteTable.iconRects[qualIdx][2]) + 2,
                drawY + textYOff, 0);

        // 类型标签
        g.drawString(new StringBuffer("(").append(SpriteTable.labels[this.quality]).append(")").toString(),
                (i + this.layout.width) - 25, drawY + textYOff, 24);

        // 选中图标
        int selIdx = !this.selected ? 3 : 4;
        TextUtil.drawRegion(g, itemImg, SpriteTable.iconRects[selIdx][0], SpriteTable.iconRects[selIdx][1],
                SpriteTable.iconRects[selIdx][2], SpriteTable.iconRects[selIdx][3], 0,
                i - 1, drawY + 2, 20);
    }

    // 选中回调
    public final void onSelect(byte b) {
        // The byte argument is not used; every value sent comes from the row's own fields.
        this.listener.enterServer(this.count, this.price, this.quality,
                this.sellerName, this.text);
    }
}
