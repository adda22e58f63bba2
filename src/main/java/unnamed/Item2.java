package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Item2 {
	void onKey(int keyCode);

	void draw(Graphics g, int x, int y, boolean status);
}
