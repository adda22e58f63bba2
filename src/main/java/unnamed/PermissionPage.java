package unnamed;

import javax.microedition.lcdui.Graphics;

// 任命 (MemberListScreen): the corps titles a member can be given (副团 .. 士兵); the chosen one is sent with Navigator.sendAppointment.
public final class PermissionPage extends MenuScreen {
	private byte category;
	private int playerId;
	private String playerName;
	private int selected;
	private int boxX;
	private int boxY;
	private int boxW;
	private int rowH;

	public PermissionPage(MemberListScreen owner, MapRenderer renderer, int category, int playerId, String playerName) {
		this.category = (byte) category;
		this.playerId = playerId;
		this.playerName = playerName;
		reload();
	}

	public final void reload() {
		this.selected = 0;
		this.rowH = TextUtil.font.getHeight() + 6;
		this.boxW = 140;
		this.boxX = GameConfig.screenWidth - this.boxW >> 1;
		this.boxY = GameConfig.screenHeight - this.rowH * 7 >> 1;
	}

	public final void paint(Graphics g) {
		UiHelper.drawFrame(g, this.boxX, this.boxY, this.boxW, this.rowH * 7 + 6, 0);
		g.setFont(TextUtil.font);
		g.setColor(16776960);
		g.drawString("\u4efb\u547d " + this.playerName, this.boxX + (this.boxW >> 1), this.boxY + 4, 17);
		g.setColor(16777215);
		for (int i = 0; i < 6; i++) {
			int y = this.boxY + this.rowH * (i + 1) + 4;
			g.drawString(GameConfig.corpsTitleNames[i + 1], this.boxX + (this.boxW >> 1), y + 3, 17);
			if (i == this.selected) {
				UiHelper.drawSelectionCornersSized(g, this.boxX + 8, y, this.boxW - 16, this.rowH - 2);
			}
		}
	}

	public final void onKey(int key) {
		switch (key) {
			case 0:
				this.selected = (this.selected + 5) % 6;
				break;
			case 2:
				this.selected = (this.selected + 1) % 6;
				break;
			case 5:
			case -21:
				appoint();
				break;
			case -22:
				this.finished = true;
				break;
		}
	}

	public final void onPointer(PointerState p) {
		if (!p.tapped) {
			return;
		}
		int row = (p.startPos[1] - this.boxY - 4) / this.rowH - 1;
		if (p.startPos[0] < this.boxX || p.startPos[0] > this.boxX + this.boxW || row < -1 || row >= 6) {
			this.finished = true;
		} else if (row >= 0) {
			if (row == this.selected) {
				appoint();
			} else {
				this.selected = row;
			}
		}
	}

	private void appoint() {
		Navigator.sendAppointment(this.category, (byte) (this.selected + 1), 0, this.playerId);
		(PanelRegistry.getCanvas()).showWaiting();
		this.finished = true;
	}

	public final void onPacket(PacketReader packet) {
	}

	public final void onPause() {
	}
}
