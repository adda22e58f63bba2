/*
 * Draws one tree row and toggles it when selected. The row gets a tiled background, an extra
 * highlight image when the layout's selected node has this row's index, and a sprite from the
 * server image sheet chosen by expansion state. Its text sits to the right of that sprite with a
 * 5-pixel gap. Selecting the row flips its expansion and has the layout refresh, so its child rows
 * appear or vanish.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ActionRow extends TreeNode {
    int rowIndex;

    public ActionRow(ScrollList3 layout) {
        super(layout);
    }

    @Override
    public final void paintRow(Graphics g, int x, int y) {
        int rowY = getRowY() + y;
        LoginScreen2.drawTiledRow(g, x, rowY, layout.width);
        if (layout.selected.index == index) {
            LoginScreen2.drawImageBox(g, x, rowY, layout.width, ImageBank.getBqArrImage());
        }
        // Sprite entry 6 is used while collapsed and 5 while expanded.
        int iconIndex = 6;
        Image iconImage = ImageBank.getBqServerImage();
        if (expanded) {
            iconIndex = 5;
        }
        TextUtil.drawRegion(g, iconImage,
                SpriteTable.iconRects[iconIndex][0], SpriteTable.iconRects[iconIndex][1],
                SpriteTable.iconRects[iconIndex][2], SpriteTable.iconRects[iconIndex][3],
                0, x + 8, rowY + 7, 0);
        // Centers the text on the icon height and then adds the icon height again; an icon 14 tall
        // with a 12-pixel font gives (14 - 12) / 2 + 14 = 15.
        int textY = (SpriteTable.iconRects[iconIndex][3] - g.getFont().getHeight()) / 2
                + SpriteTable.iconRects[iconIndex][3];
        g.setColor(15198183);
        g.drawString(text, x + 8 + SpriteTable.iconRects[iconIndex][2] + 5, rowY + textY, 0);
    }

    @Override
    public final void onSelect(byte subIndex) {
        toggleExpanded();
        layout.refresh();
    }
}
