/*
 * Text button placed by setX and setY. While pressed it is drawn 3 pixels higher, and draw style 2
 * adds a banner 14 pixels below its top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextButton implements PanelView {

	private TileGrid callback;
	private String text= "Button";
	public boolean pressed;
	private short x;
	private short y;
	private short width = 100;
	
	public final void setText(String text){
		this.text = text;
	}

	public final short getWidth() {
		return width;
	}

	public final void setWidth(short width) {
		this.width = width;
	}


	public final void setX(short x) {
		this.x = x;
	}

	public final void setY(short y) {
		this.y = y;
	}

	/**
	 * Mode 5 notifies the grid passed to setData, which must be set first.
	 */
	public final void setMode(int i) {
		if(5 == i){
			this.callback.notifyChanged();
		}
	}

	public final void draw(Graphics g, byte i) {
		short x = this.x;
		int y = this.y;
		if(this.pressed){
			y -=3;
		}
		if(i == 2){
			UiHelper.drawBanner(g, x, y + 14);
		}		
		UiHelper.drawTextWithAlign(g, this.text, x, y, 4,0);
	}

	public final void setData(TileGrid c) {
		this.callback = c;
	}
}
