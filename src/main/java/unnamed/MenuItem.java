/*
 * Wraps a ScrollList4 that lists the names from BubbleHints, one font-height row each, and draws
 * every row itself through the draw callback. If BubbleHints has no names at construction, no list
 * is created, and paint, onTouch and setSelected then do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuItem extends Position implements DrawCallback {
    private ScrollList4 list;
    public MenuItem(short x,short y,int width,int height) {
        posX=x;
        posY=y;
        if(BubbleHints.getInstance().getNames() != null){
            this.list=new ScrollList4(x, y, width, height, BubbleHints.getInstance().getNames().length, TextUtil.font.getHeight(),
                    false, true, this);
        }
    }
    public final void paint(Graphics g) {
        if(list!=null){
            list.paint(g);
        }
    }
    /**
     * Needs the list to exist, and the constructor creates it only when names were available.
     */
    public final short getValue(){
        return (short) list.getCursor();
    }
    public final boolean onTouch(PointerState p){
        if(list!=null && list.handleTouch(p)){
            return true;
        }
        return false;
    }

    /**
     * Clips to the row so long names are cut at its edge. The focused row gets a tiled highlight
     * one pixel higher and the first palette colour; other rows get the second colour.
     */
    public final void draw(Graphics g, int index, int x, int y, int width, int height,
            boolean focus) {
        g.setClip(x, y, width, height);
        if (focus) {
            UiHelper.clipAndDrawTiles(g, x, y - 1,width,height);
            g.setColor(GameConfig.colorPaletteC[0]);
        } else {
            g.setColor(GameConfig.colorPaletteC[1]);
        }
        g.drawString(BubbleHints.getInstance().getNames()[index], x, y, Graphics.TOP|Graphics.LEFT);
    }
    public final void setSelected(int index){
        if(list!=null){
            list.setCursor(index);
        }
    }
}
