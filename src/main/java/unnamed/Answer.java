package unnamed;

import javax.microedition.lcdui.Graphics;

/** One choice of a ranking page's drop-down list: the value sent back and its text. */
public final class Answer implements ListCell {
	public byte code;
	public String text;
	public ResultCallback listener;

	public static Answer read(PacketReader reader) {
		Answer answer = new Answer();
		answer.code = reader.readByte();
		answer.text = reader.readString();
		return answer;
	}

	public final void onKey(int keyCode) {
		this.listener.onResult(this);
	}

	public final void draw(Graphics g, int x, int y, boolean status) {
		g.setColor(status ? 0xFFFF00 : 0xFFFFFF);
		g.drawString(this.text, x + 3, y + 1, Graphics.TOP | Graphics.LEFT);
	}
}
