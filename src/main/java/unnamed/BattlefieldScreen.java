package unnamed;

import javax.microedition.lcdui.Graphics;

import com.evrabex.king.Control.MapScene;

/**
 * The battlefield (战场) screen of an NPC: the battlefields to queue for (BattleEnterItem rows, the last one leaves the queue)
 * and the queue replies 23553 / 23566.
 */
public final class BattlefieldScreen extends MenuScreen {
	private ObjectId npc;
	private StateBehavior owner;
	private BattleEnterItem[] items = new BattleEnterItem[0];
	private int selected;

	public BattlefieldScreen(StateBehavior owner) {
		this.owner = owner;
	}

	public BattlefieldScreen(ObjectId npc, StateBehavior owner) {
		this.npc = npc;
		this.owner = owner;
		NetSender.joinBattleQueue(npc, (byte) 0);
		PanelRegistry.getCanvas().showWaiting();
	}

	public final void reload() {
	}

	public final void onKey(int key) {
		switch (key) {
		case 0:
			if (this.selected > 0) {
				this.selected--;
			}
			break;
		case 2:
			if (this.selected < this.items.length - 1) {
				this.selected++;
			}
			break;
		case 5:
		case -21:
			if (this.items.length > 0) {
				this.items[this.selected].activate();
			}
			break;
		case -22:
			this.owner.accept(this);
			break;
		default:
			break;
		}
	}

	public final void onPointer(PointerState p) {
		if (!p.tapped) {
			return;
		}
		int row = (p.holdPos[1] - 40) / TextUtil.font.getHeight();
		if (row >= 0 && row < this.items.length) {
			this.selected = row;
			this.items[row].activate();
		}
	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		for (int i = 0; i < this.items.length; i++) {
			this.items[i].setSelected(i == this.selected);
			this.items[i].paint(g, 20, 40 + i * TextUtil.font.getHeight());
		}
	}

	public final void onPacket(PacketReader reader) {
		switch (reader.getMsgType()) {
		case 23553:
			MapScene.hideMessage();
			if (reader.getStatus() != 0) {
				PanelRegistry.getCanvas().showMessage(reader.readString());
				return;
			}
			// status 0: byte n, n x (name, byte battleId, short maxMembers, short minLevel, short maxLevel)
			byte count = reader.readByte();
			this.items = new BattleEnterItem[count + 1];
			for (int i = 0; i < count; i++) {
				this.items[i] = new BattleEnterItem(this.npc, reader.readString(), reader.readByte(), reader.readShort(),
						reader.readShort(), reader.readShort());
			}
			this.items[count] = new BattleEnterItem(this.npc, "\u9000\u51fa\u6392\u961f", (byte) -1, (short) 0, (short) 0, (short) 0);
			this.selected = 0;
			break;
		case 23566:
			MapScene.hideMessage();
			PanelRegistry.getCanvas().showMessage(reader.readString());
			break;
		default:
			break;
		}
	}

	public final void onPause() {
	}
}
